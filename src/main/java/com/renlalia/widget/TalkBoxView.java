/*
 * Chat panel for world messages: a list with a send box, a smiley picker and a header button that
 * loads more. Work runs through the message codes handled in dispactch. Requests made with
 * Orderbroadcast.sendCommand pass the code of the case that parses data[0] as their reply. init
 * posts START, which goes straight to refreshListItems for plus users or first fetches the Account
 * through LOADING. refreshListItems requests messages, and the UPDATEUI case sorts them and binds
 * or extends the adapter. A send normally passes a confirmation in myAlertDialog. CANSENDMSG then
 * builds the message, and sendMsg appends it, charges the account and broadcasts it.
 */
package com.renlalia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeLinearLayout;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Account;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.User;
import com.renlalia.client.WorldMessage;
import com.renlalia.v2.HeroActivity;
import com.renlalia.v2.TranslateActivity;
import com.renlalia.v2.Utils;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TalkBoxView extends CustomizeLinearLayout implements
		View.OnKeyListener, AdapterView.OnItemLongClickListener {
	private static TalkBoxView talkBoxDialog = null;
	public TalkBoxView(Context context) {
		super(context);
		this.context = context;
		init();
		
	}

	public TalkBoxView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		
	}

	public static TalkBoxView createTalkBox(final Context context) {
		return talkBoxDialog;
	}

	private Context context = null;

	private EditText input;
	
	private Button  sendBtn;

	private ListView   itemlist = null;
	private ArrayList<WorldMessage> list = null;

	private Smileys smileyResources;

	private UserRankAdapter adapter;

	private int alliance_id;

	
	/**
	 * hh is the 12-hour field with no AM/PM marker, so 14:05 shows as 02:05.
	 */
	private String dateFormat = "yy/MM/dd hh:mm";

	private String targetName;
	

	private LinearLayout box;

	private Button btn;

	/**
	 * Smallest ID of the latest batch, taken after sort; it is 0 before any load and is sent as
	 * the argument of getwmsgs.
	 */
	private int lastId = 0;

	/**
	 * Codes shared by handler posts, sendCommand requests and the cases in dispactch.
	 */
	private final int UPDATEUI = 10;
	private final int LOADING = 14;
	private final int CANSENDMSG = 15;
	private final int START = 16;

	private User user;
	private LayoutInflater inflater;
	private Account account;

	/**
	 * Cached copy of the saved mgame_dec_of_wrold_message preference; 1 lets plus users send
	 * without the confirmation dialog.
	 */
	private int value;
	
	/**
	 * Format from txt_314, filled by formatSOSText with the first three |-separated fields.
	 */
	private String SOS_Format = "";
	
	@SuppressWarnings("unchecked")
	@Override
	public void dispactch(Message msg, String[] data) {
		switch(msg.what){
		case UPDATEUI:
			// data[0] holds a JSON array of messages; sort then leaves them in ascending ID order,
			// so list.get(0) below has the smallest ID.
			list = (ArrayList<WorldMessage>) JsonParseUtil.parse(data[0], WorldMessage.class);
			list = sort();
			// The adapter is built from the first batch only; UpdateUI inserts later batches into
			// it.
			if (!created){
				adapter = new UserRankAdapter(context,list);
			}
			if(list.size() > 0)
			lastId = list.get(0).getID();
			
			UpdateUI();
			break;
		case LOADING:
			// Reply to the getaccount request made in START; refreshListItems waits for it, since
			// the send dialog reads account for non-plus users.
			account = (Account) JsonParseUtil.parse(String.valueOf(data[0]), Account.class);
			refreshListItems();
			break;
		case CANSENDMSG:
			String str = input.getText().toString();
			
			// The button stays disabled until sendMsg re-enables it. If no adapter exists yet, it
			// is re-enabled and the text stays in the input.
			sendBtn.setEnabled(false);
			
			// Type 2 rows are drawn in red through formatSOSText, and this one is too once added.
			WorldMessage m = new WorldMessage();
			m.setID(0);
			m.setContent(str);
			m.setType(2);
			m.setReceived(new Date());
			m.setUserID(user.getUserID());
			m.setUsername(user.getUsername());
			
			/*
			 * 发送消息
			 */
			sendMsg(m);
			break;
		case START:
			if(user.isPlus()){
				refreshListItems();
			}else{
				Orderbroadcast.sendCommand(context,LOADING, "getaccount", new Object[]{});
			}
			break;
		// Holds one message as JSON in data[0]; it is appended and scrolled to only after the
		// first batch has bound the adapter, and is dropped before that.
		case 1360:
			if(created){
				WorldMessage msgInfo = (WorldMessage) JsonParseUtil.parse(data[0].toString(),WorldMessage.class);
				adapter.add(msgInfo);
				getListView().setSelection(adapter.getCount() - 1);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Set once UpdateUI has attached the header and adapter; until then code 1360 is ignored and
	 * UPDATEUI builds the adapter.
	 */
	boolean created = false;
	public ListView getListView(){
		return itemlist;
	}
	/**
	 * 逻辑初始化
	 */
	private void init() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		box = (LinearLayout) inflater.inflate(R.layout.talk_box_layout, null);
		// The layout is inflated twice. refreshListItems finds the smiley button in the attached
		// copy, not in the detached copy in box.
		LayoutInflater.from(context).inflate(R.layout.talk_box_layout, this,
				true);
		user = getUser();
		
		SOS_Format = context.getResources().getString(R.string.txt_314);
		itemlist = (ListView) findViewById(android.R.id.list);
		smileyResources = new Smileys(context);
		input = (EditText) findViewById(R.id.userText);
		sendBtn = (Button) findViewById(R.id.send_button);
		 // Read once here; myAlertDialog later updates both this field and the stored preference.
		 value = PreferenceManager.getDefaultSharedPreferences(context).getInt(
				 		"mgame_dec_of_wrold_message" ,0);
		Utils.debug(  "*****************************" );
		// Defers the first load to the handler instead of running it inside the constructor.
		handler.sendEmptyMessage(START);
	}

	/**
	 * 数据刷新显示
	 */
	private void refreshListItems() {
		// Requests messages from lastId, and the reply is handled as UPDATEUI.
		getMoreList();
		/**
		 * 发送事件
		 */
		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				String s = input.getText().toString();
				// Blank or whitespace-only input is ignored without showing a dialog.
				if (s.trim().equals(""))
					return;
				myAlertDialog();
			}
		});
		/**
		 * 选择表情
		 */
		Button sm = (Button) findViewById(R.id.sm);
		sm.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View arg0) {
				Smileys.showSmileyDialog(context, input, context.getResources(),
						context.getString(R.string.msg_157));
			}
		});

	}
	public void myAlertDialog(){
		// A plus user who once chose the neutral option skips the dialog and sends at once.
		if ( user.isPlus() && value == 1)
		{
			handler.sendEmptyMessage(CANSENDMSG);
		}
		else
		{
			AlertDialog.Builder  alert = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.msg_184));
			// The short circuit keeps plus users from reading account, which only the LOADING path
			// sets; a non-plus user with an amount of 0 or less gets only an OK button.
			if(!user.isPlus() && account.getAmount()<=0){
				alert.setPositiveButton(context.getString(R.string.server_btnOK),new  DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
												dialog.cancel();
											}
									});
				alert.setMessage(context.getString(R.string.msg_186));					
			}else{
										
				// Sending posts CANSENDMSG, so dispactch builds the message from the current
				// input.
				alert.setPositiveButton(context.getString(R.string.send_mail),new  DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
												handler.sendEmptyMessage(CANSENDMSG);	
											}
									});
										
					alert.setNeutralButton(user.isPlus()?context.getString(R.string.msg_213):context.getString(R.string.cancel),new  DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog,int whichButton) {
									
												// For plus users the neutral button sends and also
												// stores 1 in both value and the preference, so
												// later sends skip this dialog; for others it only
												// cancels.
												if(user.isPlus() )
													{
														value = 1;
														handler.sendEmptyMessage(CANSENDMSG);
														PreferenceManager.getDefaultSharedPreferences(context).edit()
																							.putInt("mgame_dec_of_wrold_message",1).commit();
													}
												dialog.cancel();
											}
									}).setMessage(user.isPlus()?
											context.getString(R.string.str_47):
											context.getString(R. string.msg_185,account.getAmount()));					
				}
				alert.show();
			}					
	}
	
	private void sendMsg(WorldMessage m){
		// Without an adapter the message is dropped and only the button is re-enabled.
		if(null != adapter)
			{
			adapter.add(m);
			getListView().setSelection(adapter.getCount() - 1);
			
			sendBtn.setEnabled(true);
			input.setText("");
			
			
			// Non-plus users pay one pie per message while any remain, then one amount: pie 2 and
			// amount 5 become pie 1, while pie 0 and amount 5 become amount 4. Only the local
			// Account changes here.
			if(!user.isPlus())
			{
				if(account.getPie() > 0)
					account.setPie(account.getPie() - 1 );
				else
					account.setAmount(account.getAmount() - 1);					
									
			}				
			
			// The message goes out serialized to JSON, with no reply code.
			Orderbroadcast.sendCommand("sendwmsg", new Object[]{JsonParseUtil.conventObjectToJson(m)});
		}
		else
			sendBtn.setEnabled(true);
	}
	
	/**
	 * 获取更多世界消息
	 */
	void getMoreList()
	{
			Orderbroadcast.sendCommand(context, UPDATEUI, "getwmsgs", new Object[]{lastId});
	}

	LinearLayout loadingLayout;

	@SuppressWarnings("deprecation")
	void addRefreshHeader()
	{
		btn = new Button(context);
		btn.setTextColor(Color.WHITE);
		btn.setBackgroundResource(R.drawable.comm_button);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Stays disabled until UpdateUI handles the reply, so one click cannot request the
				// same batch twice.
				btn.setEnabled(false);
				getMoreList();
			}
		});
		btn.setText(context.getString(R.string.msg_156));
		loadingLayout = new LinearLayout(context);
		loadingLayout.addView(btn,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		
		loadingLayout.setGravity(Gravity.CENTER);
		// Runs before setAdapter in UpdateUI; older ListView versions reject addHeaderView once an
		// adapter is set.
		getListView().addHeaderView(loadingLayout);
		
	}
	
	
	void UpdateUI(){
		if (!created)
		{
			addRefreshHeader();
			getListView().setAdapter(adapter);
			
			created = true;
		} else
		{
			// Later batches go in at positions 0 to len-1, so an ascending batch sits above the
			// existing rows in its own order: rows 10, 11 plus batch 4, 7 give 4, 7, 10, 11.
			int len = list.size();
			for (int i = 0; i < len; ++i)
				adapter.insert(list.get(i),i);
		}
		
		// A batch of fewer than 15 removes the load-more header, and 15 or more re-enables its
		// button.
		if (list.size() < 15)
		{
			// The count check stops removeHeaderView from running again once the header is gone.
			if (getListView().getHeaderViewsCount() > 0)
				getListView().removeHeaderView(loadingLayout);
		} else
		{
			btn.setEnabled(true);
		}
		
		// Both listeners are set again for every batch, and each new one replaces the old.
		itemlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// getItemAtPosition counts the header row, so arg2 maps to the matching message.
				WorldMessage info = (WorldMessage) arg0.getItemAtPosition(arg2);
				Intent intent = new Intent();
				intent.setClass(context, TranslateActivity.class);
				intent.putExtra("chat_data", info.getContent()); 
				// Started through the host activity, so the result for request code 18 is
				// delivered there.
				getActivity().startActivityForResult(intent, 18);
			}
			
		});
		itemlist.setOnItemLongClickListener(this);
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		WorldMessage info = (WorldMessage) arg0.getItemAtPosition(arg2);
		Intent intent = new Intent();
		intent.putExtra("username", info.getUsername()); 
		intent.setClass(context, HeroActivity.class);
		context.startActivity(intent);
		
		// Returning true keeps the short-click handler from firing after a long press.
		return true;
	}
	

	/**
	 * getView inflates a new view from each message's own layout ID and never reuses convertView,
	 * since rows may use different layouts.
	 */
	class UserRankAdapter extends ArrayAdapter<WorldMessage>
	{

		public UserRankAdapter(final Context c, final List<WorldMessage> l)
		{
			// mResource only satisfies the constructor, because getView picks the layout itself.
			// ArrayAdapter keeps the given list, so add and insert also change ranklist.
			super(c, mResource , l);
			mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			ranklist = l;
		}

		protected LayoutInflater mInflater; 

		@Override
		public View getView(final int pos, final View v, final ViewGroup p)
		{
			WorldMessage rank = getItem(pos);

			final View view;
												
			// A null item falls back to ally_chat_left_row and keeps its text empty.
			if(null != rank)
			 view = mInflater.inflate(rank.getLayoutID(),null);
			else
			 view = mInflater.inflate(R.layout.ally_chat_left_row,null); 
             
			// 1. Create a Holder Instance
			Holder holder = new Holder();

			// 2. Link the holder with the xml that contain views and return the
			// view with linked holder that represent the view item of list
			holder.text = (TextView) view.findViewById(R.id.messagedetail_row_text);
			holder.date = (TextView) view.findViewById(R.id.messagedetail_row_date);
			holder.name = (TextView) view.findViewById(R.id.messagedetail_row_name);

			if(null != rank){
			// 3. Manipulate the data that will be display in the view item .                                
			holder.date.setText(DateFormat.format(dateFormat, rank.getReceived()));
			holder.name.setText(String.valueOf(rank.getUsername()));

			if(rank.getType()==2)
			{
				holder.text.setText(formatSOSText(rank.getContent()));
				holder.text.setTextColor(Color.RED);
			}else
				holder.text.setText(formatMessage(rank.getContent()),TextView.BufferType.SPANNABLE);		
			
			}                   
			
			return view;
		}

		private CharSequence formatSOSText(String contents) {
			// Empty text, or text without a |, comes back unchanged.
			if(contents.equals("") || contents.indexOf("|" ) == -1) return contents;
			String textString = contents;
			// split drops trailing empty fields, and three fields are needed: "a|b|c|d" fills the
			// format with a, b and c, while "a|b|" gives only two and is returned raw.
			String []params = textString.split("\\|");
			if(params.length >= 3)
				textString = String.format(SOS_Format, params[0],params[1],params[2]);
			return textString;
		}

		@Override
		public WorldMessage getItem(final int position)
		{
			return ranklist.get(position);
		}

		List<WorldMessage> ranklist = null;

		private static final int mResource = R.layout.ally_chat_left_row;


		class Holder
		{
			TextView text  ;
			TextView date   ;
			TextView name ;
		}
	}

	/**
	 * 格式化消息内容，解析其中的表情
	 */
	private CharSequence formatMessage( final String text)
	{
		final SpannableStringBuilder buf = new SpannableStringBuilder();
		
		// Null or empty text yields an empty builder without any parsing.
		if (!TextUtils.isEmpty(text))          
		{
			SmileyParser smileyParser = new SmileyParser(text,
					smileyResources);
			smileyParser.parse();
			buf.append(smileyParser.getSpannableString(context));
		}

		return buf;
	}
	

	/**
	 * Builds a new list the same size as the input and replaces list with it. Each pass scans the
	 * list and keeps the element with the smallest ID greater than the previous pick, so the result
	 * is in ascending ID order.
	 */
	private ArrayList<WorldMessage> sort() {
		ArrayList<WorldMessage> tempDate = new ArrayList<WorldMessage>();
		int size = list.size(); // 数组长度
		if (size > 0)
		{
			WorldMessage tem;
			WorldMessage min;
			int beforMinId = -1;
			// IDs [5,2,9]: pass one picks 2, pass two skips 2 and picks 5, and pass three picks 9,
			// giving [2,5,9]. When IDs repeat, a pass can find nothing above the previous pick and
			// keeps list.get(0), so [3,3] yields the first element twice.
			while (size > 0)
			{
				min = list.get(0);
				for (int i = 1; i < list.size(); i++)
				{
					tem = list.get(i); 
					// tem wins if its ID is above the previous pick and either min is not (it is
					// still list.get(0) from an earlier pick) or tem is smaller.
					if (tem.getID() > beforMinId && (min.getID() <= beforMinId || tem.getID() < min.getID()))
					{
						min = tem;
					}
				}
				size--;
				beforMinId = min.getID();
				tempDate.add(min); 

			}
		}
		// Replaces list as a side effect, as well as returning the sorted copy.
		list=tempDate;
		return tempDate;
	}

	@Override
	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
		// Key-down presses of Enter and DPAD centre are consumed; every other key and every key-up
		// returns false, leaving default handling.
		switch (arg2.getAction())
		{
		case KeyEvent.ACTION_UP:
			break;
		case KeyEvent.ACTION_DOWN:
			switch (arg1)
			{
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			{
				return true;
			}
			default:
				break;
			}
			break;
		}

		return false;
	}
	
}
