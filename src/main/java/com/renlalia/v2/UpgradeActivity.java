/*
 * Runs the screen for upgrading, downgrading or repairing the building in one slot of the player's
 * current city. onCreate reads the slot from the intent and posts INITBUILDING. initBuild then
 * resolves the Build and its BuildInfo, loads or requests costs, wires every button and resumes a
 * countdown if the slot already has a queued action. Each action stores a BuildQueue in CacheMgr
 * under a key and sends a server command tagged with a request code; the reply comes back to
 * dispactch under that code, which adds the cached queue to the user, refreshes resources or
 * cancels. The fields build, info, upCost, dwCost, upLevel and countTimer are shared by initBuild,
 * the listeners and dispactch, so initBuild must run before any listener or reply.
 */
package com.renlalia.v2;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.AdvancedCountTimer;
import com.renlalia.client.Armies;
import com.renlalia.client.Build;
import com.renlalia.client.BuildCost;
import com.renlalia.client.BuildInfo;
import com.renlalia.client.BuildQueue;
import com.renlalia.client.Buildings;
import com.renlalia.client.Goods;
import com.renlalia.client.Hero;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.Resource;
import com.renlalia.client.TaskItem;
import com.renlalia.client.TroopsScienceQueue;
import com.renlalia.client.User;
import com.renlalia.client.UserGoods;
import com.renlalia.utils.CacheMgr;
import com.renlalia.utils.PlayGuideUtils;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * @Title: UpgradeActivity.java
 * @Description: 建筑升级界面
 */
public class UpgradeActivity extends CustomizeActivity {
    static boolean isClick;
    /**
     * Request code whose dispactch case starts the upgrade countdown from the full training time
     * of upCost.
     */
    private final int SERVERBUILDUPLEVEL = 3;
    /**
     * PUSH
     */
    private final int ADDBUILDQUEUECOMPLETED_UP = 4; // 加入队列完成
    /**
     * Its dispactch case only shows the msg_62 toast; it does not close the screen.
     */
    private final int ADDBUILDQUEUE_ERROR = 5; // 加入队列失败(出错,资源不够)
    /**
     * Request code of every cancelbuildqueue command; the reply carries the city's refreshed
     * resources and then closes the screen through cancelBuildQueue.
     */
    private final int CANCELBUILDQUEUE = 6; // 完成队列(取消建筑)
    /**
     * Posted from onCreate, and again when a downgrade countdown ends above level 0, so that
     * initBuild rebuilds the whole screen.
     */
    private final int INITBUILDING = 1;
    /**
     * Request code used only for downgrade requests; its reply commits the queue cached under
     * "_build_queue_dw".
     */
    private final int ADDBUILDQUEUECOMPLETED_DW = 12; // 加入队列完成
    /**
     * Reply is a JSON list of one or two BuildCost entries for the levels asked for in the
     * getbuildcost command.
     */
    private final int GETCOST = 13; // 获取升级资源
    /**
     * Posted locally, never sent to the server: it builds and sends the upgrade queue entry from
     * upCost.
     */
    private final int UPBUILD = 14; // 点击升级
    /**
     * Reply to usebuildblueprint; the value "ok" consumes the blueprint and continues into
     * UPBUILD.
     */
    private final int RESTGOODS = 15; // 使用图纸
    /**
     * Request code of the nowfinishup command; both speed-up dialogs send it.
     */
    private final int NOWFINISHUP = 210;
    /**
     * Its reply is handled like NOWFINISHUP's success path, without the toast, and shows msg_220
     * on failure.
     */
    private final int NOWFINISHDOWN = 211;
    /**
     * Static definition for the slot's build id; if it is null, initBuild binds nothing and no
     * listener is set.
     */
    private BuildInfo info;
    private User user = null;
    /**
     * Copied from the build in initBuild. 1 shows the upgrade button; 2 or 3 together with a queue
     * entry for the slot resumes a countdown. addBuildQ sets the build to 2 and the cancel paths
     * set it back to 1.
     */
    private int status = 0;
    /**
     * Slot on the city map. initBuild redirects values of 40 and above to the slot where the
     * cityBuildId building stands. Slots up to 18 get their placeholder from getCityResourceBuild,
     * and the repair panel is hidden for slots above 18.
     */
    private int pointID = 0;
    /**
     * Read once in onCreate. Its getResBounsVal percentage shortens queued durations in
     * getHeroPlusTime and is shown as "(-x%)" beside the times.
     */
    private Hero hero = null;
    /**
     * Taken from info.getMaxLevel(); build ids up to 4 on a tile other than the capital use
     * getSubMaxLevel instead.
     */
    private int maxLevel; // 本城建筑最大级别
    /**
     * Target level of an upgrade. It starts as the current level and is raised by one unless the
     * building is at maxLevel, but ids up to 4 are raised even at maxLevel. Example: level 5 with
     * max 10 gives 6; level 10 with max 10 and id 12 stays 10.
     */
    private int upLevel; // 本建筑升级
    /**
     * Chosen from the tribe id in initBuild (1 gives 37, 2 gives 38, any other gives 39). It is
     * exempt from the food-upkeep check and is drawn with icon id 38.
     */
    private int cityBuildId = 0; // 市政厅的建筑 id
    /**
     * Id of the user-goods record picked in the up click when the building is at maxLevel. It is
     * sent with usebuildblueprint and removed one unit on a RESTGOODS "ok".
     */
    private int goodsId; // 升级图纸id 用于使用
    // UI控制
    private AdvancedCountTimer countTimer;
    /**
     * Cost of reaching upLevel. It feeds the upgrade, repair and resource checks, so it must be
     * non-null before any of those buttons act.
     */
    private BuildCost upCost;
    /**
     * Cost whose values are halved for the downgrade panel and duration. When the building is at
     * maxLevel it holds the maxLevel cost, otherwise the cost at upLevel - 1.
     */
    private BuildCost dwCost = null;
    private Build build;
    /**
     * Set to 1 by both now-finish replies; nowFinish uses it to choose which queues to end.
     */
    private int type; // 1是城建，2是军事
    private Button btn_down; // 降级
    private Button btn_down_cancel; // 降级取消
    private Button upgrade_button_dw_speed;
    private Button upgrade_button_up_speed;
    private Button upgrade_button_fix_speed;
    private Button btn_up; // 升级
    /**
     * Upgrade, downgrade and repair panels; the countdown methods swap their visibility so that
     * only the running action stays interactive.
     */
    private LinearLayout up_content;
    private LinearLayout down_content;
    private LinearLayout fix_content;
    private Button btn_cancel; // 升级取消
    private Button btn_fix; // 修复
    private Button btn_fix_cancel; // 修复取消

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_layout);
        // Defaults to -1 when the intent has no "pointID" extra.
        pointID = this.getIntent().getIntExtra("pointID", -1);
        if (pointID == -1) {
            // finish() only schedules the close, so the code below still runs and INITBUILDING is
            // still posted.
            finish();
        }
        // Captured once, so a hero assigned later is not seen until the screen is opened again.
        if (getUser_2().getCityHero() != null) {
            hero = getUser_2().getCityHero();
        }
        // Initialisation goes through the message path and arrives in dispactch under
        // INITBUILDING.
        handler.sendEmptyMessage(INITBUILDING);
    }

    // 数据初始化
    private void initBuild() {
        MConsCalculate.checkBuilds();
        user = getUser_2();
        // 设置市政厅的背景
        if (user.getTrideID() == 1) {
            cityBuildId = 37;
        } else if (user.getTrideID() == 2) {
            cityBuildId = 38;
        } else {
            cityBuildId = 39;
        }
        // 设置市政厅的位置
        for (Build b : user.getCityBuilds()) {
            if (pointID >= 40 && b.getBuildID() == cityBuildId) {
                pointID = b.getPointID();
                break;
            }
        }
        build = user.getBuild(pointID);
        Utils.debug("upgrade", "currentCity:" + user.getCurrentCity()
                + " pointID:" + pointID);
        if (build == null) {
            // With no building at the slot, slots up to 18 or from 40 up get a level-0
            // placeholder. Slots 19 to 39 return here, leaving the buttons null and the screen
            // unbound.
            if (pointID <= 18 || pointID >= 40) {
                setDefaultBuild();
            } else {
                return;
            }
        }
        info = Buildings.getBuild(build.getBuildID());
        if (info == null) {
            Utils.debug(this, "info is null");
        } else {
            maxLevel = info.getMaxLevel();
            // Example: a build with id 3 standing on a tile that is not the user's capital gets
            // the sub max level as its ceiling.
            if (build.getBuildID() <= 4
                    && user.getCaptialID() != build.getTileID()) {
                maxLevel = info.getSubMaxLevel();
            }
            upLevel = build.getLevel();
            status = build.getStatus();
            // 初始化界面
            // 描述
            bindDesc();
            up_content = (LinearLayout) findViewById(R.id.upgrade_up_content);
            down_content = (LinearLayout) findViewById(R.id.upgrade_down_content);
            fix_content = (LinearLayout) findViewById(R.id.upgrade_fix_content);
            Utils.debug("fix_max_level:" + build.getHisMaxLvl());
            // 不能修复时隐藏修复区域
            if (build.getLevel() < 1 || build.getLevel() == maxLevel
                    || build.getPointID() > 18
                    || build.getStatus() == 2
                    || build.getHisMaxLvl() <= build.getLevel()) {
                fix_content.setVisibility(View.GONE);
                findViewById(R.id.upgrade_fix_line).setVisibility(View.GONE);
            }
            // 升级的目标等级
            if (upLevel < maxLevel || (upLevel == maxLevel && build
                    .getBuildID() <= 4)) {
                upLevel = build.getLevel() + 1;
            }

            btn_up = (Button) findViewById(R.id.upgrade_button_up);
            // Both buttons stay disabled until costs are bound, either here from the local cache
            // or in the GETCOST reply.
            btn_up.setEnabled(false);
            btn_down = (Button) findViewById(R.id.upgrade_down);
            btn_down.setEnabled(false);
            btn_fix = (Button) findViewById(R.id.upgrade_button_fix);
            btn_fix_cancel = (Button) findViewById(R.id.upgrade_button_fix_cancel);
            upCost = Buildings.getBuildCost(build.getBuildID(),
                    upLevel);
            // 如果反复升级 dwcost 就是下次升级的资源消耗 要自己判断
            // 是否是满级，如果是就是不是下次了。否则就是下次的。
            dwCost = Buildings.getBuildCost(build.getBuildID(),
                    upLevel == maxLevel ? upLevel : upLevel - 1);
            // 若服务器上已经取过，则直接加载
            if (upCost != null && dwCost != null) {
                // 加载本地资源
                bindUI();
                btn_down.setEnabled(true);
            } else if (upLevel == 1 && upCost != null) {
                bindUI();
                btn_down.setEnabled(true);
            } else {
                Orderbroadcast.sendCommand(this, GETCOST, "getbuildcost",
                        new Object[]{build.getBuildID() + ":" + upLevel + ","
                                + (upLevel - 1)});
            }
            btn_cancel = (Button) findViewById(R.id.upgrade_button_up_cancel);
            btn_down_cancel = (Button) findViewById(R.id.upgrade_button_down_cancel);
            upgrade_button_up_speed = (Button) findViewById(R.id.upgrade_button_up_speed);
            upgrade_button_dw_speed = (Button) findViewById(R.id.upgrade_button_dw_speed);
            // The downgrade-cancel button appears only once buildDown shows a running downgrade.
            btn_down_cancel.setVisibility(View.INVISIBLE);
            BuildQueue queue = user.getBuildQueue(build.getPointID());
            if (status == 1) {
                btn_up.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.INVISIBLE);
            } else if ((status == 2 || status == 3)
                    && queue != null) {
                // Remaining milliseconds until the queued due time, measured against the game
                // clock rather than the device clock. A queue action of 1, 2 or 3 picks the
                // upgrade, downgrade or repair countdown.
                long time = queue.getDueTime().getTime()
                        - MConsCalculate.getCurrentTime();
                if (queue.getBuildAction().intValue() == 1) {
                    buildUP(time);
                }
                if (queue.getBuildAction().intValue() == 2) {
                    buildDown(time);
                }
                if (queue.getBuildAction().intValue() == 3) {
                    buildFix(time);
                }

            }
            btn_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The checks run in order and the first one that fails shows its toast and
                    // stops the click, so the cheaper checks must stay ahead of the dialogs.
                    if (!user.checkCanBuilding(build.getBuildID(), user)) {
                        Utils.getToastShort(UpgradeActivity.this,
                                R.string.msg_62).show();

                    } else if (!getUser_2().getCityInfo().CheckResouce(
                            upCost.getWood(), upCost.getClay(),
                            upCost.getIron(), upCost.getFood())) {
                        Utils.getToastShort(UpgradeActivity.this,
                                R.string.loading_17).show();
                    } else if ((info.getBuildID() != 4)
                            && (info.getBuildID() != 10)
                            && (info.getBuildID() != 11)
                            && (info.getBuildID() != 33)
                            && (info.getBuildID() != cityBuildId)
                            && user.getCityInfo().getOutFoodWithNoTroops()
                            - upCost.getUpkeep() <= 0) {
                        Utils.getToastShort(UpgradeActivity.this,
                                R.string.msg_97).show();
                    } else if (check()) {
                        Utils.getToastShort(UpgradeActivity.this,
                                R.string.msg_217).show();
                    } else if (34 == build.getBuildID()
                            && user.getVip() < MConsCalculate.getVIPLvlByWarehouse(build.getLevel() + 1)) {
                        Utils.getToastShort(UpgradeActivity.this, R.string.vip_6).show();
                    } else if (build.getBuildID() <= 4) {
                        // An id up to 4 on the capital tile asks for confirmation before going to
                        // level 11; only the OK button continues, into UPBUILD.
                        if (upLevel == 11
                                && user.getCaptialID() == build.getTileID()) {
                            // 首都且等级11
                            CustomDialog.Builder b = new CustomDialog.Builder(
                                    UpgradeActivity.this)
                                    .setTitle(
                                            getString(R.string.msg_184))
                                    .setMessage(
                                            getString(R.string.tex_52));
                            b.setPositiveButton(
                                    getResources().getString(
                                            R.string.server_btnOK),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            dialog.dismiss();
                                            handler.sendEmptyMessage(UPBUILD);
                                        }
                                    });
                            b.setNeutralButton(
                                    getResources().getString(
                                            R.string.server_btnCancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            dialog.cancel();
                                        }
                                    }).create();
                            b.show();

                        } else {
                            // An id up to 4 already at maxLevel needs a blueprint item before it
                            // can be upgraded.
                            if (build.getLevel() == maxLevel) {
                                // 判断蓝图，并弹框

                                ArrayList<UserGoods> _gs = (ArrayList<UserGoods>) CacheMgr
                                        .getCache("_user_goods", false);
                                boolean istuzhi = false;
                                for (int i = 0; i < _gs.size(); i++) {
                                    UserGoods ug = _gs.get(i);
                                    Goods goods = user.getGood(ug.getGoodsId());
                                    if (goods.getEffect() == 9989
                                            && goods.getLevel() == (maxLevel + 1)) {
                                        istuzhi = true;
                                        goodsId = ug.getId();
                                        break;
                                    }

                                }
                                if (istuzhi) {
                                    CustomDialog.Builder b = new CustomDialog.Builder(
                                            UpgradeActivity.this)
                                            .setTitle(
                                                    getString(R.string.msg_184))
                                            .setMessage(
                                                    getString(
                                                            R.string.t_97,
                                                            (maxLevel + 1)));
                                    b.setPositiveButton(
                                            getResources().getString(
                                                    R.string.server_btnOK),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    // Sends the city, the slot and goodsId. The upgrade
                                                    // itself is queued only after the server answers
                                                    // "ok" under RESTGOODS.
                                                    Orderbroadcast.sendCommand(
                                                            UpgradeActivity.this,
                                                            RESTGOODS,
                                                            "usebuildblueprint",
                                                            new Object[]{
                                                                    user.getCurrentCity(),
                                                                    pointID,
                                                                    goodsId});
                                                    dialog.dismiss();
                                                }
                                            });
                                    b.setNegativeButton(
                                            getResources().getString(
                                                    R.string.server_btnCancel),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    dialog.dismiss();
                                                }
                                            }).create();
                                    b.show();
                                } else {
                                    Utils.getToastShort(UpgradeActivity.this,
                                            R.string.t_98).show();
                                }

                            } else {
                                // Below maxLevel an id up to 4 upgrades directly, like every other
                                // building in the else branch below.
                                handler.sendEmptyMessage(UPBUILD);
                            }

                        }
                    } else {
                        handler.sendEmptyMessage(UPBUILD);
                    }

                }
            });
            btn_fix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A repair needs a loaded upCost and a historical max level above the current
                    // level; checkCanFix can still refuse it with tex_29.
                    if (upCost != null && build.getHisMaxLvl() > build.getLevel()) {
                        if (!user.checkCanFix(build.getBuildID())) {
                            Utils.getToastShort(UpgradeActivity.this,
                                    R.string.tex_29).show();
                        } else {
                            // The button stays disabled because a successful reply closes the
                            // screen through addBuildQ.
                            btn_fix.setEnabled(false);
                            BuildQueue buildqueue = new BuildQueue();
                            buildqueue.setID(0);
                            // A repair targets upCost's level, one above the current level, and is
                            // marked with build action 3.
                            buildqueue.setLevel(upCost.getLevel());
                            buildqueue.setBuildID(upCost.getBuildID());
                            buildqueue.setCompleted(false);
                            buildqueue.setPointID(pointID);

                            buildqueue.setTileID(build.getTileID());
                            buildqueue
                                    .setBuildAction(3);
                            // The duration is the hero-reduced build time in seconds, appended
                            // after the last due time in the current queue. Example: 600 s with
                            // the queue ending 120 s from now gives a due time 720 s from now.
                            int ss = getHeroPlusTime(user
                                    .getBuildTime(upCost.getTrainingTime()));
                            Date dueTime = new Date(getBuildLastCompleted()
                                    .getTime() + ((long) ss * 1000));
                            buildqueue.setDueTime(dueTime);
                            // Uses the upgrade cache key and the literal request code 4, the value
                            // of ADDBUILDQUEUECOMPLETED_UP, so the reply goes down the upgrade
                            // path and commits this repair entry.
                            CacheMgr.addCache("_build_queue_up", buildqueue);
                            Orderbroadcast.sendCommand(UpgradeActivity.this, 4,
                                    "addbuildqueue", new Object[]{JsonParseUtil
                                            .conventObjectToJson(buildqueue)});
                        }
                    }

                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The queue entry is removed locally and the status reset before the server
                    // answers; the CANCELBUILDQUEUE reply then updates resources and closes.
                    BuildQueue queue = user.getBuildQueue(pointID);
                    if (queue != null) {
                        Orderbroadcast
                                .sendCommand(UpgradeActivity.this,
                                        CANCELBUILDQUEUE, "cancelbuildqueue",
                                        new Object[]{queue.getTileID(),
                                                queue.getPointID()});
                        user.getCityBuildQueue().remove(queue);
                        // 升级1级要删除建筑
                        if (upLevel == 1 && pointID > 18) {
                            user.getCityBuilds().remove(build);
                            CityView.initDrawBuilds();
                            // 取消建造后刷新城市界面，收回建造手
                            MGameApplication.Instance()
                                    .getCurrentGameSceneActivity().redraw();

                        }
                        build.setStatus(1);
                    }
                }
            });
            upgrade_button_up_speed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The speed-up dialog needs both a building and a queue entry at the slot;
                    // otherwise loading_112 is shown.
                    Build b = user.getBuild(pointID);
                    if (b != null) {
                        BuildQueue queue = user.getBuildQueue(b.getPointID());
                        if (queue != null) {
                            openBUILD_UP_Dailog(getBuildTimes(queue),
                                    b.getBuildName(), queue);
                        } else {
                            Toast.makeText(UpgradeActivity.this, R.string.loading_112, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(UpgradeActivity.this, R.string.loading_112, Toast.LENGTH_LONG).show();
                    }
                }

            });
            upgrade_button_dw_speed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BuildQueue queue = user.getBuildQueue(pointID);
                    if (queue != null) {
                        // Here the building is looked up by the queue entry's own tile and slot.
                        Build b = user.getBuild(queue.getTileID(), queue.getPointID());
                        if (b != null) {
                            openBUILD_down_Dailog(
                                    getBuildTimes(queue),
                                    b.getBuildName(), queue);
                            return;
                        } else {
                            Toast.makeText(UpgradeActivity.this, R.string.loading_113, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(UpgradeActivity.this, R.string.loading_113, Toast.LENGTH_LONG).show();
                    }
                }

            });
            btn_down_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same cancel flow as the upgrade cancel, without removing the building.
                    BuildQueue queue = user.getBuildQueue(pointID);
                    if (queue != null) {
                        Orderbroadcast
                                .sendCommand(UpgradeActivity.this,
                                        CANCELBUILDQUEUE, "cancelbuildqueue",
                                        new Object[]{queue.getTileID(),
                                                queue.getPointID()});
                        user.getCityBuildQueue().remove(queue);
                        build.setStatus(1);
                    }
                }
            });
            btn_fix_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuildQueue queue = user.getBuildQueue(pointID);
                    if (queue != null) {
                        Orderbroadcast
                                .sendCommand(UpgradeActivity.this,
                                        CANCELBUILDQUEUE, "cancelbuildqueue",
                                        new Object[]{queue.getTileID(),
                                                queue.getPointID()});
                        user.getCityBuildQueue().remove(queue);
                        build.setStatus(1);
                    }
                }
            });
            btn_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A downgrade needs checkCanBuilding, a loaded dwCost and no running related
                    // queue. When dwCost is null, nothing happens.
                    if (!user.checkCanBuilding(build.getBuildID(), user)) {
                        Utils.getToastShort(UpgradeActivity.this,
                                R.string.msg_62).show();

                    } else if (dwCost != null) {
                        if (check()) {
                            Utils.getToastShort(UpgradeActivity.this,
                                    R.string.msg_217).show();
                        } else {
                            btn_down.setEnabled(false);
                            BuildQueue buildqueue = new BuildQueue();
                            buildqueue.setID(0);
                            // The target is the current level minus one, marked with build action
                            // 2.
                            buildqueue
                                    .setLevel(build.getLevel().intValue() - 1);
                            buildqueue.setBuildID(build.getBuildID());
                            buildqueue.setCompleted(false);
                            buildqueue.setPointID(pointID);
                            buildqueue.setTileID(build.getTileID());
                            buildqueue
                                    .setBuildAction(2);
                            // A downgrade takes half the hero-reduced time: 600 s gives a due time
                            // 300 s after the last queued due time.
                            int ss = getHeroPlusTime(user.getBuildTime(dwCost
                                    .getTrainingTime()));
                            Date dueTime = new Date(getBuildLastCompleted()
                                    .getTime() + ((long) ss * 1000) / 2);
                            buildqueue.setDueTime(dueTime);
                            // Cached under its own key so that the ADDBUILDQUEUECOMPLETED_DW reply
                            // commits this entry.
                            CacheMgr.addCache("_build_queue_dw", buildqueue);
                            Orderbroadcast.sendCommand(UpgradeActivity.this,
                                    ADDBUILDQUEUECOMPLETED_DW,
                                    "addbuildqueue", new Object[]{JsonParseUtil
                                            .conventObjectToJson(buildqueue)});
                        }

                    }
                }
            });

            // At or above maxLevel, ids up to 4 exactly at the max keep the upgrade panel with the
            // t_96 text for the blueprint path. All others hide it, and every such building shows
            // the msg_63 max-level label.
            if (build.getLevel() >= maxLevel) {
                if (build.getBuildID() <= 4
                        && build.getLevel() == maxLevel) {
                    up_content.setVisibility(View.VISIBLE);
                    down_content.setVisibility(View.VISIBLE);
                    TextView txt_desc = (TextView) findViewById(R.id.des2);
                    txt_desc.setText(getResources().getString(R.string.t_96));

                } else {
                    up_content.setVisibility(View.GONE);
                    down_content.setVisibility(View.VISIBLE);
                }
                TextView txt_desc = (TextView) findViewById(R.id.upgrade_build_maxlevel);
                txt_desc.setText(getResources().getString(R.string.msg_63));
            }
            // Build id 25 gets a tribe-specific description picked by the same tribe ids as
            // cityBuildId.
            if (build.getBuildID() == 25) {
                TextView txt_desc = (TextView) findViewById(R.id.des2);
                if (user.getTrideID() == 1) {
                    txt_desc.setText(getResources().getString(R.string.tt_107));
                } else if (user.getTrideID() == 2) {
                    txt_desc.setText(getResources().getString(R.string.tt_108));
                } else {
                    txt_desc.setText(getResources().getString(R.string.tt_109));
                }
            }
            // A level-0 building has nothing to downgrade.
            if (build.getLevel() == 0) {
                down_content.setVisibility(View.GONE);
            }


        }

    }

    /**
     * @Title: show
     * @Description: 加速dialog
     */
    private void show() {
        // Builds a dialog on the build_speed layout whose two buttons only close it.
        View view = LayoutInflater.from(this).inflate(
                R.layout.build_speed, null);
        CustomDialog.Builder b = new CustomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.tex_33));
        b.setContentView(view);
        // Affects the activity window, not the dialog, and asks for the soft keyboard to show.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        b.setPositiveButton(getResources().getString(R.string.tex_33),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        b.setNegativeButton(getResources().getString(R.string.server_btnCancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        b.create().show();
    }

    /**
     * Cuts a duration by the hero's percentage and truncates the result. Example: 600 s with a
     * bonus of 12.5 gives 525. With no hero the time comes back unchanged.
     */
    private int getHeroPlusTime(int time) {
        if (hero != null) {

            return (int) (time * (100 - hero.getResBounsVal()) / 100f);
        }
        return time;

    }

    /**
     * Returns the latest due time among the current build queue, but never earlier than now.
     * Example: with now at 1000 and due times 900 and 1500 it returns 1500. A null or empty queue
     * gives now, so new repair and downgrade entries start after the existing ones.
     */
    private Date getBuildLastCompleted() {
        Date now = new Date(MConsCalculate.getCurrentTime());
        ArrayList<BuildQueue> queue = user.getCurrentBuildQueue();
        if (queue != null) {
            for (BuildQueue q : queue) {
                if (now.getTime() < q.getDueTime().getTime()) {
                    now = q.getDueTime();
                }
            }
        }
        return now;
    }

    /**
     * Creates a level-0, status-1 building on the current city tile and registers it with the
     * user. It is only called for slots up to 18 or from 40, which are the only cases that set
     * binfo.
     */
    void setDefaultBuild() {
        BuildInfo binfo = null;
        if (pointID <= 18) {
            binfo = Buildings.getBuild(user.getCityResourceBuild(pointID).getBuildID());
        } else if (pointID >= 40) {
            binfo = Buildings.getBuild(cityBuildId);
        }

        build = new Build();
        build.setBuildID(binfo.getBuildID());
        build.setBuildName(binfo.getName());
        build.setLevel(0);
        build.setPointID(pointID);
        build.setStatus(1);
        build.setTileID(user.getCurrentCity());
        user.addCityBuild(build);

    }

    /**
     * @Title: bindDesc
     * @Description: 显示建筑描述信息
     */
    void bindDesc() {
        // Fills the name, level, summary and icon; it reads info and cityBuildId, so it runs only
        // after initBuild has set them.
        Utils.debug("upgrade", "buildInfo");
        TextView name = (TextView) findViewById(R.id.upgrade_build_name);
        name.setText(build.getBuildName());
        TextView level = (TextView) findViewById(R.id.upgrade_build_level);
        Utils.debug("buildLevel:" + build.getLevel());
        level.setText(String.format(getResources().getString(
                R.string.upgrade_level_format), build.getLevel() + ""));

        TextView desc = (TextView) findViewById(R.id.upgrade_build_desc);
        desc.setText(info.getSummary());
        // 设置建筑头像
        ImageView buildIcon = (ImageView) findViewById(R.id.upgrade_build_icon);
        // Every tribe's town-hall building uses icon id 38; other buildings use their own build
        // id.
        buildIcon.setImageBitmap(getGameResource().getBuildDrawable(
                getUser_2().getTrideID(),
                info.getBuildID() == cityBuildId ? 38 : info.getBuildID()));
    }

    /**
     * @Title: bindUI
     * @Description: 显示升级窗口
     */
    void bindUI() {

        // Each resource figure turns red when the city's stock is below upCost's amount.
        TextView food = (TextView) findViewById(R.id.upgrade_food_txt);
        food.setText(upCost.getFood() + "");
        if (getUser_2().getCityInfo().getFood() < upCost.getFood()) {
            food.setTextColor(Color.RED);
        }
        TextView iron = (TextView) findViewById(R.id.upgrade_iron_txt);
        iron.setText(upCost.getIron() + "");
        if (getUser_2().getCityInfo().getIron() < upCost.getIron()) {
            iron.setTextColor(Color.RED);
        }
        TextView clay = (TextView) findViewById(R.id.upgrade_clay_txt);
        clay.setText(upCost.getClay() + "");
        if (getUser_2().getCityInfo().getClay() < upCost.getClay()) {
            clay.setTextColor(Color.RED);
        }

        TextView wood = (TextView) findViewById(R.id.upgrade_wood_txt);
        wood.setText(upCost.getWood() + "");
        if (getUser_2().getCityInfo().getWood() < upCost.getWood()) {
            wood.setTextColor(Color.RED);
        }
        // 以下内容添加对建造时间的修改
        TextView time = (TextView) findViewById(R.id.upgrade_trainingtime_text);

        long t = 0;
        // 新手指引时直接三秒
        if ((MGameApplication.Instance().getCurrentGameSceneActivity().pg != null)
                && (pointID == 37) && (upCost.getLevel().intValue() == 6)) {
            t = 3000;
        } else {
            // The shown upgrade time is the base build time without the hero cut; with a hero the
            // percentage is appended in red with two decimals (12.5 shows as "12.50").
            t = user.getBuildTime(upCost.getTrainingTime()) * 1000L;
        }
        if (hero == null) {
            time.setText(Utils.getTime(t));
        } else {
            DecimalFormat df = new DecimalFormat("#.00");
            time.setText(Html.fromHtml(Utils.getTime(t)
                    + "<font color='red'>(-" + df.format(hero.getResBounsVal())
                    + "%)</font>"));
        }

        TextView upLevel = (TextView) findViewById(R.id.upgrade_uplevel);
        upLevel.setText(String.format(getResources().getString(
                R.string.upgrade_uplevel_format), upCost.getLevel()));

        TextView requires = (TextView) findViewById(R.id.upgrade_requires_txt);
        String req_format = getResources().getString(
                R.string.build_requires_format);
        // Each prerequisite, a map of build id to level, adds one green line formatted through
        // build_requires_format. Binding also enables the upgrade button in both branches.
        if (info.getPrerequisites() != null
                && info.getPrerequisites().size() > 0) {
            Map<Integer, Integer> reqs = info.getPrerequisites();
            StringBuilder req = new StringBuilder();
            req.append(getResources().getString(R.string.buildrow_requires));
            String color;

            for (Map.Entry<Integer, Integer> entry : reqs.entrySet()) {
                int id = Integer.parseInt("" + String.valueOf(entry.getKey()));
                int level = Integer.parseInt("" + String.valueOf(entry
                        .getValue()));
                //仓库要VIP
                if (id == 0 && 34 == info.getBuildID()) {
                    if (user.getVip() >= MConsCalculate.getVIPLvlByWarehouse(upCost.getLevel())) {
                        color = "#33CC00";//可以建造
                    } else {
                        color = "#ff0000";//不可以建造
                    }
                    req.append(String.format(
                            "<br/><font color='" + color + "'>" + req_format
                                    + "</font>", "VIP", MConsCalculate.getVIPLvlByWarehouse(upCost.getLevel())));
                    continue;
                }

                color = "#33CC00";//可以建造

                req.append(String.format("<br/><font color='" + color + "'>"
                        + req_format + "</font>", Buildings.getBuildName(id),
                        level));
            }
            btn_up.setEnabled(true);
            requires.setText(Html.fromHtml(req.toString()));
        } else {

            btn_up.setEnabled(true);
            requires.setText("");
        }

        // Downgrade figures are half of dwCost with integer division (1001 shows as 500). The time
        // is also half, but unlike the upgrade time it skips user.getBuildTime, and the hero bonus
        // is appended unformatted.
        if (dwCost != null) {
            // 已有降级资源数据 （下次数据）
            TextView down_food = (TextView) findViewById(R.id.upgrade_down_food_txt);
            down_food.setText(dwCost.getFood() / 2 + "");
            TextView down_iron = (TextView) findViewById(R.id.upgrade_down_iron_txt);
            down_iron.setText(dwCost.getIron() / 2 + "");
            TextView down_clay = (TextView) findViewById(R.id.upgrade_down_clay_txt);
            down_clay.setText(dwCost.getClay() / 2 + "");
            TextView down_wood = (TextView) findViewById(R.id.upgrade_down_wood_txt);
            down_wood.setText(dwCost.getWood() / 2 + "");
            TextView down_time = (TextView) findViewById(R.id.upgrade_down_trainingtime_text);
            // 需要判断英雄
            long t2 = dwCost.getTrainingTime() * 1000L / 2;
            if (hero == null) {
                down_time.setText(Utils.getTime(t2));
            } else {
                down_time.setText(Html.fromHtml(Utils.getTime(t2)
                        + "<font color='red'>(-" + hero.getResBounsVal()
                        + "%)</font>"));
            }
            // The downgrade target shown is the current level minus one.
            TextView down_Level = (TextView) findViewById(R.id.upgrade_downlevel);
            down_Level.setText(String.format(getResources().getString(
                    R.string.upgrade_level_format), build.getLevel() - 1));

        }
        // 修复的的地方

        TextView fix_level = (TextView) findViewById(R.id.upgrade_fixlevel);// 修复目标等级
        // The repair panel reuses the upgrade target level and the upgrade time t computed above.
        TextView fix_time = (TextView) findViewById(R.id.upgrade_fix_trainingtime_text);
        TextView fix_hislvl = (TextView) findViewById(R.id.upgrade_fix_histroy_maxlevel);
        fix_level.setText(String.format(getResources().getString(
                R.string.upgrade_uplevel_format), upCost.getLevel()));
        if (hero == null) {
            fix_time.setText(Utils.getTime(t));
        } else {
            fix_time.setText(Html.fromHtml(Utils.getTime(t)
                    + "<font color='red'>(-" + hero.getResBounsVal()
                    + "%)</font>"));
        }
        // 历史
        fix_hislvl.setText(String.format(getResources().getString(
                R.string.tex_23), build.getHisMaxLvl()));

    }

    /**
     * @Title: buildUP
     * @Description: 升级显示状态
     */
    private void buildUP(long training) {

        // A timer found in AdvancedCountTimer.mapTD under this key is reused without starting a
        // new one; only a newly created timer is started here.
        final TextView time = (TextView) findViewById(R.id.upgrade_trainingtime_text);
        countTimer = AdvancedCountTimer.mapTD.get("buildUP" + build);
        if (countTimer == null) {
            countTimer = new AdvancedCountTimer(training, "buildUP") {

                @Override
                public void onTick(long millisUntilFinished) {
                    time.setText(Utils.getTime(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    down_content.setVisibility(View.VISIBLE);
                    fix_content.setVisibility(View.VISIBLE);
                }
            };
            countTimer.start();
        }
        // During an upgrade, the cancel button replaces the up button, the downgrade panel is
        // hidden while keeping its space, and the repair panel is removed. onFinish brings back
        // the downgrade and repair panels.
        btn_up.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.VISIBLE);
        down_content.setVisibility(View.INVISIBLE);
        fix_content.setVisibility(View.GONE);

    }

    /**
     * @Title: buildFix
     * @Description: 修复显示状态
     */
    public void buildFix(long training) {

        final TextView time = (TextView) findViewById(R.id.upgrade_fix_trainingtime_text);
        countTimer = AdvancedCountTimer.mapTD.get("buildFIX" + build);
        if (countTimer == null) {
            countTimer = new AdvancedCountTimer(training, "buildFIX") {

                @Override
                public void onTick(long millisUntilFinished) {
                    time.setText(Utils.getTime(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    down_content.setVisibility(View.VISIBLE);
                    up_content.setVisibility(View.VISIBLE);
                }
            };
            countTimer.start();
        }
        // During a repair, only the repair panel stays, with its cancel button; onFinish shows the
        // other two panels again.
        btn_fix.setVisibility(View.GONE);
        btn_fix_cancel.setVisibility(View.VISIBLE);
        down_content.setVisibility(View.INVISIBLE);
        up_content.setVisibility(View.GONE);
        fix_content.setVisibility(View.VISIBLE);

    }

    /**
     * @Title: buildDown
     * @Description: 降级
     */
    private void buildDown(long time) {

        TextView down_time = (TextView) findViewById(R.id.upgrade_down_trainingtime_text);
        countTimer = AdvancedCountTimer.mapTD.get("buildDown" + build);
        if (countTimer == null) {
            countTimer = new AdvancedCountTimer(time, "buildDown") {

                @Override
                public void onTick(long millisUntilFinished) {
                    down_time.setText(Utils.getTime(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    // When the downgrade ends at level 0, the building is dropped from the city
                    // list. Otherwise the screen is rebuilt through INITBUILDING.
                    if (build.getLevel() == 0) {
                        down_content.setVisibility(View.INVISIBLE);
                        user.getCityBuilds().remove(build);
                    } else {
                        up_content.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(INITBUILDING);
                    }

                }
            };
            countTimer.start();
        }
        // During a downgrade, the cancel button replaces the down button and the upgrade panel is
        // removed.
        btn_down.setVisibility(View.GONE);
        btn_down_cancel.setVisibility(View.VISIBLE);
        up_content.setVisibility(View.GONE);
        down_content.setVisibility(View.VISIBLE);

    }

    private void addBuildQ(String[] strs, String key) {
        // strs[0] holds the city's resources after the server took the cost. If it cannot be
        // parsed, the resources are requested again with getresource.
        Resource resource = (Resource) JsonParseUtil.parse(strs[0],
                Resource.class);
        if (resource != null) {
            user.updateResource(resource);

        } else {
            Orderbroadcast.sendCommand("getresource", user.getCurrentCity());
        }
        // Marks the building busy and adds the entry cached under key to the user's queue before
        // closing, so the city view picks up the new entry.
        build.setStatus(2);
        // 队列
        BuildQueue buildqueue = (BuildQueue) CacheMgr.getCache(key);
        if (buildqueue != null) {
            user.addCityBuildQueue(buildqueue);
        }
        finish();
    }

    @Override
    public void dispactch(Message msg, String[] strs) {
        // A non-null pg means the play guide is active; it is read on every reply.
        final PlayGuideUtils pg = MGameApplication.Instance()
                .getCurrentGameSceneActivity().pg;
        switch (msg.what) {
            case INITBUILDING:
                initBuild();
                // After init, the game scene is told through push code -10, carrying this screen's
                // TAG.
                Orderbroadcast.forwardCommandPush(
                        "com.renlalia.v2.GameSceneActivity",
                        -10, new String[]{TAG});
                break;
            case GETCOST:
                // The entry with the higher level becomes upCost. Example: levels [5, 6] give an
                // upCost of 6 and a dwCost of 5. A single entry (first level) sets only upCost,
                // and an empty list closes the screen.
                ArrayList<BuildCost> costList = (ArrayList<BuildCost>) JsonParseUtil
                        .parse(strs[0], BuildCost.class);
                if (costList.size() > 1) {
                    if (costList.get(0).getLevel() > costList.get(1).getLevel()) {
                        // 升级
                        upCost = costList.get(0);
                        dwCost = costList.get(1);
                    } else {
                        // 降级
                        upCost = costList.get(1);
                        dwCost = costList.get(0);
                    }
                } else if (costList.size() == 1) {
                    upCost = costList.get(0);
                } else {
                    finish();
                }
                if (upCost != null) {
                    // Stores the costs in Buildings so the next opening binds them locally without
                    // asking the server.
                    Buildings.addBuildCosts(costList);
                    bindUI();
                    btn_down.setEnabled(true);
                }

                break;
            case UPBUILD:
                // Hides the up button and shows the speed-up button before the server answers, so
                // the user cannot queue a second upgrade.
                btn_up.setEnabled(false);
                upgrade_button_up_speed.setVisibility(View.VISIBLE);
                btn_up.setVisibility(View.GONE);
                BuildQueue buildqueue = new BuildQueue();
                buildqueue.setID(0);
                buildqueue.setLevel(upCost.getLevel());
                buildqueue.setBuildID(upCost.getBuildID());
                buildqueue.setCompleted(false);
                buildqueue.setPointID(pointID);
                buildqueue.setTileID(build.getTileID());
                buildqueue.setBuildAction(1);
                // Due time is now plus the hero-reduced build time, measured from the current
                // time. With the play guide active it is fixed at now + 5 s and the guide gets
                // message 0.
                long time = getHeroPlusTime(user.getBuildTime(upCost
                        .getTrainingTime())) * 1000L + MConsCalculate.getCurrentTime();
                if (pg != null) {
                    time = MConsCalculate.getCurrentTime() + 5000L;
                    pg.handler.sendMessage(pg.handler
                            .obtainMessage(0));
                }
                buildqueue.setDueTime(new Date(time));
                CacheMgr.addCache("_build_queue_up", buildqueue);
                Orderbroadcast.sendCommand(this,
                        ADDBUILDQUEUECOMPLETED_UP,
                        "addbuildqueue", new Object[]{JsonParseUtil
                                .conventObjectToJson(buildqueue)});
                break;
            case RESTGOODS:
                // Only "ok" consumes one unit of the blueprint and queues the upgrade; any other
                // reply leaves the screen unchanged.
                if (strs[0].equals("ok")) {
                    UserGoods.removeUG(goodsId, 1);
                    handler.sendEmptyMessage(UPBUILD);
                }
                break;
            case ADDBUILDQUEUE_ERROR:
                Utils.getToastShort(this, R.string.msg_62).show();
                break;

            case ADDBUILDQUEUECOMPLETED_UP:
                // On "err" the cached entry is dropped by closing. On success the guide gets
                // message 13 with a time 5 s ahead, and addBuildQ commits "_build_queue_up".
                if (strs[0].equals("err")) {
                    Utils.debug("建造失败");
                    Utils.getToastShort(this, R.string.msg_220).show();
                    finish();
                } else {
                    Utils.debug("建造成功");

                    if (pg != null) {
                        pg.handler
                                .sendMessage(pg.handler.obtainMessage(
                                        13,
                                        Long.valueOf(MConsCalculate.getCurrentTime() + 5000)));
                    }
                    addBuildQ(strs, "_build_queue_up");

                }

                break;
            case ADDBUILDQUEUECOMPLETED_DW:
                if (strs[0].equals("err")) {

                    Utils.getToastShort(this, R.string.msg_220).show();
                    finish();
                } else {
                    // The speed-up button replaces the down button before addBuildQ closes the
                    // screen.
                    upgrade_button_dw_speed.setVisibility(View.VISIBLE);
                    btn_down.setVisibility(View.GONE);
                    addBuildQ(strs, "_build_queue_dw");

                }

                break;
            case CANCELBUILDQUEUE:
                // The resources parsed from strs[0] are applied before cancelBuildQueue marks the
                // entry done and closes.
                Resource resource = (Resource) JsonParseUtil.parse(strs[0],
                        Resource.class);
                user.updateResource(resource);
                cancelBuildQueue();
                break;
            case SERVERBUILDUPLEVEL:
                buildUP(upCost.getTrainingTime() * 1000L);
                break;


            case NOWFINISHUP:
                // On success, task map entry 4 is marked status 3 locally and on the server, then
                // nowFinish ends the matching queues. Failure codes -8, -86 and -85 in strs[1]
                // each get a toast; any other code is silent.
                if (strs[0].equals("ok")) {
                    Log.v(TAG, "sck1：NOWFINISHUP");
                    Toast.makeText(this, R.string.msg_224, Toast.LENGTH_LONG)
                            .show();
                    type = 1;
                    Map<Integer, TaskItem> map2 = user.getTaskMap();
                    if (map2 != null) {
                        TaskItem task = map2.get(4);
                        if (task != null) {
                            Orderbroadcast.sendCommand("updatetaskstatus",
                                    task.getTaskID(), 3);
                            task.setTaskStatus(3);
                            map2.remove(task);
                        }
                    }
                    nowFinish();
                } else {
                    if (strs[1].equals("-8")) {
                        Utils.getToastShort(this, R.string.loading_85).show();
                    } else if (strs[1].equals("-86")) {
                        Utils.getToastShort(this, R.string.msg_222).show();
                    } else if (strs[1].equals("-85")) {
                        Utils.getToastShort(this, R.string.msg_223).show();
                    }

                }
                break;

            case NOWFINISHDOWN:
                // Same task handling as NOWFINISHUP, without the success toast; any failure shows
                // msg_220.
                if (strs[0].equals("ok")) {
                    type = 1;
                    Map<Integer, TaskItem> map2 = user.getTaskMap();
                    if (map2 != null) {
                        TaskItem task = map2.get(4);
                        if (task != null) {
                            Orderbroadcast.sendCommand("updatetaskstatus",
                                    task.getTaskID(), 3);
                            task.setTaskStatus(3);
                            map2.remove(task);
                        }
                    }
                    nowFinish();
                } else {
                    Utils.getToastShort(this, R.string.msg_220).show();
                }
                break;

        }
    }

    /**
     * @Title: cancelBuildQueue
     * @Description: 取消建造
     */
    private void cancelBuildQueue() {
        // Stops the countdown and marks the slot's queue entry completed with the building back in
        // status 1, so the city view no longer counts it, then closes.
        if (countTimer != null) {
            countTimer.cancel();

        }
        BuildQueue q = user.getBuildQueue(pointID);
        if (q != null) {
            Build b = user.getBuild(pointID);
            if (b != null) {
                b.setStatus(1);
            }
            q.setCompleted(true);
        }
        finish();

    }

    @Override
    public void finish() {
        // Each close, including the one in onCreate, sends message 0 to an active play guide; the
        // current game scene must exist.
        final PlayGuideUtils pg = MGameApplication.Instance()
                .getCurrentGameSceneActivity().pg;
        if (pg != null) {
            pg.handler.sendMessage(pg.handler.obtainMessage(0));
        }
        super.finish();
    }

    /**
     * @Description: 判断本城该建筑对应的造兵或研究队列是否正在进行
     * @return boolean
     */
    private boolean check() {
        // Maps six build ids to either a troop type or a research type; any other id never blocks
        // and returns false.
        int buildId = build.getBuildID();
        int armType = -1;
        int researchType = -1;
        boolean hasConQueue = false;
        switch (buildId) {
            case 12:
                researchType = 2;
                break;
            case 13:
                researchType = 3;
                break;
            case 16:
                armType = 5;
                break;
            case 17:
                armType = 2;
                break;
            case 18:
                armType = 8;
                break;
            case 19:
                researchType = 1;
                break;
        }
        // A troop type asks Armies for a running training queue in the current city; a research
        // type is busy when isResearch returns any entry.
        if (armType > 0) {
            hasConQueue = Armies.hasConQueue(user.getCurrentCity(), armType);
        } else if (researchType > 0) {
            TroopsScienceQueue t = Armies.isResearch(-1,
                    user.getCurrentCity(), researchType);
            if (t != null) {
                return true;
            }
        }
        return hasConQueue;
    }

    /**
     * point is the block count from getBuildTimes and is inserted into the message. OK sends
     * nowfinishup with the city, the slot, the remaining milliseconds and 1, and the reply comes
     * back under NOWFINISHUP.
     */
    void openBUILD_UP_Dailog(int point, String buildname, final BuildQueue queue) {

        CustomDialog.Builder b = null;
        b = new CustomDialog.Builder(UpgradeActivity.this)
                .setMessage(getString(R.string.loading_116, point)
                        + buildname + getString(R.string.loading_117));
        b.setTitle(R.string.loading_115);

        b.setPositiveButton(getResources().getString(R.string.server_btnOK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        progress.show();
                        Orderbroadcast
                                .sendCommand(
                                        UpgradeActivity.this,
                                        NOWFINISHUP,
                                        "nowfinishup",
                                        new Object[]{
                                                user.getCurrentCity(),
                                                pointID,
                                                queue.getDueTime().getTime()
                                                        - MConsCalculate.getCurrentTime(),
                                                1});
                    }
                });
        b.setNeutralButton(getResources().getString(R.string.server_btnCancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).create();
        b.show();

    }

    /**
     * Same command, arguments and request code as the upgrade dialog, but with the loading_118/119
     * message and no title.
     */
    void openBUILD_down_Dailog(int point, String buildname, final BuildQueue queue) {
        CustomDialog.Builder b = null;
        b = new CustomDialog.Builder(UpgradeActivity.this)
                .setMessage(getString(R.string.loading_118, point)
                        + buildname + getString(R.string.loading_119));
        b.setPositiveButton(getResources().getString(R.string.server_btnOK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        progress.show();
                        Orderbroadcast
                                .sendCommand(
                                        UpgradeActivity.this,
                                        NOWFINISHUP,
                                        "nowfinishup",
                                        new Object[]{
                                                user.getCurrentCity(),
                                                pointID,
                                                queue.getDueTime().getTime()
                                                        - MConsCalculate.getCurrentTime(),
                                                1});
                    }
                });

        b.setNeutralButton(getResources().getString(R.string.server_btnCancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).create();
        b.show();

    }

    /**
     * Remaining time in whole 12-minute blocks, rounded down with a minimum of 1. Example: 30
     * minutes gives 2, and 5 minutes gives 0, which is raised to 1.
     */
    private int getBuildTimes(BuildQueue queue) {
        long start = MConsCalculate.getCurrentTime(); // 开始时间
        long end = queue.getDueTime().getTime(); // 结束时间
        long ss = (end - start) / (60 * 1000 * 12); // 相差
        if (ss == 0) {
            ss = 1;
        }
        return (int) ss;
    }

    /**
     * Type 2 ends every troop or science queue of the current city. Otherwise entries for this
     * city and slot are ended: type 1 ends every non-repair action, and any other type ends only
     * repairs. Both replies set type 1, so repairs are left running on those paths.
     */
    void nowFinish() {
        Log.v(TAG, "sck1：nowFinish");
        if (type == 2) {
            ArrayList<TroopsScienceQueue> ts = user.getTroopsScienceQueue();
            if (ts != null) {
                for (TroopsScienceQueue q : ts) {
                    if (q.getCityID() == user.getCurrentCity()) {
                        q.setDueTime(new Date(MConsCalculate.getCurrentTime()));
                    }
                }
            }
        } else {
            ArrayList<BuildQueue> quere = user.getCityBuildQueue();
            if (quere != null) {
                for (BuildQueue q : quere) {
                    if ((q.getTileID().intValue() == user.getCurrentCity())
                            && (q.getPointID() == pointID)) {
                        if (type == 1) {
                            if (q.getBuildAction().intValue() != 3) {
                                q.setDueTime(new Date(MConsCalculate.getCurrentTime()));
                                Log.v(TAG, "sck1：nowFinish OK");
                            }
                        } else {
                            if (q.getBuildAction().intValue() == 3) {
                                q.setDueTime(new Date(MConsCalculate.getCurrentTime()));
                                Log.v(TAG, "sck1：nowFinish OK");
                            }
                        }

                    }
                }
            }
        }
        Log.v(TAG, "sck1：nowFinish END");
        // Closing after setting due times to now lets the city view complete the entries on its
        // own clock.
        finish();
    }

}
