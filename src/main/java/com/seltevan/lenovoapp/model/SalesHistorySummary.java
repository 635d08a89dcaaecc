/*
 * Per-model sales figures, filled through setters: a model code and name, a submission count and a
 * total count. The counts are plain ints that start at zero and are not checked when set.
 */
package com.seltevan.lenovoapp.model;

public class SalesHistorySummary {

	private String model;
	private String modelName;
	private int submission;
	private int total;

	public void setModel(String model) {
		this.model = model;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public int getSubmission() {
		return submission;
	}

	public void setSubmission(int submission) {
		this.submission = submission;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
