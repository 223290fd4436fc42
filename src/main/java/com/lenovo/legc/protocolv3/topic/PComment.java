/*
 * Holds a comment as Gson reads it, with refId and refType together pointing at the commented
 * item. Only the thanked flag can change afterwards. It is Serializable because its PUser owner
 * and PImage list entries are too, and it sorts by id.
 */
package com.lenovo.legc.protocolv3.topic;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.user.PUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a topic or announcement.
 */
public class PComment implements IData, Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long refId;
	private String refType;
	private PUser owner;
	/**
	 * Starts empty, so a comment without images yields an empty list, not null.
	 */
	private List<PImage> images = new ArrayList<PImage>();
	private long createTime;
	private String content;
	private long topicUserId;
	private boolean thanked;
	private boolean successStatus;

	public long getId() {
		return id;
	}

	public long getRefId() {
		return refId;
	}

	public String getRefType() {
		return refType;
	}

	public PUser getOwner() {
		return owner;
	}

	public List<PImage> getImages() {
		return images;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public long getTopicUserId() {
		return topicUserId;
	}

	public boolean isThanked() {
		return thanked;
	}

	/**
	 * The only setter, letting the thanked state be updated in place.
	 */
	public void setThanked(boolean thanked) {
		this.thanked = thanked;
	}

	public boolean isSuccessStatus() {
		return successStatus;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		return id;
	}
}
