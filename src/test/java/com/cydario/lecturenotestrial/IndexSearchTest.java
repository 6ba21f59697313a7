/*
 * Builds a notebook "Lecture" with keywords on page 2 before each test. It then checks that the
 * notebook index, the board index and the board search each list the keyword, and that choosing it
 * opens the notebook at page 2. The index tests wait for the HTML in the WebView, hand the alpha
 * link to the WebView client and follow the started board intent. The search test types into the
 * action bar field, takes the first suggestion row and passes the resulting search intent through
 * the start screen. lecture, waitFor and assertOpensPage2 are package-visible, and HelpAboutTest
 * uses waitFor.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The keyword indexes and the search find a keyword, and a tap opens its page. */
@RunWith(RobolectricTestRunner.class)
public class IndexSearchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);

    /** The notebook "Lecture" with three pages and the keywords alpha and beta on page 2. */
    static Notebook lecture(Context context) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Notebook notebook = new Notebook(context, "", "Lecture");
        notebook.setPaperProperties(200, 300, Notebook.PaperPattern.Plain, 0.5f, Color.WHITE, Color.BLUE);
        notebook.writeXMLFile();
        assertTrue(notebook.addPages(3));
        notebook.writeXMLFile();
        // The keywords, one per line, belong to page 2, the page every open is later checked
        // against.
        assertTrue(notebook.writeKeywordsToFileNoSnack("alpha\nbeta", 2));
        return notebook;
    }

    @Before
    public void notebookWithKeywordAlphaOnPage2() {
        lecture(context);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so a condition that is already true costs no
        // wait. After 200 rounds of idling the main looper and sleeping 20 ms, about 4 s, the
        // assertTrue below fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the index page, taps the link on the keyword alpha and returns the started screen. */
    private Intent tapAlpha(Activity activity, int webViewId) throws InterruptedException {
        WebView webView = activity.findViewById(webViewId);
        ShadowWebView shadow = shadowOf(webView);
        waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null && shadow.getLastLoadDataWithBaseURL().data.contains("alpha"));
        ShadowWebView.LoadDataWithBaseURL page = shadow.getLastLoadDataWithBaseURL();
        // The href is relative; the base URL is put in front of it below to give the full address
        // of the link.
        Matcher link = Pattern.compile("<A HREF=\"([^\"]*)\">alpha</A>").matcher(page.data);
        assertTrue(page.data, link.find());
        // True means the client handles the link itself rather than letting the WebView load it,
        // here by starting a screen.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, page.baseUrl + link.group(1)));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The board, started as the screen asked, follows its tunnel into the notebook at page 2. */
    static void assertOpensPage2(Context context, Intent boardIntent) {
        assertEquals(NotebooksBoardActivity.class.getName(), boardIntent.getComponent().getClassName());
        // Building the board runs its create step, whose started notebook screen is taken next.
        // The page in focus is then read back from storage through a fresh Notebook.
        NotebooksBoardActivity board = Robolectric.buildActivity(NotebooksBoardActivity.class, boardIntent).setup().get();
        Intent content = shadowOf(board).getNextStartedActivity();
        assertEquals(NotebookContentActivity.class.getName(), content.getComponent().getClassName());
        SharedPreferences prefs = context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);
        assertEquals("Lecture", prefs.getString("NotebookContent:name", null));
        assertEquals(2, new Notebook(context, "", "Lecture").getPageInFocus());
    }

    @Test
    public void notebookIndexListsTheKeywordAndATapOpensItsPage() throws Exception {
        // The empty PATH matches the "" path that lecture gives the notebook.
        prefs.edit().putString(NotebookIndexActivity.PATH, "").putString(NotebookIndexActivity.NAME, "Lecture").commit();
        NotebookIndexActivity index = Robolectric.buildActivity(NotebookIndexActivity.class).setup().get();
        assertOpensPage2(context, tapAlpha(index, R.id.notebookindex_webview));
    }

    @Test
    public void boardIndexListsTheKeywordAndATapOpensItsPage() throws Exception {
        prefs.edit().putString(NotebooksBoardIndexActivity.FOLDER, "").commit();
        NotebooksBoardIndexActivity index = Robolectric.buildActivity(NotebooksBoardIndexActivity.class).setup().get();
        assertOpensPage2(context, tapAlpha(index, R.id.notebooksboardindex_webview));
    }

    @Test
    public void searchFindsTheKeywordAndTheResultOpensTheNotebook() throws Exception {
        NotebooksBoardSearchActivity search = Robolectric.buildActivity(NotebooksBoardSearchActivity.class).setup().get();
        // Runs what the main looper holds before the text field in the action bar is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        EditText text = search.getActionBar().getCustomView().findViewById(R.id.notebooksboardsearch_text);
        // Upper case here, against the lower-case keyword, so the match must ignore case.
        text.setText("ALPHA");
        ListView list = search.findViewById(R.id.notebooksboardsearch_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Cursor row = (Cursor) list.getAdapter().getItem(0);
        assertTrue(row.getString(row.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)).contains("alpha"));
        // The row's data id names the notebook and page 2.
        assertEquals("Lecture/2/0", row.getString(row.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent result = shadowOf(search).getNextStartedActivity();
        // The click does not open the notebook. It sends ACTION_SEARCH to the start screen, which
        // is built next with that intent and starts the board.
        assertEquals(Intent.ACTION_SEARCH, result.getAction());
        assertEquals(LectureNotes.class.getName(), result.getComponent().getClassName());

        LectureNotes start = Robolectric.buildActivity(LectureNotes.class, result).setup().get();
        assertOpensPage2(context, shadowOf(start).getNextStartedActivity());
    }
}
