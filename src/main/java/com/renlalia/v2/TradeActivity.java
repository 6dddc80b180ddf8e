/*
 * Lists the trade convoys of the player's current city, with a clock that updates every second.
 * Loading is a chain of handler messages: GETTRADE asks the server for the city's trade queues,
 * and GETTRADEOK parses them. If the trades name any tiles, GETTRADEOK fetches those tiles' info
 * first, and then UPDATE builds the list. Each row shows the other city's name from WorldMapInfo,
 * the four resource amounts and the due time, and completed trades show blank rows. The timer is
 * started by updateUI and stopped on the next UPDATE or on destroy.
 */
package com.renlalia.v2;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.TradeQueue;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapInfo;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TradeActivity extends CustomizeActivity
{
	private User user;
	private MyAdpter myAdpter;
	Timer timer;
	/**
	 * UPDATE, GETTRADE and GETTRADEOK are request and reply codes in the chain GETTRADE, then
	 * GETTRADEOK, then UPDATE. Message 1 is the clock tick.
	 */
	private final int UPDATE=10;
	private final int GETTRADE=11;
	private final int GETTRADEOK=13;
	private ArrayList<TradeQueue> tradeQueueList;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citytradelist_layout);
		user=this.getUser_2();
		handler.sendEmptyMessage(GETTRADE);
	}

	@Override
	public void onDestroy()
	{
		// Stopping the timer here keeps ticks from reaching the activity after it is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public void dispactch(Message msg, String[] strs)
	{
		
		switch (msg.what) {
		case 1:
			// Ticks come only from the timer that updateUI starts after it assigns tv, so tv is
			// set by then.
			tv.setText(Utils.getTimeBy(MConsCalculate.getCurrentTime()));
			break;
		case UPDATE:
			// The layout is set again so the spinner panel and list are found fresh, and the
			// adapter is built over the list parsed in GETTRADEOK.
			setContentView(R.layout.citytradelist_layout);
			myAdpter=new MyAdpter(this, R.layout.citytrade_row, tradeQueueList);
			updateUI();
			break;
		case GETTRADE:
			Orderbroadcast.sendCommand(this,GETTRADEOK,"getcitytradequeues",new Object[]{user.getCurrentCity()});
			break;
		case GETTRADEOK: 
			tradeQueueList=(ArrayList<TradeQueue>) JsonParseUtil.parse(strs[0], TradeQueue.class);
			if (tradeQueueList != null) {
				if (tradeQueueList.size() > 0) {
					ArrayList<Integer> ids = TradeQueue
							.getTileIDs(tradeQueueList);
					if (ids.size() > 0) {
						// The tile ids are stored and their info requested, with the reply
						// arriving as UPDATE, so rows can later resolve city names through
						// WorldMapInfo.getTile. The break skips the direct UPDATE below.
						WorldMapInfo.setTitleIds(ids);
						Orderbroadcast.sendCommand(this, UPDATE,
								"tileinfos",
								new Object[] { Utils.idsToString(ids) });
						break;
					}
				}
			}
			// With no trades, a failed parse or no tile ids, the list is built straight away.
			handler.sendEmptyMessage(UPDATE);
			
			break;

		default:
			break;
		}
	}
	void updateUI(){
		((LinearLayout) findViewById(R.id.tem_pb)).setVisibility(View.GONE);
		ListView lv=(ListView)findViewById(R.id.citytradelist);
		tv=(TextView) findViewById(R.id.nowtime);
		// Any earlier timer is cancelled, so a repeated UPDATE never leaves two clocks running.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (tradeQueueList != null) {
			if (tradeQueueList.size() > 0) {
				
				// A daemon timer fires every second after a one-second delay. Its thread only
				// posts message 1, and the text is changed in dispactch.
				timer = new Timer(true);
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				};
				timer.schedule(task, 1000, 1000);
			}else{
				tv.setText(getString(R.string.str_78));
			}
		}else{
			tv.setText(getString(R.string.str_78));
		}
		lv.setAdapter(myAdpter);
	}
	TextView tv;
	
	
	class Holder
	{
		public TextView cityName;
		public TextView cityNamedis;
		public TextView wood;
		public TextView clay;
		public TextView iron;
		public TextView food;
		public TextView time;
		public TextView back;
		public LinearLayout layout;
	}
	class MyAdpter extends ArrayAdapter<TradeQueue>
	{
		protected LayoutInflater mInflater;
		public MyAdpter(Context context, int textViewResourceId, List<TradeQueue> objects)
		{
			super(context, textViewResourceId, objects);
			 mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} 
		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			Holder holder;
			View view=v;
			if(view==null){
				view=mInflater.inflate(R.layout.citytrade_row, null);
				holder=new Holder();
				holder.cityName=(TextView)view.findViewById(R.id.trade_type_city);
				holder.cityNamedis=(TextView)view.findViewById(R.id.trade_type_city_dis);
				holder.wood=(TextView)view.findViewById(R.id.trade_wood_txt);
				holder.clay=(TextView)view.findViewById(R.id.trade_clay_txt);
				holder.iron=(TextView)view.findViewById(R.id.trade_iron_txt);
				holder.food=(TextView)view.findViewById(R.id.trade_food_txt);
				holder.time=(TextView)view.findViewById(R.id.trade_time);
				holder.back=(TextView)view.findViewById(R.id.trap_back);
				holder.layout=(LinearLayout)view.findViewById(R.id.trade_layout);
				view.setTag(holder);
			}else{
				holder=(Holder)view.getTag();
			}
			
			TradeQueue trade=getItem(position);
			// Completed trades have their row text cleared, so a recycled row shows nothing stale.
			if(trade.getCompleted()==false){
				holder.layout.setTag(trade.getID());
				// For an outgoing trade the row shows the destination city. For an incoming one it
				// shows the source city plus the msg_104 label.
				if (trade.getFromCityID() == user.getCurrentCity()) {
					WorldMapInfo toInfo=WorldMapInfo.getTile(trade.getToCityID());
					holder.cityName.setText(toInfo.getDname());
				} else if (trade.getToCityID() == user.getCurrentCity()) {
					WorldMapInfo fromInfo=WorldMapInfo.getTile(trade.getFromCityID());
					holder.cityName.setText(fromInfo.getDname());
					holder.cityNamedis.setText(getResources().getString(R.string.msg_104));
				}
				holder.wood.setText(String.valueOf(trade.getWood()));
				holder.clay.setText(String.valueOf(trade.getClay()));
				holder.iron.setText(String.valueOf(trade.getIron()));
				holder.food.setText(String.valueOf(trade.getFood()));
				holder.time.setText(Utils.getTimeBy(trade.getDueTime().getTime()));
				// Trade type 2 gets the msg_143 note in the back column.
				if(trade.getTradeType()==2){
					holder.back.setText(getString(R.string.msg_143));
				}
			}else{
				holder.layout.setTag(trade.getID());
				holder.cityName.setText("");
				holder.cityNamedis.setText("");
				holder.wood.setText("");
				holder.clay.setText("");
				holder.iron.setText("");
				holder.food.setText("");
				holder.time.setText("");
				holder.back.setText("");
			}
			return view;
		}
	}
}
