// Stand-in for the AMap SDK class com.amap.api.maps.offlinemap.OfflineMapCity, written for this project; not AMap's code.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
	private final String city;
	private final long size;
	int state = OfflineMapStatus.CHECKUPDATES;
	int completeCode;

	OfflineMapCity(String city, long size) {
		this.city = city;
		this.size = size;
	}

	public String getCity() {
		return city;
	}

	/** Bytes. */
	public long getSize() {
		return size;
	}

	public int getState() {
		return state;
	}

	/** Percent downloaded. */
	public int getcompleteCode() {
		return completeCode;
	}
}
