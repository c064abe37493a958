package com.quarero.menuishopdisplay.constant;

/**
 * Holds one static, mutable String shared process-wide, starting as an empty string.
 */
public class Cache {
	public static String dataCache = "";//获取到的本地缓存的数据的缓存
}
