/*
 * Lets the player send food, iron, wood and clay from the current city to a map tile, using idle
 * merchants. Screen setup requests the merchant count, and each server step posts a message code
 * back into dispatch, which drives the next step. Sending runs tile lookup, then the SEND step,
 * then the transport request, then a resource refresh and close. The seek bars and count fields
 * mirror each other, and every change re-limits all four bars so their sum stays within the
 * merchants' combined capacity. The text-watcher callbacks share the selection field to restore
 * the cursor after the code rewrites a count field.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.CityInfo;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.Merchant;
import com.renlalia.client.TradeQueue;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapInfo;
import com.renlalia.client.WorldMapTile;

import hy.ysg.uc.R;

import java.util.Date;

public class MarketPlaceActivity extends CustomizeActivity implements OnSeekBarChangeListener,OnClickListener,TextWatcher{
	
	/**
	 * Message codes handled in dispatch; several are also passed to Orderbroadcast.sendCommand as
	 * the code under which the reply is handled.
	 */
	private final int UPDATE 			=	10;
	private final int LOAD_BUSINESSMAN 	=	11;
	private final int UPDATEUI			=	12;
	private final int SEND				=	13;
	private final int GETTITLE			=	14;
	private final int _TRANSPORT		=	15;
	private final int GETBUS			=	16;
	private	SeekBar food_seekbar,iron_seekbar,wood_seekbar,clay_seekbar;
	private EditText food_count,iron_count,wood_count,clay_count,edit_x,edit_y;
	private Button btn_send;
	/**
	 * Tile info for the target; null or a null name means no valid target has been resolved yet.
	 */
	private WorldMapInfo titleInfo;
	private TextView mark_place_point;
	/**
	 * Tile id of the target, set in getCityInfo and reset to 0 when the lookup returns no named
	 * tile.
	 */
	private int mark_palce_id;
	private TextView total_businessman,use_businessman;
	int tileID;
	private User user;
	private Merchant merchant;
	/**
	 * Set when Send triggered a tile lookup, so a successful UPDATE goes straight on to SEND.
	 */
	boolean flag=false;
	/**
	 * Cursor position recorded by beforeTextChanged and reapplied after the count text is
	 * rewritten.
	 */
	int selection=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The soft input mode is set before super.onCreate, so the keyboard starts hidden and the
		// layout resizes when it opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		user = getUser_2();
		CityInfo city=user.getCityInfo();
		// At population 240 or less, only a notice is shown and none of the market widgets or
		// listeners are created.
		if(user.getPopulation()<=240){
			LinearLayout layout = new LinearLayout(this);
			TextView t = new TextView(this);
			t.setText(getResources().getString(R.string.msg_142));
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lParams.setMargins(10, 10, 10, 0);
			layout.addView(t, lParams);
			layout.setGravity(Gravity.CENTER);
			this.setContentView(layout);
		}else{
			setContentView(R.layout.market_place_layout);
			total_businessman = (TextView) findViewById(R.id.total_businessman);
			use_businessman = (TextView) findViewById(R.id.use_businessman);
			Intent itent=getIntent();	
			titleInfo=(WorldMapInfo)itent.getSerializableExtra("titleinfo");
			tileID=itent.getIntExtra("tileID", -1);
			total_food=city.getFood();
			total_iron=city.getIron();
			total_wood=city.getWood();
			total_clay=city.getClay();	
			edit_x=(EditText)findViewById(R.id.market_place_x);
			edit_y=(EditText)findViewById(R.id.market_place_y);
			btn_send=(Button)findViewById(R.id.market_place_send);
			mark_place_point=(TextView)findViewById(R.id.market_place_point);
			Button btn_close=(Button)findViewById(R.id.transportation_close);
			Button btn_show=(Button)findViewById(R.id.market_place_show);
			// A tileID extra fixes the destination, so the coordinate fields and the show button
			// are locked and only the close button is offered.
			if(tileID!=-1){
				setTitle(getResources().getString(R.string.loading_65));
				edit_x.setText(String.valueOf(WorldMapTile.getX(tileID)));
				edit_y.setText(String.valueOf(WorldMapTile.getY(tileID)));
				edit_x.setEnabled(false);
				edit_y.setEnabled(false);
				btn_show.setEnabled(false);
				btn_close.setVisibility(View.VISIBLE);		
			}else{
				// Show clears the cached tile and flag, so the lookup only updates the label and
				// does not send.
				btn_show.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						titleInfo=null;
						flag=false;
						getCityInfo();
					}
				});
			}
			food_seekbar=(SeekBar)findViewById(R.id.market_food_seekbar);
			iron_seekbar=(SeekBar)findViewById(R.id.market_iron_seekbar);
			wood_seekbar=(SeekBar)findViewById(R.id.market_wood_seekbar);
			clay_seekbar=(SeekBar)findViewById(R.id.market_clay_seekbar);;
			food_count=(EditText)findViewById(R.id.market_food_count);
			iron_count=(EditText)findViewById(R.id.market_iron_cont);
			wood_count=(EditText)findViewById(R.id.market_wood_count);
			clay_count=(EditText)findViewById(R.id.market_clay_count);
			food_count.addTextChangedListener(this);
			iron_count.addTextChangedListener(this);
			wood_count.addTextChangedListener(this);
			clay_count.addTextChangedListener(this);
			food_seekbar.setOnSeekBarChangeListener(this);
			iron_seekbar.setOnSeekBarChangeListener(this);
			wood_seekbar.setOnSeekBarChangeListener(this);
			clay_seekbar.setOnSeekBarChangeListener(this);
			btn_send.setOnClickListener(this);
			btn_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Loading the merchant count first gives the seek bars their maximums.
			handler.sendEmptyMessage(GETBUS);
		}
	}	
	private void getCityInfo(){
		String x_=edit_x.getText().toString(),y_=edit_y.getText().toString();
		// A lone "-" is rejected because Integer.parseInt cannot parse it; an empty field is
		// rejected the same way.
		if(x_.length()!=0&&y_.length()!=0&&!x_.equals("-")&&!y_.equals("-")){
			x=Integer.parseInt(edit_x.getText().toString());
			y=Integer.parseInt(edit_y.getText().toString());
			mark_palce_id=WorldMapTile.getID(x, y);
			// Caches the coordinates that onClick compares against to decide whether the cached
			// tile is still current.
			Utils.debug("MarketPlaceActivity", "x:"+x+"y:"+y);
			Orderbroadcast.sendCommand(this, GETTITLE,"tileinfo",mark_palce_id);
		}else{
			btn_send.setEnabled(true);
			Utils.getToastShort(MarketPlaceActivity.this, R.string.msg_108).show();
		}
	}
	@Override
	public void dispactch(Message msg, String strs[]) {
		String s=null;
		switch (msg.what) {
		case UPDATE:
			if(titleInfo!=null&&titleInfo.getName()!=null){
				// A named tile counts as a valid target; when flag is set, the send continues
				// without another click.
				mark_place_point.setText(Html.fromHtml(getResources().getString(R.string.loading_66)+"<font color='green'>"+titleInfo.getName()+"<font>"));
				if(flag)
					handler.sendEmptyMessage(SEND);
			}else{
				mark_place_point.setText(Html.fromHtml(getResources().getString(R.string.loading_66)+"<font color='red'>"+
						getResources().getString(R.string.loading_67)+"<font>"));
				// With no named tile, the target id is cleared and Send is re-enabled so the user
				// can correct the coordinates.
				mark_palce_id=0;
				btn_send.setEnabled(true);
			}
			if(!(this==null||this.isFinishing()))
				if(progress.isShowing())progress.dismiss();
			break;
		case LOAD_BUSINESSMAN:
			s=strs[0];
			// Builds the transport capacity: per-merchant carry for the tribe at the highest level
			// of building 32, times idle merchants.
			merchant=(Merchant)JsonParseUtil.parse(s,Merchant.class);
			int level=user.getBuildMaxLevel(32);
			total_an_businessman=MConsCalculate.getCarryByTribeID(user.getTrideID(),level);
			// Idle merchants are quantity minus underway, e.g. a carry of 500 with 5 merchants and
			// 2 underway gives 1500.
			total_transport=total_an_businessman*(merchant.getQuantity()-merchant.getUnderway());
			total_businessman.setText(String.valueOf(merchant.getQuantity()));
			use_businessman.setText(String.valueOf(merchant.getUnderway()));
			// Each bar's maximum is the smaller of the city's stock and the capacity, and it is
			// capped at 9999999 once capacity exceeds 39999996.
			int tempMax = 9999999;
			if(total_transport > 39999996)total_transport=39999996;
			else tempMax = total_transport;
			food_seekbar.setMax((total_food>tempMax)?tempMax:total_food);
			iron_seekbar.setMax((total_iron>tempMax)?tempMax:total_iron);
			wood_seekbar.setMax((total_wood>tempMax)?tempMax:total_wood);
			clay_seekbar.setMax((total_clay>tempMax)?tempMax:total_clay);
			handler.sendEmptyMessage(UPDATEUI);
			break;
		case UPDATEUI:
			if(titleInfo!=null&&titleInfo.getName()!=null){
				mark_place_point.setText(Html.fromHtml(getResources().getString(R.string.loading_66)+"<font color='green'>"+titleInfo.getName()+"<font>"));
			}else{
				mark_place_point.setText(getResources().getString(R.string.loading_66));
			}			
			if(!(this==null||this.isFinishing()))
				if(progress.isShowing())progress.dismiss();;
			break;
		case SEND:
			progress.show();
			progress.setMessage(getResources().getString(R.string.loading_68));
			sendResource();
			break;
		case GETTITLE:
			titleInfo=(WorldMapInfo)JsonParseUtil.parse(strs[0], WorldMapInfo.class);
			handler.sendEmptyMessage(UPDATE);
			break;
		case _TRANSPORT:
			// After a transport, the city's resources are requested again, and the screen closes.
			Orderbroadcast.sendCommand("getresource", user.getCurrentCity());
			progress.dismiss();
			finish();
			break;
		case GETBUS:
			progress.show();
			progress.setMessage(getResources().getString(R.string.loading_64));
			Orderbroadcast.sendCommand(MarketPlaceActivity.this, LOAD_BUSINESSMAN,"getmerchant",user.getCurrentCity());
			break;
		default:
			break;
		}
	}
	private int x,y;
	int total_food,total_iron,total_wood,total_clay,total_transport,total_an_businessman,need_businessman;
	@Override
	public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
		EditText edit_text=null;
		int index=0;
		if(arg0==food_seekbar){
			edit_text=food_count;index=1;
		}else if(arg0==iron_seekbar){
			edit_text=iron_count;index=2;
		}else if(arg0==wood_seekbar){
			edit_text=wood_count;index=3;
		}else if(arg0==clay_seekbar){
			edit_text=clay_count;index=4;
		}
		if(arg2){
			// afterTextChanged picks its field by focus, so focusing first routes the new text to
			// this bar's branch, where text and progress already match.
			edit_text.requestFocus();
			edit_text.setText(String.valueOf(progress));
			resetSeekBar(index);
			edit_text.setSelection(edit_text.getText().toString().length());
		}
	}
	/**
	 * Recomputes every bar's maximum from the other three bars' current values and then restores
	 * each progress, which SeekBar clamps to the new maximum.
	 */
	void resetSeekBar(int index){
		int food=food_seekbar.getProgress(),iron=iron_seekbar.getProgress(),wood=wood_seekbar.getProgress(),clay=clay_seekbar.getProgress();
		int temp=0;
		if(temp>9999999){
		}else{
			food_seekbar.setMax(getTempMax(1, food, iron, wood, clay));
			food_seekbar.setProgress(0);
			food_seekbar.setProgress(food);
			iron_seekbar.setMax(getTempMax(2, food, iron, wood, clay));
			iron_seekbar.setProgress(0);
			iron_seekbar.setProgress(iron);
			wood_seekbar.setMax(getTempMax(3, food, iron, wood, clay));
			wood_seekbar.setProgress(0);
			wood_seekbar.setProgress(wood);
			clay_seekbar.setMax(getTempMax(4, food, iron, wood, clay));
			clay_seekbar.setProgress(0);
			clay_seekbar.setProgress(clay);
		}
	}
	/**
	 * Room left for one resource is capacity minus the other three amounts, limited by that
	 * resource's stock. For example, capacity 1000 minus iron 200, wood 300 and clay 100 leaves
	 * 400, and a food stock of 350 lowers this to 350.
	 */
	int getTempMax(int index,int food,int iron,int wood,int clay){
		int temp;
		if(index==1){
			temp=total_transport-iron-wood-clay;
			temp=getMin(temp,total_food);
		}else if(index==2){
			temp=total_transport-food-wood-clay;
			temp=getMin(temp,total_iron);
		}else if(index==3){
			temp=total_transport-food-iron-clay;
			temp=getMin(temp,total_wood);
		}else{
			temp=total_transport-food-iron-wood;
			temp=getMin(temp,total_clay);
		}
		return temp;
	}
	
	/**
	 * Caps the value at 9999999 and then at the resource total, whichever is lower.
	 */
	int getMin(int temp,int resourceTotal){
		int min;
		min = (temp>9999999)?9999999:temp;
		min = (min>resourceTotal)?resourceTotal:min;
		return min;
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		// Capacity must be positive because resertbusinessman divides by it.
		if(total_an_businessman>0)
			resertbusinessman();
	}
	/**
	 * Merchants needed is the total amount divided by per-merchant carry, rounded up. For example,
	 * 1250 with a carry of 500 gives 2 remainder 250, so 3. The result is shown added to the
	 * merchants already underway.
	 */
	private void resertbusinessman(){
		String s=null;
		int food=0,iron=0,wood=0,clay=0;
		s=food_count.getText().toString();
		if(s.length()>0){
			food=Integer.parseInt(s);
		}
		s=iron_count.getText().toString();
		if(s.length()>0){
			iron=Integer.parseInt(s);
		}
		s=wood_count.getText().toString();
		if(s.length()>0){
			wood=Integer.parseInt(s);
		}
		s=clay_count.getText().toString();
		if(s.length()>0){
			clay=Integer.parseInt(s);
		}
		int temp_total=food+iron+wood+clay;
		if(temp_total!=0){
			need_businessman=(temp_total%total_an_businessman==0?temp_total/total_an_businessman:temp_total/total_an_businessman+1);
			use_businessman.setText(String.valueOf(merchant.getUnderway()+need_businessman));
		}else{
			use_businessman.setText(String.valueOf(merchant.getUnderway()));
		}
	}
	@Override
	public void onClick(View arg0) {
		// Send stays disabled until a path either fails, which re-enables it, or completes, which
		// closes the screen.
		btn_send.setEnabled(false);
		if(edit_x.getText().toString().length()>0&&edit_y.getText().toString().length()>0
				&&!edit_x.getText().toString().equals("-")&&!edit_y.getText().toString().equals("-")){
			int x_=Integer.parseInt(edit_x.getText().toString());
			int y_=Integer.parseInt(edit_y.getText().toString());
			// The cached tile is reused only when it is named and was looked up for exactly these
			// coordinates; otherwise a new lookup runs and flag carries on to SEND.
			if(titleInfo!=null&&titleInfo.getName()!=null&&x_==x&&y_==y){
				handler.sendEmptyMessage(SEND);
			}else{
				flag=true;
				getCityInfo();	
			}
		}else{
			btn_send.setEnabled(true);
			Utils.getToastShort(MarketPlaceActivity.this, R.string.msg_108).show();
		}
	}
	private void sendResource(){
		// Status checks apply only when the target is not one of the player's own cities.
		if(user.getStatus()!=User.STATUS_NORMAL&&!user.isMyCity(mark_palce_id)){
			progress.dismiss();
			btn_send.setEnabled(true);
			Utils.getToastShort(this,R.string.t_72).show();
		}else if(user.getStatus()>User.STATUS_NORMAL&&!user.isMyCity(mark_palce_id)){
			progress.dismiss();
			btn_send.setEnabled(true);
			Utils.getToastShort(this,R.string.msg_114).show();
		}else{
			// Prefixing "0" makes an empty field parse as 0.
			int food=Integer.parseInt("0"+food_count.getText().toString());
			int iron=Integer.parseInt("0"+iron_count.getText().toString());
			int wood=Integer.parseInt("0"+wood_count.getText().toString());
			int clay=Integer.parseInt("0"+clay_count.getText().toString());
			if(food==0&&iron==0&&wood==0&&clay==0){
				progress.dismiss();
				btn_send.setEnabled(true);
				Toast t = Toast.makeText(this, getResources().getString(R.string.loading_69), Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}else{
				Point to = new Point(x, y);
				Point from = new Point(WorldMapTile.getX(user.getCurrentCity()) , WorldMapTile.getY(user.getCurrentCity()));
				TradeQueue mtq = new TradeQueue();
				int speed = GetMerchantSpeed(user.getTrideID()) ;
				// Travel time comes from the distance between the current city's tile and the
				// target, at the tribe's merchant speed.
				int seconds = Combats.getTimeQuotientTurnier(from, to, speed, 0);
				mtq.setFromCityID( user.getCityInfo().getTileID());	//该城id
				mtq.setToCityID(mark_palce_id);//目标城id
				mtq.setTradeType(1);	//1运送资源
				// Uses need_businessman as last computed by resertbusinessman from the count
				// fields.
				mtq.setMerchants(need_businessman);
				mtq.setWood(wood);//木
				mtq.setClay(clay);//泥
				mtq.setIron(iron);//铁
				mtq.setFood(food);//粮
				mtq.setSeconds(seconds);//秒
				mtq.setID(0);
				mtq.setCompleted(false);
				mtq.setIsSeller(false);
				// The long multiplier keeps seconds times 1000 from overflowing int before it is
				// added to the current time.
				mtq.setDueTime(new Date(MConsCalculate.getCurrentTime()+seconds*1000L));
				Orderbroadcast.sendCommand(this, _TRANSPORT, "transport",  JsonParseUtil.conventObjectToJson(mtq));
			}
		}
	}
	/**
	 * Tribe 1 gives 48, 2 gives 72 and 3 gives 36; any other value falls back to 48.
	 */
	public static int GetMerchantSpeed(int type)
	{
		int c = 48;
		switch (type)
		{
			case 1: c = 48; break;
			case 2: c = 72; break;
			case 3: c = 36; break;
		}
		return c;
	}
	@Override
	public void afterTextChanged(Editable s) {
		EditText edit_text=null;
		SeekBar seekBar = null;
		int index=0;
		// Only a focused count field is handled, so text set by code while no count field has
		// focus is ignored.
		if(food_count.isFocused()){
			edit_text=food_count;seekBar=food_seekbar;index=1;
		}else if(iron_count.isFocused()){
			edit_text=iron_count;seekBar=iron_seekbar;index=2;
		}else if(wood_count.isFocused()){
			edit_text=wood_count;seekBar=wood_seekbar;index=3;
		}else if(clay_count.isFocused()){
			edit_text=clay_count;seekBar=clay_seekbar;index=4;
		}else return;
		// A leading zero on a two-character entry is dropped, e.g. "05" becomes "5", and the
		// resulting edit re-enters this method.
		if(s.toString().length()==2&&s.charAt(0)=='0'){
			s.delete(0, 1);
			edit_text.setSelection(1);
		}else{
			int food = Integer.parseInt("0"+food_count.getText().toString());
			int iron=Integer.parseInt("0"+iron_count.getText().toString());
			int	wood=Integer.parseInt("0"+wood_count.getText().toString());
			int	clay=Integer.parseInt("0"+clay_count.getText().toString());
			int count = Integer.parseInt("0"+s.toString());
			// Text equal to the bar's progress came from a drag, so only the cursor is restored.
			if(s.toString().equals(String.valueOf(seekBar.getProgress()))){
				if(selection <= s.length() && selection > 0)
					edit_text.setSelection(selection);
				else
	    			edit_text.setSelection(s.length());
			}else{
				int temp  = getTempMax(index, food, iron, wood, clay);
				// An amount above the room left is replaced by the maximum, which re-enters this
				// method with a value that fits.
				if(temp < count) {
	    			count = temp;
	    			edit_text.setText(String.valueOf(count));
	    			selection = s.length();
				}else{
					seekBar.setProgress(count);
		    		resetSeekBar(index);
		    		if(selection <= s.length() && selection > 0)
						edit_text.setSelection(selection);
					else
						edit_text.setSelection(s.length());
				}
			}
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		// A deletion leaves the cursor at start and an insertion places it one after start, e.g.
		// typing at position 3 stores 4.
		if(count > 0)
			selection = start;
		else
			selection = start + 1;
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		if(total_an_businessman>0){
			resertbusinessman();
		}
	}
}
