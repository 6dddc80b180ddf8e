/*
 * Shows one category of reports as a paged list and lets the user select and delete them in bulk.
 * The category comes from the "report_type" extra and doubles as the message code for page
 * replies. onCreate posts GETREPORT2, and dispactch sends a "getreports2" command keyed by
 * reportType. The reply, handled in dispactch, fills isSelected, builds or extends UserRankAdapter
 * and advances pageIndex. Scrolling to the list end asks for the next page while pageLoading is
 * false. In delete mode, checkbox state lives in isSelected, and confirming sends "deletereports"
 * keyed by reportType + 868, whose reply resets paging and reloads from page one.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.ReportInfo2;

import hy.ysg.uc.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportActivity extends CustomizeListActivity implements
		OnScrollListener {

	
	private UserRankAdapter adapter;
	/**
	 * pageIndex is the next page to request, starting at 1. totalCount is the server's report
	 * total; its initial 10 is replaced by the first reply.
	 */
	private int pageSize = 10;
	private int totalCount = 10;
	private int pageIndex = 1;
	private boolean pageLoading = false;
	/**
	 * Local message codes. dispactch tests msg.what against reportType, reportType + 9259 and
	 * reportType + 868 before these, so none of them may equal one of those values; with report
	 * types 1 to 4 they don't.
	 */
	private final int OPENDELETE = 13;
	private final int CANCLE = 16;
	private final int GETREPORT2 = 17;
 
	private int reportType = 2;
	private ReportInfo2 info;
	private boolean isOpenDelete = false;
	/**
	 * Maps report id to checked state. Only loaded reports get an entry, so select-all and the
	 * delete list only see ids already paged in.
	 */
	private Map<Integer, Boolean> isSelected;
	private boolean selectAll = false;
	private LinearLayout layout_manager;// 管理按钮的父类
	LinearLayout layout_delele;// 删除界面父类
	Button btn_ok;// 确认按钮
	private Button btn_manager;// 管理按钮
	Boolean created = false;// 当tab点击或者重新回到这个屏幕时会不停的生产，这个标记用来判断是否已经生存
	LinearLayout loadingLayout;// 加载条
	private Boolean shouldRefresh;
	private ProgressBar bar;// 初始加载条
	private ProgressBar progressBar;// 刷新条
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Set before super.onCreate so the flag is already in place while the base class's
		// onCreate runs.
		isMuliti=true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_list);
		// Requires extras carrying "report_type"; without any extras getExtras() returns null and
		// this line throws. ReportTabActivity passes 1 to 4.
		reportType = getIntent().getExtras().getInt("report_type");
		getListView().setOnScrollListener(this);
		getListView().setLongClickable(true);
		// 异步加载时显示的加载条
		bar = (ProgressBar) this.findViewById(R.id.progress_bar);
		isSelected = new HashMap<Integer, Boolean>();
		btn_manager=(Button)findViewById(R.id.report_manager_btn);
		// Stays disabled until the first non-empty page arrives, so delete mode can't open before
		// the adapter exists.
		btn_manager.setEnabled(false);
		btn_manager.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(OPENDELETE);
			}
		});
		// Requests page 1 through the handler; dispactch takes it from there.
		handler.sendEmptyMessage(GETREPORT2);
	}

	/**
	 * 添加刷新条
	 */
	void addRefreshfoot() {
		// Builds the footer row, a spinner beside loading text, centered. It stays while more
		// pages remain and is removed by UpdateUI once all reports are loaded.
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

	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A footer added with addFooterView(View) carries null data, so clicks on the loading row
		// give null and are ignored. The clicked item is also kept in the info field, which the
		// reportType + 9259 branch of dispactch removes from the adapter.
		info = (ReportInfo2) l.getItemAtPosition(position);
		if (info != null) {
			if (isOpenDelete) {
				Holder hd = (Holder) v.getTag();
				// In delete mode a row click toggles the checkbox; the checkbox's own listener
				// also writes isSelected, and this put records the same value.
				hd.cb.toggle();
				isSelected.put(info.getId(), hd.cb.isChecked());
			} else {
			// 设置已读标识
			if (!info.getRed()) {
				// Marks the report read locally so getView switches to the read icon before the
				// detail screen opens.
				info.setRed(true);
				adapter.notifyDataSetChanged();
			}
			Intent intent=new Intent();
			intent.setClass(this,ReportDetailActivity.class);
			intent.putExtra("reportID", info.getId());
			intent.putExtra("title", info.getTitle());
			intent.putExtra("flag", true);
			startActivity(intent);
			}
			
		}
	}

	public void dispactch(Message msg, String[] args) 
	{		
		int whichPage =reportType;
		// Page replies carry reportType as their code, the same value passed as the first argument
		// of the getreports2 command.
		if (whichPage == msg.what) 
		{
			pageLoading = false;
			// The split reply holds the total count at element 0 and the JSON list of reports at
			// element 1.
			String[] arrData = Utils.getMailDate(String.valueOf(args[0]));
			totalCount = Integer.parseInt(arrData[0]);

			ArrayList<ReportInfo2> ls = (ArrayList<ReportInfo2>) JsonParseUtil.parse(arrData[1],
					ReportInfo2.class);
			int size=ls.size();
			if(ls.size()!=0)
				{
			for (int i = 0; i < size; i++) 
			{
				ReportInfo2 info = ls.get(i);
				// New ids take the current select-all state, so pages loaded after Select All
				// arrive already checked.
				isSelected.put(info.getId(), selectAll);
			}
			// The adapter is built only from the first page; later pages are appended by UpdateUI.
			if(!created)
				{
				adapter= new UserRankAdapter(this,ls);
				}
			
			// Tested with the page just received, so after the last page pageIndex points one past
			// it and later scroll checks fail.
			if (bHaveMore()) {
				pageIndex++;
			}
			
			UpdateUI(ls);
				if(btn_ok!=null)
					btn_ok.setEnabled(true);
				btn_manager.setEnabled(true);
				}
			else
				{
				// An empty page replaces the whole layout with a placeholder screen showing the
				// tribe icon and a message, so the list and its buttons leave the screen.
				this.setContentView(R.layout.newplaydialog);
				ImageView iv=(ImageView)findViewById(R.id.img);
				iv.setImageDrawable(this.getGameResource().getTribeDrawableIc4(getUser_2().getTrideID()) );
				
				
				
				TextView title=(TextView)findViewById(R.id.titel);
				title.setText(this.getString(R.string.str_72,this.getString(R.string.allay_report)));
				
				TextView content=(TextView)findViewById(R.id.content);
				content.setText(this.getString(R.string.str_77));
				
				}
		}
		else if((reportType+9259)==msg.what)//delete
			{
			if(adapter!=null&&this.info!=null)
				{
				adapter.remove(this.info);
				}
			}
		else if((reportType+868)==msg.what)// 删除完成后重新加载
		{
			// Reply to deletereports: resets paging and selection and reloads from page 1.
			// Clearing created makes the next reply build a new adapter, and the footer is removed
			// first because UpdateUI adds a new one when created is false.
			if(btn_ok!=null)
			{
				created=false;
				pageIndex=1;
				isSelected=new HashMap<Integer, Boolean>();
				btn_ok.setEnabled(false);
				btn_manager.setEnabled(false);
				if(getListView().getFooterViewsCount() > 0)
					{
					getListView().removeFooterView(loadingLayout);
					}
				handler.sendEmptyMessage(GETREPORT2);
			}
		}
		else
		switch (msg.what) {
		case OPENDELETE:
			openDelete();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case CANCLE:
			btn_ok.setEnabled(true);
			break;
		case GETREPORT2:
		    // The request code is reportType, which routes the reply to the page branch above;
		    // pageIndex and pageSize pick the page.
		    Orderbroadcast.sendCommand(this, reportType, "getreports2",(Object)reportType,  (Object)pageIndex,  (Object)pageSize);
			break;
		}
	}

	/**
	 * 设置选择，包括举报方式，时间
	 */
	void openSelectType() {
		// Shows a dialog with a spinner and four category checkboxes, kept open after its positive
		// button by way of a private Dialog field.
		LayoutInflater factory = LayoutInflater.from(this);// 提示框
		final View view = factory.inflate(R.layout.report_delete_layout, null);
		final Spinner sp = (Spinner) view.findViewById(R.id.report_day);
		String[] strobj = getResources().getStringArray(
				R.array.reort_accept_need);
		ArrayAdapter sa = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, strobj);
		sp.setAdapter(sa);
		final CheckBox cb1 = (CheckBox) view.findViewById(R.id.report_attack);
		final CheckBox cb2 = (CheckBox) view
				.findViewById(R.id.report_investingation);
		final CheckBox cb3 = (CheckBox) view.findViewById(R.id.report_support);
		final CheckBox cb4 = (CheckBox) view
				.findViewById(R.id.report_transport);
		
		try 
		{
			Builder b = new AlertDialog.Builder(this).setTitle(getString(R.string.msg_160));
					
					
			b.setView(view);
			final AlertDialog a = b.create();
			// AlertDialog's superclass is Dialog. Clearing its private mShowing flag makes the
			// dismiss that follows a button click return early; setting it back lets a.dismiss()
			// close the dialog. If the field can't be found, the catch below prints the error and
			// no dialog is shown.
			final Field field = a.getClass().getSuperclass().getDeclaredField(
					"mShowing");
			field.setAccessible(true);
			a.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.server_btnOK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							try {
								field.set(a, false);
								// Only the first checked box counts, giving 2, 4, 3 or 1 in that
								// order, the same codes ReportTabActivity passes as report_type;
								// with none checked, type stays 0.
								int type = 0;
								if (cb1.isChecked()) {
									type += 2;
								} else if (cb2.isChecked()) {
									type += 4;
								} else if (cb3.isChecked()) {
									type += 3;
								} else if (cb4.isChecked()) {
									type += 1;
								}
								// The switch has only a default case, so every spinner position
								// opens the confirmation dialog.
								switch (sp.getSelectedItemPosition()) {
								default:
									new AlertDialog.Builder(ReportActivity.this)
											.setTitle(getString(R.string.msg_149))
											.setPositiveButton(
													getString(R.string.msg_150),
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															try {
																// Confirming restores mShowing, then dismisses the
																// outer dialog.
																field.set(a,
																		true);
															} catch (IllegalArgumentException e) {																	
																	 e.printStackTrace();
															} catch (IllegalAccessException e) {
																e.printStackTrace();
															}
															a.dismiss();
														}
													})
											.setNeutralButton(
													getString(R.string.msg_151),
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int whichButton) {

														}
													}).show();
								}

							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}

						}
					});
			a.show();

			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	void openDelete() {
		// Views and listeners are looked up and wired only on the first call; later calls just
		// swap the bars and enable OK.
		isOpenDelete = true;
		if (layout_manager == null) {
			//选择删除的操作界面
			layout_manager = (LinearLayout) findViewById(R.id.layout_manager);
			layout_delele = (LinearLayout) findViewById(R.id.layout_delete);
			btn_ok = (Button) findViewById(R.id.report_detele_ok);
			//确认按钮
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled while confirming. It is enabled again by CANCLE, by the
					// empty-selection path, or when the reloaded page arrives.
					btn_ok.setEnabled(false);
					Iterator<Integer> iterator = isSelected.keySet()
							.iterator();
					int id = 0;
					// 拼接串
					final StringBuilder sb = new StringBuilder();
					while (iterator.hasNext()) {
						id = iterator.next();
						if (isSelected.get(id)) {
							sb.append(id);
							sb.append(",");
						}
					}
					if (sb.length() > 0) {
						sb.deleteCharAt(sb.length() - 1);
						String msg;

						msg = getString(R.string.msg_168);

						// 是否确认删除
						Builder b = new AlertDialog.Builder(ReportActivity.this)
								.setTitle(
										getResources().getString(
												R.string.loading_71)).setMessage(
										msg);
						b.setPositiveButton(
								getResources().getString(
										R.string.server_btnOK),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Request code reportType + 868 brings the reply to the
										// reload branch of dispactch.
										Orderbroadcast.sendCommand(
												ReportActivity.this, reportType + 868,
												"deletereports",
												sb.toString());
										selectAll = false;
									}
								});
						b.setNeutralButton(
								getResources().getString(
										R.string.server_btnCancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Cancel enables OK again through the handler.
										handler.sendEmptyMessage(CANCLE);
									}
								}).create();
						b.show();

					} else {
						btn_ok.setEnabled(true);
						Utils.getToastShort(ReportActivity.this,
								R.string.msg_154).show();
					}
				}
			});

			Button btn_cancle = (Button) findViewById(R.id.report_detele_cancle);
			Button btn_select_all = (Button) findViewById(R.id.report_select_all);
			btn_select_all.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectAll();
					adapter.notifyDataSetChanged();
				}
			});
			btn_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDelete();
				}
			});
		}
		btn_ok.setEnabled(true);
		layout_manager.setVisibility(View.GONE);
		layout_delele.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves delete mode and clears every selection. Every loaded id stays in the map, set to
	 * false.
	 */
	void closeDelete() {
		if (layout_delele != null)
			layout_delele.setVisibility(View.GONE);
		if (layout_manager != null)
			layout_manager.setVisibility(View.VISIBLE);
		isOpenDelete = false;
		selectAll = false;
		for (Integer key : isSelected.keySet()) {
			isSelected.put(key, false);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called from dispactch with each non-empty page. The first call adds the footer before
	 * setListAdapter, which older ListView versions require, and sets created; later calls append
	 * the page. Once the adapter holds totalCount rows or more, the footer is removed.
	 */
	synchronized void UpdateUI(ArrayList<ReportInfo2> list) {
		if (!created) 
		{
			bar.setVisibility(View.GONE);
			addRefreshfoot();
			setListAdapter(adapter);
			getListView().setItemsCanFocus(true);
			created = true;
		} 
		else 
		{
			for(ReportInfo2 r:list)
				{
				adapter.add(r);
				}
		}
		if(totalCount <= adapter.getCount())
			{
			if(getListView().getFooterViewsCount() > 0)
				{
				getListView().removeFooterView(loadingLayout);
				}
			}
	}

	public void serverCommand(String cmdName, String[] args) {
	}

	Boolean bHaveMore() {
		// True while pageIndex is at most the page count rounded up. With total 25 and size 10,
		// pageIndex 3 gives 30 <= 34, true; pageIndex 4 gives 40 <= 34, false.
		return pageIndex * pageSize <= (totalCount + pageSize - 1) ? true
				: false;
	}

	void selectAll() {
		// Each press flips the state: the first checks every loaded id, the next clears them all.
		selectAll = !selectAll;
		Iterator<Integer> iterator = isSelected.keySet().iterator();
		int id = 0;
		while (iterator.hasNext()) {
			id = iterator.next();
			isSelected.put(id, selectAll);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Set only while the last row, footer included, is visible and pages remain.
		shouldRefresh = false;
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			if (bHaveMore()) {
				shouldRefresh = true;
			} else
				shouldRefresh = (false);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads when scrolling stops at the end. pageLoading blocks further requests until
		// dispactch receives the page, and OK is disabled meanwhile.
		if (shouldRefresh && scrollState == SCROLL_STATE_IDLE && !pageLoading) {
			pageLoading = true;
			if(btn_ok!=null)
				btn_ok.setEnabled(false);
			handler.sendEmptyMessage(GETREPORT2);
		}

	}


	/**
	 * 列表行视图缓存
	 */
	static class Holder {
		/**
		 * Row view cache. Each inflated row loads its own read and unread icons once and reuses
		 * them when the row is recycled.
		 */
		CheckBox cb;
		ImageView report_icon;
		LinearLayout layout_detele;
		TextView report_time;
		TextView report_subject;
		Drawable attackIcon;
		Drawable attackIconAlt;
		Drawable reinforceIcon;
		Drawable reinforceIconAlt;
		Drawable tradeIcon;
		Drawable tradeIconAlt;
		Drawable otherIcon;
		Drawable otherIconAlt;
	}

	// 报告列表适配器
	class UserRankAdapter extends ArrayAdapter<ReportInfo2> 
	{
		/**
		 * The list the adapter was built with; getItem reads it directly and returns null past its
		 * end.
		 */
		public List<ReportInfo2> ranklist = null;
		private static final int mResource = R.layout.report_row;

		protected LayoutInflater mInflater;

		public UserRankAdapter(Context context, List<ReportInfo2> objects) {
			super(context, mResource, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ranklist = objects;
		}

		public View getView(int pos, View v, ViewGroup p) {
			final Holder holder;
			if (v == null) {
				v = mInflater.inflate(mResource, null);
				holder = new Holder();
				holder.report_subject = ((TextView) v
						.findViewById(R.id.report_subject));
				holder.report_time = ((TextView) v
						.findViewById(R.id.report_time));
				holder.report_icon = (ImageView) v
						.findViewById(R.id.report_icon);
				// 攻击
				holder.attackIcon = getResources().getDrawable(
						R.drawable.list_icon_attack);
				holder.attackIconAlt = getResources().getDrawable(
						R.drawable.list_icon_attack2);
				// 增援
				holder.reinforceIcon = getResources().getDrawable(
						R.drawable.list_icon_reinforcement);
				holder.reinforceIconAlt = getResources().getDrawable(
						R.drawable.list_icon_reinforcement2);
				// 交易
				holder.tradeIcon = getResources().getDrawable(
						R.drawable.list_icon_trade);
				holder.tradeIconAlt = getResources().getDrawable(
						R.drawable.list_icon_trade2);
				// 其他
				holder.otherIcon = getResources().getDrawable(
						R.drawable.list_icon_other);
				holder.otherIconAlt = getResources().getDrawable(
						R.drawable.list_icon_other2);
				holder.cb = ((CheckBox) v.findViewById(R.id.report_delete));
				holder.layout_detele = (LinearLayout) v
						.findViewById(R.id.report_layout_manager);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			final ReportInfo2 rank = getItem(pos);
			if (rank != null) 
				{
					holder.report_subject.setText(ReportDetailActivity.getLangContext(rank.getTitle()));
				String dateFormat="yy/MM/dd hh:mm";
				holder.report_time.setText(DateFormat.format(dateFormat ,rank.getDate()));
				// Picks the icon by getT: 2 attack, 3 reinforcement, 1 trade, anything else other.
				// Read reports use the first drawable, unread the alternate.
				if (rank.getT() == 2) {
				holder.report_icon
						.setImageDrawable(rank.getRed() ? holder.attackIcon
								: holder.attackIconAlt);
				} else if (rank.getT() == 3) {
					holder.report_icon
							.setImageDrawable(rank.getRed() ? holder.reinforceIcon
									: holder.reinforceIconAlt);
				} else if (rank.getT() == 1) {
					holder.report_icon
							.setImageDrawable(rank.getRed() ? holder.tradeIcon
									: holder.tradeIconAlt);
				} else {
					holder.report_icon
							.setImageDrawable(rank.getRed() ? holder.otherIcon
									: holder.otherIconAlt);
				}
				
				// 是否有选中行为
				holder.cb.setTag(rank.getId());
				if (isOpenDelete) {
					holder.layout_detele.setVisibility(View.VISIBLE);
					// Ids missing from the map show as unchecked.
					Boolean select = isSelected.get(rank.getId());
					int id = Integer.parseInt(holder.cb.getTag().toString());
					if (id == rank.getId()) {
						holder.cb.setChecked(select == null ? false : select);
					}
					// 点击选择框的效果
					final CheckBox c = holder.cb;
					holder.cb
							.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (Integer.parseInt(c.getTag().toString()) == rank
											.getId()) {
										isSelected.put(rank.getId(), isChecked);
									}
								}
							});
				} else {
					holder.layout_detele.setVisibility(View.GONE);
				}
				
				}
				return v;
			
		}
		public ReportInfo2 getItem(int position) {
			return position < ranklist.size() ? ranklist.get(position): null;
		}

		public void recycleBitmapRes() {
			areAllItemsEnabled();
		}

		public void notifyDataSetChanged() {
			// Logs each refresh before passing it on to ArrayAdapter.
			Utils.debug( "GameListAdapter", "notifyDataSetChanged");
			recycleBitmapRes();
			super.notifyDataSetChanged();
		}
	}

}
