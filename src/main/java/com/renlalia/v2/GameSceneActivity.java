/*
 * Runs the game's main screen, putting either a city view or a world map view into the world_view
 * layout and keeping it updated. onCreate reads the play-guide progress, binds GameService,
 * registers a system-event receiver, loads the first view and posts QUERY_COMBAT and INITCOMMAND.
 * EventHandler drives a refresh loop that redraws about once per second, and it also handles the
 * map-scrolling and map-loading messages. Server replies come in through dispactch, which switches
 * on the message code and reads the reply fields from the result array. While the guide object pg
 * is non-null, it changes how back presses, touches and panels behave.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renlalia.activity.CommonActivity;
import com.renlalia.broadcast.MReceiver;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.AllyChat;
import com.renlalia.client.BattlefieldResult;
import com.renlalia.client.Build;
import com.renlalia.client.BuildCost;
import com.renlalia.client.BuildInfo;
import com.renlalia.client.BuildQueue;
import com.renlalia.client.Buildings;
import com.renlalia.client.CityInfo;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.Hero;
import com.renlalia.client.IGameScene;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MGameSecurity;
import com.renlalia.client.MsgInfo;
import com.renlalia.client.ResetAccountQueue;
import com.renlalia.client.Resource;
import com.renlalia.client.Screen;
import com.renlalia.client.User;
import com.renlalia.client.UserStatusInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.client.WorldMessage;
import com.renlalia.utils.CacheMgr;
import com.renlalia.utils.PlayGuideUtils;
import com.renlalia.v2.application.GameService;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.AutoScrollTextView;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.MyMenuAnimation;
import com.renlalia.widget.Panel;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import syvolin.earth.com.CommonUtils;

public class GameSceneActivity extends CommonActivity implements IGameScene {
	/**
	 * View type codes, used for currentView, for the "viewType" launch extra and by loadView.
	 */
	public static final int VIEW_WORLD = 0;
	public static final int VIEW_CITY = 1;
	
	public static final int FORCED_LOGOUT = 7;
	
	/**
	 * Codes for the inherited handler and for server replies that share the dispactch switch;
	 * several cases there use the bare numbers, for example 39 for RESETACCOUNT_OK, 40 for
	 * FREEWAR, 46 for RESTGOODS, 50 for SHOWONNETEORK and 51 for ModifyEmailOK.
	 */
	public final int QUERY_COMBAT= 22;
	public final int REFRESH = 999;
	public final int ResourceNotEnough = 28;
	public final int RESOURCE = 29;
	public final int UPDATE_MAP = 30;//更新地图数据
	public final int NameOrPasswordWrong = 30;
	private final int SENDNM_OK = 33;
	private final int ADDBUILDQUEUECOMPLETED = 34;
	private final int GET_INFO = 36;
	private final int GETRESETACCOUNTINFO = 37;
	private final int GETRESETACCOUNTINFO_OK = 38;
	private final int INITCOMMAND = 43;
	private final int OPENDGILD = 52;
	
	public static final int ModifyPwdOK = 31;
	public static final int COMBATQUEUE = 35;
	public static final int RESETACCOUNT_OK = 39;
	public static final int FREEWAR = 40;
	public static final int OPENPROGRESS = 41;
	public static final int GETOUTWAR = 42;
	public static final int GETOUTFREEWAR = 45;
	public static final int RESTGOODS = 46;
	public static final int UPDATEHERO = 47;
	public static final int UPDATEROOPS = 48;
	public static final int UPDATEROOPSOK = 49;
	public static final int SHOWONNETEORK = 50;
	public static final int ModifyEmailOK = 51;
	
	public static final int BUILD = 100;
	
	/**
	 * Holds VIEW_CITY or VIEW_WORLD. redraw, gotoCity and the EventHandler cases cast mView by
	 * this value, so it must always match the view that loadView last added.
	 */
	private int currentView;
	public static final String TAG = "GameSceneActivity";
	
	WorldMapView worldView;
	SurfaceView cityView;
	public SurfaceView mView = null;
	
	/**
	 * Message codes for EventHandler only. UPDATE_MAP_DATA asks the server for map data, and
	 * UPDATE_MAP_COMPLETED applies the reply.
	 */
	public static final int UPDATE_MAP_DATA = 0, UPDATE_MAP_COMPLETED = 1;
	
	/**
	 * Countdown for world-map scrolling. Each SLIP_TIMER_TICK lowers it, each SLIP_TIMER_KEEP puts
	 * it back to 500, and when it runs out the scroll stops and the map is reloaded.
	 */
	public int mSlipStopSecond = 500;
	public boolean mSlipRunning = false;

	private User user = null;
	
	public Timer mSlipTimer = null;
	public TimerTask mSlipTimerTask = null;
	public static final int SLIP_TIMER_TICK = 4;
	public static final int SLIP_TIMER_KEEP = 5;

	private boolean isOpenReceive = false;
	
	private PopupWindow popupWindow;	
	AutoScrollTextView marquee;
	
	private View chatView;
	
	Build build;
	
	Timer timer;
	
	/**
	 * Guide id read from preferences in onCreate. It stays at -2 when no guide is saved, and then
	 * no PlayGuideUtils is created.
	 */
	public int gulid = 0;
	
	public void showChatWindow(View clickView){

		
		// The popup and its inflated layout are built once and reused. Each call applies the same
		// settings again and shows the popup at the left edge of clickView's window.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService("layout_inflater");
			chatView = layoutInflater.inflate(R.layout.talk_box_layout, null);
			popupWindow = new PopupWindow(chatView, 400, 600);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// A background drawable is set because PopupWindow only closes on an outside touch when it
		// has a background.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(clickView, Gravity.LEFT, 0, 0);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		popupWindow.update();
	}
	
	/**
	 * Cleared in onPause and set again in onResume. The REFRESH loop keeps running in the
	 * background but only redraws while this is true.
	 */
	private boolean isActive = true;
	
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Marks this activity and registers it with the application before any later code reads it
		// back. The guide preferences below are read through getCurrentGameSceneActivity.
		setCurrentActivityFlag(2);			
		Utils.debug(" gameSceneActivity on Create");
		
		MGameApplication.Instance().setCurrentGameSceneActivity(this);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.world_layout);
		user = this.getUser_2();

		MGameApplication.Instance().setGameScene(this);
		
		// Guide id and step are stored per user under the user ID plus a fixed suffix, and both
		// default to -2. On a first login both are forced to 0, so the guide starts at its
		// beginning. A negative step with a valid id starts at step 0. Case -13 of dispactch
		// removes both keys.
		gulid = PreferenceManager.getDefaultSharedPreferences(
					MGameApplication.Instance().getCurrentGameSceneActivity())
					.getInt(user.getUserID()+"earth2037guild", -2);
		int step = PreferenceManager.getDefaultSharedPreferences(
				MGameApplication.Instance().getCurrentGameSceneActivity())
				.getInt(user.getUserID()+"earth2037guildstep", -2);
		if(MGameApplication.Instance().isFistLogin() ){
			gulid = 0;	
			step=0;
		}
		
		if(gulid > -1)
			pg = new PlayGuideUtils(this, gulid, (step>-1 ? step:0) );
		// 绑定服务
		mServiceBound = bindService(new Intent(GameSceneActivity.this, GameService.class), mConnection, Context.BIND_AUTO_CREATE);
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_TIME_CHANGED);
		iFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		iFilter.addAction(Intent.ACTION_SCREEN_OFF);
		iFilter.addAction(Intent.ACTION_SCREEN_ON);
		
        // The Intent returned by registerReceiver is kept only as a flag: finish unregisters the
        // receiver only when both this and mReceive are non-null.
        mReceive		= new MReceiver();
        mReceiveItent	= registerReceiver(mReceive, iFilter);
	
		int vt = getIntent().getIntExtra("viewType", VIEW_CITY);

		// The handler must exist before loadView runs, because loadView posts UPDATE_MAP_DATA and
		// starts the REFRESH loop on it.
		mEventHandler = new EventHandler(Looper.myLooper());
		mEventHandler.obtainMessage();
		
		currentView = vt;
		if(vt == VIEW_CITY) {
			loadView(VIEW_CITY);
		}else{
			// Resetting the cell id to 0 makes loadView center the map on the user's current city,
			// unless the intent carries a "point" extra.
			getWorldMapTile().setMapCellId(0);
			loadView(VIEW_WORLD);//已经把WorldView 加载出来了
		}
		
		// Makes sure the world view exists even when the activity starts in the city view, because
		// case 767 of dispactch adds worldView to the layout directly.
		if (worldView == null)
			worldView = new WorldMapView(this);
        user.getListTask();
        
        // While a guide is running, the panels are left for the guide to control. INITCOMMAND
        // passes them to it.
        if(pg==null)
        	openAllPanel();
        
		if(getPfInfo().getPfUser().equals("mian")){
			CommonUtils.sendCommand(10002, getPfInfo().getClassName(), this, 10007);
		}
		
        // Starts loading the combat queue and then the account-status checks in INITCOMMAND.
        handler.sendEmptyMessage(QUERY_COMBAT);
        handler.sendEmptyMessage(INITCOMMAND);
	}
	
	private ImageButton home , menu;
	private RelativeLayout relate_level2,relate_level3;
	/**
	 * Two-level menu toggles. home opens or closes level 2, and when level 3 is also open it
	 * closes both, with level 2 delayed by 500 ms so level 3 goes first. menu toggles level 3
	 * alone. Both flags start as true.
	 */
	private void setListener(){
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!areLevel2Showing){
					MyMenuAnimation.startAnimationsIn(relate_level2, 500);
				}else if(areLevel3Showing){
					MyMenuAnimation.startAnimationsOut(relate_level2, 500, 500);
					MyMenuAnimation.startAnimationsOut(relate_level3, 500, 0);
					areLevel3Showing = !areLevel3Showing;
				}else {
					MyMenuAnimation.startAnimationsOut(relate_level2, 500, 0);
				}
				areLevel2Showing = !areLevel2Showing;
			}
		});
		menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!areLevel3Showing){
					MyMenuAnimation.startAnimationsIn(relate_level3, 500);
				}else{
					MyMenuAnimation.startAnimationsOut(relate_level3, 500, 0);
				}
				areLevel3Showing = !areLevel3Showing;
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Utils.debug("GameSceneActivity","onNewIntent ~~~~~~~ intent = " + intent);
		super.onNewIntent(intent);
	}
	
	@Override
	public void onBackPressed() {
		// While a guide runs, the default back behaviour applies. Otherwise back goes from the
		// world view to the city view, and from the city view to the exit dialog.
		if(pg!=null){
			super.onBackPressed();
		}else{
			if(currentView == VIEW_WORLD)
				loadView(VIEW_CITY);
			else if(currentView == VIEW_CITY )
				showExitDialog(this);
		}
	}
	
	/**
	 * Confirming exits through Utils.exitApp, and the neutral button only closes the dialog.
	 */
	public void showExitDialog(Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context)
				.setTitle(getResources().getString(R.string.loading_42))
				.setMessage(getResources().getString(R.string.loading_43));

		alert.setPositiveButton(getResources().getString(R.string.server_btnOK), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Utils.exitApp(0x10);
					}
				})
			.setNeutralButton(getResources().getString(R.string.server_btnCancel), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
				}).create();

		alert.show();
	}

	public EventHandler mEventHandler = null;

	public boolean onTouchEvent(MotionEvent event) {							
		// Touches that reach the activity are sent to whichever view loadView last made current.
		return mView.onTouchEvent(event);
	}

	public int getCurrentView() {
		return currentView;
	}
	
	/*
	 * when loadView, do some initialization
	 *             set the current view
	 */
	public void loadView(int viewTyep) {
		// currentView is set before the switch, so the REFRESH handler and redraw already use the
		// new type. Each branch empties world_view and adds a lazily created view, so only one
		// surface is attached at a time.
		currentView = viewTyep;
		switch (viewTyep) {
		case VIEW_CITY:
			this.getLayoutInstance(R.id.world_view).removeAllViews();

			if (cityView == null) {
				cityView = new CityView(this);
			}
			this.getLayoutInstance(R.id.world_view).addView(cityView);
			mView = cityView;
			break;
		case VIEW_WORLD:
			Utils.debug("gameScene" , "VIEW_WORLD");
			this.getLayoutInstance(R.id.world_view).removeAllViews();
			if (worldView == null) {
				worldView = new WorldMapView(this);
			}
			this.getLayoutInstance(R.id.world_view).addView(worldView);
			mView = (WorldMapView) worldView;
			Utils.debug("gameScene" , "setContentView");
			// Reads the activity's launch Intent, since onNewIntent does not replace it. A "point"
			// extra therefore selects that tile each time the world view is loaded.
			int pointID = getIntent().getIntExtra("point", -1);
			if (pointID != -1) {
				int id = WorldMapView.getPointId(pointID);
				getWorldMapTile().setMapCellId(id);
				((WorldMapView) mView).setTileSelectedId(pointID);
				((WorldMapView) mView).markGoto();
			} else {
				// A cell id of 0 means no map position has been chosen yet, so the map centers on
				// the user's current city and selects it.
				if (getWorldMapTile().getMapCellId() == 0) {
					getWorldMapTile().setMapCellId(WorldMapView.getPointId(getUser_2().getCurrentCity()));
					((WorldMapView) mView).setTileSelectedId(getUser_2().getCurrentCity());
				}
			}
			// Requests map data for the chosen cell. The spinner turned on next is turned off by
			// UPDATE_MAP_COMPLETED.
			mEventHandler.sendEmptyMessage(UPDATE_MAP_DATA);
			
			setProgressBarIndeterminateVisibility(true);
			break;
		}
		
		// Restarts the one-second REFRESH loop. sleep removes any REFRESH already queued, so
		// repeated loadView calls do not stack loops.
		mEventHandler.sleep(1000);
		// The first load builds the panels. Later loads close them and call setCityWorld, which is
		// inherited.
		if(mBottomPanel==null){
			reloadPanel();
		}else{
			closeAllPanel();
			setCityWorld(this);
		}
	}

	public void reloadPanel(){
		// Builds the bottom and top panels. It runs again on every configuration change, so the
		// marquee is set up again each time.
		showBottomPanel(R.id.world_linearlayout);
		mBottomPanel.setOnPanelListener(new Panel.OnPanelListener() {
			@Override
			public void onPanelOpened(Panel panel) {
				// the guide's arrow on the handle (its steps 6 and 9) moves on to Tasks
				if (pg != null && pg.type == 8 && (pg.usercount == 6 || pg.usercount == 9))
					pg.handler.sendEmptyMessage(14);
			}
		});
		showTopPanel(R.id.world_top);

		marquee = (AutoScrollTextView)mTopPanel.findViewById(R.id.topbar_posts);
		// The welcome line fills txt_317 with the system label and a system_welcome text that
		// includes the selected server's name. Chat lines are added later through addMarqueeText.
		String myNotice = String.format(getResources().getString(R.string.txt_317), getResources().getString(R.string.label_system), String.format(getResources().getString(R.string.system_welcome), MGameApplication.Instance().getServer().getSelectedServer().getName()));
		marquee.setText(myNotice);
		marquee.setTextSize(16);
		marquee.setSpeed(1.0f);
		marquee.init(MGameApplication.Instance().getScreen().getScreenWidth());
		marquee.startScroll();
	}
	
	void addMarqueeText (String text){
		marquee.AppendText2(text);
	}
	
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);  		
		reloadPanel();
	}
	
	/**
	 * Swaps the stored screen dimensions. For example, 800 wide and 480 high becomes 480 wide and
	 * 800 high.
	 */
	void swapWH(Screen screen){
		int w = screen.getScreenHeight();
		screen.setScreenHeight(screen.getScreenWidth());
		screen.setScreenWidth(w);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Utils.debug("gameScene" ,"requestCode:" + requestCode + " resultCode:" + resultCode);
		// Only a successful result with request code 1 shows the toast.
		if (resultCode == RESULT_OK) {
			if(requestCode == 1){
				Toast.makeText(this, getResources().getString(R.string.loading_44), Toast.LENGTH_SHORT).show();
			}

			data.getIntExtra("buildID", 0);
			data.getIntExtra("pointID", 0);
		}
	}	

	private MReceiver mReceive;
	private Intent mReceiveItent;
	
	private GameService mBoundService;
	private boolean mServiceBound = false;
	/**
	 * mBoundService is set when GameService connects and cleared when it disconnects. finish calls
	 * stopForeground on it.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((GameService.LocalBinder)service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
        	mBoundService = null;
        }
    };
	

	/**
	 * Adds the new building to the user's city right away, with status 2 and level 0, and queues a
	 * level-1 build job using the level-1 cost. The job is cached under "_build_queue" so that
	 * case ADDBUILDQUEUECOMPLETED can add it to the user once the server accepts "addbuildqueue".
	 */
	public void upgradeBuild(int buildID, int pointID, int tag) {
		BuildCost buildCost = Buildings.getBuildCost(buildID, 1);
		BuildInfo binfo = Buildings.getBuild(buildID);
		build = new Build();
		build.setStatus(2);
		build.setBuildID(binfo.getBuildID());
		build.setBuildName(binfo.getName());
		build.setLevel(0);
		build.setPointID(pointID);
		User user = MGameApplication.Instance().getUser_2();
		build.setTileID(user.getCurrentCity());
		user.addCityBuild(build);

		BuildQueue bq = new BuildQueue();
		bq.setLevel(buildCost.getLevel());
		bq.setBuildID(buildCost.getBuildID());
		bq.setCompleted(false);
		bq.setPointID(pointID);
		bq.setTileID(build.getTileID());
		bq.setBuildAction(1);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, buildCost.getTrainingTime());
		// The due time is now plus the training time in seconds. For example, a training time of
		// 30 gives now + 30000 ms.
		long dueTime = MConsCalculate.getCurrentTime()
				+ (buildCost.getTrainingTime() * 1000L);
		// a non-zero tag lets the build finish after eight seconds
		if(tag !=0)
			dueTime = MConsCalculate.getCurrentTime() + 8 * 1000L;
		bq.setDueTime(new Date(dueTime));
		
		// The guide receives the due time as message 13.
		if(pg!=null)
			pg.handler.sendMessage(pg.handler.obtainMessage(13,Long.valueOf(dueTime)));
		CacheMgr.addCache("_build_queue", bq);
		
		Orderbroadcast.sendCommand(this, ADDBUILDQUEUECOMPLETED, "addbuildqueue", new Object[]{JsonParseUtil.conventObjectToJson(bq)});
	}

	public class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Removes any queued REFRESH, which stops the refresh loop. finish calls it.
		 */
		public void clear() {
			removeMessages(REFRESH);
		}

		public void sleep(long delayMillis) {
			this.removeMessages(REFRESH);
			Message m = obtainMessage(REFRESH);
			sendMessageDelayed(m, delayMillis);
		}
		/**
		 * Map JSON stored by case UPDATE_MAP of dispactch and read when the UPDATE_MAP_COMPLETED
		 * message posted right after it is handled.
		 */
		private String json = null;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH://刷新数据时，依然重新调了一整套处理
				
				// Each tick updates the game clock and the top bar before redrawing, and then
				// schedules the next tick one second later.
				MConsCalculate.setTimeFromLogin();
				setTopBar();	
				setTopCityInfo();

				if(isActive){
					redraw();					
				}
				this.sleep(1000);
				break;
			case SLIP_TIMER_TICK:
				if (currentView == VIEW_WORLD) {
				// The countdown runs from 500 down to 1 over 499 ticks. The next tick stops the
				// scroll, sets the countdown back to 500 and reloads the map around the new
				// position.
				if ((mSlipStopSecond - 1) > 0) {
					mSlipStopSecond--;
				} else {
					((WorldMapView) mView).stopSlip();
					mSlipStopSecond = 500;
					mEventHandler.obtainMessage();
					mEventHandler.sendEmptyMessage(UPDATE_MAP_DATA);
				}
				}
				break;
			case SLIP_TIMER_KEEP:
				if (currentView == VIEW_WORLD) {
					mSlipStopSecond = 500;
				}
				break;
			case UPDATE_MAP_COMPLETED:
				if (currentView == VIEW_WORLD) {
					// Empty or missing JSON skips the model update, but the view is still reset,
					// redrawn and the spinner hidden.
					if(json!=null && json.length()>0){
						MGameApplication.Instance().getWorldMapTile().processJSONToModel(json);
					}					
					
					((WorldMapView) mView).restoreCoordinary();
					redraw();
					setProgressBarIndeterminateVisibility(false);
				}
				break;
			case UPDATE_MAP_DATA:
				if (currentView == VIEW_WORLD) {
					// Turns the scroll offset into whole tiles away from the current center cell.
					// For X, an offset of 250 with a tile width of 100 gives (250 - 50) / 100 = 2,
					// and a positive offset moves the base column 2 to the left. Java's remainder
					// keeps the sign, so -250 gives 2 to the right. A partial tile is dropped.
					float offsetX = ((WorldMapView) mView).mTileDrawOffsetX;
					float offsetY = ((WorldMapView) mView).mTileDrawOffsetY;
					int tw = ((WorldMapView) mView).mTileWidth;
					int th = ((WorldMapView) mView).mTileHeight;
					int count;
					int id = MGameApplication.Instance().getWorldMapTile().getMapCellId();
					if (Math.abs(offsetX) > 0) {
						count = (int) Math.abs((offsetX - offsetX % tw)) / (tw);
						Utils.debug("Count:X" + count);
						int baseX = WorldMapTile.getX(id);
						int y = WorldMapTile.getY(id);
						if (offsetX > 0)
							baseX = WorldMapTile.check(baseX - count);
						else
							baseX = WorldMapTile.check(baseX + count);
						id = WorldMapTile.getID(baseX, y);
					}
					// Y divides by half the tile height, so each full tile height moves two rows.
					// For example, an offset of 130 with a tile height of 60 gives (130 - 10) / 30
					// = 4, and a positive offset adds 4 to the row. Both axes pass through
					// WorldMapTile.check before the id is rebuilt.
					if (Math.abs(offsetY) > 0) {
						count = (int) Math.abs((offsetY - offsetY % th)
								/ ((th / 2f)));
						Utils.debug("Count:Y" + count);
						int baseY = WorldMapTile.getY(id);
						int x = WorldMapTile.getX(id);
						if (offsetY > 0)
							baseY = WorldMapTile.check(baseY + count);
						else
							baseY = WorldMapTile.check(baseY - count);
						id = WorldMapTile.getID(x, baseY);
					}
					MGameApplication.Instance().getWorldMapTile().setMapCellId(id);
					// The reply comes back to dispactch as UPDATE_MAP, which hands the JSON to
					// UPDATE_MAP_COMPLETED.
					MGameApplication.Instance().getWorldMapTile().queryMap(GameSceneActivity.this, id,
							UPDATE_MAP);
					setProgressBarIndeterminateVisibility(true);
				}
				break;
			}
		}
	}

	/**
	 * Handles one message or server reply, chosen by msg.what. result holds the reply fields. Many
	 * cases read result[0] and result[1] without checking the length.
	 */
	public void dispactch(Message msg, String[] result) {
		switch (msg.what) {
			case FORCED_LOGOUT://强制
				Utils.debug("GameSceneActivity","FORCED_LOGOUT");
				String content = "";
				// Reply "1" picks msg_195, and any other value picks txt_374. The FORCED_LOGOUT
				// listener is closed first, and both confirming and cancelling the dialog exit the
				// app.
				if(result[0].equals("1"))
					content = getString(R.string.msg_195);
				else
					content = getString(R.string.txt_374);


				MGameApplication.Instance().getClient()
				.closeCommandListener("FORCED_LOGOUT");
				AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.msg_184))
				.setMessage(content)
				.setPositiveButton(getString(R.string.txt_336), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Utils.exitApp(0x2A);
					}
				}).show();
				alert.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
				    	Utils.exitApp(0x29);
				    	}
				});
				break;
			case RESOURCE:
				Utils.getToastShort(this, R.string.msg_101).show();
				break;
			case OPENPROGRESS:
				progress.show();
				break;
			case ADDBUILDQUEUECOMPLETED:
				/*目前设定addbuildqueue返回为 ok,errcode,如果errcode为-2,说明资源不足,调item getresource接口*/

				if(result[0].equals("err")){
					if(result[1].equals("-2"))
						handler.sendEmptyMessage(ResourceNotEnough);					
					return;
				}

				// On success result[0] is the city's resources after the cost. The cached job from
				// upgradeBuild is then added to the user.
				Resource res = (Resource) JsonParseUtil.parse(result[0], Resource.class);
				user.updateResource(res);
				BuildQueue buildqueue = (BuildQueue) CacheMgr.getCache("_build_queue");
				if (buildqueue != null)
					user.addCityBuildQueue(buildqueue);
				
				 	break;				
			case -10:
				if(pg!=null)
					pg.isShow(result[0]);
				break;
			case -11:
				if(pg!=null)
					pg.isShow2(result[0]);
				break;
			case -12:
				if(pg!=null)
					pg.handler.sendEmptyMessage(9);
				break;
			case -13://结束引导
				// Clears the guide. dispatchTouchEvent, onBackPressed and onPause then use their
				// normal paths, and the saved progress is removed so the guide does not restart.
				pg = null;
				PreferenceManager.getDefaultSharedPreferences(
						MGameApplication.Instance().getCurrentGameSceneActivity())
						.edit().remove(user.getUserID()+"earth2037guild").commit();
				PreferenceManager.getDefaultSharedPreferences(
						MGameApplication.Instance().getCurrentGameSceneActivity())
						.edit().remove(user.getUserID()+"earth2037guildstep").commit();
				break;
			case UPDATE_MAP:
				mEventHandler.json = result[0];
				Message message = mEventHandler.obtainMessage();
				message.what = UPDATE_MAP_COMPLETED;
				mEventHandler.sendMessage(message);
				break;
			case 1871:
				// Each known error code has its own toast, and -2 also refreshes resources. A
				// non-negative number is shown through msg_183. Any other text, including other
				// negative codes such as "-3", is shown as it is.
				if(result[1].equals("-2")){
					Utils.getToastShort(this, R.string.loading_17).show();
					Orderbroadcast.sendCommand("getresource", Integer.valueOf(MGameApplication.Instance().getUser_2().getCurrentCity()));
					return;
				}
				if (result[1].equals("-10")) {
					Toast.makeText(this, R.string.msg_141, Toast.LENGTH_SHORT).show();
					return;
				}
				if (result[1].equals("-15")) {
					Toast.makeText(this, R.string.msg_181, Toast.LENGTH_SHORT).show();
					return;
				}
				
				int num = -1;
				try {num = Integer.parseInt(result[1]);} catch (NumberFormatException e) { }
				if (num > -1) {
					Toast.makeText(this, getString(R.string.msg_183, Integer.valueOf(num)), Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(this, result[1], Toast.LENGTH_SHORT).show();
				
				
				break;
			case 1891:
				// result[0] is parsed as a string resource id.
				Toast.makeText(this, getString(Integer.parseInt(result[0])), Toast.LENGTH_SHORT).show();
				break;
			case GET_INFO:
				Orderbroadcast.sendCommand("airinfo");
				break;
			case GETRESETACCOUNTINFO:
				Orderbroadcast.sendCommand(this, GETRESETACCOUNTINFO_OK, "resetaccinfo", new Object[0]);
				break;
			case GETRESETACCOUNTINFO_OK:
				// Type 1 marks the account as being deleted and type 2 as being reset. Then the
				// queue is shown and "airinfo" is requested.
				raq = (ResetAccountQueue) JsonParseUtil.parse(result[0].toString(), ResetAccountQueue.class);
				
				if(raq.getType() == 1) user.setStatus(User.STATUS_DELETING);
				if(raq.getType() == 2) user.setStatus(User.STATUS_RESETING);
				showRaq(raq);
				Orderbroadcast.sendCommand("airinfo");
				break;
			case 39: //取消换号删号,锁住的解锁。
				// A positive status in the reply is applied and clears the queue display and usi.
				// Without a status field, the INITCOMMAND checks run again.
				if(result[0].equals("ok")){
					if (result.length>1) {
						int status = Integer.valueOf(result[1]);
						if(status>0){
						user.setStatus(status);
						showRaq(null);
						usi = null;
						}
						progress.dismiss();
					}else{
						handler.sendEmptyMessage(INITCOMMAND);
					}
				}
				break;
			case 40://用户解封 状态为暂停 和假期,访问userstatusinfo
				// Asks for the user's status details and routes the reply to GETOUTWAR.
				Orderbroadcast.sendCommand(this, GETOUTWAR, "userstatusinfo", new Object[0]);
				break;
			case GETOUTWAR:
				usi = (UserStatusInfo) JsonParseUtil.parse(result[0].toString(), UserStatusInfo.class);
				progress.dismiss();
				// Only the holiday status shows this dialog, which cannot be cancelled. The
				// remaining time is endTime minus the current game time, read back through the
				// application's current scene activity.
				if(usi != null && user.getStatus() == User.STATUS_HOLIDAY ){
					UserStatusInfo raq = MGameApplication.Instance().getCurrentGameSceneActivity().usi;
					AlertDialog.Builder UsuAlert = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.msg_184))
					.setMessage(getResources().getString(
							R.string.t_84,
							Utils.getTime(raq.getEndTime()
									.getTime()
									- MConsCalculate.getCurrentTime())));
		
					UsuAlert.setCancelable(false);
					UsuAlert.setPositiveButton(
							getResources().getString(R.string.t_109),
							new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming pushes OPENPROGRESS to this activity and sends
									// "freewar" with the holiday status and the values 2 and 0.
									// The reply comes back as GETOUTFREEWAR.
									int count = 2;
									Orderbroadcast.forwardCommandPush(
											"com.renlalia.v2.GameSceneActivity",
											OPENPROGRESS, null);
		
									Orderbroadcast.sendCommandName(
											"com.renlalia.v2.GameSceneActivity",
											GETOUTFREEWAR, "freewar",
											User.STATUS_HOLIDAY, count, 0);
		
								}
							})
					.setNeutralButton(
							getResources().getString(R.string.msg_95),
							new DialogInterface.OnClickListener() {
		
								// 退出时清空用户名密码
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clears the saved username and password before exiting.
									PreferenceManager.getDefaultSharedPreferences(GameSceneActivity.this).edit().putString("pref_default_user_key", "").commit();
									PreferenceManager.getDefaultSharedPreferences(GameSceneActivity.this).edit().putString("pref_default_pwd_key", "").commit();
									Utils.exitApp(0x33);	
								}
								
							}).create();
		
					UsuAlert.show();
				}
				break;
				
			case GETOUTFREEWAR://假期状态/免战结束,访问getout 接口
				// A normal status ends the flow. Any other status runs the INITCOMMAND checks
				// again, and a holiday status first clears the saved login.
				if (result[0].equals("ok")){
					if (result.length>1) {
						int status = Integer.valueOf(result[1]);
						
						user.setStatus(status);
						if(status == User.STATUS_NORMAL){	
							showRaq(null);
							usi = null;
							progress.dismiss();
						}
						else{
							if(status == User.STATUS_HOLIDAY){
								PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pref_default_user_key", "").commit();
								PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pref_default_pwd_key", "").commit();
							}
							handler.sendEmptyMessage(INITCOMMAND);
						}
					}
				} else{
					// Error -75 with a fourth field and a third field of "-3" shows n_1 with
					// result[3] as a number. Any other -75 shows t_85.
					if(result[1].equals("-75")){
						if(result.length>3 && result[2].equals("-3"))
							Utils.getToastLong(this, String.format(getResources().getString(R.string.n_1), Integer.parseInt(result[3]))).show();
						else
							Utils.getToastShort(this, R.string.t_85).show();
						progress.dismiss();
					}
				}
			break;
			case 46:
				Orderbroadcast.sendCommand("usergoodslist", new Object[]{"0"});
				break;
			case 50:
				Utils.getToastShort(this, R.string.tt_70).show();
				break;			
			case 51:
				// Success stores the new email only when the second field is present and
				// non-empty. Errors -4 and -79 each have their own toast.
				if(result[0].equals("ok")){
					if (result.length>1 ) 
						if(!result[1].equals("") )
							user.setEmail(result[1]);
					Utils.getToastShort(this, R.string.tt_118).show();
				}
				if(result[0].equals("err")){
					if(result[1].equals("-4"))
						Utils.getToastShort(this, R.string.tt_119).show();
					if(result[1].equals("-79"))
						Utils.getToastShort(this, R.string.tt_120).show();
				}
				break;
				
			case ModifyPwdOK:
				if(result[0].equals("ok"))
				{
					// Replaces the saved default password with the value held under
					// pref_new_pwd_key.
					String pwd = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_new_pwd_key","");
					PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pref_default_pwd_key", pwd).commit();
					
					Utils.getToastShort(this, R.string.txt_86).show();
				}					
				if(result[0].equals("err"))				
				{					
					if(result[1].equals("-4"))		
					{						
						Utils.getToastShort(this, R.string.txt_309).show();			
					}				
				}
				break;
			case SENDNM_OK:
				// result[0] is two comma-separated flags, for chat and for reports, where "0"
				// hides the badge and anything else shows it. For example, "1,0" shows
				// bottompanel_msg and hides bottompanel_rep.
				String[] s = result[0].split(",");
				
				if(mView != null){
					boolean isChat = false;
					boolean isMsg = false;
					
					if(s[0].equals("0"))//邮件
						isChat = false;
					else
						isChat = true;
					
					if(s[1].equals("0"))//报告
						isMsg = false;
					else
						isMsg = true;
					
					if(isChat)
						bottompanel_msg.setVisibility(View.VISIBLE);
					else
						bottompanel_msg.setVisibility(View.GONE);
				
					if(isMsg)
						bottompanel_rep.setVisibility(View.VISIBLE);
					else
						bottompanel_rep.setVisibility(View.GONE);
				}
				break;
			case ResourceNotEnough:
				Utils.getToastShort(this, R.string.loading_17).show();
				Orderbroadcast.sendCommand("getresource", Integer.valueOf(user.getCurrentCity()));
				break;
			case QUERY_COMBAT:
				Orderbroadcast.sendCommand(this, COMBATQUEUE, "combatqueue", new Object[0]);
				break;
			case INITCOMMAND:
				// With a guide running, it receives the panels, and 200 ms later initPopupWindow
				// posts OPENDGILD.
				if(pg!=null){
					pg.setPanel(mBottomPanel, mTopPanel);
					timer = new Timer();
	                timer.schedule(new initPopupWindow(), 200);
				}
					
				// Picks a follow-up from the account status: deleting or resetting loads the reset
				// info, free-war or holiday loads the status details, and any other status
				// requests "airinfo".
				if(user.getStatus() == User.STATUS_DELETING || user.getStatus() == User.STATUS_RESETING)
					handler.sendEmptyMessage(GETRESETACCOUNTINFO);
				else
					if(user.getStatus() == User.STATUS_FREEWAR || user.getStatus() == User.STATUS_HOLIDAY)
						handler.sendEmptyMessage(FREEWAR);
				else
					handler.sendEmptyMessage(GET_INFO);
				
				break;
			case OPENDGILD:
				// Sends guide message 300 with the guide id, except that id 50 is sent as 3.
				pg.handler.sendMessage(pg.handler.obtainMessage(300, (gulid==50?3:gulid),0));
				break;
			case UPDATEHERO:

				getUser_2().setMapHero((ArrayList<Hero>) JsonParseUtil.parse(result[0], Hero.class));
				break;
			case UPDATEROOPS:
				Orderbroadcast.sendCommand("getcitytroops");
				break;
			case UPDATEROOPSOK:
				Context cls = MGameApplication.Instance().getClient().getTopContext();
				Utils.debug(this.getClass().getSimpleName(), cls == null ? "null" : cls.getClass().getName());
				// If the top context is AllyActivity, it is finished before the dialog is shown.
				if(cls != null && cls.getClass().getName().equals("com.renlalia.v2.AllyActivity"))
				{
					Activity activit = (Activity)cls;
					activit.finish();
				}
				
				CustomDialog.Builder runChange = new CustomDialog.Builder(this)
						.setTitle(getString(R.string.msg_184))
						.setMessage(getString(R.string.tt_67));
				runChange
						.setPositiveButton(getResources().getString(R.string.server_btnOK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
						}).create();
				runChange.show();
				break;
			case BUILD:
				
				// arg1 is the point and arg2 the building, and both must be positive. An obj of
				// "1", for example, gives tag 1 and an 8-second build.
				int buildID = msg.arg2;
				int pointID = msg.arg1;
				if(buildID > 0 && pointID > 0){
					upgradeBuild(buildID,pointID,(msg.obj == null)?0:Integer.parseInt(msg.obj.toString()));
					CityView.initDrawBuilds();
					redraw();
				}
				break;	
			case 353:
				Orderbroadcast.sendCommandName(this.getClass().getName(), SENDNM_OK, "nm");
				break;
			case 767:
				// "city" jumps to the city through gotoCity. Otherwise, from the city view, the
				// world view is put in place centered on the tile, and loadView then requests its
				// data.
				if(result[0].equals("city"))
					gotoCity(Integer.parseInt(result[1]));
				else{
					if(currentView == VIEW_CITY){
						this.getLayoutInstance(R.id.world_view).removeAllViews();
						this.getLayoutInstance(R.id.world_view).addView(worldView);
						mView = (WorldMapView) worldView;
						int pointId = WorldMapView.getPointId(Integer.parseInt(result[1]));
						getWorldMapTile().setMapCellId(pointId);
						((WorldMapView) mView).markGoto();
						((WorldMapView) mView).setTileSelectedId(Integer.parseInt(result[1]));
						this.loadView(GameSceneActivity.VIEW_WORLD);
					}else{
						gotoCity(Integer.parseInt(result[1]));
					}
				}
				break;
			case 1251://联盟聊天内容
						AllyChat allyChat = (AllyChat) JsonParseUtil.parse(result[0],
								AllyChat.class);
						// Only messages for the user's own alliance reach the marquee and the
						// stored ally chat.
						if (allyChat.getAllianceID().intValue() == user.getAllyID()) {
							String allyMsg = String.format(getResources().getString(R.string.tt_127), allyChat.getUsername(), allyChat.getContent());
							addMarqueeText(allyMsg);
							Utils.debug(allyMsg);
							Utils.addAllyMsg(allyChat);
						}
				break;
			case 1360:
				
				WorldMessage wChat = (WorldMessage) JsonParseUtil.parse(result[0].toString(), WorldMessage.class);
				if (wChat != null)
				{
					addMarqueeText(this.getSystemMsg(wChat));
					Utils.addWorldMsg(wChat);
				}
				break;	
			case 7257:
				setNoti(((MsgInfo) JsonParseUtil.parse(result[0].toString(), MsgInfo.class)).getContent());
				break;
			case 4375:
				if(result[0].equals("ok"))
					Utils.getToastShort(this , R.string.tex_60).show();
				else if(result[0].equals("-61"))
					Utils.getToastShort(this, R.string.tex_61).show();
				break;
			case 6256:
				// The getresource reply comes back as RESOURCE, which shows msg_101.
				Orderbroadcast.sendCommand(this, RESOURCE, "getresource", new Object[]{Integer.valueOf(user.getCurrentCity())});
				break;
			case 2400://获取密匙
				MGameSecurity.SetMaskKey(result[0]);
				break;
			case 2401://获得角斗结果
				BattlefieldResult battleResult = (BattlefieldResult) JsonParseUtil.parse(result[0], BattlefieldResult.class);
				Utils.debug("战斗结果" + battleResult.getIsDogfall() + battleResult.getTeamName1() + battleResult.getTeamName2());
				String string = "";
				// An IsDogfall value of 1 picks n_45, and any other value picks n_46. As with
				// FORCED_LOGOUT, the listener is closed and both closing paths exit the app.
				if (1 == battleResult.getIsDogfall())
				{					
					string = String.format(getString(R.string.n_45), battleResult.getTeamName1(), battleResult.getTeamName2());
				}
				else
				{
					string = String.format(getString(R.string.n_46),battleResult.getTeamName1(), battleResult.getTeamName2());
				}
				MGameApplication.Instance().getClient()
				.closeCommandListener("FORCED_LOGOUT");
				AlertDialog battleAlert = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.msg_184))
				.setMessage(string)
				.setPositiveButton(getString(R.string.msg_95), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Utils.exitApp(0x2A);
					}
				}).show();
				battleAlert.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
				    	Utils.exitApp(0x29);
				    	}
				});
				break;
		}
	}
	/**
	 * Menu levels 2 and 3 both start as shown, so the first home click closes level 2.
	 */
	private boolean areLevel2Showing = true;
	private boolean areLevel3Showing = true;
	private void setNoti(String msgInfo)
	{
		// Sound and vibration follow the user's message preferences, and both are off by default.
		boolean playMsgSound = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_msg_playsound_key", false);
		boolean msgVibrate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_msg_vibrate_key", false);
		
		NotificationManager nm = MGameApplication.Instance().getNM();
		Notification noti = new Notification(R.drawable.list_icon_other2, "New Messages", System.currentTimeMillis());
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		PendingIntent pi = PendingIntent.getActivity(this, 0,
                new Intent(this, GameSceneActivity.class), 0);
        noti.setLatestEventInfo(this, "New Message: ", msgInfo, pi);
        if(playMsgSound) noti.defaults |= Notification.DEFAULT_SOUND;
        if(msgVibrate) noti.defaults |= Notification.DEFAULT_VIBRATE;
        // Every notification here uses the app_name id, so a new one replaces the one already
        // shown.
        nm.notify(R.string.app_name,noti);
	}
	
	private void setNoti(ArrayList<CombatQueue> cqueue)
	{
		// Attack sound is on by default and vibration is off.
		boolean playAttackSound = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_attack_playsound_key", true);
		boolean attackVibrate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_attack_vibrate_key", false);
		
		NotificationManager nm = MGameApplication.Instance().getNM();
		for(CombatQueue i : cqueue){
			// March type 2 always raises an alarm. Type 4 raises one only when its target is one
			// of the user's cities.
			if(i.getMarchType().intValue() == 2  || (i.getMarchType().intValue() == 4 && chkAttack(i))){
				Notification noti = new Notification(R.drawable.list_icon_attack2, "Attack Alarm", System.currentTimeMillis());
				noti.flags |= Notification.FLAG_AUTO_CANCEL;
				PendingIntent pi = PendingIntent.getActivity(this, 0,
		                new Intent(this, GameSceneActivity.class), 0);
				String msg = String.format(getResources().getString(R.string.txt_312),
						Utils.getXYString(i.getFromCityID()),
						Utils.getXYString(i.getToCityID()),
						i.getArrivalTime().toLocaleString());
		        noti.setLatestEventInfo(this, "Attack Alarm", msg, pi);
		        if(playAttackSound) noti.defaults |= Notification.DEFAULT_SOUND;
		        if(attackVibrate) noti.defaults |= Notification.DEFAULT_VIBRATE;
				nm.notify(R.string.app_name,noti);
			}
		}
	}

	private boolean chkAttack(CombatQueue cqueue)
	{
		// Linear scan of the user's cities, matching by tile id.
		ArrayList<CityInfo> f_CityInfo = user.getCityInfoList();

		for(CityInfo i : f_CityInfo){
			if(i.getTileID().intValue() == cqueue.getToCityID().intValue())
				return true;
		}
		return false;
	}
	
	private String getSystemMsg(WorldMessage wChat){
		String sysMsg = "";
		// Type 1 shows the system label as the sender, and every other type shows the message's
		// username.
		switch (wChat.getType())
		{
		case 1:
			sysMsg = String.format(getResources().getString(R.string.txt_317), getResources().getString(R.string.label_system), wChat.getContent());
			break;
		default:
			sysMsg = String.format(getResources().getString(R.string.txt_317), wChat.getUsername(), wChat.getContent());
			break;
		}
		
		return sysMsg;
	}
	
	public void redraw() {
		if (currentView == GameSceneActivity.VIEW_WORLD)
			((WorldMapView) mView).redraw();
		if (currentView == GameSceneActivity.VIEW_CITY)
			((CityView) mView).redraw();
	}

	public void gotoCity(int tileId) {
		// In the world view, the tile is selected and the map is reloaded around it. In the city
		// view, only the current city is rebuilt. The top bar is refreshed in every case.
		if (currentView == GameSceneActivity.VIEW_WORLD) {
			((WorldMapView) mView).markGoto();
			((WorldMapView) mView).setTileSelectedId(tileId);
			// 根据城市id获得对应点id
			int cityID = WorldMapView.getPointId(tileId);
			
			getWorldMapTile().setMapCellId(cityID);
			mEventHandler.sendEmptyMessage(UPDATE_MAP_DATA);
		}
		if (currentView == GameSceneActivity.VIEW_CITY
				&& MGameApplication.Instance().getUser_2().getCurrentCity() == tileId) {
			user.initCityResourceBuilds();
			CityView.initDrawBuilds();
			redraw();
		}
		setTopBar();
		setTopCityInfo();
	}

	/**
	 * One-shot task on the Timer's thread. It posts OPENDGILD to the handler instead of doing the
	 * work itself, then cancels the timer.
	 */
	private class initPopupWindow extends TimerTask{
    	
		@Override
		public void run() {            
           Message message = new Message();
           message.what=OPENDGILD;
           handler.sendMessage(message);           
           timer.cancel();
		}
    }
	
	protected void onPause() {
		isActive = false;
		// Panels are closed only when no guide controls them.
		if(pg==null) closeAllPanel();

		Utils.debug("GameSceneActivity------onPause-----" + getPfInfo().isPfHide(), "10007----");
		if(getPfInfo().isPfHide()){
			CommonUtils.sendCommand(10002, getPfInfo().getClassName(), this, 10008);
		}
		
		super.onPause();
	}

	protected void onResume() {
		isActive = true;

		Utils.debug("GameSceneActivity------onResume-----" + getPfInfo().isPfHide(), "10007----");

		super.onResume();

		Utils.debug("GameSceneActivity------onResume-----" + getPfInfo().isPfHide(), "10007----");
		if(getPfInfo().isPfHide()){
			CommonUtils.sendCommand(10002, getPfInfo().getClassName(), this, 10007);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag stops a second unbind when finish has already unbound. Unbinding twice throws
		// IllegalArgumentException.
		if (mServiceBound) {
			mServiceBound = false;
			unbindService(mConnection);
		}
	}

	@Override
	public void finish() {			
		// Releases the resources onCreate set up: it unbinds the service, stops the refresh loop,
		// unregisters the receiver and removes this activity as a command listener before calling
		// super.finish.
		if (mServiceBound) {
			mServiceBound = false;
			this.unbindService(mConnection);
		}
		mBoundService.stopForeground(true);
		Utils.debug(this.getClass().getName(), "finish");
		
		if(pg!=null)
			pg.handler.sendMessage(pg.handler.obtainMessage(8));
		
		if (mEventHandler != null)
			mEventHandler.clear();

		if (mReceive != null && mReceiveItent != null)
			this.unregisterReceiver(mReceive);
		
		if (this.getClient() != null) {
			this.getClient().removeCommandListener(this);
		}

		if(getPfInfo().isPfHide()){
			CommonUtils.sendCommand(10002, getPfInfo().getClassName(), this, 10008);
		}
		
		if(getPfInfo().isLogin()){
			CommonUtils.sendCommand(10003, getPfInfo().getClassName());
		}
		
		super.finish();
	}
	
    /**
	 * Dispatch touch event to view
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		boolean bReturn = true;
		
		// Without a guide, touches are dispatched as usual.
		if (pg == null)
		{
			bReturn = super.dispatchTouchEvent(ev);
		}
		else
		{
			// With a guide, move events are always consumed and never dispatched. When the screen
			// is dimmed, only a touch that pb accepts for guide type 1, or one inside courrentLoc
			// (left, top, right, bottom), gets through. For example, with {100,200,300,260}, a
			// touch at (150,260) passes, but one at (100,230) does not, because x must be greater
			// than 100.
			float[] courrentLoc = pg.courrentLoc;
			
			if (ev.getAction() != MotionEvent.ACTION_MOVE)
			{
				if (pg.isdim)
				{
					if (pg.type == 1 && pg.pb.isTrueSelect(ev.getX(), ev.getY()))
						bReturn = super.dispatchTouchEvent(ev);
					else if(ev.getRawX() > courrentLoc[0] && ev.getRawX() < courrentLoc[2] && ev.getRawY() > courrentLoc[1] && ev.getRawY() <= courrentLoc[3])
						bReturn = super.dispatchTouchEvent(ev);
				}
				else
					bReturn = super.dispatchTouchEvent(ev);
			}
		}

		return bReturn;
	}

}
