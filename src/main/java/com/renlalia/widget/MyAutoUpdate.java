/*
 * Runs the update check at startup. It confirms the network (and, for platform id 26, a
 * launch-intent check), fetches the latest version number and download URL, and compares that
 * number with the installed versionCode. It then either hands control back to the loading activity
 * or downloads a new APK to external storage and opens it. Control passes through eventHandler
 * messages: 1 fetches the version, 4 compares, 6 re-checks after a platform callback, and 2, 3 and
 * 5 show dialogs. Dialog buttons post back into the same handler, and most cancel paths end in
 * Utils.exitApp. The download runs on a worker thread that shares fileSize, downLoadFileSize and
 * the progress dialog with the rest of the class.
 */
package com.renlalia.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;

import com.renlalia.client.MConsCalculate;
import com.renlalia.client.PlatformInfo;
import com.renlalia.v2.LodingActivity;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import syvolin.earth.com.CommonUtils;
import syvolin.earth.com.ICallback;

public class MyAutoUpdate {
	/**
	 * Keys of the launch-intent extras that checkhtc copies into fields and into MGameApplication.
	 */
	private static final String GAME_ID = "GAME_ID";
	private static final String MD5_KEY = "MD5";
	private static final String PKG_NAME = "PACKAGE";
	private static final String TAG = "AutoUpdate";
	private static final String TIME = "TIME";
	private static final String USER_ID = "USER_ID";
	/**
	 * Created by showWaitDialog; the download loop pushes progress into it and dismisses it when
	 * it finishes or fails.
	 */
	private ProgressBarDialog dialog;
	private String gameId;
	private String key;
	private String pkgString;
	private String time;
	private String userId;
	public Activity activity = null;
	public int versionCode = 0;
	/**
	 * Set to -1 by getNewVersion when no usable version could be fetched; message 1 treats -1 as
	 * failure.
	 */
	public int newVersionCode = -1;
	public String versionName = "";
	private String currentFilePath = "";
	private String currentTempFilePath = "";
	private String fileEx = "";
	/**
	 * fileEx and fileNa are cut from strURL in downloadTheFile; fileNa becomes the temp file
	 * prefix.
	 */
	private String fileNa = "";
	PlatformInfo pfInfo;
	/**
	 * Starts as the platform download URL and may be replaced by the second line of the version
	 * response or by the platform callback's URL.
	 */
	private String strURL;
	private String versionCheckURL;
	/**
	 * Looper passed to check; message 4 quits it when no update is needed.
	 */
	private Looper loop;
	int fileSize = 0;
	int downLoadFileSize = 0;
	boolean enabled = true;
	/**
	 * Reads the installed version right away, so message 4 always has a versionCode to compare
	 * against.
	 */
	public MyAutoUpdate(Activity activity) {
		this.activity = activity;
		pfInfo = MGameApplication.Instance().getPfInfo();
		strURL = pfInfo.getDownURL();
		versionCheckURL = pfInfo.getVersionCheckURL();

		getCurrentVersion();
	}

	/**
	 * Entry point; the caller's looper must be passed so the no-update path can quit it.
	 */
	public void check(Looper looper) {
		this.loop = looper;
		Utils.debug("loading3...");
		// checkhtc does a blocking HTTP POST here; if it fails, only a dialog is shown, and its
		// every path exits the app.
		if (pfInfo.getPfId() == 26 && !checkhtc()) {
			checkhtcDialog();
			return;
		}
		// Both buttons of CheckNetwork end the app, so no check happens offline.
		if (!Utils.isNetworkAvailable(activity)) {
			CheckNetwork();
		} else  {
			String defValue="0";
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(activity);
			sharedPreferences.getString("mgame_dec_of_des",
					defValue);
			// The stored flag is read but not used, so this branch never runs.
			if ("1".equals(defValue)) {
				eventHandler.sendEmptyMessage(3);
			}else if(pfInfo.isUpdate()){
				// The callback gets the URL in arg1 and the version in arg2[0]; when arg1 is null,
				// newVersionCode keeps its old value. A non-numeric arg2[0] makes parseInt throw
				// inside the callback, so message 6 is not sent.
				CommonUtils.sendCommand(10002, pfInfo.getClassName(), activity, 10004, new ICallback<String>() {
					
					@Override
					public void callback(int arg0, String arg1, Object... arg2) {
						Utils.debug("update","" + arg2[0] + "-------callback------" + arg1);
						strURL=arg1;
						if(strURL != null){
							newVersionCode = Integer.parseInt(arg2[0].toString());
						}
						eventHandler.sendEmptyMessage(6);
					}
				});
			} else {
				// Plain path: message 1 fetches the version from versionCheckURL.
				eventHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Shown for message 3; accepting stores the flag and starts the version check, and the neutral
	 * button exits with code 21.
	 */
	private void showDesOfRes() {
		LayoutInflater factory = LayoutInflater.from(activity);
		final View textEntryView = factory.inflate(
				R.layout.description_of_responsibilities, null);
		
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.msg_211));
		builder.setView(textEntryView);
		
		
		final AlertDialog desDialog=builder.create();
			
		desDialog.setButton(AlertDialog.BUTTON_POSITIVE,activity.getResources().getString(R.string.msg_213),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(activity);
				
				SharedPreferences.Editor ed = sharedPreferences.edit();
				ed.putString("mgame_dec_of_des", "1");
				// commit writes synchronously, so the flag is saved before message 1 starts the
				// check.
				ed.commit();
				eventHandler.sendEmptyMessage(1);

			}
		});

		desDialog.setButton(AlertDialog.BUTTON_NEUTRAL,activity.getResources().getString(R.string.msg_212),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Utils.exitApp(21);
			}
		});

		desDialog
		.show();
	}

	/**
	 * Every choice leaves the app: settings opens wireless settings and exits with 22, cancel
	 * exits with 23, back exits with 34.
	 */
	public void CheckNetwork() {
		AlertDialog alert = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.msg_76))
				.setMessage(activity.getString(R.string.msg_77))
				.setPositiveButton(activity.getString(R.string.helptab_settings),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The placeholder action is replaced by setAction below; the
								// explicit component picks the settings screen.
								Intent mIntent = new Intent("/");
								ComponentName comp = new ComponentName(
										"com.android.settings",
										"com.android.settings.WirelessSettings");
								mIntent.setComponent(comp);
								mIntent.setAction("android.intent.action.VIEW");
								mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								activity.startActivity(mIntent);
								Utils.exitApp(22);
							}
						})
				.setNeutralButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Utils.exitApp(23);
							}
						}).show();
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Utils.exitApp(34);
			}
		});

	}
	
	/**
	 * Unlike CheckNetwork, settings calls System.exit(0) directly, and cancel only cancels, which
	 * reaches the cancel listener and exits with 25.
	 */
	public void CheckNetwork2() {
		AlertDialog alert = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.loading_55))
				.setMessage(activity.getString(R.string.msg_106))
				.setPositiveButton(activity.getString(R.string.helptab_settings),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent mIntent = new Intent("/");
								ComponentName comp = new ComponentName(
										"com.android.settings",
										"com.android.settings.WirelessSettings");
								mIntent.setComponent(comp);
								mIntent.setAction("android.intent.action.VIEW");
								mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								activity.startActivity(mIntent);
								System.exit(0);
							}
						})
				.setNeutralButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).show();
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Utils.exitApp(25);
			}
		});
	}

	public void checkhtcDialog() {
		AlertDialog alert = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.htc_1))
				.setMessage(activity.getString(R.string.htc_2))
				.setPositiveButton(activity.getString(R.string.msg_95),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Cancelling runs the listener below, so the only button also
								// exits, with 101.
								dialog.cancel();
							}
						}).show();
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Utils.exitApp(101);
			}
		});
	}

	/**
	 * Retry posts message 1 again with no limit on attempts; cancel or back exits with 26.
	 */
	public void retryCheck() {
		AlertDialog alert = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.msg_78))
				.setMessage(activity.getString(R.string.msg_79))
				.setPositiveButton(activity.getString(R.string.msg_80),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								eventHandler.sendEmptyMessage(1);
							}
						})
				.setNeutralButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.cancel();
							}
						}).show();
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Utils.exitApp(26);
			}
		});
	}

	/**
	 * Shown when there is no SD card; both buttons cancel the dialog, so the app exits with 27
	 * either way.
	 */
	public void downLoadForNoSD() {

		AlertDialog alert = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.msg_81))
				.setIcon(R.drawable.icon)
				.setMessage(activity.getString(R.string.msg_82))
				.setPositiveButton(activity.getString(R.string.msg_83),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) { 
								
								// The market intent is started before cancel triggers the exit
								// listener.
								updateByMarket();
								dialog.cancel();
							}
						})
				.setNeutralButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).show();
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				
				Utils.exitApp(27);
			}
		});
	}

	public void showUpdateDialog() {
		// Local copy shadows the field; both come from the application singleton.
		PlatformInfo pfInfo=MGameApplication.Instance().getPfInfo();
		if (pfInfo.isShowUpdateDialog()) {		
			// msg_84 is formatted with the installed and the new version codes.
			String tempStr = activity.getString(R.string.msg_84,
					this.versionCode, this.newVersionCode);
			
			AlertDialog.Builder alert = new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.msg_85))
					.setIcon(R.drawable.icon)
					.setMessage(tempStr)
					.setPositiveButton(activity.getString(R.string.tex_48),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Starts the worker-thread download, then shows the
									// non-cancelable progress dialog.
									downloadTheFile(strURL);
									showWaitDialog();
								}
							});

								alert.setNegativeButton(activity.getString(R.string.t_132),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												// Releases the stream fields before exiting with 28.
												MyAutoUpdate.this.close();
												Utils.exitApp(28);
												dialog.cancel();
											}
										}).show();
							
		} else {
			downloadTheFile(strURL);
			showWaitDialog();
		}

	}

	public void showWaitDialog() {
		dialog = new ProgressBarDialog(activity);
		dialog.setMessage(activity.getString(R.string.msg_87));
		// Not cancelable, so only the download code or its error path can close it.
		dialog.setCancelable(false);
		dialog.show();
	}

	

	/**
	 * Tries up to three times, one second apart. The first response line is the version and an
	 * optional second line replaces strURL. For example, lines "57" and a URL return 57 and store
	 * the URL. An empty response returns -1 at once with no retry; a non-numeric first line
	 * throws, which counts as a failed attempt.
	 */
	public int getNewVersion() {
		int returnValue = -1;
		int maxtime = 3;
		int times = 0;
		while (times < maxtime) {
			times++;
			try {
				List<String> contents;
				contents = Utils.executeHttpGet(versionCheckURL, true);
				if (contents.size() < 1) {
					return -1;
				}else {
					if(contents.size() > 1){
						strURL=contents.get(1);
					}
					Utils.debug("strURL-------", "----------" + strURL);
					
					// trim drops whitespace around the number, so "57\r" still parses.
					return Integer.valueOf(contents.get(0).trim());
				}
				
			} catch (Exception e) {
				this.close();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
				}

				Utils.debug(TAG, "times: " + times);
			}
		}
		return returnValue;
	}

	/**
	 * Works only on the fields conn, is and bis; doDownloadTheFile declares its own locals with
	 * the same names. Close errors are ignored.
	 */
	public void close() {
		conn = null;
		try {
			if (is != null) {
				is.close();
			}
			if (bis != null) {
				bis.close();
			}

		} catch (IOException e) {

		}
	}

	public void getCurrentVersion() {
		PackageInfo info;
		try {
			info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			this.versionCode = info.versionCode;
			this.versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	URLConnection conn = null;
	InputStream is = null;
	BufferedInputStream bis = null;

	/**
	 * Extension and name come from strURL, not strPath. For example, a URL ending in
	 * "/game_v2.apk" gives fileEx "apk" and fileNa "game_v2". A null strURL or a last dot before
	 * the last slash throws here, and the outer catch posts message 5.
	 */
	private void downloadTheFile(final String strPath) {
		try {
			fileEx = strURL.substring(strURL.lastIndexOf(".") + 1,strURL.length()).toLowerCase();
			fileNa = strURL.substring(strURL.lastIndexOf("/") + 1,strURL.lastIndexOf("."));
			// When strPath equals the previous path, the download also runs synchronously on this
			// thread before the worker thread starts.
			if (strPath.equals(this.currentFilePath)) {
				doDownloadTheFile(strPath);
			}
			this.currentFilePath = strPath;
			Runnable r = new Runnable() {
				public void run() {
					try {
						doDownloadTheFile(strPath);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
						if (dialog != null) {
							dialog.dismiss();
						}
						eventHandler.sendEmptyMessage(5);
					}
				}
			};
			new Thread(r).start();

		} catch (Exception e) {
			eventHandler.sendMessage(eventHandler.obtainMessage(5));
		}
	}

	/**
	 * Shown after a failed download; its only button cancels, which exits with 26, the same code
	 * as retryCheck.
	 */
	public void retryCheck1() {
		AlertDialog alert = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.msg_87))
				.setMessage(activity.getString(R.string.n_44))
				.setNeutralButton(activity.getString(R.string.msg_95),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.cancel();
							}
						}).show();
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Utils.exitApp(26);
			}
		});
	}

	/**
	 * Created with the no-argument Handler, so messages run on the looper of the thread that built
	 * this object, including the blocking fetches in cases 1 and 6.
	 */
	public Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				newVersionCode = getNewVersion();
				if (newVersionCode == -1) {
					retryCheck();
				} else {
					eventHandler.sendMessage(eventHandler.obtainMessage(4));
				}
				break;
			case 2:
				alert();
				break;
			case 3:
				showDesOfRes();
				break;
			case 4:
				// An update needs a server version strictly greater than the installed one; with
				// no SD card, the market is offered instead of a download.
				if (newVersionCode > versionCode) {
					if (Utils.hasSdcard()) {
						showUpdateDialog();
					} else {
						downLoadForNoSD();
					}
				} else if (newVersionCode <= versionCode) {
					Utils.debug("loading4...");
					// Continuing requires that check ran first (loop set) and that activity is a
					// LodingActivity, or the cast throws.
					loop.quit();
					((LodingActivity)activity).eventHandler.sendEmptyMessage(1);
				}
				break;
			case 5:
				retryCheck1();
				break;
			case 6:
				// The version server acts as a cap on the platform's number. For example, if the
				// platform reports 12 and the server 11, message 4 compares 12 with the installed
				// version; if the server says 13, loading continues without an update.
				// getNewVersion may also overwrite strURL here.
				int tempVercode = getNewVersion();
				if(tempVercode<=newVersionCode){
					eventHandler.sendMessage(eventHandler.obtainMessage(4));
				}else{
					((LodingActivity)activity).eventHandler.sendEmptyMessage(1);
				}
				break;
			}
		}
	};

	/**
	 * Free bytes on external storage, computed in long; for example 1000 available blocks of 4096
	 * bytes give 4,096,000.
	 */
	private long size() {
		 File path = Environment.getExternalStorageDirectory();
		 StatFs stat = new StatFs(path.getPath());
		 long blockSize = stat.getBlockSize();
		 long availableBlocks = stat.getAvailableBlocks();
		 return availableBlocks * blockSize;
	}

	/**
	 * Shown for message 2 when storage is too small; OK cancels and exits with 29.
	 */
	private void alert() {
		AlertDialog alert = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.msg_88))
				.setIcon(R.drawable.icon)
				.setMessage(activity.getString(R.string.msg_89))
				.setPositiveButton(activity.getString(R.string.server_btnOK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Utils.exitApp(29);
			}
		});
	}

	private void doDownloadTheFile(String strPath) throws Exception {

		Utils.debug(TAG, "getDataSource()");
		// A non-network URL only logs; no dialog is dismissed and no message is posted.
		if (!URLUtil.isNetworkUrl(strPath)) {
			Utils.debug(TAG, "getDataSource() It's a wrong URL!");
		} else {
			final URL myURL = new URL(strPath);
			URLConnection conn = myURL.openConnection();
			conn.connect();

			// getContentLength returns -1 when the server sends no length, and then the space
			// check below always passes.
			fileSize = (int) conn.getContentLength();
			if( size()>=fileSize){			
				final InputStream is = conn.getInputStream();
				if (is == null) {
					throw new RuntimeException("stream is null");
				}
	
				// createTempFile inserts random characters between fileNa and ".apk"; a prefix
				// shorter than three characters throws, which the worker's catch turns into
				// message 5.
				final File myTempFile = File.createTempFile(fileNa, ".apk",
						Environment.getExternalStorageDirectory());
				
				// Kept so delFile can remove the APK later.
				currentTempFilePath = myTempFile.getAbsolutePath();
	
				final FileOutputStream fos = new FileOutputStream(myTempFile);
				byte buf[] = new byte[128];
				downLoadFileSize = 0;
				do {
					// read returns -1 at end of stream, which ends the loop through the numread <=
					// 0 branch.
					int numread = is.read(buf);
					downLoadFileSize += numread;
					if (numread <= 0) {
						Utils.debug(TAG, "getDataSource() Download  ok...");
						dialog.cancel();
						dialog.dismiss();
						// The finished file is handed to openFile inside the loop, before the
						// output stream below is closed.
						openFile(myTempFile);
						break;
					}
	
					fos.write(buf, 0, numread);
	
					// show progress bar...
					dialog.setDMax(fileSize);
					dialog.setDProgress(downLoadFileSize);
				} while (true);
	
				// Reached only after a normal end; exceptions from the loop skip these closes and
				// go to the worker's catch.
				try {
					fos.close();
					is.close();
				} catch (Exception ex) {
					Log.e(TAG,"getDataSource() error: " + ex.getMessage(), ex);
				}
			}else{
				// Not enough free space: close the progress dialog and show the storage alert.
				dialog.cancel();
				dialog.dismiss();
				eventHandler.sendEmptyMessage(2);
			}

		}
	}
	/**
	 * Copies the five intent extras into fields and into MGameApplication. When key is present, it
	 * POSTs userId, key and gameId with 10-second connect and read timeouts. It returns true only
	 * when the trimmed body is "success"; a missing or empty key, any other body or any exception
	 * gives false.
	 */
	private boolean checkhtc() {
		boolean isUser = false;
		Utils.debug("check htc");
		Intent receiveIntent = activity.getIntent();

		userId = receiveIntent.getStringExtra(USER_ID);
		key = receiveIntent.getStringExtra(MD5_KEY);
		gameId = receiveIntent.getStringExtra(GAME_ID);
		pkgString = receiveIntent.getStringExtra(PKG_NAME);
		time = receiveIntent.getStringExtra(TIME);
		MGameApplication.Instance().setUserId(userId);
		MGameApplication.Instance().setKey(key);
		MGameApplication.Instance().setGameId(gameId);
		MGameApplication.Instance().setPkgString(pkgString);
		MGameApplication.Instance().setTime(time);
		Utils.debug("从平台传过来，接收到的内容：\n userId=" + userId
				+ "\n " + " \n  gameId=" + gameId + "\n\n pakage name = "
				+ pkgString);
		
		// A missing htcUrl entry concatenates as "null", and the request then throws, giving
		// false.
		String url = MConsCalculate.propertiesMap.get("htcUrl") + "/checkUser.aspx";
		if(key != null && !key.equals("")){
			try {
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("userId", userId));  
		        params.add(new BasicNameValuePair("key", key));  
		        params.add(new BasicNameValuePair("gameId", gameId));  
		        UrlEncodedFormEntity en=new UrlEncodedFormEntity(params, HTTP.UTF_8);       
		        httpPost.setEntity(en);     
		        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();	
		        defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
		        HttpResponse httpResponse=defaultHttpClient.execute(httpPost);       
		        String result=EntityUtils.toString(httpResponse.getEntity());
		        Utils.debug("2------------------------" + result+"--");
		        if(result.trim().equals("success")){
		        	Utils.debug("2------------------------" + result);
		        	isUser = true;
		        }else{		        
			        if(httpResponse.getStatusLine().getStatusCode()==200){                   
			            String result1= EntityUtils.toString(httpResponse.getEntity());
			            Utils.debug("1------------------------" + result1);
			            if(result.trim().equals("success")){
				        	isUser = true;
				        }
			        }
		        }
			}catch (Exception e) {
				
			}
		}
		return isUser;

	}

	/**
	 * The file Uri plus the MIME type decide which activity opens it; an .apk opens the package
	 * installer. NEW_TASK lets it start outside the current task.
	 */
	private void openFile(File f) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);

		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);
		activity.startActivity(intent);
	}

	/**
	 * Removes the temp APK recorded by the last download, if it still exists.
	 */
	public void delFile() {
		Utils.debug(TAG, "The TempFile(" + currentTempFilePath + ") was deleted.");
		File myFile = new File(currentTempFilePath);
		if (myFile.exists()) {
			myFile.delete();
		}
	}

	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf")|| end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;
	}

	private void updateByMarket() {
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+ MGameApplication.Instance().getPackageName()));
		activity.startActivity(intent);
	}

}
