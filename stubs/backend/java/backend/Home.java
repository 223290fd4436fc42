package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.discover.PDiscover;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv4.chat.PChatGroup;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.legc.protocolv4.home.PResourceMessage;
import com.lenovo.mgc.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's paths of the old main screen: the message home (the user's groups with
 * their last topic, the releases and notifications entries, and what the user set on top), the
 * discover page, all topics, chat groups and the chat identity of a user.
 */
class Home {

	private final Store store;
	private final Feed feed;
	private final Resources resources;
	private final Gson gson = new Gson();

	Home(Store store, Feed feed, Resources resources) {
		this.store = store;
		this.feed = feed;
		this.resources = resources;
	}

	void register(Backend backend) {
		backend.route("/hunter/index/getMessageListV4", this::groupMessages);
		backend.route("/hunter/index/getMyNotifyAndResourceMsg", this::notifyAndResources);
		backend.route("/hunter/index/setToTop", call -> top(call, true));
		backend.route("/hunter/index/cancelSetToTop", call -> top(call, false));
		backend.route("/legc3/group/discover", this::discover);
		backend.route("/legc3/index/getTopic", this::allTopics);
		backend.route("/hunter/chat/createChatGroup", this::createChatGroup);
		backend.route("/hunter/profile/getUserForEasemob", this::chatUser);
	}

	/** Each group of the user with its newest topic and announcement. */
	private PDataResponse groupMessages(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		List<IData> messages = new ArrayList<IData>();
		synchronized (store) {
			for (Store.Group group : store.groups) {
				if (!group.members.contains(reader.id)) {
					continue;
				}
				JsonObject message = entry(reader, PHomeMessage.TYPE_GROUP, String.valueOf(group.id), group.name);
				message.addProperty("groupId", group.id);
				message.addProperty("packageName", group.packageName);
				JsonObject logo = new JsonObject();
				logo.addProperty("fileName", group.logo);
				message.add("avatar", logo);
				Store.Topic last = null;
				for (Store.Topic topic : store.topics) {
					if (topic.groupId == group.id && (last == null || topic.id > last.id)) {
						last = topic;
					}
				}
				if (last != null) {
					message.addProperty("serverMaxId", last.id);
					message.addProperty("lastTime", last.createTime);
					message.addProperty("lastContent", last.title);
					message.addProperty("lastTopicUserPic", store.user(last.ownerId).avatar);
				}
				if (group.announcement != null) {
					message.addProperty("announcementId", group.announcement.id);
					message.addProperty("announcementTitle", group.announcement.title);
				}
				messages.add(gson.fromJson(message, PHomeMessage.class));
			}
		}
		return new PDataResponse(200, messages);
	}

	/** The releases entry, with the releases of the user's groups, and the notifications entry. */
	private PDataResponse notifyAndResources(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		synchronized (store) {
			JsonObject releases = entry(reader, PHomeMessage.TYPE_RESOURCE, "resource", "版本发布");
			JsonArray distributes = new JsonArray();
			for (Store.Resource resource : store.resources) {
				if (store.group(resource.groupId).members.contains(reader.id)) {
					distributes.add(resources.distribute(resource));
				}
			}
			releases.addProperty("unread", distributes.size() > 0);
			releases.add("resList", distributes);
			JsonObject notifications = entry(reader, PHomeMessage.TYPE_MY_NOTIFY, "mynotification", "我的通知");
			notifications.addProperty("msgNum", reader.unreadNotifications);
			notifications.addProperty("lastTime", store.lastNotificationTime(reader));
			return Backend.ok(gson.fromJson(releases, PResourceMessage.class),
					gson.fromJson(notifications, PHomeMessage.class));
		}
	}

	/** A home entry, with whether and where the user set it on top. */
	private JsonObject entry(Store.User reader, int type, String key, String name) {
		JsonObject entry = new JsonObject();
		entry.addProperty("type", type);
		entry.addProperty("name", name);
		Long rank = reader.tops.get(key);
		entry.addProperty("setToTop", rank != null);
		entry.addProperty("setToTopRank", rank == null ? 0 : rank);
		return entry;
	}

	/** Sets an entry on top, the latest first, or takes it off. */
	private PDataResponse top(Backend.Call call, boolean top) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		synchronized (store) {
			if (top) {
				reader.tops.put(call.param("toTopItem"), Long.MAX_VALUE - System.currentTimeMillis());
			} else {
				reader.tops.remove(call.param("toTopItem"));
			}
		}
		return Backend.ok();
	}

	/** The group categories and the avatars of the first users. */
	private PDataResponse discover(Backend.Call call) {
		if (store.userOfSession(call.param("mSessionId")) == null) {
			return Backend.status(401);
		}
		JsonObject discover = new JsonObject();
		synchronized (store) {
			discover.add("groupClazzes", gson.toJsonTree(store.clazzes));
			JsonArray avatars = new JsonArray();
			for (Store.User user : store.users) {
				JsonObject avatar = new JsonObject();
				avatar.addProperty("fileName", user.avatar);
				avatars.add(avatar);
			}
			discover.add("userAvatars", avatars);
		}
		return Backend.ok(gson.fromJson(discover, PDiscover.class));
	}

	/** All topics, newest first: a refresh the newest page, a load more the page before minId. */
	private PDataResponse allTopics(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		long olderThan = "refresh".equals(call.param("mode")) ? Long.MAX_VALUE
				: Backend.id(call.param("minId"), Long.MAX_VALUE);
		int maxSize = Integer.parseInt(call.param("maxSize"));
		List<IData> page = new ArrayList<IData>();
		synchronized (store) {
			for (int i = store.topics.size() - 1; i >= 0 && page.size() < maxSize; i--) {
				Store.Topic topic = store.topics.get(i);
				if (topic.id < olderThan) {
					page.add(gson.fromJson(feed.topic(topic, reader, false), PTopic.class));
				}
			}
		}
		return new PDataResponse(200, page);
	}

	private PDataResponse createChatGroup(Backend.Call call) {
		if (store.userOfSession(call.param("mSessionId")) == null) {
			return Backend.status(401);
		}
		PChatGroup group = gson.fromJson(call.param("json"), PChatGroup.class);
		synchronized (store) {
			store.chatGroups.add(group);
		}
		return Backend.ok();
	}

	/** The user of a chat name (the MD5 of the user name). */
	private PDataResponse chatUser(Backend.Call call) {
		if (store.userOfSession(call.param("mSessionId")) == null) {
			return Backend.status(401);
		}
		synchronized (store) {
			for (Store.User user : store.users) {
				if (MD5Util.getStringMD5(user.username).toLowerCase().equals(call.param("username"))) {
					return Backend.ok(Logins.user(user));
				}
			}
		}
		return Backend.ok();
	}
}
