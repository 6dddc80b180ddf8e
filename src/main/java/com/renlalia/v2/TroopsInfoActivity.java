/*
 * Shows a read-only detail screen for one army unit type, looked up by the "armId" intent extra.
 * onCreate resolves the Arm through Armies, and UpdateUI copies its costs, training time, load,
 * speed, upkeep and combat values into the layout. Attack and defence labels gain a bonus part
 * when the current city has researched levels for this unit; that bonus is the level bonus plus
 * the VIP bonus from Armies. A book icon opens an extra dialog, and a close button ends the
 * activity.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.Arm;
import com.renlalia.client.Armies;
import com.renlalia.client.CityMilitaryScience;
import com.renlalia.client.GameResource;
import com.renlalia.client.User;

import hy.ysg.uc.R;

import java.text.DecimalFormat;

public class TroopsInfoActivity extends CustomizeActivity{
	private User user;
	
	/**
	 * -1 marks a missing extra.
	 */
	private int armId = -1;
	
	private Arm info = null;
	
	GameResource gameResource = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.troops_info_layout);
		user = this.getUser_2();
		gameResource = this.getGameResource();
		armId = this.getIntent().getIntExtra("armId", -1);
		// Without an id the activity closes at once and UpdateUI never runs, so info stays null.
		if(armId == -1){
			this.finish();
		} else {
			info = Armies.getArm(armId);
			UpdateUI();
		}
	}
	/**
	 * Needs info set; it fills every view once, with no refresh after later changes.
	 */
	private void UpdateUI(){
		TextView barracksName = (TextView) findViewById(R.id.barracks_name);
		TextView barracksFood = (TextView) findViewById(R.id.barracks_food_txt);
		TextView barracksIron = (TextView) findViewById(R.id.barracks_iron_txt);
		TextView barracksWood = (TextView) findViewById(R.id.barracks_text_wood);
		TextView barracksClay = (TextView) findViewById(R.id.barracks_clay_txt);
		TextView barracksTime = (TextView) findViewById(R.id.barracks_text_time);
		
		TextView troop_power = (TextView) findViewById(R.id.barracks_troop_power);
		TextView troops_speed = (TextView) findViewById(R.id.barracks_troop_speed);
		TextView troop_pep = (TextView) findViewById(R.id.barracks_troop_pep);
		
		ProgressBar troop_attck_code = (ProgressBar) findViewById(R.id.barrack_pb_attack);
		ProgressBar troop_defend_a = (ProgressBar) findViewById(R.id.barrack_pb_defand_a);
		ProgressBar troop_defend_b = (ProgressBar) findViewById(R.id.barrack_pb_defand_b);
		
		ImageView des = (ImageView) findViewById(R.id.barracks_book);
		
		LinearLayout conscriptLayout = (LinearLayout) findViewById(R.id.conscript);
		
		
		
		TextView view = (TextView) findViewById(R.id.conscript_first_time);
	
		
		
		TextView view1 = (TextView) findViewById(R.id.conscript_total_time);
		
		
		TextView view2 = (TextView) findViewById(R.id.conscript_count);
		
		
		TextView troops_attack = (TextView) findViewById(R.id.brracks_code);
		TextView troops_defand = (TextView) findViewById(R.id.brracks_code_defend);
		
		ImageView barracksIcon = (ImageView) findViewById(R.id.barracks_img);
		
		TextView troopsDesc = (TextView) findViewById(R.id.troops_desc);
		
		TextView attValue = (TextView) findViewById(R.id.barrack_pb_attack_v);
		TextView defaValue = (TextView) findViewById(R.id.barrack_pb_defand_a_v);
		TextView defbValue = (TextView) findViewById(R.id.barrack_pb_defand_b_v);
		Button btnClose = (Button) findViewById(R.id.btn_close);

		barracksName.setText(String.valueOf(info.getName()));
		barracksFood.setText(String.valueOf(info.getFood()));
		barracksIron.setText(String.valueOf(info.getIron()));
		barracksWood.setText(String.valueOf(info.getWood()));
		barracksClay.setText(String.valueOf(info.getClay()));
		barracksTime.setText(String.valueOf(info.getTimeOfTraining()));
		troop_power.setText(String.valueOf(info.getBusload()));
		troops_speed.setText(String.valueOf(info.getVelocity()));
		troop_pep.setText(String.valueOf(info.getUpkeep()));
		
		attValue.setText(String.valueOf(info.getAttack()));
		defaValue.setText(String.valueOf(info.getDefend_I()));
		defbValue.setText(String.valueOf(info.getDefend_C()));
		
		btnClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		des.setVisibility(View.VISIBLE);
		des.setOnClickListener(new View.OnClickListener() { 
		    @Override
		    public void onClick(View v) { 
		       showDesOfRes();
		    } 
		}); 
		// The bars show the raw base values; only the text labels include bonuses.
		troop_attck_code.setProgress(info.getAttack());
		troop_defend_a.setProgress(info.getDefend_I());
		troop_defend_b.setProgress(info.getDefend_C());
		// Research levels are kept per city, so the lookup uses the user's current city.
		CityMilitaryScience ms=Armies.getCityMilitaryScience(info.getID(),user.getCurrentCity());
		if(ms!=null){
			// With "#.0" the value keeps one decimal and drops a zero integer part: 4.5 prints as
			// "4.5" and 0.5 as ".5".
			DecimalFormat df = new DecimalFormat("#.0");
			troops_attack.setText(Integer.toString(ms.getAttackLevel()));
			troops_defand.setText(Integer.toString(ms.getDefendLevel()));
			int attLvl = ms.getAttackLevel();
			int defLvl = ms.getDefendLevel();

			// Level 0 leaves the plain base value; otherwise a base attack of 40 with a combined
			// bonus of 4.5 shows "40+4.5".
			if(attLvl>0){
				float attAdd = Armies.getAttackValue(info.getAttack(), attLvl)+Armies.getVIPAttackValue(info.getAttack(), user.getVip());
				attValue.setText(info.getAttack() + "+" + df.format(attAdd));
			}
			// One defence level feeds both defence values, each scaled from its own base.
			if(defLvl>0){
				float defaAdd = Armies.getDefendValue(info.getDefend_I(), defLvl)+Armies.getVIPDefendValue(info.getDefend_I(), user.getVip());
				float defbAdd = Armies.getDefendValue(info.getDefend_C(), defLvl)+Armies.getVIPDefendValue(info.getDefend_C(), user.getVip());
				defaValue.setText(info.getDefend_I() + "+" + df.format(defaAdd));
				defbValue.setText(info.getDefend_C() + "+" + df.format(defbAdd));
			}
			
		} else {
			troops_attack.setText("0");
			troops_defand.setText("0");
		}
		barracksIcon.setImageDrawable(gameResource.getTroopBitmap(this,info.getID()));
		conscriptLayout.setTag(info.getID());
		troopsDesc.setText(String.valueOf(info.getDescription()));
	}
	/**
	 * Builds a plain dialog around the troop_ico_des layout, with one button that only dismisses
	 * it.
	 */
	private void showDesOfRes() {
		View view = LayoutInflater.from(this).inflate(R.layout.troop_ico_des,null);

		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getString(R.string.new_12));
		b.setView(view);

		AlertDialog a = b.create();
		a.setButton(AlertDialog.BUTTON1, getString(R.string.tabhost_close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		a.show();
	}
}
