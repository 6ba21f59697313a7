/*
 * Robolectric tests that start the notebooks board through the app's launcher intent, with
 * notebooks and folders written to disk beforehand, then drive it through taps, menu entries and
 * dialog buttons and check the grid, the preferences and the files. Each helper runs the main
 * looper until it is idle after acting, so work posted by the board has run before the next
 * assertion. The static helpers tap, menu, clickDialogButton, picker and pick are shared with
 * other test classes. A picker registered in the package manager and an answer delivered to the
 * screen that asked let the file-choosing paths run without a real device.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The notebooks board as LectureNotes starts it, with the notebooks and folders on
 * disk, the trial limit, deleting and opening notebooks, the tunnels and the page-set dialog of a
 * PDF import (the screens its menu opens: CreateChangeTest).
 */
@RunWith(RobolectricTestRunner.class)
public class NotebooksBoardTest {
    /**
     * The Robolectric application context, which each test uses for notebooks, preferences and
     * file paths.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The private "LectureNotes" preferences, where the board keeps its open folder, the recently
     * opened list and the keys it hands to the screens it starts.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The notebooks live under the external app directory, so external storage is reported as
        // mounted before anything is written or read.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        prefs = context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);
    }

    /**
     * Starts the app the way the launcher does and fails the test unless the first screen is the
     * board, so later casts are safe.
     */
    private NotebooksBoardActivity board() throws Exception {
        Activity activity = Start.start(Start.launcherIntent());
        assertTrue(activity instanceof NotebooksBoardActivity);
        return (NotebooksBoardActivity) activity;
    }

    /**
     * The board's grid of covers; the list-view appearance uses another view, so this only serves
     * the grid tests.
     */
    private static GridView grid(Activity board) {
        return (GridView) board.findViewById(R.id.notebooksboard_gridview);
    }

    /**
     * Clicks the cover at the given position, with that position also passed as the item id,
     * through the grid's own click listener.
     */
    static void tap(Activity board, int position) {
        GridView grid = grid(board);
        // A fresh view from the adapter is enough because the click listener reads the position,
        // not the view's state.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Runs what the click posted, such as a started screen or a rebuilt grid, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the board's menu handler directly with a stand-alone item of that id, so the entry
     * runs whether or not the built menu would show it.
     */
    static void menu(Activity board, int id) {
        board.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button of the most recently shown AlertDialog; which is one of the
     * DialogInterface.BUTTON_ constants.
     */
    static void clickDialogButton(int which) {
        // Fails at once when no dialog was shown, instead of with a null pointer inside getButton.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves a path relative to the app's external directory, where each notebook and folder has
     * its own directory.
     */
    private File appFile(String relative) {
        return new File(ExternalStorage.getAppDirectory(context), relative);
    }

    /**
     * One folder at the root and one notebook in it, plus a notebook at the root: the root view
     * shows two covers, the folder first.
     */
    @Test
    public void boardShowsTheFoldersAndNotebooksOnDiskAndAFolderOpensAndCloses() throws Exception {
        new Folder(context, "Term").writeXMLFile();
        new Notebook(context, "", "Lecture").writeXMLFile();
        new Notebook(context, "Term", "Exercises").writeXMLFile();
        NotebooksBoardActivity board = board();

        // Exercises is inside Term, so the root grid counts only the Term folder and the Lecture
        // notebook.
        assertEquals(2, grid(board).getAdapter().getCount());
        assertTrue(grid(board).getAdapter().getItem(0) instanceof FolderCoverView);
        assertTrue(grid(board).getAdapter().getItem(1) instanceof NotebookCoverView);

        // Tapping the folder stores its name as the open folder and shows only its one notebook.
        tap(board, 0);
        assertEquals("Term", prefs.getString("NotebooksBoard:folder", null));
        assertEquals(1, grid(board).getAdapter().getCount());
        assertTrue(grid(board).getAdapter().getItem(0) instanceof NotebookCoverView);

        // Back leaves the folder: the stored folder becomes the empty string for the root, and
        // both root covers return.
        board.onBackPressed();
        assertEquals("", prefs.getString("NotebooksBoard:folder", null));
        assertEquals(2, grid(board).getAdapter().getCount());
    }

    /**
     * The general settings decide the cover type and the label of the export entry in a notebook's
     * long-press menu.
     */
    @Test
    public void theAppearanceSettingsShowTheNameOrAMiniIconAndTheNotebookExportIsLabelledAsSuch() throws Exception {
        new Notebook(context, "", "Lecture").writeXMLFile();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // commit rather than apply, so the board started next reads the values already written.
        settings.edit().putBoolean("notebooks_board_display_name", true).putString("app_name_for_general_export", "Mail").commit();
        NotebooksBoardActivity board = board();
        GridView grid = grid(board);
        // With the name display on, each grid cell is a cover that carries the notebook's name.
        assertTrue(grid.getAdapter().getView(0, null, grid) instanceof CoverWithNameView);
        // A long press opens the notebook's popup menu; its general export entry takes the app
        // name from the setting, giving "Export to Mail".
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("Export to Mail", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.notebooksboard_notebook_popup_export_general).getTitle().toString());

        // Appearance "2" with mini icons switches the board to a list whose rows carry a small
        // icon.
        settings.edit().putString("notebooks_board_appearance", "2").putBoolean("notebooks_board_display_mini_icons", true).commit();
        // A second board is started so it reads the changed settings; its list, not the grid,
        // holds the notebooks.
        ListView list = (ListView) board().findViewById(R.id.notebooksboard_listview);
        // getCompoundDrawablesRelative()[0] is the start drawable, where the mini icon sits in
        // front of the name.
        assertNotNull(((TextView) list.getAdapter().getView(0, null, list)).getCompoundDrawablesRelative()[0]);
    }

    /**
     * Two notebooks already exist, which is the trial version's limit, so both ways of creating a
     * notebook must refuse a third.
     */
    @Test
    public void aThirdNotebookIsRefusedByTheTrialVersion() throws Exception {
        new Notebook(context, "", "One").writeXMLFile();
        new Notebook(context, "", "Two").writeXMLFile();
        NotebooksBoardActivity board = board();
        // The plain and the quick new-notebook entries are each checked against the same limit.
        for (int id : new int[] {R.id.notebooksboard_new_notebook, R.id.notebooksboard_new_quick_notebook}) {
            menu(board, id);
            // No new-notebook screen is started; the board shows its communication dialog instead.
            assertNull(shadowOf(board).getNextStartedActivity());
            assertNotNull(board.communicationShown);
            // OK closes the dialog and the board clears its reference to it, so the second pass
            // starts from the same state.
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertNull(board.communicationShown);
        }
        // Neither refused attempt leaves a notebook directory named Notebook behind.
        assertFalse(appFile("Notebook").exists());
    }

    /** A document picker, as a device has one, for the file choosers that the screens open. */
    static void picker() throws Exception {
        // An activity of another package that answers ACTION_GET_CONTENT for openable data of any
        // type, so the board's file choosers find something to start.
        ComponentName picker = new ComponentName("org.example.files", Activity.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        // The filter carries the default and openable categories along with a wildcard type, so a
        // chooser asking for openable content of any type resolves to it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addDataType("*/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, filter);
    }

    /** The picker's answer to the chooser that the screen opened last. */
    static void pick(Activity screen, Uri uri) {
        // The chooser is taken from the started-activity queue, so pick must follow the call that
        // opened it, with nothing started in between.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The picked URI comes back as the data of a RESULT_OK intent, as a real document picker
        // returns it.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A ZIP with a notebook.xml in each notebook's directory, as the board's exports write them. */
    private Uri zip(String... notebooks) throws Exception {
        // The file is named after the number of notebooks, so archives of different sizes in one
        // test do not overwrite each other: zip("Three") is 1.zip, zip("One", "Two") is 2.zip.
        File zip = new File(context.getCacheDir(), notebooks.length + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String notebook : notebooks) {
                out.putNextEntry(new ZipEntry(notebook + "/notebook.xml"));
                // Every entry copies the notebook.xml of One, so a notebook named One must already
                // be on disk; only the directory name differs between entries.
                out.write(Files.readAllBytes(appFile("One/notebook.xml").toPath()));
            }
        }
        return Uri.fromFile(zip);
    }

    /** The trial version's dialog is shown, and nothing was started. */
    private void assertRefusedByTheTrialVersion(Activity board) {
        // Nothing was started, so no import screen ran before the refusal.
        assertNull(shadowOf(board).getNextStartedActivity());
        // The message is the trial limit message formatted with 2, the number of notebooks the
        // trial allows.
        assertEquals(context.getString(R.string.notebooksboard_add_notebook_trialversion_message, 2),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * With two notebooks on the board, both an import and a restore that bring new notebooks must
     * be refused, while an import of notebooks already present is allowed.
     */
    @Test
    public void aZIPOrBackupThatWouldPassTwoNotebooksIsRefusedByTheTrialVersion() throws Exception {
        new Notebook(context, "", "One").writeXMLFile();
        new Notebook(context, "", "Two").writeXMLFile();
        picker();
        NotebooksBoardActivity board = board();
        menu(board, R.id.notebooksboard_import_notebook_or_folder);
        // One new notebook, Three, would make three notebooks, so the import is refused.
        pick(board, zip("Three"));
        assertRefusedByTheTrialVersion(board);
        // The restore first asks for confirmation; OK opens the file chooser.
        menu(board, R.id.notebooksboard_restore_board);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The restore holds One, Two and Three inside the folder Term: Three is new and would pass
        // the limit, so it is refused as well.
        pick(board, zip("One", "Two", "Term/Three"));
        assertRefusedByTheTrialVersion(board);
        // Both refusals leave the count at two.
        assertEquals(2, Notebook.getNumberOfNotebooks(context));

        // notebooks already on the board come in again
        menu(board, R.id.notebooksboard_import_notebook_or_folder);
        // One and Two are already on the board, so this archive adds no notebook and the board
        // starts its ZIP importer instead of refusing.
        pick(board, zip("One", "Two"));
        // The importer is run to its end and must finish with RESULT_OK, after which the count is
        // still two.
        Intent importer = shadowOf(board).getNextStartedActivity();
        assertEquals(Activity.RESULT_OK, ExportImportTest.result(ExportImportTest.run(NotebooksBoardImportZIPActivity.class, importer)));
        assertEquals(2, Notebook.getNumberOfNotebooks(context));
    }

    /**
     * In trash mode a tap on a cover asks to delete the notebook, and OK removes its directory and
     * its cover.
     */
    @Test
    public void aNotebookIsDeletedInTrashMode() throws Exception {
        new Notebook(context, "", "Lecture").writeXMLFile();
        NotebooksBoardActivity board = board();
        // The trash entry switches the taps to deleting; the tap below would otherwise open the
        // notebook.
        menu(board, R.id.notebooksboard_trash);
        tap(board, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(appFile("Lecture").exists());
        assertEquals(0, grid(board).getAdapter().getCount());
    }

    /**
     * Tapping a notebook opens its content screen through preference keys, not intent extras, and
     * puts it first in the recently opened list.
     */
    @Test
    public void aNotebookOpensItsContentScreenAndIsOpenedRecently() throws Exception {
        new Notebook(context, "", "Lecture").writeXMLFile();
        NotebooksBoardActivity board = board();
        tap(board, 0);
        Intent intent = shadowOf(board).getNextStartedActivity();
        assertEquals(NotebookContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", prefs.getString("NotebookContent:path", null));
        assertEquals("Lecture", prefs.getString("NotebookContent:name", null));
        // openedRecently0 is the first slot of the recently opened list.
        assertEquals("Lecture", prefs.getString("NotebooksBoard:openedRecently0", null));
    }

    /**
     * A tunnel is a request, stored in the preferences, to open a notebook's content screen when
     * the board resumes; it must open the screen only once.
     */
    @Test
    public void aTunnelOpensItsScreenOnce() throws Exception {
        NotebooksBoardActivity board = board();
        // The keys are written after the board has started, so only the onResume calls below can
        // see them.
        prefs.edit().putString("NotebookContent:path", "").putString("NotebookContent:name", "Lecture").putBoolean("NotebookContent:tunnel", true).commit();
        // onResume is called directly to simulate returning to the board.
        board.onResume();
        assertEquals(NotebookContentActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        // The board clears the tunnel flag when it follows it; the default true in the read would
        // fail the test if the key were missing.
        assertFalse(prefs.getBoolean("NotebookContent:tunnel", true));
        // A second resume finds the flag cleared and starts nothing.
        board.onResume();
        assertNull(shadowOf(board).getNextStartedActivity());
    }

    /**
     * The recent list holds A, Gone and B, where no notebook named Gone exists.
     */
    @Test
    public void theNotebooksOpenedRecentlyFollowRenamesAndDeletes() throws Exception {
        NotebooksBoardActivity board = board();
        new Notebook(context, "", "A").writeXMLFile();
        new Notebook(context, "", "B").writeXMLFile();
        // With slots 0 to 2 holding A, Gone and B, the update drops Gone and moves B up, leaving
        // A, B and an empty third slot.
        prefs.edit().putString("NotebooksBoard:openedRecently0", "A").putString("NotebooksBoard:openedRecently1", "Gone")
                .putString("NotebooksBoard:openedRecently2", "B").commit();
        // The one-argument update checks every entry against the notebooks on disk.
        NotebooksBoardActivity.updateOpenedRecently(board);
        assertEquals("B", prefs.getString("NotebooksBoard:openedRecently1", null));
        assertEquals("", prefs.getString("NotebooksBoard:openedRecently2", null));
        // The notebook is renamed on disk first; the update with old and new name then rewrites
        // the matching entry, so slot 1 changes from B to C.
        new Notebook(context, "", "B").setName("C");
        NotebooksBoardActivity.updateOpenedRecently(board, "B", "C");
        assertEquals("C", prefs.getString("NotebooksBoard:openedRecently1", null));
    }

    /**
     * The page-set dialog of a PDF import either sends the chosen pages to the renderer or, when
     * cancelled, deletes the notebook made for the import.
     */
    @Test
    public void thePageSetDialogImportsTheChosenPagesOrDeletesTheNewNotebook() throws Exception {
        new Notebook(context, "", "Paper").writeXMLFile();
        NotebooksBoardActivity board = board();
        // The import screen's keys name the notebook that receives the pages, Paper at the root.
        prefs.edit().putString(NotebookImportPDFActivity.PATH, "").putString(NotebookImportPDFActivity.NAME, "Paper").commit();
        Uri pdf = Uri.fromFile(appFile("pdf.pdf"));

        // The dialog is built directly for a PDF of nine pages; the file behind the URI is never
        // read in this test.
        NotebooksBoardActivity._1ChoosePageSetDialog dialog = new NotebooksBoardActivity._1ChoosePageSetDialog(board, false, null, 9, pdf);
        // Typing a page set selects the subset option.
        dialog.subsetValue.setText("7,1-3");
        assertTrue(dialog.subset.isChecked());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent render = shadowOf(board).getNextStartedActivityForResult().intent;
        assertEquals("com.cydario.pdfview.action.RENDER_PAGES", render.getAction());
        // The set 7,1-3 is expanded and sorted to 1, 2, 3, 7, and its size, 4, is stored as the
        // number of pages to import.
        assertArrayEquals(new int[] {1, 2, 3, 7}, render.getIntArrayExtra("PAGE_SET"));
        assertEquals(4, prefs.getInt(NotebookImportPDFActivity.NUMBER_OF_PAGES, 0));
        // the rendered pages go to the import screen
        shadowOf(board).receiveResult(render, Activity.RESULT_OK, null);
        assertEquals(NotebookImportPDFActivity.class.getName(), shadowOf(board).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A second dialog for the same notebook tests the cancel path.
        dialog = new NotebooksBoardActivity._1ChoosePageSetDialog(board, false, null, 9, pdf);
        // 3-x is no valid page set, so the dialog falls back to importing all pages.
        dialog.subsetValue.setText("3-x");
        assertTrue(dialog.all.isChecked());
        // Cancel removes the Paper notebook that was created for this import.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(appFile("Paper").exists());
    }
}
