// Stand-in for the AMap SDK class com.amap.api.maps.model.Poi, written for this project; not AMap's code.
package com.amap.api.maps.model;

public class Poi {
	public final String name;
	public final LatLng coordinate;
	public final String poiId;

	public Poi(String name, LatLng coordinate, String poiId) {
		this.name = name;
		this.coordinate = coordinate;
		this.poiId = poiId;
	}

	public String getName() {
		return name;
	}

	public LatLng getCoordinate() {
		return coordinate;
	}
}
