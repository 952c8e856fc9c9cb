// Stand-in for the AMap SDK class com.amap.api.maps.offlinemap.OfflineMapProvince, written for this project; not AMap's code.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {
	private final String provinceName;
	final ArrayList<OfflineMapCity> cityList = new ArrayList<>();

	OfflineMapProvince(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public ArrayList<OfflineMapCity> getCityList() {
		return cityList;
	}
}
