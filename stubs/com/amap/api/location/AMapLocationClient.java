// Stand-in for the AMap SDK class com.amap.api.location.AMapLocationClient, written for this project; not AMap's code.
package com.amap.api.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

/** Hands on to Android's LocationManager: GPS provider fixes at the option's interval. */
public class AMapLocationClient {
	public final LocationManager locationManager;
	public AMapLocationListener listener;
	public AMapLocationClientOption option = new AMapLocationClientOption();
	private final LocationListener gps = location -> listener.onLocationChanged(new AMapLocation(location));

	public AMapLocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		// Only the GPS provider is used here; AMap's client also locates by Wi-Fi and cell
		// networks.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, gps);
	}

	public void stopLocation() {
		locationManager.removeUpdates(gps);
	}

	public void onDestroy() {
		stopLocation();
	}
}
