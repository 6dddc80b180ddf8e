/*
 * Moves the player's current city to map coordinates that are typed in or passed through the
 * intent. A seek bar and a linked text field choose a "float" value from 0 to 35, and the gold
 * cost is 180 minus five times that value. Pressing go checks for ongoing combat and for enough
 * gold, then posts MOVECITY. dispactch runs a chain of server commands: each one is sent with the
 * request code of the case that handles its reply, from newmove through citylist and the queue
 * refreshes to combatqueue, which ends in RUSULTOK. MConsCalculate.isOpenTrun is cleared while the
 * move runs and set back on success or on error.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Account;
import com.renlalia.client.Build;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.TaskItem;
import com.renlalia.client.User;
import com.renlalia.client.UserGoods;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Map;

public class MoveCityActivity extends CustomizeActivity {
	/**
	 * Handler and request codes used by dispactch. GETADDITION is 15, the same code the getaccount
	 * request in onCreate is sent with, so the account reply lands in that case.
	 */
	private final int MOVECITY = 1;
	private final int RUSULTOK = 18;
	private final int GETCITYLIST = 2;
	private final int SHOWERROR = 6;
	private final int MOVECITY_OK = 7;
	private final int GETCITYLIST_OK = 8;
	private final int GETBUILDQUEUE=9;
	private final int GETCITYTROPS=10;
	private final int GETCOMQ = 11;
	private final int GETTSQ = 12;
	private final int GETCOSQ = 13;
	private final int GETCBQ=14;
	private final int GETADDITION=15;
	private int errorCode=0;
	private Button btn_ok = null;
	private Button btn_back = null;
	private EditText mEditorX;
	private EditText mEditorY;
	private int fromId=0;
	private int toId=0;
	/**
	 * Holds the float value sent with newmove. It is set from the seek bar only when go is
	 * pressed.
	 */
	private int distance=-1;
	private int newCityId=0;
	private User user;
	/**
	 * Taken from the "isfy" extra. When it is not -1, the gold check is skipped and one of that
	 * item is removed through UserGoods.removeUG after a successful move.
	 */
	int id;
	private int userGoodsId = -1;
	private int goodsId = -1;
	private int gold;
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.move_city_layout);
		getWindow().setAttributes(Utils.getWinlayoutParams(this,0.88,0.98));
		
		user=getUser_2();
		
		btn_ok		= (Button) this.findViewById(R.id.move_city_btn_go);
		btn_back	= (Button) this.findViewById(R.id.move_city_btn_back);
		mEditorX	= (EditText) this.findViewById(R.id.move_city_x);
		mEditorY	= (EditText) this.findViewById(R.id.move_city_y);
		int x		= getIntent().getIntExtra("x",-1);
		int y		= getIntent().getIntExtra("y",-1);
		// Only x is tested against the -1 default, so y is copied whenever x was supplied.
		if(x!=-1)
		{
			mEditorX.setText(x+"");
			mEditorY.setText(y+"");
		}
		id		= getIntent().getIntExtra("isfy",-1);
		progress.setCanceledOnTouchOutside(false);
		userGoodsId = getIntent().getIntExtra("usergoodsid", -1);
		goodsId = getIntent().getIntExtra("goodsid", -1);
		this.gold = getIntent().getIntExtra("gold", -1);
		// A gold of -1 means no balance was passed in, so the account is requested and the
		// GETADDITION case stores its amount.
		if(this.gold == -1){
			Orderbroadcast.sendCommand(this, 15, "getaccount", new Object[]{});
		}
		setEvent();
	}
	TextView tv_float,tv_gold;
	EditText editText1;
	
	void setEvent(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_float			= (TextView) findViewById(R.id.move_float_);
		tv_gold 			= (TextView) findViewById(R.id.move_float_gold);
		editText1			= (EditText) findViewById(R.id.editText1);

		// The initial value of 35 matches a seek bar progress of 0, since the float value is 35
		// minus progress.
		tv_float.setText(getString(R.string.tex_40, 35));
		final SeekBar sb	= (SeekBar) findViewById(R.id.move_float_seekBar);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar paramSeekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar paramSeekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This guard stops a loop: afterTextChanged calls sb.setProgress, which fires this
				// listener with fromUser false.
				if(fromUser){
					tv_float.setText(getString(R.string.tex_40, 35-progress));
					tv_gold.setText(String.valueOf(180-(35-progress)*5));
					editText1.setText(String.valueOf(35-progress));
					editText1.setSelection(editText1.getText().toString().length());
				}
			}
		});
		
		editText1.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text counts as 0, which shows the full cost of 180. Text above 35 is
				// replaced with "35", and that replacement runs afterTextChanged again, which then
				// takes the display branch.
				int p = 0;
				if(s.length() != 0){
					p = Integer.parseInt(s.toString());
				}
				if(p > 35){
					s.replace(0, s.length(), "35");
				}else if(p>=0){
					tv_float.setText(getString(R.string.tex_40, p));
					tv_gold.setText(String.valueOf(180-p*5));
					sb.setProgress(35-p);
				}
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean isCombat=false;
				 ArrayList<CombatQueue> combatList=user.getCombatQueue();
				
				// Any unfinished combat queue entry whose from or to city is the current city
				// blocks the move.
				for(int i=0;i<combatList.size();i++){
					if(combatList.get(i).getCompleted()==false){
						if(combatList.get(i).getFromCityID()==user.getCurrentCity()||combatList.get(i).getToCityID()==user.getCurrentCity()){
							isCombat=true;
							break;
						}
					}
				}
				 if(isCombat){
					Toast toast=Utils.getToastShort(MoveCityActivity.this, R.string.t_108);
					toast.show();
				}else if(id == -1 && gold < 180-(35-sb.getProgress())*5){
					Toast toast=Utils.getToastShort(MoveCityActivity.this, getString(R.string.t_111, gold));
					toast.show();
					return;
				}else{
					// The button is disabled only after this check, so an empty coordinate leaves
					// it usable.
					if(mEditorX.getText().toString().equals("") ||mEditorY.getText().toString().equals("") ){
						return;
					}
					btn_ok.setEnabled(false);
					int x=Integer.parseInt(mEditorX.getText().toString());
					int y=Integer.parseInt(mEditorY.getText().toString());
					Utils.debug("move city ","x:"+x+"y:"+y);
					// The typed x, y pair becomes the tile id sent as the target.
					int point=WorldMapTile.getID(x, y);
					
					fromId=user.getCurrentCity();
					toId=point;
					distance = 35-sb.getProgress();
					handler.sendEmptyMessage(MOVECITY);
				}
			}
		});
		
		// When an item is being used, the float controls are locked at 0 with a cost of 0, and the
		// item's image is shown in the tools box.
		if(userGoodsId > 0){
			sb.setProgress(sb.getMax());
			sb.setEnabled(false);
			tv_float.setText(getString(R.string.tex_40, 0));
			editText1.setText(String.valueOf(0));
			tv_gold.setText(String.valueOf(0));
			editText1.setEnabled(false);
			LinearLayout toolsBox = (LinearLayout) findViewById(R.id.tools_box);
			toolsBox.setVisibility(View.VISIBLE);
			ImageView toolsImg = (ImageView) findViewById(R.id.tools_img);
			toolsImg.setImageDrawable(user.getGood(goodsId).getGoodsDrawable());
		}
	}

	@Override
	public void dispactch(Message msg, String[] values) { 
		switch (msg.what) {
		case MOVECITY:/***移动城市**/
			MConsCalculate.isOpenTrun=false;
			progress.setMessage(getResources().getString(R.string.txt_337));
			progress.show();
			// When an item is used, its user goods id is sent as a fourth argument.
			if(userGoodsId>0){
				Orderbroadcast.sendCommand(this, MOVECITY_OK, "newmove", new Object[]{fromId,toId,distance,userGoodsId});
			}else{
				Orderbroadcast.sendCommand(this, MOVECITY_OK, "newmove", new Object[]{fromId,toId,distance});
			}
		
			break;
		case MOVECITY_OK:
			// On "ok", values[1] holds the new city id; on "err", it holds an error code.
			if(values[0].equals("ok")){
				Map<Integer,TaskItem> taskMap=this.user.getTaskMap();
				if(taskMap != null){
					// The task keyed 10 is marked status 3 on the server and locally, then removed
					// from the map so it is not updated again.
					TaskItem task=taskMap.get(10);
					if(task != null){
						Orderbroadcast.sendCommand("updatetaskstatus", task.getTaskID(),3);
						task.setTaskStatus(3);
						taskMap.remove(10);
					}
				}
				if(id != -1){
					UserGoods.removeUG(id, 1);
				}
				newCityId=Integer.parseInt(values[1]);
				handler.sendEmptyMessage(GETCITYLIST);
			}else if(values[0].equals("err")){
				errorCode=Integer.parseInt(values[1]);
				handler.sendEmptyMessage(SHOWERROR);
			}
			break;
		case GETBUILDQUEUE://  getuserbuildqueue  建筑队列
			// The parsed build list is stored on the application's user before the build queue is
			// requested.
			ArrayList<Build> bs =(ArrayList<Build>)JsonParseUtil.parse(values[0], Build.class);
			MGameApplication.Instance().getUser_2().SetCityBuilds(bs);
			  Orderbroadcast.sendCommand(this, GETCITYTROPS, "getuserbuildqueue", new Object[]{});
			  break;		
			  
		case GETCOSQ:  //用户科学队列
			Orderbroadcast.sendCommand(this, GETCBQ, "usercitymilitarysciences", new Object[]{});
			break;
		case GETCBQ:  //军事科技
			Orderbroadcast.sendCommand(this, RUSULTOK, "combatqueue", new Object[]{});
			break;
		case GETCITYLIST:
			progress.setMessage(getResources().getString(R.string.txt_338));
			Orderbroadcast.sendCommand(this, GETCITYLIST_OK, "citylist", new Object[]{});
			break;
		case  GETCITYLIST_OK:
			// The current city switches to the new id as soon as the city list arrives, and it is
			// set again when the chain ends.
			user.setCurrentCity(newCityId);
			progress.setMessage(getResources().getString(R.string.txt_339));
			Orderbroadcast.sendCommand(this, GETBUILDQUEUE, "citybuildlist", new Object[]{});
			  break;
		case GETCITYTROPS:
			 Orderbroadcast.sendCommand(this, GETCOMQ, "getcitytroops", new Object[]{});//获得城市部队数组 新城市
			  break;
		case GETCOMQ:  //获得城市兵列表
			Orderbroadcast.sendCommand(this, GETTSQ, "getconscriptionqueue", new Object[]{});
			break;
		case GETTSQ:
			Orderbroadcast.sendCommand(this, GETCOSQ, "usertroopssciencequeue", new Object[]{});
			break;
         case  GETADDITION:
        	Account account = (Account) JsonParseUtil.parse(values[0], Account.class);
        	if(account != null){
        		gold=account.getAmount();
        	}
  			break;		
		// This is the final step of the chain: the game scene moves to the new city, turns are
		// re-enabled and the screen closes.
		case RUSULTOK:/***移动完成**/
			progress.dismiss();
			user.setCurrentCity(newCityId);
			MGameApplication.Instance().getGameScene().gotoCity(newCityId);
			MConsCalculate.isOpenTrun=true;
			finish();
			break;
		case SHOWERROR:/***ERROR**/
			progress.dismiss();
			MConsCalculate.isOpenTrun=true;
			// Codes -19 and -20 each have their own message. Any other code only restores the
			// state, and the re-enabled button lets the user try again.
			if(errorCode==-19){
				Toast toast=Utils.getToastShort(MoveCityActivity.this, R.string.txt_341);
				toast.show();
			}
			if(errorCode==-20){
				Toast toast2=Utils.getToastShort(MoveCityActivity.this, R.string.txt_342);
				toast2.show();
			}
			btn_ok.setEnabled(true);
			break;
		}
	}
}
