/*
 * Fills one list row per troop type in the city's barracks. Each row shows training cost, carry
 * load, speed, upkeep, attack and two defence values with VIP and military-science bonuses, a
 * training time marked by hero skill, and the troop's conscription queue. The constructor reads
 * the user and game resources once from the application singleton. getView reuses a Holder kept in
 * the row's tag and rebinds every field on each call. A row with a queued conscription gets a
 * CountDownTimer that is cancelled and replaced on the next bind, and a book icon opens the
 * description dialog from showDesOfRes.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.client.ArmView;
import com.renlalia.client.Armies;
import com.renlalia.client.CityMilitaryScience;
import com.renlalia.client.ConscriptionQueue;
import com.renlalia.client.GameResource;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.text.DecimalFormat;
import java.util.List;

public class BarracksAdapter extends BaseAdapter {

    /**
     * Used to load troop images and to build the description dialog.
     */
    private Context mContext;

    /**
     * Backing list; getCount, getItem and getView index straight into it, so positions are list
     * indexes.
     */
    private List<ArmView> listArm;

    protected LayoutInflater mInflater;

        /**
         * The first getView call sets this to true and nothing resets it, so the book icon is made
         * visible and given its listener once per adapter.
         */
        boolean isShow = false;

    /**
     * User read at construction; its VIP level and current city feed every row's bonuses and queue
     * lookups.
     */
    private User user;
    
    private GameResource gameResource;

    /**
     * Skill bit mask of the city hero; it stays 0 when the city has no hero, which leaves the
     * training time unmarked.
     */
    private long heroSkill = 0;

    /**
     * The user is read from the application without a null check, so the adapter must be built
     * after the application holds a user.
     */
    public BarracksAdapter(Context context, List<ArmView> listArm) {
        this.listArm = listArm;
        this.mContext = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.user = MGameApplication.Instance().getUser_2();
        this.gameResource = MGameApplication.Instance().getGameResource();
        if(user.getCityHero()!=null){
        	heroSkill = user.getCityHero().getSkill();//英雄技能
        }
    }

    @Override
    public int getCount() {
        return listArm.size();
    }

    @Override
    public Object getItem(int position) {
        return listArm.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    /**
     * The holder,Optimize the ListView
     */
    class Holder {
        /**
         * These views are looked up once per inflated row and kept in the row's tag, so rebinding
         * a recycled row skips findViewById.
         */
        public TextView barracksName;

        public TextView barracksFood;

        public TextView barracksIron;

        public TextView barracksWood;

        public TextView barracksClay;

        public TextView barracksTime;

        public TextView troop_power, troops_speed, troop_pep;
        
		ProgressBar troop_attck_code,troop_defend_a,troop_defend_b ;
		
		public ImageView des; 
		
		//军事科技攻防等级
		public TextView troops_attack,troops_defand;
		
		public ImageView barracksIcon;
		/**
		 * Number of queued conscriptions for the troop shown in this row, set only when a queue
		 * exists.
		 */
		public int count;
		
		public LinearLayout conscriptLayout;//征募布局
		public TextView conscriptFirstTime;//征募第一条时间
		public TextView conscriptTotalTime;//征募在征时间
		public TextView conscriptCount;//征募队列数
		TextView attValue, defaValue, defbValue;
		/**
		 * Each bind cancels and replaces this timer, so at most one countdown belongs to a row at
		 * a time.
		 */
		CountDownTimer timer;//征募倒计时
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final Holder h;
         
        // Only a new row is inflated and looked up; a recycled convertView returns its Holder
        // through getTag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.barracks_row2, null);
            h = new Holder();
            h.barracksName = (TextView) convertView
                    .findViewById(R.id.barracks_name);
            h.barracksFood = (TextView) convertView
                    .findViewById(R.id.barracks_food_txt);
            h.barracksIron = (TextView) convertView
                    .findViewById(R.id.barracks_iron_txt);
            h.barracksWood = (TextView) convertView
                    .findViewById(R.id.barracks_text_wood);
            h.barracksClay = (TextView) convertView
                    .findViewById(R.id.barracks_clay_txt);
            h.barracksTime = (TextView) convertView
                    .findViewById(R.id.barracks_text_time);

            h.troop_power = (TextView) convertView
                    .findViewById(R.id.barracks_troop_power);
            h.troops_speed = (TextView) convertView
                    .findViewById(R.id.barracks_troop_speed);
            h.troop_pep = (TextView) convertView
                    .findViewById(R.id.barracks_troop_pep);

			h.troop_attck_code = (ProgressBar)convertView.findViewById(R.id.barrack_pb_attack);
			h.troop_defend_a = (ProgressBar)convertView.findViewById(R.id.barrack_pb_defand_a);
			h.troop_defend_b = (ProgressBar)convertView.findViewById(R.id.barrack_pb_defand_b);
			
			h.des = (ImageView) convertView.findViewById(R.id.barracks_book);
			
			h.conscriptLayout = (LinearLayout) convertView.findViewById(R.id.conscript);
			h.conscriptFirstTime = (TextView) convertView.findViewById(R.id.conscript_first_time);
			h.conscriptTotalTime = (TextView) convertView.findViewById(R.id.conscript_total_time);
			h.conscriptCount = (TextView) convertView.findViewById(R.id.conscript_count);
			h.troops_attack = (TextView) convertView.findViewById(R.id.brracks_code);
			h.troops_defand = (TextView) convertView.findViewById(R.id.brracks_code_defend);
			h.barracksIcon = (ImageView) convertView.findViewById(R.id.barracks_img);
			
			h.attValue = (TextView) convertView
					.findViewById(R.id.barrack_pb_attack_v);
			h.defaValue = (TextView) convertView
					.findViewById(R.id.barrack_pb_defand_a_v);
			h.defbValue = (TextView) convertView
					.findViewById(R.id.barrack_pb_defand_b_v);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }

        final ArmView t = listArm.get(pos);

       
        h.barracksName.setText(String.valueOf(t.getArmName()));
        h.barracksFood.setText(String.valueOf(t.getFood()));
        h.barracksIron.setText(String.valueOf(t.getIron()));
        h.barracksWood.setText(String.valueOf(t.getWood()));
        h.barracksClay.setText(String.valueOf(t.getClay()));
        h.troop_power.setText(String.valueOf(t.getBusload()));
        h.troops_speed.setText(String.valueOf(t.getVelocity()));
        h.troop_pep.setText(String.valueOf(t.getUpkeep()));
        
/**
 *  英雄技能减少征募时间
 */
        String temp= String.valueOf(t.getTimeOfTraining())+"<font color='red'>%s</font>";
		// Bit 26 is tested before bit 27, so a mask with both set shows "(-5%)". For example, a
		// skill of 67108864 (2^26) with a training time of 120 shows "120" followed by a red
		// "(-5%)". With neither bit set the red span is empty, and the number itself is never
		// changed.
		if((heroSkill&(long)Math.pow(2, 26))==(long)Math.pow(2, 26)){
			temp=String.format(temp, "(-5%)");
		}else if((heroSkill&(long)Math.pow(2, 27))==(long)Math.pow(2, 27)){
			temp=String.format(temp, "(-10%)");
		}else{
			temp=String.format(temp, "");
		}
		// Html.fromHtml renders the font tag, so the reduction mark appears in red after the plain
		// time.
		h.barracksTime.setText(Html.fromHtml(temp));
        if(!isShow){
        	isShow = true;
        	h.des.setVisibility(View.VISIBLE);
        	h.des.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDesOfRes();
				}
			});
        }
        
		//vip
		float fVipAttack = Armies.getVIPAttackValue(t.getAttack(),
				user.getVip());
		// A positive VIP bonus is appended with one decimal: attack 40 with a bonus of 2.0 shows
		// "40+2.0", and zero or less shows the base value alone. The science block below may
		// overwrite these texts.
		h.attValue
				.setText(fVipAttack > 0 ? (String.valueOf(t.getAttack()) + "+" + String
						.format("%.1f", fVipAttack)) : String.valueOf(t
						.getAttack()));

		float fVipDefend_I = Armies.getVIPDefendValue(t.getDefend_I(),
				user.getVip());
		h.defaValue
				.setText(fVipDefend_I > 0 ? (String.valueOf(t.getDefend_I())
						+ "+" + String.format("%.1f", fVipDefend_I)) : String
						.valueOf(t.getDefend_I()));

		float fVipDefend_C = Armies.getVIPDefendValue(t.getDefend_C(),
				user.getVip());
		h.defbValue
				.setText(fVipDefend_C > 0 ? (String.valueOf(t.getDefend_C())
						+ "+" + String.format("%.1f", fVipDefend_C)) : String
						.valueOf(t.getDefend_C()));
		
		// The bars take the raw base values, without VIP or science bonuses.
		h.troop_attck_code.setProgress(t.getAttack());
		h.troop_defend_a.setProgress(t.getDefend_I());
		h.troop_defend_b.setProgress(t.getDefend_C());



		CityMilitaryScience cScience = Armies.getCityMilitaryScience(
				t.getArmId(), user.getCurrentCity());
		// Without science data for this troop in the current city, both level labels read "0" and
		// the VIP-only texts set above remain.
		if(cScience!=null){
			// "#.0" keeps one decimal and no leading zero, so an added 0.5 shows as ".5".
			DecimalFormat myformat = new DecimalFormat("#.0");
			h.troops_attack.setText(Integer.toString(cScience
					.getAttackLevel()));
			h.troops_defand.setText(Integer.toString(cScience
					.getDefendLevel()));

			int attLvl = cScience.getAttackLevel();
			int defLvl = cScience.getDefendLevel();
			// Science and VIP bonuses are summed into one added figure: attack 40 with a science
			// bonus of 4.0 and a VIP bonus of 2.0 shows "40+6.0". A level of 0 keeps the VIP-only
			// text.
			if (attLvl > 0) {
				float fAttAdd = Armies.getAttackValue(t.getAttack(), attLvl)
						+ Armies.getVIPAttackValue(t.getAttack(), user.getVip());
				h.attValue
						.setText(t.getAttack() + "+" + myformat.format(fAttAdd));
			}
			// One defend level drives both defence values, each computed from its own base.
			if (defLvl > 0) {
				float fDefaAdd = Armies.getDefendValue(t.getDefend_I(), defLvl)
						+ Armies.getVIPDefendValue(t.getDefend_I(), user.getVip());
				float fDefbAdd = Armies.getDefendValue(t.getDefend_C(), defLvl)
						+ Armies.getVIPDefendValue(t.getDefend_C(), user.getVip());
				h.defaValue.setText(t.getDefend_I() + "+"
						+ myformat.format(fDefaAdd));
				h.defbValue.setText(t.getDefend_C() + "+"
						+ myformat.format(fDefbAdd));
			}
			
		}else{
			h.troops_attack.setText("0");
			h.troops_defand.setText("0");
			
		}
		h.barracksIcon.setImageDrawable(gameResource.getTroopBitmap(mContext, t.getArmId()));
		
//征募信息显示
		h.conscriptLayout.setTag(t.getArmId());
		// Cancelling before the queue lookup also stops the old countdown when this troop has no
		// queue and the block is hidden.
		if(h.timer!=null){
			h.timer.cancel();
			h.timer = null;
		}
		// The first queue for this troop in the current city drives the countdown; null hides the
		// whole conscription block.
		ConscriptionQueue cq = Armies.getFirstConscriptionQueue(t.getArmId(), user.getCurrentCity());//第一条兵队列
		
		if(cq!=null){
			h.conscriptLayout.setVisibility(View.VISIBLE);
			// The count is kept in the holder and also shown as text.
			h.count = Armies.getAllCountConscriptionQueue(t.getArmId(), user.getCurrentCity());
			h.conscriptCount.setText(String.valueOf(h.count));
			//获取总时长
			long time=Armies.getLastTime(t.getArmId(), user.getCurrentCity())-MConsCalculate.getCurrentTime();
			// Remaining total time is the last queue's end minus the current time from
			// MConsCalculate, formatted by Utils.getTime.
			h.conscriptTotalTime.setText(Utils.getTime(time));
			
			// A new timer starts on every bind and the row's previous timer is cancelled first, so
			// a recycled row runs one at a time. The tag check in onTick keeps an old timer from
			// writing into a row that now shows another troop. A negative duration makes the timer
			// finish at once.
			h.timer = new CountDownTimer(cq.getNextUnit().getTime()-MConsCalculate.getCurrentTime(), 1000){

				@Override
				public void onFinish() {
					h.conscriptLayout.getTag().equals(t.getArmId());
				}

				@Override
				public void onTick(long millisUntilFinished) {
					if(h.conscriptLayout.getTag().equals(t.getArmId())){
						h.conscriptFirstTime.setText(Utils.getTime(millisUntilFinished));
					}
					
				}
				
			}.start();
		}else{
			h.conscriptLayout.setVisibility(View.GONE);
		}
		
        return convertView;
    }

	/**
	 * Each tap inflates a new troop_ico_des view and builds a new dialog titled with
	 * R.string.new_12, whose one positive button only dismisses it.
	 */
	private void showDesOfRes() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.troop_ico_des, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.new_12));
		builder.setView(v);
		// The button is added to the built dialog rather than the builder, before show() displays
		// it.
		AlertDialog dialog = builder.create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext
				.getString(R.string.tabhost_close),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

}
