/*
 * Describes one entry of a home list and orders entries for display. The type field selects the
 * kind through the TYPE constants, which getSetToTopKey turns into a text key and the is methods
 * test. compareTo puts pinned entries before the rest, and getSortId reports serverMaxId. Every
 * field has a setter, so an entry can be built or updated on the client as well as read by Gson.
 */
package com.lenovo.legc.protocolv4.home;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.resource.PImage;

/**
 * An entry of the home list: a group, the user's notifications, the new releases or the
 * notices, with its unread count and last message.
 */
public class PHomeMessage implements IData, Comparable<PHomeMessage> {

	/**
	 * Holds one of the TYPE constants; left at 0 it matches none of them.
	 */
	private int type;
	private String name;
	private boolean setToTop;
	private long setToTopRank;
	private long msgNum;
	private long announcementNum;
	private long lastTime;
	private String lastContent;
	private String contentPre;
	private long serverMaxId;
	private long clientMaxId;
	private long groupId;
	private String packageName;
	private PImage avatar;
	private String lastTopicUserPic;
	private String announcementTitle;
	private long announcementId;
	private String announcementPicFile;
	private String announcementUserName;
	private boolean inGroupAssistant;

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSetToTop() {
		return setToTop;
	}

	public void setSetToTop(boolean setToTop) {
		this.setToTop = setToTop;
	}

	public long getSetToTopRank() {
		return setToTopRank;
	}

	public void setSetToTopRank(long setToTopRank) {
		this.setToTopRank = setToTopRank;
	}

	public long getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(long msgNum) {
		this.msgNum = msgNum;
	}

	public long getAnnouncementNum() {
		return announcementNum;
	}

	public void setAnnouncementNum(long announcementNum) {
		this.announcementNum = announcementNum;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getContentPre() {
		return contentPre;
	}

	public void setContentPre(String contentPre) {
		this.contentPre = contentPre;
	}

	public long getServerMaxId() {
		return serverMaxId;
	}

	public void setServerMaxId(long serverMaxId) {
		this.serverMaxId = serverMaxId;
	}

	public long getClientMaxId() {
		return clientMaxId;
	}

	public void setClientMaxId(long clientMaxId) {
		this.clientMaxId = clientMaxId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public PImage getAvatar() {
		return avatar;
	}

	public void setAvatar(PImage avatar) {
		this.avatar = avatar;
	}

	public String getLastTopicUserPic() {
		return lastTopicUserPic;
	}

	public void setLastTopicUserPic(String lastTopicUserPic) {
		this.lastTopicUserPic = lastTopicUserPic;
	}

	public String getAnnouncementTitle() {
		return announcementTitle;
	}

	public void setAnnouncementTitle(String announcementTitle) {
		this.announcementTitle = announcementTitle;
	}

	public long getAnnouncementId() {
		return announcementId;
	}

	public void setAnnouncementId(long announcementId) {
		this.announcementId = announcementId;
	}

	public String getAnnouncementPicFile() {
		return announcementPicFile;
	}

	public void setAnnouncementPicFile(String announcementPicFile) {
		this.announcementPicFile = announcementPicFile;
	}

	public String getAnnouncementUserName() {
		return announcementUserName;
	}

	public void setAnnouncementUserName(String announcementUserName) {
		this.announcementUserName = announcementUserName;
	}

	public boolean isInGroupAssistant() {
		return inGroupAssistant;
	}

	public void setInGroupAssistant(boolean inGroupAssistant) {
		this.inGroupAssistant = inGroupAssistant;
	}

	/** Kinds of entry, as getType gives them. */
	public static final int TYPE_RESOURCE = 1;
	public static final int TYPE_GROUP = 2;
	public static final int TYPE_MY_NOTIFY = 3;
	public static final int TYPE_SYS_NOTIFY = 4;

	public int getType() {
		return type;
	}

	public boolean isGroup() {
		return type == TYPE_GROUP;
	}

	public boolean isMyNotify() {
		return type == TYPE_MY_NOTIFY;
	}

	public boolean isResource() {
		return type == TYPE_RESOURCE;
	}

	/**
	 * The key of the entry in the caches: "resource", "mynotification", "sysnotification", or
	 * the group id.
	 */
	public String getSetToTopKey() {
		// TYPE_GROUP has no case of its own and falls to default, as do 0 and any unknown type. A
		// group with id 42 yields "42", and an entry whose type and groupId were never set yields
		// "0".
		switch (type) {
		case TYPE_RESOURCE:
			return "resource";
		case TYPE_MY_NOTIFY:
			return "mynotification";
		case TYPE_SYS_NOTIFY:
			return "sysnotification";
		default:
			return String.valueOf(groupId);
		}
	}

	/**
	 * Pinned entries first, by rank; then the newest message first.
	 */
	@Override
	public int compareTo(PHomeMessage other) {
		// Pinned comes before unpinned whatever the times, so a pinned entry from long ago still
		// precedes an unpinned one from now.
		if (setToTop != other.setToTop) {
			return setToTop ? -1 : 1;
		}
		// Only pinned pairs compare by rank, lower rank first: ranks 1 and 3 put the rank-1 entry
		// first. Unpinned entries ignore their rank, even if one is set.
		if (setToTop && setToTopRank != other.setToTopRank) {
			return setToTopRank < other.setToTopRank ? -1 : 1;
		}
		// Equal ranks or two unpinned entries fall to lastTime, larger first: times 200 and 100
		// put the 200 entry first. Comparing with < and > rather than subtracting avoids long
		// overflow, e.g. between Long.MIN_VALUE and 1, and equal times give 0.
		return lastTime == other.lastTime ? 0 : (lastTime > other.lastTime ? -1 : 1);
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	/**
	 * serverMaxId is boxed to Long as the sort id.
	 */
	@Override
	public Number getSortId() {
		return serverMaxId;
	}
}
