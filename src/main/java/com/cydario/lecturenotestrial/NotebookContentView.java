package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Shows the pages of a notebook (paper, pattern, layers and text layer) at its zoom and offset and
 * takes the pen. Offsets are paper coordinates of the view's top left corner; page p covers
 * p * paperHeight to (p + 1) * paperHeight when pages are stacked (width fits), and p * paperWidth
 * to (p + 1) * paperWidth when they stand side by side (height fits), as the offsets that other
 * screens store for a page (page times paper size) imply.
 */
public class NotebookContentView extends View {

    public interface OnPreDrawListener {
        void onPreDraw();
    }

    public interface OnPostDrawListener {
        void onPostDraw();
    }

    public interface OnPageOrLayerInFocusOrTextLayerChangedListener {
        boolean onPageOrLayerInFocusOrTextLayerChanged(int pageNumberInFocus, int layerNumberInFocus, int textLayerNumberInFocus);
    }

    public enum OverScrollType { Glow, Stretch }

    public enum JavaScriptCanvasMode { PaperPattern, DrawingTool }

    /**
     * Every call on the script canvas passes this value.
     */
    private static final long javaScriptCanvasKey = 7751960215856872367L;

    final Context context;

    Notebook notebook = null;
    int paperWidth = 0;
    int paperHeight = 0;
    float paperScale = Notebook.defaultScale;
    final Paint patternColor = new Paint();
    String notebookPath = "";
    String notebookName = "";
    long notebookCreationDate = 0;
    UUID notebookUUID = null;

    // the down event this view has seen last, for callers that compare it with their own events
    float lastDownEventX = 0, lastDownEventY = 0;
    long lastDownEventTime = 0;
    int lastDownEventActionIndex = -1, lastDownEventActionId = -1;

    JavaScriptCanvas customPaperAndDrawingTool = null;
    final Object customPaperAndDrawingToolLock = new Object();
    JavaScriptCanvasMode customPaperOrDrawingTool = JavaScriptCanvasMode.PaperPattern;
    /**
     * Pages whose picture is being recorded; guarded by the lock below.
     */
    final Set<Integer> customPaperPictureNeedsToBeWritten = new HashSet<>();
    final Object customPaperPictureNeedsToBeWrittenLock = new Object();
    /**
     * Read and written under its own monitor, as setCustomPaperPicture is public.
     */
    private final HashMap<Integer, Picture> customPaperPictures = new HashMap<>();
    private final HashMap<Integer, Bitmap> customPaperBitmaps = new HashMap<>();

    private Bitmap imageBitmap = null;

    private float offsetX = 0, offsetY = 0;
    private boolean offsetValid = false;
    private float minZoom = 0.25f, maxZoom = 10.0f;
    private float screenDensityScale = 1.0f;
    private boolean freeFloatingPages = false;
    private boolean permanentlyDisplayScrollBars = false;
    private boolean displayZoomBar = false;
    private float barThickness = 6.0f;

    private int displayedLayers = Notebook.DISPLAY_LAYER_1 | Notebook.DISPLAY_LAYER_2 | Notebook.DISPLAY_LAYER_3;
    private boolean displayTextLayer = true;
    private int textLayer = 1;
    private int pageInFocus = 0;
    private int layerInFocus = 0;

    private boolean drawView = false;
    private boolean showPageInFocus = false;
    private boolean showZoomLevel = false;
    private float scrollBars = 0;
    private float overScrollStrength = 0, overScrollStrengthPosition = 0;
    private float overScrollStrengthPrime = 0, overScrollStrengthPrimePosition = 0;
    private boolean remoteControlEnabled = true;

    private OnPreDrawListener onPreDrawListener = null;
    private OnPostDrawListener onPostDrawListener = null;
    private OnPageOrLayerInFocusOrTextLayerChangedListener onPageOrLayerInFocusOrTextLayerChangedListener = null;

    private SurfaceViewBuffer surfaceViewBuffer = null;

    // the input zone and the safe zone, drawn over the pages
    NotebookContentZones zones = null;

    private UUID textClipboardUUID = null;
    private Editable textClipboardEditable = null;

    // page bitmaps of all layers, one cache entry per page and layer
    private final HashMap<Long, NotebookPageCache> pageCaches = new HashMap<>();
    private final HashMap<Integer, Editable> pageTexts = new HashMap<>();
    private TextView textView = null;
    // the text boxes of the text tool, per page: their text and their margins
    private final HashMap<Integer, List<Pair<Editable, float[]>>> pageBoxes = new HashMap<>();
    private TextView textBoxView = null;
    // the text that the text editor shows in its place: its page, and 0 for the page's text layer or the number of its text box
    private int editedTextPage = 0, editedTextBox = 0;
    private boolean textViewInitialItalic = false;

    private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Paint paperColor = new Paint();
    private final Paint backgroundColor = new Paint();
    private final Paint pageFrame = new Paint();
    private final Paint indicatorColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorTextColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pencil = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint copyPaint = new Paint();
    private final RectF rectF = new RectF();
    private final Rect rect = new Rect();

    // the stroke being written
    private int pencilColor = Color.BLACK;
    private float pencilWidth = 4.0f;
    private float eraserWidth = 40.0f;
    private int strokePage = 0, strokeLayer = 0;
    private boolean strokeErases = false;
    private float strokeWidth = 4.0f;
    private boolean pencilIsEraser = false, strokePencilErases = false;
    private float pencilSoftness = 0;
    // the layer that a custom pencil writes on, 1 to 3, or 0 for the layer in focus
    private int pencilLayer = 0;
    // a translucent pencil's stroke, opaque, while it is written
    private Bitmap strokeBuffer = null;
    private final Paint strokeBufferPaint = new Paint();

    // what the pen draws: strokes (-1), a standard shape (0 line, 1 rectangle, 2 filled rectangle,
    // 3 oval or circle, 4 filled oval or circle) or the custom drawing tool's (CUSTOM_DRAWING_TOOL);
    // the shape's corners in paper coordinates while it is drawn
    public static final int CUSTOM_DRAWING_TOOL = 6;
    private int drawingTool = -1;
    private JavaScriptDrawingTool customDrawingTool = null;
    private boolean shaping = false, shapeTemporary = true;
    private final RectF shape = new RectF();
    private final Paint drawingToolMarker = new Paint(Paint.ANTI_ALIAS_FLAG);

    // the pointer drawn with a custom pencil's colour and width, if pointerWidth is above 0
    private int pointerColor = 0;
    private float pointerWidth = 0;
    private float strokeX, strokeY;
    private final RectF strokeBounds = new RectF();
    private Bitmap strokeBefore = null;
    private boolean selecting = false;
    private final RectF selection = new RectF();
    private int selectionPage = 0;
    private float pointerX = Float.NaN, pointerY = Float.NaN;

    // the stroke's samples on the page: x, y, line width, alpha (0 to 1) and 1 where a line
    // starts anew after the pressure filter dropped samples
    private final ArrayList<float[]> strokeSamples = new ArrayList<>();
    private long strokeTime = 0;
    private float strokeMaxWidth = 0;
    private boolean strokeGap = false, strokeLifted = false;

    // the pen's settings: pressure and velocity sensitivity, thicker lines, the input filters,
    // prediction, and the direction of a direction-dependent pencil
    private boolean pressureSensitive = false, velocitySensitive = false, inverseWidthVelocity = false, inverseAlphaVelocity = false;
    private float pressureMinimumWidth = 0.1f, pressureMinimumAlpha = 1.0f, velocityMinimumWidth = 0.1f, velocityMinimumAlpha = 1.0f, thickerFactor = 1.0f;
    private boolean filterPressure = false, filterPressureEnforceLifting = false, filterSG = false, filterRDP = false, usePrediction = true;
    private float filterPressureThreshold = 0.01f, filterRDPThreshold = 0.0002f;
    private int filterSGOrder = 5;
    private boolean pencilDirectionDependent = false;
    private float pencilDirection = 0, directionMinimumWidth = 0.1f;

    // the hover mark and the frame where input is repelled
    private float hoverX = Float.NaN, hoverY = Float.NaN, repelFrame = 0;
    private boolean hoverCircle = true;
    private int hoverOrientation = 0;
    private float hoverSize = 1.0f;
    private final Paint hoverFill = new Paint(Paint.ANTI_ALIAS_FLAG), hoverOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private static final int maximalUndoSteps = 20;

    /**
     * What a stroke changed on one layer of one page, before and after, for undo and redo.
     */
    private static final class UndoStep {
        final int page, layer;
        final Rect bounds;
        final Bitmap before, after;

        UndoStep(int page, int layer, Rect bounds, Bitmap before, Bitmap after) {
            this.page = page;
            this.layer = layer;
            this.bounds = bounds;
            this.before = before;
            this.after = after;
        }
    }

    private final ArrayList<UndoStep> undoSteps = new ArrayList<>();
    private final ArrayList<UndoStep> redoSteps = new ArrayList<>();

    public NotebookContentView(Context context) {
        super(context);
        this.context = context;
        setUp();
    }

    public NotebookContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setUp();
    }

    private void setUp() {
        patternColor.setStyle(Paint.Style.STROKE);
        patternColor.setAntiAlias(true);
        backgroundColor.setColor(Color.GRAY);
        pageFrame.setStyle(Paint.Style.STROKE);
        pencil.setStyle(Paint.Style.STROKE);
        pencil.setStrokeCap(Paint.Cap.ROUND);
        pencil.setStrokeJoin(Paint.Join.ROUND);
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeJoin(Paint.Join.ROUND);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        markerColor.setStyle(Paint.Style.STROKE);
        indicatorTextColor.setTextAlign(Paint.Align.CENTER);
        rereadPreferences(false);
    }

    // notebook //////////////////////////////////////////////////////////////////////////////////

    public void setNotebook(Notebook notebook) {
        close(false);
        this.notebook = notebook;
        if (notebook == null)
            return;
        paperWidth = notebook.getPaperWidth();
        paperHeight = notebook.getPaperHeight();
        paperScale = notebook.getPaperScale();
        notebookPath = notebook.getPath();
        notebookName = notebook.getBaseName();
        notebookCreationDate = notebook.getCreationDate();
        notebookUUID = notebook.getUUID();
        int paper = notebook.getPaperColor();
        paperColor.setColor(paper);
        patternColor.setColor(notebook.getPatternColor());
        // At least 1 pixel, else a paper width over 800: 2 for paper 1600 wide.
        patternColor.setStrokeWidth(Math.max(1.0f, paperWidth / 800.0f));
        boolean dark = ColorTools.isColorDark(paper);
        pageFrame.setColor(LectureNotes.getColor(context, dark ? R.color.notebookcontent_page_frame_light : R.color.notebookcontent_page_frame_dark));
        markerColor.setColor(LectureNotes.getColor(context, dark ? R.color.notebookcontent_cutter_marker_light : R.color.notebookcontent_cutter_marker_dark));
        displayedLayers = notebook.getDisplayedLayers();
        displayTextLayer = notebook.getDisplayTextLayer();
        textLayer = notebook.getTextLayer();
        layerInFocus = notebook.getLayerInFocus();
        pageInFocus = notebook.getPageInFocus();
        offsetX = notebook.getOffsetX();
        offsetY = notebook.getOffsetY();
        // The stored offset is limited at the next drawing, once the size is known.
        offsetValid = false;
        if (notebook.getPaperPattern() == Notebook.PaperPattern.Custom) {
            String script = notebook.readCustomPaperJavaScriptFromFile();
            if (script != null)
                try {
                    // If the script fails, there is no canvas, and custom paper shows only its
                    // stored bitmaps.
                    customPaperAndDrawingTool = new JavaScriptCanvas(context, javaScriptCanvasKey, script);
                } catch (Exception | Error e) {
                    customPaperAndDrawingTool = null;
                }
            customPaperOrDrawingTool = JavaScriptCanvasMode.PaperPattern;
        }
        setUpTextView();
    }

    private void setUpTextView() {
        textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(paperWidth, paperHeight));
        textView.layout(0, 0, paperWidth, paperHeight);
        textView.setHorizontallyScrolling(false);
        boolean custom = notebook.getTextLayerSettings();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (paperHeight / 3528f) * (custom ? notebook.getTextLayerFontSize() : LectureNotesPrefs.getTextLayerFontSize(context)));
        // The margins are fractions of the paper's width and height.
        textView.setPadding((int) (paperWidth * (custom ? notebook.getTextLayerLeftMargin() : LectureNotesPrefs.getTextLayerLeftMargin(context))),
                (int) (paperHeight * (custom ? notebook.getTextLayerTopMargin() : LectureNotesPrefs.getTextLayerTopMargin(context))),
                (int) (paperWidth * (custom ? notebook.getTextLayerRightMargin() : LectureNotesPrefs.getTextLayerRightMargin(context))),
                (int) (paperHeight * (custom ? notebook.getTextLayerBottomMargin() : LectureNotesPrefs.getTextLayerBottomMargin(context))));
        textView.setTextColor(custom ? notebook.getTextLayerFontColor() : LectureNotesPrefs.getTextLayerFontColor(context));
        Typeface family;
        switch (getTextEditorInitialFontFamily()) {
            case Serif: family = Typeface.SERIF; break;
            case Monospace: family = Typeface.MONOSPACE; break;
            default: family = Typeface.SANS_SERIF; break;
        }
        int style;
        // Reset before each set-up, as later text styling reads it.
        textViewInitialItalic = false;
        switch (getTextEditorInitialFontStyle()) {
            case Bold: style = Typeface.BOLD; break;
            case Italic: style = Typeface.ITALIC; textViewInitialItalic = true; break;
            case BoldItalic: style = Typeface.BOLD_ITALIC; textViewInitialItalic = true; break;
            default: style = Typeface.NORMAL; break;
        }
        textView.setTypeface(Typeface.create(family, style));
        textBoxView = new TextView(context);
        textBoxView.setLayoutParams(new ViewGroup.LayoutParams(paperWidth, paperHeight));
        textBoxView.setHorizontallyScrolling(false);
        // The text box view takes size, colour and typeface from the text view, so the text view
        // has to be set up first.
        textBoxView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
        textBoxView.setTextColor(textView.getTextColors());
        textBoxView.setTypeface(textView.getTypeface());
    }

    /**
     * Writes what was changed to the page files and gives the page cache free; with finishing, the
     * custom paper script is released too.
     */
    public void close(boolean finishing) {
        endStroke();
        commitPlaced();
        NotebookPageCache anyCache = null;
        for (NotebookPageCache cache : pageCaches.values()) {
            anyCache = cache;
            break;
        }
        if (anyCache != null) {
            anyCache.flush(false);
            anyCache.close();
        }
        pageCaches.clear();
        pageTexts.clear();
        pageBoxes.clear();
        customPaperPictures.clear();
        for (Bitmap bitmap : customPaperBitmaps.values())
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        customPaperBitmaps.clear();
        if (imageBitmap != null && !imageBitmap.isRecycled())
            imageBitmap.recycle();
        imageBitmap = null;
        clearUndoSteps();
        if (finishing && customPaperAndDrawingTool != null) {
            customPaperAndDrawingTool.destroy(javaScriptCanvasKey);
            customPaperAndDrawingTool = null;
        }
    }

    /**
     * Writes the changed page bitmaps to their files.
     */
    public boolean flush() {
        for (NotebookPageCache cache : pageCaches.values())
            return !cache.flush(false) || cache.getWriteBitmapStatus();
        return true;
    }

    /**
     * Forgets the view's measures, so the offset is applied anew at the next drawing.
     */
    public void reset() {
        offsetValid = false;
        pageTexts.clear();
        pageBoxes.clear();
    }

    public void rereadPreferences(boolean all) {
        screenDensityScale = context.getResources().getDisplayMetrics().density;
        minZoom = LectureNotesPrefs.getMinZoom(context);
        maxZoom = LectureNotesPrefs.getMaxZoom(context);
        freeFloatingPages = LectureNotesPrefs.getFreeFloatingPages(context);
        permanentlyDisplayScrollBars = LectureNotesPrefs.getPermanentlyDisplayScrollBars(context);
        displayZoomBar = LectureNotesPrefs.getDisplayZoomBar(context);
        // 6 dp, times the factor for thicker bars: at density 2 with factor 2 that is 24 pixels.
        barThickness = 6.0f * screenDensityScale * (LectureNotesPrefs.getThickerScrollAndZoomBars(context) ? LectureNotesPrefs.getThickerScrollAndZoomBarsFactor(context) : 1.0f);
        indicatorTextColor.setTextSize(24.0f * screenDensityScale);
        showScaleAndAngle = LectureNotesPrefs.getShowScaleAndAngle(context);
        readPenSettings();
        readDisplaySettings();
        // Rebuilding the text views takes up changed text layer settings.
        if (all && notebook != null)
            setUpTextView();
    }

    public boolean isReady() {
        return notebook != null && drawView && getWidth() > 0 && getHeight() > 0;
    }

    public boolean isNotReady() {
        return !isReady();
    }

    public void drawView(boolean drawView) {
        this.drawView = drawView;
    }

    public void refresh() {
        invalidate();
    }

    public void refreshPageInFocus() {
        invalidate();
    }

    public void refreshScrollBars() {
        invalidate();
    }

    public void refreshZoomLevel() {
        invalidate();
    }

    // layers and text layer ////////////////////////////////////////////////////////////////////

    /**
     * Adds the layers of the mask (layer n is bit n - 1) to the displayed ones.
     */
    public void displayLayers(int layers) {
        displayedLayers |= layers;
        layersOrTextLayerChanged();
    }

    public void hideLayers(int layers) {
        displayedLayers &= ~layers;
        layersOrTextLayerChanged();
    }

    public int getDisplayedLayers() {
        return displayedLayers;
    }

    public void setDisplayTextLayer(boolean displayTextLayer) {
        this.displayTextLayer = displayTextLayer;
        pageTexts.clear();
        invalidate();
    }

    public boolean getDisplayTextLayer() {
        return displayTextLayer;
    }

    /**
     * The text editor shows the text layer (box 0) or a text box of this page, which the view
     * leaves out meanwhile; page 0 for none.
     */
    public void setTextInEditor(int page, int box) {
        editedTextPage = page;
        editedTextBox = box;
        pageTexts.clear();
        pageBoxes.clear();
        invalidate();
    }

    /**
     * The text layer is drawn below the layer of this number; one more than the layers puts it on
     * top.
     */
    public void setTextLayer(int textLayer) {
        this.textLayer = textLayer;
        layersOrTextLayerChanged();
    }

    /**
     * The layer in focus, within the notebook's layers: the one that the pen and the cutter work
     * on.
     */
    private int getLayerInFocusWithinLayers() {
        // The notebook's layer in focus is held to 1 to the number of layers.
        return Math.max(1, Math.min(notebook.getLayerInFocus(), notebook.getNumberOfLayers()));
    }

    private void layersOrTextLayerChanged() {
        if (notebook != null) {
            layerInFocus = notebook.getLayerInFocus();
            if (onPageOrLayerInFocusOrTextLayerChangedListener != null)
                onPageOrLayerInFocusOrTextLayerChangedListener.onPageOrLayerInFocusOrTextLayerChanged(pageInFocus, layerInFocus, textLayer);
        }
        invalidate();
    }

    public Notebook.FontFamily getTextEditorInitialFontFamily() {
        return notebook != null && notebook.getTextLayerSettings() ? notebook.getTextLayerFontFamily() : LectureNotesPrefs.getTextLayerFontFamily(context);
    }

    public Notebook.FontStyle getTextEditorInitialFontStyle() {
        return notebook != null && notebook.getTextLayerSettings() ? notebook.getTextLayerFontStyle() : LectureNotesPrefs.getTextLayerFontStyle(context);
    }

    public void setTextClipboard(UUID uuid, Editable editable) {
        textClipboardUUID = uuid;
        textClipboardEditable = editable;
    }

    public UUID getTextClipboardUUID() {
        return textClipboardUUID;
    }

    public CharSequence getTextClipboardEditable() {
        return textClipboardEditable;
    }

    // geometry /////////////////////////////////////////////////////////////////////////////////

    public Notebook.PaperFit getPaperFit() {
        return notebook != null ? notebook.getPaperFit() : Notebook.PaperFit.Width;
    }

    private boolean pagesStacked() {
        Notebook.PaperFit paperFit = getPaperFit();
        return paperFit != Notebook.PaperFit.Height && paperFit != Notebook.PaperFit.HeightZoom;
    }

    /**
     * The zoom shown: the notebook's in a zoomed fit, else 1.
     */
    float getZoom() {
        Notebook.PaperFit paperFit = getPaperFit();
        // The zoom is held between the preferences' limits.
        if (notebook != null && (paperFit == Notebook.PaperFit.WidthZoom || paperFit == Notebook.PaperFit.HeightZoom))
            return Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
        return 1.0f;
    }

    /**
     * Screen pixels per paper pixel.
     */
    private float getScale() {
        if (paperWidth <= 0 || paperHeight <= 0 || getWidth() <= 0 || getHeight() <= 0)
            return 0;
        // For stacked pages the view's width at zoom 1 shows one paper width. A view 1200 wide
        // with paper 1500 wide at zoom 2 gives 1.6 screen pixels per paper pixel. Before layout
        // the scale is 0, and callers check for that.
        return pagesStacked() ? getWidth() * getZoom() / paperWidth : getHeight() * getZoom() / paperHeight;
    }

    private int getNumberOfPages() {
        return notebook != null ? notebook.getNumberOfPages() : 0;
    }

    public float getPageWidth() {
        return paperWidth * getScale();
    }

    public float getPageHeight() {
        return paperHeight * getScale();
    }

    public float getFlingerScale() {
        float scale = getScale();
        return scale > 0 ? screenDensityScale / scale : 1.0f;
    }

    public boolean getFreeFloatingPagesAndNotDisableFreeFloating() {
        return freeFloatingPages;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getScaledOffsetX() {
        return offsetX * getScale();
    }

    public float getScaledOffsetY() {
        return offsetY * getScale();
    }

    /**
     * Takes the offset within what the pages cover: along the pages from the top of the first to
     * the end of the last, across them over the paper, centred when the paper is smaller than the
     * view.
     */
    public void setOffset(float x, float y) {
        float scale = getScale();
        // Before layout the offset is kept as it comes. offsetValid stays false, so the first
        // drawing limits it.
        if (scale <= 0 || notebook == null) {
            offsetX = x;
            offsetY = y;
            return;
        }
        // At least one page, so an empty notebook still has a range to scroll in.
        int numberOfPages = Math.max(getNumberOfPages(), 1);
        boolean stacked = pagesStacked();
        float viewWidth = getWidth() / scale;
        float viewHeight = getHeight() / scale;
        if (stacked) {
            offsetX = limit(x, 0, paperWidth, viewWidth, true, floats(true));
            // Along stacked pages the offset runs from the top of page 1 (one paper height, as
            // page 0 lies above it) to the end of the last page. With 10 pages 2000 high, that is
            // 2000 to 22000.
            offsetY = limit(y, paperHeight, (numberOfPages + 1) * (float) paperHeight, viewHeight, false, floats(false));
        } else {
            offsetX = limit(x, paperWidth, (numberOfPages + 1) * (float) paperWidth, viewWidth, false, floats(true));
            offsetY = limit(y, 0, paperHeight, viewHeight, true, floats(false));
        }
        offsetValid = true;
        updatePageInFocus();
    }

    /**
     * Half the view's extent may be crossed when pages float freely. If the content is at least as
     * long as the view, the offset is kept between low - slack and high - extent + slack. For
     * pages 2000 high, 10 pages, and a view 3000 paper pixels high without floating, that is 2000
     * to 19000.
     */
    private float limit(float offset, float low, float high, float extent, boolean centre, boolean floats) {
        float slack = floats ? extent / 2 : 0;
        if (high - low >= extent)
            return Math.min(Math.max(offset, low - slack), high - extent + slack);
        // Content shorter than the view is centred where asked: paper 1000 wide in a view 1500
        // wide gives an offset of -250, 250 on either side.
        if (centre)
            return low - (extent - (high - low)) / 2;
        // Otherwise a short content is held at its start, give or take the slack.
        return Math.min(Math.max(offset, low - slack), low + slack);
    }

    /**
     * Whether the view can move along the pages, forward or backward.
     */
    public boolean canScroll(boolean forward) {
        float scale = getScale();
        if (scale <= 0 || notebook == null)
            return false;
        boolean stacked = pagesStacked();
        float size = stacked ? paperHeight : paperWidth, offset = stacked ? offsetY : offsetX;
        // A step of one paper pixel is tried. Only a move of more than 0.01 counts, so rounding at
        // a limit is not taken for room to scroll.
        float limited = limit(offset + (forward ? 1 : -1), size, (Math.max(getNumberOfPages(), 1) + 1) * size, (stacked ? getHeight() : getWidth()) / scale, false, floats(!stacked));
        return forward ? limited > offset + 0.01f : limited < offset - 0.01f;
    }

    public void setScaledOffset(float x, float y) {
        float scale = getScale();
        if (scale > 0)
            setOffset(x / scale, y / scale);
    }

    public void setRelativeOffset(float dx, float dy) {
        setOffset(offsetX + dx, offsetY + dy);
    }

    /**
     * Moves the view to the notebook's page in focus; with keepPosition the place within the page
     * stays.
     */
    public void refocus(boolean keepPosition) {
        if (notebook == null)
            return;
        // The page is held to 1 to the number of pages. keepPosition keeps the offset within the
        // page: offsetY 5300 with pages 2000 high keeps 1300, so page 4 goes to 9300.
        int page = Math.max(1, Math.min(notebook.getPageInFocus(), Math.max(getNumberOfPages(), 1)));
        if (pagesStacked()) {
            float within = keepPosition ? offsetY - (float) Math.floor(offsetY / paperHeight) * paperHeight : 0;
            setOffset(offsetX, page * (float) paperHeight + within);
        } else {
            float within = keepPosition ? offsetX - (float) Math.floor(offsetX / paperWidth) * paperWidth : 0;
            setOffset(page * (float) paperWidth + within, offsetY);
        }
        // Without a size setOffset does not work out the page in focus, so it is taken as asked.
        if (getScale() <= 0)
            pageInFocus = page;
    }

    private void updatePageInFocus() {
        float scale = getScale();
        int numberOfPages = getNumberOfPages();
        if (scale <= 0 || numberOfPages < 1)
            return;
        int page;
        // The page in focus is the one under the view's middle. For offsetY 5300, a view 3000
        // paper pixels high and pages 2000 high, the middle is at 6800, which is page 3.
        if (pagesStacked())
            page = (int) Math.floor((offsetY + getHeight() / scale / 2) / paperHeight);
        else
            page = (int) Math.floor((offsetX + getWidth() / scale / 2) / paperWidth);
        page = Math.max(1, Math.min(page, numberOfPages));
        // The listener is also told when only the notebook's stored page in focus differs, so both
        // agree afterwards.
        if (page != pageInFocus || page != notebook.getPageInFocus()) {
            pageInFocus = page;
            notebook.setPageInFocus(page);
            if (onPageOrLayerInFocusOrTextLayerChangedListener != null)
                onPageOrLayerInFocusOrTextLayerChangedListener.onPageOrLayerInFocusOrTextLayerChanged(pageInFocus, notebook.getLayerInFocus(), textLayer);
        }
    }

    /**
     * The page under a point of the view, or 0 where there is none.
     */
    public int getPage(float x, float y) {
        float scale = getScale();
        if (scale <= 0)
            return 0;
        float contentX = offsetX + x / scale;
        float contentY = offsetY + y / scale;
        int page;
        if (pagesStacked()) {
            if (contentX < 0 || contentX >= paperWidth)
                return 0;
            // Page p starts at p paper sizes, so the band before page 1 yields page 0, which
            // counts as no page.
            page = (int) Math.floor(contentY / paperHeight);
        } else {
            if (contentY < 0 || contentY >= paperHeight)
                return 0;
            page = (int) Math.floor(contentX / paperWidth);
        }
        return page >= 1 && page <= getNumberOfPages() ? page : 0;
    }

    public float getXOnPage(int page, float x, float y) {
        float scale = getScale();
        float contentX = offsetX + (scale > 0 ? x / scale : 0);
        // The result is not held to the paper, so a point off the page yields coordinates below 0
        // or beyond the paper's size.
        return pagesStacked() ? contentX : contentX - page * (float) paperWidth;
    }

    public float getYOnPage(int page, float x, float y) {
        float scale = getScale();
        float contentY = offsetY + (scale > 0 ? y / scale : 0);
        return pagesStacked() ? contentY - page * (float) paperHeight : contentY;
    }

    /**
     * Where a page lies on the view, in view pixels.
     */
    private void getPageRectOnScreen(int page, RectF pageRect) {
        float scale = getScale();
        float left = pagesStacked() ? 0 : page * (float) paperWidth;
        float top = pagesStacked() ? page * (float) paperHeight : 0;
        pageRect.set((left - offsetX) * scale, (top - offsetY) * scale, (left + paperWidth - offsetX) * scale, (top + paperHeight - offsetY) * scale);
    }

    // scroll bars, zoom bar, page in focus, zoom level and over scroll ////////////////////////

    public void showPageInFocus() {
        showPageInFocus = true;
    }

    public void hidePageInFocus() {
        showPageInFocus = false;
    }

    public void showZoomLevel() {
        showZoomLevel = true;
    }

    public void hideZoomLevel() {
        showZoomLevel = false;
    }

    public void setScrollBars(float scrollBars) {
        this.scrollBars = Math.min(Math.max(scrollBars, 0), 1);
    }

    public void reduceScrollBars(float factor) {
        setScrollBars(scrollBars * factor);
    }

    public float getScrollBars() {
        return scrollBars;
    }

    // extent of the content along the pages (main) or across them (prime), in paper pixels
    private float contentLow(boolean main) {
        return main ? (pagesStacked() ? paperHeight : paperWidth) : 0;
    }

    private float contentHigh(boolean main) {
        int numberOfPages = Math.max(getNumberOfPages(), 1);
        if (main)
            return pagesStacked() ? (numberOfPages + 1) * (float) paperHeight : (numberOfPages + 1) * (float) paperWidth;
        return pagesStacked() ? paperWidth : paperHeight;
    }

    private boolean mainIsVertical(boolean main) {
        return main == pagesStacked();
    }

    private Rect getBarRectangle(boolean main, int minSize) {
        Rect bar = new Rect();
        float scale = getScale();
        if (scale <= 0)
            return bar;
        boolean vertical = mainIsVertical(main);
        float length = vertical ? getHeight() : getWidth();
        float low = contentLow(main), high = contentHigh(main);
        float offset = vertical ? offsetY : offsetX;
        float extent = length / scale;
        float total = Math.max(high - low, extent);
        // The bar's length is the visible share of the content, at least minSize and twice the
        // bar's thickness. A view 2000 pixels long showing 3000 of 20000 paper pixels gets a bar
        // 300 long.
        float barLength = Math.max(length * extent / total, Math.max(minSize, 2 * barThickness));
        // The divisor is at least 1, so content that fits into the view keeps the bar at its
        // start.
        float barStart = (length - barLength) * Math.min(Math.max((offset - low) / Math.max(total - extent, 1), 0), 1);
        float thickness = Math.max(barThickness, minSize);
        if (vertical && exchangeScrollAndZoomBars)
            bar.set(0, (int) barStart, (int) thickness, (int) (barStart + barLength));
        else if (vertical)
            bar.set((int) (getWidth() - thickness), (int) barStart, getWidth(), (int) (barStart + barLength));
        else
            bar.set((int) barStart, (int) (getHeight() - thickness), (int) (barStart + barLength), getHeight());
        return bar;
    }

    public Rect getScrollBarRectangleOnScreen(int minSize) {
        return getBarRectangle(true, minSize);
    }

    public Rect getScrollBarPrimeRectangleOnScreen(int minSize) {
        return getBarRectangle(false, minSize);
    }

    private float setOffsetBasedOnBar(boolean main, float x, float y, float dx, float dy) {
        float scale = getScale();
        if (scale <= 0)
            return 0;
        boolean vertical = mainIsVertical(main);
        Rect bar = getBarRectangle(main, 0);
        float length = vertical ? getHeight() : getWidth();
        float barLength = vertical ? bar.height() : bar.width();
        float low = contentLow(main), high = contentHigh(main);
        float extent = length / scale;
        float total = Math.max(high - low, extent);
        float barStart = vertical ? y - dy : x - dx;
        // The inverse of the bar's placement: the bar's start, y - dy or x - dx, gives the offset.
        // The return value is how far, in screen pixels, the limited offset differs from the one
        // asked for.
        float wanted = low + (total - extent) * barStart / Math.max(length - barLength, 1);
        if (vertical)
            setOffset(offsetX, wanted);
        else
            setOffset(wanted, offsetY);
        return ((vertical ? offsetY : offsetX) - wanted) * scale;
    }

    public float setOffsetBasedOnScrollBar(float x, float y, float dx, float dy) {
        return setOffsetBasedOnBar(true, x, y, dx, dy);
    }

    public float setOffsetBasedOnScrollBarPrime(float x, float y, float dx, float dy) {
        return setOffsetBasedOnBar(false, x, y, dx, dy);
    }

    private float zoomBarLength(int minSize) {
        return Math.max(getHeight() / 10.0f, Math.max(minSize, 2 * barThickness));
    }

    public Rect getZoomBarRectangleOnScreen(int minSize) {
        float length = zoomBarLength(minSize);
        // The zoom bar is logarithmic. With 0.25 to 10, zoom 1 lies at log 4 / log 40, about 0.38
        // of the way up.
        float fraction = (float) (Math.log(getZoom() / minZoom) / Math.log(maxZoom / minZoom));
        float top = (getHeight() - length) * (1 - Math.min(Math.max(fraction, 0), 1));
        float thickness = Math.max(barThickness, minSize);
        if (exchangeScrollAndZoomBars)
            return new Rect((int) (getWidth() - thickness), (int) top, getWidth(), (int) (top + length));
        return new Rect(0, (int) top, (int) thickness, (int) (top + length));
    }

    /**
     * The zoom that the zoom bar stands for when its top is at y - dy: the top of the view is the
     * largest zoom, the bottom the smallest.
     */
    public float setZoomBasedOnZoomBar(float y, float dy) {
        float length = zoomBarLength(0);
        float fraction = 1 - (y - dy) / Math.max(getHeight() - length, 1);
        fraction = Math.min(Math.max(fraction, 0), 1);
        // The inverse of the zoom bar's placement: halfway up gives 0.25 * sqrt(40), about 1.58.
        return (float) (minZoom * Math.pow(maxZoom / minZoom, fraction));
    }

    public OverScrollType getOverScrollType() {
        // From API 31 on, Android stretches at an overscroll instead of showing a glow.
        return Build.VERSION.SDK_INT >= 31 ? OverScrollType.Stretch : OverScrollType.Glow;
    }

    public float getOverScrollStrength() {
        return overScrollStrength;
    }

    public float getOverScrollStrengthPrime() {
        return overScrollStrengthPrime;
    }

    public void setOverScrollStrength(float strength) {
        overScrollStrength = strength;
    }

    public void setOverScrollStrength(float strength, float position) {
        overScrollStrength = strength;
        overScrollStrengthPosition = position;
    }

    public void setOverScrollStrengthPrime(float strength) {
        overScrollStrengthPrime = strength;
    }

    public void setOverScrollStrengthPrime(float strength, float position) {
        overScrollStrengthPrime = strength;
        overScrollStrengthPrimePosition = position;
    }

    public void reduceOverScrollStrength(float factor) {
        overScrollStrength *= factor;
    }

    public void reduceOverScrollStrengthPrime(float factor) {
        overScrollStrengthPrime *= factor;
    }

    // remote control (replay) //////////////////////////////////////////////////////////////////

    public void enableRemoteControl() {
        remoteControlEnabled = true;
    }

    public void disableRemoteControl() {
        remoteControlEnabled = false;
    }

    /**
     * Brings the tile that a recording wrote on into view, if it is not shown already.
     */
    public void remoteControl(int newPosition, int lastPosition, RemoteControl remoteControl) {
        float scale = getScale();
        if (!remoteControlEnabled || remoteControl == null || notebook == null || scale <= 0)
            return;
        remoteControl.validatePage(notebook);
        int page = remoteControl.getPage();
        if (page < 1 || page > getNumberOfPages())
            return;
        // The page is taken as a grid of 9 by 9 tiles, and the view aims at a tile's middle: tile
        // 4 lies at 4.5 / 9, the page's middle.
        float x = (remoteControl.getTileX() + 0.5f) * paperWidth / 9.0f + (pagesStacked() ? 0 : page * (float) paperWidth);
        float y = (remoteControl.getTileY() + 0.5f) * paperHeight / 9.0f + (pagesStacked() ? page * (float) paperHeight : 0);
        float viewWidth = getWidth() / scale, viewHeight = getHeight() / scale;
        // The view moves only if that point is out of sight, and then centres on it.
        if (x < offsetX || x > offsetX + viewWidth || y < offsetY || y > offsetY + viewHeight)
            setOffset(x - viewWidth / 2, y - viewHeight / 2);
    }

    // surface view /////////////////////////////////////////////////////////////////////////////

    public void setSurfaceViewForReplay(SurfaceView surfaceView) {
        surfaceViewBuffer = surfaceView != null ? new SurfaceViewBuffer(surfaceView) : null;
    }

    public boolean surfaceViewAsBuffer() {
        return surfaceViewBuffer != null && surfaceViewBuffer.isActive();
    }

    public void drawOnSurfaceView() {
        if (surfaceViewBuffer != null)
            surfaceViewBuffer.draw(this);
    }

    public void clearSurfaceView() {
        if (surfaceViewBuffer != null)
            surfaceViewBuffer.clear();
    }

    // listeners ////////////////////////////////////////////////////////////////////////////////

    public void setOnPreDrawListener(OnPreDrawListener listener) {
        onPreDrawListener = listener;
    }

    public void setOnPostDrawListener(OnPostDrawListener listener) {
        onPostDrawListener = listener;
    }

    public void setOnPageOrLayerInFocusOrTextLayerChangedListener(OnPageOrLayerInFocusOrTextLayerChangedListener listener) {
        onPageOrLayerInFocusOrTextLayerChangedListener = listener;
    }

    // paper ////////////////////////////////////////////////////////////////////////////////////

    public Bitmap getImageBitmap() {
        if (imageBitmap == null && notebook != null && notebook.getPaperPattern() == Notebook.PaperPattern.Image)
            imageBitmap = notebook.readImageBitmapFromFile();
        return imageBitmap;
    }

    public JavaScriptCanvas getCustomPaperAndDrawingTool() {
        return customPaperAndDrawingTool;
    }

    /**
     * Hands the script canvas back to the paper pattern, for callers that draw pages with it.
     */
    public void clearCustomDrawingTool() {
        synchronized (customPaperAndDrawingToolLock) {
            customPaperOrDrawingTool = JavaScriptCanvasMode.PaperPattern;
        }
    }

    public Picture getCustomPaperPicture(int page) {
        synchronized (customPaperPictures) {
            return customPaperPictures.get(page);
        }
    }

    public void setCustomPaperPicture(int page, Picture picture) {
        synchronized (customPaperPictures) {
            customPaperPictures.put(page, picture);
        }
    }

    /**
     * A page's custom paper comes from its stored bitmap; a page without one gets an empty picture
     * that RenderPicture records at paper size with the notebook's script.
     */
    private void drawCustomPaper(Canvas canvas, int page, RectF pageRect) {
        Picture picture = getCustomPaperPicture(page);
        if (picture == null) {
            // Per page, the stored bitmap is looked up once. A page whose bitmap still has to be
            // written, or that has none, is remembered with null, so its file is not read again at
            // every frame.
            if (!customPaperBitmaps.containsKey(page))
                customPaperBitmaps.put(page, notebook.customPaperBitmapNeedsToBeWritten(page) ? null : notebook.readCustomPaperBitmapFromFile(page));
            Bitmap bitmap = customPaperBitmaps.get(page);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, pageRect, bitmapFilterDither);
                return;
            }
            if (customPaperAndDrawingTool == null)
                return;
            // An empty picture is put in first, so the frames drawn while the script renders do
            // not start a second rendering for the same page.
            setCustomPaperPicture(page, new Picture());
            synchronized (customPaperPictureNeedsToBeWrittenLock) {
                customPaperPictureNeedsToBeWritten.add(page);
            }
            new RenderPicture(this, page, customPaperAndDrawingTool, getNumberOfPages(), notebook.getCreationDate(page),
                    notebook.getUUID(page), notebook.readKeywordsFromFileNoSnack(page)).execute(0L);
            return;
        }
        // A picture is drawn only at paper size. The empty one put in above is not, so nothing
        // shows until its rendering has been recorded.
        if (picture.getWidth() == paperWidth && picture.getHeight() == paperHeight) {
            canvas.save();
            canvas.translate(pageRect.left, pageRect.top);
            canvas.scale(pageRect.width() / paperWidth, pageRect.height() / paperHeight);
            canvas.drawPicture(picture);
            canvas.restore();
        }
    }

    /**
     * The distance of the lines of ruled and checkered paper, in paper pixels.
     */
    public float getLineSpacing() {
        // For paper 1500 wide at scale 1: 10 + 60 = 70 paper pixels between lines.
        return paperWidth / 150f + paperWidth / 25f * paperScale;
    }

    /**
     * Where the page number is shown in the pattern, the lines leave it a gap at the page's top
     * and bottom left, and it is written there as in the page overview.
     */
    private void drawStandardPattern(Canvas canvas, RectF pageRect, int page, boolean checkered) {
        float scale = pageRect.width() / paperWidth;
        float spacing = getLineSpacing() * scale;
        // With lines less than 2 screen pixels apart the pattern is left out.
        if (spacing < 2)
            return;
        float strokeWidth = patternColor.getStrokeWidth();
        // The shared paint's width is changed only for this page and set back after the lines.
        patternColor.setStrokeWidth(Math.max(1.0f, strokeWidth * patternScale(scale, pageRect)));
        String line = String.format(Locale.ENGLISH, context.getString(R.string.general_page_number), page);
        patternColor.setTextSize(paperWidth / 50f * scale);
        Paint.FontMetrics fontMetrics = patternColor.getFontMetrics();
        float x2 = patternColor.measureText(line);
        float frame = 0.02f * Math.min(paperWidth, paperHeight) * scale;
        // x1 is the right end of the gap left for the page number, 1.1 times the number's width
        // from the frame. y2 ends the top label's band, and y1 to y3 is the bottom label's band.
        float x1 = pageRect.left + frame + x2 * 1.1f;
        float y2 = pageRect.top + frame + fontMetrics.descent - fontMetrics.ascent;
        float y1 = pageRect.bottom - frame + fontMetrics.ascent;
        float y3 = pageRect.bottom - frame + fontMetrics.descent;
        for (float h = pageRect.top + spacing / 2; h < pageRect.bottom; h += spacing)
            if (h >= 0 && h <= canvas.getHeight()) {
                if (!showPageInPattern || h < pageRect.top + frame || (h > y2 && h < y1) || h > y3)
                    canvas.drawLine(pageRect.left, h, pageRect.right, h, patternColor);
                else {
                    canvas.drawLine(pageRect.left, h, pageRect.left + frame, h, patternColor);
                    canvas.drawLine(x1, h, pageRect.right, h, patternColor);
                }
            }
        if (checkered)
            for (float w = pageRect.left + spacing / 2; w < pageRect.right; w += spacing)
                if (w >= 0 && w <= canvas.getWidth()) {
                    if (!showPageInPattern || w < pageRect.left + frame || w > x1)
                        canvas.drawLine(w, pageRect.top, w, pageRect.bottom, patternColor);
                    else {
                        canvas.drawLine(w, pageRect.top, w, pageRect.top + frame, patternColor);
                        canvas.drawLine(w, y2, w, y1, patternColor);
                        canvas.drawLine(w, y3, w, pageRect.bottom, patternColor);
                    }
                }
        patternColor.setStrokeWidth(strokeWidth);
        if (showPageInPattern) {
            // The labels are filled, and the paint goes back to STROKE for the pattern lines.
            patternColor.setStyle(Paint.Style.FILL);
            canvas.drawText(line, pageRect.left + frame + x2 * 0.05f, pageRect.top + frame - fontMetrics.ascent - (fontMetrics.descent - fontMetrics.ascent) * 0.1f, patternColor);
            canvas.drawText(line, pageRect.left + frame + x2 * 0.05f, pageRect.bottom - frame - (fontMetrics.descent - fontMetrics.ascent) * 0.1f, patternColor);
            patternColor.setStyle(Paint.Style.STROKE);
        }
    }

    // page bitmaps /////////////////////////////////////////////////////////////////////////////

    private NotebookPageCache getPageCache(int page, int layer) {
        // The key is the page shifted by 8 bits with the layer in the low bits: page 3, layer 2 is
        // 3 * 256 + 2 = 770. Layers must stay below 256 or keys collide. onDraw builds the same
        // key.
        long key = ((long) page << 8) | layer;
        NotebookPageCache cache = pageCaches.get(key);
        if (cache == null) {
            cache = new NotebookPageCache(context, notebook, this, page, layer);
            pageCaches.put(key, cache);
        }
        return cache;
    }

    /**
     * The bitmap of one layer of a page, loaded from its file if need be; null if the cache has no
     * room for it.
     */
    private Bitmap getLayerBitmap(int page, int layer, int priority) {
        NotebookPageCache cache = getPageCache(page, layer);
        cache.request(priority, true, false);
        return cache.getBitmap();
    }

    private Editable getPageText(int page) {
        // Pages without text are cached as null too, so they are not read again at every frame.
        // The cache is emptied when the text layer's display or the edited text changes, and on
        // reset.
        if (!pageTexts.containsKey(page)) {
            Editable editable = null;
            String text = notebook.readTextFromFileNoSnack(page);
            if (text != null && !text.isEmpty()) {
                List<CompactCharacterStyle> styles = notebook.readStyleFromFileNoSnack(page);
                editable = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(text), textViewInitialItalic, styles, true);
                if (editable.length() > 0)
                    Linkify.addLinks(editable, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
            }
            pageTexts.put(page, editable);
        }
        return pageTexts.get(page);
    }

    /**
     * The text boxes of a page, once the notebook has any: a box whose text is empty is left out,
     * one without margins takes the text layer's.
     */
    private List<Pair<Editable, float[]>> getPageBoxes(int page) {
        if (!pageBoxes.containsKey(page)) {
            List<Pair<Editable, float[]>> boxes = new ArrayList<>();
            String text;
            // Boxes are read from number 1 on until one cannot be read. An empty box, or the one
            // in the editor, is skipped without ending the scan.
            for (int box = 1; notebook.getTextLayerSupplementary() && (text = notebook.readTextFromFileNoSnack(page, box)) != null; box++) {
                if (text.isEmpty() || (page == editedTextPage && box == editedTextBox))
                    continue;
                Editable editable = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(text), textViewInitialItalic, notebook.readStyleFromFileNoSnack(page, box), true);
                Linkify.addLinks(editable, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
                boxes.add(new Pair<>(editable, notebook.readBoxFromFileNoSnack(page, box)));
            }
            pageBoxes.put(page, boxes);
        }
        return pageBoxes.get(page);
    }

    private void drawText(Canvas canvas, int page, RectF pageRect) {
        if (!displayTextLayer || textView == null)
            return;
        Editable text = page == editedTextPage && editedTextBox == 0 ? null : getPageText(page);
        List<Pair<Editable, float[]>> boxes = getPageBoxes(page);
        if (text == null && boxes.isEmpty())
            return;
        canvas.save();
        // The clip keeps text that runs past the paper off the neighbouring pages.
        canvas.clipRect(pageRect);
        canvas.translate(pageRect.left, pageRect.top);
        canvas.scale(pageRect.width() / paperWidth, pageRect.height() / paperHeight);
        try {
            if (text != null) {
                textView.setText(text, TextView.BufferType.SPANNABLE);
                textView.layout(0, 0, paperWidth, paperHeight);
                textView.draw(canvas);
            }
            for (Pair<Editable, float[]> box : boxes) {
                float[] margins = box.second;
                // The margins are fractions of the paper: left, top, right, bottom. 0.05 on paper
                // 1500 wide is 75 pixels.
                if (margins != null)
                    textBoxView.setPadding((int) (paperWidth * margins[0]), (int) (paperHeight * margins[1]), (int) (paperWidth * margins[2]), (int) (paperHeight * margins[3]));
                else
                    textBoxView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
                textBoxView.setText(box.first, TextView.BufferType.SPANNABLE);
                textBoxView.layout(0, 0, paperWidth, paperHeight);
                textBoxView.draw(canvas);
            }
        } catch (Exception | Error e) {
            // the text is left out
        }
        // The restore follows the try block, so the canvas is restored even when the text fails to
        // draw.
        canvas.restore();
    }

    /**
     * Draws one page: paper, pattern, the displayed layers and the text layer below the layer of
     * its number.
     */
    private void drawPage(Canvas canvas, int page, RectF pageRect, boolean withPaper, boolean withPattern) {
        if (withPaper)
            canvas.drawRect(pageRect, paperColor);
        if (withPattern)
            switch (notebook.getPaperPattern()) {
                case Ruled:
                    drawStandardPattern(canvas, pageRect, page, false);
                    break;
                case Checkered:
                    drawStandardPattern(canvas, pageRect, page, true);
                    break;
                case Image:
                    Bitmap image = getImageBitmap();
                    if (image != null && !image.isRecycled())
                        canvas.drawBitmap(image, null, pageRect, bitmapFilterDither);
                    break;
                case Custom:
                    drawCustomPaper(canvas, page, pageRect);
                    break;
                default:
                    break;
            }
        int numberOfLayers = notebook.getNumberOfLayers();
        // Priorities used here: 3 for the layer the pen or an edit works on, 2 for the page in
        // focus, 1 for other pages drawn.
        int priority = page == pageInFocus ? 2 : 1;
        // The text layer is drawn before the layer of its number, and ahead of the check for
        // hidden layers, so it shows even where that layer is hidden.
        for (int layer = 1; layer <= numberOfLayers; layer++) {
            if (layer == textLayer)
                drawText(canvas, page, pageRect);
            // Layer n is bit n - 1 of the mask: layer 3 is bit value 4.
            if ((displayedLayers & (1 << (layer - 1))) == 0)
                continue;
            Bitmap bitmap = getLayerBitmap(page, layer, priority);
            if (bitmap != null && !bitmap.isRecycled())
                canvas.drawBitmap(bitmap, null, pageRect, layerPaint());
        }
        if (textLayer > numberOfLayers)
            drawText(canvas, page, pageRect);
    }

    /**
     * Draws a region of a page (in paper pixels) magnified into a rectangle of the view, as the input
     * zone shows it: with the paper when opaque, and with the displayed layers or only the layer in
     * focus.
     */
    void drawPageRegion(Canvas canvas, int page, RectF region, RectF target, boolean opaque, boolean allDisplayedLayers) {
        // The page is placed so that the region fills the target. A region 100 wide into a target
        // 400 wide gives scale 4, and a region starting at x = 100 puts the page's left edge 400
        // pixels before the target's.
        float scale = target.width() / region.width();
        RectF pageRect = new RectF(target.left - region.left * scale, target.top - region.top * scale,
                target.left + (paperWidth - region.left) * scale, target.top + (paperHeight - region.top) * scale);
        int displayed = displayedLayers;
        // drawPage reads displayedLayers, so the layer in focus alone is put into it for this
        // drawing and the previous mask is put back afterwards.
        if (!allDisplayedLayers)
            displayedLayers = 1 << (getLayerInFocusWithinLayers() - 1);
        canvas.save();
        canvas.clipRect(target);
        drawPage(canvas, page, pageRect, opaque, true);
        canvas.restore();
        displayedLayers = displayed;
    }

    /**
     * The page as it is shown, at paper size, for sharing.
     */
    public Bitmap getPageBitmap(int page, boolean withPaper, boolean withPattern) {
        if (notebook == null || page < 1 || page > getNumberOfPages())
            return null;
        // The caller owns the bitmap and recycles it.
        Bitmap bitmap = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
        RectF pageRect = new RectF(0, 0, paperWidth, paperHeight);
        drawPage(new Canvas(bitmap), page, pageRect, withPaper, withPattern);
        return bitmap;
    }

    // video and presentation ///////////////////////////////////////////////////////////////////

    // the video and presentation companions take what the view shows: while they are on, it shows
    // what their settings ask for
    private boolean mediaOnlyOnePage = false, mediaHidesTextLayer = false, mediaHidesControls = false;
    private int mediaExcludedLayers = 0;
    private float videoAspectRatio = 0, presentationAspectRatio = 0;
    private final Paint mediaBackground = new Paint();

    /**
     * With video recording or the presentation on, the view shows only the page in focus, or else
     * leaves out its controls, as set; it leaves out the excluded layers and text layer; where the
     * aspect ratio of the display is not kept, it marks the part that the video's frame or the
     * presentation's display takes.
     */
    public void setMedia(boolean video, boolean presentation) {
        boolean videoOnePage = video && LectureNotesPrefs.getDisplayOnlyOnePageInVideo(context);
        boolean presentationOnePage = presentation && LectureNotesPrefs.getDisplayOnlyOnePageInPresentation(context);
        mediaOnlyOnePage = videoOnePage || presentationOnePage;
        // Controls are hidden only where the whole view is shown, not with one page.
        mediaHidesControls = (video && !videoOnePage && LectureNotesPrefs.getHideUIElementsInVideo(context))
                || (presentation && !presentationOnePage && LectureNotesPrefs.getHideUIElementsInPresentation(context));
        mediaExcludedLayers = (video ? LectureNotesPrefs.getExcludeLayersInVideo(context) : 0) | (presentation ? LectureNotesPrefs.getExcludeLayersInPresentation(context) : 0);
        mediaHidesTextLayer = (video && LectureNotesPrefs.getExcludeTextLayerInVideo(context)) || (presentation && LectureNotesPrefs.getExcludeTextLayerInPresentation(context));
        videoAspectRatio = 0;
        if (video && !videoOnePage && !LectureNotesPrefs.getKeepAspectRatioOfDisplayForVideo(context)) {
            LectureNotesPrefs.VideoSize size = LectureNotesPrefs.getVideoSize(context);
            // Each of the three sizes is 16:9.
            videoAspectRatio = size == LectureNotesPrefs.VideoSize._360p ? 640 / 360.0f : size == LectureNotesPrefs.VideoSize._1080p ? 1920 / 1080.0f : 1280 / 720.0f;
        }
        int width = PresentationResolutionReceiver.getWidth(context, 0), height = PresentationResolutionReceiver.getHeight(context, 0);
        presentationAspectRatio = presentation && !presentationOnePage && !LectureNotesPrefs.getKeepAspectRatioOfDisplayForPresentation(context)
                && width > 0 && height > 0 ? width / (float) height : 0;
        invalidate();
    }

    /**
     * Shades what lies outside the largest part of the view with this aspect ratio, centred.
     */
    private void drawMediaPart(Canvas canvas, float aspectRatio, int color) {
        if (aspectRatio <= 0)
            return;
        // The largest centred part with the ratio: a view 1200 by 1600 at 16:9 keeps 1200 by 675,
        // from y = 462.5, and the four bands around it are shaded.
        float width = Math.min(getWidth(), getHeight() * aspectRatio), height = width / aspectRatio;
        float left = (getWidth() - width) / 2, top = (getHeight() - height) / 2;
        mediaBackground.setColor(LectureNotes.getColor(context, color));
        canvas.drawRect(0, 0, getWidth(), top, mediaBackground);
        canvas.drawRect(0, top + height, getWidth(), getHeight(), mediaBackground);
        canvas.drawRect(0, top, left, top + height, mediaBackground);
        canvas.drawRect(left + width, top, getWidth(), top + height, mediaBackground);
    }

    // drawing //////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The down pointer's index, id, position and time are kept for the activity, which handles
        // the event itself.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            lastDownEventActionIndex = event.getActionIndex();
            lastDownEventActionId = event.getPointerId(lastDownEventActionIndex);
            lastDownEventX = event.getX(lastDownEventActionIndex);
            lastDownEventY = event.getY(lastDownEventActionIndex);
            lastDownEventTime = event.getEventTime();
        }
        // the activity that shows the view handles the event
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size makes the current offset unchecked against the limits; the next drawing
        // limits it again.
        offsetValid = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before the readiness check, so a view that is not ready shows it
        // plainly.
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundColor);
        if (notebook == null || !drawView || getWidth() <= 0 || getHeight() <= 0)
            return;
        if (onPreDrawListener != null)
            onPreDrawListener.onPreDraw();
        // A size change or a new notebook leaves the offset unchecked; it is limited here against
        // the current size.
        if (!offsetValid)
            setOffset(offsetX, offsetY);
        int numberOfPages = getNumberOfPages();
        RectF pageRect = new RectF();
        HashSet<Long> shown = new HashSet<>();
        // drawPage reads displayedLayers and displayTextLayer, so the media exclusions are put
        // into them while the pages are drawn and taken out again right after.
        int displayed = displayedLayers;
        boolean textDisplayed = displayTextLayer;
        displayedLayers &= ~mediaExcludedLayers;
        displayTextLayer &= !mediaHidesTextLayer;
        for (int page = 1; page <= numberOfPages; page++) {
            getPageRectOnScreen(page, pageRect);
            // Pages wholly outside the view are skipped, and their caches become expendable below.
            if (pageRect.right < 0 || pageRect.bottom < 0 || pageRect.left > getWidth() || pageRect.top > getHeight())
                continue;
            if ((displayOnlyOnePage || mediaOnlyOnePage) && page != pageInFocus)
                continue;
            drawPageAsShown(canvas, page, pageRect);
            canvas.drawRect(pageRect, pageFrame);
            for (int layer = 1; layer <= notebook.getNumberOfLayers(); layer++)
                shown.add(((long) page << 8) | layer);
        }
        displayedLayers = displayed;
        displayTextLayer = textDisplayed;
        // pages out of sight may give their buffers to others
        for (java.util.Map.Entry<Long, NotebookPageCache> entry : pageCaches.entrySet())
            if (!shown.contains(entry.getKey()) && entry.getKey() != (((long) strokePage << 8) | strokeLayer))
                entry.getValue().expendable();
        // Order of the layers on screen: the floating image over the pages, then the markers,
        // zones, pen marks and indicators; the media shading comes last so it covers all of them.
        drawPlaced(canvas);
        drawMarkers(canvas);
        if (zones != null)
            zones.draw(canvas);
        drawInputMarkers(canvas);
        if (!mediaHidesControls)
            drawIndicators(canvas);
        drawMediaPart(canvas, videoAspectRatio, R.color.video_background);
        drawMediaPart(canvas, presentationAspectRatio, R.color.presentation_background);
        if (onPostDrawListener != null)
            onPostDrawListener.onPostDraw();
    }

    private void drawMarkers(Canvas canvas) {
        float scale = getScale();
        if (selectionPage > 0) {
            RectF pageRect = new RectF();
            getPageRectOnScreen(selectionPage, pageRect);
            rectF.set(pageRect.left + selection.left * scale, pageRect.top + selection.top * scale, pageRect.left + selection.right * scale, pageRect.top + selection.bottom * scale);
            markerColor.setStrokeWidth(2 * screenDensityScale);
            canvas.drawRect(rectF, markerColor);
        }
        if (!Float.isNaN(pointerX)) {
            indicatorColor.setColor(pointerWidth > 0 ? pointerColor : pointerColor());
            // A custom pencil's pointer is its width in paper pixels on screen; the standard
            // pointer is 12 dp, or 24 dp when larger.
            canvas.drawCircle(pointerX, pointerY, pointerWidth > 0 ? pointerWidth * scale / 2 : (largerPointer ? 24 : 12) * screenDensityScale, indicatorColor);
        }
        if (strokePage > 0 && strokeErases && !shaping) {
            // the eraser's circle (a custom pencil's that erases in its own colours) where it is
            RectF pageRect = new RectF();
            getPageRectOnScreen(strokePage, pageRect);
            boolean dark = ColorTools.isColorDark(paperColor.getColor());
            drawingToolMarker.setStyle(Paint.Style.STROKE);
            // Two rings: an outer one 2 dp wide and an inner one 1 dp wide. A pencil that erases
            // draws both in its own colour.
            for (int ring = 0; ring < 2; ring++) {
                drawingToolMarker.setColor(LectureNotes.getColor(context, strokePencilErases ? (dark ? R.color.custompencil_eraser_marker_light : R.color.custompencil_eraser_marker_dark)
                        : ring == 0 ? (dark ? R.color.notebookcontent_eraser_marker_major_light : R.color.notebookcontent_eraser_marker_major_dark)
                        : (dark ? R.color.notebookcontent_eraser_marker_minor_light : R.color.notebookcontent_eraser_marker_minor_dark)));
                drawingToolMarker.setStrokeWidth((2 - ring) * screenDensityScale);
                canvas.drawCircle(pageRect.left + strokeX * scale, pageRect.top + strokeY * scale, strokeWidth * scale / 2, drawingToolMarker);
            }
        }
        if (strokePage > 0 && shaping && shapeTemporary) {
            RectF pageRect = new RectF();
            getPageRectOnScreen(strokePage, pageRect);
            drawingToolMarker.setStrokeWidth(2 * screenDensityScale);
            // The corners are sorted, since the moving corner may lie left of or above the start.
            canvas.drawRect(pageRect.left + Math.min(shape.left, shape.right) * scale, pageRect.top + Math.min(shape.top, shape.bottom) * scale,
                    pageRect.left + Math.max(shape.left, shape.right) * scale, pageRect.top + Math.max(shape.top, shape.bottom) * scale, drawingToolMarker);
        }
    }

    private void drawIndicators(Canvas canvas) {
        int barColor = LectureNotes.getColor(context, paperShownDark() ? R.color.notebookcontent_scrollbar_light_dark : R.color.notebookcontent_scrollbar_dark_light);
        if (scrollBars > 0 || permanentlyDisplayScrollBars) {
            indicatorColor.setColor(barColor);
            // Without permanent bars the alpha fades with the bars' value, from 0 to 1.
            indicatorColor.setAlpha((int) (Color.alpha(barColor) * (permanentlyDisplayScrollBars ? 1 : scrollBars)));
            rect.set(getScrollBarRectangleOnScreen(0));
            canvas.drawRect(rect, indicatorColor);
            rect.set(getScrollBarPrimeRectangleOnScreen(0));
            canvas.drawRect(rect, indicatorColor);
            Notebook.PaperFit paperFit = getPaperFit();
            if ((paperFit == Notebook.PaperFit.WidthZoom || paperFit == Notebook.PaperFit.HeightZoom) && displayZoomBar) {
                int zoomBarColor = LectureNotes.getColor(context, paperShownDark() ? R.color.notebookcontent_zoombar_light_dark : R.color.notebookcontent_zoombar_dark_light);
                indicatorColor.setColor(zoomBarColor);
                indicatorColor.setAlpha((int) (Color.alpha(zoomBarColor) * (permanentlyDisplayScrollBars ? 1 : scrollBars)));
                rect.set(getZoomBarRectangleOnScreen(0));
                canvas.drawRect(rect, indicatorColor);
            }
        }
        if (showPageInFocus && showPageWhenScrollingOrZooming && pageInFocus > 0)
            drawLabel(canvas, String.format(Locale.ENGLISH, "%d/%d", pageInFocus, getNumberOfPages()), 2 * indicatorTextColor.getTextSize());
        if (showZoomLevel && showZoomLevelWhenZooming)
            drawLabel(canvas, String.format(Locale.ENGLISH, "%d%%", Math.round(100 * getZoom())), getHeight() / 2.0f);
        if (Math.abs(overScrollStrength) > 0.05f || Math.abs(overScrollStrengthPrime) > 0.05f) {
            int overScroll = LectureNotes.getColor(context, paperShownDark() ? R.color.notebookcontent_overscroll_light : R.color.notebookcontent_overscroll_dark);
            drawOverScroll(canvas, overScrollStrength, mainIsVertical(true), overScroll);
            drawOverScroll(canvas, overScrollStrengthPrime, mainIsVertical(false), overScroll);
        }
    }

    private void drawLabel(Canvas canvas, String label, float y) {
        float width = indicatorTextColor.measureText(label);
        float height = indicatorTextColor.getTextSize();
        indicatorColor.setColor(LectureNotes.getColor(context, paperShownDark() ? R.color.notebookcontent_page_in_focus_light_dark : R.color.notebookcontent_page_in_focus_dark_light));
        indicatorTextColor.setColor(LectureNotes.getColor(context, paperShownDark() ? R.color.notebookcontent_zoom_level_light_dark : R.color.notebookcontent_zoom_level_dark_light));
        rectF.set(getWidth() / 2.0f - width / 2 - height / 2, y - height, getWidth() / 2.0f + width / 2 + height / 2, y + height / 2);
        canvas.drawRoundRect(rectF, height / 3, height / 3, indicatorColor);
        canvas.drawText(label, getWidth() / 2.0f, y, indicatorTextColor);
    }

    private void drawOverScroll(Canvas canvas, float strength, boolean vertical, int color) {
        if (Math.abs(strength) <= 0.05f)
            return;
        // The band is half the strength deep, capped at 100 dp, and fades with weaker strength. At
        // density 2, strength 300 is capped at 200 and gives a band 100 pixels deep at full alpha.
        // A positive strength marks the bottom or right edge.
        float depth = Math.min(Math.abs(strength), 100 * screenDensityScale) / 2;
        indicatorColor.setColor(color);
        indicatorColor.setAlpha((int) (Color.alpha(color) * Math.min(Math.abs(strength) / (100 * screenDensityScale), 1)));
        if (vertical)
            canvas.drawRect(0, strength > 0 ? getHeight() - depth : 0, getWidth(), strength > 0 ? getHeight() : depth, indicatorColor);
        else
            canvas.drawRect(strength > 0 ? getWidth() - depth : 0, 0, strength > 0 ? getWidth() : depth, getHeight(), indicatorColor);
    }

    // display settings: blackboard mode, one page, pointer, bars, labels, rendering ////////////

    private boolean blackboardMode = false;
    private boolean displayOnlyOnePage = false;
    private boolean largerPointer = false, invertedPointer = false;
    private boolean exchangeScrollAndZoomBars = false;
    private boolean showPageWhenScrollingOrZooming = true, showZoomLevelWhenZooming = true;
    private boolean fastBitmapScaledRendering = false, fastTemporaryBitmapScaledRendering = false;
    private boolean adjustLineWidthOfPattern = false, showPageInPattern = true;
    private boolean freeFloatingPagesHorizontally = true, freeFloatingPagesVertically = true;
    private boolean freeFloatingPagesParallel = true, freeFloatingPagesPerpendicular = true;
    private final Paint fastPaint = new Paint();
    private final Paint blackboardPaint = new Paint();

    private void readDisplaySettings() {
        blackboardMode = LectureNotesPrefs.getBlackboardMode(context) || (LectureNotesPrefs.getAutoBlackboardMode(context) && LectureNotesPrefs.getUseDarkTheme(context));
        // The matrix sets each colour channel to 255 minus itself and keeps alpha: red 200 becomes
        // 55.
        blackboardPaint.setColorFilter(new ColorMatrixColorFilter(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 }));
        displayOnlyOnePage = LectureNotesPrefs.getDisplayOnlyOnePage(context);
        largerPointer = LectureNotesPrefs.getLargerPointer(context);
        invertedPointer = LectureNotesPrefs.getInvertedPointer(context);
        exchangeScrollAndZoomBars = LectureNotesPrefs.getExchangeScrollAndZoomBars(context);
        showPageWhenScrollingOrZooming = LectureNotesPrefs.getShowPageWhenScrollingOrZooming(context);
        showZoomLevelWhenZooming = LectureNotesPrefs.getShowZoomLevelWhenZooming(context);
        fastBitmapScaledRendering = LectureNotesPrefs.getFastBitmapScaledRendering(context);
        fastTemporaryBitmapScaledRendering = LectureNotesPrefs.getFastTemporaryBitmapScaledRendering(context);
        adjustLineWidthOfPattern = LectureNotesPrefs.getAdjustLineWidthOfPattern(context);
        showPageInPattern = LectureNotesPrefs.getShowPageInPattern(context);
        freeFloatingPagesHorizontally = LectureNotesPrefs.getFreeFloatingPagesHorizontally(context);
        freeFloatingPagesVertically = LectureNotesPrefs.getFreeFloatingPagesVertically(context);
        freeFloatingPagesParallel = LectureNotesPrefs.getFreeFloatingPagesParallel(context);
        freeFloatingPagesPerpendicular = LectureNotesPrefs.getFreeFloatingPagesPerpendicular(context);
    }

    /**
     * In blackboard mode the page is shown with its colours inverted.
     */
    private void drawPageAsShown(Canvas canvas, int page, RectF pageRect) {
        // The offscreen layer with the colour filter is set up only in blackboard mode.
        int saved = blackboardMode ? canvas.saveLayer(pageRect, blackboardPaint) : canvas.save();
        drawPage(canvas, page, pageRect, true, true);
        canvas.restoreToCount(saved);
    }

    /**
     * Whether the paper looks dark on the screen, which the indicators' colours follow.
     */
    private boolean paperShownDark() {
        // Dark paper shown inverted looks light, and light paper looks dark.
        return ColorTools.isColorDark(paperColor.getColor()) != blackboardMode;
    }

    private int pointerColor() {
        if (invertedPointer)
            return LectureNotes.getColor(context, paperShownDark() ? R.color.notebookcontent_pointer_dark_dark : R.color.notebookcontent_pointer_light_light);
        return LectureNotes.getColor(context, paperShownDark() ? R.color.notebookcontent_pointer_light_dark : R.color.notebookcontent_pointer_dark_light);
    }

    /**
     * Layers scaled without filtering, always or while the page in focus or the zoom level is
     * shown (scrolling and zooming).
     */
    private Paint layerPaint() {
        boolean temporary = showPageInFocus || showZoomLevel;
        return fastBitmapScaledRendering || (fastTemporaryBitmapScaledRendering && temporary) ? fastPaint : bitmapFilterDither;
    }

    /**
     * On the screen the pattern's lines keep the width they have without zoom, unless they adjust
     * to the zoom.
     */
    private float patternScale(float scale, RectF pageRect) {
        // Drawn at another size than on screen (a page bitmap or a magnified region), the lines
        // scale with the page. On screen they are divided by the zoom, so at zoom 2 they keep
        // their width at zoom 1, unless set to adjust.
        return adjustLineWidthOfPattern || pageRect.width() != getPageWidth() ? scale : scale / getZoom();
    }

    /**
     * Free-floating pages may leave their place horizontally or vertically, or along (parallel) or
     * across (perpendicular) the pages.
     */
    private boolean floats(boolean horizontal) {
        // A direction counts as along the pages when it differs from the stacking: for stacked
        // pages the vertical direction is parallel.
        return freeFloatingPages && ((horizontal ? freeFloatingPagesHorizontally : freeFloatingPagesVertically)
                || (horizontal != pagesStacked() ? freeFloatingPagesParallel : freeFloatingPagesPerpendicular));
    }

    // pen //////////////////////////////////////////////////////////////////////////////////////

    public void setPencil(int color, float width) {
        pencilColor = color;
        pencilWidth = width;
    }

    public void setEraserWidth(float width) {
        eraserWidth = width;
    }

    /**
     * A custom pencil's end, eraser and drawing behind the layer's ink, for the strokes, shapes
     * and custom drawing tools that follow.
     */
    public void setPencilStyle(boolean flatEnd, boolean isEraser, boolean doesNotDrawOver) {
        pencilIsEraser = isEraser;
        pencil.setStrokeCap(flatEnd ? Paint.Cap.BUTT : Paint.Cap.ROUND);
        pencil.setXfermode(doesNotDrawOver ? new PorterDuffXfermode(PorterDuff.Mode.DST_OVER) : null);
    }

    /**
     * A custom pencil's softness: its strokes are blurred as far as this times their width.
     */
    public void setPencilSoftness(float softness) {
        pencilSoftness = softness;
    }

    /**
     * The layer that the pencil writes on (0: the layer in focus), and whether its width and alpha
     * follow the pen's pressure and speed by the pen's rules.
     */
    public void setPencilLayerAndSensitivity(int layer, boolean pressure, boolean velocity) {
        pencilLayer = layer;
        pressureSensitive = pressure;
        velocitySensitive = velocity;
    }

    /**
     * Starts a stroke of the pencil (on its own layer, if it has one), or of the eraser, on the
     * layer in focus of the page under (x, y) in view pixels; false if there is no page there.
     */
    public boolean penDown(float x, float y, boolean erase) {
        return penDown(x, y, erase, 1.0f, System.currentTimeMillis());
    }

    /**
     * As penDown, with the pen's pressure (0 to 1) and the time of the event in milliseconds,
     * which set the line's width and alpha where the settings make it pressure- or
     * velocity-sensitive.
     */
    public boolean penDown(float x, float y, boolean erase, float pressure, long time) {
        // This is taken before endStroke resets the state. A shape starts at full pressure, so its
        // first dot is not thinned.
        boolean shapeStarts = drawingTool >= 0 && !erase && !shaping;
        endStroke();
        int page = getPage(x, y);
        if (page < 1 || !penDownOnPage(page, getXOnPage(page, x, y), getYOnPage(page, x, y), erase, shapeStarts ? 1.0f : pressure, time))
            return false;
        if (shapeStarts)
            shapeDown();
        return true;
    }

    /**
     * Starts a stroke at a point of a page, in paper pixels.
     */
    public boolean penDownOnPage(int page, float pageX, float pageY, boolean erase, float pressure, long time) {
        endStroke();
        // A pencil with a layer of its own writes there, held to the notebook's layers; the eraser
        // always works on the layer in focus.
        int layer = pencilLayer > 0 && !erase ? Math.min(pencilLayer, notebook.getNumberOfLayers()) : getLayerInFocusWithinLayers();
        Bitmap bitmap = getLayerBitmap(page, layer, 3);
        // Without room for the layer's bitmap, no stroke starts.
        if (bitmap == null)
            return false;
        strokePage = page;
        strokeLayer = layer;
        strokeErases = erase || pencilIsEraser;
        strokePencilErases = !erase && pencilIsEraser;
        // Only the pencil is made thicker by the factor, not the eraser.
        strokeWidth = erase ? eraserWidth : pencilWidth * thickerFactor;
        strokeX = pageX;
        strokeY = pageY;
        // This copy serves undo, cancel, the filters and the composing of the stroke buffer.
        strokeBefore = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        strokeBounds.set(strokeX, strokeY, strokeX, strokeY);
        strokeSamples.clear();
        strokeMaxWidth = 0;
        strokeGap = strokeLifted = false;
        strokeTime = time;
        // A buffer is used only for a translucent or soft pencil that does not erase.
        strokeBuffer = !strokeErases && (Color.alpha(pencilColor) < 255 || pencilSoftness > 0) ? Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888) : null;
        penSample(bitmap, strokeX, strokeY, pressure, time);
        invalidate();
        return true;
    }

    public void penMove(float x, float y) {
        penMove(x, y, 1.0f, System.currentTimeMillis());
    }

    public void penMove(float x, float y, float pressure, long time) {
        if (shaping)
            shapeMove(x, y);
        else if (strokePage >= 1)
            penMoveOnPage(getXOnPage(strokePage, x, y), getYOnPage(strokePage, x, y), pressure, time);
    }

    /**
     * Goes on with the stroke to a point of its page, in paper pixels.
     */
    public void penMoveOnPage(float pageX, float pageY, float pressure, long time) {
        if (strokePage < 1)
            return;
        Bitmap bitmap = getLayerBitmap(strokePage, strokeLayer, 3);
        if (bitmap == null)
            return;
        strokeX = pageX;
        strokeY = pageY;
        penSample(bitmap, strokeX, strokeY, pressure, time);
        invalidate();
    }

    /**
     * Draws the pen's way to a sample on the page. With the pressure filter a sample below the
     * threshold is dropped: the line goes on anew with the next one, or, where lifting is
     * enforced, the stroke ends there.
     */
    private void penSample(Bitmap bitmap, float x, float y, float pressure, long time) {
        float[] last = strokeSamples.isEmpty() ? null : strokeSamples.get(strokeSamples.size() - 1);
        if (strokeLifted)
            return;
        // Erasing is never filtered. Dropping the first sample only waits for a firmer one. A drop
        // after samples were taken marks a gap, or, with lifting enforced, ends the stroke for all
        // later samples.
        if (filterPressure && !strokeErases && pressure < filterPressureThreshold) {
            strokeLifted = last != null && filterPressureEnforceLifting;
            strokeGap = last != null;
            return;
        }
        // The fifth value is 1 for the stroke's first sample and for the first one after a gap;
        // drawing, prediction and the smoothing filters treat such a sample as the start of a new
        // line.
        float[] sample = { x, y, strokeWidth, 1.0f, strokeGap || last == null ? 1 : 0 };
        if (!strokeErases)
            lineWidthAndAlpha(sample, last, Math.min(Math.max(pressure, 0), 1), time);
        strokeGap = false;
        strokeTime = time;
        strokeSamples.add(sample);
        strokeMaxWidth = Math.max(strokeMaxWidth, sample[2]);
        strokeBounds.union(x, y);
        // The segment goes into the stroke buffer when there is one, else straight onto the layer;
        // a sample that starts a line gets a dot of its own width instead of a line from the
        // previous sample.
        drawSegment(new Canvas(strokeBuffer != null ? strokeBuffer : bitmap), sample[4] == 1 ? null : last, sample);
        if (strokeBuffer != null) {
            // the layer is composed anew only around the new segment
            float[] from = sample[4] == 1 ? sample : last;
            // Half the line's width plus 2 pixels for anti-aliasing: a sample 8 wide is recomposed
            // 6 pixels around the segment.
            float reach = sample[2] / 2 + 2;
            drawStrokeBuffer(bitmap, new Rect((int) Math.floor(Math.min(from[0], x) - reach), (int) Math.floor(Math.min(from[1], y) - reach),
                    (int) Math.ceil(Math.max(from[0], x) + reach), (int) Math.ceil(Math.max(from[1], y) + reach)));
        }
    }

    /**
     * A translucent (or soft) pencil's stroke is drawn opaque into its own buffer, which then lies
     * over the layer as it was in the pencil's alpha, so that its lines do not darken where they
     * meet; only over the part that changed (null for the whole layer).
     */
    private void drawStrokeBuffer(Bitmap bitmap, Rect part) {
        if (strokeBuffer == null)
            return;
        Canvas canvas = new Canvas(bitmap);
        if (part != null)
            canvas.clipRect(part);
        // Order matters. The part is first set back to the layer as it was before the stroke, and
        // only then is the buffer laid over it. Composing onto the already composed layer would
        // add the pencil's alpha again at every new sample, and the line would darken as it is
        // written.
        canvas.drawBitmap(strokeBefore, 0, 0, copyPaint);
        strokeBufferPaint.setAlpha(Color.alpha(pencilColor));
        // The pencil's transfer mode is carried over, so a pencil that does not draw over the ink
        // (DST_OVER) still goes behind it when the buffer is composed.
        strokeBufferPaint.setXfermode(pencil.getXfermode());
        canvas.drawBitmap(strokeBuffer, 0, 0, strokeBufferPaint);
    }

    /**
     * The pencil's width and alpha at a sample: the pressure takes them from 1 down to their
     * minimum; so does the speed, in paper widths a second (slow writes full, unless inverse);
     * a direction-dependent pencil is widest across its direction.
     */
    private void lineWidthAndAlpha(float[] sample, float[] last, float pressure, long time) {
        if (pressureSensitive) {
            // The factor runs from the minimum at no pressure to 1 at full pressure. With a
            // minimum of 0.1 and pressure 0.5 it is 0.55, so a 4 pixel pencil draws 2.2 wide.
            sample[2] *= pressureMinimumWidth + (1 - pressureMinimumWidth) * pressure;
            sample[3] *= pressureMinimumAlpha + (1 - pressureMinimumAlpha) * pressure;
        }
        if (last == null)
            return;
        float dx = sample[0] - last[0], dy = sample[1] - last[1];
        if (velocitySensitive) {
            // Speed in paper widths per second, capped at 1; the time step is at least 1 ms, so
            // two samples with the same time stamp do not divide by zero. For example, 150 paper
            // pixels in 100 ms on paper 1500 wide is 1 paper width a second, speed 1, so the width
            // drops to its minimum unless the dependency is inverse.
            float speed = Math.min((float) Math.hypot(dx, dy) / Math.max(time - strokeTime, 1) * 1000 / Math.max(paperWidth, 1), 1);
            sample[2] *= inverseWidthVelocity ? velocityMinimumWidth + (1 - velocityMinimumWidth) * speed : 1 - (1 - velocityMinimumWidth) * speed;
            sample[3] *= inverseAlphaVelocity ? velocityMinimumAlpha + (1 - velocityMinimumAlpha) * speed : 1 - (1 - velocityMinimumAlpha) * speed;
        }
        // The absolute cosine gives a factor from the direction-dependent minimum (cosine 0) up to
        // 1 (cosine ±1), and the same width for both senses of travel along one line. Without
        // motion the width is left as it is.
        if (pencilDirectionDependent && (dx != 0 || dy != 0))
            sample[2] *= directionMinimumWidth + (1 - directionMinimumWidth) * Math.abs(FloatMath.cos(FloatMath.atan2(dx, dy) + pencilDirection));
    }

    /**
     * A line from one sample to the next, in the second's width and alpha; a dot where a line
     * starts.
     */
    private void drawSegment(Canvas canvas, float[] from, float[] to) {
        Paint paint = strokeErases ? eraser : pencil;
        paint.setColor(pencilColor);
        // Into the buffer the stroke is drawn opaque, with only the sample's own alpha; the pencil
        // colour's alpha is applied once, when the buffer is composed. Drawn straight onto the
        // layer it takes both alphas.
        paint.setAlpha((int) ((strokeBuffer != null ? 255 : Color.alpha(pencilColor)) * to[3]));
        paint.setStrokeWidth(to[2]);
        // A zero-length step, or the first sample of a line, is drawn as a filled circle of the
        // line's width, so that a tap leaves a dot.
        if (from == null || (from[0] == to[0] && from[1] == to[1])) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(to[0], to[1], to[2] / 2, paint);
            // The paints are shared with the other drawing code, so the style goes back to STROKE
            // at once.
            paint.setStyle(Paint.Style.STROKE);
        } else
            canvas.drawLine(from[0], from[1], to[0], to[1], paint);
    }

    /**
     * Ends the stroke: the page layer is marked as changed and the stroke can be undone.
     */
    public void penUp() {
        if (shaping) {
            shapeUp();
            return;
        }
        // The order is needed. Filtering redraws the stroke from the copy taken before it, then a
        // soft stroke is blurred, and only then does endStroke record the undo step over the final
        // bounds.
        filterStroke();
        if (strokeBuffer != null && pencilSoftness > 0 && strokePage > 0) {
            // a soft pencil's stroke is blurred as far as its softness times its width
            BitmapTools.BitmapGauss(Math.max((int) (pencilSoftness * strokeMaxWidth), 1), strokeBuffer);
            // The blur spreads the ink by the radius used, so the bounds grow by as much; the undo
            // step then covers the blurred edges too.
            strokeBounds.inset(-pencilSoftness * strokeMaxWidth, -pencilSoftness * strokeMaxWidth);
            drawStrokeBuffer(getLayerBitmap(strokePage, strokeLayer, 3), null);
        }
        endStroke();
    }

    /**
     * Takes the stroke back, as when a second finger turns it into a gesture.
     */
    public void penCancel() {
        // The layer goes back to its copy from before the stroke; no undo step is added and the
        // page is not marked as changed.
        if (strokePage > 0 && strokeBefore != null) {
            Bitmap bitmap = getLayerBitmap(strokePage, strokeLayer, 3);
            if (bitmap != null)
                new Canvas(bitmap).drawBitmap(strokeBefore, 0, 0, copyPaint);
            strokeBefore.recycle();
        }
        strokeBefore = null;
        strokePage = 0;
        shaping = false;
        invalidate();
    }

    private void endStroke() {
        if (strokePage < 1 || strokeBefore == null) {
            strokePage = 0;
            return;
        }
        Bitmap bitmap = getLayerBitmap(strokePage, strokeLayer, 3);
        // The bounds are widened by half the widest line plus 2 pixels and clipped to the paper. A
        // stroke from 100 to 200 with a widest line of 8 is recorded from 94 to 206. A stroke
        // wholly off the paper marks nothing as changed and adds no undo step.
        float width = strokeMaxWidth / 2 + 2;
        Rect bounds = new Rect((int) Math.floor(strokeBounds.left - width), (int) Math.floor(strokeBounds.top - width),
                (int) Math.ceil(strokeBounds.right + width), (int) Math.ceil(strokeBounds.bottom + width));
        if (bitmap != null && bounds.intersect(0, 0, paperWidth, paperHeight)) {
            getPageCache(strokePage, strokeLayer).changed();
            // The undo step keeps only the changed rectangle, before and after, not the whole
            // layer.
            addUndoStep(new UndoStep(strokePage, strokeLayer, bounds,
                    Bitmap.createBitmap(strokeBefore, bounds.left, bounds.top, bounds.width(), bounds.height()),
                    Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height())));
        }
        strokeBefore.recycle();
        strokeBefore = null;
        strokePage = 0;
        if (strokeBuffer != null)
            strokeBuffer.recycle();
        strokeBuffer = null;
    }

    private void readPenSettings() {
        pressureSensitive = LectureNotesPrefs.getPressureSensitive(context);
        pressureMinimumWidth = LectureNotesPrefs.getPressureSensitiveMinimumWidth(context);
        pressureMinimumAlpha = LectureNotesPrefs.getPressureSensitiveMinimumAlpha(context);
        velocitySensitive = LectureNotesPrefs.getVelocitySensitive(context);
        velocityMinimumWidth = LectureNotesPrefs.getVelocitySensitiveMinimumWidth(context);
        velocityMinimumAlpha = LectureNotesPrefs.getVelocitySensitiveMinimumAlpha(context);
        inverseWidthVelocity = LectureNotesPrefs.getInverseWidthVelocityDependency(context);
        inverseAlphaVelocity = LectureNotesPrefs.getInverseAlphaVelocityDependency(context);
        directionMinimumWidth = LectureNotesPrefs.getDirectionDependentMinimumWidth(context);
        thickerFactor = LectureNotesPrefs.getThicker(context) ? LectureNotesPrefs.getThickerFactor(context) : 1.0f;
        filterPressure = LectureNotesPrefs.getFilterPressure(context);
        filterPressureThreshold = LectureNotesPrefs.getFilterPressureThreshold(context);
        filterPressureEnforceLifting = LectureNotesPrefs.getFilterPressureEnforceLifting(context);
        filterSG = LectureNotesPrefs.getFilterSGInput(context);
        filterSGOrder = LectureNotesPrefs.getFilterSGInputOrder(context);
        filterRDP = LectureNotesPrefs.getFilterRDPInput(context);
        filterRDPThreshold = LectureNotesPrefs.getFilterRDPInputThreshold(context);
        usePrediction = LectureNotesPrefs.getUsePrediction(context);
        hoverCircle = LectureNotesPrefs.getHoverCircle(context);
        hoverOrientation = LectureNotesPrefs.getHoverOrientation(context);
        hoverSize = LectureNotesPrefs.getHoverSize(context);
        boolean dark = LectureNotesPrefs.getUseDarkTheme(context);
        float opacity = LectureNotesPrefs.getHoverOpacity(context);
        int fill = LectureNotes.getColor(context, dark ? R.color.notebookcontent_hover_light_light : R.color.notebookcontent_hover_light_dark);
        int outline = LectureNotes.getColor(context, dark ? R.color.notebookcontent_hover_dark_light : R.color.notebookcontent_hover_dark_dark);
        // The hover colours are made more opaque by the setting: alpha 64 at opacity 0.5 becomes
        // 64 + 95 = 159.
        hoverFill.setColor(ColorTools.setAlpha(fill, ColorTools.getAlpha(fill) + (int) (opacity * (255 - ColorTools.getAlpha(fill)))));
        hoverOutline.setColor(ColorTools.setAlpha(outline, ColorTools.getAlpha(outline) + (int) (opacity * (255 - ColorTools.getAlpha(outline)))));
        hoverOutline.setStyle(Paint.Style.STROKE);
    }

    /**
     * A direction-dependent pencil is widest across its direction (in radians from the vertical)
     * and thins down to the direction-dependent minimum width along it.
     */
    public void setPencilDirection(boolean directionDependent, float direction) {
        pencilDirectionDependent = directionDependent;
        pencilDirection = direction;
    }

    /**
     * With the Savitzky-Golay or the RDP filter, the stroke as written is taken back and drawn
     * again smoothed, and with fewer points, line by line.
     */
    private void filterStroke() {
        Bitmap bitmap = strokePage > 0 && strokeBefore != null ? getLayerBitmap(strokePage, strokeLayer, 3) : null;
        if (strokeErases || !(filterSG || filterRDP) || strokeSamples.size() < 3 || bitmap == null)
            return;
        Canvas canvas = new Canvas(strokeBuffer != null ? strokeBuffer : bitmap);
        // The target is brought back to its state before the stroke: the layer to the copy taken
        // at pen down, and the buffer (after this copy is drawn into it) to transparent.
        canvas.drawBitmap(strokeBefore, 0, 0, copyPaint);
        if (strokeBuffer != null)
            strokeBuffer.eraseColor(Color.TRANSPARENT);
        // The samples are split into lines at the samples that start anew (fifth value 1). Each
        // line is smoothed on its own, so no curve bridges a gap left by the pressure filter.
        for (int start = 0, end; start < strokeSamples.size(); start = end) {
            for (end = start + 1; end < strokeSamples.size() && strokeSamples.get(end)[4] == 0; end++)
                ;
            List<float[]> line = strokeSamples.subList(start, end);
            if (filterSG)
                line = savitzkyGolay(line, filterSGOrder / 2);
            if (filterRDP)
                line = douglasPeucker(line, filterRDPThreshold * paperWidth);
            for (int i = 0; i < line.size(); i++) {
                drawSegment(canvas, i > 0 ? line.get(i - 1) : null, line.get(i));
                strokeBounds.union(line.get(i)[0], line.get(i)[1]);
            }
        }
        // With a buffer, the redrawn stroke is composed over the whole layer in one go.
        drawStrokeBuffer(bitmap, null);
        invalidate();
    }

    /**
     * Each point moved onto the parabola fitted through it and its m neighbours on either side
     * (fewer at the line's ends).
     */
    private static List<float[]> savitzkyGolay(List<float[]> line, int m) {
        List<float[]> smoothed = new ArrayList<>();
        for (int j = 0; j < line.size(); j++) {
            // Near the ends the window shrinks to the neighbours that exist. At the first point n
            // is 0, the norm is 3 * 1 * -1 = -3 and the only weight is -3 / -3 = 1, so the end
            // points stay where they are.
            int n = Math.min(m, Math.min(j, line.size() - 1 - j));
            float norm = (2 * n + 3) * (2 * n + 1) * (2 * n - 1), x = 0, y = 0;
            for (int i = -n; i <= n; i++) {
                // These are the quadratic smoothing weights; they always sum to 1. For n = 2 the
                // norm is 7 * 5 * 3 = 105 and the weights are -9, 36, 51, 36, -9 over 105, that is
                // -3, 12, 17, 12, -3 over 35.
                float c = (3 * (3 * n * n + 3 * n - 1) - 15 * i * i) / norm;
                x += c * line.get(j + i)[0];
                y += c * line.get(j + i)[1];
            }
            // The clone keeps the sample's width, alpha and line-start flag; only x and y are
            // smoothed.
            float[] point = line.get(j).clone();
            point[0] = x;
            point[1] = y;
            smoothed.add(point);
        }
        return smoothed;
    }

    /**
     * The Ramer-Douglas-Peucker simplification: a point stays only where it lies farther than
     * epsilon from the line through the ends of its part.
     */
    private static List<float[]> douglasPeucker(List<float[]> line, float epsilon) {
        int farthest = 0;
        float distance = 0;
        float[] first = line.get(0), last = line.get(line.size() - 1);
        // The length is floored so that a line that ends where it starts does not divide by zero.
        float length = Math.max((float) Math.hypot(last[0] - first[0], last[1] - first[1]), 1e-6f);
        for (int i = 1; i < line.size() - 1; i++) {
            float[] point = line.get(i);
            // The cross product over the chord's length is the point's distance from the line
            // through the two ends.
            float d = Math.abs((last[0] - first[0]) * (first[1] - point[1]) - (first[0] - point[0]) * (last[1] - first[1])) / length;
            if (d > distance) {
                distance = d;
                farthest = i;
            }
        }
        List<float[]> kept = new ArrayList<>();
        if (distance > epsilon) {
            kept.addAll(douglasPeucker(line.subList(0, farthest + 1), epsilon));
            // The farthest point ends the first half and starts the second, so one copy is
            // removed.
            kept.remove(kept.size() - 1);
            kept.addAll(douglasPeucker(line.subList(farthest, line.size()), epsilon));
        } else {
            kept.add(first);
            // A line of one point keeps that single point.
            if (line.size() > 1)
                kept.add(last);
        }
        return kept;
    }

    public void setHover(float x, float y) {
        hoverX = x;
        hoverY = y;
        invalidate();
    }

    public void hideHover() {
        if (!Float.isNaN(hoverX))
            setHover(Float.NaN, Float.NaN);
    }

    /**
     * Shows the frame of the given width where input is repelled; 0 hides it.
     */
    public void setRepelFrame(float width) {
        if (repelFrame != width) {
            repelFrame = width;
            invalidate();
        }
    }

    /**
     * The pencil's line led on as far as its last step (with prediction on), the hover mark as a
     * circle or an arrow, and the repelling frame.
     */
    private void drawInputMarkers(Canvas canvas) {
        int size = strokeSamples.size();
        // The stroke is led on by one more step of the same size on screen only, never into the
        // layer. After (10, 10) and (14, 12) the line is drawn on to (18, 14).
        if (usePrediction && strokePage > 0 && !strokeErases && !strokeLifted && size > 1) {
            float[] last = strokeSamples.get(size - 1), before = strokeSamples.get(size - 2);
            float scale = getScale();
            RectF pageRect = new RectF();
            getPageRectOnScreen(strokePage, pageRect);
            pencil.setColor(pencilColor);
            pencil.setAlpha((int) (Color.alpha(pencilColor) * last[3]));
            pencil.setStrokeWidth(last[2] * scale);
            canvas.drawLine(pageRect.left + last[0] * scale, pageRect.top + last[1] * scale,
                    pageRect.left + (2 * last[0] - before[0]) * scale, pageRect.top + (2 * last[1] - before[1]) * scale, pencil);
        }
        if (!Float.isNaN(hoverX)) {
            float unit = hoverSize * screenDensityScale;
            if (hoverCircle) {
                canvas.drawCircle(hoverX, hoverY, 8 * unit, hoverFill);
                canvas.drawCircle(hoverX, hoverY, 8 * unit, hoverOutline);
                canvas.drawCircle(hoverX, hoverY, 1, hoverOutline);
            } else {
                // The orientation mirrors the arrow: 0 keeps both signs, 1 flips y, 2 flips x, and
                // 3 flips both. The tip lies at the hover point.
                float sx = hoverOrientation == 0 || hoverOrientation == 1 ? unit : -unit, sy = hoverOrientation == 0 || hoverOrientation == 2 ? unit : -unit;
                path.rewind();
                path.moveTo(hoverX, hoverY);
                path.lineTo(hoverX + 3 * sx, hoverY - 15 * sy);
                path.lineTo(hoverX + 7 * sx, hoverY - 7 * sy);
                path.lineTo(hoverX + 30 * sx, hoverY - 30 * sy);
                path.lineTo(hoverX + 30 * sx, hoverY - 27 * sy);
                path.lineTo(hoverX + 9 * sx, hoverY - 5 * sy);
                path.lineTo(hoverX + 15 * sx, hoverY - 3 * sy);
                path.close();
                canvas.drawPath(path, hoverFill);
                canvas.drawPath(path, hoverOutline);
            }
        }
        if (repelFrame > 0) {
            indicatorColor.setColor(LectureNotes.getColor(context, ColorTools.isColorDark(paperColor.getColor()) ? R.color.notebookcontent_repel_frame_light : R.color.notebookcontent_repel_frame_dark));
            canvas.drawRect(0, 0, getWidth(), repelFrame, indicatorColor);
            canvas.drawRect(0, getHeight() - repelFrame, getWidth(), getHeight(), indicatorColor);
            canvas.drawRect(0, 0, repelFrame, getHeight(), indicatorColor);
            canvas.drawRect(getWidth() - repelFrame, 0, getWidth(), getHeight(), indicatorColor);
        }
    }

    /**
     * Draws a picture onto the layer of a page, fitted into the page, as one step that can be
     * undone.
     */
    public boolean drawOnPage(int page, int layer, Bitmap picture, boolean fit) {
        if (notebook == null || page < 1 || page > getNumberOfPages() || picture == null)
            return false;
        Bitmap bitmap = getLayerBitmap(page, layer, 3);
        if (bitmap == null)
            return false;
        // A picture step keeps whole-layer copies for undo.
        Bitmap before = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        RectF target = new RectF(0, 0, paperWidth, paperHeight);
        if (fit) {
            // Fitting keeps the aspect ratio: a picture 3000 by 1000 on paper 1500 by 2000 is
            // scaled by 0.5 to 1500 by 500, from y = 750. Without fitting it is stretched over the
            // whole page.
            float scale = Math.min((float) paperWidth / picture.getWidth(), (float) paperHeight / picture.getHeight());
            float width = picture.getWidth() * scale, height = picture.getHeight() * scale;
            target.set((paperWidth - width) / 2, (paperHeight - height) / 2, (paperWidth + width) / 2, (paperHeight + height) / 2);
        }
        new Canvas(bitmap).drawBitmap(picture, null, target, bitmapFilterDither);
        getPageCache(page, layer).changed();
        addUndoStep(new UndoStep(page, layer, new Rect(0, 0, paperWidth, paperHeight), before, bitmap.copy(Bitmap.Config.ARGB_8888, false)));
        invalidate();
        return true;
    }

    private void addUndoStep(UndoStep step) {
        undoSteps.add(step);
        // At most 20 steps are kept, and the oldest are recycled first. Any new step makes the
        // redo steps void.
        while (undoSteps.size() > maximalUndoSteps)
            recycle(undoSteps.remove(0));
        // A new step makes the redo steps void.
        for (UndoStep redo : redoSteps)
            recycle(redo);
        redoSteps.clear();
    }

    private static void recycle(UndoStep step) {
        step.before.recycle();
        step.after.recycle();
    }

    private void clearUndoSteps() {
        for (UndoStep step : undoSteps)
            recycle(step);
        for (UndoStep step : redoSteps)
            recycle(step);
        undoSteps.clear();
        redoSteps.clear();
    }

    private boolean applyUndoStep(UndoStep step, boolean undo) {
        Bitmap bitmap = getLayerBitmap(step.page, step.layer, 3);
        if (bitmap == null)
            return false;
        // SRC copies transparency too, so ink that was not there before is removed.
        new Canvas(bitmap).drawBitmap(undo ? step.before : step.after, step.bounds.left, step.bounds.top, copyPaint);
        getPageCache(step.page, step.layer).changed();
        invalidate();
        return true;
    }

    public boolean canUndo() {
        return !undoSteps.isEmpty();
    }

    public boolean canRedo() {
        return !redoSteps.isEmpty();
    }

    public boolean undo() {
        // A floating image is placed first; it becomes its own step, which this undo then takes
        // back.
        commitPlaced();
        if (undoSteps.isEmpty() || !applyUndoStep(undoSteps.get(undoSteps.size() - 1), true))
            return false;
        // A step moves to the redo list only once it is applied; without the layer bitmap both
        // lists stay as they were.
        redoSteps.add(undoSteps.remove(undoSteps.size() - 1));
        return true;
    }

    public boolean redo() {
        commitPlaced();
        if (redoSteps.isEmpty() || !applyUndoStep(redoSteps.get(redoSteps.size() - 1), false))
            return false;
        undoSteps.add(redoSteps.remove(redoSteps.size() - 1));
        return true;
    }

    // drawing tools /////////////////////////////////////////////////////////////////////////////

    public void setDrawingTool(int tool) {
        drawingTool = tool;
    }

    /**
     * A custom drawing tool takes the script canvas (its DrawingTool mode) with its code; null
     * gives the canvas back to the notebook's custom paper.
     */
    public void setCustomDrawingTool(JavaScriptDrawingTool tool) {
        synchronized (customPaperAndDrawingToolLock) {
            customDrawingTool = tool;
            if (tool != null) {
                String code = tool.getCode() != null ? tool.getCode() : "";
                // A destroyed canvas is created anew, otherwise only its script is swapped. A tool
                // without code runs the empty script.
                if (customPaperAndDrawingTool == null || customPaperAndDrawingTool.isDestroyed(javaScriptCanvasKey))
                    customPaperAndDrawingTool = new JavaScriptCanvas(context, javaScriptCanvasKey, code);
                else
                    customPaperAndDrawingTool.setJavaScript(javaScriptCanvasKey, code);
                customPaperOrDrawingTool = JavaScriptCanvasMode.DrawingTool;
            } else if (customPaperOrDrawingTool == JavaScriptCanvasMode.DrawingTool) {
                customPaperOrDrawingTool = JavaScriptCanvasMode.PaperPattern;
                // The paper's script comes back only for custom paper; for other patterns the
                // canvas only returns to paper mode.
                String script = notebook != null && notebook.getPaperPattern() == Notebook.PaperPattern.Custom ? notebook.readCustomPaperJavaScriptFromFile() : null;
                if (script != null)
                    customPaperAndDrawingTool.setJavaScript(javaScriptCanvasKey, script);
            }
        }
    }

    /**
     * The stroke that the pen has just started (at full pressure) becomes a shape of the drawing
     * tool, from that point on the layer in focus. While it is drawn, fast temporary rendering
     * shows only its frame.
     */
    private void shapeDown() {
        shaping = true;
        // The dot that pen down drew is taken off again, as the stroke becomes a shape.
        new Canvas(getLayerBitmap(strokePage, strokeLayer, 3)).drawBitmap(strokeBefore, 0, 0, copyPaint);
        shape.set(strokeX, strokeY, strokeX, strokeY);
        // With fast temporary rendering, only the shape's frame is shown while it is drawn;
        // otherwise the shape is drawn on the layer at every move.
        shapeTemporary = drawingTool == CUSTOM_DRAWING_TOOL ? LectureNotesPrefs.getFastTemporaryCustomDrawingToolsRendering(context) : LectureNotesPrefs.getFastTemporaryDrawingToolsRendering(context);
        drawingToolMarker.setStyle(Paint.Style.STROKE);
        drawingToolMarker.setColor(LectureNotes.getColor(context, ColorTools.isColorDark(paperColor.getColor()) ? R.color.notebookcontent_drawing_tool_marker_light : R.color.notebookcontent_drawing_tool_marker_dark));
    }

    private void shapeMove(float x, float y) {
        if (strokePage < 1)
            return;
        shape.right = getXOnPage(strokePage, x, y);
        shape.bottom = getYOnPage(strokePage, x, y);
        strokeBounds.union(shape.right, shape.bottom);
        if (!shapeTemporary)
            drawShape(drawingTool == CUSTOM_DRAWING_TOOL ? JavaScriptCanvas.MODE_TOOL_TEMPORARY : JavaScriptCanvas.MODE_TOOL_FINAL);
        invalidate();
    }

    /**
     * Draws the shape for good, as one step that can be undone.
     */
    private void shapeUp() {
        if (strokePage < 1)
            return;
        drawShape(JavaScriptCanvas.MODE_TOOL_FINAL);
        // A circle is drawn around the start point with the distance to the other corner as
        // radius, so the undo bounds are set to that circle's square. From (100, 100) to (130,
        // 140) the radius is 50 and the bounds run from 50 to 150. A custom tool's script may draw
        // anywhere, so its bounds are the whole page.
        float radius = (float) Math.hypot(shape.width(), shape.height());
        if (drawingTool == CUSTOM_DRAWING_TOOL)
            strokeBounds.set(0, 0, paperWidth, paperHeight);
        else if (drawingTool == 3 || drawingTool == 4)
            strokeBounds.set(shape.left - radius, shape.top - radius, shape.left + radius, shape.top + radius);
        shaping = false;
        endStroke();
        invalidate();
    }

    private void drawShape(int mode) {
        Bitmap bitmap = getLayerBitmap(strokePage, strokeLayer, 3);
        if (bitmap == null)
            return;
        Canvas canvas = new Canvas(bitmap);
        // Each drawing starts again from the layer as it was before the shape, so earlier
        // positions of a moving corner leave nothing behind.
        canvas.drawBitmap(strokeBefore, 0, 0, copyPaint);
        Paint paint = strokeErases ? eraser : pencil;
        paint.setAlpha(Color.alpha(pencilColor));
        // Tools 2 and 4 are the filled ones.
        paint.setStyle(drawingTool == 2 || drawingTool == 4 ? Paint.Style.FILL : Paint.Style.STROKE);
        if (drawingTool == CUSTOM_DRAWING_TOOL)
            drawCustomShape(canvas, mode, paint);
        else if (drawingTool == 0)
            canvas.drawLine(shape.left, shape.top, shape.right, shape.bottom, paint);
        else if (drawingTool == 1 || drawingTool == 2)
            canvas.drawRect(Math.min(shape.left, shape.right), Math.min(shape.top, shape.bottom), Math.max(shape.left, shape.right), Math.max(shape.top, shape.bottom), paint);
        else if (LectureNotesPrefs.getUseCircleInsteadOfOval(context))
            canvas.drawCircle(shape.left, shape.top, (float) Math.hypot(shape.width(), shape.height()), paint);
        else
            canvas.drawOval(Math.min(shape.left, shape.right), Math.min(shape.top, shape.bottom), Math.max(shape.left, shape.right), Math.max(shape.top, shape.bottom), paint);
        // The shared paint goes back to STROKE for strokes.
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Hands the shape's corners, the page and the pencil to the custom tool's script through the
     * script canvas and waits until the script has drawn, as the paper pattern's rendering does.
     */
    private void drawCustomShape(Canvas canvas, int mode, Paint paint) {
        synchronized (customPaperAndDrawingToolLock) {
            JavaScriptCanvas script = customPaperAndDrawingTool;
            // Nothing is drawn unless the canvas holds a drawing tool, is not aborted, and has no
            // draw still running.
            if (script == null || customDrawingTool == null || customPaperOrDrawingTool != JavaScriptCanvasMode.DrawingTool || script.isAborted(javaScriptCanvasKey) || script.isDrawEvent(javaScriptCanvasKey))
                return;
            int waitingLoop = 0;
            // The wait for the script to start is bounded: about 100 rounds of 20 ms, some 2
            // seconds.
            while (!script.hasScriptStarted(javaScriptCanvasKey) && !script.isAborted(javaScriptCanvasKey) && waitingLoop++ <= 100)
                sleep();
            if (!script.hasScriptStarted(javaScriptCanvasKey)) {
                script.abortDrawing(javaScriptCanvasKey);
                Snack.makeText(context, R.string.general_custom_drawing_too_long_toast, Snack.Type.Error).show();
                return;
            }
            script.drawEvent(javaScriptCanvasKey);
            script.setUpAsDrawingTool(javaScriptCanvasKey, canvas, getNumberOfPages(), strokePage, notebook.getCreationDate(strokePage), notebook.getUUID(strokePage),
                    0, 0, paperWidth, paperHeight, shape.left, shape.top, shape.right, shape.bottom, paperScale, notebookPath, notebookName, notebookCreationDate, notebookUUID,
                    notebook.readKeywordsFromFileNoSnack(strokePage), customDrawingTool.getParameters(), customDrawingTool.getStringParameters(), mode, paint, 0,
                    paint.getXfermode() != null && !strokeErases, strokeErases);
            // The same bound applies while the script draws; past it the drawing is aborted and
            // the message is shown.
            waitingLoop = 0;
            while (!script.isAborted(javaScriptCanvasKey) && script.isDrawEvent(javaScriptCanvasKey))
                if (waitingLoop++ > 100) {
                    script.abortDrawing(javaScriptCanvasKey);
                    Snack.makeText(context, R.string.general_custom_drawing_too_long_toast, Snack.Type.Error).show();
                } else
                    sleep();
        }
    }

    private static void sleep() {
        // An interruption only ends one wait early; the loop counters still bound the whole wait.
        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * The colour shown on the page under (x, y) in view pixels, paper included; 0 if there is no
     * page there.
     */
    public int getColorOnPage(float x, float y) {
        int page = getPage(x, y);
        if (page < 1)
            return 0;
        Bitmap bitmap = getPageBitmap(page, true, false);
        // The whole page is rendered with paper but without pattern for one pixel; the point is
        // held to the paper.
        int color = bitmap.getPixel(Math.min(Math.max((int) getXOnPage(page, x, y), 0), paperWidth - 1), Math.min(Math.max((int) getYOnPage(page, x, y), 0), paperHeight - 1));
        bitmap.recycle();
        return color;
    }

    // the cutter's actions and images placed on a page /////////////////////////////////////////

    // an image that floats over its page until it is placed: lifted off the layer or pasted
    private BitmapPlus placed = null;
    // the layer as it was before the image was lifted off it, null for a pasted image
    private Bitmap placedBefore = null;
    private float placedDownX, placedDownY;
    private final Rect placedDownRect = new Rect();
    // its turn in degrees clockwise and its opacity, and whether they and its scale are shown
    private int placedAngle = 0, placedAlpha = 255;
    private boolean showScaleAndAngle = false;
    private final Paint placedPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Paint placedLabel = new Paint(Paint.ANTI_ALIAS_FLAG);

    public boolean hasSelection() {
        return selectionPage > 0 || placed != null;
    }

    public boolean hasPlaced() {
        return placed != null;
    }

    private Rect getSelectionBounds() {
        Rect bounds = new Rect((int) Math.floor(selection.left), (int) Math.floor(selection.top), (int) Math.ceil(selection.right), (int) Math.ceil(selection.bottom));
        // The selection is rounded outward to whole pixels and held to the paper; null without a
        // selection or when none of it lies on the paper.
        return selectionPage > 0 && bounds.intersect(0, 0, paperWidth, paperHeight) ? bounds : null;
    }

    /**
     * What the selection holds on the layer in focus, without paper; null without a selection.
     */
    public Bitmap getSelectionLayerBitmap() {
        commitPlaced();
        Rect bounds = getSelectionBounds();
        Bitmap bitmap = bounds != null ? getLayerBitmap(selectionPage, getLayerInFocusWithinLayers(), 3) : null;
        return bitmap != null ? Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height()) : null;
    }

    /**
     * Draws the selected part of the layer in focus anew with the paint (nothing where it is null)
     * over the background colour (transparent for none), as one step that can be undone.
     */
    public boolean changeSelection(Paint paint, int background) {
        commitPlaced();
        Rect bounds = getSelectionBounds();
        int layer = getLayerInFocusWithinLayers();
        Bitmap bitmap = bounds != null ? getLayerBitmap(selectionPage, layer, 3) : null;
        if (bitmap == null)
            return false;
        Bitmap before = Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(bounds);
        canvas.drawColor(background, PorterDuff.Mode.SRC);
        if (paint != null)
            canvas.drawBitmap(before, bounds.left, bounds.top, paint);
        getPageCache(selectionPage, layer).changed();
        addUndoStep(new UndoStep(selectionPage, layer, bounds, before, Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height())));
        invalidate();
        return true;
    }

    /**
     * Takes the selected part off the layer in focus; it floats there until it is placed.
     */
    public boolean liftSelection() {
        Bitmap part = getSelectionLayerBitmap();
        if (part == null)
            return false;
        Bitmap bitmap = getLayerBitmap(selectionPage, getLayerInFocusWithinLayers(), 3);
        Rect bounds = getSelectionBounds();
        // A whole-layer copy from before the lift is kept. Placing records one undo step from it
        // for lift and placement together, and dropping puts it back.
        Bitmap before = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(bounds);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        getPageCache(selectionPage, getLayerInFocusWithinLayers()).changed();
        place(part, selectionPage, bounds.left, bounds.top);
        placedBefore = before;
        return true;
    }

    /**
     * The picture floats where the selection starts; false without a selection.
     */
    public boolean placeAtSelection(Bitmap bitmap) {
        commitPlaced();
        Rect bounds = getSelectionBounds();
        if (bounds == null)
            return false;
        place(bitmap, selectionPage, bounds.left, bounds.top);
        return true;
    }

    /**
     * Lets a picture float over a page, at its size with its top left corner at (x, y) in paper
     * pixels, until it is placed on the layer in focus.
     */
    public void place(Bitmap bitmap, int page, int x, int y) {
        commitPlaced();
        // The image goes to the layer in focus at the time it is placed. Its rectangle is in paper
        // pixels, at the picture's size.
        placed = new BitmapPlus(bitmap, page, getLayerInFocusWithinLayers(), new Rect(x, y, x + bitmap.getWidth(), y + bitmap.getHeight()), null, System.currentTimeMillis());
        placedAngle = 0;
        placedAlpha = 255;
        selectionPage = 0;
        invalidate();
    }

    private RectF getPlacedScreenRect() {
        RectF pageRect = new RectF();
        getPageRectOnScreen(placed.getPage(), pageRect);
        float scale = getScale();
        Rect rect = placed.getRect();
        placed.getScreenRect().set(pageRect.left + rect.left * scale, pageRect.top + rect.top * scale, pageRect.left + rect.right * scale, pageRect.top + rect.bottom * scale);
        return placed.getScreenRect();
    }

    /**
     * A touch on the floating image starts to drag it; false elsewhere.
     */
    public boolean startDragPlaced(float x, float y) {
        if (placed == null || !getPlacedScreenRect().contains(x, y))
            return false;
        placedDownX = getXOnPage(placed.getPage(), x, y);
        placedDownY = getYOnPage(placed.getPage(), x, y);
        placedDownRect.set(placed.getRect());
        return true;
    }

    public void dragPlaced(float x, float y) {
        if (placed == null)
            return;
        // The image moves by the paper distance from the down point, rounded to whole paper
        // pixels.
        placed.getRect().offsetTo(placedDownRect.left + Math.round(getXOnPage(placed.getPage(), x, y) - placedDownX),
                placedDownRect.top + Math.round(getYOnPage(placed.getPage(), x, y) - placedDownY));
        invalidate();
    }

    /**
     * Turns the floating image by quarter turns (clockwise for positive ones) or flips it, about
     * its middle.
     */
    public void turnPlaced(int quarter, boolean flipHorizontally, boolean flipVertically) {
        if (placed == null)
            return;
        Bitmap bitmap = placed.getBitmap();
        Bitmap turned = quarter != 0 ? BitmapTools.rotateBitmap(bitmap, quarter) : bitmap;
        if (flipHorizontally || flipVertically) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setScale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1);
            Bitmap flipped = Bitmap.createBitmap(turned, 0, 0, turned.getWidth(), turned.getHeight(), matrix, false);
            // A bitmap made along the way is freed; the original is recycled only once it has been
            // replaced.
            if (turned != bitmap)
                turned.recycle();
            turned = flipped;
        }
        if (turned != bitmap)
            bitmap.recycle();
        placed.setBitmap(turned);
        Rect rect = placed.getRect();
        // The angle is kept from 0 to 359, also for negative turns: a quarter back from 0 gives
        // 270.
        placedAngle = ((placedAngle + 90 * quarter) % 360 + 360) % 360;
        // An odd quarter turn swaps width and height about the middle: 200 by 100 centred at (300,
        // 300) becomes 100 by 200 with its top left at (250, 200).
        if (quarter % 2 != 0)
            rect.set(rect.centerX() - rect.height() / 2, rect.centerY() - rect.width() / 2, rect.centerX() - rect.height() / 2 + rect.height(), rect.centerY() - rect.width() / 2 + rect.width());
        invalidate();
    }

    /**
     * Sizes the floating image to this factor of its picture's size, about its middle.
     */
    public void scalePlaced(float factor) {
        if (placed == null)
            return;
        Rect rect = placed.getRect();
        // The size is relative to the picture's pixels, at least 1 pixel: a picture 200 wide at
        // factor 1.5 becomes 300 wide.
        int width = Math.max(1, Math.round(placed.getBitmap().getWidth() * factor)), height = Math.max(1, Math.round(placed.getBitmap().getHeight() * factor));
        rect.set(rect.centerX() - width / 2, rect.centerY() - height / 2, rect.centerX() - width / 2 + width, rect.centerY() - height / 2 + height);
        invalidate();
    }

    public void setPlacedAlpha(int alpha) {
        placedAlpha = alpha;
        invalidate();
    }

    public int getPlacedAlpha() {
        return placedAlpha;
    }

    public float getPlacedScale() {
        // The scale is taken from the width alone.
        return placed != null ? (float) placed.getRect().width() / placed.getBitmap().getWidth() : 1.0f;
    }

    /**
     * Draws the floating image onto its layer, as one step that can be undone; the selection is
     * then where it lies.
     */
    public void commitPlaced() {
        if (placed == null)
            return;
        BitmapPlus image = placed;
        // The field is cleared first, so a commit reached again during this one does nothing.
        placed = null;
        Bitmap bitmap = getLayerBitmap(image.getPage(), image.getLayer(), 3);
        if (bitmap != null) {
            Bitmap before = placedBefore != null ? placedBefore : bitmap.copy(Bitmap.Config.ARGB_8888, false);
            placedPaint.setAlpha(placedAlpha);
            new Canvas(bitmap).drawBitmap(image.getBitmap(), null, image.getRect(), placedPaint);
            getPageCache(image.getPage(), image.getLayer()).changed();
            addUndoStep(new UndoStep(image.getPage(), image.getLayer(), new Rect(0, 0, paperWidth, paperHeight), before, bitmap.copy(Bitmap.Config.ARGB_8888, false)));
            // The selection then covers the placed image, so it can be cut again at once.
            selectionPage = image.getPage();
            selection.set(image.getRect());
        } else if (placedBefore != null)
            placedBefore.recycle();
        placedBefore = null;
        image.getBitmap().recycle();
        invalidate();
    }

    /**
     * Lets the floating image go: one lifted off the layer goes back where it was.
     */
    public void dropPlaced() {
        if (placed == null)
            return;
        // A pasted image has no copy to go back to, so the layer is left as it is.
        Bitmap bitmap = placedBefore != null ? getLayerBitmap(placed.getPage(), placed.getLayer(), 3) : null;
        if (bitmap != null) {
            new Canvas(bitmap).drawBitmap(placedBefore, 0, 0, copyPaint);
            getPageCache(placed.getPage(), placed.getLayer()).changed();
        }
        if (placedBefore != null)
            placedBefore.recycle();
        placedBefore = null;
        placed.getBitmap().recycle();
        placed = null;
        invalidate();
    }

    private void drawPlaced(Canvas canvas) {
        if (placed == null)
            return;
        RectF pageRect = new RectF();
        getPageRectOnScreen(placed.getPage(), pageRect);
        RectF screenRect = getPlacedScreenRect();
        canvas.save();
        // The image is clipped to its page on screen, as it is on the layer when placed.
        canvas.clipRect(pageRect);
        placedPaint.setAlpha(placedAlpha);
        canvas.drawBitmap(placed.getBitmap(), null, screenRect, placedPaint);
        canvas.restore();
        markerColor.setStrokeWidth(2 * screenDensityScale);
        canvas.drawRect(screenRect, markerColor);
        if (!showScaleAndAngle)
            return;
        boolean dark = ColorTools.isColorDark(paperColor.getColor());
        String[] labels = { String.format(Locale.ENGLISH, "%d%%", Math.round(100 * getPlacedScale())), String.format(Locale.ENGLISH, "%d\u00b0", placedAngle),
                String.format(Locale.ENGLISH, "%d%%", Math.round(placedAlpha / 2.55f)) };
        int[] colors = { dark ? R.color.notebookcontent_bitmap_scale_light_dark : R.color.notebookcontent_bitmap_scale_dark_light,
                dark ? R.color.notebookcontent_bitmap_angle_light_dark : R.color.notebookcontent_bitmap_angle_dark_light,
                dark ? R.color.notebookcontent_bitmap_alpha_light_dark : R.color.notebookcontent_bitmap_alpha_dark_light };
        placedLabel.setTextSize(indicatorTextColor.getTextSize() * 0.75f);
        float x = screenRect.left;
        for (int i = 0; i < labels.length; i++) {
            placedLabel.setColor(LectureNotes.getColor(context, colors[i]));
            canvas.drawText(labels[i], x, screenRect.bottom + placedLabel.getTextSize(), placedLabel);
            x += placedLabel.measureText(labels[i] + "  ");
        }
    }

    // pointer and selection ////////////////////////////////////////////////////////////////////

    /**
     * The pointer takes a custom pencil's colour and width (in paper pixels); a width of 0 gives
     * the standard pointer.
     */
    public void setPointerPencil(int color, float width) {
        pointerColor = color;
        pointerWidth = width;
    }

    public void setPointer(float x, float y) {
        pointerX = x;
        pointerY = y;
        invalidate();
    }

    public void hidePointer() {
        setPointer(Float.NaN, Float.NaN);
    }

    /**
     * The cutter's selection: a rectangle on the page where it starts, spanned from the down
     * point.
     */
    public boolean startSelection(float x, float y) {
        commitPlaced();
        int page = getPage(x, y);
        selecting = page > 0;
        selectionPage = page;
        if (selecting)
            selection.set(getXOnPage(page, x, y), getYOnPage(page, x, y), getXOnPage(page, x, y), getYOnPage(page, x, y));
        invalidate();
        return selecting;
    }

    public void moveSelection(float x, float y) {
        if (!selecting)
            return;
        // The moving corner is held to the paper; the start lies on the page already, as a page
        // was found under it.
        float pageX = Math.min(Math.max(getXOnPage(selectionPage, x, y), 0), paperWidth);
        float pageY = Math.min(Math.max(getYOnPage(selectionPage, x, y), 0), paperHeight);
        selection.right = pageX;
        selection.bottom = pageY;
        invalidate();
    }

    public void endSelection() {
        selecting = false;
        // Sorting makes left below right; a selection narrower or lower than 1 pixel is given up.
        selection.sort();
        if (selection.width() < 1 || selection.height() < 1)
            selectionPage = 0;
        invalidate();
    }

    public void clearSelection() {
        commitPlaced();
        selecting = false;
        selectionPage = 0;
        invalidate();
    }

    /**
     * What the selection shows, with paper, pattern, layers and text; null without a selection.
     */
    public Bitmap getSelectionBitmap() {
        if (selectionPage < 1)
            return null;
        Bitmap page = getPageBitmap(selectionPage, true, true);
        if (page == null)
            return null;
        // Here the selection is truncated to whole pixels and held to the paper.
        Rect bounds = new Rect((int) selection.left, (int) selection.top, (int) selection.right, (int) selection.bottom);
        if (!bounds.intersect(0, 0, paperWidth, paperHeight)) {
            page.recycle();
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(page, bounds.left, bounds.top, bounds.width(), bounds.height());
        page.recycle();
        return bitmap;
    }
}
