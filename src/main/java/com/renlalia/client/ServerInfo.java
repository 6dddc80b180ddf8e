/*
 * Bean for one entry of the server list, filled property by property through its setters, as
 * Server.processJSONToModel does with Jackson. Pay types are bit flags tested together by
 * checkPaypal, while status codes are single values.
 */
package com.renlalia.client;

import com.renlalia.v2.Utils;

/**
 * Server Information Bean
 * 
 * 
 */
public class ServerInfo {
    
    /**
     * payType mask
     */
    public final static int PayType_Paypal = 0x01; // 1
    /**
     * Each pay type is its own bit, so payType can hold several; a payType of 5 means
     * PayType_Paypal plus PayType_AilPay.
     */
    public final static int PaypType_Gfan = 0x02; // 2
    public final static int PayType_AilPay = 0x04; // 4
    public final static int PayType_91=0x08;//8
    /**
     * status
     */
    public final static int Status_Normal = 0x01; // normal
    /**
     * Status codes are consecutive numbers, not bits, so a status is matched by equality rather
     * than masked with &.
     */
    public final static int Status_Maintenance=0x02; //维护
    public final static int Status_StopReg=0x03; //停止注册
    public final static int Status_Close = 0x04; // close
    public final static int Status_ForDevelopment=0x05;//开发服 
    

    /**
     * Server id number
     */
    private Integer svrId = 0;

    /**
     * Server name
     */
    private String name;

    /**
     * Server ip
     */
    private String ip;

    /**
     * Server port
     */
    private Integer port;
    
    /**
     * Server capacity
     */
    private Integer capacity;    
    
    /**
     * payType mask defined above
     */
    private Integer payType;
    
    /**
     * extendInfo
     */
    private Integer playerNums;
    private Integer onlineNums;
    /**
     * Kept as a string; Server.getServerList2 groups servers by the codes "1", "2", "3" and "5"
     * and drops the rest.
     */
    private String language;
    private String cfg;
    private Integer status;

    /**
     * java bean pattern
     */
    public String getCfg() {
        return cfg;
    }

    public void setCfg(String cfg) {
        this.cfg = cfg;
    }
    
    /**
     * Returns 0 when no id has been set, while the other Integer fields start as null.
     */
    public Integer getSvrId() {
        return svrId;
    }

    public void setSvrId(Integer svrId) {
        this.svrId = svrId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        Utils.debug("setIp:" + ip);
        this.ip = ip;
    }

    /**
     * Can be null when no port was set; Server.isCrossBattlefield unboxes this value.
     */
    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
    
    public Integer getCapacity() {
        return capacity;
    }

    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }
    
    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public Integer getPayType() {
        return payType;
    }
    
    public boolean checkPaypal(int curPay){
    	// True only when every bit of curPay is set: with payType 6, curPay 4 gives 6&4=4 and
    	// true, curPay 1 gives 0 and false. curPay 0 is always true, and a null payType throws
    	// NullPointerException.
    	return ((this.payType & curPay)==curPay);
    }
    
    public void setPlayerNums(Integer playerNums) {
        this.playerNums = playerNums;
    }

    public Integer getPlayerNums() {
        return playerNums;
    }

    public void setOnlineNums(Integer onlineNums) {
        this.onlineNums = onlineNums;
    }

    public Integer getOnlineNums() {
        return onlineNums;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
    
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }
    
    
    

}
