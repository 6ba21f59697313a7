/* Bitmap pixel access over JNI, shared by the routines of BitmapTools, AShMem and YUV2Bitmap. */
#include <stdlib.h>
#include <string.h>
#include "util.h"

static jmethodID method(JNIEnv *env, jobject bitmap, const char *name, const char *signature)
{
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID m = (*env)->GetMethodID(env, cls, name, signature);
    (*env)->DeleteLocalRef(env, cls);
    return m;
}

jint bitmap_width(JNIEnv *env, jobject bitmap)
{
    return (*env)->CallIntMethod(env, bitmap, method(env, bitmap, "getWidth", "()I"));
}

jint bitmap_height(JNIEnv *env, jobject bitmap)
{
    return (*env)->CallIntMethod(env, bitmap, method(env, bitmap, "getHeight", "()I"));
}

const int rgba_order[4] = { 0, 1, 2, 3 };

/* One opaque pixel R=1, G=2, B=3 is copied out of a bitmap once to see where each byte goes. */
const int *memory_order(JNIEnv *env)
{
    static int order[4] = { -1, -1, -1, -1 };
    jclass bc, cc, bbc;
    jobject config, bitmap, buffer;
    jbyteArray array;
    jbyte b[4];
    int i, found = 0;
    if (order[0] >= 0) return order;
    bc = (*env)->FindClass(env, "android/graphics/Bitmap");
    cc = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    bbc = (*env)->FindClass(env, "java/nio/ByteBuffer");
    if (bc && cc && bbc) {
        config = (*env)->GetStaticObjectField(env, cc, (*env)->GetStaticFieldID(env, cc, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
        bitmap = (*env)->CallStaticObjectMethod(env, bc, (*env)->GetStaticMethodID(env, bc, "createBitmap",
                                                "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), 1, 1, config);
        array = (*env)->NewByteArray(env, 4);
        if (!(*env)->ExceptionCheck(env) && bitmap && array) {
            buffer = (*env)->CallStaticObjectMethod(env, bbc, (*env)->GetStaticMethodID(env, bbc, "wrap", "([B)Ljava/nio/ByteBuffer;"), array);
            (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "setPixel", "(III)V"), 0, 0, (jint) 0xff010203);
            (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "copyPixelsToBuffer", "(Ljava/nio/Buffer;)V"), buffer);
            (*env)->GetByteArrayRegion(env, array, 0, 4, b);
            for (i = 0; i < 4 && !(*env)->ExceptionCheck(env); i++) {
                int v = b[i] & 0xff, c = v == 255 ? 3 : v - 1;
                if (c >= 0 && c < 4) {
                    order[c] = i;
                    found |= 1 << c;
                }
            }
        }
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (found != 15) memcpy(order, rgba_order, sizeof order);
    return order;
}

static int is_premultiplied(JNIEnv *env, jobject bitmap)
{
    return (*env)->CallBooleanMethod(env, bitmap, method(env, bitmap, "isPremultiplied", "()Z"));
}

jintArray pixels_get(JNIEnv *env, jobject bitmap, jint x, jint y, jint width, jint rows)
{
    jintArray pixels = (*env)->NewIntArray(env, width * rows);
    if (pixels == NULL) return NULL;
    (*env)->CallVoidMethod(env, bitmap, method(env, bitmap, "getPixels", "([IIIIIII)V"),
                           pixels, 0, width, x, y, width, rows);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->DeleteLocalRef(env, pixels);
        return NULL;
    }
    return pixels;
}

jboolean pixels_set(JNIEnv *env, jobject bitmap, jintArray pixels, jint x, jint y, jint width, jint rows)
{
    (*env)->CallVoidMethod(env, bitmap, method(env, bitmap, "setPixels", "([IIIIIII)V"),
                           pixels, 0, width, x, y, width, rows);
    return !(*env)->ExceptionCheck(env);
}

/*
 * The byte range [offset, offset+n) is widened to whole rows; the rows' colours become bytes in
 * place (an int and its four bytes take the same room).
 */
static void colors_to_bytes(jint *px, jint count, int premultiplied, const int *o)
{
    unsigned char *p = (unsigned char *) px;
    jint i;
    for (i = 0; i < count; i++, p += 4) {
        uint32_t c = (uint32_t) px[i];
        int a = c >> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        if (premultiplied) {
            r = premultiply(r, a);
            g = premultiply(g, a);
            b = premultiply(b, a);
        }
        p[o[0]] = r; p[o[1]] = g; p[o[2]] = b; p[o[3]] = a;
    }
}

static void bytes_to_colors(jint *px, jint count, int premultiplied, const int *o)
{
    unsigned char *p = (unsigned char *) px;
    jint i;
    for (i = 0; i < count; i++, p += 4) {
        int r = p[o[0]], g = p[o[1]], b = p[o[2]], a = p[o[3]];
        if (premultiplied) {
            r = unpremultiply(r, a);
            g = unpremultiply(g, a);
            b = unpremultiply(b, a);
        }
        px[i] = (jint) (((uint32_t) a << 24) | (r << 16) | (g << 8) | b);
    }
}

static jint clip(jint width, jint height, jint offset, jint n)
{
    jint total = width * height * 4;
    if (width <= 0 || height <= 0 || offset < 0 || offset >= total || n <= 0) return 0;
    return n < total - offset ? n : total - offset;
}

jint bitmap_to_bytes(JNIEnv *env, jobject bitmap, jint width, jint height,
                     jint offset, unsigned char *bytes, jint n, const int *order)
{
    jint rowbytes = width * 4, y0, rows;
    jintArray pixels;
    jint *px;

    n = clip(width, height, offset, n);
    if (n == 0) return 0;
    y0 = offset / rowbytes;
    rows = (offset + n - 1) / rowbytes - y0 + 1;
    pixels = pixels_get(env, bitmap, 0, y0, width, rows);
    if (pixels == NULL) return 0;
    px = (*env)->GetIntArrayElements(env, pixels, NULL);
    colors_to_bytes(px, width * rows, is_premultiplied(env, bitmap), order);
    memcpy(bytes, (unsigned char *) px + (offset - y0 * rowbytes), n);
    (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
    (*env)->DeleteLocalRef(env, pixels);
    return n;
}

jint bytes_to_bitmap(JNIEnv *env, jobject bitmap, jint width, jint height,
                     jint offset, const unsigned char *bytes, jint n, const int *order)
{
    jint rowbytes = width * 4, y0, rows;
    jintArray pixels;
    jint *px;
    int premultiplied = is_premultiplied(env, bitmap);
    jboolean ok;

    n = clip(width, height, offset, n);
    if (n == 0) return 0;
    y0 = offset / rowbytes;
    rows = (offset + n - 1) / rowbytes - y0 + 1;
    /* Rows only partly covered keep their other pixels. */
    if (offset % rowbytes != 0 || (offset + n) % rowbytes != 0)
        pixels = pixels_get(env, bitmap, 0, y0, width, rows);
    else
        pixels = (*env)->NewIntArray(env, width * rows);
    if (pixels == NULL) return 0;
    px = (*env)->GetIntArrayElements(env, pixels, NULL);
    colors_to_bytes(px, width * rows, premultiplied, order);
    memcpy((unsigned char *) px + (offset - y0 * rowbytes), bytes, n);
    bytes_to_colors(px, width * rows, premultiplied, order);
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    ok = pixels_set(env, bitmap, pixels, 0, y0, width, rows);
    (*env)->DeleteLocalRef(env, pixels);
    return ok ? n : 0;
}
