/*
 * Shows, as an always-expanded list, the buildings that a point in the current city cannot take,
 * with rows drawn by BuildAdapter. The point comes from the pointID extra, and below 1 the screen
 * closes at once. Points up to 18 list only the building already on that resource point, points 40
 * and up list only building 38, and the rest list what Buildings.getNotAllowBuilds returns for the
 * user's tribe and current city builds. Tapping a row does nothing, and finishing marks this
 * activity expired through Orderbroadcast.
 */
package com.renlalia.v2;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.widget.ExpandableListAdapter;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Build;
import com.renlalia.client.BuildInfo;
import com.renlalia.client.Buildings;
import com.renlalia.client.User;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;

public class BuildCanntListActivity extends ExpandableListActivity {
	public User user;

	ArrayList<BuildInfo> builds = null;
	ExpandableListAdapter mAdapter;

	public final int GETBUILDS = 1;
	public final int GETBUILDS_COMPLETED = 2;
	public final int GETRESCFG = 3;
	public final int GETRESCFG_COMPLETED = 4;
	// 要建造的有效点
	public int pointId = 0;

	public Boolean isResCfgLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 标题
		setTitle(R.string.buildlist_title);

		// 设置界面
		setContentView(R.layout.expandable_list);

		user = MGameApplication.Instance().getUser_2();
		pointId = getIntent().getIntExtra("pointID", 0);

		// finish() only schedules the close, so the else keeps the list from being built for a
		// point below 1.
		if (pointId < 1) {
			finish();
		} else {
			setBuildList();
			bindUI();
		}
	}

	private void setBuildList() {
		ArrayList<BuildInfo> infos = null;
		infos = Buildings.getBuildsByTribe(user.getTrideID());
		ArrayList<Build> bs = user.CurrentCityBuilds();

		// Runs only for pointId 1 and up; point 19 up to 39 is the only range that consults the
		// tribe list and city builds.
		if (pointId <= 18) {
			BuildInfo info = Buildings.getBuild(user.getCityResourceBuild(pointId).getBuildID());
			ArrayList<BuildInfo> arr = new ArrayList<BuildInfo>();
			arr.add(info);
			builds = arr;
		} else if (pointId >= 40) {
			ArrayList<BuildInfo> arr = new ArrayList<BuildInfo>();
			arr.add(Buildings.getBuild(38));
			builds = arr;
		} else {
			// 得到不允许的建筑
			builds = Buildings.getNotAllowBuilds(infos, bs);
			// A null result becomes an empty list, so the screen shows no rows.
			if (builds == null) {
				builds = new ArrayList<BuildInfo>();
			}
		}
	}

	private void bindUI() {
		mAdapter = new BuildAdapter(this, builds);
		setListAdapter(mAdapter);

		initExpandList();
	}

	/**
	 * Opens every group straight after binding and removes the expand arrow, since the rows have
	 * no children to reveal.
	 */
	private void initExpandList() {
		int j = getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < j; i++) {
			getExpandableListView().expandGroup(i);
		}

		getExpandableListView().setGroupIndicator(null);
	}

	/**
	 * Left empty, so collapsing a row starts nothing here.
	 */
	@Override
	public void onGroupCollapse(int groupPosition) {

	}

	@Override
	public void finish() {
		Orderbroadcast.markExpired(getClass().getName());
		super.finish();
	}

	/**
	 * When the current game scene exists and has a play guide, back opens that scene's exit dialog
	 * instead of closing this screen.
	 */
	@Override
	public void onBackPressed() {
		if (MGameApplication.Instance().getCurrentGameSceneActivity() != null && MGameApplication.Instance().getCurrentGameSceneActivity().pg != null) {
			MGameApplication.Instance().getCurrentGameSceneActivity().showExitDialog(this);
		} else {
			super.onBackPressed();
		}
	}
}
