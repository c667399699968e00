/*
 * A plain data holder for one meal row, filled through its setters. Date and time are kept as two
 * separate strings, not one timestamp.
 */
package com.android.model;

/**
 * Holds one meal of the dietlog table.
 */
public class DietLogList {
	int pid;
	int uid;
	String date;
	String time;
	String foodTaken;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFoodTaken() {
		return foodTaken;
	}

	public void setFoodTaken(String foodTaken) {
		this.foodTaken = foodTaken;
	}
}
