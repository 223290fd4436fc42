package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.legc.protocolv4.notification.PNotification;
import com.lenovo.legc.protocolv4.notification.PSystemNotify;
import com.lenovo.legc.protocolv4.topic.PHandleTopic;
import com.lenovo.legc.protocolv4.user.PFriendChange;
import com.lenovo.legc.protocolv4.user.PUserHomeProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's personal paths: profiles and their editing, friends and friend
 * requests, a user's groups, topics and followed topics, and the notifications.
 */
class Personal {

	/** The profile fields that a user edits, beside the nickname. */
	private static final String[] FIELDS = { "sex", "industry", "province", "city", "userDesc", "age", "phoneModel",
			"realName", "commonQq", "phoneNum", "simOperators", "simOthers" };

	private final Store store;
	private final Feed feed;
	private final Groups groups;
	private final Resources resources;
	private final Gson gson = new Gson();

	Personal(Store store, Feed feed, Groups groups, Resources resources) {
		this.store = store;
		this.feed = feed;
		this.groups = groups;
		this.resources = resources;
	}

	void register(Backend backend) {
		backend.route("/hunter/profile/home", this::home);
		backend.route("/hunter/profile/editUserProfile", this::edit);
		backend.route("/hunter/profile/getFriendsRequest", this::requests);
		backend.route("/hunter/profile/sendFriendRequest", this::sendRequest);
		backend.route("/hunter/profile/acceptFriendRequest", this::accept);
		backend.route("/hunter/profile/deleteFriendRequest", this::ignore);
		backend.route("/hunter/profile/getFriendsChange", this::friends);
		backend.route("/hunter/group/getUserGroups", this::userGroups);
		backend.route("/hunter/profile/getUserFollowTopic", this::followedTopics);
		backend.route("/hunter/index/getMyTopics", this::userTopics);
		backend.route("/hunter/notification/getMySpecNotification", this::notifications);
		backend.route("/hunter/notification/changeNotifyAccessed", this::accessed);
		backend.route("/hunter/notification/getSystemNotification", this::notices);
	}

	private PDataResponse home(Backend.Call call) {
		if (store.userOfSession(call.param("mSessionId")) == null) {
			return Backend.status(401);
		}
		synchronized (store) {
			Store.User user = store.user(Long.parseLong(call.param("userId")));
			if (user == null) {
				return Backend.status(400);
			}
			JsonObject json = user.profile.deepCopy();
			json.addProperty("userId", user.id);
			json.add("avatar", gson.toJsonTree(Logins.user(user).getAvatar()));
			json.addProperty("loginname", user.username);
			json.addProperty("nickname", user.nickname);
			json.addProperty("level", user.level);
			String last = null;
			long influence = 0;
			for (Store.Topic topic : store.topics) {
				if (topic.ownerId == user.id) {
					last = topic.title;
					influence += 10 + topic.likes.size();
				}
			}
			json.addProperty("lastTopicTitle", last);
			json.addProperty("totalInfluence", influence);
			return Backend.ok(gson.fromJson(json, PUserHomeProfile.class));
		}
	}

	/** The user's own profile, from the form's JSON, and a new avatar when one is sent. */
	private PDataResponse edit(Backend.Call call) {
		Store.User user = store.userOfSession(call.param("mSessionId"));
		if (user == null) {
			return Backend.status(401);
		}
		JsonObject sent = gson.fromJson(call.param("json"), JsonObject.class);
		if (sent == null || !sent.has("nickname") || sent.get("nickname").getAsString().trim().isEmpty()) {
			return Backend.status(400);
		}
		synchronized (store) {
			user.nickname = sent.get("nickname").getAsString();
			for (String field : FIELDS) {
				JsonElement value = sent.get(field);
				if (value != null) {
					user.profile.add(field, value);
				}
			}
			List<byte[]> image = call.files.get("image");
			if (image != null && !image.isEmpty() && image.get(0).length > 0) {
				user.avatar = "avatar-" + user.id + "-" + System.currentTimeMillis() + ".png";
				store.images.put(user.avatar, image.get(0));
			}
		}
		return Backend.ok();
	}

	private PDataResponse requests(Backend.Call call) {
		Store.User user = store.userOfSession(call.param("mSessionId"));
		if (user == null) {
			return Backend.status(401);
		}
		List<IData> requests = new ArrayList<IData>();
		synchronized (store) {
			for (long id : user.friendRequests) {
				requests.add(Logins.user(store.user(id)));
			}
		}
		return new PDataResponse(200, requests);
	}

	private PDataResponse sendRequest(Backend.Call call) {
		Store.User user = store.userOfSession(call.param("mSessionId"));
		if (user == null) {
			return Backend.status(401);
		}
		synchronized (store) {
			Store.User to = store.user(Long.parseLong(call.param("userId")));
			if (to == null || to == user) {
				return Backend.status(400);
			}
			to.friendRequests.add(user.id);
			store.notify(to.id, user.id, "请求加你为好友", "user", user.id, 0);
		}
		return Backend.ok();
	}

	/** The requester becomes a friend of the user, and the other way round. */
	private PDataResponse accept(Backend.Call call) {
		Store.User user = store.userOfSession(call.param("mSessionId"));
		if (user == null) {
			return Backend.status(401);
		}
		synchronized (store) {
			long from = Long.parseLong(call.param("userId"));
			if (!user.friendRequests.remove(from)) {
				return Backend.status(400);
			}
			user.friends.add(from);
			store.user(from).friends.add(user.id);
		}
		return Backend.ok();
	}

	private PDataResponse ignore(Backend.Call call) {
		Store.User user = store.userOfSession(call.param("mSessionId"));
		if (user == null) {
			return Backend.status(401);
		}
		synchronized (store) {
			if (!user.friendRequests.remove(Long.parseLong(call.param("userId")))) {
				return Backend.status(400);
			}
		}
		return Backend.ok();
	}

	/** The user's friends, each as an added friend. */
	private PDataResponse friends(Backend.Call call) {
		Store.User user = store.userOfSession(call.param("mSessionId"));
		if (user == null) {
			return Backend.status(401);
		}
		List<IData> changes = new ArrayList<IData>();
		synchronized (store) {
			for (long id : user.friends) {
				JsonObject change = new JsonObject();
				change.add("pUser", gson.toJsonTree(Logins.user(store.user(id))));
				change.addProperty("add", true);
				changes.add(gson.fromJson(change, PFriendChange.class));
			}
		}
		return new PDataResponse(200, changes);
	}

	private PDataResponse userGroups(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		long userId = Long.parseLong(call.param("userId"));
		List<IData> found = new ArrayList<IData>();
		synchronized (store) {
			for (Store.Group group : store.groups) {
				if (group.members.contains(userId)) {
					found.add(groups.member(group, reader));
				}
			}
		}
		return new PDataResponse(200, found);
	}

	/** The topics a user follows, newest first, paged by id. */
	private PDataResponse followedTopics(Backend.Call call) {
		return topics(call, (topic, userId) -> topic.followers.contains(userId), false);
	}

	/** The topics a user wrote, newest first, paged by id, each with its handling. */
	private PDataResponse userTopics(Backend.Call call) {
		return topics(call, (topic, userId) -> topic.ownerId == userId, true);
	}

	private PDataResponse topics(Backend.Call call, java.util.function.BiPredicate<Store.Topic, Long> chosen,
			boolean handled) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		long userId = Long.parseLong(call.param("userId"));
		long before = "loadmore".equals(call.param("mode")) ? Backend.id(call.param("minId"), Long.MAX_VALUE)
				: Long.MAX_VALUE;
		int maxSize = Integer.parseInt(call.param("maxSize"));
		List<IData> page = new ArrayList<IData>();
		synchronized (store) {
			List<Store.Topic> topics = new ArrayList<Store.Topic>(store.topics);
			topics.sort((a, b) -> Long.compare(b.id, a.id));
			for (Store.Topic topic : topics) {
				if (chosen.test(topic, userId) && topic.id < before && page.size() < maxSize) {
					PTopic item = gson.fromJson(feed.topic(topic, reader, true), PTopic.class);
					if (handled) {
						JsonObject handling = new JsonObject();
						handling.add("topic", gson.toJsonTree(item));
						handling.addProperty("tag", topic.status);
						page.add(gson.fromJson(handling, PHandleTopic.class));
					} else {
						page.add(item);
					}
				}
			}
		}
		return new PDataResponse(200, page);
	}

	/** The user's notifications, newest first, paged by time; reading them clears the unread count. */
	private PDataResponse notifications(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		long before = "loadmore".equals(call.param("mode")) ? Backend.id(call.param("minId"), Long.MAX_VALUE)
				: Long.MAX_VALUE;
		int maxSize = Integer.parseInt(call.param("maxSize"));
		List<IData> page = new ArrayList<IData>();
		synchronized (store) {
			reader.unreadNotifications = 0;
			List<Store.Notification> all = new ArrayList<Store.Notification>(store.notifications);
			all.sort((a, b) -> Long.compare(b.createTime, a.createTime));
			for (Store.Notification notification : all) {
				if (notification.userId == reader.id && notification.createTime < before && page.size() < maxSize) {
					page.add(notification(notification, reader));
				}
			}
		}
		return new PDataResponse(200, page);
	}

	private PDataResponse accessed(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		synchronized (store) {
			for (Store.Notification notification : store.notifications) {
				if (notification.key.equals(call.param("notifyKey")) && notification.userId == reader.id) {
					notification.access = true;
					return Backend.ok();
				}
			}
		}
		return Backend.status(400);
	}

	/** The system notices, newest first, each as a notification of its notice. */
	private PDataResponse notices(Backend.Call call) {
		if (store.userOfSession(call.param("mSessionId")) == null) {
			return Backend.status(401);
		}
		long before = "loadmore".equals(call.param("mode")) ? Backend.id(call.param("minId"), Long.MAX_VALUE)
				: Long.MAX_VALUE;
		List<IData> page = new ArrayList<IData>();
		synchronized (store) {
			List<Store.Notice> notices = new ArrayList<Store.Notice>(store.notices);
			notices.sort((a, b) -> Long.compare(b.createTime, a.createTime));
			for (Store.Notice notice : notices) {
				if (notice.createTime < before) {
					JsonObject json = new JsonObject();
					json.addProperty("notifyKey", "notice-" + notice.id);
					json.addProperty("title", notice.title);
					json.addProperty("content", notice.content);
					json.addProperty("createTime", notice.createTime);
					json.add("fromUserList", gson.toJsonTree(new PUser[] { Logins.user(store.user(notice.ownerId)) }));
					JsonObject data = new JsonObject();
					data.addProperty("id", notice.id);
					data.addProperty("title", notice.title);
					data.addProperty("content", notice.content);
					data.addProperty("createTime", notice.createTime);
					page.add(withData(json, gson.fromJson(data, PSystemNotify.class)));
				}
			}
		}
		return new PDataResponse(200, page);
	}

	private PNotification notification(Store.Notification notification, Store.User reader) {
		JsonObject json = new JsonObject();
		json.addProperty("notifyKey", notification.key);
		json.addProperty("content", notification.content);
		json.addProperty("createTime", notification.createTime);
		json.addProperty("access", notification.access);
		if (notification.commentId > 0) {
			json.addProperty("commentId", notification.commentId);
		}
		Store.User from = store.user(notification.fromId);
		json.add("fromUserList", gson.toJsonTree(new PUser[] { Logins.user(from) }));
		json.addProperty("openIM", from.chatAccount && reader.chatAccount);
		IData data = null;
		if ("topic".equals(notification.about) && store.topic(notification.aboutId) != null) {
			data = gson.fromJson(feed.topic(store.topic(notification.aboutId), reader, false), PTopic.class);
		} else if ("user".equals(notification.about)) {
			data = Logins.user(from);
		} else if ("announcement".equals(notification.about) && store.announcement(notification.aboutId) != null) {
			data = gson.fromJson(feed.announcement(store.announcement(notification.aboutId), reader), PAnnouncement.class);
		} else if ("resource".equals(notification.about) && store.resource(notification.aboutId) != null) {
			data = resources.resource(store.resource(notification.aboutId));
		}
		return withData(json, data);
	}

	/** A notification of this JSON about the data, typed as the protocol reads it. */
	private static PNotification withData(JsonObject json, IData data) {
		json.addProperty("className", PNotification.class.getName());
		if (data != null) {
			json.add("data", JsonParser.parseString(DataHelper.toJson(data)));
		}
		try {
			return (PNotification) DataHelper.fromData(json.toString());
		} catch (DataDeserializeException e) {
			throw new IllegalStateException(e);
		}
	}
}
