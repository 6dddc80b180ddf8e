/*
 * Outcome of one cross battle, delivered as a push: a draw flag and the names of the two teams.
 */
package com.renlalia.client;

/**
 * End of a cross battle (battleover push); isDogfall 1 is a draw.
 */
public class BattlefieldResult {
	/**
	 * Boxed, so comparing it with 1 through unboxing throws NullPointerException when unset.
	 */
	private Integer isDogfall;
	private String teamName1;
	private String teamName2;

	public Integer getIsDogfall() {
		return isDogfall;
	}

	public void setIsDogfall(Integer isDogfall) {
		this.isDogfall = isDogfall;
	}

	public String getTeamName1() {
		return teamName1;
	}

	public void setTeamName1(String teamName1) {
		this.teamName1 = teamName1;
	}

	public String getTeamName2() {
		return teamName2;
	}

	public void setTeamName2(String teamName2) {
		this.teamName2 = teamName2;
	}
}
