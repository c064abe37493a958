/*
 * A plain data holder for one picture record: a row id, a kpi id, latitude and longitude stored as
 * strings, and the picture's raw bytes. The getter and setter pass the same array reference in and
 * out, so a change to the returned array also changes this object.
 */
package com.quarero.menuishopdisplay.model;

public class DBPicinfo {
	private int _id;
	private String kpi_id;
	private String lat;
	private String lng;
	private byte[] pic_byte;
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getKpi_id() {
		return kpi_id;
	}
	public void setKpi_id(String kpi_id) {
		this.kpi_id = kpi_id;
	}
	public byte[] getPic_byte() {
		return pic_byte;
	}
	public void setPic_byte(byte[] pic_byte) {
		this.pic_byte = pic_byte;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	
}
