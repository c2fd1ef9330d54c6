// Stand-in for Tencent Bugly's crash report SDK: the served one reports to its own servers as soon as it starts,
// which this machine neither can nor may reach. This one keeps the call the app makes and records crashes to the
// log through the default uncaught-exception handler.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

	/**
	 * Ignores all three arguments; Bugly uses appId to file its crash reports under the registered
	 * app.
	 */
	public static void initCrashReport(Context context, String appId, boolean debug) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable error) {
				Log.e("CrashReport", "crash in " + thread.getName(), error);
				if (previous != null) {
					previous.uncaughtException(thread, error);
				}
			}
		});
	}
}
