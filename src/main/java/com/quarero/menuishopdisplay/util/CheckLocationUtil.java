/*
 * Validates a location's string coordinates by parsing them and rejecting the failed-fix marker,
 * the 0,0 point and values outside ±90 latitude and ±180 longitude.
 */
package com.quarero.menuishopdisplay.util;

import com.quarero.menuishopdisplay.model.LocationBean;

public class CheckLocationUtil {
	/** 定位失败时经纬度为4.9E-324 */
	private static final double FAILED_FIX = 4.9E-324;

	/** 经纬度是否为有效定位结果 */
	public static boolean checkLatLng(LocationBean location) {
		try {
			double lat = Double.parseDouble(location.getLat());
			double lng = Double.parseDouble(location.getLng());
			if (lat == FAILED_FIX || lng == FAILED_FIX || (lat == 0 && lng == 0)) {
				return false;
			}
			return Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
		} catch (RuntimeException e) {
			// A null location or coordinate, or unparsable text, ends here as false.
			return false;
		}
	}
}
