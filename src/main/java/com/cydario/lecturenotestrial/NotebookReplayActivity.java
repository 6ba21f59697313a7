package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;
import java.util.ArrayList;

public class NotebookReplayActivity extends Activity implements NotebookContentView.OnPreDrawListener, NotebookContentView.OnPageOrLayerInFocusOrTextLayerChangedListener, RecordingAdapter.OnAcceptEventTalker, RecordingAdapter.OnStatusChangedListener, RecordingAdapter.OnClickListener, RecordingAdapter.OnLongClickListener, Recording.OnCompletionListener {
    private static final String TAG = "LectureNotes";

    private static final String appName = "LectureNotes";
    private static final String appNameToHide = appName +" — ";
    private static final boolean log = false;
    private String initialTitle = null;
    private boolean useDarkTheme = false;
    private int activeIconColor = Color.TRANSPARENT;
    private int dialogSize = 0;
    private boolean chromebookDevice = false;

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

    private String path = "";
    private final ArrayList<Recording> notebookRecordings =  new ArrayList<Recording>();
    private String name = "Notebook";
    private Notebook notebook = null;
    private float screenDensityScale = 1.0f;

    private boolean freeFloatingPages = false;
    private boolean freeFloatingPagesHorizontally = true;
    private boolean freeFloatingPagesVertically = true;
    private boolean freeFloatingPagesPerpendicular = true;
    private float keyboardKeyStepSize = 0.02f;
    private float mouseWheelStepSize = 0.02f;
    private static final long scrollOrZoomGestureTimeStampMaxDifference = 450; // in milliseconds
    private static final long scrollOrZoomGestureTimeStampMaxDifferenceOneFinger = 450; // in milliseconds
    private static final long scrollOrZoomGestureDownTimeStampMaxDifference = 450; // in milliseconds
    private static final long scrollOrZoomGestureDownTimeStampMaxDifferenceSearch = 250; // in milliseconds
    private static final float scrollOrZoomGestureSignificantlyMoveMinDistance = 10;
    private static final float minVelocity = 10;
    private static final float minOverScrollStrength = 5;
    private static final float significantOverScrollStrength = 0.05f;

    private float actionBarHeight = 0;
    private float screenRecordingsOffsetX = 0, screenRecordingsOffsetY = 0, screenRecordingsWidth = 0, screenRecordingsHeight = 0;
    private final RectF screenRecordingsRectF = new RectF();
    private float screenSplitOffsetX = 0, screenSplitOffsetY = 0, screenSplitWidth = 0, screenSplitHeight = 0;
    private final RectF screenSplitRectF = new RectF();
    private float screenContentOffsetX = 0, screenContentOffsetY = 0;
    private float screenContentOffsetXDownEvent = 0, screenContentOffsetYDownEvent = 0;
    private boolean screenContentOffsetDownEventValid = false;

    private float screenContentWidth = 0, screenContentHeight = 0;
    private float screenContentMidX = 0, screenContentMidY = 0;
    private final RectF screenContentRectF = new RectF();

    private float scaledOffsetX = 0, scaledOffsetY = 0;

    private float eventX, eventY;
    private float eventXPrime, eventYPrime;
    private float sqrDistance;

    /**
     * One flag per pointer id, which covers ids 0 to 31.
     */
    private final boolean[] isDownId = new boolean[] { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false };

    private boolean keepZoomActive = false;
    private float keepZoomActiveOldZoom = 1.0f;

    private boolean showZoomAnimation = true;
    private boolean scrollGesture = false;
    private int scrollGestureId = -1;
    private boolean splitGesture = false;
    private int splitGestureId = -1;
    private boolean scrollOrZoomGesture = false;
    private int scrollOrZoomGestureId1 = -1, scrollOrZoomGestureId2 = -1;
    private long scrollOrZoomGestureTimeStamp = 0;
    private long scrollOrZoomGestureDownTimeStamp = 0;
    private long scrollOrZoomGestureDownTimeStampDifference = 1000; // in milliseconds
    private float scrollOrZoomGestureSignificantlyMoveSqrtMinDistanceScreenDensityScaled = 100;
    private static final int scrollAndZoomBarMinSize = 16;
    private int scrollAndZoomBarMinSizeScreenDensityScaled = 16;

    private float minZoom, maxZoom;
    private float originalZoom;

    private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private boolean permanentlyDisplayScrollBars = false;
    private final Rect scrollBarRect = new Rect();
    private final Rect scrollBarPrimeRect = new Rect();

    private boolean scrollOnScrollBar = false, scrollOnScrollBarPrime = false;
    private float scrollBarDX = 0, scrollBarDY = 0, scrollBarPrimeDX = 0, scrollBarPrimeDY = 0;
    private boolean displayZoomBar = false;
    private final Rect zoomBarRect = new Rect();

    private boolean zoomOnZoomBar = false;
    private float zoomBarDY = 0;

    private boolean overScrollTypeStretch = true;

    private Flinger flinger = null;
    private BackSpringer backSpringer = null;
    private long scrollEffectCounter = 0;
    private long overScrollEffectCounter = 0;

    private Notebook.PaperFit zoomInOrOutOldPaperFit = Notebook.PaperFit.Width;
    private float zoomInOrOutX = 0, zoomInOrOutY = 0;
    private float zoomInOrOutOldZoom = 1, zoomInOrOutNewZoom = 1;
    private long zoomEffectCounter = 0;

    private boolean acceptMotionSelectedAndKeyEvents = false;

    private boolean trashMode = false;
    private boolean shareMode = false;
    private boolean searchMode = false;
    private boolean autoScroll = true;
    private boolean combineRecordings = false;

    private MenuItem replayItem = null;
    private MenuItem pauseItem = null;
    private MenuItem trashItem = null;
    private MenuItem shareItem = null;
    private Menu mainMenu = null;
    private MenuItem fitWidthItem = null, fitHeightItem = null, zoomedItem = null;
    private MenuItem autoScrollItem = null, combineItem = null;
    private MenuItem searchItem = null, searchForPageItem = null;
    private boolean menuItemsSet = false;

    private ListView notebookRecordingsView = null;
    private View notebookSplitView = null;
    private NotebookContentView notebookContentView = null;
    private SurfaceView surfaceView = null;
    private boolean drawOnSurfaceView = true;
    private long surfaceViewCounter = 0;
    private float layoutFraction = 0.5f;
    private VelocityTracker velocityTracker = null;
    private PopupMenu popupMenuShown = null;
    private PopupWindow popupWindowShown = null;
    private PopupWindow launcherPopupWindow = null;
    private boolean writeSettingsOnPause = true;
    private int highlightColor = 0;
    private int menuIconShift = 0;
    private final MenuIconDrawableCache menuIconDrawableCache = new MenuIconDrawableCache(50);

    @Override
    public boolean acceptEvent() {
        return acceptMotionSelectedAndKeyEvents;
    }

    @Override
    public void onStatusChanged(int status) {
        // Menu items are null until the menu has been built, which is why every access to them is
        // guarded by menuItemsSet.
        if (menuItemsSet) {
            replayItem.setVisible(status == 0);
            pauseItem.setVisible(status == 1);
        }
    }

    @Override
    public void onClick() {
        // Taps are ignored while motion, selection and key events are blocked.
        if (!acceptMotionSelectedAndKeyEvents)
            return;

        cleanUpNotebookRecordings();
    }

    @Override
    public void onLongClick(Recording recording, TextView name) {
        if (!acceptMotionSelectedAndKeyEvents)
            return;

        editComment(recording, name);
    }

    @Override
    public void onCompletion(int number) {
        // Only while combining recordings: when one recording ends, every recording is stopped and
        // closed and the next one is opened, wrapping from the last back to the first. With four
        // recordings, finishing number 4 opens number 1 and finishing number 2 opens number 3.
        if (combineRecordings && notebook != null) {
            cleanUpNotebookRecordings();
            if (number >= notebook.getNumberOfRecordings())
                number = 1;
            else
                ++number;
            // Position -1 opens the wrapped-around first recording without starting it, so replay
            // stops after the last recording instead of looping forever; any other recording
            // starts playing at position 0.
            createNotebookRecordings(number, (number == 1 ? -1 : 0), false);
        }
    }

    private void createNotebookRecordings(int openNumber, final int openPosition, boolean openIsPaused) {
        // Both icons are hidden first, so that at most one of them is visible afterwards,
        // depending on the state of the opened recording.
        if (menuItemsSet) {
            replayItem.setVisible(false);
            pauseItem.setVisible(false);
        }
        // The list is rebuilt from scratch with one Recording for each number from 1 to
        // getNumberOfRecordings; list index i-1 holds recording i.
        notebookRecordings.clear();

        int numberOfRecordings = notebook.getNumberOfRecordings();
        for (int i = 1; i <= numberOfRecordings; ++i) {
            Recording recording = new Recording(this, path, name, i, true);
            recording.setOnCompletionListener(this);

            // Only the recording matching openNumber is opened; all others are created closed. An
            // openNumber of -1 therefore opens none of them.
            if (i == openNumber) {
                recording.open(true);

                // Playback is started and moved to the saved position only when the recording has
                // a positive duration and a real position was given. Seeking comes after play so
                // the player is already running when the position is applied.
                if (recording.getDuration() > 0 && openPosition != -1) {
                    recording.play();
                    recording.seekTo(openPosition);
                    // A paused restore still calls play and then pause, so the recording ends up
                    // positioned and paused, with the replay icon offered.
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

        int layout;
        switch (dialogSize) {
            case 0: layout = R.layout.recordingadapter_layout; break;
            case 1: layout = R.layout.recordingadapter_small1layout; break;
            case 2: layout = R.layout.recordingadapter_small2layout; break;
            default: layout = R.layout.recordingadapter_layout; break;
        }
        notebookRecordingsView.setAdapter(new RecordingAdapter(this, layout, notebookRecordings, this, this, this, this, null, notebookContentView));

        // Recording numbers are 1-based while list positions are 0-based.
        if (openNumber != -1)
            notebookRecordingsView.setSelection(openNumber - 1);
    }

    private void updateNotebookRecordings(int openNumber, final int openPosition, boolean openIsPaused) {
        if (menuItemsSet) {
            replayItem.setVisible(false);
            pauseItem.setVisible(false);
        }

        if (openNumber != -1) {
            // This assumes notebookRecordings already holds openNumber entries, as built by
            // createNotebookRecordings.
            final Recording recording = notebookRecordings.get(openNumber - 1);

            if (recording.getDuration() > 0 && recording.isActive() && openPosition != -1) {
                // In multi-window mode a playing recording is forced into the paused state, just
                // as when the saved state was paused.
                if (openIsPaused || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode())) {
                    if (!recording.isPaused())
                        recording.pause();

                    if (menuItemsSet)
                        replayItem.setVisible(true);
                }
                else {
                    // pause is called on a recording that is already paused; it has to toggle back
                    // to playing so the state matches the pause icon shown below.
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

        // The adapter may be wrapped, for example when the list has headers, so it is unwrapped
        // before the rows are refreshed.
        ListAdapter listAdapter = notebookRecordingsView.getAdapter();
        if (listAdapter instanceof WrapperListAdapter)
            listAdapter = ((WrapperListAdapter) listAdapter).getWrappedAdapter();
        if (listAdapter instanceof BaseAdapter)
            ((BaseAdapter) listAdapter).notifyDataSetChanged();
    }

    private void cleanUpNotebookRecordings() {
        if (menuItemsSet) {
            replayItem.setVisible(false);
            pauseItem.setVisible(false);
        }

        // Every recording is stopped and closed, not only the active one, so no playback keeps
        // running after a reset.
        for (Recording recording : notebookRecordings) {
            recording.stop();
            recording.open(false);
        }

        // Reset the rows that are currently shown in the list
        for (int i = 0; i < notebookRecordingsView.getChildCount(); ++i) {
            View view = notebookRecordingsView.getChildAt(i);
            // Only the row views that are currently attached are reset here. Rows created later
            // get their state from the adapter.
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

    private Communication communicationShown = null;

    private void editComment(Recording recording, TextView nameView) {
        if (recording == null || nameView == null)
            return;

        // This is the fallback name, used as the hint and whenever no comment has been stored.
        final String defaultNameString = getString(R.string.notebookreplay_recording, recording.getNumber());
        final String nameString = recording.readCommentFromFile();

        class EditCommentDialog {
            private EditText inputViewComment = null;

            public EditCommentDialog() {
                Communication.Builder builder = new Communication.Builder(NotebookReplayActivity.this);
                builder.setCancelable(true)
                        .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Every way of closing the dialog clears communicationShown, so it
                                // only ever refers to a dialog that is still open.
                                communicationShown = null;
                                String name = inputViewComment.getText().toString();
                                String nameReturn = null;
                                // An empty input is stored as null, which clears the comment, so
                                // the row then falls back to the default numbered name.
                                if (!name.isEmpty())
                                    nameReturn = name;
                                recording.writeCommentToFile(nameReturn);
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

                String dialogName = (nameString != null ? nameString : defaultNameString);
                dialog.setTitle(dialogName);

                try {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View layout;
                    switch (dialogSize) {
                        case 0: layout = inflater.inflate(R.layout.renamerecording_layout, null); break;
                        case 1: layout = inflater.inflate(R.layout.renamerecording_small1layout, null); break;
                        case 2: layout = inflater.inflate(R.layout.renamerecording_small2layout, null); break;
                        default: layout = inflater.inflate(R.layout.renamerecording_layout, null); break;
                    }

                    inputViewComment = (EditText) layout.findViewById(R.id.notebookreplay_renamerecording_name);
                    inputViewComment.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(final Editable string) {
                            // Spans are removed on every edit, so pasted styling never reaches the
                            // text that gets saved.
                            EditableTools.removeSpans(string);
                        }
                    });
                    inputViewComment.setText(nameString != null ? nameString : defaultNameString);
                    // The cursor is placed at the end of the prefilled text.
                    inputViewComment.setSelection((nameString != null ? nameString : defaultNameString).length());
                    inputViewComment.setHint(defaultNameString);

                    dialog.setView(layout);
                    dialog.showFullScreen(false);
                    // The dialog is recorded as shown just before show, and only after its view
                    // has been inflated successfully.
                    communicationShown = dialog;
                    dialog.show();
                } catch (InflateException e) {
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

    private void fadeOutPageInFocusAndScrollBars() {
        // The page in focus is hidden one second after the last scroll effect, independently of
        // the scroll bar fade below.
        notebookContentView.postDelayed(new Runnable() {
            // Capturing the counter when the task is posted lets any later scroll effect that
            // bumps scrollEffectCounter cancel this delayed fade, since the stale task then sees a
            // different value and does nothing.
            private final long actionScrollEffectCounter = scrollEffectCounter;
            @Override
            public void run() {
                // The notebook check keeps the delayed task from touching the content view after
                // the notebook has been dropped.
                if (notebook != null && actionScrollEffectCounter == scrollEffectCounter) {
                    notebookContentView.hidePageInFocus();
                    notebookContentView.refreshPageInFocus();
                }
            }
        }, 1000);

        // When scroll bars are shown permanently they are never faded; only the page in focus is
        // hidden.
        if (!permanentlyDisplayScrollBars) {
            notebookContentView.postDelayed(new Runnable() {
                private final long actionScrollEffectCounter = scrollEffectCounter;
                private int effectStep = 10;
                private long currentTime = 0;
                @Override
                public void run() {
                    if (notebook != null && actionScrollEffectCounter == scrollEffectCounter) {
                        // At most nine fading steps run, about 20 ms apart, after which the scroll
                        // bars are cleared outright rather than left faintly visible.
                        if (--effectStep > 0) {
                            float factor;
                            // The factor makes up for late frames: each 20 ms that passed counts
                            // as one step of 0.7, so a 60 ms gap gives 0.7^3 ≈ 0.34 instead of
                            // 0.7, and gaps shorter than 20 ms still count as one full step.
                            if (currentTime != 0)
                                factor = FloatMath.pow(0.7f, Math.max((AnimationUtils.currentAnimationTimeMillis() - currentTime) / 20.f, 1.f));
                            else
                                factor = 0.7f;
                            notebookContentView.reduceScrollBars(factor);
                            currentTime = AnimationUtils.currentAnimationTimeMillis();
                            notebookContentView.postDelayed(this, 20);
                        }
                        else
                            notebookContentView.setScrollBars(0);
                        notebookContentView.refreshScrollBars();
                    }
                }
            }, 1000);
        }
    }

}
