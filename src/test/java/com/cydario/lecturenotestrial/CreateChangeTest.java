package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * J12-J15: the screens that create and change notebooks and folders, started as the board starts
 * them (their inputs in the "LectureNotes" preferences under "Screen:field"), and used through
 * their action bar items.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateChangeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs = context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);
    }

    private <T extends Activity> T start(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Clicks an item of the screen's action bar, as the user does. */
    private static void click(Activity activity, int id) {
        activity.getActionBar().getCustomView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File appFile(String relative) {
        return new File(ExternalStorage.getAppDirectory(context), relative);
    }

    @Test
    public void newNotebookIsWrittenWithNamePaperAndCover() {
        int cover = 0xff2060c0;
        prefs.edit().putString("NewNotebook:path", "").putString("NewNotebook:name", "Lecture")
                .putInt("NewNotebook:paperWidth", 1000).putInt("NewNotebook:paperHeight", 1400)
                .putInt("NewNotebook:paperPattern", 2).putInt("NewNotebook:coverStyle", 1)
                .putInt("NewNotebook:coverColor", cover).commit();
        NewNotebookActivity activity = start(NewNotebookActivity.class);
        click(activity, R.id.newnotebook_create);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(appFile("Lecture/notebook.xml").isFile());
        assertEquals("Lecture", prefs.getString("NotebooksBoard:justClosed", null));
        Notebook notebook = new Notebook(context, "", "Lecture");
        assertEquals(1000, notebook.getPaperWidth());
        assertEquals(1400, notebook.getPaperHeight());
        assertEquals(Notebook.PaperPattern.Checkered, notebook.getPaperPattern());
        assertEquals(Notebook.CoverStyle.Unicolor, notebook.getCoverStyle());
        assertEquals(cover, notebook.getCoverColor());
    }

    @Test
    public void emptyOrTakenNamesAreRefused() {
        new Notebook(context, "", "Lecture").writeXMLFile();
        for (String name : new String[] {"", "..", "a/b", "Lecture"}) {
            prefs.edit().putString("NewNotebook:name", name).commit();
            NewNotebookActivity activity = start(NewNotebookActivity.class);
            click(activity, R.id.newnotebook_create);
            assertFalse(name, activity.isFinishing());
        }
        prefs.edit().putString("NewFolder:name", "Lecture").commit();
        NewFolderActivity newFolder = start(NewFolderActivity.class);
        click(newFolder, R.id.newfolder_create);
        assertFalse(newFolder.isFinishing());
        assertFalse(appFile("Lecture/" + Folder.getXMLFilename()).exists());

        // A notebook's own name is no conflict when it keeps it; another notebook's name is.
        new Notebook(context, "", "Seminar").writeXMLFile();
        assertFalse(changeNotebook("Lecture", "Seminar").isFinishing());
        assertTrue(changeNotebook("Lecture", "Lecture").isFinishing());
    }

    private ChangeNotebookActivity changeNotebook(String oldName, String name) {
        prefs.edit().putString("ChangeNotebook:oldPath", "").putString("ChangeNotebook:oldName", oldName)
                .putString("ChangeNotebook:path", "").putString("ChangeNotebook:name", name)
                .putInt("ChangeNotebook:paperWidth", 1280).putInt("ChangeNotebook:paperHeight", 1811).commit();
        ChangeNotebookActivity activity = start(ChangeNotebookActivity.class);
        click(activity, R.id.changenotebook_change);
        return activity;
    }

    /** Back leaves an unchanged notebook at once; after a change it asks first. */
    @Test
    public void changedSettingsAskBeforeBeingDropped() {
        new Notebook(context, "", "Lecture").writeXMLFile();
        prefs.edit().putString("ChangeNotebook:oldPath", "").putString("ChangeNotebook:oldName", "Lecture")
                .putString("ChangeNotebook:path", "").putString("ChangeNotebook:name", "Lecture")
                .putInt("ChangeNotebook:paperPattern", 0).commit();
        ChangeNotebookActivity unchanged = start(ChangeNotebookActivity.class);
        back(unchanged);
        assertTrue(unchanged.isFinishing());

        ChangeNotebookActivity changed = start(ChangeNotebookActivity.class);
        changed.findViewById(R.id.changenotebook_paper_ruled).performClick();
        back(changed);
        assertFalse(changed.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quickNotebookIsCreatedFromTheStoredDefaults() {
        ChangeQuickNotebookActivity defaults = start(ChangeQuickNotebookActivity.class);
        ((EditText) defaults.findViewById(R.id.changequicknotebook_paper_width)).setText("900");
        click(defaults, R.id.changequicknotebook_change);
        assertTrue(defaults.isFinishing());
        assertEquals(900, prefs.getInt("NewQuickNotebook:paperWidth", 0));

        NewQuickNotebookActivity quick = start(NewQuickNotebookActivity.class);
        assertTrue(quick.isFinishing());
        assertTrue(prefs.getBoolean("NotebookContent:tunnel", false));
        String name = prefs.getString("NotebookContent:name", "");
        assertTrue(appFile(name + "/notebook.xml").isFile());
        assertEquals(900, new Notebook(context, "", name).getPaperWidth());
    }

    @Test
    public void notebookIsRenamedAndMovedToAFolder() {
        new Notebook(context, "", "Lecture").writeXMLFile();
        new Folder(context, "", "Physics").writeXMLFile();
        prefs.edit().putString("ChangeNotebook:oldPath", "").putString("ChangeNotebook:oldName", "Lecture")
                .putString("ChangeNotebook:path", "Physics").putString("ChangeNotebook:name", "Optics")
                .putInt("ChangeNotebook:paperWidth", 1280).putInt("ChangeNotebook:paperHeight", 1811).commit();
        ChangeNotebookActivity activity = start(ChangeNotebookActivity.class);
        click(activity, R.id.changenotebook_change);

        assertTrue(activity.isFinishing());
        assertFalse(appFile("Lecture").exists());
        assertTrue(appFile("Physics/Optics/notebook.xml").isFile());
    }

    @Test
    public void folderIsCreatedAndRenamed() {
        prefs.edit().putString("NewFolder:path", "").putString("NewFolder:name", "Physics").commit();
        NewFolderActivity newFolder = start(NewFolderActivity.class);
        click(newFolder, R.id.newfolder_create);
        assertTrue(newFolder.isFinishing());
        assertTrue(Folder.isFolder(context, "", "Physics"));

        prefs.edit().putString("ChangeFolder:oldPath", "").putString("ChangeFolder:oldName", "Physics")
                .putString("ChangeFolder:path", "").putString("ChangeFolder:name", "Chemistry").commit();
        ChangeFolderActivity changeFolder = start(ChangeFolderActivity.class);
        click(changeFolder, R.id.changefolder_change);
        assertTrue(changeFolder.isFinishing());
        assertFalse(Folder.isFolder(context, "", "Physics"));
        assertTrue(Folder.isFolder(context, "", "Chemistry"));
    }
}
