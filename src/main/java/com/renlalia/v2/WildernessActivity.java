/*
 * Shows a small window for one wilderness map tile, with the tile's coordinates, a title, and the
 * NPC city troops stationed there. onCreate builds the window with a spinner in the troop area and
 * posts GETNPCCITY to the inherited handler. dispactch then moves through GETNPCCITY (request the
 * city for tileID), GETARMIES (parse strs[0] into city) and UPDATEUI. UpdateUI replaces the
 * spinner with a strength icon and a three-column troop grid. The attack button opens
 * SendTroopsActivity for the tile and stays disabled until UpdateUI has run.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.CityTroop;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.NPCCity;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class WildernessActivity extends CustomizeActivity {
	private final int UPDATEUI = 10;
	private final int GETARMIES = 11;
	private final int GETNPCCITY = 13;
	private int tileID;
	private String cityName;
	private Button btn_back;
	private Button btn_attack;
	private Button btn_conquer;
	private NPCCity city = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wilderness_layout);
		// Sizes the window with Utils.getWinlayoutParams and the two ratios passed to it.
		getWindow().setAttributes(Utils.getWinlayoutParams(this, 0.78, 0.98));

		// Defaults to -1 when the caller gave no tile, and that -1 is still used for the
		// coordinates and the request below.
		tileID = intent.getIntExtra("tileID", -1);
		cityName = getResources().getString(R.string.txt_304);

		TextView txtPoint = (TextView) findViewById(R.id.wild_point);
		String p = "(" + WorldMapTile.getX(tileID) + ","
				+ WorldMapTile.getY(tileID) + ")";
		txtPoint.setText(p);

		TextView title = (TextView) findViewById(R.id.wild_title);
		title.setText(cityName);

		LinearLayout line = (LinearLayout) findViewById(R.id.wild_troops);
		// Gravity value 1 is CENTER_HORIZONTAL, so the spinner and later the grid are centred
		// across the row.
		line.setGravity(1);

		// Placeholder for loading time; UpdateUI removes it with removeAllViews.
		ProgressBar bar = new ProgressBar(this);
		line.addView(bar);

		btn_back = (Button) this.findViewById(R.id.wild_btn_back);
		btn_attack = (Button) this.findViewById(R.id.wild_btn_attack);
		btn_conquer = (Button) this.findViewById(R.id.wild_btn_conquer);

		
		// Both actions stay off until data arrives; only UpdateUI turns attack back on.
		btn_conquer.setEnabled(false);
		btn_attack.setEnabled(false);
		setEvents();
		
		// Posted after the listeners are attached, so the buttons are wired before any reply can
		// enable them.
		handler.sendEmptyMessage(GETNPCCITY);
	}

	void setEvents() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});

		btn_attack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the tile, its display name and two fixed extras for SendTroopsActivity to
				// read.
				Intent intent = new Intent();
				intent.putExtra("tileID", tileID);
				intent.putExtra("name", cityName);
				intent.putExtra("type_id", 8);
				intent.putExtra("Tyte", 3);
				intent.setClass(WildernessActivity.this, SendTroopsActivity.class);
				startActivity(intent);
			}
		});
		
		
		btn_conquer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

	}

	void UpdateUI() {
		Hashtable<String, Bitmap> mImageList = MGameApplication.Instance()
				.getGameResource().getCityTileImages();
		// Enabled whether or not parsing produced a city.
		btn_attack.setEnabled(true);
		
		LinearLayout line = (LinearLayout) findViewById(R.id.wild_troops);
		line.removeAllViews();
		line.setGravity(1);
		ImageView icon = (ImageView) findViewById(R.id.wild_icon);
		// Sums quantities over all troops; the thresholds are strict, so 150 falls to icon_lv3,
		// 400 gives icon_lv4, and only 401 or more gives icon_lv5.
		int total = 0;
		if (city != null) {
			for (CityTroop c : city.getTroops()) {
				total += c.getQuantity();
			}
			if (total > 400)
				icon.setImageBitmap(mImageList.get("icon_lv5"));
			else if (total > 200)
				icon.setImageBitmap(mImageList.get("icon_lv4"));
			else if (total > 100)
				icon.setImageBitmap(mImageList.get("icon_lv3"));
			else if (total > 50)
				icon.setImageBitmap(mImageList.get("icon_lv2"));
			else
				icon.setImageBitmap(mImageList.get("icon_lv1"));
			
			addTroopGrid(line, city.getTroops());
		}
	}

	/**
	 * 部队列表
	 * 
	 * @param parent
	 * @param selectTrooplist
	 */
	protected void addTroopGrid(ViewGroup parent,
			final java.util.ArrayList<CityTroop> selectTrooplist) {
		// Builds a 3-column grid whose columns stretch to fill the width, with 10px gaps, backed
		// by a TroopGridAdapter over the given list.
		GridView gv = new GridView(this);
		TroopGridAdapter myTroopAdapter = new TroopGridAdapter(this);

		myTroopAdapter.setList(selectTrooplist);
		gv.setAdapter(myTroopAdapter);

		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gv.setVerticalSpacing(10);
		gv.setHorizontalSpacing(10);
		gv.setNumColumns(3);
		parent.addView(gv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Utils.debug(TAG, "setOnItemClickListener");
				// Guards against a missing item so the cast and getTroopID below only run on a
				// real troop.
				if (arg0 != null && arg0.getItemAtPosition(arg2) != null) {
					CityTroop ct = (CityTroop) arg0.getItemAtPosition(arg2);
					if (ct != null) {
						Intent intent = new Intent();
						intent.setClass(WildernessActivity.this,
								TroopsInfoActivity.class);
						intent.putExtra("armId", ct.getTroopID());
						// Opens the troop detail screen for the tapped troop's id with request
						// code 18.
						startActivityForResult(intent, 18);
					}
				}
			}
		});

	}

	/**
	 * 添加线
	 * 
	 * @param parent
	 */
	protected void addLine(ViewGroup parent) {

		// Adds a full-width separator one pixel high, drawn from the listseparator drawable.
		View v = new View(this);
		v.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.listseparator));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		parent.addView(v, params);

	}

	/**
	 * 事件处理器
	 */
	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case UPDATEUI:
			UpdateUI();
			break;
		case GETARMIES:
				// Replaces any earlier city with the parsed reply, then redraws through UPDATEUI.
				city = (NPCCity) JsonParseUtil.parse(strs[0], NPCCity.class);
				handler.sendEmptyMessage(UPDATEUI);
			break;
			
		case GETNPCCITY:
				// A city already loaded is shown again without a new server request.
				if (city == null) {
					Orderbroadcast.sendCommand(this, GETARMIES, "getnpccity",
							new Object[] { tileID });
				} else {
					handler.sendEmptyMessage(UPDATEUI);
				}
		default:
			break;
		}
	}
}
