/*
 * Fills its whole area with one settable color and, while disabled, lays a light gray wash over
 * it.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {

    private static final boolean log = false;
    private static final String TAG = "LectureNotes";


    /**
     * Starts as transparent white, so nothing visible is painted until setColor is called.
     */
    private final Paint color = new Paint();
    private final Paint grayed = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorView(Context context) {
        super(context);
        ColorViewSetup(context);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorView);
        ColorViewSetup(context);
        a.recycle();
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorView, defStyleAttr, 0);
        ColorViewSetup(context);
        a.recycle();
    }


    private void ColorViewSetup(Context context) {
        color.setColor(ColorTools.WhiteNoAlpha);
        color.setStyle(Paint.Style.FILL);
        grayed.setColor(LectureNotes.getColor(context, R.color.light_grayed));
        grayed.setStyle(Paint.Style.FILL);
        // LIGHTEN keeps the lighter of the gray and each pixel underneath, so dark colors are
        // lifted toward gray while lighter ones stay as they are.
        grayed.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
    }


    public void setColor(int color_light) {
        color.setColor(color_light);
    }


    @Override
    public void onDraw(Canvas canvas) {

        canvas.drawPaint(color);

        // Drawn after the fill, so the gray wash applies to the color just painted.
        if (!isEnabled())
            canvas.drawPaint(grayed);

    };


}
