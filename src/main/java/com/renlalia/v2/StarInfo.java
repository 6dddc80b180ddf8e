/*
 * Shows the details of one server, chosen by the "star" intent extra, and returns the choice to
 * the activity that started it. A name of the form "Sphere0" plus a 1-based position selects that
 * entry of the application's server list. bindUI sets the title, status text, status icon and an
 * IP-based location text, and it hides the go button for missing, status 3 or status 2 servers. Go
 * finishes with RESULT_OK and the server's name in "server"; back finishes with RESULT_CANCELED.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.client.ServerInfo;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;

public class StarInfo extends Activity {


	String starName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.star_info_layout);
		bindUI();
	}

	void bindUI()
	{
		Utils.debug("star_start","start");
		ArrayList<ServerInfo> servers =
				MGameApplication.Instance().getServer().getServerList();
		starName = getIntent().getStringExtra("star");
		// Without the extra, nothing below runs: the views keep their layout defaults and the
		// buttons get no listeners.
		if(starName == null) return;
		ServerInfo info = getServer(servers,starName);
		// The anonymous click listener below can only capture a final local, hence this copy.
		final ServerInfo _info = info;
		TextView title = (TextView)findViewById(R.id.star_info_title);
		TextView status = (TextView)findViewById(R.id.star_info_status);
		LinearLayout rootView = (LinearLayout) this.findViewById(R.id.server_list_line);		
		Bitmap viewImg = MGameApplication.Instance().getGameResource().getBitmap("server_list_item");
		BitmapDrawable bitmapDrawable = new BitmapDrawable(viewImg); 
		// Repeats the server_list_item image vertically so it fills the root layout's height.
		bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT); 
		bitmapDrawable.setDither(true);
		rootView.setBackgroundDrawable(bitmapDrawable);

		
		
		ImageView status_icon = (ImageView)findViewById(R.id.star_info_status_img);
		Button btn_back = (Button)findViewById(R.id.star_info_btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				StarInfo.this.setResult(RESULT_CANCELED);
    			StarInfo.this.finish();
			}
		});
		Button btn_go = (Button)findViewById(R.id.star_info_go);
		if(info == null)
		{
			title.setText(getResources().getString(R.string.msg_40));
			status.setText(getResources().getString(R.string.msg_41));
			btn_go.setVisibility(View.GONE);
			status_icon.setImageResource(R.drawable.server_status_2);
		}else{

			if (info.getStatus() == 3) {
				
				status.setText(getResources().getString(R.string.txt_316));
				status_icon.setImageResource(R.drawable.server_status_2);
				btn_go.setVisibility(View.GONE);
				
			}else if(info.getStatus() == 2){
				status_icon.setImageResource(R.drawable.server_status_2);
				status.setText(getResources().getString(R.string.msg_42));
				btn_go.setVisibility(View.GONE);
			}else
			{
				// Capacity tiers follow the list adapter's: 100 is full, above 90 is busy, above 0
				// is normal. At 0 or below, the icon and status keep their layout defaults.
				if(info.getCapacity() == 100)
				{
					status_icon.setImageResource(R.drawable.server_status_3);
					status.setText(getResources().getString(R.string.msg_43));
					
					
				}else if(info.getCapacity() > 90)
				{
					status_icon.setImageResource(R.drawable.server_status_3);
					status.setText(getResources().getString(R.string.msg_44));
					
				}else if(info.getCapacity() > 0)
				{
					status_icon.setImageResource(R.drawable.server_status_1);
					status.setText(getResources().getString(R.string.msg_45));
				}
				String strDes="";
				if(info.getIp().startsWith("208") || info.getIp().startsWith("69")){					
	
					strDes=getResources().getString(R.string.server_type1);
				}else if(info.getIp().startsWith("211")){						
	
					strDes=getResources().getString(R.string.server_type2);
				}else if(info.getIp().startsWith("218") ){
					
					strDes=getResources().getString(R.string.server_type3);
					
				}
				TextView des=(TextView)findViewById(R.id.star_info_desc);
				des.setText(strDes);
				
				
				btn_go.setVisibility(View.VISIBLE);
				title.setText(info.getName());
				
				btn_go.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// Capacity -1 shows a toast and keeps the screen open; any other value
						// returns the server name.
						if(_info.getCapacity() == -1){
							Utils.getToastShort(StarInfo.this,R.string.msg_46).show();
						}
						else if(_info.getCapacity()==-1){
							Utils.getToastShort(StarInfo.this,R.string.msg_47).show();
						}else{
							Intent intent = new Intent();
							intent.putExtra("server", _info.getName());
							StarInfo.this.setResult(RESULT_OK,intent);
			    			StarInfo.this.finish();
						}
					}
				});
			}
		}	
	}
	

	/**
	 * Matches by position, not by server name: idx starts at 1, so "Sphere03" returns the third
	 * server and the tenth would need "Sphere010". Returns null when no position matches.
	 */
	private ServerInfo getServer(ArrayList<ServerInfo> servers,String name)
	{
		int idx = 1;
		for(ServerInfo si : servers)
		{
			if(name.equals("Sphere0"+idx))
			{
				return si;
			}
			idx++;
		}
		return null;
	}
	
}
