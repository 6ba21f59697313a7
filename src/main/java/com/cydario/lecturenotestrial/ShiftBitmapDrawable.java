/*
 * Draws its bitmap shifted horizontally by a fixed number of pixels: draw translates the canvas by
 * shift, lets BitmapDrawable draw, then restores the canvas so the offset does not affect later
 * drawing on it.
 */
package com.cydario.lecturenotestrial;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

//------------------------------------------------------ ShiftBitmapDrawable ------------------------------------------------------
public class ShiftBitmapDrawable extends BitmapDrawable {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    private final float shift;

    public ShiftBitmapDrawable(Resources res, Bitmap bitmap, int shift) {
        super(res, bitmap);
        this.shift = shift;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(shift, 0);
        super.draw(canvas);
        canvas.restore();
   }
}
