/*
 * Supplies audio encoding settings: two switches read from whether marker files exist in external
 * storage, plus a bit rate and sampling rate chosen from the video frame size.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;

import java.io.File;

public class AudioEncoder {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Returns 1 when the marker file audio_skip_encoder exists in the .lv location, else 0; a null
     * lookup result also yields 0.
     */
    public static int getSkipEncoders(Context context) {
        int skipEncoders = 0;
        File skipEncodersFile = ExternalStorage.getFile(context, ".lv", "audio_skip_encoder");
        if (skipEncodersFile != null && skipEncodersFile.exists())
            skipEncoders = 1;

        return skipEncoders;
    }

    public static boolean getLegacyEncoding(Context context) {
        boolean legacyEncoding = false;
        File legacyEncodingFile = ExternalStorage.getFile(context, ".lv", "audio_legacy_encoding");
        if (legacyEncodingFile != null && legacyEncodingFile.exists())
            legacyEncoding = true;

        return legacyEncoding;
    }

    /**
     * A 640x360 frame gets 128 * 1024 = 131072; every other size, e.g. 1280x720, gets 192 * 1024 =
     * 196608.
     */
    public static int getAudioBitRate(int width, int height, int noQuality) {
        int audioBitRate;
        if (width == 640 && height == 360)
            audioBitRate = 128 * 1024;
        else
            audioBitRate = 192 * 1024;
        return audioBitRate;
    }

    /**
     * Returns 44100 for every input.
     */
    public static int getAudioSamplingRate(int width, int height, int audioBitRate) {
        int audioSamplingRate;
        audioSamplingRate = 44100;
        return audioSamplingRate;
    }
}
