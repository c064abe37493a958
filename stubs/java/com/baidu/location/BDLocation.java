/*
 * Stand-in for the Baidu location SDK's BDLocation: one fix, from an Android Location and the
 * Geocoder's Address for it (null when none was found).
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {
	private final Location location;
	private final Address address;

	BDLocation(Location location, Address address) {
		this.location = location;
		this.address = address;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public String getCity() {
		return address == null ? null : address.getLocality();
	}

	/** Baidu's city codes have no Android counterpart; the postal code stands in. */
	public String getCityCode() {
		return address == null ? null : address.getPostalCode();
	}

	public String getAddrStr() {
		return address == null ? null : address.getAddressLine(0);
	}
}
