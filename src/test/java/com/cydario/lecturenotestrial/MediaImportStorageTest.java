/*
 * Robolectric tests that drive the notebook screen and then check what it leaves behind: files on
 * disk, shared preferences, started intents and the static fields of the companion services. Each
 * test first commits the settings it needs into the default shared preferences. It then builds a
 * notebook with the NotebookContentTest helpers, opens the screen and acts through its menu. Most
 * tests destroy the controller before reading files, so the notebook is written before it is
 * checked. The answer helper plays back a result from another app in the same order of lifecycle
 * steps the platform uses.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import com.cydario.lecturerecordings.RecordAudioService;
import com.cydario.pdfview.PDFViewService;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The notebook screen's recording with its companion, its image import entry with
 * the import settings, the camera's files, auto save; the time stamps of shared ZIP files.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaImportStorageTest {
    /**
     * The same Application the activities run in, so preferences and files written through it are
     * the ones the screen reads.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The import, recording and saving settings are written here with commit, which writes
     * synchronously, so they are stored before the screen opens.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp() {
        // Runs before each test so that code checking the external storage state finds it mounted,
        // for the app directory and for DCIM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Gives the resource id the item's icon drawable was created from, read through Robolectric's
     * ShadowDrawable; the tests compare it with R.drawable ids to tell which microphone icon is
     * shown.
     */
    private static int icon(Menu menu, int item) {
        return shadowOf(menu.findItem(item).getIcon()).getCreatedFromResId();
    }

    /** The screen is left for another app and comes back with its answer. */
    private static void answer(ActivityController<NotebookContentActivity> controller, Intent request, int result, Intent data) {
        // The screen is paused and stopped first, as it would be while another app covers it, so
        // the result reaches a stopped activity.
        controller.pause().stop();
        // The result is matched against the request intent and handed to the activity's
        // onActivityResult.
        shadowOf(controller.get()).receiveResult(request, result, data);
        controller.restart().start().resume();
        // Idling the main looper runs any work posted while the result was handled, before the
        // test makes its checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRecordingInHigherQualityShowsTheCompanionsStateAndItsDurationAndRestarts() {
        // register and deliver are the test's handles on the recording companion; after each
        // deliver, the companion's static fields highQuality and recording show what the screen
        // last asked of it.
        RecordAudioService.register(context);
        settings.edit().putBoolean("record_in_higher_quality", true).putBoolean("display_recording_duration", true).putBoolean("restart_recordings", true).commit();
        NotebookContentTest.newNotebook("Lecture", 1);
        ActivityController<NotebookContentActivity> controller = NotebookContentTest.open("Lecture");
        NotebookContentActivity activity = controller.get();
        Menu menu = PDFTest.optionsMenu(activity);
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_microphone);
        RecordAudioService.deliver(context);
        assertTrue(RecordAudioService.highQuality);
        assertEquals(RecordingStatusReceiver.STATUS_RECORDING, RecordingStatusReceiver.getStatus(context, 0));
        // The companion must have been given a FileProvider Uri for the notebook's first recording
        // file.
        assertEquals(FileProvider.getUriForFile(context, activity.notebook.getRecordingAudioFile(1)), RecordAudioService.recording);
        assertEquals(R.drawable.ic_menu_microphone_active, icon(menu, R.id.notebookcontent_microphone));
        // Two and a half seconds of main looper time let the duration ticker run; whole seconds
        // are shown, so 2500 ms reads as 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(activity.getString(R.string.notebookcontent_record) + " 0:02", activity.getActionBar().getSubtitle().toString());

        // the companion reports that it stopped: the screen shows it
        RecordAudioService.recording = null;
        // A status extra of 0, reported while the companion no longer holds a recording, must turn
        // the icon back to the idle microphone.
        new RecordingStatusReceiver().onReceive(context, new Intent().putExtra("STATUS", 0));
        assertEquals(R.drawable.ic_menu_microphone, icon(menu, R.id.notebookcontent_microphone));

        // left while recording, the recording stops and starts anew when the screen comes back
        activity.finish();
        // Destroying the screen while it records sends a stop; once that is delivered, the
        // notebook read afresh from disk counts one recording.
        controller.pause().stop().destroy();
        RecordAudioService.deliver(context);
        assertEquals(1, new Notebook(context, "", "Lecture").getNumberOfRecordings());
        activity = NotebookContentTest.open("Lecture").get();
        RecordAudioService.deliver(context);
        // With restart_recordings set, reopening the screen starts recording 2 without a tap, so
        // the Uri now points at the second recording file.
        assertEquals(FileProvider.getUriForFile(context, activity.notebook.getRecordingAudioFile(2)), RecordAudioService.recording);
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_microphone);
        RecordAudioService.deliver(context);
        // A tap now stops it: the companion's Uri is cleared and the duration subtitle is removed.
        assertNull(RecordAudioService.recording);
        assertNull(activity.getActionBar().getSubtitle());
    }

    @Test
    public void anImageFromTheGalleryIsCroppedTurnedAndPutOnTheLayerThatTheSettingsName() throws Exception {
        NotebooksBoardTest.picker();
        // Cropping and initial rotation are on, the notebook gets at least two layers, the image
        // goes on layer 2, and layer 1 stays the one in focus.
        settings.edit().putBoolean("import_image_crop", true).putBoolean("import_image_initial_rotation", true)
                .putString("import_image_min_layers", "2").putString("import_image_min_layer", "2").putString("import_image_work_layer", "1").commit();
        // a red block of 20 x 10 on white: cropped and turned, it stands 10 x 20, fitted 150 x 300 on the page
        Bitmap picture = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        // The red block covers x 20 to 39 and y 10 to 19, 20 by 10 pixels; everything around it is
        // white, which is what the crop removes.
        for (int x = 20; x < 40; x++)
            for (int y = 10; y < 20; y++)
                picture.setPixel(x, y, Color.RED);
        File file = new File(context.getCacheDir(), "picture.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NotebookContentTest.newNotebook("Pictures", 1);
        ActivityController<NotebookContentActivity> controller = NotebookContentTest.open("Pictures");
        shadowOf(controller.get()).clickMenuItem(R.id.notebookcontent_photo_camera);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // No image source is set, so the camera item opens a chooser that wraps an
        // ACTION_GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
        answer(controller, chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Import added the second layer that the settings ask for, and focus stayed on layer 1.
        assertEquals(2, controller.get().notebook.getNumberOfLayers());
        assertEquals(1, controller.get().notebook.getLayerInFocus());
        controller.pause().stop().destroy();
        Bitmap layer2 = NotebookContentTest.layer("Pictures", 1, 2);
        // Fitted to 150 x 300 on the 200 x 300 page, the block covers (100, 30) on layer 2, while
        // (20, 150) lies outside it.
        assertEquals(Color.RED, layer2.getPixel(100, 30));
        assertEquals(Color.TRANSPARENT, layer2.getPixel(20, 150));
        // The work layer 1 stays empty at the same point, so the picture went only to layer 2.
        assertEquals(Color.TRANSPARENT, NotebookContentTest.pixelOnPage("Pictures", 1, 100, 30));
    }

    @Test
    public void aPDFPageIsCroppedToWhatItsWhiteMarginHolds() throws Exception {
        // Turns on cropping of imported PDF pages.
        settings.edit().putBoolean("import_pdf_crop", true).commit();
        ExportImportTest.notebook("Slides", Color.WHITE);
        PDFViewService.register(context);
        File pdf = new File(context.getCacheDir(), "slide.pdf");
        try (PDDocument document = new PDDocument()) {
            // The page is 100 x 150 points, and its red rectangle of 20 x 30 at (40, 60) has the
            // same 2:3 proportions as the page and the 200 x 300 paper.
            PDPage page = new PDPage(new PDRectangle(100, 150));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.setNonStrokingColor(java.awt.Color.RED);
                content.addRect(40, 60, 20, 30);
                content.fill();
            }
            document.save(pdf);
        }
        // Imports page 1 of the file into Slides, and the import must report RESULT_OK.
        assertEquals(Activity.RESULT_OK, ExportImportTest.importPDF("Slides", pdf, "1"));
        // the red block alone, of the page's proportions, fills the new page
        assertEquals(Color.RED, NotebookContentTest.pixelOnPage("Slides", 2, 10, 10));
    }

    @Test
    public void aPhotoIsKeptInDCIMWithATimeStamp() throws Exception {
        CameraCharacteristics rear = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(rear).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // A back-facing camera registered under id "0" lets the screen enable its camera item,
        // which the next assertion checks.
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", rear);
        // Image source "2" leads to a camera capture intent, as asserted below, and each photo is
        // also copied to DCIM.
        settings.edit().putString("import_image_source", "2").putBoolean("save_camera_files_to_dcim", true).commit();
        NotebookContentTest.newNotebook("Photos", 1);
        ActivityController<NotebookContentActivity> controller = NotebookContentTest.open("Photos");
        assertTrue(PDFTest.optionsMenu(controller.get()).findItem(R.id.notebookcontent_photo_camera).isEnabled());
        shadowOf(controller.get()).clickMenuItem(R.id.notebookcontent_photo_camera);
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes its picture where it is asked to
        Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The test writes a JPEG to the EXTRA_OUTPUT Uri, as a camera app would.
        try (OutputStream out = context.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The result data is null because the picture is already at the output Uri.
        answer(controller, capture, Activity.RESULT_OK, null);
        File[] kept = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, kept.length);
        // Exactly one file is in DCIM, named photo, then date and time as digits in brackets with
        // a four-digit year, then .jpg.
        assertTrue(kept[0].getName(), kept[0].getName().matches("photo \\(\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\)\\.jpg"));
        // The DCIM copy must match photo.jpg in the app directory byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(ExternalStorage.getAppDirectory(context), "photo.jpg").toPath()), Files.readAllBytes(kept[0].toPath()));
        controller.pause().stop().destroy();
        int middle = NotebookContentTest.pixelOnPage("Photos", 1, 100, 150);
        // The thresholds leave room for JPEG changes to the blue, checked at the middle of the 200
        // x 300 page.
        assertTrue(Integer.toHexString(middle), Color.blue(middle) > 200 && Color.red(middle) < 50);
    }

    @Test
    public void theNotebookIsSavedOnTheAutoSaveTimer() {
        // An auto save time of "2" is two minutes here: after one minute the file is still empty,
        // and after the second it holds the stroke.
        settings.edit().putString("auto_save_time", "2").commit();
        NotebookContentTest.newNotebook("Saved", 1);
        NotebookContentActivity activity = NotebookContentTest.open("Saved").get();
        NotebookContentTest.stroke(activity);
        // View pixels in the middle at height 60 are turned into page coordinates while the screen
        // is open, to look them up on disk later.
        float x = activity.notebookContentView.getXOnPage(1, activity.notebookContentView.getWidth() / 2.0f, 60);
        float y = activity.notebookContentView.getYOnPage(1, activity.notebookContentView.getWidth() / 2.0f, 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // One minute in, nothing has been written yet, so the pixel on disk is still transparent.
        assertEquals(Color.TRANSPARENT, NotebookContentTest.pixelOnPage("Saved", 1, (int) x, (int) y));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(NotebookContentTest.inked(NotebookContentTest.pixelOnPage("Saved", 1, (int) x, (int) y)));
    }

    @Test
    public void aSharedZIPFileCarriesATimeStampOnlyWhenSoSet() throws Exception {
        ExportImportTest.notebook("Lecture", Color.RED);
        Activity board = Start.start(Start.launcherIntent());
        // The share is done twice, first without the time stamp setting and then with it.
        for (boolean stamp : new boolean[] { false, true }) {
            settings.edit().putBoolean("add_time_stamp_to_zip_files", stamp).commit();
            NotebooksBoardTest.menu(board, R.id.notebooksboard_share);
            NotebooksBoardTest.tap(board, 0);
            // Tapping notebook 0 in share mode starts the ZIP export intent, which is run directly
            // and must end with RESULT_OK.
            Intent export = shadowOf(board).getNextStartedActivity();
            assertEquals(Activity.RESULT_OK, ExportImportTest.result(ExportImportTest.run(NotebookExportZIPActivity.class, export)));
            // The export stores the ZIP's path under ZIP_FILE in the LectureNotes preferences;
            // only its file name is compared.
            String zip = new File(context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString(NotebookExportZIPActivity.ZIP_FILE, "")).getName();
            assertTrue(zip, stamp ? zip.matches("Lecture \\(\\d{4}-.*\\)\\.zip") : zip.equals("Lecture.zip"));
        }
    }
}
