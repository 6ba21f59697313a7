/*
 * Previews a JavaScriptDrawingTool by running its script in a JavaScriptCanvas, recording the
 * output into a Picture and drawing that Picture on paper with a frame, inside the largest centred
 * area of the configured aspect ratio. On Lollipop and later, rendering runs in an AsyncTask
 * started from setJavaScriptDrawingTool or onSizeChanged; on older releases onDraw renders
 * synchronously and keeps re-invalidating until the script has drawn. The tool's picture, its
 * validity flag, the canvas instance and pictureFullDrawn are shared between those paths. Scale,
 * width, aspect ratio and colours are read when a render starts, so they should be set before the
 * tool. The listener receives false when a new tool is set and true when a render finishes or is
 * abandoned.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class JavaScriptDrawingToolView extends View {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    public interface OnStatusChangedListener {
        void onStatusChanged(boolean backgroundsFinished);
    }

    private OnStatusChangedListener onStatusChangedListener = null;
    public void setOnStatusChangedListener(OnStatusChangedListener onStatusChangedListener) {
        this.onStatusChangedListener = onStatusChangedListener;
    }

    /**
     * Passed to the script as the paper scale on each render.
     */
    private float paperScale = 0.5f;
    public void setScale(float paperScale) {
        this.paperScale = paperScale;
    }

    /**
     * Reference width for scaling the pencil stroke: pencilWidth 4 at a render width of 640 with
     * this default of 1280 gives a stroke of 2; the result is floored at 1.
     */
    private int defaultWidth = 1280;
    public void setWidth(int width) {this.defaultWidth = width;}
    /**
     * Width divided by height of the drawn area.
     */
    private float aspectRatio = 1;
    public void setAspectRatio(float aspectRatio) {this.aspectRatio = aspectRatio;}

    private final Context context;

    /**
     * Passed as the first argument to every JavaScriptCanvas call made by this view.
     */
    private final static long javaScriptCanvasKey = 7751960215856872367L;

    private final Paint backgroundGrayed = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint paperColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    public void setPaperColor(int paperColor) {
        this.paperColor.setColor(paperColor);
        this.paperColor.setStyle(Paint.Style.FILL);
        this.paperColor.setAntiAlias(true);
        // The frame colour is chosen to contrast with the paper: the light frame on dark paper,
        // the dark frame otherwise.
        this.pageFrame.setColor(LectureNotes.getColor(context, ColorTools.isColorDark(paperColor) ? R.color.notebookcontent_page_frame_light : R.color.notebookcontent_page_frame_dark));
    }

    private final Paint pencilColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The unscaled width is kept here because the paint's stroke width is overwritten with a
     * size-scaled value before each render.
     */
    private float pencilWidth = 1;

    private final Paint pageFrame = new Paint();

    /**
     * Sample keywords handed to the script so that tools reading notebook keywords have something
     * to show.
     */
    private final static String defaultKeywords = "First keyword\nSecond keyword";

    public void setPencilProperties(int pencilColor, float pencilWidth, boolean buttTip) {
        this.pencilColor.setColor(pencilColor);
        this.pencilColor.setAlpha(255);
        this.pencilColor.setStyle(Paint.Style.STROKE);
        this.pencilColor.setStrokeWidth(pencilWidth);
        this.pencilWidth = pencilWidth;
        this.pencilColor.setStrokeCap(buttTip ? Paint.Cap.BUTT : Paint.Cap.ROUND);
    }

    public JavaScriptDrawingToolView(Context context) {
        super(context);

        this.context = context;

        JavaScriptDrawingToolViewSetup();
    }

    public JavaScriptDrawingToolView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JavaScriptDrawingToolView);

        JavaScriptDrawingToolViewSetup();

        a.recycle();
    }

    public JavaScriptDrawingToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.JavaScriptDrawingToolView, defStyleAttr, 0);

        JavaScriptDrawingToolViewSetup();

        a.recycle();
    }

    /**
     * Default paints shared by all constructors; the public setters override them later.
     */
    private void JavaScriptDrawingToolViewSetup() {
        backgroundGrayed.setColor(LectureNotes.getColor(context, R.color.gray));
        backgroundGrayed.setStyle(Paint.Style.FILL);

        paperColor.setColor(LectureNotes.getColor(context, R.color.notebook_paper_paper));
        paperColor.setStyle(Paint.Style.FILL);

        pencilColor.setColor(LectureNotes.getColor(context, R.color.black));
        pencilColor.setAlpha(255);
        pencilColor.setStyle(Paint.Style.STROKE);
        pencilColor.setStrokeWidth(1);
        pencilWidth = 1;
        pencilColor.setStrokeCap(Paint.Cap.ROUND);

        pageFrame.setColor(LectureNotes.getColor(context, R.color.notebookcontent_page_frame_dark));
        pageFrame.setStyle(Paint.Style.STROKE);
        pageFrame.setStrokeWidth(1);
    }

    private boolean displayWarning = false;
    public void setDisplayWarning(boolean displayWarning) {this.displayWarning = displayWarning;}

    private JavaScriptDrawingTool javaScriptDrawingTool = null;
    /**
     * Replaces any running script: the old JavaScriptCanvas is destroyed before a new one is
     * created from the tool's code, and the start time is recorded for the 4000 ms start timeout
     * on the synchronous path.
     */
    public void setJavaScriptDrawingTool(JavaScriptDrawingTool javaScriptDrawingTool) {
        this.javaScriptDrawingTool = javaScriptDrawingTool;
        if (onStatusChangedListener != null) onStatusChangedListener.onStatusChanged(false);
        if (customDrawingTool != null) {
            customDrawingTool.destroy(javaScriptCanvasKey);
            customDrawingTool = null;
            customDrawingToolStartTime = 0;
        }
        if (javaScriptDrawingTool != null) {
            customDrawingTool = new JavaScriptCanvas(context, javaScriptCanvasKey, javaScriptDrawingTool.getCode());
            customDrawingToolStartTime = SystemClock.uptimeMillis();

            // A 1x1 placeholder makes getPicture non-null, so onDraw tries the synchronous render
            // on older releases and onPostExecute may invalidate, while the invalid flag keeps the
            // gray background showing.
            if (javaScriptDrawingTool.getPicture() == null) {
                Picture empty = new Picture();
                empty.beginRecording(1, 1);
                empty.endRecording();
                javaScriptDrawingTool.setPicture(empty);
            }

            // Renders at once only if the view already has a positive size; otherwise
            // onSizeChanged starts the render when layout assigns one.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && ((getWidth() & 0x0fffffff) > 0) && ((getHeight() & 0x0fffffff) > 0)) {
                drawJavaScriptDrawingToolInBackground(getWidth() & 0x0fffffff, getHeight() & 0x0fffffff);
            }
        }
    }

    /**
     * Becomes true once a picture has been drawn with a clip covering most of the area; each newly
     * recorded picture resets it.
     */
    private boolean pictureFullDrawn = false;
    private final Rect pictureClipRect = new Rect();

    private JavaScriptCanvas customDrawingTool = null;
    private long customDrawingToolStartTime = 0;

    /**
     * Serializes background renders, so two AsyncTasks never drive the shared script at the same
     * time.
     */
    private final Object customDrawingToolLock = new Object();

    /**
     * Frees the script's canvas; after this, renders fall back to the gray background.
     */
    public void destroy() {
        if (customDrawingTool != null) {
            customDrawingTool.destroy(javaScriptCanvasKey);
            customDrawingTool = null;
            customDrawingToolStartTime = 0;
        }
    }

    /**
     * Synchronous render used by onDraw below Lollipop, recorded into the tool's existing Picture.
     * If the script has not started yet, it returns and leaves the picture invalid so that the 500
     * ms re-invalidate in onDraw retries; once more than 4000 ms have passed since creation, it
     * aborts, hides the view and reports completion.
     */
    private void drawJavaScriptDrawingTool(final int width, final int height) {
        javaScriptDrawingTool.setPictureIsValid(false);

        if (customDrawingTool != null) {
            if (customDrawingTool.hasScriptStarted(javaScriptCanvasKey)) {
                Picture picture = javaScriptDrawingTool.getPicture();
                Canvas pictureCanvas = picture.beginRecording(width, height);

                // A draw is triggered only if none is already pending; setUpAsDrawingTool receives
                // a margin rectangle at 10% and 90% of each side, e.g. 100 to 900 for a width of
                // 1000.
                if ((!customDrawingTool.isAborted(javaScriptCanvasKey)) && (!customDrawingTool.isDrawEvent(javaScriptCanvasKey))) {
                    customDrawingTool.drawEvent(javaScriptCanvasKey);
                    long currentTimeMillis = System.currentTimeMillis();
                    customDrawingTool.setUpAsDrawingTool(javaScriptCanvasKey, pictureCanvas, 1, 1, currentTimeMillis, null, 0, 0, width, height, (int) (width * 0.1f), (int) (height * 0.1f), (int) (width * 0.9f), (int) (height * 0.9f), paperScale, "", "Notebook", currentTimeMillis, null, defaultKeywords, javaScriptDrawingTool.getParameters(), javaScriptDrawingTool.getStringParameters(), 0, pencilColor, 0, false, false);
                    // Polls every 20 ms; after more than 100 polls (about 2 s) it requests an
                    // abort, and the loop ends once the canvas reports itself aborted.
                    try {Thread.sleep(20);} catch (InterruptedException ignored) {}
                    int waitCount = 0;
                    while (!customDrawingTool.isAborted(javaScriptCanvasKey) && customDrawingTool.isDrawEvent(javaScriptCanvasKey)) {
                        try {Thread.sleep(20);} catch (InterruptedException ignored) {}
                        waitCount++;
                        if (waitCount > 100) {
                            customDrawingTool.abortDrawing(javaScriptCanvasKey);
                            if (displayWarning) Snack.makeText(context, R.string.general_custom_drawing_too_long_toast, Snack.Type.Error).show();
                        }
                    }
                }

                picture.endRecording();

                // Reset so the next onDraw waits for a near-complete clip before drawing the new
                // picture.
                pictureFullDrawn = false; // New picture, redraw anew.

                javaScriptDrawingTool.setPicture(picture);
                javaScriptDrawingTool.setPictureIsValid(true);
                if (onStatusChangedListener != null) onStatusChangedListener.onStatusChanged(true);
            } else if ((!customDrawingTool.isAborted(javaScriptCanvasKey)) && (SystemClock.uptimeMillis() - customDrawingToolStartTime > 4000)) {
                customDrawingTool.abortDrawing(javaScriptCanvasKey);
                if (displayWarning) Snack.makeText(context, R.string.general_custom_drawing_too_long_toast, Snack.Type.Error).show();
                this.setVisibility(GONE);
                if (onStatusChangedListener != null) onStatusChangedListener.onStatusChanged(true);
            }
        }
    }

    /**
     * Background render used from Lollipop on. The tool and canvas are captured in finals, so a
     * later setJavaScriptDrawingTool does not change what this task draws, and onPostExecute can
     * tell whether its result is still current.
     */
    private void drawJavaScriptDrawingToolInBackground(int width, int height) {
        javaScriptDrawingTool.setPictureIsValid(false);

        if ((javaScriptDrawingTool != null) && (customDrawingTool != null)) {
            final JavaScriptDrawingTool javaScriptDrawingToolKeep = javaScriptDrawingTool;
            final JavaScriptCanvas customDrawingToolKeep = customDrawingTool;
            final int widthKeep;
            final int heightKeep;
            // Fits the aspect ratio inside the view: 1000x600 with ratio 1 gives 600x600, and
            // 400x1000 with ratio 0.5 gives 400x800.
            if ((float) width > (float) height * aspectRatio) {
                widthKeep = (int) ((float) height * aspectRatio);
                heightKeep = height;
            } else {
                widthKeep = width;
                heightKeep = (int) ((float) width / aspectRatio);
            }

            pencilColor.setStrokeWidth(Math.max(pencilWidth * widthKeep / defaultWidth, 1));

            class RenderPicture extends AsyncTask<Long, Void, Boolean> {
                @Override
                public Boolean doInBackground(Long... params) {
                    if (customDrawingToolKeep.isDestroyed(javaScriptCanvasKey)) {
                        return false;
                    }

                    // A fresh Picture is used for each render and stored only on success, so a
                    // failed render leaves the previous picture in place.
                    Picture picture = new Picture();
                    Canvas pictureCanvas = picture.beginRecording(widthKeep, heightKeep);

                    boolean pictureDrawn = false;

                    synchronized (customDrawingToolLock) {
                        if ((!customDrawingToolKeep.isAborted(javaScriptCanvasKey)) && (!customDrawingToolKeep.isDrawEvent(javaScriptCanvasKey))) {
                            int waitCount = 0;
                            // Waits up to about 2 s (100 polls of 20 ms) for the script to start,
                            // then aborts.
                            while ((!customDrawingToolKeep.hasScriptStarted(javaScriptCanvasKey)) && (!customDrawingToolKeep.isAborted(javaScriptCanvasKey))) {
                                try {Thread.sleep(20);} catch (InterruptedException ignored) {}
                                waitCount++;
                                if (waitCount > 100) {
                                    customDrawingToolKeep.abortDrawing(javaScriptCanvasKey);
                                }
                            }
                            // Rechecked because the wait above may have ended in an abort rather
                            // than a start.
                            if ((customDrawingToolKeep.hasScriptStarted(javaScriptCanvasKey)) && (!customDrawingToolKeep.isAborted(javaScriptCanvasKey)) && (!customDrawingToolKeep.isDrawEvent(javaScriptCanvasKey))) {
                                customDrawingToolKeep.drawEvent(javaScriptCanvasKey);
                                long currentTimeMillis = System.currentTimeMillis();
                                customDrawingToolKeep.setUpAsDrawingTool(javaScriptCanvasKey, pictureCanvas, 1, 1, currentTimeMillis, null, 0, 0, widthKeep, heightKeep, (int) (widthKeep * 0.1f), (int) (heightKeep * 0.1f), (int) (widthKeep * 0.9f), (int) (heightKeep * 0.9f), paperScale, "", "Notebook", currentTimeMillis, null, defaultKeywords, javaScriptDrawingToolKeep.getParameters(), javaScriptDrawingToolKeep.getStringParameters(), 0, pencilColor, 0, false, false);
                                try {Thread.sleep(20);} catch (InterruptedException ignored) {}
                                waitCount = 0;
                                while ((!customDrawingToolKeep.isAborted(javaScriptCanvasKey)) && (customDrawingToolKeep.isDrawEvent(javaScriptCanvasKey))) {
                                    try {Thread.sleep(20);} catch (InterruptedException ignored) {}
                                    waitCount++;
                                    if (waitCount > 100) {
                                        customDrawingToolKeep.abortDrawing(javaScriptCanvasKey);
                                    }
                                }
                                // An abort during the draw means the recording is incomplete, so
                                // it is discarded.
                                pictureDrawn = (!customDrawingToolKeep.isAborted(javaScriptCanvasKey));
                            }
                        }
                    }

                    picture.endRecording();

                    if (pictureDrawn) {
                        pictureFullDrawn = false; // New picture, redraw anew.

                        javaScriptDrawingToolKeep.setPicture(picture);
                        javaScriptDrawingToolKeep.setPictureIsValid(true);
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void onPostExecute(Boolean mayInvalidate) {
                    // A false result from the current tool's render means it was aborted,
                    // destroyed or skipped. The view then hides itself.
                    if ((!mayInvalidate) && (customDrawingToolKeep == customDrawingTool)) {
                        if (displayWarning) Snack.makeText(context, R.string.general_custom_paper_too_long_toast, Snack.Type.Error).show();
                        setVisibility(GONE);
                    }
                    // Invalidates whenever the current tool has any picture, including the
                    // placeholder, so the view always redraws after a render attempt.
                    if ((javaScriptDrawingTool != null) && (javaScriptDrawingTool.getPicture() != null)) {
                        if (onStatusChangedListener != null) onStatusChangedListener.onStatusChanged(true);
                        invalidate();
                    }
                }
            }

            // Run with no arguments; the size and objects it needs were captured above.
            new RenderPicture().execute();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (javaScriptDrawingTool != null)) {
            drawJavaScriptDrawingToolInBackground(w, h);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth() & 0x0fffffff;
        int height = getHeight() & 0x0fffffff;
        if ((float) width > (float) height * aspectRatio) {
            width = (int) ((float) height * aspectRatio);
            canvas.translate((getWidth() - width) / 2, 0);
        } else {
            height = (int) ((float) width / aspectRatio);
            canvas.translate(0, (getHeight() - height) / 2);
        }
        canvas.clipRect(0, 0, width, height);

        if (javaScriptDrawingTool != null) {
            Picture picture = javaScriptDrawingTool.getPicture();
            if (picture != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Re-renders synchronously when the picture is invalid or was recorded at
                    // another size.
                    if (((!javaScriptDrawingTool.isPictureValid()) || (picture.getWidth() != width) || (picture.getHeight() != height)) && (customDrawingTool != null)) {
                        pencilColor.setStrokeWidth(Math.max(pencilWidth * width / defaultWidth, 1));
                        drawJavaScriptDrawingTool(width, height);
                    }
                }

                if (javaScriptDrawingTool.isPictureValid()) {
                    boolean pictureClipsWholePicture = false;
                    if (!pictureFullDrawn) {
                        // The clip counts as covering the picture when its bounds are empty, or
                        // when it spans more than 80% horizontally or vertically; for width 600
                        // that means left below 60 and right above 540.
                        pictureClipsWholePicture = (!canvas.getClipBounds(pictureClipRect)) || ((pictureClipRect.left < width / 10) && (pictureClipRect.right > width * 9 / 10)) || ((pictureClipRect.top < height / 10) && (pictureClipRect.bottom > height * 9 / 10));
                    }
                    // Until one such near-full draw has happened, partial redraws show gray and
                    // request a full redraw, so a new picture is not first shown in fragments.
                    if ((!pictureFullDrawn) && (!pictureClipsWholePicture)) {
                        // Draw background that is grayed.
                        canvas.drawPaint(backgroundGrayed);
                        invalidate();
                    } else {
                        try {
                            // Draw paper.
                            if ((!this.isActivated()) && (!this.isPressed()) && (!this.isSelected())) canvas.drawPaint(paperColor);
                            canvas.drawPicture(picture);
                            // Draw paper frame.
                            canvas.drawRect(0, 0, width - 1, height - 1, pageFrame);
                            if (pictureClipsWholePicture) pictureFullDrawn = true;
                        } catch (Exception | Error e) {
                            // Draw background that is grayed.
                            canvas.drawPaint(backgroundGrayed);
                        }
                    }
                } else {
                    // Draw background that is grayed.
                    canvas.drawPaint(backgroundGrayed);

                    // On older releases, nothing else signals that the script has drawn, so onDraw
                    // is polled every 500 ms to retry the synchronous render.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        }, 500);
                    }
                }
            } else {
                // Draw background that is grayed.
                canvas.drawPaint(backgroundGrayed);
            }
        } else {
            // Draw background that is grayed.
            canvas.drawPaint(backgroundGrayed);
        }
    }
}
