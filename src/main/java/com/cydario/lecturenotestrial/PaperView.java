/*
 * Draws a preview of a notebook page: it fills the view with the paper color, then draws ruled or
 * checkered lines, a scaled image, or a custom pattern produced by a script-driven canvas, and
 * finally a frame on the left, top and right. Setters store paint, pattern, scale and size state
 * and call invalidate so that onDraw repaints from that state. For the Custom pattern,
 * setCustomPaperJavaScript creates the script canvas, and updateCustomPaperJavaScript records its
 * output into a Picture, on a background task from Lollipop on or inline on older releases. onDraw
 * shows that Picture once its valid flag is set, and otherwise starts or waits for a render. The
 * measured size is fixed, taken from layout attributes or a 200-pixel default.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class PaperView extends View {



    private static final boolean log = false;
    private static final String TAG = "LectureNotes";


    /**
     * Fallback size in pixels, used by the code-only constructor and whenever the width or height
     * attribute is missing.
     */
    private static final int defaultViewWidth = 200;
    private static final int defaultViewHeight = 200;


    private Locale locale = Locale.ENGLISH;

    private final Context context;


    /**
     * Size reported by onMeasure. Line spacing and the target width for the image and the custom
     * picture come from viewWidth, not from the laid-out width.
     */
    private int viewWidth, viewHeight;


    /**
     * Current pattern scale: ruled and checkered line spacing grows linearly with it, and the
     * percentage label shows it relative to maxScale.
     */
    private float paperScale = 0.5f;

    private float maxScale = 1.5f;

    /**
     * While true, onDraw paints nothing at all.
     */
    private boolean doNotDraw = false;


    private final Paint paperColor = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint patternColor = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Paint for the frame edges; setPaperColor switches its color between light and dark to match
     * the paper brightness.
     */
    private final Paint pageFrame = new Paint();


    private Notebook.PaperPattern paperPattern = Notebook.PaperPattern.Plain;


    /**
     * Owned by this view once set: setImageBitmap recycles the previous bitmap when a different
     * one replaces it.
     */
    private Bitmap imageBitmap = null;

    private final Rect imageBitmapRect = new Rect();

    /**
     * Source dimensions of the image, used only for its aspect ratio when it is scaled to
     * viewWidth; setWidthAndHeight keeps them equal to the custom paper size.
     */
    private int imageBitmapWidth = 1280;

    private int imageBitmapHeight = 1811;

    private final Paint bitmapFilterDither = new Paint(Paint.DITHER_FLAG|Paint.FILTER_BITMAP_FLAG);


    /**
     * Script-backed canvas for the Custom pattern; null unless the pattern was Custom when a
     * non-null script was supplied.
     */
    private JavaScriptCanvas customPaper = null;

    /**
     * Passed unchanged to every JavaScriptCanvas call.
     */
    private static final long javaScriptCanvasKey = 7751960215856872367L;

    /**
     * Uptime at which the current script canvas was created; the pre-Lollipop path aborts the
     * script if it has not started within 4000 ms of this time.
     */
    private long customPaperStartTime = 0;

    private String customPaperJavaScript = null;

    /**
     * Generation number, bumped for each background render request; a task whose number no longer
     * matches drops its result.
     */
    private long customPaperCounter = 0;

    /**
     * Serialises background render tasks so that only one drives the script canvas at a time.
     */
    private final Object customPaperLock = new Object();


    /**
     * Last completed custom-pattern recording: background tasks replace it with a new Picture,
     * while older releases rerecord into it in place.
     */
    private Picture customPaperPicture = new Picture();

    /**
     * Cleared whenever a rerender is requested; onDraw draws the picture only while this is true.
     */
    private boolean customPaperPictureValid = false;

    /**
     * Recording size of the custom picture; the picture is scaled to viewWidth while keeping this
     * aspect ratio.
     */
    private int customPaperWidth = 1280;

    private int customPaperHeight = 1811;

    private final Rect customPaperRect = new Rect();



    /**
     * Code-only constructor: the view uses the 200 x 200 default size.
     */
    public PaperView(Context context) {
        super(context);

        this.context = context;

        viewWidth = defaultViewWidth;
        viewHeight = defaultViewHeight;

        PaperViewSetup();

    }

    public PaperView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Reads the paperViewWidth and paperViewHeight dimensions; a default of -1 marks an absent
        // attribute, which is then replaced by 200 pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaperView);

        viewWidth = typedArray.getDimensionPixelSize(R.styleable.PaperView_paperViewWidth, -1);
        if (viewWidth == -1) {
            viewWidth = defaultViewWidth;
        }


        viewHeight = typedArray.getDimensionPixelSize(R.styleable.PaperView_paperViewHeight, -1);
        if (viewHeight == -1) {
            viewHeight = defaultViewHeight;
        }

        PaperViewSetup();

        // The TypedArray must be recycled after reading; setup does not use it.
        typedArray.recycle();

    }

    public PaperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // Same as the two-argument constructor, except that the given default style is also
        // resolved.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaperView, defStyle, 0);

        viewWidth = typedArray.getDimensionPixelSize(R.styleable.PaperView_paperViewWidth, -1);
        if (viewWidth == -1) {
            viewWidth = defaultViewWidth;
        }


        viewHeight = typedArray.getDimensionPixelSize(R.styleable.PaperView_paperViewHeight, -1);
        if (viewHeight == -1) {
            viewHeight = defaultViewHeight;
        }

        PaperViewSetup();

        typedArray.recycle();

    }


    /**
     * Loads the locale for the percentage label and sets the initial paints: a filled paper color,
     * a 1-pixel blue stroke for pattern lines and a dark frame.
     */
    private void PaperViewSetup() {
        locale = LectureNotesPrefs.getLocale(context);

        paperColor.setColor(LectureNotes.getColor(context, R.color.notebook_paper_paper));
        paperColor.setStyle(Paint.Style.FILL);

        patternColor.setColor(LectureNotes.getColor(context, R.color.notebook_paper_pattern_blue));
        patternColor.setStyle(Paint.Style.STROKE);
        patternColor.setStrokeWidth(1f);

        pageFrame.setColor(LectureNotes.getColor(context, R.color.notebookcontent_page_frame_dark));
        pageFrame.setStyle(Paint.Style.STROKE);
        pageFrame.setStrokeWidth(1f);

    }


    /**
     * Passing false requests a redraw at once; passing true only suppresses later draws and leaves
     * the current content until the next repaint.
     */
    public void doNotDraw(boolean doNotDraw) {
        this.doNotDraw = doNotDraw;
        if (!doNotDraw) {
            invalidate();
        }
    }

    /**
     * Dark paper gets the light frame color and light paper the dark one, so the frame stays
     * visible.
     */
    public void setPaperColor(int color) {
        paperColor.setColor(color);
        paperColor.setStyle(Paint.Style.FILL);
        paperColor.setAntiAlias(true);

        if (ColorTools.isColorDark(color)) {
            pageFrame.setColor(LectureNotes.getColor(context, R.color.notebookcontent_page_frame_light));
        } else {
            pageFrame.setColor(LectureNotes.getColor(context, R.color.notebookcontent_page_frame_dark));
        }

        invalidate();
    }

    /**
     * The script receives the pattern color at render time, so a Custom pattern is rerendered to
     * pick up the new color.
     */
    public void setPatternColor(int color) {
        patternColor.setColor(color);
        patternColor.setAntiAlias(true);
        patternColor.setStyle(Paint.Style.STROKE);
        patternColor.setStrokeWidth(1f);

        if (paperPattern == Notebook.PaperPattern.Custom) {
            updateCustomPaperJavaScript();
        }

        invalidate();
    }

    /**
     * Switching to Custom rebuilds the script canvas from the stored script, because
     * setCustomPaperJavaScript creates one only when the pattern is already Custom.
     */
    public void setPattern(Notebook.PaperPattern paperPattern) {
        this.paperPattern = paperPattern;

        if (paperPattern == Notebook.PaperPattern.Custom) {
            setCustomPaperJavaScript(customPaperJavaScript);
        }

        invalidate();
    }

    /**
     * A Custom pattern receives the scale at render time, so it is rerendered; ruled and checkered
     * lines read paperScale directly in onDraw.
     */
    public void setScale(float scale) {
        paperScale = scale;

        if (paperPattern == Notebook.PaperPattern.Custom) {
            updateCustomPaperJavaScript();
        }

        invalidate();
    }

    /**
     * Affects only the percentage label: for example, scale 0.75 with a maximum of 1.5 shows 50%.
     */
    public void setMaxScale(float scale) {
        maxScale = scale;

        invalidate();
    }

    /**
     * Only stores the sizes and requests no redraw, so they take effect on the next render or
     * draw.
     */
    public void setWidthAndHeight(int width, int height) {
        customPaperWidth = width;
        imageBitmapWidth = width;

        customPaperHeight = height;
        imageBitmapHeight = height;
    }

    /**
     * The checks avoid recycling a bitmap that is being set again or one that is already recycled.
     */
    public void setImageBitmap(Bitmap imageBitmap) {
        if (this.imageBitmap != null && this.imageBitmap != imageBitmap && !this.imageBitmap.isRecycled()) {
            this.imageBitmap.recycle();
        }
        this.imageBitmap = imageBitmap;

        invalidate();
    }


    private void updateCustomPaperJavaScript() {
        customPaperPictureValid = false;

        if (customPaper == null) {
            return;
        }

        // From Lollipop on, recording runs in an AsyncTask; older releases record synchronously on
        // the calling thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            customPaperCounter++;

            // Captured so that the task keeps using the canvas it was started for, even if
            // setCustomPaperJavaScript later replaces the field.
            final JavaScriptCanvas customPaperKeep = customPaper;
            class RenderPicture extends AsyncTask<Long, Void, Boolean> {

                @Override
                public Boolean doInBackground(Long... counter) {

                    // a newer render request has superseded this one
                    if (counter[0] != customPaperCounter) {
                        return true;
                    }

                    // A destroyed canvas, for example after the script was replaced, cannot
                    // render.
                    if (customPaperKeep.isDestroyed(javaScriptCanvasKey)) {
                        return false;
                    }

                    Picture picture = new Picture();
                    Canvas canvas = picture.beginRecording(customPaperWidth, customPaperHeight);

                    boolean pictureValid = false;

                    synchronized (customPaperLock) {

                        // The canvas is already in a draw event or was aborted, so this request
                        // gives up instead of waiting its turn.
                        if (customPaperKeep.isAborted(javaScriptCanvasKey) || customPaperKeep.isDrawEvent(javaScriptCanvasKey)) {
                            picture.endRecording();
                            return false;
                        }

                        // Waits in 20 ms steps for the script to start; after 100 steps (about 2
                        // s) the drawing is aborted, which ends the loop on the next check.
                        int t = 0;
                        while (!customPaperKeep.hasScriptStarted(javaScriptCanvasKey) &&
                                !customPaperKeep.isAborted(javaScriptCanvasKey)) {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                            }
                            ++t;
                            if (t > 100) {
                                customPaperKeep.abortDrawing(javaScriptCanvasKey);
                            }

                        }
                        // Checks again after the wait, because the loop also exits on abort.
                        if (!customPaperKeep.hasScriptStarted(javaScriptCanvasKey) ||
                                customPaperKeep.isAborted(javaScriptCanvasKey) ||
                                customPaperKeep.isDrawEvent(javaScriptCanvasKey)) {
                            picture.endRecording();
                            return false;
                        }

                        // Marks a draw event as in progress; the loop below polls until the canvas
                        // reports it cleared.
                        customPaperKeep.drawEvent(javaScriptCanvasKey);

                        long now = System.currentTimeMillis();

                        // Renders the pattern into the recording canvas over the full
                        // customPaperWidth x customPaperHeight area with the current scale and
                        // pattern color; the remaining arguments are fixed values.
                        customPaperKeep.setUpAsPaperPattern(javaScriptCanvasKey,
                                canvas, 1, 1, now, null,
                                0, 0, customPaperWidth, customPaperHeight,
                                paperScale,
                                "",
                                "Notebook",
                                now,
                                null,
                                null,
                                0,
                                patternColor
                        );

                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                        }

                        // Polls in 20 ms steps until the draw event clears; after 100 polls the
                        // drawing is aborted, so this picture is discarded.
                        t = 0;
                        while (!customPaperKeep.isAborted(javaScriptCanvasKey) &&
                                customPaperKeep.isDrawEvent(javaScriptCanvasKey)) {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                            }
                            ++t;
                            if (t > 100) {
                                customPaperKeep.abortDrawing(javaScriptCanvasKey);
                            }
                        }

                        // An abort during drawing means the recording is incomplete.
                        pictureValid = !customPaperKeep.isAborted(javaScriptCanvasKey);

                    }

                    picture.endRecording();

                    // Publishes the picture only if no newer request was made meanwhile; an older
                    // result is dropped even when it is complete.
                    if (pictureValid && counter[0] == customPaperCounter) {
                        customPaperPicture = picture;
                        customPaperPictureValid = true;
                        return true;
                    }

                    return false;
                }

                @Override
                public void onPostExecute(Boolean result) {
                    // Runs on the UI thread and repaints whenever a valid picture exists, whatever
                    // this task returned.
                    if (customPaperPictureValid) {
                        invalidate();
                    }
                }

            }  // RenderPicture

            (new RenderPicture()).execute(customPaperCounter);
        } else {
            // On older releases a render happens only once the script has started; otherwise only
            // the startup timeout is checked, and onDraw's delayed invalidate retries.
            if (customPaper.hasScriptStarted(javaScriptCanvasKey)) {
                // Records straight into the shared picture, which is marked valid once recording
                // ends, whether or not the script drew.
                Canvas canvas = customPaperPicture.beginRecording(customPaperWidth, customPaperHeight);

                int t = 0;
                if (!customPaper.isAborted(javaScriptCanvasKey) && !customPaper.isDrawEvent(javaScriptCanvasKey)) {

                    customPaper.drawEvent(javaScriptCanvasKey);

                    long now = System.currentTimeMillis();

                    customPaper.setUpAsPaperPattern(javaScriptCanvasKey,
                            canvas, 1, 1, now, null,
                            0, 0, customPaperWidth, customPaperHeight,
                            paperScale,
                            "",
                            "Notebook",
                            now,
                            null,
                            null,
                            1,
                            patternColor
                    );

                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                    }

                    // Uses the same 20 ms polling and 100-step abort as the background path, but
                    // it blocks the calling thread, which is the UI thread when called from
                    // onDraw.
                    while (!customPaper.isAborted(javaScriptCanvasKey) &&
                            customPaper.isDrawEvent(javaScriptCanvasKey)) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                        }
                        ++t;
                        if (t > 100) {
                            customPaper.abortDrawing(javaScriptCanvasKey);
                        }
                    }
                }

                customPaperPicture.endRecording();
                customPaperPictureValid = true;
            } else {
                if (!customPaper.isAborted(javaScriptCanvasKey)) {
                    // The script has not started within 4 seconds of the canvas being created, so
                    // it is aborted.
                    if (SystemClock.uptimeMillis() - customPaperStartTime > 4000) {
                        customPaper.abortDrawing(javaScriptCanvasKey);
                    }
                }
            }
        }
    }


    /**
     * Any existing canvas is destroyed first, so at most one script canvas is alive. The script is
     * stored even when the pattern is not Custom, so a later setPattern(Custom) can build the
     * canvas; a null script leaves no canvas.
     */
    public void setCustomPaperJavaScript(String customPaperJavaScript) {
        if (customPaper != null) {
            customPaper.destroy(javaScriptCanvasKey);
            customPaper = null;
            customPaperStartTime = 0;
        }

        this.customPaperJavaScript = customPaperJavaScript;

        if (paperPattern == Notebook.PaperPattern.Custom) {
            if (customPaperJavaScript != null) {
                customPaper = new JavaScriptCanvas(context, javaScriptCanvasKey, customPaperJavaScript);
                customPaperStartTime = SystemClock.uptimeMillis();
                updateCustomPaperJavaScript();
            }
            invalidate();
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (doNotDraw) {
            return;
        }

        // Clears the top four bits of the laid-out width and height before they are used for
        // drawing.
        final int viewWidthNoMSB = (0x0FFFFFFF & getWidth());
        final int viewHeightNoMSB = (0x0FFFFFFF & getHeight());

        canvas.drawPaint(paperColor);
        if (paperPattern == Notebook.PaperPattern.Ruled || paperPattern == Notebook.PaperPattern.Checkered) {

            // Spacing grows with scale: for viewWidth 200 and scale 0.5 it is 200/150 + 200/25*0.5
            // = 1.33 + 4 = 5.33 px.
            float lineSpacing = viewWidth / 150f + viewWidth / 25f * paperScale;

            // The first line sits half a spacing from the edge.
            float y = lineSpacing / 2f;
            while (y < viewHeightNoMSB) {
                canvas.drawLine(0, y, viewWidthNoMSB, y, patternColor);
                y += lineSpacing;
            }

            if (paperPattern == Notebook.PaperPattern.Checkered) {
                float x = lineSpacing / 2f;
                while (x < viewWidthNoMSB) {
                    canvas.drawLine(x, 0, x, viewHeightNoMSB, patternColor);
                    x += lineSpacing;
                }
            }

            // The label uses a text size of 10% of the width and a 5% margin, on a paper-colored
            // box 10% wider than the text, so pattern lines do not show through it.
            String paperScaleText = String.format(locale, "%.0f%%", paperScale / maxScale * 100f);

            patternColor.setTextSize(viewWidthNoMSB * 0.1f);
            Paint.FontMetrics paintFM = patternColor.getFontMetrics();


            float paperScaleWidth = patternColor.measureText(paperScaleText);
            float top = viewWidthNoMSB * 0.05f;
            float left = viewWidthNoMSB * 0.05f;
            float paperScaleRight = paperScaleWidth * 1.1f + left;
            float paperScaleBottom = paintFM.descent - paintFM.ascent + top;

            canvas.drawRect(left, top, paperScaleRight, paperScaleBottom, paperColor);

            // The paint is switched to FILL for the text and back to STROKE, so later line drawing
            // is unaffected.
            patternColor.setStyle(Paint.Style.FILL);

            canvas.drawText(paperScaleText, paperScaleWidth * 0.05f + left, top-paintFM.ascent ,patternColor);

            patternColor.setStyle(Paint.Style.STROKE);
        } else if (paperPattern == Notebook.PaperPattern.Image) {
            if (imageBitmap != null) {
                // Scaled to viewWidth while keeping the aspect ratio: viewWidth 200 with a 1280 x
                // 1811 image gives 200/1280*1811 = 282.97, truncated to 282.
                imageBitmapRect.set(0, 0, viewWidth, (int) (((float)viewWidth / (float)imageBitmapWidth) * (float)imageBitmapHeight) );
                canvas.drawBitmap(imageBitmap, null, imageBitmapRect, bitmapFilterDither);
            }
        } else if (paperPattern == Notebook.PaperPattern.Custom) {
            if (customPaperJavaScript != null) {
                // A missing picture starts a render. From Lollipop on this only starts a task, so
                // the next check usually fails and the repaint comes from onPostExecute; on older
                // releases the picture may be valid straight away.
                if (!customPaperPictureValid) {
                    updateCustomPaperJavaScript();
                }
                if (customPaperPictureValid) {
                    // Any exception or error while drawing the picture is caught, leaving only the
                    // paper color and the label.
                    try {
                        customPaperRect.set(0, 0, viewWidth, (int) (((float) viewWidth / (float) customPaperWidth) * (float) customPaperHeight));
                        canvas.drawPicture(customPaperPicture, customPaperRect);
                    } catch (Exception | Error eErr) {
                    }
                } else {
                    // Older releases have no completion callback, so the view redraws every 500 ms
                    // until the picture is valid; each redraw also runs the startup timeout check.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        }, 500);
                    }
                }
            }

            // The Custom label shows the percentage in parentheses with a leading space.
            String paperScaleText = String.format(locale," (%.0f%%)", paperScale / maxScale * 100f);

            patternColor.setTextSize(viewWidthNoMSB * 0.1f);
            Paint.FontMetrics paintFM = patternColor.getFontMetrics();


            float paperScaleWidth = patternColor.measureText(paperScaleText);
            float top = viewWidthNoMSB * 0.05f;
            float left = viewWidthNoMSB * 0.05f;
            float paperScaleRight = paperScaleWidth * 1.1f + left;
            float paperScaleBottom = paintFM.descent - paintFM.ascent + top;

            canvas.drawRect(left, top, paperScaleRight, paperScaleBottom, paperColor);

            patternColor.setStyle(Paint.Style.FILL);

            canvas.drawText(paperScaleText, paperScaleWidth * 0.05f + left, top-paintFM.ascent ,patternColor);

            patternColor.setStyle(Paint.Style.STROKE);

        }

        // Draws the left, top and right edges at width - 1 so they stay inside the view; no bottom
        // edge is drawn.
        canvas.drawLine(0, viewHeightNoMSB - 1, 0, 0, pageFrame);
        canvas.drawLine(0, 0, viewWidthNoMSB - 1, 0, pageFrame);
        canvas.drawLine(viewWidthNoMSB - 1, 0, viewWidthNoMSB - 1, viewHeightNoMSB - 1, pageFrame);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always reports the configured size.
        setMeasuredDimension(viewWidth, viewHeight);
    }

}
