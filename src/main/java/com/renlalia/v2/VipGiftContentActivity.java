/*
 * Shows the contents of a VIP gift package received as the "gps" extra. A FlingGallery holds one
 * page, and that page is a three-column grid with one cell for each gift whose count is positive.
 * Coin gifts (type 2) show a gold icon and item gifts (type 1) show the goods icon. Each cell's
 * view carries an {GiftPackage, type} tag, which ShowGoodsOnClick reads to open a CustomDialog
 * with the item's name and description or the coin amount. Touches on the activity are forwarded
 * to the gallery.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import java.util.Iterator;
import java.util.List;

/**
 * VIP礼包内容展示
 */
public class VipGiftContentActivity extends CustomizeActivity {
	private FlingGallery mGallery;
	//gifts
	ArrayList<GiftPackage> giftList ;
	// actionitemview
	MyGridView  actionsLayout;
	TextView tv;
	private final int FIRSTCHARGEGIFT = 1;
	private Button btn_Ok;
	/**
	 * The single label gives the gallery's adapter a count of 1, so there is exactly one page. The
	 * label text is never shown because getView is overridden.
	 */
	private final String[] mLabelArray = { "View1"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除窗口标题
		setContentView(R.layout.vip_gift_content_layout); // 加载VIP礼包内容布局
		// The window is scaled by 0.68 and 0.98 and centred.
		getWindow().setAttributes(Utils.getWinlayoutParams(this, 0.68, 0.98)); // 调整窗口大小，数值根据UI具体调整
		getWindow().setGravity(Gravity.CENTER);
		
		Utils.debug("sck:查看VIP礼包信息");
		// VipGiftActivity puts an ArrayList of GiftPackage under this key.
		giftList = (ArrayList<GiftPackage>) getIntent().getExtras().getSerializable("gps");
		if (giftList == null)
		{
			finish();
		}

        mGallery = new FlingGallery(this);
        mGallery.setIsGalleryCircular(false);//滚动setCircle为false
		// Every gallery position is built by galleryViewItem. That method ignores the position and
		// always builds the same grid.
		mGallery.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_list_item_1, this.mLabelArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return galleryViewItem(position);
			}
		});
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout layout = (LinearLayout) findViewById(R.id.content);
		layout.addView(mGallery, layoutParams);
        Button btn = (Button)findViewById(R.id.close);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	/**
	 * Inflates a fresh grid page on each call and rebuilds the cell list from giftList. It also
	 * overwrites the actionsLayout and tv fields with the newest page.
	 */
	public View galleryViewItem(int i) {
		ViewGroup qaBarRoot = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.flop_gridview, null);
		actionsLayout = (MyGridView) qaBarRoot.findViewById(R.id.qb_gv);
		tv = (TextView) qaBarRoot.findViewById(R.id.title);
		List<ActionItem> list = new ArrayList<ActionItem>();
		tv.setText(getString(R.string.gift_11));
		// One listener is shared by all cells; it tells them apart by the tag on the clicked view.
		ShowGoodsOnClick gClick = new ShowGoodsOnClick();
		GiftPackage g;
		String num;
		for (Iterator<GiftPackage> iterator = giftList.iterator(); iterator.hasNext();) {
            g =  iterator.next();
            // Gifts with a zero or negative count are skipped, as are gifts of any type other than
            // 1 or 2.
            if (g.getNums() > 0)
            {
            	num = "" + g.getNums();
            	Utils.debug("sck:VIP礼包信息：" +g.getType() +"," + g.getNums() +"," +g.getGoodsId() + "," + g.getSkill() +"," +g.getEffect());
            	if (g.getType() == 2)//金币类
            	{
            		// In the tag array, index 0 is the gift and index 1 is its type.
            		// ShowGoodsOnClick parses the type back with
            		// Integer.parseInt(obj[1].toString()).
            		list.add(new ActionItem(new Object[]{g,2},
            				num,
            				this.getResources().getDrawable(R.drawable.flop_gold), gClick));
            	}
            	if (g.getType() == 1)//物品类
            	{
            		Drawable d = MGameApplication.Instance().getGameResource().getGoodsDrawable(g.getGoodsId());
            		list.add(new ActionItem(new Object[]{g,1},
            				num,
            				d,
            				gClick));
            	}
            }
        }	
		// Cells fill three equal-width columns, so 5 gifts give two rows.
		TroopGridAdapter myTroopAdapter = new TroopGridAdapter(this);
		myTroopAdapter.setList(list);
		actionsLayout.setAdapter(myTroopAdapter);
		actionsLayout.setStretchMode(GridView.STRETCH_COLUMN_WIDTH );  
		actionsLayout.setVerticalSpacing(1);
		actionsLayout.setHorizontalSpacing(1);
		actionsLayout.setNumColumns(3);
		return qaBarRoot;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All activity touches go to the gallery so it can handle flings.
		return mGallery.onGalleryTouchEvent(event);
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		int what = msg.what;
		
	}

    /**
     * Attached by TroopGridAdapter to each cell's lay_out view, whose tag is the Object[] built in
     * galleryViewItem. Views without a tag are ignored.
     */
    public class ShowGoodsOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
        	Object[] obj = (Object[]) v.getTag();
        	if (obj != null) {
            		GiftPackage g = (GiftPackage) obj[0];
            		int iType = Integer.parseInt(obj[1].toString());
            		switch (iType) {
            		case 1://道具
            			{
            	        	// Item name and description come from the current user's goods lookup
            	        	// by goods id.
            	        	CustomDialog.Builder b = new CustomDialog.Builder(VipGiftContentActivity.this)
            				.setTitle(MGameApplication.Instance().getUser_2().getGood(g.getGoodsId()).getName());

            	        	LinearLayout qaBarRoot = (LinearLayout) ((LayoutInflater) (VipGiftContentActivity.this).getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            				.inflate(R.layout.flop_view7, null);
            	        	
            	        	((ImageView) qaBarRoot.findViewById(R.id.flop_img)).setImageDrawable(MGameApplication.Instance().getGameResource().getGoodsDrawable(g.getGoodsId()));
            	        	
            	        	((TextView) qaBarRoot.findViewById(R.id.flop_text)).setText(MGameApplication.Instance().getUser_2().getGood(g.getGoodsId()).getDesc());
            	        	
            	    		b.setContentView(qaBarRoot);
            				b
            						.setPositiveButton(
            								VipGiftContentActivity.this
            										.getResources()
            										.getString(R.string.close),
            								new android.content.DialogInterface.OnClickListener() {
            									@Override
            									public void onClick(
            											DialogInterface dialog,
            											int whichButton) {
            										dialog.dismiss();
            									}
            								}).create();
            				b.show();
            			}
            			break;
            		case 2://金币
            			{
            			// Coin gifts show the gold icon and the count formatted into
            			// R.string.str_1.
            			CustomDialog.Builder b = new CustomDialog.Builder(VipGiftContentActivity.this)
            			.setTitle(R.string.msg_90);

            			LinearLayout qaBarRoot = (LinearLayout) ((LayoutInflater) VipGiftContentActivity.this
            					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            					.inflate(R.layout.flop_view7, null);

            			((ImageView) qaBarRoot.findViewById(R.id.flop_img))
            			.setImageDrawable(MGameApplication.Instance().getResources().getDrawable(R.drawable.flop_gold));

            			((TextView) qaBarRoot.findViewById(R.id.flop_text)).setText(VipGiftContentActivity.this.getString(R.string.str_1, g.getNums()));

            			b.setContentView(qaBarRoot);
            			b
            			.setPositiveButton(
            					VipGiftContentActivity.this
            					.getResources()
            					.getString(R.string.close),
            					new android.content.DialogInterface.OnClickListener() {
            						@Override
            						public void onClick(
            								DialogInterface dialog,
            								int whichButton) {
            							dialog.dismiss();
            						}
            					}).create();
            			b.show();
            			}
            			break;
            		default:
            			break;
            		}

        	}
        }
    }

    /**
     * setList must be called before the adapter is used, because it also creates the inflater and
     * getCount reads the list.
     */
    class TroopGridAdapter extends BaseAdapter {
		private List<ActionItem> list;
		private LayoutInflater mInflater;
		private Context context;

		public TroopGridAdapter(Context c) {
			context = c;
		}

		public void setList(List<ActionItem> list) {
			this.list = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int index) {
			return list.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			GridHolder holder = null;
			// Reuses recycled cells through a GridHolder stored in the cell's tag. The gift data
			// goes on the inner lay_out view's tag instead, so the two tags do not collide.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.action_item, null);
				if (convertView.getBackground() != null)
					convertView.getBackground().setAlpha(255);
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
			ActionItem info = list.get(index);
			// A null entry leaves the cell's previous text, icon and listener in place.
			if (info != null) {
				holder.appName.setText(info.getActionName());
				holder.appImage.setImageDrawable(info.getIcon());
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
}
