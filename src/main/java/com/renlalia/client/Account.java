/*
 * Holds one user's account balance and consumption record as a plain bean. The only derived value
 * is getAmount, which adds the pie counter to the stored amount.
 */
package com.renlalia.client;

import java.util.Date;

public class Account {
	private Integer userID;
	private Integer amount;
	private Integer pie;
	private Integer accumulateConsume;
	private Date lastConsumeTime;
	private Boolean freeze;
	private Date dateCreated;
	
	/**
	 * pie starts at 0 so getAmount can unbox it before setPie is called. amount has no default, so
	 * setAmount must come first.
	 */
	public Account() {
		pie = 0;
	}
	
	public Integer getPie() {
		return pie;
	}

	public void setPie(Integer pie) {
		this.pie = pie;
	}

	public Integer getAccumulateConsume() {
		return accumulateConsume;
	}

	public void setAccumulateConsume(Integer accumulateConsume) {
		this.accumulateConsume = accumulateConsume;
	}

	public Integer getAmount() {
		// Returns the sum, not the stored field. With amount 100 and pie 20 this gives 120, so
		// setAmount(getAmount()) would add pie into amount a second time.
		return amount + pie;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Boolean getFreeze() {
		return freeze;
	}

	public void setFreeze(Boolean freeze) {
		this.freeze = freeze;
	}

	public Date getLastConsumeTime() {
		return lastConsumeTime;
	}

	public void setLastConsumeTime(Date lastConsumeTime) {
		this.lastConsumeTime = lastConsumeTime;
	}

	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

}
