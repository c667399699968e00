/*
 * Holds one health screening entry: two ids, the screening name, its finding and a date kept as
 * text, each read and written through a getter and setter with no checks.
 */
package com.android.model;

public class HealthScreeningsDetails {
	int uid;
	int pid;
	String screening;
	String finding;
	String date;

	public HealthScreeningsDetails(int uid, int pid, String screening,
			String finding, String date) {
		super();
		this.uid = uid;
		this.pid = pid;
		this.screening = screening;
		this.finding = finding;
		this.date = date;
	}

	/**
	 * Leaves both ids at zero and the three strings null until the setters fill them.
	 */
	public HealthScreeningsDetails() {
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getScreening() {
		return screening;
	}

	public void setScreening(String screening) {
		this.screening = screening;
	}

	public String getFinding() {
		return finding;
	}

	public void setFinding(String finding) {
		this.finding = finding;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
