/*
 * Mutable record of one report, with an optional hero for each side. The troop and resource fields
 * keep the packed text formats given in the class comment, and this class does not parse them.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * A report: reportType 1 trade, 2 attack, 3 reinforcement, 4 spy. attackTroops is
 * "armID:quantity_loss_captives_level|...", defendTroops "villageID@troops-...",
 * resources "wood|clay|iron|food".
 */
public class ReportInfo {
	private Integer reportType;
	private String title;
	private Date dateAdded;
	private Integer fromVillageID;
	private Integer toVillageID;
	/**
	 * Per the class format, a value such as "3:50_10_0_2" puts armID 3 before the colon. The four
	 * underscore-separated numbers follow in the order quantity, loss, captives, level. Entries
	 * for further troop types are joined with "|".
	 */
	private String attackTroops;
	private String defendTroops;
	/**
	 * The four amounts follow the order in the class comment, so "120|80|40|0" is read as 120
	 * wood, 80 clay, 40 iron and 0 food.
	 */
	private String resources;
	private String content;
	/**
	 * Either hero reference stays null until its setter runs, so check it before calling the
	 * ReportHero getters.
	 */
	private ReportHero attackHero;
	private ReportHero defendHero;

	public Integer getReportType() {
		return reportType;
	}

	public void setReportType(Integer reportType) {
		this.reportType = reportType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(Date dateAdded) {
		this.dateAdded = dateAdded;
	}

	public Integer getFromVillageID() {
		return fromVillageID;
	}

	public void setFromVillageID(Integer fromVillageID) {
		this.fromVillageID = fromVillageID;
	}

	public Integer getToVillageID() {
		return toVillageID;
	}

	public void setToVillageID(Integer toVillageID) {
		this.toVillageID = toVillageID;
	}

	public String getAttackTroops() {
		return attackTroops;
	}

	public void setAttackTroops(String attackTroops) {
		this.attackTroops = attackTroops;
	}

	public String getDefendTroops() {
		return defendTroops;
	}

	public void setDefendTroops(String defendTroops) {
		this.defendTroops = defendTroops;
	}

	public String getResources() {
		return resources;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ReportHero getAttackHero() {
		return attackHero;
	}

	public void setAttackHero(ReportHero attackHero) {
		this.attackHero = attackHero;
	}

	public ReportHero getDefendHero() {
		return defendHero;
	}

	public void setDefendHero(ReportHero defendHero) {
		this.defendHero = defendHero;
	}

	/** The hero of one side in a report. */
	public static class ReportHero {
		/**
		 * The fields are boxed, but the getters return primitives. Reading a field that was never
		 * set therefore throws NullPointerException on unboxing.
		 */
		private Integer count;
		private Integer countingLoss;
		private Boolean isDeath;

		/**
		 * Auto-unboxing count: returns its int value, or throws if count is null.
		 */
		public int getCount() {
			return count;
		}

		public void setCount(Integer count) {
			this.count = count;
		}

		public int getCountingLoss() {
			return countingLoss;
		}

		public void setCountingLoss(Integer countingLoss) {
			this.countingLoss = countingLoss;
		}

		/**
		 * Unboxes isDeath the same way, so an unset value throws rather than reading as false.
		 */
		public boolean getIsDeath() {
			return isDeath;
		}

		public void setIsDeath(Boolean isDeath) {
			this.isDeath = isDeath;
		}
	}
}
