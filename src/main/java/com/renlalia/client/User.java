/*
 * Holds the client-side state of one player: profile and account fields, owned cities with their
 * resources, buildings, build queues, troops, heroes, combat and troop-science queues, tasks,
 * goods and battle teams. Most lookups are scoped by currentCity, because the overloads without a
 * tile pass it to the tile-taking versions, so setCurrentCity changes what getBuild,
 * getBuildQueue, hasBuild, getCityInfo and the troop helpers return. Every building lookup goes
 * through getCityBuildsByTileID, which refills one shared list on each call. The add methods skip
 * entries already present by their own matching rules, while the set methods replace contents.
 * setCityBuildQueue marks buildings that have an unfinished queue entry with status 2, and
 * getBuildSrcById then draws them with the upgrade image.
 */
package com.renlalia.client;

import android.graphics.Bitmap;

import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class User {

	private int userID;
	private String username;
	private String sessionId;
	private String describe;
	private String email;
	private boolean isLogged = false;
	private int currentCity;
	private int captialID;
	private int trideID;
	private int gender;
	private int avatar;
	private boolean plus;
	private Date plusEnd;
	private int population;
	private int rank;
	private int culturePoints;
	private int militaryRank;

	private int allyID;

	private String allyName;
	// 点券
	private int bind;
	private int amount;
	private int vip;
	private int extBuild;

	public int getExtBuild() {
		return extBuild;
	}

	public void setExtBuild(int extBuild) {
		this.extBuild = extBuild;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	private String rankName;
	/**
	 * Cities the player owns; getCityInfo, isMyCity and the resource updates search this list
	 * linearly by tile ID.
	 */
	private ArrayList<CityInfo> cityInfos = new ArrayList<CityInfo>();
	/**
	 * Starts null until SetCityBuilds runs; getCityBuildsByTileID tolerates null, but
	 * addCityBuild, hasCityBuild and getMaxBuildLevel iterate it directly.
	 */
	private ArrayList<Build> cityBuilds = null;
	private List<TaskItem> listTask;
	private int logNum;

	public int getLogNum() {
		return logNum;
	}

	public void setLogNum(int logNum) {
		this.logNum = logNum;
	}

	private ArrayList<BuildQueue> cityBuildQueue = new ArrayList<BuildQueue>();
	/**
	 * Tasks keyed by request type, created lazily, so getTaskMap returns null until a task with a
	 * request type other than 1 has been added.
	 */
	private Map<Integer, TaskItem> map;
	private ArrayList<CityTroop> cityTroop = new ArrayList<CityTroop>();

	/**
	 * Heroes keyed by the tile of the city they are in, not by hero ID; see setHero.
	 */
	private Map<Integer, Hero> mapHero = new HashMap<Integer, Hero>();
	private int status;

	private ArrayList<TroopsScienceQueue> tropsScienceQueue;

	public List<TaskItem> getListTask() {
		return listTask;
	}

	private Map<Integer, Goods> mapGoods;

	public Map<Integer, Goods> getListGoods() {
		return mapGoods;
	}

	public Goods getGood(Integer goodId) {
		return mapGoods != null ? mapGoods.get(goodId) : null;
	}

	/**
	 * Merges into the existing map rather than replacing it; goods with the same ID overwrite
	 * earlier ones and goods absent from the new list stay.
	 */
	public void setListGoods(List<Goods> listGoods) {
		if (mapGoods == null) {
			mapGoods = new HashMap<Integer, Goods>();
		}
		for (int i = 0; i < listGoods.size(); i++) {
			Goods good = listGoods.get(i);
			mapGoods.put(good.getID(), good);
		}
	}

	public Map<Integer, Hero> getMapHero() {

		return mapHero;
	}

	public Hero getHero(Integer titleId) {
		return mapHero.get(titleId);
	}

	/**
	 * Linear scan over the values, since the map key is a city tile and not the hero ID.
	 */
	public Hero getHeroById(int ID) {
		Iterator<Hero> it = mapHero.values().iterator();
		Hero h;
		while (it.hasNext()) {
			h = it.next();
			if (h.getID() == ID) {
				return h;
			}
		}
		return null;
	}

	/**
	 * Clears first, then adds each hero through setHero, so heroes that fail its filter are
	 * dropped; a null list just empties the map.
	 */
	public void setMapHero(List<Hero> mapHeros) {
		this.mapHero.clear();
		if (mapHeros != null) {
			for (int i = 0; i < mapHeros.size(); i++) {
				Hero hero = mapHeros.get(i);
				setHero(hero);
			}
		}
	}

	/**
	 * Stored only when the hero is in its own city and its status is not 4, so a hero away from
	 * home or with status 4 is not reachable through getHero or getCityHero.
	 */
	public void setHero(Hero hero) {
		if (hero.getInCityID() == hero.getCityID()
				&& hero.getStatus() != 4) {
			mapHero.put(hero.getInCityID(), hero);
		}
	}

	public void removeHero(Integer tileId) {
		mapHero.remove(tileId);
	}

	public Hero getCityHero() {
		return getHero(currentCity);
	}

	/**
	 * Replaces listTask and overwrites any map entry with the same request type, so the last task
	 * of each type wins; request type 1 is never mapped. Compare addTaskToMap, which keeps the
	 * first.
	 */
	public void setListTask(List<TaskItem> listTask) {
		this.listTask = listTask;
		if (listTask != null && listTask.size() > 0) {
			int size = listTask.size();
			for (int i = 0; i < size; i++) {
				TaskItem item = listTask.get(i);
				if (item.getReqType() != 1) {
					if (map == null) {
						map = new HashMap<Integer, TaskItem>();
					}
					map.put(item.getReqType(), item);
				}
			}
		}
	}

	/**
	 * Like setListTask, but an entry already mapped for a request type is kept, so new tasks only
	 * fill types not yet present.
	 */
	public void addTaskToMap(List<TaskItem> listTask) {
		this.listTask = listTask;
		if (listTask != null && listTask.size() > 0) {
			int size = listTask.size();
			for (int i = 0; i < size; i++) {
				TaskItem ti = listTask.get(i);
				if (ti.getReqType() != 1) {
					if (map == null) {
						map = new HashMap<Integer, TaskItem>();
						map.put(ti.getReqType(), ti);
					} else {
						if (map.get(ti.getReqType()) == null) {
							map.put(ti.getReqType(), ti);
						}
					}
				}
			}
		}
	}

	public Map<Integer, TaskItem> getTaskMap() {
		return map;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Status codes compared against getStatus; they are static but not final.
	 */
	public static int STATUS_NORMAL = 1;

	public static int STATUS_NEWBIE = 2;

	public static int STATUS_LOCKED = 3;

	public static int STATUS_DELETING = 4;

	public static int STATUS_RESETING = 5;

	public static int STATUS_FREEWAR = 6;

	public static int STATUS_HOLIDAY = 7;

	private Client client;

	private ArrayList<CombatQueue> combatQueue = new ArrayList<CombatQueue>();

	public ArrayList<CombatQueue> getCombatQueue() {
		return combatQueue;
	}

	public void setCombatQueue(ArrayList<CombatQueue> combatQueue) {
		this.combatQueue = combatQueue;
	}

	/**
	 * Null and already-known queues are ignored; see containCombatQueue for what counts as known.
	 */
	public void addCombatQueue(CombatQueue queue) {
		if (queue != null && !containCombatQueue(queue)) {
			combatQueue.add(queue);
		}

	}

	public void addCombatQueueList(ArrayList<CombatQueue> queues) {
		for (CombatQueue q : queues) {
			addCombatQueue(q);
		}
	}

	private boolean containCombatQueue(CombatQueue queue) {

		boolean contain = false;
		ArrayList<CombatQueue> queues = getCombatQueue();
		for (CombatQueue q : queues) {
			if (q == null) {
				continue;
			}
			// By operator precedence this reads as (same ID and ID not 0) or (both ends are own
			// cities and same arrival time), so two queues with ID 0 between own cities still
			// match when their arrival times are equal.
			if (q.getID() == queue.getID() && queue.getID() != 0
					|| (isMyCity(queue.getFromCityID()) && isMyCity(queue
							.getToCityID()))
					&& queue.getArrivalTime().getTime() == q.getArrivalTime()
							.getTime()) {
				contain = true;
				break;
			}
		}

		return contain;
	}

	public ArrayList<TroopsScienceQueue> getTroopsScienceQueue() {

		return tropsScienceQueue;
	}

	/**
	 * Creates the list if needed before delegating, so this overload is the one that can be called
	 * first; the single-item overload assumes the list exists.
	 */
	public void addTroopsScienceQueue(ArrayList<TroopsScienceQueue> queue) {
		if (tropsScienceQueue == null) {
			tropsScienceQueue = new ArrayList<TroopsScienceQueue>();
		}
		for (TroopsScienceQueue q : queue) {
			addTroopsScienceQueue(q);
		}
	}

	public void setTropsScienceQueue(
			ArrayList<TroopsScienceQueue> tropsScienceQueue) {
		this.tropsScienceQueue = tropsScienceQueue;
	}

	/**
	 * Skips the new entry when an unfinished entry has the same troop, level, city and science
	 * type; completed entries never block a new one.
	 */
	public void addTroopsScienceQueue(TroopsScienceQueue queue) {
		ArrayList<TroopsScienceQueue> queues = getTroopsScienceQueue();
		Iterator<TroopsScienceQueue> it = queues.iterator();
		while (it.hasNext()) {
			TroopsScienceQueue q = it.next();
			if (!q.getCompleted()) {
				if (q.getTroopID().intValue() == queue.getTroopID().intValue()
						&& q.getLevel().intValue() == queue.getLevel()
								.intValue()
						&& q.getCityID().intValue() == queue.getCityID()
								.intValue()
						&& q.getScienceType().intValue() == queue
								.getScienceType().intValue()) {
					return;
				}
			}

		}
		getTroopsScienceQueue().add(queue);
	}

	public ArrayList<TroopsScienceQueue> getTroopsScienceQueue(int tileID,
			int scienceType) {
		ArrayList<TroopsScienceQueue> list = new ArrayList<TroopsScienceQueue>();
		Iterator<TroopsScienceQueue> it = getTroopsScienceQueue().iterator();

		while (it.hasNext()) {
			TroopsScienceQueue t = it.next();
			if (t.getCityID() == tileID && t.getScienceType() == scienceType) {
				list.add(t);
			}
		}
		return list;
	}

	/**
	 * Scales a duration by the level of build 24 in the current city, e.g. level 10 gives 100 - 20
	 * = 80 percent, so time 300 becomes 300 * 80 / 100 = 240; without that build the time is
	 * returned unchanged.
	 */
	public int getBuildTime(Integer time) {
		Build b = getBuildById(24);
		return (b == null) ? time : (int) (time
				* getBuildTimePercent(b.getLevel()) / 100f);
	}

	public int getBuildTimePercent(int level) {
		return (int) (100 - (2 * level));
	}

	public ArrayList<BuildQueue> getCityBuildQueue() {
		return cityBuildQueue;
	}

	/**
	 * Fills the 18 resource points 1 to 18 of the current city, using a default build from the
	 * city's field type where none exists, then adds each one, and addCityBuild skips those
	 * already present by tile and point. Needs SetCityBuilds and the current city's CityInfo to be
	 * set first.
	 */
	public synchronized void initCityResourceBuilds() {
		ArrayList<Build> list = new ArrayList<Build>();
		Build b;
		for (int i = 1; i < 19; i++) {
			b = getBuild(i);
			if (b == null) {
				b = getCityResourceBuild(i);
			}
			list.add(b);

		}
		Iterator<Build> it = list.iterator();
		while (it.hasNext()) {
			b = it.next();
			addCityBuild(b);
		}
	}

	/**
	 * Keeps the same list object and replaces its contents, then sets status 2 on each building
	 * that has an unfinished queue entry; buildings for finished entries keep their current
	 * status.
	 */
	public void setCityBuildQueue(ArrayList<BuildQueue> buildQueue) {
		cityBuildQueue.clear();
		cityBuildQueue.addAll(buildQueue);
		Iterator<BuildQueue> it = cityBuildQueue.iterator();
		BuildQueue q;
		Build b;
		while (it.hasNext()) {
			q = it.next();
			if (!q.getCompleted()) {
				b = getBuild(q.getTileID(), q.getPointID());
				if (b != null) {
					b.setStatus(2);
				}
			}
		}
	}

	public void addCityBuildQueue(BuildQueue queue) {
		// The duplicate check looks at the current city's queue for this point, not at the queue
		// entry's own tile.
		int pointID = queue.getPointID().intValue();
		if (getBuildQueue(pointID) == null) {
			cityBuildQueue.add(queue);
		}
	}

	public void updateResource(Resource resource) {
		CityInfo cityInfo = getCityInfo(resource.getTileID());
		if (cityInfo != null) {
			cityInfo.setWood(resource.getWood());
			cityInfo.setClay(resource.getClay());
			cityInfo.setIron(resource.getIron());
			cityInfo.setFood(resource.getFood());
			Utils.debug("User", "lastCheck:" + resource.getLastCheck());
			cityInfo.setLastCheck(resource.getLastCheck());
		}
	}

	/**
	 * Expects four '|'-separated integers in the order wood, clay, iron, food, each added as a
	 * delta; e.g. "10|0|-5|20" adds 10 wood, subtracts 5 iron and adds 20 food. Unknown city IDs
	 * are ignored.
	 */
	public void updateResource(String resource, int cityId) {
		CityInfo cityInfo = getCityInfo(cityId);
		if (cityInfo != null) {
			String[] r = resource.split("\\|");
			cityInfo.setWood(cityInfo.getWood() + Integer.parseInt(r[0]));
			cityInfo.setClay(cityInfo.getClay() + Integer.parseInt(r[1]));
			cityInfo.setIron(cityInfo.getIron() + Integer.parseInt(r[2]));
			cityInfo.setFood(cityInfo.getFood() + Integer.parseInt(r[3]));
		}
	}

	/**
	 * Subtracts the given food from the city's stock.
	 */
	public void updateFood(int tileID, int food) {
		CityInfo cityInfo = getCityInfo(tileID);
		cityInfo.setFood(cityInfo.getFood() - food);
	}

	public ArrayList<CityInfo> getCityInfoList() {
		return cityInfos;
	}

	// 查找升级的队列
	public BuildQueue getBuildQueue(int tileID, int pointID) {
		Iterator<BuildQueue> it = getCityBuildQueue().iterator();
		BuildQueue q;
		while (it.hasNext()) {
			q = it.next();
			if (q.getTileID() == tileID && q.getPointID() == pointID
					&& !q.getCompleted()) {
				return q;
			}
		}
		return null;
	}

	public BuildQueue getBuildQueue(int pointID) {
		return getBuildQueue(currentCity, pointID);
	}

	/**
	 * Returns null rather than an empty list when no queue entries exist at all, but an empty list
	 * when entries exist and none is an unfinished one for the current city.
	 */
	public ArrayList<BuildQueue> getCurrentBuildQueue() {
		if (cityBuildQueue == null || cityBuildQueue.size() == 0) {
			return null;
		}
		ArrayList<BuildQueue> list = new ArrayList<BuildQueue>();
		Iterator<BuildQueue> it = getCityBuildQueue().iterator();
		BuildQueue q;
		while (it.hasNext()) {
			q = it.next();
			if (q.getTileID() == currentCity && !q.getCompleted()) {
				list.add(q);
			}
		}
		return list;
	}

	// 判断是否有队列
	public Boolean hasBuildQueue() {
		if (cityBuildQueue == null || cityBuildQueue.size() < 1) {
			return false;
		}
		Iterator<BuildQueue> it = getCityBuildQueue().iterator();
		BuildQueue bq;
		while (it.hasNext()) {
			bq = it.next();
			if (bq.getTileID() == currentCity && !bq.getCompleted()) {
				return true;
			}
		}
		return false;
	}

	// 兵种维持费
	public int getTroopsUpkeep() {
		// Sums upkeep times quantity over troops whose home city is the current one, wherever they
		// are; e.g. 10 troops of an arm with upkeep 2 add 20.
		List<Arm> armList = Armies.getArmList();
		int upkeep = 0;
		for (CityTroop v : cityTroop) {
			if (currentCity == v.getCityID()) {
				for (Arm a : armList) {
					if (v.getTroopID().intValue() == a.getID().intValue()) {
						upkeep += a.getUpkeep() * v.getQuantity();
					}
				}
			}
		}
		return upkeep;
	}

	/**
	 * Includes troops whose home is the current city or that are stationed in it, so both own
	 * troops out elsewhere and foreign troops here appear.
	 */
	public ArrayList<CityTroop> getCurrentCityTroop() {
		ArrayList<CityTroop> list = new ArrayList<CityTroop>();
		Iterator<CityTroop> it = cityTroop.iterator();
		CityTroop t;
		while (it.hasNext()) {
			t = it.next();
			if (currentCity != t.getCityID() && currentCity != t.getInCityID()) {
				continue;
			}
			list.add(t);
		}
		return list;
	}

	public ArrayList<CityTroop> getCityTroop(int cityId) {
		ArrayList<CityTroop> list = new ArrayList<CityTroop>();
		Iterator<CityTroop> it = cityTroop.iterator();
		CityTroop t;
		while (it.hasNext()) {
			t = it.next();
			if (cityId != t.getCityID() && cityId != t.getInCityID()) {
				continue;
			}
			list.add(t);
		}
		return list;
	}

	public boolean isMyCity(int cityid) {

		ArrayList<CityInfo> citys = getCityInfoList();
		for (CityInfo c : citys) {
			if (cityid == c.getTileID()) {
				return true;
			}

		}
		return false;
	}

	public ArrayList<CityTroop> getCityTroop() {
		return cityTroop;
	}

	public void setCityTroop(ArrayList<CityTroop> cityTroop) {
		this.cityTroop = cityTroop;
	}

	public void addCityTroop(CityTroop t) {
		cityTroop.add(t);
	}

	// 根据城ID获取驻军

	public ArrayList<CityTroop> getCityTroopsByTileID(int tileID) {
		// Only troops both from and in this tile with garrison type 1 count, which excludes
		// reinforcements and troops that are away.
		ArrayList<CityTroop> list = new ArrayList<CityTroop>();
		if (cityTroop != null && cityTroop.size() != 0) {
			for (CityTroop c : cityTroop) {
				if (c.getCityID() == tileID && c.getInCityID() == tileID
						&& c.getGarrisonType() == 1 && c.getQuantity() >= 0) {
					list.add(c);
				}
			}
		}
		return list;
	}

	/**
	 * Returns the quantity of the first garrison entry of the given troop type, not a sum over all
	 * entries of that type.
	 */
	public int getCitTroopsCountByTileID(int tileID, int type) {
		ArrayList<CityTroop> list = getCityTroopsByTileID(tileID);
		for (CityTroop c : list) {
			int armType = Armies.getTroopType(c.getTroopID());
			if (armType == type) {
				return c.getQuantity();
			}

		}
		return 0;
	}

	public int getCitPoneerTroopID(int tileID, int type) {
		ArrayList<CityTroop> list = getCityTroopsByTileID(tileID);
		for (CityTroop c : list) {
			int armType = Armies.getTroopType(c.getTroopID());
			if (armType == type) {
				return c.getTroopID();
			}

		}
		return 0;
	}

	// 去的当前城兵
	public ArrayList<CityTroop> getCurrentCityTroops() {

		return getCityTroopsByTileID(currentCity);
	}

	public User(Client client) {
		this.client = client;
	}

	/**
	 * The password is kept in sessionId, which getPwd returns.
	 */
	public void login(String username, String password) {
		this.username = username;
		this.sessionId = password;
	}

	/**
	 * Only ever sets the flag to true; passing false leaves it unchanged.
	 */
	public void svrLogin(boolean islogged) {
		if (islogged)
			this.isLogged = islogged;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	

	public String getPwd() {
		return this.sessionId;
	}

	public int getUserID() {
		return this.userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getCurrentCity() {
		return this.currentCity;
	}

	public void setCurrentCity(int cityID) {
		this.currentCity = cityID;
	}

	public void setCaptialID(int captialID) {
		this.captialID = captialID;
	}

	public int getCaptialID() {
		return captialID;
	}

	public void setTrideID(int trideID) {
		this.trideID = trideID;
	}

	public int getTrideID() {
		return trideID;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getGender() {
		return gender;
	}

	public void setPopulation(int population) {
		this.population = population;
	}

	public int getPopulation() {
		return this.population;
	}

	/**
	 * Read from the current city's info, not from the plus or plusEnd fields, and needs that city
	 * to be present.
	 */
	public boolean isPlus() {
		return getCityInfo().getIsPlus();
	}

	public void setPlusEnd(Date plusEnd) {
		this.plusEnd = plusEnd;
	}

	public Date getPlusEnd() {
		return plusEnd;
	}

	public void setAvatar(int avatar) {
		this.avatar = avatar;
	}

	public int getAvatar() {
		return avatar;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getDescribe() {
		return describe;
	}

	public void SetCityBuilds(ArrayList<Build> bs) {
		this.cityBuilds = bs;
	}

	public CityInfo getCityInfo(int tileId) {
		Iterator<CityInfo> it = cityInfos.iterator();
		CityInfo item;
		while (it.hasNext()) {
			item = it.next();
			if (item.getTileID() == tileId) {
				return item;
			}
		}
		return null;
	}

	public boolean CheckResouce(int wood, int clay, int iron, int food) {

		return getCityInfo().CheckResouce(wood, clay, iron, food);
	}

	public CityInfo getCityInfo() {

		return getCityInfo(currentCity);
	}

	/**
	 * Builds a placeholder for an empty resource point from the current city's field type, with
	 * status 1 and the current tile.
	 */
	public Build getCityResourceBuild(int pointId) {
		CityInfo cityInfo = getCityInfo();
		Build b = Buildings
				.getDefaultBuild(cityInfo.getFieldType(), pointId);
		b.setTileID(currentCity);
		b.setStatus(1);
		return b;
	}

	public ArrayList<Build> getCityBuilds() {
		return cityBuilds;
	}

	public synchronized void addCityBuild(Build b) {
		if (!hasCityBuild(b))
			cityBuilds.add(b);
	}

	public ArrayList<Build> CurrentCityBuilds() {
		return getCityBuildsByTileID(currentCity);
	}

	// 共享的结果列表，每次调用 getCityBuildsByTileID 时都会被清空重填
	ArrayList<Build> list = new ArrayList<Build>();

	// 根据城ID获取建筑
	public ArrayList<Build> getCityBuildsByTileID(int tileID) {

		list.clear();
		if (cityBuilds != null) {
			for (int i = 0; i < cityBuilds.size(); i++) {
				if (cityBuilds.get(i) != null
						&& cityBuilds.get(i).getTileID() == tileID) {
					list.add(cityBuilds.get(i));
				}
			}
		}
		return list;
	}

	/**
	 * Counts every build of this ID in the current city, one per point it occupies.
	 */
	public int GetBuildCount(int buildID) {

		return GetBuildCount(currentCity, buildID);
	}

	public int GetBuildCount(int tileID, int buildID) {

		ArrayList<Build> list = getCityBuildsByTileID(tileID);
		if (list.isEmpty()) {
			return 0;
		}
		Iterator<Build> it = list.iterator();
		int count = 0;
		Build b;
		while (it.hasNext()) {
			b = it.next();
			if (b.getBuildID() == buildID) {
				count++;
			}
		}
		return count;
	}

	// 返回城建築
	public ArrayList<Build> getCurrentCityBuilds() {
		return getCityBuildsByTileID(currentCity);
	}

	// 获取建筑最大等级
	public int getBuildMaxLevel(int buildID) {

		return getBuildMaxLevel(currentCity, buildID);
	}

	// 获取建筑最大等级
	public int getBuildMaxLevel(int tileID, int buildID) {

		ArrayList<Build> list = getCityBuildsByTileID(tileID);

		if (list.isEmpty()) {
			return 0;
		}

		Iterator<Build> it = list.iterator();
		Build b;
		int level = 0;

		while (it.hasNext()) {
			b = it.next();
			// Highest level among builds of this ID in the given city; 0 when none exist.
			if (b.getLevel() > level && b.getBuildID() == buildID) {
				level = b.getLevel();
			}
		}
		return level;
	}

	// 根据城ID和建筑位置ID 获取建筑
	public Build getBuild(int tileID, int pointID) {
		ArrayList<Build> list = getCityBuildsByTileID(tileID);

		if (!list.isEmpty()) {
			Iterator<Build> it2 = list.iterator();
			Build b;
			while (it2.hasNext()) {
				b = it2.next();
				if (b.getPointID() == pointID) {
					return b;
				}
			}
		}

		return null;
	}

	public Boolean hasBuild(int tileID, int buildID) {
		ArrayList<Build> list = getCityBuildsByTileID(tileID);

		if (!list.isEmpty()) {
			Iterator<Build> it = list.iterator();
			Build b;
			while (it.hasNext()) {
				b = it.next();
				if (b.getBuildID() == buildID) {
					return true;
				}
			}
		}
		return false;
	}

	// 是否有建筑
	public Boolean hasPointBuild(int tileID, int pointID) {
		ArrayList<Build> list = getCityBuildsByTileID(tileID);

		if (!list.isEmpty()) {
			Iterator<Build> it = list.iterator();
			Build b;
			while (it.hasNext()) {
				b = it.next();
				if (b.getPointID() == pointID) {
					// A build with ID above 4 at level 0 and status 1, like the placeholders from
					// getCityResourceBuild, counts as no building; any other build at the point
					// counts as present.
					return (b.getBuildID() > 4 && b.getLevel() == 0 && b
							.getStatus() == 1) ? false : true;
				}
			}
		}
		return false;
	}

	// 得到城主建筑
	public Build GetMainBuilding() {
		ArrayList<Build> list = getCityBuildsByTileID(currentCity);
		Iterator<Build> it = list.iterator();
		Build b;

		while (it.hasNext()) {
			b = it.next();
			// Returns the first build with ID 24 in the current city, the same ID getBuildTime
			// uses.
			if (b.getBuildID() == 24) {
				return b;
			}
		}

		return null;
	}

	// 根据id得到建筑
	public Build getBuildById(int buildId) {

		ArrayList<Build> list = getCityBuildsByTileID(currentCity);
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).getBuildID() == buildId) {
				return list.get(i);
			}
		}
		return null;
	}

	// 判断是否能修复
	public boolean checkCanFix(int buildID) {

		// Only one repair-type entry (action 3) can run at a time: false while any such entry in
		// the current city is unfinished and not yet due.
		ArrayList<BuildQueue> bqList = getCityBuildQueue();
		Iterator<BuildQueue> it = bqList.iterator();
		BuildQueue b;
		while (it.hasNext()) {
			b = it.next();
			if (b.getTileID() == currentCity
					&& b.getBuildAction() == 3) {
				if ((!b.getCompleted() && b.getDueTime().getTime() > MConsCalculate
						.getCurrentTime())) {
					return false;
				}

			}
		}
		return true;
	}

	// 判断建筑队列是否还有空位
	public Boolean checkCanBuilding(int buildID) {
		// Slots start at 1, become 2 for tribe 1, then grow by the VIP bonus; e.g. tribe 1 with a
		// VIP bonus of 0 has 2 slots, so two unfinished, not-yet-due entries in the current city
		// return false. Action-3 entries do not use a slot.
		int queueCount = 1;

		int count = 0;
		if (trideID == 1) {
			queueCount = 2;
		}
		queueCount += MConsCalculate.getVIPBuildingCount(vip);

		ArrayList<BuildQueue> bqList = getCityBuildQueue();

		Iterator<BuildQueue> it = bqList.iterator();
		BuildQueue b;

		while (it.hasNext()) {
			b = it.next();

			if (b.getTileID() != currentCity)
				continue;

			if (!b.getCompleted()
					&& b.getDueTime().getTime() > MConsCalculate
							.getCurrentTime()
					&& (b.getBuildAction() != 3)) {
				count++;

			}
			if (queueCount <= count) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Same slot count as the one-argument version plus the given user's extra build slots.
	 */
	public Boolean checkCanBuilding(int buildID, User user) {
		int queueCount = 1;

		int count = 0;
		if (trideID == 1) {
			queueCount = 2;
		}
		queueCount += MConsCalculate.getVIPBuildingCount(vip);
		queueCount += user.getExtBuild();

		ArrayList<BuildQueue> bqList = getCityBuildQueue();

		Iterator<BuildQueue> it = bqList.iterator();
		BuildQueue b;

		while (it.hasNext()) {
			b = it.next();

			if (b.getTileID() != currentCity)
				continue;

			if (!b.getCompleted()
					&& b.getDueTime().getTime() > MConsCalculate
							.getCurrentTime()
					&& (b.getBuildAction() != 3)) {
				count++;

			}
			if (queueCount <= count) {
				return false;
			}
		}

		return true;
	}

	public Boolean hasPointBuild(int pointID) {
		return hasPointBuild(currentCity, pointID);
	}

	// 得到指定位置 的建筑图片
	public Bitmap getBuildSrcById(int pointId) {
		Build b = getBuild(pointId);
		if (b == null && pointId <= 18) {
			b = this.getCityResourceBuild(pointId);
		}
		if (b == null) {
			return null;
		} else {
			return (b.getStatus() == 2) ? MGameApplication.Instance()
					.getGameResource().getBuildUpgradeBitmap()
					: MGameApplication.Instance().getGameResource()
							.getBuildBitmap(trideID, b.getBuildID());
		}
	}

	/**
	 * Like getBuildSrcById but always shows the tribe image, even while the build is upgrading.
	 */
	public Bitmap getBuildSrcById2(int pointId) {
		Build b = getBuild(pointId);
		if (b == null && pointId <= 18) {
			b = this.getCityResourceBuild(pointId);
		}
		if (b == null) {
			return null;
		} else {
			return MGameApplication.Instance().getGameResource()
					.getBuildBitmap(trideID, b.getBuildID());
		}

	}

	public int getBuildLevel(int pointID) {
		return getBuildLevel(currentCity, pointID);
	}

	// 返回指定位置的建筑等级
	public int getBuildLevel(int cityID, int pointID) {

		Build b = getBuild(cityID, pointID);
		if (b != null)
			return b.getLevel();
		return 0;
	}

	/**
	 * Scans builds in all cities, not only the current one, and returns -1 rather than 0 when none
	 * have this ID.
	 */
	public int getMaxBuildLevel(int builedId) {
		int level = -1;
		Iterator<Build> it = cityBuilds.iterator();
		Build b;
		while (it.hasNext()) {
			b = it.next();
			if (b != null) {
				if (b.getBuildID() == builedId && b.getLevel() > level) {
					level = b.getLevel();
				}
			}
		}
		return level;
	}

	public Boolean hasBuild(int buildID) {
		return hasBuild(currentCity, buildID);
	}

	// 返回建筑信息of指定位置
	public Build getBuild(int pointID) {
		return getBuild(currentCity, pointID);
	}

	// 是否有建筑
	public Boolean hasCityBuild(Build cb) {

		// Two builds are the same when tile and point match; build ID and level are not compared.
		Iterator<Build> it = cityBuilds.iterator();
		Build b;
		while (it.hasNext()) {
			b = it.next();
			if (b.getTileID().intValue() == cb.getTileID().intValue()
					&& b.getPointID().intValue() == cb.getPointID().intValue()) {
				return true;
			}
		}
		return false;
	}

	public void setAllyID(int allyID) {
		this.allyID = allyID;
	}

	public int getAllyID() {
		return allyID;
	}

	public void setAllyName(String allyName) {
		this.allyName = allyName;
	}

	public String getAllyName() {
		return allyName;
	}

	public void getPioneerCount(int currentCity) {

	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public void setCulturePoints(int culturePoints) {
		this.culturePoints = culturePoints;
	}

	public int getCulturePoints() {
		return culturePoints;
	}

	public int getMilitaryRank() {
		return militaryRank;
	}

	public void setMilitaryRank(int militaryRank) {
		this.militaryRank = militaryRank;
	}

	public String getRankName() {
		return rankName;
	}

	public void setRankName(String rankName) {
		this.rankName = rankName;
	}

	public int getBind() {
		return bind;
	}

	public void setBind(int bind) {
		this.bind = bind;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	private ArrayList<BattleTeams> battleTeams;

	public void setBattleTeams(ArrayList<BattleTeams> battleTeams) {
		this.battleTeams = battleTeams;
	}

	public ArrayList<BattleTeams> getBattleTeams() {
		return battleTeams;
	}

	/**
	 * Returns the first nonzero team value, or 0 when none is set; battleTeams must have been set
	 * first.
	 */
	public int getMyTeamID() {
		for (BattleTeams team : battleTeams) {
			if (team.getMyTeam() != 0) {
				return team.getMyTeam();
			}

		}
		return 0;
	}
}
