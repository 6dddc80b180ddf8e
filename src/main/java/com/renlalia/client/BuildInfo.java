/*
 * Describes one building type from the building list: identity, kind, which tribe may build it,
 * two level caps, summary text and the buildings it needs first.
 */
package com.renlalia.client;

import java.util.HashMap;

/**
 * A building type (buildlist). prerequisites maps buildID to level; tribeID 0 means every tribe.
 */
public class BuildInfo {
	private Integer buildID;
	private String name;
	private Integer buildType;
	/**
	 * 0 allows every tribe; any other value is a single tribe id.
	 */
	private Integer tribeID;
	private Integer maxLevel;
	private Integer subMaxLevel;
	private String summary;
	/**
	 * Key is a buildID and value the level required: {1=3} needs building 1 at level 3. Null until
	 * set.
	 */
	private HashMap<Integer, Integer> prerequisites;

	public Integer getBuildID() {
		return buildID;
	}

	public void setBuildID(Integer buildID) {
		this.buildID = buildID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getBuildType() {
		return buildType;
	}

	public void setBuildType(Integer buildType) {
		this.buildType = buildType;
	}

	public Integer getTribeID() {
		return tribeID;
	}

	public void setTribeID(Integer tribeID) {
		this.tribeID = tribeID;
	}

	public Integer getMaxLevel() {
		return maxLevel;
	}

	public void setMaxLevel(Integer maxLevel) {
		this.maxLevel = maxLevel;
	}

	public Integer getSubMaxLevel() {
		return subMaxLevel;
	}

	public void setSubMaxLevel(Integer subMaxLevel) {
		this.subMaxLevel = subMaxLevel;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * Returns the stored map itself, not a copy, so edits by the caller change this object.
	 */
	public HashMap<Integer, Integer> getPrerequisites() {
		return prerequisites;
	}

	public void setPrerequisites(HashMap<Integer, Integer> prerequisites) {
		this.prerequisites = prerequisites;
	}
}
