/*
 * Robolectric tests that drive the notebook screen through settings dialogs, menu items, synthetic
 * touches and Ctrl key events, then check the saved text and style files or the live editor state.
 * The helpers click and ctrl feed input to the activity, while NotebookContentTest and
 * SettingsDialogsTest create and open notebooks, send touches and handle dialogs. The first test
 * saves the text tool settings before the notebook is opened, and it reads the page files only
 * after the activity is destroyed. After input, the tests idle the main looper so that posted work
 * runs before anything is asserted.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The text tool and the text layer on the notebook screen: their settings, keyboard shortcuts,
 * size popup and the find in the text layer.
 */
@RunWith(RobolectricTestRunner.class)
public class TextToolTest {
    /** A click (or two, quickly) on the view of the notebook screen, in view pixels. */
    private static void click(NotebookContentActivity activity, float x, float y, int clicks) {
        // Each click is a down and up pair followed by 100 ms of idle time, so repeated clicks
        // land close together; the 500 ms afterwards lets any delayed callbacks on the looper run.
        for (int i = 0; i < clicks; i++) {
            NotebookContentTest.touch(activity, MotionEvent.ACTION_DOWN, x, y);
            NotebookContentTest.touch(activity, MotionEvent.ACTION_UP, x, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void ctrl(NotebookContentActivity activity, int key) {
        // Only a key-down event is sent, with zero down and event times and the Ctrl meta state,
        // which is enough for the activity's shortcut handling to act.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 0, KeyEvent.META_CTRL_ON));
    }

    @Test
    public void theTextToolTypesAsSetAndItsColoursShortCutsAndSizePopupAct() {
        // The serif choice and size progress set here are what the saved style must later show: a
        // serif family and relative size 1.2 at characters 2 to 3.
        AlertDialog settings = SettingsDialogsTest.open("Tools", "text_tool_setup");
        settings.findViewById(R.id.lecturenotesprefs_texttool_serif).performClick();
        ((SeekBar) settings.findViewById(R.id.lecturenotesprefs_texttool_size)).setProgress(95);
        SettingsDialogsTest.close(settings, AlertDialog.BUTTON_POSITIVE);

        NotebookContentTest.newNotebook("Tool", 1);
        ActivityController<NotebookContentActivity> controller = NotebookContentTest.open("Tool");
        NotebookContentActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_keyboard);
        // A double click at mid-width near the top of the page, in keyboard mode, must leave a
        // text editor that the next line finds by id.
        click(activity, activity.notebookContentView.getWidth() / 2.0f, 60, 2);
        TextEditor editor = (TextEditor) activity.findViewById(R.id.notebookcontent_text_editor);
        editor.getText().append("Lecture one");
        // Selects "one" (offsets 8 to 11 of "Lecture one"), which receives custom colour 2 and
        // then the larger size, asserted as 1.5 at offsets 9 to 10.
        editor.setSelection(8, 11);
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_text_color_custom2);
        int custom = activity.getCustomPencilColor(2);
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_text_popup_size);
        NotebookContentTest.latestDialog().findViewById(R.id.notebookcontent_textsize_larger).performClick();
        NotebookContentTest.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Selects "Lecture" (0 to 7), so Ctrl+B bolds only that word, and offsets 9 to 10 must
        // carry no StyleSpanXor.
        editor.setSelection(0, 7);
        ctrl(activity, KeyEvent.KEYCODE_B);
        editor.setSelection(editor.length());
        // Ctrl+T at the end must add at least two characters, because the saved text has to be
        // longer than 12 while "Lecture one" has 11.
        ctrl(activity, KeyEvent.KEYCODE_T);
        // The page must be written to storage by this teardown, because the rest of the test reads
        // only the files.
        controller.pause().stop().destroy();

        Notebook notebook = new Notebook(RuntimeEnvironment.getApplication(), "", "Tool");
        String text = notebook.readTextFromFile(1, 1);
        assertTrue(text, text.startsWith("Lecture one") && text.length() > 12);
        // Rebuilds the spans from the stored style so that offsets 2 to 3 (inside "Lecture") and 9
        // to 10 (inside "one") can be checked separately.
        Editable typed = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(text), false, notebook.readStyleFromFile(1, 1), true);
        assertEquals("serif", typed.getSpans(2, 3, TypefaceSpan.class)[0].getFamily());
        assertEquals(1.2f, typed.getSpans(2, 3, RelativeSizeSpan.class)[0].getSizeChange(), 0.001f);
        assertEquals(1.5f, typed.getSpans(9, 10, RelativeSizeSpan.class)[0].getSizeChange(), 0.001f);
        assertEquals(android.graphics.Typeface.BOLD, typed.getSpans(2, 3, StyleSpanXor.class)[0].getStyle());
        assertEquals(0, typed.getSpans(9, 10, StyleSpanXor.class).length);
        assertEquals(custom, typed.getSpans(9, 10, ForegroundColorSpan.class)[0].getForegroundColor());
        // A text box file named for notebook page 1, text layer 1, must exist in the notebook's
        // folder.
        assertTrue(new File(ExternalStorage.getAppDirectory(RuntimeEnvironment.getApplication()), "Tool" + File.separator + "text1_1.box").exists());
    }

    @Test
    public void aFingerTapLongerThanTheTapTimeoutPlacesTheCursor() {
        NotebookContentTest.newNotebook("Tap", 1);
        NotebookContentActivity activity = NotebookContentTest.open("Tap").get();
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_keyboard);
        click(activity, activity.notebookContentView.getWidth() / 2.0f, 60, 2);
        TextEditor editor = (TextEditor) activity.findViewById(R.id.notebookcontent_text_editor);
        editor.getText().append("Lecture one");
        editor.setSelection(editor.length());
        // One pixel inside the left padding on the first line, which is offset 0, while the cursor
        // starts at the end of the text.
        float x = editor.getX() + editor.getTotalPaddingLeft() + 1;
        float y = editor.getY() + editor.getTotalPaddingTop() + editor.getLineHeight() / 2.0f;
        NotebookContentTest.touch(activity, MotionEvent.ACTION_DOWN, x, y);
        // Holding for 200 ms before lifting makes this a long touch rather than a quick tap; the
        // cursor must still move and the editor must not stay pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        NotebookContentTest.touch(activity, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, editor.getSelectionStart());
        assertTrue(!editor.isPressed());
    }

    @Test
    public void findInTextLayerGoesForwardAndBackwardThroughThePages() {
        // Page 2 has no "beta", so the result count of 2 covers pages 1 and 3, and "Beta" on page
        // 3 must match the lower-case query.
        Notebook notebook = NotebookContentTest.newNotebook("Find", 3);
        notebook.writeTextToFile("Alpha beta", 1);
        notebook.writeTextToFile("Gamma", 2);
        notebook.writeTextToFile("Beta delta", 3);
        NotebookContentActivity activity = NotebookContentTest.open("Find").get();
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_find_in_text_layer);
        View bar = activity.getActionBar().getCustomView();
        ((EditText) bar.findViewById(R.id.notebookcontentsearch_text)).setText("beta");
        TextEditor editor = (TextEditor) activity.findViewById(R.id.notebookcontent_text_editor);
        TextView result = (TextView) bar.findViewById(R.id.notebookcontentsearch_result);

        editor.setSelection(0);
        // Searching forward from offset 0 on page 1 finds "beta" at 6; the result label shows the
        // match number over the total.
        bar.findViewById(R.id.notebookcontentsearch_forward).performClick();
        assertEquals("Alpha beta", editor.getText().toString());
        assertEquals(6, editor.getSelectionStart());
        assertEquals("1/2", result.getText().toString());
        bar.findViewById(R.id.notebookcontentsearch_forward).performClick();
        assertEquals("Beta delta", editor.getText().toString());
        assertEquals(0, editor.getSelectionStart());
        assertEquals(4, editor.getSelectionEnd());
        // The current match is marked with exactly one background highlight span.
        assertEquals(1, editor.getText().getSpans(0, 4, BackgroundColorSpan.class).length);
        assertEquals("2/2", result.getText().toString());
        // Going backward from page 3 passes over page 2 and returns to the match on page 1.
        bar.findViewById(R.id.notebookcontentsearch_backward).performClick();
        assertEquals("Alpha beta", editor.getText().toString());
        assertEquals(6, editor.getSelectionStart());

        bar.findViewById(R.id.notebookcontentsearch_done).performClick();
        // Closing the search bar removes every highlight span from the editor.
        assertEquals(0, editor.getText().getSpans(0, editor.length(), BackgroundColorSpan.class).length);
        // Ctrl+F reopens the bar, which must show the previous query again.
        ctrl(activity, KeyEvent.KEYCODE_F);
        bar = activity.getActionBar().getCustomView();
        assertEquals("beta", ((EditText) bar.findViewById(R.id.notebookcontentsearch_text)).getText().toString());
    }
}
