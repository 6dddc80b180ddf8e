/*
 * Shows details for the building on the map point given by the pointID extra: its value at the
 * current level, its value at the next level, and a max-level notice once the next level would
 * pass the building's maximum. onCreate loads the res_view layout first because every set*View
 * method writes to the views that loadView looks up. It then picks one view: points up to 18 show
 * resource output and an icon, and from point 19 up ids 10 and 11 show storage capacity, 32
 * carrying load by tribe and 33 a percentage of 40 per level. Without a pointID extra no layout is
 * set.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.Build;
import com.renlalia.client.Buildings;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;

import hy.ysg.uc.R;

public class BuildHolderActivity extends CustomizeActivity {
	User user;
	Build build;
	int pointID;
	// label
	TextView subTitle;
	ProgressBar pross;
	LinearLayout outputLayout, nextLevelLayout;
	TextView output_label, output_value, next_label, next_value;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// 无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		user = getUser_2();
		// -1 marks a missing extra, and then nothing below runs.
		pointID = getIntent().getIntExtra("pointID", -1);

		if (pointID != -1) {
			// 设置界面布局
			TextView title = null;
			// Must come before any set*View call, which all write to the fields filled here.
			loadView();
			// build is null for a point that has no building yet; the else branch further down then
			// sets the loading text.
			build = user.getBuild(pointID);

			// 资源地
			if (build != null && build.getBuildID() >= 1 && build.getBuildID() <= 4) {
				// The resource panel is shown for ids 1 to 4 whatever the point; id 4 also reveals
				// its own description text.
				LinearLayout ll = (LinearLayout) findViewById(R.id.resource_lay);
				ll.setVisibility(LinearLayout.VISIBLE);
				if (build.getBuildID() == 4) {
					TextView txt = (TextView) findViewById(R.id.leiyan_des);
					txt.setVisibility(TextView.VISIBLE);
				}
			}
			// 资源田
			if (pointID <= 18 && build != null) {
				// Points up to 18 take the resource view whatever the building id; the id checks
				// below apply only from point 19 up.
				setResView();

			} else if (build != null) {
				// Ids other than 10, 11, 32 and 33 get the bare layout with nothing filled in.
				if (build.getBuildID() == 10 || build.getBuildID() == 11) {
					// 加工仓库
					setCapacityView();

				} else if (build.getBuildID() == 32) {
					// 加工城堡
					setTrideView();
				} else if (build.getBuildID() == 33) {
					setBUild_33();
				}

			} else {
				title = new TextView(this);
				title.setText(getResources().getString(R.string.loading_19));
			}

		}
	}

	private void loadView() {
		setContentView(R.layout.res_view);
		subTitle = (TextView) findViewById(R.id.res_view_subtitle);
		pross = (ProgressBar) findViewById(R.id.resview_pross);
		outputLayout = (LinearLayout) findViewById(R.id.resview_layout_out);
		nextLevelLayout = (LinearLayout) findViewById(R.id.resview_layout_nextlevel);
		output_label = (TextView) findViewById(R.id.resview_output_label);
		output_value = (TextView) findViewById(R.id.resview_output_value);
		next_label = (TextView) findViewById(R.id.resview_output_next_label);
		next_value = (TextView) findViewById(R.id.resview_output_next_value);
	}

	/**
	 * Shows 40% for each level, e.g. level 2 shows 80% now and 120% next; next_value is set before
	 * the max check and is replaced by the notice at the maximum.
	 */
	private void setBUild_33() {
		outputLayout.setVisibility(LinearLayout.VISIBLE);
		nextLevelLayout.setVisibility(LinearLayout.VISIBLE);
		pross.setVisibility(ProgressBar.GONE);
		String capname = getResources().getString(R.string.new_14);
		subTitle.setText(capname);
		TextView sub = (TextView) findViewById(R.id.new_sub);
		sub.setVisibility(TextView.VISIBLE);
		sub.setText(getResources().getString(R.string.loading_21) + build.getLevel());
		// Only logs the raw string resource under a fixed tag; the screen is unchanged.
		Utils.debug("build.getBuildID()", "pointID:" + getResources().getString(R.string.new_13));
		// 现等级
		output_label.setText(getResources().getString(R.string.new_13, build.getLevel()));
		next_label.setText(getResources().getString(R.string.new_13, build.getLevel() + 1));
		output_value.setText(build.getLevel() * 40 + "%");
		next_value.setText((build.getLevel() + 1) * 40 + "%");
		// 最大等级加工
		int nextlevel = build.getLevel() + 1;
		// At the top level the next label is blanked, e.g. maximum 20 at level 20 gives nextlevel
		// 21, which is greater than 20.
		if (nextlevel > Buildings.getBuild(build.getBuildID()).getMaxLevel()) {
			next_label.setText("");
			next_value.setText(getResources().getString(R.string.loading_23));
		}
	}

	/**
	 * The load depends on tribe and level through MConsCalculate.getCarryByTribeID; the next level
	 * uses the same call with level + 1 unless that passes the maximum.
	 */
	private void setTrideView() {
		// 加工负重
		outputLayout.setVisibility(LinearLayout.VISIBLE);
		nextLevelLayout.setVisibility(LinearLayout.VISIBLE);
		pross.setVisibility(ProgressBar.GONE);
		String capname = getResources().getString(R.string.loading_20);
		subTitle.setText(capname + getResources().getString(R.string.loading_21) + build.getLevel());
		// 现等级
		output_label.setText(String.format(getResources().getString(R.string.loading_22), build.getLevel()));
		next_label.setText(String.format(getResources().getString(R.string.loading_22), build.getLevel() + 1));
		output_value.setText(MConsCalculate.getCarryByTribeID(user.getTrideID(), build.getLevel()) + "");
		// 最大等级加工
		int nextlevel = build.getLevel() + 1;
		if (nextlevel > Buildings.getBuild(build.getBuildID()).getMaxLevel()) {
			next_label.setText("");
			next_value.setText(getResources().getString(R.string.loading_23));
		} else {
			next_value.setText(MConsCalculate.getCarryByTribeID(user.getTrideID(), nextlevel) + "");
		}
	}

	/**
	 * Called only for ids 10 and 11, so capname always gets one of the two names before it is
	 * used.
	 */
	private void setCapacityView() {
		// 加工仓库
		outputLayout.setVisibility(LinearLayout.VISIBLE);
		nextLevelLayout.setVisibility(LinearLayout.VISIBLE);
		pross.setVisibility(ProgressBar.GONE);
		String capname = null;
		// 仓库
		if (build.getBuildID() == 10) {
			capname = getResources().getString(R.string.depot);
		}
		// 谷仓
		if (build.getBuildID() == 11) {
			capname = getResources().getString(R.string.reserve);
		}
		subTitle.setText(capname + getResources().getString(R.string.loading_24) + build.getLevel());
		// 现等级
		output_label.setText(String.format(getResources().getString(R.string.loading_25), build.getLevel()));
		next_label.setText(String.format(getResources().getString(R.string.loading_25), build.getLevel() + 1));
		// Capacity depends only on level, so both building ids share the same numbers.
		output_value.setText(MConsCalculate.getCapacity(build.getLevel()) + "");
		// 最大等级加工
		int nextlevel = build.getLevel() + 1;
		if (nextlevel > Buildings.getBuild(build.getBuildID()).getMaxLevel()) {
			next_label.setText("");
			next_value.setText(getResources().getString(R.string.loading_23));
		} else {
			next_value.setText(MConsCalculate.getCapacity(nextlevel) + "");
		}
	}

	/**
	 * Output comes from MConsCalculate.getResOutput1 for the current and next level; afterwards
	 * the icon view is shown and given the image for ids 1 to 4.
	 */
	void setResView() {
		// 加工资源
		outputLayout.setVisibility(LinearLayout.VISIBLE);
		nextLevelLayout.setVisibility(LinearLayout.VISIBLE);
		pross.setVisibility(ProgressBar.GONE);
		// Ids outside 1 to 4 give an empty name, so the subtitle then starts with the level text.
		String resoucename = getCityResourceName(build.getBuildID(), user.getTrideID());
		subTitle.setText(resoucename + getResources().getString(R.string.loading_26) + build.getLevel());
		// 现等级
		output_label.setText(String.format(getResources().getString(R.string.txt_307), build.getLevel()));
		next_label.setText(String.format(getResources().getString(R.string.txt_307), build.getLevel() + 1));
		output_value.setText(MConsCalculate.getResOutput1(build.getLevel()) + "");
		// 最大等级加工
		int nextlevel = build.getLevel() + 1;
		if (nextlevel > Buildings.getBuild(build.getBuildID()).getMaxLevel()) {
			next_label.setText("");
			next_value.setText(getResources().getString(R.string.loading_23));
		} else {
			next_value.setText(MConsCalculate.getResOutput1(nextlevel) + "");
		}

		ImageView res = (ImageView) findViewById(R.id.resview_build_icon);
		res.setVisibility(ImageView.VISIBLE);
		if (build.getBuildID() == 1) {
			res.setImageResource(R.drawable.icon_water);// 小麦
		} else if (build.getBuildID() == 2) {
			res.setImageResource(R.drawable.icon_oil);// 木头
		} else if (build.getBuildID() == 3) {
			res.setImageResource(R.drawable.icon_mine);// 黏土
		} else if (build.getBuildID() == 4) {
			res.setImageResource(R.drawable.icon_unobtanium);// 铁
		}
	}

	/**
	 * 得到城市资源名称
	 * 
	 * @param pid 资源建筑ID
	 * @param tribe 部落ID（未使用）
	 * @return 资源名称，未知类型时为空串
	 */
	public String getCityResourceName(int pid, int tribe) {
		String name = "";
		switch (pid) {
		case 1:
			name = getResources().getString(R.string.msg_72);// 农
			break;
		case 2:
			name = getResources().getString(R.string.msg_73);// 木
			break;
		case 3:
			name = getResources().getString(R.string.msg_74);// 泥
			break;
		case 4:
			name = getResources().getString(R.string.msg_75);// 铁
			break;
		}

		return name;
	}

}
