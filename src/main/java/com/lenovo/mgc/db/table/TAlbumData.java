package com.lenovo.mgc.db.table;

/**
 * A stored album list: the JSON of each album's pictures.
 */
public class TAlbumData {

	private String album;
	private String jsonCache;

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getJsonCache() {
		return jsonCache;
	}

	public void setJsonCache(String jsonCache) {
		this.jsonCache = jsonCache;
	}
}
