/*
 * Converts YUV or YVU frame data into pixels through native routines in the "util" library, which
 * the static initializer loads. Each public method is a synchronized static wrapper, so all
 * conversions run one at a time on the class lock. The overloads write either into a Bitmap or
 * into a byte array. The planar forms take a row stride and then a pixel stride, while the others
 * take a pixel stride and then a row stride. The wrappers discard the native boolean results.
 */
package com.cydario.lecturenotestrial;

import android.graphics.Bitmap;

public class YUV2Bitmap {
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    /**
     * The arguments are passed in the same order as the native signature; only the output target
     * differs between overloads.
     */
    public static synchronized void convertYUV420Planar2Bitmap(byte[] data, int width, int height, int xRowStride, int yPixelStride, Bitmap bitmap) {
        yuv420planar2bitmap(data, width, height, xRowStride, yPixelStride, bitmap);
    }

    public static synchronized void convertYUV2Bitmap(byte[] data, int width, int height, int xPixelStride, int yRowStride, Bitmap bitmap) {
        yuv2bitmap(data, width, height, xPixelStride, yRowStride, bitmap);
    }

    /**
     * Fills a caller-supplied byte array instead of a Bitmap; the array's required size is set by
     * the native code.
     */
    public static synchronized void convertYUV420Planar2Bitmap(byte[] data, int width, int height, int xRowStride, int yPixelStride, byte[] bytes) {
        yuv420planar2bitmaparray(data, width, height, xRowStride, yPixelStride, bytes);
    }

    public static synchronized void convertYUV2Bitmap(byte[] data, int width, int height, int xPixelStride, int yRowStride, byte[] bytes) {
        yuv2bitmaparray(data, width, height, xPixelStride, yRowStride, bytes);
    }

    /**
     * These four mirror the YUV methods above but call the yvu natives.
     */
    public static synchronized void convertYVU420Planar2Bitmap(byte[] data, int width, int height, int xRowStride, int yPixelStride, Bitmap bitmap) {
        yvu420planar2bitmap(data, width, height, xRowStride, yPixelStride, bitmap);
    }

    public static synchronized void convertYVU2Bitmap(byte[] data, int width, int height, int xPixelStride, int yRowStride, Bitmap bitmap) {
        yvu2bitmap(data, width, height, xPixelStride, yRowStride, bitmap);
    }

    public static synchronized void convertYVU420Planar2Bitmap(byte[] data, int width, int height, int xRowStride, int yPixelStride, byte[] bytes) {
        yvu420planar2bitmaparray(data, width, height, xRowStride, yPixelStride, bytes);
    }

    public static synchronized void convertYVU2Bitmap(byte[] data, int width, int height, int xPixelStride, int yRowStride, byte[] bytes) {
        yvu2bitmaparray(data, width, height, xPixelStride, yRowStride, bytes);
    }

    /**
     * The implementations live in the native library. Each returns a boolean that no wrapper
     * checks.
     */
    private static native boolean yuv420planar2bitmap(byte[] data, int width, int height, int xRowStride, int yPixelStride, Bitmap bitmap);
    private static native boolean yuv2bitmap(byte[] data, int width, int height, int xPixelStride, int yRowStride, Bitmap bitmap);
    private static native boolean yuv420planar2bitmaparray(byte[] data, int width, int height, int xRowStride, int yPixelStride, byte[] bytes);
    private static native boolean yuv2bitmaparray(byte[] data, int width, int height, int xPixelStride, int yRowStride, byte[] bytes);

    private static native boolean yvu420planar2bitmap(byte[] data, int width, int height, int xRowStride, int yPixelStride, Bitmap bitmap);
    private static native boolean yvu2bitmap(byte[] data, int width, int height, int xPixelStride, int yRowStride, Bitmap bitmap);
    private static native boolean yvu420planar2bitmaparray(byte[] data, int width, int height, int xRowStride, int yPixelStride, byte[] bytes);
    private static native boolean yvu2bitmaparray(byte[] data, int width, int height, int xPixelStride, int yRowStride, byte[] bytes);

    static {
        // Loads the library when the class initializes, before any native call. If it cannot be
        // found, the first use of the class fails with an UnsatisfiedLinkError.
        System.loadLibrary("util");
    }
}
