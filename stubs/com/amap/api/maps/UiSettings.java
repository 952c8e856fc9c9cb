// Stand-in for the AMap SDK class com.amap.api.maps.UiSettings, written for this project; not AMap's code.
package com.amap.api.maps;

/** The map controls are not drawn here; the settings are accepted and ignored. */
public class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setZoomPosition(int position) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}
}
