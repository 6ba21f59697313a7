/*
 * Works together with a NotebookContentView and turns one-pointer drags on this text editor into
 * scrolling of both its own text and that view's paper, while taps and long presses still reach
 * the normal text editing. onTouchEvent holds back each down event and follows the first pointer
 * down. Once that pointer moves past a density-scaled distance, it scrolls the text only within
 * the range that keeps the cursor line visible and moves the paper's scaled offset by the rest,
 * turning whatever the paper clamps away into over-scroll. On release, Flinger continues with the
 * measured velocity, and BackSpringer or a decaying runnable removes the over-scroll. Delayed
 * runnables fade out the page-in-focus display and the scroll bars unless a newer value of an
 * effect counter cancels them. resume must run before flings and velocity tracking work, and cut,
 * copy and paste carry character styles through HTML and an intent on the clipboard.
 */
package com.cydario.lecturenotestrial;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.OverScroller;
import android.widget.Scroller;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextEditor extends EditText {

    /**
     * Also used as the label of the clip data put on the clipboard by cut and copy.
     */
    private static final String appName = "LectureNotes";
    private static final String TAG = appName;
    private static final boolean log = false;

    private NotebookContentView notebookContentView = null;

    /**
     * Percent-encodes a string with Uri.encode but keeps the nine characters + & @ # / = ~ _ |
     * readable. For example, "a b+c" is first encoded to "a%20b%2Bc", and replacing "%2B" then
     * gives "a%20b+c". Uri.encode already leaves _ and ~ as they are, so their quoted entries
     * become null and are skipped.
     */
    public static String encode(String toEncode) {
        // Initialize arrays.
        String[] separator = new String[9];
        String[] quoted = new String[9];
        for (int tryout = 0; tryout < 9; tryout++) {
            separator[tryout] = "+&@#/=~_|".substring(tryout, tryout + 1);
            quoted[tryout] = Uri.encode(separator[tryout]);
            // characters that Uri.encode leaves as they are need no decoding
            if (!quoted[tryout].startsWith("%")) { quoted[tryout] = null; }
        }
        // Encode the String, then turn the encoded separators back into plain ones.
        String encoded = Uri.encode(toEncode);
        // Each separator whose encoded form starts with "%" has that form replaced by the plain
        // character in the whole encoded string.
        for (int tryout = 0; tryout < 9; tryout++) {
            if (quoted[tryout] != null) {
                String oldEncoded = encoded;
                encoded = encoded.replace(quoted[tryout], separator[tryout]);
                // replace already changes every occurrence in one pass; the loop repeats it until
                // a pass leaves the string unchanged.
                while (!oldEncoded.equals(encoded)) {
                    oldEncoded = encoded;
                    encoded = encoded.replace(quoted[tryout], separator[tryout]);
                }
            }
        }
        return encoded;
    }

    public static final Pattern linkifyLinkPattern = Pattern.compile("(https?://|file://|lecturenotes://|mailto:)[-a-zA-Z0-9+&@#/=~_|%()*'!?:,.;]*[-a-zA-Z0-9+&@#/=~_|%()*']");
    // Accepts every match of the link pattern.
    public static final Linkify.MatchFilter linkifyMatchFilter = new Linkify.MatchFilter() {
        @Override
        public boolean acceptMatch(CharSequence text, int start, int end) {
            return true;
        }
    };

    // Uses the matched text unchanged as URL.
    public static final Linkify.TransformFilter linkifyTransformFilter = new Linkify.TransformFilter() {
        @Override
        public String transformUrl(Matcher match, String url) {
            return url;
        }
    };

    /**
     * Continues a scroll after release with a decelerating fling. Each animation frame posted to
     * the notebook view moves the paper by the fling's change since the previous frame. When the
     * fling ends by itself, the page-in-focus display and the scroll bars are faded out.
     */
    private class Flinger implements Runnable {

        /**
         * Runs from origin 0,0 with unbounded limits, so only the differences between frames
         * matter, never the absolute position.
         */
        private final Scroller scroller;

        private int lastX = 0;
        private int lastY = 0;

        /**
         * Set when the fling is stopped from outside, so a frame still queued after that does not
         * start the fade-out.
         */
        private boolean forceFinished = false;
        private float scale = 1;

        public Flinger() {
            scroller = new Scroller(getContext());
        }

        /**
         * Limit in pixels per second for each axis; a measured velocity of 8000 or -8000 is flung
         * as 5000 or -5000.
         */
        private static final int initialVelocityMax = 5000;

        /**
         * Resets the frame reference to the origin, starts the clamped fling, reads the current
         * scale from the notebook view and queues the first frame on the notebook view's message
         * queue.
         */
        public void start(int initialVelocityX, int initialVelocityY) {
            lastX = 0;
            lastY = 0;
            scroller.fling(0, 0,
                    Math.min(Math.max(initialVelocityX, -initialVelocityMax), initialVelocityMax),
                    Math.min(Math.max(initialVelocityY, -initialVelocityMax), initialVelocityMax),
                    Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            forceFinished = false;
            // The scale is read once per fling, so a change of the view's scale during the fling
            // does not affect it.
            scale = notebookContentView.getFlingerScale();

            notebookContentView.post(this);
        }

        @Override
        public void run() {
            if (!scroller.isFinished()) {
                boolean more = scroller.computeScrollOffset();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                // The offset passed on is the previous position minus the current one, the
                // opposite of the fling's own movement. For example, a fling going from x 40 to x
                // 55 moves the paper by -15 times the scale.
                int diffX = lastX - x;
                int diffY = lastY - y;
                if (diffX != 0 || diffY != 0) {
                    notebookContentView.setRelativeOffset(scale * (float)diffX, scale * (float)diffY);
                    // Incrementing the counter makes any pending fade-out runnable do nothing, so
                    // the scroll bars stay visible while the fling runs.
                    scrollEffectCounter++;
                    notebookContentView.showPageInFocus();
                    notebookContentView.setScrollBars(1);
                    notebookContentView.refresh();
                    lastX = x;
                    lastY = y;
                }

                if (more) {
                    notebookContentView.post(this);
                } else {
                    scrollEffectCounter++;
                    fadeOutPageInFocusAndScrollBars();
                }
            } else if (!forceFinished) {
                scrollEffectCounter++;
                fadeOutPageInFocusAndScrollBars();
            }
        }

        public boolean isFinished() {
            return scroller.isFinished();
        }

        /**
         * Stops the fling and marks it as stopped from outside, so a frame that is still queued
         * does nothing.
         */
        public void forceFinished() {
            forceFinished = true;
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        }
    }

    private Flinger flinger = null;

    /**
     * Animates the notebook view's two over-scroll strengths back to zero with an OverScroller
     * spring. Each frame posted to the notebook view writes the current values and refreshes the
     * view, and the last frame sets both strengths to exactly zero.
     */
    private class BackSpringer implements Runnable {

        private final OverScroller overScroller;

        private int lastOverScrollStrength = 0;
        private int lastOverScrollStrengthPrime = 0;

        private boolean forceFinished = false;

        public BackSpringer() {
            overScroller = new OverScroller(getContext());
        }

        public void start() {
            // Strengths are truncated to whole numbers because the OverScroller works on ints; a
            // strength of 37.8 springs back from 37.
            lastOverScrollStrength = (int)notebookContentView.getOverScrollStrength();
            lastOverScrollStrengthPrime = (int)notebookContentView.getOverScrollStrengthPrime();
            // The allowed range is 0 to 0 on both axes, so the spring always heads to zero
            // strength from the current one.
            overScroller.springBack(lastOverScrollStrength, lastOverScrollStrengthPrime, 0, 0, 0, 0);
            forceFinished = false;

            notebookContentView.post(this);
        }

        @Override
        public void run() {
            if (!overScroller.isFinished()) {
                boolean more = overScroller.computeScrollOffset();
                int overScrollStrength = overScroller.getCurrX();
                int overScrollStrengthPrime = overScroller.getCurrY();
                // The notebook view is updated and refreshed only on frames where at least one of
                // the two strengths changed.
                if (lastOverScrollStrength != overScrollStrength || lastOverScrollStrengthPrime != overScrollStrengthPrime) {
                    notebookContentView.setOverScrollStrength(overScrollStrength);
                    notebookContentView.setOverScrollStrengthPrime(overScrollStrengthPrime);
                    notebookContentView.refresh();
                    lastOverScrollStrength = overScrollStrength;
                    lastOverScrollStrengthPrime = overScrollStrengthPrime;
                }

                if (more) {
                    notebookContentView.post(this);
                } else {
                    // Zeroing both strengths at the end removes any rest that the integer
                    // animation left.
                    notebookContentView.setOverScrollStrength(0);
                    notebookContentView.setOverScrollStrengthPrime(0);
                    notebookContentView.refresh();
                }
            } else if (!forceFinished) {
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
         * Like forceFinished, but also zeroes both strengths at once without refreshing, so the
         * reset shows on the next refresh of the notebook view.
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

    private BackSpringer backSpringer = null;

    /**
     * Schedules, one second later, the hiding of the page-in-focus display and, unless scroll bars
     * are shown permanently, a stepwise fading of the scroll bars. Each runnable copies
     * scrollEffectCounter when it is created and does nothing if the counter has changed since, so
     * any new scroll activity within that second cancels the fade.
     */
    private void fadeOutPageInFocusAndScrollBars() {
        notebookContentView.postDelayed(new Runnable() {
            final long actionScrollEffectCounter = scrollEffectCounter;
            @Override
            public void run() {
                if (actionScrollEffectCounter == scrollEffectCounter) {
                    notebookContentView.hidePageInFocus();
                    notebookContentView.refreshPageInFocus();
                }
            }
        }, 1000);

        if (!permanentlyDisplayScrollBars) {
            // The fade runs ten times at about 20 ms intervals. The first nine runs shrink the
            // scroll bars by a multiplier, and the tenth sets them to zero; every run refreshes
            // the scroll bars.
            notebookContentView.postDelayed(new Runnable() {
                final long actionScrollEffectCounter = scrollEffectCounter;
                int effectStep = 10;
                int effectDeltaTime = 20;
                float effectMultiplier = 0.7f;
                private long currentTime = 0;
                @Override
                public void run() {
                    if (actionScrollEffectCounter == scrollEffectCounter) {
                        effectStep--;
                        if (effectStep > 0) {
                            float multiplier = effectMultiplier;
                            if (currentTime != 0) {
                                // When frames arrive late, the factor 0.7 is raised to the number
                                // of 20 ms intervals that passed, at least one. After 40 ms, for
                                // example, the scroll bars are multiplied by 0.7 to the power 2,
                                // which is 0.49, so the fade speed does not depend on frame
                                // timing.
                                multiplier = FloatMath.pow(effectMultiplier, Math.max((float) (AnimationUtils.currentAnimationTimeMillis() - currentTime) / (float) effectDeltaTime, 1));
                            }
                            notebookContentView.reduceScrollBars(multiplier);
                            currentTime = AnimationUtils.currentAnimationTimeMillis();
                            notebookContentView.postDelayed(this,effectDeltaTime);
                        } else {
                            notebookContentView.setScrollBars(0);
                        }
                        notebookContentView.refreshScrollBars();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Bumped by every scroll event that should keep the scroll bars visible or cancel their fade.
     * Pending fade runnables compare it against their own copy.
     */
    private long scrollEffectCounter = 0;

    /**
     * Same scheme as scrollEffectCounter, but for the over-scroll fade-out runnable.
     */
    private long overScrollEffectCounter = 0;

    /**
     * Removes the over-scroll after a gesture. With the stretch type and a BackSpringer created by
     * resume, it springs back. Otherwise both strengths decay by 0.7 per 20 ms over nine steps and
     * are set to zero on the tenth, starting after 20 ms. A new over-scroll effect count stops the
     * decay.
     */
    private void retractOrFadeOutOverScroll() {
        if (overScrollTypeStretch && backSpringer != null) {
            backSpringer.start();
        } else {
            notebookContentView.postDelayed(new Runnable() {
                private final long actionOverScrollEffectCounter = overScrollEffectCounter;
                int effectStep = 10;
                int effectDeltaTime = 20;
                float effectMultiplier = 0.7f;
                private long currentTime = 0;
                @Override
                public void run() {
                    if (actionOverScrollEffectCounter == overScrollEffectCounter) {
                        effectStep--;
                        if (effectStep > 0) {
                            float multiplier = effectMultiplier;
                            if (currentTime != 0) {
                                multiplier = FloatMath.pow(effectMultiplier, Math.max((float) (AnimationUtils.currentAnimationTimeMillis() - currentTime) / (float) effectDeltaTime, 1));
                            }
                            notebookContentView.reduceOverScrollStrength(multiplier);
                            notebookContentView.reduceOverScrollStrengthPrime(multiplier);
                            currentTime = AnimationUtils.currentAnimationTimeMillis();
                            notebookContentView.postDelayed(this, effectDeltaTime);
                        } else {
                            notebookContentView.setOverScrollStrength(0);
                            notebookContentView.setOverScrollStrengthPrime(0);
                        }
                        notebookContentView.refresh();
                    }
                }
            }, 20);
        }
    }

    /**
     * Areas where a touch is not taken as a scroll. A rectangle with a left edge below zero is
     * tested against the distance from the right edge of the content area, and one with a top edge
     * below zero against the distance from the bottom. Rect(-100, 0, 0, 50), for example, covers
     * the rightmost 100 pixels of the top 50 pixels.
     */
    private Rect[] excludedRect = null;
    /**
     * When true, no touch starts or continues a scroll gesture here.
     */
    private boolean fullyExcluded = false;

    private boolean permanentlyDisplayScrollBars = false;

    private static final int scrollAndZoomBarMinSize = 24;
    private static final float scrollOrZoomGestureSignificantlyMoveMinDistance = 10;
    /**
     * Holds the square of the minimal move distance, so it can be compared with squared distances
     * without a square root. It starts at 100, that is 10 pixels, and setScreenDensityScale scales
     * it by the square of the density.
     */
    private float scrollOrZoomGestureSignificantlyMoveSqrtMinDistanceScreenDensityScaled = scrollOrZoomGestureSignificantlyMoveMinDistance * scrollOrZoomGestureSignificantlyMoveMinDistance;
    /**
     * Minimal release velocity, in pixels per second, for a fling to start; slower releases only
     * fade out.
     */
    private static final float minVelocity = 10;
    /**
     * Margin passed to the notebook view when it computes bar rectangles for finger input; stylus
     * and mouse input get 0.
     */
    private int scrollAndZoomBarMinSizeScreenDensityScaled = scrollAndZoomBarMinSize;

    private final Rect scrollBarRect = new Rect();
    private final Rect scrollBarPrimeRect = new Rect();

    private boolean displayZoomBar = false;
    private final Rect zoomBarRect = new Rect();

    /**
     * The gap between the requested and the clamped paper offset must exceed this many pixels
     * before it is shown as over-scroll.
     */
    private static final float minOverScrollStrength = 5;
    /**
     * Over-scroll strengths at or below this size are set to zero at once instead of being
     * animated back.
     */
    private static final float significantOverScrollStrength = 0.05f;
    /**
     * Cached from the notebook view's over-scroll type in setNotebookContentView.
     */
    private boolean overScrollTypeStretch = true;

    private VelocityTracker velocityTracker = null;

    /**
     * Kind of pointer making the current event. Only Finger changes behaviour, by giving larger
     * hit areas for the scroll and zoom bars.
     */
    private enum InputToolType {
        Finger,
        Stylus,
        Mouse
    }

    public interface OnScrollListener {
        void onStartScroll();
    }

    private OnScrollListener onScrollListener = null;

    public TextEditor(Context context) {
        super(context);
    }

    public TextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextEditor);
        a.recycle();
    }

    public TextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextEditor, defStyleAttr, 0);
        a.recycle();
    }

    /**
     * Must be called before touch events and context menu items are handled, since both return
     * false while no notebook view is set. The over-scroll type is read only here.
     */
    public void setNotebookContentView(NotebookContentView notebookContentView) {
        this.notebookContentView = notebookContentView;

        overScrollTypeStretch = notebookContentView.getOverScrollType() == NotebookContentView.OverScrollType.Stretch;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Stops any fling and spring-back, cancels all pending fade runnables through the two counters
     * and releases the velocity tracker. Flinger and BackSpringer objects stay, but a new down
     * event is needed before they are used again.
     */
    public void pause () {
        if (flinger != null && !flinger.isFinished()) {
            flinger.forceFinished();
        }
        if (backSpringer != null && !backSpringer.isFinished()) {
            backSpringer.forceFinishedAndReset();
        }
        scrollEffectCounter++;
        overScrollEffectCounter++;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    
    /**
     * Creates fresh animation helpers and a velocity tracker. Without them, a release ends with a
     * fade-out instead of a fling, and over-scroll fades out instead of springing back.
     */
    public void resume () {
        flinger = new Flinger();

        backSpringer = new BackSpringer();

        velocityTracker = VelocityTracker.obtain();
    }

    /**
     * With a density of 2, the squared threshold becomes 2 * 10 * 10 * 2 = 400, that is 20 pixels
     * of movement, and the finger margin for the bars becomes 48.
     */
    public void setScreenDensityScale(float ScreenDensityScale) {
        scrollOrZoomGestureSignificantlyMoveSqrtMinDistanceScreenDensityScaled = ScreenDensityScale * scrollOrZoomGestureSignificantlyMoveMinDistance * scrollOrZoomGestureSignificantlyMoveMinDistance * ScreenDensityScale;
        scrollAndZoomBarMinSizeScreenDensityScaled = (int)(ScreenDensityScale * scrollAndZoomBarMinSize);
    }

    public void setPermanentlyDisplayScrollBars(boolean permanentlyDisplayScrollBars) {
        this.permanentlyDisplayScrollBars  = permanentlyDisplayScrollBars;
    }

    public void setDisplayZoomBar(boolean displayZoomBar) {
        this.displayZoomBar  = displayZoomBar;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd) ;
    }

    private OnSelectionChangedListener onSelectionChangedListener = null;

    public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
        this.onSelectionChangedListener = onSelectionChangedListener;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        if (onSelectionChangedListener != null) {
            onSelectionChangedListener.onSelectionChanged(selStart, selEnd);
        }
    }

    public void setFullyExcluded(boolean fullyExcluded) {
        this.fullyExcluded  = fullyExcluded;
    }

    public void setExcludedRect(Rect[] excludedRect) {
        this.excludedRect  = excludedRect;
    }

    /**
     * Which pointer ids are currently down. Ids of 32 or more are rejected at the start of
     * onTouchEvent, so the array is never indexed out of range.
     */
    private final boolean[] isDownId = new boolean[32];

    private boolean scrollGesture = false;
    private int scrollId = -1;
    /**
     * Negated sum of the paper offset changes applied during the gesture. It is added to the
     * pointer positions fed to the velocity tracker, so the measured velocity follows the paper's
     * movement as well as the pointer.
     */
    private float scrollYShift = 0;
    private float scrollXShift = 0;
    private float scrollXDown = 0;
    private float scrollYDown = 0;

    /**
     * Pointer y plus the text's scroll position when the gesture started, the text position the
     * pointer is anchored to.
     */
    private float scrollYScroll = 0;
    /**
     * Time of the held-back down event. Zero means that no down is held, so there is no tap to
     * replay, no velocity to measure and no scroll to apply.
     */
    private long scrollTimeDown = 0;

    /**
     * Paper offset the current move is computed from; after each move it is updated to the value
     * the notebook view actually accepted.
     */
    private float scaledOffsetX = 0;
    private float scaledOffsetY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (notebookContentView == null) {
            // no paper is associated with the editor, makes no sense
            return false;
        }

        InputToolType inputToolType;

        final int paddingLeft = this.getPaddingLeft();
        final int paddingTop = this.getPaddingTop();
        final int paddingRight = this.getPaddingRight();
        final int paddingBottom = this.getPaddingBottom();

        final int viewWidth = this.getWidth() & 0x0fffffff;
        final int viewHeight = this.getHeight() & 0x0fffffff;

        final int viewContentWidth = viewWidth - paddingLeft - paddingRight;
        final int viewContentHeight = viewHeight - paddingTop - paddingBottom;

        final Layout textEditorLayout = this.getLayout();
        final int scrollMinimalOverScrollMins;
        final int scrollMinimalOverScrollMaxs;

        // Computes how far the text may scroll now while the cursor line, with one extra line
        // height above and below, stays in view and the scroll position stays within the layout.
        // For example, with baseline 500, ascent -20, descent 5, content height 300, scroll 100
        // and layout height 2000, the range is 0 to 355.
        if (textEditorLayout != null) {
            final int cursorLine = textEditorLayout.getLineForOffset(this.getSelectionEnd());
            final int cursorBaseline = textEditorLayout.getLineBaseline(cursorLine);
            final int cursorAscent = textEditorLayout.getLineAscent(cursorLine);
            final int cursorDescent = textEditorLayout.getLineDescent(cursorLine);
            final int cursorHeight = cursorDescent - cursorAscent;
            scrollMinimalOverScrollMins = Math.min(Math.max(cursorBaseline + cursorDescent + cursorHeight - viewContentHeight, 0) - this.getScrollY(), 0);
            scrollMinimalOverScrollMaxs = Math.max(Math.min(cursorBaseline + cursorAscent - cursorHeight, textEditorLayout.getHeight() - viewContentHeight) - this.getScrollY(), 0);
        } else {
            scrollMinimalOverScrollMins = 0;
            scrollMinimalOverScrollMaxs = 0;
        }

        int eventActionMasked = event.getActionMasked();
        int eventActionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(eventActionIndex);

        // Pointer ids of 32 or more cannot be tracked in isDownId, so their events are not
        // handled.
        if (pointerId < 0 || pointerId >= isDownId.length) {
            return false;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Eraser tips count as stylus, and unknown tool types count as fingers.
            switch (event.getToolType(eventActionIndex)) {
                case MotionEvent.TOOL_TYPE_FINGER:
                    inputToolType = InputToolType.Finger;
                    break;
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
            // without tool types, known pen digitizers are recognized by their device name
            InputDevice inputDevice = event.getDevice();
            String inputDeviceName;
            if (inputDevice != null) {
                inputDeviceName = inputDevice.getName();
            } else {
                inputDeviceName = null;
            }
            if (inputDeviceName != null) {
                inputDeviceName = inputDeviceName.toLowerCase(Locale.ENGLISH);
            } else {
                inputDeviceName = "";
            }
            if (inputDeviceName.equals("n-trig touch")) {
                inputToolType = InputToolType.Stylus;
            } else {
                switch (inputDeviceName) {
                    case "ntrig-pen-touchscreen":
                        inputToolType = InputToolType.Stylus;
                        break;
                    default:
                        inputToolType = InputToolType.Finger;
                        break;
                }
            }
        }

        switch(eventActionMasked) {
            // Pointer state is recorded before the scroll pointer is chosen, so a new down can
            // itself become the scroll pointer.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                isDownId[pointerId] = true;
                break;
            // A cancelled gesture clears all pointers, fades out the scroll display, removes the
            // over-scroll and still passes the cancel to the text view.
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < isDownId.length; i++) {
                    isDownId[i] = false;
                }
                scrollEffectCounter++;
                fadeOutPageInFocusAndScrollBars();
                if (backSpringer != null && !backSpringer.isFinished()) {
                    backSpringer.forceFinished();
                }
                overScrollEffectCounter++;
                if (Math.abs(notebookContentView.getOverScrollStrength()) > significantOverScrollStrength || Math.abs(notebookContentView.getOverScrollStrengthPrime()) > significantOverScrollStrength) {
                    retractOrFadeOutOverScroll();
                } else {
                    notebookContentView.setOverScrollStrength(0);
                    notebookContentView.setOverScrollStrengthPrime(0);
                    notebookContentView.refresh();
                }
                scrollTimeDown = 0;
                scrollGesture = false;
                super.onTouchEvent(event);
                return true;
        }

        // While a gesture is going on, the pointer which was down first is tracked,
        // no matter where it is moved and no matter what other pointers are down.

        int scrollPointerId = -1;

        if (scrollGesture && isDownId[scrollId]) { // once scrolling, keep following the same pointer
            scrollPointerId = scrollId; // must set this before for loop
        }

        // With no gesture running, or when its pointer is up, the lowest down pointer id is taken.
        for (int i = 0; i < isDownId.length; i++) {
            if (scrollPointerId == -1 && isDownId[i]) {
                scrollPointerId = i;
            }
        }

        // The lifted pointer is cleared only after the choice above, so its own up event can still
        // end the gesture it was driving.
        if (eventActionMasked == MotionEvent.ACTION_POINTER_UP || eventActionMasked == MotionEvent.ACTION_UP) {
            isDownId[pointerId] = false;
        }
        if (scrollPointerId == -1) {
            return true;
        }
        // Down and up events of pointers other than the scroll pointer are consumed without
        // effect; moves are always handled, since they carry every pointer.
        if (!(eventActionMasked == MotionEvent.ACTION_MOVE || pointerId == scrollPointerId)) {
            return true;
        }

        int scrollPointerIndex = event.findPointerIndex(scrollPointerId);
        // The scroll pointer is missing from this event, so the gesture is ended the same way as
        // on a cancel, but without passing anything to the text view.
        if (scrollPointerIndex == -1) {
            isDownId[scrollPointerId] = false;
            scrollEffectCounter++;
            fadeOutPageInFocusAndScrollBars();
            if (backSpringer != null && !backSpringer.isFinished()) {
                backSpringer.forceFinished();
            }
            overScrollEffectCounter++;
            if (Math.abs(notebookContentView.getOverScrollStrength()) > significantOverScrollStrength || Math.abs(notebookContentView.getOverScrollStrengthPrime()) > significantOverScrollStrength) {
                retractOrFadeOutOverScroll();
            } else {
                notebookContentView.setOverScrollStrength(0);
                notebookContentView.setOverScrollStrengthPrime(0);
                notebookContentView.refresh();
            }
            scrollTimeDown = 0;
            scrollGesture = false;
            return true;
        }

        float localX = event.getX(scrollPointerIndex);
        float localY = event.getY(scrollPointerIndex);
        // Adds the view's position in its parent, so the point can be tested against the bar
        // rectangles the notebook view returns.
        int globalX = (int)(this.getX() + localX);
        int globalY = (int)(this.getY() + localY);

        // Inside the content area, the left and top values run from 0 to the content size, and the
        // right and bottom values from minus the content size to 0. A point outside has a negative
        // left or top value or a positive right or bottom value.
        int relativeLeftX = (int)localX - paddingLeft;
        int relativeTopY = (int)localY - paddingTop;
        int relativeRightX = relativeLeftX - viewContentWidth;
        int relativeBottomY = relativeTopY - viewContentHeight;

        Notebook.PaperFit paperFit = notebookContentView.getPaperFit();

        boolean onZoomBar = false;

        if (displayZoomBar) {
            if ((paperFit == Notebook.PaperFit.WidthZoom) || (paperFit == Notebook.PaperFit.HeightZoom)) {
                // The zoom bar is checked only when shown and only in the two zoom paper fits.
                zoomBarRect.set(notebookContentView.getZoomBarRectangleOnScreen(inputToolType == InputToolType.Finger ? scrollAndZoomBarMinSizeScreenDensityScaled : 0));
                onZoomBar = zoomBarRect.contains(globalX, globalY);
            }
        }

        boolean onScrollBar = false;

        // A scroll bar that is faded out, with a size of 0 and not shown permanently, is not
        // treated as a hit area.
        if (permanentlyDisplayScrollBars || notebookContentView.getScrollBars() > 0) {
            scrollBarRect.set(notebookContentView.getScrollBarRectangleOnScreen(inputToolType == InputToolType.Finger ? scrollAndZoomBarMinSizeScreenDensityScaled : 0));
            scrollBarPrimeRect.set(notebookContentView.getScrollBarPrimeRectangleOnScreen(inputToolType == InputToolType.Finger ? scrollAndZoomBarMinSizeScreenDensityScaled : 0));
            onScrollBar = scrollBarRect.contains(globalX, globalY) || scrollBarPrimeRect.contains(globalX, globalY);
        }

        switch (eventActionMasked) {
            case MotionEvent.ACTION_DOWN: // starting action
            case MotionEvent.ACTION_POINTER_DOWN:
                // A down outside the content area, on a bar or with full exclusion cancels pending
                // fades and over-scroll decay and is not consumed.
                if (fullyExcluded || relativeLeftX < 0 || relativeRightX > 0 || relativeTopY < 0 || relativeBottomY > 0 || onZoomBar || onScrollBar) {
                    scrollEffectCounter++;
                    if (backSpringer != null && !backSpringer.isFinished()) {
                        backSpringer.forceFinished();
                    }
                    overScrollEffectCounter++;
                    scrollTimeDown = 0;
                    scrollGesture = false;
                    return false;
                }
                if (excludedRect != null) {
                    for (int i = 0; i < excludedRect.length; i++) {
                        if (excludedRect[i].contains(excludedRect[i].left >= 0 ? relativeLeftX : relativeRightX, excludedRect[i].top >= 0 ? relativeTopY : relativeBottomY)) {
                            scrollEffectCounter++;
                            if (backSpringer != null && !backSpringer.isFinished()) {
                                backSpringer.forceFinished();
                            }
                            overScrollEffectCounter++;
                            scrollTimeDown = 0;
                            scrollGesture = false;
                            return false;
                        }
                    }
                }
                // A down inside stops any running fling or spring-back and holds the down event
                // back: its time and position are stored, but the text view does not get it yet.
                scrollId = scrollPointerId;
                if (flinger != null && !flinger.isFinished()) {
                    flinger.forceFinished();
                }
                if (backSpringer != null && !backSpringer.isFinished()) {
                    backSpringer.forceFinishedAndReset();
                }
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    // The tracker gets a single-pointer copy at the scroll pointer's position, so
                    // other pointers in the event do not affect the measured velocity.
                    MotionEvent me2 = MotionEvent.obtain(event.getEventTime(), event.getEventTime(), MotionEvent.ACTION_DOWN, localX, localY, 0);
                    velocityTracker.addMovement(me2);
                    me2.recycle();
                }
                scaledOffsetX = notebookContentView.getScaledOffsetX();
                scaledOffsetY = notebookContentView.getScaledOffsetY();
                scrollTimeDown = event.getEventTime();
                scrollXDown = localX;
                scrollYDown = localY;
                // Stores the text position under the pointer, so later moves can compute how far
                // the text should scroll.
                scrollYScroll = localY + this.getScrollY();
                scrollYShift = 0;
                scrollXShift = 0;
                scrollGesture = false;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // An up that never became a scroll, outside the content area or in an excluded
                // area, is left unconsumed.
                if (!scrollGesture) {
                    if (fullyExcluded || relativeLeftX < 0 || relativeRightX > 0 || relativeTopY < 0 || relativeBottomY > 0 || onZoomBar || onScrollBar) {
                        return false;
                    }
                    if (excludedRect != null) {
                        for (int i = 0; i < excludedRect.length; i++) {
                            if (excludedRect[i].contains(excludedRect[i].left >= 0 ? relativeLeftX : relativeRightX, excludedRect[i].top >= 0 ? relativeTopY : relativeBottomY)) {
                                return false;
                            }
                        }
                    }
                }
                scrollId = -1;
                if (scrollGesture) {
                    scrollEffectCounter++;
                    if (scrollTimeDown > 0 && flinger != null && velocityTracker != null) {
                        // The final position is shifted like the moves and timed from the
                        // held-back down. Velocity is then computed in pixels per second.
                        MotionEvent me2 = MotionEvent.obtain(scrollTimeDown, event.getEventTime(), MotionEvent.ACTION_UP, localX + scrollXShift, localY + scrollYShift, 0);
                        velocityTracker.addMovement(me2);
                        me2.recycle();
                        velocityTracker.computeCurrentVelocity(1000);
                        float xVelocity = velocityTracker.getXVelocity();
                        float yVelocity = velocityTracker.getYVelocity();
                        // The zoom fits fling on both axes. With free-floating pages, the other
                        // fits also fling on both axes; otherwise Height flings only horizontally
                        // and every other fit only vertically. A velocity at or below 10 on the
                        // axes used fades out instead of flinging.
                        switch (paperFit) {
                            case WidthZoom:
                            case HeightZoom:
                                if (Math.abs(xVelocity) > minVelocity || Math.abs(yVelocity) > minVelocity) {
                                    flinger.start((int)xVelocity, (int)yVelocity);
                                } else {
                                    fadeOutPageInFocusAndScrollBars();
                                }
                                break;
                            case Height:
                                if (notebookContentView.getFreeFloatingPagesAndNotDisableFreeFloating()) {
                                    if (Math.abs(xVelocity) > minVelocity || Math.abs(yVelocity) > minVelocity) {
                                        flinger.start((int)xVelocity, (int)yVelocity);
                                    } else {
                                        fadeOutPageInFocusAndScrollBars();
                                    }
                                } else {
                                    if (Math.abs(xVelocity) > minVelocity) {
                                        flinger.start((int)xVelocity, 0);
                                    } else {
                                        fadeOutPageInFocusAndScrollBars();
                                    }
                                }
                                break;
                            default:
                            if (notebookContentView.getFreeFloatingPagesAndNotDisableFreeFloating()) {
                                if (Math.abs(xVelocity) > minVelocity || Math.abs(yVelocity) > minVelocity) {
                                    flinger.start((int)xVelocity, (int)yVelocity);
                                } else {
                                    fadeOutPageInFocusAndScrollBars();
                                }
                            } else {
                                if (Math.abs(yVelocity) > minVelocity) {
                                    flinger.start(0, (int)yVelocity);
                                } else {
                                    fadeOutPageInFocusAndScrollBars();
                                }
                            }
                            break;
                        }
                    } else {
                        fadeOutPageInFocusAndScrollBars();
                    }
                    if (backSpringer != null && !backSpringer.isFinished()) {
                        backSpringer.forceFinished();
                    }
                    overScrollEffectCounter++;
                    // A noticeable over-scroll is animated back; a tiny one is cleared at once.
                    if (Math.abs(notebookContentView.getOverScrollStrength()) > significantOverScrollStrength || Math.abs(notebookContentView.getOverScrollStrengthPrime()) > significantOverScrollStrength) {
                        retractOrFadeOutOverScroll();
                    } else {
                        notebookContentView.setOverScrollStrength(0);
                        notebookContentView.setOverScrollStrengthPrime(0);
                        notebookContentView.refresh();
                    }
                } else {
                    // No scroll gesture took place: replay the held-back down event to the text view,
                    // followed by an up event unless it was a long press.
                    if (scrollTimeDown > 0) {
                        MotionEvent me2 = MotionEvent.obtain(scrollTimeDown, scrollTimeDown, MotionEvent.ACTION_DOWN, localX, localY, 0);
                        super.onTouchEvent(me2);
                        me2.recycle();
                        // A press longer than the long-press timeout gets only the replayed down, so
                        // the text view sees no tap and handles it as its own long press.
                        if (event.getEventTime() - scrollTimeDown < ViewConfiguration.getLongPressTimeout()) {
                            me2 = MotionEvent.obtain(scrollTimeDown, event.getEventTime(), MotionEvent.ACTION_UP, localX, localY, 0);
                            super.onTouchEvent(me2);
                            me2.recycle();
                        }
                    }
                }
                scrollTimeDown = 0;
                scrollGesture = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Before the gesture starts, a move leaving the content area or entering a bar or
                // an excluded area is not consumed and does not start a scroll.
                if (!scrollGesture) {
                    if (fullyExcluded || relativeLeftX < 0 || relativeRightX > 0 || relativeTopY < 0 || relativeBottomY > 0 || onZoomBar || onScrollBar) {
                        return false;
                    }
                    if (excludedRect != null) {
                        for (int i = 0; i < excludedRect.length; i++) {
                            if (excludedRect[i].contains(excludedRect[i].left >= 0 ? relativeLeftX : relativeRightX, excludedRect[i].top >= 0 ? relativeTopY : relativeBottomY)) {
                                return false;
                            }
                        }
                    }
                }
                if (scrollTimeDown > 0 && velocityTracker != null) {
                    MotionEvent me2 = MotionEvent.obtain(scrollTimeDown, event.getEventTime(), MotionEvent.ACTION_MOVE, localX + scrollXShift, localY + scrollYShift, 0);
                    velocityTracker.addMovement(me2);
                    me2.recycle();
                }
                // Until the pointer is farther than the threshold from the down position, the move
                // is consumed without scrolling. With the default squared threshold of 100, a move
                // by 6 and 7 pixels (36 + 49 = 85) still waits, while 8 and 7 (64 + 49 = 113)
                // starts the gesture.
                if (!scrollGesture && !((scrollXDown - localX) * (scrollXDown - localX) + (scrollYDown - localY) * (scrollYDown - localY) > scrollOrZoomGestureSignificantlyMoveSqrtMinDistanceScreenDensityScaled)) {
                    return true;
                }
                if (!scrollGesture && onScrollListener != null)  {
                    onScrollListener.onStartScroll();
                }
                if (!scrollGesture) {
                    // Starting a gesture shows the page-in-focus display and full scroll bars and
                    // cancels their pending fade.
                    scrollEffectCounter++;
                    notebookContentView.showPageInFocus();
                    notebookContentView.setScrollBars(1);
                }

                scrollId = scrollPointerId;
                if (scrollTimeDown > 0) {
                    int deltaY = 0;
                    float oldScaledOffsetX = scaledOffsetX;
                    float oldScaledOffsetY = scaledOffsetY;

                    // Target text scroll since the down, minus what has already been scrolled. A
                    // pointer moved up by 30 pixels with no text scroll yet gives 30, which is
                    // then clamped into the range computed at the start.
                    int scrollYShiftHere = (int) (scrollYScroll - (localY + scrollYShift)) - this.getScrollY();

                    // scroll the text itself only within the range that keeps the cursor line visible
                    if (!(scrollMinimalOverScrollMins != 0 || scrollMinimalOverScrollMaxs != 0)) {
                        deltaY = 0;
                    } else {
                        deltaY = Math.min(Math.max(scrollYShiftHere, scrollMinimalOverScrollMins), scrollMinimalOverScrollMaxs);
                    }
                    if (deltaY != 0) {
                        this.scrollBy(0, deltaY);
                    }

                    float newScaledOffsetX = scaledOffsetX + (scrollXDown - localX);
                    // Text scrolling has priority: the paper moves vertically only when the text
                    // did not scroll in this move, while horizontal movement always goes to the
                    // paper.
                    float newScaledOffsetY = scaledOffsetY + (deltaY == 0 ? (scrollYDown - localY) : 0);

                    float paperViewWidth = notebookContentView.getWidth();
                    float paperViewHeight = notebookContentView.getHeight();

                    // Pointer position as a fraction of the notebook view's size, from -0.5 to
                    // 0.5, passed along with the over-scroll strength; a zero-sized view gives 0.
                    float normalizeLeftX = paperViewWidth != 0 ? localX / paperViewWidth - 0.5f : 0;
                    float normalizeTopY = paperViewHeight != 0 ? localY / paperViewHeight - 0.5f : 0;

                    notebookContentView.setScaledOffset(newScaledOffsetX, newScaledOffsetY);

                    if (backSpringer != null && !backSpringer.isFinished()) {
                        backSpringer.forceFinished();
                    }
                    overScrollEffectCounter++;

                    // The notebook view may clamp the requested offset. The part it refused, when
                    // larger than 5 pixels, becomes the over-scroll strength for that axis.
                    float modifiedScaledOffsetX = notebookContentView.getScaledOffsetX();
                    float modifiedScaledOffsetY = notebookContentView.getScaledOffsetY();

                    // The axis fed to the primary over-scroll strength depends on the paper fit:
                    // vertical for WidthZoom and the default, horizontal for Height and
                    // HeightZoom, with the other axis going to the prime strength.
                    switch (paperFit) {
                        case WidthZoom:
                        default:
                            if (Math.abs(modifiedScaledOffsetY - newScaledOffsetY) > minOverScrollStrength) {
                                float shift = modifiedScaledOffsetY - newScaledOffsetY;
                                notebookContentView.setOverScrollStrength(shift, normalizeLeftX);
                            }
                            if (Math.abs(modifiedScaledOffsetX - newScaledOffsetX) > minOverScrollStrength) {
                                float shift = modifiedScaledOffsetX - newScaledOffsetX;
                                notebookContentView.setOverScrollStrengthPrime(shift, normalizeTopY);
                            }
                            break;
                        case Height:
                        case HeightZoom:
                            if (Math.abs(modifiedScaledOffsetX - newScaledOffsetX) > minOverScrollStrength) {
                                float shift = modifiedScaledOffsetX - newScaledOffsetX;
                                notebookContentView.setOverScrollStrength(shift, normalizeTopY);
                            }
                            if (Math.abs(modifiedScaledOffsetY - newScaledOffsetY) > minOverScrollStrength) {
                                float shift = modifiedScaledOffsetY - newScaledOffsetY;
                                notebookContentView.setOverScrollStrengthPrime(shift, normalizeLeftX);
                            }
                            break;
                    }

                    notebookContentView.refresh();

                    scaledOffsetX = notebookContentView.getScaledOffsetX();
                    scaledOffsetY = notebookContentView.getScaledOffsetY();

                    // Only an offset change that was accepted moves the anchor and the shift.
                    // While the paper is pinned at an edge, the anchor stays put, so the requested
                    // offset and with it the over-scroll keep growing with the drag.
                    if (scaledOffsetX - oldScaledOffsetX != 0) {
                        scrollXDown = localX + (scaledOffsetX - oldScaledOffsetX);
                        scrollXShift -= scaledOffsetX - oldScaledOffsetX;
                    }
                    if (scaledOffsetY - oldScaledOffsetY != 0 || deltaY != 0) {
                        scrollYDown = localY + (scaledOffsetY - oldScaledOffsetY);
                        scrollYShift -= scaledOffsetY - oldScaledOffsetY;
                    }
                } else {
                    // No down was held back for this gesture, so this move sets up the same state
                    // a down would, and scrolling starts with the next move.
                    if (flinger != null && !flinger.isFinished()) {
                        flinger.forceFinished();
                    }
                    if (backSpringer != null && !backSpringer.isFinished()) {
                        backSpringer.forceFinishedAndReset();
                    }
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                        MotionEvent me = MotionEvent.obtain(event.getEventTime(), event.getEventTime(), MotionEvent.ACTION_DOWN, localX, localY, 0);
                        velocityTracker.addMovement(me);
                        me.recycle();
                    }
                    scaledOffsetX = notebookContentView.getScaledOffsetX();
                    scaledOffsetY = notebookContentView.getScaledOffsetY();
                    scrollTimeDown = event.getEventTime();
                    scrollXDown = localX;
                    scrollYDown = localY;
                    scrollYScroll = localY + this.getScrollY();
                    scrollYShift = 0;
                    scrollXShift = 0;
                }
                // From here on, up events fling instead of being replayed to the text view.
                scrollGesture = true;
                return true;
        }
        return false;
    }

    /**
     * Handles cut, copy and paste with styled text on the clipboard.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Cut and copy on Jelly Bean or later handle styled text here; other items, and cases that
        // are not handled, fall through to the text view's own handling at the end.
        if (notebookContentView == null) {
            // no paper is associated with the editor, makes no sense
            return false;
        }
        switch (id) {
            case android.R.id.cut:
            case android.R.id.copy:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    final ClipboardManager cbm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    final int selectionMin = Math.min(this.getSelectionStart(),this.getSelectionEnd());
                    final int selectionMax = Math.max(this.getSelectionStart(),this.getSelectionEnd());
                    // The selection may run backwards, so its ends are ordered before the styled
                    // selection is copied.
                    Editable wholeSelectedText = new SpannableStringBuilder(this.getText().subSequence(selectionMin, selectionMax));
                    String wholeSelectedStringToCopy = wholeSelectedText.toString();
                    if (id == android.R.id.cut) {
                        // A cut removes the selection by setting a new text without it and puts
                        // the cursor where the selection began.
                        Editable newEditable = new SpannableStringBuilder(this.getText());
                        newEditable.delete(selectionMin, selectionMax);
                        setText(newEditable);
                        setSelection(selectionMin);
                    }
                    // The full styled selection is kept in the notebook view under a new random
                    // id, so a later paste carrying the same id can use it unchanged.
                    UUID textClipboardUUID = java.util.UUID.randomUUID();
                    notebookContentView.setTextClipboard(textClipboardUUID, wholeSelectedText);
                    List<CompactCharacterStyle> compactCharacterStyleList = CompactCharacterStyle.getCompactCharacterStyles(wholeSelectedText, true);
                    compactCharacterStyleList = CompactCharacterStyle.cleanUpCompactCharacterStyles(compactCharacterStyleList, wholeSelectedStringToCopy);
                    // The selection's character styles are reduced to a compact list, cleaned up
                    // and reapplied with the editor's initial font, producing the styled text used
                    // for both the HTML and the intent.
                    Editable newEditable = CompactCharacterStyle.applyStandardCompactCharacterStyles(new SpannableStringBuilder(wholeSelectedStringToCopy), notebookContentView.getTextEditorInitialFontFamily(), notebookContentView.getTextEditorInitialFontStyle(), compactCharacterStyleList, true);
                    String wholeSelectedSpannedTextTextToCopy = Html.toHtml(newEditable);
                    // Html.toHtml wraps text in paragraph tags; when there is no line break, they
                    // are removed so that a single line pastes inline. Trailing newlines are then
                    // stripped.
                    if (!wholeSelectedSpannedTextTextToCopy.contains("<br>") && !wholeSelectedSpannedTextTextToCopy.contains("<BR>")) {
                        wholeSelectedSpannedTextTextToCopy = wholeSelectedSpannedTextTextToCopy.replaceAll("<[pP][^>]*>", "").replaceAll("</[pP]>", "");
                    }
                    wholeSelectedSpannedTextTextToCopy = wholeSelectedSpannedTextTextToCopy.replaceAll("\n+$","");
                    // The intent carries the styled text and the clipboard id, so a paste from
                    // this editor can restore the styles more fully than the HTML allows.
                    Intent i = new Intent("com.cydario.intent.action.STYLED_TEXT");
                    i.setDataAndType(null, "text/plain");
                    i.putExtra("com.cydario.intent.extra.STYLED_TEXT", newEditable);
                    i.putExtra("com.cydario.intent.extra.STYLED_TEXT_UUID", textClipboardUUID.toString());
                    // The clip item holds plain text, HTML and the intent together, so other apps
                    // can use the plain text or HTML.
                    cbm.setPrimaryClip(
                            new android.content.ClipData(appName, new String[]{android.content.ClipDescription.MIMETYPE_TEXT_HTML},
                                    new android.content.ClipData.Item(wholeSelectedStringToCopy, wholeSelectedSpannedTextTextToCopy, i, null)));
                    return true;
                }
                break;
            case android.R.id.paste:
                // Paste is handled here only when the first clip item has HTML text. That HTML is
                // the default content, replaced by the intent's styled text when the intent
                // matches, and by the stored selection when its id also matches.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    final ClipboardManager cbm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData cbd = cbm.getPrimaryClip();
                    if (cbd != null) {
                        ClipData.Item item = cbd.getItemAt(0);
                        if (item != null) {
                            String wholeSelectedTextHtmlText = item.getHtmlText();
                            if (wholeSelectedTextHtmlText != null) {
                                Editable wholeSelectedText = new SpannableStringBuilder(android.text.Html.fromHtml(wholeSelectedTextHtmlText));
                                Intent i = item.getIntent();
                                if (i != null) {
                                    String action = i.getAction();
                                    Uri uri = i.getData();
                                    String type = i.getType();
                                    // The intent must have exactly the action and type set by
                                    // copy, with no data, before its extras are used.
                                    if (action != null && action.equals("com.cydario.intent.action.STYLED_TEXT") && uri == null && type != null && type.equals("text/plain")) {
                                        Bundle extras = i.getExtras();
                                        if (extras != null) {
                                            CharSequence textToPaste =  extras.getCharSequence("com.cydario.intent.extra.STYLED_TEXT");
                                            if (textToPaste != null) {
                                                wholeSelectedText = new SpannableStringBuilder(textToPaste);
                                                String textClipboardUUID = extras.getString("com.cydario.intent.extra.STYLED_TEXT_UUID");
                                                UUID preferedTextToPaste = notebookContentView.getTextClipboardUUID();
                                                // A matching id means the clip came from the latest
                                                // copy or cut in this notebook view, so the stored
                                                // copy with all its styles is pasted.
                                                if (textClipboardUUID != null && preferedTextToPaste != null && textClipboardUUID.equals(preferedTextToPaste.toString())) {
                                                    wholeSelectedText = new SpannableStringBuilder(notebookContentView.getTextClipboardEditable());
                                                }
                                            }
                                        }
                                    }
                                }
                                final int selectionMin = Math.min(this.getSelectionStart(),this.getSelectionEnd());
                                final int selectionMax = Math.max(this.getSelectionStart(),this.getSelectionEnd());
                                Editable newEditable = new SpannableStringBuilder(this.getText());
                                // The pasted text replaces the ordered selection, and the cursor
                                // ends right after the inserted text.
                                newEditable.replace(selectionMin, selectionMax, wholeSelectedText);
                                setText(newEditable);
                                setSelection(selectionMin + wholeSelectedText.length());
                                return true;
                            }
                        }
                    }
                }
        }
        // Reached by other items, by cut or copy below Jelly Bean, and by a paste whose clip has
        // no HTML text.
        return super.onTextContextMenuItem(id);
    }

}
