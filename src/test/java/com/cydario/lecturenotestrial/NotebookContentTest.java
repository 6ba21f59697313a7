/*
 * Tests of the notebook screen, writing, erasing, typing, adding pages and the companions, plus
 * static helpers used by other test classes. newNotebook writes a notebook of 200 x 300 plain
 * paper, open stores its name under the keys the screen reads and builds the screen, and draw runs
 * one draw pass and idles the main looper. Touches are given in view pixels and shifted by the
 * view's place in the window before they are sent. Results are read from the view's page bitmaps,
 * or from layer files on disk once the controller is destroyed and the notebook is written. Dialog
 * helpers find the newest AlertDialog and the first view of a given type in it.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import com.cydario.lecturepresentations.PresentationService;
import com.cydario.lecturevideos.RecordVideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Writing, erasing and typing on the pages of a notebook, adding pages, going to a page; the
 * pencil's and the text's colour and the line width from their pickers; the page on a widget;
 * a recording chosen for replay; the video and presentation companions bound while they are on.
 */
@RunWith(RobolectricTestRunner.class)
public class NotebookContentTest {
    /**
     * The shared Application, so files and preferences match what the screen uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    static Notebook newNotebook(String name, int pages) {
        Notebook notebook = new Notebook(RuntimeEnvironment.getApplication(), "", name);
        // Paper 200 x 300 with a plain pattern; the pixel coordinates used across the tests are on
        // this size.
        notebook.setPaperProperties(200, 300, Notebook.PaperPattern.Plain, 0.5f, Color.WHITE, Color.BLUE);
        notebook.writeXMLFile();
        if (pages > 0)
            assertTrue(notebook.addPages(pages));
        // The XML is written again after addPages so that the file on disk includes the new pages;
        // with pages of 0 no pages are added.
        notebook.writeXMLFile();
        return notebook;
    }

    static ActivityController<NotebookContentActivity> open(String name) {
        // The screen opens the notebook named under these LectureNotes keys, with an empty path as
        // newNotebook uses.
        RuntimeEnvironment.getApplication().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit()
                .putString("NotebookContent:path", "").putString("NotebookContent:name", name).commit();
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<NotebookContentActivity> controller = Robolectric.buildActivity(NotebookContentActivity.class).setup();
        draw(controller.get());
        return controller;
    }

    static void draw(NotebookContentActivity activity) {
        View view = activity.notebookContentView;
        // The canvas is at least 1 x 1 because createBitmap throws on a zero size, which a view
        // not yet laid out could have.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        // Idling runs work posted while drawing, so later checks see the pages as loaded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(NotebookContentActivity activity, int action, float x, float y) {
        int[] location = new int[2];
        // Activity.dispatchTouchEvent takes window coordinates, so the view's location in the
        // window is added.
        activity.notebookContentView.getLocationInWindow(location);
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, x + location[0], y + location[1], 0);
        activity.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
    }

    /** A touch that goes down at (x1, y1), moves to (x2, y2) and is lifted there, in view pixels. */
    static void drag(NotebookContentActivity activity, float x1, float y1, float x2, float y2) {
        touch(activity, MotionEvent.ACTION_DOWN, x1, y1);
        touch(activity, MotionEvent.ACTION_MOVE, x2, y2);
        touch(activity, MotionEvent.ACTION_UP, x2, y2);
    }

    /** A stroke along the middle of the first page in view, in view pixels. */
    static void stroke(NotebookContentActivity activity) {
        // An 80-pixel horizontal line at height 60, centred on the view.
        float middle = activity.notebookContentView.getWidth() / 2.0f;
        touch(activity, MotionEvent.ACTION_DOWN, middle - 40, 60);
        touch(activity, MotionEvent.ACTION_MOVE, middle, 60);
        touch(activity, MotionEvent.ACTION_MOVE, middle + 40, 60);
        touch(activity, MotionEvent.ACTION_UP, middle + 40, 60);
    }

    /** A layer of a page as the notebook's file on disk holds it. */
    static Bitmap layer(String name, int page, int layer) {
        Notebook notebook = new Notebook(RuntimeEnvironment.getApplication(), "", name);
        // The bitmap has the paper's size; the assertion fails the test when the layer file cannot
        // be read.
        Bitmap bitmap = Bitmap.createBitmap(notebook.getPaperWidth(), notebook.getPaperHeight(), Bitmap.Config.ARGB_8888);
        assertTrue(notebook.readBitmapFromFile(bitmap, page, layer, true));
        return bitmap;
    }

    static int pixelOnPage(String name, int page, int x, int y) {
        // Layer 1, the layer strokes go to in these tests.
        return layer(name, page, 1).getPixel(x, y);
    }

    /** The pencil's black, partly covered at the stroke's soft edge. */
    static boolean inked(int pixel) {
        // getPixel gives colour without premultiplying, so partly covered edge pixels still read
        // exactly black.
        return Color.alpha(pixel) > 0 && Color.red(pixel) == 0 && Color.green(pixel) == 0 && Color.blue(pixel) == 0;
    }

    static AlertDialog latestDialog() {
        // Fails the test when no dialog has been shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** The first view of this type in a dialog's window. */
    static <T extends View> T find(View view, Class<T> type) {
        // Depth first, checking the view itself before its children; returns null when there is no
        // match.
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    static void waitForPages(NotebookContentActivity activity, int pages) throws InterruptedException {
        // Tries up to 200 times with 10 ms sleeps, about two seconds, idling the main looper each
        // time, until the page count matches and advancement is null; on time-out it just returns,
        // and the caller's assertion fails.
        for (int i = 0; i < 200 && (activity.notebook.getNumberOfPages() != pages || activity.advancement != null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void opensOnItsPageInFocus() {
        Notebook notebook = newNotebook("Focus", 3);
        notebook.setPageInFocus(2);
        notebook.writeXMLFile();
        NotebookContentActivity activity = open("Focus").get();
        assertEquals(2, activity.notebook.getPageInFocus());
        // The expected offset is the page number in focus times the 300-pixel paper height, 600
        // here, within half a pixel.
        assertEquals(2 * 300f, activity.notebookContentView.getOffsetY(), 0.5f);
    }

    @Test
    public void strokeIsSavedShownAgainAndErased() {
        newNotebook("Stroke", 1);
        ActivityController<NotebookContentActivity> controller = open("Stroke");
        NotebookContentActivity activity = controller.get();
        activity.mode = NotebookContentActivity.Mode.Pencil;
        stroke(activity);
        // Page coordinates are taken while the screen is open, to find the same point in the file
        // after it is destroyed.
        float x = activity.notebookContentView.getXOnPage(1, activity.notebookContentView.getWidth() / 2.0f, 60);
        float y = activity.notebookContentView.getYOnPage(1, activity.notebookContentView.getWidth() / 2.0f, 60);
        // Destroying the screen writes the stroke to disk.
        controller.pause().stop().destroy();
        assertTrue(inked(pixelOnPage("Stroke", 1, (int) x, (int) y)));

        controller = open("Stroke");
        activity = controller.get();
        // The reopened screen shows the saved ink on its page bitmap.
        Bitmap page = activity.notebookContentView.getPageBitmap(1, false, false);
        assertTrue(inked(page.getPixel((int) x, (int) y)));

        shadowOf(activity).clickMenuItem(R.id.notebookcontent_eraser);
        assertEquals(NotebookContentActivity.Mode.Eraser, activity.mode);
        // The same stroke with the eraser clears the point, and that is saved too.
        stroke(activity);
        controller.pause().stop().destroy();
        assertEquals(Color.TRANSPARENT, pixelOnPage("Stroke", 1, (int) x, (int) y));
    }

    @Test
    public void undoTakesTheStrokeBack() {
        newNotebook("Undo", 1);
        ActivityController<NotebookContentActivity> controller = open("Undo");
        NotebookContentActivity activity = controller.get();
        activity.mode = NotebookContentActivity.Mode.Pencil;
        stroke(activity);
        float x = activity.notebookContentView.getXOnPage(1, activity.notebookContentView.getWidth() / 2.0f, 60);
        float y = activity.notebookContentView.getYOnPage(1, activity.notebookContentView.getWidth() / 2.0f, 60);
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_undo);
        // Undo and redo act on the page bitmap held in memory, so nothing needs to be saved to
        // check them.
        assertEquals(Color.TRANSPARENT, activity.notebookContentView.getPageBitmap(1, false, false).getPixel((int) x, (int) y));
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_redo);
        assertTrue(inked(activity.notebookContentView.getPageBitmap(1, false, false).getPixel((int) x, (int) y)));
    }

    @Test
    public void undoTakesBackAStrokeFromCornerToCorner() {
        newNotebook("Corners", 1);
        NotebookContentView view = open("Corners").get().notebookContentView;
        long time = SystemClock.uptimeMillis();
        // From corner (0, 0) to corner (200, 300) of the page; the middle, (100, 150), lies on
        // that line, so it is clear only once undo has taken the stroke back.
        assertTrue(view.penDownOnPage(1, 0, 0, false, 1.0f, time));
        view.penMoveOnPage(200, 300, 1.0f, time + 100);
        view.penUp();
        assertTrue(view.undo());
        assertEquals(Color.TRANSPARENT, view.getPageBitmap(1, false, false).getPixel(100, 150));
    }

    @Test
    public void typedTextIsSavedInTheTextFile() throws Exception {
        Notebook notebook = newNotebook("Text", 2);
        ActivityController<NotebookContentActivity> controller = open("Text");
        NotebookContentActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_keyboard);
        TextEditor editor = (TextEditor) activity.findViewById(R.id.notebookcontent_text_editor);
        assertEquals(View.VISIBLE, editor.getVisibility());
        editor.getText().append("Lecture one");
        // The first 7 characters, "Lecture", are selected and made bold.
        editor.setSelection(0, 7);
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_text_popup_bold);
        controller.pause().stop().destroy();
        File text = new File(ExternalStorage.getAppDirectory(context), "Text" + File.separator + "text1.txt");
        // The text file holds plain text only, and the bold goes into text1.style next to it.
        assertEquals("Lecture one", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
        assertEquals("Lecture one", new Notebook(context, "", "Text").readTextFromFile(1));
        assertTrue(new File(text.getParentFile(), "text1.style").exists());
    }

    @Test
    public void aPageIsAddedAndTheNinthRefused() throws Exception {
        newNotebook("Pages", 7);
        NotebookContentActivity activity = open("Pages").get();
        // The seventh page exists, so the dialog's add makes 8 pages; waitForPages waits for the
        // work that adds them.
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_plus);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForPages(activity, 8);
        assertEquals(8, activity.notebook.getNumberOfPages());

        shadowOf(activity).clickMenuItem(R.id.notebookcontent_plus);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A second add is refused: the count stays 8 on screen and on disk, and no page9.png is
        // written.
        waitForPages(activity, 8);
        assertEquals(8, activity.notebook.getNumberOfPages());
        assertEquals(8, new Notebook(context, "", "Pages").getNumberOfPages());
        assertFalse(new File(ExternalStorage.getAppDirectory(context), "Pages" + File.separator + "page9.png").exists());
    }

    @Test
    public void goToPageMovesToTheChosenPage() {
        newNotebook("GoTo", 4);
        NotebookContentActivity activity = open("GoTo").get();
        assertEquals(1, activity.notebook.getPageInFocus());
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_go_to_page);
        AlertDialog dialog = latestDialog();
        ((SeekBar) dialog.findViewById(R.id.notebookcontent_gotopage_page)).setProgress(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        draw(activity);
        assertEquals(3, activity.notebook.getPageInFocus());
        assertEquals(3 * 300f, activity.notebookContentView.getOffsetY(), 0.5f);
    }

    @Test
    public void pencilColourAndLineWidthComeFromTheirPickers() {
        newNotebook("Picked", 1);
        ActivityController<NotebookContentActivity> controller = open("Picked");
        NotebookContentActivity activity = controller.get();
        // Opens an item of the pencil menu, here the colour dialog and then the line width dialog.
        ToolboxTest.pencilMenu(activity, R.id.notebookcontent_pencil_color);
        find(latestDialog().getWindow().getDecorView(), ColorPickerView.class).setColor(0xFF00A000);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ToolboxTest.pencilMenu(activity, R.id.notebookcontent_pencil_linewidth);
        find(latestDialog().getWindow().getDecorView(), LineWidthPickerView.class).setLineWidth(40);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        stroke(activity);
        float x = activity.notebookContentView.getXOnPage(1, activity.notebookContentView.getWidth() / 2.0f, 60);
        float y = activity.notebookContentView.getYOnPage(1, activity.notebookContentView.getWidth() / 2.0f, 60);
        controller.pause().stop().destroy();
        // 40 times the paper width / 640 is 12.5 pixels wide: 4 pixels beside the line is still on it
        assertEquals(0xFF00A000, pixelOnPage("Picked", 1, (int) x, (int) y + 4));
    }

    @Test
    public void theTextColourComesFromThePicker() {
        newNotebook("Coloured", 1);
        NotebookContentActivity activity = open("Coloured").get();
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_keyboard);
        TextEditor editor = (TextEditor) activity.findViewById(R.id.notebookcontent_text_editor);
        editor.getText().append("Lecture one");
        editor.setSelection(0, 7);
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_text_popup_color);
        find(latestDialog().getWindow().getDecorView(), ColorPickerView.class).setColor(0xFFA00000);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ForegroundColorSpan[] spans = editor.getText().getSpans(0, 7, ForegroundColorSpan.class);
        // A single foreground span over the selected 7 characters carries the picked colour.
        assertEquals(1, spans.length);
        assertEquals(0xFFA00000, spans[0].getForegroundColor());
    }

    @Test
    public void theWidgetShowsThePageInFocus() {
        Notebook notebook = newNotebook("Widget", 3);
        notebook.setPageInFocus(2);
        notebook.writeXMLFile();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(NotebookWidgetProvider.class, R.layout.notebookwidget_layout);
        NotebookContentActivity activity = open("Widget").get();
        Bitmap red = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Draws an opaque red block on layer 1 of page 2, the page in focus.
        assertTrue(activity.notebookContentView.drawOnPage(2, 1, red, true));
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_widget_page);
        shadowOf(Looper.getMainLooper()).idle();
        // The widget set holds a single entry: the widget id, the notebook name and the UUID of
        // page 2.
        assertEquals(Collections.singleton(id + "/Widget/" + notebook.getUUID(2)), LectureNotes.getWidgetSet(context));
        ImageView image = shadowOf(manager).getViewFor(id).findViewById(R.id.notebookwidget_image);
        Bitmap page = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int middle = page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
        // The thresholds allow the widget's scaled image to blur the red.
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 64 && Color.blue(middle) < 64);
    }

    @Test
    public void theSpeakerOpensTheReplayOfTheChosenRecording() throws Exception {
        newNotebook("Speaker", 1);
        // Every prepared media file reports a duration of 2000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        File directory = new File(ExternalStorage.getAppDirectory(context), "Speaker");
        for (String file : new String[] { "audio1.3gp", "audio1.rc", "audio2.3gp", "audio2.rc" })
            Files.write(new File(directory, file).toPath(), "0\n".getBytes(StandardCharsets.UTF_8));
        NotebookContentActivity activity = open("Speaker").get();
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_speaker);
        ListView list = latestDialog().findViewById(R.id.notebookcontent_replayrecording_listview);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Choosing the second row stores recording 2 and the tunnel flag for the replay, and then
        // starts the notebooks board.
        assertEquals(2, context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("NotebookReplay:openNumber", -1));
        assertTrue(context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("NotebookReplay:tunnel", false));
        assertEquals(NotebooksBoardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoRecordingBindsLectureVideosWhileItIsOn() {
        RecordVideoService.register(RuntimeEnvironment.getApplication());
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        newNotebook("Video", 1);
        // left on, but the companion has since said that it is not there: it is not bound again
        context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putBoolean("NotebookContent:videoActive", true)
                .putInt(VideoStatusReceiver.STATUS, VideoStatusReceiver.STATUS_UNAVAILABLE).commit();
        ActivityController<NotebookContentActivity> controller = open("Video");
        NotebookContentActivity activity = controller.get();
        assertFalse(activity.notebookVideoActive);
        // With that status, opening the screen neither marks video active nor starts the service.
        assertNull(application.getNextStartedService());
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_video_camera);
        assertTrue(activity.notebookVideoActive);
        assertEquals(RecordVideoService.COMPONENT, application.getNextStartedService().getComponent());
        // switched on, the companion reports itself; a pause lets its service go, and the screen binds
        // it again when it comes back
        new VideoStatusReceiver().onReceive(context, new Intent().putExtra("STATUS", VideoStatusReceiver.STATUS_RECORDING));
        controller.pause().resume();
        assertTrue(activity.notebookVideoActive);
        // After pause and resume the screen is still active and starts the service again.
        assertEquals(RecordVideoService.COMPONENT, application.getNextStartedService().getComponent());
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_video_camera);
        assertFalse(activity.notebookVideoActive);
        // Two unbound connections: one from the pause and one from switching video off.
        assertEquals(2, application.getUnboundServiceConnections().size());
        assertFalse(context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("NotebookContent:videoActive", true));
    }

    @Test
    public void thePresentationIsOnOnlyWithItsCompanion() {
        newNotebook("Presentation", 1);
        NotebookContentActivity activity = open("Presentation").get();
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_presentation);
        // Before PresentationService.register, a tap leaves presentation off and binds nothing.
        assertFalse(activity.notebookPresentationActive);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        PresentationService.register(RuntimeEnvironment.getApplication());
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_presentation);
        assertTrue(activity.notebookPresentationActive);
        Intent bound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Once the companion is registered, a tap turns presentation on and starts its component.
        assertEquals(PresentationService.COMPONENT, bound.getComponent());
    }
}
