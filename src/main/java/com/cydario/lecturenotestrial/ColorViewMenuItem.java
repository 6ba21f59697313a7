/*
 * Menu swatch view that draws a color sample as a rectangle, rounded rectangle or circle, inset by
 * a margin, over a paper-colored backing. onDraw stacks its layers in a fixed order: an optional
 * hover highlight, the paper fill, a selection tint, the swatch color and, when disabled, a gray
 * wash. onHoverEvent tracks the hover state and triggers a redraw. setPaperColor also switches the
 * selection tint so it contrasts with the paper.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

@SuppressWarnings("unused")
public class ColorViewMenuItem extends View {

    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    private final Context context;


    /**
     * Selects the shape in onDraw; any value other than 1 or 2 draws the rectangle.
     */
    private int appearance = 0; // 0: rectangle look; 1: rounded-rectangle look; 2: circle look
    /**
     * Both defaults are in pixels, and setup replaces them with density-scaled values.
     */
    private float frameWidth = 2f;
    private float boundary = 8f;


    private final Paint paperColor = new Paint();
    private final Paint color = new Paint();
    private final Paint grayed = new Paint();
    private final Paint selected = new Paint();
    private final Paint highlightHover = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightHoverFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rectF = new RectF();


    public ColorViewMenuItem(Context context) {
        super(context);
        this.context = context;
        ColorViewMenuItemSetup();
    }


    public ColorViewMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorViewMenuItem);
        ColorViewMenuItemSetup();
        a.recycle();
    }


    public ColorViewMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorViewMenuItem, defStyleAttr, 0);
        ColorViewMenuItemSetup();
        a.recycle();
    }


    private void ColorViewMenuItemSetup() {
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        frameWidth = 2f * displayMetrics.density;
        // appearance is still 0 when the constructors run setup, so boundary here takes the
        // rectangle inset; setAppearance afterwards does not recompute it, so callers change the
        // inset with setBoundary.
        switch (appearance) {
            case 1:
                boundary = 6f * displayMetrics.density; // rounded-rectangle look
                break;
            case 2:
                boundary = 4f * displayMetrics.density; // circle look
                break;
            default:
            case 0:
                boundary = 8f * displayMetrics.density; // rectangle look
                break;
        }
        paperColor.setColor(LectureNotes.getColor(context, R.color.notebook_paper_paper));
        paperColor.setStyle(Paint.Style.FILL);
        color.setColor(ColorTools.WhiteNoAlpha);
        color.setStyle(Paint.Style.FILL);
        grayed.setColor(LectureNotes.getColor(context, R.color.light_grayed));
        grayed.setStyle(Paint.Style.FILL);
        grayed.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        selected.setColor(LectureNotes.getColor(context, R.color.notebookcontent_menuicon_selected_dark));
        selected.setStyle(Paint.Style.FILL);
        highlightHover.setColor(LectureNotes.getColor(context, LectureNotesPrefs.getUseDarkTheme(context)?
                android.R.color.holo_blue_dark : android.R.color.holo_blue_light));
        // A translucent fill (alpha 0x4c) under a more opaque frame (alpha 0x98), so the swatch
        // stays visible through the hover highlight.
        highlightHover.setAlpha(0x4c);
        highlightHover.setStyle(Paint.Style.FILL);
        highlightHoverFrame.setColor(LectureNotes.getColor(context, android.R.color.holo_blue_light));
        highlightHoverFrame.setAlpha(0x98);
        highlightHoverFrame.setStyle(Paint.Style.STROKE);
        highlightHoverFrame.setStrokeWidth(frameWidth);
    }


    public void setAppearance(int appearanceIndex) {
        appearance = appearanceIndex;
    }


    public void setBoundary(float new_boundary) {
        boundary = new_boundary;
    }


    /**
     * Also picks the selection tint: the light tint when the paper counts as dark (gray level
     * below 128), otherwise the dark one.
     */
    public void setPaperColor(int color_paper) {
        paperColor.setColor(color_paper);
        selected.setColor(LectureNotes.getColor(context,
                ColorTools.isColorDark(color_paper)?
                        R.color.notebookcontent_menuicon_selected_light :
                        R.color.notebookcontent_menuicon_selected_dark)); // make it contrast to the background
    }


    public void setColor(int color_light) {
        color.setColor(color_light);
    }


    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Before Android N the event is left unconsumed and the hover state is not changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return false;
        // Only transitions redraw: entering or moving while not hovered sets the state, and
        // exiting while hovered clears it; every other event is still reported as consumed.
        if (!isHovered() && ((event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER )
                || (event.getActionMasked() == MotionEvent.ACTION_HOVER_MOVE ))) {
            setHovered(true);
            invalidate();
        } else if (isHovered() && ( event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT)) {
            setHovered(false);
            invalidate();
        }
        return true;
    }


    @Override
    public void setTooltipText(CharSequence text) {
        super.setTooltipText(text);
    }


    @Override
    public void onDraw(Canvas canvas) {

        final int measuredWidth = getWidth() & 0x0fffffff;
        final int measuredHeight = getHeight() & 0x0fffffff;

        // The hover highlight appears only when enabled and not pressed; the fill is inset by
        // frameWidth and the stroke is centered frameWidth/2 in, so with frameWidth 4 the frame
        // covers 0 to 4 pixels from each edge.
        if (isEnabled() && !isPressed() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                && isHovered()) {
            canvas.drawRect(frameWidth, frameWidth, measuredWidth-frameWidth, measuredHeight-frameWidth, highlightHover);
            canvas.drawRect(frameWidth/2, frameWidth/2, measuredWidth-frameWidth/2, measuredHeight-frameWidth/2, highlightHoverFrame);
        }

        // The swatch rectangle is inset by boundary on each side and is shared by the rectangle
        // and rounded shapes.
        rectF.set(boundary, boundary, measuredWidth-boundary, measuredHeight-boundary);
        switch (appearance) {
            case 1:
                // Corner radii are 20 % of the inner width and height: a 48-pixel-wide view with
                // boundary 8 gives (48 - 16) * 0.2 = 6.4.
                canvas.drawRoundRect(
                        rectF,
                        (measuredWidth - 2f * boundary) * 0.2f,
                        (measuredHeight - 2f * boundary) * 0.2f,
                        paperColor);
                // The selection tint sits between paper and swatch, so it shows only where the
                // swatch color is translucent.
                if (isSelected())
                    canvas.drawRoundRect(
                            rectF,
                            (measuredWidth - 2f * boundary) * 0.2f,
                            (measuredHeight - 2f * boundary) * 0.2f,
                            selected);
                canvas.drawRoundRect(
                        rectF,
                        (measuredWidth - 2f * boundary) * 0.2f,
                        (measuredHeight - 2f * boundary) * 0.2f,
                        color);
                // The LIGHTEN wash goes last, so it covers the paper, tint and swatch together.
                if (!isEnabled())
                    canvas.drawRoundRect(
                            rectF,
                            (measuredWidth - 2f * boundary) * 0.2f,
                            (measuredHeight - 2f * boundary) * 0.2f,
                            grayed);
                break;
            case 2:
                // The radius fits the shorter side less both margins: a 48 by 40 view with
                // boundary 8 gives (40 - 16) * 0.5 = 12, centered at 24, 20.
                final float radius = (Math.min(measuredWidth, measuredHeight)
                        - 2f * boundary)
                        * 0.5f;
                final float centerX = measuredWidth * 0.5f;
                final float centerY = measuredHeight * 0.5f;
                canvas.drawCircle(
                        centerX,
                        centerY,
                        radius,
                        paperColor);
                if (isSelected())
                    canvas.drawCircle(
                            centerX,
                            centerY,
                            radius,
                            selected);
                canvas.drawCircle(
                        centerX,
                        centerY,
                        radius,
                        color);
                if (!isEnabled())
                    canvas.drawCircle(
                            centerX,
                            centerY,
                            radius,
                            grayed);
                break;
            default:
            case 0:
                canvas.drawRect(rectF, paperColor);
                if (isSelected())
                    canvas.drawRect(rectF, selected);
                canvas.drawRect(rectF, color);
                if (!isEnabled())
                    canvas.drawRect(rectF, grayed);
                break;
        } // end switch

    } // end onDraw


} // end class ColorViewMenuItem
