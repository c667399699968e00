/*
 * A plain data holder for one blood pressure row, filled field by field through its setters, with
 * no logic of its own.
 */
package com.android.model;

/**
 * Holds one blood pressure entry of the bloodpressure table.
 */
public class BPDetails {
	int pid;
	int uid;
	String arm;
	String postion;
	/**
	 * Systolic, diastolic, pulse and weight are Strings, so they keep the text as given and
	 * nothing here checks that it is numeric; to compare "120" with "95" a caller must parse both
	 * first.
	 */
	String systolic;
	String diastolic;
	String pulse;
	String weight;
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

	public void setArm(String arm) {
		this.arm = arm;
	}

	public void setPostion(String postion) {
		this.postion = postion;
	}

	public String getSystolic() {
		return systolic;
	}

	public void setSystolic(String systolic) {
		this.systolic = systolic;
	}

	public String getDiastolic() {
		return diastolic;
	}

	public void setDiastolic(String diastolic) {
		this.diastolic = diastolic;
	}

	public void setPulse(String pulse) {
		this.pulse = pulse;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
