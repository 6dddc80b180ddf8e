/*
 * Shows a list of ActionItem rows inside a PopupWindow centred in the anchor's window, or returns
 * the bound list view for a caller to place. The constructor prepares the popup and inflates a
 * default root. setContentView may swap that root, and addActionItem supplies the rows. show and
 * getContent then look up the ListView in whatever root is current and bind a fresh
 * TroopGridAdapter to it. The popup closes on an outside touch, on the close button, at once
 * through dismissActionBar, or about three seconds after dismissQuickActionBar through the
 * handler.
 */
package com.renlalia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalia.client.Goods;
import com.renlalia.client.UserGoods;

import hy.ysg.uc.R;

import java.util.List;
import java.util.Vector;

/**
 * Popup that lists ActionItem rows in a ListView and shows them centred over the anchor's window.
 * Each row's tag object must be an Object[]; goods rows carry a UserGoods at index 0 and a Goods
 * at index 3.
 */
public class QuickActionGridView {
	/**
	 * Message code that the handler treats as a request to close the popup.
	 */
	private final int REFRESH = 1;
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;
	private List<ActionItem> vecActions;
	private PopupWindow popupWindow;
	private View anchor;
	private LayoutInflater inflater;
	private int phoneScreenWidth;
	private Animation actionsLayoutAnim;               
	private boolean enableActionsLayout;             
	private Drawable popupWindowBackground;          
	private int listItemIndex;                       
	public static final Interpolator interpolator = new CustomInterpolator(); 
	private int height;                              
	/**
	 * Created without a looper argument, so it delivers on the thread that builds this object;
	 * every message is reported as handled.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == REFRESH) {
				popupWindow.dismiss();
				// Drops any other REFRESH still queued, so repeated dismissQuickActionBar calls do
				// not fire again after this one.
				handler.removeMessages(REFRESH);
			}
			return true;
		}
	});

	public QuickActionGridView(View anchor, int idx) {
		// Always true for a new object; the empty list keeps appendActionsItemUI a no-op until
		// addActionItem supplies rows.
		if (vecActions == null)
			vecActions = new Vector<ActionItem>();
		this.anchor = anchor;
		listItemIndex = idx;
		final Context context = this.anchor.getContext();

		popupWindow = new PopupWindow(context);

		// Outside touches close the popup and are consumed; every other event goes on to normal
		// handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Default root; a replacement set through setContentView must still contain qb_gv and
		// close, since show looks both up.
		qaBarRoot = (ViewGroup) inflater.inflate(R.layout.qa_gridview2, null);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		phoneScreenWidth = wm.getDefaultDisplay().getWidth();
		actionsLayoutAnim = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.anim_actionslayout);
		actionsLayoutAnim.setInterpolator(interpolator);
	}

	/**
	 * Call before show or getContent; the new root is neither measured nor bound until one of them
	 * runs.
	 */
	public void setContentView(int res) {
		qaBarRoot = (ViewGroup) inflater.inflate(res, null);
	}
	
	public void setEnableActionsLayoutAnim(boolean b) {
		this.enableActionsLayout = b;
	}

	/**
	 * Keeps the caller's list itself; show and getContent bind whatever list is stored when they
	 * run.
	 */
	public void addActionItem(List<ActionItem> ac) {
		vecActions = ac;
	}

	
	public void show() {
		qaBarRoot.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		qaBarRoot.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		qaBarRoot.getMeasuredWidth();
		qaBarRoot.getMeasuredHeight();
		// Each show binds a new adapter here, so calling show again after addActionItem picks up
		// the new rows.
		ListView quickActionGridView = (ListView) qaBarRoot.findViewById(R.id.qb_gv);
		quickActionGridView.setDivider(null);
		appendActionsItemUI(quickActionGridView);
		// The background is applied only when one has been set; otherwise the popup keeps its
		// default.
		if (this.popupWindowBackground != null) {
			popupWindow.setBackgroundDrawable(this.popupWindowBackground);
		}
		// Full window width and content height, placed at the centre of the anchor's window with
		// no offset.
		popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(qaBarRoot);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(this.anchor,Gravity.CENTER, 0, 0);
		// The listener is attached after the popup is shown and again on every show; it only
		// dismisses while the popup is showing.
		ImageView close = (ImageView) qaBarRoot.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}
	
	public void setClose(){
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Binds the rows the same way show does but returns the root without opening the popup.
	 */
	public View getContent(){
		ListView quickActionGridView = (ListView) qaBarRoot.findViewById(R.id.qb_gv);
		appendActionsItemUI(quickActionGridView);
		return qaBarRoot;
	}
	
	private void appendActionsItemUI(ListView actionsLayout) {
		// A null or empty list leaves the ListView without any adapter.
		if (vecActions == null || vecActions.size() == 0)
			return;
		TroopGridAdapter myTroopAdapter = new TroopGridAdapter(qaBarRoot.getContext());
		myTroopAdapter.setList(vecActions);
		actionsLayout.setAdapter(myTroopAdapter);
	}

	private View qaBarRoot;

	
	/**
	 * Closes the popup about 3000 ms later through the handler; dismissActionBar closes it at
	 * once.
	 */
	public void dismissQuickActionBar() {
		Message msg = handler.obtainMessage(REFRESH);
		handler.sendMessageDelayed(msg, 3000);
	}

	
	public void dismissActionBar() {
		popupWindow.dismiss();
	}

	
	public int getListItemIndex() {
		return listItemIndex;
	}

	/**
	 * setList must run before the first getView, because it also creates the inflater that getView
	 * uses.
	 */
	class TroopGridAdapter extends BaseAdapter {
		private Context context;
		
		public TroopGridAdapter(Context c) {
			context = c;
		}

		private List<ActionItem> list;
		private LayoutInflater mInflater;
		
		public void setList(List<ActionItem> list) {
			this.list = list;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder;
			// Child views are looked up only for a new row; recycled rows reuse the GridHolder
			// kept in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.action_item2, null); 
				if (convertView.getBackground() != null) {
					// Forces the row background fully opaque (alpha 255).
					convertView.getBackground().setAlpha(255);
				}
				holder = new GridHolder();
				holder.appImage = (ImageView) convertView.findViewById(R.id.qa_actionItem_icon);
				holder.appName = (TextView) convertView.findViewById(R.id.qa_actionItem_name);
				holder.des = (TextView) convertView.findViewById(R.id.des);
				holder.lyout = (LinearLayout) convertView.findViewById(R.id.lay_out);
				holder.lyout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tools_bg));
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			ActionItem info = list.get(position);
			if (info != null) {
				holder.appName.setText(info.getActionName());
				holder.appImage.setImageDrawable(info.getIcon());
				// The listener goes on the inner layout, which carries the row's object as its
				// tag, so the click handler can read the row from the clicked view.
				holder.lyout.setTag(info.getObject());
				holder.lyout.setOnClickListener(info.getOnClickListener());
				// Goods rows hold an Object[] with UserGoods at 0 and Goods at 3 and show the
				// goods' description; other rows (QuickActionBar's) have none.
				Object[] objs = (Object[]) info.getObject();
				if (objs[0] instanceof UserGoods) {
					holder.des.setText(Html.fromHtml(UserGoods.getGoodDes(context, (UserGoods) objs[0], (Goods) objs[3])));
				} else {
					// Clears text left over from a goods row this view showed before it was
					// recycled.
					holder.des.setText("");
				}
			}
			return convertView;
		}

		private class GridHolder {
			ImageView appImage;
			TextView appName;
			TextView des;
			LinearLayout lyout;
		}
	}
}
