/*
 * A plain data holder for one appointment row, filled through its setters. The type decides how
 * the name is read: for a "sync" appointment the name is a calendar event id, the form
 * Utility.readCalendarEvent takes as its eventId.
 */
package com.android.model;

/**
 * Holds one appointment. For a "sync" appointment the name holds the calendar event id.
 */
public class Appointments {
	int pid;
	int uid;
	/**
	 * Public as well as reachable through the accessors, so code may read or write it directly;
	 * both routes touch the same field.
	 */
	public String appointmentName;
	String date;
	String time;
	String notes;
	String type;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAppointmentName() {
		return appointmentName;
	}

	public void setAppointmentName(String appointmentName) {
		this.appointmentName = appointmentName;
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

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
