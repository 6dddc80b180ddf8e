/*
 * Lists the diplomatic applications involving the player's alliance and lets the player accept or
 * reject each one. On create, a GETEMBASS message asks for all applies of the user's alliance,
 * with the reply coming back to dispactch as UPDATEUI in args[0]. UPDATEUI parses that JSON, drops
 * the applies sent by the user's own alliance and binds the rest to the list through
 * AllyMemberAdapter. The adapter and allyInvite share one list, so unscramble can remove an entry
 * and then send the accept or reject command. The command's reply code, ACCEPTSUCCESS or
 * DELETESUCCESS, closes the progress dialog and refreshes the adapter.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.DiplomaticApply;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.Pact;
import com.renlalia.client.User;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;

public class AllyDiplomaticInfoActivity extends CustomizeActivity{

	/**
	 * Message codes handled in dispactch; the last three are also passed to
	 * Orderbroadcast.sendCommand as the code its reply arrives under.
	 */
	private final int UPDATEUI=10;
	private final int GETEMBASS=11;
	private final int DELETESUCCESS=12;
	private final int ACCEPTSUCCESS=22;
	
	/**
	 * Holds the applies shown in the list; it is the same list object the adapter reads, so
	 * removing from it changes the rows after notifyDataSetChanged.
	 */
	private ArrayList<DiplomaticApply> allyInvite;
	private ListView listView;
	private User user;
	private Resources resource;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ally_diplomatic_info_layout);
		
		user=getUser_2();
		resource=getResources();
		listView=(ListView) findViewById(R.id.ally_dipl_list);
		
		Button btn_create=(Button) findViewById(R.id.ally_diplomatic_info_btn_create);
		btn_create.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(AllyDiplomaticInfoActivity.this, AllyDiplomaticActivity.class);
				startActivity(intent);
			}
		});
		Button btn_cancel=(Button) findViewById(R.id.ally_diplomatic_info_btn_close);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Starts the load through the message queue rather than calling the request directly.
		handler.sendEmptyMessage(GETEMBASS);
	}
	AllyMemberAdapter adapter=null;
	@SuppressWarnings("unchecked")
	@Override
	public void dispactch(Message msg,String... args) {
		switch (msg.what) {
			case UPDATEUI:
			{
				// args[0] holds the JSON reply of the getalldiplomaticapplies request sent in the
				// GETEMBASS case.
				allyInvite=(ArrayList<DiplomaticApply>) JsonParseUtil.parse(args[0], DiplomaticApply.class);
				int size=allyInvite.size();
				if(size>0){
					for (int i = 0; i < size; i++) {
						DiplomaticApply invite=allyInvite.get(i);
						// Keeps only applies from other alliances; an apply whose source alliance
						// is the user's own is removed. After a removal the next element shifts
						// into index i, so size and i both step back to check it rather than skip
						// it, e.g. with [A, own, own, B] both middle entries are dropped.
						if(invite.getFromAID()==user.getAllyID()){
							allyInvite.remove(invite);
							size--;
							i--;
						}
						
					}
				}
				
				adapter=new AllyMemberAdapter(AllyDiplomaticInfoActivity.this,allyInvite);
				listView.setAdapter(adapter);
				break;
			}
			// Requests every diplomatic apply for the user's alliance ID, answered under UPDATEUI.
			case GETEMBASS:{
				int aid=user.getAllyID();
				Orderbroadcast.sendCommand(AllyDiplomaticInfoActivity.this, UPDATEUI, "getalldiplomaticapplies", aid);
				break;
			}
			case ACCEPTSUCCESS:
				progress.dismiss();
				adapter.notifyDataSetChanged();
			case DELETESUCCESS:
				progress.dismiss();
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
	/**
	 * Handles a row's accept or reject tap for the apply with ID dpID. It shows the progress
	 * dialog, removes the matching apply from allyInvite (the last match if IDs repeat) and sends
	 * the matching command; the row disappears only when the reply code reaches dispactch and the
	 * adapter is refreshed.
	 */
	void unscramble(int dpID,boolean accept){
		progress.setMessage(resource.getString(R.string.loading_12));
		progress.show();
		
		DiplomaticApply dip=null;
		for (DiplomaticApply di : allyInvite) {
			if(di.getID()==dpID)dip=di;
		}
		allyInvite.remove(dip);
		if(accept){
			Orderbroadcast.sendCommand(AllyDiplomaticInfoActivity.this, ACCEPTSUCCESS, "acceptdiplomaticapply",dpID);//同意
		}
		else{
			Orderbroadcast.sendCommand(AllyDiplomaticInfoActivity.this, DELETESUCCESS, "deletediplomaticapply",dpID);//拒绝
		}
	}
	/**
	 * Builds one row per apply, showing both alliance names, the pact type and accept and ignore
	 * buttons, and reusing row views through a Holder kept in the view tag.
	 */
	class AllyMemberAdapter extends ArrayAdapter<DiplomaticApply>{
		private static final int mResource=R.layout.allydiplomaticinfo_row;
		protected LayoutInflater mInflater;
		List<DiplomaticApply> ranklist=null;
		
		public AllyMemberAdapter(Context context,List<DiplomaticApply> objects) {
			super(context, R.layout.allydiplomaticinfo_row, objects);
			mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			this.ranklist=objects;
		}
		
		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			Holder holder;
			if(v==null)
			{
				v = mInflater.inflate(R.layout.allydiplomaticinfo_row, null);
				holder=new Holder();
				holder.invite_content=(TextView) v.findViewById(R.id.invite_inviter);
				holder.invite_user= (TextView) v.findViewById(R.id.invite_user);
				holder.invite_accept=(Button)v.findViewById(R.id.invite_accept);
				holder.invite_ignore=(Button)v.findViewById(R.id.invite_ignore);
				holder.invite_type=(TextView) v.findViewById(R.id.ally_type);
				v.setTag(holder);
			}else
			{
				holder=(Holder) v.getTag();
			}
			// Each name is cut to its first two characters plus "...", e.g. "Dragon" shows as
			// "Dr..."; names of two characters or fewer are shown whole.
			final DiplomaticApply rank=getItem(pos);
			if(rank!=null)
			{
				String str=null;
				if(rank.getFromAName().length()>2){
					 str=rank.getFromAName().substring(0, 2)+"...";
				}else{
					str=rank.getFromAName();
				}
				holder.invite_user.setText(str);
				// invite_content shows the target alliance, so its tap opens that alliance by
				// getToAID, while invite_user shows the source alliance and opens getFromAID.
				holder.invite_content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.putExtra("allyId", rank.getToAID());
						intent.setClass(AllyDiplomaticInfoActivity.this, AllyActivity.class);
						startActivity(intent);
					}
				});
				if(rank.getToAName().length()>2){
					 str=rank.getToAName().substring(0, 2)+"...";
					}else{
						 str=rank.getToAName();
					}
				
				holder.invite_content.setText(str);
				int type=rank.getPactType();
				// Pact.getResourceId maps the numeric pact type to a string resource for the type
				// label.
				int typeId=Pact.getResourceId(type);
				String showType=AllyDiplomaticInfoActivity.this.resource.getString(typeId);
				holder.invite_type.setText(showType);
				
				holder.invite_user.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.putExtra("allyId", rank.getFromAID());
						intent.setClass(AllyDiplomaticInfoActivity.this, AllyActivity.class);
						startActivity(intent);
					}
				});
				holder.invite_accept.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						unscramble(rank.getID(),true);
					}
				});
				holder.invite_ignore.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						unscramble(rank.getID(),false);
					}
				});
			}
			return v;
		}
		class Holder
		{
			TextView invite_content;
			TextView invite_user;
			TextView invite_type;
			Button invite_accept;
			Button invite_ignore;
		}
		
		/**
		 * Reads from ranklist, the same list given to the superclass, so positions match what
		 * unscramble removed.
		 */
		@Override
		public DiplomaticApply getItem(int position) {
			return ranklist.get(position);
		}
	}
}
