/*
 * Full-screen world map: registers with the client for server commands, embeds a WorldMapView and
 * sets the map tile model's cell id from an intent point or the user's current city. Map data
 * arrives through serverCommand("map"), which stores the JSON on the EventHandler and posts
 * UPDATE_MAP_COMPLETED. That message loads the JSON into the tile model, applies the cached draw
 * offsets, redraws and hides the title-bar spinner that UPDATE_MAP_DATA shows. Touch events go
 * straight to the map view, and results from other screens either show a confirmation dialog or
 * move the map to a new point.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.renlalia.activity.CommonActivity;
import com.renlalia.client.GameResource;
import com.renlalia.client.WorldMapTile;

import hy.ysg.uc.R;

/**
 * 世界界面
 */
public class WorldActivity extends CommonActivity {

	private EventHandler eventHandler;
	private WorldMapView view;
	public static final int UPDATE_MAP_DATA = 0;

	public static final int UPDATE_MAP_COMPLETED = 1;

	public static final String tag = "WorldActivity";
	protected GameResource mapResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCurrentActivityFlag(2);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		if (getClient() == null) {
			Utils.debug("world", "getClient() is null");
		}
		// Registers this activity so that serverCommand receives the server's replies.
		getClient().addCommandListener(this);

		setContentView(R.layout.world_layout);
		view = new WorldMapView(this);
		getLayoutInstance(R.id.world_view).addView(view);

		this.showBottomPanel(R.id.world_linearlayout);
		view.redraw();
		int point = getIntent().getIntExtra("point", -1);
		if (point != -1) {
			// Stores a shifted cell id, not the point itself; see getPoint.
			getWorldMapTile().setMapCellId(getPoint(point));
		} else {
			getWorldMapTile().setMapCellId(getPoint(getUser_2().getCurrentCity()));
		}
		mapResource = getGameResource();
		eventHandler = new EventHandler(Looper.myLooper());
		eventHandler.obtainMessage();
		eventHandler.sendEmptyMessage(UPDATE_MAP_DATA);
		this.setProgressBarIndeterminateVisibility(true);
	}
	
	/**
	 * Turns a target tile id into the cell id to store, offset by the visible cell counts minus 1
	 * and minus 3. Counts of 5 and 9 give px 4 and py 6, so a target at (20,30) stores the id of
	 * (16,24), and the target lies 4 columns and 6 rows from the stored cell.
	 */
	private int getPoint(int point){
		int px = Math.round(getWorldMapTile().getCellCountX());
		int py = Math.round(getWorldMapTile().getCellCountY());
		px -= 1;
		py -= 3;
		int x = WorldMapTile.getX(point);
		int y = WorldMapTile.getY(point);
		return WorldMapTile.getID(x - px, y - py);
	}

	protected float mTileDrawOffsetX = 0;
	protected float mTileDrawOffsetY = 0;
	protected float mFirstTouchX = 0;

	/**
	 * Copied into the live offsets only on UPDATE_MAP_COMPLETED, so the drawn position changes
	 * together with the new tile data.
	 */
	protected float mTileDrawOffsetXCache = 0;
	protected float mTileDrawOffsetYCache = 0;

	protected boolean mIsMouseDown = false;
	protected float mFirstTouchY = 0;

	protected float mLastTouchX = -0;
	protected float mLastTouchY = -0;

	protected float mTileSelectedX = 0;
	protected float mTileSelectedY = 0;
	protected int mTileSelectedId = 0;

	@Override
	public void onBackPressed() {
		// Shows a toast and does not call super, so Back does not close the map.
		Utils.getToastShort(this, R.string.msg_64).show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation=newConfig.orientation;
	}

	String fps = "FPS:N/A";

	public boolean onTouchEvent(MotionEvent event) {
		return view.onTouchEvent(event);
	}

	/**
	 * Distance between the first two pointers; the event must carry at least two.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of the first two pointers into point.
	 */
	private void midPoint2(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Request code 1; onActivityResult shows the favourite confirmation when this returns
	 * RESULT_OK.
	 */
	private void showTileInfo(int targetMapCellId) {
		Intent intent = new Intent();
		intent.setClass(this, TileInfoActivity.class);
		intent.putExtra("tileID", targetMapCellId);
		startActivityForResult(intent, 1);
	}

	private class EventHandler extends Handler {
		/**
		 * Written by serverCommand and read when UPDATE_MAP_COMPLETED is handled on this handler's
		 * looper.
		 */
		private String json=null;

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_MAP_DATA:
				// Only shows the spinner; the map data itself comes in through serverCommand.
				WorldActivity.this.setProgressBarIndeterminateVisibility(true);
				break;

			case UPDATE_MAP_COMPLETED:
				// Null or empty JSON skips the model update but still redraws and hides the
				// spinner.
				if(json!=null && json.length()>0){
					getWorldMapTile().processJSONToModel(json);
				}
				mTileDrawOffsetY = mTileDrawOffsetYCache;
				mTileDrawOffsetX = mTileDrawOffsetXCache;
				view.redraw();
				WorldActivity.this.setProgressBarIndeterminateVisibility(false);
				break;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.debug("onActivityResult","requestCode:"+requestCode+" resultCode:"+resultCode);
		if(resultCode==RESULT_OK){
			if(requestCode==1){
				new AlertDialog.Builder(WorldActivity.this)
						.setTitle(getResources().getString(R.string.tileinfo_favorite_ok))
						.create().show();
			}
			if(requestCode==3){
				// Request code 3 carries a "point" extra; -1 means none was chosen and the map
				// stays put.
				int point = data.getIntExtra("point",-1);
				if(point !=-1 ){
					getWorldMapTile().setMapCellId(getPoint(point));
					eventHandler.obtainMessage();
					eventHandler.sendEmptyMessage(UPDATE_MAP_DATA);
				}
			}
		}
	}

	/**
	 * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
	 */
	private float getDistance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	@Override
	public void serverCommand(String cmdName, String[] params) {
		if (cmdName.equals("map")){
			eventHandler.json = params[0];// map data is handed over through a field, not the message
			// A second reply arriving before this message is handled overwrites json, so both
			// messages load the newer data.
			Message message = eventHandler.obtainMessage();
			message.what = UPDATE_MAP_COMPLETED;
			eventHandler.sendMessage(message);
		}
	}
}
