/* Native routines of BitmapTools. */
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include "util.h"

#define FN(name) Java_com_cydario_lecturenotestrial_BitmapTools_##name

JNIEXPORT jint JNICALL FN(partialbitmap2array)(JNIEnv *env, jclass cls, jobject bitmap, jint width, jint height,
                                               jint offset, jbyteArray array, jint n)
{
    jint len = (*env)->GetArrayLength(env, array), copied;
    jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
    copied = bitmap_to_bytes(env, bitmap, width, height, offset, (unsigned char *) bytes, n < len ? n : len, rgba_order);
    (*env)->ReleaseByteArrayElements(env, array, bytes, copied > 0 ? 0 : JNI_ABORT);
    return copied;
}

JNIEXPORT jint JNICALL FN(array2partialbitmap)(JNIEnv *env, jclass cls, jobject bitmap, jint width, jint height,
                                               jint offset, jbyteArray array, jint arrayLength, jint n)
{
    jint len = (*env)->GetArrayLength(env, array), copied;
    jbyte *bytes;
    if (arrayLength < len) len = arrayLength;
    bytes = (*env)->GetByteArrayElements(env, array, NULL);
    copied = bytes_to_bitmap(env, bitmap, width, height, offset, (unsigned char *) bytes, n < len ? n : len, rgba_order);
    (*env)->ReleaseByteArrayElements(env, array, bytes, JNI_ABORT);
    return copied;
}

/*
 * Pixel bytes as copyPixelsToBuffer gives them become, in the same array: RGB three bytes a
 * pixel (R, G, B), GRAY or ALPHA one byte, RGBA four bytes with alpha made opaque (flat), in
 * memory order again for copyPixelsFromBuffer.
 * With all set the colours are premultiplied (the bitmap is) and are divided by alpha first;
 * inverting turns each colour c (or gray) into 255-c.
 */
enum kind { RGB, GRAY, ALPHA, RGBA, RGBAGRAY };

static jboolean convert(JNIEnv *env, jbyteArray rgba, jint pixels, enum kind kind, int invert, int all)
{
    const int *o = memory_order(env);
    unsigned char *p, *d;
    jint i;
    if (pixels < 0 || pixels > (*env)->GetArrayLength(env, rgba) / 4) return JNI_FALSE;
    p = (*env)->GetPrimitiveArrayCritical(env, rgba, NULL);
    if (p == NULL) return JNI_FALSE;
    for (i = 0; i < pixels; i++) {
        int r = p[4 * i + o[0]], g = p[4 * i + o[1]], b = p[4 * i + o[2]], a = p[4 * i + o[3]];
        if (all) {
            r = unpremultiply(r, a);
            g = unpremultiply(g, a);
            b = unpremultiply(b, a);
        }
        if (kind == GRAY || kind == RGBAGRAY) r = g = b = gray(r, g, b);
        if (invert) {
            r = 255 - r;
            g = 255 - g;
            b = 255 - b;
        }
        switch (kind) {
        case RGB: d = p + 3 * i; d[0] = r; d[1] = g; d[2] = b; break;
        case GRAY: p[i] = r; break;
        case ALPHA: p[i] = a; break;
        default: d = p + 4 * i; d[o[0]] = r; d[o[1]] = g; d[o[2]] = b; d[o[3]] = 255; break;
        }
    }
    (*env)->ReleasePrimitiveArrayCritical(env, rgba, p, 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(rgba2rgb)(JNIEnv *env, jclass cls, jbyteArray rgba, jint pixels, jboolean all)
{ return convert(env, rgba, pixels, RGB, 0, all); }

JNIEXPORT jboolean JNICALL FN(rgba2rgbinvert)(JNIEnv *env, jclass cls, jbyteArray rgba, jint pixels, jboolean all)
{ return convert(env, rgba, pixels, RGB, 1, all); }

JNIEXPORT jboolean JNICALL FN(rgba2gray)(JNIEnv *env, jclass cls, jbyteArray rgba, jint pixels, jboolean all)
{ return convert(env, rgba, pixels, GRAY, 0, all); }

JNIEXPORT jboolean JNICALL FN(rgba2grayinvert)(JNIEnv *env, jclass cls, jbyteArray rgba, jint pixels, jboolean all)
{ return convert(env, rgba, pixels, GRAY, 1, all); }

JNIEXPORT jboolean JNICALL FN(rgba2a)(JNIEnv *env, jclass cls, jbyteArray rgba, jint pixels)
{ return convert(env, rgba, pixels, ALPHA, 0, 0); }

JNIEXPORT jboolean JNICALL FN(rgba2rgba)(JNIEnv *env, jclass cls, jbyteArray rgba, jint pixels, jboolean all)
{ return convert(env, rgba, pixels, RGBA, 0, all); }

JNIEXPORT jboolean JNICALL FN(rgba2rgbainvert)(JNIEnv *env, jclass cls, jbyteArray rgba, jint pixels, jboolean all)
{ return convert(env, rgba, pixels, RGBA, 1, all); }

JNIEXPORT jboolean JNICALL FN(rgba2rgbagray)(JNIEnv *env, jclass cls, jbyteArray rgba, jint pixels, jboolean all)
{ return convert(env, rgba, pixels, RGBAGRAY, 0, all); }

JNIEXPORT jboolean JNICALL FN(rgba2rgbagrayinvert)(JNIEnv *env, jclass cls, jbyteArray rgba, jint pixels, jboolean all)
{ return convert(env, rgba, pixels, RGBAGRAY, 1, all); }

/* Colours inverted, alpha made full. */
JNIEXPORT jboolean JNICALL FN(bitmapinvertfullalpha)(JNIEnv *env, jclass cls, jobject bitmap, jint width, jint height)
{
    jintArray pixels = pixels_get(env, bitmap, 0, 0, width, height);
    jint *px, i;
    if (pixels == NULL) return JNI_FALSE;
    px = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (i = 0; i < width * height; i++) px[i] = (jint) (0xff000000u | (~(uint32_t) px[i] & 0xffffff));
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    return pixels_set(env, bitmap, pixels, 0, 0, width, height);
}

/* One past the lowest row (bottom) or the rightmost column (right) holding a pixel that is not
   fully transparent; 0 for an empty bitmap. */
static jint extent(JNIEnv *env, jobject bitmap, jint width, jint height, int right)
{
    jintArray pixels = pixels_get(env, bitmap, 0, 0, width, height);
    jint *px, x, y, end = 0;
    if (pixels == NULL) return 0;
    px = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (y = 0; y < height; y++)
        for (x = 0; x < width; x++)
            if ((uint32_t) px[y * width + x] >> 24) {
                jint e = right ? x + 1 : y + 1;
                if (e > end) end = e;
            }
    (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
    return end;
}

JNIEXPORT jint JNICALL FN(bitmapbottom)(JNIEnv *env, jclass cls, jobject bitmap, jint width, jint height)
{ return extent(env, bitmap, width, height, 0); }

JNIEXPORT jint JNICALL FN(bitmapright)(JNIEnv *env, jclass cls, jobject bitmap, jint width, jint height)
{ return extent(env, bitmap, width, height, 1); }

/*
 * The artwork in source is drawn in the reference colour color1; each pixel takes the colour
 * background instead, scaled by its brightness relative to color1 (so shading stays), and keeps
 * its alpha. The result replaces the pixels of source (the layer the cover view draws) and is
 * written to destination as well. getPixels already gives colours divided by alpha, which is what
 * setAlphaOpaque asks for on premultiplied bitmaps.
 */
JNIEXPORT jboolean JNICALL FN(bitmaprecolor)(JNIEnv *env, jclass cls, jobject source, jobject destination,
                                             jint width, jint height, jboolean setAlphaOpaque,
                                             jint color1, jint background)
{
    jintArray pixels = pixels_get(env, source, 0, 0, width, height);
    jint *px, i;
    int g1 = gray((color1 >> 16) & 0xff, (color1 >> 8) & 0xff, color1 & 0xff);
    if (pixels == NULL) return JNI_FALSE;
    if (g1 == 0) g1 = 1;
    px = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (i = 0; i < width * height; i++) {
        uint32_t c = (uint32_t) px[i];
        int g = gray((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff), k, out = 0;
        for (k = 0; k < 24; k += 8) {
            int v = (((background >> k) & 0xff) * g + g1 / 2) / g1;
            out |= (v > 255 ? 255 : v) << k;
        }
        px[i] = (jint) ((c & 0xff000000u) | (uint32_t) out);
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    return pixels_set(env, source, pixels, 0, 0, width, height)
        && pixels_set(env, destination, pixels, 0, 0, width, height);
}

/*
 * Gaussian blur with a kernel of 2*radius+1 taps (sigma radius/2) over premultiplied channels,
 * edges repeated. src holds bw x bh pixels as colour ints; the area l..r x t..b (inclusive) is
 * blurred into out, (r-l+1) x (b-t+1) colour ints.
 */
static int blur(const jint *src, jint bw, jint bh, jint radius, jint l, jint t, jint r, jint b, jint *out)
{
    jint aw = r - l + 1, ah = b - t + 1, x, y, k, c;
    jint y0 = t - radius < 0 ? 0 : t - radius, y1 = b + radius >= bh ? bh - 1 : b + radius;
    float *w = malloc((2 * radius + 1) * sizeof(float)), sum = 0;
    float *pm = malloc((size_t) bw * (y1 - y0 + 1) * 4 * sizeof(float));
    float *h = malloc((size_t) aw * (y1 - y0 + 1) * 4 * sizeof(float));
    if (w == NULL || pm == NULL || h == NULL) {
        free(w); free(pm); free(h);
        return 0;
    }
    for (k = -radius; k <= radius; k++) sum += w[k + radius] = expf(-2.0f * k * k / ((float) radius * radius));
    for (k = 0; k <= 2 * radius; k++) w[k] /= sum;
    for (y = y0; y <= y1; y++)
        for (x = 0; x < bw; x++) {
            uint32_t p = (uint32_t) src[y * bw + x];
            float a = (p >> 24) / 255.0f, *q = pm + ((size_t) (y - y0) * bw + x) * 4;
            q[0] = ((p >> 16) & 0xff) * a; q[1] = ((p >> 8) & 0xff) * a; q[2] = (p & 0xff) * a; q[3] = p >> 24;
        }
    for (y = y0; y <= y1; y++)
        for (x = 0; x < aw; x++)
            for (c = 0; c < 4; c++) {
                float v = 0;
                for (k = -radius; k <= radius; k++) {
                    jint sx = l + x + k;
                    sx = sx < 0 ? 0 : sx >= bw ? bw - 1 : sx;
                    v += w[k + radius] * pm[((size_t) (y - y0) * bw + sx) * 4 + c];
                }
                h[((size_t) (y - y0) * aw + x) * 4 + c] = v;
            }
    for (y = 0; y < ah; y++)
        for (x = 0; x < aw; x++) {
            float v[4] = { 0, 0, 0, 0 };
            int a, rr, gg, bb;
            for (k = -radius; k <= radius; k++) {
                jint sy = t + y + k;
                sy = sy < y0 ? y0 : sy > y1 ? y1 : sy;
                for (c = 0; c < 4; c++) v[c] += w[k + radius] * h[((size_t) (sy - y0) * aw + x) * 4 + c];
            }
            a = (int) (v[3] + 0.5f);
            if (a > 255) a = 255;
            rr = a ? (int) (v[0] * 255.0f / v[3] + 0.5f) : 0;
            gg = a ? (int) (v[1] * 255.0f / v[3] + 0.5f) : 0;
            bb = a ? (int) (v[2] * 255.0f / v[3] + 0.5f) : 0;
            out[y * aw + x] = (jint) (((uint32_t) a << 24) | ((rr > 255 ? 255 : rr) << 16)
                                      | ((gg > 255 ? 255 : gg) << 8) | (bb > 255 ? 255 : bb));
        }
    free(w); free(pm); free(h);
    return 1;
}

JNIEXPORT jboolean JNICALL FN(bitmapgauss)(JNIEnv *env, jclass cls, jint radius, jobject bitmap, jint width, jint height)
{
    jintArray pixels;
    jint *px, *out;
    int ok;
    if (radius < 1 || width <= 0 || height <= 0) return JNI_FALSE;
    pixels = pixels_get(env, bitmap, 0, 0, width, height);
    if (pixels == NULL) return JNI_FALSE;
    out = malloc((size_t) width * height * sizeof(jint));
    px = (*env)->GetIntArrayElements(env, pixels, NULL);
    ok = out != NULL && blur(px, width, height, radius, 0, 0, width - 1, height - 1, out);
    if (ok) memcpy(px, out, (size_t) width * height * sizeof(jint));
    (*env)->ReleaseIntArrayElements(env, pixels, px, ok ? 0 : JNI_ABORT);
    free(out);
    return ok && pixels_set(env, bitmap, pixels, 0, 0, width, height);
}

/* The area left..right x top..bottom (inclusive) of source, blurred, goes to the same area of
   destination; pixels around the area feed the blur. */
JNIEXPORT jboolean JNICALL FN(bitmapgausscopy)(JNIEnv *env, jclass cls, jint radius,
                                               jobject source, jint fullwidth, jint fullheight,
                                               jobject destination, jint left, jint top, jint right, jint bottom)
{
    jint y0 = top - radius < 0 ? 0 : top - radius;
    jint y1 = bottom + radius >= fullheight ? fullheight - 1 : bottom + radius;
    jint aw = right - left + 1, ah = bottom - top + 1;
    jintArray pixels, area;
    jint *px, *out;
    int ok;
    if (radius < 1 || aw <= 0 || ah <= 0) return JNI_FALSE;
    pixels = pixels_get(env, source, 0, y0, fullwidth, y1 - y0 + 1);
    area = (*env)->NewIntArray(env, aw * ah);
    if (pixels == NULL || area == NULL) return JNI_FALSE;
    px = (*env)->GetIntArrayElements(env, pixels, NULL);
    out = (*env)->GetIntArrayElements(env, area, NULL);
    ok = blur(px, fullwidth, y1 - y0 + 1, radius, left, top - y0, right, bottom - y0, out);
    (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, area, out, 0);
    return ok && pixels_set(env, destination, area, left, top, aw, ah);
}

/*
 * The area left..right x top..bottom (inclusive) of source goes to destination with ink and
 * empty exchanged: where source holds ink (alpha above 0) the eraser pen shows (its gray and
 * alpha; eraser alpha mode 0 scales that alpha by the ink's alpha), elsewhere the pen (its gray
 * and alpha).
 */
JNIEXPORT jboolean JNICALL FN(bitmapinverterasercopy)(JNIEnv *env, jclass cls,
                                                      jobject source, jint fullwidth, jint fullheight,
                                                      jobject destination, jint left, jint top, jint right, jint bottom,
                                                      jint pencolor, jint penalpha,
                                                      jint eraserpencolor, jint eraserpenalpha,
                                                      jint eraseralphamode)
{
    jint aw = right - left + 1, ah = bottom - top + 1, i;
    jintArray pixels;
    jint *px;
    uint32_t pen = ((uint32_t) (penalpha & 0xff) << 24) | (uint32_t) (pencolor & 0xff) * 0x010101u;
    uint32_t eraser = (uint32_t) (eraserpencolor & 0xff) * 0x010101u;
    if (aw <= 0 || ah <= 0) return JNI_FALSE;
    pixels = pixels_get(env, source, left, top, aw, ah);
    if (pixels == NULL) return JNI_FALSE;
    px = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (i = 0; i < aw * ah; i++) {
        uint32_t ink = (uint32_t) px[i] >> 24;
        uint32_t alpha = eraseralphamode == 0 ? (eraserpenalpha & 0xff) * ink / 255 : (eraserpenalpha & 0xff);
        px[i] = (jint) (ink ? (alpha << 24) | eraser : pen);
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    return pixels_set(env, destination, pixels, left, top, aw, ah);
}
