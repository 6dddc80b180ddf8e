/*
 * Shows one world-map tile, either a player's city or wilderness, and offers the actions that fit
 * it. onCreate reads the tile id, binds every button in setEvents and then posts GETTILEINFO.
 * dispactch sends that request and, on the paired completion code, parses the reply into tileinfo
 * and calls UpdateUI, which fills the labels and enables or disables buttons by ownership and
 * status. Button handlers read the shared tileinfo, user and tileID fields and either start
 * another activity or post further request codes back through dispactch.
 */
package com.renlalia.v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Buildings;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.FortressRelation;
import com.renlalia.client.Goods;
import com.renlalia.client.Hero;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;
import com.renlalia.client.UserGoods;
import com.renlalia.client.WorldMapInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

//查看地图上的单格信息，包括城市和荒地。
public class TileInfoActivity extends CustomizeActivity {

	/**
	 * Stays -1 when the launching intent carries no "tileID" extra.
	 */
	private int tileID = -1;
	/**
	 * Each request code has a completion code one above it. The offset of 3 gives 0, 1, 2, 3, 6,
	 * 7, 8 and 9, so every case label in dispactch is distinct.
	 */
	private final int GETTILEINFO = 0;
	private final int GETTILEINFO_COMPLETED = GETTILEINFO + 1;
	private final int FAVORITETILE = GETTILEINFO_COMPLETED + 1;
	private final int FAVORITETILE_COMPLETED = FAVORITETILE + 1;
	private final int GETHEROINFO = FAVORITETILE_COMPLETED + 3;
	private final int GETHEROINFO_OK = GETHEROINFO + 1;
	private final int GETFORTRESSRELEATION = GETHEROINFO_OK + 1;
	private final int GETFORTRESSRELEATION_OK = GETFORTRESSRELEATION + 1;
	/**
	 * Null until the GETTILEINFO_COMPLETED reply is parsed; the handlers that use it return early
	 * while it is still null.
	 */
	private WorldMapInfo tileinfo = null;
	private User user;
	/**
	 * Set once the fortress relation is loaded or not needed: for the user's own city, a newbie
	 * user, or a tile with status 2 or 3.
	 */
	private boolean loadFortress = false;
	/**
	 * Kept as fields because UpdateUI changes their text and enabled state after the tile reply
	 * arrives.
	 */
	Button btn_mark;
	Button btn_conquer;
	Button btn_mail;
	Button btn_spy;
	Button btn_transport;
	Button btn_reinforce;
	Button btn_buildcity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The intent is read before super.onCreate, but the extra is only used after the layout is
		// set.
		Intent intent = getIntent();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tileinfo_layout);

		// WorldMapTile splits the id into the (x,y) label below and into the coordinates passed to
		// MoveCityActivity.
		tileID = intent.getIntExtra("tileID", -1);
		user = getUser_2();
		
		TextView txtPoint = (TextView) findViewById(R.id.tileinfo_point);
		String p = "(" + WorldMapTile.getX(tileID) + ","
				+ WorldMapTile.getY(tileID) + ")";
		txtPoint.setText(p);
		Button btn_close = (Button) findViewById(R.id.tileinfo_btn_close);
		btn_close.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing reports RESULT_CANCELED with no data to the caller.
				TileInfoActivity.this.setResult(RESULT_CANCELED, null);
				TileInfoActivity.this.finish();
			}
		});

		// Buttons must be bound before the tile request is posted, because UpdateUI writes to the
		// button fields as soon as the reply is handled.
		setEvents();
		handler.sendEmptyMessage(GETTILEINFO);
	}

	/**
	 * Wires every action button. The transport button is wired only when user.hasBuild(25) is
	 * true, and build-city stays disabled until UpdateUI finds a wilderness tile with a nonzero
	 * fid.
	 */
	void setEvents() {
		btn_mark = (Button) this.findViewById(R.id.tileinfo_btn_mark);
		btn_conquer = (Button) this.findViewById(R.id.tileinfo_btn_conquer);
		btn_mail = (Button) this.findViewById(R.id.tileinfo_btn_mail);
		btn_spy = (Button) this.findViewById(R.id.tileinfo_btn_spy);
		btn_transport = (Button) this.findViewById(R.id.tileinfo_btn_transport);
		btn_reinforce = (Button) this.findViewById(R.id.tileinfo_btn_reinforce);
		btn_buildcity = (Button) this.findViewById(R.id.tileinfo_btn_buildcity);

		Button btn_favorite = (Button) this
				.findViewById(R.id.tileinfo_btn_favorite);
		final Button tileinfo_btn_fly = (Button) this
				.findViewById(R.id.tileinfo_btn_fly);

		// If the tile is one of the user's cities, makes it the current city, switches the game
		// scene to view 1, broadcasts "setcurcity" and jumps there. Otherwise it posts
		// FAVORITETILE. The favorite button below runs the same steps.
		btn_mark.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (tileinfo == null)
					return;
				if (user.isMyCity(tileinfo.getP())) {
					user.setCurrentCity(tileinfo.getP());
					GameSceneActivity act = (GameSceneActivity) MGameApplication
							.Instance().getGameScene();
					act.loadView(1);
					user.setCurrentCity(tileinfo.getP());
					Orderbroadcast.sendCommand("setcurcity", tileinfo.getP());
					act.gotoCity(tileinfo.getP());
					user.initCityResourceBuilds();
					TileInfoActivity.this.finish();
				} else {
					handler.sendEmptyMessage(FAVORITETILE);
				}
			}
		});
		tileinfo_btn_fly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps don't open more than one dialog or move
				// screen.
				tileinfo_btn_fly.setEnabled(false);

				// Scans the cached user goods for the first entry whose goods definition has
				// effect 9999. After the break, ug holds that entry.
				ArrayList<UserGoods> _gs = (ArrayList<UserGoods>) CacheMgr
						.getCache("_user_goods", false);
				UserGoods ug = null;
				boolean hasdaoju = false;
				for (int i = 0; i < _gs.size(); i++) {
					ug = _gs.get(i);

					Goods goods = user.getGood(ug.getGoodsId());
					if (goods != null && goods.getEffect() == 9999) {
						hasdaoju = true;
						break;
					}
				}

				// With such an item the user chooses between using it (positive, request 19) and
				// the plain move (neutral, request 666). Without one the plain move starts
				// directly.
				if (hasdaoju) {
					final int id = ug.getGoodsId();
					final int gId = ug.getId();
					CustomDialog.Builder b = new CustomDialog.Builder(
							TileInfoActivity.this).setTitle(

					TileInfoActivity.this.getString(R.string.msg_184)).setMessage(
							TileInfoActivity.this.getString(R.string.t_106));

					b.setPositiveButton(getResources().getString(R.string.new_29),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent();
									intent.putExtra("usergoodsid", gId);
									intent.putExtra("goodsid", id);
									intent.putExtra("x",
											WorldMapTile.getX(tileID));
									intent.putExtra("y",
											WorldMapTile.getY(tileID));
									// "isfy" carries the user-goods id, which MoveCity removes after the move.
									intent.putExtra("isfy", gId);
									intent.setClass(TileInfoActivity.this,
											MoveCityActivity.class);
									startActivityForResult(intent, 19);
									// Both the parent, if there is one, and this activity are
									// closed once the move screen starts.
									if (getParent() != null) {
										getParent().finish();
									}
									dialog.dismiss();
									TileInfoActivity.this.finish();
								}
							});

					b.setNeutralButton(getResources().getString(R.string.t_107),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent();
									intent.putExtra("x",
											WorldMapTile.getX(tileID));
									intent.putExtra("y",
											WorldMapTile.getY(tileID));
									intent.setClass(TileInfoActivity.this,
											MoveCityActivity.class);
									startActivityForResult(intent, 666);
									TileInfoActivity.this.finish();
									dialog.cancel();
								}
							}).create();
					b.show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("x", WorldMapTile.getX(tileID));
					intent.putExtra("y", WorldMapTile.getY(tileID));
					intent.setClass(TileInfoActivity.this,
							MoveCityActivity.class);
					startActivityForResult(intent, 666);
					TileInfoActivity.this.finish();
				}

			}
		});

		btn_favorite.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tileinfo == null)
					return;

				if (user.isMyCity(tileinfo.getP())) {
					user.setCurrentCity(tileinfo.getP());
					GameSceneActivity act = (GameSceneActivity) MGameApplication
							.Instance().getGameScene();
					act.loadView(1);
					user.setCurrentCity(tileinfo.getP());
					Orderbroadcast.sendCommand("setcurcity", tileinfo.getP());
					act.gotoCity(tileinfo.getP());
					user.initCityResourceBuilds();
					TileInfoActivity.this.finish();
				} else {
					handler.sendEmptyMessage(FAVORITETILE);
				}
			}
		});

		btn_mail.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tileinfo == null)
					return;
				Intent intent = new Intent();
				intent.setClass(TileInfoActivity.this, MsgViewActivity.class);
				intent.putExtra("box_id", 0);
				intent.putExtra("type", 1);
				intent.putExtra("name", tileinfo.getName());
				intent.putExtra("targetUserID", tileinfo.getUid());
				TileInfoActivity.this.startActivity(intent);
			}
		});

		btn_spy.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (tileinfo == null)
					return;
				// Statuses above normal are blocked except STATUS_DELETING. Spying is launched
				// only at exactly STATUS_NORMAL, so a deleting or lower status does nothing.
				if (user.getStatus() > User.STATUS_NORMAL
						&& user.getStatus() != User.STATUS_DELETING) {
					Utils.getToastShort(TileInfoActivity.this,
							R.string.msg_114).show();
					return;
				} else if (user.getStatus() == User.STATUS_NORMAL) {
					Intent intent = new Intent();
					intent.putExtra("tileID", tileID);
					intent.putExtra("name", tileinfo.getName());
					intent.putExtra("type_id", 1);
					intent.putExtra("Tyte", 1);
					intent.setClass(TileInfoActivity.this,
							SendTroopsActivity.class);
					TileInfoActivity.this.startActivity(intent);
				}

			}
		});

		btn_conquer.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (tileinfo == null)
					return;
				// Same block as spy, but every other status, including STATUS_DELETING, may send a
				// conquest (type 3).
				if (user.getStatus() > User.STATUS_NORMAL
						&& user.getStatus() != User.STATUS_DELETING) {
					Utils.getToastShort(TileInfoActivity.this,
							R.string.msg_114).show();
					return;
				} else {
					Intent intent = new Intent();
					intent.putExtra("tileID", tileID);
					intent.putExtra("name", tileinfo.getName());
					intent.putExtra("type_id", 3);
					intent.putExtra("Tyte", 3);
					intent.setClass(TileInfoActivity.this,
							SendTroopsActivity.class);
					TileInfoActivity.this.startActivity(intent);
				}

			}
		});

		if (user.hasBuild(25)) {
			btn_transport
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The block toast appears only when the tile is not the user's city.
							// Exactly normal status opens the market with the whole tileinfo; any
							// other status shows msg_163.
							if (user.getStatus() > User.STATUS_NORMAL
									&& !user.isMyCity(tileID)) {
								Utils.getToastShort(TileInfoActivity.this,
										R.string.msg_114).show();
								return;
							} else if (user.getStatus() == User.STATUS_NORMAL) {
								Intent intent = new Intent();
								intent.putExtra("tileID", tileID);
								intent.putExtra("titleinfo", tileinfo);
								intent.setClass(TileInfoActivity.this,
										MarketPlaceActivity.class);
								TileInfoActivity.this.startActivity(intent);
							} else {
								Utils.getToastShort(TileInfoActivity.this,
										R.string.msg_163).show();
							}
						}
					});

		} else
			btn_transport.setEnabled(false);

		btn_reinforce
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Any status above normal is blocked; only status 1 sends reinforcements
						// (type 2); the rest get msg_163.
						if (user.getStatus() > User.STATUS_NORMAL) {
							Utils.getToastShort(TileInfoActivity.this,
									R.string.msg_114).show();
							return;
						} else if (user.getStatus() == 1) {
							Intent intent = new Intent();
							intent.putExtra("tileID", tileID);
							intent.putExtra("name", tileinfo.getName());
							intent.putExtra("type_id", 2);
							intent.setClass(TileInfoActivity.this,
									SendTroopsActivity.class);
							TileInfoActivity.this.startActivity(intent);
						} else {
							Utils.getToastShort(TileInfoActivity.this,
									R.string.msg_163).show();
						}

					}
				});

		btn_buildcity.setEnabled(false);
	}

	/**
	 * Sends three troops of type 32 from the current city to this tile as a type 5 march. The
	 * confirm screen receives the same bundle under both "mapSendTroops" and "sendTroop". The
	 * goods id is added only when id is not -1. The activity finishes right after launching
	 * request 20.
	 */
	void sendTroops(int id) {
		Intent intent = new Intent();
		intent.putExtra("tileID", tileinfo.getP().intValue());
		intent.putExtra("type_id", 5);
		Bundle mapSendTroops = new Bundle();
		int troopID = user.getCitPoneerTroopID(user.getCurrentCity(), 32);
		// The bundle key is the troop id as a string and the value is the count, so troop 5 gives
		// {"5": 3}.
		mapSendTroops.putInt(String.valueOf(troopID), 3);
		intent.setClass(TileInfoActivity.this, SendTroopsConfirmActivity.class);
		String name = tileinfo.getName();
		// A tile with a null or empty name is labelled as wilderness.
		if (name == null || name.equals(""))
			name = TileInfoActivity.this.getResources().getString(
					R.string.tileinfo_wilderness);
		intent.putExtra("name", name);
		intent.putExtra("mapSendTroops", mapSendTroops);
		intent.putExtra("sendTroop", mapSendTroops);
		if (id != -1) {

			intent.putExtra("goodid", id);

		}
		startActivityForResult(intent, 20);
		finish();
	}

	@Override
	public void dispactch(Message msg, String[] result) {

		switch (msg.what) {
		case GETTILEINFO:
			Orderbroadcast.sendCommand(this, GETTILEINFO_COMPLETED, "tileinfo",
					new Object[] { this.tileID });
			break;
		case GETTILEINFO_COMPLETED:

			tileinfo = (WorldMapInfo) JsonParseUtil.parse(result[0],
					WorldMapInfo.class);
			UpdateUI();
			break;

		case FAVORITETILE:
			Orderbroadcast.sendCommand(this, FAVORITETILE_COMPLETED, "favplace",
					new Object[] { this.tileID });
			break;
		case FAVORITETILE_COMPLETED:
			// Result code 1 tells the caller a favorite was added before the activity closes.
			setResult(1, null);
			Toast.makeText(this, R.string.tileinfo_favorite_ok,
					Toast.LENGTH_SHORT).show();
			finish();
			break;
		case GETHEROINFO:
			Orderbroadcast.sendCommand(this, GETHEROINFO_OK, "cityhero",
					new Object[] { this.tileID });
			break;
		case GETHEROINFO_OK:
			// A reply of "err" in any letter case means no hero data and shows new_100 instead.
			if (!result[0].toLowerCase().equals("err")) {
				Hero hero = (Hero) JsonParseUtil.parse(result[0], Hero.class);
				Intent intent = new Intent();
				intent.setClass(TileInfoActivity.this, HeroMeActivity.class);
				intent.putExtra("hero", hero);
				// The tile's tribe is passed along with the hero so the hero screen can show it.
				intent.putExtra("tribe", tileinfo.getT());
				startActivityForResult(intent, 18);
			} else {

				Toast.makeText(this, R.string.new_100, Toast.LENGTH_SHORT).show();
			}
			break;
		case GETFORTRESSRELEATION:
			Orderbroadcast.sendCommand(this, GETFORTRESSRELEATION_OK,
					"citytprelated", new Object[] { this.user.getCurrentCity(),
							this.tileID });
			break;
		case GETFORTRESSRELEATION_OK:
			Utils.debug("test_abcd");
			// Marked as loaded even when the reply is "err".
			loadFortress = true;
			if (!result[0].toLowerCase().equals("err")) {
				FortressRelation fr = (FortressRelation) JsonParseUtil.parse(
						result[0], FortressRelation.class);
				@SuppressWarnings("unused")
				String relationDesc = String.format(getResources().getString(
						R.string.tt_2), Utils.getXYString(fr.getTpId()), fr
						.getPlus());
			}
			break;
		}

	}

	/**
	 * Fills the screen from tileinfo and does nothing while tileinfo is null. Occupied tiles show
	 * the city layout, owner links and status-based button limits. Wilderness shows the resource
	 * layout and may enable build-city. Distance, ally, fortress and rank rows are set for both
	 * kinds.
	 */
	private void UpdateUI() {
		if (tileinfo != null) {
			TextView txtTitle = (TextView) findViewById(R.id.titleinfo_title);
			TextView tileObj = (TextView) findViewById(R.id.tileinfo_status);
			TextView txtally = (TextView) findViewById(R.id.tileinfo_ally);
			TextView txtpopu = (TextView) findViewById(R.id.tileinfo_population);
			ImageView tileType = (ImageView) findViewById(R.id.tileinfo_gender);
			TextView txtName = (TextView) findViewById(R.id.tileinfo_username);
			TextView txtTribe = (TextView) findViewById(R.id.tileinfo_tribe);
			LinearLayout tlayout = (LinearLayout) findViewById(R.id.tileinfo_city_action);
			LinearLayout wlayout = (LinearLayout) findViewById(R.id.tileinfo_wasteland_action);
			TextView txtHero = (TextView) findViewById(R.id.tileinfo_hero);
			user.getTrideID();
			if (tileinfo.hasUser()) {
				tlayout.setVisibility(View.VISIBLE);
				wlayout.setVisibility(View.GONE);
				txtTitle.setText(tileinfo.getDname());
				int tribeId = tileinfo.getT();

				// The city picture is chosen by tribe and by getEw, the same value shown as
				// population.
				Bitmap bm = MGameApplication.Instance().getGameResource()
						.GetTribeCityResource(tileinfo.getT(), tileinfo.getEw());

				tileType.setImageBitmap(bm);

				// The ally link is made only when the tile has an ally name. It opens AllyActivity
				// by ally id.
				if (tileinfo.getAlly() != null) {
					txtally.setText(Html.fromHtml("<u>" + tileinfo.getAlly()
							+ "</u>"));

					txtally
							.setOnClickListener(new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("allyId", tileinfo.getAid());
									intent.setClass(TileInfoActivity.this,
											AllyActivity.class);
									TileInfoActivity.this
											.startActivity(intent);
								}
							});
				}

				// Both the hero text link and the hero image post GETHEROINFO, so either one opens
				// the hero screen.
				txtHero.setText(Html.fromHtml("<u>"
						+ getResources().getString(R.string.new_90) + "</u>"));
				txtHero
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {

								handler.sendEmptyMessage(GETHEROINFO);
							}
						});

				ImageView hero_info = (ImageView) findViewById(R.id.hero_info);
				hero_info
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {

								handler.sendEmptyMessage(GETHEROINFO);
							}
						});

				// Tiles with no owner id, or an id below 1, have no hero to show.
				if (tileinfo.getUid() == null || tileinfo.getUid() < 1) {

					hero_info.setVisibility(View.GONE);

				}

				// For the user's own city, the mark button reads "Enter" and the hostile actions
				// and mail are turned off.
				if (user.isMyCity(tileinfo.getP())) {
					btn_mark.setText(getResources().getString(
							R.string.main_btnEnter));

					btn_mail.setEnabled(false);
					btn_spy.setEnabled(false);
					btn_conquer.setEnabled(false);
				}

				// For the current city, the user's own status text is shown. The tile-status block
				// below may overwrite it when both apply.
				if (tileinfo.getP().intValue() == user.getCurrentCity()) {
					btn_mark.setEnabled(false);
					btn_conquer.setEnabled(false);
					btn_transport.setEnabled(false);
					btn_reinforce.setEnabled(false);
					if (user.getStatus() == User.STATUS_NEWBIE) {
						tileObj.setText(R.string.msg_164);
					} else if (user.getStatus() == User.STATUS_LOCKED) {
						tileObj.setText(R.string.msg_165);
					} else if (user.getStatus() == User.STATUS_FREEWAR) {
						tileObj.setText(R.string.t_58);
					} else if (user.getStatus() == User.STATUS_HOLIDAY) {
						tileObj.setText(R.string.t_67);
					}
				}
				// This is the owner's status, not the viewer's. Newbie owners block spy, reinforce
				// and conquer. Any status at or above STATUS_LOCKED also blocks transport, and
				// FREEWAR or HOLIDAY replace the generic msg_162 text.
				int status = tileinfo.getStatus();
				if (status == User.STATUS_NEWBIE) {
					btn_spy.setEnabled(false);
					btn_reinforce.setEnabled(false);
					btn_conquer.setEnabled(false);

					tileObj.setText(R.string.msg_109);
				} else if (status >= User.STATUS_LOCKED) {
					btn_spy.setEnabled(false);
					btn_transport.setEnabled(false);
					btn_reinforce.setEnabled(false);
					btn_conquer.setEnabled(false);

					tileObj.setText(R.string.msg_162);

					if (status == User.STATUS_FREEWAR)
						tileObj.setText(R.string.t_58);
					else if (status == User.STATUS_HOLIDAY)
						tileObj.setText(R.string.t_67);

				}

				txtpopu.setText(tileinfo.getEw() + "");
				txtName.setText(Html.fromHtml("<u>" + tileinfo.getName()
						+ "</u>"));
				// Tapping the owner name opens HeroActivity by username.
				txtName
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.putExtra("username", tileinfo.getName());
								intent.setClass(TileInfoActivity.this,
										HeroActivity.class);
								TileInfoActivity.this.startActivity(intent);
							}
						});
				txtTribe.setText(MGameApplication.Instance().getGameResource()
						.getTribeName(tileinfo.getT()));
			} else {
				tlayout.setVisibility(View.GONE);
				wlayout.setVisibility(View.VISIBLE);
				txtTitle.setText(getResources().getString(
						R.string.tileinfo_wilderness));
				Bitmap bm = MGameApplication.Instance().getGameResource()
						.getTileImageResource(tileinfo.getS());
				tileType.setImageBitmap(bm);
				int tileid = tileinfo.getO();

				int fid = tileinfo.getFid();
				// Only wilderness with a nonzero fid can be settled; for other wilderness the
				// button keeps the disabled state from setEvents.
				if (fid != 0) {
					btn_buildcity.setEnabled(true);
					btn_buildcity
							.setOnClickListener(new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// An unfinished march of type 128 that starts from one of the
									// user's cities blocks a second settlement.
									ArrayList<CombatQueue> combat = user
											.getCombatQueue();
									for (CombatQueue com : combat) {
										if (!com.getCompleted()) {
											if (com.getMarchType() == 128
													&& user.isMyCity(com
															.getFromCityID())) {
												Utils
														.getToastShort(
																TileInfoActivity.this,
																R.string.t_117)
														.show();
												return;
											}
										}
									}

									// Checks run in order and the first failure shows its toast.
									// More than 8 cities is refused. Below 7 needs culture points,
									// for example 3 cities needs
									// MConsCalculate.getCulturePoints(3). Next come at least three
									// type-32 troops and 750 of each resource. At 7 or 8 cities a
									// special item is needed instead of culture points.
									int cityNum = user.getCityInfoList().size();
									if (cityNum > 8) {
										Utils.getToastShort(
												TileInfoActivity.this,
												R.string.t_113).show();
										return;
									}
									if (cityNum < 7) {
										int needCulturePoints = MConsCalculate
												.getCulturePoints(cityNum);
										if (user.getCulturePoints() < needCulturePoints) {
											String msg = TileInfoActivity.this
													.getResources()
													.getString(
															R.string.msg_51,
															needCulturePoints,
															user
																	.getCulturePoints());
											Utils.getToastShort(
													TileInfoActivity.this, msg)
													.show();
											return;
										}
									}

									if (user
											.getCitTroopsCountByTileID(
													user.getCurrentCity(),
													32) < 3) {
										btn_buildcity.setEnabled(true);
										Utils.getToastShort(
												TileInfoActivity.this,
												R.string.t_116).show();
										return;
									}

									if (!user
											.CheckResouce(750, 750, 750, 750)) {
										Utils.getToastShort(
												TileInfoActivity.this,
												R.string.msg_50).show();
										return;
									}
									// With 7 cities the item must have effect 9991, and with 8 it
									// must have effect 9990. The dialog names the new count, for
									// example 8 for cityNum 7.
									if (cityNum == 7 || cityNum == 8) {
										Goods g;
										ArrayList<UserGoods> _gs = (ArrayList<UserGoods>) CacheMgr
												.getCache("_user_goods",
														false);
										boolean istuzhi = false;
										// Entries with no goods definition are skipped, as in the
										// fly handler.
										for (int i = 0; i < _gs.size(); i++) {
											g = user.getGood(_gs.get(i)
													.getGoodsId());
											if (g == null)
												continue;
											if (cityNum == 7) {
												if (g.getEffect() == 9991) {
													istuzhi = true;
													// Stored in the id field, not a local, so the
													// dialog's OK callback can pass it to sendTroops
													// later.
													id = _gs.get(i).getId();
													break;
												}
											} else if (cityNum == 8) {
												if (g.getEffect() == 9990) {
													istuzhi = true;
													id = _gs.get(i).getId();
													break;
												}

											}
										}
										if (istuzhi) {
											CustomDialog.Builder b = new CustomDialog.Builder(
													TileInfoActivity.this)
													.setTitle(
															TileInfoActivity.this
																	.getString(R.string.msg_184))
													.setMessage(
															TileInfoActivity.this
																	.getString(
																			R.string.t_95,
																			cityNum + 1));
											b
													.setPositiveButton(
															getResources()
																	.getString(
																			R.string.server_btnOK),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {

																	sendTroops(id);
																	dialog
																			.dismiss();
																}
															});

											b
													.setNegativeButton(
															getResources()
																	.getString(
																			R.string.server_btnCancel),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {
																	dialog
																			.dismiss();
																}
															}).create();
											b.show();
										} else {
											Toast
													.makeText(
															TileInfoActivity.this,
															TileInfoActivity.this
																	.getString(
																			R.string.t_93,
																			cityNum),
															Toast.LENGTH_LONG)
													.show();
										}

										// Returns on both paths so the item-free sendTroops(-1)
										// below is reached only for fewer than 7 cities.
										return;

									}

									sendTroops(-1);

								}
							});
				}
				// Wilderness has no population, tribe or ally, so these get the tt_68 text.
				txtpopu.setText("0");
				txtTribe.setText(getString(R.string.tt_68));
				txtally.setText(getString(R.string.tt_68));
			}
			LinearLayout resLine = (LinearLayout) findViewById(R.id.tileinfo_res_line);
			// The resource line appears only for tiles with a nonzero fid. getResNum's slots 0 to
			// 3 go to wood, clay, iron and food.
			if (tileinfo.getFid() == 0) {
				resLine.setVisibility(View.GONE);
			} else {
				resLine.setVisibility(View.VISIBLE);
				int[] resNum = Buildings.getResNum(tileinfo.getFid());
				TextView food = (TextView) findViewById(R.id.tileinfo_food_txt);
				food.setText(resNum[3] + "");
				TextView iron = (TextView) findViewById(R.id.tileinfo_iron_txt);
				iron.setText(resNum[2] + "");
				TextView clay = (TextView) findViewById(R.id.tileinfo_clay_txt);
				clay.setText(resNum[1] + "");
				TextView wood = (TextView) findViewById(R.id.tileinfo_wood_txt);
				wood.setText(resNum[0] + "");
				TextView desc = (TextView) findViewById(R.id.tileinfo_res_desc);
				desc.setText(getResources().getString(R.string.msg_52));
			}
			// 距离
			TextView distance = (TextView) findViewById(R.id.tileinfo_distance);
			int p1 = user.getCurrentCity();
			int p2 = tileinfo.getP();

			// Distance from the current city to the tile, shown with one decimal, so 12.345
			// becomes "12.3" and 0.5 becomes ".5".
			float dis = Combats.getDistance(p1, p2);
			DecimalFormat df = new DecimalFormat("#.0");
			distance.setText(df.format(dis) + "");

			// 要塞关系
			if (user.isMyCity(tileID) || user.getStatus() == User.STATUS_NEWBIE
					|| tileinfo.getStatus() == 2 || tileinfo.getStatus() == 3) {
				loadFortress = true;
			}

			// 如果没有联盟，则联盟一行隐藏
			if (tileinfo.getAid() == null || tileinfo.getAid() < 0) {
				// Null or negative ally ids hide the row; an id of 0 keeps it visible.
				TableRow tr = (TableRow) findViewById(R.id.tileinfo_ally_row);
				tr.setVisibility(View.GONE);
			}
			// 官职大于0时显示官职一行
			if (tileinfo.getMilRank() != null && tileinfo.getMilRank() > 0) {
				TableRow tr = (TableRow) findViewById(R.id.tileinfo_mil_row);
				tr.setVisibility(View.VISIBLE);

				TextView tv = (TextView) findViewById(R.id.tileinfo_mil);
				// Shown only for a rank above 0, with the rank cast to int for the name lookup.
				tv.setText(MGameApplication.Instance().getGameResource()
						.getMilitaryRankName((int) tileinfo.getMilRank()));
			}

		}
	}

	/**
	 * Holds the user-goods id of the settlement item found by the build-city handler and read by
	 * its confirm dialog.
	 */
	private int id;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the request-20 troop confirmation closes this screen too.
		if (requestCode == 20) {
			if (resultCode == 1) {
				finish();
			}
		}
	};

}
