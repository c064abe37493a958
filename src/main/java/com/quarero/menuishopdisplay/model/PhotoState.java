/*
 * A serializable bean for one photo. It holds the kpi and picture ids, a remote URL, the
 * coordinates as strings, a local file path, and three integers: localPic, state and deletedIndex.
 * Because it is Serializable, it can be written out on its own or inside a PhotoStates list.
 */
package com.quarero.menuishopdisplay.model;

import java.io.Serializable;

public class PhotoState implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps streams written earlier readable after fields are added or
	 * removed.
	 */
	private static final long serialVersionUID = 1L;
	private String kpiId;
	private String picId;
	private String picUrl;
	private String picLat;
	private String picLng;
	private String localPath;
	private int localPic;
	/**
	 * Comparator in this package sorts on this value, putting higher states first.
	 */
	private int state;
	private int deletedIndex;
	
	public String getKpiId() {
		return kpiId;
	}
	public void setKpiId(String kpiId) {
		this.kpiId = kpiId;
	}
	public String getPicId() {
		return picId;
	}
	public void setPicId(String picId) {
		this.picId = picId;
	}
	public String getPicLat() {
		return picLat;
	}
	public void setPicLat(String picLat) {
		this.picLat = picLat;
	}
	public String getPicLng() {
		return picLng;
	}
	public void setPicLng(String picLng) {
		this.picLng = picLng;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public int getLocalPic() {
		return localPic;
	}
	public void setLocalPic(int localPic) {
		this.localPic = localPic;
	}
	public int getDeletedIndex() {
		return deletedIndex;
	}
	public void setDeletedIndex(int deletedIndex) {
		this.deletedIndex = deletedIndex;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
}
