/*
 * Shows another player's or the viewer's own profile, which it builds from two server replies
 * chained through dispactch. onCreate posts GETUSERTINFO, which sends userinfo tagged GETCITIES.
 * That reply fills mUserEntity and sends cityitems tagged GETITEM. Its reply adds the cities and
 * posts UPDATEUI, which runs bindUI. mUserEntity stays null until GETCITIES arrives, and tribe is
 * set only in bindUI, so the later handlers depend on that order.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.CityInfo;
import com.renlalia.client.ImageDownloadTask;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeroActivity extends CustomizeActivity {
	private String userName;
	private User mUserEntity;
	private ListView mList;
	/**
	 * Each code is both a handler message id and the reply tag given to
	 * Orderbroadcast.sendCommand, so dispactch receives the reply under the same value.
	 */
	private final int GETUSERTINFO = 10;
	private final int GETCITIES = 11;
	private final int UPDATEUI = 12;
	private final int GETITEM = 13;
	private final int ModifySignOK = 14;
	private final int BINDSNS_OK = 15;
	private final int UNBINDSNS_OK = 16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hero_layout);
		userName = getIntent().getStringExtra("username");
		// Without a username no request is made, but finish does not stop this method, so the
		// close button below is still wired.
		if (userName != null) {
			handler.sendEmptyMessage(GETUSERTINFO);
		} else {
			finish();
		}
		Button close = (Button) findViewById(R.id.hero_close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	void bindUI() {
		TextView name = (TextView) findViewById(R.id.hero_txt_name);
		ImageButton ibtn = (ImageButton) findViewById(R.id.hero_ibtn_msg);
		mList = (ListView) findViewById(R.id.citylistofhero);
		name.setText(userName + "(" + mUserEntity.getRankName() + ")");
		// The message button appears only on other players' profiles; the name comparison ignores
		// letter case.
		if (!userName.equalsIgnoreCase(getUser_2().getUsername())) {
			ibtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(HeroActivity.this, MsgViewActivity.class);
					i.putExtra("box_id", 0);
					i.putExtra("type", 1);
					i.putExtra("name", userName);
					i.putExtra("targetUserID", mUserEntity.getUserID());
					startActivity(i);
				}
			});
		} else {
			ibtn.setVisibility(View.GONE);
		}

		ImageButton copy = (ImageButton) findViewById(R.id.hero_copy_msg);
		copy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
				clip.setText(userName);
				Utils.getToastShort(HeroActivity.this, R.string.msg_204).show();
			}
		});
		
		TextView ally = (TextView) findViewById(R.id.hero_txt_alliance);
		// The alliance link and copy button appear only when the ally ID is positive and the name
		// is non-empty; otherwise the view keeps its layout defaults.
		if (mUserEntity.getAllyID() > 0
				&& mUserEntity.getAllyName() != null
				&& !mUserEntity.getAllyName().equals("")) {
			ally.setText(Html.fromHtml("<u>" + mUserEntity.getAllyName()
					+ "</u>"));
			ally.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("allyId", mUserEntity.getAllyID());
					i.setClass(HeroActivity.this,
							AllyActivity.class);
					startActivity(i);
				}
			});
			ImageButton ally_add=(ImageButton) findViewById(R.id.hero_ibtn_add);
			ally_add.setVisibility(View.VISIBLE);
			ally_add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
					clip.setText(mUserEntity.getAllyName());
					Utils.getToastShort(HeroActivity.this, R.string.msg_204).show();
				}
			});
		}

		// tribe is stored in a field because setSNS, the avatar download and UNBINDSNS_OK all
		// reuse this same ImageView.
		tribe = (ImageView) findViewById(R.id.hero_img_tribe);
		tribe.setImageDrawable(MGameApplication.Instance().getGameResource()
				.getTribeDrawable(mUserEntity.getTrideID()));
		
		TextView popu = (TextView) findViewById(R.id.hero_txt_population);
		popu.setText("" + mUserEntity.getPopulation());
		TextView rank = (TextView) findViewById(R.id.hero_txt_rank);
		rank.setText("" + mUserEntity.getRank());
		TextView tt = (TextView) findViewById(R.id.hero_txt_tribe);
		tt.setText(MGameApplication.Instance().getGameResource().getTribeName(
				mUserEntity.getTrideID()));
		mList.setAdapter(getInfoDate());
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int pos, long id) {
				// 获得选中项的HashMap对象
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) adapter
						.getItemAtPosition(pos);
				// The point entry is the tile ID written as decimal text by getInfoDate, so
				// parseInt recovers it exactly.
				String str = (String) map.get("point");
				int point = Integer.parseInt(str);
				String mapTo = "city";
				// With no username the click also makes the tapped city current, touching the user
				// object only while the current view is 1; otherwise the map target becomes world.
				if (userName == null) {
					int curView = MGameApplication.Instance().getGameScene()
							.getCurrentView();
					if (curView == 1) {
						MGameApplication.Instance().getUser_2().setCurrentCity(
								point);
					}
					Orderbroadcast.sendCommand("setcurcity", Integer.valueOf(point));
				} else {
					mapTo = "world";
				}
				Orderbroadcast.forwardCommandPush(767, new String[]{mapTo,String.valueOf(point)});
				// The map-command listener is closed right after the push is forwarded.
				getClient().closeCommandListener("COMMOND_CODE_GETMAP");
			}
		});

		ScrollView signBox = (ScrollView)findViewById(R.id.hero_sign_box);
		TextView txtSign = (TextView)findViewById(R.id.hero_txt_sign);
		// A stored signature is always shown. An empty one shows an underlined prompt on the
		// viewer's own profile, while other profiles hide the box and its divider line.
		if(mUserEntity.getDescribe()!=null && !mUserEntity.getDescribe().equals("")){
			txtSign.setText(mUserEntity.getDescribe());	
		}else{
			if(mUserEntity.getUserID()==MGameApplication.Instance().getUser_2().getUserID()){
				txtSign.setText(R.string.tt_122);	
				txtSign.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			}else{
				signBox.setVisibility(View.GONE);
				findViewById(R.id.hero_sign_line).setVisibility(View.GONE);
			}
		}
		// Only the viewer's own profile can edit the signature, through a dialog prefilled with
		// the current text.
		if(mUserEntity.getUserID()==MGameApplication.Instance().getUser_2().getUserID()){
			txtSign.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Context mContext = HeroActivity.this;
					CustomDialog.Builder builder = new CustomDialog.Builder(
							HeroActivity.this)
							.setTitle(mContext.getString(R.string.tt_122));
							
					LayoutInflater inflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View iv = inflater.inflate(R.layout.common_input_layout,
							null);
					final EditText input = (EditText) iv
							.findViewById(R.id.common_input);
					LinearLayout btnBox = (LinearLayout) iv
							.findViewById(R.id.common_btn_box);
					btnBox.setVisibility(View.GONE);
					input.setText(mUserEntity.getDescribe());
					input.setSelectAllOnFocus(true);
					builder.setContentView(iv);
					builder
							.setNeutralButton(
									HeroActivity.this
											.getResources()
											.getString(
													R.string.server_btnCancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();

										}
									});

					builder
							.setPositiveButton(
									HeroActivity.this
											.getResources().getString(
													R.string.server_btnOK),
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												int whichButton) {

											// The new text is kept in signTemp so that
											// ModifySignOK can apply it only after the server
											// replies.
											signTemp = input.getText()
													.toString();
											Orderbroadcast.sendCommand(
													HeroActivity.this,ModifySignOK,
													"modifysignature", new Object[]{signTemp});
											dialog.dismiss();
										}
									});
					builder.create().show();

				
				}});
		}
			setSNS();
	}
	
	/**
	 * Runs from bindUI and again after a bind or upload. A bound target gets a homepage link and
	 * an avatar download. The link is live only when the viewer is bound too; otherwise tapping it
	 * shows a toast.
	 */
	private void setSNS(){
		if(Utils.isEnableSNS()){
			TextView uploadTip = (TextView)findViewById(R.id.hero_txt_upload_tip);
			TextView home = (TextView)findViewById(R.id.hero_txt_snshome);
			if(mUserEntity.getBind()>0){
				if(Utils.isHomepageEnabled()){
					home.setVisibility(View.VISIBLE);			
				}
				if(getUser_2().getBind()>0){
					SpannableString ss = new SpannableString(getString(R.string.n_31));
					String url="";
					// A failure while building the URL is only printed, and the span is still
					// attached.
					try {
						url = Utils.getSNSHomeUrl(mUserEntity.getUsername(), getUser_2().getUsername());
					} catch (Exception e) {
						e.printStackTrace();
					}
					ss.setSpan(new URLSpan(url), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					home.setText(ss);
					home.setMovementMethod(LinkMovementMethod.getInstance());
				}else{
					home.setText(R.string.n_31);
					home.setOnClickListener(new View.OnClickListener(){
						public void onClick(View arg0) {
							Utils.getToastLong(HeroActivity.this, R.string.n_32).show();
						}});
				}
				String url = Utils.getAvatarUrl(mUserEntity.getUsername(),1);
				// The downloaded avatar replaces the tribe icon in the same view.
				new ImageDownloadTask().execute(url,tribe);	
			}
			// On the viewer's own profile, tapping the image opens the avatar menu; calling this
			// again replaces the listener rather than adding a second one.
			if(getUser_2().getUserID()==mUserEntity.getUserID()){
				uploadTip.setVisibility(View.VISIBLE);
				uploadTip.setText(R.string.n_30);
				tribe.setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0) {
						doPickPhotoAction();
					}
				});
			}
		}
	}

    /**
     * Offers four actions. Choices 0 and 1 open UploadAvatarActivity with type 1 or 2 under
     * request code 1234. Choice 2 sends bindsns with 1, replied to as BINDSNS_OK.
     */
    private void doPickPhotoAction() {
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        String cancel = getString(R.string.cancel);
        String[] choices = {getString(R.string.n_19), getString(R.string.n_20),getString(R.string.n_21),getString(R.string.n_22)};
        final ListAdapter adapter = new ArrayAdapter<String>(dialogContext, R.layout.simple_list_item_1, choices);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(getString(R.string.n_23));
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent;
                switch (which) {
                    case 0:
                    	intent = new Intent(HeroActivity.this, UploadAvatarActivity.class);
                    	intent.putExtra("type", 1);
                    	startActivityForResult(intent,1234);
                        break;
                    case 1:
                    	intent = new Intent(HeroActivity.this, UploadAvatarActivity.class);
                    	intent.putExtra("type", 2);
                    	startActivityForResult(intent,1234);
                        break;
                    case 2:
                    	Orderbroadcast.sendCommand(HeroActivity.this,BINDSNS_OK,"bindsns",new Object[]{1});
                        break;
                    case 3:
                    	// Unbinding sends the same "bindsns" command as binding with argument 0;
                    	// the reply code UNBINDSNS_OK tells them apart.
                    	Orderbroadcast.sendCommand(HeroActivity.this,UNBINDSNS_OK,"bindsns",new Object[]{0});
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
    	// Only a successful upload under request code 1234 marks the shown user bound and rebuilds
    	// the SNS views.
    	if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
            case 1234:
            	mUserEntity.setBind(1);
            	showSnsAvatar();
            	break;
            }
    	}
    }
    
    private void showSnsAvatar(){
    	setSNS();
    }
	 
	
	private String signTemp;
	private ImageView tribe;
	/**
	 * Builds one row per city of the shown user. The name goes in the top line, the tile
	 * coordinates "(x,y)" in the second, and the capital label or an empty string in the third.
	 * The tile ID is also kept as text under point for the click handler.
	 */
	public SimpleAdapter getInfoDate()

	 {

	  List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	  
	  ArrayList<CityInfo> cs = mUserEntity.getCityInfoList();
	  for (CityInfo c : cs) {
	   Map<String, Object> map = new HashMap<String, Object>();
	   // The current city is wrapped in a red font tag only when the city's owner matches
	   // userName, or when userName is null; MyAdapter turns that markup into colour.
	   if(c.getTileID().intValue()==mUserEntity.getCurrentCity()){
		   if((userName!=null && c.getUser().getUsername().equals(userName)) || userName==null){
			   map.put("city_point_up", "<font color='red'>"+c.getName()+"</font>");
		   }else{
			   map.put("city_point_up",c.getName());
		   }
		}else{
			map.put("city_point_up",c.getName());
		}
		String tmp="("+WorldMapTile.getX(c.getTileID())+","+WorldMapTile.getY(c.getTileID())+")";
	    map.put("city_point_dw",tmp);
	   if(c.getIsCapital()){
	    map.put("city_point_point",getResources().getString(R.string.txt_308));
	   }else{
		map.put("city_point_point","");   
	   }
	   map.put("point",""+c.getTileID());
	   list.add(map);
	  }
	  SimpleAdapter adapter = new MyAdapter(this, list,

	    R.layout.user_city_item_layout,

	    new String[] { "city_point_up","city_point_dw","city_point_point"},

	    new int[] { R.id.city_point_up,R.id.city_point_dw,R.id.city_point_point });

	  return adapter;

	 }
	
	/**
	 * SimpleAdapter would show the font tag as literal text, so getView sets the top line again
	 * through Html.fromHtml to render it.
	 */
	class MyAdapter extends SimpleAdapter {  
	    public MyAdapter(Context context,  
	             List<? extends Map<String, ?>> data, int resource,  
	             String[] from, int[] to) {  
	         super(context, data, resource, from, to);  
	     }  
		public View getView(int position, View convertView, ViewGroup parent) {  
	        View view = super.getView(position, convertView, parent);  
	        TextView textview = (TextView) view.findViewById(R.id.city_point_up);  
	        textview.setText(Html.fromHtml((String) ((Map) this  
	                .getItem(position)).get("city_point_up")));  
	        return view;  
	    }  
	}

	/**
	 * Handles the load chain and the replies to edits. strs[0] carries each reply's JSON and is
	 * read only for GETCITIES and GETITEM.
	 */
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case GETUSERTINFO:
			Orderbroadcast.sendCommand(HeroActivity.this, GETCITIES,
					"userinfo", new Object[]{userName});
			break;
		case GETCITIES:
			// A fresh User is built for every userinfo reply, so a repeated reply discards cities
			// added earlier.
			mUserEntity = new User(getClient());
			JsonParseUtil.setUserInfo(strs[0], mUserEntity);
			Orderbroadcast.sendCommand(HeroActivity.this, GETITEM,
					"cityitems", new Object[]{mUserEntity.getUserID()});
			break;
		case UPDATEUI:
			bindUI();
			break;
		case GETITEM:
			// A null cityitems reply adds no cities, but UPDATEUI is still posted, so the profile
			// shows with an empty list.
			if (strs[0] != null) {
				ArrayList<CityInfo> tempList = (ArrayList<CityInfo>) JsonParseUtil.parse(strs[0], CityInfo.class);
				mUserEntity.getCityInfoList().addAll(tempList);
				}
			handler.sendEmptyMessage(UPDATEUI);
			break;
		case ModifySignOK:
			// An empty or null signature leaves the shown text and the stored description
			// unchanged.
			if(signTemp==null || signTemp.equals(""))break;
			TextView txtSign = (TextView)findViewById(R.id.hero_txt_sign);
			txtSign.setText(signTemp);
			mUserEntity.setDescribe(signTemp);
			break;
		case BINDSNS_OK:
			// Binding marks the viewer bound and runs setSNS again, so the homepage link becomes
			// clickable.
			MGameApplication.Instance().getUser_2().setBind(1);
			showSnsAvatar();
			break;
		case UNBINDSNS_OK:
			// Unbinding marks the viewer unbound and puts the tribe icon back. It does not run
			// setSNS again, so the link views keep their current state.
			MGameApplication.Instance().getUser_2().setBind(0);
			tribe.setImageDrawable(MGameApplication.Instance().getGameResource()
					.getTribeDrawable(mUserEntity.getTrideID()));
			break;
		}
	
	}

}
