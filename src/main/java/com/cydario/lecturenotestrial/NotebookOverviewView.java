/*
 * Renders one notebook page as a thumbnail tile. The tile stacks the paper color, a ruled,
 * checkered or custom pattern or a background image, the page's content bitmap, edge highlight
 * gradients, a tag marker, the page number and a frame. Call setWidthAndHeight first, so that
 * width, height and bitmapRect match the thumbnail size. setNotebookOverview then copies any kept
 * bitmap it is given. When the pattern picture or the thumbnail is still missing, it starts a
 * background task that records the pattern and either loads a cached thumbnail or composes one
 * from the page's layers. A counter, raised by each setNotebookOverview and destroy call, tells
 * stale background results apart from the current request. Until both parts are ready, onDraw
 * paints grayed paper.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class NotebookOverviewView extends View {
    private final static String TAG = "LectureNotes";
    private final static boolean log = false;

    /**
     * onBitmapChanged is called from the background render task. onStatusChanged is called on the
     * thread that calls setNotebookOverview, and from onPostExecute.
     */
    private OnBitmapChangedListener onBitmapChangedListener = null;
    private OnStatusChangedListener onStatusChangedListener = null;

    /**
     * Thumbnail size in pixels, set by setWidthAndHeight. It sizes the view's bitmap and the
     * pattern picture recording. onDraw compares it with the real view size to decide whether
     * scaled drawing needs filtering.
     */
    private int height, width;
    /**
     * Pixels per density unit, taken from the display metrics. It multiplies the fixed offsets
     * used for the tag, the page number and its outline stroke.
     */
    private float screenDensityScale = 1.0f;
    /**
     * Marker size after scaling by the dialog size preference; setup recomputes it. With a
     * fraction of 1.0 and a density of 2, the page number text becomes 32 * 0.93 * 2 ≈ 59.5 px.
     */
    private float markerSizeDialogSize = markerSize;
    /**
     * A static constant, so it is already set when the instance field above copies it as its
     * initial value.
     */
    private final static float markerSize = 32f;

    private final Context context;
    /**
     * Pattern of the current notebook. onDraw uses it to choose between the recorded picture, the
     * image bitmap, or plain paper.
     */
    private Notebook.PaperPattern paperPattern = Notebook.PaperPattern.Plain;
    private NotebookOverview notebookOverview = null;
    /**
     * Request counter. Each setNotebookOverview and destroy call raises it. The background task
     * carries the value it was started with and drops its work once the two differ.
     */
    private long notebookOverviewCounter = 0L;
    /**
     * Set once onDraw has drawn everything while the clip covered enough of the view. It is
     * cleared whenever the bitmap is replaced, which forces the clip check to run again.
     */
    private boolean notebookOverviewFullDrawn = false;
    /**
     * Reused on every draw to receive the canvas clip bounds without allocating.
     */
    private final android.graphics.Rect notebookOverviewClipRect = new android.graphics.Rect();
    /**
     * Format string from resources that takes the page number. It is filled into the labels drawn
     * by drawStandardPaperPattern.
     */
    private String pageFormat = null;
    private boolean showPageInPattern = true;
    /**
     * Held while a custom JavaScript pattern draws. setCustomPaperLock can replace it, so that
     * several views can share one lock.
     */
    private Object customPaperLock = new Object();

    /**
     * Image drawn beneath the thumbnail when the notebook uses the Image pattern.
     */
    private Bitmap imageBitmap = null;
    /**
     * Composited thumbnail of width by height pixels. It is created on demand in
     * setNotebookOverview and recycled in destroy. Writes to it are synchronized on this view,
     * because the render task also writes it.
     */
    private Bitmap bitmap = null;
    /**
     * Value of notebookOverviewCounter when the bitmap was last filled. onDraw shows the bitmap
     * only when the two values are equal.
     */
    private long bitmapCounter = 0L;
    /**
     * Key passed to every JavaScriptCanvas call made by this class.
     */
    private final static long javaScriptCanvasKey = 7751960215856872367L;

    /**
     * rect holds the view's drawing bounds. bitmapRect is the destination, 0,0 to width,height,
     * used when drawing into thumbnail-sized bitmaps.
     */
    private final android.graphics.Rect rect = new android.graphics.Rect();
    private final android.graphics.Rect bitmapRect = new android.graphics.Rect();

    /**
     * Off-screen text views for the text layer. textView draws the main page text with the
     * notebook margins. textView2 is reused for each text box, with that box's own padding.
     */
    private TextView textView = null;
    private TextView textView2 = null;
    /**
     * Default text margins in pixels, computed in setNotebookOverview. textView2 falls back to
     * them when a text box has no stored box.
     */
    private int textViewPaddingLeft = 0;
    private int textViewPaddingTop = 0;
    private int textViewPaddingRight = 0;
    private int textViewPaddingBottom = 0;
    /**
     * True when italic is asked for with a sans-serif or monospace family. The italic is then
     * applied through the character styles, not through the typeface style.
     */
    private boolean textViewInitialItalic = false;

    /**
     * Edge highlight gradients, built in onSizeChanged. While they are null, onDraw skips the
     * matching edge highlight.
     */
    private LinearGradient linearGradientLeft = null;
    private LinearGradient linearGradientRight = null;
    private LinearGradient linearGradientTop = null;
    private LinearGradient linearGradientBottom = null;

    /**
     * Draws with the CLEAR transfer mode, erasing a canvas to full transparency before new content
     * goes in.
     */
    private final Paint clearColor = new Paint();
    private final Paint background = new Paint();
    private final Paint paperColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paperGrayedColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint patternColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pageFrame = new Paint();
    private final Paint pageBackgroundColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pageColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Brightens the tile with the LIGHTEN mode before a highlight gradient is drawn over it.
     */
    private final Paint highlightLighten = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightGradient = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dithering and bitmap filtering for smoother results when a bitmap is scaled to a different
     * size.
     */
    private final Paint bitmapFilterDither = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Tag icon, tinted with the active icon color, and its outline drawable. setNotebookOverview
     * picks the outline variant by paper darkness.
     */
    private Drawable tagDrawable = null;
    private Drawable tagBackgroundDrawable = null;

    /**
     * highlightWhenPressed makes a pressed view show the highlight. flashHighlight shows it
     * briefly whatever the pressed state.
     */
    private boolean highlightWhenPressed = false;
    private boolean flashHighlight = false;

    public  NotebookOverviewView(Context context) {
        super(context);

        // The context must be stored before setup, because setup reads preferences and resources
        // through it.
        this.context = context;

        NotebookOverViewSetup();
    }

    public NotebookOverviewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NotebookOverviewView);

        NotebookOverViewSetup();

        a.recycle();
    }

    public NotebookOverviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NotebookOverviewView, defStyle, 0);

        NotebookOverViewSetup();

        a.recycle();
    }

    /**
     * Reads density, dialog size and theme preferences, and sets every paint and drawable to its
     * defaults. setNotebookOverview later overrides the paper, pattern, frame and tag colors for
     * each notebook.
     */
    private void NotebookOverViewSetup() {
        screenDensityScale = getResources().getDisplayMetrics().density;

        // The dialog size preference is an index into the fraction table. A fraction of 0.75 gives
        // 32 * 0.75 = 24.
        markerSizeDialogSize = markerSize * LectureNotes.dialogSizeFraction[LectureNotesPrefs.getDialogSize(context)];

        final boolean useDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);

        final int iconColor      = LectureNotes.getActiveIconColor(context, useDarkTheme);

        pageFormat = context.getString(R.string.general_page_number);
        showPageInPattern = LectureNotesPrefs.getShowPageInPattern(context);

        clearColor.setColor(Color.TRANSPARENT);
        clearColor.setStyle(Paint.Style.FILL);
        // With the CLEAR mode, drawPaint resets every pixel to transparent rather than blending
        // over it.
        clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        background.setColor(LectureNotes.getColor(context, R.color.gray));
        background.setStyle(Paint.Style.FILL);
        int tmpPaperColor;
        paperColor.setColor(tmpPaperColor = LectureNotes.getColor(context, R.color.notebook_paper_paper));
        paperColor.setStyle(Paint.Style.FILL);
        // Blend of the theme background and the paper color. onDraw paints it over the tile while
        // the thumbnail is not ready, so unfinished tiles look dimmed.
        paperGrayedColor.setColor(ColorTools.blendRGBFullAlpha(LectureNotes.getColor(context, useDarkTheme ? R.color.theme_black_background : R.color.theme_gray_background), tmpPaperColor));
        paperGrayedColor.setStyle(Paint.Style.FILL);
        patternColor.setColor(LectureNotes.getColor(context, R.color.notebook_paper_pattern_blue));
        patternColor.setStyle(Paint.Style.STROKE);
        patternColor.setStrokeWidth(1.0f);
        patternColor.setStrokeCap(Paint.Cap.ROUND);
        patternColor.setStrokeJoin(Paint.Join.ROUND);
        patternColor.setTextAlign(Paint.Align.LEFT);
        pageFrame.setColor(LectureNotes.getColor(context, R.color.notebookoverview_page_frame_dark));
        pageFrame.setStyle(Paint.Style.STROKE);
        pageFrame.setStrokeWidth(1.0f);
        pageBackgroundColor.setColor(LectureNotes.getColor(context, R.color.notebookoverview_page_background_dark));
        pageBackgroundColor.setStyle(Paint.Style.STROKE);
        // The page number is drawn first with this wide stroke, then filled with pageColor, which
        // gives it a contrasting outline of 6 density units.
        pageBackgroundColor.setStrokeWidth(6.0f * screenDensityScale);
        pageBackgroundColor.setStrokeJoin(Paint.Join.ROUND);
        pageBackgroundColor.setTextSize(markerSizeDialogSize * 0.93f * screenDensityScale);
        pageColor.setColor(iconColor);
        pageColor.setStyle(Paint.Style.FILL);
        pageColor.setTextSize(markerSizeDialogSize * 0.93f * screenDensityScale);
        highlight.setColor(LectureNotes.getColor_ICSJB_HC(context, R.color.notebookoverview_highlight, R.color.notebookoverview_highlight_icsjb, R.color.notebookoverview_highlight_hc));
        highlight.setStyle(Paint.Style.FILL);
        highlightLighten.setColor(LectureNotes.getColor(context, R.color.notebookoverview_highlight_lighten));
        highlightLighten.setStyle(Paint.Style.FILL);
        // The LIGHTEN mode keeps the lighter of the existing pixel and the highlight color in each
        // channel.
        highlightLighten.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        highlightGradient.setColor(LectureNotes.getColor(context, R.color.notebookoverview_highlight_gradient));
        highlightGradient.setStyle(Paint.Style.FILL);

        textView = new TextView(context);
        textView2 = new TextView(context);

        tagDrawable = LectureNotes.getDrawable(context, R.drawable.ic_menu_tagger_active);
        // setTint needs API 21. On older versions the icon keeps its own colors.
        if (Build.VERSION.SDK_INT >= 21) tagDrawable.setTint(iconColor);
        tagBackgroundDrawable = LectureNotes.getDrawable(context, R.drawable.ic_menu_tagger_dark);
    }

    /**
     * Call before the first setNotebookOverview. The view's bitmap is created only once, at this
     * size, so a later call changes only the destination rectangle.
     */
    public void setWidthAndHeight(int width, int height) {
        this.width = width;
        this.height = height;
        bitmapRect.set(0, 0, width, height);
    }

    /**
     * The callback runs on the background thread. The bitmap it receives is recycled as soon as
     * the call returns, so a listener must copy the pixels rather than keep the object.
     */
    public interface OnBitmapChangedListener {
        void onBitmapChanged(long bitmapCounter, int pageNumber, Bitmap bitmap);
    }

    public void setOnBitmapChangedListener(OnBitmapChangedListener listener) {
        onBitmapChangedListener = listener;
    }

    /**
     * Receives false while a render is pending or the notebook is missing. It receives true once
     * the thumbnail is ready.
     */
    public interface OnStatusChangedListener {
        void onStatusChanged(boolean upToDate);
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        onStatusChangedListener = listener;
    }

    /**
     * Lets several views share one lock, so that their custom pattern draws on a JavaScriptCanvas
     * do not overlap.
     */
    public void setCustomPaperLock(Object customPaperLock) {
        this.customPaperLock = customPaperLock;
    }

    /**
     * Not copied; the view draws whatever this bitmap holds, as long as it is not recycled.
     */
    public void setImageBitmap(Bitmap image) {
        imageBitmap = image;
    }

    /**
     * Records the ruled or checkered lines into a Picture of the given size. Lines sit every
     * spacing pixels, starting half a spacing in. Gaps are left where the page label sits in the
     * top-left and bottom-left corners. With paperWidth 300 and paperScale 1, spacing = 300/150 +
     * 300/25 = 2 + 12 = 14 px, so lines fall at 7, 21, 35 and so on.
     */
    private Picture drawStandardPaperPattern(int page, int paperWidth, int paperHeight, float paperScale, boolean checkered) {
        Picture standardOrCustomPatternPicture = new Picture();
        Canvas canvas = standardOrCustomPatternPicture.beginRecording(paperWidth, paperHeight);
        final float frame;
        final float spacing               = paperWidth / 150f + paperWidth / 25f * paperScale;
        // Locale.ENGLISH keeps the digits in the label independent of the device locale.
        final String line                 = String.format(Locale.ENGLISH, pageFormat, page);
        // Text size is one fiftieth of the width, for example 6 px for a 300 px wide pattern. The
        // font metrics read next depend on it.
        patternColor.setTextSize(paperWidth / 50f);
        final Paint.FontMetrics fontMetrics      = patternColor.getFontMetrics();
        final float x2                    = patternColor.measureText(line);
        // The margin is 2% of the shorter side. At 300 by 400, width/height is below 1, so the
        // margin is 0.02 * 300 = 6 px.
        if (paperWidth / (float)paperHeight < 1.0f) frame = 0.02f * paperWidth; else frame = 0.02f * paperHeight;
        // x1 is the right end of the label gap, 10% wider than the label text. y2 is the bottom of
        // the top label band, and y1 to y3 spans the bottom label band.
        final float x1                    = frame + x2 * 1.1f;
        final float y2                    = frame + fontMetrics.descent - fontMetrics.ascent;
        final float y1                    = paperHeight - frame + fontMetrics.ascent;
        final float y3                    = paperHeight - frame + fontMetrics.descent;
        float h;
        for (h = spacing / 2; h < paperHeight; h += spacing) {
            // A line is drawn across the full width when labels are off or when it lies outside
            // both label bands. Otherwise it is split into a stub from 1 to frame and the rest
            // from x1, leaving room for the label.
            if (!showPageInPattern || h < frame || (h > y2 && h < y1) || h > y3) {
                canvas.drawLine(1, h, paperWidth - 1, h, patternColor);
            } else {
                canvas.drawLine(1, h, frame, h, patternColor);
                canvas.drawLine(x1, h, paperWidth - 1, h, patternColor);
            }
        }
        if (checkered) {
            float w;
            for (w = spacing / 2; w < paperWidth; w += spacing) {
                // Vertical lines between frame and x1 stop short of the top band (frame to y2) and
                // the bottom band (y1 to y3). Lines outside that range run the full height.
                if (!showPageInPattern || w < frame || w > x1) {
                    canvas.drawLine(w, 1, w, paperHeight - 1, patternColor);
                } else {
                    canvas.drawLine(w,  1, w, frame,  patternColor);
                    canvas.drawLine(w, y2, w, y1,     patternColor);
                    canvas.drawLine(w, y3, w, paperHeight - 1, patternColor);
                }
            }
        }
        if (showPageInPattern) {
            // patternColor is shared with the line drawing and with custom patterns. It switches
            // to FILL for the text and must go back to STROKE afterwards.
            patternColor.setStyle(Paint.Style.FILL);
            // The top label's baseline sits one ascent below the margin. The bottom label's
            // baseline sits one margin above the bottom edge. Both are raised by 10% of the text
            // height.
            canvas.drawText(line, frame + x2 * 0.05f,  frame - fontMetrics.ascent - (fontMetrics.descent - fontMetrics.ascent) * 0.1f,     patternColor);
            canvas.drawText(line, frame + x2 * 0.05f, paperHeight - frame - (fontMetrics.descent - fontMetrics.ascent) * 0.1f, patternColor);
            patternColor.setStyle(Paint.Style.STROKE);
        }

        standardOrCustomPatternPicture.endRecording();

        return standardOrCustomPatternPicture;
    }

    /**
     * Has the shared JavaScriptCanvas draw a custom pattern into a Picture. It first polls every
     * 20 ms until the script has started, asking for an abort on each poll after the hundredth.
     * Then, holding customPaperLock, it starts a draw event and waits the same way for the event
     * to end. It returns null if there is no canvas, if a draw event is already running, or if
     * drawing was aborted.
     */
    private Picture drawCustomPaperPattern(JavaScriptCanvas javaScriptCanvas, int numberOfPages, int page, long pageCreationDate, UUID pageUUID, int paperWidth, int paperHeight, float paperScale, String notebookPath, String notebookBaseName, long notebookCreationDate, UUID notebookUUID, String pageKeywords) {
        int i;

        if ((javaScriptCanvas == null) || javaScriptCanvas.isAborted(javaScriptCanvasKey) || javaScriptCanvas.isDrawEvent(javaScriptCanvasKey)) return null;

        i = 0;
        // The wait ends as soon as the script has started or the canvas reports that it was
        // aborted. From the hundred-and-first poll on, roughly two seconds in, abortDrawing is
        // called on every pass.
        while (!javaScriptCanvas.hasScriptStarted(javaScriptCanvasKey) && !javaScriptCanvas.isAborted(javaScriptCanvasKey)) {
            try { Thread.sleep(20L); } catch (InterruptedException ignored) {}
            if (++i > 100) {
                javaScriptCanvas.abortDrawing(javaScriptCanvasKey);
            }
        }

        if (!javaScriptCanvas.hasScriptStarted(javaScriptCanvasKey) || javaScriptCanvas.isAborted(javaScriptCanvasKey) || javaScriptCanvas.isDrawEvent(javaScriptCanvasKey)) return null;

        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(paperWidth, paperHeight);
        // Holding the lock keeps views that share the same lock object from running draw events on
        // the canvas at the same time.
        synchronized (customPaperLock) {
            javaScriptCanvas.drawEvent(javaScriptCanvasKey);
            javaScriptCanvas.setUpAsPaperPattern(javaScriptCanvasKey, canvas, numberOfPages, page, pageCreationDate, pageUUID, 0, 0, paperWidth, paperHeight, paperScale, notebookPath, notebookBaseName, notebookCreationDate, notebookUUID, pageKeywords, 1, patternColor);
            try { Thread.sleep(20L); } catch (InterruptedException ignored) {}
            i = 0;
            // Waits while the draw event set up above is still running, with the same two-second
            // abort rule as before.
            while (!javaScriptCanvas.isAborted(javaScriptCanvasKey) && javaScriptCanvas.isDrawEvent(javaScriptCanvasKey)) {
                try { Thread.sleep(20L); } catch (InterruptedException ignored) {}
                if (++i > 100) {
                    javaScriptCanvas.abortDrawing(javaScriptCanvasKey);
                }
            }
        }
        // Recording is closed even after an abort. The finished picture is then dropped if the
        // canvas reports aborted.
        picture.endRecording();

        if (javaScriptCanvas.isAborted(javaScriptCanvasKey)) return null;

        return picture;
    }

    /**
     * Composes one page at full paper size and scales the result into bitmapMixed. bitmap[0]
     * collects the result, and bitmap[1] is scratch space for each layer. Layers are drawn from 1
     * upward. The text and its boxes are drawn just before the layer whose number equals
     * textLayer, or after all layers when textLayer is numberOfLayers + 1. Returns false if either
     * scratch bitmap cannot be allocated or if bitmapMixed is null or recycled.
     */
    private boolean drawPage(Bitmap bitmapMixed, Notebook notebook, int page) {
        android.graphics.Rect notebookDocumentRect;
        boolean success = false;
        Bitmap[] bitmap = new Bitmap[] {null, null};
        try {
            bitmap[0] = Bitmap.createBitmap(notebook.getPaperWidth(), notebook.getPaperHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            // Ignored
        }
        try {
            bitmap[1] = Bitmap.createBitmap(notebook.getPaperWidth(), notebook.getPaperHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            // Ignored
        }

        // If only one allocation succeeded, that bitmap is freed before returning, so a partial
        // allocation does not keep memory.
        if ((bitmap[0] == null) || (bitmap[1] == null)) {
            if (bitmap[0] != null) if (!bitmap[0].isRecycled()) bitmap[0].recycle();
            if (bitmap[1] != null) if (!bitmap[1].isRecycled()) bitmap[1].recycle();
            bitmap[0] = null;
            bitmap[1] = null;
            return false;
        }

        Canvas canvasMixed;
        int paperWidth     = notebook.getPaperWidth();
        int paperHeight    = notebook.getPaperHeight();
        int numberOfLayers = notebook.getNumberOfLayers();
        int textLayer      = notebook.getTextLayer();

        notebookDocumentRect = new android.graphics.Rect(0, 0, notebook.getPaperWidth(), notebook.getPaperHeight());

        canvasMixed = new Canvas(bitmap[0]);
        // Starts from transparent, so uncovered areas let the paper and pattern show through in
        // onDraw.
        canvasMixed.drawPaint(clearColor);

        // Add content to canvasMixed.
        for (int i = 1; i <= numberOfLayers; i++) {
            // Text goes in before this layer's bitmap, so the layer's strokes cover the text.
            if (textLayer == i) {
                String text = notebook.readTextFromFileNoSnack(page);
                if ((text != null) && !text.isEmpty()) {
                    List<CompactCharacterStyle> characterStyles = notebook.readStyleFromFileNoSnack(page);
                    // textViewInitialItalic adds italic through the character styles for font
                    // families whose typeface style was left non-italic.
                    Editable spannableString = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(text), textViewInitialItalic, characterStyles, true);
                    // Adds link spans with the editor's pattern and filters, so links look the
                    // same as in the editor.
                    if (spannableString.length() > 0) Linkify.addLinks(spannableString, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
                    // save and restore keep the canvas state unchanged even when drawing the text
                    // view throws.
                    canvasMixed.save();
                    try {
                        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
                        textView.draw(canvasMixed);

                    } catch (Exception | Error exception) {
                        // Ignored
                    }
                    canvasMixed.restore();
                }
                // Text boxes are numbered from 1. Reading stops at the first number whose text is
                // null. Empty text skips drawing but moves on to the next number. For example, if
                // boxes 1 and 2 exist and 3 returns null, both boxes are drawn and the loop ends.
                int layerBox = 1;
                while (layerBox > 0) {
                    text = notebook.readTextFromFileNoSnack(page, layerBox);
                    if (text != null) {
                        if (!text.isEmpty()) {
                            List<CompactCharacterStyle> characterStyles = notebook.readStyleFromFileNoSnack(page, layerBox);
                            Editable spannableString = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(text), textViewInitialItalic, characterStyles, true);
                            if (spannableString.length() > 0) Linkify.addLinks(spannableString, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
                            float[] box = notebook.readBoxFromFileNoSnack(page, layerBox);
                            if (box != null) {
                                // Stored box values are fractions of the paper size. With a
                                // paperWidth of 1000 and box[0] = 0.1, the left padding is 100 px.
                                textView2.setPadding((int)(paperWidth * box[0]), (int)(paperHeight * box[1]), (int)(paperWidth * box[2]), (int)(paperHeight * box[3]));
                            } else {
                                textView2.setPadding(textViewPaddingLeft, textViewPaddingTop, textViewPaddingRight, textViewPaddingBottom);
                            }
                            canvasMixed.save();
                            try {
                                textView2.setText(spannableString, TextView.BufferType.SPANNABLE);
                                textView2.draw(canvasMixed);

                            } catch (Exception | Error exception) {
                                // Ignored
                            }
                            canvasMixed.restore();
                        }
                        layerBox++;
                    } else layerBox = -1;
                }
            }
            // Each layer is read into the scratch bitmap and drawn over the composition. A null
            // source rectangle means the whole bitmap is used.
            notebook.readBitmapFromFile(bitmap[1], page, i, true);
            canvasMixed.drawBitmap(bitmap[1], null, notebookDocumentRect, null);
        }
        // A text layer numbered one past the last layer puts the text and its boxes above every
        // layer.
        if (textLayer == numberOfLayers + 1) {
            String text = notebook.readTextFromFileNoSnack(page);
            if ((text != null) && !text.isEmpty()) {
                List<CompactCharacterStyle> characterStyles = notebook.readStyleFromFileNoSnack(page);
                Editable spannableString = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(text), textViewInitialItalic, characterStyles, true);
                if (spannableString.length() > 0) Linkify.addLinks(spannableString, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
                canvasMixed.save();
                try {
                    textView.setText(spannableString, TextView.BufferType.SPANNABLE);
                    textView.draw(canvasMixed);

                } catch (Exception | Error exception) {
                    // Ignored
                }
                canvasMixed.restore();
            }
            int layerBox = 1;
            while (layerBox > 0) {
                text = notebook.readTextFromFileNoSnack(page, layerBox);
                if (text != null) {
                    if (!text.isEmpty()) {
                        List<CompactCharacterStyle> characterStyles = notebook.readStyleFromFileNoSnack(page, layerBox);
                        Editable spannableString = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(text), textViewInitialItalic, characterStyles, true);
                        if (spannableString.length() > 0) Linkify.addLinks(spannableString, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
                        float[] box = notebook.readBoxFromFileNoSnack(page, layerBox);
                        if (box != null) {
                            textView2.setPadding((int) (paperWidth * box[0]), (int) (paperHeight * box[1]), (int) (paperWidth * box[2]), (int) (paperHeight * box[3]));
                        } else {
                            textView2.setPadding(textViewPaddingLeft, textViewPaddingTop, textViewPaddingRight, textViewPaddingBottom);
                        }
                        canvasMixed.save();
                        try {
                            textView2.setText(spannableString, TextView.BufferType.SPANNABLE);
                            textView2.draw(canvasMixed);

                        } catch (Exception | Error exception) {
                            // Ignored
                        }
                        canvasMixed.restore();
                    }
                    layerBox++;
                } else layerBox = -1;
            }
        }

        // Draw the combined page into the given bitmap.
        if ((bitmapMixed != null) && !bitmapMixed.isRecycled()) {
            Canvas resultCanvas = new Canvas(bitmapMixed);
            resultCanvas.drawPaint(clearColor);
            // Scales the paper-sized composition down to the thumbnail size, with dithering and
            // filtering.
            resultCanvas.drawBitmap(bitmap[0], null, bitmapRect, bitmapFilterDither);
            success = true;
        }

        // Both temporary bitmaps are freed on every path that reaches here, whatever the result.
        if (bitmap[0] != null) if (!bitmap[0].isRecycled()) bitmap[0].recycle();
        if (bitmap[1] != null) if (!bitmap[1].isRecycled()) bitmap[1].recycle();
        bitmap[0] = null;
        bitmap[1] = null;

        return success;
    }

    /**
     * Shows the page of notebookOverviewKeep. bitmapKeep, when live, is copied in at once and
     * counts as current. Paper colors, pattern stroke and text view settings are then taken from
     * the notebook or the preferences. If the pattern picture or the thumbnail is still missing,
     * an AsyncTask is started to produce them. bitmapCounterKeep is only passed back through
     * onBitmapChanged.
     */
    public void setNotebookOverview(final NotebookOverview notebookOverviewKeep, final JavaScriptCanvas javaScriptCanvasKeep, Bitmap bitmapKeep, long bitmapCounterKeep) {
        // Raising the counter first makes any running task from an earlier call treat its work as
        // stale.
        notebookOverviewCounter++;
        // Allocated only on the first call, at the size from setWidthAndHeight. If memory runs out
        // it stays null, and no thumbnail render is started.
        if (bitmap == null) {
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError error) {
                bitmap = null;
            }
        }

        notebookOverview = notebookOverviewKeep;
        final Notebook notebookKeep;
        if (notebookOverviewKeep != null) notebookKeep = notebookOverviewKeep.getNotebook(); else notebookKeep = null;

        // Without an overview or a notebook, nothing is rendered. The status becomes not up to
        // date, and onDraw shows the plain gray background when the overview is null.
        if ((notebookOverviewKeep == null) || (notebookKeep == null)) {
            if (onStatusChangedListener != null) onStatusChangedListener.onStatusChanged(false);
            invalidate();

        } else {
            int paperWidth   = notebookKeep.getPaperWidth();
            int paperHeight  = notebookKeep.getPaperHeight();
            paperPattern = notebookKeep.getPaperPattern();
            int paperColorInt = notebookKeep.getPaperColor();
            paperColor.setColor(paperColorInt);
            paperGrayedColor.setColor(ColorTools.blendRGBFullAlpha(LectureNotes.getColor(context, LectureNotesPrefs.getUseDarkTheme(context) ? R.color.theme_black_background : R.color.theme_gray_background), paperColorInt));
            patternColor.setColor(notebookKeep.getPatternColor());
            // The pattern is recorded at thumbnail size, so the stroke width is scaled to match. A
            // 300 px thumbnail of 1500 px paper gives 300 / 1500 = 0.2 px.
            patternColor.setStrokeWidth((float) width / paperWidth);
            // On dark paper, the frame, the page number outline and the tag outline switch to
            // their light variants, so they stay visible.
            pageFrame.setColor(LectureNotes.getColor(context, ColorTools.isColorDark(paperColorInt) ? R.color.notebookoverview_page_frame_light : R.color.notebookoverview_page_frame_dark));
            pageBackgroundColor.setColor(LectureNotes.getColor(context, ColorTools.isColorDark(paperColorInt) ? R.color.notebookoverview_page_background_light : R.color.notebookoverview_page_background_dark));
            tagBackgroundDrawable = LectureNotes.getDrawable(context, ColorTools.isColorDark(paperColorInt) ? R.drawable.ic_menu_tagger : R.drawable.ic_menu_tagger_dark);

            ViewGroup.LayoutParams textViewLayoutParams;

            // Both text views are laid out at full paper size, because drawPage draws text onto a
            // paper-sized canvas before scaling.
            textViewLayoutParams = new ViewGroup.LayoutParams(paperWidth, paperHeight);
            textView.setLayoutParams(textViewLayoutParams);
            textView.layout(0, 0, paperWidth, paperHeight);
            textViewLayoutParams = new ViewGroup.LayoutParams(paperWidth, paperHeight);
            textView2.setLayoutParams(textViewLayoutParams);
            textView2.layout(0, 0, paperWidth, paperHeight);
            textView.setHorizontallyScrolling(false);
            textView2.setHorizontallyScrolling(false);

            boolean useCustomSettings = notebookKeep.getTextLayerSettings();

            // Font size is scaled by paperHeight / 3528. A paperHeight of 1764 with a font size of
            // 40 gives 0.5 * 40 = 20 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (paperHeight / 3528f) * (useCustomSettings ? notebookKeep.getTextLayerFontSize() : LectureNotesPrefs.getTextLayerFontSize(context)));
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (paperHeight / 3528f) * (useCustomSettings ? notebookKeep.getTextLayerFontSize() : LectureNotesPrefs.getTextLayerFontSize(context)));
            // Margins are fractions of the paper size. With a paperWidth of 1000 and a left margin
            // of 0.05, the padding is 50 px.
            textViewPaddingLeft = (int)(paperWidth * (useCustomSettings ? notebookKeep.getTextLayerLeftMargin() : LectureNotesPrefs.getTextLayerLeftMargin(context)));
            textViewPaddingTop = (int)(paperHeight * (useCustomSettings ? notebookKeep.getTextLayerTopMargin() : LectureNotesPrefs.getTextLayerTopMargin(context)));
            textViewPaddingRight = (int)(paperWidth * (useCustomSettings ? notebookKeep.getTextLayerRightMargin() : LectureNotesPrefs.getTextLayerRightMargin(context)));
            textViewPaddingBottom = (int)(paperHeight * (useCustomSettings ? notebookKeep.getTextLayerBottomMargin() : LectureNotesPrefs.getTextLayerBottomMargin(context)));
            textView.setPadding(textViewPaddingLeft, textViewPaddingTop, textViewPaddingRight, textViewPaddingBottom);
            textView.setTextColor((useCustomSettings ? notebookKeep.getTextLayerFontColor() : LectureNotesPrefs.getTextLayerFontColor(context)));
            textView2.setTextColor((useCustomSettings ? notebookKeep.getTextLayerFontColor() : LectureNotesPrefs.getTextLayerFontColor(context)));
            Typeface tempTT;
            // Serif and Monospace map to their system typefaces. Every other family falls back to
            // sans-serif.
            switch (useCustomSettings ? notebookKeep.getTextLayerFontFamily() : LectureNotesPrefs.getTextLayerFontFamily(context)) {
                case Serif:
                    tempTT = Typeface.SERIF;
                    break;
                case Monospace:
                    tempTT = Typeface.MONOSPACE;
                    break;
                default:
                    tempTT = Typeface.SANS_SERIF;
                    break;
            }
            textViewInitialItalic = false;
            int typefaceStyle;
            switch (useCustomSettings ? notebookKeep.getTextLayerFontStyle() : LectureNotesPrefs.getTextLayerFontStyle(context)) {
                case Bold:
                    typefaceStyle = Typeface.BOLD;
                    break;
                case Italic:
                    // For sans-serif and monospace, italic is applied through the character styles
                    // (textViewInitialItalic), not through the typeface style. Serif uses the
                    // ITALIC style directly.
                    if (tempTT.equals(Typeface.SANS_SERIF) || tempTT.equals(Typeface.MONOSPACE)) {
                        textViewInitialItalic = true;
                        typefaceStyle = Typeface.NORMAL;
                    } else {
                        typefaceStyle = Typeface.ITALIC;
                    }
                    break;
                case BoldItalic:
                    if (tempTT.equals(Typeface.SANS_SERIF) || tempTT.equals(Typeface.MONOSPACE)) {
                        textViewInitialItalic = true;
                        typefaceStyle = Typeface.BOLD;
                    } else {
                        typefaceStyle = Typeface.BOLD_ITALIC;
                    }
                    break;
                default:
                    typefaceStyle = Typeface.NORMAL;
                    break;
            }
            textView.setTypeface(Typeface.create(tempTT, typefaceStyle));
            textView2.setTypeface(Typeface.create(tempTT, typefaceStyle));

            // Synchronized with the render task and destroy, which also write and recycle the
            // bitmap.
            synchronized (this) {
            // The kept bitmap is shown at once. Setting bitmapCounter to the current counter marks
            // the thumbnail as ready, so no thumbnail render is needed.
            if ((bitmap != null) && !bitmap.isRecycled() && (bitmapKeep != null) && !bitmapKeep.isRecycled()) try {
                Canvas bitmapCanvas = new Canvas(bitmap);
                bitmapCanvas.drawPaint(clearColor);
                if (!bitmapKeep.isRecycled()) {
                    bitmapCanvas.drawBitmap(bitmapKeep, null, bitmapRect, null);
                }
                notebookOverviewFullDrawn = false;
                bitmapCounter = notebookOverviewCounter;

            } catch (Exception | Error exception) {
                // Ignored
            }
            }

            // A picture is needed only for Ruled, Checkered and Custom patterns, and only while
            // none is stored on the overview.
            final boolean standardOrCustomPatternPictureIsNotValid = (((paperPattern == Notebook.PaperPattern.Ruled) || (paperPattern == Notebook.PaperPattern.Checkered) || (paperPattern == Notebook.PaperPattern.Custom)) && (notebookOverviewKeep.getStandardOrCustomPatternPicture() == null));
            // The thumbnail is stale when no kept bitmap was copied. A missing or recycled view
            // bitmap does not count as stale, so no render is started for it.
            final boolean bitmapIsNotYetValid                       = ((bitmapCounter != notebookOverviewCounter) && (bitmap != null) && !bitmap.isRecycled());

            // With both parts ready, no task is needed. The status then reflects whether a live
            // bitmap exists.
            if (!standardOrCustomPatternPictureIsNotValid && !bitmapIsNotYetValid) {
                if (onStatusChangedListener != null) {
                    onStatusChangedListener.onStatusChanged((bitmap != null) && !bitmap.isRecycled());
                }
                invalidate();

            } else {
                if (onStatusChangedListener != null) onStatusChangedListener.onStatusChanged(false);
                invalidate();

                // Runs off the UI thread with the counter value that was current when it started.
                // It checks that value against the field before starting and again before reading
                // or drawing the page. A newer request or a destroy call therefore makes it skip
                // its work and still return true.
                class RenderPictureAndReadBitmap extends AsyncTask<Long, Void, Boolean> {
                    @Override
                    public Boolean doInBackground(Long... params) {
                        final long notebookOverviewCounter2_ = params[0];
                        boolean success = true;

                        if (notebookOverviewCounter2_ == notebookOverviewCounter) {
                            int page = notebookOverviewKeep.getPage();
                            Notebook.PaperPattern paperPattern = notebookKeep.getPaperPattern();

                            if (standardOrCustomPatternPictureIsNotValid) {
                                // An empty placeholder picture is stored first. It stays in place
                                // if the custom pattern cannot be drawn.
                                notebookOverviewKeep.setStandardOrCustomPatternPicture(new Picture());
                                Picture standardOrCustomPatternPicture = null;
                                if ((paperPattern == Notebook.PaperPattern.Ruled) || (paperPattern == Notebook.PaperPattern.Checkered)) {
                                    // Recorded at thumbnail size (width by height), not at paper
                                    // size. onDraw then draws it stretched to the view.
                                    standardOrCustomPatternPicture = drawStandardPaperPattern(page, width, height, notebookKeep.getPaperScale(), paperPattern == Notebook.PaperPattern.Checkered);
                                    notebookOverviewKeep.setStandardOrCustomPatternPicture(standardOrCustomPatternPicture);
                                } else
                                if ((paperPattern == Notebook.PaperPattern.Custom) && (javaScriptCanvasKeep != null) && (customPaperLock != null)) {
                                    try {
                                        standardOrCustomPatternPicture = drawCustomPaperPattern(javaScriptCanvasKeep, notebookKeep.getNumberOfPages(), page, notebookKeep.getCreationDate(page), notebookKeep.getUUID(page), width, height, notebookKeep.getPaperScale(), notebookKeep.getPath(), notebookKeep.getBaseName(), notebookKeep.getCreationDate(), notebookKeep.getUUID(), notebookKeep.readKeywordsFromFileNoSnack(page));
                                    } catch (Exception | Error exception) {
                                        standardOrCustomPatternPicture = null;
                                    }
                                    if (standardOrCustomPatternPicture != null) {
                                        // Writes the custom pattern to a bitmap file once, while
                                        // the overview flags it as needed, and only on API 19 and
                                        // later.
                                        if (Build.VERSION.SDK_INT >= 19) {  // Build.VERSION_CODES.KITKAT
                                            try {
                                                if (notebookOverviewKeep.getCustomPaperPictureNeedsToBeWritten()) {
                                                    notebookKeep.writeCustomPaperPictureToBitmapFile(standardOrCustomPatternPicture, page);
                                                    notebookOverviewKeep.setCustomPaperPictureNeedsToBeWritten(false);
                                                }
                                            } catch (Exception | Error exception) {
                                                // Ignored.
                                            }
                                        }
                                        notebookOverviewKeep.setStandardOrCustomPatternPicture(standardOrCustomPatternPicture);
                                    }
                                }
                            }

                            if (bitmapIsNotYetValid) {
                                Bitmap bitmapResult = null;
                                try {
                                    // A separate bitmap is rendered first, so the view's bitmap is
                                    // not changed while onDraw may be using it.
                                    bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                } catch (OutOfMemoryError error) {
                                    bitmapResult = null;
                                }
                                if (bitmapResult != null) {
                                    if (notebookOverviewCounter2_ == notebookOverviewCounter) {
                                        boolean drawOK = false;
                                        try {
                                            // The cached thumbnail is tried first. On failure the
                                            // page is composed from its layers, and the result is
                                            // written back as the new cache.
                                            drawOK = notebookKeep.readThumbnailBitmapFromFile(bitmapResult, page);
                                        } catch (Exception | Error exception) {
                                            // Ignored
                                        }
                                        if (!drawOK) {
                                            drawOK = false;
                                            try {
                                                drawOK = drawPage(bitmapResult, notebookKeep, page);
                                            } catch (Exception | Error exception) {
                                                // Ignored
                                            }
                                            if (drawOK) try {
                                                notebookKeep.writeThumbnailBitmapToFile(bitmapResult, page);
                                            } catch (Exception | Error exception) {
                                                // Ignored
                                            }
                                        }
                                        if (drawOK) {
                                            // The listener sees the result before it is copied
                                            // into the view and recycled below.
                                            if (onBitmapChangedListener != null) onBitmapChangedListener.onBitmapChanged(bitmapCounterKeep, page, bitmapResult);
                                            synchronized (NotebookOverviewView.this) {
                                            // The copy happens only if no newer request arrived
                                            // while rendering. Setting bitmapCounter is what makes
                                            // onDraw show it.
                                            if ((notebookOverviewCounter2_ == notebookOverviewCounter) && (bitmap != null) && !bitmap.isRecycled()) {
                                                try {
                                                    Canvas bitmapCanvas = new Canvas(bitmap);
                                                    bitmapCanvas.drawPaint(clearColor);
                                                    bitmapCanvas.drawBitmap(bitmapResult, null, bitmapRect, null);

                                                    notebookOverviewFullDrawn = false;
                                                    bitmapCounter = notebookOverviewCounter2_;
                                                    success = true;

                                                } catch (Exception | Error exception) {
                                                    // Ignored
                                                }
                                            }
                                            }
                                        }

                                    } else success = true;
                                    // The temporary result is freed in every case where it was
                                    // allocated, whether or not it was copied.
                                    bitmapResult.recycle();
                                    bitmapResult = null;
                                } else success = false;
                            } else success = true;
                        } else success = true;

                        return success;
                    }
                    @Override
                    public void onPostExecute(Boolean success) {
                        // Runs on the UI thread. When the condition holds, including the view's
                        // bitmap carrying the current counter, listeners learn the tile is up to
                        // date and the view redraws.
                        if (
                                (
                                        (paperPattern != Notebook.PaperPattern.Ruled) ||
                                                (paperPattern != Notebook.PaperPattern.Checkered) ||
                                                (paperPattern != Notebook.PaperPattern.Custom) ||
                                                (notebookOverview.getStandardOrCustomPatternPicture() != null))
                                        &&
                                        (bitmap != null) && !bitmap.isRecycled() && (bitmapCounter == notebookOverviewCounter)
                        ) {
                            if (onStatusChangedListener != null) onStatusChangedListener.onStatusChanged(true);
                            invalidate();
                        }
                    }
                }
                RenderPictureAndReadBitmap renderPictureAndReadBitmap = new RenderPictureAndReadBitmap();
                // Passes the counter as it is now. A later setNotebookOverview or destroy call
                // makes this task stale.
                renderPictureAndReadBitmap.execute(notebookOverviewCounter);
            }
        }
    }

    /**
     * Enables highlighting while pressed. Nothing here turns it off again.
     */
    public void highlightWhenPressed() {
        highlightWhenPressed = true;
    }

    /**
     * Shows the highlight for 100 ms. This view and parentKeep are invalidated both when it turns
     * on and when the posted runnable turns it off.
     */
    public void flashHighlight(final View parentKeep) {
        flashHighlight = true;
        invalidate();
        parentKeep.invalidate();
        parentKeep.postDelayed(new Runnable() {
            @Override
            public void run() {
                flashHighlight = false;
                invalidate();
                parentKeep.invalidate();
            }
        }, 100L);
    }

    /**
     * Raising the counter makes any running task drop its result. Recycling happens under the same
     * lock the task uses when it copies into the bitmap.
     */
    public void destroy() {
        notebookOverviewCounter++;
        synchronized (this) {
        try {
            if (bitmap != null) if (!bitmap.isRecycled()) bitmap.recycle();
        } catch (Exception | Error exception) {
            // Ignored.
        }
        bitmap = null;
        }
        imageBitmap = null;
    }

    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh) {
        int size = Math.min(w, h);
        int highlightColor = highlightGradient.getColor();
        int highlightColorTransparent = ColorTools.setAlpha(highlightColor, ColorTools.getAlpha(highlightColor) / 8);

        linearGradientLeft     = new LinearGradient(0, 0, size, 0, highlightColor, highlightColorTransparent, Shader.TileMode.CLAMP);
        linearGradientRight    = new LinearGradient(w, 0, w - size, 0, highlightColor, highlightColorTransparent, Shader.TileMode.CLAMP);
        linearGradientTop      = new LinearGradient(0, 0, 0, size, highlightColor, highlightColorTransparent, Shader.TileMode.CLAMP);
        linearGradientBottom   = new LinearGradient(0, h, 0, h - size, highlightColor, highlightColorTransparent, Shader.TileMode.CLAMP);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Without an overview, only the gray background is shown.
        if (notebookOverview == null) {
            canvas.drawPaint(background);
            return;
        }

        int displayWidth = getWidth() & 268435455;
        int displayHeight = getHeight() & 268435455;
        rect.set(0, 0, displayWidth, displayHeight);
        boolean success = false;
        boolean invalidate = false;

        // Check whether the clip rectangle covers enough of the view to draw it fully if it has not been fully drawn yet.
        if (!notebookOverviewFullDrawn) {
            // Until a full draw has happened, parts are drawn only when the clip spans the middle
            // 80% of the view in at least one direction, or when getClipBounds reports an empty
            // clip. For a view 200 px wide, that means left below 20 and right above 180.
            boolean needInvalidation = !canvas.getClipBounds(notebookOverviewClipRect);
            if (!needInvalidation) {
                needInvalidation = ((notebookOverviewClipRect.left < displayWidth / 10) && (notebookOverviewClipRect.right > displayWidth * 9 / 10)) || ((notebookOverviewClipRect.top < displayHeight / 10) && (notebookOverviewClipRect.bottom > displayHeight * 9 / 10));
            }
            invalidate |= needInvalidation;
        }


        // Draw background.
        canvas.drawPaint(paperColor);

        // Draw pattern.
        success = true;
        // The pattern is drawn only after a full draw or when this draw passes the clip check.
        // Otherwise another draw is scheduled, and the tile is grayed this time.
        if ((paperPattern == Notebook.PaperPattern.Ruled) || (paperPattern == Notebook.PaperPattern.Checkered) || (paperPattern == Notebook.PaperPattern.Custom)) {
            Picture pagePatternPicture = notebookOverview.getStandardOrCustomPatternPicture();
            if (pagePatternPicture == null) {
                success = false;
            } else if ((notebookOverviewFullDrawn) || (invalidate)) {
                try {
                    canvas.drawPicture(pagePatternPicture, rect);
                } catch (Exception | Error exception) {
                    // Ignored.
                }
            } else {
                success = false;
                invalidate();
            }
        } else if (paperPattern == Notebook.PaperPattern.Image) {
            // Draw image
            if ((imageBitmap == null) || imageBitmap.isRecycled())  success = false; else {
                if ((notebookOverviewFullDrawn) || (invalidate)) {
                    try {
                        if ((width != displayWidth) || (height != displayHeight))
                            canvas.drawBitmap(imageBitmap, null, rect, bitmapFilterDither);
                        else canvas.drawBitmap(imageBitmap, null, rect, null);
                    } catch (Exception | Error exception) {
                        // Ignored.
                    }
                } else {
                    success = false;
                    invalidate();
                }
            }
        }

        // Draw bitmap thumbnail.
        if (success && (bitmapCounter == notebookOverviewCounter)) {
            if ((bitmap == null) || bitmap.isRecycled()) success = false; else {
                if ((notebookOverviewFullDrawn) || (invalidate)) {
                    try {
                        if ((width != displayWidth) || (height != displayHeight)) {
                            canvas.drawBitmap(bitmap, null, rect, bitmapFilterDither);
                        } else {
                            canvas.drawBitmap(bitmap, null, rect, null);
                        }
                    } catch (Exception | Error exception) {
                        // Ignored.
                    }
                } else {
                    success = false;
                    invalidate();
                }
            }
        } else success = false;

        // Update information that notebookOverview has been fully drawn.
        if (success) notebookOverviewFullDrawn |= invalidate; else canvas.drawPaint(paperGrayedColor);


        // Draw gradients if highlighted.
        if (notebookOverview.isHighlightedLeft() && (linearGradientLeft != null)) {
            highlightGradient.setShader(linearGradientLeft);
            canvas.drawPaint(highlightLighten);
            canvas.drawPaint(highlightGradient);
        } else if (notebookOverview.isHighlightedRight() && (linearGradientRight != null)) {
            highlightGradient.setShader(linearGradientRight);
            canvas.drawPaint(highlightLighten);
            canvas.drawPaint(highlightGradient);
        } else if (notebookOverview.isHighlightedTop() && (linearGradientTop != null)) {
            highlightGradient.setShader(linearGradientTop);
            canvas.drawPaint(highlightLighten);
            canvas.drawPaint(highlightGradient);
        } else if (notebookOverview.isHighlightedBottom() && (linearGradientBottom != null)) {
            highlightGradient.setShader(linearGradientBottom);
            canvas.drawPaint(highlightLighten);
            canvas.drawPaint(highlightGradient);
        }

        // Draw tag(s).
        if (notebookOverview.isTagged()) {
            try {
                for (int i = -3; i <= 3; i++) {
                    tagBackgroundDrawable.setBounds(
                            displayWidth - (int)(screenDensityScale * (markerSizeDialogSize + 3f + i)),
                            displayHeight - (int)(screenDensityScale * (markerSizeDialogSize + 3f + ((i < 0) ? (i + 3f) : (3f - i)))),
                            displayWidth - (int)(screenDensityScale * (i + 3f)),
                            displayHeight - (int)(screenDensityScale * (((i < 0) ? (i + 3f) : (3f - i)) + 3f))
                    );
                    tagBackgroundDrawable.draw(canvas);
                    // At i = -3 and 3 the vertical offset is 0, so the second copy would land on
                    // the first and is skipped.
                    if ((i != -3) && (i != 3)) {
                        tagBackgroundDrawable.setBounds(
                                displayWidth - (int)(screenDensityScale * (markerSizeDialogSize + 3f + i)),
                                displayHeight - (int)(screenDensityScale * (markerSizeDialogSize + 3f - ((i < 0) ? (i + 3f) : (3f - i)))),
                                displayWidth - (int)(screenDensityScale * (i + 3f)),
                                displayHeight - (int)(screenDensityScale * (3f - ((i < 0) ? (i + 3f) : (3f - i))))
                        );
                        tagBackgroundDrawable.draw(canvas);
                    }
                }
                tagDrawable.setBounds(
                        displayWidth - (int)(screenDensityScale * (markerSizeDialogSize + 3f)),
                        displayHeight - (int)(screenDensityScale * (markerSizeDialogSize + 3f)),
                        displayWidth - (int)(screenDensityScale * 3f),
                        displayHeight - (int)(screenDensityScale * 3f)
                );
                tagDrawable.draw(canvas);
            } catch (Exception | Error exception) {
                // Ignored
            }
        }

        // Draw page number.
        final String pageNumber = Integer.toString(notebookOverview.getPage());
        // Drawn twice at 7 units from the left and 9 units above the bottom: first as a wide
        // stroke in the background color, then filled, which outlines the number.
        canvas.drawText(pageNumber, 7f * screenDensityScale, displayHeight - screenDensityScale * 9f, pageBackgroundColor);
        canvas.drawText(pageNumber, 7f * screenDensityScale, displayHeight - 9f * screenDensityScale, pageColor);

        // Draw highlight(s).
        if (!(
                (notebookOverview.isHighlightedLeft() && (linearGradientLeft != null)) ||
                (notebookOverview.isHighlightedRight() && (linearGradientRight != null)) ||
                (notebookOverview.isHighlightedTop() && (linearGradientTop != null)) ||
                (notebookOverview.isHighlightedBottom() && (linearGradientBottom != null))
        )) {
            if ((highlightWhenPressed && isPressed()) || flashHighlight) canvas.drawPaint(highlight);
        }

        // Draw page frame.
        canvas.drawRect(0f, 0f, displayWidth - 1f, displayHeight - 1f, pageFrame);
    }
}
