/*
 * Fills an expandable list with one row per BuildInfo: icon, name, summary, how many of it the
 * user owns, prerequisite lines coloured by whether the user meets them, and the four resource
 * costs plus build time. Only groups are used, since every child method returns null or zero.
 * getGroupView inflates or reuses a row, caching its views and the layout's default cost colours
 * in a GroupHolder, then fillData writes the current BuildInfo into it. The game resource,
 * requirement format and user are fetched once from the application singleton in the constructor
 * and read again on every row fill.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.client.BuildCost;
import com.renlalia.client.BuildInfo;
import com.renlalia.client.Buildings;
import com.renlalia.client.GameResource;
import com.renlalia.client.User;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.List;
import java.util.Map;

public class BuildAdapter extends BaseExpandableListAdapter {
	private List<BuildInfo> group;
	private Context context;
	private LayoutInflater mGroupInflater;
	private GameResource res;
	/**
	 * Format taking the prerequisite name and then the required level; it is placed inside a font
	 * tag for each prerequisite line.
	 */
	private String req_format = null;
	private User user = null;

	/**
	 * The list is held by reference, so the caller's list is what the rows show; the Context must
	 * be able to supply the layout inflater.
	 */
	public BuildAdapter(Context c, List<BuildInfo> group) {
		this.context = c;
		mGroupInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.group = group;
		res = MGameApplication.Instance().getGameResource();
		req_format = c.getResources().getString(R.string.build_requires_format);
		user = MGameApplication.Instance().getUser_2();

	}

	/**
	 * Children are not used: getChildrenCount returns 0 for every group, so each group has no
	 * child rows.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	/**
	 * Throws for positions outside the list; with a null list getGroupCount returns 0, so no
	 * position is valid.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group != null ? group.size() : 0;
	}

	/**
	 * Ids are plain positions, which matches hasStableIds returning false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder = null;

		// A recycled row already carries its GroupHolder as its tag, so the view lookups run only
		// once for each inflated row.
		if (convertView == null) {
			convertView = mGroupInflater.inflate(R.layout.buildrow, null);

			holder = new GroupHolder();

			holder.name = (TextView) convertView.findViewById(R.id.buildrow_name);
			holder.num = (TextView) convertView.findViewById(R.id.buildrow_count);
			holder.icon = (ImageView) convertView.findViewById(R.id.buildrow_icon);

			holder.cost_clay = (TextView) convertView.findViewById(R.id.buildrow_clay_txt);
			holder.cost_food = (TextView) convertView.findViewById(R.id.buildrow_food_txt);
			holder.cost_iron = (TextView) convertView.findViewById(R.id.buildrow_iron_txt);
			holder.cost_wood = (TextView) convertView.findViewById(R.id.buildrow_wood_txt);
			holder.cost_time = (TextView) convertView.findViewById(R.id.buildrow_trainingtime_text);
			// The layout's own colours are captured before any red is applied, so fillData can
			// restore them on a reused row.
			holder.clay_color = holder.cost_clay.getTextColors();
			holder.food_color = holder.cost_food.getTextColors();
			holder.iron_color = holder.cost_iron.getTextColors();
			holder.wood_color = holder.cost_wood.getTextColors();

			holder.desc = (TextView) convertView.findViewById(R.id.buildrow_desc);

			holder.req = (TextView) convertView.findViewById(R.id.buildrow_requires_txt);

			convertView.setTag(holder);
		} else {

			holder = (GroupHolder) convertView.getTag();
		}

		fillData(holder, groupPosition);

		return convertView;
	}

	/**
	 * Reads the BuildInfo at this position and overwrites every text field it touches, because a
	 * reused row still shows the previous row's data.
	 */
	private void fillData(GroupHolder holder, int groupPosition) {
		Object obj = getGroup(groupPosition);
		if (obj != null) {
			BuildInfo b = (BuildInfo) obj;
			holder.icon.setImageBitmap(res.getBuildDrawable(1, b.getBuildID()));
			holder.name.setText(b.getName());
			holder.desc.setText(b.getSummary());
			// Appending "" turns the count into text; passing an int to setText would be read as a
			// string resource id.
			holder.num.setText(user.GetBuildCount(b.getBuildID()) + "");

			// prerequisites
			Map<Integer, Integer> reqs = b.getPrerequisites();

			// With no prerequisites the text is cleared, because a recycled row could still show
			// another building's list.
			if (reqs != null && !reqs.isEmpty()) {
				StringBuilder req = new StringBuilder();
				req.append(context.getResources().getString(R.string.buildrow_requires));

				for (Map.Entry<Integer, Integer> entry : reqs.entrySet()) {
					// Each key is a building id and each value the level required; the round trip
					// through a string gives back the same int, e.g. 5 becomes "5" and then 5.
					int id = Integer.parseInt("" + String.valueOf(entry.getKey()));
					int level = Integer.parseInt("" + String.valueOf(entry.getValue()));

					// Id 0 stands for the VIP level rather than a building: it is checked against
					// user.getVip() and labelled "VIP".
					if (id != 0) {
						String color = "";
						// Met when the user's highest level of that building reaches the
						// requirement, e.g. max 3 against required 3 is green, 2 against 3 is red.
						if (user.getBuildMaxLevel(id) >= level) {
							color = "green";
						} else {
							color = "red";
						}

						// Each line starts with a br tag so the lines stack under the heading;
						// Html.fromHtml below turns the font tags into coloured spans.
						req.append(String.format("<br/><font color='" + color + "'>" + req_format + "</font>", Buildings.getBuildName(id), level));
					} else {
						String color = "";
						if (user.getVip() >= level) {
							color = "green";
						} else {
							color = "red";
						}

						req.append(String.format("<br/><font color='" + color + "'>" + req_format + "</font>", "VIP", level));
					}
				}

				holder.req.setText(Html.fromHtml(req.toString()));
			} else {
				holder.req.setText("");
			}

			// Costs come from Buildings.getBuildCost for the building id alone; with no cost entry
			// the cost fields are left as they are.
			BuildCost bc = Buildings.getBuildCost(b.getBuildID());
			if (bc != null) {
				// The red colour is set when the city falls short, and the layout colour is
				// restored otherwise, since recycled rows keep their old colour.
				if (user.getCityInfo().getClay() < bc.getClay()) {
					holder.cost_clay.setTextColor(Color.RED);
				} else {
					holder.cost_clay.setTextColor(holder.clay_color);
				}
				holder.cost_clay.setText(bc.getClay() + "");

				if (user.getCityInfo().getFood() < bc.getFood()) {
					holder.cost_food.setTextColor(Color.RED);
				} else {
					holder.cost_food.setTextColor(holder.food_color);
				}
				holder.cost_food.setText(bc.getFood() + "");

				if (user.getCityInfo().getIron() < bc.getIron()) {
					holder.cost_iron.setTextColor(Color.RED);
				} else {
					holder.cost_iron.setTextColor(holder.iron_color);
				}
				holder.cost_iron.setText(bc.getIron() + "");

				if (user.getCityInfo().getWood() < bc.getWood()) {
					holder.cost_wood.setTextColor(Color.RED);
				} else {
					holder.cost_wood.setTextColor(holder.wood_color);
				}
				holder.cost_wood.setText(bc.getWood() + "");

				// The training time is multiplied by 1000 before Utils.getTime; the L suffix makes
				// the product long, so a large int time cannot overflow.
				holder.cost_time.setText(Utils.getTime(bc.getTrainingTime() * 1000L));
			}
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Stored as each row's tag so fillData can reach its views without lookups; only the fields
	 * assigned in getGroupView are set.
	 */
	class GroupHolder {
		TextView name, desc, num, cost_wood, cost_clay, cost_iron, cost_food, cost_time, cost_point, pro, pro_label, req, req_label;
		ImageView icon, icon_token;
		LinearLayout reqs;
		ColorStateList clay_color, food_color, iron_color, wood_color;
	}

	class ChildHolder {
		ImageView icon;
		TextView text, detail, time1, time2;
	}
}
