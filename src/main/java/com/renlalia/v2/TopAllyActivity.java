/*
 * Paged alliance ranking list. Every fetch goes through handler message GETDATA, which sends
 * getallyrank when timeType is 0, or gettopbytime with type and timeType otherwise. The reply
 * returns as UPDATEUI, which parses the total count and the page, completes task 2 if it is
 * pending, advances pageIndex and feeds UpdateUI. Searching by name or rank, switching period with
 * the radio group, and scrolling to the bottom each reset or advance searchName and pageIndex
 * before a fetch. btn_search is disabled from GETDATA until UPDATEUI, and its enabled state
 * doubles as the in-flight check that keeps scroll loads from overlapping.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import com.renlalia.client.AllyRank;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.TaskItem;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopAllyActivity extends CustomizeListActivity implements AbsListView.OnScrollListener {
	/**
	 * pageIndex is the next page to request, starting at 1; totalCount is replaced by the server's
	 * count on each reply.
	 */
	private int pageSize = 10;
	private int totalCount = 10;
	private int pageIndex = 1;
	private final int UPDATEUI = 2;
	private final int GETDATA = 3;
	/** 是否可以获取下一页数据 */
	private Boolean shouldRefresh;
	/**
	 * Set by the search button so the next reply replaces the list and resets the scroll; cleared
	 * in UpdateUI.
	 */
	private Boolean isSearch = false;
	/** 是否清除数据 */
	private boolean isClean;
	private UserRankAdapter adapter;

	private ProgressBar bar;
	/**
	 * "*" means no name filter; rank searches and period changes restore it.
	 */
	private String searchName="*";
	private Button btn_search;
	private int type;
	
	/**
	 * 0 selects the getallyrank request; 1, 2 and 3 go to gettopbytime. It starts at 2 to match
	 * radio0.
	 */
	private int timeType = 2;
	LinearLayout loadingLayout;

	private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.top_list);
        getListView().setOnScrollListener(this);
        
        Bundle bun = this.getIntent().getExtras();
        // Falls back to 3 when no type extra is given; getTitle and the rows treat 3 like any type
        // other than 4, 5 or 6.
        type = bun.getInt("type", 3);
        final TextView tv = (TextView) findViewById(R.id.title);
        
        tv.setText( getTitle(this.getString(R.string.tex_67)));
        bar = (ProgressBar) findViewById(R.id.progress_bar);
        
        btn_search = (Button)findViewById(R.id.toplist_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText rank_txt = (EditText)findViewById(R.id.top_list_rank);
				EditText name_txt = (EditText)findViewById(R.id.toplist_name);
				String sName = name_txt.getText().toString().trim();
				String strRank = rank_txt.getText().toString();
				// With both fields blank nothing is sent and the button stays enabled.
				if(sName.trim().equals("") && strRank.trim().equals("")) return;
				btn_search.setEnabled(false);
				isSearch = true;
				int rank = 0;
				// A name takes precedence over a rank when both are filled, and the search
				// restarts at page 1.
				if(!sName.trim().equals("")){
					
					searchName = sName;
					pageIndex = 1;
					handler.sendEmptyMessage(GETDATA);
				
				}else{
					//指定区间
					if(!strRank.trim().equals("")){
						// Text that is not a number, such as one too long for an int, re-enables
						// search and does nothing. The rank is turned into the page that holds it.
						try {
							rank = Integer.parseInt(strRank.trim());
						} catch (NumberFormatException e) {
							btn_search.setEnabled(true);
							isSearch = false;
							return;
						}
						pageIndex = Utils.getRankPageIndex(rank,pageSize);
						
					}else{
						pageIndex = 1;
					}
					
					// A rank lookup clears any name filter so the page comes from the full list.
					searchName = "*";
					handler.sendEmptyMessage(GETDATA);
					
				}
			}
		});
        
        Button btn_close = (Button)findViewById(R.id.toplist_close);
        btn_close.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				TopAllyActivity.this.finish();
			}
		});
        
        RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup1);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio0 gives timeType 2, radio1 gives 3, radio2 gives 0 and radio3 gives 1.
				switch (checkedId) {
				case R.id.radio0:
					timeType = 2;
					tv.setText(getTitle(TopAllyActivity.this.getString(R.string.tex_67)));
					break;
				case R.id.radio1:
					timeType = 3;
					tv.setText(getTitle(TopAllyActivity.this.getString(R.string.tex_66)));
					break;
				case R.id.radio2:
					timeType = 0;
					tv.setText(getTitle(TopAllyActivity.this.getString(R.string.tex_65)));
					break;
				case R.id.radio3:
					timeType = 1;
					tv.setText(getTitle(TopAllyActivity.this.getString(R.string.tex_68)));
					break;
				}
				
				// isClean makes UpdateUI drop the old rows before adding the new period's first
				// page.
				isClean = true;
				searchName = "*";
				pageIndex = 1;
				handler.sendEmptyMessage(GETDATA);
			}
        } );
        
        getListView().setItemsCanFocus(false);
        // First fetch; its reply builds the adapter.
        handler.sendEmptyMessage(GETDATA);
    }
    
    public String getTitle(String val){
    	
    	// Type 6, type 4 and every other type each pick a different first argument for the tex_64
    	// format, and val fills the second.
    	if(type==6){
    		return  this.getString(R.string.tex_64, this.getString(R.string.tex_62), val);
    	}
    	else if(type ==4){
    		return this.getString(R.string.tex_64, this.getString(R.string.send_troop_attack), val);
    	}
    	else{
    		return this.getString(R.string.tex_64, this.getString(R.string.toptab_defend), val);
    	}
    	
    }
    
	/**
	 * Builds the loading footer shown under the list while more pages remain; UpdateUI adds it
	 * once and removes it when the last page is reached.
	 */
	void addRefreshfoot() {
		LinearLayout searchLayout = new LinearLayout(this);
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		searchLayout.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView textView = new TextView(this);
		textView.setText(getResources().getString(R.string.loading));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		searchLayout.addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		searchLayout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
		getListView().addFooterView(loadingLayout);
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// getItem returns null for the footer position, which equals the list size, so taps on the
    	// footer are ignored.
    	AllyRank rank = adapter.getItem(position);
    	if(rank != null){
    		//open alliance info panel
			Intent intent  = new Intent();
			intent.putExtra("allyId", rank.getAllianceID());
			intent.setClass(this, AllyActivity.class);
			this.startActivity(intent);
    	}
    }
    @Override
    public void dispactch(Message msg, String [] datas) {
    	switch (msg.what) {
    	case UPDATEUI:
    		// Utils.getRankData splits the reply; slot 0 holds the total row count and slot 2 the
    		// JSON page.
    		String[] arrData = Utils.getRankData(datas[0]);
    		totalCount = Integer.parseInt(arrData[0]);
    		ArrayList<AllyRank> ls = (ArrayList<AllyRank>)JsonParseUtil.parse(arrData[2], AllyRank.class); 
			// Task 2 is marked status 3 on the server and locally, then removed from the map so
			// later replies skip it.
			Map<Integer, TaskItem> map = MGameApplication.Instance()
					.getUser_2().getTaskMap();
			if (map != null) {
				TaskItem task = map.get(2);
				if (task != null) {
					Orderbroadcast.sendCommand("updatetaskstatus", task.getTaskID(),
							3);
					task.setTaskStatus(3);
					map.remove(2);
				}
			}
			// Only the first reply builds the adapter, around that reply's list; later pages are
			// added in UpdateUI.
			if(!created){
				adapter = new UserRankAdapter(this, ls);
			}
			// Advance only while the current page is in range. With totalCount 25 and pageSize 10,
			// pages 1 to 3 each advance, and pageIndex stops at 4.
			if(bHaveMore()){
				pageIndex++;
			}
			UpdateUI(ls);
			// Re-enabling marks the request as finished, so scrolling may fetch again.
			btn_search.setEnabled(true);
			break;
		
    	case GETDATA: //取得数据
    		// Stays disabled until UPDATEUI runs.
    		btn_search.setEnabled(false);
    		if(timeType==0){
    			Orderbroadcast.sendCommand( this, UPDATEUI, "getallyrank",  
    					new Object[]{ searchName, pageIndex, pageSize});
    		}
    		else{
    			Orderbroadcast.sendCommand( this, UPDATEUI, "gettopbytime",  
    					new Object[]{ searchName, pageIndex, pageSize, type, timeType});
    		}
    		
    		break;
    	}
	}
    
    Boolean created = false;
    /**
     * On the first call the adapter already holds the list, so this call only hides the spinner,
     * adds the footer and attaches the adapter. The footer is added before setListAdapter because
     * older ListView versions reject addFooterView after an adapter is set. Later calls append
     * rows, clearing them first for a search or a period change.
     */
    synchronized void UpdateUI(ArrayList<AllyRank> list){
    	if(created){
    		if(isSearch){
    			adapter.clear();
    		}
    		if (isClean){
				adapter.clear();
				isClean = false;
			}
	    	for(AllyRank r : list){
	    		adapter.add(r);
	    	}
	    	
	    	if(isSearch){
	    		getListView().scrollTo(1, 0);
	    		isSearch = false;
	    	}
    	}else{
    		bar.setVisibility(View.GONE);
    		addRefreshfoot();
        	//listview setting Adapter
        	setListAdapter(adapter);
        	created = true;
    	}
    	// The footer goes once the page is empty or its last rankID reaches totalCount, for
    	// example rank 25 of 25, so no loading row stays under the final entry.
    	if(list.size() == 0 || totalCount <= list.get(list.size() - 1).getRankID()){
    		if (getListView().getFooterViewsCount() > 0)
				getListView().removeFooterView(loadingLayout);
		}
    	
    }
    
    /**
     * The test pageIndex*pageSize <= totalCount+pageSize-1 is pageIndex <=
     * ceil(totalCount/pageSize). For totalCount 25 and pageSize 10 the limit is 34, so page 3 (30)
     * passes and page 4 (40) fails. A totalCount of 0 gives 9, so even page 1 fails.
     */
    Boolean bHaveMore(){
    	return (pageIndex* pageSize )<= totalCount+pageSize-1 ?true:false;	
    }
    
    @Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
    	
		shouldRefresh = false;
		// The last row is on screen when the first visible position plus the visible count reaches
		// the total, which includes the footer.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			if(bHaveMore()) shouldRefresh = true;
			else  shouldRefresh =false;
		}
	}
    
    @Override
	public void onScrollStateChanged(AbsListView v, int state) {
		// Loads only once scrolling stops, more pages exist and no request is pending.
		if (shouldRefresh && btn_search.isEnabled() && state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			handler.sendEmptyMessage(GETDATA);
		}
	}
	
    class UserRankAdapter extends ArrayAdapter<AllyRank> {
    	private static final int mResource = R.layout.topally_row;
    	List<AllyRank> ranklist = null;
    	
    	protected LayoutInflater mInflater;
    	public UserRankAdapter(Context context, List<AllyRank> objects ) {
			super(context, mResource, objects);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ranklist = objects;
		}
    	
		@Override
		public View getView(int pos, View v, ViewGroup p) {
			Holder holder;
			if(v==null){
				v = mInflater.inflate(mResource, null);
				holder = new Holder();
				holder.rank = (TextView)v.findViewById(R.id.topally_top);
				holder.name = (TextView)v.findViewById(R.id.topally_allianceName);
				holder.members = (TextView)v.findViewById(R.id.topally_members);
				holder.avg = (TextView)v.findViewById(R.id.topally_avgPopulation);
				holder.countryIcon = (ImageView)v.findViewById(R.id.ally_country);
				v.setTag(holder);
			}else{
				holder = (Holder) v.getTag();
			}
			AllyRank rank = this.getItem(pos);
			if(rank != null){
				holder.rank.setText( "" + rank.getRankID());		
				holder.name.setText( rank.getAllianceName());
				
				Drawable d = rank.getCountryIcon();
				if(null != d)
				{
					holder.countryIcon.setVisibility(View.VISIBLE);
					holder.countryIcon.setImageDrawable(d);
				}
				else
				{
					holder.countryIcon.setVisibility(View.GONE);
				}
				// timeType 0 shows member counts and hides the points line. Other periods show
				// village counts, plus defend points for type 5 or attack points for type 4, with
				// the points line hidden for any other type.
				if(timeType==0){
					holder.avg.setVisibility(View.GONE);
					Spanned tmp = Html.fromHtml(String.format(getResources().getString(R.string.toplist_member_format), rank.getMembers()));
					holder.members.setText(tmp);
				}
				else{
					holder.avg.setVisibility(View.VISIBLE);
					if(type==5){
						Spanned tmpavg = Html.fromHtml(String.format(getResources().getString(R.string.toplist_attack_format),rank.getDefendPoint()));
						holder.avg.setText(tmpavg);
					}else if(type==4){
						Spanned tmpavg = Html.fromHtml(String.format(getResources().getString(R.string.toplist_attack_format),rank.getAttackPoint()));
						holder.avg.setText(tmpavg);
					}
					else{
						holder.avg.setVisibility(View.GONE);
					}
					Spanned tmp = Html.fromHtml(String.format(getResources().getString(R.string.toplist_member_format), rank.getVillages()));
					holder.members.setText(tmp);
				}
			}			
			return v;
		}
		
	    @Override
		public AllyRank getItem(int position) {
		  // Reads from the list given to the constructor and returns null at or past its end
		  // instead of throwing.
		  return (position < ranklist.size() ) ? ranklist.get(position) :null;
		}
	    
	    class Holder{
	    	TextView rank, name, members, pop, avg;
	    	ImageView countryIcon;
	    }
    }

}
