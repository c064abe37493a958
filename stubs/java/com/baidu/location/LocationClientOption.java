/* Stand-in for the Baidu location SDK's LocationClientOption: what LocationClient is to follow. */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private boolean openGps;
	private int scanSpan = 1000;
	private boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Only high accuracy exists here; the provider is chosen by setOpenGps. */
	public void setLocationMode(LocationMode mode) {
	}

	/** Fixes keep the phone's own coordinates whatever system is named. */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	boolean isOpenGps() {
		return openGps;
	}

	int getScanSpan() {
		return scanSpan;
	}

	boolean isNeedAddress() {
		return needAddress;
	}
}
