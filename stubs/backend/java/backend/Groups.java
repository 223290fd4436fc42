package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.legc.protocolv3.timeline.PUserFollowInfo;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv4.group.PGroupBoard;
import com.lenovo.legc.protocolv3.group.PGroupTop;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's group paths: the groups of the session's user, a group's topics and
 * admins, and the search for groups.
 */
class Groups {

	private final Store store;
	private final Feed feed;
	private final Resources resources;
	private final Gson gson = new Gson();

	Groups(Store store, Feed feed, Resources resources) {
		this.store = store;
		this.feed = feed;
		this.resources = resources;
	}

	void register(Backend backend) {
		backend.route("/legc3/group/getMyGroups", this::myGroups);
		backend.route("/hunter/group/adminUsers", this::admins);
		backend.route("/hunter/group/getTopic", this::topics);
		backend.route("/legc3/search/group", this::search);
		backend.route("/legc3/group/getGroups", this::byCategory);
		backend.route("/k9/group/getGroupBoard", this::board);
		backend.route("/legc3/producttimeline/getProductfollow", this::followers);
	}

	private PDataResponse myGroups(Backend.Call call) {
		Store.User user = store.userOfSession(call.param("mSessionId"));
		if (user == null) {
			return Backend.status(401);
		}
		List<IData> groups = new ArrayList<IData>();
		synchronized (store) {
			for (Store.Group group : store.groups) {
				if (group.members.contains(user.id)) {
					groups.add(member(group, user));
				}
			}
		}
		return new PDataResponse(200, groups);
	}

	/**
	 * A group's topics, newest first, all or those the reader follows: a refresh gives the group's
	 * top items (its announcements) and the newest page, a load more the page before minId.
	 */
	private PDataResponse topics(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		Store.Group group = store.group(Long.parseLong(call.param("groupId")));
		if (group == null) {
			return Backend.status(400);
		}
		boolean refresh = "refresh".equals(call.param("mode"));
		boolean followed = "follow".equals(call.param("filter"));
		long before = refresh ? Long.MAX_VALUE : Backend.id(call.param("minId"), Long.MAX_VALUE);
		int maxSize = Integer.parseInt(call.param("maxSize"));
		List<IData> page = new ArrayList<IData>();
		synchronized (store) {
			if (refresh) {
				JsonArray announcements = new JsonArray();
				List<Store.Announcement> newestFirst = new ArrayList<Store.Announcement>(store.announcements);
				newestFirst.sort((a, b) -> Long.compare(b.id, a.id));
				for (Store.Announcement announcement : newestFirst) {
					if (announcement.groupId == group.id) {
						announcements.add(feed.announcement(announcement, reader));
					}
				}
				JsonObject top = new JsonObject();
				top.add("announcements", announcements);
				for (Store.Resource resource : resources.newestFirst()) {
					if (resource.groupId == group.id) {
						top.add("resource", gson.toJsonTree(resources.resource(resource)));
						break;
					}
				}
				page.add(gson.fromJson(top, PGroupTop.class));
			}
			List<Store.Topic> topics = new ArrayList<Store.Topic>(store.topics);
			topics.sort((a, b) -> Long.compare(b.id, a.id));
			for (Store.Topic topic : topics) {
				if (topic.groupId == group.id && topic.id < before && page.size() < maxSize + (refresh ? 1 : 0)
						&& (!followed || topic.followers.contains(reader.id))) {
					page.add(gson.fromJson(feed.topic(topic, reader, true), PTopic.class));
				}
			}
		}
		return new PDataResponse(200, page);
	}

	/** The groups whose name holds the key word; status 2 marks those the reader joined. */
	private PDataResponse search(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		String word = call.param("kw");
		List<IData> found = new ArrayList<IData>();
		synchronized (store) {
			for (Store.Group group : store.groups) {
				if (word != null && group.name.contains(word)) {
					found.add(member(group, reader));
				}
			}
		}
		return new PDataResponse(200, found);
	}

	/** The groups of a category; with filter 1, only those the reader has not joined. */
	private PDataResponse byCategory(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		long clazz = Long.parseLong(call.param("clazz"));
		boolean notJoined = "1".equals(call.param("filter"));
		List<IData> groups = new ArrayList<IData>();
		synchronized (store) {
			for (Store.Group group : store.groups) {
				if (group.clazz == clazz && !(notJoined && group.members.contains(reader.id))) {
					groups.add(member(group, reader));
				}
			}
		}
		return new PDataResponse(200, groups);
	}

	/**
	 * A group's leaderboard: the reader's own place and score first, then its members by score (ten
	 * for each topic written there and one for each like a topic there got).
	 */
	private PDataResponse board(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		Store.Group group = store.group(Long.parseLong(call.param("groupId")));
		if (group == null) {
			return Backend.status(400);
		}
		List<IData> board = new ArrayList<IData>();
		synchronized (store) {
			List<Long> members = new ArrayList<Long>(group.members);
			members.sort((a, b) -> Long.compare(score(group, b), score(group, a)));
			JsonObject own = gson.toJsonTree(member(group, reader)).getAsJsonObject();
			own.addProperty("userRanking", members.indexOf(reader.id) + 1);
			own.addProperty("userInfluence", score(group, reader.id));
			board.add(gson.fromJson(own, PGroup.class));
			for (int i = 0; i < members.size(); i++) {
				JsonObject row = new JsonObject();
				row.addProperty("ranking", i + 1);
				row.add("pUser", gson.toJsonTree(Logins.user(store.user(members.get(i)))));
				row.addProperty("grade", score(group, members.get(i)));
				board.add(gson.fromJson(row, PGroupBoard.class));
			}
		}
		return new PDataResponse(200, board);
	}

	private long score(Store.Group group, long userId) {
		long score = 0;
		for (Store.Topic topic : store.topics) {
			if (topic.groupId == group.id && topic.ownerId == userId) {
				score += 10 + topic.likes.size();
			}
		}
		return score;
	}

	/** The followers of a group (its members), one page, from the path's /{type}/{groupId}. */
	private PDataResponse followers(Backend.Call call) {
		if (store.userOfSession(call.param("mSessionId")) == null) {
			return Backend.status(401);
		}
		String[] parts = call.param("path").split("/");
		Store.Group group = store.group(Long.parseLong(parts[parts.length - 1]));
		if (group == null) {
			return Backend.status(400);
		}
		List<IData> followers = new ArrayList<IData>();
		if ("refresh".equals(call.param("mode"))) {
			synchronized (store) {
				for (long id : new java.util.TreeSet<Long>(group.members)) {
					JsonObject info = new JsonObject();
					info.add("followUser", gson.toJsonTree(Logins.user(store.user(id))));
					followers.add(gson.fromJson(info, PUserFollowInfo.class));
				}
			}
		}
		return new PDataResponse(200, followers);
	}

	PGroup member(Store.Group group, Store.User reader) {
		JsonObject json = gson.toJsonTree(group(group)).getAsJsonObject();
		json.addProperty("status", group.members.contains(reader.id) ? 2 : 0);
		return gson.fromJson(json, PGroup.class);
	}

	private PDataResponse admins(Backend.Call call) {
		if (store.userOfSession(call.param("mSessionId")) == null) {
			return Backend.status(401);
		}
		Store.Group group = store.group(Long.parseLong(call.param("groupId")));
		if (group == null) {
			return Backend.status(400);
		}
		List<IData> admins = new ArrayList<IData>();
		synchronized (store) {
			for (long id : group.admins) {
				admins.add(Logins.user(store.user(id)));
			}
		}
		return new PDataResponse(200, admins);
	}

	PGroup group(Store.Group group) {
		JsonObject json = new JsonObject();
		json.addProperty("id", group.id);
		json.addProperty("name", group.name);
		JsonObject logo = new JsonObject();
		logo.addProperty("fileName", group.logo);
		json.add("logo", logo);
		json.addProperty("userCount", group.members.size());
		json.addProperty("description", group.description);
		json.addProperty("packageName", group.packageName);
		return gson.fromJson(json, PGroup.class);
	}
}
