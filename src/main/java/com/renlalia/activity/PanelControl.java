/*
 * Holds the views and click listeners of a screen's top and bottom sliding panels, together with a
 * clock label. Once RefreshHandler is sent a message, it redraws mTime and reschedules itself
 * every second until clear is called, and closing the panel calls clear. reset, switchPanel and
 * onPanelClosed change the open state of the two panels together, and setCityName writes onto the
 * bottom panel's handle.
 */
package com.renlalia.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.renlalia.widget.Panel;

import java.util.Calendar;

@SuppressWarnings("unused")
public class PanelControl {

    private static final String APP_NAME = "Earth 2037";
    private static final String KEYWORDS[] = { "android devices",
            "android games, android applications",
            "online games,social games,arcade games",
            "mmo,rpg,mmorpg,virtual games" };
    static final int GET_CITY = 2;
    static final int GET_MARK = 3;
    private static final String COMPANY_NAME = "Sample Studio";
    private static final String CHANNEL_ID = "YOUR_CHANNEL_ID";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";

    private Context mContext;
    private boolean mIsWorld = true;


    private TableRow mRowAdmin;
    private TextView mTime;
    private TextView[] mStock = new TextView[2];
    private TextView[] mCapacity = new TextView[2];
    private TextView[] mProduction = new TextView[2];
    private TextView[] mUnkeep = new TextView[2];
    private TextView[] mGrowth = new TextView[2];

    private Button mBtnCityView;
    private Button mBtnWorldView;
    private Button mBtnMessage;
    private Button mBtnMessageFast;
    private Button mBtnReport;
    private Button mBtnReportFast;
    private Button mBtnGroup;
    private Button mBtnPlace;
    private Button mBtnFriend;
    private Button mBtnChar;
    private Button mBtnShop;
    private Button mBtnTop;
    private Button mBtnHelp;
    private Button mBtnAdmin;

    View.OnClickListener mAdminOnClick;
    View.OnClickListener mCharOnClick;
    View.OnLongClickListener mCityOnLongClick;
    View.OnClickListener mCityViewOnClick;
    View.OnClickListener mFriendOnClick;
    View.OnClickListener mGroupOnClick;
    View.OnClickListener mHelpOnClick;
    View.OnClickListener mMessageOnClick;
    View.OnClickListener mPlaceOnClick;
    View.OnClickListener mReportOnClick;
    View.OnClickListener mShopOnClick;
    View.OnClickListener mTopOnClick;
    View.OnClickListener mWorldViewOnClick;

    private Panel mBottomPanel;
    private Panel mTopPanel;

    private View mAd;

    private RefreshHandler mRedrawHandler = new RefreshHandler();

    /**
     * Uses only message code 0. Removing code 0 before each post therefore keeps at most one tick
     * queued, and clear stops the clock.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Calendar cal = Calendar.getInstance();
            // Shows the month without a leading zero, a two-digit day and then the time of day.
            // mTime must be set before the first tick.
            mTime.setText(DateFormat.format("M-dd kk:mm:ss", cal));
            sleep(1000); // 每秒刷新
        }

        /**
         * Does not block the thread: it drops any queued tick and posts a new one due after
         * delayMillis.
         */
        public void sleep(long delayMillis) {
            removeMessages(0);
            Message msg = obtainMessage(0);
            sendMessageDelayed(msg, delayMillis);
        }

        public void clear() {
            removeMessages(0);
        }
    }

    public PanelControl(Context context, boolean isWorld) {
        super();
        mContext = context;
        mIsWorld = isWorld;
    }

    /**
     * Stops the clock, closes the top panel with animation and hides the ad view. The top panel
     * and the ad view are each skipped when null.
     */
    public void onPanelClosed(Panel panel) {
        mRedrawHandler.clear();
        if (mTopPanel != null) {
            mTopPanel.setOpen(false, true);
        }
        if (mAd != null) {
            mAd.setVisibility(View.GONE);
        }
    }

    public void onPanelOpened(Panel panel) {
    }

    /**
     * Flips each non-null panel to the opposite of its current state with animation, then calls
     * refresh. Always returns true.
     */
    public boolean reset() {
        if (mTopPanel != null) {
            boolean isOpen = mTopPanel.isOpen();
            mTopPanel.setOpen(!isOpen, true);
        }
        if (mBottomPanel != null) {
            boolean isOpen = mBottomPanel.isOpen();
            mBottomPanel.setOpen(!isOpen, true);
        }

        refresh();
        return true;
    }

    public void refresh() {

    }

    public void setCallback() {
        mBtnPlace.setOnClickListener(mPlaceOnClick);
    }

    /**
     * Requires mBottomPanel to be set and its handle to be a Button; any other handle type throws
     * ClassCastException.
     */
    public void setCityName(String name) {
        Button btnHandler = (Button) mBottomPanel.getHandle();
        btnHandler.setText(name);
    }

    /**
     * Makes the top panel follow the bottom one: it opens with animation when the bottom panel is
     * open, and closes without animation when the bottom panel is closed. Both panels must be
     * non-null.
     */
    public void switchPanel() {
        if (mBottomPanel.isOpen()) {
            if (!mTopPanel.isOpen()) {
                mTopPanel.setOpen(true, true);
            }
        } else {
            if (mTopPanel.isOpen()) {
                mTopPanel.setOpen(false, false);
            }
        }
    }

}
