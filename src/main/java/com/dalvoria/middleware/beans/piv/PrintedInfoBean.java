/*
 * Carries the seven text fields of a card's printed information as a plain holder: each setter
 * stores the given string as it is and each getter returns it, with no checks, trimming or
 * parsing.
 */
package com.dalvoria.middleware.beans.piv;

/**
 * The printed information of a card (object 5FC109), as text.
 */
public class PrintedInfoBean {

	/**
	 * Every field starts null and stays null until it is set.
	 */
	private String name;
	private String employeeAffiliation;
	/**
	 * Kept as text, so sorting two dates as strings does not sort them in time: "2045JAN01" sorts
	 * after "2045DEC31" because J follows D.
	 */
	private String expirationDate;
	private String agencyCardSerialNumber;
	private String issuerIdentification;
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

	/** As printed, YYYYMMMDD (e.g. 2045DEC31). */
	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getAgencyCardSerialNumber() {
		return agencyCardSerialNumber;
	}

	public void setAgencyCardSerialNumber(String agencyCardSerialNumber) {
		this.agencyCardSerialNumber = agencyCardSerialNumber;
	}

	public String getIssuerIdentification() {
		return issuerIdentification;
	}

	public void setIssuerIdentification(String issuerIdentification) {
		this.issuerIdentification = issuerIdentification;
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
