package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.cydario.lecturevideos.MultiplexVideoAudioActivity;
import com.cydario.lecturevideos.RecordVideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The video and presentation settings act on what the notebook screen shows while the companions
 * take it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPresentationTest {

    /** What the view shows, drawn into a bitmap of its size. */
    static Bitmap shown(NotebookContentView view) {
        // createBitmap throws on a zero width or height, so the view must already be laid out.
        // ARGB_8888 lets getPixel be compared exactly with Color.WHITE.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    /** With both of LectureVideos' stand-ins registered, its settings are offered and "Record video" records through it. */
    @Test
    public void lectureVideosInstalledOffersItsSettingsAndRecords() {
        // Both services are registered before the settings screens are opened, because the test
        // expects the companion's settings to be enabled once they resolve.
        RecordVideoService.register(RuntimeEnvironment.getApplication());
        MultiplexVideoAudioActivity.register(RuntimeEnvironment.getApplication());
        PreferenceFragment extensions = SettingsTest.open("WidgetExtensions");
        for (String key : new String[] { "display_only_one_page_video", "share_mp4_container_file" })
            assertTrue(key, extensions.findPreference(key).isEnabled());
        assertTrue(SettingsTest.open("Menu").findPreference("hide_camera_icon").isEnabled());
        NotebookContentTest.newNotebook("Filmed", 1);
        NotebookContentActivity activity = NotebookContentTest.open("Filmed").get();
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_video_camera);
        assertTrue(activity.notebookVideoActive);
        // getNextStartedService takes the earliest start not yet taken, so this checks the first
        // service started.
        assertEquals(RecordVideoService.COMPONENT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent());
    }

    @Test
    public void withVideoOnTheScreenShowsOnlyThePageInFocusAndLeavesOutTheExcludedLayer() {
        RecordVideoService.register(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the screen opened below reads these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("display_only_one_page_video", true).putBoolean("exclude_text_layer_video", true).putString("exclude_layers_video", "1").commit();
        Notebook notebook = NotebookContentTest.newNotebook("Filmed", 2);
        notebook.setPaperFit(Notebook.PaperFit.WidthZoom);
        notebook.setPaperZoom(0.5f);
        notebook.writeXMLFile();
        ActivityController<NotebookContentActivity> controller = NotebookContentTest.open("Filmed");
        NotebookContentActivity activity = controller.get();
        NotebookContentView view = activity.notebookContentView;
        // zoomed out, the first page fills more than half of the view and is in focus; the second shows below it
        NotebookContentTest.stroke(activity);
        // Page numbers count from 1.
        assertEquals(1, activity.notebook.getPageInFocus());
        // onPage2 is 20 pixels below the end of the first page.
        int middle = view.getWidth() / 2, onPage2 = (int) view.getPageHeight() + 20;
        // This opens the text editor whose alpha is checked in the loop.
        shadowOf(activity).clickMenuItem(R.id.notebookcontent_keyboard);
        // Ending with false also checks that turning video off brings back the normal view.
        for (boolean video : new boolean[] { false, true, false }) {
            // The menu item toggles video, so it is clicked only when the state must change.
            if (video != activity.notebookVideoActive)
                shadowOf(activity).clickMenuItem(R.id.notebookcontent_video_camera);
            Bitmap shown = shown(view);
            // Without video, the stroke on page 1 must show and page 2 must be white paper; with
            // video, the reverse must hold.
            assertEquals(!video, shown.getPixel(middle, 60) != Color.WHITE);
            assertEquals(video, shown.getPixel(middle, onPage2) != Color.WHITE);
            // the text editor laid over the page leaves the text layer out too
            assertEquals(video ? 0 : 1, activity.findViewById(R.id.notebookcontent_text_editor).getAlpha(), 0);
        }
        // the pages written leave the page cache's shared buffers, as when the screen pauses
        controller.pause();
    }
}
