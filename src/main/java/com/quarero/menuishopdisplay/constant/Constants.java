/*
 * Shared string constants: lookup keys, server result codes, edit-mode values, and the local photo
 * folder path with two table column names.
 */
package com.quarero.menuishopdisplay.constant;

import android.os.Environment;

/** 
 * 全局参数 
 *  
 */  
public class Constants {
	/**
	 * From here through CURRENT_LOCATIONBEAN each key's value equals its constant name, so two
	 * keys collide only if their names match.
	 */
	public final static String VERSION_NAME = "VERSION_NAME";
	public final static String VERSION_CODE = "VERSION_CODE";
	public final static String DOWNLOAD_URL = "DOWNLOAD_URL";
	public final static String IS_NEED_UPGRADE_NOW = "IS_NEED_UPGRADE_NOW";
	
	/**
	 * Keys for the signed-in user's token, name, phone, password, address and the remember-info
	 * flag.
	 */
	public final static String USER_TOKEN = "USER_TOKEN";
	public final static String USER_NAME = "USER_NAME";
	public final static String USER_PHONE = "USER_PHONE";
	public final static String USER_PWD = "USER_PWD";
	public final static String USER_ADDRESS = "USER_ADDRESS";
	public final static String REMBER_PERSONAL_INFO = "REMBER_PERSONAL_INFO";
	/**
	 * Keys for the selected grid item and for the item, edit and editable state passed between
	 * screens.
	 */
	public final static String GRID_ITEM_POS = "GRID_ITEM_POS";
	public final static String DISPLAY_ITEM_INFO = "DISPLAY_ITEM_INFO";
	public final static String EDIT_DISPLAY_INFO = "EDIT_DISPLAY_INFO";
	public final static String IS_EDITABLE = "IS_EDITABLE";
	public final static String PHONE_SHOW = "PHONE_SHOW";
	public final static String STORE_NAME = "STORE_NAME";
	public final static String IS_ALREADY_LAUNCHED = "IS_ALREADY_LAUNCHED";
	public final static String DELETED_PHOTOS = "DELETED_PHOTOS";
	public final static String PHOTO_STATE = "PHOTO_STATE";
	public final static String IS_FROM_TAKEPHOTO_MODE = "IS_FROM_TAKEPHOTO_MODE";
	public final static String LOCATION_FROM_TAKEPHOTO_MODE = "LOCATION_FROM_TAKEPHOTO_MODE";
	public final static String TAKE_PHOTO = "TAKE_PHOTO";
	public final static String SHOW_PHOTO = "SHOW_PHOTO";
	
	
	/**
	 * Keys for the taken photo's result path, the photo to show and the index of the shown photo.
	 */
	public final static String TAKEPHOTO_RESULT_PATH = "TAKEPHOTO_RESULT_PATH";
	public final static String TAKEPHOTO_SHOWPHOTO = "TAKEPHOTO_SHOWPHOTO";
	public final static String SHOW_PHOTO_INDEX = "SHOW_PHOTO_INDEX";
	
	
	/**
	 * Result codes are kept as strings, so they must be compared with equals rather than as
	 * numbers or with ==.
	 */
	public final static String RESULT_CODE_SUCCESS = "200";
	public final static String RESULT_CODE_FAIL = "409";
	/**
	 * Edit-mode values are lowercase words, so a match is case-sensitive.
	 */
	public final static String EDIT_MODE_EDIT = "edit";
	public final static String EDIT_MODE_DISABLED = "disabled";
	public final static String EDIT_MODE_NEW = "new";
	
	
	/**
	 * Keys for the current location, city, latitude, longitude and LocationBean.
	 */
	public final static String CURRENT_LOCATION = "CURRENT_LOCATION";
	public final static String CURRENT_CITY = "CURRENT_CITY";
	public final static String CURRENT_LAT = "CURRENT_LAT";
	public final static String CURRENT_LNG = "CURRENT_LNG";
	public final static String CURRENT_LOCATIONBEAN = "CURRENT_LOCATIONBEAN";
	/**照片的本地保存路径*/
	public final static String TAKE_PHOTOS_STORED_PATH = Environment.getExternalStorageDirectory().getPath()+"/"+"MenuiStore";
	/**
	 * Equals the last segment of TAKE_PHOTOS_STORED_PATH, so change both together.
	 */
	public final static String DIRECOTRY_NAME = "MenuiStore";
	
	/**
	 * Table column names: pathIndex for a photo's path index and encodeStr for its encoded string.
	 */
	public final static String TABLE_COLUMN_INDEX = "pathIndex";
	public final static String TABLE_COLUMN_ENCODESTR = "encodeStr";
}
