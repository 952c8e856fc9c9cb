/*
 * Mutable record holding one location fix plus free-text labels, filled either by copying another
 * record or from an Android Location. OziFileUtils reads it when writing track and waypoint lines.
 * The constructor calls resetOZI, so every number starts at zero and every string starts empty
 * rather than null.
 */
package com.zensarel.itrack.utils;

import android.location.Location;

public class OziUtils {
	public long sn;
	public double latitudeX;
	public double longitudeX;
	public double latitude;
	public double longitude;
	public double speed;
	public long loctime;
	public double altitude;
	public double bearing;
	public double accuracy;
	public int satellitenum;
	public double ozitime;

	public String kcode;// 卡片码
	public String trackname;// 定位时选择的爱车名称 或者 爱车ID号
	public String poiname;// 定位时兴趣点的名称
	public String notes;// 备注信息

	public OziUtils() {
		super();
		resetOZI();
	}

	public void resetOZI() {
		sn = 0;
		latitudeX = 0.0d;
		longitudeX = 0.0d;
		latitude = 0.0d;
		longitude = 0.0d;
		speed = 0.0d;
		loctime = 0L;
		accuracy = 0.0d;
		altitude = 0.0d;
		bearing = 0.0d;
		satellitenum = 0;
		ozitime = 0d;

		kcode = "";
		trackname = "";
		poiname = "";
		notes = "";
	}
	/**
	 * Copies each field from OZI0 in turn, so the String fields refer to the same objects as in
	 * OZI0.
	 */
	public void setOZI(OziUtils OZI0){
		sn = OZI0.sn;
		latitudeX = OZI0.latitudeX;
		longitudeX = OZI0.longitudeX;
		latitude = OZI0.latitude;
		longitude = OZI0.longitude;
		speed = OZI0.speed;
		loctime = OZI0.loctime;
		altitude = OZI0.altitude;
		bearing = OZI0.bearing;
		accuracy = OZI0.accuracy;
		satellitenum = OZI0.satellitenum;
		ozitime = OZI0.ozitime;
		
		kcode = OZI0.kcode;
		trackname = OZI0.trackname;
		poiname = OZI0.poiname;
		notes = OZI0.notes;
	}
	
	/**
	 * Takes position, speed, time, altitude, bearing and accuracy from the Location and clears sn,
	 * the X coordinates, satellitenum and the labels; a speed of 10 m/s is stored as 36.0.
	 */
	public void setOZI(Location loc0) {
		sn = 0;
		latitudeX = 0.0d;
		longitudeX = 0.0d;
		latitude = loc0.getLatitude();
		longitude = loc0.getLongitude();
		// m/s to km/h
		speed = loc0.getSpeed() * 3.6d;
		loctime = loc0.getTime();
		altitude = loc0.getAltitude();
		bearing = loc0.getBearing();
		accuracy = loc0.getAccuracy();
		ozitime = loctime / 86400000d + 25568d + 1d;

		satellitenum = 0;
		ozitime = 0d;

		kcode = "";
		trackname = "";
		poiname = "";
		notes = "";
	}

}
