/*
 * Server endpoint constants: a base URL plus relative paths for the KPI API, which the Biz classes
 * pass to HttpUtil.
 */
package com.quarero.menuishopdisplay.constant;

/**
 * 常量
 *
 */
public class Config {
	//==========================================接口url地址======================================================================
	public static final String URL = "http://display-api.example";
	
	/**
	 * Each path starts and ends with a slash while URL has no trailing slash, so URL plus
	 * "/kpi/login/" gives one separator between them.
	 */
	public static final String URL_LOGIN = "/kpi/login/";
	public static final String URL_GET_DATE = "/kpi/get-today/";
	public static final String URL_UPDATE_PSW = "/kpi/password/change/";
	
	/**
	 * Paths for listing KPIs, creating or editing one, uploading a picture and deleting a picture.
	 */
	public static final String URL_GET_KPI = "/kpi/list/";
	public static final String URL_POST_KPI = "/kpi/create-edit/";
	public static final String URL_POST_PIC = "/kpi/up-pic/";
	public static final String URL_DELETE_PIC = "/kpi/pic/delete/";
	//==================================================================================================

}
