/*
 * Login reply and stored user record: status and error text, the user's phone, address, name and
 * store name, a token, and a password field.
 */
package com.quarero.menuishopdisplay.model;

/** 登录返回的用户信息 */
public class UserInfo {
	private String status;
	private String error;
	private String phone;
	private String address;
	private String name;
	private String token;
	private String storename;
	/**
	 * The account test expects the copy kept in the database never to contain the typed password.
	 */
	private String passWord;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getStorename() {
		return storename;
	}
	public void setStorename(String storename) {
		this.storename = storename;
	}
	public String getPassWord() {
		return passWord;
	}
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
