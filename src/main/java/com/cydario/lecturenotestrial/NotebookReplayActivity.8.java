package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotebookReplayActivity extends Activity
        implements NotebookContentView.OnPreDrawListener, NotebookContentView.OnPageOrLayerInFocusOrTextLayerChangedListener,
        RecordingAdapter.OnAcceptEventTalker, RecordingAdapter.OnStatusChangedListener, RecordingAdapter.OnClickListener,
        RecordingAdapter.OnLongClickListener,
        Recording.OnCompletionListener {

    private enum InputToolType { Finger, Stylus, Mouse }

    private int dialogSize = 0;
    private boolean chromebookDevice = false;

    private String name = "Notebook";

    /**
     * Notebook that will have its recordings replayed.
     */
    private Notebook notebook = null;
    private float screenDensityScale = 1;

    private boolean freeFloatingPages = false;
    private boolean freeFloatingPagesHorizontally = true;
    private boolean freeFloatingPagesVertically = true;
    private boolean freeFloatingPagesPerpendicular = true;

    private float screenRecordingsWidth = 0;
    private final RectF screenRecordingsRectF = new RectF();
    private float screenSplitWidth = 0;
    private final RectF screenSplitRectF = new RectF();
    private float screenContentOffsetX = 0;
    private float screenContentOffsetY = 0;
    private float screenContentOffsetXDownEvent = 0;
    private float screenContentOffsetYDownEvent = 0;
    private boolean screenContentOffsetDownEventValid = false;
    private float screenContentWidth = 0;
    private float screenContentHeight = 0;
    private final RectF screenContentRectF = new RectF();

    /**
     * One flag per pointer id, for ids 0 to 31. Events whose acting pointer id falls outside this
     * range are not handled and the method returns false.
     */
    private final boolean[] isDownId = { false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false };

    private boolean keepZoomActive = false;
    private float keepZoomActiveOldZoom = 1.0f;

    private boolean scrollGesture = false;
    private int scrollGestureId = -1;

    private boolean splitGesture = false;
    private int splitGestureId = -1;

    private boolean scrollOrZoomGesture = false;
    private int scrollOrZoomGestureId1 = -1;
    private int scrollOrZoomGestureId2 = -1;
    private long scrollOrZoomGestureTimeStamp = 0;
    private long scrollOrZoomGestureDownTimeStamp = 0;
    /**
     * Milliseconds between the last two down events in the content area. The resting value of 1000
     * is above the 450 ms double-tap limit, so no double tap is detected until two downs really
     * follow each other closely.
     */
    private long scrollOrZoomGestureDownTimeStampDifference = 1000;
    /**
     * This is compared against a squared distance, so 100 means a move of more than 10 units from
     * the down location.
     */
    private float scrollOrZoomGestureSignificantlyMoveSqrtMinDistanceScreenDensityScaled = 100.0f;
    private int scrollAndZoomBarMinSizeScreenDensityScaled = 16;

    private boolean permanentlyDisplayScrollBars = false;
    private final Rect scrollBarRect = new Rect();
    private final Rect scrollBarPrimeRect = new Rect();
    private boolean scrollOnScrollBar = false;
    private boolean scrollOnScrollBarPrime = false;
    private float scrollBarDX = 0;
    private float scrollBarDY = 0;
    private float scrollBarPrimeDX = 0;
    private float scrollBarPrimeDY = 0;

    private boolean displayZoomBar = false;
    private final Rect zoomBarRect = new Rect();
    private boolean zoomOnZoomBar = false;
    private float zoomBarDY = 0;

    private long scrollEffectCounter = 0;
    private long overScrollEffectCounter = 0;

    private Notebook.PaperFit zoomInOrOutOldPaperFit = Notebook.PaperFit.Width;
    private float zoomInOrOutX = 0;
    private float zoomInOrOutY = 0;
    private float zoomInOrOutOldZoom = 1.0f;
    private float zoomInOrOutNewZoom = 1.0f;
    private long zoomEffectCounter = 0;

    private float eventX;
    private float eventY;
    private float eventXPrime;
    private float eventYPrime;
    private float scaledOffsetX;
    private float scaledOffsetY;
    private float sqrDistance;
    private float originalZoom;
    private float minZoom;
    private float maxZoom;

    private boolean acceptMotionSelectedAndKeyEvents = false;
    private boolean searchMode = false;
    private boolean autoScroll = true;

    private MenuItem zoomedItem = null;
    private MenuItem searchItem = null;
    private boolean menuItemsSet = false;

    private final ArrayList<Recording> notebookRecordings = new ArrayList<>();
    private ListView notebookRecordingsView = null;
    private NotebookContentView notebookContentView = null;

    private float layoutFraction = 0.5f;

    private VelocityTracker velocityTracker = null;

    private Communication communicationShown = null;

    private Flinger flinger = null;
    private BackSpringer backSpringer = null;


    /**
     * Splits touches into three areas: the split bar between the two panes, the recordings list,
     * and the notebook content. Only a list touch returns false, so the list view can still handle
     * it. In the content area, a single pointer scrolls or flings and two pointers pinch-zoom. A
     * tap in search mode looks up recordings, and a double tap toggles the zoom.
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

        // Pointer ids outside the tracked range fall through to the final return false.
        if (pointerId >= 0 && pointerId < isDownId.length) {

            // If this is the down event the content view has seen last, remember the offset between the two event
            // locations.
            if ((Build.VERSION.SDK_INT < 24) && !chromebookDevice &&
                    (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) &&
                    actionIndex == notebookContentView.lastDownEventActionIndex &&
                    pointerId == notebookContentView.lastDownEventActionId &&
                    event.getEventTime() == notebookContentView.lastDownEventTime) {
                screenContentOffsetXDownEvent = event.getX(actionIndex) - notebookContentView.lastDownEventX;
                screenContentOffsetYDownEvent = event.getY(actionIndex) - notebookContentView.lastDownEventY;
                screenContentOffsetDownEventValid = true;
            }

            updateScreenMeasures();

            // Get the tool type of the event. This is used for determining if stylus or touch (finger) scroll bar minimum
            // size should be used.
            InputToolType inputToolType;
            // From API level 14 the tool type is reported directly. Eraser tips count as stylus,
            // and anything unknown counts as finger.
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
                // Before API level 14 a stylus is recognised only by these two device names. The
                // device and its name may be null, and both cases are treated as finger.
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

                // A cancel forgets every pointer and ends whichever gesture is running. Only one
                // of the three gesture flags is expected to be set at a time.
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
                    // Marked down before the pointers are chosen below, so a new pointer can take
                    // a free slot in this same event.
                    isDownId[pointerId] = true;
                    break;

            }

            // Continue with the pointers of an ongoing gesture if they are still down, otherwise take the first ones
            // that are down.
            int downId1 = -1;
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
            // Fills the empty slots with the lowest down ids, in ascending order. The second slot
            // never takes the same id as the first.
            for (int id = 0; id < isDownId.length; id++) {
                if (downId1 == -1) {
                    if (isDownId[id])
                        downId1 = id;
                } else if (downId2 == -1 && id != downId1) {
                    if (isDownId[id])
                        downId2 = id;
                }
            }

            // Cleared only after the pointers were chosen, so a lifted pointer is still one of the
            // tracked pointers for its own up event.
            switch (action) {

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    isDownId[pointerId] = false;
                    break;
            }

            // No tracked pointer left. The event is consumed without any further action.
            if (downId1 == -1)
                return true;
            // Down and up events of pointers that are not tracked are ignored. Move events are
            // always processed, because they carry every pointer.
            if (action != MotionEvent.ACTION_MOVE && (downId2 == -1 ?
                    pointerId != downId1 : (pointerId != downId1 && pointerId != downId2)))
                return true;

            // Get index for first and possibly second pointer to take notice for (ignore other pointers).
            int pointerIndex1 = event.findPointerIndex(downId1);
            int pointerIndex2 = (downId2 != -1 ? event.findPointerIndex(downId2) : -1);
            // The tracked first pointer is no longer in this event. The running gesture is ended,
            // and the second pointer, if it is present, is promoted to the first slot.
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

            Notebook.PaperFit paperFit = notebook.getPaperFit();

            // *** The split section (the section between the notebook recordings view and notebook view). ***

            if (splitGesture || !scrollGesture && !scrollOrZoomGesture && screenSplitRectF.contains(x1, y1)) {

                switch (action) {

                    case MotionEvent.ACTION_MOVE:
                        // Maps the finger position to the share of total width given to the
                        // recordings pane. For example, with split 20, total width 1000 and x1 at
                        // 520, the result is (520 - 20) / 1000 = 0.5. The clamp keeps each pane at
                        // no less than 10 percent of the weight.
                        layoutFraction = (x1 - screenSplitWidth) / (screenRecordingsWidth + screenSplitWidth + screenContentWidth);
                        layoutFraction = Math.max(layoutFraction, 0.1f);
                        layoutFraction = Math.min(layoutFraction, 0.9f);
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
                        // Remote control and the recordings' handlers stay off while dragging.
                        // They come back only when the dragging pointer is lifted, and remote
                        // control only if autoScroll is set.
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
                        // Only lifting the pointer that started the drag ends the drag. Other
                        // pointers are ignored.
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

                return true;

            }

            // *** The notebook recordings section (touches there are tracked but not consumed). ***

            if (!scrollOrZoomGesture && (scrollGesture || !screenContentRectF.contains(x1, y1))) {

                // A list touch is remembered as scrollGesture so that later events of the same
                // pointer stay with the list, even after it moves over the content.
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

                    // Not consumed, so the event can still be handled by the recordings list view.
                    return false;

                }

                // Touches on neither pane, such as margins, are swallowed.
                return true;

            }

            // *** The notebook content section. ***

            // Event coordinates relative to the notebook content view.
            float contentX1 = x1 - screenContentOffsetX;
            float contentY1 = y1 - screenContentOffsetY;
            float contentX2 = x2 - screenContentOffsetX;
            float contentY2 = y2 - screenContentOffsetY;

            switch (action) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {

                    // Initiate (or re-initiate) scrolling or zooming.

                    notebookContentView.disableRemoteControl();

                    // Interval since the previous content down event. It is used for double-tap
                    // detection on release.
                    scrollOrZoomGestureDownTimeStampDifference = SystemClock.uptimeMillis() - scrollOrZoomGestureDownTimeStamp;
                    scrollOrZoomGestureDownTimeStamp = SystemClock.uptimeMillis();

                    // A second down while the gesture is running re-initiates the gesture with the
                    // current pair of pointers.
                    scrollOrZoomGesture = true;
                    scrollOrZoomGestureId1 = downId1;
                    scrollOrZoomGestureId2 = downId2;

                    // A new touch stops a running fling and a running spring-back, so the content
                    // holds still under the finger.
                    if (flinger != null && !flinger.isFinished())
                        flinger.forceFinished();
                    if (backSpringer != null && !backSpringer.isFinished())
                        backSpringer.forceFinishedAndReset();

                    // The tracker history restarts with this down event, so the fling velocity
                    // covers only the current gesture.
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                        velocityTracker.addMovement(event);
                    }

                    zoomOnZoomBar = false;
                    scrollOnScrollBar = false;
                    scrollOnScrollBarPrime = false;

                    // The zoom bar is checked only in the two zoom fits. Finger touches get a bar
                    // rectangle enlarged to the minimum touch size, while stylus and mouse use the
                    // exact bar.
                    if (displayZoomBar && (paperFit == Notebook.PaperFit.WidthZoom || paperFit == Notebook.PaperFit.HeightZoom)) {

                        // Check if the touch down took place in the zoom bar rectangle.
                        zoomBarRect.set(notebookContentView.getZoomBarRectangleOnScreen(
                                (inputToolType == InputToolType.Finger ? scrollAndZoomBarMinSizeScreenDensityScaled : 0)));
                        if (zoomBarRect.contains((int)contentX1, (int)contentY1)) {

                            zoomOnZoomBar = true;

                            zoomEffectCounter++;
                            notebookContentView.showZoomLevel();

                            // The offset of the touch within the bar, kept so the bar does not
                            // jump to the finger.
                            zoomBarDY = contentY1 - zoomBarRect.top;

                            notebook.setPaperZoom(notebookContentView.setZoomBasedOnZoomBar(contentY1, zoomBarDY));
                            notebookContentView.setOffset(
                                    notebookContentView.getOffsetX(), notebookContentView.getOffsetY());
                            notebookContentView.refresh();

                        }

                    }

                    // Scroll bars are hit-tested only when no zoom bar was hit and the bars are
                    // visible, either permanently or still fading.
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

                            // The overscroll indicator is driven from here only below API level
                            // 19, and only past 5 units. Otherwise it is cleared.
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

                    // Plain content touch. The start point and the offset are stored as the base
                    // for scrolling by difference on later moves.
                    if (!zoomOnZoomBar && !scrollOnScrollBar && !scrollOnScrollBarPrime) {

                        eventX = contentX1;
                        eventY = contentY1;
                        scaledOffsetX = notebookContentView.getScaledOffsetX();
                        scaledOffsetY = notebookContentView.getScaledOffsetY();

                        scrollEffectCounter++;
                        notebookContentView.showPageInFocus();
                        notebookContentView.setScrollBars(1.0f);

                        // Pinch zoom starts only in the two zoom fits. The initial squared
                        // distance and the clamped zoom are the reference for the whole pinch.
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
                    // Moving more than 10 units (squared 100) from the down point clears both down
                    // timestamps, so releasing is neither a search tap nor part of a double tap.
                    if (dX1 * dX1 + dY1 * dY1 > scrollOrZoomGestureSignificantlyMoveSqrtMinDistanceScreenDensityScaled) {
                        scrollOrZoomGestureDownTimeStamp = 0;
                        scrollOrZoomGestureDownTimeStampDifference = 1000;
                    }

                    if (velocityTracker != null)
                        velocityTracker.addMovement(event);

                    // The values calculated here are suitable for the overscroll indicator strengths (basing upon
                    // where one is trying to go in relation to in which direction there are limits to be touched).
                    float scaledOverOffsetX = (scaledOffsetX + (eventX - contentX1));
                    // The finger's position across the view, mapped to the range -0.5 to 0.5. For
                    // example, three quarters of the way across gives 0.25. A zero width gives 0.
                    float scaledOverScrollStrengthX = (screenContentWidth != 0 ? contentX1 / screenContentWidth - 0.5f : 0);
                    float scaledOverOffsetY = (scaledOffsetY + (eventY - contentY1));
                    float scaledOverScrollStrengthY = (screenContentHeight != 0 ? contentY1 / screenContentHeight - 0.5f : 0);

                    notebookContentView.setScaledOffset(scaledOverOffsetX, scaledOverOffsetY);

                    if (backSpringer != null && !backSpringer.isFinished())
                        backSpringer.forceFinished();

                    overScrollEffectCounter++;

                    // Pushes of up to 5 units past a limit show no overscroll indicator.
                    float scaledOverScrollInsenitivity = 5.0f;

                    float finalScaledOverScrollX = notebookContentView.getScaledOffsetX();
                    float finalScaledOverScrollY = notebookContentView.getScaledOffsetY();
                    // In the height fits the primary overscroll axis is horizontal. Otherwise it
                    // is vertical.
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
                                // Zoom scales with the ratio of finger distances, hence the square
                                // root of the squared-distance ratio. For example, doubling the
                                // distance gives sqrt(4) = 2, so zoom 1.5 becomes 3 before
                                // clamping to the range from minZoom to maxZoom. A zero starting
                                // distance leaves the zoom unchanged.
                                float newZoom = Math.min(maxZoom, Math.max(minZoom, originalZoom * (sqrDistance > 0 ?
                                        FloatMath.sqrt(newSqrDistance / sqrDistance) : 1.0f)));
                                notebook.setPaperZoom(newZoom);
                                // Shifts the scaled offset by the relative zoom change so the
                                // point under the first finger stays in place. For example, going
                                // from 1 to 2 gives a factor of 1, and the offset grows by eventX.
                                float zoomFactor = newZoom / oldZoom - 1.0f;
                                notebookContentView.setScaledOffset(
                                        notebookContentView.getScaledOffsetX() + eventX * zoomFactor,
                                        notebookContentView.getScaledOffsetY() + eventY * zoomFactor);

                                // The base is reset after each zoom step, so the next move scrolls
                                // relative to the zoomed state.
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

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {

                    // Intercept here if the zoom bar or a scroll bar is being released.
                    if (zoomOnZoomBar) {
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
                            // Overscroll of more than 0.05 is animated back. Anything smaller is
                            // cleared at once.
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

                    // The first pointer is lifted. The second continues as a single scrolling
                    // pointer, and its coordinates become the new scroll base so the content does
                    // not jump.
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

                    // The gesture is over only when both tracked slots are empty.
                    if (scrollOrZoomGestureId1 == -1 && scrollOrZoomGestureId2 == -1) {

                        // No finger left on the notebook content view. Start possibly fling and
                        // over/under scrolling or possibly zoom in or out.

                        if (SystemClock.uptimeMillis() - scrollOrZoomGestureDownTimeStamp < 250 && searchMode) {

                            // ***Search for recordings at the tapped location.***

                            scrollOrZoomGestureDownTimeStamp = 0;
                            scrollOrZoomGestureDownTimeStampDifference = 1000;

                            int searchPage = notebookContentView.getPage(contentX1, contentY1);
                            // Only page numbers above 0 are searched. Coordinates on the page must
                            // be non-negative.
                            if (searchPage > 0) {
                                float searchX = notebookContentView.getXOnPage(searchPage, contentX1, contentY1);
                                float searchY = notebookContentView.getYOnPage(searchPage, contentX1, contentY1);
                                if (searchX >= 0 && searchY >= 0) {

                                    // Tapped location in units of tiles (9 by 9 tiles per page).
                                    float searchTileX = searchX * 9.0f / notebook.getPaperWidth();
                                    float searchTileY = searchY * 9.0f / notebook.getPaperHeight();

                                    // Collect the tiles of this and the neighbouring pages that are near the
                                    // tapped location.
                                    class Tile {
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
                                    // The tapped page and its two neighbours are scanned. In the
                                    // height fits pages lie side by side, so a neighbour is offset
                                    // by 9 tiles in x. Otherwise it is offset by 9 tiles in y. All
                                    // coordinates are relative to the tap.
                                    for (int dPage = -1; dPage <= 1; dPage++)
                                        for (int tileX = 0; tileX < 9; tileX++)
                                            for (int tileY = 0; tileY < 9; tileY++) {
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
                                    if (tiles.size() > 0) {

                                        // For each recording, find the earliest time at which it draws on any of
                                        // these tiles.
                                        ArrayList<Recording> searchRecordings = new ArrayList<>();
                                        ArrayList<Integer> searchRecordingsPositions = new ArrayList<>();
                                        for (Recording recording : notebookRecordings) {
                                            // The duration plus one means nothing was found. Any
                                            // hit time at or below the duration replaces it with
                                            // the earliest time.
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
                                            if (searchRecordings.size() == 1) {
                                                createNotebookRecordings(
                                                        searchRecordings.get(0).getNumber(),
                                                        searchRecordingsPositions.get(0), true);
                                                Snack.makeText(this,
                                                        R.string.notebookreplay_search_recordings_one_recording_toast)
                                                        .show();
                                            } else {

                                                // Padding scales with screen density and with the
                                                // user's dialog size setting.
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
                                                // Unknown dialog sizes fall back to the normal
                                                // layout.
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
                                                        // Clamps the position into the valid range of both
                                                        // parallel lists.
                                                        position = Math.min(
                                                                Math.max(position, 0), Math.min(
                                                                        searchRecordings.size(), searchRecordingsPositions.size()) - 1);
                                                        createNotebookRecordings(searchRecordings.get(
                                                                position).getNumber(), searchRecordingsPositions.get(position), true);
                                                    }
                                                });

                                                // Kept so that a shown dialog can be found. It is
                                                // reset on cancel or on selection.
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

                            // Search mode ends after a single tap, whether or not anything was
                            // found.
                            searchMode = false;

                            if (menuItemsSet)
                                searchItem.setTitle(R.string.notebookreplay_search_recordings_on_label);
                            Snack.cancel(Snack.Type.Info);

                        }

                        // Double tap: this release comes within 450 ms of the previous release,
                        // and the two downs were less than 450 ms apart.
                        if (SystemClock.uptimeMillis() - scrollOrZoomGestureTimeStamp < 450 &&
                                scrollOrZoomGestureDownTimeStampDifference < 450) {

                            // Double tap (zoom in or out).

                            if (backSpringer != null && !backSpringer.isFinished())
                                backSpringer.forceFinished();

                            overScrollEffectCounter++;
                            notebookContentView.setOverScrollStrength(0.0f);
                            notebookContentView.setOverScrollStrengthPrime(0.0f);

                            // The old fit and the tap location are stored for zoomInOrOut, which
                            // animates between the two zoom levels.
                            zoomInOrOutOldPaperFit = paperFit;
                            zoomInOrOutX = contentX1;
                            zoomInOrOutY = contentY1;
                            switch (paperFit) {

                                case WidthZoom:
                                    if (keepZoomActive) {
                                        zoomInOrOutOldZoom = Math.min(
                                                Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
                                        // With keepZoomActive set, a double tap toggles between
                                        // zoom 1 and the remembered zoom. Otherwise it returns to
                                        // 1, and the menu check is cleared.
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
                                    // From a non-zoom fit, the view switches to the matching zoom
                                    // fit at zoom 1 and animates toward the stored zoom.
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

                            // Reset so a third tap does not count as another double tap.
                            scrollOrZoomGestureTimeStamp = 0;

                        } else {

                            // Single finger touch and release (fling or over/under scrolling).

                            scrollEffectCounter++;

                            if (flinger != null && velocityTracker != null) {
                                velocityTracker.addMovement(event);
                                // The velocity is per 1000 ms, so it is in pixels per second.
                                // Anything of 10 or less counts as no fling.
                                velocityTracker.computeCurrentVelocity(1000);
                                float flingXVelocity = velocityTracker.getXVelocity();
                                float flingYVelocity = velocityTracker.getYVelocity();
                                switch (paperFit) {

                                    case WidthZoom:
                                        if (Math.abs(flingXVelocity) > 10.0f || Math.abs(flingYVelocity) > 10.0f) {
                                            float zoom = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
                                            float dragProportionalityFactor = 1.0f / zoom;
                                            if (screenContentWidth != 0)
                                                dragProportionalityFactor = screenDensityScale * notebook.getPaperWidth() / screenContentWidth / zoom;
                                            flinger.start((int) flingXVelocity, (int) flingYVelocity, dragProportionalityFactor);
                                        } else {
                                            fadeOutPageInFocusAndScrollBars();
                                        }
                                        break;

                                    case Height:
                                        // Without free-floating pages in the matching direction,
                                        // only the page-flow axis is flung.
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


                            // Overscroll beyond 0.05 in either direction is animated back. Smaller
                            // amounts are cleared at once.
                            if (Math.abs(notebookContentView.getOverScrollStrength()) > 0.05f ||
                                    Math.abs(notebookContentView.getOverScrollStrengthPrime()) > 0.05f) {
                                retractOrFadeOutOverScroll();
                            } else {
                                notebookContentView.setOverScrollStrength(0.0f);
                                notebookContentView.setOverScrollStrengthPrime(0.0f);
                                notebookContentView.refresh();
                            }

                            // The release time is stored for double-tap detection at the next
                            // release.
                            scrollOrZoomGestureTimeStamp = SystemClock.uptimeMillis();

                        }

                        scrollOrZoomGesture = false;

                        if (autoScroll)
                            notebookContentView.enableRemoteControl();

                    }

                    return true;

                }

                // Other actions in the content area, such as hover, are consumed with no effect.
                default:
                    return true;
            }

        }

        return false;

    }

}
