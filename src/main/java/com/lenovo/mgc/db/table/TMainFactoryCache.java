/*
 * Plain holder of one home-list row, filled by MainFactoryManager.find from the column of the same
 * meaning for each field. The int flags hold 1 or 0 as MainFactoryManager.values writes them.
 */
package com.lenovo.mgc.db.table;

/**
 * A stored entry of the home list (table main_factory_cache).
 */
public class TMainFactoryCache {

	/**
	 * 1 when the message was in the group assistant, else 0, as written by
	 * MainFactoryManager.values.
	 */
	private int groupAssistantStatus;
	/**
	 * 1 for a pinned entry, 0 otherwise.
	 */
	private int setToTop;
	private long announcementNum;
	/**
	 * Unread count; MainFactoryManager.updateMsgNum changes it on its own.
	 */
	private long msgNum;
	/**
	 * Position among the user's pinned entries, where 0 is the newest pin. updateAddOrder and
	 * updateMinusOrder shift it by one.
	 */
	private long setToTopRank;
	/**
	 * Read mark. MainFactoryManager.saveOrUpdate keeps it across server updates, and only insert
	 * or update writes a new one.
	 */
	private long clientMaxId;
	private long groupId;
	private long lastTime;
	private long announcementId;
	/**
	 * PHomeMessage type code. findRmDataByUserId selects TYPE_RESOURCE and TYPE_MY_NOTIFY.
	 */
	private int type;
	/**
	 * Holds the avatar's file name rather than a full URL, or null when the message had no avatar.
	 */
	private String avatarUrl;
	private String contentPre;
	private String lastContent;
	private String name;
	private String packageName;
	private String announcementTitle;
	private String announcementPicFile;
	private String announcementUserName;
	private String lastTopicUserPic;

	public int getGroupAssistantStatus() {
		return groupAssistantStatus;
	}

	public void setGroupAssistantStatus(int groupAssistantStatus) {
		this.groupAssistantStatus = groupAssistantStatus;
	}

	public int getSetToTop() {
		return setToTop;
	}

	public void setSetToTop(int setToTop) {
		this.setToTop = setToTop;
	}

	public long getAnnouncementNum() {
		return announcementNum;
	}

	public void setAnnouncementNum(long announcementNum) {
		this.announcementNum = announcementNum;
	}

	public long getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(long msgNum) {
		this.msgNum = msgNum;
	}

	public long getSetToTopRank() {
		return setToTopRank;
	}

	public void setSetToTopRank(long setToTopRank) {
		this.setToTopRank = setToTopRank;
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

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public long getAnnouncementId() {
		return announcementId;
	}

	public void setAnnouncementId(long announcementId) {
		this.announcementId = announcementId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getContentPre() {
		return contentPre;
	}

	public void setContentPre(String contentPre) {
		this.contentPre = contentPre;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAnnouncementTitle() {
		return announcementTitle;
	}

	public void setAnnouncementTitle(String announcementTitle) {
		this.announcementTitle = announcementTitle;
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

	public String getLastTopicUserPic() {
		return lastTopicUserPic;
	}

	public void setLastTopicUserPic(String lastTopicUserPic) {
		this.lastTopicUserPic = lastTopicUserPic;
	}
}
