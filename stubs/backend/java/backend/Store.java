package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lenovo.legc.protocolv4.chat.PChatGroup;
import com.lenovo.mgc.utils.AESCodec;
import com.lenovo.mgc.utils.MD5Util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToLongFunction;

/**
 * Stand-in backend's in-memory store, loaded from a JSON data file (stubs/backend/data.json, or
 * the file that the system property backend.data names).
 */
public class Store {

	public static class User {
		public long id;
		public String username;
		public String password;
		public String nickname;
		public String avatar;
		public String level;
		/** MD5 of the password, as the app sends new passwords. */
		public String passwordMd5;
		/** The identities of the sign-in services that this user logs in with. */
		public String qqOpenId;
		public String lenovoId;
		public String weiboUid;
		public int unreadNotifications;
		/** Whether the user has a chat account (as a server with chat opens for its users). */
		public boolean chatAccount = true;
		public int unreadAnnouncements;
		/** The home entries that the user set on top, with their rank (lower first). */
		public Map<String, Long> tops = new ConcurrentHashMap<String, Long>();
		/** The users who asked to be this user's friend, and this user's friends. */
		public Set<Long> friendRequests = new HashSet<Long>();
		public Set<Long> friends = new HashSet<Long>();
		/** What the user tells of themselves: the profile fields beside those above. */
		public JsonObject profile = new JsonObject();
	}

	/** A notification to a user of what another did. */
	public static class Notification {
		public String key;
		public long userId;
		public long fromId;
		public String content;
		public long createTime;
		/** What it is about: "topic", "announcement", "resource", "notice" or "user", and its id. */
		public String about;
		public long aboutId;
		public long commentId;
		public boolean access;
	}

	public static class Announcement {
		public long id;
		public long groupId;
		public long ownerId;
		public String title;
		public String content;
		public long createTime;
		public Set<Long> likes = new HashSet<Long>();
	}

	/** A system notice to all users. */
	public static class Notice {
		public long id;
		public long ownerId;
		public String title;
		public String content;
		public long createTime;
	}

	/** A comment on a topic, announcement or notice, told apart by the refType it was made with. */
	public static class Comment {
		public long id;
		public String refType;
		public long refId;
		public long ownerId;
		public String content;
		public long createTime;
		public boolean thanked;
	}

	public static class Topic {
		public long id;
		public long groupId;
		public long ownerId;
		public String title;
		public String content;
		public long createTime;
		public int status;
		public String model;
		public String version;
		public Set<Long> likes = new HashSet<Long>();
		public Set<Long> followers = new HashSet<Long>();
		/** The file names of its pictures, on the image server. */
		public List<String> images = new ArrayList<String>();
	}

	/** A release of an app in a group, and who it is for. */
	public static class Resource {
		public long id;
		public long groupId;
		public long ownerId;
		public String packageName;
		public int versionCode;
		public String versionName;
		public String appName;
		public String content;
		public long createTime;
		public long size;
		public String downloadUrl;
		public int minLevel;
		public int minSdkInt;
		/** Who it is for beside level and SDK: models, ROM bits, and the signature it asks for. */
		public String deviceDescription = "";
		public int vibeRomVersion = 15;
		public boolean verifySignature;
		public String signatureSerialNumber;
		public Set<Long> thanks = new HashSet<Long>();
	}

	/** The newest release of the app. */
	public static class Release {
		public String appName;
		public int versionCode;
		public String versionName;
		public long size;
		public String description;
		public String downloadUrl;
	}

	public static class Group {
		public long id;
		public String name;
		public String logo;
		public String description;
		/** The package of the group's app, if it has one. */
		public String packageName;
		/** The id of its category. */
		public long clazz;
		public Set<Long> members = new HashSet<Long>();
		public Set<Long> admins = new HashSet<Long>();
		/** The group's pinned announcement, if any. */
		public Announcement announcement;
	}

	public List<User> users = new ArrayList<User>();
	public List<Group> groups = new ArrayList<Group>();
	public List<Topic> topics = new ArrayList<Topic>();
	public List<Announcement> announcements = new ArrayList<Announcement>();
	public List<Notice> notices = new ArrayList<Notice>();
	public List<Resource> resources = new ArrayList<Resource>();
	/** The group categories, as the discover page gives them. */
	public List<JsonObject> clazzes = new ArrayList<JsonObject>();
	public List<PChatGroup> chatGroups = new ArrayList<PChatGroup>();
	public List<Comment> comments = new ArrayList<Comment>();
	public List<Notification> notifications = new ArrayList<Notification>();
	/** The pictures uploaded to the image server, by file name. */
	public final transient Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	public Release appRelease;

	/** Where this store is served, for the addresses it answers. */
	public transient String baseUrl;

	private final transient Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();

	public static Store load() throws IOException {
		String file = System.getProperty("backend.data", "stubs/backend/data.json");
		try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
			Store store = new Gson().fromJson(reader, Store.class);
			for (User user : store.users) {
				user.passwordMd5 = MD5Util.getStringMD5(user.password);
			}
			for (Group group : store.groups) {
				if (group.announcement != null) {
					group.announcement.groupId = group.id;
					store.announcements.add(group.announcement);
				}
			}
			return store;
		}
	}

	/** Adds a user under a new id. */
	public synchronized User addUser(String username, String passwordMd5, String nickname) {
		User user = new User();
		for (User other : users) {
			user.id = Math.max(user.id, other.id);
		}
		user.id++;
		user.username = username;
		user.passwordMd5 = passwordMd5;
		user.nickname = nickname;
		user.level = "1";
		users.add(user);
		return user;
	}

	public synchronized User user(String username) {
		for (User user : users) {
			if (user.username.equals(username)) {
				return user;
			}
		}
		return null;
	}

	public synchronized User user(long id) {
		return byId(users, user -> user.id, id);
	}

	public synchronized Topic topic(long id) {
		return byId(topics, topic -> topic.id, id);
	}

	public synchronized Group group(long id) {
		return byId(groups, group -> group.id, id);
	}

	public synchronized Announcement announcement(long id) {
		return byId(announcements, announcement -> announcement.id, id);
	}

	public synchronized Notice notice(long id) {
		return byId(notices, notice -> notice.id, id);
	}

	public synchronized Resource resource(long id) {
		return byId(resources, resource -> resource.id, id);
	}

	public synchronized Comment comment(long id) {
		return byId(comments, comment -> comment.id, id);
	}

	/** The item of a list with this id, or null. */
	private static <T> T byId(List<T> items, ToLongFunction<T> idOf, long id) {
		for (T item : items) {
			if (idOf.applyAsLong(item) == id) {
				return item;
			}
		}
		return null;
	}

	/** The comments on an item, oldest first. */
	public synchronized List<Comment> comments(String refType, long refId) {
		List<Comment> found = new ArrayList<Comment>();
		for (Comment comment : comments) {
			if (comment.refType.equals(refType) && comment.refId == refId) {
				found.add(comment);
			}
		}
		found.sort((a, b) -> Long.compare(a.id, b.id));
		return found;
	}

	/** Adds a comment under a new id. */
	public synchronized Comment addComment(String refType, long refId, long ownerId, String content) {
		Comment comment = new Comment();
		comment.id = 90000;
		for (Comment other : comments) {
			comment.id = Math.max(comment.id, other.id);
		}
		comment.id++;
		comment.refType = refType;
		comment.refId = refId;
		comment.ownerId = ownerId;
		comment.content = content;
		comment.createTime = System.currentTimeMillis();
		comments.add(comment);
		return comment;
	}

	/** The salt of a user's chat password, as the login gives it. */
	public static String salt(User user) {
		return "chat" + user.id;
	}

	/** The chat account of a user: its name, the MD5 of the user name, and its password from the salt. */
	public static String[] chatAccount(User user) throws Exception {
		return new String[] { MD5Util.getStringMD5(user.username).toLowerCase(),
				java.net.URLDecoder.decode(AESCodec.encrypt(salt(user), "AES_KEY_PLACEHOLDER"), "utf-8") };
	}

	/** The size of the release file of a download path, or -1 for none. */
	public synchronized long releaseSize(String path) {
		if (appRelease != null && appRelease.downloadUrl.startsWith(path + "?")) {
			return appRelease.size;
		}
		for (Resource resource : resources) {
			if (resource.downloadUrl.startsWith(path + "?")) {
				return resource.size;
			}
		}
		return -1;
	}

	/** The byte at a position of every release file. */
	public static byte releaseByte(long position) {
		return (byte) (position * 31 + position / 251);
	}

	/** A download path as an address of this store. */
	public String address(String downloadUrl) {
		return downloadUrl.startsWith("/") ? baseUrl + downloadUrl : downloadUrl;
	}

	/** Tells a user what another did, unless they are the same. */
	/** The time of the user's newest notification, or 0 when there is none. */
	public synchronized long lastNotificationTime(User user) {
		long last = 0;
		for (Notification notification : notifications) {
			if (notification.userId == user.id) {
				last = Math.max(last, notification.createTime);
			}
		}
		return last;
	}

	public synchronized void notify(long userId, long fromId, String content, String about, long aboutId,
			long commentId) {
		if (userId == fromId) {
			return;
		}
		Notification notification = new Notification();
		notification.key = UUID.randomUUID().toString();
		notification.userId = userId;
		notification.fromId = fromId;
		notification.content = content;
		notification.createTime = System.currentTimeMillis() + notifications.size();
		notification.about = about;
		notification.aboutId = aboutId;
		notification.commentId = commentId;
		notifications.add(notification);
		User user = user(userId);
		if (user != null) {
			user.unreadNotifications++;
		}
	}

	/** Opens a new session of this user and returns its id. */
	public String newSession(User user) {
		String id = UUID.randomUUID().toString();
		sessions.put(id, user.id);
		return id;
	}

	/** The user of a session, or null for an unknown one. */
	public User userOfSession(String sessionId) {
		Long id = sessionId == null ? null : sessions.get(sessionId);
		return id == null ? null : user(id);
	}
}
