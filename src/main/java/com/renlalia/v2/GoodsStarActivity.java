/*
 * Screen that either merges two type 8 goods into one of the next level or inlays a type 8 gem
 * into type 2 equipment. The starting item comes from the intent, and its gem level is read from
 * the cached user goods. An UPDATE message then fills the candidate lists and sets up three image
 * slots. Tapping slot two opens a quick action bar of candidates, and picking one records its ids
 * and action type and previews the result in slot three. Confirming sends "mergegem" or
 * "inlaygem", and the GEM reply shows a toast and closes the screen.
 */
package com.renlalia.v2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Goods;
import com.renlalia.client.UserGoods;
import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.ActionItem;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.QuickActionBar;
import com.renlalia.widget.WidgetUtils;

import hy.ysg.uc.R;

import java.util.ArrayList;

/*
 *装备镶嵌或者合成
 */
public class GoodsStarActivity extends CustomizeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flop_view6);
		
		progress = new ProgressDialog(this);
		progress.setCanceledOnTouchOutside(false);
		
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { GoodsStarActivity.this.finish(); }
		});
		
		/**
		 * 获取由道具跳转过来的参赛(道具id,实例id)
		 */
		goodsid_a = getIntent().getIntExtra("goodsid",0);
		goodid_a = getIntent().getIntExtra("id",0);
		
		// setGemLvl has to run before UPDATE because findGoods filters on gem + 1 and the slot one
		// image depends on gem.
		setGemLvl();
		handler.sendEmptyMessage(UPDATE);
	}

	/**
	 * 获取宝石等级
	 */
	private void setGemLvl(){
		ArrayList<UserGoods> _gs = (ArrayList<UserGoods>)CacheMgr.getCache("_user_goods", false);
		
		if(_gs != null) for(int i = 0; i < _gs.size(); i++){
			UserGoods ug = _gs.get(i);
			// If several cache entries share the instance id the last one wins; if none match, gem
			// stays 0.
			if(ug.getId() == goodid_a) gem = ug.getGem();
		}
	}
	
	private int gem;
	private boolean isStar;
	
	/**
	 * UPDATE and GEM are the what codes handled in dispactch; GEM is also passed when a command is
	 * sent, so its reply comes back through the same branch.
	 */
	private int UPDATE = 1;
	private int GEM = 2;
	
	/**
	 * gs and names are parallel lists: entry i of names is the label for entry i of gs in the
	 * picker.
	 */
	ArrayList<UserGoods> gs = new ArrayList<UserGoods>();
	ArrayList<String> names = new ArrayList<String>();
	
	// 宝石的ID
	int mosaicOrSynthesisGoodId = -1;
	// 选中物品的实例id
	int mosaicOrSynthesisId = -1;
	/**
	 * -1 means nothing picked yet, 1 means merge and 2 means inlay; StarOnClick sets it and the
	 * GEM reply reads it.
	 */
	int actionType = -1;
	/**
	 * @param goodsid_a : 镶嵌或合成方1
	 * @param goodsid_b : 1的合成物或镶嵌待定者
	 * @param goodid_a : 实例1
	 */
	private int goodsid_a,goodsid_b,goodid_a;
	
	/**
	 * 获取宝石或材料的goodsid
	 */
	public void findGoods(){
		// Both lists are cleared so a repeated UPDATE does not add duplicates.
		gs.clear();
		names.clear();
		
		ArrayList<UserGoods> _gs = (ArrayList<UserGoods>)CacheMgr.getCache("_user_goods", false);
		if(_gs != null) for(int i = 0; i < _gs.size(); i++){
			UserGoods ug = _gs.get(i);
			int type = getUser_2().getGood(ug.getGoodsId()).getType();
			Goods goods = getUser_2().getGood(ug.getGoodsId());

			// Only type 8 goods exactly one level above the current gem are listed; for example,
			// equipment with gem 2 lists level 3 gems. Each is inserted at index 0, so later cache
			// entries appear first.
			if (type == 8 && goods.getLevel() == gem+1){
				gs.add(0, ug);	//加在最前面优先获取
				names.add(0, goods.getName());
			}
		}
	}
	
	/**
	 * 获取宝石或材料的goodsid
	 */
	public void findGoods2(){
		gs.clear();
		names.clear();
		
		// 是否需要将星石加到合成列表
		boolean hasStar = true;
		int level = getUser_2().getGood(goodsid_a).getLevel();
		
		ArrayList<UserGoods> _gs = (ArrayList<UserGoods>)CacheMgr.getCache("_user_goods", false);
		if(_gs != null) for(int i = 0; i < _gs.size(); i++){
			UserGoods ug = _gs.get(i);
			int type = getUser_2().getGood(ug.getGoodsId()).getType();
			Goods goods = getUser_2().getGood(ug.getGoodsId());
			
			//只能是同级装备镶嵌，星石去合成同级的装备
			if (type == 2 && level - 1 == ug.getGem()){
				// Equipment is listed only when its gem equals the starting item's level minus
				// one; for example, a level 3 starting item lists equipment with gem 2.
				gs.add(ug);
				names.add(goods.getName());
			} else if (type == 8 && goods.getLevel() < 9 && hasStar) {
				// 取同种的另一颗星石
				if ((ug.getId() == goodid_a && ug.getAmount() > 1) 
						|| (ug.getId() != goodid_a && ug.getGoodsId() == goodsid_a)) {
					// hasStar allows at most one type 8 candidate below level 9. It is either the
					// same instance holding more than one, or another instance with the same goods
					// id.
					hasStar = false;
					gs.add(0, ug);
					names.add(0, goods.getName());
				}
			}
		}
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		if(msg.what == UPDATE){
			Goods g = getUser_2().getGood(goodsid_a);
			
			// The starting item's type decides which candidate list is built.
			if(g.getType() == 8) findGoods2();
			else findGoods();
			
			ToolsOnClick tools = new ToolsOnClick();
			
			Drawable d = getGameResource().getStarBgDrawable(getUser_2().getTrideID());
			
			ImageView iv1 = (ImageView) findViewById(R.id.star_1);
			iv1.setBackgroundDrawable(d); 
			// The plain icon is shown when the item is type 8 or has no gem; otherwise a 25x25
			// icon for the gem level is drawn over the goods icon.
			if (g.getType() == 8 || gem < 1) {
				iv1.setImageDrawable(getGameResource().getGoodsDrawable(goodsid_a));
			} else {
				Bitmap goodsBmp = WidgetUtils.drawableToBitmap(getGameResource().getGoodsDrawable(goodsid_a));
				Bitmap lvlBmp = WidgetUtils.drawableToBitmap(getGameResource().getGoodsDrawable(Goods.getGoodsIdByLevel(gem)));
				lvlBmp = WidgetUtils.zoomBitmap(lvlBmp, 25, 25);
				iv1.setImageBitmap(WidgetUtils.createBitmap(goodsBmp,lvlBmp));
			}
			
			ImageView iv2 = (ImageView) findViewById(R.id.star_2);
			iv2.setBackgroundDrawable(d); 
			// Only slot two opens the picker; slot three is kept in iv3 so StarOnClick can draw
			// the preview.
			iv2.setOnClickListener(tools);
			
			iv3 = (ImageView) findViewById(R.id.star_3);
			iv3.setBackgroundDrawable(d);
			
			Button btn_ok = (Button) findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(tools);
			
		} else if(msg.what == GEM){
			
			// This closes the progress dialog opened when the player confirmed.
			progress.dismiss();
			
			// A "-1001" reply leaves the screen open with no toast.
			if(!strs[0].equals("-1001")){
				Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity", 7, null);
				
				Goods g =getUser_2().getGood(mosaicOrSynthesisGoodId);
				// 星石升级反馈处理
				String message;
				// strs[0] "ok" is success; otherwise strs[1] holds the code that picks the
				// message, and codes -1 and -4 share one text for merges.
				if (actionType == 1) {
					// The merge success text receives the chosen item's level + 1.
					if(strs[0].equals("ok")) {
						// 1:星石合成
						message = getString(R.string.t_26, g.getLevel() + 1);
					} else if (strs[1].equals("-1")) {
						message = getString(R.string.t_21);
					} else if (strs[1].equals("-4")) {
						message = getString(R.string.t_21);
					} else {
						message = getString(R.string.t_22);
					}
				} else {
					// 实例id装备上镶嵌实例id的材料
					if(strs[0].equals("ok")) {
						message = getString(R.string.t_27);
					} else if (strs[1].equals("-1")) {
						message = getString(R.string.t_24);
					} else if (strs[1].equals("-3")) {
						message = getString(R.string.t_25);
					} else {
						message = getString(R.string.t_23);
					}
				}
				
				Utils.getToastShort(this, message).show();
				
				finish();
			}
		}
	}
	
	private ImageView iv3;
	
	public class ToolsOnClick implements OnClickListener{
		public void onClick(View v) {
			
			// The OK button opens the confirmation; any other view using this listener opens the
			// picker.
			if(v.getId() == R.id.btn_ok){
				myAlertDialog();
			} else {
				onClick2(v);
			}
		}

		public void onClick2(View v){
			// A new bar is built on each tap and kept in qaBar so StarOnClick can dismiss it.
			qaBar = new QuickActionBar(v,1);
			qaBar.setEnableActionsLayoutAnim(true);
			qaBar.show();
			StarOnClick wClick = new StarOnClick();
			for(int i = 0; i < gs.size(); i++){
				UserGoods g = gs.get(i);
				// Each item's tag holds [instance id, goods id, tapped view], which StarOnClick
				// reads back from getTag().
				qaBar.addAItem(new ActionItem<Object>(new Object[]{g.getId(),g.getGoodsId(),v}, names.get(i), getGameResource().getGoodsDrawable(g.getGoodsId()), wClick));
			}
		}
	}
	
	QuickActionBar qaBar;
	
	public class StarOnClick implements OnClickListener{
		public void onClick(View v) {
			
			qaBar.dismissQuickActionBar();
			
			Object[] obj = (Object[]) v.getTag();
			
			// A click whose view has no tag is ignored after the bar closes.
			if(obj != null) {
				ImageView iv = (ImageView)obj[2];
				// 宝石的ID
				mosaicOrSynthesisGoodId = Integer.parseInt(obj[1].toString());
				iv.setImageDrawable(getGameResource().getGoodsDrawable(mosaicOrSynthesisGoodId));
				// 选中物品的实例id
				mosaicOrSynthesisId = Integer.parseInt(obj[0].toString());
				
				Goods g = getUser_2().getGood(mosaicOrSynthesisGoodId);
				Goods g1 = getUser_2().getGood(goodsid_a);
				
				// 判断是星星升级还是镶嵌操作
				isStar = (g.getType() == 8 && g1.getType() == 8);
				
				if (isStar) {
					actionType = 1;
					// The preview shows the icon for the next level.
					iv3.setImageDrawable(getGameResource().getGoodsDrawable(Goods.getGoodsIdByLevel(g.getLevel() + 1)));
				} else {
					actionType = 2;
					Bitmap mosaicBmp = WidgetUtils.drawableToBitmap(getGameResource().getGoodsDrawable(mosaicOrSynthesisGoodId));
					Bitmap goodsBmp = WidgetUtils.drawableToBitmap(getGameResource().getGoodsDrawable(goodsid_a));
					
					// Equipment is the base image with the shrunken gem on top; otherwise the
					// chosen item is the base and the starting item shrinks.
					if (g1.getType()== 2) {
						mosaicBmp = WidgetUtils.zoomBitmap(mosaicBmp, 25, 25);
						iv3.setImageBitmap(WidgetUtils.createBitmap(goodsBmp,mosaicBmp));
					} else {
						goodsBmp = WidgetUtils.zoomBitmap(goodsBmp, 25, 25);
						iv3.setImageBitmap(WidgetUtils.createBitmap(mosaicBmp,goodsBmp));
					}
				}
			}
		}
	}
	
	public void myAlertDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this)
		.setTitle(getString(R.string.msg_184))
		.setMessage(getString(isStar ? R.string.t_29 : R.string.t_30));
		
		builder.setPositiveButton(getResources().getString(R.string.server_btnOK),new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
				// 如果mosaicOrSynthesisId = -1 没有去合成或装备，不让升级
				if (mosaicOrSynthesisId == -1) {
					Utils.getToastShort(GoodsStarActivity.this, R.string.t_20).show();
					return;
				}
				
				progress.show();

				if (isStar) {
					// The merge sends the starting instance, then the chosen instance.
					Orderbroadcast.sendCommandForOneCommnd(GoodsStarActivity.this,null,GEM,"mergegem",goodid_a,mosaicOrSynthesisId);
				} else {
					// 宝石镶嵌到装备或材料
					if(getUser_2().getGood(goodsid_a).getType() == 2) {
						// 如果合成目标是装备 (id_a = 装备实例)
						Orderbroadcast.sendCommandForOneCommnd(GoodsStarActivity.this,null,GEM,"inlaygem",goodid_a,mosaicOrSynthesisId);
					} else {
						// 如果合成目标是材料 (id_b = 装备实例)
						Orderbroadcast.sendCommandForOneCommnd(GoodsStarActivity.this,null,GEM,"inlaygem",mosaicOrSynthesisId,goodid_a);
					}
					
				}

				// The dialog closes right after sending; the result arrives later as a GEM
				// message.
				dialog.dismiss();
			}
		});
		
		builder.setNeutralButton(getResources().getString(R.string.server_btnCancel),new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
				dialog.cancel();
			}
		}).create();
		
		builder.show();
	}
}
