package com.lenovo.mgc.db.table;

/**
 * A cached server answer, keyed by its request path.
 */
public class TListCache {

	private String tag;
	private String jsonCache;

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
