/*
 * Records the presentation status and flag carried by a broadcast in the app's private preferences
 * file, and answers status questions from the stored values. onReceive writes both whenever a
 * status extra is present. The static helpers read them back, substituting a default chosen from
 * their boolean argument when nothing has been stored yet.
 */
package com.cydario.lecturenotestrial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PresentationStatusReceiver extends BroadcastReceiver {
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";
    private static final String appName = "LectureNotes";

    public static final int STATUS_UNAVAILABLE = -1;
    public static final int STATUS_SLEEPING = 0;
    public static final int STATUS_PRESENTING = 1;

    public static final int FLAG_UNDEFINED = -1;
    public static final int FLAG_SNOOZE = 0;
    public static final int FLAG_DEEP_SLEEP = 1;

    public static final String STATUS = "PresentationStatus:status";
    public static final String FLAG = "PresentationStatus:flag";

    private static final String EXTRA_STATUS = "STATUS";
    private static final String EXTRA_FLAG = "FLAG";

    public static int getStatus(Context context, int defaultValue) {
        return context.getSharedPreferences(appName,Context.MODE_PRIVATE).getInt(STATUS,defaultValue);
    }

    public static int getFlag(Context context, int defaultValue) {
        return context.getSharedPreferences(appName,Context.MODE_PRIVATE).getInt(FLAG,defaultValue);
    }

    /**
     * With no stored status, defaultValue true counts as presenting and false as unavailable. Only
     * the sleeping and presenting codes count as running, so any other stored number gives false.
     */
    public static boolean isRunning(Context context, boolean defaultValue) {
        final int status = getStatus(context,defaultValue ? STATUS_PRESENTING : STATUS_UNAVAILABLE);
        return status == STATUS_SLEEPING || status == STATUS_PRESENTING;
    }

    public static boolean isPresenting(Context context, boolean defaultValue) {
        return getStatus(context,defaultValue ? STATUS_PRESENTING : STATUS_UNAVAILABLE) == STATUS_PRESENTING;
    }

    /**
     * Needs both the sleeping status and the snooze flag. A missing flag reads as FLAG_UNDEFINED,
     * so the result is false in that case even when defaultValue is true.
     */
    public static boolean isSleepingSnooze(Context context, boolean defaultValue) {
        return getStatus(context,defaultValue ? STATUS_SLEEPING : STATUS_UNAVAILABLE) == STATUS_SLEEPING && getFlag(context,FLAG_UNDEFINED) == FLAG_SNOOZE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final int status = intent.getIntExtra(EXTRA_STATUS, Integer.MIN_VALUE);
            // A broadcast without a flag stores FLAG_UNDEFINED, replacing any earlier flag. The
            // status is stored as sent, without checking it against the known codes.
            final int flag = intent.getIntExtra(EXTRA_FLAG, FLAG_UNDEFINED);

            if (status != Integer.MIN_VALUE) {
                SharedPreferences.Editor editor = context.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
                editor.putInt(STATUS, status).putInt(FLAG, flag).commit();
            }
        }
    }
}
