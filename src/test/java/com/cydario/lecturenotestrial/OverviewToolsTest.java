/*
 * Robolectric tests for the notebook page overview and for the screens that edit custom paper
 * patterns and drawing tools. Each screen is started with the preference keys or the intent its
 * caller gives it and driven through menu entries, taps, the Back key and the latest dialog, with
 * the main looper idled after each action. Where a screen starts another, the test builds that
 * screen from the started intent, runs it, and then restarts or resumes the first one so it reads
 * the outcome. Besides the screens, the stored drawing-tool list is checked directly: its order,
 * shown flags and per-tool files, an incomplete parameter in it, and the ZIP a tool is shared as.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The page overview and the screens of custom paper patterns and drawing tools,
 * started with the keys their callers write and used through their menus, taps and dialogs; the
 * screens they hand work to (ZIP export and import, the pattern overview, the editors) run as
 * started. Under Robolectric a WebView runs no script: the paper pattern and drawing tool code is
 * handed on and stored, not drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class OverviewToolsTest {
    /**
     * The Robolectric application, used for preferences, files and string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The app's private "LectureNotes" preferences, through which the overview and the
     * new-notebook screen receive the notebook they work on.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // Notebooks and tool files are stored on external storage, which is reported as mounted
        // for each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        preferences = context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);
    }

    /** The overview as the board opens it: path, name and no page tagged. */
    private ActivityController<NotebookOverviewActivity> overview(String name) {
        // An empty tagged-page set is stored so that no tag left by an earlier run of the overview
        // carries into this one.
        preferences.edit().putString("NotebookOverview:path", "").putString("NotebookOverview:name", name)
                .putStringSet("NotebookOverview:taggedPageSet", new HashSet<String>()).commit();
        // setup runs create, start and resume; idling afterwards lets the page grid fill before
        // the test reads it.
        ActivityController<NotebookOverviewActivity> controller = Robolectric.buildActivity(NotebookOverviewActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Cast to AdapterView so the same taps work whatever adapter view the layout uses.
     */
    private static AdapterView<?> grid(Activity overview) {
        return (AdapterView<?>) overview.findViewById(R.id.notebookoverview_gridview);
    }

    /**
     * Clicks through the view's item listener with the position also used as id, then runs what
     * the click posted.
     */
    private static void tap(AdapterView<?> view, int position) {
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Goes through the shadow's menu click, so the entry is looked up in the screen's own options
     * menu.
     */
    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the most recent dialog, which these screens show as an
     * AlertDialog.
     */
    private static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Back is sent as a down and an up event, so the screen sees a complete key press whichever
     * event it handles.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A notebook of red, green and blue pages; tapping pages tags them and the delete of tagged
     * pages keeps only the untagged ones.
     */
    @Test
    public void overviewShowsEachPageAndTwoTaggedPagesAreDeleted() {
        ExportImportTest.notebook("Three", Color.RED, Color.GREEN, Color.BLUE);
        NotebookOverviewActivity overview = overview("Three").get();
        // One grid item per page; getItem(2).getPage() gives 3, so page numbers start at 1 while
        // grid positions start at 0.
        assertEquals(3, grid(overview).getAdapter().getCount());
        assertEquals(3, ((NotebookOverview) grid(overview).getAdapter().getItem(2)).getPage());
        tap(grid(overview), 0);
        tap(grid(overview), 2);
        // Page 2 is tapped twice: the first tap tags it and the second removes the tag, leaving
        // only pages 1 and 3 tagged.
        tap(grid(overview), 1);
        tap(grid(overview), 1);
        // Deleting the tagged pages asks first; Yes confirms.
        menu(overview, R.id.notebookoverview_trash_delete_tagged);
        answerYes();

        // Of red, green and blue only the green page is left, now as page 1, and the grid shrinks
        // to one item.
        assertEquals(1, new Notebook(context, "", "Three").getNumberOfPages());
        assertEquals(Color.GREEN, ExportImportTest.pixel("Three", 1));
        assertEquals(1, grid(overview).getAdapter().getCount());
    }

    /**
     * Tagged pages of one notebook go through the clipboard export and come out appended to
     * another notebook.
     */
    @Test
    public void taggedPagesCopiedToTheClipboardArePastedIntoAnotherNotebook() throws Exception {
        ExportImportTest.notebook("Source", Color.RED, Color.GREEN, Color.BLUE);
        ExportImportTest.notebook("Target", Color.WHITE);
        NotebookOverviewActivity source = overview("Source").get();
        // Positions 1 and 2 are the green and the blue page.
        tap(grid(source), 1);
        tap(grid(source), 2);
        menu(source, R.id.notebookoverview_copy_tagged_to_clipboard);
        // The copy is done by the ZIP export screen, which is run to its end and must answer
        // RESULT_OK.
        ShadowActivity.IntentForResult copy = shadowOf(source).getNextStartedActivityForResult();
        assertEquals(NotebookExportZIPActivity.class.getName(), copy.intent.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, ExportImportTest.result(ExportImportTest.run(NotebookExportZIPActivity.class, copy.intent)));

        NotebookOverviewActivity target = overview("Target").get();
        // Pasting in the target starts the image-ZIP import screen, which is also run to its end.
        menu(target, R.id.notebookoverview_paste_from_clipboard);
        ShadowActivity.IntentForResult paste = shadowOf(target).getNextStartedActivityForResult();
        assertEquals(NotebookImportImageZIPActivity.class.getName(), paste.intent.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, ExportImportTest.result(ExportImportTest.run(NotebookImportImageZIPActivity.class, paste.intent)));

        // The target's white page stays first and the pasted green and blue pages follow it,
        // giving three pages.
        assertEquals(3, new Notebook(context, "", "Target").getNumberOfPages());
        assertEquals(Color.WHITE, ExportImportTest.pixel("Target", 1));
        assertEquals(Color.GREEN, ExportImportTest.pixel("Target", 2));
        assertEquals(Color.BLUE, ExportImportTest.pixel("Target", 3));
    }

    /**
     * A pattern chosen from the examples travels from the pattern editor back to the new-notebook
     * screen and is stored with the notebook it creates.
     */
    @Test
    public void paperPatternPickedFromTheExamplesIsKeptByTheNewNotebook() {
        // The new-notebook screen creates the notebook named by these keys, Patterned at the root.
        preferences.edit().putString("NewNotebook:path", "").putString("NewNotebook:name", "Patterned").commit();
        ActivityController<NewNotebookActivity> newNotebook = Robolectric.buildActivity(NewNotebookActivity.class).setup();
        // Choosing the custom paper opens the pattern editor as a separate screen.
        newNotebook.get().findViewById(R.id.newnotebook_paper_custom).performClick();
        Intent editorIntent = shadowOf(newNotebook.get()).getNextStartedActivity();
        assertEquals(JavaScriptPaperPatternEditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        // The new-notebook screen is paused and stopped, as the editor opening over it would do.
        newNotebook.pause().stop();

        ActivityController<JavaScriptPaperPatternEditorActivity> editor = Robolectric.buildActivity(JavaScriptPaperPatternEditorActivity.class, editorIntent).setup();
        // The template entry opens the overview of example patterns.
        menu(editor.get(), R.id.javascriptpaperpatterneditor_use_template);
        Intent examplesIntent = shadowOf(editor.get()).getNextStartedActivity();
        editor.pause().stop();
        JavaScriptPaperPatternOverviewActivity examples = Robolectric.buildActivity(JavaScriptPaperPatternOverviewActivity.class, examplesIntent).setup().get();
        ListView list = (ListView) examples.findViewById(R.id.javascriptpaperpatternoverview_listview);
        // Tapping the second example picks it and closes the overview.
        tap(list, 1);
        assertTrue(examples.isFinishing());

        // The code expected in the editor is that of example 1, the one tapped.
        String code = JavaScriptPaperPatternExamples.getJavaScriptPaperPatternExamples(context, false).get(1).getCode();
        // Restarting and resuming the editor makes it read the chosen example into its text field.
        editor.restart().resume();
        assertEquals(code, ((EditText) editor.get().findViewById(R.id.javascriptpaperpatterneditor_editor)).getText().toString());
        // Back with an unsaved pattern asks whether to keep it; Yes keeps it and closes the
        // editor.
        back(editor.get());
        answerYes();
        assertTrue(editor.get().isFinishing());

        newNotebook.restart().resume();
        // The create button sits in the action bar's custom view, not in the layout of the screen.
        newNotebook.get().getActionBar().getCustomView().findViewById(R.id.newnotebook_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(newNotebook.get().isFinishing());
        Notebook notebook = new Notebook(context, "", "Patterned");
        // The notebook stores the custom pattern type and keeps the example's code in its own
        // file.
        assertEquals(Notebook.PaperPattern.Custom, notebook.getPaperPattern());
        assertEquals(code, notebook.readCustomPaperJavaScriptFromFile());
    }

    /** Taps the action bar's overflow button, which must stand whole on the screen, then the entry with the given id. */
    private static void overflowEntry(Activity activity, int id) {
        // Collects the views whose content description is "More options", the platform's
        // description of the overflow button.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Rect shown = new Rect();
        // The button's visible rectangle must be as wide as the button itself, so a button pushed
        // partly off the screen fails the test.
        assertTrue(found.get(0).getGlobalVisibleRect(shown) && shown.width() == found.get(0).getWidth());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The overflow menu opens in the latest popup window, whose content is a ListView of
        // MenuItem entries.
        ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each entry is matched by item id, not by position, so a change in the order of the menu
        // does not break the test.
        for (int i = 0; i < entries.getAdapter().getCount(); i++)
            if (((MenuItem) entries.getAdapter().getItem(i)).getItemId() == id)
                entries.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** At the default 320dp, the overview's and the tools screen's overflow entries open; no icon is shifted over its word. */
    @Test
    public void overflowEntriesOpenAt320dp() {
        // The overview needs a notebook to open, here a single white page.
        ExportImportTest.notebook("One", Color.WHITE);
        NotebookOverviewActivity overview = overview("One").get();
        overflowEntry(overview, R.id.notebookoverview_general_settings);
        // The general settings entry of the overview opens the preferences screen.
        assertEquals(LectureNotesPrefs.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());

        // The tools screen is started without an intent; the help entry must open the help screen.
        JavaScriptDrawingToolActivity tools = Robolectric.buildActivity(JavaScriptDrawingToolActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        overflowEntry(tools, R.id.javascriptdrawingtool_help);
        assertEquals(HelpActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        // The plus entry's icon is checked not to be a ShiftBitmapDrawable.
        assertFalse(shadowOf(tools).getOptionsMenu().findItem(R.id.javascriptdrawingtool_plus).getIcon() instanceof ShiftBitmapDrawable);
    }

    /**
     * The names of the tools the list shows, in list order, for the assertion message and the
     * contains check.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((JavaScriptDrawingTool) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /**
     * A new tool goes through the editor, is saved with Back and Yes, and then shows up in a
     * freshly started tools screen and in the stored list.
     */
    @Test
    public void drawingToolIsCreatedEditedSavedAndListedAgain() {
        // The controller is kept so the screen can be paused, stopped, restarted and destroyed
        // around the editor.
        ActivityController<JavaScriptDrawingToolActivity> tools = Robolectric.buildActivity(JavaScriptDrawingToolActivity.class).setup();
        menu(tools.get(), R.id.javascriptdrawingtool_new_drawing_tool);
        ShadowActivity.IntentForResult edit = shadowOf(tools.get()).getNextStartedActivityForResult();
        assertEquals(JavaScriptDrawingToolEditorActivity.class.getName(), edit.intent.getComponent().getClassName());
        tools.pause().stop();

        JavaScriptDrawingToolEditorActivity editor = Robolectric.buildActivity(JavaScriptDrawingToolEditorActivity.class, edit.intent).setup().get();
        // A new tool starts with the default drawing-tool name from the resources, which the test
        // then replaces.
        assertEquals(context.getString(R.string.javascriptdrawingtool_drawing_tool), ((EditText) editor.findViewById(R.id.javascriptdrawingtooleditor_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.javascriptdrawingtooleditor_name)).setText("Zigzag");
        ((EditText) editor.findViewById(R.id.javascriptdrawingtooleditor_editor)).setText("LN.drawLine(LN.getX1(), LN.getY1(), LN.getX2(), LN.getY1());");
        ((EditText) editor.findViewById(R.id.javascriptdrawingtooleditor_author)).setText("Ada");
        // Back with unsaved edits asks first; Yes saves and finishes with RESULT_OK.
        back(editor);
        answerYes();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The editor's result is handed to the tools screen, which then runs through restart and
        // is destroyed so the next screen reads only what was stored.
        shadowOf(tools.get()).receiveResult(edit.intent, Activity.RESULT_OK, null);
        tools.restart().resume().pause().stop().destroy();

        JavaScriptDrawingToolActivity listedAgain = Robolectric.buildActivity(JavaScriptDrawingToolActivity.class).setup().get();
        List<String> names = names((ListView) listedAgain.findViewById(R.id.javascriptdrawingtool_listview));
        assertTrue(names.toString(), names.contains("Zigzag"));
        JavaScriptDrawingTool zigzag = null;
        // The stored list is searched by name because it also holds the example tools.
        for (JavaScriptDrawingTool tool : JavaScriptDrawingTool.getAllCustomDrawingTools(context))
            if (tool.getName().equals("Zigzag"))
                zigzag = tool;
        assertNotNull(zigzag);
        assertEquals("LN.drawLine(LN.getX1(), LN.getY1(), LN.getX2(), LN.getY1());", zigzag.getCode());
        assertEquals("Ada", zigzag.getAuthor());
        // A tool made in the editor is a custom tool, not an example.
        assertFalse(zigzag.isExample());
    }

    /** Edits made before the editor is recreated still count as unsaved: Back asks, and Yes hands them on. */
    @Test
    public void drawingToolEditsSurviveTheEditorBeingRecreated() {
        // The editor is built without an intent, so it edits a new tool.
        ActivityController<JavaScriptDrawingToolEditorActivity> editor = Robolectric.buildActivity(JavaScriptDrawingToolEditorActivity.class).setup();
        ((EditText) editor.get().findViewById(R.id.javascriptdrawingtooleditor_name)).setText("Zigzag");
        // Recreating the screen must keep the changed name as an unsaved edit.
        editor.recreate();
        back(editor.get());
        // The Back press does not finish the screen because it asks first.
        assertFalse(editor.get().isFinishing());
        // Yes saves the edits and sets RESULT_OK.
        answerYes();
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());
    }

    /** The stored list keeps order and shown flags; examples stand by id, custom tools by their files. */
    @Test
    public void toolListKeepsOrderShownFlagsAndFiles() {
        // Before anything is written the list holds only the three examples, the first of them an
        // example.
        List<JavaScriptDrawingTool> examples = JavaScriptDrawingTool.getAllCustomDrawingTools(context);
        assertEquals(3, examples.size());
        assertTrue(examples.get(0).isExample());

        // A container named Shapes, with id c1 and no code.
        JavaScriptDrawingTool container = new JavaScriptDrawingTool("Shapes", false, "c1", true);
        // A tool with one parameter named Gap; the arrays hold, per parameter, minimum 1, maximum
        // 9, 8 steps and value 3, and its comment is dotted.
        JavaScriptDrawingTool dots = new JavaScriptDrawingTool("Dots", 1, new String[] {"Gap"}, new float[] {1}, new float[] {9}, new int[] {8}, new float[] {3},
                false, "t1", true, "LN.drawPoint(LN.getX1(), LN.getY1());", "dotted", "Ada");
        // Only the code and the author of Dots are written to its files; its comment is not.
        JavaScriptDrawingTool.writeCodeToFile(context, "t1", dots.getCode());
        JavaScriptDrawingTool.writeAuthorToFile(context, "t1", dots.getAuthor());
        // The first example is hidden so that its shown flag can be checked after reading back.
        examples.get(0).isShown(false);
        ArrayList<JavaScriptDrawingTool> list = new ArrayList<>(Arrays.asList(container, dots, examples.get(2), examples.get(0)));
        // The list written has four entries: container, Dots, example 2, then the hidden example
        // 0; example 1 is left out.
        JavaScriptDrawingTool.writeAllCustomDrawingTools(context, list);

        List<JavaScriptDrawingTool> read = JavaScriptDrawingTool.getAllCustomDrawingTools(context);
        // Reading back gives five entries: the four written in their order, then example 1, which
        // was not in the list, at the end.
        assertEquals(5, read.size());
        assertTrue(read.get(0).isContainer());
        assertEquals("Dots", read.get(1).getName());
        assertEquals("LN.drawPoint(LN.getX1(), LN.getY1());", read.get(1).getCode());
        // The comment was not written to a file, and Dots is read back with an empty comment.
        assertEquals("", read.get(1).getComment());
        assertEquals(1, read.get(1).getNumberOfParameters());
        // The parameter comes back with its value 3.
        assertEquals(3f, read.get(1).getParameter(0), 0f);
        assertEquals(examples.get(2).getID(), read.get(2).getID());
        assertFalse(read.get(3).isShown());
        assertEquals(examples.get(1).getID(), read.get(4).getID());
    }

    /** A stored parameter without its steps costs only that parameter, not the custom tools of the list. */
    @Test
    public void toolWithAParameterLackingItsStepsStaysListed() throws Exception {
        // The list is emptied first, then the stored file is replaced with a single tool whose
        // parameter has minimum, maximum and value but no steps.
        JavaScriptDrawingTool.writeAllCustomDrawingTools(context, new ArrayList<JavaScriptDrawingTool>());
        java.nio.file.Files.write(ExternalStorage.getFile(context, "customdrawing.xml").toPath(), ("<customdrawing>\n<tool id=\"t1\" name=\"Dots\" shown=\"1\">"
                + "<parameter name=\"Gap\" min=\"1.0\" max=\"9.0\" value=\"3.0\" /></tool>\n</customdrawing>").getBytes("UTF-8"));
        // The tool is still read, as the first entry, with its name.
        assertEquals("Dots", JavaScriptDrawingTool.getAllCustomDrawingTools(context).get(0).getName());
    }

    /** A tool shared as ZIP comes back whole from it; a file that is no such ZIP gives nothing. */
    @Test
    public void sharedToolComesBackFromItsZIP() throws Exception {
        // Two parameters, Height and Length, with ranges 0 to 10 and 1 to 20, 10 and 19 steps and
        // values 5 and 7.
        JavaScriptDrawingTool tool = new JavaScriptDrawingTool("Wave", 2, new String[] {"Height", "Length"}, new float[] {0, 1}, new float[] {10, 20}, new int[] {10, 19},
                new float[] {5, 7}, false, "w1", true, "LN.drawArc(0, 0, 5, 0, 180);", "a wave", "Ada");
        // A 128 by 128 icon filled with red, so any pixel read back must be red.
        Bitmap icon = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        tool.setIcon(icon);
        File zip = new File(context.getCacheDir(), "customdrawing.zip");
        // A container and the tool are written to one ZIP; true means the write succeeded.
        assertTrue(JavaScriptDrawingTool.writeCustomDrawingTools(context, new ArrayList<>(Arrays.asList(new JavaScriptDrawingTool("Box", false, "b1", true), tool)), zip));

        // Reading the ZIP gives both entries back in their order, with every field of the tool,
        // its second parameter and its icon intact.
        List<JavaScriptDrawingTool> read = JavaScriptDrawingTool.readCustomDrawingTools(context, Uri.fromFile(zip));
        assertEquals(2, read.size());
        assertTrue(read.get(0).isContainer());
        JavaScriptDrawingTool wave = read.get(1);
        assertEquals("Wave", wave.getName());
        assertEquals("LN.drawArc(0, 0, 5, 0, 180);", wave.getCode());
        assertEquals("a wave", wave.getComment());
        assertEquals("Ada", wave.getAuthor());
        assertEquals("Length", wave.getParameterName(1));
        assertEquals(19, wave.getParameterSteps(1));
        assertEquals(7f, wave.getParameter(1), 0f);
        // The centre pixel at 64, 64 shows the icon came back red.
        assertEquals(Color.RED, wave.getIcon().getPixel(64, 64));

        // A plain text file is given where a ZIP is expected.
        File notZip = new File(context.getCacheDir(), "notes.txt");
        java.nio.file.Files.write(notZip.toPath(), "not a zip".getBytes("UTF-8"));
        // Reading it yields an empty list.
        assertTrue(JavaScriptDrawingTool.readCustomDrawingTools(context, Uri.fromFile(notZip)).isEmpty());
    }
}
