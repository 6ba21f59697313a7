/*
 * Drives the board's menu and item popups to open the screens that create and change notebooks and
 * folders, then fills their fields and presses their action bar items as a user would. The helpers
 * chain into one path: board() starts the board, menu() or popup() makes it ask for a screen,
 * follow() builds that screen from the exact intent the board started for a result, and type(),
 * click(), touch() and back() act on it. Each acting helper ends with idle(), so posted work has
 * run before the next assertion. Outcomes are read from files under the app directory, from the
 * "LectureNotes" preferences and from each screen's finishing state and result code.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The screens that create and change notebooks and folders, opened from the board's menu
 * and popups as the app opens them, and used through their views and action bar items.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateChangeTest {
    /**
     * Every notebook and folder the tests create lives under this application's app directory,
     * which appFile() resolves against.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The same preferences file the screens write to, so keys such as
        // "NotebooksBoard:justClosed" can be read back after a screen finishes.
        prefs = context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);
    }

    /**
     * Runs every task queued on the main looper, so clicks, text changes and dialogs have taken
     * effect before the test looks at the result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NotebooksBoardActivity board() throws Exception {
        // The cast fails at once if the launcher intent leads to any screen other than the board.
        return (NotebooksBoardActivity) Start.start(Start.launcherIntent());
    }

    private static void menu(Activity board, int id) {
        // Calls the board's handler directly with a menu item that carries only the id, which is
        // what a tap on that options item delivers.
        board.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    private static GridView grid(Activity board) {
        return (GridView) board.findViewById(R.id.notebooksboard_gridview);
    }

    /** Long-presses the board's item at the position and picks the entry of its popup. */
    static void popup(Activity board, int position, int id) {
        GridView grid = grid(board);
        // The item view is built fresh from the adapter, and the position is passed both as
        // position and as row id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(position, null, grid), position, position);
        // The latest popup is the one this long press has just shown.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // findItem looks the entry up by id, so the id must belong to the popup that this kind of
        // item shows.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
    }

    /** Starts the screen that the board has just asked for, with the board's intent. */
    private static <T extends Activity> T follow(Activity board, Class<T> screen) {
        // Takes the next queued start-for-result from the board; asserting the class name makes a
        // wrong screen fail here instead of at a later, more confusing assertion.
        Intent intent = shadowOf(board).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume with the board's intent, so it
        // reads the same extras the board put in.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks an item of the screen's action bar. */
    private static void click(Activity activity, int id) {
        // The screens' create, change and similar buttons sit in the action bar's custom view
        // rather than in an options menu, so they are found there by id.
        activity.getActionBar().getCustomView().findViewById(id).performClick();
        idle();
    }

    /**
     * setText goes through the field's text watchers, just as typing would, so screens that
     * validate or track changes see it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    /**
     * Searches the view tree depth first and returns the first ListView that already has an
     * adapter, or null if there is none.
     */
    private static ListView list(View view) {
        // A ListView without an adapter is not returned; the search goes on into its children and
        // siblings.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = list(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }

    /** A notebook on the board as NewNotebookActivity leaves one, with its paper set. */
    private void notebook(String name) {
        // The path "" puts the notebook at the top of the board, not inside a folder.
        Notebook notebook = new Notebook(context, "", name);
        // Paper of 1280 x 1811 pixels with a plain pattern, so later tests can tell a changed
        // setting (such as ruled paper) from this starting state.
        notebook.setPaperProperties(1280, 1811, Notebook.PaperPattern.Plain, 0.5f, 0xfffffff0, 0xff0000ff);
        notebook.writeXMLFile();
    }

    private File appFile(String relative) {
        return new File(ExternalStorage.getAppDirectory(context), relative);
    }

    @Test
    public void newNotebookIsWrittenWithNamePaperAndCover() throws Exception {
        NotebooksBoardActivity board = board();
        menu(board, R.id.notebooksboard_new_notebook);
        NewNotebookActivity activity = follow(board, NewNotebookActivity.class);
        type(activity, R.id.newnotebook_name, "Lecture");
        type(activity, R.id.newnotebook_paper_width, "1000");
        type(activity, R.id.newnotebook_paper_height, "1400");
        activity.findViewById(R.id.newnotebook_paper_checkered).performClick();
        // A long press on the cover preview opens the cover dialog, which becomes the latest
        // dialog read on the next line.
        activity.findViewById(R.id.newnotebook_notebook_cover_view).performLongClick();
        AlertDialog cover = (AlertDialog) ShadowDialog.getLatestDialog();
        cover.findViewById(R.id.notebookcover_unicolor).performClick();
        // The positive button applies the unicolor choice; cancelling would leave the cover as it
        // was.
        cover.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(activity, R.id.newnotebook_create);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(appFile("Lecture/notebook.xml").isFile());
        assertEquals("Lecture", prefs.getString("NotebooksBoard:justClosed", null));
        // A fresh Notebook reads notebook.xml back, so the checks below test what was written to
        // disk, not what the screen held in memory.
        Notebook notebook = new Notebook(context, "", "Lecture");
        assertEquals(1000, notebook.getPaperWidth());
        assertEquals(1400, notebook.getPaperHeight());
        assertEquals(Notebook.PaperPattern.Checkered, notebook.getPaperPattern());
        assertEquals(Notebook.CoverStyle.Unicolor, notebook.getCoverStyle());
        // the board, in front again, shows it
        board.onResume();
        idle();
        // One item: the single notebook just created.
        assertEquals(1, grid(board).getAdapter().getCount());
    }

    /** With "Select colours as RGB" ticked the wheel gives way to red, green and blue pickers, and their pick is saved. */
    @Test
    public void paperColorPickedAsRGBIsSaved() throws Exception {
        // The app's settings live in the default preferences, apart from the "LectureNotes" file
        // the screens use for their own state.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("select_colors_rgb", true).commit();
        // A known starting colour, so each ramp touch changes one channel and leaves the others as
        // they were.
        prefs.edit().putInt("NewNotebook:paperColor", 0xfffffff0).commit();
        NotebooksBoardActivity board = board();
        menu(board, R.id.notebooksboard_new_notebook);
        NewNotebookActivity activity = follow(board, NewNotebookActivity.class);
        // GONE rather than INVISIBLE: the wheel takes no room while the red, green and blue
        // pickers are shown.
        assertEquals(View.GONE, activity.findViewById(R.id.newnotebook_paper_color_picker).getVisibility());
        type(activity, R.id.newnotebook_name, "Lecture");
        // the middle of the red ramp and the foot of the blue one (200 px high, 9.9 px margins)
        touch(activity.findViewById(R.id.newnotebook_paper_color_picker_red), 100);
        touch(activity.findViewById(R.id.newnotebook_paper_color_picker_blue), 190);
        click(activity, R.id.newnotebook_create);

        assertTrue(activity.isFinishing());
        // Starting from the stored 0xfffffff0, the red touch at mid-height gives red 0x80, the
        // blue touch at the foot gives blue 0x00, and green keeps 0xff, which makes 0xff80ff00.
        assertEquals(0xff80ff00, new Notebook(context, "", "Lecture").getPaperColor());
    }

    /**
     * Sends a press and a release at x = 30 and the given y; the picker is expected to take its
     * value from these touch positions.
     */
    private static void touch(View picker, float y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 30, y, 0));
        idle();
    }

    @Test
    public void emptyDotSlashOrTakenNamesAreRefused() throws Exception {
        // A notebook "Lecture" and a folder "Term" are written first, so the names they hold are
        // taken when the screens check.
        notebook("Lecture");
        new Folder(context, "Term").writeXMLFile();
        NotebooksBoardActivity board = board();
        // The empty name, "..", a name with a slash, and the taken name "Lecture"; each must keep
        // the screen open.
        for (String name : new String[] {"", "..", "a/b", "Lecture"}) {
            menu(board, R.id.notebooksboard_new_notebook);
            // A refused screen stays open, so every round opens and follows a fresh screen from
            // the board.
            NewNotebookActivity activity = follow(board, NewNotebookActivity.class);
            type(activity, R.id.newnotebook_name, name);
            click(activity, R.id.newnotebook_create);
            // The name is the assertion message, so a failure shows which case was accepted.
            assertFalse(name, activity.isFinishing());
        }
        menu(board, R.id.notebooksboard_new_folder);
        NewFolderActivity newFolder = follow(board, NewFolderActivity.class);
        // "Term" is already a folder's name, so creating a folder with it must be refused too.
        type(newFolder, R.id.newfolder_name, "Term");
        click(newFolder, R.id.newfolder_create);
        assertFalse(newFolder.isFinishing());

        // A notebook keeps its own name, but may not take another notebook's.
        notebook("Seminar");
        for (String name : new String[] {"Seminar", "Lecture"}) {
            popup(board, 1, R.id.notebooksboard_notebook_popup_settings);
            ChangeNotebookActivity activity = follow(board, ChangeNotebookActivity.class);
            type(activity, R.id.changenotebook_name, name);
            click(activity, R.id.changenotebook_change);
            // This holds only when the item at position 1 is Lecture: keeping its own name
            // finishes the screen, while taking Seminar's is refused and leaves it open.
            assertEquals(name, name.equals("Lecture"), activity.isFinishing());
        }
    }

    @Test
    public void quickNotebookIsCreatedFromTheStoredDefaults() throws Exception {
        NotebooksBoardActivity board = board();
        menu(board, R.id.notebooksboard_change_quick_notebook);
        ChangeQuickNotebookActivity defaults = follow(board, ChangeQuickNotebookActivity.class);
        // Only the width is changed; the quick notebook created below must carry this 900 over.
        type(defaults, R.id.changequicknotebook_paper_width, "900");
        click(defaults, R.id.changequicknotebook_change);
        assertTrue(defaults.isFinishing());

        menu(board, R.id.notebooksboard_new_quick_notebook);
        NewQuickNotebookActivity quick = follow(board, NewQuickNotebookActivity.class);
        // The quick notebook screen finishes without any input, using the stored defaults.
        assertTrue(quick.isFinishing());
        // The screen leaves the tunnel flag and the new notebook's name in the preferences; the
        // name is then used to find its notebook.xml.
        assertTrue(prefs.getBoolean("NotebookContent:tunnel", false));
        String name = prefs.getString("NotebookContent:name", "");
        assertTrue(appFile(name + "/notebook.xml").isFile());
        assertEquals(900, new Notebook(context, "", name).getPaperWidth());
    }

    @Test
    public void notebookIsRenamedAndMovedToAFolder() throws Exception {
        // The folder makes the notebook the second item of the grid, so its popup is opened at
        // position 1.
        new Folder(context, "Physics").writeXMLFile();
        notebook("Lecture");
        NotebooksBoardActivity board = board();
        popup(board, 1, R.id.notebooksboard_notebook_popup_settings);
        ChangeNotebookActivity activity = follow(board, ChangeNotebookActivity.class);
        type(activity, R.id.changenotebook_name, "Optics");
        // Opens the dialog that lists possible target folders; its list is found by searching its
        // view tree.
        activity.findViewById(R.id.changenotebook_path_change).performClick();
        Dialog folders = ShadowDialog.getLatestDialog();
        ListView list = list(folders.getWindow().getDecorView());
        // The list's second row, which the assertions below show to be Physics.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        click(activity, R.id.changenotebook_change);

        assertTrue(activity.isFinishing());
        // After the change the old directory is gone and the notebook lives under its new name
        // inside Physics.
        assertFalse(appFile("Lecture").exists());
        assertTrue(appFile("Physics/Optics/notebook.xml").isFile());
    }

    @Test
    public void folderIsCreatedAndRenamed() throws Exception {
        NotebooksBoardActivity board = board();
        menu(board, R.id.notebooksboard_new_folder);
        NewFolderActivity newFolder = follow(board, NewFolderActivity.class);
        type(newFolder, R.id.newfolder_name, "Physics");
        click(newFolder, R.id.newfolder_create);
        assertTrue(newFolder.isFinishing());
        assertTrue(Folder.isFolder(context, "", "Physics"));

        // As above, the board has to be resumed by hand to show the folder just created.
        board.onResume();
        idle();
        // The grid's items are cover views, so a folder shows up as a FolderCoverView at position
        // 0.
        assertTrue(grid(board).getAdapter().getItem(0) instanceof FolderCoverView);
        popup(board, 0, R.id.notebooksboard_folder_popup_settings);
        ChangeFolderActivity changeFolder = follow(board, ChangeFolderActivity.class);
        type(changeFolder, R.id.changefolder_name, "Chemistry");
        click(changeFolder, R.id.changefolder_change);
        assertTrue(changeFolder.isFinishing());
        // Renaming moves the folder: the old name no longer exists and the new one does.
        assertFalse(Folder.isFolder(context, "", "Physics"));
        assertTrue(Folder.isFolder(context, "", "Chemistry"));
    }

    /** Back leaves an unchanged notebook at once; after a change it asks first. */
    @Test
    public void changedSettingsAskBeforeBeingDropped() throws Exception {
        notebook("Lecture");
        NotebooksBoardActivity board = board();
        // Lecture is the only item, at position 0.
        popup(board, 0, R.id.notebooksboard_notebook_popup_settings);
        ChangeNotebookActivity unchanged = follow(board, ChangeNotebookActivity.class);
        back(unchanged);
        assertTrue(unchanged.isFinishing());

        popup(board, 0, R.id.notebooksboard_notebook_popup_settings);
        ChangeNotebookActivity changed = follow(board, ChangeNotebookActivity.class);
        // Choosing ruled paper changes the notebook's plain pattern, which is what makes the
        // screen ask before leaving.
        changed.findViewById(R.id.changenotebook_paper_ruled).performClick();
        back(changed);
        assertFalse(changed.isFinishing());
        assertNotNull(ShadowDialog.getLatestDialog());
        // The question is asked in a dialog that is showing while the screen stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Dispatches both halves of a key press, down then up, so handling tied to either one is
     * reached.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
