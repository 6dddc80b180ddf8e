/*
 * Abstract base for list screens that bind rows to data objects by reflection. A subclass's
 * holder() fills listAtr with ListRowInfo entries, each naming a view type, a resource ID and a
 * field name. UserRankAdapter inflates mResource, finds each entry's view once and keeps the list
 * in the row's tag. It then copies each named field of the item into a TextView as text or into an
 * ImageView as a resource ID, calling setItemAttribute for every entry. UpdateUI installs the
 * adapter on its first call and only signals changes after that, so adapter must be assigned
 * before UpdateUI runs.
 */
package com.renlalia.v2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.client.ListRowInfo;

import hy.ysg.uc.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class CommonList<T> extends CustomizeListActivity {
	ProgressBar progressBar;
	int mProgressStatus = 0;
	int userID = -1;
	LinearLayout loadingLayout = null;
	ArrayList<T> list = null;
	Boolean created = false;
	List<ListRowInfo> listAtr;
	CommonList<T>.UserRankAdapter adapter;
	/**
	 * Row layout ID, inflated for each new row and also passed to ArrayAdapter.
	 */
	final int mResource;

	abstract void holder();

	abstract void holder1();

	abstract void addRefreshfoot();

	public CommonList(int resource) {
		mResource = resource;
	}

	/**
	 * Builds a centered footer with a spinner followed by the loading text and keeps it in
	 * loadingLayout; this method only builds and stores it.
	 */
	void instanceFootView() {
		LinearLayout searchLayout1 = new LinearLayout(this);
		searchLayout1.setOrientation(LinearLayout.HORIZONTAL);

		progressBar = new android.widget.ProgressBar(this);

		progressBar.setPadding(0, 0, 15, 0);
		searchLayout1.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		android.widget.TextView textView = new android.widget.TextView(this);
		textView.setText(this.getResources().getString(R.string.loading));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		searchLayout1.addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		searchLayout1.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(searchLayout1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
	}

	// This is the Adapter being used to display the list's data
	class UserRankAdapter extends ArrayAdapter<T> {

		protected LayoutInflater mInflater;

		public UserRankAdapter(Context _context, List<T> objects) {
			super(_context, mResource, objects);
			mInflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {
			T rank = null;
			if (convertView == null) {

				convertView = mInflater.inflate(mResource, null);
				// holder() must leave listAtr filled with this row's entries; each entry then gets
				// the matching view, or null for an unknown view type.
				holder();
				for (ListRowInfo i : listAtr) {
					View vi = null;
					if (i.getView().equals("textView")) {
						vi = (TextView) convertView.findViewById(i
								.getResourceId());
					} else if (i.getView().equals("imageView")) {
						vi = (ImageView) convertView.findViewById(i
								.getResourceId());
					} else if (i.getView().equals("seekbar")) {
						vi = (SeekBar) convertView.findViewById(i
								.getResourceId());
					} else if (i.getView().equals("editView")) {
						vi = (EditText) convertView.findViewById(i
								.getResourceId());
					}
					i.setV(vi);
				}
				convertView.setTag(listAtr);
			} else
				listAtr = (ArrayList<ListRowInfo>) convertView.getTag();

			rank = this.getItem(position); // get data

			if (rank != null) {
				Object arr = new Object();
				try {
					for (ListRowInfo i : listAtr) {

						// Entries whose name starts with "no_property" skip reflection but still
						// reach setItemAttribute.
						if (i.getAttributeName().startsWith("no_property")) {
							// 不是属性
						} else {
							// getDeclaredField sees only fields declared on the item's own class;
							// a missing name throws NoSuchFieldException, which is printed and
							// stops binding for the rest of this row.
							Field f = rank.getClass().getDeclaredField(

							i.getAttributeName());
							f.setAccessible(true);
							arr = f.get(rank);

							// A null field leaves the TextView as it was, so a recycled row keeps
							// its earlier text there.
							if (i.getV() instanceof TextView) {
								if (arr != null) {
									((TextView) i.getV()).setText(arr
											.toString());
								}
							} else if (i.getV() instanceof ImageView) {
								// Only Integer values are applied, as drawable resource IDs;
								// SeekBar and EditText entries get no value here and are left to
								// setItemAttribute.
								if (arr instanceof Integer) {
									((ImageView) i.getV())
											.setImageResource((Integer) arr);
								}
							}
						}

						setItemAttribute(i, rank);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}

			}
			return convertView;
		}

	}

	abstract void setItemAttribute(ListRowInfo info, T data);

	void UpdateUI() {
		// The first call attaches the adapter; later calls only redraw the current data.
		if (!created) {
			setListAdapter(adapter);
			created = true;
		} else
			adapter.notifyDataSetChanged();
	}

	abstract protected void onListItemClick(ListView l, View v, int position,
			long id);
}
