/*
 * Data for one merchant trade: source and target city, the four resource amounts, the merchant
 * count, a trip type, a duration, a due time and a completed flag. getTileIDs gathers the city IDs
 * of a batch of trades.
 */
package com.renlalia.client;

import java.util.ArrayList;
import java.util.Date;

public class TradeQueue {

    /**
     * Values for tradeType; the field is an Integer that nothing here checks, so it may hold other
     * values or null.
     */
    public static final int TRADETYPE_GO = 1;
    public static final int TRADETYPE_BACK = 2;
    
    private Integer ID;
    /**
     * Stored independently of dueTime; nothing here derives one from the other.
     */
    private Integer seconds;
    private Integer toCityID;
    private Integer fromCityID;
    private Boolean isSeller;
    private Integer wood;
    private Integer clay;
    private Integer iron;
    private Integer food;
    private Integer merchants;
    private Integer tradeType;
    /**
     * Returned as the stored Date object, so a caller that changes it changes this trade's due
     * time.
     */
    private Date dueTime;
    private Boolean completed;

    public void setID(Integer iD) {
        ID = iD;
    }

    public Integer getID() {
        return ID;
    }

    public void setSeconds(Integer seconds) {
        this.seconds = seconds;
    }

    public Integer getSeconds() {
        return seconds;
    }

    public void setFromCityID(Integer fromCityID) {
        this.fromCityID = fromCityID;
    }

    public Integer getFromCityID() {
        return fromCityID;
    }

    public void setToCityID(Integer toCityID) {
        this.toCityID = toCityID;
    }

    public Integer getToCityID() {
        return toCityID;
    }

    public void setIsSeller(Boolean isSeller) {
        this.isSeller = isSeller;
    }

    public Boolean getIsSeller() {
        return isSeller;
    }

    public void setWood(Integer wood) {
        this.wood = wood;
    }

    public Integer getWood() {
        return wood;
    }

    public void setClay(Integer clay) {
        this.clay = clay;
    }

    public Integer getClay() {
        return clay;
    }

    public void setIron(Integer iron) {
        this.iron = iron;
    }

    public Integer getIron() {
        return iron;
    }

    public void setFood(Integer food) {
        this.food = food;
    }

    public Integer getFood() {
        return food;
    }

    public void setMerchants(Integer merchants) {
        this.merchants = merchants;
    }

    public Integer getMerchants() {
        return merchants;
    }

    public void setTradeType(Integer tradeType) {
        this.tradeType = tradeType;
    }

    public Integer getTradeType() {
        return tradeType;
    }

    public void setDueTime(Date dueTime) {
        this.dueTime = dueTime;
    }

    public Date getDueTime() {
        return dueTime;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Boolean getCompleted() {
        return completed;
    }

    // 交易队列
    public static ArrayList<Integer> getTileIDs(ArrayList<TradeQueue> list) {
        // Adds two IDs per trade, source then target, in list order and keeping duplicates: trades
        // A to B and B to C give [A, B, B, C]. Null IDs are added as null, an empty list gives an
        // empty result, and a null list throws NullPointerException.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (TradeQueue c : list) {
            ids.add(c.getFromCityID());
            ids.add(c.getToCityID());
        }
        return ids;
    }

}
