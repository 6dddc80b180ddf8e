/*
 * An Android screen that shows one Hero passed in through the intent extras: its stats, progress
 * bars, talent stars, a rename dialog for the owner, and a two-step promote flow. onCreate only
 * looks up views and sends message 403; dispactch answers 403 by calling bindUI, which fills every
 * view and attaches the listeners. Clicks send "promotehero" or "modifyheroname" commands through
 * Orderbroadcast, tagged with HERO_T or MODIFY_HERO_NAME_OK, and dispactch handles the replies
 * under those codes. The field step, together with the tmp gain fields, carries the promote state
 * between a reply and the next bindUI.
 */
package com.renlalia.v2;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Hero;
import com.renlalia.client.User;
import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

import java.text.DecimalFormat;

/**
 * Also registered as its own OnClickListener, but its onClick is empty, so every working click
 * handler is an anonymous listener set up in onCreate or bindUI.
 */
public class HeroCultureActivity extends CustomizeActivity implements
		OnClickListener {

	/**
	 * The signed-in user, compared against the hero's owner to decide whether renaming and the
	 * promote box are offered.
	 */
	private User mUserEntity;
	/**
	 * Changed in place by a rename reply and by action 8, then cached under "_update_hero" after
	 * each successful promote reply.
	 */
	private Hero hero;

	TextView txt_att_value;
	TextView txt_attBonus_value;
	TextView txt_defBonus_value;
	TextView txt_resBonus_value;
	TextView txt_att_point;
	TextView txt_defBonus_point;
	TextView txt_attBonus_point;
	TextView txt_resBonus_point;
	ProgressBar attPress;
	ProgressBar attBonusPress;
	ProgressBar defBonusPress;
	ProgressBar resPress;

	TextView txt_ep_att;
	TextView txt_ep_attBonus;
	TextView txt_ep_defBonus;
	TextView txt_ep_res;
	TextView availablePoint;
	Button btn_buf;
	Button btn_keep;

	/**
	 * Created anew each time the rename dialog opens; dispactch reads it both when sending the new
	 * name and when the reply arrives, so it must still hold the submitted text then.
	 */
	EditText et;

	/**
	 * Message codes that dispactch switches on: MODIFY_HERO_NAME is sent locally through the
	 * handler, while MODIFY_HERO_NAME_OK and HERO_T tag outgoing commands so their replies can be
	 * routed.
	 */
	private final int MODIFY_HERO_NAME = 5;
	private final int MODIFY_HERO_NAME_OK = 6;
	private final int HERO_T = 14;

	/**
	 * Per-stat gains parsed from an action 1 or 2 reply; they are shown as "+n" labels only while
	 * step is 2.
	 */
	int tmpAttack;
	int tmpAttBonus;
	int tmpDefBonus;
	int tmpResBonus;

	/**
	 * Promote state: 1 means no result is pending, so the buf button asks for confirmation and
	 * sends action 1. 2 means a result is pending, so buf sends action 8 and keep sends action 9.
	 */
	int step = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hero_layout3);
		mUserEntity = getUser_2();

		Bundle bundle = getIntent().getExtras();
		// Every later method dereferences hero, so the activity needs a Serializable Hero stored
		// under "hero".
		hero = (Hero) bundle.getSerializable("hero");

		txt_att_value = (TextView) findViewById(R.id.hero_txt_att_value);
		txt_attBonus_value = (TextView) findViewById(R.id.hero_txt_attBonus_value);
		txt_defBonus_value = (TextView) findViewById(R.id.hero_txt_defBonus_value);
		txt_resBonus_value = (TextView) findViewById(R.id.hero_txt_resBonus_value);

		txt_att_point = (TextView) findViewById(R.id.hero_txt_att_point);
		txt_defBonus_point = (TextView) findViewById(R.id.hero_txt_defBonus_point);
		txt_attBonus_point = (TextView) findViewById(R.id.hero_txt_attBonus_point);
		txt_resBonus_point = (TextView) findViewById(R.id.hero_txt_resBonus_point);

		txt_ep_att = (TextView) findViewById(R.id.hero_btn_att);
		txt_ep_attBonus = (TextView) findViewById(R.id.hero_btn_attBonus);
		txt_ep_defBonus = (TextView) findViewById(R.id.hero_btn_defBonus);
		txt_ep_res = (TextView) findViewById(R.id.hero_btn_resBonus);

		Button btn_close = (Button) findViewById(R.id.close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				HeroCultureActivity.this.finish();
			}
		});

		// Drawing is deferred to the 403 message, the same path a promote reply uses to refresh,
		// so the first draw and every redraw run the same bindUI code.
		handler.sendEmptyMessage(403);
	}

	/**
	 * Rewrites every view from hero and step on each call; listeners are replaced with
	 * setOnClickListener rather than added, so repeated rebinds do not stack handlers.
	 */
	void bindUI() {

		availablePoint = (TextView) findViewById(R.id.hero_remain_point);

		btn_buf = (Button) findViewById(R.id.hero_btn_buf);
		btn_keep = (Button) findViewById(R.id.btn_keep);
		setPointBtns();
		// Step 2 shows the keep button and the pending gains, and re-enables buf, which step 1
		// disables while its request is in flight.
		if (this.step == 2) {
			btn_buf.setEnabled(true);
			btn_keep.setVisibility(View.VISIBLE);
			btn_buf.setText(R.string.txt_387);

			txt_ep_att.setText("+" + this.tmpAttack);
			txt_ep_attBonus.setText("+" + this.tmpAttBonus);
			txt_ep_defBonus.setText("+" + this.tmpDefBonus);
			txt_ep_res.setText("+" + this.tmpResBonus);
		}

		if (step == 1) {
			btn_keep.setVisibility(View.GONE);
			btn_buf.setText(R.string.txt_388);
			txt_ep_att.setText("");
			txt_ep_attBonus.setText("");
			txt_ep_defBonus.setText("");
			txt_ep_res.setText("");
		}

		TextView name = (TextView) findViewById(R.id.hero_txt_name);

		// Quality 5 draws the name in purple; any other quality draws it underlined.
		if (hero.getQuality() == 5) {
			name.setText(Html.fromHtml("<font  color='#871F78'>"
					+ hero.getName() + Utils.getXYString(hero.getCityID())
					+ "</font>"));
		} else {
			name.setText(Html.fromHtml("<u>" + hero.getName()
					+ Utils.getXYString(hero.getCityID()) + "</u>"));
		}

		// Renaming is offered only for the user's own hero that is active.
		if (hero.getUserID() == mUserEntity.getUserID() && hero.getActive()) {
			name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {

					LinearLayout myLayout = new LinearLayout(
							HeroCultureActivity.this);
					et = new EditText(HeroCultureActivity.this);
					et.setBackgroundResource(R.drawable.comm_input);

					myLayout.addView(et, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

					Builder b = new Builder(HeroCultureActivity.this)
							.setTitle(
									getResources().getString(R.string.txt_352))
							.setView(myLayout);
					b.setPositiveButton(
							getResources().getString(R.string.server_btnOK),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

									// An invalid name only shows a toast; the dialog still closes,
									// so the user must tap the name again.
									if (Utils.checkUserName(et.getText()
											.toString())) {

										// Routed through the handler so that dispactch sends
										// "modifyheroname" with the text now in et.
										handler.sendEmptyMessage(MODIFY_HERO_NAME);
									} else {

										Toast.makeText(
												HeroCultureActivity.this,
												getResources()
														.getString(
																R.string.txt_353),
												Toast.LENGTH_SHORT).show();
									}
								}
							})
							.setNeutralButton(
									getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									}).create();
					b.show();
				}
			});
		}

		// The promote box is shown only if the hero is in the user's own hero list and owned by
		// that user.
		if (mUserEntity.getHeroById(hero.getID()) != null
				&& hero.getUserID() == mUserEntity.getUserID()) {
			LinearLayout box = (LinearLayout) this
					.findViewById(R.id.hero_buf_box);
			box.setVisibility(View.VISIBLE);
			btn_buf.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (step == 1) {
						String strPlus = HeroCultureActivity.this
								.getString(R.string.txt_389);

						CustomDialog.Builder b = new CustomDialog.Builder(
								HeroCultureActivity.this)
								.setTitle(
										HeroCultureActivity.this
												.getString(R.string.txt_390))
								.setMessage(strPlus);
						b.setPositiveButton(
								getResources().getString(
										R.string.server_btnOK),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Disabled until the reply: an error reply re-enables it,
										// and a successful one moves to step 2, whose rebind
										// enables it.
										btn_buf.setEnabled(false);

										Orderbroadcast.sendCommand(
												HeroCultureActivity.this,
												HERO_T, "promotehero",
												new Object[] { hero.getID(),
														1 });
										dialog.dismiss();
									}
								});
						b.setNeutralButton(
								getResources().getString(
										R.string.server_btnCancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).create();
						b.show();
					}
					if (step == 2) {
						// Action 8 has no confirmation; its reply stores strs[2] through setEp and
						// returns to step 1.
						Orderbroadcast.sendCommand(HeroCultureActivity.this,
								HERO_T, "promotehero",
								new Object[] { hero.getID(), 8 });
					}
				}
			});
		}

		btn_keep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Action 9 returns to step 1 without calling setEp, so the pending gains are
				// discarded.
				Orderbroadcast.sendCommand(HeroCultureActivity.this, HERO_T,
						"promotehero", new Object[] { hero.getID(), 9 });
			}
		});

		TextView hpValue = (TextView) findViewById(R.id.hero_hp_value);
		hpValue.setText(hero.getHp() + "");
		ProgressBar hero_press_hp = (ProgressBar) findViewById(R.id.hero_press_hp);
		hero_press_hp.setMax(100);
		hero_press_hp.setProgress(hero.getHp());

		TextView expValue = (TextView) findViewById(R.id.hero_exp_value);
		expValue.setText(hero.getExp() + "");
		ProgressBar hero_press_exp = (ProgressBar) findViewById(R.id.hero_press_exp);
		// The exp bar is measured from the start of the current level. For example, if
		// levelToExp(level) is 100, next-level exp is 250 and exp is 160, the bar has max 150 and
		// progress 60.
		hero_press_exp.setMax(hero.getNextLevelExp()
				- Hero.levelToExp(hero.getLevel()));
		hero_press_exp.setProgress(hero.getExp()
				- Hero.levelToExp(hero.getLevel()));

		attPress = (ProgressBar) findViewById(R.id.hero_press_att);
		attPress.setMax(hero.getMaxAttack());
		attPress.setProgress(hero.getAttack());
		attBonusPress = (ProgressBar) findViewById(R.id.hero_press_attBonus);
		attBonusPress.setMax(hero.getMaxAttBonus());
		attBonusPress.setProgress(hero.getAttBonus());
		defBonusPress = (ProgressBar) findViewById(R.id.hero_press_defBonus);
		defBonusPress.setMax(hero.getMaxDefBonus());
		defBonusPress.setProgress(hero.getDefBonus());
		resPress = (ProgressBar) findViewById(R.id.hero_press_resBonus);
		resPress.setMax(hero.getMaxResearch());
		resPress.setProgress(hero.getResearch());

		ImageButton closeButton = (ImageButton) findViewById(R.id.hero_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				HeroCultureActivity.this.finish();
			}
		});
		TextView levelText = (TextView) findViewById(R.id.hero_txt_level);
		levelText.setText(hero.getRealLevel() + "");

		// an odd talent step adds a half star
		boolean rating = false;
		// Talent is turned into half-star steps as talent*10-10. For example, 1.5 gives 5 steps:
		// odd, so a half star is drawn, and 5/2 gives 2 full stars.
		if ((int) (hero.getTalent() * 10 - 10) % 2 != 0) {
			rating = true;
		}
		int rating_num = (int) (hero.getTalent() * 10 - 10) / 2;
		Drawable drawable = getResources().getDrawable(R.drawable.rating_1);
		int haftTalentId = -1;
		// The cases fall through on purpose: each case fills its star and every lower one, and the
		// first case reached while rating is set records the star just above the highest full one.
		// For rating_num 2 with a half, stars 1 and 2 become full and star 3 becomes half. Values
		// outside 0 to 5 match no case and change no star.
		switch (rating_num) {
		case 5:
			((ImageView) findViewById(R.id.hero_txt_talent_5))
					.setImageDrawable(drawable);
		case 4:
			((ImageView) findViewById(R.id.hero_txt_talent_4))
					.setImageDrawable(drawable);
			if (rating) {
				haftTalentId = R.id.hero_txt_talent_5;
			}
		case 3:
			((ImageView) findViewById(R.id.hero_txt_talent_3))
					.setImageDrawable(drawable);
			if (rating && haftTalentId == -1) {
				haftTalentId = R.id.hero_txt_talent_4;
			}
		case 2:
			((ImageView) findViewById(R.id.hero_txt_talent_2))
					.setImageDrawable(drawable);
			if (rating && haftTalentId == -1) {
				haftTalentId = R.id.hero_txt_talent_3;
			}
		case 1:
			((ImageView) findViewById(R.id.hero_txt_talent_1))
					.setImageDrawable(drawable);
			if (rating && haftTalentId == -1) {
				haftTalentId = R.id.hero_txt_talent_2;
			}
		case 0:
			if (rating) {
				if (haftTalentId == -1) {
					haftTalentId = R.id.hero_txt_talent_1;
				}
				drawable = getResources().getDrawable(R.drawable.rating_3);
				((ImageView) findViewById(haftTalentId))
						.setImageDrawable(drawable);
			}
			break;
		}
		ImageView heroAvatar = (ImageView) findViewById(R.id.heros_active_icon);
		heroAvatar.setImageDrawable(getGameResource().getHeroAvatar(
				hero.getM()));
	}

	@Override
	public void onClick(View paramView) {
	}

	void setPointBtns() {
		// Two fixed decimals with no forced leading digit: 0.5 shows as ".50" and 12.345 as
		// "12.35".
		DecimalFormat df = new DecimalFormat("#.00");
		txt_att_value.setText(String.format(
				getResources().getString(R.string.new_91),
				hero.getAttackVal()));
		txt_attBonus_value.setText(String.format(
				getResources().getString(R.string.new_91),
				df.format(hero.getAttackBounsVal())));
		txt_defBonus_value.setText(String.format(
				getResources().getString(R.string.new_91),
				df.format(hero.getDefBounsVal())));
		txt_resBonus_value.setText(String.format(
				getResources().getString(R.string.new_91),
				df.format(hero.getResBounsVal())));
		// When an expanded value is positive, the txt_385 format is used with it as a third
		// argument; otherwise new_80 shows only current and maximum.
		if (hero.getExpandAttack() > 0) {
			txt_att_point.setText(String.format(
					getResources().getString(R.string.txt_385),
					hero.getAttack(), hero.getMaxAttack(),
					hero.getExpandAttack()));
		} else {
			txt_att_point.setText(String.format(
					getResources().getString(R.string.new_80),
					hero.getAttack(), hero.getMaxAttack()));
		}
		if (hero.getExpandAttBonus() > 0) {
			txt_attBonus_point.setText(String.format(
					getResources().getString(R.string.txt_385),
					hero.getAttBonus(), hero.getMaxAttBonus(),
					hero.getExpandAttBonus()));
		} else {
			txt_attBonus_point.setText(String.format(
					getResources().getString(R.string.new_80),
					hero.getAttBonus(), hero.getMaxAttBonus()));
		}
		if (hero.getExpandDefBonus() > 0) {
			txt_defBonus_point.setText(String.format(
					getResources().getString(R.string.txt_385),
					hero.getDefBonus(), hero.getMaxDefBonus(),
					hero.getExpandDefBonus()));
		} else {
			txt_defBonus_point.setText(String.format(
					getResources().getString(R.string.new_80),
					hero.getDefBonus(), hero.getMaxDefBonus()));
		}
		if (hero.getExpandResearch() > 0) {
			txt_resBonus_point.setText(String.format(
					getResources().getString(R.string.txt_385),
					hero.getResearch(), hero.getMaxResearch(),
					hero.getExpandResearch()));
		} else {
			txt_resBonus_point.setText(String.format(
					getResources().getString(R.string.new_80),
					hero.getResearch(), hero.getMaxResearch()));
		}
	}

	/**
	 * Receives both local handler messages and command replies, where strs holds the reply fields
	 * and strs[0] carries the status.
	 */
	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {

		case MODIFY_HERO_NAME:
			Orderbroadcast.sendCommand(this, MODIFY_HERO_NAME_OK,
					"modifyheroname", new Object[] { hero.getID(),
							et.getText().toString() });
			break;

		case MODIFY_HERO_NAME_OK:
			// The new name is set as plain text, without the colour or underline that bindUI
			// applies, until the next rebind.
			if (strs[0].equals("ok")) {
				String newName = et.getText().toString();
				TextView name = (TextView) findViewById(R.id.hero_txt_name);
				name.setText(newName + Utils.getXYString(hero.getCityID()));
				hero.setName(newName);

				Toast.makeText(this, getResources().getString(R.string.txt_354),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case HERO_T:

			// Replies other than "ok" only re-enable the buf button and do not trigger a rebind.
			if (strs[0].equals("ok")) {
				// For actions 1 and 2, strs[2] holds the gains separated by "|". For example,
				// "3|1|0|2" sets tmpAttack 3, tmpAttBonus 1, tmpDefBonus 0 and tmpResBonus 2.
				int action = Integer.valueOf(strs[1]);
				if (action == 1 || action == 2) {

					String[] s = strs[2].split("\\|");
					// With fewer than four parts, the previous gains are kept but step still
					// becomes 2.
					if (s.length >= 4) {
						this.tmpAttack = Integer.valueOf(s[0]);
						this.tmpAttBonus = Integer.valueOf(s[1]);
						this.tmpDefBonus = Integer.valueOf(s[2]);
						this.tmpResBonus = Integer.valueOf(s[3]);
					}

					this.step = 2;

				}
				if (action == 8) {
					hero.setEp(strs[2]);
					this.step = 1;
				}
				if (action == 9) {
					this.step = 1;
				}
				// The updated hero is cached first, then 403 is forwarded so bindUI redraws with
				// the new step.
				CacheMgr.addCache("_update_hero", hero);
				Orderbroadcast.forwardCommandPush(403, null);
			} else {
				btn_buf.setEnabled(true);
			}

			break;
		case 403:
			this.bindUI();
			break;
		}
	}

}
