/*
 * Robolectric tests that drive NotebookContentActivity through its menus, popups, dialogs and
 * touches, then check what it keeps: the chosen custom pencil and its settings, the toolbox's
 * contents under its preferences, RGB colour selection, and standard and scripted drawing tools.
 * Preferences are written before a notebook is opened, or followed by pause().resume() so the open
 * screen picks them up. Most tests close the screen with pause().stop().destroy() before reading
 * pixels of the page by notebook name, so they check what was stored rather than what was on
 * screen. pencilMenu is also used by ZonesTest.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The notebook screen's custom pencils, toolbox and custom drawing tools.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {

    /** Taps an entry of the pencil's menu, which the pencil's icon shows in Pencil mode. */
    static void pencilMenu(NotebookContentActivity activity, int id) {
        // The pencil menu item is clicked only when no popup is showing, so a call made while a
        // popup is already open looks the entry up in that popup rather than clicking the menu
        // item again.
        if (activity.popupWindowShown == null)
            shadowOf(activity).clickMenuItem(R.id.notebookcontent_pencil);
        // An id that is not in the shown popup makes findViewById return null, and the call then
        // throws a NullPointerException.
        activity.popupWindowShown.getContentView().findViewById(id).performClick();
    }

    /**
     * Counts the view itself and all of its descendants that are instances of type, recursing
     * through ViewGroups; for any other view the loop runs zero times. For example, a layout
     * holding two PencilViewMenuItems and one TextView gives 0 + 1 + 1 + 0 = 2.
     */
    private static int count(View view, Class<?> type) {
        int count = type.isInstance(view) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            count += count(((ViewGroup) view).getChildAt(i), type);
        return count;
    }

    @Test
    public void customPencilTwoWritesWithItsColourAlphaAndWidth() {
        NotebookContentTest.newNotebook("Custom", 1);
        ActivityController<NotebookContentActivity> controller = NotebookContentTest.open("Custom");
        NotebookContentActivity activity = controller.get();
        // Entry 2 of the pencil menu selects custom pencil 2, which the activity records in
        // customPencil.
        pencilMenu(activity, R.id.notebookcontent_pencil_custom_2);
        assertEquals(2, activity.customPencil);
        pencilMenu(activity, R.id.notebookcontent_pencil_custom_settings);
        AlertDialog dialog = NotebookContentTest.latestDialog();
        // Colour, alpha and width are set on the settings dialog's pickers, and nothing takes
        // effect until the change button is clicked.
        NotebookContentTest.find(dialog.getWindow().getDecorView(), ColorPickerView.class).setColor(0xFF00A000);
        NotebookContentTest.find(dialog.getWindow().getDecorView(), AlphaPickerView.class).setAlpha(128);
        NotebookContentTest.find(dialog.getWindow().getDecorView(), LineWidthPickerView.class).setLineWidth(40);
        dialog.findViewById(R.id.custompencil_change).performClick();
        // Runs the work posted to the main looper so the pencil's new settings apply before the
        // stroke is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        NotebookContentTest.stroke(activity);
        // The view point at half the width and 60 pixels down, mapped into page 1's coordinates;
        // the pixel checks are made relative to it.
        float x = activity.notebookContentView.getXOnPage(1, activity.notebookContentView.getWidth() / 2.0f, 60);
        float y = activity.notebookContentView.getYOnPage(1, activity.notebookContentView.getWidth() / 2.0f, 60);
        controller.pause().stop().destroy();
        // 40 times the paper width / 640 is 12.5 pixels wide: 4 pixels beside the line is on it, 9 is not
        int pixel = NotebookContentTest.pixelOnPage("Custom", 1, (int) x, (int) y + 4);
        // Half of 12.5 is 6.25, so 4 pixels off the centre lies inside the line and 9 pixels lies
        // outside it. The tolerances of 2 and 3 allow for rounding of the blended, stored pixel
        // against alpha 128 and green 0xA0 taken from 0xFF00A000.
        assertEquals(128, Color.alpha(pixel), 2);
        assertEquals(0xA0, Color.green(pixel), 3);
        assertEquals(0, Color.red(pixel));
        assertEquals(0, Color.alpha(NotebookContentTest.pixelOnPage("Custom", 1, (int) x, (int) y + 9)));
    }

    @Test
    public void customPencilChosenInItsSettingsTakesAPaletteColourAndWritesOnItsLayer() {
        NotebookContentTest.newNotebook("Palette", 1);
        ActivityController<NotebookContentActivity> controller = NotebookContentTest.open("Palette");
        NotebookContentActivity activity = controller.get();
        // a second layer, which takes the focus
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_layer_add);
        pencilMenu(activity, R.id.notebookcontent_pencil_custom_settings);
        // latestDialog is read again after the pencil 5 button, so dialog refers to whichever
        // dialog is newest once pencil 5 is chosen.
        NotebookContentTest.latestDialog().findViewById(R.id.custompencil_pencil5).performClick();
        AlertDialog dialog = NotebookContentTest.latestDialog();
        ColorPickerView wheel = NotebookContentTest.find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        wheel.setColor(0xFF00A000);
        // Saving and loading each show a popup whose child at index 1 is tapped, so green is
        // written to that palette entry and later read back over the red set in between.
        dialog.findViewById(R.id.custompencil_save_to_palette).performClick();
        ((ViewGroup) activity.popupWindowShown.getContentView()).getChildAt(1).performClick();
        wheel.setColor(0xFFD00000);
        dialog.findViewById(R.id.custompencil_load_from_palette).performClick();
        ((ViewGroup) activity.popupWindowShown.getContentView()).getChildAt(1).performClick();
        // Layer 1 is chosen for the pencil, although layer 2 has the focus.
        dialog.findViewById(R.id.custompencil_layer_1).performClick();
        dialog.findViewById(R.id.custompencil_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing pencil 5 inside its settings dialog and clicking change makes it the current
        // custom pencil.
        assertEquals(5, activity.customPencil);
        NotebookContentTest.stroke(activity);
        float x = activity.notebookContentView.getXOnPage(1, activity.notebookContentView.getWidth() / 2.0f, 60);
        float y = activity.notebookContentView.getYOnPage(1, activity.notebookContentView.getWidth() / 2.0f, 60);
        controller.pause().stop().destroy();
        // the palette's green, not the red set before it was loaded, on layer 1, where the focus is not
        int pixel = NotebookContentTest.layer("Palette", 1, 1).getPixel((int) x, (int) y);
        // Only some alpha is required here, because this pencil's alpha is never set.
        assertTrue(Color.alpha(pixel) > 0);
        assertEquals(0xA0, Color.green(pixel), 3);
        assertEquals(0, Color.red(pixel));
        // Layer 2, which has the focus, stays transparent at the same point.
        assertEquals(0, Color.alpha(NotebookContentTest.layer("Palette", 1, 2).getPixel((int) x, (int) y)));
    }

    @Test
    public void toolboxShowsWhatItsSettingsSayAndItsPickerSetsThePencil() {
        NotebookContentTest.newNotebook("Toolbox", 1);
        ActivityController<NotebookContentActivity> controller = NotebookContentTest.open("Toolbox");
        NotebookContentActivity activity = controller.get();
        // The toolbox view exists only while it is shown, and it is null before that.
        assertNull(activity.toolbox);
        pencilMenu(activity, R.id.notebookcontent_pencil_show_toolbox);
        assertNotNull(activity.toolbox.getParent());
        // The toolbox holds 12 pencil tiles plus the custom pencils; with the preference later set
        // to 6 this becomes 12 + 6, so the 18 here are the custom pencils shown by default.
        assertEquals(12 + 18, count(activity.toolbox, PencilViewMenuItem.class));
        assertEquals(6, count(activity.toolbox, DrawingToolViewMenuItem.class));
        // The colour picker is absent until display_color_picker_in_toolbox is set.
        assertEquals(0, count(activity.toolbox, ColorPickerView.class));

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("number_of_custom_pencils_in_toolbox", "6")
                .putBoolean("display_color_picker_in_toolbox", true).commit();
        // The pause and resume make the open screen take in the edited preferences, and the counts
        // after it show the rebuilt toolbox.
        controller.pause().resume();
        assertEquals(12 + 6, count(activity.toolbox, PencilViewMenuItem.class));
        NotebookContentTest.find(activity.toolbox, ColorPickerView.class).setColor(0xFF0000C0);
        // The toolbox's picker changes the pencil colour directly, with no dialog to confirm.
        assertEquals(0xFF0000C0, activity.getPencilColor());
        // rotated, the toolbox stands along the right side as wide as its tiles
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("rotate_toolbox", true).commit();
        controller.pause().resume();
        // Layout is posted, so the looper is idled before widths are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.toolbox.getWidth() < activity.notebookContentView.getWidth());

        pencilMenu(activity, R.id.notebookcontent_pencil_hide_toolbox);
        // Hiding removes the toolbox and clears the field back to null.
        assertNull(activity.toolbox);
        controller.pause().stop().destroy();
    }

    @Test
    public void pencilColourSelectedAsRGBComesFromTheGreenPicker() {
        // The preference is set on the application before the notebook opens, so the colour dialog
        // is built in RGB form.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("select_colors_rgb", true).commit();
        NotebookContentTest.newNotebook("RGB", 1);
        ActivityController<NotebookContentActivity> controller = NotebookContentTest.open("RGB");
        NotebookContentActivity activity = controller.get();
        int before = activity.getPencilColor();
        pencilMenu(activity, R.id.notebookcontent_pencil_color);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = NotebookContentTest.latestDialog();
        // In RGB form the dialog has no colour wheel, only component pickers.
        assertNull(NotebookContentTest.find(dialog.getWindow().getDecorView(), ColorPickerView.class));
        // The component pickers share a parent, and its child at index 1 is taken as the green
        // one.
        View green = ((ViewGroup) NotebookContentTest.find(dialog.getWindow().getDecorView(), ColorComponentPickerView.class).getParent()).getChildAt(1);
        // halfway up the green ramp is 128
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, green.getWidth() / 2.0f, green.getHeight() / 2.0f, 0);
        green.dispatchTouchEvent(event);
        event.recycle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the green component changes, to 128; the other components of the colour held before
        // remain.
        assertEquals(ColorTools.setGreen(before, 128), activity.getPencilColor());
        controller.pause().stop().destroy();
    }

    @Test
    public void aOneTimeDrawingToolDrawsItsShapeAndGivesWayToThePencil() {
        // With one-time drawing tools, the activity goes back to Pencil mode after one shape.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("one_time_drawing_tools", true).commit();
        NotebookContentTest.newNotebook("Shape", 1);
        ActivityController<NotebookContentActivity> controller = NotebookContentTest.open("Shape");
        NotebookContentActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_drawing);
        // The menu item is clicked twice, and the test relies on the drawing menu popup being
        // shown after the second click.
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_drawing);
        // the standard tools' tiles: line, rectangle, filled rectangle, oval, filled oval, text
        ViewGroup tools = (ViewGroup) ((ViewGroup) activity.popupWindowShown.getContentView().findViewById(R.id.drawingmenu_standard)).getChildAt(0);
        // Index 2 of the standard tools is the filled rectangle.
        tools.getChildAt(2).performClick();
        float middle = activity.notebookContentView.getWidth() / 2.0f;
        // The drag spans the rectangle from (middle − 40, 40) to (middle + 40, 80).
        NotebookContentTest.drag(activity, middle - 40, 40, middle + 40, 80);
        shadowOf(Looper.getMainLooper()).idle();
        // After a single shape the one-time tool has given way to the pencil.
        assertEquals(NotebookContentActivity.Mode.Pencil, activity.mode);
        // filled, away from the diagonal that a line would take
        float x = activity.notebookContentView.getXOnPage(1, middle - 30, 75);
        float y = activity.notebookContentView.getYOnPage(1, middle - 30, 75);
        controller.pause().stop().destroy();
        // A line from (−40, 40) to (40, 80) relative to the middle would pass x = −30 at y = 45;
        // the point checked is at y = 75, inside the rectangle, so only a filled shape inks it.
        assertTrue(NotebookContentTest.inked(NotebookContentTest.pixelOnPage("Shape", 1, (int) x, (int) y)));
    }

    @Test
    public void customDrawingToolChosenInItsScreenDrawsThroughItsScript() throws Exception {
        // The custom drawing tools appear in the toolbox only with this preference set.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("display_custom_drawing_tools_in_toolbox", true).commit();
        NotebookContentTest.newNotebook("Tools", 1);
        ActivityController<NotebookContentActivity> controller = NotebookContentTest.open("Tools");
        NotebookContentActivity activity = controller.get();
        pencilMenu(activity, R.id.notebookcontent_pencil_show_toolbox);
        // the last of the toolbox's custom drawing tools, held, opens the custom drawing tools' screen
        ViewGroup groups = (ViewGroup) ((ViewGroup) activity.toolbox).getChildAt(0);
        ViewGroup customTools = (ViewGroup) groups.getChildAt(groups.getChildCount() - 1);
        customTools.getChildAt(customTools.getChildCount() - 1).performLongClick();
        // The long click starts JavaScriptDrawingToolActivity for a result rather than drawing.
        ShadowActivity.IntentForResult tools = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(JavaScriptDrawingToolActivity.class.getName(), tools.intent.getComponent().getClassName());

        // an example tool is taken as a copy of it, which its editor opens with
        ActivityController<JavaScriptDrawingToolActivity> screen = Robolectric.buildActivity(JavaScriptDrawingToolActivity.class, tools.intent).setup();
        // The first custom drawing tool is clicked with a fresh LinearLayout standing for the
        // clicked view, and the dialog that follows is confirmed.
        screen.get().onClick(JavaScriptDrawingTool.getAllCustomDrawingTools(activity).get(0), new LinearLayout(activity));
        NotebookContentTest.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen tool's id is read from the "LectureNotes" preferences; the empty default
        // would fail the later non-empty check.
        String chosen = activity.getSharedPreferences("LectureNotes", Activity.MODE_PRIVATE).getString(JavaScriptDrawingToolActivity.TOOL_ID, "");
        screen.pause().stop().destroy();
        controller.pause();
        // The result is delivered while paused and is RESULT_CANCELED, so the later checks show
        // the tool is taken from the preferences and not from the result.
        shadowOf(activity).receiveResult(tools.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        // Drawing mode is entered here, and the checks below confirm the mode and that the view's
        // canvas is set up for the drawing tool.
        NotebookContentTest.draw(activity);
        assertFalse(chosen.isEmpty());
        assertEquals(chosen, activity.customDrawingToolId);
        assertEquals(NotebookContentActivity.Mode.Drawing, activity.mode);
        assertEquals(NotebookContentView.JavaScriptCanvasMode.DrawingTool, activity.notebookContentView.customPaperOrDrawingTool);

        // no JavaScript runs here: this thread takes the script's part through the canvas's interface
        JavaScriptCanvas canvas = activity.notebookContentView.getCustomPaperAndDrawingTool();
        // The thread announces itself with a token and passes the same token to every
        // waitForDrawEvent, filling the event's rectangle each time until the wait returns false.
        Thread script = new Thread(() -> {
            canvas.scriptStarted(28051971);
            while (canvas.waitForDrawEvent(28051971))
                canvas.drawFilledRect(canvas.getX1(), canvas.getY1(), canvas.getX2(), canvas.getY2());
        });
        script.start();
        float middle = activity.notebookContentView.getWidth() / 2.0f;
        NotebookContentTest.drag(activity, middle - 40, 40, middle + 40, 80);
        // The test expects abortDrawing to end the thread's loop: join waits at most 2000 ms, and
        // the final check requires the thread to have finished.
        canvas.abortDrawing(7751960215856872367L);
        script.join(2000);
        float x = activity.notebookContentView.getXOnPage(1, middle, 60);
        float y = activity.notebookContentView.getYOnPage(1, middle, 60);
        controller.pause().stop().destroy();
        // The point at the middle, 60 pixels down, lies inside the dragged rectangle, so ink there
        // comes from the thread's drawFilledRect.
        assertTrue(NotebookContentTest.inked(NotebookContentTest.pixelOnPage("Tools", 1, (int) x, (int) y)));
        assertFalse(script.isAlive());
    }
}
