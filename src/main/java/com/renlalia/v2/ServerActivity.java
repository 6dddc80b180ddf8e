/*
 * Lists game servers in an expandable list grouped by language, and records the server the player
 * taps before moving on to login. onCreate loads the grouped list for the default locale from the
 * application's server manager and binds it through the inner adapter. A child click stores that
 * server as selected, calls getPayCode, starts LoginActivity and closes this screen. onResume and
 * onDestroy pass those lifecycle calls by reflection to an object held in CacheMgr under
 * "_sdk_objct". Back opens a dialog that asks before exiting.
 */
package com.renlalia.v2;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.ServerInfo;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ServerActivity extends CustomizeActivity implements ExpandableListView.OnChildClickListener {
	
	boolean noRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_layout);
	
		// Sets fullscreen after setContentView, so the window drops its status bar while this
		// screen shows.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout rootView = (LinearLayout) this.findViewById(R.id.server_list_line);
		
		ArrayList<ArrayList<ServerInfo>> servers =
				MGameApplication.Instance().getServer().getServerList2(Locale.getDefault());
		
		// listView bind data
		ExpandableListView lstServer = (ExpandableListView) findViewById(R.id.server_lstServer);
		lstServer.setOnChildClickListener(this);
		lstServer.setAdapter(new ServerGroupAdpater(servers));
		// Needs at least one group, because expanding index 0 of an empty list fails.
		lstServer.expandGroup(0);

	}
	
	/**
	 * Scans at most 30 running services and reports true if any one of them has the class name
	 * given below.
	 */
	private boolean isRun(){
		
			 boolean isServiceRunning = false;
		       ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		       List<ActivityManager.RunningServiceInfo> mServiceList = manager.getRunningServices(30);
		       
		       for (int i = 0; i < mServiceList.size(); i++) {
		    	   if (("com.idreamsky.gamecenter.service.DGCService").equals(mServiceList.get(i).service.getClassName())) {
	                 isServiceRunning = true;
		         }
		       }
		       return isServiceRunning;
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		Object objectLoDou =null;
		// The cached object is called by reflection, so it only needs a public no-argument
		// onResume; any exception, including a missing method, is swallowed silently.
		objectLoDou = CacheMgr.getCache("_sdk_objct",false);
		
		try {
			if(objectLoDou != null){
				objectLoDou.getClass().getMethod("onResume").invoke(objectLoDou);
				Utils.debug(TAG, "onResume objectLoDou" );

			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		Object objectLoDou =null;
		// Same reflective forwarding as onResume, but here failures print a stack trace.
		objectLoDou = CacheMgr.getCache("_sdk_objct", false);
		try {
			if(objectLoDou != null){
				objectLoDou.getClass().getMethod("onDestroy").invoke(objectLoDou);
				Utils.debug(TAG, "onDestroy objectLoDou" );

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		// The adapter's getChild returns the ServerInfo at this group and child index, so the cast
		// holds.
		ServerInfo server = (ServerInfo) parent.getExpandableListAdapter().getChild(
				groupPosition, childPosition);
		// store selected server
		Utils.debug(TAG, "Server: " + server.getName());
		MGameApplication.Instance().getServer().setSelectedServer(server);
		
		getPayCode();
		
		// start login activity
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		Utils.debug(TAG, "Start: LoginActivity");

		startActivity(intent);		
		
		// Finishing removes this screen from the back stack, so pressing back in LoginActivity
		// does not come back here.
		finish();
		// Returning true marks the click as handled.
		return true;
	}
	
	/**
	 * Backs the list with the nested lists: each outer entry is one group and its inner entries
	 * are that group's servers. Positions map straight to list indexes.
	 */
	class ServerGroupAdpater extends BaseExpandableListAdapter {

		private LayoutInflater mChildInflater;
		private LayoutInflater mGroupInflater;
		private ArrayList<ArrayList<ServerInfo>> serverList;

		public ServerGroupAdpater(ArrayList<ArrayList<ServerInfo>> serverList) {
			this.serverList = serverList;
			mChildInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			mGroupInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getGroupCount() {

			return serverList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			return serverList.get(groupPosition).size();
		}

		@Override
		public ArrayList<ServerInfo> getGroup(int groupPosition) {

			return serverList.get(groupPosition);
		}

		@Override
		public ServerInfo getChild(int groupPosition, int childPosition) {

			return serverList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return 0;
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView txtGroup;
			
			if (convertView == null) {
				// Both group and child rows use server_item. The row's TextView is stored as the
				// view tag so recycled rows skip the lookup.
				convertView = (View) mGroupInflater.inflate(R.layout.server_item,
						null);
				txtGroup = (TextView) convertView
						.findViewById(R.id.server_item);
				convertView.setTag(txtGroup);
			} else {
				txtGroup = (TextView) convertView.getTag();
			}
			
			 // The header text comes from the language code of the group's first server, so every
			 // group must hold at least one server. Codes other than 1, 2, 3 and 5 leave whatever
			 // text the row had before.
			 String lang = serverList.get(groupPosition).get(0).getLanguage();
			 if (lang.equals("1")) {
					txtGroup.setText(getString(R.string.t_2));
					
			 }
			 else if (lang.equals("2")) {	
					txtGroup.setText(getString(R.string.t_3));
					
			 }else if (lang.equals("3")) {	
					txtGroup.setText(getString(R.string.t_4));
					
			 }else if (lang.equals("5")) {	
					txtGroup.setText(getString(R.string.t_0));
					
			 }
			 // A pay_code property equal to 20 replaces any language label with t_0. The property
			 // must be present and numeric, or parseInt throws.
			 if(Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code"))==20){
				 txtGroup.setText(getString(R.string.t_0));
			 }
			 TextView des=(TextView)convertView.findViewById(R.id.server_des);
			 // Group rows hide the description line; child rows fill it from getDescription.
			 des.setVisibility(View.GONE);
			 txtGroup.setTextColor(Color.GREEN);

			
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			TextView txtServer;
			if (convertView == null) {
				convertView = (View) mChildInflater.inflate(R.layout.server_item,
						null);
				txtServer = (TextView) convertView.findViewById(R.id.server_item);
				convertView.setTag(txtServer);
			} else {
				txtServer = (TextView) convertView.getTag();
			}
			txtServer.setTextColor(Color.WHITE);
			ServerInfo si = getChild(groupPosition, childPosition);
			txtServer.setText(si.getName());
			
			TextView des=(TextView)convertView.findViewById(R.id.server_des);
			des.setText(getDescription(si));
			
			return convertView;
		}

		/**
		 * Status 3 or 2, or a capacity of exactly 100, returns that status text at once. Any other
		 * server gets a load text instead: above 90, or from 1 to 90, and an empty string at 0 or
		 * below. A location text based on the IP prefix then replaces that load text. For example,
		 * capacity 95 with IP "211.…" first gives msg_44, and then server_type2 is returned.
		 */
		private CharSequence getDescription(ServerInfo info) {

			String strDescription = "";
			if (info == null) {
				strDescription = getResources().getString(R.string.msg_40);
			} else {
				if (info.getStatus() == 3) {
					strDescription = getResources().getString(R.string.txt_316);
				}else if(info.getStatus() == 2){
					strDescription = getResources().getString(R.string.msg_42);
				
				}else if (info.getCapacity() == 100) {
					
					strDescription = getResources().getString(R.string.msg_43);
				} else {
					if (info.getCapacity() > 90) {
						
						strDescription = getResources().getString(R.string.msg_44);
					} else if (info.getCapacity() > 0) {
						
						strDescription = getResources().getString(R.string.msg_45);
					}
					
					Utils.debug("getIP:"+info.getIp());
					
						
					// With no IP, the load text is kept.
					if(null== info.getIp()){
						return strDescription;
					}
					
					// the server location replaces the load text
					if(info.getIp().startsWith("208") || info.getIp().startsWith("69")){
						
						strDescription=getResources().getString(R.string.server_type1);
					}else if(info.getIp().startsWith("211") ){
						
						strDescription=getResources().getString(R.string.server_type2);
					}else if(info.getIp().startsWith("218") ){					
						
						strDescription=getResources().getString(R.string.server_type3);
					}
				}
			}
			
			return strDescription;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

	}
	
	/**
	 * Asks for confirmation before leaving; OK calls Utils.exitApp(16) and Cancel just dismisses.
	 */
	@Override
	public void onBackPressed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.loading_42))
				.setMessage(getResources().getString(R.string.loading_43));

		builder.setPositiveButton(getResources().getString(R.string.server_btnOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Utils.exitApp(16);

					}
				}).setNeutralButton(getResources().getString(R.string.server_btnCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();

					}
				});

		builder.create();
		builder.show();
	}
	
		
	/**
	 * Tiles the bitmap top to bottom into a new ARGB_8888 bitmap of the source width and the given
	 * height. The count is the ceiling of height over tile height: a 40-pixel tile and height 100
	 * give (40+99)/40 = 3 copies at y 0, 40 and 80, and the last copy is clipped at 100.
	 */
	static public Bitmap createRepeater(int height, Bitmap bitmap) {
		int count = (bitmap.getHeight() + height - 1) / bitmap.getHeight();
		Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		for (int i = 0; i < count; ++i) {
			canvas.drawBitmap(bitmap, 0, bitmap.getHeight() * i, null);
		}
		return resultBitmap;
	}
	
	/**
	 * Shows the same exit dialog as onBackPressed, built on the context passed in instead of this
	 * activity.
	 */
	public void showExitDialog(Context mcontext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext).setTitle(getResources().getString(R.string.loading_42)).setMessage(
				getResources().getString(R.string.loading_43));

		builder.setPositiveButton(getResources().getString(R.string.server_btnOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Utils.exitApp(16);

					}
				}).setNeutralButton(getResources().getString(R.string.server_btnCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();

					}
				});

		builder.create();
		builder.show();
	}
}
