/*
 * Stand-in for the video companion app's multiplexer (com.cydario.lecturevideos/.MultiplexVideoAudioActivity,
 * action com.cydario.lecturevideos.action.MULTIPLEX_VIDEO_AUDIO, type video/mp4), which the video replay starts
 * for a result to put a video's frames (the .h264 file, cut by the sizes in the .fs file after its width, height
 * and frame rate) and its sound (the .3gp file) into one MP4 file (the intent's data) and answer that file's
 * URI. It is not the companion: the platform's MediaExtractor reads the sound's samples and its MediaMuxer
 * writes the container (under Robolectric, the muxer's shadow writes the samples as they come). The files come
 * as the URIs VIDEO_URI, FRAMESIZE_URI and AUDIO_URI, or by the base path FILENAME. Test code only; register()
 * adds it to the companion's one package, as RecordVideoService's register() does.
 */
package com.cydario.lecturevideos;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.nio.ByteBuffer;

import org.robolectric.Shadows;

public class MultiplexVideoAudioActivity extends Activity {

    public static final String ACTION = "com.cydario.lecturevideos.action.MULTIPLEX_VIDEO_AUDIO";
    public static final ComponentName COMPONENT = new ComponentName("com.cydario.lecturevideos", MultiplexVideoAudioActivity.class.getName());

    public static void register(Application application) {
        Shadows.shadowOf(application.getPackageManager()).addActivityIfNotPresent(COMPONENT);
        RecordVideoService.install(application);
        IntentFilter filter = new IntentFilter(ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("video/mp4");
        }
        catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        Shadows.shadowOf(application.getPackageManager()).addIntentFilterForActivity(COMPONENT, filter);
    }

    /** The video's file given by its URI extra, else beside the base path with this extension. */
    private Uri file(String extra, String extension) {
        String uri = getIntent().getStringExtra(extra);
        return uri != null ? Uri.parse(uri) : Uri.fromFile(new File(getIntent().getStringExtra("FILENAME") + extension));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri container = getIntent().getData();
        MediaExtractor sound = new MediaExtractor();
        try (ParcelFileDescriptor out = getContentResolver().openFileDescriptor(container, "w");
             DataInputStream frameSizes = new DataInputStream(getContentResolver().openInputStream(file("FRAMESIZE_URI", ".fs")));
             DataInputStream frames = new DataInputStream(getContentResolver().openInputStream(file("VIDEO_URI", ".h264")))) {
            sound.setDataSource(this, file("AUDIO_URI", ".3gp"), null);
            MediaMuxer muxer = new MediaMuxer(out.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int width = frameSizes.readInt(), height = frameSizes.readInt(), frameRate = frameSizes.readInt();
            int videoTrack = muxer.addTrack(MediaFormat.createVideoFormat("video/avc", width, height));
            int soundTrack = muxer.addTrack(sound.getTrackFormat(0));
            sound.selectTrack(0);
            muxer.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int frame = 0; ; frame++) {
                int size;
                try {
                    size = frameSizes.readInt();
                }
                catch (EOFException e) {
                    break;
                }
                byte[] bytes = new byte[size];
                frames.readFully(bytes);
                info.set(0, size, frame * 1000000L / frameRate, frame == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(videoTrack, ByteBuffer.wrap(bytes), info);
            }
            ByteBuffer buffer = ByteBuffer.allocate(1 << 16);
            for (int size; (size = sound.readSampleData(buffer, 0)) >= 0; sound.advance()) {
                info.set(0, size, sound.getSampleTime(), sound.getSampleFlags());
                muxer.writeSampleData(soundTrack, buffer, info);
            }
            muxer.stop();
            muxer.release();
            setResult(RESULT_OK, new Intent().setData(container));
        }
        catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        sound.release();
        finish();
    }
}
