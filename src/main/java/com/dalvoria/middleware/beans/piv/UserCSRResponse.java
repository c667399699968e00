/*
 * Pairs the result texts of each personalization step with the request it produced; both fields
 * start null and are returned as stored.
 */
package com.dalvoria.middleware.beans.piv;

import java.util.List;

/**
 * The result of a personalization with initialization: one result per step (the step's name, then "OK",
 * "refused" or the error), and the certificate request made once every step before it passed.
 */
public class UserCSRResponse {

	private List<String> results;
	/**
	 * Still null when no request was set, so check it before reading the request.
	 */
	private UserCSR userCSR;

	public List<String> getResults() {
		return results;
	}

	public void setResults(List<String> results) {
		this.results = results;
	}

	public UserCSR getUserCSR() {
		return userCSR;
	}

	public void setUserCSR(UserCSR userCSR) {
		this.userCSR = userCSR;
	}
}
