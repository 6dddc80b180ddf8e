/*
 * Carries one alliance chat message and chooses the list-row layout it is shown with. The
 * constructor captures the current user from the application singleton, and getLayoutID compares
 * the sender against that user.
 */
package com.renlalia.client;

import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.io.Serializable;
import java.util.Date;

public class AllyChat implements Serializable {
    /**
     * Layout resource IDs returned by getLayoutID. ALLY_MSG_NORMAL and ALLY_MSG_SOS are the values
     * type takes.
     */
    public static final int Msg_Layout_Right = R.layout.ally_chat_right_row;
    public static final int Msg_Layout_Left = R.layout.ally_chat_left_row;
    public static final int Msg_Layout_SOS = R.layout.ally_sos_row;
    public static final int ALLY_MSG_NORMAL = 1;
    public static final int ALLY_MSG_SOS = 2;
    
	private Integer ID;
	private Integer allianceID;
	private Integer userID;
	private Integer type;
	private String content;
	private String username;
	private Date received;
	
	private User user;
	
	/**
	 * getLayoutID dereferences this user, so the application must already hold a user when a
	 * message is built.
	 */
	public AllyChat() {
        this.user = MGameApplication.Instance().getUser_2();
	}
	
	public void setID(Integer ID) {
		this.ID = ID;
	}
	
	public Integer getID() {
		return this.ID;
	}
	
	public void setAllianceID(Integer allianceID) {
		this.allianceID = allianceID;
	}
	
	public Integer getAllianceID() {
		return this.allianceID;
	}
	
	public void setUserID(Integer userID) {
		this.userID = userID;
	}
	
	public Integer getUserID() {
		return this.userID;
	}
	
	public void setType(Integer type) {
		this.type = type;
	}
	
	public Integer getType() {
		return this.type;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getContent() {
		return this.content;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getUsername() {
		return this.username;
	}
	
	public void setReceived(Date received) {
		this.received = received;
	}
	
	public Date getReceived() {
		return this.received;
	}
	
	/**
	 * An SOS message (type 2) always gets the SOS row. Otherwise the sender's userID is compared
	 * with the current user's, matching messages take the left row and the rest the right. type
	 * must be set first, since it is unboxed for the comparison.
	 */
	public int getLayoutID() {
		return (type == ALLY_MSG_SOS ? Msg_Layout_SOS :
		       (userID == user.getUserID() ? Msg_Layout_Left : Msg_Layout_Right));
		
	}
}
