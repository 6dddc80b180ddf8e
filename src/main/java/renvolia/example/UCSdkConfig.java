package renvolia.example;

/**
 * 游戏相关的参数配置.
 */
public class UCSdkConfig {
	
	/*
	 *  说明：
	 *  游戏开发者需要将此处的3个参数值修改为您游戏在UC开发者后台申请的真实参数值。
	 */
	public static int cpId = 0;	                        //请修改此值为您的真实CP ID.如：9999
	/**
	 * Like cpId, this stays 0 until it is replaced with the real value.
	 */
	public static int gameId = 0;	                    //请修改此值为您的真实Game ID.如：69105
	public static int serverId = 0;                  //请修改此值为您的真实Server ID.如：145453


	/**
	 * Set to true for testing and to false for release.
	 */
	public static boolean debugMode = false; //测试时设置为true  发布时设置为false
}
