/*
 * Shows the player's trading-center entries in a list and lets them open or remove one. A request
 * for the "tc_items" command goes out through Orderbroadcast, and dispactch parses the reply into
 * mCityList. That list then feeds a SimpleAdapter built fresh on each change. A long press
 * confirms removal, sends "tc_quit", and, when DELETEFAVOURITE_OK arrives, drops the matching item
 * and rebuilds the adapter. If nothing comes back, the whole content view is swapped for an
 * empty-state layout.
 */
package com.renlalia.v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.CityInfo;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.TradingCenterItem;
import com.renlalia.client.TradingPort;
import com.renlalia.client.WorldMapTile;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradingCenterListActivity extends CustomizeActivity implements
		OnItemLongClickListener {
	/**
	 * Message ids used both as handler messages and as Orderbroadcast command ids; dispactch
	 * switches on them, so they must stay distinct.
	 */
	private final int GETTRADINGCENTER = 14;
	private final int GETTRADINGCENTER_COMPLETED = 15;
	private final int DELETEFAVOURITE_OK = 16;
	private final int GETTC = 17;


	private ListView mList;

	private ArrayList<TradingCenterItem> mCityList;

	/**
	 * Linear search by tile id; returns -1 when the list is not loaded yet or no item matches.
	 */
	protected int getOwnerId(int tileid) {
		if (mCityList != null) {
			for (TradingCenterItem t : mCityList) {
				if (t.getTileId() == tileid) {
					return t.getOwnerId();
				}
			}
		}

		return -1;
	}

	/**
	 * Returns null when the tile has no entry, else looks up city info by the same tile id (not by
	 * the owner id found).
	 */
	protected CityInfo getOwnerInfo(int tileid) {
		int userid = getOwnerId(tileid);
		if (userid == -1)
			return null;
		return getUser_2().getCityInfo(tileid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.marklist_layout);
		mList = (ListView) findViewById(R.id.marklist_items);
		handler.sendEmptyMessage(GETTRADINGCENTER);
	}

	LinearLayout loadingLayout;
	
	ProgressBar progressBar;
	/**
	 * Builds a centred spinner-plus-"loading" row and adds it as the list footer; it runs before
	 * any adapter is set, which older ListView versions require for footers.
	 */
	void addRefreshfoot() {
		LinearLayout sloadinglayout = new LinearLayout(this);
		sloadinglayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		sloadinglayout.addView(progressBar, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView tloadingtext = new TextView(this);
		tloadingtext.setText(getResources().getString(R.string.loading));
		tloadingtext.setGravity(android.view.Gravity.CENTER_VERTICAL);
		sloadinglayout.addView(tloadingtext, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		sloadinglayout.setGravity(android.view.Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(sloadinglayout, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		loadingLayout.setGravity(android.view.Gravity.CENTER);
		mList.addFooterView(loadingLayout);
	}

	void removeRefreshfoot() {
		// Guarded so a second call, or one before the footer exists, does nothing; removal errors
		// are only logged.
		if (mList.getFooterViewsCount() > 0 && loadingLayout != null) {
			try {
				mList.removeFooterView(loadingLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns mCityList into one map per row; only the three city_point keys are bound to views,
	 * while "point" carries the tile id as a string for the click handlers.
	 */
	public SimpleAdapter getInfoDate() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;
		for (TradingCenterItem c : mCityList) {
			map = new HashMap<String, Object>();
			// Label rule: a non-empty name wins; an unnamed barracks gets a level-based label, for
			// example level 8 gives tt_89 and level 5 falls to txt_359; any other unnamed type
			// gets txt_345.
			if (c.getName() != null && !c.getName().equals("")) { // 添加主体
				map.put("city_point_up", c.getName());
			} else {
				if (c.getType() == TradingPort.OasisType_Barracks) {
					// 兵营
					String lb = getString(R.string.tt_88);
					switch (c.getLvl()) {
					case 7:
						lb = getString(R.string.tt_88);
						break;
					case 8:
						lb = getString(R.string.tt_89);
						break;
					case 9:
						lb = getString(R.string.tt_90);
						break;
					case 10:
						lb = getString(R.string.tt_91);
						break;
					default:
						lb = getString(R.string.txt_359);
						break;
					}
					map.put("city_point_up", lb);
				} else {
					map.put("city_point_up", getResources().getString(R.string.txt_345));
				}

			}

			// Coordinates are shown as "(x,y)", decoded from the tile id by WorldMapTile.
			String t = "(" + WorldMapTile.getX(c.getTileId()) + ","
					+ WorldMapTile.getY(c.getTileId()) + ")";
			map.put("city_point_dw",
					c.getCityName()  + "(lv:" + c.getLvl() + ")");
			map.put("city_point_point", t);
			map.put("point", c.getTileId() + "");

			data.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.citys_point_layout, new String[] { "city_point_up",
						"city_point_dw", "city_point_point" }, new int[] {
						R.id.city_point_up, R.id.city_point_dw,
						R.id.city_point_point });
		return adapter;
	}

	@Override
	public void dispactch(Message msg, String[] paras) {
		switch (msg.what) {
		case GETTRADINGCENTER: {
			// 开始取CITY数据
			Orderbroadcast.sendCommand(this, GETTC, "tc_items");
			addRefreshfoot();
			break;
		}
		case GETTC:
			mCityList = (ArrayList<TradingCenterItem>) JsonParseUtil.parse(
					paras[0], TradingCenterItem.class);
			handler.sendEmptyMessage(GETTRADINGCENTER_COMPLETED);
			break;
		case GETTRADINGCENTER_COMPLETED: {
			if (mCityList == null || mCityList.size() == 0) {
				// An empty or missing result replaces the whole layout, so mList and its loading
				// footer are no longer on screen.
				setContentView(R.layout.newplaydialog);
				ImageView img = (ImageView) findViewById(R.id.img);
				img.setImageDrawable(getGameResource().getTribeDrawableIc4(
						getUser_2().getTrideID()));
				((TextView) findViewById(R.id.titel)).setText(getString(
						R.string.str_72, getString(R.string.txt_345)));
				((TextView) findViewById(R.id.content))
						.setText(getString(R.string.str_73));
			} else {
				UpdateUI();
				removeRefreshfoot();
			}
			break;
		}

		case DELETEFAVOURITE_OK: {
			// Zero means no removal is pending.
			if (deletePointID == 0)
				break;
			if (mCityList != null) {
				for (TradingCenterItem c : mCityList) {
					if (c.getTileId() == deletePointID) {
						// Breaking right after remove keeps the for-each loop from touching the
						// changed list, which would throw ConcurrentModificationException.
						mCityList.remove(c);
						break;
					}
				}
				mList.setAdapter(getInfoDate());
				UpdateUI();
			}
			break;
		}
		default:
			break;
		}
	}

	private void UpdateUI() {
		mList.setAdapter(getInfoDate());
		mList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads back the tile id stored under "point" and opens the detail screen for it
				// via the "tileID" extra.
				Map<String, Object> item = (Map<String, Object>) parent
						.getItemAtPosition(position);

				String city = (String) item.get("point");
				int cityid = Integer.parseInt(city);
				Intent intent = new Intent();
				intent.setClass(TradingCenterListActivity.this,
						TradingCenterActivity.class);
				intent.putExtra("tileID", cityid);
				startActivity(intent);

			}
		});

		mList.setOnItemLongClickListener(this);
	}

	/**
	 * Tile id of the entry the user last confirmed for removal; read when DELETEFAVOURITE_OK is
	 * dispatched.
	 */
	int deletePointID = 0;
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		@SuppressWarnings("unchecked")
		final Map<String, Object> map = (Map<String, Object>) parent
				.getItemAtPosition(position);

		// Confirmation text is the loading_70 prefix, the row label and its "(x,y)" coordinates,
		// then "?".
		String msg = getResources().getString(R.string.loading_70)
				+ (String) map.get("city_point_up")
				+ map.get("city_point_point") + "?";
		CustomDialog.Builder builder = new CustomDialog.Builder(view.getContext())
				.setTitle(getResources().getString(R.string.loading_71))
				.setMessage(msg);

		builder.setPositiveButton(
				getResources().getString(R.string.server_btnOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Stored before the command is sent so the DELETEFAVOURITE_OK case knows
						// which tile to drop.
						deletePointID = Integer.parseInt(map.get("point").toString());
						Orderbroadcast.sendCommand(
								TradingCenterListActivity.this,
								DELETEFAVOURITE_OK, "tc_quit",
								((String) map.get("point")));
						dialog.dismiss();
					}
				});

		builder.setNeutralButton(
				getResources().getString(R.string.server_btnCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.create();
		builder.show();
		// Returning true consumes the long press so the item-click handler does not also open the
		// detail screen.
		return true;
	}

	

}
