/*
 * Holds one saved point: descriptive text fields, three flags, and two coordinate pairs, where the
 * X pair is what mDBProvider falls back to when a primary coordinate is zero. resetPOI sets the
 * defaults that every new instance starts from, and setPOI copies another record's text fields and
 * flags onto this one.
 */
package com.zensarel.itrack.db;

public class PoiClass {
	public String kcode;
	public String sn;
	
	public String name;
	public String address;
	public String notes;
	public Boolean isalert;
	public Boolean istopset;
	public Boolean isusual;
	public String category;
	public String province;
	public String city;
	public String createtime;
	public String lasttime;
	public double latitude;
	public double longitude;
	public double latitudeX;
	public double longitudeX;
	
	public PoiClass() {
		resetPOI();
	}
	/**
	 * Copies every text field and flag from m but none of the four coordinates, so the target
	 * keeps its own position.
	 */
	public void setPOI(PoiClass m) {
		this.address = m.address;
		this.category = m.category;
		this.city = m.city;
		this.createtime = m.createtime;
		this.sn = m.sn;
		this.isalert = m.isalert;
		this.istopset = m.istopset;
		this.isusual = m.isusual;
		this.kcode = m.kcode;
		this.lasttime = m.lasttime;
		this.name = m.name;
		this.notes = m.notes;
		this.province = m.province;
		return;
	}
	public void resetPOI() {
		this.address = null;
		this.category = null;
		this.city = null;
		this.createtime = null;
		this.sn = null;
		// Flags reset to false rather than null, so code that unboxes them right after
		// construction sees false.
		this.isalert = false;
		this.istopset = false;
		this.isusual = false;
		this.kcode = null;
		this.lasttime = null;
		this.name = null;
		this.notes = null;
		this.province = null;
		this.latitude = 0.0;
		this.longitude = 0.0;
		this.latitudeX = 0.0;
		this.longitudeX = 0.0;
	}
}
