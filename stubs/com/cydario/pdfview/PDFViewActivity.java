/*
 * Stand-in for the PDF-rendering companion app's activity (com.cydario.pdfview/.PDFViewActivity),
 * which the app starts for a result: action com.cydario.pdfview.action.COUNT_PAGES answers the
 * number of pages (extra NUMBER_OF_PAGES), action com.cydario.pdfview.action.RENDER_PAGES writes
 * the pages of PAGE_SET as PNG files named by DESTINATION (with %d for the page number). It is not
 * the companion: PDFBox reads and renders the PDF. Test code only; register() adds this activity to
 * the one package com.cydario.pdfview, beside PDFViewService, and makes the package manager resolve
 * it, as the system would.
 */
package com.cydario.pdfview;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.robolectric.Shadows;

public class PDFViewActivity extends Activity {

    public static final String COUNT_PAGES = "com.cydario.pdfview.action.COUNT_PAGES";
    public static final String RENDER_PAGES = "com.cydario.pdfview.action.RENDER_PAGES";
    public static final ComponentName COMPONENT = new ComponentName("com.cydario.pdfview", PDFViewActivity.class.getName());

    /** PDFView from this versionCode on reads content URIs (Extensions.PDFView.canHandleContentUri). */
    public static final int VERSION_READS_CONTENT_URIS = 90;

    /** Adds this activity to the package com.cydario.pdfview, which is then at the versionCode given. */
    public static void register(Application application, int versionCode) {
        Shadows.shadowOf(application.getPackageManager()).addActivityIfNotPresent(COMPONENT);
        Shadows.shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(COMPONENT.getPackageName()).versionCode = versionCode;
        for (String action : new String[] { COUNT_PAGES, RENDER_PAGES }) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("application/pdf");
            }
            catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            Shadows.shadowOf(application.getPackageManager()).addIntentFilterForActivity(COMPONENT, filter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try (InputStream in = getContentResolver().openInputStream(intent.getData());
             PDDocument document = Loader.loadPDF(in.readAllBytes())) {
            if (COUNT_PAGES.equals(intent.getAction()))
                setResult(RESULT_OK, new Intent().putExtra("NUMBER_OF_PAGES", document.getNumberOfPages()));
            else {
                float scale = intent.getFloatExtra("RESOLUTION", 72) / 72;
                boolean translucent = intent.getBooleanExtra("TRANSLUCENT", false);
                String destination = intent.getStringExtra("DESTINATION");
                for (int page : intent.getIntArrayExtra("PAGE_SET")) {
                    Bitmap bitmap = PDFViewService.renderPage(document, page, scale, translucent);
                    if (bitmap == null) continue;
                    try (FileOutputStream out = new FileOutputStream(String.format(Locale.ENGLISH, destination, page))) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
                setResult(RESULT_OK);
            }
        }
        catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
