/*
 * Feeds a list of CityTroop entries to a grid, giving each cell a name, a count and an icon. When
 * showQuantity is false, the count is replaced by "( ? )". Entries with arm type 0xff take the
 * matching hero's avatar, or a fixed drawable if no hero matches; all other entries take a troop
 * bitmap. setList must be called before the adapter is attached, because getCount and getView
 * depend on both the list and the inflater it assigns.
 */
package com.renlalia.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.client.CityTroop;
import com.renlalia.client.Hero;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.List;

public class TroopGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<CityTroop> _list;
	private LayoutInflater mInflater;
	/**
	 * The one-argument constructor keeps this as true; passing false hides the real counts.
	 */
	private Boolean showQuantity = true;

	public TroopGridAdapter(Context c) {
		mContext = c;
	}
	
	public TroopGridAdapter(Context c,Boolean showQuantity) {
		mContext = c;
		this.showQuantity = showQuantity;
	}

	public void setList(List<CityTroop> list) {
		_list = list;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return _list.size();
	}

	public Object getItem(int position) {
		return _list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		// Each cell's layout is inflated only once, and its child views are cached in a holder
		// stored as the view's tag so recycled cells can skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.troop_grid_row, null);
			holder = new GridHolder();
			holder.appImage = (ImageView) convertView
					.findViewById(R.id.troopgrid_icon);
			holder.appName = (TextView) convertView
					.findViewById(R.id.troopgrid_name);
			holder.appNum = (TextView) convertView
					.findViewById(R.id.troopgrid_num);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		CityTroop info = _list.get(position);
		if (info != null) {
			holder.appName.setText(info.getName());
			if(showQuantity == true){
				// A quantity of 12, for example, is shown as "(12)".
				holder.appNum.setText("(" + info.getQuantity() + ")");
			}else{
				holder.appNum.setText("( ? )");
			}
			
			// arm type 255 marks a hero rather than a regular troop
			if(info.getArmType() != null && info.getArmType() == 0xff){
				// For a hero, the troop ID is used as the hero ID in the current user's hero
				// lookup.
				Hero h = MGameApplication.Instance().getUser_2().getHeroById(info.getTroopID());
				if(h != null){
					holder.appImage.setImageDrawable(MGameApplication.Instance().getGameResource().getHeroAvatar(h.getM()));
				}else{
					holder.appImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tab_player2));
				}
			}else{
				holder.appImage.setImageDrawable(MGameApplication.Instance().getGameResource().getTroopBitmap(mContext, info.getTroopID()));
			}
		}
		return convertView;
	}

	private class GridHolder {
		ImageView appImage;
		TextView appName;
		TextView appNum;
	}
}
