/*
 * Drives the help, about and stylus-test screens under Robolectric and reads what they put on
 * screen. The page helper waits for the HTML each screen hands its WebView, so the help and about
 * tests can search it for the jump to the stored location, the replaced placeholders and the trial
 * notice. The PDF test registers a viewer, taps the menu item and follows the chooser's inner
 * intent to a content URI whose stream starts with the PDF header. The stylus test sends one key
 * down and up and reads the logged series.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Help and about show their HTML, help hands on its PDF through the FileProvider, the stylus test logs the stylus keys. */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls through IndexSearchTest.waitFor, up to 200 rounds of idling the main looper and
     * sleeping 20 ms, until the last loadDataWithBaseURL holds "</html>", so a partly built page
     * is not returned.
     */
    private String page(Activity activity, int webViewId) throws InterruptedException {
        ShadowWebView shadow = shadowOf((WebView) activity.findViewById(webViewId));
        IndexSearchTest.waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null && shadow.getLastLoadDataWithBaseURL().data.contains("</html>"));
        return shadow.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void helpShowsItsHtmlAtTheCallersLocation() throws Exception {
        // The stored location is what the page is expected to jump to, through the location.hash
        // line asserted below.
        context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit()
                .putBoolean(HelpActivity.FIRST_TIME, false).putString(HelpActivity.LOCATION, "notebook_index").commit();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        String html = page(help, R.id.help_webview);
        assertTrue(html.contains("location.hash = \"#notebook_index\""));
        assertTrue(html.contains("<h2 id=\"settings\">"));
        assertTrue(html.contains(ExternalStorage.getAppDirectory(context).getName()));
        // Every bracketed placeholder of the help text must be replaced in the loaded page.
        assertFalse(html.contains("[APPDIRECTORY]") || html.contains("[ZIPDIRECTORY]") || html.contains("[PDFFILENAME]"));
        assertFalse(html.contains("src=ic_menu_pencil_active.png"));
    }

    @Test
    public void helpViewsItsPdfThroughTheFileProvider() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Intent viewer = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://x/help.pdf"), "application/pdf");
        // Gives the shadow package manager an activity for a PDF view intent, so the help screen
        // finds a viewer to offer.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(viewer, new android.content.pm.ResolveInfo());
        shadowOf(help).clickMenuItem(R.id.help_view_pdf);
        Intent chooser = shadowOf(help).getNextStartedActivity();
        // The started intent is a chooser, and the view intent it offers sits in its EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("content://com.cydario.lecturenotestrial.fileprovider/help.pdf", view.getData().toString());
        try (InputStream in = context.getContentResolver().openInputStream(view.getData())) {
            assertEquals("%PDF-", new String(in.readNBytes(5), "US-ASCII"));
        }
    }

    @Test
    public void stylusTestLogsTheKeysOfTheStylusButtons() {
        HelpStylusActivity stylus = Robolectric.buildActivity(HelpStylusActivity.class).setup().get();
        stylus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        stylus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // KEYCODE_VOLUME_DOWN is 25, so the down event logs " \25" and the up event logs " /25",
        // each after a space.
        assertEquals(" \\25 /25", ((TextView) stylus.findViewById(R.id.helpstylus_time_series)).getText().toString());
        assertEquals(Build.MODEL, ((TextView) stylus.findViewById(R.id.helpstylus_model)).getText().toString());
        ((Button) stylus.findViewById(R.id.helpstylus_OK)).performClick();
        assertTrue(stylus.isFinishing());
    }

    @Test
    public void aboutShowsItsHtmlWithTheTrialText() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String html = page(about, R.id.about_webview);
        assertTrue(html.contains("<p class=warning>" + context.getString(R.string.about_trialversion) + "</p>"));
        assertTrue(html.contains("<h2>Changes</h2>"));
        assertTrue(about.getTitle().toString().contains("(Trial Version)"));
    }
}
