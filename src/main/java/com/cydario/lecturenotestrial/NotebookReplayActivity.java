/*
 * Replays a notebook's audio recordings beside a rendering of its pages: a recordings list, a
 * draggable split handle and a NotebookContentView sit side by side, and the view's remote control
 * is switched on whenever auto-scroll is set and no gesture is running. onCreate inflates the
 * layout and wires the list's tap, long-press and media-key listeners. onResume loads the notebook
 * named in shared preferences, restores the open recording, the modes and the view state, and
 * enables input last; onPause pauses playback, saves that state and closes the view. Touch, key
 * and mouse-wheel handlers pan, pinch, fling and double-tap zoom the content, drag the split, and
 * in search mode look up recordings that drew near a tapped spot. Fades, zoom steps, flings and
 * over-scroll springs run as posted Runnables that compare a captured generation counter with its
 * current value, so incrementing a counter cancels all queued work of that kind.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for its own NotebookContentView (pre-draw and focus changes), for every
 * RecordingAdapter it creates (event gating, status, click and long click) and for each
 * Recording's completion, so list rows, menu items and playback all report back into this one
 * object.
 */
public class NotebookReplayActivity extends Activity implements NotebookContentView.OnPreDrawListener, NotebookContentView.OnPageOrLayerInFocusOrTextLayerChangedListener, RecordingAdapter.OnAcceptEventTalker, RecordingAdapter.OnStatusChangedListener, RecordingAdapter.OnClickListener, RecordingAdapter.OnLongClickListener, Recording.OnCompletionListener {
    private static final String TAG = "LectureNotes";

    private static final String appName = "LectureNotes";
    private static final String appNameToHide = appName +" — ";
    private static final boolean log = false;
    /**
     * Title read in onCreate before any notebook name is appended; onResume rebuilds the shown
     * title from this value each time, so repeated resumes never stack quotes or suffixes onto it.
     */
    private String initialTitle = null;
    private boolean useDarkTheme = false;
    /**
     * Tint applied on API 21 and later to the active trash and share icons built by
     * MenuIconDrawableCache; computed once in onCreate from the theme choice.
     */
    private int activeIconColor = Color.TRANSPARENT;
    /**
     * Selects layout variants: 0 is the standard size, 1 and 2 pick the small1 and small2 layouts,
     * and any other value falls back to the standard layouts wherever it is switched on. onResume
     * compares the old and new values to decide whether the recordings list must be rebuilt.
     */
    private int dialogSize = 0;
    /**
     * Read from shared preferences in onResume; when set, updateScreenMeasures places all three
     * panes directly below the action bar instead of asking the content view for its window
     * location.
     */
    private boolean chromebookDevice = false;

    /**
     * Shared-preference keys for this screen's persisted state. The methods below also spell these
     * same strings out literally, so renaming a key means changing those literals as well as the
     * constant.
     */
    public static final String PATH = "NotebookReplay:path";
    public static final String NAME = "NotebookReplay:name";
    public static final String OPEN_NUMBER = "NotebookReplay:openNumber";
    public static final String OPEN_POSITION = "NotebookReplay:openPosition";
    public static final String OPEN_IS_PAUSED = "NotebookReplay:openIsPaused";
    public static final String FIRST_START_TIME = "NotebookReplay:firstStartTime";
    public static final String LAYOUT_FRACTION = "NotebookReplay:layoutFraction";
    public static final String OFFSET_X = "NotebookReplay:offsetX";
    public static final String OFFSET_Y = "NotebookReplay:offsetY";
    public static final String TUNNEL = "NotebookReplay:tunnel";
    public static final String TRASH_MODE = "NotebookReplay:trashMode";
    public static final String SHARE_MODE = "NotebookReplay:shareMode";
    public static final String SEARCH_MODE = "NotebookReplay:searchMode";
    public static final String AUTO_SCROLL = "NotebookReplay:autoScroll";
    public static final String COMBINE_RECORDINGS = "NotebookReplay:combineRecordings";
    public static final String MARKET = "NotebookReplay:market";

    /**
     * Folder and notebook name, loaded from preferences in onCreate and again in onResume; an
     * empty path means the notebook sits at the top level, which the title and the just-closed
     * entry handle by using the name alone.
     */
    private String path = "";
    /**
     * Recordings in number order: index i holds recording number i + 1, because
     * createNotebookRecordings adds them for 1..n in sequence. Many callers rely on this to turn a
     * recording number into a list index by subtracting one.
     */
    private final ArrayList<Recording> notebookRecordings =  new ArrayList<Recording>();
    private String name = "Notebook";
    /**
     * Loaded in onResume and set back to null at the end of onPause; the delayed runnables test it
     * for null, so effects posted before a pause stop doing anything once the screen is no longer
     * active.
     */
    private Notebook notebook = null;
    /**
     * Display density factor, refreshed in onResume and used to scale touch thresholds, bar hit
     * sizes, fling drag factors, dialog padding, the popup offset and the maximum menu icon shift.
     */
    private float screenDensityScale = 1.0f;

    /**
     * Page-float preferences read in onResume; in the plain Width and Height fits they decide
     * whether a fling may move along both axes or only along the scroll axis of the fit.
     */
    private boolean freeFloatingPages = false;
    private boolean freeFloatingPagesHorizontally = true;
    private boolean freeFloatingPagesVertically = true;
    private boolean freeFloatingPagesPerpendicular = true;
    /**
     * Fractions of a page moved per arrow key press and per mouse-wheel unit. onResume sets both
     * to 1.0, meaning page-wise, unless pages float freely or are not aligned, in which case the
     * preferred step sizes are used.
     */
    private float keyboardKeyStepSize = 0.02f;
    private float mouseWheelStepSize = 0.02f;
    /**
     * Gesture timing and distance limits. onTouchEvent and the key handlers use the same values
     * written as literals (450 ms for double taps, 250 ms for search taps, 10 for the minimum
     * fling velocity, 5 and 0.05 for over-scroll strengths), so changing one of these constants
     * alone does not change behaviour.
     */
    private static final long scrollOrZoomGestureTimeStampMaxDifference = 450; // in milliseconds
    private static final long scrollOrZoomGestureTimeStampMaxDifferenceOneFinger = 450; // in milliseconds
    private static final long scrollOrZoomGestureDownTimeStampMaxDifference = 450; // in milliseconds
    private static final long scrollOrZoomGestureDownTimeStampMaxDifferenceSearch = 250; // in milliseconds
    private static final float scrollOrZoomGestureSignificantlyMoveMinDistance = 10;
    private static final float minVelocity = 10;
    private static final float minOverScrollStrength = 5;
    private static final float significantOverScrollStrength = 0.05f;

    /**
     * Action bar height in pixels, fetched lazily by updateScreenMeasures; zero means not yet
     * known, and onResume and onConfigurationChanged set it back to zero so it is measured again.
     */
    private float actionBarHeight = 0;
    /**
     * Window-coordinate bounds of the recordings list, the split handle and the content view,
     * recomputed by updateScreenMeasures on each touch or generic motion event and used to route a
     * touch to one of the three areas.
     */
    private float screenRecordingsOffsetX = 0, screenRecordingsOffsetY = 0, screenRecordingsWidth = 0, screenRecordingsHeight = 0;
    private final RectF screenRecordingsRectF = new RectF();
    private float screenSplitOffsetX = 0, screenSplitOffsetY = 0, screenSplitWidth = 0, screenSplitHeight = 0;
    private final RectF screenSplitRectF = new RectF();
    private float screenContentOffsetX = 0, screenContentOffsetY = 0;
    /**
     * Offset between activity touch coordinates and content-view coordinates, learned from a
     * matching down event below API 24; while the valid flag is set it replaces the location
     * reported by the view. Cleared on resume and on configuration changes.
     */
    private float screenContentOffsetXDownEvent = 0, screenContentOffsetYDownEvent = 0;
    private boolean screenContentOffsetDownEventValid = false;

    /**
     * Size of the content view and its centre; the centre is the fixed point when the zoomed menu
     * item rescales the offset.
     */
    private float screenContentWidth = 0, screenContentHeight = 0;
    private float screenContentMidX = 0, screenContentMidY = 0;
    private final RectF screenContentRectF = new RectF();

    /**
     * Scaled offset of the content view captured when a pan starts or after each pinch step; each
     * move sets the offset to this base plus the finger's travel since eventX/eventY.
     */
    private float scaledOffsetX = 0, scaledOffsetY = 0;

    /**
     * First pointer's anchor position in content-view coordinates, set on down and after each
     * pinch step; it is also the fixed point for pinch zoom offset corrections.
     */
    private float eventX, eventY;
    /**
     * Second pointer's position at pinch start; together with the first pointer it gives
     * sqrDistance, the squared finger spacing that later moves are compared against.
     */
    private float eventXPrime, eventYPrime;
    private float sqrDistance;

    /**
     * Down state per pointer id, 32 slots; onTouchEvent ignores events whose pointer id falls
     * outside 0..31. The one or two followed pointers are picked from this table on every event.
     */
    private final boolean[] isDownId = new boolean[] { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false };

    /**
     * With the keep-zoom preference on, onResume turns Width or Height fits into their zoomed
     * forms at zoom 1 and keeps the previous zoom here; onPause and the zoomed menu item put it
     * back when the zoom is still exactly 1.
     */
    private boolean keepZoomActive = false;
    private float keepZoomActiveOldZoom = 1.0f;

    /**
     * Whether a double tap animates the zoom in steps or jumps straight to the final zoom; read in
     * onResume.
     */
    private boolean showZoomAnimation = true;
    /**
     * Marks a touch that started on the recordings list, so later events of that pointer keep
     * being classed as list touches even if the finger crosses into the content area.
     */
    private boolean scrollGesture = false;
    private int scrollGestureId = -1;
    /**
     * Set while the split handle is dragged; the recordings' handlers are switched off meanwhile
     * and restored by cleanUpSplitDragging or by the matching up event.
     */
    private boolean splitGesture = false;
    private int splitGestureId = -1;
    /**
     * Set while one or two pointers pan, pinch or drag a bar in the content view; the ids name the
     * pointers followed, -1 meaning none.
     */
    private boolean scrollOrZoomGesture = false;
    private int scrollOrZoomGestureId1 = -1, scrollOrZoomGestureId2 = -1;
    /**
     * Uptime at which the last tap-like content gesture ended, compared against 450 ms to detect
     * the second tap of a double tap; set to 0 after a double tap so a third tap starts afresh.
     */
    private long scrollOrZoomGestureTimeStamp = 0;
    /**
     * Uptime of the latest content down event; the difference field holds the gap to the down
     * before it. A significant move zeroes the stamp and sets the gap to 1000, so a dragged touch
     * never counts as a search tap or a double tap.
     */
    private long scrollOrZoomGestureDownTimeStamp = 0;
    private long scrollOrZoomGestureDownTimeStampDifference = 1000; // in milliseconds
    /**
     * Squared move threshold, recomputed in onResume as (10 × density)²; e.g. density 2 gives 400,
     * so a finger must travel more than 20 px before the gesture stops counting as a tap.
     */
    private float scrollOrZoomGestureSignificantlyMoveSqrtMinDistanceScreenDensityScaled = 100;
    private static final int scrollAndZoomBarMinSize = 16;
    /**
     * Minimum hit size for scroll and zoom bars under a finger, 16 converted with the density in
     * onResume (density 1.5 gives 24 px); stylus and mouse touches pass 0 instead.
     */
    private int scrollAndZoomBarMinSizeScreenDensityScaled = 16;

    /**
     * Zoom limits from preferences; every zoom read from the notebook is clamped to them before it
     * enters a ratio, so a stored zoom outside the range cannot cause a jump.
     */
    private float minZoom, maxZoom;
    /**
     * Clamped zoom at the moment a pinch starts; each move scales this value by the ratio of
     * finger distances rather than compounding on the previous step.
     */
    private float originalZoom;

    /**
     * Filtered, dithered paint used when setAppIcon halves the cover rendering twice and places it
     * on the icon bitmap.
     */
    private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * When set, scroll bars are never faded out, and the scroll-bar hit test runs even while the
     * bars' fade value is zero.
     */
    private boolean permanentlyDisplayScrollBars = false;
    private final Rect scrollBarRect = new Rect();
    private final Rect scrollBarPrimeRect = new Rect();

    /**
     * Which bar a content gesture grabbed at its down event; moves and ups go to bar handling
     * while set. The D fields hold the grab point's distance from the bar's top-left corner so
     * dragging keeps that point under the finger.
     */
    private boolean scrollOnScrollBar = false, scrollOnScrollBarPrime = false;
    private float scrollBarDX = 0, scrollBarDY = 0, scrollBarPrimeDX = 0, scrollBarPrimeDY = 0;
    /**
     * From preferences; the zoom bar is hit-tested only in the zoomed fits when this is on.
     */
    private boolean displayZoomBar = false;
    private final Rect zoomBarRect = new Rect();

    /**
     * Set when a content down lands on the zoom bar; zoomBarDY keeps the grab point's distance
     * from the bar's top.
     */
    private boolean zoomOnZoomBar = false;
    private float zoomBarDY = 0;

    /**
     * Chosen in onCreate from the content view's over-scroll type; the stretch type springs back
     * with BackSpringer, other types fade out in 20 ms steps in retractOrFadeOutOverScroll.
     */
    private boolean overScrollTypeStretch = true;

    /**
     * Created in onResume; before that both are null, so every caller checks for null before using
     * them.
     */
    private Flinger flinger = null;
    private BackSpringer backSpringer = null;
    /**
     * Generation counters for delayed effects. Each scheduled fade or animation records the
     * counter when created and acts only if it still matches when run, so incrementing a counter
     * cancels everything of that kind already queued.
     */
    private long scrollEffectCounter = 0;
    private long overScrollEffectCounter = 0;

    /**
     * Parameters of the double-tap zoom: the fit before the tap, the tapped point in content
     * coordinates and the start and end zoom, read by the animation runnable and by
     * zoomInOrOutFinal.
     */
    private Notebook.PaperFit zoomInOrOutOldPaperFit = Notebook.PaperFit.Width;
    private float zoomInOrOutX = 0, zoomInOrOutY = 0;
    private float zoomInOrOutOldZoom = 1, zoomInOrOutNewZoom = 1;
    private long zoomEffectCounter = 0;

    /**
     * Gate for touch, key, menu and list input; set false in onCreate, at the start of onResume,
     * in onPause and by zoomInOrOut, and set true at the end of onResume and in zoomInOrOutFinal.
     */
    private boolean acceptMotionSelectedAndKeyEvents = false;

    /**
     * Trash and share modes are one-shot: the next list tap acts on that row and clears the mode.
     * Switching any of trash, share or search on through the menu switches the other two off.
     */
    private boolean trashMode = false;
    private boolean shareMode = false;
    private boolean searchMode = false;
    /**
     * Whether remote control of the content view is wanted. Each place that ends a gesture, fling,
     * key or wheel scroll re-enables it only when this is set.
     */
    private boolean autoScroll = true;
    /**
     * When set, onCompletion opens and plays the next recording after one finishes.
     */
    private boolean combineRecordings = false;

    /**
     * Menu items cached in onCreateOptionsMenu; they stay null until then, and menuItemsSet guards
     * every use by list callbacks and lifecycle methods that can run earlier.
     */
    private MenuItem replayItem = null;
    private MenuItem pauseItem = null;
    private MenuItem trashItem = null;
    private MenuItem shareItem = null;
    /**
     * The options menu itself, used to show or hide and enable or disable the fit group as a
     * whole.
     */
    private Menu mainMenu = null;
    private MenuItem fitWidthItem = null, fitHeightItem = null, zoomedItem = null;
    private MenuItem autoScrollItem = null, combineItem = null;
    private MenuItem searchItem = null, searchForPageItem = null;
    private boolean menuItemsSet = false;

    /**
     * Views from the inflated layout, looked up in onCreate. updateScreenMeasures reads them as
     * list, split handle and content from left to right.
     */
    private ListView notebookRecordingsView = null;
    private View notebookSplitView = null;
    private NotebookContentView notebookContentView = null;
    /**
     * Surface view handed to the content view for replay drawing; on API 24 and above it is
     * cleared or drawn into around pauses, starts, resumes and configuration changes.
     */
    private SurfaceView surfaceView = null;
    /**
     * Cleared just before this activity starts a help, about, settings or share screen, so the
     * next onPause clears the surface instead of drawing the notebook into it; onPause sets it
     * back to true.
     */
    private boolean drawOnSurfaceView = true;
    /**
     * Bumped on start, pause, resume and configuration change; the multi-window runnable posted in
     * onResume compares against it, so any later lifecycle step cancels it.
     */
    private long surfaceViewCounter = 0;
    /**
     * Layout weight of the recordings list, with the content view getting 1 minus it; kept between
     * 0.1 and 0.9, changed by dragging the split handle and saved in onPause.
     */
    private float layoutFraction = 0.5f;
    /**
     * Obtained in onResume and recycled in onPause; fed each content-view down, move and final up
     * to compute fling velocity.
     */
    private VelocityTracker velocityTracker = null;
    /**
     * Currently shown PopupMenu or PopupWindow, dismissed in onPause; the launcher popup window is
     * exempt there and stays open across the pause.
     */
    private PopupMenu popupMenuShown = null;
    private PopupWindow popupWindowShown = null;
    private PopupWindow launcherPopupWindow = null;
    /**
     * Cleared when inflation or notebook loading fails, so the finish that follows does not write
     * partial state to preferences in onPause.
     */
    private boolean writeSettingsOnPause = true;
    /**
     * Row flash colour used to acknowledge taps and long presses on list rows.
     */
    private int highlightColor = 0;
    /**
     * Pixels by which menu icons are shifted inside their bitmaps, loaded in onCreateOptionsMenu
     * and refined after the first layout pass.
     */
    private int menuIconShift = 0;
    /**
     * Fifty-entry cache of menu icon drawables keyed by resource id and the shift in effect when
     * built.
     */
    private final MenuIconDrawableCache menuIconDrawableCache = new MenuIconDrawableCache(50);

    /**
     * Lets each RecordingAdapter ask whether input is accepted right now; it returns the same gate
     * this activity uses.
     */
    @Override
    public boolean acceptEvent() {
        return acceptMotionSelectedAndKeyEvents;
    }

    /**
     * Status reported by the adapter: 0 shows the replay item, 1 shows the pause item, and any
     * other value hides both. Ignored until the menu exists.
     */
    @Override
    public void onStatusChanged(int status) {
        if (menuItemsSet) {
            replayItem.setVisible(status == 0);
            pauseItem.setVisible(status == 1);
        }
    }

    /**
     * A click reported by the adapter stops and closes every recording, unless input is gated.
     */
    @Override
    public void onClick() {
        if (!acceptMotionSelectedAndKeyEvents)
            return;

        cleanUpNotebookRecordings();
    }

    /**
     * A long click reported by the adapter opens the comment editor for that recording and its
     * label view.
     */
    @Override
    public void onLongClick(Recording recording, TextView name) {
        if (!acceptMotionSelectedAndKeyEvents)
            return;

        editComment(recording, name);
    }

    /**
     * With combining on, a finished recording hands over to the next. E.g. with 3 recordings,
     * finishing number 2 opens number 3 and plays it from position 0; finishing number 3 wraps to
     * 1 with position -1, which createNotebookRecordings opens without playing, so the chain stops
     * after the last recording.
     */
    @Override
    public void onCompletion(int number) {
        if (combineRecordings && notebook != null) {
            cleanUpNotebookRecordings();
            if (number >= notebook.getNumberOfRecordings())
                number = 1;
            else
                ++number;
            createNotebookRecordings(number, (number == 1 ? -1 : 0), false);
        }
    }

    /**
     * Rebuilds the whole list with fresh Recording objects and a new adapter. openNumber names the
     * recording to open (-1 opens none); openPosition -1 opens it without starting playback;
     * openIsPaused plays, seeks and pauses again. Requires a loaded notebook.
     */
    private void createNotebookRecordings(int openNumber, final int openPosition, boolean openIsPaused) {
        // Both buttons start hidden; the branches below reveal the one that matches the opened
        // recording's state.
        if (menuItemsSet) {
            replayItem.setVisible(false);
            pauseItem.setVisible(false);
        }
        notebookRecordings.clear();

        int numberOfRecordings = notebook.getNumberOfRecordings();
        // Recording numbers are 1-based and run up to the notebook's count; with zero recordings
        // the list ends up empty.
        for (int i = 1; i <= numberOfRecordings; ++i) {
            // Every recording reports its end to onCompletion, which drives the combine-recordings
            // chain.
            Recording recording = new Recording(this, path, name, i, true);
            recording.setOnCompletionListener(this);

            if (i == openNumber) {
                recording.open(true);

                // Only a recording with positive length and a real position is played; play is
                // issued before seekTo and, when paused, pause follows. A zero-length recording
                // only gets the replay item, and a negative duration shows neither button.
                if (recording.getDuration() > 0 && openPosition != -1) {
                    recording.play();
                    recording.seekTo(openPosition);
                    if (openIsPaused) {
                        recording.pause();

                        if (menuItemsSet)
                            replayItem.setVisible(true);
                    }
                    else {
                        if (menuItemsSet)
                            pauseItem.setVisible(true);
                    }
                }
                else if (recording.getDuration() >= 0) {
                    if (menuItemsSet)
                        replayItem.setVisible(true);
                }
            }

            notebookRecordings.add(recording);
        }

        // Row layout follows dialogSize, falling back to the standard layout for unknown values.
        int layout;
        switch (dialogSize) {
            case 0: layout = R.layout.recordingadapter_layout; break;
            case 1: layout = R.layout.recordingadapter_small1layout; break;
            case 2: layout = R.layout.recordingadapter_small2layout; break;
            default: layout = R.layout.recordingadapter_layout; break;
        }
        // This activity is passed for four listener roles; the content view is handed to the
        // adapter as well.
        notebookRecordingsView.setAdapter(new RecordingAdapter(this, layout, notebookRecordings, this, this, this, this, null, notebookContentView));

        // Scrolls the opened recording into the list, converting its 1-based number to a list
        // position.
        if (openNumber != -1)
            notebookRecordingsView.setSelection(openNumber - 1);
    }

    /**
     * Updates an existing list in place, keeping the Recording objects and their open state.
     * onResume uses it when the layout size is unchanged and the saved number is within range, so
     * playback can continue across a pause.
     */
    private void updateNotebookRecordings(int openNumber, final int openPosition, boolean openIsPaused) {
        if (menuItemsSet) {
            replayItem.setVisible(false);
            pauseItem.setVisible(false);
        }

        // openNumber is 1-based; onResume checks that it lies in 1..size before calling.
        if (openNumber != -1) {
            final Recording recording = notebookRecordings.get(openNumber - 1);

            if (recording.getDuration() > 0 && recording.isActive() && openPosition != -1) {
                // In multi-window mode on API 24 and above the recording is left paused even when
                // it was playing before, and only the replay item is shown.
                if (openIsPaused || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode())) {
                    if (!recording.isPaused())
                        recording.pause();

                    if (menuItemsSet)
                        replayItem.setVisible(true);
                }
                else {
                    // The saved state was playing: a recording that is currently paused receives
                    // pause() again, and the pause item is shown afterwards.
                    if (recording.isPaused())
                        recording.pause();

                    if (menuItemsSet)
                        pauseItem.setVisible(true);
                }
            }
            else if (recording.getDuration() >= 0) {
                if (menuItemsSet)
                    replayItem.setVisible(true);
            }
        }

        // The list may wrap the adapter, so the inner adapter is unwrapped before asking it to
        // refresh the rows.
        ListAdapter listAdapter = notebookRecordingsView.getAdapter();
        if (listAdapter instanceof WrapperListAdapter)
            listAdapter = ((WrapperListAdapter) listAdapter).getWrappedAdapter();
        if (listAdapter instanceof BaseAdapter)
            ((BaseAdapter) listAdapter).notifyDataSetChanged();
    }

    /**
     * Stops and closes every recording and resets the rows the list has attached right now; rows
     * scrolled out of view are not touched here. Called before mode switches, activity launches
     * and every reopening.
     */
    private void cleanUpNotebookRecordings() {
        if (menuItemsSet) {
            replayItem.setVisible(false);
            pauseItem.setVisible(false);
        }

        // stop comes before open(false), for every recording whether it was open or not.
        for (Recording recording : notebookRecordings) {
            recording.stop();
            recording.open(false);
        }

        // Reset the rows that are currently shown in the list
        for (int i = 0; i < notebookRecordingsView.getChildCount(); ++i) {
            // Detaches the click handlers that the default list tap attached to name and time, and
            // hides slider and status, so no attached row looks open.
            View view = notebookRecordingsView.getChildAt(i);
            if (view instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) view;
                TextView name = (TextView) linearLayout.findViewById(R.id.recordingadapter_name);
                TextView time = (TextView) linearLayout.findViewById(R.id.recordingadapter_time);
                name.setOnClickListener(null);
                name.setClickable(false);
                name.setOnLongClickListener(null);
                name.setLongClickable(false);
                time.setOnClickListener(null);
                time.setClickable(false);
                time.setOnLongClickListener(null);
                time.setLongClickable(false);
                SeekBar slider = (SeekBar) linearLayout.findViewById(R.id.recordingadapter_slider);
                slider.setVisibility(View.GONE);
                TextView status = (TextView) linearLayout.findViewById(R.id.recordingadapter_status);
                status.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dialog currently on screen; each dialog's buttons and cancel listener set this back to null,
     * and onPause dismisses whatever is left.
     */
    private Communication communicationShown = null;

    /**
     * Opens a dialog that edits a recording's comment; a stored comment replaces the default
     * numbered label in the row. Null arguments are ignored.
     */
    private void editComment(Recording recording, TextView nameView) {
        if (recording == null || nameView == null)
            return;

        // Label used when there is no comment, formatted with the recording number.
        final String defaultNameString = getString(R.string.notebookreplay_recording, recording.getNumber());
        final String nameString = recording.readCommentFromFile();

        // Local class whose constructor builds and shows the dialog; the instance itself is not
        // kept.
        class EditCommentDialog {
            private EditText inputViewComment = null;

            public EditCommentDialog() {
                Communication.Builder builder = new Communication.Builder(NotebookReplayActivity.this);
                builder.setCancelable(true)
                        .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                communicationShown = null;
                                // An empty field stores a null comment, which makes the row fall
                                // back to the default numbered label.
                                String name = inputViewComment.getText().toString();
                                String nameReturn = null;
                                if (!name.isEmpty())
                                    nameReturn = name;
                                recording.writeCommentToFile(nameReturn);
                                // The row label changes immediately to the new comment or the
                                // default label.
                                String newName = (nameReturn == null ? getString(R.string.notebookreplay_recording, recording.getNumber()) : nameReturn);
                                nameView.setText(newName);
                            }
                        })
                        .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                communicationShown = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                communicationShown = null;
                            }
                        });

                Communication dialog = builder.create();

                // The title shows the current comment, or the default label when none is stored.
                String dialogName = (nameString != null ? nameString : defaultNameString);
                dialog.setTitle(dialogName);

                try {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View layout;
                    // The edit layout is picked by dialogSize like the other layouts here.
                    switch (dialogSize) {
                        case 0: layout = inflater.inflate(R.layout.renamerecording_layout, null); break;
                        case 1: layout = inflater.inflate(R.layout.renamerecording_small1layout, null); break;
                        case 2: layout = inflater.inflate(R.layout.renamerecording_small2layout, null); break;
                        default: layout = inflater.inflate(R.layout.renamerecording_layout, null); break;
                    }

                    inputViewComment = (EditText) layout.findViewById(R.id.notebookreplay_renamerecording_name);
                    // Every change to the field is passed to EditableTools.removeSpans after it
                    // happens.
                    inputViewComment.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(final Editable string) {
                            EditableTools.removeSpans(string);
                        }
                    });
                    // The field starts with the current label, cursor at its end, and the default
                    // label as hint, so clearing the field shows what an empty comment becomes.
                    inputViewComment.setText(nameString != null ? nameString : defaultNameString);
                    inputViewComment.setSelection((nameString != null ? nameString : defaultNameString).length());
                    inputViewComment.setHint(defaultNameString);

                    dialog.setView(layout);
                    dialog.showFullScreen(false);
                    // Registered before show so onPause can dismiss it.
                    communicationShown = dialog;
                    dialog.show();
                } catch (InflateException e) {
                    // Inflation and other failures are reported with a snack bar; if even that
                    // fails, the error is swallowed and the activity stays up.
                    try {
                        Snack.makeText(NotebookReplayActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                    } catch (Exception | Error exception) {
                        // Do nothing
                    }
                } catch (Exception | Error e) {
                    try {
                        Snack.makeText(NotebookReplayActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                    } catch (Exception | Error exception) {
                        // Do nothing
                    }
                }
            }
        }

        new EditCommentDialog();
    }

    /**
     * Schedules the fade-out of the page-in-focus marker and the scroll bars one second after a
     * scroll ends. Both runnables capture scrollEffectCounter, so any newer scroll (which
     * increments it) cancels them, and a null notebook stops them after a pause.
     */
    private void fadeOutPageInFocusAndScrollBars() {
        notebookContentView.postDelayed(new Runnable() {
            private final long actionScrollEffectCounter = scrollEffectCounter;
            @Override
            public void run() {
                if (notebook != null && actionScrollEffectCounter == scrollEffectCounter) {
                    notebookContentView.hidePageInFocus();
                    notebookContentView.refreshPageInFocus();
                }
            }
        }, 1000);

        if (!permanentlyDisplayScrollBars) {
            // The scroll bars shrink over nine 20 ms steps and are set to zero on the tenth call;
            // skipped entirely when bars are permanently displayed.
            notebookContentView.postDelayed(new Runnable() {
                private final long actionScrollEffectCounter = scrollEffectCounter;
                private int effectStep = 10;
                private long currentTime = 0;
                @Override
                public void run() {
                    if (notebook != null && actionScrollEffectCounter == scrollEffectCounter) {
                        if (--effectStep > 0) {
                            // The first step uses factor 0.7; later steps raise 0.7 to the elapsed
                            // time in 20 ms units, at least 1, so a late frame catches up. E.g. 60
                            // ms since the last step gives 0.7³ ≈ 0.343.
                            float factor;
                            if (currentTime != 0)
                                factor = FloatMath.pow(0.7f, Math.max((AnimationUtils.currentAnimationTimeMillis() - currentTime) / 20.f, 1.f));
                            else
                                factor = 0.7f;
                            notebookContentView.reduceScrollBars(factor);
                            currentTime = AnimationUtils.currentAnimationTimeMillis();
                            // Reposts itself for the next step after 20 ms.
                            notebookContentView.postDelayed(this, 20);
                        }
                        else
                            notebookContentView.setScrollBars(0);
                        // The view is refreshed after every step, including the final zeroing.
                        notebookContentView.refreshScrollBars();
                    }
                }
            }, 1000);
        }
    }

  /**
   * Same fade as fadeOutPageInFocusAndScrollBars, except that the scroll bars start fading only
   * after two seconds; used after resume, configuration changes and menu fit changes, where the
   * bars are shown on purpose.
   */
  private void fadeOutPageInFocusAndScrollBarsDelayed() {
    notebookContentView.postDelayed(
      new Runnable() {
        private final long actionScrollEffectCounter = scrollEffectCounter;
        @Override
        public void run() {
          if (notebook == null) return;
          if (actionScrollEffectCounter == scrollEffectCounter) {
            notebookContentView.hidePageInFocus();
            notebookContentView.refreshPageInFocus();
          }
        }
      },
      1000
    );

    if (!permanentlyDisplayScrollBars) {
      notebookContentView.postDelayed(
          new Runnable() {
            private final long actionScrollEffectCounter = scrollEffectCounter;
            private final float fadeOutFactor = 0.7f;
            private int effectStep = 10;
            private long currentTime = 0;
            @Override
            public void run() {
              if (notebook == null) return;
              if (actionScrollEffectCounter == scrollEffectCounter) {
                effectStep--;
                if (effectStep > 0) {
                  // Factor computed as in fadeOutPageInFocusAndScrollBars: 0.7 on the first step,
                  // then 0.7 raised to the elapsed time over 20 ms, at least one step.
                  float factor = (currentTime == 0) ? fadeOutFactor : FloatMath.pow(fadeOutFactor, Math.max((AnimationUtils.currentAnimationTimeMillis() - currentTime) / 20f, 1));
                  notebookContentView.reduceScrollBars(factor);
                  currentTime = AnimationUtils.currentAnimationTimeMillis();
                  notebookContentView.postDelayed(this, 20);
                }
                else
                  notebookContentView.setScrollBars(0f);
                notebookContentView.refreshScrollBars();
              }
            }
          },
          2000
      );
    }
  }

  /**
   * Hides the zoom-level display one second later unless zoomEffectCounter has changed in between.
   */
  private void fadeOutZoomLevel() {
    notebookContentView.postDelayed(
        new Runnable() {
          private final long actionZoomEffectCounter = zoomEffectCounter;
          @Override
          public void run() {
            if (notebook == null) return;
            if (actionZoomEffectCounter == zoomEffectCounter) {
              notebookContentView.hideZoomLevel();
              notebookContentView.refreshZoomLevel();
            }
          }
        },
        1000
    );
  }

  /**
   * Ends a visible over-scroll: with the stretch type and a BackSpringer it springs back;
   * otherwise both strengths decay by the 0.7 factor scheme in 20 ms steps and are zeroed on the
   * tenth call. overScrollEffectCounter cancels a fade overtaken by new over-scroll.
   */
  private void retractOrFadeOutOverScroll() {
    if (overScrollTypeStretch && backSpringer != null)
      backSpringer.start();
    else {
      notebookContentView.postDelayed(
          new Runnable() {
            private final long actionOverScrollEffectCounter = overScrollEffectCounter;
            private final float fadeOutFactor = 0.7f;
            private int effectStep = 10;
            private long currentTime = 0;
            @Override
            public void run() {
              if (notebook == null) return;
              if (actionOverScrollEffectCounter == overScrollEffectCounter) {
                effectStep--;
                if (effectStep > 0) {
                  float factor = (currentTime == 0) ? fadeOutFactor : FloatMath.pow(fadeOutFactor, Math.max((AnimationUtils.currentAnimationTimeMillis() - currentTime) / 20f, 1));
                  notebookContentView.reduceOverScrollStrength(factor);
                  notebookContentView.reduceOverScrollStrengthPrime(factor);
                  currentTime = AnimationUtils.currentAnimationTimeMillis();
                  notebookContentView.postDelayed(this, 20);
                }
                else {
                  // The last call zeroes both strengths rather than leaving a small remainder.
                  notebookContentView.setOverScrollStrength(0f);
                  notebookContentView.setOverScrollStrengthPrime(0f);
                }
                notebookContentView.refresh();
              }
            }
          },
          20
      );
    }
  }

  /**
   * Last step of a double-tap zoom. oldZoom is the clamped zoom now on the notebook, possibly
   * partway through the animation, so the offset correction covers only the remaining change. Then
   * remote control, input and the fades are restored.
   */
  private void zoomInOrOutFinal() {
    if (notebook == null) return;
    float oldZoom = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
    // Unzooming from a zoomed fit without keep-zoom switches back to the plain fit and stores the
    // pre-tap zoom, so the next zoom-in returns to it; with keep-zoom the fit stays zoomed and the
    // old zoom is remembered instead.
    switch (zoomInOrOutOldPaperFit) {
      case WidthZoom:
        if (keepZoomActive) {
          notebook.setPaperZoom(zoomInOrOutNewZoom);
          keepZoomActiveOldZoom = zoomInOrOutOldZoom;
        }
        else {
          notebook.setPaperFit(Notebook.PaperFit.Width);
          notebook.setPaperZoom(zoomInOrOutOldZoom);
        }
        break;
      case HeightZoom:
        if (keepZoomActive) {
          notebook.setPaperZoom(zoomInOrOutNewZoom);
          keepZoomActiveOldZoom = zoomInOrOutOldZoom;
        }
        else {
          notebook.setPaperFit(Notebook.PaperFit.Height);
          notebook.setPaperZoom(zoomInOrOutOldZoom);
        }
        break;
      // From a plain fit the touch handler has already switched to the zoomed fit, so only the
      // target zoom is set here.
      case Height:
        notebook.setPaperZoom(zoomInOrOutNewZoom);
        break;
      default:
        notebook.setPaperZoom(zoomInOrOutNewZoom);
        break;
    }
    // Keeps the tapped point fixed on screen: each scaled offset grows by (new/old − 1) times the
    // point. E.g. old 1, new 2, tap at x = 100 moves the scaled offset by +100.
    float factor = zoomInOrOutNewZoom / oldZoom - 1f;
    notebookContentView.setScaledOffset(
        notebookContentView.getScaledOffsetX() + factor * zoomInOrOutX,
        notebookContentView.getScaledOffsetY() + factor * zoomInOrOutY
    );
    if (autoScroll)
      notebookContentView.enableRemoteControl();
    notebookContentView.refresh();
    // Input was gated by zoomInOrOut and is released here, whichever path led to this method.
    acceptMotionSelectedAndKeyEvents = true;
    scrollEffectCounter++;
    fadeOutPageInFocusAndScrollBars();
    zoomEffectCounter++;
    fadeOutZoomLevel();
  }

  private void zoomInOrOut() {
    // Input and remote control stay off for the whole animation; both counters are bumped so older
    // fades and zoom animations stop.
    acceptMotionSelectedAndKeyEvents = false;
    notebookContentView.disableRemoteControl();
    scrollEffectCounter++;
    zoomEffectCounter++;
    if (showZoomAnimation) {
      notebookContentView.post(
        new Runnable() {
          private final long actionZoomEffectCounter = zoomEffectCounter;
          // Animation plan: the step count grows with the size of the zoom ratio and is capped at
          // 10, and a ratio of 1 gives no steps. With s steps each one multiplies the zoom by
          // ratio^(1/s).
          private final float zoomInOrOutZoomRatio = zoomInOrOutNewZoom / zoomInOrOutOldZoom;
          // number of animation steps grows with the zoom ratio, at most 10
          private final int zoomInOrOutSteps = (zoomInOrOutZoomRatio != 1f) ? Math.min(10, (int) (Math.abs(FloatMath.log(zoomInOrOutZoomRatio)) / 0.0434294f)) : 0;
          // A zero step count leaves the factor at 1, and the first run then goes straight to
          // zoomInOrOutFinal.
          private final float zoomInOrOutZoomFactor = (zoomInOrOutSteps != 0f) ? FloatMath.pow(zoomInOrOutZoomRatio, 1f / zoomInOrOutSteps) : 1f;
          private int zoomInOrOutStep = zoomInOrOutSteps;
          private float newZoom = zoomInOrOutOldZoom;
          @Override
          public void run() {
            if (notebook == null) return;
            // A changed zoomEffectCounter ends the animation early, still through
            // zoomInOrOutFinal, so input is re-enabled on that path as well.
            if (actionZoomEffectCounter == zoomEffectCounter) {
              notebookContentView.showPageInFocus();
              notebookContentView.showZoomLevel();
              // With s steps, s − 1 intermediate zooms run before the final one. E.g. s = 4 and
              // ratio 2: three steps of about 1.189 reach about 1.68, then zoomInOrOutFinal sets
              // exactly 2.
              zoomInOrOutStep--;
              if (zoomInOrOutStep > 0) {
                float oldZoom = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
                newZoom *= zoomInOrOutZoomFactor;
                notebook.setPaperZoom(newZoom);
                // Each step corrects the offset around the tapped point, as zoomInOrOutFinal does.
                float factor = newZoom / oldZoom - 1f;
                notebookContentView.setScaledOffset(
                    notebookContentView.getScaledOffsetX() + factor * zoomInOrOutX,
                    notebookContentView.getScaledOffsetY() + factor * zoomInOrOutY
                );
                notebookContentView.refresh();
                // Reposts itself without delay for the next step.
                notebookContentView.post(this);
              }
              else
                zoomInOrOutFinal();
            }
            else
              zoomInOrOutFinal();
          }
        }
      );
    }
    else {
      // Without animation the indicators are shown and the zoom jumps straight to its final value.
      notebookContentView.showPageInFocus();
      notebookContentView.showZoomLevel();
      zoomInOrOutFinal();
    }
  }

  /**
   * Runs before the content view's next draw after registration in onResume or
   * onConfigurationChanged: applies the offset saved in preferences, then unregisters itself so
   * later draws keep the user's scrolling.
   */
  @Override
  public void onPreDraw() {
    float x = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
        .getFloat("NotebookReplay:offsetX", 0f);
    float y = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
        .getFloat("NotebookReplay:offsetY", 0f);
    notebookContentView.setOffset(x, y);
    notebookContentView.setOnPreDrawListener(null);
  }

  /**
   * Called when the page or layer in focus changes. Refreshes the fit group, its check marks and
   * the search items for the current notebook, titles the page search with the focused page
   * number, and returns false while the menu or the notebook is missing.
   */
  @Override
  public boolean onPageOrLayerInFocusOrTextLayerChanged(int pageNumberInFocus, int layerNumberInFocus, int textLayerNumberInFocus) {
    if (!menuItemsSet) return false;
    if (notebook != null) {
      // A notebook without pages hides the fit and search items entirely.
      if (notebook.hasAtLeastOnePage()) {
        mainMenu.setGroupVisible(R.id.notebookreplay_fit, true);
        mainMenu.setGroupEnabled(R.id.notebookreplay_fit, true);
        fitWidthItem.setVisible(true).setEnabled(true);
        fitHeightItem.setVisible(true).setEnabled(true);
        zoomedItem.setVisible(true).setEnabled(true);
        // Check marks mirror the paper fit: the zoomed variants tick the zoomed item as well.
        switch (notebook.getPaperFit()) {
          case WidthZoom:
            fitWidthItem.setChecked(true);
            zoomedItem.setChecked(true);
            break;
          case Height:
            fitHeightItem.setChecked(true);
            zoomedItem.setChecked(false);
            break;
          case HeightZoom:
            fitHeightItem.setChecked(true);
            zoomedItem.setChecked(true);
            break;
          default:
            fitWidthItem.setChecked(true);
            zoomedItem.setChecked(false);
            break;
        }
        searchForPageItem.setTitle(getString(R.string.notebookreplay_search_recordings_for_page_label, pageNumberInFocus));
        // Search items need at least one recording.
        boolean hasRecordings = notebook.getNumberOfRecordings() > 0;
        searchItem.setVisible(hasRecordings).setEnabled(hasRecordings);
        searchForPageItem.setVisible(hasRecordings).setEnabled(hasRecordings);
      }
      else {
        mainMenu.setGroupVisible(R.id.notebookreplay_fit, false);
        mainMenu.setGroupEnabled(R.id.notebookreplay_fit, false);
        fitWidthItem.setVisible(false).setEnabled(false);
        fitHeightItem.setVisible(false).setEnabled(false);
        zoomedItem.setVisible(false).setEnabled(false);
        searchItem.setVisible(false).setEnabled(false);
        searchForPageItem.setVisible(false).setEnabled(false);
      }
      return true;
    }
    else
      return false;
  }

  /**
   * Builds the action-bar icon from the notebook cover. Image covers with plain icons reuse an
   * icon file the notebook stores; otherwise the cover view is rendered, scaled down and centred
   * on a launcher-sized bitmap. Any exception or error falls back to the plain launcher icon d0.
   */
  private void setAppIcon() {
    // Below API 14 the icon is left as it is.
    if (Build.VERSION.SDK_INT < 14) return;
    Drawable d0 = LectureNotes.getDrawable(this, R.mipmap.ic_launcher3);
    try {
      // The four image cover styles with plain icons first try the stored icon file; a null result
      // means it must be drawn.
      boolean useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);
      Bitmap bitmap = null;
      if (!useElaborateIcons && (
          notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphic ||
          notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
          notebook.getCoverStyle() == Notebook.CoverStyle.Image ||
          notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithoutLabel
          ))
        bitmap = notebook.readIconBitmapFromFile();
      if (bitmap == null) {
        View v = null;
        // Render height: 280 for the plain cover view, 200 for the elaborate one; the width is 200
        // either way.
        int h = 280;
        if (useElaborateIcons) {
          BitmapCoverWithNameView b = new BitmapCoverWithNameView(this, 1f, 0f);
          v = b;
          b.setNotebook(notebook);
          b.doNotDrawBackground();
          h = 200;
        }
        else {
          NotebookCoverView c = new NotebookCoverView(this);
          v = c;
          c.setNotebook(notebook);
          c.doNotDrawBackground();
          c.doNotDrawNumberOfPages();
          c.setTextSize(1f);
        }
        // The view is not attached to any window, so it gets layout parameters and is laid out by
        // hand before drawing into the bitmap, then destroyed.
        v.setLayoutParams(new ViewGroup.LayoutParams(200, h));
        v.layout(0, 0, 200, h);
        Bitmap b0 = Bitmap.createBitmap(200, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b0));
        if (useElaborateIcons) {
          ((BitmapCoverWithNameView) v).destroy();
        }
        else {
          ((NotebookCoverView) v).destroy();
        }
        // Downscaled in two halvings, 200 → 100 → 50 pixels wide, each with the filtering paint;
        // each intermediate bitmap is recycled once copied.
        Bitmap b1 = Bitmap.createBitmap(100, h / 2, Bitmap.Config.ARGB_8888);
        Canvas c1 = new Canvas(b1);
        Rect r0 = new Rect(0, 0, 200, h);
        Rect r1 = new Rect(0, 0, 100, h / 2);
        c1.drawBitmap(b0, r0, r1, bitmapFilterDither);
        b0.recycle();
        Bitmap b2 = Bitmap.createBitmap(50, h / 4, Bitmap.Config.ARGB_8888);
        Canvas c2 = new Canvas(b2);
        r0.set(0, 0, 100, h / 2);
        r1.set(0, 0, 50, h / 4);
        c2.drawBitmap(b1, r0, r1, bitmapFilterDither);
        b1.recycle();
        // The icon keeps the cover's aspect ratio at full launcher height: its width is ih × 200 /
        // h and w3 is each side margin. E.g. a 48 × 48 launcher icon with h = 280: 48/280 × 200 ≈
        // 34 px wide, w2 = 14, w3 = 7, drawn into x 7..41.
        int w = d0.getIntrinsicWidth();
        int ih = d0.getIntrinsicHeight();
        r0.set(0, 0, 50, h / 4);
        int w2 = w - (int) ((float) ih / h * 200);
        int w3 = w2 / 2;
        r1.set(w3, 0, w - w3, ih);
        bitmap = Bitmap.createBitmap(w, ih, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(b2, r0, r1, bitmapFilterDither);
        b2.recycle();
        // Image covers store the result for next time; other covers get the launcher badge drawn
        // on top instead.
        if (!useElaborateIcons && (
          notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphic ||
            notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
            notebook.getCoverStyle() == Notebook.CoverStyle.Image ||
            notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithoutLabel
          ))
          notebook.writeIconBitmapToFile(bitmap);
        else {
          // Badge variant depends on whether the cover colour is very dark; the elaborate icon
          // gets a badge at 80% size placed differently from the plain one at 90%.
          Drawable d1 = LectureNotes.getDrawable(this, ColorTools.isColorVeryDark(notebook.getCoverColor()) ? R.mipmap.ic_launcher5 : R.mipmap.ic_launcher4);
          if (useElaborateIcons) {
            d1.setBounds(0, 0, (int) (d1.getIntrinsicWidth() * 0.8f), (int) (d1.getIntrinsicHeight() * 0.8f));
            c.translate(d1.getIntrinsicWidth() * 0.01f, d1.getIntrinsicHeight() * 0.13f);
          }
          else {
            d1.setBounds(0, 0, (int) (d1.getIntrinsicWidth() * 0.9f), (int) (d1.getIntrinsicHeight() * 0.9f));
            c.translate(d1.getIntrinsicWidth() * 0.05f, d1.getIntrinsicHeight() * 0.08f);
          }
          d1.draw(c);
        }
      }
      // The finished bitmap, read or drawn, becomes the action-bar icon.
      BitmapDrawable iconDrawable = new BitmapDrawable(getResources(), bitmap);
      getActionBar().setIcon(iconDrawable);
    }
    catch(Exception e) {
      getActionBar().setIcon(d0);
    }
    catch(Error e) {
      getActionBar().setIcon(d0);
    }
  }

  /**
   * Sets an icon from the cache; only the active trash and share icons are requested with the
   * compound flag, which tints them on API 21 and later. Returns the item for chaining.
   */
  private MenuItem setMenuIcon(MenuItem item, int resId) {
    item.setIcon(menuIconDrawableCache.getDrawable(resId, (resId == R.drawable.ic_menu_trash_active || resId == R.drawable.ic_menu_share_active)));
    return item;
  }

  /**
   * Re-wraps each item's bitmap icon: a shifted drawable when menuIconShift is positive, a plain
   * one otherwise. Icons that are not bitmap drawables are left alone.
   */
  private void updateMenuIcons(MenuItem[] items) {
    Resources res = getResources();
    for (MenuItem item: items) {
      Drawable itemIcon = item.getIcon();
      if (itemIcon instanceof BitmapDrawable) {
        Bitmap itemIconBitmap = ((BitmapDrawable) itemIcon).getBitmap();
        if (menuIconShift > 0)
          item.setIcon(new ShiftBitmapDrawable(res, itemIconBitmap, menuIconShift));
        else
          item.setIcon(new BitmapDrawable(res, itemIconBitmap));
      }
    }
  }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the layout for dialogSize, applies theme, orientation and window flags, sets
        // the title, and wires the list's tap, long-press and key listeners. Loading the notebook
        // is left to onResume.
        super.onCreate(savedInstanceState);
        // Settings may be written on pause unless a failure below clears this.
        writeSettingsOnPause = true;
        acceptMotionSelectedAndKeyEvents = false;

        this.useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
        // The theme must be set before the layout is inflated.
        if (useDarkTheme) setTheme(R.style.Theme_Holo_Dark_Black);
        activeIconColor = LectureNotes.getActiveIconColor(this, useDarkTheme);

        this.dialogSize = LectureNotesPrefs.getDialogSize(this);
        try {
            // The default label falls through to case 0, so unknown sizes use the standard layout.
            switch (dialogSize) {
                default:
                case 0:
                    setContentView(R.layout.notebookreplay_layout);
                    break;
                case 1:
                    setContentView(R.layout.notebookreplay_small1layout);
                    break;
                case 2:
                    setContentView(R.layout.notebookreplay_small2layout);
                    break;
            }
        } catch (InflateException e) {
            // Any inflation failure shows an error, stops onPause from writing settings, and
            // finishes.
            try {Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();} catch (Exception ee) {} catch (Error ee) {}
            writeSettingsOnPause = false;
            finish();
            return;
        } catch (Exception e) {
            try {Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();} catch (Exception ee) {} catch (Error ee) {}
            writeSettingsOnPause = false;
            finish();
            return;
        } catch (Error e) {
            try {Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();} catch (Exception ee) {} catch (Error ee) {}
            writeSettingsOnPause = false;
            finish();
            return;
        }

        switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
            case Portrait:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case ReversePortrait:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Landscape:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case ReverseLandscape:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }

        // The notebook's folder and name are read from shared preferences.
        path = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebookReplay:path", path);
        name = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebookReplay:name", name);
        // The untouched title is kept for onResume, which rebuilds the title from it.
        initialTitle =  getTitle().toString();
        // With the hide-app-name setting the app-name prefix and its em dash are removed;
        // otherwise a trial marker is added after the app name.
        String trialTitle = LectureNotesPrefs.getHideAppName(this)?initialTitle.replace("LectureNotes \u2014 ",""):initialTitle.replace("LectureNotes","LectureNotes (Trial Version)");
        // Appends the quoted notebook name, prefixed with its folder unless folder paths are
        // hidden or the path is empty.
        setTitle(trialTitle + getString(R.string.general_leftquote) + (LectureNotesPrefs.getHideFolderPath(this)||path.isEmpty()?name:path+File.separator+name) + getString(R.string.general_rightquote));

        if (LectureNotesPrefs.getKeepScreenOn(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // API 27 and later have setShowWhenLocked; older versions use the window flags.
        if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(true);
            } else {
                // for compatibility reasons
                //noinspection deprecation
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }

        if (Build.VERSION.SDK_INT >= 14) getActionBar().setHomeButtonEnabled(true);

        notebookRecordingsView = (ListView)findViewById(R.id.notebookreplay_notebook_recordings_view);
        notebookSplitView = findViewById(R.id.notebookreplay_notebook_split_view);
        notebookContentView = (NotebookContentView)findViewById(R.id.notebookreplay_notebook_content_view);
        surfaceView = (SurfaceView)findViewById(R.id.notebookreplay_surface_view);
        // The surface view is handed to the content view for replay drawing.
        notebookContentView.setSurfaceViewForReplay(surfaceView);
        // The over-scroll style is fixed here for the activity's lifetime.
        overScrollTypeStretch = notebookContentView.getOverScrollType() == NotebookContentView.OverScrollType.Stretch;
        // Remote control stays off until onResume turns it on.
        notebookContentView.disableRemoteControl();
        // Row tap handling. In trash mode it asks to delete the recording, in share mode it shares
        // the audio file, and otherwise it opens the recording, or only closes it if it was
        // already open.
        notebookRecordingsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int iPos, long id) {
                if (!acceptMotionSelectedAndKeyEvents) return;
                if (!(view instanceof LinearLayout)) return;
                final LinearLayout li = (LinearLayout) view;
                final Drawable liBackground = li.getBackground();
                // Position clamped to 0..size − 1 before indexing notebookRecordings.
                iPos = Math.min(Math.max(iPos, 0), notebookRecordings.size()-1);
                final Recording recording = notebookRecordings.get(iPos);
                if (trashMode) {
                    // The mode ends on this tap whatever the dialog's outcome; the row flashes for
                    // two seconds.
                    trashMode = false;
                    if (menuItemsSet) setMenuIcon(trashItem, useDarkTheme?R.drawable.ic_menu_trash_dark:R.drawable.ic_menu_trash);
                    Snack.cancel(Snack.Type.Info);
                    li.setBackgroundColor(highlightColor);
                    li.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= 16) {
                                li.setBackground(liBackground);
                            } else {
                                li.setBackgroundDrawable(liBackground);
                            }
                        }
                    }, 2000);
                    // The confirmation names the recording by its comment if it has one.
                    String title = getString(R.string.notebookreplay_recording,recording.getNumber());
                    String comment = recording.readCommentFromFile();
                    Communication.Builder builder = new Communication.Builder(NotebookReplayActivity.this);
                    builder.setMessage(getString(R.string.general_delete_recording_message,comment!=null?comment:title))
                        .setCancelable(true)
                        .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                communicationShown = null;
                                if (notebook != null) notebook.deleteRecording(recording.getNumber());
                                int size = notebookRecordings.size();
                                // The scroll position is captured as first visible position plus
                                // its top edge minus the list padding, so the list can be rebuilt
                                // and put back where it was.
                                int index = notebookRecordingsView.getFirstVisiblePosition();
                                int top = notebookRecordingsView.getChildAt(0)!=null?notebookRecordingsView.getChildAt(0).getTop():0;
                                top -= notebookRecordingsView.getPaddingTop();
                                // Rebuilding with -1 opens nothing and resets every row.
                                createNotebookRecordings(-1, -1, false);
                                // size is the count taken before the rebuild; a first visible
                                // position beyond it falls back to the last row.
                                if (size > 0) {
                                    if (index < size) {
                                        notebookRecordingsView.setSelectionFromTop(index, top);
                                    } else {
                                        notebookRecordingsView.setSelection(Math.max(size-1,0));
                                    }
                                }
                                if (menuItemsSet && size == 0) {
                                    setMenuIcon(trashItem, useDarkTheme?R.drawable.ic_menu_trash_disabled_dark:R.drawable.ic_menu_trash_disabled).setEnabled(false);
                                    setMenuIcon(shareItem, useDarkTheme?R.drawable.ic_menu_share_disabled_dark:R.drawable.ic_menu_share_disabled).setEnabled(false);
                                    searchItem.setVisible(false).setEnabled(false);
                                    searchForPageItem.setVisible(false).setEnabled(false);
                                }
                            }
                        })
                        .setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                communicationShown = null;
                                // Declining or cancelling also rebuilds the list with nothing open
                                // and restores the same scroll position.
                                int size = notebookRecordings.size();
                                int index = notebookRecordingsView.getFirstVisiblePosition();
                                int top = notebookRecordingsView.getChildAt(0)!=null?notebookRecordingsView.getChildAt(0).getTop():0;
                                top -= notebookRecordingsView.getPaddingTop();
                                createNotebookRecordings(-1, -1, false);
                                if (size > 0) {
                                    if (index < size) {
                                        notebookRecordingsView.setSelectionFromTop(index, top);
                                    } else {
                                        notebookRecordingsView.setSelection(Math.max(size-1,0));
                                    }
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                communicationShown = null;
                                int size = notebookRecordings.size();
                                int index = notebookRecordingsView.getFirstVisiblePosition();
                                int top = notebookRecordingsView.getChildAt(0)!=null?notebookRecordingsView.getChildAt(0).getTop():0;
                                top -= notebookRecordingsView.getPaddingTop();
                                createNotebookRecordings(-1, -1, false);
                                if (size > 0) {
                                    if (index < size) {
                                        notebookRecordingsView.setSelectionFromTop(index, top);
                                    } else {
                                        notebookRecordingsView.setSelection(Math.max(size-1,0));
                                    }
                                }
                            }
                        });
                    Communication communication = builder.create();
                    communication.setTitle(R.string.notebookreplay_delete_recording_title);
                    communication.setIcon(useDarkTheme?R.drawable.ic_dialog_question_dark:R.drawable.ic_dialog_question);
                    // Registered so onPause can dismiss it.
                    communicationShown = communication;
                    communication.show();
                } else if (shareMode) {
                    // Share mode likewise ends on this tap, and the row flashes for two seconds.
                    shareMode = false;
                    if (menuItemsSet) setMenuIcon(shareItem, useDarkTheme?R.drawable.ic_menu_share_dark:R.drawable.ic_menu_share);
                    Snack.cancel(Snack.Type.Info);
                    li.setBackgroundColor(highlightColor);
                    li.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= 16) {
                                li.setBackground(liBackground);
                            } else {
                                li.setBackgroundDrawable(liBackground);
                            }
                        }
                    }, 2000);
                    if (notebook != null) {
                        File audiofile = notebook.getRecordingAudioFile(recording.getNumber());
                        if (audiofile != null && audiofile.exists()) {
                            // The recording's audio file goes out as a send intent with a content
                            // URI from FileProvider.getUriForFile, offered through a chooser.
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("audio/3gp");
                            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(NotebookReplayActivity.this,audiofile));

                            if (getPackageManager().resolveActivity(i, 0x10000) != null) {
                                // Leaving for the chooser: the next onPause clears the surface
                                // rather than drawing into it.
                                drawOnSurfaceView = false;
                                try {
                                    startActivity(Intent.createChooser(i, getString(R.string.notebookreplay_share_recording_title)));
                                } catch (ActivityNotFoundException e) {
                                    Snack.makeText(NotebookReplayActivity.this, R.string.notebookreplay_share_recording_abort_toast, Snack.Type.Error).show();
                                } catch (Exception e) {
                                    Snack.makeText(NotebookReplayActivity.this, R.string.notebookreplay_share_recording_abort_toast, Snack.Type.Error).show();
                                } catch (Error e) {
                                    Snack.makeText(NotebookReplayActivity.this, R.string.notebookreplay_share_recording_abort_toast, Snack.Type.Error).show();
                                }
                            } else {
                                // No app can take the intent: the row loses its highlight at once
                                // and an error dialog explains it.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    li.setBackground(liBackground);
                                } else {
                                    li.setBackgroundDrawable(liBackground);
                                }
                                Communication.Builder builder = new Communication.Builder(NotebookReplayActivity.this);
                                builder.setMessage(R.string.notebookreplay_share_recording_noapp_message)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                communicationShown = null;
                                            }
                                        });
                                Communication communication = builder.create();
                                communication.setTitle(R.string.notebookreplay_share_recording_noapp_title);
                                communication.setIcon(R.drawable.ic_dialog_error_active);
                                communicationShown = communication;
                                communication.show();
                            }
                        }
                    }
                } else {
                    if (notebook != null) {
                        // Read before cleanUpNotebookRecordings, which closes every recording.
                        boolean isOpen = recording.isOpen();
                        cleanUpNotebookRecordings();
                        // Tapping the open recording only closes it; tapping another one closes
                        // all and opens this one.
                        if (!isOpen) {
                            recording.open(true);
                            // The drop in pages counted before and after validatePages is reported
                            // as missing pages, e.g. 12 before and 10 after gives 2 and the plural
                            // message; the checked data is then written back.
                            int nr = recording.getNumberOfPagesInRemoteControls();
                            if (recording.validatePages(notebook)) {
                                int diff = nr - recording.getNumberOfPagesInRemoteControls();
                                if (diff > 0) {
                                    Snack.makeText(NotebookReplayActivity.this, diff==1?R.string.notebookreplay_page_missing_toast:R.string.notebookreplay_pages_missing_toast).show();
                                }
                                recording.writeRemoteControlFile();
                            }
                            int millis = recording.getDuration();
                            // A non-negative duration shows the row's controls: name and time
                            // close the recording on tap with a 50 ms flash, and edit its comment
                            // on long press with a 400 ms flash.
                            if (millis >= 0) {
                                final TextView name = (TextView)li.findViewById(R.id.recordingadapter_name);
                                TextView time = (TextView)li.findViewById(R.id.recordingadapter_time);
                                name.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        li.setBackgroundColor(highlightColor);
                                        li.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Build.VERSION.SDK_INT >= 16) {
                                                    li.setBackground(liBackground);
                                                } else {
                                                    li.setBackgroundDrawable(liBackground);
                                                }
                                            }
                                        }, 50);
                                        cleanUpNotebookRecordings();
                                    }
                                });
                                name.setClickable(true);
                                name.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        li.setBackgroundColor(highlightColor);
                                        li.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Build.VERSION.SDK_INT >= 16) {
                                                    li.setBackground(liBackground);
                                                } else {
                                                    li.setBackgroundDrawable(liBackground);
                                                }
                                            }
                                        }, 400);
                                        editComment(recording, name);
                                        return true;
                                    }
                                });
                                name.setLongClickable(true);
                                time.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        li.setBackgroundColor(highlightColor);
                                        li.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Build.VERSION.SDK_INT >= 16) {
                                                    li.setBackground(liBackground);
                                                } else {
                                                    li.setBackgroundDrawable(liBackground);
                                                }
                                            }
                                        }, 50);
                                        cleanUpNotebookRecordings();
                                    }
                                });
                                time.setClickable(true);
                                time.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        li.setBackgroundColor(highlightColor);
                                        li.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Build.VERSION.SDK_INT >= 16) {
                                                    li.setBackground(liBackground);
                                                } else {
                                                    li.setBackgroundDrawable(liBackground);
                                                }
                                            }
                                        }, 400);
                                        editComment(recording, name);
                                        return true;
                                    }
                                });
                                time.setLongClickable(true);
                                // The slider and status appear only on the open row; the others
                                // keep them hidden.
                                SeekBar sb = (SeekBar)li.findViewById(R.id.recordingadapter_slider);
                                sb.setVisibility(View.VISIBLE);
                                sb.setProgress(0);
                                TextView status = (TextView)li.findViewById(R.id.recordingadapter_status);
                                status.setVisibility(View.VISIBLE);
                                status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme?R.drawable.ic_menu_replay_dark:R.drawable.ic_menu_replay,0,0,0);
                                // Status shows 0:00 over the length rounded to whole seconds; e.g.
                                // 61 499 ms gives (61 499 + 499) / 1000 = 61 s, shown as 1:01.
                                status.setText(String.format(Locale.ENGLISH, "0:00/%d:%02d",(millis+499)/1000/60,(millis+499)/1000%60));
                                if (menuItemsSet) replayItem.setVisible(true);
                            } else {
                                // A negative duration shows only the status view, without slider
                                // or controls.
                                TextView status = (TextView)li.findViewById(R.id.recordingadapter_status);
                                status.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
        // Long press edits the comment; it reports the event consumed even when input is gated, so
        // no tap follows it.
        notebookRecordingsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int iPos, long id) {
                if (!acceptMotionSelectedAndKeyEvents) return true;
                if (!(view instanceof LinearLayout)) return true;
                LinearLayout li = (LinearLayout) view;
                iPos = Math.min(Math.max(iPos, 0), notebookRecordings.size()-1);
                Recording recording = notebookRecordings.get(iPos);
                TextView name = (TextView)li.findViewById(R.id.recordingadapter_name);
                editComment(recording, name);
                return true;
            }
        });
        // Media keys while the list has focus, handled like onKeyDown: play/pause-type keys act on
        // the open recording; with none open, play-type keys start the first one from the
        // beginning. Non-media keys return false so they reach other handlers.
        notebookRecordingsView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (!acceptMotionSelectedAndKeyEvents) return false;
                if (notebook == null) return false;
                if (notebookContentView == null) return false;
                if (notebookContentView.isNotReady()) return false;
                boolean down = event.getAction()==KeyEvent.ACTION_DOWN;
                // Space, headset hook and the media play, pause, play/pause and stop keys.
                boolean mediaKey = keyCode==KeyEvent.KEYCODE_SPACE||keyCode==KeyEvent.KEYCODE_HEADSETHOOK||keyCode==KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE||keyCode==KeyEvent.KEYCODE_MEDIA_STOP||keyCode==KeyEvent.KEYCODE_MEDIA_PLAY||keyCode==KeyEvent.KEYCODE_MEDIA_PAUSE;
                if (!mediaKey) return false;
                // Only key-down acts; the matching key-up is consumed by the final return.
                if (down) {
                    int nr = -1;
                    int millis = -1;
                    boolean active = false;
                    boolean paused = false;
                    // the last open recording counts
                    for (Recording recording : notebookRecordings) {
                        if (recording.isOpen()) {
                            nr = recording.getNumber();
                            millis = recording.getDuration();
                            active = recording.isActive();
                            paused = recording.isActive() && recording.isPaused();
                        }
                    }
                    if (nr != -1) {
                        if (millis >= 0) {
                            boolean doSomething = false;
                            // Play/pause-type keys always act; stop and pause act only while
                            // playing; play acts only when not active or paused.
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_SPACE:
                                case KeyEvent.KEYCODE_HEADSETHOOK:
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                    doSomething = true;
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_STOP:
                                    doSomething = active&&!paused;
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                    doSomething = !active||paused;
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                    doSomething = active&&!paused;
                                    break;
                            }
                            if (doSomething) {
                                boolean found = false;
                                // scroll the open recording into view and toggle its replay
                                for (int i=0;i<notebookRecordingsView.getChildCount();i++) {
                                    View li = notebookRecordingsView.getChildAt(i);
                                    if (li instanceof LinearLayout) {
                                        TextView status = (TextView) (((LinearLayout) li).findViewById(R.id.recordingadapter_status));
                                        // The row with a visible status view is the open one,
                                        // since cleanUpNotebookRecordings hides status on the
                                        // other attached rows. The first such row ends the search
                                        // even when no part of it is on screen.
                                        if (status.getVisibility() == View.VISIBLE) {
                                            Rect rect = new Rect();
                                            if (li.getLocalVisibleRect(rect)) {
                                                // A positive top means the row is cut off at the top
                                                // by that many pixels, so the list scrolls up by
                                                // that amount.
                                                if (rect.top > 0) {
                                                    notebookRecordingsView.smoothScrollBy(-rect.top, 300);
                                                } else {
                                                    // Otherwise the visible bottom is compared with the
                                                    // row height, capped at the list height; e.g. a 120
                                                    // px row with only 80 px visible gives −40 and
                                                    // scrolls 40 px down.
                                                    rect.bottom -= Math.min(li.getHeight(), notebookRecordingsView.getHeight());
                                                    if (rect.bottom < 0) notebookRecordingsView.smoothScrollBy(-rect.bottom, 300);
                                                }
                                                // Performs a click on the open row's status view.
                                                status.performClick();
                                                found = true;
                                            }
                                            break;
                                        }
                                    }
                                }
                                // The open row is not attached or not on screen: select it, then
                                // try the same click 100 ms later with a short scroll.
                                if (!found) {
                                    notebookRecordingsView.setSelection(nr-1);
                                    notebookRecordingsView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!acceptMotionSelectedAndKeyEvents) return;
                                            for (int i=0;i<notebookRecordingsView.getChildCount();i++) {
                                                View li = notebookRecordingsView.getChildAt(i);
                                                if (li instanceof LinearLayout) {
                                                    TextView status = (TextView) ((LinearLayout) li).findViewById(R.id.recordingadapter_status);
                                                    if (status.getVisibility() == View.VISIBLE) {
                                                        Rect rect = new Rect();
                                                        if (li.getLocalVisibleRect(rect)) {
                                                            if (rect.top > 0) {
                                                                notebookRecordingsView.smoothScrollBy(-rect.top, 5);
                                                            } else {
                                                                rect.bottom -= Math.min(li.getHeight(), notebookRecordingsView.getHeight());
                                                                if (rect.bottom < 0) notebookRecordingsView.smoothScrollBy(-rect.bottom, 5);
                                                            }
                                                        }
                                                        status.performClick();
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }, 100);
                                }
                                return true;
                            }
                        }
                    } else if (keyCode==KeyEvent.KEYCODE_HEADSETHOOK||keyCode==KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE||keyCode==KeyEvent.KEYCODE_MEDIA_PLAY) {
                        // No recording is open: open the first one and play it from position 0.
                        createNotebookRecordings(1, 0, false);
                    }
                }
                // Consumes every media key event that reaches here, including key-up.
                return true;
            }
        });
        // Row highlight colour chosen among three colour resources.
        highlightColor = LectureNotes.getColor_ICSJB_HC(this, R.color.recording_highlight, R.color.recording_highlight_icsjb, R.color.recording_highlight_hc);
    }

    // life cycle ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // API 24 and above: bumping surfaceViewCounter stops a pending multi-window runnable from
        // onResume, and the surface is cleared.
        if (Build.VERSION.SDK_INT >= 24) {
            // clear surface view
            surfaceViewCounter = surfaceViewCounter + 1;
            notebookContentView.clearSurfaceView();
            if (Build.VERSION.SDK_INT >= 26) {
                // hide the surface view briefly and make it visible again after 500 ms
                surfaceView.setVisibility(View.INVISIBLE);
                surfaceView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        surfaceView.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }
        }
    }

    /**
     * Saves and tears down in a fixed order: gate input, handle the surface, stop drawing, dismiss
     * dialogs, pause playback, write preferences, stop effects, restore keep-zoom, store offsets
     * on the notebook, detach and close the view, and drop the notebook.
     */
    @Override
    public void onPause() {
        // Input is gated first so no touch or key handler runs against state being torn down
        // below.
        acceptMotionSelectedAndKeyEvents = false;

        notebookContentView.disableRemoteControl();

        // On API 24 and above when not finishing: in multi-window mode, with drawing allowed and
        // the view ready, moving effects stop and the notebook is drawn into the surface so it
        // stays shown while paused; otherwise the surface is cleared.
        if (Build.VERSION.SDK_INT >= 24 && !isFinishing()) {
            surfaceViewCounter = surfaceViewCounter + 1;
            if (drawOnSurfaceView && isInMultiWindowMode() && notebookContentView.isReady()) {
                // in multi-window mode draw the notebook on the surface view right away instead of clearing it
                if (flinger != null && !flinger.isFinished()) {
                    flinger.forceFinished();
                }
                scrollEffectCounter = scrollEffectCounter + 1;
                notebookContentView.hidePageInFocus();
                if (!permanentlyDisplayScrollBars) {
                    notebookContentView.setScrollBars(0f);
                }
                zoomEffectCounter = zoomEffectCounter + 1;
                notebookContentView.hideZoomLevel();
                if (backSpringer != null && !backSpringer.isFinished()) {
                    backSpringer.forceFinished();
                }
                overScrollEffectCounter = overScrollEffectCounter + 1;
                notebookContentView.setOverScrollStrength(0f);
                notebookContentView.setOverScrollStrengthPrime(0f);
                notebookContentView.drawOnSurfaceView();
            } else {
                notebookContentView.clearSurfaceView();
            }
        }

        // Re-armed for the next pause.
        drawOnSurfaceView = true;

        notebookContentView.drawView(false);

        super.onPause();

        // Pending info snack bars are cancelled.
        Snack.cancel(Snack.Type.Info);
        if (communicationShown != null) {
            communicationShown.dismiss();
            communicationShown = null;
        }
        // The launcher popup window is left open; any other popup is dismissed.
        if (popupWindowShown != null && popupWindowShown != launcherPopupWindow) {
            try {
                popupWindowShown.dismiss();
            } catch (Exception ignored) {
            } catch (Error ignored) {
            }
            popupWindowShown = null;
        }

        // Records the last open recording's number, its position (−1 when not active) and whether
        // it was paused, and pauses every recording that is playing. onResume reads these open
        // keys back.
        int currentNumber = -1;
        int currentPosition = -1;
        boolean currentIsPaused = false;
        for (Recording recording : notebookRecordings) {
            if (recording.isOpen()) {
                currentNumber = recording.getNumber();
                currentPosition = recording.isActive() ? recording.getCurrentPosition() : -1;
                currentIsPaused = recording.isActive() && recording.isPaused();
            }
            if (recording.isActive() && !recording.isPaused()) {
                recording.pause();
            }
        }

        SharedPreferences settings = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Written only when the start succeeded; commit writes synchronously.
        if (writeSettingsOnPause) {
            editor
                    .putInt("NotebookReplay:openNumber", currentNumber)
                    .putInt("NotebookReplay:openPosition", currentPosition)
                    .putBoolean("NotebookReplay:openIsPaused", currentIsPaused)
                    .putBoolean("NotebookReplay:trashMode", trashMode)
                    .putBoolean("NotebookReplay:shareMode", shareMode)
                    .putBoolean("NotebookReplay:searchMode", searchMode)
                    .putBoolean("NotebookReplay:autoScroll", autoScroll)
                    .putBoolean("NotebookReplay:combineRecordings", combineRecordings)
                    .commit();
        }

        // All running effects stop and the counters are bumped, so no queued fade or spring acts
        // after the pause.
        if (flinger != null && !flinger.isFinished()) {
            flinger.forceFinished();
        }
        if (backSpringer != null && !backSpringer.isFinished()) {
            backSpringer.forceFinishedAndReset();
        }
        scrollEffectCounter = scrollEffectCounter + 1;
        overScrollEffectCounter = overScrollEffectCounter + 1;
        zoomEffectCounter = zoomEffectCounter + 1;

        // Undoes onResume's keep-zoom conversion when the zoom is still exactly 1, so the notebook
        // keeps its real fit and zoom.
        if (keepZoomActive && notebook != null) {
            // restore the previous paper fit and zoom
            switch (notebook.getPaperFit()) {
                case WidthZoom:
                    if (notebook.getPaperZoom() == 1f) {
                        notebook.setPaperFit(Notebook.PaperFit.Width);
                        notebook.setPaperZoom(keepZoomActiveOldZoom);
                    }
                    break;
                case HeightZoom:
                    if (notebook.getPaperZoom() == 1f) {
                        notebook.setPaperFit(Notebook.PaperFit.Height);
                        notebook.setPaperZoom(keepZoomActiveOldZoom);
                    }
                    break;
            }
        }

        if (writeSettingsOnPause) {
            float offsetX = notebookContentView.getOffsetX();
            float offsetY = notebookContentView.getOffsetY();
            // A zero offset is not written to preferences, which then keep the previous value.
            if (offsetX != 0f || offsetY != 0f) {
                editor.putFloat("NotebookReplay:offsetX", offsetX).putFloat("NotebookReplay:offsetY", offsetY).commit();
            }
            if (notebook != null) {
                // The notebook keeps offset, visible layers and text-layer display, and writes its
                // file only if needed.
                notebook.setOffset(offsetX, offsetY);
                notebook.setDisplayedLayers(notebookContentView.getDisplayedLayers());
                notebook.setDisplayTextLayer(notebookContentView.getDisplayTextLayer());
                notebook.writeXMLFileIfNecessary();
            }
            // The just-closed entry uses the same folder/name form as the title.
            editor
                    .putFloat("NotebookReplay:layoutFraction", layoutFraction)
                    .putString("NotebooksBoard:justClosed", path.isEmpty() ? name : path + File.separator + name)
                    .commit();
        }

        // Listeners are detached before the view is closed; close is told whether the activity is
        // finishing.
        notebookContentView.setOnPreDrawListener(null);
        notebookContentView.setOnPostDrawListener(null);
        notebookContentView.setOnPageOrLayerInFocusOrTextLayerChangedListener(null);
        notebookContentView.close(isFinishing());

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }

        // A null notebook marks the screen as inactive for every queued runnable and input
        // handler.
        notebook = null;
    }

    /**
     * Handles a configuration change in place: saves the current offset to preferences, resets the
     * view and re-registers onPreDraw so the offset returns at the next draw, then flashes the
     * indicators after 500 ms and reopens a shown popup menu.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing to redo without the content view.
        if (notebookContentView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            surfaceViewCounter = surfaceViewCounter + 1;
            notebookContentView.clearSurfaceView();
        }
        notebookContentView.drawView(false);
        notebookContentView.disableRemoteControl(); // might be enabled and would not be disabled
        actionBarHeight = 0f; // after orientation change
        screenContentOffsetYDownEvent = 0f; // after orientation change
        screenContentOffsetXDownEvent = 0f; // after orientation change
        screenContentOffsetDownEventValid = false; // after orientation change
        // Saved here so the onPreDraw callback registered below puts the view back at the same
        // place after reset.
        float offsetX = notebookContentView.getOffsetX();
        float offsetY = notebookContentView.getOffsetY();
        if (offsetX != 0f || offsetY != 0f) {
            getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit()
                    .putFloat("NotebookReplay:offsetX", offsetX)
                    .putFloat("NotebookReplay:offsetY", offsetY)
                    .commit();
        }
        notebookContentView.reset(); // after orientation change
        notebookContentView.setOnPreDrawListener(NotebookReplayActivity.this);
        notebookContentView.drawView(true);
        notebookContentView.refresh();
        // Runs 500 ms later; if the notebook has been dropped meanwhile, everything is hidden
        // instead.
        notebookContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // after orientation change make the scroll bars (short) visible
                if (notebook != null) {
                    // notebook is loaded: display scroll bars, page in focus and zoom level, then fade them out
                    scrollEffectCounter++;
                    notebookContentView.showPageInFocus();
                    notebookContentView.setScrollBars(1f);
                    fadeOutPageInFocusAndScrollBarsDelayed();
                    zoomEffectCounter++;
                    notebookContentView.showZoomLevel();
                    fadeOutZoomLevel();
                } else {
                    scrollEffectCounter++;
                    notebookContentView.hidePageInFocus();
                    notebookContentView.setScrollBars(0f);
                    zoomEffectCounter++;
                    notebookContentView.hideZoomLevel();
                }
                notebookContentView.refresh();
            }
        }, 500);
        // Remote control was turned off above and returns only with auto-scroll.
        if (autoScroll) {
            notebookContentView.enableRemoteControl();
        }
        // A shown popup menu is reopened so it is placed for the new layout. The local copy is
        // needed because dismissing the menu runs its dismiss listener, which clears the field.
        PopupMenu popupMenuShown = this.popupMenuShown;
        if (popupMenuShown != null) {
            try {
                popupMenuShown.dismiss();
                // keep the menu registered as shown while it is shown again
                this.popupMenuShown = popupMenuShown;
                popupMenuShown.show();
            } catch (Exception ignored) {
                this.popupMenuShown = null;
            } catch (Error ignored) {
                this.popupMenuShown = null;
            }
        }
    }

  /**
   * Loads the notebook named in preferences and rebuilds screen state: title and icon, window
   * flags, pane weights, recordings list, menu states, content view settings, zoom and step
   * preferences. Input is enabled at the very end.
   */
  @Override public void onResume() {
    acceptMotionSelectedAndKeyEvents = false;
    super.onResume();
    // The previous dialog size decides below whether the recording list can be reused.
    int dialogSizeOld = dialogSize;
    dialogSize = LectureNotesPrefs.getDialogSize(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      surfaceViewCounter++;
      // Multi-window with the surface used as a buffer: after 500 ms, wait in 100 ms steps while
      // the page cache is updating, then flash the indicators and clear the surface.
      // surfaceViewCounter cancels this if another lifecycle step follows.
      if (isInMultiWindowMode() && notebookContentView.surfaceViewAsBuffer()) {
        notebookContentView.postDelayed(new Runnable() {
          private final long actionSurfaceViewCounter = surfaceViewCounter;
          int counter = 40; // 0.1s*40 = 4s
          @Override public void run() {
            if (actionSurfaceViewCounter == surfaceViewCounter) {
              if (NotebookPageCache.isUpdating() && --counter >= 0) {
                notebookContentView.postDelayed(this, 100);
              }
              else {
                scrollEffectCounter++;
                notebookContentView.showPageInFocus();
                notebookContentView.setScrollBars(1);
                fadeOutPageInFocusAndScrollBarsDelayed();
                zoomEffectCounter++;
                notebookContentView.showZoomLevel();
                fadeOutZoomLevel();
                notebookContentView.clearSurfaceView();
              }
            }
          }
        },500);
      }
      else {
        notebookContentView.clearSurfaceView();
      }
    }
    // Drawing and remote control stay off until the notebook is set up below; drawView(true) later
    // resumes drawing.
    notebookContentView.drawView(false);
    notebookContentView.disableRemoteControl();

    switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
      case Portrait:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        break;
      case Landscape:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        break;
      case ReversePortrait:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        break;
      case ReverseLandscape:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        break;
      default:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    path = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebookReplay:path", path);
    name = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebookReplay:name", name);
    // A notebook whose paper has zero width or height cannot be shown: an error is reported and
    // the activity finishes without saving state.
    notebook = new Notebook(this,path,name);
    if (notebook.getPaperWidth() == 0 || notebook.getPaperHeight() == 0) {
      Snack.makeText(this,R.string.general_cannot_open_notebook_toast,Snack.Type.Error).show();
      writeSettingsOnPause = false;
      finish();
      return;
    }

    // The title is rebuilt from initialTitle with the same rules as in onCreate.
    String title = initialTitle;
    if (LectureNotesPrefs.getHideAppName(this))
      title = title.replace("LectureNotes \u2014 ",""); // strips the app name and the em dash after it
    else {
      // trial version
      title = title.replace("LectureNotes","LectureNotes (Trial Version)");
    }
    if (LectureNotesPrefs.getHideFolderPath(this))
      title += getString(R.string.general_leftquote) + name + getString(R.string.general_rightquote);
    else
      title += getString(R.string.general_leftquote) + (path.isEmpty() ? "" : path+File.separator) + name + getString(R.string.general_rightquote);
    setTitle(title);
    // Needs the loaded notebook, so it runs only after it.
    setAppIcon();

    if (LectureNotesPrefs.getKeepScreenOn(this)) getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        setShowWhenLocked(true);
      }
      else {
        getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD);
      }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      getActionBar().setHomeButtonEnabled(true);
    }
    chromebookDevice = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("LectureNotes:chromebookDevice", false);

    // Measurements are reset so updateScreenMeasures fetches them anew.
    actionBarHeight = 0;
    screenContentOffsetXDownEvent = 0;
    screenContentOffsetYDownEvent = 0;
    screenContentOffsetDownEventValid = false;
    screenDensityScale = getResources().getDisplayMetrics().density;
    // Squared threshold (10 × density)²; density 1.5 gives 225, a 15 px radius.
    scrollOrZoomGestureSignificantlyMoveSqrtMinDistanceScreenDensityScaled = screenDensityScale*10*10*screenDensityScale;
    scrollAndZoomBarMinSizeScreenDensityScaled = (int)(16*screenDensityScale);
    // The stored split fraction is clamped, e.g. 0.95 becomes 0.9; list and content then share the
    // row by weight with zero width.
    layoutFraction = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getFloat("NotebookReplay:layoutFraction", layoutFraction);
    layoutFraction = Math.max(0.1f,layoutFraction);
    layoutFraction = Math.min(0.9f,layoutFraction);
    LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,layoutFraction);
    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1-layoutFraction);
    notebookRecordingsView.setLayoutParams(layoutParams0);
    notebookContentView.setLayoutParams(layoutParams1);
    notebookRecordingsView.setBackgroundColor(LectureNotes.getColor(this, (useDarkTheme ? R.color.theme_black_background : R.color.theme_white_background)));

    // A non-zero offset stored in the notebook is copied into preferences, where onPreDraw reads
    // it before the first draw.
    float offsetX = notebook.getOffsetX();
    float offsetY = notebook.getOffsetY();
    if (!(offsetX == 0 && offsetY == 0)) {
      getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putFloat("NotebookReplay:offsetX", offsetX).putFloat("NotebookReplay:offsetY", offsetY).commit();
    }
    // Modes and toggles restored from the last pause, each with its default when absent.
    trashMode = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("NotebookReplay:trashMode", false);
    shareMode = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("NotebookReplay:shareMode", false);
    searchMode = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("NotebookReplay:searchMode", false);
    autoScroll = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("NotebookReplay:autoScroll", true);
    combineRecordings = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("NotebookReplay:combineRecordings", false);

    // Saved open recording: number (1-based, −1 for none), position and pause state.
    int id = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("NotebookReplay:openNumber", -1);
    int position = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("NotebookReplay:openPosition", -1);
    boolean pause = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("NotebookReplay:openIsPaused", false);
    // Fresh list when no adapter exists yet; in-place update when the layout size is unchanged and
    // the number lies in 1..size; otherwise everything is closed and the list rebuilt with nothing
    // open.
    if (notebookRecordingsView.getAdapter() == null)
      createNotebookRecordings(id, position, pause);
    else if (!(dialogSize != dialogSizeOld || id <= 0 || id > notebookRecordings.size()))
      updateNotebookRecordings(id, position, pause);
    else {
      cleanUpNotebookRecordings();
      createNotebookRecordings(-1,-1,false);
    }

    // When the menu already exists, its items follow the recording count and the modes.
    if (menuItemsSet) {
      if (notebookRecordings.size() > 0) {
        trashItem.setEnabled(true);
        shareItem.setEnabled(true);
        boolean hasAtLeastOnePage = notebook.hasAtLeastOnePage();
        searchItem.setVisible(hasAtLeastOnePage).setEnabled(hasAtLeastOnePage);
        searchForPageItem.setVisible(hasAtLeastOnePage).setEnabled(hasAtLeastOnePage);

        if (trashMode) setMenuIcon(trashItem,R.drawable.ic_menu_trash_active);
        else setMenuIcon(trashItem,(useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash));
        if (shareMode) setMenuIcon(shareItem,R.drawable.ic_menu_share_active);
        else setMenuIcon(shareItem,(useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share));
        if (searchMode) searchItem.setTitle(R.string.notebookreplay_search_recordings_off_label);
        else searchItem.setTitle(R.string.notebookreplay_search_recordings_on_label);
      }
      else {
        setMenuIcon(trashItem,(useDarkTheme ? R.drawable.ic_menu_trash_disabled_dark : R.drawable.ic_menu_trash_disabled)).setEnabled(false);
        setMenuIcon(shareItem,(useDarkTheme ? R.drawable.ic_menu_share_disabled_dark : R.drawable.ic_menu_share_disabled)).setEnabled(false);
        searchItem.setVisible(false).setEnabled(false);
        searchForPageItem.setVisible(false).setEnabled(false);
      }

      autoScrollItem.setChecked(autoScroll);
      combineItem.setChecked(combineRecordings);
    }

    // The notebook reaches the view before layers, text layer and preferences are applied.
    notebookContentView.setNotebook(notebook);
    int n = notebook.getNumberOfLayers();
    // Displays each layer, passing 1 << (layer − 1) since minus binds tighter than shift: layers
    // 1, 2, 3 give masks 1, 2, 4.
    for (int layer = 1; layer <= n; layer++) {
      notebookContentView.displayLayers(1 << layer - 1);
    }
    notebookContentView.setTextLayer(notebook.getTextLayer());
    notebookContentView.setDisplayTextLayer(true);
    // Refocus, reset and the preference reload come before registering onPreDraw below, which then
    // applies the saved offset.
    notebookContentView.refocus(false);
    notebookContentView.reset();
    notebookContentView.rereadPreferences(true);

    notebookContentView.setOnPreDrawListener(this);
    notebookContentView.setOnPostDrawListener(null);
    notebookContentView.setOnPageOrLayerInFocusOrTextLayerChangedListener(this);

    keepZoomActive = LectureNotesPrefs.getKeepZoomActive(this);
    // Keep-zoom: Width and Height fits become WidthZoom or HeightZoom at zoom 1, storing the
    // former zoom in keepZoomActiveOldZoom; already-zoomed fits are left as they are.
    if (keepZoomActive) {
      switch (notebook.getPaperFit()) {
        case WidthZoom: break;
        case Height: keepZoomActiveOldZoom = notebook.getPaperZoom(); notebook.setPaperFit(Notebook.PaperFit.HeightZoom); notebook.setPaperZoom(1.0f); break;
        case HeightZoom: break;
        default: keepZoomActiveOldZoom = notebook.getPaperZoom(); notebook.setPaperFit(Notebook.PaperFit.WidthZoom); notebook.setPaperZoom(1.0f); break;
      }
    }

    minZoom = LectureNotesPrefs.getMinZoom(this);
    maxZoom = LectureNotesPrefs.getMaxZoom(this);
    // Preferred step sizes apply only when pages float or are not aligned; otherwise keys and
    // wheel move whole pages.
    if (LectureNotesPrefs.getFreeFloatingPages(this) || !LectureNotesPrefs.getAlignPages(this)) {
      keyboardKeyStepSize = LectureNotesPrefs.getPageWiseKeyboardKey(this) ? 1.f : LectureNotesPrefs.getStepSizeKeyboardKey(this);
      mouseWheelStepSize = LectureNotesPrefs.getPageWiseMouseWheel(this) ? 1.f : LectureNotesPrefs.getStepSizeMouseWheel(this);
    }
    else {
      keyboardKeyStepSize = mouseWheelStepSize = 1.f;
    }
    freeFloatingPages = LectureNotesPrefs.getFreeFloatingPages(this);
    freeFloatingPagesHorizontally = LectureNotesPrefs.getFreeFloatingPagesHorizontally(this);
    freeFloatingPagesVertically = LectureNotesPrefs.getFreeFloatingPagesVertically(this);
    freeFloatingPagesPerpendicular = LectureNotesPrefs.getFreeFloatingPagesPerpendicular(this);
    displayZoomBar = LectureNotesPrefs.getDisplayZoomBar(this);
    permanentlyDisplayScrollBars = LectureNotesPrefs.getPermanentlyDisplayScrollBars(this);
    showZoomAnimation = LectureNotesPrefs.getShowZoomAnimation(this);

    // Indicators are shown now and faded later, as after a configuration change.
    scrollEffectCounter++;
    notebookContentView.showPageInFocus();
    notebookContentView.setScrollBars(1);
    fadeOutPageInFocusAndScrollBarsDelayed();

    zoomEffectCounter++;
    notebookContentView.showZoomLevel();
    fadeOutZoomLevel();

    notebookContentView.drawView(true);
    notebookContentView.refresh();

    // The fit group stays hidden until onPageOrLayerInFocusOrTextLayerChanged reports a notebook
    // with pages.
    if (menuItemsSet) {
      mainMenu.setGroupVisible(R.id.notebookreplay_fit, false);
      mainMenu.setGroupEnabled(R.id.notebookreplay_fit, false);
      fitWidthItem.setVisible(false).setEnabled(false);
      fitHeightItem.setVisible(false).setEnabled(false);
      zoomedItem.setVisible(false).setEnabled(false);
    }

    // New fling and spring helpers and a velocity tracker for this resume; all pointer states are
    // cleared.
    flinger = new Flinger();
    backSpringer = new BackSpringer();
    velocityTracker = VelocityTracker.obtain();
    for (int i = 0; i < isDownId.length; i++) { isDownId[i] = false; }

    if (autoScroll) notebookContentView.enableRemoteControl();
    // Input is enabled last, once all state above is set.
    acceptMotionSelectedAndKeyEvents = true;

    // The first-start time is written once and never overwritten.
    long firstStartTime = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getLong("NotebookReplay:firstStartTime", 0);
    if (firstStartTime == 0) {
      getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putLong("NotebookReplay:firstStartTime", System.currentTimeMillis()).commit();
    }
    getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("LectureNotes:installer", "UNKNOWN");
  }

	/**
	 * Menu actions: app navigation popup, search modes, replay and pause, trash and share modes,
	 * fit and zoom, auto-scroll, combine, and starting help, about or settings. Ignored while
	 * input is gated or the screen is not loaded.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		if (!acceptMotionSelectedAndKeyEvents)
			return false;
		if (notebook == null || notebookContentView == null || notebookRecordingsView == null)
			return false;
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			// With the app popup setting on, the home button opens a navigation popup; otherwise a
			// snack says that no function is assigned.
			if (LectureNotesPrefs.getUseAppPopupMenu(this)) {
				// prepare popup menu
				View anchor = findViewById(android.R.id.home);
				// Without a home view, an unattached anchor view is laid out from stored screen
				// offsets, or from the action bar height when none are stored.
				if (anchor == null) {
					int actionBarHeight = getActionBar().getHeight();
					int soX = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("NotebookContent:screenOffsetX", -1);
					int soY = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("NotebookContent:screenOffsetY", -1);
					anchor = new View(this);
					anchor.layout(0, 0, soX == -1 ? 1 : soX + 1, soY == -1 ? actionBarHeight : soY);
				}
				// show popup menu
				try {
					PopupMenu popupMenu = new PopupMenu(this, anchor);
					final Menu menu = popupMenu.getMenu();
					popupMenu.getMenuInflater().inflate(R.menu.notebookreplay_apppopupmenu, menu);
					// Every popup action is gated and re-checks the loaded state, since it can be
					// chosen after a pause.
					PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
							popupMenuShown = null;
							if (!acceptMotionSelectedAndKeyEvents)
								return false;
							if (notebook == null || notebookContentView == null || notebookRecordingsView == null)
								return false;
							switch (menuItem.getItemId()) {
							case R.id.notebookreplay_apppopup_back:
								finish();
								break;
							case R.id.notebookreplay_apppopup_notebook1:
							case R.id.notebookreplay_apppopup_notebook2:
							case R.id.notebookreplay_apppopup_notebook3:
							case R.id.notebookreplay_apppopup_notebook4:
							case R.id.notebookreplay_apppopup_notebook5:
							case R.id.notebookreplay_apppopup_notebook6:
								// Recent notebook entries are stored as folder/name and split at
								// the last separator: "a/b/c" gives folder "a/b" and name "c"; an
								// entry without separator has an empty folder.
								String nbPathName = null;
								switch (menuItem.getItemId()) {
								case R.id.notebookreplay_apppopup_notebook1:
									nbPathName = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently1", "");
									break;
								case R.id.notebookreplay_apppopup_notebook2:
									nbPathName = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently2", "");
									break;
								case R.id.notebookreplay_apppopup_notebook3:
									nbPathName = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently3", "");
									break;
								case R.id.notebookreplay_apppopup_notebook4:
									nbPathName = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently4", "");
									break;
								case R.id.notebookreplay_apppopup_notebook5:
									nbPathName = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently5", "");
									break;
								case R.id.notebookreplay_apppopup_notebook6:
									nbPathName = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently6", "");
									break;
								}
								// Empty entries and paths that Notebook.isNotebook rejects get an
								// error snack.
								if (nbPathName == null || nbPathName.isEmpty() || !Notebook.isNotebook(NotebookReplayActivity.this, nbPathName)) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_open_notebook_toast,
											Snack.Type.Error
									).show();
								}
								else {
									int nbSeparatorPos = nbPathName.lastIndexOf(File.separator);
									String nbPath = nbSeparatorPos == -1 ? "" : nbPathName.substring(0, nbSeparatorPos);
									String nbName = nbSeparatorPos == -1 ? nbPathName : nbPathName.substring(nbSeparatorPos + 1);
									// Closes recordings, stores the chosen notebook with nothing
									// open and the tunnel flag set, then brings the board activity
									// to the top.
									cleanUpNotebookRecordings();
									getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
											putString("NotebookReplay:path", nbPath).
											putString("NotebookReplay:name", nbName).
											putInt("NotebookReplay:openNumber", -1).
											putInt("NotebookReplay:openPosition", -1).
											putBoolean("NotebookReplay:openIsPaused", false).
											putBoolean("NotebookReplay:tunnel", true).commit();
									Intent intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										startActivity(intent);
									}
									catch (Exception e) {
										Snack.makeText(
												NotebookReplayActivity.this,
												R.string.general_cannot_start_activity_toast,
												Snack.Type.Error
										).show();
									}
									catch (Error ee) {
										Snack.makeText(
												NotebookReplayActivity.this,
												R.string.general_cannot_start_activity_toast,
												Snack.Type.Error
										).show();
									}
								}
								break;
							// The board opens at the top level: an empty folder key.
							case R.id.notebookreplay_apppopup_notebooksboard:
								getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
										putString("NotebooksBoard:folder", "").commit();
								Intent intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							case R.id.notebookreplay_apppopup_folder:
								intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							// Parent folders: folder1 drops the last path component, folder2 the
							// last two; e.g. "x/y/z" gives "x/y" and "x". A folder without
							// separator becomes empty.
							case R.id.notebookreplay_apppopup_folder1:
							case R.id.notebookreplay_apppopup_folder2:
								String notebooksBoardFolder = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:folder", "");
								int separatorPos = notebooksBoardFolder.lastIndexOf(File.separator);
								notebooksBoardFolder = (separatorPos == -1 ? "" : notebooksBoardFolder.substring(0, separatorPos));
								if (menuItem.getItemId() == R.id.notebookreplay_apppopup_folder1) {
									getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
											putString("NotebooksBoard:folder", notebooksBoardFolder).commit();
								} else {
									separatorPos = notebooksBoardFolder.lastIndexOf(File.separator);
									notebooksBoardFolder = (separatorPos == -1 ? "" : notebooksBoardFolder.substring(0, separatorPos));
									getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
											putString("NotebooksBoard:folder", notebooksBoardFolder).commit();
								}
								intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							// The board opens at this notebook's own folder.
							case R.id.notebookreplay_apppopup_path:
								getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
										putString("NotebooksBoard:folder", path).commit();
								intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							// Each of these entries writes the target screen's path, name and
							// tunnel flag, then returns to the board activity with CLEAR_TOP and
							// SINGLE_TOP.
							case R.id.notebookreplay_apppopup_notebookcontent:
								getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
										putString("NotebookContent:path", path).
										putString("NotebookContent:name", name).
										putBoolean("NotebookContent:tunnel", true).
										putBoolean("NotebookContent:tunnelPresentation", false).
										putBoolean("NotebookContent:imageImport", false).
										putBoolean("NotebookContent:PDFImport", false).commit();
								intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							case R.id.notebookreplay_apppopup_notebookindex:
								getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
										putString("NotebookIndexActivity:path", path).
										putString("NotebookIndexActivity:name", name).
										putBoolean("NotebookIndexActivity:tunnel", true).commit();
								intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							case R.id.notebookreplay_apppopup_notebookvideoreplay:
								getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
										putString("NotebookVideoReplay:path", path).
										putString("NotebookVideoReplay:name", name).
										putInt("NotebookVideoReplay:openNumber", -1).
										putInt("NotebookVideoReplay:openPosition", -1).
										putBoolean("NotebookVideoReplay:openIsPaused", false).
										putBoolean("NotebookVideoReplay:tunnel", true).commit();
								intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							case R.id.notebookreplay_apppopup_notebookoverview:
								getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
										putString("NotebookOverview:path", path).
										putString("NotebookOverview:name", name).
										putStringSet("NotebookOverview:taggedPageSet", new HashSet<String>()).
										putBoolean("NotebookOverview:tunnel", true).
										putBoolean("NotebookOverview:PDFImport", false).commit();
								intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							}
							return true;
						}
					};
					popupMenu.setOnMenuItemClickListener(menuItemClickListener);
					// change popup menu content
					NotebooksBoardActivity.updateOpenedRecently(this);
					// Full-path titles for PopupWindowTools are gathered only on API 26 and above;
					// below that the map stays null and the plain popup menu is used.
					HashMap<Integer, String> titles = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new HashMap<Integer, String>() : null;
					String notebooksBoardFolder = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:folder", "");
					// With a current board folder, its last component labels the folder entry and
					// up to two parent levels label folder1 and folder2; missing levels are
					// hidden. A zero-width space after each separator lets long paths wrap.
					if (!notebooksBoardFolder.isEmpty()) {
						if (titles != null)
							titles.put(R.id.notebookreplay_apppopup_folder, notebooksBoardFolder.replaceAll(File.separator, File.separator + "\u200b"));
						int separatorPos = notebooksBoardFolder.lastIndexOf(File.separator);
						String fullFolderName = (separatorPos == -1 ? notebooksBoardFolder : notebooksBoardFolder.substring(separatorPos + 1));
						// Names longer than 34 characters are cut to 32 plus an ellipsis.
						fullFolderName = fullFolderName.length() > 34 ? fullFolderName.substring(0, 32) + "\u2026" : fullFolderName;
						menu.findItem(R.id.notebookreplay_apppopup_folder).setTitle(getString(R.string.general_apppopup_folder_label, fullFolderName));
						if (separatorPos != -1) {
							String parentFolder = notebooksBoardFolder.substring(0, separatorPos);
							if (titles != null)
								titles.put(R.id.notebookreplay_apppopup_folder1, parentFolder.replaceAll(File.separator, File.separator + "\u200b"));
							separatorPos = parentFolder.lastIndexOf(File.separator);
							fullFolderName = (separatorPos == -1 ? parentFolder : parentFolder.substring(separatorPos + 1));
							fullFolderName = fullFolderName.length() > 34 ? fullFolderName.substring(0, 32) + "\u2026" : fullFolderName;
							menu.findItem(R.id.notebookreplay_apppopup_folder1).setTitle(getString(R.string.general_apppopup_folder_label, fullFolderName));
							if (separatorPos != -1) {
								parentFolder = parentFolder.substring(0, separatorPos);
								if (titles != null)
									titles.put(R.id.notebookreplay_apppopup_folder2, parentFolder.replaceAll(File.separator, File.separator + "\u200b"));
								separatorPos = parentFolder.lastIndexOf(File.separator);
								fullFolderName = (separatorPos == -1 ? parentFolder : parentFolder.substring(separatorPos + 1));
								fullFolderName = fullFolderName.length() > 34 ? fullFolderName.substring(0, 32) + "\u2026" : fullFolderName;
								menu.findItem(R.id.notebookreplay_apppopup_folder2).setTitle(getString(R.string.general_apppopup_folder_label, fullFolderName));
							} else
								menu.findItem(R.id.notebookreplay_apppopup_folder2).setVisible(false).setEnabled(false);
						} else {
							menu.findItem(R.id.notebookreplay_apppopup_folder1).setVisible(false).setEnabled(false);
							menu.findItem(R.id.notebookreplay_apppopup_folder2).setVisible(false).setEnabled(false);
						}
					} else {
						menu.findItem(R.id.notebookreplay_apppopup_folder).setVisible(false).setEnabled(false);
						menu.findItem(R.id.notebookreplay_apppopup_folder1).setVisible(false).setEnabled(false);
						menu.findItem(R.id.notebookreplay_apppopup_folder2).setVisible(false).setEnabled(false);
					}
					// The notebook-folder entry appears only when the notebook has a folder that
					// differs from the board folder.
					if (!path.isEmpty() && !path.equals(notebooksBoardFolder)) {
						if (titles != null)
							titles.put(R.id.notebookreplay_apppopup_path, path.replaceAll(File.separator, File.separator + "\u200b"));
						int separatorPos = path.lastIndexOf(File.separator);
						String fullFolderName = (separatorPos == -1 ? path : path.substring(separatorPos + 1));
						fullFolderName = fullFolderName.length() > 34 ? fullFolderName.substring(0, 32) + "\u2026" : fullFolderName;
						menu.findItem(R.id.notebookreplay_apppopup_path).setTitle(getString(R.string.general_apppopup_path_label, fullFolderName));
					} else
						menu.findItem(R.id.notebookreplay_apppopup_path).setVisible(false).setEnabled(false);
					String[] notebooksOpenedRecently = new String[] {
							getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently1", ""),
							getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently2", ""),
							getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently3", ""),
							getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently4", ""),
							getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently5", ""),
							getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently6", "")
					};
					int[] notebooksOpenedRecentlyIds = new int[] {
							R.id.notebookreplay_apppopup_notebook1,
							R.id.notebookreplay_apppopup_notebook2,
							R.id.notebookreplay_apppopup_notebook3,
							R.id.notebookreplay_apppopup_notebook4,
							R.id.notebookreplay_apppopup_notebook5,
							R.id.notebookreplay_apppopup_notebook6
					};
					boolean hideFolderPathInNavigation = LectureNotesPrefs.getHideFolderPathInNavigation(this);
					int r = 0;
					// Recent entries fill in order and stop at the first empty one; labels longer
					// than 36 characters are cut to 34 plus an ellipsis, and the remaining slots
					// up to six are hidden.
					while (r < 6) {
						if (notebooksOpenedRecently[r].isEmpty()) {
							break;
						}
						if (titles != null)
							titles.put(notebooksOpenedRecentlyIds[r], notebooksOpenedRecently[r].replaceAll(File.separator, File.separator + "\u200b"));
						String nbPathName = notebooksOpenedRecently[r];
						// With folder paths hidden in navigation, only the part after the last
						// separator is shown.
						if (hideFolderPathInNavigation) {
							int startSeparatorPos = nbPathName.lastIndexOf(File.separator);
							if (startSeparatorPos != -1) {
								nbPathName = nbPathName.substring(startSeparatorPos + 1);
								notebooksOpenedRecently[r] = nbPathName;
							}
						}
						if (nbPathName.length() > 36)
							nbPathName = nbPathName.substring(0, 34) + "\u2026";
						menu.findItem(notebooksOpenedRecentlyIds[r]).setTitle(getString(R.string.general_apppopup_notebook_label, nbPathName));
						r++;
					}
					for ( ; r < 6; r++)
						menu.findItem(notebooksOpenedRecentlyIds[r]).setVisible(false).setEnabled(false);
					// show popup
					PopupWindow newPopupWindow = null;
					// A custom popup window is built when full-path titles exist; if that yields
					// null, the standard PopupMenu is shown instead. Failures while building or
					// showing are ignored.
					if (titles != null && titles.size() > 0) {
						newPopupWindow = PopupWindowTools.fromPopupMenu(this, popupMenu, menuItemClickListener, titles);
					}
					if (newPopupWindow != null) {
						newPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override public void onDismiss() {
								popupWindowShown = null;
								launcherPopupWindow = null;
							}
						});
						// Only one popup at a time: an older one is dismissed first.
						if (popupWindowShown != null) {
							try {
								popupWindowShown.dismiss();
							}
							catch (Exception e) {
							}
							catch (Error e) {
							}
							popupWindowShown = null;
						}
						// The launcher popup is tracked separately so onPause leaves it open.
						launcherPopupWindow = newPopupWindow;
						popupWindowShown = newPopupWindow;
						// Shown 8 dp higher than the anchor's bottom edge.
						launcherPopupWindow.showAsDropDown(anchor, 0, (int)(screenDensityScale * -8));
					}
					else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							if (popupMenuShown != null) {
								try {
									popupMenuShown.dismiss();
								} catch (Exception e) {
								} catch (Error e) {
								}
								popupMenuShown = null;
							}
							// The dismiss listener clears popupMenuShown; onConfigurationChanged
							// relies on this field to reopen the menu.
							popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
								@Override
								public void onDismiss(PopupMenu popupMenu) {
									popupMenuShown = null;
								}
							});
							popupMenuShown = popupMenu;
						}
						popupMenu.show();
					}
				}
				catch (Exception e) {
				}
				catch (Error e) {
				}
				return true;
			}
			else {
				Snack.makeText(
						this,
						R.string.general_no_function_assigned_toast
				).show();
				return true;
			}
		// Search toggle: turning it on needs recordings and closes them, clearing trash and share
		// modes; the next quick tap on the content then searches.
		case R.id.notebookreplay_search_recordings:
			if (searchMode) {
				searchMode = false;
				if (menuItemsSet)
					searchItem.setTitle(R.string.notebookreplay_search_recordings_on_label);
				Snack.makeText(
						this,
						R.string.notebookreplay_search_recordings_searchoff_toast,
						Snack.Type.Info,
						Snack.Duration.Short
				).show();
			}
			else {
				if (notebookRecordings.size() > 0) {
					cleanUpNotebookRecordings();
					if (trashMode) {
						trashMode = false;
						if (menuItemsSet) {
							setMenuIcon(trashItem, useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
						}
					}
					if (shareMode) {
						shareMode = false;
						if (menuItemsSet) {
							setMenuIcon(shareItem, useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
						}
					}
					searchMode = true;
					if (menuItemsSet)
						searchItem.setTitle(R.string.notebookreplay_search_recordings_off_label);
					Snack.makeText(
							this,
							R.string.notebookreplay_search_recordings_searchon_toast,
							Snack.Type.Info
					).show();
				}
			}
			return true;
		// Finds, for each recording, the earliest time it drew on the focused page; duration + 1
		// is the no-hit value. E.g. a 60 000 ms recording with controls at 5 000 and 3 000 ms is
		// listed at 3 000.
		case R.id.notebookreplay_search_recordings_for_page:
			int pageInFocus = notebook.getPageInFocus();
			ArrayList<Recording> recordings = new ArrayList<Recording>();
			ArrayList<Integer> positions = new ArrayList<Integer>();
			for (Recording recording : notebookRecordings) {
				int lastTime = recording.getDuration() + 1;
				List<RemoteControl> remoteControlsForPage = recording.getRemoteControlsForPage(pageInFocus);
				if (remoteControlsForPage.size() > 0) {
					for (RemoteControl remoteControl : remoteControlsForPage) {
						if (remoteControl.getTime() < lastTime)
							lastTime = remoteControl.getTime();
					}
				}
				if (lastTime <= recording.getDuration()) {
					recordings.add(recording);
					positions.add(lastTime);
				}
			}
			// One hit opens that recording paused at the found time; several hits are offered in a
			// dialog list; none gets a snack.
			if (recordings.size() > 0) {
				cleanUpNotebookRecordings();
				if (recordings.size() == 1) {
					createNotebookRecordings(recordings.get(0).getNumber(), positions.get(0), true);
					Snack.makeText(
							this,
							R.string.notebookreplay_search_recordings_for_page_one_recording_toast
					).show();
				}
				else {
					// Dialog padding scales with the density and the dialog size fraction.
					int dialogPadding = (int)(screenDensityScale * 2.0f * LectureNotes.dialogSizeFraction[dialogSize]);
					TextView dialogTitle = new TextView(this);
					dialogTitle.setText(R.string.notebookreplay_search_recordings_multiple_recordings_title);
					dialogTitle.setTextSize(LectureNotes.textSize[dialogSize]);
					final ListView dialogListView = new ListView(this);
					dialogListView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
					dialogListView.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f
					));
					dialogListView.setPadding(0, dialogPadding, 0, 0);
					int recordingAdapterLayoutId;
					switch (dialogSize) {
					case 1:
						recordingAdapterLayoutId = R.layout.recordingadapter_small1layout;
						break;
					case 2:
						recordingAdapterLayoutId = R.layout.recordingadapter_small2layout;
						break;
					default:
						recordingAdapterLayoutId = R.layout.recordingadapter_layout;
						break;
					}
					// Only the event-gating role is given to this adapter; the other listener
					// roles are null.
					dialogListView.setAdapter(
							new RecordingAdapter(
									this,
									recordingAdapterLayoutId,
									recordings,
									this,
									null,
									null,
									null,
									null,
									null
							)
					);
					LinearLayout dialogContents = new LinearLayout(this);
					dialogContents.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
					));
					dialogContents.setOrientation(LinearLayout.VERTICAL);
					dialogContents.addView(dialogTitle);
					dialogContents.addView(dialogListView);
					Communication.Builder builder = new Communication.Builder(this);
					builder.setCancelable(true).
							setNegativeButton(R.string.general_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											communicationShown = null;
										}
									}).
							setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override public void onCancel(DialogInterface dialog) {
									communicationShown = null;
								}
							});
					final Communication communicationRecording = builder.create();
					communicationRecording.setTitle(getString(R.string.notebookreplay_search_recordings_for_page_label, pageInFocus));
					communicationRecording.setView(dialogContents);
					dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							communicationRecording.dismiss();
							communicationShown = null;
							// The position is clamped against both parallel lists; picking an
							// entry opens that recording paused at its time.
							position = Math.min(Math.max(position, 0), Math.min(recordings.size(), positions.size()) - 1);
							createNotebookRecordings(recordings.get(position).getNumber(), positions.get(position), true);
						}
					});
					communicationShown = communicationRecording;
					communicationRecording.show();
				}
			}
			else
				Snack.makeText(
						this,
						R.string.notebookreplay_search_recordings_for_page_no_recordings_toast
				).show();
			break;
		// Pause and replay share one action: the open row's status is clicked, scrolling the row
		// into view first, or after selecting it and waiting 100 ms when it is not attached.
		// openPosition here holds the duration and only serves the non-negative check.
		case R.id.notebookreplay_pause:
		case R.id.notebookreplay_replay:
			int openNumber = -1;
			int openPosition = -1;
			for (Recording recording : notebookRecordings) {
				if (recording.isOpen()) {
					openNumber = recording.getNumber();
					openPosition = recording.getDuration();
				}
			}
			if (openNumber != -1 && openPosition >= 0) {
				boolean doneVisible = false;
				for (int childPos = 0; childPos < notebookRecordingsView.getChildCount(); childPos++) {
					View recordingView = notebookRecordingsView.getChildAt(childPos);
					if (recordingView instanceof LinearLayout) {
						LinearLayout recordingLayout = (LinearLayout)recordingView;
						TextView statusView = (TextView)recordingLayout.findViewById(R.id.recordingadapter_status);
						int visibility = statusView.getVisibility();
						if (visibility == View.VISIBLE) {
							Rect rect = new Rect();
							if (recordingLayout.getLocalVisibleRect(rect)) {
								if (rect.top > 0)
									notebookRecordingsView.smoothScrollBy(-rect.top, 300);
								else {
									rect.bottom -= Math.min(recordingLayout.getHeight(), notebookRecordingsView.getHeight());
									if (rect.bottom < 0)
										notebookRecordingsView.smoothScrollBy(-rect.bottom, 300);
								}
								statusView.performClick();
								doneVisible = true;
							}
							break;
						}
					}
				}
				if (!doneVisible) {
					notebookRecordingsView.setSelection(openNumber - 1);
					notebookRecordingsView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (acceptMotionSelectedAndKeyEvents) {
                                for (int childPos = 0; childPos < notebookRecordingsView.getChildCount(); childPos++) {
                                    View recordingView = notebookRecordingsView.getChildAt(childPos);
                                    if (recordingView instanceof LinearLayout) {
                                        LinearLayout recordingLayout = (LinearLayout) recordingView;
                                        TextView statusView = (TextView) recordingLayout.findViewById(R.id.recordingadapter_status);
                                        int visibility = statusView.getVisibility();
                                        if (visibility == View.VISIBLE) {
                                            Rect rect = new Rect();
                                            if (recordingLayout.getLocalVisibleRect(rect)) {
                                                if (rect.top > 0)
                                                    notebookRecordingsView.smoothScrollBy(-rect.top, 5);
                                                else {
                                                    rect.bottom -= Math.min(recordingLayout.getHeight(), notebookRecordingsView.getHeight());
                                                    if (rect.bottom < 0)
                                                        notebookRecordingsView.smoothScrollBy(-rect.bottom, 5);
                                                }
                                            }
                                            statusView.performClick();
                                            break;
                                        }
                                    }
								}
							}
						}
					}, 100L);
				}
			}
			return true;
		// Trash toggle: switching on needs recordings, closes them and clears share and search;
		// the next row tap then asks to delete.
		case R.id.notebookreplay_trash:
			if (trashMode) {
				trashMode = false;
				if (menuItemsSet) {
					setMenuIcon(trashItem, useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
				}
				Snack.makeText(
						this,
						R.string.notebookreplay_delete_recording_trashoff_toast,
						Snack.Type.Info,
						Snack.Duration.Short
				).show();
			}
			else {
				if (notebookRecordings.size() > 0) {
					cleanUpNotebookRecordings();
					if (shareMode) {
						shareMode = false;
						if (menuItemsSet) {
							setMenuIcon(shareItem, useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
						}
					}
					if (searchMode) {
						searchMode = false;
						if (menuItemsSet)
							searchItem.setTitle(R.string.notebookreplay_search_recordings_on_label);
					}
					trashMode = true;
					if (menuItemsSet) {
						setMenuIcon(trashItem, R.drawable.ic_menu_trash_active);
					}
					Snack.makeText(
							this,
							R.string.notebookreplay_delete_recording_trashon_toast,
							Snack.Type.Info
					).show();
				}
			}
			return true;
		// Zoomed toggle. Leaving zoom: the fit becomes plain, newZoomFactor stays 1, and with
		// keep-zoom at zoom 1 the stored zoom is restored. Entering zoom from a plain fit:
		// zoomFactor stays 1 and newZoomFactor is the stored zoom. The offset then scales around
		// the view centre.
		case R.id.notebookreplay_zoomed:
			if (flinger != null && !flinger.isFinished())
				flinger.forceFinished();
			if (backSpringer != null && !backSpringer.isFinished())
				backSpringer.forceFinishedAndReset();
			float zoomFactor = 1.0f;
			float newZoomFactor = 1.0f;
			if (menuItem.isChecked()) {
				switch (notebook.getPaperFit()) {
				case WidthZoom:
					zoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					notebook.setPaperFit(Notebook.PaperFit.Width);
					if (keepZoomActive && zoomFactor == 1.0f)
						notebook.setPaperZoom(keepZoomActiveOldZoom);
					break;
				case HeightZoom:
					zoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					notebook.setPaperFit(Notebook.PaperFit.Height);
					if (keepZoomActive && zoomFactor == 1.0f)
						notebook.setPaperZoom(keepZoomActiveOldZoom);
					break;
				default:
					break;
				}
				menuItem.setChecked(false);
			}
			else {
				switch (notebook.getPaperFit()) {
				case WidthZoom:
				case HeightZoom:
					zoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					newZoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					break;
				case Height:
					newZoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					notebook.setPaperFit(Notebook.PaperFit.HeightZoom);
					break;
				default:
					newZoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					notebook.setPaperFit(Notebook.PaperFit.WidthZoom);
					break;
				}
				menuItem.setChecked(true);
			}
			// E.g. entering zoom with stored zoom 2 and centre x 300: change 1, scaled offset
			// +300; leaving from zoom 2: change −0.5, offset −150.
			float zoomChange = newZoomFactor / zoomFactor - 1.0f;
			notebookContentView.setScaledOffset(
					notebookContentView.getScaledOffsetX() + zoomChange * screenContentMidX,
					notebookContentView.getScaledOffsetY() + zoomChange * screenContentMidY
			);
			notebookContentView.refresh();
			scrollEffectCounter++;
			notebookContentView.showPageInFocus();
			notebookContentView.setScrollBars(1.0f);
			fadeOutPageInFocusAndScrollBarsDelayed();
			zoomEffectCounter++;
			notebookContentView.showZoomLevel();
			fadeOutZoomLevel();
			return true;
		// Auto-scroll switches remote control on or off at once.
		case R.id.notebookreplay_auto_scroll:
			autoScroll = !autoScroll;
			menuItem.setChecked(autoScroll);
			if (autoScroll)
				notebookContentView.enableRemoteControl();
			else
				notebookContentView.disableRemoteControl();
			return true;
		// Combining takes effect at the next recording completion.
		case R.id.notebookreplay_combine_recordings:
			combineRecordings = !combineRecordings;
			menuItem.setChecked(combineRecordings);
			return true;
		// First press of fit width switches the fit, keeping the zoomed state, and refocuses. A
		// press while already checked with free-floating pages recentres horizontally: offset 0
		// for the Width fit or zoom ≥ 1, else half the paper width times (1 − 1/zoom); e.g. paper
		// 1000, zoom 0.5 gives −500.
		case R.id.notebookreplay_fit_width:
			if (flinger != null && !flinger.isFinished())
				flinger.forceFinished();
			if (backSpringer != null && !backSpringer.isFinished())
				backSpringer.forceFinishedAndReset();
			if (!menuItem.isChecked()) {
				menuItem.setChecked(true);
				switch (notebook.getPaperFit()) {
				case HeightZoom:
				case WidthZoom:
					notebook.setPaperFit(Notebook.PaperFit.WidthZoom);
					break;
				default:
					notebook.setPaperFit(Notebook.PaperFit.Width);
					break;
				}
				notebookContentView.refocus(false);
			}
			else {
				if (freeFloatingPages) {
					zoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					notebookContentView.setOffset(
							notebook.getPaperFit() == Notebook.PaperFit.Width || zoomFactor >= 1.0f ? 0.0f : 0.5f *notebook.getPaperWidth() * (1.0f - 1.0f/zoomFactor),
							notebookContentView.getOffsetY()
					);
				}
			}
			notebookContentView.refresh();
			scrollEffectCounter++;
			notebookContentView.showPageInFocus();
			notebookContentView.setScrollBars(1.0f);
			fadeOutPageInFocusAndScrollBarsDelayed();
			return true;
		// Same as fit width, on the height axis and with the paper height.
		case R.id.notebookreplay_fit_height:
			if (flinger != null && !flinger.isFinished())
				flinger.forceFinished();
			if (backSpringer != null && !backSpringer.isFinished())
				backSpringer.forceFinishedAndReset();
			if (!menuItem.isChecked()) {
				menuItem.setChecked(true);
				switch (notebook.getPaperFit()) {
				case HeightZoom:
				case WidthZoom:
					notebook.setPaperFit(Notebook.PaperFit.HeightZoom);
					break;
				default:
					notebook.setPaperFit(Notebook.PaperFit.Height);
					break;
				}
				notebookContentView.refocus(false);
			}
			else {
				if (freeFloatingPages) {
					zoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					notebookContentView.setOffset(
							notebookContentView.getOffsetX(),
							notebook.getPaperFit() == Notebook.PaperFit.Height || zoomFactor >= 1.0f ? 0.0f : 0.5f *notebook.getPaperHeight() * (1.0f - 1.0f/zoomFactor)
					);
				}
			}
			notebookContentView.refresh();
			scrollEffectCounter++;
			notebookContentView.showPageInFocus();
			notebookContentView.setScrollBars(1.0f);
			fadeOutPageInFocusAndScrollBarsDelayed();
			return true;
		// Share toggle, mirroring trash: switching on needs recordings and clears trash and
		// search.
		case R.id.notebookreplay_share:
			if (shareMode) {
				shareMode = false;
				if (menuItemsSet) {
					setMenuIcon(shareItem, useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
				}
				Snack.makeText(
						this,
						R.string.notebookreplay_share_recording_shareoff_toast,
						Snack.Type.Info,
						Snack.Duration.Short
				).show();
			}
			else {
				if (notebookRecordings.size() > 0) {
					cleanUpNotebookRecordings();
					if (trashMode) {
						trashMode = false;
						if (menuItemsSet) {
							setMenuIcon(trashItem, useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
						}
					}
					if (searchMode) {
						searchMode = false;
						if (menuItemsSet)
							searchItem.setTitle(R.string.notebookreplay_search_recordings_on_label);
					}
					shareMode = true;
					if (menuItemsSet) {
						setMenuIcon(shareItem, R.drawable.ic_menu_share_active);
					}
					Snack.makeText(
							this,
							R.string.notebookreplay_share_recording_shareon_toast,
							Snack.Type.Info
					).show();
				}
			}
			return true;
		// Help, about and settings close recordings and clear drawOnSurfaceView before leaving.
		case R.id.notebookreplay_help:
			cleanUpNotebookRecordings();
			getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
					putString("HelpActivity:location", "notebook_replay").commit();
			drawOnSurfaceView = false;
			try {
				startActivity(new Intent(this, HelpActivity.class));
			}
			catch (Exception e) {
				Snack.makeText(
						this,
						R.string.general_cannot_start_activity_toast,
						Snack.Type.Error
				).show();
			}
			catch (Error ee) {
				Snack.makeText(
						this,
						R.string.general_cannot_start_activity_toast,
						Snack.Type.Error
				).show();
			}
			return true;
		case R.id.notebookreplay_about:
			cleanUpNotebookRecordings();
			drawOnSurfaceView = false;
			try {
				startActivity(new Intent(this, AboutActivity.class));
			}
			catch (Exception e) {
				Snack.makeText(
						this,
						R.string.general_cannot_start_activity_toast,
						Snack.Type.Error
				).show();
			}
			catch (Error ee) {
				Snack.makeText(
						this,
						R.string.general_cannot_start_activity_toast,
						Snack.Type.Error
				).show();
			}
			return true;
		case R.id.notebookreplay_general_settings:
			cleanUpNotebookRecordings();
			// Settings open with an empty search string and selection.
			getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
					putString("LectureNotesPrefs:searchString", "").
					putInt("LectureNotesPrefs:searchSelectionStart", 0).
					putInt("LectureNotesPrefs:searchSelectionEd", 0).commit();
			drawOnSurfaceView = false;
			try {
				startActivity(new Intent(this, useDarkTheme ? LectureNotesPrefsDark.class : LectureNotesPrefs.class));
			}
			catch (Exception e) {
				Snack.makeText(
						this,
						R.string.general_cannot_start_activity_toast,
						Snack.Type.Error
				).show();
			}
			catch (Error ee) {
				Snack.makeText(
						this,
						R.string.general_cannot_start_activity_toast,
						Snack.Type.Error
				).show();
			}
			return true;
		}
		return false;
	}

    /**
     * Inflates the menu, caches its items, adjusts icon shifting and sets checks, visibility and
     * icons from the current state. Failure finishes the activity without saving settings.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            getMenuInflater().inflate(R.menu.notebookreplay_menu, menu);
            LectureNotes.showTitlesOfActionItems(this, menu);
        } catch (InflateException ignored) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
            } catch (Exception | Error ignored1) {
            }
            writeSettingsOnPause = false;
            finish();
            return false;
        } catch (Exception ignored) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
            } catch (Exception | Error ignored1) {
            }
            writeSettingsOnPause = false;
            finish();
            return false;
        } catch (Error ignored) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
            } catch (Exception | Error ignored1) {
            }
            writeSettingsOnPause = false;
            finish();
            return false;
        }
        replayItem = menu.findItem(R.id.notebookreplay_replay);
        pauseItem = menu.findItem(R.id.notebookreplay_pause);
        trashItem = menu.findItem(R.id.notebookreplay_trash);
        shareItem = menu.findItem(R.id.notebookreplay_share);
        mainMenu = menu;
        fitWidthItem = menu.findItem(R.id.notebookreplay_fit_width);
        fitHeightItem = menu.findItem(R.id.notebookreplay_fit_height);
        zoomedItem = menu.findItem(R.id.notebookreplay_zoomed);
        autoScrollItem = menu.findItem(R.id.notebookreplay_auto_scroll);
        combineItem = menu.findItem(R.id.notebookreplay_combine_recordings);
        searchItem = menu.findItem(R.id.notebookreplay_search_recordings);
        searchForPageItem = menu.findItem(R.id.notebookreplay_search_recordings_for_page);
        // From here on, listeners and lifecycle methods may touch the cached items.
        menuItemsSet = true;
        if (useDarkTheme) {
            replayItem.setIcon(R.drawable.ic_menu_replay_dark);
            pauseItem.setIcon(R.drawable.ic_menu_pause_dark);
        }
        // Icons that get shifted: trash, share, replay and pause.
        final MenuItem[] menuItems = {trashItem, shareItem, replayItem, pauseItem};
        // icon padding fix
        menuIconShift = LectureNotes.getMenuIconShift(this);
        if (menuIconShift > 0) updateMenuIcons(menuItems);
        // After layout, the trash item's view gives the centring padding: half of its width minus
        // the icon width. If that exceeds its left padding, the difference, at most 12 dp, becomes
        // the shift, applied and stored. E.g. width 96, icon 48 gives 24; padding 16 gives shift
        // 8.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    int menuItemId = menuItems[0].getItemId();
                    View menuItemView = findViewById(menuItemId);
                    if (menuItemView instanceof TextView && menuItemView.getVisibility() == View.VISIBLE) {
                        TextView menuItemTextView = (TextView) menuItemView;
                        Drawable menuItemDrawable = menuItemTextView.getCompoundDrawables()[0];
                        if (menuItemDrawable != null) {
                            int paddingSuggestion = (menuItemTextView.getMeasuredWidth() - menuItemDrawable.getBounds().width()) / 2;
                            if (paddingSuggestion > menuItemTextView.getPaddingLeft()) {
                                int menuIconShiftBefore = menuIconShift;
                                menuIconShift = Math.min(paddingSuggestion - menuItemTextView.getPaddingLeft(), (int) (screenDensityScale * 12.0f));
                                if (menuIconShift != menuIconShiftBefore) {
                                    updateMenuIcons(menuItems);
                                    LectureNotes.updateMenuIconShift(NotebookReplayActivity.this, menuIconShift);
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                } catch (Error ignored) {
                }
            }
        });
        // Checks mirror the paper fit as in onPageOrLayerInFocusOrTextLayerChanged; without a
        // notebook a plain width fit is assumed.
        if (notebook != null) {
            switch (notebook.getPaperFit()) {
                case WidthZoom:
                    fitWidthItem.setChecked(true);
                    zoomedItem.setChecked(true);
                    break;
                case Height:
                    fitHeightItem.setChecked(true);
                    zoomedItem.setChecked(false);
                    break;
                case HeightZoom:
                    fitHeightItem.setChecked(true);
                    zoomedItem.setChecked(true);
                    break;
                default:
                    fitWidthItem.setChecked(true);
                    zoomedItem.setChecked(false);
                    break;
            }
        } else {
            fitWidthItem.setChecked(true);
            zoomedItem.setChecked(false);
        }
        autoScrollItem.setChecked(autoScroll);
        combineItem.setChecked(combineRecordings);
        // Replay or pause visibility follows the saved open recording, with the same rules as
        // createNotebookRecordings.
        if (notebook != null) {
            replayItem.setVisible(false);
            pauseItem.setVisible(false);
            if (notebookRecordings.size() > 0) {
                int selectedRecording = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("NotebookReplay:openNumber", -1);
                if (selectedRecording > 0 && selectedRecording <= notebookRecordings.size()) {
                    Recording recording = notebookRecordings.get(selectedRecording - 1);
                    int recordingPositionToScrollTo = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("NotebookReplay:openPosition", -1);
                    if (recording.getDuration() > 0 && recordingPositionToScrollTo != -1) {
                        // non-zero-length recording with a stored position
                        if (getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("NotebookReplay:openIsPaused", false)) {
                            // previously paused
                            replayItem.setVisible(true);
                        } else {
                            // previously replaying
                            pauseItem.setVisible(true);
                        }
                    } else if (recording.getDuration() >= 0) {
                        replayItem.setVisible(true);
                    }
                }
                trashItem.setEnabled(true);
                shareItem.setEnabled(true);
                boolean notebookHasAtLeastOnePage = notebook.hasAtLeastOnePage();
                searchItem.setVisible(notebookHasAtLeastOnePage).setEnabled(notebookHasAtLeastOnePage);
                searchForPageItem.setVisible(notebookHasAtLeastOnePage).setEnabled(notebookHasAtLeastOnePage);
                if (trashMode) {
                    setMenuIcon(trashItem, R.drawable.ic_menu_trash_active);
                } else {
                    setMenuIcon(trashItem,
                            useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
                }
                if (shareMode) {
                    setMenuIcon(shareItem, R.drawable.ic_menu_share_active);
                } else {
                    setMenuIcon(shareItem,
                            useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
                }
                if (searchMode) {
                    searchItem.setTitle(R.string.notebookreplay_search_recordings_off_label);
                } else {
                    searchItem.setTitle(R.string.notebookreplay_search_recordings_on_label);
                }
            } else {
                setMenuIcon(trashItem,
                        useDarkTheme ? R.drawable.ic_menu_trash_disabled_dark : R.drawable.ic_menu_trash_disabled).setEnabled(false);
                setMenuIcon(shareItem,
                        useDarkTheme ? R.drawable.ic_menu_share_disabled_dark : R.drawable.ic_menu_share_disabled).setEnabled(false);
                searchItem.setVisible(false).setEnabled(false);
                searchForPageItem.setVisible(false).setEnabled(false);
            }
        }
        return true;
    }

    /**
     * Drops all indicators of a content gesture at once: page in focus, scroll bars unless
     * permanent, zoom level and over-scroll, bumping the counters so queued fades do nothing.
     */
    private void cleanUpOneOrTwoFingersScrollingAndZooming() {
        // hide page in focus preview
        scrollEffectCounter++;
        notebookContentView.hidePageInFocus();
        if (!permanentlyDisplayScrollBars) notebookContentView.setScrollBars(0);
        // hide zoom value preview
        zoomEffectCounter++;
        notebookContentView.hideZoomLevel();
        // stop over scroll spring-back
        if (backSpringer != null && !backSpringer.isFinished()) backSpringer.forceFinished();
        overScrollEffectCounter++;
        notebookContentView.setOverScrollStrength(0);
        notebookContentView.setOverScrollStrengthPrime(0);
        notebookContentView.refresh();
    }

    private void cleanUpSplitDragging() {
        // Ends a split drag: recordings get their handlers back, and remote control returns when
        // auto-scroll is on.
        for (Recording recording : notebookRecordings) recording.noHandler(false);
        if (autoScroll) notebookContentView.enableRemoteControl();
    }

    // whether the vertical line at x between y1 and y2 meets the unit circle
    private boolean lineIntersectsUnitCircle(float x, float y1, float y2) {
        // Tests whether the vertical segment at x from y1 to y2 meets the unit circle: it does
        // when ±√(1 − x²) lies in the range, in either order. E.g. x = 0.6 gives ±0.8, so a
        // segment from 0.5 to 1.0 meets it. Swapping the arguments tests horizontal segments.
        float radicand = 1 - x * x;
        if (radicand < 0) return false;
        float root = FloatMath.sqrt(radicand);
        float negativeRoot = -root;
        if (y1 < y2) return (y1 <= root && root <= y2) || (y1 <= negativeRoot && negativeRoot <= y2);
        else return (y2 <= root && root <= y1) || (y2 <= negativeRoot && negativeRoot <= y1);
    }

    /**
     * Refreshes sizes and window positions of the three panes. The recordings pane and split
     * handle are placed left of the content view, each ending where the next one begins.
     */
    private void updateScreenMeasures() {
        // Measured once and kept until reset to 0.
        if (actionBarHeight == 0) actionBarHeight = getActionBar().getHeight();
        screenRecordingsWidth = notebookRecordingsView.getWidth();
        screenRecordingsHeight = notebookRecordingsView.getHeight();
        screenSplitWidth = notebookSplitView.getWidth();
        screenSplitHeight = notebookSplitView.getHeight();
        screenContentWidth = notebookContentView.getWidth();
        screenContentHeight = notebookContentView.getHeight();
        screenContentMidX = screenContentWidth / 2.0f;
        screenContentMidY = screenContentHeight / 2.0f;
        // With the device flag from onResume set, panes start at x 0 and sit right below the
        // action bar.
        if (chromebookDevice) {
            screenRecordingsOffsetX = 0;
            screenRecordingsOffsetY = actionBarHeight;
            screenSplitOffsetX = screenRecordingsOffsetX + screenRecordingsWidth;
            screenSplitOffsetY = actionBarHeight;
            screenContentOffsetX = screenSplitOffsetX + screenSplitWidth;
            screenContentOffsetY = actionBarHeight;
        } else {
            // The offset learned from a down event wins over the location the view reports.
            if (screenContentOffsetDownEventValid) {
                screenContentOffsetX = screenContentOffsetXDownEvent;
                screenContentOffsetY = screenContentOffsetYDownEvent;
                screenSplitOffsetX = screenContentOffsetX - screenSplitWidth;
            } else {
                int[] screenContentLocation = new int[2];
                screenContentLocation[0] = 0;
                screenContentLocation[1] = 0;
                notebookContentView.getLocationInWindow(screenContentLocation);
                screenContentOffsetX = screenContentLocation[0];
                screenContentOffsetY = screenContentLocation[1];
                screenSplitOffsetX = screenContentOffsetX - screenSplitWidth;
            }
            screenSplitOffsetY = screenContentOffsetY;
            screenRecordingsOffsetX = screenSplitOffsetX - screenRecordingsWidth;
            screenRecordingsOffsetY = screenSplitOffsetY;
        }
        screenRecordingsRectF.set(screenRecordingsOffsetX, screenRecordingsOffsetY, screenRecordingsOffsetX + screenRecordingsWidth, screenRecordingsOffsetY + screenRecordingsHeight);
        // The split hit area is three handle widths wide, reaching into the content view, so
        // touches up to two handle widths into the content still start a split drag.
        screenSplitRectF.set(screenSplitOffsetX, screenSplitOffsetY, screenSplitOffsetX + 3.0f * screenSplitWidth, screenSplitOffsetY + screenSplitHeight);
        screenContentRectF.set(screenContentOffsetX, screenContentOffsetY, screenContentOffsetX + screenContentWidth, screenContentOffsetY + screenContentHeight);
    }

    /**
     * Touch source class; it decides whether bar hit areas are enlarged for a finger.
     */
    private enum InputToolType { Finger, Stylus, Mouse }


    /**
     * Routes each touch to the split handle, the recordings list or the content view. Up to two
     * pointers are followed; content gestures pan, pinch, drag bars, fling, double-tap to zoom
     * and, in search mode, tap to search recordings.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!acceptMotionSelectedAndKeyEvents)
            return false;

        if (notebook == null || notebookContentView == null || notebookRecordingsView == null ||
                notebookContentView.isNotReady())
            return false;

        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);

        // Pointer ids outside the table fall through to return false.
        if (pointerId >= 0 && pointerId < isDownId.length) {

            // If this is the down event the content view has seen last, remember the offset between the two event
            // locations.
            if ((Build.VERSION.SDK_INT < 24) && !chromebookDevice &&
                    (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) &&
                    actionIndex == notebookContentView.lastDownEventActionIndex &&
                    pointerId == notebookContentView.lastDownEventActionId &&
                    event.getEventTime() == notebookContentView.lastDownEventTime) {
                // The content view saw this same down event (same index, id and time), so the
                // difference between the two positions is the content view's offset in this
                // activity's coordinates.
                screenContentOffsetXDownEvent = event.getX(actionIndex) - notebookContentView.lastDownEventX;
                screenContentOffsetYDownEvent = event.getY(actionIndex) - notebookContentView.lastDownEventY;
                screenContentOffsetDownEventValid = true;
            }

            // Measures are refreshed on every event, since pane sizes change while the split is
            // dragged.
            updateScreenMeasures();

            // Get the tool type of the event. This is used for determining if stylus or touch (finger) scroll bar minimum
            // size should be used.
            InputToolType inputToolType;
            // Stylus and eraser tools count as stylus, mouse as mouse, all others as finger. Below
            // API 14, two specific device names are taken as stylus.
            if (Build.VERSION.SDK_INT >= 14) {
                int toolType = event.getToolType(actionIndex);
                switch (toolType) {
                    case MotionEvent.TOOL_TYPE_STYLUS:
                    case MotionEvent.TOOL_TYPE_ERASER:
                        inputToolType = InputToolType.Stylus;
                        break;
                    case MotionEvent.TOOL_TYPE_MOUSE:
                        inputToolType = InputToolType.Mouse;
                        break;
                    default:
                        inputToolType = InputToolType.Finger;
                        break;
                }
            } else {
                InputDevice inputDevice = event.getDevice();
                String deviceName = (inputDevice != null ? inputDevice.getName() : null);
                if (deviceName == null) {
                    deviceName = "";
                } else {
                    deviceName = deviceName.toLowerCase(Locale.ENGLISH);
                }
                if (deviceName.equals("n-trig touch") || deviceName.equals("ntrig-pen-touchscreen"))
                    inputToolType = InputToolType.Stylus;
                else
                    inputToolType = InputToolType.Finger;
            }

            switch (action) {

                // Cancel clears all pointers and ends whatever gesture was running.
                case MotionEvent.ACTION_CANCEL:
                    for (int id = 0; id < isDownId.length; id++)
                        isDownId[id] = false;
                    if (scrollGesture) {
                        scrollGesture = false;
                    } else if (splitGesture) {
                        cleanUpSplitDragging();
                        splitGesture = false;
                    } else if (scrollOrZoomGesture) {
                        cleanUpOneOrTwoFingersScrollingAndZooming();
                        scrollOrZoomGestureTimeStamp = 0;
                        scrollOrZoomGesture = false;
                    }
                    return true;

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The landing pointer is marked down before the pointer choice below.
                    isDownId[pointerId] = true;
                    break;

            }

            // Continue with the pointers of an ongoing gesture if they are still down, otherwise take the first ones
            // that are down.
            int downId1 = -1;
            // Pointer choice: keep the running gesture's pointers while down; a two-pointer
            // gesture whose second pointer is gone restarts with fresh picks. Free slots go to the
            // lowest down ids, e.g. ids 0 and 3 down give 0 and 3.
            int downId2 = -1;
            if (scrollGesture) {
                if (isDownId[scrollGestureId])
                    downId1 = scrollGestureId;
            } else if (splitGesture) {
                if (isDownId[splitGestureId])
                    downId1 = splitGestureId;
            } else if (scrollOrZoomGesture) {
                if (isDownId[scrollOrZoomGestureId1]) {
                    downId1 = scrollOrZoomGestureId1;
                    downId2 = scrollOrZoomGestureId2;
                    if (downId2 != -1 && !isDownId[downId2]) {
                        downId1 = -1;
                        downId2 = -1;
                    }
                }
            }
            for (int id = 0; id < isDownId.length; id++) {
                if (downId1 == -1) {
                    if (isDownId[id])
                        downId1 = id;
                } else if (downId2 == -1 && id != downId1) {
                    if (isDownId[id])
                        downId2 = id;
                }
            }

            switch (action) {

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // The lifted pointer is marked up only after the choice above, so its own up
                    // event still reaches the gesture code.
                    isDownId[pointerId] = false;
                    break;
            }

            // No followed pointer left: nothing to do.
            if (downId1 == -1)
                return true;
            // Non-move events from pointers other than the chosen ones, such as a third finger,
            // are consumed and ignored.
            if (action != MotionEvent.ACTION_MOVE && (downId2 == -1 ?
                    pointerId != downId1 : (pointerId != downId1 && pointerId != downId2)))
                return true;

            // Get index for first and possibly second pointer to take notice for (ignore other pointers).
            int pointerIndex1 = event.findPointerIndex(downId1);
            int pointerIndex2 = (downId2 != -1 ? event.findPointerIndex(downId2) : -1);
            // The first pointer is missing from this event: the gesture ends, and a present second
            // pointer continues as the first.
            if (pointerIndex1 == -1) {
                // Clean up and make sure to function from now on as if the first pointer didn't exist.
                isDownId[downId1] = false;
                if (scrollGesture) {
                    scrollGesture = false;
                } else if (splitGesture) {
                    cleanUpSplitDragging();
                    splitGesture = false;
                } else if (scrollOrZoomGesture) {
                    cleanUpOneOrTwoFingersScrollingAndZooming();
                    scrollOrZoomGestureTimeStamp = 0;
                    scrollOrZoomGesture = false;
                }
                if (downId2 == -1) {
                    return true;
                } else {
                    if (pointerIndex2 == -1) {
                        isDownId[downId2] = false;
                        return true;
                    } else {
                        // Make sure to function from now on as if the first pointer didn't exist.
                        downId1 = downId2;
                        pointerIndex1 = pointerIndex2;
                        downId2 = -1;
                        pointerIndex2 = -1;
                    }
                }
            } else if (downId2 != -1 && pointerIndex2 == -1) {
                // A missing second pointer is dropped.
                isDownId[downId2] = false;
                downId2 = -1;
            }

            // Get event coordinates for first and possibly the second pointer to take notice for.
            float x1 = event.getX(pointerIndex1);
            float y1 = event.getY(pointerIndex1);
            float x2 = -1; float y2 = -1;
            if (pointerIndex2 != -1) {
                x2 = event.getX(pointerIndex2);
                y2 = event.getY(pointerIndex2);
            }

            // The paper fit decides the scroll axis: Height fits scroll horizontally, the others
            // vertically.
            Notebook.PaperFit paperFit = notebook.getPaperFit();

            // *** The split section (the section between the notebook recordings view and notebook view). ***

            if (splitGesture || !scrollGesture && !scrollOrZoomGesture && screenSplitRectF.contains(x1, y1)) {

                // Split handle area: taken when a split drag is running, or when no other gesture
                // runs and the first pointer is on the handle.
                switch (action) {

                    case MotionEvent.ACTION_MOVE:
                        // The list's weight follows the finger across the whole row; e.g. widths
                        // 480 + 20 + 500 with the finger at x 520 give (520 − 20) / 1000 = 0.5.
                        // Clamped to 0.1..0.9.
                        layoutFraction = (x1 - screenSplitWidth) / (screenRecordingsWidth + screenSplitWidth + screenContentWidth);
                        layoutFraction = Math.max(layoutFraction, 0.1f);
                        layoutFraction = Math.min(layoutFraction, 0.9f);
                        // Drawing pauses while the weights change; the one-shot pre-draw listener
                        // re-applies the offset after the resize, then drawing resumes.
                        notebookContentView.drawView(false);
                        LinearLayout.LayoutParams notebookRecordingsViewParams = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT, layoutFraction);
                        LinearLayout.LayoutParams notebookContentViewParams = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f - layoutFraction);
                        notebookRecordingsView.setLayoutParams(notebookRecordingsViewParams);
                        notebookContentView.setLayoutParams(notebookContentViewParams);
                        // Do some refreshing that will allow for the notebook content size changes to adapt.
                        notebookContentView.setOnPreDrawListener(new NotebookContentView.OnPreDrawListener() {
                            public void onPreDraw() {
                                notebookContentView.setOffset(
                                        notebookContentView.getOffsetX(), notebookContentView.getOffsetY());
                                notebookContentView.setOnPreDrawListener(null);
                            }
                        });
                        notebookContentView.drawView(true);
                        return true;

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Remote control and the recordings' handlers are suspended for the drag.
                        notebookContentView.disableRemoteControl();
                        for (Recording notebookRecording : notebookRecordings)
                            notebookRecording.noHandler(true);
                        splitGesture = true;
                        splitGestureId = downId1;
                        eventX = x1;
                        eventY = y1;
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Only the pointer that started the drag ends it.
                        if (pointerId == splitGestureId) {
                            splitGestureId = -1;
                            splitGesture = false;
                            for (Recording notebookRecording : notebookRecordings)
                                notebookRecording.noHandler(false);
                            if (autoScroll)
                                notebookContentView.enableRemoteControl();
                        }
                        return true;

                }

                // Any other split event is consumed.
                return true;

            }

            // *** The notebook recordings section (touches there are tracked but not consumed). ***

            if (!scrollOrZoomGesture && (scrollGesture || !screenContentRectF.contains(x1, y1))) {

                // Touches on the recordings list mark a list gesture and return false, leaving the
                // event unconsumed; touches outside all three areas are consumed.
                if (scrollGesture || screenRecordingsRectF.contains(x1, y1)) {

                    switch (action) {

                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            scrollGesture = true;
                            scrollGestureId = downId1;
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            if (pointerId == scrollGestureId) {
                                scrollGestureId = -1;
                                scrollGesture = false;
                            }
                            break;

                    }

                    return false;

                }

                return true;

            }

            // *** The notebook content section. ***

            // Event coordinates relative to the notebook content view.
            float contentX1 = x1 - screenContentOffsetX;
            // Content coordinates of both pointers; those of the second are meaningless when it is
            // absent.
            float contentY1 = y1 - screenContentOffsetY;
            float contentX2 = x2 - screenContentOffsetX;
            float contentY2 = y2 - screenContentOffsetY;

            switch (action) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {

                    // Initiate (or re-initiate) scrolling or zooming.

                    notebookContentView.disableRemoteControl();

                    // The gap to the previous down feeds the double-tap test at the final up.
                    scrollOrZoomGestureDownTimeStampDifference = SystemClock.uptimeMillis() - scrollOrZoomGestureDownTimeStamp;
                    scrollOrZoomGestureDownTimeStamp = SystemClock.uptimeMillis();

                    scrollOrZoomGesture = true;
                    scrollOrZoomGestureId1 = downId1;
                    scrollOrZoomGestureId2 = downId2;

                    // Any fling or spring still running stops when a finger lands.
                    if (flinger != null && !flinger.isFinished())
                        flinger.forceFinished();
                    if (backSpringer != null && !backSpringer.isFinished())
                        backSpringer.forceFinishedAndReset();

                    // Velocity tracking restarts from this down.
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                        velocityTracker.addMovement(event);
                    }

                    zoomOnZoomBar = false;
                    scrollOnScrollBar = false;
                    scrollOnScrollBarPrime = false;

                    // The zoom bar is hit-tested only in zoomed fits when it is displayed; a
                    // finger gets the enlarged minimum size. Grabbing it sets the zoom from the
                    // touch height, keeping zoomBarDY as the grab offset.
                    if (displayZoomBar && (paperFit == Notebook.PaperFit.WidthZoom || paperFit == Notebook.PaperFit.HeightZoom)) {

                        // Check if the touch down took place in the zoom bar rectangle.
                        zoomBarRect.set(notebookContentView.getZoomBarRectangleOnScreen(
                                (inputToolType == InputToolType.Finger ? scrollAndZoomBarMinSizeScreenDensityScaled : 0)));
                        if (zoomBarRect.contains((int)contentX1, (int)contentY1)) {

                            zoomOnZoomBar = true;

                            zoomEffectCounter++;
                            notebookContentView.showZoomLevel();

                            zoomBarDY = contentY1 - zoomBarRect.top;

                            // The zoom from the bar is stored on the notebook, and setOffset with
                            // the current offset re-applies it under the new zoom.
                            notebook.setPaperZoom(notebookContentView.setZoomBasedOnZoomBar(contentY1, zoomBarDY));
                            notebookContentView.setOffset(
                                    notebookContentView.getOffsetX(), notebookContentView.getOffsetY());
                            notebookContentView.refresh();

                        }

                    }

                    // Scroll bars are hit-tested when shown permanently or still visible. Dragging
                    // sets the offset from the bar; below API 19 an over-scroll above 5 shows as
                    // strength on that axis.
                    if (!zoomOnZoomBar && (permanentlyDisplayScrollBars || notebookContentView.getScrollBars() > 0)) {

                        // Check if the touch down took place in any of the scroll bars' rectangles.
                        scrollBarRect.set(notebookContentView.getScrollBarRectangleOnScreen(
                                (inputToolType == InputToolType.Finger ? scrollAndZoomBarMinSizeScreenDensityScaled : 0)));
                        scrollBarPrimeRect.set(notebookContentView.getScrollBarPrimeRectangleOnScreen(
                                (inputToolType == InputToolType.Finger ? scrollAndZoomBarMinSizeScreenDensityScaled : 0)));
                        if (scrollBarRect.contains((int)contentX1, (int)contentY1)) {

                            scrollOnScrollBar = true;

                            scrollEffectCounter++;
                            notebookContentView.showPageInFocus();
                            notebookContentView.setScrollBars(1.0f);

                            scrollBarDX = contentX1 - scrollBarRect.left;
                            scrollBarDY = contentY1 - scrollBarRect.top;

                            float overScroll = notebookContentView.setOffsetBasedOnScrollBar(
                                    contentX1, contentY1, scrollBarDX, scrollBarDY);

                            if (backSpringer != null && !backSpringer.isFinished())
                                backSpringer.forceFinished();

                            overScrollEffectCounter++;

                            if (Build.VERSION.SDK_INT < 19 && Math.abs(overScroll) > 5.0f)
                                notebookContentView.setOverScrollStrength(overScroll);
                            else
                                notebookContentView.setOverScrollStrength(0.0f);
                            notebookContentView.setOverScrollStrengthPrime(0.0f);
                            notebookContentView.refresh();

                        } else if (scrollBarPrimeRect.contains((int)contentX1, (int)contentY1)) {

                            scrollOnScrollBarPrime = true;

                            scrollEffectCounter++;
                            notebookContentView.showPageInFocus();
                            notebookContentView.setScrollBars(1.0f);

                            scrollBarPrimeDX = contentX1 - scrollBarPrimeRect.left;
                            scrollBarPrimeDY = contentY1 - scrollBarPrimeRect.top;

                            float overScrollPrime = notebookContentView.setOffsetBasedOnScrollBarPrime(
                                    contentX1, contentY1, scrollBarPrimeDX, scrollBarPrimeDY);

                            if (backSpringer != null && !backSpringer.isFinished())
                                backSpringer.forceFinished();

                            overScrollEffectCounter++;
                            notebookContentView.setOverScrollStrength(0.0f);
                            if (Build.VERSION.SDK_INT < 19 && Math.abs(overScrollPrime) > 5.0f)
                                notebookContentView.setOverScrollStrengthPrime(overScrollPrime);
                            else
                                notebookContentView.setOverScrollStrengthPrime(0.0f);
                            notebookContentView.refresh();

                        }

                    }

                    // Otherwise a pan starts at the first pointer with indicators shown; a second
                    // pointer in a zoomed fit starts a pinch from the current clamped zoom and the
                    // squared finger spacing.
                    if (!zoomOnZoomBar && !scrollOnScrollBar && !scrollOnScrollBarPrime) {

                        eventX = contentX1;
                        eventY = contentY1;
                        scaledOffsetX = notebookContentView.getScaledOffsetX();
                        scaledOffsetY = notebookContentView.getScaledOffsetY();

                        scrollEffectCounter++;
                        notebookContentView.showPageInFocus();
                        notebookContentView.setScrollBars(1.0f);

                        if (scrollOrZoomGestureId2 != -1) {

                            switch (paperFit) {

                                case Width:
                                case Height:
                                    break;

                                case WidthZoom:
                                case HeightZoom:
                                    zoomEffectCounter++;
                                    notebookContentView.showZoomLevel();

                                    eventXPrime = contentX2;
                                    eventYPrime = contentY2;
                                    sqrDistance = (eventX - eventXPrime) * (eventX - eventXPrime) +
                                                  (eventY - eventYPrime) * (eventY - eventYPrime);

                                    originalZoom = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);

                                    break;

                            }

                        }

                    }

                    return true;

                }

                // Moves: bar drags are handled first; otherwise pan and, with two pointers in a
                // zoomed fit, pinch.
                case MotionEvent.ACTION_MOVE: {

                    // Intercept here if the zoom bar or a scroll bar is held and moved.
                    if (zoomOnZoomBar) {

                        notebook.setPaperZoom(notebookContentView.setZoomBasedOnZoomBar(contentY1, zoomBarDY));
                        notebookContentView.setOffset(
                                notebookContentView.getOffsetX(), notebookContentView.getOffsetY());
                        notebookContentView.refresh();

                        return true;

                    }
                    if (scrollOnScrollBar) {

                        float overScroll = notebookContentView.setOffsetBasedOnScrollBar(
                                contentX1, contentY1, scrollBarDX, scrollBarDY);

                        if (backSpringer != null && !backSpringer.isFinished())
                            backSpringer.forceFinished();

                        overScrollEffectCounter++;

                        if (Build.VERSION.SDK_INT < 19 && Math.abs(overScroll) > 5.0f)
                            notebookContentView.setOverScrollStrength(overScroll);
                        else
                            notebookContentView.setOverScrollStrength(0.0f);
                        notebookContentView.setOverScrollStrengthPrime(0.0f);
                        notebookContentView.refresh();

                        return true;

                    }
                    if (scrollOnScrollBarPrime) {

                        float overScrollPrime = notebookContentView.setOffsetBasedOnScrollBarPrime(
                                contentX1, contentY1, scrollBarPrimeDX, scrollBarPrimeDY);

                        if (backSpringer != null && !backSpringer.isFinished())
                            backSpringer.forceFinished();

                        overScrollEffectCounter++;
                        notebookContentView.setOverScrollStrength(0.0f);
                        if (Build.VERSION.SDK_INT < 19 && Math.abs(overScrollPrime) > 5.0f)
                            notebookContentView.setOverScrollStrengthPrime(overScrollPrime);
                        else
                            notebookContentView.setOverScrollStrengthPrime(0.0f);
                        notebookContentView.refresh();

                        return true;

                    }

                    // Not on a scroll or zoom bar.

                    // A significant move means that this gesture no longer counts as a tap.
                    float dX1 = eventX - contentX1;
                    float dY1 = eventY - contentY1;
                    // Moving past the squared threshold turns the gesture from a tap into a drag
                    // for the search and double-tap tests.
                    if (dX1 * dX1 + dY1 * dY1 > scrollOrZoomGestureSignificantlyMoveSqrtMinDistanceScreenDensityScaled) {
                        scrollOrZoomGestureDownTimeStamp = 0;
                        scrollOrZoomGestureDownTimeStampDifference = 1000;
                    }

                    // Each move feeds the velocity tracker for a later fling.
                    if (velocityTracker != null)
                        velocityTracker.addMovement(event);

                    // The values calculated here are suitable for the overscroll indicator strengths (basing upon
                    // where one is trying to go in relation to in which direction there are limits to be touched).
                    float scaledOverOffsetX = (scaledOffsetX + (eventX - contentX1));
                    // Where the finger sits across the view, from −0.5 to 0.5, passed with the
                    // over-scroll strength; e.g. a finger at three quarters of the width gives
                    // 0.25.
                    float scaledOverScrollStrengthX = (screenContentWidth != 0 ? contentX1 / screenContentWidth - 0.5f : 0);
                    float scaledOverOffsetY = (scaledOffsetY + (eventY - contentY1));
                    float scaledOverScrollStrengthY = (screenContentHeight != 0 ? contentY1 / screenContentHeight - 0.5f : 0);

                    // The view limits the requested offset; the difference between requested and
                    // actual offset, when above 5, becomes the over-scroll strength.
                    notebookContentView.setScaledOffset(scaledOverOffsetX, scaledOverOffsetY);

                    if (backSpringer != null && !backSpringer.isFinished())
                        backSpringer.forceFinished();

                    overScrollEffectCounter++;

                    float scaledOverScrollInsenitivity = 5.0f;

                    float finalScaledOverScrollX = notebookContentView.getScaledOffsetX();
                    float finalScaledOverScrollY = notebookContentView.getScaledOffsetY();
                    // Height fits put horizontal over-scroll in the primary strength and vertical
                    // in the prime one; other fits do the reverse.
                    switch (paperFit) {

                        case Height:
                        case HeightZoom:
                            if (Math.abs(finalScaledOverScrollX - scaledOverOffsetX) > scaledOverScrollInsenitivity)
                                notebookContentView.setOverScrollStrength(
                                        finalScaledOverScrollX - scaledOverOffsetX, scaledOverScrollStrengthY);
                            else
                                notebookContentView.setOverScrollStrength(0.0f);
                            if (Math.abs(finalScaledOverScrollY - scaledOverOffsetY) > scaledOverScrollInsenitivity)
                                notebookContentView.setOverScrollStrengthPrime(
                                        finalScaledOverScrollY - scaledOverOffsetY, scaledOverScrollStrengthX);
                            else
                                notebookContentView.setOverScrollStrengthPrime(0.0f);
                            break;

                        default:
                            if (Math.abs(finalScaledOverScrollY - scaledOverOffsetY) > scaledOverScrollInsenitivity)
                                notebookContentView.setOverScrollStrength(
                                        finalScaledOverScrollY - scaledOverOffsetY, scaledOverScrollStrengthX);
                            else
                                notebookContentView.setOverScrollStrength(0.0f);
                            if (Math.abs(finalScaledOverScrollX - scaledOverOffsetX) > scaledOverScrollInsenitivity)
                                notebookContentView.setOverScrollStrengthPrime(
                                        finalScaledOverScrollX - scaledOverOffsetX, scaledOverScrollStrengthY);
                            else
                                notebookContentView.setOverScrollStrengthPrime(0.0f);
                            break;

                    }

                    if (scrollOrZoomGestureId2 != -1) {

                        switch (paperFit) {

                            case Width:
                            case Height:
                                break;

                            case WidthZoom:
                            case HeightZoom:

                                float dX2 = contentX1 - contentX2;
                                float dY2 = contentY1 - contentY2;
                                float newSqrDistance = dX2 * dX2 + dY2 * dY2;
                                float oldZoom = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
                                // Pinch zoom scales the start zoom by the ratio of finger
                                // distances, clamped; e.g. distance 200 → 300 at start zoom 1
                                // gives 1.5. A zero start distance keeps the zoom.
                                float newZoom = Math.min(maxZoom, Math.max(minZoom, originalZoom * (sqrDistance > 0 ?
                                        FloatMath.sqrt(newSqrDistance / sqrDistance) : 1.0f)));
                                notebook.setPaperZoom(newZoom);
                                float zoomFactor = newZoom / oldZoom - 1.0f;
                                // The offset is corrected around the previous anchor, then anchor
                                // and base offset move to the current first pointer so the next
                                // move pans from here.
                                notebookContentView.setScaledOffset(
                                        notebookContentView.getScaledOffsetX() + eventX * zoomFactor,
                                        notebookContentView.getScaledOffsetY() + eventY * zoomFactor);

                                eventX = contentX1;
                                eventY = contentY1;

                                scaledOffsetX = notebookContentView.getScaledOffsetX();
                                scaledOffsetY = notebookContentView.getScaledOffsetY();

                                break;

                        }

                    }

                    notebookContentView.refresh();

                    return true;

                }

                // Releases: bar drags settle and fade; plain gestures pass the pan to the
                // remaining pointer or finish the pinch, and once no followed pointer is left the
                // gesture ends in a search, a double tap or a fling.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {

                    // Intercept here if the zoom bar or a scroll bar is being released.
                    if (zoomOnZoomBar) {
                        // Lifting the first pointer promotes the second; the bar gesture ends once
                        // both ids are −1.
                        if (pointerId == scrollOrZoomGestureId1) {
                            notebook.setPaperZoom(notebookContentView.setZoomBasedOnZoomBar(contentY1, zoomBarDY));
                            notebookContentView.setOffset(
                                    notebookContentView.getOffsetX(), notebookContentView.getOffsetY());
                            notebookContentView.refresh();
                            scrollOrZoomGestureId1 = scrollOrZoomGestureId2;
                            scrollOrZoomGestureId2 = -1;
                        }
                        else if (pointerId == scrollOrZoomGestureId2)
                            scrollOrZoomGestureId2 = -1;
                        if (scrollOrZoomGestureId1 == -1 && scrollOrZoomGestureId2 == -1) {
                            scrollOrZoomGesture = false;
                            zoomEffectCounter++;
                            fadeOutZoomLevel();
                            zoomOnZoomBar = false;
                            if (autoScroll)
                                notebookContentView.enableRemoteControl();
                        }
                        return true;
                    }
                    if (scrollOnScrollBar) {
                        if (pointerId == scrollOrZoomGestureId1) {
                            scrollEffectCounter++;
                            fadeOutPageInFocusAndScrollBars();
                            if (backSpringer != null && !backSpringer.isFinished())
                                backSpringer.forceFinished();
                            overScrollEffectCounter++;
                            // Strengths above 0.05 retract or fade; smaller ones are cleared at
                            // once.
                            if (Math.abs(notebookContentView.getOverScrollStrength()) > 0.05f)
                                retractOrFadeOutOverScroll();
                            else {
                                notebookContentView.setOverScrollStrength(0.0f);
                                notebookContentView.refresh();
                            }
                            scrollOrZoomGestureId1 = scrollOrZoomGestureId2;
                            scrollOrZoomGestureId2 = -1;
                        }
                        else if (pointerId == scrollOrZoomGestureId2)
                            scrollOrZoomGestureId2 = -1;
                        if (scrollOrZoomGestureId1 == -1 && scrollOrZoomGestureId2 == -1) {
                            scrollOrZoomGesture = false;
                            scrollOnScrollBar = false;
                            if (autoScroll)
                                notebookContentView.enableRemoteControl();
                        }
                        return true;
                    }
                    if (scrollOnScrollBarPrime) {
                        if (pointerId == scrollOrZoomGestureId1) {
                            scrollEffectCounter++;
                            fadeOutPageInFocusAndScrollBars();
                            if (backSpringer != null && !backSpringer.isFinished())
                                backSpringer.forceFinished();
                            overScrollEffectCounter++;
                            if (Math.abs(notebookContentView.getOverScrollStrengthPrime()) > 0.05f)
                                retractOrFadeOutOverScroll();
                            else {
                                notebookContentView.setOverScrollStrengthPrime(0.0f);
                                notebookContentView.refresh();
                            }
                            scrollOrZoomGestureId1 = scrollOrZoomGestureId2;
                            scrollOrZoomGestureId2 = -1;
                        }
                        else if (pointerId == scrollOrZoomGestureId2)
                            scrollOrZoomGestureId2 = -1;
                        if (scrollOrZoomGestureId1 == -1 && scrollOrZoomGestureId2 == -1) {
                            scrollOrZoomGesture = false;
                            scrollOnScrollBarPrime = false;
                            if (autoScroll)
                                notebookContentView.enableRemoteControl();
                        }
                        return true;
                    }

                    // The remaining second pointer becomes the anchor and the base offset is
                    // recaptured, so panning continues without a jump.
                    if (pointerId == scrollOrZoomGestureId1) {

                        // First pointer lifted; continue with the second one.

                        scrollOrZoomGestureId1 = scrollOrZoomGestureId2;

                        zoomEffectCounter++;
                        fadeOutZoomLevel();

                        eventX = contentX2;
                        eventY = contentY2;
                        scaledOffsetX = notebookContentView.getScaledOffsetX();
                        scaledOffsetY = notebookContentView.getScaledOffsetY();

                        scrollOrZoomGestureId2 = -1;

                    } else if (pointerId == scrollOrZoomGestureId2) {

                        // A last pinch step with the release positions before the second pointer
                        // is dropped.
                        zoomEffectCounter++;
                        fadeOutZoomLevel();

                        switch (paperFit) {

                            case Width:
                            case Height:
                                break;

                            case WidthZoom:
                            case HeightZoom:

                                float dX2 = contentX1 - contentX2;
                                float dY2 = contentY1 - contentY2;
                                float newSqrDistance = dX2 * dX2 + dY2 * dY2;
                                float oldZoom = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
                                float newZoom = Math.min(maxZoom, Math.max(minZoom, originalZoom * (sqrDistance > 0 ?
                                        FloatMath.sqrt(newSqrDistance / sqrDistance) : 1.0f)));
                                notebook.setPaperZoom(newZoom);
                                float zoomFactor = newZoom / oldZoom - 1.0f;
                                notebookContentView.setScaledOffset(
                                        notebookContentView.getScaledOffsetX() + eventX * zoomFactor,
                                        notebookContentView.getScaledOffsetY() + eventY * zoomFactor);

                                scaledOffsetX = notebookContentView.getScaledOffsetX();
                                scaledOffsetY = notebookContentView.getScaledOffsetY();

                                break;

                        }

                        notebookContentView.refresh();

                        scrollOrZoomGestureId2 = -1;

                    }

                    if (scrollOrZoomGestureId1 == -1 && scrollOrZoomGestureId2 == -1) {

                        // No finger left on the notebook content view. Start possibly fling and
                        // over/under scrolling or possibly zoom in or out.

                        if (SystemClock.uptimeMillis() - scrollOrZoomGestureDownTimeStamp < 250 && searchMode) {

                            // ***Search for recordings at the tapped location.***

                            scrollOrZoomGestureDownTimeStamp = 0;
                            // A search tap is a release within 250 ms of its down; stamp and gap
                            // are cleared so this tap cannot also count as a double tap.
                            scrollOrZoomGestureDownTimeStampDifference = 1000;

                            // Page under the tap; 0 or less means none.
                            int searchPage = notebookContentView.getPage(contentX1, contentY1);
                            if (searchPage > 0) {
                                float searchX = notebookContentView.getXOnPage(searchPage, contentX1, contentY1);
                                float searchY = notebookContentView.getYOnPage(searchPage, contentX1, contentY1);
                                if (searchX >= 0 && searchY >= 0) {

                                    // Tapped location in units of tiles (9 by 9 tiles per page).
                                    float searchTileX = searchX * 9.0f / notebook.getPaperWidth();
                                    // Tap position in tiles of one ninth of the paper; e.g. x 450
                                    // on paper width 900 gives 4.5.
                                    float searchTileY = searchY * 9.0f / notebook.getPaperHeight();

                                    // Collect the tiles of this and the neighbouring pages that are near the
                                    // tapped location.
                                    class Tile {
                                        /**
                                         * A tile of a page, addressed by page number and tile
                                         * column and row.
                                         */
                                        public final int page;
                                        public final int x;
                                        public final int y;
                                        public Tile(int page, int x, int y) {
                                            this.page = page;
                                            this.x = x;
                                            this.y = y;
                                        }
                                    }
                                    ArrayList<Tile> tiles = new ArrayList<>();
                                    // Checks every tile of the previous, tapped and next page;
                                    // neighbours are placed nine tiles away along the scroll axis,
                                    // sideways for Height fits.
                                    for (int dPage = -1; dPage <= 1; dPage++)
                                        for (int tileX = 0; tileX < 9; tileX++)
                                            for (int tileY = 0; tileY < 9; tileY++) {
                                                // Tile edges relative to the tap, in tile units.
                                                float x11; float x12; float y11; float y12;
                                                switch (paperFit) {
                                                    case Height:
                                                    case HeightZoom: {
                                                        float tileLeft = tileX + dPage * 9.0f;
                                                        float tileTop = tileY;
                                                        x11 = tileLeft - searchTileX;
                                                        x12 = tileLeft + 1.0f - searchTileX;
                                                        y11 = tileTop - searchTileY;
                                                        y12 = tileTop + 1.0f - searchTileY;
                                                        break;
                                                    }
                                                    default: {
                                                        float tileLeft = tileX;
                                                        float tileTop = tileY + dPage * 9.0f;
                                                        x11 = tileLeft - searchTileX;
                                                        x12 = tileLeft + 1.0f - searchTileX;
                                                        y11 = tileTop - searchTileY;
                                                        y12 = tileTop + 1.0f - searchTileY;
                                                        break;
                                                    }
                                                }
                                                // The tile either contains the tapped location or one of its edges
                                                // intersects the unit circle around it.
                                                if ((x11 <= 0 && x12 >= 0 && y11 <= 0 && y12 >= 0)
                                                        || lineIntersectsUnitCircle(x11, y11, y12)
                                                        || lineIntersectsUnitCircle(x12, y11, y12)
                                                        || lineIntersectsUnitCircle(y11, x11, x12)
                                                        || lineIntersectsUnitCircle(y12, x11, x12))
                                                    tiles.add(new Tile(searchPage + dPage, tileX, tileY));
                                            }
                                    // Each recording's earliest remote control on any chosen tile;
                                    // duration + 1 marks no hit.
                                    if (tiles.size() > 0) {

                                        // For each recording, find the earliest time at which it draws on any of
                                        // these tiles.
                                        ArrayList<Recording> searchRecordings = new ArrayList<>();
                                        ArrayList<Integer> searchRecordingsPositions = new ArrayList<>();
                                        for (Recording recording : notebookRecordings) {
                                            int searchRecordingPosition = recording.getDuration() + 1;
                                            for (Tile tile : tiles) {
                                                List<RemoteControl> remoteControls = recording.getRemoteControlsForTile(
                                                        tile.page, tile.x, tile.y);
                                                if (remoteControls.size() > 0) {
                                                    for (RemoteControl remoteControl : remoteControls) {
                                                        if (remoteControl.getTime() < searchRecordingPosition)
                                                            searchRecordingPosition = remoteControl.getTime();
                                                    }
                                                }
                                            }
                                            if (searchRecordingPosition <= recording.getDuration()) {
                                                searchRecordings.add(recording);
                                                searchRecordingsPositions.add(searchRecordingPosition);
                                            }
                                        }
                                        if (searchRecordings.size() > 0) {

                                            // If only one recording was found, replay that one; otherwise let the
                                            // user choose from a list.
                                            cleanUpNotebookRecordings();
                                            // One hit opens that recording paused at its time;
                                            // several are offered in a dialog list.
                                            if (searchRecordings.size() == 1) {
                                                createNotebookRecordings(
                                                        searchRecordings.get(0).getNumber(),
                                                        searchRecordingsPositions.get(0), true);
                                                Snack.makeText(this,
                                                        R.string.notebookreplay_search_recordings_one_recording_toast)
                                                        .show();
                                            } else {

                                                int listPadding = (int)(screenDensityScale * 2.0f *
                                                        LectureNotes.dialogSizeFraction[dialogSize]);

                                                TextView popupList1TextView = new TextView(NotebookReplayActivity.this);
                                                popupList1TextView.setText(
                                                        R.string.notebookreplay_search_recordings_multiple_recordings_title);
                                                popupList1TextView.setTextSize(
                                                        LectureNotes.textSize[dialogSize]);

                                                ListView replayRecordingsListView = new ListView(NotebookReplayActivity.this);
                                                replayRecordingsListView.setLayoutParams(new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f));
                                                replayRecordingsListView.setPadding(0, listPadding, 0, 0);
                                                replayRecordingsListView.setOverScrollMode(ListView.OVER_SCROLL_IF_CONTENT_SCROLLS);

                                                int layout;
                                                switch (dialogSize) {
                                                    default: case 0:
                                                        layout = R.layout.recordingadapter_layout;
                                                        break;
                                                    case 1:
                                                        layout = R.layout.recordingadapter_small1layout;
                                                        break;
                                                    case 2:
                                                        layout = R.layout.recordingadapter_small2layout;
                                                        break;
                                                }
                                                replayRecordingsListView.setAdapter(new RecordingAdapter(
                                                        NotebookReplayActivity.this,
                                                        layout, searchRecordings,
                                                        NotebookReplayActivity.this, null,
                                                        null, null, null, null));

                                                final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                                LinearLayout layout1 = new LinearLayout(NotebookReplayActivity.this);
                                                layout1.setLayoutParams(layoutParams);
                                                layout1.setOrientation(LinearLayout.VERTICAL);
                                                layout1.addView(popupList1TextView);
                                                layout1.addView(replayRecordingsListView);

                                                Communication.Builder recordingsSearchBuilder =
                                                        new Communication.Builder(NotebookReplayActivity.this);
                                                recordingsSearchBuilder
                                                        .setCancelable(true)
                                                        .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                communicationShown = null;
                                                            }
                                                        })
                                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                            @Override
                                                            public void onCancel(DialogInterface dialog) {
                                                                communicationShown = null;
                                                            }
                                                        });
                                                final Communication communicationRecording = recordingsSearchBuilder.create();
                                                communicationRecording.setTitle(R.string.notebookreplay_search_recordings_on_label);
                                                communicationRecording.setView(layout1);

                                                replayRecordingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                        communicationRecording.dismiss();
                                                        communicationShown = null;
                                                        // The position is clamped against both parallel
                                                        // lists before use.
                                                        position = Math.min(
                                                                Math.max(position, 0), Math.min(
                                                                        searchRecordings.size(), searchRecordingsPositions.size()) - 1);
                                                        createNotebookRecordings(searchRecordings.get(
                                                                position).getNumber(), searchRecordingsPositions.get(position), true);
                                                    }
                                                });

                                                communicationShown = communicationRecording;
                                                communicationRecording.show();

                                            }

                                        } else
                                            Snack.makeText(this,
                                                    R.string.notebookreplay_search_recordings_no_recordings_toast)
                                                    .show();
                                    } else
                                        Snack.makeText(this,
                                                R.string.notebookreplay_search_recordings_no_recordings_toast)
                                                .show();
                                }
                            } else
                                Snack.makeText(this,
                                        R.string.notebookreplay_search_recordings_no_recordings_toast)
                                        .show();

                            // Search mode ends after one search tap, whatever was found.
                            searchMode = false;

                            if (menuItemsSet)
                                searchItem.setTitle(R.string.notebookreplay_search_recordings_on_label);
                            Snack.cancel(Snack.Type.Info);

                        }

                        // Double tap: the previous tap ended under 450 ms ago and the two downs
                        // were under 450 ms apart.
                        if (SystemClock.uptimeMillis() - scrollOrZoomGestureTimeStamp < 450 &&
                                scrollOrZoomGestureDownTimeStampDifference < 450) {

                            // Double tap (zoom in or out).

                            if (backSpringer != null && !backSpringer.isFinished())
                                backSpringer.forceFinished();

                            overScrollEffectCounter++;
                            notebookContentView.setOverScrollStrength(0.0f);
                            notebookContentView.setOverScrollStrengthPrime(0.0f);

                            zoomInOrOutOldPaperFit = paperFit;
                            zoomInOrOutX = contentX1;
                            zoomInOrOutY = contentY1;
                            // From a zoomed fit the target is zoom 1, or with keep-zoom at 1 the
                            // stored zoom. From a plain fit the fit becomes zoomed at zoom 1 and
                            // the target is the stored zoom; e.g. Width with stored 2.5 becomes
                            // WidthZoom zooming from 1 to 2.5 around the tap.
                            switch (paperFit) {

                                case WidthZoom:
                                    if (keepZoomActive) {
                                        zoomInOrOutOldZoom = Math.min(
                                                Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
                                        zoomInOrOutNewZoom = (zoomInOrOutOldZoom != 1.0f ? 1.0f : keepZoomActiveOldZoom);
                                    } else {
                                        zoomInOrOutOldZoom = Math.min(
                                                Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
                                        zoomInOrOutNewZoom = 1.0f;
                                        if (menuItemsSet)
                                            zoomedItem.setChecked(false);
                                    }
                                    break;

                                case Height:
                                    zoomInOrOutOldZoom = 1.0f;
                                    zoomInOrOutNewZoom = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
                                    notebook.setPaperZoom(zoomInOrOutOldZoom);
                                    notebook.setPaperFit(Notebook.PaperFit.HeightZoom);
                                    if (menuItemsSet)
                                        zoomedItem.setChecked(true);
                                    break;

                                case HeightZoom:
                                    if (keepZoomActive) {
                                        zoomInOrOutOldZoom = Math.min(
                                                Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
                                        zoomInOrOutNewZoom = (zoomInOrOutOldZoom != 1.0f ? 1.0f : keepZoomActiveOldZoom);
                                    } else {
                                        zoomInOrOutOldZoom = Math.min(
                                                Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
                                        zoomInOrOutNewZoom = 1.0f;
                                        if (menuItemsSet)
                                            zoomedItem.setChecked(false);
                                    }
                                    break;

                                default:
                                    zoomInOrOutOldZoom = 1.0f;
                                    zoomInOrOutNewZoom = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
                                    notebook.setPaperZoom(zoomInOrOutOldZoom);
                                    notebook.setPaperFit(Notebook.PaperFit.WidthZoom);
                                    if (menuItemsSet)
                                        zoomedItem.setChecked(true);
                                    break;
                            }

                            zoomInOrOut();

                            // Cleared so a third tap starts a new sequence.
                            scrollOrZoomGestureTimeStamp = 0;

                        } else {

                            // Single finger touch and release (fling or over/under scrolling).

                            scrollEffectCounter++;

                            // Fling: velocity in pixels per second; a component above 10 starts
                            // the flinger, otherwise the indicators fade.
                            if (flinger != null && velocityTracker != null) {
                                velocityTracker.addMovement(event);
                                velocityTracker.computeCurrentVelocity(1000);
                                float flingXVelocity = velocityTracker.getXVelocity();
                                float flingYVelocity = velocityTracker.getYVelocity();
                                switch (paperFit) {

                                    case WidthZoom:
                                        if (Math.abs(flingXVelocity) > 10.0f || Math.abs(flingYVelocity) > 10.0f) {
                                            float zoom = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
                                            // The drag factor converts screen pixels to paper
                                            // units: density × paper width / view width / zoom;
                                            // e.g. density 2, paper 1000, width 800, zoom 1 gives
                                            // 2.5.
                                            float dragProportionalityFactor = 1.0f / zoom;
                                            if (screenContentWidth != 0)
                                                dragProportionalityFactor = screenDensityScale * notebook.getPaperWidth() / screenContentWidth / zoom;
                                            flinger.start((int) flingXVelocity, (int) flingYVelocity, dragProportionalityFactor);
                                        } else {
                                            fadeOutPageInFocusAndScrollBars();
                                        }
                                        break;

                                    // The plain Height fit flings both ways only with pages
                                    // floating vertically or perpendicularly; otherwise
                                    // horizontally only.
                                    case Height:
                                        if (freeFloatingPages && (freeFloatingPagesVertically || freeFloatingPagesPerpendicular)) {
                                            if (Math.abs(flingXVelocity) > 10.0f || Math.abs(flingYVelocity) > 10.0f) {
                                                float dragProportionalityFactor = 1.0f;
                                                if (screenContentHeight != 0)
                                                    dragProportionalityFactor = notebook.getPaperHeight() * screenDensityScale / screenContentHeight;
                                                flinger.start((int) flingXVelocity, (int) flingYVelocity, dragProportionalityFactor);
                                            } else {
                                                fadeOutPageInFocusAndScrollBars();
                                            }
                                        } else {
                                            // Only horizontal fling.
                                            if (Math.abs(flingXVelocity) > 10.0f) {
                                                float dragProportionalityFactor = 1.0f;
                                                if (screenContentHeight != 0)
                                                    dragProportionalityFactor = notebook.getPaperHeight() * screenDensityScale / screenContentHeight;
                                                flinger.start((int) flingXVelocity, 0, dragProportionalityFactor);
                                            } else {
                                                fadeOutPageInFocusAndScrollBars();
                                            }
                                        }
                                        break;

                                    case HeightZoom:
                                        if (Math.abs(flingXVelocity) > 10.0f || Math.abs(flingYVelocity) > 10.0f) {
                                            float zoom = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
                                            float dragProportionalityFactor = 1.0f / zoom;
                                            if (screenContentHeight != 0)
                                                dragProportionalityFactor = screenDensityScale * notebook.getPaperHeight() / screenContentHeight / zoom;
                                            flinger.start((int) flingXVelocity, (int) flingYVelocity, dragProportionalityFactor);
                                        } else {
                                            fadeOutPageInFocusAndScrollBars();
                                        }
                                        break;

                                    // The plain width fit mirrors Height: both axes with pages
                                    // floating horizontally or perpendicularly, otherwise
                                    // vertically only.
                                    default:
                                        if (freeFloatingPages && (freeFloatingPagesHorizontally || freeFloatingPagesPerpendicular)) {
                                            if (Math.abs(flingXVelocity) > 10.0f || Math.abs(flingYVelocity) > 10.0f) {
                                                float dragProportionalityFactor = 1.0f;
                                                if (screenContentWidth != 0)
                                                    dragProportionalityFactor = screenDensityScale * notebook.getPaperWidth() / screenContentWidth;
                                                flinger.start((int) flingXVelocity, (int) flingYVelocity, dragProportionalityFactor);
                                            } else {
                                                fadeOutPageInFocusAndScrollBars();
                                            }
                                        } else {
                                            // Only vertical fling.
                                            if (Math.abs(flingYVelocity) > 10.0f) {
                                                float dragProportionalityFactor = 1.0f;
                                                if (screenContentWidth != 0)
                                                    dragProportionalityFactor = screenDensityScale * notebook.getPaperWidth() / screenContentWidth;
                                                flinger.start(0, (int) flingYVelocity, dragProportionalityFactor);
                                            } else {
                                                fadeOutPageInFocusAndScrollBars();
                                            }
                                        }
                                        break;

                                }
                            } else {
                                fadeOutPageInFocusAndScrollBars();
                            }

                            if (backSpringer != null && !backSpringer.isFinished())
                                backSpringer.forceFinished();

                            overScrollEffectCounter++;


                            // Any leftover over-scroll above 0.05 retracts or fades.
                            if (Math.abs(notebookContentView.getOverScrollStrength()) > 0.05f ||
                                    Math.abs(notebookContentView.getOverScrollStrengthPrime()) > 0.05f) {
                                retractOrFadeOutOverScroll();
                            } else {
                                notebookContentView.setOverScrollStrength(0.0f);
                                notebookContentView.setOverScrollStrengthPrime(0.0f);
                                notebookContentView.refresh();
                            }

                            // End time for the next double-tap test.
                            scrollOrZoomGestureTimeStamp = SystemClock.uptimeMillis();

                        }

                        // The gesture ends; remote control returns with auto-scroll.
                        scrollOrZoomGesture = false;

                        if (autoScroll)
                            notebookContentView.enableRemoteControl();

                    }

                    return true;

                }

                // Other actions are consumed.
                default:
                    return true;
            }

        }

        return false;

    }
    /**
     * Runs a fling posted frame by frame: a Scroller integrates the velocity, and each frame's
     * change times scale goes to the content view as a relative offset.
     */
    private class Flinger implements Runnable {// Nested class
        /**
         * Initial velocity is clamped to ±5000 pixels per second.
         */
        private static final int initialVelocityMax = 5000;

        private final Scroller scroller;
        private int lastX = 0;
        private int lastY = 0;
        /**
         * Set by forceFinished so the closing run schedules no fade.
         */
        private boolean forceFinished = false;
        /** The scale applied to the scroller's deltas before they are passed to the content view. */
        private float scale = 1.0f;

        public Flinger() {
            scroller = new Scroller(NotebookReplayActivity.this);
        }


        public void start(int velocityX, int velocityY, float scale) {// Just trigger flinging
            notebookContentView.disableRemoteControl();
            lastX = lastY = 0;
            // Flings from 0 with unbounded limits, so the scroller never stops at an edge.
            scroller.fling(0, 0, Math.min(Math.max(velocityX, -initialVelocityMax), initialVelocityMax),Math.min(Math.max(velocityY, -initialVelocityMax), initialVelocityMax), Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            forceFinished = false;
            this.scale = scale;
            notebookContentView.post(this);
        }

        public void run() {
            if (scroller.isFinished() == false) {
                boolean more = scroller.computeScrollOffset();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                // The offset moves opposite to the scroller: a rightward fling raises x and gives
                // negative differences.
                int diffX = lastX - x;
                int diffY = lastY - y;
                if (diffX != 0 || diffY != 0) {
                    notebookContentView.setRelativeOffset((float) diffX * scale, (float) diffY * scale);
                    ++scrollEffectCounter;
                    notebookContentView.showPageInFocus();
                    notebookContentView.setScrollBars(1f);
                    notebookContentView.refresh();
                    lastX = x;
                    lastY = y;
                }
                // When the scroller runs out, remote control returns with auto-scroll and the
                // indicators fade.
                if (more) {
                    notebookContentView.post(this);// To be continued...
                }
                else {
                    if (autoScroll == true) {
                        notebookContentView.enableRemoteControl();
                    }
                    ++scrollEffectCounter;
                    fadeOutPageInFocusAndScrollBars();
                }
            }
            else {// Finished
                if (autoScroll == true) {
                    notebookContentView.enableRemoteControl();
                }
                if (forceFinished == false) {// No fade out after a forced finish
                    ++scrollEffectCounter;
                    fadeOutPageInFocusAndScrollBars();
                }
            }
        }

        public boolean isFinished() {
            return scroller.isFinished();
        }

        public void forceFinished() {
            forceFinished = true;
            if (scroller.isFinished() == false) {
                scroller.forceFinished(true);
            }
        }

    }

    /**
     * Keys: back is consumed here and handled on key-up; arrow, page and navigate keys scroll;
     * media keys act on the open recording as in the list's key listener.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (acceptMotionSelectedAndKeyEvents == false) {
            return false;
        }

        if (notebook == null || notebookContentView == null || notebookRecordingsView == null || notebookContentView.isNotReady()) {
            return false;
        }
        Notebook.PaperFit paperFit = notebook.getPaperFit();

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK: {// 4, handled in onKeyUp
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_UP://19
            case KeyEvent.KEYCODE_DPAD_DOWN://20
            case KeyEvent.KEYCODE_DPAD_LEFT://21
            case KeyEvent.KEYCODE_DPAD_RIGHT://22
            case KeyEvent.KEYCODE_PAGE_UP://92
            case KeyEvent.KEYCODE_PAGE_DOWN://93
            case KeyEvent.KEYCODE_NAVIGATE_PREVIOUS://260
            // Scrolling keys share one path: compute deltas, move the offset, derive over-scroll,
            // then fade and retract.
            case KeyEvent.KEYCODE_NAVIGATE_NEXT: {//261
                // The updating of notebookContentView is the same for all above keycodes
                notebookContentView.disableRemoteControl();
                if (flinger != null && flinger.isFinished() == false) {
                    flinger.forceFinished();
                }

                scaledOffsetX = notebookContentView.getScaledOffsetX();
                scaledOffsetY = notebookContentView.getScaledOffsetY();
                float offsetX = notebookContentView.getOffsetX();
                float offsetY = notebookContentView.getOffsetY();
                float scrollDeltaX;
                float scrollDeltaY;
                float offsetDeltaX;
                float offsetDeltaY;

                ++scrollEffectCounter;
                notebookContentView.showPageInFocus();
                notebookContentView.setScrollBars(1f);
                if (backSpringer != null && backSpringer.isFinished() == false) {
                    backSpringer.forceFinished();
                }
                ++overScrollEffectCounter;

                switch (keyCode) {
                    case KeyEvent.KEYCODE_PAGE_UP://92
                    case KeyEvent.KEYCODE_PAGE_DOWN://93
                    case KeyEvent.KEYCODE_NAVIGATE_PREVIOUS://260
                    case KeyEvent.KEYCODE_NAVIGATE_NEXT: {//261
                        // Scroll by a whole page, along the direction given by Notebook.PaperFit
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_PAGE_UP://92
                            case KeyEvent.KEYCODE_NAVIGATE_PREVIOUS: {//260
                                // Scroll to top/left
                                switch (paperFit) {
                                    case Height:
                                    case HeightZoom:
                                        // Page keys move a whole page along the fit's scroll axis:
                                        // scrollDelta in scaled view units predicts the target,
                                        // offsetDelta in paper units moves the offset.
                                        scrollDeltaX = -notebookContentView.getPageWidth();
                                        scrollDeltaY = 0f;
                                        offsetDeltaX = -(float) notebook.getPaperWidth();
                                        offsetDeltaY = 0f;
                                        break;
                                    default:
                                        scrollDeltaX = 0f;
                                        scrollDeltaY = -notebookContentView.getPageHeight();
                                        offsetDeltaX = 0f;
                                        offsetDeltaY = -(float) notebook.getPaperHeight();
                                        break;
                                }
                                break;
                            }
                            case KeyEvent.KEYCODE_PAGE_DOWN://93
                            case KeyEvent.KEYCODE_NAVIGATE_NEXT: {//261
                                // Scroll to bottom/right
                                switch (paperFit) {
                                    case Height:
                                    case HeightZoom:
                                        scrollDeltaX = notebookContentView.getPageWidth();
                                        scrollDeltaY = 0f;
                                        offsetDeltaX = notebook.getPaperWidth();
                                        offsetDeltaY = 0f;
                                        break;
                                    default:
                                        scrollDeltaX = 0f;
                                        scrollDeltaY = notebookContentView.getPageHeight();
                                        offsetDeltaX = 0f;
                                        offsetDeltaY = notebook.getPaperHeight();
                                        break;
                                }
                                break;
                            }
                            default: {
                                scrollDeltaX = 0f;
                                scrollDeltaY = 0f;
                                offsetDeltaX = 0f;
                                offsetDeltaY = 0f;
                                break;
                            }
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_UP://19
                    case KeyEvent.KEYCODE_DPAD_DOWN://20
                    case KeyEvent.KEYCODE_DPAD_LEFT://21
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {//22
                        // Scroll in small steps
                        // Disregard Notebook.PaperFit
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP://19
                            case KeyEvent.KEYCODE_DPAD_DOWN: {//20
                                // Scroll small vertical step up/down
                                scrollDeltaX = 0f;
                                // Arrow keys move keyboardKeyStepSize of a page on either axis;
                                // e.g. 0.02 with paper height 1400 moves 28 units.
                                scrollDeltaY = keyboardKeyStepSize * notebookContentView.getPageHeight();
                                offsetDeltaX = 0f;
                                offsetDeltaY = keyboardKeyStepSize * notebook.getPaperHeight();
                                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                    scrollDeltaY = -scrollDeltaY;
                                    offsetDeltaY = -offsetDeltaY;
                                }
                                break;
                            }
                            case KeyEvent.KEYCODE_DPAD_LEFT://21
                            case KeyEvent.KEYCODE_DPAD_RIGHT: {//22
                                // Scroll small horizontal step left/right
                                scrollDeltaX = keyboardKeyStepSize * notebookContentView.getPageWidth();
                                scrollDeltaY = 0f;
                                offsetDeltaX = keyboardKeyStepSize * notebook.getPaperWidth();
                                offsetDeltaY = 0f;
                                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                    scrollDeltaX = -scrollDeltaX;
                                    offsetDeltaX = -offsetDeltaX;
                                }
                                break;
                            }
                            default: {
                                scrollDeltaX = 0f;
                                scrollDeltaY = 0f;
                                offsetDeltaX = 0f;
                                offsetDeltaY = 0f;
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        scrollDeltaX = 0f;
                        scrollDeltaY = 0f;
                        offsetDeltaX = 0f;
                        offsetDeltaY = 0f;
                        break;
                    }
                }

                // Predicted scaled position, compared with where the view actually ends to get
                // over-scroll, below API 19 only.
                float overScrollX = scaledOffsetX + scrollDeltaX;
                float overScrollY = scaledOffsetY + scrollDeltaY;

                notebookContentView.setOffset(offsetX + offsetDeltaX, offsetY + offsetDeltaY);

                // Start overscroll
                // Use Notebook.PaperFit
                switch (paperFit) {
                    case Height: case HeightZoom: {// Horizontal scrolling only
                        float actualOffsetX = notebookContentView.getScaledOffsetX();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            float diff = actualOffsetX - overScrollX;
                            if (Math.abs(diff) > 5f) {
                                notebookContentView.setOverScrollStrength(diff);
                            }
                            else {
                                notebookContentView.setOverScrollStrength(0f);
                            }
                        }
                        else {
                            notebookContentView.setOverScrollStrength(0f);
                        }
                        break;
                    }
                    default: {// Vertical scrolling only
                        float actualOffsetY = notebookContentView.getScaledOffsetY();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            float diff = actualOffsetY - overScrollY;
                            if (Math.abs(diff) > 5f) {
                                notebookContentView.setOverScrollStrength(diff);
                            }
                            else {
                                notebookContentView.setOverScrollStrength(0f);
                            }
                        }
                        else {
                            notebookContentView.setOverScrollStrength(0f);
                        }
                        break;
                    }

                }
                notebookContentView.setOverScrollStrengthPrime(0f);
                notebookContentView.refresh();
                ++scrollEffectCounter;

                // Fade and over-scroll retraction follow as after a touch.
                fadeOutPageInFocusAndScrollBars();
                // Restore automatically
                if (backSpringer != null && backSpringer.isFinished() == false) {
                    backSpringer.forceFinished();
                }
                ++overScrollEffectCounter;
                if (Math.abs(notebookContentView.getOverScrollStrength()) > 0.05f) {
                    retractOrFadeOutOverScroll();
                }
                else {
                    notebookContentView.setOverScrollStrength(0f);
                    notebookContentView.refresh();
                }
                // ...end overscroll

                if (autoScroll == true) {
                    notebookContentView.enableRemoteControl();
                }
                return true;
            }
            // Media keys follow the list key listener's rules; stop acts like pause.
            case KeyEvent.KEYCODE_SPACE://62
            case KeyEvent.KEYCODE_HEADSETHOOK://79
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE://85
            case KeyEvent.KEYCODE_MEDIA_STOP://86
            case KeyEvent.KEYCODE_MEDIA_PLAY://126
            case KeyEvent.KEYCODE_MEDIA_PAUSE: {//127
                int recordingNumberInt = -1;
                int recordingDuration = -1;
                boolean recorderActive = false;
                boolean recorderPaused = false;
                for (Recording notebookRecording : notebookRecordings) {
                    if (notebookRecording.isOpen() == true) {
                        // The last open recording counts
                        recordingNumberInt = notebookRecording.getNumber();
                        recordingDuration = notebookRecording.getDuration();
                        recorderActive = notebookRecording.isActive();
                        if (notebookRecording.isActive() && notebookRecording.isPaused()) {
                            recorderPaused = true;
                        }
                        else {
                            recorderPaused = false;
                        }
                    }
                }
                // With an open recording of non-negative duration the chosen key clicks its row
                // status; every media key is consumed either way.
                if (recordingNumberInt != -1) {
                    if (recordingDuration >= 0) {
                        // Whether the status of the open recording is to be clicked
                        boolean clickStatus;
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_SPACE:
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                clickStatus = true;
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                // Only when not playing yet
                                clickStatus = !(recorderActive && !recorderPaused);
                                break;
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                // Only when playing
                                clickStatus = recorderActive && !recorderPaused;
                                break;
                            default:
                                clickStatus = false;
                                break;
                        }
                        if (clickStatus == true) {
                            boolean clicked = false;
                            for (int i = 0; i < notebookRecordingsView.getChildCount(); ++i) {
                                View child = notebookRecordingsView.getChildAt(i);
                                if (child instanceof LinearLayout) {
                                    LinearLayout notebookRecordingLineLayout = (LinearLayout) child;
                                    TextView notebookRecordingStatusView = notebookRecordingLineLayout.findViewById(R.id.recordingadapter_status);
                                    if (notebookRecordingStatusView.getVisibility() == View.VISIBLE) {
                                        Rect childRect = new Rect();
                                        if (notebookRecordingLineLayout.getLocalVisibleRect(childRect) == true) {
                                            if (childRect.top > 0) {
                                                // Bring it into view at the top
                                                notebookRecordingsView.smoothScrollBy(-childRect.top, 300);
                                            }
                                            else {
                                                // Check the bottom
                                                childRect.bottom -= Math.min(notebookRecordingLineLayout.getHeight(), notebookRecordingsView.getHeight());
                                                if (childRect.bottom < 0) {
                                                    // Bring it into view at the bottom
                                                    notebookRecordingsView.smoothScrollBy(-childRect.bottom, 300);
                                                }
                                            }

                                            notebookRecordingStatusView.performClick();
                                            clicked = true;
                                        }
                                        break;
                                    }
                                }
                            }
                            if (clicked == false) {
                                // The recording wasn't visible: select it and click its status afterwards
                                notebookRecordingsView.setSelection(recordingNumberInt - 1);
                                notebookRecordingsView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (NotebookReplayActivity.this.acceptMotionSelectedAndKeyEvents == true) {
                                            for (int i = 0; i < notebookRecordingsView.getChildCount(); ++i) {
                                                View child = notebookRecordingsView.getChildAt(i);
                                                if (child instanceof LinearLayout) {
                                                    LinearLayout notebookRecordingLineLayout = (LinearLayout) child;
                                                    TextView notebookRecordingStatusView = notebookRecordingLineLayout.findViewById(R.id.recordingadapter_status);
                                                    if (notebookRecordingStatusView.getVisibility() == View.VISIBLE) {
                                                        Rect childRect = new Rect();
                                                        if (notebookRecordingLineLayout.getLocalVisibleRect(childRect) == true) {
                                                            if (childRect.top > 0) {
                                                                // Bring it into view at the top
                                                                notebookRecordingsView.smoothScrollBy(-childRect.top, 5);
                                                            } else {
                                                                // Check the bottom
                                                                childRect.bottom -= Math.min(notebookRecordingLineLayout.getHeight(), notebookRecordingsView.getHeight());
                                                                if (childRect.bottom < 0) {
                                                                    // Bring it into view at the bottom
                                                                    notebookRecordingsView.smoothScrollBy(-childRect.bottom, 5);
                                                                }
                                                            }
                                                        }
                                                        notebookRecordingStatusView.performClick();
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }, 100);
                            }
                            return true;
                        }
                    }
                    return true;
                }
                // No open recording: start with the first one
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:// 79
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:// 85
                    case KeyEvent.KEYCODE_MEDIA_PLAY:// 126
                        // No open recording: play-type keys open and play the first recording.
                        createNotebookRecordings(1, 0, false);
                        break;
                    default:
                        // Do nothing
                        break;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Consumes the ups of every key handled on key-down; back finishes the activity on its up.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (acceptMotionSelectedAndKeyEvents == false) {
            return false;
        }

        if (notebook == null || notebookContentView == null || notebookRecordingsView == null || notebookContentView.isNotReady()) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE: //62
            case KeyEvent.KEYCODE_HEADSETHOOK: //79
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: //85
            case KeyEvent.KEYCODE_MEDIA_STOP: //86
            case KeyEvent.KEYCODE_PAGE_UP://92
            case KeyEvent.KEYCODE_PAGE_DOWN://93
            case KeyEvent.KEYCODE_MEDIA_PLAY:// 126
            case KeyEvent.KEYCODE_MEDIA_PAUSE://127
            case KeyEvent.KEYCODE_NAVIGATE_PREVIOUS://260
            case KeyEvent.KEYCODE_NAVIGATE_NEXT://261
            case KeyEvent.KEYCODE_DPAD_UP://19
            case KeyEvent.KEYCODE_DPAD_DOWN://20
            case KeyEvent.KEYCODE_DPAD_LEFT://21
            case KeyEvent.KEYCODE_DPAD_RIGHT://22
                return true;
            case KeyEvent.KEYCODE_BACK: {// 4
                finish();
                return true;
            }
            default: {
                return false;
            }
        }
    }
    /**
     * Mouse-wheel scrolling along the fit's scroll axis, with the same offset, over-scroll and
     * fade handling as key scrolling.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Allows mouse wheel and trackpad scrolling
        if (acceptMotionSelectedAndKeyEvents == false) {
            return false;
        }

        if (notebook == null || notebookContentView == null || notebookRecordingsView == null || notebookContentView.isNotReady()) {
            return false;
        }

        float scrollDeltaX;
        float scrollDeltaY;
        float offsetDeltaX;
        float offsetDeltaY;
        updateScreenMeasures();

        Notebook.PaperFit paperFit = notebook.getPaperFit();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_SCROLL: {
                notebookContentView.disableRemoteControl();
                if (flinger != null && flinger.isFinished() == false) {
                    flinger.forceFinished();
                }
                scaledOffsetX = notebookContentView.getScaledOffsetX();
                scaledOffsetY = notebookContentView.getScaledOffsetY();
                float offsetX = notebookContentView.getOffsetX();
                float offsetY = notebookContentView.getOffsetY();

                ++scrollEffectCounter;
                notebookContentView.showPageInFocus();
                notebookContentView.setScrollBars(1f);
                if (backSpringer != null && backSpringer.isFinished() == false) {
                    backSpringer.forceFinished();
                }
                ++overScrollEffectCounter;

                // The wheel value is negated so rolling down moves forward; e.g. value −1 with
                // step 0.02 moves 2% of a page.
                float scrollAmount = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);

                // The wheel scrolls along the direction given by Notebook.PaperFit
                scrollDeltaX = 0f;
                scrollDeltaY = 0f;
                offsetDeltaX = 0f;
                offsetDeltaY = 0f;
                switch (paperFit) {
                    case Height:
                    case HeightZoom:
                        scrollDeltaX = mouseWheelStepSize * scrollAmount * notebookContentView.getPageWidth();
                        offsetDeltaX = scrollAmount * mouseWheelStepSize * notebook.getPaperWidth();
                        break;
                    default:
                        scrollDeltaY = mouseWheelStepSize * scrollAmount * notebookContentView.getPageHeight();
                        offsetDeltaY = scrollAmount * mouseWheelStepSize * notebook.getPaperHeight();
                        break;
                }

                float overScrollX = scaledOffsetX + scrollDeltaX;
                float overScrollY = scaledOffsetY + scrollDeltaY;

                switch (paperFit) {
                    case Height:
                    case HeightZoom:
                        notebookContentView.setOffset(offsetX + offsetDeltaX, offsetY);
                        break;
                    default:
                        notebookContentView.setOffset(offsetX, offsetY + offsetDeltaY);
                        break;
                }

                // Start overscroll
                // Use Notebook.PaperFit
                switch (paperFit) {
                    case Height: case HeightZoom: {// Horizontal scrolling only
                        float actualOffsetX = notebookContentView.getScaledOffsetX();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            float diff = actualOffsetX - overScrollX;
                            if (Math.abs(diff) > 5f) {
                                notebookContentView.setOverScrollStrength(diff);
                            }
                            else {
                                notebookContentView.setOverScrollStrength(0f);
                            }
                        }
                        else {
                            notebookContentView.setOverScrollStrength(0f);
                        }
                        break;
                    }
                    default: {// Vertical scrolling only
                        float actualOffsetY = notebookContentView.getScaledOffsetY();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            float diff = actualOffsetY - overScrollY;
                            if (Math.abs(diff) > 5f) {
                                notebookContentView.setOverScrollStrength(diff);
                            }
                            else {
                                notebookContentView.setOverScrollStrength(0f);
                            }
                        }
                        else {
                            notebookContentView.setOverScrollStrength(0f);
                        }
                        break;
                    }

                }
                notebookContentView.setOverScrollStrengthPrime(0f);
                notebookContentView.refresh();
                ++scrollEffectCounter;

                fadeOutPageInFocusAndScrollBars();
                // Restore automatically
                if (backSpringer != null && backSpringer.isFinished() == false) {
                    backSpringer.forceFinished();
                }
                ++overScrollEffectCounter;
                if (Math.abs(notebookContentView.getOverScrollStrength()) > 0.05f) {
                    retractOrFadeOutOverScroll();
                }
                else {
                    notebookContentView.setOverScrollStrength(0f);
                    notebookContentView.refresh();
                }
                // ...end overscroll
                if (autoScroll == true) {
                    notebookContentView.enableRemoteControl();
                }

                return true;
            }
        }
        // Other generic motions are not handled.
        return false;
    }


	/**
	 * Cache entry: resource id, the shift it was built with, and the drawable.
	 */
	private static class MenuIconDrawable {
		public final int id;
		public final int menuIconShift;
		public final Drawable drawable;

		public MenuIconDrawable(int id, int menuIconShift, Drawable drawable) {
			super();
			this.id = id;
			this.menuIconShift = menuIconShift;
			this.drawable = drawable;
		}
	}


	/**
	 * Fixed-size cache filled from the front; lookups scan the filled entries for a matching id
	 * and current shift.
	 */
	private class MenuIconDrawableCache {
		private final MenuIconDrawable[] menuIconDrawables;


		public MenuIconDrawableCache(int cacheSize) {
			menuIconDrawables = new MenuIconDrawable[cacheSize];
			for (int i = 0; i < cacheSize; i++) {
				menuIconDrawables[i] = null;
			}
		}


		public Drawable getDrawable(int id, boolean createCompound) {
			// look for a cached drawable with the same id and the current icon shift
			MenuIconDrawable compatMenuIconDrawable = null;
			int i = 0;
			// Scans until a match or the first empty slot, leaving i at that slot on a miss.
			while (compatMenuIconDrawable == null && i < menuIconDrawables.length
					&& menuIconDrawables[i] != null) {
				if (menuIconDrawables[i].id == id
						&& menuIconDrawables[i].menuIconShift == menuIconShift) {
					compatMenuIconDrawable = menuIconDrawables[i];
				} else {
					i++;
				}
			}
			// On a miss the drawable is built: a shifted bitmap drawable when shifting and the
			// resource decodes as a bitmap, the plain drawable otherwise; compound requests are
			// tinted on API 21 and later.
			if (compatMenuIconDrawable == null) {
				Drawable drawable = null;
				if (menuIconShift > 0) {
					Resources resources = getResources();
					Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
					if (bitmap != null) {
						drawable = new ShiftBitmapDrawable(resources, bitmap, menuIconShift);
					} else {
						drawable = LectureNotes.getDrawable(NotebookReplayActivity.this, id);
					}
				} else {
					drawable = LectureNotes.getDrawable(NotebookReplayActivity.this, id);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && createCompound) {
					drawable.setTint(activeIconColor);
				}
				compatMenuIconDrawable = new MenuIconDrawable(id, menuIconShift, drawable);

				// store in the first free slot, if any
				if (i < menuIconDrawables.length) {
					// Stored in the first empty slot; once all 50 slots are full, new drawables
					// are still returned but not cached.
					menuIconDrawables[i] = compatMenuIconDrawable;
				}
			}
			return compatMenuIconDrawable.drawable;
		}
	}


	/**
	 * Springs over-scroll back to zero frame by frame with an OverScroller, using the two
	 * strengths as its x and y.
	 */
	private class BackSpringer implements Runnable {
		private int lastOverScrollStrength = 0;
		private int lastOverScrollStrengthPrime = 0;
		private boolean forceFinished = false;
		private final OverScroller overScroller = new OverScroller(NotebookReplayActivity.this);


		public BackSpringer() {
		}


		public void start() {
			// Strengths are truncated to int for the scroller.
			lastOverScrollStrength = (int)notebookContentView.getOverScrollStrength();
			lastOverScrollStrengthPrime = (int)notebookContentView.getOverScrollStrengthPrime();
			// Both bounds are 0, so the spring heads back to zero.
			overScroller.springBack(
					lastOverScrollStrength, lastOverScrollStrengthPrime,
					0, 0,0, 0);
			forceFinished = false;
			notebookContentView.post(this);
		}


		@Override
		public void run() {
			if (!overScroller.isFinished()) {
				boolean moving = overScroller.computeScrollOffset();
				int strength = overScroller.getCurrX();
				int strengthPrime = overScroller.getCurrY();
				// Only changed values are applied; the last frame zeroes both strengths.
				if (lastOverScrollStrength
						!= strength || lastOverScrollStrengthPrime
						!= strengthPrime) {
					notebookContentView.setOverScrollStrength(strength);
					notebookContentView.setOverScrollStrengthPrime(strengthPrime);
					notebookContentView.refresh();
					lastOverScrollStrength = strength;
					lastOverScrollStrengthPrime = strengthPrime;
				}
				if (moving) {
					notebookContentView.post(this);
				} else {
					notebookContentView.setOverScrollStrength(0);
					notebookContentView.setOverScrollStrengthPrime(0);
					notebookContentView.refresh();
				}
			} else if (!forceFinished) {
				// A scroller that finished on its own leaves the strengths zeroed; after a forced
				// finish they are left to the caller.
				notebookContentView.setOverScrollStrength(0);
				notebookContentView.setOverScrollStrengthPrime(0);
				notebookContentView.refresh();
			}
		}


		public boolean isFinished() {
			return overScroller.isFinished();
		}


		public void forceFinished() {
			forceFinished = true;
			if (!overScroller.isFinished()) {
				overScroller.forceFinished(true);
			}
		}


		/**
		 * Stops the spring and zeroes both strengths at once, without refreshing the view.
		 */
		public void forceFinishedAndReset() {
			forceFinished = true;
			if (!overScroller.isFinished()) {
				overScroller.forceFinished(true);
			}
			notebookContentView.setOverScrollStrength(0);
			notebookContentView.setOverScrollStrengthPrime(0);
		}
	}
}
