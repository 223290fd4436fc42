/*
 * Holds one user notification: its key, title, text, creation time, the users it comes from and an
 * arbitrary IData payload. Only the access flag can be changed after filling; getSortId orders
 * notifications by creation time.
 */
package com.lenovo.legc.protocolv4.notification;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.user.PUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification to the user about a topic, announcement, resource or notice.
 */
public class PNotification implements IData {

	private String notifyKey;
	private String title;
	private String content;
	private long createTime;
	/**
	 * Starts empty, so a notification with no senders yields an empty list rather than null, as
	 * long as nothing replaces the field.
	 */
	private List<PUser> fromUserList = new ArrayList<PUser>();
	/**
	 * Any IData kind can sit here, so readers check its type before casting.
	 */
	private IData data;
	/**
	 * Boxed, so it can be null when no comment is attached.
	 */
	private Long commentId;
	private boolean access;
	private boolean mgcTeam;
	private boolean openIM;

	public String getNotifyKey() {
		return notifyKey;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public List<PUser> getFromUserList() {
		return fromUserList;
	}

	public IData getData() {
		return data;
	}

	public Long getCommentId() {
		return commentId;
	}

	public boolean isAccess() {
		return access;
	}

	public void setAccess(boolean access) {
		this.access = access;
	}

	public boolean isMgcTeam() {
		return mgcTeam;
	}

	public boolean isOpenIM() {
		return openIM;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		// The long creation time is autoboxed to a Long.
		return createTime;
	}
}
