/*
 * Sells in-game coin cards through SMS billing. Each of ten buttons carries a tag holding a
 * consume code and a point count. A click disables every button and posts an OPENDILOG message,
 * which dispactch turns into a price confirmation dialog. Confirming shows the progress dialog and
 * sends a text whose body getJifeiZhilin builds from fixed identifiers, the consume code and a
 * zero-padded server and user id block from GetParams. A receiver registered in onCreate catches
 * that text's send-status broadcast and closes the progress dialog, and the buttons come back on
 * cancel or in onResume.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.User;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

import java.util.Date;

public class GfanPayActivitys extends CustomizeActivity {

	/**
	 * Message codes that dispactch switches on; PAY and PAY_OK only show or hide the progress
	 * dialog.
	 */
	private final int PAY=1;
	private final int PAY_OK=2;
	private final int OPENDILOG=3;
	/**
	 * First piece of the billing command; getJifeiZhilin puts it before cpid.
	 */
	private final String feeType="12";
    
    private final String cpid="YOUR_CPID";
    private final String cPServiceID="YOUR_SERVICE_ID";
	 private final String fID="1000";
	 private final String packageID="000000000000";
	 private final String cPSign="000000";
	 /**
	  * Only the length of this value, 16, is used: it sets the total width of the parameter block
	  * that GetParams builds.
	  */
	 private final String cPParam="0000000000000000"; //Partner length
	 private final String phonenumber="106588992";
	 private int code;
	
	 
	User user;
	private Button btn_a,btn_b,btn_c,btn_d,btn_e,btn_f,btn_g,btn_h,btn_i,btn_j;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gfan_pay_layouts);
        
		TelephonyManager tm=(TelephonyManager)getSystemService("phone");
		user=this.getUser_2();

		btn_a=(Button)this.findViewById(R.id.gfan_pay_btna);
		btn_b=(Button)this.findViewById(R.id.gfan_pay_btnb);
		btn_c=(Button)this.findViewById(R.id.gfan_pay_btnc);
		btn_d=(Button)this.findViewById(R.id.gfan_pay_btnd);
		btn_e=(Button)this.findViewById(R.id.gfan_pay_btne);
		btn_f=(Button)this.findViewById(R.id.gfan_pay_btnf);
		btn_g=(Button)this.findViewById(R.id.gfan_pay_btng);
		btn_h=(Button)this.findViewById(R.id.gfan_pay_btnh);
		btn_i=(Button)this.findViewById(R.id.gfan_pay_btni);
		btn_j=(Button)this.findViewById(R.id.gfan_pay_btnj);
		
		  TypeClass type=new TypeClass(); 
		  btn_a.setOnClickListener(type);
		  btn_b.setOnClickListener(type);
		  btn_c.setOnClickListener(type);
		  btn_d.setOnClickListener(type);
		  btn_e.setOnClickListener(type);
		  btn_f.setOnClickListener(type);
		  btn_g.setOnClickListener(type);
		  btn_h.setOnClickListener(type);
		  btn_i.setOnClickListener(type);
		  btn_j.setOnClickListener(type);
		
		  // Each tag is "consumeCode-points". openDailog splits it on the dash, parses the part
		  // after it as an int and sends the part before it in the SMS.
		  btn_a.setTag("000072449001-10");
		  btn_b.setTag("000072449002-50");
		  btn_c.setTag("000072449003-100");
		  btn_d.setTag("000072449004-200");
		  btn_e.setTag("000072449006-300");
		  btn_f.setTag("000072449005-400");
		  btn_g.setTag("000072449007-500");
		  btn_h.setTag("000072449014-600");
		  btn_i.setTag("000072449017-800");
		  btn_j.setTag("000072449019-1000");
		  
		  
		  // The action string must match the Intent that sendSMS wraps in its PendingIntent, or
		  // this receiver never hears about sent texts.
		  String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	      BroadcastReceiver smssendReceiver = new BroadcastReceiver(){
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        switch (getResultCode())
	        {
	            case Activity.RESULT_OK:
	            	// Every send result, successful or not, closes the progress dialog.
	            	GfanPayActivitys.this.progress.dismiss();
	            break;
	                default:
	                GfanPayActivitys.this.progress.dismiss();
	               break;
	        }
	        
	        }
	     }; registerReceiver(smssendReceiver,new IntentFilter(SENT_SMS_ACTION));
	     
		  // Closing the screen only finishes the activity; it does not touch an SMS that is
		  // already in progress.
		  Button close=(Button)this.findViewById(R.id.close);
		  close.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {  
					 GfanPayActivitys.this.finish();
				}	  });
	}
	 /**
	  * One shared listener for all ten buttons. Disabling them first blocks a second purchase
	  * dialog until this one is confirmed, cancelled or the activity resumes.
	  */
	 class TypeClass implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			setButton(false);
			handler.sendMessage(handler.obtainMessage(OPENDILOG,v.getTag().toString() ));
		}
	 }
	 /**
	  * Enables or disables all ten purchase buttons together.
	  */
	 void setButton(boolean isClick){
		 btn_a.setEnabled(isClick);
		 btn_b.setEnabled(isClick);
		 btn_c.setEnabled(isClick);
		 btn_d.setEnabled(isClick);
		 btn_e.setEnabled(isClick);
		 btn_f.setEnabled(isClick);
		 btn_g.setEnabled(isClick);
		 btn_h.setEnabled(isClick);
		 btn_i.setEnabled(isClick);
		 btn_j.setEnabled(isClick);
	 }
	 
	 /**
	  * The Date getters return years since 1900 and a zero-based month. The values are
	  * concatenated without separators or padding, so the length of the id varies.
	  */
	 public String makeOrderId(String mCode) 
	 {
			Date now = new Date();
			return  String.format("%s%d%d%d%d%d%d", mCode, now.getYear(),now.getMonth(), 
					now.getDay(), now.getHours(), now.getMinutes(), now.getSeconds());
	 }
	 /**
	  * The sent-status PendingIntent broadcasts SENT_SMS_ACTION to the receiver registered in
	  * onCreate; no delivery report is requested.
	  */
	 public void sendSMS(String msg){
		 SmsManager.getDefault().sendTextMessage(phonenumber, null, msg, PendingIntent.getBroadcast(this, 0, new Intent("SENT_SMS_ACTION"), 0), null);
	 }
	
		@Override
		protected void onResume() {
			super.onResume();
			// Re-enables purchases whenever the screen returns to the foreground, including after
			// a confirmed purchase left the buttons disabled.
			setButton(true);
		}
		 	@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				Utils.debug("payexample", "islegalsign: true");

				// Any result with RESULT_OK, except request code 199, posts PAY, which only shows
				// the progress dialog.
				if (requestCode != 199 && Activity.RESULT_OK == resultCode) {
					handler.sendEmptyMessage(PAY);
				}
			}

			@Override
			public void dispactch(Message msg, String[] strs) {
				// Message code 10 forwards a command to another screen and hides the progress
				// dialog; other unknown codes are ignored.
				switch (msg.what) {
				case PAY:
					progress.show();
					break;
				case OPENDILOG:
					openDailog(msg.obj.toString());
					break;
				case PAY_OK:
					progress.dismiss();
					Utils.getToastLong(this, R.string.new_18).show();
					break;
				case 10:
					Orderbroadcast.forwardCommandPush("com.renlalia.plusActivity", 9, null);
					progress.dismiss();
					break;
				default:
					break;
				}
			}
	   void openDailog(final String consumeCode){
			// The tag must contain a dash followed by an integer, or parseInt or the index throws.
			// Worked example: "…-100" gives point 100, integer division makes it a 10-coin card,
			// and 100/100.00 shows 1.0 as the price.
			int point=Integer.parseInt(consumeCode.split("-")[1]);
			CustomDialog.Builder builder = new CustomDialog.Builder(this)
	        .setMessage("尊敬的客户，您即将购买的是：\n游戏名：御三国\n道具名："+point/10+"金币卡\n道具数量：1\n服务提供商：示例网络服务商\n客服电话：010-55501234,010-55501235\n"
	        +"资费说明：\n"+point+"点(即消费"+point/100.00+"元)\n点击确认购买，中国移动");
			builder.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener(){
				public void onClick(final DialogInterface dialog, int w){
					// The buttons stay disabled after confirming; only onResume turns them back
					// on.
					progress.show();
					Utils.debug("*计费");
					sendSMS(getJifeiZhilin(consumeCode.split("-")[0]));
					dialog.dismiss();
				}
			});
			builder.setNeutralButton(getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() { 
	           public void onClick(DialogInterface dialog, int whichButton) {
	        	   // Cancelling is the only path inside the dialog that re-enables the purchase
	        	   // buttons.
	        	   setButton(true);
	               dialog.cancel(); }

	           }).create();
			builder.show();
		};
		/**
		 * Command layout is feeType, cpid, service id, consume code, fID, packageID, cPSign, then
		 * the padded server/user block. This needs a selected server and a non-null user.
		 */
		String getJifeiZhilin(String consumeCode){
	        String strSendParam = GfanPayActivitys.this.GetParams(MGameApplication.Instance().getServer().getSelectedServer().getSvrId(), user.getUserID(), GfanPayActivitys.this.cPParam.length());
	        String strSend =  GfanPayActivitys.this.cPServiceID + consumeCode + GfanPayActivitys.this.fID + GfanPayActivitys.this.packageID + GfanPayActivitys.this.cPSign + strSendParam;	        
	        String strCMD = feeType + GfanPayActivitys.this.cpid + strSend;
	        Utils.debug("计费指令:"+strCMD);		
	        return strCMD;
			 }
		 
		 // server id padded to 5 digits, then the user id padded to fill iLength
		 String GetParams(int server_id, int user_id, int iLength){
		        // Worked example: server 12, user 345, iLength 16 gives "00012" + 8 zeros + "345"
		        // = "0001200000000345". A server id longer than five digits gets no padding and
		        // makes the result longer.
		        int server_ID = server_id;
		        int playerID = user_id;
		        
		        String strSendParam = "";
		        int temp1 = Integer.toString(server_ID).length();
		        int temp2 = Integer.toString(playerID).length();
		        for (int i = 0; i < 5 - temp1; i++){
		            strSendParam += "0";
		        }
		        strSendParam += Integer.toString(server_ID);
		        // The zero count is what remains of iLength after the five server digits and the
		        // user id digits; if that is zero or less, no zeros are added.
		        for (int j = 0; j < iLength - 5 - temp2; j++){
		            strSendParam += "0";
		        }
		        strSendParam += Integer.toString(playerID);            
		        return strSendParam;
		    }

}
