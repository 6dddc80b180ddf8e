/*
 * Shows four fixed-price purchase buttons, each launching an external payment activity by explicit
 * package and class name with an app key, amount and charge point in a bundle. The target package
 * depends on the channel property read in onCreate. A click stores a request code of 15 to 18 and
 * disables every button until onResume re-enables them. onActivityResult acts only on result code
 * 8888: a result string of "0000" broadcasts the request code and order id and posts PAY, and any
 * other string shows a failure toast.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;

import hy.ysg.uc.R;

import java.util.Date;

/****************************
 * 销售接口
 ****************************/
public class PaySdkActivity extends CustomizeActivity {
	
	User user;
	
	private Button btn_a;
	private Button btn_b;
	private Button btn_c;
	private Button btn_d;	
	
	private final int PAY = 1;
	private final int PAY_OK = 2;
	
	/**
	 * Request code of the last launched purchase; each button writes 15 to 18 here before starting
	 * the payment activity, and the same value comes back as request in onActivityResult.
	 */
	private int code = 0;
	
	/**
	 * Package hosting the payment activity; onCreate replaces it when CHANNEL is 2.
	 */
	private String mainPackName = "com.rn.gamecenter";
	
	/**
	 * Static, and rewritten on every onCreate from the channel property, so all instances see the
	 * last value read.
	 */
	public static int CHANNEL = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gfan_pay_layout);
		user = getUser_2();
		
		// Integer.parseInt throws NumberFormatException if the property is absent or not numeric,
		// so creation needs a valid channel entry.
		CHANNEL = Integer.parseInt(MConsCalculate.propertiesMap.get("channel"));
		if (CHANNEL == 2)
			mainPackName = "com.rn.market.gamecenter";
		
		btn_a = (Button)this.findViewById(R.id.gfan_pay_btna);
		btn_b = (Button)this.findViewById(R.id.gfan_pay_btnb);
		btn_c = (Button)this.findViewById(R.id.gfan_pay_btnc);
		btn_d = (Button)this.findViewById(R.id.gfan_pay_btnd);
		
		// The four handlers differ only in request code, amount and charge point: a uses 15, 5.00
		// and 01; b uses 16, 15.00 and 02; c uses 17, 50.00 and 03; d uses 18, 100.00 and 04.
		btn_a.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Disabling first blocks a second launch while the payment screen opens; onResume
				// turns the buttons back on when this activity returns to the foreground.
				setButton(false);
				code = 15;	
				Intent intent = new Intent();
				intent.setClassName(mainPackName, "com.ehoo.paysdk.MainActivity");
				//2000
				Bundle bundle = new Bundle();
				bundle.putString("appKey", "2000"); 
				bundle.putString("amount", "5.00"); 
				bundle.putString("chargePoint", "01"); 
				bundle.putString("serialNum", "短信流水号"); 
				intent.putExtras(bundle); 
				startActivityForResult(intent, code); 
			}
		});
		
		btn_b.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				setButton(false);
				code = 16;		
				Intent intent = new Intent();
				intent.setClassName(mainPackName, "com.ehoo.paysdk.MainActivity");
				//2000
				Bundle bundle = new Bundle();
				bundle.putString("appKey", "2000"); 
				bundle.putString("amount", "15.00"); 
				bundle.putString("chargePoint", "02"); 
				bundle.putString("serialNum", "短信流水号"); 
				intent.putExtras(bundle); 
				startActivityForResult(intent, code); 
			}
		});
		btn_c.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				setButton(false);
				code = 17;	
				Intent intent = new Intent();
				intent.setClassName(mainPackName, "com.ehoo.paysdk.MainActivity");
				//2000
				Bundle bundle = new Bundle();
				bundle.putString("appKey", "2000"); 
				bundle.putString("amount", "50.00"); 
				bundle.putString("chargePoint", "03"); 
				bundle.putString("serialNum", "短信流水号"); 
				intent.putExtras(bundle); 
				startActivityForResult(intent, code); 
			}
		});
		btn_d.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				setButton(false);
				code = 18;		
				Intent intent = new Intent();
				intent.setClassName(mainPackName, "com.ehoo.paysdk.MainActivity");
				//2000
					Bundle bundle = new Bundle();
					bundle.putString("appKey", "2000"); 
					bundle.putString("amount", "100.00"); 
					bundle.putString("chargePoint", "04"); 
					bundle.putString("serialNum", "短信流水号"); 
					intent.putExtras(bundle); 
					startActivityForResult(intent, code);
			}
		});
		
		Button b = (Button) findViewById(R.id.close);
		b.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				PaySdkActivity.this.finish();
			}
		});
	}
	
	/**
	 * Enables or disables the four purchase buttons together; the close button is not affected.
	 */
	void setButton(boolean isClick)
	{
		btn_a.setEnabled(isClick);
		btn_b.setEnabled(isClick);
		btn_c.setEnabled(isClick);
		btn_d.setEnabled(isClick);
	}
	
	/**
	 * Launches the same payment activity with app key 200 and request code 111; unlike the button
	 * handlers, it catches any launch exception and shows a toast instead.
	 */
	void PayTest()
	{
		try
		{
			Intent intent = new Intent();
			intent.setClassName(mainPackName, "com.ehoo.paysdk.MainActivity");
			//200
			Bundle bundle = new Bundle();
			bundle.putString("appKey", "200"); 
			bundle.putString("amount", "5.00"); 
			bundle.putString("chargePoint", "01"); 
			bundle.putString("serialNum", "短信流水号"); 
			intent.putExtras(bundle); 
			startActivityForResult(intent, 111); 
		}		
		catch(Exception e)
		{
			Toast.makeText(this, "您的机器暂时不支持此功能", 0).show();
		}
	}
	
	/**
	 * Appends the year, month, day, hour, minute and second values from java.util.Date's
	 * deprecated getters to versionId as decimals with no padding or separators.
	 */
	public String makeOrderId(String versionId) {
		Date d = new Date();
		String orderId = String.format("%s%d%d%d%d%d%d",
				versionId,d.getYear(),d.getMonth(),d.getDay(),d.getHours(),d.getMinutes(),d.getSeconds());
		return orderId;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setButton(true);
	}
	
	@Override
	public void onActivityResult(int request, int result, Intent intent) 
	{
		boolean b = true;
		Utils.debug("payexample", "islegalsign: " + b);	
		
		if(result==8888&&b){
			Bundle bnd = intent.getExtras();
			String orderId= bnd.getString("orderId");
			String resultCode= bnd.getString("resultCode");
			Utils.debug("request:"+request+"result:"+resultCode+"orderId:"+orderId);
			// On "0000" the purchase is reported through Orderbroadcast command 2, with the
			// request code telling which button was used.
			if (resultCode.equals("0000"))
			{
				Orderbroadcast.sendCommand(this, 2, "gfan_pay",new Object[]{request,orderId,resultCode});
				handler.sendEmptyMessage(PAY);
			}
			else
			{
				Utils.getToastLong(this,"充值失败").show();
			}
		}
	}
	
	/**
	 * Handles messages by what: PAY shows the progress dialog, PAY_OK dismisses it and shows the
	 * new_18 string, and 10 forwards command 9 to the plusActivity target and dismisses the
	 * dialog; other values do nothing.
	 */
	@Override
	public void dispactch(Message msg, String[] param) {
		switch (msg.what) {
		case PAY:
			progress.show();
			break;
		case PAY_OK:
			progress.dismiss();
			Utils.getToastLong(this,R.string.new_18).show();
			break;
		case 10:
			Orderbroadcast.forwardCommandPush("com.renlalia.plusActivity", 9, null);
			progress.dismiss();
			break;
		}
	}

}
