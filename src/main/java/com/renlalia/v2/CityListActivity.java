/*
 * Lists the user's cities and moves the game scene to the one tapped. getInfoDate builds one map
 * per city with display text and the tile ID stored as a string under "point". The name is marked
 * red with an asterisk when it is the current city, and MyAdapter passes it through Html.fromHtml
 * so that mark renders. On a tap the tile ID is parsed back, the scene moves to that city, and the
 * parent activity is finished.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.CityInfo;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityListActivity extends CustomizeActivity {
	int curFlag = 0;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.citylist_layout);

		curFlag = this.getIntent().getIntExtra("flag", 0);
		mList = (ListView) findViewById(R.id.citylist_items);
		mList.setAdapter(getInfoDate());
		mUserEntity = this.getUser_2();
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only the "point" entry is read back; getInfoDate stored it as a string, so it is
				// parsed into an int here.
				@SuppressWarnings("unchecked")
				String p = (String) ((Map<String, Object>) parent
						.getItemAtPosition(position)).get("point");
				int point = Integer.parseInt(p);

				Intent it = new Intent();
				it.putExtra("point", point);

				// Only when the scene's current view is 1 does a tap also change the user's
				// current city and broadcast "setcurcity"; the move to the city happens in every
				// case.
				if (MGameApplication.Instance().getGameScene().getCurrentView() == 1) {
					MGameApplication.Instance().getUser_2()
							.setCurrentCity(point);
					Orderbroadcast.sendCommand("setcurcity", Integer.valueOf(point));
				}

				MGameApplication.Instance().getGameScene().gotoCity(point);

				// Finishes the parent activity that hosts this list, not this one; without a
				// parent nothing is finished.
				if (getParent() != null) {
					getParent().finish();
				}
			}
		});
	}

	private User mUserEntity = null;

	private ListView mList;

	public SimpleAdapter getInfoDate() {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		mUserEntity = MGameApplication.Instance().getUser_2();

		ArrayList<CityInfo> cs = mUserEntity.getCityInfoList();

		for (CityInfo c : cs) {
			Map<String, Object> map = new HashMap<String, Object>();

			// The current city is held as a tile ID, so tile IDs are compared; a match gets the
			// red "* name" markup.
			if (c.getTileID().intValue() == mUserEntity.getCurrentCity()) {
				map.put("city_point_up", "<font color='red'>* " + c.getName()
						+ "</font>");
			} else
				map.put("city_point_up", c.getName());

			// Tile ID converted to map coordinates and shown as "(x,y)", for example "(12,34)".
			String tmp = "(" + WorldMapTile.getX(c.getTileID()) + ","
					+ WorldMapTile.getY(c.getTileID()) + ")";
			map.put("city_point_dw", tmp);

			if (c.getIsCapital())
				map.put("city_point_point",
						getResources().getString(R.string.capital));
			else
				map.put("city_point_point", "");

			// Not bound to any view; it stays in the map only so the click listener can read the
			// tile ID back.
			map.put("point", c.getTileID() + "");

			list.add(map);
		}

		// Only the three display keys are mapped to the three row TextViews, in matching order.
		SimpleAdapter adapter = new MyAdapter(this, list,
				R.layout.citys_point_layout, new String[] { "city_point_up",
						"city_point_dw", "city_point_point" },
				new int[] { R.id.city_point_up, R.id.city_point_dw,
						R.id.city_point_point });

		return adapter;
	}

	class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base class binds the name as plain text; it is then replaced with the
			// HTML-parsed version so the font tag shows as red text and not as literal markup.
			View oldview = super.getView(position, convertView, parent);

			TextView forest = (TextView) oldview
					.findViewById(R.id.city_point_up);

			Map<String, Object> obj = (Map<String, Object>) this
					.getItem(position);

			forest.setText(Html.fromHtml((String) obj.get("city_point_up")));

			return oldview;
		}
	}
}
