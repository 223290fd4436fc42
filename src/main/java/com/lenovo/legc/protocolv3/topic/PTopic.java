/*
 * Holds a topic of a group with its author, images, device and app details, and the current
 * reader's like and follow state. Identity fields stay read-only after Gson fills them. Status,
 * the three counts and the four like and follow flags have setters, so they can be changed in
 * place. PDeviceInfo and PAppInfo are not IData, so they are read as plain nested objects without
 * a className, while the owner and the users in both lists are PUser, which is IData.
 */
package com.lenovo.legc.protocolv3.topic;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.login.PDeviceInfo;
import com.lenovo.legc.protocolv3.resource.PAppInfo;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.user.PUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic of a group, with its counts and the reader's like and follow state.
 */
public class PTopic implements IData {

	private long id;
	private long groupId;
	private long groupAutoIncrId;
	private String groupName;
	private int status;
	private PUser owner;
	private String title;
	/**
	 * The three lists start empty, so a reply lacking one of these keys still yields an empty
	 * list.
	 */
	private List<PImage> images = new ArrayList<PImage>();
	private long createTime;
	private PDeviceInfo deviceInfo;
	private PAppInfo appInfo;
	private boolean hasAdminPermission;
	private boolean canLoadBefore;
	private long commentsCount;
	private long likeCount;
	private long followCount;
	private List<PUser> likeUsers = new ArrayList<PUser>();
	private List<PUser> followUsers = new ArrayList<PUser>();
	private boolean like;
	private boolean liking;
	private boolean followed;
	private boolean following;

	public long getId() {
		return id;
	}

	public long getGroupId() {
		return groupId;
	}

	public long getGroupAutoIncrId() {
		return groupAutoIncrId;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public PUser getOwner() {
		return owner;
	}

	public String getTitle() {
		return title;
	}

	public List<PImage> getImages() {
		return images;
	}

	public long getCreateTime() {
		return createTime;
	}

	public PDeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public PAppInfo getAppInfo() {
		return appInfo;
	}

	public boolean isHasAdminPermission() {
		return hasAdminPermission;
	}

	public boolean isCanLoadBefore() {
		return canLoadBefore;
	}

	public long getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(long commentsCount) {
		this.commentsCount = commentsCount;
	}

	public long getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public long getFollowCount() {
		return followCount;
	}

	public void setFollowCount(long followCount) {
		this.followCount = followCount;
	}

	/**
	 * Returns the live list, as getFollowUsers does. likeCount is a separate field and is not
	 * derived from this list's size.
	 */
	public List<PUser> getLikeUsers() {
		return likeUsers;
	}

	public List<PUser> getFollowUsers() {
		return followUsers;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public boolean isLiking() {
		return liking;
	}

	public void setLiking(boolean liking) {
		this.liking = liking;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	/** Whether a topic of this status is still new, not yet handled. */
	public static boolean isNewTopicStatus(int status) {
		// Only status 0 counts, so 0 gives true and 1 gives false. Being static, it also serves
		// for a status held outside a topic.
		return status == 0;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	/**
	 * Sorted by id, boxed to Long.
	 */
	@Override
	public Number getSortId() {
		return id;
	}
}
