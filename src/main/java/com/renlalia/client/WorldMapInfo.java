package com.renlalia.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A world map tile (tileinfo, tileinfos): p tile id, t tribe, ew city level, fid site type (0 wild,
 * 9/10 trading centre, 11 fortress, 12/13 tower/base), name/uid the holder, dname the city.
 * The tiles of tileinfos replies are kept for getTile.
 */
public class WorldMapInfo implements Serializable {
	/**
	 * Shared by all instances and never cleared: a tile stays until a later tileinfos reply
	 * replaces it. Hashtable makes each get and put synchronized, but not a series of them.
	 */
	private static Hashtable<Integer, WorldMapInfo> tiles = new Hashtable<Integer, WorldMapInfo>();

	private Integer p;
	private Integer s;
	private Integer o;
	private Integer t;
	private Integer ew;
	private String name;
	private String dname;
	private String ally;
	private Integer aid;
	private Integer uid;
	private Integer status;
	private Integer fid;
	private Integer milRank;

	public Integer getP() {
		return p;
	}

	public void setP(Integer p) {
		this.p = p;
	}

	public Integer getS() {
		return s;
	}

	public void setS(Integer s) {
		this.s = s;
	}

	public Integer getO() {
		return o;
	}

	public void setO(Integer o) {
		this.o = o;
	}

	public Integer getT() {
		return t;
	}

	public void setT(Integer t) {
		this.t = t;
	}

	public Integer getEw() {
		return ew;
	}

	public void setEw(Integer ew) {
		this.ew = ew;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public String getAlly() {
		return ally;
	}

	public void setAlly(String ally) {
		this.ally = ally;
	}

	public Integer getAid() {
		return aid;
	}

	public void setAid(Integer aid) {
		this.aid = aid;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getFid() {
		return fid;
	}

	public void setFid(Integer fid) {
		this.fid = fid;
	}

	public Integer getMilRank() {
		return milRank;
	}

	public void setMilRank(Integer milRank) {
		this.milRank = milRank;
	}

	/**
	 * A tile counts as held when it has a holder name; uid is not looked at.
	 */
	public boolean hasUser() {
		return name != null && name.length() > 0;
	}

	/** The tile as the last tileinfos reply gave it, or null. */
	public static WorldMapInfo getTile(int tileId) {
		return tiles.get(tileId);
	}

	public static void setListMapInfo(ArrayList<WorldMapInfo> list) {
		if (list == null)
			return;
		// Each tile replaces the stored one with the same id. A null tile or a null p throws
		// NullPointerException, as Hashtable takes no null key.
		for (WorldMapInfo w : list)
			tiles.put(w.getP(), w);
	}

	/** Returns the ids, each once, whose tiles are not known yet and so must be asked for. */
	public static List<Integer> setTitleIds(List<Integer> ids) {
		List<Integer> list = new ArrayList<Integer>();
		// ids must not be null or contain null, since Hashtable.containsKey(null) throws. Example:
		// [5, 7, 5] with 7 already known gives [5].
		for (Integer id : ids)
			if (!tiles.containsKey(id) && !list.contains(id))
				list.add(id);
		return list;
	}
}
