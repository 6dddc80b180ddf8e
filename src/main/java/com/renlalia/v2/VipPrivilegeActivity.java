/*
 * Shows the VIP privilege screen. For a VIP player it shows the recharge still needed for the next
 * level and that level's image; at level 10, or when getVIPAmount returns -2037, it shows the
 * max-level text with the level 10 image. Both views are hidden for players below VIP level 1. The
 * close button finishes the screen with a slide animation.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

public class VipPrivilegeActivity extends CustomizeActivity
{
	private Button btnClose;
	@Override
	public User getUser_2() {
		return MGameApplication.Instance().getUser_2();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vip_privilege_layout);

		//如果vip等级大于0为活动
		int ivipLvl = getUser_2().getVip();
		
		TextView vipPrivilegeText = (TextView)findViewById(R.id.vipPrivilegeText); //VIP特权文字描述
		ImageView nextVipImage = (ImageView)findViewById(R.id.vipPrivilegeImage); //下阶段充值所达到的vip等级图片
		if (ivipLvl > 0) //是vip
		{
			vipPrivilegeText.setVisibility(View.VISIBLE);
			nextVipImage.setVisibility(View.VISIBLE);
			if (10 != ivipLvl && MConsCalculate.getVIPAmount(ivipLvl + 1) != -2037) //不是10级
			{
				Utils.debug("升到VIP" + ivipLvl + "的价格："+ MConsCalculate.getVIPAmount(ivipLvl + 1) 
														+"充值数：" + getUser_2().getAmount());
				// Remaining recharge is the next level's cost minus the recharge total, with no
				// language scaling. For example, 1000 − 300 = 700.
				vipPrivilegeText.setText(getString(R.string.vip_2, MConsCalculate.getVIPAmount(ivipLvl + 1) - getUser_2().getAmount()));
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
			vipPrivilegeText.setVisibility(View.GONE);
			nextVipImage.setVisibility(View.GONE);
		}
	
		btnClose = (Button)findViewById(R.id.btn_vip_privilege_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish() so the slide animations apply to this screen's exit.
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}
}
