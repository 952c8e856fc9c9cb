// Stand-in for the AMap SDK class com.amap.api.maps.CameraUpdate, written for this project; not AMap's code.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** A new camera target; zoom NaN keeps the current zoom. */
public class CameraUpdate {
	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
