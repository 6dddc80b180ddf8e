/*
 * Holds one hero's state and derives game values from it: levels from experience, spendable
 * attribute points, and scaled attack, defence and research values. Raw attribute points and the
 * expand extras parsed from the pipe-separated ep string are added together before scaling by
 * talent. The max caps round-trip through a comma-separated string. Static helpers map a status
 * code to a string resource, convert between level and experience with exp = level² × 250, and
 * give a per-tribe speed.
 */
package com.renlalia.client;

import hy.ysg.uc.R;

import java.io.Serializable;
import java.util.Date;

public class Hero implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each skill constant is a single bit, 1 shifted left 0 to 27 places, so several can be OR-ed
	 * into the skill mask and tested together with checkSkill.
	 */
	public static final long Hero_Skill_1 = 0x00000001;
	public static final long Hero_Skill_2 = 0x00000002;
	public static final long Hero_Skill_4 = 0x00000004;
	public static final long Hero_Skill_8 = 0x00000008;
	public static final long Hero_Skill_16 = 0x00000010;
	public static final long Hero_Skill_32 = 0x00000020;
	public static final long Hero_Skill_64 = 0x00000040;
	public static final long Hero_Skill_128 = 0x00000080;
	public static final long Hero_Skill_256 = 0x00000100;
	public static final long Hero_Skill_512 = 0x00000200;
	public static final long Hero_Skill_1024 = 0x00000400;
	public static final long Hero_Skill_2048 = 0x00000800;
	public static final long Hero_Skill_4096 = 0x00001000;
	public static final long Hero_Skill_8192 = 0x00002000;
	public static final long Hero_Skill_16384 = 0x00004000;
	public static final long Hero_Skill_32768 = 0x00008000;
	public static final long Hero_Skill_65536 = 0x00010000;
	public static final long Hero_Skill_131072 = 0x00020000;
	public static final long Hero_Skill_262144 = 0x00040000;
	public static final long Hero_Skill_524288 = 0x00080000;
	public static final long Hero_Skill_1048576 = 0x00100000;
	public static final long Hero_Skill_2097152 = 0x00200000;
	public static final long Hero_Skill_4194304 = 0x00400000;
	public static final long Hero_Skill_8388608 = 0x00800000;
	public static final long Hero_Skill_16777216 = 0x01000000;
	public static final long Hero_Skill_33554432 = 0x02000000;
	public static final long Hero_Skill_67108864 = 0x04000000;
	public static final long Hero_Skill_134217728 = 0x08000000;

	public static final int Normal = 1;// 英雄正常
	public static final int OnTheWay = 2;// 英雄在执行移动任务
	public static final int Injury = 3;// 英雄受到伤害
	public static final int Deadly = 4;// 英雄已死亡
	public static final int DeadToNormal = 5;// 英雄死亡到复活
	
	public static final int TM_None = 0;
	public static final int TM_Normal = 1;//普通训练
	public static final int TM_Strengthen = 2;//强化训练
	

	/**
	 * Maps a status code (Normal through DeadToNormal) to the string resource id to display. Any
	 * other code returns 0, which Android never assigns as a resource id.
	 */
	public static int getHeroType(int type) {
		int res = 0;
		switch (type) {
		case Hero.Normal:
			res = R.string.new_67;
			break;
		case Hero.OnTheWay:
			res = R.string.new_66;
			break;
		case Hero.Injury:
			res = R.string.new_68;
			break;
		case Hero.Deadly:
			res = R.string.new_69;
			break;
		case Hero.DeadToNormal:
			res = R.string.tex_10;
			break;

		}
		return res;
	}

	//----------------------------
	private Integer ID;
	private Integer m;
	private Integer cityID;// 英雄所在城市ID
	private Integer inCityID;// 英雄所驻守的城市ID
	

	private Integer userID;
	private String name;
	private Integer level;
	private Boolean active;

	private Integer attack;
	private Integer defBonus;
	private Integer attBonus;
	private Integer research;

	private Double talent;
	private Integer hp;
	private Date check;
	private Date te;
	/**
	 * Stored as epoch milliseconds by setCheck, but read back by getUpCheck as an offset from now.
	 */
	private long upCheck;
	private Integer exp;

	private int maxAttack;
	private int maxDefBonus;
	private int maxAttBonus;
	private int maxResearch;
	
	private Integer status;
	private Integer tribeId;
	private Long skill;
	private Integer tm;//战士的训练模式
	private String ep;
	/**
	 * These extra points are added on top of the raw attributes in the *Val methods, and they stay
	 * 0 unless setEp parses a valid string.
	 */
	private int expandAttack = 0;
	private int expandAttBonus = 0;
	private int expandDefBonus = 0;
	private int expandResearch = 0;

	private String maxCfg;

	/**
	 * Builds the string from the four int caps, not from the maxCfg field, in the order attack,
	 * attBonus, defBonus, research, which is the order setMaxCfg reads back. For example, caps 10,
	 * 20, 30, 40 give "10,20,30,40".
	 */
	public String getMaxCfg() {
		return String.format("%d,%d,%d,%d", getMaxAttack(),
				getMaxAttBonus(), getMaxDefBonus(), getMaxResearch());
	}
	


	public Integer getTm() {
		return tm;
	}



	public void setTm(Integer tm) {
		this.tm = tm;
	}



	

	public Date getTe() {
		return te;
	}

	public void setTe(Date te) {
		this.te = te;
	}

	public void setMaxCfg(String maxCfg) {
		// Needs at least four comma-separated numbers. With fewer, the caps keep their old values,
		// and extra parts are ignored. A non-numeric part makes Integer.valueOf throw
		// NumberFormatException partway through, after the earlier caps are already set.
		String[] ary = maxCfg.split(",");
		if (ary.length >= 4) {
			this.setMaxAttack(Integer.valueOf(ary[0]));
			this.setMaxAttBonus(Integer.valueOf(ary[1]));
			this.setMaxDefBonus(Integer.valueOf(ary[2]));
			this.setMaxResearch(Integer.valueOf(ary[3]));
		}
	}

	public long getUpCheck() {

		// Returns a difference, not the stored value: the stored instant minus
		// MConsCalculate.getCurrentTime(). It is positive while that instant is still ahead,
		// provided both use the same clock and units.
		return upCheck - MConsCalculate.getCurrentTime();
	}

	public void setUpCheck(long upCheck) {
		this.upCheck = upCheck;
	}

	public Integer getID() {
		return ID;
	}

	public void setID(Integer iD) {
		ID = iD;
	}

	public Integer getM() {
		return m;
	}

	public void setM(Integer m) {
		this.m = m;
	}

	/**
	 * Unboxes cityID, so cityID must be set before this is called.
	 */
	public int getCityID() {
		return cityID;
	}

	public void setCityID(Integer cityID) {
		this.cityID = cityID;
	}

	public Integer getInCityID() {
		return inCityID;
	}

	public void setInCityID(Integer inCityID) {
		this.inCityID = inCityID;
	}

	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Integer getAttack() {
		return attack;
	}

	public void setAttack(Integer attack) {
		this.attack = attack;
	}

	public Integer getDefBonus() {
		return defBonus;
	}

	public void setDefBonus(Integer defBonus) {
		this.defBonus = defBonus;
	}

	public Integer getAttBonus() {
		return attBonus;
	}

	public void setAttBonus(Integer attBonus) {
		this.attBonus = attBonus;
	}

	public Integer getResearch() {
		return research;
	}

	public void setResearch(Integer research) {
		this.research = research;
	}

	public Double getTalent() {
		return talent;
	}

	public void setTalent(Double talent) {
		this.talent = talent;
	}

	public Integer getHp() {
		return hp;
	}

	public void setHp(Integer hp) {
		this.hp = hp;
	}

	public Date getCheck() {
		return check;
	}

	public void setCheck(Date check) {
		this.check = check;
		// Also overwrites upCheck with the date's epoch milliseconds. A null date throws here
		// after check has already been assigned.
		this.upCheck = check.getTime();
	}

	public Integer getExp() {
		return exp;
	}

	public void setExp(Integer exp) {
		this.exp = exp;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getTribeId() {
		return tribeId;
	}

	public void setTribeId(Integer tribeId) {
		this.tribeId = tribeId;
	}

	/**
	 * Returns the points earned from the real level minus the points already spent across the four
	 * attributes. For example, real level 5 earns 20, and spending 6 + 3 + 2 + 1 leaves 8. All
	 * four attributes are unboxed, so they must be set.
	 */
	public int getUsablePoints() {

		int curPoint = this.attack + this.attBonus + this.defBonus
				+ this.research;
		int point = getExpPoint();
		return point - curPoint;
	}

	public int getUsedPoints() {
		return this.attack + this.attBonus + this.defBonus + this.research;
	}

	/**
	 * True when spent points do not exceed earned ones. hasPoints below differs only in requiring
	 * strictly more earned than spent.
	 */
	public boolean CheckPoints() {
		int curPoint = this.attack + this.attBonus + this.defBonus
				+ this.research;
		int point = getExpPoint();
		return point >= curPoint;
	}

	public boolean hasPoints() {
		int curPoint = this.attack + this.attBonus + this.defBonus
				+ this.research;
		int point = getExpPoint();
		return point > curPoint;
	}

	/**
	 * Gives four points per real level, capped at 100, which is reached at level 25. Level 30
	 * would give 120 and is cut to 100.
	 */
	public int getExpPoint() {
		int point = getRealLevel() * 4;
		if (point > 100) {
			point = 100;
		}
		return point;
	}

	/**
	 * Derives the level from exp alone and ignores the stored level field, so the two can
	 * disagree.
	 */
	public int getRealLevel() {
		return Hero.expToLevel(exp);
	}

	public float getAttackBounsVal() {
		// Takes the sum of raw and expand points, times 0.2, times talent. For example, 10 + 5 at
		// talent 1.5 gives 15 × 0.2 × 1.5 = 4.5. Talent must be set.
		float att = (float) ((this.attBonus + getExpandAttBonus()) * 0.2f * talent);
		return att;
	}

	public float getDefBounsVal() {
		float att = (float) ((this.defBonus + getExpandDefBonus()) * 0.2f * talent);
		return att;
	}

	public int getAttackVal() {
		// Scales the same kind of sum by 300 and talent, then truncates toward zero; for example,
		// 10 points at talent 1.2 give 3600.
		return (int) ((this.attack + getExpandAttack()) * 300 * talent);
	}

	public float getResBounsVal() {
		float att = (float) ((this.research + getExpandResearch()) * 0.2f * talent);
		// Unlike the other bonuses, research is capped at 50.
		if (att > 50) {
			att = 50;
		}
		return att;
	}

	/**
	 * Compares total exp with the total needed for the next stored level, not progress within the
	 * current level. For example, level 2 with exp 1500 against 2250 needed gives 66 after
	 * truncation.
	 */
	public int getNextLevelPercentage() {
		int percentage;
		if (exp == 0) {
			percentage = 0;
		} else {
			int nextExp = Hero.levelToExp(level + 1);
			percentage = (int) (100F * (float) exp / nextExp);
		}

		return percentage;
	}

	public int getNextLevelExp() {
		return Hero.levelToExp(level + 1);
	}

	public int getUpLevel() {
		int cLevel = Hero.getLevel(this.level, this.exp);
		return cLevel - this.level;
	}

	public int getExpToLevel() {
		return Hero.getLevel(this.level, this.exp);
	}

	/**
	 * Returns the total exp needed to reach a level, level² × 250, so level 2 needs 1000 and level
	 * 3 needs 2250.
	 */
	public static int levelToExp(int level) {
		return level * level * 250;
	}

	public static int expToLevel(int exp) {
		// Inverts levelToExp, rounding down: exp 1000 gives 2, exp 2249 gives 2 (√8.996 ≈ 2.999),
		// and exp 2250 gives 3. Dividing by 250f keeps the fraction until the floor.
		return (int) Math.floor(Math.sqrt(exp / 250f));
	}

	public static int getLevel(int curLevel, int exp) {
		int level = curLevel;
		// Walks up from curLevel while exp exceeds that level's threshold, so it returns the first
		// level whose threshold is at least exp and never goes below curLevel. From level 1, exp
		// 1000 gives 2 and exp 1001 gives 3.
		while (exp > levelToExp(level)) {
			level += 1;
		}
		return level;
	}

	/**
	 * Returns a fixed speed for tribe ids 1 to 3, and 0 for any other id.
	 */
	public static int getSpeed(int tribId) {
		int speed = 0;
		switch (tribId) {
		case 1:
			speed = 96;
			break;
		case 2:
			speed = 102;
			break;
		case 3:
			speed = 54;
			break;
		}

		return speed;
	}

	public int getMaxAttack() {
		return maxAttack;
	}

	public void setMaxAttack(int maxAttack) {
		this.maxAttack = maxAttack;
	}

	public int getMaxDefBonus() {
		return maxDefBonus;
	}

	public void setMaxDefBonus(int maxDefBonus) {
		this.maxDefBonus = maxDefBonus;
	}

	public int getMaxAttBonus() {
		return maxAttBonus;
	}

	public void setMaxAttBonus(int maxAttBonus) {
		this.maxAttBonus = maxAttBonus;
	}

	public int getMaxResearch() {
		return maxResearch;
	}

	public void setMaxResearch(int maxResearch) {
		this.maxResearch = maxResearch;
	}

	public Long getSkill() {
		return skill;
	}

	public void setSkill(Long skill) {
		this.skill = skill;
	}

	public boolean checkSkill(long skill) {
		// True only when every bit of the mask is set in this hero's skill, so a multi-bit mask
		// needs all its bits, and a mask of 0 is always true. The skill field is unboxed, so it
		// must be set.
		long tmp = this.skill & skill;

		if (tmp == skill) {
			return true;
		} else {
			return false;
		}
	}

	public String getEp() {
		return ep;
	}

	public void setEp(String ep) {
		this.ep = ep;

		// A null or empty string leaves the expand values as they were.
		if (ep != null && !ep.equals("")) {
			// split takes a regex, so the pipe is escaped; a bare "|" would split between every
			// character. At least four parts are needed, read as attack, attBonus, defBonus,
			// research, e.g. "5|2|0|1". Fewer parts keep the old values, and a non-numeric part
			// throws NumberFormatException.
			String[] ary = ep.split("\\|");
			if (ary.length >= 4) {
				this.setExpandAttack(Integer.valueOf(ary[0]));
				this.setExpandAttBonus(Integer.valueOf(ary[1]));
				this.setExpandDefBonus(Integer.valueOf(ary[2]));
				this.setExpandResearch(Integer.valueOf(ary[3]));
			}
		}

	}

	public int getExpandAttack() {
		return expandAttack;
	}

	public void setExpandAttack(int expandAttack) {
		this.expandAttack = expandAttack;
	}

	public int getExpandAttBonus() {
		return expandAttBonus;
	}

	public void setExpandAttBonus(int expandAttBonus) {
		this.expandAttBonus = expandAttBonus;
	}

	public int getExpandDefBonus() {
		return expandDefBonus;
	}

	public void setExpandDefBonus(int expandDefBonus) {
		this.expandDefBonus = expandDefBonus;
	}

	public int getExpandResearch() {
		return expandResearch;
	}

	public void setExpandResearch(int expandResearch) {
		this.expandResearch = expandResearch;
	}
	
	private Integer quality;



	public Integer getQuality() {
		return quality;
	}



	public void setQuality(Integer quality) {
		this.quality = quality;
	}

	
}
