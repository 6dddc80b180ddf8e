/*
 * Keeps shared static lists of building definitions and per-level costs, and decides which
 * building definitions a city may still construct. Callers load the lists with setBuilds,
 * setBuildCosts or addBuildCosts; getBuild, getBuildCost and the type and tribe filters then read
 * them. getAllowBuilds and getNotAllowBuilds split candidates using checkCanBuild and
 * CheckPrerquisites, which relies on checkMaxLevel, and both read the current user from the
 * application singleton. getResourceConfig maps a field type to the resource on each of its 18
 * points, and getResNum and getDefaultBuild read that map.
 */
package com.renlalia.client;

import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Buildings {
	public static final int RESOURCE_WOOD = 1;
	public static final int RESOURCE_CLAY = 2;
	public static final int RESOURCE_IRON = 3;
	public static final int RESOURCE_FOOD = 4;

	/**
	 * Stays null until setBuilds runs; hasData treats null and empty alike, getBuild guards
	 * against null, but getBuildsByType and getBuildsByTribe throw NullPointerException when it is
	 * null.
	 */
	private static ArrayList<BuildInfo> builds;
	/**
	 * Starts empty; setBuildCosts replaces the whole list, while addBuildCost appends and skips
	 * any entry whose build ID and level are already present.
	 */
	private static ArrayList<BuildCost> buildCosts = new ArrayList<BuildCost>();

	public static ArrayList<BuildInfo> getBuilds() {
		return builds;
	}

	public static Boolean hasData(){
		if (builds == null || builds.isEmpty())
			return false;
		else
			return true;
	}
	
	public static void setBuilds(ArrayList<BuildInfo> builds2) {
		Buildings.builds = builds2;
	}

	public static void setBuildCosts(ArrayList<BuildCost> bcs) {
		Buildings.buildCosts = bcs;
	}

	public static ArrayList<BuildCost> getBuildCosts() {
		return buildCosts;
	}

	/**
	 * Linear search that returns the first entry matching both build ID and level, or null when
	 * none matches.
	 */
	public static BuildCost getBuildCost(int bid, int level) {
		for (BuildCost bc : buildCosts) {
			if (bc.getBuildID() == bid && bc.getLevel() == level)
				return bc;
		}
		return null;
	}

	public static BuildCost getBuildCost(int bid) {
		return getBuildCost(bid, 1);
	}

	public static void addBuildCosts(ArrayList<BuildCost> buildCost) {
		for (BuildCost b : buildCost) {
			Buildings.addBuildCost(b);
		}
	}

	public static void addBuildCost(BuildCost b) {
		// Deduplicates on build ID plus level through hasBuildCost; setBuildCosts does not go
		// through this check.
		if (!Buildings.hasBuildCost(b))
			buildCosts.add(b);
	}

	public static boolean hasBuildCost(BuildCost b) {
		for (BuildCost bc : Buildings.buildCosts) {
			if (bc.getBuildID().intValue() == b.getBuildID().intValue()
					&& b.getLevel().intValue() == bc.getLevel().intValue())
				return true;
		}
		return false;
	}

	/**
	 * Keeps a candidate only if it passes every filter and its prerequisites are met. ID 31 is
	 * always dropped, IDs 29 and 30 are dropped once either exists in the city, checkCanBuild must
	 * pass, IDs 20 and 21 are dropped, ID 33 is allowed only in the capital, and IDs up to 4 or
	 * from 36 upward are dropped. For example, a city holding building 30 never gets 29 offered.
	 */
	public static ArrayList<BuildInfo> getAllowBuilds(ArrayList<BuildInfo> binfos, ArrayList<Build> builds) {
		ArrayList<BuildInfo> result = new ArrayList<BuildInfo>();
		Boolean canPalace = true;
		for (Build b : builds) {
			if (b.getBuildID() == 29 || b.getBuildID() == 30) {
				canPalace = false;
			}
		}
		User user = MGameApplication.Instance().getUser_2();
		for (BuildInfo info : binfos) {
			if (info.getBuildID() == 31)
				continue;
			if (!canPalace && (info.getBuildID() == 29 || info.getBuildID() == 30))
				continue;
			if (Buildings.checkCanBuild(info.getBuildID(), builds) && 
					info.getBuildID() != 20 && info.getBuildID() != 21) {
				if (user.getCaptialID()!=user.getCurrentCity()&&info.getBuildID()==33) {
					continue;
				}
				if (info.getBuildID() <= 4 || info.getBuildID() >= 36) {
					continue;
				} else if (Buildings.CheckPrerquisites(info, builds)) {
					result.add(info);
				}
			}
		}
		return result;
	}

	/**
	 * Applies the same filters as getAllowBuilds but keeps the candidates whose prerequisites
	 * fail, so the two results never overlap. The filters must be changed in both methods
	 * together.
	 */
	public static ArrayList<BuildInfo> getNotAllowBuilds(ArrayList<BuildInfo> binfos, ArrayList<Build> builds) {
		ArrayList<BuildInfo> result = new ArrayList<BuildInfo>();
		Boolean canPalace = true;
		for (Build b : builds) {
			if (b.getBuildID() == 29 || b.getBuildID() == 30) {
				canPalace = false;
			}
		}
		User user = MGameApplication.Instance().getUser_2();
		for (BuildInfo info : binfos) {
			if (info.getBuildID() == 31)
				continue;
			if (!canPalace && (info.getBuildID() == 29 || info.getBuildID() == 30))
				continue;
			if (Buildings.checkCanBuild(info.getBuildID(), builds) && 
					info.getBuildID() != 20 && info.getBuildID() != 21) {
				if (user.getCaptialID()!=user.getCurrentCity()&&info.getBuildID()==33) {
					continue;
				}
				if (info.getBuildID() <= 4 || info.getBuildID() >= 36) {
					continue;
				} else if (!Buildings.CheckPrerquisites(info, builds)) {
					result.add(info);
				}
			}
		}
		return result;
	}

	/**
	 * 检查是否可以建造由于某些原因特定的建筑数量不能大于某个值
	 * @param buildId 建筑编号
	 * @param builds 已存在的建筑
	 * @return
	 */
	public static Boolean checkCanBuild(int buildId,
			ArrayList<Build> builds) {
		Boolean canBuild;
		// Only the first existing building with the same ID decides. IDs 10, 11 and 22 may be
		// built again once that copy is at level 20, and ID 27 once it is at level 10. Any other
		// existing ID blocks it, and an ID not present returns true. Example: an existing 10 at
		// level 15 gives false.
		for (Build b : builds) {
			if (b.getBuildID() == buildId) {
				if ((b.getBuildID() == 10 || b.getBuildID() == 11 || b.getBuildID() == 22)
						&& b.getLevel() == 20) {
					canBuild = true;
				} else if (b.getBuildID() == 27 && b.getLevel() == 10) {
					canBuild = true;
				} else {
					canBuild = false;
				}
				return canBuild;
			}
		}
		return true;
	}
	/**
	 * 根据建筑编号获取建筑信息
	 * @param buildID
	 * @return
	 */
	public static BuildInfo getBuild(int buildID) {
		if (builds != null) {
			for (BuildInfo b : builds) {
				if (b.getBuildID() == buildID)
					return b;
			}
		}
		return null;
	}
	/**
	 * 根据建筑编号获取建筑名称
	 * @param buildID
	 * @return
	 */
	public static String getBuildName(int buildID) {
		BuildInfo b = Buildings.getBuild(buildID);
		// Returns the placeholder "--" when the ID is unknown or the definitions are not loaded.
		return b != null ? b.getName() : "--";
	}
	/**
	 * 根据建筑类型获取建筑信息列表
	 * @param buildType
	 * @return
	 */
	public static ArrayList<BuildInfo> getBuildsByType(int buildType) {
		ArrayList<BuildInfo> list = new ArrayList<BuildInfo>();
		for (BuildInfo b : builds) {
			if (b.getBuildType() == buildType) {
				list.add(b);
			}
		}
		return list;
	}
	/**
	 * 根据种族获取建筑列表
	 * @param tribe
	 * @return
	 */
	public static ArrayList<BuildInfo> getBuildsByTribe(int tribe) {
		ArrayList<BuildInfo> list = new ArrayList<BuildInfo>();
		for (BuildInfo b : builds) {
			// A tribe ID of 0 on a definition matches every requested tribe.
			if (b.getTribeID() == tribe || b.getTribeID() == 0) {
				list.add(b);
			}
		}
		return list;
	}

	/**
	 * An empty prerequisite map passes at once. Building 34 also passes in the capital when the
	 * user's VIP level reaches MConsCalculate.getVIPLvlByWarehouse(0). Otherwise every entry,
	 * where the key is a building ID and the value a required level, must hold through
	 * checkMaxLevel, and the first failure returns false.
	 */
	public static Boolean CheckPrerquisites(BuildInfo b,
			ArrayList<Build> builds) {
		if (b.getPrerequisites().size() == 0)
			return true;

		User user = MGameApplication.Instance().getUser_2();
		if (34 == b.getBuildID() && user.getCurrentCity()==user.getCaptialID() && user.getVip()>=MConsCalculate.getVIPLvlByWarehouse(0)) {
			return true;
		}
		
		Map<Integer, Integer> map = b.getPrerequisites();
		for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
			// Converts the Integer key and value to int by going through a string, which gives the
			// same result as unboxing.
			int bid = Integer.parseInt("" + entry.getKey());
			int rlevel = Integer.parseInt("" + entry.getValue());
			if (!Buildings.checkMaxLevel(bid, rlevel, builds)) {
				return false;
			}
		}
		return true;
	}

	public static Boolean checkMaxLevel(int buildID, int level,
			ArrayList<Build> builds) {
		// Any single copy of the building at or above the required level is enough. Example:
		// requirement level 5 with copies at levels 3 and 6 returns true.
		for (Build build : builds) {
			if (buildID == build.getBuildID() && build.getLevel() >= level) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Building 4 and a missing cost always pass. Otherwise the food output minus troop upkeep must
	 * cover the cost's upkeep, for example 100 − 40 = 60 against an upkeep of 60 passes.
	 */
	public static Boolean CheckUpkeep(int buildID, BuildCost bc, CityInfo city) {
		if (buildID == 4)
			return true;
		if (bc == null)
			return true;
		if (city.getOutFood() - city.getTroopsUpkeep() >= bc.getUpkeep()) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 资源是否够建造
	 * @param bc
	 * @param level
	 * @param c
	 * @return
	 */
	public static Boolean checkResource(BuildCost bc, int level, CityInfo c) {
		// Every comparison is strict, so holding exactly the required amount fails, for example
		// 500 wood against a cost of 500.
		if (c.getWood() > bc.getWood() && c.getClay() > bc.getClay()
				&& c.getIron() > bc.getIron() && c.getFood() > bc.getFood())
			return true;
		else
			return false;
	}
	/**
	 * 获取城墙或城垛等战斗加成
	 * @param buildID
	 * @param level
	 * @return
	 */
	public static int WallBouns(int buildID, int level) {
		// The bonus is per level and truncated to an int: ID 37 at level 3 gives 4.2 × 3 = 12.6,
		// which becomes 12. IDs other than 37, 38 and 39 give 0.
		if (buildID == 37)
			return (int) (4.2f * level);
		else if (buildID == 38)
			return (int) (3.2f * level);
		else if (buildID == 39)
			return (int) (2.5f * level);
		else
			return 0;
	}
	/**
	 * 获取资源点配置
	 * @param type
	 * @return
	 */
	public static HashMap<Integer, Integer> getResourceConfig(int type) {
		// Builds a new map on each call, keyed by point IDs 1 to 18, with values from the
		// RESOURCE_* constants for field types 1 to 6.
		HashMap<Integer, Integer> dict = new HashMap<Integer, Integer>();
		switch (type) {
		case 1:
			dict.put(1, RESOURCE_CLAY);
			dict.put(2, RESOURCE_FOOD);
			dict.put(3, RESOURCE_IRON);
			dict.put(4, RESOURCE_IRON);
			dict.put(5, RESOURCE_IRON);
			dict.put(6, RESOURCE_IRON);
			dict.put(7, RESOURCE_WOOD);
			dict.put(8, RESOURCE_WOOD);
			dict.put(9, RESOURCE_FOOD);
			dict.put(10, RESOURCE_WOOD);
			dict.put(11, RESOURCE_FOOD);
			dict.put(12, RESOURCE_FOOD);
			dict.put(13, RESOURCE_WOOD);
			dict.put(14, RESOURCE_FOOD);
			dict.put(15, RESOURCE_FOOD);
			dict.put(16, RESOURCE_CLAY);
			dict.put(17, RESOURCE_CLAY);
			dict.put(18, RESOURCE_CLAY);
			break;
		case 2:
			dict.put(1, RESOURCE_CLAY);
			dict.put(2, RESOURCE_FOOD);
			dict.put(3, RESOURCE_IRON);
			dict.put(4, RESOURCE_IRON);
			dict.put(5, RESOURCE_IRON);
			dict.put(6, RESOURCE_IRON);
			dict.put(7, RESOURCE_WOOD);
			dict.put(8, RESOURCE_IRON);
			dict.put(9, RESOURCE_FOOD);
			dict.put(10, RESOURCE_WOOD);
			dict.put(11, RESOURCE_FOOD);
			dict.put(12, RESOURCE_FOOD);
			dict.put(13, RESOURCE_WOOD);
			dict.put(14, RESOURCE_FOOD);
			dict.put(15, RESOURCE_FOOD);
			dict.put(16, RESOURCE_CLAY);
			dict.put(17, RESOURCE_CLAY);
			dict.put(18, RESOURCE_CLAY);
			break;
		case 3:
			dict.put(1, RESOURCE_CLAY);
			dict.put(2, RESOURCE_FOOD);
			dict.put(3, RESOURCE_IRON);
			dict.put(4, RESOURCE_IRON);
			dict.put(5, RESOURCE_IRON);
			dict.put(6, RESOURCE_IRON);
			dict.put(7, RESOURCE_WOOD);
			dict.put(8, RESOURCE_CLAY);
			dict.put(9, RESOURCE_FOOD);
			dict.put(10, RESOURCE_WOOD);
			dict.put(11, RESOURCE_FOOD);
			dict.put(12, RESOURCE_FOOD);
			dict.put(13, RESOURCE_WOOD);
			dict.put(14, RESOURCE_FOOD);
			dict.put(15, RESOURCE_FOOD);
			dict.put(16, RESOURCE_CLAY);
			dict.put(17, RESOURCE_CLAY);
			dict.put(18, RESOURCE_CLAY);
			break;
		case 4:
			dict.put(1, RESOURCE_WOOD);
			dict.put(2, RESOURCE_FOOD);
			dict.put(3, RESOURCE_IRON);
			dict.put(4, RESOURCE_IRON);
			dict.put(5, RESOURCE_IRON);
			dict.put(6, RESOURCE_IRON);
			dict.put(7, RESOURCE_WOOD);
			dict.put(8, RESOURCE_WOOD);
			dict.put(9, RESOURCE_FOOD);
			dict.put(10, RESOURCE_WOOD);
			dict.put(11, RESOURCE_FOOD);
			dict.put(12, RESOURCE_FOOD);
			dict.put(13, RESOURCE_WOOD);
			dict.put(14, RESOURCE_FOOD);
			dict.put(15, RESOURCE_FOOD);
			dict.put(16, RESOURCE_CLAY);
			dict.put(17, RESOURCE_CLAY);
			dict.put(18, RESOURCE_CLAY);
			break;
		case 5:
			dict.put(1, RESOURCE_FOOD);
			dict.put(2, RESOURCE_FOOD);
			dict.put(3, RESOURCE_IRON);
			dict.put(4, RESOURCE_IRON);
			dict.put(5, RESOURCE_FOOD);
			dict.put(6, RESOURCE_IRON);
			dict.put(7, RESOURCE_WOOD);
			dict.put(8, RESOURCE_FOOD);
			dict.put(9, RESOURCE_FOOD);
			dict.put(10, RESOURCE_WOOD);
			dict.put(11, RESOURCE_FOOD);
			dict.put(12, RESOURCE_FOOD);
			dict.put(13, RESOURCE_WOOD);
			dict.put(14, RESOURCE_FOOD);
			dict.put(15, RESOURCE_FOOD);
			dict.put(16, RESOURCE_CLAY);
			dict.put(17, RESOURCE_CLAY);
			dict.put(18, RESOURCE_CLAY);
			break;
		case 6:
			dict.put(1, RESOURCE_CLAY);
			dict.put(2, RESOURCE_FOOD);
			dict.put(3, RESOURCE_FOOD);
			dict.put(4, RESOURCE_FOOD);
			dict.put(5, RESOURCE_FOOD);
			dict.put(6, RESOURCE_FOOD);
			dict.put(7, RESOURCE_WOOD);
			dict.put(8, RESOURCE_IRON);
			dict.put(9, RESOURCE_FOOD);
			dict.put(10, RESOURCE_FOOD);
			dict.put(11, RESOURCE_FOOD);
			dict.put(12, RESOURCE_FOOD);
			dict.put(13, RESOURCE_FOOD);
			dict.put(14, RESOURCE_FOOD);
			dict.put(15, RESOURCE_FOOD);
			dict.put(16, RESOURCE_FOOD);
			dict.put(17, RESOURCE_FOOD);
			dict.put(18, RESOURCE_FOOD);
			break;
		// Any other type maps every point to 0, which matches no RESOURCE_* constant.
		// getDefaultBuild then finds no building and throws on the null info, while getResNum
		// returns all zeros.
		default:
			dict.put(1, 0);
			dict.put(2, 0);
			dict.put(3, 0);
			dict.put(4, 0);
			dict.put(5, 0);
			dict.put(6, 0);
			dict.put(7, 0);
			dict.put(8, 0);
			dict.put(9, 0);
			dict.put(10, 0);
			dict.put(11, 0);
			dict.put(12, 0);
			dict.put(13, 0);
			dict.put(14, 0);
			dict.put(15, 0);
			dict.put(16, 0);
			dict.put(17, 0);
			dict.put(18, 0);
			break;
		}
		return dict;
	}
	/**
	 * 获取某种类型的资源各有多少
	 * @param fieldType
	 * @return
	 */
	public static int[] getResNum(int fieldType) {
		// Index 0 counts wood, 1 clay, 2 iron and 3 food, which is each constant minus one. Type 1
		// gives {4, 4, 4, 6}.
		int[] res = new int[4];
		HashMap<Integer, Integer> dict = Buildings.getResourceConfig(fieldType);
		for (Integer i = 1; i <= 18; i++) {
			Integer value = dict.get(i);
			if (value.intValue() == 1)
				res[0]++;
			if (value.intValue() == 2)
				res[1]++;
			if (value.intValue() == 3)
				res[2]++;
			if (value.intValue() == 4)
				res[3]++;
		}
		return res;
	}
	/**
	 * 获取默认的建筑信息
	 * @param fieldType
	 * @param pointID
	 * @return
	 */
	public static Build getDefaultBuild(int fieldType, int pointID) {
		// Maps the point's resource to a base building ID: wood 1, clay 2, iron 3, food 4. For
		// example, type 1 point 2 is food, so the result is building 4. A point ID outside 1 to 18
		// gives a null resource, and unboxing it in the switch throws. The building definitions
		// must be loaded, or info is null.
		HashMap<Integer, Integer> dict = Buildings.getResourceConfig(fieldType);
		Integer resourceType = dict.get(pointID);
		Build build = new Build();
		BuildInfo info = null;
		switch (resourceType) {
		case Buildings.RESOURCE_CLAY:
			info = Buildings.getBuild(2);
			break;
		case Buildings.RESOURCE_FOOD:
			info = Buildings.getBuild(4);
			break;
		case Buildings.RESOURCE_IRON:
			info = Buildings.getBuild(3);
			break;
		case Buildings.RESOURCE_WOOD:
			info = Buildings.getBuild(1);
			break;
		}
		build.setBuildID(info.getBuildID());
		build.setBuildName(info.getName());
		build.setLevel(0);
		build.setPointID(pointID);
		return build;
	}
}
