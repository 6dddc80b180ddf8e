/*
 * Collects, as public static final strings, the command names the client passes to Orderbroadcast
 * and the reply tokens it compares answers with. In this document LoginAction3 sends GET_KEY,
 * LOGIN, COMBATQUEUE, GET_CITY_TROOPS and GET_RESOURCE one after another while logging back in,
 * and MReceiver sends SERVER_TIME after a clock change. Because these are compile-time constants,
 * their values are copied into every class that uses them, so a changed value only takes effect in
 * callers that are recompiled. Matching is by exact string, so a sender and a receiver must agree
 * character for character.
 */
package com.renlalia.broadcast;

public class CommandConstant {

	/**
	 * LoginAction3 sends this with the username, the password and the lowercased check code it
	 * computes from the server key.
	 */
	public static final String LOGIN = "login";

	public static final String LOGOUT = "logout";

	/**
	 * Its value keeps the underscore, so it never equals LOGOUT's plain "logout" and the two stay
	 * separate commands.
	 */
	public static final String FORCED_LOGOUT = "forced_logout";

	/**
	 * Differs from LOGIN only by the leading slash, so the two never compare equal and count as
	 * separate commands.
	 */
	public static final String LOGIN2 = "/login";

	/**
	 * MReceiver sends this with no arguments about a second after the system clock changes.
	 */
	public static final String SERVER_TIME = "servertime";

	public static final String T_LOGIN = "pfinfo";

	public static final String TC_GET_RES = "tc_getres";

	public static final String ARMIES = "armies";

	public static final String CITY_INFO = "cityinfo";

	/**
	 * LoginAction3 sends this with the user's current city as the last request of its login chain,
	 * tagged with message id 2 so that the reply lands on LOGIN_COMPLETED.
	 */
	public static final String GET_RESOURCE = "getresource";

	public static final String GET_ADDITION = "getaddition";

	public static final String BUILD_LIST = "buildlist";

	public static final String CITY_ITEMS = "cityitems";

	public static final String CITY_BUILD_LIST = "citybuildlist";

	public static final String BALANCE_RES = "balanceres";

	public static final String HERO_INVENTORY = "heroinventory";

	public static final String CITY_LIST = "citylist";

	/**
	 * Together with RETURN_OK, a reply status token. LoginAction3 compares the first reply field
	 * with RETURN_OK ignoring case, so "OK" or "Ok" also count as success.
	 */
	public static final String RETURN_ERR = "err";

	public static final String RETURN_OK = "ok";

	public static final String USER_STAUDS_INFO = "userstatusinfo";

	public static final String GET_ALLY = "getally";

	public static final String GET_INVITES = "getinvites";

	public static final String SEARCH_ALLY = "searchally";

	public static final String CHAGEA_ALLY_OWNER = "chageallyowner";

	public static final String UPDATE_ALLY = "updateally";

	public static final String DELETE_ALLY = "deleteally";

	public static final String GET_ALLY_RANK = "getallyrank";

	public static final String GET_ALLY_ROLOS = "getallyroles";

	public static final String SET_ALLY_PER = "setallypermission";

	public static final String GET_ALLY_PERMISSION = "getallypermission";

	public static final String ACCEPT_INV = "acceptinvitation";

	public static final String DELETE_INV = "deleteinvitation";

	public static final String GET_ALLY_MEMBERS = "getallymembers";

	public static final String DELETE_ALLY_MEMBER = "deleteallymember";

	public static final String GET_DIPLOMATICS = "getdiplomatics";

	public static final String ADD_BUILD_Q = "addbuildqueue";

	public static final String CANCLE_BULID_Q = "cancelbuildqueue";

	public static final String WMSG = "wmsg";

	public static final String SEND_WMSG = "sendwmsg";

	public static final String ALLY_CHAT = "ally_chat";

	public static final String GET_WMSGS = "getwmsgs";

	public static final String GET_ALLY_CHAT = "getallychat";

	public static final String SEND_ALLY_MSG = "sendallymsg";

	public static final String MAP = "map";

	public static final String MAP2 = "map2";

	public static final String TILE_INFO = "tileinfo";

	/**
	 * The value is the plural of TILE_INFO's value, "tileinfos", whatever the constant name says.
	 * Callers should match on the value.
	 */
	public static final String TITLE_INFOS = "tileinfos";

	public static final String GET_OUT_WAR = "getoutwar";

	public static final String USER_INFO = "userinfo";

	public static final String COLLECTGOLD = "collectgold";

	public static final String GET_BUILD_COST = "getbuildcost";

	public static final String GET_BUILD_COSTS2 = "getbuildcosts2";

	public static final String GET_TROOPS_RES_COST = "gettroopsresearchcost";

	/**
	 * The value is "outwar", while FREE_WAR2 carries "freewar". Match on the value, not the name.
	 */
	public static final String FREE_WAR = "outwar";

	public static final String FREE_WAR2 = "freewar";

	public static final String HALLOFFAME = "halloffame";

	public static final String RECRUITHERO = "recruithero";

	public static final String FIRE_HERO = "firehero";

	public static final String CityFortressRelation = "citytprelated";

	public static final String H_GETHERO = "userhero";

	public static final String H_GETHEROLIST = "userheros";

	public static final String H_GETCITYHERO = "cityhero";

	public static final String BATTLEOVER = "battleover";

	public static final String B_JION_TEAM = "b_jointeam";

	public static final String B_TEAM_POINTS = "b_teampoints";

	public static final String B_STARTTIME = "b_starttime";

	public static final String BATTLETEAMS = "battleteams";

	public static final String GET_KING = "getking";

	public static final String GET_MERCHANT = "getmerchant";

	public static final String TRANDING_CENTER = "tradingcneter";

	public static final String COLLOCTRES = "collectres";

	public static final String SET_CAPITAL = "setcapital";

	public static final String DELETERE_REPORT = "deletereports";

	public static final String GET_REPORT = "getreport";

	public static final String GET_REPORTS2 = "getreports2";

	public static final String GET_ATTACK_RANK = "getattackrank";

	public static final String GET_DEFEND_RANK = "getdefendrank";

	public static final String GET_CITY_RANK = "getcityrank";

	public static final String GET_USER_RANK = "getuserrank";

	public static final String CSBTOWERINFO = "csbtower";

	public static final String OUT_NEW_BIT = "outnewbit";

	/**
	 * A reply token separate from RETURN_ERR, so an equals test against "err" does not catch
	 * "cmderr".
	 */
	public static final String RETURN_CMD_ERR = "cmderr";

	public static final String COLLOCTTIMES = "collecttodaytimes";

	public static final String BUILDINGDAMAGW = "buildingdamage";

	public static final String MOVEW_CITY = "movecity";

	public static final String NM = "nm";

	public static final String FAVPLACES = "favplaces";

	/**
	 * Like "nowfinishdown", "nowfinishscience" and NOW_FINISH's "nowfinish", this value shares a
	 * common start. Only exact equals keeps them apart; a prefix test on "nowfinish" would match
	 * all four.
	 */
	public static final String NOWFINISHUP = "nowfinishup";

	public static final String NOWFINISHDOWN = "nowfinishdown";

	public static final String FAVPLACE = "favplace";

	public static final String BUYPRINT = "buyblueprint";

	public static final String ACITVE_FOOD = "activefood";

	public static final String REFRESHTROOPS = "refreshtroops";

	public static final String USEBBUILDPRINT = "usebuildblueprint";

	public static final String REBIRTHING = "rebirthing";

	public static final String BUYBUILDQUEUE = "buybuildqueue";

	public static final String MODIFY_CITY_NAME = "modifycityname";

	public static final String INVITE_USER = "inviteuser";

	public static final String SEND_DIPLOMATIC_APPLY = "senddiplomaticapply";

	public static final String ACCEPT_DIP = "acceptdiplomaticapply";

	public static final String DELETE_DIP = "deletediplomaticapply";

	public static final String GET_DIP = "getalldiplomaticapplies";

	public static final String DELETE_DIPLOMATIC = "deletediplomatic";

	public static final String CREATE_ALLY = "createally";

	public static final String GOODS_LIST = "goodslist";

	public static final String BUY_STONE = "buystone";

	public static final String PAYPAY = "paypal";

	public static final String MSG_THREADS = "msgthreads";

	public static final String MSG_SESSION = "msgsession";

	public static final String SEND_MSG = "sendmsg";

	public static final String DEL_MSG_BOX = "delmsgbox";
	/**
	 * 获取活动id
	 */
	public static final String ACTIVITY = "activity";
	/**
	 * 获取奖品列表
	 */
	public static final String AIR_INFO = "airinfo";
	/**
	 * 抽奖
	 */
	public static final String AIR_DROPRES = "airdropres";
	/**
	 * 运输接口
	 */
	public static final String TRANSPORT = "transport";
	// 转金币
	public static final String TRANSFER_GOLD = "transfer_gold";
	// 修改用户名
	public static final String REUSER_NAME = "reusername";

	// 修改密码
	public static final String MODIFY_PWD = "modifypwd";

	// 修改绑定email
	public static final String MODIFY_EMAIL = "modifyemail";
	// 是否存在此用户
	public static final String USER_EXISTS = "userexists";
	/**
	 * 设置坐标为默认城池
	 */
	public static final String SET_CUR_CITY = "setcurcity";

	public static final String GET_NPC_TROOPS = "getnpctroops";

	public static final String GET_NPC_CITY = "getnpccity";

	/**
	 * LoginAction3 sends this without arguments after the COMBATQUEUE reply. It is tagged with the
	 * id whose handler case then sends GET_RESOURCE.
	 */
	public static final String GET_CITY_TROOPS = "getcitytroops";

	public static final String CREATE_USER = "createuser";
	/**
	 * 顶级城池
	 */
	public static final String TOP_FORTS = "topforts";

	public static final String MASK = "mask";

	public static final String INLAY_GEM = "inlaygem";

	public static final String MERGE_GEM = "mergegem";

	public static final String BUY_CHEST = "buychest";

	public static final String NEW_MOVE = "newmove";

	public static final String NAME_TO_USER_ID = "nametouserid";
	/**
	 * 开启军事科
	 */
	public static final String ADD_TROOPS_SQ = "addtroopssciencequeue";
	/**
	 * 一键完成升级队列
	 */
	public static final String NOW_FINISH = "nowfinish";

	public static final String USER_CITY_MILITARY_SCIENCES = "usercitymilitarysciences";

	public static final String ACTIVE_WOOD = "activewood";
	public static final String ACTIVE_CLAY = "activeclay";
	public static final String ACTIVE_IRON = "activeiron";
	public static final String ACTIVE_PLUS = "activeplus";

	public static final String CultureCfg = "culturecfg";

	public static final String CITYREALUPKEEP = "cityrealupkeep";

	public static final String ACTIVE_DEFEND = "activedefend";

	public static final String ACTIVE_ATTACK = "activeattack";

	public static final String BINDSNS = "bindsns";

	public static final String HERO_DIS_POINT = "herodispoint";

	/**
	 * 获取任务列表
	 */
	public static final String GET_TASK_LIST = "gettasklist";

	public static final String GET_TASK = "gettask";

	public static final String ACTIVE_HERO = "activehero";

	public static final String GET_TOP_ALLY_TIME = "gettopbytime";

	public static final String PAY_PALERR = "paypalerr";

	public static final String GFAN_PAY = "gfan_pay";

	public static final String ALLYCHANGE = "allychange";

	public static final String AUTO_CREATE_USER = "autocreateuser";
	// modifysignature
	public static final String MODIFYSIGNATURE = "modifysignature";

	/**
	 * 征收队列
	 */
	public static final String ADD_CON_SCIRTP_Q = "addconscriptionqueue";

	/**
	 * 获取征收队列
	 */
	public static final String GET_CONSCRIPT_QUEUE = "getconscriptionqueue";

	public static final String NOWFINISHSCIENCE = "nowfinishscience";

	/**
	 * 获取可征收兵数
	 */
	public static final String GET_LAST_CON_CON = "getlastconscription";

	public static final String UPDATE_TASK_STATUS = "updatetaskstatus";

	public static final String GET_PIONEERS = "getpioneers";

	public static final String EVERYDAY_REWARD = "everydayreward";

	public static final String CIVILIZATIONUP = "civilizationup";

	public static final String GET_ALLY_REPORTS = "getallyreports";

	public static final String GET_USER_BUILD_QUEUE = "getuserbuildqueue";

	public static final String VIPGIFT = "vipgift";
	/**
	 * 判断是否购买vip礼包
	 */
	public static final String VIPGIFTVIEW = "vipgiftview";

	public static final String JOIN_CARD = "joincard";

	/**
	 * LoginAction3 sends this once reply 2400 has stored the mask key. The first field of the
	 * reply becomes the server key used for the login check code.
	 */
	public static final String GET_KEY = "getkey";

	public static final String CHK_KEY = "chkkey";

	public static final String CHK_HERO = "chkhero";

	public static final String TC_ITEMS = "tc_items";

	/**
	 * Its value begins with "tc_" like TC_ITEMS and TC_QUIT, despite the TX prefix on the name.
	 */
	public static final String TX_MODIFY_NAME = "tc_modify_name";

	public static final String TC_QUIT = "tc_quit";

	public static final String VIPGIFTDICT = "vipgiftdict";

	// 重生
	public static final String RESETACCOUNT = "resetaccount";

	public static final String RESETACCINFO = "resetaccinfo";

	public static final String LUCK_INDEX = "luckindex";

	public static final String GET_DAILY_GIFT = "getdailygift";

	public static final String USER_GOODS_LIST = "usergoodslist";

	public static final String MEDICAL_TROOPS = "medicaltroops";

	public static final String GET_MEMBRANCHMENTS = "getembranchments";

	/**
	 * The value keeps its underscore, as do SVR_GIFT_TIP, ALLY_CHAT, TRANSFER_GOLD, GFAN_PAY and
	 * the tc_ commands. Most other values are words run together.
	 */
	public static final String SVR_CHAT = "svr_chat";

	// 增加兵营内的部队训练队列
	public static final String ADD_COMBAT_Q = "addcombatqueue";

	/**
	 * LoginAction3 sends this right after the login reply, whether login succeeded or not, tagged
	 * with its GETTROOPS id.
	 */
	public static final String COMBATQUEUE = "combatqueue";

	public static final String UPDATEMILRANK = "updatemilrank";

	public static final String GET_CITY_TRADE_QUEUE = "getcitytradequeues";

	public static final String SVR_GIFT_TIP = "svr_gift_tip";

	// 兵营内禁用功能按钮
	public static final String DISABLED_CAMP = "disabledcamp";

	public static final String TRAININT_HERO = "traininghero";

	public static final String HERO_PROMOTE = "promotehero";

	// cdkey
	public static final String CDKEY = "cdkey";

	/**
	 * A textual reply token, unlike the numeric codes that follow.
	 */
	public static final String RETURN_NO_AUTHENTICATE = "noauthenticate";

	/**
	 * This and the next four codes are negative numbers held as strings. They must be compared
	 * with equals on the exact text: "-02", or an int -2, does not match "-2".
	 */
	public static final String RUTURN_NO_RESOURCE = "-2";

	public static final String RUTURN_TRAN_RESOURCE = "-10";

	public static final String RUTURN_AIR_HAS = "-15";

	public static final String RETURN_TROOPS_MOVE_FREEZE = "-24";

	public static final String RUTURN_NO_ALLY = "-77";

	public static final String AIRDROP = "airdrop";

	public static final String BUY_SOLDIERS = "buysoldiers";

	public static final String DELFAV = "delfav";

	public static final String GET_ACCOUNT = "getaccount";

	public static final String GET_MSG_BOX_ID = "getmsgboxid";

	public static final String G_SET_GOODS_POS = "g_setgoodspos";

	public static final String HERO_INCOLLEGE = "herosincoll";

	/**
	 * Holds the same value as HERO_INVENTORY, "heroinventory", so either constant matches the same
	 * command.
	 */
	public static final String HERO_INVNTORY = "heroinventory";

	public static final String HERO_MODIFY_NAME = "modifyheroname";

	public static final String HERO_WEAPONS = "heroweapons";

	public static final String TASK_GET_REWARDS = "taskgetrewards";

	public static final String USER_TROOPS_SCIENCE_QUEUE = "usertroopssciencequeue";

}
