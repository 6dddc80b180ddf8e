/*
 * Lists the user's alliance invitations and lets the user accept or ignore each one. onCreate
 * posts GETEMBASS, and its dispactch branch sends the "getinvites" command. The UPDATEUI branch
 * parses the JSON reply into allyInvite, wraps it in AllyMemberAdapter and shows the user's
 * current alliance through updateUI. The row buttons set isAccept and call unscramble, which
 * removes the row at once and sends the accept or delete command. The INVSUCCESS branch then
 * applies the result: on an accepted "ok" it updates the user's alliance, and on any other reply
 * it fetches the list again.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.AllyInviteUser;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.User;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示联盟邀请,可接受或忽略
 */
public class EmbassyActivity extends CustomizeActivity {

	/**
	 * The adapter holds this same list, so removing an entry in unscramble also removes its row.
	 */
	private ArrayList<AllyInviteUser> allyInvite;
	private ListView listView;
	private User user;

	/**
	 * UPDATEUI and INVSUCCESS have the same values, 10 and 12, as the request codes passed with
	 * getinvites and with the accept and delete commands.
	 */
	private final int UPDATEUI = 10;
	private final int GETEMBASS = 11;
	private final int INVSUCCESS = 12;
	/**
	 * Set by unscramble on accept, and applied to the user only when INVSUCCESS receives "ok".
	 */
	private String allyName;
	private int allyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.embassy_list_layout);
		user = getUser_2();
		listView = (ListView) findViewById(R.id.embassy_list);
		TextView tv = (TextView) findViewById(R.id.embassy_my_ally);
		Button btn = (Button) findViewById(R.id.embassy_create_btn);
		// Kept hidden until updateUI runs after the first invite list arrives.
		tv.setVisibility(View.GONE);
		btn.setVisibility(View.GONE);
		ImageView book = (ImageView) findViewById(R.id.barracks_book);
		// The book icon opens a dialog with the waijiao_des layout and a single button that
		// dismisses it.
		book.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(EmbassyActivity.this);
				View view = factory.inflate(R.layout.waijiao_des, null);
				CustomDialog.Builder b = new CustomDialog.Builder(
						EmbassyActivity.this).setTitle(getString(R.string.tt_98));
				b.setContentView(view);
				b.setPositiveButton(
						getResources().getString(R.string.server_btnCancel),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									android.content.DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
				b.show();
			}
		});
		handler.sendEmptyMessage(GETEMBASS);
	}

	/**
	 * ranklist is the same list object as allyInvite, so removals show up after
	 * notifyDataSetChanged.
	 */
	class AllyMemberAdapter extends ArrayAdapter<AllyInviteUser> {
		protected LayoutInflater mInflater;
		private final static int mResource = R.layout.embassy_row;
		List<AllyInviteUser> ranklist = null;

		public AllyMemberAdapter(Context context, List<AllyInviteUser> objects) {
			super(context, mResource, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ranklist = objects;
		}

		@Override
		public View getView(int pos, View v, ViewGroup p) {
			Holder holder;
			if (v == null) {
				v = mInflater.inflate(mResource, null);
				holder = new Holder();
				holder.invite_content = (TextView) v
						.findViewById(R.id.invite_inviter);
				holder.invite_user = (TextView) v
						.findViewById(R.id.invite_user);
				holder.invite_accept = (Button) v
						.findViewById(R.id.invite_accept);
				holder.invite_ignore = (Button) v
						.findViewById(R.id.invite_ignore);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			final AllyInviteUser rank = getItem(pos);
			if (rank != null) {
				holder.invite_content.setText(rank.getAllyName());
				// Tapping the alliance name opens AllyActivity for that alliance; tapping the
				// inviter's name opens HeroActivity for that user.
				holder.invite_content.setOnClickListener(new OnClickListener() {
                       public void onClick(View v) {
                    	Intent intent=new Intent();
        				intent.putExtra("allyId", rank.getAllyID());
        				intent.setClass(EmbassyActivity.this, AllyActivity.class);
        				startActivity(intent);
						}
					});
				holder.invite_user.setText(rank.getInviteUsername());
				holder.invite_user.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
		 				intent.putExtra("username",rank.getInviteUsername());
		 				intent.setClass(EmbassyActivity.this, HeroActivity.class);
		 			    startActivity(intent);
					}
				});
				holder.invite_accept.setOnClickListener(new OnClickListener() {							
					@Override
					public void onClick(View v) {
						// isAccept must be set before unscramble, which branches on it, and it
						// stays set for the later INVSUCCESS reply.
						isAccept = true;
						unscramble(rank.getID(),rank.getAllyName(),true,rank.getAllyID());
					}
				});
				holder.invite_ignore.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						isAccept = false;
						unscramble(rank.getID(),rank.getAllyName(),false,rank.getAllyID());
					}
				});

			}
			return v;
		}

		@Override
		public AllyInviteUser getItem(int position) {
			return ranklist.get(position);
		}

		class Holder {
			TextView invite_content;
			TextView invite_user;
			Button invite_accept;
			Button invite_ignore;
		}
	}

	/**
	 * Records which action was requested last; unscramble and the INVSUCCESS branch both read it.
	 */
	boolean isAccept;

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case UPDATEUI:
			// strs[0] holds the JSON array; the unchecked cast expects JsonParseUtil to return an
			// ArrayList.
			allyInvite = (ArrayList<AllyInviteUser>) JsonParseUtil.parse(strs[0],
					AllyInviteUser.class);
			adapter = new AllyMemberAdapter(this, allyInvite);
			listView.setAdapter(adapter);
			updateUI();
			break;
		case GETEMBASS:
			Orderbroadcast.sendCommand(this,10, "getinvites",
					new Object[] {user.getUserID(),1 });
			break;
		case INVSUCCESS:
			// An "ok" reply dismisses the progress dialog and refreshes the list. Any other
			// reply dismisses the dialog and requests the invites again.
			if (strs[0].equals("ok")) {
				// allyId and allyName were stored by unscramble; the dialog's negative button
				// opens the alliance just joined.
				if (isAccept) {
					user.setAllyID(allyId);
					user.setAllyName(allyName);
					updateUI();
					CustomDialog.Builder b = new CustomDialog.Builder(this).setTitle(
							getString(R.string.msg_184)).setMessage(
									getString(R.string.tt_73,allyName)); 
					b.setPositiveButton(
							getResources().getString(R.string.server_btnOK),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										android.content.DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
					b.setNegativeButton(
									getResources()
											.getString(R.string.tt_74),
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												android.content.DialogInterface dialog,
												int whichButton) {
											Intent intent = new Intent();
											intent.putExtra("allyId", user.getAllyID());
											intent.setClass(EmbassyActivity.this,
													AllyActivity.class);
											startActivity(intent);
											dialog.dismiss();
										}
									}).create();
					b.show();
				}
				progress.dismiss();
				adapter.notifyDataSetChanged();
			} else {
				progress.dismiss();
				// Fetching the list again restores the row that unscramble removed before the
				// reply came.
				handler.sendEmptyMessage(GETEMBASS);
			}
		}

	}

	AllyMemberAdapter adapter = null;

	/**
	 * Accepting while already in an alliance shows a toast and returns before anything is removed
	 * or sent. Otherwise the target alliance is stored, a progress dialog opens, the matching
	 * invite is removed and the command is sent with the invite id.
	 */
	void unscramble(int id,String allyName,boolean b,int allyId) {
		String title="";
		if(isAccept){
			if(user.getAllyName()!=null&&(!user.getAllyName().equals(""))){
			Utils.getToastShort(this, R.string.loading_33).show();
			return;
			}
			this.allyId = allyId;
			this.allyName = allyName;   
			title="acceptinvitation";
		}else{
			 title="deleteinvitation";
		}
		progress.setMessage(getResources().getString(R.string.loading_12));
		progress.show();
		AllyInviteUser delete=null;
		// The last entry with a matching id wins; with no match, delete stays null and
		// remove(null) removes nothing unless the list holds a null entry.
		for(AllyInviteUser a:allyInvite){
			if(a.getID()==id){
				delete=a;
			}
		} 
		// The invite is removed locally before the server replies. The row disappears at once.
		allyInvite.remove(delete);
		adapter.notifyDataSetChanged();
		Orderbroadcast.sendCommand(this,12, title, new Object[]{id});
	}

	/**
	 * Shows the text and button hidden in onCreate and fills them from the user's alliance name,
	 * where a null or empty name means no alliance; the button text changes only for a member.
	 */
	void updateUI() {
		final TextView tv = (TextView) findViewById(R.id.embassy_my_ally);
		Button btn = (Button) findViewById(R.id.embassy_create_btn);
		tv.setVisibility(View.VISIBLE);
		btn.setVisibility(View.VISIBLE);
		if (user.getAllyName() != null && (!user.getAllyName().equals(""))) {
			tv.setText(getResources().getString(R.string.loading_35)
					+ user.getAllyName());
			btn.setText(getResources().getString(R.string.loading_36));
		} else {
			tv.setText(getResources().getString(R.string.loading_34));
		}
		// Membership is checked again at click time: members go to their AllyActivity and others
		// to AllyCreateActivity, and this activity then finishes.
		btn.setOnClickListener(new OnClickListener() { // 跳转到联盟的activity

					public void onClick(View v) {
						Intent intent=new Intent();
						if(user.getAllyName() != null && (!user.getAllyName().equals(""))){
							intent.putExtra("allyId", user.getAllyID());
							intent.setClass(EmbassyActivity.this, AllyActivity.class);
						}else{
					        intent.setClass(EmbassyActivity.this, AllyCreateActivity.class);
						}
						startActivity(intent);
						finish();
					}

				});

	}
}
