/*
 * Shows one game report, fetched by ID, as HTML that is generated here and loaded into a WebView;
 * links in that HTML call back into a JavaScript interface that opens other screens. Control runs
 * through message codes: onCreate queues GETREPORT, dispactch requests the report, parses it on
 * GETREPORT_COMPLETED and requests tile info for both villages, and on UPDATEUI calls BindUI.
 * BindUI picks the trade, attack or reinforcement builder by report type. Texts tagged with a
 * leading "#" become localized sentences through getLangContext. The shared fields rInfo, fromTile
 * and toTile are filled by dispactch before any builder reads them. In manage mode the screen can
 * delete the report or save it as a PNG, and it can also upload that PNG after verifying the
 * account.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.ArmItem;
import com.renlalia.client.Armies;
import com.renlalia.client.Buildings;
import com.renlalia.client.CityInfo;
import com.renlalia.client.Hero;
import com.renlalia.client.HttpHelper;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.ReportInfo;
import com.renlalia.client.TradingPort;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapInfo;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Report detail screen. The report ID comes from the intent extra "reportID" and manage mode from
 * the extra "flag".
 */
public class ReportDetailActivity extends CustomizeActivity {

	// 报告详细界面
	private final int GETREPORT_COMPLETED = 1;
	/**
	 * Message codes handled in dispactch. The codes handed to Orderbroadcast.sendCommand each have
	 * a matching case there that consumes the reply in arr.
	 */
	private final int GETREPORT = 2;
	private final int UPDATEUI = 3;
	private final int GETHERO = 4;// 获得英雄信息
	private final int SHOWHERO = 5;// 显示英雄信息

	/**
	 * Sent by the confirm button of the delete dialog. Its case in dispactch sends the delete
	 * command and closes the screen.
	 */
	private final int CLOSE = 31;// 删除戰報

	private Resources res;
	/**
	 * Localized column captions, loaded in onCreate and joined into armTitleLine.
	 */
	private String label_number = "";// 数量
	private String label_loss = "";// 损失
	private String label_remain = "";// 剩下
	private String label_troops = "";// 部队

	/**
	 * Map tiles of the report's source and target villages, looked up on UPDATEUI. Either one may
	 * be null, and every builder checks before reading it.
	 */
	private WorldMapInfo fromTile = null;
	private WorldMapInfo toTile = null;
	/**
	 * Parsed report. It stays null if parsing fails, in which case only the progress dialog is
	 * cancelled and nothing is bound.
	 */
	private ReportInfo rInfo = null;
	/**
	 * Assigned in BindUI. saveReoprt reads it, which works because the save button is enabled only
	 * after UPDATEUI has run BindUI.
	 */
	private WebView content;
	private Button report_btn_save;
	private TextView report_date;
	private Button report_btn_del;
	private TextView report_subject;// 报告主题
	private int reportID;
	private boolean manageMode;
	/**
	 * Full path of the last PNG written by saveReoprt. updateReport uploads it only when it is
	 * non-null.
	 */
	private String saveFileName;

	/**
	 * Asset URLs for resource icons. Indexes 0 to 3 line up with res[0] to res[3] from
	 * Combats.stringToResources.
	 */
	private String[] icons = new String[] {
			"file:///android_asset/images/icon_water.png",
			"file:///android_asset/images/icon_oil.png",
			"file:///android_asset/images/icon_mine.png",
			"file:///android_asset/images/icon_unobtanium.png",
			"file:///android_asset/images/icon_time.png" };

	/**
	 * Four-column header row (troop, number, loss, remaining). appendTroops and the hero rows fill
	 * the same four columns below it.
	 */
	private String armTitleLine = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView adds content; Android throws
		// if the order is reversed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_trade);

		res = this.getResources();
		label_number = res.getString(R.string.report_label_number);
		label_loss = res.getString(R.string.report_label_loss);
		label_remain = res.getString(R.string.report_label_remain);
		label_troops = res.getString(R.string.report_label_troops);

		armTitleLine = "  <tr> <th width=\"25%\">" + label_troops
				+ "</th><th width=\"25%\">" + label_number
				+ "</th><th width=\"25%\">" + label_loss
				+ "</th><th width=\"25%\"> " + label_remain + " </th> </tr>";

		// Defaults to -1 when the extra is missing, and that value is still sent with the
		// getreport command.
		reportID = getIntent().getIntExtra("reportID", -1);
		manageMode = getIntent().getBooleanExtra("flag", false);

		Button report_btn_close = (Button) findViewById(R.id.report_btn_close);

		report_btn_del = (Button) findViewById(R.id.report_btn_del);

		report_btn_close.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReportDetailActivity.this.finish();
			}
		});
		if (manageMode) {
			// Delete starts disabled and is enabled on UPDATEUI, so a CLOSE can only be sent once
			// rInfo is set, and CLOSE reads rInfo.getReportType().
			report_btn_del.setEnabled(false);
			report_btn_del.setVisibility(Button.VISIBLE);
			report_btn_del.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 刪除戰報

					new AlertDialog.Builder(ReportDetailActivity.this)
							.setTitle(
									ReportDetailActivity.this
											.getString(R.string.loading_71))
							.setMessage(
									ReportDetailActivity.this
											.getString(R.string.loading_04))
							.setPositiveButton(
									ReportDetailActivity.this
											.getString(R.string.server_btnOK),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											handler.sendEmptyMessage(CLOSE);
										}
									})
							.setNeutralButton(
									ReportDetailActivity.this
											.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									}).show();
				}
			});
			// The save button is looked up only in manage mode. UPDATEUI touches it only under
			// manageMode as well, so it is never null where it is used.
			report_btn_save = (Button) findViewById(R.id.report_btn_save);
			report_btn_save.setEnabled(false);
			// Starts disabled like delete, so capturePicture never runs before BindUI has created
			// and filled the WebView.
			report_btn_save.setVisibility(Button.VISIBLE);

			// Relabels the button when both options are on, matching the upload branch of the
			// click handler below.
			if (Utils.isEnableSNS()) {
				if (Utils.isHomepageEnabled())
					report_btn_save.setText(getString(R.string.n_34));
			}

			report_btn_save.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 保存戰報
					// 同時上傳報告到官網

					if (Utils.isEnableSNS() && Utils.isHomepageEnabled()) {
						// Saving comes first because the upload chain (uploadReport, then
						// VerifyUser, then updateReport) reads saveFileName. If this save returns
						// early, a path from an earlier save, or null, is what gets used.
						saveReoprt();
						uploadReport();
					} else {
						saveReoprt();
					}
				}
			});

		} else {
			report_btn_del.setVisibility(Button.GONE);
		}

		handler.sendEmptyMessage(GETREPORT);
	}

	/**
	 * Verifies the account before uploading. The stored password is read from default preferences
	 * and hashed with MConsCalculate.getMD5Str before it is sent.
	 */
	private void uploadReport() {
		String username = this.getUser_2().getUsername();
		String password = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("pref_default_pwd_key", "");
		VerifyUser(username, MConsCalculate.getMD5Str(password));
	}

	/**
	 * Runs the account check off the UI thread. Only the exact reply "ok" moves on to
	 * updateReport; any other reply, including null, shows the n_26 toast.
	 */
	void VerifyUser(String username, String password) {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			private ProgressDialog progressDialog;

			@Override
			protected void onPostExecute(String result) {

				// onPreExecute runs on the UI thread before doInBackground, so the dialog already
				// exists here.
				progressDialog.cancel();

				Utils.debug(TAG, result);
				if ("ok".equals(result)) {
					updateReport();
				} else {
					Utils.getToastLong(
							ReportDetailActivity.this,
							ReportDetailActivity.this.getString(R.string.n_26))
							.show();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(ReportDetailActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle(ReportDetailActivity.this
						.getString(R.string.n_26));
				progressDialog.show();
			}

			@Override
			protected String doInBackground(String... args) {
				String account = args[0].toString();
				String password = args[1].toString();

				String str = null;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("account", account));
				params.add(new BasicNameValuePair("password", password));
				// Sends the default locale in its toString form, for example "zh_CN".
				params.add(new BasicNameValuePair("language", Locale
						.getDefault().toString()));
				try {
					str = HttpHelper.invoke("Register", params);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				// Stays null when HttpHelper.invoke throws, so "ok".equals(result) is false and
				// the failure toast is shown.
				return str;
			}

		};
		task.execute(username, password);

	}

	private void updateReport() {

		// Uploads only after a successful save has recorded a path. Each call creates a new
		// UpdateTask because an AsyncTask can be executed only once.
		if (saveFileName != null) {
			new UpdateTask().execute(saveFileName);
		}
	}

	/**
	 * Renders the whole WebView page, not just the visible part, into a bitmap and writes it as a
	 * PNG to the external storage root. A success toast is shown and the path is kept for upload.
	 */
	private void saveReoprt() {

		Picture picture = content.capturePicture();
		int width = picture.getWidth();
		int height = picture.getHeight();

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		// Returns silently, without a toast, when external storage is not mounted.
		if (!sdCardExist)
			return;

		// Bitmap.createBitmap throws for a zero or negative size, which is what an empty capture
		// would give.
		if (width <= 0 || height <= 0)
			return;

		// The file name carries reportID, so saving the same report again overwrites its earlier
		// file.
		String fileName = "earth2037_" + reportID + ".png";

		// ARGB_8888 uses 4 bytes per pixel. A 720 by 3000 page therefore needs 8,640,000 bytes.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		picture.draw(canvas);
		File filePath = Environment.getExternalStorageDirectory(); // 获取sd卡根目录
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath + "/" + fileName);
			if (fos != null) {
				// PNG is lossless, so the quality value 90 is ignored by compress.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.close();

				String msg = String
						.format(getResources().getString(R.string.txt_344),
								fileName);
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

				// Set only after compress and close have finished without an exception, so the
				// upload never points at a failed write.
				saveFileName = filePath + "/" + fileName;

			}
		} catch (FileNotFoundException e) {
			// Failures are only logged. No toast is shown and saveFileName keeps its previous
			// value.
			Utils.debug(e.getMessage());
		} catch (IOException e) {
			Utils.debug(e.getMessage());
		}
	}

	/**
	 * 派遣方法
	 */
	@Override
	public void dispactch(Message msg, String[] arr) {
		// Runs the report load in steps. GETREPORT leads to GETREPORT_COMPLETED, which leads to
		// UPDATEUI and binding. SHOWHERO and CLOSE are triggered separately by a link and by the
		// delete dialog.
		switch (msg.what) {
		case GETREPORT:
			// Asks for the report with the code GETREPORT_COMPLETED, whose case below parses the
			// JSON in arr[0].
			Orderbroadcast.sendCommand(this, GETREPORT_COMPLETED,
					"getreport", new Object[] { reportID });
			break;
		case GETREPORT_COMPLETED:
			rInfo = (ReportInfo) JsonParseUtil.parse(arr[0], ReportInfo.class);
			if (rInfo == null) {
				progress.cancel();
				break;
			}

			progress.setMessage(getResources().getString(R.string.loading_68));

			// Starts FrameAnimation with "Tyte" 4 when the report carries no resources, and with 2
			// otherwise.
			if (rInfo.getResources() == null
					|| rInfo.getResources().equals("")) {
				Intent mIntent = new Intent(this, FrameAnimation.class);
				mIntent.putExtra("Tyte", 4);
				startActivity(mIntent);
			} else {
				Intent mIntent = new Intent(this, FrameAnimation.class);
				mIntent.putExtra("Tyte", 2);
				startActivity(mIntent);
			}

			progress.cancel();

			if (rInfo != null) {
				// Source first, then target. Both IDs are joined by Utils.idsToString into one
				// "tileinfos" request whose code is UPDATEUI.
				ArrayList<Integer> cityIDs = new ArrayList<Integer>();
				cityIDs.add(rInfo.getFromVillageID());
				cityIDs.add(rInfo.getToVillageID());

				Orderbroadcast.sendCommand(this,
						UPDATEUI, "tileinfos",
						new Object[] { Utils.idsToString(cityIDs) });
			}
			break;
		case UPDATEUI:// 更新ＵＩ
			// Either lookup may return null. The builders then fall back to "[?]" placeholders.
			fromTile = WorldMapInfo.getTile(rInfo.getFromVillageID());
			toTile = WorldMapInfo.getTile(rInfo.getToVillageID());
			if (toTile != null) {
				// getCityInfo is non-null only for a city in the user's own list. If that city was
				// last checked before the report was added, a "getresource" command is sent for
				// that village.
				CityInfo ci = this.getUser_2().getCityInfo(
						rInfo.getToVillageID().intValue());
				if (ci != null
						&& ci.getLastCheck().before(rInfo.getDateAdded())) {

					Orderbroadcast.sendCommand("getresource", rInfo
							.getToVillageID());
				}
			}
			// Binding happens only here, after both tiles are known, because every builder reads
			// fromTile and toTile.
			BindUI();

			if (manageMode) {
				report_btn_del.setEnabled(true);
				report_btn_save.setEnabled(true);
			}
			break;
		case SHOWHERO:

			// Reply to the "userhero" request sent by showHero. It opens the hero screen with the
			// parsed hero and its tribe, using request code 18.
			Hero hero = (Hero) JsonParseUtil.parse(arr[0], Hero.class);

			Intent intent = new Intent();
			intent.setClass(this, HeroMeActivity.class);

			intent.putExtra("hero", hero);
			intent.putExtra("tribe", hero.getTribeId());

			startActivityForResult(intent, 18);

			break;

		// Sends "deletereports" for this report with a code derived from the report type, then
		// finishes without waiting for a reply.
		case CLOSE:// 删除戰報
			Orderbroadcast
					.sendCommand(rInfo.getReportType() + 9259,
							"deletereports", new Object[] { reportID });
			this.finish();
			break;
		}
	}

	/**
	 * Exposed to page scripts under the name "report" by BindUI. Every generated link of the form
	 * javascript:report.x(...) lands in one of these methods.
	 */
	final class ReportJavaScriptInterface {
		/**
		 * Opens the tile screen for a city's position, passed as the "tileID" extra.
		 */
		public void showCityInfo(int cityID) {// 显示城镇详细

			Intent intent = new Intent();
			intent.setClass(ReportDetailActivity.this, TileInfoActivity.class);
			intent.putExtra("tileID", cityID);
			startActivity(intent);
		}

		public void showWildinfo(int tileID) {

			Intent intent = new Intent();
			intent.setClass(ReportDetailActivity.this,
					WildernessActivity.class);
			intent.putExtra("tileID", tileID);
			startActivity(intent);
		}

		public void showTradingSpot(int tileID) {

			Intent intent = new Intent();
			intent.setClass(ReportDetailActivity.this,
					TradingCenterActivity.class);
			intent.putExtra("tileID", tileID);
			startActivity(intent);
		}

		public void showTower(int towerId) {
			Intent intent = new Intent();
			intent.setClass(ReportDetailActivity.this, CsbBaseActivity.class);
			intent.putExtra("tileID", towerId);
		}

		public void gotoMapTile(Integer tileID) {
		}

		/**
		 * A user whose status is above STATUS_NORMAL gets the msg_114 toast. Only a user with
		 * exactly STATUS_NORMAL is sent to the tile screen, and any lower status does nothing.
		 */
		public void gotoConquer(int tileID, String name) {
			User user = MGameApplication.Instance().getUser_2();
			if (user.getStatus() > User.STATUS_NORMAL) {
				Utils.getToastShort(ReportDetailActivity.this, R.string.msg_114)
						.show();
			} else if (user.getStatus() == User.STATUS_NORMAL) { // 正常用户可以发动征服
				Intent intent = new Intent();
				intent.setClass(ReportDetailActivity.this,
						TileInfoActivity.class);
				intent.putExtra("tileID", tileID);
				startActivity(intent);
			}

		}

		/**
		 * Asks for the hero data with the code SHOWHERO; dispactch then parses the reply and opens
		 * HeroMeActivity.
		 */
		public void showHero(int heroId) {
			Orderbroadcast.sendCommand(ReportDetailActivity.this,
					SHOWHERO, "userhero",
					new Object[] { heroId });
		}

		/**
		 * Only the username reaches HeroActivity, as the "username" extra.
		 */
		public void showUserInfo(int userID, String username) {

			Intent intent = new Intent();
			intent.putExtra("username", username);
			intent.setClass(ReportDetailActivity.this, HeroActivity.class);
			startActivity(intent);

		}

		/**
		 * Passes the arm ID as the "armId" extra.
		 */
		public void showTroopInfo(int troopId) {

			Intent intent = new Intent();
			intent.setClass(ReportDetailActivity.this,
					TroopsInfoActivity.class);
			intent.putExtra("armId", troopId);
			startActivity(intent);
		}
	}

	/**
	 * Sets up the WebView, fills the subject and date, and picks a builder by report type: 3 is
	 * reinforcement, 2 and 4 are attack, and 1 is trade. Any other type leaves the page empty.
	 */
	protected void BindUI() {

		content = (WebView) findViewById(R.id.report_webview);
		content.getSettings().setJavaScriptEnabled(true);
		content.getSettings().setDefaultFontSize(12);

		// 开始绑定JS
		ReportJavaScriptInterface jsInterface = new ReportJavaScriptInterface();
		// The name "report" must match the javascript:report. prefix used in every generated link.
		content.addJavascriptInterface(jsInterface, "report");

		report_subject = (TextView) findViewById(R.id.report_subject);
		report_date = (TextView) findViewById(R.id.report_date);

		// Titles may be "#"-tagged, so they go through the same translation as the report content.
		report_subject.setText(getLangContext(rInfo.getTitle()));
		report_date.setText(rInfo.getDateAdded().toLocaleString());

		if (rInfo.getReportType() == 3) {
			bindReinforce(rInfo);
		} else if (rInfo.getReportType() == 2 || rInfo.getReportType() == 4) {
			bindAttack(rInfo);
		} else if (rInfo.getReportType() == 1) {
			bindTrade();
		}

	}

	/**
	 * Trade page. It has an optional route header, shown only when the source tile is known, and
	 * one row with the four resource amounts taken from the report.
	 */
	private void bindTrade() {

		// 获得交易信息
		int res[] = Combats.stringToResources(rInfo.getResources());
		// The position goes in as a bare number. Names go through escapeHtml because they are
		// inserted into the markup.
		String header = fromTile == null ? "" : "<tr><td width=\"21%\">&nbsp;</td><td><a href=\"javascript:report.showCityInfo("
				+ fromTile.getP()
				+ ");\">"
				+ escapeHtml(fromTile.getName())
				+ "</a> "
				+ this.getResources().getString(R.string.loading_103)
				+ " <a href=\"javascript:report.showCityInfo("
				+ fromTile.getP() + ");\">" + escapeHtml(fromTile.getDname()) + "</a></td></tr>";

		String sendStr = "<tr><td>" + getResources().getString(R.string.loading_104) + "</td>"
				+ "<td><img class=\"res\" src=\"" + icons[0] + "\"> "
				+ res[0] + " <br/> " + "<img class=\"res\" src=\""
				+ icons[1] + "\"> " + res[1] + "<br/>"
				+ " <img class=\"res\" src=\"" + icons[2] + "\"> "
				+ res[2] + " <br/> " + "<img class=\"res\" src=\""
				+ icons[3] + "\"> " + res[3] + "</td></tr>";

		content.loadDataWithBaseURL("about:blank", this.getHtmlHead()
				+ "<table>\r\n" + header + sendStr + "</table>"
				+ this.getHtmlFoot(), "text/html", "utf-8", null);
	}

	/**
	 * Attack and spy page in one table: the attacker line, attacker hero and troops, report text,
	 * carried resources, and an optional target line. Then comes the defender section, or, for
	 * type 4 with no defenders, a target line that may offer a conquer link.
	 */
	private void bindAttack(ReportInfo rInfo) {

		StringBuilder sb = new StringBuilder();
		sb.append(this.getHtmlHead());

		ArrayList<ArmItem> troops = Combats.stringToTroops(rInfo
				.getAttackTroops());

		int tribeId = rInfo.getAttackTroops() == null
				|| rInfo.getAttackTroops().equals("") ? 0 : Armies
				.getTribeID(troops.get(0).getArmID());

		// 部队相关
		sb.append("  <table border=1>");

		if (rInfo.getAttackHero() != null && rInfo.getAttackHero().getCount() > 0) {
		}

		// These placeholders stay when the tile is unknown or matches no branch below.
		String sk = "<span class='c'>[?]<span>";
		String sv = "<span class='c'>[?]<span>";

		// The checks run in order and later ones overwrite earlier ones. For example, a tile with
		// a user and fid 0 ends up with the wilderness label, not the player link.
		if (fromTile != null) {
			if (fromTile.hasUser()) {

				// The same name is escaped two ways: escapeJsString for the quoted script argument
				// inside href, and escapeHtml for the visible link text.
				sk = String
						.format("<a href=\"javascript:report.showUserInfo(%d,'%s');\">%s</a>",
								fromTile.getP(), escapeJsString(fromTile.getName()),
								escapeHtml(fromTile.getName()));
				sv = String
						.format("<a href=\"javascript:report.showCityInfo(%d);\">%s</a>",
								fromTile.getP(), escapeHtml(fromTile.getDname()));
			}
			if (fromTile.getFid() == 0) {// 野地

				sk = "<span class='c'>"
						+ getResources().getString(R.string.txt_303) + "<span>";
				sv = String
						.format("<a href=\"javascript:report.showWildinfo(%d);\">%s</a>",
								fromTile.getP(),
								getResources().getString(R.string.txt_304));
			}

			// fid 11 gets the txt_359 label and fid 9 or 10 gets txt_351. All three link to
			// showTradingSpot with the txt_351 text.
			if (fromTile.getFid() == 9 || fromTile.getFid() == 10
					|| fromTile.getFid() == 11) {
				if (fromTile.getFid() == 11) {

					sk = "<span class='c'>"
							+ getResources().getString(R.string.txt_359)
							+ "<span>";
				} else {
					sk = "<span class='c'>"
							+ getResources().getString(R.string.txt_351)
							+ "<span>";
				}

				sv = String
						.format("<a href=\"javascript:report.showTradingSpot(%d);\">%s</a>",
								fromTile.getP(),
								getResources().getString(R.string.txt_351));
			}

			// fid 12 shows a label followed by the tile's coordinates from Utils.getXYString.
			if (fromTile.getFid() == 12) {

				sk = "<span class='c'>"
						+ getResources().getString(R.string.txt_391)
						+ Utils.getXYString(fromTile.getP()) + "<span>";
				sv = String
						.format("<a href=\"javascript:report.showWildinfo(%d);\">%s</a>",
								fromTile.getP(),
								getResources().getString(R.string.txt_392));
			}

		}
		String text = "";
		// Type 4 uses loading_106 and other types use loading_105. Both insert sk and sv as format
		// arguments.
		if (rInfo.getReportType() == 4) {
			text = getResources().getString(R.string.loading_106, sk, sv);
		} else {
			text = getResources().getString(R.string.loading_105, sk, sv);
		}

		// getContent makes a full-width colored row. Text that starts with "#" is translated on
		// the way in.
		sb.append(getContent(text, 4, "#d3d"));
		sb.append(armTitleLine);
		// 英雄部队
		if (rInfo.getAttackHero() != null
				&& rInfo.getAttackHero().getCount() > 0) {

			sb.append(" <tr><td> "
					+ this.getResources().getString(R.string.new_90) + " </td>");
			sb.append(" <td> " + rInfo.getAttackHero().getCount() + "</td>");

			if (rInfo.getAttackHero().getIsDeath()) {
				sb.append(" <td> " + rInfo.getAttackHero().getCount()
						+ "</td>");
				sb.append(" <td> "
						+ (rInfo.getAttackHero().getCount() - rInfo
								.getAttackHero().getCount()) + "</td></tr>");
			} else {
				sb.append(" <td> 0 </td>");
				sb.append(" <td> "
						+ (rInfo.getAttackHero().getCount() - rInfo
								.getAttackHero().getCountingLoss()) + "</td></tr>");
			}

		}
		// appendTroops does nothing for a null list.
		this.appendTroops(troops, sb);

		if (rInfo.getContent() != null && !rInfo.getContent().equals("")) {
			// 把内容显示
			sb.append(getContent(escapeContent(rInfo.getContent())));
		}

		// Line of carried resources. msg_1 is used for type 4 and msg_2 otherwise, followed by
		// four icon and amount pairs.
		if (rInfo.getResources() != null && !rInfo.getResources().equals("")) {

			int res[] = Combats.stringToResources(rInfo.getResources());
			String label = "";
			if (rInfo.getReportType() == 4) {
				label = getResources().getString(R.string.msg_1);
			} else {
				label = getResources().getString(R.string.msg_2);
			}
			label += "<br/><img class=\"res\" src=\"" + icons[0] + "\"> "
					+ res[0] + "   <img class=\"res\" src=\"" + icons[1]
					+ "\"> " + res[1] + "  <img class=\"res\" src=\""
					+ icons[2] + "\"> " + res[2] + "   <img class=\"res\" src=\""
					+ icons[3] + "\"> " + res[3];

			sb.append(getContent(label, 4, "#030"));

		}

		// Content tagged "#no_return#" adds a line naming the target, built with the same tile
		// rules as the attacker line.
		if (rInfo.getContent() != null
				&& rInfo.getContent().startsWith("#no_return#")) {

			String sk1 = "<span class='c'>[?]<span>";
			String sv1 = "<span class='c'>[?]<span>";

			if (toTile != null) {

				if (toTile.hasUser()) {

					sk1 = String
							.format("<a href=\"javascript:report.showUserInfo(%d,'%s');\">%s</a>",
									toTile.getP(), escapeJsString(toTile.getName()),
									escapeHtml(toTile.getName()));

					sv1 = String
							.format("<a href=\"javascript:report.showCityInfo(%d);\">%s</a>",
									toTile.getP(), escapeHtml(toTile.getDname()));
				}

				if (toTile.getFid() == 0) {// 野地

					sk1 = "<span class='c'>"
							+ getResources().getString(R.string.txt_303)
							+ "<span>";
					sv1 = String
							.format("<a href=\"javascript:report.showWildinfo(%d);\">%s</a>",
									toTile.getP(),
									getResources().getString(
											R.string.txt_304));
				}

				if (toTile.getFid() == 9 || toTile.getFid() == 10) {// 资源运输站

					sk1 = "<span class='c'>"
							+ getResources().getString(R.string.txt_351)
							+ "<span>";
					sv1 = String
							.format("<a href=\"javascript:report.showTradingSpot(%d);\">%s</a>",
									toTile.getP(),
									getResources().getString(
											R.string.txt_351));
				}
				if (toTile.getFid() == 12 || toTile.getFid() == 13) {
					String str = "";

					if (toTile.getFid() == 12) {

						str = getResources().getString(R.string.txt_391);
					}

					if (toTile.getFid() == 13) {

						str = getResources().getString(R.string.txt_393);
					}

					sk1 = "<span class='c'>" + str
							+ Utils.getXYString(toTile.getP()) + "<span>";
					// Towers and bases (fid 12 and 13) link to showTower with the label text.
					sv1 = String
							.format("<a href=\"javascript:report.showTower(%d);\">%s</a>",
									toTile.getP(), str);
				}

			}

			String info1 = sk1 + getResources().getString(R.string.loading_103)
					+ sv1;
			sb.append(getContent(info1, 4, "#000"));

		}

		// 守城方的部队
		if (rInfo.getDefendTroops() != null
				&& !rInfo.getDefendTroops().equals("")) {
			ArrayList<ArmItem> vdefends = getDefnedTroops1(rInfo);
			ArrayList<ArmItem> sdefends = getDefnedTroops2(rInfo);

			if (rInfo.getDefendHero() != null && rInfo.getDefendHero().getCount() > 0) {

			}

			String label = "";
			if (rInfo.getReportType() == 4) {
				label = getResources().getString(R.string.msg_3);
			} else {
				label = getResources().getString(R.string.msg_4);
			}

			String sk1 = "<span class='c'>[?]<span>";
			String sv1 = "<span class='c'>[?]<span>";

			if (toTile != null) {

				if (toTile.hasUser()) {

					sk1 = String
							.format("<a href=\"javascript:report.showUserInfo(%d,'%s');\">%s</a>",
									toTile.getP(), escapeJsString(toTile.getName()),
									escapeHtml(toTile.getName()));

					sv1 = String
							.format("<a href=\"javascript:report.showCityInfo(%d);\">%s</a>",
									toTile.getP(), escapeHtml(toTile.getDname()));
				}

				if (toTile.getFid() == 0) {// 野地

					sk1 = "<span class='c'>"
							+ getResources().getString(R.string.txt_303)
							+ "<span>";
					sv1 = String
							.format("<a href=\"javascript:report.showWildinfo(%d);\">%s</a>",
									toTile.getP(),
									getResources().getString(
											R.string.txt_304));
				}
				if (toTile.getFid() == 9 || toTile.getFid() == 10) {// 资源运输站

					sk1 = "<span class='c'>"
							+ getResources().getString(R.string.txt_351)
							+ "<span>";
					sv1 = String
							.format("<a href=\"javascript:report.showTradingSpot(%d);\">%s</a>",
									toTile.getP(),
									getResources().getString(
											R.string.txt_351));
				}

				// For fid 11 the link text is the tile's coordinates instead of a name.
				if (toTile.getFid() == 11) {// 兵营

					sk1 = "<span class='c'>"
							+ getResources().getString(R.string.txt_359)
							+ "<span>";
					sv1 = String
							.format("<a href=\"javascript:report.showTradingSpot(%d);\">%s</a>",
									toTile.getP(), Utils.getXYString(toTile
											.getP()));
				}

				if (toTile.getFid() == 12 || toTile.getFid() == 13) {
					String str = "";

					if (toTile.getFid() == 12) {

						str = getResources().getString(R.string.txt_391);
					}

					if (toTile.getFid() == 13) {

						str = getResources().getString(R.string.txt_393);
					}

					sk1 = "<span class='c'>" + str
							+ Utils.getXYString(toTile.getP()) + "<span>";
					sv1 = String
							.format("<a href=\"javascript:report.showTower(%d);\">%s</a>",
									toTile.getP(), str);
				}

			}

			String info1 = label + sk1
					+ getResources().getString(R.string.loading_103) + sv1;
			sb.append(getContent(info1, 4, "#000"));

			// 守城方英雄
			if (rInfo.getDefendHero() != null
					&& rInfo.getDefendHero().getCount() > 0) {
				sb.append(" <tr><td> "
						+ this.getResources().getString(R.string.new_90)
						+ " </td>");
				sb.append(" <td> " + rInfo.getDefendHero().getCount()
						+ "</td>");
				sb.append(" <td> " + rInfo.getDefendHero().getCountingLoss()
						+ "</td>");
				sb.append(" <td> "
						+ (rInfo.getDefendHero().getCount() - rInfo
								.getDefendHero().getCountingLoss())
						+ "</td></tr>");
			}

			// The village's own defenders come first, then a spacer row.
			appendTroops(vdefends, sb);

			sb.append(getContent("&nbsp;", 4, "#000"));

			// Reinforcements are grouped by tribe 1 to 4, each group with its own msg_5 heading.
			// If sdefends holds arms of tribes 1 and 3, two groups are printed and 2 and 4 are
			// skipped. Arms of any other tribe ID are never listed.
			for (int i = 1; i <= 4; i++) {
				if (checkHasTroops(sdefends, i)) {

					sb.append(getContent(getResources().getString(R.string.msg_5), 4, "#000"));

					for (ArmItem a : sdefends) {

						if (Armies.getTribeID(a.getArmID()) != i)
							continue;

						sb.append(" <tr><td> "
								+ String.format(troopLink, a.getArmID(),
										Armies.getTroopsName(a.getArmID()))
								+ "</td>");
						sb.append(" <td> " + a.getQuantity() + "</td>");
						sb.append(" <td> " + a.getCountingLoss() + "</td>");
						sb.append(" <td> " + a.getRemain() + "</td></tr>");

					}
					sb.append(getContent("&nbsp;", 4, "#000"));
				}
			}
		} else { // 没有部队

			// With no defenders, a target line is shown only for type 4 reports against a known
			// tile that is not one of the user's own cities.
			if (rInfo.getReportType() == 4 && toTile != null
					&& !isMySelf(toTile.getP())) {

				String sk1 = "<span class='c'>[?]<span>";
				String sv1 = "<span class='c'>[?]<span>";
				String action = "";

				if (toTile != null) {

					if (toTile.hasUser()) {

						sk1 = String
								.format("<a href=\"javascript:report.showUserInfo(%d,'%s');\">%s</a>",
										toTile.getP(), escapeJsString(toTile.getName()),
										escapeHtml(toTile.getName()));

						sv1 = String
								.format("<a href=\"javascript:report.showCityInfo(%d);\">%s</a> ",
										toTile.getP(), escapeHtml(toTile.getDname()));

						// The conquer link is offered unless the target's status is STATUS_NEWBIE.
						// It is built before the fid checks, which replace only sk1 and sv1 and
						// never action.
						if (toTile.getStatus() != User.STATUS_NEWBIE) {
							action = String
									.format(" <a href=\"javascript:report.gotoConquer(%d,'%s');\">%s</a> ",
											toTile.getP(), escapeJsString(toTile.getName()),
											getResources().getString(
													R.string.tileinfo_conquer));
						}

					}

					if (toTile.getFid() == 0) {// 野地

						sk1 = "<span class='c'>"
								+ getResources().getString(R.string.txt_303)
								+ "<span>";
						sv1 = String
								.format("<a href=\"javascript:report.showWildinfo(%d);\">%s</a>",

										toTile.getP(),
										getResources().getString(
												R.string.txt_304));
					}

					if (toTile.getFid() == 9 || toTile.getFid() == 10) {// 资源运输站

						sk1 = "<span class='c'>"
								+ getResources().getString(R.string.txt_351)
								+ "<span>";
						sv1 = String
								.format("<a href=\"javascript:report.showTradingSpot(%d);\">%s</a>",

										toTile.getP(),
										getResources().getString(
												R.string.txt_351));
					}

					if (toTile.getFid() == 12 || toTile.getFid() == 13) {
						String str = "";

						if (toTile.getFid() == 12) {

							str = getResources().getString(R.string.txt_391);
						}

						if (toTile.getFid() == 13) {

							str = getResources().getString(R.string.txt_393);
						}

						sk1 = "<span class='c'>" + str
								+ Utils.getXYString(toTile.getP()) + "<span>";
						sv1 = String
								.format("<a href=\"javascript:report.showTower(%d);\">%s</a>",
										toTile.getP(), str);
					}

				}

				String info1 = sk1
						+ getResources().getString(R.string.loading_103) + sv1
						+ action;

				sb.append(this.getContent(info1, 4, "#000"));
			}
		}
		sb.append("</table>");
		sb.append(this.getHtmlFoot());

		// Logs the full generated page.
		Utils.debug(sb.toString());

		content.loadDataWithBaseURL("about:blank", sb.toString(), "text/html",
				"utf-8", null);
	}

	/**
	 * Linear scan of the user's own cities by tile ID. It returns false for an empty list.
	 */
	private boolean isMySelf(int tileID) {
		ArrayList<CityInfo> infos = MGameApplication.Instance().getUser_2().getCityInfoList();
		
		for(CityInfo c : infos){
			if(c.getTileID() == tileID){
				return true;
			}
		}
		return false;
	}

	/**
	 * String.valueOf turns null into the text "null" instead of throwing. TextUtils.htmlEncode
	 * escapes the markup characters but leaves "#" as it is.
	 */
	private static String escapeHtml(String text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	/**
	 * Escapes everything except the "<br/>" separators, which stay real line breaks. For example,
	 * "x<b>y<br/>z" becomes "x&lt;b&gt;y<br/>z". The limit -1 keeps trailing empty parts, so
	 * "a<br/>" rejoins as "a<br/>".
	 */
	private static String escapeContent(String msg) {
		String[] parts = msg.split("<br/>", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append("<br/>");
			}
			sb.append(escapeHtml(parts[i]));
		}
		return sb.toString();
	}

	private static String escapeJsString(String text) {
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Format for a troop link: %d is the arm ID passed to showTroopInfo and %s is the troop name.
	 */
	String troopLink = "<a href=\"javascript:report.showTroopInfo(%d);\">%s</a>";

	/**
	 * Appends one four-column row per troop, in list order, below armTitleLine.
	 */
	private void appendTroops(ArrayList<ArmItem> troops, StringBuilder sb) {

		if (troops != null) {

			for (ArmItem a : troops) {

				sb.append(" <tr><td> "
						+ String.format(troopLink, a.getArmID(),
								Armies.getTroopsName(a.getArmID())) + "</td>");
				sb.append(" <td> " + a.getQuantity() + "</td>");
				sb.append(" <td> " + a.getCountingLoss() + "</td>");
				sb.append(" <td> " + a.getRemain() + "</td></tr>");
			}
		}
	}

	/**
	 * Row spanning four columns with no background color.
	 */
	private String getContent(String msg) {
		return "<tr><td colspan=\"4\">" + formatContent(msg) + "</td></tr>";
	}

	/**
	 * Row spanning num columns with a background color. bindReinforce passes 2 to match its
	 * two-column table.
	 */
	private String getContent(String msg, int num, String color) {
		return "<tr bgcolor=\"" + color + "\"><td colspan=\"" + num + "\">"
				+ formatContent(msg) + "</td></tr>";
	}

	/**
	 * Text is translated only when the whole message starts with "#". It is then split on "<br/>"
	 * and each part goes through getLangContext, with "<br/>" appended after every part, the last
	 * included. Parts not starting with "#" pass through unchanged.
	 */
	private String formatContent(String msg) {

		if (msg.equals("") || !msg.startsWith("#")) {
			return msg;
		}

		String arr[] = msg.split("<br/>");

		StringBuffer sb = new StringBuffer();

		for (String str : arr) {

			sb.append(getLangContext(str));
			sb.append("<br/>");
		}

		return sb.toString();
	}

	/**
	 * Turns "#tag#|arg1|arg2..." into a localized sentence by matching the part before the first
	 * "|". Returns "" for an unknown tag. Too few fields or a non-numeric numeric field throws.
	 */
	public static String getLangContext(String txt) {

		if (txt.equals("") || !txt.startsWith("#")) // 是否是动态文本
			return txt;

		Resources res = MGameApplication.Instance().getResources();

		// Java's split drops trailing empty strings. Without this, "#goback#|" would split to
		// ["#goback#"] and arr[1] would throw; with "..." appended it gives ["#goback#", "..."].
		if (txt.endsWith("|")) {
			txt += "...";
		}

		// "|" is a regex metacharacter, so it is escaped.
		String[] arr = txt.split("\\|");
		String label = arr[0];

		String newtxt = "";

		if (label.equals("#no_return#")) {

			newtxt = res.getString(R.string.report_no_return);

		} else if (label.equals("#destruction#")) {// 毁灭

			// arr[1] is a building ID, parsed and turned into a building name.
			String name = Buildings.getBuildName(Integer.parseInt(arr[1]));
			newtxt = String.format(
					res.getString(R.string.report_destruction), name);
		} else if (label.equals("#undamage#")) {// 没有毁灭

			String name = Buildings.getBuildName(Integer.parseInt(arr[1]));
			newtxt = String.format(res.getString(R.string.report_undamage),
					name);
		} else if (label.equals("#damage#")) {// 毁灭（和前面的格式不同,防守方）

			String name = Buildings.getBuildName(Integer.parseInt(arr[1]));
			// arr[2] and arr[3] are the building's level before and after, inserted as integers.
			int fromLevel = Integer.parseInt(arr[2]);
			int toLevel = Integer.parseInt(arr[3]);

			newtxt = String
					.format(res.getString(R.string.report_damage), name,
							fromLevel, toLevel);
		} else if (label.equals("#damage_npc#")) {// 毁灭（和前面的格式不同,防守方）

			Utils.debug("#damage_npc#");
			String name = arr[1];
			int fromLevel = Integer.parseInt(arr[2]);
			int toLevel = Integer.parseInt(arr[3]);

			newtxt = String.format(
					res.getString(R.string.report_damage_npc), name,
					fromLevel, toLevel);
		} else if (label.equals("#attack_raid#")) {// 突袭

			newtxt = String.format(
					res.getString(R.string.report_attack_raid), arr[1],
					arr[2]);

		} else if (label.equals("#attack_normal#")) {// 攻打

			String name = arr[2];
			// The marker "_NPC_" in the target field is replaced with the localized txt_304 text.
			if (name.equals("_NPC_")) {
				name = MGameApplication.Instance().getResources()
						.getString(R.string.txt_304);
			}

			newtxt = String.format(
					res.getString(R.string.report_attack_normal), arr[1],
					name);

		} else if (label.equals("#npc_attack#")) {// 攻打

			// arr[1] is a position number, shown as coordinates through Utils.getXYString.
			int iPos = Integer.parseInt(arr[1]);
			newtxt = String.format(
					res.getString(R.string.report_npc_attack),
					Utils.getXYString(iPos), arr[2]);

		} else if (label.equals("#reinforcement#")) {// 增援

			newtxt = String.format(
					res.getString(R.string.report_reinforcement), arr[1],
					arr[2]);
		} else if (label.equals("#reinforcement_tower#")) {// 增援

			// arr[2] is a position, rendered by Utils.getPointToString.
			Integer point = Integer.parseInt(arr[2]);
			newtxt = String
					.format(res.getString(R.string.report_reinforcement_tower),
							arr[1], Utils.getPointToString(point));

		} else if (label.equals("#reinforcement_base#")) {// 增援
			Integer point = Integer.parseInt(arr[2]);
			newtxt = String
					.format(res.getString(R.string.report_reinforcement_base),
							arr[1], Utils.getPointToString(point));

		} else if (label.equals("#goback#")) {// 返回
			newtxt = String.format(res.getString(R.string.report_goback),
					arr[1]);
		} else if (label.equals("#spy#")) {// 间谍
			newtxt = String.format(res.getString(R.string.report_spy),
					arr[1], arr[2]);
		} else if (label.equals("#spy_build#")) {// 间谍（建筑）

			String name = Buildings.getBuildName(Integer.parseInt(arr[1]));
			newtxt = String.format(
					res.getString(R.string.report_spy_build), name,
					Integer.parseInt(arr[2]));

		} else if (label.equals("#attack_reinforcement#")) {// 增援攻击
			newtxt = res.getString(R.string.attack_reinforcement);

		} else if (label.equals("#npc_attackbounds#")) {

			newtxt = String.format(
					res.getString(R.string.report_npc_attack_bounds),
					Integer.parseInt(arr[1]));
		}

		else if (label.equals("#npc_res_bounds#")) {

			newtxt = String.format(
					res.getString(R.string.report_npc_res_bounds),
					Integer.parseInt(arr[1]));
		}

		else if (label.equals("#res_sendto#")) { // 运输

			newtxt = String.format(
					res.getString(R.string.report_res_sendto), arr[1],
					arr[2]);
		}

		else if (label.equals("#spy_tc#")) { // 侦察城镇

			Integer point = Integer.parseInt(arr[2]);
			newtxt = String.format(res.getString(R.string.report_spy_tc),
					arr[1], Utils.getPointToString(point));

		}

		else if (label.equals("#spy_ft#")) { // 侦察资源地

			Integer point = Integer.parseInt(arr[2]);
			newtxt = String.format(res.getString(R.string.report_spy_ft),
					arr[1], Utils.getPointToString(point));
		}

		else if (label.equals("#spy_tower#")) { // 侦察塔

			Integer point = Integer.parseInt(arr[2]);
			newtxt = String.format(
					res.getString(R.string.report_spy_tower), arr[1],
					Utils.getPointToString(point));
		}

		else if (label.equals("#spy_base#")) { // 侦察基地

			Integer point = Integer.parseInt(arr[2]);
			newtxt = String.format(res.getString(R.string.report_spy_base),
					arr[1], Utils.getPointToString(point));
		}

		else if (label.equals("#attack_conquer_tc#")) {

			Integer point = Integer.parseInt(arr[2]);
			newtxt = String.format(
					res.getString(R.string.attack_conquer_tc), arr[1],
					Utils.getPointToString(point));
		}

		else if (label.equals("#attack_conquer_ft#")) {
			Integer point = Integer.parseInt(arr[2]);
			newtxt = String.format(
					res.getString(R.string.attack_conquer_ft), arr[1],
					Utils.getPointToString(point));

		}

		else if (label.equals("#attack_npc_tower#")) {

			Integer point = Integer.parseInt(arr[2]);
			newtxt = String.format(
					res.getString(R.string.attack_npc_tower), arr[1],
					Utils.getPointToString(point));

		}

		else if (label.equals("#attack_npc_base#")) {

			Integer point = Integer.parseInt(arr[2]);
			newtxt = String.format(res.getString(R.string.attack_npc_base),
					arr[1], Utils.getPointToString(point));
		}

		else if (label.equals("#getgift")) {
			newtxt = String.format(res.getString(R.string.report_gift),
					arr[1]);

		} else if (label.equals("#skill_used")) {

			// A used skill produces no text.
			newtxt = "";
		} else if (label.equals("#assassination")) {
			newtxt = String
					.format(res.getString(R.string.report_skill_assassination),
							arr[1], arr[2]);
		} else if (label.equals("#lightatt")) {
			newtxt = String.format(
					res.getString(R.string.report_skill_lightatt), arr[1]);
		} else if (label.equals("#heavyatt")) {
			newtxt = String.format(
					res.getString(R.string.report_skill_heavyatt), arr[1]);
		} else if (label.equals("#blast")) {
			newtxt = String.format(
					res.getString(R.string.report_skill_blast), arr[1]);
		} else if (label.equals("#lightdef")) {
			newtxt = String.format(
					res.getString(R.string.report_skill_lightdef), arr[1]);
		} else if (label.equals("#heavydef")) {
			newtxt = String.format(
					res.getString(R.string.report_skill_heavydef), arr[1]);
		} else if (label.equals("#fortress")) {
			newtxt = String.format(
					res.getString(R.string.report_skill_fortress), arr[1]);
		} else if (label.equals("#spy_notp#")) {
			newtxt = res.getString(R.string.report_spy_notp);
		}

		else if (label.equals("#spy_tpinfo#")) {
			// Needs at least six fields: tile ID, oasis type, name, then two more values. With
			// fewer fields the result stays "".
			if (arr.length >= 6) {
				String type = "";
				String name = "";
				int otype = Integer.parseInt(arr[2]);

				if (otype == TradingPort.OasisType_Addition) {
					type = res.getString(R.string.txt_364);
				} else if (otype == TradingPort.OasisType_Resource) {
					type = res.getString(R.string.txt_362);
				} else if (otype == TradingPort.OasisType_Barracks) {
					type = res.getString(R.string.txt_359);
				}

				name = arr[3];

				// An empty name falls back to txt_359 for barracks and txt_351 otherwise.
				if (name == null || name.equals("")) {
					if (otype == TradingPort.OasisType_Barracks) {
						name = res.getString(R.string.txt_359);
					} else {
						name = res.getString(R.string.txt_351);
					}
				}

				name = String
						.format("<a href=\"javascript:report.showTradingSpot(%d);\">%s</a>",
								Integer.parseInt(arr[1]), name);
				// Format arguments in order: the linked name, the tile's position, arr[5], the
				// type label, and arr[4].
				newtxt = String.format(
						res.getString(R.string.report_spy_tp_info), name,
						Utils.getPointToString(Integer.parseInt(arr[1])),
						arr[5], type, arr[4]);
			}

		} else if (label.equals("#att_tpinfo#")) {
			String name = arr[1];

			if (name == null || name.equals("")) {
				name = res.getString(R.string.txt_359);
			}

			newtxt = String.format(res.getString(R.string.report_att_tp),
					name, Utils.getPointToString(Integer.parseInt(arr[2])),
					arr[3]);
		} else if (label.equals("#def_tpinfo#")) {

			String name = arr[1];

			if (name == null || name.equals("")) {
				name = res.getString(R.string.txt_359);
			}

			newtxt = String.format(res.getString(R.string.report_def_tp),
					name, Utils.getPointToString(Integer.parseInt(arr[2])),
					arr[3]);
		}

		// Still "" when no tag matched.
		return newtxt;
	}

	/**
	 * Reinforcement page in a two-column table. It shows a line naming target and source, then
	 * troop names with quantities, resources if any, and the upkeep from Armies.getUpkeep.
	 */
	private void bindReinforce(ReportInfo rInfo) {

		StringBuilder sb = new StringBuilder();
		sb.append(this.getHtmlHead());

		ArrayList<ArmItem> troops = Combats.stringToTroops(rInfo
				.getAttackTroops());

		String sk = "<span class='c'>[?]<span>";
		String sv = "<span class='c'>[?]<span>";

		// Links need both tiles and a user on the source. When the target belongs to the current
		// user the link text shows player names; otherwise it shows city names from getDname.
		if (fromTile != null && toTile != null && fromTile.hasUser()) {

			if (toTile.getUid().intValue() == this.getUser_2().getUserID()) {

				sk = String.format(
						"<a href=\"javascript:report.showCityInfo(%d);\">%s</a>",
						toTile.getP(), escapeHtml(toTile.getName()));
				sv = String.format(
						"<a href=\"javascript:report.showCityInfo(%d);\">%s</a>",
						fromTile.getP(), escapeHtml(fromTile.getName()));
			} else {
				sk = String.format(
						"<a href=\"javascript:report.showCityInfo(%d);\">%s</a>",
						toTile.getP(), escapeHtml(toTile.getDname()));
				sv = String.format(
						"<a href=\"javascript:report.showCityInfo(%d);\">%s</a>",
						fromTile.getP(), escapeHtml(fromTile.getDname()));
			}
		}

		sb.append("<table border=1>");
		// msg_6 receives the target link first and the source link second.
		String text = getResources().getString(R.string.msg_6, sk, sv);
		sb.append("<tr><td colspan=\"2\">" + text + "</td></tr>");
		for (ArmItem a : troops) {
			sb.append(" <tr><td> " + Armies.getTroopsName(a.getArmID())
					+ "</td>");
			sb.append(" <td> " + a.getQuantity() + "</td></tr>");
		}

		if (rInfo.getResources() != null && !rInfo.getResources().equals("")) {

			int res[] = Combats.stringToResources(rInfo.getResources());
			String label = " <img class=\"res\" src=\"" + icons[0] + "\"> "
					+ res[0] + "   <img class=\"res\" src=\"" + icons[1]
					+ "\"> " + res[1] + "  <img class=\"res\" src=\""
					+ icons[2] + "\"> " + res[2] + "   <img class=\"res\" src=\""
					+ icons[3] + "\"> " + res[3];
			sb.append(getContent(label, 2, "#fed"));

		}

		// Upkeep is shown with the icon at index 2.
		String upkeep = getResources().getString(R.string.msg_7)
				+ "<img class=\"res\" src=\"" + icons[2] + "\"> "
				+ Armies.getUpkeep(troops)
				+ getResources().getString(R.string.msg_8);

		sb.append(getContent(upkeep, 2, "#fed"));

		sb.append("</table>");
		sb.append(this.getHtmlFoot());
		content.loadDataWithBaseURL("about:blank", sb.toString(), "text/html",
				"utf-8", null);
	}

	/**
	 * Shared page prefix declaring UTF-8 and embedding the style sheet. getHtmlFoot closes it.
	 */
	private String getHtmlHead() {
		return "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n"
				+ this.getHtmlCSS() + "</head><body>";
	}

	private String getHtmlFoot() {
		return "</body></html>";
	}

	private String getHtmlCSS() {
		StringBuilder sb = new StringBuilder();

		sb.append("<style>");
		sb.append("body { font-size:12sp; color:#fff; font-family:simsun;background-color:#000;}\n");
		sb.append(" a{color: #d4e0b7;}\n");
		sb.append("table {width:100%; border-collapse:collapse; border:1px}\n");
		sb.append(" th {text-align:center; border-bottom:#3d5e2d 1px solid; padding:7px 5px; color:#b2bc9a;font-weight:bold;}\n");
		sb.append(" td {padding:7px 5px; color:#b2bc9a;}\n");
		sb.append(" .c{color: #cccccc;}\n");
		sb.append("</style>");
		return sb.toString();
	}

	// 获得该城镇的的防守部队
	private ArrayList<ArmItem> getDefnedTroops1(ReportInfo r) {
		// Defender format is "villageID@troops" entries joined by "-". For example, with
		// "15@a-22@b" and a target village of 15, troops "a" are returned. Entries with fewer than
		// two parts are skipped, and a non-numeric ID throws.
		String[] vs = r.getDefendTroops().split("\\-");

		for (String s : vs) {
			String[] info = s.split("\\@");

			if (info.length >= 2) {
				int cvid = Integer.parseInt(info[0]);

				// Comparing the int with the Integer return value unboxes it, so the values are
				// compared, not references. The first match wins.
				if (cvid == r.getToVillageID()) {// 找到该城镇的守卫部队

					return Combats.stringToTroops(info[1]);
				}
			}
		}

		return new ArrayList<ArmItem>();
	}

	// 获得其他的部队
	private ArrayList<ArmItem> getDefnedTroops2(ReportInfo r) {
		String[] vs = r.getDefendTroops().split("\\-");
		ArrayList<ArmItem> list = new ArrayList<ArmItem>();

		for (String s : vs) {
			String[] info = s.split("\\@");

			if (info.length >= 2) {
				int cvid = Integer.parseInt(info[0]);

				if (cvid != r.getToVillageID()) {// 其他城镇的增援部队

					ArrayList<ArmItem> temp = Combats.stringToTroops(info[1]);

					for (ArmItem i : temp) {
						add(list, i);
					}
				}
			}
		}

		return list;
	}

	/**
	 * Merges by arm ID: quantity and loss are added onto the item already in the list. For
	 * example, arm 5 with 10 lost 2 plus arm 5 with 4 lost 1 gives 14 lost 3. The item already in
	 * the list is the one changed.
	 */
	private void add(ArrayList<ArmItem> list, ArmItem armItem) {

		boolean exists = false;

		for (ArmItem a : list) {

			if (a.getArmID() == armItem.getArmID()) {

				a.setQuantity(a.getQuantity() + armItem.getQuantity());
				a.setCountingLoss(a.getCountingLoss()
						+ armItem.getCountingLoss());

				exists = true;
			}
		}

		if (!exists) {
			list.add(armItem);
		}
	}

	/**
	 * True as soon as one arm in the list belongs to tribe tid, and false for an empty list.
	 */
	private boolean checkHasTroops(ArrayList<ArmItem> list, int tid) {

		for (ArmItem a : list) {

			if (Armies.getTribeID(a.getArmID()) == tid) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Uploads the saved file as a multipart POST with the session cookie, showing a percentage
	 * bar. Only the reply "ok" gives the success toast.
	 */
	public class UpdateTask extends AsyncTask<String, Integer, String> {

		private static final String TAG = "uploadFile";
		/**
		 * Applies to both connecting and reading: 10 seconds each.
		 */
		private static final int TIME_OUT = 10 * 1000; // 超时时间
		private static final String CHARSET = "utf-8"; // 设置编码

		ProgressDialog pd;
		String cookie;

		long uploadSize, totalSize;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(ReportDetailActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage(ReportDetailActivity.this.getString(R.string.n_24));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String result = null;

			// A random boundary is very unlikely to occur inside the file bytes it encloses.
			final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
			final String PREFIX = "--";
			final String LINE_END = "\r\n";
			final String CONTENT_TYPE = "multipart/form-data"; // 内容类型

			final String RequestURL = "https://www.gamehost.example/uploadReoprt.ashx";

			String fileName = "";
			String localPath = args[0];

			try {

				URL url = new URL(RequestURL);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(TIME_OUT);
				conn.setConnectTimeout(TIME_OUT);
				conn.setDoInput(true); // 允许输入流
				conn.setDoOutput(true); // 允许输出流
				conn.setUseCaches(false); // 不允许使用缓存
				conn.setRequestMethod("POST"); // Post 方式

				// Each upload creates a new task, so cookie is null here and always comes from
				// HttpHelper.GetCookiesHead.
				if (cookie == null) {
					cookie = HttpHelper.GetCookiesHead();
				}

				conn.setRequestProperty("Cookie", cookie);

				conn.setRequestProperty("Charset", CHARSET);

				conn.setRequestProperty("connection", "keep-alive");// 维持长连接

				conn.setRequestProperty("Content-Type", CONTENT_TYPE
						+ ";boundary=" + BOUNDARY);

				FileInputStream fStream = new FileInputStream(localPath);
				// For a local file, available() gives the bytes left to read. That number is the
				// denominator for the percentage.
				totalSize = fStream.available();

				// The part is sent under the form key "img" with this fixed file name, whatever
				// the local file is called.
				fileName = "newreport.jpg";
				// 把所有文件类型的参数处理

				DataOutputStream dos = new DataOutputStream(
						conn.getOutputStream());
				StringBuffer sb1 = new StringBuffer();
				sb1.append(PREFIX);
				sb1.append(BOUNDARY);
				sb1.append(LINE_END);
				/**
				 * name里面的值为服务器端需要的key, filename是文件的名字
				 */

				sb1.append("Content-Disposition: form-data; name=\"img\"; filename=\""
						+ fileName + "\"" + LINE_END);
				sb1.append("Content-Type: application/octet-stream; charset="
						+ CHARSET + LINE_END);
				sb1.append(LINE_END);
				dos.write(sb1.toString().getBytes());
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = fStream.read(buffer)) != -1) {
					dos.write(buffer, 0, len);
					this.uploadSize += len;
					// The long multiplication avoids int overflow. For example, 51,200 bytes sent
					// of 200,000 gives 5,120,000 / 200,000 = 25 percent.
					int res = (int) ((uploadSize * 100) / totalSize);
					publishProgress(res);
				}
				fStream.close();

				// CRLF then "--boundary--" closes the last part. Without it the server cannot tell
				// where the file part ends.
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
						.getBytes();
				dos.write(end_data);
				dos.flush();

				this.cookie = conn.getHeaderField("Set-Cookie");

				// The response code is only logged. HttpURLConnection.getInputStream throws for
				// error codes, which sends control to the IOException handler and leaves result
				// null.
				final int res = conn.getResponseCode();

				Utils.debug(TAG, "response code:" + res);
				Utils.debug(TAG, "request success");
				InputStream input = conn.getInputStream();
				StringBuffer sb2 = new StringBuffer();
				int ss;
				// Reads one byte at a time and casts each to char, so only single-byte text such
				// as "ok" comes through unchanged.
				while ((ss = input.read()) != -1) {
					sb2.append((char) ss);
				}
				result = sb2.toString();
				Utils.debug(TAG, "result : " + result);

			}

			catch (MalformedURLException e) {
				// Any exception leaves result null, which shows the n_25 failure toast.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The value is a percentage, which fits the default maximum of 100.
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			pd.dismiss();

			if (result == null) {
				Utils.debug("upload result:" + result);
			}

			// Only the exact reply "ok" counts as success and shows n_35; everything else shows
			// n_25.
			if (result == null || !result.equals("ok")) {
				Utils.getToastLong(ReportDetailActivity.this,
						R.string.n_25).show();
			} else {
				if (result.equals("ok")) {
					Utils.getToastLong(ReportDetailActivity.this,
							R.string.n_35).show();
				}
			}

		}

	}
}
