/*
 * Mutable record of one detail of a device: a function name, its description, a type string and an
 * image reference, each set without checks.
 */
package com.seltevan.lenovoapp.model;

public class DeviceInfoDetails {

	private String function;
	private String func_desc;
	private String type;
	private String image;

	public void setFunction(String function) {
		this.function = function;
	}

	public String getFunc_desc() {
		return func_desc;
	}

	public void setFunc_desc(String func_desc) {
		this.func_desc = func_desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
