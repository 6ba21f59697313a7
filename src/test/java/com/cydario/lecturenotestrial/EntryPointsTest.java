package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** Links, the widget, shortcuts and what other apps share reach the notebook or the board. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Notebook lecture;

    @Before
    public void lectureAtPage2() {
        // Kept in memory until a test writes it, so a test can still change the page in focus
        // first.
        lecture = IndexSearchTest.lecture(context);
        lecture.setPageInFocus(2);
        lecture.setCoverColor(Color.RED);
    }

    /** Starts LectureNotes as the intent asks and returns the board intent it hands on. */
    private Intent start(Intent intent) {
        // setup() runs the activity's create, start and resume with the intent, as a real launch
        // would.
        LectureNotes start = Robolectric.buildActivity(LectureNotes.class, intent).setup().get();
        // The next started activity is taken from the queue, so every call returns the intent for
        // this launch alone.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void aLectureNotesLinkOpensTheNotebookAtItsPage() {
        // Page 1 is stored in focus, so when page 2 opens it must be because of the link and not
        // the stored focus.
        lecture.setPageInFocus(1);
        lecture.writeXMLFile();
        // The link names the notebook and page 2.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lecturenotes://Lecture/2/"));
        Activity activity = Robolectric.buildActivity(NotebookFolderLinkActivity.class, link).setup().get();
        Intent main = shadowOf(activity).getNextStartedActivity();
        // Only the notebook's name travels in this extra; the page still reaches the board, as the
        // next line checks.
        assertEquals("Lecture", main.getStringExtra(context.getPackageName() + ".LectureNotes"));
        IndexSearchTest.assertOpensPage2(context, start(main));
    }

    @Test
    public void aLinkToNoNotebookOpensOnlyTheBoard() {
        // This link does not point at a notebook the board can open, so the link screen passes no
        // name on and shows its invalid-link toast.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lecturenotes://Lecture/9/x/"));
        Activity activity = Robolectric.buildActivity(NotebookFolderLinkActivity.class, link).setup().get();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(null, main.getStringExtra(context.getPackageName() + ".LectureNotes"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(context.getString(R.string.general_notebook_or_folder_link_invalid_toast)));
        start(main);
        // The default true would be returned if the key were never written, so false here shows
        // the launch wrote it and will not go on into a notebook.
        assertEquals(false, context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("NotebookContent:tunnel", true));
    }

    @Test
    public void theWidgetShowsTheCoverAndItsTapOpensTheNotebook() {
        lecture.writeXMLFile();
        // the widget setting "show the cover" instead of the page in focus
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("display_page_in_focus_in_widget", false).commit();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ShadowAppWidgetManager shadow = shadowOf(manager);
        // A new widget starts with no notebook in it.
        int id = shadow.createWidget(NotebookWidgetProvider.class, R.layout.notebookwidget_layout);
        // The set holds one entry for this id with an empty notebook part, which hasEmptyWidgets
        // reports.
        assertEquals(Collections.singleton(id + "//0"), LectureNotes.getWidgetSet(context));
        assertTrue(LectureNotes.hasEmptyWidgets(context));
        // The configuration screen is started with the configure action and the widget id, as the
        // platform starts it.
        Activity configuration = Robolectric.buildActivity(NotebookWidgetConfigurationActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
        // The platform needs the widget id echoed back in the OK result before it keeps the
        // widget.
        assertEquals(id, shadowOf(configuration).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // what the board's "show on widget" does
        LectureNotes.putWidgetSet(context, Collections.singleton(id + "/Lecture/" + NotebookWidgetProvider.UUID_PAGE_IN_FOCUS));
        // The broadcast names the provider class, so it is delivered even though the custom action
        // is not a system one.
        context.sendBroadcast(new Intent(NotebookWidgetProvider.ACTION_FORCE_WIDGET_UPDATE).setClassName(context, NotebookWidgetProvider.class.getName()));
        // Delivers the broadcast and lets the provider draw the widget's views.
        shadowOf(Looper.getMainLooper()).idle();

        ImageView image = shadow.getViewFor(id).findViewById(R.id.notebookwidget_image);
        Bitmap cover = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int middle = cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
        // The middle pixel must be strongly red, matching the cover colour set before the test;
        // the loose limits leave room for shading on the cover.
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 64 && Color.blue(middle) < 64);

        image.performClick();
        // The widget's tap starts its activity from the application context, so the next started
        // activity is read from the application's shadow.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The widget asks for the page in focus rather than a fixed page, and the focus is page 2.
        assertEquals("Lecture/PAGE-IN-FOCUS/", tap.getStringExtra(context.getPackageName() + ".LectureNotes"));
        IndexSearchTest.assertOpensPage2(context, start(tap));
    }

    @Test
    public void aWidgetGivenAnotherPageOpensThatPage() {
        lecture.writeXMLFile();
        ShadowAppWidgetManager shadow = shadowOf(AppWidgetManager.getInstance(context));
        int id = shadow.createWidget(NotebookWidgetProvider.class, R.layout.notebookwidget_layout);
        Intent update = new Intent(NotebookWidgetProvider.ACTION_FORCE_WIDGET_UPDATE).setClassName(context, NotebookWidgetProvider.class.getName());
        // First shown with the page in focus, then switched below to a fixed page.
        LectureNotes.putWidgetSet(context, Collections.singleton(id + "/Lecture/" + NotebookWidgetProvider.UUID_PAGE_IN_FOCUS));
        context.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();

        // Pages are named in the widget set by their UUIDs; here the UUID of page 1.
        String page1 = lecture.getUUID(1).toString();
        LectureNotes.putWidgetSet(context, Collections.singleton(id + "/Lecture/" + page1));
        context.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        shadow.getViewFor(id).findViewById(R.id.notebookwidget_image).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The tap now carries page 1's UUID in place of the page-in-focus marker.
        assertEquals("Lecture/" + page1 + "/", tap.getStringExtra(context.getPackageName() + ".LectureNotes"));
    }

    @Test
    public void aLauncherShortcutOpensTheNotebook() {
        lecture.writeXMLFile();
        // Registers a shortcut to Lecture before the shortcut picker is started.
        NotebookFolderShortcutActivity.addShortcut(context, NotebookFolderShortcutActivity.NOTEBOOK_SHORTCUT, "Lecture");
        // The picker is started with the create-shortcut action and answers at once with an OK
        // result.
        ActivityController<NotebookFolderShortcutActivity> picker = Robolectric.buildActivity(NotebookFolderShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup();
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        Intent shortcut = shadowOf(picker.get()).getResultIntent();
        assertEquals("Lecture", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The launcher would start the inner intent; started here, it must open Lecture at page 2.
        IndexSearchTest.assertOpensPage2(context, start(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent.class)));
    }

    @Test
    public void aSharedImageReachesTheBoardsImport() throws Exception {
        lecture.writeXMLFile();
        File shared = new File(ExternalStorage.getAppDirectory(context), "shared.png");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            // A 4 x 4 PNG is enough to give the shared file content.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Shared as a content URI from FileProvider, the way another app would hand a file over.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, shared));
        Intent boardIntent = start(send);
        String imageUri = context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:imageUri", "");
        // The last segment "img.img" shows the image was copied to a file of the app's own, not
        // kept as the shared URI.
        assertEquals("img.img", Uri.parse(imageUri).getLastPathSegment());
        assertTrue(Files.readAllBytes(new File(Uri.parse(imageUri).getPath()).toPath()).length > 0);

        NotebooksBoardActivity board = Robolectric.buildActivity(NotebooksBoardActivity.class, boardIntent).setup().get();
        GridView grid = board.findViewById(R.id.notebooksboard_gridview);
        // A tap on the first grid item, the one notebook, makes the board open the notebook screen
        // with the pending image.
        grid.performItemClick(null, 0, 0);
        Intent content = shadowOf(board).getNextStartedActivity();
        assertEquals(NotebookContentActivity.class.getName(), content.getComponent().getClassName());
        // The board hands the same image URI on under the notebook screen's own key.
        assertEquals(imageUri, context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebookContent:imageUri", ""));
    }

    @Test
    public void sharedTextGoesToTheClipboard() {
        // Shared text puts no file on the board; it goes to the clipboard and the board opens as
        // usual.
        Intent boardIntent = start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "from another app"));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("from another app", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(NotebooksBoardActivity.class.getName(), boardIntent.getComponent().getClassName());
    }
}
