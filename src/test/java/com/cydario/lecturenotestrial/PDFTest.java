package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.SeekBar;

import com.android.internal.view.menu.MenuBuilder;
import com.cydario.pdfview.PDFViewActivity;
import com.cydario.pdfview.PDFViewService;

import host.ReceivingApp;

import java.io.File;
import java.io.InputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The PDF jobs through PDFView (its stand-ins in stubs/, installed as the package
 * com.cydario.pdfview): a PDF that another app views or shares goes into a new notebook, is
 * appended by the page overview or put on a page by the notebook screen; the board's "Import PDF
 * as new notebook" on both render paths; the board's "view PDF".
 */
@RunWith(RobolectricTestRunner.class)
public class PDFTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's options menu, as the action bar makes and prepares it. */
    static Menu optionsMenu(Activity screen) {
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** A PDF of a red and a blue page. */
    private Uri pdf() throws Exception {
        File pdf = new File(context.getCacheDir(), "two.pdf");
        ExportImportTest.pdf(pdf, java.awt.Color.RED, java.awt.Color.BLUE);
        return Uri.fromFile(pdf);
    }

    /** PDFView installed, with its render service or without. */
    private void pdfView(int versionCode, boolean service) {
        PDFViewActivity.register(context, versionCode);
        if (service)
            PDFViewService.register(context);
    }

    /** Runs the screen that the caller started last until it finishes and hands its result back. */
    static Activity answer(Activity caller) throws Exception {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity screen = ExportImportTest.run(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        return screen;
    }

    /** The app, started once, takes a PDF that another app views or shares through its PDF entry. */
    private NotebooksBoardActivity handOver(Intent intent) throws Exception {
        Start.start(Start.launcherIntent());
        ComponentName entry = ComponentName.unflattenFromString(LectureNotes.COMPONENT_PDF);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(entry));
        return (NotebooksBoardActivity) Start.start(intent.setComponent(new ComponentName(context, LectureNotes.class)));
    }

    /** PDFView counts, NewNotebookActivity creates "two", the page-set dialog takes the pages and they are imported. */
    private void importIntoNewNotebook(NotebooksBoardActivity board, String pages) throws Exception {
        answer(board);
        Intent intent = shadowOf(board).getNextStartedActivity();
        NewNotebookActivity newNotebook = Robolectric.buildActivity(NewNotebookActivity.class, intent).setup().get();
        newNotebook.getActionBar().getCustomView().findViewById(R.id.newnotebook_create).performClick();
        idle();
        shadowOf(board).receiveResult(intent, shadowOf(newNotebook).getResultCode(), null);
        idle();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.notebooksboardnotebookoverview_choosepageset_subset_value)).setText(pages);
        NotebooksBoardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // on the file path PDFView renders the pages into files first
        while (!(answer(board) instanceof NotebookImportPDFActivity));
    }

    @Test
    public void aViewedPDFBecomesANewNotebookOfTheChosenPages() throws Exception {
        pdfView(PDFViewActivity.VERSION_READS_CONTENT_URIS, true);
        NotebooksBoardActivity board = handOver(new Intent(Intent.ACTION_VIEW).setDataAndType(pdf(), "application/pdf"));
        NotebooksBoardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        importIntoNewNotebook(board, "2");
        // after the new notebook's first page
        assertEquals(2, new Notebook(context, "", "two").getNumberOfPages());
        assertEquals(Color.BLUE, ExportImportTest.pixel("two", 2));
        // the page dialog's thumbnails, cut off by its OK, give up without an error message
        Thread.sleep(5500);
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aSharedPDFIsAppendedByThePageOverviewOfTheNotebookTapped() throws Exception {
        pdfView(PDFViewActivity.VERSION_READS_CONTENT_URIS, true);
        ExportImportTest.notebook("Lecture", Color.WHITE);
        NotebooksBoardActivity board = handOver(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, pdf()));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.notebooksboard_pdfimport_append_pages).performClick();
        NotebooksBoardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        NotebooksBoardTest.tap(board, 0);
        ActivityController<NotebookOverviewActivity> overview = Robolectric.buildActivity(NotebookOverviewActivity.class, shadowOf(board).getNextStartedActivity()).setup();
        assertTrue(optionsMenu(overview.get()).findItem(R.id.notebookoverview_import_pdf_as_pages).isVisible());
        overview.pause();
        answer(overview.get());
        answer(overview.get());
        assertEquals(3, new Notebook(context, "", "Lecture").getNumberOfPages());
        assertEquals(Color.RED, ExportImportTest.pixel("Lecture", 2));
        assertEquals(Color.BLUE, ExportImportTest.pixel("Lecture", 3));
    }

    @Test
    public void thePageOverviewImportsAPDFAsPagesThroughFilesThatPDFViewRenders() throws Exception {
        pdfView(PDFViewActivity.VERSION_READS_CONTENT_URIS, false);
        ExportImportTest.notebook("Lecture", Color.WHITE);
        NotebooksBoardTest.picker();
        NotebooksBoardActivity board = (NotebooksBoardActivity) Start.start(Start.launcherIntent());
        CreateChangeTest.popup(board, 0, R.id.notebooksboard_notebook_popup_overview);
        ActivityController<NotebookOverviewActivity> overview = Robolectric.buildActivity(NotebookOverviewActivity.class, shadowOf(board).getNextStartedActivity()).setup();
        assertTrue(optionsMenu(overview.get()).findItem(R.id.notebookoverview_import_pdf_as_pages).isVisible());
        NotebooksBoardTest.menu(overview.get(), R.id.notebookoverview_importpdfaspageschooselayer_1);
        NotebooksBoardTest.pick(overview.get(), pdf());
        overview.pause();
        // PDFView counts the pages, renders them into files, and NotebookImportPDFActivity takes them in
        answer(overview.get());
        answer(overview.get());
        answer(overview.get());
        assertEquals(3, new Notebook(context, "", "Lecture").getNumberOfPages());
        assertEquals(Color.RED, ExportImportTest.pixel("Lecture", 2));
        assertEquals(Color.BLUE, ExportImportTest.pixel("Lecture", 3));
    }

    @Test
    public void aViewedPDFsPageIsPutOnThePageOfTheNotebookTapped() throws Exception {
        pdfView(PDFViewActivity.VERSION_READS_CONTENT_URIS, true);
        ExportImportTest.notebook("Lecture", Color.WHITE);
        NotebooksBoardActivity board = handOver(new Intent(Intent.ACTION_VIEW).setDataAndType(pdf(), "application/pdf"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.notebooksboard_pdfimport_single_page).performClick();
        NotebooksBoardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        NotebooksBoardTest.tap(board, 0);
        ActivityController<NotebookContentActivity> content = Robolectric.buildActivity(NotebookContentActivity.class, shadowOf(board).getNextStartedActivity()).setup();
        assertTrue(optionsMenu(content.get()).findItem(R.id.notebookcontent_import_pdf).isVisible());
        content.pause();
        answer(content.get());
        content.resume();
        ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.notebookcontent_choosepage_page)).setProgress(1);
        NotebooksBoardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        content.pause();
        answer(content.get());
        content.resume().pause();
        assertEquals(Color.BLUE, ExportImportTest.pixel("Lecture", 1));
    }

    /** The board's menu entry with a PDFView that reads no content URIs, with its render service or without. */
    private void importThroughTheBoardsMenu(boolean service) throws Exception {
        pdfView(PDFViewActivity.VERSION_READS_CONTENT_URIS - 1, service);
        NotebooksBoardTest.picker();
        NotebooksBoardActivity board = (NotebooksBoardActivity) Start.start(Start.launcherIntent());
        NotebooksBoardTest.menu(board, R.id.notebooksboard_import_pdf_as_new_notebook);
        NotebooksBoardTest.pick(board, pdf());
        importIntoNewNotebook(board, "1-2");
        assertEquals(3, new Notebook(context, "", "two").getNumberOfPages());
        assertEquals(Color.RED, ExportImportTest.pixel("two", 2));
        assertEquals(Color.BLUE, ExportImportTest.pixel("two", 3));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void theBoardImportsAPDFAsNewNotebookThroughPDFViewsService() throws Exception {
        importThroughTheBoardsMenu(true);
    }

    @Test
    public void theBoardImportsAPDFAsNewNotebookThroughFilesThatPDFViewRenders() throws Exception {
        importThroughTheBoardsMenu(false);
    }

    @Test
    public void viewPDFOpensTheNotebooksPDFAndTheExportSharesItWhereTheSettingsSaySo() throws Exception {
        ExportImportTest.notebook("Lecture", Color.RED, Color.GREEN);
        ReceivingApp.register(context, "org.example.viewer", Intent.ACTION_VIEW, Intent.ACTION_SEND);
        NotebooksBoardActivity board = (NotebooksBoardActivity) Start.start(Start.launcherIntent());
        CreateChangeTest.popup(board, 0, R.id.notebooksboard_notebook_popup_view_pdf);
        answer(board);
        Intent view = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        try (InputStream in = context.getContentResolver().openInputStream(view.getData()); PDDocument document = Loader.loadPDF(in.readAllBytes())) {
            assertEquals(2, document.getNumberOfPages());
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("start_view_intent_after_pdf_export", false)
                .putBoolean("start_share_intent_after_pdf_export", true).commit();
        CreateChangeTest.popup(board, 0, R.id.notebooksboard_notebook_popup_export_pdf);
        answer(board);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(board).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutPDFViewNoScreenOffersAPDFImport() throws Exception {
        ExportImportTest.notebook("Lecture", Color.WHITE);
        NotebooksBoardActivity board = (NotebooksBoardActivity) Start.start(Start.launcherIntent());
        assertFalse(optionsMenu(board).findItem(R.id.notebooksboard_import_pdf_as_new_notebook).isVisible());
        CreateChangeTest.popup(board, 0, R.id.notebooksboard_notebook_popup_overview);
        Activity overview = Robolectric.buildActivity(NotebookOverviewActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        assertFalse(optionsMenu(overview).findItem(R.id.notebookoverview_import_pdf_as_pages).isVisible());
        NotebooksBoardTest.tap(board, 0);
        Activity content = Robolectric.buildActivity(NotebookContentActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        assertFalse(optionsMenu(content).findItem(R.id.notebookcontent_import_pdf).isVisible());
    }
}
