package com.renlalia.client;

/**
 * A team on a cross battlefield server (battleteams); myTeam is not 0 on the user's own team.
 */
public class BattleTeams {
	private Integer teamID;
	private String name;
	private Integer myTeam;

	/**
	 * Unboxing getter that throws NullPointerException while the field is unset; getMyTeam does
	 * the same.
	 */
	public int getTeamID() {
		return teamID;
	}

	public void setTeamID(Integer teamID) {
		this.teamID = teamID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMyTeam() {
		return myTeam;
	}

	public void setMyTeam(Integer myTeam) {
		this.myTeam = myTeam;
	}
}
