/*
 * Shows a card-flip reward grid of nine face-down cards built from cached data under "_reword".
 * The first cached entry gives how many cards the user may flip, and the second a comma-separated
 * list of reward codes. onCreate places a FlingGallery in the content layout, and its adapter
 * builds page views through galleryViewItem. That method also creates the shared UserGoodsOnClick
 * that each card uses as its click listener. Each flip lowers the remaining count, animates the
 * card to its reward and appends the card's grid index to a comma-joined string. The close button
 * uses that state to confirm, claim or just finish; a claim sends "getdailygift" from dispactch.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.ActionItem;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.FlingGallery;
import com.renlalia.widget.MyGridView;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;

public class EarthDoActivity extends CustomizeActivity {
	MyGridView actionsLayout;
	/**
	 * Cached pair of flip allowance and comma-separated reward codes, read in onCreate; when it is
	 * null, galleryViewItem shows nine placeholder cards with no listener.
	 */
	private Object[] objs;
	TextView tv;
	/**
	 * Flip state shared by every card; it stays null until galleryViewItem builds page 0 from
	 * cached data, and while it is null the close button simply finishes.
	 */
	UserGoodsOnClick gClick;
	private FlingGallery mGallery;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity is forwarded to the gallery, so a swipe anywhere moves
		// between pages.
		return mGallery.onGalleryTouchEvent(event);
	}
	/**
	 * The gallery adapter holds this single label, so its item count is one; galleryViewItem
	 * builds views for positions 0 and 1 and returns null for any other.
	 */
	private final String[] mLabelArray = { "View1"};
	/**
	 * Handler message code that makes dispactch claim the cards flipped so far.
	 */
	private final int SENTREWORD=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.earth_do_layout);
		// The cast expects an Object[] under this key; galleryViewItem parses objs[0] as an int
		// and splits objs[1] on commas.
		objs = (Object[]) CacheMgr.getCache("_reword", false);
		mGallery = new FlingGallery(this);
		mGallery.setIsGalleryCircular(false);
		// The starting page comes from the "defalut" extra and is 0 when the extra is absent.
		mGallery.setmCurrentPosition(getIntent().getIntExtra("defalut", 0));
		mGallery.setAdapter(new ArrayAdapter<String>(
				getApplicationContext(),
				android.R.layout.simple_list_item_1, mLabelArray) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Views come from galleryViewItem instead of the ArrayAdapter's text rows, so the
				// position alone picks the layout.
				return galleryViewItem(position);
			}
		});
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

		final LinearLayout layout = (LinearLayout) findViewById(R.id.content);
		layout.addView(mGallery, layoutParams);
		Button btn=(Button)findViewById(R.id.close);
      btn.setOnClickListener(new OnClickListener(){
		public void onClick(View v) {
			// Decision with open.length as the original allowance, for example 3: with no flips
			// (count 3) it finishes without claiming; after one or two flips (count 2 or 1) it
			// asks for confirmation because flips remain; after all three (count 0, tem set) it
			// claims at once through SENTREWORD.
			if(gClick!=null){
				if(gClick.count!=0&&gClick.count!=gClick.open.length){
					 CustomDialog.Builder b = new CustomDialog.Builder(
							 EarthDoActivity.this).setTitle(getString(R.string.str_8)).setMessage(getString(R.string.str_9, gClick.count));
					 b.setPositiveButton(
						getResources().getString(R.string.server_btnOK),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									android.content.DialogInterface dialog,
									int whichButton) {
								// Confirming claims only the cards flipped so far; dispactch sends
								// them and then finishes.
								handler.sendEmptyMessage(SENTREWORD);
								dialog.dismiss();
							}
						});
					  b.setNeutralButton(
								getResources().getString(
										R.string.server_btnCancel),
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											android.content.DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).create();
					  b.show();
				}else{
					// count 0 with tem still null occurs only for an allowance of 0; that case,
					// like an untouched full allowance, closes without claiming.
					if(gClick.count==0&&gClick.tem!=null){
						handler.sendEmptyMessage(SENTREWORD);
					}else{
					finish();
					}
				}
			}else{
				finish();
			}
		}
		  
	  });
	}
	@Override
	public void dispactch(Message msg, String[] strs) {
		if(msg.what==SENTREWORD){
			// gClick.tem is non-null here, because both paths that send SENTREWORD need at least
			// one flip; the command carries the current city as a string and the joined card
			// indices, such as "4,0".
			Orderbroadcast.sendCommand("getdailygift", new Object[]{getUser_2().getCurrentCity()+"",gClick.tem.toString()});
			finish();
		}
	}
	@Override
	public void onBackPressed() {
	}
	public View galleryViewItem(final int position) {
		ViewGroup qaBarRoot = null;
		if (position == 0) {
			qaBarRoot = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.flop_gridview, null);
			actionsLayout = (MyGridView) qaBarRoot
					.findViewById(R.id.qb_gv);
			tv=(TextView)qaBarRoot
					.findViewById(R.id.title);
            List<ActionItem> list=new ArrayList<ActionItem> ();
            // With cached data, each card shares gClick and carries Object[]{index, code, name,
            // drawable, aircount} as its tag; UserGoodsOnClick reads entries 0, 2 and 3 of that
            // tag.
            if(objs!=null){
            	// objs[0] is the flip allowance; a non-numeric value throws NumberFormatException.
            	gClick=new UserGoodsOnClick(Integer.parseInt(objs[0].toString()));
            	tv.setText(getString(R.string.str_10,gClick.count));
            	String[] strs=objs[1].toString().split(",");
            	// The grid always has nine cards, and missing codes default to 1: "3,9,13" gives
            	// codes 3, 9 and 13 followed by six cards of code 1.
            	for(int j=0;j<9;j++){
            		 String name="";
        			 int drawable= 0;
        			 int tem=1;
        			 int aircount=0;
            		 if(j<strs.length){
            			 tem=Integer.parseInt(strs[j]);
            		 }else{
            			 tem=1;
            		 }
        			 // Codes 1 to 3 give gold amounts 1, 2 and 5; codes 4 to 8 give airdrops with
        			 // aircount 1 to 5; codes 9 to 12 each have their own string and drawable;
        			 // codes 13 to 16 give four resources at 2000 and 17 to 20 the same four at
        			 // 5000. Any other code leaves an empty name and drawable 0.
        			 switch(tem){
        			 case 1:
        				name=getString(R.string.str_1,1); 
        			    drawable= R.drawable.flop_gold;
        			    break;
        			 case 2:
        				name=getString(R.string.str_1,2); 
       			        drawable= R.drawable.flop_gold;
       			        break;
        			 case 3:
        				name=getString(R.string.str_1,5); 
       			        drawable= R.drawable.flop_gold;
       			        break;
        			 case 4:
        				 name=getString(R.string.str_2,1); 
       			        drawable= R.drawable.flop_airdrop;
       			        aircount=1;
       			       break;
        			 case 5:
        				 name=getString(R.string.str_2,2); 
      			         drawable= R.drawable.flop_airdrop;
      			         aircount=2;
      			         break;
        			 case 6:
        				 name=getString(R.string.str_2,3); 
      			         drawable= R.drawable.flop_airdrop;
      			         aircount=3;
      			         break;
        			 case 7:
        				 name=getString(R.string.str_2,4); 
      			         drawable= R.drawable.flop_airdrop;
      			         aircount=4;
      			         break;
        			 case 8:
        				 name=getString(R.string.str_2,5); 
    			         drawable= R.drawable.flop_airdrop;
    			         aircount=5;
    			         break;
        			 case 9:
        				 name=getString(R.string.str_3); 
    			         drawable= R.drawable.flop_immediately;
    			         break;
        			 case 10:
        				 name=getString(R.string.str_4); 
    			         drawable= R.drawable.flop_attackplus;
    			         break;
        			 case 11:
        				 name=getString(R.string.str_5); 
    			         drawable= R.drawable.flop_defendplus;
    			         break;
        			 case 12:
        				 name=getString(R.string.str_6); 
    			         drawable= R.drawable.flop_vip;
    			         break;
        			 case 13:
        				 name=getString(R.string.str_7,getString(R.string.msg_72),2000); 
        				 drawable= R.drawable.flop_water;
        				 break;
        			 case 14:
        				 name=getString(R.string.str_7,getString(R.string.msg_73),2000); 
        				 drawable= R.drawable.flop_oil;
        				 break;
        			 case 15:
        				 name=getString(R.string.str_7,getString(R.string.msg_74),2000); 
        				 drawable= R.drawable.flop_mine;
        			     break;
        			 case 16:
        				 name=getString(R.string.str_7,getString(R.string.msg_75),2000); 
        				 drawable= R.drawable.flop_food;
        			     break;
        			 case 17:
        				 name=getString(R.string.str_7,getString(R.string.msg_72),5000); 
        				 drawable= R.drawable.flop_water;
        				 break;
        			 case 18:
        				 name=getString(R.string.str_7,getString(R.string.msg_73),5000); 
        				 drawable= R.drawable.flop_oil;
        				 break;
        			 case 19:
        				 name=getString(R.string.str_7,getString(R.string.msg_74),5000); 
        				 drawable= R.drawable.flop_mine;
        			     break;
        			 case 20:
        				 name=getString(R.string.str_7,getString(R.string.msg_75),5000); 
        				 drawable= R.drawable.flop_food;
        			     break;
        			 }
        			 // The face-down flop_what icon stays shown until a flip swaps in the drawable
        			 // held in the tag.
        			 list.add(new ActionItem(new Object[]{j,tem,name,drawable,aircount},"",
            			        getResources().getDrawable(R.drawable.flop_what),gClick)); 
            	}
            }else{
            	// Without cached data the title shows 0 flips left and the cards get a null
            	// listener; touch interception is switched on, the same switch used when the flips
            	// run out.
            	tv.setText(getString(R.string.str_10,0));
            	list.add(new ActionItem(1,"",
            	        getResources().getDrawable(R.drawable.flop_what),null));
            	list.add(new ActionItem(2,"",
            	        getResources().getDrawable(R.drawable.flop_what),null));
            	list.add(new ActionItem(3,"",
            	        getResources().getDrawable(R.drawable.flop_what),null));
            	list.add(new ActionItem(4,"",
            	        getResources().getDrawable(R.drawable.flop_what),null));
            	list.add(new ActionItem(5,"",
            	        getResources().getDrawable(R.drawable.flop_what),null));
            	list.add(new ActionItem(6,"",
            	        getResources().getDrawable(R.drawable.flop_what),null));
            	list.add(new ActionItem(7,"",
            	        getResources().getDrawable(R.drawable.flop_what),null));
            	list.add(new ActionItem(8,"",
            	        getResources().getDrawable(R.drawable.flop_what),null));
            	list.add(new ActionItem(9,"",
            	        getResources().getDrawable(R.drawable.flop_what),null));
            	actionsLayout.setInterceptTouchEvent(true);
            	}

            // setList must come before setAdapter, because it sets both the list and the inflater
            // that getCount and getView use.
            TroopGridAdapter myTroopAdapter = new TroopGridAdapter(this);
            myTroopAdapter.setList(list);
            actionsLayout.setAdapter(myTroopAdapter);
            actionsLayout.setStretchMode(MyGridView.STRETCH_COLUMN_WIDTH);
            actionsLayout.setVerticalSpacing(1);
            actionsLayout.setHorizontalSpacing(1);
            actionsLayout.setNumColumns(3);
            // The right arrow pages forward; on the second page the left arrow pages back.
            ImageView iv=(ImageView)qaBarRoot.findViewById(R.id.flop_right);
            iv.setOnClickListener(new OnClickListener(){
            		public void onClick(View v) {
            			mGallery.moveNext();
            		}
            });
	}else if(position==1){
		   // The second page also has a button that opens HelpTabActivity.
		   qaBarRoot = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.flop_gridview2, null);
		  ImageView iv=(ImageView)qaBarRoot.findViewById(R.id.flop_left);
		  Button btn=(Button)qaBarRoot.findViewById(R.id.pluse);
		  btn.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Intent intent=new Intent();
					 intent.setClass(EarthDoActivity.this, HelpTabActivity.class);
					 startActivity(intent);
				}
				  
			  });
          iv.setOnClickListener(new OnClickListener(){
          		public void onClick(View v) {
          			mGallery.movePrevious();
          		}});
	}
		// Positions other than 0 and 1 return null.
		return qaBarRoot;
	}
	public void finish() {
		super.finish();
	}

	/**
	 * Binds each ActionItem's name, icon, tag object and click listener onto a recycled
	 * action_item row; the tag and listener go on the inner lay_out layout, which is the view
	 * UserGoodsOnClick receives.
	 */
	class TroopGridAdapter extends BaseAdapter {
		private Context context;
		private List<ActionItem> list;
		private LayoutInflater mInflater;

		public TroopGridAdapter(Context c) {
			context = c;
		}

		/**
		 * Must be called before the adapter is used, because it also creates the inflater.
		 */
		public void setList(List<ActionItem> list) {
			this.list = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int index) {
			return list.get(index);
		}

		public long getItemId(int index) {
			return index;
		}

		// 用Holder类只需findViewById一次,比较有效率
		private class GridHolder {
			ImageView appImage;
			TextView appName;
			LinearLayout lyout;
		}

		public View getView(int index, View convertView, ViewGroup parent) {
			GridHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.action_item, null);
				if (convertView.getBackground() != null) {
					convertView.getBackground().setAlpha(255); // ListItem 背景透明度
				}
				holder = new GridHolder();
				holder.appImage = (ImageView) convertView
						.findViewById(R.id.qa_actionItem_icon);
				holder.appName = (TextView) convertView
						.findViewById(R.id.qa_actionItem_name);
				holder.lyout = (LinearLayout) convertView
						.findViewById(R.id.lay_out);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}

			// A null item leaves the recycled row showing whatever it held before.
			ActionItem info = list.get(index);
			if (info != null) {
				holder.appName.setText(info.getActionName());
				holder.appImage.setImageDrawable(info.getIcon());
				// This tag is what UserGoodsOnClick.onClick reads back through v.getTag().
				holder.lyout.setTag(info.getObject());
				holder.lyout.setOnClickListener(info.getOnClickListener());
			}
			return convertView;
		}
	}

	/**
	 * Flip state shared by all nine cards: count is the number of flips left, open holds one flag
	 * per allowed flip, and tem collects flipped card indices. The close button reads all three.
	 */
	public class UserGoodsOnClick implements OnClickListener {
		int count;
		boolean[] open;
      StringBuffer tem;
		/**
		 * Leaves count at 0 and open null; onClick then only detaches the listener, because the
		 * count > 0 test fails first.
		 */
		public UserGoodsOnClick() {
		}

		public UserGoodsOnClick(int count) {
			this.count = count;
			open = new boolean[count];
		}

		public void onClick(View v) {
			final Object[] obj = (Object[]) v.getTag();
			// The listener is detached before the guard, so a card tapped after the flips run out
			// also stops responding.
			v.setOnClickListener(null);
		// A flip proceeds only while flips remain and the slot at count-1 is unmarked; the
		// animation end marks open[count], using count as it stands when the animation finishes.
		if(count>0&&!open[count-1]){	
			count--;
			final ImageView appImage = (ImageView) v
					.findViewById(R.id.qa_actionItem_icon);
			final TextView name = (TextView) v
					.findViewById(R.id.qa_actionItem_name);
			Animation animation = AnimationUtils.loadAnimation(
					EarthDoActivity.this, R.anim.m_scale_left);
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// At the midpoint the card face changes to the reward drawable and name from
					// the tag, and then the second scale animation plays.
					appImage
							.setImageResource(Integer.parseInt(obj[3].toString()));
					open[count]=true;
					name.setText(obj[2].toString());
					appImage
							.startAnimation(AnimationUtils
									.loadAnimation(EarthDoActivity.this,
											R.anim.m_scale_rigth));
				}
			});
			appImage.startAnimation(animation);
			// Once no flips remain, the grid intercepts touches, the same switch used when there
			// is no cached data.
			if(count==0){
				actionsLayout.setInterceptTouchEvent(true);
			}
			// Indices are joined in flip order, so flipping card 4 and then card 0 gives "4,0";
			// dispactch sends this string.
			if(tem==null){
				tem=new StringBuffer();
				tem.append(obj[0]);
			}else{
				tem.append(",");
				tem.append(obj[0]);
			}
			tv.setText(getString(R.string.str_10,count));
			// Removes the cached reward entry that onCreate reads, right after this flip.
			CacheMgr.removeCache("_reword");
		   }
		  }
	}
}
