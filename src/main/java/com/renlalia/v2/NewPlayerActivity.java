/*
 * Shows the help text as an expandable list of two groups filled from the help string arrays, and
 * lets the player mark single entries. Marks are [group, child] Integer pairs in a list that
 * CacheMgr saves under _NEWPLAY_TEISHI and onCreate reads back. Tapping an entry opens a
 * QuickActionBar whose single action adds or removes the mark; FlagOnClick then recolors the row,
 * updates the list and saves it again. The adapter and isFlag read that same list, so marked rows
 * are drawn cyan whenever they are rebuilt.
 */
package com.renlalia.v2;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.ActionItem;
import com.renlalia.widget.QuickActionBar;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;

public class NewPlayerActivity extends ExpandableListActivity {

	private ContactsInfoAdapter adapter;
	private List<Integer[]> list;
	private List<String> group;
	private List<List<String>> child;
	QuickActionBar qaBar;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_player_layout);

		// May be null when nothing has been saved yet; isFlag and FlagOnClick both handle a null
		// list.
		list = (List<Integer[]>) CacheMgr.getObject(this, "_NEWPLAY_TEISHI",
				true);
		Button btn = (Button) findViewById(R.id.close);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewPlayerActivity.this.finish();
			}
		});

		initializeData();
		adapter = new ContactsInfoAdapter();
		setListAdapter(adapter);

		getExpandableListView().setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Each child tap builds a new bar; the action item carries an Object[] of
						// a flag ('0' remove, '1' add), the tapped row view and the [group, child]
						// pair.
						qaBar = new QuickActionBar(v, 1);
						qaBar.setEnableActionsLayoutAnim(true);
						FlagOnClick wClick = new FlagOnClick();
						Integer [] indexObj=isFlag(groupPosition,childPosition);
						if(isFlag(groupPosition,childPosition)!=null){
							// For removal the pair passed is the very array stored in list, so
							// FlagOnClick can remove it; arrays compare by identity, so a fresh
							// array with equal values would not match.
							qaBar.addActionItem(new ActionItem(new Object[] {
									"0", v,indexObj}, getString(R.string.str_56),
									getResources().getDrawable(
											R.drawable.tools_takedown), wClick));
						}else {
							qaBar.addActionItem(new ActionItem(new Object[] {
									"1", v,new Integer [] {groupPosition,childPosition}}, getString(R.string.str_55),
									getResources().getDrawable(
											R.drawable.tools_takedown), wClick));
						}
						qaBar.show();
						// Returning false leaves the click unconsumed.
						return false;
					}
				});
	}

	private void initializeData() {
		group = new ArrayList<String>();
		child = new ArrayList<List<String>>();
		// R.array.help needs at least two entries: the first heads the help_human items and the
		// second the help_guize items.
		String[] strs = getResources().getStringArray(R.array.help);
		addInfo(strs[0], getResources().getStringArray(R.array.help_human));
		addInfo(strs[1], getResources().getStringArray(R.array.help_guize));
	}

	private void addInfo(String g, String[] c) {
		group.add(g);
		List<String> childitem = new ArrayList<String>();
		for (int i = 0; i < c.length; i++) {
			childitem.add(c[i]);
		}
		child.add(childitem);
	}

	/**
	 * Linear search for the stored pair matching both positions; returns that stored array, or
	 * null when the entry is unmarked or no list exists.
	 */
	private Integer[] isFlag(int groupPosition,int  childPosition) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i)[0]==groupPosition&&list.get(i)[1]==childPosition){
					return list.get(i);
				}
			}
		}
		return null;
	}

	@Override
	public void onGroupExpand(int groupPosition) {

		// Collapses each other group when the expanded group reports as expanded, leaving that one
		// open.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (groupPosition != i
					&& getExpandableListView().isGroupExpanded(groupPosition)) {
				getExpandableListView().collapseGroup(i);
			}
		}
	}

	class ContactsInfoAdapter extends BaseExpandableListAdapter {
		LayoutInflater mGroupInflater = (LayoutInflater) NewPlayerActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are plain positions and hasStableIds returns false, so ids need not survive data
		 * changes.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return (long) childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			String string = child.get(groupPosition).get(childPosition);
			ChildHolder holder;
			if (convertView == null) {
				convertView = mGroupInflater.inflate(R.layout.new_player_row,
						null);
				holder = new ChildHolder();
				holder.detail = (TextView) convertView
						.findViewById(R.id.new_player_tex);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			holder.detail.setText(string);
			// Resetting to white first matters because a recycled row may still carry the cyan of
			// a marked entry.
			holder.detail.setTextColor(Color.WHITE);
			if(isFlag(groupPosition,childPosition)!=null){
				holder.detail.setTextColor(Color.argb(255, 104, 255, 255));
			}
			return convertView;
		}

		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		public long getGroupId(int groupPosition) {
			return (long) groupPosition;
		}

		public int getGroupCount() {
			return group.size();
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String string = group.get(groupPosition);
			return getGenericView(string);
		}

		/**
		 * Group headers are new TextViews built on every call without reuse, 40 pixels tall with
		 * text 66 pixels in from the left.
		 */
		public TextView getGenericView(String s) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 40);
			TextView text = new TextView(NewPlayerActivity.this);
			text.setLayoutParams(lp);
			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			text.setPadding(66, 0, 0, 0);
			text.setTextSize(15);
			text.setText(s);
			return text;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	class GroupHolder {
		TextView name;
	}

	class ChildHolder {
		TextView detail;
	}

	/**
	 * Expects the clicked view's tag to be the Object[] built in onChildClick; after each change
	 * the whole list is saved again, so the mark survives the next start.
	 */
	public class FlagOnClick implements View.OnClickListener {
		public void onClick(View v) {
			qaBar.dismissQuickActionBar();
			Object[] obj = (Object[]) v.getTag();
			TextView tv=(TextView)((View)obj[1]).findViewById(R.id.new_player_tex);
			if (list == null) {
				list = new ArrayList<Integer[]>();
			}
			// Adding is offered only when isFlag found no pair, so this path does not store the
			// same entry twice.
			if(obj[0].toString().equals("1")){
				tv.setTextColor(Color.argb(255, 104, 255, 255));
				list.add((Integer[]) obj[2]);
			}else {
				tv.setTextColor(Color.WHITE);
				list.remove(obj[2]);
			}
			CacheMgr.saveObject(NewPlayerActivity.this, "_NEWPLAY_TEISHI", list, true);
		}
	}

}
