/*
 * Shows the user's goods as icons on a paged grid of 3 by 3 cells, opens a detail screen for a
 * tapped good, and reports changed positions when the activity is destroyed. onCreate clears the
 * "_user_goods" cache and posts CMD_INIT to handler. dispactch then either builds from the cached
 * list or shows progress and requests the list through Orderbroadcast, rebuilding when LOADGOODSOK
 * arrives. The rebuild path is fixed: getShowGoods fills gs, setCount adds screens once,
 * startLoaders assigns cells, and DesktopBinder binds views in batches through bindItems. State
 * shared across these steps: gs, pos, the clicked good's id, and the static CHANGE and
 * SCREEN_COUNT.
 */
package com.renlalia.v2.drag;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.BuildQueue;
import com.renlalia.client.Goods;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;
import com.renlalia.client.UserGoods;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.AirResourceActivity;
import com.renlalia.v2.GoodsActivity;
import com.renlalia.v2.Utils;
import com.renlalia.widget.HandleView;

import hy.ysg.uc.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public final class PropertyActivity extends CustomizeActivity implements View.OnClickListener, View.OnLongClickListener {
	static final String EXTRA_CUSTOM_WIDGET = "custom_widget";

	static final String SEARCH_WIDGET = "search_widget";

	static final boolean LOGD = false;

	private static final boolean PROFILE_STARTUP = false;

	private static final boolean PROFILE_DRAWER = false;

	private static final boolean PROFILE_ROTATE = false;

	private static final boolean DEBUG_USER_INTERFACE = false;

	private static final int MENU_GROUP_ADD = 1;

	private static final int MENU_ADD = Menu.FIRST + 1;

	private static final int MENU_WALLPAPER_SETTINGS = MENU_ADD + 1;

	private static final int MENU_SEARCH = MENU_WALLPAPER_SETTINGS + 1;

	private static final int MENU_NOTIFICATIONS = MENU_SEARCH + 1;

	private static final int MENU_SETTINGS = MENU_NOTIFICATIONS + 1;

	static final int APPWIDGET_HOST_ID = 1024;

	/**
	 * Together with NUMBER_CELLS_Y this gives 9 cells per screen, the unit setPos and onDestroy
	 * use to convert between a 1-based position and a screen with a cell.
	 */
	static final int NUMBER_CELLS_X = 3;

	static final int NUMBER_CELLS_Y = 3;

	static final int DEFAULT_SCREN = 1;

	static final int DIALOG_RENAME_FOLDER = 2;
	static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
	public static final int WALLPAPER_SCREENS_SPAN = 20;
	/**
	 * REQUEST_PICK_APPLICATION, REQUEST_CREATE_SHORTCUT, REQUEST_CREATE_LIVE_FOLDER and REST_GOODS
	 * are matched as message codes in dispactch.
	 */
	public static final int REQUEST_PICK_APPLICATION = 6;
	public static final int REQUEST_CREATE_SHORTCUT = 10;
	public static final int REQUEST_CREATE_APPWIDGET = 5;
	public static final int REQUEST_CREATE_LIVE_FOLDER = 40;
	public static final int REST_GOODS = 7;
	static final String LOG_TAG = "Launcher";
	/**
	 * Static, so it is shared by all instances; setPos sets it whenever a good is given a new
	 * position, and onDestroy sends positions only when it is true.
	 */
	public static boolean CHANGE = false;
	/**
	 * Starts at 3 and is raised by setCount; startLoaders sizes the pos array from it.
	 */
	static int SCREEN_COUNT = 3;
	private final Object sLock = new Object();
	private User user;

	private Workspace mWorkspace;
	private CellLayout.CellInfo mAddItemCellInfo;
	private DesktopBinder mBinder;
	/**
	 * Stays true until finishBindDesktopItems runs after the last batch; while true onLongClick
	 * does nothing and bindItems passes false as the last addInScreen argument.
	 */
	private boolean mDesktopLocked = true;
	/**
	 * Collects keys typed onto the workspace; once it holds any text, onKeyDown starts a search.
	 */
	private SpannableStringBuilder mDefaultKeySsb = null;
	private ImageView mPreviousView;
	private ImageView mNextView;
	private HandleView mHandleView;
	private DragLayer mDragLayer;
	private Bundle mSavedState;

	private Bundle mSavedInstanceState;
	private LayoutInflater mInflater;
	/**
	 * CMD_INIT and LOADGOODSOK are message codes handled in dispactch.
	 */
	private final int CMD_INIT = 1;
	private final int LOADGOODSOK = 2;
	/**
	 * Makes setCount add screens and wire dragging only once per instance, even though LOADGOODSOK
	 * can arrive again after REST_GOODS.
	 */
	boolean isCreate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();
		setContentView(R.layout.property_layout);
		setupViews();

		mDefaultKeySsb = new SpannableStringBuilder();
		// An empty buffer with its cursor at 0 lets TextKeyListener append typed characters to it.
		Selection.setSelection(mDefaultKeySsb, 0);
		ImageView close = (ImageView) findViewById(R.id.hero_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PropertyActivity.this.finish();
			}
		});
		user = getUser_2();
		// Cancelling the progress dialog closes the "property" command listener on the client.
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				getClient().closeCommandListener("property");
			}
		});
		// With the cache cleared, CMD_INIT sends a fresh list request rather than reusing an
		// earlier list.
		CacheMgr.removeCache("_user_goods");
		handler.sendEmptyMessage(CMD_INIT);
	}

	/**
	 * Id of the good last tapped in onClick; delete looks for this id in gs.
	 */
	int id;
	

	/**
	 * Runs one branch per msg.what; strs carries the string arguments of the codes that have
	 * results, and any code not listed is ignored.
	 */
	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case CMD_INIT:
			// On a cache hit the grid is built at once; on a miss, "usergoodslist" is requested
			// and the build waits for LOADGOODSOK.
			ArrayList<UserGoods> _gs = (ArrayList<UserGoods>) CacheMgr.getCache("_user_goods", false);
			if (_gs != null) {
				getShowGoods(0, 0);
				setCount();
				startLoaders();
			} else {
				if (!progress.isShowing())
					progress.show();
				Orderbroadcast.sendCommand(this, 2, "usergoodslist", new Object[] { "0" });
			}
			break;
		case LOADGOODSOK:
			getShowGoods(0, 0);
			setCount();
			startLoaders();
			Orderbroadcast.forwardCommandPush(644, null);
			progress.dismiss();
			break;
		case 5:
			progress.show();
			break;
		// strs[0] is a good id and strs[1] a slot; getShowGoods sets that slot, and any nonzero
		// slot keeps the good out of gs before the grid is rebound.
		case REQUEST_PICK_APPLICATION:
			getShowGoods(Integer.parseInt(strs[0]), Integer.parseInt(strs[1]));
			startLoaders();
			break;
		case REST_GOODS:
			CacheMgr.removeCache("_user_goods");
			handler.sendEmptyMessage(CMD_INIT);
			break;
		// Removes the whole stack of the clicked good, not one unit.
		case REQUEST_CREATE_SHORTCUT:
			delete(true);
			startLoaders();
			progress.dismiss();
			Utils.getToastShort(this, R.string.txt_383).show();
			break;
		// On "ok" one unit of the clicked good is removed and its name shown; "-50" only shows an
		// error; any other value leaves the dialog as it is.
		case 20:
			if (strs[0].equals("ok")) {
				String name = delete(false);
				Utils.getToastShort(this, getString(R.string.txt_378, name)).show();
				startLoaders();
				progress.dismiss();
			} else if (strs[0].equals("-50")) {
				progress.dismiss();
				Utils.getToastShort(this, R.string.txt_382).show();
			}
			break;
		case REQUEST_CREATE_LIVE_FOLDER:
			if (strs[0].equals("ok")) {
				delete(false);
				startLoaders();
				Utils.getToastShort(this, getString(R.string.t_55)).show();
			} else if (strs[0].equals("-50")) {
				Utils.getToastShort(this, R.string.txt_382).show();
			}
			break;
		// strs[0] selects the outcome and strs[1] holds its value: "2" adds the value to
		// AirResourceActivity.total, "1" reloads goods, "3" closes, and "4" lists several goods.
		case 4874:
			if (strs[0].equals("2")) {
				AirResourceActivity.total += Integer.parseInt(strs[1]);
				Utils.getToastShort(this, getString(R.string.txt_381, strs[1])).show();
			} else if (strs[0].equals("1")) {
				Utils.getToastShort(this, getString(R.string.txt_380, strs[1])).show();
				handler.sendEmptyMessage(REST_GOODS);
			} else if (strs[0].equals("3")) {
				ArrayList<BuildQueue> quere = user.getCityBuildQueue();
				if (quere != null)
					for (BuildQueue q : quere) {
						// Only entries on the current city whose build action is not 3 get a due
						// time of now.
						if (q.getTileID() == user.getCurrentCity() && q.getBuildAction() != 3) {
							q.setDueTime(new Date(MConsCalculate.getCurrentTime()));

						}
					}
				finish();
			} else if (strs[0].equals("4")) {
				// A missing or empty list closes the screen instead of showing a message.
				if (strs.length < 2||strs[1].equals("")) {
					finish();
				} else {
					// strs[1] holds entries joined by ";", each split on "," into a goods id and a
					// second field; for "12,3;7,1" tt_14 is formatted twice, with "3" and good
					// 12's name, then "1" and good 7's name.
					String[] garr = strs[1].split(";");
					StringBuilder sb = new StringBuilder();
					String tip_format = getResources().getString(R.string.tt_14);
					for (String s : garr) {
						String[] ss = s.split(",");
						Goods g = user.getGood(Integer.valueOf(ss[0]));
						sb.append(String.format(tip_format, ss[1], g.getName()));
					}
					Utils.getToastLong(this, getString(R.string.tt_15, sb.toString())).show();
					handler.sendEmptyMessage(REST_GOODS);
				}

			}
			break;
		}
	}

	/**
	 * Must run before startLoaders so that pos is sized for every screen; after the screens are
	 * added it also wires long-press and drag scrolling between the workspace and the drag layer.
	 */
	private void setCount() {
		if (isCreate) {
			// This is the screen count rounded up at 9 cells per screen; for example 20 goods need
			// 3 screens and 28 need 4. Screens are added only beyond the first 3, and SCREEN_COUNT
			// never drops below 3 here.
			int count = gs.size() % 9 == 0 ? (gs.size() / 9) : (gs.size() / 9 + 1);
			SCREEN_COUNT = count > 3 ? count : 3;
			for (int i = 0; i < count - 3; i++) {
				View v = mInflater.inflate(R.layout.workspace_screen, null);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				mWorkspace.addView(v, params);
			}
			mWorkspace.setOnLongClickListener(this);
			mWorkspace.setDragger(mDragLayer);
			mDragLayer.setDragScoller(mWorkspace);
			isCreate = false;
		}

	}

	/**
	 * Goods currently on the grid, meaning those with slot 0; filled by getShowGoods, shrunk by
	 * delete, positioned by setPos and sent from onDestroy.
	 */
	ArrayList<UserGoods> gs = new ArrayList<UserGoods>();

	/**
	 * Rebuilds gs from the cached list, which must be present since it is read without a null
	 * check; an id of 0 changes no slot, otherwise the matching good gets slot before the slot-0
	 * filter runs.
	 */
	private void getShowGoods(int id, int slot) {
		gs.clear();
		ArrayList<UserGoods> _gs = (ArrayList<UserGoods>) CacheMgr.getCache("_user_goods", false);
		for (int i = 0; i < _gs.size(); i++) {
			UserGoods g = _gs.get(i);
			if (id != 0 && g.getId() == id) {
				g.setSlot(slot);
			}
			if (g.getSlot() == 0)
				gs.add(g);
		}
	}

	/**
	 * Finds the good whose id matches id and removes it if all is set or it has one unit left;
	 * otherwise amount drops by one, for example 3 to 2. Returns the good's name, or "" when no
	 * match is found.
	 */
	private String delete(boolean all) {
		for (int i = 0; i < gs.size(); i++) {
			UserGoods u = gs.get(i);
			if (u.getId() == id) {
				int amount = u.getAmount();
				Utils.debug("-----------------------", "amount=======" + amount);
				if (all || amount == 1) {
					gs.remove(u);
				} else {
					u.setAmount(amount - 1);
				}
				Utils.debug("-----------------------", "amount777=======" + u.getAmount());
				return user.getGood(u.getGoodsId()).getName();
			}
		}
		return "";
	}

	private void startLoaders() {
		final ArrayList<UserGoods> gs = this.gs;
		// A fresh occupancy array on each call, so cells are reassigned from scratch; with
		// SCREEN_COUNT 3 it has 27 entries.
		pos = new boolean[SCREEN_COUNT * NUMBER_CELLS_X * NUMBER_CELLS_Y];

		// Assign grid positions to all goods
		for (int i = 0; i < gs.size(); i++) {
			UserGoods userGoods = gs.get(i);
			userGoods.setId(userGoods.getId());
			setPos(userGoods);
			userGoods.customIcon = false;
			userGoods.getGoodsId().intValue();
			// Type 0 makes bindItems create a shortcut view for the item.
			userGoods.itemType = 0;
		}

		onDesktopItemsLoaded(gs);
	}

	private boolean[] pos;

	/**
	 * p is a 1-based cell number. A value of 0, one past the array, or an already taken cell moves
	 * the good to the first free cell and sets CHANGE; when every cell is taken the good keeps its
	 * old screen and cell. For p = 14: s = 13 / 9 = 1, y = (14 - 9 - 1) / 3 = 1, x = 4 % 3 = 1.
	 */
	private void setPos(UserGoods userGoods) {
		int p = userGoods.getPos();
		if (p == 0 || p > pos.length || pos[p - 1]) {
			boolean has = false;
			for (int i = 0; i < pos.length; i++) {
				if (!pos[i]) {
					p = i + 1;
					CHANGE = true;
					has = true;
					userGoods.setPos(p);
					pos[i] = true;
					break;
				}
			}
			if (!has)
				return;
		}
		int s = (p - 1) / (NUMBER_CELLS_X * NUMBER_CELLS_Y);
		int y = (p - (s * NUMBER_CELLS_X * NUMBER_CELLS_Y) - 1) / NUMBER_CELLS_X;
		int x = (p - (s * NUMBER_CELLS_X * NUMBER_CELLS_Y) - 1) % NUMBER_CELLS_X;
		userGoods.screen = s;
		userGoods.cellX = x;
		userGoods.cellY = y;
		// Marking the cell makes any later good with the same stored position move to a free cell.
		pos[p - 1] = true;

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	}

	/**
	 * Stops a running binder before the activity is torn down; null means nothing is carried over.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Flag any binder to stop early before switching
		if (mBinder != null) {
			mBinder.mTerminate = true;
		}
		return null;
	}

	/**
	 * Typed keys are not collected while the input method is in fullscreen mode.
	 */
	private boolean acceptFilter() {
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		return !inputManager.isFullscreenMode();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);
		if (!handled) {
			// Enter is excluded, so only other keys that nothing else handled reach the search
			// buffer.
			if (acceptFilter() && keyCode != KeyEvent.KEYCODE_ENTER) {
				boolean gotKey = TextKeyListener.getInstance().onKeyDown(mWorkspace, mDefaultKeySsb, keyCode, event);
				if (gotKey && mDefaultKeySsb != null && mDefaultKeySsb.length() > 0) {
					// something usable has been typed - start a search
					return onSearchRequested();
				}
			}
		}

		return handled;
	}

	private void setupViews() {
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		// The workspace is looked up inside the drag layer, which hosts it.
		mWorkspace = (Workspace) mDragLayer.findViewById(R.id.workspace);
		mPreviousView = (ImageView) findViewById(R.id.btn_scroll_left);
		mNextView = (ImageView) findViewById(R.id.btn_scroll_right);
		mWorkspace.setIndicators(mPreviousView, mNextView);
	}

	/**
	 * Saves the good's id so a later delete result in dispactch can find it, then opens
	 * GoodsActivity with that good; onActivityResult does nothing with the result.
	 */
	@Override
	public void onClick(View v) {
		UserGoods tag = (UserGoods) v.getTag();
		if (tag != null) {
			Intent intent = new Intent(this, GoodsActivity.class);
			id = tag.getId();
			intent.putExtra("user_goods", tag);
			startActivityForResult(intent, 99);
		}

	}

	/**
	 * Loads the named drawable from the given theme resources and applies it to the item, either as its image or as
	 * its background.
	 */
	public static void loadThemeResource(Resources themeResources, String item_name, View item, int themeType) {
		if (themeResources != null) {
			final int resource_id = themeResources.getIdentifier(item_name, "drawable", null);
			if (resource_id != 0) {
				Drawable d = null;
				try {
					d = themeResources.getDrawable(resource_id);
				} catch (Resources.NotFoundException e) {
					return;
				}
				// Type 1 on an ImageView replaces its image, and any other case replaces the
				// background. Clearing the old drawable's callback detaches it from the view
				// before the new one is set.
				if (themeType == 1 && item instanceof ImageView) {
					Drawable tmp = ((ImageView) item).getDrawable();
					if (tmp != null)
						tmp.setCallback(null);
					((ImageView) item).setImageDrawable(d);
				} else {
					Drawable tmp = item.getBackground();
					if (tmp != null)
						tmp.setCallback(null);
					item.setBackgroundDrawable(d);
				}
			}
		}
	}

	/**
	 * The current screen is passed only as the parent for layout parameters; the view is not
	 * attached until bindItems adds it.
	 */
	View createShortcut(UserGoods info) {
		return createShortcut(R.layout.application, (ViewGroup) mWorkspace.getChildAt(mWorkspace.getCurrentScreen()),
				info);
	}

	View createShortcut(int layoutResId, ViewGroup parent, UserGoods info) {
		TextView favorite = (TextView) mInflater.inflate(layoutResId, parent, false);

		if (!info.filtered) {
			info.filtered = true;
		}
		favorite.setCompoundDrawablesWithIntrinsicBounds(null, getGameResource().getGoodsDrawable(
				info.getGoodsId().intValue()), null, null);
		// The label shows the amount only above one, as "Name(3)".
		if (info.getAmount() > 1)
			favorite.setText(user.getGood(info.getGoodsId()).getName() + "(" + info.getAmount() + ")");
		else
			favorite.setText(user.getGood(info.getGoodsId()).getName());
		// The tag lets onClick recover the good from the tapped view.
		favorite.setTag(info);
		favorite.setOnClickListener(this);
		return favorite;
	}

	/**
	 * When CHANGE is set, "g_setgoodspos" receives comma-joined "id:position" pairs, where each
	 * position inverts setPos; screen 1 with cell (1, 1) gives 1 + 1 + 3 + 9 = 14.
	 */
	@Override
	public void onDestroy() {
		if (CHANGE && gs != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < gs.size(); i++) {
				UserGoods u = gs.get(i);
				sb.append(u.getId());
				sb.append(":");
				sb.append(1 + u.cellX + u.cellY * NUMBER_CELLS_X + u.screen * NUMBER_CELLS_Y * NUMBER_CELLS_X);
				if (i < gs.size() - 1) {
					sb.append(",");
				}
			}
			Orderbroadcast.sendCommand("g_setgoodspos", new Object[] { sb.toString() });
		}
		super.onDestroy();

		TextKeyListener.getInstance().release();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Negative request codes are dropped, so no activity is started for them.
		if (requestCode >= 0) {
			super.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			// A Home key press is consumed here and not passed on.
			case KeyEvent.KEYCODE_HOME:
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	void onDesktopItemsLoaded(ArrayList<UserGoods> shortcuts) {
		bindDesktopItems(shortcuts);
	}

	/**
	 * Empties every screen, stops any earlier binder through mTerminate so its queued messages are
	 * dropped, and starts a new binder over the same list.
	 */
	private void bindDesktopItems(ArrayList<UserGoods> shortcuts) {
		Workspace workspace = mWorkspace;
		final int count = workspace.getChildCount();
		for (int i = 0; i < count; i++) {
			((ViewGroup) workspace.getChildAt(i)).removeAllViewsInLayout();
		}

		if (mBinder != null) {
			mBinder.mTerminate = true;
		}

		mBinder = new DesktopBinder(this, shortcuts);
		mBinder.startBindingItems();
	}

	/**
	 * Adds views for at most six items starting at start, then posts the next start index back to
	 * the binder, so a long list is bound across several main-thread messages; with 14 items the
	 * batches cover 0 to 5, 6 to 11, and 12 to 13. Only item types 0 and 1 get views.
	 */
	private void bindItems(DesktopBinder binder, ArrayList<UserGoods> shortcuts, int start, int count) {
		final Workspace workspace = mWorkspace;
		final boolean desktopLocked = mDesktopLocked;

		int end = Math.min(start + DesktopBinder.ITEMS_COUNT, count);
		int i = start;
		for (; i < end; i++) {
			final ItemInfo item = shortcuts.get(i);

			switch (item.itemType) {
			case 0:
			case 1:
				View shortcut = createShortcut((UserGoods) item);
				workspace.addInScreen(shortcut, item.screen, item.cellX, item.cellY, 1, 1, !desktopLocked);
				break;
			}
		}

		workspace.requestLayout();

		if (end >= count) {
			finishBindDesktopItems();
			binder.startBindingDrawer();
		} else {
			binder.obtainMessage(DesktopBinder.MESSAGE_BIND_ITEMS, i, count).sendToTarget();
		}
	}

	/**
	 * Clearing the lock here allows long-press dragging only after every item has been bound.
	 */
	private void finishBindDesktopItems() {
		if (mSavedState != null) {
			if (!mWorkspace.hasFocus()) {
				mWorkspace.getChildAt(mWorkspace.getCurrentScreen()).requestFocus();
			}

			mSavedState = null;
		}

		if (mSavedInstanceState != null) {
			super.onRestoreInstanceState(mSavedInstanceState);
			mSavedInstanceState = null;
		}

		mDesktopLocked = false;
	}

	DragController getDragController() {
		return mDragLayer;
	}

	/**
	 * A missing target activity is ignored silently, while a SecurityException is only logged.
	 */
	void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		} catch (SecurityException e) {
			Log.e(LOG_TAG, "Launcher does not have the permission to launch " + intent
					+ ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity.",
					e);
		}
	}

	boolean isWorkspaceLocked() {
		return mDesktopLocked;
	}

	/**
	 * Returns false while binding is unfinished; otherwise it consumes the press. A child view's
	 * parent supplies the CellInfo tag. An empty valid cell turns long press off on the workspace,
	 * and an occupied cell starts a drag.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (mDesktopLocked) {
			return false;
		}

		if (!(v instanceof CellLayout)) {
			v = (View) v.getParent();
		}

		CellLayout.CellInfo cellInfo = (CellLayout.CellInfo) v.getTag();
		if (cellInfo == null) {
			return true;
		}

		if (mWorkspace.allowLongPress()) {
			if (cellInfo.cell == null) {
				if (cellInfo.valid) {
					// long press on an empty cell
					mWorkspace.setAllowLongPress(false);
				}
			} else {
				mWorkspace.startDrag(cellInfo);
			}
		}
		return true;
	}

	View getDrawerHandle() {
		return mHandleView;
	}

	Workspace getWorkspace() {
		return mWorkspace;
	}

	private class ApplicationsIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			final String packageName = intent.getData().getSchemeSpecificPart();
			final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		}
	}

	/**
	 * Runs on the thread that created it, the activity's main thread. The weak reference keeps
	 * queued messages from holding the activity alive, and mTerminate silences a binder that has
	 * been replaced.
	 */
	private static class DesktopBinder extends Handler implements MessageQueue.IdleHandler {
		/**
		 * Batch size used by bindItems.
		 */
		static final int ITEMS_COUNT = 6;

		static final int MESSAGE_BIND_ITEMS = 0x1;

		static final int MESSAGE_BIND_APPWIDGETS = 0x2;

		static final int MESSAGE_BIND_DRAWER = 0x3;

		public boolean mTerminate = false;

		private final WeakReference<PropertyActivity> mLauncher;

		private final ArrayList<UserGoods> mShortcuts;

		DesktopBinder(PropertyActivity launcher, ArrayList<UserGoods> shortcuts) {
			mLauncher = new WeakReference<PropertyActivity>(launcher);
			mShortcuts = shortcuts;

			final Workspace workspace = launcher.mWorkspace;
			workspace.getCurrentScreen();

		}

		public void startBindingItems() {
			obtainMessage(MESSAGE_BIND_ITEMS, 0, mShortcuts.size()).sendToTarget();
		}

		public void startBindingDrawer() {
			obtainMessage(MESSAGE_BIND_DRAWER).sendToTarget();
		}

		public void startBindingAppWidgetsWhenIdle() {
			// Ask for notification when message queue becomes idle
			final MessageQueue messageQueue = Looper.myQueue();
			messageQueue.addIdleHandler(this);
		}

		@Override
		public boolean queueIdle() {
			// Queue is idle, so start binding app widgets
			startBindingAppWidgets();
			// Returning false removes this idle handler after it runs once.
			return false;
		}

		public void startBindingAppWidgets() {
			obtainMessage(MESSAGE_BIND_APPWIDGETS).sendToTarget();
		}

		@Override
		public void handleMessage(Message msg) {
			PropertyActivity launcher = mLauncher.get();
			// Messages are dropped once the activity is gone or the binder has been replaced; only
			// MESSAGE_BIND_ITEMS triggers any work.
			if (launcher == null || mTerminate) {
				return;
			}

			switch (msg.what) {
			case MESSAGE_BIND_ITEMS: {
				launcher.bindItems(this, mShortcuts, msg.arg1, msg.arg2);
				break;
			}
			}
		}
	}

}
