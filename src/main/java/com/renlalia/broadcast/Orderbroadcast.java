/*
 * Routes text commands between the game client and the server and passes the replies on to
 * screens. Outgoing calls build a "/name arg arg" line in a shared buffer. They can also record a
 * pending request (screen class, command, event code, expired flag) in a FIFO queue, then hand the
 * line to MConsCalculate.sendCmd; nothing is sent while MConsCalculate.isOpen is true. Incoming
 * "svr" replies enter through analyzeCommand, which clears the duplicate guard in commdsMap.
 * isError then filters error replies, and serverCommand updates user, city, army and cache state.
 * Finally forwardClientCommand delivers the reply to the screen waiting at the head of the queue,
 * but only when the command names match.
 */
package com.renlalia.broadcast;

import android.content.Context;
import android.os.Bundle;

import com.renlalia.client.Arm;
import com.renlalia.client.Armies;
import com.renlalia.client.Build;
import com.renlalia.client.BuildCost;
import com.renlalia.client.BuildInfo;
import com.renlalia.client.BuildQueue;
import com.renlalia.client.Buildings;
import com.renlalia.client.CityInfo;
import com.renlalia.client.CityMilitaryScience;
import com.renlalia.client.CityTroop;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.ConscriptionQueue;
import com.renlalia.client.Goods;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MConstant;
import com.renlalia.client.MGameSecurity;
import com.renlalia.client.Resource;
import com.renlalia.client.TaskItem;
import com.renlalia.client.TroopsResearchCost;
import com.renlalia.client.TroopsScienceQueue;
import com.renlalia.client.User;
import com.renlalia.client.UserGoods;
import com.renlalia.client.WorldMapInfo;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.AirResourceActivity;
import com.renlalia.v2.CityView;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Orderbroadcast {

	public final static String LAST_SEND_COMMAND = "_last_send_command";

	/**
	 * Scratch buffer shared by every send; makeCmd clears and refills it, so its text must be read
	 * before the next makeCmd call.
	 */
	private static StringBuffer sb = new StringBuffer();
	
	/**
	 * Guard for sendCommandForOneCommnd: maps a command name that is still awaiting a reply to
	 * {className, handEventCode}; analyzeCommand removes the entry when any reply with that name
	 * arrives.
	 */
	public static HashMap<String, Object> commdsMap = new HashMap<String, Object>();

	/**
	 * Pending requests in send order, each {className, command, handEventCode, expired}; replies
	 * are matched only against the head entry.
	 */
	private static Queue<Object[]> queue = new LinkedList<Object[]>();

	/**
	 * Only static members are used, so no instance is ever created.
	 */
	private Orderbroadcast() {
	}
	
	/**
	 * Writes "/" + command + " " followed by the arguments separated by single spaces, e.g.
	 * ("build", {12, 3}) gives "/build 12 3"; with null or empty objs the text ends in a trailing
	 * space, "/build ".
	 */
	private static void makeCmd(String command,Object[] objs) {
		sb.delete(0, sb.length());
		sb.append("/");
		sb.append(command);
		sb.append(" ");
		if (objs != null) {
			int length = objs.length;
			for (int i = 0; i < length; i++) {
				sb.append(objs[i]);
				if (i != length - 1) {
					sb.append(" ");
				}
			}
		}
	}
	
	/**
	 * Sends without queuing, so no screen is waiting for the reply; returns false and sends
	 * nothing while MConsCalculate.isOpen is true.
	 */
	public static boolean sendCommand(String command, Object... objs) {
		boolean isSend = false;
		if(MConsCalculate.isOpen){
			return isSend;
		}
		
		makeCmd(command,objs);
		MConsCalculate.sendCmd(null, sb.toString());
		isSend = true;
		return isSend;
	}

	/**
	 * Queues an entry with a null class name, so forwardClientCommand delivers the reply with no
	 * target class.
	 */
	public static boolean sendCommand(int handEventCode, String command,Object... objs) {
		boolean isSend = false;
		if(MConsCalculate.isOpen){
			return isSend;
		}
		
		makeCmd(command,objs);
		queue.add(new Object[] { null, command, handEventCode, false });
		MConsCalculate.sendCmd(null, sb.toString());
		isSend = true;
		return isSend;
	}
	
	/**
	 * Same as the anonymous variant, but the reply is delivered to the given class name instead of
	 * a Context.
	 */
	public static boolean sendCommandName(String className, int handEventCode, String command,Object... objs) {
		boolean isSend = false;
		if(MConsCalculate.isOpen){
			return isSend;
		}
		
		makeCmd(command,objs);

		queue.add(new Object[] {className, command, handEventCode, false });
		MConsCalculate.sendCmd(null, sb.toString());
		isSend = true;
		return isSend;
	}
	

	/**
	 * The wire text is built before the rename, so a "map2" request still goes out as "/map2 ...".
	 * The queue entry is stored as "map", so the server's "map" reply matches it, and
	 * GameSceneActivity is sent event -12 first.
	 */
	public static boolean sendCommand(Context context, int handEventCode, String command, Object... objs) {
		boolean isSend = false;
		if(MConsCalculate.isOpen){
			return isSend;
		}
		
		makeCmd(command,objs);

		String className = context.getClass().getName();
		if(command.equals("map2")){
			command = "map";
			forwardCommandPush("com.renlalia.v2.GameSceneActivity",-12, null);
		}
		queue.add(new Object[] { className, command, handEventCode, false });
		MConsCalculate.sendCmd(context, sb.toString());
		isSend = true;
		return isSend;
	}

	public static void sendCommandForOneCommnd(Context context,String className, int handEventCode, String command,
			Object... objs) {
		boolean isSend = false;
		// A non-null entry means the same command is still awaiting its reply; the caller is
		// answered with "-1001" on the code stored with that earlier request, and nothing is sent.
		Object[] obj = (Object[]) commdsMap.get(command);
		if (obj != null) {
			// 命令已经发送，作出如下操作，处理方式待定
			if (obj[0] != null) {
				Orderbroadcast.forwardCommandPush(obj[0].toString(),
						Integer.parseInt(obj[1].toString()), new String[] { "-1001" }); // 返回错误描述
			}
		} else {
			
			// A Context overrides the className argument, so the stored record names the
			// activity's class.
			if(context!=null){
				className = context.getClass().getName();
			}
			// Recorded before sending so that a second call arriving during the send is already
			// rejected.
			commdsMap.put(command, new Object[] { className, handEventCode });
			if (context != null) {
				// Dispatch order: Context first, then a class name, then an anonymous queued send.
				isSend = Orderbroadcast.sendCommand(context, handEventCode, command, objs);
			} else if (className!=null) {
				isSend = Orderbroadcast.sendCommandName(className, handEventCode, command, objs);
			}else if(context == null && className == null){
				isSend = Orderbroadcast.sendCommand(handEventCode, command, objs);
			} else if(handEventCode == -1){
				isSend = Orderbroadcast.sendCommand(command, objs);
			}
			// Sending fails only while MConsCalculate.isOpen is true; the guard is removed so the
			// command can be retried later.
			if (!isSend) {
				commdsMap.remove(command);
			}
		}
	}

	/**
	 * The event's array is {"svr", name, param...}; the name is lower-cased, e.g.
	 * {"svr","CityInfo","{...}"} gives cmdName "cityinfo" and params {"{...}"}. Arrays whose first
	 * element is not "svr" are ignored.
	 */
	public static void analyzeCommand(CommandEvent event) {

		String cmdName = null;
		String[] params = null;
		
		Object[] cmdObj = event.getCmd();
		
		cmdObj[0] = cmdObj[0].toString();
		
		if (cmdObj[0].toString().toLowerCase(Locale.US).equals("svr")) {
			cmdName = cmdObj[1].toString().toLowerCase(Locale.US);
			if (cmdObj.length >= 2) {
				params = new String[cmdObj.length - 2];
				for (int i = 0; i < cmdObj.length - 2; i++) {
					params[i] = cmdObj[i + 2].toString();
				}
			}
			

			/**
			 * 当前等待队列中是否有相应命令请求
			 * 
			 */
			Object[] obj = queue.peek();
			
			// Clearing the guard on any reply, errors included, lets sendCommandForOneCommnd send
			// this command again.
			commdsMap.remove(cmdName);
			if(cmdName.equals("map")){
				// A "map2" request is sent as "/map2" but answered as "map", so its guard is
				// cleared here as well.
				commdsMap.remove("map2");
			}
			
			// Goes straight to the screen only when the head entry has more than four slots and
			// names this command; otherwise serverCommand handles the reply.
			if(obj!=null&&obj.length>4&&obj[1].toString().equals(cmdName)){
				forwardClientCommand(cmdName,params);
			}else{
				serverCommand(cmdName,params);
			}
			
		}
	}
	
	
	/**
	 * 信息错误判断，返回true表示命令可继续处理
	 */
	private static boolean isError(String cmdName,String[] params){
		boolean isError = false;
		// With no top screen the method returns false, so serverCommand ignores the reply
		// entirely.
		Context context = MGameApplication.Instance().getClient().getTopContext();
		if(context == null){
			return isError;
		}
		
		if(cmdName.equals("wmsg")||cmdName.equals("pfinfo")){
			/**
			 * 即时消息直接通过服务器转发
			 */
			isError = true;
			
		}else if(cmdName.equals("noauthenticate")){
			
			// Each queue.poll() in this method drops the head request, so the waiting screen gets
			// no normal reply for it.
			queue.poll();
			
			forwardCommandPush(969,params);
			
		}else if(cmdName.equals("cmderr")){
			
			queue.poll();
			
		}else if(cmdName.equals("err")){
			queue.poll();
			Utils.debug("-----------", context.getClass().getName());
			forwardCommandPush(MConstant.COMMOND_CODE_CLOSE_DIA,null);
			forwardCommandPush(context.getClass().getName(),MConstant.COMMOND_CODE_ERR_ERROR,null);
			
		}else{
			// params must hold at least one element here. A first parameter of "err" marks an
			// error reply, and the second parameter carries its code.
			if(params[0].equals("err")){ // 用于创建联盟特出错误代码 和 跳转到地图
				if(params.length>1){
					// -64 and -63 are passed only to the current top screen, with no dialog close,
					// unlike the generic path below.
					if(params[1].equals("-64")){ //联盟名称重复
						queue.poll();
						forwardCommandPush(context.getClass().getName(),MConstant.COMMOND_CODE_ERR_ERROR,new String[]{"-64"});	
					}
					else if(params[1].equals("-63")){
						queue.poll();
						forwardCommandPush(context.getClass().getName(),MConstant.COMMOND_CODE_ERR_ERROR,new String[]{"-63"});	
					}
					else if(params[1].equals("-2")||
							params[1].equals("-10")||
							cmdName.equals("airdrop")){ //城市被占领
						// These cases also close the command listener and broadcast event 1871
						// with the raw params.
						queue.poll();
						forwardCommandPush(MConstant.COMMOND_CODE_CLOSE_DIA,null);
						
						MGameApplication.Instance().getClient().closeCommandListener("error");
						
						forwardCommandPush(1871,params);
					}else{
						// A bare negative code such as "-5" is not handled here and passes
						// through. For "svr buysoldiers err -5", params is {"err","-5"}: isError
						// returns true, the "ok" check fails, and the reply still reaches the
						// waiting screen through forwardClientCommand.
						Pattern pattern = Pattern.compile("^-[0-9]*$");
						Matcher matcher = pattern.matcher(params[1]);
						if(matcher.matches()){
							isError = true;
						}else{
							// A non-numeric code is treated as a failure: the dialog is closed and
							// a generic error is broadcast with the params.
							queue.poll();
							forwardCommandPush(MConstant.COMMOND_CODE_CLOSE_DIA,null);
							forwardCommandPush(MConstant.COMMOND_CODE_ERR_ERROR,params);
						}
					}
				}else{
					queue.poll();
					forwardCommandPush(MConstant.COMMOND_CODE_CLOSE_DIA,null);
					forwardCommandPush(MConstant.COMMOND_CODE_ERR_ERROR,params);
				}
			}else{
				isError = true;
			}
		}
		return isError;
	}
	
	/**
	 * 服务器响应指令
	 */
	public static void serverCommand(String cmdName,String[] params){

		// Runs only when isError allows it. Branches that return do not consume the pending queue
		// entry; all others fall through to forwardClientCommand at the end.
		Utils.debug("Orderbroadcast", "cmdName:"+cmdName);
		if(isError(cmdName, params)){
			// 用户信息
			if (cmdName.equals("userinfo"))
			{
				
			}else if (cmdName.equals("mask")) {
				Utils.debug("收到MASK数据包");
				MGameSecurity.SetMaskKey(params[0]);
				forwardCommandPush(2400,params);
				return;
			}
			// 返回用户所有领地信息（[cityid,population,isCapital,quantity],...)
			else if (cmdName.toLowerCase(Locale.US).equals("citylist")) {
				//缓存用户所有领地信息
				ArrayList<CityInfo> cs = (ArrayList<CityInfo>) JsonParseUtil.parse(params[0], CityInfo.class);
				// The city list is rebuilt from scratch; if several cities are flagged as capital,
				// the last one wins.
				User u = MGameApplication.Instance().getUser_2();
				u.getCityInfoList().clear();
				for (CityInfo c : cs) {
					u.getCityInfoList().add(c);
					if (c.getIsCapital()) {
						u.setCaptialID(c.getTileID());
					}
				}
			} 
			// 领地信息
			else if(cmdName.equals("cityinfo")){
				// Replaces the cached city with the same tile ID (the new copy moves to the end of
				// the list) or appends it. The return means no waiting screen receives this reply.
				CityInfo info = (CityInfo)JsonParseUtil.parse(params[0], CityInfo.class);
				User u = MGameApplication.Instance().getUser_2();
				ArrayList<CityInfo> infos = u.getCityInfoList();
				boolean has = false;
				for(int i=0;i<infos.size();i++){
					if(infos.get(i).getTileID().equals(info.getTileID()))
					{					
						infos.remove(i);
						infos.add(info);
						has = true;
						break;
					}
				}
				if(!has)
				{
					infos.add(info);
				}
				return;
			}
			// 获取所有领地建筑信息
			else if (cmdName.equals("citybuildlist")) {
				Utils.debug("Orderbroadcast","citybuildlist");
			}
			// 获取所有指定领地建筑信息
			else if (cmdName.equals("buildlist")) {
				ArrayList<BuildInfo> buildlist = (ArrayList<BuildInfo>)JsonParseUtil.parse(params[0], BuildInfo.class);
				Buildings.setBuilds(buildlist);
			} /**GET_BUILD_COSTS2**/
			else if (cmdName.equals("getbuildcosts2")) {
				ArrayList<BuildCost> bcs = (ArrayList<BuildCost>)JsonParseUtil.parse(params[0], BuildCost.class);
				Buildings.addBuildCosts(bcs);
			}
			/**GET_USER_BUILD_QUEUE**/
			else if(cmdName.equals("getuserbuildqueue")){
				ArrayList<BuildQueue> buildQueue = (ArrayList<BuildQueue>)JsonParseUtil.parse(params[0], BuildQueue.class);
				User u = MGameApplication.Instance().getUser_2();
				u.setCityBuildQueue(buildQueue);
			}
			/**GET_CITY_TROOPS**/
			else if(cmdName.equals("getcitytroops")){
				ArrayList<CityTroop> troops = (ArrayList<CityTroop>)JsonParseUtil.parse(params[0], CityTroop.class);
				MGameApplication.Instance().getUser_2().setCityTroop(troops);
			}

			else if(cmdName.equals("gettasklist")){
				ArrayList<TaskItem> tasks = (ArrayList<TaskItem>)JsonParseUtil.parse(params[0], TaskItem.class);
				// Only lists whose first task has type 1 are stored; the first such list replaces
				// the tasks, and later ones are merged into the existing map.
				if(tasks != null && tasks.size() > 0 && tasks.get(0).getTaskType() == 1)
				{
					// task_type 1：新手任务 2：普通任务
					if(MGameApplication.Instance().getUser_2().getTaskMap() == null)
					{
						MGameApplication.Instance().getUser_2().setListTask(tasks);
					}else {
						MGameApplication.Instance().getUser_2().addTaskToMap(tasks);
					}
				}
			}
			// 部队招募窗口，征兵队列，所有城
			else if(cmdName.equals("getconscriptionqueue")){
				ArrayList<ConscriptionQueue> cons = (ArrayList<ConscriptionQueue>)JsonParseUtil.parse(params[0], ConscriptionQueue.class);
				Armies.setConscriptList(cons);
			}
			// 部队研究,兵种科技队列
			else if(cmdName.equals("usertroopssciencequeue")){
				ArrayList<TroopsScienceQueue> qs = (ArrayList<TroopsScienceQueue>)JsonParseUtil.parse(params[0], TroopsScienceQueue.class);
				MGameApplication.Instance().getUser_2().addTroopsScienceQueue(qs);
			}else if(cmdName.equals("armies")){
				ArrayList<Arm> arms = (ArrayList<Arm>)JsonParseUtil.parse(params[0], Arm.class);
				Armies.setArmList(arms);
			}else if(cmdName.equals("usercitymilitarysciences")){
				ArrayList<CityMilitaryScience> ms = (ArrayList<CityMilitaryScience>)JsonParseUtil.parse(params[0], CityMilitaryScience.class);
				Armies.setMilitrayList(ms);
			} else if(cmdName.equals("everydayreward")){
				// A reward string such as "a:b:c" is cached split on ':' as "_reword"; an "err"
				// reply leaves the cache unchanged.
				if(!params[0].equals("err")){
					CacheMgr.addCache("_reword", params[0].split(":"));
				}
			}else if(cmdName.equals("goodslist")){//所有物品
				MGameApplication.Instance().getUser_2().setListGoods(
						(ArrayList<Goods>)JsonParseUtil.parse(params[0], Goods.class));
			}else if(cmdName.equals("usergoodslist")){//用户所有物品
				CacheMgr.addCache("_user_goods",(ArrayList<UserGoods>)JsonParseUtil.parse(params[0], UserGoods.class));
			}else if(cmdName.equals("servertime")){
				Utils.debug("MReceiver:servertime"+Utils.getParseTime(params[0])+"--"+params[0]);
				// The login time is taken from the server's clock so that later time calculations
				// in MConsCalculate use server time.
				MConsCalculate.setTimeLogin(Utils.getParseTime(params[0]));
				MGameApplication.Instance().getCurrentGameSceneActivity().mEventHandler.sleep(1000);
				return;
			} 
			
			else if (cmdName.equals("airinfo")) {
				// Expects "count,total", e.g. "3,10" sets count 3 and total 10; with fewer than
				// two fields both stay unchanged.
				String temp[] = params[0].split(",");
				if(temp.length>=2){
					AirResourceActivity.count = Integer.parseInt(temp[0]);
					AirResourceActivity.total = Integer.parseInt(temp[1]);
				}
				return;
			}else if(cmdName.equals("ally_chat")){
				forwardCommandPush(1251, params);
				return;
			}else if(cmdName.equals("createally")){
				int allyId = Integer.parseInt(params[0]);
				// A negative ID means creation failed and resets the alliance to 0 with an empty
				// name; zero or positive IDs are stored.
				if(allyId < 0){//创建联盟失败
					MGameApplication.Instance().getUser_2().setAllyID(0);
					MGameApplication.Instance().getUser_2().setAllyName("");
				}else{//创建联盟成功
					MGameApplication.Instance().getUser_2().setAllyID(allyId);
				}
			}else if(cmdName.equals("sendallymsg")){
				return;
			}else if(cmdName.equals("updateally")){
				// Saves the current "_ally_info" cache entry through CacheMgr.saveObject.
				CacheMgr.saveObject(MGameApplication.Instance(), "_ally_info", CacheMgr.getCache("_ally_info", false), false);
			}else if(cmdName.equals("getresource")){
				Resource resource = (Resource) JsonParseUtil.parse(params[0], Resource.class);
				if(resource != null){
					MGameApplication.Instance().getUser_2().updateResource(resource);
				}
			}else if(cmdName.equals("combatqueue")){
				ArrayList<CombatQueue> list = (ArrayList<CombatQueue>) JsonParseUtil.parse(params[0], CombatQueue.class);
				if(list != null){
					MGameApplication.Instance().getUser_2().addCombatQueueList(list);
				}
			}else if(cmdName.equals("forced_logout")){ //用户端长连接断开
				// The dialog is closed and the listener is shut before event 7 is broadcast, so
				// screens handle the logout with no connection open.
				forwardCommandPush(MConstant.COMMOND_CODE_CLOSE_DIA,null);	
				MGameApplication.Instance().getClient().closeCommandListener("FORCED_LOGOUT");
				Orderbroadcast.forwardCommandPush(7, params);
				return;
			}else if(cmdName.equals("svr_chat")){
				Orderbroadcast.forwardCommandPush(7257, params);
				return;
			}else if(cmdName.equals("wmsg")){
				Utils.debug("CommandConstant.WMSG","wmsg");
				forwardCommandPush(1360, params);
				return;
			}else if(cmdName.equals("gettroopsresearchcost")){
				Armies.setListTroopsResearchCost((ArrayList<TroopsResearchCost>) JsonParseUtil.parse(params[0], TroopsResearchCost.class));
			}else if(cmdName.equals("tileinfos")){
				
				//更新地图数据
				ArrayList<WorldMapInfo> tiles = (ArrayList<WorldMapInfo>) JsonParseUtil.parse(params[0], WorldMapInfo.class);
				WorldMapInfo.setListMapInfo(tiles);
			}
			else if(cmdName.equals("svr_gift_tip")){
				Utils.debug("CommandConstant.WMSG","svr_gift_tip");
				forwardCommandPush(4874, params);
				return;
			}
			else if(cmdName.equals("outnewbit")){ //退出新人保护
				// Status 1 is set locally, and screens get event 1891 with the resource ID of the
				// message text, not the text itself.
				MGameApplication.Instance().getUser_2().setStatus(1);
				forwardCommandPush(1891, new String[] {String.valueOf(R.string.tex_27) });
				return;
			}else if(cmdName.equals("getdailygift")){
				return;
			}else if(cmdName.equals("buysoldiers")){
				if(params[0].equals("ok")){
					// Relies on "_last_command_action" being cached before sending: elements 1 and
					// 2 must parse as integers for checkTroops.
					Object[] objctparam = (Object[])CacheMgr.getCache("_last_command_action");
					
					MConsCalculate.checkTroops(true, Integer.parseInt(objctparam[1].toString()), Integer.parseInt(objctparam[2].toString()));
					forwardCommandPush("com.renlalia.v2.BarracksActivity", 4665, null);
				}
			}else if(cmdName.equals("medicaltroops")){
				if(params.length > 0 && params[0].equals("ok")){
					@SuppressWarnings("unchecked")
					ArrayList<CityTroop> troops= (ArrayList<CityTroop>) CacheMgr.getCache("_medical_troops");
					// Each troop cached under "_medical_troops" becomes a local queue entry with
					// total equal to its quantity, and with next-unit and due time both set to the
					// current time. The -1 training marker is what separates these entries from
					// training entries.
					for(int i = 0; i < troops.size(); i++){
						CityTroop troop = troops.get(i);
						ConscriptionQueue conscriptionQueue = new ConscriptionQueue();
						conscriptionQueue.setCompleted(false);
						conscriptionQueue.setUnitTraining(-1); // 判断是否是训练 还是 复活队列
						conscriptionQueue.setTotal(troop.getQuantity());
						conscriptionQueue.setTroopID(troop.getTroopID());
						conscriptionQueue.setCityID(troop.getCityID());
						Date date = new Date(MConsCalculate.getCurrentTime());
						conscriptionQueue.setNextUnit(date);
						conscriptionQueue.setDueTime(date);
						List<ConscriptionQueue> conscriptList = Armies.getConscriptList();
						// A new list is created only when none exists yet; it is stored again
						// after each add.
						if(conscriptList == null){
							conscriptList = new ArrayList<ConscriptionQueue>();
						}
						conscriptList.add(conscriptionQueue);
						Armies.setConscriptList(conscriptList);
					}
					
				}
			}else if(cmdName.equals("buildingdamage")){
				/*
				 * 建筑物受到战争伤害的建筑 参数1: city_id 参数2:point_id 参数3:building_id 参数4: level
				 */
				if(params[0] != null && params[0] != ""){
					// Format is "city,point,building,level,x;..." with exactly five fields per
					// entry; entries of any other length are skipped. Example: "12,3,7,2,0" sets
					// building 7 at point 3 in city 12 to level 2.
					String[] strBuilds = params[0].split(";");
					User userInfo = MGameApplication.Instance().getUser_2();
					for(int i = 0; i < strBuilds.length;i++){
						String[] buildinfos = strBuilds[i].split(",");
						if(buildinfos.length == 5){
							int cityId = Integer.parseInt(buildinfos[0]);
							int pointId = Integer.parseInt(buildinfos[1]);
							int buildId = Integer.parseInt(buildinfos[2]);
							ArrayList<Build> list = userInfo.getCityBuildsByTileID(cityId);
							for(Build build : list){
								if(build.getBuildID() == buildId && build.getPointID() == pointId){
									build.setLevel(Integer.parseInt(buildinfos[3]));
									break;
								}
							}
						}
					}
					// The city drawing is rebuilt once after all entries are applied.
					CityView.initDrawBuilds();
				}
				return;
			}else if(cmdName.equals("cityrealupkeep")){ //返回城维护 cityId population troopsupkeep
				// Needs exactly {cityId, population, troopsUpkeep}; any other count is ignored.
				if(params[0] != null && params.length == 3){
					int cityId = Integer.parseInt(params[0]);
					CityInfo cityInfo = MGameApplication.Instance().getUser_2().getCityInfo(cityId);
					cityInfo.setPopulation(Integer.parseInt(params[1]));
					cityInfo.setTroopsUpkeep(Integer.parseInt(params[2]));
				}
				return;
			}else if(cmdName.equals("allychange")){
				if(params[0] != null && params.length > 0){
					int aid = Integer.parseInt(params[0]);
					// Alliance ID 0 means the user left or lost the alliance, so the local
					// alliance data is cleared and event 49 is sent first; event 48 is sent for
					// every change.
					if(aid == 0){
						MGameApplication.Instance().getUser_2().setAllyID(0);
						MGameApplication.Instance().getUser_2().setAllyName("");
						forwardCommandPush("com.renlalia.v2.GameSceneActivity",49, null);
					}
					forwardCommandPush("com.renlalia.v2.GameSceneActivity",48, null);
				}
				return;
			}else if(cmdName.equals("refreshtroops")){
				forwardCommandPush("com.renlalia.v2.GameSceneActivity",48, null);
				return;
			}else if(cmdName.equals("updatemilrank")){
				/*
				 * 修改军衔时返回:military_rank, rank_name
				 */
				if(params[0] != null){
					MGameApplication.Instance().getUser_2().setMilitaryRank(Integer.parseInt(params[0]));
				}
				if(params.length > 1 && params[1] != null){
					MGameApplication.Instance().getUser_2().setRankName(params[1]);
				}
				return;
			}else if(cmdName.equals("civilizationup")){
				// Culture points are stored only when params[0] is made of digits only, so "err"
				// or negative codes leave them unchanged.
				Pattern pattern = Pattern.compile("^[0-9]*$");
				Matcher matcher = pattern.matcher(params[0]);
				if(matcher.matches()){
					MGameApplication.Instance().getUser_2().setCulturePoints(Integer.parseInt(params[0]));
				}
				return;
			}else if(cmdName.equals("battleover")){ //后台战斗更新用户信息
				Utils.debug("CommandConstant.BATTLEOVER","battleover");
				forwardCommandPush(2401, params);
				return;
			}
			forwardClientCommand(cmdName,params);			
		}
	}
	
	/**
	 * 转发服务器命令
	 */
	public static void forwardClientCommand(String cmdName,String[] params){
		
		// Only the head of the queue is examined, so a reply whose request is not at the head is
		// not delivered here and the queue stays as it is.
		Object[] classInfo = queue.peek();
		
		if(classInfo!=null){
			Utils.debug("Orderbroadcast", "message:"+classInfo[1] +"---classInfo[2]:"+classInfo[2]);
		}

		if (classInfo != null && String.valueOf(classInfo[1]).equals(cmdName)) {

			// An expired entry (see markExpired) is dropped without delivery, because its screen
			// no longer wants the reply.
			if((Boolean)classInfo[3]){
				Utils.debug("Orderbroadcast", "message:"+classInfo[1] + " timeout" );
				queue.poll();
			}else{
				int messageId = Integer.parseInt(String.valueOf(classInfo[2]));
	
				// Message layout is {className, messageId, Bundle with "Command" → params}; the
				// Bundle slot stays null when there are no params.
				Object[] objects = new Object[3];
				objects[0] = classInfo[0];
				objects[1] = messageId;
				if (params != null && params.length > 0) {
					Bundle data = new Bundle();
					data.putStringArray("Command",params);
					objects[2] = data;
				}
				
				// Removed before dispatch so the next reply is matched against the following
				// request.
				queue.poll();
				
				MConsCalculate.sendClintCmd(objects);
			}
		}
	}

	
	/**
	 * Sends with a null target class name.
	 */
	public static void forwardCommandPush(int messageId, String[] params) {

		Orderbroadcast.forwardCommandPush(null, messageId, params);

	}

	/**
	 * Sends a message to screens without touching the pending queue, using the same three-slot
	 * layout as forwardClientCommand.
	 */
	public static void forwardCommandPush(String name, int messageId, String[] params) {
		
		Object[] objects = new Object[3];
		objects[0] = name;
		objects[1] = messageId;
		if (params != null && params.length > 0) {
			Bundle data = new Bundle();
			data.putStringArray("Command",params);
			objects[2] = data;
		}
		MConsCalculate.sendClintCmd(objects);
		
	}
	
	public static void cleanCommand(){
		// Drops every pending request, so replies still in flight are no longer delivered to any
		// screen.
		synchronized (queue) {
			queue.clear();
		}
	}

	/**
	 * Flags the head request as expired when it belongs to className, so its reply is discarded
	 * instead of delivered. Only the head entry is checked.
	 */
	public static void markExpired(String className){
		synchronized (queue) {
			/**
			 * 获取当前命令队列
			 */
			if (queue.size() > 0) {
				Object[] objs = queue.peek();
				if(objs!=null){
					for(int i=0;i<objs.length;i++){
						if(String.valueOf(objs[0]).equals(className)){
							objs[3] = true;
						}
					}
					
				}
			}
		}
	}
}
