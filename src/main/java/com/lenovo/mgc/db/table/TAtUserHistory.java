package com.lenovo.mgc.db.table;

/**
 * A user that was @-mentioned lately: the Gson JSON of the User.
 */
public class TAtUserHistory {

	private long id;
	private String tag;
	private String json;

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
}
