/*
 * Manages one shared-memory region whose state lives in the native "util" library, and exposes it
 * to Java under class-wide synchronization. Below API 29 the native side allocates the region
 * itself. From API 29 on, this class creates an android.os.SharedMemory, maps it read/write, and
 * hands the memory, its direct ByteBuffer and, when available, a ParcelFileDescriptor to native
 * code. A region can also be attached from an existing SharedMemory or from a file descriptor via
 * bind(). After setup, all copy, read, write and flag calls go straight to native code against
 * that region. close() and unbind() fetch the stored objects back from native code to release
 * them.
 */
package com.cydario.lecturenotestrial;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.os.SharedMemory;
import android.system.OsConstants;
import android.util.Log;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public class AShMem {

    /**
     * Compile-time false, so every "if (log)" branch is skipped; setting it true turns on debug
     * logging of each native call and its result.
     */
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    /**
     * Implemented in the "util" library; each call acts on the single region held natively, and
     * the meaning of the returned booleans and ints is defined there.
     */
    private static native boolean createashmem(int Size);
    private static native boolean resetashmem();
    private static native boolean clearashmem();
    private static native int getashmemsize(int Size);
    private static native boolean initfdashmem(SharedMemory m, int Size, ByteBuffer b, ParcelFileDescriptor f);
    private static native boolean initashmem(SharedMemory m, int Size, ByteBuffer b);
    private static native boolean closeashmem();
    private static native ParcelFileDescriptor getashmemfiledescriptor();
    private static native boolean bindashmem(ParcelFileDescriptor f, int fd);
    private static native boolean unbindashmem();
    private static native boolean isashmemlegacy();
    private static native SharedMemory getashmemsharedmemory();
    private static native ByteBuffer getashmembytebuffer();
    private static native boolean bitmap2ashmem(Bitmap bitmap, int Offset);
    private static native boolean ashmem2bitmap(Bitmap bitmap, int Offset);
    private static native boolean bitmaparray2ashmem(byte[] bitmaparray, int Offset);
    private static native boolean ashmem2bitmaparray(byte[] bitmaparray, int Offset);
    private static native int partialbitmap2ashmem(Bitmap bitmap, int Size, int Offset);
    private static native int ashmem2partialbitmap(Bitmap bitmap, int Size, int Offset);
    private static native int partialbitmaparray2ashmem(byte[] bitmaparray, int Size, int Offset);
    private static native int ashmem2partialbitmaparray(byte[] bitmaparray, int Size, int Offset);
    private static native int writeashmem(int[] values, int Offset);
    private static native int readashmem(int[] values, int Offset);
    private static native boolean setashmemwriteok(boolean ok);
    private static native boolean getashmemwriteok();
    private static native boolean setashmemreadok(boolean ok);
    private static native boolean getashmemreadok();
    private static native boolean setashmemlength(int length);
    private static native int getashmemlength();

    static {
        // Runs once when the class is first used, so the library is loaded before any native
        // method can be called; a load failure surfaces as an error from class initialization.
        System.loadLibrary("util");
    }

    /**
     * Below API 29 this class never builds SharedMemory objects, so there is nothing to release.
     * Otherwise it unmaps the buffer before closing the memory it came from, and swallows every
     * Exception and Error so release continues.
     */
    private static void closeSharedMemory()
    {
        SharedMemory m;
        ByteBuffer b;
        if (android.os.Build.VERSION.SDK_INT < 29) {
            return;
        }
        try {
            m = getashmemsharedmemory();
            if (m != null) {
                b = getashmembytebuffer();
                if (b != null) SharedMemory.unmap(b);
                m.close();
            }
        } catch (Exception | Error e) {}
    }

    /**
     * Closes whatever descriptor the native layer reports, if any; errors are ignored so callers
     * can use it unconditionally before creating or binding a new region.
     */
    private static void closeFileDescriptor()
    {
        ParcelFileDescriptor f;
        try {
            f = getashmemfiledescriptor();
            if (f != null) f.close();
        } catch (Exception | Error e) {}
    }

    /**
     * Returns true only when a region is fully set up. Every failure path releases the partial
     * objects and clears native state, so the region is never left half built.
     */
    public static synchronized boolean create(int Size) {
        int ASize;
        SharedMemory m = null;
        ParcelFileDescriptor f = null;
        ByteBuffer b = null;
        boolean s = false;
        boolean r;
        int FD = -1;

        closeFileDescriptor();

        if (android.os.Build.VERSION.SDK_INT < 29)
        {
            try {
                s = createashmem(Size);
                if (log) Log.d(TAG, "createashmem(" + Size + ") = " + s);
            } catch (Exception | Error e) {}
            // The legacy path has no Java objects to unwind except a possible descriptor;
            // closeashmem() resets the native side after a failed create.
            if (!s) {
                closeFileDescriptor();
                r = closeashmem();
                if (log) Log.d(TAG, "closeashmem() = " + r);
            }
            return s;
        }

        // Releases any previous mapping and clears native state first, so the new region replaces
        // rather than overlaps the old one.
        closeSharedMemory();

        s = clearashmem();
        if (log) Log.d(TAG, "clearashmem() = " + s);

        try {
            // The native layer turns the requested Size into the byte count actually allocated; an
            // invalid size makes SharedMemory.create throw, and the throw is caught below.
            ASize = getashmemsize(Size);
            m = SharedMemory.create(null, ASize);
            if (log) Log.d(TAG, "SharedMemory.create(" + ASize + ") = " + m);
            if (m != null) {
                s = m.setProtect(OsConstants.PROT_READ | OsConstants.PROT_WRITE);
                if (log) Log.d(TAG, "setProtect(" + OsConstants.PROT_READ + " | " + OsConstants.PROT_WRITE + ") = " + s);
                // Maps the full size reported by the memory object, not the requested one.
                ASize = m.getSize();
                b = m.map(OsConstants.PROT_READ | OsConstants.PROT_WRITE, 0, ASize);
                if (log) Log.d(TAG, "map(" + (OsConstants.PROT_READ | OsConstants.PROT_WRITE) + "," + ASize + ") = " + b);
                if (b !=null) {
                    // Only a direct buffer is passed to native code; a non-direct one falls
                    // through to unmap and close.
                    if (b.isDirect()) {
                        try {
                            // getFd is reached by reflection because it is not public SDK API. Any
                            // failure leaves f null, and setup continues through initashmem
                            // without a descriptor.
                            Method getFdMethod = SharedMemory.class.getMethod("getFd");
                            FD = (int) getFdMethod.invoke(m);
                            f = ParcelFileDescriptor.fromFd(FD);
                        } catch (Exception | Error e) {}
                        if (log) Log.d(TAG, "fromFd(" + FD + ") = " + f);
                        if (f != null) {
                            s = initfdashmem(m, ASize, b, f);
                            if (log) Log.d(TAG, "initfdashmem(" + m + "," + ASize + "," + b + "," + f + ") = " + s);
                        } else {
                            s = initashmem(m, ASize, b);
                            if (log) Log.d(TAG, "initashmem(" + m + "," + ASize + "," + b + ") = " + s);
                        }
                        // On success the memory, buffer and descriptor stay open and are released
                        // later by close() or unbind().
                        if (s) return true;
                        // Unwinds in reverse order of acquisition: descriptor, then buffer, then
                        // memory.
                        if (f != null) {
                            f.close();
                            f = null;
                        }
                    }
                    if (b != null) {
                        SharedMemory.unmap(b);
                        b = null;
                    }
                }
                m.close();
                m = null;
            } else if (log) Log.d(TAG, "sharedmemorycreate(" + Size + ") = " + m);
        } catch (Exception | Error e) {}

        // Reached by every failure on the API 29+ path, including caught exceptions, so native
        // state is always cleared before returning false.
        s = clearashmem();
        if (log) Log.d(TAG, "clearashmem() = " + s);
        return false;
    }

    /**
     * Mirrors create(): the descriptor is always closed, then the path matching the API level
     * runs.
     */
    public static synchronized boolean close()
    {
        closeFileDescriptor();
        if (android.os.Build.VERSION.SDK_INT < 29)
            return closeashmem();
        closeSharedMemory();
        return clearashmem();
    }

    /**
     * Attaches to a SharedMemory made elsewhere, without a descriptor. On any failure after API 29
     * the given object is closed, so callers must not reuse it. Below API 29 it returns false and
     * leaves m untouched.
     */
    public static synchronized boolean bind(SharedMemory m) {
        int Size;
        ByteBuffer b = null;
        boolean s = false;

        if (android.os.Build.VERSION.SDK_INT < 29) return false;

        closeSharedMemory();

        s = clearashmem();
        if (log) Log.d(TAG, "clearashmem() = " + s);

        try {
            Size = m.getSize();
            b = m.map(OsConstants.PROT_READ | OsConstants.PROT_WRITE, 0, Size);
            if (log) Log.d(TAG, "map(" + (OsConstants.PROT_READ | OsConstants.PROT_WRITE) + "," + Size + ") = " + b);
            if (b != null) {
                if (b.isDirect()) {
                    s = initashmem(m, Size, b);
                    if (log) Log.d(TAG, "initashmem(" + m + "," + Size + "," + b + ") = " + s);
                    if (s) return true;
                }
                SharedMemory.unmap(b);
                b = null;
            }
            m.close();
            m = null;
        } catch (Exception | Error e) {}

        s = clearashmem();

        if (log) Log.d(TAG, "clearashmem() = " + s);
        return false;
    }

    /**
     * Works at any API level by passing both the descriptor object and its raw fd number to native
     * code. On failure the given descriptor is closed and native binding is cleared; a null
     * argument throws inside the try and ends in the same cleanup.
     */
    public static synchronized boolean bind(ParcelFileDescriptor Notification_File_Descriptor) {
        closeFileDescriptor();
        boolean s = false;
        int FD;

        try {
            FD = Notification_File_Descriptor.getFd();
            if (log) Log.d(TAG, Notification_File_Descriptor + ".getFd() = " + FD);
            s = bindashmem(Notification_File_Descriptor, FD);
            if (s) return true;
            Notification_File_Descriptor.close();
        } catch (Exception | Error e) {}
        s = unbindashmem();
        if (log) Log.d(TAG, "unbindashmem() = " + s);
        return false;
    }

    public static synchronized boolean unbind() {
        // Regions bound through a descriptor, or any region below API 29, are released with
        // unbindashmem; SharedMemory-backed regions are unmapped, closed and cleared instead.
        if (android.os.Build.VERSION.SDK_INT < 29 || isashmemlegacy()) {
            closeFileDescriptor();
            return unbindashmem();
        }

        closeSharedMemory();
        return clearashmem();
    }

    public static synchronized SharedMemory getSharedMemory()
    {
        if (android.os.Build.VERSION.SDK_INT < 29) return null;
        return getashmemsharedmemory();
    }

    public static synchronized ParcelFileDescriptor getFileDescriptor() {
        return getashmemfiledescriptor();
    }

    /**
     * These copy wrappers only add class-level synchronization, so a copy cannot interleave with
     * create, bind, close or unbind; bounds checks on Offset and Size happen in native code.
     */
    public static synchronized boolean copyBitmap2AShMem(Bitmap bitmap, int Offset) {
        return bitmap2ashmem(bitmap, Offset);
    }

    public static synchronized boolean copyAShMem2Bitmap(Bitmap bitmap, int Offset) {
        return ashmem2bitmap(bitmap, Offset);
    }

    public static synchronized boolean copyBitmap2AShMem(byte bitmaparray[], int Offset) {
        return bitmaparray2ashmem(bitmaparray, Offset);
    }

    public static synchronized boolean copyAShMem2Bitmap(byte bitmaparray[], int Offset) {
        return ashmem2bitmaparray(bitmaparray, Offset);
    }

    /**
     * The partial variants return an int from native code instead of a boolean.
     */
    public static synchronized int copyBitmap2AShMem(Bitmap bitmap, int Size, int Offset) {
        return partialbitmap2ashmem(bitmap, Size, Offset);
    }

    public static synchronized int copyAShMem2Bitmap(Bitmap bitmap, int Size, int Offset) {
        return ashmem2partialbitmap(bitmap, Size, Offset);
    }

    public static synchronized int copyBitmap2AShMem(byte bitmaparray[], int Size, int Offset) {
        return partialbitmaparray2ashmem(bitmaparray, Size, Offset);
    }

    public static synchronized int copyAShMem2Bitmap(byte bitmaparray[], int Size, int Offset) {
        return ashmem2partialbitmaparray(bitmaparray, Size, Offset);
    }

    public static synchronized int write(int[] values, int Offset) {
        return writeashmem(values, Offset);
    }

    public static synchronized int read(int[] values, int Offset) {
        return readashmem(values, Offset);
    }

    public static synchronized boolean reset() {
        return resetashmem();
    }

    /**
     * The read/write flags and the length are stored natively with the region, so all users of the
     * same region see the same values.
     */
    public static synchronized boolean setWriteOK(boolean ok) {
        return setashmemwriteok(ok);
    }

    public static synchronized boolean getWriteOK() {
        return getashmemwriteok();
    }

    public static synchronized boolean setReadOK(boolean ok) {
        return setashmemreadok(ok);
    }

    public static synchronized boolean getReadOK() {
        return getashmemreadok();
    }

    public static synchronized boolean setLength(int length) {
        return setashmemlength(length);
    }

    public static synchronized int getLength() {
        return getashmemlength();
    }

}
