package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.like.PLike;
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.legc.protocolv3.topic.PComment;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.topic.TopicInexistence;
import com.lenovo.legc.protocolv4.followtopic.PFollowTopic;
import com.lenovo.legc.protocolv4.notification.PSystemNotify;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/**
 * The backend stand-in's detail paths: a topic, announcement or system notice with its comments,
 * commenting, thanking, following, liking and handling a topic, and a group's announcements.
 */
class Details {

	/** The refTypes that comments are made with. */
	static final String TOPIC = "/legc3/index/getTopicDetail";
	static final String ANNOUNCEMENT = "/legc3/product/getAnnoucementDetail";
	static final String NOTICE = "/hunter/notification/getSysNotifyDetail";

	private final Store store;
	private final Feed feed;
	private final Gson gson = new Gson();

	Details(Store store, Feed feed) {
		this.store = store;
		this.feed = feed;
	}

	void register(Backend backend) {
		backend.route("/hunter/group/getTopicDetailWithLike", call -> detail(call, TOPIC, (id, reader) -> {
			Store.Topic topic = store.topic(id);
			return topic == null ? null : feed.topic(topic, reader, true);
		}, PTopic.class));
		backend.route("/hunter/group/getAnnoucementDetail", call -> detail(call, ANNOUNCEMENT, (id, reader) -> {
			Store.Announcement announcement = store.announcement(id);
			return announcement == null ? null : feed.announcement(announcement, reader);
		}, PAnnouncement.class));
		backend.route(NOTICE, call -> detail(call, NOTICE, (id, reader) -> {
			Store.Notice notice = store.notice(id);
			return notice == null ? null : notice(notice);
		}, PSystemNotify.class));
		backend.route("/legc3/comment/submitComment", this::submitComment);
		backend.route("/legc3/comment/thanksForReply", this::thank);
		backend.route("/hunter/followTopic/changeFollow", this::follow);
		backend.route("/legc3/topicadmin/handleTopic", this::handleTopic);
		backend.route("/legc3/like/changeLike", this::likeAnnouncement);
		backend.route("/hunter/group/getAnnoucement", this::announcements);
		backend.route("/hunter/index/clearUserUnreadAnnouncement", this::clearUnreadAnnouncements);
		backend.page("/hunter/group/getAnnouncementPage", this::announcementPage);
	}

	/**
	 * An item and a page of its comments, oldest first: a refresh gives the item and the page from
	 * commentId on (or the newest page), a load more the comments after maxId, a load before the
	 * page before minId, with 203 when it reaches the first comment.
	 */
	private PDataResponse detail(Backend.Call call, String refType, BiFunction<Long, Store.User, JsonObject> item,
			Class<? extends IData> itemType) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		long refId = Long.parseLong(call.param("refId"));
		String mode = call.param("mode");
		int maxSize = Integer.parseInt(call.param("maxSize"));
		List<IData> page = new ArrayList<IData>();
		synchronized (store) {
			JsonObject header = item.apply(refId, reader);
			if (header == null) {
				return Backend.ok(new TopicInexistence());
			}
			List<Store.Comment> all = store.comments(refType, refId);
			List<Store.Comment> chosen = new ArrayList<Store.Comment>();
			int status = 200;
			if ("loadmore".equals(mode)) {
				long after = Backend.id(call.param("maxId"), Long.MAX_VALUE);
				for (Store.Comment comment : all) {
					if (comment.id > after && chosen.size() < maxSize) {
						chosen.add(comment);
					}
				}
			} else if ("loadbefore".equals(mode)) {
				long before = Backend.id(call.param("minId"), 0);
				List<Store.Comment> earlier = new ArrayList<Store.Comment>();
				for (Store.Comment comment : all) {
					if (comment.id < before) {
						earlier.add(comment);
					}
				}
				chosen = earlier.subList(Math.max(0, earlier.size() - maxSize), earlier.size());
				status = earlier.size() > maxSize ? 200 : 203;
			} else {
				long from = Backend.id(call.param("commentId"), -1);
				int start = Math.max(0, all.size() - maxSize);
				for (int i = 0; from > 0 && i < all.size(); i++) {
					if (all.get(i).id >= from) {
						start = i;
						break;
					}
				}
				chosen = all.subList(start, Math.min(all.size(), start + maxSize));
				header.addProperty("canLoadBefore", start > 0);
				page.add(gson.fromJson(header, itemType));
			}
			for (Store.Comment comment : chosen) {
				page.add(comment(comment, true));
			}
			return new PDataResponse(status, page);
		}
	}

	/** Stores a comment, or a reply, on the item that its refType names. */
	private PDataResponse submitComment(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		String refType = call.param("type");
		long refId = Long.parseLong(call.param("refId"));
		synchronized (store) {
			boolean exists = TOPIC.equals(refType) ? store.topic(refId) != null
					: ANNOUNCEMENT.equals(refType) ? store.announcement(refId) != null
					: Resources.RESOURCE.equals(refType) ? store.resource(refId) != null
					: NOTICE.equals(refType) && store.notice(refId) != null;
			if (!exists) {
				Store.Comment none = new Store.Comment();
				none.refType = refType;
				none.refId = refId;
				none.ownerId = reader.id;
				return Backend.ok(comment(none, false));
			}
			Store.Comment comment = store.addComment(refType, refId, reader.id, call.param("content"));
			if (TOPIC.equals(refType)) {
				store.notify(store.topic(refId).ownerId, reader.id, "评论了你的话题", "topic", refId, comment.id);
			}
			long replyTo = Backend.id(call.param("replyTo"), 0);
			if (replyTo > 0) {
				store.notify(replyTo, reader.id, "回复了你的评论", TOPIC.equals(refType) ? "topic"
						: Resources.RESOURCE.equals(refType) ? "resource" : "announcement", refId, comment.id);
			}
			return Backend.ok(comment(comment, true));
		}
	}

	/** The topic's owner thanks a reply on it. */
	private PDataResponse thank(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		synchronized (store) {
			Store.Topic topic = store.topic(Long.parseLong(call.param("discussionId")));
			Store.Comment comment = store.comment(Long.parseLong(call.param("commentId")));
			if (topic == null || comment == null || topic.ownerId != reader.id || comment.refId != topic.id) {
				return Backend.status(400);
			}
			comment.thanked = true;
		}
		return Backend.ok();
	}

	private PDataResponse follow(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		long id = Long.parseLong(call.param("refId"));
		boolean follow = Boolean.parseBoolean(call.param("isFollow"));
		synchronized (store) {
			Store.Topic topic = store.topic(id);
			if (topic == null) {
				return Backend.ok(new TopicInexistence());
			}
			if (follow) {
				topic.followers.add(reader.id);
			} else {
				topic.followers.remove(reader.id);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("refId", id);
		answer.addProperty("follow", follow);
		return Backend.ok(gson.fromJson(answer, PFollowTopic.class));
	}

	/** An admin of the topic's group sets its status; anyone else gets 402. */
	private PDataResponse handleTopic(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		synchronized (store) {
			Store.Topic topic = store.topic(Long.parseLong(call.param("refId")));
			if (topic == null) {
				return Backend.status(400);
			}
			if (!store.group(topic.groupId).admins.contains(reader.id)) {
				return Backend.status(402);
			}
			topic.status = Integer.parseInt(call.param("status"));
		}
		return Backend.ok();
	}

	/** Likes an announcement (type 2), or a topic (type 1, answered with nothing when done). */
	private PDataResponse likeAnnouncement(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		if ("1".equals(call.param("type"))) {
			PDataResponse topic = feed.changeLike(call);
			return topic.getData().get(0) instanceof PLike ? Backend.ok() : topic;
		}
		long id = Long.parseLong(call.param("refId"));
		boolean like = Boolean.parseBoolean(call.param("isLike"));
		synchronized (store) {
			Store.Announcement announcement = store.announcement(id);
			if (announcement == null || !"2".equals(call.param("type"))) {
				return Backend.status(400);
			}
			if (like) {
				announcement.likes.add(reader.id);
			} else {
				announcement.likes.remove(reader.id);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("refId", id);
		answer.addProperty("like", like);
		return Backend.ok(gson.fromJson(answer, PLike.class));
	}

	/** A group's announcements, newest first: a refresh gives the newest page, a load more those before minId. */
	private PDataResponse announcements(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		long groupId = Long.parseLong(call.param("groupId"));
		long before = "loadmore".equals(call.param("mode")) ? Backend.id(call.param("minId"), Long.MAX_VALUE)
				: Long.MAX_VALUE;
		int maxSize = Integer.parseInt(call.param("maxSize"));
		List<IData> page = new ArrayList<IData>();
		synchronized (store) {
			List<Store.Announcement> all = new ArrayList<Store.Announcement>(store.announcements);
			all.sort((a, b) -> Long.compare(b.id, a.id));
			for (Store.Announcement announcement : all) {
				if (announcement.groupId == groupId && announcement.id < before && page.size() < maxSize) {
					page.add(gson.fromJson(feed.announcement(announcement, reader), PAnnouncement.class));
				}
			}
		}
		return new PDataResponse(200, page);
	}

	private PDataResponse clearUnreadAnnouncements(Backend.Call call) {
		Store.User reader = store.userOfSession(call.param("mSessionId"));
		if (reader == null) {
			return Backend.status(401);
		}
		synchronized (store) {
			reader.unreadAnnouncements = 0;
		}
		return Backend.ok();
	}

	/** The announcement as a plain HTML page, for the announcement screen's header. */
	private String announcementPage(Backend.Call call) {
		Store.Announcement announcement = store.announcement(Backend.id(call.param("refId"), 0));
		if (announcement == null || store.userOfSession(call.param("mSessionId")) == null) {
			return null;
		}
		return "<html><body><h1>" + escape(announcement.title) + "</h1><p>" + escape(announcement.content)
				+ "</p><p><a href=\"/hunter/group/getAnnouncementPage?refId=" + announcement.id + "&amp;more=1\">"
				+ "更多</a></p></body></html>";
	}

	private JsonObject notice(Store.Notice notice) {
		JsonObject json = new JsonObject();
		json.addProperty("id", notice.id);
		json.addProperty("title", notice.title);
		json.addProperty("content", notice.content);
		json.addProperty("createTime", notice.createTime);
		json.add("user", gson.toJsonTree(Logins.user(store.user(notice.ownerId))));
		json.addProperty("commentsCount", store.comments(NOTICE, notice.id).size());
		return json;
	}

	/** A comment as the protocol gives it; success false for one that could not be made. */
	PComment comment(Store.Comment comment, boolean success) {
		JsonObject json = new JsonObject();
		json.addProperty("id", comment.id);
		json.addProperty("refId", comment.refId);
		json.addProperty("refType", comment.refType);
		json.add("owner", gson.toJsonTree(Logins.user(store.user(comment.ownerId))));
		json.addProperty("createTime", comment.createTime);
		json.addProperty("content", comment.content);
		Store.Topic topic = TOPIC.equals(comment.refType) ? store.topic(comment.refId) : null;
		json.addProperty("topicUserId", topic == null ? 0 : topic.ownerId);
		json.addProperty("thanked", comment.thanked);
		json.addProperty("successStatus", success);
		return gson.fromJson(json, PComment.class);
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
