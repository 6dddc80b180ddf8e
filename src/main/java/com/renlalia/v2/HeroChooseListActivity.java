/*
 * Shows a list of candidate heroes for the user's current city and lets the user recruit one. On
 * creation, a chain of handler messages runs: first a luck-index request, then a hero-list request
 * whose reply string is parsed into Hero objects, and then the screen is rebuilt with luck stars,
 * a countdown bar, the list and a timer. Tapping a row opens HeroMeActivity with request code 18,
 * and its result starts a recruit request; a successful recruit reloads the list. The countdown's
 * finish, the refresh dialog and a successful recruit all lead back to the herosincoll request,
 * and the fields heros, remainTime, luckindex and chooseId carry state between these steps.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.AdvancedCountTimer;
import com.renlalia.client.Hero;
import com.renlalia.client.TaskItem;
import com.renlalia.client.User;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every step runs through dispactch, keyed by msg.what. Each constant below serves both as a
 * message sent to the handler and as the code passed to Orderbroadcast.sendCommand, and the case
 * with the same value reads the reply in strs.
 */
public class HeroChooseListActivity extends CustomizeActivity{
	private User user;
	private ListView lv;
	private List<Hero> heros=new ArrayList<Hero>();
	/**
	 * Case that parses a herosincoll reply and rebuilds the whole screen.
	 */
	private final int UPDATEUI=12;
 	private final int GETHERO=1;
 	private final int GLODREFRESHHERO=13;
 	private final int RECRUITHERO=14;
 	private final int RECRUITHERO_OK=15;
 	
 	private final int GETLUCKINDEX=16;
 	private final int GETLUCKINDEXOk=17;
 	
    /**
     * Pattern from R.string.new_86, filled in onTick with the remaining time.
     */
    private String timeFormat;
 	private TextView heroTime;
 	/**
 	 * Minutes left on the countdown, taken from the first '@' field of a herosincoll reply.
 	 */
 	private int remainTime=0;
 	/**
 	 * Id of the hero picked in HeroMeActivity; -1 means nothing has been picked, so RECRUITHERO
 	 * sends no request.
 	 */
 	private int chooseId=-1;
 	/**
 	 * Number of luck stars to light, from 1 to 5. It stays at 1 if the luckindex reply is "err".
 	 */
 	private int luckindex=1;
 	
 	/**
 	 * The current countdown; GETHERO and GLODREFRESHHERO cancel it before asking for a new list.
 	 */
 	private AdvancedCountTimer upAt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hero_choose_list);
		user=getUser_2();
	 	
		lv=(ListView)findViewById(R.id.hero_choose_lv);
		heroTime=(TextView)findViewById(R.id.hero_choose_time);
	    timeFormat=this.getResources().getString(R.string.new_86);
	    
		// Starts the chain GETLUCKINDEX → GETLUCKINDEXOk → GETHERO → UPDATEUI, so the luck index
		// is known before the list is drawn.
		handler.sendEmptyMessage(GETLUCKINDEX);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 18 matches the startActivityForResult call in the row click listener. A missing
		// extra gives -1, which RECRUITHERO then ignores.
		if(requestCode==18 && resultCode==RESULT_OK&&data!=null){
			 chooseId=data.getIntExtra("heroId", -1);
			 handler.sendEmptyMessage(RECRUITHERO);
		 }
	}
	/**
	 * Asks for confirmation before a refresh. Only the positive button sends GLODREFRESHHERO, and
	 * the neutral button just closes the dialog.
	 */
	public void myAlertDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(getString(R.string.msg_184));

        alert.setPositiveButton(getString(R.string.send_mail), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            	handler.sendEmptyMessage(GLODREFRESHHERO);
            }
        }).setMessage(getResources().getString(R.string.new_87));
        alert.setNeutralButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            	dialog.cancel();
            }
        });
        alert.show();
    }
	@Override
	public void dispactch(Message msg, String[] strs) {
		switch(msg.what){
		case GETHERO:
			if(upAt!=null)upAt.cancel();
			// Second argument "0" is the plain list request; GLODREFRESHHERO sends the same
			// command with "1".
			Orderbroadcast.sendCommand(this, UPDATEUI, "herosincoll",new Object[]{user.getCurrentCity(),"0"});
			break;
		case UPDATEUI:
			// On "err" the parse is skipped, but the UI is still rebuilt from the previous heros
			// and remainTime. Only code "-8" shows a toast.
			if(!strs[0].equals("err")){
				Analysis(strs[0]);
			}else {
				if(strs[1].equals("-8")){
					Utils.getToastShort(this, getString(R.string.loading_85)).show();
				}
			}
			
			Drawable d=getResources().getDrawable(R.drawable.rating_1);
			//星级
			ImageView iv = null;
			// Cases fall through with no break, so luckindex n lights stars n down to 1. For
			// example, 3 lights ratingBar3, ratingBar2 and ratingBar1, and a value outside 1–5
			// lights none.
			switch(luckindex){
			case 5:
				 iv=(ImageView)findViewById(R.id.ratingBar5);
				iv.setImageDrawable(d);
			case 4:
			    iv=(ImageView)findViewById(R.id.ratingBar4);
				iv.setImageDrawable(d);
			case 3:
				iv=(ImageView)findViewById(R.id.ratingBar3);
				iv.setImageDrawable(d);
			case 2:
				iv=(ImageView)findViewById(R.id.ratingBar2);
				iv.setImageDrawable(d);
			case 1:
				iv=(ImageView)findViewById(R.id.ratingBar1);
				iv.setImageDrawable(d);
			}
			ProgressBar pb=(ProgressBar)findViewById(R.id.hero_choose_pb);
			pb.setVisibility(View.GONE);
			pb=(ProgressBar)findViewById(R.id.hero_choose_pb2);
			// The bar counts elapsed minutes out of 480. With remainTime 120 the progress is 480 −
			// 120 = 360.
			pb.setMax(480);
			pb.setProgress(480-remainTime);
			
		 	   
			// A new adapter and new listeners are set on every UPDATEUI, so the list always shows
			// the latest parsed heros.
			lv.setAdapter(new UserRankAdapter(HeroChooseListActivity.this,heros));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 public void onItemClick(AdapterView<?> parent, View view,
				          int position, long id) {
					 Hero hero = (Hero) parent.getItemAtPosition(position);
					  Intent intent=new Intent();;
					  intent.setClass(HeroChooseListActivity.this, HeroMeActivity.class);
					  intent.putExtra("hero", hero);
					  intent.putExtra("type", "choose");
					  startActivityForResult(intent, 18);
				  }
		       });
			ImageView iv_btn=(ImageView)findViewById(R.id.hero_choose_btn);
			iv_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myAlertDialog();
				}
			});
			// An existing timer under this key is reused, and a new one is created and started
			// only when none is found. remainTime is in minutes, so 120 becomes 120·60·1000 =
			// 7,200,000 ms.
			upAt=AdvancedCountTimer.mapTD.get("hero_remain"+user.getCurrentCity());
			if(upAt==null){
				upAt=new AdvancedCountTimer(remainTime*60*1000L, "hero_remain"){
	                @Override
	                public void onTick(long millisUntilFinished){
	                	heroTime.setText(String.format(timeFormat, Utils.getTime(millisUntilFinished)));
	                }
	                @Override
	                public void onFinish(){
	                	// When the countdown ends, the list is requested again, which leads back
	                	// to UPDATEUI.
	                	handler.sendEmptyMessage(GETHERO);
	                }
	            };
	            upAt.start();
			}
			break;
		case GLODREFRESHHERO:
			if(upAt!=null)upAt.cancel();
			Orderbroadcast.sendCommand(this, UPDATEUI, "herosincoll",new Object[]{user.getCurrentCity(),"1"});
			break;
		case RECRUITHERO:
			// Does nothing unless onActivityResult has stored a hero id.
			if(chooseId!=-1){
				Orderbroadcast.sendCommand(this, RECRUITHERO_OK, "recruithero",new Object[]{user.getCurrentCity(),chooseId});
			}
			break;
		case RECRUITHERO_OK:
			// On success, task 18 in the user's task map, if present, gets status 3 both on the
			// server and locally, and is then removed so it is not updated again. After that the
			// list is reloaded.
			if(strs[0].equals("ok")){
				Utils.getToastShort(this, R.string.new_89).show();
				Map<Integer,TaskItem> map = user.getTaskMap();
				if (map != null) {
					TaskItem task = map.get(18);
					if(task!=null){
						Orderbroadcast.sendCommand("updatetaskstatus",task.getTaskID(),3);
						task.setTaskStatus(3);
						map.remove(18);
					}
					
				}
				handler.sendEmptyMessage(GETHERO);
			}else if(strs[0].equals("err")){
				// Only error code "-54" gives feedback; other errors are silent.
				if(strs[1].equals("-54")){
					Utils.getToastShort(this, R.string.tex_51).show();;
				}
			}
			break;
			
		case GETLUCKINDEX:
			
			String str="1";
			Utils.debug("xxxxx:"+str);
			
			// The reply comes back under GETLUCKINDEXOk.
			Orderbroadcast.sendCommand(this, GETLUCKINDEXOk, "luckindex", new Object[]{"1"});
			break;
		case GETLUCKINDEXOk:
			
			Utils.debug("............"+strs[0]);
			if(strs[0].equals("err")){
			
			}else{
				// parseInt throws on any reply that is neither "err" nor a whole number. On "err",
				// the previous luckindex is kept and the list is still requested.
				luckindex=Integer.parseInt(strs[0]);
			}
			handler.sendEmptyMessage(GETHERO);
			break;
		}
	}
	/**
	 * The reply has the form "minutes@hero|hero|…". For example, "120@a|b" sets remainTime to 120
	 * and parses "a" and "b" as heroes. A null or empty string returns early and leaves remainTime
	 * and heros unchanged.
	 */
	private void Analysis(String str){
		Utils.debug("............"+str);
		if (str == null || str.equals("")) {
			return;
		}
		String[] tmp = str.split("@");
		// Integer.valueOf throws NumberFormatException if the first field is not a number.
		remainTime=Integer.valueOf(tmp[0]);
		// The list is replaced, not appended to. A reply with no '@' part therefore leaves an
		// empty list.
		heros=new ArrayList<Hero>();
		if(tmp.length>=2){
			String[] strs= tmp[1].split("\\|");
			for(String s:strs){
				Hero h=strLineToHero(s);
				// Lines with fewer than nine fields come back null and are dropped rather than
				// shown.
				if(h!=null)heros.add(h);
				
			}
		}
		return;
	}
	/**
	 * Fields are read by position, 0–8. Any extra fields are ignored, and a non-numeric value in a
	 * numeric slot throws.
	 */
	private Hero strLineToHero(String line) {
		String[] strs=line.split("\\,");
		if(strs.length<9)return null;
		Hero h=new Hero();
//		1001,上将苏全忠,1,1,85,35,10,9,22
		h.setID(Integer.valueOf(strs[0]));
		h.setName(strs[1]);
		h.setM(Integer.valueOf(strs[2]));
		h.setTalent(Double.valueOf(strs[3]));
		h.setMaxAttack(Integer.valueOf(strs[4]));
		h.setMaxAttBonus(Integer.valueOf(strs[5]));
		h.setMaxDefBonus(Integer.valueOf(strs[6]));
		h.setMaxResearch(Integer.valueOf(strs[7]));
		h.setSkill(Long.valueOf(strs[8]));
		// Everything not sent by the server gets starting values: level 0, exp 0, hp 100,
		// inactive, and placed in the user's current city.
		h.setLevel(0);
		h.setExp(0);
		h.setHp(100);
		h.setCityID(user.getCurrentCity());
		h.setInCityID(user.getCurrentCity());
		h.setActive(false);
		h.setAttack(0);
		h.setAttBonus(0);
		h.setDefBonus(0);
		h.setResearch(0);
		h.setUserID(user.getUserID());
		h.setQuality(0);
		return h;
	}
	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	class Holder {
        public LinearLayout heros_spare_hp_layout;

        ImageView heros_spare_icon,hero_txt_talent_1,hero_txt_talent_2,hero_txt_talent_3,hero_txt_talent_4;
        ImageView hero_txt_talent_5;
        TextView heros_spare_name,heros_spare_status,heros_spare_attack,heros_spare_city,heros_spare_attack_command;
        TextView heros_spare_defen_command;
        
        
        
    }
	/**
	 * Builds one row per candidate hero, showing name and level, talent stars, stat maxima and an
	 * avatar.
	 */
	class UserRankAdapter extends ArrayAdapter<Hero> {

        protected LayoutInflater mInflater;

        public UserRankAdapter(Context context, List<Hero> objects) {
            super(context, R.layout.heros_spare_row, objects);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup pParent) {
        	Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.heros_spare_row, null);
                holder = new Holder();
                
                holder.heros_spare_icon = (ImageView)convertView.findViewById(R.id.heros_spare_icon);
                holder.heros_spare_name = (TextView)convertView.findViewById(R.id.heros_spare_name);
                holder.heros_spare_status = (TextView)convertView.findViewById(R.id.heros_spare_status);
                holder.heros_spare_attack = (TextView)convertView.findViewById(R.id.heros_spare_attack);
                
                holder.hero_txt_talent_5 = (ImageView)convertView.findViewById(R.id.hero_txt_talent_5);
                holder.hero_txt_talent_4 = (ImageView)convertView.findViewById(R.id.hero_txt_talent_4);
                holder.hero_txt_talent_3 = (ImageView)convertView.findViewById(R.id.hero_txt_talent_3);
                holder.hero_txt_talent_2 = (ImageView)convertView.findViewById(R.id.hero_txt_talent_2);
                holder.hero_txt_talent_1 = (ImageView)convertView.findViewById(R.id.hero_txt_talent_1);
                // Stores each star's inflated drawable in its own tag; the reset loop below reads
                // it back.
                for (ImageView star : new ImageView[]{holder.hero_txt_talent_1, holder.hero_txt_talent_2, holder.hero_txt_talent_3, holder.hero_txt_talent_4, holder.hero_txt_talent_5}) {
                    star.setTag(star.getDrawable());
                }
                
                holder.heros_spare_city = (TextView)convertView.findViewById(R.id.heros_spare_city);
                holder.heros_spare_attack_command = (TextView)convertView.findViewById(R.id.heros_spare_attack_command);
                holder.heros_spare_defen_command = (TextView)convertView.findViewById(R.id.heros_spare_defen_command);
               
                
                holder.heros_spare_hp_layout=(LinearLayout)convertView.findViewById(R.id.heros_spare_hp_layout);
                
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Every star view is first set back to the drawable it had when inflated, so a recycled
            // row does not keep stars or a half star from a hero shown in it before.
            for (ImageView star : new ImageView[]{holder.hero_txt_talent_1, holder.hero_txt_talent_2, holder.hero_txt_talent_3, holder.hero_txt_talent_4, holder.hero_txt_talent_5}) {
                star.setImageDrawable((Drawable) star.getTag());
            }
            Hero rank = (Hero) getItem(position);
            holder.heros_spare_name.setText(getString(R.string.new_61,rank.getName(),rank.getLevel()));
            holder.heros_spare_status.setVisibility(View.GONE);
           boolean rating=false; 
           // The talent is mapped to half-star steps. For example, talent 1.5 gives 15 − 10 = 5,
           // which is odd, so a half star is added.
           if(((int)((rank.getTalent()*10-10))%2!=0)){
        	   rating=true;
           }
           // Full stars are the step count halved with integer division: 5 / 2 = 2 full stars.
           int rating_num=(int)(rank.getTalent()*10-10)/2;
           Drawable d=getResources().getDrawable(R.drawable.rating_1);
           ImageView iv = null;;
        	  // Cases fall through. Each lights its star, and the first case reached with a half
        	  // star due picks the slot just above the full stars. With talent 1.5, case 2 lights
        	  // stars 2 and 1 and picks slot 3, and case 0 then sets it to rating_3.
        	  switch(rating_num){
        	  case 5:
        		  holder.hero_txt_talent_5.setImageDrawable(d);
        	  case 4:
        		  holder.hero_txt_talent_4.setImageDrawable(d);
        		  if(rating){
        			  iv=holder.hero_txt_talent_5;
        			  }
        	  case 3:
        		  holder.hero_txt_talent_3.setImageDrawable(d);
        		  if(rating && iv==null){
        			  iv=holder.hero_txt_talent_4;
        			  }
        	  case 2:
        		  holder.hero_txt_talent_2.setImageDrawable(d);
        		  if(rating && iv==null){
        			  iv=holder.hero_txt_talent_3;
        			  }
        	  case 1:
        		  holder.hero_txt_talent_1.setImageDrawable(d);
        		  if(rating && iv==null){
        			  iv=holder.hero_txt_talent_2;
        			  }
        	  // With zero full stars and an odd remainder, the half star lands on the first slot.
        	  // Values above 5 or below 0 match no case and leave the row's stars at their defaults.
        	  case 0:
        		  if(rating){
        			  if(iv==null){
        				  iv = holder.hero_txt_talent_1;
        			  }
        			  Drawable ratingh=getResources().getDrawable(R.drawable.rating_3);
        			  	iv.setImageDrawable(ratingh);
        		  }
        		  break;
        	  }
            holder.heros_spare_attack.setText(String.valueOf(rank.getMaxAttack()));
            
            
            
            // The view named heros_spare_city shows MaxResearch, and the two command views show
            // the attack and defence bonus maxima.
            holder.heros_spare_city.setText(String.valueOf(rank.getMaxResearch()));
            holder.heros_spare_attack_command.setText(String.valueOf(rank.getMaxAttBonus()));
            holder.heros_spare_defen_command.setText(String.valueOf(rank.getMaxDefBonus()));
        
           // Candidate rows hide the HP layout; Analysis sets hp to 100 for every hero.
           holder.heros_spare_hp_layout.setVisibility(View.GONE);
            
            // The avatar is looked up by the hero's getM() value.
            holder.heros_spare_icon.setImageDrawable(getGameResource().getHeroAvatar(rank.getM()));

            return convertView;
        }
    }
}
