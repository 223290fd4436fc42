package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.like.PLike;
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.legc.protocolv3.resource.PUpdateResult;
import com.lenovo.legc.protocolv3.topic.PLikeTopic;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.topic.TopicInexistence;
import com.lenovo.legc.protocolv4.group.PK9GroupTop;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.legc.protocolv4.user.PUserSimpleProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The backend stand-in's paths of the main screen: a group's topic feed, likes, deleting a
 * topic, the user's notifications, profile summary and group members, and the update check.
 */
class Feed {

	private final Store store;
	private final Gson gson = new Gson();

	Feed(Store store) {
		this.store = store;
	}

	void register(Backend backend) {
		backend.route("/k9/group/getTopicWithScore", this::topics);
		backend.route("/hunter/likeTopic/changeLike", this::changeLike);
		backend.route("/legc3/index/delTopicByTopicId", this::deleteTopic);
		backend.route("/hunter/index/getMySpecNotifyAndResourceMsg", this::myNotifications);
		backend.route("/shenqineice/profile", this::profile);
		backend.route("/hunter/group/getUsersInGroup", this::groupUsers);
		backend.route("/legc3/checkupdate", this::checkUpdate);
		backend.route("/legc3/index/submitTopic", this::submitTopic);
	}

	/**
	 * The group's topics, newest first: a refresh gives the newest page, led by the pinned
	 * announcement; a load more gives the page older than minId.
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
		long olderThan = refresh ? Long.MAX_VALUE : Backend.id(call.param("minId"), Long.MAX_VALUE);
		int maxSize = Integer.parseInt(call.param("maxSize"));
		List<IData> page = new ArrayList<IData>();
		synchronized (store) {
			if (refresh) {
				JsonObject top = new JsonObject();
				if (group.announcement != null) {
					top.add("announcement", gson.toJsonTree(announcement(group.announcement)));
				}
				page.add(gson.fromJson(top, PK9GroupTop.class));
			}
			List<Store.Topic> topics = new ArrayList<Store.Topic>();
			for (Store.Topic topic : store.topics) {
				if (topic.groupId == group.id && topic.id < olderThan) {
					topics.add(topic);
				}
			}
			Collections.sort(topics, new Comparator<Store.Topic>() {
				@Override
				public int compare(Store.Topic a, Store.Topic b) {
					return Long.compare(b.id, a.id);
				}
			});
			for (Store.Topic topic : topics.subList(0, Math.min(maxSize, topics.size()))) {
				page.add(topic(topic, reader));
			}
			if (refresh && page.size() >= 3) {
				page.add(3, likedTopics(group, reader));
			}
		}
		return new PDataResponse(200, page);
	}

	/** The group's liked topics, the most liked first, for the block after the first two topics. */
	private PLikeTopic likedTopics(Store.Group group, Store.User reader) {
		List<Store.Topic> liked = new ArrayList<Store.Topic>();
		for (Store.Topic topic : store.topics) {
			if (topic.groupId == group.id && !topic.likes.isEmpty()) {
				liked.add(topic);
			}
		}
		liked.sort((a, b) -> Long.compare(b.likes.size(), a.likes.size()));
		JsonArray topics = new JsonArray();
		for (Store.Topic topic : liked) {
			topics.add(topic(topic, reader, false));
		}
		JsonObject block = new JsonObject();
		block.add("pTopics", topics);
		return gson.fromJson(block, PLikeTopic.class);
	}

	PDataResponse changeLike(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		long id = Long.parseLong(call.param("refId"));
		boolean like = Boolean.parseBoolean(call.param("isLike"));
		synchronized (store) {
			Store.Topic topic = store.topic(id);
			if (topic == null) {
				return Backend.ok(new TopicInexistence());
			}
			if (like) {
				topic.likes.add(reader.id);
				store.notify(topic.ownerId, reader.id, "赞了你的话题", "topic", id, 0);
			} else {
				topic.likes.remove(reader.id);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("refId", id);
		answer.addProperty("like", like);
		return Backend.ok(gson.fromJson(answer, PLike.class));
	}

	/** Only the author may delete a topic. */
	private PDataResponse deleteTopic(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		synchronized (store) {
			Store.Topic topic = store.topic(Long.parseLong(call.param("topicId")));
			if (topic == null || topic.ownerId != reader.id) {
				return Backend.status(400);
			}
			store.topics.remove(topic);
		}
		return Backend.ok();
	}

	/** The entry of the user's notifications in the home list. */
	private PDataResponse myNotifications(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		PHomeMessage message = new PHomeMessage();
		message.setType(PHomeMessage.TYPE_MY_NOTIFY);
		message.setMsgNum(reader.unreadNotifications);
		message.setLastTime(store.lastNotificationTime(reader));
		return Backend.ok(message);
	}

	private PDataResponse profile(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		JsonObject profile = new JsonObject();
		synchronized (store) {
			int groups = 0;
			for (Store.Group group : store.groups) {
				groups += group.members.contains(reader.id) ? 1 : 0;
			}
			int topics = 0;
			for (Store.Topic topic : store.topics) {
				topics += topic.ownerId == reader.id ? 1 : 0;
			}
			profile.addProperty("userId", reader.id);
			profile.add("avatar", gson.toJsonTree(Logins.user(reader).getAvatar()));
			profile.addProperty("nickname", reader.nickname);
			profile.addProperty("level", reader.level);
			profile.addProperty("newFriendsCount", reader.friendRequests.size());
			profile.addProperty("followGroupCount", groups);
			profile.addProperty("friendsCount", reader.friends.size());
			profile.addProperty("topicCount", topics);
		}
		return Backend.ok(gson.fromJson(profile, PUserSimpleProfile.class));
	}

	/** The members of a group; with no group (the old main screen), the user's friends. */
	private PDataResponse groupUsers(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		if (call.param("groupId") == null) {
			return new PDataResponse(200, new ArrayList<IData>(users(reader.friends)));
		}
		Store.Group group = store.group(Long.parseLong(call.param("groupId")));
		if (group == null) {
			return Backend.status(400);
		}
		List<IData> users = new ArrayList<IData>();
		synchronized (store) {
			for (long id : group.members) {
				users.add(Logins.user(store.user(id)));
			}
		}
		return new PDataResponse(200, users);
	}

	/** A new topic in a group the writer names, with its pictures kept for the image server. */
	private PDataResponse submitTopic(Backend.Call call) {
		Store.User writer = store.userOfSession(call.param("mSessionId"));
		if (writer == null) {
			return Backend.status(401);
		}
		Store.Group group = store.group(Long.parseLong(call.param("groupId")));
		String content = call.param("content");
		if (group == null || content == null || content.isEmpty()) {
			return Backend.status(400);
		}
		synchronized (store) {
			Store.Topic topic = new Store.Topic();
			for (Store.Topic other : store.topics) {
				topic.id = Math.max(topic.id, other.id);
			}
			topic.id++;
			topic.groupId = group.id;
			topic.ownerId = writer.id;
			topic.title = content;
			topic.content = content;
			topic.createTime = System.currentTimeMillis();
			for (byte[] picture : call.files.getOrDefault("pics", new ArrayList<byte[]>())) {
				String name = "topic-" + topic.id + "-" + topic.images.size() + ".jpg";
				store.images.put(name, picture);
				topic.images.add(name);
			}
			store.topics.add(topic);
			return Backend.ok(topic(topic, writer));
		}
	}

	/** A newer release than the version that asks, if there is one. */
	private PDataResponse checkUpdate(Backend.Call call) {
		Store.Release release = store.appRelease;
		int version = Integer.parseInt(call.param("legcVersionCode"));
		JsonObject result = new JsonObject();
		result.addProperty("haveUpdate", release != null && release.versionCode > version);
		if (release != null) {
			result.addProperty("appName", release.appName);
			result.addProperty("versionCode", release.versionCode);
			result.addProperty("versionName", release.versionName);
			result.addProperty("size", release.size);
			result.addProperty("description", release.description);
			result.addProperty("downloadUrl", store.address(release.downloadUrl));
		}
		return Backend.ok(gson.fromJson(result, PUpdateResult.class));
	}

	private PAnnouncement announcement(Store.Announcement announcement) {
		return gson.fromJson(announcement(announcement, null), PAnnouncement.class);
	}

	/** An announcement as its reader sees it; with no reader, its plain text. */
	JsonObject announcement(Store.Announcement announcement, Store.User reader) {
		JsonObject json = new JsonObject();
		json.addProperty("id", announcement.id);
		json.addProperty("title", announcement.title);
		json.addProperty("content", announcement.content);
		json.addProperty("createTime", announcement.createTime);
		if (reader != null) {
			json.addProperty("groupName", store.group(announcement.groupId).name);
			json.addProperty("externalPageUrl",
					store.baseUrl + "/hunter/group/getAnnouncementPage?refId=" + announcement.id);
			json.add("owner", gson.toJsonTree(Logins.user(store.user(announcement.ownerId))));
			json.addProperty("commentsCount", store.comments(Details.ANNOUNCEMENT, announcement.id).size());
			json.addProperty("likeCount", announcement.likes.size());
			json.addProperty("like", announcement.likes.contains(reader.id));
			json.add("likeUsers", gson.toJsonTree(users(announcement.likes)));
		}
		return json;
	}

	List<PUser> users(Collection<Long> ids) {
		List<PUser> users = new ArrayList<PUser>();
		for (long id : ids) {
			users.add(Logins.user(store.user(id)));
		}
		return users;
	}

	private PTopic topic(Store.Topic topic, Store.User reader) {
		return gson.fromJson(topic(topic, reader, false), PTopic.class);
	}

	/** A topic as its reader sees it, with its likers and followers in the detail. */
	JsonObject topic(Store.Topic topic, Store.User reader, boolean detail) {
		JsonObject json = new JsonObject();
		json.addProperty("id", topic.id);
		json.addProperty("groupId", topic.groupId);
		json.addProperty("groupName", store.group(topic.groupId).name);
		json.addProperty("status", topic.status);
		json.add("owner", gson.toJsonTree(Logins.user(store.user(topic.ownerId))));
		json.addProperty("title", topic.title);
		json.addProperty("createTime", topic.createTime);
		JsonArray images = new JsonArray();
		for (String image : topic.images) {
			JsonObject picture = new JsonObject();
			picture.addProperty("fileName", image);
			images.add(picture);
		}
		json.add("images", images);
		JsonObject device = new JsonObject();
		device.addProperty("model", topic.model);
		json.add("deviceInfo", device);
		JsonObject app = new JsonObject();
		app.addProperty("versionName", topic.version);
		json.add("appInfo", app);
		json.addProperty("commentsCount", store.comments(Details.TOPIC, topic.id).size());
		json.addProperty("likeCount", topic.likes.size());
		json.addProperty("like", topic.likes.contains(reader.id));
		json.addProperty("hasAdminPermission", store.group(topic.groupId).admins.contains(reader.id));
		if (detail) {
			json.addProperty("followCount", topic.followers.size());
			json.addProperty("followed", topic.followers.contains(reader.id));
			json.add("likeUsers", gson.toJsonTree(users(topic.likes)));
			json.add("followUsers", gson.toJsonTree(users(topic.followers)));
		}
		return json;
	}
}
