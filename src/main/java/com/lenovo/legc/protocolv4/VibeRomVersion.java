package com.lenovo.legc.protocolv4;

/**
 * The device ROM families that a release can be meant for: each is named by the prefix of the
 * build's incremental version and has its own bit, so a release can name several.
 */
public enum VibeRomVersion {

	VIBEROM_V10("VIBEROM_V1.0", 1), VIBEUI_V15("VIBEUI_V1.5", 2), VIBEUI_V20("VIBEUI_V2.0", 4), NOT_VIBEUI("", 8);

	private final String name;
	private final int code;

	private VibeRomVersion(String name, int code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public int getCode() {
		return code;
	}
}
