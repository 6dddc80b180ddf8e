/*
 * Shows one private-message conversation as a chat list and sends new messages to the server
 * through Orderbroadcast commands. Start-up runs as a chain of message codes handled in dispactch:
 * without a target name it first asks for the box id and name (GETMSG, then GETMSGOK), then
 * INSTANCE wires the send and emoticon buttons and asks for the first page (UPDATEUI). Each page
 * is sorted by id and put above older rows, while box_id, lastId and total track which page comes
 * next and when the load-more header goes away. Pushed messages from the other user are appended
 * live, and closing returns box_id to the caller.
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
import com.renlalia.client.Armies;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MsgInfo;
import com.renlalia.client.TaskItem;
import com.renlalia.client.User;
import com.renlalia.widget.SmileyParser;
import com.renlalia.widget.Smileys;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MsgViewActivity extends CustomizeListActivity implements View.OnKeyListener, AdapterView.OnItemLongClickListener {

	private EditText input;
	private Button sendBtn, btn;
	private Smileys smileyResources;
	private ProgressBar bar;
	private User user;
	private ListView itemlist = null;
	private ArrayList<MsgInfo> list = null;
	/**
	 * Android DateFormat pattern; hh is a 12-hour clock with no AM/PM marker, so 14:05 shows as
	 * 02:05.
	 */
	private String dateFormat = "yy/MM/dd hh:mm";
	/**
	 * box_id names the conversation and is -1 when the intent lacks it; lastId is the smallest
	 * message id loaded so far and is sent as the paging cursor; total counts messages still left
	 * to fetch and drops by each page's size.
	 */
	private int box_id = 0, lastId = 0, total;
	/**
	 * UPDATEUI and GETMSGOK tag server replies, while INSTANCE and GETMSG are posted to the local
	 * handler; all four are handled in dispactch.
	 */
	private final static int UPDATEUI = 10;
	private final static int GETMSGOK = 12;
	private final static int INSTANCE = 14;
	private final static int GETMSG = 15;

	/**
	 * nameFormat is a resource format string that targetName is put into for the title.
	 */
	private String targetName, nameFormat = "";
	private UserRankAdapter adapter;
	/**
	 * userId comes from the intent, and a value of exactly 0 hides the reply area in onCreate; the
	 * default -1 keeps it.
	 */
	private int target_id, userId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The window feature and soft input mode are set before super.onCreate and setContentView,
		// since a window feature must be requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messaging_chat_view);

		// Every int extra defaults to -1 when absent, while a missing name gives null and selects
		// the lookup path below.
		targetName = getIntent().getStringExtra("name");
		target_id = getIntent().getIntExtra("targetUserID", -1);
		total = getIntent().getIntExtra("total", -1);
		box_id = getIntent().getIntExtra("box_id", -1);
		userId = getIntent().getIntExtra("userId", -1);
		Utils.debug(TAG, "userId:" + userId);
		if (userId == 0) {
			((LinearLayout) findViewById(R.id.msg_chat_layout_a))
					.setVisibility(View.GONE);
		}
		ImageView close = (ImageView) findViewById(R.id.ally_img_close);

		nameFormat = getResources().getString(R.string.txt_313);
		input = (EditText) findViewById(R.id.userText);
		sendBtn = (Button) findViewById(R.id.send_button);
		bar = (ProgressBar) findViewById(R.id.progress_bar);

		user = getUser_2();

		itemlist = getListView();

		smileyResources = new Smileys(this);

		// Close returns box_id to the caller as the result, the same way onBackPressed does.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MsgViewActivity.this,
						MailSystemViewActivity.class);
				Bundle b = new Bundle();
				b.putInt("box_id", box_id);
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Without a name the box id and name must be fetched first (GETMSG); with one the screen
		// is built at once (INSTANCE).
		if (targetName == null) {
			handler.sendEmptyMessage(GETMSG);
		} else {
			handler.sendEmptyMessage(INSTANCE);
		}

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(MsgViewActivity.this, MailSystemViewActivity.class);
		Bundle b = new Bundle();
		b.putInt("box_id", box_id);
		intent.putExtras(b);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Consumes the key-down of Enter and D-pad center so they do nothing; every other key and
	 * action passes through.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				return true;
			}

		}
		return false;

	}

	/**
	 * Needs targetName and box_id already set, since the title and the page request use them.
	 */
	private void refreshListItems() {
		TextView title = (TextView) findViewById(R.id.messageing_chat_title);
		title.setText(String.format(nameFormat, targetName));
		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String txt = input.getText().toString();
				// Empty input is ignored; the button is disabled only until sendMsg re-enables it
				// in the same call.
				if (!txt.equals("")) {
					sendBtn.setEnabled(false);
					MsgInfo m = new MsgInfo();
					// A new outgoing message has id 0 and type 1 and is stamped with
					// MConsCalculate's current time.
					m.setID(0);
					m.setContent(txt);
					m.setType(1);
					m.setReceived(new Date(MConsCalculate.getCurrentTime()));
					m.setUserID(user.getUserID());
					m.setTargetUserID(target_id);
					sendMsg(m);
				}
			}
		});
		Button sm = (Button) findViewById(R.id.sm);
		sm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Smileys.showSmileyDialog(MsgViewActivity.this, input,
						getResources(), "Emoticon");
			}
		});
		getMoreList();
	}

	/**
	 * The message is listed at once by appending it and scrolling to the last row, before the send
	 * command goes out; nothing waits for a server reply.
	 */
	private void sendMsg(MsgInfo m) {
		adapter.add(m);
		this.getListView().setSelection(adapter.getCount() - 1);
		sendBtn.setEnabled(true);
		input.setText("");
		// If the user has a task keyed 5 whose status is not yet 3, the server is told and the
		// local copy is set to 3, so later sends skip this step.
		Map<Integer, TaskItem> map = user.getTaskMap();
		if (map != null) {
			TaskItem task = map.get(5);
			if (task != null && task.getTaskStatus().intValue() != 3) {
				Orderbroadcast.sendCommand("updatetaskstatus", task.getTaskID(), Integer.valueOf(3));
				task.setTaskStatus(3);
				map.remove(task);
			}
		}
		Orderbroadcast.sendCommand("sendmsg", JsonParseUtil.conventObjectToJson(m));
		// When box_id is 0 the screen closes right after sending.
		if (box_id == 0)
			finish();
	}

	/**
	 * Asks for one page older than lastId in this box, and the reply arrives as UPDATEUI; on the
	 * first call lastId is 0.
	 */
	void getMoreList() {
		Orderbroadcast.sendCommand(this, UPDATEUI, "msgsession", box_id, lastId);
	}

	/**
	 * Clicking the header button disables it until UpdateUI re-enables it after the next page, so
	 * two page requests are not in flight at once.
	 */
	void addRefreshHeader() {
		btn = new Button(MsgViewActivity.this);
		btn.setBackgroundResource(R.drawable.comm_button);
		btn.setTextColor(Color.WHITE);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn.setEnabled(false);
				getMoreList();
			}
		});
		btn.setText(getString(R.string.msg_156));
		loadingLayout = new LinearLayout(MsgViewActivity.this);
		loadingLayout.addView(btn, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		getListView().addHeaderView(loadingLayout);
	}

	/**
	 * Set by the first UpdateUI; until then pushed messages are dropped and pages create the
	 * adapter instead of being inserted.
	 */
	boolean created = false;

	void UpdateUI() {
		if (!created) {
			bar.setVisibility(View.GONE);
			addRefreshHeader();
			setListAdapter(adapter);
			created = true;
		}else {
			int size = list.size();
			// Later pages hold older messages in ascending id order, so putting item i at position
			// i places the whole page above the existing rows; for example rows 5,6,7 and a page
			// 2,3,4 become 2,3,4,5,6,7.
			for (int i = 0; i < size; i++) {
				adapter.insert(list.get(i), i);
			}
		}
		// Once total falls to 0 or below no older page remains and the header is removed; since
		// total is -1 when the intent lacks it, the header then goes after the first page.
		if (total<=0) {
		      if(getListView().getHeaderViewsCount()>0)
		      {
		        getListView().removeHeaderView(loadingLayout);
		      }
		  }else{
			btn.setEnabled(true);
		}
		itemlist
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tap opens TranslateActivity with the row's text as plain text, spans
						// dropped by toString; its result comes back in onActivityResult under
						// request 18.
						MsgInfo info = (MsgInfo) parent
								.getItemAtPosition(position);
						Intent intent = new Intent();
						intent.setClass(MsgViewActivity.this,
								TranslateActivity.class);
						intent.putExtra("chat_data", formatMessage(
								info.getContent()).toString());
						startActivityForResult(intent, 18);
					}
				});
		itemlist.setOnItemLongClickListener(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result of request 18 is used, and its input_text replaces whatever is
		// being typed.
		if (resultCode == RESULT_OK && requestCode == 18) {

			String text = data.getStringExtra("input_text");
			input.setText(text);
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// Throws if targetName is null. Returning true consumes the long press, so it is not
		// also seen as a click.
		if (!targetName.equals("SYSTEM")) {
			Intent intent = new Intent();
			intent.putExtra("username", targetName);
			intent.setClass(MsgViewActivity.this, HeroActivity.class);
			startActivity(intent);
		}
		return true;
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case GETMSG:
			Orderbroadcast.sendCommand(this, GETMSGOK, "getmsgboxid", target_id);
			break;
		case GETMSGOK:
			// The reply is expected as 'boxId,name'; for example '42,X' sets box_id 42 and
			// targetName X, forwards both fields with push code 8258, and then INSTANCE builds the
			// screen.
			String[] str = strs[0].split(",");
			box_id = Integer.parseInt(str[0]);
			targetName = str[1];
			Orderbroadcast.forwardCommandPush(8258, str);
			handler.sendEmptyMessage(INSTANCE);
			break;
		case INSTANCE:
			refreshListItems();
			break;
		case 7257:
			// incoming message pushed while the chat is open
			if (created) {
				MsgInfo msgInfo = (MsgInfo) JsonParseUtil.parse(
						strs[0].toString(), MsgInfo.class);
				if (msgInfo.getUserID() == target_id) {
					adapter.add(msgInfo);
					this.getListView().setSelection(adapter.getCount() - 1);
				}
			}
			break;
		case UPDATEUI:
			// The reply is a JSON array of messages; total drops by the page size, so 25 becomes
			// 15 after a page of 10.
			ArrayList<MsgInfo> ls = (ArrayList<MsgInfo>) JsonParseUtil.parse(
					strs[0].toString(), MsgInfo.class);
			total = total - ls.size();
			list = ls;
			ls = sort();
			// The adapter is built from the sorted first page only once; later pages go through
			// the insert loop in UpdateUI.
			if (!created) {
				adapter = new UserRankAdapter(this, ls);
			}
			// list now holds the sorted page, so item 0 has the smallest id and becomes the cursor
			// for the next older page; an empty page leaves lastId unchanged.
			if (list.size() > 0) {
				MsgInfo m = list.get(0);
				this.lastId = m.getID();
			}
			UpdateUI();
			break;
		default:
			break;
		}

	}

	class UserRankAdapter extends ArrayAdapter<MsgInfo> {

		protected LayoutInflater mInflater;
		List<MsgInfo> ranklist = null;
		private static final int mResource = R.layout.messaging_chat_left_row;

		public UserRankAdapter(Context context, List<MsgInfo> objects) {
			super(context, mResource, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ranklist = objects;
		}

		/**
		 * Reuses the given row view and its Holder when there is one; each row holds both a left
		 * and a right bubble and shows only one of them.
		 */
		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			Holder holder;
			if (v == null) {
				v = mInflater.inflate(R.layout.messaging_chat_left_row, null);
				holder = new Holder();
				holder.text_left = (TextView) v
						.findViewById(R.id.messagedetail_row_text_left);
				holder.date_left = (TextView) v
						.findViewById(R.id.messagedetail_row_date_left);
				holder.layout_left = (LinearLayout) v
						.findViewById(R.id.messagedetail_row_layout_left);
				holder.text_right = (TextView) v
						.findViewById(R.id.messagedetail_row_text_right);
				holder.date_rigth = (TextView) v
						.findViewById(R.id.messagedetail_row_date_right);
				holder.layout_right = (LinearLayout) v
						.findViewById(R.id.messagedetail_row_layout_right);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}

			MsgInfo rank = getItem(pos);
			if (rank != null) {
				// Messages whose layout id equals the left-row layout go on the left; any other
				// value goes on the right.
				if (rank.getLayoutID() == R.layout.messaging_chat_left_row) {
					holder.layout_left.setVisibility(View.VISIBLE);
					holder.layout_right.setVisibility(View.GONE);
					holder.date_left.setText(DateFormat.format(dateFormat,
							rank.getReceived()));
					holder.text_left.setText(
							formatMessage(rank.getContent()),
							TextView.BufferType.SPANNABLE);
				} else {
					holder.layout_right.setVisibility(View.VISIBLE);
					holder.layout_left.setVisibility(View.GONE);
					holder.date_rigth.setText(DateFormat.format(dateFormat,
							rank.getReceived()));
					holder.text_right.setText(
							formatMessage(rank.getContent()),
							TextView.BufferType.SPANNABLE);
				}
			}
			return v;
		}

		@Override
		public MsgInfo getItem(int position) {
			return ranklist.get(position);
		}

		class Holder {
			TextView text_left;
			TextView text_right;
			TextView date_left;
			TextView date_rigth;
			LinearLayout layout_left;
			LinearLayout layout_right;
			ImageView mail_icon_left;
			ImageView mail_icon_right;
		}
	}

	/**
	 * Turns raw message text into display text, and txt must not be null. Text starting with a
	 * known tag is rewritten, other text has emoticon codes turned into spans, and empty text
	 * gives an empty result.
	 */
	private CharSequence formatMessage(String txt) {
		SpannableStringBuilder buf = new SpannableStringBuilder();
		// Format is '#troops_hungry#|position|armId:count,...'; '#troops_hungry#|1234|3:50,7:20'
		// gives a tex_50 line filled with Utils.getXYString(1234), then each unit name with ':50'
		// and ':20'. With fewer than three fields nothing is appended and the result is empty.
		if (txt.startsWith("#troops_hungry#")) {
			String[] arr = txt.split("\\|");
			if (arr.length >= 3) {
				buf.append(String.format(getResources().getString(
						R.string.tex_50), Utils.getXYString(Integer
						.valueOf(arr[1]))));
				buf.append("\n");

				String[] arr2 = arr[2].split(",");
				for (String s : arr2) {
					String[] arr3 = s.split(":");
					Integer armId = Integer.valueOf(arr3[0]);
					String name = Armies.getArm(armId).getName();
					buf.append(name + ":" + arr3[1] + "  ");
				}
				return buf;
			}
		} else if (txt.startsWith("#gift_firstpay_c#")) {
			// Each gift tag is replaced by its localized string and any text after the tag is
			// kept.
			buf.append(txt.replace("#gift_firstpay_c#",
					getString(R.string.str_29)));
		} else if (txt.startsWith("#gift_14d1_c#")) {
			buf.append(txt.replace("#gift_14d1_c#", getString(R.string.str_31)));
		} else if (txt.startsWith("#gift_14d2_c#")) {
			buf.append(txt.replace("#gift_14d2_c#", getString(R.string.str_33)));
		} else if (txt.startsWith("#gift_weektop1_c#")) {
			buf.append(txt.replace("#gift_weektop1_c#",
					getString(R.string.str_35)));
		} else if (txt.startsWith("#gift_weektop2_c#")) {
			buf.append(txt.replace("#gift_weektop2_c#",
					getString(R.string.str_37)));
		} else if (txt.startsWith("#gift_weektop3_c#")) {
			buf.append(txt.replace("#gift_weektop3_c#",
					getString(R.string.str_39)));
		} else if (txt.startsWith("#gift_monthtop1_c#")) {
			buf.append(txt.replace("#gift_monthtop1_c#",
					getString(R.string.str_41)));
		} else if (txt.startsWith("#gift_monthtop2_c#")) {
			buf.append(txt.replace("#gift_monthtop2_c#",
					getString(R.string.str_43)));
		} else if (txt.startsWith("#gift_monthtop3_c#")) {
			buf.append(txt.replace("#gift_monthtop3_c#",
					getString(R.string.str_45)));
		} else {
			if (!TextUtils.isEmpty(txt)) {
				SmileyParser smileyParser = new SmileyParser(txt,
						smileyResources);
				smileyParser.parse();
				buf.append(smileyParser.getSpannableString(this));
			}
		}
		return buf;
	}
	
	/**
	 * Builds a new list of the same size, holding the same items sorted by ascending id.
	 */
	private ArrayList<MsgInfo> sort() {
		ArrayList<MsgInfo> tempDate = new ArrayList<MsgInfo>(list);
		Collections.sort(tempDate, new Comparator<MsgInfo>() {
			public int compare(MsgInfo a, MsgInfo b) {
				// Comparing with < and == rather than subtracting ids cannot overflow when the ids
				// have opposite signs.
				int x = a.getID(), y = b.getID();
				return x < y ? -1 : (x == y ? 0 : 1);
			}
		});
		// list is replaced too, so code that reads list after sort sees ascending order.
		list = tempDate;
		return tempDate;
	}

	/**
	 * Holds the load-more button; it is added as a list header in addRefreshHeader and removed in
	 * UpdateUI once total runs out.
	 */
	LinearLayout loadingLayout;
}
