/*
 * A View that shows a notebook or folder cover icon with its name below it. The icon either comes
 * from a file through readElaborateIconBitmapFromFile or is built by setUpLayers. setUpLayers
 * renders the shared layer drawables from BitmapCoverDrawables into bitmaps, recolors two layer
 * pairs with the cover color and a derived paper color, composites three layers into one bitmap
 * and writes it back to the notebook or folder. onDraw scales that bitmap into the area above the
 * text and, while pressed, overlays the type's highlight bitmap tinted by the highlight color. It
 * then centers the name below and fades its right edge when it overflows. reset and destroy
 * recycle the view's own bitmaps.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("deprecation")
public class BitmapCoverWithNameView extends View
{
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    /**
     * These are lower bounds at scale 1; the scaling constructor multiplies them by ptSz.
     */
    public static final int minWidth  = 100;
    public static final int minHeight = 100;

    /**
     * Base width in pixels. onDraw divides the actual width by it to get the margin scale.
     */
    public static final int defaultViewWidth  = 200;
    public static final int defaultViewHeight = 200;

    public static final int defaultTextSize = 18;

    private boolean doNotDraw = false;

    public enum Type { Notebook, Folder };

    private String defaultName = "Cover";

    private final Paint defaultCoverColor = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Type      type     = Type.Notebook;
    private Notebook  notebook = null;
    private Folder    folder   = null;

    private Bitmap bitmap = null;

    /**
     * Holds one bitmap per layer drawable, allocated once at that drawable's intrinsic size and
     * then reused. Pairs 0/1 and 2/3 go to recoloring, and slots 0, 2 and 4 are composited.
     */
    private final Bitmap[] layers = { null, null, null, null, null };

    /**
     * onMeasure multiplies the height by this value and onDraw divides by it. The layout is
     * therefore computed for the full height while only this part is measured. For example, a
     * viewHeight of 236 with 0.5 measures 118, and onDraw still lays out for 236.
     */
    private float showFraction;

    private final Paint clearColor         = new Paint();
    private final Paint background         = new Paint();
    /**
     * Same color as background but with alpha 0; it is the transparent start of the name fade
     * gradient.
     */
    private final Paint backgroundPrime    = new Paint();
    private final Paint textColor          = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shaderColor        = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlight          = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapFilterDither = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Draws the highlight bitmap through the color matrix built in BitmapCoverWithNameViewSetup.
     */
    private final Paint bitmapFilterDitherColorFilter = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

    private boolean drawBackground      = true;
    private boolean highlightWhenPressed = true;

    private final Rect rect = new Rect();

    private final Context context;

    private int textSize;
    private int viewWidth;
    private int viewHeight;

    /**
     * These are 24-bit RGB values without an alpha byte. They are passed to
     * BitmapTools.recolorBitmap together with the cover or paper color.
     */
    private static final int coverColorColor      = 0xC81F1F;
    private static final int bookmarkColorColor   = 0x41B14B;
    private static final int paperColorColor      = 0x049BBC;

    public BitmapCoverWithNameView(final Context c)
    {
        super(c);

        context = c;

        textSize = defaultTextSize;
        viewWidth  = defaultViewWidth;
        // The height reserves two text heights below the icon: 200 + 2*18 = 236.
        viewHeight = defaultViewHeight + 2 * defaultTextSize;

        showFraction = 1.0f;

        BitmapCoverWithNameViewSetup();
    }

    public BitmapCoverWithNameView(final Context c, float viewWdPx, float ptSz)
    {
        super(c);

        context = c;

        textSize = (int)(ptSz * defaultTextSize);
        // Example: viewWdPx 1.5 and ptSz 2 give textSize 36, width max(300, 200) = 300 and height
        // max(300, 200) + 72 = 372.
        viewWidth  = Math.max((int)(defaultViewWidth * viewWdPx),(int)(minWidth *ptSz));
        viewHeight = Math.max((int)(defaultViewHeight * viewWdPx),(int)(minHeight*ptSz)) + 2 * textSize;

        showFraction = 1.0f;

        BitmapCoverWithNameViewSetup();
    }

    public BitmapCoverWithNameView(final Context c, final AttributeSet attrs)
    {
        super(c, attrs);

        context = c;

        TypedArray a = c.obtainStyledAttributes(attrs,R.styleable.BitmapCoverWithNameView);

        // Styleable entries 0 to 3 are read by position, with -1 meaning not set.
        textSize = a.getDimensionPixelSize(2, -1);
        if (textSize == -1) textSize = defaultTextSize;

        viewWidth = a.getDimensionPixelSize(3, -1);
        if (viewWidth == -1) viewWidth = defaultViewWidth;

        viewHeight = a.getDimensionPixelSize(0, -1);
        if (viewHeight == -1) viewHeight = defaultViewHeight + 2 * textSize;

        // A result of 0 means not set, so an explicit fraction of 0 is also treated as 1.
        showFraction = a.getFraction(1, 1, 1, 0.0f);
        if (showFraction == 0.0f) showFraction = 1.0f;

        BitmapCoverWithNameViewSetup();

        a.recycle();
    }

    public BitmapCoverWithNameView(final Context c, final AttributeSet attrs, int d)
    {
        super(c, attrs, d);

        context = c;

        TypedArray a = c.obtainStyledAttributes(attrs,R.styleable.BitmapCoverWithNameView,d,0);

        textSize = a.getDimensionPixelSize(2, -1);
        if (textSize == -1) textSize = defaultTextSize;

        viewWidth = a.getDimensionPixelSize(3, -1);
        if (viewWidth == -1) viewWidth = defaultViewWidth;

        viewHeight = a.getDimensionPixelSize(0, -1);
        if (viewHeight == -1) viewHeight = defaultViewHeight + 2 * textSize;

        showFraction = a.getFraction(1, 1, 1, 0.0f);
        if (showFraction == 0.0f) showFraction = 1.0f;

        BitmapCoverWithNameViewSetup();

        a.recycle();
    }

    /**
     * Resets the view to a notebook with no source object and sets the theme-dependent paints. It
     * also builds the highlight color filter. It runs from every constructor and from reset.
     */
    private void BitmapCoverWithNameViewSetup()
    {
        final boolean darkTheme = LectureNotesPrefs.getUseDarkTheme(context);

        type = Type.Notebook;
        notebook = null;
        folder   = null;

        defaultCoverColor.setColor(LectureNotes.getColor(context, R.color.notebook_cover_cover_red));
        defaultCoverColor.setStyle(Paint.Style.FILL);

        clearColor.setColor(Color.TRANSPARENT);
        clearColor.setStyle(Paint.Style.FILL);
        clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        background.setColor(LectureNotes.getColor(context, darkTheme ? R.color.theme_black_background : R.color.theme_white_background));
        background.setStyle(Paint.Style.FILL);
        backgroundPrime.setColor(LectureNotes.getColor(context, darkTheme ? R.color.theme_black_background : R.color.theme_white_background));
        backgroundPrime.setAlpha(0);
        backgroundPrime.setStyle(Paint.Style.FILL);
        textColor.setColor(LectureNotes.getColor(context, darkTheme ? R.color.white : R.color.black));
        textColor.setStyle(Paint.Style.FILL);

        highlight.setColor(LectureNotes.getColor_ICSJB_HC(context,
            R.color.cover_highlight, R.color.cover_highlight_icsjb, R.color.cover_highlight_hc));
        highlight.setStyle(Paint.Style.FILL);

        // The matrix scales each channel of the highlight bitmap by the matching channel of the
        // highlight color. An opaque white pixel becomes that color, and a highlight alpha of 128
        // halves every pixel's alpha.
        final int argb = highlight.getColor();
        final float a = (float)ColorTools.getAlpha(argb) / 255.0f;
        final float r = (float)ColorTools.getRed  (argb) / 255.0f;
        final float g = (float)ColorTools.getGreen(argb) / 255.0f;
        final float b = (float)ColorTools.getBlue (argb) / 255.0f;

        final float[] colorTransformMatrix =
            { r, 0, 0, 0, 0,
              0, g, 0, 0, 0,
              0, 0, b, 0, 0,
              0, 0, 0, a, 0 };

        ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(colorTransformMatrix);
        bitmapFilterDitherColorFilter.setColorFilter(cmcf);
    }

    /**
     * Clearing the flag invalidates the view to redraw it; setting it does not.
     */
    public void doNotDraw(boolean dnd)
    {
        doNotDraw = dnd;

        if (!doNotDraw) invalidate();
    }

    /**
     * Builds the cover bitmap from the layer drawables for the current type and colors. It then
     * stores the result through the notebook or folder when one is set. Apart from the snackbar
     * for OutOfMemoryError, failures are swallowed, and bitmap is left as far as it got.
     */
    private void setUpLayers()
    {
        try
        {
            try
            {
                final Drawable[] drawables;
                if (type == Type.Notebook)
                    drawables = BitmapCoverDrawables.getInstance().getNotebookDrawables(context);
                else
                    drawables = BitmapCoverDrawables.getInstance().getFolderDrawables(context);

                // Set up bitmaps..

                boolean bitmapsArePrepared = true;

                for (int i = 0; i < layers.length; i++)
                {
                    // A slot is allocated only while empty, so its size is fixed by the drawables
                    // current at first use.
                    if (layers[i] == null)
                        layers[i] = Bitmap.createBitmap(
                            drawables[i].getIntrinsicWidth(), drawables[i].getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                    // The flag ends true only if every slot holds a bitmap.
                    bitmapsArePrepared = bitmapsArePrepared & (layers[i] != null);
                }

                if (bitmap == null)
                    bitmap = Bitmap.createBitmap(
                        drawables[0].getIntrinsicWidth(), drawables[0].getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                if (bitmapsArePrepared && bitmap != null)
                {
                    // Draw layers.

                    for (int i = 0; i < layers.length; i++)
                    {
                        final Canvas canvas = new Canvas(layers[i]);
                        // Clearing with PorterDuff CLEAR wipes the previous render before the
                        // drawable is drawn again.
                        canvas.drawPaint(clearColor);
                        drawables[i].setBounds(0,0,drawables[i].getIntrinsicWidth(),drawables[i].getIntrinsicHeight());
                        drawables[i].draw(canvas);
                    }

                    // Determine colors.

                    final int cover;

                    if (type == Type.Notebook)
                    {
                        if (notebook != null)
                            cover = notebook.getCoverColor();
                        else
                            cover = defaultCoverColor.getColor();
                    }
                    else
                    {
                        if (folder != null)
                            cover = folder.getCoverColor();
                        else
                            cover = defaultCoverColor.getColor();
                    }

                    // The paper color is derived from the cover color. The hue rotates by 120 for
                    // notebooks and 200 for folders, and a saturation or value below 0.5 is
                    // mirrored to 1 minus itself. For example, hue 0, saturation 0.3 and value 0.8
                    // become hue 120, saturation 0.7 and value 0.8 for a notebook.
                    final float[] hsv = new float[3];
                    Color.colorToHSV(cover, hsv);

                    switch (type)
                    {
                        case Notebook: hsv[0] += 120; if (hsv[1] < 0.500f) hsv[1] = 1 - hsv[1]; if (hsv[2] < 0.500f) hsv[2] = 1 - hsv[2]; break;
                        case Folder:   hsv[0] += 200; if (hsv[1] < 0.500f) hsv[1] = 1 - hsv[1]; if (hsv[2] < 0.500f) hsv[2] = 1 - hsv[2]; break;
                        default: break;
                    }

                    // A hue starts in [0, 360), so after adding at most 200 a single subtraction
                    // brings it back into range.
                    if (hsv[0] > 360) hsv[0] -= 360;
                    // The mask drops the alpha byte, giving 24-bit RGB like the marker constants.
                    final int paper = Color.HSVToColor(hsv) & 0xffffff;

                    // Recolor bitmaps.

                    final int bookmark;

                    if (type == Type.Notebook)
                        bookmark = bookmarkColorColor;
                    else
                        bookmark = paperColorColor;

                    // Bitmap.isPremultiplied only exists from API 17, so older versions pass true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        BitmapTools.recolorBitmap(layers[0], layers[1], layers[0].isPremultiplied(), coverColorColor, cover);
                        BitmapTools.recolorBitmap(layers[2], layers[3], layers[2].isPremultiplied(), bookmark, paper);
                    }
                    else
                    {
                        BitmapTools.recolorBitmap(layers[0], layers[1], true, coverColorColor, cover);
                        BitmapTools.recolorBitmap(layers[2], layers[3], true, bookmark, paper);
                    }

                    // Combine bitmaps.

                    final Rect source = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
                    // Only layers 0, 2 and 4 are drawn, in that order, each over the previous one.
                    // Each is scaled to the size of bitmap.
                    final Canvas combinationCanvas = new Canvas(bitmap);
                    combinationCanvas.drawPaint(clearColor);
                    combinationCanvas.drawBitmap(layers[0], null, source, null);
                    combinationCanvas.drawBitmap(layers[2], null, source, null);
                    combinationCanvas.drawBitmap(layers[4], null, source, null);

                    // Write combination to file as elaborate icon.

                    switch (type)
                    {
                        // Storing the composite lets setNotebook and setFolder read it back
                        // instead of rebuilding it.
                        case Notebook: if (notebook != null) notebook.writeElaborateIconBitmapToFile(bitmap); break;
                        case Folder:       if (folder != null) folder.writeElaborateIconBitmapToFile(bitmap); break;
                        default: break;
                    }
                }
            }
            catch (OutOfMemoryError e) {
                // A failure while showing the snackbar reaches the outer catch and is discarded.
                Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
            }
        }
        catch (final Exception | Error ignored) { }
    }

    /**
     * n is dereferenced at once, so it must not be null. The view is not invalidated here.
     */
    public void setNotebook(final Notebook n)
    {
        type     = Type.Notebook;
        notebook = n;
        folder   = null;

        bitmap = notebook.readElaborateIconBitmapFromFile();
        if (bitmap == null)
            setUpLayers();
    }

    public void setFolder(final Folder f)
    {
        type      = Type.Folder;
        notebook  = null;
        folder    = f;

        bitmap = folder.readElaborateIconBitmapFromFile();
        if (bitmap == null)
            setUpLayers();
    }

    /**
     * Only a missing bitmap is rebuilt, because the name itself only needs a redraw.
     */
    public void setDefaultName(final String name)
    {
        defaultName = name;

        if (bitmap == null) setUpLayers();
        invalidate();
    }

    /**
     * Always rebuilds, because the default color is what setUpLayers uses when no notebook or
     * folder is set.
     */
    public void setDefaultCoverColor(final int color)
    {
        defaultCoverColor.setColor(color);
        defaultCoverColor.setStyle(Paint.Style.FILL);

        setUpLayers();
        invalidate();
    }

    /**
     * Only the type changes; the bitmap stays as it is until setUpLayers runs again.
     */
    public void setType(Type t)
    {
        type = t;
    }

    public void doNotDrawBackground()
    {
        drawBackground = false;
    }

    public void doNotHighlightWhenPressed()
    {
        highlightWhenPressed = false;
    }

    /**
     * Restores the paints and the pressed highlight, then recycles and drops every bitmap of the
     * view. drawBackground is left as it is.
     */
    public void reset()
    {
        BitmapCoverWithNameViewSetup();

        highlightWhenPressed = true;

        // Garbage collect.

        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        bitmap = null;

        for (int i = 0; i < layers.length; i++)
        {
            if (layers[i] != null && !layers[i].isRecycled()) layers[i].recycle();
            layers[i] = null;
        }
    }

    /**
     * Releases the same bitmaps as reset but leaves the paints and flags untouched.
     */
    public void destroy()
    {
        // Garbage collect.

        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        bitmap = null;

        for (int i = 0; i < layers.length; i++)
        {
            if (layers[i] != null && !layers[i].isRecycled()) layers[i].recycle();
            layers[i] = null;
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int _w, final int _h)
    {
        // A horizontal gradient runs from transparent at w - textSize to the background color at
        // w. onDraw lays it over the end of a name that is too wide.
        final Shader shader = new LinearGradient(w-textSize, h, w, h, backgroundPrime.getColor(), background.getColor(), Shader.TileMode.CLAMP);
        shaderColor.setShader(shader);
    }

    @Override
    public void onDraw(final Canvas canvas)
    {
        if (doNotDraw) return;

        // Masking clears the top bits so the value is never negative.
        final int w = getWidth () & 0xfffffff;
        // Dividing by showFraction restores the full layout height, which can be larger than the
        // view.
        final int h = (int)((getHeight() & 0xfffffff) / showFraction);

        // Margins scale with width: w 300 gives s 1.5, and 5*1.5 = 7.5 truncates to a 7-pixel
        // margin.
        final float s = (float)w / (float)defaultViewWidth;

        if (drawBackground) canvas.drawPaint(background);

        // Draw icon.

        canvas.save();

        // The icon area leaves a margin of 5*s on each side and keeps 2*textSize free at the
        // bottom for the name. For example, w 200, h 236 and textSize 18 give (5, 5, 195, 195).
        rect.set((int)(1*5*s), (int)(1*5*s), (int)((w - 1*5*s)), (int)((h - 2*textSize - 1*5*s)));
        // Clipping keeps both the icon and the highlight inside the icon area.
        canvas.clipRect(rect);
        if (bitmap != null && !bitmap.isRecycled())
        {
            try { canvas.drawBitmap(bitmap, null, rect, bitmapFilterDither);
            } catch (final Exception | Error ignored) {}
        }
        // Draw highlight if user touches cover.

        if (highlightWhenPressed && isPressed())
        {
            final Bitmap highlightBitmap;

            // Fetching from the singleton reloads all cover artwork if this view's context is not
            // the one used last.
            if (type == Type.Notebook)
                highlightBitmap = BitmapCoverDrawables.getInstance().getNotebookHighlightBitmap(context);
            else
                highlightBitmap = BitmapCoverDrawables.getInstance().getFolderHighlightBitmap(context);

            if (highlightBitmap != null && !highlightBitmap.isRecycled())
            {
                try { canvas.drawBitmap(highlightBitmap, null, rect, bitmapFilterDitherColorFilter);
                } catch (final Exception | Error ignored) {}
            }
        }
        canvas.restore();

        // Draw name.

        if (textSize > 0)
        {
            String name;

            if (type == Type.Notebook)
            {
                if (notebook != null)
                    name = notebook.getBaseName();
                else
                    name = defaultName;
            }
            else
            {
                if (folder != null)
                    name = folder.getBaseName();
                else
                    name = defaultName;
            }

            textColor.setTextSize(textSize);

            int l = name.length();
            // The result is negative when the name is wider than the view. x is then clamped to 0,
            // so the text starts at the left and runs past the right edge, where the fade covers
            // it.
            float metric = w - textColor.measureText(name, 0, l);
            float x = metric / 2.0f;

            Paint.FontMetrics fm = textColor.getFontMetrics();

            // While pressed, the name gets a glow of radius textSize/3 in the highlight color at
            // full alpha.
            if (highlightWhenPressed && isPressed())
                textColor.setShadowLayer(textSize / 3.0f, 0, 0, ColorTools.setFullAlpha(highlight.getColor()));
            else
                textColor.clearShadowLayer();

            // ascent is negative, so the baseline sits one ascent above h; for example, ascent -17
            // and h 236 give 219.
            canvas.drawText(name, 0, l, Math.max(x,0), h + fm.ascent, textColor);

            // The fade covers the last textSize pixels of the bottom 2*textSize band.
            if (metric < 0)
                canvas.drawRect(w-textSize, h-2*textSize, w, h, shaderColor);
        }
    }

    /**
     * The measure specs are ignored; the size comes only from the stored width, height and
     * showFraction.
     */
    @Override
    public void onMeasure(int wMeasureSpec, int hMeasureSpec)
    {
        int w = viewWidth;
        int h = (int)(viewHeight * showFraction);

        setMeasuredDimension(w, h);
    }
}
