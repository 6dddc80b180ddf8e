/*
 * Plain data holder for one tile entry: an oasis type, output, level, a plus value with its enable
 * flag, attack permission, rank and last-check time, plus tile and owner details. The numeric
 * codes for resource and oasis types are kept as static ints. There is no logic beyond getters and
 * setters.
 */
package com.renlalia.client;

import java.util.Date;

public class TradingPort {

    /**
     * Static ints that are not final: they are read at run time rather than inlined, and any
     * assignment changes them for every reader.
     */
    public static int ResourceType_Wood = 1;
    public static int ResourceType_Clay = 2;
    public static int ResourceType_Iron = 3;
    public static int ResourceType_Food = 4;

    /**
     * Values for oasisType; both code sets reuse 1 to 4, so a number alone does not tell which set
     * it belongs to.
     */
    public static int OasisType_Resource = 1; // 一般资源
    public static int OasisType_Addition = 2; // 资源增产
    public static int OasisType_Barracks = 3; // 兵卒训练
    public static int OasisType_Tower = 4; // 战事防御
    public static int OasisType_Base = 5; // 据点

    /**
     * The private fields from here to lastCheck are reached only through their accessors.
     */
    private Integer oasisType;
    private Integer output;
    private Integer level;
    /**
     * Stored apart from enablePlus; nothing here makes one depend on the other.
     */
    private Integer plus;
    private Boolean enablePlus;
    /**
     * An Integer, not a Boolean, so callers compare it to a number.
     */
    private Integer allowAttack;
    private String militaryRank;
    private Date lastCheck;

    /**
     * The public fields from here down can be read and written directly as well as through the
     * accessors; both routes reach the same field.
     */
    public Integer tileID; // 位置
    public Integer orbit; // 奥尔比亚特
    public Integer maxRecruits; // 最大招募数
    public Integer times; // 时间
    public Integer tradingPostLevel; // 二级资源
    public Integer upkeep; // 口粮
    /**
     * Held apart from userID; nothing here keeps the two in step.
     */
    public Integer owner; // 主人ID
    public Integer userID; // 玩家ID
    public String name; // 城池名
    public String username; // 玩家名

    /**
     * Returns the stored Date object itself, so a caller that changes it changes this entry.
     */
    public Date getLastCheck() {
        return lastCheck;
    }

    public void setLastCheck(Date lastCheck) {
        this.lastCheck = lastCheck;
    }

    public Integer getTileID() {
        return tileID;
    }

    public void setTileID(Integer tileID) {
        this.tileID = tileID;
    }

    public String getName() {
        return name;
    }

    public Integer getUserID() {
        return userID;
    }

    public void setUserID(Integer userID) {
        this.userID = userID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setMilitaryRank(String militaryRank) {
        this.militaryRank = militaryRank;
    }

    public String getMilitaryRank() {
        return militaryRank;
    }

    public Integer getOrbit() {
        return orbit;
    }

    public void setOrbit(Integer orbit) {
        this.orbit = orbit;
    }

    public Integer getMaxRecruits() {
        return maxRecruits;
    }

    public void setMaxRecruits(Integer maxRecruits) {
        this.maxRecruits = maxRecruits;
    }

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public Integer getTradingPostLevel() {
        return tradingPostLevel;
    }

    public void setTradingPostLevel(Integer tradingPostLevel) {
        this.tradingPostLevel = tradingPostLevel;
    }

    public Integer getUpkeep() {
        return upkeep;
    }

    public void setUpkeep(Integer upkeep) {
        this.upkeep = upkeep;
    }

    public Integer getOwner() {
        return owner;
    }

    public void setOwner(Integer owner) {
        this.owner = owner;
    }

    public void setOasisType(Integer oasisType) {
        this.oasisType = oasisType;
    }

    public Integer getOasisType() {
        return oasisType;
    }

    public void setOutput(Integer output) {
        this.output = output;
    }

    public Integer getOutput() {
        return output;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getLevel() {
        return level;
    }

    public void setPlus(Integer plus) {
        this.plus = plus;
    }

    public Integer getPlus() {
        return plus;
    }

    public void setEnablePlus(Boolean enablePlus) {
        this.enablePlus = enablePlus;
    }

    public Boolean getEnablePlus() {
        return enablePlus;
    }

    public void setAllowAttack(Integer allowAttack) {
        this.allowAttack = allowAttack;
    }

    public Integer getAllowAttack() {
        return allowAttack;
    }

}
