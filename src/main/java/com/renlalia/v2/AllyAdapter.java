/*
 * Loads an alliance's reports from the server page by page into a ListView and opens a report's
 * details when a row is tapped. The constructor requests the first page; reportType parses a reply
 * and posts UPDATEUI, and UpdateUI attaches the adapter the first time and appends rows
 * afterwards. Scrolling to the bottom adds a loading footer and, once scrolling stops, requests
 * the next page, with isRefreshing allowing one request at a time. pageIndex, totalCount and
 * bHaveMore decide when paging ends.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.ReportInfo2;
import com.renlalia.client.User;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;

public class AllyAdapter 
{
	private int pageSize = 7;					//用户分页的记录数
	private int totalCount = 10;				//全部排名的记录数
	/**
	 * Advanced in UPDATEUI after each loaded page, so it names the next page to request.
	 */
	private int pageIndex = 1;					//当前页索引
	UserRankAdapter adapter ;
	private ListView listView;
	private Context context;
	
	private final int UPDATEUI = 10;
	
	private final int NODATE = 11;	//没有数据
	
	private final int GETLIST = 12; //获取联盟报告
	
	ProgressBar bar;
	
	int mProgressStatus = 0;
	
	LinearLayout loadingLayout;//加载状态
	
	int lastItem = 0;

	private Resources resource;
	
	private ArrayList<ReportInfo2>ls;
	
	/**
	 * shouldRefresh is armed by onScroll when the last row is visible and pages remain;
	 * isRefreshing blocks new requests until UPDATEUI or an empty reply clears it.
	 */
	Boolean shouldRefresh;
	Boolean isRefreshing = false ;
	
	private int reportId ; 
	
	
	private User user;
	
	public AllyAdapter(ListView listV,final Context context,View view,final int reportId){
		this.listView=listV;
		this.context=context;
		this.resource  = MGameApplication.Instance().getResources();
		this.reportId = reportId;
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{    
			@Override
			public void onScroll(AbsListView v, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Reset on every scroll event so a refresh is only armed while the end of the list
				// is in view.
				shouldRefresh = false;  
                if(firstVisibleItem+visibleItemCount==totalItemCount){  //到了最底部的位置
                	if(bHaveMore())
					{
                		// Only one loading footer is added however many scroll events reach the
                		// bottom.
                		if(listView.getFooterViewsCount()==0)
        				{
                			addRefreshfoot();
        				}
						shouldRefresh = true;
					}
					else
					{
						shouldRefresh = false;
					}
                }
			}
              
			@Override
			public void onScrollStateChanged(AbsListView v, int state) {
				// The request waits until scrolling stops, so a fling past the end sends it at
				// most once.
				if(shouldRefresh&&!isRefreshing&&state==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					isRefreshing = true;
					getMoreList(reportId);
                }
                
			}			
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> adapterView, View view,
					int itemIndex, long arg3) {
				ReportInfo2 re = (ReportInfo2)listView.getItemAtPosition(itemIndex);
				
				// Rows without a report are ignored.
				if (re != null) {
					Intent intent = new Intent();
					intent.setClass(context, ReportDetailActivity.class);
					intent.putExtra("reportID", re.getId());
					intent.putExtra("title", re.getTitle());
					intent.putExtra("read", 0);
					context.startActivity(intent);
				}
				
			}
		});
		
		bar = (ProgressBar) view.findViewById(R.id.progress_bar);
		user = MGameApplication.Instance().getUser_2();
		myHandler.sendEmptyMessage(GETLIST);
	}

	
	ArrayList<ReportInfo2> list = null;
	/**
	 * Utils.getMailDate splits the reply into the total report count at index 0 and the JSON list
	 * at index 1. The first page builds the adapter; later pages are parked in list for UpdateUI
	 * to append. Without a count only isRefreshing is cleared, so the next scroll can try again.
	 */
	public void reportType(String data)
	{								
		String[] arrData = Utils.getMailDate(data);
		if(arrData[0] != null)
		{
			totalCount =Integer.parseInt(arrData[0]);
			 ls = (ArrayList<ReportInfo2>)JsonParseUtil.parse(arrData[1],ReportInfo2.class);
			if(!created)
			{
				this.adapter = new UserRankAdapter(context,ls);
			}else
			{
				list = ls;
			}
			
			myHandler.sendEmptyMessage(UPDATEUI);
		}
		else
		{
			isRefreshing = false;
		}
	}
	
	/**
	 * Whether the adapter is attached; set once in UpdateUI and used by reportType and UpdateUI to
	 * choose between building and appending.
	 */
	Boolean created = false;
	/**
	 * Builds a centered row with a spinner and the loading text and adds it as the list footer,
	 * kept in loadingLayout so removeRefreshfoot can remove it.
	 */
	void addRefreshfoot()
	{
		LinearLayout searchLayout = new LinearLayout(context);
		{
			searchLayout.setOrientation(LinearLayout.HORIZONTAL);
			ProgressBar progressBar=new ProgressBar(context);
			progressBar.setPadding(0, 0, 15, 0);
			searchLayout.addView(progressBar,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				
			TextView textView=new TextView(context);
			textView.setText(resource.getString(R.string.loading));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			searchLayout.addView(textView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		}
		searchLayout.setGravity(Gravity.CENTER);
		
		loadingLayout = new LinearLayout(context);
		loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
		listView.addFooterView(loadingLayout);
	}
	
	void removeRefreshfoot()
	{
		// Skips removal when no footer was added; errors from removeFooterView are printed and
		// ignored.
		if(listView.getFooterViewsCount()>0&&loadingLayout!=null)
		{
			try{
				listView.removeFooterView(loadingLayout);
		
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}
	
	void UpdateUI()
	{
		// First load: hides the progress bar and attaches the adapter, which already holds page
		// one from reportType.
		if(!created)
		{
			bar.setVisibility(View.GONE);
			listView.setAdapter(adapter);
			removeRefreshfoot();
			created = true;
		}else
		{
			removeRefreshfoot();
			// Appends the latest page item by item, then refreshes the list once.
			if(list != null)
			{
				for(ReportInfo2 r:list)
				{
					adapter.add(r);
				}
				adapter.notifyDataSetChanged();	
			}
				
		}
		
		
	}
	
	class UserRankAdapter extends ArrayAdapter<ReportInfo2>
	{
		private static final int mResource = R.layout.report_row;
		
		protected LayoutInflater mInflater;
		List<ReportInfo2> ranklist = null;
		
		class Holder
		{
			TextView 	report_subject;
			TextView	report_time;
			ImageView 	report_icon;
		}
		public UserRankAdapter(Context context,List<ReportInfo2>objects) 
		{
			super(context, mResource, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ranklist = objects;
		}
	
		@Override
		public View getView(int pos, View v, ViewGroup p) 
		{
			Holder holder;
			// A new row view is inflated only when none is recycled; the Holder kept as its tag
			// avoids repeated findViewById calls.
			if(v == null)
			{
				v = mInflater.inflate(mResource, null);
				
				holder = new Holder();
				holder.report_subject  = (TextView)v.findViewById(R.id.report_subject);
				holder.report_time = (TextView)v.findViewById(R.id.report_time);
				holder.report_icon = (ImageView)v.findViewById(R.id.report_icon);
				v.setTag(holder);
			}
			else
			{
				holder = (Holder)v.getTag();
			}
			
			ReportInfo2 rank = getItem(pos);
			if(rank != null)
			{
				holder.report_subject.setText(ReportDetailActivity.getLangContext(rank.getTitle()));
				String dateFormat = "yy/MM/dd hh:mm";
				holder.report_time.setText(DateFormat.format(dateFormat,rank.getDate()));
				// getT selects the icon family (2 attack, 3 reinforcement, 1 trade, anything else
				// other) and getRed selects between its two drawables.
				if(rank.getT() == 2)
				{
					if(rank.getRed())
					{
						holder.report_icon.setImageDrawable(resource.getDrawable(R.drawable.list_icon_attack));
					}
					else
					{
						holder.report_icon.setImageDrawable(resource.getDrawable(R.drawable.list_icon_attack2));
					}
				}
				else if(rank.getT() == 3)
				{
					if(rank.getRed())
					{
						holder.report_icon.setImageDrawable(resource.getDrawable(R.drawable.list_icon_reinforcement));
					}
					else
					{
						holder.report_icon.setImageDrawable(resource.getDrawable(R.drawable.list_icon_reinforcement2));
					}
				}
				else if(rank.getT() == 1)
				{
					if(rank.getRed())
					{
						holder.report_icon.setImageDrawable(resource.getDrawable(R.drawable.list_icon_trade));
					}
					else
					{
						holder.report_icon.setImageDrawable(resource.getDrawable(R.drawable.list_icon_trade2));
					}
				}
				else
				{
					if(rank.getRed())
					{
						holder.report_icon.setImageDrawable(resource.getDrawable(R.drawable.list_icon_other));
					}
					else
					{
						holder.report_icon.setImageDrawable(resource.getDrawable(R.drawable.list_icon_other2));
					}
				}
					
			}

			return v;
		}

		@Override
		public ReportInfo2 getItem(int position) {
			// Reads from ranklist, the list given to the constructor.
			return ranklist.get(position);
		}
		
		public void recycleBitmapRes()
		{
			areAllItemsEnabled();
		}

		@Override
		public void notifyDataSetChanged() {
		
			// recycleBitmapRes runs before every change notification.
			recycleBitmapRes();
			super.notifyDataSetChanged();
		}
		
	}
	
	Boolean bHaveMore()
	{
		// True while pageIndex is at most totalCount divided by pageSize, rounded up. Example with
		// pageSize 7 and totalCount 10: page 1 gives 7 <= 16, page 2 gives 14 <= 16, page 3 gives
		// 21 <= 16, false, so two pages are fetched. With totalCount 0, 7 <= 6 is false and no
		// further page is requested.
		return pageIndex*pageSize <= totalCount+pageSize-1? true:false;
	}
	
	void getMoreList(int report)
	{
		// Asks for page pageIndex, pageSize reports long, for the user's alliance and the given
		// report value, passing reply code 2252.
		Orderbroadcast.sendCommand(context, 2252, "getallyreports", user.getAllyID(),report,pageIndex,pageSize);
	}
	
	public Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case UPDATEUI:
				// Moves to the next page while bHaveMore holds; with 10 reports, after page 2
				// arrives pageIndex becomes 3 and scrolling stops requesting.
				if(bHaveMore())
				{
					pageIndex +=1; 
				}
				isRefreshing = false;
				UpdateUI();
				break;
			case NODATE:
				
				break;
			// Posted once by the constructor to fetch page 1.
			case GETLIST:
				getMoreList(reportId);
				break;
				default:
				break;
			}
		}
	};
}
