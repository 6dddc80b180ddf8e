/*
 * Runs a background service that callers bind to in-process through LocalBinder, which hands back
 * this service object. onCreate starts a keep-alive thread that every ten seconds cleans a queue
 * and forwards push command 353, builds an MManager with this service as context, and, unless the
 * pay_code property is 26, moves the service to the foreground with a notification that opens
 * LodingActivity. The thread keeps looping while MConstant.CLOSE_THREAD is true and does its work
 * only while running is true. onDestroy removes that notification.
 */
package com.renlalia.v2.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MConstant;
import com.renlalia.v2.LodingActivity;
import com.renlalia.v2.Utils;
import com.renlalia.widget.MManager;

import hy.ysg.uc.R;

public class GameService extends Service{
	/**
	 * onBind returns this same binder on every bind, so all bound callers reach one service
	 * instance through getService.
	 */
	private final IBinder mBinder = new LocalBinder();
    public class LocalBinder extends Binder {
        public GameService getService() {
            return GameService.this;
        }
    }

    @Override
    public void onLowMemory() {          
    	Utils.getToastShort(MGameApplication.Instance(), "Low Memory").show();
        super.onLowMemory();
        if(MGameApplication.Instance()==null)
        	throw new RuntimeException("Application is null:Low Memory");
    }

    private boolean running=false;
    @Override
    public void onCreate() {
    	 mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Utils.debug("gameService start");
		running=true;
		threadKeepAlive=new ThreadKeepAlive();
		threadKeepAlive.start();
		new MManager(this);
		// parseInt throws NumberFormatException when pay_code is missing or not numeric, which
		// ends onCreate after the keep-alive thread has already started.
		if(Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code"))!=26){
        show();
		}
		Utils.debug("gameService end");
    }
    // Periodically cleans the queue and pushes a keep-alive command while threads are enabled
    public class ThreadKeepAlive extends Thread{
        @Override
        public void run() {
            try {
				// The flag is checked once per ten-second cycle, so the thread exits within about
				// ten seconds of it turning false; any exception, an interrupt during sleep
				// included, ends the thread without a trace.
				while(MConstant.CLOSE_THREAD){
					if(running){
						MConsCalculate.cleanQueue(0);
						Orderbroadcast.forwardCommandPush(353, null);
					}
					Thread.sleep(10000);
				}
			} catch (Exception e) {}
        }
    }
    private ThreadKeepAlive threadKeepAlive;
    public void setRunning(boolean start){
    }

    public void show1(){
        Intent notificationIntent = new Intent(this, getClass());
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification( R.drawable.icon,getResources().getString(R.string.app_name),System.currentTimeMillis() );
        notification.setLatestEventInfo( getApplicationContext(), getString(R.string.app_name) ,"",contentIntent);
        startForeground( 10, notification );
    }
    public void show(){
    	Utils.debug("gameService onStart");
        Notification notification = new Notification( R.drawable.icon,getResources().getString(R.string.app_name),System.currentTimeMillis() );
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setClass(getApplicationContext(), LodingActivity.class);
        // Flags 0 here, so the PendingIntent is created or reused without the FLAG_UPDATE_CURRENT
        // that show1 passes.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
        notification.setLatestEventInfo( getApplicationContext(), getString(R.string.app_name) ,"",pendingIntent);
        // Both show and show1 use notification id 10, so either call replaces the same foreground
        // notification.
        startForeground( 10, notification );
    }
    private NotificationManager mNM;
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	@Override
	public void onDestroy() {
		Utils.debug("gameService onDestroy");
		    // Passing true also removes the notification posted by startForeground.
		    stopForeground(true);
		super.onDestroy();
	}
	
}
