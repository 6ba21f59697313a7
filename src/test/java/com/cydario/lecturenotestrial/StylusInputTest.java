/*
 * Drives NotebookContentActivity with built MotionEvents and checks the ink on the first page's
 * bitmap or the view's scroll offset. Each test stores its preferences and creates a notebook
 * through NotebookContentTest before it opens that notebook. event() builds a one-pointer event in
 * view pixels and shifts it by the view's window position. It then sends hover and scroll actions
 * to dispatchGenericMotionEvent and touch actions to dispatchTouchEvent. line() turns a list of
 * points into DOWN, MOVE and UP events, and pixel() maps a view point back onto the page bitmap.
 * The controller kept by open() is destroyed after each test.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The notebook screen's input: the pointers' tool types with "use stylus" (stylus, finger, stylus eraser and
 * button), palm rejection, pressure, the smoothing filter, the hover mark and hover scrolling.
 */
@RunWith(RobolectricTestRunner.class)
public class StylusInputTest {
    /**
     * The application context shared by every call below; default preferences hold user settings,
     * while the "LectureNotes" preferences hold the pencil values and the stylus-hardware flag.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Stays null until open() runs, so close() skips teardown for a test that failed before
     * opening a notebook.
     */
    private ActivityController<NotebookContentActivity> controller = null;

    /** The notebook screen on a notebook; closed after the test, which frees the page buffers that its pages share. */
    private NotebookContentActivity open(String name) {
        controller = NotebookContentTest.open(name);
        return controller.get();
    }

    @After
    public void close() {
        // Pause, stop and destroy follow the lifecycle order that Robolectric's controller
        // expects.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /** One pointer of a tool type, in view pixels, with its pressure, contact size and buttons. */
    private static void event(NotebookContentActivity activity, int action, int tool, float x, float y, float pressure, float touchMajor, int buttons) {
        int[] location = new int[2];
        // Activity dispatch takes window coordinates, so the view's offset is added; a view at (0,
        // 80) turns view y 60 into event y 140.
        activity.notebookContentView.getLocationInWindow(location);
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = tool;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x + location[0];
        coords.y = y + location[1];
        coords.pressure = pressure;
        coords.touchMajor = touchMajor;
        long time = SystemClock.uptimeMillis();
        // One pointer, with metaState 0, the given buttonState, precision 1, deviceId 0, edgeFlags
        // 0 and flags 0; a finger gets a touchscreen source, and any other tool gets a stylus
        // source.
        MotionEvent event = MotionEvent.obtain(time, time, action, 1, new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords },
                0, buttons, 1, 1, 0, 0, tool == MotionEvent.TOOL_TYPE_FINGER ? InputDevice.SOURCE_TOUCHSCREEN : InputDevice.SOURCE_STYLUS, 0);
        // DOWN (0), UP (1) and MOVE (2) are touch events; codes from ACTION_HOVER_MOVE (7) upward,
        // such as scroll and the hover enter and exit actions, go through the generic-motion path.
        if (action >= MotionEvent.ACTION_HOVER_MOVE)
            activity.dispatchGenericMotionEvent(event);
        else
            activity.dispatchTouchEvent(event);
        // The event is returned to the pool after dispatch; no reference is kept.
        event.recycle();
    }

    /** A line through the given points, each {x, y, pressure}. */
    private static void line(NotebookContentActivity activity, int tool, float touchMajor, int buttons, float[]... points) {
        // The first point is DOWN and the rest are MOVE, then UP repeats the last point; an empty
        // point list fails with an index of -1.
        for (int i = 0; i < points.length; i++)
            event(activity, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, tool, points[i][0], points[i][1], points[i][2], touchMajor, buttons);
        float[] last = points[points.length - 1];
        event(activity, MotionEvent.ACTION_UP, tool, last[0], last[1], last[2], touchMajor, buttons);
    }

    /** A line across the middle of the first page at view height y. */
    private static void line(NotebookContentActivity activity, int tool, float touchMajor, int buttons, float y) {
        // An 80-pixel stroke centred on the view's horizontal middle, at full pressure.
        float middle = activity.notebookContentView.getWidth() / 2.0f;
        line(activity, tool, touchMajor, buttons, new float[] { middle - 40, y, 1 }, new float[] { middle, y, 1 }, new float[] { middle + 40, y, 1 });
    }

    /** The pixel of the first page's layer under the view point (x, y). */
    static int pixel(NotebookContentActivity activity, float x, float y) {
        NotebookContentView view = activity.notebookContentView;
        // Converts view coordinates to page-1 bitmap coordinates and truncates them to ints before
        // reading the pixel.
        return view.getPageBitmap(1, false, false).getPixel((int) view.getXOnPage(1, x, y), (int) view.getYOnPage(1, x, y));
    }

    @Test
    public void withUseStylusAStylusWritesAFingerScrollsAndTheStylusEraserAndButtonErase() {
        // The hardware flag is stored together with use_stylus; SettingsTest shows use_stylus
        // staying off after a restore when this flag is unset.
        context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putBoolean(LectureNotes.STYLUS_ONLY_HARDWARE_SUPPORTED, true).commit();
        settings.edit().putBoolean("use_stylus", true).putBoolean("allow_one_finger_scrolling", true).putBoolean("use_stylus_button", true).commit();
        NotebookContentTest.newNotebook("Stylus", 3);
        NotebookContentActivity activity = open("Stylus");
        float middle = activity.notebookContentView.getWidth() / 2.0f;

        // With use_stylus on, a finger stroke leaves no ink, since one-finger scrolling is on.
        line(activity, MotionEvent.TOOL_TYPE_FINGER, 0, 0, 60);
        assertFalse(NotebookContentTest.inked(pixel(activity, middle, 60)));
        line(activity, MotionEvent.TOOL_TYPE_STYLUS, 0, 0, 60);
        assertTrue(NotebookContentTest.inked(pixel(activity, middle, 60)));
        // The eraser tool type clears the stroke to fully transparent pixels.
        line(activity, MotionEvent.TOOL_TYPE_ERASER, 0, 0, 60);
        assertEquals(Color.TRANSPARENT, pixel(activity, middle, 60));
        line(activity, MotionEvent.TOOL_TYPE_STYLUS, 0, 0, 60);
        // The redrawn stroke is erased by a stylus holding its primary button, while the mode
        // asserted below stays Pencil.
        line(activity, MotionEvent.TOOL_TYPE_STYLUS, 0, MotionEvent.BUTTON_STYLUS_PRIMARY, 60);
        assertEquals(Color.TRANSPARENT, pixel(activity, middle, 60));
        assertEquals(NotebookContentActivity.Mode.Pencil, activity.mode);

        float offsetY = activity.notebookContentView.getOffsetY();
        // A finger drag from y 300 up to 200 moves 100 pixels; the offset must grow by more than
        // half of that.
        line(activity, MotionEvent.TOOL_TYPE_FINGER, 0, 0, new float[] { middle, 300, 1 }, new float[] { middle, 200, 1 });
        assertTrue(activity.notebookContentView.getOffsetY() > offsetY + 50);
    }

    @Test
    public void palmRejectionDropsAPalmSizedTouch() {
        settings.edit().putBoolean("heuristic_palm_rejection", true).commit();
        NotebookContentTest.newNotebook("Palm", 1);
        NotebookContentActivity activity = open("Palm");
        float middle = activity.notebookContentView.getWidth() / 2.0f;
        // A contact size of 200 counts as a palm and draws nothing; the same stroke with size 10
        // inks.
        line(activity, MotionEvent.TOOL_TYPE_FINGER, 200, 0, 60);
        assertFalse(NotebookContentTest.inked(pixel(activity, middle, 60)));
        line(activity, MotionEvent.TOOL_TYPE_FINGER, 10, 0, 60);
        assertTrue(NotebookContentTest.inked(pixel(activity, middle, 60)));
    }

    @Test
    public void lowPressureDrawsAThinnerLine() {
        settings.edit().putBoolean("pressure_sensitive", true).commit();
        context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putFloat("NotebookContent:pencilWidth", 20).commit();
        NotebookContentTest.newNotebook("Pressure", 1);
        NotebookContentActivity activity = open("Pressure");
        float middle = activity.notebookContentView.getWidth() / 2.0f;
        // The left half is drawn at pressure 0.1 and the right half at 1, with the pencil width
        // set to 20.
        line(activity, MotionEvent.TOOL_TYPE_STYLUS, 0, 0, new float[] { middle - 60, 60, 0.1f }, new float[] { middle - 30, 60, 0.1f },
                new float[] { middle + 30, 60, 1 }, new float[] { middle + 60, 60, 1 });
        assertTrue(NotebookContentTest.inked(pixel(activity, middle - 45, 60)));
        // Four view pixels below the centre line, the thin low-pressure part leaves no ink, while
        // the full-pressure part (about 10 each side) still does.
        assertFalse(NotebookContentTest.inked(pixel(activity, middle - 45, 64)));
        assertTrue(NotebookContentTest.inked(pixel(activity, middle + 45, 64)));
    }

    @Test
    public void theSavitzkyGolayFilterSmoothsAJaggedStroke() {
        settings.edit().putBoolean("filter_sg_input", true).commit();
        context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putFloat("NotebookContent:pencilWidth", 10).commit();
        NotebookContentTest.newNotebook("Jagged", 1);
        NotebookContentActivity activity = open("Jagged");
        float middle = activity.notebookContentView.getWidth() / 2.0f;
        // Thirteen points step 10 pixels across, from middle-60 to middle+60, with y alternating
        // 50 and 70. Point 6 sits at (middle, 50), so a raw stroke would ink there, while a
        // smoothed stroke runs near y 60.
        float[][] zigzag = new float[13][];
        for (int i = 0; i < zigzag.length; i++)
            zigzag[i] = new float[] { middle - 60 + 10 * i, i % 2 == 0 ? 50 : 70, 1 };
        line(activity, MotionEvent.TOOL_TYPE_STYLUS, 0, 0, zigzag);
        assertFalse(NotebookContentTest.inked(pixel(activity, middle, 50)));
        assertTrue(NotebookContentTest.inked(pixel(activity, middle, 60)));
    }

    @Test
    public void aTranslucentPencilsLinesDoNotDarkenWhereTheyCross() {
        // The pencil colour is black at alpha 0x80, about half opacity, with width 10.
        context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putInt("NotebookContent:pencilColor", 0x80000000).putFloat("NotebookContent:pencilWidth", 10).commit();
        NotebookContentTest.newNotebook("Translucent", 1);
        NotebookContentActivity activity = open("Translucent");
        float middle = activity.notebookContentView.getWidth() / 2.0f;
        // One stroke goes left to right, then up to y 20, then down to y 100, so it crosses itself
        // at (middle, 60).
        line(activity, MotionEvent.TOOL_TYPE_STYLUS, 0, 0, new float[] { middle - 60, 60, 1 }, new float[] { middle + 60, 60, 1 },
                new float[] { middle, 20, 1 }, new float[] { middle, 100, 1 });
        int once = pixel(activity, middle - 40, 60), crossed = pixel(activity, middle, 60);
        // The hex of the pixel becomes the failure message; the pixel must be inked but not
        // opaque.
        assertTrue(Integer.toHexString(once), NotebookContentTest.inked(once) && Color.alpha(once) < 255);
        assertEquals(Color.alpha(once), Color.alpha(crossed));
    }

    @Test
    public void aHoveringStylusShowsTheHoverMarkAndScrollsNearTheEdge() {
        // The hover scrolling mode and the opacity are stored as strings.
        settings.edit().putBoolean("display_hover", true).putBoolean("allow_hover_scrolling", true).putString("hover_scrolling_mode", "1").putString("hover_opacity", "1.0").commit();
        NotebookContentTest.newNotebook("Hover", 3);
        NotebookContentActivity activity = open("Hover");
        NotebookContentView view = activity.notebookContentView;
        // A hover at view (100, 100) with zero pressure, which puts the hover mark near that
        // point.
        event(activity, MotionEvent.ACTION_HOVER_MOVE, MotionEvent.TOOL_TYPE_STYLUS, 100, 100, 0, 0, 0);
        // full opacity makes the see-through mark opaque
        assertEquals(LectureNotes.getColor(context, R.color.notebookcontent_hover_light_dark) | 0xFF000000, VideoPresentationTest.shown(view).getPixel(104, 100));

        float offsetY = view.getOffsetY();
        // A hover 3 pixels above the bottom edge; after 500 ms of looper time the view must have
        // scrolled down.
        event(activity, MotionEvent.ACTION_HOVER_MOVE, MotionEvent.TOOL_TYPE_STYLUS, 100, view.getHeight() - 3, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(view.getOffsetY() > offsetY);
    }

    static void wheelDown(NotebookContentActivity activity) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // A vertical scroll of -1 is one wheel step downward; the pointer stays at (0, 0) with no
        // window offset.
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, -1);
        long time = SystemClock.uptimeMillis();
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_SCROLL, 1, new MotionEvent.PointerProperties[] { properties },
                new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
    }

    @Test
    public void theMouseWheelScrollsAndAppendsAPagePastTheLast() {
        NotebookContentTest.newNotebook("Wheel", 0);
        NotebookContentActivity activity = open("Wheel");
        float offsetY = activity.notebookContentView.getOffsetY();
        wheelDown(activity);
        // by the wheel's step, a fiftieth of the page's 300
        assertEquals(offsetY + 6, activity.notebookContentView.getOffsetY(), 0.5f);
        // Up to ten more steps while the notebook has one page; the loop stops when a page is
        // added, and the assertion demands exactly two pages.
        for (int i = 0; i < 10 && activity.notebook.getNumberOfPages() == 1; i++)
            wheelDown(activity);
        assertEquals(2, activity.notebook.getNumberOfPages());
    }
}
