/*
 * Shows a paged ranking of players by defense points that can be switched among four time ranges,
 * searched by name or rank, and extended page by page as the user scrolls to the bottom. A GETDATA
 * message makes dispactch send a rank command with searchName, pageIndex and pageSize. The
 * UPDATEUI reply is parsed into UserRank rows, which UpdateUI appends, or uses to replace the list
 * after a search or a range change. The click, radio, scroll and reply paths all share pageIndex,
 * searchName, timeType and the isSearch and isClean flags. The search button's enabled state
 * doubles as the sign that no request is pending.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.ImageDownloadTask;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.TaskItem;
import com.renlalia.client.UserRank;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopDefendActivity extends CustomizeListActivity  implements OnScrollListener{
	private UserRankAdapter adapter;
	private ProgressBar bar;

	private ProgressBar progressBar;

	private Button btn_search;
	private int pageSize = 10;
	/**
	 * Replaced by the first field of every reply; bHaveMore and the footer removal in UpdateUI
	 * compare against it.
	 */
	private int totalCount = 10;

	/**
	 * One-based page to request next; the reply handler advances it after each page while
	 * bHaveMore holds.
	 */
	private int pageIndex =1;

	private final int UPDATEUI = 10; 
	private final int GETDATA = 11;

	/**
	 * Set by a time-range change so the next reply replaces the rows instead of being appended;
	 * UpdateUI clears it.
	 */
	private boolean isClean;
	/**
	 * True from a search click until UpdateUI has replaced the rows with that search's reply.
	 */
	private Boolean isSearch =false;

	/**
	 * Sent as the name parameter, and set back to "*" whenever the list is not narrowed by a typed
	 * name.
	 */
	private String searchName = "*"; 
	private Boolean shouldRefresh;
	LinearLayout loadingLayout;
	/**
	 * 0 selects the getdefendrank command and any other value selects gettopbytime; radio0 gives 2
	 * (the default), radio1 gives 3, radio2 gives 0 and radio3 gives 1.
	 */
	private int timeType = 2;
	private boolean enableSNS =false;
	/**
	 * Compared with each row's username so that the user's own entry is drawn red.
	 */
	private String userName;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.top_list);

		enableSNS =Utils.isEnableSNS(); 
		userName = getUser_2().getUsername();
		
		getListView().setOnScrollListener(this);
		final TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(getTitle(getString(R.string.tex_67)));
		bar = (ProgressBar)findViewById(R.id.progress_bar);
		btn_search = (Button) this.findViewById(R.id.toplist_search);
		btn_search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EditText rank_txt = (EditText)findViewById(R.id.top_list_rank);
				EditText name_txt = (EditText)findViewById(R.id.toplist_name);
				String sName = name_txt.getText().toString().trim();
				String strRank = rank_txt.getText().toString();
				// With both fields blank nothing is sent and the button stays enabled.
				if(sName.trim().equals("") && strRank.trim().equals("")){
					return ;
				}
				// The button is re-enabled only when the reply is handled, so neither a second
				// click nor a scroll load can start a request meanwhile.
				btn_search.setEnabled(false);
				isSearch = true;
				// A typed name takes priority, and any rank entered alongside it is ignored.
				if(!sName.trim().equals(""))
				{
					searchName = sName;
					pageIndex =1;
					handler.sendEmptyMessage(GETDATA);					
				}else{
					
					if(!strRank.trim().equals("")){
						// parseInt throws on input that is not a number, such as a sign or spaces
						// inside the text. Outer spaces are trimmed before parsing.
						int  rank;
						try {
							rank= Integer.parseInt(strRank.trim());
						} catch (NumberFormatException e) {
							btn_search.setEnabled(true);
							isSearch = false;
							return;
						}
						// Utils.getRankPageIndex computes the page that holds the rank from the
						// rank and pageSize; a rank search drops any name filter.
						pageIndex = Utils.getRankPageIndex(rank,pageSize);
					}else{
						pageIndex =1;
					}
					searchName ="*";
					handler.sendEmptyMessage(GETDATA);
				}
			}});

		Button btn_close = (Button)findViewById(R.id.toplist_close);
		btn_close.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				finish();
			}});

		RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup1);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId)
				{
				case R.id.radio0:
					timeType=2;
					tv.setText(getTitle(getString(R.string.tex_67)));
					break;

				case R.id.radio1:
					timeType=3;
					tv.setText(getTitle(getString(R.string.tex_66)));
					break;
				case R.id.radio2:
					timeType=0;
					tv.setText(getTitle(getString(R.string.tex_65)));
					break;
				case R.id.radio3:
					timeType=1;
					tv.setText(getTitle(getString(R.string.tex_68)));
					break;
				}
				// Any range switch restarts the unfiltered list from page 1 and makes the reply
				// replace the rows.
				isClean = true;
				searchName = "*";
				pageIndex =1;
				handler.sendEmptyMessage(GETDATA);
			}

		});
		getListView().setItemsCanFocus(false);
		// Loads the first page for the default range.
		handler.sendEmptyMessage(GETDATA);

	}

	/**
	 * Fills the tex_64 pattern with the defend tab label and the range title.
	 */
	public String getTitle(String title)
	{
		return  getString(R.string.tex_64,getString(R.string.toptab_defend),title);
	}

	/**
	 * 添加刷新progressBar
	 */
	void addRefreshfoot(){

		// Built once, on the first reply, and attached before setListAdapter, since older Android
		// versions refuse addFooterView after an adapter is set.
		LinearLayout searchLayout = new LinearLayout(this);
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		searchLayout.addView(progressBar,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(this);
		textView.setText(this.getResources().getString(R.string.loading));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		searchLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		searchLayout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
		
		getListView().addFooterView(loadingLayout);
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The footer sits at position list size, where getItem returns null, so tapping it opens
		// nothing.
		UserRank rank = adapter.getItem(position);
		// 打开英雄详细信息
		if (rank!=null)
		{
			Intent intent = new Intent();
			intent.putExtra("username", rank.getUsername());
			intent.setClass(TopDefendActivity.this, HeroActivity.class);
			this.startActivity(intent);
		}
	}
    Boolean created=false;
	synchronized void  UpdateUI(ArrayList<UserRank> list){
		
		// The first reply only attaches the adapter, since dispactch already built it around that
		// page; later replies first clear the rows when a search or range change is pending, then
		// append.
		if(created){
			if(isSearch) {adapter.clear();}
			if(isClean){
				adapter.clear();
				isClean = false;
			}
			for(UserRank item : list){
				adapter.add(item);
			}
			if(isSearch){
				getListView().scrollTo(1, 0);
				isSearch = false;
			}

		}else{
			bar.setVisibility(View.GONE);
			addRefreshfoot();
			setListAdapter(adapter);
			created =true;
		}
		// The footer goes away once a page is empty or its last rank reaches totalCount, e.g.
		// totalCount 25 and a page ending at rank 25.
		if(list.size()==0|| this.totalCount<=list.get(list.size()-1).getRankID()){
			if(getListView().getFooterViewsCount()>0)getListView().removeFooterView(loadingLayout);
		}

	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		// UPDATEUI handles the server reply carried in strs[0]; GETDATA sends the request for the
		// current pageIndex.
		switch (msg.what) {

		case UPDATEUI:
			// Field 0 of the split reply is the total count and field 2 holds the JSON rows; field
			// 1 is not read here.
			String []arrData = Utils.getRankData(strs[0]);
			totalCount=Integer.parseInt(arrData[0]);
			ArrayList<UserRank> users =(ArrayList<UserRank>) JsonParseUtil.parse(arrData[2], UserRank.class);

			//查看当前是否有可以提交的任务
			Map<Integer,TaskItem> map = MGameApplication.Instance().getUser_2().getTaskMap();
			if(map!=null)
			{
				// Any task stored under key 2 is reported as status 3 and marked that way whenever
				// a rank page arrives, then removed from the map by its key 2.
				TaskItem task = map.get(2);
				if(task!=null)
				{
					Orderbroadcast.sendCommand("updatetaskstatus", task.getTaskID(), Integer.valueOf(3));
					task.setTaskStatus(3);
					map.remove(2);
				}
			}

			// On the first reply the adapter wraps the parsed list itself, so UpdateUI does not
			// add those rows a second time.
			if(this.created==false){
				adapter = new UserRankAdapter(this, users);
			}

			// While more pages remain, pageIndex then names the page after the one just received.
			if(this.bHaveMore()){
				this.pageIndex++;
			}
			UpdateUI(users);
			// Re-enabling the button marks that no request is pending, which also lets scroll
			// loading resume.
			btn_search.setEnabled(true);
			break;
		case GETDATA:
			// Disabled here as well, so range changes, the first load and scroll loads all block
			// new requests until their reply arrives.
			btn_search.setEnabled(false);
			if(timeType==0)
			{
				// getdefendrank gets only name, page and size; gettopbytime also gets 2 and the
				// time type.
				Orderbroadcast.sendCommand(this, UPDATEUI,"getdefendrank"
						,new Object[]{searchName,pageIndex, pageSize});
			}else{
				Orderbroadcast.sendCommand(this, UPDATEUI,"gettopbytime"
						,new Object[]{searchName,pageIndex, pageSize,2,timeType});
			}
			break;

		}
	}

	/**
	 * True while pageIndex does not exceed totalCount divided by pageSize, rounded up; with
	 * totalCount 25 and pageSize 10 the limit is 34, so page 3 (30) passes and page 4 (40) does
	 * not.
	 */
	Boolean bHaveMore(){
		if(pageIndex*pageSize<=(totalCount+pageSize-1))return true; else return false;
	}

	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Reset on every call, so shouldRefresh is true only while the last row, footer included,
		// is on screen and more pages remain.
		this.shouldRefresh = false;
		if(firstVisibleItem + visibleItemCount == totalItemCount)
		{
			if(bHaveMore()) { shouldRefresh =true ;} else {shouldRefresh = false;}
		}
	}

	public void onScrollStateChanged(AbsListView v, int state) {
		// A new page is requested once scrolling stops, not on each onScroll call, so a single
		// fling triggers only one request, and none while the search button is disabled by one
		// pending.
		if(this.shouldRefresh&&btn_search.isEnabled()&&state == OnScrollListener.SCROLL_STATE_IDLE){
			handler.sendEmptyMessage(GETDATA);
		}
	}

	/**
	 * ranklist is the same list the ArrayAdapter holds, so add and clear on the adapter change it
	 * too.
	 */
	class UserRankAdapter extends ArrayAdapter<UserRank>
	{
		private final static int mResource = R.layout.topdefend_rank;
		List<UserRank> ranklist = null;
		protected LayoutInflater mInflater ;
		public UserRankAdapter(Context context,
				List<UserRank> objects) {
			super(context, mResource, objects);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.ranklist = objects;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			Holder holder;

			// Recycled rows keep their child views in a Holder tag, which avoids findViewById on
			// every bind.
			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.topdefend_rank, null);
				holder = new Holder();
				holder.rank = (TextView)convertView.findViewById(R.id.topdefend_top);
				holder.name = (TextView)convertView.findViewById(R.id.topdefend_name);
				holder.pop = (TextView)convertView.findViewById(R.id.topdefend_population);
				holder.ally = (TextView)convertView.findViewById(R.id.topdefend_ally);
				holder.defend=  (TextView)convertView.findViewById(R.id.topdefend_point);
				holder.avatar =(ImageView)convertView.findViewById(R.id.player_avatar);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}

			UserRank rank = this.getItem(pos);
			if(rank !=null){
				holder.rank.setText(rank.getRankID() + "");
				holder.name.setText(rank.getUsername());
				holder.defend.setText(Html.fromHtml(String.format(getResources().getString(R.string.toplist_defend_format)
						,rank.getDefendPoint().toString())));
				holder.pop.setText(Html.fromHtml(String.format(getResources().getString(R.string.toplist_pop_format)
						,rank.getPopulation()+"")));
				if(rank.getAllianceName() !=null && !rank.getAllianceName().equals("")){
					holder.ally.setText(Html.fromHtml(String.format(getResources().getString(R.string.toplist_ally_format)
							,rank.getAllianceName())));
				}else{
					holder.ally.setText("");
				}
                //是否是本人
				if(userName.equals(rank.getUsername())){
					// Both colors are set because a recycled row would otherwise keep the color of
					// the user it showed before.
					holder.name.setTextColor(Color.RED);
				}else{
					holder.name.setTextColor(Color.WHITE);
				}
				holder.ally.setTextColor(Color.YELLOW);
				//显示头像
				if(enableSNS){
                   if(rank.getBind()>0){
                       String avatarUrl =Utils.getAvatarUrl(rank.getUsername(),2);
                      new ImageDownloadTask().execute(avatarUrl,holder.avatar);
                   }else{
                	   holder.avatar.setImageResource(R.drawable.tab_donate);
                   }
				}
				
			}
			return convertView;
		}

		class Holder{
			TextView rank;
			TextView name;
			TextView pop;
			TextView ally;
			TextView defend;
			ImageView avatar;
		}

		public UserRank getItem(int position) {
			// Returns null rather than throwing for positions past the data, such as the footer's.
			return  position<ranklist.size()?ranklist.get(position):null;
		}
	}



}
