package com.lenovo.legc.protocolv3.resource;

import java.io.Serializable;

/**
 * An image on the server, by its file name.
 */
public class PImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;

	public PImage() {
	}

	public PImage(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
