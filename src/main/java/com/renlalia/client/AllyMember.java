/*
 * Describes one alliance member: identity, city and population counts, a permission bit mask and
 * the last-activity time. Permissions are single bits combined by checkPermission, setMask, deny
 * and merge. getStatus turns the time since lastActivity into one of the OfflineStatus codes.
 */
package com.renlalia.client;

import java.io.Serializable;
import java.util.Date;

public class AllyMember implements Serializable {
	/**
	 * Each flag is its own bit, so masks combine with OR. All seven together make 127.
	 */
	public static final int Permission_None = 0;
	public static final int Permission_RoleAdmin = 1;
	public static final int Permission_DeleteMember = 1<<1;
	public static final int Permission_ModifyDescription = 1<<2;
	public static final int Permission_UnionDiplomacy = 1<<3;
	public static final int Permission_SendMsgs = 1<<4;
	public static final int Permission_InviteJoin = 1<<5;
	public static final int Permission_ForumAdministration = 1<<6;
	
	public static final int OfflineStatus_Online = 1;
	public static final int OfflineStatus_Offline = 2;
	public static final int OfflineStatus_Offline1Day = 3;
	public static final int OfflineStatus_Offline3Day = 4;
	public static final int OfflineStatus_Offline7Day = 5;
	
	private static final long serialVersionUID = 1L;

	private Integer userID;
	private Integer c;
	private String username;
	private Date lastActivity;
	private Integer cities;
	private Integer population;
	private Integer permission;
	private String roleName;
	
	public AllyMember() {

	}
	
	public void setUserID(Integer userID) {
		this.userID = userID;
	}
	
	/**
	 * Unboxes to int, so it throws if the field was never set. getCities, getPopulation and
	 * getPermission behave the same way.
	 */
	public int getUserID() {
		return this.userID;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getUsername() {
		return this.username;
	}
	
	public void setCities(Integer cities) {
		this.cities = cities;
	}
	
	public int getCities() {
		return this.cities;
	}
	
	public void setPopulation(Integer population) {
		this.population = population;
	}
	
	public int getPopulation() {
		return this.population;
	}
	
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	
	public String getRoleName() {
		return this.roleName;
	}
	
	public void setPermission(Integer permission) {
		this.permission = permission;
	}
	
	public int getPermission() {
		return this.permission;
	}
	
	public void setLastActivity(Date lastActivity) {
		this.lastActivity = lastActivity;
	}
	
	public Date getLastActivity() {
		return this.lastActivity;
	}
	
	/**
	 * True only when every bit of mask is set. With permission 5, mask 4 passes but mask 6 fails
	 * because bit 1 is clear, and mask 0 always passes.
	 */
	public boolean checkPermission(int mask) {
		return ((this.permission & mask) == mask);
	}
	
	/**
	 * permission must be non-null first, because the compound assignment unboxes it.
	 */
	public void setMask(int mask) {
		this.permission |= mask;
	}
	
	public void deny(int mask) {
		this.permission &= ~mask;
	}
	
	/**
	 * Adds the other role's allowed bits and never clears any.
	 */
	public void merge(AllyPermission per) {
		this.permission |= per.getAllowMask();
	}
	
	public void setManagerPermission() {
		this.setMask(Permission_RoleAdmin);
		this.setMask(Permission_DeleteMember);
		this.setMask(Permission_ModifyDescription);
		this.setMask(Permission_UnionDiplomacy);
		this.setMask(Permission_SendMsgs);
		this.setMask(Permission_InviteJoin);
		this.setMask(Permission_ForumAdministration);
	}
	
	public int getStatus() {
		// Every branch below overwrites this starting value.
		int status = OfflineStatus_Offline1Day;
		
		// The current time comes from MConsCalculate rather than straight from the system clock.
		Date currentTime = new Date(MConsCalculate.getCurrentTime());
		
		// Whole days since lastActivity, rounded down. For example, 7.5 days gives 7, which is not
		// above 7 and so yields Offline3Day.
		int dd = (int) ((currentTime.getTime() - this.lastActivity.getTime()) / (24L * 60 * 60 * 1000));
		
		if( dd > 7 )
		{
			status = OfflineStatus_Offline7Day;
		}
		else if( dd > 3 )
		{
			status = OfflineStatus_Offline3Day;
		}
		else if( dd > 1 )
		{
			status = OfflineStatus_Offline1Day;
		}
		else{
			// Reached only when dd is 0 or 1, meaning under 48 hours. Less than two whole hours
			// counts as online, anything longer as offline.
			int hh = (int) ((currentTime.getTime() - this.lastActivity.getTime()) / (60L * 60 * 1000));
			status = OfflineStatus_Offline;
			if( hh < 2 )
			{
				status = OfflineStatus_Online;
			}
		}
		
		return status;
	}

	public Integer getC() {
		return c;
	}

	public void setC(Integer c) {
		this.c = c;
	}
}
