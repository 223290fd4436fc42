/*
 * Holds an announcement with its author, images and like state. The counts, the like flags and the
 * like users have setters, so they can be changed in place after Gson builds the object, while the
 * rest is read-only. It is Serializable because PUser and PImage, the types in its fields and
 * lists, are Serializable as well.
 */
package com.lenovo.legc.protocolv3.productstatus;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.user.PUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An announcement of a group.
 */
public class PAnnouncement implements IData, Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String content;
	private String groupName;
	private String coverUrl;
	private String romUrl;
	private String externalPageUrl;
	private long createTime;
	private PUser owner;
	/**
	 * Both lists start empty, so a reply without the key gives an empty list, not null.
	 */
	private List<PImage> imgs = new ArrayList<PImage>();
	private boolean canLoadBefore;
	private long commentsCount;
	private long likeCount;
	private boolean like;
	private boolean liking;
	private List<PUser> likeUsers = new ArrayList<PUser>();

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getRomUrl() {
		return romUrl;
	}

	public String getExternalPageUrl() {
		return externalPageUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	public PUser getOwner() {
		return owner;
	}

	public List<PImage> getImgs() {
		return imgs;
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

	/**
	 * Returns the live list, so adding to it changes this announcement.
	 */
	public List<PUser> getLikeUsers() {
		return likeUsers;
	}

	/**
	 * Replaces the list outright; a null argument makes getLikeUsers return null.
	 */
	public void setLikeUsers(List<PUser> likeUsers) {
		this.likeUsers = likeUsers;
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
