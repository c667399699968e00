/*
 * A plain data holder for one emergency contact, filled and read field by field through its
 * accessors.
 */
package com.android.model;

/**
 * Holds one emergency contact.
 */
public class EmergencyDetails {
	int pid;
	int uid;
	String name;
	String relationship;
	/**
	 * The three phone numbers are separate Strings, so leading zeros and characters such as "+" or
	 * spaces are kept exactly as entered; any of them may stay null.
	 */
	String workphone;
	String homephone;
	String mobilephone;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public String getWorkphone() {
		return workphone;
	}

	public void setWorkphone(String workphone) {
		this.workphone = workphone;
	}

	public String getHomephone() {
		return homephone;
	}

	public void setHomephone(String homephone) {
		this.homephone = homephone;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}
}
