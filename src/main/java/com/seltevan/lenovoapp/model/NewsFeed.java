/*
 * News item whose fields are all fixed by the constructor: a header and a content, each in a plain
 * and a Zh variant, plus a link, a status and a creation time.
 */
package com.seltevan.lenovoapp.model;

import java.util.Date;

public class NewsFeed {

	private String header;
	private String headerZh;
	private String content;
	private String contentZh;
	private Date createdDate;
	private String link;
	private String status;

	public NewsFeed(String header, String headerZh, String content, String contentZh, long createdDate, String link, String status) {
		this.header = header;
		this.headerZh = headerZh;
		this.content = content;
		this.contentZh = contentZh;
		// The creation time arrives as epoch milliseconds and is wrapped in a new Date; 0 would
		// give the first instant of 1970 UTC.
		this.createdDate = new Date(createdDate);
		this.link = link;
		this.status = status;
	}

	public String getHeader() {
		return header;
	}

	public String getHeaderZh() {
		return headerZh;
	}

	public String getContent() {
		return content;
	}

	public String getContentZh() {
		return contentZh;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public String getLink() {
		return link;
	}

}
