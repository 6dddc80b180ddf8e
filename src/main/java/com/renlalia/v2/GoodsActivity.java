/*
 * Shows one inventory item, passed as the "user_goods" extra and looked up in the user's goods
 * catalog, and decides whether its use button is enabled from tribe, hero level and durability.
 * The use button's action depends on the "__action" extra and the goods type. With action 3 it
 * sends a heroinventory command for a given hero slot and returns the slot. Type 2 equips the item
 * on the current hero, type 8 opens GoodsStarActivity, and other types go through effect-code
 * checks before a generic use command. Drop asks for confirmation. Message 644 and the
 * BalanceActivity result update the screen or close it.
 */
package com.renlalia.v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.CityInfo;
import com.renlalia.client.Goods;
import com.renlalia.client.Hero;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.TaskItem;
import com.renlalia.client.User;
import com.renlalia.client.UserGoods;
import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.WidgetUtils;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class GoodsActivity extends CustomizeActivity {
	User user = null;
	Button bUse = null;
	Button btn_inlay = null;
	private ImageView iv;
	private int goodsId;
	private int id;
	private final int BALANCEACTIVITY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.googs_layout);
		user = this.getUser_2();
		Hero currHero = user.getHero(user.getCurrentCity());
		// getExtras() must hold a serializable "user_goods" entry; the userGoods and goods fields
		// it fills are declared near the end of the class.
		userGoods = (UserGoods) getIntent().getExtras().getSerializable("user_goods");
		goods = user.getGood(userGoods.getGoodsId());
		goodsId = goods.getID();
		id = userGoods.getId();
		Utils.debug("*********USERGOODSID:" + userGoods.getId());
		//基本信息
		bUse = (Button) this.findViewById(R.id.goods_btn_use);
		btn_inlay = (Button) this.findViewById(R.id.goods_btn_inlay);
		TextView goods_name = (TextView) findViewById(R.id.goods_name);
		goods_name.setText(goods.getName());
		TextView goods_des = (TextView) findViewById(R.id.goods_des);
		goods_des.setText(Html.fromHtml(UserGoods.getGoodDes(this, userGoods, goods)));
		TextView goods_type = (TextView) findViewById(R.id.goods_type);
		goods_type.setText(UserGoods.getResource(goods.getType()));
		TextView goods_amount = (TextView) findViewById(R.id.goods_amount);
		goods_amount.setText(String.valueOf(userGoods.getAmount()));
		TextView goods_races = (TextView) findViewById(R.id.goods_races);
		int races = goods.getRaces();
		// Race 0 gets the fixed label new_46 and never disables use; any other race that differs
		// from the user's tribe turns the label red and disables use.
		if (races == 0) {
			goods_races.setText(R.string.new_46);
		} else {
			goods_races.setText(this.getGameResource().getTribeName(races));
			if(races!=user.getTrideID()){
				goods_races.setTextColor(Color.RED);
				bUse.setEnabled(false);
			}
		}
		TextView goods_level = (TextView) findViewById(R.id.goods_level);
		int goodslevel=goods.getLevel();
		goods_level.setText(String.valueOf(goodslevel));
		//道具佩带等级
		TextView goods_reqlevel = (TextView) findViewById(R.id.goods_reqlevel);
		int reqLevel = goods.getReqLevel();
		goods_reqlevel.setText(reqLevel+"");
		goods_reqlevel.setText(String.valueOf(reqLevel));
		// The level requirement only blocks type 2 goods, and a missing current hero blocks them
		// as well.
		if (goods.getType() == 2) {
			// The role level
			int question_level = reqLevel;
			if (currHero != null) {
				int character_level = currHero.getRealLevel();
				if (character_level < question_level) {
					goods_reqlevel.setTextColor(Color.RED);
					bUse.setEnabled(false);
				}
			}else{
				goods_reqlevel.setTextColor(Color.RED);
				bUse.setEnabled(false);
			}
		}
		TextView goods_durability = (TextView) findViewById(R.id.goods_durability);
       //耐久度
		int durability = userGoods.getDurability();
		goods_durability.setText(String.valueOf(durability));
		// Zero or negative durability disables use, whatever the other checks decided.
		if (durability <= 0){ 
			bUse.setEnabled(false);
		}
		//宝石等级
		int gemlevel = userGoods.getGem();
		//道具图标
		iv = (ImageView) findViewById(R.id.goods_id);
		iv.setImageDrawable(this.getGameResource().getGoodsDrawable(goodsId));
		// Redraws the icon with the gem overlay when the gem level is above zero.
		setBg(gemlevel);
		LinearLayout imgbox = (LinearLayout) findViewById(R.id.imgbox);
		imgbox.setBackgroundDrawable(this.getGameResource().getStarBgDrawable(user.getTrideID()));
			Button bClose = (Button) this.findViewById(R.id.goods_btn_close);
			bClose.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// The close button returns result code 12 with no data.
					setResult(12, null);
					GoodsActivity.this.finish();
				}
			});

			Button bDrop = (Button) this.findViewById(R.id.goods_btn_drop);
			bDrop.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					GoodsActivity.this.myAlertDialog();
				}
			});
			
			// Type 2 also shows the inlay button, which opens GoodsStarActivity with request code
			// 18; onActivityResult takes no action for code 18.
			if (goods.getType() == 2) {
				bUse.setText(getString(R.string.tex_15));
				btn_inlay.setVisibility(View.VISIBLE);
				//宝石打造页面
				btn_inlay.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						Intent i= new Intent();
						i.putExtra("goodsid", goodsId);
						i.putExtra("id", id);
						i.setClass(GoodsActivity.this, GoodsStarActivity.class);
						GoodsActivity.this.startActivityForResult(i, 18);
					}
				});
		        //宝石道具
			} else if (goods.getType() == 8) {
				bUse.setText(getString(R.string.t_17));
			}

			// Action 3 hides drop and replaces the use behaviour: it sends the item's id, hero id
			// and slot from the intent, then returns slot and guid with RESULT_OK.
			int action = getIntent().getIntExtra("__action", 0);
			if (action == 3) {
				bDrop.setVisibility(View.GONE);
				final int heroId = getIntent().getIntExtra("heroid", 0);
				final int slot = getIntent().getIntExtra("hero_slot", -1);
				bUse.setText(R.string.new_101);
				bUse.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity", 6, new String[]{String.valueOf(id),"0"});
						Orderbroadcast.sendCommand("heroinventory", String.valueOf(id), 2, String.valueOf(heroId), 2, String.valueOf(slot));
						Intent i= new Intent();
						i.putExtra("slot", slot);
						i.putExtra("guid", id);
						setResult(RESULT_OK,i);
						GoodsActivity.this.finish();
					}
				});
			} else {

				bUse.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// Disabled at once so repeated taps do not send duplicate commands; each
						// early-return branch below enables it again.
						bUse.setEnabled(false);
						//使用英雄道具
						if (goods.getType() == 2) {
							if (currHero == null) {
								String strPlus = getString(R.string.tex_16)+ "," + getString(R.string.tex_17);
								Utils.getToastShort(GoodsActivity.this, strPlus).show();
								bUse.setEnabled(true);
								return;
							}
							int pos = goods.getSlot();
							Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity", 6, new String[]{String.valueOf(id),String.valueOf(pos)});
							Orderbroadcast.sendCommand("heroinventory", id, 2, currHero.getID(), 3, pos);
							// If the task map holds key 17, that task is reported with status 3,
							// marked locally and removed from the map, so the report is sent only
							// once.
							Map<Integer, TaskItem> mapHasBag = getUser_2().getTaskMap();
							if(mapHasBag!=null){
							TaskItem vo_canwu =mapHasBag.get(17);
							if(vo_canwu!=null){
								Orderbroadcast.sendCommand("updatetaskstatus", vo_canwu.getTaskID(),3);
								vo_canwu.setTaskStatus(3);
								mapHasBag.remove(17);
							}
						  }
						} else if(goods.getType() == 8){//使用宝石道具
							Intent i= new Intent();
							i.putExtra("goodsid", goodsId);
							i.putExtra("id", id);
							i.setClass(GoodsActivity.this, GoodsStarActivity.class);
							GoodsActivity.this.startActivityForResult(i, 18);
						}else {
							Goods goods2 = user.getGood(goodsId);
							// Goods id 3 moves every city's last-check time forward by three days
							// (3*24*60*60*1000 ms), before any effect check below can return.
							if (goodsId == 3) {
								ArrayList<CityInfo> infolist = user .getCityInfoList();
								for (CityInfo info : infolist) {
									info.setLastCheck(new Date(MConsCalculate.getCurrentTime()+(3*24*60*60*1000L)));
								};
							}
							// Effect codes 9999, 9989, 9990 and 9991 only show a toast and
							// re-enable the button; nothing is sent to the server.
							if(goods2.getEffect()==9999){
								bUse.setEnabled(true);
								Utils.getToastLong(GoodsActivity.this, R.string.tt_63).show();
								return;
							};
							if(goods2.getEffect()==9989){
								Utils.getToastLong(GoodsActivity.this, R.string.t_103).show();
								bUse.setEnabled(true);
								return;
							}
							if(goods2.getEffect()==9991 ||goods2.getEffect()==9990){
								Utils.getToastLong(GoodsActivity.this, R.string.t_104).show();
								bUse.setEnabled(true);
								return;
							}

							// Returns before the finish() call below, so this activity stays open
							// to receive BalanceActivity's result; the parent activity, if any, is
							// finished instead.
							if(goods2.getEffect()==9984){
								Intent i= new Intent();
								i.putExtra("usergoodsid", id);
								i.putExtra("goodsid", goodsId);
								i.setClass(GoodsActivity.this, BalanceActivity.class);
								GoodsActivity.this.startActivityForResult(i, BALANCEACTIVITY);
								if(GoodsActivity.this.getParent() != null)
						 		   GoodsActivity.this.getParent().finish();
								return;
							}
							// When the user's status is above STATUS_NORMAL this stops with a
							// toast. Otherwise it sends the freewar commands and then falls
							// through to the generic use command below.
							if(goods2.getEffect()==9985){
								if(user.getStatus() > User.STATUS_NORMAL)
								{
									Utils.getToastShort(GoodsActivity.this, R.string.txt_382).show();
									bUse.setEnabled(true);
									return;
								}
								Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", 41, null);
								Orderbroadcast.sendCommandName("com.renlalia.v2.GameSceneActivity", 45, "freewar", User.STATUS_FREEWAR,1,24);
								
							}
							Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity", 5, null);
							// The check uses id, the instance id from the intent, to choose
							// callback code 40 instead of 20.
							int recallhandl = 20;
							if(id==68||id==69||id==70)
							{
								recallhandl = 40;
							}
							Orderbroadcast.sendCommandName("com.renlalia.v2.drag.PropertyActivity", recallhandl, "heroinventory", id,1, getUser_2().getCurrentCity());
						}
						// Every branch that does not return reaches this line, so the screen
						// closes right after sending its command or starting the next screen.
						GoodsActivity.this.finish();
					}
				});
			}
		
	}

		/**
		 * A gem level of zero or less shows the plain icon. Otherwise the icon for
		 * Goods.getGoodsIdByLevel(gemlevel) is scaled to 25x25 and merged onto the item bitmap.
		 */
		private void setBg(int gemlevel) {
			if (gemlevel > 0) {
				Bitmap item = WidgetUtils.drawableToBitmap(getGameResource().getGoodsDrawable(goodsId));
				Bitmap bmp = WidgetUtils.drawableToBitmap(getGameResource().getGoodsDrawable(Goods.getGoodsIdByLevel(gemlevel)));
				bmp = WidgetUtils.zoomBitmap(bmp, 25, 25);
				item = WidgetUtils.createBitmap(item, bmp);
				iv.setImageBitmap(item);
			} else {
				iv.setImageDrawable(getGameResource().getGoodsDrawable(goodsId));
			}
		}


	@Override
	public void dispactch(Message msg, String[] strs) {
		// Message 644 reloads the cached "_user_goods" list and re-applies the gem overlay from
		// the entry whose id matches this item.
		if (msg.what == 644) {
			ArrayList<UserGoods> usergoodlist = (ArrayList<UserGoods>) CacheMgr.getCache("_user_goods", false);
				if (iv != null) {
					if (usergoodlist.size() != 0) {
						for (int i = 0; i < usergoodlist.size(); i++) {
							if (usergoodlist.get(i).getId() == id) {
										iv.setImageDrawable(getGameResource().getGoodsDrawable(id));
										setBg(usergoodlist.get(i).getGem());
								}
						}
					}
			}
		}
	}

	/**
	 * Drop confirmation: OK forwards command 5, sends heroinventory with mode 3 for the current
	 * city and closes the screen; Cancel only closes the dialog.
	 */
	public void myAlertDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this)
		.setTitle(getString(R.string.msg_184))
		.setMessage(getString(R.string.new_47));
		builder.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener(){
				public void onClick(
						DialogInterface dialog, int whichButton) {
					Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity", 5, null);
					Orderbroadcast.sendCommandName("com.renlalia.v2.drag.PropertyActivity", 10, "heroinventory", id, 3,getUser_2().getCurrentCity());
					dialog.dismiss();
					GoodsActivity.this.finish();
				}
			});
		builder.setNeutralButton(getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() { 
           public void onClick(DialogInterface dialog, int whichButton) {
        	   dialog.cancel(); }

           }).create();
		builder.show();
	}

	/**
	 * Set once in onCreate and read by the click listeners and dialogs afterwards.
	 */
	private UserGoods userGoods=null;
	private Goods goods=null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the BalanceActivity result is handled. Result code 1 forwards "ok" to
		// PropertyActivity, and the screen finishes whatever the result code.
		switch (requestCode) {
		case BALANCEACTIVITY:
			if(resultCode==1){
				Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity", 20, new String[]{"ok"});
			}
			finish();
			break;
		default:
			break;
		}
	}
}
