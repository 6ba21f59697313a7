/*
 * Robolectric tests that open notebooks with the input zone, the safe zone, or both enabled
 * through preferences, then show the zones through ToolboxTest.pencilMenu and drive them with
 * drags, taps and hand-built two-pointer MotionEvents. Zone geometry is derived from the view's
 * height: the input zone's strip is the lower 31%, its buttons sit in two columns of four cells at
 * the right, and the safe zone starts as the lower quarter. Results are checked as ink in page
 * bitmaps and as the input zone's page, offset and height held by the Notebook. One test reopens
 * the notebook from storage after destroying the screen.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The notebook screen's input zone (writing in it lands on the page at its frame, scaled; its
 * buttons and its automatic moving move the frame, onto a new page as far as the trial allows; the
 * frame's place stays in the notebook) and its safe zone (touches in it write nothing, while a pen
 * beside a hand resting in it writes).
 */
@RunWith(RobolectricTestRunner.class)
public class ZonesTest {
    /**
     * The application context serves the default preferences and reopening the stored notebook.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A tap is an ACTION_DOWN followed by an ACTION_UP at the same view point.
     */
    private static void tap(NotebookContentActivity activity, float x, float y) {
        NotebookContentTest.touch(activity, MotionEvent.ACTION_DOWN, x, y);
        NotebookContentTest.touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void theInputZoneWritesAtItsFrameAndMovesItOnAsFarAsTheTrialAllows() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("provide_input_zone", true).commit();
        Notebook notebook = NotebookContentTest.newNotebook("Zone", 7);
        // The frame starts on page 7, the last of the 7 pages, at x 50 and y 230, with a height of
        // 60 in page units, as the later offset and height checks show.
        notebook.setInputZoneOffsetAndHeight(7, 50, 230, 60);
        notebook.writeXMLFile();
        ActivityController<NotebookContentActivity> controller = NotebookContentTest.open("Zone");
        NotebookContentActivity activity = controller.get();
        // Pencil mode is set directly instead of through the menu.
        activity.mode = NotebookContentActivity.Mode.Pencil;
        ToolboxTest.pencilMenu(activity, R.id.notebookcontent_pencil_show_inputzone);
        NotebookContentView view = activity.notebookContentView;
        // the zone's strip at the bottom (31% of the height, in portrait) with its buttons at the
        // end of the line, two columns of four
        float stripHeight = 0.31f * view.getHeight(), stripTop = view.getHeight() - stripHeight, cell = stripHeight / 4;
        // scale is view pixels per page unit, and areaWidth leaves out the two button columns. For
        // example, a view 800 pixels high gives a 248-pixel strip, cells of 62, and a scale of
        // about 4.13.
        float scale = stripHeight / 60, areaWidth = view.getWidth() - 2 * cell;
        int line = VideoPresentationTest.shown(view).getPixel(10, (int) stripTop);
        // The pixel on the strip's top edge is taken as the zone's border and must be clearly blue
        // rather than red.
        assertTrue(Integer.toHexString(line), Color.blue(line) > 2 * Color.red(line));

        NotebookContentTest.drag(activity, 20, stripTop + 30, 60, stripTop + 30);
        // View x 40 and y 30 below the strip's top map to the page at the frame's offset plus each
        // distance divided by scale.
        assertTrue(NotebookContentTest.inked(view.getPageBitmap(7, false, false).getPixel((int) (50 + 40 / scale), (int) (230 + 30 / scale))));
        // after the delay (none) the frame moves on: the writing's end comes to a tenth of the zone
        shadowOf(Looper.getMainLooper()).idle();
        // The writing ends at view x 60; moving that point to a tenth of areaWidth shifts the
        // frame by (60 − 0.1 × areaWidth) / scale page units.
        assertEquals(50 + (60 - 0.1f * areaWidth) / scale, activity.notebook.getInputZoneOffsetX(), 0.1f);
        float x = activity.notebook.getInputZoneOffsetX();

        // The cell in the second column from the right and the second row is the step to the
        // right; a step of 4 for 2% means the paper is 200 units wide.
        tap(activity, view.getWidth() - 1.5f * cell, stripTop + 1.5f * cell);
        assertEquals("a step to the right of 2% of the paper width", x + 4, activity.notebook.getInputZoneOffsetX(), 0.1f);
        // The top-right cell starts a new line, and because the frame is already on the last page
        // it creates page 8 and puts the frame at its origin.
        tap(activity, view.getWidth() - 0.5f * cell, stripTop + 0.5f * cell);
        assertEquals("a new line below the page's end goes to a new page", 8, activity.notebook.getNumberOfPages());
        assertEquals(8, activity.notebook.getInputZonePage());
        assertEquals(0, activity.notebook.getInputZoneOffsetX(), 0.1f);
        assertEquals(0, activity.notebook.getInputZoneOffsetY(), 0.1f);
        assertEquals("the view shows the frame above the zone", 8, view.getPage(1, stripTop - 1));
        // The further new lines add no page 9, and the frame's y stops at 240 on page 8.
        for (int i = 0; i < 20; i++)
            tap(activity, view.getWidth() - 0.5f * cell, stripTop + 0.5f * cell);
        assertEquals(8, activity.notebook.getNumberOfPages());
        assertEquals(8, activity.notebook.getInputZonePage());
        assertEquals(240, activity.notebook.getInputZoneOffsetY(), 0.1f);

        controller.pause().stop().destroy();
        // A new Notebook read from storage shows that the page count and the frame's place and
        // height were saved when the screen was destroyed.
        Notebook kept = new Notebook(context, "", "Zone");
        assertEquals(8, kept.getNumberOfPages());
        assertEquals(8, kept.getInputZonePage());
        assertEquals(240, kept.getInputZoneOffsetY(), 0.1f);
        assertEquals(60, kept.getInputZoneHeight(), 0.1f);
    }

    @Test
    public void theSafeZoneTakesNoWritingButAPenBesideAHandRestingInItWrites() {
        // The key is spelled "provide_save_zone", as the app reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("provide_save_zone", true).commit();
        NotebookContentTest.newNotebook("Safe", 1);
        NotebookContentActivity activity = NotebookContentTest.open("Safe").get();
        activity.mode = NotebookContentActivity.Mode.Pencil;
        ToolboxTest.pencilMenu(activity, R.id.notebookcontent_pencil_show_safezone);
        NotebookContentView view = activity.notebookContentView;
        // at first the safe zone is the lower quarter of the view
        float middle = view.getWidth() / 2.0f, hand = view.getHeight() * 0.9f;
        NotebookContentTest.drag(activity, middle - 40, hand, middle + 40, hand);
        assertFalse(NotebookContentTest.inked(StylusInputTest.pixel(activity, middle, hand)));

        // Events are dispatched to the activity, so the view's place in the window is added to
        // every coordinate.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        long time = SystemClock.uptimeMillis();
        // Pointer 0 is the hand resting in the zone, and pointer 1 is the pen at y 60 above it.
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        properties[0].id = 0;
        properties[1].id = 1;
        coords[0].x = middle + location[0];
        coords[0].y = hand + location[1];
        coords[1].y = 60 + location[1];
        // The hand lands, the pen joins as pointer index 1, moves, lifts, and then the hand lifts;
        // only the first and last events carry one pointer.
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            // The pen is at middle − 40 for the first two events and at middle + 40 afterwards, so
            // the move draws across the middle at y 60.
            coords[1].x = (i < 2 ? middle - 40 : middle + 40) + location[0];
            MotionEvent event = MotionEvent.obtain(time, time, actions[i], i == 0 || i == 4 ? 1 : 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        // Ink at the middle of the pen's path shows that the pen wrote even though the hand stayed
        // in the zone.
        assertTrue(NotebookContentTest.inked(StylusInputTest.pixel(activity, middle, 60)));
    }

    @Test
    public void oneFingerMovesTheSafeZone() {
        // With the one-finger gesture, a single finger dragging inside the zone moves the zone
        // instead of writing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("provide_save_zone", true).putBoolean("safe_zone_one_finger_gesture", true).commit();
        NotebookContentTest.newNotebook("Moved", 1);
        NotebookContentActivity activity = NotebookContentTest.open("Moved").get();
        activity.mode = NotebookContentActivity.Mode.Pencil;
        ToolboxTest.pencilMenu(activity, R.id.notebookcontent_pencil_show_safezone);
        NotebookContentView view = activity.notebookContentView;
        float middle = view.getWidth() / 2.0f, low = view.getHeight() * 0.9f, high = low - 150;
        // The zone is dragged up 150 pixels from inside the lower quarter.
        NotebookContentTest.drag(activity, middle, low, middle, high);
        // the zone, dragged up from the bottom, takes no writing where it is now and leaves the bottom to the pen
        NotebookContentTest.drag(activity, middle - 40, high, middle + 40, high);
        NotebookContentTest.drag(activity, middle - 40, low, middle + 40, low);
        // No ink where the zone now lies, but ink at the bottom it has left.
        assertFalse(NotebookContentTest.inked(StylusInputTest.pixel(activity, middle, high)));
        assertTrue(NotebookContentTest.inked(StylusInputTest.pixel(activity, middle, low)));
    }

    @Test
    public void twoFingersMoveTheSafeZoneOnceTheDelayHasPassedSinceTheyLanded() {
        // The two-finger move counts only after 500 ms have passed since the fingers landed.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("provide_save_zone", true).putString("safe_zone_gesture_delay", "500").commit();
        NotebookContentTest.newNotebook("Delayed", 1);
        NotebookContentActivity activity = NotebookContentTest.open("Delayed").get();
        activity.mode = NotebookContentActivity.Mode.Pencil;
        ToolboxTest.pencilMenu(activity, R.id.notebookcontent_pencil_show_safezone);
        NotebookContentView view = activity.notebookContentView;
        float middle = view.getWidth() / 2.0f, low = view.getHeight() * 0.9f;
        int[] location = new int[2];
        view.getLocationInWindow(location);
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        properties[0].id = 0;
        properties[1].id = 1;
        // two fingers land in the zone and move up 50 pixels every 300 ms for 1.2 s
        for (int i = 0; i < 8; i++) {
            // The index picks the action: 0 is the first finger down, 1 the second finger down, 2
            // to 5 are moves, 6 lifts the second finger and 7 lifts the last.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i == 6 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : i == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            for (int p = 0; p < 2; p++) {
                coords[p].x = middle + (p == 0 ? -40 : 40) + location[0];
                // Both fingers stay at low for the first two events and then rise 50 pixels per
                // event, reaching low − 300 at the last.
                coords[p].y = low - 50 * Math.max(i - 1, 0) + location[1];
            }
            // Event times are 0, 0, 300, 600 and so on up to 1800 ms after landing; only the first
            // move comes before the 500 ms delay.
            long eventTime = time + 300 * Math.max(i - 1, 0);
            MotionEvent event = MotionEvent.obtain(time, eventTime, action, i == 0 || i == 7 ? 1 : 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        // moved up by what the fingers went after the delay, the zone leaves the bottom to the pen
        NotebookContentTest.drag(activity, middle - 40, low, middle + 40, low);
        // Ink at the original height shows that the zone has moved up away from it.
        assertTrue(NotebookContentTest.inked(StylusInputTest.pixel(activity, middle, low)));
    }

    @Test
    public void withTheInputZoneItsSafeZoneSettingProvidesTheSafeZone() {
        // input_zone_save_zone gives the input zone a safe zone inside its strip.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("provide_input_zone", true).putBoolean("input_zone_save_zone", true).commit();
        Notebook notebook = NotebookContentTest.newNotebook("Beside", 1);
        // The frame starts on page 1 at x 50 and y 230 with a height of 60.
        notebook.setInputZoneOffsetAndHeight(1, 50, 230, 60);
        notebook.writeXMLFile();
        NotebookContentActivity activity = NotebookContentTest.open("Beside").get();
        activity.mode = NotebookContentActivity.Mode.Pencil;
        ToolboxTest.pencilMenu(activity, R.id.notebookcontent_pencil_show_inputzone);
        ToolboxTest.pencilMenu(activity, R.id.notebookcontent_pencil_show_safezone);
        NotebookContentView view = activity.notebookContentView;
        // the strip is the lower 31% of the view, the safe zone its lower quarter
        float stripHeight = 0.31f * view.getHeight(), stripTop = view.getHeight() - stripHeight, scale = stripHeight / 60;
        // The first y is just inside the strip's top, and the second lies in the lower quarter.
        // With an 800-pixel view, 562 is above the 600 boundary and writes, while 720 is below it
        // and does not.
        for (float y : new float[] { stripTop + 10, view.getHeight() * 0.9f }) {
            NotebookContentTest.drag(activity, 20, y, 60, y);
            // The page point under view x 40 at this y, found with the same scaling as in the
            // input zone test.
            int pixel = view.getPageBitmap(1, false, false).getPixel((int) (50 + 40 / scale), (int) (230 + (y - stripTop) / scale));
            assertEquals("writes above the safe zone only", y < view.getHeight() * 0.75f, NotebookContentTest.inked(pixel));
        }
    }
}
