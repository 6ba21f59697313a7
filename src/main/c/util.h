/*
 * The native routines library "util" (libutil.so), loaded by BitmapTools, AShMem and YUV2Bitmap.
 * There is no NDK bitmap access on the host: a Bitmap's pixels are reached through its own Java
 * methods (getPixels, setPixels, getWidth, getHeight, isPremultiplied) over JNI.
 *
 * Pixel bytes: four a pixel, colours premultiplied by alpha when the bitmap is premultiplied, as
 * in an ARGB_8888 bitmap's memory. Their order is R, G, B, A in raw bitmap files (and in memory on
 * a device); the arrays that meet copyPixelsToBuffer/copyPixelsFromBuffer and the shared memory
 * buffer take the memory order of the bitmaps where the code runs (memory_order).
 */
#ifndef UTIL_H
#define UTIL_H

#include <jni.h>
#include <stdint.h>

/* Byte positions of R, G, B and A. */
extern const int rgba_order[4];
const int *memory_order(JNIEnv *env);

/* Both return the byte count copied; offset and n count bytes from the first pixel. */
jint bitmap_to_bytes(JNIEnv *env, jobject bitmap, jint width, jint height,
                     jint offset, unsigned char *bytes, jint n, const int *order);
jint bytes_to_bitmap(JNIEnv *env, jobject bitmap, jint width, jint height,
                     jint offset, const unsigned char *bytes, jint n, const int *order);

/* Rows y .. y+rows-1 as ARGB colour ints (not premultiplied), as getPixels gives them. */
jintArray pixels_get(JNIEnv *env, jobject bitmap, jint x, jint y, jint width, jint rows);
jboolean pixels_set(JNIEnv *env, jobject bitmap, jintArray pixels, jint x, jint y, jint width, jint rows);

jint bitmap_width(JNIEnv *env, jobject bitmap);
jint bitmap_height(JNIEnv *env, jobject bitmap);

static inline int premultiply(int c, int a)
{
    int t = c * a + 128;
    return (t + (t >> 8)) >> 8;
}

static inline int unpremultiply(int c, int a)
{
    int u;
    if (a == 0) return 0;
    u = (c * 255 + a / 2) / a;
    return u > 255 ? 255 : u;
}

/* Same weights as ColorTools.getGray. */
static inline int gray(int r, int g, int b)
{
    return (299 * r + 587 * g + 114 * b) / 1000;
}

#endif
