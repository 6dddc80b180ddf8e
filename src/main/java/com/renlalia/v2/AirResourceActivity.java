/*
 * Shows a centered panel with two ways to add resources to the current city: an airdrop limited by
 * the shared static count and total, and a collection whose price depends on how many collections
 * the server reports for today. On open it asks the server for that count, fetches the account
 * when a price applies, then enables the collect button and fills in the city's per-resource
 * output. Each request passes a reply code that matches a case in dispactch. Both actions go
 * through show, which warns about storage overflow, and then getresource, which sends the command.
 */
package com.renlalia.v2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Account;
import com.renlalia.client.CityInfo;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.utils.PlayGuideUtils;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

public class AirResourceActivity extends CustomizeActivity {
	
	/**
	 * Static, so the airdrop tally outlives this screen; raised in getresource when a request is
	 * sent and compared with total to decide whether the airdrop button stays enabled.
	 */
	public static int count  = 0;
	
	public static int total = 0; 
	
	public static int CollectTodayTimes  = 0;
	
	private Button btn ;
	
	private Button res_qz ;
	
	private TextView tv ;
	
	private TextView qztv ;
	
	/**
	 * These codes are either posted to the handler or passed to Orderbroadcast.sendCommand as
	 * reply codes, and each one selects a case in dispactch.
	 */
	private final int GETTCOLLECTIMES = 1;
	
	private final int GETTCOLLECTIMES_OK = 2;
	
	private final int GETADDITION = 3; 
	
	private final int INIT = 4; 
	
	private final int GET_OK = 5 ; 
	
	private final int GETCOLLECTRES = 6 ;
	
	private Account account ; 
	
	/**
	 * Collections done today as reported by the server, then raised locally after each successful
	 * collection; the value 3 adds an extra confirmation.
	 */
	private int times ; 
	
	/**
	 * Price of the next collection: 0 while times is below 1, otherwise 40.
	 */
	private int courrentglob = 0 ; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.air_resource_layout);
		
		this.getWindow().setAttributes(Utils.getWinlayoutParams(this, 0.68  ,0.98));
		this.getWindow().setGravity(Gravity.CENTER);
		
		tv = (TextView)this.findViewById(R.id.air_times);
		
		tv.setText(this.getString(R.string.msg_180, count ,total ));
		
		btn =(Button)this.findViewById(R.id.air_accept);
		
		btn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				// Disabled at once so repeated taps cannot queue several airdrops; cancel in the
				// overflow dialog or a GET_OK reply turns it back on.
				btn.setEnabled(false);
				show(1);
			}
			
		});
		Button close_btn = (Button)this.findViewById(R.id.air_img_close);
		
		close_btn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
				if (pg != null && pg.usercount == 13) {
					// guide step 13 keeps this dialog open
				} else {
					finish();
					AirResourceActivity.this.overridePendingTransition(
							android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
				
			}
			
		});
		
		res_qz = (Button)this.findViewById(R.id.res_qz);
		qztv= (TextView) this.findViewById(R.id.topbar_coin_txt);
		LinearLayout levy = (LinearLayout)this.findViewById(R.id.levy_box);
		
		// Hides the box holding the collect button when Utils.getCfg returns false for key z.
		boolean iszhenshou = Utils.getCfg("z", "1");
		if (!iszhenshou){ 
			levy.setVisibility(View.GONE);
		} else {
			levy.setVisibility(View.VISIBLE);
		}
		// First step of the startup chain GETTCOLLECTIMES, GETTCOLLECTIMES_OK, then GETADDITION or
		// INIT.
		this.handler.sendEmptyMessage(GETTCOLLECTIMES);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Type 1 is the airdrop and adds a fixed 500 of each resource; type 2 is the collection and
	 * adds the city's current output. If any stock would pass its cap (warehouse for iron, clay
	 * and wood, granary for food), the user must confirm first. Example: warehouse 1000 with 600
	 * iron, airdrop adds 500, and 1100 > 1000 opens the dialog.
	 */
	private void show(final int reourceType) {
		
		CityInfo cityInfo =  this.getUser_2().getCityInfo();
		int num2 =cityInfo.getWarehouseCapacity();
		int iron  = 500 , clay  = 500,wood=500,food=500;
		if(reourceType == 2){
			iron = cityInfo.getOutIron();clay =cityInfo.getOutClay();wood = cityInfo.getOutWood();food=cityInfo.getOutFoodNoXH();
		} 
		if (num2 < cityInfo.getIron()+iron||
				num2 < cityInfo.getClay()+clay||
				num2 < cityInfo.getWood()+wood||
				cityInfo.getGranaryCapacity().intValue() < cityInfo.getFood()+food) {
			
			
			CustomDialog.Builder b = new CustomDialog.Builder(this) 
			.setTitle(this.getString(R.string.msg_184))
			.setMessage(this.getString(R.string.t_101));
			
			b.setPositiveButton( reourceType == 1 ? this.getString(R.string.msg_145) : this.getString(R.string.t_76),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							getresource(reourceType);
							dialog.dismiss();
						}
					});
			b.setNeutralButton(
					this.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							btn.setEnabled(true);
							dialog.cancel();
						}

					}).create();
			b.show();
		} else {
			getresource(reourceType);
		}
	}
	
	private void getresource(int resourceType)
	{
		if(resourceType == 1)
		{
			// Once every airdrop is used the button stays off and nothing is sent.
			if(total <= count)
			{
				btn.setEnabled(false);
			}	
			else
			{
				// count rises before the reply arrives; reply code 5 matches GET_OK.
				count += 1;
				Orderbroadcast.sendCommand(this, 5,
						"airdropres", this.getUser_2().getCurrentCity());
			}
		} else  {
		
			// The price is checked only when an account was fetched; with a null account the
			// collection is sent unchecked.
			if(account!= null && account.getAmount().intValue() <courrentglob){
				Utils.getToastShort(this, R.string.t_48).show();
			} else {
				// Stays disabled until a successful GETCOLLECTRES reply; an error reply leaves it
				// off.
				res_qz.setEnabled(false);
				Orderbroadcast.sendCommand(this, GETCOLLECTRES, "collectres", this.getUser_2().getCurrentCity());
			}
		}	
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case GETTCOLLECTIMES:
			Orderbroadcast.sendCommand(this, GETTCOLLECTIMES_OK, "collecttodaytimes", this.getUser_2().getCurrentCity());
			break;
		case GETTCOLLECTIMES_OK:
			times = Integer.parseInt(strs[0]);
			courrentglob = times < 1 ?  0:40;
			qztv.setText(this.getString(R.string.t_78,courrentglob));
			// The account is needed only when the next collection costs something, so with zero
			// collections INIT runs at once.
			if(times > 0) {
				Orderbroadcast.sendCommand(this, GETADDITION, "getaccount");
			} else {
				this.handler.sendEmptyMessage(INIT);
			}
			
			break;
		case GETADDITION:
			
			account =  (Account)JsonParseUtil.parse(strs[0], Account.class);
			
			// If the account does not parse, INIT is never posted and the collect button stays
			// disabled.
			if(account != null) this.handler.sendEmptyMessage(INIT);
			
			break;
		case INIT:
			res_qz.setEnabled(true);
			res_qz.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					// At three collections the user confirms once more before the overflow check
					// in show.
					if (times ==3){
						CustomDialog.Builder b = new CustomDialog.Builder(AirResourceActivity.this) 
						.setTitle(AirResourceActivity.this.getString(R.string.msg_184))
						.setMessage(AirResourceActivity.this.getString(R.string.t_112));
						
						b.setPositiveButton(AirResourceActivity.this.getString(R.string.txt_363),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										show(2);
										dialog.dismiss();
									}
								});
						b.setNeutralButton(
								AirResourceActivity.this.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
									}

								}).create();
						b.show();
					}else{
						show(2);
					}
				}
				
			});
			CityInfo cityInfo =  this.getUser_2().getCityInfo();
			TextView wood = (TextView) this.findViewById(R.id.topbar_wood_txt_zs);
			wood.setText(String.valueOf(cityInfo.getOutWood()));
			
			TextView clay = (TextView) this.findViewById(R.id.topbar_clay_txt_zs);
			clay.setText(String.valueOf(cityInfo.getOutClay()));
			
			TextView iron = (TextView) this.findViewById(R.id.topbar_iron_txt_zs);
			iron.setText(String.valueOf(cityInfo.getOutIron()));
			
			TextView food = (TextView) this.findViewById(R.id.topbar_food_txt_zs);
			food.setText(String.valueOf(cityInfo.getOutFoodNoXH()));
			
			// Pushes command -10 with this activity's TAG to the game scene activity once setup is
			// done.
			Orderbroadcast.forwardCommandPush(
	    			"com.renlalia.v2.GameSceneActivity", (short)-10, new String[]{TAG});
			
			break;
		case GET_OK:
			
			// Error replies carry err in strs[0] and a code in strs[1]; only code -83 shows a
			// message.
			if(strs[0].equals("err")){
				if(strs[1].equals("-83")){
					Utils.getToastLong(this,this.getString(R.string.t_136)).show();
				}
			}else{
				Utils.getToastShort(this, R.string.loading_86).show();
				if(count >=total)
				{
					btn.setEnabled(false);
				}
				else
				{
					btn.setEnabled(true);
				}
			
			
				tv.setText(this.getString(R.string.msg_180, count ,total ));
			}
			PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
			// With the play guide active, the guide gets message 13 and the screen closes, even
			// after an error reply.
			if (pg != null)  {
				pg.handler.sendEmptyMessage(13);
				finish();
			}
			
			break;
		case GETCOLLECTRES :
			if(strs[0].equals("err")){
				if(strs[1].equals("-83")){
					Utils.getToastLong(this,this.getString(R.string.t_135)).show();
				}
			} else {
				// The toast shows the price just paid, taken from times before the increment
				// below. Example: times 0 shows 0, then times becomes 1 and the next price is 40.
				Utils.getToastShort(this, this.getString(
						R.string.t_79, times < 1? 0 : 40)).show();
				res_qz.setEnabled(true);
				times +=1 ;
				courrentglob = times < 1 ?  0:40;
				qztv.setText(this.getString(R.string.t_78,courrentglob));
			}
			
			
			break;
		default:
			break;
		}
	}
	
	
	
	
}
