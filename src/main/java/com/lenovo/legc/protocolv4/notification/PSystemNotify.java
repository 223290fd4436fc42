/*
 * Holds one team notice: id, title, text, an external page link, its author, creation time,
 * attached images and a comment count. Values are read-only through getters, and getSortId orders
 * notices by id.
 */
package com.lenovo.legc.protocolv4.notification;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.user.PUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A notice from the app's team.
 */
public class PSystemNotify implements IData {

	private long id;
	private String title;
	private String content;
	private String externalPageUrl;
	private PUser user;
	private long createTime;
	/**
	 * Starts empty, so a notice without images yields an empty list unless the field is replaced.
	 */
	private List<PImage> images = new ArrayList<PImage>();
	private long commentsCount;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getExternalPageUrl() {
		return externalPageUrl;
	}

	public PUser getUser() {
		return user;
	}

	public long getCreateTime() {
		return createTime;
	}

	public List<PImage> getImages() {
		return images;
	}

	public long getCommentsCount() {
		return commentsCount;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		// The long id is autoboxed, so later notices sort by id rather than by createTime.
		return id;
	}
}
