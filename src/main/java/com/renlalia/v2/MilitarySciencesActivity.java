/*
 * Shows the troop research list for one research type and lets the player either start a research
 * or pay to finish a pending one at once. onCreate hides the list and posts GETTROOPSRESEARCHCOST.
 * dispactch then posts UPDATEUI directly, or first sends a command to load the costs, and UPDATEUI
 * fills a UserRankAdapter from Armies.getResearchView. A list click checks prerequisites,
 * resources and the research queue, and then opens either a start dialog (GREATE, then
 * GREATEUPDATE) or a quick-finish dialog (NOWFINISHSCIENCE). The fields researchView, t and mtime
 * carry the selected item, a queue entry and the last countdown value between these steps.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Armies;
import com.renlalia.client.Build;
import com.renlalia.client.Buildings;
import com.renlalia.client.GameResource;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.ResearchView;
import com.renlalia.client.TroopsScienceQueue;
import com.renlalia.client.User;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MilitarySciencesActivity extends CustomizeListActivity {
	/**
	 * Message codes handled in dispactch; several are also passed with broadcast commands so the
	 * answer comes back under that code.
	 */
	private final int UPDATEUI = 10;
	private final int GETTROOPSRESEARCHCOST = 14;
	private final int GREATE = 15;
	private final int GREATEUPDATE = 16;
	private final int UPDATE = 18;
	private final int NOWFINISHSCIENCE =20;
	// Data
	private User user;
	/**
	 * 2 selects attack-level research and 3 defend-level research; any other value, including the
	 * default 1, is handled as basic research with building prerequisites.
	 */
	private int researchType; // Type of the research
	private GameResource gameResource;
	UserRankAdapter adapter;
	private static final String TAG = "MilitarySciencesActivity";
	/**
	 * Building point from the intent, -1 if absent; showDialog and Quick_finish look the Build up
	 * by it.
	 */
	private int pointID;
	View selectView;
	/**
	 * Format string that takes a building name and a level; getView wraps it in a coloured font
	 * tag for each prerequisite.
	 */
	private String req_format = null;
	/**
	 * Set to the countdown layout of whichever row was inflated last; UPDATE hides this layout.
	 */
	private LinearLayout conscriptLayout;
	/**
	 * Written both by GREATE, as the new queue entry, and by getView, as the pending entry for the
	 * row being drawn; GREATEUPDATE adds whatever it holds at that moment.
	 */
	TroopsScienceQueue t;
	/**
	 * The item last clicked; later dialogs and the NOWFINISHSCIENCE handler read it.
	 */
	ResearchView researchView = null;
	/**
	 * Milliseconds left at the most recent countdown tick of any visible row; it sets the
	 * quick-finish price and is sent with nowfinishscience.
	 */
	private long mtime;
	private int itempoint;
	private LinearLayout progressBar;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recruit_list_layout);

		// UI
		progressBar = (LinearLayout) findViewById(R.id.recruit_temp_layout);
		// The list stays hidden until UPDATEUI has data to show.
		this.getListView().setVisibility(View.GONE);

		// Data
		this.user = this.getUser_2();
		this.gameResource = this.getGameResource();
		this.pointID = this.getIntent().getIntExtra("pointID", -1);
		this.researchType = getIntent().getIntExtra("researchType", 1);
		
		req_format = getResources().getString(R.string.build_requires_format);

		// Loading goes through the handler, so the cost check runs in dispactch like every other
		// step.
		this.handler.sendEmptyMessage(this.GETTROOPSRESEARCHCOST);
	}

	/**
	 * Receives handler messages and command answers; for answers, strs[0] is "ok" on success, and
	 * otherwise strs[1] holds an error code.
	 */
	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case UPDATEUI:
			progressBar.setVisibility(View.GONE);
			Utils.debug(TAG,
					"user.getTrideID():" + this.user.getTrideID()
							+ ".....researchType:" + researchType);
			ArrayList<ResearchView> data = Armies.getResearchView(
					this.user.getTrideID(), researchType);
			// With no research items, a text header is added and the method returns without
			// setting an adapter.
			if (data.size() <= 0) {
				TextView noData = new TextView(MilitarySciencesActivity.this);
				noData.setText(getResources().getString(R.string.loading_72));
				getListView().addHeaderView(noData);
				break;
			}
			this.adapter = new UserRankAdapter(this, data);
			setListAdapter(this.adapter);
			this.getListView().setVisibility(View.VISIBLE);

			break;

		case GETTROOPSRESEARCHCOST: {
			// A null cost list means the costs are not loaded yet; the command carries UPDATEUI so
			// that the list is built once it answers.
			if (Armies.getListTroopsResearchCost() == null) {
				// 加载数据
				Orderbroadcast.sendCommand(MilitarySciencesActivity.this,
						UPDATEUI, "gettroopsresearchcost", new Object[] {});
			} else {
				// 直接加载
				this.handler.sendEmptyMessage(UPDATEUI);
			}
		}
			break;
		// 开始添加研究队列并更新游戏资源。
		case GREATE: {

			progress.setMessage(getResources().getString(R.string.loading_68));
			progress.show();
			// Only acts when an item was selected; the progress dialog is already showing either
			// way.
			if (researchView != null) {
				t = new TroopsScienceQueue();
				t.setID(researchView.getID());
				t.setScienceType(researchType);
				t.setCityID(user.getCurrentCity());
				t.setTroopID(researchView.getTroopID());
				t.setCompleted(false);
				// The due time is now plus the training time in seconds; for example, a training
				// time of 90 gives now + 90000 ms. The 1000L keeps the product in long arithmetic.
				t
						.setDueTime(new Date(
								MConsCalculate.getCurrentTime()
										+ researchView.getTrainingTime()
												.intValue() * 1000L));

				// The queued level is the next one: an attack level of 3 queues level 4. Basic
				// research queues level 0.
				if (researchType == 2) {
					t.setLevel(researchView.getAttackLevel().intValue() + 1);

				} else if (researchType == 3) {
					t.setLevel(researchView.getDefendLevel().intValue() + 1);
				} else
					t.setLevel(0);
				Utils.debug("MilitarySciencesActivity--------", t.getLevel()
						+ "-------");
				Orderbroadcast.sendCommand(MilitarySciencesActivity.this,
						GREATEUPDATE, "addtroopssciencequeue", new Object[] {
								JsonParseUtil.conventObjectToJson(t) });

			}
		}

			break;
		// 添加更新UI
		case GREATEUPDATE: {

			// Resources are fetched again because starting the research spent them. The entry is
			// then added to the local queue so checkResearch and the row countdown see it.
			Orderbroadcast.sendCommand("getresource", user.getCurrentCity());

			progress.dismiss();
			user.getTroopsScienceQueue().add(t);
			adapter.notifyDataSetChanged();
		}

			break;
		case UPDATE:
			// Sent by a row timer when it finishes; it hides the layout held in the
			// conscriptLayout field and redraws the rows.
			conscriptLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			break;
			// 立即完成
		case NOWFINISHSCIENCE:
			//完成指定研究
			Log.v(TAG, "sck:NOWFINISHSCIENCE");
			// On success, every matching queue entry is made due now, the shown level is raised
			// for attack or defend research, and the activity closes.
			if (strs[0].equals("ok")) {
				Toast.makeText(this, R.string.loading_114, Toast.LENGTH_LONG).show();
				Log.v(TAG, "sck:nowfinsh"+this.researchType);
				this.nowfinsh( this.researchView);
				// Basic research has no level to raise.
				if(researchType == 1)	;
				else if(researchType== 2)
				{
					researchView.setAttackLevel(researchView.getAttackLevel()+1);
				
				}
				else if(researchType== 3){
					researchView.setDefendLevel(researchView.getDefendLevel()+1);
				}
				finish();
				
			} else {
				// 错误处理
				if (strs[1].equals("-8")) {
					progress.dismiss();
					Utils.getToastShort(this, R.string.loading_85).show();
				} else if(strs[1].equals("-86")){
					progress.dismiss();
					Utils.getToastShort(this, R.string.msg_222).show();
				}
				else if(strs[1].equals("-85")){
					progress.dismiss();
					Utils.getToastShort(this, R.string.msg_223).show();
				}
			}
			break;
		default:
			break;
		}
	}


	/**
	 * For attack and defend research the passed message is replaced, so only basic research shows
	 * the text built in onListItemClick.
	 */
	private void showDialog(String msg) {
		String title = this.getResources()
				.getString(R.string.loading_73);
		// The building's level caps the research level. With building level 5, an attack level of
		// 5 is refused with a toast, while 4 offers an upgrade to 5.
		Build build = this.user.getBuild(pointID);
		int level = build.getLevel();
		if (researchType == 2) {
			// 攻
			if (level <= this.researchView.getAttackLevel().intValue()) {
				Toast.makeText(
						this,
						this.getResources().getString(R.string.loading_74,
								build.getBuildName()), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			msg = this.getResources().getString(R.string.loading_75,
					this.researchView.getName(),
					this.researchView.getAttackLevel() + 1);
		} else if (researchType == 3) {
			// 防
			if (level <= this.researchView.getDefendLevel().intValue()) {
				msg = this.getResources().getString(R.string.loading_76,
						build.getBuildName());
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				return;
			}
			msg = this.getResources().getString(R.string.loading_77,
					this.researchView.getName(),
					this.researchView.getDefendLevel() + 1);
		} else {
			// 研究基本属性
			title = this.getResources().getString(R.string.loading_78);
		}
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(Html.fromHtml(msg));
		b.setPositiveButton(this.getResources().getString(
				R.string.server_btnOK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Confirming posts GREATE, which builds the queue entry from researchView.
				handler.sendEmptyMessage(GREATE);
				dialog.dismiss();
			}
		}).setNeutralButton(this.getResources().getString(
				R.string.server_btnCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancelling passes the button code to setResult and does not close the
						// activity.
						setResult(whichButton);
						dialog.cancel();
					}
				});
		AlertDialog alert = b.create();
		alert.show();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Stored in a field because the dialogs and the handler cases that follow work on this
		// item.
		this.researchView = (ResearchView) l.getItemAtPosition(position);
		Toast t = null;
		boolean buildFlag = true;
		Map<Integer, Integer> reqs = this.researchView.getPrerequisites();
		// Prerequisites are checked only for basic research. Each entry maps a building id to the
		// level it needs, compared against the user's highest level of that building; the first
		// shortfall shows a toast and stops the loop.
		if (reqs != null && this.researchType == 1) {
			Iterator<Map.Entry<Integer, Integer>> mapIter = reqs.entrySet()
					.iterator();
			while (mapIter.hasNext()) {

				Map.Entry<Integer, Integer> entry = (Map.Entry<Integer, Integer>) mapIter
						.next();
				// Going through a string gives back the same int values as the map entry.
				int armid = Integer.parseInt(entry.getKey() + "");
				int level = Integer.parseInt(entry.getValue() + "");
				int buuildLevel = this.user.getBuildMaxLevel(armid);
				if (buuildLevel < level) {
					String format = this.getResources().getString(
							R.string.loading_79);
					t = Toast.makeText(this, format, Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					buildFlag = false;
					t.show();
					break;
				}
			}
		}
		if (buildFlag) {
			// 判断资源
			if (!this.user.getCityInfo().CheckResouce(researchView.getWood(), researchView.getClay(), researchView.getIron(), researchView.getFood())) {
				t = Toast.makeText(this, this.getResources().getString(
								R.string.loading_17), Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				return;
			}

			// 判断研究队列
			if (this.checkResearch(this.researchType, this.user.getCurrentCity())) {

				if (checkQuickFinish(this.researchType, this.user.getCurrentCity(), this.researchView.getTroopID()))
					Quick_finish();

				else 
				{
					t = Toast.makeText(this, this.getResources().getString(R.string.loading_80),
							Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					return;
				}
			}
			else{
			selectView = v;
			// The dialog text is HTML: the name in green, a line break, the description and a
			// closing line that depends on the type.
			StringBuffer sb = new StringBuffer();
			sb.append("<font color = 'green'>" + this.researchView.getName()
					+ "</font>：");
			sb.append("<br/>");
			sb.append(this.researchView.getDescription());
			if (this.researchType == 1) {
				// 基本属性
				sb.append(this.getResources().getString(R.string.loading_81));
			} else {
				sb.append(this.getResources().getString(R.string.loading_82));
			}

			this.showDialog(sb.toString());
			}

		}
	}

	/**
	 * Check the research
	 */
	private boolean checkResearch(int scienceType, int cityID) {
		ArrayList<TroopsScienceQueue> troopsScienceList = this.user
				.getTroopsScienceQueue();
		int size = troopsScienceList.size();
		for (int i = 0; i < size; i++) {
			TroopsScienceQueue t = troopsScienceList.get(i);
			if (t.getScienceType().intValue() == scienceType
					&& t.getCityID().intValue() == cityID) {
				long time = t.getDueTime().getTime();
				if ((time > new Date().getTime()) && (!t.getCompleted())) {
					return true;
				} else {
					if (!t.getCompleted()) {
						t.setCompleted(true);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Also matches on troop id and looks only at the completed flag, not the due time. It relies
	 * on checkResearch having flagged the expired entries it reached.
	 */
	private boolean checkQuickFinish(int scienceType, int cityID, int troopID) {
		ArrayList<TroopsScienceQueue> troopsScienceList = this.user
				.getTroopsScienceQueue();
		int size = troopsScienceList.size();
		for (int i = 0; i < size; i++) {
			TroopsScienceQueue t = troopsScienceList.get(i);
			if (t.getScienceType().intValue() == scienceType
					&& t.getCityID().intValue() == cityID
					&& t.getTroopID().intValue() == troopID
					&& !t.getCompleted()) {
				return true;
			}
		}
		return false;
	}
	//用元宝加速
	void Quick_finish() {
		Log.v(TAG, "point0：" + pointID);
		Build b = this.user.getBuild(pointID);
		Log.v(TAG, "point1：" + (b != null ? b.getPointID() : null));
		if (b != null) {
			if (this.researchView != null) {
				this.openBUILD_UP_Dailog(this.getBuildTimes(this.mtime), b
						.getBuildName(), this.researchView);
			} else
				Log.v(TAG, "researchView为空，point：" + b.getPointID());
		} else
			Log.v(TAG, "build为空");
	}

	/**
	 * The parameter researchView shadows the field. On confirm it sends city, mtime, troop id and
	 * type, and the answer returns as NOWFINISHSCIENCE.
	 */
	void openBUILD_UP_Dailog(int point, String buildname,
			final ResearchView researchView) {
		CustomDialog.Builder b = new CustomDialog.Builder(this).setMessage(
				"您想用" + point + "元宝加速对" + buildname + "的立即完成");
		b.setTitle("立即完成");

		b.setPositiveButton(getResources().getString(R.string.server_btnOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(researchView!=null){
						progress.show();
						Utils.debug("*计费");
						Log.v(TAG, "sck:researchViewDEFLV="+researchView.getDefendLevel()+"Att:"+researchView.getAttackLevel()+"ID:"+researchView.getTroopID()+"type"+researchType);

						Log.v(TAG, "时间差为"+String.valueOf(researchView.getTrainingTime() - MConsCalculate.getCurrentTime()));
						Orderbroadcast.sendCommand(
								MilitarySciencesActivity.this,NOWFINISHSCIENCE, 
								"nowfinishscience"
		 						,new Object[] { user.getCurrentCity(),mtime,researchView.getTroopID(),researchType }
								);
						}
						Log.v(TAG, "sck:玩成");
						}
				});
		b.setNeutralButton(getResources().getString(R.string.server_btnCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.cancel();
					}
				}).create();
		b.show();
	}

	/**
	 * Moves the due time to now for every queue entry in the current city with the same troop id,
	 * whatever its science type. The next checkResearch then counts them as finished.
	 */
	private void nowfinsh(ResearchView researchView) {
		Log.v(TAG, "sck:nowfinsh");
		ArrayList<TroopsScienceQueue> ts = this.user
				.getTroopsScienceQueue();
		if (ts != null) {
			for (TroopsScienceQueue q : ts) {
				Log.v(TAG, "user.getCurrentCity()&& q.getTroopID()" + user.getCurrentCity()+"researchView.getTroopID()"+researchView.getTroopID());
				if (q.getCityID().intValue() == user.getCurrentCity()&& q.getTroopID() != null && q.getTroopID().equals(researchView.getTroopID()) ){
					q.setDueTime(new Date(MConsCalculate.getCurrentTime()));
				}
			}
		}

	}

	/**
	 * Draws one research item per row, including its costs, level, prerequisites and a live
	 * countdown while a research for it is pending.
	 */
	class UserRankAdapter extends ArrayAdapter<ResearchView> {
		protected LayoutInflater mInflater;

		public UserRankAdapter(Context context, List<ResearchView> objects) {
			super(context, R.layout.militarysciences_row, objects);
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int pos, View v, ViewGroup p) {
			Holder holder;
			// New rows get their views looked up once and kept in a Holder tag; recycled rows
			// reuse that Holder.
			if (v == null) {
				v = this.mInflater.inflate(R.layout.militarysciences_row, null);
				holder = new Holder();
				holder.imageView = (ImageView) v
						.findViewById(R.id.militarysciences_img);
				holder.nameTextView = (TextView) v
						.findViewById(R.id.militarysciences_name);
				holder.foodView = (TextView) v
						.findViewById(R.id.militarysciences_food_txt);
				holder.woodView = (TextView) v
						.findViewById(R.id.militarysciences_text_wood);
				holder.ironView = (TextView) v
						.findViewById(R.id.militarysciences_iron_txt);
				holder.clayView = (TextView) v
						.findViewById(R.id.militarysciences_clay_txt);
				holder.timeView = (TextView) v
						.findViewById(R.id.militarysciences_text_time);
				holder.descView = (TextView) v.findViewById(R.id.milisci_desc1);
				holder.desc2View = (TextView) v
						.findViewById(R.id.milisci_desc2);
				holder.numberView = (TextView) v
						.findViewById(R.id.militarysciences_code);
				holder.conscriptLayout = (LinearLayout) v
						.findViewById(R.id.conscript);
				holder.conscriptFirstTime = (TextView) v
						.findViewById(R.id.conscript_first_time);
				holder.conscriptTotalTime = (TextView) v
						.findViewById(R.id.conscript_total_time);
				holder.conscriptCount = (TextView) v
						.findViewById(R.id.conscript_count);
				conscriptLayout = holder.conscriptLayout;
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			final ResearchView rank = this.getItem(pos);

			// A non-null result means this item has a research pending in the current city and
			// type, and it drives the countdown part of the row.
			MilitarySciencesActivity.this.t = Armies.isResearch(rank.getID(),
					user.getCurrentCity(), researchType);
			if (researchType == 2) {
				holder.numberView.setText("" + rank.getAttackLevel());
			} else if (researchType == 3) {
				holder.numberView.setText("" + rank.getDefendLevel());
			}
			holder.imageView.setImageDrawable(gameResource.getTroopBitmap(MilitarySciencesActivity.this, rank.getID()));
			holder.timeView.setText(rank.getTimeOfTraining());
			holder.nameTextView.setText(rank.getName());
			// The troop id is kept as a tag so the timers below can tell whether this recycled row
			// still shows the same troop.
			holder.conscriptLayout.setTag(rank.getTroopID());
			final Holder h = holder;
			if (t != null) {

				holder.conscriptLayout.setVisibility(View.VISIBLE);
				// Shows the level step, for example "3<4" for a queued level of 4.
				holder.conscriptCount.setText((t.getLevel() - 1) + "<"
						+ t.getLevel());
				// The countdown runs from the time left until the due time and ticks once per
				// second; each tick also updates mtime for the quick-finish price.
				long time = t.getDueTime().getTime()
						- MConsCalculate.getCurrentTime();
				CountDownTimer c = new CountDownTimer(time,
						1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// only the row still showing this troop is updated
						if (h.conscriptLayout.getTag()
								.equals(rank.getTroopID())) {
							h.conscriptFirstTime.setText(Utils
									.getTime(millisUntilFinished));
							mtime = millisUntilFinished;

						}
					}

					@Override
					public void onFinish() {
						if (h.conscriptLayout.getTag()
								.equals(rank.getTroopID())) {
							handler.sendEmptyMessage(UPDATE);
						}
					}
				};
				c.start();
			} else {
				holder.conscriptLayout.setVisibility(View.GONE);
			}
			// A cost is drawn in red when the city has less of that resource than the item needs.
			if (user.getCityInfo().getClay() < rank.getClay()) {
				holder.clayView.setTextColor(Color.RED);
			}
			holder.clayView.setText(rank.getClay() + "");

			if (user.getCityInfo().getFood() < rank.getFood()) {
				holder.foodView.setTextColor(Color.RED);
			}
			holder.foodView.setText(rank.getFood() + "");

			if (user.getCityInfo().getIron() < rank.getIron()) {
				holder.ironView.setTextColor(Color.RED);
			}
			holder.ironView.setText(rank.getIron() + "");
			if (user.getCityInfo().getWood() < rank.getWood()) {
				holder.woodView.setTextColor(Color.RED);
			}
			holder.woodView.setText(rank.getWood() + "");
			holder.desc2View.setText(rank.getDescription());
			// For basic research, each prerequisite is listed in green if the user's highest
			// building level reaches the required level, and in red otherwise. A prerequisite
			// needing level 3 with the building at 2 shows in red.
			if (researchType == 1) {
				Map<Integer, Integer> reqs = rank.getPrerequisites();
				if (reqs == null || reqs.isEmpty()) {
					holder.descView.setVisibility(View.GONE);
				} else {
					StringBuilder req = new StringBuilder();
					req.append(MilitarySciencesActivity.this.getResources()
							.getString(R.string.buildrow_requires));
					Iterator<Map.Entry<Integer, Integer>> mapIter = reqs
							.entrySet().iterator();
					while (mapIter.hasNext()) {
						String color = null;
						Map.Entry<Integer, Integer> entry = (Map.Entry<Integer, Integer>) mapIter
								.next();

						// 取出 key 和 value
						int id = Integer.parseInt(entry.getKey() + "");
						int level = Integer.parseInt(entry.getValue() + "");
						if (user.getBuildMaxLevel(id) >= level) {
							color = "green";
						} else {
							color = "red";
						}

						req.append(String.format("<br/><font color='" + color
								+ "'>" + req_format + "</font>", Buildings
								.getBuildName(id), level));
					}
					holder.descView.setText(Html.fromHtml(req.toString()));
				}
			} else {
				holder.descView.setVisibility(View.GONE);
			}
			return v;
		}
	}

	/**
	 * Divides the remaining milliseconds by 720000 with integer division, with a minimum of 1. For
	 * example, 1,500,000 ms gives 2, and 300,000 ms gives 0, which is raised to 1.
	 */
	private int getBuildTimes(long mtime) {
		long ms = mtime / 720000;
		Log.v(TAG, "需要花费的元宝数为：" + ms);
		if (ms == 0) {
			ms = 1;
			return (int) ms;
		}
		return (int) ms;
	}

	/**
	 * View cache for one row, stored as the row's tag by getView.
	 */
	class Holder {
		ImageView imageView;
		TextView woodView;
		TextView clayView;
		TextView ironView;
		TextView foodView;
		TextView timeView;
		TextView descView;
		TextView desc2View;
		TextView nameTextView;
		TextView numberView;
		public TextView conscriptFirstTime;
		public TextView conscriptTotalTime;
		public TextView conscriptCount;
		public LinearLayout conscriptLayout;
	}

}
