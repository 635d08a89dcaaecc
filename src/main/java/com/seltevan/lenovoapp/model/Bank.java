/*
 * Plain holder that pairs a bank's code with its display name, read and written through accessors
 * with no checks.
 */
package com.seltevan.lenovoapp.model;

public class Bank {

	private String bankCode;
	private String bankName;

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

}
