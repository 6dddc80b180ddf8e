/*
 * Lets the player choose how many troops of each arm to conscript in the current city and submits
 * the choice as a conscription queue. Commands go out through Orderbroadcast, and their replies
 * come back into dispactch under the code given when sending. GETMEDICAL requests data whose
 * reply, UPDATEUI, builds the row list. BARRACKSBUILD sets the due time and runs Conscription, and
 * the 4665 reply updates resources and leads to SUCCESS, which closes the screen. Each row edits
 * one entry of mapBuildCount through a seek bar and a text field kept in step, after which
 * resetSeekBar re-limits the other rows and setResource totals the shown costs.
 */
package com.renlalia.v2;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Arm;
import com.renlalia.client.ArmView;
import com.renlalia.client.Armies;
import com.renlalia.client.CityTroop;
import com.renlalia.client.ConscriptionQueue;
import com.renlalia.client.GameResource;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.Medical;
import com.renlalia.client.Resource;
import com.renlalia.client.User;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 军队征集类
 */
public class BarracksBuildCopyOfActivity extends CustomizeListActivity {
	// 初始变量
	private final int UPDATEUI = 1010, UPDATEUI_B = 1011, BARRACKSBUILD = 1013,
			SUCCESS = 1015, FAIL = 1016, GETMEDICAL = 1; // infoUpdate numerical
															// value
	// 变量
	private UserRankAdapter adapter;
	/**
	 * Arms shown as rows; getCount and getView index into it, and it is rebuilt on each UPDATEUI
	 * or UPDATEUI_B.
	 */
	private List<ArmView> armiesList; // list
	/**
	 * Page-wide cost totals, written only by setResource.
	 */
	private TextView ironView, woodView, foodView, clayView; // resource
																// element
	private Date lastTime;
	private User user;
	/**
	 * Holds the last queue entry Conscription created; every entry also goes into that call's
	 * local queue list.
	 */
	ConscriptionQueue q;
	/**
	 * Arm id to the count chosen for it: getDate seeds each arm with 0, the row controls write it
	 * and Conscription reads it. getView unboxes the entry for its arm, so the arm must be seeded
	 * first.
	 */
	private Map<Integer, Integer> mapBuildCount = new HashMap<Integer, Integer>();
	/**
	 * Arm id to the holder of the row most recently built for it; resetSeekBar and setResource
	 * walk only these rows.
	 */
	private Map<Integer, Holder> holderlist = new HashMap<Integer, Holder>();
	/**
	 * Source of the troop icons drawn in each row.
	 */
	private GameResource gameResource;
	PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.barrack_build_list_layout);
		user = super.getUser_2();
		gameResource = MGameApplication.Instance().getGameResource();

		Button closes = (Button) findViewById(R.id.barrack_build_close);
		ironView = (TextView) findViewById(R.id.barracks_build_all_iron_txt);
		woodView = (TextView) findViewById(R.id.barracks_build_all_text_wood);
		foodView = (TextView) findViewById(R.id.barracks_build_all_food_txt);
		clayView = (TextView) findViewById(R.id.barracks_build_all_clay_txt);

		closes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BarracksBuildCopyOfActivity.this.finish();
			}
		});

		Button create = (Button) findViewById(R.id.barrack_build_create);
		create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The create button only shows the progress dialog here; the dialog is later
				// dismissed by Conscription on a refusal or by SUCCESS.
				progress.setMessage(getResources().getString(
						R.string.loading_barraks));
				progress.show();
			}
		});
		// Starts the data load; the reply comes back through dispactch as UPDATEUI.
		handler.sendEmptyMessage(GETMEDICAL);
	}

	// 当用户点击征兵时执行
	private void Conscription() {
		// Needs lastTime set, which BARRACKSBUILD does just before calling. The first pass totals
		// the cost, and the second builds queue entries only if the city can pay.
		List<ConscriptionQueue> queue = new ArrayList<ConscriptionQueue>();// ConscriptionQueue
																			// 序列
		Resource chkResonce = new Resource(0, 0, 0, 0);
		int allCount = 0;
		int count = 0;
		for (Iterator<Integer> i = mapBuildCount.keySet().iterator(); i
				.hasNext();) {
			int t = i.next();
			Arm arm = Armies.getArm(t);
			count = mapBuildCount.get(t);
			// Only positive counts add cost; e.g. counts {1:3, 2:0} where arm 1 costs 50 wood give
			// wood 150 and allCount 3, while arm 2 adds nothing.
			if (count != 0 && count > 0) {
				chkResonce
						.setWood(chkResonce.getWood() + arm.getWood() * count);
				chkResonce
						.setClay(chkResonce.getClay() + arm.getClay() * count);
				chkResonce
						.setIron(chkResonce.getIron() + arm.getIron() * count);
				chkResonce.setFood(chkResonce.getFood() + arm.getFood() * count);
				allCount += count;
			}
		}

		// Nothing chosen: tell the user and close the dialog opened by the create button.
		if (allCount == 0) {
			Utils.getToastLong(
					BarracksBuildCopyOfActivity.this,
					R.string.loading_16).show();
			progress.dismiss();
		} else {// 有征兵数据，征兵总数大于零
			if (user.CheckResouce(chkResonce.getWood(), chkResonce.getClay(),
					chkResonce.getIron(), chkResonce.getFood())) {// 检查资源是否够
				// A due time already in the past is moved up to now, so new entries never start
				// earlier than the current time.
				if (lastTime.before(new Date(MConsCalculate.getCurrentTime()))) {// 检查征兵时间是否已经过了
					lastTime = new Date(MConsCalculate.getCurrentTime());// 已过的话时间改为现在
				}
				for (int t : mapBuildCount.keySet()) {// 列出一条征兵数据列
					Arm arm = Armies.getArm(t);
					if (arm != null && mapBuildCount.get(t) > 0) {
						q = new ConscriptionQueue();// 建立一条ConscriptionQueue
						q.setCompleted(false);// 未完成
						// Every entry created in this pass shares the same Date instance as its
						// due time.
						q.setDueTime(lastTime);// 到期时间
						q.setTotal(mapBuildCount.get(t));// 取出某一兵种征兵数
						q.setTroopID(t);// 某一兵种id
						queue.add(q);// 放到queue序列中
					}
				}

				List<ConscriptionQueue> src = Armies.getConscriptList(); // Armies数据中取出ConscriptionQueue表
				// With no list yet, the new entries become the list; otherwise they are appended
				// after the entries already queued.
				if (src == null) {
					Armies.setConscriptList(queue);// 没有ConscriptionQueue序列放进来
				} else {
					Utils.debug("source:"
							+ Armies.getConscriptList().size());
					// After the local list is updated, the JSON of just the new entries is sent
					// with code 4665, whose reply dispactch handles.
					src.addAll(queue);// 放到Armies中的原来征兵队列中
				}
				// 后台存入
				Orderbroadcast.sendCommand(4665, "addconscriptionqueue",
						new Object[] { JsonParseUtil.conventObjectToJson(queue) });
			} else {
				// Not enough resources: nothing is queued or sent.
				Utils.getToastLong(
						BarracksBuildCopyOfActivity.this,
						R.string.loading_17).show();
				progress.dismiss();
			}
		}
	}

	@Override
	public void dispactch(Message msg, String[] value) {
		switch (msg.what) {
		case GETMEDICAL:
			// The reply to this request arrives as UPDATEUI with its data in value[0].
			Orderbroadcast.sendCommand(
					BarracksBuildCopyOfActivity.this,
					UPDATEUI,
					"disabledcamp", new Object[] { user.getCurrentCity() });
			break;
		case UPDATEUI:
			ArrayList<Medical> medicallist = (ArrayList<Medical>) JsonParseUtil
					.parse(value[0], Medical.class);
			// The row list and adapter are rebuilt from scratch, and getDate puts a 0 count for
			// each arm in armiesList.
			armiesList = new ArrayList<ArmView>();
			getDate();
			adapter = new UserRankAdapter(this);
			setListAdapter(adapter);
			break;

		case UPDATEUI_B:
			armiesList = new ArrayList<ArmView>();
			getDate();
			adapter = new UserRankAdapter(this);
			setListAdapter(adapter);
			break;
		case BARRACKSBUILD:
			// value[0] carries the time the new conscription entries start from.
			lastTime = new Date(Utils.getParseTime(value[0]));
			Conscription();
			break;
		case SUCCESS:
			// The dialog is dismissed only while the activity is not already finishing; finish
			// runs in either case.
			if (this != null && !BarracksBuildCopyOfActivity.this.isFinishing())
				if (progress.isShowing())
					progress.dismiss();
			finish();
			break;
		case FAIL:
			Utils.getToastShort(BarracksBuildCopyOfActivity.this,
					R.string.loading_15).show();
			break;
		// Reply to addconscriptionqueue. A parsed Resource updates the user at once; otherwise
		// resources are fetched with getresource, whose reply also comes back as SUCCESS.
		case 4665:
			Resource res = (Resource) JsonParseUtil.parse(value[0],
					Resource.class);
			if (res != null) {
				user.updateResource(res);
				handler.sendEmptyMessage(SUCCESS);
			} else {
				Orderbroadcast.sendCommand(BarracksBuildCopyOfActivity.this,
						SUCCESS, "getresource", new Object[] { user.getCurrentCity() });
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	/**
	 * Views of one row, kept per arm in holderlist.
	 */
	final class Holder {
		public ImageView barracksIcon, icoView;
		public TextView nameView, ironView, woodView, foodView, clayView;
		public EditText countView;
		public SeekBar seekBar;
	}

	/**
	 * Builds a CityTroop for each non-null Medical, costing a tenth of the arm's unit cost by
	 * integer division, e.g. clay 125 gives 12. Armies.getArm must return an arm for each
	 * Medical's id.
	 */
	private void getMapMedical(ArrayList<Medical> mlist) {
		for (int i = 0; i < mlist.size(); i++) {
			Medical medical = mlist.get(i);
			if (medical != null) {
				ArrayList<CityTroop> toops = new ArrayList<CityTroop>();
				Arm arm = Armies.getArm(medical.getArmsID());
				CityTroop troop = new CityTroop();
				troop.setTroopID(medical.getArmsID());
				troop.setQuantity(medical.getAmount());
				troop.setName(arm.getName());
				troop.setCityID(user.getCurrentCity());

				troop.setUserID(medical.getBattleID());
				troop.setClay(arm.getClay().intValue() / 10);
				troop.setFood(arm.getFood().intValue() / 10);
				troop.setIron(arm.getIron().intValue() / 10);
				troop.setWood(arm.getWood().intValue() / 10);
				troop.setDate(medical.getAtime());
				if (toops != null) {
					toops.add(troop);
				} else {
					ArrayList<CityTroop> troops = new ArrayList<CityTroop>();
					troops.add(troop);
				}
			}
		}

	}

	/**
	 * Resets every arm in armiesList to a count of 0, so a rebuilt list starts with nothing
	 * chosen.
	 */
	public void getDate() {
		for (int i = 0; i < armiesList.size(); i++) {
			mapBuildCount.put(armiesList.get(i).getArmId(), 0);
		}
	}

	class UserRankAdapter extends BaseAdapter {
		protected LayoutInflater mInflater;

		public UserRankAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return armiesList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ArmView armView = armiesList.get(position);

			Holder holder = null;
			// Each row is inflated afresh so its views, listeners and seek bar maximum are bound
			// to this arm.
			convertView = null;
			// Always true after the reset above, so the branch that reads the tag back does not
			// run.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.barracks_build_row,
						null);
				holder = new Holder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.barrack_create_name);
				holder.icoView = (ImageView) convertView
						.findViewById(R.id.barrack_create_img);
				holder.seekBar = (SeekBar) convertView
						.findViewById(R.id.barrack_create_count_bar);
				holder.countView = (EditText) convertView
						.findViewById(R.id.barrack_create_count_num);
				holder.ironView = (TextView) convertView
						.findViewById(R.id.barracks_build_iron_txt);
				holder.woodView = (TextView) convertView
						.findViewById(R.id.barracks_build_text_wood);
				holder.foodView = (TextView) convertView
						.findViewById(R.id.barracks_build_food_txt);
				holder.clayView = (TextView) convertView
						.findViewById(R.id.barracks_build_clay_txt);

				holder.nameView.setText(armView.getArmName());
				holder.icoView.setImageDrawable(gameResource.getTroopBitmap(
						BarracksBuildCopyOfActivity.this, armView.getArmId()));
				// The maximum starts at what Armies.getCount returns for this arm with no choices
				// passed in; resetSeekBar may change it later.
				holder.seekBar.setMax(Armies.getCount(armView.getArmId(), null));

				final Holder boundHolder = holder;
				holder.seekBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								// Only user drags update the count field, costs and map;
								// setProgress calls from the text watcher or resetSeekBar arrive
								// with fromUser false and only refresh totals.
								if (fromUser) {
									// Setting the text fires the watcher, but the text then equals
									// the seek bar progress, so the watcher does nothing and no
									// loop forms.
									boundHolder.countView
											.setText(String.valueOf(progress));
									// Row cost is unit cost times count, e.g. 40 iron per unit at
									// progress 5 shows 200.
									boundHolder.ironView
											.setText(String.valueOf(armView.getIron()
													* progress));
									boundHolder.woodView
											.setText(String.valueOf(armView.getWood()
													* progress));
									boundHolder.clayView
											.setText(String.valueOf(armView.getClay()
													* progress));
									boundHolder.foodView
											.setText(String.valueOf(armView.getFood()
													* progress));
									mapBuildCount.put(armView.getArmId(), progress);
									boundHolder.countView.requestFocus();
									// Puts the cursor at the end of the new number.
									boundHolder.countView
											.setSelection(boundHolder.countView
													.getText().toString()
													.length());
									resetSeekBar(armView.getArmId(), position);

								}

								setResource();
							}
						});
				// Set before the watcher is attached, so it triggers no callback.
				holder.countView.setText(String.valueOf(0));

				holder.countView.addTextChangedListener(new TextWatcher() {
					// Cursor position to restore after the text is rewritten; beforeTextChanged
					// sets it.
					int selection = 0;

					@Override
					public void afterTextChanged(Editable s) {
						// Text equal to the seek bar progress means the change came from the seek
						// bar or resetSeekBar, which already updated the state.
						if (!s.toString().equals(
								String.valueOf(boundHolder.seekBar
										.getProgress()))) {
							int count = 0;
							// Empty text counts as 0.
							if (s.toString().length() > 0) {
								count = Integer.parseInt(s.toString());
							}
							// A count above the maximum is clamped and the text rewritten; e.g.
							// max 20 and input 35 give 20 with the cursor after it. The rewrite
							// fires this watcher again from inside.
							if (count > boundHolder.seekBar.getMax()) {
								count = boundHolder.seekBar.getMax();
								s.replace(0, s.length(),
										String.valueOf(count));
								selection = s.length();
							}
							boundHolder.ironView
									.setText(String.valueOf(armView.getIron() * count));
							boundHolder.woodView
									.setText(String.valueOf(armView.getWood() * count));
							boundHolder.clayView
									.setText(String.valueOf(armView.getClay() * count));
							boundHolder.foodView
									.setText(String.valueOf(armView.getFood() * count));
							mapBuildCount.put(armView.getArmId(), count);
							boundHolder.countView.setSelection(selection);
							// Moves the seek bar to the count; its listener sees fromUser false
							// and only recomputes totals.
							boundHolder.seekBar.setProgress(count);
							resetSeekBar(armView.getArmId(), position);
							setResource();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						// A deletion leaves the cursor at start; an insertion puts it one past
						// start, after the typed character.
						if (count > 0) {
							selection = start;
						} else {
							selection = start + 1;
						}
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

				});

				convertView.setTag(holder);
				// Restores a count chosen earlier; setting it fires the watcher, which redraws the
				// costs and the seek bar.
				int built = mapBuildCount.get(armView.getArmId());
				if (built > 0) {
					holder.countView.setText(String.valueOf(built));
				}
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The newest holder replaces any earlier one for this arm.
			holderlist.put(armView.getArmId(), holder);
			return convertView;
		}
	}

	/**
	 * After one arm's count changes, recomputes the limit of every other shown arm from the
	 * current choices and applies it where it differs from the bar maximum.
	 */
	public void resetSeekBar(int currid, int position) {
		for (Iterator<Integer> i = holderlist.keySet().iterator(); i.hasNext();) {
			int t = i.next();
			SeekBar sk = holderlist.get(t).seekBar;
			if (t != currid) {
				int count = Armies.getCount(t, mapBuildCount);
				int sc_count = sk.getMax();
				if (count!=sc_count) {
					sk.setMax(count);
					sk.setProgress(0);
					// A choice above the new limit is cut down, e.g. 15 chosen with limit 10
					// becomes 10, and the row's costs are redrawn for 10.
					int chosen = Math.min(mapBuildCount.get(t), count);
					boolean clamped = chosen != mapBuildCount.get(t);
					if (clamped) {
						mapBuildCount.put(t, chosen);
						Holder h = holderlist.get(t);
						for (ArmView a : armiesList) {
							if (a.getArmId() == t) {
								h.ironView.setText(String.valueOf(a.getIron() * chosen));
								h.woodView.setText(String.valueOf(a.getWood() * chosen));
								h.clayView.setText(String.valueOf(a.getClay() * chosen));
								h.foodView.setText(String.valueOf(a.getFood() * chosen));
							}
						}
					}
					// Progress is set before the text, so when the count field's watcher fires,
					// text and progress already match and it returns at once.
					sk.setProgress(chosen);
					if (clamped) {
						holderlist.get(t).countView.setText(String.valueOf(chosen));
					}
				}
				
			}
		}
	}

	/**
	 * Totals come from each row's displayed cost text, not from mapBuildCount, so every cost view
	 * must hold an integer.
	 */
	public void setResource() {
		int iron, wood, clay, food;
		clay = 0;
		food = 0;
		wood = 0;
		iron = 0;
		for (Iterator<Integer> i = holderlist.keySet().iterator(); i.hasNext();) {
			int t = i.next();
			clay += Integer.parseInt(holderlist.get(t).clayView.getText()
					.toString());
			food += Integer.parseInt(holderlist.get(t).foodView.getText()
					.toString());
			wood += Integer.parseInt(holderlist.get(t).woodView.getText()
					.toString());
			iron += Integer.parseInt(holderlist.get(t).ironView.getText()
					.toString());
		}
		ironView.setText(String.valueOf(iron));
		woodView.setText(String.valueOf(wood));
		clayView.setText(String.valueOf(clay));
		foodView.setText(String.valueOf(food));
	}

	@Override
	public void finish() {
		super.finish();
	}
}
