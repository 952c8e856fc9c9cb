/*
 * Converts a search-service LatLonPoint into the map's LatLng, keeping latitude and longitude
 * unchanged.
 */
package com.zensarel.itrack.amap3d;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class AMapUtil {

	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
