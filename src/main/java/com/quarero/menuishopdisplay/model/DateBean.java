/*
 * Holds the single date string, today, returned by a request.
 */
package com.quarero.menuishopdisplay.model;

/** /kpi/get-today/ 的返回，today为yyyy-MM-dd */
public class DateBean {
	private String today;

	public String getToday() {
		return today;
	}
	public void setToday(String today) {
		this.today = today;
	}
}
