/*
 * Shows the player's heroes in a two-level expandable list, split into heroes in the current city
 * and all others, and drives hero actions from a long-press context menu. All work runs through
 * dispactch: onCreate posts GETHERO, which requests the hero list, and the UPDATEUI case parses
 * the reply into heros, regroups it with getHeros2 and binds a new HeroGroupAdpater. Menu picks
 * post SPARE, DELETE, TRAININT or TRAININT_S with the group in arg1 and the child in arg2. Those
 * cases confirm through a dialog, then send a command that carries HERO_T, HERO_T_S or 4975, codes
 * this switch also handles. The heros list, the grouped heros2 lists and transhero hold the same
 * Hero objects, so a field set in one case shows after the next adapter refresh. Every row holder
 * is kept in holders so that cancelTimers can stop all training countdowns when the list is
 * rebuilt or the activity is destroyed.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.CityInfo;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.Hero;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapTile;
import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.GameProgressBar;
import com.renlalia.widget.HeroTalentView;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeroMeListActivity extends CustomizeActivity implements OnChildClickListener{
	
	private ExpandableListView lv;
	private List<Hero> heros;	
	/**
	 * Hero picked in TRAININT or TRAININT_S; the dialog callback sends its ID, and cases HERO_T
	 * and 9 update whichever hero was picked last.
	 */
	Hero transhero;
	HeroGroupAdpater uAdapter;
	private User user;
	/**
	 * Message codes handled in dispactch; HERO_T_S (9) is matched by the literal case 9 below, and
	 * menu items 2 to 5 post TRAININT, TRAININT_S, SPARE and DELETE.
	 */
	private final int UPDATEUI=12;
	private final int GETHERO=1;
	private final int SPARE=2;
	private final int SPARE_OK=3;
	private final int DELETE=4;
	private final int CALLHERO = 5;
	private final int TRAININT = 6;
	private final int HERO_T = 7;
	private final int TRAININT_S = 8;
	private final int HERO_T_S = 9;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		user = getUser_2();
		setContentView(R.layout.hero_list2_layout);
		// The list is loaded only through the message loop, so the first screen is
		// hero_list2_layout with its progress bar shown until UPDATEUI hides it.
		handler.sendEmptyMessage(GETHERO);
	}
	@Override
	public void onDestroy() {
		// Stops every running row countdown before the holders go away, so no timer keeps writing
		// to views of a destroyed activity.
		cancelTimers();
		super.onDestroy();
	}
	@Override
	public void dispactch(Message msg,String[] strs) {
		final int group,child;
		 switch (msg.what) {
		case GETHERO:
			// Requests the hero list and passes UPDATEUI with it; the UPDATEUI case expects the
			// hero JSON in strs[0].
			Orderbroadcast.sendCommand(this,UPDATEUI,"userheros",1);
			break;
		case SPARE:
			final int g=msg.arg1;
			final int c=msg.arg2;
			final Hero s_hero = uAdapter.getChild(msg.arg1, msg.arg2);
			// A hero whose InCityID differs from its CityID, or whose status is 2 or 3, is refused
			// with a toast and no dialog; createCombat sets status 3, so a hero it handled is
			// refused here.
			if(s_hero.getInCityID()!=s_hero.getCityID() || s_hero.getStatus()==3 || s_hero.getStatus()==2){
				Utils.getToastShort(this, R.string.new_96).show();
				return;
			}
			String strPlus = getString(R.string.tex_2, s_hero.getName());
			CustomDialog.Builder b = new CustomDialog.Builder(this)
					.setTitle(getString(R.string.new_93)).setMessage(strPlus);
			b.setPositiveButton(
							getResources().getString(R.string.server_btnOK),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// 4975 is also a case of this switch, and that case posts
									// GETHERO, so the whole list is reloaded after activation; the
									// progress dialog stays up until UPDATEUI dismisses it.
									Orderbroadcast.sendCommand(4975,"activehero",s_hero.getID(),0);
									dialog.dismiss();
									progress.show();
								}
							});
			b.setNeutralButton(getResources().getString(R.string.server_btnCancel),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					}).create();
		    b.show();			
			break;
		case DELETE: //释放
			group=msg.arg1;
			child=msg.arg2;
			final Hero hero = uAdapter.getChild(msg.arg1, msg.arg2);
			// Same guard as SPARE: a hero away from its own city or with status 2 or 3 cannot be
			// released.
			if(hero.getInCityID()!=hero.getCityID() || hero.getStatus()==3 || hero.getStatus()==2)
			{
				Utils.getToastShort(this, R.string.new_96).show();
				return;
			}
			CustomDialog.Builder b1 = new CustomDialog.Builder(this)
					.setTitle(getString(R.string.new_94)).setMessage(getString(R.string.new_95,hero.getName()));
			b1.setPositiveButton(
							getResources().getString(R.string.server_btnOK),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The row is removed from the adapter's inner list before the
									// server is told; if that empties the group, the group stays
									// with zero children and getGroupView leaves its title unset.
									uAdapter.remove(group, child);
									// Passes the hero's InCityID, as stored on the hero, to the
									// user model.
									user.removeHero(hero.getInCityID());
									// Case 4275 only calls notifyDataSetChanged, so the removal
									// shows once the message loop gets to it.
									handler.sendMessage(handler.obtainMessage(4275));
									Orderbroadcast.sendCommand("firehero",hero.getID());
									dialog.dismiss();
								}
							}).setNeutralButton(
					getResources().getString(R.string.server_btnCancel),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					}).create();
		    b1.show();
			break;
		case UPDATEUI:
			// Timers belong to rows of the old list, and setContentView below replaces those
			// views, so all of them are cancelled and holders emptied first.
			cancelTimers();
			heros = (ArrayList<Hero>) JsonParseUtil.parse(strs[0], Hero.class);
			if(progress.isShowing())
				progress.dismiss();
			// With no heroes the whole screen switches to newplaydialog, showing the tribe icon
			// and a message; lv and uAdapter are not rebuilt on this path.
			if (heros == null || heros.size() == 0) {
				setContentView(R.layout.newplaydialog);
				ImageView iv = (ImageView)findViewById(R.id.img);
				iv.setImageDrawable(this.getGameResource().getTribeDrawableIc4(user.getTrideID()));
				TextView title = (TextView)findViewById(R.id.titel);
				title.setText(getString(R.string.str_72,getString(R.string.tex_63)));
				TextView content = (TextView)findViewById(R.id.content);
				content.setText(getString(R.string.str_75));
				return;
			}
			
			setContentView(R.layout.hero_list2_layout);
			lv = (ExpandableListView) findViewById(R.id.common_list);				
			user.setMapHero(heros);
			ProgressBar pb = (ProgressBar)findViewById(R.id.progress_bar);
			pb.setVisibility(View.GONE);
			// getHeros2 refills the same heros2 object each call, so the adapter built on the next
			// line holds the same lists stored in heros2.
			heros2 = getHeros2();
			if(uAdapter==null) {
				uAdapter = new HeroGroupAdpater(getHeros2());
			} else {
				uAdapter = new HeroGroupAdpater(getHeros2());
			}
			lv.setAdapter(uAdapter);	
			lv.setOnChildClickListener(this);
			// Only child rows get a menu: for a group row the packed child index is -1 and nothing
			// is added.
			lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenuInfo menuInfo) {
					ExpandableListView.ExpandableListContextMenuInfo info =
						(ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
					int type = ExpandableListView.getPackedPositionType(info.packedPosition);
					int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
					int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
					if (child >= 0) {
						final Hero gc = uAdapter.getChild(group, child);
						 menu.setHeaderTitle(gc.getName());
						 menu.add(0, 0, 0, getString(R.string.str_62));
						 menu.add(0, 1, 1, getString(R.string.str_61));
						 // Training items 2 and 3 are offered only while Tm is 0; a hero with a
						 // running countdown cannot start another.
						 if(gc.getTm().intValue()==0){
							 menu.add(0, 2, 2, getString(R.string.tex_19));
							 menu.add(0, 3, 3, getString(R.string.tex_20));
						 }
						 menu.add(0, 4, 4, getString(R.string.new_93));
					     menu.add(0, 5, 5, getString(R.string.new_94));
					}
				}				
			});	
			// Every group is expanded after binding, so both city groups open with all heroes
			// visible.
			for(int i=0;i<uAdapter.getGroupCount();i++)
			{
				lv.expandGroup(i);
			}
			break;
		case 4875:
			// Applies a stat update only when exactly five numbers arrive: hero ID, attack, attack
			// bonus, defence bonus, research. Every hero in heros with that ID is updated, and the
			// adapter's groups hold the same objects.
			if(strs.length==5){
				final int heroId = Integer.valueOf(strs[0]);
				final int ack = Integer.valueOf(strs[1]);
				final int da = Integer.valueOf(strs[2]);
				final int ad = Integer.valueOf(strs[3]);
				final int re = Integer.valueOf(strs[4]);
				for(Hero h:heros){
					if(h.getID()==heroId){
						h.setAttack(ack);
						h.setAttBonus(da);
						h.setDefBonus(ad);
						h.setResearch(re);
					}
				}
			}
			break;
		case 4175:
			uAdapter.notifyDataSetChanged();
			break;
		case 4275:
			uAdapter.notifyDataSetChanged();
			break;
		case 403:
			// Takes the hero stored under "_update_hero" and copies only its Ep into the first
			// hero in heros with the same ID; with no cached hero the list is refreshed unchanged.
			Hero h = (Hero)CacheMgr.getCache("_update_hero");
			if(h!=null){
				for(int i=0;i<heros.size();i++){
					if(h.getID().intValue() == heros.get(i).getID().intValue()){
						heros.get(i).setEp(h.getEp());
						break;
					}
				}
			}
			uAdapter.notifyDataSetChanged();
			break;
		case 4975:
			handler.sendEmptyMessage(GETHERO);
			break;
		case CALLHERO:
			// Builds the march for the chosen hero through createCombat, which also sets that
			// hero's status to 3, and converts it to JSON.
			CombatQueue queue = createCombat(uAdapter.getChild(msg.arg1, msg.arg2));
			String data = JsonParseUtil.conventObjectToJson(queue);
			break;
		case TRAININT:
			group=msg.arg1;
			child=msg.arg2;
			// Stored in the field because the dialog callback and the later HERO_T reply both need
			// it after this case returns.
			transhero = uAdapter.getChild(msg.arg1, msg.arg2);
			String strPlus1 = getString(R.string.tex_21);
			CustomDialog.Builder b3 = new CustomDialog.Builder(this)
			.setTitle(getString(R.string.tex_19)).setMessage(strPlus1);
			b3.setPositiveButton(
			getResources().getString(R.string.server_btnOK),
			new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	
				// Sends training type 1 for the hero and passes HERO_T, the case that applies the
				// result.
				Orderbroadcast.sendCommand(HeroMeListActivity.this,HERO_T,"traininghero",transhero.getID(),1);
				dialog.dismiss();
			}
			});
			b3.setNeutralButton(
			getResources().getString(R.string.server_btnCancel),
			new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
			int whichButton) {
				dialog.cancel();
			}
			}).create();
			b3.show();
			break;
		case HERO_T:
			// On "ok" the hero gains 2000 exp and Tm 1, and its end time is set 28,800,000 ms
			// (eight hours) after the current time; the refresh rebinds the row, whose Tm is now
			// non-zero, so it starts a countdown.
			if(strs[0].equals("ok"))
			{
				transhero.setTm(1);
				transhero.setExp(transhero.getExp()+2000);
				//读条完成的时间
				transhero.setTe(new Date(MConsCalculate.getCurrentTime()+28800000));
				uAdapter.notifyDataSetChanged();
			}else
			{
				// Any other reply resets Tm to 0; a toast appears only when a second value equal
				// to "-59" is present.
				transhero.setTm(0);
				if(strs.length>=2)
				{
					if(strs[1].equals("-59")){
						Toast.makeText(this, getString(R.string.tex_34,getString(R.string.tex_37)), Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		// Same handling as HERO_T for type 2 training, but with 3000 exp and Tm 2.
		case 9:
			if(strs[0].equals("ok"))
			{
				transhero.setExp(transhero.getExp()+3000);
				transhero.setTm(2);
				transhero.setTe(new Date(MConsCalculate.getCurrentTime()+28800000));
				uAdapter.notifyDataSetChanged();
			}else
			{
				transhero.setTm(0);
				if(strs.length>=2)
				{
					if(strs[1].equals("-59")){
						Toast.makeText(this, getString(R.string.tex_34,getString(R.string.tex_37)), Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case TRAININT_S:
			group=msg.arg1;
			child=msg.arg2;
			transhero = uAdapter.getChild(msg.arg1, msg.arg2);
			strPlus1 = getString(R.string.tex_22);
			b3 = new CustomDialog.Builder(this)
			.setTitle(getString(R.string.tex_20)).setMessage(strPlus1);
			b3.setPositiveButton(
			getResources().getString(R.string.server_btnOK),
			new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	
				// Type 2 training passes HERO_T_S, which is case 9 above.
				Orderbroadcast.sendCommand(HeroMeListActivity.this,HERO_T_S,"traininghero",transhero.getID(),2);
				dialog.dismiss();
				
			}
			});
			b3.setNeutralButton(
			getResources().getString(R.string.server_btnCancel),
			new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
			int whichButton) {
				dialog.cancel();
			}
			}).create();
			b3.show();
			break;
		}		
	}	
	
	/**
	 * Adapter over the lists built by getHeros2: each outer entry is a group and each inner entry
	 * a hero row. It reads serverList directly, so remove and any refill of heros2 show after
	 * notifyDataSetChanged.
	 */
	class HeroGroupAdpater extends BaseExpandableListAdapter{
		private ArrayList<ArrayList<Hero>> serverList;
		private LayoutInflater mChildInflater;
		private LayoutInflater mGroupInflater;
		public HeroGroupAdpater(ArrayList<ArrayList<Hero>> serverList)
		{
			this.serverList = serverList;
			mChildInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mGroupInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getGroupCount() {
			return serverList.size();
		}

		public int getChildrenCount(int groupPosition) {
			return serverList.get(groupPosition).size();
		}

		public ArrayList<Hero> getGroup(int groupPosition) {
			return serverList.get(groupPosition);
		}

		public Hero getChild(int groupPosition, int childPosition) {
			return serverList.get(groupPosition).get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		public boolean hasStableIds() {
			return false;
		}
		/**
		 * 将数据从下表为g，c删除
		 * */
		public void remove(int g,int c)
		{
			// Removes by index c from group g; positions come from the list's packed position, so
			// they match the row the menu was opened on.
			serverList.get(g).remove(c);
		}
		
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if(convertView == null)
			{
				convertView = mGroupInflater.inflate(R.layout.expandable_group, null);
			}
			TextView title = (TextView)convertView.findViewById(R.id.group_name);
			ImageView icon = (ImageView)convertView.findViewById(R.id.group_icon);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,50);
			// The group title is taken from its first hero: n_16 if that hero's InCityID is the
			// current city, otherwise n_17. An empty group keeps whatever the recycled view
			// showed.
			if (serverList.size() > 0 && serverList.get(groupPosition).size() > 0) {
				int cityId = serverList.get(groupPosition).get(0).getInCityID();
				String name;
				if (cityId == user.getCurrentCity()) {
					name = getResources().getString(R.string.n_16);
				} else {
					name = getResources().getString(R.string.n_17);
				}
				title.setText(name);
				// The arrow points up while the group is collapsed and down while it is expanded.
				if(isExpanded==false)
					icon.setBackgroundResource(R.drawable.qa_arrow_up);
				else
					icon.setBackgroundResource(R.drawable.qa_arrow_down);
			}
			
			
			return convertView;
		}

		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View v, ViewGroup parent) {
			final Holder holder;
			// Each newly inflated row adds its holder to holders, which is how cancelTimers
			// reaches every row's countdown; recycled rows reuse their holder and are not added
			// again.
			if (v == null) {
				v = mChildInflater.inflate(R.layout.heros_active_row, null);
				holder = new Holder();
				holders.add(holder);
				holder.heros_active_hp_puls = (ImageView)v.findViewById(R.id.heros_active_hp_puls);
				holder.heros_active_icon = (ImageView)v.findViewById(R.id.heros_active_icon);				
				holder.heros_active_name = (TextView) v.findViewById(R.id.heros_active_name);
				holder.heros_active_city_type = (TextView)v.findViewById(R.id.heros_active_city_type);
				holder.heros_active_city_name = (TextView)v.findViewById(R.id.heros_active_city_name);
				holder.heros_active_type = (TextView)v.findViewById(R.id.heros_active_type);
				holder.talent = (HeroTalentView)v.findViewById(R.id.heros_active_htv);
				holder.heros_active_t_t = (TextView)v.findViewById(R.id.heros_active_t_t);
				holder.heros_active_type_lin=(LinearLayout)v.findViewById(R.id.heros_active_type_lin);

				holder.heros_active_hp_pro = (GameProgressBar)v.findViewById(R.id.heros_active_hp_pro);
				holder.heros_active_exp_pro = (GameProgressBar)v.findViewById(R.id.heros_active_exp_pro);
				
			
				v.setTag(holder);
			} else{
				holder = (Holder)v.getTag();
			}				
			final Hero rank = getChild(groupPosition, childPosition);
			// A recycled row may still run a countdown for the hero it showed before, so that
			// timer is stopped before the row is bound again.
			if(holder.timer!=null){
				holder.timer.cancel();
				holder.timer=null;
			}
			String hName;
			// Quality 5 wraps the name and level text in a coloured font tag; heroes in the
			// current city also get a red asterisk in front.
			if(rank.getQuality()==5){
				hName = "<font  color='#871F78'>"+getString(R.string.new_61, rank.getName(), rank.getRealLevel())+"</font>";
			}else{
				hName=getString(R.string.new_61, rank.getName(), rank.getRealLevel());
			}
		    if(rank.getInCityID()==user.getCurrentCity()){
		    	holder.heros_active_name.setText(Html.fromHtml("<font color='red'>*</font> "+hName));
		    } else{
			    holder.heros_active_name.setText(Html.fromHtml(hName));
			}
		    CityInfo city = user.getCityInfo();
		    // The city label depends on whether the hero's CityID equals the tile ID of the user's
		    // current CityInfo.
		    if(rank.getCityID()==city.getTileID()){
		    	holder.heros_active_city_type.setText(getString(R.string.new_56));
		    }else{
		    	holder.heros_active_city_type.setText(getString(R.string.new_70));
		    }
		    
		    holder.talent.setTalent(rank.getTalent());
		    
			holder.heros_active_icon.setImageDrawable(getGameResource().getHeroAvatar(rank.getM()));
			String cityName="";
			// If the user has no city with the hero's CityID, the name is blank but the
			// coordinates are still shown.
			final CityInfo ci = user.getCityInfo(rank.getCityID());
			if (ci != null) {
				cityName = ci.getName();
			}
			holder.heros_active_city_name.setText(HeroMeListActivity.this.getString(R.string.new_76, cityName,WorldMapTile.getX(rank.getCityID()),WorldMapTile.getY(rank.getCityID())));
			
			// Both tags are set to the hero ID on every bind, so a timer whose row was later
			// rebound to another hero sees a different tag and does nothing.
			holder.heros_active_type_lin.setTag(rank.getID());
			holder.heros_active_t_t.setTag(rank.getID());
			// Tm 0 shows the status text (red for status 4) and hides the countdown; any other Tm
			// shows the training label and a live countdown.
			if(rank.getTm().intValue()==0){
				holder.heros_active_type.setText(getString(Hero.getHeroType(rank.getStatus())));
				if(rank.getStatus()==4)
				{
					holder.heros_active_type.setTextColor(Color.RED);
				}
				holder.heros_active_t_t.setVisibility(View.GONE);					
			}else{
				holder.heros_active_type.setText(R.string.tex_38);
				holder.heros_active_t_t.setVisibility(View.VISIBLE);
				final Holder h = holder;
				// A new timer starts on every bind of a training row, and the row's previous timer
				// is cancelled first. Each timer also checks the row's tag against its own hero ID.
				CountDownTimer c = new CountDownTimer(rank.getTe().getTime()-MConsCalculate.getCurrentTime(), 1000) {
					public void onTick(long millisUntilFinished) {
						if(!h.heros_active_type_lin.getTag().equals(rank.getID()))
						{
							return;
						}
						h.heros_active_t_t.setText(Utils.getTime(millisUntilFinished));
					}
					public void onFinish() {
						if(!h.heros_active_t_t.getTag().equals(rank.getID()))
						{
							return;
						}
						// On finish the hero's Tm goes back to 0 in the shared Hero object, so
						// later binds show its status without a timer.
						rank.setTm(0);
						h.heros_active_t_t.setVisibility(View.GONE);					
						h.heros_active_type.setText(getString(Hero.getHeroType(rank.getStatus())));
						
					}
				};
				c.start();
				holder.timer = c;
			}
		   
			// Exp bars show progress within the current level. For example, with exp 1500,
			// levelToExp(level) 1000 and getNextLevelExp 2000, currentExp is 500, nextExp is 1000,
			// and the bar shows 50 and "500/1000".
			int currentExp = rank.getExp()-Hero.levelToExp(rank.getLevel());
			int nextExp = rank.getNextLevelExp()-Hero.levelToExp(rank.getLevel());

			// HP is shown against a fixed maximum of 100.
			holder.heros_active_hp_pro.setProgress(rank.getHp());
			holder.heros_active_hp_pro.setText(String.format("%d/%d", rank.getHp(),100));
			holder.heros_active_exp_pro.setProgress((int) ((float) currentExp / nextExp * 100));
			holder.heros_active_exp_pro.setText(String.format("%d/%d", currentExp,nextExp));
			
			return v;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = 
			(ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		// Item IDs match those added in the context menu: 0 and 1 open detail activities with
		// request codes 18 and 19, and 2 to 5 post messages with the group and child.
		if(item.getItemId()==0)
		{
			Hero hero = uAdapter.getChild(group, child);
			Intent intent = new Intent(); 					
			intent.setClass(HeroMeListActivity.this, HeroMeActivity.class); 
			intent.putExtra("hero", hero);			
			this.startActivityForResult(intent, 18); 
		}else if(item.getItemId()==1)
		{
			Hero hero = uAdapter.getChild(group, child);
			Intent intent = new Intent(); 					
			intent.setClass(HeroMeListActivity.this, HeroCultureActivity.class); 
			intent.putExtra("hero", hero);			
			this.startActivityForResult(intent, 19); 
		}else if(item.getItemId()==4)
		{
			handler.obtainMessage(SPARE, group, child).sendToTarget();
		}
		else if(item.getItemId()==5){
			handler.obtainMessage(DELETE, group, child).sendToTarget();
		}else if(item.getItemId()==2)
		{
			handler.obtainMessage(TRAININT, group, child).sendToTarget();
		}else if(item.getItemId()==3)
		{
			handler.obtainMessage(TRAININT_S, group, child).sendToTarget();
		}
		return super.onContextItemSelected(item);
	}
	
	
	/**
	 * Views of one hero row plus the countdown currently running for it; timer is replaced on each
	 * bind and cleared by cancelTimers.
	 */
	class Holder{
		ImageView heros_active_hp_puls;
		ImageView heros_active_icon;
		TextView heros_active_name;
		TextView heros_active_city_type;
		TextView heros_active_city_name;
		TextView heros_active_type;
		LinearLayout heros_active_type_lin;
		TextView heros_active_t_t;
		HeroTalentView talent;
		CountDownTimer timer;
		
		public GameProgressBar heros_active_hp_pro;
		public GameProgressBar heros_active_exp_pro;
	}
	
	EditText et;
	
	/**
	 * Builds the adapter's two-level list. Group 0 holds every hero whose InCityID equals the
	 * current city. The last group holds every other hero. The same list
	 * object is cleared and refilled, so the adapter built from an earlier call sees the new
	 * contents.
	 */
	private ArrayList<ArrayList<Hero>> getHeros2()
	{
		if(heros2==null)
			heros2 = new ArrayList<ArrayList<Hero>>();
		else
			heros2.clear();
		// All heroes in the current city share one group; the next loop keeps only heroes
		// outside the current city.
		ArrayList<Hero> cur = new ArrayList<Hero>();
		// Two passes over heros keep each hero's order within its group; the first group present
		// decides the index, so when no hero is in the current city the other heroes are group 0.
		for(Hero h:heros){
			if(h.getInCityID() == user.getCurrentCity()){
				cur.add(h);
			}
		}
		if(!cur.isEmpty())
			heros2.add(cur);
		ArrayList<Hero> hs = new ArrayList<Hero>();
		for(Hero h:heros){
			if(h.getInCityID() != user.getCurrentCity()){
				hs.add(h);
			}
		}
		if(!hs.isEmpty())
			heros2.add(hs);
		return heros2;
	}
	
	private ArrayList<ArrayList<Hero>> heros2;
	
	/**
	 * Filled only by getChildView as rows are inflated and emptied only by cancelTimers.
	 */
	private final List<Holder> holders = new ArrayList<Holder>();
	
	private void cancelTimers() {
		for (Holder hd : holders) {
			if (hd.timer != null)
				hd.timer.cancel();
		}
		// Clearing lets the holders of the replaced views be dropped; holders of new rows are
		// added as they are inflated.
		holders.clear();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// A tap on a hero opens the same HeroMeActivity with request code 18 as menu item 0.
		Hero hero = uAdapter.getChild(groupPosition, childPosition);
		Intent intent = new Intent(); 					
		intent.setClass(HeroMeListActivity.this, HeroMeActivity.class); 
		intent.putExtra("hero", hero);			
		this.startActivityForResult(intent, 18); 
		return false;
	}
	
	private CombatQueue createCombat(Hero hero)
	{
		CombatQueue cq = new CombatQueue();
		CombatQueue queue = new CombatQueue();
		// The march goes from the hero's InCityID tile to its CityID tile, with march type 16 and
		// travel time from Combats for the hero's tribe speed and the tournament square level.
		queue.setMarchType(16);
		int turnier_stufe = Combats.getTournamentSquareLevel();
		Point to = new Point(WorldMapTile.getX(hero.getCityID()),WorldMapTile.getY(hero.getCityID()));
		Point from = new Point(WorldMapTile.getX(hero.getInCityID()),WorldMapTile.getY(hero.getInCityID()));
		int seconds = Combats.getTimeQuotientTurnier(from, to, Hero.getSpeed(hero.getTribeId()), turnier_stufe);
		// Seconds are widened to long before the multiply: for example 3,000,000 seconds gives
		// 3,000,000,000 ms, above the int maximum of 2,147,483,647.
		Date arrivelTime = new Date(
				MConsCalculate.getCurrentTime() + (long)((long)seconds * 1000));

		queue.setHeroID(hero.getID());
		queue.setTroops("");
		queue.setResources("0|0|0|0");
		queue.setCompleted(false);
		queue.setUpkeep(0);
		queue.setArrivalTime(new Date(arrivelTime.getTime()));
		queue.setCatapults("");
		queue.setSpyIntoType(0);
		queue.setID(0);
		queue.setToCityID(hero.getCityID());
		queue.setFromCityID(hero.getInCityID());
		// Marks the hero with status 3, which SPARE and DELETE refuse.
		hero.setStatus(3);
		return queue;
	}
	
	
}
