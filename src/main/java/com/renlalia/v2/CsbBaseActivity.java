/*
 * Shows one trading tower or base tile in a dialog-sized window and lets the user attack, spy on,
 * reinforce it, or recall troops from it. onCreate fills in the coordinates and the distance, then
 * queues CSBTOWERINFO, which starts a chain in dispactch. The "csbtower" reply is parsed into city
 * and triggers "getnpctroops". That reply splits the troops into myTroops_a and myTroops_b and
 * posts UPDATEUI. UpdateUI then builds the title, icon, level bar, buttons and troop sections
 * through updateTroops. A recall sends "addcombatqueue", and its ADDQ reply fetches the troops
 * again, so the troop list rebuilds after every recall.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.ArmItem;
import com.renlalia.client.Armies;
import com.renlalia.client.BattleTeams;
import com.renlalia.client.CityInfo;
import com.renlalia.client.CityTroop;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.TradingPort;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.GameProgressBar;

import hy.ysg.uc.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CsbBaseActivity extends CustomizeActivity {
	private TextView title;
	private Button btn_back;
	private Button btn_attack;
	private Button btn_spy;
	private Button btn_reinforce;
	private ImageView icon;
	public GameProgressBar tower_hp_pro;
	private WorldMapInfo tileinfo = null;
	/**
	 * Set from the csbtower reply in CSBTOWERINFOOK; UpdateUI dereferences it throughout, so it
	 * must only run after that reply has been parsed.
	 */
	private TradingPort city = null;
	/**
	 * Taken from the launching intent, -1 when the extra is absent; it is the key of every server
	 * request here and decides which troops count as stationed on this tile.
	 */
	private int tileID;
	/**
	 * Set by UpdateUI from the oasis type and sent as the name extra by the attack and spy
	 * buttons.
	 */
	private String cityName;
	private Bundle mapSendTroops;
	private BarracksAdapter adapter;
	/**
	 * True when the port's owner equals the user's team ID; it hides attack and spy, shows real
	 * upkeep instead of "???", and gates the recall buttons and grids.
	 */
	private boolean isOwner = false;
	private User user;

	public CsbBaseActivity() {
	}

	// 消息定义
	private final int UPDATEUI = 10;
	private final int GETARMIES = 11;
	private final int CSBTOWERINFO = 13;
	private final int UPDATE = 14;
	private final int GETRESOURCE = 15;
	private final int CLOSEPROGRESS = 16;
	private final int MODIFY_TC_NAME = 17;
	private final int MODIFY_TC_NAME_OK = 18;
	private final int CSBTOWERINFOOK = 19;
	private final int GETNPCTROOPS = 20;
	private final int ADDQ = 21;
	private final int COLLECTGOLD = 22;
	private final int COLLECTGOLD_OK = 23;
	/**
	 * Level caps used as the progress bar maximum and as the denominator of its "level/max" text.
	 */
	private final int MAX_LEVEL_TOWER = 30;
	private final int MAX_LEVEL_BASE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		super.onCreate(savedInstanceState);
		// 没有标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.csb_tower);
		getWindow().setAttributes(
				Utils.getWinlayoutParams(this, 0.78, 0.98));

		tileID = intent.getIntExtra("tileID", -1);

		user = getUser_2();
		TextView txtPoint = (TextView) findViewById(R.id.wild_point);
		String pointText = Utils.getXYString(tileID);
		txtPoint.setText(pointText);

		title = (TextView) findViewById(R.id.wild_title);
		icon = (ImageView) findViewById(R.id.tower_icon);

		int currentCity = user.getCurrentCity();
		// Shown with one decimal through "#.0"; for example 12.345 becomes "12.3", and 0.5 becomes
		// ".5" because the pattern has no required integer digit.
		float distance = Combats.getDistance(currentCity, tileID);
		DecimalFormat df = new DecimalFormat("#.0");
		TextView wild_distance = (TextView) findViewById(R.id.wild_distance);
		wild_distance.setText(getResources().getString(
				R.string.tileinfo_label_distance)
				+ df.format(distance));
		tower_hp_pro = (GameProgressBar) findViewById(R.id.tower_hp_pro);
		btn_back = (Button) findViewById(R.id.wild_btn_back);
		btn_spy = (Button) findViewById(R.id.wild_btn_spy);
		btn_attack = (Button) findViewById(R.id.wild_btn_attack);
		// Both stay disabled until the tower info arrives: UpdateUI enables spy, and enables
		// attack only when the port allows attacks.
		btn_attack.setEnabled(false);
		btn_spy.setEnabled(false);
		setEvents();
		// Starts the request chain; nothing below the distance line is filled until the replies
		// come back.
		handler.sendEmptyMessage(CSBTOWERINFO);
	}

	void setEvents() {
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CsbBaseActivity.this.setResult(0, null);
				CsbBaseActivity.this.finish();
			}
		});

		btn_spy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// UpdateUI replaces this listener with one that sends type_id 512 instead of 8.
		btn_attack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("tileID", tileID);
				intent.putExtra("name", cityName);
				intent.putExtra("type_id", 8);
				intent.setClass(CsbBaseActivity.this, SendTroopsActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Rebuilds the whole view from city and the two troop lists, and is called again after every
	 * troop refresh, so each step clears or overwrites what it draws.
	 */
	void UpdateUI() {
		Utils.debug("塔UpdateUI");
		getGameResource().getCityTileImages();
		btn_spy.setEnabled(true);

		LinearLayout line = (LinearLayout) findViewById(R.id.wild_troops);
		line.removeAllViews();
		line.setGravity(Gravity.CENTER_HORIZONTAL);

		isOwner = city != null
				&& city.getOwner().intValue() == getUser_2().getMyTeamID();
		Utils.debug("塔isOwner:" + city.getOwner().toString() + isOwner
				+ getUser_2().getMyTeamID());
		Bitmap bm = null;
		Integer iMaxLevel = 0;
		String imageName;
		// The oasis type picks the title, image and level cap, and an owner value of 1 selects the
		// "2" image variant. If neither type matches, bm stays null, the cap stays 0 and cityName
		// keeps its previous value.
		if (city.getOasisType().intValue() == TradingPort.OasisType_Tower) {
			cityName = getString(R.string.txt_391);
			if (1 == city.getOwner().intValue()) {
				imageName = "trading_tower2";
			} else {
				imageName = "trading_tower1";
			}
			bm = MGameApplication.Instance().getGameResource()
					.getNamedResource(imageName);
			iMaxLevel = MAX_LEVEL_TOWER;
		}
		if (city.getOasisType().intValue() == TradingPort.OasisType_Base) {
			cityName = getString(R.string.txt_393);
			if (1 == city.getOwner().intValue()) {
				imageName = "trading_base2";
			} else {
				imageName = "trading_base1";
			}
			bm = MGameApplication.Instance().getGameResource()
					.getNamedResource(imageName);
			iMaxLevel = MAX_LEVEL_BASE;
		}

		title.setText(cityName);
		icon.setImageBitmap(bm);

		// For example, a tower at level 12 shows a bar at 12 of 30 with the text "12/30".
		tower_hp_pro.setMax(iMaxLevel);
		tower_hp_pro.setProgress(city.getLevel());
		tower_hp_pro.setText(String.format("%d/%d", city.getLevel(), iMaxLevel));

		if (true == isOwner) {
			btn_spy.setVisibility(View.GONE);
			btn_attack.setVisibility(View.GONE);
		}
		// This reduces to isOwner or a positive user ID on the port. The reinforce button sends
		// type_id 2 with trad 1, and shows msg_163 instead unless the user's status is normal.
		if (true == isOwner || false == isOwner && city.getUserID() > 0) {
			btn_reinforce = (Button) findViewById(R.id.wild_btn_reinforce);
			btn_reinforce.setVisibility(View.VISIBLE);
			btn_reinforce.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user.getStatus() == User.STATUS_NORMAL) {
						Intent intent = new Intent();
						intent.putExtra("tileID", tileID);
						intent.putExtra("name", city.getName());
						intent.putExtra("type_id", 2);
						intent.putExtra("trad", 1);
						intent.setClass(CsbBaseActivity.this,
								SendTroopsActivity.class);
						startActivity(intent);
					} else {
						Utils.getToastShort(CsbBaseActivity.this,
								R.string.msg_163).show();
					}
				}
			});
		}

		TextView text_level = (TextView) findViewById(R.id.tower_level);
		ArrayList<BattleTeams> teams = getUser_2().getBattleTeams();
		// Shows the name of the battle team matching the owner; with several matches the last one
		// wins, and with none the layout text stays.
		for (BattleTeams team : teams) {
			Utils.debug("塔队伍" + team.getTeamID() + team.getName());
			if (city.getOwner() == team.getTeamID()) {
				text_level.setText(team.getName());
			}
		}

		updateTroops();
		// Attack is only enabled when the port's allowAttack is non-zero, and it sends type_id
		// 512.
		if (city.getAllowAttack() != 0)
			btn_attack.setEnabled(true);
		btn_attack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("tileID", tileID);
				intent.putExtra("name", cityName);
				intent.putExtra("type_id", 512);
				intent.setClass(CsbBaseActivity.this, SendTroopsActivity.class);
				startActivity(intent);
			}
		});

		btn_spy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spying, like reinforcing, is refused with msg_163 unless the user's status is
				// normal.
				if (user.getStatus() == User.STATUS_NORMAL) {
					Intent intent = new Intent();
					intent.putExtra("tileID", tileID);
					intent.putExtra("name", cityName);
					intent.putExtra("type_id", 1);
					intent.setClass(CsbBaseActivity.this,
							SendTroopsActivity.class);
					startActivity(intent);
				} else {
					Utils.getToastShort(CsbBaseActivity.this, R.string.msg_163)
							.show();
				}
			}
		});
	}

	/**
	 * Troops whose city ID equals tileID; every other troop from the getnpctroops reply goes to
	 * myTroops_b. Both are refilled in GETNPCTROOPS.
	 */
	private ArrayList<CityTroop> myTroops_a = new ArrayList<CityTroop>();
	private ArrayList<CityTroop> myTroops_b = new ArrayList<CityTroop>();
	/**
	 * Guards against sending a second recall before its reply (ADDQ) arrives.
	 */
	private boolean isClock = true;

	/**
	 * Adds a centered 14sp label with 5-pixel top and bottom margins.
	 */
	protected void addTitle(ViewGroup parent, String title) {
		TextView tv = new TextView(this);
		tv.setText(title);
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 5, 0, 5);
		tv.setLayoutParams(lp);
		parent.addView(tv, lp);
	}

	/**
	 * Adds a full-width separator one pixel high.
	 */
	protected void addLine(ViewGroup parent) {
		// 分割线
		View separator = new View(this);
		separator.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.listseparator));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		parent.addView(separator, params);
	}

	/**
	 * Three-column grid of the given troops; tapping a troop opens TroopsInfoActivity for its
	 * troop ID with request code 18.
	 */
	protected void addTroopGrid(ViewGroup parent, ArrayList<CityTroop> list) {
		GridView gv = new GridView(this);

		TroopGridAdapter myTroopAdapter;
		if (isOwner)
			myTroopAdapter = new TroopGridAdapter(this);
		else
			myTroopAdapter = new TroopGridAdapter(this, false);
		myTroopAdapter.setList(list);

		gv.setAdapter(myTroopAdapter);
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gv.setVerticalSpacing(10);
		gv.setHorizontalSpacing(10);
		gv.setNumColumns(3);
		parent.addView(gv, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		Utils.setGridViewHeight(gv);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Utils.debug(TAG, "setOnItemClickListener");
				if (parent == null
						|| parent.getItemAtPosition(position) == null) {
					return;
				}
				CityTroop ct = (CityTroop) parent
						.getItemAtPosition(position);

				if (ct != null) {
					Intent intent = new Intent();
					intent.setClass(CsbBaseActivity.this,
							TroopsInfoActivity.class);
					intent.putExtra("armId", ct.getTroopID());
					startActivityForResult(intent, 18);
				}
			}
		});
	}

	/**
	 * Builds a row made of a button and a label. The button only gets the recall text and action
	 * when cityId equals tileID, which every call in updateTroops satisfies. isClock lets one
	 * recall through until ADDQ arrives.
	 */
	public void addButton(final ViewGroup parent, final int toCityId,
			final int cityId, String label, final ArrayList<CityTroop> troops) {
		Button btn = new Button(this);
		if (cityId == tileID) {
			btn.setText(getResources().getString(R.string.loading_94));
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isClock) {
						isClock = false;
						progress.setMessage(getResources().getString(
								R.string.loading_93));
						progress.show();
						// The march is recorded on the user before the command is sent, and the
						// progress dialog stays up until the next troop list arrives.
						CombatQueue queue = createCombat(toCityId, cityId,
								troops);
						queue.setFromCityID(tileID);
						queue.setToCityID(toCityId);
						queue.setID(0);

						// 触发协议
						String jsonText = JsonParseUtil
								.conventObjectToJson(queue);
						user.addCombatQueue(queue);
						Orderbroadcast.sendCommand(CsbBaseActivity.this,
								ADDQ, "addcombatqueue", new Object[] { jsonText });
					}
				}
			});
		}

		LinearLayout line = new LinearLayout(this);
		line.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		btn.setBackgroundColor(0);
		// -1 is the ARGB value for opaque white.
		btn.setTextColor(-1);
		btn.setHighlightColor(0x47fec2);
		btn.setSingleLine();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 5, 0, 5);
		btn.setLayoutParams(lp);
		line.addView(btn, lp);

		addTitle(line, label);
		parent.addView(line, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Builds a march of type 16 carrying one ArmItem per troop, with zero losses and captives, no
	 * hero, no resources and no catapults.
	 */
	private CombatQueue createCombat(int toCityId, int cityId,
			ArrayList<CityTroop> troops) {
		CombatQueue queue = new CombatQueue();
		queue = new CombatQueue();
		queue.setMarchType(16);
		int upkeep = Armies.getUpkeepByCityTroops(troops);
		List<ArmItem> items = new ArrayList<ArmItem>();
		for (CityTroop c : troops) {
			ArmItem ai = new ArmItem();
			ai.setArmID(c.getTroopID());
			ai.setLevel(c.getAttackLevel());
			ai.setCountingLoss(0);
			ai.setQuantity(c.getQuantity());
			ai.setCaptives(0);
			items.add(ai);
		}

		int turnier_stufe = Combats.getTournamentSquareLevel();
		// Travel speed is that of the slowest troop, and the tournament square level shortens the
		// time.
		int speed = Combats.GetSlowest(troops, false);

		Point to = new Point(WorldMapTile.getX(cityId), WorldMapTile
				.getY(cityId));
		Point from = new Point(WorldMapTile.getX(toCityId), WorldMapTile
				.getY(toCityId));

		int seconds = Combats.getTimeQuotientTurnier(from, to, speed,
				turnier_stufe);

		// The 1000L keeps the product in long arithmetic so a large second count cannot overflow
		// int; for example, 90 seconds gives an arrival 90,000 ms after the current time.
		Date arrivelTime = new Date(
				MConsCalculate.getCurrentTime() + seconds * 1000L);
		queue.setHeroID(0);
		queue.setTroops(Combats.TroopsToString(items));
		queue.setResources("0|0|0|0");
		queue.setCompleted(false);
		queue.setUpkeep(upkeep);
		queue.setArrivalTime(new Date(arrivelTime.getTime()));
		queue.setCatapults("");
		queue.setSpyIntoType(0);
		queue.setID(0);
		return queue;
	}

	/**
	 * Lists the troops stationed here first, then one section per origin city of the visiting
	 * troops. If neither yields anything, it shows the loading_92 placeholder instead.
	 */
	protected void updateTroops() {
		Utils.debug("塔updateTroops");
		user.getCityTroop();

		boolean hasRally = false;
		LinearLayout linerLayout = (LinearLayout) findViewById(R.id.rallpoint_content);
		linerLayout.removeAllViewsInLayout();
		linerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		if (myTroops_a.size() > 0) {
			addTitle(linerLayout, getResources().getString(R.string.txt_357));
			addLine(linerLayout);
			addTroopGrid(linerLayout, myTroops_a);
			if (isOwner)
				addTitle(
						linerLayout,
						getResources().getString(R.string.loading_89)
								+ Armies.getUpkeepByCityTroops(myTroops_a));
			else
				addTitle(linerLayout,
						getResources().getString(R.string.loading_89) + "???");
			addLine(linerLayout);
			hasRally = true;
		}

		// Each ID returned here is then used to pick out that city's troops from myTroops_b
		// through getFromCityTroops.
		ArrayList<Integer> inCityIDs = Armies.getInCityIDs(myTroops_b, tileID);

		for (Integer i : inCityIDs) {
			CityInfo cityInfo;
			ArrayList<CityTroop> fromTroops = Armies.getFromCityTroops(i,
					myTroops_b);
			// Cities without troops get no section and do not count as a rally.
			if (fromTroops.size() == 0)
				continue;

			if (isOwner) {
				// The label uses the user's own city name when getCityInfo finds one, and the tile
				// coordinates otherwise.
				if ((cityInfo = user.getCityInfo(i.intValue())) != null)
					addButton(
							linerLayout,
							i.intValue(),
							tileID,
							getResources().getString(R.string.loading_90,
									cityInfo.getName()), fromTroops);
				else
					addButton(
							linerLayout,
							i.intValue(),
							tileID,
							getResources().getString(R.string.loading_90,
									Utils.getXYString(i.intValue())), fromTroops);

				addLine(linerLayout);
				addTroopGrid(linerLayout, fromTroops);
				if (isOwner)
					addTitle(linerLayout, getResources().getString(
							R.string.loading_89)
							+ Armies.getUpkeepByCityTroops(fromTroops));
				else
					addTitle(linerLayout, getResources().getString(
							R.string.loading_89)
							+ "???");
				addLine(linerLayout);
				hasRally = true;
			} else
				hasRally = true;
		}
		if (!hasRally) {
			addTitle(linerLayout, getResources()
					.getString(R.string.loading_92));
			addLine(linerLayout);
		}
	}

	/**
	 * Runs each step of the request chain; every sendCommand names the code under which its reply
	 * is handled.
	 */
	@Override
	public void dispactch(Message msg, String[] strArr) {
		switch (msg.what) {
		case UPDATEUI:
			Utils.debug("塔UPDATEUI");
			UpdateUI();
			break;
		case CSBTOWERINFO:
			Utils.debug("塔CSBTOWERINFO");
			Orderbroadcast.sendCommand(this, CSBTOWERINFOOK, "csbtower",
					new Object[] { tileID });
			break;
		case CSBTOWERINFOOK:
			Utils.debug("塔CSBTOWERINFOOK");
			city = (TradingPort) JsonParseUtil.parse(strArr[0], TradingPort.class);
			// The activity closes when the reply cannot be parsed into a port.
			if (city == null) {
				finish();
				break;
			}
			Utils.debug("塔OWNER:" + city.owner.toString()
					+ getUser_2().getMyTeamID());
			Orderbroadcast.sendCommand(this, GETNPCTROOPS, "getnpctroops",
					new Object[] { tileID });
			break;
		case GETNPCTROOPS:
			Utils.debug("塔GETNPCTROOPS");
			// Cleared first so that the refresh after each recall does not duplicate troops.
			myTroops_a.clear();
			myTroops_b.clear();
			@SuppressWarnings("unchecked")
			ArrayList<CityTroop> myTroops = (ArrayList) JsonParseUtil.parse(strArr[0],
					CityTroop.class);
			for (CityTroop t : myTroops) {
				if (t.getCityID() == tileID)
					myTroops_a.add(t);
				else
					myTroops_b.add(t);
			}
			// Also dismisses the recall progress dialog, since a recall ends with this same step.
			progress.dismiss();
			handler.sendEmptyMessage(UPDATEUI);
			break;
		case ADDQ:
			// Reopens the recall guard once the server has answered.
			isClock = true;
			Orderbroadcast.sendCommand(this, GETNPCTROOPS, "getnpctroops",
					new Object[] { tileID });
			break;
		}
	}
}
