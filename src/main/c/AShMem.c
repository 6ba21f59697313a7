/*
 * Native routines of AShMem: one shared memory buffer per process, through which a renderer (the
 * PDF service) hands pages over in chunks.
 *
 * Buffer layout (32-bit ints in the machine's byte order):
 *   byte 0  writeOK  raised by the writer when data is in the buffer
 *   byte 4  readOK   raised by the reader when it has taken the data
 *   byte 8  length   number of data bytes the writer put in
 *   byte 16 data     int values (e.g. a page's width and height) or pixel bytes, as a bitmap
 *                    holds them in memory (copyPixelsToBuffer: R, G, B, A on a device)
 * Every copy into the buffer sets length and raises writeOK; every copy out raises readOK.
 * A region comes from SharedMemory (Java maps it, initashmem takes the mapping), from a file
 * descriptor (bindashmem maps it; "legacy") or from createashmem (before API 29).
 */
#define _GNU_SOURCE
#include <string.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <unistd.h>
#include "util.h"

#define FN(name) Java_com_cydario_lecturenotestrial_AShMem_##name
#define HEAD 16
#define WRITEOK 0
#define READOK 1
#define LENGTH 2

static struct {
    unsigned char *base;
    jint size;
    int mapped;    /* mapping made here, unmapped on release */
    int fd;        /* descriptor made here, closed on release */
    int legacy;
    jobject sharedmemory, bytebuffer, filedescriptor;
} ash = { NULL, 0, 0, -1, 0, NULL, NULL, NULL };

static jint field(int i)
{
    return ash.base ? __atomic_load_n((jint *) ash.base + i, __ATOMIC_SEQ_CST) : 0;
}

static jboolean set_field(int i, jint v)
{
    if (ash.base == NULL) return JNI_FALSE;
    __atomic_store_n((jint *) ash.base + i, v, __ATOMIC_SEQ_CST);
    return JNI_TRUE;
}

static jint capacity(void)
{
    return ash.base ? ash.size - HEAD : 0;
}

static void release(JNIEnv *env)
{
    if (ash.mapped && ash.base) munmap(ash.base, ash.size);
    if (ash.fd >= 0) close(ash.fd);
    if (ash.sharedmemory) (*env)->DeleteGlobalRef(env, ash.sharedmemory);
    if (ash.bytebuffer) (*env)->DeleteGlobalRef(env, ash.bytebuffer);
    if (ash.filedescriptor) (*env)->DeleteGlobalRef(env, ash.filedescriptor);
    ash.base = NULL;
    ash.size = 0;
    ash.mapped = 0;
    ash.fd = -1;
    ash.legacy = 0;
    ash.sharedmemory = ash.bytebuffer = ash.filedescriptor = NULL;
}

static jobject global(JNIEnv *env, jobject o)
{
    return o ? (*env)->NewGlobalRef(env, o) : NULL;
}

/* The size a region gets for Size data bytes: the control ints added, whole pages. */
JNIEXPORT jint JNICALL FN(getashmemsize)(JNIEnv *env, jclass cls, jint Size)
{
    long page = sysconf(_SC_PAGESIZE);
    return (jint) ((Size + HEAD + page - 1) / page * page);
}

JNIEXPORT jboolean JNICALL FN(createashmem)(JNIEnv *env, jclass cls, jint Size)
{
    jint size = FN(getashmemsize)(env, cls, Size);
    jclass pfd;
    jobject f;
    int fd;
    void *p;
    release(env);
    fd = memfd_create("AShMem", 0);
    if (fd < 0) return JNI_FALSE;
    if (ftruncate(fd, size) != 0 || (p = mmap(NULL, size, PROT_READ | PROT_WRITE, MAP_SHARED, fd, 0)) == MAP_FAILED) {
        close(fd);
        return JNI_FALSE;
    }
    ash.base = p;
    ash.size = size;
    ash.mapped = 1;
    ash.fd = fd;
    ash.legacy = 1;
    pfd = (*env)->FindClass(env, "android/os/ParcelFileDescriptor");
    f = (*env)->CallStaticObjectMethod(env, pfd, (*env)->GetStaticMethodID(env, pfd, "fromFd", "(I)Landroid/os/ParcelFileDescriptor;"), fd);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        f = NULL;
    }
    ash.filedescriptor = global(env, f);
    return JNI_TRUE;
}

static jboolean init(JNIEnv *env, jobject m, jint Size, jobject b, jobject f)
{
    void *p;
    release(env);
    p = (*env)->GetDirectBufferAddress(env, b);
    if (p == NULL || Size <= HEAD || (*env)->GetDirectBufferCapacity(env, b) < Size) return JNI_FALSE;
    ash.base = p;
    ash.size = Size;
    ash.sharedmemory = global(env, m);
    ash.bytebuffer = global(env, b);
    ash.filedescriptor = global(env, f);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(initfdashmem)(JNIEnv *env, jclass cls, jobject m, jint Size, jobject b, jobject f)
{ return init(env, m, Size, b, f); }

JNIEXPORT jboolean JNICALL FN(initashmem)(JNIEnv *env, jclass cls, jobject m, jint Size, jobject b)
{ return init(env, m, Size, b, NULL); }

JNIEXPORT jboolean JNICALL FN(bindashmem)(JNIEnv *env, jclass cls, jobject f, jint fd)
{
    struct stat st;
    void *p;
    release(env);
    if (fstat(fd, &st) != 0 || st.st_size <= HEAD || st.st_size > 0x7fffffff) return JNI_FALSE;
    p = mmap(NULL, st.st_size, PROT_READ | PROT_WRITE, MAP_SHARED, fd, 0);
    if (p == MAP_FAILED) return JNI_FALSE;
    ash.base = p;
    ash.size = (jint) st.st_size;
    ash.mapped = 1;
    ash.legacy = 1;
    ash.filedescriptor = global(env, f);
    return JNI_TRUE;
}

/* Java has closed (or will close) the SharedMemory, its mapping and the descriptor it handed in;
   what was made here is released here. */
JNIEXPORT jboolean JNICALL FN(clearashmem)(JNIEnv *env, jclass cls)
{ release(env); return JNI_TRUE; }

JNIEXPORT jboolean JNICALL FN(closeashmem)(JNIEnv *env, jclass cls)
{ release(env); return JNI_TRUE; }

JNIEXPORT jboolean JNICALL FN(unbindashmem)(JNIEnv *env, jclass cls)
{ release(env); return JNI_TRUE; }

JNIEXPORT jboolean JNICALL FN(isashmemlegacy)(JNIEnv *env, jclass cls)
{ return ash.legacy; }

JNIEXPORT jobject JNICALL FN(getashmemfiledescriptor)(JNIEnv *env, jclass cls)
{ return ash.filedescriptor ? (*env)->NewLocalRef(env, ash.filedescriptor) : NULL; }

JNIEXPORT jobject JNICALL FN(getashmemsharedmemory)(JNIEnv *env, jclass cls)
{ return ash.sharedmemory ? (*env)->NewLocalRef(env, ash.sharedmemory) : NULL; }

JNIEXPORT jobject JNICALL FN(getashmembytebuffer)(JNIEnv *env, jclass cls)
{ return ash.bytebuffer ? (*env)->NewLocalRef(env, ash.bytebuffer) : NULL; }

/* Clears the control ints before a new page. */
JNIEXPORT jboolean JNICALL FN(resetashmem)(JNIEnv *env, jclass cls)
{ return set_field(WRITEOK, 0) && set_field(READOK, 0) && set_field(LENGTH, 0); }

JNIEXPORT jboolean JNICALL FN(setashmemwriteok)(JNIEnv *env, jclass cls, jboolean ok)
{ return set_field(WRITEOK, ok); }

JNIEXPORT jboolean JNICALL FN(getashmemwriteok)(JNIEnv *env, jclass cls)
{ return field(WRITEOK) != 0; }

JNIEXPORT jboolean JNICALL FN(setashmemreadok)(JNIEnv *env, jclass cls, jboolean ok)
{ return set_field(READOK, ok); }

JNIEXPORT jboolean JNICALL FN(getashmemreadok)(JNIEnv *env, jclass cls)
{ return field(READOK) != 0; }

JNIEXPORT jboolean JNICALL FN(setashmemlength)(JNIEnv *env, jclass cls, jint length)
{ return set_field(LENGTH, length); }

JNIEXPORT jint JNICALL FN(getashmemlength)(JNIEnv *env, jclass cls)
{ return field(LENGTH); }

static void written(jint n)
{
    set_field(LENGTH, n);
    set_field(WRITEOK, 1);
}

/* Whole bitmap or array at byte Offset of the data; false when it does not fit. */
JNIEXPORT jboolean JNICALL FN(bitmap2ashmem)(JNIEnv *env, jclass cls, jobject bitmap, jint Offset)
{
    jint w = bitmap_width(env, bitmap), h = bitmap_height(env, bitmap), n = w * h * 4;
    if (Offset < 0 || n > capacity() - Offset) return JNI_FALSE;
    if (bitmap_to_bytes(env, bitmap, w, h, 0, ash.base + HEAD + Offset, n, memory_order(env)) != n) return JNI_FALSE;
    written(n);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(ashmem2bitmap)(JNIEnv *env, jclass cls, jobject bitmap, jint Offset)
{
    jint w = bitmap_width(env, bitmap), h = bitmap_height(env, bitmap), n = w * h * 4;
    if (Offset < 0 || n > capacity() - Offset) return JNI_FALSE;
    if (bytes_to_bitmap(env, bitmap, w, h, 0, ash.base + HEAD + Offset, n, memory_order(env)) != n) return JNI_FALSE;
    set_field(READOK, 1);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(bitmaparray2ashmem)(JNIEnv *env, jclass cls, jbyteArray array, jint Offset)
{
    jint n = (*env)->GetArrayLength(env, array);
    if (Offset < 0 || n > capacity() - Offset) return JNI_FALSE;
    (*env)->GetByteArrayRegion(env, array, 0, n, (jbyte *) ash.base + HEAD + Offset);
    written(n);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(ashmem2bitmaparray)(JNIEnv *env, jclass cls, jbyteArray array, jint Offset)
{
    jint n = (*env)->GetArrayLength(env, array);
    if (Offset < 0 || n > capacity() - Offset) return JNI_FALSE;
    (*env)->SetByteArrayRegion(env, array, 0, n, (jbyte *) ash.base + HEAD + Offset);
    set_field(READOK, 1);
    return JNI_TRUE;
}

/*
 * Chunks: the callers pass how many bytes of the bitmap (or array) are done and its whole size.
 * A chunk in takes as much as the data area holds; a chunk out takes what the writer put in.
 * Each returns the bytes it copied.
 */
static jint chunk(jint done, jint total, jint limit, jint available)
{
    jint n = total - done;
    if (ash.base == NULL || done < 0 || n <= 0 || done >= available) return 0;
    if (n > limit) n = limit;
    return n < available - done ? n : available - done;
}

JNIEXPORT jint JNICALL FN(partialbitmap2ashmem)(JNIEnv *env, jclass cls, jobject bitmap, jint done, jint total)
{
    jint w = bitmap_width(env, bitmap), h = bitmap_height(env, bitmap);
    jint n = chunk(done, total, capacity(), w * h * 4);
    if (n > 0) n = bitmap_to_bytes(env, bitmap, w, h, done, ash.base + HEAD, n, memory_order(env));
    if (n > 0) written(n);
    return n;
}

JNIEXPORT jint JNICALL FN(ashmem2partialbitmap)(JNIEnv *env, jclass cls, jobject bitmap, jint done, jint total)
{
    jint w = bitmap_width(env, bitmap), h = bitmap_height(env, bitmap), length = field(LENGTH);
    jint n = chunk(done, total, length < capacity() ? length : capacity(), w * h * 4);
    if (n > 0) n = bytes_to_bitmap(env, bitmap, w, h, done, ash.base + HEAD, n, memory_order(env));
    if (n > 0) set_field(READOK, 1);
    return n;
}

JNIEXPORT jint JNICALL FN(partialbitmaparray2ashmem)(JNIEnv *env, jclass cls, jbyteArray array, jint done, jint total)
{
    jint n = chunk(done, total, capacity(), (*env)->GetArrayLength(env, array));
    if (n > 0) {
        (*env)->GetByteArrayRegion(env, array, done, n, (jbyte *) ash.base + HEAD);
        written(n);
    }
    return n;
}

JNIEXPORT jint JNICALL FN(ashmem2partialbitmaparray)(JNIEnv *env, jclass cls, jbyteArray array, jint done, jint total)
{
    jint length = field(LENGTH);
    jint n = chunk(done, total, length < capacity() ? length : capacity(), (*env)->GetArrayLength(env, array));
    if (n > 0) {
        (*env)->SetByteArrayRegion(env, array, done, n, (jbyte *) ash.base + HEAD);
        set_field(READOK, 1);
    }
    return n;
}

/* The first count int values (the callers pass how many) in or out; returns how many. */
JNIEXPORT jint JNICALL FN(writeashmem)(JNIEnv *env, jclass cls, jintArray values, jint count)
{
    jint n = (*env)->GetArrayLength(env, values);
    if (count < n) n = count;
    if (n <= 0 || n > capacity() / 4) return 0;
    (*env)->GetIntArrayRegion(env, values, 0, n, (jint *) (ash.base + HEAD));
    written(n * 4);
    return n;
}

JNIEXPORT jint JNICALL FN(readashmem)(JNIEnv *env, jclass cls, jintArray values, jint count)
{
    jint n = (*env)->GetArrayLength(env, values), length = field(LENGTH);
    if (count < n) n = count;
    if (n > length / 4) n = length / 4;
    if (n <= 0 || n > capacity() / 4) return 0;
    (*env)->SetIntArrayRegion(env, values, 0, n, (jint *) (ash.base + HEAD));
    set_field(READOK, 1);
    return n;
}
