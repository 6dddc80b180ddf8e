package com.renlalia.client;

import android.content.Context;

import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.drag.ItemInfo;

import hy.ysg.uc.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An item the user owns (usergoodslist): goodsId names its Goods, slot 0 means in the bag, pos is its
 * 1-based place in the bag, gem the level of the gem set in it. The bag screen drags it.
 */
public class UserGoods extends ItemInfo implements Serializable {
	public boolean customIcon;
	public boolean filtered;

	private Integer id;
	private Integer goodsId;
	private Integer amount;
	private Integer durability;
	private Integer gem;
	private Integer pos;
	private Integer skill;
	private Integer slot;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Integer goodsId) {
		this.goodsId = goodsId;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public Integer getDurability() {
		return durability;
	}

	public void setDurability(Integer durability) {
		this.durability = durability;
	}

	public Integer getGem() {
		return gem;
	}

	public void setGem(Integer gem) {
		this.gem = gem;
	}

	public Integer getPos() {
		return pos;
	}

	public void setPos(Integer pos) {
		this.pos = pos;
	}

	public Integer getSkill() {
		return skill;
	}

	public void setSkill(Integer skill) {
		this.skill = skill;
	}

	public Integer getSlot() {
		return slot;
	}

	public void setSlot(Integer slot) {
		this.slot = slot;
	}

	/** HTML text of an item: the goods description and the skills the item gives. */
	public static String getGoodDes(Context context, UserGoods ug, Goods goods) {
		StringBuilder sb = new StringBuilder(goods.getDesc() == null ? "" : goods.getDesc());
		// skill must be set: unboxing a null throws NullPointerException.
		long skill = ug.getSkill();
		// Each set mask adds one line. The index into heroSkillArr also picks the name in
		// heroSkillNameResArr, so the two arrays must keep the same order, and the names array
		// must be at least as long.
		for (int i = 0; i < MConsCalculate.heroSkillArr.length; i++) {
			if ((skill & MConsCalculate.heroSkillArr[i]) != 0)
				sb.append("<br/><font color='#00ff00'>")
						.append(context.getString(MConsCalculate.heroSkillNameResArr[i])).append("</font>");
		}
		return sb.toString();
	}

	/** Name of a goods type: 2 is hero equipment, 8 a gem, the others are items to use. */
	public static int getResource(Integer type) {
		// type must not be null, since comparing it with an int unboxes it.
		return type == 2 ? R.string.goods_type_equip : type == 8 ? R.string.goods_type_gem : R.string.goods_type_item;
	}

	/** Uses up count of the cached item ugid; an item with nothing left is dropped. */
	@SuppressWarnings("unchecked")
	public static void removeUG(int ugid, int count) {
		// The cache must already hold the list, or list.size() throws NullPointerException.
		ArrayList<UserGoods> list = (ArrayList<UserGoods>) CacheMgr.getCache("_user_goods", false);
		for (int i = 0; i < list.size(); i++) {
			UserGoods ug = list.get(i);
			// Comparing with an int unboxes getId, so the numbers are compared, not references.
			if (ug.getId() == ugid) {
				// Example: with amount 3, a count of 2 leaves 1, while a count of 3 or more
				// removes the item. Only the first item with this id changes.
				if (ug.getAmount() > count)
					ug.setAmount(ug.getAmount() - count);
				else
					list.remove(i);
				// Returning right after remove(i) keeps the loop index from skipping an element.
				return;
			}
		}
	}
}
