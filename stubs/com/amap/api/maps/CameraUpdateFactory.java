// Stand-in for the AMap SDK class com.amap.api.maps.CameraUpdateFactory, written for this project; not AMap's code.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom);
	}

	/** The camera goes to the bounds' centre and keeps its zoom. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		// Padding is ignored here; AMap fits the zoom to the bounds.
		return new CameraUpdate(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2), Float.NaN);
	}
}
