/*
 * Hub screen for rankings: onClick maps each button to a ranking screen, passing a type or
 * timeType extra, or sends a topforts command through Orderbroadcast tagged TOP_FORTS. dispactch
 * receives replies keyed by msg.what. A TOP_FORTS reply is parsed into forts and handed to
 * showForts, which builds map markers and opens CoordinatesActivity. A GET_KING reply shows the
 * owner's name in top_king_info. fortName is loaded in onCreate and must be set before showForts
 * uses it.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.CoordinateInfo;
import com.renlalia.client.Fort;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.WorldMapTile;

import hy.ysg.uc.R;

import java.util.ArrayList;

public class TopActivity extends CustomizeActivity {
	/**
	 * Request codes passed to Orderbroadcast and startActivityForResult; dispactch switches on
	 * them as msg.what.
	 */
	static final int GET_KING = 1;
	static final int TOP_FORTS = 3;
	
	private static final String TAG = "TopActivity";
	
	View.OnClickListener mCloseListener;
	TextView top_king_info;
    private String fortName = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate start");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rank_dialog);
        
        // Label used for forts with no owner and as the title of the coordinate screen.
        fortName = getResources().getString(R.string.txt_359);
        top_king_info = (TextView) findViewById(R.id.top_king_info);
        Log.v(TAG, "onCreate stop");
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.positiveButton:
			finish();
			break;
		case R.id.top_1:
			intent.setClass(this, TopPlayerActivity.class);
			this.startActivity(intent);
			break;
		case R.id.top_3:
			intent.setClass(this, TopAttackActivity.class);
			this.startActivity(intent);
			break;
		case R.id.top_4:
			intent.setClass(this, TopDefendActivity.class);
			this.startActivity(intent);
			break;
		// The type extra selects TopAllyActivity's mode: 6, 4 and 5 pick different title wording
		// there, and 4 and 5 show attack or defend points on each row.
		case R.id.top_5:
			intent.putExtra("type", 6);
			intent.setClass(this, TopAllyActivity.class);
			this.startActivity(intent);
			break;
		
		case R.id.top_6:
			intent.putExtra("type", 4);
			intent.setClass(this, TopAllyActivity.class);
			this.startActivity(intent);
			break;
		case R.id.top_7://联盟防御
			intent.putExtra("type", 5);
			intent.setClass(this, TopAllyActivity.class);
			this.startActivity(intent);
			break;
		// History screens share one activity; timeType 1, 2 and 3 go with the top_histroy_day,
		// top_histroy_w and top_histroy buttons, each with its own title string.
		case R.id.top_histroy_day:
			
			String strTitle = this.getString(R.string.str_24);
			intent.putExtra("title", strTitle);
			intent.putExtra("timeType", 1);
			intent.setClass(this, TopHistoryActivity.class);
			this.startActivity(intent);
			break;
		case R.id.top_histroy_w:
						
			 strTitle = this.getString(R.string.str_25);
			intent.putExtra("title", strTitle);
			intent.putExtra("timeType", 2);
			intent.setClass(this, TopHistoryActivity.class);
			this.startActivity(intent);
			break;
		case R.id.top_histroy:
			
			 strTitle = this.getString(R.string.str_23);
			intent.putExtra("title", strTitle);
			intent.putExtra("timeType", 3);
			intent.setClass(this, TopHistoryActivity.class);
			this.startActivity(intent);
			break;
		case R.id.top_forts:
			// No screen opens here; the fort list is expected later in dispactch under TOP_FORTS.
			Orderbroadcast.sendCommand(this, TOP_FORTS, "topforts", new Object[]{});
			break;
		default:
			break;
		}
	}

	@Override
	public void dispactch(Message msg, String[] datas) {
		switch (msg.what) {
		case GET_KING:
			Log.v(TAG, "1");
			Fort fort = (Fort) JsonParseUtil.parse(datas[0], Fort.class);
			// A uid of 0 or less means no owner, so the label keeps its layout text and stays
			// unclickable.
			if(fort!=null && fort.getUid()>0){
				Log.v(TAG, "2");
				top_king_info.setText(String.format(getResources().getString(R.string.tt_11), fort.getUname()));
				// The name is kept as the view's tag, and the click listener reads it back when
				// tapped.
				top_king_info.setTag(fort.getUname());
				Log.v(TAG, "3");
				top_king_info.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent infoI = new Intent();
						infoI.putExtra("username", top_king_info.getTag().toString());
						infoI.setClass(TopActivity.this,
								HeroActivity.class);
						TopActivity.this.startActivity(infoI);		
					}
				});
			}
			break;
		case TOP_FORTS:
			ArrayList<Fort> list = (ArrayList<Fort>) JsonParseUtil.parse(datas[0], Fort.class);
			showForts(list);
			break;
		default:
			break;
		}
	}
    /**
     * Each fort's packed position p is split into x and y through WorldMapTile. The fort is
     * labelled with its owner's name, or with fortName if unowned, and gets an alliance line only
     * when aid is positive. Level 10 forts pass 3 as the fourth CoordinateInfo argument and all
     * others pass 7; the colours are the same for all.
     */
    private void showForts(ArrayList<Fort> list) {
        ArrayList<CoordinateInfo> coords  = new ArrayList<CoordinateInfo>();
        String myInfo = fortName ;
        for (Fort f : list) {
			int x = WorldMapTile.getX(f.getP());
			int y = WorldMapTile.getY(f.getP());
			String info;
			if(f.getUid()>0)
				info = f.getUname();
			else
				info = fortName;
			CoordinateInfo cInfo;
			if(f.getLvl() == 10)
				cInfo = new CoordinateInfo(x, y, info, 3, Color.RED, Color.parseColor("#ffed00"));
			else
				cInfo = new CoordinateInfo(x, y, info, 7, Color.RED, Color.parseColor("#ffed00"));
			cInfo.orbit = f.getOrbit();
			if(f.getAid()>0)
			cInfo.info2 = String.format(
							getResources().getString(R.string.tt_12),
							f.getAname());
			coords.add(cInfo);
		}
        
        Intent intent  = new Intent();
        intent.setClass(this, CoordinatesActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("coords", coords);
        b.putString("title", fortName);
        intent.putExtras(b);
        this.startActivityForResult(intent, GET_KING);
    }
}
