/*
 * Robolectric tests of how the notebook screen follows its settings. Each test commits values to
 * the default shared preferences, usually before opening the screen, then opens a
 * NotebookContentActivity on a newly made notebook through the NotebookContentTest helpers. It
 * drives the screen with menu clicks, key events, touches and drags, then checks the vertical
 * offset, the page count, menu and action-bar state, window flags or orientation. Some tests
 * change a setting midway and reopen or pause and resume the screen before checking again. The
 * controller field links opening to the pause in the @After method.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/**
 * The notebook screen as the Menu, Display and Handling settings set it: icons hidden from the
 * action bar, the action bar and system bars, the keys, page appending, automatic scrolling,
 * aligned pages, the blackboard mode and the screen's own orientation.
 */
@RunWith(RobolectricTestRunner.class)
public class NotebookScreenSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Edits below use commit() rather than apply(), so each value is written before the screen
     * that reads it is opened.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Holds the screen opened last; pause() dereferences it after every test, so each test has to
     * open a screen first.
     */
    private ActivityController<NotebookContentActivity> controller = null;

    /**
     * Makes the notebook, then opens it and keeps its controller. The page counts asserted later
     * treat pages as added to the notebook's first page: open("AutoAppend", 1) reaches three pages
     * after one append.
     */
    private NotebookContentActivity open(String name, int pages) {
        NotebookContentTest.newNotebook(name, pages);
        controller = NotebookContentTest.open(name);
        return controller.get();
    }

    /** The pages written are let go, as the screen does when it pauses. */
    @After
    public void pause() {
        controller.pause();
    }

    /**
     * requestsActionButton is not part of MenuItem, so it is looked up by reflection on the item's
     * runtime class; if that class has no such public method, getMethod throws and the test fails.
     */
    private static boolean onActionBar(NotebookContentActivity activity, int id) throws Exception {
        MenuItem item = activity.menu.findItem(id);
        return (Boolean) item.getClass().getMethod("requestsActionButton").invoke(item);
    }

    /**
     * Only a key-down event is sent, so the assertions that follow rely on the screen acting on
     * key down.
     */
    private static void key(NotebookContentActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * The wide 1280dp by 800dp screen leaves room on the action bar, so the eraser's action view
     * is attached before the setting hides it.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void hiddenIconsLeaveTheActionBar() throws Exception {
        NotebookContentActivity activity = open("Icons", 1);
        assertTrue(activity.menu.findItem(R.id.notebookcontent_eraser).getActionView().isAttachedToWindow());
        assertFalse(onActionBar(activity, R.id.notebookcontent_microphone));

        // The old screen is paused and a new one opened so the menu is built again under the new
        // settings; reassigning controller makes the @After pause reach the new screen.
        settings.edit().putBoolean("hide_eraser_icon", true).putBoolean("hide_microphone_icon", false).commit();
        controller.pause();
        controller = NotebookContentTest.open("Icons");
        activity = controller.get();
        assertFalse(activity.menu.findItem(R.id.notebookcontent_eraser).getActionView().isAttachedToWindow());
        assertFalse(onActionBar(activity, R.id.notebookcontent_eraser));
        assertTrue(onActionBar(activity, R.id.notebookcontent_microphone));
        // the first page cannot go back
        assertFalse(activity.menu.findItem(R.id.notebookcontent_page_backward).isEnabled());
    }

    @Test
    public void theAppIconShowsTheAppPopupMenuThatLeadsToTheBoard() {
        NotebookContentActivity activity = open("AppIcon", 1);
        // Clicking home opens a popup, which getLatestPopupMenu returns so that its board item can
        // be run directly.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.general_apppopup_notebooksboard, 0);
        assertEquals(NotebooksBoardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theActionBarStartsHiddenAndTheSystemBarsStayHidden() {
        // Both values are committed before opening, so the screen starts with the action bar
        // hidden and the fullscreen flag set.
        settings.edit().putBoolean("hide_action_bar_initially", true).putBoolean("hide_status_bar", true).commit();
        NotebookContentActivity activity = open("Bars", 1);
        assertFalse(activity.getActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ArrayList<View> found = new ArrayList<>();
        // The control that brings the action bar back is found by its content description; exactly
        // one must exist, and clicking it shows the bar again.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.notebookcontent_show_action_bar), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        found.get(0).performClick();
        assertTrue(activity.getActionBar().isShowing());
    }

    @Test
    public void volumeKeysTurnPagesAndTheBackKeyUndoes() {
        settings.edit().putBoolean("page_wise_volume_key", true).putBoolean("use_back_key_for_undo", true).commit();
        NotebookContentActivity activity = open("Keys", 3);
        // Volume down moves the offset one page, 300 to 600; once the keys are swapped the same
        // key moves it back, 600 to 300.
        assertEquals(300f, activity.notebookContentView.getOffsetY(), 0.5f);
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(600f, activity.notebookContentView.getOffsetY(), 0.5f);
        settings.edit().putBoolean("swap_volume_keys", true).commit();
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(300f, activity.notebookContentView.getOffsetY(), 0.5f);

        // A stroke makes undo possible, and with use_back_key_for_undo set, back undoes it while
        // the screen does not finish.
        NotebookContentTest.stroke(activity);
        assertTrue(activity.notebookContentView.canUndo());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.notebookContentView.canUndo());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pagesAreAppendedAtTheEndWithinTheTrialsEightPages() throws Exception {
        // Arrow steps of half a screen with no appending on the arrow, so an arrow press at the
        // end keeps seven pages.
        settings.edit().putString("step_size_arrow", "0.5").putBoolean("auto_append_page_arrow", false).commit();
        // a new notebook has a page, and five more make six; plus appends the seventh and shows it
        NotebookContentActivity activity = open("Append", 5);
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_plus);
        // Plus asks first; the positive button confirms, and waitForPages waits until the seventh
        // page exists.
        NotebookContentTest.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        NotebookContentTest.waitForPages(activity, 7);
        assertEquals(7, activity.notebook.getPageInFocus());
        // An offset far beyond the last page is given, and the asserts read whatever offset the
        // view keeps as the end.
        activity.notebookContentView.setOffset(0, 1e6f);
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_arrow);
        assertEquals(7, activity.notebook.getNumberOfPages());
        float end = activity.notebookContentView.getOffsetY();
        // At the end, page forward appends the eighth page and moves exactly one page on, end +
        // 300.
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_page_forward);
        assertEquals(8, activity.notebook.getNumberOfPages());
        assertEquals(end + 300, activity.notebookContentView.getOffsetY(), 0.5f);
        activity.notebookContentView.setOffset(0, 1e6f);
        // With eight pages a further page forward adds nothing and disables the item.
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_page_forward);
        assertEquals(8, activity.notebook.getNumberOfPages());
        assertFalse(activity.menu.findItem(R.id.notebookcontent_page_forward).isEnabled());
    }

    @Test
    public void aStrokeNearTheBottomScrollsThePageOn() {
        // Automatic scrolling is switched on for strokes near the bottom edge only.
        settings.edit().putBoolean("auto_forward_page", true).putStringSet("auto_forward_page_directions", Collections.singleton("bottom")).commit();
        NotebookContentActivity activity = open("AutoScroll", 2);
        float height = activity.notebookContentView.getHeight();
        // Converts screen pixels to offset units, taking the page width as 200 of them; the
        // expected offsets below divide pixel distances by it.
        float scale = activity.notebookContentView.getPageWidth() / 200;
        // past page 1's end the view goes to page 2's top
        NotebookContentTest.touch(activity, MotionEvent.ACTION_DOWN, 100, height - 10);
        NotebookContentTest.touch(activity, MotionEvent.ACTION_UP, 120, height - 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(600f, activity.notebookContentView.getOffsetY(), 0.5f);

        // With new-page scrolling off, the stroke's end moves from 10 pixels above the bottom to a
        // tenth of the height. For example, a height of 800 and a scale of 2 give 300 + (790 - 80)
        // / 2 = 655.
        settings.edit().putBoolean("auto_forward_page_new_page", false).commit();
        activity.notebookContentView.setOffset(0, 300);
        NotebookContentTest.touch(activity, MotionEvent.ACTION_DOWN, 100, height - 10);
        NotebookContentTest.touch(activity, MotionEvent.ACTION_UP, 120, height - 10);
        shadowOf(Looper.getMainLooper()).idle();
        // else the stroke's end goes from the bottom to a tenth of the height
        assertEquals(300 + (height - 10 - height * 0.1f) / scale, activity.notebookContentView.getOffsetY(), 0.5f);
    }

    @Test
    public void alignedPagesRestAtAPageAfterAScrollAndStepWholePages() {
        settings.edit().putBoolean("align_pages", true).putString("step_size_arrow", "0.5").commit();
        NotebookContentActivity activity = open("Align", 5);
        // The hand tool makes the drags below scroll instead of writing.
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_hand);
        float middle = activity.notebookContentView.getWidth() / 2.0f;
        // Dragging 300 pixels up moves less than a page, yet the view settles on the next page,
        // 600. The arrow's half step, page down and the wheel each then move one whole page: 900,
        // 1200, 1500.
        NotebookContentTest.drag(activity, middle, 350, middle, 50);
        assertEquals(600f, activity.notebookContentView.getOffsetY(), 0.5f);
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_arrow);
        assertEquals(900f, activity.notebookContentView.getOffsetY(), 0.5f);
        key(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals(1200f, activity.notebookContentView.getOffsetY(), 0.5f);
        StylusInputTest.wheelDown(activity);
        assertEquals(1500f, activity.notebookContentView.getOffsetY(), 0.5f);
        // a page longer than the screen rests with its end at the screen's bottom, nearer than the next page's top
        float scale = activity.notebookContentView.getPageWidth() / 200;
        NotebookContentTest.drag(activity, middle, 150, middle, 50);
        // After a small drag the offset settles where 1800 lies at the screen's bottom edge, i.e.
        // 1800 less the height in offset units.
        assertEquals(1800 - activity.notebookContentView.getHeight() / scale, activity.notebookContentView.getOffsetY(), 0.5f);

        // Pausing and resuming brings in the changed setting, and the same drag then moves exactly
        // 300 pixels, which is 300 / scale offset units, with no snapping.
        settings.edit().putBoolean("align_pages", false).commit();
        controller.pause();
        controller.resume();
        activity.notebookContentView.setOffset(0, 300);
        NotebookContentTest.drag(activity, middle, 350, middle, 50);
        assertEquals(300 + 300 / scale, activity.notebookContentView.getOffsetY(), 0.5f);
    }

    @Test
    public void aStrokeAtTheLastPagesEndAppendsAPageAndGoesToIt() {
        settings.edit().putBoolean("auto_forward_page", true).putStringSet("auto_forward_page_directions", Collections.singleton("bottom")).commit();
        NotebookContentActivity activity = open("AutoAppend", 1);
        // Starts past the end of the second, last page, so a stroke near the bottom appends a
        // third page, focuses it and moves to 900.
        activity.notebookContentView.setOffset(0, 1e6f);
        float height = activity.notebookContentView.getHeight();
        NotebookContentTest.touch(activity, MotionEvent.ACTION_DOWN, 100, height - 10);
        NotebookContentTest.touch(activity, MotionEvent.ACTION_UP, 120, height - 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.notebook.getNumberOfPages());
        assertEquals(3, activity.notebook.getPageInFocus());
        assertEquals(900f, activity.notebookContentView.getOffsetY(), 0.5f);
    }

    @Test
    public void theBlackboardModeShowsThePageDark() {
        settings.edit().putBoolean("blackboard_mode", true).commit();
        NotebookContentActivity activity = open("Blackboard", 1);
        // The view is rendered to a bitmap, and a pixel in its horizontal middle, 100 down, must
        // be black.
        assertEquals(Color.BLACK, VideoPresentationTest.shown(activity.notebookContentView).getPixel(activity.notebookContentView.getWidth() / 2, 100));
    }

    @Test
    public void theScreenTakesItsOwnOrientation() {
        // The app setting and the notebook-screen setting both get the same value, so any
        // difference in outcome comes from the SDK branch alone.
        settings.edit().putString("app_display_orientation", "1").putString("notebook_content_orientation", "1").commit();
        NotebookContentActivity activity = open("Orientation", 1);
        // from KitKat on the notebook content keeps the app's orientation
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered only while setOrientation runs; finally restores the real value, so
        // later tests see it even if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            activity.setOrientation();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
    }
}
