/*
 * Holds one item's catalogue data in boxed fields, read and written through plain accessors, so
 * any field never set reads back as null. The equipment-only values (slot, effect, skill) sit
 * apart from the general ones. Integer constants name the effect codes and four slot codes. Two
 * methods reach into the running application: one fetches the item's image by its ID from the game
 * resources, and the other searches the current user's goods map for an item of a given level.
 */
package com.renlalia.client;

import android.graphics.drawable.Drawable;

import com.renlalia.v2.application.MGameApplication;

import java.util.Map;

public class Goods {
	//物品类型
	private Integer ID;
	private String name;
	private String desc;
	private Integer goodsType;
	private Integer type;
	private Integer price;
	private Integer level;
	private Integer reqLevel;
	private Integer amountLimit;
	private Integer heroType;
	private Integer heroLevel;
	private Boolean allowSell;
	private Integer maxCount;
	private Integer durability;
	private Integer stackable;
	private Integer races;
	private Integer quality;
	private Integer bonus;
	
	//装备属性
	private Integer slot;
	private Integer effect;
	private Integer skill;
	
	/**
	 * These special effect codes sit in the 9984–9999 range, well above the equipment effect codes
	 * below, which end at 114.
	 */
	public static final int GoodsEffect_FlyCity = 9999;
	public static final int GoodsEffect_Package_1 = 9998;
	public static final int GoodsEffect_Package_2 = 9997;
	public static final int GoodsEffect_Package_3 = 9996;
	public static final int GoodsEffect_BanlanceRes = 9984;//资源均衡
	public static final int di9fenc = 9990;
	public static final int di8fenc = 9991;
	public static final int jianzhutuzhi = 9989;//建筑图纸
	
	/**
	 * Equipment effect codes follow one pattern: the value divided by ten picks a Humen, Cyborg or
	 * Machine group for one slot kind (helmets 1–24, armor 31–54, weapons 61–84, mounts 91–114),
	 * and the last digit is a tier from 1 to 4. For example, Cyborg_Weapon_3 is 73, which is group
	 * 7 and tier 3. Zero means no effect.
	 */
	public static final int GoodsEffect_None = 0;
	public static final int GoodsEffect_Humen_Helmet_1 = 1;
	public static final int GoodsEffect_Humen_Helmet_2 = 2;
	public static final int GoodsEffect_Humen_Helmet_3 = 3;
	public static final int GoodsEffect_Humen_Helmet_4 = 4;
	public static final int GoodsEffect_Cyborg_Helmet_1 = 11;
	public static final int GoodsEffect_Cyborg_Helmet_2 = 12;
	public static final int GoodsEffect_Cyborg_Helmet_3 = 13;
	public static final int GoodsEffect_Cyborg_Helmet_4 = 14;
	public static final int GoodsEffect_Machine_Helmet_1 = 21;
	public static final int GoodsEffect_Machine_Helmet_2 = 22;
	public static final int GoodsEffect_Machine_Helmet_3 = 23;
	public static final int GoodsEffect_Machine_Helmet_4 = 24;
	public static final int GoodsEffect_Humen_Armor_1 = 31;
	public static final int GoodsEffect_Humen_Armor_2 = 32;
	public static final int GoodsEffect_Humen_Armor_3 = 33;
	public static final int GoodsEffect_Humen_Armor_4 = 34;
	public static final int GoodsEffect_Cyborg_Armor_1 = 41;
	public static final int GoodsEffect_Cyborg_Armor_2 = 42;
	public static final int GoodsEffect_Cyborg_Armor_3 = 43;
	public static final int GoodsEffect_Cyborg_Armor_4 = 44;
	public static final int GoodsEffect_Machine_Armor_1 = 51;
	public static final int GoodsEffect_Machine_Armor_2 = 52;
	public static final int GoodsEffect_Machine_Armor_3 = 53;
	public static final int GoodsEffect_Machine_Armor_4 = 54;
	public static final int GoodsEffect_Humen_Weapon_1 = 61;
	public static final int GoodsEffect_Humen_Weapon_2 = 62;
	public static final int GoodsEffect_Humen_Weapon_3 = 63;
	public static final int GoodsEffect_Humen_Weapon_4 = 64;
	public static final int GoodsEffect_Cyborg_Weapon_1 = 71;
	public static final int GoodsEffect_Cyborg_Weapon_2 = 72;
	public static final int GoodsEffect_Cyborg_Weapon_3 = 73;
	public static final int GoodsEffect_Cyborg_Weapon_4 = 74;
	public static final int GoodsEffect_Machine_Weapon_1 = 81;
	public static final int GoodsEffect_Machine_Weapon_2 = 82;
	public static final int GoodsEffect_Machine_Weapon_3 = 83;
	public static final int GoodsEffect_Machine_Weapon_4 = 84;
	public static final int GoodsEffect_Humen_Mounts_1 = 91;
	public static final int GoodsEffect_Humen_Mounts_2 = 92;
	public static final int GoodsEffect_Humen_Mounts_3 = 93;
	public static final int GoodsEffect_Humen_Mounts_4 = 94;
	public static final int GoodsEffect_Cyborg_Mounts_1 = 101;
	public static final int GoodsEffect_Cyborg_Mounts_2 = 102;
	public static final int GoodsEffect_Cyborg_Mounts_3 = 103;
	public static final int GoodsEffect_Cyborg_Mounts_4 = 104;
	public static final int GoodsEffect_Machine_Mounts_1 = 111;
	public static final int GoodsEffect_Machine_Mounts_2 = 112;
	public static final int GoodsEffect_Machine_Mounts_3 = 113;
	public static final int GoodsEffect_Machine_Mounts_4 = 114;
	
	/**
	 * Slot codes run from 1 to 4, and their order (weapon 2, armor 3) differs from the order of
	 * the effect-code blocks above, where armor comes before weapon.
	 */
	public static final int Slot_Helmet = 1;
	public static final int Slot_Weapon = 2;
	public static final int Slot_Armor = 3;
	public static final int Slot_Mounts = 4;
	
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getID() {
		return ID;
	}
	public void setID(Integer iD) {
		ID = iD;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public Integer getGoodsType() {
		return goodsType;
	}
	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}
	public Integer getPrice() {
		return price;
	}
	public void setPrice(Integer price) {
		this.price = price;
	}
	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public Integer getReqLevel() {
		return reqLevel;
	}
	public void setReqLevel(Integer reqLevel) {
		this.reqLevel = reqLevel;
	}
	public Integer getAmountLimit() {
		return amountLimit;
	}
	public void setAmountLimit(Integer amountLimit) {
		this.amountLimit = amountLimit;
	}
	public Integer getHeroType() {
		return heroType;
	}
	public void setHeroType(Integer heroType) {
		this.heroType = heroType;
	}
	public Integer getHeroLevel() {
		return heroLevel;
	}
	public void setHeroLevel(Integer heroLevel) {
		this.heroLevel = heroLevel;
	}
	public Boolean getAllowSell() {
		return allowSell;
	}
	public void setAllowSell(Boolean allowSell) {
		this.allowSell = allowSell;
	}
	public Integer getMaxCount() {
		return maxCount;
	}
	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}
	public Integer getDurability() {
		return durability;
	}
	public void setDurability(Integer durability) {
		this.durability = durability;
	}
	public Integer getStackable() {
		return stackable;
	}
	public void setStackable(Integer stackable) {
		this.stackable = stackable;
	}
	public Integer getRaces() {
		return races;
	}
	public void setRaces(Integer races) {
		this.races = races;
	}
	public Integer getQuality() {
		return quality;
	}
	public void setQuality(Integer quality) {
		this.quality = quality;
	}
	public Integer getBonus() {
		return bonus;
	}
	public void setBonus(Integer bonus) {
		this.bonus = bonus;
	}
	public Integer getSlot() {
		return slot;
	}
	public void setSlot(Integer slot) {
		this.slot = slot;
	}
	public Integer getEffect() {
		return effect;
	}
	public void setEffect(Integer effect) {
		this.effect = effect;
	}
	public Integer getSkill() {
		return skill;
	}
	public void setSkill(Integer skill) {
		this.skill = skill;
	}
	
	/**
	 * Looks the image up by this item's ID through the application singleton's game resources, so
	 * ID must be set and the application initialised. The result is whatever that lookup returns.
	 */
	public Drawable getGoodsDrawable(){
		return MGameApplication.Instance().getGameResource().getGoodsDrawable(ID);
	}
	
	/**
	 * Returns the ID of the first entry whose level equals the argument, searching map keys 9
	 * through 17 of the current user's goods map, or -1 when none matches.
	 */
	public static int getGoodsIdByLevel(int level) {

		int id = -1;
		User hero = MGameApplication.Instance().getUser_2();
		Map<Integer, Goods> mapGoods = hero.getListGoods();

		// The loop covers keys 9 to 17 inclusive, so it makes at most nine lookups. Each key
		// reached must be present with a non-null level, because the item and its level are
		// dereferenced without a check.
		for (int i = 9; i < 18; i++) {
			Goods item = mapGoods.get(i);
			// The Integer level is unboxed here, so this compares values, not object identity.
			if (item.getLevel() == level) {
				id = item.getID();
				// The search stops at the first match, so if two entries share a level the lower
				// key wins.
				break;
			}
		}
		return id;
	}
}
