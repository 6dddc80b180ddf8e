/*
 * Static helpers for marches and combat. They encode resources and troops as pipe-separated
 * strings, count marches, find the slowest speed in a troop group, and compute travel distance and
 * time on a map whose axes wrap around. Every distance first measures each axis with
 * getAbsSideLength and then takes the Euclidean length. Times turn a distance and a speed per hour
 * into seconds; with a tournament-square level above zero, the part of a trip beyond 30 tiles gets
 * a speed bonus.
 */
package com.renlalia.v2;

import android.graphics.Point;

import com.renlalia.client.Arm;
import com.renlalia.client.ArmItem;
import com.renlalia.client.Armies;
import com.renlalia.client.Build;
import com.renlalia.client.CityTroop;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.List;

public class Combats {

	/**
	 * Half the width of a wrapping map; the side is MaxDimension*2 + 2 = 802 tiles.
	 */
	public static final int MaxDimension = 400;
	public static final float SpeedFaktor =  1.0f;
	
	/**
	 * Produces, for example, "100|50|0|20"; stringToResources reads the values back in the same
	 * order.
	 */
	public static String resourcesToString(int wood, int clay, int iron, int food) {
		return String.format("%d|%d|%d|%d", wood, clay, iron, food);
	}
	  
	public static int[] stringToResources(String resources)
	{
		int[] ret = new int[4];
		// Null, empty or pipe-free input yields four zeros; input with fewer than four fields or
		// with non-numeric fields throws.
		if(resources == null || resources.equals("") || resources.indexOf('|') == -1) return ret;
		String[] arr = resources.split("\\|");

		ret[0] = Integer.parseInt(arr[0]);
		ret[1] = Integer.parseInt(arr[1]);
		ret[2] = Integer.parseInt(arr[2]);
		ret[3] = Integer.parseInt(arr[3]);

		return ret;
	}

	/**
	 * Counts the queued marches whose march type bits all lie within marchtype.
	 */
	public static int getMarchCount(ArrayList<CombatQueue> queue_combat_list,
			int marchtype) {
		int toccupycount = 0;
		for (CombatQueue c : queue_combat_list) {
			// A march counts when ORing its type into marchtype changes nothing, meaning its bits
			// are a subset; with marchtype 6, types 0, 2, 4 and 6 count but 1 and 3 do not.
			if ((c.getMarchType().intValue() | marchtype) == marchtype)
				toccupycount++;
		}
		return toccupycount;
	}

	public static ArrayList<ArmItem> stringToTroops(String troops) {
		ArrayList<ArmItem> ret = new ArrayList<ArmItem>();
		// Entries are separated by "|"; empty entries, such as those left by doubled pipes, are
		// skipped.
		String[] arms = troops.split("\\|");
		
		Utils.debug("ts[0]", arms[0]);

		for (String arm : arms) {
			if(arm.equals(""))continue;
			ArmItem a = getArmItem(arm);
			ret.add(a);
		}

		return ret;
	}

	public static ArmItem getArmItem(String arm) {
		Utils.debug("testing", arm);
		ArmItem a = new ArmItem();

		String[] aa = arm.split(":");
		a.setArmID(Integer.parseInt(aa[0]));

		// Each entry needs all four underscore-separated fields; for example "3:120_5_0_2" gives
		// arm 3, quantity 120, loss 5, captives 0 and level 2.
		String[] bb = aa[1].split("\\_");
		a.setQuantity(Integer.parseInt(bb[0]));
		a.setCountingLoss(Integer.parseInt(bb[1]));
		a.setCaptives(Integer.parseInt(bb[2]));
		a.setLevel(Integer.parseInt(bb[3]));

		return a;
	}

	public static String TroopsToString(List<ArmItem> ards) {
		if (ards == null || ards.size() == 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for (ArmItem a : ards) {
			sb.append(a.getArmID());
			sb.append(":");
			sb.append(a.getQuantity());
			sb.append("_");
			sb.append(a.getCountingLoss());
			sb.append("_");
			sb.append(a.getCaptives());
			sb.append("_");
			sb.append(a.getLevel());
			sb.append("|");
		}
		
		// Removes the trailing "|" left by the loop, so the output matches what stringToTroops
		// splits.
		if(sb.length() > 1) sb.delete(sb.length() - 1, sb.length());
		return sb.toString();
	}

	/**
	 * Returns the lowest velocity among the given troops, also counting the
	 * hero's speed when have_user is set.
	 * 
	 * @param arms
	 * @param have_user
	 * @return
	 */
	public static int GetSlowest(ArrayList<CityTroop> arms, boolean have_user) {
		// Starts high so any real arm speed replaces it; when no troop matches a known arm and
		// have_user is false, 1000000 is returned.
		int retValue = 1000000;
		for (Arm a : Armies.getArmList()) {
			for (CityTroop i : arms) {
				if ((a.getID().intValue() == i.getTroopID().intValue())
						&& (a.getVelocity() < retValue))
					retValue = a.getVelocity();
			}
		}
		if (have_user) {
			int uspeed = getHeroSpeed(MGameApplication.Instance().getUser_2()
					.getTrideID());
			if (uspeed < retValue)
				return uspeed;
		}

		return retValue;
	}

	/**
	 * Tribe 1 gives 84 and tribe 2 gives 114; every other value, including 4, gives 60.
	 */
	public static int getHeroSpeed(int triedID) {
		int speed = 60;
		if (triedID == 1)
			speed = 84;
		else if (triedID == 2)
			speed = 114;
		else if (triedID == 4)
			speed = 60;

		return speed;
	}

	/**
	 * GetTournamentSquareLevel
	 * 读取竞赛广场等级
	 * @return
	 */
	public static int getTournamentSquareLevel() {
		// Returns 0 when the user has no building with ID 14; otherwise returns that building's
		// level.
		MConsCalculate.checkBuilds();
		Build build = MGameApplication.Instance().getUser_2()
				.getBuildById(14);
		if (build == null) {
			return 0;
		}
		return build.getLevel();
	}

	/**
	 * Travel time in seconds between two points.
	 * 
	 * @param from
	 * @param to
	 * @param slowestspeed
	 * @param turnier_stufe
	 * @return
	 */
	public static int getTimeQuotientTurnier(Point from, Point to,
			int slowestspeed, int turnier_stufe) {
		int dx = getAbsSideLength(to.x, from.x);
		int dy = getAbsSideLength(to.y, from.y);

		float distanz = (float) Math.sqrt(dx * dx + dy * dy);

		return timeQuotientTurnier(distanz, slowestspeed * 1f, turnier_stufe);
	}

	public static float getDistance(int fromId, int destID) {
		int x0 = WorldMapTile.getX(fromId);
		int y0 = WorldMapTile.getY(fromId);

		int x1 = WorldMapTile.getX(destID);
		int y1 = WorldMapTile.getY(destID);

		int dx = getAbsSideLength(x1, x0);
		int dy = getAbsSideLength(y1, y0);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public static float getDistance(Point from, Point to) {
		int dx = getAbsSideLength(to.x, from.x);
		int dy = getAbsSideLength(to.y, from.y);

		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * @param distanz
	 * @param geschwindigkeit
	 * @param turnier_stufe
	 * @return 分母为3600的时间 单位/秒
	 */
	public static int timeQuotientTurnier(float distanz, float geschwindigkeit,
			int turnier_stufe) {
		Utils.debug("debug", "distanz:" + distanz + " ,turnier_stufe:"
				+ turnier_stufe);
		int GRENZE = 30;
		Utils.debug(
				"debug",
				"secend:"
						+ timeQuotient(distanz, geschwindigkeit));

		int gesamtzeit;

		// Worked example: distance 50, speed 10, level 5: the first 30 tiles take 3600*30/10 =
		// 10800 s, the bonus speed is round(10*1.5) = 15, and the remaining 20 tiles take 4800 s,
		// for 15600 s in total instead of 18000.
		if (distanz <= GRENZE || turnier_stufe == 0) {
			gesamtzeit = timeQuotient(distanz, geschwindigkeit);
		} else {
			int zeit_bis_grenze_in_sekunden = (int) Math
					.round((3600.0 * GRENZE) / geschwindigkeit);
			float restweg = distanz - GRENZE;
			// The boosted speed is rounded to an int before it is used, so small speeds lose some
			// of the bonus.
			int turnier_geschwindigkeit = (int) Math.round(geschwindigkeit
					* (1 + turnier_stufe / 10.));
			int restzeit = (int) Math.round((3600.0 * restweg)
					/ turnier_geschwindigkeit);
			gesamtzeit = zeit_bis_grenze_in_sekunden + restzeit;

			Utils.debug("debug", "gesamtzeit:" + gesamtzeit);
			Utils.debug("debug","zeit_bis_grenze_in_sekunden:"+zeit_bis_grenze_in_sekunden);
		}

		return gesamtzeit;
	}

	/**
	 * @param distanz
	 * @param speed
	 * @return 分母为3600的时间 单位/秒
	 */
	public static int timeQuotient(float distanz, float speed) {
		// For example, 5 tiles at speed 20 per hour gives round(18000/20) = 900 seconds.
		return (int) Math.round((3600.0 * distanz) / speed);
	}
	
	/**
	 * Distance on a wrapping axis; for example 0 to 790 gives 802 - 790 = 12.
	 */
	public static int getAbsSideLength(int num,int num2) {
		// Differences up to 400 are kept; larger ones are measured the other way around the
		// 802-tile axis, so 500 becomes 302.
		int ret = Math.abs(num - num2);
		if(ret > Combats.MaxDimension) {
			ret = Math.abs(ret - (MaxDimension*2 + 2));
		}
		return ret;
	}

	public static ArrayList<Integer> getTileIDs(
			ArrayList<CombatQueue> combatQueneList) {
		// Returns null, not an empty list, when there are no marches; each march adds its source
		// then its target, and duplicates are kept.
		ArrayList<Integer> ids = null;
		if (combatQueneList != null && combatQueneList.size() > 0) {
			ids = new ArrayList<Integer>();
			for (CombatQueue c : combatQueneList) {
				ids.add(c.getFromCityID());
				ids.add(c.getToCityID());
			}
		}
		return ids;
	}
	
}
