/*
 * A plain data holder for one physician row, filled and read through its accessors. Name, phone
 * and exchange are all free text with no checks.
 */
package com.android.model;

/**
 * Holds one physician of the physician table.
 */
public class PhysicianDetails {
	int pid;
	int uid;
	String pname;
	String phone;
	String exchange;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}
}
