/*
 * Native routines of YUV2Bitmap: decoded video frames (YUV 4:2:0, video range, BT.601) to RGB.
 * The callers pass the frame's row stride and slice height (rows of the Y plane); the chroma
 * follows the Y plane (stride * sliceHeight bytes):
 *   planar       U plane then V plane, each (stride/2) x (sliceHeight+1)/2; YVU: V plane first
 *   semi-planar  (yuv2bitmap) one plane of U,V byte pairs, stride bytes a row; YVU: V,U pairs
 * Output goes to a Bitmap (setPixels) or to a byte array as opaque pixel bytes in the order
 * copyPixelsFromBuffer takes (R, G, B, A on a device).
 */
#include <stdlib.h>
#include "util.h"

#define FN(name) Java_com_cydario_lecturenotestrial_YUV2Bitmap_##name

static int clamp(int v)
{
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

/* Fills out with width*height opaque colour ints; false when data is too short. */
static int convert(JNIEnv *env, jbyteArray data, jint width, jint height, jint stride, jint sliceHeight,
                   int planar, int swap, jint *out)
{
    jint len = (*env)->GetArrayLength(env, data), x, y;
    jlong ysize = (jlong) stride * sliceHeight;
    jint crows = (sliceHeight + 1) / 2;
    jlong need = planar ? ysize + 2 * (jlong) (stride / 2) * crows : ysize + (jlong) stride * crows;
    unsigned char *p;
    if (width <= 0 || height <= 0 || stride < width || sliceHeight < height || need > len) return 0;
    p = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
    if (p == NULL) return 0;
    for (y = 0; y < height; y++)
        for (x = 0; x < width; x++) {
            int u, v, c, d, e;
            if (planar) {
                const unsigned char *u0 = p + ysize, *v0 = u0 + (jlong) (stride / 2) * crows;
                jlong i = (jlong) (y / 2) * (stride / 2) + x / 2;
                u = (swap ? v0 : u0)[i];
                v = (swap ? u0 : v0)[i];
            } else {
                const unsigned char *uv = p + ysize + (jlong) (y / 2) * stride + (x / 2) * 2;
                u = uv[swap ? 1 : 0];
                v = uv[swap ? 0 : 1];
            }
            c = 298 * (p[(jlong) y * stride + x] - 16);
            d = u - 128;
            e = v - 128;
            out[y * width + x] = (jint) (0xff000000u | (clamp((c + 409 * e + 128) >> 8) << 16)
                                         | (clamp((c - 100 * d - 208 * e + 128) >> 8) << 8)
                                         | clamp((c + 516 * d + 128) >> 8));
        }
    (*env)->ReleasePrimitiveArrayCritical(env, data, p, JNI_ABORT);
    return 1;
}

static jboolean to_bitmap(JNIEnv *env, jbyteArray data, jint width, jint height, jint stride, jint sliceHeight,
                          int planar, int swap, jobject bitmap)
{
    jintArray pixels = (*env)->NewIntArray(env, width > 0 && height > 0 ? width * height : 0);
    jint *px;
    int ok;
    if (pixels == NULL) return JNI_FALSE;
    px = (*env)->GetIntArrayElements(env, pixels, NULL);
    ok = convert(env, data, width, height, stride, sliceHeight, planar, swap, px);
    (*env)->ReleaseIntArrayElements(env, pixels, px, ok ? 0 : JNI_ABORT);
    return ok && pixels_set(env, bitmap, pixels, 0, 0, width, height);
}

static jboolean to_array(JNIEnv *env, jbyteArray data, jint width, jint height, jint stride, jint sliceHeight,
                         int planar, int swap, jbyteArray bytes)
{
    const int *o = memory_order(env);
    jint *px, i;
    unsigned char *b;
    if (width <= 0 || height <= 0 || (jlong) width * height * 4 > (*env)->GetArrayLength(env, bytes)) return JNI_FALSE;
    px = malloc((size_t) width * height * sizeof(jint));
    if (px == NULL || !convert(env, data, width, height, stride, sliceHeight, planar, swap, px)) {
        free(px);
        return JNI_FALSE;
    }
    for (i = 0, b = (unsigned char *) px; i < width * height; i++, b += 4) {
        uint32_t c = (uint32_t) px[i];
        b[o[0]] = c >> 16; b[o[1]] = c >> 8; b[o[2]] = c; b[o[3]] = 255;
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, width * height * 4, (jbyte *) px);
    free(px);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(yuv420planar2bitmap)(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height,
                                                   jint xRowStride, jint yPixelStride, jobject bitmap)
{ return to_bitmap(env, data, width, height, xRowStride, yPixelStride, 1, 0, bitmap); }

JNIEXPORT jboolean JNICALL FN(yuv2bitmap)(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height,
                                          jint xPixelStride, jint yRowStride, jobject bitmap)
{ return to_bitmap(env, data, width, height, xPixelStride, yRowStride, 0, 0, bitmap); }

JNIEXPORT jboolean JNICALL FN(yuv420planar2bitmaparray)(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height,
                                                        jint xRowStride, jint yPixelStride, jbyteArray bytes)
{ return to_array(env, data, width, height, xRowStride, yPixelStride, 1, 0, bytes); }

JNIEXPORT jboolean JNICALL FN(yuv2bitmaparray)(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height,
                                               jint xPixelStride, jint yRowStride, jbyteArray bytes)
{ return to_array(env, data, width, height, xPixelStride, yRowStride, 0, 0, bytes); }

JNIEXPORT jboolean JNICALL FN(yvu420planar2bitmap)(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height,
                                                   jint xRowStride, jint yPixelStride, jobject bitmap)
{ return to_bitmap(env, data, width, height, xRowStride, yPixelStride, 1, 1, bitmap); }

JNIEXPORT jboolean JNICALL FN(yvu2bitmap)(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height,
                                          jint xPixelStride, jint yRowStride, jobject bitmap)
{ return to_bitmap(env, data, width, height, xPixelStride, yRowStride, 0, 1, bitmap); }

JNIEXPORT jboolean JNICALL FN(yvu420planar2bitmaparray)(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height,
                                                        jint xRowStride, jint yPixelStride, jbyteArray bytes)
{ return to_array(env, data, width, height, xRowStride, yPixelStride, 1, 1, bytes); }

JNIEXPORT jboolean JNICALL FN(yvu2bitmaparray)(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height,
                                               jint xPixelStride, jint yRowStride, jbyteArray bytes)
{ return to_array(env, data, width, height, xPixelStride, yRowStride, 0, 1, bytes); }
