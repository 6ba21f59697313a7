/*
 * Draws a notebook's cover as an Android View: a drop shadow, the cover fill, optional gradients
 * and binding marks, a name label shrunk until it fits, page, recording and video counts, and a
 * press highlight. The cover face is either a plain colour, the notebook's first page, or a cover
 * image. The first page comes from a stored thumbnail or is rendered from the page's layers and
 * text into a bitmap, which is then written back. The cover image is read on demand, either
 * synchronously or by an AsyncTask that blocks drawing until it finishes. Setup fills the paints
 * and setNotebook configures two off-screen TextViews and the cover-style flags; onSizeChanged
 * builds the gradients, and onDraw builds and caches the scaled bitmaps on first use.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

/**
 * Geometry is measured in a unit of width/defaultViewWidth, so a 400-pixel-wide view has unit 2
 * and every offset doubles. The cover body sits inside a 5-unit margin that the fill, the first
 * page, the image, the gradients and the highlight all share.
 */
public class NotebookCoverView extends View {

    private static final String        TAG                              = "LectureNotes";
    private static final boolean       log                              = false;

    /**
     * Used when no size is given and as the reference width for the unit; the 200:280 ratio sets
     * the cover's proportions.
     */
    public  static final int           defaultViewWidth                 = 200;
    public  static final int           defaultViewHeight                = 280;

    private final Context              context;

    /**
     * When true, onDraw returns before painting anything; doNotDraw(false) clears it and requests
     * a redraw.
     */
    private boolean                    doNotDraw                        = false;
    /**
     * True while a ReadImage task is pending; onDraw paints nothing until that task's
     * onPostExecute clears it.
     */
    private boolean                    readImageBitmapAsynchronously    = false;

    private String                     defaultName                      = "Notebook";
    /**
     * Used as the cover colour only when no notebook is set; defaultLabelColor and
     * defaultTextColor below paint the label box and name of every cover.
     */
    private final Paint                defaultCoverColor                = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                defaultLabelColor                = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                defaultTextColor                 = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Its colour is chosen in each onDraw from the brightness behind the counts.
     */
    private final Paint                defaultPagesColor                = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Notebook                   notebook                         = null;

    /**
     * Null until the first onSizeChanged, and onDraw skips any gradient that is still null.
     */
    private LinearGradient             linearGradient1                  = null;
    private LinearGradient             linearGradient2                  = null;
    private LinearGradient             linearGradient3                  = null;

    /**
     * textView renders the page's main text and textView2 is reused for each text box; both are
     * sized to the full paper in setNotebook, so text is laid out at page scale and scaled down
     * with the page.
     */
    private TextView                   textView                         = null;
    private TextView                   textView2                        = null;
    /**
     * Margins in pixels computed in setNotebook; text boxes without a stored position fall back to
     * them.
     */
    private int                        textViewPaddingLeft              = 0;
    private int                        textViewPaddingTop               = 0;
    private int                        textViewPaddingRight             = 0;
    private int                        textViewPaddingBottom            = 0;
    /**
     * Passed to the style application so that sans serif and monospace italics come from spans.
     */
    private boolean                    textViewInitialItalic            = false;

    /**
     * The CLEAR transfer mode makes drawPaint with this paint erase a bitmap to full transparency.
     */
    private final Paint                clearColor                       = new Paint();

    private final Paint                coverColor                       = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                background                       = new Paint();
    private final Paint                surfaceDark                      = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                surfaceLight                     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                shadow                           = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                shadow1Dark                      = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                shadow1Light                     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                shadow2Dark                      = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                shadow2Light                     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                stableDark                       = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                stableLight                      = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                shaderColor                      = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Used when a full-size page or image is scaled down into a thumbnail, so filtering smooths
     * the reduction.
     */
    private final Paint                bitmapFilterDither               = new Paint(Paint.DITHER_FLAG|Paint.FILTER_BITMAP_FLAG);
    private final Paint                highlight                        = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                highlight2                       = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Multiplier for the label and count text sizes, taken from preferences in setup or from
     * setTextSize.
     */
    private float                      textSize                         = 1.0f;

    private boolean                    drawBackground                   = true;

    private boolean                    drawNumberOfPages                = true;
    private boolean                    showNumberOfRecordings           = false;
    private boolean                    showNumberOfVideos               = false;

    private boolean                    displayFirstPage                 = false;
    private boolean                    displayFirstPageAndDoNotDisplayLabel = false;
    /**
     * Cached at thumbnail size on the first draw that needs it, and drawn again on every later
     * draw.
     */
    private Bitmap                     firstPageBitmap                  = null;
    private final Rect                 firstPageRect                    = new Rect();
    private final Rect                 firstPageRectPrime               = new Rect();
    private final Rect                 firstPageRectPrime2              = new Rect();

    private boolean                    displayImage                     = false;
    private boolean                    displayImageAndDoNotDisplayLabel = false;
    private boolean                    displayImageAndDisplaySkeuomorphic = false;
    private Bitmap                     imageBitmap                      = null;
    private final Rect                 imageRect                        = new Rect();
    /**
     * Holds the full-size cover image, read by ReadImage or synchronously, until getImageBitmap
     * scales it into imageBitmap and recycles it.
     */
    private Bitmap                     imageBitmapPrime                 = null;
    /**
     * The most recent ReadImage; onPostExecute of any other task sees that it is stale and
     * discards its result.
     */
    private AsyncTask<Integer, Void, Boolean> readImageTask             = null;

    private boolean                    highlightWhenPressed             = true;
    private boolean                    flashHighlight                   = false;

    /**
     * viewWidth and viewHeight are the full cover size; onMeasure reports only the showFraction
     * share of the height.
     */
    private int                        viewWidth;
    private int                        viewHeight;
    private float                      showFraction;

    /**
     * Scratch buffer for line breaks in the label: entry i is the index of the blank before line i
     * (-1 for the first line), and the entry after the last line holds the name's length.
     */
    private final int[]                separation                       = new int[1000];
    private final RectF                rectF                            = new RectF();


    public NotebookCoverView(Context context) {
        super(context);
        this.context   = context;
        this.viewWidth = defaultViewWidth;
        this.viewHeight = defaultViewHeight;
        this.showFraction = 1.0f;
        NotebookCoverViewSetup();
    }


    /**
     * Scales the default size, so sscale 1.5 gives 300 by 420 pixels; the cast truncates the
     * products.
     */
    public NotebookCoverView(Context context, float sscale) {
        super(context);
        this.context     = context;
        this.viewWidth   = ( (int) (defaultViewWidth *sscale) );
        this.viewHeight  = ( (int) (defaultViewHeight*sscale) );
        this.showFraction = 1.0f;
        NotebookCoverViewSetup();
    }


    /**
     * Reads the width from attribute index 2, the height from index 0 and the show fraction from
     * index 1. -1 and 0 mean not set and select the defaults.
     */
    public NotebookCoverView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        TypedArray attributeArray = context.obtainStyledAttributes(attributeSet, R.styleable.NotebookCoverView);
        this.viewWidth  = attributeArray.getDimensionPixelSize(2, -1);
        if (this.viewWidth  == -1) {
            this.viewWidth   = defaultViewWidth;
        }
        this.viewHeight = attributeArray.getDimensionPixelSize(0, -1);
        if (this.viewHeight == -1) {
            this.viewHeight  = defaultViewHeight;
        }
        // With base and pbase both 1, getFraction returns the plain fraction, so a value of 50%
        // yields 0.5.
        this.showFraction = attributeArray.getFraction  (1, 1, 1, 0.0f);
        if (this.showFraction == 0) {
            this.showFraction = 1.0f;
        }
        NotebookCoverViewSetup();
        // The TypedArray is recycled only after setup, once every value has been copied into
        // fields.
        attributeArray.recycle();
    }


    /**
     * Same reading of attributes as the two-argument constructor, but the defStyle attribute
     * supplies fallback values.
     */
    public NotebookCoverView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        TypedArray attributeArray = context.obtainStyledAttributes(attributeSet, R.styleable.NotebookCoverView, defStyle, 0);
        this.viewWidth  = attributeArray.getDimensionPixelSize(2, -1);
        if (this.viewWidth  == -1) {
            this.viewWidth   = defaultViewWidth;
        }
        this.viewHeight = attributeArray.getDimensionPixelSize(0, -1);
        if (this.viewHeight == -1) {
            this.viewHeight  = defaultViewHeight;
        }
        this.showFraction = attributeArray.getFraction  (1, 1, 1, 0.0f);
        if (this.showFraction == 0) {
            this.showFraction = 1.0f;
        }
        NotebookCoverViewSetup();
        attributeArray.recycle();
    }


    /**
     * Runs in every constructor and in reset. It creates fresh TextViews, so any text setup done
     * by setNotebook is lost, and it clears the notebook. It also resets the default cover, label
     * and text paints to their resource colours.
     */
    private void NotebookCoverViewSetup() {
        final boolean useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this.context);
        this.textSize                  = LectureNotesPrefs.getNotebooksBoardNormalTextSize(this.context);
        this.textView                  = new TextView(this.context);
        this.textView2                 = new TextView(this.context);
        this.notebook                  = null;

        this.defaultCoverColor.setColor (LectureNotes.getColor(this.context, R.color.notebook_cover_cover_red));
        this.defaultCoverColor.setStyle (Paint.Style.FILL);
        this.defaultLabelColor.setColor (LectureNotes.getColor(this.context, R.color.notebook_cover_label));
        this.defaultLabelColor.setStyle (Paint.Style.FILL);
        this.defaultTextColor.setColor  (LectureNotes.getColor(this.context, R.color.notebook_cover_text));
        this.defaultTextColor.setStyle  (Paint.Style.FILL);
        this.defaultTextColor.setTextAlign(Paint.Align.CENTER);

        this.defaultPagesColor.setStyle (Paint.Style.FILL);

        this.clearColor.setColor        (Color.TRANSPARENT);
        this.clearColor.setStyle        (Paint.Style.FILL);
        // Only used to erase the first-page render buffer; its colour plays no part under CLEAR.
        this.clearColor.setXfermode     (new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        this.coverColor.setColor        (LectureNotes.getColor(this.context, R.color.notebook_cover_cover_red));
        this.coverColor.setStyle        (Paint.Style.FILL);

        // The background follows the dark-theme preference read at the start of setup.
        this.background.setColor        (LectureNotes.getColor(this.context, useDarkTheme? R.color.theme_black_background : R.color.theme_white_background));
        this.background.setStyle        (Paint.Style.FILL);

        this.surfaceDark.setColor       (LectureNotes.getColor(this.context, R.color.notebook_cover_surface_dark));
        this.surfaceLight.setColor      (LectureNotes.getColor(this.context, R.color.notebook_cover_surface_light));
        this.shadow.setColor            (LectureNotes.getColor(this.context, useDarkTheme? R.color.notebook_cover_shadow_dark : R.color.notebook_cover_shadow));
        this.shadow.setStyle            (Paint.Style.FILL);
        this.shadow1Dark.setColor       (LectureNotes.getColor(this.context, R.color.notebook_cover_shadow1_dark));
        this.shadow1Light.setColor      (LectureNotes.getColor(this.context, R.color.notebook_cover_shadow1_light));
        this.shadow2Dark.setColor       (LectureNotes.getColor(this.context, R.color.notebook_cover_shadow2_dark));
        this.shadow2Light.setColor      (LectureNotes.getColor(this.context, R.color.notebook_cover_shadow2_light));

        this.stableDark.setColor        (LectureNotes.getColor(this.context, R.color.notebook_cover_stable_dark));
        this.stableLight.setColor       (LectureNotes.getColor(this.context, R.color.notebook_cover_stable_light));

        this.highlight.setColor         (LectureNotes.getColor_ICSJB_HC(this.context, R.color.cover_highlight, R.color.cover_highlight_icsjb, R.color.cover_highlight_hc));
        this.highlight.setStyle         (Paint.Style.FILL);
        this.highlight2.setColor        (LectureNotes.getColor_ICSJB_HC(this.context, R.color.cover_highlight, R.color.cover_highlight_icsjb, R.color.cover_highlight_hc));
        this.highlight2.setStyle        (Paint.Style.STROKE);
        // A one-pixel stroke that is not scaled by the unit, so the highlight lines stay thin on
        // large covers.
        this.highlight2.setStrokeWidth  (1);
    }


    /**
     * Re-enabling requests a redraw; disabling does not, so the current picture stays until the
     * next redraw.
     */
    public void doNotDraw(boolean doNotDraw) {
        this.doNotDraw = doNotDraw;
        if (!doNotDraw) {
            invalidate();
        }
    }


    /**
     * Stores the notebook and configures the off-screen TextViews only when the paper size is
     * positive. It then sets the image flags from the cover style. It does not request a redraw.
     */
    public void setNotebook(Notebook notebook) {
        this.notebook = notebook;
        if (notebook != null && notebook.getPaperWidth() > 0 && notebook.getPaperHeight() > 0) {
            final int paperWidth  = notebook.getPaperWidth();
            final int paperHeight = notebook.getPaperHeight();

            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(paperWidth, paperHeight);
            this.textView.setLayoutParams (layoutParams);
            // These TextViews are never attached to a window, so they get their size only from
            // this explicit layout; without it they have zero size and draw nothing.
            this.textView.layout(0, 0, paperWidth, paperHeight);

            final ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(paperWidth, paperHeight);
            this.textView2.setLayoutParams(layoutParams2);
            this.textView2.layout(0, 0, paperWidth, paperHeight);

            this.textView.setHorizontallyScrolling(false);
            this.textView2.setHorizontallyScrolling(false);

            // When true, font, size, colour and margins come from the notebook; otherwise they
            // come from the app preferences.
            final boolean textLayerSettings = notebook.getTextLayerSettings();

            // Scales the stored font size by paperHeight/3528; for example, a 1764-pixel-tall page
            // halves it.
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textLayerSettings ? notebook.getTextLayerFontSize(): LectureNotesPrefs.getTextLayerFontSize(this.context))*((float)  paperHeight/(float)3528));
            this.textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textLayerSettings ? notebook.getTextLayerFontSize(): LectureNotesPrefs.getTextLayerFontSize(this.context))*((float)  paperHeight/(float)3528));

            // Margins are fractions of the paper. A left margin of 0.05 on a 2480-pixel-wide page
            // gives 124 pixels of padding.
            this.textViewPaddingLeft   = (int) ( paperWidth *(textLayerSettings ? notebook.getTextLayerLeftMargin(): LectureNotesPrefs.getTextLayerLeftMargin(this.context)));
            this.textViewPaddingTop    = (int) (paperHeight *(textLayerSettings ? notebook.getTextLayerTopMargin(): LectureNotesPrefs.getTextLayerTopMargin(this.context)));
            this.textViewPaddingRight  = (int) ( paperWidth *(textLayerSettings ? notebook.getTextLayerRightMargin(): LectureNotesPrefs.getTextLayerRightMargin(this.context)));
            this.textViewPaddingBottom = (int) (paperHeight *(textLayerSettings ? notebook.getTextLayerBottomMargin(): LectureNotesPrefs.getTextLayerBottomMargin(this.context)));

            this.textView.setPadding(this.textViewPaddingLeft, this.textViewPaddingTop, this.textViewPaddingRight, this.textViewPaddingBottom);
            // textView2 gets no padding here because each text box sets its own padding just
            // before it is drawn.
            this.textView.setTextColor(textLayerSettings ? notebook.getTextLayerFontColor(): LectureNotesPrefs.getTextLayerFontColor(this.context));

            this.textView2.setTextColor(textLayerSettings ? notebook.getTextLayerFontColor(): LectureNotesPrefs.getTextLayerFontColor(this.context));

            Typeface typeface = null;
            final Notebook.FontFamily fontFamily = textLayerSettings ? notebook.getTextLayerFontFamily(): LectureNotesPrefs.getTextLayerFontFamily(this.context);

            int  style = Typeface.NORMAL;
            final Notebook.FontStyle fontStyle = textLayerSettings ? notebook.getTextLayerFontStyle(): LectureNotesPrefs.getTextLayerFontStyle(this.context);
            // Reset on each call so that a previous notebook's italic setting cannot carry over.
            this.textViewInitialItalic = false;
            // sans serif and monospace fonts get their italics from the text spans instead of the typeface
            switch (fontStyle) {
                case Normal:
                    break;
                case Italic:
                    if (!fontFamily.equals(Notebook.FontFamily.Serif)) {
                        this.textViewInitialItalic = true;
                    } else {
                        style = Typeface.ITALIC;
                    }
                    break;
                case Bold:
                    style = Typeface.BOLD;
                    break;
                // For non-serif families the typeface is bold only, and the italic part comes from
                // textViewInitialItalic.
                case BoldItalic:
                    if (!fontFamily.equals(Notebook.FontFamily.Serif)) {
                        style = Typeface.BOLD;
                        this.textViewInitialItalic = true;
                    } else {
                        style = Typeface.BOLD_ITALIC;
                    }
                    break;
            }

            switch (fontFamily) {
                case Serif:
                    typeface = Typeface.SERIF;
                    break;
                case Monospace:
                    typeface = Typeface.MONOSPACE;
                    break;
                // The default label falls through into SansSerif, so any family not listed uses
                // sans serif.
                default:
                case SansSerif:
                    typeface = Typeface.SANS_SERIF;
                    break;
            }

            this.textView.setTypeface (Typeface.create(typeface, style));
            this.textView2.setTypeface(Typeface.create(typeface, style));
        }

        // setNotebook clears the first-page flags, so displayFirstPage and
        // displayFirstPageAndDoNotDisplayLabel must be called after it.
        this.displayFirstPage                 = false;
        this.displayFirstPageAndDoNotDisplayLabel = false;
        if (notebook != null && (notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphic
                || notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel
                || notebook.getCoverStyle() == Notebook.CoverStyle.Image
                || notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithoutLabel)) {
            this.displayImage                      = true;
            // The two WithoutLabel styles hide the name label. The two WithSkeuomorphic styles
            // keep the shadow, gradients and binding marks over the image.
            this.displayImageAndDoNotDisplayLabel  = notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel || notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithoutLabel;
            this.displayImageAndDisplaySkeuomorphic= (notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphic || notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
        } else {
            this.displayImage                      = false;
            this.displayImageAndDoNotDisplayLabel  = false;
            this.displayImageAndDisplaySkeuomorphic= false;
        }
    }


    /**
     * The name is used on the label only while no notebook is set.
     */
    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
        invalidate();
    }


    public void setDefaultCoverColor(int color) {
        this.defaultCoverColor.setColor(color);
        this.defaultCoverColor.setStyle(Paint.Style.FILL);
        invalidate();
    }


    /**
     * Takes ownership of the bitmap and recycles the previous one unless it is the same object.
     * onDraw shows the image only when a notebook is also set; otherwise the plain cover is drawn.
     */
    public void setDefaultCoverImageBitmap(Bitmap imageBitmap) {
        if (this.imageBitmap != null && this.imageBitmap != imageBitmap) {
            if (!this.imageBitmap.isRecycled()) {
                this.imageBitmap.recycle();
            }
        }
        this.imageBitmap                           = imageBitmap;
        this.displayImage                          = (imageBitmap != null);
        this.displayImageAndDoNotDisplayLabel      = false;
        this.displayImageAndDisplaySkeuomorphic    = false;

        invalidate();
    }


    public void setDefaultLabelColor(int color) {
        this.defaultLabelColor.setColor(color);
        this.defaultLabelColor.setStyle(Paint.Style.FILL);
        invalidate();
    }


    public void setDefaultTextColor(int color) {
        this.defaultTextColor.setColor(color);
        this.defaultTextColor.setStyle(Paint.Style.FILL);
        this.defaultTextColor.setTextAlign(Paint.Align.CENTER);
        invalidate();
    }


    /**
     * These one-way switches do not request a redraw, so they belong before the first draw or need
     * a later invalidate.
     */
    public void doNotDrawBackground() {
        this.drawBackground = false;
    }


    public void doNotDrawNumberOfPages() {
        this.drawNumberOfPages = false;
    }

    public void showNumberOfRecordings() {
        this.showNumberOfRecordings = true;
    }

    public void showNumberOfVideos() {
        this.showNumberOfVideos = true;
    }


    /**
     * Takes effect only if called after setNotebook, which clears this flag.
     */
    public void displayFirstPage() {
        this.displayFirstPage = true;
    }


    public void displayFirstPageAndDoNotDisplayLabel() {
        this.displayFirstPageAndDoNotDisplayLabel = true;
    }


    public void displayImage() {
        this.displayImage = true;
    }


    public void displayImageAndDoNotDisplayLabel() {
        this.displayImageAndDoNotDisplayLabel = true;
    }


    /**
     * This overload, unlike the one without an argument, requests a redraw.
     */
    public void displayImageAndDoNotDisplayLabel(boolean displayImageAndDoNotDisplayLabel) {
        this.displayImageAndDoNotDisplayLabel = displayImageAndDoNotDisplayLabel;
        invalidate();
    }


    public void displayImageAndDisplaySkeuomorphic() {
        this.displayImageAndDisplaySkeuomorphic = true;
    }


    public void displayImageAndDisplaySkeuomorphic(boolean displayImageAndDisplaySkeuomorphic) {
        this.displayImageAndDisplaySkeuomorphic = displayImageAndDisplaySkeuomorphic;
        invalidate();
    }


    /**
     * The new size is used from the next redraw; no redraw is requested here.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }


    public void doNotHighlightWhenPressed() {
        this.highlightWhenPressed = false;
    }


    /**
     * The highlight shows on the next draw, and 100 ms later the posted Runnable clears it and
     * redraws on the UI thread.
     */
    public void flashHighlight() {
        this.flashHighlight = true;
        invalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                flashHighlight = false;
                invalidate();
            }
        }, 100);
    }


    /**
     * Returns the view to a state without a notebook for reuse. The flags for background, counts
     * and first page are kept, and firstPageBitmap is not released here.
     */
    public void reset() {
        NotebookCoverViewSetup();
        this.displayImage                          = false;
        this.displayImageAndDoNotDisplayLabel      = false;
        this.displayImageAndDisplaySkeuomorphic    = false;
        this.highlightWhenPressed                  = true;
        this.flashHighlight                        = false;
        if (this.imageBitmap != null) {
            if (!this.imageBitmap.isRecycled()) {
                this.imageBitmap.recycle();
            }
            this.imageBitmap                       = null;
        }
    }


    /**
     * Releases the two thumbnail-size bitmaps; the view draws nothing cached until they are built
     * again.
     */
    public void destroy() {
        if (this.imageBitmap != null) {
            if (!this.imageBitmap.isRecycled()) {
                this.imageBitmap.recycle();
            }
            this.imageBitmap                       = null;
        }
        if (this.firstPageBitmap != null) {
            if (!this.firstPageBitmap.isRecycled()) {
                this.firstPageBitmap.recycle();
            }
            this.firstPageBitmap                   = null;
        }
    }


    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {

        // A width of 200 gives unit 1; the gradients below are rebuilt on every size change so
        // their end points follow the new size.
        final float unit = (float) width / (float) defaultViewWidth * 1.0f;

        // Runs diagonally from the inner top-left corner to the inner bottom-right corner, going
        // from the light surface colour to the dark one.
        this.linearGradient1 = new LinearGradient(3*unit+2*unit,
                                                  3*unit+2*unit,
                                                  width-3*unit-2*unit,
                                                  height-3*unit-2*unit,
                                                  this.surfaceLight.getColor(),
                                                  this.surfaceDark.getColor(),
                                                  Shader.TileMode.CLAMP);
        // A horizontal gradient from 5 to 8 units for the spine strip; linearGradient3 continues
        // it from 8 to 15 units, and CLAMP holds the end colours outside these ranges.
        this.linearGradient2 = new LinearGradient(3*unit+2*unit,
                                                  3*unit+2*unit,
                                                  8*unit,
                                                  3*unit+2*unit,
                                                  this.shadow1Dark.getColor(),
                                                  this.shadow1Light.getColor(),
                                                  Shader.TileMode.CLAMP);
        this.linearGradient3 = new LinearGradient(8*unit,
                                                  3*unit+2*unit,
                                                  15*unit,
                                                  3*unit+2*unit,
                                                  this.shadow2Dark.getColor(),
                                                  this.shadow2Light.getColor(),
                                                  Shader.TileMode.CLAMP);
    }


    /**
     * Fills firstPageBitmap at thumbnail size from the stored thumbnail. If there is none, it
     * renders page 1 from full-size layers and text, scales the result down and stores it. On any
     * allocation failure firstPageBitmap ends up null, so the next onDraw tries again.
     */
    private void getFirstPageBitmap(int width, int height) {
        try {
            this.firstPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            this.firstPageBitmap = null;
        }

        if (this.firstPageBitmap != null) {
            final boolean readBitmap = this.notebook.readThumbnailBitmapFromFile(this.firstPageBitmap);

            if (!readBitmap) {
                // No stored thumbnail, so render the first page from its layers and texts
                final int paperWidth    = this.notebook.getPaperWidth();
                final int paperHeight   = this.notebook.getPaperHeight();
                final int numberOfLayers= this.notebook.getNumberOfLayers();
                final int textLayer     = this.notebook.getTextLayer();
                // bitmap[0] collects the composed page and bitmap[1] is reloaded for each layer;
                // both are full paper size.
                final Bitmap bitmap[]   = new Bitmap[2];
                bitmap[0] = null;
                bitmap[1] = null;

                try {
                    bitmap[0] = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                }
                try {
                    bitmap[1] = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                }
                this.firstPageRectPrime2.set(0, 0, paperWidth, paperHeight);

                if (bitmap[0] != null && bitmap[1] != null) {
                    final Canvas bCanvas = new Canvas(bitmap[0]);

                    // The composed page starts transparent; the paper colour is laid underneath
                    // later when it is copied into the thumbnail.
                    bCanvas.drawPaint(this.clearColor);
                    for (int layer = 1; layer <= numberOfLayers; layer++) {
                        // The main text is drawn before the bitmap of the layer with the same
                        // number, so that layer's strokes cover the text.
                        if (textLayer == layer) {
                            final String txt = this.notebook.readTextFromFileNoSnack(1);
                            if (txt != null && !txt.isEmpty()) {
                                final List<CompactCharacterStyle> spans = this.notebook.readStyleFromFileNoSnack(1);
                                // Rebuilds the stored character styles on the text, using the
                                // italic setting derived in setNotebook.
                                final Editable span = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(txt), textViewInitialItalic, spans, true);
                                if (span.length() > 0) {
                                    Linkify.addLinks(span, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
                                }
                                // Exceptions and errors from text drawing are swallowed so one bad
                                // text cannot abort the thumbnail; save and restore keep the
                                // canvas state unchanged either way.
                                bCanvas.save();
                                try {
                                    this.textView.setText(span, TextView.BufferType.SPANNABLE);
                                    this.textView.draw(bCanvas);
                                } catch (Exception | Error e) {
                                }
                                bCanvas.restore();
                            }
                        }
                        // Reads boxes 1, 2, 3 and so on until readTextFromFileNoSnack returns
                        // null. Setting box to -1 makes the loop's increment produce 0, which ends
                        // the loop.
                        for (int box=1; box>0; box++) {
                            final String txt = this.notebook.readTextFromFileNoSnack(1, box);
                            if (txt == null) {
                                box = -1;
                            } else {
                                if (!txt.isEmpty()) {
                                    final List<CompactCharacterStyle> spans = this.notebook.readStyleFromFileNoSnack(1, box);
                                    final Editable span = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(txt), textViewInitialItalic, spans, true);
                                    if (span.length() > 0) {
                                        Linkify.addLinks(span, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
                                    }
                                    final float boxPosition[] = this.notebook.readBoxFromFileNoSnack(1, box);
                                    // The four values are fractions of the paper used as padding.
                                    // A left value of 0.1 on a 2480-pixel-wide page puts the box's
                                    // left edge 248 pixels in.
                                    if (boxPosition != null) {
                                        this.textView2.setPadding((int) (boxPosition[0] * paperWidth), (int) (boxPosition[1] * paperHeight), (int) (boxPosition[2] * paperWidth), (int) (boxPosition[3] * paperHeight));
                                    } else {
                                        this.textView2.setPadding(this.textViewPaddingLeft, this.textViewPaddingTop, this.textViewPaddingRight, this.textViewPaddingBottom);
                                    }
                                    bCanvas.save();
                                    try {
                                        this.textView2.setText(span, TextView.BufferType.SPANNABLE);
                                        this.textView2.draw(bCanvas);
                                    } catch (Exception | Error e) {
                                    }
                                    bCanvas.restore();
                                }
                            }
                        }
                        // bitmap[1] is overwritten by each layer read and stretched over the full
                        // paper rectangle, so layers are stacked in order from 1 to
                        // numberOfLayers.
                        this.notebook.readBitmapFromFile(bitmap[1], 1, layer, false);
                        bCanvas.drawBitmap(bitmap[1], null, this.firstPageRectPrime2, null);
                    }

                    // A text layer number one past the last layer places the text above every
                    // layer bitmap.
                    if (textLayer==numberOfLayers+1) {
                        final String text = this.notebook.readTextFromFileNoSnack(1);
                        if (text!=null && !text.isEmpty()) {
                            final List<CompactCharacterStyle> spans = this.notebook.readStyleFromFileNoSnack(1);
                            final Editable span = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(text), textViewInitialItalic, spans, true);
                            if (span.length() > 0) {
                                Linkify.addLinks(span, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
                            }
                            bCanvas.save();
                            try {
                                this.textView.setText(span, TextView.BufferType.SPANNABLE);
                                this.textView.draw(bCanvas);
                            } catch (Exception | Error e) {
                            }
                            bCanvas.restore();
                        }
                        for (int box=1; box>0; box++) {
                            final String txt = this.notebook.readTextFromFileNoSnack(1, box);
                            if (txt == null) {
                                box = -1;
                            } else {
                                if (!txt.isEmpty()) {
                                    final List<CompactCharacterStyle> spans = this.notebook.readStyleFromFileNoSnack(1, box);
                                    final Editable span = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(txt), textViewInitialItalic, spans, true);
                                    if (span.length() > 0) {
                                        Linkify.addLinks(span, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
                                    }
                                    final float boxPosition[] = this.notebook.readBoxFromFileNoSnack(1, box);
                                    if (boxPosition != null) {
                                        this.textView2.setPadding((int) (boxPosition[0] * paperWidth), (int) (boxPosition[1] * paperHeight), (int) (boxPosition[2] * paperWidth), (int) (boxPosition[3] * paperHeight));
                                    } else {
                                        this.textView2.setPadding(this.textViewPaddingLeft, this.textViewPaddingTop, this.textViewPaddingRight, this.textViewPaddingBottom);
                                    }
                                    bCanvas.save();
                                    try {
                                        this.textView2.setText(span, TextView.BufferType.SPANNABLE);
                                        this.textView2.draw(bCanvas);
                                    } catch (Exception | Error e) {
                                    }
                                    bCanvas.restore();
                                }
                            }
                        }
                    }

                    final Canvas fCanvas = new Canvas(this.firstPageBitmap);
                    fCanvas.drawColor(notebook.getPaperColor());
                    // Portrait and square pages are scaled straight into the width by height
                    // thumbnail.
                    if (paperHeight >= paperWidth) {
                        this.firstPageRectPrime.set(0, 0, width, height);
                        fCanvas.drawBitmap(bitmap[0], null, this.firstPageRectPrime, this.bitmapFilterDither);
                    } else {
                        // landscape pages are scaled into a rotated bitmap so that they fill the portrait thumbnail
                        Bitmap bitmapLandscape = null;
                        try {
                            bitmapLandscape = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
                        } catch (OutOfMemoryError e) {
                        }
                        if (bitmapLandscape != null) {
                            final Canvas lCanvas = new Canvas(bitmapLandscape);
                            this.firstPageRectPrime.set(0, 0, height, width);
                            lCanvas.drawBitmap(bitmap[0], null, this.firstPageRectPrime, this.bitmapFilterDither);
                            // After rotating by -90 and translating by -height, a point (x, y) of
                            // the landscape bitmap lands at (y, height - x). Its top-left corner
                            // therefore lands at the thumbnail's bottom-left, and the page's top
                            // edge runs up the left side.
                            fCanvas.rotate(-90);
                            fCanvas.translate(-height, 0);
                            this.firstPageRectPrime.set(0, 0, height, width);
                            fCanvas.drawBitmap(bitmapLandscape, null, this.firstPageRectPrime, null);
                            if (!bitmapLandscape.isRecycled()) {
                                bitmapLandscape.recycle();
                            }
                        } else {
                            this.firstPageRectPrime.set(0, 0, width, height);
                            fCanvas.drawBitmap(bitmap[0], null, this.firstPageRectPrime, this.bitmapFilterDither);
                        }
                    }
                    // Storing the result lets readThumbnailBitmapFromFile succeed on later calls,
                    // which skips the rendering.
                    this.notebook.writeThumbnailBitmapToFile(this.firstPageBitmap);
                } else {
                    // Without both buffers the blank thumbnail is discarded, so later draws retry
                    // instead of showing an empty page.
                    if (this.firstPageBitmap != null) {
                        if (!this.firstPageBitmap.isRecycled()) {
                            this.firstPageBitmap.recycle();
                        }
                        this.firstPageBitmap = null;
                    }
                }
                if (bitmap[0] != null) {
                    if (!bitmap[0].isRecycled()) {
                        bitmap[0].recycle();
                    }
                }
                if (bitmap[1] != null) {
                    if (!bitmap[1].isRecycled()) {
                        bitmap[1].recycle();
                    }
                }
                bitmap[0] = null;
                bitmap[1] = null;
            }
        }
    }


    /**
     * Starts a background read of the notebook captured now, and blocks onDraw until the result
     * arrives. onPostExecute then runs on the UI thread: it keeps the image only if this task is
     * still current and the notebook has not changed, and redraws the given grid rather than this
     * view. The image is used only when imageBitmap is null.
     */
    public void readImageBitmapAsynchronously(final GridView gridView) {
        this.readImageBitmapAsynchronously = true;
        if (this.imageBitmapPrime != null) {
            this.imageBitmapPrime.recycle();
            this.imageBitmapPrime = null;
        }
        final Notebook readNotebook = this.notebook;
        class ReadImage extends AsyncTask<Integer, Void, Boolean> {
            private Bitmap readBitmap = null;

            @Override
            public Boolean doInBackground(Integer... integer) {
                if (readNotebook != null) {
                    this.readBitmap = readNotebook.readCoverImageBitmapFromFileNoSnack();
                }
                return (this.readBitmap != null);
            }

            @Override
            public void onPostExecute(Boolean result) {
                // A newer call has replaced this task, so its bitmap is released and the flag is
                // left for the newer task to clear.
                if (NotebookCoverView.this.readImageTask != this) {
                    if (this.readBitmap != null) {
                        this.readBitmap.recycle();
                    }
                    return;
                }
                NotebookCoverView.this.readImageTask = null;
                // If the view shows another notebook now, the image belongs to the old one and is
                // recycled instead of kept.
                if (NotebookCoverView.this.notebook == readNotebook) {
                    if (NotebookCoverView.this.imageBitmapPrime != null && NotebookCoverView.this.imageBitmapPrime != this.readBitmap) {
                        NotebookCoverView.this.imageBitmapPrime.recycle();
                    }
                    NotebookCoverView.this.imageBitmapPrime = this.readBitmap;
                } else if (this.readBitmap != null) {
                    this.readBitmap.recycle();
                }
                NotebookCoverView.this.readImageBitmapAsynchronously = false;
                if (gridView != null) {
                    gridView.invalidate();
                }
                return;
            }
        }
        ReadImage readImage = new ReadImage();
        this.readImageTask = readImage;
        readImage.execute();
    }


    /**
     * Builds imageBitmap at thumbnail size from the prime, reading it synchronously if no prime is
     * waiting. If the notebook has no image, imageBitmap stays transparent but non-null, so the
     * cover colour drawn beneath it shows and no new read is attempted.
     */
    private void getImageBitmap(int width, int height) {
        try {
            this.imageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            this.imageBitmap = null;
        }

        if (this.imageBitmap != null) {
            if (this.imageBitmapPrime == null) {
                this.imageBitmapPrime = this.notebook.readCoverImageBitmapFromFile();
            }

            if (this.imageBitmapPrime != null) {
                final Canvas canvas = new Canvas(this.imageBitmap);
                this.imageRect.set(0, 0, width, height);
                canvas.drawBitmap(this.imageBitmapPrime, null, this.imageRect, this.bitmapFilterDither);
                // The full-size image is freed as soon as it is scaled, so only the thumbnail copy
                // stays in memory.
                this.imageBitmapPrime.recycle();
                this.imageBitmapPrime = null;
            }
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Both early returns skip all drawing, including the background, so the view shows nothing
        // while either is set.
        if (this.doNotDraw) {
            return;
        }

        if (readImageBitmapAsynchronously) {
            return;
        }

        // Finishes the notebook's setup only when page counts are to be drawn.
        if (this.notebook != null && this.notebook.isPartlySetUp() && this.drawNumberOfPages) {
            this.notebook.completeSetup();
        }

        // True only for a notebook with at least one page and a positive paper size; only then can
        // the first page be shown or the label hidden for it.
        final boolean goodNotebook = (this.notebook == null || !this.notebook.hasAtLeastOnePage() || (this.notebook.getPaperWidth() <= 0 || this.notebook.getPaperHeight() <= 0)) ? false: true;

        // Keeps only the low 28 bits of the size; ordinary view sizes are unchanged.
        final int   width  = (getWidth () & 0x0fffffff);
        // Undoes the showFraction applied in onMeasure, so the full cover is laid out and only its
        // top part falls inside the view. A 140-pixel-tall view with fraction 0.5 lays out a
        // 280-pixel cover.
        final int   height = (((int) (((float) (getHeight() & 0x0fffffff)) / this.showFraction)));

        final float unit   = (float) width/(float) defaultViewWidth * 1.0f;

        // For fractions below 0.5 the cover is moved up. At 0.4 the factor is 0.2 - 0.3 = -0.1, a
        // shift of one tenth of the full height.
        if (this.showFraction < 0.5f) {
            canvas.translate(0, (height)*(this.showFraction/2.0f-0.3f));
        }

        if (this.drawBackground) {
            canvas.drawPaint(this.background);
        }

        // The shadow appears on plain, first-page and skeuomorphic image covers. Five rounded
        // rectangles are offset by 1 to 5 units: with unit 1 and a 200 by 280 cover they run from
        // (6,6,196,276) to (10,10,200,280).
        if (!this.displayImage || this.notebook == null || this.displayImageAndDisplaySkeuomorphic) {
            if (width >= 20*unit && height >= 20*unit) {
                for (float s=unit; s<=unit*5; s+=unit) {
                    this.rectF.set(s+4*unit, s+4*unit, width-5*unit+s, height-5*unit+s);
                    canvas.drawRoundRect(this.rectF, 3*unit, 3*unit, this.shadow);
                }
            }
        }

        // The colour is set again on every draw, which also resets any alpha left from an earlier
        // draw.
        this.coverColor.setColor(notebook != null ? this.notebook.getCoverColor(): this.defaultCoverColor.getColor());

        if (this.displayFirstPage && goodNotebook) {
            // The thumbnail size is the cover minus the two 5-unit margins, rounded down to an
            // even number. For example, 201 pixels with unit 1.005 gives 191, which becomes 190.
            int wWidth  = width-(int) (10*unit);
            if ((wWidth & 0x1) != 0) {
                wWidth  --;
            }
            int wHeight = height-(int) (10*unit);
            if ((wHeight & 0x1) != 0) {
                wHeight --;
            }
            // Built once, at the size of the first draw that needs it; later size changes stretch
            // the cached bitmap.
            if (this.firstPageBitmap == null) {
                getFirstPageBitmap(wWidth, wHeight);
            }
            if (this.firstPageBitmap != null) {
                this.firstPageRect.set((int) (5*unit+0), (int) (5*unit+0),wWidth+(int) (4*unit+0), (int) (4*unit+0)+wHeight);
                try {
                    canvas.drawBitmap(this.firstPageBitmap, null, this.firstPageRect, null);
                } catch (Exception | Error e) {
                }
            }
        }

        else if (this.displayImage && this.notebook != null) {
            int wWidth  = width-(int) (10*unit);
            if ((wWidth & 0x1) != 0) {
                wWidth  --;
            }
            int wHeight = height-(int) (10*unit);
            if ((wHeight & 0x1) != 0) {
                wHeight --;
            }
            if (this.imageBitmap == null) {
                getImageBitmap(wWidth, wHeight);
            }
            if (this.imageBitmap != null) {
                this.imageRect.set((int) (5*unit+0), (int) (5*unit+0), wWidth + (int) (4 * unit + 0), (int) (4 * unit + 0) + wHeight);
                // The cover colour fills the rectangle under the image, so transparent parts of
                // the image show the cover colour.
                canvas.drawRect(this.imageRect, this.coverColor);
                try {
                    canvas.drawBitmap(this.imageBitmap, null, this.imageRect, null);
                } catch (Exception | Error e) {
                }
            }
        }

        // The cover fill is skipped when an image is shown and when the label is hidden for a
        // valid first page. Over a shown first page it is drawn at alpha 10, a faint tint, and the
        // alpha is set back to 255 because the count colour reads this paint's colour later.
        if ((!this.displayFirstPageAndDoNotDisplayLabel || !goodNotebook) && (!this.displayImage || this.notebook == null)) {
            if (this.displayFirstPage && goodNotebook && this.firstPageBitmap != null) {
                this.coverColor.setAlpha(10);
            }
            canvas.drawRect(5 * unit, 5 * unit, (width - 5 * unit), (height - 5 * unit), this.coverColor);
            if (this.displayFirstPage && goodNotebook && this.firstPageBitmap != null) {
                this.coverColor.setAlpha(255);
            }
        }

        // The overlay appears on plain covers, first-page covers and skeuomorphic image covers. It
        // lays the surface gradient, the spine gradients and two binding marks over the cover.
        if (!this.displayImage || this.notebook == null || this.displayImageAndDisplaySkeuomorphic) {
            if (this.linearGradient1 != null) {
                this.shaderColor.setShader(this.linearGradient1);
                canvas.drawRect(5 * unit, 5 * unit, (width - 5 * unit), (height - 5 * unit), this.shaderColor);
            }
            if (this.linearGradient2 != null) {
                this.shaderColor.setShader(this.linearGradient2);
                canvas.drawRect(5 * unit, 5 * unit, 8 * unit, (height - 5 * unit), this.shaderColor);
            }
            if (this.linearGradient3 != null) {
                this.shaderColor.setShader(this.linearGradient3);
                canvas.drawRect(8 * unit, 5 * unit, 15 * unit, (height - 5 * unit), this.shaderColor);
            }

            // Each mark spans 20 to 30 percent or 70 to 80 percent of the height and is four
            // one-unit columns wide from 3 to 7 units. The outer columns are one unit shorter at
            // each end, and the two left columns use the light paint.
            canvas.drawRect(3*unit, 0.2f*height+unit, 4*unit, 0.3f*height-unit, this.stableLight);
            canvas.drawRect(4*unit, 0.2f*height,      5*unit, 0.3f*height,      this.stableLight);
            canvas.drawRect(5*unit, 0.2f*height,      6*unit, 0.3f*height,      this.stableDark);
            canvas.drawRect(6*unit, 0.2f*height+unit, 7*unit, 0.3f*height-unit, this.stableDark);

            canvas.drawRect(3*unit, 0.7f*height+unit, 4*unit, 0.8f*height-unit, this.stableLight);
            canvas.drawRect(4*unit, 0.7f*height,      5*unit, 0.8f*height,      this.stableLight);
            canvas.drawRect(5*unit, 0.7f*height,      6*unit, 0.8f*height,      this.stableDark);
            canvas.drawRect(6*unit, 0.7f*height+unit, 7*unit, 0.8f*height-unit, this.stableDark);
        }

        // The label box spans 15 to 85 percent of the width and 20 to 40 percent of the height.
        // The clip keeps text that does not fit inside the box.
        if ((!this.displayFirstPageAndDoNotDisplayLabel || !goodNotebook) && (!this.displayImageAndDoNotDisplayLabel || this.notebook == null)) {
            canvas.drawRect(width * 0.15f, height * 0.2f, width * 0.85f, height * 0.4f, this.defaultLabelColor);
            canvas.save();
            canvas.clipRect(width * 0.15f, height * 0.2f, width * 0.85f, height * 0.4f);
            final String name = (this.notebook != null) ? this.notebook.getBaseName() : this.defaultName;

            final float nameWidth   = width*0.85f-width*0.15f;
            final float nameHeight  = height*0.4f-height*0.2f;
            final float maxWidth    = nameWidth*0.95f;
            final float maxHeight   = nameHeight*0.95f;
            final float x           = width * 0.15f + nameWidth / 2.0f;

            // shrink the text until the name fits into the label, splitting it into lines if needed
            boolean reduced = true;
            float reduction = 1.0f;
            while (reduced) {
                // The size is textSize * reduction * 4 percent of the height; at height 280 with
                // textSize 1 and no reduction, that is 11.2 pixels.
                this.defaultTextColor.setTextSize(this.textSize*reduction*height*0.2f*0.2f);
                final Paint.FontMetrics metrics = this.defaultTextColor.getFontMetrics();
                final float width2 = this.defaultTextColor.measureText(name);
                if (width2 > maxWidth) {
                    // split at blanks, but not close to the start or the end of the name
                    this.separation[0] = -1;
                    int o = 0;
                    // Only blanks after index 3 are kept as breaks, and the bound leaves room for
                    // the end entry at o+1.
                    for (int i=name.indexOf(" "); i!=-1 && o<this.separation.length-2; i=name.indexOf(" ", i+1)) {
                        if (i > 3) this.separation[++o] = i;
                    }
                    // A blank within three characters of the end is dropped. For "Linear Algebra
                    // II" (length 17) the blank at 14 meets 17-3, so the lines become "Linear" and
                    // "Algebra II".
                    if (o > 0 && this.separation[o] >= name.length()-3) o--;
                    this.separation[o+1] = name.length();
                    if (o > 0) {
                        int k = 0;
                        // Counts only non-empty lines, since consecutive blanks produce empty
                        // segments that are neither counted nor drawn.
                        for (int i=0; i<=o; i++) { if (this.separation[i+1]-(this.separation[i]+1) >= 1) k++; }
                        if (k*(metrics.descent-metrics.ascent) > nameHeight) {
                            // too many lines, so only break where a line gets wider than the label
                            this.separation[0] = -1;
                            this.separation[1] = name.indexOf(" ");
                            o = 0;
                            for (int i=name.indexOf(" "); i!=-1 && o<this.separation.length-2; i=name.indexOf(" ", i+1)) {
                                // Greedy filling: separation[o+1] moves along to each blank, and
                                // once the text since the last break is wider than the label, o++
                                // makes that break permanent.
                                if (this.defaultTextColor.measureText(name.substring(this.separation[o]+1, i)) > nameWidth) {
                                    o++;
                                }
                                this.separation[o+1] = i;
                            }
                            if (this.defaultTextColor.measureText(name.substring(this.separation[o]+1)) > nameWidth) {
                                o++;
                            }
                            this.separation[o+1] = name.length();
                            k = 0;
                            for (int i=0; i<=o; i++) { if (this.separation[i+1]-(this.separation[i]+1) >= 1) k++; }
                        }
                        // Line l has its baseline at the label centre plus (l - centerOffset +
                        // 0.2) line heights, so three lines sit at -0.8, 0.2 and 1.2 line heights.
                        final float centerOffset = (k-1)/2.0f;
                        // The name fits if the ascent of the first line and the descent of the
                        // last line stay within half of 95 percent of the label height, and every
                        // line fits the width.
                        boolean fits = -maxHeight/2.0f <= (0.2f-centerOffset)*(metrics.descent-metrics.ascent)+metrics.ascent;
                        fits = fits &&  maxHeight/2.0f >= (centerOffset+0.2f)*(metrics.descent-metrics.ascent)+metrics.descent;
                        for (int i=0; fits && i<=o; i++) {
                            if (this.separation[i+1]-(this.separation[i]+1) >= 1) {
                                fits = fits && this.defaultTextColor.measureText(name.substring(this.separation[i]+1, this.separation[i + 1])) <= maxWidth;
                            }
                        }
                        // Each pass shrinks the text by 5 percent. After 45 shrinks the factor
                        // drops below 0.1, so by about the 46th pass the name is drawn whether or
                        // not it fits.
                        if (!fits && reduction >= 0.1f) {
                            reduction *= 0.95f;
                        } else {
                            int line = 0;
                            for (int i = 0; i <= o; i++) {
                                float y = height * 0.2f / 2.0f + height * 0.2f + (line - centerOffset + 0.2f) * (metrics.descent - metrics.ascent);
                                if (this.separation[i+1]-(this.separation[i]+1) >= 1) {
                                    canvas.drawText(name, this.separation[i] + 1, this.separation[i + 1], x, y, this.defaultTextColor);
                                    line++;
                                }
                            }
                            reduced = false;
                        }
                    } else {
                        // With no usable blank, the name is cut into equal chunks of characters.
                        // If it measures 250 pixels against a 140-pixel box with 20 characters,
                        // there are 2 lines of up to 11 characters: 0 to 11 and 11 to 20.
                        final int lines = (int) (width2 / nameWidth) + 1;
                        final int length = name.length();
                        final int last = length / lines + 1;
                        final float centerOffset = (lines - 1) / 2.0f;
                        boolean fits = -maxHeight/2.0f <= (0.2f-centerOffset)*(metrics.descent-metrics.ascent)+metrics.ascent;
                        fits = fits &&  maxHeight/2.0f >= (centerOffset+0.2f)*(metrics.descent-metrics.ascent)+metrics.descent;
                        for (int i=0; fits && i<lines; i++) {
                            fits = fits && this.defaultTextColor.measureText(name, i*last, Math.min((i+1)*last,length)) <= maxWidth;
                        }
                        if (!fits && reduction >= 0.1f) {
                            reduction *= 0.95f;
                        } else {
                            for (int i=0; i<lines; i++) {
                                float y = height * 0.2f / 2.0f + height * 0.2f + (i - centerOffset + 0.2f) * (metrics.descent - metrics.ascent);
                                canvas.drawText(name, i*last, Math.min((i+1)*last,length), x, y, this.defaultTextColor);
                            }
                            reduced = false;
                        }
                    }
                } else {
                    // A name that fits on one line is drawn centred at the label's middle, lowered
                    // by 0.2 line heights.
                    canvas.drawText(name, x, height * 0.2f / 2.0f + height * 0.2f + (metrics.descent - metrics.ascent) * 0.2f, this.defaultTextColor);
                    reduced = false;
                }
            }
            canvas.restore();
        }

        if (this.notebook != null) {
            if (this.drawNumberOfPages) {
                // Brightness of the cover scaled by 1/255. When a first page is cached, the paper
                // colour weighs 90 percent; white paper over a black cover gives 0.9, so the
                // counts are drawn in black.
                float bgGray = ((float) ColorTools.getGray(this.coverColor.getColor())/(float) 255);
                if (this.firstPageBitmap != null) {
                    bgGray = (float) ColorTools.getGray(this.notebook.getPaperColor())/(float) 255 * 0.9f + bgGray * 0.1f;
                }
                this.defaultPagesColor.setColor(LectureNotes.getColor(this.context, bgGray < 0.5f ? R.color.white : R.color.black));
                this.defaultPagesColor.setTextAlign(Paint.Align.RIGHT);
                final Resources r = getResources();
                boolean reduced = true;
                float reduction = 1.0f;
                while (reduced) {
                    this.defaultPagesColor.setTextSize(this.textSize*reduction*height*0.2f*0.2f);
                    final Paint.FontMetrics metrics = this.defaultPagesColor.getFontMetrics();
                    final int n = this.notebook.getNumberOfPages();
                    final String nPages = r.getQuantityString(R.plurals.notebooksboard_page, n, n);
                    // The videos line is drawn at 95 percent of the height. Recordings move up 1.2
                    // line heights when videos are shown, and the pages line moves up 1.2 line
                    // heights for each shown count: with both, pages sit at 0.95h - 2.4 line
                    // heights.
                    float y = height * 0.95f;
                    float yRecordings = y;
                    String nRecordings = "";
                    String nVideos     = "";
                    final int rec = this.notebook.getNumberOfRecordings();
                    if (this.showNumberOfRecordings && rec > 0) {
                        nRecordings = r.getQuantityString(R.plurals.notebooksboard_recording, rec, rec);
                        y -= (1.2f * (metrics.descent - metrics.ascent));
                    }
                    final int vid = this.notebook.getNumberOfVideos();
                    if (this.showNumberOfVideos && vid > 0) {
                        nVideos = r.getQuantityString(R.plurals.notebooksboard_video, vid, vid);
                        y -= (1.2f * (metrics.descent - metrics.ascent));
                        yRecordings -= (1.2f * (metrics.descent - metrics.ascent));
                    }
                    boolean cont = true;
                    cont = cont && (this.defaultPagesColor.measureText(nPages) < width * 0.8f);
                    if (!nRecordings.isEmpty()) {
                        cont = cont && (this.defaultPagesColor.measureText(nRecordings) < width * 0.8f);
                    }
                    if (!nVideos.isEmpty()) {
                        cont = cont && (this.defaultPagesColor.measureText(nVideos) < width * 0.8f);
                    }
                    // All lines must be narrower than 80 percent of the width, unless the text has
                    // already shrunk below a factor of 0.1. They are drawn right-aligned at 93
                    // percent of the width.
                    if (cont || reduction < 0.1f) {
                        final float x = width * 0.93f;
                        canvas.drawText(nPages, x, y, this.defaultPagesColor);
                        if (!nRecordings.isEmpty()) {
                            canvas.drawText(nRecordings, x, yRecordings, this.defaultPagesColor);
                        }
                        if (!nVideos.isEmpty()) {
                            canvas.drawText(nVideos, x, height * 0.95f, this.defaultPagesColor);
                        }
                        reduced = false;
                    } else {
                        reduction *= 0.95f;
                    }
                }
            }
        }

        // Besides the translucent fill, five one-pixel outlines are drawn, each shifted one unit
        // up and left of the last. Each has 0.7 times the previous alpha: 0.7, 0.49, 0.343, 0.24
        // and 0.17 of the original.
        if ((this.highlightWhenPressed && isPressed()) || this.flashHighlight) {
            canvas.drawRect(5 * unit, 5 * unit, (width - 5 * unit), (height - 5 * unit), this.highlight);
            int alpha = this.highlight2.getAlpha();
            int k = 1;
            float beta = 0.7f;
            for (int i = k; i <= 5; i++, beta *= 0.7f) {
                this.highlight2.setAlpha((int) (alpha * beta));
                canvas.drawRect((5.5f-i)*unit,
                                (5.5f-i)*unit,
                                (width -(i+4.5f)*unit),
                                (height-(i+4.5f)*unit),
                                this.highlight2);
            }
            // The paint is shared across draws, so its alpha is put back for the next highlight.
            this.highlight2.setAlpha(alpha);
        }

        return;
    }


    /**
     * The measure specs are ignored. The view always asks for its own width and for the
     * showFraction share of its height, for example 280 * 0.5 = 140 pixels.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.viewWidth, (int) (((float) this.viewHeight)*this.showFraction));
    }

}
