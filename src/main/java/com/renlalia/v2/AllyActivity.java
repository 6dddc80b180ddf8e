/*
 * Shows one alliance in a near-full-screen window with info, members and report tabs, and drives
 * its server requests through numbered int codes. Each Orderbroadcast.sendCommand call names the
 * code its reply comes back under, and dispactch switches on that code to continue. Local steps
 * are posted to handler under the same codes. The ally, the viewer's AllyPermission and the pact
 * list are loaded in sequence, and only then does updateUI fill the info tab. Permission bits
 * decide which buttons and context-menu entries resertUI and bindMembers expose, and two inner
 * adapters render member and pact rows.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Ally;
import com.renlalia.client.AllyMember;
import com.renlalia.client.AllyPermission;
import com.renlalia.client.CoordinateInfo;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.Languages;
import com.renlalia.client.Pact;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapTile;
import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.ListLinearLayout;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;

public class AllyActivity extends CustomizeActivity {
	/**
	 * Message codes for dispactch. Several name the step that follows rather than the request:
	 * GETPERMISSION carries the "getally" reply, RESERTUI the "getallypermission" reply, DROPALLY
	 * the "deleteallymember" reply and DELETEALLY the "deleteally" reply.
	 */
	private final int GETALLAY = 10;
	private final int UPDATEUI = 11;

	private final int BINDMEMBERS = 16;
	private final int GETDIPLOMACY = 18;
	private final int GETPERMISSION = 19;
	private final int RESERTUI = 20;
	private final int GETUSERID = 21;
	private final int INVITE = 22;
	private final int INVITE_NOTEXIXT = 23;
	private final int INVITE_SUCCESS = 24;
	private final int DISMISS = 25;
	private final int DELDIPLOMATIC = 26;
	private final int DROP = 27;
	private final int DELETEMEMBER = 28;
	private final int DELETEMEMBER_OK = 29;
	private final int NAMETOUSERID = 30;
	private final int DELETEALLY = 31;
	private final int DROPALLY = 32;
	private final int GETDIPLOMATICS = 33;
	private final int GETALLAY2 = 34;
	private final int NEWALLYO = 35;
	/**
	 * BINDMEMBERS, BINDMEMBERS2 and BINDMEMBERS3 all carry a "getallymembers" reply, and the code
	 * picks what happens next: fill the members tab, open the member map, or open the combined
	 * pact map. BINDPACHMEMBERS carries the partner ally's members.
	 */
	private final int BINDMEMBERS2 = 50;
	private final int BINDMEMBERS3 = 52;
	private final int BINDPACHMEMBERS = 51;

	/**
	 * Ally shown here, read from the intent extra "allyId" with 14 used when the extra is absent.
	 * It can differ from user.getAllyID() when viewing another alliance, which hides chat and
	 * quit.
	 */
	private int allyID;
	private Ally ally;
	private User user;
	private Button btn_ally_info, btn_ally_palyer, btn_ally_report;
	private View layout_infom = null;
	private View layout_play;
	private View layout_report;
	private ViewStub mViewStub = null;
	private ViewStub mViewStub_report = null;
	private ViewStub viewStub_info = null;
	private TextView tv_ally_name;
	private Resources resource;
	private ImageView countryIcon;
	/**
	 * Null until the first getallymembers reply lands. The players tab, the member map and
	 * bindPachM all read it, and the map button uses null to decide whether to fetch first.
	 */
	private ArrayList<AllyMember> members = null;
	/**
	 * Members of the partner ally chosen from a pact row, filled by the BINDPACHMEMBERS reply.
	 */
	private ArrayList<AllyMember> pachMembers = null;
	/**
	 * Pacts from getdiplomatics. updateUI binds them, and the long-press delete removes entries
	 * from this same list.
	 */
	private ArrayList<Pact> pacts = null;
	AllyMemberAdapter adapter;
	AllyAdapter adapter_report;
	/**
	 * Stays null when the permission reply is "err", and then no permission-gated control is
	 * shown. For the owner it is built locally in GETALLAY2 instead of fetched.
	 */
	private AllyPermission allyPerm = null;
	/**
	 * User id of the last deleteallymember request. The DROPALLY reply compares it with the
	 * viewer's id to tell leaving from ejecting.
	 */
	int deleteUserId;
	/**
	 * Input of the invite dialog. GETUSERID reads its text again at send time.
	 */
	EditText et;
	int inviteId;
	int reportType;
	/**
	 * Partner ally name for the combined map title, set when a pact row's world button is pressed.
	 */
	private String toAllyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ally_layout);
		getWindow().setAttributes(Utils.getWinlayoutParams(this, 0.98, 0.98));

		resource = this.getResources();
		user = this.getUser_2();
		allyID = this.getIntent().getIntExtra("allyId", 14);
		countryIcon = (ImageView) this.findViewById(R.id.ally_country);

		btn_ally_info = (Button) this.findViewById(R.id.allay_info);
		btn_ally_palyer = (Button) this.findViewById(R.id.allay_palayer);
		btn_ally_report = (Button) this.findViewById(R.id.allay_report);

		viewStub_info = (ViewStub) this.findViewById(R.id.viewStub_info);
		mViewStub = (ViewStub) this.findViewById(R.id.viewStub);
		mViewStub_report = (ViewStub) this.findViewById(R.id.viewStub_reoprt);
		tv_ally_name = (TextView) this.findViewById(R.id.ally_name);

		// Only the info tab is inflated up front; the members and report stubs are inflated on
		// first use. A ViewStub can be inflated once only and throws on a second inflate, which is
		// why layout_play and layout_report are null-checked before inflating.
		layout_infom = viewStub_info.inflate();
		layout_infom.setVisibility(View.VISIBLE);
		btn_ally_info.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Once a stub has been inflated, ViewStub.setVisibility forwards to the inflated
				// view, so this shows the info layout.
				viewStub_info.setVisibility(View.VISIBLE);
				if (layout_play != null) {
					layout_play.setVisibility(View.GONE);
				}
				if (layout_report != null) {
					layout_report.setVisibility(View.GONE);
				}
				// The tabs act as radio buttons: all are enabled, then the current one is
				// disabled.
				enableAllTab();
				btn_ally_info.setEnabled(false);
			}
		});

		btn_ally_palyer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The first open inflates the list and asks for members, and the BINDMEMBERS reply
				// binds the adapter. Later opens only toggle visibility.
				if (layout_play == null) {
					layout_play = mViewStub.inflate();
					if (layout_play != null) {
						Orderbroadcast.sendCommand(AllyActivity.this, BINDMEMBERS, "getallymembers", allyID);
					}
				}
				viewStub_info.setVisibility(View.GONE);
				layout_play.setVisibility(View.VISIBLE);
				if (layout_report != null) {
					layout_report.setVisibility(View.GONE);
				}
				enableAllTab();
				btn_ally_palyer.setEnabled(false);
			}
		});

		ImageView close = (ImageView) this.findViewById(R.id.ally_img_close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageView dh = (ImageView) this.findViewById(R.id.ally_img_close2);
		dh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reuses members when already loaded. Otherwise the BINDMEMBERS2 reply fills
				// members and then calls bindDHMembers.
				if (members == null) {
					Orderbroadcast.sendCommand(AllyActivity.this, BINDMEMBERS2, "getallymembers", allyID);
				} else {
					bindDHMembers();
				}
			}
		});

		// Starts the load chain. GETALLAY sends getally (reply GETPERMISSION), which leads to
		// GETALLAY2. The owner gets a local permission; others send getallypermission (reply
		// RESERTUI). Then GETDIPLOMACY sends getdiplomatics (reply GETDIPLOMATICS), which leads to
		// UPDATEUI.
		handler.sendEmptyMessage(GETALLAY);
	}

	/**
	 * Opens CoordinatesActivity with one marker per member, converting each member's getC() value
	 * to x and y through WorldMapTile. The ally owner is red and everyone else is #004eff. Both
	 * members and ally must be loaded, and the ally name is passed as the title.
	 */
	private void bindDHMembers() {
		Intent intent = new Intent();
		intent.setClass(this, CoordinatesActivity.class);
		ArrayList<CoordinateInfo> coords = new ArrayList<CoordinateInfo>();
		int x, y;
		CoordinateInfo info;
		for (AllyMember m : members) {
			x = WorldMapTile.getX(m.getC());
			y = WorldMapTile.getY(m.getC());

			if (m.getUserID() == ally.getOwner()) {
				info = new CoordinateInfo(x, y, m.getUsername(), 3, Color.RED, Color.RED);
			} else {
				info = new CoordinateInfo(x, y, m.getUsername(), 3, Color.parseColor("#004eff"), Color.parseColor("#004eff"));
			}
			coords.add(info);
		}
		Bundle b = new Bundle();
		b.putSerializable("coords", coords);
		b.putString("title", ally.getName());
		intent.putExtras(b);
		startActivityForResult(intent, 1);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * Builds a combined map. It lists the own members first, all in #004eff with 3 as the fourth
	 * CoordinateInfo argument, then the partner's members in red with 1. It needs both members and
	 * pachMembers; dispactch fetches whichever is missing first. The title formats tt_9 with this
	 * ally's name and toAllyName.
	 */
	private void bindPachM() {
		Intent intent = new Intent();
		intent.setClass(this, CoordinatesActivity.class);
		ArrayList<CoordinateInfo> coords = new ArrayList<CoordinateInfo>();
		int x, y;
		CoordinateInfo info;
		for (AllyMember m : members) {
			x = WorldMapTile.getX(m.getC());
			y = WorldMapTile.getY(m.getC());
			if (m.getUserID() == ally.getOwner()) {
				info = new CoordinateInfo(x, y, m.getUsername(), 3, Color.parseColor("#004eff"), Color.parseColor("#004eff"));
			} else {
				info = new CoordinateInfo(x, y, m.getUsername(), 3, Color.parseColor("#004eff"), Color.parseColor("#004eff"));
			}
			coords.add(info);
		}

		for (AllyMember m : pachMembers) {
			x = WorldMapTile.getX(m.getC());
			y = WorldMapTile.getY(m.getC());
			if (m.getUserID() == ally.getOwner()) {
				info = new CoordinateInfo(x, y, m.getUsername(), 1, Color.RED, Color.RED);
			} else {
				info = new CoordinateInfo(x, y, m.getUsername(), 1, Color.RED, Color.RED);
			}
			coords.add(info);
		}

		Bundle b = new Bundle();
		b.putSerializable("coords", coords);
		b.putString("title", String.format(this.getResources().getString(R.string.tt_9), ally.getName(), toAllyName));

		intent.putExtras(b);
		startActivityForResult(intent, 1);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	void enableAllTab() {
		btn_ally_info.setEnabled(true);
		btn_ally_palyer.setEnabled(true);
		btn_ally_report.setEnabled(true);
	}

	/**
	 * Applies the viewer's permissions once ally and allyPerm are settled. Each checkPermission
	 * bit reveals one control: 16 the report tab, 64 dismiss, 4 name editing, 8 diplomacy, 32
	 * invite. After that, quit and chat depend on membership. It is called from GETALLAY2 for the
	 * owner and from the RESERTUI reply otherwise.
	 */
	void resertUI() {
		Drawable d = Languages.getIconByName(ally.getCountry());
		if (d != null) {
			countryIcon.setImageDrawable(d);
			countryIcon.setVisibility(View.VISIBLE);
		}

		Button btn_allay_dismiss = (Button) this.findViewById(R.id.allay_dismiss);
		Button btn_allay_drop = (Button) this.findViewById(R.id.allay_quit);

		if (allyPerm != null) {// 显示编辑按钮
			if (allyPerm.checkPermission(16)) {
				mViewStub_report = (ViewStub) this.findViewById(R.id.viewStub_reoprt);
				// The report tab is inflated once, and every open builds a fresh AllyAdapter of
				// type 0 over its list. The 2252 case later passes reply text to this adapter.
				btn_ally_report.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (layout_report == null) {
							layout_report = mViewStub_report.inflate();
						}
						ListView lv = (ListView) layout_report.findViewById(R.id.ally_report_list);
						layout_infom.setVisibility(View.GONE);
						layout_report.setVisibility(View.VISIBLE);
						if (layout_play != null) {
							layout_play.setVisibility(View.GONE);
						}
						enableAllTab();
						btn_ally_report.setEnabled(false);
						reportType = 0;

						adapter_report = new AllyAdapter(lv, AllyActivity.this, layout_report, 0);
					}
				});
				btn_ally_report.setVisibility(View.VISIBLE);
			}

			// Dismiss replaces quit here. Confirming posts DISMISS, which shows progress and sends
			// deleteally; its DELETEALLY reply clears the user's ally link and closes the screen.
			if (allyPerm.checkPermission(64)) {
				btn_allay_dismiss.setVisibility(View.VISIBLE);
				btn_allay_drop.setVisibility(View.GONE);
				btn_allay_dismiss.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						AlertDialog.Builder b = new AlertDialog.Builder(AllyActivity.this).setTitle(resource.getString(R.string.allay_dismiss)).setMessage(resource.getString(R.string.loading_04));
						b.setPositiveButton(resource.getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								handler.sendEmptyMessage(DISMISS);
								dialog.dismiss();
							}
						}).setNeutralButton(resource.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								setResult(whichButton);
								dialog.cancel();
							}
						}).create();
						b.show();
					}
				});
			}

			// Underlines the name to mark it as editable; tapping it opens AllyInputActivity with
			// the Ally object.
			if (allyPerm.checkPermission(4)) {
				tv_ally_name.setText(Html.fromHtml("<u>" + tv_ally_name.getText() + "</u>"));
				tv_ally_name.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Class<AllyInputActivity> clazz = AllyInputActivity.class;
						Intent intent = new Intent(AllyActivity.this, clazz);
						intent.putExtra("ally", ally);
						AllyActivity.this.startActivity(intent);
					}
				});
			}

			Button btn_allay_diplomacy = (Button) this.findViewById(R.id.allay_diplomacy);
			if (allyPerm.checkPermission(8)) {
				btn_allay_diplomacy.setVisibility(View.VISIBLE);
				btn_allay_diplomacy.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(AllyActivity.this, AllyDiplomaticInfoActivity.class);
						AllyActivity.this.startActivity(intent);
					}
				});
			}
			allyPerm.checkPermission(1);
			Button btn_allay_invitations_player = (Button) this.findViewById(R.id.allay_invitations_player);
			// Invite checks run in order. A value of -1 from getMaxBuildLevel(26) shows msg_110, a
			// value below 3 shows msg_111, and exactly 60 members shows msg_112. The last check is
			// a cap of (level - 3) * 2 + 26, and only below that cap does the name dialog appear.
			if (allyPerm.checkPermission(32)) {
				btn_allay_invitations_player.setVisibility(View.VISIBLE);
				btn_allay_invitations_player.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						int lever = user.getMaxBuildLevel(26);
						if (lever == -1) {
							Utils.getToastShort(AllyActivity.this, R.string.msg_110).show();
						} else if (lever < 3) {
							Utils.getToastShort(AllyActivity.this, R.string.msg_111).show();
						} else {
							int members = ally.getMembers();
							// For example, level 3 allows 26 and level 5 allows 30. With 30
							// members at level 5, allowSum <= members holds and msg_113 is shown.
							int allowSum = (lever - 3) * 2 + 26;
							if (members == 60) {
								Utils.getToastShort(AllyActivity.this, R.string.msg_112).show();
							} else if (allowSum <= members) {
								Utils.getToastShort(AllyActivity.this, R.string.msg_113).show();
							} else {
								LinearLayout myLayout = new LinearLayout(AllyActivity.this);
								et = new EditText(AllyActivity.this);
								myLayout.addView(et, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								AlertDialog.Builder b = new AlertDialog.Builder(AllyActivity.this).setTitle(resource.getString(R.string.allay_invitations_player)).setView(myLayout);
								b.setPositiveButton(resource.getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// A name passing Utils.checkUserName posts GETUSERID,
										// which resolves it via nametouserid. A reply of -1 means
										// no such user; any other id leads to inviteuser.
										if (Utils.checkUserName(et.getText().toString())) {
											handler.sendEmptyMessage(GETUSERID);
										} else {
											Toast.makeText(AllyActivity.this, resource.getString(R.string.loading_05), Toast.LENGTH_SHORT).show();
										}
									}
								}).setNeutralButton(resource.getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
									}
								}).create();

								b.show();
							}
						}
					}
				});
			}
		}

		// Everything below reads ally directly, so the method stops here when none is loaded.
		if (ally == null) {
			return;
		}

		// A non-owner viewing their own alliance gets quit instead of dismiss. This runs after the
		// permission block, so it hides a dismiss button that bit 64 may have shown. Confirming
		// posts DROP.
		if (ally.getOwner() != user.getUserID()) {
			if (allyID == user.getAllyID()) {
				btn_allay_dismiss.setVisibility(View.GONE);
				btn_allay_drop.setVisibility(View.VISIBLE);
				btn_allay_drop.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						AlertDialog.Builder b = new AlertDialog.Builder(AllyActivity.this).setTitle(resource.getString(R.string.allay_drop)).setMessage(resource.getString(R.string.loading_04));
						b.setPositiveButton(resource.getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								handler.sendEmptyMessage(DROP);
								dialog.dismiss();
							}
						}).setNeutralButton(resource.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								setResult(whichButton);
								dialog.cancel();
							}
						}).create();
						b.show();
					}
				});
			}
		}
		Button btnChat = (Button) this.findViewById(R.id.allay_chat);
		// Chat is visible only for the viewer's own alliance. The listener is attached either way,
		// but the button stays hidden otherwise.
		if (user.getAllyID() == ally.getAllyID()) {
			btnChat.setVisibility(View.VISIBLE);
		} else {
			btnChat.setVisibility(View.GONE);
		}
		btnChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AllyActivity.this, AllyChatActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("name", ally.getName());
				intent.putExtra("alliance_id", ally.getAllyID());
				AllyActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Ejects a member after confirmation and is reached through DELETEMEMBER from context item 3.
	 * It records deleteUserId so the DROPALLY reply routes to DELETEMEMBER_OK, sends
	 * deleteallymember, and drops the member from the shared list at once, so that reply only has
	 * to redraw.
	 */
	void deleteMamber(final AllyMember member) {
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(resource.getString(R.string.eject_ally)).setMessage(resource.getString(R.string.loading_04));
		b.setPositiveButton(resource.getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				progress.setMessage(getString(R.string.loading_12));
				deleteUserId = member.getUserID();
				Orderbroadcast.sendCommand(AllyActivity.this, DROPALLY, "deleteallymember", allyID, member.getUserID());
				members.remove(member);
				dialog.dismiss();
			}
		}).setNeutralButton(resource.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setResult(whichButton);
				dialog.cancel();
			}
		}).create();
		b.show();
	}

	/**
	 * Hands ownership to the member after confirmation and closes this screen without waiting for
	 * a reply. The command goes through the sendCommand overload that takes code 4375 instead of
	 * this activity.
	 */
	void newAllyO(final AllyMember member) {
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(resource.getString(R.string.tex_58)).setMessage(resource.getString(R.string.tex_59, member.getUsername()));
		b.setPositiveButton(resource.getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Orderbroadcast.sendCommand(4375, "chageallyowner", member.getUserID());
				dialog.dismiss();
				finish();
			}
		}).setNeutralButton(resource.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setResult(whichButton);
				dialog.cancel();
			}
		}).create();
		b.show();
	}

	/**
	 * Binds members to the players list, inflating the stub here if the tab was never opened. A
	 * row tap opens HeroActivity. The context menu is offered only when allyPerm exists, and its
	 * item ids 0 to 4 are the ones onContextItemSelected switches on.
	 */
	void bindMembers() {
		if (members != null) {
			adapter = new AllyMemberAdapter(this, members);
			if (layout_play == null) {
				layout_play = mViewStub.inflate();
			}
			ListView list = (ListView) layout_play.findViewById(R.id.ally_play_list);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> l, View v, int position, long id) {
					Intent intent = new Intent();
					AllyMember m = (AllyMember) l.getItemAtPosition(position);
					intent.setClass(AllyActivity.this, HeroActivity.class);
					intent.putExtra("username", m.getUsername());
					intent.putExtra("userid", m.getUserID());
					AllyActivity.this.startActivity(intent);
				}
			});

			if (allyPerm != null) {
				list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
						AdapterView.AdapterContextMenuInfo info;
						info = (AdapterView.AdapterContextMenuInfo) menuInfo;
						int mListPos = (int) info.position;
						AllyMember member = adapter.getItem(mListPos);
						menu.setHeaderTitle(member.getUsername());
						menu.add(0, 0, 0, resource.getString(R.string.allay_view));
						// The message entry is left out for the viewer's own row, compared by
						// username.
						if (!member.getUsername().equals(user.getUsername())) {
							menu.add(0, 1, 1, resource.getString(R.string.allay_sendmsg));
						}
						if (allyPerm.checkPermission(1)) {
							menu.add(0, 2, 2, resource.getString(R.string.allay_position_setting));
						}
						if (allyPerm.checkPermission(2)) {
							// Ejecting (bit 2) and transferring ownership (owner only) are never
							// offered on the owner's own row.
							if (member.getUserID() != ally.getOwner()) {
								menu.add(0, 3, 3, resource.getString(R.string.eject_ally));
							}
						}
						if ((user.getUserID() == ally.getOwner()) && member.getUserID() != ally.getOwner()) {
							menu.add(0, 4, 4, resource.getString(R.string.tex_57));
						}
					}
				});
			}
		}
	}

	/**
	 * Looks the member up by the pressed position in adapter, so adapter must be the one bound to
	 * the list. Ejecting and ownership transfer go through handler with the member in the message
	 * bundle, and dispactch then opens their confirmation dialogs.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int mListPos = (int) info.position;
		AllyMember member = adapter.getItem(mListPos);
		Bundle b = new Bundle();
		b.putSerializable("member", member);
		Intent intent = new Intent();
		if (item.getItemId() == 2) {
			intent.setClass(AllyActivity.this, AllyRoleActivity.class);
			intent.putExtras(b);
			intent.putExtra("ally_id", allyID);
			intent.putExtra("owner", ally.getOwner());
			intent.putExtra("ally_name", ally.getName());
			// On RESULT_OK for request 12, onActivityResult shows progress; the 5255 case
			// dismisses it after applying the cached role.
			this.startActivityForResult(intent, 12);
		} else if (item.getItemId() == 1) {
			intent.setClass(AllyActivity.this, MsgViewActivity.class);
			intent.putExtra("box_id", 0);
			intent.putExtra("type", 1);
			intent.putExtra("name", member.getUsername());
			intent.putExtra("targetUserID", member.getUserID());
			this.startActivity(intent);
		} else if (item.getItemId() == 0) {
			intent.setClass(AllyActivity.this, HeroActivity.class);
			intent.putExtra("username", member.getUsername());
			intent.putExtra("userid", member.getUserID());
			this.startActivity(intent);
		} else if (item.getItemId() == 3) {
			Message message = new Message();
			message.what = DELETEMEMBER;
			Bundle bundle = new Bundle();
			bundle.putSerializable("member", member);
			message.setData(bundle);
			handler.sendMessage(message);
		} else if (item.getItemId() == 4) {
			Message message = new Message();
			message.what = NEWALLYO;
			Bundle bundle = new Bundle();
			bundle.putSerializable("member", member);
			message.setData(bundle);
			handler.sendMessage(message);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Fills the motto and second description from ally and refreshes the country icon. It is
	 * shared by updateUI and by the 4254 case after ally is replaced from cache.
	 */
	private void setDes() {
		TextView tv_ally_motto = (TextView) layout_infom.findViewById(R.id.ally_motto);
		TextView tv_ally_desc2 = (TextView) layout_infom.findViewById(R.id.ally_desc2);
		tv_ally_motto.setText(ally.getDescribe());
		tv_ally_desc2.setText(ally.getDescribe2());

		Drawable d = Languages.getIconByName(ally.getCountry());
		if (d != null) {
			countryIcon.setImageDrawable(d);
			countryIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the info tab from ally and pacts. It runs through UPDATEUI after getdiplomatics, after
	 * a pact deletion and after the 2252 case. Every call builds a new AllyPactAdapter and rebinds
	 * the list.
	 */
	public void updateUI() {
		TextView tv_ally_master = (TextView) this.findViewById(R.id.ally_master);
		TextView tv_ally_num = (TextView) this.findViewById(R.id.ally_num);
		TextView tv_ally_rank = (TextView) this.findViewById(R.id.ally_rank);

		if (ally != null) {
			tv_ally_name.setText(ally.getName());
			setDes();

			if (allyPerm != null) {
				if (allyPerm.checkPermission(4)) {
					// Re-applies the editable-name underline, because setText above replaced the
					// underlined text that resertUI set.
					tv_ally_name.setText(Html.fromHtml("<u>" + tv_ally_name.getText() + "</u>"));
				}
			}

			String members_format = this.getResources().getString(R.string.ally_label_members);
			tv_ally_master.setText(Html.fromHtml("<u>" + ally.getOwnerName() + "</u>"));
			tv_ally_master.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("username", ally.getOwnerName());
					intent.setClass(AllyActivity.this, HeroActivity.class);
					AllyActivity.this.startActivity(intent);
				}
			});
			// ally_label_members is a format string that receives the member count.
			tv_ally_num.setText(String.format(members_format, ally.getMembers()));
			tv_ally_rank.setText(this.getResources().getString(R.string.rank_label) + " " + ally.getRank());
			final AllyPactAdapter adapter = new AllyPactAdapter(this, pacts);
			ListLinearLayout list = (ListLinearLayout) layout_infom.findViewById(R.id.ally_info_list);

			if (allyPerm != null) {
				if (allyPerm.checkPermission(8)) {
					list.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// The pressed view's id is used as the pact's position in the adapter.
							// The dialog names the other side of the pact: A2 when A1 is this
							// ally, A1 otherwise.
							final Pact d = adapter.getItem(v.getId());
							AlertDialog.Builder b = new AlertDialog.Builder(AllyActivity.this).setTitle(resource.getString(R.string.delete_diplomacy)).setMessage(
									resource.getString(R.string.new_1, d.getA1ID() == ally.getAllyID() ? d.getA2Name() : d.getA1Name()));
							b.setPositiveButton(resource.getString(R.string.new_2), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									progress.show();
									progress.setMessage(resource.getString(R.string.loading_06));
									// The pact leaves the shared list before the server replies.
									// DELDIPLOMATIC then cancels progress and reruns updateUI to
									// redraw without it.
									pacts.remove(d);
									Orderbroadcast.sendCommand(AllyActivity.this, DELDIPLOMATIC, "deletediplomatic", d.getA1ID(), d.getA2ID());
									dialog.dismiss();
								}
							}).setNeutralButton(resource.getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									setResult(whichButton);
									dialog.cancel();
								}
							}).create();
							b.show();
							return true;
						}
					});
				}
			}

			list.setAdapter(adapter, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.debug("resultCode is " + resultCode);
		if (requestCode == 8) {
			String content = data.getStringExtra("content");
			TextView tv_ally_motto = (TextView) this.findViewById(R.id.ally_motto);
			tv_ally_motto.setText(content);
		}
		if (requestCode == 9) {
			String content = data.getStringExtra("content");
			TextView tv_ally_desc2 = (TextView) this.findViewById(R.id.ally_desc2);
			tv_ally_desc2.setText(content);
		}

		if (requestCode == 12 && resultCode == RESULT_OK) {
			progress.setMessage(getText(R.string.loading_12).toString());
			progress.show();
		}
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case BINDPACHMEMBERS:// 签约联盟也要显示
			// The combined map needs both lists. If own members are not loaded yet, they are
			// fetched under BINDMEMBERS3, whose case calls bindPachM.
			pachMembers = (ArrayList<AllyMember>) JsonParseUtil.parse(strs[0], AllyMember.class);
			if (members != null) {
				bindPachM();
			} else {
				Orderbroadcast.sendCommand(AllyActivity.this, BINDMEMBERS3, "getallymembers", allyID);
			}
			break;
		case BINDMEMBERS2:
			members = (ArrayList<AllyMember>) JsonParseUtil.parse(strs[0], AllyMember.class);
			bindDHMembers();
			break;
		case BINDMEMBERS3:
			members = (ArrayList<AllyMember>) JsonParseUtil.parse(strs[0], AllyMember.class);
			bindPachM();
			break;
		case BINDMEMBERS:
			members = (ArrayList<AllyMember>) JsonParseUtil.parse(strs[0], AllyMember.class);
			bindMembers();
			break;
		case GETALLAY:
			Orderbroadcast.sendCommand(AllyActivity.this, GETPERMISSION, "getally", allyID);
			break;
		case GETPERMISSION:
			ally = (Ally) JsonParseUtil.parse(strs[0], Ally.class);
			// A missing ally ends the screen with loading_11 instead of continuing the chain.
			if (ally != null) {
				handler.sendEmptyMessage(GETALLAY2);
			} else {
				Utils.getToastShort(this, R.string.loading_11).show();
				finish();
			}
			break;
		case GETALLAY2:
			// The owner needs no fetch: a manager permission is built locally from an allow mask
			// of 0 plus setManagerPermission. Others fetch their permission using the viewer's
			// user id.
			if (ally.getOwner() == user.getUserID()) {
				allyPerm = new AllyPermission();
				allyPerm.setAllyID(allyID);
				allyPerm.setAllowMask(0);
				allyPerm.setManagerPermission();
				resertUI();
				handler.sendEmptyMessage(GETDIPLOMACY);
			} else {
				Orderbroadcast.sendCommand(AllyActivity.this, RESERTUI, "getallypermission", allyID, user.getUserID());
			}

			break;
		case RESERTUI:
			// A reply of "err" leaves allyPerm as it was. resertUI then skips the permission
			// controls but still sets up quit and chat.
			if (!strs[0].equals("err")) {
				allyPerm = (AllyPermission) JsonParseUtil.parse(strs[0], AllyPermission.class);
			}
			resertUI();
			handler.sendEmptyMessage(GETDIPLOMACY);
			break;
		case UPDATEUI:
			updateUI();
			break;
		case DISMISS:
			progress.setMessage(resource.getString(R.string.loading_03));
			progress.show();
			Orderbroadcast.sendCommand(AllyActivity.this, DELETEALLY, "deleteally", allyID);
			break;
		case GETDIPLOMACY:
			Orderbroadcast.sendCommand(AllyActivity.this, GETDIPLOMATICS, "getdiplomatics", allyID);
			break;
		case GETUSERID:
			progress.setMessage(resource.getString(R.string.loading_user));
			progress.show();
			Orderbroadcast.sendCommand(AllyActivity.this, NAMETOUSERID, "nametouserid", et.getText().toString());
			break;
		case NAMETOUSERID:
			// nametouserid replies with a numeric id, and -1 means the name is unknown.
			inviteId = Integer.parseInt(strs[0]);
			if (inviteId == -1) {
				handler.sendEmptyMessage(INVITE_NOTEXIXT);
			} else {
				handler.sendEmptyMessage(INVITE);
			}
			break;
		case INVITE:
			progress.setMessage(resource.getString(R.string.loading_invter));
			// inviteuser takes this ally, the inviting user and the invitee. Its INVITE_SUCCESS
			// reply only closes progress and toasts.
			Orderbroadcast.sendCommand(AllyActivity.this, INVITE_SUCCESS, "inviteuser", allyID, user.getUserID(), inviteId);
			break;
		case INVITE_SUCCESS:
			progress.cancel();
			Toast.makeText(AllyActivity.this, resource.getString(R.string.loadind_02), Toast.LENGTH_SHORT).show();
			break;
		case INVITE_NOTEXIXT:
			progress.cancel();
			Toast.makeText(AllyActivity.this, resource.getString(R.string.loadind_01), Toast.LENGTH_SHORT).show();
			break;
		case DELDIPLOMATIC:
			progress.cancel();
			handler.sendEmptyMessage(UPDATEUI);
			break;
		// The member was already removed locally in deleteMamber, so this only redraws the list.
		case DELETEMEMBER_OK:
			progress.cancel();
			adapter.notifyDataSetChanged();
			break;
		case DELETEMEMBER:
			deleteMamber((AllyMember) msg.getData().getSerializable("member"));
			break;
		case NEWALLYO:
			newAllyO((AllyMember) msg.getData().getSerializable("member"));
			break;
		case GETDIPLOMATICS:
			pacts = (ArrayList<Pact>) JsonParseUtil.parse(strs[0], Pact.class);
			handler.sendEmptyMessage(UPDATEUI);
			break;
		case DROP:
			progress.setMessage(resource.getString(R.string.msg_96));
			progress.show();
			// Setting deleteUserId to the viewer's own id is what makes the shared DROPALLY reply
			// take the leave path.
			deleteUserId = user.getUserID();
			Orderbroadcast.sendCommand(AllyActivity.this, DROPALLY, "deleteallymember", allyID, user.getUserID());
			break;
		case DROPALLY:
			// leaving the ally yourself ends like dissolving it; ejecting someone only refreshes the list
			if (user.getUserID() == deleteUserId) {
				handler.sendEmptyMessage(DELETEALLY);
			} else {
				handler.sendEmptyMessage(DELETEMEMBER_OK);
			}
			break;
		case DELETEALLY:
			progress.cancel();
			// Clears the user's ally link (0 and an empty name) before closing, whether the
			// alliance was dissolved or the viewer left.
			this.user.setAllyID(0);
			this.user.setAllyName("");
			this.finish();
			break;

		case 4254:
			// Replaces ally with the object cached under "_ally_info" and refreshes only the
			// description and icon.
			ally = (Ally) CacheMgr.getCache("_ally_info");
			setDes();
			break;

		case 5255:
			// Copies the role name and permission from the member cached under "_ally_member" onto
			// the first member with the same user id. It then rebinds the list and dismisses
			// progress.
			AllyMember member = (AllyMember) CacheMgr.getCache("_ally_member");
			if (members != null && member != null) {
				int size = members.size();
				for (int i = 0; i < size; i++) {
					AllyMember m = members.get(i);
					if (member.getUserID() == m.getUserID()) {
						m.setRoleName(member.getRoleName());
						m.setPermission(member.getPermission());
						break;
					}
				}
			}
			ListView list = (ListView) layout_play.findViewById(R.id.ally_play_list);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			progress.dismiss();
			break;

		case 2252:
			// Acts only once the report tab has created adapter_report. strs[0] goes to that
			// adapter, then UPDATEUI refreshes the info tab.
			if(adapter_report!=null){
				adapter_report.reportType(strs[0]);
				handler.sendEmptyMessage(UPDATEUI);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Member row adapter using the holder pattern. getItem reads ranklist, the same list passed to
	 * super, so positions match the list that deleteMamber and case 5255 modify.
	 */
	class AllyMemberAdapter extends ArrayAdapter<AllyMember> {
		List<AllyMember> ranklist = null;
		protected LayoutInflater mInflater;
		private static final int mResource = R.layout.ally_members_row;

		class Holder {
			TextView member_name;
			TextView member_role;
			TextView member_cities;
			TextView member_population;
			ImageView member_status;
		}

		public AllyMemberAdapter(Context context, List<AllyMember> objects) {
			super(context, mResource, objects);
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.ranklist = objects;
		}

		public View getView(int pos, View v, ViewGroup p) {
			Holder holder;
			if (v == null) {
				v = mInflater.inflate(mResource, null);
				holder = new Holder();
				holder.member_name = (TextView) v.findViewById(R.id.ally_member_name);
				holder.member_role = (TextView) v.findViewById(R.id.ally_member_role);
				holder.member_cities = (TextView) v.findViewById(R.id.ally_member_cities);
				holder.member_population = (TextView) v.findViewById(R.id.ally_member_population);
				holder.member_status = (ImageView) v.findViewById(R.id.ally_member_status);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}

			AllyMember rank = getItem(pos);

			if (rank != null) {
				holder.member_name.setText(rank.getUsername());
				holder.member_role.setText(rank.getRoleName());
				holder.member_population.setText("" + rank.getPopulation());
				holder.member_cities.setText("" + rank.getCities());
				// Status values 1, 2, 5, 3 and 4 each pick a drawable. Any other value sets none,
				// so a recycled row keeps its previous image.
				if (rank.getStatus() == 1) {
					holder.member_status.setImageResource(R.drawable.server_status_1);
				}
				if (rank.getStatus() == 2) {
					holder.member_status.setImageResource(R.drawable.server_status_2);
				}
				if (rank.getStatus() == 5) {
					holder.member_status.setImageResource(R.drawable.server_status_3);
				}
				if (rank.getStatus() == 3) {
					holder.member_status.setImageResource(R.drawable.server_status_6);
				}
				if (rank.getStatus() == 4) {
					holder.member_status.setImageResource(R.drawable.server_status_5);
				}
			}
			return v;
		}

		public AllyMember getItem(int position) {
			return ranklist.get(position);
		}
	}

	/**
	 * Pact rows show the partner ally, meaning the side whose id is not this ally's, with a copy
	 * button and a map button. getCount and getItem both read ranklist directly.
	 */
	class AllyPactAdapter extends ArrayAdapter<Pact> {
		List<Pact> ranklist = null;
		protected LayoutInflater mInflater;
		private static final int mResource = R.layout.ally_diplomacy_row;
		private int hight;

		class Holder {
			TextView ally_pact_a;
			ImageButton ally_copy_msg, ally_pact_world;
		}

		public AllyPactAdapter(Context context, List<Pact> objects) {
			super(context, mResource, objects);
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.ranklist = objects;
		}

		public View getView(int pos, View v, ViewGroup p) {
			final Holder holder;
			if (v == null) {
				v = mInflater.inflate(mResource, null);
				hight = v.getHeight();
				holder = new Holder();
				holder.ally_pact_a = (TextView) v.findViewById(R.id.ally_pact_a);
				holder.ally_copy_msg = (ImageButton) v.findViewById(R.id.ally_copy_msg);
				holder.ally_pact_world = (ImageButton) v.findViewById(R.id.ally_pact_world);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}

			Pact rank = getItem(pos);

			if (rank != null) {
				// The partner's id goes into the text view's tag so the world button can request
				// that ally's members.
				if (ally.getAllyID() != rank.getA1ID()) {
					holder.ally_pact_a.setText(rank.getA1Name());
					int aid = rank.getA1ID();
					holder.ally_pact_a.setTag(aid);
				} else {
					holder.ally_pact_a.setText(rank.getA2Name());
					int aid = rank.getA2ID();
					holder.ally_pact_a.setTag(aid);
				}
				holder.ally_copy_msg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClipboardManager clip = (ClipboardManager) AllyActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
						// Copies the partner's name through the older
						// android.text.ClipboardManager.
						clip.setText(holder.ally_pact_a.getText());
						Utils.getToastShort(AllyActivity.this, R.string.msg_204).show();
					}
				});
				holder.ally_pact_world.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores the partner name for bindPachM's title, then requests the
						// partner's members under BINDPACHMEMBERS. The id is sent as the string
						// form of the tag.
						toAllyName = holder.ally_pact_a.getText().toString();
						Orderbroadcast.sendCommand(AllyActivity.this, BINDPACHMEMBERS, "getallymembers", holder.ally_pact_a.getTag().toString());
					}
				});
			}

			return v;
		}

		public Pact getItem(int position) {
			return ranklist.get(position);
		}

		@Override
		public int getCount() {
			return ranklist.size();
		}

		public int gethight() {
			return hight;
		}
	}
}
