/*
 * Shows a chat screen with a world tab (chatType 1) and an alliance tab (chatType 2). Each tab
 * fills its list from a cached first page, or from a server request sent through Orderbroadcast
 * when fewer than 15 messages are cached; the reply comes back into dispactch under the same code.
 * Replies are sorted oldest first: the first page builds the adapter and is cached, and later
 * pages are inserted at the top through a load-more header. Sending adds the message to the
 * adapter and then broadcasts it as JSON, while broadcasts 1251 and 1360 append live messages. The
 * chosen tab is kept in preferences and the unsent draft in CacheMgr.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.AllyChat;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;
import com.renlalia.client.WorldMessage;
import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.SmileyParser;
import com.renlalia.widget.Smileys;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ChatActivity extends CustomizeListActivity implements
		OnKeyListener, OnItemLongClickListener {
	/**
	 * CacheMgr key for the unsent draft; onPause writes it and onCreate reads it back into the
	 * input box.
	 */
	public static final String lastChatTxtKey = "lastChatTxtKey";
	private int alliance_id;
	private ProgressBar bar;
	private ListView itemlist = null;
	private Button btn;
	/**
	 * Latest page of world messages, sorted oldest first; UpdateWorldUI inserts it at the top of
	 * the adapter once the adapter exists.
	 */
	private ArrayList<WorldMessage> list = null;
	private ArrayList<AllyChat> allyMsglist = null;
	private User user;
	private EditText input;
	private String dateFormat = "yy/MM/dd hh:mm";
	private UserRankAdapter worldAdapter;
	private AllyMsgAdapter allyAdapter;
	/**
	 * Cursors sent with getallychat and getwmsgs requests. 0 marks a first-page request, and only
	 * a reply to such a request is written to the cache.
	 */
	private int allyLastId = 0;
	private int worldLastId = 0;
	private Button sendBtn;
	/**
	 * UPDATEWORLDUI and UPDATEALLIANCEUI are the codes passed to sendCommand and matched in
	 * dispactch. LOADING and CANSENDMSG are posted to the handler.
	 */
	private final int UPDATEWORLDUI = 10;
	private final int UPDATEALLIANCEUI = 11;
	private final int LOADING = 14;
	private final int CANSENDMSG = 15;
	private String targetName;
	/**
	 * Format string loaded in onCreate and filled with the first three '|' fields of an SOS
	 * message.
	 */
	private String SOS_Format = "";
	private int chatType = 1;
	Button btn_alliance, btn_world;
	LinearLayout loadingLayout;
	private boolean initAccountInfo = false;
	private Smileys smileyResources;
	/**
	 * Keeps addRefreshHeader to one header per activity instance.
	 */
	private boolean hasAddherader = false;
	/**
	 * Set to 1 in onCreate; myAlertDialog posts CANSENDMSG only while it equals 1.
	 */
	private int value;

	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_box_layout);
		bar = (ProgressBar) findViewById(R.id.progress_bar);
		user = getUser_2();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		// Restores the tab chosen in the last session, or world (1) if none was saved.
		chatType = prefs.getInt("last_chattype", 1);

		SOS_Format = getResources().getString(R.string.txt_314);
		itemlist = getListView();
		smileyResources = new Smileys(this);
		targetName = getIntent().getStringExtra("name");
		alliance_id = user.getAllyID();
		// A user without an alliance (ID below 1) is forced onto the world tab. For example, a
		// saved value of 2 with ally ID 0 gives chatType 1.
		if (alliance_id < 1) {
			chatType = 1;
		}
		input = (EditText) findViewById(R.id.userText);
		sendBtn = (Button) findViewById(R.id.send_button);
		value = 1;
		btn_world = (Button) findViewById(R.id.btn_world);
		btn_alliance = (Button) findViewById(R.id.btn_alliance);
		btn_world.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already active neither reloads nor resets the list.
				if (chatType != 1) {
					initChatType(1);
				}
			}
		});
		btn_alliance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The alliance tab shows a toast instead of switching when the user has no
				// alliance.
				if (user.getAllyID() < 1) {
					Utils.getToastShort(ChatActivity.this, R.string.msg_71)
							.show();
				} else if (chatType != 2) {
					initChatType(2);
				}

			}
		});
		// switchChatTab only changes button backgrounds; the data for the restored tab is loaded
		// by refreshListItems below.
		switchChatTab(chatType);
		itemlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A tap opens the translate screen with the message text under request code 18;
				// onActivityResult handles the reply.
				if (chatType == 1) {
					WorldMessage info = (WorldMessage) arg0
							.getItemAtPosition(arg2);
					Intent intent = new Intent();
					intent.setClass(ChatActivity.this, TranslateActivity.class);
					intent.putExtra("chat_data", info.getContent());
					startActivityForResult(intent, 18);
				} else if (chatType == 2) {
					AllyChat info = (AllyChat) arg0.getItemAtPosition(arg2);
					Intent intent = new Intent();
					intent.setClass(ChatActivity.this, TranslateActivity.class);
					intent.putExtra("chat_data", info.getContent());
					startActivityForResult(intent, 18);
				}
			}
		});
		itemlist.setOnItemLongClickListener(this);
		refreshListItems();

		input.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				Editable ea = input.getText();
				// On focus change the cursor moves to the end of the text, but only when it is
				// longer than one character.
				if (ea.length() > 1) {
					Selection.setSelection(ea, ea.length());
				}
			}
		});
		String lastTxt = (String) CacheMgr.getCache(lastChatTxtKey);
		input.setText(lastTxt);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Whatever is typed, including an empty string, replaces the cached draft, so the next
		// onCreate restores exactly this text.
		String txt = input.getText().toString();
		CacheMgr.addCache(lastChatTxtKey, txt);
	}

	/**
	 * Any type other than 1 highlights the alliance button.
	 */
	public void switchChatTab(int type) {
		if (type == 1) {
			btn_world.setBackgroundResource(R.drawable.chat_world_focus);
			btn_alliance.setBackgroundResource(R.drawable.chat_ally);
		} else {
			btn_world.setBackgroundResource(R.drawable.chat_world);
			btn_alliance.setBackgroundResource(R.drawable.chat_ally_focus);
		}
	}

	/**
	 * Resetting both cursors and created flags makes the next reply build a new adapter, cache it
	 * and add it as a fresh first page. commit writes the tab choice synchronously.
	 */
	public void initChatType(int type) {
		switchChatTab(type);
		allyLastId = 0;
		worldLastId = 0;
		this.allyCreated = false;
		this.worldCreated = false;
		chatType = type;
		getMoreList();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		Editor localEditor = prefs.edit();
		localEditor.putInt("last_chattype", chatType);
		localEditor.commit();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Swallows key-down Enter and D-pad center; every other key, and every key-up, returns
		// false and is handled normally.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the current tab from cache or server, then installs the send, smiley and close
	 * listeners. It is called from onCreate.
	 */
	private void refreshListItems() {
		if (chatType == 1) {
			@SuppressWarnings("unchecked")
			ArrayList<WorldMessage> ls = (ArrayList<WorldMessage>) CacheMgr
					.getCache("_world_msgs", false);
			if (ls != null) {
				Utils.debug("wmsg:" + ls.size());
			} else {
				Utils.debug("wmsg:null");
			}
			// Fewer than 15 cached messages counts as too few, and a first page is requested
			// instead. The cursor is still 0 at that point, so the reply gets cached.
			if (ls == null || ls.size() < 15) {
				getMoreList();
			} else {
				list = ls;
				// Sorts in place by received time, oldest first, so the top of the list is the
				// oldest message.
				Collections.sort(ls, new Comparator<WorldMessage>() {
					@Override
					public int compare(WorldMessage lhs, WorldMessage rhs) {
						return lhs.getReceived().compareTo(rhs.getReceived());
					}
				});
				if (!worldCreated) {
					// The adapter gets a copy, so messages added to the adapter later do not
					// change the cached list.
					worldAdapter = new UserRankAdapter(this, new ArrayList<WorldMessage>(ls));
				}
				int size = list.size();
				if (size > 0) {
					// Takes the ID of the first message whose ID exceeds its index. For IDs [0, 0,
					// 57] it checks 0>0, then 0>1, then 57>2, and stops with 57.
					for (int i = 0; i < size; i++) {
						worldLastId = list.get(i).getID();
						if (worldLastId > i)
							break;
					}
				}
				UpdateWorldUI();
			}
			// LOADING is queued even when a request was just sent. Its handler re-enables sending;
			// text already in the input box (a restored draft) stays there until the user sends it.
			handler.sendEmptyMessage(LOADING);
		}
		if (chatType == 2) {
			@SuppressWarnings("unchecked")
			ArrayList<AllyChat> ls = (ArrayList<AllyChat>) CacheMgr.getCache(
					"_alliance_msgs", false);
			if (ls != null) {
				Utils.debug("amsg:" + ls.size());
			} else {
				Utils.debug("amsg:null");
			}
			if (ls == null || ls.size() < 15) {
				getMoreList();
			} else {
				allyMsglist = ls;
				if (allyMsglist == null) {
					finish();
					return;
				}
				Collections.sort(ls, new Comparator<AllyChat>() {
					@Override
					public int compare(AllyChat lhs, AllyChat rhs) {
						return lhs.getReceived().compareTo(rhs.getReceived());
					}
				});
				// Debug log of every cached alliance message.
				for (AllyChat c : ls) {
					Utils.debug(c.getContent());
				}
				if (!allyCreated) {
					allyAdapter = new AllyMsgAdapter(this, new ArrayList<AllyChat>(ls));
				}
				// Same rule as the world cursor: the first ID greater than its index. If none
				// qualifies, the last message's ID is kept.
				for (int i = 0; i < allyMsglist.size(); i++) {
					allyLastId = allyMsglist.get(i).getID();
					if (allyLastId > i)
						break;
				}
				UpdateUI();
			}
		}

		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String txt = input.getText().toString();
				// Blank or whitespace-only input is ignored and stays in the box.
				if (txt.trim().equals("")) {
					return;
				}
				// World messages are built in the handler's CANSENDMSG case; alliance messages are
				// built and sent right here.
				if (chatType == 1) {
					myAlertDialog();
				} else {
					if (user.getAllyID() < 1) {
						Utils.getToastShort(ChatActivity.this, R.string.msg_71)
								.show();
					} else {
						// ID 0 and a local timestamp from MConsCalculate mark a locally echoed
						// message that has not come from the server.
						AllyChat m = new AllyChat();
						m.setID(0);
						m.setContent(txt);
						m.setType(1); // 普通信息；
						m.setReceived(new Date(MConsCalculate.getCurrentTime()));
						m.setUserID(user.getUserID());
						m.setUsername(user.getUsername());
						m.setAllianceID(user.getAllyID());
						sendMsg(m);
					}
				}
			}
		});

		Button sm = (Button) findViewById(R.id.sm);
		sm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The smiley dialog is bound to the input box, so it edits the text being typed.
				Smileys.showSmileyDialog(ChatActivity.this, input,
						getResources(), getString(R.string.msg_157));
			}
		});
		Button close = (Button) findViewById(R.id.btn_close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Echoes the message into the list and scrolls to it before broadcasting. If the alliance
	 * adapter does not exist yet, it returns early and the text stays in the input box.
	 */
	private void sendMsg(AllyChat m) {
		getTopAllyChat();
		if (allyAdapter == null)
			return;
		allyAdapter.add(m);
		getListView().setSelection(allyAdapter.getCount() - 1);
		Utils.addAllyMsg(m);
		sendBtn.setEnabled(true);
		input.setText("");
		Orderbroadcast.sendCommand("sendallymsg",
				new Object[] { JsonParseUtil.conventObjectToJson(m) });
	}

	/**
	 * Returns the first, oldest entry of the alliance list, or null when the list is null or
	 * empty.
	 */
	private AllyChat getTopAllyChat() {
		if (null != allyMsglist && allyMsglist.size() > 0)
			return allyMsglist.get(0);
		else
			return null;
	}

	/**
	 * Sends nothing directly; it posts CANSENDMSG, and the handler reads the input text when that
	 * message runs.
	 */
	public void myAlertDialog() {
		if (value == 1)
			handler.sendEmptyMessage(CANSENDMSG);
	}

	private void sendMsg(WorldMessage m) {
		// Does nothing when the world adapter is missing. Otherwise it adds the message, scrolls
		// to the bottom, clears the input and broadcasts the JSON.
		if (worldAdapter != null) {
			worldAdapter.add(m);
			getListView().setSelection(worldAdapter.getCount() - 1);
			Utils.addWorldMsg(m);
			sendBtn.setEnabled(true);
			input.setText("");
			Orderbroadcast.sendCommand("sendwmsg",
					new Object[] { JsonParseUtil.conventObjectToJson(m) });
		}
	}

	/**
	 * Requests the page identified by the current cursor. A chatType other than 1 or 2 sends
	 * nothing.
	 */
	void getMoreList() {
		if (chatType == 1) {
			Orderbroadcast.sendCommand(this, UPDATEWORLDUI, "getwmsgs",
					new Object[] { worldLastId });
		} else if (chatType == 2) {
			Orderbroadcast.sendCommand(this, UPDATEALLIANCEUI, "getallychat",
					new Object[] { allyLastId });
		}
	}

	void addRefreshHeader() {
		if (hasAddherader) {
			return;
		} else {
			hasAddherader = true;
		}
		btn = new Button(this);
		btn.setTextColor(0xFFFFFFFF);
		btn.setBackgroundResource(R.drawable.comm_button);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until UpdateWorldUI or UpdateUI either re-enable it (a
				// full page) or remove the header (a short page).
				btn.setEnabled(false);
				getMoreList();
			}
		});
		btn.setText(getString(R.string.msg_156));
		loadingLayout = new LinearLayout(this);
		loadingLayout
				.addView(btn, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		// Exceptions from addHeaderView are swallowed, so the list can end up without a load-more
		// header.
		try {
			getListView().addHeaderView(loadingLayout);
		} catch (Exception ex) {
		}
	}

	@Override
	public void serverCommand(String cmdName, String[] params) {

	}

	boolean worldCreated = false;

	/**
	 * On the first call it hides the progress bar, adds the header and attaches the adapter. On
	 * later calls it prepends the latest page.
	 */
	void UpdateWorldUI() {
		if (!worldCreated) {
			bar.setVisibility(View.GONE);
			addRefreshHeader();
			setListAdapter(worldAdapter);
			worldCreated = true;
		} else {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				// Inserting each item at index i keeps oldest-first order. Page [a, b] in front of
				// adapter [c, d] gives [a, b, c, d].
				worldAdapter.insert(list.get(i), i);
			}
		}
		// A page of fewer than 15 means there is nothing older to load, so the header is removed.
		// hasAddherader stays true, so this activity never adds the header back.
		if (list.size() < 15) {
			if (getListView().getHeaderViewsCount() > 0) {
				getListView().removeHeaderView(loadingLayout);
			}
		} else {
			if (btn != null) {
				btn.setEnabled(true);
			}
		}
	}

	boolean allyCreated = false;

	/**
	 * Alliance counterpart of UpdateWorldUI, with the same first-call setup, prepending and
	 * 15-message threshold.
	 */
	void UpdateUI() {
		if (!allyCreated) {
			bar.setVisibility(View.GONE);
			addRefreshHeader();
			setListAdapter(allyAdapter);
			allyCreated = true;
		} else {
			int size = allyMsglist.size();
			for (int i = 0; i < size; i++) {
				allyAdapter.insert(allyMsglist.get(i), i);
			}
		}
		if (allyMsglist.size() < 15) {
			if (getListView().getHeaderViewsCount() > 0) {
				getListView().removeHeaderView(loadingLayout);
			}
		} else {
			if (btn != null) {
				btn.setEnabled(true);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// An empty username, or a chatType other than 1 or 2, opens nothing.
		String username = "";
		if (chatType == 1) {
			WorldMessage info = (WorldMessage) arg0.getItemAtPosition(arg2);
			username = info.getUsername();
		}
		if (chatType == 2) {
			AllyChat info = (AllyChat) arg0.getItemAtPosition(arg2);
			username = info.getUsername();
		}
		if (!username.equals("")) {
			Intent intent = new Intent();
			intent.putExtra("username", username);
			intent.setClass(this, HeroActivity.class);
			startActivity(intent);
		}
		// Returning true consumes the long click, so the item click does not also run.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful translate reply under code 18 touches the input, and it replaces any
		// draft there.
		if (resultCode == RESULT_OK && requestCode == 18) {
			String text = data.getStringExtra("input_text");
			input.setText(text);
		}
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case UPDATEWORLDUI:
			@SuppressWarnings("unchecked")
			final ArrayList<WorldMessage> ls = (ArrayList<WorldMessage>) JsonParseUtil
					.parse(strs[0], WorldMessage.class);
			list = ls;
			Collections.sort(ls, new Comparator<WorldMessage>() {
				@Override
				public int compare(WorldMessage lhs, WorldMessage rhs) {
					return lhs.getReceived().compareTo(rhs.getReceived());
				}
			});
			// Only for a first page: the adapter is backed by ls itself, and a copy is cached only
			// when the cursor was 0.
			if (!worldCreated) {
				worldAdapter = new UserRankAdapter(this, ls);
				if (worldLastId == 0) {
					CacheMgr.addCache("_world_msgs", new ArrayList<WorldMessage>(ls));
				}
			}
			if (list.size() > 0) {
				// Takes the first positive ID in oldest-first order. IDs [0, 12, 15] give 12; if
				// none is positive, the last element's ID remains.
				for (int i = 0; i < list.size(); i++) {
					worldLastId = list.get(i).getID();
					if (worldLastId > 0)
						break;
				}
			}
			UpdateWorldUI();
			break;
		case UPDATEALLIANCEUI:
			ArrayList<AllyChat> ls2 = (ArrayList<AllyChat>) JsonParseUtil
					.parse(strs[0], AllyChat.class);
			allyMsglist = ls2;
			// An alliance reply that parses to null closes the activity.
			if (allyMsglist == null) {
				finish();
				return;
			}
			Collections.sort(ls2, new Comparator<AllyChat>() {
				@Override
				public int compare(AllyChat lhs, AllyChat rhs) {
					return lhs.getReceived().compareTo(rhs.getReceived());
				}
			});
			if (!allyCreated) {
				allyAdapter = new AllyMsgAdapter(this, ls2);
				if (allyLastId == 0) {
					CacheMgr.addCache("_alliance_msgs", new ArrayList<AllyChat>(ls2));
				}
			}
			if (allyMsglist.size() > 0) {
				for (int i = 0; i < ls2.size(); i++) {
					allyLastId = ls2.get(i).getID();
					if (allyLastId > 0)
						break;
				}
			}
			UpdateUI();
			break;
		case LOADING:
			initAccountInfo = true;
			sendBtn.setEnabled(true);
			break;
		case CANSENDMSG:
			String txt = input.getText().toString();
			// The send button stays disabled until sendMsg re-enables it. If worldAdapter is still
			// null, nothing is sent, the button is left as is and the text stays in the input box.
			if (worldAdapter == null)
				break;
			sendBtn.setEnabled(false);
			WorldMessage m = new WorldMessage();
			m.setID(0);
			m.setContent(txt);
			m.setType(2);
			m.setReceived(new Date(MConsCalculate.getCurrentTime()));
			m.setUserID(user.getUserID());
			m.setUsername(user.getUsername());
			sendMsg(m);
			break;
		case 1251:// 收到联盟聊天广播
			if (allyAdapter != null) {
				AllyChat allyChat = (AllyChat) JsonParseUtil.parse(strs[0],
						AllyChat.class);
				Utils.debug(allyChat.getContent());
				// Only messages whose alliance ID matches the one read in onCreate are shown.
				if (allyChat.getAllianceID() == alliance_id) {
					allyAdapter.add(allyChat);
					// 仅在已停留在列表底部时跟随新消息
					if (getListView().getLastVisiblePosition() == allyAdapter
							.getCount() - 2) {
						this.getListView().setSelection(
								allyAdapter.getCount() - 1);
					}
				}
			}
			break;
		case 1360:// 收到世界聊天广播
			// World broadcasts are applied only after the world list has been built; unlike
			// alliance messages, they are not filtered.
			if (worldCreated) {
				WorldMessage msgInfo = (WorldMessage) JsonParseUtil.parse(
						strs[0].toString(), WorldMessage.class);
				worldAdapter.add(msgInfo);
				// 仅在已停留在列表底部时跟随新消息
				if (getListView().getLastVisiblePosition() == worldAdapter
						.getCount() - 2) {
					this.getListView().setSelection(worldAdapter.getCount() - 1);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Empty or null text gives an empty builder; otherwise the text goes through SmileyParser and
	 * comes back with smiley spans.
	 */
	private CharSequence formatMessage(String txt) {
		SpannableStringBuilder buf = new SpannableStringBuilder();
		if (!TextUtils.isEmpty(txt)) {
			SmileyParser smileyParser = new SmileyParser(txt, smileyResources);
			smileyParser.parse();
			buf.append(smileyParser.getSpannableString(this));
		}
		return buf;
	}

	/**
	 * World-message adapter. Each row's layout comes from the message, and type 1 is rendered as a
	 * red SOS line.
	 */
	class UserRankAdapter extends ArrayAdapter<WorldMessage> {
		protected LayoutInflater mInflater;
		private static final int mResource = R.layout.ally_chat_left_row;
		List<WorldMessage> ranklist = null;

		public UserRankAdapter(Context context, List<WorldMessage> objects) {
			super(context, mResource, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ranklist = objects;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			Holder holder;
			WorldMessage rank = getItem(pos);
			View view = null;
			if (rank != null) {
				// A fresh view is inflated on every call and convertView is ignored, so the red
				// color set for SOS rows never carries over to a normal row.
				view = mInflater.inflate(rank.getLayoutID(), null);
			} else {
				view = mInflater.inflate(R.layout.ally_chat_left_row, null);
			}
			holder = new Holder();
			holder.text = (TextView) view
					.findViewById(R.id.messagedetail_row_text);

			holder.date = (TextView) view
					.findViewById(R.id.messagedetail_row_date);
			holder.name = (TextView) view
					.findViewById(R.id.messagedetail_row_name);
			/* *******更新显示内容********* */
			if (rank != null) {
				holder.date.setText(DateFormat.format(dateFormat,
						rank.getReceived()));
				holder.name.setText(String.valueOf(rank.getUsername()));
				// Messages sent from this screen have type 2, so in this adapter they render as
				// normal text with smileys.
				if (rank.getType() == 1) {
					holder.text.setText(formatSOSText(rank.getContent()));
					holder.text.setTextColor(Color.RED);
				} else {
					holder.text.setText(formatMessage(rank.getContent()),
							BufferType.SPANNABLE);
				}
			}
			return view;
		}

		/**
		 * Splits on '|' and fills SOS_Format when there are at least three fields. "a|b|c|d" uses
		 * a, b and c; "a|b" is returned unchanged.
		 */
		private CharSequence formatSOSText(String txt) {
			if (!txt.equals("") && txt.indexOf("|") != -1) {
				String[] arr = txt.split("\\|");
				if (arr.length >= 3) {
					txt = String.format(SOS_Format, arr[0], arr[1], arr[2]);
				}
			}
			return txt;
		}

		class Holder {
			TextView text = null;
			TextView date = null;
			TextView name = null;
		}

		@Override
		public WorldMessage getItem(int position) {
			// Reads the same list that was given to the ArrayAdapter constructor, so items from
			// add and insert are visible here.
			return ranklist.get(position);
		}
	}

	/**
	 * Alliance counterpart of UserRankAdapter; here type 2, not type 1, is the SOS type shown in
	 * red.
	 */
	class AllyMsgAdapter extends ArrayAdapter<AllyChat> {
		protected LayoutInflater mInflater;
		private static final int mResource = R.layout.ally_chat_left_row;
		List<AllyChat> ranklist = null;

		public AllyMsgAdapter(Context context, List<AllyChat> objects) {
			super(context, mResource, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ranklist = objects;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			Holder holder;
			AllyChat rank = getItem(pos);
			View view = null;
			if (rank != null) {
				view = mInflater.inflate(rank.getLayoutID(), null);
			} else {
				view = mInflater.inflate(R.layout.ally_chat_left_row, null);
			}

			holder = new Holder();
			holder.text = (TextView) view
					.findViewById(R.id.messagedetail_row_text);
			holder.date = (TextView) view
					.findViewById(R.id.messagedetail_row_date);
			holder.name = (TextView) view
					.findViewById(R.id.messagedetail_row_name);
			/* *******更新显示内容********* */
			if (rank != null) {
				holder.date.setText(DateFormat.format(dateFormat,
						rank.getReceived()));
				holder.name.setText(String.valueOf(rank.getUsername()));
				if (rank.getType() == 2) {// 0:系统信息1:普通信息2:SOS
					holder.text.setText(formatSOSText(rank.getContent()));
					holder.text.setTextColor(Color.RED);
				} else {
					holder.text.setText(formatMessage(rank.getContent()),
							BufferType.SPANNABLE);
				}
			}
			return view;
		}

		private CharSequence formatSOSText(String txt) {
			if (!txt.equals("") && txt.indexOf("|") != -1) {
				String[] arr = txt.split("\\|");
				if (arr.length >= 3) {
					txt = String.format(SOS_Format, arr[0], arr[1], arr[2]);
				}
			}
			return txt;
		}

		class Holder {
			TextView text = null;
			TextView date = null;
			TextView name = null;
		}

		@Override
		public AllyChat getItem(int position) {
			// Backed by the list passed to the constructor, which add and insert change.
			return ranklist.get(position);
		}
	}

}
