/*
 * Counts down from a starting number of milliseconds in one-second steps on a java.util.Timer
 * thread. Each tick and the final finish go to subclass callbacks through a Handler that start
 * creates. start must run before the first run, because updateTimerValues and killTimer both use
 * myHandler. Each instance registers itself in the static mapTD under its flag tag, and killTimer
 * removes that entry.
 */
package com.renlalia.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlalia.v2.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AdvancedCountTimer extends TimerTask implements
		Handler.Callback {
	private long endTime = 0;
	private long currentTime;
	private Timer timer;
	private boolean isFinish = false;
	public static Map<String, AdvancedCountTimer> mapTD = new HashMap<String, AdvancedCountTimer>();
	public Handler myHandler;

	private String flagTag;

	public AdvancedCountTimer(long total, String flag) {

		currentTime = total;
		this.flagTag = flag;
		mapTD.put(flag, this);

	}

	@Override
	public void run() {
		this.updateTimerValues();

	}

	public abstract void onFinish();

	public abstract void onTick(long millisUntilFinished);

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
			this.onTick(msg.getData().getLong("time"));

			break;

		case 1:
			this.onFinish();
			this.killTimer();

		}
		return false;
	}

	public void killTimer() {
		if (timer != null) {

			timer.cancel();

		}
		isFinish = true;
		this.cancel();
		myHandler.removeCallbacks(this);
		// only drop the registration if it still belongs to this timer
		if (mapTD.get(this.flagTag) == this) {
			mapTD.remove(this.flagTag);
		}
		timer = null;

	}

	private void updateTimerValues() {
		Message msg = new Message();
		Bundle date = new Bundle();
		// With total 3000 the ticks report 2000, 1000 and 0. The next run finds 0 not above
		// endTime and sends what 1, which calls onFinish and then killTimer.
		if (currentTime > endTime) {

			currentTime = currentTime - (1000);

			msg.what = 0;

		} else {
			Utils.debug("AdvancedCountTimer", "Finish");
			msg.what = 1;

		}
		date.putLong("time", currentTime);
		msg.setData(date);
		myHandler.sendMessage(msg);

	}

	public synchronized void start() {

		// Handler(Callback) binds to the calling thread's Looper, so onTick and onFinish run on
		// the thread that called start.
		myHandler = new Handler(this);
		timer = new Timer();
		Utils.debug("AdvancedCountTimer", "start");
		timer.schedule(this, 1, 1000);

	}

}
