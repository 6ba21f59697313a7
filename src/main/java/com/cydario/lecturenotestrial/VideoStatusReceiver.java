/*
 * Saves a video status integer that arrives by broadcast in the app's private preferences. The
 * static methods read it back as the raw value or as running and recording flags. Known values are
 * unavailable (-1), sleeping (0) and recording (1).
 */
package com.cydario.lecturenotestrial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class VideoStatusReceiver extends BroadcastReceiver {

	// preference key of the stored status
	public static final String STATUS = "VideoStatus:status";

	// possible status values
	public static final int STATUS_UNAVAILABLE = -1;
	public static final int STATUS_SLEEPING = 0;
	public static final int STATUS_RECORDING = 1;

	private static final String appName = "LectureNotes";

	// Set to true to write log messages
	private static final boolean log = false;

	// Tag for Android log entries
	private static final String TAG = appName;

	// extra for broadcasted messages
	private static final String EXTRA_STATUS = "STATUS";

	/**
	 * The default is returned only when no status has been stored yet.
	 */
	public static int getStatus(Context context, int defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(STATUS, defaultValue);
	}

	public static boolean isRunning(Context context, boolean defaultValue) {
		// A true default maps to recording, so a missing status counts as running. A false default
		// maps to unavailable.
		int status = getStatus(context, defaultValue ? STATUS_RECORDING : STATUS_UNAVAILABLE);
		return (status == STATUS_SLEEPING) || (status == STATUS_RECORDING);
	}

	public static boolean isRecording(Context context, boolean defaultValue) {
		return getStatus(context, defaultValue ? STATUS_RECORDING : STATUS_UNAVAILABLE) == STATUS_RECORDING;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			// MIN_VALUE marks a missing extra, so such intents leave the stored status unchanged.
			// Any other integer is stored, even outside the three known values.
			int status = intent.getIntExtra(EXTRA_STATUS, Integer.MIN_VALUE);
			if (status != Integer.MIN_VALUE) {
				SharedPreferences sharedPreferences = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt(STATUS, status);
				// commit writes synchronously, so the value is stored before onReceive returns.
				editor.commit();
			}
		}
	}
}
