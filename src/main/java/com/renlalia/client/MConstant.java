/*
 * Holds the client's shared constants: integer command codes, task status, request and type codes,
 * building and troop ids, payment and server codes, string language codes, string keys and tags,
 * and web endpoints. CLOSE_THREAD is the only member that is not final.
 */
package com.renlalia.client;

public class MConstant {
	/**
	 * Upper bound for VIP levels.
	 */
	public final static int CONST_VIP_MAX_LEVEL = 10;

	  /**
	   * Public, static and not final, so any code in the process can flip it, and every reader
	   * sees the same value; it starts as true.
	   */
	  public static boolean CLOSE_THREAD= true;
	/**
	 * Size limit for the chat cache.
	 */
	public static final int CHAT_CACHE_SIZE = 15;

	public static final String COMMAND = "Command";

	/**
	 * Command codes are plain ints and are written partly in decimal and partly in hex, so compare
	 * them by value, not by how they look.
	 */
	public static final int COMMOND_CODE_LOGIN_ERROR = 969;
	public static final int COMMOND_CODE_MSG_BATTLE_OVER = 0x0961;
	public static final int COMMOND_CODE_SHOW = 1891;
	public static final int COMMOND_CODE_CLOSE_DIA = 2872;
	public static final int COMMOND_CODE_UPDATE_ACCOUNT = 2402;
	public static final int COMMOND_CODE_CLOSE_TIMEOUT = 3873;
	public static final int COMMOND_CODE_GOODS = 4874;
	public static final int COMMOND_CODE_HERO_DISPOINT = 4875;
	public static final int COMMOND_CODE_ERROR = 1871;

	public static final int COMMOND_CODE_SENDNM = 0x0161;
	public static final int COMMOND_CODE_UPDATE_MSG_NAME = 8258;
	public static final int COMMOND_CODE_UPDATE_REPORT = 9259;
	public static final int COMMOND_CODE_DELETE_REPORT = 868;
	public static final int COMMOND_CODE_GET_REPORTS = 2252;
	public static final int COMMOND_CODE_MSG_CHAT = 1360;
	public static final int COMMOND_CODE_ALLY_CHAT = 1251;
	public static final int COMMOND_CODE_UPDATE_ALLY = 4254;
	public static final int COMMOND_CODE_UPDATE_ALLY_PER = 5255;
	public static final int COMMOND_CODE_ALLY_CHANGE = 4375;
	public static final int COMMOND_CODE_UPDATE_TASK = 2461;
	public static final int COMMOND_CODE_GETMAP = 767;
	public static final int COMMOND_CODE_GET_RES = 6256;
	public static final int COMMOND_UPDATE_HERO = 403;
	public static final int COMMOND_CODE_ACTIVE_SPARE = 4975;
	public static final int COMMOND_MEDICAL_TROOPS = 443;
	public static final int COMMOND_CODE_GETRE_WARDS = 3562;
	public static final int COMMOND_CMD_PROPERTY = 644;
	public static final int COMMOND_CODE_BUILD_CONSCRIPT = 4665;
	public static final int COMMOND_CODE_CHAT = 7257;
	public static final int COMMOND_CODE_T_HERO_S = 4175;
	public static final int COMMOND_CODE_T_HERO = 4275;

	public static final int COMMOND_CODE_ERR_ERROR = 1970;

	/**
	 * These three are string keys, unlike the int codes around them.
	 */
	public static final String PRO_PAY_CODE = "pay_code";

	public static final String PRO_CHANNEL = "channel";
	public static final String PRO_DEBUG = "isDebug";
	/**
	 * Payment ids share values with other groups here (11 is also BUILD_11), so a bare int does
	 * not tell which group it belongs to.
	 */
	public static final int PAY_GEFAN_PAYPAL = 1;
	public static final int PAY_JOINJARD = 11;
	/**
	 * Given in hex like COMMOND_CODE_MSG_BATTLE_OVER and COMMOND_CODE_SENDNM.
	 */
	public static final int COMMOND_CMD_MASK = 0x0960;

	/**
	 * Task status codes run from 1 to 4.
	 */
	public static final int TASKSTATUS_NOTDOIT = 1;
	public static final int TASKSTATUS_ACCEPT = 2;
	public static final int TASKSTATUS_FINISHED = 3;
	public static final int TASKSTATUS_DEFAULT = 4;

	/**
	 * Declared out of order; TASKREQTYPE_NORMAL is 1.
	 */
	public static final int TASKREQTYPE_SEETOP = 2;
	public static final int TASKREQTYPE_USEBALABCE = 3;
	public static final int TASKREQTYPE_USENOW = 4;
	public static final int TASKREQTYPE_NORMAL = 1;

	/**
	 * There is no task type with value 3.
	 */
	public static final int TASKTYPE_NEWBIE = 1;
	public static final int TASKTYPE_EVERYDAY = 2;
	public static final int TASKTYPE_MAINTASK = 4;

	public static final int TASK_TOP_2 = 2;
	public static final int TASK_BLANCE_3 = 3;
	public static final int TASK_COMPLEATE_4 = 4;
	public static final int TASK_MESSAGE_5 = 5;
	/**
	 * Holds 7, the same value as TASK_ATTACH_7, not the 6 in its name.
	 */
	public static final int TASK_ID_6 = 7;

	/**
	 * Attachment codes skip 14 to 16.
	 */
	public static final int TASK_ATTACH_6 = 6;
	public static final int TASK_ATTACH_7 = 7;
	public static final int TASK_ATTACH_8 = 8;
	public static final int TASK_ATTACH_9 = 9;
	public static final int TASK_ATTACH_10 = 10;
	public static final int TASK_ATTACH_11 = 11;
	public static final int TASK_ATTACH_12 = 12;
	public static final int TASK_ATTACH_13 = 13;
	public static final int TASK_ATTACH_17 = 17;
	public static final int TASK_ATTACH_18 = 18;
	public static final int TASK_ATTACH_19 = 19;
	public static final int TASK_ATTACH_20 = 20;
	public static final int TASK_ATTACH_21 = 21;
	public static final int TASK_ATTACH_22 = 22;
	public static final int TASK_ATTACH_23 = 23;
	public static final int TASK_ATTACH_24 = 24;
	public static final int TASK_ATTACH_25 = 25;
	public static final int TASK_ATTACH_26 = 26;

	/**
	 * Building ids have gaps, so a value in range is not always a declared id.
	 */
	public static final int BUILD_1 = 1;
	public static final int BUILD_2 = 2;
	public static final int BUILD_3 = 3;
	public static final int BUILD_4 = 4;
	public static final int BUILD_5 = 5;
	public static final int BUILD_10 = 10;
	public static final int BUILD_11 = 11;
	public static final int BUILD_12 = 12;
	public static final int BUILD_13 = 13;
	
	
	public static final int BUILD_15 = 15;
	public static final int BUILD_16 = 16;
	public static final int BUILD_17 = 17;
	public static final int BUILD_18 = 18;
	public static final int BUILD_19 = 19;
	public static final int BUILD_24 = 24;
	public static final int BUILD_26 = 26;
	public static final int BUILD_27 = 27;

	/**
	 * Holds 19, the same value as TASK_ATTACH_19 and BUILD_19.
	 */
	public static final int TASK_ID_18 = 19;
	
	public static final int BUILD_29 = 29;
	public static final int BUILD_30 = 30;
	public static final int BUILD_32 = 32;
	public static final int BUILD_33 = 33;
	public static final int BUILD_34 = 34;
	
	public static final int TROOP_8= 8;
	public static final int TROOP_10= 10;
	public static final int TROOP_18= 18;
	public static final int TROOP_28= 28;


	/**
	 * Server codes are ints, while the language codes below are strings with the same digits, so
	 * comparing the two needs a conversion.
	 */
	public static final int SERVER_CODE_EN = 2;

	public static final int SERVER_CODE_CH = 1;


	/**
	 * Default ally value of 0.
	 */
	public  static final int ALLY_DEFAOUT= 0;
	/**
	 * Language codes are strings, so compare them with equals; there is no "4".
	 */
	public  static final String LANGUAGE_CH="1";
	
	public  static final String LANGUAGE_EN="2";
	
	public  static final String LANGUAGE_TW="3";
	
	
	public static final String LANGUAGE_WORLD="5";
	
	
	/**
	 * String keys, not numeric codes.
	 */
	public static final String GUILD_RECEIVE="earth2037guild";
	public static final String GUILD_STEP="earth2037guildstep";

	 /**
	  * Further string keys.
	  */
	 public static final String DEC_OF_RES = "mgame_dec_of_des";
	 public static final String DEC_OF_W_M = "mgame_dec_of_wrold_message";

	
	/**
	 * The six SNS constants all point at one host, so moving that host means editing each of them.
	 */
	public final static String SNS_UPLOADAVATAR = "http://www.game-portal.example/UploadAvatar.ashx";
	
	public final static String SNS_AVATAR ="http://www.game-portal.example/avatar.ashx";
	public final static String SNS_USER_HOME= "http://www.game-portal.example/m/h.aspx";
	public final static String SNS_URL_VERIFY ="http://www.game-portal.example/m/c.aspx";

    public final static String SNS_UPLOADREPORT="http://www.game-portal.example/uploadReoprt.ashx";
    public final static String SNS_VERIFY = "http://www.game-portal.example/VerifyUser.aspx";

    /**
     * Tag strings for the wake and Wi-Fi locks.
     */
    public static final String WAKELOCK_KEY ="mgame_wake";
    public static final String WIFILOCK_KEY ="mgame_wifi";
    
    
    
    /**
     * String keys for messages.
     */
    public static final String MSG_OPEN_RECEIVE= "openReceive";
    
    public static final String MSG_FEOM_ACTIVITY = "fromActivity";

}
