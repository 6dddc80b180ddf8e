package com.renlalia.utils;

/**
 * Step numbers for the new-player guide, grouped by message: 1-13 for the first, 20-29 for the
 * second, 31-38 for the third, 40-43 for the fourth and 100 for the fifth.
 */
public class PlayGuideConfig {
	
	/**
	 * This is the lowest step value, below every message block.
	 */
	public static final int PlayGuide_0 = 0;
	
	/** 第一个讯息 初始讯息 1*/
	public static final int PlayGuide_1 = 1;
	
	/** 第一个讯息 第二个 2*/
	public static final int PlayGuide_2 = 2;
	
	/** 第一个讯息 第三个 3*/
	public static final int PlayGuide_3 = 3;
	
	/** 第一个讯息 第四个 4*/
	public static final int PlayGuide_4 = 4;
	
	/** 第一个讯息 第五个 5*/
	public static final int PlayGuide_5 = 5;
	
	/** 第一个讯息 第六个, 选第一个大本， 6*/
	public static final int PlayGuide_6 = 6;
	
	/** 第一个讯息 第七个 7*/
	public static final int PlayGuide_7 = 7;
	
	/** 第一个讯息 第八个 8*/
	public static final int PlayGuide_8 = 8;
	
	/** 第一个讯息 第九个 9*/
	public static final int PlayGuide_9 = 9;
	
	/** 第一个讯息 第十个 10*/
	public static final int PlayGuide_10 = 10;
	
	/** 第一个讯息 结束（跳转到大本升级） 11*/
	public static final int PlayGuide_11 = 11;
	
	/** 第一个讯息 升级... 12*/
	public static final int PlayGuide_12 = 12;
	
	/** 第一个讯息 升级 金不足 点金*/
	public static final int PlayGuide_13 = 13;
	
	/** 第二个讯息 初始讯息 20*/
	public static final int PlayGuide_20 = 20;
	
	/** 第二个讯息 第二个 21*/
	public static final int PlayGuide_21 = 21;
	
	/** 第二个讯息 第三个， 资源界面 (30 资源提示)  22*/
	public static final int PlayGuide_22 = 22;
	
	/** 第二个讯息 第四个  23*/
	public static final int PlayGuide_23 = 23;
	
	/** 第二个讯息 第五个， 触发高台引导 24*/
	public static final int PlayGuide_24 = 24;
	
	/** 第二个讯息  高台升级 25*/
	public static final int PlayGuide_25 = 25;
	
	/** 第二个讯息  */
	public static final int PlayGuide_26 = 26;
	
	/** 第二个讯息 升级 breakpoint5 为一个跳转点，客户端根据跳转点判断是否执行、 自由操作断点  */
	public static final int PlayGuide_27 = 27;
	
	/** 第二个讯息 升级  */
	public static final int PlayGuide_28 = 28;
	
	/** 第二个讯息   */
	public static final int PlayGuide_29 = 29;
	
	/**
	 * Defined without a description. It sits between the second message block (20-29) and the
	 * third (31-38).
	 */
	public static final int PlayGuide_30 = 30;
	
	/** 第三个讯息 	触发兵营引导 */
	public static final int PlayGuide_31 = 31;
	
	/**  第三个讯息    32 */
	public static final int PlayGuide_32 = 32;
	
	/** 第三个讯息    33 */
	public static final int PlayGuide_33 = 33;
	
	/**  第三个讯息  触发材料厂引导   34 */
	public static final int PlayGuide_34 = 34;
	
	/**  第三个讯息  材料厂引导     35*/
	public static final int PlayGuide_35 = 35;
	
	/**  第三个讯息  材料不足时，点金引导       36*/
	public static final int PlayGuide_36 = 36;
	
	/**  第三个讯息  自由操作断点		       37*/
	public static final int PlayGuide_37 = 37;
	
	/** 第三个讯息  		38 */
	public static final int PlayGuide_38 = 38;
	
	/**
	 * Defined without a description. It sits between the third message block and the fourth
	 * (40-43).
	 */
	public static final int PlayGuide_39 = 39;
	
	/** 第四个讯息   触发大本升级     40*/
	public static final int PlayGuide_40 = 40;
	
	/** 第四个讯息   第二个         41*/
	public static final int PlayGuide_41 = 41;
	
	/** 第四个讯息   第三个         42*/
	public static final int PlayGuide_42 = 42;
	
	/**  第四个讯息   自由操作断点       43*/
	public static final int PlayGuide_43 = 43;

	/**
	 * 44-49 follow the fourth message block and have no description. The fifth message starts at
	 * 100.
	 */
	public static final int PlayGuide_44 = 44;
	
	public static final int PlayGuide_45 = 45;
	
	public static final int PlayGuide_46 = 46;
	
	public static final int PlayGuide_47 = 47;
	
	public static final int PlayGuide_48 = 48;
	
	public static final int PlayGuide_49 = 49;
	
	/** 第五个讯息 初始讯息   100*/
	public static final int PlayGuide_100 = 100;

	
	
	
	/**
	 * Fully qualified activity class names kept as plain strings. The compiler does not check
	 * them, so they must be edited by hand if a class is renamed or moved. These fields are not
	 * final and can be reassigned.
	 */
	public static String BuildTabActivity = "com.renlalia.v2.BuildTabActivity";
	
	public static String UpgradeActivity = "com.renlalia.v2.UpgradeActivity";
	
	public static String BuildListActivity = "com.renlalia.v2.BuildListTabActivity";
	
	public static String BarracksActivity = "com.renlalia.v2.BarracksActivity";
	
	public static String BarracksBuildActivity = "com.renlalia.v2.BarracksBuildActivity";
	
	public static String AirResourceActivity = "com.renlalia.v2.AirResourceActivity";
}
