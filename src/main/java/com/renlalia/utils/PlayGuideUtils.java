/*
 * Runs a step-by-step new-player tutorial made of popup windows laid over the game scene and some
 * of its secondary activities. showDialog shows the current text from the newplay string array
 * and, when its OK button is pressed, routes by step number to one of three things: an animated
 * arrow (showArrow), a chain of explanation screens (showPop2 → showPop3 → showPop5 → showPop6, or
 * showPop_world1 → 2 → 3), or a broadcast that ends the guide. Progress lives in shared fields:
 * steps indexes the texts, buildCurrent indexes the building table in PlayBuildGude through
 * playGuideClue, and usercount remembers the last confirmed step so isShow can react when another
 * activity appears. Timer tasks and follow-up events become messages on one Handler, whose codes
 * open the next popup. The windows of the current layer sit in popupWindows so that one click can
 * dismiss them all, while saveGuild stores progress per user in the default SharedPreferences.
 */
package com.renlalia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Buildings;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.Screen;
import com.renlalia.v2.CityView;
import com.renlalia.v2.GameSceneActivity;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.Panel;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏帮助
 */
public class PlayGuideUtils {
	/**
	 * Command codes for the guide; of these, only PLAY_GUIDE_4 is used here, as the command
	 * broadcast to GameSceneActivity when the final dialog is confirmed or message 15 arrives.
	 */
	public static final int PLAY_GUIDE_1 = -10;
	public static final int PLAY_GUIDE_2 = -11;
	public static final int PLAY_GUIDE_3 = -12;
	public static final int PLAY_GUIDE_4 = -13;
	/**
	 * Bottom and top bars of the game scene, assigned by setPanel; nearly every show method
	 * anchors to mTopPanel or measures buttons inside mBottomPanel, so setPanel must run before
	 * any of them.
	 */
	private Panel mBottomPanel = null;

	private Panel mTopPanel = null;
	/**
	 * Step number of the dialog whose OK button was pressed last (set in showDialog); isShow and
	 * isShow2 use it to pick the hint for the activity that just appeared, and message 9 checks it
	 * for 4.
	 */
	public int usercount = 0;
	public int titlecount = 0;
	public int count;
	/**
	 * Raised by showDialig when the screen tour is replayed on demand; showPop6 then only closes
	 * everything instead of moving on to dialog 20.
	 */
	boolean isDialogShown = false;

	/**
	 * Index into itemsContents for the dialog text; each OK press moves it forward by one, and
	 * message 16 jumps it to the last entry, which also hides the cancel button.
	 */
	private int steps = 0;

	/**
	 * Windows that make up the current guide layer; close(), MyClick and the dialog buttons
	 * dismiss and clear all of them together. The arrow in mPopupWindowSmall and the countdown
	 * banner are not added here, so they outlive close().
	 */
	private ArrayList<PopupWindow> popupWindows = new ArrayList<PopupWindow>();

	private Context contextbas;

	public String[] itemsContents;
	/**
	 * The single animated arrow, replaced on each showArrow call; handler cases 3, 8, 9, 13 and 14
	 * dismiss it directly and expect showArrow to have created it already.
	 */
	public PopupWindow mPopupWindowSmall;
	public PopupWindow mPopShowArrow2;
	public PopupWindow mPopShowArrow3;

	public PlayBuildGude pb;
	public PlayIconBuide pi;
	/**
	 * Once-only flags keyed by activity name, or name plus building index. A present key stops
	 * isShow from scheduling the same hint twice, and the second slot, where there is one, records
	 * that the follow-up hint in the next activity was shown.
	 */
	public HashMap<String, Boolean[]> mapActive = new HashMap<String, Boolean[]>();

	/**
	 * Activity context handed over by the last initPopupWindow task; handler cases 1, 4, 5 and 6
	 * build their popups in it, and isShow2 passes it on again.
	 */
	Context pirContext;
	/**
	 * In-memory "explanation seen" flags: slot 0 for the build-list bubbles in showPop_active2,
	 * slot 1 for the tab bubbles in showPop_active; once a flag is set, only the arrow or the
	 * building hint is shown.
	 */
	boolean[] isFirst = new boolean[2];
	/**
	 * Builds the guide state. The second argument becomes buildCurrent, but any value up to
	 * pb.buildid[0][3] (20) is raised to 20, the first index playGuideClue maps to a building:
	 * step 5 gives 20, step 25 stays 25. The third argument becomes steps. The context is later
	 * cast to Activity by getPx and getScaledWidth.
	 */
	public boolean isCreateTroops = false;

	public PlayGuideUtils(Context context, int step, int setp) {
		this.contextbas = context;
		Resources res = contextbas.getResources();
		this.itemsContents = res.getStringArray(R.array.newplay);
		pb = new PlayBuildGude();
		this.steps = setp;
		int dd = step;
		if (step <= pb.buildid[0][3]) {
			dd = 20;
		}
		this.buildCurrent = dd;
		pi = new PlayIconBuide();
		inflater = (LayoutInflater) contextbas.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		screen = MGameApplication.Instance().getScreen();
	}

	/**
	 * Stores the two bars that the popups anchor to and measure; call it before showing any guide
	 * screen.
	 */
	public void setPanel(Panel bottomPanel, Panel top) {
		this.mBottomPanel = bottomPanel;
		this.mTopPanel = top;

	}

	/**
	 * isdim is raised while showArrow has an arrow over the game scene (see setArrowCycle) and by
	 * handler cases 9 and 14.
	 */
	public boolean isIsdim() {
		return isdim;
	}

	/**
	 * Returns {screenX, screenY, width, height}. The size comes from measure() with UNSPECIFIED
	 * specs, so it is the view's wrapped content size, not its laid-out size. As a side effect it
	 * refreshes base from computeWH, which is why the show methods call getLocation before they
	 * read base.
	 */
	int[] getLocation(View paramView) {
		int[] loc = new int[4];
		int[] location = new int[2];
		paramView.getLocationOnScreen(location);
		loc[0] = location[0];
		loc[1] = location[1];

		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		paramView.measure(w, h);

		loc[2] = paramView.getMeasuredWidth();
		loc[3] = paramView.getMeasuredHeight();
		base = computeWH();
		return loc;
	}

	/**
	 * Rectangle {left, top, right, bottom} of the area the current arrow highlights, written per
	 * arrow type by showArrow and zeroed by message 11.
	 */
	public float[] courrentLoc;

	/**
	 * Maps a guide index to a row of pb.buildid by summing the fourth column (steps per building)
	 * until the sum reaches the index. With the table below, 20 → row 0, 21 → row 1, 28 → row 7,
	 * and 27 → -2 because row 7 takes two steps (22..26 → rows 2..6). Indexes below 20 or above
	 * the total of 49 give -1.
	 */
	public int playGuideClue(int index) {
		if (index >= pb.buildid[0][3]) {
			int temp = 0;
			for (int i = 0; i < pb.buildid.length; i++) {
				temp += pb.buildid[i][3];
				if (index == temp) {
					return i;
				} else if (index < temp) {
					return -2;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Adds the first row's step count, the row index and that row's own step count minus one: for
	 * row 1 this is 20 + 1 + 1 - 1 = 21, and for row 7 it is 20 + 7 + 2 - 1 = 28, the index
	 * playGuideClue maps to each.
	 */
	public int getTheoryClue(int in) {
		return pb.buildid[0][3] + in + pb.buildid[in][3] - 1;
	}

	/**
	 * Replays the screen tour: it drops the "error" command listener, closes every scene panel and
	 * marks isDialogShown so that the tour ends at showPop6 instead of starting the building
	 * steps.
	 */
	public void showDialig() {
		MGameApplication.Instance().getClient().closeCommandListener("error");
		MGameApplication.Instance().getCurrentGameSceneActivity().closeAllPanel();
		isDialogShown = true;
		showPop2(mTopPanel);
	}

	/**
	 * Writes two ints under keys built from the current user ID: the guide position, and either -1
	 * when the position is -1 or the current text index steps. commit() writes synchronously, so
	 * the values are on disk before the next popup opens.
	 */
	void saveGuild(int buildbegin) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MGameApplication.Instance().getCurrentGameSceneActivity());
		SharedPreferences.Editor ed = preferences.edit();
		int guColor = buildbegin;
		ed.putInt("" + MGameApplication.Instance().getUser_2().getUserID() + "earth2037guild", guColor);
		if (guColor == -1) {
			guColor = -1;
		} else {
			guColor = steps;
		}
		ed.putInt("" + MGameApplication.Instance().getUser_2().getUserID() + "earth2037guildstep", guColor);
		ed.commit();
	}

	/**
	 * Central dispatcher for the guide. Timer tasks, delayed posts and the countdown send numbered
	 * messages here, so all popup work runs on the thread that built this object.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Reloads the guide at msg.arg1. When buildCurrent sits inside a two-step building, it
			// is stepped back one and message 2 steps it forward again, landing on dialog 13: 27 →
			// 26 → 27, playGuideClue gives -2, dialog 13 opens.
			case 300:
				// 重新加载指导任务
				int currentclue=playGuideClue(buildCurrent);
				if(currentclue==-2){
					buildCurrent--;
					handler.sendMessage(handler.obtainMessage(2));
				}else{
				showDialog(null, msg.arg1);
				}
				break;
			case 1:
				showPop_active(pirContext);
				break;
			// Moves to the next guide index and opens its dialog. Past the last building (e.g. 49
			// → 50 gives -1) dialog 3 opens, inside a two-step building dialog 13 opens, and
			// otherwise the index itself is the dialog number (20 → 21 opens dialog 21).
			case 2:
				buildCurrent++;
				int nextClue1 = playGuideClue(buildCurrent);
				Utils.debug("----------PlayGuideConfig2222-------------", "" + buildCurrent);
				if (nextClue1 == -1) {
					showDialog(mTopPanel, 3);
				} else if (nextClue1 == -2) {
					showDialog(mTopPanel, 13);
					Log.i("TAG", "33333333 (nextClue1 == -2) showdialog + 13");
			
				} else {
					showDialog(mTopPanel, buildCurrent);
					Log.i("TAG", "44444444  (nextClue1 != -1 && nextClue1 != -2)showdialog + buildCurrent" + buildCurrent);
				}
				break;
			case 3:
				mPopupWindowSmall.dismiss();
				close();
				showDialog(mTopPanel, 3);
				break;
			case 4:
				showPop_active2(pirContext);
				break;
			// Cancel path: it points steps at the last text and opens dialog 100, whose cancel
			// button is hidden and whose OK button sends message 15.
			case 16:
				if (mPopupWindowSmall != null && mPopupWindowSmall.isShowing()) {
					mPopupWindowSmall.dismiss();

				}
				steps = itemsContents.length - 1;
				showDialog(null, 100);
				break;
			case 5:
				showArrow(pirContext, ((Activity) pirContext).findViewById(R.id.barracks_name), 5, -1);
				break;
			case 0:
				close();
				break;
			case 6:
				showPop_active3(pirContext);
				showArrow(pirContext, ((Activity) pirContext).findViewById(R.id.barrack_build_create), 6, -1);
				break;
			case 7:
				close();
				showDialog(mTopPanel, 4);
				break;
			case 8:
				mPopupWindowSmall.dismiss();
				isdimother = true;
				close();
				break;
			// Hides the arrow and dims; only when the last confirmed step was 4 does it schedule
			// message 10 (dialog 5) after 200 ms through a one-shot timer.
			case 9:
				mPopupWindowSmall.dismiss();
				isdim = true;
				if (4 == usercount) {
					timer = new Timer();
					timer.schedule(new initPopupWindow(pirContext, 10), 200);
				}
				break;
			case 10:
				showDialog(mTopPanel, 5);
				break;
			case 11:
				courrentLoc = new float[] { 0, 0, 0, 0 };
				break;

			case 12:
				close();
				break;
			// Finishes the current building: it saves buildCurrent + 1, then either shows a
			// countdown until the end time (in ms) carried in msg.obj or, with no obj, sends
			// message 2 at once; the countdown sends message 2 itself when it runs out.
			case 13:
				
				mPopupWindowSmall.dismiss();
				close();

				int temp = buildCurrent;
				saveGuild(temp + 1);
				if (msg.obj != null) {
					long timeout = Long.parseLong(msg.obj.toString());
					showPop_timeloding(MGameApplication.Instance().getCurrentGameSceneActivity(), timeout);

				} else {

					handler.sendMessage(handler.obtainMessage(2));

				}
				break;
			case 14:
				mPopupWindowSmall.dismiss();
				isdim = true;
				showArrow(null, mBottomPanel.findViewById(R.id.bottompanel_task), 8, -1);
				break;
			// Ends the guide: position -1 is saved, which also stores -1 as the step, and
			// PLAY_GUIDE_4 is broadcast.
			case 15:
				saveGuild(-1);
				Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", PLAY_GUIDE_4, null);
				break;
			// Arrives 50 ms after showPop3 opens the top panel, so showPop5 measures the top bar
			// after that call.
			case 31:
				showPop5(mTopPanel);

				break;
			}
		}
	};

	/**
	 * Size of the guide bubble image guild_image12, as {width, height}; the show methods use it
	 * (through base) to centre bubbles on their targets. The bitmap is decoded again on every
	 * call.
	 */
	public int[] computeWH() {
		int[] re = new int[2];
		Bitmap mBitmap = BitmapFactory.decodeResource(contextbas.getResources(), R.drawable.guild_image12);

		BitmapDrawable bDrawable = new BitmapDrawable(contextbas.getResources(), mBitmap);
		re[0] = bDrawable.getIntrinsicWidth();
		re[1] = bDrawable.getIntrinsicHeight();
		return re;
	}

	/**
	 * Click handler for a tour screen: it dismisses every tracked window first and then runs the
	 * next screen, so the old and new layers never overlap.
	 */
	abstract class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final int size = popupWindows.size();
			for (int i = 0; i < size; i++) {
				popupWindows.get(i).dismiss();
			}
			popupWindows.clear();
			run();
		}

		public abstract void run();
	}

	/**
	 * Guide index into the building table, always at least 20 after construction; message 2 raises
	 * it by one and playGuideClue turns it into a row.
	 */
	int buildCurrent;

	/**
	 * Shows the full-screen guide dialog for step i, always anchored to mTopPanel (the view
	 * argument is not read), and saves progress. The dialog window itself joins popupWindows so
	 * that its buttons dismiss it with the rest of the layer.
	 */
	public void showDialog(View view, int i) {
		LinearLayout qaBarRoot0 = (LinearLayout) inflater.inflate(R.layout.newplaydialog2, null);
		PopupWindow mpStrat = new PopupWindow(qaBarRoot0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mpStrat.setBackgroundDrawable(new ColorDrawable(0));
		mpStrat.showAtLocation(mTopPanel, Gravity.CENTER, 0, 0);
		// clue is the building row for this dialog number, or -1 / -2 when i is no building step
		// (e.g. 3, 13, 100).
		int clue = playGuideClue(i);
		int currentclue = playGuideClue(buildCurrent);
		
		// Mid-way through a two-step building the stored position stays buildCurrent rather than
		// the dialog number.
		if (currentclue == -2){
			saveGuild(buildCurrent);
		}else{
		saveGuild(i);// 引导进度都保存
		}
		Button guild_ok = (Button) qaBarRoot0.findViewById(R.id.guild_ok);
		Button guild_cancel = (Button) qaBarRoot0.findViewById(R.id.guild_cancel);
		// On the last text (also reached by cancelling) there is nothing left to skip, so only OK
		// remains.
		if (steps == itemsContents.length - 1) {
			guild_cancel.setVisibility(View.GONE);
		}
		switch (i) {
		case 13:
			
			break;
		case 0:

			break;
		case 1:

			break;
		// Dialog 3 comes after the last building; the city is panned to the final row of the
		// table.
		case 3:
			pb.move(pb.buildid.length - 1);
	
			break;
		case 4:

			break;
		// Stores 4, overwriting the value saved just above.
		case 5:
			saveGuild(4);

			break;

		case 6:
			
			break;
		case 8:
	
			break;
		// For building steps (i = 20 gives clue 0) the scene panels close, the top panel is locked
		// shut and the city pans so the building sits at screen centre; other small numbers give
		// clue -1 and change nothing.
		default:
			if (clue >= 0) {
				MGameApplication.Instance().getCurrentGameSceneActivity().closeAllPanel();
				mTopPanel.canOpen = false;
				pb.move(clue);
			}
		}
		Utils.debug("----------PlayGuideConfig-------------", "" + i);
		TextView tv = (TextView) qaBarRoot0.findViewById(R.id.text);
		tv.setText(itemsContents[steps]);
		// Both tribe IDs 1 and 2 set the same guild_image17 picture; any other ID keeps the
		// layout's image.
		int trideID = MGameApplication.Instance().getUser_2().getTrideID();
		if (trideID == 1) {
			ImageView im = (ImageView) qaBarRoot0.findViewById(R.id.img);
			im.setImageDrawable(contextbas.getResources().getDrawable(R.drawable.guild_image17));
		} else if (trideID == 2) {
			ImageView im = (ImageView) qaBarRoot0.findViewById(R.id.img);
			im.setImageDrawable(contextbas.getResources().getDrawable(R.drawable.guild_image17));
		}

		guild_ok.setText(contextbas.getString(R.string.t_131));
		guild_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves to the next text before routing, so the following dialog shows the next
				// entry of itemsContents.
				steps++;
				MGameApplication.Instance().getCurrentGameSceneActivity().closeAllPanel();
				final int size = popupWindows.size();
				for (int i = 0; i < size; i++) {
					popupWindows.get(i).dismiss();
				}
				popupWindows.clear();
				// Remembered before the routing below, which tests i and usercount interchangeably
				// because they are now equal; isShow reads this value later.
				usercount = i;
				if (i == 0) {
					showPop2(mTopPanel);
				} else if (i == 3) {
					showArrow(null, mTopPanel, 1, pb.buildid.length - 1);
				} else if (i == 4) {
					mTopPanel.canOpen = true;
					showArrow(null, mBottomPanel.findViewById(R.id.bottompanel_place), 7, -1);
				} else if (i == 5) {
					showPop_world1(mTopPanel);
				} else if (usercount == 6) {
					mTopPanel.canOpen = true;
					showArrow(null, mBottomPanel.findViewById(R.id.panelHandleIcon), 8, -1);
				} else if (i == 9) {
					showArrow(null, mBottomPanel.findViewById(R.id.panelHandleIcon), 8, -1);
				} else if (usercount == 7) {
					Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", PLAY_GUIDE_4, null);

				} else if (usercount == 13) {
					showArrow(null, mBottomPanel.findViewById(R.id.bottompanel_kt), 8, -1);
				} else if (i == 100) {// 结束
					handler.sendMessage(handler.obtainMessage(15));
				} else {
					if (clue>=0){
						showArrow(null, mTopPanel, 1, clue);
					}
				}

			}
		});

		guild_cancel.setText(contextbas.getString(R.string.str_68));
		// Skipping dismisses the layer and goes through message 16 to the closing dialog instead
		// of ending the guide directly.
		guild_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				final int size = popupWindows.size();
				for (int i = 0; i < size; i++) {
					popupWindows.get(i).dismiss();
				}
				popupWindows.clear();
				handler.sendMessage(handler.obtainMessage(16));

			}
		});
		popupWindows.add(mpStrat);

	}

	/**
	 * Bubble image size {width, height}; null until the first getLocation call, which refills it
	 * every time.
	 */
	private int[] base;
	Screen screen;
	LayoutInflater inflater;

	/**
	 * Converts dp to px with the screen density and adds 0.5 so that an int cast rounds: density
	 * 1.5 and w 30 give 45.5, cast to 45.
	 */
	public float getPx(int w) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) contextbas).getWindowManager().getDefaultDisplay().getMetrics(dm);

		float px = (float) (w * dm.density + 0.5f);
		return px;
	}

	/**
	 * Inverse of getPx without rounding: 90 px at density 1.5 gives 60.0 dp.
	 */
	public float getScaledWidth(int actWidth) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) contextbas).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return actWidth / dm.density;
	}

	/**
	 * First tour screen: a transparent full-screen window catches taps, and three bubbles from
	 * newplay_screen_1 point at the panel handle, the place button and the top-left corner. Any
	 * tap on them leads to showPop3.
	 */
	public void showPop2(View view) {
		MyClick m = new MyClick() {
			@Override
			public void run() {
				showPop3(mTopPanel);
			}
		};
		String[] newplay_screen = contextbas.getResources().getStringArray(R.array.newplay_screen_1);
		LinearLayout qaBarRoot0 = (LinearLayout) inflater.inflate(R.layout.pop2, null);
		PopupWindow mpStrat = new PopupWindow(qaBarRoot0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mpStrat.setBackgroundDrawable(new ColorDrawable(0));
		mpStrat.showAtLocation(mTopPanel, Gravity.CENTER, 0, 0);
		LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(R.layout.pop4_dw_right, null);
		PopupWindow mPopShowArrow = new PopupWindow(qaBarRoot, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		ImageView iv_btn = (ImageView) mBottomPanel.findViewById(R.id.panelHandleIcon);
		int[] iv_btn_loc = getLocation(iv_btn);
		TextView tv = (TextView) qaBarRoot.findViewById(R.id.testshow);
		tv.setText(newplay_screen[0]);

		// With BOTTOM|LEFT gravity the offsets count from the bottom-left corner; the bubble is
		// centred on the handle and nudged 5 dp left. A handle 80 px wide with a 40 px bubble
		// gives x = 40 - 20 - getPx(5).
		mPopShowArrow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, iv_btn_loc[2] / 2 - base[0] / 2 - (int) getPx(5), iv_btn_loc[3] / 2 - base[1] / 2);
		LinearLayout qaBarRoot1 = (LinearLayout) inflater.inflate(R.layout.pop4_dw_left, null);
		PopupWindow mPopShowArrow2 = new PopupWindow(qaBarRoot1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Button iv_btn1 = (Button) mBottomPanel.findViewById(R.id.bottompanel_place);

		TextView tv1 = (TextView) qaBarRoot1.findViewById(R.id.testshow);
		tv1.setText(newplay_screen[1]);

		// This one uses the button's layout-param size instead of a measured size, so it relies on
		// the layout giving that button a fixed width and height.
		mPopShowArrow2.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, iv_btn1.getLayoutParams().width / 2 - base[0] / 2, iv_btn1.getLayoutParams().height / 2 - base[1] / 2 + (int) getPx(5));

		LinearLayout qaBarRoot2 = (LinearLayout) inflater.inflate(R.layout.pop4_up_right, null);
		TextView tv2 = (TextView) qaBarRoot2.findViewById(R.id.testshow);
		tv2.setText(newplay_screen[2]);

		PopupWindow mPopShowArrow3 = new PopupWindow(qaBarRoot2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopShowArrow3.showAtLocation(view, Gravity.TOP | Gravity.LEFT, base[0] / 2, 0);
		qaBarRoot0.setOnClickListener(m);
		qaBarRoot.setOnClickListener(m);
		qaBarRoot1.setOnClickListener(m);
		qaBarRoot2.setOnClickListener(m);
		// The list is reset so that a tap dismisses exactly these four windows.
		popupWindows.clear();
		popupWindows.add(mPopShowArrow);
		popupWindows.add(mPopShowArrow2);
		popupWindows.add(mPopShowArrow3);
		popupWindows.add(mpStrat);
	}

	/**
	 * Second tour screen: bubbles from newplay_screen_2 over three bottom-bar buttons and, through
	 * showPop4, the icon rows; the tap opens the top panel and moves on to showPop5.
	 */
	public void showPop3(View view) {
		MyClick m = new MyClick() {
			@Override
			public void run() {
				MGameApplication.Instance().getCurrentGameSceneActivity().openTopPanel();
				// The 50 ms delay lets openTopPanel act before showPop5 (message 31) reads
				// positions inside the top bar.
				handler.sendMessageDelayed(handler.obtainMessage(31), 50);

			}
		};
		String[] newplay_screen = contextbas.getResources().getStringArray(R.array.newplay_screen_2);
		LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(R.layout.pop3, null);
		PopupWindow mPopShowArrow = new PopupWindow(qaBarRoot, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPopShowArrow.setBackgroundDrawable(new ColorDrawable(0));
		TextView text = ((TextView) qaBarRoot.findViewById(R.id.pop3_text));
		text.setText(newplay_screen[0]);
		mPopShowArrow.showAtLocation(view, Gravity.CENTER, 0, 0);

		LinearLayout qaBarRoot2 = (LinearLayout) inflater.inflate(R.layout.pop4_dw_left, null);
		PopupWindow mPopShowArrow2 = new PopupWindow(qaBarRoot2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Button iv_btn = (Button) mBottomPanel.findViewById(R.id.bottompanel_rep);
		int[] iv_btn_loc = getLocation(iv_btn);
		TextView tv2 = (TextView) qaBarRoot2.findViewById(R.id.testshow);
		tv2.setText(newplay_screen[1]);
		int screenwitdth = screen.getScreenWidth();
		// With RIGHT gravity the x offset is the distance from the button's right edge to the
		// screen's right edge, plus 5 dp: screen 720, button at x 500 and 100 wide gives 120 +
		// getPx(5).
		mPopShowArrow2.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, screenwitdth - iv_btn_loc[0] - iv_btn.getLayoutParams().width + (int) getPx(5), iv_btn.getLayoutParams().height / 2 - base[1] / 2);

		LinearLayout qaBarRoot3 = (LinearLayout) inflater.inflate(R.layout.pop4_dw_left, null);
		PopupWindow mPopShowArrow3 = new PopupWindow(qaBarRoot3, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Button iv_btn2 = (Button) mBottomPanel.findViewById(R.id.bottompanel_libao);
		int[] iv_btn_loc2 = getLocation(iv_btn2);
		ImageView iv_dw_left2 = (ImageView) qaBarRoot3.findViewById(R.id.dw_left_img);
		int iv_dw_left_loc2[] = getLocation(iv_dw_left2);
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) iv_dw_left2.getLayoutParams();
		// The pointer image is stretched (30 dp here, 60 dp for the next bubble) so that the
		// bubbles over neighbouring buttons sit at different heights and do not overlap.
		lp2.height = iv_dw_left_loc2[3] + (int) getPx(30);
		iv_dw_left2.setLayoutParams(lp2);
		TextView tv3 = (TextView) qaBarRoot3.findViewById(R.id.testshow);
		tv3.setText(newplay_screen[2]);
		mPopShowArrow3.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, screenwitdth - iv_btn_loc2[0] - iv_btn2.getLayoutParams().width + (int) getPx(5), iv_btn2.getLayoutParams().height / 2 - base[1] / 2);

		LinearLayout qaBarRoot4 = (LinearLayout) inflater.inflate(R.layout.pop4_dw_left, null);
		PopupWindow mPopShowArrow4 = new PopupWindow(qaBarRoot4, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Button iv_btn4 = (Button) mBottomPanel.findViewById(R.id.bottompanel_kt);
		int[] iv_btn_loc4 = getLocation(iv_btn4);
		TextView tv4 = (TextView) qaBarRoot4.findViewById(R.id.testshow);
		tv4.setText(newplay_screen[3]);

		ImageView iv_dw_left = (ImageView) qaBarRoot4.findViewById(R.id.dw_left_img);

		int iv_dw_left_loc3[] = getLocation(iv_dw_left);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) iv_dw_left.getLayoutParams();
		lp1.height = iv_dw_left_loc3[3] + (int) getPx(60);
		iv_dw_left.setLayoutParams(lp1);

		mPopShowArrow4.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, screenwitdth - iv_btn_loc4[0] - iv_btn4.getLayoutParams().width + (int) getPx(5), iv_btn4.getLayoutParams().height / 2 - base[1] / 2);
		// Adds the icon-row bubbles, using texts from index 4 on and the same click handler.
		showPop4(view, newplay_screen, 4, m);

		LinearLayout lin = (LinearLayout) qaBarRoot.findViewById(R.id.pop3_lin);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lin.getLayoutParams();
		// The text block starts 90 dp below the third icon row, so it sits below every row bubble.
		lp.setMargins(0, (int) pi.iconloc[2][1] + (int) (int) (getPx(30 * 3)), 0, 0);
		lin.setLayoutParams(lp);
		qaBarRoot.setOnClickListener(m);
		qaBarRoot2.setOnClickListener(m);
		qaBarRoot3.setOnClickListener(m);
		qaBarRoot4.setOnClickListener(m);
		popupWindows.add(mPopShowArrow2);
		popupWindows.add(mPopShowArrow3);
		popupWindows.add(mPopShowArrow4);
		popupWindows.add(mPopShowArrow);
	}

	/**
	 * Adds one horizontal bubble per icon row except the last, at that row's y from pi.iconloc,
	 * with text newplay_screen[m + i]; with the three default entries and m = 4 this gives two
	 * bubbles, texts 4 and 5.
	 */
	public void showPop4(View view, String[] newplay_screen, int m, MyClick click) {
		LinearLayout qaBarRoot5;
		PopupWindow mPopShowArrow5;
		TextView tv5;
		for (int i = 0; i < pi.iconloc.length - 1; i++) {
			qaBarRoot5 = (LinearLayout) inflater.inflate(R.layout.pop4_heng, null);
			mPopShowArrow5 = new PopupWindow(qaBarRoot5, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopShowArrow5.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, pi.mTileWidth / 2, (int) pi.iconloc[i][1]);
			tv5 = (TextView) qaBarRoot5.findViewById(R.id.testshow);
			tv5.setText(newplay_screen[m + i]);
			popupWindows.add(mPopShowArrow5);
			qaBarRoot5.setOnClickListener(click);
		}
	}

	/**
	 * Third tour screen: bubbles from newplay_screen_3 over the top bar (city name, an out-label,
	 * population, warehouse capacity and the right edge). A tap leads on to showPop6.
	 */
	public void showPop5(View view) {
		MyClick m = new MyClick() {
			@Override
			public void run() {
				showPop6(mTopPanel);
			}
		};
		String[] newplay_screen = contextbas.getResources().getStringArray(R.array.newplay_screen_3);
		LinearLayout qaBarRoot0 = (LinearLayout) inflater.inflate(R.layout.pop5, null);
		PopupWindow mpStrat = new PopupWindow(qaBarRoot0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mpStrat.setBackgroundDrawable(new ColorDrawable(0));

		LinearLayout lin = (LinearLayout) qaBarRoot0.findViewById(R.id.pop5_lin);
		// The centre text block of pop5 is hidden, so only the pointing bubbles carry text.
		lin.setVisibility(View.GONE);

		TextView tv_2_11 = (TextView) mTopPanel.findViewById(R.id.topbar_warehouse_capacity);
		int[] tv_2_loc = getLocation(tv_2_11);
		mpStrat.showAtLocation(view, Gravity.CENTER, 0, 0);

		LinearLayout qaBarRoot2 = (LinearLayout) inflater.inflate(R.layout.pop4_up_right, null);
		PopupWindow mPopShowArrow2 = new PopupWindow(qaBarRoot2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		TextView iv_btn = (TextView) mTopPanel.findViewById(R.id.topbar_city_name);
		int[] iv_btn_loc = getLocation(iv_btn);
		TextView tv2 = (TextView) qaBarRoot2.findViewById(R.id.testshow);
		tv2.setText(newplay_screen[0]);
		ImageView iv_up2 = (ImageView) qaBarRoot2.findViewById(R.id.pop4_up_img);
		Panel topPanel = (Panel) mTopPanel.findViewById(R.id.top_panel);
		int[] iv_up_loc1 = getLocation(topPanel);
		LinearLayout.LayoutParams lp_a = (LinearLayout.LayoutParams) iv_up2.getLayoutParams();
		// Every pointer is based on the measured height of the top panel and then lengthened by
		// 30, 38 or 58 dp, so the bubbles stack below the bar at different depths.
		lp_a.height = iv_up_loc1[3];
		iv_up2.setLayoutParams(lp_a);
		int screenwitdth = screen.getScreenWidth();

		mPopShowArrow2.showAtLocation(view, Gravity.TOP | Gravity.LEFT, iv_btn_loc[2] / 2 - base[0] / 2, iv_btn.getLayoutParams().height / 2 - base[1] / 2);

		LinearLayout qaBarRoot6 = (LinearLayout) inflater.inflate(R.layout.pop4_up_right, null);
		PopupWindow mPopShowArrow6 = new PopupWindow(qaBarRoot6, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView outlabel_img = (TextView) mTopPanel.findViewById(R.id.outlabel_img);
		int[] outlabel_img_loc = getLocation(outlabel_img);

		ImageView iv_up6 = (ImageView) qaBarRoot6.findViewById(R.id.pop4_up_img);

		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) iv_up6.getLayoutParams();
		lp2.height = iv_up_loc1[3] + (int) getPx(30);
		iv_up6.setLayoutParams(lp2);

		TextView tv6 = (TextView) qaBarRoot6.findViewById(R.id.testshow);
		tv6.setText(newplay_screen[1]);
		mPopShowArrow6.showAtLocation(view, Gravity.TOP | Gravity.LEFT, outlabel_img_loc[0], outlabel_img_loc[1]);

		LinearLayout qaBarRoot4 = (LinearLayout) inflater.inflate(R.layout.pop4_up_left, null);
		PopupWindow mPopShowArrow4 = new PopupWindow(qaBarRoot4, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		TextView tv_pop = (TextView) mTopPanel.findViewById(R.id.topbar_city_population);
		int[] tv_pop_loc = getLocation(tv_pop);
		ImageView iv_up4 = (ImageView) qaBarRoot4.findViewById(R.id.pop4_up_img);

		LinearLayout.LayoutParams lp_c = (LinearLayout.LayoutParams) iv_up4.getLayoutParams();
		lp_c.height = iv_up_loc1[3] + (int) getPx(30);
		iv_up4.setLayoutParams(lp_c);

		TextView tv4 = (TextView) qaBarRoot4.findViewById(R.id.testshow);
		tv4.setText(newplay_screen[2]);
		// RIGHT gravity again: screen width minus the population label's x puts the bubble's right
		// edge at the label's left edge.
		mPopShowArrow4.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, screenwitdth - tv_pop_loc[0], 0);

		LinearLayout qaBarRoot5 = (LinearLayout) inflater.inflate(R.layout.pop4_up_left, null);
		PopupWindow mPopShowArrow5 = new PopupWindow(qaBarRoot5, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageView iv_up5 = (ImageView) qaBarRoot5.findViewById(R.id.pop4_up_img);

		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) iv_up5.getLayoutParams();
		lp3.height = iv_up_loc1[3] + (int) getPx(38);
		iv_up5.setLayoutParams(lp3);

		TextView tv5 = (TextView) qaBarRoot5.findViewById(R.id.testshow);
		tv5.setText(newplay_screen[3]);
		mPopShowArrow5.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, outlabel_img_loc[0] + base[0] - (int) getPx(10), tv_2_loc[1] - 5);

		LinearLayout qaBarRoot3 = (LinearLayout) inflater.inflate(R.layout.pop4_up_left, null);
		PopupWindow mPopShowArrow3 = new PopupWindow(qaBarRoot3, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		ImageView iv_up3 = (ImageView) qaBarRoot3.findViewById(R.id.pop4_up_img);

		LinearLayout.LayoutParams lp_b = (LinearLayout.LayoutParams) iv_up3.getLayoutParams();
		lp_b.height = iv_up_loc1[3] + (int) getPx(58);
		iv_up3.setLayoutParams(lp_b);

		TextView tv3 = (TextView) qaBarRoot3.findViewById(R.id.testshow);
		tv3.setText(newplay_screen[4]);
		mPopShowArrow3.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, tv_2_loc[1] + base[1] / 2);

		qaBarRoot0.setOnClickListener(m);
		qaBarRoot2.setOnClickListener(m);
		qaBarRoot6.setOnClickListener(m);
		qaBarRoot4.setOnClickListener(m);
		qaBarRoot4.setOnClickListener(m);
		qaBarRoot5.setOnClickListener(m);
		qaBarRoot3.setOnClickListener(m);
		popupWindows.add(mPopShowArrow2);
		popupWindows.add(mPopShowArrow6);
		popupWindows.add(mPopShowArrow4);
		popupWindows.add(mPopShowArrow5);
		popupWindows.add(mPopShowArrow3);
		popupWindows.add(mpStrat);
	}

	/**
	 * Last tour screen: it opens the top panel and shows one transparent full-screen catcher. On a
	 * tap, a replay (isDialogShown) just closes everything, while the first run goes on to dialog
	 * 20, the first building.
	 */
	public void showPop6(View view) {
		MyClick m = new MyClick() {
			@Override
			public void run() {
				if (isDialogShown) {
					MGameApplication.Instance().getCurrentGameSceneActivity().closeAllPanel();
					final int size = popupWindows.size();
					for (int i = 0; i < size; i++) {
						popupWindows.get(i).dismiss();
					}
					popupWindows.clear();
				} else {
					showDialog(mTopPanel, 20);
				}
			}
		};
		MGameApplication.Instance().getCurrentGameSceneActivity().openTopPanel();
		LinearLayout qaBarRoot0 = (LinearLayout) inflater.inflate(R.layout.pop5, null);
		PopupWindow mpStrat = new PopupWindow(qaBarRoot0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mpStrat.setBackgroundDrawable(new ColorDrawable(0));
		mpStrat.showAtLocation(view, Gravity.CENTER, 0, 0);
		qaBarRoot0.setOnClickListener(m);
		popupWindows.add(mpStrat);

	}

	/**
	 * Hint for the tab activity of a building. The first time it shows two bubbles from
	 * newplay_screen_4 around the tab bar; after isFirst[1] is set it goes straight to the arrow.
	 */
	public void showPop_active(Context context) {

		View view = ((Activity) context).findViewById(android.R.id.tabs);

		if (isFirst[1] == true) {
			// Taller screens (over 800 px) get the type 0 arrow to the right of the tab; shorter
			// ones get the type 9 arrow centred on the screen.
			if (screen.getScreenHeight() > 800) {

				showArrow(pirContext, view, 0, -1);
			} else {

				showArrow(pirContext, view, 9, -1);
			}
		} else {
			String[] newplay_screen = context.getResources().getStringArray(R.array.newplay_screen_4);
			int[] v_loc = getLocation(view);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(R.layout.pop3, null);
			PopupWindow mPopShowArrow = new PopupWindow(qaBarRoot, screen.getScreenWidth(), screen.getScreenHeight());
			mPopShowArrow.setBackgroundDrawable(new ColorDrawable(0));

			LinearLayout lin = (LinearLayout) qaBarRoot.findViewById(R.id.pop3_lin);
			lin.setVisibility(View.GONE);
			mPopShowArrow.showAtLocation(view, Gravity.CENTER, 0, 0);

			MyClick m = new MyClick() {
				@Override
				public void run() {
					// Marks the explanation as seen so that a later visit skips straight to the
					// arrow.
					isFirst[1] = true;
					if (screen.getScreenHeight() > 800) {

						showArrow(pirContext, view, 0, -1);
					} else {
						showArrow(pirContext, view, 9, -1);
					}
				}
			};
			LinearLayout qaBarRoot5 = (LinearLayout) inflater.inflate(R.layout.pop4_up_right, null);
			PopupWindow mPopShowArrow5 = new PopupWindow(qaBarRoot5, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			ImageView iv_up5 = (ImageView) qaBarRoot5.findViewById(R.id.pop4_up_img);

			LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) iv_up5.getLayoutParams();
			lp3.height = (int) getPx(v_loc[3] + 40);
			iv_up5.setLayoutParams(lp3);

			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			TextView tv5 = (TextView) qaBarRoot5.findViewById(R.id.testshow);
			tv5.setText(newplay_screen[1]);
			Context context1 = (Activity) context;
			View vtabhost = ((Activity) context1).findViewById(android.R.id.tabhost);
			getLocation(vtabhost);
			int i1 = (dm.widthPixels - v_loc[0] * 2) / 2;
			mPopShowArrow5.showAtLocation(view, Gravity.TOP | Gravity.LEFT, v_loc[2] / 2, v_loc[3] / 2);

			LinearLayout qaBarRoot6 = (LinearLayout) inflater.inflate(R.layout.pop4_up_left, null);
			PopupWindow mPopShowArrow6 = new PopupWindow(qaBarRoot6, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			ImageView iv_up6 = (ImageView) qaBarRoot6.findViewById(R.id.pop4_up_img);

			LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) iv_up6.getLayoutParams();
			lp4.height = (int) getPx(v_loc[3] + 90);
			iv_up6.setLayoutParams(lp4);

			TextView tv6 = (TextView) qaBarRoot6.findViewById(R.id.testshow);
			tv6.setText(newplay_screen[2]);
			int[] qaBarRoot6_loc = getLocation(qaBarRoot6);
			mPopShowArrow6.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, v_loc[2] + v_loc[2] / 2 - qaBarRoot6_loc[2] / 2, v_loc[3] / 2);

			qaBarRoot.setOnClickListener(m);

			qaBarRoot5.setOnClickListener(m);
			qaBarRoot6.setOnClickListener(m);
			popupWindows.add(mPopShowArrow);
			popupWindows.add(mPopShowArrow6);
			popupWindows.add(mPopShowArrow5);

		}

	}

	/**
	 * Hint for the build-list activity: on the first visit it shows explanation bubbles from
	 * newplay_screen_5, and on a tap, or on later visits (isFirst[0] set), the building prompt of
	 * showPop_active4.
	 */
	public void showPop_active2(Context context) {
		if (isFirst[0] == true) {
			showPop_active4(context);
		} else {
			MyClick m = new MyClick() {
				@Override
				public void run() {
					isFirst[0] = true;
					showPop_active4(context);
				}
			};
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			String[] newplay_screen = context.getResources().getStringArray(R.array.newplay_screen_5);
			View v = ((Activity) context).findViewById(android.R.id.tabs);
			int[] v_loc = getLocation(v);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(R.layout.pop3, null);
			TextView tp3 = ((TextView) qaBarRoot.findViewById(R.id.pop3_text2));
			tp3.setText(newplay_screen[3]);

			LinearLayout qaBarRoot6 = (LinearLayout) inflater.inflate(R.layout.pop9, null);
			PopupWindow mPopShowArrow = new PopupWindow(qaBarRoot, screen.getScreenWidth(), screen.getScreenHeight());
			mPopShowArrow.setBackgroundDrawable(new ColorDrawable(0));
			LinearLayout lin = (LinearLayout) qaBarRoot.findViewById(R.id.pop3_lin);
			lin.setVisibility(View.GONE);
			mPopShowArrow.showAtLocation(v, Gravity.CENTER, 0, 0);

			LinearLayout qaBarRoot5 = (LinearLayout) inflater.inflate(R.layout.pop4_up_left, null);
			PopupWindow mPopShowArrow5 = new PopupWindow(qaBarRoot5, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			ImageView iv_up5 = (ImageView) qaBarRoot5.findViewById(R.id.pop4_up_img);

			LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) iv_up5.getLayoutParams();
			lp3.height = (int) getPx(v_loc[3] + 30);
			iv_up5.setLayoutParams(lp3);

			TextView tv5 = (TextView) qaBarRoot5.findViewById(R.id.testshow);
			tv5.setText(newplay_screen[2]);
			// The x offset is two thirds of the screen width when the tab bar starts at x 0: width
			// 720 gives 360 * 4 / 3 = 480.
			mPopShowArrow5.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, (dm.widthPixels - v_loc[0] * 2) / 2 * 4 / 3, v_loc[3] + (int) getPx(40));
			PopupWindow mPopShowArrow6 = new PopupWindow(qaBarRoot6, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			TextView tp6 = ((TextView) qaBarRoot6.findViewById(R.id.pop3_text));
			tp6.setText(newplay_screen[1]);
			mPopShowArrow6.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, v_loc[3] / 2 * 3);
			qaBarRoot.setOnClickListener(m);
			qaBarRoot5.setOnClickListener(m);

			qaBarRoot6.setOnClickListener(m);
			popupWindows.add(mPopShowArrow);
			popupWindows.add(mPopShowArrow6);
			popupWindows.add(mPopShowArrow5);

		}

	}

	/**
	 * Shows the t_133 message a quarter of the screen height below the barracks create button; a
	 * tap on it dismisses the whole tracked layer.
	 */
	public void showPop_active3(Context context) {
		LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(R.layout.pop3, null);
		TextView tp3 = ((TextView) qaBarRoot.findViewById(R.id.pop3_text));
		tp3.setText(context.getString(R.string.t_133));
		PopupWindow mPopShowArrow = new PopupWindow(qaBarRoot, screen.getScreenWidth(), LayoutParams.WRAP_CONTENT);
		mPopShowArrow.setBackgroundDrawable(new ColorDrawable(0));

		Button sb = (Button) ((Activity) context).findViewById(R.id.barrack_build_create);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		mPopShowArrow.showAsDropDown(sb, 0, dm.heightPixels / 4);

		qaBarRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final int size = popupWindows.size();
				for (int i = 0; i < size; i++) {
					popupWindows.get(i).dismiss();
				}
				popupWindows.clear();
			}
		});

		popupWindows.add(mPopShowArrow);
	}

	/**
	 * Prompt naming the building to build next, with a bouncing arrow under the tab bar.
	 */
	public void showPop_active4(Context context) {
		// buildCurrent must map to a building row (playGuideClue ≥ 0) here; column 4 of that row
		// is the building ID whose name fills newplay_build_1.
		int bid = pb.buildid[playGuideClue(buildCurrent)][4];
		LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(R.layout.pop3, null);
		TextView tp3 = ((TextView) qaBarRoot.findViewById(R.id.pop3_text));
		tp3.setText(context.getString(R.string.newplay_build_1, Buildings.getBuild(bid).getName()));

		PopupWindow mPopShowArrow = new PopupWindow(qaBarRoot, screen.getScreenWidth(), LayoutParams.WRAP_CONTENT);
		mPopShowArrow.setBackgroundDrawable(new ColorDrawable(0));

		final View v = ((Activity) context).findViewById(android.R.id.tabs);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int vloc[] = getLocation(v);
		// Dropping down by minus the tab height lays the prompt over the tab bar itself.
		mPopShowArrow.showAsDropDown(v, 0, -vloc[3]);

		LinearLayout qaBarRoot0 = (LinearLayout) inflater.inflate(R.layout.pop, null);
		ImageView image = (ImageView) qaBarRoot0.findViewById(R.id.imageView1);
		image.setVisibility(View.GONE);
		ImageView iv = (ImageView) qaBarRoot0.findViewById(R.id.imageView2);
		iv.setVisibility(View.VISIBLE);

		int piv[] = getLocation(iv);
		int pivW = piv[2];
		int pivH = piv[3];
		Animation c = AnimationUtils.loadAnimation(contextbas, R.anim.new_play_m_translate2);
		iv.startAnimation(c);
		// A local window, not the field, so the handler cases that dismiss mPopupWindowSmall leave
		// it alone; it goes away with the tracked list.
		PopupWindow mPopupWindowSmall = new PopupWindow(qaBarRoot0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindowSmall.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindowSmall.showAsDropDown(v, 0, getLocation(v)[3] - 20);

		qaBarRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final int size = popupWindows.size();
				for (int i = 0; i < size; i++) {
					popupWindows.get(i).dismiss();
				}
				popupWindows.clear();
			}
		});

		popupWindows.add(mPopShowArrow);
		popupWindows.add(mPopupWindowSmall);
	}

	/**
	 * Countdown banner under the top panel while the current building finishes. time is an
	 * absolute end time compared with MConsCalculate.getCurrentTime(), so the remaining
	 * milliseconds are worked out once and then lowered by 1000 on each tick. The banner is not
	 * tracked, and a tap on it only writes to the log.
	 */
	public void showPop_timeloding(final Context context, long time) {

		LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(R.layout.pop10, null);

		final TextView tv = (TextView) qaBarRoot.findViewById(R.id.pop3_text);

		tv.setText(context.getString(R.string.t_133));
		// -1 is MATCH_PARENT, so the banner fills the height below the anchor.
		final PopupWindow mPopShowArrow = new PopupWindow(qaBarRoot, screen.getScreenWidth(), -1);
		mPopShowArrow.setBackgroundDrawable(new ColorDrawable(0));

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		mPopShowArrow.showAsDropDown(mTopPanel, 0, 0);
		qaBarRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("TAG", "-----From PalyGuideUtils-- MYTime------qaBarRoot      点击");
				Log.i("TAG", "-----usercount---" + usercount);
			}
		});
		final Handler inner = new Handler() {
			long myTime;
			{
				myTime = time - MConsCalculate.getCurrentTime();
			}

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					// With 2500 ms left, the ticks show 2500, 1500 and 500; the tick at -500
					// advances the guide when the activity is resumed and moves to -1500, and the
					// tick after that dismisses the banner.
					String str = Utils.getTime(myTime);
					tv.setText(str);
					// Between 0 and -1000 ms the guide is advanced once the activity is resumed,
					// and the next tick dismisses the popup; until then the tick retries at the
					// same time. Below -1000 the popup is dismissed and the ticks end.
					if (myTime <= 0) {

						if (myTime < -1000) {
							mPopShowArrow.dismiss();
						} else {

							// context must be a CustomizeActivity; its isResume() holds back the
							// advance while the screen is in the background.
							if (((CustomizeActivity) context).isResume()) {

								qaBarRoot.setVisibility(View.INVISIBLE);
								// The main handler's message 2 opens the next guide dialog; the
								// banner is hidden at once and dismissed on the next tick.
								handler.sendMessage(handler.obtainMessage(2));
								myTime -= 1000;
								sendMessageDelayed(obtainMessage(1), 1000);

							} else {
								sendMessageDelayed(obtainMessage(1), 1000);
							}
						}
					} else {
						myTime -= 1000;
						sendMessageDelayed(obtainMessage(1), 1000);
					}
					break;
				}
			}
		};
		inner.sendMessage(inner.obtainMessage(1));

	}

	Timer timer;

	/**
	 * One-shot timer task that posts message i to the guide handler, moving the work from the
	 * timer thread to the handler's thread.
	 */
	private class initPopupWindow extends TimerTask {
		public initPopupWindow(Context p, int i) {

			// The context is stored at construction, before the task runs, so the handler case
			// that later reads pirContext gets this activity.
			PlayGuideUtils.this.pirContext = p;
			this.i = i;

		}

		public void run() {

			Message m = new Message();
			m.what = this.i;
			handler.sendMessage(m);
			// The timer is cancelled after the single post so that its thread ends.
			timer.cancel();
		}

		int i;
	}

	/**
	 * Called with the name of the activity now showing; based on usercount, it schedules the
	 * matching hint 200 ms later (so the activity's views exist when they are measured) and
	 * records it in mapActive so that it appears once.
	 */
	public void isShow(String activeName) {
		// Step 2: the build list gets the building prompt (message 4).
		if (usercount == 2) {
			if (PlayGuideConfig.BuildListActivity.equals(activeName)) {
				if (mapActive.get(activeName) == null) {
					Context pirContext = MGameApplication.Instance().getClient().getContextByName(activeName);

					if (pirContext != null) {
						Boolean b[] = new Boolean[] { true };
						mapActive.put(activeName, b);
						timer = new Timer();
						timer.schedule(new initPopupWindow(pirContext, 4), 200);
					}
				}
			}

		} else if (usercount == 3) {
			// Step 3: the barracks screen gets the arrow on the barracks name (message 5) and a
			// two-slot flag whose second slot tracks the barracks build screen.
			if (PlayGuideConfig.BarracksActivity.equals(activeName)) {
				if (mapActive.get(activeName) == null) {
					Context pirContext = MGameApplication.Instance().getClient().getContextByName(activeName);

					if (pirContext != null) {

						Boolean b[] = new Boolean[] { true, false };
						mapActive.put(activeName, b);

						timer = new Timer();
						timer.schedule(new initPopupWindow(pirContext, 5), 200);
					}
				}
			} else if (PlayGuideConfig.BarracksBuildActivity.equals(activeName)) {
				// The barracks build hint (message 6) appears only after the barracks hint and
				// only once, guarded by the second slot.
				if (mapActive.get(PlayGuideConfig.BarracksActivity) != null) {
					if (!mapActive.get(PlayGuideConfig.BarracksActivity)[1]) {
						Context pirContext = MGameApplication.Instance().getClient().getContextByName(activeName);

						if (pirContext != null) {
							mapActive.get(PlayGuideConfig.BarracksActivity)[1] = true;
							timer = new Timer();
							timer.schedule(new initPopupWindow(pirContext, 6), 200);
						}
					}
				}
			}

		} else if (usercount == 13) {
			// Step 13 shows the accept arrow directly each time the air resource activity appears,
			// with no once-only flag.
			if (PlayGuideConfig.AirResourceActivity.equals(activeName)) {
				Utils.debug("-----activeName---------", activeName);
				Context pirContext = MGameApplication.Instance().getClient().getContextByName(activeName);

				if (pirContext != null) {
					showArrow(pirContext, ((Activity) pirContext).findViewById(R.id.air_accept), 4, -1);
				}
			}
		} else {
			// Any other step is treated as a guide index; the building row's third column picks
			// the path.
			int clue = playGuideClue(usercount);
			if (clue >= 0) {
				// A third-column value of 0 means the building is started from the build list, so
				// the list gets the prompt once per row (key = name + row).
				if (pb.buildid[clue][2] == 0) {
					if (PlayGuideConfig.BuildListActivity.equals(activeName)) {
						if (mapActive.get(activeName + clue) == null) {
							Context pirContext = MGameApplication.Instance().getClient().getContextByName(activeName);

							if (pirContext != null) {
								Boolean b[] = new Boolean[] { true };
								mapActive.put(activeName + clue, b);
								timer = new Timer();
								timer.schedule(new initPopupWindow(pirContext, 4), 200);
							}
						}
					}
				} else {
					if (PlayGuideConfig.BuildTabActivity.equals(activeName)) {
						if (mapActive.get(activeName + clue) == null) {
							Context pirContext = MGameApplication.Instance().getClient().getContextByName(activeName);

							if (pirContext != null) {
								Boolean b[] = new Boolean[] { true, false };
								mapActive.put(activeName + clue, b);

								timer = new Timer();
								timer.schedule(new initPopupWindow(pirContext, 1), 200);
							}
						}
					} else {
						// Otherwise the tab activity gets the tab hint (message 1), and then the
						// upgrade activity gets its button arrow once, but only after that tab
						// hint for the same row.
						if (mapActive.get(PlayGuideConfig.BuildTabActivity + clue) != null) {

							if (PlayGuideConfig.UpgradeActivity.equals(activeName)) {
								if (!mapActive.get(PlayGuideConfig.BuildTabActivity + clue)[1]) {
									Context pirContext = MGameApplication.Instance().getClient().getContextByName(activeName);

									if (pirContext != null) {
										mapActive.get(PlayGuideConfig.BuildTabActivity + clue)[1] = true;
										showArrow(pirContext, ((Activity) pirContext).findViewById(R.id.upgrade_button_up), 4, -1);

									}

								}
							}

						}
					}
				}

			}
		}
	}

	/**
	 * Called when an activity is left or revisited: if the barracks build hint has been shown at
	 * step 3, it schedules message 7 after 20 ms, which closes the layer and opens dialog 4.
	 */
	public void isShow2(String activeName) {
		if (usercount == 3) {

			if (PlayGuideConfig.BarracksActivity.equals(activeName)) {
				if (mapActive.get(activeName) != null) {
					if (mapActive.get(activeName)[1]) {
						timer = new Timer();
						timer.schedule(new initPopupWindow(pirContext, 7), 20);

					}
				}
			}

		}
	}

	/**
	 * Dismisses and forgets every tracked window; the arrow and the countdown banner are
	 * untouched.
	 */
	public void close() {
		final int size = popupWindows.size();
		for (int i = 0; i < size; i++) {
			popupWindows.get(i).dismiss();
		}
		popupWindows.clear();
	}

	/**
	 * First of three world-map intro pages (pop6, pop7, pop8); each tap dismisses the layer and
	 * opens the next page, and the last one returns to dialog 6.
	 */
	public void showPop_world1(View view) {

		LinearLayout qaBarRoot0 = (LinearLayout) inflater.inflate(R.layout.pop6, null);
		PopupWindow mpStrat = new PopupWindow(qaBarRoot0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mpStrat.setBackgroundDrawable(new ColorDrawable(0));
		qaBarRoot0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final int size = popupWindows.size();
				for (int i = 0; i < size; i++) {
					popupWindows.get(i).dismiss();

				}
				popupWindows.clear();
				showPop_world2(mTopPanel);
			}
		});
		mpStrat.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindows.add(mpStrat);
	}

	public void showPop_world2(View view) {
		View qaBarRoot0 = inflater.inflate(R.layout.pop7, null);
		PopupWindow mpStrat = new PopupWindow(qaBarRoot0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mpStrat.setBackgroundDrawable(new ColorDrawable(0));

		// Only the pop7_box area advances this page; taps elsewhere do nothing.
		qaBarRoot0.findViewById(R.id.pop7_box).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final int size = popupWindows.size();
				for (int i = 0; i < size; i++) {
					popupWindows.get(i).dismiss();
				}
				popupWindows.clear();
				showPop_world3(mTopPanel);
			}
		});
		mpStrat.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindows.add(mpStrat);

	}

	public void showPop_world3(View view) {
		View qaBarRoot0 = inflater.inflate(R.layout.pop8, null);
		PopupWindow mpStrat = new PopupWindow(qaBarRoot0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mpStrat.setBackgroundDrawable(new ColorDrawable(0));
		qaBarRoot0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final int size = popupWindows.size();
				for (int i = 0; i < size; i++) {
					popupWindows.get(i).dismiss();

				}
				popupWindows.clear();
				showDialog(mTopPanel, 6);
			}
		});
		mpStrat.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindows.add(mpStrat);

	}

	/**
	 * Shows the single bouncing arrow for type: 1 points at building row select on the city map, 2
	 * uses icon row select, and 0 and 4–9 point at view v. For every type except 6 (and 2, which
	 * shows nothing), it also records the highlight rectangle in courrentLoc. Types 0, 5 and 9
	 * read the screen or list through context, so callers pass an activity there.
	 */
	public void showArrow(Context context, final View v, final int type, int select) {
		// At most one arrow is held in the field, so the previous one is removed first.
		if (mPopupWindowSmall != null) {
			if (mPopupWindowSmall.isShowing()) {
				mPopupWindowSmall.dismiss();
			}
		}
		this.type = type;
		LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(R.layout.pop, null);
		ImageView iv = (ImageView) qaBarRoot.findViewById(R.id.imageView1);
		int piv[] = getLocation(iv);
		int pivW = piv[2];
		int pivH = piv[3];
		Animation c = AnimationUtils.loadAnimation(contextbas, R.anim.new_play_m_translate);
		iv.startAnimation(c);
		mPopupWindowSmall = new PopupWindow(qaBarRoot, LayoutParams.WRAP_CONTENT,

		LayoutParams.WRAP_CONTENT);

		mPopupWindowSmall.setBackgroundDrawable(new ColorDrawable(0));

		int location[] = new int[4];
		// Tile centre from the city grid: buildidloc (100, 200) with 64×32 tiles gives (132, 216).
		// pb.select and pb.current mark the building that isTrueSelect checks touches against.
		if (type == 1) {
			pb.select = 0;
			pb.current = select;
			location[0] = (int) pb.buildidloc[pb.current][0] + pb.mTileWidth / 2;
			location[1] = (int) pb.buildidloc[pb.current][1] + pb.mTileHeight / 2;

			location[2] = pb.mTileWidth;
			location[3] = pb.mTileHeight;

		} else if (type == 0 || type == 4 || type == 5 || type == 6 || type == 7 || type == 8 || type == 9) {
			location = getLocation(v);
		} else if (type == 2) {
			location[0] = (int) pi.iconloc[select][0];
			location[1] = (int) pi.iconloc[select][1];
			location[2] = pi.mTileWidth;
			location[3] = pi.mTileHeight;
		}
		// Type 0: the arrow sits above the view and to its right, and the highlight covers the
		// right half of the screen over the view's height.
		if (type == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			mPopupWindowSmall.showAsDropDown(v, location[2] + pivW + pivW / 2 + location[2] / 2, (-location[3] - pivH));
			courrentLoc = new float[] { dm.widthPixels / 2, location[1], dm.widthPixels, location[3] + location[1] };
		} else if (type == 1) {

			// The arrow tip lands just above the tile centre: continuing the example, y = 216 - 64
			// / 3 * 2 + 10 = 184, and courrentLoc becomes {132, 216, 164, 232}.
			mPopupWindowSmall.showAtLocation(v, Gravity.LEFT | Gravity.TOP, location[0] - pivW / 2, location[1] - pb.mTileWidth / 3 * 2 + 10);

			courrentLoc = new float[] { location[0], location[1], location[2] / 2 + location[0], location[3] / 2 + location[1] };
		} else if (type == 4) {
			// Type 4: the arrow is centred just above the view, and the highlight grows 60 px to
			// the left, right and bottom.
			mPopupWindowSmall.showAsDropDown(v, location[2] / 2 - pivW / 2, (-location[3] - pivH));
			courrentLoc = new float[] { location[0] - 60, location[1], location[0] + location[2] + 60, location[3] + location[1] + 60 };
		} else if (type == 5) {
			// Type 5: the arrow's bottom meets the middle of the view, and the highlight is
			// replaced by the bounds of the activity's list.
			mPopupWindowSmall.showAsDropDown(v, location[2] / 2 - pivW / 2, (-location[3] / 2 - pivH));
			Context context1 = (Activity) context;
			ListView ls = ((ListView) (((Activity) context1).findViewById(android.R.id.list)));
			location = getLocation(ls);
			courrentLoc = new float[] { location[0], location[1], location[0] + location[2], location[3] + location[1] };
		} else if (type == 6) {
			// Type 6 keeps the previous courrentLoc.
			mPopupWindowSmall.showAsDropDown(v, location[2] / 2 + pivW / 2 - location[0], (-location[3] - pivH));
		} else if (type == 7) {
			mPopupWindowSmall.showAsDropDown(v, pivW / 2, (-location[3] - pivH));
			courrentLoc = new float[] { location[0], location[1], (v.getLayoutParams()).width + location[0], (v.getLayoutParams()).height + location[1] };
		} else if (type == 8) {
			mPopupWindowSmall.showAsDropDown(v, location[2] / 2 - pivW / 2, (-location[3] - pivH));
			courrentLoc = new float[] { location[0], location[1], (location[2] + location[0]), (location[3] + location[1]) };
		} else if (type == 9) {
			// Type 9 swaps in the second arrow image and its own animation, centres it
			// horizontally on the screen and highlights the right half over the view's height.
			ImageView iv0 = (ImageView) qaBarRoot.findViewById(R.id.imageView1);
			iv0.setVisibility(View.GONE);
			ImageView iv2 = (ImageView) qaBarRoot.findViewById(R.id.imageView2);
			iv2.setVisibility(View.VISIBLE);
			Animation c2 = AnimationUtils.loadAnimation(contextbas, R.anim.new_play_m_translate2);
			iv2.startAnimation(c2);
			int[] getLocation = getLocation(iv2);
			mPopupWindowSmall.showAsDropDown(v, screen.getScreenWidth() / 2 - location[2] - getLocation[2] / 2, (-location[3]));
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			courrentLoc = new float[] { dm.widthPixels / 2, location[1], dm.widthPixels, location[3] + location[1] };
		}
		// Dims the scene while the arrow shows; when it is dismissed the dim is lifted and, for
		// building arrows, pb.select returns to -1, so isSelected turns false.
		setArrowCycle(contextbas, true);
		mPopupWindowSmall.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				setArrowCycle(contextbas, false);
				if (type == 1) {
					pb.select = -1;
				}
			}
		});
	}

	/**
	 * Only changes isdim when the context is the game scene activity.
	 */
	void setArrowCycle(Context context, boolean bo) {
		if (context instanceof GameSceneActivity) {
			isdim = bo;
		}
	}

	/**
	 * Loads the left and right scale animations and attaches listeners with empty callbacks; it
	 * neither starts them nor shows anything.
	 */
	public void showArrow3() {
		Animation a = AnimationUtils.loadAnimation(contextbas, R.anim.new_play_m_scale_left);
		Animation b = AnimationUtils.loadAnimation(contextbas, R.anim.new_play_m_scale_rigth);
		a.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		b.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	/**
	 * Table of the buildings the guide visits, with their on-screen tile positions and the hit
	 * test for tapping the highlighted tile.
	 */
	public class PlayBuildGude {

		public int[][] buildid;
		/**
		 * Screen position {x, y} of each table row's tile, filled by setBuildLoc; rows that share
		 * a tile (0 and 11, 1 and 12, 25 and 26) get the same position.
		 */
		public float[][] buildidloc;
		public int mTileHeight;
		public int mTileWidth;
		public float offsetX, offsetY;
		public int mTileCountRow, mTileCountCol;

		/**
		 * select is 0 while a building arrow shows and -1 otherwise; current is the table row that
		 * arrow points at.
		 */
		public int select = -1;
		public int current = -1;

		/**
		 * The 28 rows' fourth column sums to 49: 20 for row 0 plus one step each for the rest,
		 * except rows 7 and 20, which take two. playGuideClue relies on this running total.
		 */
		public PlayBuildGude() {
			// {row, col, 0 = build list / otherwise build tab, guide steps, building id}
			buildid = new int[][] { { 13, 5, 0, 20, 10 },
					{ 13, 4, 0, 1, 11 },
					{ 18, 5, 1, 1, 1 }, { 18, 6, 1, 1, 2 }, { 16, 6, 1, 1, 2 }, { 16, 7, 1, 1, 2 }, { 14, 7, 1, 1, 4 }, { 14, 8, 1, 2, 4 }, { 10, 8, 1, 1, 4 }, { 8, 8, 1, 1, 4 }, { 7, 7, 1, 1, 1 },
					{ 13, 5, 1, 1, 10 },
					{ 13, 4, 1, 1, 11 },
					{ 6, 6, 1, 1, 1 }, { 4, 6, 1, 1, 3 }, { 5, 5, 1, 1, 3 }, { 5, 3, 1, 1, 3 }, { 4, 4, 1, 1, 3 }, { 6, 3, 1, 1, 4 }, { 8, 2, 1, 1, 2 }, { 5, 7, 1, 2, 4 }, { 7, 6, 1, 1, 1 },
					{ 12, 5, 0, 1, 15 },
					{ 12, 4, 0, 1, 26 },
					{ 11, 4, 0, 1, 27 },
					{ 14, 5, 1, 1, 24 },
					{ 14, 5, 1, 1, 24 },
					{ 10, 5, 0, 1, 16 },
			};

			buildidloc = new float[buildid.length][2];
			select = -1;
			current = -1;
		}

		/**
		 * Pans the city view so the centre of the row's tile moves to the screen centre;
		 * setBuildLoc must have filled the positions first, and the scene's mView must be a
		 * CityView.
		 */
		public void move(int selected) {
			float toX, toY;
			toX = screen.getScreenWidth() / 2.0F;
			toY = screen.getScreenHeight() / 2.0F;
			((CityView) MGameApplication.Instance().getCurrentGameSceneActivity().mView).move((buildidloc[selected][0] + mTileWidth / 2), (buildidloc[selected][1] + mTileHeight / 2), toX, toY);
			Utils.debug("----------move---------", "move---" + buildidloc[selected][0] + mTileWidth / 2 + "---" + buildidloc[selected][1] + mTileHeight / 2 + "----x=" + toX + "----y=" + toY);
		}

		/**
		 * Lays the tiles out as a staggered diamond grid from origin (x, y): even rows start half
		 * a tile further left, and each row sits half a tile height lower. With origin (0, 0) and
		 * 64×32 tiles, row 13 (odd) column 5 lands at x = 5 * 64 = 320 and y = -32 + 13 * 16 =
		 * 176. The origin is kept for isTrueSelect.
		 */
		public void setBuildLoc(float x, float y, int mTileWidth, int mTileHeight, int mTileCountRow, int mTileCountCol) {
			this.mTileWidth = mTileWidth;
			this.mTileHeight = mTileHeight;
			float drawX = x - mTileWidth / 2, drawY = y - mTileHeight;
			offsetX = x;
			offsetY = y;
			this.mTileCountCol = mTileCountCol;
			this.mTileCountRow = mTileCountRow;
			for (int i = 0; i < mTileCountRow; i++) {
				drawX = ((i % 2) == 0) ? (x - mTileWidth / 2) : x;
				for (int j = 0; j < mTileCountCol; j++) {
					for (int j2 = 0; j2 < buildid.length; j2++) {
						if (buildid[j2][0] == i && buildid[j2][1] == j) {
							buildidloc[j2][0] = drawX;
							buildidloc[j2][1] = drawY;
						}
					}
					drawX += mTileWidth;
				}
				drawY += (mTileHeight / 2);
			}
		}

		/**
		 * Walks the same grid as setBuildLoc, keeps the tile centre closest to the touch seen so
		 * far, and reports whether it is the tile of row current; current must hold a valid row,
		 * as set by a type 1 arrow.
		 */
		public boolean isTrueSelect(float mLastTouchX, float mLastTouchY) {
			// 计算图标点的实际位置
			float mouseDistance = 0;
			float curDistance = 0;
			float drawX, drawY = offsetY - mTileHeight;
			int mTileSelectedRow = 0;
			int mTileSelectedCol = 0;
			for (int i = 0; i < mTileCountRow; i++) {
				drawX = ((i % 2) == 0) ? (offsetX - mTileWidth / 2) : offsetX;
				for (int j = 0; j < mTileCountCol; j++) {
					curDistance = getDistance(mLastTouchX, mLastTouchY, drawX + mTileWidth / 2, drawY + mTileHeight / 2);
					if (mouseDistance == 0) {
						mouseDistance = curDistance;
					} else if (mouseDistance > curDistance) {
						mouseDistance = curDistance;
						mTileSelectedRow = i;
						mTileSelectedCol = j;
					}
					drawX += mTileWidth;
				}
				drawY += (mTileHeight / 2);
			}
			// 得到点的实际位置后与当前编号的建筑对比
			boolean isTrueTile = (mTileSelectedRow == buildid[current][0] && mTileSelectedCol == buildid[current][1]);
			return isTrueTile;
		}

		private float getDistance(float x1, float y1, float x2, float y2) {
			return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
		}

		/**
		 * True while a building arrow is showing (select set to 0 by showArrow) and current is
		 * inside the table.
		 */
		public boolean isSelected() {
			return (select != -1 && current < buildid.length);
		}
	}

	/**
	 * Positions of the three icon rows and the icon size; nothing in this class assigns them, so
	 * they stay at zero until other code fills them.
	 */
	public class PlayIconBuide {
		public float[][] iconloc = { { 0, 0 }, { 0, 0 }, { 0, 0 } };
		public int mTileHeight;
		public int mTileWidth;
	}

	/**
	 * Arrow type of the latest showArrow call.
	 */
	public int type;
	public boolean isdim;
	/**
	 * Set only by message 8, when the arrow is hidden and the layer closed.
	 */
	public boolean isdimother;

}
