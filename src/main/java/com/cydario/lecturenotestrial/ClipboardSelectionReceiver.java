/*
 * Keeps the latest clipboard selection sent by broadcast, saving its URI and time stamp extras in
 * the app's private "LectureNotes" preferences under the URI and TIME_STAMP keys.
 */
package com.cydario.lecturenotestrial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ClipboardSelectionReceiver extends BroadcastReceiver {
  public final static String URI="ClipboardSelection:uri";
  public final static String TIME_STAMP="ClipboardSelection:timeStamp";
  
  private final static boolean log=false;
  private static final String TAG="LectureNotes";
  private final static String appName="LectureNotes";
  
  private final static String EXTRA_CLIPBOARD_URI="CLIPBOARD_URI";
  private final static String EXTRA_CLIPBOARD_TIME_STAMP="CLIPBOARD_TIME_STAMP";
  
  @Override
  public void onReceive(Context context,Intent intent) {
    if(intent!=null) {
      String uri=intent.getStringExtra(EXTRA_CLIPBOARD_URI);
      long tstamp=intent.getLongExtra(EXTRA_CLIPBOARD_TIME_STAMP,0);
      // Nothing is stored unless both extras are present, with a missing time stamp read as 0, so
      // an earlier pair stays intact.
      if(uri!=null&&!uri.isEmpty()&&tstamp>0) {
        SharedPreferences prefs=context.getSharedPreferences(appName,Context.MODE_PRIVATE);
        // Both values go into one editor and commit writes them synchronously, so they are updated
        // together.
        prefs.edit().
          putString(URI,uri).
          putLong(TIME_STAMP,tstamp).
          commit();
      }
    }
  }
}
