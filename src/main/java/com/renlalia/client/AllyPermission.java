/*
 * Holds one alliance role's permission mask for a user. It uses the same bit values as AllyMember
 * and the same check, set, deny and merge operations, applied to allowMask.
 */
package com.renlalia.client;

public class AllyPermission {
	public static final int Permission_None = 0;
	public static final int Permission_RoleAdmin = 1;
	public static final int Permission_DeleteMember = 1<<1;
	public static final int Permission_ModifyDescription = 1<<2;
	public static final int Permission_UnionDiplomacy = 1<<3;
	public static final int Permission_SendMsgs = 1<<4;
	public static final int Permission_InviteJoin = 1<<5;
	public static final int Permission_ForumAdministration = 1<<6;
	
	private Integer allyID;
	private Integer userID;
	private String roleName;
	private Integer allowMask;
	
	public AllyPermission() {
		
	}
	
	public void setAllyID(Integer allyID) {
		this.allyID = allyID;
	}
	
	public Integer getAllyID() {
		return this.allyID;
	}
	
	public void setUserID(Integer userID) {
		this.userID = userID;
	}
	
	public Integer getUserID() {
		return this.userID;
	}
	
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	
	public String getRoleName() {
		return this.roleName;
	}
	
	public void setAllowMask(Integer allowMask) {
		this.allowMask = allowMask;
	}
	
	public Integer getAllowMask() {
		return this.allowMask;
	}
	
	/**
	 * Passes only when all bits of mask are present. With allowMask 3, masks 1 and 3 pass and mask
	 * 4 fails.
	 */
	public boolean checkPermission(int mask) {
		return ((this.allowMask & mask) == mask);
	}
	
	/**
	 * allowMask starts null, so it must be set through setAllowMask before any compound update
	 * unboxes it.
	 */
	public void setMask(int mask) {
		this.allowMask |= mask;
	}
	
	public void deny(int mask) {
		// Clears only the given bits. allowMask 7 with deny(2) leaves 5.
		this.allowMask &= ~mask;
	}
	
	public void merge(AllyPermission per) {
		// A bitwise union, so merging can grant bits but never removes them.
		this.allowMask |= per.getAllowMask();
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
}
