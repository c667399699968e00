/*
 * A plain data holder for one over-the-counter medication row, filled and read field by field
 * through its accessors.
 */
package com.android.model;

/**
 * Holds one non-prescription medication.
 */
public class NonPrescriptionDetails {
	int pid;
	int uid;
	String medication;
	String dose;
	/**
	 * Frequency and dose are free text, so a value like "twice daily" is kept verbatim and never
	 * parsed.
	 */
	String frequency;
	String reason;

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

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
