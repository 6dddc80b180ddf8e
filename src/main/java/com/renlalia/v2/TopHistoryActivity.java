/*
 * Shows a hall-of-fame history for the time type passed in the launching Intent, loading it in
 * batches keyed by the ID of the last row received. A GETMSG message sends the halloffame command
 * with timeType and lastId, and the UPDATEUI reply is parsed into HistroyRank rows that UpdateUI
 * appends to the adapter. Scrolling to the bottom shows a spinner footer. An idle scroll then asks
 * for the next batch, unless one was already requested for the same lastId or a batch shorter than
 * ten rows has ended the list.
 */
package com.renlalia.v2;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.HistroyRank;
import com.renlalia.client.JsonParseUtil;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;

public class TopHistoryActivity extends CustomizeListActivity implements OnScrollListener{
	private UserRankAdapter adapter;
	private ProgressBar bar;
    /**
     * Read from the "timeType" extra, or 2 if that extra is absent.
     */
    private int timeType;
	/**
	 * lastId is the ID of the last row received and requestedId the lastId most recently sent;
	 * when they are equal, no reply has advanced the list since that request.
	 */
	private int lastId =0;
	private int requestedId =-1;

	private ProgressBar btn;

	private final int UPDATEUI = 10; 
	private final int GETMSGOK = 12;
    private final int INSTANCE = 14; 
    private final int GETMSG = 15;
	/**
	 * Cleared for good once a batch arrives with fewer than ten rows.
	 */
	boolean shouldRefresh =true;
    private ListView itemlist = null;
    /**
     * Holds only the latest batch, not all the rows shown.
     */
    private ArrayList<HistroyRank> list = null;
	LinearLayout loadingLayout;
	boolean created =false;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState){
		// The window feature is requested before any content is set, as the framework requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_list);
		// The launching Intent must carry extras; its "title" extra becomes the heading.
		Bundle data = this.getIntent().getExtras();
		timeType = data.getInt("timeType",2);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(this.getIntent().getStringExtra("title"));
		bar = (ProgressBar)findViewById(R.id.progress_bar);
		
		Button btn_close = (Button)findViewById(R.id.toplist_close);
		btn_close.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				finish();
			}});
		getListView().setItemsCanFocus(false);
		RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup1);
		// The shared top_list layout's range buttons and search footer do not apply here, so both
		// are hidden.
		rg.setVisibility(View.GONE);
		LinearLayout footLayout = (LinearLayout)findViewById(R.id.listFooter);
		footLayout.setVisibility(View.GONE);
		// The first request goes out with lastId 0.
		handler.sendEmptyMessage(GETMSG);
    }


	private void refreshListItems(){
		getMoreList();
	}

	void getMoreList(){

	}
 
	/**
	 * 添加刷新进度条footer
	 */
	void addRefreshHeader(){

		// The footer holds only a spinner and stays hidden until onScroll shows it; it is attached
		// before setListAdapter because older Android versions reject footers added after an
		// adapter.
		btn = new ProgressBar(this);

		loadingLayout = new LinearLayout(this);
		LinearLayout.LayoutParams paramsText =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsText.gravity = Gravity.CENTER;
		loadingLayout.addView(btn, paramsText);
		loadingLayout.setVisibility(LinearLayout.GONE);
		getListView().addFooterView(loadingLayout);
	}


	void  UpdateUI(){
		// On the first batch the adapter already wraps the list, so only the footer and adapter
		// are attached; later batches are appended and the spinner is hidden again.
		if(created){
			int size = list.size();
			for(int i=0;i<size;i++){
				// Each new batch is appended after the rows already shown, in its original order.
				adapter.add(list.get(i));
			}
			loadingLayout.setVisibility(View.GONE);
		}else{
			bar.setVisibility(View.GONE);
			addRefreshHeader();
			setListAdapter(adapter);
			created =true;
		}
		
	}

	public void dispactch(Message msg,String strs[]) {

		switch(msg.what) {

		case UPDATEUI:
            ArrayList<HistroyRank> ls =(ArrayList<HistroyRank>) JsonParseUtil.parse(strs[0].toString(), HistroyRank.class);
            list = ls;
			// A batch of fewer than ten rows is taken as the last one.
			if(ls.size()<10) shouldRefresh =false;
			if(this.created==false){
				adapter = new UserRankAdapter(this, ls);
			}
			// An empty batch leaves lastId unchanged, so no further request follows.
			if(list.size()>0){
			 HistroyRank lastItem = list.get(list.size()-1);
			 lastId = lastItem.getID();
			}
			
			UpdateUI();
			break;

		case GETMSG:
            // Recording the ID sent lets onScrollStateChanged skip repeat requests until a reply
            // moves lastId.
            requestedId = lastId;
            Orderbroadcast.sendCommand(this,UPDATEUI,"halloffame"
            		,new Object[]{timeType,lastId});
			break;
		case INSTANCE:
			refreshListItems();
			break;
		}
	}
	

	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only shows the spinner; onScrollStateChanged makes the request itself.
		if(firstVisibleItem+visibleItemCount==totalItemCount&&this.shouldRefresh){
			loadingLayout.setVisibility(View.VISIBLE);
			
		}
	}

	public void onScrollStateChanged(AbsListView v, int state) {
		// Unlike the defend list, shouldRefresh stays true until a short batch arrives; an idle
		// scroll fires a new request only once per last received ID.
		if(this.shouldRefresh&&state == OnScrollListener.SCROLL_STATE_IDLE&&lastId!=requestedId){
			this.handler.sendEmptyMessage(GETMSG);
		}
	}

	class UserRankAdapter extends ArrayAdapter<HistroyRank>
	{
		private final static int mResource = R.layout.rank_histroy_row;
		List<HistroyRank> ranklist = null;
		protected LayoutInflater mInflater ;
		public UserRankAdapter(Context context,
				List<HistroyRank> objects) {
			super(context, mResource, objects);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.ranklist = objects;
		}

		/**
		 * Rows are recycled through a Holder tag, so each view lookup happens once per inflated
		 * row.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			Holder holder;

			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.rank_histroy_row, null);
				holder = new Holder();
				holder.his_time  = (TextView)convertView.findViewById(R.id.his_time);
				holder.his_attack =(TextView)convertView.findViewById(R.id.his_attack);
				holder.his_attack_p = (TextView)convertView.findViewById(R.id.his_attack_p);
				holder.his_defend = (TextView)convertView.findViewById(R.id.his_defend);
				holder.his_defend_p= (TextView)convertView.findViewById(R.id.his_defend_p);
				holder.his_dev = (TextView)convertView.findViewById(R.id.his_dev);
				holder.his_dev_p = (TextView)convertView.findViewById(R.id.his_dev_p);
				holder.his_attack_row=(TableRow)convertView.findViewById(R.id.his_attack_row);
				holder.his_defend_row=(TableRow)convertView.findViewById(R.id.his_defend_row);
				holder.his_dev_row=(TableRow)convertView.findViewById(R.id.his_dev_row);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}

			HistroyRank rank = this.getItem(pos);
			if(rank !=null){
				holder.his_time.setText(rank.getD());
				// Each of the three rows is shown only when its U value is non-zero, and is hidden
				// otherwise so that a recycled row drops content from its earlier item.
				if(rank.getU1()!=0){
					holder.his_attack_row.setVisibility(View.VISIBLE);
					holder.his_attack.setText(rank.getU1n());
					holder.his_attack_p.setText( String.valueOf(rank.getP1()));
				}else{
					holder.his_attack_row.setVisibility(View.GONE);
				}
				
				if(rank.getU2()!=0){
					holder.his_defend_row.setVisibility(View.VISIBLE);
					holder.his_defend.setText(rank.getU2n());
					holder.his_defend_p.setText( String.valueOf(rank.getP2()));
				}else{
					holder.his_defend_row.setVisibility(View.GONE);
				}
				
				if(rank.getU3()!=0){
					holder.his_dev_row.setVisibility(View.VISIBLE);
					holder.his_dev.setText(rank.getU3n());
					holder.his_dev_p.setText( String.valueOf(rank.getP3()));
				}else{
					holder.his_dev_row.setVisibility(View.GONE);
				}
				
			}
			return convertView;
		}

		class Holder{
		TextView  his_time;
		TextView  his_attack;
		TextView  his_attack_p;
		TextView  his_defend;
		TextView  his_defend_p;
		TextView  his_dev;
		TextView  his_dev_p;
		TableRow  his_attack_row;
		TableRow  his_defend_row;
		TableRow  his_dev_row;
		}

		/**
		 * Indexes ranklist directly, which is the list the ArrayAdapter appends to.
		 */
		public HistroyRank getItem(int position) {
			return  ranklist.get(position);
		}
	}


}
