/*
 * Drives the notebook screen through its menu and dialogs under Robolectric and checks the results
 * in the stored layer bitmaps, page counts and files. Notebooks come from
 * ExportImportTest.notebook with one filled page per colour given. NotebookContentTest supplies
 * opening, drawing, strokes and layer reading. Dialogs are confirmed through
 * NotebooksBoardTest.clickDialogButton. The controller is paused, stopped and destroyed before
 * state is read back through a fresh Notebook or a reopened screen.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.View;

import java.io.File;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * On the notebook screen, layers added, written on, exchanged, merged and removed; pages
 * inserted, deleted, moved, divided, copied with their text boxes and refused past the trial's eight; a selection cut on one
 * page and pasted on another through the page clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class LayersPagesCutterTest {

    @Test
    public void aSecondLayerIsWrittenOnExchangedMergedAndRemoved() {
        ExportImportTest.notebook("Layers", Color.RED);
        ActivityController<NotebookContentActivity> controller = NotebookContentTest.open("Layers");
        NotebookContentActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_layer_add);
        assertEquals(2, activity.notebook.getNumberOfLayers());
        // The added layer gets focus, so the stroke below goes onto layer 2.
        assertEquals(2, activity.notebook.getLayerInFocus());
        NotebookContentTest.stroke(activity);
        // The screen point at half the view width and 60 down, mapped to page 1; the stroke's ink
        // is checked there.
        int x = (int) activity.notebookContentView.getXOnPage(1, activity.notebookContentView.getWidth() / 2.0f, 60);
        int y = (int) activity.notebookContentView.getYOnPage(1, activity.notebookContentView.getWidth() / 2.0f, 60);

        shadowOf(activity).clickMenuItem(R.id.notebookcontent_exchangelayers);
        NotebooksBoardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(NotebookContentTest.inked(NotebookContentTest.layer("Layers", 1, 1).getPixel(x, y)));
        // After the confirmed exchange, the ink is on layer 1 and the red fill is on layer 2.
        assertEquals(Color.RED, NotebookContentTest.layer("Layers", 1, 2).getPixel(x, y));

        shadowOf(activity).clickMenuItem(R.id.notebookcontent_mergelayers_1_2_1_2);
        assertEquals(Color.RED, NotebookContentTest.layer("Layers", 1, 1).getPixel(100, 150));
        // After merging, layer 1 still shows red there and layer 2 is empty at that pixel.
        assertEquals(Color.TRANSPARENT, NotebookContentTest.layer("Layers", 1, 2).getPixel(100, 150));

        shadowOf(activity).clickMenuItem(R.id.notebookcontent_layer_remove);
        NotebooksBoardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The screen is taken down before the layer count is read back from storage.
        controller.pause().stop().destroy();
        assertEquals(1, new Notebook(RuntimeEnvironment.getApplication(), "", "Layers").getNumberOfLayers());
    }

    @Test
    public void pagesAreInsertedDeletedMovedDividedCopiedAndTheNinthRefused() {
        Notebook notebook = ExportImportTest.notebook("Pages", Color.RED, Color.GREEN, Color.BLUE);
        // The text box belongs to page 3, the blue one, and is followed through the moves below.
        assertTrue(notebook.writeTextToFile("Box", 3, 1) && notebook.writeBoxToFile(new float[] { 0.1f, 0.1f, 0.5f, 0.5f }, 3, 1));
        NotebookContentActivity activity = NotebookContentTest.open("Pages").get();
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_page_insert_before);
        assertEquals(4, activity.notebook.getNumberOfPages());
        assertEquals(Color.TRANSPARENT, ExportImportTest.pixel("Pages", 1));
        // Inserting before page 1 gives a blank page 1 and shifts red to page 2.
        assertEquals(Color.RED, ExportImportTest.pixel("Pages", 2));
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_page_delete);
        NotebooksBoardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, activity.notebook.getNumberOfPages());
        // Deleting the focused new page brings red back to page 1.
        assertEquals(Color.RED, ExportImportTest.pixel("Pages", 1));

        shadowOf(activity).clickMenuItem(R.id.notebookcontent_page_forward);
        NotebookContentTest.draw(activity);
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_page_move_forward);
        assertEquals(Color.BLUE, ExportImportTest.pixel("Pages", 2));
        assertEquals(Color.GREEN, ExportImportTest.pixel("Pages", 3));
        // From page 2 (green), moving forward swaps it with blue, and focus goes along to page 3.
        assertEquals(3, activity.notebook.getPageInFocus());

        shadowOf(activity).clickMenuItem(R.id.notebookcontent_page_divide_horizontally);
        NotebooksBoardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, activity.notebook.getNumberOfPages());
        assertEquals(Color.GREEN, NotebookContentTest.layer("Pages", 3, 1).getPixel(100, 75));
        assertEquals(Color.TRANSPARENT, NotebookContentTest.layer("Pages", 3, 1).getPixel(100, 225));
        assertEquals(Color.TRANSPARENT, NotebookContentTest.layer("Pages", 4, 1).getPixel(100, 75));
        // Page 3 keeps the top half in place, and page 4 gets the bottom half at the same height,
        // each with the other half empty.
        assertEquals(Color.GREEN, NotebookContentTest.layer("Pages", 4, 1).getPixel(100, 225));

        shadowOf(activity).clickMenuItem(R.id.notebookcontent_page_backward);
        NotebookContentTest.draw(activity);
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_page_copy);
        assertEquals(Color.BLUE, ExportImportTest.pixel("Pages", 3));
        assertEquals("Box", new Notebook(activity, "", "Pages").readTextFromFile(3, 1));
        // Page 2 is blue and has carried the text box since the move. Its copy lands at page 3
        // with the text and the box's third value, 0.5.
        assertEquals(0.5f, new Notebook(activity, "", "Pages").readBoxFromFile(3, 1)[2], 0.001f);

        for (int i = 0; i < 4; i++)
            shadowOf(activity).clickMenuItem(R.id.notebookcontent_insert_after);
        // From five pages, four inserts would make nine, but the count stays at eight and no
        // page9.png is written.
        assertEquals(8, activity.notebook.getNumberOfPages());
        assertEquals(8, new Notebook(RuntimeEnvironment.getApplication(), "", "Pages").getNumberOfPages());
        assertFalse(new File(ExternalStorage.getAppDirectory(activity), "Pages" + File.separator + "page9.png").exists());
    }

    @Test
    public void aCutSelectionIsPastedOnAnotherPageByAOneTimeCutter() {
        // With a one-time cutter, the screen goes back to pencil mode after the cut, as checked
        // below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("one_time_cutter", true).commit();
        ExportImportTest.notebook("Cutter", Color.TRANSPARENT, Color.TRANSPARENT);
        ActivityController<NotebookContentActivity> controller = NotebookContentTest.open("Cutter");
        NotebookContentActivity activity = controller.get();
        NotebookContentView view = activity.notebookContentView;
        NotebookContentTest.stroke(activity);
        float middle = view.getWidth() / 2.0f;
        int x = (int) view.getXOnPage(1, middle, 60), y = (int) view.getYOnPage(1, middle, 60);
        // Page coordinates of the selection's top left corner, rounded down, so the paste offset
        // can be worked out.
        int left = (int) Math.floor(view.getXOnPage(1, middle - 60, 30)), top = (int) Math.floor(view.getYOnPage(1, middle - 60, 30));
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_cutter);
        // Drags a 120 by 60 screen rectangle around the stroke's point at (middle, 60).
        NotebookContentTest.drag(activity, middle - 60, 30, middle + 60, 90);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notebookcontent_cutter_buttons).getVisibility());
        activity.findViewById(R.id.notebookcontent_cutter_cut).performClick();
        assertEquals(Color.TRANSPARENT, view.getPageBitmap(1, false, false).getPixel(x, y));
        // The mode is read only after the main looper has run what was posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotebookContentActivity.Mode.Pencil, activity.mode);

        shadowOf(activity).clickMenuItem(R.id.notebookcontent_page_forward);
        NotebookContentTest.draw(activity);
        assertEquals(2, activity.notebook.getPageInFocus());
        int left2 = (int) Math.floor(view.getXOnPage(2, 20, 150)), top2 = (int) Math.floor(view.getYOnPage(2, 20, 150));
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_cutter);
        NotebookContentTest.drag(activity, 20, 150, 80, 200);
        // Pastes the cut selection at the top left of the new rectangle on page 2.
        activity.findViewById(R.id.notebookcontent_cutter_insert).performClick();
        UUID uuid = UUID.randomUUID();
        view.setTextClipboard(uuid, new SpannableStringBuilder("Clipped"));
        // The text clipboard is set just before the screen is taken down, and is expected back
        // after reopening.
        controller.pause().stop().destroy();

        assertEquals(Color.TRANSPARENT, NotebookContentTest.layer("Cutter", 1, 1).getPixel(x, y));
        // The ink keeps its offset from the selection corner: x - left from the cut corner becomes
        // the same offset from left2, and likewise for y.
        assertTrue(NotebookContentTest.inked(NotebookContentTest.layer("Cutter", 2, 1).getPixel(x - left + left2, y - top + top2)));
        activity = NotebookContentTest.open("Cutter").get();
        assertEquals(uuid, activity.notebookContentView.getTextClipboardUUID());
        assertEquals("Clipped", activity.notebookContentView.getTextClipboardEditable().toString());
    }
}
