/*
 * A plain data holder for one prescription row, filled and read field by field through its
 * accessors, with no logic of its own.
 */
package com.android.model;

/**
 * Holds one prescription medication of the current_medication table.
 */
public class CurrentMedicationDetails {
	int pid;
	int uid;
	String medication;
	String dose;
	String physician;
	String indication;
	/**
	 * Kept as a String, so any ordering by date depends on the text format the caller stores, not
	 * on a date type.
	 */
	String date;
	String note;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getMedication() {
		return medication;
	}

	public void setMedication(String medication) {
		this.medication = medication;
	}

	public String getDose() {
		return dose;
	}

	public void setDose(String dose) {
		this.dose = dose;
	}

	public String getPhysician() {
		return physician;
	}

	public void setPhysician(String physician) {
		this.physician = physician;
	}

	public String getIndication() {
		return indication;
	}

	public void setIndication(String indication) {
		this.indication = indication;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
