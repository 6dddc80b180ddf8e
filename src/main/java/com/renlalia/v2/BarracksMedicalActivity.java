/*
 * Lists the current city's troops that are waiting for medical treatment, grouped by battle, and
 * sends treatment orders for them. onCreate posts GETMEDICAL. dispactch then sends the
 * disabledcamp command with UPDATEUI as its code; that branch parses the reply into Medical
 * records, getMapMedical groups them into map, and updateUI draws them. Tapping a troop opens
 * show, whose positive button caches the chosen troops and sends medicaltroops under the MEDICAL
 * code. The MEDICAL branch then lowers or removes that troop in map and redraws. curBattleId,
 * curArmid, count, isCan and the isCleck/isShor flags carry state from the dialog to that reply.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Arm;
import com.renlalia.client.Armies;
import com.renlalia.client.CityTroop;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.Medical;
import com.renlalia.client.User;
import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.MyGridView;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BarracksMedicalActivity extends CustomizeActivity {
	// 急救部队信息
	private final int GETMEDICAL = 2;
	/**
	 * Code under which the disabledcamp reply is handled; its strs[0] is the JSON list of Medical
	 * records.
	 */
	private final int UPDATEUI = 110;
	/**
	 * Code under which the medicaltroops reply is handled; a first string equal to "ok" means
	 * success.
	 */
	private final int MEDICAL = 12;
	private final int GETTROOPS_OK = 13;
	/**
	 * Posted after an order is sent so that the progress dialog opens through the handler rather
	 * than directly inside the dialog callback.
	 */
	private final int OPENPROGRESS = 14;

	private ProgressBar bar;
	private User user = null;

	/**
	 * Battle id to the troops waiting from that battle. Each list is created holding one troop,
	 * and the MEDICAL branch drops a key once its list empties, so updateUI can read
	 * troops.get(0).
	 */
	private Map<Integer, ArrayList<CityTroop>> map;
	/**
	 * False when the cost last shown in a dialog exceeds any one of the city's wood, clay, iron or
	 * food; the positive buttons refuse to send while it is false.
	 */
	private boolean isCan = true;
	/**
	 * Quantity of the tapped troop taken just before its dialog overwrites it with the chosen
	 * amount; the MEDICAL branch subtracts from it.
	 */
	private int count = -1;

	/**
	 * Troop id chosen in the grid, or -1 when a whole battle is treated at once through addButton.
	 */
	private int curArmid;
	private int curBattleId;
	/**
	 * Chosen quantity per troop, keyed by the troop id as a string; show's callback reads it with
	 * getInt, which yields 0 for ids never set.
	 */
	private Bundle mapSendTroops;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rallypoint_layout);
		bar = (ProgressBar) findViewById(R.id.progress_bar);
		user = this.getUser_2();
		handler.sendEmptyMessage(GETMEDICAL);

	}

	/**
	 * Rebuilds the whole list from map on every call, so it must follow any change to map. It
	 * shows the hours since each battle's first troop was dated, then that battle's troop grid and
	 * a separator.
	 */
	protected void updateUI() {
		if (bar != null) {
			bar.setVisibility(View.GONE);
		}
		boolean hasRally = false;
		LinearLayout line = (LinearLayout) findViewById(R.id.rallpoint_content);
		// Clears the views of the previous draw so that battles are not added twice after a
		// redraw.
		line.removeAllViewsInLayout();
		line.setGravity(Gravity.CENTER_HORIZONTAL);

		addTitle(line, getString(R.string.t_40));
		addTitle(line, getString(R.string.tt_110));

		Iterator<Integer> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			int battleId = iterator.next();
			ArrayList<CityTroop> troops = map.get(battleId);
			// Whole hours, truncated: a difference of 7,200,000 ms gives 2, and 5,400,000 ms gives
			// 1.
			long h = (MConsCalculate.getCurrentTime() - troops.get(0).getDate().getTime()) / (3600 * 1000);
			addTitle(line, getString(R.string.t_39, (int) h));
			// 部队
			addTroopGrid(line, troops);
			hasRally = true;
			addLine(line);
		}
		// Shown only when map has no battles, for example after the last troop has been treated.
		if (!hasRally) {
			addTitle(line, getResources().getString(R.string.loading_92));
			addLine(line);
		}
	}

	/**
	 * 部队头标题
	 * 
	 * @param parent
	 * @param title
	 */
	protected void addTitle(ViewGroup parent, String title) {
		TextView tv = new TextView(this);
		tv.setText(title);
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 1f;
		tv.setLayoutParams(lp);
		parent.addView(tv, lp);
	}

	// 部队
	protected void addTroopGrid(ViewGroup parent, final ArrayList<CityTroop> list) {
		// A tap opens show for a list holding just the tapped troop. It records the troop id as
		// curArmid and, through getUserID, the battle id that getMapMedical stored there.
		final MyGridView gv = new MyGridView(this);
		final TroopGridAdapter myTroopAdapter = new TroopGridAdapter(this);
		myTroopAdapter.setList(list);
		gv.setAdapter(myTroopAdapter);
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gv.setVerticalSpacing(10);
		gv.setHorizontalSpacing(10);
		gv.setColumnWidth(90);
		gv.setNumColumns(GridView.AUTO_FIT);
		// isCleck inside show makes extra taps do nothing while a dialog is open.
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Utils.debug(TAG, "setOnItemClickListener");
				if (adapterView != null && adapterView.getItemAtPosition(position) != null) {
					CityTroop ct = (CityTroop) adapterView.getItemAtPosition(position);
					ArrayList<CityTroop> troops = new ArrayList<CityTroop>();
					troops.add(ct);
					curArmid = ct.getTroopID();// 部队ID
					curBattleId = ct.getUserID();

					show(troops);
				}
			}
		});
		parent.addView(gv, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	// 分割线
	protected void addLine(ViewGroup parent) {
		View v = new View(this);
		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.listseparator));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		parent.addView(v, params);
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		// Runs for codes posted on handler and for command replies; strs carries the reply
		// strings.
		switch (msg.what) {
		case GETMEDICAL:
			Orderbroadcast.sendCommand(this, UPDATEUI, "disabledcamp", new Object[] { user.getCurrentCity() });// 获取急救部队
			break;
		case UPDATEUI:
			// Rebuilds map from scratch, so any quantities changed locally are replaced by what
			// the server reports.
			ArrayList<Medical> medicallist = (ArrayList<Medical>) JsonParseUtil.parse(strs[0], Medical.class);
			getMapMedical(medicallist);
			updateUI();
			break;
		case MEDICAL:
			// Closes the progress dialog that OPENPROGRESS opened before the order went out.
			progress.dismiss();
			if (strs.length > 0 && strs[0].equals("ok")) {

				Utils.getToastShort(this, R.string.t_37).show();
				if (curArmid != -1) {
					// The caught troop's quantity is the amount sent, because show sets it just
					// before caching. When count was larger, the difference is what is left: 50
					// waiting with 20 treated leaves 30, while treating all 50 removes the troop.
					ArrayList<CityTroop> troops = map.get(curBattleId);
					for (int i = 0; i < troops.size(); i++) {
						CityTroop troop = troops.get(i);
						if (troop.getTroopID() == curArmid) {
							if (count > troop.getQuantity()) {
								troop.setQuantity(count - troop.getQuantity());
							} else
								troops.remove(troop);
						}
					}
					// A battle with no troops left is dropped so that updateUI never reads
					// troops.get(0) on an empty list.
					if (troops.size() == 0)
						map.remove(curBattleId);
				} else
					map.remove(curBattleId);

				updateUI();

			} else {
				Utils.getToastShort(this, R.string.t_38).show();
			}
			break;
		case OPENPROGRESS:
			progress.show();
			break;
		case GETTROOPS_OK:
			progress.dismiss();
			// Goes back into the UPDATEUI branch, which parses strs[0] and redraws.
			handler.sendEmptyMessage(UPDATEUI);
			break;
		default:
			break;
		}

	}

	/**
	 * Replaces map with a new map grouped by battle id, so each call starts empty; null records
	 * are skipped.
	 */
	private void getMapMedical(ArrayList<Medical> medicallist) {
		map = new HashMap<Integer, ArrayList<CityTroop>>();
		for (int i = 0; i < medicallist.size(); i++) {
			Medical medical = medicallist.get(i);
			if (medical != null) {
				ArrayList<CityTroop> toops = map.get(medical.getBattleID());
				Arm arm = Armies.getArm(medical.getArmsID());
				// The battle id is stored in the troop's user id field, which is how the grid
				// click later recovers curBattleId.
				CityTroop troop = new CityTroop();
				troop.setTroopID(medical.getArmsID());
				troop.setQuantity(medical.getAmount());
				troop.setName(arm.getName());
				troop.setCityID(user.getCurrentCity());
				troop.setUserID(medical.getBattleID());
				// Treatment cost per unit is a tenth of the arm's cost, using integer division: a
				// clay cost of 125 gives 12, and anything under 10 gives 0.
				troop.setClay(arm.getClay() / 10);
				troop.setFood(arm.getFood() / 10);
				troop.setIron(arm.getIron() / 10);
				troop.setWood(arm.getWood() / 10);
				troop.setDate(medical.getAtime());
				if (toops != null)
					toops.add(troop);
				else {
					// The first troop of a battle creates its list, and later troops of the same
					// battle are appended to it.
					ArrayList<CityTroop> toops1 = new ArrayList<CityTroop>();
					toops1.add(troop);
					map.put(medical.getBattleID(), toops1);
				}
			}
		}
	}

	// 加入治疗
	public void addButton(ViewGroup parent, final int battleId, final ArrayList<CityTroop> troops) {
		// Treats every troop of one battle: curArmid -1 makes show2 send only the battle id.
		Button btn = new Button(this);
		btn.setBackgroundResource(R.drawable.comm_button);
		btn.setTextColor(Color.WHITE);
		btn.setText(getResources().getString(R.string.t_36));
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				curBattleId = battleId;
				curArmid = -1;
				show2(troops);
			}
		});
		LinearLayout line = new LinearLayout(this);
		line.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(lp);
		addTitle(line, "");
		line.addView(btn, lp);
		parent.addView(line, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * isCleck is true while a dialog is open so that a second one is not stacked; isShor stops a
	 * second press of the positive button from sending again.
	 */
	private boolean isCleck;
	private boolean isShor;

	/**
	 * Opens the dialog for one troop. The TroopsAdapter writes chosen amounts into mapSendTroops
	 * and calls callback, which re-sums their cost and recolours the totals.
	 */
	private void show(final ArrayList<CityTroop> troops) {
		if (!isCleck) {
			isCleck = true;
			isShor = true;
			LayoutInflater li = LayoutInflater.from(this);
			View view = li.inflate(R.layout.recall_troops_list_layout, null);

			TextView tvWood = (TextView) view.findViewById(R.id.barracks_build_all_text_wood);

			TextView tvClay = (TextView) view.findViewById(R.id.barracks_build_all_clay_txt);

			TextView tvIron = (TextView) view.findViewById(R.id.barracks_build_all_iron_txt);

			TextView tvFood = (TextView) view.findViewById(R.id.barracks_build_all_food_txt);
			ListView lv = (ListView) view.findViewById(R.id.recall_list);
			mapSendTroops = new Bundle();
			// The fourth argument is passed as false; the code shown gives no further meaning for
			// it.
			TroopsAdapter adapter = new TroopsAdapter(this, troops, mapSendTroops, false) {
				@Override
				public void callback() {
					Iterator<String> keyset = mapSendTroops.keySet().iterator();

					int wood = 0;
					int iron = 0;
					int food = 0;
					int clay = 0;
					while (keyset.hasNext()) {
						String troopId = String.valueOf(keyset.next());
						// Keys are troop ids as strings, so each one is parsed back to compare it
						// with the troops in the list.
						int quantity = mapSendTroops.getInt(troopId);
						Utils.debug(TAG, "troopId:" + troopId + ",quantity:" + quantity);
						if (quantity == 0)
							continue;
						for (CityTroop troop : troops) {
							if (troop.getTroopID() == Integer.parseInt(troopId)) {

								// Adds per-unit cost times quantity: 3 wood per unit with 20
								// chosen adds 60 wood.
								wood += troop.getWood() * quantity;
								iron += troop.getIron() * quantity;
								food += troop.getFood() * quantity;
								clay += troop.getClay() * quantity;
							}
						}
					}

					// Starts as true on each recompute so that a lower choice can re-enable
					// sending after an earlier overrun.
					isCan = true;
					tvWood.setText(String.valueOf(wood));
					if (wood > user.getCityInfo().getWood()) {
						tvWood.setTextColor(Color.RED);
						isCan = false;
					} else {
						tvWood.setTextColor(Color.rgb(51, 204, 0));
					}

					tvClay.setText(String.valueOf(clay));
					if (clay > user.getCityInfo().getClay()) {
						tvClay.setTextColor(Color.RED);
						isCan = false;
					} else {
						tvClay.setTextColor(Color.rgb(51, 204, 0));
					}

					tvIron.setText(String.valueOf(iron));
					if (iron > user.getCityInfo().getIron()) {
						tvIron.setTextColor(Color.RED);
						isCan = false;
					} else {
						tvIron.setTextColor(Color.rgb(51, 204, 0));
					}

					tvFood.setText(String.valueOf(food));
					if (food > user.getCityInfo().getFood()) {
						tvFood.setTextColor(Color.RED);
						isCan = false;
					} else {
						tvFood.setTextColor(Color.rgb(51, 204, 0));
					}

				}
			};
			lv.setAdapter(adapter);

			CustomDialog.Builder b = new CustomDialog.Builder(this).setTitle(getString(R.string.t_36)).setContentView(view);

			b.setPositiveButton(getResources().getString(R.string.t_36), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					if (isCan) {
						if (isShor) {
							isShor = false;

							// Taken before setQuantity below changes troops.get(0), so it keeps
							// the amount waiting before the order.
							count = troops.get(0).getQuantity();
							if (curArmid == -1) {
								Orderbroadcast.sendCommand(BarracksMedicalActivity.this, MEDICAL, "medicaltroops", new Object[] { curBattleId });
								CacheMgr.addCache("_medical_troops", troops);
							} else {

								int typcount = mapSendTroops.getInt(String.valueOf(curArmid));

								// With nothing chosen, the dialog closes without sending and
								// isCleck is reset so that another troop can be tapped.
								if (typcount == 0) {
									isCleck = false;
									dialog.dismiss();
									return;
								}

								// The cached list carries the amount actually chosen, not the
								// amount available. It is cached before sending, as the reply reads it.
								troops.get(0).setQuantity(typcount);
								CacheMgr.addCache("_medical_troops", troops);
								Orderbroadcast.sendCommand(BarracksMedicalActivity.this, MEDICAL, "medicaltroops", new Object[] { curBattleId, curArmid, typcount });
							}
							// isCleck is reset only after dismiss, so while the order is in flight
							// no new dialog can open from this path.
							handler.sendEmptyMessage(OPENPROGRESS);

							dialog.dismiss();
							isCleck = false;
						}
					} else {
						// The cost is over the city's stock, so nothing is sent and the dialog
						// stays open.
						Utils.getToastShort(BarracksMedicalActivity.this, R.string.loading_17).show();
					}
				}
			});

			b.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Resets the guard so that the grid can open a dialog again.
					isCleck = false;
				}
			});

			b.create().show();
		}
	}

	/**
	 * Opens the dialog for all troops of one battle at their full quantities. The cost totals are
	 * computed once, because nothing here lets the amount change.
	 */
	private void show2(final ArrayList<CityTroop> troops) {
		if (!isCleck) {
			isCleck = true;
			isShor = true;
			LayoutInflater li = LayoutInflater.from(this);
			View view = li.inflate(R.layout.recall_troops_list_layout, null);

			int wood = 0;
			int iron = 0;
			int food = 0;
			int clay = 0;
			// The sum covers every troop in the battle: 10 units at 4 food plus 5 units at 2 food
			// gives 50 food.
			for (int i = 0; i < troops.size(); i++) {
				CityTroop troop = troops.get(i);
				wood += troop.getWood() * troop.getQuantity();
				iron += troop.getIron() * troop.getQuantity();
				food += troop.getFood() * troop.getQuantity();
				clay += troop.getClay() * troop.getQuantity();
			}

			isCan = true;
			TextView tvWood = (TextView) view.findViewById(R.id.barracks_build_all_text_wood);
			tvWood.setText(String.valueOf(wood));
			// Only totals over the stock are painted red; each call inflates a new view, so
			// nothing keeps a colour from an earlier call.
			if (wood > user.getCityInfo().getWood()) {
				tvWood.setTextColor(Color.RED);
				isCan = false;
			}

			TextView tvClay = (TextView) view.findViewById(R.id.barracks_build_all_clay_txt);
			tvClay.setText(String.valueOf(clay));
			if (clay > user.getCityInfo().getClay()) {
				tvClay.setTextColor(Color.RED);
				isCan = false;
			}

			TextView tvIron = (TextView) view.findViewById(R.id.barracks_build_all_iron_txt);
			tvIron.setText(String.valueOf(iron));
			if (iron > user.getCityInfo().getIron()) {
				tvIron.setTextColor(Color.RED);
				isCan = false;
			}

			TextView tvFood = (TextView) view.findViewById(R.id.barracks_build_all_food_txt);
			tvFood.setText(String.valueOf(food));
			if (food > user.getCityInfo().getFood()) {
				tvFood.setTextColor(Color.RED);
				isCan = false;
			}

			ListView lv = (ListView) view.findViewById(R.id.recall_list);

			lv.setAdapter(new UserRankAdapter_bak(this, troops));

			CustomDialog.Builder b = new CustomDialog.Builder(this).setTitle(getString(R.string.t_36)).setContentView(view);

			b.setPositiveButton(getResources().getString(R.string.t_36), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (isCan) {
						if (isShor) {
							isShor = false;

							if (curArmid == -1) {
								Orderbroadcast.sendCommand(BarracksMedicalActivity.this, MEDICAL, "medicaltroops", new Object[] { curBattleId });
							} else {
								Orderbroadcast.sendCommand(BarracksMedicalActivity.this, MEDICAL, "medicaltroops", new Object[] { curBattleId, curArmid });
							}

							// Cached after the command is sent, unlike show, which caches first
							// when a single troop is chosen.
							CacheMgr.addCache("_medical_troops", troops);

							handler.sendEmptyMessage(OPENPROGRESS);
							isCleck = false;
						}

					} else {
						Utils.getToastShort(BarracksMedicalActivity.this, R.string.loading_17).show();
					}

				}

			});

			b.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					isCleck = false;
				}
			});

			b.create().show();
		}
	}

	/**
	 * Caches a row's views in its tag so that a recycled row skips the findViewById lookups.
	 */
	class Holder {
		public TextView barracksName;
		public TextView barracksFood;
		public TextView barracksIron;
		public TextView barracksWood;
		public TextView barracksClay;
		public ImageView barracksIcon;
		public TextView troops_attack;
		public int count;

	}

	/**
	 * Shows each troop of the list as a row with its per-unit food, iron, wood and clay cost and
	 * its waiting quantity.
	 */
	class UserRankAdapter_bak extends BaseAdapter {

		private List<CityTroop> listArm;

		protected LayoutInflater mInflater;

		public UserRankAdapter_bak(Context context, List<CityTroop> listArm) {
			// Keeps the caller's list itself, so removeItem also removes from that list.
			this.listArm = listArm;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		boolean isShow = false;

		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			// Inflates and tags a row only when the ListView offers none to reuse; otherwise it
			// reuses the tagged Holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.barracks_medical_row, null);
				holder = new Holder();
				holder.barracksName = (TextView) convertView.findViewById(R.id.barracks_name);
				holder.barracksFood = (TextView) convertView.findViewById(R.id.barracks_food_txt);
				holder.barracksIron = (TextView) convertView.findViewById(R.id.barracks_iron_txt);
				holder.barracksWood = (TextView) convertView.findViewById(R.id.barracks_text_wood);
				holder.barracksClay = (TextView) convertView.findViewById(R.id.barracks_clay_txt);
				holder.troops_attack = (TextView) convertView.findViewById(R.id.brracks_code);
				holder.barracksIcon = (ImageView) convertView.findViewById(R.id.barracks_img);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			CityTroop troop = listArm.get(position);

			holder.barracksName.setText(String.valueOf(troop.getName()));

			holder.barracksFood.setText(String.valueOf(troop.getFood()));
			holder.barracksIron.setText(String.valueOf(troop.getIron()));
			holder.barracksWood.setText(String.valueOf(troop.getWood()));
			holder.barracksClay.setText(String.valueOf(troop.getClay()));
			holder.troops_attack.setText(String.valueOf(troop.getQuantity()));
			// The icon is looked up by troop id through the activity's game resources.
			holder.barracksIcon.setImageDrawable(getGameResource().getTroopBitmap(BarracksMedicalActivity.this, troop.getTroopID()));
			return convertView;
		}

		public int getCount() {
			return listArm.size();
		}

		public Object getItem(int position) {
			return listArm.get(position);
		}

		public long getItemId(int position) {
			// The position stands in as the row id, so ids shift after removeItem.
			return position;
		}

		public void removeItem(int position) {
			listArm.remove(position);
		}
	}
}
