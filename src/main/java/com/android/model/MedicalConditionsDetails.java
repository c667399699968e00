/*
 * A plain data holder shared by two tables, so one instance may come from either; nothing in it
 * records which table it came from.
 */
package com.android.model;

/**
 * Holds one row of the medicalhistory or medicalconditions table.
 */
public class MedicalConditionsDetails {
	/**
	 * The key is p_id, spelled with an underscore unlike the pid of most other model classes.
	 */
	int p_id;
	int uid;
	String condition;
	String date;
	String treatment;
	String treatingPhysician;

	public int getP_id() {
		return p_id;
	}

	public void setP_id(int p_id) {
		this.p_id = p_id;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTreatment() {
		return treatment;
	}

	public void setTreatment(String treatment) {
		this.treatment = treatment;
	}

	public String getTreatingPhysician() {
		return treatingPhysician;
	}

	public void setTreatingPhysician(String treatingPhysician) {
		this.treatingPhysician = treatingPhysician;
	}
}
