/*
 * Logs each uncaught exception with the thread name and the class of the stored context, then
 * forwards it to whatever default handler was installed before init ran.
 */
package com.renlalia.v2.application;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with the current screen, then hands it to the handler that was
 * installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void init() {
		// The old handler is saved before this one replaces it so uncaughtException can pass the
		// crash on; setContext must also run before any crash, since the log reads the context's
		// class.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught in thread " + thread.getName() + " at " + context.getClass().getName(), ex);
		defaultHandler.uncaughtException(thread, ex);
	}
}
