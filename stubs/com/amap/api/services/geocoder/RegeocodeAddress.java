// Stand-in for the AMap SDK class com.amap.api.services.geocoder.RegeocodeAddress, written for this project; not AMap's code.
package com.amap.api.services.geocoder;

import android.location.Address;

/** Taken from an android Address; empty strings where it has nothing. */
public class RegeocodeAddress {
	private final String province, city, district, township, formatAddress;

	RegeocodeAddress(Address a) {
		province = s(a.getAdminArea());
		city = s(a.getLocality());
		district = s(a.getSubLocality());
		township = s(a.getThoroughfare());
		formatAddress = s(a.getAddressLine(0));
	}

	private static String s(String v) {
		return v == null ? "" : v;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getTownship() {
		return township;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
