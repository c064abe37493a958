/*
 * Reply of the KPI list request: a status, a download URL with a version and version name, the
 * date, the edit type and the KPI list.
 */
package com.quarero.menuishopdisplay.model;

import java.util.ArrayList;

/** /kpi/list/ 的返回 */
public class KPIS {
	private String status;
	private String download_url;
	private String version;
	private String versionname;
	private String date;
	/**
	 * The account test sets this to "disabled" and then expects a click on a list row to open no
	 * screen, only a dialog refusing editing for now.
	 */
	private String edit_type;
	private ArrayList<KPI> kpis;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDownload_url() {
		return download_url;
	}
	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersionname() {
		return versionname;
	}
	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getEdit_type() {
		return edit_type;
	}
	public void setEdit_type(String edit_type) {
		this.edit_type = edit_type;
	}
	public ArrayList<KPI> getKpis() {
		return kpis;
	}
	public void setKpis(ArrayList<KPI> kpis) {
		this.kpis = kpis;
	}
}
