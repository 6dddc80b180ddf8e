/*
 * Runs the startup sequence that leads to the server list screen. onCreate posts message 11 either
 * at once or after a four-second splash, and updateUI then installs a ProcessView and starts the
 * platform check, which continues with message 8 (check) or CLOSE (exit). check() and the loading
 * thread each run on a background thread with its own Looper and write progress into the shared
 * processView. loading() fetches the server list through queryServerList and getServerListUrl,
 * records the screen metrics and makes sure a GameResource exists. Message 2 then opens
 * ServerActivity and finishes this activity, while messages 1 and 10 start loading and retry the
 * update check.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.GameResource;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.Screen;
import com.renlalia.client.Server;
import com.renlalia.client.ServerInfo;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.MyAutoUpdate;
import com.renlalia.widget.ProcessView;

import hy.ysg.uc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import syvolin.earth.com.CommonUtils;

public class LodingActivity extends CustomizeActivity {
    public static final String TAG = "LodingActivity";
    /**
     * Written from the check and loading threads while the view draws it; message 2 clears it
     * before leaving the screen.
     */
    ProcessView processView;
    /**
     * Message codes 8 and 9; updateUI passes both to CommonUtils.sendCommand, so its outcome is
     * handled by eventHandler below.
     */
    private final int BEGIN = 8;
    private final int CLOSE = 9;
    /**
     * Created only inside check(), so message 10 must not arrive before check() has run.
     */
    MyAutoUpdate autoUpdate;
    Thread checkThread = null;
    int sleepSpan = 100;
    int version;

    /**
     * Created while the activity is constructed on the main thread, so every case runs on the UI
     * thread; cases 1 and 8 move the slow work onto new threads.
     */
    public Handler eventHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Gives loading() a Looper of its own; loading() quits it on success or
                    // failure, which lets Looper.loop() return and the thread end.
                    Thread loadingThread = new Thread() {
                        public void run() {
                            Looper.prepare();
                            loading(Looper.myLooper());
                            Utils.debug("loading()...");
                            Looper.loop();
                        }
                    };
                    loadingThread.start();
                    break;
                }
                case 2: {
                    processView = null;
                    Intent intent = new Intent();
                    intent.setClass(LodingActivity.this, ServerActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
                case BEGIN: {
                    check();
                    break;
                }
                case CLOSE: {
                    Utils.exitApp(17);
                    break;
                }
                case 10: {
                    autoUpdate.retryCheck();
                    break;
                }
                case 11: {
                    updateUI();
                    break;
                }
            }
        }
    };

    /**
     * Later steps override earlier ones: the channel switch, then channel 0, then channel 2 or 26
     * and above, then channel 6 with properties channel 17, and last isDebug "0", which replaces
     * everything with getPfInfo().getListUrl(). Example: channel 23 on a first load gets the
     * numeric-address URL, but with isDebug "0" it gets the platform list URL instead.
     */
    public String getServerListUrl(int channel, boolean isSecondLoad) {
        String listUrl = "http://list1.example/";

        // The first-load table has no default, so a channel it does not list, such as 5, keeps the
        // initial value; the second-load table sends such channels to its default.
        if (!isSecondLoad) {
            switch (channel) {
                case 1:
                    listUrl = "http://list2.example/ysg_sl/default.aspx";
                    break;
                case 20:
                    listUrl = "http://list3.example/";
                    break;
                case 23:
                    listUrl = "http://203.0.113.10:8112/default.aspx";
                    break;
                case 24:
                    listUrl = "http://list4.example/default.aspx";
                    break;
                case 25:
                    listUrl = "http://list5.example/xjzt/poland_version/sl";
                    break;
            }
        } else {
            switch (channel) {
                case 1:
                    listUrl = "http://list2.example/ysg_sl/default.aspx";
                    break;
                case 20:
                    listUrl = "http://list6.example/";
                    break;
                case 23:
                    listUrl = "http://list7.example/";
                    break;
                case 24:
                    listUrl = "http://list4.example/default.aspx";
                    break;
                case 25:
                    listUrl = "http://list5.example/xjzt/poland_version/sl";
                    break;
                default:
                    listUrl = "http://list5.example/";
                    break;
            }
        }

        if (channel == 0) {
            listUrl = getPfInfo().getVersionCheckURL();
        }
        if (channel == 2 || channel >= 26) {
            listUrl = getPfInfo().getListUrl();
        }

        if (channel == 6) {
            // Throws NumberFormatException if the channel property is missing or not numeric;
            // inside queryServerList that counts as a failed attempt.
            if (Integer.parseInt(MConsCalculate.propertiesMap.get("channel")) == 17) {
                listUrl = "http://list2.example/ysg_sl/default.aspx";
            }
        }

        // A missing isDebug property throws NullPointerException here, which also fails the
        // attempt.
        if (MConsCalculate.propertiesMap.get("isDebug").equals("0")) {
            listUrl = getPfInfo().getListUrl();
        }

        return listUrl;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pay_code picks the startup path and is parsed before any layout is set.
        int channel = Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code"));

        // Channels 37 and 25 skip the splash and go straight to updateUI through message 11.
        if (channel == 37 || channel == 25) {
            eventHandler.sendMessage(eventHandler.obtainMessage(11));
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.first_show_layout);

            final ImageView hy = (ImageView) findViewById(R.id.hylog);
            Animation ai = AnimationUtils.loadAnimation(this, R.anim.bar_hide_from_bottom2);
            // The logo animation lasts 3000 ms and message 11 follows at 4000 ms, so the logo
            // finishes about a second before the progress view replaces it.
            ai.setDuration(3000);
            // The listener does nothing; moving on depends on the delayed message, not on
            // onAnimationEnd.
            ai.setAnimationListener(new Animation.AnimationListener() {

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
            hy.startAnimation(ai);
            eventHandler.sendMessageDelayed(eventHandler.obtainMessage(11), 4000);
        }
    }

    /**
     * Counts the device as an emulator when ANDROID_ID is null or empty, or the product name is
     * google_sdk or sdk.
     */
    public boolean isEmulator() {
        String szImei = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (TextUtils.isEmpty(szImei) || "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT));
    }

    /**
     * Logs the total size of the data partition and returns its free bytes as free blocks times
     * block size; for example 1000 free blocks of 4096 bytes give 4096000.
     */
    private long update() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        Utils.debug("Loading", "Storage:" + formatSize(totalBlocks * blockSize));

        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    private String formatSize(long size) {
        return Formatter.formatFileSize(this, size);
    }

    /**
     * Reached through message 11, so it runs on the UI thread, where setContentView is allowed.
     */
    void updateUI() {
        processView = new ProcessView(this, 1);
        setContentView(processView);

        Utils.debug("LodingActivity", "start" + MGameApplication.Instance().getApplicationInfo());
        version = Utils.getAndroidSDKVersion();
        Utils.debug("Loading", "SDK_Version:" + version + "Storage:" + this.update());
        getPfInfo().getPfId();
        if (getPfInfo().isSaveActive()) {
            getPfInfo().setActivity(this);
        }

        // With no platform class name the platform step is skipped and message 8 starts the update
        // check directly; otherwise CommonUtils.sendCommand gets the handler with codes 8 and
        // CLOSE, which here lead to check() and to exiting the app.
        if (getPfInfo().getClassName() == null || getPfInfo().getClassName().equals("")) {
            eventHandler.sendEmptyMessage(8);
        } else {
            Log.v("LodingActivity", "getPfInfo().getClassName()" + getPfInfo().getClassName());
            CommonUtils.sendCommand(10001, getPfInfo().getClassName(), this, eventHandler, 8, CLOSE);
        }
    }

    @Override
    public void onBackPressed() {
        Utils.exitApp(17);
    }

    /**
     * Starts the update check on a new thread whose Looper is handed to MyAutoUpdate.check;
     * Looper.loop() keeps the thread alive to handle that looper's messages until it is quit.
     */
    void check() {
        checkThread = new Thread() {
            public void run() {
                Looper.prepare();
                Utils.debug("loading2...");
                processView.loadingDesc = getResources().getString(R.string.loading_check_network);
                // Adds 10 to whatever progress the view already shows, from off the UI thread.
                processView.process += 10;
                autoUpdate = new MyAutoUpdate(LodingActivity.this);
                autoUpdate.check(Looper.myLooper());
                Looper.loop();
            }
        };
        checkThread.start();
    }

    /**
     * The progress bands are 0–9, 10–30, 31–40, 41–70 and 71–100, set in tight loops, so only the
     * last value of each band is really seen. Steps must stay in this order: the Server is created
     * before queryServerList stores the list into it. Without a server list loading stops there.
     */
    void loading(Looper looper) {
        processView.loadingDesc = getResources().getString(R.string.loading_check_network);
        int i = 0;
        for (i = 0; i < 10; i++) {
            processView.process = i;
        }
        processView.loadingDesc = getResources().getString(R.string.loading_check_network);
        Utils.debug("test " + MGameApplication.Instance().getClient(), processView.loadingDesc);
        // Must come before queryServerList, which stores the list through getServer().
        MGameApplication.Instance().setServer(new Server(MGameApplication.Instance().getClient()));
        if (!queryServerList()) {
            // Quitting before Looper.loop() runs makes that loop return at once, so the loading
            // thread ends; queryServerList has already queued the failure alert.
            looper.quit();
            return;
        }
        for (i = 10; i < 31; i++) {
            processView.process = i;
        }
        processView.loadingDesc = getResources().getString(R.string.loading_check_screen);
        Utils.debug("test", processView.loadingDesc);
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the default display size in pixels, for example 1080 by 1920 at density 3.0, and
        // keeps it in a new Screen for the rest of the app.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float widthPixels = dm.widthPixels;
        float heightPixels = dm.heightPixels;
        MGameApplication.Instance().setScreen(new Screen());
        MGameApplication.Instance().getScreen().setScreenWidth((int) widthPixels);
        MGameApplication.Instance().getScreen().setScreenHeight((int) heightPixels);
        MGameApplication.Instance().getScreen().setDensity(dm.density);
        Utils.debug("widthPixels:" + widthPixels + " heightPixels:" + heightPixels);
        for (i = 31; i < 41; i++) {
            processView.process = i;
        }
        processView.loadingDesc = getResources().getString(R.string.loading_connection_server);
        for (i = 41; i < 71; i++) {
            processView.process = i;
        }
        processView.loadingDesc = getResources().getString(R.string.loading_init_resources);
        // An existing GameResource is kept, so a repeated load does not replace it.
        if (this.getGameResource() == null) {
            MGameApplication.Instance().setGameResource(new GameResource());
        }
        for (i = 71; i < 101; i++) {
            processView.process = i;
        }
        // Ends this thread's looper; nothing is sent from here, and ServerActivity is opened by
        // message 2.
        looper.quit();
    }

    /**
     * Up to 5 attempts. Attempts 1–3 use the first-load URL and attempts 4–5 the second-load URL.
     * Any exception, including a bad parse or an empty result, moves on to the next attempt. The
     * method returns true after the first attempt that does not throw, false when all failed.
     */
    private boolean queryServerList() {
        final int retry = 5;
        int count = 0;

        String language = Locale.getDefault().getLanguage();
        // The same pay_code that chose the startup path is the channel passed to getServerListUrl.
        int payId = Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code"));
        Utils.debug("payId: " + payId + "language:" + language);

        for (; count < retry; ) {
            count++;
            try {
                Utils.debug("LodingActivity", "queryServerList:" + count);

                // the first three attempts use the primary list, the rest the fallback
                String listUrl = "";
                if (count <= 3) {
                    listUrl = getServerListUrl(payId, false);
                } else {
                    listUrl = getServerListUrl(payId, true);
                }

                Log.v("LodingActivity", Utils.executeHttpGet(listUrl, false).toString());
                List<?> result = Utils.executeHttpGet(listUrl, false);
                // The first element of the GET result is taken as the JSON text; an empty result
                // or a non-string element throws, and the next attempt runs.
                String json = (String) result.get(0);

                ArrayList<ServerInfo> si = (ArrayList<ServerInfo>) JsonParseUtil.parse(json, ServerInfo.class);
                // A null parse result skips the filtering and is stored as it is, and the attempt
                // still returns true.
                if (si != null) {
                    switch (payId) {
                        case 1:
                            break;
                        case 4:
                            // keep only servers whose language is numeric
                            String temp;
                            // Removing shifts later items left, so size and i both drop by one to
                            // test the item that moved into slot i. Example: languages 1, en, 2
                            // leave 1 and 2. The pattern also accepts an empty string, while a
                            // null language throws and fails the attempt.
                            int size = si.size();
                            for (int i = 0; i < size; i++) {
                                temp = si.get(i).getLanguage();
                                if (!temp.matches("^[0-9]*$")) {
                                    si.remove(i);
                                    size--;
                                    i--;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                MGameApplication.Instance().getServer().setServerList(si);
            } catch (Exception e) {
                e.printStackTrace();
                // The failure is only printed, and the next attempt starts at once with no pause.
                continue;
            }

            return true;
        }
        // Reached only after all 5 attempts failed. The alert is shown on the UI thread, as this
        // thread's looper quits; OK closes the activity.
        final AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.loading_46))
                .setMessage(getResources().getString(R.string.loading_47));
        b.setPositiveButton(getResources().getString(R.string.server_btnOK),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).create();
        runOnUiThread(new Runnable() {
            public void run() {
                b.show();
            }
        });
        return false;
    }
}
