/*
 * Shows a world-map coordinate screen with a marker layer, two coordinate fields and a go button.
 * onCreate builds the view from intent extras ("border", "coords", "title"). When "showMap" is
 * set, it restores the last display mode from preferences and calls LoadMapInfo to build markers.
 * Double taps reach OnDoubleClick through dispatchTouchEvent and either toggle the view's info or
 * cycle mapSwitch, save it and rebuild the markers. The go button turns the typed x and y into a
 * tile id, broadcasts command 767 and closes the screen.
 */
package com.renlalia.v2;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.CityInfo;
import com.renlalia.client.CoordinateInfo;
import com.renlalia.client.GameResource;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CoordinatesView;
import com.renlalia.widget.PointChangedEvent;
import com.renlalia.widget.PointChangedListener;

import hy.ysg.uc.R;

import java.util.ArrayList;

public class CoordinatesActivity extends CustomizeActivity {
	private GestureDetector gestureDetector;
	private User user;
	CoordinatesView coordinatesView;
	TextView txtTitle;
	private EditText editX, editY;
	private Resources resource;
	/**
	 * Chooses what a double tap does: toggle the view's info when false, cycle map modes when
	 * true.
	 */
	private boolean isShowMap = false;
	/**
	 * Makes LoadMapInfo set the map area only on its first run, so later mode switches keep the
	 * same bounds.
	 */
	private boolean mapinited = false;
	/**
	 * The modes run from 1 to 5 and onDoubleTap steps through them in that order, so its wrap
	 * check relies on 5 being the highest.
	 */
	final static  int MAP_SHOW_PLAYERS = 1;
	final static  int MAP_SHOW_PLAYERS_POINT = 2;
	final static  int MAP_SHOW_FORTRESS = 3;
	final static  int MAP_SHOW_TRADINGCENTER = 4;
	final static  int MAP_SHOW_11115 = 5;
	private int mapSwitch =MAP_SHOW_PLAYERS;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN  
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置窗口特征
		setContentView(R.layout.coordinates_layout);
		gestureDetector = new GestureDetector(CoordinatesActivity.this,new OnDoubleClick());
		
		resource = getResources();
		user = getUser_2();
		Bitmap bg= GameResource.decodeBitmap(getResources(), R.drawable.world_bg);

		editX = (EditText)findViewById(R.id.place_x);
		editY = (EditText)findViewById(R.id.place_y);
		txtTitle = (TextView)findViewById(R.id.messageing_chat_title);
		Button gotoPlace = (Button)findViewById(R.id.place_goto);
		coordinatesView=(CoordinatesView)findViewById(R.id.coordinates);
		coordinatesView.setBG(bg);
		
		//使用传递进来的信息
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			
			if(extras.containsKey("border")){
				int[] windows=(int[])extras.getSerializable("border");//最小点和最大点会导致地图左右和上下颠倒
				// The pairs are passed swapped (index 1 before 0, 3 before 2), giving the same
				// argument order as setMapArea(maxX, minX, maxY, minY) in LoadMapInfo.
				coordinatesView.setMapArea(windows[1], windows[0], windows[3], windows[2]);
			}

			if(extras.containsKey("coords")){
				ArrayList<CoordinateInfo> infos=(ArrayList<CoordinateInfo>)extras.getSerializable("coords");
				coordinatesView.addCoordinateInfos(infos);
			}
			String title=extras.getString("title");
			// When showMap is set and the world map has tiles, LoadMapInfo runs afterwards and
			// replaces this title with the mode title.
			if (title!=null && !title.equals("")){
				txtTitle.setText(title);
				
			}
		
		}
		
		isShowMap = getIntent().getBooleanExtra("showMap", false);
		if(isShowMap){
			// Preferences with mode 0 are private to this activity, so the last chosen mode is
			// kept between openings.
			mapSwitch = getPreferences(0).getInt("LastMapSwitch", MAP_SHOW_PLAYERS);
			LoadMapInfo();
		}

		coordinatesView.addPointChangedListener(new PointChangedListener() {
			public void PointChanged(PointChangedEvent e) {
				editX.setText(e.getPoint().x+"");
				editY.setText(e.getPoint().y+"");
			}
		});


		gotoPlace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					// An empty or non-numeric field throws here, is caught below and ignored, and
					// the screen stays open.
					int x = Integer.parseInt(editX.getText().toString());
					int y = Integer.parseInt(editY.getText().toString());
					Utils.debug("place","x:"+x+"y:"+y+"id:"+WorldMapTile.getID(x, y));
					int point = WorldMapTile.getID(x, y);
					Orderbroadcast.forwardCommandPush(767, new String[]{"world",""+point});//用世界地图显示指定坐标的地图地块
					CoordinatesActivity.this.finish();
				}catch(NumberFormatException e){}
			}
		});

		ImageView close = (ImageView)findViewById(R.id.ally_img_close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CoordinatesActivity.this.finish();
			}
		});
	}
	
	
	private void LoadMapInfo(){
		// Every mode except MAP_SHOW_PLAYERS_POINT shows info; that mode switches it off inside
		// the tile loop instead.
		if (mapSwitch != MAP_SHOW_PLAYERS_POINT)
			coordinatesView.ShowInfo(true);
		
		String fortress = getResources().getString(R.string.txt_359);
		String trade = getResources().getString(R.string.txt_351);
		
		
		ArrayList<CoordinateInfo> coords = new ArrayList<CoordinateInfo>();
		int maxX=0;
		int minX=0;
		int maxY=0;
		int minY=0;
		ArrayList<ArrayList<WorldMapInfo>> worldMap = MGameApplication.Instance().getWorldMapTile().getWorldMap();
		// Bounds come from the corners: the first tile of the first row gives minX and maxY, the
		// last tile of the last row gives maxX and minY. With no tiles all four stay 0.
		if(worldMap!=null&&!worldMap.isEmpty()){
			WorldMapInfo first = worldMap.get(0).get(0);
			WorldMapInfo last = worldMap.get(worldMap.size()-1).get(worldMap.get(worldMap.size()-1).size()-1);
			minX = WorldMapTile.getX(first.getP());
			maxY = WorldMapTile.getY(first.getP());
			maxX= WorldMapTile.getX(last.getP());
			minY = WorldMapTile.getY(last.getP());
			for(ArrayList<WorldMapInfo> arr:worldMap){
				for(WorldMapInfo w:arr){
					
					CoordinateInfo coordinate=null;	
					int x=WorldMapTile.getX(w.getP());
					int y=WorldMapTile.getY(w.getP());
					// In both player modes, a tile whose ew is above 50 becomes a cyan marker with
					// its name. For example, ew 51 is marked and ew 50 is not. Each of the
					// following checks tests a different mode, so at most one of them sets
					// coordinate.
					if ((mapSwitch ==MAP_SHOW_PLAYERS || mapSwitch ==MAP_SHOW_PLAYERS_POINT) && w.getEw()!=null&&w.getEw()> 50) {
						coordinate = new CoordinateInfo(
								x,
								y,
								w.getDname(),
								1,
								Color.parseColor("#00e9ff"),
								Color.parseColor("#00e9ff"));
							
					}
					
					if (mapSwitch == MAP_SHOW_PLAYERS_POINT)
						coordinatesView.ShowInfo(false);


					if (mapSwitch == MAP_SHOW_FORTRESS && w.getFid()==11) {
						coordinate = new CoordinateInfo(
								x,
								y,
								fortress, 5, Color.RED,
								Color.RED);
					}
					
					if (mapSwitch ==MAP_SHOW_TRADINGCENTER && (w.getFid() == 9||w.getFid() == 10)) {
						coordinate = new CoordinateInfo(
								x,
								y,
								trade, 4, Color.YELLOW, Color.YELLOW);
						
						
					}
					
					// Mode 5 marks fid 6 tiles whose ew is null or at most 50, which is the
					// complement of the player-mode test.
					if (mapSwitch ==MAP_SHOW_11115 && w.getFid() == 6) {
						if (w.getEw()==null||w.getEw() <= 50) {
								coordinate = new CoordinateInfo(
										x, y,
										"11115", 3, Color.MAGENTA,
										Color.MAGENTA);
							}
					}
					
					if(coordinate!=null){
						coords.add(coordinate);
					
					}
				}
			}
			// The mode titles are set only when the world map has tiles.
			if (mapSwitch == MAP_SHOW_PLAYERS)
				txtTitle.setText(R.string.tt_4);
			if (mapSwitch == MAP_SHOW_PLAYERS_POINT)
				txtTitle.setText(R.string.tt_5);
			if (mapSwitch == MAP_SHOW_FORTRESS)
				txtTitle.setText(R.string.tt_6);
			if (mapSwitch ==MAP_SHOW_TRADINGCENTER)
				txtTitle.setText(R.string.tt_7);
			if (mapSwitch == MAP_SHOW_11115)
				txtTitle.setText(R.string.tt_8);

		}
		
		
		//添加自己的几个城市
		ArrayList<CityInfo> cinfo = MGameApplication.Instance().getUser_2().getCityInfoList();
		// The user's own cities are added in every mode and even when the world map is empty: the
		// capital with size 4 in red, the others with size 1 in yellow.
		for (CityInfo c : cinfo) {
			
			int x=WorldMapTile.getX(c.getTileID());
			int y=WorldMapTile.getY(c.getTileID());
			
			CoordinateInfo coordinate =null;
			
			if (c.getIsCapital())
				coordinate = new CoordinateInfo(
						x,
						y, c.getName(),
						4, Color.RED,Color.RED);
			else
				coordinate = new CoordinateInfo(
						x,
						y, c.getName(),
						1, Color.parseColor("#ffed00"), Color.parseColor("#ffed00"));

			coords.add(coordinate);
		}
		// If the first load finds no tiles, the area is fixed at 0, 0, 0, 0 and later loads do not
		// reset it.
		if(!mapinited){
			coordinatesView.setMapArea(maxX, minX, maxY, minY);
			mapinited=true;
		}
		// Clearing before adding makes a mode switch replace the old markers instead of piling new
		// ones on top.
		coordinatesView.clear();
		coordinatesView.addCoordinateInfos(coords);
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// All touches go through the gesture detector before the map view takes them, so a double
		// tap can switch the view.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	class OnDoubleClick extends GestureDetector.SimpleOnGestureListener {
		public boolean onDoubleTap(MotionEvent e) {
			if (!isShowMap)
				coordinatesView.SwitchShowInfo();
			else {
				mapSwitch++;
				// Stepping past the last mode wraps around, so 5 becomes 6 and then
				// MAP_SHOW_PLAYERS (1).
				if (mapSwitch > 5)
					mapSwitch = MAP_SHOW_PLAYERS;
				SharedPreferences.Editor localEditor = getPreferences(0).edit();
				localEditor.putInt("LastMapSwitch", mapSwitch);
				// commit writes the value at once, so the next opening restores this mode.
				localEditor.commit();
				LoadMapInfo();
			}
			// dispatchTouchEvent ignores this result and always passes the event on to the views.
			return false;
		}
	}
}
