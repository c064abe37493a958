/*
 * One KPI as received from the server or read from the local database: id, name, description, date
 * and token, plus two picture lists and a selection flag.
 */
package com.quarero.menuishopdisplay.model;

import java.util.ArrayList;

/** 服务端或本地数据库中的一条KPI */
public class KPI {
	private String kpi_id;
	private String name;
	private String description;
	private String date;
	private String token_id;
	/**
	 * Pictures held on the server, each an id and a URL.
	 */
	private ArrayList<PicInfo> pic;
	/**
	 * Pictures kept locally, each carrying its bytes.
	 */
	private ArrayList<DBPicinfo> dbpic;
	/**
	 * Selection flag; false until setSelect is called.
	 */
	private boolean select;

	public String getKpi_id() {
		return kpi_id;
	}
	public void setKpi_id(String kpi_id) {
		this.kpi_id = kpi_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getToken_id() {
		return token_id;
	}
	public void setToken_id(String token_id) {
		this.token_id = token_id;
	}
	public ArrayList<PicInfo> getPic() {
		return pic;
	}
	public void setPic(ArrayList<PicInfo> pic) {
		this.pic = pic;
	}
	public ArrayList<DBPicinfo> getDbpic() {
		return dbpic;
	}
	public void setDbpic(ArrayList<DBPicinfo> dbpic) {
		this.dbpic = dbpic;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
