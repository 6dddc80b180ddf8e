/*
 * Provides the shared screen logic for game activities that have a sliding top status panel and a
 * bottom navigation panel. showTopPanel and showBottomPanel inflate each panel into a container
 * given by resource ID and cache its child views in fields. They then fill the top panel from the
 * current user's city data through setTopCityInfo and setTopBar, and those refresh methods do
 * nothing until showTopPanel has set mTopPanel. getShowQueue rebuilds the shared listqueue from
 * the user's build and march queues, appending rows through getBuildObjec and getCombatObject. The
 * bottom panel's buttons open other screens, and preparing the options menu toggles both panels.
 */
package com.renlalia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.client.BuildQueue;
import com.renlalia.client.Buildings;
import com.renlalia.client.CityInfo;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.FontManager;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.ResetAccountQueue;
import com.renlalia.client.User;
import com.renlalia.client.UserStatusInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.utils.PlayGuideUtils;
import com.renlalia.v2.AirResourceActivity;
import com.renlalia.v2.AllyActivity;
import com.renlalia.v2.ChatActivity;
import com.renlalia.v2.CityTroopTabActivity;
import com.renlalia.v2.CityView;
import com.renlalia.v2.EarthDoActivity;
import com.renlalia.v2.GameSceneActivity;
import com.renlalia.v2.HelpTabActivity;
import com.renlalia.v2.MailTabActivity;
import com.renlalia.v2.PlaceTabActivity;
import com.renlalia.v2.ReportTabActivity;
import com.renlalia.v2.TaskTabActivity;
import com.renlalia.v2.TopActivity;
import com.renlalia.v2.UserTabActivity;
import com.renlalia.v2.Utils;
import com.renlalia.v2.WorldMapView;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.v2.drag.PropertyActivity;
import com.renlalia.widget.Panel;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses must call the show methods only after their own content view is set, because both
 * look up the container with findViewById and use the result without a null check.
 */
public abstract class CommonActivity extends CustomizeActivity {
	/**
	 * Both panels stay null until the matching show method runs; closeAllPanel checks for null,
	 * but the open methods do not.
	 */
	public Panel mBottomPanel = null;
	public Panel mTopPanel = null;
	/**
	 * Set by showRaq; setTopBar reads it and marks it completed once its due time has passed.
	 */
	public ResetAccountQueue raq = null;
	public UserStatusInfo usi = null;
	public ImageButton topbar_chat;


	/**
	 * Defaults to 0 and is used only as the flag extra when the places screen opens.
	 */
	private int currentActivityFlag = 0;

	public void showBottomPanel(int resId) {
		LayoutInflater _FIL = LayoutInflater.from(this);

		User user = getUser_2();

		if (user.getTrideID() == 2) {
		} else if (user.getTrideID() == 3) {
		} else {
		}
		// The same layout is inflated whatever tribe ID the user has.
		int panelid = R.layout.bottom_panel_3;
		// The panel goes into the layout field, and the container's old children are removed first
		// so repeated calls replace the panel rather than stack copies.
		layout = (LinearLayout) _FIL.inflate(panelid, null).findViewById(R.id.bottomPanel);
		LinearLayout bp_linearlayout = (LinearLayout) findViewById(resId);
		bp_linearlayout.removeAllViews();
		bp_linearlayout.addView(layout);
		mBottomPanel = (Panel) layout.findViewById(R.id.bottom_panel);
		// setBottomEvent casts this activity to GameSceneActivity, so calling showBottomPanel from
		// any other subclass throws ClassCastException.
		setBottomEvent(layout);

	}

	public void showTopPanel(int resId) {
		LayoutInflater _FIL = LayoutInflater.from(this);

		// This local shadows the layout field, so the bottom panel stored there is left untouched.
		LinearLayout layout = null;


		layout = (LinearLayout) _FIL.inflate(R.layout.top_panel, null).findViewById(R.id.topPanel);

		LinearLayout bp_linearlayout = (LinearLayout) findViewById(resId);
		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		param3.gravity = Gravity.TOP;

		bp_linearlayout.removeAllViews();
		bp_linearlayout.addView(layout, param3);
		mTopPanel = (Panel) layout.findViewById(R.id.top_panel);
		// These lookups must come before the refresh calls below, because setTopCityInfo writes to
		// these fields without looking them up again.
		this.cityName = (TextView) mTopPanel.findViewById(R.id.topbar_city_name);


		this.txtOutClay = (TextView) mTopPanel.findViewById(R.id.topbar_outclay_txt);
		this.txtOutWood = (TextView) mTopPanel.findViewById(R.id.topbar_outwood_txt);
		this.txtOutIron = (TextView) mTopPanel.findViewById(R.id.topbar_outiron_txt);
		this.txtOutFood = (TextView) mTopPanel.findViewById(R.id.topbar_outfood_txt);

		this.warehouseCapacity = (TextView) mTopPanel.findViewById(R.id.topbar_warehouse_capacity);
		this.granaryCapacity = (TextView) mTopPanel.findViewById(R.id.topbar_granary_capacity);
		this.city_upkeep = (TextView) mTopPanel.findViewById(R.id.topbar_city_upkeep);
		this.city_population = (TextView) mTopPanel.findViewById(R.id.topbar_city_population);

		topbar_chat = (ImageButton) mTopPanel.findViewById(R.id.topbar_chat);


		// Refresh order is output figures, then setTopCombat (an empty body here that subclasses
		// can override), then stock and the reset-account row.
		setTopCityInfo();
		setTopCombat();
		setTopBar();
		topbar_chat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, ChatActivity.class);
				startActivity(intent);
			}
		});
		// The listener is attached, but the button is hidden at once, so it can't be tapped unless
		// something makes it visible again.
		topbar_chat.setVisibility(View.GONE);

	}

	/**
	 * 设置战斗信息
	 */
	public void setTopCombat() {
	}

	/**
	 * Does nothing before showTopPanel has run or while the user has no current city info.
	 */
	public void setTopCityInfo() {
		CityInfo cityInfo = getUser_2().getCityInfo();
		if (mTopPanel != null && cityInfo != null) {

			cityName.setText(cityInfo.getName());

			txtOutClay.setText(Integer.toString(cityInfo.getOutClay()));
			txtOutWood.setText(Integer.toString(cityInfo.getOutWood()));
			txtOutIron.setText(Integer.toString(cityInfo.getOutIron()));

			int oFood = cityInfo.getOutFood();
			txtOutFood.setText(String.valueOf(oFood));
			// Net food output at or below zero shows in opaque red and above zero in opaque green,
			// so -5 and 0 turn red and 12 turns green.
			if (oFood <= 0) {
				txtOutFood.setTextColor(0xffff0000);
			} else {
				txtOutFood.setTextColor(0xff00ff00);
			}
			User user = this.getUser_2();
			user.getVip();


			warehouseCapacity.setText(String.valueOf(cityInfo.getWarehouseCapacity()));
			granaryCapacity.setText(String.valueOf(cityInfo.getGranaryCapacity()));
			city_upkeep.setText(String.valueOf(cityInfo.getCityUpkeep()));
			city_population.setText(String.valueOf(cityInfo.getPopulation()));
		}
	}

	/**
	 * getShowQueue clears and refills this same instance, so a caller keeping the returned list
	 * sees it change on the next call.
	 */
	public List<Object[]> listqueue = new ArrayList<Object[]>();

	/**
	 * Rows come out in a fixed order: one per build queue entry, then per-city attack summaries
	 * for the user's other cities, then summaries for the current city. Build rows hold one
	 * string, and combat rows hold place text, a count and a string with the type and a countdown.
	 */
	public List<Object[]> getShowQueue() {
		listqueue.clear();

		User user = getUser_2();
		//建筑队列
		ArrayList<BuildQueue> list = user.getCurrentBuildQueue();
		if (list != null) {
			int size = list.size();
			if (size > 0) {
				for (int i = 0; i < size; ++i) {
					BuildQueue q = list.get(i);
					getBuildObjec(q);
				}
			}
		}


		//战斗队列
		ArrayList<CombatQueue> combatList = user.getCombatQueue();

		if (combatList != null) {
			int size = combatList.size();

			if (size > 0) {
				// 其他城市受到的攻击
				List<CityInfo> ctylist = user.getCityInfoList();

				// For each city the user owns, counts the incomplete type 2 or 4 marches aimed at
				// that city's tile, skipping the current city, which is summarised in the second
				// pass.
				for (int j = 0; j < ctylist.size(); j++) {
					int attack_x = 0;
					Date lastAttackDate_x = null;
					CityInfo ci = ctylist.get(j);
					CombatQueue combatq = null;

					for (int i = 0; i < size; ++i) {

						CombatQueue cq = combatList.get(i);

						if (cq != null && cq.getCompleted() == false) {
							if (cq.getToCityID().intValue() == ci.getTileID().intValue() && cq.getToCityID() != user.getCurrentCity() && (cq.getMarchType() == 4 || cq.getMarchType() == 2)) {
								// 攻击
								attack_x++;
								// Keeps the earliest arrival, because a stored time is replaced
								// only when it falls after the new one. Arrivals at 300 s and then
								// 120 s leave 120 s, and combatq points to that march.
								if (lastAttackDate_x == null || lastAttackDate_x.after(cq.getArrivalTime())) {
									lastAttackDate_x = cq.getArrivalTime();
									combatq = cq;
								}
							}
						}
					}
					if (attack_x > 0) {

						// combatq is non-null here, because the first counted march sets it while
						// lastAttackDate_x is still null.
						getCombatObject(getString(R.string.tt_71, ci.getName(), WorldMapTile.getX(combatq.getToCityID()), WorldMapTile.getY(combatq.getToCityID())), attack_x, getString(R.string.msg_69), lastAttackDate_x);
					}
				}
			}
			// The second pass sorts each incomplete march by whether it leaves the current city,
			// arrives at it, or neither. The first matching branch wins, so a march both from and
			// to the current city counts only as leaving.
			if (size > 0) {
				int attack = 0;
				int reinforcement = 0;
				int syp = 0;//撕夜破
				int Settling = 0;
				int back = 0;

				int attack_x = 0;
				int reinforcement_x = 0;
				int conquerWilderness_x = 0;
				int conquerYaosai_x = 0;

				Date lastAttackDate = null;
				Date lastReinforcement = null;
				Date lastSypDate = null;
				Date lastBackDate = null;
				Date lastAttackDate_x = null;
				Date lastReinforcement_x = null;
				Date lastSettling = null;
				Date lastAttackTradingSopt = null;
				Date lastYaosai_x = null;

				CombatQueue combatq = null;
				CombatQueue combatqYaosai = null;

				for (int i = 0; i < size; ++i) {

					CombatQueue cq = combatList.get(i);

					if (cq != null && cq.getCompleted() == false) {
						// 离开当前城市
						if (cq.getFromCityID() == user.getCurrentCity()) {

							// Type codes 2, 4, 256 and 512 are grouped together here; each group
							// keeps its own count and earliest arrival.
							if (cq.getMarchType() == 4 || cq.getMarchType() == 2 || cq.getMarchType() == 256
									|| cq.getMarchType() == 512) { // attacking
								attack++;
								if (lastAttackDate == null || lastAttackDate.after(cq.getArrivalTime())) {
									lastAttackDate = cq.getArrivalTime();
								}
							}
							if (cq.getMarchType() == 1) { // reinforcement
								reinforcement++;
								if (lastReinforcement == null || lastReinforcement.after(cq.getArrivalTime())) {
									lastReinforcement = cq.getArrivalTime();
								}
							}
							if (cq.getMarchType() == 8) { // sypia
								syp++;
								if (lastSypDate == null || lastSypDate.after(cq.getArrivalTime())) {
									lastSypDate = cq.getArrivalTime();
								}
							}
							if (cq.getMarchType() == 128) { // settling
								Settling++;
								if (lastSettling == null || lastSettling.after(cq.getArrivalTime())) {
									lastSettling = cq.getArrivalTime();
								}

							}
						} else if (cq.getToCityID() == user.getCurrentCity()) { // 到达当前城市
							if (cq.getMarchType() == 4 || cq.getMarchType() == 2) { // attacking
								attack_x++;
								if (lastAttackDate_x == null || lastAttackDate_x.after(cq.getArrivalTime())) {
									lastAttackDate_x = cq.getArrivalTime();
								}
							}

							if (cq.getMarchType() == 1) { // reinforcement
								reinforcement_x++;
								if (lastReinforcement_x == null || lastReinforcement_x.after(cq.getArrivalTime())) {
									lastReinforcement_x = cq.getArrivalTime();
								}
							}

							if (cq.getMarchType() == 32 || cq.getMarchType() == 16) { // come
								// back||DPS
								back++;
								if (lastBackDate == null || lastBackDate.after(cq.getArrivalTime())) {
									lastBackDate = cq.getArrivalTime();
								}
							}
						} else {

							// For marches between other tiles, the count includes only those whose
							// source is not one of the user's cities. The earliest time and
							// combatq, however, are tracked over every type 512 march, counted or
							// not.
							if (cq.getMarchType() == 512) { // CUMap
								if (!MGameApplication.Instance().getUser_2().isMyCity(cq.getFromCityID())) {
									conquerWilderness_x++;
								}
								if (lastAttackTradingSopt == null || lastAttackTradingSopt.after(cq.getArrivalTime())) {
									lastAttackTradingSopt = cq.getArrivalTime();
									combatq = cq;
								}
							}
							if (cq.getMarchType() == 11) { // CUMap
								if (!MGameApplication.Instance().getUser_2().isMyCity(cq.getFromCityID())) {
									conquerYaosai_x++;
								}
								if (lastYaosai_x == null || lastYaosai_x.after(cq.getArrivalTime())) {
									lastYaosai_x = cq.getArrivalTime();
									combatqYaosai = cq;
								}
							}
						}
					}
				}

				// Every current-city row shares this place text, built from the current city's
				// tile coordinates.
				String str = getString(R.string.tt_72, WorldMapTile.getX(user.getCurrentCity()), WorldMapTile.getY(user.getCurrentCity()));

				// A group adds a row only when its count is positive, so a queue with no
				// incomplete marches adds nothing beyond the build rows.
				if (attack > 0) {
					getCombatObject(str, attack, getString(R.string.msg_65), lastAttackDate);
				}
				if (syp > 0) {
					getCombatObject(str, syp, getString(R.string.msg_66), lastSypDate);
				}
				if (back > 0) {
					getCombatObject(str, back, getString(R.string.msg_67), lastBackDate);
				}

				if (Settling > 0) {
					getCombatObject(str, Settling, getString(R.string.msg_68), lastSettling);
				}


				if (attack_x > 0) {
					getCombatObject(str, attack_x, getString(R.string.msg_69), lastAttackDate_x);
				}
				if (reinforcement_x > 0) {
					getCombatObject(str, reinforcement_x, getString(R.string.msg_70), lastReinforcement_x);
				}
				if (conquerWilderness_x > 0) {
					// The place text uses the target of combatq, the type 512 march with the
					// earliest arrival.
					getCombatObject(getString(R.string.txt_375, WorldMapTile.getX(combatq.getToCityID()), WorldMapTile.getY(combatq.getToCityID())), conquerWilderness_x, getString(R.string.msg_69), lastAttackTradingSopt);
				}
			}
		}
		return listqueue;
	}

	/**
	 * Appends a single-element row. Action 2 gives level+1<level and any other action gives
	 * level-1>level, so level 5 yields " 6<5 " or " 4>5 ". The 1000L literal makes the millisecond
	 * product a long, so large second counts don't overflow int.
	 */
	public void getBuildObjec(BuildQueue q) {
		String name = Buildings.getBuild(q.getBuildID()).getName();
		Object[] objs = new Object[1];
		String level;
		if (q.getBuildAction() == 2) {
			level = String.format(" %d<%d ", (q.getLevel() + 1), q.getLevel());
		} else {
			level = String.format(" %d>%d ", (q.getLevel() - 1), q.getLevel());
		}
		objs[0] = String.format(" %s %s %s ", name, level, Utils.getTime(q.getDueSecond() * 1000L));
		listqueue.add(objs);

	}

	/**
	 * The row is {place text, count, " type countdown"}. The countdown is lastTime minus
	 * MConsCalculate.getCurrentTime() on the Date.getTime() scale, so an arrival 90000 ms ahead
	 * passes 90000 to Utils.getTime. lastTime must be non-null.
	 */
	public void getCombatObject(String stringid, int times, String type, Date lastTime) {
		Object[] objs = new Object[3];
		objs[0] = stringid;
		objs[1] = times;
		objs[2] = String.format(" %s %s", type, Utils.getTime(lastTime.getTime() - MConsCalculate.getCurrentTime()));
		listqueue.add(objs);

	}

	/**
	 * Unlike setTopCityInfo, this looks up the stock text views on every call, so it only needs
	 * mTopPanel to be set.
	 */
	public void setTopBar() {
		if (mTopPanel != null) {

			CityInfo cityInfo = getUser_2().getCityInfo();
			if (cityInfo != null) {
				this.txtClay = (TextView) mTopPanel.findViewById(R.id.topbar_clay_txt);
				this.txtWood = (TextView) mTopPanel.findViewById(R.id.topbar_wood_txt);
				this.txtIron = (TextView) mTopPanel.findViewById(R.id.topbar_iron_txt);
				this.txtFood = (TextView) mTopPanel.findViewById(R.id.topbar_food_txt);

				this.txtClay.setText(String.valueOf(cityInfo.getClay()));
				this.txtWood.setText(String.valueOf(cityInfo.getWood()));
				this.txtIron.setText(String.valueOf(cityInfo.getIron()));

				// The colour follows net food output, not the stock shown: a stock of 800 with an
				// output of -2 is red.
				int oFood = cityInfo.getOutFood();


				this.txtFood.setText(String.valueOf(cityInfo.getFood()));
				if (oFood <= 0) {
					txtFood.setTextColor(0xffff0000);
				} else {
					txtFood.setTextColor(0xff00ff00);
				}


				//跪安
				LinearLayout raqLayout = (LinearLayout) mTopPanel.findViewById(R.id.topbar_resetaccount);
				// While the queue is pending, the reset-account row is rebuilt from scratch on
				// each refresh. Types 2 and 6 share text and icon, and any other type leaves the
				// row visible but empty.
				if (raq != null && raq.getCompleted() == false) {
					raqLayout.removeAllViews();
					raqLayout.setVisibility(View.VISIBLE);
					if (raq.getType().intValue() == 1) {
						raqLayout.addView(getLinearLayout(raq.getDueTime(), " <font color=\'red\'>" + getResources().getString(R.string.tex_43) + "</font>", getResources().getDrawable(R.drawable.icon_delete_account), getResources().getDrawable(R.drawable.icon_delete_account)));
					}
					if (raq.getType() == 2) {
						raqLayout.addView(getLinearLayout(raq.getDueTime(), " <font color=\'red\'>" + getResources().getString(R.string.tex_44) + "</font>", getResources().getDrawable(R.drawable.icon_king_return), getResources().getDrawable(R.drawable.icon_king_return)));
					}
					if (raq.getType() == 6) {
						raqLayout.addView(getLinearLayout(raq.getDueTime(), " <font color=\'red\'>" + getResources().getString(R.string.tex_44) + "</font>", getResources().getDrawable(R.drawable.icon_king_return), getResources().getDrawable(R.drawable.icon_king_return)));
					}
					// The expiry check comes after drawing, so an expired entry still shows on
					// this call and is hidden on the next refresh.
					if (raq.getDueTime().getTime() < MConsCalculate.getCurrentTime()) {
						raq.setCompleted(true);
					}
				} else {
					raqLayout.setVisibility(View.GONE);
				}


				// Applied last so the views just added to the reset row also get the font.
				FontManager.changeFonts(mTopPanel);
			}
		}
	}

	/**
	 * Shared across getLinearLayout calls; its sign flips on each call, starting from 1.
	 */
	int iconToggle = 1;

	private LinearLayout getLinearLayout(Date lastTime, String strMarchType, Drawable iconDrawable, Drawable iconDrawableList) {

		LinearLayout linearLayout = new LinearLayout(this);
		ImageView icon = new ImageView(this);
		ImageView timeIcon = new ImageView(this);
		timeIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_time));
		// The first call makes it -1 and uses iconDrawableList, and the second makes it 1 and uses
		// iconDrawable, alternating after that.
		iconToggle *= -1;
		if (iconToggle == 1)
			icon.setImageDrawable(iconDrawable);
		else
			icon.setImageDrawable(iconDrawableList);

		TextView text = new TextView(this);
		// strMarchType is parsed as HTML, which is why callers wrap their text in font tags for
		// colour.
		text.setText(Html.fromHtml(strMarchType));
		text.setTextSize(12);

		// One WRAP_CONTENT params object is shared by the row and both text views. The row holds
		// icon, label, clock icon and countdown in that order, centred vertically.
		LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		text.setLayoutParams(layout);
		linearLayout.setLayoutParams(layout);
		TextView time = new TextView(this);
		// Uses the same countdown arithmetic as getCombatObject; a due time already past gives a
		// negative value.
		time.setText(Utils.getTime(lastTime.getTime() - MConsCalculate.getCurrentTime()));
		time.setTextSize(12);
		time.setLayoutParams(layout);
		time.setPadding(2, 0, 0, 0);
		icon.setPadding(2, 0, 0, 0);
		timeIcon.setPadding(2, 0, 0, 0);

		linearLayout.addView(icon);
		linearLayout.addView(text);
		linearLayout.addView(timeIcon);
		linearLayout.addView(time);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);

		return linearLayout;
	}

	/**
	 * 设置建筑队列的信息
	 */
	private void setBuildQueueDesc(BuildQueue q, TextView tv, ImageView icon) {
		// Writes the same text as getBuildObjec's build row, but into the given TextView, and
		// makes both views visible. Action 2 gives level+1<level, while action 1 and every other
		// value give level-1>level.
		String name = Buildings.getBuild(q.getBuildID()).getName();

		String level;
		if (q.getBuildAction() == 2) {
			level = String.format(" %d<%d ", (q.getLevel() + 1), q.getLevel());
		} else if (q.getBuildAction() == 1) {
			level = String.format(" %d>%d ", (q.getLevel() - 1), q.getLevel());
		} else { //降级
			level = String.format(" %d>%d ", (q.getLevel() - 1), q.getLevel());
		}
		tv.setText(String.format(" %s %s %s ", name, level, Utils.getTime(q.getDueSecond() * 1000L)));
		icon.setVisibility(View.VISIBLE);
		tv.setVisibility(View.VISIBLE);

	}

	/**
	 * Action 1 sets the up icon and shows level-1>level without padding spaces. Any other action
	 * shows level+1<level and leaves the icon's image as it was.
	 */
	private void setCombatQueueDesc(BuildQueue q, TextView tv, ImageView icon) {
		String name = Buildings.getBuild(q.getBuildID()).getName();

		String level;
		if (q.getBuildAction() == 1) {
			icon.setImageResource(R.drawable.upgrade_icon_up);
			level = String.format("%d>%d", (q.getLevel() - 1), q.getLevel());
		} else {
			level = String.format("%d<%d", (q.getLevel() + 1), q.getLevel());
		}
		tv.setText(String.format("%s %s %s", name, level, Utils.getTime(q.getDueSecond() * 1000L)));
		icon.setVisibility(View.VISIBLE);
		tv.setVisibility(View.VISIBLE);

	}

	/**
	 * Filled by showTopPanel and setTopBar and null until then.
	 */
	TextView cityName, txtClay, txtWood, txtIron, txtFood;
	TextView txtOutClay, txtOutWood, txtOutIron, txtOutFood;
	ImageView vipImage;
	TextView warehouseCapacity, granaryCapacity;
	TextView city_upkeep, city_population;
	StringBuffer sb = new StringBuffer();
	/**
	 * Holds the bottom panel inflated by showBottomPanel.
	 */
	LinearLayout layout;
	public Button btn_city;

	/**
	 * btn_city gets the go_city background when the scene has no view, a CityView or a
	 * WorldMapView; any other view class leaves it unchanged. btn_city must already be looked up.
	 */
	public void setCityWorld(GameSceneActivity act) {

		if (act.mView == null || act.mView.getClass().equals(CityView.class)) {
			btn_city.setBackgroundResource(R.drawable.go_city);
		}
		if (act.mView != null && act.mView.getClass().equals(WorldMapView.class)) {
			btn_city.setBackgroundResource(R.drawable.go_city);
		}
	}


	private void setBottomEvent(View v) {
		FontManager.changeFonts((ViewGroup)v);
		btn_city = (Button) v.findViewById(R.id.bottompanel_place);

		// This cast is where a subclass that is not a GameSceneActivity fails.
		final GameSceneActivity act = (GameSceneActivity) CommonActivity.this;
		setCityWorld(act);
		btn_city.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				final GameSceneActivity act = (GameSceneActivity) CommonActivity.this;

				// The class of mView decides the switch. From CityView, it notifies an active
				// guide with message 11, resets the world map cell to 0 and loads view 0. From
				// WorldMapView, it loads view 1, and any other class does nothing.
				if (act.mView.getClass().equals(CityView.class)) {
					if (CommonActivity.this.pg != null) {
						CommonActivity.this.pg.handler.sendEmptyMessage(11);
					}
					CommonActivity.this.getWorldMapTile().setMapCellId(0);
					act.loadView(0);
					btn_city.setBackgroundResource(R.drawable.go_city);
				} else if (act.mView.getClass().equals(WorldMapView.class)) {
					act.loadView(1);
					btn_city.setBackgroundResource(R.drawable.go_city);
				}
			}
		});

		// The msg, rep, libao and kt buttons start their screens with request code 1, and the
		// citys button uses 3, so results returning to onActivityResult can be told apart.
		bottompanel_msg = (Button) v.findViewById(R.id.bottompanel_msg);
		bottompanel_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, MailTabActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		bottompanel_rep = (Button) v.findViewById(R.id.bottompanel_rep);
		bottompanel_rep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, ReportTabActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		Button btn_task = (Button) v.findViewById(R.id.bottompanel_task);
		btn_task.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 任务
				Intent intent = new Intent();
				// The guide is read from the application's current game scene, not from this
				// activity's pg field. Message 16 is sent only when its usercount is 6, before the
				// task screen opens.
				intent.putExtra("pointID", 22);
				intent.setClass(CommonActivity.this, TaskTabActivity.class);
				PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
				if (pg != null && pg.usercount == 6) {
					pg.handler.sendEmptyMessage(16);
				}
				startActivity(intent);
			}
		});

		Button bottompanel_place = (Button) v.findViewById(R.id.bottompanel_citys);
		bottompanel_place.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 点击领地
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, PlaceTabActivity.class);
				// Passes currentActivityFlag, which is 0 unless setCurrentActivityFlag was called.
				intent.putExtra("flag", getCurrentActivityFlag());

				startActivityForResult(intent, 3);
			}
		});
		Button btn_item = (Button) v.findViewById(R.id.bottompanel_daoju); // Item
		btn_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, PropertyActivity.class);
				startActivity(intent);
			}
		});
		Button btn_hero = (Button) v.findViewById(R.id.bottompanel_hero);
		btn_hero.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, UserTabActivity.class);
				startActivity(intent);
			}
		});
		Button btn_plus = (Button) v.findViewById(R.id.bottompanel_plus);
		btn_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, CityTroopTabActivity.class);
				startActivity(intent);
			}
		});

		Button btn_report = (Button) v.findViewById(R.id.bottompanel_report);
		btn_report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, ReportTabActivity.class);
				startActivity(intent);
			}
		});

		Button btn_help = (Button) v.findViewById(R.id.bottompanel_help);
		btn_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, HelpTabActivity.class);
				startActivity(intent);
			}
		});

		Button btn_top = (Button) v.findViewById(R.id.bottompanel_top);
		btn_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, TopActivity.class);
				startActivity(intent);
			}
		});

		Button btn_ally = (Button) v.findViewById(R.id.bottompanel_allance);
		btn_ally.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user whose ally ID is 0 gets a short toast instead of the ally screen.
				if (CommonActivity.this.getUser_2().getAllyID() != 0) {
					Intent intent = new Intent();
					intent.putExtra("allyId", CommonActivity.this.getUser_2().getAllyID());
					intent.setClass(CommonActivity.this, AllyActivity.class);
					startActivity(intent);
				} else {
					Utils.getToastShort(CommonActivity.this, R.string.msg_71).show();
				}
			}
		});

		Button btn_mail = (Button) v.findViewById(R.id.bottompanel_mail);
		btn_mail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, MailTabActivity.class);
				startActivity(intent);
			}
		});

		Button btn_libao = (Button) v.findViewById(R.id.bottompanel_libao);
		btn_libao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, EarthDoActivity.class);
				startActivityForResult(intent, 1);
			}

		});

		Button btn_airResource = (Button) v.findViewById(R.id.bottompanel_kt);
		btn_airResource.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, AirResourceActivity.class);
				startActivityForResult(intent, 1);
				// The slide transition applies to this launch only.
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}

		});

	}

	public void setCurrentActivityFlag(int currentActivityFlag) {
		this.currentActivityFlag = currentActivityFlag;
	}

	public int getCurrentActivityFlag() {
		return currentActivityFlag;
	}

	/**
	 * Returns the container without inflating anything, or null if the ID is not in this
	 * activity's layout.
	 */
	public LinearLayout getLayoutInstance(int resId) {
		LinearLayout bp_linearlayout = (LinearLayout) findViewById(resId);

		return bp_linearlayout;
	}

	public Button bottompanel_msg;
	public Button bottompanel_rep;

	@Override
	public boolean onPrepareOptionsMenu(Menu paramMenu) {
		// Panels toggle only when both exist and no guide is active. Each one flips on its own, so
		// if one was open and the other closed they stay mismatched. Returning false keeps the
		// options menu from being shown.
		if ((this.mBottomPanel != null) && (this.mTopPanel != null) && pg == null) {
			if (this.mBottomPanel.isOpen()) {
				this.mBottomPanel.setOpen(false, true);
			} else {
				this.mBottomPanel.setOpen(true, true);
			}
			if (this.mTopPanel.isOpen()) {
				this.mTopPanel.setOpen(false, true);
			} else {
				this.mTopPanel.setOpen(true, true);
			}
			return true;
		}
		return false;
	}

	/**
	 * Null-safe, unlike the open methods below, which need the matching show methods to have run
	 * first.
	 */
	public void closeAllPanel() {
		if (this.mBottomPanel != null) {
			this.mBottomPanel.setOpen(false, true);
		}
		if (this.mTopPanel != null) {
			this.mTopPanel.setOpen(false, true);
		}
	}

	public void openAllPanel() {
		this.mBottomPanel.setOpen(true, true);
		this.mTopPanel.setOpen(true, true);
	}

	public void openButtonPanel() {
		this.mBottomPanel.setOpen(true, true);
	}

	public void openTopPanel() {
		this.mTopPanel.setOpen(true, true);
	}

	public PlayGuideUtils pg;

	/**
	 * Only stores the queue; the top bar shows it on the next setTopBar call.
	 */
	public void showRaq(ResetAccountQueue raq) {
		this.raq = raq;
	}

	/**
	 * The dialog is built on the given context but reads its strings from this activity's
	 * resources. Positive exits through Utils.exitApp(16), neutral only cancels, and negative
	 * opens a web address in whatever app handles ACTION_VIEW.
	 */
	public void showExitDialog(Context context) {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.loading_42)).setMessage(getResources().getString(R.string.loading_43));
		b.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Utils.exitApp(16);
			}
		}).setNeutralButton(getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();

			}
		}).setNegativeButton(getResources().getString(R.string.loading_107), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("http://g.10086.cn");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				CommonActivity.this.startActivity(it);
			}
		}).create();
		// Builder.show() creates and shows its own dialog, separate from the one create() returned
		// above.
		b.show();
	}
}
