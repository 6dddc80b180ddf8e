/*
 * Lets the player pick how many of each troop type to train in a building and submits the order as
 * timed queue entries. Startup first requests the city's medical list to learn its extra food
 * upkeep, then builds the troop list. In that list, each row's seek bar and number field share one
 * count per troop in mapBuildCount. Changing a count updates that row's costs, re-limits the other
 * rows' seek bars and refreshes the totals at the top. Creating asks the server when the city's
 * last queued conscription ends, checks resources and food upkeep, chains new entries after that
 * time and sends them; the resource reply then opens the building tab and closes this screen.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.renlalia.client.ConscriptionQueue;
import com.renlalia.client.GameResource;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.Medical;
import com.renlalia.client.Resource;
import com.renlalia.client.User;
import com.renlalia.utils.PlayGuideUtils;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 兵营制造  建筑队列弹出界面
 * 军队制造 */
public class BarracksBuildActivity extends CustomizeListActivity {
	private UserRankAdapter adapter;
	private TextView ironView;
	private TextView woodView;
	private TextView foodView;
	private TextView clayView;
	private  User user;
	private int pointID;
	/**
	 * Troops shown as rows, in row order; filled by UPDATEUI, or left empty by UPDATEUI_B.
	 */
	private List<ArmView> armiesList;
	 /**
	  * Last entry built by Conscription; it is replaced for each troop in the loop.
	  */
	 ConscriptionQueue currentConscription;
	private GameResource gameResource;
	/**
	 * Tile of the building in use, from the tileID extra, or the current city when that extra is
	 * absent; new queue entries take it as their city.
	 */
	private int titleID;
	private int ownerId;
	private int armType;
	/**
	 * End time of the city's last queued conscription, set from the server reply just before
	 * Conscription runs; Conscription advances it past each new entry so entries run back to back.
	 */
	private Date lastTime;
	/**
	 * Food upkeep of troops in medical care in the current city, recomputed on each GETMEDICAL_OK
	 * and used in the second upkeep check of Conscription.
	 */
	private int medicalUpkeep;
	/**
	 * Message codes that dispactch switches on, either sent to the handler directly or given as
	 * the reply code of a server command.
	 */
	private final int UPDATEUI = 1010;
	private final int UPDATEUI_B = 1011;
	private final int BARRACKSBUILD = 1013;
	private final int SUCCESS = 1015;
	private final int FAIL = 1016;
	private final int GETMEDICAL = 1017;
	private final int GETMEDICAL_OK = 1018;
	
	/**
	 * Chosen count per troop id. getDate seeds each listed troop with 0, the rows' listeners write
	 * to it, and the create button and Conscription read it, counting only positive values.
	 */
	private Map<Integer, Integer> mapBuildCount = new HashMap<Integer, Integer>();
	PowerManager.WakeLock wakeLock;
	/**
	 * True when launched with the isBrrack extra: the window is resized and UPDATEUI_B leaves the
	 * list empty.
	 */
	private boolean isBrrack = false;
	private long heroSkill = 0;
	/**
	 * Turns the food upkeep checks in Conscription on or off; read once at startup from
	 * Utils.getCfg.
	 */
	private boolean upkeepLimit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.barrack_build_list_layout);
		isBrrack = getIntent().getBooleanExtra("isBrrack", false);
		if(isBrrack) {
			getWindow().setAttributes(Utils.getWinlayoutParams(this, 0.68, 0.98));
		}
		user = getUser_2();
		gameResource = MGameApplication.Instance().getGameResource();
		titleID = getIntent().getIntExtra("tileID", -1);
		// getExtras() is called directly, so the launching intent has to carry at least one extra.
		armType = getIntent().getExtras().getInt("armType");
		pointID = getIntent().getIntExtra("pointID", -1);
		ownerId = getIntent().getIntExtra("ownerId", -1);
		heroSkill = getIntent().getLongExtra("heroSkill", 0);
		if(titleID == -1){
			titleID = user.getCurrentCity();
		}
		upkeepLimit = Utils.getCfg("u", "1");
		Button closeBtn = (Button) findViewById(R.id.barrack_build_close);
		ironView = (TextView) findViewById(R.id.barracks_build_all_iron_txt);
		woodView = (TextView) findViewById(R.id.barracks_build_all_text_wood);
		foodView = (TextView) findViewById(R.id.barracks_build_all_food_txt);
		clayView = (TextView) findViewById(R.id.barracks_build_all_clay_txt);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
				//没有新手引导，或引导中玩家已操作过兵营时才能关闭
				if(pg == null || (pg != null && pg.isCreateTroops == true)){
					finish();
				}
			}
		});
		Button createBtn = (Button) findViewById(R.id.barrack_build_create);
		createBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only totals the counts to refuse an empty order; costs and upkeep are checked
				// later in Conscription, once the server reply arrives.
				Iterator<Integer> armIdSet = mapBuildCount.keySet().iterator();
				int allCount = 0;
				while (armIdSet.hasNext()) {
					int armId = (int) armIdSet.next();
					Armies.getArm(armId);
					int query = mapBuildCount.get(armId);
					if (query > 0) {
						allCount += query;
					}
				}
				if(allCount == 0){
					Utils.getToastShort(BarracksBuildActivity.this, R.string.loading_16).show();
					return;
				}
				getBuildTime();
				//通知新手引导玩家已操作兵营
				PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
				if(pg != null){
					pg.handler.sendEmptyMessage(8);
					pg.isCreateTroops = true;
				}
				// The dialog stays up across the request chain; Conscription's refusal paths and
				// SUCCESS dismiss it.
				progress.setMessage(getResources().getString(R.string.loading_barraks));
				progress.show();
				// The reply comes back to dispactch as BARRACKSBUILD, with the end time of the
				// last queued conscription in strs[0].
				Orderbroadcast.sendCommand(BarracksBuildActivity.this,BARRACKSBUILD,
						"getlastconscription",new Object[]{titleID,armType});
			}
		});
		// Loading starts with the medical request; the troop list is only built after its reply,
		// so medicalUpkeep is known before any order can be made.
		handler.sendEmptyMessage(GETMEDICAL);
	}
	private int getBuildTime(){
		return 0;
	}
	/** 军队制造 */
	private void Conscription() {
		List<ConscriptionQueue> queue = new ArrayList<ConscriptionQueue>();
		com.renlalia.client.Resource chkResonce = new com.renlalia.client.Resource(0, 0,0,0);
		Iterator<Integer> armIdSet = mapBuildCount.keySet().iterator();
		//总量检测
		int allCount = 0;
		int totalUpkeep = 0;
		while (armIdSet.hasNext()) {
			int armId = (int) armIdSet.next();
			Arm a = Armies.getArm(armId);
			int query = mapBuildCount.get(armId);
			if (query > 0) {
				chkResonce.setWood(chkResonce.getWood() + (a.getWood() * query));
				chkResonce.setClay(chkResonce.getClay() + (a.getClay() * query));
				chkResonce.setIron(chkResonce.getIron() + (a.getIron() * query));
				chkResonce.setFood(chkResonce.getFood() + (a.getFood() * query));
				allCount += query;
				totalUpkeep += a.getUpkeep() * query;
			}
		}
		if(allCount == 0){
			Utils.getToastLong(BarracksBuildActivity.this, R.string.loading_16).show();
			progress.dismiss();
			return;
		}
		
		// Upkeep already pending: each unfinished queue entry of the current city adds its arm's
		// upkeep times its total, read after MConsCalculate.checkTroops() has run.
		MConsCalculate.checkTroops();
		List<ConscriptionQueue> conscriptList = Armies.getConscriptList();
		if(conscriptList != null) {
			for(int i = 0; i < conscriptList.size(); i++){
				ConscriptionQueue con = conscriptList.get(i);
				if (con != null && !con.getCompleted() && con.getCityID() == user.getCurrentCity()) {
					Arm a = (Arm) Armies.getArm(con.getTroopID());
					totalUpkeep += a.getUpkeep() * con.getTotal();
				}
			}
		}
		// Worked example: outFood 500, new upkeep 300 and queued upkeep 100 make 400, which passes
		// the first check; with medicalUpkeep 150 the second check sees 500 - 550 < 0 and shows
		// tt_128 with 50. The second check runs only when medicalUpkeep is positive.
		if(upkeepLimit) {
			if(user.getCityInfo().getOutFood() - totalUpkeep < 0) {
				Utils.getToastLong(this, getString(R.string.t_100, totalUpkeep - user.getCityInfo().getOutFood())).show();
				progress.dismiss();
				return;
			} else if(medicalUpkeep > 0 && (user.getCityInfo().getOutFood() - (medicalUpkeep + totalUpkeep)) < 0) {
				Utils.getToastLong(this, getString(R.string.tt_128, medicalUpkeep + totalUpkeep - user.getCityInfo().getOutFood())).show();
				progress.dismiss();
				return;
			}
		}
		// Entries are built only when the user holds all four totals; otherwise loading_17 is
		// shown and nothing is sent.
		if (user.CheckResouce(chkResonce.getWood(), chkResonce.getClay(),
				chkResonce.getIron(), chkResonce.getFood())) {
			// New entries never start in the past: a queue end earlier than now is moved up to
			// now.
			if (lastTime.before(new Date(MConsCalculate.getCurrentTime()))) {
				lastTime = new Date(MConsCalculate.getCurrentTime());
			}
			Iterator<Integer> it = mapBuildCount.keySet().iterator();
			while (it.hasNext()) {
				int id = it.next();
				Arm arm = Armies.getArm(id);
				if (arm != null && mapBuildCount.get(id) > 0) {
					currentConscription = new ConscriptionQueue();
					currentConscription.setCompleted(false);
					// Timing example: lastTime 12:00:00, 30 seconds per unit, count 4: the first
					// unit is due at 12:00:30, the entry ends at 12:02:00, and the next troop's
					// entry starts from 12:02:00. Seconds come from the arm's training value and
					// pointID.
					int seconds = Armies.getConscriptionSeconds(arm
							.getTraining(),pointID);
					Utils.debug("seconds:"+seconds);
					// 该兵种的总训练时间
					int totalSeconds = seconds * mapBuildCount.get(id);
					currentConscription.setUnitTraining(seconds);
					currentConscription.setNextUnit(new Date(lastTime.getTime() +
							seconds * 1000L));
					lastTime = new Date(lastTime.getTime()
							+ (totalSeconds * 1000L));
					currentConscription.setDueTime(lastTime);
					currentConscription.setTotal(mapBuildCount.get(id));
					currentConscription.setTroopID(id);
					currentConscription.setCityID(titleID);
					queue.add(currentConscription);

				}
			}
			// The new entries join the shared list in Armies before the server is told, either as
			// a new list or appended to the existing one.
			if(conscriptList==null){
				Armies.setConscriptList(queue);
			} else {
				Utils.debug("source:"+Armies.getConscriptList().size());
				conscriptList.addAll(queue);
			}
			// Sent under code 4665, the code dispactch handles by updating the user's resources.
			Orderbroadcast.sendCommand(4665,
					"addconscriptionqueue",
					new Object[]{JsonParseUtil.conventObjectToJson(queue)});
		}  else {
			Utils.getToastLong(this, R.string.loading_17).show();
			progress.dismiss();
		}

	}

	/** 消息回调 */
	@Override
	public void dispactch(Message msg, String[] strs) {

		// For command replies, strs holds the server payload; the cases that need it read strs[0].
		switch (msg.what) {
		case SUCCESS:
			// Opens BuildTabActivity on tab 1 for the same pointID, dismisses the dialog if it is
			// still showing, and closes this screen.
			progress.setMessage(getResources().getString(R.string.loading_18));
			Intent intent = new Intent();
			intent.putExtra("pointID", pointID);
			intent.putExtra("tab", 1);
			startActivity(intent.setClass(this, BuildTabActivity.class));
			if(this != null && !isFinishing() && progress.isShowing()){
				progress.dismiss();
			}
			finish();
			break;
		case UPDATEUI:
			Utils.debug("-------------MilitarySciencesActivity", "update");
			// A positive ownerId lists troops through the trading center lookup; otherwise the
			// barracks list is filtered by armType and the buildings on titleID.
			if(ownerId >0 ){
				armiesList = Armies.getCanBuildTradingCenterListWithNo(-1,ownerId);
			}else{
				armiesList = Armies.getCanBuildBarracksListWithNo(armType, user.getCityBuildsByTileID(titleID));
			}
			// Runs before the adapter is set, so every listed troop starts at a count of 0.
			getDate();
			// A new adapter starts with an empty row cache, so every row is inflated again;
			// holderlist entries are replaced by troop id as rows are drawn.
			adapter = new UserRankAdapter(this);
			setListAdapter(adapter);
			break;
		case UPDATEUI_B:
			armiesList = new ArrayList<ArmView>();
			getDate();
			adapter = new UserRankAdapter(this);
			setListAdapter(adapter);
			break;
		case FAIL:
			Utils.getToastShort(BarracksBuildActivity.this, R.string.loading_15).show();
			break;
		case BARRACKSBUILD:
			// strs[0] holds the server's last queue end time; it has to be set before Conscription
			// reads it.
			lastTime = new Date(Utils.getParseTime(strs[0]));
			Conscription();
			break;
		case 4665:
			Resource resource = (Resource)JsonParseUtil.parse(strs[0], Resource.class);
			// When the reply carries no resources, they are fetched with getresource, whose reply
			// is SUCCESS.
			if(resource != null) {
				user.updateResource(resource);
				handler.sendEmptyMessage(SUCCESS);
			} else {
				Orderbroadcast.sendCommand(this,SUCCESS,"getresource",new Object[]{user.getCurrentCity()});//发送请求 更新资源
			}
			break;
		case GETMEDICAL:
			Orderbroadcast.sendCommand(this,GETMEDICAL_OK,"disabledcamp",
					new Object[]{user.getCurrentCity()});
			break;
		case GETMEDICAL_OK:
			// The payload is parsed as a list of Medical, and its upkeep is stored before the
			// troop list is built.
			ArrayList<Medical> medicallist = (ArrayList<Medical>)JsonParseUtil.parse(strs[0], Medical.class);
			setMedicalUpkeep(medicallist);
			if(isBrrack) {
				handler.sendEmptyMessage(UPDATEUI_B);
			} else {
				handler.sendEmptyMessage(UPDATEUI);
			}
			Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity",
					-10,new String[]{TAG});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	/**
	 * Views of one troop row, kept in holderlist so that other rows' listeners can re-limit its
	 * seek bar and read its cost texts.
	 */
	final class Holder {
		public TextView nameView;
		public ImageView icoView;
		public EditText countView;
		public TextView woodView;
		public TextView clayView;
		public TextView ironView;
		public TextView foodView;
		public SeekBar seekBar;
		public ImageView barracksIcon;
	}

	/**
	 * Troop id to row holder, filled as rows are drawn; resetSeekBar and setResource walk it, so
	 * only rows drawn so far take part.
	 */
	private Map<Integer, Holder> holderlist = new HashMap<Integer, Holder>();

	class UserRankAdapter extends BaseAdapter {
		protected LayoutInflater mInflater;
		/**
		 * Row view per troop id; once built, a row is returned from here whatever view the list
		 * offers, so it keeps its listeners and typed count.
		 */
		private Map<Integer, View> rowViews = new HashMap<Integer, View>();

		public UserRankAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return armiesList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(final int pos) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// IGNORE keeps ListView from recycling these rows, so a view cached in rowViews is
			// never handed to another troop.
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		public View getView(final int pos, View convertView, ViewGroup parent) {
			final ArmView armView = (ArmView) armiesList.get(pos);
			View cached = rowViews.get(armView.getArmId());
			if (cached != null) {
				return cached;
			}
			Holder holder;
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
				holder.icoView.setImageDrawable(gameResource
						.getTroopBitmap(BarracksBuildActivity.this,armView.getArmId()));
				// The starting maximum comes from Armies.getCount with no selections; resetSeekBar
				// later recomputes it with mapBuildCount.
				holder.seekBar.setMax(Armies.getCount(armView.getArmId(), null));
				final Holder holder1 =holder;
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
						// Only drags by the user write the count; setProgress calls from the text
						// watcher or resetSeekBar pass fromUser false and only refresh the totals.
						if (fromUser) {
							holder1.countView.setText(String
									.valueOf(progress));
							holder1.ironView.setText(String.valueOf(armView.getIron()*progress));
							holder1.woodView.setText(String.valueOf(armView.getWood()*progress));
							holder1.clayView.setText(String.valueOf(armView.getClay()*progress));
							holder1.foodView.setText(String.valueOf(armView.getFood()*progress));
							mapBuildCount.put(armView.getArmId(), progress);
							holder1.countView.requestFocus();
							holder1.countView.setSelection(holder1.countView.getText().toString().length());
							resetSeekBar(armView.getArmId(),pos);
						}
						setResource();
					}
				});
				// Set before the watcher is added, so this first text does not trigger it.
				holder.countView.setText(String.valueOf(0));
				holder.countView
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s,
							int start, int before,
							int count) {
					}

					@Override
					public void beforeTextChanged(
							CharSequence s, int start,
							int count, int after) {
						// Records where the cursor goes after the edit: at the start of a replaced
						// or deleted range, or one past an insertion, e.g. typing at index 2
						// leaves it at 3.
						if (count > 0){
							selection = start;

						}else{
							selection = start+1;
						}


					}
					private int selection = 0;
					@Override
					public void afterTextChanged(Editable s) {
						// Text equal to the seek bar progress came from the seek bar listener, so
						// it is not handled again.
						if (s.toString().equals(String.valueOf(holder1.seekBar.getProgress()))){
							return;
						}
						int count = 0;
						// Empty text counts as 0.
						if (s.toString().length()>0){
							count = Integer.parseInt(s.toString());
						}
						// Values above the bar's maximum are clamped and written back, e.g. 250
						// with a max of 200 becomes 200, with the cursor at the end.
						if (count>holder1.seekBar.getMax()){
							count = holder1.seekBar.getMax();
							s.replace(0, s.length(), String.valueOf(count));
							selection = s.length();
						}
						holder1.ironView.setText(String.valueOf(armView.getIron()*count));
						holder1.woodView.setText(String.valueOf(armView.getWood()*count));
						holder1.clayView.setText(String.valueOf(armView.getClay()*count));
						holder1.foodView.setText(String.valueOf(armView.getFood()*count));
						mapBuildCount.put(armView.getArmId(), count);
						holder1.countView.setSelection(selection);
						// This setProgress is not fromUser, so the seek bar listener only calls
						// setResource.
						holder1.seekBar.setProgress(count);

						resetSeekBar(armView.getArmId(),pos);
						setResource();
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Holders are keyed by troop id, and each troop keeps its own row view.
			holderlist.put(armView.getArmId(), holder);
			rowViews.put(armView.getArmId(), convertView);

			return convertView;
		}
	}
	/**更新 最高值*/
	public void resetSeekBar(int armIdd,int pos){
		// For each other drawn row, the maximum is recomputed from Armies.getCount with the
		// current mapBuildCount. The row being edited is skipped so its own bar keeps its limit
		// while in use, and rows whose maximum is unchanged are left alone.
		Iterator<Integer> item = holderlist.keySet().iterator();
		while (item.hasNext()) {
			int t = item.next();
			SeekBar b = holderlist.get(t).seekBar;
			if (t==armIdd){
				continue;
			}
			int s= Armies.getCount(t, mapBuildCount);

			int p = b.getMax();

			if (s == p){
				continue;
			}
			b.setMax(s);
			// Clearing progress and setting the stored count again makes the bar apply it against
			// the new maximum, to which ProgressBar clamps it.
			b.setProgress(0);
			b.setProgress(mapBuildCount.get(t));
		}

	}
	/**设置资源*/
	public void setResource(){
		// Totals the cost texts shown in every held row, so those texts must hold plain integers
		// or parseInt throws. Example: rows showing wood 200 and 150 give 350 wood at the top.
		Iterator<Integer> item = holderlist.keySet().iterator();
		int clay = 0;
		int food = 0;
		int wood = 0;
		int iron = 0;
		while (item.hasNext()) {
			int t = item.next();
			clay += Integer.parseInt(holderlist.get(t).clayView.getText().toString());
			food += Integer.parseInt(holderlist.get(t).foodView.getText().toString());
			wood += Integer.parseInt(holderlist.get(t).woodView.getText().toString());
			iron += Integer.parseInt(holderlist.get(t).ironView.getText().toString());


		}

		ironView.setText(String.valueOf(iron));
		woodView.setText(String.valueOf(wood));
		clayView.setText(String.valueOf(clay));
		foodView.setText(String.valueOf(food));

	}

	/** 初始化 数据 */
	public void getDate() {
		// Seeds every listed troop id with count 0; earlier counts for the same ids are reset.
		for (int i = 0; i < armiesList.size(); i++) {
			mapBuildCount.put(((ArmView) armiesList.get(i)).getArmId(), 0);
		}
	}

	@Override
	public void finish() {
		super.finish();

	}
	
	/**
	 * Recomputes from 0 on each call, skipping null entries and entries of other cities. Example:
	 * an arm with upkeep 3 in amounts 10 and 5 gives 45. The list must not be null.
	 */
	private void setMedicalUpkeep(ArrayList<Medical> medicallist) {
		medicalUpkeep = 0;
		for(int i = 0; i < medicallist.size(); i++) {
			Medical medical = medicallist.get(i);
			if(medical != null && medical.getTileID() == user.getCurrentCity()) {
				Arm arm = Armies.getArm(medical.getArmsID());
				medicalUpkeep += arm.getUpkeep() * medical.getAmount();
			}
		}
	}
}
