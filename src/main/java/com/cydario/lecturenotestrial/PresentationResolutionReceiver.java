/*
 * Stores the presentation width and height sent in a broadcast into the app's private preferences
 * file, and lets other code read them back with a caller-chosen default. onReceive writes the
 * values only when both extras are present, and the static getters return their defaults until the
 * first such broadcast is stored.
 */
package com.cydario.lecturenotestrial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PresentationResolutionReceiver extends BroadcastReceiver {
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";
    private static final String appName = "LectureNotes";

    public static final String WIDTH = "PresentationResolution:width";
    public static final String HEIGHT = "PresentationResolution:height";

    private static final String EXTRA_PRESENTATION_WIDTH = "PRESENTATION_WIDTH";
    private static final String EXTRA_PRESENTATION_HEIGHT = "PRESENTATION_HEIGHT";

    public static int getWidth(Context context, int defaultValue) {
        return context.getSharedPreferences(appName,Context.MODE_PRIVATE).getInt(WIDTH,defaultValue);
    }

    public static int getHeight(Context context, int defaultValue) {
        return context.getSharedPreferences(appName,Context.MODE_PRIVATE).getInt(HEIGHT,defaultValue);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final int width = intent.getIntExtra(EXTRA_PRESENTATION_WIDTH,Integer.MIN_VALUE);
            final int height = intent.getIntExtra(EXTRA_PRESENTATION_HEIGHT,Integer.MIN_VALUE);

            // Integer.MIN_VALUE marks a missing extra, and if either extra is missing nothing is
            // written. Both values are put in one edit and committed together, so they change as a
            // pair.
            if (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE) {
                SharedPreferences.Editor editor = context.getSharedPreferences(appName,Context.MODE_PRIVATE).edit();
                editor.putInt(WIDTH,width).putInt(HEIGHT,height).commit();
            }
        }
    }
}
