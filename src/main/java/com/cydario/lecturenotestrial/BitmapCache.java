/*
 * Fixed-size cache of bitmaps by string key, held in three parallel arrays with
 * least-recently-used eviction based on SystemClock uptime stamps. A stamp of -1 marks a locked
 * slot that add never evicts or overwrites, and 0 marks an empty slot. Each add copies, rotates or
 * redraws the given bitmap into a bitmap the cache owns; these are recycled by remove and destroy
 * and, without reuse, when a slot is replaced. A counter with blockAdd and releaseAdd lets callers
 * refuse adds whose work began before a block. Every public method is synchronized, so all slot
 * state is guarded by the instance lock.
 */
package com.cydario.lecturenotestrial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.SystemClock;

public class BitmapCache {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * With CLEAR mode, drawPaint wipes every pixel to transparent, so a redrawn slot neither keeps
     * nor blends with its old content.
     */
    private final Paint clearColor;

    private final int size;
    /**
     * When true, a slot's bitmap is kept and drawn into again on replacement instead of being
     * recycled and reallocated.
     */
    private final boolean reuse;
    private final String[] keys;
    private final Bitmap[] bitmaps;
    /**
     * Last-use time for each slot from uptimeMillis; -1 means locked and 0 means empty.
     */
    private final long[] timeStamps;
    /**
     * Generation number raised by blockAdd; adds that carry an older value are refused.
     */
    private long counter = 0;
    private boolean addingBlocked = false;

    public BitmapCache(int size, boolean reuse) {
        this.size = size;
        this.reuse = reuse;
        keys = new String[size];
        bitmaps = new Bitmap[size];
        timeStamps = new long[size];
        for (int i = 0; i < size; i++) {
            keys[i] = null;
            bitmaps[i] = null;
            timeStamps[i] = 0;
        }
        clearColor = new Paint();
        clearColor.setColor(Color.TRANSPARENT);
        clearColor.setStyle(Paint.Style.FILL);
        clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Called only from the synchronized add overloads. An existing key reuses its own slot;
     * otherwise the unlocked slot with the smallest stamp is taken, so empty slots (stamp 0) win
     * first and ties go to the lowest index. Returns false when the key's slot is locked or every
     * slot is locked.
     */
    private boolean addInternal(String key, Bitmap bitmap, int rotation) {
        int selectedIndex = -1;
        for (int i = 0; selectedIndex == -1 && i < size; i++) {
            if (keys[i] != null && keys[i].equals(key))
                selectedIndex = i;
        }
        if (selectedIndex != -1 && timeStamps[selectedIndex] == -1)
            return false; // locked
        if (selectedIndex == -1) {
            // replace the least recently used unlocked entry
            long oldestTimeStamp = Long.MAX_VALUE;
            for (int i = 0; i < size; i++) {
                if (timeStamps[i] != -1)
                    if (timeStamps[i] < oldestTimeStamp) {
                        selectedIndex = i;
                        oldestTimeStamp = timeStamps[i];
                    }
            }
        }
        if (selectedIndex != -1) {
            keys[selectedIndex] = key;

            // Reuse keeps the slot's dimensions: the source is scaled into the existing bitmap and
            // rotation is not applied on this path. E.g. a 200x100 slot given a 400x200 source
            // draws it at half size.
            if (reuse) {
                if (bitmaps[selectedIndex] == null) {
                    try {
                        bitmaps[selectedIndex] = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        bitmaps[selectedIndex] = null;
                    }
                }
                if (bitmaps[selectedIndex] != null) {
                    final Canvas canvas = new Canvas(bitmaps[selectedIndex]);
                    canvas.drawPaint(clearColor);
                    canvas.drawBitmap(bitmap, null, new Rect(0, 0, bitmaps[selectedIndex].getWidth(), bitmaps[selectedIndex].getHeight()), null);
                }
            } else {
                // recycle previous bitmap if exists
                if (bitmaps[selectedIndex] != null && !bitmaps[selectedIndex].isRecycled())
                    bitmaps[selectedIndex].recycle();

                // Rotation counts quarter turns: 1 and -1 swap width and height, while any other
                // non-zero value keeps them, e.g. 2 turns 180 degrees.
                if (rotation != 0) {
                    try {
                        if (rotation == 1 || rotation == -1)
                            bitmaps[selectedIndex] = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
                        else
                            bitmaps[selectedIndex] = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        bitmaps[selectedIndex] = null;
                    }
                    if (bitmaps[selectedIndex] != null) {
                        final Canvas canvas = new Canvas(bitmaps[selectedIndex]);
                        canvas.drawPaint(clearColor);
                        // Trace for a 100x200 source with rotation 1: the target is 200x100;
                        // translate to its center (100,50), rotate 90 degrees, translate by
                        // (-50,-100), then draw into a 100x200 rect, which after rotation covers
                        // the target exactly.
                        if (rotation == 1 || rotation == -1) {
                            canvas.translate(bitmaps[selectedIndex].getWidth() / 2.0f, bitmaps[selectedIndex].getHeight() / 2.0f);
                            canvas.rotate(rotation * 90.0f);
                            canvas.translate(-bitmaps[selectedIndex].getHeight() / 2.0f, -bitmaps[selectedIndex].getWidth() / 2.0f);
                            canvas.drawBitmap(bitmap, null, new Rect(0, 0, bitmaps[selectedIndex].getHeight(), bitmaps[selectedIndex].getWidth()), null);
                        } else {
                            canvas.translate(bitmaps[selectedIndex].getWidth() / 2.0f, bitmaps[selectedIndex].getHeight() / 2.0f);
                            canvas.rotate(rotation * 90.0f);
                            canvas.translate(-bitmaps[selectedIndex].getWidth() / 2.0f, -bitmaps[selectedIndex].getHeight() / 2.0f);
                            canvas.drawBitmap(bitmap, null, new Rect(0, 0, bitmaps[selectedIndex].getWidth(), bitmaps[selectedIndex].getHeight()), null);
                        }
                    }
                } else {
                    try {
                        // Without rotation the source is copied as a mutable ARGB_8888 bitmap, so
                        // the cache never stores the caller's own object.
                        bitmaps[selectedIndex] = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    } catch (OutOfMemoryError e) {
                        bitmaps[selectedIndex] = null;
                    }
                }
            }
            // The slot is stamped even when allocation failed and it holds null; add then returns
            // true and get returns null for this key.
            timeStamps[selectedIndex] = SystemClock.uptimeMillis();
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean add(String key, Bitmap bitmap) {
        return addInternal(key, bitmap, 0);
    }

    public synchronized boolean add(String key, Bitmap bitmap, int rotation) {
        return addInternal(key, bitmap, rotation);
    }

    public synchronized long getCounter() {
        return counter;
    }

    /**
     * The increment makes every counter value read before this call stale, so adds already in
     * progress fail even after releaseAdd. E.g. getCounter returns 3, blockAdd makes it 4,
     * releaseAdd runs, then add(3, ...) returns false.
     */
    public synchronized void blockAdd() {
        addingBlocked = true;
        counter++;
    }

    /**
     * Re-enables adds that carry the current counter value; the counter itself is left as is.
     */
    public synchronized void releaseAdd() {
        addingBlocked = false;
    }

    /**
     * Refused while blocked or when expectedCounter differs from the current value given by
     * getCounter.
     */
    public synchronized boolean add(long expectedCounter, String key, Bitmap bitmap) {
        if (!addingBlocked && expectedCounter == counter)
            return addInternal(key, bitmap, 0);
        else
            return false;
    }

    public synchronized boolean add(long expectedCounter, String key, Bitmap bitmap, int rotation) {
        if (!addingBlocked && expectedCounter == counter)
            return addInternal(key, bitmap, rotation);
        else
            return false;
    }

    /**
     * Returns the cached bitmap itself, not a copy; lock keeps it from eviction and from being
     * recycled in destroy.
     */
    public synchronized Bitmap get(String key) {
        int selectedIndex = -1;
        for (int i = 0; selectedIndex == -1 && i < size; i++) {
            if (keys[i] != null && keys[i].equals(key))
                selectedIndex = i;
        }
        if (selectedIndex != -1) {
            // A hit refreshes the LRU time. A locked entry keeps its lock and stays
            // non-evictable.
            if (timeStamps[selectedIndex] != -1)
                timeStamps[selectedIndex] = SystemClock.uptimeMillis();
            return bitmaps[selectedIndex];
        } else {
            return null;
        }
    }

    /**
     * Recycles the slot's bitmap and resets the slot to empty (stamp 0), which makes it the first
     * choice for the next add; it works on locked entries too.
     */
    public synchronized boolean remove(String key) {
        int selectedIndex = -1;
        for (int i = 0; selectedIndex == -1 && i < size; i++) {
            if (keys[i] != null && keys[i].equals(key))
                selectedIndex = i;
        }
        if (selectedIndex != -1) {
            // recycle bitmap
            if (bitmaps[selectedIndex] != null && !bitmaps[selectedIndex].isRecycled())
                bitmaps[selectedIndex].recycle();

            keys[selectedIndex] = null;
            bitmaps[selectedIndex] = null;
            timeStamps[selectedIndex] = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stamp -1 takes the entry out of eviction until unlock; locks don't nest, so one unlock
     * releases any number of lock calls. Returns null for an absent key.
     */
    public synchronized Bitmap lock(String key) {
        int selectedIndex = -1;
        for (int i = 0; selectedIndex == -1 && i < size; i++) {
            if (keys[i] != null && keys[i].equals(key))
                selectedIndex = i;
        }
        if (selectedIndex != -1) {
            timeStamps[selectedIndex] = -1;
            return bitmaps[selectedIndex];
        } else {
            return null;
        }
    }

    /**
     * Sets the stamp to now, which ends a lock and counts as a fresh use; on an unlocked entry it
     * only refreshes the time.
     */
    public synchronized boolean unlock(String key) {
        int selectedIndex = -1;
        for (int i = 0; selectedIndex == -1 && i < size; i++) {
            if (keys[i] != null && keys[i].equals(key))
                selectedIndex = i;
        }
        if (selectedIndex != -1) {
            timeStamps[selectedIndex] = SystemClock.uptimeMillis();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empties every slot. Bitmaps of locked slots are dropped from the cache without being
     * recycled, so a holder of a lock keeps a usable bitmap.
     */
    public synchronized void destroy() {
        for (int i = 0; i < size; i++) {
            if (timeStamps[i] != -1) {
                // locked bitmaps are not recycled
                if (bitmaps[i] != null && !bitmaps[i].isRecycled())
                    bitmaps[i].recycle();
            }
            keys[i] = null;
            bitmaps[i] = null;
            timeStamps[i] = 0;
        }
    }
}
