/*
 * Mutable record of a phone model, keyed by its SKU, with a display name and a status string.
 */
package com.seltevan.lenovoapp.model;

public class Model {

	private String sku;
	private String name;
	private String status;

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
