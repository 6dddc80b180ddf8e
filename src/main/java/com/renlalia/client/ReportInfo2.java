package com.renlalia.client;

import java.util.Date;

/**
 * A report in the report list: t 1 trade, 2 attack, 3 reinforcement; red is true once read.
 */
public class ReportInfo2 {
	private Integer id;
	private String title;
	private Date date;
	private Integer t;
	/**
	 * red is boxed, so it can be null as well as true or false. Boolean.TRUE.equals(red) treats
	 * null as unread.
	 */
	private Boolean red;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Integer getT() {
		return t;
	}

	public void setT(Integer t) {
		this.t = t;
	}

	public Boolean getRed() {
		return red;
	}

	public void setRed(Boolean red) {
		this.red = red;
	}
}
