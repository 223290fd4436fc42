package com.lenovo.mgc.ui.editor3;

import java.io.Serializable;

/**
 * A picture picked for a topic: its file and place in the album.
 */
public class SelectedPicture implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filePath;
	private int postion;
	private boolean selected;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
