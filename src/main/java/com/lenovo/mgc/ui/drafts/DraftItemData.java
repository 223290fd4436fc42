package com.lenovo.mgc.ui.drafts;

/**
 * A draft topic: its text and when it was saved.
 */
public class DraftItemData {

	private String content;
	private long createTime;

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}
}
