/*
 * Exercises exports and imports by starting each screen the way its caller does: the caller's keys
 * are written to the "LectureNotes" preferences, then run() builds the activity and polls the main
 * looper until it finishes. Fixtures come from notebook(), which paints page n of a 200 x 300
 * notebook in colour n, and from pdf(), png() and imageZip(), which build PDFs, PNG images and
 * ZIPs of images. pixel() reads a page's middle colour back, so each page's origin is checked by
 * colour alone. Files a screen writes are found through the keys it writes back to the
 * preferences, such as PDF_FILE and ZIP_FILE.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cydario.pdfview.PDFViewService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.ReceivingApp;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A notebook goes out as PDF, to the receiving apps and as ZIP, and comes back in from ZIP;
 * the board is backed up and restored; PDF pages and images come in as pages. Each screen is started
 * as its caller starts it: the caller's keys in the preferences "LectureNotes", then the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The screens read their inputs from this file and write their outputs back to it.
     */
    private final SharedPreferences preferences = context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);

    /** A notebook of 200 x 300 pixels whose page n is filled with colour n. */
    static Notebook notebook(String name, int... colors) {
        Notebook notebook = new Notebook(RuntimeEnvironment.getApplication(), "", name);
        notebook.setPaperProperties(200, 300, Notebook.PaperPattern.Plain, 0.5f, Color.WHITE, Color.BLUE);
        // The first write creates the notebook with its default page count; addPages below only
        // adds the pages that are missing.
        notebook.writeXMLFile();
        if (colors.length > notebook.getNumberOfPages())
            assertTrue(notebook.addPages(colors.length - notebook.getNumberOfPages()));
        for (int page = 1; page <= colors.length; page++) {
            Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(colors[page - 1]);
            // Each colour goes into layer 1 of its page at full page size, so the middle pixel
            // read by pixel() is that colour.
            assertTrue(notebook.writeBitmapToFile(bitmap, page, 1, false));
        }
        // Written again so the stored page count includes the added pages.
        notebook.writeXMLFile();
        return notebook;
    }

    /** The colour in the middle of a page. */
    static int pixel(String name, int page) {
        // Layer 1 is the layer notebook() paints.
        Bitmap bitmap = NotebookContentTest.layer(name, page, 1);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Starts the screen as startActivityForResult does and lets it run until it finishes. */
    private <T extends Activity> T run(Class<T> screen) throws InterruptedException {
        // The intent carries nothing; everything the screen needs must already be in the
        // preferences.
        return run(screen, new Intent(context, screen));
    }

    static <T extends Activity> T run(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Up to 6000 rounds of idling and sleeping 5 ms, about 30 seconds, so work on background
        // threads can post back to the main thread and finish the screen.
        for (int i = 0; i < 6000 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle runs whatever was posted after the finish, such as a toast the test reads
        // next.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails with the screen's name if it did not finish within the rounds.
        assertTrue(screen.getSimpleName() + " finishes", activity.isFinishing());
        return activity;
    }

    static int result(Activity activity) {
        // The code the screen passed to setResult.
        return shadowOf(activity).getResultCode();
    }

    private File file(String name, byte[] bytes) throws Exception {
        // In the cache directory, apart from the app directory where notebooks are kept.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A ZIP of one plain PNG image a colour, in their order. */
    private static byte[] imageZip(int... colors) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int color : colors) {
                out.putNextEntry(new ZipEntry("image" + color + ".png"));
                out.write(png(color));
            }
        }
        return zip.toByteArray();
    }

    private static byte[] png(int color) {
        // A 60 x 90 image, smaller than the 200 x 300 pages, filled in a single colour.
        Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void notebookExportsToAPDFOfItsPages() throws Exception {
        notebook("Lecture", Color.RED, Color.GREEN);
        // PAGE_SET and the compression keys are removed, so the screen runs with what it uses when
        // they are absent; the empty target leaves the choice of file to the screen.
        preferences.edit().putString(NotebookExportPDFActivity.PATH, "").putString(NotebookExportPDFActivity.NAME, "Lecture")
                .remove(NotebookExportPDFActivity.PAGE_SET).putString(NotebookExportPDFActivity.TARGET_PDF_FILE, "")
                .remove(NotebookExportPDFActivity.COMPRESSION).remove(NotebookExportPDFActivity.COMPRESSION_LEVEL).commit();
        assertEquals(Activity.RESULT_OK, result(run(NotebookExportPDFActivity.class)));
        // The screen writes the path of the PDF it made back under PDF_FILE.
        File pdf = new File(preferences.getString(NotebookExportPDFActivity.PDF_FILE, ""));
        try (PDDocument document = Loader.loadPDF(pdf)) {
            // One PDF page for each of the two painted pages.
            assertEquals(2, document.getNumberOfPages());
        }
        // The export also marks Lecture as the notebook just closed.
        assertEquals("Lecture", preferences.getString("NotebooksBoard:justClosed", ""));
    }

    @Test
    public void notebookGoesToEvernoteOneNoteAndTheGeneralTarget() throws Exception {
        notebook("Shared", Color.RED, Color.GREEN);
        // Each register call makes an activity in the named package answer the given action, so
        // the exporter finds a receiving app.
        ReceivingApp.register(context, "com.evernote", "com.evernote.action.CREATE_NEW_NOTE");
        ReceivingApp.register(context, "com.microsoft.office.onenote", Intent.ACTION_SEND_MULTIPLE);
        ComponentName general = ReceivingApp.register(context, "org.example.target", Intent.ACTION_SEND_MULTIPLE);
        // The general target is chosen by its flattened component name, as the settings store it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_for_general_export", general.flattenToString())
                .putString("app_name_for_general_export", "Target").commit();
        // Each exporter has its own PATH and NAME keys, so all three are set before the loop.
        preferences.edit().putString(NotebookExportEvernoteActivity.PATH, "").putString(NotebookExportEvernoteActivity.NAME, "Shared")
                .putString(NotebookExportOneNoteActivity.PATH, "").putString(NotebookExportOneNoteActivity.NAME, "Shared")
                .putString(NotebookExportGeneralActivity.PATH, "").putString(NotebookExportGeneralActivity.NAME, "Shared").commit();
        for (Class<? extends Activity> screen : java.util.List.of(NotebookExportEvernoteActivity.class, NotebookExportOneNoteActivity.class, NotebookExportGeneralActivity.class)) {
            Activity exporter = run(screen);
            assertEquals(screen.getSimpleName(), Activity.RESULT_OK, result(exporter));
            // The exporter starts the receiving app with the pages attached; the intent is taken
            // from the queue here.
            Intent sent = shadowOf(exporter).getNextStartedActivity();
            assertNotNull(screen.getSimpleName() + " hands the pages on", sent);
            // Only create() runs; the receiving activity collects what it was sent into its
            // received map.
            ReceivingApp app = Robolectric.buildActivity(ReceivingApp.class, sent).create().get();
            int pages = 0;
            for (byte[] bytes : app.received.values()) {
                Bitmap page = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // Only entries that decode to 200 x 300 images count as pages; other entries are
                // skipped.
                if (page != null && page.getWidth() == 200 && page.getHeight() == 300) {
                    // The first page counted must be red and the second green, so page order is
                    // kept.
                    assertEquals(pages == 0 ? Color.RED : Color.GREEN, page.getPixel(100, 150));
                    pages++;
                }
            }
            // The key set in the message shows what was sent when the count is wrong.
            assertEquals(screen.getSimpleName() + " " + app.received.keySet(), 2, pages);
        }

        // with the PDF included, the board starts the chain: the PDF step, then the exporter, results relayed
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("include_pdf_into_general_export", true).commit();
        Activity chain = Robolectric.buildActivity(NotebookExportPDFGeneralActivity.class).setup().get();
        // The first step the chain starts for a result is the PDF export.
        Intent step = shadowOf(chain).getNextStartedActivityForResult().intent;
        // The PDF screen is run with the chain's own intent and its result code is handed back to
        // the chain, as the platform would.
        shadowOf(chain).receiveResult(step, result(run(NotebookExportPDFActivity.class, step)), null);
        // After the PDF step's result, the chain starts the general exporter.
        step = shadowOf(chain).getNextStartedActivityForResult().intent;
        Activity exporter = run(NotebookExportGeneralActivity.class, step);
        shadowOf(chain).receiveResult(step, result(exporter), null);
        // The chain finishes only after the second result has come back, and reports OK.
        assertTrue(chain.isFinishing());
        assertEquals(Activity.RESULT_OK, result(chain));
        // The PDF arrives in the receiving app under "general.pdf".
        byte[] pdf = Robolectric.buildActivity(ReceivingApp.class, shadowOf(exporter).getNextStartedActivity()).create().get().received.get("general.pdf");
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(2, document.getNumberOfPages());
        }
    }

    @Test
    public void notebookAndBoardGoToZIPAndComeBack() throws Exception {
        notebook("Travel", Color.RED, Color.GREEN);
        preferences.edit().putString(NotebookExportZIPActivity.PATH, "").putString(NotebookExportZIPActivity.NAME, "Travel")
                .putBoolean(NotebookExportZIPActivity.CLIPBOARD, false).putString(NotebookExportZIPActivity.TIME_STAMP, "")
                .putBoolean(NotebookExportZIPActivity.COPY, false).putBoolean(NotebookExportZIPActivity.DUPLICATE, false)
                .remove(NotebookExportZIPActivity.PAGE_SET).commit();
        // Exported with no clipboard copy, no time stamp, no copy or duplicate, and with the
        // PAGE_SET key removed.
        assertEquals(Activity.RESULT_OK, result(run(NotebookExportZIPActivity.class)));
        // the ZIP is written beside the notebook's pages; it travels elsewhere before the notebook goes
        File zip = file("travel.zip", java.nio.file.Files.readAllBytes(new File(preferences.getString(NotebookExportZIPActivity.ZIP_FILE, "")).toPath()));
        // The notebook is deleted so that the import has to recreate it from the ZIP.
        assertTrue(new Notebook(context, "", "Travel").delete());
        assertFalse(Notebook.isNotebook(context, "", "Travel"));
        // FOLDER "" imports at the top of the board.
        preferences.edit().putString(NotebooksBoardImportZIPActivity.URI, Uri.fromFile(zip).toString())
                .putString(NotebooksBoardImportZIPActivity.FOLDER, "").commit();
        assertEquals(Activity.RESULT_OK, result(run(NotebooksBoardImportZIPActivity.class)));
        assertEquals(2, new Notebook(context, "", "Travel").getNumberOfPages());
        // Page 2 is still green, so pages came back in order with their content.
        assertEquals(Color.GREEN, pixel("Travel", 2));

        // the board's backup (no folder, time-stamped) restores the board it was made from
        notebook("Second", Color.BLUE);
        // The "_backup" time stamp and no share; the ZIP's path is read back from ZIP_FILE.
        preferences.edit().putString(NotebooksBoardExportZIPActivity.FOLDER, "").putString(NotebooksBoardExportZIPActivity.TIME_STAMP, "_backup")
                .putBoolean(NotebooksBoardExportZIPActivity.COPY, false).putBoolean(NotebooksBoardExportZIPActivity.DUPLICATE, false)
                .putBoolean(NotebooksBoardExportZIPActivity.SHARE, false).commit();
        assertEquals(Activity.RESULT_OK, result(run(NotebooksBoardExportZIPActivity.class)));
        File backup = new File(preferences.getString(NotebooksBoardExportZIPActivity.ZIP_FILE, ""));
        // A single & runs both deletes even if the first fails, and asserts both succeeded.
        assertTrue(new Notebook(context, "", "Travel").delete() & new Notebook(context, "", "Second").delete());
        preferences.edit().putString(NotebooksBoardImportZIPActivity.URI, Uri.fromFile(backup).toString())
                .putString(NotebooksBoardImportZIPActivity.FOLDER, "").commit();
        assertEquals(Activity.RESULT_OK, result(run(NotebooksBoardImportZIPActivity.class)));
        assertEquals(Color.GREEN, pixel("Travel", 2));
        // Both notebooks come back from the one backup, each with its page colours.
        assertEquals(Color.BLUE, pixel("Second", 1));
    }

    /** A PDF of pages of 100 x 150 points, each filled with its colour. */
    static void pdf(File pdf, java.awt.Color... colors) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (java.awt.Color color : colors) {
                PDPage page = new PDPage(new PDRectangle(100, 150));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // The non-stroking colour is the one fill() uses.
                    content.setNonStrokingColor(color);
                    content.addRect(0, 0, 100, 150);
                    content.fill();
                }
            }
            document.save(pdf);
        }
    }

    /**
     * Imports all pages of a PDF into the notebook, as ImportPagesClickListener leaves them after the
     * page-set dialog; answers the import screen's result.
     */
    static int importPDF(String name, File pdf, String... pages) throws InterruptedException {
        Application context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString(NotebookImportPDFActivity.PATH, "")
                .putString(NotebookImportPDFActivity.NAME, name).putString(NotebookImportPDFActivity.URI, Uri.fromFile(pdf).toString())
                .putInt(NotebookImportPDFActivity.NUMBER_OF_PDF_PAGES, pages.length).putInt(NotebookImportPDFActivity.NUMBER_OF_PAGES, pages.length)
                .putStringSet(NotebookImportPDFActivity.PAGE_SET, java.util.Set.of(pages)).putBoolean(NotebookImportPDFActivity.INVERT_COLORS, false).commit();
        return result(run(NotebookImportPDFActivity.class, new Intent(context, NotebookImportPDFActivity.class)));
    }

    @Test
    public void pdfPagesAndImagesComeInAsNewPages() throws Exception {
        // A single white page, so imported pages start at page 2.
        notebook("Slides", Color.WHITE);
        PDFViewService.register(context);
        File pdf = new File(context.getCacheDir(), "slides.pdf");
        pdf(pdf, java.awt.Color.RED, java.awt.Color.BLUE);
        // Both PDF pages are imported as new pages.
        assertEquals(Activity.RESULT_OK, importPDF("Slides", pdf, "1", "2"));
        // Appended after the one existing page: 1 + 2 = 3 pages, red then blue.
        assertEquals(3, new Notebook(context, "", "Slides").getNumberOfPages());
        assertEquals(Color.RED, pixel("Slides", 2));
        assertEquals(Color.BLUE, pixel("Slides", 3));

        // one page for the notebook screen, as it starts RenderPDFActivity for a single PDF page
        preferences.edit().putString("NotebookContent:path", "").putString("NotebookContent:name", "Slides")
                .putString(RenderPDFActivity.URI, Uri.fromFile(pdf).toString()).putInt(RenderPDFActivity.PAGE, 2).commit();
        assertEquals(Activity.RESULT_OK, result(run(RenderPDFActivity.class)));
        // The rendered page is written to a file with a fixed name, which is read back here.
        Bitmap rendered = BitmapFactory.decodeFile(ExternalStorage.getFile(context, RenderPDFActivity.PDFPageFilename).getPath());
        assertEquals(Color.BLUE, rendered.getPixel(rendered.getWidth() / 2, rendered.getHeight() / 2));

        preferences.edit().putString(NotebookImportImageZIPActivity.PATH, "").putString(NotebookImportImageZIPActivity.NAME, "Slides")
                .putString(NotebookImportImageZIPActivity.URI, Uri.fromFile(file("images.zip", imageZip(Color.GREEN, Color.YELLOW))).toString())
                .putBoolean(NotebookImportImageZIPActivity.CLIPBOARD, false).commit();
        // Two images from the ZIP are added as pages 4 and 5, in the ZIP's order.
        assertEquals(Activity.RESULT_OK, result(run(NotebookImportImageZIPActivity.class)));
        assertEquals(5, new Notebook(context, "", "Slides").getNumberOfPages());
        assertEquals(Color.GREEN, pixel("Slides", 4));
        assertEquals(Color.YELLOW, pixel("Slides", 5));
    }

    /** The overview's "Into layer 3" on a one-layer notebook: the notebook gets layers 2 and 3, shown, and the images stand in layer 3. */
    @Test
    public void imageSetIntoALayerTheNotebookLacksAddsTheLayersUpToIt() throws Exception {
        assertEquals(1, notebook("Layered", Color.WHITE).getNumberOfLayers());
        // LAYER 3 is asked of a notebook that has only one layer.
        preferences.edit().putString(NotebookImportImageZIPActivity.PATH, "").putString(NotebookImportImageZIPActivity.NAME, "Layered")
                .putString(NotebookImportImageZIPActivity.URI, Uri.fromFile(file("layer.zip", imageZip(Color.GREEN, Color.YELLOW))).toString())
                .putBoolean(NotebookImportImageZIPActivity.CLIPBOARD, false).putInt(NotebookImportImageZIPActivity.LAYER, 3).commit();
        assertEquals(Activity.RESULT_OK, result(run(NotebookImportImageZIPActivity.class)));
        Notebook notebook = new Notebook(context, "", "Layered");
        assertEquals(3, notebook.getNumberOfLayers());
        // The notebook's one page plus one new page for each of the two images.
        assertEquals(3, notebook.getNumberOfPages());
        // Layer 3 is switched on for display, so the imported images can be seen.
        assertTrue((notebook.getDisplayedLayers() & Notebook.DISPLAY_LAYER_3) != 0);
        assertEquals(Color.GREEN, NotebookContentTest.layer("Layered", 2, 3).getPixel(100, 150));
        assertEquals(Color.YELLOW, NotebookContentTest.layer("Layered", 3, 3).getPixel(100, 150));
        // The new pages have nothing in layer 1; the image is only in layer 3.
        assertEquals(Color.TRANSPARENT, NotebookContentTest.layer("Layered", 2, 1).getPixel(100, 150));
    }

    @Test
    public void emptyOrUnreadableFilesGiveTheirMessages() throws Exception {
        notebook("Target", Color.WHITE);
        File empty = file("empty.zip", new byte[0]);
        // An empty file as the ZIP to import.
        preferences.edit().putString(NotebooksBoardImportZIPActivity.URI, Uri.fromFile(empty).toString())
                .putString(NotebooksBoardImportZIPActivity.FOLDER, "").commit();
        assertEquals(Activity.RESULT_CANCELED, result(run(NotebooksBoardImportZIPActivity.class)));
        // The whole formatted text with its number is matched, so a different error number fails
        // the test.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(context.getString(R.string.general_import_general_error_number_toast, 172)));

        preferences.edit().putString(NotebookImportImageZIPActivity.PATH, "").putString(NotebookImportImageZIPActivity.NAME, "Target")
                .putString(NotebookImportImageZIPActivity.URI, Uri.fromFile(new File(empty.getParent(), "missing.zip")).toString())
                .putBoolean(NotebookImportImageZIPActivity.CLIPBOARD, false).commit();
        assertEquals(Activity.RESULT_CANCELED, result(run(NotebookImportImageZIPActivity.class)));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(context.getString(R.string.general_import_security_problem_toast)));

        // Registered before the PDF import, which uses it to render pages.
        PDFViewService.register(context);
        // PDFBox cannot open it, so the renderer answers with an empty page (0 x 0)
        assertEquals(Activity.RESULT_CANCELED, importPDF("Target", file("broken.pdf", "%PDF-1.4 broken".getBytes()), "1"));
        // The import is cancelled with its own numbered error toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(context.getString(R.string.general_import_general_error_number_toast, 475)));
        // The failed import adds no page; the notebook keeps its one page.
        assertEquals(1, new Notebook(context, "", "Target").getNumberOfPages());
    }
}
