/*
 * An Android screen whose buttons call account queries on RenvoLia.defaultSDK() and print each
 * result into a text view. Each SDK call is asynchronous: the click handler passes an anonymous
 * UCCallbackListener, and that callback formats a status code plus payload into a line for
 * addOutputResult. New lines go on top of older ones. The clear button empties the view, and the
 * game data button starts ApiGameDataActivity. onCreate must bind every button field before
 * initApiButtonListerns runs, because that method uses those fields.
 */
package renvolia.example;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.RenvoLia;
import cn.uc.gamesdk.info.PrivilegeInfo;
import cn.uc.gamesdk.info.UCFriendInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;

import java.util.ArrayList;

public class OtherApiActivity extends ListActivity {

	/**
	 * Shared log view for all callbacks; addOutputResult puts the newest message first.
	 */
	private TextView _txtOutputs;
	private Button   _btnClearOutput;
	private Button   _btnUserFriends;
	private Button   _btnIsVip;
	private Button   _btnVipInfo;
	private Button   _btnGameData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherapi);

		_txtOutputs = (TextView)findViewById(R.id.editTextOutputs);
		_txtOutputs.setTextColor(Color.BLUE);

		_btnClearOutput = (Button)findViewById(R.id.buttonClearOutput);
		final OtherApiActivity activity = this;
		_btnClearOutput.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				activity._txtOutputs.setText("");
			}
		});
		
		_btnUserFriends = (Button)findViewById(R.id.buttonUserFriends);
		_btnIsVip       = (Button)findViewById(R.id.buttonIsVip);
		_btnVipInfo     = (Button)findViewById(R.id.buttonVipInfo);
		_btnGameData    = (Button)findViewById(R.id.buttonGameData);
		
		
		// Must follow the four findViewById calls above, since the listeners are attached to those
		// fields.
		initApiButtonListerns();

	}
	
	
	private void initApiButtonListerns() {
		
		_btnUserFriends.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			try{
				// This catch covers any Exception the request call throws and writes its message
				// to the log; callback results arrive later through callback().
				RenvoLia.defaultSDK().getUCZoneFriendList(getApplicationContext(),1, 10, 1,new UCCallbackListener<UCFriendList>() {
						public void callback(int statucode, UCFriendList uFriends) {
							// There is no return here, so when the status is -10 and a list is
							// still supplied, both the notice and the friend line are printed.
							if(statucode==-10){
								String texts="user friend no init\n";
								addOutputResult(texts);
							}
							if(uFriends!=null){
								System.out.println( uFriends.getTotalCount() );
								int t = uFriends.getEntityList().size();
								String txt = "friends count:"+uFriends.getTotalCount() 
										+ ", get friends:" + uFriends.getStatus();
								// The loop counts t down from size-1 to 0, so UCIDs are listed in
								// reverse order; a list of 3 is read at indexes 2, 1, 0.
								for(; t-- >0;){
									txt += ","+((UCFriendInfo) uFriends.getEntityList().get(t)).getUcid() ;
								}
								String texts="";
								texts=texts+txt+"\n";
								addOutputResult(texts);
							}
						}
					}
				);
			}catch(Exception e){
				e.printStackTrace();
				addOutputResult("Exception: initApiButtonListerns - " + e.getMessage());
			}  				
			}
		});
		
		_btnIsVip.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// Only UCCallbackListenerNullException is caught here, unlike the friends
					// handler, which catches every Exception.
					RenvoLia.defaultSDK().isUCVip(getApplicationContext(),new UCCallbackListener<Boolean>() {
										public void callback(int statuscode, Boolean data) {
											String texts="";
											if (statuscode == 0) {//成功
												texts=texts+"current user vip status is :"+data+"\n";
												addOutputResult(texts);
											} else {//失败
												System.out.println("获取是否会员信息失败,失败的代码是:" + statuscode);
												texts=texts+"获取是否会员信息失败,失败的代码是:" + statuscode+"\n";
												addOutputResult(texts);
											}
										}
									});
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
					addOutputResult("Exception: initApiButtonListerns - " + e.getMessage());
				}
			}
		});
		
		_btnVipInfo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {			
				try {
					RenvoLia.defaultSDK().getUCVipInfo(getApplicationContext(),new UCCallbackListener<VipInfo>() {
	    									public void callback(int statuscode, VipInfo data) {
		    										String texts="";
		    										// data is read only on status 0; any other code
		    										// prints just the status.
		    										if (statuscode == 0) {//成功
		    											texts=texts+"vipinfo is ,"
		                                                +"会员的状态标识:" + data.getStatus()
		                                                +",会员等级:" + data.getGrade()
		                                                +",会员身份有效期开始时间:" + data.getValidFrom()
		                                                +",会员身份有效期结束时间:" + data.getValidTo()
		                                                +",会员享受特权集合:"+getVipPrivilegeListStr(data.getPrivilegeList())+"\n";
		    											addOutputResult(texts);
		    									
		    										} else {//失败
		    											System.out.println("获取会员特权信息失败,失败的代码是:" + statuscode);
		    											texts=texts+"获取会员特权信息失败,失败的代码是:" + statuscode+"\n";
		    											addOutputResult(texts);
		    										}
		    									
	    										}
										});
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
					addOutputResult("Exception: initApiButtonListerns - " + e.getMessage());
				}			
			}
		});
		
		
		_btnGameData.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherApiActivity.this,
						ApiGameDataActivity.class);
				startActivity(intent);
				
			}
		});		
	}
	
	
	
	/**
	 * Builds one "pId,enjoy;" segment per entry in list order, so two entries give "p1,e1;p2,e2;"
	 * and an empty list gives "".
	 */
	private String getVipPrivilegeListStr(ArrayList<PrivilegeInfo> list){
		String ret="";
		for(int i=0;i<list.size();i++)
		{
			ret+=list.get(i).getpId()+","+list.get(i).getEnjoy()+";";
		}
		return ret;
		
	}	
	
	
	
	
	
	/**
	 * Prepends rather than appends: with "old" already shown, msg "new\n" gives ">>new\nold", so
	 * the latest result is at the top.
	 */
	public  void addOutputResult(String msg) {
		String s = ">>" + msg;
		s = s + _txtOutputs.getText();
		_txtOutputs.setText(s);
	}
}
