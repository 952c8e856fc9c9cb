// Stand-in for the AMap SDK class com.amap.api.location.AMapLocationClientOption, written for this project; not AMap's code.
package com.amap.api.location;

/** Only the interval is used (GPS provider update time); the other settings are accepted and ignored. */
public class AMapLocationClientOption {
	public long interval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean need) {
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		return this;
	}

	public AMapLocationClientOption setWifiActiveScan(boolean scan) {
		return this;
	}

	public AMapLocationClientOption setMockEnable(boolean enable) {
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public enum AMapLocationMode {
		Hight_Accuracy
	}
}
