/*
 * Lets the player choose how many of each troop in the current city to send to a target tile,
 * optionally together with the city hero, and then hands that choice to SendTroopsConfirmActivity.
 * onCreate reads the target and mode from the intent and posts GETHERO. dispactch handles GETHERO
 * by checking whether the hero may go, then posts UPDATEUI, which builds the troop list and
 * enables the send button. Counts are shared through the `mapSendTroops` Bundle, keyed by troop ID
 * as a string. Each row's seek bar and text field write into it, and the send button reads it. A
 * confirm result of 1 closes this screen, and a result of 2 re-enables sending.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.client.Armies;
import com.renlalia.client.CityTroop;
import com.renlalia.client.GameResource;
import com.renlalia.client.Hero;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SendTroopsActivity extends CustomizeListActivity {

	private User user;

	private int titleID;

	private int type_id;// 1为侦查 3、8、512可派英雄 其他为增援

	private String name;

	/**
	 * Troop ID string → chosen count; a troop that was never touched reads as 0 through
	 * Bundle.getInt.
	 */
	private Bundle mapSendTroops;

	private CheckBox cb;

	Hero hero;

	private boolean isHero;

	private int Tyte; // 某一地块类型

	private TextView tvTitle;

	/**
	 * Mirrors the hero checkbox, whose listener is only attached when the hero may be sent.
	 */
	boolean isCheck;

	private Button send_troops_send;

	private GameResource gameResource;

	final private int UPDATEUI = 10;
	final private int GETHERO = 11;
	final private int GETHEROOK = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.send_troops_list_layout);

		mapSendTroops = new Bundle();
		user = this.getUser_2();
		Intent intent = getIntent();

		// The extra "tileID" is the target tile; its X and Y coordinates are shown beside the
		// target name.
		titleID = intent.getIntExtra("tileID", -1);
		type_id = intent.getIntExtra("type_id", -1);
		Tyte = intent.getIntExtra("Tyte", -1);
		tvTitle = (TextView) findViewById(R.id.attack);
		cb = (CheckBox) findViewById(R.id.send_troops_hero);
		// Modes 3, 8 and 512 allow the hero to come along; mode 1 is scouting, and every other
		// mode is shown as reinforcement.
		if (type_id == 1) {
			tvTitle.setText(getResources().getString(R.string.send_troops_Spy));
		} else if (type_id == 3) {
			isHero = true;
			tvTitle.setText(getResources().getString(R.string.tileinfo_conquer));
		} else if (type_id == 8) {
			isHero = true;
			tvTitle.setText(getResources().getString(R.string.tileinfo_conquer));
		} else if (type_id == 512) {
			isHero = true;
			tvTitle.setText(getResources().getString(R.string.tileinfo_conquer));
		} else {
			tvTitle.setText(getResources().getString(R.string.tileinfo_reinforce));
		}
		name = intent.getStringExtra("name");
		TextView txv_send_troops_name = (TextView) findViewById(R.id.send_troops_attack_outside);
		String strAtt = "(" + WorldMapTile.getX(titleID) + "," + WorldMapTile.getY(titleID) + ")";
		txv_send_troops_name.setText(name + strAtt);

		txv_send_troops_name = (TextView) findViewById(R.id.send_troops_attack_side);
		String strDe = "(" + WorldMapTile.getX(user.getCurrentCity()) + "," + WorldMapTile.getY(user.getCurrentCity()) + ")";
		txv_send_troops_name.setText(user.getUsername() + strDe);

		gameResource = MGameApplication.Instance().getGameResource();

		Button btn_close = (Button) findViewById(R.id.send_troops_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(0, null);
				SendTroopsActivity.this.finish();
			}
		});

		send_troops_send = (Button) findViewById(R.id.send_troops_send);
		// Stays disabled until UPDATEUI installs a troop list.
		send_troops_send.setEnabled(false);
		send_troops_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Iterator<String> it = mapSendTroops.keySet().iterator();
				// `qq` stays true only if every count is zero; `qqq` stays true only if no nonzero
				// count belongs to an arm of a type other than 8. For example, sending only type-8
				// units leaves `qqq` true.
				boolean qq = true;
				boolean qqq = true;
				while (it.hasNext()) {
					String key = String.valueOf(it.next());
					int value = mapSendTroops.getInt(key);
					if (qq && value != 0) {
						qq = false;
					}
					if (qqq && Armies.getArm(Integer.parseInt(key)).getArmType().intValue() != 8 && value != 0) {
						qqq = false;
					}
				}

				// With nothing selected and no hero, or with only type-8 units outside mode 2 and
				// no hero, a toast is shown and nothing is sent.
				if (qq && !isCheck) {
					Utils.getToastShort(SendTroopsActivity.this, R.string.msg_34).show();
				} else if (qqq && type_id != 2 && !isCheck) {

					Utils.getToastShort(SendTroopsActivity.this, R.string.tt_65).show();
				} else {
					// Disabled so the confirm screen cannot be started twice; onActivityResult
					// enables it again on result 2.
					send_troops_send.setEnabled(false);
					Intent itent = new Intent();
					itent.setClass(SendTroopsActivity.this, SendTroopsConfirmActivity.class);
					itent.putExtra("tileID", titleID);
					itent.putExtra("name", name);
					itent.putExtra("mapSendTroops", mapSendTroops);
					itent.putExtra("sendTroop", mapSendTroops);
					itent.putExtra("type_id", type_id);
					itent.putExtra("Tyte", Tyte);
					itent.putExtra("hasHero", isCheck);
					itent.putExtra("trad", getIntent().getIntExtra("trad", -1));
					// The hero object is attached only when the checkbox is ticked; `hasHero`
					// carries the same flag.
					if (isCheck) {
						itent.putExtra("hero", hero);
					}
					startActivityForResult(itent, 1);
				}
			}
		});
		handler.sendEmptyMessage(GETHERO);

	}

	/**
	 * Each row is rebuilt through getView with a null view, so the counts read here come from
	 * `mapSendTroops` and not from the rows on screen; the method only logs them.
	 */
	private void sendTroops() {
		UserAdapter adapter = (UserAdapter) getListAdapter();
		if (adapter == null) {
			Utils.getToastShort(SendTroopsActivity.this, R.string.msg_35).show();
		} else {
			int size = adapter.getCount();
			for (int i = 0; i < size; i++) {
				View o = adapter.getView(i, null, getListView());
				Holder holder = (Holder) o.getTag();
				CityTroop itemVo = adapter.getItem(i);
				int count = 0;
				try {
					// An empty or non-numeric field counts as 0.
					count = Integer.parseInt(holder.countView.getText().toString().trim());
				} catch (NumberFormatException e) {
					count = 0;
					e.printStackTrace();
				}
				Utils.debug("test::3", holder.seekBar.getProgress() + "");
				Utils.debug("test:::", "名称:" + itemVo.getName() + "数量:" + count);

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 is the one used by the send button.
		if (requestCode == 1) {
			if (resultCode == 1) {
				SendTroopsActivity.this.finish();
			} else if (resultCode == 2) {
				send_troops_send.setEnabled(true);
			}
		}
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case UPDATEUI:
			// Closes the progress dialog that GETHERO opened.
			progress.dismiss();
			ArrayList<CityTroop> selectTrooplist = new ArrayList<CityTroop>();

			// With no troops and no eligible hero, the list stays empty and sending stays
			// disabled; with an eligible hero, an empty list still lets the hero be sent.
			if (user.getCurrentCityTroops().size() <= 0 && !isHero) {
				Toast t = Toast.makeText(SendTroopsActivity.this, getResources().getString(R.string.msg_37), Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				break;
			}
			UserAdapter adapter;
			// Scouting lists only arms of type 4, and stops with a toast if the city has none.
			if (type_id == 1) {
				for (CityTroop c : user.getCurrentCityTroops()) {
					if (Armies.getArm(c.getTroopID()).getArmType() == 4) {
						selectTrooplist.add(c);
					}
				}
				if (selectTrooplist.size() <= 0) {
					Toast t = Toast.makeText(SendTroopsActivity.this, getResources().getString(R.string.msg_36), Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					break;
				}
				adapter = new UserAdapter(SendTroopsActivity.this, selectTrooplist);
			} else {
				adapter = new UserAdapter(SendTroopsActivity.this, user.getCurrentCityTroops());
			}
			send_troops_send.setEnabled(true);
			setListAdapter(adapter);
			break;
		case GETHERO:
			progress.show();
			progress.setMessage(getResources().getString(R.string.loading_54));

			// The hero is offered unless it is missing or its status is 4 or 2; in those cases
			// `isHero` is cleared, which affects the empty-troop check in UPDATEUI.
			if (isHero) {
				hero = user.getCityHero();
				if (hero == null || hero.getStatus() == 4 || hero.getStatus() == 2) {
					isHero = false;
				} else {
					cb.setVisibility(View.VISIBLE);
					cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							isCheck = isChecked;
						}
					});
				}
			}
			// Posted only after the hero check, so UPDATEUI sees the final `isHero` value.
			handler.sendEmptyMessage(UPDATEUI);
			break;
		default:
			break;
		}
	}

	/**
	 * The row's views are cached in the row's tag so that recycled rows skip the lookups.
	 */
	final class Holder {
		public TextView nameView;

		public ImageView icoView;

		public SeekBar seekBar;

		public EditText countView;
	}

	class UserAdapter extends ArrayAdapter<CityTroop> {
		protected LayoutInflater mInflater;

		private List<Holder> list = new ArrayList<Holder>();

		public UserAdapter(Context context, List<CityTroop> objects) {
			super(context, R.layout.barracks_build_row, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int pos, View v, ViewGroup parent) {
			Holder holder = null;
			if (v == null) {
				v = mInflater.inflate(R.layout.send_troops_row, null);
				holder = new Holder();
				holder.nameView = (TextView) v.findViewById(R.id.barrack_create_name);
				holder.icoView = (ImageView) v.findViewById(R.id.barrack_create_img);
				holder.seekBar = (SeekBar) v.findViewById(R.id.barrack_create_count_bar);
				holder.countView = (EditText) v.findViewById(R.id.barrack_create_count_num);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			final CityTroop cityTroop = getItem(pos);
			final Holder finalHolder = holder;
			// The name field shows the quantity available, not the troop name.
			holder.nameView.setText(String.valueOf(cityTroop.getQuantity()));

			holder.icoView.setImageDrawable(gameResource.getTroopBitmap(SendTroopsActivity.this, cityTroop.getTroopID()));
			// The slider's range is the quantity available, and its position is restored from the
			// shared counts, so a rebuilt row keeps the earlier choice.
			holder.seekBar.setMax(cityTroop.getQuantity());
			holder.seekBar.setProgress(mapSendTroops.getInt(String.valueOf(cityTroop.getTroopID())));

			// Tags the field with the troop ID; since a recycled row gains a new watcher on each
			// bind, the check in afterTextChanged lets only the watcher for the row's current
			// troop act.
			holder.countView.setTag(cityTroop.getTroopID());

			holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {
					// The count is stored when the drag ends, because the text updates made while
					// dragging already match the slider and are skipped by the watcher.
					mapSendTroops.putInt(String.valueOf(cityTroop.getTroopID()), seekBar.getProgress());
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags write the text, so a setProgress call from the watcher does
					// not loop back here.
					if (fromUser) {
						finalHolder.countView.setText(String.valueOf(progress));
						finalHolder.countView.requestFocus();
						finalHolder.countView.setSelection(finalHolder.countView.getText().toString().length());
					}
				}
			});
			holder.countView.setText(String.valueOf(mapSendTroops.getInt(String.valueOf(cityTroop.getTroopID()))));
			holder.countView.addTextChangedListener(new TextWatcher() {
				int selection = 0;

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					// Records where the cursor should land after the edit: at the start of a
					// removal, or one past the start of an insertion.
					if (count > 0) {
						selection = start;
					} else {
						selection = start + 1;
					}
				}

				public void afterTextChanged(Editable s) {

					// Drops a leading zero from two-character input, e.g. "05" becomes "5", and
					// moves the cursor to its end.
					if (s.toString().length() == 2 && s.charAt(0) == '0') {
						s.delete(0, 1);
						finalHolder.countView.setSelection(1);
					}

					if (finalHolder.countView.getTag().equals(cityTroop.getTroopID())) {
						// The leading "0" makes an empty field parse as 0. A value too long for an
						// int is treated as above the maximum.
						String text = "0" + s.toString();
						int count;
						try {
							count = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							count = Integer.MAX_VALUE;
						}

						// Skipped when the text already equals the slider position, which covers
						// drag-driven updates and the re-entry caused by the replace below.
						if (!s.toString().equals(String.valueOf(finalHolder.seekBar.getProgress()))) {
							// Input above the maximum is clamped: with 120 available, typing 500
							// becomes "120", and the slider and shared count are both set to 120.
							if (count > finalHolder.seekBar.getMax()) {
								count = finalHolder.seekBar.getMax();
								s.replace(0, s.length(), String.valueOf(count));
								selection = s.length();
							}
							finalHolder.countView.setSelection(selection);
							finalHolder.seekBar.setProgress(count);
							mapSendTroops.putInt(String.valueOf(cityTroop.getTroopID()), count);
						}
					}
				}

			});
			return v;
		}

	}
}
