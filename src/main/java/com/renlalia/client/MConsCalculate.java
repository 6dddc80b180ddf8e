/*
 * Holds the client's static game tables and its shared logic for sending commands and running
 * timed queues. The level-indexed tables cover storage, resource output, culture points, carry,
 * trading and VIP values, plus hero skill values with their images and names. Commands go through
 * one lazily fetched Client, and sendCmd starts a reconnect when the socket is found closed.
 * setTimeLogin must run before the queue checks, because getCurrentTime uses the offset it stores.
 * setTimeFromLogin then advances the build, conscription, military science and combat queues,
 * changing the shared User and Armies data in place, and cleanQueue later drops finished entries.
 */
package com.renlalia.client;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.renlalia.broadcast.LoginAction3;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.v2.CityView;
import com.renlalia.v2.GameSceneActivity;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.MManager;

import hy.ysg.uc.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MConsCalculate {
	/**
	 * Returned by most lookups for an out-of-range index; it is negative, so callers that add it
	 * without checking get a smaller total.
	 */
	public static final int ERROR_CODE = -2037;

	/**
	 * Indexed by building level 0 to 20, for example getCapacity(3) returns 2300.
	 */
	private static int capacities[] = { 800, 1200, 1700, 2300, 3100, 4000, 5000, 6300, 7800, 9600, 11800, 14400, 17600,
			21400, 25900, 31300, 37900, 45700, 55100, 66400, 80000 };
	public static int Combat_queue_account[] = { 50, 100, 200, 500 };

	/**
	 * Indexed by level 0 to 10 and used only for building ID 34 in getCapacity(User, int, int);
	 * level 0 adds nothing.
	 */
	private static int superCapacities[] = { 0, 80000, 160000, 320000, 480000, 640000, 800000, 960000, 1140000,
			1280000, 1760000 };
	/**
	 * Cumulative output per level: getResOutput returns the gain over the previous level and
	 * getResOutput1 returns the entry itself.
	 */
	private static int resOutputDict[] = { 100, 130, 160, 190, 220, 260, 310, 360, 430, 500, 600, 720, 850, 1000, 1130,
			1330, 1570, 1840, 2170, 2550, 3000 };
	/**
	 * Indexed by city count; getCulturePoints rejects 0, so the first entry is never returned.
	 */
	private static int cfgCulturePoints[] = { 0, 2000, 4000, 6000, 10000, 20000, 40000 };
	public static String netMode = "", serverCode = "-1";
	public static Map<String, String> propertiesMap = new HashMap<String, String>();
	/**
	 * Set to true when sendCmd starts a reconnect; while true, sendCmd only logs commands other
	 * than login and logout and does not send them.
	 */
	public static boolean isOpen = false;
	private static long timeLogin = 0;// 登陆服务器时间
	/**
	 * Local clock minus the server time given to setTimeLogin, so getCurrentTime is the server
	 * time plus the local time elapsed since then: login 1000 at local 5000 gives offset 4000, and
	 * local 7000 then reads as 3000.
	 */
	private static long timeOfServer = 0;// 登陆后服务器时间和本地相差毫秒数
	public static long timeClose = 0;// 断线时间
	/**
	 * When false, setTimeFromLogin skips all four queue checks.
	 */
	public static boolean isOpenTrun = true;

	/**
	 * Each entry is a sendCommandDelay argument list: a command name first and a Long enqueue time
	 * last, with an optional argument in between.
	 */
	private static List<Object[]> listCommand = new ArrayList<Object[]>();

	/** 处理升级和训练队列时间间隙 */
	public static final int clean_time_interval = 60 * 1000;
	/**
	 * Zero means cleanQueue has not started its timer; otherwise it holds the time of the last
	 * prune.
	 */
	public static long clean_time_int = 0;
	/** 英雄技能 **/
	public static long[] heroSkillArr = new long[] { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 1024 * 4,
			1024 * 8, 1024 * 16, 1024 * 32, 1024 * 64, 1024 * 128, 1024 * 256, 1024 * 512, 1024 * 1024, 1024 * 1024 * 2,
			1024 * 1024 * 4, 1024 * 1024 * 8, 1024 * 1024 * 16, 1024 * 1024 * 32, 1024 * 1024 * 64, 1024 * 1024 * 128 };

	/**
	 * Aligned by index with heroSkillArr and heroSkillNameResArr: index i holds the skill value 2
	 * to the power i, its image and its name, 28 entries in each array.
	 */
	public static int[] heroDrawableArr = new int[] { R.drawable.hero_skill_1, R.drawable.hero_skill_2,
			R.drawable.hero_skill_4, R.drawable.hero_skill_8, R.drawable.hero_skill_16, R.drawable.hero_skill_32,
			R.drawable.hero_skill_64, R.drawable.hero_skill_128, R.drawable.hero_skill_256, R.drawable.hero_skill_512,
			R.drawable.hero_skill_1024, R.drawable.hero_skill_2048, R.drawable.hero_skill_4096,
			R.drawable.hero_skill_8192, R.drawable.hero_skill_16384, R.drawable.hero_skill_32768,
			R.drawable.hero_skill_65536, R.drawable.hero_skill_131072, R.drawable.hero_skill_262144,
			R.drawable.hero_skill_524288, R.drawable.hero_skill_1048576, R.drawable.hero_skill_2097152,
			R.drawable.hero_skill_4194304, R.drawable.hero_skill_8388608, R.drawable.hero_skill_16777216,
			R.drawable.hero_skill_33554432, R.drawable.hero_skill_67108864, R.drawable.hero_skill_134217728 };

	public static int[] heroSkillNameResArr = new int[] { R.string.hero_skill_1, R.string.hero_skill_2,
			R.string.hero_skill_4, R.string.hero_skill_8, R.string.hero_skill_16, R.string.hero_skill_32,
			R.string.hero_skill_64, R.string.hero_skill_128, R.string.hero_skill_256, R.string.hero_skill_512,
			R.string.hero_skill_1024, R.string.hero_skill_2048, R.string.hero_skill_4096, R.string.hero_skill_8192,
			R.string.hero_skill_16384, R.string.hero_skill_32768, R.string.hero_skill_65536, R.string.hero_skill_131072,
			R.string.hero_skill_262144, R.string.hero_skill_524288, R.string.hero_skill_1048576,
			R.string.hero_skill_2097152, R.string.hero_skill_4194304, R.string.hero_skill_8388608,
			R.string.hero_skill_16777216, R.string.hero_skill_33554432, R.string.hero_skill_67108864,
			R.string.hero_skill_134217728 };

	/**
	 * Read by getVIPAmount at index level minus one; vipAmount_en is the other table used when the
	 * selected server passes checkPaypal(1).
	 */
	private static int[] vipAmount = { 0, 50, 100, 200, 500, 1000, 1800, 3000, 5000, 8000 };
	private static int[] vipAmount_en = { 0, 10, 20, 35, 85, 170, 300, 500, 840, 1350 };
	/**
	 * The following tables have 11 entries each and are indexed directly by VIP level 0 to 10.
	 */
	private static int[] vipOutputAddition = { 100, 100, 100, 100, 100, 100, 105, 110, 115, 120, 125 };
	private static int[] vipbuildupgrade = { 4, 4, 5, 6, 7, 7, 8, 8, 9, 9, 10 };
	private static int[] vipbuildingcount = { 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 4 };
	private static int[] vipAttackPlus = { 100, 100, 100, 100, 100, 100, 100, 100, 110, 115, 120 };
	private static int[] vipDefendPlus = { 100, 100, 100, 100, 100, 100, 100, 105, 110, 115, 120 };

	public static int getCapacity(int level) {
		if (level > -1 && level < capacities.length)
			return capacities[level];
		return ERROR_CODE;
	}

	public static int getSuperCapacity(int level) {
		if (level > -1 && level < superCapacities.length) {
			return superCapacities[level];
		}
		return ERROR_CODE;
	}

	/**
	 * Level 0 returns 100, the same as the first entry; level n returns the step from n-1 to n,
	 * for example level 5 gives 260 - 220 = 40. checkBuilds adds this step when a resource field
	 * finishes.
	 */
	public static int getResOutput(int level) {
		if (level == 0)
			return 100;
		return level > 0 && level < resOutputDict.length ? resOutputDict[level] - resOutputDict[level - 1] : ERROR_CODE;
	}

	/**
	 * Returns the cumulative value instead, for example level 5 gives 260.
	 */
	public static int getResOutput1(int level) {
		if (level == 0)
			return 100;
		return level > 0 && level < resOutputDict.length ? resOutputDict[level] : ERROR_CODE;
	}

	public static int getCulturePoints(int cityNum) {
		return cityNum > 0 && cityNum < cfgCulturePoints.length ? cfgCulturePoints[cityNum] : ERROR_CODE;
	}

	/**
	 * Tribes 1, 2 and 3 carry 1000, 1500 and 2000; other IDs keep 1000. Each mLevel adds 10% and
	 * the result is cut to an int: tribe 2 at mLevel 5 gives 1500 * 1.5 = 2250.
	 */
	public static int getCarryByTribeID(int traibeID, int mLevel) {
		int carry = 1000;
		switch (traibeID) {
		case 1:
			carry = 1000;
			break;
		case 2:
			carry = 1500;
			break;
		case 3:
			carry = 2000;
			break;
		}
		return (int) (carry * (1 + mLevel * 0.1f));
	}

	public static User getUserInfo() {
		return MGameApplication.Instance().getUser_2();
	}

	/**
	 * Fetched from the application on first use and kept; it is not fetched again once non-null.
	 */
	private static Client client;

	public static void sendCmd(String cmd) {
		sendCmd(null, cmd);
	}

	/**
	 * Wraps the array in a CommandEvent and passes it to client.notifyCommandRecived instead of
	 * client.send; if no client is available, it is dropped.
	 */
	public static void sendClintCmd(Object[] object) {
		CommandEvent commandEvent = new CommandEvent(object);
		if (client == null) {
			client = MGameApplication.Instance().getClient();
		}
		if (client != null) {
			client.notifyCommandRecived(commandEvent);
		}
	}

	/**
	 * Commands starting with "/login" and the exact "logout" always go straight to the socket.
	 * Other commands are dropped while a reconnect runs. If the socket is closed and a game scene
	 * exists, a reconnect starts, or code 50 is pushed when there is no network. If it is closed
	 * and no scene exists, a timeout is pushed. Only otherwise is the command sent.
	 */
	public static void sendCmd(Context context, String cmd) {
		Utils.debug(MConsCalculate.class.getSimpleName(), "send:" + cmd + "context:" + context);
		if (client == null) {
			client = MGameApplication.Instance().getClient();
		}
		if (client != null) {
			if (cmd.startsWith("/login") || cmd.equals("logout")) {
				Utils.debug(MConsCalculate.class.getSimpleName(), "login or logout command");
				client.send(cmd);
			} else {
				if (isOpen) {
					Utils.debug(MConsCalculate.class.getSimpleName(), "connection action");
				} else {
					Context gameScene = MGameApplication.Instance().getCurrentGameSceneActivity();
					if (client.getSocket().isClientClosed() && gameScene != null) {

						Utils.debug(MConsCalculate.class.getSimpleName(), "断开连接!");
						if (context != null) {
							// context must be an Activity here, or the cast throws
							// ClassCastException; the game scene itself is not finished.
							Activity activity = (Activity) context;
							if (!(activity instanceof GameSceneActivity)) {
								activity.finish();
							}
						}
						if (Utils.isNetworkAvailable(gameScene)) {
							// Set before LoginAction3 starts, so sends made during the reconnect
							// are dropped instead of starting a second one.
							isOpen = true;
							MManager.opWifiLock(gameScene);
							Orderbroadcast.forwardCommandPush(MConstant.COMMOND_CODE_CLOSE_DIA, null);
							MGameApplication.Instance().getClient().closeCommandListener("COMMOND_CODE_CLOSE_DIA");
							Orderbroadcast.cleanCommand();
							new LoginAction3(gameScene, Looper.myLooper());
						} else {
							Orderbroadcast.forwardCommandPush(GameSceneActivity.class.getName(), 50, null);
							Utils.debug(MConsCalculate.class.getSimpleName(), "没有网络");
						}
					} else if (client.getSocket().isClientClosed() && gameScene == null) {
						Utils.debug("MSocket", "2");
						Orderbroadcast.forwardCommandPush(MConstant.COMMOND_CODE_CLOSE_TIMEOUT, new String[] { "2" });

					} else {
						client.send(cmd);
					}
				}
			}
		}
	}

	private static Maintenance maintenanceInfo;

	/**
	 * Returns whatever setMaintenanceInfo last stored, which is null until it is called.
	 */
	public static Maintenance getMaintenanceInfo() {
		new Maintenance();
		return maintenanceInfo;
	}

	public static void setMaintenanceInfo(Maintenance maintenanceInfo) {
		MConsCalculate.maintenanceInfo = maintenanceInfo;
	}

	public static long getTimeLogin() {
		return timeLogin;
	}

	/**
	 * The offset is taken against the local clock at this call, so call it as soon as the server
	 * time arrives.
	 */
	public static void setTimeLogin(long timeLogin) {
		MConsCalculate.timeLogin = timeLogin;
		Date date = new Date();
		long rt = date.getTime();
		MConsCalculate.timeOfServer = rt - timeLogin;
	}

	/**
	 * Runs the checks in a fixed order: builds, conscription, military science, then combat
	 * marches, which also flushes delayed commands.
	 */
	public static void setTimeFromLogin() {
		if (isOpenTrun) {
			checkBuilds();
			checkTroops();
			checkMilitaryScienceTroops();
			checkCombatQueue();
		}
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis() - timeOfServer;
	}

	/**
	 * Each unfinished entry whose due time has passed is applied to its Build. rate is +1 when the
	 * level rises and -1 otherwise, and population moves by upkeep times rate. An entry whose
	 * Build is not found stays unfinished and is retried on the next call. Finishing a build needs
	 * a current game scene, because redraw is called on it.
	 */
	public static synchronized void checkBuilds() {
		User ui = getUserInfo();
		ArrayList<BuildQueue> cityBuildQueue = ui.getCityBuildQueue();
		int jTop = cityBuildQueue.size();
		for (int j = 0; j < jTop; j++) {
			BuildQueue bq = cityBuildQueue.get(j);
			if (bq.getCompleted()) {
				continue;
			}
			CityInfo ci = ui.getCityInfo(bq.getTileID());
			int rate = -1;
			if (bq.getDueTime().getTime() <= getCurrentTime()) {
				Build build = ui.getBuild(bq.getTileID(), bq.getPointID());
				if (build != null) {
					bq.setCompleted(true);
					if (build.getLevel() < bq.getLevel()) {
						rate = 1;
					}
					build.setLevel(bq.getLevel());
					build.setStatus(1);
					// A null historic maximum counts as never recorded.
					if (build.getHisMaxLvl() == null || build.getHisMaxLvl() < build.getLevel()) {
						build.setHisMaxLvl(build.getLevel());
					}
					// Building IDs 1, 4, 3 and 2 add the one-level output step to wood, food, iron
					// and clay.
					if (build.getBuildID() == 1) {
						ci.addOutWood(getResOutput(build.getLevel()));
					} else if (build.getBuildID() == 4) {
						ci.addOutFood(getResOutput(build.getLevel()));
					} else if (build.getBuildID() == 3) {
						ci.addOutIron(getResOutput(build.getLevel()));
					} else if (build.getBuildID() == 2) {
						ci.addOutClay(getResOutput(build.getLevel()));
					} else if (build.getBuildID() == 34 || build.getBuildID() == 10 || build.getBuildID() == 11) {
						ci.setWarehouseCapacity(getCapacity(ui, bq.getTileID(), 10) + getCapacity(ui, bq.getTileID(), 34));
						ci.setGranaryCapacity(getCapacity(ui, bq.getTileID(), 11) + getCapacity(ui, bq.getTileID(), 34));
					}
					// The cost and upkeep are read at the queue's target level, not the level the
					// building had before.
					BuildCost bc = Buildings.getBuildCost(build.getBuildID(), bq.getLevel());
					if (bc != null) {
						int upKeep = bc.getUpkeep();
						ci.setPopulation(ci.getPopulation() + upKeep * rate);
						ui.setPopulation(ui.getPopulation() + upKeep * rate);
						ui.updateFood(build.getTileID(), upKeep);
					}
					// A building demolished to level 0 on a point above 18 is removed from the
					// city's list instead of being kept at level 0.
					if (rate == -1 && build.getLevel() == 0 && build.getPointID() > 18) {
						// 拆除任务完成后修改状态
						ui.getCityBuilds().remove(build);
					}
					CityView.initDrawBuilds();
					GameSceneActivity gameScene = MGameApplication.Instance().getCurrentGameSceneActivity();
					gameScene.redraw();

				}
			}
		}

	}

	/**
	 * Adds the capacity of every building of this ID on the tile, reading superCapacities for ID
	 * 34. If 10 or 11 sums to 0, it uses 800, but 34 stays 0; an out-of-range level adds
	 * ERROR_CODE to the sum.
	 */
	public static int getCapacity(User ui, int tileID, int buildID) {
		int c = 0;
		ArrayList<Build> upgradedBuilds = ui.getCityBuilds();
		int iMax = upgradedBuilds.size();

		for (int i = 0; i < iMax; i++) {
			Build build = upgradedBuilds.get(i);
			if (build.getTileID() == tileID && build.getBuildID() == buildID) {
				if (34 == buildID) {
					c += MConsCalculate.getSuperCapacity(build.getLevel());
				} else {
					c += MConsCalculate.getCapacity(build.getLevel());
				}
			}
		}
		// 没仓库
		if (buildID == 10 || buildID == 11) {
			if (c == 0) {
				c = 800;
			}
		}
		return c;
	}

	public static void checkTroops() {
		checkTroops(false, 0, 0);
	}

	/**
	 * When type is true, entries of cityid whose arm type fits type2 finish at once: 1 covers arm
	 * types 1 and 4, 2 covers 2, and 8 covers 8. A unitTraining of -1 also finishes an entry at
	 * once. Any other due entry yields one unit per call, even if several intervals have passed.
	 */
	public static synchronized void checkTroops(boolean type, int cityid, int type2) {
		User ui = getUserInfo();
		List<ConscriptionQueue> car = Armies.getConscriptList();

		if (car != null && car.size() > 0) {
			int iMax = car.size();
			for (int i = 0; i < iMax; i++) {
				ConscriptionQueue cq = car.get(i);
				if (!cq.getCompleted()) {
					Arm arm = Armies.getArm(cq.getTroopID());
					int armtype = arm.getArmType();
					boolean isTrain = false;
					if (type && cq.getCityID() == cityid) {
						switch (type2) {
						case 1:
							if (armtype == 1 || armtype == 4) {
								isTrain = true;
							}
							break;
						case 2:
							if (armtype == 2) {
								isTrain = true;
							}
							break;

						case 8:
							if (armtype == 8) {
								isTrain = true;
							}
							break;
						}
					}
					if (cq.getUnitTraining() == -1) {
						isTrain = true;
					}
					if (isTrain || (!cq.getCompleted() && cq.getNextUnit().getTime() <= getCurrentTime())) {
						int total = cq.getTotal();
						int count = 1;
						// A finished entry hands over its whole remaining total in one call and
						// clears its times, so it is never counted twice.
						if (total == 1 || isTrain) {
							cq.setCompleted(true);
							cq.setDueTime(null);
							cq.setNextUnit(null);
							cq.setTotal(0);
							count = total;
						} else {
							cq.setTotal(total - 1);
							// unitTraining is in seconds: total 3 with 30 gives one unit, leaves
							// 2, and sets the next unit 30000 ms from now.
							cq.setNextUnit(new Date(cq.getUnitTraining() * 1000l + getCurrentTime()));
						}
						createTroops(arm, cq.getTroopID(), cq.getCityID(), count);
						CityInfo city = ui.getCityInfo(cq.getCityID());
						if (city != null) {
							int troopUpkeep = city.getTroopsUpkeep();
							// Upkeep grows by the arm's upkeep times the units added in this call.
							city.setTroopsUpkeep(troopUpkeep + arm.getUpkeep() * count);
						}
					}
				}
			}
		}

	}

	/**
	 * Adds num to the home stack, meaning the entry for this city, stationed in the same city,
	 * with garrison type 1 and the same troop; if none exists, it creates a stack with those
	 * fields.
	 */
	private static void createTroops(Arm arm, int troopsID, int cityID, int num) {
		ArrayList<CityTroop> myTroops = MConsCalculate.getUserInfo().getCityTroop();
		boolean addflag = false;
		if (myTroops != null) {
			int length = myTroops.size();
			for (int j = 0; j < length; j++) {
				CityTroop ct = myTroops.get(j);
				if (ct.getCityID() == cityID) {
					if (ct.getInCityID() == cityID) {
						if (ct.getGarrisonType() == 1) {
							if (ct.getTroopID() == troopsID) {
								int quantity = ct.getQuantity() + num;
								ct.setQuantity(quantity);
								addflag = true;
								break;
							}
						}
					}
				}
			}
		} else {
			myTroops = new ArrayList<CityTroop>();
		}
		if (!addflag) {
			// A new stack copies the city's researched attack and defend levels for this troop, or
			// uses 0 when no research exists.
			CityMilitaryScience science = Armies.getCityMilitaryScience(troopsID, cityID);
			CityTroop city = new CityTroop();
			if (science != null) {
				city.setAttackLevel(science.getAttackLevel());
				city.setDefendLevel(science.getDefendLevel());
			} else {
				city.setAttackLevel(0);
				city.setDefendLevel(0);
			}
			city.setArmType(arm.getArmType());
			city.setCityID(cityID);
			city.setCountingLoss(0);
			city.setGarrisonType(1);
			city.setInCityID(cityID);
			city.setName(arm.getName());
			city.setQuantity(num);
			city.setTroopID(troopsID);
			city.setUserID(MConsCalculate.getUserInfo().getUserID());
			myTroops.add(city);
		}
	}

	/**
	 * Returns the 32-character uppercase hex MD5 of the UTF-8 bytes. A missing MD5 algorithm ends
	 * the process; a null str throws.
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.exit(-1);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// Bytes below 0x10 give one hex digit, so a 0 is added in front: 0x0A becomes "0a",
			// which is later uppercased.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString().toUpperCase();
	}

	/** 检查军事科技升级 */
	public static synchronized void checkMilitaryScienceTroops() {
		// Entries due and unfinished are marked done, with their due time reset to now. Science
		// type 2 sets attack level, type 3 sets defend level, and any other type marks the troop
		// researched on the matching troop and village entry. Armies.setMilitrayList is called
		// only when a new entry is created.
		List<TroopsScienceQueue> car = MGameApplication.Instance().getUser_2().getTroopsScienceQueue();
		if (car != null && car.size() > 0) {
			int iMax = car.size();
			for (int i = 0; i < iMax; i++) {
				TroopsScienceQueue cq = car.get(i);

				if (cq == null) {
					continue;
				}
				if (!cq.getCompleted() && cq.getDueTime().getTime() <= getCurrentTime()) {
					List<CityMilitaryScience> myTroops = Armies.getMilitaryScience();
					cq.setCompleted(true);
					cq.setDueTime(new Date());
					boolean addflag = false;
					int type = cq.getScienceType();
					Utils.debug("science troopID:" + cq.getTroopID() + " type: " + type);
					if (myTroops != null) {
						int length = myTroops.size();
						for (int j = 0; j < length; j++) {
							CityMilitaryScience ct = myTroops.get(j);
							// Compared through intValue because these are Integer objects, and ==
							// on them would compare references outside the small cached range.
							if (ct.getTroopID().intValue() == cq.getTroopID().intValue()
									&& cq.getCityID().intValue() == ct.getVillageID().intValue()) {

								if (type == 2) {
									ct.setAttackLevel(cq.getLevel());
								} else if (type == 3) {
									ct.setDefendLevel(cq.getLevel());
								} else {
									ct.setResearched(true);
								}
								addflag = true;
								break;
							}
						}
					} else {
						myTroops = new ArrayList<CityMilitaryScience>();
					}

					if (!addflag) {
						CityMilitaryScience science = new CityMilitaryScience();
						if (type == 2) {
							science.setAttackLevel(cq.getLevel());
							science.setDefendLevel(0);
						} else if (type == 3) {
							science.setDefendLevel(cq.getLevel());
							science.setAttackLevel(0);
						} else {
							science.setDefendLevel(0);
							science.setAttackLevel(0);
						}
						science.setResearched(true);
						science.setTroopID(cq.getTroopID());
						science.setVillageID(cq.getCityID());
						myTroops.add(science);
						Armies.setMilitrayList(myTroops);
					}
				}
			}
		}
	}

	/**** 暂存到发送队列 */
	private static void sendCommandDelay(Object... objs) {
		// With arguments, the list is added to the queue unless a queued entry of equal length
		// matches. A match on the first element alone by reference is enough, and literal names
		// are interned, so "getcitytroops" queued twice keeps one entry. With no arguments, it
		// sends every entry at least 3000 ms old and removes it.
		if (objs.length > 0) {
			boolean canSend = false;
			for (int i = 0; i < listCommand.size(); i++) {
				Object[] objects = listCommand.get(i);
				if (objects.length == objs.length) {
					for (int j = 0; j < objects.length - 1 && objects[j] == objs[j]; j++) {
						canSend = true;
					}
					if (canSend) {
						break;
					}
				}
			}
			if (!canSend) {
				listCommand.add(objs);
			}
		} else {
			for (int i = 0; i < listCommand.size(); i++) {
				Object[] command = listCommand.get(i);
				long sendTime = (Long) command[command.length - 1];
				if (getCurrentTime() - sendTime >= 3 * 1000) {
					// Three-element entries pass their middle value as the argument; two-element
					// entries pass null.
					Orderbroadcast.sendCommand((String) command[0], command.length > 2 ? command[1] : null);
					listCommand.remove(command);
				}
			}
		}
	}

	/**
	 * Handles each unfinished march whose arrival has passed, marking it done. Marches from other
	 * cities, or with march type 1, queue refreshes: getresource for the current city plus
	 * getcitytroops when the target is one of the user's cities, else only getcitytroops. Types 32
	 * and 16 also return the hero to its home city.
	 */
	public static synchronized void checkCombatQueue() {
		User ui = getUserInfo();
		ArrayList<CombatQueue> cityCombatQueue = ui.getCombatQueue();
		int jTop = cityCombatQueue.size();
		for (int j = 0; j < jTop; j++) {
			CombatQueue cq = cityCombatQueue.get(j);
			if (!cq.getCompleted() && cq.getArrivalTime().getTime() <= getCurrentTime()) {
				cq.setCompleted(true);
				if (!getUserInfo().isMyCity(cq.getFromCityID()) || cq.getMarchType() == 1) {
					if (getUserInfo().isMyCity(cq.getToCityID())) {
						if (cq.getMarchType() == 32 || cq.getMarchType() == 16) {

							if (cq.getHeroID() != 0) {
								Hero hero = getUserInfo().getHeroById(cq.getHeroID());
								Utils.debug("checkCombatQueue", "" + hero);
								if (hero != null) {
									hero.setInCityID(hero.getCityID());
									Orderbroadcast.sendCommandName(GameSceneActivity.class.getName(), 47,
											"userheros", 1);
								}
							}

							sendCommandDelay("getresource", getUserInfo().getCurrentCity(), getCurrentTime());
							sendCommandDelay("getcitytroops", getCurrentTime());
						} else {
							sendCommandDelay("getresource", getUserInfo().getCurrentCity(), getCurrentTime());
							sendCommandDelay("getcitytroops", getCurrentTime());
						}
					} else {
						sendCommandDelay("getcitytroops", getCurrentTime());
					}
				}
			}
		}

		// Flushes on every call, so refreshes queued on earlier calls go out once they are 3
		// seconds old.
		sendCommandDelay();
	}

	/**
	 * The first call only starts the timer. Later calls at least 60 seconds apart replace the
	 * combat, science, build and conscription lists with new lists holding only non-null
	 * unfinished entries. Any list fetched before that still holds the finished entries.
	 */
	public static void cleanQueue(int uid) {
		if (clean_time_int == 0) {
			clean_time_int = getCurrentTime();
		} else {
			if (getCurrentTime() - clean_time_int >= clean_time_interval) {
				ArrayList<CombatQueue> list = getUserInfo().getCombatQueue();
				ArrayList<CombatQueue> newlist = new ArrayList<CombatQueue>();
				if (list != null) {
					int jTop = list.size();
					for (int j = 0; j < jTop; j++) {
						CombatQueue cq = list.get(j);
						if (cq == null || cq.getCompleted()) {
							continue;
						}
						newlist.add(cq);
					}
				}
				getUserInfo().setCombatQueue(newlist);

				ArrayList<TroopsScienceQueue> cons = getUserInfo().getTroopsScienceQueue();
				ArrayList<TroopsScienceQueue> newcons = new ArrayList<TroopsScienceQueue>();
				if (cons != null) {
					int iMax = cons.size();
					for (int i = 0; i < iMax; i++) {
						TroopsScienceQueue cq = cons.get(i);
						if (cq == null || cq.getCompleted()) {
							continue;
						}
						newcons.add(cq);
					}
				}
				getUserInfo().setTropsScienceQueue(newcons);

				ArrayList<BuildQueue> list2 = getUserInfo().getCityBuildQueue();
				ArrayList<BuildQueue> newlist2 = new ArrayList<BuildQueue>();
				if (list2 != null) {
					int jTop = list2.size();
					for (int j = 0; j < jTop; j++) {
						BuildQueue cq = list2.get(j);
						if (cq == null || cq.getCompleted()) {
							continue;
						}
						newlist2.add(cq);
					}
				}
				getUserInfo().setCityBuildQueue(newlist2);

				List<ConscriptionQueue> cons2 = Armies.getConscriptList();
				ArrayList<ConscriptionQueue> newcons2 = new ArrayList<ConscriptionQueue>();
				if (cons2 != null) {
					int iMax = cons2.size();
					for (int i = 0; i < iMax; i++) {
						ConscriptionQueue cq = cons2.get(i);
						if (cq == null || cq.getCompleted()) {
							continue;
						}
						newcons2.add(cq);
					}
				}
				Armies.setConscriptList(newcons2);

				clean_time_int = getCurrentTime();
			}
		}
	}

	/**
	 * Maps "zh-CN" and "zh-TW" to "zh", "en-US" to "en", "ja-JP" to "ja", "tr-TR" to the default
	 * "en", and returns any other value unchanged; null throws.
	 */
	public static String getLangaugeKey(String newValue) {
		String result = Locale.ENGLISH.getLanguage();
		Utils.debug("------getLangaugeKey-----", newValue);
		if (newValue.equals("zh-CN")) {
			result = Locale.SIMPLIFIED_CHINESE.getLanguage();
		} else if (newValue.equals("zh-TW")) {
			result = Locale.TRADITIONAL_CHINESE.getLanguage();
		} else if (newValue.equals("en-US")) {
			result = Locale.ENGLISH.getLanguage();
		} else if (newValue.equals("ja-JP")) {
			result = Locale.JAPANESE.getLanguage();
		} else if (!newValue.equals("tr-TR")) {
			result = newValue;
		}
		Utils.debug("------getLangaugeKey-----", result);
		return result;
	}

	/** 商人交易中心获取基础量 */
	public static int getTradingCenterOutputByLevel(int level) {
		// Levels 1 to 10 map to a base amount, for example level 1 to 300 and level 10 to 60000;
		// any other level gives 0.
		int result = 0;
		switch (level - 1) {
		case 0:
			result = 300;
			break;
		case 1:
			result = 500;
			break;
		case 2:
			result = 720;
			break;
		case 3:
			result = 1000;
			break;
		case 4:
			result = 1350;
			break;
		case 5:
			result = 1800;
			break;
		case 6:
			result = 2300;
			break;
		case 7:
			result = 5000;
			break;
		case 8:
			result = 10000;
			break;
		case 9:
			result = 60000;
			break;
		default:
			break;
		}
		return result;
	}

	public static int getVIPAmount(int level) {
		// Accepts levels 1 to 10 and reads index level minus one. payId starts at 0, so the choice
		// of table depends only on the selected server's checkPaypal(1): level 3 gives 20 when it
		// passes and 100 when it does not.
		if (level > 0 && level <= vipAmount.length) {
			int payId = 0;
			int defPayId = payId;
			ServerInfo ssi = MGameApplication.Instance().getServer().getSelectedServer();
			if (defPayId == 7 || (ssi != null && ssi.checkPaypal(1))) {
				defPayId = 3;
			}
			if (defPayId == 100) {
				defPayId = 3;
			}
			boolean isEn = defPayId == 3;
			return isEn ? vipAmount_en[level - 1] : vipAmount[level - 1];
		}
		return ERROR_CODE;
	}

	public static int getVIPOutputAddition(int level) {
		// The VIP lookups below accept levels 0 to 10 and return ERROR_CODE otherwise.
		if (level < 0 || level >= vipOutputAddition.length)
			return ERROR_CODE;
		return vipOutputAddition[level];
	}

	public static int getVIPLvlByWarehouse(int level) {
		if (level < 0 || level >= vipbuildupgrade.length)
			return ERROR_CODE;
		return vipbuildupgrade[level];
	}

	public static int getVIPBuildingCount(int level) {
		if (level < 0 || level >= vipbuildingcount.length)
			return ERROR_CODE;
		return vipbuildingcount[level];
	}

	public static int GetVIPDefendPlus(int level) {
		// An out-of-range level returns 100, the value of levels 0 to 6, instead of ERROR_CODE.
		if (level < 0 || level >= vipDefendPlus.length) {
			return 100;
		}
		return vipDefendPlus[level];
	}

	public static int GetVIPAttackPlus(int level) {
		// An out-of-range level returns 100, the value of levels 0 to 7, instead of ERROR_CODE.
		if (level < 0 || level >= vipAttackPlus.length) {
			return 100;
		}
		return vipAttackPlus[level];
	}

}
