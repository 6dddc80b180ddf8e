/*
 * Shows a paged player ranking that loads more rows as the user scrolls to the end, and can jump
 * to a player name or a rank number or switch between four ranking periods. Each load goes through
 * the handler. A GETDATA message disables the search button and sends a server command, and its
 * reply comes back as UPDATEUI, which parses the page, appends or replaces rows, advances
 * pageIndex and re-enables the button. While btn_search is disabled a request is in flight, and
 * the scroll listener only asks for the next page while it is enabled.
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

public class TopPlayerActivity extends CustomizeListActivity implements AbsListView.OnScrollListener
{
	private UserRankAdapter adapter;
	/**
	 * pageIndex is the 1-based page to request next. totalCount is the row total from the last
	 * reply, or 10 before the first reply arrives.
	 */
	private int pageSize = 10;
	private int totalCount = 10;
	private int pageIndex = 1;
	private final int UPDATEUI = 2;
	private final int GETDATA = 3;
	/**
	 * Set by the search button. The next UpdateUI replaces the rows instead of appending, scrolls
	 * back, and clears the flag.
	 */
	private Boolean isSearch = false;
	/**
	 * "*" is sent whenever no name is searched, as on rank jumps and period changes.
	 */
	private String searchName = "*";
	/**
	 * 0 selects the getuserrank command and the population column. 1, 2 and 3 go through
	 * gettopbytime and show attack points.
	 */
	private int timeType = 2;
	private Button btn_search;
	private ProgressBar bar;
	private String userName;
	private boolean enableSNS = false;
	/**
	 * Set on a period change so the next UpdateUI drops the old period's rows once.
	 */
	private boolean isClean;
	/**
	 * Stays false until the first reply is handled. It decides whether UPDATEUI builds the adapter
	 * and whether UpdateUI attaches it or fills it.
	 */
	Boolean created = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.top_list);
		enableSNS = Utils.isEnableSNS();
		userName = this.getUser_2().getUsername();
		getListView().setOnScrollListener(this);
		final TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(getTitle(getString(R.string.tex_67)));
		bar = (ProgressBar) findViewById(R.id.progress_bar);
		btn_search = (Button) findViewById(R.id.toplist_search);
		btn_search.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				EditText rank_txt = (EditText) findViewById(R.id.top_list_rank);
				EditText name_txt = (EditText) findViewById(R.id.toplist_name);
				String sName = name_txt.getText().toString().trim();
				String strRank = rank_txt.getText().toString();
				// At least one field must be filled. If both are filled, the name search wins and
				// the rank is ignored.
				if (!sName.trim().equals("") || !strRank.trim().equals(""))
				{
					btn_search.setEnabled(false);
					isSearch = true;
					if (!sName.trim().equals(""))
					{
						searchName = sName;
						pageIndex = 1;
						handler.sendEmptyMessage(GETDATA);
					}
					else
					{
						if (!strRank.trim().equals(""))
						{
							// A rank that is not a number re-enables search and does nothing.
							int rank;
							try {
								rank = Integer.parseInt(strRank.trim());
							} catch (NumberFormatException e) {
								btn_search.setEnabled(true);
								isSearch = false;
								return;
							}
							// A rank jump loads the page that holds that rank and clears any name
							// filter, so the page is unfiltered.
							pageIndex = Utils.getRankPageIndex(rank, pageSize);
						}
						else
						{
							pageIndex = 1;
						}
						searchName = "*";
						handler.sendEmptyMessage(GETDATA);
					}

				}
			}
		});
		Button btn_close = (Button) findViewById(R.id.toplist_close);
		btn_close.setOnClickListener(new Button.OnClickListener() // 退出
		{
			public void onClick(View v)
			{
				TopPlayerActivity.this.finish();
			}
		});

		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Radio ids map to periods as radio3 to 1, radio0 to 2, radio1 to 3 and radio2 to
				// 0, and the title changes to match.
				switch (checkedId) {
				case R.id.radio3:
					timeType = 1;
					tv.setText(getTitle(getString(R.string.tex_68)));
					break;
				case R.id.radio0:
					timeType = 2;
					tv.setText(getTitle(getString(R.string.tex_67)));
					break;
				case R.id.radio1:
					timeType = 3;
					tv.setText(getTitle(getString(R.string.tex_66)));
					break;
				case R.id.radio2:
					timeType = 0;
					tv.setText(getTitle(getString(R.string.tex_65)));
					break;
				}
				// A new period restarts at page 1 with no name filter and clears the list when its
				// reply arrives.
				isClean = true;
				searchName = "*";
				pageIndex = 1;
				handler.sendEmptyMessage(GETDATA);
			}
		});
		getListView().setItemsCanFocus(false);
		// The first load runs at once, so the list fills without any user action.
		handler.sendEmptyMessage(GETDATA);
	}

	public String getTitle(String title)
	{
		// Fills the two placeholders of tex_64 with tex_62 and the given period title.
		return getString(R.string.tex_64, getString(R.string.tex_62), title);
	}

	LinearLayout loadingLayout;
	private ProgressBar progressBar;

	/**
	 * Called only from the first UpdateUI, before setListAdapter, because older Android versions
	 * accept ListView footers only before an adapter is set.
	 */
	void addRefreshfoot()
	{
		LinearLayout searchLayout = new LinearLayout(this);
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);

		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		searchLayout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(this);
		textView.setText(getResources().getString(R.string.loading));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		searchLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		searchLayout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);

		this.getListView().addFooterView(loadingLayout);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// A tap on the loading footer has a position past the last row, so getItem returns null
		// and nothing opens.
		UserRank rank = adapter.getItem(position);
		if (rank != null)
		{
			Intent intent = new Intent();
			// The pattern drops a trailing parenthesised part and the spaces before it, so "Bob
			// (Lions)" sends "Bob".
			intent.putExtra("username", rank.getUsername().split("\\s*\\(.*\\)")[0]);
			intent.setClass(TopPlayerActivity.this, HeroActivity.class);
			startActivity(intent);
		}
	}

	protected String getName(String name)
	{
		return name.split("\\s*\\(.*\\)")[0];
	}

	@Override
	public void dispactch(Message msg, String[] strs)
	{
		switch (msg.what) {
		case UPDATEUI:
			// From the parsed reply, arrData[0] is used as the total row count and arrData[2] as
			// the JSON list of rows.
			String[] arrData = Utils.getRankData(strs[0]);
			totalCount = Integer.parseInt(arrData[0]);
			ArrayList<UserRank> ls = (ArrayList<UserRank>) JsonParseUtil.parse(arrData[2], UserRank.class);
			// The task under key 2 is reported once with status 3, then removed from the map so
			// later pages do not report it again.
			Map<Integer, TaskItem> map=MGameApplication.Instance().getUser_2().getTaskMap();
			if(map!=null){
				TaskItem task=map.get(2);
				if(task!=null){
					Orderbroadcast.sendCommand("updatetaskstatus", task.getTaskID(), 3);
					task.setTaskStatus(3);
					map.remove(2);
				}
			}
			// On the first reply the adapter is built over ls itself, so those rows show without
			// any add calls.
			if (!created)
				adapter = new UserRankAdapter(TopPlayerActivity.this, ls);
			// With totalCount 25 and pageSize 10, loading page 3 gives 30 <= 34, so pageIndex
			// becomes 4. The next check gives 40 > 34, and no further page is fetched.
			if (bHaveMore())
				pageIndex++;
			UpdateUI(ls);
			btn_search.setEnabled(true);
			break;
		case GETDATA:
			btn_search.setEnabled(false);
			// Period 0 uses getuserrank with three arguments. The other periods add 3 and timeType
			// for gettopbytime. Either reply returns as UPDATEUI.
			if (timeType == 0)
				Orderbroadcast.sendCommand(TopPlayerActivity.this, UPDATEUI, "getuserrank", new Object[] { searchName,
						pageIndex, pageSize });
			else
				Orderbroadcast.sendCommand(TopPlayerActivity.this, UPDATEUI, "gettopbytime", new Object[] { searchName,
						pageIndex, pageSize, 3, timeType });
			break;
		default:
			break;
		}
	}

	synchronized void UpdateUI(ArrayList<UserRank> list)
	{
		// On later replies the rows are appended, unless a search or a period change asked for a
		// clean list first.
		if (created)
		{
			if (isSearch)
				adapter.clear();
			if (isClean) {
				adapter.clear();
				isClean = false;
			}
			for (UserRank r : list)
			{
				adapter.add(r);
			}
			if (isSearch)
			{
				// A search result starts at its first row, so the list is scrolled back.
				getListView().scrollTo(1, 0);
				isSearch = false;
			}
		}
		else
		{
			// The first reply swaps the spinner for the list and attaches the footer and the
			// adapter, in that order.
			bar.setVisibility(View.GONE);
			addRefreshfoot();
			setListAdapter(adapter);
			created = true;
		}
		// The loading footer goes once the last page is in, for example when totalCount is 25 and
		// the last row has rank 25, or when a page comes back empty.
		if ((list.size() == 0 || totalCount <= list.get(list.size() - 1).getRankID())
				&& getListView().getFooterViewsCount() > 0)
			getListView().removeFooterView(loadingLayout);
	}

	Boolean bHaveMore()
	{
		// This holds while pageIndex is at most the page count rounded up, for example 3 pages for
		// 25 rows of 10.
		return pageIndex * pageSize <= totalCount + pageSize - 1 ? true : false;
	}

	private Boolean shouldRefresh;

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// This is recomputed on every scroll callback. It becomes true only when the last
		// position, the footer while it is attached, is on screen and more pages remain.
		shouldRefresh = false;
		if ((firstVisibleItem + visibleItemCount) == totalItemCount)
		{
			if (bHaveMore())
				shouldRefresh = true;
			else
				shouldRefresh = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int state)
	{
		// A fetch needs the list to settle and the button to be enabled, so no second request is
		// sent while one is pending.
		if (shouldRefresh && btn_search.isEnabled() && state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			handler.sendEmptyMessage(GETDATA);
		}
	}

	class UserRankAdapter extends ArrayAdapter<UserRank>
	{
		private final static int mResource = R.layout.topplayer_row;
		protected LayoutInflater mInflater;
		/**
		 * This is the same list that is passed to the superclass, and getItem reads from it.
		 */
		List<UserRank> ranklist = null;

		public UserRankAdapter(Context context, List<UserRank> objects)
		{
			super(context, mResource, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ranklist = objects;

		}

		class Holder
		{
			TextView rank;
			TextView pop;
			TextView cities;
			TextView name;
			TextView ally;
			ImageView avatar;
		}

		@Override
		public View getView(int pos, View v, ViewGroup p)
		{
			Holder holder;
			View view = v;
			// Row views are inflated once and their child views are cached in a Holder on the tag,
			// so recycled rows skip the lookups.
			if (view == null)
			{
				view = mInflater.inflate(R.layout.topplayer_row, null);
				holder = new Holder();
				holder.rank = (TextView) view.findViewById(R.id.topplayer_top);
				holder.name = (TextView) view.findViewById(R.id.topplayer_name);
				holder.cities = (TextView) view.findViewById(R.id.topplayer_cities);
				holder.pop = (TextView) view.findViewById(R.id.topplayer_population);
				holder.ally = (TextView) view.findViewById(R.id.topplayer_ally);
				holder.avatar = (ImageView) view.findViewById(R.id.player_avatar);
				view.setTag(holder);
			}
			else
			{
				holder = (Holder) view.getTag();
			}
			UserRank rank = getItem(pos);
			if (rank != null)
			{
				holder.rank.setText("" + rank.getRankID());
				holder.name.setText(rank.getUsername());
				if (rank.getAllianceName() != null && !rank.getAllianceName().equals(""))
					holder.ally.setText(Html.fromHtml(String.format(getResources().getString(R.string.toplist_ally_format),
							rank.getAllianceName())));
				else
					holder.ally.setText("");
				// The second column follows the current period: population for period 0, and
				// attack points in parentheses otherwise.
				if (timeType == 0)
					holder.pop.setText(Html.fromHtml(String.format(getResources()
							.getString(R.string.toplist_pop_format), "" + rank.getPopulation())));
				else
					holder.pop.setText("(" + rank.getAttackPoint() + ")");
				holder.cities.setText(Html.fromHtml(String.format(getResources().getString(
						R.string.toplist_city_format), "" + rank.getVillages())));
				// The signed-in user's own row is shown with a red name.
				if (userName.equals(rank.getUsername()))
					holder.name.setTextColor(Color.RED);
				else
					holder.name.setTextColor(Color.WHITE);
				holder.ally.setTextColor(Color.YELLOW);
				// Avatars are only touched when SNS is enabled. Bound players get a download by
				// their name without the parenthesised part, and the others get the default player
				// icon.
				if (enableSNS)
				{
					if (rank.getBind() > 0)
					{
						String avatarUrl = Utils.getAvatarUrl(getName(rank.getUsername()), 2);
						new ImageDownloadTask().execute(avatarUrl, holder.avatar);
					}
					else
					{
						holder.avatar.setImageResource(R.drawable.tab_player);
					}
				}
			}
			return view;
		}

		@Override
		public UserRank getItem(int position)
		{
			// Positions at or past the list's size return null instead of throwing.
			return position < ranklist.size() ? ranklist.get(position) : null;
		}
	}
}
