/*
 * Shows a residence or palace screen for the current city, where the player can rename the city,
 * make it the capital, see up to three linked cities and train the troop taken from Armies.getArms
 * within a computed cap. Work runs as a chain of Orderbroadcast.sendCommand calls, and the code
 * passed with each call is the dispactch case that handles its reply. Loading fetches branch
 * cities, then the pioneer count, then computes the cap in allowPioneerCount and calls BuildUI.
 * Training first asks for the last conscription time, then appends a local queue entry and sends
 * it; that reply updates resources and closes the screen.
 */
package com.renlalia.v2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Arm;
import com.renlalia.client.Armies;
import com.renlalia.client.Build;
import com.renlalia.client.CityEmbranchments;
import com.renlalia.client.CityInfo;
import com.renlalia.client.ConscriptionQueue;
import com.renlalia.client.GameResource;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.Resource;
import com.renlalia.client.User;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResidenceActivity extends CustomizeActivity {

	/**
	 * Message codes; each value passed to sendCommand or the handler selects the dispactch case
	 * that handles that step or reply.
	 */
	private final int UPDATEUI = 10;

	private final int CLOSE = 11;

	private final int BARRACKSBUILD = 13;

	private final int ModifyCityName_OK = 14;

	private final int SetCapital_OK = 15;

	private final int GETCONSCRIPT = 16;

	private final int UPDATE = 17;

	private final int GETEMBRANCH = 18;

	private final int GONE = 20;

	private final int GETBUILD = 23;
	
	private final int GETPIONEERS = 21;
	
	/**
	 * Branch cities of the current city, set from the getembranchments reply; null until then, so
	 * allowPioneerCount and BuildUI may only run after GETCONSCRIPT succeeds.
	 */
	private ArrayList<CityEmbranchments> embranchs;

	private User user;

	private GameResource gameResource;

	/**
	 * Building ID from the launching intent, -1 if absent; 29 and 30 pick the layout variant and
	 * the cap table, and any other value leaves the level allowance at zero.
	 */
	private int buildId;

	/**
	 * Start time for the next queue entry, seeded from the getlastconscription reply and moved to
	 * the batch end by conscription().
	 */
	private Date lastTime;

	private CityInfo info;

	/**
	 * The one troop type trained here; its costs and times feed both the displayed details and the
	 * queue entry.
	 */
	private Arm armView;

	/**
	 * Kept so the rename reply applies exactly the text that was sent.
	 */
	private String newName;

	private TextView txt_iscapital;

	private Button setMain;

	private LinearLayout conscriptLayout;

	private TextView conscriptFirstTime;

	private TextView conscriptTotalTime;

	private TextView conscriptCount;

	private TextView barracksTime;

	private TextView barracksCode;

	private TextView barracksName;

	private TextView barracksWood;

	private TextView barracksIron;

	private TextView barracksFood;

	private TextView barracksClay;

	private TextView barracksDesc1;

	private TextView barracksDesc2;

	private TextView conscript_building;

	private ImageView barracksIcon;

	private LinearLayout res_train_layout;

	private EditText residenceNum;

	private Button btnTrain;

	/**
	 * Units requested by the last train click, read later by conscription(); an empty input leaves
	 * the previous value in place.
	 */
	int count = 0;
	int allowCount = 0; // 允许训练的垦荒队数目
	int userCount = 0; //已训练的垦荒队数目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before any setContentView call, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.user = this.getUser_2();
		info = user.getCityInfo();
		buildId = getIntent().getIntExtra("buildId", -1);
		gameResource = getGameResource();
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		ProgressBar progressBar = new ProgressBar(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
		// Gravity 17 is Gravity.CENTER; the spinner stays until BuildUI swaps in the real layout.
		layoutParams.gravity = 17;
		rootLayout.addView(progressBar, layoutParams);
		setContentView(rootLayout);
		armView = (Arm) Armies.getArms(user.getTrideID(), 32).get(0);
		// Starts the load chain: GETEMBRANCH, then GETCONSCRIPT, then GETPIONEERS, then UPDATEUI.
		handler.sendEmptyMessage(GETEMBRANCH);
	}

	/**
	 * Inflates the full layout and binds it from info, armView, allowCount, userCount and
	 * embranchs; UPDATEUI and UPDATE call it again, so every view and listener is rebound each
	 * time.
	 */
	void BuildUI() {
		setContentView(R.layout.residence_layout);
		EditText txt_name = (EditText) findViewById(R.id.residence_txt_cityname);
		txt_name.setText(info.getName());
		txt_iscapital = (TextView) findViewById(R.id.residence_txt_iscapital);
		conscript_building = (TextView) findViewById(R.id.conscript_building);

		setMain = (Button) findViewById(R.id.residence_setmain);
		LinearLayout main_line = (LinearLayout) findViewById(R.id.residence_line_main);
		View v = findViewById(R.id.residence_line_view);
		// For building 30, the capital row shows whether the current city is the capital, and the
		// set-capital button appears only when it is not.
		if (buildId == 30) {
			if (user.getCurrentCity() == user.getCaptialID()) {
				txt_iscapital.setText(getResources().getString(R.string.msg_9));
				setMain.setVisibility(View.GONE);
			} else {
				txt_iscapital.setText(getResources().getString(R.string.msg_10));
				setMain.setVisibility(View.VISIBLE);
				v.setVisibility(View.VISIBLE);
			}
		}
		// Building 29 hides the capital row entirely.
		if (buildId == 29) {
			main_line.setVisibility(View.GONE);
		}
		setMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays disabled after OK, since SetCapital_OK then hides it; only Cancel
				// re-enables it.
				setMain.setEnabled(false);
				CustomDialog.Builder b = new CustomDialog.Builder(ResidenceActivity.this).setTitle(getString(R.string.msg_184)).setMessage(R.string.t_56);
				b.setPositiveButton(ResidenceActivity.this.getResources().getString(R.string.server_btnOK), new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						Orderbroadcast.sendCommand(ResidenceActivity.this, SetCapital_OK, "setcapital", new Object[] { info.getTileID() });
						dialog.dismiss();
					}
				});
				b.setNeutralButton(ResidenceActivity.this.getResources().getString(R.string.server_btnCancel), new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setMain.setEnabled(true);
						dialog.dismiss();
					}
				});
				b.create();
				b.show();
			}
		});
		final Button btn_modify = (Button) findViewById(R.id.residence_btn_modify);
		btn_modify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				newName = txt_name.getText().toString();
				// On rejection only a toast appears and the fields stay editable.
				if (!Utils.checPw(newName)) {
					Utils.getToastLong(ResidenceActivity.this, R.string.msg_169).show();
				} else {
					// Both controls stay disabled until ModifyCityName_OK re-enables them.
					btn_modify.setEnabled(false);
					txt_name.setEnabled(false);
					// Every '|' becomes a space before sending, and this altered text is what info
					// receives on success.
					newName = newName.replace('|', ' ');
					progress.show();
					Orderbroadcast.sendCommand(ResidenceActivity.this, ModifyCityName_OK, "modifycityname", new Object[] { info.getTileID(), newName });
				}
			}
		});

		barracksName = (TextView) findViewById(R.id.barracks_name);
		barracksFood = (TextView) findViewById(R.id.barracks_food_txt);
		barracksIron = (TextView) findViewById(R.id.barracks_iron_txt);
		barracksWood = (TextView) findViewById(R.id.barracks_text_wood);
		barracksClay = (TextView) findViewById(R.id.barracks_clay_txt);
		barracksCode = (TextView) findViewById(R.id.residence_code);
		barracksTime = (TextView) findViewById(R.id.barracks_text_time);
		barracksDesc1 = (TextView) findViewById(R.id.barracks_desc1);
		barracksDesc2 = (TextView) findViewById(R.id.barracks_desc2);
		barracksIcon = (ImageView) findViewById(R.id.barracks_img);
		
		// allowCount is clamped at zero for the title because the computed cap can be negative.
		barracksName.setText(new StringBuilder().append(armView.getName()).append(getResources().getString(R.string.msg_11, allowCount>0?allowCount:0)).toString());
		barracksFood.setText(String.valueOf(armView.getFood()));
		barracksIron.setText(String.valueOf(armView.getIron()));
		barracksWood.setText(String.valueOf(armView.getWood()));
		barracksClay.setText(String.valueOf(armView.getClay()));
		barracksTime.setText(String.valueOf(armView.getTimeOfTraining()));
		barracksCode.setText(String.valueOf(userCount));
		barracksDesc1.setVisibility(View.GONE);
		barracksDesc2.setText(armView.getDescription());
		barracksIcon.setImageDrawable(gameResource.getTroopBitmap(this, armView.getID()));
		// 民族德性摘要
		TextView txt_desc = (TextView) findViewById(R.id.residence_civil_desc);
		txt_desc.setText(getResources().getString(R.string.msg_12, user.getCulturePoints(), info.getCulturePoints()));
		// 如果是王宫，，添加垦荒队的描述
		if(buildId == 29) {
			TextView txt_desc2 = (TextView) findViewById(R.id.new_des);
		    txt_desc2.setText(getString(R.string.tt_82));
		}
 
		// Only the first queued batch for this troop in this city drives the countdown; null
		// leaves the queue section hidden.
		ConscriptionQueue queue = Armies.getFirstConscriptionQueue(armView.getID(), user.getCurrentCity());
		BuildConsUI(queue);
		// 训练
		res_train_layout = (LinearLayout) findViewById(R.id.residence_train_layout);
		Utils.debug(TAG,"allowCount:"+allowCount);
		// Training controls appear only while the cap leaves room, and the input is prefilled with
		// the full remaining amount.
		if(allowCount>0) { //还可以训练垦荒队时显示训练部分
			residenceNum = (EditText) findViewById(R.id.residence_train_num);
			residenceNum.setText(String.valueOf(allowCount));
			btnTrain = (Button) findViewById(R.id.residence_train_btn);
			res_train_layout.setVisibility(View.VISIBLE);
			btnTrain.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					btnTrain.setEnabled(false);
					String strCount = residenceNum.getText().toString();
					if (strCount.length() > 0) {
						// Input above the cap is cut down: typing 5 with allowCount 2 trains 2.
						count = Math.min(Integer.parseInt(strCount), allowCount);
					}
					if (count == 0) {
						Utils.getToastShort(ResidenceActivity.this, R.string.loading_16).show();
						btnTrain.setEnabled(true);
					} else {
						// Each of the four costs is the per-unit price times count; on a shortfall
						// the button is re-enabled and nothing is sent.
						if (!user.CheckResouce(armView.getWood() * count, armView.getClay() * count, armView.getIron() * count, armView.getFood() * count)) {
							Utils.getToastShort(ResidenceActivity.this, R.string.loading_17).show();
							btnTrain.setEnabled(true);
						} else {
							progress.setMessage(getResources().getString(R.string.loading_93));
							progress.show();
							// The reply, handled at BARRACKSBUILD, seeds lastTime and calls
							// conscription().
							Orderbroadcast.sendCommand(ResidenceActivity.this, BARRACKSBUILD, "getlastconscription", new Object[] { user.getTrideID(), armView.getArmType() });
						}
					}
				}
			});
		} else { //不能再训练垦荒队，不显示训练部分
			res_train_layout.setVisibility(View.GONE);
		}
		
		// Up to three branch cities fill three fixed rows, each labelled with its name plus
		// Utils.getXYString of its city ID; further entries are not shown.
		if(embranchs.size() > 0){
			CityEmbranchments em = embranchs.get(0);
			LinearLayout layout01 = (LinearLayout)findViewById(R.id.resi_layout_01);
			layout01.setVisibility(View.VISIBLE);
			TextView tv01 = (TextView)findViewById(R.id.resi_01);
			String xy = Utils.getXYString(em.getCityID());
			tv01.setText(new StringBuilder().append(em.getName()).append(xy).toString());
		}
		if(embranchs.size() > 1){
	      CityEmbranchments em = embranchs.get(1);
		  LinearLayout layout = (LinearLayout)findViewById(R.id.resi_layout_02);
		  layout.setVisibility(View.VISIBLE);
		  TextView tv = (TextView)findViewById(R.id.resi_02);
		  String xy = Utils.getXYString(em.getCityID());
		  tv.setText(new StringBuilder().append(em.getName()).append(xy).toString());
		}
		if(embranchs.size() > 2){
			CityEmbranchments em = embranchs.get(2);
			LinearLayout layout = (LinearLayout)findViewById(R.id.resi_layout_03);
			layout.setVisibility(View.VISIBLE);
			String xy = Utils.getXYString(em.getCityID());
			TextView tv = (TextView)findViewById(R.id.resi_03);
			tv.setText(new StringBuilder().append(em.getName()).append(xy).toString());
		}
	}

	/**
	 * Builds one queue entry for count units, starting at whichever is later, lastTime or now.
	 * With oneTime 60 s and count 3 starting now, the first unit is due at +60 s and the batch at
	 * +180 s, and lastTime moves to that end.
	 */
	void conscription() {
		if (lastTime.before(new Date(MConsCalculate.getCurrentTime()))) {
			lastTime = new Date(MConsCalculate.getCurrentTime());
		}
		ConscriptionQueue consQueue = new ConscriptionQueue();
		consQueue.setCompleted(false);
		int oneTime = armView.getTraining();
		int totalTime = oneTime * count;
		consQueue.setUnitTraining(oneTime);
		consQueue.setNextUnit(new Date(lastTime.getTime() + oneTime * 1000L));
		lastTime = new Date(lastTime.getTime() + totalTime * 1000);
		consQueue.setDueTime(lastTime);
		consQueue.setTotal(count);
		consQueue.setTroopID(armView.getID());
		consQueue.setCityID(user.getCurrentCity());
		consQueue.setID(0);

		// The entry joins the shared list, or starts it, before sending, so local queue queries
		// see it at once; only the new entry is sent as JSON.
		List<ConscriptionQueue> lastlist = Armies.getConscriptList();
		List<ConscriptionQueue> list = new ArrayList<ConscriptionQueue>();
		list.add(consQueue);

		if (lastlist == null) {
			Armies.setConscriptList(list);
		} else {
			lastlist.addAll(list);
		}
		Orderbroadcast.sendCommand(this, CLOSE, "addconscriptionqueue", new Object[] { JsonParseUtil.conventObjectToJson(list) });
	}

	/**
	 * Shows the total queued count, the time until the last queued unit finishes and a per-second
	 * countdown to the next unit; when the countdown ends, UPDATEUI checks troops and rebuilds the
	 * screen.
	 */
	void BuildConsUI(ConscriptionQueue con) {
		conscriptLayout = (LinearLayout) findViewById(R.id.resi_conscript_layout);
		conscriptFirstTime = (TextView) findViewById(R.id.conscript_first_time);
		conscriptTotalTime = (TextView) findViewById(R.id.conscript_total_time);
		conscriptCount = (TextView) findViewById(R.id.conscript_count);
		if (con != null) {
			int count = Armies.getAllCountConscriptionQueue(armView.getID(), user.getCurrentCity());
			conscriptLayout.setVisibility(View.VISIBLE);
			conscript_building.setVisibility(View.VISIBLE);
			conscriptCount.setText(String.valueOf(count));
			long queueTime = Armies.getLastTime(armView.getID(), user.getCurrentCity()) - MConsCalculate.getCurrentTime();
			conscriptTotalTime.setText(new StringBuilder().append(getResources().getString(R.string.msg_14)).append(Utils.getTime(queueTime)).toString());
			CountDownTimer time = new CountDownTimer(con.getNextUnit().getTime() - MConsCalculate.getCurrentTime(), 1000) {
				public void onTick(long millisUntilFinished) {
					conscriptFirstTime.setText(Utils.getTime(millisUntilFinished));
				}

				public void onFinish() {
					handler.sendEmptyMessage(UPDATEUI);
				}
			};
			time.start();
		}
	}

	@Override
	public void dispactch(Message msg, String[] obj) {
		switch (msg.what) {
		case UPDATEUI:
			MConsCalculate.checkTroops();
			BuildUI();
			break;
		case CLOSE:
			if (progress.isShowing())
				progress.dismiss();
			// The addconscriptionqueue reply carries the new resource state in obj[0], applied
			// before the screen closes.
			Resource r = (Resource) JsonParseUtil.parse(obj[0], Resource.class);
			user.updateResource(r);
			finish();
			break;
		case BARRACKSBUILD:
			// obj[0] is the end of the existing queue, parsed by Utils.getParseTime.
			lastTime = new Date(Utils.getParseTime(obj[0]));
			conscription();
			break;
		case ModifyCityName_OK:
			progress.dismiss();
			EditText txt_name = (EditText) findViewById(R.id.residence_txt_cityname);
			txt_name.setEnabled(true);
			Button btn_modify = (Button) findViewById(R.id.residence_btn_modify);
			btn_modify.setEnabled(true);
			info.setName(newName);
			Utils.getToastShort(this, R.string.msg_15).show();
			break;
		case SetCapital_OK:
			// Once the capital move succeeds, the city list and then the building list are fetched
			// (GETBUILD, then GONE) before the screen closes.
			user.setCaptialID(info.getTileID());
			txt_iscapital.setText(getResources().getString(R.string.msg_16));
			setMain.setVisibility(View.GONE);
			progress.setMessage(getResources().getString(R.string.loading_53));
			progress.show();
			Orderbroadcast.sendCommand(ResidenceActivity.this, GETBUILD, "citylist", new Object[]{});
			break;
		case GETCONSCRIPT:
			// A null parse ends the screen here, which also keeps allowPioneerCount and BuildUI
			// from reading a null list.
			embranchs = (ArrayList<CityEmbranchments>) JsonParseUtil.parse(obj[0], CityEmbranchments.class);
			if(embranchs == null){
				finish();
				break;
			}
			//统计城市中垦荒队数量
			Orderbroadcast.sendCommand(this, GETPIONEERS, "getpioneers", new Object[] {user.getCurrentCity() });
			break;
		case UPDATE:
			progress.dismiss();
			BuildUI();
			break;
		case GETEMBRANCH:
			Orderbroadcast.sendCommand(this, GETCONSCRIPT, "getembranchments", new Object[]{user.getCurrentCity()});
			break;
		case GONE:
			// The fetched buildings replace the application user's city builds, and CityView
			// redraws them before finishing.
			ArrayList<Build> buildlist = (ArrayList<Build>) JsonParseUtil.parse(obj[0], Build.class);
			MGameApplication.Instance().getUser_2().SetCityBuilds(buildlist);
			if (progress.isShowing())
				progress.dismiss();
			CityView.initDrawBuilds();
			finish();
			break;
		case GETBUILD:
			//查询建筑
			Orderbroadcast.sendCommand(this, GONE, "citybuildlist", new Object[]{});
			break;
		case GETPIONEERS:
			//得到城市中垦荒队实际数量
			userCount = Integer.parseInt(obj[0]);
			//可以继续训练的垦荒队数量
			allowPioneerCount(userCount);
			handler.sendEmptyMessage(UPDATEUI);
			break;
		}
	}
	//允许训练的垦荒队数量
	private  void allowPioneerCount(int userCount) { 
		int rcount = 0;
		Build build = user.getBuildById(buildId);
		if(buildId == 29) {//王宫
			if(build.getLevel() >= 20) {
				rcount = 6;
			}else if(build.getLevel() >= 10) {
				rcount = 3;
			}
		}else if(buildId == 30) {
			if(build.getLevel() >= 20) {
				rcount = 9;
			}else if(build.getLevel() >= 15) {
				rcount = 6;
			}else if(build.getLevel() >= 10) {
				rcount = 3;
			}
		}
		List<ConscriptionQueue> cons = Armies.getConscriptList(armView.getID(), user.getCurrentCity());
		allowCount = rcount - userCount - embranchs.size()*3;
		if(cons != null) {
			for(ConscriptionQueue con:cons) {
				 allowCount -= con.getTotal();
			} 
		}
	}

}
