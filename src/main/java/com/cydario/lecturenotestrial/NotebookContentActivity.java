/*
 * Shows a notebook's pages in a NotebookContentView and turns touches, stylus hover, the mouse
 * wheel, keys, menu items, popups and the toolbox into writing, erasing, selecting, pointing,
 * scrolling, zooming and typing in the text layer. onResume opens the notebook named in the shared
 * preferences, reads the settings and wires the view, the text editor and the zones together;
 * onPause writes the text, offset, layers and tool state back through Notebook and the preferences
 * and then sets notebook to null. Most handlers and posted runnables therefore check notebook and
 * acceptEvents first. A single mode field (touchMode for the current touch, gesture for what it is
 * doing) routes input to the view, and every change ends in updateMenuItems, which also refreshes
 * the toolbox. Results from other screens (PDF, camera, gallery, drawing tools) are kept in fields
 * or preferences by onActivityResult and acted on at the next onResume.
 */
package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

/**
 * The notebook screen: shows the pages of the notebook named by NotebookContent:path/name and lets
 * the user write on them with the pencil, erase, select, point, scroll and zoom, and type in the
 * text layer. What is written goes into the page's layer files through Notebook.
 */
public class NotebookContentActivity extends Activity implements NotebookContentView.OnPreDrawListener,
        NotebookContentView.OnPostDrawListener, NotebookContentView.OnPageOrLayerInFocusOrTextLayerChangedListener {

    /**
     * Input modes, numbered 0 to 5 in this order by LectureNotesPrefs.get/setInitialMode; Drawing
     * draws with the drawing tools.
     */
    public enum Mode { Pencil, Eraser, Cutter, Hand, Keyboard, Pointer, Drawing }

    /**
     * FocusExact keeps the offset as it was set; FocusOnPage moves back to the page in focus.
     */
    public enum FocusMode { FocusExact, FocusOnPage }

    /**
     * The name of the shared preferences file through which every setting of this screen is read,
     * and through which the other screens hand over notebooks, offsets and imports; it is always
     * opened in private mode.
     */
    private static final String TAG = "LectureNotes";

    // files this screen writes into the app directory
    private static final String sharePageFilename = "page.png";
    private static final String sharePageJPEGFilename = "page.jpg";
    private static final String shareLayerFilename = "layer.png";
    private static final String shareSelectionFilename = "selection.png";
    private static final String photoFilename = "photo.jpg";
    /**
     * Regular expressions that match exactly the five working file names above, anchored at both
     * ends, so that a name such as page.png.old is not matched; public, so it can be read outside
     * this class.
     */
    public static final String[] blockedFilenames = new String[] {
            "^page\\.png$", "^page\\.jpg$", "^layer\\.png$", "^selection\\.png$", "^photo\\.jpg$"
    };

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult; each must differ
     * from the others, REQUEST_DRAWING_TOOLS further down included.
     */
    private static final int REQUEST_PICK_PDF = 5;
    private static final int REQUEST_RENDER_PDF_EXTERNAL = 6;
    private static final int REQUEST_RENDER_PDF = 7;
    private static final int REQUEST_PHOTO = 8;
    private static final int REQUEST_EXPORT_PDF = 9;
    private static final int REQUEST_PICK_IMAGE = 10;
    private static final int REQUEST_COUNT_PDF_PAGES = 11;

    /**
     * The folder path (empty at the top level) and the notebook's name; they are only defaults
     * until onResume reads NotebookContent:path and NotebookContent:name, and they are joined with
     * File.separator for the title and for hand-offs to other screens.
     */
    String path = "";
    String name = "Notebook";
    /**
     * Set in onResume and set back to null at the end of onPause, so posted runnables, dialogs and
     * listeners test it to stop working once the screen is paused.
     */
    Notebook notebook = null;
    /**
     * Null only when the layout could not be inflated in onCreate; onResume and onPause then
     * return early, since the screen is finishing.
     */
    NotebookContentView notebookContentView = null;
    private TextEditor textEditor = null;
    private SurfaceView surfaceView = null;
    /**
     * Gets the first look at each touch event (zones.takes) and at each menu id, and is paused and
     * resumed together with the screen.
     */
    NotebookContentZones zones = null;

    /**
     * 0, 1 or 2 from the settings: 1 and 2 choose the small1 and small2 layouts of the screen and
     * of its dialogs, any other value the normal layout.
     */
    int dialogSize = 0;
    /**
     * Pixels per dp, read again at each resume; it multiplies dp sizes such as the 200 dp pickers,
     * the 48 dp tiles and the 6 dp window frame.
     */
    float screenDensityScale = 1.0f;
    /**
     * The filtering and dithering paint used when an imported picture is scaled onto a new page
     * bitmap in arrange.
     */
    final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * The dialog on screen, dismissed in onPause so that no dialog outlives the paused screen;
     * confirm and replayRecording set it back to null when they close it.
     */
    Communication communicationShown = null;
    Advancement advancement = null;
    /**
     * True only while restructure runs the change it was given; volatile, so that a read from
     * another thread sees the newest value.
     */
    volatile boolean addDeleteMoveOrAddRemoveExchangeMergeRunning = false;

    /**
     * The tool the user chose for the screen; a single touch may use another tool, held in
     * touchMode, for example the eraser of a stylus or the hand for a finger in stylus mode.
     */
    Mode mode = Mode.Pencil;
    /**
     * Set to FocusOnPage only by plusAppended; scrollBy, scrollPages, goToPage and autoScrollNow
     * set it back to FocusExact, and onConfigurationChanged refocuses the view only under
     * FocusOnPage.
     */
    FocusMode focusMode = FocusMode.FocusExact;
    /**
     * Bumped by each new show of the page number and scroll bars and by onPause; a delayed fade
     * compares the value it captured and does nothing once a newer effect or a pause has bumped
     * it.
     */
    long scrollEffectCounter = 0;
    /**
     * The same for the zoom level: startScrollOrZoom, zoomItem and onPause bump it, so an older
     * fade of the level and the steps of an older zoom animation stop.
     */
    private long zoomEffectCounter = 0;

    /**
     * Switched on by the user and stored under NotebookContent:videoActive and
     * NotebookContent:presentationActive, so that the next resume binds the companion again if its
     * status receiver says it still runs.
     */
    boolean notebookVideoActive = false;
    boolean notebookPresentationActive = false;
    /**
     * Read at each resume: whether the PDF viewer extension offers shared memory and the settings
     * ask for it, and whether it accepts content URIs.
     */
    boolean renderPagesAShMem = false;
    boolean renderPagesAShMemAvailable = false;
    boolean countRenderPagesViaFileProvider = false;
    /**
     * Reset to true at each pause; in multi-window mode onPause leaves the page drawn on the
     * surface view only while it is true, else the surface is cleared.
     */
    boolean drawOnSurfaceView = true;

    // a layer to take and layers to display for a while, 0 if none
    int customLayerInFocus = 0;
    /**
     * customLayerInFocus is set by choosePDFPage to the PDF's target layer and taken as the layer
     * of the rendered page in onActivityResult; importImage sets both back to 0 once a picture is
     * in.
     */
    int customDisplayedLayers = 0;

    /**
     * Becomes true once onCreateOptionsMenu has found the menu items; until then updateMenuItems
     * and the view's page listener do nothing, because the item fields are still null.
     */
    boolean customMenuItemsSet = false;
    MenuItem layerWorkOnLayer1Item = null, layerWorkOnLayer2Item = null, layerWorkOnLayer3Item = null;
    MenuItem layerDisplayLayer1Item = null, layerDisplayLayer2Item = null, layerDisplayLayer3Item = null;
    Menu menu = null;
    private MenuItem layerItem = null, undoItem = null, redoItem = null, zoomedItem = null;

    /**
     * Read once in onCreate, since the theme must be set before the layout is inflated; it picks
     * the dark variants of icons, backgrounds and separators throughout.
     */
    private boolean useDarkTheme = false;
    private String initialTitle = "";
    /**
     * False when the screen finishes because its layout or its notebook could not be opened, so
     * that onPause writes nothing back into the preferences or the notebook.
     */
    private boolean writeSettingsOnPause = true;
    /**
     * False from the start of each pause until the end of the next resume, and while a stepped
     * zoom runs; touches, generic motion, keys, menu items and cutter buttons are ignored
     * meanwhile.
     */
    private boolean acceptEvents = false;
    private boolean permanentlyDisplayScrollBars = false;
    /**
     * Toggled in the pencil's menu and not stored: while true, a second finger during a writing
     * tool does not scroll or zoom.
     */
    private boolean disableScrollAndZoom = false;
    // aligned pages (where they don't float freely): a scroll rests at a page, and keys, arrow and wheel step whole pages
    private boolean alignPages = false;
    /**
     * Limits clamped onto every pinch and every fixed zoom; read again at each resume from the
     * settings.
     */
    private float minZoom = 0.25f, maxZoom = 10.0f;
    private boolean showZoomAnimation = true;
    private ZoomSteps zoomSteps = null;

    /**
     * The standard pencil's colour and width factor, kept in the preferences across pauses; the
     * custom pencils keep theirs under their own keys.
     */
    private int pencilColor = Color.BLACK;
    /**
     * A width factor in the units that setPencil scales by paper width / 640, so 2 on 1280-pixel
     * wide paper draws 4 pixels wide.
     */
    private float pencilWidthFactor = 2.0f;

    // the notebook's page in focus when it was opened
    private int pageInFocusOnOpening = 1;

    // the page whose text layer the text editor shows, 0 if none
    private int textEditorPage = 0;
    // the text box of that page that the text editor shows instead (the text tool), 0 for none, with its margins
    private int textEditorBox = 0;
    private float[] textEditorBoxMargins = null;
    // the text editor's states for undo and redo, and whether the editor is being set to one
    private static final int maximalTextUndoSteps = 50;
    private final ArrayList<EditablePlus> textUndo = new ArrayList<>(), textRedo = new ArrayList<>();
    private boolean textRestoring = false;
    private GestureDetector keyboardClicks = null;
    // the find-in-text-layer bar while it is shown, else null
    private EditText searchText = null;
    private TextView searchResult = null;

    // the recording that LectureRecordings makes while the user writes, null if none
    private Recording recording = null;

    // the companions' services, bound while video recording or the presentation is on, else null
    private CompanionConnection videoConnection = null, presentationConnection = null;

    // a picture that came back from the camera or the PDF renderer, drawn in at the next resume
    private Uri pendingImageUri = null;
    private int pendingImageLayer = 0;

    // the pages that PDFView counted in the PDF to import, for the page dialog at the next resume; -1 if none
    private int pendingPDFPages = -1;

    // when recording, video and presentation were switched on (elapsed real time), for their durations
    private long recordingStart = 0, videoStart = 0, presentationStart = 0;
    private long durationCounter = 0, autoSaveCounter = 0;
    private boolean hasRearCamera = false;

    private enum Gesture { None, Stroke, Selection, Pointer, ScrollOrZoom, Placed }
    private Gesture gesture = Gesture.None;
    /**
     * At the start of a scroll or zoom: the paper point under the pointers' middle, the distance
     * between two pointers (0 when zooming is not allowed) and the paper zoom, clamped to the
     * limits.
     */
    private float gestureContentX, gestureContentY, gestureDistance, gestureZoom;
    /**
     * The number of pointers the gesture started with, 1 or 2; scrollOrZoom uses no more than that
     * many.
     */
    private int gesturePointers = 0;
    /**
     * The view's top left in window coordinates, read again at each event; event coordinates minus
     * it give view pixels.
     */
    private final int[] contentLocation = new int[2];
    /**
     * The time and middle at the gesture's start; a two-finger gesture is not moving until both
     * the delay and the minimal distance from this middle have passed.
     */
    private long gestureTime = 0;
    private float gestureMidX, gestureMidY;
    private boolean gestureMoving = true;

    // the touch: its own pointer, whether that is a stylus, what it does (null: nothing but
    // two-finger gestures) and its input shift; a touch at the window's frame or of the palm is
    // ignored
    private Mode touchMode = null;
    /**
     * The id of the touch's own pointer, which writes; other pointers only scroll or zoom or take
     * over the touch.
     */
    private int touchPointerId = 0;
    private boolean touchStylus = false, touchIgnored = false;
    /**
     * The input shift applied to the touch's points, one of the four pairs of shiftInput, chosen
     * in startTouch.
     */
    private float touchShiftX = 0, touchShiftY = 0;
    /**
     * The last tap for double-tap zooming, and the last stroke's end for palm rejection.
     */
    private long lastTapTime = 0, lastStrokeTime = 0;
    private float lastTapX, lastTapY, lastStrokeX, lastStrokeY;
    /**
     * A touch within this many dp of the window's edge is ignored when the setting says so; at
     * density 2 it is a band 12 pixels wide.
     */
    private static final float windowFrame = 6.0f; // dp
    /**
     * A touch at least this long across counts as a palm: at 320 dpi that is 15 / 25.4 × 320,
     * about 189 pixels.
     */
    private static final float palmMillimetres = 15.0f;

    // the hovering stylus: where it is, the tool its button set for the next stroke, the
    // direction of hover scrolling
    private float hoverX = Float.NaN, hoverY = Float.NaN, hoverScrollX = 0, hoverScrollY = 0;
    /**
     * The tool set by pressing the stylus button while hovering, used by the next touch only.
     */
    private Mode hoverButtonMode = null;
    /**
     * The custom pencil in use before a stylus button or eraser chose another, -1 when none was
     * saved; restorePencilAfterButton brings it back.
     */
    private int pencilBeforeButton = -1;
    /**
     * Whether the button was pressed at the last hover event, so a press is acted on once, on its
     * edge, and not at every hover move.
     */
    private boolean hoverButtonPressed = false;
    /**
     * The current hover scroller; replacing it or setting it to null stops the old one at its next
     * run.
     */
    private HoverScroller hoverScroller = null;
    /**
     * 20 ms between hover scroll steps, that is fifty steps a second.
     */
    private static final int hoverScrollStep = 20; // ms

    // the input settings, read at each resume
    private boolean useStylus = false, treatMouseAsStylus = false, stylusEmulation = false, useStylusButton = false, detectStylusButtonInHoverMode = true;
    private float stylusEmulationSize = 0;
    /**
     * Stylus button and stylus eraser codes as stylusTool reads them: -1 eraser, -2 cutter, -3
     * hand, -4 pointer, -100 undo, -101 redo, 0 and more a custom pencil.
     */
    private int firstStylusButton = -1, secondStylusButton = -2, stylusEraser = -1;
    private boolean heuristicPalmRejection = false, palmRejectionLeftHanded = false, ignoreInputAtWindowFrame = true;
    /**
     * Milliseconds after a stroke during which a touch below and to the writing side of its end is
     * taken for the palm.
     */
    private long palmRejectionDelay = 5000;
    private boolean oneFingerScrolling = false, oneFingerErasing = false, twoFingersScrolling = false, twoFingersScrollingContinued = true, doubleTapZooming = false;
    private long twoFingersGestureDelay = 0;
    private float twoFingersGestureMinDistance = 0;
    private boolean discardHistoricalEvents = false, shiftInputTogether = true, shiftInputAlternative = false;
    /**
     * Four pairs of (horizontal, vertical) input shift: pair 0 for everything, pair 1 for the
     * eraser when shifts are not together, pairs 2 and 3 for the alternative chosen by the sign of
     * the stylus orientation.
     */
    private float[] shiftInput = new float[8];
    private boolean displayHover = false, hoverScrolling = false;
    private boolean displayHoverPencil = true, displayHoverPencilDrawingTool = true, displayHoverEraser = true, displayHoverCutter = true, displayHoverHand = true, displayHoverKeyboard = true;
    private LectureNotesPrefs.HoverScrollingMode hoverScrollingMode = LectureNotesPrefs.HoverScrollingMode.Manual;
    /**
     * Which view edges scroll while hovering, in the order left, top, right, bottom.
     */
    private boolean[] hoverScrollingEdges = new boolean[4];
    /**
     * The edge zone as a fraction of the view's size (0.05 is 5%) and the scrolling speed in views
     * per second.
     */
    private float hoverScrollingBoundary = 0.05f, hoverScrollingVelocity = 1.0f;
    private long hoverScrollingDelay = 0;

    // life cycle ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be chosen before setContentView so that the inflated views take it.
        useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
        if (useDarkTheme)
            setTheme(R.style.Theme_Holo_Dark_Black);
        dialogSize = LectureNotesPrefs.getDialogSize(this);
        // Any failure to inflate, errors such as running out of memory included, ends the screen
        // through cannotInflate; notebookContentView then stays null, which onResume and onPause
        // test.
        try {
            switch (dialogSize) {
                case 1: setContentView(R.layout.notebookcontent_small1layout); break;
                case 2: setContentView(R.layout.notebookcontent_small2layout); break;
                default: setContentView(R.layout.notebookcontent_layout); break;
            }
        } catch (InflateException e) {
            cannotInflate();
            return;
        } catch (Exception | Error e) {
            cannotInflate();
            return;
        }
        // The title as the manifest gives it, kept so that onResume can build the notebook's title
        // from it afresh at each resume.
        initialTitle = getTitle().toString();
        notebookContentView = (NotebookContentView) findViewById(R.id.notebookcontent_notebook_content_view);
        textEditor = (TextEditor) findViewById(R.id.notebookcontent_text_editor);
        surfaceView = (SurfaceView) findViewById(R.id.notebookcontent_surface_view);
        notebookContentView.setSurfaceViewForReplay(surfaceView);
        textEditor.setNotebookContentView(notebookContentView);
        zones = new NotebookContentZones(this, notebookContentView, textEditor);
        // Every change of the editor's text is recorded for undo through rememberText just before
        // it happens.
        textEditor.addTextChangedListener(new TextHistory());
        setUpCutterButtons();
        // The mode from the settings' initial mode; setUpTools at resume may still switch to
        // Drawing if a custom drawing tool was chosen meanwhile.
        mode = LectureNotesPrefs.getInitialMode(this);
        SharedPreferences preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        pencilColor = preferences.getInt("NotebookContent:pencilColor", pencilColor);
        pencilWidthFactor = preferences.getFloat("NotebookContent:pencilWidth", pencilWidthFactor);
        // Restores the custom pencil, the toolbox switch, the drawing tool and the eraser width as
        // writeToolState left them at the last pause.
        readToolState(preferences);
        // The home button works only from API 14; onOptionsItemSelected answers it with the app
        // popup menu.
        if (Build.VERSION.SDK_INT >= 14)
            getActionBar().setHomeButtonEnabled(true);
        setUpActionBar();
    }

    /**
     * Shows the error if even that is possible, and finishes without writing settings on pause,
     * since no notebook was opened.
     */
    private void cannotInflate() {
        try {
            Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        } catch (Exception | Error e) {
            // nothing more to do
        }
        writeSettingsOnPause = false;
        finish();
    }

    @Override
    public void onResume() {
        // Events are refused until the notebook and view are fully set up at the end of this
        // method.
        acceptEvents = false;
        super.onResume();
        // The layout could not be inflated in onCreate and the screen is finishing.
        if (notebookContentView == null)
            return;
        setOrientation();
        setSystemBarsAndBrightness();
        SharedPreferences preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Another screen names the notebook to open in these two keys; the fields keep their last
        // values if the keys are missing.
        path = preferences.getString("NotebookContent:path", path);
        name = preferences.getString("NotebookContent:name", name);
        notebook = new Notebook(this, path, name);
        // A notebook whose paper has no size could not be read, so the screen closes and onPause
        // writes nothing back.
        if (notebook.getPaperWidth() == 0 || notebook.getPaperHeight() == 0) {
            Snack.makeText(this, R.string.general_cannot_open_notebook_toast, Snack.Type.Error).show();
            notebook = null;
            writeSettingsOnPause = false;
            finish();
            return;
        }
        writeSettingsOnPause = true;
        // With the app name hidden, the prefix up to the dash is dropped from the title; else the
        // app name is marked as the trial version. The notebook follows in quotes, with its folder
        // path unless that is hidden or empty.
        String title = LectureNotesPrefs.getHideAppName(this) ? initialTitle.replace("LectureNotes \u2014 ", "") : initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)");
        setTitle(title + getString(R.string.general_leftquote) + (LectureNotesPrefs.getHideFolderPath(this) || path.isEmpty() ? name : path + File.separator + name) + getString(R.string.general_rightquote));
        if (LectureNotesPrefs.getKeepScreenOn(this))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        screenDensityScale = getResources().getDisplayMetrics().density;
        minZoom = LectureNotesPrefs.getMinZoom(this);
        maxZoom = LectureNotesPrefs.getMaxZoom(this);
        // Pages align only when they do not float freely and the align setting is on.
        alignPages = !LectureNotesPrefs.getFreeFloatingPages(this) && LectureNotesPrefs.getAlignPages(this);
        showZoomAnimation = LectureNotesPrefs.getShowZoomAnimation(this);
        permanentlyDisplayScrollBars = LectureNotesPrefs.getPermanentlyDisplayScrollBars(this);
        renderPagesAShMemAvailable = Extensions.PDFView.isAShMemAvailable(this);
        renderPagesAShMem = renderPagesAShMemAvailable && LectureNotesPrefs.getImportPDFAShMem(this);
        countRenderPagesViaFileProvider = Extensions.PDFView.canHandleContentUri(this);
        hasRearCamera = Extensions.DocumentScanner.hasRearCamera(this);
        // The && chain binds the video companion only if it was on and still reports running, and
        // a failed bind leaves videoConnection null, so notebookVideoActive is true only with a
        // live binding; the same holds for the presentation.
        notebookVideoActive = preferences.getBoolean("NotebookContent:videoActive", false) && VideoStatusReceiver.isRunning(this, true)
                && (videoConnection = bindCompanion(true)) != null;
        notebookPresentationActive = preferences.getBoolean("NotebookContent:presentationActive", false) && PresentationStatusReceiver.isRunning(this, true)
                && (presentationConnection = bindCompanion(false)) != null;

        // Remembered before the view is set up, because onPreDraw sets the page in focus back to
        // it once the view knows its size.
        pageInFocusOnOpening = notebook.getPageInFocus();
        notebookContentView.setNotebook(notebook);
        notebookContentView.setTextLayer(notebook.getTextLayer());
        // The text layer's clipboard kept from the last visit is handed to the view before it is
        // reset.
        takeTextClipboard();
        // The listeners are set after reset so that onPreDraw runs once the view has its size;
        // onPause removes them again.
        notebookContentView.reset();
        notebookContentView.rereadPreferences(true);
        notebookContentView.setOnPreDrawListener(this);
        notebookContentView.setOnPostDrawListener(this);
        notebookContentView.setOnPageOrLayerInFocusOrTextLayerChangedListener(this);
        // setPencil needs the notebook's paper width, so it runs only after the notebook is set.
        setPencil();
        // Picks up a custom drawing tool chosen on its screen, the pointer's pencil, and builds
        // the toolbox.
        setUpTools();
        zones.resume();
        readInputSettings();

        textEditor.setScreenDensityScale(screenDensityScale);
        textEditor.setPermanentlyDisplayScrollBars(permanentlyDisplayScrollBars);
        textEditor.setDisplayZoomBar(LectureNotesPrefs.getDisplayZoomBar(this));
        textEditor.resume();

        // The page number and scroll bars appear on opening and fade out after a second.
        showPageInFocusAndScrollBars();
        fadeOutPageInFocusAndScrollBars();
        notebookContentView.drawView(true);
        notebookContentView.refresh();
        updateMenuItems();
        // From here on events are accepted; the imports below rely on it for their dialogs and
        // drawing.
        acceptEvents = true;
        // Registers the status listener, restarts a recording if one was stopped on leaving, and
        // starts the duration ticker and auto save.
        resumeMedia();

        // Pending imports in order, only one per resume: a PDF just picked (its pages are counted
        // first), a counted PDF awaiting its page choice, an image handed over by another screen,
        // then a picture returned from the camera, the gallery or the PDF renderer.
        if (preferences.getBoolean("NotebookContent:PDFImport", false)) {
            // The flag is cleared before counting, so that a later resume does not count the same
            // PDF again.
            preferences.edit().putBoolean("NotebookContent:PDFImport", false).commit();
            String uri = preferences.getString("NotebookContent:PDFUri", "");
            if (!uri.isEmpty())
                choosePDFPage(Uri.parse(uri));
        } else if (pendingPDFPages >= 0) {
            // A count of 0, from a failed count, makes choosePDFPage show the PDF problem; the
            // pending count is then forgotten.
            choosePDFPage(Uri.parse(preferences.getString("NotebookContent:PDFUri", "")), pendingPDFPages);
            pendingPDFPages = -1;
        } else if (preferences.getBoolean("NotebookContent:imageImport", false)) {
            preferences.edit().putBoolean("NotebookContent:imageImport", false).commit();
            String uri = preferences.getString("NotebookContent:imageUri", "");
            if (!uri.isEmpty())
                importImage(Uri.parse(uri), LectureNotesPrefs.getImportImageTargetLayer(this));
        } else if (pendingImageUri != null) {
            importImage(pendingImageUri, pendingImageLayer);
            // The rendered PDF page is a working file and is deleted once drawn in; a photo or a
            // picked image is not deleted here.
            if ("file".equals(pendingImageUri.getScheme()) && pendingImageUri.getPath().endsWith(RenderPDFActivity.PDFPageFilename))
                new File(pendingImageUri.getPath()).delete();
            pendingImageUri = null;
        }
        // In Keyboard mode the text layer of the page in focus opens at once.
        if (mode == Mode.Keyboard)
            openTextEditor(notebook.getPageInFocus());
    }

    /**
     * The app's orientation, turned by the notebook content's orientation (quarter turns to the
     * right: Normal, TurnRight, Flip, TurnLeft); content turned while the app's orientation is
     * unspecified turns from the orientation the screen has.
     */
    void setOrientation() {
        // The four fixed orientations in clockwise order, so that adding quarter turns walks round
        // them modulo 4.
        int[] clockwise = { ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE };
        // 0 to 3 quarter turns to the right, in the order of the content orientation setting:
        // Normal, TurnRight, Flip, TurnLeft.
        int turns = LectureNotesPrefs.getNotebookContentOrientation(this).ordinal();
        int base;
        switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
            case Portrait: base = 0; break;
            case ReverseLandscape: base = 1; break;
            case ReversePortrait: base = 2; break;
            case Landscape: base = 3; break;
            // With no fixed app orientation and no turn, -1 leaves the screen free to turn; with a
            // turn, the current orientation becomes the base, landscape as index 3 and anything
            // else as portrait.
            default: base = turns == 0 ? -1 : getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 0; break;
        }
        // For example Portrait (0) with TurnRight (1) requests clockwise[1], reverse landscape;
        // Landscape (3) with TurnLeft (3) gives (3 + 3) % 4 = 2, reverse portrait.
        setRequestedOrientation(base < 0 ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : clockwise[(base + turns) % 4]);
    }

    @Override
    public void onPause() {
        // Input is refused from here on, also while the closing steps below run.
        acceptEvents = false;
        if (notebookContentView == null) {
            super.onPause();
            return;
        }
        // The open text is written into its page before anything else closes.
        if (notebook != null)
            closeTextEditor();
        // A gesture in progress is finished as at its end: the selection ended, a quick move put
        // down or the pointer hidden.
        endGesture();
        dismissPopupWindow();
        zones.pause();
        // From API 24, when the screen is paused but not finishing, the surface view keeps a
        // drawing of the page in multi-window mode, and is cleared otherwise.
        if (Build.VERSION.SDK_INT >= 24 && !isFinishing()) {
            if (drawOnSurfaceView && isInMultiWindowMode() && notebookContentView.isReady())
                notebookContentView.drawOnSurfaceView();
            else
                notebookContentView.clearSurfaceView();
        }
        drawOnSurfaceView = true;
        notebookContentView.drawView(false);
        super.onPause();
        if (communicationShown != null) {
            communicationShown.dismiss();
            communicationShown = null;
        }
        // Bumping both counters cancels every fade still posted, so nothing changes the view after
        // the pause.
        scrollEffectCounter++;
        zoomEffectCounter++;
        // a zoom still in steps ends at once, so that the zoom set, not a step's, is saved
        if (zoomSteps != null)
            zoomSteps.run();
        // The text editor, the recording and the companions are paused before the notebook is
        // written.
        textEditor.pause();
        pauseMedia();
        videoConnection = unbindCompanion(videoConnection);
        presentationConnection = unbindCompanion(presentationConnection);
        // Only with a notebook that was opened successfully: the offset is read before the view
        // closes, then settings, tool state, offset, displayed layers and the text clipboard are
        // saved.
        if (notebook != null && writeSettingsOnPause) {
            float offsetX = notebookContentView.getOffsetX();
            float offsetY = notebookContentView.getOffsetY();
            getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
                    .putLong("NotebookContent:paused", System.currentTimeMillis())
                    .putInt("NotebookContent:pencilColor", pencilColor)
                    .putFloat("NotebookContent:pencilWidth", pencilWidthFactor)
                    .putBoolean("NotebookContent:videoActive", notebookVideoActive)
                    .putBoolean("NotebookContent:presentationActive", notebookPresentationActive)
                    .putString("NotebooksBoard:justClosed", path.isEmpty() ? name : path + File.separator + name)
                    .commit();
            writeToolState();
            notebook.setOffset(offsetX, offsetY);
            notebook.setDisplayedLayers(notebookContentView.getDisplayedLayers());
            notebook.setDisplayTextLayer(notebookContentView.getDisplayTextLayer());
            keepTextClipboard();
        }
        // The listeners are removed before the view closes, so it calls nothing on this paused
        // screen.
        notebookContentView.setOnPreDrawListener(null);
        notebookContentView.setOnPostDrawListener(null);
        notebookContentView.setOnPageOrLayerInFocusOrTextLayerChangedListener(null);
        // The view lets go of the pages; whether the screen is finishing is passed on.
        notebookContentView.close(isFinishing());
        // The notebook's file is written after the view has let go, and only when settings are to
        // be written.
        if (notebook != null && writeSettingsOnPause)
            notebook.writeXMLFileIfNecessary();
        // notebook set to null marks the screen as paused for every posted runnable and listener.
        notebook = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a rotation or size change the view resets its geometry; a screen that follows a
        // page refocuses it, and the toolbox is rebuilt, since its rotated, thicker or thinner
        // form depends on the orientation.
        super.onConfigurationChanged(newConfig);
        if (notebookContentView == null || notebook == null)
            return;
        notebookContentView.reset();
        if (focusMode == FocusMode.FocusOnPage)
            notebookContentView.refocus(false);
        notebookContentView.refresh();
        setUpToolbox();
    }

    /**
     * Once the view knows its size: an offset that another screen stored for this screen (a page
     * of the index, say) is taken once; else the notebook's own offset, unless its page in focus
     * lies elsewhere.
     */
    @Override
    public void onPreDraw() {
        SharedPreferences preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Runs only once: the listener is removed straight away.
        notebookContentView.setOnPreDrawListener(null);
        // An offset left by another screen wins, and is removed after use so it applies to this
        // opening only.
        if (preferences.contains("NotebookContent:offsetX") || preferences.contains("NotebookContent:offsetY")) {
            notebookContentView.setOffset(preferences.getFloat("NotebookContent:offsetX", 0), preferences.getFloat("NotebookContent:offsetY", 0));
            preferences.edit().remove("NotebookContent:offsetX").remove("NotebookContent:offsetY").commit();
            return;
        }
        // The view's own offset is set again now that its size is known.
        notebookContentView.setOffset(notebookContentView.getOffsetX(), notebookContentView.getOffsetY());
        // If laying out moved the page in focus away from the one the notebook was opened at, that
        // page is restored and brought into view.
        if (notebook.getPageInFocus() != pageInFocusOnOpening) {
            notebook.setPageInFocus(pageInFocusOnOpening);
            notebookContentView.refocus(false);
        }
    }

    @Override
    public void onPostDraw() {
        // While the text editor is open it follows the page after each drawing; posting defers the
        // change of its layout until drawing has finished.
        if (textEditorPage > 0)
            notebookContentView.post(this::placeTextEditor);
    }

    @Override
    public boolean onPageOrLayerInFocusOrTextLayerChanged(int pageNumberInFocus, int layerNumberInFocus, int textLayerNumberInFocus) {
        // False until the menu exists and while no notebook is open; else the menu follows the new
        // page, layer or text layer.
        if (!customMenuItemsSet || notebook == null)
            return false;
        updateMenuItems();
        return true;
    }

    // effects ///////////////////////////////////////////////////////////////////////////////////

    /**
     * Hides the page in focus after a second and then fades the scroll bars out, unless a newer
     * scroll effect has begun in the meantime.
     */
    void fadeOutPageInFocusAndScrollBars() {
        if (notebookContentView == null)
            return;
        // The counter at this moment; any later show or pause bumps scrollEffectCounter and the
        // delayed steps below do nothing.
        final long counter = scrollEffectCounter;
        notebookContentView.postDelayed(() -> {
            if (notebook != null && counter == scrollEffectCounter) {
                notebookContentView.hidePageInFocus();
                notebookContentView.refreshPageInFocus();
            }
        }, 1000);
        // With permanent scroll bars only the page number fades.
        if (!permanentlyDisplayScrollBars)
            notebookContentView.postDelayed(new ScrollBarsFader(counter), 1000);
    }

    /**
     * Fades the scroll bars in nine reductions about 20 ms apart and then removes them; each
     * reduction uses a factor of 0.7 at first and later one derived from the time that really
     * passed since the last step.
     */
    private class ScrollBarsFader implements Runnable {
        private final long counter;
        /**
         * Counts down from 10: values 9 to 1 reduce the bars, 0 sets them to nothing.
         */
        private int effectStep = 10;
        /**
         * 0 before the first step, then the animation time of the last step.
         */
        private long currentTime = 0;

        ScrollBarsFader(long counter) {
            this.counter = counter;
        }

        @Override
        public void run() {
            if (notebook == null || counter != scrollEffectCounter)
                return;
            if (--effectStep > 0) {
                // Later steps pass the elapsed time in 20 ms units, at least 1, to FloatMath.pow
                // with 0.7, so a late frame reduces more than a punctual one.
                float factor = currentTime != 0 ? FloatMath.pow(0.7f, Math.max((AnimationUtils.currentAnimationTimeMillis() - currentTime) / 20.f, 1.f)) : 0.7f;
                notebookContentView.reduceScrollBars(factor);
                currentTime = AnimationUtils.currentAnimationTimeMillis();
                notebookContentView.postDelayed(this, 20);
            } else
                notebookContentView.setScrollBars(0);
            // Each step, the last included, redraws only the scroll bars.
            notebookContentView.refreshScrollBars();
        }
    }

    private void fadeOutZoomLevel() {
        // Same check as for the page number: a later zoom or a pause keeps the level from being
        // hidden by this older fade.
        final long counter = zoomEffectCounter;
        notebookContentView.postDelayed(() -> {
            if (notebook != null && counter == zoomEffectCounter) {
                notebookContentView.hideZoomLevel();
                notebookContentView.refreshZoomLevel();
            }
        }, 1000);
    }

    private void showPageInFocusAndScrollBars() {
        // Bumping the counter cancels any fade already scheduled; callers schedule a new fade when
        // the movement ends.
        scrollEffectCounter++;
        notebookContentView.showPageInFocus();
        notebookContentView.setScrollBars(1.0f);
    }

    // touch ////////////////////////////////////////////////////////////////////////////////////

    /**
     * The first pointer writes, erases, selects or points by the mode, or scrolls in Hand mode;
     * with "use stylus" only a stylus does, and a finger scrolls or erases where the settings
     * allow it; the stylus eraser and a pressed stylus button take their own tools. A second
     * pointer takes a stroke back and scrolls and zooms instead, where two fingers may. In
     * Keyboard mode a tap opens the text layer of the page under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed while paused, during a stepped zoom or while the view is not
        // ready.
        if (!acceptEvents || notebook == null || notebookContentView.isNotReady())
            return false;
        // The zones get the event first and, if they take it, nothing else happens.
        if (zones.takes(event))
            return true;
        // The view's window position is read again at each event; event coordinates minus it give
        // view pixels.
        notebookContentView.getLocationInWindow(contentLocation);
        int action = event.getActionMasked();
        // ACTION_DOWN starts a new touch: hovering ends, and the first pointer becomes the touch's
        // own and chooses its tool.
        if (action == MotionEvent.ACTION_DOWN) {
            endHover();
            startTouch(event, 0);
        }
        // An ignored touch (window frame, palm or a double tap used up) swallows every event until
        // it ends, except a new pointer, which may take over.
        if (touchIgnored && action != MotionEvent.ACTION_POINTER_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                notebookContentView.setRepelFrame(0);
            return true;
        }
        // The touch's own pointer; if it is no longer in the event, index 0 is used.
        int index = Math.max(event.findPointerIndex(touchPointerId), 0);
        // The input shift moves the written point: touchShiftY = -20 writes 20 pixels above the
        // tip.
        float x = event.getX(index) - contentLocation[0] + touchShiftX;
        float y = event.getY(index) - contentLocation[1] + touchShiftY;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A double tap zooms only for touches that scroll or do nothing; the second tap's
                // touch is then ignored to its end.
                if (doubleTapZooming && (touchMode == null || touchMode == Mode.Hand) && doubleTap(event)) {
                    touchIgnored = true;
                    zoomItem(R.id.notebookcontent_zoom_zoomed);
                    return true;
                }
                beginTouch(event, x, y);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                int down = event.getActionIndex();
                // In stylus mode a writing stylus is not interrupted by another pointer, such as
                // the hand landing.
                if (gesture == Gesture.Stroke && touchStylus && stylusMode())
                    return true;
                // A stylus coming down while no stroke runs, or any pointer after an ignored one,
                // restarts the touch with that pointer as its own; only a touch that is not
                // ignored begins its tool.
                if (touchIgnored || (gesture != Gesture.Stroke && stylusMode() && isStylus(event, down))) {
                    endGesture();
                    startTouch(event, down);
                    if (!touchIgnored)
                        beginTouch(event, event.getX(down) - contentLocation[0] + touchShiftX, event.getY(down) - contentLocation[1] + touchShiftY);
                    return true;
                }
                // Hand and Keyboard touches always turn a second pointer into a scroll or zoom; a
                // writing tool does only if neither palm rejection nor the pencil menu's switch
                // forbids it and two fingers may scroll or zoom.
                boolean scroll = touchMode == Mode.Hand || touchMode == Mode.Keyboard;
                if (!scroll && (heuristicPalmRejection || disableScrollAndZoom || !(twoFingersScrolling || LectureNotesPrefs.getAllowTwoFingersZooming(this))))
                    return true;
                // What the first pointer began is taken back before scrolling: the stroke
                // cancelled, the selection cleared or the pointer hidden.
                if (gesture == Gesture.Stroke)
                    notebookContentView.penCancel();
                else if (gesture == Gesture.Selection)
                    notebookContentView.clearSelection();
                else if (gesture == Gesture.Pointer)
                    notebookContentView.hidePointer();
                gesture = Gesture.None;
                startScrollOrZoom(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                switch (gesture) {
                    case Stroke:
                        // The points between events are fed first, oldest first, so that fast
                        // strokes keep their shape, unless the setting discards them.
                        for (int h = 0; !discardHistoricalEvents && h < event.getHistorySize(); h++)
                            notebookContentView.penMove(event.getHistoricalX(index, h) - contentLocation[0] + touchShiftX, event.getHistoricalY(index, h) - contentLocation[1] + touchShiftY,
                                    event.getHistoricalPressure(index, h), event.getHistoricalEventTime(h));
                        notebookContentView.penMove(x, y, event.getPressure(index), event.getEventTime());
                        break;
                    case Selection:
                        notebookContentView.moveSelection(x, y);
                        break;
                    case Pointer:
                        notebookContentView.setPointer(x, y);
                        break;
                    case Placed:
                        notebookContentView.dragPlaced(x, y);
                        break;
                    case ScrollOrZoom:
                        scrollOrZoom(event);
                        break;
                    default:
                        break;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Only the touch's own pointer ends a stroke; lifting one of two scrolling fingers
                // goes on with the other where allowed, anchoring the paper point anew, and
                // otherwise ends the gesture.
                if (gesture == Gesture.Stroke && event.getPointerId(event.getActionIndex()) == touchPointerId)
                    endStroke(x, y);
                else if (gesture == Gesture.ScrollOrZoom && (touchMode == Mode.Hand || touchMode == Mode.Keyboard || twoFingersScrollingContinued))
                    startScrollOrZoom(event);
                else if (gesture == Gesture.ScrollOrZoom)
                    endGesture();
                return true;
            case MotionEvent.ACTION_UP:
                // Checked before the gesture is reset, since a one-time tool needs to know what
                // was just done with it.
                oneTimeToolUsed(gesture);
                if (gesture == Gesture.Stroke)
                    endStroke(x, y);
                else
                    endGesture();
                // A custom pencil chosen by a stylus button or eraser gives way to the pencil in
                // use before it.
                restorePencilAfterButton();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (gesture == Gesture.Stroke)
                    notebookContentView.penCancel();
                endGesture();
                restorePencilAfterButton();
                return true;
            default:
                return true;
        }
    }

    /**
     * What the touch's first pointer does by the touch mode, at (x, y) in view pixels.
     */
    private void beginTouch(MotionEvent event, float x, float y) {
        // Nothing is in progress until the tool below starts something.
        gesture = Gesture.None;
        // A pending colour pick uses up the touch; a touch with no tool does nothing with one
        // finger.
        if (touchMode == null || pickColor(x, y))
            return;
        switch (touchMode) {
            case Pencil:
            case Eraser:
            case Drawing:
                // penDown decides whether a stroke starts; Eraser makes it erase, and the pressure
                // is that of the touch's own pointer.
                if (notebookContentView.penDown(x, y, touchMode == Mode.Eraser, event.getPressure(event.findPointerIndex(touchPointerId)), event.getEventTime()))
                    gesture = Gesture.Stroke;
                break;
            // The cutter first tries to grab a floating image under the point, and only then
            // starts a new selection.
            case Cutter:
                if (notebookContentView.startDragPlaced(x, y))
                    gesture = Gesture.Placed;
                else if (notebookContentView.startSelection(x, y))
                    gesture = Gesture.Selection;
                break;
            case Pointer:
                notebookContentView.setPointer(x, y);
                gesture = Gesture.Pointer;
                break;
            default:
                break;
        }
        // Hand and Keyboard touches scroll with one finger right from the start.
        if (gesture == Gesture.None && (touchMode == Mode.Hand || touchMode == Mode.Keyboard))
            startScrollOrZoom(event);
    }

    private void endStroke(float x, float y) {
        // The stroke is committed; then the page may auto-scroll, the recording notes where it was
        // written, and its end point and time feed palm rejection.
        notebookContentView.penUp();
        autoScroll(x, y);
        addRemoteControl(x, y);
        updateMenuItems();
        gesture = Gesture.None;
        lastStrokeTime = SystemClock.uptimeMillis();
        lastStrokeX = x;
        lastStrokeY = y;
    }

    /**
     * The paper point under the pointers' middle is kept; with two pointers their distance sets the
     * zoom.
     */
    private void startScrollOrZoom(MotionEvent event) {
        // On ACTION_POINTER_UP the pointer being lifted is still in the event and must be skipped.
        int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float midX = 0, midY = 0;
        int count = 0;
        float[] xs = new float[2], ys = new float[2];
        // At most the first two other pointers count; fingers at (100, 200) and (300, 200) give
        // the middle (200, 200).
        for (int i = 0; i < event.getPointerCount() && count < 2; i++)
            if (i != up) {
                xs[count] = event.getX(i) - contentLocation[0];
                ys[count] = event.getY(i) - contentLocation[1];
                midX += xs[count];
                midY += ys[count];
                count++;
            }
        if (count == 0)
            return;
        midX /= count;
        midY /= count;
        gesture = Gesture.ScrollOrZoom;
        gesturePointers = count;
        gestureTime = event.getEventTime();
        gestureMidX = midX;
        gestureMidY = midY;
        // One finger moves at once; two wait for the delay and the distance in scrollOrZoom.
        gestureMoving = count < 2;
        if (count == 2 && LectureNotesPrefs.getAllowTwoFingersZooming(this)) {
            Notebook.PaperFit paperFit = notebook.getPaperFit();
            // Pages fitted to the width or height change to the matching zoomable fit at zoom 1,
            // with the same offset, so a pinch starts from what is shown.
            if (paperFit == Notebook.PaperFit.Width || paperFit == Notebook.PaperFit.Height) {
                float offsetX = notebookContentView.getOffsetX(), offsetY = notebookContentView.getOffsetY();
                notebook.setPaperFit(paperFit == Notebook.PaperFit.Width ? Notebook.PaperFit.WidthZoom : Notebook.PaperFit.HeightZoom);
                notebook.setPaperZoom(1.0f);
                notebookContentView.setOffset(offsetX, offsetY);
            }
            // The distance at the start; for the fingers above it is 200 pixels.
            gestureDistance = (float) Math.hypot(xs[0] - xs[1], ys[0] - ys[1]);
            // The start zoom is clamped, so a pinch never starts outside the limits.
            gestureZoom = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
            zoomEffectCounter++;
            notebookContentView.showZoomLevel();
        } else
            gestureDistance = 0;
        // View pixels per paper pixel: a page 1080 wide of paper 2160 wide gives 0.5, and a middle
        // at (200, 200) over offset (0, 1000) anchors the paper point (400, 1400).
        float scale = notebookContentView.getPageWidth() / notebook.getPaperWidth();
        gestureContentX = notebookContentView.getOffsetX() + midX / scale;
        gestureContentY = notebookContentView.getOffsetY() + midY / scale;
        showPageInFocusAndScrollBars();
        notebookContentView.refresh();
    }

    /**
     * Two pointers move the page only once they have been down for the two-finger gesture's delay
     * and their middle has moved its minimal distance.
     */
    private void scrollOrZoom(MotionEvent event) {
        // The first pointers of the event in index order, no more than the gesture started with.
        int count = Math.min(event.getPointerCount(), gesturePointers);
        if (count < 1)
            return;
        float midX = 0, midY = 0;
        for (int i = 0; i < count; i++) {
            midX += event.getX(i) - contentLocation[0];
            midY += event.getY(i) - contentLocation[1];
        }
        midX /= count;
        midY /= count;
        // Until moving, a two-finger gesture waits for both its delay and its middle to travel the
        // minimal distance.
        if (!gestureMoving && (event.getEventTime() - gestureTime < twoFingersGestureDelay || Math.hypot(midX - gestureMidX, midY - gestureMidY) < twoFingersGestureMinDistance))
            return;
        gestureMoving = true;
        // The new zoom is the start zoom times the distance ratio, clamped: fingers spreading from
        // 200 to 300 pixels at start zoom 1 give 1.5.
        if (count == 2 && gestureDistance > 0) {
            float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            notebook.setPaperZoom(Math.min(Math.max(gestureZoom * distance / gestureDistance, minZoom), maxZoom));
        }
        float scale = notebookContentView.getPageWidth() / notebook.getPaperWidth();
        // The anchored paper point stays under the middle: offset = anchor - middle / scale, with
        // the scale read after the zoom changed.
        if (scale > 0)
            notebookContentView.setOffset(gestureContentX - midX / scale, gestureContentY - midY / scale);
        showPageInFocusAndScrollBars();
        notebookContentView.refresh();
    }

    private void endGesture() {
        if (gesture == Gesture.Selection)
            notebookContentView.endSelection();
        else if (gesture == Gesture.Placed && LectureNotesPrefs.getQuickCutMovePaste(this)) {
            notebookContentView.commitPlaced();
            cutterActionDone(true);
        }
        else if (gesture == Gesture.Pointer)
            notebookContentView.hidePointer();
        else if (gesture == Gesture.ScrollOrZoom) {
            // With aligned pages the scroll snaps along the direction in which the pages follow
            // each other.
            if (alignPages) {
                float offsetX = notebookContentView.getOffsetX(), offsetY = notebookContentView.getOffsetY();
                float scale = notebookContentView.getPageWidth() / notebook.getPaperWidth();
                if (pagesStacked())
                    notebookContentView.setOffset(offsetX, alignedOffset(offsetY, notebook.getPaperHeight(), notebookContentView.getHeight() / scale));
                else
                    notebookContentView.setOffset(alignedOffset(offsetX, notebook.getPaperWidth(), notebookContentView.getWidth() / scale), offsetY);
                notebookContentView.refresh();
            }
            fadeOutPageInFocusAndScrollBars();
            fadeOutZoomLevel();
        }
        gesture = Gesture.None;
        // The cutter's buttons follow whether a selection is left.
        updateCutterButtons();
    }

    /**
     * The offset along the pages at which the nearest page edge meets the screen's: a page's start
     * where a page fits the screen, else the page end in view, if any, at the nearer screen edge,
     * so that all of a page longer than the screen can be reached.
     */
    private static float alignedOffset(float offset, float page, float view) {
        // The end of the page the offset lies in; with pages 1000 long and a view of 1200, which
        // fits a page, offset 1400 snaps to the nearest page start, 1000.
        float end = (float) Math.ceil(offset / page) * page;
        // With a view of 600: at 1300 the page end (2000) is 700 away, out of view, so the offset
        // stays; at 1700 it is 300 away, not less than half the view, so the page end goes to the
        // screen's bottom (1400); at 1800 it is 200 away, so the next page starts at the top
        // (2000).
        return view >= page ? Math.round(offset / page) * page : end - offset >= view ? offset : end - offset < view / 2 ? end : end - view;
    }

    // input settings: stylus, fingers, palm, hover ////////////////////////////////////////////

    private void readInputSettings() {
        // Stylus-only input needs both the setting and the flag, stored in the preferences, that
        // the hardware supports it.
        useStylus = LectureNotesPrefs.getUseStylus(this) && getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(LectureNotes.STYLUS_ONLY_HARDWARE_SUPPORTED, false);
        treatMouseAsStylus = LectureNotesPrefs.getTreatMouseAsStylus(this);
        stylusEmulation = LectureNotesPrefs.getUseStylusSoftwareEmulation(this);
        stylusEmulationSize = LectureNotesPrefs.getUseStylusSoftwareEmulationSize(this);
        useStylusButton = LectureNotesPrefs.getUseStylusButton(this);
        firstStylusButton = LectureNotesPrefs.getFirstStylusButton(this);
        secondStylusButton = LectureNotesPrefs.getSecondStylusButton(this);
        detectStylusButtonInHoverMode = LectureNotesPrefs.getDetectStylusButtonInHoverMode(this);
        stylusEraser = LectureNotesPrefs.getStylusEraser(this);
        heuristicPalmRejection = LectureNotesPrefs.getHeuristicPalmRejection(this);
        palmRejectionLeftHanded = LectureNotesPrefs.getHeuristicPalmRejectionHandedness(this) == LectureNotesPrefs.HeuristicPalmRejectionHandedness.Left;
        palmRejectionDelay = LectureNotesPrefs.getHeuristicPalmRejectionDelay(this);
        ignoreInputAtWindowFrame = LectureNotesPrefs.getIgnoreInputAtWindowFrame(this);
        oneFingerScrolling = LectureNotesPrefs.getAllowOneFingerScrolling(this);
        oneFingerErasing = LectureNotesPrefs.getAllowOneFingerErasing(this);
        twoFingersScrolling = LectureNotesPrefs.getAllowTwoFingersScrolling(this);
        twoFingersScrollingContinued = LectureNotesPrefs.getAllowTwoFingersScrollingToBeContinuedWithOneFinger(this);
        doubleTapZooming = LectureNotesPrefs.getAllowDoubleClickZooming(this);
        twoFingersGestureDelay = LectureNotesPrefs.getTwoFingersGestureDelay(this);
        twoFingersGestureMinDistance = LectureNotesPrefs.getTwoFingersGestureMinDistance(this);
        discardHistoricalEvents = LectureNotesPrefs.getDiscardHistoricalEvents(this);
        shiftInputTogether = LectureNotesPrefs.getShiftInputTogether(this);
        shiftInputAlternative = LectureNotesPrefs.getShiftInputAlternative(this);
        // Four (horizontal, vertical) pairs, read back by index 2 × pair and 2 × pair + 1 in
        // startTouch and onGenericMotionEvent.
        shiftInput = new float[] { LectureNotesPrefs.getShiftInputHorizontal(this), LectureNotesPrefs.getShiftInputVertical(this),
                LectureNotesPrefs.getShiftInputHorizontal2(this), LectureNotesPrefs.getShiftInputVertical2(this),
                LectureNotesPrefs.getShiftInputHorizontal3(this), LectureNotesPrefs.getShiftInputVertical3(this),
                LectureNotesPrefs.getShiftInputHorizontal4(this), LectureNotesPrefs.getShiftInputVertical4(this) };
        displayHover = LectureNotesPrefs.getDisplayHover(this);
        displayHoverPencil = LectureNotesPrefs.getDisplayHoverPencil(this);
        displayHoverPencilDrawingTool = LectureNotesPrefs.getDisplayHoverPencilDrawingTool(this);
        displayHoverEraser = LectureNotesPrefs.getDisplayHoverEraser(this);
        displayHoverCutter = LectureNotesPrefs.getDisplayHoverCutter(this);
        displayHoverHand = LectureNotesPrefs.getDisplayHoverHand(this);
        displayHoverKeyboard = LectureNotesPrefs.getDisplayHoverKeyboard(this);
        hoverScrolling = LectureNotesPrefs.getAllowHoverScrolling(this);
        hoverScrollingMode = LectureNotesPrefs.getHoverScrollingMode(this);
        hoverScrollingEdges = new boolean[] { LectureNotesPrefs.getHoverScrollingLeftBoundary(this), LectureNotesPrefs.getHoverScrollingTopBoundary(this),
                LectureNotesPrefs.getHoverScrollingRightBoundary(this), LectureNotesPrefs.getHoverScrollingBottomBoundary(this) };
        hoverScrollingBoundary = LectureNotesPrefs.getHoverScrollingBoundary(this);
        hoverScrollingDelay = LectureNotesPrefs.getHoverScrollingDelay(this);
        hoverScrollingVelocity = LectureNotesPrefs.getHoverScrollingVelocity(this);
    }

    /**
     * True when only a stylus, real or emulated, is to write; fingers then scroll or erase where
     * the settings allow.
     */
    private boolean stylusMode() {
        return useStylus || stylusEmulation;
    }

    /**
     * A stylus, its eraser, a mouse taken as a stylus, or with the software emulation a touch no
     * larger than its size.
     */
    private boolean isStylus(MotionEvent event, int index) {
        int tool = event.getToolType(index);
        // With emulation on, any tool counts once its reported size is within stylusEmulationSize.
        return tool == MotionEvent.TOOL_TYPE_STYLUS || tool == MotionEvent.TOOL_TYPE_ERASER || (tool == MotionEvent.TOOL_TYPE_MOUSE && treatMouseAsStylus)
                || (stylusEmulation && event.getSize(index) <= stylusEmulationSize);
    }

    /**
     * Takes the pointer at index as the touch's own: the touch mode comes from its tool type and
     * buttons; a touch at the window's frame or of the palm is ignored.
     */
    private void startTouch(MotionEvent event, int index) {
        // A repelled frame from an earlier touch is removed; touchAtWindowFrame sets it again if
        // this touch lands there.
        notebookContentView.setRepelFrame(0);
        touchPointerId = event.getPointerId(index);
        touchStylus = isStylus(event, index);
        // The palm test uses contentLocation, so the caller must have read it for this event, as
        // onTouchEvent does first.
        touchIgnored = touchAtWindowFrame(event.getX(index), event.getY(index)) || palm(event, index);
        touchShiftX = touchShiftY = 0;
        // The tool in this order: none for an ignored touch, the stylus eraser's tool, a pressed
        // stylus button's tool (primary first), the tool a hover button press set, the screen's
        // mode for a stylus or when any pointer may write, and for a finger in stylus mode the
        // hand or the eraser if allowed, else nothing.
        if (touchIgnored)
            touchMode = null;
        else if (event.getToolType(index) == MotionEvent.TOOL_TYPE_ERASER)
            touchMode = stylusTool(stylusEraser);
        else if (touchStylus && useStylusButton && (event.getButtonState() & (MotionEvent.BUTTON_STYLUS_PRIMARY | MotionEvent.BUTTON_STYLUS_SECONDARY)) != 0)
            touchMode = stylusTool((event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0 ? firstStylusButton : secondStylusButton);
        else if (touchStylus && hoverButtonMode != null)
            touchMode = hoverButtonMode;
        else if (touchStylus || !stylusMode())
            touchMode = mode;
        else
            touchMode = oneFingerScrolling ? Mode.Hand : oneFingerErasing ? Mode.Eraser : null;
        // A hover button's tool applies to one touch only.
        hoverButtonMode = null;
        if (touchStylus && touchMode != null) {
            // The alternative chooses pair 2 or 3 by the sign of the orientation; otherwise the
            // eraser takes pair 1 when shifts are separate, and every other tool pair 0.
            int pair = shiftInputAlternative ? (event.getOrientation(index) >= 0 ? 2 : 3) : (!shiftInputTogether && touchMode == Mode.Eraser ? 1 : 0);
            touchShiftX = shiftInput[2 * pair];
            touchShiftY = shiftInput[2 * pair + 1];
        }
    }

    /**
     * The tool of a stylus button's or the stylus eraser's setting: -1 eraser, -2 cutter, -3 hand,
     * -4 pointer, -100 undo and -101 redo (done at once; null then), 0 and more a custom pencil
     * (its number less one), which writes until the touch ends.
     */
    private Mode stylusTool(int code) {
        switch (code) {
            case -1: return Mode.Eraser;
            case -2: return Mode.Cutter;
            case -3: return Mode.Hand;
            case -4: return Mode.Pointer;
            case -100:
            case -101:
                // Undo or redo happens at once and the touch then does nothing; the menu follows
                // only if something changed.
                if (code == -100 ? notebookContentView.undo() : notebookContentView.redo())
                    updateMenuItems();
                return null;
            default:
                // Only the first pencil chosen during a touch saves the pencil before it, so that
                // restorePencilAfterButton goes back to the user's own choice.
                if (pencilBeforeButton < 0)
                    pencilBeforeButton = customPencil;
                // Code 0 gives custom pencil 1 and code 5 pencil 6; any code of 17 or more gives
                // pencil 18.
                customPencil = Math.min(code, numberOfCustomPencils - 1) + 1;
                setPencil();
                return Mode.Pencil;
        }
    }

    /**
     * The pencil that wrote before a stylus button's or the stylus eraser's custom pencil comes
     * back when the touch ends.
     */
    private void restorePencilAfterButton() {
        // Nothing is saved unless a stylus tool chose a custom pencil.
        if (pencilBeforeButton >= 0) {
            customPencil = pencilBeforeButton;
            pencilBeforeButton = -1;
            setPencil();
        }
    }

    private boolean touchAtWindowFrame(float x, float y) {
        View decor = getWindow().getDecorView();
        float frame = windowFrame * screenDensityScale;
        // Raw window coordinates against the decor view: with a 12-pixel frame on a window 1080
        // wide, x 5 and x 1070 lie in the frame and are ignored when the setting says so.
        if (!ignoreInputAtWindowFrame || (x >= frame && y >= frame && x <= decor.getWidth() - frame && y <= decor.getHeight() - frame))
            return false;
        // The view shows the frame it repels.
        notebookContentView.setRepelFrame(frame);
        return true;
    }

    /**
     * With heuristic palm rejection: a touch larger than a finger, or one that comes down on the
     * hand's side below the last stroke's end within the delay after it.
     */
    private boolean palm(MotionEvent event, int index) {
        if (!heuristicPalmRejection)
            return false;
        // 15 mm across in pixels from the horizontal dpi.
        float palmSize = palmMillimetres / 25.4f * getResources().getDisplayMetrics().xdpi;
        float x = event.getX(index) - contentLocation[0], y = event.getY(index) - contentLocation[1];
        // A touch whose major axis reaches that size is a palm; so is one that comes within the
        // delay after a stroke more than half that size below the stroke's end, and to its right
        // (left for the left-handed).
        return event.getTouchMajor(index) >= palmSize || (lastStrokeTime > 0 && SystemClock.uptimeMillis() - lastStrokeTime < palmRejectionDelay
                && y > lastStrokeY + palmSize / 2 && (palmRejectionLeftHanded ? x < lastStrokeX : x > lastStrokeX));
    }

    /**
     * A second tap close to the first within the double-tap time.
     */
    private boolean doubleTap(MotionEvent event) {
        // The second tap must come within the system's double-tap time and slop of the first.
        boolean second = event.getEventTime() - lastTapTime < ViewConfiguration.getDoubleTapTimeout()
                && Math.hypot(event.getX() - lastTapX, event.getY() - lastTapY) < ViewConfiguration.get(this).getScaledDoubleTapSlop();
        // After a double tap the time resets to 0, so a third quick tap starts a new pair instead
        // of zooming again.
        lastTapTime = second ? 0 : event.getEventTime();
        lastTapX = event.getX();
        lastTapY = event.getY();
        return second;
    }

    /**
     * A hovering stylus shows the hover mark (or moves the pointer in Pointer mode) and scrolls
     * where hover scrolling is on; its button pressed while hovering sets the next stroke's tool
     * or undoes and redoes. The mouse wheel scrolls along the pages and, past the last one,
     * appends a page where the settings say so.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (!acceptEvents || notebook == null || notebookContentView.isNotReady())
            return super.onGenericMotionEvent(event);
        notebookContentView.getLocationInWindow(contentLocation);
        int action = event.getActionMasked();
        // The mouse wheel: its vertical axis moves along the pages in pages, its horizontal axis
        // across in tenths of the view's height.
        if (action == MotionEvent.ACTION_SCROLL) {
            // Aligned pages or a page-wise wheel move a page a notch; else the setting's step in
            // pages.
            float step = alignPages || LectureNotesPrefs.getPageWiseMouseWheel(this) ? 1 : LectureNotesPrefs.getStepSizeMouseWheel(this);
            // A positive vertical value moves backward, hence the minus; a horizontal notch of 1
            // on a view 1000 high moves 100 pixels.
            float along = -event.getAxisValue(MotionEvent.AXIS_VSCROLL) * step, across = event.getAxisValue(MotionEvent.AXIS_HSCROLL) * notebookContentView.getHeight() / 10.0f;
            boolean stacked = pagesStacked();
            // Across the pages means sideways when they stand one below the other, and up and down
            // when they stand side by side.
            if (across != 0)
                scrollBy(stacked ? across : 0, stacked ? 0 : across);
            // Only a forward turn may append a page at the end, and only when the settings say so.
            if (along != 0)
                scrollPages(along, along > 0 && LectureNotesPrefs.getAutoAppendPageMouseWheel(this));
            return true;
        }
        // Other generic events, hovering by anything not taken for a stylus, and any finger go to
        // the default handling.
        if ((action != MotionEvent.ACTION_HOVER_ENTER && action != MotionEvent.ACTION_HOVER_MOVE && action != MotionEvent.ACTION_HOVER_EXIT)
                || !isStylus(event, 0) || event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER)
            return super.onGenericMotionEvent(event);
        if (action == MotionEvent.ACTION_HOVER_EXIT) {
            endHover();
            return true;
        }
        // Only the primary button is looked at while hovering, and only with both stylus button
        // settings on.
        boolean pressed = useStylusButton && detectStylusButtonInHoverMode && (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
        // On the press edge: if the first button is set to undo or redo it is done at once, else
        // the second button's tool is taken for the next stroke.
        if (pressed && !hoverButtonPressed)
            hoverButtonMode = stylusTool(firstStylusButton == -100 || firstStylusButton == -101 ? firstStylusButton : secondStylusButton);
        hoverButtonPressed = pressed;
        // The hover mark is shifted as the strokes are: pair 2 or 3 with the alternative, else
        // pair 0.
        int pair = shiftInputAlternative ? (event.getOrientation() >= 0 ? 2 : 3) : 0;
        float x = event.getX() - contentLocation[0] + shiftInput[2 * pair], y = event.getY() - contentLocation[1] + shiftInput[2 * pair + 1];
        if (mode == Mode.Pointer)
            notebookContentView.setPointer(x, y);
        else if (displayHover && hoverShownInMode())
            notebookContentView.setHover(x, y);
        // Manual hover scrolling drags the paper along with the stylus: moving it 30 pixels right
        // moves the offset 30 pixels left.
        if (hoverScrolling && hoverScrollingMode == LectureNotesPrefs.HoverScrollingMode.Manual && !Float.isNaN(hoverX))
            scrollBy(hoverX - x, hoverY - y);
        hoverX = x;
        hoverY = y;
        if (hoverScrolling && hoverScrollingMode == LectureNotesPrefs.HoverScrollingMode.Automatic)
            hoverScrollNearEdges(x, y);
        return true;
    }

    private boolean hoverShownInMode() {
        switch (mode) {
            case Pencil: return displayHoverPencil;
            case Drawing: return displayHoverPencilDrawingTool;
            case Eraser: return displayHoverEraser;
            case Cutter: return displayHoverCutter;
            case Hand: return displayHoverHand;
            case Keyboard: return displayHoverKeyboard;
            default: return false;
        }
    }

    /**
     * The pointer is hidden only if one was shown by hovering in Pointer mode.
     */
    private void endHover() {
        if (!Float.isNaN(hoverX) && mode == Mode.Pointer)
            notebookContentView.hidePointer();
        notebookContentView.hideHover();
        hoverX = hoverY = Float.NaN;
        // Dropping the scroller stops its posted runnable at its next run.
        hoverScroller = null;
        hoverButtonPressed = false;
    }

    /**
     * Near an edge that the settings name, within the boundary's fraction of the view, the page
     * scrolls toward it after the delay, at the velocity's fraction of the view's size a second,
     * as long as the stylus hovers there.
     */
    private void hoverScrollNearEdges(float x, float y) {
        float width = notebookContentView.getWidth(), height = notebookContentView.getHeight();
        // A direction of -1, 0 or 1 on each axis: with boundary 0.05 on a view 1000 wide, x below
        // 50 scrolls left and above 950 right, if those edges are on.
        float dx = hoverScrollingEdges[0] && x < hoverScrollingBoundary * width ? -1 : hoverScrollingEdges[2] && x > (1 - hoverScrollingBoundary) * width ? 1 : 0;
        float dy = hoverScrollingEdges[1] && y < hoverScrollingBoundary * height ? -1 : hoverScrollingEdges[3] && y > (1 - hoverScrollingBoundary) * height ? 1 : 0;
        hoverScrollX = dx;
        hoverScrollY = dy;
        // Leaving the edge zones drops the scroller, and coming back starts a new delay.
        if (dx == 0 && dy == 0)
            hoverScroller = null;
        else if (hoverScroller == null) {
            // Only the entry into a zone starts a scroller; later hover moves change just its
            // direction through hoverScrollX and hoverScrollY.
            hoverScroller = new HoverScroller(SystemClock.uptimeMillis());
            // The first run comes after the delay or 20 ms, whichever is shorter, and then every
            // 20 ms.
            notebookContentView.postDelayed(hoverScroller, Math.min(hoverScrollingDelay, hoverScrollStep));
        }
    }

    /**
     * Runs every hoverScrollStep ms while it is the current scroller and the screen is open; it
     * scrolls only once the delay since entering the zone has passed.
     */
    private class HoverScroller implements Runnable {
        private final long since;

        HoverScroller(long since) {
            this.since = since;
        }

        @Override
        public void run() {
            if (notebook == null || hoverScroller != this)
                return;
            if (SystemClock.uptimeMillis() - since >= hoverScrollingDelay) {
                // The fraction of the view per step: velocity 1.0 gives 1.0 × 20 / 1000 = 0.02,
                // that is 20 pixels a step on a view 1000 wide, a whole view a second.
                float step = hoverScrollingVelocity * hoverScrollStep / 1000.0f;
                scrollBy(hoverScrollX * step * notebookContentView.getWidth(), hoverScrollY * step * notebookContentView.getHeight());
            }
            notebookContentView.postDelayed(this, hoverScrollStep);
        }
    }

    /**
     * Moves the view over the paper by (dx, dy) view pixels.
     */
    private void scrollBy(float dx, float dy) {
        // Pixels turn into paper units through the page's scale; a scale of 0, before the view is
        // measured, does nothing.
        float scale = notebookContentView.getPageWidth() / notebook.getPaperWidth();
        if (scale <= 0)
            return;
        notebookContentView.setOffset(notebookContentView.getOffsetX() + dx / scale, notebookContentView.getOffsetY() + dy / scale);
        // A scroll ends any following of a page in focus.
        focusMode = FocusMode.FocusExact;
        showPageInFocusAndScrollBars();
        notebookContentView.refresh();
        fadeOutPageInFocusAndScrollBars();
    }

    /**
     * The pages stand one below the other, as all paper fits but those to the height have them.
     */
    private boolean pagesStacked() {
        // Only the fits to the height put pages side by side.
        Notebook.PaperFit paperFit = notebook.getPaperFit();
        return paperFit != Notebook.PaperFit.Height && paperFit != Notebook.PaperFit.HeightZoom;
    }

    // text layer ///////////////////////////////////////////////////////////////////////////////

    private void openTextEditor(int page) {
        openTextEditor(page, 0, null);
    }

    /**
     * Shows the text of a page's text layer (box 0), or of one of its text boxes within these
     * margins, in the text editor laid over the page; a new text box starts in the text tool's
     * family, style and size.
     */
    private void openTextEditor(int page, int box, float[] margins) {
        // Pages are numbered from 1; any other page leaves the editor as it is.
        if (notebook == null || page < 1 || page > notebook.getNumberOfPages())
            return;
        textEditorPage = page;
        textEditorBox = box;
        textEditorBoxMargins = margins;
        // Box 0 reads the page's text layer files and a box above 0 that box's; a missing file
        // gives null, taken as empty text.
        String text = box > 0 ? notebook.readTextFromFileNoSnack(page, box) : notebook.readTextFromFileNoSnack(page);
        List<CompactCharacterStyle> styles = box > 0 ? notebook.readStyleFromFileNoSnack(page, box) : notebook.readStyleFromFileNoSnack(page);
        Editable editable = new SpannableStringBuilder(text != null ? text : "");
        if (styles != null)
            editable = CompactCharacterStyle.applyCompactCharacterStyles(editable, false, styles, true);
        // textRestoring keeps the loading of the text out of the undo history.
        textRestoring = true;
        textEditor.setText(editable);
        textRestoring = false;
        // A box with no text yet starts with the text tool's spans at position 0, which grow as
        // the user types.
        if (box > 0 && text == null)
            setTextToolStyle(textEditor.getText());
        // The history of another page or box does not carry over.
        textUndo.clear();
        textRedo.clear();
        textEditor.setTypeface(Typeface.create(toTypefaceFamily(notebookContentView.getTextEditorInitialFontFamily()), toTypefaceStyle(notebookContentView.getTextEditorInitialFontStyle())));
        // The view is told which page and box the editor holds.
        notebookContentView.setTextInEditor(page, box);
        textEditor.setVisibility(View.VISIBLE);
        // placed anew, with the margins of this text
        ((FrameLayout.LayoutParams) textEditor.getLayoutParams()).width = -1;
        placeTextEditor();
        textEditor.requestFocus();
    }

    private void placeTextEditor() {
        // Nothing to place while no text is open.
        if (textEditorPage < 1 || notebook == null)
            return;
        float scale = notebookContentView.getPageWidth() / notebook.getPaperWidth();
        int paperWidth = notebook.getPaperWidth(), paperHeight = notebook.getPaperHeight();
        boolean stacked = pagesStacked();
        // The page's start along the pages minus the offset, times the scale: stacked pages 2000
        // high at scale 0.5, page 2, offset y 3500 give top = (4000 - 3500) × 0.5 = 250.
        int left = (int) (((stacked ? 0 : textEditorPage * (float) paperWidth) - notebookContentView.getOffsetX()) * scale);
        int top = (int) (((stacked ? textEditorPage * (float) paperHeight : 0) - notebookContentView.getOffsetY()) * scale);
        int width = (int) (paperWidth * scale), height = (int) (paperHeight * scale);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textEditor.getLayoutParams();
        // An unchanged placement returns early, so that the call after every drawing does not lay
        // the editor out again.
        if (params.leftMargin == left && params.topMargin == top && params.width == width && params.height == height)
            return;
        params.leftMargin = left;
        params.topMargin = top;
        params.width = width;
        params.height = height;
        // The text size scales with the paper height and the page's scale, so the text keeps its
        // place on the paper at every zoom.
        textEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * (paperHeight / 3528f) * textLayerFontSize());
        textEditor.setTextColor(textLayerFontColor());
        // A text box has its own margins; the text layer takes those of the notebook or the
        // settings.
        float[] margins = textEditorBox > 0 && textEditorBoxMargins != null ? textEditorBoxMargins : textLayerMargins();
        // Margins are fractions of the page: 0.1 of a page 540 wide is 54 pixels of padding.
        int[] padding = { (int) (width * margins[0]), (int) (height * margins[1]), (int) (width * margins[2]), (int) (height * margins[3]) };
        // The text layer's margin frame is drawn inset by the padding, light on dark paper and
        // dark on light paper; a box shows no frame.
        if (textEditorBox == 0 && LectureNotesPrefs.getTextLayerDisplayMargin(this)) {
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(Math.max(1, Math.round(screenDensityScale)), LectureNotes.getColor(this,
                    ColorTools.isColorDark(notebook.getPaperColor()) ? R.color.notebookcontent_text_layer_marker_light : R.color.notebookcontent_text_layer_marker_dark));
            textEditor.setBackground(new InsetDrawable(frame, padding[0], padding[1], padding[2], padding[3]));
        } else
            textEditor.setBackgroundColor(Color.TRANSPARENT);
        textEditor.setPadding(padding[0], padding[1], padding[2], padding[3]);
        textEditor.setLayoutParams(params);
    }

    /**
     * Saves the text and its styles into the page's text files and hides the editor.
     */
    private void closeTextEditor() {
        // Saved first, while textEditorPage still names the page.
        saveText();
        textEditorPage = 0;
        textEditorBox = 0;
        textEditor.setVisibility(View.GONE);
        notebookContentView.setTextInEditor(0, 0);
    }

    private void saveText() {
        // Box 0 goes to the page's text and style files, a box to its supplementary files.
        if (textEditorPage > 0 && notebook != null) {
            Editable editable = textEditor.getText();
            if (textEditorBox > 0)
                writeTextBox(editable);
            else {
                notebook.writeTextToFile(editable.toString(), textEditorPage);
                notebook.writeStyleToFile(CompactCharacterStyle.getCompactCharacterStyles(editable, true), textEditorPage);
            }
        }
    }

    /**
     * The text layer's formatting, on the text selected in the text editor: each style is a span
     * that CompactCharacterStyle stores with the text; the marks and the time stamp are typed in.
     */
    private boolean textItem(int id) {
        // Find works without an open editor; it opens the text layer itself.
        if (id == R.id.notebookcontent_find_in_text_layer) {
            showTextSearch();
            return true;
        }
        // Everything else needs an open editor.
        if (textEditorPage < 1)
            return false;
        Editable editable = textEditor.getText();
        // The selection may run backwards, so start and end are ordered.
        int start = Math.min(textEditor.getSelectionStart(), textEditor.getSelectionEnd());
        int end = Math.max(textEditor.getSelectionStart(), textEditor.getSelectionEnd());
        // The span to set on the selection, chosen by the item below.
        Object span;
        // Bold, italic and underline toggle (the Xor spans); normal and the default style set the
        // style outright. Larger is 1.25 and smaller 0.8, so one of each gives 1.25 × 0.8 = 1. The
        // defaults follow the text tool in a box and the text layer otherwise.
        if (id == R.id.notebookcontent_text_popup_bold)
            span = new StyleSpanXor(Typeface.BOLD);
        else if (id == R.id.notebookcontent_text_popup_italic)
            span = new StyleSpanXor(Typeface.ITALIC);
        else if (id == R.id.notebookcontent_text_popup_underline)
            span = new UnderlineSpanXor();
        else if (id == R.id.notebookcontent_text_popup_normal)
            span = new StyleSpanSet(Typeface.NORMAL);
        else if (id == R.id.notebookcontent_text_popup_default_style)
            span = new StyleSpanSet(toTypefaceStyle(textEditorBox > 0 ? LectureNotesPrefs.getTextToolFontStyle(this) : notebookContentView.getTextEditorInitialFontStyle()));
        else if (id == R.id.notebookcontent_text_popup_subscript)
            span = new SubscriptSpan();
        else if (id == R.id.notebookcontent_text_popup_superscript)
            span = new SuperscriptSpan();
        else if (id == R.id.notebookcontent_text_popup_larger)
            span = new RelativeSizeSpan(1.25f);
        else if (id == R.id.notebookcontent_text_popup_smaller)
            span = new RelativeSizeSpan(0.8f);
        else if (id == R.id.notebookcontent_text_popup_serif)
            span = new TypefaceSpanSet("serif");
        else if (id == R.id.notebookcontent_text_popup_sans_serif)
            span = new TypefaceSpanSet("sans-serif");
        else if (id == R.id.notebookcontent_text_popup_monospace)
            span = new TypefaceSpanSet("monospace");
        else if (id == R.id.notebookcontent_text_popup_default_family)
            span = new TypefaceSpanSet(toTypefaceFamily(textEditorBox > 0 ? LectureNotesPrefs.getTextToolFontFamily(this) : notebookContentView.getTextEditorInitialFontFamily()));
        else if (id == R.id.notebookcontent_text_color_black_or_white)
            span = new ForegroundColorSpan(getBlackOrWhite());
        else if (id == R.id.notebookcontent_text_color_red)
            span = new ForegroundColorSpan(LectureNotes.getColor(this, R.color.notebookcontent_red));
        else if (id == R.id.notebookcontent_text_color_green)
            span = new ForegroundColorSpan(LectureNotes.getColor(this, R.color.notebookcontent_green));
        else if (id == R.id.notebookcontent_text_color_blue)
            span = new ForegroundColorSpan(LectureNotes.getColor(this, R.color.notebookcontent_blue));
        else if (textColorIndex(id) >= 0)
            span = new ForegroundColorSpan(textColor(textColorIndex(id)));
        else if (id == R.id.notebookcontent_text_popup_color) {
            // A 200 dp colour wheel, or the RGB pickers, starting at black or white for the paper.
            ColorPickerView picker = new ColorPickerView(this, (int) (200 * screenDensityScale));
            picker.setColor(getBlackOrWhite());
            showPicker(colorPicker(picker), R.string.notebookcontent_text_color, (dialog, which) -> {
                // Set only on a non-empty selection, and remembered first for undo; start and end
                // are those of the moment the item was chosen.
                if (start < end) {
                    rememberText(start, 0, 0);
                    editable.setSpan(new ForegroundColorSpan(picker.getColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            });
            return true;
        } else if (id == R.id.notebookcontent_text_popup_size) {
            // The dialog sets the size on OK itself.
            showTextSize(start, end);
            return true;
        } else {
            String typed;
            // Marks and time stamps replace the selection, or go in at the cursor when it is
            // empty; the TextWatcher records that for undo.
            if (id == R.id.notebookcontent_text_popup_lrm)
                typed = "\u200e";
            else if (id == R.id.notebookcontent_text_popup_rlm)
                typed = "\u200f";
            else if (id == R.id.notebookcontent_text_popup_time_stamp) {
                String[] stamps = StringTools.getTextTimeStamps(getString(R.string.general_time_stamp_format));
                int variant = textEditorBox > 0 ? LectureNotesPrefs.getTextToolTimeStampVariant(this) : LectureNotesPrefs.getTextLayerTimeStampVariant(this);
                // The variant is clamped into the list, so a setting out of range takes the first
                // or the last stamp.
                typed = stamps[Math.min(Math.max(variant, 0), stamps.length - 1)];
            } else if (id == R.id.notebookcontent_text_popup_addaskeywords) {
                // The trimmed selection is added to the page's keywords on a new line; an empty
                // selection changes nothing.
                String keywords = notebook.readKeywordsFromFile(textEditorPage);
                String selected = editable.subSequence(start, end).toString().trim();
                if (!selected.isEmpty())
                    notebook.writeKeywordsToFile(keywords == null || keywords.isEmpty() ? selected : keywords + "\n" + selected, textEditorPage);
                return true;
            } else
                return false;
            // Items that type something return here without the span step below.
            editable.replace(start, end, typed);
            return true;
        }
        // No span on an empty selection, and so nothing remembered either.
        if (start < end) {
            rememberText(start, 0, 0);
            editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return true;
    }

    /**
     * Any other style, regular included, is normal.
     */
    private static int toTypefaceStyle(Notebook.FontStyle style) {
        switch (style) {
            case Bold: return Typeface.BOLD;
            case Italic: return Typeface.ITALIC;
            case BoldItalic: return Typeface.BOLD_ITALIC;
            default: return Typeface.NORMAL;
        }
    }

    /**
     * Any family but serif and monospace is sans-serif.
     */
    private static String toTypefaceFamily(Notebook.FontFamily family) {
        switch (family) {
            case Serif: return "serif";
            case Monospace: return "monospace";
            default: return "sans-serif";
        }
    }

    /**
     * The notebook's own text layer settings, where it has them, win over the app's settings; so
     * also for the colour and the margins.
     */
    private float textLayerFontSize() {
        return notebook.getTextLayerSettings() ? notebook.getTextLayerFontSize() : LectureNotesPrefs.getTextLayerFontSize(this);
    }

    private int textLayerFontColor() {
        return notebook.getTextLayerSettings() ? notebook.getTextLayerFontColor() : LectureNotesPrefs.getTextLayerFontColor(this);
    }

    /**
     * The text layer's left, top, right and bottom margins, in fractions of the paper.
     */
    private float[] textLayerMargins() {
        if (notebook.getTextLayerSettings())
            return new float[] { notebook.getTextLayerLeftMargin(), notebook.getTextLayerTopMargin(), notebook.getTextLayerRightMargin(), notebook.getTextLayerBottomMargin() };
        return new float[] { LectureNotesPrefs.getTextLayerLeftMargin(this), LectureNotesPrefs.getTextLayerTopMargin(this),
                LectureNotesPrefs.getTextLayerRightMargin(this), LectureNotesPrefs.getTextLayerBottomMargin(this) };
    }

    /**
     * The direction marks show only with bidirectional text; the 18 custom colour entries take the
     * custom pencils' names.
     */
    private void updateTextMenuItems() {
        boolean bidirectional = textEditorBox > 0 ? LectureNotesPrefs.getTextToolBidirectional(this) : LectureNotesPrefs.getTextLayerBidirectional(this);
        menu.findItem(R.id.notebookcontent_text_popup_lrm).setVisible(bidirectional);
        menu.findItem(R.id.notebookcontent_text_popup_rlm).setVisible(bidirectional);
        for (int i = 0; i < 18; i++)
            menu.findItem(textColorItems[i]).setTitle(getCustomPencilName(i + 1));
    }

    /**
     * Twenty entries: custom colours 1 to 18, then two extras; an entry's index picks its colour
     * in textColor.
     */
    private static final int[] textColorItems = { R.id.notebookcontent_text_color_custom1, R.id.notebookcontent_text_color_custom2,
            R.id.notebookcontent_text_color_custom3, R.id.notebookcontent_text_color_custom4, R.id.notebookcontent_text_color_custom5,
            R.id.notebookcontent_text_color_custom6, R.id.notebookcontent_text_color_custom7, R.id.notebookcontent_text_color_custom8,
            R.id.notebookcontent_text_color_custom9, R.id.notebookcontent_text_color_custom10, R.id.notebookcontent_text_color_custom11,
            R.id.notebookcontent_text_color_custom12, R.id.notebookcontent_text_color_custom13, R.id.notebookcontent_text_color_custom14,
            R.id.notebookcontent_text_color_custom15, R.id.notebookcontent_text_color_custom16, R.id.notebookcontent_text_color_custom17,
            R.id.notebookcontent_text_color_custom18, R.id.notebookcontent_text_color_extra1, R.id.notebookcontent_text_color_extra2 };

    /**
     * -1 for an id not among them.
     */
    private static int textColorIndex(int id) {
        for (int i = 0; i < textColorItems.length; i++)
            if (textColorItems[i] == id)
                return i;
        return -1;
    }

    /**
     * The text colours beside the standard ones: the colours of the custom pencils 1 to 18, then
     * the text layer's default colour and the pencil's colour.
     */
    private int textColor(int index) {
        // Index 0 is custom pencil 1 and index 17 pencil 18; 18 is the text layer's colour and 19
        // the pencil's.
        if (index < 18)
            return getCustomPencilColor(index + 1);
        if (index == 18)
            return textLayerFontColor();
        return getPencilColor();
    }

    // text tool ////////////////////////////////////////////////////////////////////////////////

    /**
     * What a new text box of the text tool is typed in: spans from its start that grow with the
     * text, in the text tool's family and style, and its size relative to the text layer's.
     */
    private void setTextToolStyle(Editable editable) {
        // Zero-width inclusive spans at 0 widen as text is typed at their place, so all of a new
        // box's text takes them.
        editable.setSpan(new TypefaceSpanSet(toTypefaceFamily(LectureNotesPrefs.getTextToolFontFamily(this))), 0, 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        editable.setSpan(new StyleSpanSet(toTypefaceStyle(LectureNotesPrefs.getTextToolFontStyle(this))), 0, 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The size relative to the text layer's: a tool size of 15 with a layer size of 12 gives
        // 1.25.
        editable.setSpan(new RelativeSizeSpan(LectureNotesPrefs.getTextToolFontSize(this) / textLayerFontSize()), 0, 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * A text box is kept in the page's supplementary text, style and box files; a new box left
     * empty is not.
     */
    private void writeTextBox(Editable editable) {
        // A box numbered beyond the page's boxes is new; left empty it is not written, so no empty
        // box is created.
        if (textEditorBox > notebook.getNumberOfSupplementaries(textEditorPage) && editable.length() == 0)
            return;
        notebook.writeTextToFile(editable.toString(), textEditorPage, textEditorBox);
        notebook.writeStyleToFile(CompactCharacterStyle.getCompactCharacterStyles(editable, true), textEditorPage, textEditorBox);
        notebook.writeBoxToFile(textEditorBoxMargins, textEditorPage, textEditorBox);
        // Marks the notebook as having text boxes, which textBoxAt checks before it looks for any.
        notebook.setTextLayerSupplementary(true);
    }

    /**
     * The text box of a page at this point (in fractions of the paper), the last one if several,
     * 0 if none: a box reaches as far down as its text.
     */
    private int textBoxAt(int page, float x, float y) {
        // Without the notebook's flag no boxes are searched.
        int boxes = notebook.getTextLayerSupplementary() ? notebook.getNumberOfSupplementaries(page) : 0;
        // From the highest box down, so the last one wins where boxes overlap; the box being
        // edited counts even if it is new and not yet written.
        for (int box = Math.max(boxes, page == textEditorPage ? textEditorBox : 0); box >= 1; box--) {
            boolean open = page == textEditorPage && box == textEditorBox;
            float[] margins = open ? textEditorBoxMargins : notebook.readBoxFromFileNoSnack(page, box);
            String text = open ? null : notebook.readTextFromFileNoSnack(page, box);
            // Empty boxes on file are skipped; they cannot be hit.
            if (!open && (text == null || text.isEmpty()))
                continue;
            // The text is laid out with its styles, so a box's height follows its real lines.
            CharSequence editable = open ? textEditor.getText() : CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(text), false, notebook.readStyleFromFileNoSnack(page, box), true);
            if (margins == null)
                margins = textLayerMargins();
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            // The same size formula as the editor's, at a scale of 1 paper pixel.
            paint.setTextSize(notebook.getPaperHeight() / 3528f * textLayerFontSize());
            // The width between the margins in paper pixels, at least 1 so that the layout can be
            // built.
            int width = (int) Math.max((1 - margins[0] - margins[2]) * notebook.getPaperWidth(), 1);
            // The height as a fraction of the paper: 300 laid-out pixels on paper 3000 high give
            // 0.1.
            float height = StaticLayout.Builder.obtain(editable, 0, editable.length(), paint, width).build().getHeight() / (float) notebook.getPaperHeight();
            // With margins 0.1 left, 0.2 top and 0.1 right and a height of 0.1, the point (0.5,
            // 0.25) hits, (0.5, 0.35) does not.
            if (x >= margins[0] && x <= 1 - margins[2] && y >= margins[1] && y <= margins[1] + height)
                return box;
        }
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // In Keyboard mode every touch passes through the gesture detector before the normal
        // dispatch, so taps reach keyboardClick even where the editor takes the touch.
        if (mode == Mode.Keyboard && acceptEvents && notebook != null) {
            // Made once, on the first touch in Keyboard mode.
            if (keyboardClicks == null)
                keyboardClicks = new GestureDetector(this, new KeyboardClicks());
            keyboardClicks.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The detector reports a single tap only once the double-tap time has passed without a second
     * tap, so the two never both fire.
     */
    private class KeyboardClicks extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            keyboardClick(event, false);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            keyboardClick(event, true);
            return true;
        }
    }

    /**
     * In Keyboard mode a click on a page opens its text layer, and a double click the text tool
     * there: the text box under it, or a new one from that point to the text layer's right and
     * bottom margins; the text tool's settings may exchange the two clicks. A click in the text
     * box being edited stays there.
     */
    private void keyboardClick(MotionEvent event, boolean doubleClick) {
        // The mode is checked again, since a tap may arrive after the mode changed.
        if (mode != Mode.Keyboard || notebook == null || notebookContentView.isNotReady())
            return;
        notebookContentView.getLocationInWindow(contentLocation);
        float x = event.getX() - contentLocation[0], y = event.getY() - contentLocation[1];
        int page = notebookContentView.getPage(x, y);
        if (page < 1)
            return;
        // The tap in fractions of the paper, as textBoxAt and the box margins use them.
        float paperX = notebookContentView.getXOnPage(page, x, y) / notebook.getPaperWidth();
        float paperY = notebookContentView.getYOnPage(page, x, y) / notebook.getPaperHeight();
        int box = textBoxAt(page, paperX, paperY);
        // A tap inside the open box keeps editing there, the cursor moving as usual.
        if (page == textEditorPage && box > 0 && box == textEditorBox)
            return;
        // Without exchanged clicks a single click comes here (false equals false); with them a
        // double click does.
        if (doubleClick == LectureNotesPrefs.getTextToolExchangeClicks(this)) {
            // This page's text layer is already open.
            if (page == textEditorPage && textEditorBox == 0)
                return;
            closeTextEditor();
            openTextEditor(page);
        } else {
            closeTextEditor();
            if (box > 0)
                openTextEditor(page, box, notebook.readBoxFromFileNoSnack(page, box));
            else {
                float[] margins = textLayerMargins();
                // A new box after the existing ones: left at the tap but not past 0.9 minus the
                // right margin, top at the tap, right and bottom at the text layer's margins; a
                // tap at x 0.95 with a right margin of 0.1 starts it at 0.8.
                openTextEditor(page, notebook.getNumberOfSupplementaries(page) + 1, new float[] { Math.min(paperX, 0.9f - margins[2]), paperY, margins[2], margins[3] });
            }
        }
        updateMenuItems();
    }

    // keyboard shortcuts and undo //////////////////////////////////////////////////////////////

    private static final int[] textShortCutItems = { R.id.notebookcontent_text_popup_default_style, R.id.notebookcontent_text_popup_normal,
            R.id.notebookcontent_text_popup_italic, R.id.notebookcontent_text_popup_bold, R.id.notebookcontent_text_popup_smaller,
            R.id.notebookcontent_text_popup_larger, R.id.notebookcontent_text_popup_subscript, R.id.notebookcontent_text_popup_superscript,
            R.id.notebookcontent_text_popup_underline, R.id.notebookcontent_text_popup_time_stamp, R.id.notebookcontent_text_popup_lrm,
            R.id.notebookcontent_text_popup_rlm };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Text shortcuts are tried before the normal handling of the key, so they work while the
        // editor has focus.
        return textShortCut(event) || super.dispatchKeyEvent(event);
    }

    /**
     * The keyboard shortcuts of the text layer, or of the text tool in a text box: the modifier of
     * the settings (Ctrl, Alt or Meta) with one of their keys, in the order of textShortCutItems,
     * then undo and redo; the marks only with bidirectional text, find only in the text layer.
     */
    private boolean textShortCut(KeyEvent event) {
        // Only key-down events while text is open.
        if (textEditorPage < 1 || event.getAction() != KeyEvent.ACTION_DOWN)
            return false;
        boolean tool = textEditorBox > 0;
        int modifier = tool ? LectureNotesPrefs.getTextToolShortCut(this) : LectureNotesPrefs.getTextLayerShortCut(this);
        // Setting 1 means Alt, 2 Meta, anything else Ctrl.
        if (!(modifier == 1 ? event.isAltPressed() : modifier == 2 ? event.isMetaPressed() : event.isCtrlPressed()))
            return false;
        // Fourteen keys: the twelve items of textShortCutItems in their order, then undo at index
        // 12 and redo at 13.
        int[] keys = tool ? new int[] { LectureNotesPrefs.getTextToolShortCutDefaultStyle(this), LectureNotesPrefs.getTextToolShortCutNormal(this),
                LectureNotesPrefs.getTextToolShortCutItalic(this), LectureNotesPrefs.getTextToolShortCutBold(this), LectureNotesPrefs.getTextToolShortCutSmaller(this),
                LectureNotesPrefs.getTextToolShortCutLarger(this), LectureNotesPrefs.getTextToolShortCutSubscript(this), LectureNotesPrefs.getTextToolShortCutSuperscript(this),
                LectureNotesPrefs.getTextToolShortCutUnderline(this), LectureNotesPrefs.getTextToolShortCutTimeStamp(this), LectureNotesPrefs.getTextToolShortCutLRM(this),
                LectureNotesPrefs.getTextToolShortCutRLM(this), LectureNotesPrefs.getTextToolShortCutUndo(this), LectureNotesPrefs.getTextToolShortCutRedo(this) }
                : new int[] { LectureNotesPrefs.getTextLayerShortCutDefaultStyle(this), LectureNotesPrefs.getTextLayerShortCutNormal(this),
                LectureNotesPrefs.getTextLayerShortCutItalic(this), LectureNotesPrefs.getTextLayerShortCutBold(this), LectureNotesPrefs.getTextLayerShortCutSmaller(this),
                LectureNotesPrefs.getTextLayerShortCutLarger(this), LectureNotesPrefs.getTextLayerShortCutSubscript(this), LectureNotesPrefs.getTextLayerShortCutSuperscript(this),
                LectureNotesPrefs.getTextLayerShortCutUnderline(this), LectureNotesPrefs.getTextLayerShortCutTimeStamp(this), LectureNotesPrefs.getTextLayerShortCutLRM(this),
                LectureNotesPrefs.getTextLayerShortCutRLM(this), LectureNotesPrefs.getTextLayerShortCutUndo(this), LectureNotesPrefs.getTextLayerShortCutRedo(this) };
        boolean bidirectional = tool ? LectureNotesPrefs.getTextToolBidirectional(this) : LectureNotesPrefs.getTextLayerBidirectional(this);
        int key = event.getKeyCode();
        // The first match wins; the direction marks are skipped without bidirectional text, so
        // their keys fall through.
        for (int i = 0; i < textShortCutItems.length; i++)
            if (key == keys[i] && (bidirectional || (textShortCutItems[i] != R.id.notebookcontent_text_popup_lrm && textShortCutItems[i] != R.id.notebookcontent_text_popup_rlm)))
                return textItem(textShortCutItems[i]);
        // A key set for both undoes.
        if (key == keys[textShortCutItems.length] || key == keys[textShortCutItems.length + 1]) {
            undoText(key == keys[textShortCutItems.length]);
            return true;
        }
        if (!tool && key == LectureNotesPrefs.getTextLayerShortCutFind(this)) {
            showTextSearch();
            return true;
        }
        return false;
    }

    /**
     * Only beforeTextChanged is used, since the state must be copied before the change.
     */
    private class TextHistory implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            rememberText(start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Keeps the text editor's state before a change of count characters at start into after ones,
     * for undo; letters typed one after another count as one change.
     */
    private void rememberText(int start, int count, int after) {
        // Changes made while loading or restoring text, or with no page open, are not recorded.
        if (textRestoring || textEditorPage < 1)
            return;
        // One character inserted without replacing anything counts as typing.
        boolean typing = count == 0 && after == 1;
        // A last state left by typing that ended exactly here is extended instead: typing abc from
        // position 5 makes one state whose mark moves to 6, 7 and 8, so one undo removes all
        // three.
        if (typing && !textUndo.isEmpty() && textUndo.get(textUndo.size() - 1).getSelectionMove() == start) {
            textUndo.get(textUndo.size() - 1).setSelectionMove(start + 1);
            return;
        }
        // A copy of the text with its spans, the page, the selection, where typing goes on (-1
        // when not typing) and whether characters were removed.
        textUndo.add(new EditablePlus(new SpannableStringBuilder(textEditor.getText()), textEditorPage, textEditor.getSelectionStart(), textEditor.getSelectionEnd(),
                typing ? start + 1 : -1, count > 0));
        // At most 50 states; the oldest goes first.
        if (textUndo.size() > maximalTextUndoSteps)
            textUndo.remove(0);
        // Any new change ends the way forward.
        textRedo.clear();
    }

    /**
     * Sets the text editor back to its state before the last change, or forward again.
     */
    private void undoText(boolean undo) {
        List<EditablePlus> from = undo ? textUndo : textRedo, to = undo ? textRedo : textUndo;
        if (textEditorPage < 1 || from.isEmpty())
            return;
        EditablePlus state = from.remove(from.size() - 1);
        // The present state goes to the other list, so the opposite step can come back to it.
        to.add(new EditablePlus(new SpannableStringBuilder(textEditor.getText()), textEditorPage, textEditor.getSelectionStart(), textEditor.getSelectionEnd(), -1, false));
        textRestoring = true;
        textEditor.setText(state.getEditable());
        // The stored selection is clamped to the length of the restored text.
        textEditor.setSelection(Math.min(Math.max(state.getSelectionStart(), 0), textEditor.length()), Math.min(Math.max(state.getSelectionEnd(), 0), textEditor.length()));
        textRestoring = false;
    }

    // size and search //////////////////////////////////////////////////////////////////////////

    /**
     * The size of the selected text, from 25% to 300% of the text layer's, as in the settings.
     */
    private void showTextSize(int start, int end) {
        Editable editable = textEditor.getText();
        View view = getLayoutInflater().inflate(R.layout.textsize_layout, null);
        SeekBar size = (SeekBar) view.findViewById(R.id.notebookcontent_textsize_size);
        TextView value = (TextView) view.findViewById(R.id.notebookcontent_textsize_size_value);
        // The relative size at the first selected character, or at the cursor, as a factor of the
        // layer's size.
        float current = CompactCharacterStyle.getRelativeSizeFromCompactCharacterStyles(CompactCharacterStyle.getCompactCharacterStyles(editable, true), 1.0f, textEditor.getTextSize(), Math.min(start + 1, end));
        // Progress 0 to 275 means 25% to 300%: a factor of 1.0 gives progress 75.
        size.setMax(275);
        size.setOnSeekBarChangeListener(new ValueLabel(value, R.string.notebookcontent_text_size_value, 25));
        size.setProgress(Math.round(100 * current) - 25);
        value.setText(getString(R.string.notebookcontent_text_size_value, size.getProgress() + 25));
        // Normal is progress 75 (100%) and larger 125 (150%).
        view.findViewById(R.id.notebookcontent_textsize_normal).setOnClickListener(v -> size.setProgress(75));
        view.findViewById(R.id.notebookcontent_textsize_larger).setOnClickListener(v -> size.setProgress(125));
        showPicker(view, R.string.notebookcontent_text_size, (dialog, which) -> setTextSize(start, end, (size.getProgress() + 25) / 100.0f));
    }

    /**
     * The selected text takes this size instead of the sizes it had, and so does what is typed
     * right after it.
     */
    private void setTextSize(int start, int end, float size) {
        if (textEditorPage < 1 || start >= end)
            return;
        Editable editable = textEditor.getText();
        rememberText(start, 0, 0);
        // Size spans within the selection are cleared from the compact styles and the text is
        // rebuilt from them, so sizes do not multiply.
        List<CompactCharacterStyle> styles = CompactCharacterStyle.clearSizeStylesCompactCharacterStyles(CompactCharacterStyle.getCompactCharacterStyles(editable, true), start, end, true);
        Editable sized = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(editable.toString()), false, styles, true);
        // Exclusive-inclusive: text typed right after the selection grows the span, text typed
        // before it does not.
        sized.setSpan(new RelativeSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The state before was remembered above, so the rebuild is kept out of the history.
        textRestoring = true;
        textEditor.setText(sized);
        textEditor.setSelection(start, end);
        textRestoring = false;
    }

    /**
     * Shows the find-in-text-layer bar in the action bar, with the text layer in the editor; the
     * last search is offered again where the settings say so.
     */
    private void showTextSearch() {
        if (notebook == null)
            return;
        // Search works on the text layer: changing to Keyboard opens it, and an open box gives way
        // to the page's text layer.
        if (mode != Mode.Keyboard)
            setMode(Mode.Keyboard);
        else if (textEditorBox > 0) {
            int page = textEditorPage;
            closeTextEditor();
            openTextEditor(page);
            updateMenuItems();
        }
        ActionBar actionBar = getActionBar();
        // The search bar replaces the action bar's custom view until hideTextSearch.
        actionBar.setCustomView(R.layout.notebookcontentsearchmenu_layout);
        actionBar.setDisplayShowCustomEnabled(true);
        View bar = actionBar.getCustomView();
        searchText = (EditText) bar.findViewById(R.id.notebookcontentsearch_text);
        searchResult = (TextView) bar.findViewById(R.id.notebookcontentsearch_result);
        ImageView backward = (ImageView) bar.findViewById(R.id.notebookcontentsearch_backward);
        ImageView forward = (ImageView) bar.findViewById(R.id.notebookcontentsearch_forward);
        TextView done = (TextView) bar.findViewById(R.id.notebookcontentsearch_done);
        if (useDarkTheme) {
            backward.setImageResource(R.drawable.ic_menu_search_backward_dark);
            forward.setImageResource(R.drawable.ic_menu_search_forward_dark);
            done.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_menu_search_cancel_dark, 0, 0, 0);
        }
        backward.setOnClickListener(v -> findInTextLayer(false));
        forward.setOnClickListener(v -> findInTextLayer(true));
        done.setOnClickListener(v -> hideTextSearch());
        searchText.setOnEditorActionListener((v, actionId, keyEvent) -> {
            findInTextLayer(true);
            return true;
        });
        // The last query comes back only where the settings keep it.
        if (LectureNotesPrefs.getRememberTextLayerSearch(this))
            searchText.setText(getSharedPreferences(TAG, Context.MODE_PRIVATE).getString("NotebookContent:textLayerSearch", ""));
        searchText.requestFocus();
    }

    private void hideTextSearch() {
        // Marks are cleared by marking an empty query.
        getActionBar().setDisplayShowCustomEnabled(false);
        searchText = null;
        searchResult = null;
        if (textEditorPage > 0)
            markMatches("", -1);
    }

    /**
     * Finds the search in the text layer, from the selection on in the page of the editor, then
     * in the following (or, backward, the preceding) pages, round to where it began; the match is
     * selected and marked.
     */
    private void findInTextLayer(boolean forward) {
        if (notebook == null || searchText == null)
            return;
        String query = searchText.getText().toString();
        if (LectureNotesPrefs.getRememberTextLayerSearch(this))
            getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("NotebookContent:textLayerSearch", query).commit();
        int pages = notebook.getNumberOfPages();
        // Only the text layer, not a box, counts as open for searching.
        boolean open = textEditorPage > 0 && textEditorBox == 0;
        int page = open ? textEditorPage : notebook.getPageInFocus();
        // Forward from the selection's end, backward from just before its start; without an open
        // layer the page in focus is searched from its start or its end.
        int from = !open ? (forward ? 0 : Integer.MAX_VALUE)
                : forward ? Math.max(textEditor.getSelectionStart(), textEditor.getSelectionEnd()) : Math.min(textEditor.getSelectionStart(), textEditor.getSelectionEnd()) - 1;
        // At most pages + 1 rounds: every page once and the first page again for the part before
        // (or after) the starting point.
        for (int i = 0; !query.isEmpty() && i <= pages; i++) {
            String text = open && page == textEditorPage ? textEditor.getText().toString() : notebook.readTextFromFileNoSnack(page);
            int index = text == null ? -1 : indexOf(text, query, from, forward);
            if (index >= 0) {
                showMatch(page, index, query);
                return;
            }
            // The next page round the notebook: forward from 5 of 5 to 1; backward from 1 of 5, (1
            // + 5 - 2) % 5 + 1 = 5.
            page = forward ? page % pages + 1 : (page + pages - 2) % pages + 1;
            from = forward ? 0 : Integer.MAX_VALUE;
        }
        // No match, or an empty query, reports 0 of 0.
        searchResult.setText(getString(R.string.general_search_result_label, 0, 0));
    }

    /**
     * Where the query stands in the text, in any case, from this index on or, backward, at or
     * before it; -1 if nowhere.
     */
    private static int indexOf(String text, String query, int from, boolean forward) {
        // Case is ignored; backward starts no later than the last place the query fits. Text
        // abcabc, query bc: forward from 2 gives 4, backward from 3 gives 1, and a negative start
        // backward gives -1.
        for (int i = forward ? Math.max(from, 0) : Math.min(from, text.length() - query.length()); i >= 0 && i <= text.length() - query.length(); i += forward ? 1 : -1)
            if (text.regionMatches(true, i, query, 0, query.length()))
                return i;
        return -1;
    }

    /**
     * Opens the page of a match in the editor, scrolled to its line, selects and marks it and
     * says which of all matches of the text layer it is.
     */
    private void showMatch(int page, int index, String query) {
        boolean stacked = pagesStacked();
        // Another page, or an open box, closes the editor, brings the page's start into view and
        // opens its text layer.
        if (page != textEditorPage || textEditorBox > 0) {
            closeTextEditor();
            notebookContentView.setOffset(stacked ? notebookContentView.getOffsetX() : page * (float) notebook.getPaperWidth(),
                    stacked ? page * (float) notebook.getPaperHeight() : notebookContentView.getOffsetY());
            openTextEditor(page);
            updateMenuItems();
        }
        textEditor.setSelection(index, index + query.length());
        markMatches(query, index);
        // All matches of the notebook, not overlapping, are counted to tell which one this is,
        // such as 2 of 5.
        int count = 0, number = 0;
        for (int p = 1; p <= notebook.getNumberOfPages(); p++) {
            String text = p == page ? textEditor.getText().toString() : notebook.readTextFromFileNoSnack(p);
            for (int i = text == null ? -1 : indexOf(text, query, 0, true); i >= 0; i = indexOf(text, query, i + query.length(), true)) {
                count++;
                if (p == page && i == index)
                    number = count;
            }
        }
        searchResult.setText(getString(R.string.general_search_result_label, number, count));
        Layout layout = textEditor.getLayout();
        float scale = notebookContentView.getPageWidth() / notebook.getPaperWidth();
        if (layout != null && scale > 0) {
            // The match's line goes to the middle of the view: its top within the page minus half
            // the view's height, in paper units.
            float within = (textEditor.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(index)) - notebookContentView.getHeight() / 2.0f) / scale;
            notebookContentView.setOffset(stacked ? notebookContentView.getOffsetX() : page * (float) notebook.getPaperWidth(),
                    stacked ? page * (float) notebook.getPaperHeight() + within : within);
        }
        notebookContentView.refresh();
    }

    /**
     * Marks the matches of the query in the editor's text, the one at current stronger.
     */
    private void markMatches(String query, int current) {
        Editable editable = textEditor.getText();
        // Every background colour span of the text is removed before the matches are marked anew.
        for (BackgroundColorSpan mark : editable.getSpans(0, editable.length(), BackgroundColorSpan.class))
            editable.removeSpan(mark);
        // Light marks on dark paper, dark marks on light paper.
        boolean dark = ColorTools.isColorDark(notebook.getPaperColor());
        String text = editable.toString();
        for (int i = query.isEmpty() ? -1 : indexOf(text, query, 0, true); i >= 0; i = indexOf(text, query, i + query.length(), true)) {
            int color = i == current ? (dark ? R.color.notebookcontent_text_editor_marker_light : R.color.notebookcontent_text_editor_marker_dark)
                    : (dark ? R.color.notebookcontent_text_editor_marker_pale_light : R.color.notebookcontent_text_editor_marker_pale_dark);
            editable.setSpan(new BackgroundColorSpan(LectureNotes.getColor(this, color)), i, i + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    // modes and pencil /////////////////////////////////////////////////////////////////////////

    private void setMode(Mode newMode) {
        // Leaving Keyboard mode saves and hides the text.
        if (mode == Mode.Keyboard && newMode != Mode.Keyboard)
            closeTextEditor();
        Mode previous = mode;
        // The search bar belongs to Keyboard mode.
        if (newMode != Mode.Keyboard && searchText != null)
            hideTextSearch();
        mode = newMode;
        // modeChanged needs the mode before, to remember the tool that a one-time tool returns to.
        modeChanged(previous);
        if (mode == Mode.Keyboard && textEditorPage == 0)
            openTextEditor(notebook.getPageInFocus());
        // Only the cutter keeps a selection.
        if (mode != Mode.Cutter)
            notebookContentView.clearSelection();
        updateMenuItems();
        updateCutterButtons();
    }

    private void setPencil() {
        // At least 1, so the widths below never come out as 0.
        float paperWidth = Math.max(notebook.getPaperWidth(), 1);
        // The width factor scaled by paper width / 640: factor 2 on paper 1280 wide draws 4
        // pixels.
        notebookContentView.setPencil(getPencilColor(), getPencilLineWidth() * paperWidth / 640.0f);
        notebookContentView.setPencilStyle(customPencil > 0 && getCustomPencilKind(customPencil, "FlatEnd"), customPencil > 0 && getCustomPencilKind(customPencil, "IsEraser"),
                customPencil > 0 && getCustomPencilKind(customPencil, "DoesNotDrawOver"));
        notebookContentView.setPencilDirection(customPencil > 0 && getCustomPencilKind(customPencil, "DirectionDependent"),
                customPencil > 0 ? preferences().getFloat("NotebookContent:customDirection" + customPencil, 0) : 0);
        notebookContentView.setPencilSoftness(customPencil > 0 ? getCustomPencilSoftness(customPencil) : 0);
        // A custom pencil's layer, capped at the notebook's number of layers; 0 writes on the
        // layer in focus.
        int layer = customPencil > 0 ? Math.min(getCustomPencilLayer(customPencil), notebook.getNumberOfLayers()) : 0;
        notebookContentView.setPencilLayerAndSensitivity(layer, customPencil > 0 ? getCustomPencilKind(customPencil, "PressureSensitive") : LectureNotesPrefs.getPressureSensitive(this),
                customPencil > 0 ? getCustomPencilKind(customPencil, "VelocitySensitive") : LectureNotesPrefs.getVelocitySensitive(this));
        // the layer that a custom pencil writes on is shown
        if (layer > 0 && (notebookContentView.getDisplayedLayers() & (1 << (layer - 1))) == 0)
            notebookContentView.displayLayers(1 << (layer - 1));
        // The paper width divided by the chosen entry: medium (index 2) on paper 1280 wide gives
        // 40.
        notebookContentView.setEraserWidth(paperWidth / eraserWidths[eraserWidth]);
    }

    private void setPencil(int color, float widthFactor) {
        // 0 keeps the current colour or width; the standard pencil replaces any custom one and
        // Pencil mode is taken.
        customPencil = 0;
        if (color != 0)
            pencilColor = color;
        if (widthFactor != 0)
            pencilWidthFactor = widthFactor;
        setPencil();
        setMode(Mode.Pencil);
    }

    /**
     * Shows a picker of a colour or a line width; OK takes what it shows.
     */
    private void showPicker(View picker, int title, DialogInterface.OnClickListener onOK) {
        // Cancelable; Cancel and back leave everything as it was.
        Communication.Builder builder = new Communication.Builder(this);
        builder.setCancelable(true).setView(picker).setPositiveButton(R.string.general_OK, onOK).setNegativeButton(R.string.general_cancel, null);
        communicationShown = builder.create();
        // With the system bars hidden the dialog keeps them hidden.
        if (systemBarsHidden)
            communicationShown.noSystemUI();
        communicationShown.setTitle(title);
        communicationShown.show();
    }

    /**
     * The wheel, or where colours are selected as RGB a row of the red, green and blue pickers that choose the wheel's colour.
     */
    private View colorPicker(ColorPickerView wheel) {
        if (!LectureNotesPrefs.getSelectColorsRGB(this))
            return wheel;
        // The three component pickers are linked to the wheel and the wheel is returned inside the
        // row only through them; OK handlers read the colour from the wheel.
        LinearLayout row = new LinearLayout(this);
        ColorComponentPickerView[] pickers = new ColorComponentPickerView[3];
        for (int component = 0; component < 3; component++) {
            // Each component picker is 200 dp long and a third of that thick.
            pickers[component] = new ColorComponentPickerView(this, component, (int) (200 * screenDensityScale), (int) (200 * screenDensityScale / 3), false);
            pickers[component].setColor(wheel.getColor());
            row.addView(pickers[component]);
        }
        wheel.setComponentPickers(pickers);
        return row;
    }

    private int getBlackOrWhite() {
        return ColorTools.isColorDark(notebook.getPaperColor()) ? Color.WHITE : Color.BLACK;
    }

    // custom pencils ///////////////////////////////////////////////////////////////////////////

    static final int numberOfCustomPencils = 18;
    /**
     * Stored as NotebookContent:recentColor1 to 48, 0 for an empty place.
     */
    static final int numberOfRecentColors = 48;
    /**
     * The menu ids of custom pencils 1 to 18, index pencil - 1.
     */
    static final int[] customPencilItems = {
            R.id.notebookcontent_pencil_custom_1, R.id.notebookcontent_pencil_custom_2, R.id.notebookcontent_pencil_custom_3,
            R.id.notebookcontent_pencil_custom_4, R.id.notebookcontent_pencil_custom_5, R.id.notebookcontent_pencil_custom_6,
            R.id.notebookcontent_pencil_custom_7, R.id.notebookcontent_pencil_custom_8, R.id.notebookcontent_pencil_custom_9,
            R.id.notebookcontent_pencil_custom_10, R.id.notebookcontent_pencil_custom_11, R.id.notebookcontent_pencil_custom_12,
            R.id.notebookcontent_pencil_custom_13, R.id.notebookcontent_pencil_custom_14, R.id.notebookcontent_pencil_custom_15,
            R.id.notebookcontent_pencil_custom_16, R.id.notebookcontent_pencil_custom_17, R.id.notebookcontent_pencil_custom_18 };
    /**
     * Six default colours; pencils 7 to 12 and 13 to 18 repeat them, by index (pencil - 1) % 6.
     */
    private static final int[] customPencilColors = { R.color.custompencil_pencil1, R.color.custompencil_pencil2, R.color.custompencil_pencil3,
            R.color.custompencil_pencil4, R.color.custompencil_pencil5, R.color.custompencil_pencil6 };

    // the custom pencil that writes, 1 to 18, or 0 for the standard pencil
    int customPencil = 0;
    // the popup menu of a tool while it is shown
    PopupWindow popupWindowShown = null;
    // the next touch on a page takes its colour (1) or the complementary one (2) for the pencil
    private int pickColor = 0;
    // the tile tapped last and when, for a double tap
    private View lastTile = null;
    private long lastTileTime = 0;

    /**
     * The same preferences file as everywhere in this screen.
     */
    private SharedPreferences preferences() {
        return getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * A custom pencil's name, by default "Custom pencil n".
     */
    String getCustomPencilName(int pencil) {
        // An empty stored name means the default name with the pencil's number.
        String name = preferences().getString("NotebookContent:customName" + pencil, "");
        return name.isEmpty() ? getString(R.string.general_custompencil, pencil) : name;
    }

    /**
     * A custom pencil's colour with its alpha; the six colours of the first row come again in the
     * two others.
     */
    int getCustomPencilColor(int pencil) {
        // Pencil 8 takes default colour (8 - 1) % 6 = 1, the second.
        return preferences().getInt("NotebookContent:customColor" + pencil, LectureNotes.getColor(this, customPencilColors[(pencil - 1) % 6]));
    }

    /**
     * A custom pencil's line width, in the standard pencil's units; fine, medium and thick in the
     * three rows.
     */
    float getCustomPencilLineWidth(int pencil) {
        // By row: pencils 1 to 6 width 1, 7 to 12 width 2 and 13 to 18 width 4, index (pencil - 1)
        // / 6.
        return preferences().getFloat("NotebookContent:customLineWidth" + pencil, pencilWidths[(pencil - 1) / 6]);
    }

    /**
     * FlatEnd, IsEraser, DoesNotDrawOver, DirectionDependent, PressureSensitive or
     * VelocitySensitive of a custom pencil; the last two as the pen's settings have them until
     * the pencil's own are set.
     */
    boolean getCustomPencilKind(int pencil, String kind) {
        // The default is the pen's setting for the two sensitivities and false for every other
        // kind.
        boolean pen = kind.equals("PressureSensitive") ? LectureNotesPrefs.getPressureSensitive(this) : kind.equals("VelocitySensitive") && LectureNotesPrefs.getVelocitySensitive(this);
        return preferences().getBoolean("NotebookContent:custom" + kind + pencil, pen);
    }

    /**
     * The layer that a custom pencil writes on, 1 to 3, or 0 for the layer in focus.
     */
    int getCustomPencilLayer(int pencil) {
        // 0 by default, the layer in focus.
        return preferences().getInt("NotebookContent:customLayer" + pencil, 0);
    }

    /**
     * A palette's colour with its alpha; by default those of the custom pencils 1 to 6.
     */
    int getPaletteColor(int palette) {
        // Palette 7 takes the first default colour again, (7 - 1) % 6 = 0.
        return preferences().getInt("NotebookContent:palette" + palette, LectureNotes.getColor(this, customPencilColors[(palette - 1) % 6]));
    }

    /**
     * 0 by default, no softness.
     */
    float getCustomPencilSoftness(int pencil) {
        return preferences().getFloat("NotebookContent:customSoftness" + pencil, 0);
    }

    /**
     * The custom pencil's colour while one is in use, else the standard pencil's.
     */
    int getPencilColor() {
        return customPencil > 0 ? getCustomPencilColor(customPencil) : pencilColor;
    }

    float getPencilLineWidth() {
        return customPencil > 0 ? getCustomPencilLineWidth(customPencil) : pencilWidthFactor;
    }

    /**
     * The colour (with alpha) of the pencil that writes, custom or standard, as the toolbox's
     * pickers and palettes and the colour taken from the page set it.
     */
    void changePencilColor(int color) {
        // A custom pencil's colour is stored at once; the standard pencil's stays in the field
        // until onPause stores it.
        if (customPencil > 0)
            preferences().edit().putInt("NotebookContent:customColor" + customPencil, color).commit();
        else
            pencilColor = color;
        setPencil();
        updateMenuItems();
    }

    /**
     * As for the colour: stored at once for a custom pencil, in the field for the standard one.
     */
    void changePencilLineWidth(float width) {
        if (customPencil > 0)
            preferences().edit().putFloat("NotebookContent:customLineWidth" + customPencil, width).commit();
        else
            pencilWidthFactor = width;
        setPencil();
        updateMenuItems();
    }

    void useCustomPencil(int pencil) {
        // Taking a custom pencil also makes Pencil the mode.
        customPencil = pencil;
        setPencil();
        setMode(Mode.Pencil);
    }

    /**
     * A tile tapped twice in a short time, where the double tap is allowed, opens its settings;
     * else the tap chooses it.
     */
    private boolean isDoubleTap(View tile, boolean allowed) {
        long time = SystemClock.uptimeMillis();
        // The same tile again within the double-tap time, by the uptime clock.
        boolean doubleTap = allowed && tile == lastTile && time - lastTileTime <= ViewConfiguration.getDoubleTapTimeout();
        // After a double tap the tile is forgotten, so a third tap counts as a first one.
        lastTile = doubleTap ? null : tile;
        lastTileTime = time;
        return doubleTap;
    }

    private void customPencilTapped(View tile, int pencil) {
        // The quick settings open in the menu's place; the full settings close the menu first.
        if (isDoubleTap(tile, LectureNotesPrefs.getAllowDoubleClickOnCustomPencils(this))) {
            if (LectureNotesPrefs.getQuickCustomPencilSettings(this))
                showQuickCustomPencilSettings(pencil);
            else {
                dismissPopupWindow();
                showCustomPencilSettings(pencil);
            }
        } else
            useCustomPencil(pencil);
    }

    /**
     * The pencil's popup menu (custompencilmenu_layout): the standard pencil and its colours and
     * widths, the custom pencils, the pickers, the colour taken from the page, the toolbox and
     * scrolling and zooming switched off.
     */
    void showPencilMenu() {
        View menuView = getLayoutInflater().inflate(R.layout.custompencilmenu_layout, null);
        int paper = notebook.getPaperColor();
        // Black or white for the paper, red, green and blue.
        int[] colors = pencilColors();
        float density = screenDensityScale;
        // pencilItems: 0 to 3 colours, 4 to 6 widths, 7 to 18 colour and width pairs; the colour
        // entries are ColorViewMenuItems, the rest PencilViewMenuItems.
        for (int i = 0; i < pencilItems.length; i++) {
            View item = menuView.findViewById(pencilItems[i]);
            if (item instanceof ColorViewMenuItem) {
                ((ColorViewMenuItem) item).setPaperColor(paper);
                ((ColorViewMenuItem) item).setColor(colors[i]);
                // A colour is marked only for the standard pencil with exactly that colour.
                item.setSelected(customPencil == 0 && pencilColor == colors[i]);
            } else {
                // Width entries show the current colour, pairs their own: entry 11 is colour (11 -
                // 7) / 3 = 1, red, and width pencilWidths[(11 - 7) % 3] = 2.
                int color = i < 7 ? pencilColor : colors[(i - 7) / 3];
                float width = pencilWidths[i < 7 ? i - 4 : (i - 7) % 3];
                ((PencilViewMenuItem) item).setPaperColor(paper);
                ((PencilViewMenuItem) item).setPencilProperties(color, width * density, 0, false);
                // A width entry is marked whatever the colour; a pair needs both colour and width
                // to match.
                item.setSelected(customPencil == 0 && pencilWidthFactor == width && (i < 7 || pencilColor == color));
            }
        }
        for (int pencil = 1; pencil <= numberOfCustomPencils; pencil++) {
            PencilViewMenuItem item = (PencilViewMenuItem) menuView.findViewById(customPencilItems[pencil - 1]);
            item.setPaperColor(paper);
            item.setPencilProperties(getCustomPencilColor(pencil), getCustomPencilLineWidth(pencil) * density, getCustomPencilSoftness(pencil), getCustomPencilKind(pencil, "FlatEnd"));
            item.setSelected(customPencil == pencil);
            item.setContentDescription(getCustomPencilName(pencil));
        }
        // Only the entry that applies, show toolbox or hide toolbox, is visible, with its divider.
        menuView.findViewById(R.id.notebookcontent_pencil_show_toolbox).setVisibility(toolboxShown ? View.GONE : View.VISIBLE);
        menuView.findViewById(R.id.notebookcontent_pencil_show_toolbox_divider).setVisibility(toolboxShown ? View.GONE : View.VISIBLE);
        menuView.findViewById(R.id.notebookcontent_pencil_hide_toolbox).setVisibility(toolboxShown ? View.VISIBLE : View.GONE);
        menuView.findViewById(R.id.notebookcontent_pencil_hide_toolbox_divider).setVisibility(toolboxShown ? View.VISIBLE : View.GONE);
        ((CheckBox) menuView.findViewById(R.id.notebookcontent_pencil_disable_scroll_and_zoom_checkbox)).setChecked(disableScrollAndZoom);
        zones.updatePencilMenu(menuView);
        // Every clickable entry goes to pencilMenuItem.
        setOnClickListeners(menuView, view -> pencilMenuItem(view));
        // Below the pencil's action icon.
        showPopupWindow(menuView, R.id.notebookcontent_pencil);
    }

    /**
     * What an entry of the pencil's menu does.
     */
    private void pencilMenuItem(View view) {
        int id = view.getId();
        // The menu stays open after a custom pencil's tile, so the tile can be tapped a second
        // time for its settings.
        for (int pencil = 1; pencil <= numberOfCustomPencils; pencil++)
            if (id == customPencilItems[pencil - 1]) {
                customPencilTapped(view, pencil);
                return;
            }
        // The switch keeps the menu open and updates its check box within the entry.
        if (id == R.id.notebookcontent_pencil_disable_scroll_and_zoom) {
            disableScrollAndZoom = !disableScrollAndZoom;
            ((CheckBox) view.findViewById(R.id.notebookcontent_pencil_disable_scroll_and_zoom_checkbox)).setChecked(disableScrollAndZoom);
            return;
        }
        dismissPopupWindow();
        // 0 and 0 keep the standard pencil's colour and width and only leave the custom pencil.
        if (id == R.id.notebookcontent_pencil_standard_pencil)
            setPencil(0, 0);
        else if (id == R.id.notebookcontent_pencil_custom_settings)
            showCustomPencilSettings(customPencil > 0 ? customPencil : 1);
        else if (id == R.id.notebookcontent_pencil_color) {
            ColorPickerView picker = new ColorPickerView(this, (int) (200 * screenDensityScale));
            picker.setColor(pencilColor);
            // The picker starts at the standard pencil's colour, and OK gives the picked colour to
            // the standard pencil.
            showPicker(colorPicker(picker), R.string.notebookcontent_pencil_color, (dialog, which) -> setPencil(picker.getColor(), 0));
        } else if (id == R.id.notebookcontent_pencil_linewidth) {
            LineWidthPickerView picker = new LineWidthPickerView(this, (int) (200 * screenDensityScale), (int) (200 * screenDensityScale / 3), false);
            picker.setColor(pencilColor);
            picker.setLineWidth(pencilWidthFactor);
            showPicker(picker, R.string.notebookcontent_pencil_linewidth, (dialog, which) -> setPencil(0, picker.getLineWidth()));
        } else if (id == R.id.notebookcontent_pencil_pick_color || id == R.id.notebookcontent_pencil_pick_complementary_color)
            pickColor = id == R.id.notebookcontent_pencil_pick_color ? 1 : 2;
        else if (id == R.id.notebookcontent_pencil_show_toolbox || id == R.id.notebookcontent_pencil_hide_toolbox) {
            toolboxShown = id == R.id.notebookcontent_pencil_show_toolbox;
            setUpToolbox();
        } else if (!zones.menuItem(id))
            pencilItem(id);
    }

    /**
     * Black (white on dark paper), red, green and blue, as the standard pencils have them.
     */
    private int[] pencilColors() {
        // A new array at each call, since black or white follows the paper.
        return new int[] { getBlackOrWhite(), LectureNotes.getColor(this, R.color.notebookcontent_red),
                LectureNotes.getColor(this, R.color.notebookcontent_green), LectureNotes.getColor(this, R.color.notebookcontent_blue) };
    }

    /**
     * Takes the colour (or the complementary colour) of the page under a touch for the pencil,
     * once it was asked for in the pencil's menu; true if it did.
     */
    boolean pickColor(float x, float y) {
        // Nothing was asked for.
        if (pickColor == 0)
            return false;
        int color = notebookContentView.getColorOnPage(x, y);
        // A colour of 0 from the page is not taken; the pencil keeps its own alpha.
        if (color != 0)
            changePencilColor(ColorTools.setAlpha(pickColor == 2 ? ColorTools.setComplementaryRGB(color) : color, ColorTools.getAlpha(getPencilColor())));
        // The pick is used up either way.
        pickColor = 0;
        return true;
    }

    /**
     * The settings of a custom pencil (custompencil_layout), which the tiles at their top choose
     * among the 18: name, colour, alpha, line width, direction, softness, the colours chosen
     * last, the palettes, its layer, its pressure and velocity sensitivity and its kind. Each
     * change is kept as it is made; Change writes with the pencil shown, Cancel takes back all
     * that changed since the settings opened.
     */
    void showCustomPencilSettings(int pencil) {
        // A snapshot of every custom pencil, recent colour and palette key, restored on cancel.
        Map<String, Object> before = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences().getAll().entrySet())
            if (isCustomPencilSetting(entry.getKey()))
                before.put(entry.getKey(), entry.getValue());
        showCustomPencilSettings(pencil, before);
    }

    private void showCustomPencilSettings(int pencil, Map<String, Object> before) {
        // The layout by dialog size.
        View view = getLayoutInflater().inflate(dialogSize == 1 ? R.layout.custompencil_small1layout : dialogSize == 2 ? R.layout.custompencil_small2layout : R.layout.custompencil_layout, null);
        EditText name = (EditText) view.findViewById(R.id.custompencil_name);
        name.setText(preferences().getString("NotebookContent:customName" + pencil, ""));
        name.setHint(getString(R.string.general_custompencil, pencil));
        // The name is stored trimmed when leaving for another pencil or on Change; Cancel restores
        // the old one.
        Runnable keepName = () -> preferences().edit().putString("NotebookContent:customName" + pencil, name.getText().toString().trim()).commit();
        bindCustomPencilSettings(view, false, pencil, null);
        Communication.Builder builder = new Communication.Builder(this);
        // Cancelling, by the button or by back, restores the snapshot.
        builder.setCancelable(true).setView(view).setOnCancelListener(cancelled -> restoreCustomPencilSettings(before));
        Communication dialog = builder.create();
        // Tapping another pencil's tile closes this dialog and opens that pencil's with the same
        // snapshot, so Cancel still takes back the changes to all of them.
        for (int i = 1; i <= numberOfCustomPencils; i++) {
            int other = i;
            PencilViewMenuItem item = (PencilViewMenuItem) customPencilSetting(view, false, "pencil" + i);
            item.setPaperColor(notebook.getPaperColor());
            item.setPencilProperties(getCustomPencilColor(i), getCustomPencilLineWidth(i) * screenDensityScale, getCustomPencilSoftness(i), getCustomPencilKind(i, "FlatEnd"));
            item.setSelected(i == pencil);
            item.setContentDescription(getCustomPencilName(i));
            item.setOnClickListener(tile -> {
                keepName.run();
                dialog.dismiss();
                showCustomPencilSettings(other, before);
            });
        }
        view.findViewById(R.id.custompencil_load_from_palette).setOnClickListener(button -> showPalettes(button, view, pencil, true));
        view.findViewById(R.id.custompencil_save_to_palette).setOnClickListener(button -> showPalettes(button, view, pencil, false));
        view.findViewById(R.id.custompencil_cancel).setOnClickListener(button -> dialog.cancel());
        view.findViewById(R.id.custompencil_change).setOnClickListener(button -> {
            keepName.run();
            // The pencil's colour joins the recent colours.
            addRecentColor(getCustomPencilColor(pencil));
            dialog.dismiss();
            useCustomPencil(pencil);
        });
        // Held so onPause can dismiss it.
        communicationShown = dialog;
        dialog.setTitle(getCustomPencilName(pencil));
        dialog.show();
    }

    private static boolean isCustomPencilSetting(String key) {
        // Keys of custom pencils, recent colours and palettes, the ones a cancel restores.
        return key.startsWith("NotebookContent:custom") || key.startsWith("NotebookContent:recentColor") || key.startsWith("NotebookContent:palette");
    }

    /**
     * The custom pencils' settings, the colours chosen last and the palettes as they were.
     */
    private void restoreCustomPencilSettings(Map<String, Object> before) {
        SharedPreferences.Editor editor = preferences().edit();
        // Keys added since the snapshot are removed.
        for (String key : preferences().getAll().keySet())
            if (isCustomPencilSetting(key) && !before.containsKey(key))
                editor.remove(key);
        // Every snapshot value is written back by its type; values of other types are not written.
        for (Map.Entry<String, Object> entry : before.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer)
                editor.putInt(entry.getKey(), (Integer) value);
            else if (value instanceof Float)
                editor.putFloat(entry.getKey(), (Float) value);
            else if (value instanceof Boolean)
                editor.putBoolean(entry.getKey(), (Boolean) value);
            else if (value instanceof String)
                editor.putString(entry.getKey(), (String) value);
        }
        editor.commit();
    }

    /**
     * The palettes, as many as the toolbox has, under a button of a custom pencil's settings: the
     * one tapped gives the pencil its colour (load) or takes the pencil's (save).
     */
    private void showPalettes(View button, View settings, int pencil, boolean load) {
        GridLayout palettes = new GridLayout(this);
        palettes.setColumnCount(6);
        // At least one palette, even where the setting says 0.
        for (int i = 1; i <= Math.max(LectureNotesPrefs.getNumberOfPalettesInToolbox(this), 1); i++) {
            int number = i;
            // 48 dp tiles in the normal appearance.
            ColorViewMenuItem palette = toolboxTile(new ColorViewMenuItem(this), 0, (int) (48 * screenDensityScale));
            palette.setPaperColor(notebook.getPaperColor());
            palette.setColor(getPaletteColor(i));
            palette.setOnClickListener(tile -> {
                int color = getPaletteColor(number);
                // Load puts the palette's colour, opaque, into the wheel and its alpha into the
                // alpha picker; save stores the pencil's colour, alpha included, in the palette.
                if (load) {
                    ((ColorPickerView) settings.findViewById(R.id.custompencil_color_picker)).setColor(ColorTools.setFullAlpha(color));
                    ((AlphaPickerView) settings.findViewById(R.id.custompencil_alpha)).setAlpha(ColorTools.getAlpha(color));
                } else
                    preferences().edit().putInt("NotebookContent:palette" + number, getCustomPencilColor(pencil)).commit();
                dismissPopupWindow();
            });
            palettes.addView(palette);
        }
        showPopupWindow(palettes, button);
    }

    /**
     * Puts a colour (at full alpha) first among the colours chosen last.
     */
    private void addRecentColor(int color) {
        List<Integer> recent = new ArrayList<>();
        // Full alpha, so colours differing only in alpha count as one.
        recent.add(ColorTools.setFullAlpha(color));
        for (int i = 1; i <= numberOfRecentColors; i++) {
            int other = preferences().getInt("NotebookContent:recentColor" + i, 0);
            // Stored colours follow in order, without empty places or the new colour again: red
            // put before blue, red, green gives red, blue, green.
            if (other != 0 && !recent.contains(other))
                recent.add(other);
        }
        SharedPreferences.Editor editor = preferences().edit();
        for (int i = 1; i <= numberOfRecentColors; i++)
            editor.putInt("NotebookContent:recentColor" + i, i <= recent.size() ? recent.get(i - 1) : 0);
        editor.commit();
    }

    /**
     * The quick settings of a custom pencil (custompencilprime_layout), right in its menu: each
     * takes effect as it is picked; the colour is among those chosen last once they close.
     */
    private void showQuickCustomPencilSettings(int pencil) {
        View view = getLayoutInflater().inflate(dialogSize == 1 ? R.layout.custompencilprime_small1layout : dialogSize == 2 ? R.layout.custompencilprime_small2layout : R.layout.custompencilprime_layout, null);
        // The pencil is taken at once, so every change shows in the next stroke.
        customPencil = pencil;
        setMode(Mode.Pencil);
        // Each change applies the pencil again and updates the icons and the toolbox.
        bindCustomPencilSettings(view, true, pencil, () -> {
            setPencil();
            updateMenuItems();
        });
        showPopupWindow(view, R.id.notebookcontent_pencil);
        // A later popup replaces popupWindowShown, so the listener clears it only if it still
        // names this one.
        PopupWindow window = popupWindowShown;
        window.setOnDismissListener(() -> {
            if (popupWindowShown == window)
                popupWindowShown = null;
            // The colour reaches the recent colours when the quick settings close, however they
            // close.
            addRecentColor(getCustomPencilColor(pencil));
        });
    }

    /**
     * A view of a custom pencil's settings (prime: of its quick settings) by its name.
     */
    private View customPencilSetting(View view, boolean prime, String name) {
        // The id is looked up by name at run time, so the same code serves both layouts, whose ids
        // differ by their prefix.
        return view.findViewById(getResources().getIdentifier((prime ? "custompencilprime_" : "custompencil_") + name, "id", getPackageName()));
    }

    /**
     * Joins a custom pencil's settings (prime: the quick ones) to the pencil: the preview; the
     * colour, on a wheel (with hue, saturation and value where the quick settings have them) or
     * in red, green and blue, the alpha and the line width, with their numbers where so set; the
     * colours chosen last; the direction, the softness, the layer, the pressure and velocity
     * sensitivity and the kind. Each change is kept at once; changed, if given, learns of it.
     */
    private void bindCustomPencilSettings(View view, boolean prime, int pencil, Runnable changed) {
        // One-element arrays, so the lambdas below can change them.
        int[] color = { getCustomPencilColor(pencil) };
        float[] width = { getCustomPencilLineWidth(pencil) };
        CustomPencilView preview = (CustomPencilView) customPencilSetting(view, prime, "custompencil_view");
        ColorPickerView wheel = (ColorPickerView) customPencilSetting(view, prime, "color_picker");
        AlphaPickerView alpha = (AlphaPickerView) customPencilSetting(view, prime, "alpha");
        LineWidthPickerView lineWidth = (LineWidthPickerView) customPencilSetting(view, prime, "linewidth");
        TextView colorText = (TextView) customPencilSetting(view, prime, "color_text");
        TextView alphaText = (TextView) customPencilSetting(view, prime, "alpha_text");
        TextView lineWidthText = (TextView) customPencilSetting(view, prime, "linewidth_text");
        // red, green and blue (ColorComponentPickerView), then hue, saturation and value (ColorPickerSeekBar, on the wheel)
        String[] componentNames = { "red", "green", "blue", "hue", "saturation", "value" };
        int[] componentLabels = { R.string.general_red, R.string.general_green, R.string.general_blue, R.string.general_hue, R.string.general_saturation,
                R.string.notebookcontent_custompencil_value };
        View[] components = new View[componentNames.length];
        TextView[] componentTexts = new TextView[componentNames.length];
        boolean rgb = LectureNotesPrefs.getSelectColorsRGB(this);
        boolean numbers = LectureNotesPrefs.getDisplayNumbersInCustomPencilSettings(this);
        // The RGB pickers are used without a check; hue, saturation and value are looked at only
        // where the layout has them.
        for (int i = 0; i < components.length; i++) {
            components[i] = customPencilSetting(view, prime, "color_picker_" + componentNames[i]);
            componentTexts[i] = (TextView) customPencilSetting(view, prime, "color_text_" + componentNames[i]);
            // Hue, saturation and value show only when colours are not picked as RGB.
            if (i >= 3 && components[i] != null) {
                components[i].setVisibility(rgb ? View.GONE : View.VISIBLE);
                componentTexts[i].setVisibility(rgb ? View.GONE : View.VISIBLE);
            }
        }
        wheel.setVisibility(rgb ? View.GONE : View.VISIBLE);
        customPencilSetting(view, prime, "color_picker_rgb").setVisibility(rgb ? View.VISIBLE : View.GONE);
        alphaText.setVisibility(numbers ? View.VISIBLE : View.GONE);
        lineWidthText.setVisibility(numbers ? View.VISIBLE : View.GONE);
        preview.setPaperColor(notebook.getPaperColor());
        preview.setPatternColor(notebook.getPatternColor());
        // Brings the preview, the texts and the pickers up to the colour and the width; it stores
        // nothing.
        Runnable show = () -> {
            preview.setPencilColor(ColorTools.setFullAlpha(color[0]));
            preview.setPencilAlpha(ColorTools.getAlpha(color[0]) / 255.0f);
            // Scaled as on paper, halved: width 2 on a preview 320 wide gives 2 × 320 / 640 / 2 =
            // 0.5.
            preview.setPencilLineWidth(width[0] * preview.getWidth() / 640.0f / 2);
            colorText.setText(numbers ? getString(R.string.general_color_value, ColorTools.getRGBString(color[0])) : getString(R.string.general_color));
            // Alpha as a percentage: 128 gives 50%.
            alphaText.setText(String.format(Locale.ENGLISH, "%d%%", Math.round(ColorTools.getAlpha(color[0]) * 100 / 255.0f)));
            lineWidthText.setText(String.format(Locale.ENGLISH, "%.2f", width[0]));
            alpha.setColor(color[0]);
            lineWidth.setColor(ColorTools.setFullAlpha(color[0]));
            float[] hsv = new float[3];
            Color.colorToHSV(color[0], hsv);
            // RGB from 0 to 255, hue in degrees from 0 to 360, saturation and value scaled to 0 to
            // 255.
            int[] values = { ColorTools.getRed(color[0]), ColorTools.getGreen(color[0]), ColorTools.getBlue(color[0]), Math.round(hsv[0]), Math.round(hsv[1] * 255),
                    Math.round(hsv[2] * 255) };
            for (int i = 0; i < components.length; i++)
                if (components[i] != null) {
                    String label = getString(componentLabels[i]);
                    componentTexts[i].setText(numbers ? getString(R.string.notebookcontent_custompencil_component_value, label, values[i]) : label);
                    if (i < 3)
                        ((ColorComponentPickerView) components[i]).setColor(color[0]);
                    components[i].invalidate();
                }
            alpha.invalidate();
            lineWidth.invalidate();
        };
        // Shows and stores colour and width at once, then tells the caller.
        Runnable apply = () -> {
            show.run();
            preferences().edit().putInt("NotebookContent:customColor" + pencil, color[0]).putFloat("NotebookContent:customLineWidth" + pencil, width[0]).commit();
            if (changed != null)
                changed.run();
        };
        wheel.setColor(ColorTools.setFullAlpha(color[0]));
        alpha.setAlpha(ColorTools.getAlpha(color[0]));
        lineWidth.setLineWidth(width[0]);
        wheel.setOnInstantlyColorChangedListener(picked -> {
            // The wheel picks an opaque colour; the pencil keeps its alpha.
            color[0] = ColorTools.setAlpha(picked, ColorTools.getAlpha(color[0]));
            apply.run();
        });
        for (int i = 0; i < 3; i++)
            ((ColorComponentPickerView) components[i]).setOnInstantlyColorChangedListener(picked -> {
                // The RGB pickers give the whole colour, alpha included.
                color[0] = picked;
                apply.run();
            });
        alpha.setOnInstantlyAlphaChangedListener(picked -> {
            color[0] = ColorTools.setAlpha(color[0], picked);
            apply.run();
        });
        lineWidth.setOnInstantlyLineWidthChangedListener(picked -> {
            width[0] = picked;
            apply.run();
        });
        // Shown after layout, since the preview's width is needed.
        preview.post(show);

        // Each check box's id stem and the key name it stores under.
        String[][] kinds = { { "flatend", "FlatEnd" }, { "iseraser", "IsEraser" }, { "doesnotdrawover", "DoesNotDrawOver" },
                { "directiondependent", "DirectionDependent" }, { "pressuresensitive", "PressureSensitive" }, { "velocitysensitive", "VelocitySensitive" } };
        CompoundButton[] boxes = new CompoundButton[kinds.length];
        SeekBar direction = (SeekBar) customPencilSetting(view, prime, "direction");
        CustomPencilMiniView directionView = (CustomPencilMiniView) customPencilSetting(view, prime, "direction_view");
        SeekBar softness = (SeekBar) customPencilSetting(view, prime, "softness");
        TextView softnessText = (TextView) customPencilSetting(view, prime, "softness_text");
        // Previews the kind, direction and softness; the direction bar is in degrees and enabled
        // only for a direction-dependent pencil.
        Runnable kept = () -> {
            preview.setPencilFlatEnd(boxes[0].isChecked());
            preview.setPencilIsEraser(boxes[1].isChecked());
            directionView.setPencilDirection(direction.getProgress() * (float) Math.PI / 180);
            directionView.setEnabled(boxes[3].isChecked());
            direction.setEnabled(boxes[3].isChecked());
            preview.setPencilDirectionDependent(boxes[3].isChecked());
            preview.setPencilDirection(direction.getProgress() * (float) Math.PI / 180);
            preview.setPencilSoftness(softness.getProgress() / 100.0f);
            softnessText.setText(numbers ? getString(R.string.notebookcontent_custompencil_softness_value, softness.getProgress()) : getString(R.string.notebookcontent_custompencil_softness));
        };
        Runnable keptAndChanged = () -> {
            kept.run();
            if (changed != null)
                changed.run();
        };
        for (int i = 0; i < kinds.length; i++) {
            String kind = kinds[i][1];
            boxes[i] = (CompoundButton) customPencilSetting(view, prime, kinds[i][0]);
            // Checked from storage; a change is stored at once.
            boxes[i].setChecked(getCustomPencilKind(pencil, kind));
            boxes[i].setOnCheckedChangeListener((button, checked) -> {
                preferences().edit().putBoolean("NotebookContent:custom" + kind + pencil, checked).commit();
                keptAndChanged.run();
            });
        }
        // Stored radians as degrees: π / 2 shows 90.
        direction.setProgress(Math.round(preferences().getFloat("NotebookContent:customDirection" + pencil, 0) * 180 / (float) Math.PI));
        softness.setProgress(Math.round(getCustomPencilSoftness(pencil) * 100));
        // Either bar stores both values together on any change.
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preferences().edit().putFloat("NotebookContent:customDirection" + pencil, direction.getProgress() * (float) Math.PI / 180)
                        .putFloat("NotebookContent:customSoftness" + pencil, softness.getProgress() / 100.0f).commit();
                keptAndChanged.run();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        direction.setOnSeekBarChangeListener(seekBarListener);
        softness.setOnSeekBarChangeListener(seekBarListener);
        // The preview starts from the stored values.
        kept.run();

        // the layer: the first entry is the layer in focus, then layers 1 to 3
        RadioGroup layers = (RadioGroup) customPencilSetting(view, prime, "layer");
        ((RadioButton) layers.getChildAt(getCustomPencilLayer(pencil))).setChecked(true);
        // The checked button's position is stored.
        layers.setOnCheckedChangeListener((group, id) -> {
            preferences().edit().putInt("NotebookContent:customLayer" + pencil, group.indexOfChild(group.findViewById(id))).commit();
            if (changed != null)
                changed.run();
        });
        // Recent colour tiles show only where a colour is stored; a tap puts it into the wheel.
        for (int i = 1; i <= numberOfRecentColors; i++) {
            ColorView recent = (ColorView) customPencilSetting(view, prime, "recentcolors" + i);
            int recentColor = preferences().getInt("NotebookContent:recentColor" + i, 0);
            recent.setVisibility(recentColor != 0 ? View.VISIBLE : View.GONE);
            recent.setColor(recentColor);
            recent.setOnClickListener(item -> wheel.setColor(recentColor));
        }
    }

    /**
     * Calls the listener for each clickable entry (TextViewMenuItem, LinearLayoutMenuItem and
     * tiles) of a menu.
     */
    private static void setOnClickListeners(View view, View.OnClickListener listener) {
        // The recursion stops at a clickable entry, so its children get no listener of their own.
        if (view.getId() != View.NO_ID && (view instanceof TextViewMenuItem || view instanceof LinearLayoutMenuItem
                || view instanceof PencilViewMenuItem || view instanceof ColorViewMenuItem || view instanceof DrawingToolViewMenuItem))
            view.setOnClickListener(listener);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                setOnClickListeners(((ViewGroup) view).getChildAt(i), listener);
    }

    /**
     * Shows a tool's popup menu below its action icon, or at the top of the screen where the
     * icon stands in the overflow menu.
     */
    void showPopupWindow(View content, int anchorId) {
        // No menu yet means no anchor, and the popup goes to the top corner.
        showPopupWindow(content, menu != null ? menu.findItem(anchorId).getActionView() : null);
    }

    void showPopupWindow(View content, View anchor) {
        // Only one popup at a time.
        dismissPopupWindow();
        // Focusable, so that the popup takes input such as the back key.
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(LectureNotes.getColor(this, useDarkTheme ? R.color.notebookcontent_toolbox_background_dark : R.color.notebookcontent_toolbox_background_light)));
        window.setOutsideTouchable(true);
        // Clears the field only if it still names this popup, since another may have replaced it.
        window.setOnDismissListener(() -> {
            if (popupWindowShown == window)
                popupWindowShown = null;
        });
        popupWindowShown = window;
        // An action icon in the overflow is not shown, so the popup goes to the view's top end
        // instead.
        if (anchor != null && anchor.isShown())
            window.showAsDropDown(anchor);
        else
            window.showAtLocation(notebookContentView, Gravity.TOP | Gravity.END, 0, 0);
    }

    void dismissPopupWindow() {
        // Set to null in any case.
        if (popupWindowShown != null)
            popupWindowShown.dismiss();
        popupWindowShown = null;
    }

    // toolbox //////////////////////////////////////////////////////////////////////////////////

    // the toolbox is shown (from the pencil's menu); its view, and what brings its tiles and
    // pickers up to date with the pencil and the tool
    boolean toolboxShown = false;
    /**
     * The scroll view added to the view's parent, null while no toolbox is shown.
     */
    View toolbox = null;
    /**
     * Filled while building, run by updateToolbox.
     */
    private final ArrayList<Runnable> toolboxUpdates = new ArrayList<>();
    /**
     * Keeps updateToolbox from running again from within one of its own updates.
     */
    private boolean updatingToolbox = false;

    private static boolean inOrientation(LectureNotesPrefs.ToolboxDisplayOrientation orientation, boolean landscape) {
        // PortraitAndLandscape always; otherwise Landscape only in landscape and any other value
        // only in portrait.
        return orientation == LectureNotesPrefs.ToolboxDisplayOrientation.PortraitAndLandscape
                || (orientation == LectureNotesPrefs.ToolboxDisplayOrientation.Landscape) == landscape;
    }

    /**
     * Builds the toolbox as the Toolbox settings describe it: a band of tiles along the bottom of
     * the screen, three tiles thick (six if thicker, one if thinner, which has no pickers) or,
     * rotated, along its right side; with the switch between pencil and eraser, the standard and
     * custom pencils, the colour, alpha and line-width pickers, the palettes and the standard and
     * custom drawing tools, each group after a separator.
     */
    void setUpToolbox() {
        // The toolbox is a sibling of the view in its parent and is built again from scratch each
        // time.
        ViewGroup root = (ViewGroup) notebookContentView.getParent();
        if (toolbox != null)
            root.removeView(toolbox);
        toolbox = null;
        toolboxUpdates.clear();
        // With the toolbox hidden, or no notebook, only the removal happens.
        if (!toolboxShown || notebook == null)
            return;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean rotate = LectureNotesPrefs.getRotateToolbox(this) && inOrientation(LectureNotesPrefs.getRotateToolboxDisplayOrientation(this), landscape);
        boolean colorPicker = LectureNotesPrefs.getDisplayColorPickerInToolbox(this);
        boolean alphaPicker = LectureNotesPrefs.getDisplayAlphaPickerInToolbox(this);
        boolean lineWidthPicker = LectureNotesPrefs.getDisplayLineWidthPickerInToolbox(this);
        boolean thicker = LectureNotesPrefs.getThickerToolbox(this) && inOrientation(LectureNotesPrefs.getThickerToolboxDisplayOrientation(this), landscape);
        // The thin band of one tile is possible only without pickers.
        boolean thinner = !thicker && !colorPicker && !alphaPicker && !lineWidthPicker && LectureNotesPrefs.getThinnerToolbox(this)
                && inOrientation(LectureNotesPrefs.getThinnerToolboxDisplayOrientation(this), landscape);
        // Tiles across the band.
        int cross = thicker ? 6 : thinner ? 1 : 3;
        // The tile size by setting, 0 to 3 giving 48, 64, 40 and 32 dp; out of range values are
        // clamped, and 48 dp at density 2 is 96 pixels.
        int tile = (int) (screenDensityScale * new int[] { 48, 64, 40, 32 }[Math.min(Math.max(LectureNotesPrefs.getToolboxSize(this), 0), 3)]);
        int appearance = Math.min(Math.max(LectureNotesPrefs.getToolboxAppearance(this), 0), 2);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(rotate ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        box.setBackgroundColor(LectureNotes.getColor(this, useDarkTheme ? R.color.notebookcontent_toolbox_background_dark : R.color.notebookcontent_toolbox_background_light));
        int paper = notebook.getPaperColor();
        List<View> tiles = new ArrayList<>();

        // The switch shows the tool it changes to: the pencil while erasing, else the eraser.
        if (LectureNotesPrefs.getDisplaySwitchInToolbox(this)) {
            ImageViewMenuItem item = toolboxTile(new ImageViewMenuItem(this), appearance, tile);
            toolboxUpdates.add(() -> item.setImageResource(mode == Mode.Eraser ? (useDarkTheme ? R.drawable.ic_menu_pencil_dark : R.drawable.ic_menu_pencil)
                    : (useDarkTheme ? R.drawable.ic_menu_eraser_dark : R.drawable.ic_menu_eraser)));
            item.setOnClickListener(view -> setMode(mode == Mode.Eraser ? Mode.Pencil : Mode.Eraser));
            tiles.add(item);
            addToolboxGroup(box, tiles, cross, tile, rotate);
        }
        if (LectureNotesPrefs.getDisplayStandardPencilsInToolbox(this)) {
            // Only the colour and width pairs, entries 7 to 18 of pencilItems.
            for (int i = 7; i < pencilItems.length; i++) {
                int item = i, color = (i - 7) / 3;
                float width = pencilWidths[(i - 7) % 3];
                PencilViewMenuItem pencil = toolboxTile(new PencilViewMenuItem(this), appearance, tile);
                pencil.setPaperColor(paper);
                toolboxUpdates.add(() -> {
                    int[] colors = pencilColors();
                    // The drawn width scaled by the tile size over 48.
                    pencil.setPencilProperties(colors[color], width * tile / 48, 0, false);
                    pencil.setSelected(mode == Mode.Pencil && customPencil == 0 && pencilColor == colors[color] && pencilWidthFactor == width);
                });
                pencil.setOnClickListener(view -> pencilItem(pencilItems[item]));
                tiles.add(pencil);
            }
            addToolboxGroup(box, tiles, cross, tile, rotate);
        }
        if (LectureNotesPrefs.getDisplayCustomPencilsInToolbox(this)) {
            // Between 1 and 18 custom pencils.
            for (int i = 1; i <= Math.min(Math.max(LectureNotesPrefs.getNumberOfCustomPencilsInToolbox(this), 1), numberOfCustomPencils); i++) {
                int number = i;
                PencilViewMenuItem pencil = toolboxTile(new PencilViewMenuItem(this), appearance, tile);
                pencil.setPaperColor(paper);
                toolboxUpdates.add(() -> {
                    pencil.setPencilProperties(getCustomPencilColor(number), getCustomPencilLineWidth(number) * tile / 48, getCustomPencilSoftness(number), getCustomPencilKind(number, "FlatEnd"));
                    pencil.setSelected(mode == Mode.Pencil && customPencil == number);
                });
                pencil.setContentDescription(getCustomPencilName(number));
                pencil.setOnClickListener(view -> customPencilTapped(view, number));
                tiles.add(pencil);
            }
            addToolboxGroup(box, tiles, cross, tile, rotate);
        }
        // Each picker is cross tiles long and one tile thick.
        if (colorPicker) {
            if (LectureNotesPrefs.getSelectColorsRGB(this))
                for (int component = 0; component < 3; component++) {
                    ColorComponentPickerView picker = new ColorComponentPickerView(this, component, cross * tile, tile, rotate);
                    toolboxUpdates.add(() -> {
                        picker.setColor(getPencilColor());
                        picker.invalidate();
                    });
                    // An RGB picker gives the whole colour.
                    picker.setOnColorChangedListener(this::changePencilColor);
                    tiles.add(picker);
                }
            else {
                ColorPickerView picker = new ColorPickerView(this, cross * tile);
                toolboxUpdates.add(() -> picker.setColor(ColorTools.setFullAlpha(getPencilColor())));
                // The wheel keeps the pencil's alpha.
                picker.setOnColorChangedListener(color -> changePencilColor(ColorTools.setAlpha(color, ColorTools.getAlpha(getPencilColor()))));
                tiles.add(picker);
            }
        }
        if (alphaPicker) {
            AlphaPickerView picker = new AlphaPickerView(this, cross * tile, tile, rotate);
            toolboxUpdates.add(() -> {
                picker.setColor(getPencilColor());
                picker.invalidate();
            });
            picker.setOnAlphaChangedListener(alpha -> changePencilColor(ColorTools.setAlpha(getPencilColor(), alpha)));
            tiles.add(picker);
        }
        if (lineWidthPicker) {
            LineWidthPickerView picker = new LineWidthPickerView(this, cross * tile, tile, rotate);
            picker.setLogarithmicScale(LectureNotesPrefs.getUseLogarithmicLineWidthPickerInToolbox(this));
            toolboxUpdates.add(() -> {
                picker.setColor(ColorTools.setFullAlpha(getPencilColor()));
                picker.setLineWidth(getPencilLineWidth());
            });
            picker.setOnLineWidthChangedListener(this::changePencilLineWidth);
            tiles.add(picker);
        }
        // All pickers go into one group, as a single row (or column when rotated).
        if (!tiles.isEmpty()) {
            LinearLayout pickers = new LinearLayout(this);
            pickers.setOrientation(box.getOrientation());
            for (View picker : tiles)
                pickers.addView(picker);
            tiles.clear();
            tiles.add(pickers);
            addToolboxGroup(box, tiles, 1, ViewGroup.LayoutParams.WRAP_CONTENT, rotate);
        }
        if (LectureNotesPrefs.getDisplayPalettesInToolbox(this)) {
            // At least one palette.
            for (int i = 1; i <= Math.max(LectureNotesPrefs.getNumberOfPalettesInToolbox(this), 1); i++) {
                int number = i;
                ColorViewMenuItem palette = toolboxTile(new ColorViewMenuItem(this), appearance, tile);
                palette.setPaperColor(paper);
                toolboxUpdates.add(() -> {
                    palette.setColor(getPaletteColor(number));
                    palette.setSelected(getPencilColor() == getPaletteColor(number));
                });
                palette.setOnClickListener(view -> changePencilColor(getPaletteColor(number)));
                // A long press stores the pencil's colour in the palette.
                palette.setOnLongClickListener(view -> {
                    preferences().edit().putInt("NotebookContent:palette" + number, getPencilColor()).commit();
                    updateToolbox();
                    return true;
                });
                tiles.add(palette);
            }
            addToolboxGroup(box, tiles, cross, tile, rotate);
        }
        if (LectureNotesPrefs.getDisplayDrawingToolsInToolbox(this)) {
            // Standard tools 0 to 4 take Drawing mode with that tool; 5, the text, takes Keyboard
            // mode.
            for (int i = 0; i < 6; i++) {
                int number = i;
                DrawingToolViewMenuItem tool = toolboxTile(new DrawingToolViewMenuItem(this), appearance, tile);
                tool.setStandardDrawingTool(number);
                toolboxUpdates.add(() -> tool.setSelected(number == 5 ? mode == Mode.Keyboard : mode == Mode.Drawing && drawingTool == number));
                tool.setOnClickListener(view -> useDrawingTool(number));
                tiles.add(tool);
            }
            addToolboxGroup(box, tiles, cross, tile, rotate);
        }
        if (LectureNotesPrefs.getDisplayCustomDrawingToolsInToolbox(this)) {
            List<JavaScriptDrawingTool> tools = shownCustomDrawingTools(false);
            // A fixed number of tiles: those beyond the shown tools stay empty and open the custom
            // drawing tools' screen.
            for (int i = 0; i < Math.max(LectureNotesPrefs.getNumberOfCustomDrawingToolsInToolbox(this), 1); i++) {
                DrawingToolViewMenuItem item = toolboxTile(new DrawingToolViewMenuItem(this), appearance, tile);
                if (i < tools.size()) {
                    JavaScriptDrawingTool tool = tools.get(i);
                    item.setCustomDrawingTool(i, tool.getIcon());
                    toolboxUpdates.add(() -> item.setSelected(mode == Mode.Drawing && drawingTool == NotebookContentView.CUSTOM_DRAWING_TOOL && tool.getID().equals(customDrawingToolId)));
                    item.setOnClickListener(view -> customDrawingToolTapped(view, tool));
                } else {
                    item.setCustomDrawingToolContainer(i, null, true);
                    item.setOnClickListener(view -> openCustomDrawingTools());
                }
                item.setOnLongClickListener(view -> {
                    openCustomDrawingTools();
                    return true;
                });
                tiles.add(item);
            }
            addToolboxGroup(box, tiles, cross, tile, rotate);
        }
        // No group at all: no toolbox.
        if (box.getChildCount() == 0)
            return;
        // Scrolls along the band when the tiles do not fit.
        FrameLayout scroll = rotate ? new ScrollView(this) : new HorizontalScrollView(this);
        scroll.addView(box);
        toolbox = scroll;
        // Full width at the bottom, or full height at the right end when rotated.
        root.addView(toolbox, new FrameLayout.LayoutParams(rotate ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                rotate ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, rotate ? Gravity.END : Gravity.BOTTOM));
        // The new tiles take the pencil and the tool right away.
        updateToolbox();
    }

    /**
     * A tile of the toolbox in its appearance (0 normal: square, 1 compact: rounded, 2 ultra
     * compact: round, each with a smaller frame) and size.
     */
    private <T extends View> T toolboxTile(T item, int appearance, int size) {
        // The frame and the content inset scale with the tile: a normal tile of 96 pixels has a
        // frame of 96 × 8 / 48 = 16 and a content inset of 32.
        float boundary = size * new float[] { 8, 6, 4 }[appearance] / 48, content = size / 3.0f;
        if (item instanceof PencilViewMenuItem) {
            ((PencilViewMenuItem) item).setAppearance(appearance);
            ((PencilViewMenuItem) item).setBoundary(boundary);
            ((PencilViewMenuItem) item).setContentBoundary(content);
        } else if (item instanceof ColorViewMenuItem) {
            ((ColorViewMenuItem) item).setAppearance(appearance);
            ((ColorViewMenuItem) item).setBoundary(boundary);
        } else if (item instanceof DrawingToolViewMenuItem) {
            ((DrawingToolViewMenuItem) item).setAppearance(appearance);
            ((DrawingToolViewMenuItem) item).setBoundary(boundary);
            ((DrawingToolViewMenuItem) item).setContentBoundary(content);
        } else if (item instanceof ImageViewMenuItem) {
            ((ImageViewMenuItem) item).setAppearance(appearance);
            ((ImageViewMenuItem) item).setBoundary(boundary);
            ((ImageViewMenuItem) item).setContentBoundary(content);
        }
        // GridLayout parameters, since the tiles go into grids, size by size.
        item.setLayoutParams(new GridLayout.LayoutParams(new ViewGroup.LayoutParams(size, size)));
        return item;
    }

    /**
     * A group of the toolbox: its tiles in columns of cross tiles (rows, if rotated), after a
     * separator.
     */
    private void addToolboxGroup(LinearLayout box, List<View> tiles, int cross, int size, boolean rotate) {
        // A separator at least a pixel thick goes before each group but the first.
        if (box.getChildCount() > 0) {
            View separator = new View(this);
            separator.setBackgroundColor(LectureNotes.getColor(this, useDarkTheme ? R.color.notebookcontent_toolbox_separator_dark : R.color.notebookcontent_toolbox_separator_light));
            int thickness = (int) Math.max(screenDensityScale, 1);
            box.addView(separator, new LinearLayout.LayoutParams(rotate ? ViewGroup.LayoutParams.MATCH_PARENT : thickness, rotate ? thickness : ViewGroup.LayoutParams.MATCH_PARENT));
        }
        GridLayout group = new GridLayout(this);
        // Grids of cross rows fill column after column along the bottom band; rotated, rows of
        // cross columns fill down the side.
        group.setOrientation(rotate ? GridLayout.HORIZONTAL : GridLayout.VERTICAL);
        if (rotate)
            group.setColumnCount(cross);
        else
            group.setRowCount(cross);
        for (View tile : tiles)
            group.addView(tile);
        // The list is emptied for the next group.
        tiles.clear();
        box.addView(group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Brings the toolbox's tiles and pickers up to date with the pencil and the tool.
     */
    void updateToolbox() {
        // A nested call does nothing.
        if (updatingToolbox)
            return;
        updatingToolbox = true;
        for (Runnable update : toolboxUpdates)
            update.run();
        invalidateAll(toolbox);
        updatingToolbox = false;
    }

    private static void invalidateAll(View view) {
        // Null is skipped; every child is redrawn too.
        if (view != null)
            view.invalidate();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            invalidateAll(((ViewGroup) view).getChildAt(i));
    }

    // drawing tools ////////////////////////////////////////////////////////////////////////////

    private static final int REQUEST_DRAWING_TOOLS = 21;

    // the drawing tool of Drawing mode: the standard shapes 0 to 4 (5, the text, is the keyboard)
    // or NotebookContentView.CUSTOM_DRAWING_TOOL, the custom drawing tool of this id
    int drawingTool = 0;
    /**
     * Empty until a custom drawing tool is used; kept across pauses by writeToolState.
     */
    String customDrawingToolId = "";
    // the custom drawing tool that the custom drawing tools' screen answered, taken at the next
    // resume
    private String chosenCustomDrawingToolId = "";

    /**
     * The custom drawing tools that are shown, in their order: with containers (top: those
     * outside a shown container and the containers), or without (the tools of all shown
     * containers and those outside any).
     */
    List<JavaScriptDrawingTool> shownCustomDrawingTools(boolean top) {
        List<JavaScriptDrawingTool> tools = new ArrayList<>();
        // A flat list in which each container is followed by its tools up to the next container;
        // tools before the first container belong to none.
        boolean inContainer = false, containerShown = true;
        for (JavaScriptDrawingTool tool : JavaScriptDrawingTool.getAllCustomDrawingTools(this))
            if (tool.isContainer()) {
                inContainer = true;
                // A hidden container hides all its tools.
                containerShown = tool.isShown();
                if (top && containerShown)
                    tools.add(tool);
            } else if (tool.isShown() && containerShown && !(top && inContainer))
                tools.add(tool);
        return tools;
    }

    private JavaScriptDrawingTool findCustomDrawingTool(String id) {
        // Containers are never matched.
        for (JavaScriptDrawingTool tool : JavaScriptDrawingTool.getAllCustomDrawingTools(this))
            if (!tool.isContainer() && tool.getID().equals(id))
                return tool;
        return null;
    }

    void useDrawingTool(int tool) {
        // Tool 5 is the text, that is Keyboard mode.
        dismissPopupWindow();
        if (tool == 5) {
            setMode(Mode.Keyboard);
            return;
        }
        drawingTool = tool;
        setMode(Mode.Drawing);
    }

    /**
     * A custom drawing tool becomes the tool of Drawing mode: the view draws with its script.
     */
    void useCustomDrawingTool(JavaScriptDrawingTool tool) {
        // The view takes the tool before the mode changes to Drawing.
        dismissPopupWindow();
        customDrawingToolId = tool.getID();
        notebookContentView.setCustomDrawingTool(tool);
        drawingTool = NotebookContentView.CUSTOM_DRAWING_TOOL;
        setMode(Mode.Drawing);
    }

    private void customDrawingToolTapped(View tile, JavaScriptDrawingTool tool) {
        // A double tap, where allowed, opens the tool's parameters instead of taking it.
        if (isDoubleTap(tile, LectureNotesPrefs.getAllowDoubleClickOnCustomDrawingTools(this))) {
            dismissPopupWindow();
            showCustomDrawingToolParameters(tool);
        } else
            useCustomDrawingTool(tool);
    }

    /**
     * The custom drawing tools' screen; the tool chosen there (JavaScriptDrawingTool:toolId)
     * becomes the tool of Drawing mode.
     */
    void openCustomDrawingTools() {
        dismissPopupWindow();
        // The answer key is emptied first, so a screen left without a choice gives an empty id,
        // which setUpTools ignores.
        preferences().edit().putString(JavaScriptDrawingToolActivity.TOOL_ID, "").commit();
        startForResult(new Intent(this, JavaScriptDrawingToolActivity.class), REQUEST_DRAWING_TOOLS);
    }

    /**
     * At each resume: the drawing tool chosen in the custom drawing tools' screen or the one
     * before, the pointer with its custom pencil and the toolbox.
     */
    private void setUpTools() {
        // The tool just chosen, if any, else the one in use before.
        JavaScriptDrawingTool tool = findCustomDrawingTool(chosenCustomDrawingToolId.isEmpty() ? customDrawingToolId : chosenCustomDrawingToolId);
        // Choosing a tool also takes Drawing mode.
        if (tool != null && !chosenCustomDrawingToolId.isEmpty()) {
            customDrawingToolId = tool.getID();
            drawingTool = NotebookContentView.CUSTOM_DRAWING_TOOL;
            mode = Mode.Drawing;
        }
        // The choice is taken only once.
        chosenCustomDrawingToolId = "";
        // A custom tool that no longer exists gives way to the standard tool 0.
        if (tool == null && drawingTool == NotebookContentView.CUSTOM_DRAWING_TOOL)
            drawingTool = 0;
        if (drawingTool == NotebookContentView.CUSTOM_DRAWING_TOOL)
            notebookContentView.setCustomDrawingTool(tool);
        // -1 tells the view that no drawing tool is active.
        notebookContentView.setDrawingTool(mode == Mode.Drawing ? drawingTool : -1);
        // The setting counts pencils from 0, so -1 means none and 0 is pencil 1.
        int pointer = LectureNotesPrefs.getPointerCustomPencil(this) + 1;
        notebookContentView.setPointerPencil(pointer > 0 ? getCustomPencilColor(pointer) : 0,
                pointer > 0 ? getCustomPencilLineWidth(pointer) * notebook.getPaperWidth() / 640.0f : 0);
        setUpToolbox();
    }

    private void readToolState(SharedPreferences preferences) {
        // Each field keeps its value where the key is missing.
        customPencil = preferences.getInt("NotebookContent:customPencil", customPencil);
        toolboxShown = preferences.getBoolean("NotebookContent:toolbox", toolboxShown);
        drawingTool = preferences.getInt("NotebookContent:drawingTool", drawingTool);
        customDrawingToolId = preferences.getString("NotebookContent:customDrawingTool", customDrawingToolId);
        eraserWidth = preferences.getInt("NotebookContent:eraserWidth", eraserWidth);
    }

    private void writeToolState() {
        // All in one commit, read back by readToolState.
        preferences().edit().putInt("NotebookContent:customPencil", customPencil).putBoolean("NotebookContent:toolbox", toolboxShown)
                .putInt("NotebookContent:drawingTool", drawingTool).putString("NotebookContent:customDrawingTool", customDrawingToolId)
                .putInt("NotebookContent:eraserWidth", eraserWidth).commit();
    }

    /**
     * The tile of a custom drawing tool (or of a container, or with -1 the way back out of one)
     * in a menu.
     */
    private DrawingToolViewMenuItem drawingToolTile(int number, JavaScriptDrawingTool tool, boolean empty) {
        DrawingToolViewMenuItem item = new DrawingToolViewMenuItem(this);
        item.setLayoutParams(new LinearLayout.LayoutParams((int) (48 * screenDensityScale), (int) (48 * screenDensityScale)));
        // A container tile shows its icon and whether it is empty.
        if (tool != null && tool.isContainer())
            item.setCustomDrawingToolContainer(number, tool.getIcon(), empty);
        else
            item.setCustomDrawingTool(number, tool != null ? tool.getIcon() : null);
        item.setSelected(tool != null && mode == Mode.Drawing && drawingTool == NotebookContentView.CUSTOM_DRAWING_TOOL && tool.getID().equals(customDrawingToolId));
        return item;
    }

    /**
     * Puts tiles into rows of six.
     */
    private void addTileRows(LinearLayout rows, List<View> tiles) {
        // Fourteen tiles give rows of 6, 6 and 2.
        for (int i = 0; i < tiles.size(); i += 6) {
            LinearLayout row = new LinearLayout(this);
            for (View tile : tiles.subList(i, Math.min(i + 6, tiles.size())))
                row.addView(tile);
            rows.addView(row);
        }
    }

    /**
     * The drawing tools' popup menu (drawingmenu_layout): the standard tools, the shown custom
     * tools and containers, and the custom drawing tools' screen.
     */
    void showDrawingMenu() {
        int menuSize = LectureNotesPrefs.getMenuSize(this);
        View menuView = getLayoutInflater().inflate(menuSize == 1 ? R.layout.drawingmenu_small1layout : menuSize == 2 ? R.layout.drawingmenu_small2layout : R.layout.drawingmenu_layout, null);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            int number = i;
            DrawingToolViewMenuItem item = drawingToolTile(0, null, false);
            item.setStandardDrawingTool(number);
            item.setSelected(number == 5 ? mode == Mode.Keyboard : mode == Mode.Drawing && drawingTool == number);
            item.setOnClickListener(view -> useDrawingTool(number));
            tiles.add(item);
        }
        addTileRows((LinearLayout) menuView.findViewById(R.id.drawingmenu_standard), tiles);
        List<JavaScriptDrawingTool> all = JavaScriptDrawingTool.getAllCustomDrawingTools(this);
        List<JavaScriptDrawingTool> tools = shownCustomDrawingTools(true);
        tiles = new ArrayList<>();
        for (int i = 0; i < tools.size(); i++) {
            JavaScriptDrawingTool tool = tools.get(i);
            List<JavaScriptDrawingTool> contained = new ArrayList<>();
            // A container's tools are the shown ones that follow it in the flat list up to the
            // next container.
            for (int j = all.indexOf(tool) + 1; tool.isContainer() && j < all.size() && !all.get(j).isContainer(); j++)
                if (all.get(j).isShown())
                    contained.add(all.get(j));
            // A container without shown tools is drawn as empty.
            DrawingToolViewMenuItem item = drawingToolTile(i, tool, contained.isEmpty());
            item.setOnClickListener(view -> {
                if (tool.isContainer())
                    showContainerMenu(contained);
                else
                    customDrawingToolTapped(view, tool);
            });
            tiles.add(item);
        }
        addTileRows((LinearLayout) menuView.findViewById(R.id.drawingmenu_custom), tiles);
        menuView.findViewById(R.id.drawingmenu_custom_drawing_tools).setOnClickListener(view -> openCustomDrawingTools());
        showPopupWindow(menuView, R.id.notebookcontent_drawing);
    }

    /**
     * The tools of a container (drawingprimemenu_layout), after the way back to the drawing
     * tools' menu.
     */
    private void showContainerMenu(List<JavaScriptDrawingTool> tools) {
        int menuSize = LectureNotesPrefs.getMenuSize(this);
        View menuView = getLayoutInflater().inflate(menuSize == 1 ? R.layout.drawingprimemenu_small1layout : menuSize == 2 ? R.layout.drawingprimemenu_small2layout : R.layout.drawingprimemenu_layout, null);
        List<View> tiles = new ArrayList<>();
        // -1 makes the tile that leads back.
        DrawingToolViewMenuItem back = drawingToolTile(-1, null, false);
        back.setOnClickListener(view -> showDrawingMenu());
        tiles.add(back);
        for (int i = 0; i < tools.size(); i++) {
            JavaScriptDrawingTool tool = tools.get(i);
            DrawingToolViewMenuItem item = drawingToolTile(i, tool, false);
            item.setOnClickListener(view -> customDrawingToolTapped(view, tool));
            tiles.add(item);
        }
        addTileRows((LinearLayout) menuView.findViewById(R.id.drawingprimemenu_tools), tiles);
        showPopupWindow(menuView, R.id.notebookcontent_drawing);
    }

    /**
     * The parameters of a custom drawing tool (customdrawingtool_layout), each between its
     * minimum and maximum in its steps; OK keeps them with the tool.
     */
    private void showCustomDrawingToolParameters(JavaScriptDrawingTool tool) {
        View view = getLayoutInflater().inflate(dialogSize == 1 ? R.layout.customdrawingtool_small1layout : dialogSize == 2 ? R.layout.customdrawingtool_small2layout : R.layout.customdrawingtool_layout, null);
        TextView comment = (TextView) view.findViewById(R.id.customdrawingtool_comment);
        comment.setText(tool.getComment());
        comment.setVisibility(tool.getComment() == null || tool.getComment().isEmpty() ? View.GONE : View.VISIBLE);
        // At most 20 parameters have rows; all values are kept and written back.
        int count = Math.min(tool.getNumberOfParameters(), 20);
        float[] values = new float[tool.getNumberOfParameters()];
        for (int k = 0; k < values.length; k++)
            values[k] = tool.getParameter(k);
        // The rows parameter1 to parameter20 are looked up by name; unused ones are hidden.
        for (int k = 0; k < 20; k++) {
            int parameter = k;
            View row = view.findViewById(getResources().getIdentifier("customdrawingtool_parameter" + (k + 1), "id", getPackageName()));
            row.setVisibility(k < count ? View.VISIBLE : View.GONE);
            if (k >= count)
                continue;
            TextView text = (TextView) row.findViewById(getResources().getIdentifier("customdrawingtool_parameter" + (k + 1) + "_text", "id", getPackageName()));
            SeekBar value = (SeekBar) row.findViewById(getResources().getIdentifier("customdrawingtool_parameter" + (k + 1) + "_value", "id", getPackageName()));
            float min = tool.getParameterMin(k), max = tool.getParameterMax(k);
            // No steps given means 100.
            int steps = tool.getParameterSteps(k) > 0 ? tool.getParameterSteps(k) : 100;
            value.setMax(steps);
            // Value to progress: min 0, max 10 and value 2.5 with 100 steps give 25; an empty
            // range shows 0.
            value.setProgress(max > min ? Math.round((values[k] - min) / (max - min) * steps) : 0);
            text.setText(getString(R.string.notebookcontent_drawing_tool_parameter, tool.getParameterName(k), values[k]));
            value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress back to value: 25 of 100 steps over 0 to 10 gives 2.5.
                    values[parameter] = min + (max - min) * progress / steps;
                    text.setText(getString(R.string.notebookcontent_drawing_tool_parameter, tool.getParameterName(parameter), values[parameter]));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        Communication.Builder builder = new Communication.Builder(this);
        builder.setCancelable(true).setView(view).setNegativeButton(R.string.general_cancel, null).setPositiveButton(R.string.general_OK, (dialog, which) -> {
            // OK reads all tools, copies the stored names and ranges of this one with the new
            // values, writes the list back and takes the tool.
            ArrayList<JavaScriptDrawingTool> tools = new ArrayList<>(JavaScriptDrawingTool.getAllCustomDrawingTools(this));
            for (JavaScriptDrawingTool stored : tools)
                if (stored.getID().equals(tool.getID())) {
                    int number = stored.getNumberOfParameters();
                    String[] names = new String[number];
                    float[] mins = new float[number], maxs = new float[number];
                    int[] steps = new int[number];
                    for (int k = 0; k < number; k++) {
                        names[k] = stored.getParameterName(k);
                        mins[k] = stored.getParameterMin(k);
                        maxs[k] = stored.getParameterMax(k);
                        steps[k] = stored.getParameterSteps(k);
                    }
                    stored.setParameters(number, names, mins, maxs, steps, values);
                    JavaScriptDrawingTool.writeAllCustomDrawingTools(this, tools);
                    useCustomDrawingTool(stored);
                }
        });
        communicationShown = builder.create();
        communicationShown.setTitle(tool.getName());
        communicationShown.show();
    }

    // one-time tools ///////////////////////////////////////////////////////////////////////////

    // the tool to go back to after a one-time tool, and the zoom when the hand was taken
    private Mode previousMode = Mode.Pencil;
    /**
     * The zoom when the mode was last set; the one-time hand compares it to tell a zoom from a
     * plain scroll.
     */
    private float handZoom = 0;

    /**
     * After setMode: the tool before, the view's drawing tool, the zoom for the hand.
     */
    private void modeChanged(Mode previous) {
        // Choosing the same mode again keeps the tool to return to.
        if (previous != mode)
            previousMode = previous;
        notebookContentView.setDrawingTool(mode == Mode.Drawing ? drawingTool : -1);
        handZoom = notebook.getPaperZoom();
    }

    /**
     * At the end of a gesture: a one-time eraser, pointer or drawing tool, and a one-time hand
     * after a scroll (or, where so set, a zoom), gives way to the tool before it.
     */
    private void oneTimeToolUsed(Gesture gesture) {
        boolean used;
        switch (mode) {
            case Eraser: used = gesture == Gesture.Stroke && LectureNotesPrefs.getOneTimeEraser(this); break;
            case Pointer: used = gesture == Gesture.Pointer && LectureNotesPrefs.getOneTimePointer(this); break;
            case Drawing: used = gesture == Gesture.Stroke && LectureNotesPrefs.getOneTimeDrawingTools(this); break;
            case Hand:
                // For the hand: with the zoom unchanged getOneTimeHandMenu decides, with it
                // changed getOneTimeHandScrollOrZoom.
                used = gesture == Gesture.ScrollOrZoom && (notebook.getPaperZoom() == handZoom ? LectureNotesPrefs.getOneTimeHandMenu(this) : LectureNotesPrefs.getOneTimeHandScrollOrZoom(this));
                break;
            default: used = false; break;
        }
        // Posted, so the mode changes after the current touch event has been handled.
        if (used)
            notebookContentView.post(() -> setMode(previousMode));
    }

    /**
     * The action icon of a tool chooses it; tapped again, it shows the tool's menu (the pencil's,
     * the drawing tools', the eraser's and the hand's).
     */
    private void toolItem(Mode tool) {
        // Cutter, keyboard and pointer have no menu, so choosing them again does nothing.
        if (mode != tool)
            setMode(tool);
        else if (tool == Mode.Pencil)
            showPencilMenu();
        else if (tool == Mode.Drawing)
            showDrawingMenu();
        else if (tool == Mode.Eraser || tool == Mode.Hand)
            showEraserOrHandMenu(tool == Mode.Eraser);
    }

    // the eraser's width: the paper's width divided by one of these, from extra fine to extra thick
    private static final float[] eraserWidths = { 128, 64, 32, 16, 8 };
    /**
     * In the order of eraserWidths; an entry's index is eraserWidth.
     */
    private static final int[] eraserItems = { R.id.erasermenu_extrafine, R.id.erasermenu_fine, R.id.erasermenu_medium, R.id.erasermenu_thick, R.id.erasermenu_extrathick };
    /**
     * Medium by default.
     */
    int eraserWidth = 2;

    /**
     * The eraser's popup menu (erasermenu_layout) with its widths, or the hand's (handmenu_layout)
     * with the pages fitted to the width or the height; what is in use is checked.
     */
    private void showEraserOrHandMenu(boolean eraser) {
        int menuSize = LectureNotesPrefs.getMenuSize(this);
        int layout = eraser ? (menuSize == 1 ? R.layout.erasermenu_small1layout : menuSize == 2 ? R.layout.erasermenu_small2layout : R.layout.erasermenu_layout)
                : (menuSize == 1 ? R.layout.handmenu_small1layout : menuSize == 2 ? R.layout.handmenu_small2layout : R.layout.handmenu_layout);
        View menuView = getLayoutInflater().inflate(layout, null);
        Notebook.PaperFit paperFit = notebook.getPaperFit();
        boolean stacked = pagesStacked();
        // The eraser's five widths, or the hand's two fits.
        int[] items = eraser ? eraserItems : new int[] { R.id.handmenu_fit_width, R.id.handmenu_fit_height };
        for (int i = 0; i < items.length; i++) {
            // Eraser entries are checked by width; the hand's fit-width entry only with stacked
            // pages fitted without zoom, fit-height only with pages side by side fitted without
            // zoom.
            int item = i;
            ((TextViewMenuItem) menuView.findViewById(items[i])).setChecked(eraser ? eraserWidth == i : stacked == (i == 0) && (paperFit == Notebook.PaperFit.Width || paperFit == Notebook.PaperFit.Height));
            menuView.findViewById(items[i]).setOnClickListener(view -> {
                dismissPopupWindow();
                if (eraser) {
                    eraserWidth = item;
                    setPencil();
                } else {
                    // A fit ends any free zoom and brings the page in focus back into view.
                    notebook.setPaperFit(item == 0 ? Notebook.PaperFit.Width : Notebook.PaperFit.Height);
                    notebookContentView.refocus(false);
                    showPageInFocusAndScrollBars();
                    fadeOutPageInFocusAndScrollBars();
                    notebookContentView.refresh();
                    updateMenuItems();
                }
            });
        }
        showPopupWindow(menuView, eraser ? R.id.notebookcontent_eraser : R.id.notebookcontent_hand);
    }

    // menu /////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notebookcontent_menu, menu);
        LectureNotes.showTitlesOfActionItems(this, menu);
        this.menu = menu;
        layerItem = menu.findItem(R.id.notebookcontent_layer_work_in_layer);
        layerWorkOnLayer1Item = menu.findItem(R.id.notebookcontent_layer_work_in_layer_1);
        layerWorkOnLayer2Item = menu.findItem(R.id.notebookcontent_layer_work_in_layer_2);
        layerWorkOnLayer3Item = menu.findItem(R.id.notebookcontent_layer_work_in_layer_3);
        layerDisplayLayer1Item = menu.findItem(R.id.notebookcontent_layer_display_layer_1);
        layerDisplayLayer2Item = menu.findItem(R.id.notebookcontent_layer_display_layer_2);
        layerDisplayLayer3Item = menu.findItem(R.id.notebookcontent_layer_display_layer_3);
        undoItem = menu.findItem(R.id.notebookcontent_undo);
        redoItem = menu.findItem(R.id.notebookcontent_redo);
        zoomedItem = menu.findItem(R.id.notebookcontent_zoom_zoomed);
        menu.findItem(R.id.notebookcontent_speaker).setVisible(!LectureNotesPrefs.getHideSpeakerIcon(this));
        menu.findItem(R.id.notebookcontent_video_camera).setVisible(!LectureNotesPrefs.getHideVideoCameraIcon(this));
        menu.findItem(R.id.notebookcontent_presentation).setVisible(!LectureNotesPrefs.getHidePresentationIcon(this));
        menu.findItem(R.id.notebookcontent_import_pdf).setVisible(Extensions.PDFView.isAvailable(this));
        // Fixed zoom entries show their percentages: 1.5 shows 150.
        float[] values = fixedZooms();
        for (int i = 0; i < zoomItems.length; i++)
            menu.findItem(zoomItems[i]).setTitle(getString(R.string.notebookcontent_zoom_value, Math.round(100 * values[i])));
        hideIcons(menu);
        // From here on updateMenuItems can use the items.
        customMenuItemsSet = true;
        updateMenuItems();
        return true;
    }

    void updateMenuItems() {
        // Nothing to update before the menu exists or while no notebook is open.
        if (!customMenuItemsSet || notebook == null)
            return;
        setIcon(R.id.notebookcontent_pencil, mode == Mode.Pencil, R.drawable.ic_menu_pencil_active, R.drawable.ic_menu_pencil_dark, R.drawable.ic_menu_pencil);
        setIcon(R.id.notebookcontent_eraser, mode == Mode.Eraser, R.drawable.ic_menu_eraser_active, R.drawable.ic_menu_eraser_dark, R.drawable.ic_menu_eraser);
        setIcon(R.id.notebookcontent_cutter, mode == Mode.Cutter, R.drawable.ic_menu_cutter_active, R.drawable.ic_menu_cutter_dark, R.drawable.ic_menu_cutter);
        setIcon(R.id.notebookcontent_hand, mode == Mode.Hand, R.drawable.ic_menu_hand_active, R.drawable.ic_menu_hand_dark, R.drawable.ic_menu_hand);
        setIcon(R.id.notebookcontent_keyboard, mode == Mode.Keyboard, R.drawable.ic_menu_keyboard_active, R.drawable.ic_menu_keyboard_dark, R.drawable.ic_menu_keyboard);
        setIcon(R.id.notebookcontent_pointer, mode == Mode.Pointer, R.drawable.ic_menu_pointer_active, R.drawable.ic_menu_pointer_dark, R.drawable.ic_menu_pointer);
        setIcon(R.id.notebookcontent_drawing, mode == Mode.Drawing, R.drawable.ic_menu_drawing_active, R.drawable.ic_menu_drawing_dark, R.drawable.ic_menu_drawing);
        // The toolbox follows the tool and the pencil at every menu update.
        updateToolbox();
        setIcon(R.id.notebookcontent_video_camera, notebookVideoActive, R.drawable.ic_menu_videocamera_active, R.drawable.ic_menu_videocamera_dark, R.drawable.ic_menu_videocamera);
        setIcon(R.id.notebookcontent_presentation, isPresentationOn(),
                R.drawable.ic_menu_presentation_active, R.drawable.ic_menu_presentation_dark, R.drawable.ic_menu_presentation);
        setIcon(R.id.notebookcontent_microphone, isRecording(), R.drawable.ic_menu_microphone_active, R.drawable.ic_menu_microphone_dark, R.drawable.ic_menu_microphone);
        // Widget entry only where shortcuts and widgets are allowed and a widget is free.
        menu.findItem(R.id.notebookcontent_widget_page).setVisible(!getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(LectureNotes.NO_LAUNCHER_SHORTCUTS_OR_WIDGETS, false)
                && LectureNotes.hasEmptyWidgets(this));
        // Undo and redo are enabled and drawn by what the view can do.
        boolean canUndo = notebookContentView.canUndo(), canRedo = notebookContentView.canRedo();
        undoItem.setEnabled(canUndo).setIcon(canUndo ? (useDarkTheme ? R.drawable.ic_menu_undo_dark : R.drawable.ic_menu_undo) : (useDarkTheme ? R.drawable.ic_menu_undo_disabled_dark : R.drawable.ic_menu_undo_disabled));
        redoItem.setEnabled(canRedo).setIcon(canRedo ? (useDarkTheme ? R.drawable.ic_menu_redo_dark : R.drawable.ic_menu_redo) : (useDarkTheme ? R.drawable.ic_menu_redo_disabled_dark : R.drawable.ic_menu_redo_disabled));
        Notebook.PaperFit paperFit = notebook.getPaperFit();
        // Checked while a zoomable fit is in use.
        zoomedItem.setChecked(paperFit == Notebook.PaperFit.WidthZoom || paperFit == Notebook.PaperFit.HeightZoom);
        // The text formatting menu only in Keyboard mode.
        menu.findItem(R.id.notebookcontent_text_popup).setVisible(mode == Mode.Keyboard);
        zones.updateMenuItems(menu, useDarkTheme);
        updateTextMenuItems();

        int numberOfLayers = notebook.getNumberOfLayers();
        int layer = notebook.getLayerInFocus();
        int displayed = notebookContentView.getDisplayedLayers();
        MenuItem[] work = { layerWorkOnLayer1Item, layerWorkOnLayer2Item, layerWorkOnLayer3Item };
        MenuItem[] display = { layerDisplayLayer1Item, layerDisplayLayer2Item, layerDisplayLayer3Item };
        // Entries of layers beyond the notebook's are hidden; the shown layers are bits 0 to 2 of
        // the mask, so 5 shows layers 1 and 3.
        for (int i = 1; i <= 3; i++) {
            work[i - 1].setVisible(i <= numberOfLayers).setChecked(i == layer);
            display[i - 1].setVisible(i <= numberOfLayers).setChecked((displayed & (1 << (i - 1))) != 0);
        }
        int textLayer = notebook.getTextLayer();
        // Text layer position 1 is below layer 1, positions 2 to 4 above layers 1 to 3.
        menu.findItem(R.id.notebookcontent_layer_text_layer_below_layer_1).setChecked(textLayer <= 1);
        menu.findItem(R.id.notebookcontent_layer_text_layer_above_layer_1).setChecked(textLayer == 2).setVisible(numberOfLayers >= 1);
        menu.findItem(R.id.notebookcontent_layer_text_layer_above_layer_2).setChecked(textLayer == 3).setVisible(numberOfLayers >= 2);
        menu.findItem(R.id.notebookcontent_layer_text_layer_above_layer_3).setChecked(textLayer == 4).setVisible(numberOfLayers >= 3);
        int[] merges = { R.id.notebookcontent_mergelayers_1_2_1_2, R.id.notebookcontent_mergelayers_1_2_2_1, R.id.notebookcontent_mergelayers_1_3_1_3,
                R.id.notebookcontent_mergelayers_1_3_3_1, R.id.notebookcontent_mergelayers_2_3_2_3, R.id.notebookcontent_mergelayers_2_3_3_2,
                R.id.notebookcontent_mergelayerspage_1_2_1_2, R.id.notebookcontent_mergelayerspage_1_2_2_1, R.id.notebookcontent_mergelayerspage_1_3_1_3,
                R.id.notebookcontent_mergelayerspage_1_3_3_1, R.id.notebookcontent_mergelayerspage_2_3_2_3, R.id.notebookcontent_mergelayerspage_2_3_3_2 };
        // The merges of layers 1 and 2 (the first two of each six) need two layers, the others
        // three.
        for (int i = 0; i < merges.length; i++)
            menu.findItem(merges[i]).setVisible(numberOfLayers >= ((i % 6) < 2 ? 2 : 3));
        updateLayersAndPagesItems();
        // The layer icon: T in Keyboard mode, the layer's number with several layers, plain with
        // one.
        if (mode == Mode.Keyboard)
            setLayerMenuIconT();
        else if (numberOfLayers > 1)
            setLayerMenuIcon(layer);
        else
            setLayerMenuIcon();
        updateSettingsMenuItems();
    }

    private void setIcon(int id, boolean active, int activeIcon, int darkIcon, int icon) {
        // The active icon whatever the theme, else the theme's variant.
        menu.findItem(id).setIcon(active ? activeIcon : (useDarkTheme ? darkIcon : icon));
    }

    void setLayerMenuIcon(int layer) {
        if (layerItem == null)
            return;
        // Any layer but 1 and 2 shows 3.
        switch (layer) {
            case 1: layerItem.setIcon(useDarkTheme ? R.drawable.ic_menu_layer_1_dark : R.drawable.ic_menu_layer_1); break;
            case 2: layerItem.setIcon(useDarkTheme ? R.drawable.ic_menu_layer_2_dark : R.drawable.ic_menu_layer_2); break;
            default: layerItem.setIcon(useDarkTheme ? R.drawable.ic_menu_layer_3_dark : R.drawable.ic_menu_layer_3); break;
        }
    }

    void setLayerMenuIcon() {
        if (layerItem != null)
            layerItem.setIcon(useDarkTheme ? R.drawable.ic_menu_layer_dark : R.drawable.ic_menu_layer);
    }

    void setLayerMenuIconT() {
        if (layerItem != null)
            layerItem.setIcon(useDarkTheme ? R.drawable.ic_menu_layer_t_dark : R.drawable.ic_menu_layer_t);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ignored while paused or during a stepped zoom.
        if (notebook == null || !acceptEvents)
            return super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // as on the other screens: the app popup menu, or no function where it is off
            if (LectureNotesPrefs.getUseAppPopupMenu(this))
                showAppPopupMenu();
            else
                Snack.makeText(this, R.string.general_no_function_assigned_toast).show();
            return true;
        }
        if (id == R.id.notebookcontent_notebooks_board) {
            // The board alone, with no screen set to open.
            tunnel();
            return true;
        }
        // Pencil, drawing, eraser and hand open their menus when chosen again; cutter, keyboard
        // and pointer just switch.
        if (id == R.id.notebookcontent_pencil) {
            toolItem(Mode.Pencil);
        } else if (id == R.id.notebookcontent_drawing) {
            toolItem(Mode.Drawing);
        } else if (id == R.id.notebookcontent_eraser) {
            toolItem(Mode.Eraser);
        } else if (id == R.id.notebookcontent_cutter) {
            setMode(Mode.Cutter);
        } else if (id == R.id.notebookcontent_hand) {
            toolItem(Mode.Hand);
        } else if (id == R.id.notebookcontent_keyboard) {
            setMode(Mode.Keyboard);
        } else if (id == R.id.notebookcontent_pointer) {
            setMode(Mode.Pointer);
        } else if (zones.menuItem(id)) {
            return true;
        } else if (id == R.id.notebookcontent_undo) {
            notebookContentView.undo();
            updateMenuItems();
        } else if (id == R.id.notebookcontent_redo) {
            notebookContentView.redo();
            updateMenuItems();
        } else if (id == R.id.notebookcontent_plus) {
            new NotebookContentActivity$1MultiplePagesDialog(this);
        } else if (id == R.id.notebookcontent_go_to_page) {
            // Only when there is a page to go to.
            if (notebook.getNumberOfPages() > 0)
                new NotebookContentActivity$1GoToPageDialog(this, false, null, notebook.getNumberOfPages());
        } else if (pagingItem(id)) {
            return true;
        } else if (layersAndPagesItem(id)) {
            return true;
        } else if (layerItem(id, item)) {
            return true;
        } else if (zoomItem(id)) {
            return true;
        } else if (shareItem(id)) {
            return true;
        } else if (textItem(id)) {
            return true;
        } else if (id == R.id.notebookcontent_import_pdf) {
            // Any app that opens PDFs; the picked one is noted in onActivityResult and its pages
            // are counted at the next resume.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startForResult(intent, REQUEST_PICK_PDF);
        } else if (id == R.id.notebookcontent_photo_camera) {
            chooseImage();
        } else if (id == R.id.notebookcontent_microphone) {
            // The microphone starts or stops the recording.
            if (recording == null)
                startRecording();
            else
                stopRecording();
        } else if (id == R.id.notebookcontent_notebook_overview) {
            // The overview is told which notebook to show, with no tagged pages, and opened
            // through the board.
            getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("NotebookOverview:path", path).putString("NotebookOverview:name", name)
                    .putStringSet("NotebookOverview:taggedPageSet", new HashSet<String>()).putBoolean("NotebookOverview:PDFImport", false)
                    .putBoolean("NotebookOverview:tunnel", true).commit();
            tunnel();
        } else if (id == R.id.notebookcontent_notebook_index) {
            getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("NotebookIndexActivity:path", path).putString("NotebookIndexActivity:name", name)
                    .putBoolean("NotebookIndexActivity:tunnel", true).commit();
            tunnel();
        } else if (id == R.id.notebookcontent_speaker) {
            chooseRecording();
        } else if (id == R.id.notebookcontent_video_camera) {
            switchVideo();
        } else if (id == R.id.notebookcontent_presentation) {
            switchPresentation();
        } else if (id == R.id.notebookcontent_widget_page) {
            setWidget();
        } else if (id == R.id.notebookcontent_notebook_replay) {
            replay(-1, -1);
        } else if (id == R.id.notebookcontent_notebook_video_replay) {
            getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("NotebookVideoReplay:path", path).putString("NotebookVideoReplay:name", name)
                    .putInt("NotebookVideoReplay:openNumber", -1).putInt("NotebookVideoReplay:openPosition", -1).putBoolean("NotebookVideoReplay:openIsPaused", false)
                    .putBoolean("NotebookVideoReplay:tunnel", true).commit();
            tunnel();
        } else if (id == R.id.notebookcontent_settings) {
            // The settings in the same theme.
            start(new Intent(this, useDarkTheme ? LectureNotesPrefsDark.class : LectureNotesPrefs.class));
        } else
            return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Order matters: 0 to 3 colours, 4 to 6 widths, then for each colour fine, medium and thick;
     * pencilItem, showPencilMenu and setUpToolbox compute from the index.
     */
    private static final int[] pencilItems = {
            R.id.notebookcontent_pencil_black_or_white, R.id.notebookcontent_pencil_red, R.id.notebookcontent_pencil_green, R.id.notebookcontent_pencil_blue,
            R.id.notebookcontent_pencil_fine, R.id.notebookcontent_pencil_medium, R.id.notebookcontent_pencil_thick,
            R.id.notebookcontent_pencil_black_or_white_fine, R.id.notebookcontent_pencil_black_or_white_medium, R.id.notebookcontent_pencil_black_or_white_thick,
            R.id.notebookcontent_pencil_red_fine, R.id.notebookcontent_pencil_red_medium, R.id.notebookcontent_pencil_red_thick,
            R.id.notebookcontent_pencil_green_fine, R.id.notebookcontent_pencil_green_medium, R.id.notebookcontent_pencil_green_thick,
            R.id.notebookcontent_pencil_blue_fine, R.id.notebookcontent_pencil_blue_medium, R.id.notebookcontent_pencil_blue_thick };
    // fine, medium and thick, in the standard pencil's units
    private static final float[] pencilWidths = { 1.0f, 2.0f, 4.0f };

    /**
     * The standard pencils: black (white on dark paper), red, green and blue, fine, medium and
     * thick, or both at once.
     */
    private boolean pencilItem(int id) {
        // The last match wins; the ids are all different.
        int index = -1;
        for (int i = 0; i < pencilItems.length; i++)
            if (pencilItems[i] == id)
                index = i;
        if (index < 0)
            return false;
        int[] colors = pencilColors();
        // Index 2 sets green, index 5 width 2, index 16 colour (16 - 7) / 3 = 3, blue, with width
        // 1.
        if (index < 4)
            setPencil(colors[index], 0);
        else if (index < 7)
            setPencil(0, pencilWidths[index - 4]);
        else
            setPencil(colors[(index - 7) / 3], pencilWidths[(index - 7) % 3]);
        return true;
    }

    private boolean layerItem(int id, MenuItem item) {
        int[] work = { R.id.notebookcontent_layer_work_in_layer_1, R.id.notebookcontent_layer_work_in_layer_2, R.id.notebookcontent_layer_work_in_layer_3 };
        int[] display = { R.id.notebookcontent_layer_display_layer_1, R.id.notebookcontent_layer_display_layer_2, R.id.notebookcontent_layer_display_layer_3 };
        int[] text = { R.id.notebookcontent_layer_text_layer_below_layer_1, R.id.notebookcontent_layer_text_layer_above_layer_1,
                R.id.notebookcontent_layer_text_layer_above_layer_2, R.id.notebookcontent_layer_text_layer_above_layer_3 };
        // Working on a layer also shows it.
        for (int i = 0; i < 3; i++) {
            if (id == work[i]) {
                notebook.setLayerInFocus(i + 1);
                notebookContentView.displayLayers(1 << i);
                updateMenuItems();
                return true;
            }
            if (id == display[i]) {
                // Showing a layer toggles it.
                if ((notebookContentView.getDisplayedLayers() & (1 << i)) != 0)
                    notebookContentView.hideLayers(1 << i);
                else
                    notebookContentView.displayLayers(1 << i);
                updateMenuItems();
                return true;
            }
        }
        // The text layer's place among the layers, 1 to 4.
        for (int i = 0; i < 4; i++)
            if (id == text[i]) {
                notebook.setTextLayer(i + 1);
                notebookContentView.setTextLayer(i + 1);
                updateMenuItems();
                return true;
            }
        // merge layers a and b into the first named and empty the second, in all pages or this one
        int[][] merges = { { R.id.notebookcontent_mergelayers_1_2_1_2, 1, 2, 1, 2 }, { R.id.notebookcontent_mergelayers_1_2_2_1, 1, 2, 2, 1 },
                { R.id.notebookcontent_mergelayers_1_3_1_3, 1, 3, 1, 3 }, { R.id.notebookcontent_mergelayers_1_3_3_1, 1, 3, 3, 1 },
                { R.id.notebookcontent_mergelayers_2_3_2_3, 2, 3, 2, 3 }, { R.id.notebookcontent_mergelayers_2_3_3_2, 2, 3, 3, 2 } };
        int[] mergesPage = { R.id.notebookcontent_mergelayerspage_1_2_1_2, R.id.notebookcontent_mergelayerspage_1_2_2_1, R.id.notebookcontent_mergelayerspage_1_3_1_3,
                R.id.notebookcontent_mergelayerspage_1_3_3_1, R.id.notebookcontent_mergelayerspage_2_3_2_3, R.id.notebookcontent_mergelayerspage_2_3_3_2 };
        // Either the item for all pages or the one for the page in focus.
        for (int i = 0; i < merges.length; i++)
            if (id == merges[i][0] || id == mergesPage[i]) {
                int[] merge = merges[i];
                // The page is read now, before the notebook is restructured.
                int page = notebook.getPageInFocus();
                restructure(() -> id == merge[0] ? notebook.mergeLayers(merge[1], merge[2], merge[3], merge[4]) : notebook.mergeLayers(page, merge[1], merge[2], merge[3], merge[4]),
                        R.string.general_cannot_merge_layers_toast);
                return true;
            }
        return false;
    }

    // layers and pages /////////////////////////////////////////////////////////////////////////

    /**
     * Layers added (up to three), removed and exchanged; pages inserted, divided, copied, moved,
     * cleared and deleted; the first and the last page.
     */
    private boolean layersAndPagesItem(int id) {
        int page = notebook.getPageInFocus();
        int numberOfLayers = notebook.getNumberOfLayers();
        if (id == R.id.notebookcontent_layer_add) {
            // At most three layers.
            if (numberOfLayers >= 3)
                Snack.makeText(this, R.string.general_cannot_add_layer_toast, Snack.Type.Error).show();
            else if (restructure(notebook::addLayer, R.string.general_cannot_add_layer_toast)) {
                // The new layer takes the focus and is shown: with two layers before, bit 2, layer
                // 3.
                notebook.setLayerInFocus(numberOfLayers + 1);
                notebookContentView.displayLayers(1 << numberOfLayers);
            }
        } else if (id == R.id.notebookcontent_layer_remove)
            confirm(R.string.notebookcontent_remove_layer, getString(R.string.general_remove_layer_message, numberOfLayers), null,
                    () -> restructure(notebook::removeLayer, R.string.general_cannot_remove_layer_toast));
        else if (id == R.id.notebookcontent_exchangelayers || id == R.id.notebookcontent_exchangelayerspage)
            exchangeLayers(id == R.id.notebookcontent_exchangelayerspage);
        else if (id == R.id.notebookcontent_page_insert_before)
            insertPage(Math.max(page, 1));
        else if (id == R.id.notebookcontent_page_insert_after || id == R.id.notebookcontent_insert_after)
            insertPage(page + 1);
        else if (id == R.id.notebookcontent_page_divide_horizontally || id == R.id.notebookcontent_page_divide_vertically) {
            // The break-page choice starts as the setting has it.
            CheckBox breakPage = new CheckBox(this);
            breakPage.setText(R.string.general_break_page);
            breakPage.setChecked(LectureNotesPrefs.getDividePageBreak(this));
            boolean horizontally = id == R.id.notebookcontent_page_divide_horizontally;
            confirm(horizontally ? R.string.notebookcontent_divide_page_horizontally : R.string.notebookcontent_divide_page_vertically,
                    getString(R.string.general_divide_page_message), breakPage, () -> dividePage(horizontally, breakPage.isChecked()));
        } else if (id == R.id.notebookcontent_page_copy)
            copyPage(page);
        else if (id == R.id.notebookcontent_page_move_backward || id == R.id.notebookcontent_page_move_forward) {
            // The page goes one place back or forward and stays in focus.
            int to = id == R.id.notebookcontent_page_move_forward ? page + 1 : page - 1;
            if (restructure(() -> notebook.movePage(page, to), R.string.general_cannot_move_page_toast))
                goToPage(to);
        } else if (id == R.id.notebookcontent_page_clear || id == R.id.notebookcontent_page_clear_layer
                || id == R.id.notebookcontent_page_clear_all_layers || id == R.id.notebookcontent_page_clear_text_layer)
            clearPage(id, page);
        else if (id == R.id.notebookcontent_page_delete)
            confirm(R.string.general_delete_page_title, getString(R.string.general_delete_page_message), null, () -> {
                // After deleting, the focus stays at that number or moves to the new last page.
                if (restructure(() -> notebook.deletePage(page), R.string.general_cannot_delete_page_toast))
                    goToPage(Math.min(page, notebook.getNumberOfPages()));
            });
        else if (id == R.id.notebookcontent_page_first || id == R.id.notebookcontent_page_last)
            goToPage(id == R.id.notebookcontent_page_first ? 1 : notebook.getNumberOfPages());
        else
            return false;
        return true;
    }

    private void updateLayersAndPagesItems() {
        int numberOfLayers = notebook.getNumberOfLayers(), page = notebook.getPageInFocus();
        menu.findItem(R.id.notebookcontent_layer_add).setVisible(numberOfLayers < 3);
        menu.findItem(R.id.notebookcontent_layer_remove).setVisible(numberOfLayers > 1);
        menu.findItem(R.id.notebookcontent_exchangelayers).setVisible(numberOfLayers > 1);
        menu.findItem(R.id.notebookcontent_exchangelayerspage).setVisible(numberOfLayers > 1);
        menu.findItem(R.id.notebookcontent_page_move_backward).setVisible(page > 1);
        menu.findItem(R.id.notebookcontent_page_move_forward).setVisible(page < notebook.getNumberOfPages());
        // Landscape paper takes the landscape icons for dividing and copying.
        boolean landscape = notebook.getPaperWidth() > notebook.getPaperHeight();
        menu.findItem(R.id.notebookcontent_page_divide_horizontally).setIcon(landscape ? R.drawable.ic_menu_dividehorizontalland_text : R.drawable.ic_menu_dividehorizontalport_text);
        menu.findItem(R.id.notebookcontent_page_divide_vertically).setIcon(landscape ? R.drawable.ic_menu_divideverticalland_text : R.drawable.ic_menu_divideverticalport_text);
        menu.findItem(R.id.notebookcontent_page_copy).setIcon(landscape ? R.drawable.ic_menu_copypageland_text : R.drawable.ic_menu_copypageport_text);
        menu.findItem(R.id.notebookcontent_insert_after).setIcon(useDarkTheme ? R.drawable.ic_menu_insertafter_dark : R.drawable.ic_menu_insertafter);
    }

    /**
     * Changes the notebook's files while the view has let go of its pages; the view keeps its
     * offset and displayed layers, and the notebook's file is written.
     */
    private boolean restructure(BooleanSupplier change, int cannotToast) {
        // The text, the selection, the offset and the displayed layers are taken from the view
        // first, since closing it lets go of the pages.
        closeTextEditor();
        notebookContentView.clearSelection();
        notebook.setOffset(notebookContentView.getOffsetX(), notebookContentView.getOffsetY());
        notebook.setDisplayedLayers(notebookContentView.getDisplayedLayers());
        notebookContentView.close(false);
        // True only while the change runs.
        addDeleteMoveOrAddRemoveExchangeMergeRunning = true;
        boolean done = change.getAsBoolean();
        addDeleteMoveOrAddRemoveExchangeMergeRunning = false;
        if (!done)
            Snack.makeText(this, cannotToast, Snack.Type.Error).show();
        // The notebook's file is written either way.
        notebook.writeXMLFile();
        // The view opens the pages anew.
        notebookContentView.setNotebook(notebook);
        notebookContentView.refresh();
        // Keyboard mode opens the text layer of the page now in focus.
        if (mode == Mode.Keyboard)
            openTextEditor(notebook.getPageInFocus());
        updateMenuItems();
        updateCutterButtons();
        return done;
    }

    private void confirm(int title, String message, View view, Runnable onYes) {
        Communication.Builder builder = new Communication.Builder(this);
        // Yes and No both clear communicationShown; Yes then runs the action.
        builder.setMessage(message).setCancelable(true)
                .setPositiveButton(R.string.general_yes, (dialog, which) -> {
                    communicationShown = null;
                    onYes.run();
                })
                .setNegativeButton(R.string.general_no, (dialog, which) -> communicationShown = null);
        if (view != null)
            builder.setView(view);
        communicationShown = builder.create();
        communicationShown.setTitle(title);
        communicationShown.setIcon(useDarkTheme ? R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question);
        communicationShown.show();
    }

    private void goToPage(int page) {
        // Pages outside 1 to the number of pages are ignored.
        if (page < 1 || page > notebook.getNumberOfPages())
            return;
        notebook.setPageInFocus(page);
        showPageInFocusAndScrollBars();
        notebookContentView.refocus(false);
        focusMode = FocusMode.FocusExact;
        notebookContentView.refresh();
        fadeOutPageInFocusAndScrollBars();
        updateMenuItems();
    }

    /**
     * Two layers change places, on all pages or on the page in focus.
     */
    private void exchangeLayers(boolean onPage) {
        View view = getLayoutInflater().inflate(dialogSize == 1 ? R.layout.exchangelayers_small1layout : dialogSize == 2 ? R.layout.exchangelayers_small2layout : R.layout.exchangelayers_layout, null);
        RadioGroup[] groups = { (RadioGroup) view.findViewById(R.id.exchangelayers_first), (RadioGroup) view.findViewById(R.id.exchangelayers_second) };
        for (int i = 0; i < 2; i++) {
            // Buttons only for layers that exist.
            for (int layer = 0; layer < 3; layer++)
                groups[i].getChildAt(layer).setVisibility(layer < notebook.getNumberOfLayers() ? View.VISIBLE : View.GONE);
            // The first group starts at layer 1, the second at layer 2.
            groups[i].check(groups[i].getChildAt(i).getId());
        }
        int page = notebook.getPageInFocus();
        showPicker(view, onPage ? R.string.notebookcontent_exchange_layers_page : R.string.general_exchange_layers, (dialog, which) -> {
            // The checked button's position plus one is the layer; the page was read when the
            // dialog opened.
            int a = groups[0].indexOfChild(groups[0].findViewById(groups[0].getCheckedRadioButtonId())) + 1;
            int b = groups[1].indexOfChild(groups[1].findViewById(groups[1].getCheckedRadioButtonId())) + 1;
            restructure(() -> onPage ? notebook.exchangeLayers(page, a, b) : notebook.exchangeLayers(a, b), R.string.general_cannot_exchange_layers_toast);
        });
    }

    /**
     * The trial version keeps notebooks at 8 pages or fewer.
     */
    private boolean canAddPage() {
        // Below the maximum a page may be added; at it, an error.
        if (notebook.getNumberOfPages() < LectureNotes.trialVersionNumberOfPagesMaximum)
            return true;
        Snack.makeText(this, R.string.general_add_page_trialversion_toast, Snack.Type.Error).show();
        return false;
    }

    /**
     * A new empty page is appended and moved to this place.
     */
    private boolean addPageAt(int at) {
        int numberOfPages = notebook.getNumberOfPages();
        // Appended, then moved: with 5 pages, place 3 appends page 6 and moves it to 3; a place
        // past 5 needs no move.
        return notebook.addPage() && (at > numberOfPages || notebook.movePage(numberOfPages + 1, at));
    }

    private void insertPage(int at) {
        // The page check comes first, so nothing is closed when the notebook is full.
        if (canAddPage() && restructure(() -> addPageAt(at), R.string.general_cannot_add_page_toast))
            goToPage(Math.min(at, notebook.getNumberOfPages()));
    }

    private void copyPage(int page) {
        if (page < 1 || !canAddPage())
            return;
        if (restructure(() -> {
            // The copy goes right after the page: each layer's bitmap, then the text layer and its
            // styles if there is text, then every box's text, style and margins; the first failure
            // stops the rest.
            boolean ok = addPageAt(page + 1);
            for (int layer = 1; ok && layer <= notebook.getNumberOfLayers(); layer++)
                ok = notebook.copyBitmapFile(page, layer, page + 1, layer);
            String text = notebook.readTextFromFileNoSnack(page);
            if (ok && text != null)
                ok = notebook.writeTextToFile(text, page + 1) && notebook.writeStyleToFile(notebook.readStyleFromFileNoSnack(page), page + 1);
            // and the text layer's boxes
            for (int box = 1; ok && box <= notebook.getNumberOfSupplementaries(page); box++)
                ok = notebook.writeTextToFile(notebook.readTextFromFile(page, box), page + 1, box) && notebook.writeStyleToFile(notebook.readStyleFromFile(page, box), page + 1, box)
                        && notebook.writeBoxToFile(notebook.readBoxFromFile(page, box), page + 1, box);
            return ok;
        }, R.string.general_cannot_add_page_toast))
            goToPage(page + 1);
    }

    /**
     * The page in focus is cut in two halves, the second of which goes onto a new page after it;
     * with a page break it starts at the top (or the left) of that page.
     */
    private void dividePage(boolean horizontally, boolean breakPage) {
        int page = notebook.getPageInFocus();
        if (page < 1 || !canAddPage())
            return;
        restructure(() -> {
            if (!addPageAt(page + 1))
                return false;
            int width = notebook.getPaperWidth(), height = notebook.getPaperHeight();
            // Horizontally the lower half, vertically the right half: on paper 1000 by 1400,
            // horizontally rows 700 to 1400.
            Rect second = horizontally ? new Rect(0, height / 2, width, height) : new Rect(width / 2, 0, width, height);
            Rect target = new Rect(second);
            // With a page break the half moves to the new page's top left; otherwise it keeps its
            // place.
            if (breakPage)
                target.offsetTo(0, 0);
            // Two full-page bitmaps reused for every layer.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), part = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            boolean ok = true;
            for (int layer = 1; ok && layer <= notebook.getNumberOfLayers(); layer++) {
                ok = notebook.readBitmapFromFile(bitmap, page, layer, true);
                part.eraseColor(Color.TRANSPARENT);
                new Canvas(part).drawBitmap(bitmap, second, target, null);
                Canvas canvas = new Canvas(bitmap);
                // The half is cleared from the page itself.
                canvas.clipRect(second);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                ok = ok && notebook.writeBitmapToFile(bitmap, page, layer, false) && notebook.writeBitmapToFile(part, page + 1, layer, false);
            }
            // Both bitmaps are recycled whatever happened.
            bitmap.recycle();
            part.recycle();
            return ok;
        }, R.string.general_cannot_divide_page_toast);
    }

    /**
     * Empties the page's layers (all, or the one in focus) and its text layer, as the item says.
     */
    private void clearPage(int id, int page) {
        int layer = notebook.getLayerInFocus();
        // Every item but the text layer's clears layers; only clear page and clear text layer
        // clear the text.
        boolean layers = id != R.id.notebookcontent_page_clear_text_layer;
        boolean text = id == R.id.notebookcontent_page_clear || id == R.id.notebookcontent_page_clear_text_layer;
        String message = id == R.id.notebookcontent_page_clear ? getString(R.string.general_clear_page_message)
                : id == R.id.notebookcontent_page_clear_layer ? getString(R.string.general_clear_page_layer_message, layer)
                : id == R.id.notebookcontent_page_clear_all_layers ? getString(R.string.general_clear_page_all_layers_message)
                : getString(R.string.general_clear_page_text_layer_message);
        confirm(R.string.notebookcontent_clear_page, message, null, () -> restructure(() -> {
            // An empty bitmap file is made first, then copied into each layer to be cleared: all
            // of them, or only the one in focus.
            boolean ok = !layers || notebook.createEmptyBitmapFile();
            for (int l = 1; ok && layers && l <= notebook.getNumberOfLayers(); l++)
                if (l == layer || id != R.id.notebookcontent_page_clear_layer)
                    ok = notebook.copyEmptyBitmapFile(page, l);
            // Null text and styles empty the text layer.
            return ok && (!text || notebook.writeTextToFile(null, page) && notebook.writeStyleToFile(null, page));
        }, R.string.general_cannot_write_page_toast));
    }

    // the cutter's actions and the page clipboard //////////////////////////////////////////////

    private static final int[] cutterButtons = { R.id.notebookcontent_cutter_cut, R.id.notebookcontent_cutter_copy, R.id.notebookcontent_cutter_move,
            R.id.notebookcontent_cutter_insert, R.id.notebookcontent_cutter_fill, R.id.notebookcontent_cutter_rotateflip, R.id.notebookcontent_cutter_scale,
            R.id.notebookcontent_cutter_opacity, R.id.notebookcontent_cutter_invertcolors, R.id.notebookcontent_cutter_style,
            R.id.notebookcontent_cutter_undo, R.id.notebookcontent_cutter_redo, R.id.notebookcontent_cutter_cancel };

    private void setUpCutterButtons() {
        for (int id : cutterButtons)
            findViewById(id).setOnClickListener(view -> cutterAction(view.getId()));
        // useDarkTheme is read in onCreate before this runs.
        findViewById(R.id.notebookcontent_cutter_buttons).setBackgroundResource(useDarkTheme ? R.drawable.menu_dark : R.drawable.menu_light);
    }

    /**
     * The cutter's buttons show while it has a selection or an image floats over a page.
     */
    private void updateCutterButtons() {
        // Shown only in Cutter mode with a selection.
        findViewById(R.id.notebookcontent_cutter_buttons).setVisibility(mode == Mode.Cutter && notebookContentView.hasSelection() ? View.VISIBLE : View.GONE);
    }

    /**
     * The selection is cut or copied into the page clipboard (selection.png beside the notebooks),
     * pasted from it to float where the selection starts, moved, turned or flipped and scaled as a
     * floating image, or changed where it is: filled, made translucent, inverted or given the
     * pencil's colour.
     */
    private void cutterAction(int id) {
        if (notebook == null || !acceptEvents)
            return;
        // One paint per action, set up below for filling, opacity, inversion or style.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (id == R.id.notebookcontent_cutter_cut || id == R.id.notebookcontent_cutter_copy) {
            // A cut is a copy followed by clearing the selection to transparent; a failed copy
            // clears nothing.
            if (copySelection() && id == R.id.notebookcontent_cutter_cut)
                notebookContentView.changeSelection(null, Color.TRANSPARENT);
        } else if (id == R.id.notebookcontent_cutter_insert)
            paste();
        else if (id == R.id.notebookcontent_cutter_move)
            liftSelection();
        else if (id == R.id.notebookcontent_cutter_fill) {
            // The fill colour starts at the standard pencil's.
            ColorPickerView picker = new ColorPickerView(this, (int) (200 * screenDensityScale));
            picker.setColor(pencilColor);
            showPicker(colorPicker(picker), R.string.notebookcontent_cutter_fill, (dialog, which) -> {
                notebookContentView.changeSelection(paint, picker.getColor());
                cutterActionDone(true);
            });
        } else if (id == R.id.notebookcontent_cutter_rotateflip) {
            // Turning and scaling act on a floating image; the selection is lifted into one first
            // if needed.
            if (liftSelection())
                chooseTurn();
        } else if (id == R.id.notebookcontent_cutter_scale) {
            // Scale in percent from 10 to 400, starting at the floating image's scale.
            if (liftSelection())
                askValue(R.string.notebookcontent_cutter_scale, R.string.notebookcontent_cutter_scale_value, 10, 400, Math.round(100 * notebookContentView.getPlacedScale()),
                        value -> notebookContentView.scalePlaced(value / 100.0f));
        } else if (id == R.id.notebookcontent_cutter_opacity && notebookContentView.hasPlaced())
            askValue(R.string.general_opacity, R.string.general_opacity_value, 0, 100, Math.round(notebookContentView.getPlacedAlpha() / 2.55f),
                    value -> notebookContentView.setPlacedAlpha(Math.round(value * 2.55f)));
        else if (id == R.id.notebookcontent_cutter_opacity)
            askValue(R.string.general_opacity, R.string.general_opacity_value, 0, 100, 100, value -> {
                // Percent to alpha: 50% gives round(127.5) = 128.
                paint.setAlpha(Math.round(value * 2.55f));
                notebookContentView.changeSelection(paint, Color.TRANSPARENT);
            });
        else if (id == R.id.notebookcontent_cutter_invertcolors) {
            // The 4 by 5 colour matrix turns each colour channel c into 255 - c and keeps the
            // alpha.
            paint.setColorFilter(new ColorMatrixColorFilter(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 }));
            notebookContentView.changeSelection(paint, Color.TRANSPARENT);
        } else if (id == R.id.notebookcontent_cutter_style) {
            // SRC_IN keeps each pixel's alpha and paints it in the pencil's colour.
            paint.setColorFilter(new PorterDuffColorFilter(pencilColor, PorterDuff.Mode.SRC_IN));
            notebookContentView.changeSelection(paint, Color.TRANSPARENT);
        } else if (id == R.id.notebookcontent_cutter_undo)
            notebookContentView.undo();
        else if (id == R.id.notebookcontent_cutter_redo)
            notebookContentView.redo();
        else if (id == R.id.notebookcontent_cutter_cancel) {
            notebookContentView.dropPlaced();
            notebookContentView.clearSelection();
        }
        // Only these count as use for a one-time cutter here; dialogs count on OK, and a quick
        // move when it is put down.
        cutterActionDone(id == R.id.notebookcontent_cutter_cut || id == R.id.notebookcontent_cutter_copy || id == R.id.notebookcontent_cutter_invertcolors
                || id == R.id.notebookcontent_cutter_style || id == R.id.notebookcontent_cutter_cancel);
    }

    /**
     * Once the cutter has been used and nothing floats over the page, a one-time cutter gives way
     * to the tool before it.
     */
    private void cutterActionDone(boolean used) {
        // The menus and buttons follow whatever the action changed.
        updateMenuItems();
        updateCutterButtons();
        if (used && mode == Mode.Cutter && !notebookContentView.hasPlaced() && LectureNotesPrefs.getOneTimeCutter(this))
            notebookContentView.post(() -> setMode(previousMode));
    }

    private boolean liftSelection() {
        // An image already floating counts as lifted.
        return notebookContentView.hasPlaced() || notebookContentView.liftSelection();
    }

    private boolean copySelection() {
        // The selection's layer pixels, saved to the page clipboard; the bitmap is recycled in any
        // case.
        Bitmap bitmap = notebookContentView.getSelectionLayerBitmap();
        File file = ExternalStorage.getFile(this, shareSelectionFilename);
        if (bitmap == null || file == null) {
            Snack.makeText(this, bitmap == null ? R.string.notebookcontent_no_selection_toast : R.string.general_cannot_write_toast, Snack.Type.Error).show();
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality is not used.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception | Error e) {
            Snack.makeText(this, getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    private void paste() {
        // The page clipboard file as copySelection wrote it.
        File file = ExternalStorage.getFile(this, shareSelectionFilename);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decoded mutable, in full colour; a missing file gives nothing to paste.
        Bitmap bitmap = file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath(), options) : null;
        if (bitmap == null)
            Snack.makeText(this, R.string.general_nothing_to_paste_toast).show();
        else if (!notebookContentView.placeAtSelection(bitmap))
            bitmap.recycle();
    }

    private void chooseTurn() {
        RadioGroup group = new RadioGroup(this);
        for (int label : new int[] { R.string.general_clockwise, R.string.general_counter_clockwise, R.string.general_exchange_horizontal, R.string.general_exchange_vertical }) {
            RadioButton button = new RadioButton(this);
            button.setText(label);
            group.addView(button);
        }
        group.check(group.getChildAt(0).getId());
        showPicker(group, R.string.notebookcontent_cutter_rotateflip, (dialog, which) -> {
            int choice = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
            // Clockwise is a turn of 1, counter-clockwise -1, and the flips 0 with horizontal or
            // vertical exchange.
            notebookContentView.turnPlaced(choice == 0 ? 1 : choice == 1 ? -1 : 0, choice == 2, choice == 3);
            cutterActionDone(true);
        });
    }

    /**
     * Asks for a value between min and max with a seek bar, shown with the format.
     */
    private void askValue(int title, int format, int min, int max, int value, IntConsumer onOK) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        label.setText(getString(format, value));
        SeekBar seekBar = new SeekBar(this);
        // The bar runs from 0 to max - min: scale 10 to 400 at 150 sets progress 140.
        seekBar.setMax(max - min);
        seekBar.setProgress(value - min);
        seekBar.setOnSeekBarChangeListener(new ValueLabel(label, format, min));
        layout.addView(label);
        layout.addView(seekBar);
        showPicker(layout, title, (dialog, which) -> {
            onOK.accept(seekBar.getProgress() + min);
            cutterActionDone(true);
        });
    }

    /**
     * Shows a seek bar's value, its progress from min on, in the label with the format (the
     * cutter's values and the text's size).
     */
    private static class ValueLabel implements SeekBar.OnSeekBarChangeListener {
        private final TextView label;
        private final int format, min;

        ValueLabel(TextView label, int format, int min) {
            this.label = label;
            this.format = format;
            this.min = min;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 140 from min 10 shows 150.
            label.setText(label.getContext().getString(format, progress + min));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * The text layer's clipboard (its text, styles and UUID) is kept in the notebooks' directory
     * between visits.
     */
    private void takeTextClipboard() {
        // UUID and text must both exist; the styles may be missing.
        UUID uuid = notebook.readClipboardUUIDFromFile();
        String text = notebook.readClipboardTextFromFile();
        if (uuid == null || text == null)
            return;
        List<CompactCharacterStyle> styles = notebook.readClipboardStyleFromFile();
        Editable editable = new SpannableStringBuilder(text);
        if (styles != null)
            editable = CompactCharacterStyle.applyCompactCharacterStyles(editable, false, styles, true);
        notebookContentView.setTextClipboard(uuid, editable);
    }

    private void keepTextClipboard() {
        // Nothing is written unless the view has both.
        UUID uuid = notebookContentView.getTextClipboardUUID();
        CharSequence text = notebookContentView.getTextClipboardEditable();
        if (uuid == null || text == null)
            return;
        notebook.writeClipboardUUIDToFile(uuid);
        notebook.writeClipboardTextToFile(text.toString());
        notebook.writeClipboardStyleToFile(CompactCharacterStyle.getCompactCharacterStyles(new SpannableStringBuilder(text), true));
    }

    private static final int[] zoomItems = { R.id.notebookcontent_zoom_first, R.id.notebookcontent_zoom_second, R.id.notebookcontent_zoom_third,
            R.id.notebookcontent_zoom_fourth, R.id.notebookcontent_zoom_fifth, R.id.notebookcontent_zoom_sixth };

    /**
     * The fixed zooms of the settings, one for each of zoomItems.
     */
    private float[] fixedZooms() {
        // Six values, one for each of zoomItems, in the same order.
        return new float[] { LectureNotesPrefs.getFirstFixedZoom(this), LectureNotesPrefs.getSecondFixedZoom(this), LectureNotesPrefs.getThirdFixedZoom(this),
                LectureNotesPrefs.getFourthFixedZoom(this), LectureNotesPrefs.getFifthFixedZoom(this), LectureNotesPrefs.getSixthFixedZoom(this) };
    }

    private boolean zoomItem(int id) {
        boolean stacked = pagesStacked();
        // The offset and zoom before the change, for the animation's start and the offset at its
        // end.
        float offsetX = notebookContentView.getOffsetX(), offsetY = notebookContentView.getOffsetY();
        float zoom = notebookContentView.getZoom();
        if (id == R.id.notebookcontent_zoom_zoomed) {
            Notebook.PaperFit paperFit = notebook.getPaperFit();
            // Zoomed toggles between the plain fit and the zoomable fit along the pages'
            // direction.
            if (paperFit == Notebook.PaperFit.WidthZoom || paperFit == Notebook.PaperFit.HeightZoom)
                notebook.setPaperFit(stacked ? Notebook.PaperFit.Width : Notebook.PaperFit.Height);
            else
                notebook.setPaperFit(stacked ? Notebook.PaperFit.WidthZoom : Notebook.PaperFit.HeightZoom);
        } else {
            int index = -1;
            for (int i = 0; i < zoomItems.length; i++)
                if (zoomItems[i] == id)
                    index = i;
            if (index < 0)
                return false;
            notebook.setPaperFit(stacked ? Notebook.PaperFit.WidthZoom : Notebook.PaperFit.HeightZoom);
            // A fixed zoom clamped to the limits: 12 with a maximum of 10 gives 10.
            notebook.setPaperZoom(Math.min(Math.max(fixedZooms()[index], minZoom), maxZoom));
        }
        showPageInFocusAndScrollBars();
        zoomEffectCounter++;
        notebookContentView.showZoomLevel();
        // The animation runs only when the zoom shown really changes; the new ZoomSteps is stored
        // before it is posted, so an older one sees it was replaced.
        if (showZoomAnimation && notebookContentView.getZoom() != zoom)
            notebookContentView.post(zoomSteps = new ZoomSteps(zoom, offsetX, offsetY));
        else
            zoomDone(offsetX, offsetY);
        return true;
    }

    private void zoomDone(float offsetX, float offsetY) {
        // The offset from before the zoom is set again.
        notebookContentView.setOffset(offsetX, offsetY);
        fadeOutPageInFocusAndScrollBars();
        fadeOutZoomLevel();
        notebookContentView.refresh();
        updateMenuItems();
    }

    /**
     * With the zoom animation on, the zoom goes from the one shown before to the one set in steps,
     * one a frame, as in the replay: their number grows with the zoom ratio, at most 10, and each
     * multiplies the zoom by the same factor. The paper point at the view's top left stays, and
     * input waits until the fit and zoom set are restored at the end.
     */
    private class ZoomSteps implements Runnable {
        /**
         * Captured when built, just after zoomItem bumped the counter, so a later zoom or a pause
         * ends the steps.
         */
        private final long counter = zoomEffectCounter;
        /**
         * The fit and zoom zoomItem set, restored at the end.
         */
        private final Notebook.PaperFit paperFit = notebook.getPaperFit();
        private final float paperZoom = notebook.getPaperZoom();
        private final float offsetX, offsetY, factor;
        private float zoom;
        private int step;

        ZoomSteps(float zoom, float offsetX, float offsetY) {
            // The new zoom over the zoom shown before.
            float ratio = notebookContentView.getZoom() / zoom;
            step = Math.min(10, (int) (Math.abs(FloatMath.log(ratio)) / 0.0434294f));
            // With no steps the factor is 1.
            factor = step != 0 ? FloatMath.pow(ratio, 1f / step) : 1f;
            this.zoom = zoom;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            // Input waits until the last step.
            acceptEvents = false;
            // The steps run in the zoomable fit, starting from the zoom shown before.
            notebook.setPaperFit(pagesStacked() ? Notebook.PaperFit.WidthZoom : Notebook.PaperFit.HeightZoom);
            notebook.setPaperZoom(zoom);
            notebookContentView.setOffset(offsetX, offsetY);
        }

        @Override
        public void run() {
            // a step still posted after onPause ended the zoom, or after a newer zoom took over, does nothing
            if (notebook == null || zoomSteps != this)
                return;
            // Each step multiplies the zoom by the factor and keeps the offset; a newer zoom
            // effect or the last step ends the run.
            if (counter == zoomEffectCounter && --step > 0) {
                zoom *= factor;
                notebook.setPaperZoom(zoom);
                notebookContentView.setOffset(offsetX, offsetY);
                notebookContentView.refresh();
                notebookContentView.post(this);
                return;
            }
            // The fit and zoom that zoomItem set come back before zoomDone.
            notebook.setPaperFit(paperFit);
            notebook.setPaperZoom(paperZoom);
            zoomSteps = null;
            zoomDone(offsetX, offsetY);
            acceptEvents = true;
        }
    }

    /**
     * Starts the board, which opens the screen whose tunnel was set, or just shows itself.
     */
    private void tunnel() {
        // CLEAR_TOP with SINGLE_TOP brings a board already on the stack to the front and closes
        // the screens above it, this one included.
        Intent intent = new Intent(this, NotebooksBoardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(intent);
    }

    /**
     * The app icon's popup, as on the other screens: back, the board, and the board's folder and
     * the two above it, each named.
     */
    private void showAppPopupMenu() {
        View anchor = findViewById(android.R.id.home);
        PopupMenu popupMenu = new PopupMenu(this, anchor != null ? anchor : notebookContentView);
        popupMenu.getMenuInflater().inflate(R.menu.general_apppopupmenu, popupMenu.getMenu());
        int[] items = { R.id.general_apppopup_notebooksboard, R.id.general_apppopup_folder, R.id.general_apppopup_folder1, R.id.general_apppopup_folder2 };
        // Index 0 is the board with no folder, 1 the board's folder, 2 and 3 its parent and
        // grandparent.
        String[] folders = { "", preferences().getString("NotebooksBoard:folder", ""), "", "" };
        for (int i = 1; i < items.length; i++) {
            // a/b/c gives a/b and then a; a folder without a separator has an empty parent.
            if (i > 1)
                folders[i] = folders[i - 1].contains(File.separator) ? folders[i - 1].substring(0, folders[i - 1].lastIndexOf(File.separator)) : "";
            // Only the last part of the path is shown, cut past 34 characters to 32 and an
            // ellipsis; an empty label hides its entry.
            String label = folders[i].substring(folders[i].lastIndexOf(File.separator) + 1);
            popupMenu.getMenu().findItem(items[i]).setVisible(!label.isEmpty()).setEnabled(!label.isEmpty())
                    .setTitle(getString(R.string.general_apppopup_folder_label, label.length() > 34 ? label.substring(0, 32) + '\u2026' : label));
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            for (int i = 0; i < items.length; i++)
                if (item.getItemId() == items[i]) {
                    // The chosen folder becomes the board's folder, and the board opens on it.
                    preferences().edit().putString("NotebooksBoard:folder", folders[i]).commit();
                    tunnel();
                }
            // Back just closes this screen.
            if (item.getItemId() == R.id.general_apppopup_back)
                finish();
            return true;
        });
        popupMenu.show();
    }

    private void start(Intent intent) {
        // A missing app or any other failure shows an error instead of ending the app.
        try {
            startActivity(intent);
        } catch (Exception | Error e) {
            Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
        }
    }

    private void startForResult(Intent intent, int requestCode) {
        // As for start, for screens that answer.
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception | Error e) {
            Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
        }
    }

    // share ////////////////////////////////////////////////////////////////////////////////////

    private boolean shareItem(int id) {
        int page = notebook.getPageInFocus();
        if (id == R.id.notebookcontent_share_page || id == R.id.notebookcontent_share_page_jpeg) {
            boolean jpeg = id == R.id.notebookcontent_share_page_jpeg;
            // JPEG has no transparency, so the paper background is always included.
            Bitmap bitmap = notebookContentView.getPageBitmap(page, LectureNotesPrefs.getIncludePaperBackgroundIntoSharedPage(this) || jpeg, LectureNotesPrefs.getIncludePaperPatternIntoSharedPage(this));
            shareBitmap(bitmap, jpeg ? sharePageJPEGFilename : sharePageFilename, jpeg);
        } else if (id == R.id.notebookcontent_share_layer) {
            // The view is flushed before the layer is read from its file.
            notebookContentView.flush();
            Bitmap bitmap = Bitmap.createBitmap(notebook.getPaperWidth(), notebook.getPaperHeight(), Bitmap.Config.ARGB_8888);
            if (notebook.readBitmapFromFile(bitmap, page, notebook.getLayerInFocus(), true))
                shareBitmap(bitmap, shareLayerFilename, false);
            else
                Snack.makeText(this, R.string.general_cannot_share_layer_toast, Snack.Type.Error).show();
        } else if (id == R.id.notebookcontent_share_selection) {
            Bitmap bitmap = notebookContentView.getSelectionBitmap();
            if (bitmap == null)
                Snack.makeText(this, R.string.notebookcontent_no_selection_toast, Snack.Type.Error).show();
            else
                shareBitmap(bitmap, shareSelectionFilename, false);
        } else if (id == R.id.notebookcontent_share_text_layer) {
            // The open text is saved first, so the shared text is the newest.
            closeTextEditor();
            String text = notebook.readTextFromFileNoSnack(page);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text != null ? text : "");
            start(Intent.createChooser(intent, getString(R.string.notebookcontent_share_text_layer)));
        } else if (id == R.id.notebookcontent_share_page_pdf || id == R.id.notebookcontent_share_notebook_pdf) {
            notebookContentView.flush();
            // The page set holds the page in focus for the page PDF and nothing for the notebook
            // PDF.
            HashSet<String> pageSet = new HashSet<>();
            if (id == R.id.notebookcontent_share_page_pdf)
                pageSet.add(Integer.toString(page));
            getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("NotebookExportPDF:path", path).putString("NotebookExportPDF:name", name)
                    .putStringSet("NotebookExportPDF:pageSet", pageSet).putString("NotebookExportPDF:targetPDFfile", "").commit();
            // The exported file is shared in onActivityResult.
            startForResult(new Intent(this, NotebookExportPDFActivity.class), REQUEST_EXPORT_PDF);
        } else if (id == R.id.notebookcontent_share_notebook) {
            notebookContentView.flush();
            getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("NotebookExportGeneral:path", path).putString("NotebookExportGeneral:name", name)
                    .putStringSet("NotebookExportGeneral:pageSet", new HashSet<String>()).commit();
            start(new Intent(this, NotebookExportGeneralActivity.class));
        } else
            return false;
        return true;
    }

    /**
     * Gives the page in focus to the first widget that shows none, as the board gives one a
     * notebook.
     */
    private void setWidget() {
        // The page's UUID names it for the widget.
        notebookContentView.flush();
        if (NotebooksBoardActivity.setWidget(this, notebook.getName(), notebook.getUUID(notebook.getPageInFocus()).toString(), R.string.notebookcontent_widget_set_toast))
            updateMenuItems();
    }

    private void shareBitmap(Bitmap bitmap, String filename, boolean jpeg) {
        // Nothing to share without a bitmap or a writable file.
        File file = ExternalStorage.getFile(this, filename);
        if (bitmap == null || file == null) {
            Snack.makeText(this, R.string.general_cannot_write_toast, Snack.Type.Error).show();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 matters only for JPEG; the bitmap is recycled whether or not writing
            // worked.
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
        } catch (Exception | Error e) {
            Snack.makeText(this, getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
            return;
        } finally {
            bitmap.recycle();
        }
        // Shared only after the stream is closed.
        shareFile(file, jpeg ? "image/jpeg" : "image/png");
    }

    private void shareFile(File file, String type) {
        // Shared through a content URI with read permission for the receiving app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(Intent.createChooser(intent, getString(R.string.notebookcontent_share)));
    }

    // icons, bars, keys and paging, as the settings say ///////////////////////////////////////

    // the system bars are hidden, and so the dialogs leave them out
    private boolean systemBarsHidden = false;
    // a stroke's end, counted, so that only the last one scrolls after the delay
    private long autoScrollCounter = 0;

    /**
     * The action bar: the app icon on its right side, and hidden at first, when so set; a button
     * over the page then shows it again.
     */
    private void setUpActionBar() {
        if (LectureNotesPrefs.getAppIconOnRightSide(this)) {
            ImageView icon = new ImageView(this);
            icon.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
            icon.setOnClickListener(view -> {
                if (notebook != null && acceptEvents)
                    tunnel();
            });
            // The icon sits at the right end of a custom view, and the title stays.
            getActionBar().setCustomView(icon, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
        }
        if (!LectureNotesPrefs.getHideActionBarInitially(this))
            return;
        // With the action bar hidden, a button in the top end corner shows it again and removes
        // itself.
        getActionBar().hide();
        ImageView button = new ImageView(this);
        button.setImageResource(useDarkTheme ? R.drawable.ic_menu_overflow_dark : R.drawable.ic_menu_overflow);
        button.setContentDescription(getString(R.string.notebookcontent_show_action_bar));
        button.setAlpha(LectureNotesPrefs.getTranslucentIcons(this) ? 0.5f : 1.0f);
        // 48 dp, or 72 with larger icons.
        int size = (int) (getResources().getDisplayMetrics().density * (LectureNotesPrefs.getLargerIcons(this) ? 72 : 48));
        button.setOnClickListener(view -> {
            getActionBar().show();
            ((ViewGroup) view.getParent()).removeView(view);
        });
        ((ViewGroup) notebookContentView.getParent()).addView(button, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    /**
     * Hides the status bar and the navigation bar as set, and holds the screen at the system's
     * manual brightness when manual brightness is set.
     */
    private void setSystemBarsAndBrightness() {
        boolean status = LectureNotesPrefs.getHideStatusBar(this), navigation = LectureNotesPrefs.getHideNavigationBar(this);
        systemBarsHidden = status || navigation;
        if (status)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sticky immersive mode lets a swipe bring the bars back for a moment whenever a bar is
        // hidden.
        getWindow().getDecorView().setSystemUiVisibility((status ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0) | (navigation ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0)
                | (systemBarsHidden ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0));
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The system's brightness setting from 0 to 255 as a fraction, 128 giving about 0.5;
        // otherwise the window leaves brightness to the system.
        attributes.screenBrightness = LectureNotesPrefs.getManualScreenBrightness(this)
                ? Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255.0f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(attributes);
    }

    /**
     * An icon that a setting hides leaves the action bar for the overflow menu.
     */
    private void hideIcons(Menu menu) {
        // ids and hidden must stay in the same order; page backward and forward share one setting.
        int[] ids = { R.id.notebookcontent_arrow, R.id.notebookcontent_cutter, R.id.notebookcontent_drawing, R.id.notebookcontent_eraser,
                R.id.notebookcontent_hand, R.id.notebookcontent_insert_after, R.id.notebookcontent_keyboard, R.id.notebookcontent_layer_work_in_layer,
                R.id.notebookcontent_microphone, R.id.notebookcontent_page_backward, R.id.notebookcontent_page_forward, R.id.notebookcontent_photo_camera,
                R.id.notebookcontent_plus, R.id.notebookcontent_pointer, R.id.notebookcontent_redo, R.id.notebookcontent_share, R.id.notebookcontent_zoom };
        boolean pageIcons = LectureNotesPrefs.getHidePageBackwardForwardIcons(this);
        boolean[] hidden = { LectureNotesPrefs.getHideArrowIcon(this), LectureNotesPrefs.getHideCutterIcon(this), LectureNotesPrefs.getHideDrawingIcon(this),
                LectureNotesPrefs.getHideEraserIcon(this), LectureNotesPrefs.getHideHandIcon(this), LectureNotesPrefs.getHideInsertAfterIcon(this),
                LectureNotesPrefs.getHideKeyboardIcon(this), LectureNotesPrefs.getHideLayerIcon(this), LectureNotesPrefs.getHideMicrophoneIcon(this),
                pageIcons, pageIcons, LectureNotesPrefs.getHidePhotoCameraIcon(this), LectureNotesPrefs.getHidePlusIcon(this),
                LectureNotesPrefs.getHidePointerIcon(this), LectureNotesPrefs.getHideRedoIcon(this), LectureNotesPrefs.getHideShareIcon(this),
                LectureNotesPrefs.getHideZoomIcon(this) };
        for (int i = 0; i < ids.length; i++)
            if (hidden[i])
                menu.findItem(ids[i]).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    // the entries for the page in focus alone, beside those for all pages
    private static final int[] singlePageItems = { R.id.notebookcontent_mergelayerspage_1_2_1_2, R.id.notebookcontent_mergelayerspage_1_2_2_1,
            R.id.notebookcontent_mergelayerspage_1_3_1_3, R.id.notebookcontent_mergelayerspage_1_3_3_1, R.id.notebookcontent_mergelayerspage_2_3_2_3,
            R.id.notebookcontent_mergelayerspage_2_3_3_2 };

    /**
     * The entries that settings hide, the icons of what cannot be done now (no page to go to, no
     * companion, camera or recording), and the icons' look: larger, narrow, or none, the items
     * then showing their titles.
     */
    private void updateSettingsMenuItems() {
        for (int id : singlePageItems)
            if (LectureNotesPrefs.getHideSinglePageItems(this))
                menu.findItem(id).setVisible(false);
        menu.findItem(R.id.notebookcontent_shortcut_page).setVisible(!LectureNotesPrefs.getHideCreateShortcutPageItem(this)
                && !getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(LectureNotes.NO_LAUNCHER_SHORTCUTS_OR_WIDGETS, false));
        // Pages may be appended only below the maximum number of pages.
        boolean canAppend = notebook.getNumberOfPages() < LectureNotes.trialVersionNumberOfPagesMaximum;
        setEnabledIcon(R.id.notebookcontent_page_backward, notebookContentView.canScroll(false), R.drawable.ic_menu_backward_dark, R.drawable.ic_menu_backward,
                R.drawable.ic_menu_backward_disabled_dark, R.drawable.ic_menu_backward_disabled);
        // Forward stays enabled at the end if it may append a page.
        setEnabledIcon(R.id.notebookcontent_page_forward, notebookContentView.canScroll(true) || (canAppend && LectureNotesPrefs.getAutoAppendPagePageForward(this)),
                R.drawable.ic_menu_forward_dark, R.drawable.ic_menu_forward, R.drawable.ic_menu_forward_disabled_dark, R.drawable.ic_menu_forward_disabled);
        setEnabledIcon(R.id.notebookcontent_arrow, notebookContentView.canScroll(true) || (canAppend && LectureNotesPrefs.getAutoAppendPageArrow(this)),
                R.drawable.ic_menu_arrow_dark, R.drawable.ic_menu_arrow, R.drawable.ic_menu_arrow_disabled_dark, R.drawable.ic_menu_arrow_disabled);
        // The camera icon is disabled only when the camera is the source and there is no rear
        // camera.
        setEnabledIcon(R.id.notebookcontent_photo_camera, hasRearCamera || LectureNotesPrefs.getImportImageSource(this) != LectureNotesPrefs.ImportImageSource.Camera,
                R.drawable.ic_menu_photocamera_dark, R.drawable.ic_menu_photocamera, R.drawable.ic_menu_photocamera_disabled_dark, R.drawable.ic_menu_photocamera_disabled);
        setEnabledIcon(R.id.notebookcontent_speaker, notebook.getNumberOfRecordings() > 0, R.drawable.ic_menu_speaker_dark, R.drawable.ic_menu_speaker,
                R.drawable.ic_menu_speaker_disabled_dark, R.drawable.ic_menu_speaker_disabled);
        // While recording, the microphone keeps the active icon updateMenuItems gave it.
        if (recording == null)
            setEnabledIcon(R.id.notebookcontent_microphone, Extensions.LectureRecordings.isAvailable(this), R.drawable.ic_menu_microphone_dark,
                    R.drawable.ic_menu_microphone, R.drawable.ic_menu_microphone_disabled_dark, R.drawable.ic_menu_microphone_disabled);
        if (!notebookPresentationActive)
            setEnabledIcon(R.id.notebookcontent_presentation, Extensions.LecturePresentations.isAvailable(this), R.drawable.ic_menu_presentation_dark,
                    R.drawable.ic_menu_presentation, R.drawable.ic_menu_presentation_disabled_dark, R.drawable.ic_menu_presentation_disabled);
        boolean icons = LectureNotesPrefs.getUseIconsMenuItems(this), larger = LectureNotesPrefs.getLargerIcons(this);
        // 1, or 0.75, or 0.5 in narrow mode 2.
        float narrow = !LectureNotesPrefs.getNarrowIcons(this) ? 1.0f : LectureNotesPrefs.getNarrowIconsMode(this) == 2 ? 0.5f : 0.75f;
        // the size at which the action bar shows an icon
        float size = 32 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (narrow < 1.0f && item.getActionView() instanceof TextView) {
                TextView view = (TextView) item.getActionView();
                // Padding on each side: 0.75 gives 32 dp × 0.25 = 8 dp, 0.5 gives none.
                int padding = (int) (size * (narrow - 0.5f));
                view.setMinWidth(0);
                view.setMinimumWidth(0);
                view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
            }
            Drawable icon = item.getIcon();
            // Icons already wrapped are left alone, so repeated updates do not wrap them again;
            // with plain icons nothing changes.
            if (icon == null || icon instanceof LayerDrawable || (icons && !larger && narrow == 1.0f))
                continue;
            LayerDrawable sized = new LayerDrawable(new Drawable[] { icon });
            // Larger is 1.5 times, 48 dp high; narrowing makes only the width smaller.
            sized.setLayerSize(0, (int) (size * (larger ? 1.5f : 1.0f) * narrow), (int) (size * (larger ? 1.5f : 1.0f)));
            sized.setLayerGravity(0, Gravity.CENTER);
            // With icons off the items lose them and show their titles.
            item.setIcon(icons ? sized : null);
        }
    }

    private void setEnabledIcon(int id, boolean enabled, int darkIcon, int icon, int disabledDarkIcon, int disabledIcon) {
        // Enabled or not, in the theme's variant.
        menu.findItem(id).setEnabled(enabled).setIcon(enabled ? (useDarkTheme ? darkIcon : icon) : (useDarkTheme ? disabledDarkIcon : disabledIcon));
    }

    /**
     * The page buttons turn a page, the arrow scrolls on by its step; at the end of the last page
     * each appends a page when so set. The page shortcut goes to the launcher.
     */
    private boolean pagingItem(int id) {
        // Page backward never appends.
        if (id == R.id.notebookcontent_page_backward)
            scrollPages(-1, false);
        else if (id == R.id.notebookcontent_page_forward)
            scrollPages(1, LectureNotesPrefs.getAutoAppendPagePageForward(this));
        else if (id == R.id.notebookcontent_arrow)
            scrollPages(alignPages ? 1 : LectureNotesPrefs.getStepSizeArrow(this), LectureNotesPrefs.getAutoAppendPageArrow(this));
        else if (id == R.id.notebookcontent_shortcut_page)
            NotebookFolderShortcutActivity.addShortcut(this, NotebookFolderShortcutActivity.NOTEBOOK_PAGE_SHORTCUT,
                    (path.isEmpty() ? name : path + File.separator + name) + File.separator + notebook.getUUID(notebook.getPageInFocus()) + File.separator);
        else
            return false;
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are handled only while a notebook is open and events are accepted.
        if (acceptEvents && notebook != null && pagingKey(keyCode))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The back key does nothing or undoes, as set; the volume keys (swapped if so set) and the
     * keyboard's arrow and page keys scroll along the pages by their step or page-wise, and at the
     * end of the last page append a page when so set.
     */
    private boolean pagingKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A disabled back key is swallowed.
                if (LectureNotesPrefs.getDisableBackKey(this))
                    return true;
                // Back undoes only when so set and something was undone; otherwise it goes back as
                // usual.
                if (!LectureNotesPrefs.getUseBackKeyForUndo(this) || !notebookContentView.undo())
                    return false;
                updateMenuItems();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!LectureNotesPrefs.getUseVolumeKeys(this))
                    return false;
                // Volume down goes forward unless the keys are swapped.
                boolean forward = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) != LectureNotesPrefs.getSwapVolumeKeys(this);
                float step = LectureNotesPrefs.getPageWiseVolumeKey(this) ? 1 : LectureNotesPrefs.getStepSizeVolumeKey(this);
                scrollPages(forward ? step : -step, forward && LectureNotesPrefs.getAutoAppendPageVolumeKey(this));
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_PAGE_UP:
                boolean down = keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_DOWN;
                float keyStep = alignPages || LectureNotesPrefs.getPageWiseKeyboardKey(this) ? 1 : LectureNotesPrefs.getStepSizeKeyboardKey(this);
                scrollPages(down ? keyStep : -keyStep, down && LectureNotesPrefs.getAutoAppendPageKeyboardKey(this));
                return true;
            default:
                return false;
        }
    }

    /**
     * Moves the view along the pages by step pages, backward when negative. A step forward at the
     * end of the last page first appends a page when append is set, within the trial version's 8
     * pages.
     */
    boolean scrollPages(float step, boolean append) {
        // At the end, forward fails unless a page may be and is appended.
        if (step > 0 && !notebookContentView.canScroll(true) && (!append || !appendPage()))
            return false;
        boolean stacked = pagesStacked();
        showPageInFocusAndScrollBars();
        // Stacked pages move down by step paper heights, pages side by side right by widths; step
        // 0.5 moves half a page.
        notebookContentView.setOffset(notebookContentView.getOffsetX() + (stacked ? 0 : step * notebook.getPaperWidth()),
                notebookContentView.getOffsetY() + (stacked ? step * notebook.getPaperHeight() : 0));
        focusMode = FocusMode.FocusExact;
        notebookContentView.refresh();
        fadeOutPageInFocusAndScrollBars();
        updateMenuItems();
        return true;
    }

    /**
     * After plus appended pages: the first of them comes into view, when so set.
     */
    void plusAppended(int firstNewPage) {
        // Only when so set and with a page to show.
        if (!LectureNotesPrefs.getPlusScrollsAfterAppend(this) || firstNewPage < 1)
            return;
        notebook.setPageInFocus(firstNewPage);
        notebookContentView.refocus(false);
        focusMode = FocusMode.FocusOnPage;
        updateMenuItems();
    }

    private boolean appendPage() {
        // Within the maximum, and with an error if the notebook cannot add the page.
        if (!canAddPage())
            return false;
        if (notebook.addPage())
            return true;
        Snack.makeText(this, R.string.general_cannot_add_page_toast, Snack.Type.Error).show();
        return false;
    }

    /**
     * Automatic page scrolling: a stroke that ends near a set edge of the view scrolls it, after
     * the delay, so that the stroke's end stands the kept fraction away from the opposite edge. At
     * the page's right end it goes to a new line (back to the page's left, down by the line step),
     * at the page's bottom to the next page, when so set.
     */
    private void autoScroll(float x, float y) {
        // Only the pencil scrolls automatically.
        if (!LectureNotesPrefs.getAutoScrollPage(this) || mode != Mode.Pencil)
            return;
        // Only the last stroke's scroll runs, and not while a new stroke is being written.
        final long counter = ++autoScrollCounter;
        notebookContentView.postDelayed(() -> {
            if (notebook != null && counter == autoScrollCounter && gesture != Gesture.Stroke)
                autoScrollNow(x, y);
        }, LectureNotesPrefs.getAutoScrollPageDelay(this));
    }

    private void autoScrollNow(float x, float y) {
        // Direction bits: 1 right, 2 left, 4 bottom, 8 top.
        int directions = LectureNotesPrefs.getAutoScrollPageDirections(this);
        float width = notebookContentView.getWidth(), height = notebookContentView.getHeight();
        float keepHorizontal = LectureNotesPrefs.getAutoScrollPageKeepHorizontalFraction(this), keepVertical = LectureNotesPrefs.getAutoScrollPageKeepVerticalFraction(this);
        float dx = 0, dy = 0;
        // Past the right boundary the end goes keepHorizontal of the width from the left: on a
        // view 1000 wide with keep 0.2, x 950 scrolls 750 pixels.
        if ((directions & 1) != 0 && x > width * (1 - LectureNotesPrefs.getAutoScrollPageRightBoundary(this)))
            dx = x - width * keepHorizontal;
        else if ((directions & 2) != 0 && x < width * LectureNotesPrefs.getAutoScrollPageLeftBoundary(this))
            dx = x - width * (1 - keepHorizontal);
        if ((directions & 4) != 0 && y > height * (1 - LectureNotesPrefs.getAutoScrollPageBottomBoundary(this)))
            dy = y - height * keepVertical;
        else if ((directions & 8) != 0 && y < height * LectureNotesPrefs.getAutoScrollPageTopBoundary(this))
            dy = y - height * (1 - keepVertical);
        // Without a scale nothing moves.
        float scale = notebookContentView.getPageWidth() / notebook.getPaperWidth();
        if ((dx == 0 && dy == 0) || scale <= 0)
            return;
        float offsetX = notebookContentView.getOffsetX(), offsetY = notebookContentView.getOffsetY();
        int page = notebook.getPageInFocus();
        showPageInFocusAndScrollBars();
        notebookContentView.setOffset(offsetX + dx / scale, offsetY + dy / scale);
        boolean stacked = pagesStacked();
        // New line: if the view could not go as far right as asked, more than half a paper pixel
        // short, it goes back to the left with negative infinity and down by the line step in
        // paper heights. New page: if the view's bottom would pass the page's end, the next page
        // goes to the top, one being appended at the end if allowed.
        if (stacked && dx > 0 && notebookContentView.getOffsetX() < offsetX + dx / scale - 0.5f && LectureNotesPrefs.getAutoScrollPageNewLine(this))
            notebookContentView.setOffset(Float.NEGATIVE_INFINITY, offsetY + LectureNotesPrefs.getAutoScrollPageNewLineStepSize(this) * notebook.getPaperHeight());
        else if (stacked && dy > 0 && offsetY + (dy + height) / scale > (page + 1) * (float) notebook.getPaperHeight()
                && LectureNotesPrefs.getAutoScrollPageNewPage(this) && (page < notebook.getNumberOfPages() || (LectureNotesPrefs.getAutoAppendPagePageForward(this) && appendPage())))
            notebookContentView.setOffset(offsetX, (page + 1) * (float) notebook.getPaperHeight());
        focusMode = FocusMode.FocusExact;
        notebookContentView.refresh();
        fadeOutPageInFocusAndScrollBars();
        updateMenuItems();
    }

    // recording ////////////////////////////////////////////////////////////////////////////////

    /**
     * LectureRecordings records into the notebook's next audio file; each stroke meanwhile notes
     * the time, page and tile (of 9 by 9 per page) that the replay scrolls to.
     */
    private void startRecording() {
        // A recording entry is added first and deleted again if the recorder cannot start.
        if (!Extensions.LectureRecordings.isAvailable(this) || !notebook.addRecording()) {
            Snack.makeText(this, R.string.general_cannot_start_service_toast, Snack.Type.Error).show();
            return;
        }
        int number = notebook.getNumberOfRecordings();
        // The audio file goes to the recorder as a content URI.
        if (!Extensions.LectureRecordings.startRecording(this, FileProvider.getUriForFile(this, notebook.getRecordingAudioFile(number)), true,
                LectureNotesPrefs.getRecordInHigherQuality(this))) {
            notebook.deleteRecording(number);
            Snack.makeText(this, R.string.general_cannot_start_service_toast, Snack.Type.Error).show();
            return;
        }
        // Collects stroke positions for the replay while the recording runs.
        recording = new Recording(this, path, name, number, false);
        recordingStart = SystemClock.elapsedRealtime();
        updateMenuItems();
        showDurations();
    }

    private void stopRecording() {
        // The stroke positions are written when the recording stops.
        Extensions.LectureRecordings.stopRecording(this);
        recording.writeRemoteControlFile();
        recording = null;
        updateMenuItems();
        showDurations();
    }

    /**
     * The recording's state as LectureRecordings last reported it (RecordingStatusReceiver), where
     * it reports its state at all.
     */
    private boolean isRecording() {
        // Without status reports the recording counts as running while it is set.
        return recording != null && (!Extensions.LectureRecordings.canSendStatus(this) || RecordingStatusReceiver.isRecording(this, true));
    }

    /**
     * A recording goes on while the screen is only paused; when the screen is left, it is stopped,
     * and it starts anew when the screen comes back if recordings are to be restarted.
     */
    private void pauseMedia() {
        // A finishing screen stops its recording and flags it to restart; a screen only paused
        // writes the positions so far and records on.
        boolean restart = recording != null && isFinishing();
        if (restart)
            stopRecording();
        else if (recording != null)
            recording.writeRemoteControlFile();
        SharedPreferences preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("NotebookContent:restartRecording", restart).commit();
        preferences.unregisterOnSharedPreferenceChangeListener(statusListener);
        // Bumping the counters stops the duration ticker and auto save.
        durationCounter++;
        autoSaveCounter++;
    }

    private void resumeMedia() {
        SharedPreferences preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(statusListener);
        // A restart happens once, and only where the settings allow.
        if (recording == null && preferences.getBoolean("NotebookContent:restartRecording", false) && LectureNotesPrefs.getRestartRecordings(this))
            startRecording();
        preferences.edit().putBoolean("NotebookContent:restartRecording", false).commit();
        long now = SystemClock.elapsedRealtime();
        // Video and presentation keep their start times across pauses while connected; a new
        // connection starts now.
        videoStart = videoConnection == null ? 0 : videoStart != 0 ? videoStart : now;
        presentationStart = presentationConnection == null ? 0 : presentationStart != 0 ? presentationStart : now;
        showDurations();
        scheduleAutoSave();
        showMedia();
    }

    // the icons follow what the companions report through their status receivers
    private final OnSharedPreferenceChangeListener statusListener = (preferences, key) -> {
        // Status keys change the icons; presentation status, flag and resolution keys change what
        // is shown.
        if (RecordingStatusReceiver.STATUS.equals(key) || VideoStatusReceiver.STATUS.equals(key) || PresentationStatusReceiver.STATUS.equals(key))
            updateMenuItems();
        if (PresentationStatusReceiver.STATUS.equals(key) || PresentationStatusReceiver.FLAG.equals(key)
                || PresentationResolutionReceiver.WIDTH.equals(key) || PresentationResolutionReceiver.HEIGHT.equals(key))
            showMedia();
    };

    /**
     * The durations of the recording, the video and the presentation, each where the settings ask
     * for it, in the action bar's subtitle, every second while one of them is on.
     */
    private void showDurations() {
        long now = SystemClock.elapsedRealtime();
        StringBuilder durations = new StringBuilder();
        if (recording != null && LectureNotesPrefs.getDisplayRecordingDuration(this))
            appendDuration(durations, R.string.notebookcontent_record, now - recordingStart);
        if (videoConnection != null && LectureNotesPrefs.getDisplayVideoDuration(this))
            appendDuration(durations, R.string.notebookcontent_video_camera, now - videoStart);
        if (presentationConnection != null && LectureNotesPrefs.getDisplayPresentationDuration(this))
            appendDuration(durations, R.string.notebookcontent_presentation, now - presentationStart);
        getActionBar().setSubtitle(durations.length() > 0 ? durations.toString() : null);
        // Only the newest ticker goes on, and it stops once nothing is shown.
        final long counter = ++durationCounter;
        if (durations.length() > 0)
            notebookContentView.postDelayed(() -> {
                if (notebook != null && counter == durationCounter)
                    showDurations();
            }, 1000);
    }

    /**
     * With auto save on, what was written (pages, text, the notebook's settings) is saved every so
     * many minutes while the screen is shown.
     */
    private void scheduleAutoSave() {
        // Off: no save is scheduled.
        if (!LectureNotesPrefs.getAutoSave(this))
            return;
        final long counter = ++autoSaveCounter;
        // Every auto-save time in minutes (5 is 300000 ms) the text, the view's drawing, the
        // offset and the notebook's file are saved, and the next save is scheduled.
        notebookContentView.postDelayed(() -> {
            if (notebook != null && counter == autoSaveCounter) {
                saveText();
                notebookContentView.flush();
                notebook.setOffset(notebookContentView.getOffsetX(), notebookContentView.getOffsetY());
                notebook.writeXMLFileIfNecessary();
                scheduleAutoSave();
            }
        }, LectureNotesPrefs.getAutoSaveTime(this) * 60000L);
    }

    private void appendDuration(StringBuilder durations, int label, long milliseconds) {
        // 125000 ms gives 2:05; entries are parted by two spaces.
        long seconds = milliseconds / 1000;
        durations.append(durations.length() > 0 ? "  " : "").append(getString(label))
                .append(String.format(java.util.Locale.ENGLISH, " %d:%02d", seconds / 60, seconds % 60));
    }

    private void addRemoteControl(float x, float y) {
        int page = notebookContentView.getPage(x, y);
        if (recording == null || page < 1)
            return;
        // Nine by nine tiles: x 500 on paper 1000 wide is tile 4; the edges clamp to 0 and 8.
        int tileX = Math.min(Math.max((int) (notebookContentView.getXOnPage(page, x, y) * 9 / notebook.getPaperWidth()), 0), 8);
        int tileY = Math.min(Math.max((int) (notebookContentView.getYOnPage(page, x, y) * 9 / notebook.getPaperHeight()), 0), 8);
        // The time in ms since the recording's positions began.
        recording.addRemoteControl(new RemoteControl((int) (System.currentTimeMillis() - recording.getRemoteControlStartTime()), notebook.getUUID(page), page, tileX, tileY));
    }

    /**
     * Lists the notebook's recordings; the one tapped plays from its start on the replay screen.
     */
    private void chooseRecording() {
        int numberOfRecordings = notebook.getNumberOfRecordings();
        if (numberOfRecordings < 1) {
            Snack.makeText(this, R.string.notebookcontent_no_recordings_toast).show();
            return;
        }
        List<Recording> recordings = new ArrayList<>();
        // Recordings are numbered from 1.
        for (int i = 1; i <= numberOfRecordings; i++)
            recordings.add(new Recording(this, path, name, i, true));
        View view = getLayoutInflater().inflate(R.layout.notebookcontent_replayrecording_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.notebookcontent_replayrecording_listview);
        int layout = dialogSize == 1 ? R.layout.recordingadapter_small1layout : dialogSize == 2 ? R.layout.recordingadapter_small2layout : R.layout.recordingadapter_layout;
        listView.setAdapter(new RecordingAdapter(this, layout, recordings, null, null, null, null, null, null));
        listView.setOnItemClickListener(this::replayRecording);
        Communication.Builder builder = new Communication.Builder(this);
        builder.setCancelable(true).setView(view).setNegativeButton(R.string.general_cancel, null);
        communicationShown = builder.create();
        if (systemBarsHidden)
            communicationShown.noSystemUI();
        communicationShown.setTitle(R.string.notebookcontent_speaker);
        communicationShown.show();
    }

    private void replayRecording(AdapterView<?> parent, View view, int position, long id) {
        communicationShown.dismiss();
        communicationShown = null;
        // List position 0 is recording 1, played from position 0.
        replay(position + 1, 0);
    }

    /**
     * The replay screen opens the recording of this number at this position (-1 for none).
     */
    private void replay(int number, int position) {
        // -1 opens no recording.
        getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("NotebookReplay:path", path).putString("NotebookReplay:name", name)
                .putInt("NotebookReplay:openNumber", number).putInt("NotebookReplay:openPosition", position).putBoolean("NotebookReplay:openIsPaused", false)
                .putBoolean("NotebookReplay:tunnel", true).commit();
        tunnel();
    }

    // video and presentation ///////////////////////////////////////////////////////////////////

    /**
     * LectureVideos records a video of the notebook and LecturePresentations shows it on a second
     * screen: each companion's service is bound while it is switched on (again after a pause), and
     * asked to stand by when it is switched off.
     */
    private void switchVideo() {
        if (videoConnection != null) {
            videoConnection = unbindCompanion(videoConnection);
            // Off: unbound, then the companion stands by where it can.
            if (Extensions.LectureVideos.canStandby(this))
                Extensions.LectureVideos.standby(this);
        } else if (!Extensions.LectureVideos.hasRecordAudioPermission(this))
            Extensions.LectureVideos.detailsSettings(this);
        else
            videoConnection = bindCompanion(true);
        notebookVideoActive = videoConnection != null;
        videoStart = notebookVideoActive ? SystemClock.elapsedRealtime() : 0;
        getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putBoolean("NotebookContent:videoActive", notebookVideoActive).commit();
        updateMenuItems();
        showDurations();
        showMedia();
    }

    private void switchPresentation() {
        // Off: unbound and standing by where it can; on: bound.
        if (presentationConnection != null) {
            presentationConnection = unbindCompanion(presentationConnection);
            if (Extensions.LecturePresentations.canStandby(this))
                Extensions.LecturePresentations.standby(this);
        } else
            presentationConnection = bindCompanion(false);
        notebookPresentationActive = presentationConnection != null;
        presentationStart = notebookPresentationActive ? SystemClock.elapsedRealtime() : 0;
        getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putBoolean("NotebookContent:presentationActive", notebookPresentationActive).commit();
        updateMenuItems();
        showDurations();
        showMedia();
    }

    /**
     * The presentation is on while its companion is bound and presents, or only snoozes; in a deep
     * sleep it shows nothing.
     */
    private boolean isPresentationOn() {
        // Only while switched on.
        return notebookPresentationActive && (PresentationStatusReceiver.isPresenting(this, true) || PresentationStatusReceiver.isSleepingSnooze(this, false));
    }

    /**
     * The companions take what the screen shows, which follows the video and presentation
     * settings while they are on; the text editor leaves the text layer out where the view does.
     */
    private void showMedia() {
        boolean presentation = isPresentationOn();
        notebookContentView.setMedia(notebookVideoActive, presentation);
        // Alpha 0 hides the editor's text where the video or presentation leaves out the text
        // layer.
        textEditor.setAlpha((notebookVideoActive && LectureNotesPrefs.getExcludeTextLayerInVideo(this))
                || (presentation && LectureNotesPrefs.getExcludeTextLayerInPresentation(this)) ? 0 : 1);
    }

    private CompanionConnection bindCompanion(boolean video) {
        CompanionConnection connection = new CompanionConnection();
        // An unclear result is unbound again; both failures show an error and give null.
        Extensions.BindService result = video ? Extensions.LectureVideos.bindService(this, connection) : Extensions.LecturePresentations.bindService(this, connection);
        if (result == Extensions.BindService.Successful)
            return connection;
        if (result == Extensions.BindService.Unclear)
            unbindService(connection);
        Snack.makeText(this, R.string.general_cannot_start_service_toast, Snack.Type.Error).show();
        return null;
    }

    private CompanionConnection unbindCompanion(CompanionConnection connection) {
        // Returns null, so callers clear their field in one step.
        if (connection != null)
            unbindService(connection);
        return null;
    }

    /**
     * No callbacks are needed; only the binding itself is used.
     */
    private static class CompanionConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    // import ///////////////////////////////////////////////////////////////////////////////////

    /**
     * PDFView counts the PDF's pages, as for the board; choosePDFPage(Uri, int) lets the user
     * choose the one to import.
     */
    private void choosePDFPage(Uri uri) {
        // The count comes back in onActivityResult, and the page choice at the next resume.
        NotebooksBoardActivity.countPDFPages(this, uri, REQUEST_COUNT_PDF_PAGES);
    }

    private void choosePDFPage(Uri uri, int numberOfPages) {
        // No pages means the PDF could not be read.
        if (numberOfPages < 1) {
            Snack.makeText(this, R.string.general_pdfview_problem_toast, Snack.Type.Error).show();
            return;
        }
        // The target layer clamped between 1 and the number of layers, for when the rendered page
        // comes back.
        int targetLayer = Math.min(Math.max(LectureNotesPrefs.getImportSinglePagePDFTargetLayer(this), 1), notebook.getNumberOfLayers());
        int workLayer = LectureNotesPrefs.getImportSinglePagePDFWorkLayer(this);
        customLayerInFocus = targetLayer;
        // The layer to work on afterwards, 0 unless it names an existing layer.
        getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
                .putInt("NotebookContent:layerInFocusAfterImageOrPDFImport", workLayer >= 1 && workLayer <= notebook.getNumberOfLayers() ? workLayer : 0).commit();
        new ChoosePageDialog(this, false, null, numberOfPages, uri);
    }

    /**
     * Draws a picture onto the page in focus, fitted into it, on the given layer; the layer to
     * work on afterwards is taken from NotebookContent:layerInFocusAfterImageOrPDFImport.
     */
    private void importImage(Uri uri, int layer) {
        Bitmap bitmap = null;
        // Any failure to open or decode gives null, reported by the bitmap import.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception | Error e) {
            bitmap = null;
        }
        // The renderer's page file marks a PDF page.
        boolean pdf = "file".equals(uri.getScheme()) && uri.getPath().endsWith(RenderPDFActivity.PDFPageFilename);
        layer = pdf ? prepareLayers(LectureNotesPrefs.getImportSinglePagePDFMinLayers(this), LectureNotesPrefs.getImportSinglePagePDFTargetLayer(this), LectureNotesPrefs.getImportSinglePagePDFWorkLayer(this))
                : prepareLayers(LectureNotesPrefs.getImportImageMinLayers(this), layer, LectureNotesPrefs.getImportImageWorkLayer(this));
        importImage(arrange(bitmap, pdf), layer);
    }

    /**
     * Adds layers up to the number that the import settings ask for (at most three) and notes the
     * layer to work on afterwards; answers the layer to import into, the layer in focus where the
     * settings keep the layers as they are (0).
     */
    private int prepareLayers(int minLayers, int targetLayer, int workLayer) {
        // Adding layers needs the view to let go of the pages; it stops at three or when adding
        // fails.
        if (notebook.getNumberOfLayers() < Math.min(minLayers, 3)) {
            notebookContentView.close(false);
            while (notebook.getNumberOfLayers() < Math.min(minLayers, 3) && notebook.addLayer())
                ;
            notebookContentView.setNotebook(notebook);
        }
        int layers = notebook.getNumberOfLayers();
        getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
                .putInt("NotebookContent:layerInFocusAfterImageOrPDFImport", workLayer >= 1 && workLayer <= layers ? workLayer : 0).commit();
        // Target 2 with three layers gives 2; 0 or 4 gives the layer in focus.
        return targetLayer >= 1 && targetLayer <= layers ? targetLayer : notebook.getLayerInFocus();
    }

    /**
     * A picture as the import settings want it: cropped to what differs from the colour of its
     * margin, and an image also turned by a quarter and scaled within the page.
     */
    private Bitmap arrange(Bitmap bitmap, boolean pdf) {
        // Null stays null.
        if (bitmap == null)
            return null;
        if (pdf ? LectureNotesPrefs.getImportPDFCrop(this) : LectureNotesPrefs.getImportImageCrop(this))
            bitmap = BitmapTools.cropBitmap(bitmap);
        if (pdf)
            return bitmap;
        if (LectureNotesPrefs.getImportImageInitialRotation(this))
            bitmap = BitmapTools.rotateBitmap(bitmap, LectureNotesPrefs.getImportImageInitialCounterClockwiseRotation(this) ? -1 : 1);
        float scale = LectureNotesPrefs.getImportImageInitialScale(this);
        // Scale 1 keeps the picture as it is.
        if (scale == 1.0f)
            return bitmap;
        int width = notebook.getPaperWidth(), height = notebook.getPaperHeight();
        // Fitted, then scaled: a 4000 by 3000 photo on paper 1000 by 1400 fits at 0.25, with scale
        // 0.8 at 0.2, so 800 by 600 centred at (100, 400).
        scale *= Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float scaledWidth = bitmap.getWidth() * scale, scaledHeight = bitmap.getHeight() * scale;
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(page).drawBitmap(bitmap, null, new RectF((width - scaledWidth) / 2, (height - scaledHeight) / 2,
                (width + scaledWidth) / 2, (height + scaledHeight) / 2), bitmapFilterDither);
        // The original is recycled; the page bitmap takes its place.
        bitmap.recycle();
        return page;
    }

    /**
     * The image import entry: the image comes from the gallery or a file manager, from the camera,
     * or from the app that the settings name, or the user chooses between the first two.
     */
    private void chooseImage() {
        // A camera app counts only when the camera source setting names one.
        String cameraApp = LectureNotesPrefs.getImportImageCameraSource(this) == LectureNotesPrefs.ImportImageCameraSource.App ? LectureNotesPrefs.getImportImageCameraApp(this) : "";
        switch (LectureNotesPrefs.getImportImageSource(this)) {
            case Camera:
                takePhoto(cameraApp);
                break;
            case App:
                if (LectureNotesPrefs.getImportImageSourceAppType(this) == LectureNotesPrefs.ImportImageSourceAppType.Camera)
                    takePhoto(LectureNotesPrefs.getImportImageSourceApp(this));
                else
                    pickImage(LectureNotesPrefs.getImportImageSourceApp(this));
                break;
            case Ask:
                View view = getLayoutInflater().inflate(dialogSize == 1 ? R.layout.importimageask_small1layout : dialogSize == 2 ? R.layout.importimageask_small2layout : R.layout.importimageask_layout, null);
                Communication.Builder builder = new Communication.Builder(this);
                builder.setCancelable(true).setView(view)
                        .setPositiveButton(R.string.general_gallery_or_file_manager, (dialog, which) -> pickImage(""))
                        .setNegativeButton(R.string.general_cancel, null);
                // The camera button only with a rear camera.
                if (hasRearCamera)
                    builder.setNeutralButton(R.string.general_camera, (dialog, which) -> takePhoto(cameraApp));
                communicationShown = builder.create();
                communicationShown.setTitle(R.string.general_import_image);
                communicationShown.show();
                break;
            default:
                pickImage("");
                break;
        }
    }

    private void pickImage(String app) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A named app is addressed directly; otherwise a chooser opens.
        if (!app.isEmpty())
            intent.setComponent(ComponentName.unflattenFromString(app));
        // No app able to answer gives an error instead of starting.
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            Snack.makeText(this, R.string.general_image_selection_noapp_toast, Snack.Type.Error).show();
            return;
        }
        startForResult(app.isEmpty() ? Intent.createChooser(intent, getString(R.string.general_select_image)) : intent, REQUEST_PICK_IMAGE);
    }

    private void importImage(Bitmap bitmap, int layer) {
        int page = notebook.getPageInFocus();
        // The layer is clamped between 1 and the number of layers.
        layer = Math.min(Math.max(layer, 1), notebook.getNumberOfLayers());
        if (bitmap == null || !notebookContentView.drawOnPage(page, layer, bitmap, true)) {
            Snack.makeText(this, R.string.notebookcontent_cannot_import_image_toast, Snack.Type.Error).show();
            return;
        }
        bitmap.recycle();
        // The imported layer is shown, then the work layer if one was noted, which also takes the
        // focus.
        notebookContentView.displayLayers(1 << (layer - 1));
        int after = getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt("NotebookContent:layerInFocusAfterImageOrPDFImport", 0);
        if (after >= 1 && after <= notebook.getNumberOfLayers()) {
            notebook.setLayerInFocus(after);
            notebookContentView.displayLayers(1 << (after - 1));
        }
        customLayerInFocus = 0;
        customDisplayedLayers = 0;
        // The noted layer is used once.
        getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt("NotebookContent:layerInFocusAfterImageOrPDFImport", 0).commit();
        notebookContentView.refresh();
        updateMenuItems();
    }

    private void takePhoto(String cameraApp) {
        File file = ExternalStorage.getFile(this, photoFilename);
        if (file == null) {
            Snack.makeText(this, R.string.general_cannot_write_toast, Snack.Type.Error).show();
            return;
        }
        // The old photo is deleted, so that file.exists() after the result holds only for a new
        // one.
        if (file.exists())
            file.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!cameraApp.isEmpty())
            intent.setComponent(ComponentName.unflattenFromString(cameraApp));
        // The camera writes into photo.jpg through a content URI with read and write permission.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(intent, REQUEST_PHOTO);
    }

    /**
     * A photo is kept where the settings ask for it, under a time-stamped name, in the DCIM
     * directory or beside the app's files; else the next photo takes its place.
     */
    private void keepPhoto(File photo) {
        // DCIM when so set; else beside the photo when time stamps are set; else nothing is kept.
        File directory = LectureNotesPrefs.getSaveCameraFilesToDCIM(this) ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                : LectureNotesPrefs.getAddTimeStampToCameraFiles(this) ? photo.getParentFile() : null;
        if (directory == null)
            return;
        File kept = new File(directory, "photo" + StringTools.getPDFFileTimeStamp() + ".jpg");
        // The directory is made if needed.
        directory.mkdirs();
        try (InputStream in = new FileInputStream(photo); FileOutputStream out = new FileOutputStream(kept)) {
            byte[] buffer = new byte[65536];
            // Copied in blocks of 64 KB.
            for (int length; (length = in.read(buffer)) > 0; )
                out.write(buffer, 0, length);
        } catch (Exception | Error e) {
            Snack.makeText(this, getString(R.string.general_cannot_write_file_toast, kept.getName()), Snack.Type.Error).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        switch (requestCode) {
            case REQUEST_PICK_PDF:
                // The PDF is only noted here; onResume counts its pages.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    preferences.edit().putBoolean("NotebookContent:PDFImport", true).putString("NotebookContent:PDFUri", data.getData().toString()).commit();
                }
                break;
            case REQUEST_COUNT_PDF_PAGES:
                // 0 on failure, so the next resume shows the PDF problem.
                pendingPDFPages = resultCode == RESULT_OK ? NotebooksBoardActivity.numberOfPDFPages(data) : 0;
                break;
            case REQUEST_RENDER_PDF:
            case REQUEST_RENDER_PDF_EXTERNAL:
                // A rendered page becomes the pending picture, drawn into the custom layer chosen
                // or the settings' target layer; a cancelled rendering forgets the layer to work
                // on afterwards.
                if (resultCode == RESULT_OK) {
                    File file = ExternalStorage.getFile(this, RenderPDFActivity.PDFPageFilename);
                    if (file != null && file.exists()) {
                        pendingImageUri = Uri.fromFile(file);
                        pendingImageLayer = customLayerInFocus != 0 ? customLayerInFocus : LectureNotesPrefs.getImportSinglePagePDFTargetLayer(this);
                    }
                } else
                    preferences.edit().putInt("NotebookContent:layerInFocusAfterImageOrPDFImport", 0).commit();
                break;
            case REQUEST_PHOTO:
                if (resultCode == RESULT_OK) {
                    File file = ExternalStorage.getFile(this, photoFilename);
                    if (file != null && file.exists()) {
                        // The photo is kept where the settings say before it is imported.
                        keepPhoto(file);
                        pendingImageUri = Uri.fromFile(file);
                        pendingImageLayer = LectureNotesPrefs.getImportImageTargetLayer(this);
                    }
                }
                break;
            case REQUEST_DRAWING_TOOLS:
                // Taken at the next resume by setUpTools.
                chosenCustomDrawingToolId = preferences.getString(JavaScriptDrawingToolActivity.TOOL_ID, "");
                break;
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    pendingImageUri = data.getData();
                    pendingImageLayer = LectureNotesPrefs.getImportImageTargetLayer(this);
                }
                break;
            case REQUEST_EXPORT_PDF:
                if (resultCode == RESULT_OK) {
                    // The exported PDF's path comes back through the preferences.
                    String pdf = preferences.getString("NotebookExportPDF:PDFfile", "");
                    if (!pdf.isEmpty())
                        shareFile(new File(pdf), "application/pdf");
                }
                break;
            default:
                break;
        }
    }
}
