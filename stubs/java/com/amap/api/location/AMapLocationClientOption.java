// Stand-in for AMap's com.amap.api.location.AMapLocationClientOption: the client's settings.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	/**
	 * The stub client reads only needAddress; the real client also applies mode and interval.
	 */
	AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
	boolean needAddress = true;
	boolean onceLocation;
	boolean wifiActiveScan = true;
	boolean mockEnable;
	long interval = 2000;

	public void setLocationMode(AMapLocationMode mode) {
		this.mode = mode;
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}

	public void setWifiActiveScan(boolean wifiActiveScan) {
		this.wifiActiveScan = wifiActiveScan;
	}

	public void setMockEnable(boolean mockEnable) {
		this.mockEnable = mockEnable;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
}
