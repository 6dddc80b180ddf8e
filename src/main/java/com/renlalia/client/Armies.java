/*
 * Keeps the client's static catalogue of troop kinds, their research costs, per-city research
 * records and the conscription queue. Callers load these with the setters, and every query then
 * reads the stored lists. Queries filter arms by tribe, by bit-flag type mask and by whether a
 * city has researched them, and map the results into ResearchView or ArmView objects for display.
 * Conscription queries keep only queue entries that are incomplete, belong to the given city and
 * still have a positive total. Helpers derive next-level research cost and time, recruitable
 * counts from the current city's stock, upkeep totals and attack or defence bonuses.
 */
package com.renlalia.client;

import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//甲兵工厂
public class Armies {
	private static final String TAG = "Armies";
	
	/**
	 * Master list of troop kinds, replaced whole by setArmList. Every id, tribe or type lookup
	 * scans it in order, so with duplicate ids the first match wins.
	 */
	private static List<Arm> listDateArm = null;

	/**
	 * Research cost records, looked up by troop id in getTroopsResearchCost and used by
	 * getNeedResearchView.
	 */
	private static List<TroopsResearchCost> listTroopsResearchCost;

	// 征召队列
	private static List<ConscriptionQueue> conscriptList;
	
	// 兵种（位）
	public static final int INFANTRYMAN = 1; // 步兵
	/**
	 * Each flag is a distinct power of two, so types combine with OR. The mask queries below
	 * accept an arm when its type bits lie inside the mask: a mask of 3 (INFANTRYMAN|CAVALRY)
	 * accepts types 1, 2 and 3 but not 4.
	 */
	public static final int CAVALRY = 2; // 骑兵
	public static final int TOUT = 4; // 突袭
	public static final int SIEGETRAIN = 8; // 攻城
	public static final int PRAETOR = 16; // 领袖
	public static final int PIONEER = 32; // 占领

	// 甲兵研究
	private static List<CityMilitaryScience> cityMilitrayScience;

	public static List<ConscriptionQueue> getConscriptList() {
		return conscriptList;
	}

	/**
	 * Calls MConsCalculate.checkTroops before reading the queue. Returns null when the stored
	 * queue is null or empty. Otherwise it returns a new list, which can be empty, of entries for
	 * this troop id in this city.
	 */
	public static List<ConscriptionQueue> getConscriptList(int armId,
			int titleId) {
		MConsCalculate.checkTroops();
		List<ConscriptionQueue> temp = null;
		List<ConscriptionQueue> list = getConscriptList();
		if (null != list && list.size() > 0) {
			temp = new ArrayList<ConscriptionQueue>();
			ConscriptionQueue con;
			int size = list.size();

			for (int i = 0; i < size; i++) {
				con = list.get(i);
				// An entry counts only while it is not completed, is in the requested city and
				// still has units left to produce.
				if (con.getTroopID() == armId && !con.getCompleted()
						&& con.getCityID() == titleId && con.getTotal() > 0)
					temp.add(con);
			}
		}
		return temp;
	}

	// 获取时间最短的征召队列
	public static ConscriptionQueue getFirstConscriptionQueue(int armId,
			int titleId) {
		// Picks the matching entry whose next unit comes earliest. Because the test is a strict
		// after(), a tie keeps the earlier entry in list order. Returns null when nothing matches.
		ConscriptionQueue min = null;

		List<ConscriptionQueue> temp = getConscriptList(armId, titleId);
		if (temp == null || temp.size() == 0)
			return min;

		if (temp.size() != 1) {
			min = temp.get(0);
			for (int i = 1; i < temp.size(); i++) {
				if (min.getNextUnit().after(temp.get(i).getNextUnit())) {
					min = temp.get(i);
				}
			}
		} else {
			min = temp.get(0);
		}
		return min;
	}

	/**
	 * Stops at the first match. Unlike getConQueue, it does not call checkTroops first and does
	 * not guard against a null queue.
	 */
	public static boolean hasConQueue(int titleId, int armType) {
		int size;
		boolean result = false;

		List<ConscriptionQueue> temp = getConscriptList();
		size = temp.size();
		for (int i = 0; i < size; i++) {
			ConscriptionQueue con = temp.get(i);
			int tempArmType = getArm(con.getTroopID()).getArmType();
			// The arm's type bits must lie inside the mask. With armType 3, an arm of type 2 gives
			// 3|2 = 3 and matches, while type 4 gives 7 and is skipped.
			if (armType == (armType | tempArmType)) {
				if (!con.getCompleted() && con.getCityID() == titleId
						&& con.getTotal() > 0) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Same filter as hasConQueue, but it collects every match. It returns null instead of a list
	 * when the stored queue is null or empty.
	 */
	public static List<ConscriptionQueue> getConQueue(int titleId, int armType) {
		MConsCalculate.checkTroops();
		List<ConscriptionQueue> temp = null;
		List<ConscriptionQueue> list = getConscriptList();
		if (null != list && list.size() > 0) {
			temp = new ArrayList<ConscriptionQueue>();
			ConscriptionQueue con;
			int size = list.size();

			for (int i = 0; i < size; i++) {
				con = list.get(i);
				int tempArmType = getArm(con.getTroopID()).getArmType();
				if (armType == (armType | tempArmType)) {
					if (!con.getCompleted() && con.getCityID() == titleId
							&& con.getTotal() > 0)
						temp.add(con);
				}
			}
		}
		return temp;
	}

	/**
	 * Adds up the remaining totals of every matching queue entry, giving 0 when there are none.
	 */
	public static int getAllCountConscriptionQueue(int armId, int titleId) {
		int count = 0;
		List<ConscriptionQueue> temp = getConscriptList(armId, titleId);

		if (temp == null || temp.size() == 0)
			return count;
		for (int i = 0; i < temp.size(); i++) {
			count += temp.get(i).getTotal();
		}
		return count;
	}

	/**
	 * Returns the latest due time among the matching entries as getTime() milliseconds, or 0 when
	 * none match. With two entries due at 5000 and 9000 it returns 9000.
	 */
	public static long getLastTime(int armId, int titleId) {
		ConscriptionQueue max = null;

		List<ConscriptionQueue> temp = getConscriptList(armId, titleId);
		if (temp == null || temp.size() == 0)
			return 0;

		if (temp.size() != 1) {
			max = temp.get(0);
			for (int i = 1; i < temp.size(); i++) {
				if (max.getDueTime().before(temp.get(i).getDueTime())) {
					max = temp.get(i);
				}
			}
			return max.getDueTime().getTime();
		} else {
			return temp.get(0).getDueTime().getTime();
		}
	}

	public static void setConscriptList(List<ConscriptionQueue> conscriptList) {
		Armies.conscriptList = conscriptList;
	}

	public static List<TroopsResearchCost> getListTroopsResearchCost() {
		return listTroopsResearchCost;
	}

	public static void setListTroopsResearchCost(
			List<TroopsResearchCost> listTroopsResearchCost) {
		Armies.listTroopsResearchCost = listTroopsResearchCost;
	}

	public static List<Arm> getArmList() {
		return listDateArm;
	}

	public static List<CityMilitaryScience> getMilitaryScience() {
		return cityMilitrayScience;
	}

	/**
	 * Matches on troop id and village id only and ignores the researched flag, unlike
	 * getAttackLevel and troopsIsResearched.
	 */
	public static CityMilitaryScience getCityMilitaryScience(Integer troopID,
			int titleId) {
		for (CityMilitaryScience m : cityMilitrayScience) {
			if (m.getTroopID().intValue() == troopID.intValue()
					&& titleId == (m.getVillageID().intValue())) {
				return m;
			}
		}
		return null;
	}

	public static TroopsResearchCost getTroopsResearchCost(Integer troopID) {
		for (TroopsResearchCost c : listTroopsResearchCost) {
			if (c.getTroopID().intValue() == troopID.intValue())
				return c;
		}
		return null;
	}

	public static void setMilitrayList(List<CityMilitaryScience> mList) {
		
		cityMilitrayScience = mList;
		
	}

	public static void setArmList(List<Arm> nList) {
	
		listDateArm = nList;

	}

	/**
	 * Builds a new list of this tribe's arms in catalogue order.
	 */
	public static List<Arm> getArms(int tribeID) {

		List<Arm> lArm = new ArrayList<Arm>();

		for (Arm a : listDateArm) {
			if (a.getTribeID() == tribeID) {
				lArm.add(a);
			}
		}

		return lArm;

	}

	/**
	 * Returns 0 when no arm has this id.
	 */
	public static int getTribeID(int armID) {
		for (Arm a : listDateArm) {
			if (a.getID() == armID)
				return a.getTribeID();
		}
		return 0;
	}

	/**
	 * An arm is added once for each equal entry in tribeIDs, so a repeated tribe id lists that
	 * tribe's arms twice.
	 */
	public static List<Arm> getArms(List<Integer> tribeIDs) {

		List<Arm> lArm = new ArrayList<Arm>();

		for (Arm a : listDateArm) {
			for (int tribeID : tribeIDs) {
				if (tribeID == a.getTribeID()) {
					lArm.add(a);
				}
			}
		}

		return lArm;

	}

	// 获取默认兵种
	public static Arm getDefaultArm(int tribeID) {
		// Returns the first arm flagged default for the tribe, or null.
		for (Arm a : listDateArm) {
			if (a.getIsDefault() && a.getTribeID() == tribeID)
				return a;
		}
		return null;
	}

	public static Arm getArm(int id) {
		for (Arm a : listDateArm) {
			if (a.getID() == id)
				return a;
		}
		return null;
	}

	// 获取士兵名称
	public static String getTroopsName(int id) {
		// An unknown id yields an empty name rather than null.
		Arm a = getArm(id);
		if (a == null)
			return "";
		else
			return a.getName();
	}

	// 获取兵种类型(步兵、骑兵等)
	public static int getTroopType(int id) {
		Arm a = getArm(id);
		if (a == null)
			return 0;
		else
			return a.getArmType();
	}

	/**
	 * Combines the tribe filter with the subset mask test. A mask of 5 (INFANTRYMAN|TOUT) accepts
	 * types 1, 4 and 5 but not 2.
	 */
	public static List<Arm> getArms(int tribeID, int armType) {

		List<Arm> lArm = new ArrayList<Arm>();

		for (Arm a : listDateArm) {
			if (a.getTribeID() == tribeID
					&& (a.getArmType() | armType) == armType) {
				lArm.add(a);
			}
		}

		return lArm;

	}

	/**
	 * Applies the mask over the whole catalogue without a tribe filter.
	 */
	public static List<Arm> getArmsByType(int armType) {
		List<Arm> list = new ArrayList<Arm>();
		for (Arm a : listDateArm) {
			if ((a.getArmType() | armType) == armType) {
				list.add(a);
			}
		}
		return list;
	}

	// 获取甲兵研究中已研究的
	public static List<Arm> getResearchedArms(int tribeID, int armType,
			int tileID) {

		// An armType of -1 means every arm in the catalogue. The type path does not filter by
		// tribe, so another tribe's arm is included if it is researched in this tile. A default
		// arm, however, is included only for the given tribe.
		List<Arm> lArm = null;

		if (armType != -1) {
			lArm = getArmsByType(armType);
		} else {
			lArm = getArmList();
		}

		List<Arm> res = new ArrayList<Arm>();

		for (Arm a : lArm) {
			// 首先判断默认兵种
			if (a.getIsDefault() && a.getTribeID() == tribeID) {
				res.add(a);
				continue;
			}
			// 在判断已经研究过的兵种
			if (troopsIsResearched(a.getID(), tileID)) {
				res.add(a);
			}
		}

		return res;
	}

	// 该城镇能研究但还未研究的兵种
	public static List<Arm> getNeedResearchArms(int tribeID, int armType,
			int tileID) {

		// Unlike getResearchedArms, both paths here are limited to the tribe. The loop then drops
		// default arms and arms already researched in the tile.
		List<Arm> lArm = null;

		if (armType != -1) {
			lArm = getArms(tribeID, armType);
		} else {
			lArm = getArms(tribeID);
		}

		List<Arm> res = new ArrayList<Arm>();

		for (Arm a : lArm) {
			if (!a.getIsDefault() && !troopsIsResearched(a.getID(), tileID)) {
				res.add(a);
			}
		}
		return res;
	}

	// researchType 1:待研究，2:攻击等级，3:防御等级
	public static ArrayList<ResearchView> getResearchView(int tribeID,
			int researchType) {
		// Type 1 lists the arms still to research. Any other value lists researched arms with
		// next-level costs. Both use the user's current city and all arm types (-1).
		if (researchType == 1) {// 待研究
			return getNeedResearchView(tribeID, -1, MGameApplication.Instance()
					.getUser_2().getCurrentCity());
		} else {
			// 根据researchType值，类别不同得到的res就不同
			return getResearchedView(tribeID, -1, MGameApplication.Instance()
					.getUser_2().getCurrentCity(), researchType);
		}
	}

	public static ArrayList<ResearchView> getNeedResearchView(int tribeID,
			int armType, int tileID) {

		// An arm without a research cost record is left out of the result.
		List<Arm> needResearchArms = getNeedResearchArms(tribeID, armType,
				tileID);
		ArrayList<ResearchView> listRes = new ArrayList<ResearchView>();

		for (Arm a : needResearchArms) {
			ResearchView r = new ResearchView();
			r.setID(a.getID());
			r.setName(a.getName());
			r.setDescription(a.getDescription());

			TroopsResearchCost c = getTroopsResearchCost(a.getID());

			if (c != null) {
				r.setClay(c.getClay());
				r.setFood(c.getFood());
				r.setWood(c.getWood());
				r.setIron(c.getIron());
				r.setTroopID(c.getTroopID());
				r.setTrainingTime(c.getTrainingTime());
				r.setPrerequisites(a.getPrerequisites());
				r.setResearched(false);
				listRes.add(r);
			}
		}

		return listRes;
	}

	/**
	 * Gives the cost of reaching a level, in the order wood, clay, iron, food. Iron uses base 12
	 * and the others base 10. At level 1, an arm with wood 40 and iron 30 costs (2+10)*40 = 480
	 * wood and (2+12)*30 = 420 iron.
	 */
	public static int[] getResearchRes(int level, Arm a) {
		int res[] = new int[4];
		res[0] = (level * 2 + 10) * a.getWood();
		res[1] = (level * 2 + 10) * a.getClay();
		res[2] = (level * 2 + 12) * a.getIron();
		res[3] = (level * 2 + 10) * a.getFood();

		return res;
	}

	/**
	 * Research time grows by 30 units of t per level. Level 1 with t = 60 gives (30+100)*60 =
	 * 7800.
	 */
	public static int getResearchTime(int level, int t) {
		return (level * 30 + 100) * t;
	}

	public static ArrayList<ResearchView> getResearchedView(int tribeID,
			int armType, int tileID, int researchType) {

		List<Arm> needResearchArms = getResearchedArms(tribeID, armType, tileID);
		ArrayList<ResearchView> listRes = new ArrayList<ResearchView>();

		for (Arm a : needResearchArms) {
			ResearchView r = new ResearchView();

			// A record is found only when the arm is researched in this tile. Otherwise both
			// levels stay 0 and the costs shown are for level 1.
			CityMilitaryScience c = getAttackLevel(tileID, a.getID());

			int attackLevel = 0;
			int defendLevel = 0;

			if (c != null) {
				attackLevel = c.getAttackLevel();
				defendLevel = c.getDefendLevel();
			}

			r.setID(a.getID());
			r.setName(a.getName());
			r.setDescription(a.getDescription());

			int[] res = null;
			int time = 100000;
			// Type 2 prices the next attack level and type 3 the next defence level, both from the
			// arm's training value.
			if (researchType == 2) {
				res = getResearchRes(attackLevel + 1, a);
				time = getResearchTime(attackLevel + 1, a.getTraining());
			}
			if (researchType == 3) {
				res = getResearchRes(defendLevel + 1, a);
				time = getResearchTime(defendLevel + 1, a.getTraining());
			}

			// The res indices follow getResearchRes order: 0 wood, 1 clay, 2 iron, 3 food.
			r.setAttackLevel(attackLevel);
			r.setDefendLevel(defendLevel);

			// 这里显示研究到下一级的消耗
			r.setClay(res[1]);
			r.setFood(res[3]);
			r.setWood(res[0]);
			r.setIron(res[2]);

			r.setTroopID(a.getID());

			// 这里显示研究到下一级的时间
			r.setTrainingTime(time);
			r.setPrerequisites(a.getPrerequisites());
			r.setResearched(true);
			listRes.add(r);
		}
		return listRes;
	}

	/**
	 * Returns the whole science record for this arm and tile, with the same match as
	 * troopsIsResearched, not just a level.
	 */
	public static CityMilitaryScience getAttackLevel(int tileID, int armID) {
		for (CityMilitaryScience s : cityMilitrayScience) {
			if (armID == s.getTroopID() && s.getResearched()
					&& s.getVillageID().intValue() == tileID)
				return s;
		}
		return null;
	}

	// 获取当前城镇的当前种类的兵种是否已研究
	public static boolean troopsIsResearched(int armID, int tileID) {
		// True as soon as any record for this arm and tile is marked researched.
		for (CityMilitaryScience s : cityMilitrayScience) {
			if (armID == s.getTroopID() && s.getResearched()
					&& s.getVillageID().intValue() == tileID) {
				return true;
			}
		}
		return false;
	}

	// 检查兵种的前提
	public static boolean CheckPrerquisites(Arm arm, List<Build> builds) {
		// No prerequisites means the arm is allowed. Otherwise each required building id must
		// appear in builds, and each entry with that id must be at least the required level. For
		// {10: 3}, a build 10 at level 2 fails, at level 3 passes, and a missing build 10 fails.
		if (arm.getPrerequisites() == null
				|| arm.getPrerequisites().size() < 1)
			return true;

		for (int bid : arm.getPrerequisites().keySet()) {
			boolean has = false;
			for (Build vb : builds) {
				if (vb.getBuildID() == bid) {
					has = true;
					if (vb.getLevel() < arm.getPrerequisites().get(bid))
						return false;
				}
			}
			if (!has)
				return false;
		}
		return true;
	}

	// 根据各个兵种数量计算出最多可以招募类型的兵
	public static int getCount(int armId, Map<Integer, Integer> mapAram) {

		// Counts how many units of this arm the resources left after the other pending arms can
		// pay for, and takes the smallest count over the four resources. With 1000 wood, 500 clay,
		// 900 iron and 300 food left, against costs of 100, 50, 60 and 40, the counts are 10, 10,
		// 15 and 7, so the result is 7.
		Arm a = getArm(armId);

		Resource resource = getResouces(mapAram, armId);
		// 各种兵可以造多少
		int armCanCount[] = new int[4];
		armCanCount[0] = resource.getWood() / a.getWood();
		armCanCount[1] = resource.getClay() / a.getClay();
		armCanCount[2] = resource.getIron() / a.getIron();
		armCanCount[3] = resource.getFood() / a.getFood();

		// 取各资源可造数量中的最小值
		int MaxCount = armCanCount[0];
		for (int i = 0; i < 4; i++) {
			if (armCanCount[i] < MaxCount) {
				MaxCount = armCanCount[i];
			}
		}
		return MaxCount;
	}

	public static Resource getResouces(Map<Integer, Integer> mapAram, int id) {

		// Starts from the current city's stock. Each arm in the map other than id then reserves
		// its cost times count.
		CityInfo cityInfo = MGameApplication.Instance().getUser_2()
				.getCityInfo();

		Resource resource = new Resource();

		resource.setClay(cityInfo.getClay());
		resource.setFood(cityInfo.getFood());
		resource.setIron(cityInfo.getIron());
		resource.setWood(cityInfo.getWood());

		if (mapAram == null || mapAram.size() == 0) {
			return resource;
		}

		for (int armId : mapAram.keySet()) {
			int count = mapAram.get(armId);

			Arm arm = Armies.getArm(armId);

			// Skipping the arm being sized keeps its own pending count from being charged against
			// itself.
			if (armId == id) {
				continue;
			}

			resource.setClay(resource.getClay() - (arm.getClay() * count));
			resource.setFood(resource.getFood() - (arm.getFood() * count));
			resource.setIron(resource.getIron() - (arm.getIron() * count));
			resource.setWood(resource.getWood() - (arm.getWood() * count));

		}
		return resource;
	}

	/**
	 * Starts at 100 percent and, for each level from 1 up to level-1, subtracts 10 - i/2 with
	 * integer division. From level 8 on, even steps take only 1. Level 3 gives 100 - 10 - 9 = 81,
	 * so 200 seconds become 162.
	 */
	public static int getConscriptionSeconds_bak(int seconds, int pointID) {
		int p = 100;
		int level = MGameApplication.Instance().getUser_2()
				.getBuildLevel(pointID);

		for (int i = 1; i < level; i++) {
			if (i > 7) {
				if (i % 2 > 0) {
					p = p - (10 - (i / 2));
				} else {
					p = p - 1;
				}
			} else {
				p = p - (10 - (i / 2));
			}
		}

		return (int) (seconds / 100f * p);
	}

	public static int getConscriptionSeconds(int seconds, int pointID) {
		int level = MGameApplication.Instance().getUser_2()
				.getBuildLevel(pointID);
		// Each building level above 1 cuts 3.5 percent. Level 1 keeps the full time, and level 5
		// gives a factor near 0.86, so 100 seconds become about 86 after rounding up.
		float s = 1.0f - (level - 1f) * 0.035f;
		return (int) Math.ceil(seconds * s);
	}

	/**
	 * Researched arms of the user's tribe and current city that also meet the building
	 * prerequisites. Busload, speed, upkeep and combat values are not copied, unlike armToView.
	 */
	public static List<ArmView> getCanBuildBarracksList(int armType,
			List<Build> builds) {

		List<ArmView> list = new ArrayList<ArmView>();

		List<Arm> arms = getResearchedArms(MGameApplication.Instance()
				.getUser_2().getTrideID(), armType, MGameApplication
				.Instance().getUser_2().getCurrentCity());

		for (Arm arm : arms) {
			if (CheckPrerquisites(arm, builds)) {
				ArmView armView = new ArmView();
				armView.setArmId(arm.getID());
				armView.setArmName(arm.getName());
				armView.setFood(arm.getFood());
				armView.setIron(arm.getIron());
				armView.setWood(arm.getWood());
				armView.setClay(arm.getClay());
				armView.setDescription(arm.getDescription());
				armView.setPrerequisites(arm.getPrerequisites());
				armView.setTimeOfTraining(arm.getTimeOfTraining());
				armView.setTraining(arm.getTraining());
				list.add(armView);
			}
		}
		return list;
	}

	/**
	 * Same list and fields as the prerequisite-checked version, but without the CheckPrerquisites
	 * filter.
	 */
	public static List<ArmView> getCanBuildBarracksListWithNo(int armType,
			List<Build> builds) {

		List<ArmView> list = new ArrayList<ArmView>();

		List<Arm> arms = getResearchedArms(MGameApplication.Instance()
				.getUser_2().getTrideID(), armType, MGameApplication
				.Instance().getUser_2().getCurrentCity());

		for (Arm arm : arms) {
			ArmView armView = new ArmView();
			armView.setArmId(arm.getID());
			armView.setArmName(arm.getName());
			armView.setFood(arm.getFood());
			armView.setIron(arm.getIron());
			armView.setWood(arm.getWood());
			armView.setClay(arm.getClay());
			armView.setDescription(arm.getDescription());
			armView.setPrerequisites(arm.getPrerequisites());
			armView.setTimeOfTraining(arm.getTimeOfTraining());
			armView.setTraining(arm.getTraining());
			list.add(armView);
		}
		return list;
	}

	public static List<ArmView> getCanBuildTradingCenterListWithNo(int armType,
			int ownerId) {

		List<ArmView> list = new ArrayList<ArmView>();

		// Uses ownerId instead of the current city as the tile whose research records decide which
		// arms appear.
		List<Arm> arms = getResearchedArms(MGameApplication.Instance()
				.getUser_2().getTrideID(), armType, ownerId);

		for (Arm arm : arms) {
			ArmView armView = new ArmView();
			armView.setArmId(arm.getID());
			armView.setArmName(arm.getName());
			armView.setFood(arm.getFood());
			armView.setIron(arm.getIron());
			armView.setWood(arm.getWood());
			armView.setClay(arm.getClay());
			armView.setDescription(arm.getDescription());
			armView.setPrerequisites(arm.getPrerequisites());
			armView.setTimeOfTraining(arm.getTimeOfTraining());
			armView.setTraining(arm.getTraining());
			list.add(armView);
		}
		return list;
	}

	/**
	 * No prerequisite filter. Each arm gets the full view from armToView.
	 */
	public static List<ArmView> getCanBuildBarracksList(int armType) {

		List<ArmView> list = new ArrayList<ArmView>();

		List<Arm> arms = getResearchedArms(MGameApplication.Instance()
				.getUser_2().getTrideID(), armType, MGameApplication
				.Instance().getUser_2().getCurrentCity());

		for (Arm arm : arms) {
			list.add(armToView(arm));
		}
		return list;
	}

	public static ArmView armToView(Arm arm) {
		ArmView armView = new ArmView();
		armView.setArmId(arm.getID());
		armView.setArmName(arm.getName());
		armView.setFood(arm.getFood());
		armView.setIron(arm.getIron());
		armView.setWood(arm.getWood());
		armView.setClay(arm.getClay());
		armView.setDescription(arm.getDescription());
		armView.setPrerequisites(arm.getPrerequisites());
		armView.setTimeOfTraining(arm.getTimeOfTraining());
		armView.setBusload(arm.getBusload());
		armView.setVelocity(arm.getVelocity());
		armView.setUpkeep(arm.getUpkeep());
		armView.setAttack(arm.getAttack());
		armView.setDefend_I(arm.getDefend_I());
		armView.setDefend_C(arm.getDefend_C());
		armView.setTraining(arm.getTraining());
		return armView;
	}

	/**
	 * Adds upkeep times quantity for each item. An item whose arm id is not in the catalogue adds
	 * nothing.
	 */
	public static int getUpkeep(ArrayList<ArmItem> troops) {

		int upkeep = 0;
		List<Arm> armList = getArmList();
		for (ArmItem v : troops) {
			for (Arm a : armList) {
				if (v.getArmID() == a.getID()) {
					upkeep += (a.getUpkeep() * v.getQuantity());
				}
			}
		}

		return upkeep;
	}

	public static int getUpkeepByCityTroops(ArrayList<CityTroop> troops) {
		int upkeep = 0;
		List<Arm> armList = getArmList();
		for (CityTroop v : troops) {
			// Entries with arm type 255 are left out of upkeep, while a null arm type is still
			// counted.
			if (v.getArmType() != null && v.getArmType() == 255)
				continue;
			for (Arm a : armList) {
				if (v.getTroopID().intValue() == a.getID().intValue()) {
					upkeep += (a.getUpkeep() * v.getQuantity());
				}
			}
		}
		return upkeep;
	}

	// 我方在此地的部队
	public static ArrayList<CityTroop> getMyCityTroops(int tileID,
			ArrayList<CityTroop> list) {
		// Keeps troops that belong to this tile, are stationed in it, have garrison type 1 and a
		// positive quantity.
		ArrayList<CityTroop> temp = new ArrayList<CityTroop>();
		for (CityTroop t : list) {
			if (t.getCityID() == tileID && t.getInCityID() == tileID
					&& t.getGarrisonType() == 1
					&& t.getQuantity() > 0) {
				temp.add(t);
			}
		}
		return temp;
	}

	/**
	 * Adds two ids per troop, origin then location, with no de-duplication.
	 */
	public static ArrayList<Integer> getCityIDs(ArrayList<CityTroop> list) {
		ArrayList<Integer> temp = new ArrayList<Integer>();
		for (CityTroop t : list) {
			temp.add(t.getCityID());
			temp.add(t.getInCityID());
		}
		return temp;
	}

	// 待回援部队
	public static ArrayList<Integer> getInCityIDs(ArrayList<CityTroop> list,
			int cityId) {
		// Collects the origin cities of troops from elsewhere stationed in cityId. Each city
		// appears once, in first-seen order.
		ArrayList<Integer> temp = new ArrayList<Integer>();
		for (CityTroop t : list) {
			if (t.getCityID() != cityId && t.getInCityID() == cityId
					&& !temp.contains(t.getCityID())) {
				temp.add(t.getCityID());
			}
		}
		return temp;
	}

	// 驻守部队
	public static ArrayList<Integer> getOutCityIDs(ArrayList<CityTroop> list,
			int cityId) {
		// Collects the cities where cityId's own troops are stationed elsewhere. Each city appears
		// once, in first-seen order.
		ArrayList<Integer> temp = new ArrayList<Integer>();
		for (CityTroop t : list) {
			if (t.getInCityID() != cityId && t.getCityID() == cityId
					&& !temp.contains(t.getInCityID())) {
				temp.add(t.getInCityID());
			}
		}
		return temp;
	}

	public static void setInCityIDs(ArrayList<CityTroop> list, int cityId) {
		for (CityTroop troop : list) {
		}
	}

	public static ArrayList<CityTroop> getFromCityTroops(int cityID,
			ArrayList<CityTroop> list) {
		ArrayList<CityTroop> temp = new ArrayList<CityTroop>();
		for (CityTroop t : list) {
			// Keeps troops that originate from cityID and have garrison type 2, wherever they are
			// stationed.
			if (t.getCityID() == cityID
					&& t.getGarrisonType() == 2) {
				temp.add(t);
			}
		}
		return temp;
	}

	public static ArrayList<CityTroop> getOutCityTroops(int cityID,
			ArrayList<CityTroop> list) {
		ArrayList<CityTroop> temp = new ArrayList<CityTroop>();
		for (CityTroop t : list) {
			// Matches on location alone, so troops at home in cityID are included too.
			if (t.getInCityID() == cityID) {
				temp.add(t);
			}
		}
		return temp;
	}

	public static TroopsScienceQueue isResearch(int armId, int cityID,
			int researchType) {

		// An armId of -1 matches any troop. Returns the first incomplete entry for this city and
		// science type, or null when the queue is null or has no match.
		ArrayList<TroopsScienceQueue> troopsScienceList = MGameApplication
				.Instance().getUser_2().getTroopsScienceQueue();

		if (troopsScienceList != null) {

			int size = troopsScienceList.size();

			for (int i = 0; i < size; i++) {
				TroopsScienceQueue t = troopsScienceList.get(i);

				if (t != null
						&& ((t.getTroopID() == armId) || (armId == -1))
						&& t.getCityID() == cityID
						&& t.getScienceType() == researchType
						&& t.getCompleted() == false) {
					return t;
				}

			}
			return null;
		}
		return null;
	}

	public static void ReResearch(int TroopID) {

		ArrayList<TroopsScienceQueue> troopsScienceList = MGameApplication
				.Instance().getUser_2().getTroopsScienceQueue();

		if (troopsScienceList != null) {
			int size = troopsScienceList.size();
			// 倒序遍历，删除元素时不影响未检查的下标
			for (int i = size - 1; i >= 0; i--) {
				// Removes every entry for this troop, whatever its city or science type.
				if (troopsScienceList.get(i).getTroopID() == TroopID) {
					troopsScienceList.remove(i);
				}
			}

		}

	}

	/**
	 * Gives 1.75 percent of the base per level: att 100 at level 4 yields 7.0.
	 */
	public static float getAttackValue(float att, int level) {
		return 0.0175f * level * att;
	}

	/**
	 * Uses the same 1.75 percent per level rule as the attack bonus.
	 */
	public static float getDefendValue(float def, int level) {
		return 0.0175f * level * def;
	}

	public static float getVIPAttackValue(int att, int level) {

		float result = 0;
		// plus is read as a percentage where 100 adds nothing. The integer product (plus - 100) *
		// att is divided by 100f, so a plus of 120 with att 50 gives 10.0.
		int plus = MConsCalculate.GetVIPAttackPlus(level);
		result = ((plus - 100) * att) / 100f;

		return result;
	}

	public static float getVIPDefendValue(int def, int level) {
		float result = 0;
		// Uses the same percentage rule with the defence plus: a plus of 110 with def 40 gives
		// 4.0.
		int plus = MConsCalculate.GetVIPDefendPlus(level);
		result = ((plus - 100) * def) / 100f;

		return result;
	}

}
