package backend;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's HTTP backend: a small working server on this machine that answers the
 * paths the app calls, in the app's own protocol (DataHelper JSON of a PDataResponse), doing each
 * path's work on an in-memory {@link Store}. It records every path it was asked for.
 */
public class Backend {

	/** One path's work: the answer to a call. */
	interface Route {
		PDataResponse answer(Call call);
	}

	/** A path that answers an HTML page, or null for none. */
	interface Page {
		String answer(Call call);
	}

	/** A request: its parameters (query and form), raw body and uploaded files (by field). */
	public static class Call {
		public final Map<String, String> params;
		public final String body;
		public final Map<String, List<byte[]>> files;

		Call(Map<String, String> params, String body, Map<String, List<byte[]>> files) {
			this.params = params;
			this.body = body;
			this.files = files;
		}

		public String param(String name) {
			return params.get(name);
		}
	}

	private static final String IMAGES = "/factory/staticContent";
	private static final String DOWNLOADS = "/download/";

	private final HttpServer server;
	private final Store store;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Page> pages = new HashMap<String, Page>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** The Range header of the last release file asked for. */
	public volatile String lastRange;
	/** While set, release files are sent only once it opens (tests hold downloads with it). */
	public volatile java.util.concurrent.CountDownLatch releaseHold;
	/** While set, release files are sent whole with 200, as by a server that takes no ranges. */
	public volatile boolean ignoreRange;

	private Backend(Store store) throws IOException {
		this.store = store;
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		store.baseUrl = "http://localhost:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		routes.put("/k9/index/joinGroup", this::joinGroup);
		new Logins(store).register(this);
		Feed feed = new Feed(store);
		feed.register(this);
		Details details = new Details(store, feed);
		details.register(this);
		Resources resources = new Resources(store, details);
		resources.register(this);
		Groups groups = new Groups(store, feed, resources);
		groups.register(this);
		new Personal(store, feed, groups, resources).register(this);
		new Home(store, feed, resources).register(this);
		server.start();
	}

	/**
	 * Starts a backend on a free port of this machine, with the store loaded from its data file and a
	 * chat account on the chat server stand-in for each of its users who has one.
	 */
	public static Backend start() throws Exception {
		Store store = Store.load();
		for (Store.User user : store.users) {
			if (!user.chatAccount) {
				continue;
			}
			String[] account = Store.chatAccount(user);
			com.easemob.chat.EMChatServer.getInstance().register(account[0], account[1]);
		}
		return new Backend(store);
	}

	void route(String path, Route route) {
		routes.put(path, route);
	}

	void page(String path, Page page) {
		pages.put(path, page);
	}

	public String baseUrl() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public Store store() {
		return store;
	}

	/** How often a path was asked for. */
	public int count(String path) {
		return Collections.frequency(new ArrayList<String>(requests), path);
	}

	public void stop() {
		server.stop(0);
	}

	private PDataResponse joinGroup(Call call) {
		Store.User user = store.userOfSession(call.param("mSessionId"));
		if (user == null) {
			return status(401);
		}
		Store.Group group = store.group(Long.parseLong(call.param("groupId")));
		if (group == null) {
			return status(400);
		}
		synchronized (store) {
			group.members.add(user.id);
		}
		return ok();
	}

	/** The number a parameter holds, or the given one when it holds none ("null", empty or absent). */
	static long id(String text, long otherwise) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static PDataResponse ok(IData... data) {
		return new PDataResponse(200, new ArrayList<IData>(Arrays.asList(data)));
	}

	static PDataResponse status(int code) {
		return new PDataResponse(code, new ArrayList<IData>());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(path);
		if (IMAGES.equals(path)) {
			image(exchange);
			return;
		}
		if (path.startsWith(DOWNLOADS)) {
			release(exchange);
			return;
		}
		byte[] raw = read(exchange.getRequestBody());
		String body = new String(raw, StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<String, String>();
		Map<String, List<byte[]>> files = new HashMap<String, List<byte[]>>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(body, params);
		} else if (type != null && type.startsWith("multipart/form-data")) {
			parseParts(new String(raw, StandardCharsets.ISO_8859_1),
					type.substring(type.indexOf("boundary=") + 9).split(";")[0], params, files);
		}
		Call call = new Call(params, body, files);
		Route route = routes.get(path);
		// a path with values in it goes to the route of its leading part
		for (String lead = path; route == null && lead.lastIndexOf('/') > 0;) {
			lead = lead.substring(0, lead.lastIndexOf('/'));
			route = routes.get(lead);
			params.put("path", path);
		}
		String page = pages.containsKey(path) ? pages.get(path).answer(call) : null;
		byte[] answer = page != null ? page.getBytes(StandardCharsets.UTF_8) : route == null ? new byte[0]
				: DataHelper.toJson(route.answer(call)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				page != null ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(route == null && page == null ? 404 : 200, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/**
	 * The release files: the bytes of the release of that path, whole or the range asked for (206,
	 * with the exact length) unless ranges are ignored.
	 */
	private void release(HttpExchange exchange) throws IOException {
		long size = store.releaseSize(exchange.getRequestURI().getPath());
		if (size < 0) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long start = 0;
		long end = size - 1;
		lastRange = exchange.getRequestHeaders().getFirst("Range");
		String range = ignoreRange ? null : lastRange;
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-", -1);
			start = Long.parseLong(bounds[0]);
			if (bounds.length > 1 && !bounds[1].isEmpty()) {
				end = Math.min(end, Long.parseLong(bounds[1]));
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		java.util.concurrent.CountDownLatch hold = releaseHold;
		if (hold != null) {
			long from = start;
			long to = end;
			Thread held = new Thread(() -> {
				try {
					hold.await();
					send(exchange, range == null ? 200 : 206, from, to);
				} catch (InterruptedException | IOException e) {
					exchange.close();
				}
			});
			held.setDaemon(true);
			held.start();
			return;
		}
		send(exchange, range == null ? 200 : 206, start, end);
	}

	private void send(HttpExchange exchange, int status, long start, long end) throws IOException {
		exchange.sendResponseHeaders(status, end - start + 1);
		try (OutputStream out = exchange.getResponseBody()) {
			byte[] buffer = new byte[8192];
			for (long at = start; at <= end;) {
				int n = (int) Math.min(buffer.length, end - at + 1);
				for (int i = 0; i < n; i++) {
					buffer[i] = Store.releaseByte(at + i);
				}
				out.write(buffer, 0, n);
				at += n;
			}
		} catch (IOException e) {
			// the app paused the download
		}
	}

	/** The image server: the files of stubs/backend/images (or backend.images), by file name. */
	private void image(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String name = params.get("filename");
		Path file = name == null ? null
				: Paths.get(System.getProperty("backend.images", "stubs/backend/images")).resolve(Paths.get(name).getFileName());
		byte[] uploaded = name == null ? null : store.images.get(name);
		if (uploaded == null && (file == null || !Files.isRegularFile(file))) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = uploaded != null ? uploaded : Files.readAllBytes(file);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The text fields and files of a multipart form (read byte for byte as ISO-8859-1), by name. */
	private static void parseParts(String body, String boundary, Map<String, String> params,
			Map<String, List<byte[]>> files) {
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
				continue;
			}
			String value = part.substring(headerEnd + 4);
			byte[] bytes = (value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value)
					.getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, headerEnd).contains("filename=")) {
				files.computeIfAbsent(name.group(1), field -> new ArrayList<byte[]>()).add(bytes);
			} else {
				params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static void parse(String query, Map<String, String> params) throws UnsupportedEncodingException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}
}
