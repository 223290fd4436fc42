/*
 * Row data for one album of the album filter: the album's name and folder path, its picture count,
 * a selected flag and the cover image file. Each is set through setters and stays null, 0 or false
 * until then.
 */
package com.lenovo.mgc.ui.image.items;

import com.lenovo.mgc.framework.ui.list.RawData;

import java.io.File;

/**
 * An album of the album filter: its folder, size and cover.
 */
public class AlbumItemRawData implements RawData {

	private String albumName;
	private String albumPath;
	private int picsCount;
	private boolean selected;
	private File image;

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumPath() {
		return albumPath;
	}

	public void setAlbumPath(String albumPath) {
		this.albumPath = albumPath;
	}

	public int getPicsCount() {
		return picsCount;
	}

	public void setPicsCount(int picsCount) {
		this.picsCount = picsCount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public File getImage() {
		return image;
	}

	public void setImage(File image) {
		this.image = image;
	}
}
