/*
 * Holds one rendered bitmap with the page and layer it belongs to, its source rectangle, an
 * optional screen rectangle and a timestamp. It also keeps a memory estimate computed once at
 * construction.
 */
package com.cydario.lecturenotestrial;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapPlus
{
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";
    
    private Bitmap bitmap;
    private final int page;
    private final int layer;
    private final Rect   rect = new Rect();
    private final RectF  screenRectF = new RectF();
    private final long timeStamp;
    private final int  size;
    
    public BitmapPlus(final Bitmap b, final int p, final int l, final Rect r, final RectF sRF, final long t)
    {
        bitmap    = b;
        page      = p;
        layer     = l;
        // The rectangles are copied into the object's own instances, so later changes to r or sRF
        // do not affect it.
        rect.set(r);
        if (sRF != null)
            screenRectF.set(sRF);
        else
            screenRectF.set(0,0,0,0);
        timeStamp = t;
        // The estimate uses 4 bytes per pixel, as ARGB_8888 does; for example, 100x50 gives 20000.
        // setBitmap does not update it.
        size = (b != null) ? b.getWidth() * b.getHeight() * 4 : 0;
    }
    
    public Bitmap getBitmap    () { return bitmap; }
    public void   setBitmap    (Bitmap b) { bitmap = b; }
    public int    getPage      () { return page; }
    public int    getLayer     () { return layer; }
    
    public Rect   getRect      () { return rect; }
    public RectF  getScreenRect() { return screenRectF;  }
    
    public long   getTimeStamp () { return timeStamp; }
    public int    getSize      () { return size; }
}
