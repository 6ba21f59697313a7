package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import java.util.ArrayList;

public class NotebookReplayActivity extends Activity implements NotebookContentView.OnPreDrawListener, NotebookContentView.OnPageOrLayerInFocusOrTextLayerChangedListener, RecordingAdapter.OnAcceptEventTalker, RecordingAdapter.OnStatusChangedListener, RecordingAdapter.OnClickListener, RecordingAdapter.OnLongClickListener, Recording.OnCompletionListener {
    /** The notebook recordings that are being shown in the list view. */
    private final ArrayList<Recording> notebookRecordings = new ArrayList<Recording>();

    /** The notebook whose contents are being replayed. */
    private Notebook notebook = null;

    /** The scroll step to take if the up, down, left or right key was detected. */
    private float keyboardKeyStepSize = 0.02f;
    /** The scroll step to take if the mouse wheel was moved. */
    private float mouseWheelStepSize = 0.02f;

    /** Incremented whenever a scroll effect starts or ends. */
    private long scrollEffectCounter = 0;
    /** Incremented whenever an overscroll effect starts or ends. */
    private long overScrollEffectCounter = 0;

    /** Whether the notebookContentView is allowed to accept motion, selected and key events, or not. */
    private boolean acceptMotionSelectedAndKeyEvents = false;

    /** Whether remote control of the notebook content view is enabled again after manual scrolling. */
    private boolean autoScroll = true;

    private ListView notebookRecordingsView = null;
    private NotebookContentView notebookContentView = null;

    private Flinger flinger = null;
    private class Flinger implements Runnable {// Nested class
        private static final int initialVelocityMax = 5000;

        private final Scroller scroller;
        private int lastX = 0;
        private int lastY = 0;
        private boolean forceFinished = false;
        /** The scale applied to the scroller's deltas before they are passed to the content view. */
        private float scale = 1.0f;

        public Flinger() {
            scroller = new Scroller(NotebookReplayActivity.this);
        }


        /**
         * Remote control is disabled before the fling starts, so the view does not move the
         * content itself while the fling is running. run() re-enables it at the end, but only when
         * autoScroll is set.
         */
        public void start(int velocityX, int velocityY, float scale) {// Just trigger flinging
            notebookContentView.disableRemoteControl();
            lastX = lastY = 0;
            // Both velocities are clamped to ±5000 before flinging, so a velocity of 9000 flings
            // as 5000 and -7000 as -5000. The bounds are the whole int range, so the scroller
            // itself never stops at an edge; limiting the offset is left to the content view.
            scroller.fling(0, 0, Math.min(Math.max(velocityX, -initialVelocityMax), initialVelocityMax),Math.min(Math.max(velocityY, -initialVelocityMax), initialVelocityMax), Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            forceFinished = false;
            // This scale converts scroller pixels into content-view offset units for every step of
            // this fling.
            this.scale = scale;
            notebookContentView.post(this);
        }

        public void run() {
            if (scroller.isFinished() == false) {
                boolean more = scroller.computeScrollOffset();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                // The scroller reports absolute positions starting at 0, but the content view
                // takes relative offsets. The step is last minus current, so a scroller move from
                // 0 to 30 pans the content by -30 times scale, opposite to the fling direction.
                int diffX = lastX - x;
                int diffY = lastY - y;
                // Frames in which the scroller has not moved are skipped, so no redundant refresh
                // or counter increment happens for them.
                if (diffX != 0 || diffY != 0) {
                    notebookContentView.setRelativeOffset((float) diffX * scale, (float) diffY * scale);
                    ++scrollEffectCounter;
                    notebookContentView.showPageInFocus();
                    notebookContentView.setScrollBars(1f);
                    notebookContentView.refresh();
                    // lastX and lastY are only advanced after a step has been applied, so each
                    // delta is measured from the last position that actually reached the view.
                    lastX = x;
                    lastY = y;
                }
                // computeScrollOffset() returns false once the animation has ended. Only then are
                // remote control restored and the fade-out started, so the fade never overlaps a
                // running fling.
                if (more) {
                    notebookContentView.post(this);// To be continued...
                }
                else {
                    // Remote control is only turned back on while autoScroll is set. Manual
                    // scrolling can therefore keep it off until autoScroll is turned on again.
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
                // After a forced finish, the code that stopped the fling (a key press or a wheel
                // event) starts its own fade-out, so a second one here would be redundant.
                if (forceFinished == false) {// No fade out after a forced finish
                    ++scrollEffectCounter;
                    fadeOutPageInFocusAndScrollBars();
                }
            }
        }

        public boolean isFinished() {
            return scroller.isFinished();
        }

        /**
         * The flag is set before stopping the scroller. An already-posted run() then sees both the
         * finished scroller and the flag, and skips the fade-out.
         */
        public void forceFinished() {
            forceFinished = true;
            if (scroller.isFinished() == false) {
                scroller.forceFinished(true);
            }
        }

    }// .Flinger

    private BackSpringer backSpringer = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until events are accepted, every key is passed on unhandled by returning false.
        if (acceptMotionSelectedAndKeyEvents == false) {
            return false;
        }

        // Any missing view or notebook, or a content view that is not ready, also leaves the key
        // unhandled.
        if (notebook == null || notebookContentView == null || notebookRecordingsView == null || notebookContentView.isNotReady()) {
            return false;
        }
        Notebook.PaperFit paperFit = notebook.getPaperFit();

        switch(keyCode) {
            // Back is consumed on key down so that no default handling happens; the activity
            // finishes on key up.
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
            case KeyEvent.KEYCODE_NAVIGATE_NEXT: {//261
                // The updating of notebookContentView is the same for all above keycodes
                notebookContentView.disableRemoteControl();
                // A running fling is stopped first, so its pending steps do not add to the offset
                // set by this key.
                if (flinger != null && flinger.isFinished() == false) {
                    flinger.forceFinished();
                }

                // The scaled offsets are stored in fields before the move. The overscroll
                // computation below compares them with the values after setOffset() has clamped
                // the move.
                scaledOffsetX = notebookContentView.getScaledOffsetX();
                scaledOffsetY = notebookContentView.getScaledOffsetY();
                float offsetX = notebookContentView.getOffsetX();
                float offsetY = notebookContentView.getOffsetY();
                float scrollDeltaX;
                float scrollDeltaY;
                float offsetDeltaX;
                float offsetDeltaY;

                // Each increment of the scroll counter marks a new scroll effect. A fade-out
                // started for an earlier counter value can then tell that it has been superseded.
                ++scrollEffectCounter;
                notebookContentView.showPageInFocus();
                notebookContentView.setScrollBars(1f);
                if (backSpringer != null && backSpringer.isFinished() == false) {
                    backSpringer.forceFinished();
                }
                // Each increment of the overscroll counter tells a pending retract or fade that
                // started earlier that it is outdated.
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
                                        // Two deltas are kept. The scroll delta is in scaled view
                                        // pixels and is only used to predict the overscroll. The
                                        // offset delta is in paper units and is what actually
                                        // moves the view.
                                        scrollDeltaX = -(float) notebookContentView.getPageWidth();
                                        scrollDeltaY = 0f;
                                        offsetDeltaX = -(float) notebook.getPaperWidth();
                                        offsetDeltaY = 0f;
                                        break;
                                    default:
                                        scrollDeltaX = 0f;
                                        scrollDeltaY = -(float) notebookContentView.getPageHeight();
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
                                // An arrow key moves by keyboardKeyStepSize of a page: at 0.02 and
                                // a page height of 1000, that is 20 pixels. The same fraction of
                                // the paper height is applied to the offset.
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

                // The overscroll target is where the view would be if nothing were clamped. The
                // difference from the actual offset after setOffset() is how far the move ran past
                // an edge.
                float overScrollX = scaledOffsetX + scrollDeltaX;
                float overScrollY = scaledOffsetY + scrollDeltaY;

                notebookContentView.setOffset(offsetX + offsetDeltaX, offsetY + offsetDeltaY);

                // Start overscroll
                // Use Notebook.PaperFit
                switch (paperFit) {
                    case Height: case HeightZoom: {// Horizontal scrolling only
                        float actualOffsetX = notebookContentView.getScaledOffsetX();
                        // Below KitKat, an overscroll strength is set only when the move ran more
                        // than 5 scaled pixels past the edge. On KitKat and later, the strength is
                        // always set to zero here.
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
                // The derivative term is reset so that the new strength starts without leftover
                // motion from an earlier overscroll.
                notebookContentView.setOverScrollStrengthPrime(0f);
                notebookContentView.refresh();
                ++scrollEffectCounter;

                // The fade-out is started right after the immediate refresh. Key repeats keep
                // raising the counter, which keeps pushing the fade further out.
                fadeOutPageInFocusAndScrollBars();
                // Restore automatically
                if (backSpringer != null && backSpringer.isFinished() == false) {
                    backSpringer.forceFinished();
                }
                ++overScrollEffectCounter;
                // Strengths of 0.05 or less are treated as none and are cleared at once rather
                // than animated back.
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
                // Every open recording overwrites the values collected so far, so when several are
                // open, the last one in list order wins.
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
                if (recordingNumberInt != -1) {
                    // A negative duration means the media keys do nothing, but the key is still
                    // consumed.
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
                            // This assumes that only the open recording's row has a visible status
                            // view, and the first such child is the one clicked. The loop ends
                            // after the first visible status, even if that row is not within the
                            // visible rect.
                            for (int i = 0; i < notebookRecordingsView.getChildCount(); ++i) {
                                View child = notebookRecordingsView.getChildAt(i);
                                if (child instanceof LinearLayout) {
                                    LinearLayout notebookRecordingLineLayout = (LinearLayout) child;
                                    TextView notebookRecordingStatusView = notebookRecordingLineLayout.findViewById(R.id.recordingadapter_status);
                                    if (notebookRecordingStatusView.getVisibility() == View.VISIBLE) {
                                        Rect childRect = new Rect();
                                        if (notebookRecordingLineLayout.getLocalVisibleRect(childRect) == true) {
                                            // getLocalVisibleRect() gives the visible part of the
                                            // row in its own coordinates. A positive top means the
                                            // row is cut off at the top, so the list scrolls up by
                                            // that many pixels.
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
                                // The selection only appears in the list after layout, so the
                                // click is deferred by 100 ms. The check is repeated inside,
                                // because events may have been disabled in the meantime.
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
                                                        // Here the status view is clicked even if the row
                                                        // has no visible rect, which differs from the
                                                        // immediate path above.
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
                        // This opens recording number 1 at position 0, with false passed as the
                        // third argument.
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

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (acceptMotionSelectedAndKeyEvents == false) {
            return false;
        }

        if (notebook == null || notebookContentView == null || notebookRecordingsView == null || notebookContentView.isNotReady()) {
            return false;
        }

        // Every key that onKeyDown handles is also consumed on key up, so the default key-up
        // handling never sees half of a handled press.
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
     * These fields hold the scaled offsets from just before the latest key or wheel step. They are
     * shared by onKeyDown and onGenericMotionEvent.
     */
    private float scaledOffsetX;
    private float scaledOffsetY;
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

                // The vertical wheel axis is negated, so rolling the wheel away from the user,
                // which gives a positive value, scrolls toward the top or left. The same vertical
                // axis also drives horizontal scrolling with the Height fits.
                float scrollAmount = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);

                // The wheel scrolls along the direction given by Notebook.PaperFit
                scrollDeltaX = 0f;
                scrollDeltaY = 0f;
                offsetDeltaX = 0f;
                offsetDeltaY = 0f;
                switch (paperFit) {
                    case Height:
                    case HeightZoom:
                        // A single wheel notch of 1.0 at a step size of 0.02 moves 2% of a page
                        // along the scrolling direction.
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

                // Only the axis that scrolls is changed; the other offset is passed through
                // unchanged.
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
        // Motion actions other than scrolling are passed on unhandled.
        return false;
    }

}
