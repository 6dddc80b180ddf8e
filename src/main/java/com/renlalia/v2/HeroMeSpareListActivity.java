/*
 * Shows the user's spare heroes in a list and runs every action on them through one message switch
 * in dispactch. Creation posts GETHERO, which sends a "userheros" request whose reply, handled as
 * UPDATEUI, is parsed from JSON into Hero objects and either shows an empty-state layout or binds
 * them to UserRankAdapter. A long press opens a context menu whose choice becomes an ACTIVE,
 * DELETE or TONO message carrying the row position in arg1. Those branches either confirm with a
 * dialog or send a command, and they share the progress dialog. Rows with status 5 or a nonzero
 * getTm run CountDownTimers, which are tracked in timers so a reload or onDestroy can cancel the
 * ones still running.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Hero;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;
import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.GameProgressBar;
import com.renlalia.widget.HeroTalentView;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeroMeSpareListActivity extends CustomizeActivity {

	/**
	 * Message codes read from msg.what in dispactch; UPDATEUI and TONO_OK are also passed to
	 * Orderbroadcast.sendCommand as the code the reply comes back under.
	 */
	private final int UPDATEUI = 12;
	private final int GETHERO = 1;
	private final int DELETE = 2;
	private final int ACTIVE = 3;
	private final int TONO_OK = 4;
	private final int TONO = 5;
	private final int UPDATE = 6;
	private ListView lv;
	UserRankAdapter uAdapter;
	private User user;
	private List<Hero> heros;
	/**
	 * Every CountDownTimer started by getView is added here so cancelTimers can stop those still
	 * running; getView removes a row's timers itself when it rebinds that row.
	 */
	private final List<CountDownTimer> timers = new ArrayList<CountDownTimer>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		setContentView(R.layout.hero_list);
		user = getUser_2();
		// Loading goes through the message switch: GETHERO sends the request registered for reply
		// code UPDATEUI.
		handler.sendEmptyMessage(GETHERO);

	}

	@Override
	public void onDestroy() {
		// Stopping timers before teardown keeps their onTick and onFinish from touching row views
		// or posting UPDATE after the activity is gone.
		cancelTimers();
		super.onDestroy();
	}

	private void cancelTimers() {
		for (CountDownTimer t : timers) {
			t.cancel();
		}
		timers.clear();
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case TONO:
			// msg.arg1 is the list position set in onContextItemSelected. The hero is cached under
			// "_hero_info" so the TONO_OK branch, which only receives reply strings, can find
			// which hero to update.
			Hero s_h = uAdapter.getItem(msg.arg1);
			CacheMgr.addCache("_hero_info",s_h);
			Orderbroadcast.sendCommand(this, TONO_OK, "rebirthing", new Object[]{s_h.getID(),user.getCurrentCity()});
			progress.show();
			break;
		case UPDATEUI:
			// Running row timers belong to heroes from the previous list, so they are stopped
			// before the new list is bound.
			cancelTimers();
			heros = (ArrayList<Hero>) JsonParseUtil.parse(strs[0], Hero.class);
			if (progress.isShowing()) {
				progress.dismiss();
			}
			// A null or empty parse swaps in the empty-state layout; no list, adapter or listeners
			// are set up in that case.
			if (heros==null||heros.size() == 0) {
				setContentView(R.layout.newplaydialog);
				ImageView iv = (ImageView) findViewById(R.id.img);
				iv.setImageDrawable(getGameResource()
						.getTribeDrawableIc4(user.getTrideID()));
				((TextView) findViewById(R.id.titel))
				.setText(getString(R.string.str_72,
						getString(R.string.tex_63)));
				((TextView) findViewById(R.id.content)).setText(getString(R.string.str_76));
			}else{
				// The layout is set again on each reload, so lv and its listeners are re-bound to
				// fresh views every time.
				setContentView(R.layout.hero_list);
				lv = (ListView) findViewById(R.id.common_list);
				((ProgressBar) findViewById(R.id.progress_bar))
						.setVisibility(View.GONE);

				// The adapter is created once with the parsed list; later reloads append into the
				// existing adapter, which the 4975 branch clears beforehand.
				if (uAdapter == null) {
					uAdapter = new UserRankAdapter(this, heros);
				} else {
					for (int i = 0; i < heros.size(); i++) {
						uAdapter.add(heros.get(i));
					}
				}
				lv.setAdapter(uAdapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Hero hero = (Hero) arg0.getItemAtPosition(arg2);

						Intent intent = new Intent();
						intent.setClass(HeroMeSpareListActivity.this,
								HeroMeActivity.class);

						intent.putExtra("hero", hero);
						// Opens the detail screen for the clicked hero with request code 18.
						startActivityForResult(intent, 18);

					}
				});

				lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
						int mListPos = info.position;
						final Hero hero = uAdapter.getItem(mListPos);
						menu.setHeaderTitle(hero.getName());
						// Menu id 0 (ACTIVE) is offered only when status is neither 4 nor 5, id 1
						// (DELETE) always, and id 2 (TONO) only for status 4;
						// onContextItemSelected maps these ids to messages.
						if (hero.getStatus() != 4&&hero.getStatus() != 5) {
							menu.add(0, 0, 0,
									getString(R.string.new_92));
						}
						menu.add(0, 1, 1,
								getString(R.string.new_94));
						if(hero.getStatus() == 4)
						menu.add(0, 2, 2,
								getString(R.string.tex_13));
					}
				});
			}
			
			break;

		case ACTIVE:
			int s_index = msg.arg1;
			final Hero s_hero = uAdapter.getItem(s_index);
			// Activation is refused with a toast while the city hero has status 2; a spare hero
			// with status 4 also gets only a toast and no dialog.
			if (user.getCityHero() != null
					&& user.getCityHero().getStatus() == 2) {
				Utils.getToastShort(this, R.string.tex_30).show();
			} else {
				if (s_hero.getStatus() != 4) {
					String strPlus = getString(R.string.tex_3, s_hero.getName());
					CustomDialog.Builder b = new CustomDialog.Builder(this)
							.setTitle(getString(R.string.new_92))
							.setMessage(strPlus);

					b.setPositiveButton(getResources().getString(
							R.string.server_btnOK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Sent with code 4975, the same value the 4975 branch below
									// handles by clearing the adapter and reloading the list.
									Orderbroadcast
											.sendCommand(
													4975,
													"activehero",
													new Object[] {
															s_hero.getID(), 1 });
									dialog.dismiss();
									progress.show();
								}
							});
					b.setNeutralButton(getResources().getString(
							R.string.server_btnCancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();
					b.show();
				}else{
					Utils.getToastShort(this, R.string.tex_5).show();
				}
			}

			break;
		case DELETE:

			int index = msg.arg1;
			final Hero hero = uAdapter.getItem(index);

			CustomDialog.Builder b = new CustomDialog.Builder(this).setTitle(
					getString(R.string.new_94)).setMessage(
					getString(R.string.new_95, hero.getName()));
			b.setPositiveButton(
					getResources().getString(R.string.server_btnOK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The row is removed locally before the "firehero" command is sent, so
							// the list changes without waiting for a reply.
							uAdapter.remove(hero);

							handler.sendMessage(handler.obtainMessage(4275));
							Orderbroadcast.sendCommand("firehero", hero.getID());
							dialog.dismiss();

						}
					});
			b.setNeutralButton(
					getResources().getString(R.string.server_btnCancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					}).create();
			b.show();
			break;

		case UPDATE:
			if (uAdapter != null) {
				uAdapter.notifyDataSetChanged();
			}
			break;
			
		case TONO_OK:
			progress.dismiss();
			// On success strs[0] is "ok" and strs[1] holds a time string for Utils.getParseTime;
			// the cached hero then takes status 5, so its row switches to the countdown when
			// redrawn.
			if(strs[0].equals("ok")){
				Hero h = (Hero) CacheMgr.getCache("_hero_info");
				h.setStatus(5);
				h.setCheck(new Date(Utils.getParseTime(strs[1])));
				uAdapter.notifyDataSetChanged();
			}else{
				Utils.getToastLong(this, R.string.tex_12).show();
			}
			break;
		case GETHERO:

			// Requests heroes with argument 2; the reply is parsed in the UPDATEUI branch.
			Orderbroadcast.sendCommand(this, UPDATEUI, "userheros",
					new Object[] { 2 });
			break;
			
		// Clearing first keeps the UPDATEUI branch from appending the reloaded heroes onto the old
		// ones.
		case 4975:
			if (uAdapter != null) {
				uAdapter.clear();
			}
			handler.sendEmptyMessage(GETHERO);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The ids set in onCreateContextMenu become messages carrying the position in arg1, so
		// each action runs inside dispactch rather than here.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int mListPos = info.position;
		if (item.getItemId() == 0) {
			handler.obtainMessage(ACTIVE, mListPos, 0).sendToTarget();
		} else if (item.getItemId() == 1) {
			handler.obtainMessage(DELETE, mListPos, 0).sendToTarget();
		}else if (item.getItemId() == 2) {
			handler.obtainMessage(TONO, mListPos, 0).sendToTarget();
		}
		return super.onContextItemSelected(item);
	}
	/**
	 * Binds Hero objects to heros_spare_row views, reusing views through a Holder stored in the
	 * tag and starting per-row countdown timers.
	 */
	class UserRankAdapter extends ArrayAdapter<Hero> {

		protected LayoutInflater mInflater;

		public UserRankAdapter(Context context, List<Hero> objects) {
			super(context, R.layout.heros_spare_row, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int pos, View v, ViewGroup p) {
			Holder holder;
			// A new row looks up its child views once and stores them in the tag; a recycled row
			// keeps them but first cancels the timers started for the hero it showed before, or
			// they would keep running and stay listed in timers.
			if (v == null) {
				v = mInflater.inflate(R.layout.heros_spare_row, null);
				holder = new Holder();
				holder.heros_spare_icon = ((ImageView) v
						.findViewById(R.id.heros_spare_icon));
				holder.heros_spare_name = ((TextView) v
						.findViewById(R.id.heros_spare_name));
				holder.heros_spare_status = ((TextView) v
						.findViewById(R.id.heros_spare_status));
				holder.heros_spare_attack = ((TextView) v
						.findViewById(R.id.heros_spare_attack));
				holder.talent = ((HeroTalentView) v
						.findViewById(R.id.heros_active_htv));
				holder.heros_spare_city = ((TextView) v
						.findViewById(R.id.heros_spare_city));
				holder.heros_time= ((TextView) v
						.findViewById(R.id.heros_time));
				holder.heros_spare_attack_command=((TextView) v
						.findViewById(R.id.heros_spare_attack_command));
				holder.heros_spare_defen_command=((TextView) v
						.findViewById(R.id.heros_spare_defen_command));
				holder.heros_spare_t_t = ((TextView) v
						.findViewById(R.id.heros_spare_t_t));
				holder.heros_spare_hp_pro =((GameProgressBar) v
						.findViewById(R.id.heros_spare_hp_pro));
				holder.heros_spare_time_layout = ((LinearLayout) v
						.findViewById(R.id.heros_spare_time_layout));
				holder.heros_spare_hp_layout = ((LinearLayout) v
						.findViewById(R.id.heros_spare_hp_layout));
				holder.heros_spare_t_layout = ((LinearLayout) v
						.findViewById(R.id.heros_spare_t_layout));
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
				if (holder.upTimer != null) {
					holder.upTimer.cancel();
					timers.remove(holder.upTimer);
					holder.upTimer = null;
				}
				if (holder.tTimer != null) {
					holder.tTimer.cancel();
					timers.remove(holder.tTimer);
					holder.tTimer = null;
				}
			}
			final Hero rank = this.getItem(pos);
			if (rank != null) {
				String hName;
				// Quality 5 wraps the name line in a font tag; Html.fromHtml below renders both
				// forms.
				if(rank.getQuality()== 5)
					hName = ("<font  color='#871F78'>" + getString(R.string.new_61,rank.getName(), rank.getRealLevel())+"</font>");
				else
					 hName = getString(R.string.new_61,rank.getName(), rank.getRealLevel());
				holder.heros_spare_name.setText(Html.fromHtml(hName));
				holder.heros_spare_status.setText(getString(Hero.getHeroType((int) rank.getStatus())));
				if (rank.getStatus() == 4||rank.getStatus()==5) {
					holder.heros_spare_status.setTextColor(Color.RED);
				}else{
					holder.heros_spare_status.setTextColor(Color.GREEN);
				}
				holder.heros_spare_icon.setImageDrawable(getGameResource()
						.getHeroAvatar(rank.getM()));
				holder.talent.setTalent(rank.getTalent());
				
				// Each stat shows the base value, then "+expand" only when the expand value is
				// positive, over the maximum: attack 120, expand 30 and max 200 give "120+30/200",
				// while expand 0 gives "120/200".
				String attackV="";
				attackV += rank.getAttack();
				if(rank.getExpandAttack()>0){
					attackV += "+"+rank.getExpandAttack();
				}
				holder.heros_spare_attack.setText(String.format("%s/%d", attackV,
						rank.getMaxAttack()));
				
				
				
				String resBounsV="";
				resBounsV +=  rank.getResearch();
				if(rank.getExpandResearch()>0){
					resBounsV +=  "+"+rank.getExpandResearch();
				}
				holder.heros_spare_city.setText(String.format("%s/%d", resBounsV,
						rank.getMaxResearch()));
				
				String attBounsV="";
				attBounsV +=  rank.getAttBonus();
				if(rank.getExpandAttBonus()>0){
					attBounsV +=  "+"+rank.getExpandAttBonus();
				}
				holder.heros_spare_attack_command.setText(String.format("%s/%d", attBounsV,
						rank.getMaxAttBonus()));
				
                String defBounsV="";
                defBounsV +=  rank.getDefBonus();
				if(rank.getExpandDefBonus()>0){
					defBounsV +=  "+"+rank.getExpandDefBonus();
				}
				holder.heros_spare_defen_command.setText(String.format("%s/%d", defBounsV,
						rank.getMaxDefBonus()));
				holder.heros_spare_time_layout.setTag(rank);
				// Status 5 shows the time layout with a countdown from getUpCheck in one-second
				// steps instead of the HP bar; any other status shows HP against a fixed max of
				// 100.
				if (rank.getStatus() == 5) {
					holder.heros_spare_time_layout.setVisibility(View.VISIBLE);
					holder.heros_spare_hp_layout.setVisibility(View.GONE);
					final Holder h = holder;
			        // The timer is tied to this rank, but the row view is recycled; the tag on the
			        // time layout holds the hero now bound to the row, so ticks and finish only
			        // touch the row while it still shows the same hero ID. A recycled row cancels
			        // its earlier timers before new ones start.
			        CountDownTimer c = new CountDownTimer(rank.getUpCheck(), 1000) {  
			            public void onTick(long millisUntilFinished) {  
			            	Hero  hero =(Hero)h.heros_spare_time_layout.getTag();
			            	if(hero.getID().intValue()==rank.getID().intValue()){
				                h.heros_time.setText(Html.fromHtml("<font color='red'>"+Utils.getTime(millisUntilFinished)+"</font>"));
			            	}
			            }  

			            public void onFinish() {  
			            	Hero  hero =(Hero)h.heros_spare_time_layout.getTag();
			            	if(hero.getID().intValue()==rank.getID().intValue()){
				            	// When the countdown ends the hero goes back to status 1 with the
				            	// current time as its check time, and UPDATE redraws the list,
				            	// which rebinds the row to the HP bar.
				            	hero.setCheck(new Date(MConsCalculate.getCurrentTime()));
				            	hero.setStatus(1);
				            	handler.sendEmptyMessage(HeroMeSpareListActivity.this.UPDATE);
			            	}
			            }  
			        };  
			        holder.upTimer = c;
			        timers.add(c);
			        c.start();
				}else{
					holder.heros_spare_time_layout.setVisibility(View.GONE);
					holder.heros_spare_hp_layout.setVisibility(View.VISIBLE);
					holder.heros_spare_hp_pro.setMax(100);
					holder.heros_spare_hp_pro.setProgress(rank.getHp());
					holder.heros_spare_hp_pro.setText(String.format("%d/%d", rank.getHp(), 100));
				}
				// The hero ID in this tag lets the second timer tell whether the row still shows
				// the same hero, as the time layout's tag does for upTimer.
				holder.heros_spare_t_layout.setTag(rank.getID());
				if(rank.getTm()!=0){
					holder.heros_spare_t_layout.setVisibility(View.VISIBLE);
					holder.heros_spare_t_t.setVisibility(View.VISIBLE);
					final Holder h =holder;
					// Counts down to getTe minus the current time, ticking about once a second;
					// e.g. 90 000 ms left shows roughly 90 updates. On finish getTm is set to 0,
					// so the next bind hides the layout and starts no timer.
					CountDownTimer c = new CountDownTimer(rank.getTe().getTime()-MConsCalculate.getCurrentTime(), 1000) {

					     public void onTick(long millisUntilFinished) {
				          	if(h.heros_spare_t_layout.getTag().equals(rank.getID())){
								h.heros_spare_t_t.setText(Utils.getTime(millisUntilFinished));
				          	}
					     }

					     public void onFinish() {
					          	if(h.heros_spare_t_layout.getTag().equals(rank.getID())){
					          		rank.setTm(0);
					          		h.heros_spare_t_t.setVisibility(View.GONE);
					          	}
					     }
					  };
					  holder.tTimer = c;
					  timers.add(c);
					  c.start();
				}else{
					holder.heros_spare_t_layout.setVisibility(View.GONE);
				}
			}

			return v;
		}
	}

	/**
	 * Cached child views of one row, plus the two timers currently running for it so getView can
	 * cancel them when the row is rebound.
	 */
	class Holder {
		ImageView heros_spare_icon;
		TextView heros_spare_name;
		TextView heros_spare_status;
		TextView heros_spare_attack;
		TextView heros_spare_attack_command;
		TextView heros_spare_defen_command;
		TextView heros_spare_city;
		TextView heros_time;
		TextView heros_spare_t_t;
		HeroTalentView talent;
		public GameProgressBar heros_spare_hp_pro;
		LinearLayout heros_spare_time_layout;
		LinearLayout heros_spare_hp_layout; 
		LinearLayout heros_spare_t_layout; 
		CountDownTimer upTimer;
		CountDownTimer tTimer;
	}
}
