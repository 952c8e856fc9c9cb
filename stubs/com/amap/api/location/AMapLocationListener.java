// Stand-in for the AMap SDK class com.amap.api.location.AMapLocationListener, written for this project; not AMap's code.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
