/*
 * Shows one trading-port tile of the world map as a dialog-sized activity: its title, owner,
 * distance, resource or barracks panel and the troops stationed there, with buttons to rename,
 * levy, collect gold, reinforce, spy, conquer and send troops home. Loading runs as a chain of
 * message codes handled in dispactch: onCreate posts GETNPCCITY, whose request is answered under
 * GETNPCCITYOK with the port record. That case then requests the troops, answered under
 * GETNPCTROOPS, and only after that does UPDATEUI build the screen. Each server request names the
 * case code that receives its answer, so the cases form chains rather than single steps. The
 * fields city, the two troop lists, isOwner, cityName, the rename field et and the levy button are
 * shared between those cases and the click handlers. UpdateUI must run after city is parsed,
 * because nearly every line of it dereferences city.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.ArmItem;
import com.renlalia.client.Armies;
import com.renlalia.client.BuildQueue;
import com.renlalia.client.CityInfo;
import com.renlalia.client.CityTroop;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.GameResource;
import com.renlalia.client.Goods;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.TradingPort;
import com.renlalia.client.TroopsScienceQueue;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapInfo;
import com.renlalia.client.WorldMapTile;

import hy.ysg.uc.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Extends CustomizeActivity, from which it uses handler, progress, TAG, getUser_2 and
 * getGameResource, none of which are declared here.
 */
public class TradingCenterActivity extends CustomizeActivity {
	
	/**
	 * Map tile of this port, read from the intent extra. It is the argument of each port request:
	 * record, troops, rename, levy and gold.
	 */
	private int tileID;
	private WorldMapInfo tileinfo=null;
	private Button btn_back,btn_spy,btn_conquer;
	private String cityName;
	private BarracksAdapter adapter;
	/**
	 * Rename text field, created anew each time the rename dialog opens. It is read again when the
	 * rename answer arrives, so it must outlive the dialog.
	 */
	EditText et;
	/**
	 * Levy or collect button, kept as a field because the countdown timers and the GETRESOURCE
	 * case enable or disable it after UpdateUI returns.
	 */
	Button res_btn_impose;
	/**
	 * Message codes used both for local handler messages and as the answer codes given to
	 * Orderbroadcast.sendCommand; dispactch switches on them.
	 */
	private final int UPDATEUI=10;
	private final int GETARMIES=11;
	private final int GETNPCCITY=13;
	private final int UPDATE=14;
	private final int GETRESOURCE=15;
	private final int CLOSEPROGRESS=16;
	private final int MODIFY_TC_NAME=17;
	private final int MODIFY_TC_NAME_OK=18;
	private final int GETNPCCITYOK=19;
	private final int GETNPCTROOPS=20;
	private final int ADDQ=21;
	private final int COLLECTGOLD=22;
	private final int COLLECTGOLD_OK=23;
	/**
	 * Port record parsed in GETNPCCITYOK and null until then. The activity finishes if parsing
	 * yields null, so UpdateUI, which runs only after that case, has a record to read.
	 */
	private TradingPort city=null;
	private User user;
	private Button btn_reinforce;
	
	/**
	 * Troops whose city ID equals this tile, split off in GETNPCTROOPS.
	 */
	private ArrayList<CityTroop> myTroops_a=new ArrayList<CityTroop>();
	/**
	 * All other troops from the same answer, grouped later in updateTroops through
	 * Armies.getInCityIDs and getFromCityTroops.
	 */
	private ArrayList<CityTroop> myTroops_b=new ArrayList<CityTroop>();
	
	private Bundle mapSendTroops;
	/**
	 * True when the loaded port's user ID equals the player's. It is recomputed at the start of
	 * UpdateUI and read by the troop views and the click handlers.
	 */
	private boolean isOwner=false;
	/**
	 * Gate for the send-home buttons: it is cleared when a combat queue is sent and set again only
	 * when the ADDQ answer arrives, so taps in between send nothing.
	 */
	private boolean  isClock=true;
	/**
	 * Builds the static frame and starts the loading chain; spy and conquer stay disabled until
	 * UpdateUI has a port record to check against.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tradingpost_layout);
		getWindow().setAttributes(Utils.getWinlayoutParams(this, 0.78, 0.98));
		// Holds -1 when the caller gives no tileID extra.
		tileID = intent.getIntExtra("tileID", -1);
		user=this.getUser_2();
		TextView txtPoint=(TextView)findViewById(R.id.wild_point);
		String xyText=Utils.getXYString(this.tileID);
		txtPoint.setText(xyText);
		TextView title=(TextView)findViewById(R.id.wild_title);
		// cityName is still null at this point; UpdateUI sets the real title once the port is
		// loaded.
		title.setText(cityName);
		
		
		btn_back=(Button)findViewById(R.id.wild_btn_back);
		btn_spy=(Button)findViewById(R.id.wild_btn_spy);
		btn_conquer=(Button)findViewById(R.id.wild_btn_conquer);
		
		btn_conquer.setEnabled(false);
		btn_spy.setEnabled(false);
		
		this.setEvents();
		
		// Posted through the handler rather than called directly, so the first request is made
		// only after onCreate has returned.
		this.handler.sendEmptyMessage(this.GETNPCCITY);
		
	}
	
	/**
	 * Opens BarracksBuildActivity for arm type 1 at this tile with request code 18; on SDK level 7
	 * or lower this activity also finishes.
	 */
	void onTest(){
		Intent intent =new Intent();
		intent.setClass(TradingCenterActivity.this, BarracksBuildActivity.class);
		intent.putExtra("armType", 1);
		intent.putExtra("pointID", tileID);
		startActivityForResult(intent, 18);
		if (Utils.getAndroidSDKVersion() <= 7)
			finish();
	}
	
	/**
	 * Results from the activities started with request code 18 are not acted on; the troop view
	 * refreshes only through the ADDQ chain.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	
	/**
	 * Fills every view from city and the two troop lists. It runs again after each troop reload,
	 * so it clears the troop containers and replaces listeners rather than adding new ones.
	 */
	void UpdateUI(){
		Hashtable<String,Bitmap> mImageList=this.getGameResource().getCityTileImages();
		btn_spy.setEnabled(true);
		LinearLayout line=(LinearLayout)findViewById(R.id.wild_troops);
		line.removeAllViews();
		line.setGravity(Gravity.CENTER_HORIZONTAL);
		
		ImageView icon=(ImageView)findViewById(R.id.wild_icon);
		
		isOwner=(this.city!=null&&this.city.getUserID()==this.user.getUserID());
		
		if (icon!=null){
			// The icon is only set for levels 0 to 20; other levels keep the layout's image.
			// Example: level 7 loads the bitmap keyed icon_lv7 from the city tile images.
			if (this.city.getLevel().intValue()>=0&&this.city.getLevel().intValue()<=20)
				icon.setImageBitmap(mImageList.get("icon_lv"+this.city.getLevel()));
		}
		// Default title by port kind. Barracks levels 7 to 10 each have their own string, and any
		// other barracks level uses txt_359.
		if(this.city.getOasisType().intValue()==TradingPort.OasisType_Barracks){	
			switch(this.city.getLevel()){
			case 7:
				cityName=this.getString(R.string.tt_88);
				break;
			case 8:
				cityName=this.getString(R.string.tt_89);
				break;
			case 9:
				cityName=this.getString(R.string.tt_90);
				break;
			case 10:
				cityName=this.getString(R.string.tt_91);
				break;
			default:
				cityName=this.getString(R.string.txt_359);
			}
		}
		else if(this.city.getOasisType().intValue()==TradingPort.OasisType_Tower){
			cityName=this.getString(R.string.n_42);
		}
		else if(this.city.getOasisType().intValue()==TradingPort.OasisType_Base){
			cityName=this.getString(R.string.n_43);
		}
		else
			cityName=this.getResources().getString(R.string.txt_351);
		
		
		// A non-empty name from the server replaces the default title.
		if(this.city.getName()!=null&&!this.city.getName().equals(""))
			cityName=this.city.getName();
		int currentCityID=this.user.getCurrentCity();
		// Distance from the player's current city, shown with the #.0 pattern: 12.34 becomes 12.3,
		// and 0.5 becomes .5 because # drops a leading zero.
		float dis=Combats.getDistance(currentCityID,this.tileID);
		DecimalFormat  df = new DecimalFormat("#.0");
		TextView wild_distance=(TextView)findViewById(R.id.wild_distance);
		wild_distance.setText(this.getResources()
				.getString(R.string.tileinfo_label_distance)+df.format(dis));
		// Example: name Port with rank 3 at tile (12,34) gives Port(3)(12,34) when the port is
		// owned; an unowned port shows only Port(3).
		cityName += "("+this.city.getMilitaryRank()+")";
		TextView title=(TextView)findViewById(R.id.wild_title);
		title.setText(cityName);
		// Owned ports, with a user ID above 0, get their coordinates in the title. The point line
		// then shows the owner's name with the coordinates of city.getOwner() instead of the
		// tile's.
		if (this.city.getUserID().intValue() > 0) {
			TextView txtPoint=(TextView)findViewById(R.id.wild_point);
			String coords="("+WorldMapTile.getX(tileID)+","+WorldMapTile.getY(tileID)+")";
			this.cityName += coords;
			title.setText(cityName);
			String ownerName=String.format(this.getResources().getString(R.string.txt_356),
							this.city.getUsername());
			String pointText="("+WorldMapTile.getX(city.getOwner())+","+WorldMapTile.getY(city.getOwner())+")";
			txtPoint.setText(ownerName+pointText);
		} 
		// Only the owner can rename. Tapping the title opens a dialog whose text is checked by
		// Utils.checkUserName: a valid name starts the MODIFY_TC_NAME case, and an invalid one
		// only shows txt_353.
		if (isOwner) {
			title.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					LinearLayout myLayout=new LinearLayout(TradingCenterActivity.this);
					// et is replaced each time the dialog opens, and the MODIFY_TC_NAME cases read
					// it later, so they see the field of the latest dialog.
					et = new EditText(TradingCenterActivity.this);
					myLayout.addView(et, new ViewGroup.LayoutParams(-1, -2));
					AlertDialog.Builder b = new AlertDialog.Builder(TradingCenterActivity.this)
					.setTitle(getResources().getString(R.string.txt_352))
					.setView(myLayout);
							
					b.setPositiveButton(getResources().getString(R.string.server_btnOK),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton){
											if (Utils.checkUserName(et.getText().toString())) {
												handler.sendEmptyMessage(MODIFY_TC_NAME);
											} else {
												Toast.makeText(TradingCenterActivity.this, 
																TradingCenterActivity.this.getResources().getString(R.string.txt_353), 
																Toast.LENGTH_SHORT).show();
											}
										}
									})
							// cancel button
							.setNeutralButton(getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
											dialog.cancel();
										}
									}).create();
					b.show();
				}
			});
			// Owners cannot spy on or conquer their own port.
			btn_spy.setVisibility(View.GONE);
			btn_conquer.setVisibility(View.GONE);
		}
		// Reinforce is shown for the player's own port and for any port with a user ID above 0;
		// for other ports its visibility is left as the layout sets it.
		if (isOwner || (!isOwner && city.getUserID().intValue() > 0)) {
			btn_reinforce = (Button)findViewById(R.id.wild_btn_reinforce);
			btn_reinforce.setVisibility(View.VISIBLE);
			btn_reinforce.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Newbies may reinforce only their own port. Normal and newbie players go to
					// SendTroopsActivity with type_id 2 and trad 1, and every other status gets
					// msg_163.
					if (user.getStatus() == User.STATUS_NEWBIE && city.getUserID().intValue() != user.getUserID()) {						
						Utils.getToastShort(TradingCenterActivity.this, R.string.msg_114).show();
					} else if (user.getStatus() == User.STATUS_NORMAL || user.getStatus() == User.STATUS_NEWBIE) {
						Intent intent = new Intent();
						intent.putExtra("tileID",  tileID);
						intent.putExtra("name", city.getName());
						intent.putExtra("type_id",  2);
						intent.putExtra("trad", 1);
						intent.setClass(TradingCenterActivity.this, SendTroopsActivity.class);
						startActivity(intent);
					} else {
						Utils.getToastShort(TradingCenterActivity.this, R.string.msg_163).show();
					}
				}			
			});
		}
		
		ImageView res_icon = (ImageView)findViewById(R.id.tradingcenter_resource_icon);
		TextView res_name = (TextView)findViewById(R.id.tradingcenter_resource_name);
		TextView res_level = (TextView)findViewById(R.id.tradingcenter_resource_level);
		TextView res_desc = (TextView)findViewById(R.id.tradingcenter_resource_desc);
		res_btn_impose = (Button)findViewById(R.id.tradingcenter_resource_impose);
		
		ImageView barracksIcon = (ImageView)findViewById(R.id.tradingcenter_barracks_icon);
		TextView barracksName = (TextView)findViewById(R.id.tradingcenter_barracks_name);
		TextView barracksLevel = (TextView)findViewById(R.id.tradingcenter_barracks_level);
		TextView barracksDesc = (TextView)findViewById(R.id.tradingcenter_barracks_desc);		
		Button barracksUpgrade = (Button)findViewById(R.id.tradingcenter_barracks_upgrade);	
		TextView attackDesc = (TextView)findViewById(R.id.tradingcenter_attack_info);
		
		View wildLine=findViewById(R.id.wild_barracks_line);
		LinearLayout barracks_box=(LinearLayout)findViewById(R.id.wild_barracks_box);
		RelativeLayout barracks_info=(RelativeLayout)findViewById(R.id.tradingcenter_barracks_info_box);
		
				
		// Non-owners see the panels but cannot levy or upgrade.
		if (!isOwner) {
			res_btn_impose.setEnabled(false);
			barracksUpgrade.setEnabled(false);
		}
		
		LinearLayout attackBox=(LinearLayout)findViewById(R.id.tradingcenter_attack_info_box);
		GameResource res = this.getGameResource();
		barracksUpgrade.setText(this.getResources().getString(R.string.txt_360));
		// txt_361 is filled with the fixed text xx rather than a computed value.
		attackDesc.setText(String.format(this.getResources().getString(R.string.txt_361),"xx"));
		RelativeLayout tradingcenter_resource_box = (RelativeLayout)findViewById(R.id.tradingcenter_resource_box);
		TextView res_desc2 = (TextView)findViewById(R.id.tradingcenter_resource_desc2);
		res_desc2.setVisibility(View.VISIBLE);
		if (city.getOasisType().intValue() == TradingPort.OasisType_Resource) {
			tradingcenter_resource_box.setVisibility(View.VISIBLE);
			res_name.setText(this.getResources().getString(R.string.txt_362));		
			res_level.setText(String.format(this.getResources().getString(R.string.txt_348), 
							city.getLevel()));
			// Icon by level: 10 gives trading_center10, 7 to 9 and anything above 10 give
			// trading_center9, 4 to 6 give trading_center8, and lower levels keep trading_center7.
			// Example: level 5 fails the first two tests and takes trading_center8.
			String tradStr = "trading_center7";
			if (city.getLevel().intValue() == 10) {
				tradStr = "trading_center10";
			} else if (city.getLevel().intValue() >= 7) {
				tradStr = "trading_center9";
			} else if (city.getLevel().intValue() >= 4) {
				tradStr = "trading_center8";
			}
			res_icon.setImageBitmap(res.getNamedResource(tradStr));
			res_btn_impose.setText(this.getResources().getString(R.string.txt_363));
			// The listener is set either way, so a button the countdown turns on levies too.
			res_btn_impose.setOnClickListener(new View.OnClickListener()  {			
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(GETRESOURCE);
				}					
			});
			// Without the plus flag, levying is limited to once per 24 hours (86400000 ms) from
			// lastCheck. Inside that window the button is disabled, and only the owner sees a
			// countdown that re-enables it.
			if (!city.getEnablePlus()) {
				if (MConsCalculate.getCurrentTime() - city.getLastCheck().getTime() < 86400000) {
					res_btn_impose.setEnabled(false);
					if (isOwner) {
						final TextView res_timer = (TextView)findViewById(R.id.tradingcenter_resource_desc2);					
						res_timer.setVisibility(View.VISIBLE);
						res_timer.setTextColor(-65536);
						// Remaining time is lastCheck plus 24 hours minus now, ticking once a
						// second. Example: a levy 10 hours ago leaves 50400000 ms, which is 14
						// hours, on the timer.
						new CountDownTimer(city.getLastCheck().getTime() + 86400000 - MConsCalculate.getCurrentTime(), 1000) {
							public void onTick(long millisUntilFinished) {
								res_timer.setText(Utils.getTime(millisUntilFinished));
							}

							public void onFinish() {
								res_btn_impose.setEnabled(true);
							}
						}.start();						
					}
				}
			}
			// The green txt_366 or red txt_367 note on the plus flag is HTML, so it is appended
			// before Html.fromHtml. Only the owner gets it; others get an empty suffix.
			String colorDesc = "";
			if (isOwner) {
				if (city.getEnablePlus()) {
					colorDesc = "<font color='green'>" + this.getResources().getString(R.string.txt_366) + "</font>";
				} else{
					colorDesc = "<font color='red'>" + this.getResources().getString(R.string.txt_367) + "</font>";
				}
			}
			// txt_347 takes the per-level output from MConsCalculate as its argument.
			res_desc.setText(Html.fromHtml(String.format(this.getResources().getString(R.string.txt_347),
							MConsCalculate.getTradingCenterOutputByLevel(city.getLevel().intValue())) + colorDesc)
			);
			res_desc2.setText(String.format(this.getResources().getString(R.string.txt_365),city.getOrbit()));
			res_desc2.setTextColor(-16711936);
			
			
			
		} else if (city.getOasisType().intValue() == TradingPort.OasisType_Addition) {
			tradingcenter_resource_box.setVisibility(View.VISIBLE);
			res_name.setText(this.getResources().getString(R.string.txt_364));		
			res_level.setText(String.format(this.getResources().getString(R.string.txt_348), 
							city.getLevel()));		
			String tradStr = "trading_center7";
			if (city.getLevel().intValue() == 10) {
				tradStr = "trading_center10";
			} else if (city.getLevel().intValue() >= 7) {
				tradStr = "trading_center9";
			} else if (city.getLevel().intValue() >= 4) {
				tradStr = "trading_center8";
			}			
			res_icon.setImageBitmap(res.getNamedResource(tradStr));
			String colorDesc = "";
			if (isOwner) {
				if (city.getEnablePlus()) {
					colorDesc = "<font color='green'>" + this.getResources().getString(R.string.txt_366) + "</font>";
				} else{
					colorDesc = "<font color='red'>" + this.getResources().getString(R.string.txt_367) + "</font>";
				}
			}
			res_desc.setText(
				Html.fromHtml(String.format(this.getResources().getString(R.string.txt_350),
							city.getPlus(), colorDesc)
				)
			);
			res_desc2.setText(String.format(this.getResources().getString(R.string.txt_365),city.getOrbit()));
			res_desc2.setTextColor(-16711936);
			res_btn_impose.setVisibility(View.GONE);
			
		} else if (city.getOasisType().intValue() == TradingPort.OasisType_Barracks) {
			tradingcenter_resource_box.setVisibility(View.VISIBLE);
			res_name.setText(this.getResources().getString(R.string.txt_359));		
			res_level.setText(String.format(this.getResources().getString(R.string.txt_348), 
							city.getLevel()));
			res_btn_impose.setText(this.getResources().getString(R.string.txt_363));
			// Below level 7 the barracks levies resources like a resource port. From level 7 it
			// collects gold instead, and disables the button at once so a second tap cannot queue
			// another COLLECTGOLD before the answer.
			res_btn_impose.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if (city.getLevel() < 7) {
						handler.sendEmptyMessage(GETRESOURCE);	
					} else {
						res_btn_impose.setEnabled(false);
						handler.sendEmptyMessage(COLLECTGOLD);
					}						
				}					
			});
			// Without the plus flag the barracks button starts disabled. The 24-hour timer below
			// applies only from level 7, and its onFinish re-enables the button either way.
			if (!city.getEnablePlus()) {
				res_btn_impose.setEnabled(false);
			}
			String colorDesc = "";
			if (isOwner) {
				if (city.getEnablePlus()) {
					colorDesc = "<font color='green'>" + this.getResources().getString(R.string.txt_366) + "</font>";
				} else{
					colorDesc = "<font color='red'>" + this.getResources().getString(R.string.txt_367) + "</font>";
				}
			}
			String resDesc;
			// Levels 7 and up switch the button text to msg_145 and use the same 24-hour window as
			// resource ports.
			if (city.getLevel() >= 7) {
				res_btn_impose.setText(this.getString(R.string.msg_145));
				if (MConsCalculate.getCurrentTime() - city.getLastCheck().getTime() < 86400000) {
					res_btn_impose.setEnabled(false);
					if (isOwner) {
						final TextView res_timer = (TextView)findViewById(R.id.tradingcenter_resource_desc2);					
						res_timer.setVisibility(View.VISIBLE);
						res_timer.setTextColor(-65536);
						new CountDownTimer(city.getLastCheck().getTime() + 86400000 - MConsCalculate.getCurrentTime(), 1000) {
							public void onTick(long millisUntilFinished) {
								res_timer.setText(Utils.getTime(millisUntilFinished));
							}

							public void onFinish() {
								res_btn_impose.setEnabled(true);
							}
						}.start();						
					}
				}
				int plus = city.getPlus().intValue();
				// The level is at least 7 here, so the icon is trading_center10 at level 10 and
				// trading_center9 otherwise.
				String tradStr = "trading_center7";
				if (city.getLevel().intValue() == 10) {
					tradStr = "trading_center10";
				} else if (city.getLevel().intValue() >= 7) {
					tradStr = "trading_center9";
				} else if (city.getLevel().intValue() >= 4) {
					tradStr = "trading_center8";
				}
				res_icon.setImageBitmap(res.getNamedResource(tradStr));
				resDesc = this.getResources().getString(R.string.n_18) + colorDesc;
			} else {
				// Lower barracks levels show the fixed trading_center3 icon and the per-level
				// output text.
				res_icon.setImageBitmap(res.getNamedResource("trading_center3"));
				resDesc = String.format(this.getResources().getString(R.string.txt_347),
								MConsCalculate.getTradingCenterOutputByLevel(city.getLevel().intValue())
							) + colorDesc;
				res_desc2.setText(String.format(this.getResources().getString(R.string.txt_365),city.getOrbit()));
				res_desc2.setTextColor(-16711936);
			}
			res_desc.setText(Html.fromHtml(resDesc));
		}
		// Runs for every port kind and overwrites res_desc2 with the orbit text. The owner's
		// countdown writes to this same view, so its first tick replaces that text with the
		// remaining time.
		res_desc2.setText(String.format(this.getResources().getString(R.string.txt_365),city.getOrbit()));
		res_desc2.setTextColor(-16711936);
		
		
		this.updateTroops();
		// Conquer is enabled once the port is known; this listener replaces the one set in
		// setEvents.
		btn_conquer.setEnabled(true);
		btn_conquer.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Status 2, free war or holiday blocks targeting another player's port with
				// msg_114; unowned ports pass this test.
				if (((user.getStatus() == 2) 
						|| (user.getStatus() == User.STATUS_FREEWAR) 
						|| (user.getStatus() == User.STATUS_HOLIDAY)) 
					&& !isOwner && city.getUserID().intValue() > 0) {
					Utils.getToastShort(TradingCenterActivity.this, R.string.msg_114).show();
				} else {
					// Ports above level 6 can only be targeted when the player's military rank
					// plus one reaches the level. Example: level 9 refuses rank 7, since 9 > 7 +
					// 1, but accepts rank 8.
					if (city.getLevel().intValue() > 6 
							&& city.getLevel().intValue() > user.getMilitaryRank() + 1) {
						Toast.makeText(TradingCenterActivity.this, 
										TradingCenterActivity.this.getResources().getString(R.string.txt_377),
										Toast.LENGTH_SHORT).show();
					} else {
						Intent intent =new Intent();
						intent.putExtra("tileID",  tileID);
						intent.putExtra("name", cityName);
						// Sends are told apart by type_id: 512 here for conquest, 1 for spying, 2
						// for reinforcing and 8 in the setEvents version.
						intent.putExtra("type_id",  512);
						intent.setClass(TradingCenterActivity.this, SendTroopsActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		
		// Spying is refused for status 2, free war and holiday. Status 1 is allowed, subject to
		// the same level rule, and any other status gets msg_163.
		btn_spy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((user.getStatus() == 2) 
						|| (user.getStatus() == User.STATUS_FREEWAR) 
						|| (user.getStatus() == User.STATUS_HOLIDAY))) {
					Utils.getToastShort(TradingCenterActivity.this, R.string.msg_114).show();
				} else if (user.getStatus() == 1) {
					if (city.getLevel().intValue() > 6 
							&& city.getLevel().intValue() > user.getMilitaryRank() + 1) {
						Toast.makeText(TradingCenterActivity.this, 
										TradingCenterActivity.this.getResources().getString(R.string.txt_377),
										Toast.LENGTH_SHORT).show();
					} else {
						Intent intent =new Intent();
						intent.putExtra("tileID",  tileID);
						intent.putExtra("name", cityName);
						intent.putExtra("type_id",  1);
						intent.setClass(TradingCenterActivity.this, SendTroopsActivity.class);
						startActivity(intent);
					}
				} else {
					Utils.getToastShort(TradingCenterActivity.this, R.string.msg_163).show();
				}
			}
		});
		
	}
	
	
	
	
	
	/**
	 * Rebuilds the rally list: first the port's own troops, then one block per city that has
	 * troops here. Upkeep totals are shown only to the owner; others see ???.
	 */
	protected void updateTroops() {
		this.user.getCityTroop();
		boolean hasRally = false;
		
		LinearLayout linerLayout = (LinearLayout) findViewById(R.id.rallpoint_content);
		// Clears the container so a reload after ADDQ does not append a second copy.
		linerLayout.removeAllViewsInLayout();
		linerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		/*
		 *  To show troops that are from below city to new created city.
		 */
		if (myTroops_a.size() > 0) {
			addTitle(linerLayout,this.getResources().getString(R.string.txt_357));
			addLine(linerLayout);
			addTroopGrid(linerLayout,myTroops_a);
			if (isOwner) {
				addTitle(linerLayout,this.getResources().getString(R.string.loading_89)+Armies.getUpkeepByCityTroops(myTroops_a));	
			} else {
				addTitle(linerLayout,this.getResources().getString(R.string.loading_89)+"???");
			}
			addLine(linerLayout);
			hasRally = true;
		}
		
		/*
		 *  To show others' troops that are from other cities to below city.
		 */
		// Step 1, get AffectCityID, its location at what city 		
		ArrayList<Integer> mAffects = Armies.getInCityIDs(myTroops_b,tileID);	
		// Step2, get troops that are from other cities. 
		for (Integer i : mAffects) {
			// Picks this city's troops out of myTroops_b; empty groups are skipped.
			ArrayList<CityTroop> temp = Armies.getFromCityTroops(i,myTroops_b);			
			if (temp.size() != 0 ) {
				// Step3, add title for allies.
				if (isOwner) {
					// Only the owner sees these groups and their send-home buttons. For others a
					// non-empty group still sets hasRally, so the empty message is not shown even
					// though nothing is drawn.
					CityInfo c = user.getCityInfo(i.intValue());
							
					// The label uses the player's city name when the ID is one of their cities,
					// and otherwise the ID's coordinates.
					if (c != null ) {
						addButton(linerLayout, i,tileID,
								this.getResources().getString(R.string.loading_90, c.getName()),temp);
					} else {
						addButton(linerLayout, i,tileID,
								this.getResources().getString(R.string.loading_90, Utils.getXYString(i.intValue())),temp);
					}
					addLine(linerLayout);
					// add troops
					addTroopGrid(linerLayout,temp);
					// add sum
					if (isOwner) {
						addTitle(linerLayout,this.getResources().getString(R.string.loading_89) + Armies.getUpkeepByCityTroops(temp));
					} else {
						addTitle(linerLayout,this.getResources().getString(R.string.loading_89) + "???");
					}
					addLine(linerLayout);
				}
				hasRally = true;
			}
		}
		
		// loading_92 is shown only when neither part found any troops.
		if(!hasRally){
			addTitle(linerLayout,this.getResources().getString(R.string.loading_92));
			addLine(linerLayout);
		}
	}
	
	
	/**
	 * Adds a centred 14sp text line with 5-pixel margins above and below; addButton also uses it
	 * to label its row.
	 */
	protected void addTitle(ViewGroup parent,String title) {
		TextView tv = new TextView(this);		
		tv.setText(title);
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT
		);
		lp.setMargins(0, 5, 0, 5);
		tv.setLayoutParams(lp);
		parent.addView(tv, lp);
	}
	
	/**
	 * Shows a troop list as a three-column grid; non-owners get an adapter built with false.
	 * Tapping a troop opens TroopsInfoActivity for its troop ID with request code 18.
	 */
	protected void addTroopGrid(ViewGroup parent,ArrayList<CityTroop> list) {
		GridView gv = new GridView(this);
		TroopGridAdapter myTroopAdapter;
		if (isOwner) {
			myTroopAdapter = new TroopGridAdapter(this);
		} else {
			myTroopAdapter = new TroopGridAdapter(this,false);
		}
		myTroopAdapter.setList(list);
		gv.setAdapter(myTroopAdapter);
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gv.setVerticalSpacing(10);
		gv.setHorizontalSpacing(10);
		gv.setNumColumns(3);
		
		parent.addView(gv, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT)
		);
		Utils.setGridViewHeight(gv);
		gv.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Utils.debug(TAG,"setOnItemClickListener");
				// Null views or empty positions are ignored rather than cast.
				if (adapterView == null || adapterView.getItemAtPosition(position) == null) {
					return;
				}
				CityTroop ct = (CityTroop)adapterView.getItemAtPosition(position);
				if (ct != null) {
					Intent intent = new Intent();
					intent.setClass(TradingCenterActivity.this, TroopsInfoActivity.class);
					intent.putExtra("armId", ct.getTroopID());
					startActivityForResult(intent, 18);
				}
			}
		});
	}
	
	/**
	 * One-pixel, full-width separator drawn with the listseparator drawable.
	 */
	protected void addLine(ViewGroup parent) {
		View v = new View(this);
		v.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.listseparator));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1); 
		parent.addView(v,params);
	}
	
	/**
	 * Adds a row holding a button and a label. The button gets a listener only when cityId equals
	 * this tile; updateTroops always passes tileID, with toCityId set to the troops' origin city.
	 */
	public void addButton(ViewGroup parent,final int toCityId,final int cityId,String str,final ArrayList<CityTroop> troops) {
		Button btn = new Button(this);
				
		// For below cityId.
		if (cityId == tileID) {
			btn.setText(this.getResources().getString(R.string.loading_94));
			btn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {					
					
					// isClock stays false until the ADDQ answer, so taps made while a queue is in
					// flight are dropped.
					if(isClock){
						isClock=false;
						progress.setMessage(getResources().getString(R.string.loading_93));
						progress.show();
						// The queue runs from this tile back to toCityId with ID 0 and is sent as
						// JSON under addcombatqueue. Its answer arrives as ADDQ, which reloads the
						// troops.
						CombatQueue queue=createCombat(toCityId,cityId,troops);
						queue.setFromCityID(tileID);
						queue.setToCityID(toCityId);
						queue.setID(0);
						String jsonText = JsonParseUtil.conventObjectToJson(queue);
						Orderbroadcast.sendCommand(TradingCenterActivity.this, ADDQ, "addcombatqueue",
										new Object[]{jsonText});
					}
					
				}
			});
		}
		LinearLayout line=new LinearLayout(this);
		line.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
						
		// A colour of 0 gives the button a fully transparent background.
		btn.setBackgroundColor(0);		
		btn.setTextColor(0xFFFFFFFF);
		btn.setHighlightColor(0x47FEC2);
		btn.setSingleLine();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT
		);
		lp.setMargins(0, 5, 0, 5);
		btn.setLayoutParams(lp);
		line.addView(btn,lp);
		addTitle(line,str);
		parent.addView(line, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Builds a march of all the given troops: march type 16, no hero, four zero resource fields,
	 * no catapult targets, and an arrival time taken from the slowest troop's travel time.
	 */
	private CombatQueue createCombat(int toCityId,int cityId,ArrayList<CityTroop> troops){
		
		new CombatQueue();
		CombatQueue queue = new CombatQueue();
		queue.setMarchType(16);
		int	upkeep = Armies.getUpkeepByCityTroops(troops);
		List<ArmItem> items = new ArrayList<ArmItem>();
		for(CityTroop c : troops) {
			// Each troop becomes one item with its ID, attack level and full quantity, and zero
			// losses and captives.
			ArmItem ai = new ArmItem();
			ai.setArmID(c.getTroopID());
			ai.setLevel(c.getAttackLevel());
			ai.setCountingLoss(0);
			ai.setQuantity(c.getQuantity());
			ai.setCaptives(0);
			items.add(ai);
		}
		// Travel time uses the tournament square level, the slowest speed, and the points of
		// toCityId as from and cityId as to.
		int turnier_stufe = Combats.getTournamentSquareLevel();
		int speed = Combats.GetSlowest(troops, false);
		Point to = new Point(WorldMapTile.getX(cityId), WorldMapTile.getY(cityId));
		Point from = new Point(WorldMapTile.getX(toCityId), WorldMapTile.getY(toCityId));
		int seconds  = Combats.getTimeQuotientTurnier(from, to, speed, turnier_stufe);
		// seconds * 1000L is computed in long. An int product would overflow once seconds passes
		// 2147483, about 24.8 days.
		Date arrivelTime = new Date(MConsCalculate.getCurrentTime() + seconds * 1000L);
		queue.setHeroID(0);
		queue.setTroops(Combats.TroopsToString(items));
		queue.setResources("0" + "|" + "0" +  "|" + "0" + "|" + "0");
		queue.setCompleted(false);
		queue.setUpkeep(upkeep);
		queue.setArrivalTime(new Date(arrivelTime.getTime()));
		queue.setCatapults("");		
		queue.setSpyIntoType(0);
		queue.setID(0);
		
		return queue;
	}
	
	
	
	/**
	 * Plain container of view references and a count, with public fields and no behaviour.
	 */
	class Holder{
		public ImageView des;
		public TextView troop_pep;
		public TextView troop_power;
		public TextView troops_attack;
		public TextView troops_defand;
		public TextView troops_speed;
		public ProgressBar troop_defend_a;
		public ProgressBar troop_defend_b;
		public ProgressBar troop_attck_code;
		public int count;
		public ImageView barracksIcon;
		public TextView barracksName;
		public TextView barracksTime;
		public TextView barracksFood;
		public TextView barracksWood;
		public TextView barracksClay;
		public TextView barracksIron;
		public LinearLayout conscriptLayout;
		public TextView conscriptFirstTime;
		public TextView conscriptTotalTime;
		public TextView conscriptCount;
	}
	
	/**
	 * Sets the first listeners: back finishes with result 0, spy does nothing, and conquer sends
	 * with type_id 8 after the status and level checks. UpdateUI later replaces the spy and
	 * conquer listeners.
	 */
	void setEvents(){
		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				TradingCenterActivity.this.setResult(0, null);
				TradingCenterActivity.this.finish();
			}
			
		});
		btn_spy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		btn_conquer.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Free-war or holiday players cannot target an owned port; the level rule below
				// matches the one in UpdateUI.
				if (city != null && city.getUserID() != null
						&& city.getUserID().intValue() > 0 
						&& (user.getStatus() == User.STATUS_FREEWAR 
								|| user.getStatus() == User.STATUS_HOLIDAY)) {					
					Utils.getToastShort(TradingCenterActivity.this, R.string.msg_114).show();
				} else {
					if (city.getLevel().intValue() > 6 
							&& city.getLevel().intValue() > user.getMilitaryRank() + 1) {
						Toast.makeText(TradingCenterActivity.this, 
										TradingCenterActivity.this.getResources().getString(R.string.txt_377),
										Toast.LENGTH_SHORT).show();
					} else {
						Intent intent =new Intent();
						intent.putExtra("tileID",  tileID);
						intent.putExtra("name", cityName);
						intent.putExtra("type_id",  8);
						intent.setClass(TradingCenterActivity.this, SendTroopsActivity.class);
						startActivity(intent);
					}
				}
				
			}
			
		});
	}

	/**
	 * Single entry point for handler messages and server answers, keyed by msg.what. strs carries
	 * the answer's fields, with strs[0] holding the status or the payload.
	 */
	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		// The first field chooses the outcome: 2 adds strs[1] to AirResourceActivity.total and
		// toasts it, 1 only toasts it, and 3 and 4 act on queues and goods.
		case 4874:
			if (strs[0].equals("2")) {
				// parseInt throws NumberFormatException if strs[1] is not a whole number.
				AirResourceActivity.total+=Integer.parseInt(strs[1]);
				Utils.getToastShort(TradingCenterActivity.this, 
								getString(R.string.txt_381,strs[1])
							).show();
					
			}else if (strs[0].equals("1")) {
				Utils.getToastShort(TradingCenterActivity.this, 
								getString(R.string.txt_380,strs[1])
							).show();
			
			} else if (strs[0].equals("3")) {
				// Marks every build-queue and TroopsScienceQueue entry of the current city as due
				// now, then closes the activity.
				ArrayList<BuildQueue> quere = this.user.getCityBuildQueue();
				if (quere != null) {
					for (BuildQueue q : quere) {
						if (q.getTileID() == user.getCurrentCity()) {
							q.setDueTime(new Date(MConsCalculate.getCurrentTime()));
						}
					}
				}
				ArrayList<TroopsScienceQueue> ts = this.user.getTroopsScienceQueue();
				if (ts != null) {
					for (TroopsScienceQueue q: ts) {
						if (q.getCityID() == user.getCurrentCity()) {
							q.setDueTime(new Date(MConsCalculate.getCurrentTime()));
						}
					}
				}
				
				this.finish();
				
			} else if (strs[0].equals("4")) {
				// strs[1] holds goodsID,count pairs separated by semicolons. Example: 5,2;7,1
				// yields two tt_14 pieces, one with 2 and goods 5's name and one with 1 and goods
				// 7's name, joined into one long toast. A missing or empty list closes the
				// activity instead.
				if (strs.length >= 2 && !strs[1].equals("")) {
					String[] garr =strs[1].split(";");
					StringBuilder sb = new StringBuilder();
					String tip_format = this.getResources().getString(R.string.tt_14);
					for (String s : garr) {
						String[] ss =s.split(",");
						Goods g=this.user.getGood(Integer.valueOf(ss[0]));
						sb.append(String.format(tip_format, ss[1],g.getName()));
					}
					Utils.getToastLong(TradingCenterActivity.this, getString(R.string.tt_15, sb.toString())).show();
				} else {
					this.finish();
				}
			}
			break;
		case CLOSEPROGRESS:
			// Answer to tc_getres. The levy button disabled in GETRESOURCE stays disabled after
			// it, and only an ok answer gets a toast.
			this.progress.dismiss();
			if (strs[0].toLowerCase().equals("ok")) {
				Utils.getToastShort(this, R.string.msg_197).show();
			}
			break;
		case MODIFY_TC_NAME:
			// Sends the new name from et together with the tile; the answer comes back as
			// MODIFY_TC_NAME_OK.
			this.progress.setTitle(R.string.male);
			this.progress.show();
			Orderbroadcast.sendCommand(this, MODIFY_TC_NAME_OK, "tc_modify_name", new Object[] { tileID, et.getText().toString()});
			break;
		case MODIFY_TC_NAME_OK:
			this.progress.dismiss();
			// Takes the name from et, not from the answer, and rebuilds the title with only the
			// rank suffix, so the owner coordinates added by UpdateUI are not shown again until
			// the next full refresh.
			city.setName(et.getText().toString());
			this.cityName = city.getName();
			cityName += "("+this.city.getMilitaryRank()+")";
			
			TextView title = (TextView) findViewById(R.id.wild_title);
			title.setText(cityName);
			Toast.makeText(this, this.getResources().getString(R.string.txt_354), Toast.LENGTH_SHORT).show();
			break;
		case GETNPCCITYOK:
			// A null parse finishes the activity; otherwise the troops are requested, and UPDATEUI
			// waits for that answer.
			this.city = (TradingPort) JsonParseUtil.parse(strs[0], TradingPort.class);
			if (this.city == null) {
				finish();
				break;
			}
			Orderbroadcast.sendCommand(this, GETNPCTROOPS, "getnpctroops", new Object[]{tileID});
			break;
		case GETNPCTROOPS:
			 	// Both lists are cleared first, so a reload replaces their contents rather than
			 	// extending them.
			 	myTroops_a.clear();
				myTroops_b.clear();
				ArrayList<CityTroop> myTroops = (ArrayList<CityTroop>)JsonParseUtil.parse(strs[0], CityTroop.class);
				for (CityTroop t : myTroops) {
					// Example: with tileID 4000, a troop with city ID 4000 goes to myTroops_a and
					// one with 3999 goes to myTroops_b.
					if (t.getCityID().intValue() == tileID) {
						myTroops_a.add(t);
					} else {
						myTroops_b.add(t);
					}					
				}
				// Progress is dismissed here both for the first load and for the ADDQ reload.
				progress.dismiss();
				handler.sendEmptyMessage(UPDATEUI);
			break;
		case ADDQ:
			// Re-opens the send-home buttons and reloads the troops, which redraws the screen
			// through GETNPCTROOPS and UPDATEUI.
			isClock=true;
			Orderbroadcast.sendCommand(this, GETNPCTROOPS, "getnpctroops", new Object[]{tileID});
			break;
		case UPDATEUI:
			this.UpdateUI();
			
			break;
		case GETNPCCITY:	
			// Requests the port record; its answer is handled by GETNPCCITYOK.
			Orderbroadcast.sendCommand(this, GETNPCCITYOK, "tradingcneter", new Object[]{tileID});
			break;
		case UPDATE:
			((LinearLayout) findViewById(R.id.conscript)).setVisibility(View.VISIBLE);
			break;
		case GETRESOURCE:
			// Disables the levy button before the request so it cannot be sent twice; the answer
			// is handled by CLOSEPROGRESS.
			this.res_btn_impose.setEnabled(false);
			this.progress.show();
			Orderbroadcast.sendCommand(this, CLOSEPROGRESS, "tc_getres", new Object[]{tileID});
			break;
		case COLLECTGOLD:
			progress.show();
			Orderbroadcast.sendCommand(this, COLLECTGOLD_OK, "collectgold", new Object[]{tileID});
			break;
		case COLLECTGOLD_OK:
			progress.dismiss();
			// An ok answer shows tt_61. Otherwise a second field of -78 shows tt_62, and any other
			// code shows nothing.
			if (strs[0].toLowerCase().equals("ok")) {
				Utils.getToastShort(this, R.string.tt_61).show();

			} else {
				if (strs[1].equals("-78"))
					Utils.getToastShort(this, R.string.tt_62).show();
			}
			break;
		}		
		
	}
}
