/*
 * Shows the effect of one building in the current city at its current level and at the next level,
 * with the title and figures chosen by building ID. onCreate first resolves `build` and
 * `maxlever`, then runs loadView, setName and setData in that order. setName fills `title`, which
 * setData then writes into the subtitle. The wall case is chosen by tribe, and a missing wall gets
 * a level-0 placeholder. For building 24 a "culturecfg" request is sent, and the reply arrives in
 * dispactch, which fills six extra fields.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Build;
import com.renlalia.client.BuildInfo;
import com.renlalia.client.Buildings;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.User;

import hy.ysg.uc.R;

import java.util.Map;

public class SawmilActivity extends CustomizeActivity {

	private Build build;
	private TextView subTitle;
	private ProgressBar pross;
	private User user;
	private int pointID;
	private int maxlever;// 最大等级

	/**
	 * Set only when the point is 40 or above; otherwise `cq` stays 0, and the wall branches in
	 * setName and setData compare against 0.
	 */
	private int cq = 0;// 城墙的建筑编号
	private float cq_addition = 0;// 城墙每级增加的百分比

	final private int GETCULTURECFG_OK = 11;
	private  String title="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.res_view);
		user = getUser_2();
		// Defaults to -1 when the extra is absent; with -1 the views are never loaded or filled.
		pointID = getIntent().getIntExtra("pointID", -1);
		BuildInfo binfo = null;
		if (pointID >= 40) {
			//位置编号40及以上为城墙
			if(user.getTrideID()==1)
			{
				cq=37;
				cq_addition=10.0f;
			}else if(user.getTrideID()==2)
			{
				cq=38;
				cq_addition=8.5f;
			}else 
			{
				cq=39;
				cq_addition=7.5f;
			}
			
			// Looks for the tribe's wall ID among the current city's buildings and, when found,
			// adopts that building's real point ID in place of the 40+ value passed in.
			for (Build b : user.CurrentCityBuilds()) {
				if (pointID >= 40 && b.getBuildID().intValue() == cq) {
					pointID = b.getPointID();
					build = b;
					break;
				}
			}
			binfo = Buildings.getBuild(cq);
			// With no wall built yet, a level-0 placeholder is created so the screen shows level 0
			// now and the level-1 bonus next.
			if (build == null) {
				build = new Build();
				build.setBuildID(binfo.getBuildID());
				build.setBuildName(binfo.getName());
				build.setLevel(0);
				build.setPointID(pointID);
				build.setStatus(1);
				build.setTileID(user.getCurrentCity());
			}
			maxlever = binfo.getMaxLevel();
		} else {
			build = user.getBuild(pointID);
			binfo = Buildings.getBuild(build.getBuildID());
			maxlever = binfo.getMaxLevel();
		}
		Utils.debug("build is null------" + pointID);
		if (pointID != -1)
		{
			loadView();
			if (build == null)
			{
				Utils.debug("build is null");
			} 
			else
			{
				setName();
				setData();
				// The request code doubles as `msg.what`, so dispactch can recognise the reply by
				// GETCULTURECFG_OK.
				if (build.getBuildID()==24) {//文明国度
					Orderbroadcast.sendCommand(SawmilActivity.this, GETCULTURECFG_OK,"culturecfg");//向服务器请求数据
				}
				
				
			}
		}

	}

	private void loadView() {
		setContentView(R.layout.res_view);
		subTitle = (TextView) findViewById(R.id.res_view_subtitle);
		pross = (ProgressBar) findViewById(R.id.resview_pross);
	}

	protected void setData() {
		int buildID = 0;
		if (build != null) {
			buildID = build.getBuildID();
		}

		pross.setVisibility(View.GONE);
		subTitle.setText(this.title);
		
		TextView output_label = (TextView) findViewById(R.id.resview_output_label);
		TextView output_value = (TextView) findViewById(R.id.resview_output_value);
		TextView next_label = (TextView) findViewById(R.id.resview_output_next_label);
		TextView next_value = (TextView) findViewById(R.id.resview_output_next_value);
		findViewById(R.id.resview_layout_out).setVisibility(View.VISIBLE);
		findViewById(R.id.resview_layout_nextlevel).setVisibility(View.VISIBLE);

		
		
		// Building 15 uses fixed figures (10/20 in the labels, 1/2 in the values) that do not
		// depend on the level, and the next-level row is never hidden for it.
		if (buildID == 15) {
			output_label.setText(String.format(getResources().getString(R.string.tt_59), 10));
			next_label.setText(String.format(getResources().getString(R.string.tt_59), 20));
			output_value.setText(String.format(getResources().getString(R.string.tt_57), 1));
			next_value.setText(String.format(getResources().getString(R.string.tt_57), 2));
		} else {
			output_label.setText(String.format(getResources().getString(R.string.msg_17), build.getLevel()));
			next_label.setText(String.format(getResources().getString(R.string.msg_17), build.getLevel() + 1));
			if (buildID == 14) { // 加速
				// Ten percent per level: at level 3 this shows 30% now and 40% next.
				output_value.setText(String.format("%d%%", build.getLevel() * 10));
				next_value.setText(String.format("%d%%", build.getLevel() * 10 + 10));
			} else if (buildID == 33) { // 工匠
				output_value.setText(String.format("%d%%", build.getLevel() * 40));
				// The next value adds 40, so at level 2 this shows 80% then 120%.
				next_value.setText(String.format("%d%%", (build.getLevel() + 1) * 40));
			} else if (buildID == 27) { // 仓库
				// A flat 500 per level: level 4 shows 2000 and then 2500.
				output_value.setText(String.format("%d", build.getLevel() * 500));
				next_value.setText(String.format("%d", (build.getLevel() + 1) * 500));
			} else if(buildID == cq){ //城墙
				// Uses the tribe's percentage chosen in onCreate: tribe 2 at level 4 gives 4 × 8.5
				// = 34.0%, then 42.5%.
				output_value.setText(String.format("%.1f%%", build.getLevel() * cq_addition));
				next_value.setText(String.format("%.1f%%", (build.getLevel() + 1) * cq_addition));

				LinearLayout qianLayout = (LinearLayout) findViewById(R.id.qian_lay);
				qianLayout.setVisibility(View.VISIBLE);
			}else{
				// Any other building gets 5% per level, e.g. level 2 shows 10% then 15%.
				output_value.setText(String.format("%d%%", build.getLevel() * 5));
				next_value.setText(String.format("%d%%", build.getLevel() * 5 + 5));
			}
			// At or above the maximum level there is no next level, so that row is hidden.
			if (build.getLevel()>= maxlever) {
				next_label.setVisibility(View.GONE);
				next_value.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts from the building's own name and overrides it for IDs 14, 24, 33 and the wall ID; the
	 * override must happen before setData reads `title`.
	 */
	private void setName() {
		int buildID = 0;
		if (build != null) {
			buildID = build.getBuildID();
			title = build.getBuildName();
		}
		if (buildID == 14) {
			title = getResources().getString(R.string.msg_25);
		} else if (buildID == 24) {
			title =getResources().getString(R.string.msg_26);

		} else if (buildID == 33) {
			title = getString(R.string.t_88);
		} else if (buildID == cq) {
			title = getString(R.string.t_87);
		} 
	}
	@Override
	public void dispactch(Message msg, String[] strs) {
		if(msg.what==GETCULTURECFG_OK)
		{
			// The reply's first string is parsed as a map of numeric keys to numeric values; a
			// null parse result leaves the screen unchanged.
			Map<Integer,Integer> cultureCfg=(Map) JsonParseUtil.parse(strs[0], Map.class);
			if(cultureCfg!=null)
			{
				BindCultureCfg(cultureCfg);
			}
		}
		
	}
	private void BindCultureCfg(Map<Integer,Integer> cultureCfg)
	{
		LinearLayout liner=(LinearLayout) findViewById(R.id.wenmingdu_lay);
		liner.setVisibility(View.VISIBLE);
		TextView textView=(TextView) findViewById(R.id.wenmingdu_value);
		textView=(TextView) findViewById(R.id.wenmingdu_value2);
		textView=(TextView) findViewById(R.id.res_citynums1);
		// Keys 2 to 7 go into the six city-count fields in order; a missing key shows the text
		// "null", because String.valueOf turns a null object into that word.
		textView.setText("" + String.valueOf(cultureCfg.get(2)));
		textView=(TextView) findViewById(R.id.res_citynums2);
		textView.setText("" + String.valueOf(cultureCfg.get(3)));
		textView=(TextView) findViewById(R.id.res_citynums3);
		textView.setText("" + String.valueOf(cultureCfg.get(4)));
		textView=(TextView) findViewById(R.id.res_citynums4);
		textView.setText("" + String.valueOf(cultureCfg.get(5)));
		textView=(TextView) findViewById(R.id.res_citynums5);
		textView.setText("" + String.valueOf(cultureCfg.get(6)));
		textView=(TextView) findViewById(R.id.res_citynums6);
		textView.setText("" + String.valueOf(cultureCfg.get(7)));
		
	}

}
