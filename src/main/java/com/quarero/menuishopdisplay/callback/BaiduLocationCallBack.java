/*
 * Single-method callback through which a LocationBean for the current location is delivered.
 */
package com.quarero.menuishopdisplay.callback;

import com.quarero.menuishopdisplay.model.LocationBean;

public interface BaiduLocationCallBack {
	/**
	 * 当前城市信息回调
	 * @param location 当前地址信息
	 */
	void onLocatedCityCallBack(LocationBean location);
}
