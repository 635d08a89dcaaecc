/*
 * One sale whose fields are all fixed by the constructor: an id, the model code and name, a
 * status, the sales time and the IMEI.
 */
package com.seltevan.lenovoapp.model;

import java.util.Date;

public class SalesHistory {

	private long id;
	private String model;
	private String modelName;
	private String status;
	private Date salesDate;
	private String imei;

	public SalesHistory(long id, String model, String modelName, String status, long salesDate, String imei) {
		this.id = id;
		this.model = model;
		this.modelName = modelName;
		this.status = status;
		// The sales time arrives as epoch milliseconds and is wrapped in a new Date here.
		this.salesDate = new Date(salesDate);
		this.imei = imei;
	}

	public long getId() {
		return id;
	}

	public String getModelName() {
		return modelName;
	}

	public String getStatus() {
		return status;
	}

	public Date getSalesDate() {
		return salesDate;
	}

	public String getImei() {
		return imei;
	}

}
