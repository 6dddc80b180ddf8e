/*
 * Lets the player redistribute a city's food, iron, wood and clay into new amounts whose sum stays
 * near the current total, then sends that split to the server. onCreate shows a spinner and posts
 * UPADTERESOURCE, whose handler sends a getresource command tagged 10, the same value as UPDATEUI,
 * whose case runs BuildUI to inflate the layout and read the city. Each resource has a seek bar
 * and a text field kept in step: dragging writes the text, typing moves the bar, and resetSeekBar
 * then limits every bar to what the other three leave. OK sends balanceres with code 6256, and the
 * 6256 reply closes the screen.
 */
package com.renlalia.v2;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.CityInfo;
import com.renlalia.client.TaskItem;
import com.renlalia.client.User;

import hy.ysg.uc.R;

import java.util.Map;

public class BalanceActivity extends CustomizeActivity implements
		SeekBar.OnSeekBarChangeListener,View.OnClickListener,TextWatcher {
	/**
	 * Resources are numbered 1 food, 2 iron, 3 wood and 4 clay in onProgressChanged,
	 * afterTextChanged and getTempMax; each text field pairs with the seek bar of the same
	 * resource.
	 */
	private EditText food_count, iron_count, wood_count, clay_count;
	private SeekBar food_seekbar, iron_seekbar, wood_seekbar, clay_seekbar;
	/**
	 * Same value as the tag sent with the getresource command in dispactch.
	 */
	private final int UPDATEUI = 10;
	private Button btn_colse, btn_ok, btn_balance;
	private CityInfo city;
	private User user;
	private final int UPADTERESOURCE = 19;
	private Resources resource;
	/**
	 * Food is capped by granaryCapacity, while iron, wood and clay are capped by
	 * warehouseCapacity, both in the Balance button and in getTempMax.
	 */
	int total_food,granaryCapacity,warehouseCapacity,tileID;
	int total_iron, total_clay, total_wood;
	/**
	 * Holds this value until BuildUI replaces it with the sum of the four resources; the bar
	 * limits, the remaining count and the OK check all measure against it.
	 */
	int total = 9999999;
	String remain_format = "";
	TextView tv_remain;
	/**
	 * -1 when the intent has no usergoodsid; a positive id shows the icon and is appended to the
	 * balanceres command.
	 */
	private int userGoodsId=-1;
	private ImageView iconImage;
	private int goodsId=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		user = getUser_2();
		resource = getResources();
		ProgressBar p = new ProgressBar(this);
		p.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
		setContentView(p);
		userGoodsId=getIntent().getIntExtra("usergoodsid", -1);
		goodsId=getIntent().getIntExtra("goodsid", -1);
		// Starts the chain: UPADTERESOURCE requests resources, then UPDATEUI builds the screen.
		handler.sendEmptyMessage(UPADTERESOURCE);
	}
	@Override
	public void dispactch(Message msg, String[] strs) {
		switch(msg.what){
			case UPDATEUI:{
				BuildUI();
			}break;
			case UPADTERESOURCE:{
				Orderbroadcast.sendCommand(BalanceActivity.this, 10, "getresource", user.getCurrentCity());
			}break;
			// Reply to the balanceres command that onClick sends with the same code.
			case 6256:
				progress.dismiss();
				// Only error code -83 gets a toast; both branches reach setResult(1) and finish,
				// so the screen closes after every reply.
				if(strs[0].equals("err")){
					if(strs[1].equals("-83")){
						Utils.getToastLong(this, getString(R.string.t_138)).show();
					}
				}else{
					// On success, the task stored under key 3 is marked with status 3 both on the
					// server and locally.
					Map<Integer, TaskItem> map = user.getTaskMap();
 					if (map != null) {
						TaskItem task = map.get(3);
						if (task != null) {
							Orderbroadcast.sendCommand(
									"updatetaskstatus", task.getTaskID(),
									3);
							task.setTaskStatus(3);
							map.remove(task);
						}
					}
				}
				setResult(1);
				finish();
			break;
		}
	}
	/**
	 * Assigns city, the views and total, which every listener relies on. Only food is clamped at
	 * zero; the other three are used as read.
	 */
	void BuildUI() {
		setContentView(R.layout.balance_res_layout);
		city = user.getCityInfo();
		total_food = city.getFood();
		total_iron = city.getIron();
		total_wood = city.getWood();
		total_clay = city.getClay();
		if(total_food<0){
			total_food=0;
		}
		granaryCapacity=city.getGranaryCapacity();
		warehouseCapacity=city.getWarehouseCapacity();
		remain_format = getResources().getString(R.string.balance_remain);
		String total_format = getResources().getString(R.string.balance_total);
		TextView tv_title = (TextView) findViewById(R.id.balance_title);
		TextView tv_total = (TextView) findViewById(R.id.balance_total);
		tv_remain = (TextView) findViewById(R.id.balance_remain);
		// Example: 1000 food, 200 iron, 300 wood and 500 clay give a total of 2000, which is the
		// starting maximum of every bar and the starting remaining count.
		total = total_food + total_clay + total_iron + total_wood;
		tv_total.setText(String.format(total_format, total));
		tv_remain.setText(String.format(remain_format, total));
		tv_title.setText(resource.getString(R.string.loading_14));
		btn_colse = (Button) findViewById(R.id.balance_close);
		btn_ok = (Button) findViewById(R.id.balance_btnok);
		btn_balance = (Button) findViewById(R.id.balance_btnbalance);
		food_seekbar = (SeekBar) findViewById(R.id.balance_food_seekbar);
		iron_seekbar = (SeekBar) findViewById(R.id.balance_iron_seekbar);
		wood_seekbar = (SeekBar) findViewById(R.id.balance_wood_seekbar);
		clay_seekbar = (SeekBar) findViewById(R.id.balance_clay_seekbar);
		food_count = (EditText) findViewById(R.id.balance_food_count);
		iron_count = (EditText) findViewById(R.id.balance_iron_cont);
		wood_count = (EditText) findViewById(R.id.balance_wood_count);
		clay_count = (EditText) findViewById(R.id.balance_clay_count);
		iconImage=(ImageView)findViewById(R.id.balance_Image);
		if(userGoodsId>0){
			iconImage.setVisibility(View.VISIBLE);
		}else{
			iconImage.setVisibility(View.GONE);
		}
		food_count.addTextChangedListener(this);
		iron_count.addTextChangedListener(this);
		wood_count.addTextChangedListener(this);
		clay_count.addTextChangedListener(this);
		food_seekbar.setMax(total);
		iron_seekbar.setMax(total);
		wood_seekbar.setMax(total);
		clay_seekbar.setMax(total);
		food_seekbar.setOnSeekBarChangeListener(this);
		iron_seekbar.setOnSeekBarChangeListener(this);
		wood_seekbar.setOnSeekBarChangeListener(this);
		clay_seekbar.setOnSeekBarChangeListener(this);
		btn_colse.setOnClickListener(this);
		btn_balance.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v == btn_colse) {
			finish();
		}

		if (v == btn_balance) {
			// Splits the total evenly, then caps each share by storage. With a total of 2000,
			// value is 500; a warehouse of 400 gives 400 for iron, wood and clay, a granary of
			// 1000 leaves food at 500, and the remaining count is 2000-1200-500 = 300.
			int total_res = total_food + total_clay + total_iron + total_wood;
			int value = total_res / 4;
			int wtemp=value;
			if(wtemp>=warehouseCapacity){
				wtemp=warehouseCapacity;
			}
			int ftemp=value;
			if(ftemp>=granaryCapacity){
				ftemp=granaryCapacity;
			}
			food_count.setText(String.valueOf(ftemp));
			wood_count.setText(String.valueOf(wtemp));
			iron_count.setText(String.valueOf(wtemp));
			clay_count.setText(String.valueOf(wtemp));
			// edit_text is the field last chosen by afterTextChanged; its cursor moves to the end
			// of the new text.
			if(edit_text!=null){
				edit_text.setSelection(edit_text.getText().length());
			}
			// Each bar is reset to 0 before it gets its new value, so the final setProgress is
			// always a change from the current progress. These calls arrive with fromUser false,
			// so onProgressChanged leaves the text alone.
			food_seekbar.setMax(value	);
			food_seekbar.setProgress(0);
			food_seekbar.setProgress(ftemp);
			
			iron_seekbar.setMax(value);
			iron_seekbar.setProgress(0);
			iron_seekbar.setProgress(wtemp);
			
			wood_seekbar.setMax(value);
			wood_seekbar.setProgress(0);
			wood_seekbar.setProgress(wtemp);
			
			clay_seekbar.setMax(value);
			clay_seekbar.setProgress(0);
			clay_seekbar.setProgress(wtemp);
			int re=(total_res-(wtemp*3)-ftemp);
			tv_remain.setText(String.format(remain_format,re));
		}

		// city is set only by BuildUI, so OK does nothing before the screen is built.
		if(v==btn_ok&&city!=null){
			// The 0 prefix makes an empty field parse as 0 and leaves digits unchanged, so
			// "0"+"45" gives 45; any non-digit text would throw NumberFormatException.
			int food=Integer.parseInt("0"+food_count.getText().toString());
			int iron=Integer.parseInt("0"+iron_count.getText().toString());
			int wood=Integer.parseInt("0"+wood_count.getText().toString());
			int clay=Integer.parseInt("0"+clay_count.getText().toString());
			if(food!=0||iron!=0||wood!=0||clay!=0){
				int all=food+iron+wood+clay;
				// The split must sum to within 10 of total: with a total of 2000, sums from 1990
				// to 2010 pass, and any other sum shows a toast.
				if(Math.abs(all-total)>10){						
					Toast.makeText(BalanceActivity.this, resource.getString(R.string.loading_13), Toast.LENGTH_SHORT).show();
				}else{
					// The order is wood:clay:iron:food, so 400 each of wood, clay and iron with
					// 500 food gives "400:400:400:500".
					String resStr=new StringBuilder(String.valueOf(wood)).append(":").append(clay).append(":").append(iron).append(":").append(food).toString();
					// OK and Balance stay disabled while the request is pending; the 6256 reply
					// finishes the activity instead of enabling them again.
					btn_ok.setEnabled(false);
					btn_colse.setEnabled(true);
					btn_balance.setEnabled(false);
					progress.show();
					if(userGoodsId>0){
						Orderbroadcast.sendCommand(6256, "balanceres", user.getCurrentCity(),resStr,userGoodsId);
					}else{
						Orderbroadcast.sendCommand(6256, "balanceres", user.getCurrentCity(),resStr);
					}
				}
			}
		}
	}

	/**
	 * Only drags by the user are copied into the text field. Programmatic setProgress calls have
	 * fromUser false and are skipped, which keeps resetSeekBar from looping back here.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		EditText edit_text = null;
		int index=0;
		if (seekBar == food_seekbar) {
			edit_text = food_count;
			index=1;
		} else if (seekBar == iron_seekbar) {
			edit_text = iron_count;
			index=2;
		} else if (seekBar == wood_seekbar) {
			edit_text = wood_count;
			index=3;
		} else if (seekBar == clay_seekbar) {
			edit_text = clay_count;
			index=4;
		}
		if (fromUser) {			
			// Focus is taken before setText because afterTextChanged picks its field by focus; the
			// new text equals the bar's progress, so that handler skips its own update.
			edit_text.requestFocus();
			edit_text.setText(String.valueOf(progress));
			resetSeekBar(index);
			edit_text.setSelection(edit_text.getText().toString().length());
		}
	}
	void resetSeekBar(int index){
		// All four progress values are read before any maximum changes, because lowering a bar's
		// maximum clamps its progress.
		int food=food_seekbar.getProgress();
		int iron=iron_seekbar.getProgress();
		int wood=wood_seekbar.getProgress();
		int clay=clay_seekbar.getProgress();
		int temp=0;
		if(temp<=9999999){		
			// Example: with a total of 2000 and iron, wood and clay at 400 each, food gets a
			// maximum of min(800, granaryCapacity).
			food_seekbar.setMax(getTempMax(1,food, iron, wood, clay));
			food_seekbar.setProgress(0);
			food_seekbar.setProgress(food);
			iron_seekbar.setMax(getTempMax(2,food, iron, wood, clay));
			iron_seekbar.setProgress(0);
			iron_seekbar.setProgress(iron);
			wood_seekbar.setMax(getTempMax(3,food, iron, wood, clay));
			wood_seekbar.setProgress(0);
			wood_seekbar.setProgress(wood);
			clay_seekbar.setMax(getTempMax(4,food, iron, wood, clay));
			clay_seekbar.setProgress(0);
			clay_seekbar.setProgress(clay);
			int remain=total-food-iron-wood-clay;
			tv_remain.setText(String.format(remain_format,remain));
		}
	}
	/**
	 * A resource's ceiling is what the other three leave of total, capped by its storage: the
	 * granary for index 1 and the warehouse otherwise. If the other three already exceed total,
	 * the result is negative.
	 */
	int getTempMax(int index,int food,int iron,int wood,int clay){
		int temp=0;
		if(index==1){			
			temp=(total-iron-wood-clay);
			temp=getMin(temp,total,granaryCapacity);
		}else if(index==2){
			temp=(total-food-wood-clay);
			temp=getMin(temp,total,warehouseCapacity);
		}else if(index==3){
			temp=(total-food-iron-clay);
			temp=getMin(temp,total,warehouseCapacity);
		}else{
			temp=(total-food-iron-wood);				
			temp=getMin(temp,total,warehouseCapacity);
		}		
		return temp;
	}
	/**
	 * Returns the smallest of temp, the field total, resourceTotal and capacity; both callers pass
	 * total as resourceTotal.
	 */
	int getMin(int temp,int resourceTotal,int capacity){
		int min=temp;
		if(min>=total)
			min=total;
		if(min>=resourceTotal){
			min=resourceTotal;
		}
		if(min>=capacity){
			min=capacity;
		}
		return min;
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The focused field decides which resource is being edited, and that field is stored in
	 * edit_text for the Balance button. When no field has focus, the change is ignored.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		SeekBar seekBar = null;
		int index=0;
		if(food_count.isFocused()){
			edit_text=food_count;
			seekBar=food_seekbar;
			index=1;
		}else if(iron_count.isFocused()){
			edit_text=iron_count;
			seekBar=iron_seekbar;
			index=2;
		}else if(wood_count.isFocused()){
			edit_text=wood_count;
			seekBar=wood_seekbar;
			index=3;
		}else if(clay_count.isFocused()){
			edit_text=clay_count;
			seekBar=clay_seekbar;
			index=4;
		}else{
			return;
		}
		int food=Integer.parseInt("0"+food_count.getText().toString());
		int iron=Integer.parseInt("0"+iron_count.getText().toString());
		int wood=Integer.parseInt("0"+wood_count.getText().toString());
		int clay=Integer.parseInt("0"+clay_count.getText().toString());
		int count=Integer.parseInt("0"+s.toString());
		// Text that already matches the bar's progress came from onProgressChanged and needs no
		// further action.
		if(!s.toString().equals(String.valueOf(seekBar.getProgress()))){
			int temp=getTempMax(index,food, iron, wood, clay);
			// A typed value above the ceiling is rewritten, so 900 against a ceiling of 800
			// becomes "800". Replacing the Editable here calls this handler again with the clamped
			// text before the outer call continues.
			if(temp<count){
				count=temp;
				s.replace(0, s.length(), String.valueOf(count));
			}
			seekBar.setProgress(count);
			resetSeekBar(index);			
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	/**
	 * Set by afterTextChanged and read by the Balance button; onProgressChanged uses a local
	 * variable of the same name instead.
	 */
	EditText edit_text=null;
}
