// Stand-in for the AMap SDK class com.amap.api.location.AMapLocation, written for this project; not AMap's code.
package com.amap.api.location;

import android.location.Location;

/** A fix from Android's location service; it always carries error code 0. */
public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}

	public int getErrorCode() {
		// Always 0 here; AMap reports a nonzero code when a fix fails.
		return 0;
	}
}
