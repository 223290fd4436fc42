/*
 * Plain holder of one stored draft: its row id, a tag, and the draft's JSON text in jsonCache. It
 * has only getters and setters.
 */
package com.lenovo.mgc.db.table;

/**
 * A stored draft: the Gson JSON of its DraftItemData.
 */
public class TDraftList {

	private long id;
	private String tag;
	private String jsonCache;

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

	public String getJsonCache() {
		return jsonCache;
	}

	public void setJsonCache(String jsonCache) {
		this.jsonCache = jsonCache;
	}
}
