/*
 * Robolectric checks that each companion broadcast, sent explicitly to its receiver class, ends up
 * in the "LectureNotes" shared preferences. The send helper addresses the intent to the receiver,
 * runs the main looper so the broadcast is delivered, and then returns the preferences for the
 * assertions to read.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The companion apps' broadcasts reach the receivers that the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences send(Class<?> receiver, Intent intent) {
        context.sendBroadcast(intent.setClassName(context, receiver.getName()));
        // sendBroadcast only queues delivery on the main looper; without idling here, the
        // preferences would be read before the receiver has run.
        shadowOf(Looper.getMainLooper()).idle();
        return context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);
    }

    @Test
    public void statusBroadcastsAreStored() {
        assertEquals(1, send(RecordingStatusReceiver.class, new Intent().putExtra("STATUS", 1)).getInt(RecordingStatusReceiver.STATUS, 0));
        assertEquals(-1, send(VideoStatusReceiver.class, new Intent().putExtra("STATUS", -1)).getInt("VideoStatus:status", 0));
        // Both extras go in one broadcast; only the width is read back.
        SharedPreferences prefs = send(PresentationResolutionReceiver.class,
                new Intent().putExtra("PRESENTATION_WIDTH", 1920).putExtra("PRESENTATION_HEIGHT", 1080));
        assertEquals(1920, prefs.getInt("PresentationResolution:width", 0));
    }

    @Test
    public void clipboardSelectionNeedsUriAndTimeStamp() {
        // A URI without a time stamp must leave the preferences untouched. The second broadcast
        // carries both extras, and both values are then stored.
        SharedPreferences prefs = send(ClipboardSelectionReceiver.class, new Intent().putExtra("CLIPBOARD_URI", "content://x/selection.zip"));
        assertFalse(prefs.contains(ClipboardSelectionReceiver.URI));
        prefs = send(ClipboardSelectionReceiver.class, new Intent().putExtra("CLIPBOARD_URI", "content://x/selection.zip").putExtra("CLIPBOARD_TIME_STAMP", 42L));
        assertEquals("content://x/selection.zip", prefs.getString(ClipboardSelectionReceiver.URI, null));
        assertEquals(42L, prefs.getLong(ClipboardSelectionReceiver.TIME_STAMP, 0));
    }
}
