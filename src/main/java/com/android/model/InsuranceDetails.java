/*
 * A plain data holder for one insurance record, filled and read field by field through its
 * accessors, with no logic of its own.
 */
package com.android.model;

/**
 * Holds one insurance record.
 */
public class InsuranceDetails {
	/**
	 * The record's key is i_id here, not pid as in the other model classes, so code that handles
	 * several of them cannot rely on one key accessor name.
	 */
	int i_id;
	int uid;
	String name;
	String company;
	/**
	 * Phone, fax, policy, group, identification and member id are all free text, so formatting is
	 * kept as entered and nothing is validated.
	 */
	String phone;
	String fax;
	String policy;
	String group;
	String identification;
	String memberid;
	String type;

	public int getI_id() {
		return i_id;
	}

	public void setI_id(int i_id) {
		this.i_id = i_id;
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

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getIdentification() {
		return identification;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
