/*
 * Shows the user's unfinished troop marches as a list of blocks, each with a clickable title, an
 * optional troop grid and a live countdown to arrival. onCreate collects the tile IDs in the
 * combat queue and, if any remain, asks for their tile info with reply code UPDATEUI; if none
 * remain it sends UPDATEUI straight to the handler. dispactch answers UPDATEUI by requesting
 * trading center items with reply code GETTC, and answers GETTC by storing them in mCityList and
 * calling updateUI. That order matters because updateUI uses hasTrading, which reads mCityList.
 * Every countdown that addTime creates is kept in timers and cancelled in onDestroy.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.AllyChat;
import com.renlalia.client.Arm;
import com.renlalia.client.ArmItem;
import com.renlalia.client.Armies;
import com.renlalia.client.CityInfo;
import com.renlalia.client.CityTroop;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.Hero;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.TradingCenterItem;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapInfo;
import com.renlalia.client.WorldMapTile;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TroopMarchActivity extends CustomizeActivity {
	/**
	 * Message codes passed to Orderbroadcast.sendCommand and switched on in dispactch, so the two
	 * values must differ.
	 */
	private final int UPDATEUI = 10;
	private final int GETTC = 11;
	private ProgressBar bar;
	/**
	 * Stays null until the GETTC reply is parsed; hasTrading treats null or empty as "no trading
	 * centers".
	 */
	private ArrayList<TradingCenterItem> mCityList;
	private User user = null;
	int i = 0;
	/**
	 * Holds every CountDownTimer started by addTime, so onDestroy can stop them all.
	 */
	private ArrayList<CountDownTimer> timers = new ArrayList<CountDownTimer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rallypoint_layout);
		bar = (ProgressBar) findViewById(R.id.progress_bar);
		user = getUser_2();
		// The IDs go through WorldMapInfo.setTitleIds, and its result replaces the list, so the
		// next check tests that result rather than the raw queue IDs.
		List<Integer> ids = Combats.getTileIDs(user.getCombatQueue());
		if (ids != null && ids.size() > 0) {
			ids = WorldMapInfo.setTitleIds(ids);
		}
		// The IDs are joined by Utils.idsToString into one argument, and the reply is tagged
		// UPDATEUI; sending UPDATEUI directly keeps the screen loading when there is nothing to
		// fetch.
		if (ids != null && ids.size() > 0)
			Orderbroadcast.sendCommand(this, UPDATEUI, "tileinfos", Utils.idsToString(ids));
		else
			handler.sendEmptyMessage(UPDATEUI);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops timers from ticking on and setting text on views of a destroyed
		// activity.
		for (CountDownTimer t : timers)
			t.cancel();
		timers.clear();
		super.onDestroy();
	}

	protected void updateUI() {
		bar.setVisibility(View.GONE);

		LinearLayout line = (LinearLayout) findViewById(R.id.rallpoint_content);
		// Clearing first means each call rebuilds the list from empty rather than appending to old
		// blocks.
		line.removeAllViews();
		line.setGravity(Gravity.CENTER_HORIZONTAL);
		boolean hasCombat = false;
		MConsCalculate.checkTroops();
		ArrayList<CombatQueue> combatQueneList = user.getCombatQueue();
		for (int i = 0, size = combatQueneList.size(); i < size; i++) {
			CombatQueue cq = combatQueneList.get(i);
			// Only entries not yet completed get a block; completed ones are skipped.
			if (!cq.getCompleted()) {
				TradingCenterItem[] ti = hasTrading(cq.getToCityID(),
						cq.getFromCityID());
				boolean isInitiative;
				WorldMapInfo fromCity = null;
				WorldMapInfo toCity = null;

				// Trading center path: only one of the two tiles is looked up, and isMyCity
				// decides the direction. If the destination matches, an origin among the user's
				// cities gives isInitiative false.
				if (ti[0] != null || ti[1] != null) {

					if (ti[0] != null) {
						fromCity = WorldMapInfo.getTile(cq.getFromCityID());
						if (isMyCity(cq.getFromCityID()))
							isInitiative = false;
						else
							isInitiative = true;
					} else if (ti[1] != null) {
						// Only the origin is a trading center here, so the destination tile is
						// looked up, and a destination among the user's cities gives isInitiative
						// true.
						toCity = WorldMapInfo.getTile(cq.getToCityID());
						if (isMyCity(cq.getToCityID()))
							isInitiative = true;
						else
							isInitiative = false;

					} else
						continue;
					// In this path only one tile was looked up, so both being null means that
					// lookup failed and the entry is dropped.
					if (fromCity == null && toCity == null)
						continue;

				} else {
					// Without a trading center both tiles must resolve and one end must be the
					// current city. For example, fromCityID == currentCity gives isInitiative
					// false and the block is labelled from toCity; if neither end matches, the
					// entry is skipped.
					fromCity = WorldMapInfo.getTile(cq.getFromCityID());
					toCity = WorldMapInfo.getTile(cq.getToCityID());
					if (cq.getFromCityID() == user.getCurrentCity())
						isInitiative = false;
					else if (cq.getToCityID() == user.getCurrentCity())
						isInitiative = true;
					else
						continue;

					if (fromCity == null || toCity == null)
						continue;
				}

				Utils.debug(TAG + "cq.getMarchType()" + cq.getMarchType(),
						isInitiative + "--" + ti[0] + "fromCity:" + fromCity
								+ "-toCity:" + toCity);
				// Initiative blocks are labelled from the origin: fromCity when it was looked up,
				// otherwise the trading center in ti[1].
				if (isInitiative) {
					String cityName = "";

					String pointXY = "";
					if (fromCity != null) {
						// Tiles with fid 0, 9 or 10 share the txt_351 label, 11, 12 and 13 each
						// get their own string, and any other fid uses the tile's display name.
						if (fromCity.getFid() == 0 || fromCity.getFid() == 9
								|| fromCity.getFid() == 10) {
							cityName = getResources().getString(R.string.txt_351);
						} else if (fromCity.getFid() == 11) {
							cityName = getResources().getString(R.string.txt_359);
						} else if (fromCity.getFid() == 12) {
							cityName = getResources().getString(R.string.txt_391);
						} else if (fromCity.getFid() == 13) {
							cityName = getResources().getString(R.string.txt_393);
						} else
							cityName = fromCity.getDname();

						// pointXY is "x,y" from the tile's position value p, for example "120,45".
						pointXY = WorldMapTile.getX(fromCity.getP().intValue())
								+ ","
								+ WorldMapTile.getY(fromCity.getP().intValue());
					} else {
						// fromCity is null only in the trading path where the origin matched, so
						// ti[1] is non-null here.
						cityName = getResources().getString(R.string.txt_351)
								+ ti[1].getCityName();
						pointXY = WorldMapTile.getX(ti[1].getTileId().intValue())
								+ ","
								+ WorldMapTile.getY(ti[1].getTileId().intValue());
					}
					// The "<u>" opens in one format argument and "</u>" closes in the next, so the
					// underline spans whatever the string resource puts between them; addTitle
					// renders it with Html.fromHtml.
					if (cq.getMarchType() == 1) {
						addTitle(
								line,
								getResources().getString(
										R.string.msg_54,
										"<u>" + cityName + "",
										pointXY+"</u>"),
								cq.getFromCityID());
						addLine(line);
						addTroopGrid(line,
								Combats.stringToTroops(cq.getTroops()),
								cq.getHeroID());
						addTime(line, cq.getArrivalTime(), cq.hashCode());
						addLine(line);
						hasCombat = true;
					} else if (cq.getMarchType() == 2
							|| cq.getMarchType() == 4 
							|| cq.getMarchType() == 512 
							|| cq.getMarchType() == 11) {
						// When the destination is a trading center, the tex_53 title also names
						// that center and its coordinates.
						if (ti[0] != null){
							addTitle(
								line,
								getResources().getString(
										R.string.tex_53, ti[0].getCityName(),Utils.getXYString(ti[0].getTileId()),
										"<u>" + cityName + "", pointXY+"</u>")
								,cq.getFromCityID());
						}else {
						addTitle(
								line,
								getResources().getString(
										R.string.msg_55,
										"<u>" + cityName + "",
										pointXY+"</u>"),
								cq.getFromCityID());
						}
						addLine(line);
						// A user in an alliance (allyID > 0) gets the SOS button and the countdown
						// side by side in one horizontal row; otherwise only the countdown is
						// added. These march types get no troop grid in this branch.
						if (user.getAllyID() > 0) {
							LinearLayout lly = new LinearLayout(this);
							lly.setLayoutParams(new ViewGroup.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT));
							lly.setOrientation(LinearLayout.HORIZONTAL);
							addSOS(lly, cq);
							addTime(lly, cq.getArrivalTime(), cq.hashCode());
							line.addView(lly);

						} else
							addTime(line, cq.getArrivalTime(), cq.hashCode());
						hasCombat = true;
					} else if(cq.getMarchType() == 16
							||cq.getMarchType() == 32) {
						addTitle(
								line,
								getResources().getString(
										R.string.msg_56,
										"<u>" + cityName + "",
										pointXY+"</u>"),
								cq.getFromCityID());
						
						addLine(line);
						addTroopGrid(line,
								Combats.stringToTroops(cq.getTroops()),
								cq.getHeroID());
						
						addTime(line, cq.getArrivalTime(), cq.hashCode());
						addLine(line);
						hasCombat = true;
					}
				} else {
					String cityName = "";
					String pointXY = "";
					// fid stays -1 when the label comes from ti[0], so the fid == 0 override below
					// applies only to a real toCity tile.
					int fid= -1;
					if (toCity != null) {
						cityName = toCity.getDname();
						 fid = toCity.getFid();
						if(fid == 0||fid == 9 || fid == 10){
							cityName = getResources().getString(R.string.txt_351);
						}else if(fid == 12){
							cityName = getResources().getString(R.string.txt_391);
						}else if(fid == 13){
							cityName = getResources().getString(R.string.txt_393);
						}

						pointXY = WorldMapTile.getX(toCity.getP()) + ","
								+ WorldMapTile.getY(toCity.getP());
					} else {
						// toCity is null only in the trading path where the destination matched,
						// so ti[0] is non-null here.
						cityName = getResources().getString(R.string.txt_351)
								+ ti[0].getCityName();
						pointXY = WorldMapTile.getX(ti[0].getTileId()) + ","
								+ WorldMapTile.getY(ti[0].getTileId());
					}
					// For these types the troop grid follows the title directly, without the
					// separator line that types 8 and 1 insert.
					if (cq.getMarchType() == 2||cq.getMarchType() == 4
							|| cq.getMarchType() == 256) {
							// An fid 0 destination is relabelled with txt_304 instead of the
							// txt_351 used in the fid check above.
							if(fid == 0){
								cityName = getResources().getString(R.string.txt_304);
							}
							
							addTitle(
									line,
									getResources().getString(
											R.string.msg_58,
											"<u>" + cityName + "",
											 pointXY+"</u>"),
									cq.getToCityID());
							addTroopGrid(line,
									Combats.stringToTroops(cq.getTroops()),
									cq.getHeroID());
							addTime(line, cq.getArrivalTime(), cq.hashCode());
							addLine(line);
							hasCombat = true;
						
					} else if (cq.getMarchType() == 512) {
						addTitle(
								line,
								getResources().getString(
										R.string.msg_58,
										"<u>" + cityName + "",
										pointXY+"</u>"), cq.getToCityID());
						addTroopGrid(line,
								Combats.stringToTroops(cq.getTroops()),
								cq.getHeroID());
						addTime(line, cq.getArrivalTime(), cq.hashCode());
						addLine(line);
						hasCombat = true;
					} else if (cq.getMarchType() == 8) {
						addTitle(
								line,
								getResources().getString(
										R.string.msg_59,
										"<u>" + cityName + "",
										pointXY+"</u>"), cq.getToCityID());
						addLine(line);
						addTroopGrid(line,
								Combats.stringToTroops(cq.getTroops()),
								cq.getHeroID());
						addTime(line, cq.getArrivalTime(), cq.hashCode());
						addLine(line);
						hasCombat = true;
					} else if (cq.getMarchType() == 1) {
						addTitle(
								line,
								getResources().getString(
										R.string.loading_91,
										"<u>" + cityName + "("+pointXY+")</u>"), cq.getToCityID());
						addLine(line);
						addTroopGrid(line,
								Combats.stringToTroops(cq.getTroops()),
								cq.getHeroID());
						
						addTime(line, cq.getArrivalTime(), cq.hashCode());
						addLine(line);
						hasCombat = true;
					} 
				}
			}
		}

		// If no entry produced a block, one msg_60 notice and a separator are shown instead.
		if (!hasCombat) {
			addTitle(line, getResources().getString(R.string.msg_60));
			addLine(line);
		}
	}

	/**
	 * Plain-text variant: no HTML parsing and no click handler.
	 */
	protected void addTitle(ViewGroup parent, String title) {
		TextView tv = new TextView(this);
		tv.setText(title);
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parent.addView(tv, lParams);
	}

	/**
	 * The SOS link posts an alliance chat message with three '|' separated fields: the attacker
	 * text, the origin's coordinates and the arrival time in local format.
	 */
	protected void addSOS(ViewGroup parent, final CombatQueue q) {
		final Button btn = new Button(this);
		btn.setTextSize(12);
		btn.setTextColor(Color.BLUE);
		btn.setBackgroundColor(0);

		btn.getPaint().setUnderlineText(true);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.LEFT;

		lParams.setMargins(10, 0, 0, 0);
		btn.setText("SOS");
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btn.setEnabled(false);
				// Attacker text is the user's current city name followed by the destination's
				// coordinates; a city named "A|B" is sent as "A B" so the fields stay split in the
				// right places.
				String attacker = user.getCityInfo().getName()
						+ Utils.getXYString(q.getToCityID());
				// '|' separates the fields of the message
				if (attacker.indexOf("|") != -1) {
					attacker = attacker.replace('|', ' ');
				}
				String message = String.format("%s|%s|%s", attacker,
						Utils.getXYString(q.getFromCityID()),
						q.getArrivalTime().toLocaleString());
				AllyChat msg = new AllyChat();
				msg.setAllianceID(user.getAllyID());
				msg.setContent(message);
				msg.setReceived(new Date());
				msg.setUserID(user.getUserID());
				// The message is sent as JSON through the "sendallymsg" command, typed 2, with
				// this user's alliance, ID and name.
				msg.setType(2);
				msg.setUsername(user.getUsername());
				btn.setEnabled(true);

				Orderbroadcast.sendCommand("sendallymsg",JsonParseUtil.conventObjectToJson(msg));

				Toast.makeText(TroopMarchActivity.this, R.string.txt_315,
						Toast.LENGTH_LONG).show();

			}

		});

		parent.addView(btn, lParams);
	}

	protected void addTime(ViewGroup parent, Date time, int id) {
		final TextView tv = new TextView(this);
		tv.setTextSize(16);
		tv.setGravity(Gravity.RIGHT);
		tv.setPadding(0, 0, 5, 0);

		// Duration is arrival minus MConsCalculate's current time, ticking every 1000 ms; an
		// arrival 90,000 ms away first shows about 90 s left. If the duration is zero or negative,
		// CountDownTimer finishes at once without ticking and the text stays empty.
		CountDownTimer c = new CountDownTimer(time.getTime()
				- MConsCalculate.getCurrentTime(), 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				tv.setText(Utils.getTime(millisUntilFinished));

			}

			@Override
			public void onFinish() {

			}

		};
		c.start();
		timers.add(c);

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.RIGHT;
		// Weight 1 with right gravity lets the countdown fill the width left in the SOS row and
		// sit at its right edge.
		lParams.weight = 1;
		lParams.setMargins(0, 0, 10, 0);
		parent.addView(tv, lParams);
	}

	/**
	 * Clickable title: the tile is looked up again at click time. A missing tile opens
	 * TileInfoActivity; fid 0, 9–11, 12–13 and all other values each pick an activity, and every
	 * one receives the ID as "tileID".
	 */
	protected void addTitle(ViewGroup parent, String title, final int cityID) {
		final TextView tv = new TextView(this);
		tv.setText(Html.fromHtml(title));
		tv.setTextSize(16);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WorldMapInfo tCity = WorldMapInfo.getTile(cityID);
				Intent intent = new Intent();

				if (tCity == null) {
					intent.setClass(TroopMarchActivity.this,
							TileInfoActivity.class);

				} else if (tCity.getFid() == 0) {
					intent.setClass(TroopMarchActivity.this,
							WildernessActivity.class);

				} else if (tCity.getFid() == 9 || tCity.getFid() == 10 || tCity.getFid() == 11) {
					intent.setClass(TroopMarchActivity.this,
							TradingCenterActivity.class);
				} else if (tCity.getFid() == 12||tCity.getFid() == 13) {
					intent.setClass(TroopMarchActivity.this,
							CsbBaseActivity.class);
				} else {
					intent.setClass(TroopMarchActivity.this,
							TileInfoActivity.class);
				}

				intent.putExtra("tileID", cityID);
				
				startActivity(intent);
			}

		});
		 tv.setGravity(Gravity.CENTER_HORIZONTAL);
		 tv.setPadding(0, 10, 0, 0);
		 parent.addView(tv, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
		 LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Builds a three-column grid from the march's arm items. A hero ID above 0 adds a first cell
	 * with arm type 255 and quantity 1, named after the hero, or new_90 if the user has no such
	 * hero.
	 */
	protected void addTroopGrid(ViewGroup parent, ArrayList<ArmItem> list, int heroId) {
		GridView gv = new GridView(this);
		TroopGridAdapter myTroopAdapter = new TroopGridAdapter(this);
		
		ArrayList<CityTroop> troops = armToCityTroop(list);
		if(heroId>0){
			CityTroop ct=new CityTroop();
			ct.setArmType(255);
			ct.setQuantity(1);
			ct.setCityID(0);
			ct.setInCityID(0);
			ct.setTroopID(heroId);
			Hero h= user.getHeroById(heroId);
			if(h!=null)
				ct.setName(h.getName());
			else
				ct.setName(getResources().getString(R.string.new_90));
			troops.add(0,ct);
		}
		myTroopAdapter.setList(troops);
		gv.setAdapter(myTroopAdapter);
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gv.setVerticalSpacing(10);
		gv.setHorizontalSpacing(10);
		gv.setNumColumns(3);

		parent.addView(gv, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		Utils.setGridViewHeight(gv);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Utils.debug(TAG, "setOnItemClickListener");
				if (parent == null
						|| parent.getItemAtPosition(position) == null)
					return;

				CityTroop ct = (CityTroop) parent.getItemAtPosition(position);
				if (ct == null)
					return;
				// Cells built by armToCityTroop never set an arm type, hence the null check before
				// comparing with the 255 hero marker. Hero cells open HeroMeActivity with the
				// Hero; others open TroopsInfoActivity with the arm ID, both under request code
				// 18.
				if(ct.getArmType()!=null&&ct.getArmType() == 255){
					Hero hero= user.getHeroById(ct.getTroopID());
					if(hero!=null){
						Intent intent = new Intent();
						intent.setClass(TroopMarchActivity.this, HeroMeActivity.class);
						intent.putExtra("hero", hero);
						startActivityForResult(intent, 18);
					}
				}else{
					Intent intent = new Intent();
					intent.setClass(TroopMarchActivity.this,
							TroopsInfoActivity.class);
					intent.putExtra("armId", ct.getTroopID());
					startActivityForResult(intent, 18);
				}
				
			}
			
		});
		
	}

	/**
	 * Each item becomes a CityTroop with only the arm's ID, the arm's name and the item's quantity
	 * set; an empty list gives an empty result.
	 */
	private ArrayList<CityTroop> armToCityTroop(ArrayList<ArmItem> list) {
		ArrayList<CityTroop> array = new ArrayList<CityTroop>();
		for (int i = 0; i < list.size(); i++) {
			CityTroop ct = new CityTroop();
			Arm arm = Armies.getArm(list.get(i).getArmID());
			ct.setTroopID(arm.getID());
			ct.setName(arm.getName());
			ct.setQuantity(list.get(i).getQuantity());
			array.add(ct);
		}

		return array;
	}

	/**
	 * Adds a full-width separator one pixel high, drawn with the listseparator drawable.
	 */
	protected void addLine(ViewGroup parent) {
		View v = new View(this);
		v.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.listseparator));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		parent.addView(v, params);
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case UPDATEUI:
			Orderbroadcast.sendCommand(this, GETTC, "tc_items");
			break;
		case GETTC: {
			// The first reply string is parsed as the trading center list before updateUI runs,
			// since updateUI depends on it.
			mCityList = (ArrayList<TradingCenterItem>) JsonParseUtil.parse(
					strs[0], TradingCenterItem.class);
			updateUI();
		}
			break;
		}

	}

	// [0]: trading center on the destination tile, [1]: on the origin tile
	private TradingCenterItem[] hasTrading(int to_id, int from_id) {
		TradingCenterItem tarray[] = new TradingCenterItem[2];
		if (mCityList == null || mCityList.size() == 0)
			return tarray;
		// Later matches overwrite earlier ones. Because of the else-if, a tile that is both
		// destination and origin (to_id == from_id == 5) fills only slot [0].
		for (int i = 0; i < mCityList.size(); i++) {
			TradingCenterItem t = mCityList.get(i);
			if (t.getTileId().intValue() == to_id)
				tarray[0] = t;
			else if (t.getTileId().intValue() == from_id)
				tarray[1] = t;
		}

		return tarray;
	}
	
	/**
	 * Linear scan of the user's city list, comparing each city's tile ID with cityId; an empty
	 * list returns false.
	 */
	private boolean isMyCity(int cityId) {
		ArrayList<CityInfo> cityInfos = user.getCityInfoList();
		for(int i =0;i<cityInfos.size();i++){
			if(cityInfos.get(i).getTileID().intValue()==cityId)
				return true;
		}
		return false;
	}
}
