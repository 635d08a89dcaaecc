/*
 * Mutable record of a device entry: a numeric id, a name, a description, an image reference,
 * creation and update dates, and a status string. The setters store each value as given, with no
 * checks, and the last three fields have setters only.
 */
package com.seltevan.lenovoapp.model;

import java.util.Date;

public class DeviceInfo {

	private long id;
	private String name;
	private String description;
	private String image;
	private Date createdDate;
	private Date updatedDate;
	private String status;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
