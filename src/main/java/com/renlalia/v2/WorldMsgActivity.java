/*
 * World chat as a list screen. onCreate reads the "name" extra for the title and posts LOADING,
 * which sets the title, wires the buttons and asks the server for messages older than lastId. Each
 * UPDATEUI reply is parsed, sorted by ascending id and shown. The first page creates the adapter
 * and a "load more" header, and later pages are inserted above the existing rows. Sending goes
 * send button → myAlertDialog → CANSENDMSG → sendMsg, which adds the message locally and sends it
 * as JSON. Case 1360 appends a single incoming message once the list exists.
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
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.User;
import com.renlalia.client.WorldMessage;
import com.renlalia.widget.SmileyParser;
import com.renlalia.widget.Smileys;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 全世界聊天。
 * 
 */
public class WorldMsgActivity extends CustomizeListActivity implements
		View.OnKeyListener,  AdapterView.OnItemLongClickListener {
	private ListView itemlist = null;
	private EditText input;
	private Button sendBtn;
	private ArrayList<WorldMessage> list = null;
	private User user;
	private ProgressBar bar;
	private String dateFormat = "yy/MM/dd hh:mm";
	/**
	 * Smallest id of the last page loaded; 0 for the first request.
	 */
	private int lastId = 0;
	private final int UPDATEUI = 10;
	private final int LOADING = 14;
	private final int CANSENDMSG = 15;
	private final int START = 16;
	private int value,alliance_id;
	private Button btn;
	LinearLayout loadingLayout;
	private Smileys smileyResources;
	private UserRankAdapter adapter;
	private String targetName;
	/**
	 * Format string from txt_314 that takes the first three '|' fields of an SOS message.
	 */
	private String SOS_Format = "";
	/**
	 * False until the first page has installed the adapter and header; it decides create versus
	 * insert and whether incoming messages are accepted.
	 */
	boolean created = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, here even before
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The list resizes above the soft keyboard, and the keyboard starts hidden.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messaging_chat_view);
		LinearLayout v = (LinearLayout) findViewById(R.id.msg_chat_layout);
		v.setVisibility(View.GONE);
		
		bar = (ProgressBar) findViewById(R.id.progress_bar);
		user = this.getUser_2();
		SOS_Format = getResources().getString(R.string.txt_314);
		itemlist = this.getListView();
		smileyResources = new Smileys(this);
		targetName = this.getIntent().getStringExtra("name");
		alliance_id = this.getIntent().getIntExtra("alliance_id", -1);
		input = (EditText) findViewById(R.id.userText);
		sendBtn = (Button) findViewById(R.id.send_button);
		// Send gate checked by myAlertDialog; it is set only here.
		value = 1;
		handler.sendEmptyMessage(LOADING);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Consumes only key-down for Enter and D-pad centre; key-up and all other keys pass
		// through.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				return true;
			}
		}
		return false;
	}

	private void refreshListItems() {
		TextView title = (TextView) findViewById(R.id.messageing_chat_title);
		title.setText(targetName);
		getMoreList();
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String txt = input.getText().toString();
				// Whitespace-only input is ignored.
				if (!txt.trim().equals("")) {
					myAlertDialog();
				}
			}
		});
		Button sm = (Button) findViewById(R.id.sm);
		sm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Smileys.showSmileyDialog(WorldMsgActivity.this, input,
						getResources(), getString(R.string.msg_157));
			}
		});
		ImageView close = (ImageView) findViewById(R.id.ally_img_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void myAlertDialog() {
		if (value == 1)
			handler.sendEmptyMessage(CANSENDMSG);
	}

	private void sendMsg(WorldMessage m) {
		// Before the first page arrives there is no adapter. The message is then not sent, the
		// button is enabled again, and the input keeps its text.
		if (adapter != null) {
			// Local echo: the row appears before the server is told.
			adapter.add(m);
			getListView().setSelection(adapter.getCount() - 1);
			sendBtn.setEnabled(true);
			input.setText("");
			// Sent with id 0, as built in CANSENDMSG.
			Orderbroadcast.sendCommand("sendwmsg", new Object[] { JsonParseUtil.conventObjectToJson(m)});
		} else {
			sendBtn.setEnabled(true);
		}
	}
 
	void getMoreList() {
		// The server's reply reaches dispactch as UPDATEUI.
		Orderbroadcast.sendCommand(this, UPDATEUI, "getwmsgs",
				new Object[] { lastId });
	}

	@Override
	public void serverCommand(String cmdName, String[] params) {

	}

	void addRefreshHeader() {
		btn = new Button(this);
		btn.setTextColor(Color.WHITE);
		btn.setBackgroundResource(R.drawable.comm_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled while a page loads; UpdateUI enables it again after a full page.
				btn.setEnabled(false);
				getMoreList();
			}
		});

		btn.setText(getString(R.string.msg_156));
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(btn, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Added before setListAdapter runs in the first UpdateUI call, which list views require
		// for header rows.
		this.getListView().addHeaderView(loadingLayout);
	}

	void UpdateUI() {
		if (!created) {
			bar.setVisibility(View.GONE);
			addRefreshHeader();
			this.setListAdapter(adapter);
			created = true;
		} else {
			// Inserts the sorted page at indices 0..n-1, so older messages go above existing rows
			// in order: existing ids 20–34 plus a page 5–19 become 5–34.
			final int size = list.size();
			for (int i = 0; i < size; i++) {
				adapter.insert(list.get(i), i);
			}
		}

		// A page shorter than 15 means there is nothing older, so the header is removed; 9
		// messages removes it, and 15 re-enables the button.
		if (list.size() < 15) {
			if (this.getListView().getHeaderViewsCount() > 0) {
				this.getListView().removeHeaderView(loadingLayout);
			}
		} else
			btn.setEnabled(true);
		
		// Reattached on every page; a tap opens TranslateActivity with the message text, and its
		// "input_text" result (code 18) fills the input box.
		itemlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				WorldMessage info = (WorldMessage) arg0
						.getItemAtPosition(arg2);
				Intent intent = new Intent();

				intent.setClass(WorldMsgActivity.this, TranslateActivity.class);
				intent.putExtra("chat_data", info.getContent());
				startActivityForResult(intent, 18);
			}
		});
		itemlist.setOnItemLongClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Opens HeroActivity for the sender of the pressed message.
		WorldMessage info = (WorldMessage) arg0.getItemAtPosition(arg2);
		Intent intent=new Intent();
		intent.putExtra("username", info.getUsername());
		intent.setClass(this, HeroActivity.class);
		startActivity(intent);
		// Returning true consumes the touch, so the normal click handler does not also run.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 18:
				String text = data.getStringExtra("input_text");
				input.setText(text);
				break;
			}
		}
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case UPDATEUI:
			ArrayList<WorldMessage> ls = (ArrayList<WorldMessage>) JsonParseUtil.parse(strs[0], WorldMessage.class);
			list = ls;
			// sort also replaces list, so list and ls both hold the ascending order afterwards.
			ls=sort();
			if (!created) {
				// Only the first page creates the adapter, backed by this sorted list; later pages
				// go through insert in UpdateUI.
				adapter = new UserRankAdapter(this, ls);
			}
			if (list.size() > 0) {
				// After sorting, index 0 holds the smallest id, so the next request asks for older
				// messages.
				lastId = list.get(0).getID();
			}
			
			UpdateUI();
			break;
		case LOADING:
			refreshListItems();
			break;
		case CANSENDMSG:
			String txt = input.getText().toString();
			// Disabled until sendMsg finishes; the new message has type 2, the current time and
			// the user's id and name.
			sendBtn.setEnabled(false);
			WorldMessage m = new WorldMessage();
			m.setID(0);
			m.setContent(txt);
			m.setType(2);
			m.setReceived(new Date());
			m.setUserID(user.getUserID());
			m.setUsername(user.getUsername());
			sendMsg(m);
			break;
		case START:
			// Hands LOADING to Orderbroadcast as the code for the getaccount reply.
			Orderbroadcast.sendCommand(this, LOADING,
					"getaccount",
					new Object[] {});
			break;
		case 1360:
			// Incoming messages are dropped until the first page has created the adapter.
			if (created) {
				WorldMessage msgInfo = (WorldMessage) JsonParseUtil.parse(strs[0].toString(), WorldMessage.class);
				adapter.add(msgInfo);
				// Scrolls only if the former last row was visible: with no header, 10 rows and
				// last visible 9, the add makes the count 11, and 9 equals 11-2, so it selects row
				// 10.
				if (this.getListView().getLastVisiblePosition() == adapter.getCount() - 2) {
					this.getListView().setSelection(adapter.getCount() - 1);
				}
			}
			break;
		}
	}

	private CharSequence formatMessage(String txt) {
		SpannableStringBuilder buf = new SpannableStringBuilder();
		// Null or empty text gives an empty result; other text has its smiley codes replaced by
		// spans.
		if (!TextUtils.isEmpty(txt)) {
			SmileyParser smileyParser = new SmileyParser(txt, smileyResources);
			smileyParser.parse();
			buf.append(smileyParser.getSpannableString(this));
		}
		return buf;
	}
	
	/**
	 * Selection by id: each pass picks the smallest id above the previous pick, so n passes turn
	 * ids 7,3,5 into 3,5,7.
	 */
	private ArrayList<WorldMessage> sort(){
		final ArrayList<WorldMessage> tempDate = new ArrayList<WorldMessage>();
		int size = list.size();
		if (size > 0) {
			int beforMinId = -1;
			while(size > 0){
				WorldMessage min = null;
				for (int i = 0; i < list.size(); i++) {
					WorldMessage tem = list.get(i);
					if (tem.getID() > beforMinId && (min == null || tem.getID() < min.getID())) {
						min = tem;
					}
				}
				size = size - 1;
				beforMinId = min.getID();
				tempDate.add(min);
			}
		}
		list = tempDate;
		return tempDate;
	}
	
	class UserRankAdapter extends ArrayAdapter<WorldMessage> {
		/**
		 * Fallback row layout, used when a position holds null.
		 */
		private static final int mResource = R.layout.ally_chat_left_row;
		List<WorldMessage> ranklist = null;
		protected LayoutInflater mInflater;

		public UserRankAdapter(Context context,
				List<WorldMessage> objects) {
			super(context, mResource, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ranklist = objects;
		}

		@Override
		public View getView(int pos, View v, ViewGroup p) {
			// Inflates a new row on every call and ignores the recycled view v, with the layout
			// taken from the message.
			WorldMessage rank = this.getItem(pos);
			View view;
			if (rank != null) {
				view = mInflater.inflate(rank.getLayoutID(),
						null);
			} else {
				view = mInflater.inflate(
						R.layout.ally_chat_left_row, null);
			}
			Holder holder = new Holder();
			holder.text = (TextView) view
					.findViewById(R.id.messagedetail_row_text);
			holder.date = (TextView) view
					.findViewById(R.id.messagedetail_row_date);
			holder.name = (TextView) view
					.findViewById(R.id.messagedetail_row_name);
			if (rank != null) {
				holder.date.setText(DateFormat.format(dateFormat,
						rank.getReceived()));
				holder.name.setText(String.valueOf(rank.getUsername()));
				// Type 2 rows, which include messages sent from this screen, use the SOS format in
				// red; others get smiley spans.
				if (rank.getType() == 2) {
					holder.text.setText(formatSOSText(rank.getContent()));
					holder.text.setTextColor(Color.RED);
				} else {
					holder.text.setText(formatMessage(rank.getContent()),
							TextView.BufferType.SPANNABLE);
				}
			}
			return view;
		}
		
		private CharSequence formatSOSText(String txt){
			// Text with at least three '|' fields is filled into SOS_Format, so "a|b|c" becomes
			// format(SOS_Format,"a","b","c"); "a|b" or text without '|' is returned unchanged.
			if(!txt.equals("")&&txt.indexOf("|")!=-1){
				String[] arr=txt.split("\\|");
				if(arr.length>=3){
					txt=String.format(SOS_Format, arr[0],arr[1],arr[2]);
				}
			}
			return txt;
		}
		
		@Override
		public WorldMessage getItem(int position) {
			// Reads from the same list that was passed to the ArrayAdapter constructor.
			return ranklist.get(position);
		}

		class Holder {
			TextView date;
			TextView name;
			TextView text;
		}
	}

}
