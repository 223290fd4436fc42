/*
 * Registers three JSON handlers (detail under two paths) and one HTML page on the Backend; every
 * JSON handler first maps mSessionId to a user and answers 401 without one. Lists are built while
 * holding the store's lock, walking newestFirst, and resource() turns each release into a
 * PResource by filling a JsonObject and reading it back through Gson. Detail then appends the
 * comments filed under the RESOURCE path; on a load more, only those with ids above maxId are
 * added.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv4.resource.PResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's release paths: the releases of the user's groups, a group's releases
 * and a release with its comments. Each release is for every device of at least its SDK.
 */
class Resources {

	static final String RESOURCE = "/legc3/notification/getResourceDetail";
	static final String PAGE = "/hunter/resource/getResourcePage";

	private final Store store;
	private final Details details;
	private final Gson gson = new Gson();

	Resources(Store store, Details details) {
		this.store = store;
		this.details = details;
	}

	void register(Backend backend) {
		backend.route("/hunter/resource/getMyResourceList", this::mine);
		backend.route("/hunter/group/getResource", this::ofGroup);
		backend.route("/hunter/resource/getResourceDetail", this::detail);
		backend.route(RESOURCE, this::detail);
		backend.page(PAGE, this::page);
	}

	/** A release's page, which its share links to. */
	private String page(Backend.Call call) {
		Store.Resource resource = store.resource(Backend.id(call.param("refId"), 0));
		if (resource == null) {
			return null;
		}
		return "<html><body><h1>" + Details.escape(resource.appName + " " + resource.versionName) + "</h1><p>"
				+ Details.escape(resource.content) + "</p></body></html>";
	}

	private PDataResponse mine(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		List<IData> found = new ArrayList<IData>();
		synchronized (store) {
			for (Store.Resource resource : newestFirst()) {
				if (store.group(resource.groupId).members.contains(reader.id)) {
					found.add(resource(resource));
				}
			}
		}
		return new PDataResponse(200, found);
	}

	private PDataResponse ofGroup(Backend.Call call) {
		if (store.userOfSession(call.param("mSessionId")) == null) {
			return Backend.status(401);
		}
		long groupId = Long.parseLong(call.param("groupId"));
		List<IData> found = new ArrayList<IData>();
		synchronized (store) {
			for (Store.Resource resource : newestFirst()) {
				if (resource.groupId == groupId) {
					found.add(resource(resource));
				}
			}
		}
		return new PDataResponse(200, found);
	}

	/** A release and its comments: a refresh gives both, a load more the comments after maxId. */
	private PDataResponse detail(Backend.Call call) {
		if (store.userOfSession(call.param("mSessionId")) == null) {
			return Backend.status(401);
		}
		String id = call.param("resourceId") != null ? call.param("resourceId") : call.param("refId");
		List<IData> page = new ArrayList<IData>();
		synchronized (store) {
			Store.Resource resource = store.resource(Long.parseLong(id));
			if (resource == null) {
				return Backend.status(400);
			}
			boolean refresh = !"loadmore".equals(call.param("mode"));
			long after = refresh ? 0 : Backend.id(call.param("maxId"), 0);
			if (refresh) {
				page.add(resource(resource));
			}
			for (Store.Comment comment : store.comments(RESOURCE, resource.id)) {
				if (comment.id > after) {
					page.add(details.comment(comment, true));
				}
			}
		}
		return new PDataResponse(200, page);
	}

	List<Store.Resource> newestFirst() {
		List<Store.Resource> resources = new ArrayList<Store.Resource>(store.resources);
		resources.sort((a, b) -> Long.compare(b.createTime, a.createTime));
		return resources;
	}

	/** Who a release is for. */
	JsonObject distribute(Store.Resource resource) {
		JsonObject distribute = new JsonObject();
		distribute.addProperty("packageName", resource.packageName);
		distribute.addProperty("versionCode", resource.versionCode);
		distribute.addProperty("appName", resource.appName);
		distribute.addProperty("appVersion", resource.versionName);
		distribute.addProperty("content", resource.content);
		distribute.addProperty("createTime", resource.createTime);
		distribute.addProperty("minLevel", resource.minLevel);
		distribute.addProperty("deviceDescription", resource.deviceDescription);
		distribute.addProperty("minSdkInt", resource.minSdkInt);
		distribute.addProperty("vibeRomVersion", resource.vibeRomVersion);
		distribute.addProperty("verifySignature", resource.verifySignature);
		distribute.addProperty("signatureSerialNumber", resource.signatureSerialNumber);
		return distribute;
	}

	PResource resource(Store.Resource resource) {
		Store.Group group = store.group(resource.groupId);
		JsonObject json = new JsonObject();
		json.addProperty("id", resource.id);
		json.addProperty("packageName", resource.packageName);
		json.addProperty("versionCode", resource.versionCode);
		json.addProperty("versionName", resource.versionName);
		json.addProperty("appName", resource.appName);
		json.addProperty("createTime", resource.createTime);
		json.addProperty("fileSize", resource.size);
		json.addProperty("downloadUrl", store.address(resource.downloadUrl));
		json.addProperty("externalPageUrl", store.baseUrl + PAGE + "?refId=" + resource.id);
		JsonObject icon = new JsonObject();
		icon.addProperty("fileName", group.logo);
		json.add("icon", icon);
		json.addProperty("groupId", resource.groupId);
		json.addProperty("content", resource.content);
		json.add("owner", gson.toJsonTree(Logins.user(store.user(resource.ownerId))));
		json.add("resourceDistribute", distribute(resource));
		JsonObject extra = new JsonObject();
		extra.addProperty("replyCount", store.comments(RESOURCE, resource.id).size());
		List<Object> thanks = new ArrayList<Object>();
		for (long id : resource.thanks) {
			thanks.add(Logins.user(store.user(id)));
		}
		extra.add("thankList", gson.toJsonTree(thanks));
		json.add("resourceExtraInfo", extra);
		return gson.fromJson(json, PResource.class);
	}
}
