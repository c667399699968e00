/*
 * Holds the cardholder's name and affiliations as free text with no checks. There are two
 * organization affiliation fields, set and read independently, so either may stay null.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * The cardholder's personal information: who the card is issued to and for whom they work.
 */
public class PersonalInformationBean {

	private String name;
	private String employeeAffiliation;
	private String organizationAffiliation1;
	private String organizationAffiliation2;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmployeeAffiliation() {
		return employeeAffiliation;
	}

	public void setEmployeeAffiliation(String employeeAffiliation) {
		this.employeeAffiliation = employeeAffiliation;
	}

	public String getOrganizationAffiliation1() {
		return organizationAffiliation1;
	}

	public void setOrganizationAffiliation1(String organizationAffiliation1) {
		this.organizationAffiliation1 = organizationAffiliation1;
	}

	public String getOrganizationAffiliation2() {
		return organizationAffiliation2;
	}

	public void setOrganizationAffiliation2(String organizationAffiliation2) {
		this.organizationAffiliation2 = organizationAffiliation2;
	}
}
