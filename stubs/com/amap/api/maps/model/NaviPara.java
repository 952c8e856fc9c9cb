// Stand-in for the AMap SDK class com.amap.api.maps.model.NaviPara, written for this project; not AMap's code.
package com.amap.api.maps.model;

public class NaviPara {
	public LatLng targetPoint;

	public void setTargetPoint(LatLng point) {
		targetPoint = point;
	}
}
