/*
 * Keeps one process-wide partial wake lock and, in wifi mode, one wifi lock in static fields
 * shared by all instances. Constructing an instance replaces the wake lock and creates the wifi
 * lock if needed; acquire and release then switch both, skipping any lock not yet created.
 */
package com.renlalia.widget;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.renlalia.client.MConsCalculate;
import com.renlalia.v2.Utils;

public class MManager {
    
    private final Context mContext;
    
    public static PowerManager.WakeLock mWakeLock = null;
    public static WifiManager.WifiLock mWifiLock = null;
    
    public MManager(Context context) {
        mContext = context;
        // A lock held by an earlier instance is released and the new one acquired, so the hold
        // carries over.
        boolean wasHeld = mWakeLock != null && mWakeLock.isHeld();
        if (wasHeld) {
            mWakeLock.release();
        }
        // 初始化wakelock
        mWakeLock = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).
            newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mgame_wake");
        Utils.debug("MManger", "Acquire wake newWakeLock.");
        // Without reference counting, one release undoes any number of acquires.
        mWakeLock.setReferenceCounted(false);
        if (wasHeld) {
            mWakeLock.acquire();
        }
        opWifiLock(context);
    }
    public static void opWifiLock(Context context){
    	// Created at most once; if netMode is not wifi on the first call it stays null, and a
    	// later call can still create it.
    	if(mWifiLock == null){
            WifiManager  wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (MConsCalculate.netMode.equals("wifi")){
            	Utils.debug("MManger", "Acquire wake createWifiLock.");
            	mWifiLock = wifiManager.createWifiLock("mgame_wifi");
            	mWifiLock.setReferenceCounted(false);
            }
        }
    }
    public static void acquire() {
        if (mWakeLock != null && !mWakeLock.isHeld()) {
        	Utils.debug("MManger", "Acquire wake lock.");
            mWakeLock.acquire();
        }
        // The mode is checked again here but not in release, so a lock held before the mode
        // changes is still released.
        if (mWifiLock != null && MConsCalculate.netMode.equals("wifi") && !mWifiLock.isHeld()) {
        	Utils.debug("MManger", "Acquire wifi lock.");
        	mWifiLock.acquire();
        }
    }
    public static void release() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
        	Utils.debug("MManger", "Release wake lock.");
            mWakeLock.release();
        }
        if (mWifiLock != null && mWifiLock.isHeld()) {
        	Utils.debug("MManger", "Release wake lock.");
        	mWifiLock.release();
        }
    }
}
