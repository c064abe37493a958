/*
 * Serializable row model for the home list: a KPI title and id, its detail text and the photo
 * states shown in the row's grid.
 */
package com.quarero.menuishopdisplay.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 首页一条KPI陈列项 */
public class DisplayItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String kpi;
	private String kpiId;
	private String detail;
	/**
	 * In the account test, one picture gives a state 1 entry followed by a state 0 entry, while
	 * four pictures give four state 1 entries.
	 */
	private ArrayList<PhotoState> listPhotoState;

	public String getKpi() {
		return kpi;
	}
	public void setKpi(String kpi) {
		this.kpi = kpi;
	}
	public String getKpiId() {
		return kpiId;
	}
	public void setKpiId(String kpiId) {
		this.kpiId = kpiId;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public ArrayList<PhotoState> getListPhotoState() {
		return listPhotoState;
	}
	public void setListPhotoState(ArrayList<PhotoState> listPhotoState) {
		this.listPhotoState = listPhotoState;
	}
}
