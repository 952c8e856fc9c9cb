// Stand-in for the AMap SDK class com.amap.api.maps.LocationSource, written for this project; not AMap's code.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
