/*
 * Mutable record of a service centre: its name, address, phone number, the products it serves, its
 * opening hours as free text, the state it lies in, and a creation date. All fields are plain
 * strings except the date, and no setter checks its value.
 */
package com.seltevan.lenovoapp.model;

import java.util.Date;

public class ServiceCenter {

	private String name;
	private String address;
	private String phoneNumber;
	private String product;
	private String operationTime;
	private String state;
	private Date createdDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getOperationTime() {
		return operationTime;
	}

	public void setOperationTime(String operationTime) {
		this.operationTime = operationTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

}
