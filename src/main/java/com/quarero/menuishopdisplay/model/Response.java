/*
 * Reply that carries nothing but a status string.
 */
package com.quarero.menuishopdisplay.model;

/** 只带状态码的返回 */
public class Response {
	private String status;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
