/*
 * Draws a small menu icon: a paper-colored background shape with one diagonal pencil stroke that
 * previews a pen's color, width, cap and softness. Setup turns dp sizes into pixels with the
 * display density and configures every paint once during construction. Setters then change paints
 * or geometry, and onDraw reads them on each pass. When softness is positive, the stroke goes
 * through a cached off-screen bitmap that is kept until the view size changes or destroy releases
 * it. Hover, selection and disabled states each add an overlay on top.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class PencilViewMenuItem extends View {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    private final Context context;

    // 0: rectangle, 1: rounded rectangle, 2: circle
    private int appearance = 0;
    /**
     * These three sizes are in pixels after setup. boundary insets the background shape, and
     * contentBoundary insets the area the stroke is fitted into.
     */
    private float frameWidth = 2.0f;
    private float boundary = 8.0f;
    private float contentBoundary = 16.0f;

    private final Paint clearColor = new Paint();
    private final Paint paperColor = new Paint();
    private final Paint pencilColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint grayed = new Paint();
    private final Paint selected = new Paint();
    private final Paint highlightHover = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightHoverFrame = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Multiplied by 15 and truncated in onDraw, so any value below 1/15 draws a plain stroke.
     */
    private float pencilSoftness = 0.0f;

    /**
     * Off-screen target for the softened stroke, sized to the whole view and reused across draws.
     */
    private Bitmap workingBitmap = null;
    private Canvas workingBitmapCanvas = null;
    private final RectF rectF = new RectF();
    private final RectF contentRectF = new RectF();

    @SuppressWarnings("unused") public PencilViewMenuItem(Context context) {
        super(context);
        this.context = context;
        PencilViewMenuItemSetup();
    }

    @SuppressWarnings("unused") public PencilViewMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PencilViewMenuItem);
        PencilViewMenuItemSetup();
        a.recycle();
    }

    @SuppressWarnings("unused") public PencilViewMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PencilViewMenuItem, defStyleAttr, 0);
        PencilViewMenuItemSetup();
        a.recycle();
    }

    /**
     * Runs from the constructors while appearance still holds its initial 0, so the default branch
     * sets boundary. Later calls to setAppearance do not recompute boundary; setBoundary does.
     */
    private void PencilViewMenuItemSetup() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        frameWidth = 2.0f * metrics.density;
        switch (appearance) {
            case 1: boundary = 6.0f * metrics.density; break;
            case 2: boundary = 4.0f * metrics.density; break;
            default: boundary = 8.0f * metrics.density; break;
        }
        contentBoundary = 16.0f * metrics.density;

        clearColor.setColor(Color.TRANSPARENT);
        clearColor.setStyle(Paint.Style.FILL);
        // CLEAR mode wipes the working bitmap to fully transparent, so the previous frame's stroke
        // does not remain under the new one.
        clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        paperColor.setColor(LectureNotes.getColor(context, R.color.notebook_paper_paper));
        paperColor.setStyle(Paint.Style.FILL);

        pencilColor.setColor(LectureNotes.getColor(context, R.color.notebookcontent_black));
        pencilColor.setStyle(Paint.Style.STROKE);
        pencilColor.setStrokeCap(Paint.Cap.ROUND);
        pencilColor.setStrokeWidth(2.0f * metrics.density);

        grayed.setColor(LectureNotes.getColor(context, R.color.light_grayed));
        grayed.setStyle(Paint.Style.FILL);
        // LIGHTEN keeps the lighter value per channel, so dark stroke and paper pixels are pulled
        // toward the gray while lighter ones stay.
        grayed.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

        selected.setColor(LectureNotes.getColor(context, R.color.notebookcontent_menuicon_selected_dark));
        selected.setStyle(Paint.Style.FILL);

        highlightHover.setColor(LectureNotes.getColor(context,
                (LectureNotesPrefs.getUseDarkTheme(context) ? android.R.color.holo_blue_dark : android.R.color.holo_blue_light)));
        // 76 of 255 is about 30% opacity for the fill; the frame below uses 152, about 60%.
        highlightHover.setAlpha(76);
        highlightHover.setStyle(Paint.Style.FILL);

        highlightHoverFrame.setColor(LectureNotes.getColor(context, android.R.color.holo_blue_light));
        highlightHoverFrame.setAlpha(152);
        highlightHoverFrame.setStyle(Paint.Style.STROKE);
        highlightHoverFrame.setStrokeWidth(frameWidth);
    }

    public void setAppearance(int appearance) {
        this.appearance = appearance;
    }

    public void setBoundary(float boundary) {
        this.boundary = boundary;
    }

    public void setContentBoundary(float contentBoundary) {
        this.contentBoundary = contentBoundary;
    }

    public void setPaperColor(int color) {
        // The selection overlay switches between a light and a dark variant based on whether the
        // new paper color is dark, so it stays visible against it.
        paperColor.setColor(color);
        selected.setColor(LectureNotes.getColor(context, ColorTools.isColorDark(color) ?
                R.color.notebookcontent_menuicon_selected_light : R.color.notebookcontent_menuicon_selected_dark));
    }

    public void setPencilProperties(int color, float thickness, float softness, boolean pencilTip) {
        pencilColor.setColor(color);
        pencilColor.setStrokeCap(pencilTip ? Paint.Cap.BUTT : Paint.Cap.ROUND);
        // The stroke width is twice the thickness; for example, thickness 3 gives a 6 px line.
        pencilColor.setStrokeWidth(thickness * 2.0f);
        pencilSoftness = softness;
    }

    @SuppressWarnings("unused") public void destroy() {
        if (workingBitmap != null && !workingBitmap.isRecycled())
            workingBitmap.recycle();
        workingBitmap = null;
        workingBitmapCanvas = null;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Below API 24 the event is not consumed, so hover state is never set here.
        if (Build.VERSION.SDK_INT < 24)
            return false;

        // Only the enter and exit transitions call invalidate, so repeated move events do not
        // cause redraws.
        if (!isHovered() && (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER || event.getActionMasked() == MotionEvent.ACTION_HOVER_MOVE)) {
            setHovered(true);
            invalidate();
        } else if (isHovered() && event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
            setHovered(false);
            invalidate();
        }
        return true;
    }

    @Override
    public void setTooltipText(CharSequence tooltipText) {
        super.setTooltipText(tooltipText);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Masking with 0xfffffff keeps the low 28 bits, which clears the sign bit, so both sizes
        // are never negative.
        final int width = getWidth() & 0xfffffff;
        final int height = getHeight() & 0xfffffff;

        if (isEnabled() && !isPressed() && Build.VERSION.SDK_INT >= 14 && isHovered()) {
            // The fill is inset by one frame width. The frame stroke is centered half a width in,
            // so its outer edge meets the view bounds.
            canvas.drawRect(frameWidth, frameWidth, width - frameWidth, height - frameWidth, highlightHover);
            canvas.drawRect(frameWidth / 2.0f, frameWidth / 2.0f, width - frameWidth / 2.0f, height - frameWidth / 2.0f, highlightHoverFrame);
        }

        // rectF bounds the paper shape; contentRectF bounds the area the pencil stroke is fitted
        // into.
        rectF.set(boundary, boundary, width - boundary, height - boundary);
        contentRectF.set(contentBoundary, contentBoundary, width - contentBoundary, height - contentBoundary);

        // Background
        switch (appearance) {
            case 1:
                // Corner radii are 20% of the shape's size; a 48 px width with an 8 px boundary
                // gives 32 × 0.2 = 6.4 px.
                final float rx = (width - boundary * 2.0f) * 0.2f;
                final float ry = (height - boundary * 2.0f) * 0.2f;
                canvas.drawRoundRect(rectF, rx, ry, paperColor);
                if (isSelected())
                    canvas.drawRoundRect(rectF, rx, ry, selected);
                break;
            case 2:
                // Half the shorter side minus both boundaries, so the circle fits inside a
                // non-square view.
                final float radius = (Math.min(width, height) - boundary * 2.0f) * 0.5f;
                canvas.drawCircle(width * 0.5f, height * 0.5f, radius, paperColor);
                if (isSelected())
                    canvas.drawCircle(width * 0.5f, height * 0.5f, radius, selected);
                break;
            default:
                canvas.drawRect(rectF, paperColor);
                if (isSelected())
                    canvas.drawRect(rectF, selected);
                break;
        }

        // Drawing
        final float drawWidth = contentRectF.right - contentRectF.left;
        final float drawHeight = contentRectF.bottom - contentRectF.top;
        // The stroke runs corner to corner across the largest square centered in contentRectF. For
        // example, a 40×20 area gives s = 20 and a line from (left+10, top) to (left+30, top+20).
        final float s = Math.min(drawWidth, drawHeight);
        canvas.save();
        // Clipping to the rectangular bounds of the background keeps thick or softened strokes
        // from spilling onto the hover frame.
        canvas.clipRect(rectF);
        final int softness = (int)(pencilSoftness * 15.0f);
        if (softness > 0) {
            // A bitmap from an earlier size is released and rebuilt, because it is drawn unscaled
            // at the origin and must match the view exactly.
            if (workingBitmap != null && (workingBitmap.getWidth() != width || workingBitmap.getHeight() != height)) {
                if (workingBitmap != null && !workingBitmap.isRecycled())
                    workingBitmap.recycle();
                workingBitmap = null;
                workingBitmapCanvas = null;
            }
            if (workingBitmap == null) {
                try {
                    // If allocation fails, workingBitmap stays null and the else branch draws the
                    // stroke without softening.
                    workingBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    workingBitmap = null;
                }
                if (workingBitmap != null) {
                    workingBitmapCanvas = new Canvas(workingBitmap);
                }
            }
            if (workingBitmap != null) {
                workingBitmapCanvas.drawPaint(clearColor);
                workingBitmapCanvas.drawLine(contentRectF.left + (drawWidth - s)/2.0f, contentRectF.top + (drawHeight - s)/2.0f, contentRectF.left + (drawWidth + s)/2.0f, contentRectF.top + (drawHeight + s)/2.0f, pencilColor);
                // The bitmap and the softness value are passed to BitmapTools.BitmapGauss before
                // the bitmap is composited onto the view canvas.
                BitmapTools.BitmapGauss(softness, workingBitmap);
                canvas.drawBitmap(workingBitmap, 0.0f, 0.0f, null);
            } else {
                canvas.drawLine(contentRectF.left + (drawWidth - s)/2.0f, contentRectF.top + (drawHeight - s)/2.0f, contentRectF.left + (drawWidth + s)/2.0f, contentRectF.top + (drawHeight + s)/2.0f, pencilColor);
            }
        } else {
            canvas.drawLine(contentRectF.left + (drawWidth - s)/2.0f, contentRectF.top + (drawHeight - s)/2.0f, contentRectF.left + (drawWidth + s)/2.0f, contentRectF.top + (drawHeight + s)/2.0f, pencilColor);
        }
        canvas.restore();

        // Gray out when disabled
        if (!isEnabled())
            switch (appearance) {
                case 1:
                    final float rx = (width - boundary * 2.0f) * 0.2f;
                    final float ry = (height - boundary * 2.0f) * 0.2f;
                    canvas.drawRoundRect(rectF, rx, ry, grayed);
                    break;
                case 2:
                    canvas.drawCircle(width * 0.5f, height * 0.5f, (Math.min(width, height) - boundary * 2.0f) * 0.5f, grayed);
                    break;
                default:
                    canvas.drawRect(rectF, grayed);
                    break;
            }

    }
}
