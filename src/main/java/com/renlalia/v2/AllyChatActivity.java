/*
 * Shows an alliance's chat history as a scrolling list and sends new lines to the server. onCreate
 * wires the views in refreshListItems, then posts GETALLYCHAT, which dispactch turns into a
 * "getallychat" request carrying lastId. The UPDATEUI reply is parsed and sorted by ascending ID.
 * On the first load the sorted page becomes the adapter's backing list; later pages of older
 * history are inserted at the top. Sent messages are appended locally before the "sendallymsg"
 * broadcast, and replies coded 1251 append single chats of the same alliance. Tapping a row opens
 * TranslateActivity, whose result refills the input box, and a long press opens HeroActivity for
 * the sender.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.AllyChat;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.User;
import com.renlalia.widget.SmileyParser;
import com.renlalia.widget.Smileys;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllyChatActivity extends CustomizeListActivity implements View.OnClickListener, View.OnKeyListener,
		AdapterView.OnItemLongClickListener {

	private ListView itemlist = null;

	private UserRankAdapter adapter;
	private ArrayList<AllyChat> list = null;
	private EditText input;
	private Button sendBtn;
	/**
	 * Pattern used by DateFormat.format in each row; "hh" is a 12-hour clock and the pattern has
	 * no AM/PM field.
	 */
	private String dateFormat = "yy/MM/dd hh:mm";
	private ProgressBar bar;
	private String targetName;
	private int alliance_id;
	/**
	 * Lowest message ID loaded so far. It is the only argument of every "getallychat" request and
	 * is 0 before the first reply.
	 */
	private int lastId = 0;
	private User user;
	private Smileys smileyResources;
	Boolean shouldRefresh;

	/**
	 * UPDATEUI is the code the "getallychat" reply is dispatched with, while GETALLYCHAT only
	 * arrives through the activity's own handler.
	 */
	private final int UPDATEUI = 10;
	private final int GETALLYCHAT = 11;

	/***
	 * SOS格式
	 */
	private String SOS_Format = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/** 取消顶部标题用的 **/
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置软键盘模式
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The window feature and soft input mode are set before super.onCreate and setContentView,
		// because a window feature must be requested before any content is added.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.messaging_chat_view);

		// Must come after setContentView, since it looks up views by ID and adds a header to the
		// list.
		refreshListItems();
		/* 发起取得联盟聊天记录 */
		handler.sendEmptyMessage(GETALLYCHAT);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter and D-pad center key-downs return true so they do nothing. All other keys and
		// actions return false and are handled normally.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch ((keyCode)) {
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				return true;
			}
		}

		return false;
	}

	private void refreshListItems() {

		user = getUser_2();
		// Format string with three arguments, used by formatSOSText for type 2 messages.
		SOS_Format = getResources().getString(R.string.txt_314);
		itemlist = getListView();
		// 设置页首标签，类似于顶部加Title 栏
		this.addRefreshHeader();
		smileyResources = new Smileys(this);
		targetName = getIntent().getStringExtra("name");
		// Defaults to -1 when the extra is missing. It is compared only against incoming 1251
		// chats, while outgoing chats take their alliance from user.getAllyID().
		alliance_id = getIntent().getIntExtra("alliance_id", -1);
		input = (EditText) findViewById(R.id.userText);
		sendBtn = (Button) findViewById(R.id.send_button);
		TextView title = (TextView) findViewById(R.id.messageing_chat_title);

		title.setText(targetName);

		/** 查看中 **/
		bar = (ProgressBar) findViewById(R.id.progress_bar);

		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String txt = input.getText().toString();
				// Only an exactly empty string is ignored; text made only of spaces is still sent.
				if (!txt.equals("")) {
					/** 禁用 **/
					sendBtn.setEnabled(false);
					/** 聊天实体 **/
					AllyChat m = new AllyChat();
					m.setID(0);
					m.setContent(txt);
					// Type 1 rows go through formatMessage in getView, and only type 2 gets the
					// red SOS format.
					m.setType(1);
					m.setReceived(new Date());
					m.setUserID(user.getUserID());
					m.setUsername(user.getUsername());
					m.setAllianceID(user.getAllyID());
					sendMsg(m);
				}
			}
		});

		Button sm = (Button) findViewById(R.id.sm);
		sm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Smileys.showSmileyDialog(AllyChatActivity.this, input, getResources(),
						getString(R.string.msg_157));

			}
		});

		ImageView close = (ImageView) findViewById(R.id.ally_img_close);
		close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/***
	 * 发送对话到网络上
	 * 
	 * @param m
	 *            聊天实体
	 */
	private void sendMsg(AllyChat m) {
		getTopAllyChat();
		if (adapter != null) {
			// Before the first history reply the adapter is null, so the message is sent but not
			// shown. Otherwise it is appended and scrolled into view before the server is
			// contacted.
			adapter.add(m);
			getListView().setSelection(adapter.getCount() - 1);
		}
		sendBtn.setEnabled(true);
		input.setText("");
		// 发送至服务器
		Orderbroadcast.sendCommand("sendallymsg", new Object[] { JsonParseUtil.conventObjectToJson(m) });

	}

	private AllyChat getTopAllyChat() {
		// Returns the first entry of the current page, which after sort is the lowest ID, or null
		// when the list is null or empty.
		if (list != null && list.size() > 0)
			return list.get(0);
		else
			return null;
	}

	/** 取得更多讯息 **/
	void getMoreList() {
		// The reply is dispatched back to dispactch under UPDATEUI. When it holds older messages,
		// UpdateUI inserts them above the rows already shown.
		Orderbroadcast.sendCommand(this, UPDATEUI, "getallychat", new Object[] { lastId });

	}

	/***
	 * 新增页首标签 + 换句话，加title用的
	 */
	void addRefreshHeader() {
		// This "load more" button is added as a list header view so that it scrolls with the
		// messages at the top.
		Button btn = new Button(this);
		btn.setBackgroundResource(R.drawable.comm_button);
		btn.setTextColor(Color.WHITE);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getMoreList();
			}
		});
		btn.setText(getString(R.string.msg_156));
		// Kept in a field so that removeRefreshHeader can later remove the same view.
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		getListView().addHeaderView(loadingLayout);
	}

	void removeRefreshHeader() {
		// Skipped when there is no header or it was never built. Exceptions from removeHeaderView
		// are printed and ignored.
		if (getListView().getHeaderViewsCount() > 0 && this.loadingLayout != null) {
			try {
				getListView().removeHeaderView(loadingLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	LinearLayout loadingLayout;

	/** 置入讯息 **/
	void UpdateUI() {
		// The first call attaches the adapter that dispactch built on the first sorted page and
		// hides the progress bar.
		if (!created) {
			bar.setVisibility(View.GONE);
			this.setListAdapter(adapter);
			created = true;
		} else {
			int size = list.size();
			// An empty page marks the history as exhausted and returns before the header check and
			// the listener setup.
			if (size == 0) {
				bHaveMore = false;
				return;
			}
			for (int i = 0; i < size; i++) {
				// Inserting at indices 0..size-1 keeps ascending order. A page [5,6,7] above
				// existing rows [8,9] gives [5,6,7,8,9].
				adapter.insert(list.get(i), i);
			}
		}
		// A page with fewer than 15 items is taken as the last one. A first page of 9 messages
		// removes the load-more header at once.
		if (list.size() < 15) {
			removeRefreshHeader();
		}
		// Both listeners are set again on every non-empty update, and each call replaces the
		// previous listener.
		itemlist.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// The position comes from the ListView and counts the header row, so the item is
				// looked up through getItemAtPosition rather than the adapter.
				AllyChat info = (AllyChat) arg0.getItemAtPosition(arg2);
				/** 跳到翻译画面 **/
				Intent intent = new Intent();
				intent.setClass(AllyChatActivity.this, TranslateActivity.class);
				intent.putExtra("chat_data", info.getContent());
				// Request code 0x12 is matched in onActivityResult, which copies the returned
				// "input_text" into the input box.
				startActivityForResult(intent, 0x12);

			}
		});

		itemlist.setOnItemLongClickListener(this);

	}

	/***
	 * 长按打开该玩家的资料
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Returning true below consumes the long press, so it does not also open the translation
		// screen.
		AllyChat info = (AllyChat) arg0.getItemAtPosition(arg2);
		Intent intent = new Intent();
		intent.putExtra("username", info.getUsername());
		intent.setClass(this, HeroActivity.class);
		startActivity(intent);
		// Returning true consumes the long press, so no normal click follows.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request 0x12 is handled, and the returned text replaces the input
		// box contents instead of being appended.
		if (resultCode == RESULT_OK)
			if (requestCode == 0x12) {
				String text = data.getStringExtra("input_text");
				input.setText(text);
			}
	}

	/***
	 * 解析 发送消息图片
	 * 
	 * @param text
	 *            原始讯息
	 */
	private CharSequence formatMessage(String text) {
		SpannableStringBuilder buf = new SpannableStringBuilder();

		// Null or empty text yields an empty builder. Otherwise the result of a SmileyParser built
		// on smileyResources is appended.
		if (!TextUtils.isEmpty(text)) {
			SmileyParser parser = new SmileyParser(text, smileyResources);

			parser.parse();

			buf.append(parser.getSpannableString(this));
		}
		return buf;
	}

	/**
	 * Required by View.OnClickListener; every button here uses its own anonymous listener instead.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * False until UpdateUI first attaches the adapter. It decides between building the adapter and
	 * inserting older pages.
	 */
	boolean created = false;
	/**
	 * Set to false once a reply is empty, and read through bHaveMore().
	 */
	boolean bHaveMore = true;

	/**
	 * 讯息排序,依照id大小排
	 * 
	 * @param list
	 *            尚未排序的讯息
	 * @return
	 */
	private ArrayList<AllyChat> sort(ArrayList<AllyChat> list) {
		ArrayList<AllyChat> tempDate = new ArrayList<AllyChat>();
		AllyChat min;
		int size = list.size();
		int beforMinId = -1;

		// Builds one output entry per input item by repeatedly taking the smallest remaining ID.
		// It also replaces this.list.
		ArrayList<AllyChat> rest = new ArrayList<AllyChat>(list);
		// The loop works on a copy, so the caller's list is not changed. IDs [7,3,5] are taken as
		// 3, then 5, then 7, giving [3,5,7]. On equal IDs the earlier item comes first, because
		// only a strictly smaller ID moves minIndex.
		while (size > 0) {
			int minIndex = 0;
			for (int i = 1; i < size; i++) {
				AllyChat tem = rest.get(i);
				if (tem.getID() < rest.get(minIndex).getID()) {
					minIndex = i;
				}
			}
			min = rest.remove(minIndex);
			size--;
			beforMinId = min.getID();
			tempDate.add(min);
		}
		this.list = tempDate;
		return tempDate;
	}

	Boolean bHaveMore() {
		return bHaveMore;
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case GETALLYCHAT:
			getMoreList();
			break;
		case UPDATEUI:
			list = (ArrayList<AllyChat>) JsonParseUtil.parse(strs[0], AllyChat.class);
			// A reply that cannot be parsed closes the screen.
			if (list == null) {
				finish();
				break;
			}
			// sort also replaces the list field with the sorted copy, so the size checks and the
			// insert loop in UpdateUI see ascending order.
			ArrayList<AllyChat> tempDate = sort(list);
			if (!created) {
				// Built only for the first page. ArrayAdapter keeps that same list, so later add
				// and insert calls change tempDate too.
				adapter = new UserRankAdapter(AllyChatActivity.this, tempDate);
			}
			/** 最后一个ID **/
			if (list.size() > 0) {
				// Index 0 holds the smallest ID after sorting. A page with IDs 40..54 sets lastId
				// to 40 for the next request.
				this.lastId = tempDate.get(0).getID();
			}
			else {
				bHaveMore = false;
			}
			Utils.debug(TAG, "list.size():" + list.size());
			UpdateUI();
			break;
		case 1251:
			// Ignored until the first page has created the adapter, and chats from any other
			// alliance are dropped.
			if (adapter != null) {
				AllyChat allyChat = (AllyChat) JsonParseUtil.parse(strs[0], AllyChat.class);
				if (allyChat.getAllianceID().intValue() == alliance_id) {
					adapter.add(allyChat);
				} else
					break;
				// The check runs after the add, so count-2 is the index the previous last item
				// had. The list scrolls only if that item was the last one visible.
				if (getListView().getLastVisiblePosition() == adapter.getCount() - 2) {
					getListView().setSelection(adapter.getCount() - 1);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Inflates a new row on every call without reusing the recycled view, and picks the row layout
	 * for each item from getLayoutID.
	 */
	class UserRankAdapter extends ArrayAdapter<AllyChat> {
		List<AllyChat> ranklist = null;
		private static final int mResource = R.layout.ally_chat_left_row;
		protected LayoutInflater mInflater;

		public UserRankAdapter(Context context, List<AllyChat> objects) {
			super(context, R.layout.ally_chat_left_row, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// This is the same list object that was handed to ArrayAdapter, so rows added or
			// inserted through the adapter are visible to getItem.
			ranklist = objects;

		}

		@Override
		public View getView(int pos, View v, ViewGroup p) {

			View view;
			AllyChat rank = getItem(pos);
			if (rank != null)
				view = mInflater.inflate(rank.getLayoutID(), null);
			else
				view = mInflater.inflate(R.layout.ally_chat_left_row, null);

			// A new Holder is made for each row and not stored on the view; it only groups the
			// three lookups.
			Holder holder = new Holder();

			holder.text = (TextView) view.findViewById(R.id.messagedetail_row_text);

			holder.date = (TextView) view.findViewById(R.id.messagedetail_row_date);

			holder.name = (TextView) view.findViewById(R.id.messagedetail_row_name);

			if (rank != null) {
				holder.date.setText(DateFormat.format(dateFormat, rank.getReceived()));
				holder.name.setText(String.valueOf(rank.getUsername()));
				if (rank.getType().intValue() == 2) {
					holder.text.setText(formatSOSText(rank.getContent()));
					holder.text.setTextColor(Color.RED);
				} else {
					holder.text.setText(formatMessage(rank.getContent()), TextView.BufferType.SPANNABLE);
				}

			}
			return view;
		}

		/** 格式化SOS内容 **/
		private CharSequence formatSOSText(String text) {

			// Text with at least three "|"-separated fields is formatted with the first three, so
			// "a|b|c|d" fills SOS_Format with a, b and c. Text with fewer fields is returned
			// unchanged.
			if (!text.equals("") && text.indexOf("|") != -1) {
				String[] result = text.split("\\|");
				if (result.length >= 3)
					text = String.format(SOS_Format, result[0], result[1], result[2]);
			}
			return text;
		}

		@Override
		public AllyChat getItem(int position) {
			return ranklist.get(position);
		}

		class Holder {
			TextView name;
			TextView date;
			TextView text;
		}

	}

}
