/*
 * Shifts coordinates between a true frame and an offset display frame, encodes points as
 * nine-character K codes and decodes them, and parses and measures coordinate strings. The
 * two-argument transform adds a position-dependent offset inside a bounding box, and transformX
 * subtracts it again. With their flag left at true, the encoder runs transform before encoding and
 * the decoder runs transformX after decoding, so codes hold display-frame positions while callers
 * pass and get true coordinates. Distances come from Android's Location.distanceBetween, after
 * parsing strings or decoding codes. No method reads any mutable field.
 */
package com.zensarel.utils;

import android.location.Location;

import java.util.Locale;

public class newMapOfSetUtils {

	/**
	 * Non-static inner class, so each instance needs an enclosing newMapOfSetUtils; both fields
	 * start at 0.
	 */
	public class LatLonClass {
		public double latitude = 0;
		public double longitude = 0;

		public LatLonClass() {
		}

		public LatLonClass(double lat, double lon) {
			latitude = lat;
			longitude = lon;
		}
	}

	public LatLonClass latlon = new LatLonClass();

	/**
	 * Returns null for null input, a piece count other than two, or an unparsable number;
	 * otherwise it returns the shifted point.
	 */
	public LatLonClass transform(String LatLon) {
		LatLonClass llc = null;
		if (LatLon != null) {
			double latitude;
			double longitude;
			try {

				// The regex splits on a single comma or a single space, so "39.9, 116.4" gives
				// three pieces, the middle one empty, and the method returns null.
				String[] sLatLon = LatLon.split(",| ");
				if (sLatLon.length != 2)
					return llc;
				latitude = Double.valueOf(sLatLon[0]);
				longitude = Double.valueOf(sLatLon[1]);
			} catch (NumberFormatException e) {
				return llc;
			}
			llc = transform(latitude, longitude);
		}
		return llc;
	}

	/**
	 * 由真实坐标换算显示坐标
	 */
	public LatLonClass transform(double wgLat, double wgLon) {
		LatLonClass cLatLon = new LatLonClass();
		if (outOfChina(wgLat, wgLon)) {
			cLatLon.latitude = wgLat;
			cLatLon.longitude = wgLon;
			return cLatLon;
		}
		// Both offsets are taken relative to a reference point at longitude 105, latitude 35.
		double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
		double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
		double radLat = wgLat / 180.0 * pi;
		double magic = Math.sin(radLat);
		// magic is 1 - e²·sin²(lat); the next lines divide by the meridian radius
		// a(1-e²)/magic^1.5 and the parallel radius a·cos(lat)/√magic, times pi/180, turning the
		// two length offsets into degrees.
		magic = 1 - eccentricitySquared * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((earthRadius * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
		dLon = (dLon * 180.0) / (earthRadius / sqrtMagic * Math.cos(radLat) * pi);
		cLatLon.latitude = wgLat + dLat;
		cLatLon.longitude = wgLon + dLon;
		return cLatLon;
	}

	/**
	 * Same parsing and null rules as transform(String), but applies the inverse shift.
	 */
	public LatLonClass transformX(String LatLon) {
		LatLonClass llc = null;
		if (LatLon != null) {
			double latitude;
			double longitude;
			try {

				String[] sLatLon = LatLon.split(",| ");
				if (sLatLon.length != 2)
					return llc;
				latitude = Double.valueOf(sLatLon[0]);
				longitude = Double.valueOf(sLatLon[1]);
			} catch (NumberFormatException e) {
				return llc;
			}
			llc = transformX(latitude, longitude);
		}
		return llc;
	}

	/**
	 * 由显示坐标换算真实坐标
	 */
	public LatLonClass transformX(double GLat, double GLon) {
		LatLonClass cLatLon = new LatLonClass();
		// One-step inverse: the offset is measured at the given display point, not at the unknown
		// true point, so the result is only as close as the offset is constant over the shift.
		// Outside the box the offset is zero and the input returns unchanged.
		LatLonClass cLatLon0 = transform(GLat, GLon);

		double dLon = cLatLon0.longitude - GLon;
		double dLat = cLatLon0.latitude - GLat;

		cLatLon.longitude = GLon - dLon;
		cLatLon.latitude = GLat - dLat;

		return cLatLon;
	}

	/**
	 * x and y are degrees east of 105 and north of 35; the sine terms add ripples on top of the
	 * polynomial.
	 */
	private double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Ellipsoid semi-major axis and squared eccentricity, used only by the two-argument transform.
	 */
	private double earthRadius = 6378245.0;
	private double eccentricitySquared = 0.00669342162296594323;

	private double pi = Math.PI;

	/**
	 * K码转经纬度
	 */
	public LatLonClass KcodeToLatitudeLongitude(String Kcode) {
		return KcodeToLatitudeLongitude(Kcode, true);
	}

	public LatLonClass KcodeToLatitudeLongitude(String Kcode, Boolean is) {
		// Returns null when isvalidKcode rejects the code.
		LatLonClass cLatLon = null;
		if (!isvalidKcode(Kcode))
			return cLatLon;
		String s = Kcode.toLowerCase(Locale.getDefault());
		String gaoji = "0123456789abcdefghijkmnpqrstuvwxyz";
		int i1 = 0, i2 = 0, i3 = 0, i4 = 0;
		// Characters 6 to 9 are the latitude offset in base 34, least significant first, in units
		// of 1/36000 degree.
		i1 = gaoji.indexOf(s.substring(5, 6));
		i2 = gaoji.indexOf(s.substring(6, 7));
		i3 = gaoji.indexOf(s.substring(7, 8));
		i4 = gaoji.indexOf(s.substring(8, 9));
		double a = i1 + i2 * 34 + i3 * 34 * 34 + i4 * 34 * 34 * 34;
		a = a / 3600 / 10;
		// Zones 5 and 6 start at latitude 40, zones 7 and 8 at latitude 5.
		a += (s.substring(0, 1).equals("5") || s.substring(0, 1).equals("6")) ? 40 : 5;

		i1 = gaoji.indexOf(s.substring(1, 2));
		i2 = gaoji.indexOf(s.substring(2, 3));
		i3 = gaoji.indexOf(s.substring(3, 4));
		i4 = gaoji.indexOf(s.substring(4, 5));
		double b = i1 + i2 * 34 + i3 * 34 * 34 + i4 * 34 * 34 * 34;
		b = b / 3600 / 10;
		// Zones 5 and 8 start at longitude 105, zones 6 and 7 at longitude 70.
		b += (s.substring(0, 1).equals("5") || s.substring(0, 1).equals("8")) ? 105 : 70;
		cLatLon = new LatLonClass();
		if (is) {
			cLatLon = transformX(a, b);
		} else {
			cLatLon.longitude = b;
			cLatLon.latitude = a;
		}
		return cLatLon;
	}

	/**
	 * 经纬度转K码
	 */

	public String LatitudeLongitudeToKcode(double latitude, double longitude) {
		return LatitudeLongitudeToKcode(latitude, longitude, true);
	}

	public String LatitudeLongitudeToKcode(double latitude, double longitude, Boolean type) {
		String kcodestr;
		// The box check runs on the input before any shift.
		if (outOfChina(latitude, longitude)) {
			return "OUT OF CHINA";
		}
		String diji, gaoji;
		double dellongitude, dellatitude;
		gaoji = "0123456789abcdefghijkmnpqrstuvwxyz";
		if (type) {
			LatLonClass cLatLon = transform(latitude, longitude);
			latitude = cLatLon.latitude;
			longitude = cLatLon.longitude;
		}
		// Example: longitude 116.4, latitude 39.9 falls in zone 8 with origin longitude 105,
		// latitude 5.
		if (longitude >= 105) {
			if (latitude >= 40) {
				diji = "5";
				dellongitude = 105;
				dellatitude = 40;
			} else {
				diji = "8";
				dellongitude = 105;
				dellatitude = 5;
			}
		} else if (latitude >= 40) {
			diji = "6";
			dellongitude = 70;
			dellatitude = 40;
		} else {
			diji = "7";
			dellongitude = 70;
			dellatitude = 5;
		}
		latitude -= dellatitude;
		longitude -= dellongitude;
		// Below latitude 5 no code exists: such points get the same text marker.
		if (latitude < 0) {
			return "OUT OF CHINA";
		}
		// A millionth of a unit keeps a decoded cell corner (e.g. 631550.99999...) from
		// truncating to the unit below.
		latitude = 3600.0 * latitude * 10.0 + 1e-6;
		// Four base-34 digits hold up to 1336335 units, about 37.1 degrees, more than the widest
		// zone span the box allows, about 35 degrees.
		longitude = 3600.0 * longitude * 10.0 + 1e-6;
		int i, j, k, m, i1, j1, k1, m1;
		// Example: a longitude offset of 11.4 is 410400 units = 10·39304 + 15·1156 + 0·34 + 20, so
		// the digits 20, 0, 15, 10 are written as k0fa.
		i = (int) (longitude / 34 / 34 / 34);
		String lon4 = gaoji.substring(i, i + 1);
		j = (int) ((longitude - i * 34 * 34 * 34) / 34 / 34);
		String lon3 = gaoji.substring(j, j + 1);
		k = (int) ((longitude - i * 34 * 34 * 34 - j * 34 * 34) / 34);
		String lon2 = gaoji.substring(k, k + 1);
		m = (int) (longitude - i * 34 * 34 * 34 - j * 34 * 34 - k * 34);
		String lon1 = gaoji.substring(m, m + 1);

		i1 = (int) (latitude / 34 / 34 / 34);
		String lat4 = gaoji.substring(i1, i1 + 1);
		j1 = (int) ((latitude - i1 * 34 * 34 * 34) / 34 / 34);
		String lat3 = gaoji.substring(j1, j1 + 1);
		k1 = (int) ((latitude - i1 * 34 * 34 * 34 - j1 * 34 * 34) / 34);
		String lat2 = gaoji.substring(k1, k1 + 1);
		m1 = (int) (latitude - i1 * 34 * 34 * 34 - j1 * 34 * 34 - k1 * 34);
		String lat1 = gaoji.substring(m1, m1 + 1);

		// least significant base-34 digit first, longitude then latitude
		kcodestr = diji + lon1 + lon2 + lon3 + lon4 + lat1 + lat2 + lat3 + lat4;
		return kcodestr;
	}

	/**
	 * 两点之间距离
	 */
	public long getDistance(String latlon) {
		// Returns -1 for null input, a piece count other than four, or an unparsable number; the
		// string holds lat1, lon1, lat2, lon2.
		long distance = -1;
		if (latlon != null) {
			double latitude, longitude, latitude2, longitude2;
			try {
				String[] sLatLon = latlon.split(",| ");
				if (sLatLon.length != 4)
					return distance;
				latitude = Double.parseDouble(sLatLon[0]);
				longitude = Double.parseDouble(sLatLon[1]);
				latitude2 = Double.parseDouble(sLatLon[2]);
				longitude2 = Double.parseDouble(sLatLon[3]);
				distance = getDistance(latitude, longitude, latitude2, longitude2);
			} catch (NumberFormatException e) {
				return distance;
			}
		}
		return distance;
	}

	public long getDistance(double lat1, double lon1, double lat2, double lon2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results); // 单位为m
		// The cast drops the fraction, so 1234.9 becomes 1234.
		return (long) results[0];

	}

	public long getDistance(String kcode1, String kcode2) {
		// Returns 0 if either code is invalid, the same value as for two equal codes; both points
		// are decoded with transformX.
		long distance = 0;
		if (isvalidKcode(kcode1) && isvalidKcode(kcode2)) {
			LatLonClass cLatLon = KcodeToLatitudeLongitude(kcode1, true);
			LatLonClass cLatLon2 = KcodeToLatitudeLongitude(kcode2, true);
			distance = getDistance(cLatLon.latitude, cLatLon.longitude, cLatLon2.latitude, cLatLon2.longitude);
		}
		return distance;
	}

	/**
	 * 是否出中国境外，需要计算偏移处理
	 */
	public boolean outOfChina(double lat, double lon) {
		// A plain rectangle, so points inside it but beyond the border still count as inside.
		if (lon < 72.004 || lon > 137.8347)
			return true;
		if (lat < 0.8293 || lat > 55.8271)
			return true;
		return false;
	}

	/**
	 * 是否合法Kcode
	 */
	public Boolean isvalidKcode(String kcode) {
		// Needs exactly nine characters, a first character of 5, 6, 7 or 8, and every character in
		// the 34-symbol alphabet. That alphabet has no l or o and no capitals, so upper-case codes
		// fail here.
		Boolean b = false;
		if (kcode == null) {
			b = false;
		} else if (kcode.length() != 9) {
			b = false;
		} else if ("5678".indexOf(kcode.substring(0, 1)) >= 0) {
			String gaoji = "0123456789abcdefghijkmnpqrstuvwxyz";
			int i;
			for (i = 0; i < 9; i++) {
				if (gaoji.indexOf(kcode.substring(i, i + 1)) < 0) {
					return b;
				}
			}
			b = true;
		}
		return b;
	}

	public Boolean isvalidLatLon(String LatLon) {
		// Same splitting rule as transform(String); latitude must lie in 0 to 90, so any southern
		// latitude returns false.
		Boolean b = false;
		if (LatLon == null)
			return false;
		double latitude, longitude;
		try {
			String[] sLatLon = LatLon.split(",| ");
			if (sLatLon.length != 2)
				return false;
			latitude = Double.valueOf(sLatLon[0]);
			longitude = Double.valueOf(sLatLon[1]);

			if (latitude < 0 || latitude > 90 || longitude < -180 || longitude > 180)
				return false;
		} catch (NumberFormatException e) {
			return false;
		}
		b = true;
		return b;
	}

	public LatLonClass getLatLon(String LatLon) {
		if (LatLon == null)
			return null;
		// Parses without a range check or shift and returns null on the same inputs as
		// transform(String).
		LatLonClass latlon = new LatLonClass();
		try {
			String[] sLatLon = LatLon.split(",| ");
			if (sLatLon.length != 2)
				return null;
			latlon.latitude = Double.valueOf(sLatLon[0]);
			latlon.longitude = Double.valueOf(sLatLon[1]);
		} catch (NumberFormatException e) {
			return null;
		}
		return latlon;
	}
}
