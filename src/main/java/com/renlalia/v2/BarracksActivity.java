/*
 * Lists the troop types that Armies.getCanBuildBarracksList returns for the armType extra, and
 * opens BarracksBuildActivity when a row is tapped. onCreate posts GETHERO, which reads the
 * current city's hero skill and then posts UPDATEUI. UPDATEUI builds the list adapter, hides the
 * loading layout and pushes a -10 command to GameSceneActivity. Messages 4665 and UPDATE redraw
 * the list. UserRankAdapter_bak binds one ArmView per row with its costs, stats, science levels
 * and a per-row conscription countdown whose finish posts UPDATE.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.ArmView;
import com.renlalia.client.Armies;
import com.renlalia.client.CityMilitaryScience;
import com.renlalia.client.ConscriptionQueue;
import com.renlalia.client.GameResource;
import com.renlalia.client.Hero;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;

import hy.ysg.uc.R;

import java.util.List;

/**
 * 兵营（招兵的第一步结构）
 */
public class BarracksActivity extends CustomizeListActivity {
	// 更新倒计时时间
	public static final int UPDATE = 15;

	private User user;
	private GameResource gameResource;
	/**
	 * Loading layout, shown until UPDATEUI installs the list adapter.
	 */
	private LinearLayout progressBar;
	private BarracksAdapter adapter;
	private final int UPDATEUI = 10;
	/**
	 * GETHERO reads the hero skill locally and GETHEROOK parses it from a reply string; both end
	 * by posting UPDATEUI.
	 */
	private final int GETHERO = 11;
	private final int GETHEROOK = 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recruit_list_layout);
		user = getUser_2();
		gameResource = getGameResource();
		// -1 when absent; used in the conscription time calculation and passed on to
		// BarracksBuildActivity.
		pointID = getIntent().getIntExtra("pointID", -1);
		armType = getIntent().getIntExtra("armType", 0);
		progressBar = (LinearLayout) findViewById(R.id.recruit_temp_layout);
		handler.sendEmptyMessage(GETHERO);
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
			case GETHERO:
				// isHero starts true; if the current city has no hero, heroSkill keeps its
				// previous value, 0 at first.
				if(isHero){
					Hero hero=user.getHero(user.getCurrentCity());
					if(hero!=null){
						heroSkill=hero.getSkill();
					}
				}
				handler.sendEmptyMessage(UPDATEUI);
			break;
			case GETHEROOK:{		
				// The reply is split on |, and only a four-field reply sets the skill, taken from
				// its last field, so "a|b|c|12" gives 12. A non-numeric last field would throw
				// NumberFormatException.
				String str[]=strs[0].split("\\|");
				Utils.debug(TAG, "strs:"+strs+"   length:"+str.length);
				if(str.length==4){
					heroSkill=Long.parseLong(str[3]);
				}
				Utils.debug(heroSkill+"");
				handler.sendEmptyMessage(UPDATEUI);
			}break;
			case UPDATEUI:
				// armType is read again from the extras here, not from the field.
				adapter = new BarracksAdapter(BarracksActivity.this,
						Armies.getCanBuildBarracksList(getIntent().getExtras()
								.getInt("armType")));
				progressBar.setVisibility(View.GONE);
				setListAdapter(adapter);
				// Notifies GameSceneActivity with code -10 and this screen's TAG once the list is
				// shown.
				Orderbroadcast.forwardCommandPush(
						"com.renlalia.v2.GameSceneActivity", -10,new String[]{TAG});
				break;
			// 4665 is handled like UPDATE, by reposting it.
			case 4665:
				handler.sendEmptyMessage(UPDATE);
				break;
			case UPDATE:
				// adapter is created only on UPDATEUI, so an UPDATE that arrives before it is
				// skipped.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	private int pointID;
	private int armType = 0;
	private boolean isHero=true;
	private boolean upkeepLimit=false;

	/**
	 * The extras do not depend on the tapped row, and the result for request code 18 is dropped by
	 * the empty onActivityResult.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, BarracksBuildActivity.class);
		intent.putExtra("armType", armType);
		intent.putExtra("pointID", pointID);
		intent.putExtra("heroSkill", heroSkill);
		startActivityForResult(intent, 18);
		// On SDK level 7 or lower, this screen closes right after starting the build screen.
		if(Utils.getAndroidSDKVersion()<=7){
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	/**
	 * 0 until GETHERO or GETHEROOK sets it; forwarded as the heroSkill extra.
	 */
	private long heroSkill=0;
	/**
	 * Binds one ArmView per row and caches the row's view lookups in the view tag.
	 */
	class UserRankAdapter_bak extends BaseAdapter {
		protected LayoutInflater mInflater;
		private List<ArmView> listArm;
		boolean isShow = false;

		public UserRankAdapter_bak(Context context, List<ArmView> listArm) {
			this.listArm = listArm;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return listArm.size();
		}

		public Object getItem(int arg0) {
			return listArm.get(arg0);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int pos, View v, ViewGroup p) {
			Holder holder;
			if (v == null) {
				v = mInflater.inflate(R.layout.barracks_row2, null);
				holder = new Holder();
				holder.barracksName = (TextView) v
						.findViewById(R.id.barracks_name);
				holder.barracksFood = (TextView) v
						.findViewById(R.id.barracks_food_txt);
				holder.barracksIron = (TextView) v
						.findViewById(R.id.barracks_iron_txt);
				holder.barracksWood = (TextView) v
						.findViewById(R.id.barracks_text_wood);
				holder.barracksClay = (TextView) v
						.findViewById(R.id.barracks_clay_txt);
				holder.barracksTime = (TextView) v
						.findViewById(R.id.barracks_text_time);
				holder.troop_power = (TextView) v
						.findViewById(R.id.barracks_troop_power);
				holder.troops_speed = (TextView) v
						.findViewById(R.id.barracks_troop_speed);
				holder.troop_pep = (TextView) v
						.findViewById(R.id.barracks_troop_pep);
				holder.troop_attck_code=(ProgressBar)v.findViewById(R.id.barrack_pb_attack);
				holder.troop_defend_a=(ProgressBar)v.findViewById(R.id.barrack_pb_defand_a);
				holder.troop_defend_b=(ProgressBar)v.findViewById(R.id.barrack_pb_defand_b);
				holder.des = (ImageView) v.findViewById(R.id.barracks_book);
				holder.conscriptLayout = (LinearLayout) v
						.findViewById(R.id.conscript);
				holder.conscriptFirstTime = (TextView) v
						.findViewById(R.id.conscript_first_time);
				holder.conscriptTotalTime = (TextView) v
						.findViewById(R.id.conscript_total_time);
				holder.conscriptCount = (TextView) v
						.findViewById(R.id.conscript_count);
				
				holder.troops_attack = (TextView) v
						.findViewById(R.id.brracks_code);
				holder.troops_defand = (TextView) v
						.findViewById(R.id.brracks_code_defend);
				holder.barracksIcon = (ImageView) v
						.findViewById(R.id.barracks_img);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			final ArmView armView = listArm.get(pos);
			holder.barracksName.setText(String.valueOf(armView.getArmName()));
			holder.barracksFood.setText(String.valueOf(armView.getFood()));
			holder.barracksIron.setText(String.valueOf(armView.getIron()));
			holder.barracksWood.setText(String.valueOf(armView.getWood()));
			holder.barracksClay.setText(String.valueOf(armView.getClay()));
			// Conscription seconds for this arm at pointID are multiplied by 1000L, so the
			// milliseconds are computed as a long.
			holder.barracksTime.setText(Utils.getTime(Armies
					.getConscriptionSeconds(armView.getTraining(), pointID) * 1000L));
			holder.troop_power.setText(String.valueOf(armView.getBusload()));
			holder.troops_speed.setText(String.valueOf(armView.getVelocity()));
			holder.troop_pep.setText(String.valueOf(armView.getUpkeep()));
			
			// isShow flips on the first getView call, so only that call makes the info icon
			// visible and wires its click; recycled views keep whatever visibility they had.
			if (isShow == false) {
				isShow = true;
				holder.des.setVisibility(View.VISIBLE);
				holder.des.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDesOfRes();
					}
				});
			}
			
			holder.troop_attck_code.setProgress(armView.getAttack());
			holder.troop_defend_a.setProgress(armView.getDefend_I());
			
			// Attack and defense science levels for this arm in the current city, or 0 and 0 when
			// none exists.
			CityMilitaryScience ms=Armies.getCityMilitaryScience(armView.getArmId(), user.getCurrentCity());
			if(ms!=null){
				holder.troops_attack.setText(Integer.toString(ms.getAttackLevel()));
				holder.troops_defand.setText(Integer.toString(ms.getDefendLevel()));
			}else{				
				holder.troops_attack.setText("0");
				holder.troops_defand.setText("0");
			}						
			
			holder.troop_defend_b.setProgress(armView.getDefend_C());
			
			holder.barracksIcon.setImageDrawable(gameResource.getTroopBitmap(
					BarracksActivity.this, armView.getArmId()));
			// 招兵队列
			holder.conscriptLayout.setTag(armView.getArmId());
			// The arm id stored as the tag on conscriptLayout lets the timer callbacks check that
			// a recycled row still shows the same arm before they write to it.
			final ConscriptionQueue queue = Armies
					.getFirstConscriptionQueue(armView.getArmId(),
							user.getCurrentCity());
			if (queue != null) {
				holder.conscriptLayout.setVisibility(View.VISIBLE);
				holder.count = Armies.getAllCountConscriptionQueue(
						armView.getArmId(), user.getCurrentCity());
				holder.conscriptCount.setText(String.valueOf(holder.count));
				// Total time is the last queued unit's time minus now.
				long time = Armies.getLastTime(armView.getArmId(),
						user.getCurrentCity())
						- MConsCalculate.getCurrentTime();
				holder.conscriptTotalTime.setText(Utils.getTime(time));
				final Holder h = holder;
				// Each bind with a queue starts a new timer that counts down to the next unit and
				// ticks every second.
				CountDownTimer c = new CountDownTimer(queue.getNextUnit()
						.getTime() - MConsCalculate.getCurrentTime(), 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (h.conscriptLayout.getTag().equals(
								armView.getArmId())) {
							h.conscriptFirstTime.setText(Utils.getTime(millisUntilFinished));
						}
					}

					@Override
					public void onFinish() {
						// When the next unit is done, this posts UPDATE so the activity's adapter
						// redraws.
						if (h.conscriptLayout.getTag().equals(
								armView.getArmId())) {
							handler.sendEmptyMessage(UPDATE);
						}
					}
				};
				c.start();
			} else {
				holder.conscriptLayout.setVisibility(View.GONE);
			}
			return v;
		}
	}

	/**
	 * View lookups for one row, stored as the row view's tag.
	 */
	class Holder {
		public ImageView barracksIcon;
		public ImageView des;
		public ProgressBar troop_attck_code,troop_defend_a,troop_defend_b;
		public TextView barracksName;
		public TextView barracksFood;
		public TextView barracksIron;
		public TextView barracksWood;
		public TextView barracksClay;
		public TextView barracksTime;
		public LinearLayout conscriptLayout;
		public TextView conscriptFirstTime;// 招兵时间
		public TextView conscriptTotalTime;// 总共需要的时间
		public TextView conscriptCount;// 正在招募的数目
		public TextView troop_power;
		public TextView troops_speed;
		public TextView troops_attack;
		public TextView troops_defand;
		public TextView troop_pep;
		public int count;// 正在招募的数目
	}

	/**
	 * Shows the troop_ico_des layout in a dialog with a single close button.
	 */
	private void showDesOfRes() {
		View view = LayoutInflater.from(BarracksActivity.this).inflate(
				R.layout.troop_ico_des, null);
		AlertDialog.Builder b = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.new_12));
		b.setView(view);
		AlertDialog a = b.create();
		a.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.tabhost_close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		a.show();
	}

	/**
	 * Only delegates to the superclass.
	 */
	public void finish() {
		super.finish();
	}
}
