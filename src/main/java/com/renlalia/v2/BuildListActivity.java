/*
 * Lists the buildings that a point in the current city can take, and starts construction when a
 * row is tapped. Rows come from BuildAdapter and stay expanded, so a tap arrives as
 * onGroupCollapse. That method re-expands the row and then checks, in order, the new-player guide
 * step, whether the user may build, resources and food upkeep. On success the point and building
 * ids become this activity's and its parent's result and are sent as message 100 to the game
 * scene's handler, and the parent closes. onCreate and onGroupCollapse call getParent(), so the
 * activity must be hosted inside a parent activity.
 */
package com.renlalia.v2;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListAdapter;
import android.widget.Toast;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Build;
import com.renlalia.client.BuildCost;
import com.renlalia.client.BuildInfo;
import com.renlalia.client.Buildings;
import com.renlalia.client.User;
import com.renlalia.utils.PlayGuideUtils;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;

public class BuildListActivity extends ExpandableListActivity {
	private User user;

	private ArrayList<BuildInfo> builds = null;
	private ExpandableListAdapter mAdapter;

	// 要建造的有效点
	private int pointId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置界面
		setContentView(R.layout.expandable_list);

		user = MGameApplication.Instance().getUser_2();
		pointId = getIntent().getIntExtra("pointID", 0);
		if (pointId < 1) {
			finish();
		}
		setBuildList();
		bindUI();

		// Result code 101 is set on the parent before any choice is made; a successful pick
		// replaces it with RESULT_OK.
		getParent().setResult(101);
	}

	private void openNewPlayGuide() {
	}

	private void setBuildList() {
		ArrayList<BuildInfo> infos = null;
		infos = Buildings.getBuildsByTribe(user.getTrideID());
		ArrayList<Build> bs = user.CurrentCityBuilds();

		// Same point ranges as the not-allowed list, except that point 19 up to 39 asks
		// Buildings.getAllowBuilds.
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
			// 得到允许的建筑
			builds = Buildings.getAllowBuilds(infos, bs);
			if (builds == null) {
				builds = new ArrayList<BuildInfo>();
			}
		}
	}

	private void bindUI() {
		mAdapter = new BuildAdapter(this, builds);
		setListAdapter(mAdapter);

		initExpandList();
		openNewPlayGuide();
	}

	private void initExpandList() {
		int j = getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < j; i++) {
			getExpandableListView().expandGroup(i);
		}

		getExpandableListView().setGroupIndicator(null);
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		// Expanding again at once keeps every row open, so the collapse acts only as the click
		// signal.
		getExpandableListView().expandGroup(groupPosition);

		BuildInfo b = (BuildInfo) getExpandableListAdapter().getGroup(groupPosition);
		if (b != null) {
			Intent intent = new Intent();

			int buildID = b.getBuildID();

			Integer type = null;
			PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
			// While a guide step is active (clue >= 0) and its column 2 is 0, only the building id
			// in column 4 may be chosen; any other shows a toast naming that building and stops,
			// and a matching pick is tagged type 5.
			if (pg != null) {
				int clue = pg.playGuideClue(pg.usercount);
				if (clue >= 0 && pg.pb.buildid[clue][2] == 0) {
					if (buildID != pg.pb.buildid[clue][4]) {
						Utils.getToastShort(this, getString(R.string.newplay_build_1, Buildings.getBuildName(pg.pb.buildid[clue][4]))).show();
						return;
					}
					type = 5;
				}
			}

			if (!user.checkCanBuilding(buildID, user)) {
				Toast.makeText(BuildListActivity.this, getResources().getString(R.string.loading_45), Toast.LENGTH_SHORT).show();
			} else {
				// The cost at level 1 is what CheckResouce compares with the city's wood, clay,
				// iron and food.
				BuildCost cost = Buildings.getBuildCost(buildID, 1);

				if (!user.getCityInfo().CheckResouce(cost.getWood(), cost.getClay(), cost.getIron(), cost.getFood())) {
					Utils.getToastShort(this, R.string.loading_17).show();
				} else {
					// Ids 4, 10, 11, 33 and 38 skip the food test; any other needs food output
					// without troops to stay above zero after its upkeep, e.g. 10 and 3 passes, 3
					// and 3 fails.
					if (b.getBuildID() == 4 || b.getBuildID() == 10 || b.getBuildID() == 11 || b.getBuildID() == 33 || b.getBuildID() == 38 || (user.getCityInfo().getOutFoodWithNoTroops() - cost.getUpkeep()) > 0) {
						intent.putExtra("pointID", pointId);
						intent.putExtra("buildID", buildID);

						setResult(RESULT_OK, intent);
						getParent().setResult(RESULT_OK, intent);

						Handler handler = MGameApplication.Instance().getCurrentGameSceneActivity().handler;
						// Message 100 carries pointId as arg1, buildID as arg2 and type as obj,
						// which is null outside the guide step.
						handler.sendMessage(handler.obtainMessage(100, pointId, buildID, type));

						getParent().finish();
					} else {
						Utils.getToastShort(this, R.string.msg_97).show();
					}
				}
			}
		}
	}

	@Override
	public void finish() {
		Orderbroadcast.markExpired(getClass().getName());

		// Before closing, message 0 goes to the play guide's handler when a guide exists; this
		// runs on every close, including after a successful pick.
		PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
		if (pg != null) {
			Message toggleViewModel = pg.handler.obtainMessage(0);
			pg.handler.sendMessage(toggleViewModel);
		}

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
