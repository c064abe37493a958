/*
 * Serializable location result: city name and code, an address, and latitude and longitude kept as
 * strings.
 */
package com.quarero.menuishopdisplay.model;

import java.io.Serializable;

/** 定位结果 */
public class LocationBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String city;
	private String cityCode;
	/**
	 * Parsed as a double by CheckLocationUtil.checkLatLng; text that does not parse makes the
	 * location count as invalid.
	 */
	private String lat;
	private String lng;
	private String address;

	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
