// Stand-in for the AMap SDK class com.amap.api.services.geocoder.RegeocodeResult, written for this project; not AMap's code.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	/** null when nothing was found. */
	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
