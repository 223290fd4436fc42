/*
 * Records a device's model, SDK level and incremental build string; the fields are set once in the
 * constructor and exposed only through getters.
 */
package com.lenovo.legc.protocolv3.login;

/**
 * The device that a topic was written on.
 */
public class PDeviceInfo {

	private String model;
	private int sdkInt;
	private String incremental;

	public PDeviceInfo(String model, int sdkInt, String incremental) {
		this.model = model;
		this.sdkInt = sdkInt;
		this.incremental = incremental;
	}

	public String getModel() {
		return model;
	}

	public int getSdkInt() {
		return sdkInt;
	}

	public String getIncremental() {
		return incremental;
	}

}
