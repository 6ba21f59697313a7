/*
 * Draws one menu icon for a drawing tool: an optional hover frame, a background whose shape
 * follows the appearance setting, the tool's glyph or bitmap, and a light gray overlay when the
 * view is disabled or shows an empty container. Callers choose the content with clearDrawingTool
 * or one of the three set*DrawingTool methods, which only store state that onDraw reads on each
 * redraw. Theme and preference colors are loaded once, by the constructors' setup, and
 * setUpBitmapFilters turns them into color-matrix paints that recolor custom bitmaps to match the
 * background behind them. Content is drawn in a scaled square coordinate space sized from the
 * content rectangle's shorter side.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A View with no children whose whole look comes from onDraw; hover state is set in onHoverEvent,
 * while pressed, selected and enabled come from View's own state.
 */
public class DrawingToolViewMenuItem extends View {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    // Icon appearances
    private static final int APPEARANCE_ROUNDSQUARE = 1;
    private static final int APPEARANCE_CIRCLE = 2;
    /**
     * 0, or any value other than the two constants, selects the plain rectangle in every switch on
     * appearance.
     */
    private int appearance = 0;

    /**
     * These starting values only hold until setup replaces them with density-scaled pixel values.
     */
    private float screenDensityScale = 1.0f;
    private float frameWidth = 2.0f;

    /**
     * boundary insets the background shape from the view edges; contentBoundary insets the square
     * the glyph is fitted into. Both are in pixels.
     */
    private float boundary = 8.0f;
    private float contentBoundary = 16.0f;

    private final Context context;

    /**
     * The container color also feeds the container filters in setUpBitmapFilters, so a later
     * change here leaves bitmaps matched to the old color unless the filters are rebuilt.
     */
    private final Paint backgroundContainerColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundSelectedColor = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Shared by every glyph; onDraw changes its style, text size and stroke width per glyph, so
     * each branch sets the style it needs rather than relying on the previous draw.
     */
    private final Paint foregroundColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * LIGHTEN keeps, per channel, the lighter of the existing pixel and this color, washing out
     * dark content without darkening light areas.
     */
    private final Paint grayed = new Paint();
    /**
     * Its alpha is also used in setUpBitmapFilters to predict the background color seen under the
     * highlight.
     */
    private final Paint selected = new Paint();
    private final Paint highlightHover = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightHoverFrame = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * One paint for each combination of container or not and selected or not; onDraw picks one per
     * draw for custom bitmaps.
     */
    private final Paint bitmapFilterDitherColorFilter = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Paint bitmapFilterDitherSelectedColorFilter = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Paint bitmapFilterDitherContainerColorFilter = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Paint bitmapFilterDitherContainerSelectedColorFilter = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /**
     * Reused on every draw so onDraw allocates no rectangles.
     */
    private final RectF rectF = new RectF();
    private final RectF contentRectF = new RectF();

    /**
     * Cached from preferences in setup and refreshed only by reset.
     */
    private boolean drawingToolCircleInsteadOfOval = false;

    private final RectF drawRectF = new RectF();
    private final Rect bitmapRect = new Rect();

    /**
     * None draws no content; Standard draws a built-in shape chosen by number; Custom and
     * CustomContainer draw a bitmap, falling back to a number label.
     */
    private enum Type {None, Standard, Custom, CustomContainer}
    private DrawingToolViewMenuItem.Type drawingToolType = DrawingToolViewMenuItem.Type.None;
    /**
     * For Standard this selects shapes 0 to 5; for the custom types -1 selects the ↶ glyph and
     * other values appear as number plus one when no bitmap is drawn.
     */
    private int drawingToolNumber = 0;
    /**
     * A null or recycled bitmap makes onDraw fall back to the number label.
     */
    private Bitmap drawingToolBitmap = null;
    /**
     * Set by Custom with number -1 and by every CustomContainer; it adds the container fill and
     * changes which filters and selection fill apply.
     */
    private boolean drawingToolContainerBackground = false;
    private boolean drawingToolContainerEmpty = false;

    /**
     * Each constructor stores the context before setup because setup reads preferences and
     * resources through it.
     */
    public DrawingToolViewMenuItem(Context c) {
        super(c);
        context = c;
        DrawingToolViewMenuItemSetup();
    }

    public DrawingToolViewMenuItem(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;

        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.DrawingToolViewMenuItem);

        DrawingToolViewMenuItemSetup();

        a.recycle();
    }

    public DrawingToolViewMenuItem(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        context = c;

        TypedArray a = c.obtainStyledAttributes(
                attrs, R.styleable.DrawingToolViewMenuItem, defStyle, 0);

        DrawingToolViewMenuItemSetup();

        a.recycle();
    }

    /**
     * Each matrix maps a channel linearly as out = in*(bg-fg)/255 + fg, so input 0 becomes the
     * foreground value and input 255 becomes one of four background colors: the selected
     * background, that background under the highlight, the container color, and the container
     * under the highlight.
     */
    private void setUpBitmapFilters() {

        final int backgroundColor = backgroundSelectedColor.getColor();
        final int backgroundColorR = ColorTools.getRed(backgroundColor);
        final int backgroundColorG = ColorTools.getGreen(backgroundColor);
        final int backgroundColorB = ColorTools.getBlue(backgroundColor);

        final int backgroundContainerColor = this.backgroundContainerColor.getColor();
        final int backgroundContainerColorR = ColorTools.getRed(backgroundContainerColor);
        final int backgroundContainerColorG = ColorTools.getGreen(backgroundContainerColor);
        final int backgroundContainerColorB = ColorTools.getBlue(backgroundContainerColor);

        final int highlightColor = selected.getColor();
        final int highlightColorA = ColorTools.getAlpha(highlightColor);
        final int highlightColorR = ColorTools.getRed(highlightColor);
        final int highlightColorG = ColorTools.getGreen(highlightColor);
        final int highlightColorB = ColorTools.getBlue(highlightColor);
        // oma weights the background in the blend below; adding 127 and shifting by 8 divides by
        // 256 with rounding. Example: background red 255 under highlight red 0 with alpha 128
        // gives (127*255 + 0 + 127) >> 8 = 127.
        final int oma = 255 - highlightColorA;
        // Background colors blended with the selection highlight
        final int rr = (oma * backgroundColorR + highlightColorR * highlightColorA + 127) >> 8;
        final int rg = (oma * backgroundColorG + highlightColorG * highlightColorA + 127) >> 8;
        final int rb = (oma * backgroundColorB + highlightColorB * highlightColorA + 127) >> 8;
        final int rrc = (oma * backgroundContainerColorR + highlightColorR * highlightColorA + 127) >> 8;
        final int rgc = (oma * backgroundContainerColorG + highlightColorG * highlightColorA + 127) >> 8;
        final int rbc = (oma * backgroundContainerColorB + highlightColorB * highlightColorA + 127) >> 8;
        final int foregroundColor = this.foregroundColor.getColor();
        final int foregroundColorA = ColorTools.getAlpha(foregroundColor);
        final int foregroundColorR = ColorTools.getRed(foregroundColor);
        final int foregroundColorG = ColorTools.getGreen(foregroundColor);
        final int foregroundColorB = ColorTools.getBlue(foregroundColor);
        // Example: foreground red 0 and background red 255 map input 128 to 128*255/255 + 0 = 128.
        // Output alpha is input alpha scaled by the foreground alpha.
        final float[] matrix1 = new float[] {
                (backgroundColorR  - foregroundColorR) / 255f, 0, 0, 0, foregroundColorR,
                0, (backgroundColorG  - foregroundColorG) / 255f, 0, 0, foregroundColorG,
                0, 0, (backgroundColorB - foregroundColorB) / 255f, 0, foregroundColorB,
                0, 0, 0, foregroundColorA / 255f, 0};
        final ColorMatrixColorFilter cmf1 = new ColorMatrixColorFilter(matrix1);
        bitmapFilterDitherColorFilter.setColorFilter(cmf1);
        // Uses the highlight-blended background, so white bitmap pixels match what a selected item
        // shows behind them.
        final float[] matrix2 = new float[] {
                (rr  - foregroundColorR) / 255f, 0, 0, 0, foregroundColorR,
                0, (rg  - foregroundColorG) / 255f, 0, 0, foregroundColorG,
                0, 0, (rb - foregroundColorB) / 255f, 0, foregroundColorB,
                0, 0, 0, foregroundColorA / 255f, 0};
        final ColorMatrixColorFilter cmf2 = new ColorMatrixColorFilter(matrix2);
        bitmapFilterDitherSelectedColorFilter.setColorFilter(cmf2);
        final float[] matrix3 = new float[] {
                (backgroundContainerColorR  - foregroundColorR) / 255f, 0, 0, 0, foregroundColorR,
                0, (backgroundContainerColorG  - foregroundColorG) / 255f, 0, 0, foregroundColorG,
                0, 0, (backgroundContainerColorB - foregroundColorB) / 255f, 0, foregroundColorB,
                0, 0, 0, foregroundColorA / 255f, 0};
        final ColorMatrixColorFilter cmf3 = new ColorMatrixColorFilter(matrix3);
        bitmapFilterDitherContainerColorFilter.setColorFilter(cmf3);
        // Same as above for the container color under the highlight.
        final float[] matrix4 = new float[] {
                (rrc  - foregroundColorR) / 255f, 0, 0, 0, foregroundColorR,
                0, (rgc  - foregroundColorG) / 255f, 0, 0, foregroundColorG,
                0, 0, (rbc - foregroundColorB) / 255f, 0, foregroundColorB,
                0, 0, 0, foregroundColorA / 255f, 0};
        final ColorMatrixColorFilter cmf4 = new ColorMatrixColorFilter(matrix4);
        bitmapFilterDitherContainerSelectedColorFilter.setColorFilter(cmf4);
    }

    /**
     * Called only from the constructors.
     */
    private void DrawingToolViewMenuItemSetup() {
        final boolean darkTheme = LectureNotesPrefs.getUseDarkTheme(context);

        // Converts dp design values to pixels; at density 2.0, frameWidth becomes 4 px and
        // contentBoundary 32 px.
        screenDensityScale = getResources().getDisplayMetrics().density;

        frameWidth = 2.0f * screenDensityScale;

        // Setup runs inside a constructor, before setAppearance can be called, so appearance is
        // still 0 here and boundary becomes 8 dp unless setBoundary changes it later.
        switch (appearance) {
            case APPEARANCE_ROUNDSQUARE: boundary = 6.0f * screenDensityScale; break;
            case APPEARANCE_CIRCLE: boundary = 4.0f * screenDensityScale; break;
            default: boundary = 8.0f * screenDensityScale; break;
        }
        contentBoundary = 16.0f * screenDensityScale;

        // The dark theme picks the *_light resources and the light theme the *_dark ones.
        backgroundContainerColor.setColor(LectureNotes.getColor(context, darkTheme ? R.color.notebookcontent_menuicon_container_light : R.color.notebookcontent_menuicon_container_dark));
        backgroundContainerColor.setStyle(Paint.Style.FILL);
        backgroundSelectedColor.setColor(LectureNotes.getColor(context, darkTheme ? R.color.black : R.color.white));
        backgroundSelectedColor.setStyle(Paint.Style.FILL);
        foregroundColor.setColor(LectureNotes.getAttributeColor(context, android.R.attr.actionMenuTextColor, darkTheme ? R.color.white : R.color.black));
        foregroundColor.setStyle(Paint.Style.STROKE);
        foregroundColor.setStrokeCap(Paint.Cap.ROUND);
        foregroundColor.setStrokeJoin(Paint.Join.ROUND);
        // onDraw replaces this width before it draws any glyph.
        foregroundColor.setStrokeWidth(Math.max(screenDensityScale, 1.0f));
        foregroundColor.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        foregroundColor.setTextSkewX(0f);
        grayed.setColor(LectureNotes.getColor(context, R.color.light_grayed));
        grayed.setStyle(Paint.Style.FILL);
        grayed.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        selected.setColor(LectureNotes.getColor(context, darkTheme ? R.color.notebookcontent_menuicon_selected_light : R.color.notebookcontent_menuicon_selected_dark));
        selected.setStyle(Paint.Style.FILL);
        highlightHover.setColor(LectureNotes.getColor(context, darkTheme ? android.R.color.holo_blue_dark : android.R.color.holo_blue_light));
        // Alpha 0x4C of 255 keeps the hover fill translucent; the frame uses the more opaque 0x98.
        highlightHover.setAlpha(0x4C);
        highlightHover.setStyle(Paint.Style.FILL);
        highlightHoverFrame.setColor(LectureNotes.getColor(context, android.R.color.holo_blue_light));
        highlightHoverFrame.setAlpha(0x98);
        highlightHoverFrame.setStyle(Paint.Style.STROKE);
        highlightHoverFrame.setStrokeWidth(frameWidth);

        // Must run after the colors above are set, since the matrices are built from them.
        setUpBitmapFilters();

        drawingToolCircleInsteadOfOval = LectureNotesPrefs.getUseCircleInsteadOfOval(context);
    }

    /**
     * Only stores the value: boundary is not recomputed and no redraw is requested, so the new
     * shape appears on the next draw.
     */
    public void setAppearance(final int appearance) {
        this.appearance = appearance;
    }

    public void setBoundary(final float boundary) {
        this.boundary = boundary;
    }

    public void setContentBoundary(final float contentBoundary) {
        this.contentBoundary = contentBoundary;
    }


    /**
     * With Type None, onDraw draws only hover and background and skips the gray overlay.
     */
    public void clearDrawingTool() {
        drawingToolType = Type.None;
        drawingToolNumber = 0;
        drawingToolBitmap = null;
        drawingToolContainerBackground = false;
        drawingToolContainerEmpty = false;
    }

    public void setStandardDrawingTool(int drawingToolNumber) {
        drawingToolType = Type.Standard;
        this.drawingToolNumber = drawingToolNumber;
        drawingToolBitmap = null;
        drawingToolContainerBackground = false;
        drawingToolContainerEmpty = false;
    }

    /**
     * Number -1 also turns on the container background.
     */
    public void setCustomDrawingTool(int drawingToolNumber, Bitmap drawingToolBitmap) {
        drawingToolType = Type.Custom;
        this.drawingToolNumber = drawingToolNumber;
        this.drawingToolBitmap = drawingToolBitmap;
        drawingToolContainerBackground = drawingToolNumber == -1;
        drawingToolContainerEmpty = false;
    }

    /**
     * The empty flag makes onDraw gray the icon even while enabled.
     */
    public void setCustomDrawingToolContainer(int drawingToolNumber, Bitmap drawingToolBitmap, boolean drawingToolContainerEmpty) {
        drawingToolType = Type.CustomContainer;
        this.drawingToolNumber = drawingToolNumber;
        this.drawingToolBitmap = drawingToolBitmap;
        drawingToolContainerBackground = true;
        this.drawingToolContainerEmpty = drawingToolContainerEmpty;
    }

    /**
     * Only re-reads the preference; the change shows on the next redraw.
     */
    public void reset() {
        drawingToolCircleInsteadOfOval = LectureNotesPrefs.getUseCircleInsteadOfOval(context);
    }

    /**
     * After this, onDraw shows the number label instead of a bitmap.
     */
    public void destroy() {
        drawingToolBitmap = null;
    }

    @Override
    public void setTooltipText(CharSequence tooltipText) {
        super.setTooltipText(tooltipText);
    }

    /**
     * Show hover highlights
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Below API 24 this returns false and never sets hover.
        if (android.os.Build.VERSION.SDK_INT < 24) {
            return false;
        }
        // Enter or move acts only when not yet hovered, and exit only when hovered, so invalidate
        // runs once per state change rather than on every move.
        if (!isHovered() && (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER || event.getActionMasked() == MotionEvent.ACTION_HOVER_MOVE)) {
            setHovered(true);
            invalidate();
        } else if (isHovered() && event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
            setHovered(false);
            invalidate();
        }

        // Returns true for every hover event on API 24 and above, consuming it.
        return true;
    }

    /**
     * Draw stuff
     */
    @Override
    public void onDraw(Canvas canvas) {

        final int width = getWidth() & 0xFFFFFFF;
        final int height = getHeight() & 0xFFFFFFF;

        // Hover
        if (isEnabled() && !isPressed() && android.os.Build.VERSION.SDK_INT >= 14) {
            if (isHovered()) {

                // Hover is skipped while pressed or disabled. The fill is inset by a full frame
                // width, the stroke by half, so the stroke's outer edge lands on the view edge.
                canvas.drawRect(frameWidth, frameWidth, width - frameWidth, height - frameWidth, highlightHover);

                canvas.drawRect(frameWidth/2f, frameWidth/2f, width - frameWidth/2f, height - frameWidth/2f, highlightHoverFrame);
            }
        }

        // Example: a 96 px square view at density 2 with the default boundaries gives rectF 16 to
        // 80 and contentRectF 32 to 64.
        rectF.set(boundary, boundary, width - boundary, height - boundary);
        contentRectF.set(contentBoundary, contentBoundary, width - contentBoundary, height - contentBoundary);

        // Background
        switch (appearance) {
            case APPEARANCE_ROUNDSQUARE: {

                // The corner radius is 20% of the inner size; with width 96 and boundary 16, (96 -
                // 32) * 0.2 = 12.8.
                final float roundx = (width - boundary * 2.0f) * 0.2f;
                final float roundy = (height - boundary * 2.0f) * 0.2f;

                // When there is no container fill, selection first paints the selected background,
                // so the highlight blends over the same base the selected filters were built from.
                if (drawingToolContainerBackground) {
                    canvas.drawRoundRect(rectF, roundx, roundy, backgroundContainerColor);
                }
                if (isSelected()) {
                    if (!drawingToolContainerBackground) {
                        canvas.drawRoundRect(rectF, roundx, roundy, backgroundSelectedColor);
                    }
                    canvas.drawRoundRect(rectF, roundx, roundy, selected);
                }

            } break;
            case APPEARANCE_CIRCLE: {

                // Uses the shorter side so the circle fits a non-square view.
                final float radius = (Math.min(width, height) - boundary * 2.0f) * 0.5f;

                if (drawingToolContainerBackground) {
                    canvas.drawCircle(width * 0.5f, height * 0.5f, radius, backgroundContainerColor);
                }
                if (isSelected()) {
                    if (!drawingToolContainerBackground) {
                        canvas.drawCircle(width * 0.5f, height * 0.5f, radius, backgroundSelectedColor);
                    }
                    canvas.drawCircle(width * 0.5f, height * 0.5f, radius, selected);
                }
            } break;
            default: {
                if (drawingToolContainerBackground) {
                    canvas.drawRect(rectF, backgroundContainerColor);
                }
                if (isSelected()) {
                    if (!drawingToolContainerBackground) {
                        canvas.drawRect(rectF, backgroundSelectedColor);
                    }
                    canvas.drawRect(rectF, selected);
                }
            } break;
        }

        // Everything inside this block, including the gray overlay, is skipped for Type None.
        if (drawingToolType != Type.None) {
            float l = contentRectF.right - contentRectF.left;
            float h = contentRectF.bottom - contentRectF.top;
            // r is the shorter content side; all glyph coordinates below are fractions of r.
            final float r = Math.min(l, h);
            float x = contentRectF.left;
            float y = contentRectF.top;

            // Restored after all content, which undoes the clips, translations and scale before
            // the gray overlay.
            canvas.save();

            // Keeps the scaled content from spilling past the background shape.
            canvas.clipRect(rectF);

            // Trace with r = 32 and content left 32: x = 0.183r lands at 32 + (5.856 - 5.856) *
            // 1.57729 = 32, and x = 0.817r at about 32 + 20.29 * 1.57729, about 64, the content
            // edges.
            canvas.translate(x + (l-r)/2f, y + (l-r)/2f);
            canvas.scale(1.57729f, 1.57729f);
            canvas.translate(-r*0.183f, -r*0.183f);

            // Divides by the same scale factor so the on-screen stroke stays near one density
            // unit, with at least 1 before scaling.
            foregroundColor.setStrokeWidth(Math.max(screenDensityScale/1.57729f, 1.0f));

            if (drawingToolType == Type.Standard) {
                // 0 is a diagonal line, 1 an outlined rectangle, 2 a filled rectangle, 3 an
                // outlined oval, 4 a filled oval and 5 the letter A; any other number draws
                // nothing.
                switch (drawingToolNumber) {
                    case 2: {
                        foregroundColor.setStyle(Paint.Style.FILL);
                        canvas.drawRect(r*0.183f, r*0.3415f, r*0.817f, r*0.6585f, foregroundColor);
                    } break;
                    case 1: {
                        foregroundColor.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(r*0.183f, r*0.3415f, r*0.817f, r*0.6585f, foregroundColor);
                    } break;
                    case 4: {
                        foregroundColor.setStyle(Paint.Style.FILL);
                        if (drawingToolCircleInsteadOfOval) {
                            // A radius of 0.317r makes the circle as wide as the 0.634r-wide oval.
                            canvas.drawCircle(r * 0.5f, r * 0.5f, r * 0.317f, foregroundColor);
                        } else {
                            drawRectF.set(r * 0.183f, r * 0.3415f, r * 0.817f, r * 0.6585f);
                            canvas.drawOval(drawRectF, foregroundColor);
                        }
                        } break;
                    case 3: {
                        foregroundColor.setStyle(Paint.Style.STROKE);
                        if (drawingToolCircleInsteadOfOval) {
                            canvas.drawCircle(r * 0.5f, r * 0.5f, r * 0.317f, foregroundColor);
                        } else {
                            drawRectF.set(r * 0.183f, r * 0.3415f, r * 0.817f, r * 0.6585f);
                            canvas.drawOval(drawRectF, foregroundColor);
                        }
                    } break;
                    case 0: {
                       foregroundColor.setStyle(Paint.Style.STROKE);
                       canvas.drawLine(r*0.183f, r*0.817f, r*0.817f, r*0.183f, foregroundColor);
                    } break;
                    case 5: {
                        foregroundColor.setStyle(Paint.Style.FILL);
                        foregroundColor.setTextSize(r*0.75f);
                        // Centered horizontally by subtracting half the measured width; 0.75r is
                        // the baseline.
                        canvas.drawText("A", r*0.5f - foregroundColor.measureText("A")/2f, r*0.75f, foregroundColor);
                    } break;
                }
            } else if (drawingToolNumber == -1) {
                // Reached for either custom type whenever the number is -1, whatever the bitmap
                // holds.
                canvas.clipRect(r*0.183f, r*0.183f, r*0.817f, r*0.817f);

                // ↶
                foregroundColor.setStyle(Paint.Style.FILL);
                foregroundColor.setTextSize(r*0.75f);
                canvas.drawText("↶", r*0.5f - foregroundColor.measureText("↶")/2f, r*0.75f, foregroundColor);
                // ↶

            } else {
                boolean success = false;
                if (drawingToolBitmap != null && !drawingToolBitmap.isRecycled()) {
                    try {
                        // Bitmap fills 5% to 95% of r, truncated to whole pixels.
                        bitmapRect.set((int) (r * 0.05f), (int) (r * 0.05f), (int) (r * 0.95f), (int) (r * 0.95f));

                        // The filter is picked by container type and selection so the bitmap's
                        // white turns into the background actually behind it.
                        canvas.drawBitmap(drawingToolBitmap, null, bitmapRect, drawingToolType == Type.CustomContainer ? (isSelected() ? bitmapFilterDitherContainerSelectedColorFilter: bitmapFilterDitherContainerColorFilter) : (isSelected() ? bitmapFilterDitherSelectedColorFilter: bitmapFilterDitherColorFilter));

                        // Reached only if drawBitmap returns normally; any Exception or Error
                        // leaves success false and falls through to the label.
                        success = true;
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }
                if (!success) {
                    // Custom dummy
                    if (drawingToolType == Type.CustomContainer) {
                        // Containers get an outline, then a clip inset by twice the scaled stroke
                        // so the label cannot overlap it.
                        foregroundColor.setStyle(Paint.Style.STROKE);
                        switch (appearance) {
                            case APPEARANCE_ROUNDSQUARE: {
                                // Corner radius is 5% of r here and 10% in the circle appearance.
                                final float roundx = r * 0.05f;
                                final float roundy = roundx;

                                drawRectF.set(r * 0.05f, r * 0.05f, r * 0.95f, r * 0.95f);
                                canvas.drawRoundRect(drawRectF, roundx, roundy, foregroundColor);
                                canvas.clipRect(r * 0.05f + screenDensityScale / 1.57729f * 2f, r * 0.05f + screenDensityScale / 1.57729f * 2f, r * 0.95f - screenDensityScale / 1.57729f * 2f, r * 0.95f - screenDensityScale / 1.57729f * 2f);
                            } break;
                            case APPEARANCE_CIRCLE: {
                                final float roundx = r * 0.1f;
                                final float roundy = roundx;

                                drawRectF.set(r * 0.05f, r * 0.05f, r * 0.95f, r * 0.95f);
                                canvas.drawRoundRect(drawRectF, roundx, roundy, foregroundColor);
                                canvas.clipRect(r * 0.05f + screenDensityScale / 1.57729f * 2f, r * 0.05f + screenDensityScale / 1.57729f * 2f, r * 0.95f - screenDensityScale / 1.57729f * 2f, r * 0.95f - screenDensityScale / 1.57729f * 2f);
                            } break;
                            default: {
                                // The outline keeps at least twice the scaled stroke from each
                                // edge and ends no further than 95% of r.
                                final float toffsetx = Math.max(r * 0.05f, screenDensityScale / 1.57729f * 2f);
                                final float toffsety = Math.max(r * 0.05f, screenDensityScale / 1.57729f * 2f);
                                final float roffsetx = screenDensityScale / 1.57729f * 2f;
                                final float roffsety = screenDensityScale / 1.57729f * 2f;

                                canvas.drawRect(toffsetx, toffsety, Math.min(r * 0.95f, r - screenDensityScale / 1.57729f * 2f), Math.min(r * 0.95f, r - screenDensityScale / 1.57729f * 2f), foregroundColor);
                                canvas.clipRect(toffsetx + roffsetx, toffsety + roffsety, Math.min(r * 0.95f, r - screenDensityScale / 1.57729f * 2f) - roffsetx, Math.min(r * 0.95f, r - screenDensityScale / 1.57729f * 2f) - roffsety);
                            } break;
                        }
                    } else {
                        // Limits the label to the same inner square the shapes use.
                        canvas.clipRect(r * 0.183f, r * 0.183f, r * 0.817f, r * 0.817f);
                    }
                    foregroundColor.setStyle(Paint.Style.FILL);
                    // Shows number plus one.
                    final String text = String.format(Locale.ENGLISH, "%d", drawingToolNumber+1);
                    // Numbers below 9 give labels 1 to 9 at 0.75r; number 9 gives "10", drawn
                    // smaller at 0.65r with a 0.73r baseline so two digits fit.
                    final boolean onetwodigit = (drawingToolNumber < 9);
                    foregroundColor.setTextSize(r*(onetwodigit ? 0.75f : 0.65f));
                    canvas.drawText(text, r*0.5f - foregroundColor.measureText(text)/2f, r*(onetwodigit ? 0.75f : 0.73f), foregroundColor);
                }
            }

            canvas.restore();

            // Drawn after restore, so it covers the full background shape unclipped and unscaled;
            // applies when disabled or when the container is flagged empty.
            if (!isEnabled() || drawingToolContainerEmpty) {
                switch (appearance) {
                    case APPEARANCE_ROUNDSQUARE: {
                        final float roundx = (width - boundary * 2.0f) * 0.2f;
                        final float roundy = (height - boundary * 2.0f) * 0.2f;

                        canvas.drawRoundRect(rectF, roundx, roundy, grayed);
                    } break;
                    case APPEARANCE_CIRCLE: {
                        final float radius = (Math.min(width, height) - boundary * 2.0f) * 0.5f;

                        canvas.drawCircle(width * 0.5f, height * 0.5f, radius, grayed);
                    } break;
                    default: {
                        canvas.drawRect(rectF, grayed);
                    } break;
                }
            }
        }
    }
}
