/*
 * Screen with four recharge buttons (a to d). A click locks the buttons, shows progress and calls
 * play, which posts a form to url on a background thread. play turns the reply into handler
 * message codes 11 to 14, and dispactch handles those by unlocking the buttons, dismissing
 * progress and showing a toast or dialog. onActivityResult handles results returned by another
 * activity and sends PAY through the same handler.
 */
package com.renlalia.v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CustomDialog;
import com.soco.ppr.PlayPlusRecharge;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HTCSdkActivity extends CustomizeActivity {

	/**
	 * Message codes read by dispactch, next to the literal codes 10 to 14 used in this class.
	 */
	private final int PAY = 1;
	private final int PAY_OK = 2;
	/**
	 * Static, so every instance shares it; onCreate overwrites it from the "channel" property, and
	 * a value of 2 switches mainPackName.
	 */
	public static int CHANNEL = 1;	//1   2
	private Button btn_a, btn_b, btn_c, btn_d;
	User user;
	/**
	 * Set to 15, 16, 17 or 18 for buttons a to d just before each request starts.
	 */
	private int code = 0;
	
	private String mainPackName = "com.rn.gamecenter";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gfan_pay_layout);

		user = getUser_2();
		// Integer.parseInt throws NumberFormatException if the "channel" property is missing or
		// not an integer, so onCreate fails here.
		CHANNEL = Integer.parseInt((String)MConsCalculate.propertiesMap.get("channel")); 
		if (CHANNEL == 2) {
			mainPackName = "com.rn.market.gamecenter";
		}
		btn_a = (Button) findViewById(R.id.gfan_pay_btna);
		btn_b = (Button) findViewById(R.id.gfan_pay_btnb);
		btn_c = (Button) findViewById(R.id.gfan_pay_btnc);
		btn_d = (Button) findViewById(R.id.gfan_pay_btnd);
		
		// Each handler disables all four buttons first, so only one request is in flight;
		// dispactch cases 11 to 14 or onResume enable them again.
		btn_a.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setButton(false);
				code = 15;
				progress.show();
				play("a");
			}
		});
		
		btn_b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setButton(false);
				code = 16;
				progress.show();
				play("b");
			}
		});
		btn_c.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setButton(false);
				code = 17;
				progress.show();
				play("c");
			}
		});
		btn_d.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setButton(false);
				code = 18;
				progress.show();
				play("d");
			}
		});
		
		Button close = (Button)findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Enables or disables the four recharge buttons together; the close button is never touched.
	 */
	void setButton(boolean isClick) {
		btn_a.setEnabled(isClick);
		btn_b.setEnabled(isClick);
		btn_c.setEnabled(isClick);
		btn_d.setEnabled(isClick);
	}
	

	//HTC 充值
	boolean play(final String type)
	{

		// Android forbids network calls on the main thread, so the request runs here. play returns
		// false at once and the outcome arrives only through handler messages.
		Thread thread = new Thread(new Runnable() {
			public void run() {

				
				try {

					// url is a field built at construction from the "htcUrl" property; if that key
					// is absent, concatenation yields the text "null/htcCallback.aspx".
					HttpPost httpPost = new HttpPost(url);

					MGameApplication app = MGameApplication.Instance();
					// A null server or selection throws here and is reported through the catch as
					// code 14.
					int svrId = app.getServer().getSelectedServer().getSvrId();

					List<NameValuePair> parameters = new ArrayList<NameValuePair>();

					parameters.add(new BasicNameValuePair("userId",""+HTCSdkActivity.this.getUser_2().getUserID()));       //allUID
					parameters.add(new BasicNameValuePair("htcUserId",MGameApplication.Instance().getUserId_2()));        //user名
					parameters.add(new BasicNameValuePair("gameId",MGameApplication.Instance().getGameId()));          // 游戏id
					parameters.add(new BasicNameValuePair("type",type));              //充值类型
					parameters.add(new BasicNameValuePair("order",makeOrderId(type)));            // 订单id
					parameters.add(new BasicNameValuePair("svrId", ""+svrId));


					httpPost.setEntity(new UrlEncodedFormEntity(parameters,HTTP.UTF_8));

					DefaultHttpClient httpClient = new DefaultHttpClient();
					// Both the connect and read timeouts are 10 seconds; a timeout throws and ends
					// in the catch below.
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);

					//执行请求
					HttpResponse httpResponse = httpClient.execute(httpPost);
				    String content = EntityUtils.toString(httpResponse.getEntity());
					
					Utils.debug("-22222----"+content+"---code="+httpResponse.getStatusLine().getStatusCode());

					// Mapping: HTTP 200 with body "success" sends 11, 200 with "0" sends 12, any
					// other 200 body sends 13, and any other status sends 14. trim lets a trailing
					// newline still match.
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						if(content.trim().equals("success"))
						{
							Utils.debug("-11111----"+content);
							handler.sendMessage(handler.obtainMessage(11));
						}
						else if(content.trim().equals("0"))
						{
							Utils.debug("-33333----"+content);
							handler.sendMessage(handler.obtainMessage(12));
						}
						else
						{
							handler.sendMessage(handler.obtainMessage(13));
						}
					}
					else{
						handler.sendMessage(handler.obtainMessage(14));  //请求异常。
					}

				} catch (Exception e) {
					// Every failure, including a null from the getters above, ends as 14, which
					// only unlocks the UI and shows no message.
					handler.sendMessage(handler.obtainMessage(14));  //请求异常。
				}

			}
		});

		thread.start();

		return false;
	}
	
	//生成订单id
	public String makeOrderId(String type){
		Date now = new Date();
		
		// Concatenates the type letter and the Date fields without padding; fields 124, 6, 2, 9,
		// 5, 7 with type "a" give "a12462957".
		String id = String.format("%s%d%d%d%d%d%d", type, now.getYear(), now.getMonth(), now.getDate(), now.getHours(), now.getMinutes(), now.getSeconds());
		
		return id;
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		// Unlocks the buttons each time the screen returns, even if a request never answered.
		setButton(true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.debug("payexample", "islegalsign: true");
		
		// Only resultCode 8888 is handled; in that case data and its extras must be non-null, or
		// this throws.
		if (resultCode == 8888) {
			Bundle bundle = data.getExtras();
			String orderId = bundle.getString("orderId");
			String result = bundle.getString("resultCode");
			Utils.debug("request:"+requestCode+"result:"+result+"orderId:"+orderId);
			
			// On "0000" the order is broadcast as command 2 "gfan_pay" with requestCode, orderId
			// and result, and then PAY shows progress. Any other value shows a failure toast, and
			// a missing value throws.
			if (result.equals("0000")) {
				Orderbroadcast.sendCommand(HTCSdkActivity.this,2,"gfan_pay",new Object[]{requestCode,orderId,result});
				
				handler.sendEmptyMessage(PAY);
			} else {
				Utils.getToastLong(this, "充值失败").show();
			}
		}
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch(msg.what){
		case PAY:
			HTCSdkActivity.this.progress.show();
			break;
		case PAY_OK:
			progress.dismiss();
			Utils.getToastLong(this, R.string.new_18).show();
			break;
		case 10:
			Orderbroadcast.forwardCommandPush("com.renlalia.plusActivity", 9, null);
			progress.dismiss();
			break;
			
		case 11:
		{
			Orderbroadcast.sendCommandName("com.renlalia.v2.plusActivity", 1, "getaccount");
			Utils.getToastShort(HTCSdkActivity.this, R.string.htc_4).show();
			setButton(true);
			progress.dismiss();
			break;
		}
		case 12:
		{
			setButton(true);
			progress.dismiss();
			
			// For code 12, the positive button passes the activity from getPfInfo to
			// PlayPlusRecharge.recharge; the neutral button only cancels.
			CustomDialog.Builder builder = new CustomDialog.Builder(this)
			.setTitle(getString(R.string.plus_btn_pay))
			.setMessage(getString(R.string.htc_5));
			builder.setPositiveButton(getResources().getString(R.string.server_btnOK),new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					
					PlayPlusRecharge.recharge(HTCSdkActivity.this.getPfInfo().getActivity());
					dialog.dismiss();
				}
			});
			
			builder.setNeutralButton(getResources().getString(R.string.server_btnCancel),new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					dialog.cancel();
				}
			}).create();
			builder.show();
			break;
		}
		case 13:
		{
			Utils.getToastShort(HTCSdkActivity.this, R.string.htc_6).show();
			setButton(true);
			progress.dismiss();
			break;
		}
		// The buttons are unlocked and progress hidden without any message to the user.
		case 14://请求异常。
		{
			setButton(true);
			progress.dismiss();
			break;
		}
		}
	}
	

	String url = MConsCalculate.propertiesMap.get("htcUrl") + "/htcCallback.aspx";

}
