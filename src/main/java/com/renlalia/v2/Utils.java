package com.renlalia.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.client.AllyChat;
import com.renlalia.client.Client;
import com.renlalia.client.JsonToEntity;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MConstant;
import com.renlalia.client.PlatformInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.client.WorldMessage;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.GameService;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide static helpers: logging, toasts, time and coordinate text, settings, HTTP and tab
 * indicators.
 */
public class Utils {
	private static final String TAG = "Utils";
	/** Asset holding pay_code, isDebug, channel and the PlatformInfo fields. */
	private static final String PROPERTIES_FILE = "config.properties";

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	/** tag is a String or the object that logs; a null message is logged as "null". */
	public static void debug(Object tag, String msg) {
		// tag must not be null, because a tag that is not a String is asked for its class.
		Log.d(tag instanceof String ? (String) tag : tag.getClass().getSimpleName(), String.valueOf(msg));
	}

	public static Toast getToastShort(Context context, int resId) {
		return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
	}

	public static Toast getToastShort(Context context, CharSequence text) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public static Toast getToastLong(Context context, int resId) {
		return Toast.makeText(context, resId, Toast.LENGTH_LONG);
	}

	public static Toast getToastLong(Context context, CharSequence text) {
		return Toast.makeText(context, text, Toast.LENGTH_LONG);
	}

	/**
	 * Countdown text "hh:mm:ss" for a duration in ms; a time already past shows as 00:00:00.
	 */
	public static String getTime(long millis) {
		// Negative durations clamp to 0. Example: 3725000 ms gives "01:02:05". Hours do not wrap
		// at 24, so 90000000 ms gives "25:00:00".
		long s = Math.max(0, millis / 1000);
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/**
	 * Countdown from the server's current time to the given moment.
	 */
	public static String getTime(Date date) {
		// date must not be null. The countdown uses server time, so the device clock does not
		// shift it.
		return getTime(date.getTime() - MConsCalculate.getCurrentTime());
	}

	/**
	 * Clock text of a moment given in epoch ms.
	 */
	public static String getTimeBy(long millis) {
		// Formats in the device's time zone. A new SimpleDateFormat is made each call because that
		// class is not thread-safe.
		return new SimpleDateFormat("HH:mm:ss").format(new Date(millis));
	}

	/**
	 * Server time text "/Date(ms+0800)/" (or plain ms) to epoch ms.
	 */
	public static long getParseTime(String time) {
		Matcher m = Pattern.compile(JsonToEntity.DATE_PATTERN).matcher(time);
		// Text that does not match the pattern and is not a plain number throws
		// NumberFormatException.
		return Long.parseLong(m.matches() ? m.group(1) : time.trim());
	}

	/** "x,y" of a map tile. */
	public static String getPointToString(int tileId) {
		return WorldMapTile.getX(tileId) + "," + WorldMapTile.getY(tileId);
	}

	/** "(x,y)" of a map tile. */
	public static String getXYString(int tileId) {
		return "(" + getPointToString(tileId) + ")";
	}

	/** Comma list of ids, the argument of "tileinfos". */
	public static String idsToString(List<Integer> ids) {
		// Example: [3, 5] gives "3,5", and an empty list gives "".
		return TextUtils.join(",", ids);
	}

	/**
	 * Splits a page reply "total|json" into [total, json]; a reply without the count gives
	 * [null, reply].
	 */
	public static String[] getMailDate(String data) {
		// A limit of 2 keeps any '|' inside the JSON in the second part.
		String[] arr = data.split("\\|", 2);
		// Examples: "12|[...]" gives ["12", "[...]"]; "abc|x" and "[...]" each give [null, the
		// whole reply].
		return arr.length == 2 && arr[0].matches("\\d+") ? arr : new String[] { null, data };
	}

	/**
	 * Splits a rank reply "total|pageIndex|json" into its three parts.
	 */
	public static String[] getRankData(String data) {
		// A limit of 3 keeps any '|' inside the JSON. Input with fewer bars gives a shorter array,
		// so check the length before indexing.
		return data.split("\\|", 3);
	}

	/** The 1-based page that holds the given rank. */
	public static int getRankPageIndex(int rank, int pageSize) {
		// Example: rank 21 with page size 10 gives page 3, and rank 20 gives page 2. Rank 0 gives
		// 1, because integer division rounds toward 0. A page size of 0 throws
		// ArithmeticException.
		return (rank - 1) / pageSize + 1;
	}

	public static boolean isEmpty(String s) {
		// Blank text counts as empty, unlike TextUtils.isEmpty.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * A user, hero or place name: 2-16 letters (Latin or Chinese), digits or '_'.
	 */
	public static boolean checkUserName(String name) {
		return name.matches("[a-zA-Z0-9_\\u4e00-\\u9fa5]{2,16}");
	}

	/**
	 * A password or a city/alliance name: 2-16 characters without blanks or '|', which would
	 * split it on the wire.
	 */
	public static boolean checPw(String pw) {
		// Length counts UTF-16 units, so a character outside the BMP uses two of the 16. A null
		// argument throws NullPointerException.
		return pw.matches("[^\\s|]{2,16}");
	}

	/**
	 * Leaves the app: drops the server link, stops the service and its notification, then ends
	 * the process. The code only tells in the log why.
	 */
	public static void exitApp(int code) {
		debug(TAG, "exitApp:" + code);
		MGameApplication app = MGameApplication.Instance();
		Client client = app.getClient();
		// Listeners are removed before the disconnect, so no command is handled while the link
		// closes.
		if (client != null) {
			client.removeCommandAllListener();
			client.disconnect();
		}
		// The service is stopped and the notifications cleared first, because nothing after
		// killProcess runs.
		app.stopService(new Intent(app, GameService.class));
		app.getNM().cancelAll();
		Process.killProcess(Process.myPid());
	}

	/**
	 * Reads the settings file shipped in assets into MConsCalculate.propertiesMap and the
	 * application's PlatformInfo (a new one when none is given).
	 */
	public static void loadProperties(Context context, PlatformInfo pfInfo) {
		Properties p = new Properties();
		try {
			// A missing or unreadable asset stops start-up with a RuntimeException instead of
			// running without settings.
			InputStream in = context.getAssets().open(PROPERTIES_FILE);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + PROPERTIES_FILE, e);
		}
		MConsCalculate.propertiesMap.put(MConstant.PRO_PAY_CODE, p.getProperty(MConstant.PRO_PAY_CODE));
		MConsCalculate.propertiesMap.put(MConstant.PRO_DEBUG, p.getProperty(MConstant.PRO_DEBUG));
		MConsCalculate.propertiesMap.put(MConstant.PRO_CHANNEL, p.getProperty(MConstant.PRO_CHANNEL));
		MConsCalculate.propertiesMap.put("snsVerifyUrl", p.getProperty("snsVerifyUrl"));
		MConsCalculate.propertiesMap.put("uploadAvatarUrl", p.getProperty("uploadAvatarUrl"));
		MConsCalculate.propertiesMap.put("snsAvatarUrl", p.getProperty("snsAvatarUrl"));
		MConsCalculate.propertiesMap.put("snsHomeUrl", p.getProperty("snsHomeUrl"));
		MConsCalculate.propertiesMap.put("translateUrl", p.getProperty("translateUrl"));
		MConsCalculate.propertiesMap.put("htcUrl", p.getProperty("htcUrl"));

		// A given pfInfo is filled in place. context must be the MGameApplication itself, since it
		// is cast to that type below.
		if (pfInfo == null) {
			pfInfo = new PlatformInfo();
		}
		// pfId and channel must be present and numeric, as parseInt throws NumberFormatException
		// on null or other text.
		pfInfo.setPfId(Integer.parseInt(p.getProperty("pfId")));
		pfInfo.setChannel(Integer.parseInt(p.getProperty(MConstant.PRO_CHANNEL)));
		pfInfo.setClassName(p.getProperty("className"));
		pfInfo.setActionName(p.getProperty("actionName"));
		// For these flags, a missing key or any text other than "true" (in any case) reads as
		// false.
		pfInfo.setNeedReturn(Boolean.parseBoolean(p.getProperty("isNeedReturn")));
		pfInfo.setOwn(Boolean.parseBoolean(p.getProperty("isOwn")));
		pfInfo.setPfUser(p.getProperty("pfUser"));
		pfInfo.setLogin(Boolean.parseBoolean(p.getProperty("isLogin")));
		pfInfo.setSaveActive(Boolean.parseBoolean(p.getProperty("isSaveActive")));
		pfInfo.setUpdate(Boolean.parseBoolean(p.getProperty("isUpdate")));
		pfInfo.setShowUpdateDialog(Boolean.parseBoolean(p.getProperty("isShowUpdateDialog")));
		pfInfo.setDownURL(p.getProperty("downURL"));
		pfInfo.setVersionCheckURL(p.getProperty("versionCheckURL"));
		pfInfo.setForumUrl(p.getProperty("forumUrl"));
		pfInfo.setListUrl(p.getProperty("listUrl"));
		pfInfo.setPfHide(Boolean.parseBoolean(p.getProperty("isPfHide")));
		pfInfo.setLogout(Boolean.parseBoolean(p.getProperty("isLogout")));
		((MGameApplication) context).setPfInfo(pfInfo);
	}

	/** isDebug "1" in the settings file. */
	public static boolean isDebug() {
		// Only the exact text "1" turns debug on; a missing key or "true" leaves it off.
		return "1".equals(MConsCalculate.propertiesMap.get(MConstant.PRO_DEBUG));
	}

	/**
	 * Whether the chosen server's cfg ("key=value,key=value") sets key to value.
	 */
	public static boolean getCfg(String key, String value) {
		String cfg = MGameApplication.Instance().getServer().getSelectedServer().getCfg();
		if (cfg != null) {
			// Example: with cfg "a=1, b=2", getCfg("b", "2") is true and getCfg("c", "1") is
			// false. With a limit of 2, any further '=' stays in the value.
			for (String pair : cfg.split(",")) {
				String[] kv = pair.split("=", 2);
				// The first pair with the key decides. If its value differs, the result is false
				// even when the key appears again later.
				if (kv.length == 2 && kv[0].trim().equals(key)) {
					return kv[1].trim().equals(value);
				}
			}
		}
		return false;
	}

	/** Avatars and the web profile, as set in the preferences ("Show avatars"). */
	public static boolean isEnableSNS() {
		// On until the user turns it off, because the default is true.
		return PreferenceManager.getDefaultSharedPreferences(MGameApplication.Instance()).getBoolean(
				"pref_avatar_key", true);
	}

	/** The web homepage is on when the platform names a site (forumUrl). */
	public static boolean isHomepageEnabled() {
		return !TextUtils.isEmpty(MGameApplication.Instance().getPfInfo().getForumUrl());
	}

	/** Avatar image of a user; size 1 = profile, 2 = list row. */
	public static String getAvatarUrl(String username, int size) {
		// Uri.encode escapes the name for the query, including spaces and '&'. When snsAvatarUrl
		// is missing, the URL starts with "null".
		return MConsCalculate.propertiesMap.get("snsAvatarUrl") + "?u=" + Uri.encode(username) + "&s=" + size;
	}

	/** Web home page of user as seen by viewer. */
	public static String getSNSHomeUrl(String user, String viewer) throws Exception {
		// URLEncoder turns spaces into '+', unlike Uri.encode in getAvatarUrl. A null user or
		// viewer throws.
		return MConsCalculate.propertiesMap.get("snsHomeUrl") + "?u=" + URLEncoder.encode(user, "UTF-8") + "&v="
				+ URLEncoder.encode(viewer, "UTF-8");
	}

	/** First IPv4 address of this device that is not loopback, or null. */
	public static String getLocalIpAddress() {
		try {
			// When there are no interfaces, getNetworkInterfaces may return null. The resulting
			// exception is caught, and the method returns null.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					// A 4-byte address is IPv4, so IPv6 addresses are skipped. The first match in
					// the system's interface order wins.
					if (!a.isLoopbackAddress() && a.getAddress().length == 4) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			debug(TAG, "getLocalIpAddress:" + e);
		}
		return null;
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * HTTP GET of url: one element per line when byLine, else the whole body as element 0.
	 */
	public static List<String> executeHttpGet(String url, boolean byLine) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connect and read each get 10 s. A timeout, or a non-2xx status in getInputStream, throws
		// to the caller.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		List<String> lines = new ArrayList<String>();
		try {
			// The body is read as UTF-8 whatever charset the server declares.
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		// Lines are rejoined with \n whatever breaks the body used, and a final line break is
		// lost. An empty body gives [""] here and an empty list when byLine is set.
		if (!byLine) {
			String body = TextUtils.join("\n", lines);
			lines.clear();
			lines.add(body);
		}
		return lines;
	}

	public static void addWorldMsg(WorldMessage msg) {
		addMsg(CacheMgr.WORLD_MSGS, msg);
	}

	public static void addAllyMsg(AllyChat msg) {
		addMsg(CacheMgr.ALLIANCE_MSGS, msg);
	}

	/**
	 * Appends to a cached chat list (the chat screen's adapters keep lists of their own).
	 */
	@SuppressWarnings("unchecked")
	private static <T> void addMsg(String key, T msg) {
		ArrayList<T> list = (ArrayList<T>) CacheMgr.getCache(key, false);
		if (list == null) {
			list = new ArrayList<T>();
			CacheMgr.addCache(key, list);
		}
		// contains uses equals. WorldMessage has no equals of its own, so only the same object is
		// skipped and a second copy of the same line is added.
		if (!list.contains(msg)) {
			list.add(msg);
		}
	}

	public static void closeKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
	public static int ScreenOrient(Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}

	/** Gives view the background that fits the screen orientation. */
	@SuppressWarnings("deprecation")
	public static void AutoBackground(Activity activity, View view, Drawable portrait, Drawable landscape) {
		view.setBackgroundDrawable(ScreenOrient(activity) == Configuration.ORIENTATION_LANDSCAPE
				? landscape : portrait);
	}

	/**
	 * Window attributes of a dialog-style screen sized to the given share of the screen.
	 */
	public static WindowManager.LayoutParams getWinlayoutParams(Activity activity, double width,
			double height) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// width and height are fractions: 0.8 on a 1080-px-wide screen gives 864 px. The window's
		// own attributes object is changed, and setAttributes must be called to apply it.
		lp.width = (int) (dm.widthPixels * width);
		lp.height = (int) (dm.heightPixels * height);
		return lp;
	}

	/**
	 * Adds a tab with the app's indicator (icon and label) and an activity as content.
	 */
	public static void setIndicator(TabHost tabHost, String tag, int iconId, String label,
			Intent content) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator(tabHost, iconId, label))
				.setContent(content));
	}

	/**
	 * Adds the "close" tab; the tab activity (its TabContentFactory) finishes when it is chosen.
	 */
	public static void setCloseIndicator(TabHost tabHost) {
		String label = tabHost.getContext().getString(R.string.close);
		// The TabHost's context must implement TabHost.TabContentFactory, or the cast throws
		// ClassCastException.
		tabHost.addTab(tabHost.newTabSpec("close").setIndicator(indicator(tabHost, R.drawable.tab_close, label))
				.setContent((TabHost.TabContentFactory) tabHost.getContext()));
	}

	private static View indicator(TabHost tabHost, int iconId, String label) {
		// Inflated with no parent, so the layout_ attributes on the item's root are ignored.
		View v = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_item_layout, null);
		((ImageView) v.findViewById(R.id.main_activity_tab_image)).setBackgroundResource(iconId);
		((TextView) v.findViewById(R.id.main_activity_tab_text)).setText(label);
		return v;
	}

	/**
	 * Sets a grid's height to all of its rows, for a grid inside a scrolling parent.
	 */
	public static void setGridViewHeight(GridView gv) {
		DisplayMetrics dm = gv.getResources().getDisplayMetrics();
		// MAX_VALUE >> 2 is the largest size a MeasureSpec holds (30 bits). AT_MOST with it lets
		// the grid measure every row. The grid must already have layout params.
		gv.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
		ViewGroup.LayoutParams lp = gv.getLayoutParams();
		lp.height = gv.getMeasuredHeight();
		gv.setLayoutParams(lp);
	}
}
