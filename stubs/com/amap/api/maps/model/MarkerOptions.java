// Stand-in for the AMap SDK class com.amap.api.maps.model.MarkerOptions, written for this project; not AMap's code.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {
	public LatLng position;
	public String title;
	public String snippet;
	public boolean draggable;
	public BitmapDescriptor icon;
	public ArrayList<BitmapDescriptor> icons;
	/**
	 * The anchor values are stored, but no marker drawing in this stub reads them.
	 */
	public float anchorU = 0.5f, anchorV = 1f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons = icons;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}
}
