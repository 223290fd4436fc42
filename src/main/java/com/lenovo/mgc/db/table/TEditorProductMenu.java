package com.lenovo.mgc.db.table;

/**
 * The stored menu of groups that a topic can go to: the JSON of the server's answer.
 */
public class TEditorProductMenu {

	private String json;

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
