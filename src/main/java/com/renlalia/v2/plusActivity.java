/*
 * Runs the in-game gold shop: it shows a spinner, fetches the player's account and bonus data,
 * then builds a screen whose buttons spend gold on bonuses, props, transfers, instant finishes and
 * extra build queues. Each request goes out through Orderbroadcast.sendCommand with an integer
 * code, and the reply comes back to dispactch with msg.what set to that code, which either shows a
 * result or sends the next request in a chain. The chain GETACCOUNT, GETADDITION, BINDUI must
 * finish before BindUI builds the layout, because BindUI needs both account and addition. The
 * payId from getPayCode decides which payment buttons appear, and for some codes it creates a
 * payment object by reflection and caches it under "_sdk_objct" so later lifecycle callbacks can
 * reach it. Fields such as type, initcount, needcount, max and message are written by one step and
 * read by later click or reply callbacks, so the most recent writer wins.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Account;
import com.renlalia.client.Addition;
import com.renlalia.client.BuildQueue;
import com.renlalia.client.CityInfo;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.FontManager;
import com.renlalia.client.GiftPackage;
import com.renlalia.client.Goods;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.TaskItem;
import com.renlalia.client.TroopsScienceQueue;
import com.renlalia.client.User;
import com.renlalia.client.UserGoods;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CommInputDialog;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import syvolin.earth.com.CommonUtils;

/**
 * Gold shop activity; its state is filled in stages by the reply chain in dispactch, so most
 * fields are null until BindUI has run.
 */
public class plusActivity extends CustomizeActivity {
	public static final String TAG = "plusActivity";
	/**
	 * Request codes sent with Orderbroadcast.sendCommand; dispactch switches on the same values,
	 * so every code in this class must stay distinct from the others, including the literal 2402
	 * handled there.
	 */
	public static final int GETACCOUNT = 1;
	private final int GETADDITION = 2;
	private final int NOSUER = 3;
	private final int ACTIVEOK = 4;
	private final int GETUSERT = 5;
	private final int PAYOK = 6;
	private final int PAY = 7;
	private final int BINDUI = 8;
	private final int PAY_OK = 9;

	/**
	 * UPDATE refreshes the account after a payment, and UPDATEACOUNT after a prop purchase;
	 * UPDATEGETADDITION fetches the account and then chains to UPDATEGETADDITIONOK to reload bonus
	 * data.
	 */
	private final int UPDATE = 30;
	private final int BUYPROP = 31;
	private final int UPDATEACOUNT = 32;
	private final int UPDATEGETADDITION = 33;
	private final int UPDATEGETADDITIONOK = 34;
	private final int CDKEYGIFT = 36;
	private final int GETVIPGIFTDICT = 37;
	
	/**
	 * Reply code for buying an extra build queue; every branch of its dispactch case closes this
	 * screen.
	 */
	private final int BUYBUILDQUEUE=236;
	/**
	 * 余额不足的提示
	 */
	private final int InsufficientBalance = 10;
	/**
	 * 马上完成建筑
	 */
	private final int FinishBuild = 15;
	/**
	 * On an "ok" reply this code adds 10 to AirResourceActivity.total and reloads the account.
	 */
	private final int AirDrop_OK = 16;
	private final int shift_ok = 18;
	/**
	 * These two codes are handed to the payment object's init so that it reports through handler;
	 * dispactch turns a success code into a gfan_pay command.
	 */
	private final int LEDOU_SUEECESS_CODE = 19;
	private final int LEDOU_FALIED_CODE = 20;
	/**
	 * Sent by the payment object created for payId 10 when it replays earlier purchases; arg2
	 * carries how many to report.
	 */
	private final int LEDOU_CHECK_CODE = 28;
	private final int JOINCARD = 21;
	/**
	 * Request code for firstchargeActivity; when it returns, the first-charge panel data is
	 * requested again so the button can hide itself.
	 */
	private final int FIRST_CHARGE_GIFT=100;
	/***
	 * 账号
	 */
	private Account account;
	/**
	 * Bonus state parsed from the getaddition reply; the once-a-second timer reads this field on
	 * every tick, so a later reload is picked up without rebuilding the views.
	 */
	private Addition addition;
	/**
	 * Player data read by the shop's checks (cities, queues, status, task map); taken once in
	 * onCreate.
	 */
	private User user;
	private Button attack_btn, defend_btn, wood_btn, clay_btn, iron_btn,
			food_btn, trade_btn;
	private Button plus_btn_gift1, plus_btn_gift2, plus_btn_gift3;//赠送礼包三个按钮
	private Button plus_btn_star, plus_btn_holiday, plus_btn_sp, plus_btn_mp,
			plus_btn_lp, btn_shift, btn_new_name, btn_cdkey, plus_btn_stone;// 商店中快速建造按钮
	private Button fBtn;
	private Button plus_btn_nowfinish_yj;
	private Button plus_btn_nowfinish_wx;
	private Button plus_btn_divert;// 迁城
	private Button plus_btn_free_war;// 免战牌
	private Button plus_btn_queue_account;// 队列总数
	/**
	 * Shows the gold price of the next extra build queue, or a fixed message when no more can be
	 * bought.
	 */
	private TextView TextView01_queue_account;
	private Button btn_firstcharge;//首次充值专区
	/**
	 * Payment channel code from getPayCode; it chooses the reflective setup in onCreate and the
	 * buttons shown in initPayButton, which also rewrites 100 to 3.
	 */
	private int payId;
	TextView title;
	/**
	 * shiftNum holds the amount entered in the transfer dialog until the GETUSERT reply sends it
	 * with transfer_gold; point receives a copy of points just before openDailog.
	 */
	int shiftNum, point;
	
	/**
	 * Set when payId is 23 or the device language is "tr"; initPayButton then takes over btn_pay
	 * for WallApiActivity after every other payment branch.
	 */
	private boolean isTurkey = false;
	/**
	 * The self-reposting refresh task created in BindUI; it is kept so it can be removed before a
	 * new one is posted and in onDestroy.
	 */
	private Runnable plusTimer;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, which follows below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A temporary layout holding only a centered ProgressBar; initUserCity replaces it with
		// plus_layout once account and bonus data have arrived.
		LinearLayout l = new LinearLayout(this);
		l.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		ProgressBar bar = new ProgressBar(this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER_HORIZONTAL;
		l.addView(bar, p);
		setContentView(l);

		user = getUser_2();
		payId = getPayCode();
        // The payment object is cached outside this activity, so a value stored by an earlier
        // instance of the screen can still be present here.
        Object objectPay = CacheMgr.getCache("_sdk_objct", false);
        // For payId 10 the object is built and registered through setLedouApp the first time; on
        // later visits the cached object is asked through checkHistroy to report through handler.
        // Any reflection failure is only printed, and the shop still loads.
        if(payId == 10){
        	try {
            	Utils.debug(TAG, "objectLoDou:"+objectPay);
            	Class z = Class.forName("com.ledou.mgame.LedouAppActivity");
				if(objectPay == null){
					objectPay = z.newInstance();
					Method m = z.getMethod("setLedouApp", Activity.class);
					m.invoke(objectPay, this);
					CacheMgr.addCache("_sdk_objct", objectPay);
				} else {
					Utils.debug(TAG, "checkHistroy:");
					Method m = z.getMethod("checkHistroy", Handler.class);
					m.invoke(objectPay, handler);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        } else if (payId == 12) {  /// 云游支付sdk
        	try {
        		Utils.debug(TAG, "yuyou:"+objectPay);
        		Class z = Class.forName("yygame.com.YunyouUtils");
				objectPay = z.newInstance();
				Method m = z.getMethod("init", Context.class, Handler.class, int.class, int.class);
				m.invoke(objectPay, this, handler,LEDOU_SUEECESS_CODE, LEDOU_FALIED_CODE );
				CacheMgr.addCache("_sdk_objct", objectPay);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        String language2 = Locale.getDefault().getLanguage();
        // Either condition alone is enough to route btn_pay to the wall payment screen.
        if(payId == 23 || language2.equals("tr")) {  //土耳其语言或者是土耳其支付
        	isTurkey = true;
        }
        
		// Starts the load chain: GETACCOUNT asks for getaccount, the reply arrives as GETADDITION
		// and asks for getaddition, and that reply arrives as BINDUI and calls BindUI.
		handler.sendEmptyMessage(GETACCOUNT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (plusTimer != null) {
			handler.removeCallbacks(plusTimer);
		}
		Object objectLoDou = CacheMgr.getCache("_sdk_objct", false);
		if(objectLoDou != null){
			try {
				Method m = objectLoDou.getClass().getMethod("onDestroy");
				m.invoke(objectLoDou);
				Utils.debug(TAG, "onDestroy objectLoDou");
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Object objectLoDou = CacheMgr.getCache("_sdk_objct", false);
		if(objectLoDou != null){
			try {
				Method m = objectLoDou.getClass().getMethod("onCreate", Activity.class);
				m.invoke(objectLoDou, this);
				Utils.debug(TAG, "onCreate objectLoDou");
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Object objectLoDou = CacheMgr.getCache("_sdk_objct", false);
		if(objectLoDou != null){
			try {
				Method m = objectLoDou.getClass().getMethod("onResume");
				m.invoke(objectLoDou);
				Utils.debug(TAG, "onResume objectLoDou");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Turns twenty shop buttons on or off together; the divert, free-war, queue and rename buttons
	 * are not included. The buttons are looked up in initUserCity, so this must not run before it.
	 */
	void enableBottons(boolean enable) {
		attack_btn.setEnabled(enable);
		defend_btn.setEnabled(enable);
		wood_btn.setEnabled(enable);
		clay_btn.setEnabled(enable);
		iron_btn.setEnabled(enable);
		food_btn.setEnabled(enable);
		trade_btn.setEnabled(enable);
		fBtn.setEnabled(enable);
		plus_btn_nowfinish_yj.setEnabled(enable);
		plus_btn_nowfinish_wx.setEnabled(enable);
		btn_shift.setEnabled(enable);
		plus_btn_star.setEnabled(enable);
		plus_btn_holiday.setEnabled(enable);
		plus_btn_sp.setEnabled(enable);
		plus_btn_mp.setEnabled(enable);
		plus_btn_lp.setEnabled(enable);
		plus_btn_stone.setEnabled(enable);
		
		plus_btn_gift1.setEnabled(enable);
		plus_btn_gift2.setEnabled(enable);
		plus_btn_gift3.setEnabled(enable);
	}

	/**
	 * Called from the BINDUI reply and returns quietly until both account and addition are parsed.
	 * Each call goes through initUserCity, which reinflates the layout, so all listeners below are
	 * attached to fresh views.
	 */
	void BindUI() {
		if (account == null || addition == null) {
			return;
		}
		progress.dismiss();
		// Replaces the spinner with plus_layout and looks up the buttons; every findViewById below
		// depends on that having happened first.
		initUserCity();

		title = (TextView) findViewById(R.id.plus_title);
		title.setText(getResources().getString(R.string.loading_83,
				account.getAmount()));

		final TextView attack_time = (TextView) findViewById(R.id.plus_txt_attack_time);
		final TextView defend_time = (TextView) findViewById(R.id.plus_txt_defend_time);
		final TextView wood_time = (TextView) findViewById(R.id.plus_txt_wood_time);
		final TextView food_time = (TextView) findViewById(R.id.plus_txt_food_time);
		final TextView clay_time = (TextView) findViewById(R.id.plus_txt_clay_time);
		final TextView iron_time = (TextView) findViewById(R.id.plus_txt_iron_time);
		TextView01_queue_account = (TextView) findViewById(R.id.TextView01_queue_account);
		// getExtBuild counts the extra queues already bought and indexes the price table, e.g. 2
		// gives Combat_queue_account[2]. Any value beyond 3 sets points to -1, which openDailog
		// reads as "no more queues to buy".
		switch (user.getExtBuild()) {
		case 0:
			points=MConsCalculate.Combat_queue_account[0];
			TextView01_queue_account.setText(getString(R.string.plus_queue_account,
					MConsCalculate.Combat_queue_account[0]));
			break;
		case 1:
			points=MConsCalculate.Combat_queue_account[1];
			TextView01_queue_account.setText(getString(R.string.plus_queue_account,
					MConsCalculate.Combat_queue_account[1]));
			break;
		case 2:
			points=MConsCalculate.Combat_queue_account[2];
			TextView01_queue_account.setText(getString(R.string.plus_queue_account,
					MConsCalculate.Combat_queue_account[2]));
			break;
		case 3:
			points=MConsCalculate.Combat_queue_account[3];
			TextView01_queue_account.setText(getString(R.string.plus_queue_account,
					MConsCalculate.Combat_queue_account[3]));
			break;
		default:
			points=-1;
			TextView01_queue_account.setText(R.string.loading_111);
		};
		initPayButton();
		fBtn.setOnClickListener(nowfinsh);
		plus_btn_nowfinish_yj.setOnClickListener(nowfinsh);
		plus_btn_nowfinish_wx.setOnClickListener(nowfinsh);

		// Opens BalanceActivity and closes this screen straight away.
		trade_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(plusActivity.this, BalanceActivity.class);
				startActivityForResult(intent, 2);
				finish();
			}
		});
		// Recomputes the price at click time from the current getExtBuild, then asks for
		// confirmation through openDailog.
		plus_btn_queue_account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (user.getExtBuild()) {
				case 0:
					points=MConsCalculate.Combat_queue_account[0];
					TextView01_queue_account.setText(getString(R.string.plus_queue_account,
							MConsCalculate.Combat_queue_account[0]));
					break;
				case 1:
					points=MConsCalculate.Combat_queue_account[1];
					TextView01_queue_account.setText(getString(R.string.plus_queue_account,
							MConsCalculate.Combat_queue_account[1]));
					break;
				case 2:
					points=MConsCalculate.Combat_queue_account[2];
					TextView01_queue_account.setText(getString(R.string.plus_queue_account,
							MConsCalculate.Combat_queue_account[2]));
					break;
				case 3:
					points=MConsCalculate.Combat_queue_account[3];
					TextView01_queue_account.setText(getString(R.string.plus_queue_account,
							MConsCalculate.Combat_queue_account[3]));
					break;
				default:
					points=-1;
					TextView01_queue_account.setText(R.string.loading_111);
				};
				point=points;
				openDailog(point);
			}
		});
		// Disables the buttons and shows progress until the ACTIVEOK reply: "-8" leads to the
		// insufficient-balance toast and initButton, while "ok" reloads the account and bonus
		// data. The five resource buttons below follow the same pattern.
		attack_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enableBottons(false);
				progress.show();
				Orderbroadcast.sendCommand(plusActivity.this, ACTIVEOK,
						"activeattack");
			}
		});

		// Opens AllyCreateActivity with createname set to 1 and closes this screen.
		btn_new_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enableBottons(false);
				Intent intent = new Intent();
				intent.setClass(plusActivity.this, AllyCreateActivity.class);
				intent.putExtra("createname", 1);
				startActivityForResult(intent, 777);
				finish();
			}
		});

		defend_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enableBottons(false);
				progress.show();
				Orderbroadcast.sendCommand(plusActivity.this, ACTIVEOK,
						"activedefend");

			}
		});

		wood_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enableBottons(false);
				progress.show();
				Orderbroadcast.sendCommand(plusActivity.this, ACTIVEOK,
						"activewood");
			}
		});

		clay_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enableBottons(false);
				progress.show();
				Orderbroadcast.sendCommand(plusActivity.this, ACTIVEOK,
						"activeclay");
			}
		});

		iron_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enableBottons(false);
				progress.show();
				Orderbroadcast.sendCommand(plusActivity.this, ACTIVEOK,"activeiron");
			}
		});

		food_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enableBottons(false);
				progress.show();
				Orderbroadcast.sendCommand(plusActivity.this, ACTIVEOK,
						"activefood");
				
			}
		});
		// Passes the current gold amount to MoveCityActivity and closes this screen.
		plus_btn_divert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(plusActivity.this, MoveCityActivity.class);
				intent.putExtra("gold", account.getAmount());
				startActivityForResult(intent, 666);
				finish();
			}
		});

		plus_btn_free_war.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show(6);
			}
		});

		// initButton disables this button when the amount is zero or less; here it is turned back
		// on for any positive amount.
		if (account.getAmount() > 0) {
			btn_shift.setEnabled(true);
		}

		// Gold transfer: the dialog collects a player name and an amount, then sends nametouserid
		// with code GETUSERT; dispactch turns the reply into transfer_gold using shiftNum.
		btn_shift.setOnClickListener(new OnClickListener() {
			Field field;

			@Override
			public void onClick(View v) {
				// 弹出输入框
				if ((account.getAmount() - account.getPie()) > 0
						&& account.getAmount() > 5) {
					LayoutInflater inflater = LayoutInflater
							.from(plusActivity.this);
					final View view = inflater.inflate(
							R.layout.gold_shift_layout, null);
					final CustomDialog.Builder b = new CustomDialog.Builder(
							plusActivity.this)
							.setTitle(getResources().getString(
									R.string.msg_200,
									(account.getAmount() - account.getPie()) - 5));
					b.setContentView(view);

					// 禁止对话框自动消失
					final CustomDialog a = b.create();
					// The private mShowing field of the dialog's superclass is made accessible so
					// the button handlers can flip it. While it is false, closing after a button
					// press does not hide the dialog, so invalid input leaves the dialog open for
					// correction.
					try {
						field = a.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
					} catch (Exception e) {
					}

					b.setPositiveButton(
							getResources().getString(R.string.msg_205),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									EditText shiftName = (EditText) view
											.findViewById(R.id.shift_name);
									String shiftn = shiftName.getText()
											.toString();

									try {
										// Cleared before validation so that a failed check below
										// keeps the dialog on screen.
										field.set(a, false); // 自动消失并不会将对话框销毁，只是对于用户操作不可见
										if (shiftn.trim().equals("")) {
											Utils.getToastShort(
													plusActivity.this,
													R.string.msg_206).show();
										} else {
											EditText shiftN = (EditText) view
													.findViewById(R.id.shift_num);
											String sNum = shiftN.getText()
													.toString();
											if (sNum.trim().length() == 0) {
												Utils.getToastShort(
														plusActivity.this,
														R.string.msg_207)
														.show();
											} else {
												// Input that Integer.parseInt cannot read throws
												// NumberFormatException, which the outer catch
												// swallows, so nothing is sent.
												shiftNum = Integer.parseInt(sNum);
												if (shiftNum == 0) {
													Utils.getToastShort(
															plusActivity.this,
															R.string.msg_207)
															.show();
												} else {
													// 可转让数额
													int userAmount = account.getAmount()
															- account.getPie();
													// 保留5金币
													if (shiftNum + 5 > userAmount) {
														Utils.getToastShort(
																plusActivity.this,
																getString(
																		R.string.msg_208,
																		userAmount))
																.show();
													} else {
														// mShowing is restored before dismiss so the dialog
														// really closes, and btn_shift stays disabled until
														// the load chain rebuilds the screen after shift_ok.
														Orderbroadcast
																.sendCommand(
																		plusActivity.this,
																		GETUSERT,
																		"nametouserid",
																		shiftn);
														field.set(a, true);
														btn_shift.setEnabled(false);
														dialog.dismiss();
													}
												}
											}
										}

									} catch (Exception e) {
									}
								}
							});

					// Restores mShowing first; without that, the cancel button's dismiss would
					// leave the dialog visible.
					b.setNeutralButton(
							getResources().getString(R.string.server_btnCancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {
										field.set(a, true); // 自动消失并不会将对话框销毁，只是对于用户操作不可见
										dialog.dismiss();
									} catch (Exception e) {

									}
								}
							});

					a.show();
				} else {
					// Shown whenever the spendable amount is not positive or the total is 5 or
					// less.
					Utils.getToastShort(plusActivity.this, getString(R.string.msg_208,0)).show();
				}
			}
		});

		// Each of the shop buttons below opens show with its own type number, which selects price,
		// slider range and purchase command.
		plus_btn_star.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show(1);
			}
		});
		plus_btn_holiday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				show(5);
			}
		});

		plus_btn_sp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show(2);
			}
		});
		plus_btn_mp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show(3);
			}
		});
		plus_btn_lp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show(4);
			}
		});
		plus_btn_stone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show(7);
			}
		});
		
		
		plus_btn_gift1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show(8);
			}
		});
		plus_btn_gift2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show(9);
			}
		});
		plus_btn_gift3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show(10);
			}
		});

		// Refreshes the remaining time of each active bonus once per second. This task re-posts
		// itself on handler; an earlier one is removed before posting, and it is removed on destroy.
		if (plusTimer != null) {
			handler.removeCallbacks(plusTimer);
		}
		plusTimer = new Runnable() {
			@Override
			public void run() {
				// Only active bonuses get their remaining time redrawn; views for inactive bonuses
				// keep the text they had in the layout.
				if (addition.isPlusAttack()) {
					attack_time.setText(Utils.getTime(addition
							.getLastPlusAttack()));
				}

				if (addition.isPlusDefend()) {
					defend_time.setText(Utils.getTime(addition
							.getLastPlusDefend()));
				}

				if (addition.isPlusWood()) {
					wood_time
							.setText(Utils.getTime(addition.getLastPlusWood()));
				}

				if (addition.isPlusClay()) {
					clay_time
							.setText(Utils.getTime(addition.getLastPlusClay()));
				}

				if (addition.isPlusIron()) {
					iron_time
							.setText(Utils.getTime(addition.getLastPlusIron()));
				}

				if (addition.isPlusFood()) {
					food_time
							.setText(Utils.getTime(addition.getLastPlusFood()));
				}

				handler.postDelayed(this, 1000);
			}
		};
		handler.postDelayed(plusTimer, 1000);
	}

	/**
	 * Opens the quantity dialog for a shop item. Types 3 and 4 are refused while the cached goods
	 * list holds an item whose effect value matches the type, or when the player already has 9 or
	 * more cities. Types 5 and 6 are refused while any combat march leaving one of the player's
	 * own cities has a march type other than 16 or 32.
	 */
	private void show(int type) {
		
		
		if (type == 3
				|| type == 4) {

			// Reads the goods list cached under "_user_goods" and resolves each entry through
			// user.getGood to compare effect values.
			ArrayList<UserGoods> _gs = (ArrayList<UserGoods>) CacheMgr.getCache("_user_goods", false);

			boolean istuzhi = false;
			for (int i = 0; i < _gs.size(); i++) {
				Goods g = user.getGood(_gs.get(i).getGoodsId());
				if (type == 3) {
					if (g.getEffect().intValue() == 9991) {
						istuzhi = true;
						break;
					}
				} else {
					if (g.getEffect().intValue() == 9990) {
						istuzhi = true;
						break;
					}
				}
			}

			if (istuzhi) {
				Utils.getToastLong(this,getString(R.string.t_114,type == 3 ? 8 : 9)).show();
				return;
			}

			int cityNum = user.getCityInfoList().size();
			if (cityNum >= 9) {
				Utils.getToastLong(this,getString(R.string.t_115,cityNum == 8 ? 8 : 9)).show();
				return;
			}
		}

		if (type == 5
				|| type == 6) {
			boolean isSendCombat = false;
			ArrayList<CombatQueue> combatqueue = user.getCombatQueue();
			if(combatqueue!=null){
				for (int i = 0; i < combatqueue.size(); i++) {
					// Only marches starting from the player's own cities count; marches of type 16
					// or 32 are excluded from the check.
					if (user.isMyCity(combatqueue.get(i).getFromCityID())) {
						if (!(combatqueue.get(i).getMarchType()
								.intValue() == 16 || combatqueue
								.get(i).getMarchType().intValue() == 32)) {
							isSendCombat = true;
							break;
						}
					}
				}
			}
			if (isSendCombat) {
				Utils.getToastShort(this, R.string.t_110).show();
				return;
			}
		}

		LayoutInflater li = LayoutInflater.from(this);
		View view = li.inflate(R.layout.plus_prop_trading, null);

		final TextView tvName = (TextView) view
				.findViewById(R.id.barrack_create_name);
		// 拖动条的参数
		final SeekBar sb = (SeekBar) view
				.findViewById(R.id.barrack_create_count_bar);
		final EditText et = (EditText) view
				.findViewById(R.id.barrack_create_count_num);
		// The count box is read-only and only mirrors the slider, so the slider is the single
		// source of the quantity.
		et.setEnabled(false);

		// The listener reads initcount, needcount and message from fields that the switch below
		// sets, so it always uses the values of the most recent show call.
		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int gress = seekBar.getProgress();
				// A release at or below the minimum snaps the slider back to initcount, e.g. to 3
				// for the holiday item.
				if (gress <= initcount) {
					et.setText(String.valueOf(initcount));
					gress = initcount;
					sb.setProgress(initcount);
				}

				// When the cost exceeds the gold, the slider is pulled down to the largest
				// affordable count. At 5 gold each with 23 gold, a release at 7 costs 35 and is
				// moved to 23 / 5 = 4.
				if (needcount * (gress) > account.getAmount()) {
					et.setText(String.valueOf(account.getAmount() / needcount));
					sb.setProgress(account.getAmount() / needcount);
				}

				tvName.setText(getString(message, needcount * (gress)));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				et.setText(String.valueOf(seekBar.getProgress()));
			}
		});

		// Defaults for item types that do not override them: one unit minimum, up to ten units.
		int title = R.string.t_46;// 标题
		initcount = 1;
		max = 10;

		// needcount is the gold cost per unit and max caps the slider. Types 1 to 4 allow one
		// unit; type 5 costs 10 per unit and allows 3 to 7 units, so 30 to 70 gold.
		switch (type) {
		case 1:
			message = R.string.t_51;
			needcount = 5;
			max = 1;
			break;
		case 2:
			message = R.string.t_52;
			needcount = 5;
			max = 1;
			break;

		case 3:
			message = R.string.t_53;
			needcount = 100;
			max = 1;
			break;
		case 4:
			message = R.string.t_54;
			needcount = 300;
			max = 1;
			break;
		case 5:
			message = R.string.t_75;
			needcount = 10;
			initcount = 3;
			max = 7;
			title = R.string.t_74;
			break;
		case 6:
			message = R.string.t_80;
			needcount = 1;
			max = 16;
			title = R.string.t_81;
			break;
		case 7:
			message = R.string.n_6;
			needcount = 2;
			max = 10;
			break;
		case 8:
			message = R.string.n_7;
			needcount = 5;
			max = 10;
			break;
		case 9:
			message = R.string.n_8;
			needcount = 15;
			max = 10;
			break;
		case 10:
			message = R.string.n_9;
			needcount = 30;
			max = 10;
			break;
		}

		// The maximum is set first because SeekBar clamps a progress value to the current maximum.
		sb.setMax(max);
		sb.setProgress(initcount);
		tvName.setText(getString(message, needcount));

		final int finalTitle = title;
		final int finalType = type;

		// The builder is kept in the field b; each call to show replaces it.
		b = new CustomDialog.Builder(this).setTitle(getString(finalTitle))
				.setContentView(view);

		b.setPositiveButton(getResources().getString(R.string.t_45),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Validates again on confirm, since the slider can still sit below the
						// minimum or above what the gold covers.
						if (sb.getProgress() < initcount) {
							Utils.getToastShort(plusActivity.this,getString(R.string.t_47, initcount)).show();
						} else if ((sb.getProgress() * needcount) > account.getAmount()) {
							Utils.getToastShort(plusActivity.this,R.string.t_48).show();
						} else {

							// Types 1 to 4 buy one blueprint each; the switch renumbers them for
							// the buyblueprint command as 1 to 3, 2 to 4, 3 to 1 and 4 to 2.
							if (finalType < 5) {
								int userType = 0;
								switch (finalType) {
								case 1:
									userType = 3;
									break;
								case 2:
									userType = 4;
									break;
								case 3:
									userType = 1;
									break;
								case 4:
									userType = 2;
									break;
								}

								Orderbroadcast.sendCommand(plusActivity.this,
										BUYPROP, "buyblueprint", userType);
							} else if (finalType == 5
									|| finalType == 6) {
								Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", 41,null);
								
								Orderbroadcast.sendCommandName("com.renlalia.v2.GameSceneActivity", 45, "freewar",finalType == 6 ? User.STATUS_FREEWAR : User.STATUS_HOLIDAY,1,sb.getProgress());
								finish();
							} else if (finalType > 6) {
								// Types 8, 9 and 10 become chest kinds 1, 2 and 3 for buychest;
								// type 7 buys stones instead, in both cases with the slider count.
								int buytype = 1;
								if (finalType == 8) {
									buytype = 1;
								} else if (finalType == 9) {
									buytype = 2;
								} else if (finalType == 10) {
									buytype = 3;
								}
								if (finalType == 7) {
									Orderbroadcast.sendCommand(plusActivity.this,
											BUYPROP, "buystone",sb.getProgress());
								} else {
									Orderbroadcast.sendCommand(plusActivity.this,
											BUYPROP, "buychest", buytype,sb.getProgress());
								}
							}
						}
						// Runs for every outcome, so a failed validation also closes the dialog
						// after its toast.
						dialog.dismiss();
					}
				});
		b.setNeutralButton(getResources().getString(R.string.server_btnCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create();
		b.show();
	}

	// 支付按钮判断
	private void initPayButton() {
		Button btn_cdkey = (Button) findViewById(R.id.btn_cdkey);

		Button btn_pay = (Button) findViewById(R.id.plus_btn_pay);
		Button btn_paypal = (Button) findViewById(R.id.plus_btn_paypal);
		Button btn_alipay = (Button) findViewById(R.id.plus_btn_alipay);
		Button btn_91pay = (Button) findViewById(R.id.plus_btn_91pay);
		final Button btn_dangle = (Button) findViewById(R.id.plus_btn_dangle); // 当乐支付
		final Button  button = (Button) findViewById(R.id.plus_btn_ledou);
		
		btn_firstcharge = (Button) findViewById(R.id.plus_btn_firstcharge);
		btn_firstcharge.setVisibility(View.GONE);
		
		Orderbroadcast.sendCommand(this, GETVIPGIFTDICT,"vipgiftdict");//获取首充礼包面板信息送  ps:不发的话隐藏首充按钮
		
		LinearLayout playBox = (LinearLayout) findViewById(R.id.plus_paypalbox);
		LinearLayout layout = (LinearLayout) findViewById(R.id.plus_lin_ledou);

		btn_91pay.setVisibility(View.GONE);
		btn_alipay.setVisibility(View.GONE);
		
		btn_pay.setVisibility(View.GONE);
		btn_paypal.setVisibility(View.GONE);
		playBox.setVisibility(View.GONE);
		btn_dangle.setVisibility(View.GONE);
		MGameApplication.Instance().getServer().getSelectedServer();
		// Code 100 is handled exactly like 3; because the field itself is rewritten, later reads
		// of payId see 3 as well.
		if(payId==100){
			payId=3;
		}
		
		// The server id is read once here and captured by every payment listener below.
		final int svrId=MGameApplication.Instance().getServer().getSelectedServer().getSvrId();
		
		Log.v(TAG, "payIds:"+payId);
		
		// Codes without a case here still reach the checks below, which can show btn_pay when
		// payId is above 26 or isTurkey is set.
		switch (payId) {
		case -1:
				btn_pay.setVisibility(View.VISIBLE);
				btn_pay.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(plusActivity.this,GfanPayActivitys.class);
						startActivity(intent);
					}
			});
			break;
			
		case 1:
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					Log.v(TAG, "onCreate123"+String.valueOf(getPfInfo().getChannel())+"--"+ user.getUsername()+"--"+svrId+"-------"+user.getUserID());
					Intent intent = new Intent();
					intent.setAction(getPfInfo().getActionName());
					intent.putExtra("userId", user.getUserID());
					intent.putExtra("username", user.getUsername());
					intent.putExtra("svrId", svrId);
					intent.putExtra("channel", String.valueOf(getPfInfo().getChannel()));
					startActivity(intent);
				}
			});
			break;
		case 2:
			btn_91pay.setVisibility(View.VISIBLE);
			btn_91pay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("com.renlalia.android.91pay");
					intent.putExtra("userid", user.getUserID());
					intent.putExtra("svrId", svrId);
					startActivityForResult(intent, 91);
				}
			});
			break;
			
		// Codes 6, 8 and 9 share one button that launches with request 92. btn_dangle gets a
		// listener using request 93 but stays hidden for these codes; onActivityResult treats both
		// request codes the same way.
		case 6:
		case 8:
		case 9:
			btn_alipay.setVisibility(View.VISIBLE);
			btn_alipay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// alipay支付
					Intent intent = new Intent();
					intent.setAction("com.renlalia.v2.android.aipay");
					intent.putExtra("channel", MConsCalculate.propertiesMap.get("channel"));
					intent.putExtra("userName",user.getUsername());
					intent.putExtra("svrId", svrId);
					startActivityForResult(intent, 92);
				}
			});
			
			btn_dangle.setVisibility(View.GONE);
			
			btn_dangle.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// YeepayView
					Intent intent = new Intent();
					intent.setAction("com.renlalia.v2.android.Yeepay");
					intent.putExtra("userid", user.getUserID());
					intent.putExtra("svrId", svrId);
					intent.putExtra("channel", MConsCalculate.propertiesMap.get("channel"));
					startActivityForResult(intent, 93);
				}
			});
			
			break;
			
		case 3://paypal
			playBox.setVisibility(View.VISIBLE);
			btn_paypal.setVisibility(View.VISIBLE);
			btn_paypal.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// paypal支付
					Intent intent = new Intent(plusActivity.this,PayPalPayActivity.class);
					startActivity(intent);
				}
			});
			break;
			
		case 13:
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// com.renlalia.v2.ndo.pay
					Intent intent = new Intent();
					intent.setAction("com.renlalia.v2.ndo.pay");
					intent.putExtra("userid", user.getUserID());
					intent.putExtra("svrId", svrId);
					startActivity(intent);
				}
			});
			break;
		case 21:
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("com.renlalia.v2.pass9.pay");
					intent.putExtra("userid", user.getUserID());
					intent.putExtra("svrId", svrId);
					startActivity(intent);
				}
			});
			break;
		case 22:
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent =new Intent(plusActivity.this,PaySdkActivity.class);
					startActivity(intent);
				}
			});
			break;
		case 26:
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent =new Intent(plusActivity.this,HTCSdkActivity.class);
					startActivity(intent);
				}
			});
			break;
		}
		
		// Every code above 26 uses the action name and channel from getPfInfo; btn_dangle is shown
		// only when getPfUser equals "pay", and its click sends command 10002 through CommonUtils.
		if(payId > 26){
			Log.v(TAG, "我是UCpayIds:"+payId);
			Log.v(TAG, "我是UCpayIds:ActionName"+getPfInfo().getActionName());
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(getPfInfo().getActionName());
					intent.putExtra("userid", user.getUserID());
					intent.putExtra("username", user.getUsername());
					intent.putExtra("svrId", svrId);
					intent.putExtra("channel", String.valueOf(getPfInfo().getChannel()));
					startActivity(intent);
				}
			});
			if(getPfInfo().getPfUser().equals("pay")) {
				btn_dangle.setVisibility(View.VISIBLE);
				btn_dangle.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(getPfInfo().getPfUser().equals("pay")) {
							CommonUtils.sendCommand(10002, getPfInfo().getClassName(), plusActivity.this, 10007);
						}
					}
				});
			}
		}
		// Runs after all other branches, so it replaces any label and listener set on btn_pay
		// above.
		if(isTurkey) {  //土耳其PAY进入WALL支付
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setText("ödeme");
			btn_pay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(plusActivity.this, WallApiActivity.class);
					startActivity(intent);
				}
			});
		}
		
		btn_firstcharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(plusActivity.this, firstchargeActivity.class);
				startActivityForResult(it, FIRST_CHARGE_GIFT);
			}
		});
		
		// Codes are trimmed and must be at least 4 characters. A shorter entry closes the dialog
		// with a toast; a valid one is sent as "cdkey" and answered under CDKEYGIFT.
		btn_cdkey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v(TAG, "我是UCpayIdssssa:"+payId);
				String title = getString(R.string.n_37);
				final CommInputDialog.Builder b = new CommInputDialog.Builder(plusActivity.this,title);
				final CommInputDialog d=b.create();
				b.setPositiveButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String cdk=b.getInput().trim();
						if (cdk.equals("")||cdk.length()<4) {
							Utils.getToastLong(plusActivity.this, getString(R.string.n_38)).show();
							d.dismiss();
						}else{
							progress.show();
							Orderbroadcast.sendCommand(plusActivity.this,CDKEYGIFT,"cdkey", cdk);
							d.dismiss();
						}
					}
				});
				d.show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==92||requestCode==93){
			if (resultCode == 902){
				Utils.getToastShort(this, R.string.tt_111).show();
			}
		}else{
			if(requestCode==FIRST_CHARGE_GIFT){
			
				Orderbroadcast.sendCommand(this,GETVIPGIFTDICT,"vipgiftdict");
			
			}

			// Request and result 91 report the purchase fields from data with gfan_pay, show
			// progress through PAY, and restart the account load chain.
			if (requestCode == 91 && resultCode == 91) {
				if (requestCode == 10000 && resultCode == 20000) {
					Utils.debug("充值GoodlePlay");
					Utils.debug("充值GoodlePlay [type]:"+data.getIntExtra("type", 0) + "ProductId:"+ data.getStringExtra("ProductId"));
					Orderbroadcast.sendCommand(plusActivity.this, PAYOK,"paypal", data.getIntExtra("type", 0),data.getStringExtra("ProductId"),0);
				}

				if (data != null) {
					Orderbroadcast.sendCommand(plusActivity.this, PAYOK, "gfan_pay", data.getStringExtra("productId"),data.getStringExtra("description"), data.getStringExtra("serial"));
					handler.sendEmptyMessage(PAY);
				}
				handler.sendEmptyMessage(GETACCOUNT);
			}
		}
	}

	/**
	 * 余额不足的提示
	 */
	void showInsufficientBalance() {
		Utils.getToastShort(this, R.string.loading_85).show();
	}

	/**
	 * Swaps in plus_layout and looks up every shop button, then runs initButton, which reads
	 * account; therefore both account and addition must already be set.
	 */
	void initUserCity() {
		setContentView(R.layout.plus_layout);

		plus_btn_queue_account = (Button) findViewById(R.id.plus_btn_queue_account);
		attack_btn = (Button) findViewById(R.id.plus_btn_attack);
		defend_btn = (Button) findViewById(R.id.plus_btn_defend);
		wood_btn = (Button) findViewById(R.id.plus_btn_wood);
		clay_btn = (Button) findViewById(R.id.plus_btn_clay);
		iron_btn = (Button) findViewById(R.id.plus_btn_iron);
		food_btn = (Button) findViewById(R.id.plus_btn_food);
		trade_btn = (Button) findViewById(R.id.plus_btn_trade);

		fBtn = (Button) findViewById(R.id.plus_btn_nowfinish);
		plus_btn_nowfinish_yj = (Button) findViewById(R.id.plus_btn_nowfinish_yj);
		plus_btn_nowfinish_wx = (Button) findViewById(R.id.plus_btn_nowfinish_wx);
		plus_btn_divert = (Button) findViewById(R.id.plus_btn_divert);
		plus_btn_free_war = (Button) findViewById(R.id.plus_btn_free_war);
		btn_shift = (Button) findViewById(R.id.btn_shift);
		plus_btn_star = (Button) findViewById(R.id.plus_btn_star);
		plus_btn_holiday = (Button) findViewById(R.id.plus_btn_holiday);
		plus_btn_sp = (Button) findViewById(R.id.plus_btn_sp);
		plus_btn_mp = (Button) findViewById(R.id.plus_btn_mp);
		plus_btn_lp = (Button) findViewById(R.id.plus_btn_lp);
		btn_new_name = (Button) findViewById(R.id.plus_new_name);
		
		plus_btn_stone = (Button) findViewById(R.id.plus_btn_stone);
		
		plus_btn_gift1 = (Button) findViewById(R.id.plus_btn_gift1);
		plus_btn_gift2 = (Button) findViewById(R.id.plus_btn_gift2);
		plus_btn_gift3 = (Button) findViewById(R.id.plus_btn_gift3);
		initButton();

		// Free-war and holiday rows are hidden on a cross-battlefield server, although their
		// buttons are still looked up and wired.
		if (MGameApplication.Instance().getServer().currentServerIsCrossBattlefield()) {
			LinearLayout plus_lin_free_war = (LinearLayout) findViewById(R.id.plus_lin_free_war);
			plus_lin_free_war.setVisibility(View.GONE);
			LinearLayout plus_lin_holiday = (LinearLayout) findViewById(R.id.plus_lin_holiday);
			plus_lin_holiday.setVisibility(View.GONE);
		}

		// 没有时间字段, 需要手动赋值
		ArrayList<CityInfo> citys = user.getCityInfoList();
		// Each city receives the same bonus end times taken from the single addition object.
		for (CityInfo c : citys) {
			c.setLastPlus(addition.getLastPlus());
			c.setLastPlusAttack(addition.getLastPlusAttack());
			c.setLastPlusClay(addition.getLastPlusClay());
			c.setLastPlusDefend(addition.getLastPlusDefend());
			c.setLastPlusFood(addition.getLastPlusFood());
			c.setLastPlusIron(addition.getLastPlusIron());
			c.setLastPlusWood(addition.getLastPlusWood());
		}
		FontManager.changeFonts((ViewGroup)findViewById(R.id.root));
		
	}

	// 初始化
	private void initButton() {

		enableBottons(true);

		int count = account.getAmount();

		if (count < 1) {
			plus_btn_free_war.setEnabled(false);
		}

		if (count < 100) {
			plus_btn_mp.setEnabled(false);
		}

		if (count < 300) {
			plus_btn_lp.setEnabled(false);
		}

		if (count < 5) {
			attack_btn.setEnabled(false);
			defend_btn.setEnabled(false);
			plus_btn_star.setEnabled(false);
			wood_btn.setEnabled(false);
			clay_btn.setEnabled(false);
			iron_btn.setEnabled(false);
			food_btn.setEnabled(false);
			plus_btn_sp.setEnabled(false);
			plus_btn_divert.setEnabled(false);
			plus_btn_gift1.setEnabled(false);
		}

		// Any status above STATUS_NORMAL blocks buying free war or holiday, whatever the gold.
		if (user.getStatus() > User.STATUS_NORMAL) {
			plus_btn_free_war.setEnabled(false);
			plus_btn_holiday.setEnabled(false);
		}

		if (count < 2) {
			trade_btn.setEnabled(false);
			fBtn.setEnabled(false);
			plus_btn_nowfinish_yj.setEnabled(false);
			plus_btn_nowfinish_wx.setEnabled(false);
			plus_btn_stone.setEnabled(false);
		}

		if (count <= 0) {
			btn_shift.setEnabled(false);
		}

		if (count < 10) {
			plus_btn_holiday.setEnabled(false);
		}

		if (count < 15) {
			plus_btn_gift2.setEnabled(false);
		}

		if (count < 30) {
			plus_btn_gift3.setEnabled(false);
		}
	}

	/**
	 * Settings of the dialog opened most recently by show, read later by its slider and button
	 * callbacks.
	 */
	private int initcount, needcount, max, message;

	Button btn;

	CustomDialog c;
	private CustomDialog.Builder b;
	/**
	 * Which instant finish was chosen: 1 for fBtn, 2 for plus_btn_nowfinish_yj, 3 for
	 * plus_btn_nowfinish_wx; read by canNowFinish and nowFinish.
	 */
	private int type;

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case GETACCOUNT:
			// A new load chain clears any progress left over from the previous step before asking
			// for the account.
			if (progress.isShowing()) {
				progress.dismiss();
			}
			Orderbroadcast.sendCommand(this, GETADDITION, "getaccount");
			break;

		case GETADDITION:
			account = (Account) JsonParseUtil.parse(strs[0], Account.class);
			Orderbroadcast.sendCommand(this, BINDUI, "getaddition");
			break;
		case BINDUI:
			addition = (Addition) JsonParseUtil.parse(strs[0], Addition.class);
			BindUI();
			break;

		case NOSUER:
			Toast.makeText(this, getString(R.string.loadind_01),
					Toast.LENGTH_SHORT).show();
			break;
		// "-8" is handled as insufficient balance; "ok" reloads account and bonus data; any other
		// reply is ignored here.
		case ACTIVEOK:
			if (strs[0].equals("-8")) {
				handler.sendEmptyMessage(InsufficientBalance);
			} else if (strs[0].equals("ok")) {
				Orderbroadcast
						.sendCommand(this, UPDATEGETADDITION, "getaccount");
			}
			break;
		case GETUSERT:
			// -1 means no player has the entered name; any other value is the recipient id for
			// transfer_gold, along with the amount held in shiftNum.
			int userId = Integer.parseInt(strs[0]);
			if (userId == -1) {
				handler.sendEmptyMessage(NOSUER);
			} else {
				Orderbroadcast.sendCommand(this, shift_ok, "transfer_gold",
						userId, shiftNum);
			}

			break;
		case PAYOK:
			if (progress.isShowing()) {
				progress.dismiss();
			}
			Utils.getToastLong(this, R.string.new_18).show();
			break;
		case PAY:
			progress.show();
			break;

		case FinishBuild:
			// An "err" reply shows a message only when strs[1] is "-83"; success updates the local
			// queues and closes the screen through nowFinish.
			if (strs[0].equals("err")) {
				if (strs[1].equals("-83")) {
					Utils.getToastLong(this, getString(R.string.t_137)).show();
				}
			} else {
				nowFinish();
			}
			break;

		// Re-enables the buttons that the current gold still allows, after a request had disabled
		// them all.
		case InsufficientBalance:
			showInsufficientBalance();
			progress.dismiss();
			initButton();
			break;

		case AirDrop_OK:
			initButton();
			progress.dismiss();
			if (strs[0].equals("ok")) {
				AirResourceActivity.total += 10;
				Utils.getToastShort(this, R.string.msg_182).show();
				handler.sendEmptyMessage(GETACCOUNT);
				progress.show();
			}
			break;
		// After a transfer, the whole load chain runs again so the title and buttons reflect the
		// new balance.
		case shift_ok:
			Toast.makeText(this, getString(R.string.msg_209), Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(GETACCOUNT);
			progress.show();
			break;
		case JOINCARD:
			progress.dismiss();
			if (strs[0].equals("ok")) {
				this.c.dismiss();
				Utils.getToastShort(this, R.string.new_18).show();
				handler.sendEmptyMessage(GETACCOUNT);
				break;
			}
			btn.setEnabled(true);
			// strs[2] is parsed only when the reply has at least three fields. Its codes map to
			// messages, and -4 chooses t_12 when strs[1] is "-66"; any unmapped code shows
			// nothing.
			if (strs.length > 2) {
				int errcode = Integer.parseInt(strs[2]);
				int errCodeMessage = -1;
				switch (errcode) {
				case -5:
					errCodeMessage = R.string.t_13;
					break;
				case -4:
					if (strs[1].equals("-66")) {
						errCodeMessage = R.string.t_12;
					} else {
						errCodeMessage = R.string.t_13;
					}
					break;
				case -3:
					errCodeMessage = R.string.t_11;
					break;
				case -2:
					errCodeMessage = R.string.t_10;
					break;
				case -1:
					errCodeMessage = R.string.t_9;
					break;
				case 1:
					errCodeMessage = R.string.t_18;
					break;
				}
				if (errCodeMessage != -1) {
					Utils.getToastShort(this, errCodeMessage).show();
				}
			}
			break;
		case LEDOU_SUEECESS_CODE:
			// Forwards msg.arg1 and the first element of the Object array in msg.obj as a gfan_pay
			// command with -1; its PAY_OK reply reloads the account.
			Orderbroadcast.sendCommand(plusActivity.this, PAY_OK, "gfan_pay",msg.arg1, ((Object[]) msg.obj)[0], -1);
			break;
		case LEDOU_CHECK_CODE: {
			// Sends one gfan_pay per replayed purchase, appending the index to the id: an id "A"
			// with arg2 equal to 3 gives "A0", "A1" and "A2".
			for (int i = 0; i < msg.arg2; i++) {
				Orderbroadcast.sendCommand(plusActivity.this, PAY_OK, "gfan_pay",msg.arg1,((Object[]) msg.obj)[0] + "" + i, -1);
			}
			break;
		}
		case UPDATE:
			account = (Account) JsonParseUtil.parse(strs[0], Account.class);
			// The title may not exist yet when a reply arrives before BindUI has built the layout,
			// hence the null check.
			if(title!=null){
				title.setText(getResources().getString(R.string.loading_83,account.getAmount()));
			}
			initButton();
			if(progress.isShowing()){
				progress.dismiss();
			}

			break;
		case BUYPROP:
			// A successful purchase also asks for the player's goods list, so the item checks in
			// show see the new items; either way the account is reloaded to update the gold.
			if (strs[0].equals("ok")) {
				Orderbroadcast.sendCommand("usergoodslist", "0");
				Utils.getToastShort(this, R.string.t_49).show();
			} else {
				Utils.getToastShort(this, R.string.t_50).show();
			}
			Orderbroadcast.sendCommand(this, UPDATEACOUNT, "getaccount");
			progress.show();
			break;

		case UPDATEACOUNT:
			account = (Account) JsonParseUtil.parse(strs[0], Account.class);
			if(title!=null){
				title.setText(getResources().getString(R.string.loading_83,account.getAmount()));
			}

			initButton();
			progress.dismiss();
			break;

		case UPDATEGETADDITION:
			account = (Account) JsonParseUtil.parse(strs[0], Account.class);
			if(title!=null){
				title.setText(getResources().getString(R.string.loading_83,account.getAmount()));
			}
			initButton();
			Orderbroadcast.sendCommand(this, UPDATEGETADDITIONOK, "getaddition");
			break;

		// The replaced addition object is read by the refresh timer on its next tick and copied
		// into every city below.
		case UPDATEGETADDITIONOK:
			if(progress.isShowing()){
				progress.dismiss();
			}
			addition = (Addition) JsonParseUtil.parse(strs[0], Addition.class);
			// 没有时间字段, 需要手动赋值
			ArrayList<CityInfo> citys = user.getCityInfoList();
			for (CityInfo c : citys) {
				c.setLastPlus(addition.getLastPlus());
				c.setLastPlusAttack(addition.getLastPlusAttack());
				c.setLastPlusClay(addition.getLastPlusClay());
				c.setLastPlusDefend(addition.getLastPlusDefend());
				c.setLastPlusFood(addition.getLastPlusFood());
				c.setLastPlusIron(addition.getLastPlusIron());
				c.setLastPlusWood(addition.getLastPlusWood());
			}
			break;
			
		case PAY_OK:
			Orderbroadcast.sendCommand(this, UPDATE, "getaccount");
			break;
			
		case CDKEYGIFT:
			if(progress.isShowing()){
				progress.dismiss();
			}
			// An "err" reply shows messages only for -80, -81 and -82; other error codes are only
			// logged. On success the parsed gift packages are passed to CdkeyActivity.
			if(strs[0].equals("err")){
				Utils.debug(".........status:" + strs[0] + ".." + strs[1]);
				String m = strs[1];
				Utils.debug("........." + m);
				if (m.equals("-80"))
					Utils.getToastLong(this, getString(R.string.n_38)).show();
				if (m.equals("-81"))
					Utils.getToastLong(this, getString(R.string.n_39)).show();
				if (m.equals("-82"))
					Utils.getToastLong(this, getString(R.string.n_41)).show();
				break;
			}
			ArrayList<GiftPackage> gps = (ArrayList<GiftPackage>) JsonParseUtil
					.parse(strs[0], GiftPackage.class);
			Intent intent = new Intent(this, CdkeyActivity.class);
			intent.putExtra("gps", gps);
			startActivity(intent);
			break;
			
		case GETVIPGIFTDICT:   //首冲按钮
			Utils.debug("VIP礼包按钮激活"+strs[0]);
			// The reply is a comma-separated list of key:value pairs, and only key "0" matters.
			// "0:0,1:1" shows the button and "0:1" hides it; entries without a colon are skipped,
			// and with no key "0" the button keeps its current visibility.
			String[] arr=strs[0].split(",");
			for(int i=0;i<arr.length;i++){
				String[] temp=arr[i].split(":");
				Utils.debug("VIP礼包按钮激活"+"temp[0]"+temp[0]);
				if(temp.length>=2){
					if(temp[0].equals("0")){
						if(temp[1].equals("0")){
							btn_firstcharge.setVisibility(View.VISIBLE);
						}else{
							btn_firstcharge.setVisibility(View.GONE);
						}
					}
				}
				Utils.debug("VIP礼包按钮激活"+arr[i]);
			}
			break;
		case BUYBUILDQUEUE:
			if(strs[0].equals("ok")){
				Toast.makeText(this, R.string.loading_110, Toast.LENGTH_LONG).show();
				// The local extra-queue count is raised and stored back in the application, so the
				// next price lookup uses the following index.
				user.setExtBuild(user.getExtBuild()+1);
				MGameApplication.Instance().setUser(user);
			    finish();
			}else{
				if(strs[1].equals("-11")){
					Toast.makeText(this, R.string.loading_108, Toast.LENGTH_LONG).show();
			        finish();
				}else if(strs[1].equals("-8")){
					Toast.makeText(this, R.string.loading_85, Toast.LENGTH_LONG).show();
			        finish();
				}else{
					Toast.makeText(this, R.string.loading_109, Toast.LENGTH_LONG).show();
			        finish();
				}
			}
			break;
		// Restarts the whole account and bonus load chain.
		case 2402:
			handler.sendEmptyMessage(GETACCOUNT);
			break;
		}
	}

	/**
	 * Reports whether the instant finish chosen in type has anything to act on in the current
	 * city. Type 2 looks for an unfinished troop or science entry; types 1 and 3 look for
	 * unfinished build entries, where type 1 takes any build action other than 3 and type 3 takes
	 * only action 3. A null queue yields false.
	 */
	private boolean canNowFinish() {
		if (type == 2) {
			ArrayList<TroopsScienceQueue> ts = user.getTroopsScienceQueue();
			if (ts != null) {
				for (TroopsScienceQueue q : ts) {
					if (q.getCityID().intValue() == user.getCurrentCity()) {
						if (!q.getCompleted()) {
							return true;
						}
					}
				}
			}

		} else {
			ArrayList<BuildQueue> quere = user.getCityBuildQueue();
			if (quere != null) {
				for (BuildQueue q : quere) {
					if (q.getTileID().intValue() == user.getCurrentCity()) {
						if (type == 1 ? q.getBuildAction().intValue() != 3
								: q.getBuildAction().intValue() == 3) {
							if (!q.getCompleted()) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Applied after the server confirms: every matching queue entry in the current city gets its
	 * due time set to now, using the same filter as canNowFinish but without the completion check.
	 * The label is then updated and the screen closes.
	 */
	void nowFinish() {
		TextView ftime = (TextView) findViewById(R.id.plus_txt_ftime);
		if (type == 2) {
			ArrayList<TroopsScienceQueue> ts = user.getTroopsScienceQueue();
			if (ts != null) {
				for (TroopsScienceQueue q : ts) {
					if (q.getCityID().intValue() == user.getCurrentCity()) {
						Date d = new Date(MConsCalculate.getCurrentTime());
						q.setDueTime(d);
					}
				}
				ftime.setText(getResources().getString(R.string.t_91));
			}
		} else {
			ArrayList<BuildQueue> quere = user.getCityBuildQueue();
			if (quere != null) {
				for (BuildQueue q : quere) {
					if (q.getTileID().intValue() == user.getCurrentCity()) {
						if (type == 1 ? q.getBuildAction().intValue() != 3
								: q.getBuildAction().intValue() == 3) {
							Date d = new Date(MConsCalculate.getCurrentTime());
							q.setDueTime(d);
						}
					}
				}
				ftime.setText(getResources().getString(type == 1 ? R.string.loading_87: R.string.t_92));
			}
		}
		finish();
	}
	/**
	 * Price of the next extra build queue, or -1 when getExtBuild is past the price table; written
	 * in BindUI and in the queue button's listener.
	 */
	int points=0; 

	/**
	 * Shared listener for the three instant-finish buttons. For fBtn and plus_btn_nowfinish_yj,
	 * the task stored under key 4 or 26 is reported with updatetaskstatus and status 3 and updated
	 * locally. When canNowFinish agrees, nowfinish is sent with the current city and type, and the
	 * reply arrives as FinishBuild.
	 */
	OnClickListener nowfinsh = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == fBtn.getId()) {
				type = 1;
				Map<Integer,TaskItem> map=user.getTaskMap();
				if (map !=null ) {
					TaskItem item=map.get(4);
					if(item!=null){
						Orderbroadcast.sendCommand("updatetaskstatus",item.getTaskID(),3);
						item.setTaskStatus(3);
						map.remove(item);
					}
				}
			} else if (v.getId() == plus_btn_nowfinish_yj.getId()) {
				type = 2;
				Map<Integer,TaskItem> map=user.getTaskMap();
				if (map !=null ) {
					TaskItem item=map.get(26);
					if(item!=null){
						Orderbroadcast.sendCommand("updatetaskstatus",item.getTaskID(),3);
						item.setTaskStatus(3);
						map.remove(item);
					}
				}
			} else {
				type = 3;
			}

			if (!canNowFinish()) {
				Utils.getToastShort(plusActivity.this, R.string.t_102).show();
			} else {
				
				
				Orderbroadcast
						.sendCommand(plusActivity.this, FinishBuild,"nowfinish", user.getCurrentCity(), type);

			}
		}
	};
	/**
	 * A point of -1 only shows the "no more queues" toast. Otherwise confirming sends
	 * buybuildqueue with progress shown, and the BUYBUILDQUEUE reply closes the screen in every
	 * case.
	 */
	void openDailog(int point){
		if(point==-1){
			Toast.makeText(this, R.string.loading_111, Toast.LENGTH_LONG).show();
		}else{
		final CustomDialog.Builder b = new CustomDialog.Builder(this).setMessage(getString(R.string.plus_queue_account,point));
		b.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				progress.show();
				Utils.debug("*计费");
				Orderbroadcast.sendCommand(plusActivity.this, BUYBUILDQUEUE,"buybuildqueue");
			}
		});
		
		
		b.setNeutralButton(getResources().getString(R.string.server_btnCancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				dialog.cancel();
			}
		}).create();
		b.show();
		}
	}

	/**
	 * Joins the fields of java.util.Date with no separators or padding: getYear counts years from
	 * 1900, getMonth starts at 0 and getDay is the day of the week. Hour 4 and minute 5 therefore
	 * contribute "45".
	 */
	public String makeOrderId() {
		Date ow = new Date();
		return String.format("%d%d%d%d%d%d",ow.getYear(), ow.getMonth(), ow.getDay(), ow.getHours(),ow.getMinutes(), ow.getSeconds());
	}
}
