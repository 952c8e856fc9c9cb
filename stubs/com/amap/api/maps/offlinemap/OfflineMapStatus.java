// Stand-in for the AMap SDK class com.amap.api.maps.offlinemap.OfflineMapStatus, written for this project; not AMap's code.
package com.amap.api.maps.offlinemap;

public class OfflineMapStatus {
	public static final int LOADING = 0;
	public static final int WAITING = 2;
	public static final int SUCCESS = 4;
	/** Not downloaded. */
	public static final int CHECKUPDATES = 6;
}
