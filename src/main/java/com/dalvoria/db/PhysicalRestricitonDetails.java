/*
 * Plain data holder for one restriction record: a pid and uid paired with restriction text and its
 * reason.
 */
package com.dalvoria.db;

public class PhysicalRestricitonDetails {

	/**
	 * Fields are public, so code can change them without the setters.
	 */
	public int pid;
	public int uid;
	public String restricion;
	public String reason;
	
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getRestricion() {
		return restricion;
	}
	public void setRestricion(String restricion) {
		this.restricion = restricion;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	public PhysicalRestricitonDetails(int pid, int uid, String restricion, String reason) 
	{
		super();
		this.pid = pid;
		this.uid = uid;
		this.restricion = restricion;
		this.reason = reason;
	}
	/**
	 * Leaves both ints at 0 and both strings null.
	 */
	public PhysicalRestricitonDetails() {
		super();
	}
}
