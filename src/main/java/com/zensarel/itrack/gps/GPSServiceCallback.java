/*
 * Callback contract for GPS results: a location fix, the current satellite list, or a failure
 * reported as one of three predefined message strings.
 */
package com.zensarel.itrack.gps;

import android.location.GpsSatellite;
import android.location.Location;

import java.util.List;

public interface GPSServiceCallback {
	
	public final static String ERROR_OUTTIME="GPS超时退出";
	public final static String ERROR_CLOSE="GPS硬件关闭";
	public final static String ERROR_NO_SIGNAL="GPS无信号";

	void gpsCallback(Location loc);
	
	void gpsStatusCallback(List<GpsSatellite> mGpsSatelliteList);
	
	void failCallBack(String error);
	
	

}
