/*
 * Shows the gift list passed in the "gps" extra as a three-column grid of icons with counts,
 * inside a one-page FlingGallery. galleryViewItem turns each gift with a positive count into an
 * ActionItem tagged with {gift, type}. TroopGridAdapter binds those items and puts the tag and
 * click listener on each cell's inner layout. ShowGoodsOnClick reads the tag back to open a detail
 * dialog, and touches on the activity are handed to the gallery.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.GiftPackage;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.ActionItem;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.FlingGallery;
import com.renlalia.widget.MyGridView;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;

public class CdkeyActivity extends CustomizeActivity{
	private FlingGallery mGallery;
	/**
	 * A single label gives the gallery exactly one page, and the label text never appears because
	 * getView is overridden.
	 */
	private final String[] mLabelArray = { "View1" };
	ArrayList<GiftPackage> giftList;
	private final int SENTREWORD = 1;
	MyGridView actionsLayout;
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.earth_do_layout);
		// The extra must be a serializable ArrayList of GiftPackage stored under the gps key.
		giftList=(ArrayList<GiftPackage>)getIntent().getExtras().getSerializable("gps");
		if(giftList==null)
			finish();
		
		mGallery = new FlingGallery(this);
		mGallery.setIsGalleryCircular(false);
		mGallery.setAdapter(new ArrayAdapter<String>(
				this.getApplicationContext(),
				android.R.layout.simple_list_item_1, mLabelArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Ignores the position, so the one page is always the full gift grid.
				return galleryViewItem(position);
			}
		});
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout layout = (LinearLayout) findViewById(R.id.content);
		layout.addView(mGallery, layoutParams);
		
		Button btn=(Button)this.findViewById(R.id.close);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	
	/**
	 * Rebuilds the whole page on every call and reassigns the actionsLayout and tv fields to the
	 * newest page's views.
	 */
	public View galleryViewItem(int position) {
		ViewGroup qaBarRoot = null;
		LayoutInflater inflater = (LayoutInflater) CdkeyActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		qaBarRoot = (ViewGroup) inflater.inflate(R.layout.flop_gridview,
				null);
		
		actionsLayout=(MyGridView)qaBarRoot.findViewById(R.id.qb_gv);
		tv=(TextView)qaBarRoot.findViewById(R.id.title);
		
		List<ActionItem> list=new ArrayList<ActionItem>();
		tv.setText(getString(R.string.n_40));
		
		ShowGoodsOnClick gClick=new ShowGoodsOnClick();
		for(GiftPackage g:giftList){
			
			// Gifts with a zero or negative count are left out. Type 2 uses the gold drawable and
			// type 1 uses the goods drawable for its goods ID; other types are skipped. The type
			// is stored beside the gift so the click handler can choose which dialog to open.
			if(g.getNums()>0){
				String num=""+g.getNums();
				if(g.getType()==2){
					list.add(new ActionItem(new Object[]{g,2}, num, getResources().getDrawable(R.drawable.flop_gold),gClick));
				}
				if(g.getType()==1){
					Drawable d= MGameApplication.Instance().getGameResource().getGoodsDrawable(g.getGoodsId());
					list.add(new ActionItem(new Object[]{g,1}, num, d,gClick));
				}
			}
		}
		
		// setList must be called before setAdapter, since it also creates the inflater that
		// getView uses.
		TroopGridAdapter myTroopAdapter = new TroopGridAdapter(this);
		myTroopAdapter.setList(list);
		actionsLayout.setAdapter(myTroopAdapter);
		actionsLayout.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		actionsLayout.setVerticalSpacing(1);
		actionsLayout.setHorizontalSpacing(1);
		actionsLayout.setNumColumns(3);

		return qaBarRoot;
	}

	public class ShowGoodsOnClick implements OnClickListener{
		public void onClick(View v) {

			// The tag is the {GiftPackage, type} pair that the adapter set on the cell layout, and
			// a view without a tag does nothing. The type is turned into a string and parsed, so
			// the boxed value is read as an int.
			Object[] obj=(Object[])v.getTag();
			
			if (obj != null) {
				GiftPackage g=(GiftPackage)obj[0];
				int iType=Integer.parseInt(obj[1].toString());
				
				switch (iType) {

				case 1:// 点击物品
					// Goods dialog: the title and description come from the user's goods entry for
					// the gift's goods ID, with that goods drawable as the icon.
					CustomDialog.Builder b = new CustomDialog.Builder(
							CdkeyActivity.this)
							.setTitle(MGameApplication.Instance().getUser_2()
									.getGood(g.getGoodsId()).getName());
					LinearLayout qaBarRoot = null;
					LayoutInflater inflater = (LayoutInflater) CdkeyActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					qaBarRoot = (LinearLayout) inflater.inflate(
							R.layout.flop_view7, null);
					// 添加图标
					((ImageView) qaBarRoot
							.findViewById(R.id.flop_img))
							.setImageDrawable(MGameApplication
									.Instance().getGameResource()
									.getGoodsDrawable(g.getGoodsId()));
					((TextView) qaBarRoot
							.findViewById(R.id.flop_text))
							.setText(MGameApplication
									.Instance().getUser_2().getGood(g.getGoodsId()).getDesc());
					b.setContentView(qaBarRoot);
					b.setPositiveButton(
							getResources().getString(R.string.close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
					b.show();

					break;
					
				case 2://金币
					// Gold dialog: same layout as the goods dialog, with the gold icon and the
					// gift count formatted through str_1.
					b = new CustomDialog.Builder(
							CdkeyActivity.this)
							.setTitle(R.string.msg_90);
					qaBarRoot = null;
					inflater = (LayoutInflater) CdkeyActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					qaBarRoot = (LinearLayout) inflater.inflate(
							R.layout.flop_view7, null);
					// 添加图标
					((ImageView) qaBarRoot
							.findViewById(R.id.flop_img))
							.setImageDrawable(MGameApplication
									.Instance().getResources()
									.getDrawable(R.drawable.flop_gold));
					((TextView) qaBarRoot
							.findViewById(R.id.flop_text))
							.setText(getString(R.string.str_1,
									g.getNums()));
					b.setContentView(qaBarRoot);
					b.setPositiveButton(
							getResources().getString(R.string.close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
					b.show();
					
					break;
				}
			}
		
		}
	}
	
	 /**
	  * Recycled grid cells keep their child views in a GridHolder tag, so findViewById runs only
	  * once per inflated cell.
	  */
	 class TroopGridAdapter extends BaseAdapter {
			private LayoutInflater mInflater;
			private List<ActionItem> list;
			private Context context;

			public TroopGridAdapter(Context c) {
				context = c;
			}

			

			public void setList(List<ActionItem> list) {
				this.list = list;
				mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			
			public int getCount() {
				return list.size();
			}

			public Object getItem(int position) {
				return list.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				GridHolder holder;
				
				
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.action_item, null);
					// Background alpha is forced to fully opaque, and only on freshly inflated
					// cells.
					if (convertView.getBackground() != null)
						convertView.getBackground().setAlpha(255);
				
					holder = new GridHolder();
					
					holder.appImage = (ImageView) convertView
							.findViewById(R.id.qa_actionItem_icon);
					holder.appName = (TextView) convertView
							.findViewById(R.id.qa_actionItem_name);
					holder.lyout = (LinearLayout)convertView
					.findViewById(R.id.lay_out);
					
					
			
					convertView.setTag(holder);
				} else {
					holder = (GridHolder) convertView.getTag();
				}

				ActionItem info = list.get(position);
				if (info != null) {
					holder.appName.setText(info.getActionName());
					holder.appImage.setImageDrawable(info.getIcon());
					// The tag and listener go on the inner layout rather than on the cell itself,
					// which is the view ShowGoodsOnClick receives. A null item leaves a recycled
					// cell showing its previous contents.
					holder.lyout.setTag(info.getObject());
					holder.lyout.setOnClickListener(info.getOnClickListener());
				}

				return convertView;
			}
			
			

			private class GridHolder {
				ImageView appImage;
				TextView appName;
				LinearLayout lyout;

			}
		}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every activity-level touch drives the gallery's fling handling, and the gallery's return
		// value decides whether the event counts as handled.
		return mGallery.onGalleryTouchEvent(event);
	}
}
