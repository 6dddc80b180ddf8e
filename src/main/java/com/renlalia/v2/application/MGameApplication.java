/*
 * Holds app-wide state as a process singleton. onCreate stores this object in a static field read
 * through Instance(), calls Utils.loadProperties, clears cached objects, sets up a CrashHandler,
 * and, when the pay_code property is 50, initialises the game center SDK. Other code then keeps
 * session data here through plain setters and getters: platform info, server, user, map tile,
 * screen, scene, client, resources and the current GameSceneActivity. The locale and display
 * helpers change the shared Resources configuration of the application or of a given Resources
 * object. Instance() returns null until onCreate has run.
 */
package com.renlalia.v2.application;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renlalia.client.Client;
import com.renlalia.client.GameResource;
import com.renlalia.client.IGameScene;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.PlatformInfo;
import com.renlalia.client.Screen;
import com.renlalia.client.Server;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapTile;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.GameSceneActivity;
import com.renlalia.v2.Utils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiGameType;
import com.xiaomi.gamecenter.sdk.entry.PayMode;

import java.util.HashMap;
import java.util.Locale;

public class MGameApplication extends Application {
	public static final String TAG="MGameApplication"; 
	/**
	 * Passed to Utils.loadProperties in onCreate and dereferenced there when pay_code is 50, so it
	 * must be set by then in that case.
	 */
	private PlatformInfo pfInfo;
	private Server server;
	private WorldMapTile worldMapTile;
	private Screen screen;
	private User user;
	private GameResource gameResource;
	private String time;
	private String userId;
	private String key;
	private String gameId;
	private String pkgString;
	/**
	 * Stays false until setIsFistLogin is called; nothing in this class reads it.
	 */
	private boolean isFistLogin = false;
	
	public PlatformInfo getPfInfo() {
		return pfInfo;
	}

	public void setPfInfo(PlatformInfo pfInfo) {
		this.pfInfo = pfInfo;
	}

	private GameSceneActivity currentGameSceneActivity = null;

	/**
	 * Returns the value stored by setUserId, or null if it was never set.
	 */
	public String getUserId_2() {
		return userId;
	}

	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getGameId() {
		return gameId;
	}
	
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getPkgString() {
		return pkgString;
	}
	
	public void setPkgString(String pkgString) {
		this.pkgString = pkgString;
	}
	
	/**
	 * Returns null before onCreate has assigned the instance.
	 */
	public static MGameApplication Instance(){
		return instance;
	}
	
	public boolean isFistLogin() {
		return isFistLogin;
	}

	public void setIsFistLogin(boolean isFistLogin) {
		this.isFistLogin = isFistLogin;
	}

	public MGameApplication(){
		super();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utils.debug(TAG, "onConfigurationChanged");	
	}
	
	
    @Override
    public void onLowMemory() {          
    	Utils.getToastShort(instance, "Low Memory").show();
        super.onLowMemory();
        if(instance==null)
        	throw new RuntimeException("Application is null:Low Memory");
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the other start-up steps, so any code they run that calls Instance()
		// already gets this object.
		instance = this;
		Utils.loadProperties(this, pfInfo);
		CacheMgr.deleteObject(this, false);
		CrashHandler crashHandler = CrashHandler.getInstance();  
		// The context is given before init is called.
		crashHandler.setContext(getApplicationContext());
		crashHandler.init();
		
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		String pay_code_t = MConsCalculate.propertiesMap.get("pay_code");
		// parseInt throws NumberFormatException if pay_code is absent or not numeric, which aborts
		// application start-up.
		if (Integer.parseInt(pay_code_t)==50) {
			    Log.v(TAG, "getPfInfo().getClassName()ss"+getPfInfo().getClassName());
	            MiAppInfo appInfo = new MiAppInfo();
	            appInfo.setAppId(0);
	            appInfo.setAppKey("YOUR_XIAOMI_APP_KEY");
	    		Log.v(TAG, "xiaomi");
	            appInfo.setAppType(MiGameType.online); //有网络链接设置为MiGameType.online,无网络为MiGameType.offline
	            appInfo.setPayMode(PayMode.custom);//支付类型定制
	            // Init receives the id, key, game type and pay mode set on appInfo above, so those
	            // setters must run before this call.
	            MiCommplatform.Init(this, appInfo);
		}
	
	}
	public NotificationManager getNM() {
		return notificationManager;
	}
	
	NotificationManager notificationManager;

	private static MGameApplication instance;

	/**
	 * Keeps the current country and swaps only the language: "fr" with country "US" gives fr_US,
	 * while null or "" gives Locale.ENGLISH without keeping the country. The Configuration from
	 * getConfiguration is changed and then applied with the current display metrics.
	 */
	public void setLanguage(Resources resources,String language){
		Configuration config=resources.getConfiguration();
        DisplayMetrics dm=resources.getDisplayMetrics();
        if (language!=null && !language.equals("")) {
        	 config.locale =new Locale(language, config.locale.getCountry());
		}else{
			config.locale =Locale.ENGLISH;
		}
        Utils.debug("--------language------", ""+config.locale.getLanguage());
        resources.updateConfiguration(config, dm);
	}
	
	/**
	 * true reapplies the current configuration with the current metrics; false reapplies it with
	 * null metrics.
	 */
	public void setAnyDisplay(boolean v) {
		Resources resources = getApplicationContext().getResources();
		Configuration config=resources.getConfiguration();
       	DisplayMetrics dm=resources.getDisplayMetrics();
       	if (v) {
       		 resources.updateConfiguration(config, dm);
		}else{
			 resources.updateConfiguration(config, null);
		}
	}
	/**
	 * Only the pixel size is replaced, for example 1280 by 720; density and the other metric
	 * fields keep their values when the configuration is applied again.
	 */
	public void setDisplay(int width, int height) {
		Resources resources = getResources();
		Configuration config=resources.getConfiguration();
       	DisplayMetrics dm=resources.getDisplayMetrics();
       	dm.widthPixels = width;
       	dm.heightPixels = height;
          resources.updateConfiguration(config, dm);
	}
	/**
	 * Applies the language to this application's own Resources.
	 */
	public void setLanguage(String language){
		setLanguage(this.getResources(), language);
	}
	private IGameScene gameScene;

	public IGameScene getGameScene() {
		return gameScene;
	}

	public void setGameScene(IGameScene gs) {
		this.gameScene = gs;
	}

	public User getUser_2() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Static, unlike the other state fields, so it is held at class level rather than per object.
	 */
	private static Client client;

	public Client getClient() {
		return client;
	}

	public void setClient(Client c) {
		client = c;
	}
	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}

	public WorldMapTile getWorldMapTile() {
		return worldMapTile;
	}

	public void setWorldMapTile(WorldMapTile worldMapTile) {
		this.worldMapTile = worldMapTile;
	}

	public Screen getScreen() {
		return screen;
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
	}

	public GameResource getGameResource() {
		return gameResource;
	}

	public void setGameResource(GameResource resource) {
		this.gameResource = resource;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	/**
	 * Builds a map with keys "package" and "version" for this application's package; if the lookup
	 * fails, the error is logged and the map is returned without those entries.
	 */
	public HashMap getVersionName()
    {
        HashMap hashMap = new HashMap();
        try {
            // getClass returns the runtime class, so the ComponentName carries this application's
            // package name.
            Class clazz = super.getClass();
            ComponentName componentName = new ComponentName(this,clazz);
            PackageManager manager =  getPackageManager();
            String packageName = componentName.getPackageName();
            PackageInfo packageInfo = (PackageInfo)manager.getPackageInfo(packageName, 0);
            hashMap.put("package",packageInfo.packageName);
            hashMap.put("version", packageInfo.versionName);
        } catch (Exception exception) {
            Log.e("P",exception.toString());
            exception.printStackTrace();
        }
        return hashMap;
    }
	
	/**
	 * Keeps a strong reference to the activity until another one or null is set.
	 */
	public void setCurrentGameSceneActivity(GameSceneActivity gsa){
		currentGameSceneActivity= gsa;
	}
	public GameSceneActivity getCurrentGameSceneActivity(){
		return currentGameSceneActivity;
	}
}
