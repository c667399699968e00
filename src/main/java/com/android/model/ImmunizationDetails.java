/*
 * A plain data holder for one immunization row: the pid, the vaccine text and its date as a
 * String, set and read through the accessors.
 */
package com.android.model;

/**
 * Holds one immunization.
 */
public class ImmunizationDetails {
	int pid;
	int uid;
	String immunization;
	String date;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getImmunization() {
		return immunization;
	}

	public void setImmunization(String immunization) {
		this.immunization = immunization;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
