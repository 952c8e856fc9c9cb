// Stand-in for the AMap SDK class com.amap.api.services.core.PoiItem, written for this project; not AMap's code.
package com.amap.api.services.core;

public class PoiItem {
	private final LatLonPoint point;
	private final String title, snippet, provinceName, cityName;

	/**
	 * Unlike the SDK's constructor, this one takes no POI id and sets the province and city
	 * directly.
	 */
	public PoiItem(LatLonPoint point, String title, String snippet, String provinceName, String cityName) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
		this.provinceName = provinceName;
		this.cityName = cityName;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}
}
