/*
 * Edits the role name and the six permission bits of one alliance member, passed in the "member"
 * extra together with the owner ID and the alliance ID. bindUI loads the extras and views, and
 * bindRoles ticks each checkbox from the member's bits, locking them all when the member is the
 * owner. Saving rebuilds the mask from the ticked boxes, caches the member under "_ally_member"
 * and sends an AllyPermission as JSON to AllyActivity by name, under code 5255. The activity then
 * sets result 12 and closes without waiting for that reply.
 */
package com.renlalia.v2;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.AllyMember;
import com.renlalia.client.AllyPermission;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.utils.CacheMgr;

import hy.ysg.uc.R;

public class AllyRoleActivity extends CustomizeActivity implements CheckBox.OnCheckedChangeListener {

	/**
	 * Reply code passed with the setallypermission command.
	 */
	private static final int PRESSSUCCESS1 = 5255;
	private EditText roleName;
	private CheckBox chk_roleadmin, chk_deletemember, chk_diplomacy,chk_modify_desc, chk_sendmsg, chk_invite;
	private Resources resource;
	private AllyMember member;
	private int ownerID;
	private Button btn_Setting;
	private int allyID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		resource = getResources();
		// A 200 by 200 progress bar is set as the content first; bindUI replaces it with the real
		// layout in the same call.
		ProgressBar progBar=new ProgressBar(this);
		progBar.setLayoutParams(new ViewGroup.LayoutParams(200,200));
		setContentView(progBar);
		bindUI();
	}
 
	void bindUI() {
		Bundle extra = getIntent().getExtras();
		member = (AllyMember) extra.getSerializable("member");
		// Missing extras fall back to -1 for both the owner and the alliance ID.
		ownerID = extra.getInt("owner",-1);
		allyID = extra.getInt("ally_id", -1);
		// The owner is given full manager permissions before the boxes are bound, and bindRoles
		// then locks every box for the owner.
		if (ownerID == member.getUserID())
			member.setManagerPermission();

		setContentView(R.layout.ally_role_setting_layout);

		btn_Setting = (Button) findViewById(R.id.ally_role_btn_setting);
		Button btn_close = (Button) findViewById(R.id.ally_role_btn_close);
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_Setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_Setting.setEnabled(false);
				String name = roleName.getText().toString();
				member.setRoleName(name);
				// Starting from 0 means only ticked boxes contribute bits, so an unticked box
				// drops its permission; e.g. ticking only role admin and chat sets bits 1 and 16.
				member.setPermission(0);
				// 1角色管理权限,2成员踢出权限,4修改简介权限,8外交邀请权限,16聊天发言权限,32成员邀请权限
				if (chk_roleadmin.isChecked()) member.setMask(1);
				if (chk_deletemember.isChecked()) member.setMask(2);
				if (chk_diplomacy.isChecked())  member.setMask(8);
				if (chk_invite.isChecked()) member.setMask(32);
				if (chk_modify_desc.isChecked()) member.setMask(4);
				if (chk_sendmsg.isChecked()) member.setMask(16);

				AllyPermission perm=new AllyPermission();
				perm.setRoleName(name);
				// The request carries the rebuilt mask, the edited role name, the alliance ID from
				// the extras and the member's user ID.
				perm.setAllowMask(member.getPermission());
				perm.setAllyID(allyID);
				perm.setUserID(member.getUserID());
				
				// The updated member is cached before sending, so the result-12 handler in the
				// caller can find the new role.
				CacheMgr.addCache("_ally_member", member);
				Orderbroadcast.sendCommandName("com.renlalia.v2.AllyActivity",PRESSSUCCESS1, "setallypermission", JsonParseUtil.conventObjectToJson(perm));// 设置权限
	
				AllyRoleActivity.this.setResult(12);
				finish();
			}
		});
		// Title reads as the setting label, the member's name in single quotes, then the role
		// label.
		String strtxt = new StringBuilder(resource.getString(R.string.ally_role_btn_setting)).append("'").append(member.getUsername()).append("'").append(resource.getString(R.string.ally_role)).toString();

		TextView title = (TextView) findViewById(R.id.ally_role_title);
		roleName = (EditText) findViewById(R.id.ally_role_txt_name);

		title.setText(strtxt);
		roleName.setText(member.getRoleName());

		chk_roleadmin = (CheckBox) findViewById(R.id.ally_role_chk_roleadmin);
		chk_deletemember = (CheckBox) findViewById(R.id.ally_role_chk_deletemember);
		chk_modify_desc = (CheckBox) findViewById(R.id.ally_role_chk_modify_desc);
		chk_diplomacy = (CheckBox) findViewById(R.id.ally_role_chk_diplomacy);
		chk_sendmsg = (CheckBox) findViewById(R.id.ally_role_chk_sendmsg);
		chk_invite = (CheckBox) findViewById(R.id.ally_role_chk_invite);
		bindRoles();
	}

	/**
	 * Each box mirrors one bit of the member's permission, using the same 1, 2, 4, 8, 16, 32
	 * values as the save handler.
	 */
	void bindRoles() {
		chk_roleadmin.setChecked(member.checkPermission(1));
		chk_deletemember.setChecked(member.checkPermission(2));
		chk_modify_desc.setChecked(member.checkPermission(4));
		chk_diplomacy.setChecked(member.checkPermission(8));
		chk_sendmsg.setChecked(member.checkPermission(16));
		chk_invite.setChecked(member.checkPermission(32));

		if (ownerID == member.getUserID()) {
			chk_roleadmin.setEnabled(false);
			chk_deletemember.setEnabled(false);
			chk_modify_desc.setEnabled(false);
			chk_diplomacy.setEnabled(false);
			chk_sendmsg.setEnabled(false);
			chk_invite.setEnabled(false);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			AllyPermission per = (AllyPermission) buttonView.getTag();
			chk_deletemember.setChecked(per.checkPermission(2));
			chk_diplomacy.setChecked(per.checkPermission(8));
			chk_invite.setChecked(per.checkPermission(32));
			chk_modify_desc.setChecked(per.checkPermission(4));
			chk_roleadmin.setChecked(per.checkPermission(1));
			chk_sendmsg.setChecked(per.checkPermission(16));
		}
	}
}
