package backend;

import com.google.gson.Gson;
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
		/** The users who asked to be this user's friend, and this user's friends. */
		public Set<Long> friendRequests = new HashSet<Long>();
		public Set<Long> friends = new HashSet<Long>();
	}

	public static class Announcement {
		public long id;
		public String title;
		public String content;
		public long createTime;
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
		public int commentsCount;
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
		public Set<Long> members = new HashSet<Long>();
		/** The group's pinned announcement, if any. */
		public Announcement announcement;
	}

	public List<User> users = new ArrayList<User>();
	public List<Group> groups = new ArrayList<Group>();
	public List<Topic> topics = new ArrayList<Topic>();
	public Release appRelease;

	private final transient Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();

	public static Store load() throws IOException {
		String file = System.getProperty("backend.data", "stubs/backend/data.json");
		try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
			Store store = new Gson().fromJson(reader, Store.class);
			for (User user : store.users) {
				user.passwordMd5 = MD5Util.getStringMD5(user.password);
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
		for (User user : users) {
			if (user.id == id) {
				return user;
			}
		}
		return null;
	}

	public synchronized Topic topic(long id) {
		for (Topic topic : topics) {
			if (topic.id == id) {
				return topic;
			}
		}
		return null;
	}

	public synchronized Group group(long id) {
		for (Group group : groups) {
			if (group.id == id) {
				return group;
			}
		}
		return null;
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
