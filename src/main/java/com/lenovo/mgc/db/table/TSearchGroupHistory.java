/*
 * Plain holder of one search-history row: the row id, the tag it was filed under, the group's
 * JSON, and the time it was stored.
 */
package com.lenovo.mgc.db.table;

/**
 * A group searched for lately: the DataHelper JSON of the PGroup.
 */
public class TSearchGroupHistory {

	/**
	 * The _id read by SearchGroupHistoryManager.getHistoryData, which deleteOneHistoryData uses.
	 * It is 0 until set.
	 */
	private long id;
	private String tag;
	private String json;
	/**
	 * Sort key; getHistoryData orders by it, newest first.
	 */
	private long createTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
