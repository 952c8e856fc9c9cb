// Stand-in for the AMap SDK class com.amap.api.maps.model.Marker, written for this project; not AMap's code.
package com.amap.api.maps.model;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;

public class Marker {
	public final AMap map;
	public LatLng position;
	public String title;
	public String snippet;
	public boolean draggable;
	public BitmapDescriptor icon;

	public Marker(AMap map, MarkerOptions o) {
		this.map = map;
		position = o.position;
		title = o.title;
		snippet = o.snippet;
		draggable = o.draggable;
		// Only the first of the icons is kept, whereas the SDK cycles through them.
		icon = o.icon != null || o.icons == null || o.icons.isEmpty() ? o.icon : o.icons.get(0);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public void remove() {
		map.markers.remove(this);
		if (map.infoWindowMarker == this) {
			map.mapView.removeView(map.infoWindow);
			map.infoWindow = null;
			map.infoWindowMarker = null;
		}
	}

	/** Shows the adapter's view (getInfoWindow, else getInfoContents) on the map view, replacing any other. */
	public void showInfoWindow() {
		AMap.InfoWindowAdapter a = map.infoWindowAdapter;
		// With no adapter view, nothing is shown here, where the SDK draws a default window with
		// the title and snippet.
		View v = a == null ? null : a.getInfoWindow(this);
		if (v == null && a != null) {
			v = a.getInfoContents(this);
		}
		map.mapView.removeView(map.infoWindow);
		map.infoWindow = v;
		map.infoWindowMarker = this;
		if (v != null) {
			map.mapView.addView(v, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		}
	}
}
