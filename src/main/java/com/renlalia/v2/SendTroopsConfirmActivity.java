/*
 * Shows a confirmation screen for sending a troop march from the user's current city to a target
 * tile, then submits it as a combat queue. onCreate reads the intent extras. It copies the chosen
 * troops in addTroopGrid, which also works out the march time and whether catapults are present,
 * and it sets the march and spy type from type_id. For attacks with catapults, the rally building
 * level decides whether the target spinners are bound at once or only after the target city's
 * building list arrives through dispactch. The send button builds the queue in sendTroops, and
 * dispactch handles the server reply, updating the cached user, task and hero state on success
 * before finishing.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.ArmItem;
import com.renlalia.client.Armies;
import com.renlalia.client.Build;
import com.renlalia.client.CityTroop;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.Hero;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.TaskItem;
import com.renlalia.client.User;
import com.renlalia.client.UserGoods;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SendTroopsConfirmActivity extends CustomizeActivity implements OnItemSelectedListener {

	private User user;
	/**
	 * Built by sendTroops and kept so the SendTroops_OK case can add it to the user once the
	 * server accepts it; it stays null until sendTroops runs.
	 */
	private CombatQueue queue;
	private boolean hasHero;
	private Hero hero;
	/**
	 * Target tile from the "tileID" extra, -1 when absent; used for the shown coordinates, the
	 * queue's destination and the building-list request.
	 */
	private int titleID;
	/**
	 * Requested action: 1 shows spy options, 3 attack options with catapults, 5, 8 and 512 set
	 * their own march types, and any other value falls to the reinforce path with march type 1.
	 */
	private int type_id;
	private LinearLayout layout_attack, layout_spy;
	/**
	 * These and the codes 10 to 12 are the msg.what values dispactch switches on; 19 and 20 are
	 * handed to Orderbroadcast so server replies arrive under them, and the rest are posted on the
	 * local handler.
	 */
	private final int SendTroops_OK = 18;
	private final int SENDTROOPS = 19;
	private final int GETOTHERBUILDSOK = 20;
	/**
	 * Copies of the troops being sent, with the quantities to send; filled by addTroopGrid and
	 * read by sendTroops and the SendTroops_OK case.
	 */
	private ArrayList<CityTroop> selectTrooplist = new ArrayList<CityTroop>();
	/**
	 * seconds is the march time computed in addTroopGrid; martchType and spy are the queue's march
	 * and spy-into types, rewritten by onCreate, addTroopGrid and the radio listeners.
	 */
	private int seconds, martchType = 0, spy = 0;

	/**
	 * Hero skill bit mask, set only when the hero panel is shown; bits 0x1000 and 0x2000 shorten
	 * the march in addTroopGrid.
	 */
	private long skill = 0;

	private Button send_troops_send;

	private TextView tvTitle;
	/**
	 * Passed unchanged to the animation started by openAnimation.
	 */
	private int Tyte;

	final class Holder {
		public TextView nameView;
		public ImageView icoView;
		public EditText countView;
		public SeekBar seekBar;
	}

	/**
	 * 创建投石车列表 如果等级在10以下的话不显示投石车 视图控件
	 */
	LinearLayout layout;
	/**
	 * 显示投石车1
	 */
	Spinner spinner_a;
	/**
	 * 显示投石车2
	 */
	Spinner spinner_b;

	/**
	 * Target city's buildings from the citybuildlist reply after the UPDATE filter; spinner
	 * position n maps to element n-1.
	 */
	ArrayList<Build> buildList;

	/**
	 * Set by addTroopGrid when a sent troop has ID 8, 18 or 28; it must be known before onCreate's
	 * type 3 branch reads it.
	 */
	boolean hasCatapult = false;

	/**
	 * Selected catapult target point IDs as text, "0" meaning none; null means no choice is
	 * recorded, as after choosing a raid or, for catapult_b, below level 15.
	 */
	StringBuffer catapult_a = null, catapult_b = null;

	private final int GETOTHERBUILDS = 10;

	private final int UPDATE = 11;

	private final int TroopsMoveFreeze = 12;

	private Build build;
	
	/**
	 * Taken from the third reply field on error -24 and shown in the txt_343 toast.
	 */
	int freeze = 0;

	/**
	 * 在投石车列表中发生改变的响应事件
	 * 
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the placeholder entry and is stored as "0"; position n stores the point ID
		// of buildList element n-1, so choosing the third entry stores buildList.get(2)'s point
		// ID. Any parent other than spinner_a is treated as spinner_b.
		if (parent != null) {
			if (parent == spinner_a) {
				// The buffer is null after a raid was chosen, so selections are then dropped.
				if (catapult_a != null) {
					if (position == 0)
						catapult_a.replace(0, catapult_a.length(), "0");
					else
						catapult_a.replace(0, catapult_a.length(), String
								.valueOf(buildList.get(position - 1)
										.getPointID()));
				}
			} else {
				if (catapult_b != null) {
					if (position == 0)
						catapult_b.replace(0, catapult_b.length(), "0");
					else
						catapult_b.replace(0, catapult_b.length(), String
								.valueOf(buildList.get(position - 1)
										.getPointID()));
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 无标题 */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_troops_confirm_layout);
		user = getUser_2();
		titleID = getIntent().getIntExtra("tileID", -1);
		type_id = getIntent().getIntExtra("type_id", -1);
		hasHero = getIntent().getBooleanExtra("hasHero", false);
       Tyte=getIntent().getIntExtra("Tyte", 0);
		if (hasHero) {
			hero = (Hero) getIntent().getSerializableExtra("hero");
		}

		/* 设置英雄头像和信息 */
		if (hero != null && hero.getStatus() != 2) {
			// The hero panel and skill are used only when the hero's status is not 2, the status
			// the success path later assigns.
			LinearLayout l = (LinearLayout) findViewById(R.id.send_hero);
			l.setVisibility(View.VISIBLE);
			TextView tv = (TextView) findViewById(R.id.send_troops_hero_name);
			tv.setText(hero.getName());
			ImageView iv = (ImageView) findViewById(R.id.heros_spare_icon);
			iv.setImageDrawable(getGameResource().getHeroAvatar(
					hero.getM()));

			skill = hero.getSkill();
		}
		/* 兵力 */
		Bundle mapSendTroops = getIntent().getBundleExtra("mapSendTroops");
		layout_attack = (LinearLayout) findViewById(R.id.send_troop_attack_layout);
		layout_spy = (LinearLayout) findViewById(R.id.send_troop_spy_layout);
		if (type_id == 1) {
			layout_spy.setVisibility(View.VISIBLE);
		} else if (type_id == 3) {
			layout_attack.setVisibility(View.VISIBLE);
		}
		tvTitle = (TextView) findViewById(R.id.attack);
		if (type_id == 1) {
			tvTitle.setText(getResources().getString(R.string.send_troops_Spy));
		} else if (type_id == 3) {
			tvTitle.setText(getResources().getString(R.string.tileinfo_conquer));
		} else if (type_id == 512) {
			tvTitle.setText(getResources().getString(R.string.tileinfo_conquer));
		}
		else if (type_id == 5) {
			tvTitle.setText(getResources().getString(R.string.new_city));
		} else if (type_id == 8) {
			tvTitle.setText(getResources().getString(R.string.tileinfo_conquer));
		} else {
			tvTitle.setText(getResources()
					.getString(R.string.tileinfo_reinforce));
		}

		LinearLayout line = (LinearLayout) findViewById(R.id.rallpoint_content);
		line.setGravity(Gravity.CENTER_HORIZONTAL);
		// Without the mapSendTroops bundle no troops are copied, seconds stays 0 and hasCatapult
		// stays false.
		if (mapSendTroops != null) {
			// Must run before the type_id branches below, because it sets hasCatapult and seconds;
			// its march types are replaced where those branches assign their own, so type_id 8
			// ends with 256 rather than 4.
			addTroopGrid(line, mapSendTroops);
		}
		String name = getIntent().getStringExtra("name");
		TextView nameView = (TextView) findViewById(R.id.send_troops_attack_outside);
		String targetPoint = ("(" + WorldMapTile.getX(titleID) + ","
				+ WorldMapTile.getY(titleID) + ")");
		nameView.setText(name + targetPoint);
		TextView pointView = (TextView) findViewById(R.id.send_troops_attack_side);
		String userPoint = ("(" + WorldMapTile.getX(user.getCurrentCity())
				+ "," + WorldMapTile.getY(user.getCurrentCity()) + ")");
		pointView.setText(user.getUsername() + userPoint);
		final TextView time = (TextView) findViewById(R.id.send_troops_time_value);
		final TextView cur_time = (TextView) findViewById(R.id.send_troops__curr_time_value);

		// Result 2 stands when the screen is closed without sending; the send button switches it
		// to 1 as soon as the request starts, before any reply.
		setResult(2, null);
		// Starts after one second and reposts itself every 1000 ms, so both clocks refresh each
		// second; arrival is now plus seconds, e.g. seconds 90 adds 90000 ms.
		handler.postDelayed(new Runnable() {
			public void run() {
				time.setText(Utils.getTimeBy(MConsCalculate.getCurrentTime()
						+ seconds * 1000L));
				cur_time.setText(Utils.getTimeBy(MConsCalculate
						.getCurrentTime()));
				handler.postDelayed(this, 1000);
			}
		}, 1000);

		Button btn_close = (Button) findViewById(R.id.send_troops_close);
		btn_close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		send_troops_send = (Button) findViewById(R.id.send_troops_send);
		send_troops_send.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				openAnimation();
				// Disabled before the request so repeated taps do not send more requests while
				// this one is pending.
				send_troops_send.setEnabled(false);
				progress.setMessage(getResources()
						.getString(R.string.loading_68));
				progress.show();
				sendTroops(seconds);
				Utils.debug(TAG, "troops:close");
				setResult(1, null);
			}
		});

		/* 进攻类型常规攻击 或 袭击 添加投石车 */
		if (type_id == 3) {
			RadioGroup rgType = (RadioGroup) findViewById(R.id.send_troops_type);
			final RadioButton rb1 = (RadioButton) findViewById(R.id.send_troops_attack_normal);
			final RadioButton rb2 = (RadioButton) findViewById(R.id.send_troops_attack_raid);

			this.spy = 0;
			build = getBuild();

			// A normal attack sets march type 2 and rebinds the spinners; a raid sets 4, hides the
			// catapult layout and clears both buffers, so sendTroops sends no catapult targets.
			rgType.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == rb1.getId()) {
						martchType = 2;
						bindDate();
					}
					if (checkedId == rb2.getId()) {
						martchType = 4;
						if (layout != null) {
							layout.setVisibility(View.GONE);
						}
						catapult_a = null;
						catapult_b = null;
					}
				}
			});
			/**
			 * 判断是否有投石车部队
			 */
			if (hasCatapult) {
				int buildLev = 0;
				if (build != null) {
					buildLev = build.getLevel();
				}
				/**
				 * 集合设施等级10以下直接绑定，否则先获取目标城市的建筑列表
				 */
				if (buildLev < 10){
					// Below level 10 only the placeholder spinner is shown, so the target city's
					// building list is not requested.
					bindDate();
				} else {
					// Send stays disabled until bindDate runs once the list has passed through
					// GETOTHERBUILDS, GETOTHERBUILDSOK and UPDATE.
					send_troops_send.setEnabled(false);
					handler.sendEmptyMessage(GETOTHERBUILDS);
                   
				}
			}
		}// 部队类型：屯田:5
		else if (type_id == 5 ) {
			spy = 0;
			// Settling uses march type 128, which makes sendTroops attach the fixed resources, and
			// hides the attack radios.
			martchType = 128;
			RadioButton rb1 = (RadioButton) findViewById(R.id.send_troops_attack_normal);
			RadioButton rb2 = (RadioButton) findViewById(R.id.send_troops_attack_raid);
			rb1.setVisibility(View.GONE);
			rb2.setVisibility(View.GONE);
		}

		else if (type_id == 1) {
			/* 侦察类型设置 */
			RadioGroup rgType = (RadioGroup) findViewById(R.id.send_troops_spy_type);
			rgType.setVisibility(View.VISIBLE);
			// Default spy type 1 matches the first radio; the listener maps the three radios to 1,
			// 2 and 3.
			this.spy = 1;
			final RadioButton rb1 = (RadioButton) findViewById(R.id.send_troops_spy_troopandresource);
			final RadioButton rb2 = (RadioButton) findViewById(R.id.send_troops_spy_defend);
			final RadioButton rb3 = (RadioButton) findViewById(R.id.send_troops_spy_tp);
			rgType.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == rb1.getId()) {
						spy = 1;
					}
					if (checkedId == rb2.getId()) {
						spy = 2;
					}
					if (checkedId == rb3.getId()) {
						spy = 3;
					}
				}
			});
		} else if (type_id == 8) {
			// Replaces the 4 that addTroopGrid set for this type.
			martchType = 256;
		} else if (type_id == 512) {
			martchType = 512;
		} else {
			this.spy = 0;
			martchType = 1;
		}
	}

	@Override
	public void dispactch(final Message msg, final String[] strs) {
		switch (msg.what) {
		// Asks for the target tile's building list; the reply comes back as GETOTHERBUILDSOK.
		case GETOTHERBUILDS:
			Orderbroadcast.sendCommand(this, GETOTHERBUILDSOK, "citybuildlist",
					new Object[]{titleID});
			break;
		case UPDATE:
			/**
			 * 此处特殊处理，以下建筑不作为投石车目标
			 */
			int size = buildList.size();
			// Removing at i shifts the next element into slot i, so i and size are both
			// decremented to re-examine that slot; with build IDs [27, 5], 27 is removed at i 0
			// and 5 is then checked at i 0.
			outer: for (int i = 0; i < size; i++) {
				Build b = buildList.get(i);
				if (b != null) {
					int id = b.getBuildID();
					if (id == 33 || id == 29 || id == 30 || id == 37
							|| id == 38 || id == 39 || id == 27) {
						buildList.remove(i);
						size--;
						i--;
						continue outer;
					}
				}
			}
			bindDate();
			break;
			case TroopsMoveFreeze:
				Utils.getToastShort(this, String.format(this.getResources().getString(R.string.txt_343), freeze)).show();
			   break;
			
		case SendTroops_OK:
			if (queue != null) {
				// For type_id 2 the queue is added locally only when no "trad" extra was given.
				if ((type_id != 2)
						|| (type_id == 2 && getIntent().getIntExtra("trad", -1) == -1))
					user.addCombatQueue(queue);

				// Each sent copy's quantity is subtracted from the matching city troop, then the
				// copy itself is appended to the city troop list; sending 30 of a troop of 100
				// leaves 70 plus a new entry of 30.
				for (CityTroop c : selectTrooplist) {
					ArrayList<CityTroop> trooplist = user
							.getCurrentCityTroops();
					for (CityTroop troop : trooplist) {
						if (c.getTroopID().intValue() == troop.getTroopID().intValue()) {
							troop.setQuantity(troop.getQuantity()
									- c.getQuantity());
							break;
						}
					}
					trooplist.add(c);
				}

				// Task 24 is reported with status 3, updated and dropped from the map only for
				// march types 256 and 512.
				Map<Integer, TaskItem> map = ((MGameApplication) MGameApplication
						.Instance()).getUser_2().getTaskMap();
				if (map != null) {
					TaskItem task = map.get(24);
					if (task != null && (this.martchType == 256 || this.martchType == 512)) {
						Orderbroadcast.sendCommand("updatetaskstatus",
								task.getTaskID(), 3);
						task.setTaskStatus(3);
						map.remove(24);
					}
				}
			}
			progress.dismiss();
			// The hero and the city hero get status 2, the value onCreate treats as not to be
			// shown.
			if (hasHero && hero != null) {
				hero.setStatus(2);
				if (user.getCityHero() != null) {
					user.getCityHero().setStatus(2);
				}
			}
			finish();
			break;
		case SENDTROOPS:
			// strs[0] holds the result; on failure strs[1] is an error code, and for -24 strs[2]
			// is parsed as an int for the freeze toast.
			if (strs[0].toLowerCase().equals("ok")) {
				// A good named by the "goodid" extra is removed only after a successful send.
				int id = getIntent().getIntExtra("goodid", -1);
				if (id != -1)
					UserGoods.removeUG(id,1);
				// The local state update is posted as SendTroops_OK and runs in a later dispactch
				// call.
				handler.sendEmptyMessage(SendTroops_OK);
			} else {
				progress.dismiss();
				if(strs[1].equals("-24")){
					freeze = Integer.parseInt(strs[2]);
					Utils.debug(" addcombatqueue - err " + strs[2]);
					handler.sendEmptyMessage(TroopsMoveFreeze);
				}else if(strs[1].equals("-74")){
					Utils.getToastShort(this, R.string.t_86).show();
				}else if(strs[1].equals("-77")){
					Utils.getToastShort(this, R.string.t_99).show();
				}else{
					Utils.getToastShort(this, R.string.tt_66).show();
				}
			}
			break;
		case GETOTHERBUILDSOK:
			buildList=(ArrayList<Build>)JsonParseUtil.parse(strs[0], Build.class);
			handler.sendEmptyMessage(UPDATE);
			break;
		}
	}

	/**
	 * 
	 * 绑定数据
	 */
	private void bindDate() {
		// Fills the catapult target spinners by rally building level: below 10 spinner_a gets only
		// the placeholder, 10 to 14 spinner_a gets the full list, 15 to 19 adds spinner_b with the
		// placeholder, and exactly 20 makes both selectable.
		layout = (LinearLayout) findViewById(R.id.send_troops_catapult_layout);
		LinearLayout first_layout=(LinearLayout) findViewById(R.id.send_first_catapult_layout);
		if (hasCatapult) {
			layout.setVisibility(View.VISIBLE);
			first_layout.setVisibility(View.VISIBLE);
		}

		LinearLayout sencond_layout = (LinearLayout) findViewById(R.id.send_sencond_catapult_layout);
		int buildLev = 0;
		if (build != null) {
			buildLev = build.getLevel();
		}

		spinner_a = (Spinner) findViewById(R.id.send_troops_catapult_01);
		spinner_b = (Spinner) findViewById(R.id.send_troops_catapult_02);
		ArrayAdapter<String> adapter = null;
		// The full list is built only when buildList has entries; entry 0 is the placeholder and
		// entry i shows a running number, the point ID and the name of element i-1.
		if (buildList != null && buildList.size()>0) {
			int size = buildList.size();
			String[] array = new String[size + 1];
			int j = 1;
			array[0] = getString(R.string.msg_38);
			for (int i = 1; i < size + 1; i++) {
				Build b = buildList.get(i - 1);
				if (b != null) {
					array[i] = j + "(" + b.getPointID() + "). "
							+ b.getBuildName();
					j++;
				}
			}
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, array);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

		// Each bind resets the choices to "0"; catapult_b exists only from level 15, so sendTroops
		// sends one target below that and two from there.
		catapult_a = new StringBuffer();
		catapult_a.append("0");
		if (buildLev >= 15) {
			catapult_b = new StringBuffer();
			catapult_b.append("0");
		}

		/** 10级以下的处理，显示字符窜，不可选择 **/
		ArrayAdapter<String> adapter_ = null;
		if (buildLev < 20) {
			adapter_ = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, new String[] { getResources().getString(R.string.msg_38)});
			adapter_.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		Utils.debug(TAG, ":" + buildLev);
		// Levels above 20 match no branch and leave the spinners unset.
		if (buildLev < 10) {
			spinner_a.setAdapter(adapter_);
		} else if (buildLev >=10 && buildLev < 15)
		{
			spinner_a.setAdapter(adapter);
			spinner_a.setOnItemSelectedListener(this);
		} else if (buildLev >= 15 && buildLev < 20) {
			spinner_a.setAdapter(adapter);
			spinner_b.setAdapter(adapter_);
			sencond_layout.setVisibility(View.VISIBLE);
			spinner_a.setOnItemSelectedListener(this);
		} else if (buildLev == 20) {
			spinner_a.setAdapter(adapter);
			spinner_b.setAdapter(adapter);
			sencond_layout.setVisibility(View.VISIBLE);
			spinner_a.setOnItemSelectedListener(this);
			spinner_b.setOnItemSelectedListener(this);
		}

		// Re-enables send, which onCreate disabled while waiting for the building list.
		send_troops_send.setEnabled(true);
	}

	/**
	 * 
	 * 发送部队
	 * 
	 * @param s
	 *            移动的时间，以秒为单位
	 */
	private void sendTroops(final int s) {
		// Each selected troop becomes an ArmItem with its attack level as the level and zero
		// losses and captives.
		List<ArmItem> troops = new ArrayList<ArmItem>();
		int upkeep = Armies.getUpkeepByCityTroops(selectTrooplist);
		for (CityTroop c : selectTrooplist) {
			ArmItem ai = new ArmItem();
			ai.setArmID(c.getTroopID());
			ai.setLevel(c.getAttackLevel());
			ai.setCountingLoss(0);
			ai.setQuantity(c.getQuantity());
			ai.setCaptives(0);
			troops.add(ai);
		}
		// s seconds are turned into milliseconds as a long so large march times do not overflow
		// int.
		Date arrivelTime = new Date(MConsCalculate.getCurrentTime() + s * 1000L);
		queue = new CombatQueue();
		queue.setFromCityID(user.getCurrentCity());
		queue.setToCityID(titleID);
		queue.setMarchType(martchType);
		// The hero is linked by ID and removed from the user's map hero list before any reply
		// arrives.
		if (hero != null) {
			queue.setHeroID(hero.getID());
			user.getMapHero().remove(hero);
		} else {
			queue.setHeroID(0);
		}
		queue.setTroops(Combats.TroopsToString(troops));
		/** 添加资源的处理 **/
		if (martchType == 128) {
			// Type 128 sends fixed resources of 750 for each of the four fields, taken off the
			// current city through updateResource before sending.
			String res="750|750|750|750";
			user.updateResource("-750|-750|-750|-750", user.getCurrentCity());
			queue.setResources(res);
		} else {
			queue.setResources("0|0|0|0");
		}
		queue.setCompleted(false);
		queue.setUpkeep(upkeep);
		queue.setArrivalTime(new Date(arrivelTime.getTime()));

		// Targets are sent only for a normal attack that includes catapults: "a,b" when a second
		// buffer exists, else "a", e.g. "0,0" when nothing was chosen at level 15 or above.
		if (hasCatapult && this.martchType == 2) {
			if (catapult_b != null) {
				queue.setCatapults(new StringBuilder(catapult_a.toString())
						.append(",").append(catapult_b.toString()).toString());
			} else {
				queue.setCatapults(catapult_a.toString());
			}
		} else {
			queue.setCatapults("");
		}

		Utils.debug(TAG, "Catapults:" + queue.getCatapults());
		queue.setSpyIntoType(spy);
		queue.setID(0);

		// The whole queue goes as JSON in the addcombatqueue command, and the reply returns as
		// SENDTROOPS.
		String jsonText = JsonParseUtil.conventObjectToJson(queue);
		Orderbroadcast.sendCommand(this, SENDTROOPS, "addcombatqueue",
				new Object[]{jsonText});
	}

	/**
	 * Copies each troop named in the bundle (troop ID string to quantity) from the city troops
	 * with the requested quantity, skipping zero quantities and IDs the city lacks, then shows the
	 * march time and a three-column grid of the copies.
	 */
	protected void addTroopGrid(final ViewGroup parent, final Bundle mapSendTroops) {
		Point to = new Point(WorldMapTile.getX(titleID),
				WorldMapTile.getY(titleID));
		Point from = new Point(WorldMapTile.getX(user.getCurrentCity()),
				WorldMapTile.getY(user.getCurrentCity()));

		Iterator<String> keyset = mapSendTroops.keySet().iterator();
		ArrayList<CityTroop> trooplist = user.getCurrentCityTroops();
		while (keyset.hasNext()) {
			String troopId = String.valueOf(keyset.next());
			int quantity = mapSendTroops.getInt(troopId);
			if (quantity == 0)
				continue;
			else {
				for (CityTroop c : trooplist) {
					if (c.getTroopID() == Integer.parseInt(troopId)) {
						CityTroop cityTroop = new CityTroop();
						cityTroop.setArmType(c.getArmType());
						cityTroop.setAttackLevel(c.getAttackLevel());
						cityTroop.setCityID(c.getCityID());
						cityTroop.setCountingLoss(c.getCountingLoss());
						cityTroop.setDefendLevel(c.getDefendLevel());
						cityTroop.setGarrisonType(c.getGarrisonType());
						cityTroop.setInCityID(c.getInCityID());
						cityTroop.setQuantity(quantity);
						cityTroop.setTroopID(c.getTroopID());
						cityTroop.setUserID(c.getUserID());
						cityTroop.setName(c.getName());
						/**
						 * 判断是否有投石车部队
						 */
						if (c.getTroopID() == 8 || c.getTroopID() == 18
								|| c.getTroopID() == 28) {
							if (!hasCatapult) {
								hasCatapult = true;
							}
						}
						selectTrooplist.add(cityTroop);
						break;
					}
				}
			}
		}
		// March types here are 8, 2 and 4 for type_id 1, 3 and 8; onCreate's later branches may
		// replace them.
		if (type_id == 1) {
			martchType = 8;
			tvTitle.setText(getResources().getString(R.string.send_troops_Spy));
		} else if (type_id == 3) {
			martchType = 2;
			tvTitle.setText(getResources().getString(R.string.tileinfo_conquer));
		} else if (type_id == 8) {
			martchType = 4;
			tvTitle.setText(getResources().getString(R.string.tileinfo_conquer));
		}

		// March time comes from the tile distance, the slowest selected unit's speed with hasHero
		// passed in, and the tournament square level.
		int turnier_stufe = Combats.getTournamentSquareLevel();
		int speed = Combats.GetSlowest(selectTrooplist, hasHero);

		seconds = Combats
				.getTimeQuotientTurnier(from, to, speed, turnier_stufe);
		Utils.debug("seconds 1:" + seconds);

		// Each skill bit cuts the time with truncation to int: with both bits set, 1000 s becomes
		// 900 and then 720.
		if (skill > 0) {
			if((skill & 0x1000L) == 0x1000L)
				seconds = (int) (seconds * 0.9f);
		}
		if (skill > 0) {
			if((skill & 0x2000L) == 0x2000L)
			    seconds = (int) (seconds * 0.8f);
		}

		Utils.debug("seconds 2:" + seconds);
		TextView tv = new TextView(this);
		tv.setText(getResources().getString(R.string.msg_39,
				Utils.getTime(seconds * 1000L)));
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		parent.addView(tv, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		addLine(parent);
		GridView gv = new GridView(this);
		TroopGridAdapter myTroopAdapter = new TroopGridAdapter(this);
		myTroopAdapter.setList(selectTrooplist);
		gv.setAdapter(myTroopAdapter);
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gv.setVerticalSpacing(10);
		gv.setHorizontalSpacing(10);
		gv.setNumColumns(3);
		parent.addView(gv, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		// Sizes the grid to its rows, since it sits inside another layout.
		Utils.setGridViewHeight(gv);
	}

	protected void addLine(final ViewGroup parent) {
		// Adds a full-width separator one pixel high, drawn with the listseparator drawable.
		View v = new View(this);
		v.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.listseparator));
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		parent.addView(v, params);
	}

	/**
	 * 
	 * @return 返回集合设施
	 */
	private Build getBuild() {
		// Returns the first building with build ID 15 on the current city's tile, or null, in
		// which case callers treat the level as 0.
		ArrayList<Build> builds = user.getCityBuilds();
		if (builds != null && builds.size() > 0) {
			int size = builds.size();
			for (int i = 0; i < size; i++) {
				Build b = builds.get(i);
				if (b != null) {
					if (b.getTileID().intValue() == user.getCurrentCity()) {
						if (b.getBuildID() == 15) {
							return b;
						}
					}
				}
			}
		}
		return null;
	}
	void openAnimation() {
	       // Starts FrameAnimation with the Tyte value from this screen's intent.
	       Intent mIntent = new Intent(this, FrameAnimation.class);
	       Log.v(TAG, "Tyte"+Tyte);
	       mIntent.putExtra("Tyte", Tyte);
	       this.startActivity(mIntent);
	}
}
