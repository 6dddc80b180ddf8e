/*
 * Holds one task's data and tests its goals against the current game state. checkTroopsNum sums
 * the user's troops kept in their own city, checkBuild looks for a building of at least a given
 * level, optionally at one position, and checkMilitarySciences compares attack or defence science
 * levels. The first two read the user from the MGameApplication singleton, the third reads Armies.
 * Each check returns true at the first match and false otherwise.
 */
package com.renlalia.client;

import com.renlalia.v2.application.MGameApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 任务
 */
public class TaskItem {

    /**
     * A single static map shared by every caller in the process; nothing in this class fills or
     * reads it.
     */
    public static Map<Integer, TaskItem> taskMap = new HashMap<Integer, TaskItem>();

    private Integer taskID;
    private String title;
    private String content;
    private Integer taskType; // 任务类型(1:新手 2:主线 3:支线 4:日常 5:周)
    private Boolean hasAlliance;

    private Integer req_populiation; // 需要达到的人口
    private String req_dev; // 需要升级到的科技
    private String req_builds; // 索要建造的指定板块
                               // buildID;level;position,buildID;level;position
    private String req_troops; // 索要训练的指定部队 troopsID;num,troopsID;num
    private Integer reqType; // 任务攻略类型 1:城区部进入，2:聊天板块,3:公会板块，4:商店板块
    private Integer clay;
    private Integer iron;
    private Integer food;
    private Integer wood;
    private Integer gold;
    private Integer userID;
    private Integer taskStatus; // 任务状态(1:有任务 2:正在处理中 3:已完成)
    private Date accepted;
    /**
     * Kept as a raw string; nothing here parses it.
     */
    private String params;

    public Integer getTaskID() {
        return taskID;
    }

    public void setTaskID(Integer taskID) {
        this.taskID = taskID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getTaskType() {
        return taskType;
    }

    public void setTaskType(Integer taskType) {
        this.taskType = taskType;
    }

    public Boolean getHasAlliance() {
        return hasAlliance;
    }

    public void setHasAlliance(Boolean hasAlliance) {
        this.hasAlliance = hasAlliance;
    }

    public Integer getReq_populiation() {
        return req_populiation;
    }

    public void setReq_populiation(Integer req_populiation) {
        this.req_populiation = req_populiation;
    }

    public String getReq_builds() {
        return req_builds;
    }

    public void setReq_builds(String req_builds) {
        this.req_builds = req_builds;
    }

    public String getReq_troops() {
        return req_troops;
    }

    public void setReq_troops(String req_troops) {
        this.req_troops = req_troops;
    }

    public String getReq_dev() {
        return req_dev;
    }

    public void setReq_dev(String req_dev) {
        this.req_dev = req_dev;
    }

    public Integer getClay() {
        return clay;
    }

    public void setClay(Integer clay) {
        this.clay = clay;
    }

    public Integer getIron() {
        return iron;
    }

    public void setIron(Integer iron) {
        this.iron = iron;
    }

    public Integer getFood() {
        return food;
    }

    public void setFood(Integer food) {
        this.food = food;
    }

    public Integer getWood() {
        return wood;
    }

    public void setWood(Integer wood) {
        this.wood = wood;
    }

    public Integer getGold() {
        return gold;
    }

    public void setGold(Integer gold) {
        this.gold = gold;
    }

    public Integer getUserID() {
        return userID;
    }

    public void setUserID(Integer userID) {
        this.userID = userID;
    }

    public Integer getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(Integer taskStatus) {
        this.taskStatus = taskStatus;
    }

    public Date getAccepted() {
        return accepted;
    }

    public void setAccepted(Date accepted) {
        this.accepted = accepted;
    }

    public Integer getReqType() {
        return reqType;
    }

    public void setReqType(Integer reqType) {
        this.reqType = reqType;
    }

    /**
     * 待判断条件判断处理
     */
    public boolean checkTroopsNum(int troopsId, int troopsNum) {
        boolean ischecked = false;
        User user = MGameApplication.Instance().getUser_2();
        List<CityTroop> troops = user.getCityTroop();
        // Running total over every matching troop stack, so the goal can be reached by several
        // stacks together.
        int myTroopsSum = 0;
        if (troops != null) {
            int size = troops.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    CityTroop ct = troops.get(i);
                    // Counts only stacks with garrison type 1 whose current city is their home
                    // city. intValue() is used because == on two Integer objects compares
                    // references and fails for values outside the small cached range.
                    if (ct.getGarrisonType() == 1 && ct.getInCityID().intValue() == ct.getCityID().intValue()) {
                        // A troopsId of 0 matches any troop type.
                        if (troopsId == 0 || troopsId == ct.getTroopID()) {
                            myTroopsSum += ct.getQuantity();
                            // Returns as soon as the total reaches the target: needing 100 with
                            // stacks of 60 and 50 succeeds on the second stack. With no matching
                            // stack the result is false even for a target of 0.
                            if (myTroopsSum >= troopsNum) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // Never changed above, so reaching this line always returns false.
        return ischecked;
    }

    /**
     * True when any non-null building has the given buildId and a level at or above level. A point
     * of -1 accepts any position, and any other value also needs pointID to match; checkBuild(5,
     * 3, -1) succeeds for building 5 at level 4.
     */
    public boolean checkBuild(int buildId, int level, int point) {
        boolean isChecked = false;
        User user = MGameApplication.Instance().getUser_2();
        List<Build> builds = user.getCityBuilds();
        if (builds != null && builds.size() > 0) {
            int size = builds.size();
            for (int i = 0; i < size; i++) {
                Build b = builds.get(i);
                if (b != null) {
                    if (b.getBuildID() == buildId) {
                        if (b.getLevel() >= level) {
                            if (point != -1) {
                                if (point == b.getPointID()) {
                                    return true;
                                }
                            }else{
                            	return true;
                            }
                        }
                    }
                }
            }
        }
        return isChecked;
    }

    /**
     * Reads Armies.getMilitaryScience rather than the user object. Type 1 tests attack level and
     * type 2 defence level against level, with troopsId 0 meaning any troop; other nonzero types
     * never match.
     */
    public boolean checkMilitarySciences(int type, int troopsId, int level) {
        boolean isChecked = false;
        List<CityMilitaryScience> milis = Armies.getMilitaryScience();
        if (milis != null && milis.size() > 0) {
            int size = milis.size();
            for (int i = 0; i < size; i++) {
                CityMilitaryScience cs = milis.get(i);
                if (cs != null) {   
                    // Type 0 succeeds on the first non-null entry, so it is false only for an
                    // empty or all-null list.
                    if (type == 0) {
                        return true;
                    } else {
                        if (troopsId == 0 || troopsId == cs.getTroopID()) {
                            if (type == 1) {// 攻 科技
                                if (cs.getAttackLevel() >= level) {
                                    return true;
                                }
                            }
                            if (type == 2) {// 防科技
                                if (cs.getDefendLevel() >= level) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when no entry met the condition.
        return isChecked;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    
}
