/*
 * Keeps the last recording status received by broadcast in the private "LectureNotes" shared
 * preferences under the key STATUS. onReceive writes the value, and the static getters read it
 * back, falling back to the caller's default while nothing is stored.
 */
package com.cydario.lecturenotestrial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

// stores the recording status received by broadcast in the shared preferences
public class RecordingStatusReceiver extends BroadcastReceiver {
  private static final String TAG = "LectureNotes";
  private static final String appName = "LectureNotes";
  private static final boolean log = false;
  private static final String EXTRA_STATUS = "STATUS";
  public static final String STATUS = "RecordingStatus:status";

  public static final int STATUS_UNAVAILABLE = -1;
  public static final int STATUS_RECORDING = 1;

  /**
   * Returns notAvailableStatus only when no broadcast has stored a value yet; otherwise it returns
   * the stored integer, whatever it is.
   */
  public static int getStatus(final Context context, int notAvailableStatus) {
    return context.getSharedPreferences(appName, Context.MODE_PRIVATE).getInt(STATUS, notAvailableStatus);
  }
  /**
   * When nothing is stored, defaultValue makes the default STATUS_RECORDING, so the result is true
   * until a broadcast says otherwise.
   */
  public static boolean isRunning(final Context context, boolean defaultValue) {
    // Any stored value other than 1 gives false, so with defaultValue false and nothing stored the
    // lookup yields -1 and the result is false.
    return getStatus(context, defaultValue ? STATUS_RECORDING : STATUS_UNAVAILABLE) == STATUS_RECORDING;
  }
  /**
   * Performs exactly the same lookup and comparison as isRunning.
   */
  public static boolean isRecording(final Context context, boolean defaultValue) {
    return getStatus(context, defaultValue ? STATUS_RECORDING : STATUS_UNAVAILABLE) == STATUS_RECORDING;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null) {
      // Integer.MIN_VALUE marks a missing STATUS extra, so such an intent leaves the stored status
      // unchanged; a broadcast whose status really is Integer.MIN_VALUE is ignored too.
      int status = intent.getIntExtra(EXTRA_STATUS, Integer.MIN_VALUE);
      if(status!=Integer.MIN_VALUE) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(STATUS, status);
        // commit writes synchronously, so onReceive blocks until the value is saved.
        editor.commit();
      }
    }
  }
}
