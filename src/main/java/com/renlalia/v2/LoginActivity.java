/*
 * Runs the game client's login screen. It opens a server connection on a worker thread, gets a
 * server key, and then logs in by one of four routes: saved preferences, typed credentials, a
 * quick-registered random account, or a platform account. Control moves through integer codes that
 * are either posted to the handler or passed to Orderbroadcast.sendCommand, and each dispactch
 * case that sends a request tags it with the code whose case reads its reply. Steps share state
 * through fields and the MGameApplication singleton. After a successful login, a fixed chain of
 * requests fills the user state: userinfo, cities, builds, queues, troops, tasks, armies,
 * sciences, reward, heroes and goods, plus battle teams on cross-battlefield servers. The chain
 * ends in DONE, which starts the game scene.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.BattleTeams;
import com.renlalia.client.Build;
import com.renlalia.client.Client;
import com.renlalia.client.Hero;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MGameSecurity;
import com.renlalia.client.PlatformInfo;
import com.renlalia.client.ServerInfo;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapTile;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import syvolin.earth.com.CommonUtils;

/**
 * Step handler for the login flow; all server replies and internal steps arrive in dispactch keyed
 * by the codes below.
 */
public class LoginActivity extends CustomizeActivity {

	private static final String TAG_STRING = "LoginActivity";

	/**
	 * Step codes. Their values must stay distinct because they also serve as request or result
	 * codes: T_LOGINCOMPLETED (43) is the request and result code for RegisterActivity,
	 * CrossBattlefield_SelectPoint (33) is both for TemSelectActivity, and GETNERNAME_91 (44) is a
	 * result code.
	 */
	private final int LOGIN = 0;
	private final int LOGINCOMPLETED = 2;
	private final int INIT = 1;
	private final int GETCITYBUILDLIST = 3;
	private final int GETUSERCITYS = 4;
	private final int GETTROOPS = 5;
	private final int GETTAKS = 6;
	private final int GETBUILDLIST = 7;
	private final int GETBUILDCOSTS2 = 8;
	private final int GETBUILDSCOMPLETED = 9;
	private final int GETCONNECT = 10;
	private final int USERCITYMILITARYSCIENCES = 11;
	private final int DISCONNECT = 12;
	private final int DONE = 13;
	private final int GETUTSQ = 22;
	private final int GETUBQ = 14;
	private final int TRIBECHOOSE = 18;
	private final int LOGINERR = 28;
	private final int GETARIMS = 29;
	private final int AUTOCREATEUSER = 15;
	private final int CrossBattlefield_NotRegistration = 30;
	private final int CrossBattlefield_Completed = 31;
	private final int CrossBattlefield_NotStarted = 32;
	private final int CrossBattlefield_SelectPoint = 33;
	private final int LOGINCOMPLETED_OK = 34;
	private final int JOIN_OK = 35;
	private final int ERROR_COMMOR = 36;
	private final int GETKEY = 37;
	private final int GETHERO = 38;
	private final int GERREWARD = 39;
	private final int GETGOODS = 40;
	private final int GETGOODS_OK = 41;
	private final int GETNERNAME = 42;
	private final int T_LOGINCOMPLETED = 43;
	private final int GETNERNAME_91 = 44;
	private final int GETOUT = 45;
	private final int LOGINERRUC = 46;
	private final int LOGINPREMNAME = 47;
	private final int LOGIN_1 = 48;
	private final int GETBATTLETEAMS = 49;
	private final int PFRETURN = 1001;

	/**
	 * curname and pwd hold the quick-registered account made by randomString, and language and
	 * platform are captured on the same click; email is sent unchanged with createuser.
	 */
	private String curname = "";
	private String pwd = "";
	private String language = "";
	private String platform = "";
	private String email = "";

	/**
	 * Codes for the quick-registration exchange: USEREXISTSS leads to SUCCESSS or FAILES, and
	 * SUCCESSS leads to a create request.
	 */
	private final int SUCCESSS = 110;
	private final int FAILES = 111;
	private final int USEREXISTSS = 112;
	private final int CREATEUSERS = 113;
	private final int T_CREATEUSERS = 114;
	/**
	 * Plain-text credentials for the login in progress; they are hashed with MD5 only when sent,
	 * except in the -35 branch, which replaces the password with its hash.
	 */
	private String defaultUsername;
	private String defaultPassword;
	Editable usernameEdit;
	Editable passwordEdit;
	/**
	 * isLogged is set while the LOGINCOMPLETED reply is read and consumed by LOGINCOMPLETED_OK;
	 * isCreate keeps the progress dialog up while the tribe choice screen is open.
	 */
	private boolean isLogged = false;
	private boolean isCreate = false;
	/**
	 * Manual login panel, hidden until init or an error decides that typed credentials are needed;
	 * it is never shown for platform logins.
	 */
	private LinearLayout longLayout;
	private PlatformInfo pfInfo;

	/**
	 * Key from the getkey reply (INIT); every check code is derived from it, so logins can only
	 * start once INIT has run.
	 */
	private String serverKey;

	/**
	 * Check code sent in lowercase with each login request.
	 */
	private String myKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login_layout);
		Utils.debug(TAG, "Start");
		longLayout = (LinearLayout) findViewById(R.id.login_linearlayout);
		// Hidden at start so the panel does not flash before a possible auto-login.
		longLayout.setVisibility(View.GONE);
		
		pfInfo = getPfInfo();

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.login_layout);
		Utils.AutoBackground(this, linearLayout, getResources().getDrawable(
				R.drawable.main_2037_v), getResources().getDrawable(
				R.drawable.main_2037_h));

		// Cancelling the progress dialog, for example with back during loading, exits the app;
		// progress.cancel() elsewhere therefore exits too.
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Utils.exitApp(9);
			}
		});
		progress.setCanceledOnTouchOutside(false);

		// 玩家名登陆button事件
		Button btnLogin = (Button) findViewById(R.id.login_btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.closeKeyboard(LoginActivity.this);

				usernameEdit = ((EditText) findViewById(R.id.login_txtUsr))
						.getText();
				passwordEdit = ((EditText) findViewById(R.id.login_txtPwd))
						.getText();
				// Empty fields stop the login with a toast and no request is sent.
				if (usernameEdit.length() == 0) {
					Utils.getToastShort(LoginActivity.this,
							R.string.loading_48).show();
					return;
				}
				if (passwordEdit.length() == 0) {
					Utils.getToastLong(LoginActivity.this,
							R.string.loading_49).show();
					return;
				}

				defaultPassword = passwordEdit.toString().trim();
				defaultUsername = usernameEdit.toString().trim();
				progress.setMessage(getResources().getString(
						R.string.login_check));
				progress.show();
				// The credentials travel in the message bundle, and the LOGIN case reads and trims
				// them again, so typed and saved logins take the same path.
				Message message = new Message();
				message.what = LOGIN;
				Bundle data = new Bundle();
				data.putString("defaultUsername", defaultUsername);
				data.putString("defaultPassword", defaultPassword);
				message.setData(data);
				handler.sendMessage(message);
			}
		});

		Button login_btn_reg_quick = (Button) findViewById(R.id.login_btn_reg_quick);
		login_btn_reg_quick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quick registration makes a 12-character name and a 6-character password, then
				// asks the server whether the name exists; the reply arrives as USEREXISTSS.
				curname = randomString(12);
				pwd = randomString(6);
				Log.v(TAG, "curname:" + curname);
				language = Locale.getDefault().toString();
				platform = MConsCalculate.propertiesMap.get("pay_code");
				progress.setMessage(getResources().getString(R.string.loading_100));
				progress.show();
				Orderbroadcast.sendCommand(LoginActivity.this, USEREXISTSS,
						"userexists", new Object[] { curname });
			}
		});

		Button login_btn_reg = (Button) findViewById(R.id.login_btn_reg);
		login_btn_reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RegisterActivity is started with T_LOGINCOMPLETED; onActivityResult reruns init
				// when it returns the same code.
				progress.dismiss();
				Intent RegisterActivitytent = new Intent();
				RegisterActivitytent.setClass(LoginActivity.this,
						RegisterActivity.class);
				startActivityForResult(RegisterActivitytent, T_LOGINCOMPLETED);
			}
		});

		TextView title = (TextView) findViewById(R.id.login_svrname);
		title.setText(MGameApplication.Instance().getServer()
				.getSelectedServer().getName());

		// First step of the whole flow: connect, then the key, then init.
		handler.sendEmptyMessage(GETCONNECT);
	}

	@Override
	public void onBackPressed() {
		Utils.exitApp(10);
	}

	/**
	 * Chooses the login route once the server key is known. A platform login either hands off to
	 * CommonUtils or asks the server for platform info; otherwise saved credentials log in
	 * automatically, and if none are saved the manual panel is shown.
	 */
	private void init() {
		// Cross-battlefield servers use the mini map.
		if (MGameApplication.Instance().getServer()
				.currentServerIsCrossBattlefield()) {
			WorldMapTile.isMiniMap = true;
		} else {
			WorldMapTile.isMiniMap = false;
		}
		if (pfInfo.isLogin()) {
			// When a platform class is named, CommonUtils drives the platform login: it returns
			// through onActivityResult with PFRETURN, or posts LOGINPREMNAME or GETOUT to the
			// handler.
			if (pfInfo.getClassName() != null) {
				if (pfInfo.isNeedReturn()) {
					CommonUtils.sendCommand(10002, pfInfo.getClassName(), this, 10009,PFRETURN);
				} else {
					CommonUtils.sendCommand(10002, pfInfo.getClassName(), this,
							10005, handler, LOGINPREMNAME, GETOUT);
				}
			} else {
				handler.sendMessage(handler.obtainMessage(GETNERNAME));
			}
		} else {
			// The password is stored in plain text by gotoGame and CREATEUSERS; auto-login needs
			// both values non-empty, and LOGIN hashes the password.
			defaultUsername = PreferenceManager.getDefaultSharedPreferences(
					this).getString("pref_default_user_key", "");
			defaultPassword = PreferenceManager.getDefaultSharedPreferences(
					this).getString("pref_default_pwd_key", "");
			if (!defaultUsername.equals("") && !defaultPassword.equals("")) {
				longLayout.setVisibility(View.GONE);
				progress.setMessage(getResources().getString(
						R.string.loading_50));
				Message message = new Message();
				message.what = LOGIN;
				Bundle data = new Bundle();
				data.putString("defaultUsername", defaultUsername);
				data.putString("defaultPassword", defaultPassword);
				message.setData(data);
				handler.sendMessage(message);
				
			} else {
				// No complete saved pair: stop loading, show the panel and prefill a saved
				// username if there is one.
				progress.dismiss();
				if(!pfInfo.isLogin()){
					longLayout.setVisibility(View.VISIBLE);
				}
				String uname = defaultUsername;
				if (uname != null) {
					if (!uname.equals("")) {
						((EditText) findViewById(R.id.login_txtUsr))
								.setText(uname);
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Utils.debug("-----------------------", "resultCode=" + resultCode);
		// Request code 10 is the tribe choice started by TRIBECHOOSE. The account is then created
		// with the hashed password and the chosen tribe, or -1 if the extra is missing. Its reply
		// arrives as AUTOCREATEUSER.
		if (resultCode == Activity.RESULT_OK && requestCode == 10) {
			int tribe = data.getIntExtra("tribe", -1);
			Orderbroadcast.sendCommand(LoginActivity.this, AUTOCREATEUSER,
					"autocreateuser", new Object[] { defaultUsername,
							MConsCalculate.getMD5Str(defaultPassword.trim()),
							tribe, 0 });
		} else if (resultCode == Activity.RESULT_CANCELED
				&& requestCode == 10) {
			// cancel() fires the progress cancel listener set in onCreate, so backing out of the
			// tribe choice exits the app.
			progress.cancel();
		} else if (requestCode == CrossBattlefield_SelectPoint
				&& resultCode == CrossBattlefield_SelectPoint) {
			handler.sendEmptyMessage(JOIN_OK);
		} else if (requestCode == T_LOGINCOMPLETED
				&& resultCode == T_LOGINCOMPLETED) {
			// Back from registration: init runs again to pick the login route.
			progress.show();
			init();
		} else if (requestCode == 70
				&& resultCode == GETNERNAME_91) {
			handler.sendMessage(handler.obtainMessage(GETNERNAME_91));
		} else if (requestCode == 70) {
			if (resultCode == GETOUT) {
				Utils.exitApp(50);
			}
		} else if (requestCode == PFRETURN) {
			// Platform result data and code are handed back to the platform class, which answers
			// through LOGINPREMNAME or GETOUT.
			CommonUtils.sendCommand(10002, getPfInfo().getClassName(), this,
					10005, handler, LOGINPREMNAME, GETOUT, data, resultCode);
		}
	}

	/**
	 * Runs on the worker thread started by GETCONNECT. It replaces the client, user and world map
	 * in the singleton with fresh objects bound to a new Client, connects to the selected server
	 * and registers this activity for server commands.
	 */
	private void getConnection(Looper looper) {
		if (MGameApplication.Instance() != null
				&& MGameApplication.Instance().getServer() != null) {

			ServerInfo svrInfo = MGameApplication.Instance().getServer()
					.getSelectedServer();
			MGameApplication.Instance().setClient(new Client());
			MGameApplication.Instance().setUser(
					new User(MGameApplication.Instance().getClient()));
			MGameApplication.Instance().setWorldMapTile(
					new WorldMapTile(MGameApplication.Instance().getClient()));
			int tileSize[] = MGameApplication.Instance().getGameResource()
					.getTileSize();
			MGameApplication.Instance().getWorldMapTile()
					.setSize(tileSize[0], tileSize[1]);
			MGameApplication.Instance().getClient()
					.connect(svrInfo.getIp(), svrInfo.getPort());
			MGameApplication.Instance().getClient().addCommandListener(this);

			// Quitting before the thread enters Looper.loop() makes loop() return at once so the
			// thread ends; without it the thread would block forever.
			looper.quit();
			if (MGameApplication.Instance().getClient().getSocket()
					.isClientClosed()) {
				// A closed socket after connect is reported to the main handler as DISCONNECT; on
				// success the server's language becomes the global server code.
				handler.sendEmptyMessage(DISCONNECT);
			} else {
				MConsCalculate.serverCode = svrInfo.getLanguage();
			}

		} else {
			// No application or server selection: go back to the server list activity.
			Intent serverListintent = new Intent();
			serverListintent.setClass(LoginActivity.this, LodingActivity.class);
			startActivity(serverListintent);
			finish();
		}
	}

	/**
	 * Error dialog for a failed connection; its only button exits the app with code 11.
	 */
	void disConnect() {
		progress.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.loading_55))
				.setMessage(getResources().getString(R.string.loading_56));

		builder.setPositiveButton(getResources()
				.getString(R.string.server_btnOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						Utils.exitApp(11);
					}
				}).create();
		builder.show();
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Utils.exitApp(12);
			}
		});
	}

	/**
	 * Dialog shown when a platform info lookup returns an unrecognised error; its button exits the
	 * app.
	 */
	void closeDaiglog() {
		progress.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.msg_184))
				.setMessage(getResources().getString(R.string.htc_9));

		builder.setPositiveButton(getResources()
				.getString(R.string.server_btnOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						Utils.exitApp(11);
					}
				}).create();
		builder.show();
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Utils.exitApp(12);
			}
		});
	}

	/**
	 * Saves the username as the server knows it, together with the plain password, so the next
	 * init can auto-login; finish() stops back from returning here.
	 */
	void gotoGame() {

		PreferenceManager
				.getDefaultSharedPreferences(this)
				.edit()
				.putString("pref_default_user_key",
						getUser_2().getUsername()).commit();
		PreferenceManager
				.getDefaultSharedPreferences(this)
				.edit()
				.putString("pref_default_pwd_key", defaultPassword).commit();

		Intent gamesceneIntent = new Intent();
		gamesceneIntent.setClass(LoginActivity.this, GameSceneActivity.class);
		startActivity(gamesceneIntent);
		progress.dismiss();
		finish();
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		// 登陆信息
		case LOGIN:
			String password;
			Utils.debug("--------------start-------------");
			defaultUsername = msg.getData().getString("defaultUsername").trim();
			defaultPassword = msg.getData().getString("defaultPassword").trim();
			password = MConsCalculate.getMD5Str(defaultPassword);
			myKey = MGameSecurity.getCheckCodeFromJNI(serverKey, defaultUsername);
			Utils.debug("myKey:" + myKey);
			Orderbroadcast.sendCommand(this, LOGINCOMPLETED, "login",
					new Object[] { defaultUsername, password, myKey.toLowerCase() });
			getUser_2().login(defaultUsername, password);
			break;
		// 初始化信息
		case INIT:
			// getkey reply: strs[0] is the key. init runs only from here, after registration and
			// after quick account creation.
			serverKey = strs[0];
			Utils.debug("serverKey:" + serverKey);
			init();
			break;
		// 登陆信息
		case LOGINCOMPLETED:
			Utils.debug("登陆信息LOGINCOMPLETED");
			// strs[0] is "ok" or strs[1] carries a code. For example ["err","-28"] leads to
			// LOGINERR, a toast and ERROR_COMMOR. A code matching no branch still counts as logged
			// in, and "0" goes to case 969.
			if (strs[0].toLowerCase().equals("ok")) {
				isLogged = true;
			} else if (strs[1].equals("-17")) {
				isCreate = true;
				handler.sendEmptyMessage(TRIBECHOOSE);
				break;
			} else if (strs[1].equals("-28")) {
				handler.sendEmptyMessage(LOGINERR);
				break;
			} else if (strs[1].equals("-32")) {
				handler.sendEmptyMessage(CrossBattlefield_NotRegistration);
				break;
			} else if (strs[1].equals("-33")) {
				handler.sendEmptyMessage(CrossBattlefield_Completed);
				break;
			} else if (strs[1].equals("-34")) {
				Orderbroadcast.sendCommand(this, CrossBattlefield_NotStarted,
						"b_starttime", new Object[] {});
				break;
			} else if (strs[1].equals("-35")) {
				// The password is hashed here because TemSelectActivity receives it.
				defaultPassword = MConsCalculate.getMD5Str(defaultPassword);
				handler.sendEmptyMessage(CrossBattlefield_SelectPoint);
				break;
			} else if (strs[1].equals("-56")) {
				progress.dismiss();
				Toast.makeText(this, R.string.new_103, Toast.LENGTH_LONG)
						.show();
				handler.sendEmptyMessage(ERROR_COMMOR);
				break;
			} else if (strs[1].equals("-72")) {
				progress.dismiss();
				Toast.makeText(this, R.string.tt_17, Toast.LENGTH_LONG)
						.show();
				break;
			} // 可通用
			else if (strs[1].equals("0")) {
				handler.sendEmptyMessage(969);
				break;
			} else {
				isLogged = true;
			}
			handler.sendEmptyMessage(LOGINCOMPLETED_OK);
			break;
		case LOGINCOMPLETED_OK:
			// The login result is recorded on the user; when not logged in and a tribe choice is
			// open (isCreate), the progress dialog stays visible.
			MGameApplication.Instance().getUser_2().svrLogin(isLogged);
			Utils.debug("登陆信息LOGINCOMPLETED_OK" + isLogged);
			if (isLogged) {
				progress.setMessage(getResources().getString(
						R.string.login_getuserinfo));
				Orderbroadcast.sendCommand(this, GETUSERCITYS, "userinfo",
						new Object[] {});
			} else {
				if(!isCreate)
				progress.dismiss();
			}
			break;
		case JOIN_OK:
			longLayout.setVisibility(View.GONE);
			progress.show();
			progress.setMessage(getResources().getString(
					R.string.loading_50));
			// Re-login after a cross-battlefield point is picked; the credentials come from the
			// cache, and the password is sent as stored there, unlike LOGIN, which hashes it.
			String pd = String.valueOf(CacheMgr.getCache("defaultPassword"));
			String id = String.valueOf(CacheMgr.getCache("defaultUsername"));
			myKey = MGameSecurity.getCheckCodeFromJNI(serverKey, id);
			Utils.debug("myKey:" + myKey);
			Orderbroadcast.sendCommand(this, LOGINCOMPLETED, "login",
					new Object[] { id, pd, myKey.toLowerCase() });
			MGameApplication.Instance().getUser_2().login(id, pd);
			break;
		// 建筑列表
		case GETCITYBUILDLIST:
			progress.setMessage(getResources().getString(
					R.string.loading_53));
			Orderbroadcast.sendCommand(this, GETBUILDLIST, "citybuildlist",
					new Object[] {});
			break;
		// 城信息
		case GETUSERCITYS:
			// The user info must be parsed before loadBuilds and before getLogNum is read.
			JsonParseUtil.setUserInfo(strs[0], MGameApplication.Instance().getUser_2());
			getGameResource().loadBuilds(getResources());
			Orderbroadcast.sendCommand(this, GETCITYBUILDLIST, "citylist",
					new Object[] {});
			// 新手则标记为首次登录
			if (CacheMgr.getCache("_new_play_guide_flag") != null
					|| getUser_2().getLogNum() == 1) {
				MGameApplication.Instance().setIsFistLogin(true);
			}
			break;
		// 兵力
		case GETTROOPS:
			progress.setMessage(getResources().getString(
					R.string.loading_54));
			Orderbroadcast.sendCommand(this, GETTAKS, "getcitytroops",
					new Object[] {});
			break;
		// 获取任务列表
		case GETTAKS:
			Orderbroadcast.sendCommand(this, GETUBQ, "gettasklist",
					new Object[] { 1, 5 });
			break;
		// 建筑集合返回
		case GETBUILDLIST:
			// The build list is stored before buildlist is requested with the user's tribe id,
			// which was parsed from userinfo.
			ArrayList<Build> builds = (ArrayList<Build>) JsonParseUtil.parse(
					strs[0], Build.class);
			MGameApplication.Instance().getUser_2().SetCityBuilds(builds);
			Orderbroadcast.sendCommand(this, GETBUILDCOSTS2, "buildlist",
					new Object[] { MGameApplication.Instance().getUser_2()
							.getTrideID() });
			break;
		// 所有建筑数值集合
		case GETBUILDCOSTS2:
			Orderbroadcast.sendCommand(this, GETBUILDSCOMPLETED,
					"getbuildcosts2", new Object[] {});
			break;
		// 建筑升级队列
		case GETBUILDSCOMPLETED:
			Orderbroadcast.sendCommand(this, GETTROOPS, "getuserbuildqueue",
					new Object[] {});
			break;
		// 获取连接
		case GETCONNECT:
			progress.setMessage(getResources().getString(
					R.string.loading_51));
			progress.show();
			// The connection runs off the main thread; the looper is prepared so getConnection can
			// receive it and quit it.
			new Thread() {
				public void run() {
					Looper.prepare();
					LoginActivity.this.getConnection(Looper.myLooper());
					Looper.loop();
				}
			}.start();
			break;
		// 研究信息返回
		case USERCITYMILITARYSCIENCES:
			Orderbroadcast.sendCommand(this, GERREWARD, "usercitymilitarysciences",
					new Object[] {});
			break;
		// 请求断开连接
		case DISCONNECT:
			progress.setMessage(getResources().getString(
					R.string.loading_52));
			disConnect();
			break;
		// 登陆完成跳转至游戏主界面
		case DONE:
			gotoGame();
			break;
		// 兵种研究队列
		case GETUTSQ:
			progress.setMessage(getResources().getString(
					R.string.msg_215));
			Orderbroadcast.sendCommand(this, GETARIMS,
					"usertroopssciencequeue", new Object[] {});
			break;
		// 军队
		case GETARIMS:
			Orderbroadcast.sendCommand(this, USERCITYMILITARYSCIENCES,
					"armies", new Object[] {});
			break;
		// 征兵队列
		case GETUBQ:
			progress.setMessage(getResources().getString(
					R.string.msg_216));
			Orderbroadcast.sendCommand(this, GETUTSQ,
					"getconscriptionqueue", new Object[] {});
			break;
		// Request code 10 is matched in onActivityResult.
		case TRIBECHOOSE:
			Intent tribeIntent = new Intent();
			tribeIntent.setClass(LoginActivity.this, ChooseTrideActivity.class);
			startActivityForResult(tribeIntent, 10);
			break;
		case LOGINERR:
			progress.dismiss();
			Toast.makeText(this, R.string.msg_199, Toast.LENGTH_LONG)
					.show();
			handler.sendEmptyMessage(ERROR_COMMOR);
			break;
		case CrossBattlefield_NotRegistration:
			progress.dismiss();
			Toast.makeText(this, R.string.txt_370, Toast.LENGTH_LONG)
					.show();
			handler.sendEmptyMessage(ERROR_COMMOR);
			break;
		case CrossBattlefield_Completed:
			progress.dismiss();
			Toast.makeText(this, R.string.txt_371, Toast.LENGTH_LONG)
					.show();
			handler.sendEmptyMessage(ERROR_COMMOR);
			break;
		case CrossBattlefield_NotStarted:
			progress.dismiss();
			// strs[0] holds the battlefield start time, parsed and formatted into the toast text.
			String time = String.format(getString(R.string.txt_369),
					Utils.getTime(new Date(Utils.getParseTime(strs[0]))));
			Toast.makeText(this, time, Toast.LENGTH_LONG).show();
			handler.sendEmptyMessage(ERROR_COMMOR);
			break;
		case CrossBattlefield_SelectPoint:
			progress.dismiss();
			Intent wTemIntent = new Intent();
			wTemIntent.setClass(LoginActivity.this, TemSelectActivity.class);
			// TemSelectActivity gets the credentials; its result code 33 returns here as JOIN_OK.
			Bundle bundle = new Bundle();
			bundle.putString("defaultUsername", defaultUsername);
			bundle.putString("defaultPassword", defaultPassword);
			wTemIntent.putExtras(bundle);
			startActivityForResult(wTemIntent, CrossBattlefield_SelectPoint);
			break;
		case ERROR_COMMOR:
			// A failed login clears only the saved password, so the next launch shows the panel
			// with the username prefilled instead of retrying.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("pref_default_pwd_key", "").commit();
			if(!pfInfo.isLogin()){
				longLayout.setVisibility(View.VISIBLE);
			}
			defaultPassword = "";
			((EditText) findViewById(R.id.login_txtUsr))
					.setText(defaultUsername);
			((EditText) findViewById(R.id.login_txtPwd)).setText("");
			break;
		case GETHERO:
			Orderbroadcast.sendCommand(this, GETGOODS, "userheros",
					new Object[] { 1 });
			break;
		case GETGOODS:
			// The hero list must be set before goodslist, which uses the user id.
			getUser_2().setMapHero(
					(ArrayList<Hero>) JsonParseUtil.parse(strs[0], Hero.class));
			Orderbroadcast.sendCommand(this, GETGOODS_OK, "goodslist",
					new Object[] { getUser_2().getUserID() });
			break;
		case GETGOODS_OK:// 获取背包物品
			// Cross-battlefield servers add a battle-team step before the final usergoodslist,
			// whose reply triggers DONE.
			if (!MGameApplication.Instance().getServer().currentServerIsCrossBattlefield()){
				Orderbroadcast.sendCommand(this, DONE, "usergoodslist",
						new Object[] { "0" });
			}else{
				Orderbroadcast.sendCommand(this, GETBATTLETEAMS, "battleteams",
						new Object[] { getUser_2().getUserID() });
			}
			break;
		case GETBATTLETEAMS:
			ArrayList<BattleTeams> bts=(ArrayList<BattleTeams>) JsonParseUtil.parse(strs[0], BattleTeams.class);
			MGameApplication.Instance().getUser_2().setBattleTeams(bts);
			Orderbroadcast.sendCommand(this, DONE, "usergoodslist",
					new Object[] { "0" });
			break;
		case GERREWARD:
			Orderbroadcast.sendCommand(this, GETHERO, "everydayreward",
					new Object[] { 1 });
			break;
		case GETKEY:
			// The reply carries the server key into INIT.
			Orderbroadcast.sendCommand(this, INIT, "getkey", new Object[] {});
			break;
		case GETNERNAME:
			// Platform info lookup keyed by platform id and user id; the reply arrives as
			// T_LOGINCOMPLETED.
			Orderbroadcast.sendCommand(this, T_LOGINCOMPLETED, "pfinfo",
					new Object[] { pfInfo.getPfId(), MGameApplication.Instance().getUserId_2() });
			break;
		case T_LOGINCOMPLETED:
			// On "ok", strs[1] is the username and strs[2] an encrypted password, which is
			// decrypted through JNI and then hashed with MD5. On "err", strs[1] is the code: -1
			// opens registration with request code 70, and -35 takes the credentials from strs[2]
			// and strs[3].
			if (strs[0].equals("ok")) {
				myKey = MGameSecurity.getCheckCodeFromJNI(serverKey, strs[1]);
				Orderbroadcast
						.sendCommand(
								this,
								LOGINCOMPLETED,
								"login",
								new Object[] {
										strs[1],
										MConsCalculate.getMD5Str(MGameSecurity
												.decryptFromJNI(strs[2])),
										myKey.toLowerCase() });
				getUser_2().login(
						strs[1],
						MConsCalculate.getMD5Str(MGameSecurity
								.decryptFromJNI(strs[2])));
			} else {
				if (strs[0].equals("err")) {
					if (strs[1].equals("-1")) {
						progress.dismiss();
						Intent RegisterActivitytent = new Intent();
						RegisterActivitytent.setClass(LoginActivity.this,
								RegisterActivity.class);
						startActivityForResult(RegisterActivitytent,
								70);
					} else if (strs[1].equals("-7")) {
						progress.dismiss();
						Utils.getToastLong(this, R.string.htc_8).show();
					} else if (strs[1].equals("-32")) {
						handler.sendEmptyMessage(CrossBattlefield_NotRegistration);
					} else if (strs[1].equals("-33")) {
						handler.sendEmptyMessage(CrossBattlefield_Completed);
					} else if (strs[1].equals("-34")) {
						Orderbroadcast.sendCommand(this,
								CrossBattlefield_NotStarted, "b_starttime",
								new Object[] {});
					} else if (strs[1].equals("-35")) {
						defaultUsername = strs[2];
						defaultPassword = strs[3];
						handler.sendEmptyMessage(CrossBattlefield_SelectPoint);
					} else {
						progress.dismiss();
						closeDaiglog();
					}
				}
			}
			break;
		case GETNERNAME_91:// 根据渠道id获取用户id
			progress.show();
			// msg.obj is optional here; when present it replaces the stored user id before the
			// lookup.
			if (msg.obj != null) {
				MGameApplication.Instance().setUserId(msg.obj.toString());
			}
			Orderbroadcast.sendCommand(this, T_LOGINCOMPLETED, "pfinfo",
					new Object[] { pfInfo.getPfId(), MGameApplication.Instance().getUserId_2() });
			break;
		case GETOUT:
			Utils.exitApp(10);
			break;
		case LOGINPREMNAME:
			// Unlike GETNERNAME_91, this case needs a non-null msg.obj.
			MGameApplication.Instance().setUserId(msg.obj.toString());
			handler.sendMessage(handler.obtainMessage(GETNERNAME_91));
			break;
		// 用户名可用时创建用户
		case SUCCESSS:
			progress.setMessage(getResources().getString(
					R.string.loading_101));
			// The flag stored here makes GETUSERCITYS mark the first login.
			boolean isFistPlay = true;
			CacheMgr.addCache("_new_play_guide_flag", isFistPlay);
			String platformId = MGameApplication.Instance().getUserId_2();
				// Platform accounts register through pfinfo with the generated name; other
				// accounts are created with the hashed generated password, type 3, the local IP,
				// language and platform.
				if (getPfInfo().isLogin()) {
					Orderbroadcast.sendCommand(this, T_CREATEUSERS, "pfinfo",
							new Object[] { platform, platformId, curname,
									3, Utils.getLocalIpAddress(), language });
					setResult(GETNERNAME_91);
				} else {
					Orderbroadcast
							.sendCommand(this, CREATEUSERS, "createuser",
									new Object[] {
											curname,
											MConsCalculate.getMD5Str(pwd),
											email, 3, Utils.getLocalIpAddress(),
											language, platform });
				}
			break;
		case FAILES:
			progress.dismiss();
			Utils.getToastShort(this, R.string.loading_102).show();
			break;
		case USEREXISTSS:
			// Only "true" (any case) counts as existing, so any other reply leads to creation.
			boolean isexist = Boolean.parseBoolean(strs[0]);
			if (isexist) {
				handler.sendEmptyMessage(FAILES);
			} else {
				handler.sendEmptyMessage(SUCCESSS);
			}
			break;

		case CREATEUSERS:
			String status = strs[0].toLowerCase();
			// The plain generated credentials are saved before init, so init finds them and logs
			// in automatically.
			if (status.equals("ok")) {
				progress.dismiss();
				PreferenceManager
						.getDefaultSharedPreferences(this)
						.edit()
						.putString("pref_default_user_key",
								curname).commit();
				PreferenceManager
						.getDefaultSharedPreferences(this)
						.edit()
						.putString("pref_default_pwd_key", pwd).commit();
				progress.show();
				init();
			} else {
				// 出错
				if (status.equals("err")) {
					if (strs.length > 1) {
						if (strs[1].equals("-79")) {
							progress.dismiss();
							Utils.getToastShort(this, R.string.tt_120).show();
						}
					}
				}
			}
			break;

		// the account has its tribe now: log in again
		case AUTOCREATEUSER:
			// The reply is read case-insensitively; the re-login reuses the plain credentials,
			// which LOGIN hashes again.
			if (strs[0].toLowerCase().equals("ok")) {
				Message relogin = handler.obtainMessage(LOGIN);
				relogin.getData().putString("defaultUsername", defaultUsername);
				relogin.getData().putString("defaultPassword", defaultPassword);
				handler.sendMessage(relogin);
			} else {
				handler.sendEmptyMessage(ERROR_COMMOR);
			}
			break;

		// Login code "0": wrong username or password.
		case 969:
			progress.dismiss();
			Toast.makeText(this, R.string.login_WrongUsrOrPwd, Toast.LENGTH_LONG).show();
	        handler.sendEmptyMessage(ERROR_COMMOR);
			break;
			
		case 2400:
			// Leads to the getkey request.
			handler.sendEmptyMessage(GETKEY);
			break;
		}
	}

	/**
	 * Builds a random alphanumeric string of the given length, for example 12 characters for a
	 * name; a length below 1 returns null. Digits are listed twice in the alphabet, so each digit
	 * is drawn about twice as often as a letter.
	 */
	public static final String randomString(int length) {
		if (length >= 1) {
			if (randGen == null) {
				randGen = new SecureRandom();
				numbersAndLetters = ("0123456789"
						+ "abcdefghijklmnopqrstuvwxyz" + "0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ")
						.toCharArray();
			}
			char[] randBuffer = new char[length];
			for (int i = 0; i < randBuffer.length; i++) {
				randBuffer[i] = numbersAndLetters[randGen
						.nextInt(numbersAndLetters.length - 1)];
			}
			return new String(randBuffer);
		} else {
			return null;
		}
	}

	/**
	 * Shared by all instances and created on the first randomString call.
	 */
	private static Random randGen = null;
	private static char[] numbersAndLetters = null;

	/**
	 * The confirm button exits the app with code 16; the neutral button only closes the dialog.
	 */
	public void showExitDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(getResources().getString(R.string.loading_42))
				.setMessage(
						getResources().getString(R.string.loading_43));

		builder.setPositiveButton(getResources()
				.getString(R.string.server_btnOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Utils.exitApp(16);
					}
				}).setNeutralButton(
				getResources().getString(R.string.server_btnCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create();
		builder.show();
	}

}
