/*
 * Shows the player's VIP level, how much more recharge the next level needs, and a claim button
 * and a view image for each VIP level from 2 to 10. Every button or image sends a server command
 * through Orderbroadcast, with a request code and its own level as the argument. Replies come back
 * through dispactch, keyed by msg.what. The GETVIPGIFTDICT request is sent from onCreate and again
 * after each successful claim; its reply decides which claim buttons are enabled. Gift lists
 * returned by a claim or a view are parsed into GiftPackage lists and passed as "gps" to
 * CdkeyActivity or VipGiftContentActivity.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.GiftPackage;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Locale;

public class VipGiftActivity extends CustomizeActivity 
{

	/**
	 * Request code for startActivityForResult when the privilege screen is opened.
	 */
	private final int LOOKPRIVILEGE = 1;
	/**
	 * Codes passed to Orderbroadcast.sendCommand and matched against msg.what in dispactch.
	 */
	private final int CLIECKVIPBUTTON = 2;
	private final int CLIECKVIPIMAGE = 3;
	private final int LOOKVIPIMAGE = 4;
	
	/**
	 * Request code for the per-level claimable-state query. It also serves as the case label for
	 * that reply.
	 */
	private final int GETVIPGIFTDICT = 37;
	
	private User user;
	private Button btn_vip_privilege;
	@Override
	public User getUser_2() {
		return MGameApplication.Instance().getUser_2();
	}

	/**
	 * Both arrays hold 11 slots so that VIP levels 2 to 10 index them directly. Slots 0 and 1 stay
	 * null.
	 */
	private Button[] ArrayBtn = new Button[11];
	private ImageView[] ArrayImage = new ImageView[11];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vip_gift_layout);

		//如果vip等级大于0为活动
		int ivipLvl = getUser_2().getVip();
		
		ImageView curVipImage = (ImageView)findViewById(R.id.curvipimage); //当前vip等级显示图片
		TextView vipPrivilegeText = (TextView)findViewById(R.id.vipText); //VIP特权文字描述
		ImageView nextVipImage = (ImageView)findViewById(R.id.nextvipimage); 
		if (ivipLvl > 0) //是vip
		{
			curVipImage.setVisibility(View.VISIBLE);
			vipPrivilegeText.setVisibility(View.VISIBLE);
			nextVipImage.setVisibility(View.VISIBLE);
			curVipImage.setImageDrawable(getGameResource().getVipDrawable(ivipLvl));
			// Shows the next level's cost only below level 10 and when getVIPAmount does not
			// return -2037 for it. Either of those cases falls through to the max-level text.
			if (10 != ivipLvl && MConsCalculate.getVIPAmount(ivipLvl + 1) != -2037) //不是10级
			{
				Utils.debug("升到VIP" + ivipLvl + "的价格："+ MConsCalculate.getVIPAmount(ivipLvl + 1) 
																		+"充值数：" + getUser_2().getAmount());
				// When the default language equals "TW", the recharge total is multiplied by 5
				// before it is subtracted. For example, with a cost of 1000 and an amount of 100
				// the text shows 500; otherwise it shows 900.
				if (Locale.getDefault().getLanguage().equals("TW"))
				{
					vipPrivilegeText.setText(getString(R.string.vip_2, MConsCalculate.getVIPAmount(ivipLvl + 1) - getUser_2().getAmount()*5));
				}
				else 
				{	
					vipPrivilegeText.setText(getString(R.string.vip_2, MConsCalculate.getVIPAmount(ivipLvl + 1) - getUser_2().getAmount()));
				}
				nextVipImage.setImageDrawable(getGameResource().getVipDrawable(ivipLvl + 1));
			}
			else //10级
			{
				vipPrivilegeText.setText(R.string.vip_5);
				nextVipImage.setImageDrawable(getGameResource().getVipDrawable(10));
			}
			
		}
		else //不是vip
		{
			curVipImage.setVisibility(View.GONE);
			vipPrivilegeText.setVisibility(View.GONE);
			nextVipImage.setVisibility(View.GONE);
		}
	
		// BindUI runs before the GETVIPGIFTDICT request is sent, so ArrayBtn is filled by the time
		// the reply enables or disables buttons.
		BindUI();
		
		btn_vip_privilege = (Button)findViewById(R.id.vip_btn_privilege);
		btn_vip_privilege.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//按钮点击事件，进入详细的VIP特权描述
				Intent intent = new Intent();
				intent.setClass(VipGiftActivity.this, VipPrivilegeActivity.class);
				startActivityForResult(intent, LOOKPRIVILEGE);
			}
		});
		Orderbroadcast.sendCommand(this, GETVIPGIFTDICT, "vipgiftdict", new Object[]{});
	}
	
	@Override
	public void dispactch(Message msg, String[] strs) {
		switch(msg.what)
		{
			case CLIECKVIPBUTTON: //领取VIP礼包确定按钮
				{
					if (progress.isShowing())progress.dismiss();

					// On an error, strs[1] holds a code. Only -83, -84 and -8 produce a toast; any
					// other code closes the progress dialog silently.
					if (strs[0].equals("err")) {
						String m = strs[1];
						if (m.equals("-83")) {
							Utils.getToastLong(this, getString(R.string.gift_10)).show();
							
						}
						if (m.equals("-84")) {
							Utils.getToastLong(this, getString(R.string.gift_13)).show();
						}

						if (m.equals("-8")) {
							Utils.getToastLong(this, getString(R.string.loading_85)).show();
						}
					} else {
						// On success, strs[0] is a JSON list of GiftPackage.
						ArrayList<GiftPackage> gps = (ArrayList<GiftPackage>) JsonParseUtil.parse(strs[0], GiftPackage.class);
						//跳转到领取结果页面
						Intent mintent = new Intent(this, CdkeyActivity.class);
						mintent.putExtra("gps", gps);
						startActivity(mintent);
						// Asks again for the per-level state, so the claimed level's button is
						// refreshed.
						Orderbroadcast.sendCommand(this, GETVIPGIFTDICT, "vipgiftdict", new Object[]{});
						Orderbroadcast.forwardCommandPush(2402, null);
					}
				}
				break;
			case CLIECKVIPIMAGE: //点击Vip礼包查看按钮
				{
					Utils.debug("sck:收到VIP礼包信息");
					if (progress.isShowing())progress.dismiss();
					if (strs[0].equals("err"))
					{
						// Only error code -3 is reported for a view request.
						if (strs[1].equals("-3"))
						{
							Utils.getToastLong(this, getString(R.string.gift_12)).show();
						}
					}
					else
					{
						ArrayList<GiftPackage> gps = (ArrayList<GiftPackage>) JsonParseUtil.parse(strs[0], GiftPackage.class);
						Intent intent = new Intent(this, VipGiftContentActivity.class);
						intent.putExtra("gps", gps);
						startActivity(intent);

					}
				}
				break;
			case GETVIPGIFTDICT:
				{
					// 格式 "等级:状态,..."，状态为0时可领取
					Utils.debug("sck:VIP礼包按钮激活" + strs[0]);
					// strs[0] is a list of "level:state" pairs. For example, "2:0,3:1" enables the
					// level 2 button and disables level 3. Levels outside 2 to 10 match no j and
					// are ignored.
					String arr[] = strs[0].split(",");
					String temp[] = null;
					for (int i = 0; i < arr.length; i++)
					{
						temp = arr[i].split(":");
						for(int j = 2; j <= 10; j++)
						{
							if (temp[0].equals(Integer.toString(j))){
								if (temp[1].equals("0"))
								{
									ArrayBtn[j].setEnabled(true);
								}
								else
								{
									ArrayBtn[j].setEnabled(false);
								}
							}
						}
						Utils.debug("sck:VIP礼包按钮激活" + arr[i]);
					}
					break;
				}
			default:
				break;
		}
		
	}

	/**
	 * Buttons start disabled until the GETVIPGIFTDICT reply enables them. A click shows the
	 * progress dialog and sends the claim with btn.getId(), which BindUI set to the VIP level.
	 */
	private void setButtonClick(final Button btn)
	{
		btn.setEnabled(false);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 展现loading状态
				progress.show();
				Orderbroadcast.sendCommand(VipGiftActivity.this, CLIECKVIPBUTTON, "vipgift", new Object[]{btn.getId()});
			}
		});
	}
	
	/**
	 * Sends a view request carrying the image's id, which BindUI set to its VIP level. The
	 * progress dialog stays up until dispactch closes it.
	 */
	private void setImageClick(final ImageView image)
	{
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		//展现loading状态
        		progress.show();
				Orderbroadcast.sendCommand(VipGiftActivity.this, CLIECKVIPIMAGE, "vipgiftview", new Object[]{image.getId()});
			}
		});
	}
	
	/**
	 * Looks up each level's button and image and then replaces its layout id with the level
	 * number, so getId() in the click handlers yields the level. After this, findViewById with the
	 * original R ids no longer finds these views.
	 */
	void BindUI()
	{
		
		ArrayBtn[2] = (Button)findViewById(R.id.btn_vip2);
		ArrayBtn[2].setId(2);
		setButtonClick(ArrayBtn[2]);
		
		ArrayBtn[3] = (Button)findViewById(R.id.btn_vip3);
		ArrayBtn[3].setId(3);
		setButtonClick(ArrayBtn[3]);
		
		ArrayBtn[4] = (Button)findViewById(R.id.btn_vip4);
		ArrayBtn[4].setId(4);
		setButtonClick(ArrayBtn[4]);
		
		ArrayBtn[5] = (Button)findViewById(R.id.btn_vip5);
		ArrayBtn[5].setId(5);
		setButtonClick(ArrayBtn[5]);
		
		ArrayBtn[6] = (Button)findViewById(R.id.btn_vip6);
		ArrayBtn[6].setId(6);
		setButtonClick(ArrayBtn[6]);
		
		ArrayBtn[7] = (Button)findViewById(R.id.btn_vip7);
		ArrayBtn[7].setId(7);
		setButtonClick(ArrayBtn[7]);
		
		ArrayBtn[8] = (Button)findViewById(R.id.btn_vip8);
		ArrayBtn[8].setId(8);
		setButtonClick(ArrayBtn[8]);
		
		ArrayBtn[9] = (Button)findViewById(R.id.btn_vip9);
		ArrayBtn[9].setId(9);
		setButtonClick(ArrayBtn[9]);
		
		ArrayBtn[10] = (Button)findViewById(R.id.btn_vip10);
		ArrayBtn[10].setId(10);
		setButtonClick(ArrayBtn[10]);
		
		ArrayImage[2] = (ImageView)findViewById(R.id.Image_Vip2);
		ArrayImage[2].setId(2);
		setImageClick(ArrayImage[2]);
		
		ArrayImage[3] = (ImageView)findViewById(R.id.Image_Vip3);
		ArrayImage[3].setId(3);
		setImageClick(ArrayImage[3]);
		
		ArrayImage[4] = (ImageView)findViewById(R.id.Image_Vip4);
		ArrayImage[4].setId(4);
		setImageClick(ArrayImage[4]);
		
		ArrayImage[5] = (ImageView)findViewById(R.id.Image_Vip5);
		ArrayImage[5].setId(5);
		setImageClick(ArrayImage[5]);
		
		ArrayImage[6] = (ImageView)findViewById(R.id.Image_Vip6);
		ArrayImage[6].setId(6);
		setImageClick(ArrayImage[6]);
		
		ArrayImage[7] = (ImageView)findViewById(R.id.Image_Vip7);
		ArrayImage[7].setId(7);
		setImageClick(ArrayImage[7]);
		
		ArrayImage[8] = (ImageView)findViewById(R.id.Image_Vip8);
		ArrayImage[8].setId(8);
		setImageClick(ArrayImage[8]);
		
		ArrayImage[9] = (ImageView)findViewById(R.id.Image_Vip9);
		ArrayImage[9].setId(9);
		setImageClick(ArrayImage[9]);
		
		ArrayImage[10] = (ImageView)findViewById(R.id.Image_Vip10);
		ArrayImage[10].setId(10);
		setImageClick(ArrayImage[10]);
	}
}
