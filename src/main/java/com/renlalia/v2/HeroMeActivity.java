/*
 * Shows one hero's detail screen (stats, six equipment slots, skill icons) and, when the player
 * owns the hero, lets them spend attribute points, equip and unequip goods, rename the hero and
 * start training. onCreate reads the hero from the intent, and each later step is a message code
 * switched on in dispactch: GETGOOD fetches the goods list if the user has none, GETWEAPONS
 * requests the hero's weapons, GETWEAPONSOK loads the user's goods from cache or by request, and
 * UPDATEUI runs bindUI. The point buttons edit the hero object in place and mark CHANGE; the edits
 * are sent only when the screen is left through show(). The weapons list, userGoodsList and the
 * tools icons are kept in step by the slot click handlers and onActivityResult.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.renlalia.client.Goods;
import com.renlalia.client.Hero;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.TaskItem;
import com.renlalia.client.User;
import com.renlalia.client.UserGoods;
import com.renlalia.client.Weapon;
import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.ActionItem;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.HeroTalentView;
import com.renlalia.widget.MyGridView;
import com.renlalia.widget.QuickActionBar;
import com.renlalia.widget.QuickActionGridView;
import com.renlalia.widget.WidgetUtils;

import hy.ysg.uc.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 英雄界面
 */
public class HeroMeActivity extends CustomizeActivity implements
		View.OnClickListener {

	/**
	 * Set by any accepted point change in onClick; show() reads it to decide whether to ask to
	 * submit before closing, and both dialog buttons clear it.
	 */
	private boolean CHANGE = false;// 是否改变了属性值
	/**
	 * Each code is a msg.what value handled in dispactch; codes passed to
	 * Orderbroadcast.sendCommand come back as the case that handles that request's reply.
	 */
	private final int UPDATEUI = 12;
	private final int GETHERO = 1;

	private final int MODIFY_HERO_NAME = 5;// 修改英雄名字
	private final int MODIFY_HERO_NAME_OK = 6;// 修改英雄名字成功

	private final int GETGOODS = 7;// 获取道具列表
	private final int GETUSERGOODS = 8;// 获取玩家拥有的道具列表
	private final int GETGOOD = 9;// 获取道具列表 （当前是为了获取道具的名称和图片）
	private final int GETWEAPONS = 10;// 获取英雄武器
	private final int GETWEAPONSOK = 11;// 获取英雄武器成功

	private final int HERO_T = 14;// 英雄训练
	private final int HERO_T_S = 13;// 英雄重生

	/**
	 * Equipped items from the heroweapons reply; a weapon's slot (1 to 6) maps to tools[slot - 1].
	 * Items are added by UserGoodsOnClick and removed by WeaponOnClick and onActivityResult, so
	 * this list is the local record of what is in each slot.
	 */
	private List<Weapon> weapons;
	EditText nameEdit;
	TextView txt_att_value, txt_attBonus_value, txt_defBonus_value,
			txt_resBonus_value;
	TextView txt_att_point, txt_defBonus_point, txt_attBonus_point,
			txt_resBonus_point;
	Button attPlusBtn, attBonusPlusBtn, defBonusPlusBtn, resBonusPlusBtn;
	Button attPlusBtn_p, attBonusPlusBtn_p, defBonusPlusBtn_p,resBonusPlusBtn_p;
	
	/**
	 * One icon per equipment slot, indexed by slot number minus one.
	 */
	ImageView tools[] = new ImageView[6];
	QuickActionBar qaBar;
	QuickActionGridView quickGrid;
	/**
	 * Stat values captured when the screen opens; the minus buttons cannot go below these, so only
	 * points added in this session can be taken back.
	 */
	int attbefor, attBonusbefoer, defbefor, resbefor;
	ProgressBar attPress, attBonusPress, defBonusPress, resPress;
	TextView availablePoint, body;
	LinearLayout toolBox1, toolBox2, toolBox3, toolBox4, toolBox5, toolBox6;
	private Hero hero;
	private User mUserEntity;
	/**
	 * Goods the player owns; a slot of 0 means the item is not equipped, and any other value is
	 * the hero slot it sits in.
	 */
	ArrayList<UserGoods> userGoodsList;
	/**
	 * Taken from the "tribe" extra, or from the user's own tribe when the extra is absent.
	 */
	int tribeId;
	/**
	 * The value "choose" means the screen was opened to pick a hero: the recruit button is shown
	 * and no goods or weapons are loaded.
	 */
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hero_layout2);
		mUserEntity = getUser_2();
		// The extras must hold a Serializable under "hero"; getExtras() is dereferenced directly.
		hero = (Hero) getIntent().getExtras().getSerializable("hero");
		attbefor = hero.getAttack();
		attBonusbefoer = hero.getAttBonus();
		defbefor = hero.getDefBonus();
		resbefor = hero.getResearch();
		type = getIntent().getStringExtra("type");
		// -1 is the default returned when the "tribe" extra is missing.
		tribeId = getIntent().getIntExtra("tribe", -1);
		if( tribeId == -1 )
			tribeId = mUserEntity.getTrideID();
		txt_att_value = (TextView) findViewById(R.id.hero_txt_att_value);
		txt_attBonus_value = (TextView) findViewById(R.id.hero_txt_attBonus_value);
		txt_defBonus_value = (TextView) findViewById(R.id.hero_txt_defBonus_value);
		txt_resBonus_value = (TextView) findViewById(R.id.hero_txt_resBonus_value);
		txt_att_point = (TextView) findViewById(R.id.hero_txt_att_point);
		txt_defBonus_point = (TextView) findViewById(R.id.hero_txt_defBonus_point);
		txt_attBonus_point = (TextView) findViewById(R.id.hero_txt_attBonus_point);
		txt_resBonus_point = (TextView) findViewById(R.id.hero_txt_resBonus_point);

		body = (TextView) findViewById(R.id.hero_tools_body);
		toolBox1 = (LinearLayout) findViewById(R.id.hero_tools_box_1);
		toolBox2 = (LinearLayout) findViewById(R.id.hero_tools_box_2);
		toolBox3 = (LinearLayout) findViewById(R.id.hero_tools_box_3);
		toolBox4 = (LinearLayout) findViewById(R.id.hero_tools_box_4);
		toolBox5 = (LinearLayout) findViewById(R.id.hero_tools_box_5);
		toolBox6 = (LinearLayout) findViewById(R.id.hero_tools_box_6);

		tools[0] = (ImageView) findViewById(R.id.hero_tools_1);
		tools[1] = (ImageView) findViewById(R.id.hero_tools_2);
		tools[2] = (ImageView) findViewById(R.id.hero_tools_3);
		tools[3] = (ImageView) findViewById(R.id.hero_tools_4);
		tools[4] = (ImageView) findViewById(R.id.hero_tools_5);
		tools[5] = (ImageView) findViewById(R.id.hero_tools_6);

		ImageView heroAvatar = (ImageView) findViewById(R.id.heros_active_icon);
		heroAvatar.setImageDrawable(getGameResource().getHeroAvatar(
				hero.getM()));
		// 根据不同类别设置装备栏背景
		heroAvatar.setBackgroundDrawable(getGameResource()
				.getHeroBgDrawable(tribeId));
		// Must run after body and the six toolBox fields are assigned above, since setHeroBox
		// writes to them.
		setHeroBox(tribeId);
		ImageView descView = (ImageView) findViewById(R.id.barracks_book);
		descView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDesOfHeroSkill();
			}

		});
		MyGridView skillView = (MyGridView) findViewById(R.id.hero_skill_list);
		skillView.setSelector(new ColorDrawable(0));
		// SkillAdapter turns the hero's skill bitmask into icons and pads the grid to nine cells.
		skillView.setAdapter(new SkillAdapter(hero.getSkill().longValue()));

		// This first UPDATEUI draws the screen from the hero alone; weapons is still null, so
		// setWeapons draws nothing. Outside "choose" mode GETGOOD starts the load chain, which
		// ends in another UPDATEUI once weapons and goods are in.
		handler.sendEmptyMessage(UPDATEUI);
		if (null != type && type.equals("choose")) {
			handler.sendEmptyMessage(UPDATEUI);
		} else {
			handler.sendEmptyMessage(GETGOOD);
		}
	}

	/**
	 * 设置英雄装备界面的头像、装备槽
	 * 
	 * @param tribeId
	 */
	private void setHeroBox(int tribeId) {
		// 根据不同类别设置装备栏背景
		if( tribeId == 3 ){
			// Tribe 3 uses the t3 body and box2 background, tribe 2 uses the t2 body and box3; any
			// other id uses the t1 body and box1.
			body.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hero_t3_body, 0, 0);
			toolBox1.setBackgroundResource(R.drawable.hero_bg_box2);
			toolBox2.setBackgroundResource(R.drawable.hero_bg_box2);
			toolBox3.setBackgroundResource(R.drawable.hero_bg_box2);
			toolBox4.setBackgroundResource(R.drawable.hero_bg_box2);
			toolBox5.setBackgroundResource(R.drawable.hero_bg_box2);
			toolBox6.setBackgroundResource(R.drawable.hero_bg_box2);
		}
		else if( tribeId == 2 ){
			body.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hero_t2_body, 0, 0);
			toolBox1.setBackgroundResource(R.drawable.hero_bg_box3);
			toolBox2.setBackgroundResource(R.drawable.hero_bg_box3);
			toolBox3.setBackgroundResource(R.drawable.hero_bg_box3);
			toolBox4.setBackgroundResource(R.drawable.hero_bg_box3);
			toolBox5.setBackgroundResource(R.drawable.hero_bg_box3);
			toolBox6.setBackgroundResource(R.drawable.hero_bg_box3);
		}
		else{
			body.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hero_t1_body, 0, 0);
			toolBox1.setBackgroundResource(R.drawable.hero_bg_box1);
			toolBox2.setBackgroundResource(R.drawable.hero_bg_box1);
			toolBox3.setBackgroundResource(R.drawable.hero_bg_box1);
			toolBox4.setBackgroundResource(R.drawable.hero_bg_box1);
			toolBox5.setBackgroundResource(R.drawable.hero_bg_box1);
			toolBox6.setBackgroundResource(R.drawable.hero_bg_box1);
		}
	}

	/**
	 * Builds a grid popup of owned goods that can go into slot pos. An item is listed only if its
	 * Goods entry is known, its slot equals pos, it is not equipped (slot 0), its race equals the
	 * user's tribe, and the hero's real level meets its required level. If userGoodsList has items
	 * but none pass, the grid is still shown with an empty list.
	 */
	private void openQB(int pos, View v, int flag) {
		if (userGoodsList == null || userGoodsList.size() == 0)
			return;
		UserGoodsOnClick gClick = new UserGoodsOnClick();

		quickGrid = new QuickActionGridView(v, 1);

		List<ActionItem> list = new ArrayList<ActionItem>();

		for (UserGoods userGoods : userGoodsList) {
			Goods goods = mUserEntity.getGood(userGoods.getGoodsId());
			if (goods == null)
				continue;
			// 背包中道具与选择槽位不符
			if (goods.getSlot().intValue() != pos)
				continue;
			if (userGoods.getSlot().intValue() != 0)
				continue;
			if( goods.getRaces().intValue() != mUserEntity.getTrideID() )
				continue;
			//英雄等级不够
			if( hero.getRealLevel() < goods.getReqLevel().intValue())
				continue;
			
			Drawable drawable;
			
			// With a gem, the gem's icon is scaled to 25 by 25 and composited onto the item image;
			// setWeapons and UserGoodsOnClick build slot icons the same way.
			if( userGoods.getGem().intValue() > 0 ){
				//获得底图
				Bitmap bmpB = WidgetUtils.drawableToBitmap(getGameResource().getGoodsDrawable(goods.getID()));
				//宝石图
				Drawable drawableA= getGameResource().getGoodsDrawable(Goods.getGoodsIdByLevel(userGoods.getGem()));
				Bitmap bmpA = WidgetUtils.drawableToBitmap(drawableA);
				//缩放
				bmpA = WidgetUtils.zoomBitmap(bmpA, 25, 25);
				//合成
				drawable = new BitmapDrawable(WidgetUtils.createBitmap(bmpB, bmpA));
			}
			else
				drawable = goods.getGoodsDrawable();
			
			// UserGoodsOnClick reads this tag by position: [0] the UserGoods, [1] the flag it
			// forwards to the server, [2] the slot; the order must stay as it is.
			list.add(new ActionItem(new Object[] { userGoods, flag, pos,
					goods }, goods.getName(), drawable, gClick));
		}
		quickGrid.addActionItem(list);
		quickGrid.show();
	}

	private void showDesOfHeroSkill() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.hero_skill_desc_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
				getString(R.string.new_12));
		builder.setView(view);
		AlertDialog alertDialog = builder.create();
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.tabhost_close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		alertDialog.show();
	}

	/**
	 * Runs on every UPDATEUI, so it finds views and attaches listeners again each time and draws
	 * from whatever hero, weapons and userGoodsList hold at that moment.
	 */
	void bindUI() {
		availablePoint = (TextView) findViewById(R.id.hero_remain_point);
		TextView name = (TextView) findViewById(R.id.hero_txt_name);
		int qua = hero.getQuality().intValue();
		// Quality 5 names are drawn in colour; all others are underlined.
		if (qua == 5) {
			name.setText(Html.fromHtml("<font  color='#871F78'>"
					+ hero.getName() + Utils.getXYString(hero.getCityID())
					+ "</font>"));
		} else
			name.setText(Html.fromHtml("<u>" + hero.getName()
					+ Utils.getXYString(hero.getCityID()) + "</u>"));
		// Renaming is offered only for the user's own active hero with quality below 2.
		if (hero.getUserID().intValue() == mUserEntity.getUserID()
				&& hero.getActive() && hero.getQuality().intValue() < 2) {
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout myLayout = new LinearLayout(
							HeroMeActivity.this);
					nameEdit = new EditText(HeroMeActivity.this);
					nameEdit.setBackgroundResource(R.drawable.comm_input);
					myLayout.addView(nameEdit, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					AlertDialog.Builder b = new AlertDialog.Builder(
							HeroMeActivity.this)
							.setTitle(
									HeroMeActivity.this.getResources()
											.getString(R.string.txt_352))
							.setView(myLayout);
					b.setPositiveButton(
							getResources().getString(R.string.server_btnOK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Only a name that passes Utils.checkUserName goes on;
									// dispactch reads nameEdit again when sending and when
									// applying the reply, so this field stays the source of the
									// new name.
									if (Utils.checkUserName(nameEdit.getText()
											.toString()))
										handler.sendEmptyMessage(MODIFY_HERO_NAME);
									else
										Toast.makeText(
												HeroMeActivity.this,
												HeroMeActivity.this
														.getResources()
														.getString(
																R.string.txt_353),
												Toast.LENGTH_SHORT).show();
								}
							});
					b.setNeutralButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();
					b.show();
				}
			});
		}

		// The training box appears only for the user's own active hero that is in the user's hero
		// list and has Tm equal to 0, which is the value both training buttons replace.
		if (mUserEntity.getHeroById(hero.getID()) != null
				&& hero.getActive() && hero.getTm().intValue() == 0
				&& hero.getUserID().intValue() == mUserEntity.getUserID()
				) {
			((LinearLayout) findViewById(R.id.hero_buf_box))
					.setVisibility(View.VISIBLE);
			final Button btn_buf = ((Button) findViewById(R.id.hero_btn_buf));
			final Button btn_buf2 = ((Button) findViewById(R.id.hero_btn_buf2));
			btn_buf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strPlus = getString(R.string.tex_21);

						final CustomDialog.Builder builder = new CustomDialog.Builder(
								HeroMeActivity.this)
								.setTitle(getString(R.string.tex_19))
								.setMessage(strPlus);
						builder.setPositiveButton(
								getResources().getString(R.string.server_btnOK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										
										// Tm and the end time are set on the local hero and both
										// buttons are disabled before the server answers. The end
										// time is now plus 8 * 60 * 60 * 1000 = 28,800,000 ms.
										hero.setTm(1);
										hero
												.setTe(new Date(
														MConsCalculate
																.getCurrentTime() + 8 * 60 * 60 * 1000L));
										btn_buf.setEnabled(false);
										btn_buf2.setEnabled(false);
										// The reply comes back as HERO_T, which adds experience on
										// success or resets Tm to 0 on failure.
										Orderbroadcast.sendCommand(
												HeroMeActivity.this, HERO_T,
												"traininghero", new Object[] {
														hero.getID(), 1 });
										dialog.dismiss();
									}
								});
						builder.setNeutralButton(
								getResources().getString(R.string.server_btnCancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).create();
						builder.show();
				}
			});
			btn_buf2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strPlus = getString(R.string.tex_22);
					final CustomDialog.Builder builder = new CustomDialog.Builder(
							HeroMeActivity.this)
							.setTitle(getString(R.string.tex_20))
							.setMessage(strPlus);
					builder.setPositiveButton(
							getResources().getString(R.string.server_btnOK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Same flow as the first button, but with mode 2 on the server
									// call; the reply is handled as HERO_T_S.
									hero.setTm(2);
									hero
											.setTe(new Date(MConsCalculate
													.getCurrentTime() + 8 * 60 * 60 * 1000L));
									btn_buf.setEnabled(false);
									btn_buf2.setEnabled(false);
									Orderbroadcast.sendCommand(
											HeroMeActivity.this, HERO_T_S,
											"traininghero", new Object[] {
													hero.getID(), 2 });
									dialog.dismiss();
								}
							});
					builder.setNeutralButton(
							getResources().getString(R.string.server_btnCancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();
					builder.show();
				}
			});
		}

		TextView hpValue = (TextView) findViewById(R.id.hero_hp_value);
		hpValue.setText("" + hero.getHp());
		ProgressBar hero_press_hp = (ProgressBar) findViewById(R.id.hero_press_hp);
		// HP is shown against a fixed maximum of 100.
		hero_press_hp.setMax(100);
		hero_press_hp.setProgress(hero.getHp().intValue());

		TextView expValue = (TextView) findViewById(R.id.hero_exp_value);
		expValue.setText("" + hero.getExp());
		ProgressBar hero_press_exp = (ProgressBar) findViewById(R.id.hero_press_exp);
		// The bar covers only the current level. If levelToExp(level) is 1000, the next level
		// needs 1500 and exp is 1200, the max is 500 and the progress is 200.
		hero_press_exp.setMax(hero.getNextLevelExp()
				- Hero.levelToExp(hero.getLevel()));
		hero_press_exp.setProgress(hero.getExp().intValue() - Hero
				.levelToExp(hero.getLevel().intValue()));

		// The primary progress is the stored value at bind time; onClick moves only the secondary
		// progress, so pending points show as the difference.
		attPress = (ProgressBar) findViewById(R.id.hero_press_att);
		attPress.setMax(hero.getMaxAttack());
		attPress.setProgress(hero.getAttack().intValue());

		attBonusPress = (ProgressBar) findViewById(R.id.hero_press_attBonus);
		attBonusPress.setMax(hero.getMaxAttBonus());
		attBonusPress.setProgress(hero.getAttBonus().intValue());

		defBonusPress = (ProgressBar) findViewById(R.id.hero_press_defBonus);
		defBonusPress.setMax(hero.getMaxDefBonus());
		defBonusPress.setProgress(hero.getDefBonus().intValue());

		resPress = (ProgressBar) findViewById(R.id.hero_press_resBonus);
		resPress.setMax(hero.getMaxResearch());
		resPress.setProgress(hero.getResearch().intValue());

		// The close button goes through show(), the same as back, so unsent point changes are
		// offered before leaving.
		ImageButton copy = (ImageButton) findViewById(R.id.hero_close);
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				show();
			}
		});

		TextView levelText = (TextView) findViewById(R.id.hero_txt_level);
		levelText.setText("" + hero.getRealLevel());
		HeroTalentView ht = (HeroTalentView) findViewById(R.id.hero_talent);
		ht.setTalent(hero.getTalent());
		attPlusBtn = (Button) findViewById(R.id.hero_btn_att);
		attBonusPlusBtn = (Button) findViewById(R.id.hero_btn_attBonus);
		defBonusPlusBtn = (Button) findViewById(R.id.hero_btn_defBonus);
		resBonusPlusBtn = (Button) findViewById(R.id.hero_btn_resBonus);
		
		attPlusBtn_p = (Button) findViewById(R.id.hero_btn_att_p);
		attBonusPlusBtn_p = (Button) findViewById(R.id.hero_btn_attBonus_p);
		defBonusPlusBtn_p = (Button) findViewById(R.id.hero_btn_defBonus_p);
		resBonusPlusBtn_p = (Button) findViewById(R.id.hero_btn_resBonus_p);
		

		ToolsOnClick toc = new ToolsOnClick();
		// The owner gets the plus and minus buttons and tappable slots; for anyone else the stats
		// are only written out by setPointDesc.
		if (hero.getUserID().intValue() == mUserEntity.getUserID()) {
			setPointBtns();
			attPlusBtn.setOnClickListener(this);
			attBonusPlusBtn.setOnClickListener(this);
			defBonusPlusBtn.setOnClickListener(this);
			resBonusPlusBtn.setOnClickListener(this);
			attPlusBtn_p.setOnClickListener(this);
			attBonusPlusBtn_p.setOnClickListener(this);
			defBonusPlusBtn_p.setOnClickListener(this);
			resBonusPlusBtn_p.setOnClickListener(this);
			toolBox1.setOnClickListener(toc);
			toolBox2.setOnClickListener(toc);
			toolBox3.setOnClickListener(toc);
			toolBox4.setOnClickListener(toc);
			toolBox5.setOnClickListener(toc);
			toolBox6.setOnClickListener(toc);
		} else {
			setPointDesc();
		}
		// Draws slot icons from weapons; on the first pass weapons is null and nothing is drawn.
		setWeapons();

		// In choose mode, recruiting returns the hero id with RESULT_OK and closes the screen.
		if (null != type && type.equals("choose")) {
			LinearLayout ly = (LinearLayout) findViewById(R.id.hero_recruit_box);
			ly.setVisibility(View.VISIBLE);
			Button btn_recruit = (Button) findViewById(R.id.hero_btn_recruit);
			btn_recruit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("heroId", hero.getID());
					HeroMeActivity.this.setResult(RESULT_OK, data);
					HeroMeActivity.this.finish();

				}

			});
		}
	}

	@Override
	public void onBackPressed() {
		show();
	}

	/**
	 * With unsent changes, OK sends herodispoint with the hero's four current stat values, pushes
	 * the same values as strings under code 4875, then finishes. Cancel clears CHANGE and leaves
	 * the screen open; the edited values stay on the local hero, and the next back finishes
	 * without asking.
	 */
	void show() {
		if (CHANGE) {
			final CustomDialog.Builder builder = new CustomDialog.Builder(this)
					.setTitle(getString(R.string.msg_184)).setMessage(
							R.string.t_1);
			builder.setPositiveButton(
					getResources().getString(R.string.server_btnOK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							Orderbroadcast.sendCommand("herodispoint", hero.getID(),
									hero.getAttack(), hero.getAttBonus(), hero
											.getDefBonus(), hero.getResearch());
							String[] points = { String.valueOf(hero.getID()),
									String.valueOf(hero.getAttack()),
									String.valueOf(hero.getAttBonus()),
									String.valueOf(hero.getDefBonus()),
									String.valueOf(hero.getResearch()) };
							Orderbroadcast.forwardCommandPush(4875,points);			
							CHANGE = false;
							finish();
							dialog.dismiss();
						}
					});
			builder.setNeutralButton(
					getResources().getString(R.string.server_btnCancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							CHANGE = false;
							dialog.cancel();
						}
					}).create();
			builder.show();
		} else {
			finish();
		}
	}

	/**
	 * Returns at once while weapons is null or empty, so the first bindUI before the weapons reply
	 * leaves the slots blank.
	 */
	private void setWeapons() {
		if (weapons == null || weapons.size()<=0)
			return;
		for (Weapon w : weapons) {
			Drawable drawable = getGameResource().getGoodsDrawable(w.getGid());
			Bitmap slot = WidgetUtils.drawableToBitmap(drawable);
			// Slot numbers start at 1 and the tools array at 0.
			int sn = w.getSlot().intValue() - 1;
			if( w.getGem().intValue() > 0 ){
				Drawable drawableA= getGameResource().getGoodsDrawable(Goods.getGoodsIdByLevel(w.getGem()));
				Bitmap gem = WidgetUtils.drawableToBitmap(drawableA);
				gem = WidgetUtils.zoomBitmap(gem, 25, 25);
				tools[w.getSlot().intValue() - 1].setImageBitmap(WidgetUtils.createBitmap(slot, gem));
			}
			else
				tools[sn].setImageBitmap(slot);
		}
	}

	@Override
	public void onClick(View v) {
		// Increases happen only while the hero has unspent points, and each stat stops at its
		// maximum.
		if (hero.hasPoints()) {
			// 武力
			if (attPlusBtn.getId() == v.getId()) {
				if (hero.getAttack() + 1 <= hero.getMaxAttack()) {
					hero.setAttack(hero.getAttack() + 1);
					attPress.setSecondaryProgress(hero.getAttack());
					CHANGE = true;
				}
			}
			// 攻击加成
			else if (attBonusPlusBtn.getId() == v.getId()) {
				if (hero.getAttBonus() + 1 <= hero.getMaxAttBonus()) {
					hero.setAttBonus(hero.getAttBonus() + 1);
					attBonusPress.setSecondaryProgress(hero.getAttBonus());
					CHANGE = true;
				}
			}
			// 防御加成
			else if (defBonusPlusBtn.getId() == v.getId()) {
				if (hero.getDefBonus() + 1 <= hero.getMaxDefBonus()) {
					hero.setDefBonus(hero.getDefBonus() + 1);
					defBonusPress.setSecondaryProgress(hero.getDefBonus());
					CHANGE = true;
				}
			}
			// 资源加成
			else if (resBonusPlusBtn.getId() == v.getId()) {
				if (hero.getResearch() + 1 <= hero.getMaxResearch()) {
					hero.setResearch(hero.getResearch() + 1);
					resPress.setSecondaryProgress(hero.getResearch());
					CHANGE = true;
				}
			}
		}
		// Decreases do not depend on hasPoints; each stat stops at its value when the screen
		// opened. With attbefor 10 and attack 12, two presses give 11 then 10, and a third is
		// refused.
		if( attPlusBtn_p.getId() == v.getId()){
			if (hero.getAttack()-1 >= attbefor) {
				hero.setAttack(hero.getAttack()-1);
				attPress.setSecondaryProgress(hero.getAttack());
				CHANGE = true;
			}
		}
		else if( attBonusPlusBtn_p.getId() == v.getId()){
			if (hero.getAttBonus()-1 >= attBonusbefoer) {
				hero.setAttBonus(hero.getAttBonus()-1);
				attBonusPress.setSecondaryProgress(hero.getAttBonus());
				CHANGE = true;
			}
		}
		else if( defBonusPlusBtn_p.getId() == v.getId()){
			if (hero.getDefBonus()-1 >= defbefor) {
				hero.setDefBonus(hero.getDefBonus()-1);
				defBonusPress.setSecondaryProgress(hero.getDefBonus());
				CHANGE = true;
			}
		}
		else if( resBonusPlusBtn_p.getId() == v.getId()){
			if (hero.getResearch()-1 >= resbefor) {
				hero.setResearch(hero.getResearch()-1);
				resPress.setSecondaryProgress(hero.getResearch());
				CHANGE = true;
			}
		}
		// Runs on every click, even one that changed nothing, to refresh the button states and
		// labels.
		setPointBtns();
	}

	/**
	 * Plus buttons are only ever disabled here, never enabled again, and their limits are checked
	 * only while points remain. Minus buttons are enabled whenever the stat is above its value at
	 * open.
	 */
	void setPointBtns() {
		// Plus limits are checked only while points remain.
		if (hero.hasPoints()) {
			if (hero.getAttack() >= hero.getMaxAttack())
				attPlusBtn.setEnabled(false);
			if (hero.getAttBonus() >= hero.getMaxAttBonus())
				attBonusPlusBtn.setEnabled(false);
			if (hero.getDefBonus() >= hero.getMaxDefBonus())
				defBonusPlusBtn.setEnabled(false);
			if (hero.getResearch() >= hero.getMaxResearch())
				resBonusPlusBtn.setEnabled(false);
			if (hero != null)
				availablePoint.setText(String.format(getResources().getString(
						R.string.new_79), hero.getUsablePoints()));
		}
		// A minus button is enabled only while its stat is above the value captured in onCreate.
		attPlusBtn_p.setEnabled(hero.getAttack() > attbefor);
		attBonusPlusBtn_p.setEnabled(hero.getAttBonus() > attBonusbefoer);
		defBonusPlusBtn_p.setEnabled(hero.getDefBonus() > defbefor);
		resBonusPlusBtn_p.setEnabled(hero.getResearch() > resbefor);
		// The remaining-points label is shown and set whether or not the hero has points.
		availablePoint.setVisibility(View.VISIBLE);
		availablePoint.setText(String.format(getResources().getString(
				R.string.new_79), hero.getUsablePoints()));
		setPointDesc();
	}

	void setPointDesc() {

		// "#.00" always prints two decimals and drops a zero integer part, so 0.5 becomes ".50"
		// and 12.345 becomes "12.35". The attack value on the next line is passed without this
		// format.
		DecimalFormat df = new DecimalFormat("#.00");
		txt_att_value.setText(String.format(getResources().getString(
				R.string.new_91), hero.getAttackVal()));
		txt_attBonus_value.setText(String.format(
				getResources().getString(R.string.new_91), df
						.format(hero.getAttackBounsVal())));
		txt_defBonus_value.setText(String.format(
				getResources().getString(R.string.new_91), df
						.format(hero.getDefBounsVal())));
		txt_resBonus_value.setText(String.format(
				getResources().getString(R.string.new_91), df
						.format(hero.getResBounsVal())));

		// When there is an expanded amount, the three-argument txt_385 string is used; otherwise
		// the two-argument new_80 string shows the value and its maximum.
		if (hero.getExpandAttack() > 0)
			txt_att_point.setText(String.format(getResources().getString(
					R.string.txt_385), hero.getAttack(), hero.getMaxAttack(),
					hero.getExpandAttack()));
		else
			txt_att_point.setText(String.format(getResources().getString(
					R.string.new_80), hero.getAttack(), hero.getMaxAttack()));

		if (hero.getExpandAttBonus() > 0)
			txt_attBonus_point.setText(String.format(getResources().getString(
					R.string.txt_385), hero.getAttBonus(),
					hero.getMaxAttBonus(), hero.getExpandAttBonus()));
		else
			txt_attBonus_point
					.setText(String.format(getResources().getString(
							R.string.new_80), hero.getAttBonus(), hero
							.getMaxAttBonus()));

		if (hero.getExpandDefBonus() > 0)
			txt_defBonus_point.setText(String.format(getResources().getString(
					R.string.txt_385), hero.getDefBonus(),
					hero.getMaxDefBonus(), hero.getExpandDefBonus()));
		else
			txt_defBonus_point
					.setText(String.format(getResources().getString(
							R.string.new_80), hero.getDefBonus(), hero
							.getMaxDefBonus()));

		if (hero.getExpandResearch() > 0)
			txt_resBonus_point.setText(String.format(getResources().getString(
					R.string.txt_385), hero.getResearch(),
					hero.getMaxResearch(), hero.getExpandResearch()));
		else
			txt_resBonus_point.setText(String.format(getResources().getString(
					R.string.new_80), hero.getResearch(), hero
					.getMaxResearch()));
	}

	/**
	 * Receives both local handler messages and server replies; strs holds the reply fields, and
	 * strs[0] is "ok" on success for the rename and training replies.
	 */
	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {

		case MODIFY_HERO_NAME:
			Orderbroadcast.sendCommand(this, MODIFY_HERO_NAME_OK,
					"modifyheroname", new Object[] { hero.getID(),
							nameEdit.getText().toString() });
			break;
		case MODIFY_HERO_NAME_OK:
			// Any reply other than "ok" leaves the name unchanged and shows nothing. On success
			// the label is set as plain text, without the HTML styling bindUI gives it.
			if (strs[0].equals("ok")) {
				String newName = nameEdit.getText().toString();
				TextView name = (TextView) findViewById(R.id.hero_txt_name);
				name.setText(newName + Utils.getXYString(hero.getCityID()));
				hero.setName(newName);
				Toast.makeText(this, getResources().getString(R.string.txt_354),
						Toast.LENGTH_SHORT).show();
			}
			break;
		// 道具数据
		case GETGOODS:
			// Stores the parsed goods list on the user so later passes skip the request in
			// GETGOOD, then continues to the weapons request.
			mUserEntity.setListGoods((ArrayList<Goods>) JsonParseUtil.parse(
					strs[0], Goods.class));
			handler.sendEmptyMessage(GETWEAPONS);
			break;
		// 玩家拥有道具
		case GETUSERGOODS:
			userGoodsList = (ArrayList<UserGoods>) JsonParseUtil.parse(strs[0],
					UserGoods.class);
			handler.sendEmptyMessage(UPDATEUI);
			break;
		// The goods list is fetched only when the user has none yet; otherwise the chain goes
		// straight to GETWEAPONS.
		case GETGOOD:
			if (mUserEntity.getListGoods() == null) {
				Orderbroadcast.sendCommand(this, GETGOODS, "goodslist",
						new Object[] { mUserEntity.getUserID() });
				break;
			}
			handler.sendEmptyMessage(GETWEAPONS);
			break;
		// 英雄武器
		case GETWEAPONS:
			Orderbroadcast.sendCommand(this, GETWEAPONSOK, "heroweapons",
					new Object[] { hero.getID() });
			break;
		// Weapons are stored first. For another player's hero or an inactive one the chain stops
		// here and draws without loading the user's goods, so userGoodsList stays as it was.
		case GETWEAPONSOK:
			weapons = (ArrayList<Weapon>) JsonParseUtil.parse(strs[0],
					Weapon.class);
			if (mUserEntity.getUserID() != hero.getUserID().intValue()
					|| !hero.getActive()) {
				handler.sendEmptyMessage(UPDATEUI);
				break;
			}

			// A cached list is used when present; otherwise usergoodslist is requested and its
			// reply arrives as GETUSERGOODS, which then triggers UPDATEUI.
			userGoodsList = (ArrayList<UserGoods>) CacheMgr.getCache(
					"_user_goods", false);
			if (null == userGoodsList) {
				Orderbroadcast.sendCommand(this, GETUSERGOODS, "usergoodslist",
						new Object[] { "2" });// 获取玩家英雄道具
				break;
			}
			handler.sendEmptyMessage(UPDATEUI);
			break;
		case UPDATEUI:
			bindUI();
			break;
		case HERO_T_S:
			if (strs[0].equals("ok")) {
				// On success the hero gets 3000 experience here and 2000 in HERO_T.
				hero.setExp(hero.getExp() + 3000);
				Toast
						.makeText(
								this,
								getString(
										R.string.tex_34,
										getString(R.string.tex_20)),
								Toast.LENGTH_SHORT).show();
				// The matching hero in the user's list gets the training state and end time. If
				// the equipped goods' skill mask holds bit 512, the span is Math.round(2.304E07) =
				// 23,040,000 ms instead of 28,800,000 ms.
				Hero h = mUserEntity.getHeroById(hero.getID());
				h.setTm(1);
				if (checkGoodsSkills(getGoodSkills(), 512)) {
					h.setTe(new Date(MConsCalculate.getCurrentTime() + Math.round(2.304E07)));
				} else
					h.setTe(new Date(MConsCalculate.getCurrentTime() + 8 * 60 * 60 * 1000L));
				h.setExp(hero.getExp());
				Orderbroadcast.forwardCommandPush(4175,null);			
				handler.sendEmptyMessage(UPDATEUI);
			} else {
				hero.setTm(0);
				// On failure Tm returns to 0; only when the second field is "-59" is a long toast
				// shown.
				if (strs.length >= 2 && strs[1].equals("-59")) {
					Toast.makeText(
							this,
							getString(
									R.string.tex_34,
									getString(R.string.tex_37)), Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		case HERO_T:
			if (strs[0].equals("ok")) {
				hero.setExp(hero.getExp() + 2000);
				Toast.makeText(
						this,
						getString(R.string.tex_34,
								getString(R.string.tex_19)),
						Toast.LENGTH_SHORT).show();
				Hero h = mUserEntity.getHeroById(hero.getID());
				h.setTm(1);
				if (checkGoodsSkills(getGoodSkills(), 512)) {
					h.setTe(new Date(MConsCalculate.getCurrentTime() + Math
							.round(2.304E07)));
				} else
					h.setTe(new Date(MConsCalculate.getCurrentTime() + 8
							* 60 * 60 * 1000L));
				h.setExp(hero.getExp());
				Orderbroadcast.forwardCommandPush(4275,null);			
				handler.sendEmptyMessage(UPDATEUI);
			} else {
				hero.setTm(0);
				if (strs.length >= 2 && strs[1].equals("-59")) {
					Toast.makeText(
							this,
							getString(
									R.string.tex_34,
									getString(R.string.tex_37)), Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * ORs together the skill bits of every equipped item (slot above 0). Items with skills 512 and
	 * 4 give 516; a null list gives 0.
	 */
	private int getGoodSkills() {
		int goodsSkills = 0;
		if (userGoodsList != null) {
			for (UserGoods userGoods : userGoodsList) {
				if (userGoods.getSlot().intValue() > 0) {
					goodsSkills |= userGoods.getSkill().intValue();
				}
			}
			return goodsSkills;
		}
		return goodsSkills;
	}

	/**
	 * 检查指定的技能是否存在
	 */
	private boolean checkGoodsSkills(int skills, int skill) {
		// True only when every bit of skill is set in skills; with skills 516 and skill 512, 516 &
		// 512 is 512, so the result is true.
		if ((skills & skill) == skill)
			return true;
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Maps the tapped box to a slot number. An occupied slot gets a bar with take off (0), replace
	 * (1) and info (2); an empty slot opens the goods grid for that slot. Nothing happens while
	 * the user's goods list is empty, even for an occupied slot.
	 */
	public class ToolsOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (userGoodsList == null || userGoodsList.size() == 0)
				return;

			// Stays 2 when the view matches none of the six boxes.
			int pos = 2;

			if (v.getId() == R.id.hero_tools_box_1)
				pos = 1;
			if (v.getId() == R.id.hero_tools_box_2)
				pos = 2;
			if (v.getId() == R.id.hero_tools_box_3)
				pos = 3;
			if (v.getId() == R.id.hero_tools_box_4)
				pos = 4;
			if (v.getId() == R.id.hero_tools_box_5)
				pos = 5;
			if (v.getId() == R.id.hero_tools_box_6)
				pos = 6;
			Weapon w = checkWeapon(pos);
			
			if (w != null) {
				qaBar = new QuickActionBar(v, 1);
				qaBar.setEnableActionsLayoutAnim(true);
				HeroMeActivity.WeaponOnClick wClick = new HeroMeActivity.WeaponOnClick();

				qaBar.addActionItem(new ActionItem(new Object[] { w, 0 },
						getResources().getString(R.string.new_101),
						getResources().getDrawable(R.drawable.tools_takedown),
						wClick));
				qaBar.addActionItem(new ActionItem(new Object[] { w, 1 },
						getResources().getString(R.string.new_102),
						getResources().getDrawable(R.drawable.tools_replace),
						wClick));
				qaBar.addActionItem(new ActionItem(new Object[] { w, 2 },
						getResources().getString(R.string.tt_16),
						getResources()
								.getDrawable(R.drawable.tools_goodsinfo),
						wClick));

				qaBar.show();
			} else
				openQB(pos, v, 1);

		}

		/**
		 * Returns the first weapon whose slot equals pos, or null when the slot is empty.
		 */
		private Weapon checkWeapon(int pos) {
			for (Weapon w : weapons) {
				if (w.getSlot().intValue() == pos)
					return w;
			}
			return null;
		}
	}

	/**
	 * Equips the tapped item into the slot carried in its tag and updates the local state so later
	 * taps treat the slot as occupied.
	 */
	public class UserGoodsOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Object[] obj;
			obj = (Object[]) v.getTag();

			if (obj != null) {
				UserGoods ug = (UserGoods) obj[0];
				int pos = Integer.parseInt(obj[2].toString());
				// Forwards the item id and slot as strings to PropertyActivity under code 6,
				// alongside the heroinventory request on the next line.
				Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity",
						6, new String[]{ug.getId().toString(),String.valueOf(pos)});
				// Arguments: item id, 2, hero id, the flag from the tag, slot.
				Orderbroadcast.sendCommand("heroinventory", ug.getId(), Integer.valueOf(2), hero.getID(), obj[1], Integer.valueOf(pos));
				// 设置物品槽位
				for( int i=0;i<userGoodsList.size();i++){
					// Every owned item with this id is marked as sitting in the slot, so openQB
					// will no longer list it.
					if(userGoodsList.get(i).getId().intValue()==ug.getId().intValue())
						userGoodsList.get(i).setSlot(pos);
				}
				// 设置道具的背景
				if (ug.getGem().intValue() > 0) {
					Drawable drawable = getGameResource().getGoodsDrawable(
							ug.getGoodsId());
					Bitmap bmpA = WidgetUtils.drawableToBitmap(drawable);

					Drawable drawableB = getGameResource().getGoodsDrawable(
							Goods.getGoodsIdByLevel(ug.getGem()));
					Bitmap bmpB = WidgetUtils.drawableToBitmap(drawableB);
					bmpB = WidgetUtils.zoomBitmap(bmpB, 25, 25);

					tools[pos - 1].setImageBitmap(WidgetUtils.createBitmap(
							bmpA, bmpB));
				} else {
					tools[pos - 1].setImageDrawable(mUserEntity.getGood(
							ug.getGoodsId()).getGoodsDrawable());
				}

				// A local Weapon lets ToolsOnClick and later handlers treat the slot as filled
				// without waiting for a new weapons reply.
				Weapon w = new Weapon();
				w.setGid(ug.getGoodsId());
				w.setHid(hero.getID());
				w.setSlot(pos);
				w.setUgid(ug.getId());
				weapons.add(w);

				// If the user's task map holds task 17, it is sent and stored as status 3, and
				// removal from the map is attempted.
				Map<Integer, TaskItem> map = getUser_2().getTaskMap();
				if (map != null) {
					TaskItem task = map.get(17);
					if (task != null) {// 设置为已完成
						Orderbroadcast
								.sendCommand(
										"updatetaskstatus",
										task.getTaskID(),
										Integer.valueOf(3));
						task.setTaskStatus(3);
						map.remove(task);
					}
				}
			}
			// The grid is dismissed even when the tapped view has no tag.
			quickGrid.dismissActionBar();
		}
	}

	/**
	 * Handles the three actions from ToolsOnClick's bar; the tag is {weapon, action}.
	 */
	public class WeaponOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			qaBar.dismissQuickActionBar();
			Object[] obj;
			obj = (Object[]) v.getTag();
			if (obj != null) {
				Weapon w = (Weapon) obj[0];
				int type = Integer.parseInt(obj[1].toString());
				// Take off and replace both send heroinventory with 2 in the flag position and the
				// weapon's slot, push slot "0" to PropertyActivity, clear the icon and drop the
				// weapon from the local list.
				if (type == 0 || type == 1) {
					Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity", 6,
							new String[]{w.getUgid().toString(), "0"});
					Orderbroadcast.sendCommand("heroinventory", w
							.getUgid(), Integer.valueOf(2), w
							.getHid(), Integer.valueOf(2), w.getSlot());
					tools[w.getSlot().intValue() - 1].setImageDrawable(null);
					weapons.remove(w);
				}
				if (type == 1) {
					// openQB runs before the loop below resets the removed item's slot to 0, so
					// that item is still excluded from the replacement list.
					openQB(w.getSlot(), v, 1);
				}
				if (type == 2) {
					UserGoods userGoods = null;
					// Keeps the last item whose id matches, or null if none does; the result is
					// passed to GoodsActivity, and its reply comes back to onActivityResult with
					// request code 100.
					for( int i=0;i<userGoodsList.size();i++){
						if( userGoodsList.get(i).getId().intValue() == w.getUgid().intValue()){
							userGoods = userGoodsList.get(i);
						}
					}
					Intent intent = new Intent(HeroMeActivity.this,
							com.renlalia.v2.GoodsActivity.class);
					intent.putExtra("__action", 3);
					intent.putExtra("heroid", hero.getID());
					intent.putExtra("hero_slot", w.getSlot());
					intent.putExtra("user_goods", userGoods);
					startActivityForResult(intent, 100);
				}
				// 设置物品槽位
				for( int i=0;i<userGoodsList.size();i++){
					// This reset runs for every action, including info (2).
					if(userGoodsList.get(i).getId().intValue()==w.getUgid().intValue())
						userGoodsList.get(i).setSlot(0);
				}
			}
		}
	}

	/**
	 * Only request 100 with RESULT_OK is handled: "slot" and "guid" extras default to -1, and
	 * nothing changes unless the slot is positive and weapons has been loaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.debug("gameScene",
				"requestCode:" + requestCode + " resultCode:" + resultCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				int pos = data.getIntExtra("slot", -1);
				int guid = data.getIntExtra("guid", -1);
				// A slot of 0 or -1 would give an invalid tools index, so only positive slots are
				// cleared.
				if( pos > 0 ){
					if( weapons != null ){
						//清理格子
						tools[pos-1].setImageDrawable(null);
						Iterator<Weapon> it = weapons.iterator();
						while( it.hasNext() ){
							Weapon item = it.next();
							if( item.getSlot().intValue()==pos ){
								// Breaking right after remove ends the iteration, so the iterator
								// is not advanced over a changed list, which would throw
								// ConcurrentModificationException.
								weapons.remove(item);
								break;
							}
						}
						for( int i=0;i<userGoodsList.size();i++ ){
							if( userGoodsList.get(i).getId().intValue()==guid ){
								userGoodsList.get(i).setSlot(0);
							}
						}
					}
				}
				break;
			default:
			}
		}

	}

	 /**
	  * Holds one drawable per grid cell: an icon for each owned skill, then transparent fillers.
	  */
	 public class SkillAdapter extends BaseAdapter {
	        ArrayList<Drawable> skillList = new ArrayList<Drawable>();
	        
	        public SkillAdapter(long skills) {
	            int i = 0;
	            // A skill counts as owned only when all of its bits from heroSkillArr are set in
	            // skills; its icon comes from heroDrawableArr at the same index.
	            for (; i<MConsCalculate.heroSkillArr.length; i++) {
	                if( (MConsCalculate.heroSkillArr[i] & skills ) == MConsCalculate.heroSkillArr[i] ){
	                    skillList.add(getResources().getDrawable(MConsCalculate.heroDrawableArr[i]));
	                }
	            }
	            // 不足9个时用透明图补齐
	            int curCount = skillList.size();
	            // Pads up to nine cells: with 4 skills, 5 transparent drawables are added. With
	            // nine or more skills the start value is 0 or less and nothing is added.
	            for(i=9-curCount;i>0;i--){
	                skillList.add(getResources().getDrawable(R.drawable.transparent));
	            }
	        }
	        
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            ImageView i;
	            // A new cell is built only when there is no view to recycle; a recycled one just
	            // gets its drawable replaced.
	            if (convertView == null) {
	                i = new ImageView(HeroMeActivity.this);
	                i.setScaleType(ImageView.ScaleType.FIT_CENTER);
	                i.setLayoutParams(new AbsListView.LayoutParams(120, 120));
	                i.setPadding(8, 8, 8, 8);
	                i.setBackgroundResource(R.drawable.ground_tools);
	            } else {
	                i = (ImageView) convertView;
	            }
	            Drawable info = skillList.get(position);
	            i.setImageDrawable(info);
	            return i;
	        }

	        @Override
	        public final int getCount() {return skillList.size();}
	        @Override
	        public final Object getItem(int position) {return skillList.get(position);}
	        @Override
	        public final long getItemId(int position) {return position;}

	    }
}
