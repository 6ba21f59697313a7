/*
 * Renders a square menu icon button that can show a hover highlight, a selection shape and a
 * grayed or alternate disabled look. The setImageResource variants rasterize a drawable once into
 * cached bitmaps, applying invert, mirror and rotate flags and optionally a faded disabled copy.
 * onDraw then scales the cached bitmap into the content area through a color-matrix paint that
 * recolors it to theme colors. Setup must run before drawing because it builds those paints from
 * theme colors. Bitmaps stay owned by the view until replaced or released by destroy.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * A combined hover tooltip and image button class.
 */
public class ImageViewMenuItem extends View {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Bit flags meant to be OR-ed into the action argument; drawDrawable and setImageResource test
     * each one with a mask, so several can be combined.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_INVERT = 1;
    public static final int ACTION_MIRROR_HORIZONTAL = 2;
    public static final int ACTION_MIRROR_VERTICAL = 4;
    public static final int ACTION_ROTATE = 8;
    public static final int ACTION_DISABLED_LIGHT = 16;
    public static final int ACTION_DISABLED_HIDE = 32;

    private final Context context;
    /**
     * Selects the highlight shape in onDraw: 1 draws a rounded rectangle, 2 a circle, and any
     * other value a plain rectangle.
     */
    private int appearance = 0;

    private float frameWidth = 2;
    /**
     * Inset in pixels of the selection and grayed shapes from the view edge; contentBoundary is
     * the inset of the icon area.
     */
    private float boundary = 8;
    private float contentBoundary = 8;

    private final Paint backgroundSelectedColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foregroundColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint grayed = new Paint();
    private final Paint selected = new Paint();
    private final Paint highlightHover = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightHoverFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapFilterDitherColorFilter = new Paint(Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG);
    private final Paint bitmapFilterDitherSelectedColorFilter = new Paint(Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG);

    private final RectF rectF = new RectF();
    private final RectF contentRectF = new RectF();
    private final Rect bitmapRect = new Rect();
    private Bitmap drawableBitmap = null;
    private Bitmap drawableDisabledBitmap = null;
    /**
     * When true, a disabled view still draws drawableBitmap and then covers it with the grayed
     * overlay; when false, it draws drawableDisabledBitmap instead, or nothing if that is null.
     */
    private boolean disableGrayed = true;

    public ImageViewMenuItem(Context context) {
        super(context);
        this.context = context;
        ImageViewMenuItemSetup();
    }

    public ImageViewMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Load attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewMenuItem);

        ImageViewMenuItemSetup();

        // Cleanup
        a.recycle();
    }

    public ImageViewMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Load attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewMenuItem, defStyle, 0);

        ImageViewMenuItemSetup();

        // Cleanup
        a.recycle();
    }

    /**
     * Builds two per-channel color matrices of the form out = (target - fg)/255 * in + fg, so a
     * source value of 0 maps to the foreground color and 255 maps to the target. With black
     * foreground and white background the red row is 1*R + 0, unchanged; with white foreground and
     * black background it is -1*R + 255, inverted.
     */
    private void setUpBitmapFilters() {
        int backgroundSelectedColor = this.backgroundSelectedColor.getColor();
        int backgroundSelectedRed = ColorTools.getRed(backgroundSelectedColor);
        int backgroundSelectedGreen = ColorTools.getGreen(backgroundSelectedColor);
        int backgroundSelectedBlue = ColorTools.getBlue(backgroundSelectedColor);

        int selectedColor = selected.getColor();
        int selectedAlpha = ColorTools.getAlpha(selectedColor);
        int selectedRed = ColorTools.getRed(selectedColor);
        int selectedGreen = ColorTools.getGreen(selectedColor);
        int selectedBlue = ColorTools.getBlue(selectedColor);

        // Alpha-blends the selection color over the selected background to get the color the
        // selection fill actually shows. Example: selected red 0 at alpha 128 over background red
        // 255 gives ramp 127 and (0 + 127*255 + 127)>>8 = 127.
        int ramp = (255-selectedAlpha);
        int elementRed = (selectedRed*selectedAlpha + ramp*backgroundSelectedRed + 127)>>8;
        int elementGreen = (selectedGreen*selectedAlpha + ramp*backgroundSelectedGreen + 127)>>8;
        int elementBlue = (selectedBlue*selectedAlpha + ramp*backgroundSelectedBlue + 127)>>8;

        int foregroundColor = this.foregroundColor.getColor();
        int foregroundAlpha = ColorTools.getAlpha(foregroundColor);
        int foregroundRed = ColorTools.getRed(foregroundColor);
        int foregroundGreen = ColorTools.getGreen(foregroundColor);
        int foregroundBlue = ColorTools.getBlue(foregroundColor);

        ColorMatrix colorMatrix = new ColorMatrix();
        float[] mat = new float[20];

        mat[0] = (((float)backgroundSelectedRed) - foregroundRed)/255;
        mat[1] = 0;
        mat[2] = 0;
        mat[3] = 0;
        mat[4] = foregroundRed;

        mat[5] = 0;
        mat[6] = (((float)backgroundSelectedGreen) - foregroundGreen)/255;
        mat[7] = 0;
        mat[8] = 0;
        mat[9] = foregroundGreen;

        mat[10] = 0;
        mat[11] = 0;
        mat[12] = (((float)backgroundSelectedBlue) - foregroundBlue)/255;
        mat[13] = 0;
        mat[14] = foregroundBlue;

        mat[15] = 0;
        mat[16] = 0;
        mat[17] = 0;
        // Output alpha is the source alpha scaled by the foreground alpha, so a semi-transparent
        // text color also fades the icon.
        mat[18] = ((float)foregroundAlpha)/255;
        mat[19] = 0;

        colorMatrix.set(mat);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);

        bitmapFilterDitherColorFilter.setColorFilter(colorMatrixColorFilter);

        // Same mapping, but light parts of the icon become the blended selection color, so they
        // merge into the selection shape drawn beneath the icon.
        ColorMatrix colorMatrixSelected = new ColorMatrix();
        float[] matSelected = new float[20];

        matSelected[0] = (((float)elementRed) - foregroundRed)/255;
        matSelected[1] = 0;
        matSelected[2] = 0;
        matSelected[3] = 0;
        matSelected[4] = foregroundRed;

        matSelected[5] = 0;
        matSelected[6] = (((float)elementGreen) - foregroundGreen)/255;
        matSelected[7] = 0;
        matSelected[8] = 0;
        matSelected[9] = foregroundGreen;

        matSelected[10] = 0;
        matSelected[11] = 0;
        matSelected[12] = (((float)elementBlue) - foregroundBlue)/255;
        matSelected[13] = 0;
        matSelected[14] = foregroundBlue;

        matSelected[15] = 0;
        matSelected[16] = 0;
        matSelected[17] = 0;
        matSelected[18] = ((float)foregroundAlpha)/255;
        matSelected[19] = 0;

        colorMatrixSelected.set(matSelected);
        ColorMatrixColorFilter colorMatrixSelectedColorFilter = new ColorMatrixColorFilter(colorMatrixSelected);

        bitmapFilterDitherSelectedColorFilter.setColorFilter(colorMatrixSelectedColorFilter);
    }

    /**
     * Runs from every constructor, when appearance is still 0, so boundary is always 8dp at
     * construction. Sizes are dp values multiplied by the display density, so at density 2 the
     * frame is 4 px and contentBoundary 24 px.
     */
    private void ImageViewMenuItemSetup() {
        // Determine dp scale
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        frameWidth = 2 * metrics.density;

        switch (appearance){
            case 0: boundary = 8 * metrics.density;
                break;
            case 1: boundary = 6 * metrics.density;
                break;
            case 2: boundary = 4 * metrics.density;
                break;
            default: boundary = 8 * metrics.density;
        }
        contentBoundary = 12 * metrics.density;

        boolean useDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);

        this.backgroundSelectedColor.setColor(LectureNotes.getColor(context,useDarkTheme?R.color.black:R.color.white));
        this.foregroundColor.setColor(LectureNotes.getAttributeColor(context,android.R.attr.actionMenuTextColor,useDarkTheme?R.color.white:R.color.black));
        this.grayed.setColor(LectureNotes.getColor(context,R.color.light_grayed));
        this.grayed.setStyle(Paint.Style.FILL);
        // LIGHTEN keeps the per-channel maximum of the icon pixels and this gray, so dark icon
        // parts are raised to the gray while lighter ones stay unchanged.
        this.grayed.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

        this.selected.setColor(LectureNotes.getColor(context,useDarkTheme?R.color.notebookcontent_menuicon_selected_light:R.color.notebookcontent_menuicon_selected_dark));
        this.selected.setStyle(Paint.Style.FILL);
        this.highlightHover.setColor(LectureNotes.getColor(context,useDarkTheme?android.R.color.holo_blue_dark:android.R.color.holo_blue_light));
        this.highlightHover.setAlpha(76);
        this.highlightHover.setStyle(Paint.Style.FILL);
        this.highlightHoverFrame.setColor(LectureNotes.getColor(context,android.R.color.holo_blue_light));
        this.highlightHoverFrame.setAlpha(152);
        this.highlightHoverFrame.setStyle(Paint.Style.STROKE);
        this.highlightHoverFrame.setStrokeWidth(frameWidth);

        // Must come after the background, foreground and selected colors are set, because the
        // matrices are computed from those paints.
        setUpBitmapFilters();
    }

    /**
     * Only stores the style for onDraw; boundary keeps the value from construction unless
     * setBoundary changes it.
     */
    public void setAppearance(int appearanceStyle) {
        appearance = appearanceStyle;
    }

    public void setBoundary(float padding) {
        this.boundary = padding;
    }

    public void setContentBoundary(float padding) {
        this.contentBoundary = padding;
    }

    /**
     * Paints the drawable into the given bitmap. It sets a color filter on the drawable itself,
     * and that filter stays on the drawable afterwards. The enabled argument is true only when
     * building the disabled copy. It then lowers alpha to 136/255 on a dark theme or 102/255 on a
     * light one, inverting as well if ACTION_INVERT is set.
     */
    private void drawDrawable(Bitmap bitmap, Drawable drawable, int action, boolean enabled) {
        Canvas canvas = new Canvas(bitmap);
        if ((action & ACTION_DISABLED_LIGHT)!=0 && enabled) {
            boolean useDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);
            if ((action & ACTION_INVERT)!=0) {
                ColorMatrix colorMatrix = new ColorMatrix();
                float alpha = useDarkTheme?136:102;
                // Inversion matrix: each color channel becomes 255 minus its value, while alpha is
                // scaled down for the faded copy.
                float[] mat = new float[]
                        {
                                -1, 0, 0, 0, 255,
                                0, -1, 0, 0, 255,
                                0, 0, -1, 0, 255,
                                0, 0, 0, alpha/255, 0
                        };
                colorMatrix.set(mat);
                drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            } else {
                ColorMatrix colorMatrix = new ColorMatrix();
                float alpha = useDarkTheme?136:102;
                float[] mat = new float[]
                        {
                                1, 0, 0, 0, 0,
                                0, 1, 0, 0, 0,
                                0, 0, 1, 0, 0,
                                0, 0, 0, alpha/255, 0
                        };
                colorMatrix.set(mat);
                drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
        } else if ((action & ACTION_INVERT)!=0) {
            ColorMatrix colorMatrix = new ColorMatrix();
            float[] mat = new float[]
                    {
                            -1, 0, 0, 0, 255,
                            0, -1, 0, 0, 255,
                            0, 0, -1, 0, 255,
                            0, 0, 0, 1, 0
                    };
            colorMatrix.set(mat);
            drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
        // Mirroring and rotation pivot on the bitmap center so the image stays inside the bitmap;
        // the 90-degree rotation keeps full content only for square bitmaps.
        if ((action & ACTION_MIRROR_HORIZONTAL)!=0)
            canvas.scale(-1,1,bitmap.getWidth()/2f,0);
        if ((action & ACTION_MIRROR_VERTICAL)!=0)
            canvas.scale(1,-1,0,bitmap.getHeight()/2f);
        if ((action & ACTION_ROTATE)!=0)
            canvas.rotate(90,bitmap.getWidth()/2f,bitmap.getHeight()/2f);
        drawable.draw(canvas);
    }

    /**
     * Releases both previous bitmaps before rasterizing the new resource at its intrinsic size. An
     * OutOfMemoryError is swallowed, leaving drawableBitmap null so onDraw simply draws no icon.
     */
    public void setImageResource(int resource) {
        if (drawableBitmap != null && !drawableBitmap.isRecycled())
            drawableBitmap.recycle();
        drawableBitmap = null;
        if (drawableDisabledBitmap != null && !drawableDisabledBitmap.isRecycled())
            drawableDisabledBitmap.recycle();
        drawableDisabledBitmap = null;
        disableGrayed = true;
        try {
            Drawable drawable = LectureNotes.getDrawable(context, resource);
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            drawableBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawDrawable(drawableBitmap,drawable,ACTION_NONE,false);
        } catch (OutOfMemoryError ignored) {}
    }

    public void setImageResource(int resource, int action) {
        if (drawableBitmap != null && !drawableBitmap.isRecycled())
            drawableBitmap.recycle();
        drawableBitmap = null;
        if (drawableDisabledBitmap != null && !drawableDisabledBitmap.isRecycled())
            drawableDisabledBitmap.recycle();
        drawableDisabledBitmap = null;
        // Grayed overlay stays the default; it is switched off below only when the action asks for
        // a faded copy or for hiding.
        disableGrayed = true; // Depends on whether an action for disabledDrawable is specified
        try {
            Drawable drawable = LectureNotes.getDrawable(context, resource);
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            drawableBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawDrawable(drawableBitmap,drawable,action,false);
            // The second draw reuses the same drawable; drawDrawable replaces the filter set by
            // the first draw, so the two bitmaps get independent looks.
            if ((action & ACTION_DISABLED_LIGHT)!=0) {
                drawableDisabledBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                drawDrawable(drawableDisabledBitmap,drawable,action,true);
                disableGrayed = false;
            } else if ((action & ACTION_DISABLED_HIDE)!=0) {
                // No disabled bitmap is made, so a disabled view draws neither icon nor overlay.
                disableGrayed = false;
            }
        } catch (OutOfMemoryError ignored) {}
    }

    /**
     * Uses a separate resource for the disabled look, so the gray overlay is off. Each bitmap has
     * its own try block, so a memory failure on one still leaves the other usable.
     */
    public void setImageResources(int resource, int disabledResource, int action) {
        if (drawableBitmap != null && !drawableBitmap.isRecycled())
            drawableBitmap.recycle();
        drawableBitmap = null;
        if (drawableDisabledBitmap != null && !drawableDisabledBitmap.isRecycled())
            drawableDisabledBitmap.recycle();
        drawableDisabledBitmap = null;
        disableGrayed = false;
        try {
            Drawable drawable = LectureNotes.getDrawable(context, resource);
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            drawableBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawDrawable(drawableBitmap,drawable,action,false);
        } catch (OutOfMemoryError ignored) {}
        try {
            Drawable drawable = LectureNotes.getDrawable(context, disabledResource);
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            drawableDisabledBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawDrawable(drawableDisabledBitmap,drawable,action,true);
        } catch (OutOfMemoryError ignored) {}
    }

    /**
     * Releases both bitmaps; afterwards onDraw draws no icon until a setImageResource call builds
     * new ones.
     */
    public void destroy() {
        if (drawableBitmap != null && !drawableBitmap.isRecycled())
            drawableBitmap.recycle();
        drawableBitmap = null;
        if (drawableDisabledBitmap != null && !drawableDisabledBitmap.isRecycled())
            drawableDisabledBitmap.recycle();
        drawableDisabledBitmap = null;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Below API 24 the event is not consumed and hover state is not tracked here.
        if (Build.VERSION.SDK_INT < 24)
            return false;
        // A HOVER_MOVE also turns hovering on, so the highlight appears even if the enter event
        // was not received. invalidate is called only on a state change, avoiding redraws on every
        // move.
        if (!isHovered() && (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER || event.getActionMasked() == MotionEvent.ACTION_HOVER_MOVE)) {
            setHovered(true);
            invalidate();
        } else if (isHovered() && event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
            setHovered(false);
            invalidate();
        }
        // Every hover event is consumed on API 24 and above.
        return true;
    }

    @Override
    public void setTooltipText(CharSequence text) {
        super.setTooltipText(text);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Masking with 0xFFFFFFF clears the sign bit and keeps the low 28 bits, so the sizes are
        // never negative.
        int width = getWidth() & 0xFFFFFFF;
        int height = getHeight() & 0xFFFFFFF;

        // No hover highlight while disabled or pressed. The fill is inset by frameWidth, and the
        // frame stroke of width frameWidth is centered frameWidth/2 in, so its outer edge touches
        // the view border.
        if (isEnabled() && !isPressed() && Build.VERSION.SDK_INT >= 14 && isHovered()) {
            canvas.drawRect(frameWidth, frameWidth, (float) width - frameWidth, (float) height - frameWidth, highlightHover);
            canvas.drawRect(frameWidth / 2, frameWidth / 2, (float) width - frameWidth / 2, (float) height - frameWidth / 2, highlightHoverFrame);
        }

        // Example for a 48x48 view at density 1: rectF spans 8..40 for the selection shape and
        // contentRectF spans 12..36, giving a 24 px icon square.
        this.rectF.set(boundary, boundary, (float)width - boundary, (float)height - boundary);
        this.contentRectF.set(contentBoundary, contentBoundary, (float)width - contentBoundary, (float)height - contentBoundary);

        switch (appearance){
            case 1:
                // Corner radii are 20% of the shape size: (48 - 16) * 0.2 = 6.4 px in the example
                // above.
                float roundRx = (width-boundary*2) * 0.2f;
                float roundRy = (height-boundary*2) * 0.2f;
                if (isSelected())
                    canvas.drawRoundRect(rectF, roundRx, roundRy, selected);
                break;
            case 2:
                // The circle uses the shorter side so it fits a non-square view: a 60x48 view with
                // boundary 8 gives radius 16 at center 30,24.
                float radius = ( Math.min(width,height) - boundary*2) * 0.5f;
                float x = width * 0.5f;
                float y = height * 0.5f;
                if (isSelected())
                    canvas.drawCircle(x, y, radius, selected);
                break;
            default:
                if (isSelected())
                    canvas.drawRect(rectF, selected);
        }

        float width2 = contentRectF.right - contentRectF.left;
        float height2 = contentRectF.bottom - contentRectF.top;
        float sizeContentRect = Math.min(width2,height2);

        // The save/restore pair confines the clip to the selection rectangle and the translation
        // to the icon drawing, so the grayed overlay below uses untransformed coordinates.
        canvas.save();
        canvas.clipRect(rectF);

        // Moves the origin to the content rectangle's top-left, plus half the spare width, so a
        // wide content area centers the square icon horizontally.
        canvas.translate(contentRectF.left+(width2-sizeContentRect)/2, contentRectF.top+(width2-sizeContentRect)/2);

        if (isEnabled() || disableGrayed) {
            if (drawableBitmap != null && !drawableBitmap.isRecycled()) {
                try {
                    // The whole bitmap (null source rect) is scaled into a sizeContentRect square,
                    // so non-square icons are stretched to fit.
                    bitmapRect.set(0, 0, (int) sizeContentRect, (int) sizeContentRect);
                    canvas.drawBitmap(drawableBitmap, null, bitmapRect, isSelected()? bitmapFilterDitherSelectedColorFilter : bitmapFilterDitherColorFilter);
                } catch (Exception e) {
                } catch (Error e) {
                }
            }
        } else {
            // Disabled with grayed overlay turned off: shows the prepared disabled bitmap, which
            // is null for ACTION_DISABLED_HIDE, so nothing is drawn.
            if (drawableDisabledBitmap != null && !drawableDisabledBitmap.isRecycled()) {
                try {
                    bitmapRect.set(0, 0, (int) sizeContentRect, (int) sizeContentRect);
                    canvas.drawBitmap(drawableDisabledBitmap, null, bitmapRect, isSelected()? bitmapFilterDitherSelectedColorFilter : bitmapFilterDitherColorFilter);
                } catch (Exception e) {
                } catch (Error e) {
                }
            }
        }
        canvas.restore();

        // Grayed overlay uses the same shape and geometry as the selection highlight, so it covers
        // exactly the highlighted area.
        if (!isEnabled() && disableGrayed) {
            switch (appearance) {
                case 1:
                    float roundRx = (width - boundary * 2) * 0.2f;
                    float roundRy = (height - boundary * 2) * 0.2f;
                    canvas.drawRoundRect(rectF, roundRx, roundRy, grayed);
                    break;
                case 2:
                    float radius = (Math.min(width, height) - boundary * 2) * 0.5f;
                    float x = width * 0.5f;
                    float y = height * 0.5f;
                    canvas.drawCircle(x, y, radius, grayed);
                    break;
                default:
                    canvas.drawRect(rectF, grayed);
            }
        }
    }
}
