/*
 * One line of a gift package: a type, an amount, a goods id and skill and effect values;
 * Serializable, like its Integer fields.
 */
package com.renlalia.client;

import java.io.Serializable;

/**
 * One line of a gift package (vipgift, cdkey): type 1 goods, 2 gold.
 */
public class GiftPackage implements Serializable {
	/**
	 * With type 1, goodsId names the goods; nums holds the amount of the line.
	 */
	private Integer type;
	private Integer nums;
	private Integer goodsId;
	private Integer skill;
	private Integer effect;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getNums() {
		return nums;
	}

	public void setNums(Integer nums) {
		this.nums = nums;
	}

	public Integer getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Integer goodsId) {
		this.goodsId = goodsId;
	}

	public Integer getSkill() {
		return skill;
	}

	public void setSkill(Integer skill) {
		this.skill = skill;
	}

	public Integer getEffect() {
		return effect;
	}

	public void setEffect(Integer effect) {
		this.effect = effect;
	}
}
