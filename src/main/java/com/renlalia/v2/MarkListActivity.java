/*
 * Shows the player's saved favorite map places as a list loaded from the server, and lets the
 * player jump to one or delete it. onCreate posts GETFAVORITE, and dispactch then sends the
 * "favplaces" command and shows a loading footer. When GETFAVORITE_COMPLETED arrives, it parses
 * the reply into mCityList and either builds the list or swaps in an empty-state layout. A tap
 * forwards a "world" command with the row's tile ID. A long press confirms, then sends "delfav",
 * and DELETEFAVOURITE_OK removes that tile from mCityList and rebuilds the adapter.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.FavoritePlace;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.WorldMapTile;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkListActivity extends CustomizeActivity implements
		OnItemLongClickListener {
	private ListView mList;
	/**
	 * Message codes for dispactch; the two completion codes are passed to
	 * Orderbroadcast.sendCommand along with their commands.
	 */
	public final int GETFAVORITE = 14;
	public final int GETFAVORITE_COMPLETED = 15;
	private final int DELETEFAVOURITE_OK = 16;
	LinearLayout loadingLayout;
	ProgressBar progressBar;
	/**
	 * Stays null until the first favorites reply is parsed, so getInfoDate and UpdateUI must not
	 * run before then.
	 */
	private ArrayList<FavoritePlace> mCityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.marklist_layout);
		mList = (ListView) findViewById(R.id.marklist_items);

		handler.sendEmptyMessage(GETFAVORITE);
	}

	/**
	 * Adds a "loading" footer with a progress bar to the list.
	 */
	void addRefreshfoot() {
		LinearLayout refreshLayout = new LinearLayout(this);
		refreshLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		refreshLayout.addView(progressBar, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(this);
		textView.setText(getResources().getString(R.string.loading));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		refreshLayout.addView(textView, new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		refreshLayout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(refreshLayout, new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
		// The footer lives on the list until removeRefreshfoot detaches it after a non-empty load.
		mList.addFooterView(loadingLayout);
	}

	/**
	 * Removes the loading footer, if present.
	 */
	void removeRefreshfoot() {
		// The null check covers a call made before addRefreshfoot ever ran.
		if (mList.getFooterViewsCount() > 0 && loadingLayout != null) {
			try {
				mList.removeFooterView(loadingLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one row map per favorite; the first three keys are bound to the row layout's views,
	 * while "point" is carried only for the click handlers.
	 */
	public SimpleAdapter getInfoDate() {
		List<Map<String, Object>> Info = new ArrayList<Map<String, Object>>();
		for (FavoritePlace mf : mCityList) {
			Map<String, Object> map = new HashMap<String, Object>();

			if (mf.getName() != null && !mf.getName().equals("")) {
				map.put("city_point_up", mf.getName());
			} else {
				// A favorite with a null or empty name is labelled with the wilderness string
				// instead.
				map.put("city_point_up", getResources().getString(R.string.tileinfo_wilderness));
			}

			// The coordinate label is "(" + x + "," + y + ")", so getX 12 and getY 34 give
			// "(12,34)".
			String tmp = "(" + WorldMapTile.getX(mf.getTileID()) + ","
					+ WorldMapTile.getY(mf.getTileID()) + ")";
			map.put("city_point_dw", "");
			map.put("city_point_point", tmp);
			// The tile ID is stored as a string because the click handlers read rows back as
			// Map<String,String> and parse it.
			map.put("point", mf.getTileID() + "");
			Info.add(map);
		}
		Utils.debug("marklist", Info.size() + "");
		SimpleAdapter adapter = new SimpleAdapter(this, Info,
				R.layout.citys_point_layout, new String[] { "city_point_up",
						"city_point_dw", "city_point_point" }, new int[] {
						R.id.city_point_up, R.id.city_point_dw,
						R.id.city_point_point });
		return adapter;
	}

	private void UpdateUI() {
		// A fresh adapter is built from mCityList on each call, so edits to the list only show
		// after UpdateUI runs again.
		mList.setAdapter(getInfoDate());
		mList.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> map = (Map<String, String>) parent
						.getItemAtPosition(position);

				int point = (Integer.parseInt(map.get("point")));
				Orderbroadcast.forwardCommandPush(767, new String[] { "world", String.valueOf(point) });
				// After forwarding the jump, closes the command listener registered under "point".
				getClient().closeCommandListener("point");
			}
		});

		mList.setOnItemLongClickListener(this);
	}

	/**
	 * Tile ID of the favorite whose deletion is pending; zero means none, and DELETEFAVOURITE_OK
	 * does nothing in that case.
	 */
	int deletePointID = 0;
	@SuppressWarnings("unchecked")
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		final Map<String, String> map = (Map<String, String>) arg0
				.getItemAtPosition(position);
		// The prompt joins the string prefix, the name and the coordinate label, e.g. prefix +
		// "Keep(12,34)?".
		String title = getResources().getString(R.string.loading_70) + map.get("city_point_up") + map.get("city_point_point") + "?";

		AlertDialog.Builder builder = new AlertDialog.Builder(arg1.getContext())
				.setTitle(getResources().getString(R.string.loading_71)).setMessage(title);

		builder.setPositiveButton(
				getResources().getString(R.string.server_btnOK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Set before the command is sent so the DELETEFAVOURITE_OK reply knows
						// which entry to drop locally.
						deletePointID = Integer.parseInt(map.get("point")
								.toString());

						Orderbroadcast.sendCommand(MarkListActivity.this,
								DELETEFAVOURITE_OK, "delfav",
								new Object[] { map.get("point") });
					}
				}).setNeutralButton(
				getResources().getString(R.string.server_btnCancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create();
		builder.show();
		// Returning true consumes the long press, so the item click handler is not also triggered.
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void dispactch(Message msg, String[] data) {
		switch (msg.what) {
		case GETFAVORITE:
			Orderbroadcast.sendCommand(this, GETFAVORITE_COMPLETED,
					"favplaces", new Object[] {});
			// The loading footer is added once the request has gone out.
			addRefreshfoot();
			break;
		case GETFAVORITE_COMPLETED:

			// data[0] holds the JSON reply to "favplaces".
			this.mCityList = (ArrayList<FavoritePlace>) JsonParseUtil.parse(
					data[0], FavoritePlace.class);
			// A null or empty result replaces the whole content view, so the list and its loading
			// footer are no longer shown.
			if (mCityList != null && mCityList.size() != 0) {
				UpdateUI();
				removeRefreshfoot();
			} else {
				// No favorites: show the empty-state screen instead of the list
				 setContentView(R.layout.newplaydialog);
			        
			        TextView titel = (TextView) findViewById(R.id.titel);
					titel.setText(getString(R.string.str_72,getString(R.string.tileinfo_mark)));
					
					TextView content=(TextView) findViewById(R.id.content);
					content.setText(getString(R.string.str_74));
					
					ImageView iv=(ImageView) findViewById(R.id.img);
					iv.setImageDrawable(getGameResource().getTribeDrawableIc4(getUser_2().getTrideID()));
			}
			break;
		case DELETEFAVOURITE_OK:
			if (deletePointID != 0 && mCityList != null) {
				// The loop breaks right after removing, because continuing a for-each over a list
				// just modified would throw ConcurrentModificationException.
				for (FavoritePlace m : mCityList) {
					if (m.getTileID() == deletePointID) {
						mCityList.remove(m);
						break;
					}
				}
				UpdateUI();
			}
			break;
		default:
			break;
		}

	}
}
