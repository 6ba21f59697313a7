/*
 * Replay screens are opened the way the notebooks board opens them: through a tunnel, driven by
 * keys in shared preferences. They are checked against sound, remote-control, comment and video
 * files written straight into the notebook's directory. setUp creates a three-page notebook, and
 * the helpers then lay out recordings or videos in its directory. throughTunnel launches the
 * screen, and each test works its list rows, menus and dialogs, idling the main looper after each
 * step. Sound lengths come from MediaInfo entries registered with the MediaPlayer shadow. Video
 * frames come from a pass-through decoder registered with the MediaCodec shadow.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import com.cydario.lecturevideos.MultiplexVideoAudioActivity;
import host.ReceivingApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The replay screens reached through the board's tunnels play what the recordings and
 * videos companions left on disk. Robolectric's MediaPlayer shadow stands in for the sound
 * decoder: it is told the length of each .3gp file and plays it against the test clock. Its
 * MediaCodec shadow runs the video decoder that the test registers; the frames then go through
 * the native YUV conversion into the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same "LectureNotes" preferences file that the board reads its tunnel keys from.
     */
    private SharedPreferences preferences;
    /**
     * The notebook's directory; every fixture file is written here and checked here.
     */
    private File directory;

    @Before
    public void setUp() throws IOException {
        // External storage is marked mounted before any notebook is created or its directory
        // looked up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        preferences = context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);
        // An empty first argument and the name "Lecture" match the ":path" and ":name" keys that
        // throughTunnel writes.
        Notebook notebook = new Notebook(context, "", "Lecture");
        notebook.setPaperProperties(200, 300, Notebook.PaperPattern.Plain, 0.5f, Color.WHITE, Color.BLUE);
        notebook.writeXMLFile();
        // The notebook is written before and after adding three pages, so the pages exist when the
        // recordings' remote-control files refer to their UUIDs.
        assertTrue(notebook.addPages(3));
        notebook.writeXMLFile();
        directory = ExternalStorage.getDirectory(context, "Lecture");
    }

    private static void write(File file, String text) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A sound file of ten seconds as the player will find it. */
    private void sound(String filename) throws IOException {
        File file = new File(directory, filename);
        write(file, "3gp");
        // The player never decodes the file's bytes. Its length of 10000 ms (with no preparation
        // delay) comes from this entry, keyed by the file's absolute path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** Two recordings with comments; the first was written on page 1 and, from 4 s on, on page 3. */
    private void twoRecordings() throws IOException {
        Notebook notebook = new Notebook(context, "", "Lecture");
        sound("audio1.3gp");
        // Each event line gives a time in ms, a page UUID and its page number. The events are page
        // 1 at 0 and 2000 ms and page 3 at 4000 ms. The header line differs between the two
        // recordings, so the delete test can tell which file moved.
        write(new File(directory, "audio1.rc"), "1000000\n0 " + notebook.getUUID(1) + " 1 4 4\n2000 " + notebook.getUUID(1) + " 1 4 4\n4000 " + notebook.getUUID(3) + " 3 4 4\n");
        write(new File(directory, "audio1.txt"), "Introduction");
        sound("audio2.3gp");
        write(new File(directory, "audio2.rc"), "2000000\n");
        write(new File(directory, "audio2.txt"), "Questions");
    }

    /** The screen that the board opens when a tunnel asks for it, with the keys its callers write. */
    private Activity throughTunnel(String prefix, Class<? extends Activity> screen) {
        // commit rather than apply, so the keys are on disk before the board's onCreate reads
        // them; openNumber -1 and tunnel true are what the callers write.
        preferences.edit().putString(prefix + ":path", "").putString(prefix + ":name", "Lecture").putInt(prefix + ":openNumber", -1)
                .putBoolean(prefix + ":tunnel", true).commit();
        NotebooksBoardActivity board = Robolectric.buildActivity(NotebooksBoardActivity.class).setup().get();
        // The board does not show the screen itself; the test takes the intent it started and
        // builds the screen from it, checking its class first.
        Intent intent = shadowOf(board).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling lets posted work run, such as filling the list, before the caller inspects rows.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // The child at index position is the row at that position only while the list is not
        // scrolled; both rows fit, so the index and position agree.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoRecordingsAreListedAndOnePlaysWithThePageFollowingItsRemoteControlFile() throws Exception {
        // Selecting the first row shows 0:00/0:10, taken from the 10000 ms length. Clicking the
        // status starts playback on the test clock. After 1 s the page in view is 1. After 3 s the
        // slider and status show 3 seconds, and page 3 is in view.
        twoRecordings();
        Activity replay = throughTunnel("NotebookReplay", NotebookReplayActivity.class);
        ListView list = replay.findViewById(R.id.notebookreplay_notebook_recordings_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Introduction", text(list.getChildAt(0), R.id.recordingadapter_name));
        assertEquals("Questions", text(list.getChildAt(1), R.id.recordingadapter_name));
        assertTrue(text(list.getChildAt(0), R.id.recordingadapter_time).endsWith("10s"));
        NotebookContentView content = replay.findViewById(R.id.notebookreplay_notebook_content_view);
        tap(list, 0);
        View row = list.getChildAt(0);
        assertEquals("0:00/0:10", text(row, R.id.recordingadapter_status));
        row.findViewById(R.id.recordingadapter_status).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getPage is asked about the centre of the content view, that is, the page the view shows
        // at that point.
        assertEquals(1, content.getPage(content.getWidth() / 2.0f, content.getHeight() / 2.0f));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, ((SeekBar) row.findViewById(R.id.recordingadapter_slider)).getProgress());
        assertEquals("0:03/0:10", text(row, R.id.recordingadapter_status));
        assertEquals(3, content.getPage(content.getWidth() / 2.0f, content.getHeight() / 2.0f));
    }

    @Test
    public void aCommentIsEditedAndSaved() throws Exception {
        twoRecordings();
        ListView list = throughTunnel("NotebookReplay", NotebookReplayActivity.class).findViewById(R.id.notebookreplay_notebook_recordings_view);
        View row = list.getChildAt(1);
        // A long click on the second row opens the rename dialog, filled from audio2.txt. The
        // positive button writes the edited text back to that file and to the row.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText comment = dialog.findViewById(R.id.notebookreplay_renamerecording_name);
        assertEquals("Questions", comment.getText().toString());
        comment.setText("Questions and answers");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Questions and answers", read(new File(directory, "audio2.txt")));
        assertEquals("Questions and answers", text(row, R.id.recordingadapter_name));
    }

    @Test
    public void aRecordingIsDeletedAndTheNextTakesItsNumber() throws Exception {
        twoRecordings();
        Activity replay = throughTunnel("NotebookReplay", NotebookReplayActivity.class);
        ListView list = replay.findViewById(R.id.notebookreplay_notebook_recordings_view);
        // The trash menu item puts the list in a mode where tapping a row asks to delete it. The
        // positive answer confirms.
        shadowOf(replay).clickMenuItem(R.id.notebookreplay_trash);
        tap(list, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Questions", text(list.getChildAt(0), R.id.recordingadapter_name));
        // After the first recording is deleted, the second one's files are renumbered to 1. Its
        // comment and remote-control header are now under audio1, and audio2.3gp is gone.
        assertEquals("Questions", read(new File(directory, "audio1.txt")));
        assertTrue(read(new File(directory, "audio1.rc")).startsWith("2000000"));
        assertFalse(new File(directory, "audio2.3gp").exists());
        assertEquals(1, new Notebook(context, "", "Lecture").getNumberOfRecordings());
    }

    /**
     * The device's H.264 decoder, as Robolectric's MediaCodec shadow runs it: registered under a
     * decoder name and handing each frame on unchanged, so a test video holds YUV 4:2:0 frames.
     */
    private static void passThroughDecoder() {
        // 16 x 16 matches the test video, and YUV420Planar is the only colour format offered, so
        // the frames are read as planar 4:2:0.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 16, 16);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar}).build()).build());
        // Input and output buffers are 512 bytes each; one 16 x 16 frame is 384 bytes, so each
        // frame fits whole and the lambda copies it through unchanged.
        ShadowMediaCodec.addDecoder("OMX.test.avc.decoder", new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> out.put(in)));
    }

    /** A video of 16 x 16 pixels at 5 fps: one second red, one second blue; its sound lasts as long. */
    private void video(int number) throws IOException {
        // The .h264 file holds the raw YUV frames back to back, as the pass-through decoder will
        // hand them out.
        FileOutputStream h264 = new FileOutputStream(new File(directory, "video" + number + ".h264"));
        // The .fs file starts with width, height and frame rate, followed by one size per frame in
        // the same order as the .h264 data.
        DataOutputStream frameSizes = new DataOutputStream(new FileOutputStream(new File(directory, "video" + number + ".fs")));
        frameSizes.writeInt(16);
        frameSizes.writeInt(16);
        frameSizes.writeInt(5);
        // Ten frames at 5 fps make two seconds: frames 0 to 4 carry the red values and frames 5 to
        // 9 the blue.
        for (int frame = 0; frame < 10; frame++) {
            byte[] yuv = new byte[16 * 16 * 3 / 2];
            // Planar layout for 16 x 16: bytes 0 to 255 are the Y plane, 256 to 319 the U plane
            // and 320 to 383 the V plane.
            Arrays.fill(yuv, 0, 256, (byte) (frame < 5 ? 82 : 41));
            Arrays.fill(yuv, 256, 320, (byte) (frame < 5 ? 90 : 240));
            Arrays.fill(yuv, 320, 384, (byte) (frame < 5 ? 240 : 110));
            h264.write(yuv);
            frameSizes.writeInt(yuv.length);
        }
        h264.close();
        frameSizes.close();
        // A .3gp beside the video is its sound track; its 2000 ms length comes from the media info
        // provider set in each video test.
        write(new File(directory, "video" + number + ".3gp"), "3gp");
    }

    private static int centre(View view) {
        // Draws the view into an offscreen bitmap of its size and samples the centre pixel, the
        // colour the video shows there.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void theVideoReplayListsTheVideosAndOpensOne() throws Exception {
        // Every data source is reported as 2000 ms long, so each video's sound matches its two
        // seconds of frames.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        passThroughDecoder();
        video(1);
        write(new File(directory, "video1.txt"), "Demonstration");
        video(2);
        ListView list = throughTunnel("NotebookVideoReplay", NotebookVideoReplayActivity.class).findViewById(R.id.notebookvideoreplay_notebook_videos_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Demonstration", text(list.getChildAt(0), R.id.videoadapter_name));
        // The second video has no .txt comment, so its row falls back to a numbered name.
        assertEquals("Video 2", text(list.getChildAt(1), R.id.videoadapter_name));
        // The size and frame rate come from the .fs header, joined with no-break spaces around the
        // multiplication sign and before "fps".
        assertTrue(text(list.getChildAt(1), R.id.videoadapter_time_and_video_information).contains("16\u00a0\u00d7\u00a016 @ 5\u00a0fps"));
        tap(list, 0);
        View row = list.getChildAt(0);
        VideoView display = row.findViewById(R.id.videoadapter_display);
        assertEquals(View.VISIBLE, display.getVisibility());
        assertEquals("0:00/0:02", text(row, R.id.videoadapter_status));
        row.findViewById(R.id.videoadapter_status).performClick();
        // At 500 ms playback is on frame 2 (red); after another second, at 1500 ms, it is on frame
        // 7 (blue).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int first = centre(display);
        // The hex colour is the failure message, so a mismatch shows the pixel actually drawn.
        assertTrue(Integer.toHexString(first), Color.red(first) > 200 && Color.blue(first) < 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int later = centre(display);
        assertTrue(Integer.toHexString(later), Color.blue(later) > 200 && Color.red(later) < 50);
    }

    /**
     * A video shared as MP4 goes through the video companion's multiplexer: its frames and sound in
     * one container, which is then shared.
     */
    @Test
    public void aVideoSharedAsMP4IsMultiplexedByTheCompanion() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        passThroughDecoder();
        // Registers the multiplexer activity and an app that accepts ACTION_SEND, so both intents
        // the replay starts can resolve.
        MultiplexVideoAudioActivity.register(RuntimeEnvironment.getApplication());
        ReceivingApp.register(RuntimeEnvironment.getApplication(), "share", Intent.ACTION_SEND);
        video(1);
        Activity replay = throughTunnel("NotebookVideoReplay", NotebookVideoReplayActivity.class);
        ListView list = replay.findViewById(R.id.notebookvideoreplay_notebook_videos_view);
        // With the share item chosen, tapping a row starts the multiplexer for a result instead of
        // playing the video.
        shadowOf(replay).clickMenuItem(R.id.notebookvideoreplay_share);
        tap(list, 0);
        Intent multiplex = shadowOf(replay).getNextStartedActivityForResult().intent;
        assertEquals(MultiplexVideoAudioActivity.COMPONENT, multiplex.getComponent());
        byte[] sound = "sound samples".getBytes(StandardCharsets.UTF_8);
        // The extractor shadow is given one audio track for the exact URI the multiplex intent
        // names in AUDIO_URI, so the multiplexer finds sound to combine with the frames.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, Uri.parse(multiplex.getStringExtra("AUDIO_URI")), null),
                MediaFormat.createAudioFormat("audio/3gpp", 8000, 1), sound);
        Activity multiplexer = ExportImportTest.run(MultiplexVideoAudioActivity.class, multiplex);
        assertEquals(Activity.RESULT_OK, ExportImportTest.result(multiplexer));
        // The multiplexer's result intent is passed back to the replay screen as if the
        // multiplexer had finished, which makes the replay start the share.
        shadowOf(replay).receiveResult(multiplex, Activity.RESULT_OK, shadowOf(multiplexer).getResultIntent());
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does. Its stream
        // is the FileProvider URI of video1.mp4.
        Intent shared = shadowOf(replay).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(FileProvider.getUriForFile(context, new File(directory, "video1.mp4")), shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals("video/mp4", shared.getType());
    }
}
