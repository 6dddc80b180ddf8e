/*
 * Shows the tab dialog for one building slot. The pointID extra selects the user's Build,
 * setBuildInfo picks the detail activity and tab icon from the building ID, and an "upgrade" tab
 * always launches UpgradeActivity. For barracks-type buildings, inisOtherBtn shows an extra button
 * that prices the current conscription queue and sends a "buysoldiers" command. The reply to that
 * command comes back through dispactch. While the game scene holds a pg object, dispatchTouchEvent
 * limits touches to a rectangle, and creation and finish push commands -10 and -11 to
 * GameSceneActivity.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;

import com.renlalia.activity.CustomizeTabActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Armies;
import com.renlalia.client.Build;
import com.renlalia.client.ConscriptionQueue;
import com.renlalia.utils.CacheMgr;
import com.renlalia.utils.PlayGuideUtils;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

import java.util.List;

public class BuildTabActivity extends CustomizeTabActivity implements
		OnTabChangeListener, TabContentFactory {

	private TabHost mTabHost;
	private int pointID;
	private Build build = null;
	private Resources resource;
	private final int SUCCESS = 1;
	private boolean isShowBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost_close);

		TabHost mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(this);
		this.mTabHost = mTabHost;
		
		// A missing extra gives 0, which setBuildInfo treats as no slot and adds no detail tab.
		pointID = getIntent().getIntExtra("pointID", 0);
		
		resource = getResources();
		// This config flag is read once here, and inisOtherBtn shows the extra button only when it
		// is true.
		isShowBtn = Utils.getCfg("b","1");
		
		// pointID and resource must be assigned before this call, because setBuildInfo and
		// getTitleName both read them.
		setBuildInfo();
		Intent i2 = new Intent(this, UpgradeActivity.class);
		i2.putExtra("pointID", pointID);
		Utils.setIndicator(mTabHost,"upgrade",R.drawable.tab_upgrade,getResources().getString(R.string.buildtab_upgrade),i2);
		
		Button btn_close = (Button) findViewById(R.id.tabhost_btn_close);
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progress = new ProgressDialog(this);
		
		// A tab extra of 1 opens on the building detail tab; any other value keeps the host's
		// default current tab.
		int tab = this.getIntent().getIntExtra("tab", 0);
		if (tab == 1) {
			mTabHost.setCurrentTabByTag("buildInfo");
}

		Orderbroadcast.forwardCommandPush(
				"com.renlalia.v2.GameSceneActivity",
				-10,
				new String[]{ TAG });
	}

	@Override
	public void finish() {
		// Pushes -11 naming BarracksActivity on every close, whatever building was shown.
		Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", -11, new String[]{"com.renlalia.v2.BarracksActivity"});
		
		super.finish();
		
	}

	/**
	 * 设置BuildInfo
	 * */
	private void setBuildInfo() {
		// Slots numbered below 1 get no detail tab. A build with status 2 shows TempEmptyActive
		// with msg_214 instead of a building screen. Otherwise buildID picks the activity; for
		// example, ID 19 opens MilitarySciencesActivity with researchType 1. Any ID not listed
		// falls through to SawmilActivity.
		if (pointID >= 1) {
			build = getUser_2().getBuild(pointID);
			Intent intent = new Intent();
			Class clazz = null;
			int ivID = R.drawable.tab_city;
			if (build != null && build.getStatus() == 2) {
				intent.putExtra("showContent", R.string.msg_214);
				clazz = TempEmptyActive.class;
			} else {
				intent.putExtra("pointID", this.pointID);
				if (build != null) {
					int buildID = build.getBuildID();
					Utils.debug(buildID + "-------------buildID-------------"
							+ pointID);
					if (buildID >= 1 && buildID <= 4) {
						clazz = BuildHolderActivity.class;
					} else if (buildID == 5 || buildID == 6 || buildID == 7
							|| buildID == 8) {
						clazz = SawmilActivity.class;
					} else if (buildID == 11 || buildID == 10 || buildID == 33) {
						clazz = BuildHolderActivity.class;
					} else if (buildID == 12) {
						clazz = MilitarySciencesActivity.class;
						intent.putExtra("researchType", 2);
					} else if(buildID == 13) {
						clazz = MilitarySciencesActivity.class;
						intent.putExtra("researchType", 3);
					} else if(buildID == 16) {
						// Each barracks ID passes one value as armType for the queue lookup and a
						// second as the building type in the purchase command: 16 gives (5,1), 17
						// gives (2,2) and 18 gives (8,8).
						clazz = BarracksActivity.class;
						intent.putExtra("armType", 5);
						inisOtherBtn(5,1);
					} else if(buildID == 17) {
						clazz = BarracksActivity.class;
						intent.putExtra("armType", 2);
						inisOtherBtn(2,2);
					}else if(buildID == 18) {
						clazz = BarracksActivity.class;
						intent.putExtra("armType", 8);
						inisOtherBtn(8,8);
					}
					else if(buildID == 19) { 
						clazz = MilitarySciencesActivity.class;
						intent.putExtra("researchType", 1);
					}  else if(buildID == 25) {
						clazz = MarketPlaceActivity.class;
					} else if(buildID == 26) {
						clazz = EmbassyActivity.class;
					} else if(buildID == 29) {
						clazz = ResidenceActivity.class;
						intent.putExtra("buildId", 29);
					} else if(buildID == 30) {
						clazz = ResidenceActivity.class;
						intent.putExtra("buildId", 30);
					} else if(buildID == 23) {
						clazz = HeroChooseListActivity.class;
						ivID = R.drawable.hero_choose;
					} else if(buildID == 32) {
						clazz = BuildHolderActivity.class;
						intent.putExtra("buildId", 32);
					}else {
						clazz = SawmilActivity.class;
					}
				} else{// 没有建筑
					
					// With no building on the slot, only points 40 and above get a class here.
					if(pointID>=40){
						clazz = SawmilActivity.class;
					}
				}
			}
				intent.setClass(this, clazz);
				Utils.setIndicator(mTabHost, "buildInfo", ivID,
						getTitleName(), intent);
		}
	}
	
	/**
	 * Builds the tab label from the same building ID, but with its own ranges. A missing building
	 * counts as 0 and gets recruit_requires, 9 and 14 have labels though setBuildInfo has no
	 * branch for them, and 32 and 33 fall to tt_55. A new building type therefore needs an entry
	 * in both methods.
	 */
	private String getTitleName(){
		int buildID=0;
		if(build!=null){
			buildID = build.getBuildID();
		}
		
		if(buildID==0){
			return resource.getString(R.string.recruit_requires);
		}else if (buildID >= 1 && buildID <= 4) {
			return resource.getString(R.string.outturn);
		} else if (buildID >= 5 && buildID <= 9) {
			return resource.getString(R.string.loading_27);
		} else if (buildID == 11 || buildID == 10) {
			return resource.getString(R.string.loading_28);
		} else if (buildID == 12 || buildID == 13 ||
				buildID == 14) {
			return resource.getString(R.string.training);
		} else if(buildID == 16 || buildID == 17
				|| buildID == 18) {
			return resource.getString(R.string.loading_29);
		} else if(buildID == 19) {
			return resource.getString(R.string.loading_30);
		} else if(buildID == 25) {
			return resource.getString(R.string.tileinfo_trade);
		} else if(buildID == 26) {
			return resource.getString(R.string.loading_31);
		} else if(buildID == 23) {
			return resource.getString(R.string.new_88);
		} else if(buildID == 30 || buildID==29) {
			return resource.getString(R.string.tt_56);
		} else{
			return resource.getString(R.string.tt_55);
		}
	}
	
	/**
	 * Does nothing unless the config flag is on, and then only attaches a listener. The queue and
	 * upkeep are read again on every click, so the price reflects the queue at that moment.
	 */
	private void inisOtherBtn(int armType,int armbuildtype){
		if(isShowBtn){
			Button other_btn=(Button)findViewById(R.id.tabhost_btn_other);
			other_btn.setVisibility(View.VISIBLE);
			other_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					LinearLayout qaBarRoot = null;
					int upkeep=0;
					int cost=0;
					LayoutInflater inflater = (LayoutInflater) BuildTabActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					qaBarRoot = (LinearLayout) inflater.inflate(
							R.layout.flop_view4, null);
					
					List<ConscriptionQueue> cons=Armies.getConQueue(MGameApplication.Instance().
							getUser_2().getCurrentCity(), armType);
					
					if(cons!=null){
						// Upkeep is each queued troop's per-unit upkeep multiplied by its queued
						// total, summed over the current city's queue for armType. Null entries
						// are skipped.
						for(int i=0;i<cons.size();i++){
							ConscriptionQueue con=cons.get(i);
							if(con!=null){
								upkeep=upkeep+(Armies.getArm(con.getTroopID()).getUpkeep()*
								con.getTotal());
							}
						}
					}
					
					((TextView)qaBarRoot.findViewById(R.id.flop_upkeep)).
						setText(getString(R.string.tex_31, upkeep));
					
					// Cost is upkeep divided by 5, rounded up. For example, upkeep 32 gives 6 with
					// remainder 2, so cost is 7, while upkeep 30 gives exactly 6.
					if(upkeep%5==0){
						cost=upkeep/5;
					}else{
						cost=(upkeep/5)+1;
					}
					
					((TextView)qaBarRoot.findViewById(R.id.flop_cost)).
					setText(getString(R.string.str_60, cost));
					
					
					
					CustomDialog.Builder b = new CustomDialog.Builder(BuildTabActivity.this).setTitle(getString(R.string.str_58)).setContentView(qaBarRoot);
					// A final copy is needed because cost is reassigned above, and the inner
					// dialog listener can only capture a final value.
					final int tcost=cost;
					b.setPositiveButton(
							getResources().getString(R.string.server_btnOK),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// A zero cost sends nothing and only closes the dialog.
									// Otherwise the command is also cached under
									// _last_command_action with the same arguments. The progress
									// dialog stays up until dispactch handles the SUCCESS reply.
									if(tcost>0){
										CacheMgr.addCache("_last_command_action",
												new Object[] { "buysoldiers",getUser_2().getCurrentCity(),armbuildtype,tcost});
										Orderbroadcast.sendCommand( BuildTabActivity.this,
												SUCCESS, "buysoldiers",
												new Object[] {getUser_2().getCurrentCity(),armbuildtype, tcost});
										
										progress.show();
									}
										dialog.dismiss();
									}
								}).setNeutralButton(getResources().getString(R.string.server_btnCancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).create();
								b.show();
					}
				});
		}
	}
	
	@Override
	public void dispactch(Message msg, String[] strings) {
			// Only replies tagged SUCCESS are handled, and the progress dialog closes first. On
			// "ok", BarracksActivity gets command 15 and a toast shows strings[1]. On "err", only
			// codes -8 and -65 produce a message; any other code ends with no feedback.
			if (msg.what == SUCCESS) {
				progress.dismiss();
				if (strings[0].equals("ok")) {
					Orderbroadcast.forwardCommandPush("com.renlalia.v2.BarracksActivity", 15, null);
					Utils.getToastShort(this, getString(R.string.str_63, strings[1])).show();
				} else if (strings[0].equals("err")) {
					if(strings[1].equals("-8")){
						Utils.getToastShort(this, getString(R.string.loading_85)).show();
					}else if(strings[1].equals("-65")){
						Utils.getToastShort(this, getString(R.string.str_64)).show();
					}
				}
			}
	}
	
	
	@Override
	public void onTabChanged(String tabId) {
		// A tab tagged "close" empties the host and calls onDestroy directly. Any other tag is
		// saved under LastSelect.
		if (tabId.equals("close")) {
			mTabHost.clearAllTabs();
			onDestroy();
		}else{
			SharedPreferences localPreferences = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor localEditor = localPreferences.edit();
			localEditor.putString("LastSelect", tabId);
			localEditor.commit();
		}
	}

	@Override
	public View createTabContent(String arg0) {
		// Returns an empty TextView for tabs built with this activity as their content factory,
		// and hides this activity's window.
		TextView tv = new TextView(this);
		setVisible(false);
		return tv;
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 引导中：滑动和引导区域外的触摸被吞掉
		boolean isdisAll=true;
		// Touches pass through normally when pg is null or its isdimother flag is set. Otherwise
		// ACTION_MOVE is consumed by returning true. Any other event reaches the views only if its
		// raw x lies strictly between courrentLoc[0] and [2], and its raw y is above [1] and at
		// most [3]; everything else is consumed.
		PlayGuideUtils pg=(PlayGuideUtils) MGameApplication.Instance().getCurrentGameSceneActivity().pg;
		if(pg==null){
			isdisAll=super.dispatchTouchEvent(event);
		}else{
			if(pg.isdimother){
				isdisAll=super.dispatchTouchEvent(event);
			}else{
				if(event.getAction()==MotionEvent.ACTION_MOVE){
					return isdisAll;
				}else{
					float[] locations =pg.courrentLoc;
					if(event.getRawX()>locations[0] && event.getRawX()<locations[2] &&
							event.getRawY()>locations[1] && event.getRawY()<=locations[3]){
						return isdisAll=super.dispatchTouchEvent(event);
					}else{
						return isdisAll;
					}
				}
			}
			
		}
		return isdisAll;
	}
	
}
