/*
 * Renders home-screen widget images for notebooks and keeps a persisted set of
 * "widgetId/notebook/pageId" entries that binds each widget to a notebook and a page. onUpdate and
 * the forced-update broadcast in onReceive parse that set, attach a launch intent to each widget,
 * and pick a renderer. The renderer can be a placeholder cover with a label, the notebook cover
 * with or without a label, or a downscaled render of one page with its paper pattern, bitmap
 * layers and text. Each renderer puts one bitmap into the widget's RemoteViews image; failures
 * fall back to a labelled placeholder or the launcher icon. onDeleted and onDisabled prune the
 * set, and below KITKAT a JavaScriptCanvas lives for one update pass so custom paper scripts can
 * draw.
 */
package com.cydario.lecturenotestrial;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Paints and rects are instance fields reused by every render, so each render method sets every
 * paint property it depends on (colour, style, size, xfermode) before drawing rather than relying
 * on earlier calls.
 */
public class NotebookWidgetProvider extends AppWidgetProvider {

    private static final boolean log = false;

    /**
     * Passed as the first argument of every JavaScriptCanvas call in this class, including
     * construction and destroy, so all calls address the same canvas session.
     */
    private static final long javaScriptCanvasKey = 7236777519602158568L;

    /**
     * Set only during an onUpdate or forced-update pass on API levels below KITKAT, and destroyed
     * and nulled again at the end of that pass. While it is null, updateRemoteViewsNotebook skips
     * the script path, and drawCustomPaperPattern returns when it is null or destroyed.
     */
    private JavaScriptCanvas customPaper = null;

    /**
     * Receives the tight text bounds from getTextBounds, measured relative to the baseline, so its
     * top is negative and only its width and height are used.
     */
    private final Rect informationRect = new Rect();
    /**
     * The rounded background box behind the label, recomputed for every labelled render.
     */
    private final RectF informationRectF = new RectF();
    /**
     * Given the CLEAR xfermode in updateRemoteViewsNotebook, so drawPaint with it wipes a canvas
     * to fully transparent whatever its colour.
     */
    private final Paint clearColor = new Paint();
    private final Paint paperColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint patternColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint informationColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint informationBackgroundColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used for every drawBitmap that changes size: bitmap filtering smooths the downscale and
     * dithering reduces banding.
     */
    private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /**
     * Builds a placeholder cover titled with the widget title string, stamps information in a
     * black rounded box near its bottom, and sets the result as the widget image. Any Exception or
     * Error, including an OutOfMemoryError from createBitmap or a null information when its length
     * is read, puts the launcher icon into the image instead.
     */
    private void updateRemoteViewsDefault(Context context, RemoteViews remoteViews, String information) {

        try {

            final float widgetSize = LectureNotesPrefs.getWidgetSize(context);
            // Icon height in pixels from the widget size preference: widgetSize 1.0 on a
            // density-2.0 screen gives ((1 + 5) * 70 - 30) * 2 = 780 px, and each further step of
            // widgetSize adds 70 dp.
            final int height = (int) (((widgetSize + 5.0f) * 70.0f - 30.0f) * context.getResources().getDisplayMetrics().density);
            // Narrow cover width as a fixed fraction of the height, truncated by the cast: 780 *
            // 0.707107 = 551.5, stored as 551.
            final int width = (int) (height * 0.707107f);

            final int iconWidth;
            final int iconHeight;
            final View icon;
            final Canvas iconCanvas;
            final Bitmap iconBitmap;

            final boolean useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(context);
            // The elaborate cover is drawn into a square of height by height; the plain notebook
            // cover uses the narrow width computed above.
            if (useElaborateIcons) {

                iconWidth = height;
                iconHeight = height;

                // The view is built only to be drawn into a bitmap and is never attached to a
                // window.
                BitmapCoverWithNameView bitmapCoverWithNameView = new BitmapCoverWithNameView(context, 1.0f, 0.0f);
                icon = bitmapCoverWithNameView;
                bitmapCoverWithNameView.setType(BitmapCoverWithNameView.Type.Notebook);
                bitmapCoverWithNameView.setDefaultName(context.getString(R.string.lecturenotes_widget_title));
                bitmapCoverWithNameView.doNotDrawBackground();
            }
            else {

                iconWidth = width;
                iconHeight = height;

                NotebookCoverView notebookCoverView = new NotebookCoverView(context);
                icon = notebookCoverView;
                notebookCoverView.setDefaultName(context.getString(R.string.lecturenotes_widget_title));
                notebookCoverView.doNotDrawBackground();
                notebookCoverView.doNotDrawNumberOfPages();
                notebookCoverView.setTextSize(1.0f);
            }

            // A detached view has no size until layout is called; without these two calls its
            // bounds stay 0 by 0 and draw paints nothing into the bitmap.
            icon.setLayoutParams(new ViewGroup.LayoutParams(iconWidth, iconHeight));
            icon.layout(0, 0, iconWidth, iconHeight);

            // ARGB_8888 keeps an alpha channel, so the parts the cover does not paint stay
            // transparent because the background is switched off.
            iconBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
            iconCanvas = new Canvas(iconBitmap);

            // Draws synchronously, so the bitmap holds the finished cover before the view is
            // destroyed just below.
            icon.draw(iconCanvas);

            // The view is released right after drawing; the pixels already live in iconBitmap,
            // which is what the widget receives.
            if (useElaborateIcons) {

                ((BitmapCoverWithNameView) icon).destroy();
            }
            else {

                ((NotebookCoverView) icon).destroy();
            }

            // Label colours are reset on every call because the paints are shared fields.
            informationColor.setColor(LectureNotes.getColor(context, R.color.white));
            informationColor.setStyle(Paint.Style.FILL);
            informationBackgroundColor.setColor(LectureNotes.getColor(context, R.color.black));
            informationBackgroundColor.setStyle(Paint.Style.FILL);

            // Label text is 4% of the icon height: 0.04 * 780 = 31.2 px, so the label scales with
            // the widget size.
            informationColor.setTextSize(0.04f * (float) iconHeight);
            // The label width and height below come from these bounds, so the box fits the glyphs
            // actually drawn rather than the font's full line height.
            informationColor.getTextBounds(information, 0, information.length(), informationRect);

            final float informationWidth = (informationRect.right - informationRect.left);
            final float informationHeight = (informationRect.bottom - informationRect.top);

            // rounded box behind the information text near the bottom of the icon
            informationRectF.set((0.5f * (float) iconWidth - 0.5f * informationWidth) - (0.5f * informationHeight),
                                  (useElaborateIcons ? 0.90f : 0.95f) * (float) iconHeight - (informationHeight * 2.0f),
                                 (0.5f * (float) iconWidth + 0.5f * informationWidth) + (0.5f * informationHeight),
                                  (useElaborateIcons ? 0.90f : 0.95f) * (float) iconHeight);
            // The corner radius is a fixed 4 px, not scaled by density or icon size.
            iconCanvas.drawRoundRect(informationRectF, 4.0f, 4.0f, informationBackgroundColor);
            informationColor.setStyle(Paint.Style.FILL);

            // The box bottom and the text baseline use the same factor, since the two ternaries
            // test the flag in opposite senses. Example with elaborate icons, iconHeight 780 and
            // text height 23: the box spans y 656 to 702, and the baseline sits at 702 - 13.8 =
            // 688.2, inside the box.
            iconCanvas.drawText(information,
                    (0.5f * (float) iconWidth - 0.5f * informationWidth),
                    (!useElaborateIcons ? 0.95f : 0.90f) * (float) iconHeight - informationHeight * 0.6f,
                    informationColor);

            // The bitmap is handed to the RemoteViews and is not recycled here.
            remoteViews.setImageViewBitmap(R.id.notebookwidget_image, iconBitmap);
        }
        catch (Exception e) {
            // Any failure above, including a partly drawn icon, is replaced by the launcher icon
            // resource, so the widget never shows an empty image from this path.
            remoteViews.setImageViewResource(R.id.notebookwidget_image, R.mipmap.ic_launcher0);
        }
        catch (Error e) {
            remoteViews.setImageViewResource(R.id.notebookwidget_image, R.mipmap.ic_launcher0);
        }
    }

    /**
     * Draws the bound notebook's cover with no label, using the same sizing, layout and fallback
     * steps as updateRemoteViewsDefault. It is used when the page in focus is valid but the
     * preference to show the page in the widget is off.
     */
    private void updateRemoteViewsNotebook(Context context, RemoteViews remoteViews, Notebook notebook) {

        try {

            final float widgetSize = LectureNotesPrefs.getWidgetSize(context);
            final int height = (int) (((widgetSize + 5.0f) * 70.0f - 30.0f) * context.getResources().getDisplayMetrics().density);
            final int width = (int) (height * 0.707107f);

            final int iconWidth;
            final int iconHeight;
            final View icon;
            final Canvas iconCanvas;
            final Bitmap iconBitmap;

            final boolean useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(context);
            if (useElaborateIcons) {

                iconWidth = height;
                iconHeight = height;

                BitmapCoverWithNameView bitmapCoverWithNameView = new BitmapCoverWithNameView(context, 1.0f, 0.0f);
                icon = bitmapCoverWithNameView;
                // setNotebook replaces the fixed title used by the placeholder, so the cover shows
                // this notebook's own appearance.
                bitmapCoverWithNameView.setNotebook(notebook);
                bitmapCoverWithNameView.doNotDrawBackground();
            }
            else {

                iconWidth = width;
                iconHeight = height;

                NotebookCoverView notebookCoverView = new NotebookCoverView(context);
                icon = notebookCoverView;
                notebookCoverView.setNotebook(notebook);
                notebookCoverView.doNotDrawBackground();
                notebookCoverView.doNotDrawNumberOfPages();
                notebookCoverView.setTextSize(1.0f);
            }

            icon.setLayoutParams(new ViewGroup.LayoutParams(iconWidth, iconHeight));
            icon.layout(0, 0, iconWidth, iconHeight);

            iconBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
            iconCanvas = new Canvas(iconBitmap);

            icon.draw(iconCanvas);

            if (useElaborateIcons) {

                ((BitmapCoverWithNameView) icon).destroy();
            }
            else {

                ((NotebookCoverView) icon).destroy();
            }

            // No label is stamped in this variant, so the informationRect and informationRectF
            // fields are not touched.
            remoteViews.setImageViewBitmap(R.id.notebookwidget_image, iconBitmap);
        }
        catch (Exception e) {
            remoteViews.setImageViewResource(R.id.notebookwidget_image, R.mipmap.ic_launcher0);
        }
        catch (Error e) {
            remoteViews.setImageViewResource(R.id.notebookwidget_image, R.mipmap.ic_launcher0);
        }
    }

    /**
     * Draws the notebook cover and stamps information on it, with the same box and baseline layout
     * as updateRemoteViewsDefault. Callers use it for an invalid or missing page label and for a
     * "page x of n" label.
     */
    private void updateRemoteViewsNotebook(Context context, RemoteViews remoteViews, Notebook notebook, String information) {

        try {

            final float widgetSize = LectureNotesPrefs.getWidgetSize(context);
            final int height = (int) (((widgetSize + 5.0f) * 70.0f - 30.0f) * context.getResources().getDisplayMetrics().density);
            final int width = (int) (height * 0.707107f);

            final int iconWidth;
            final int iconHeight;
            final View icon;
            final Canvas iconCanvas;
            final Bitmap iconBitmap;

            final boolean useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(context);
            if (useElaborateIcons) {

                iconWidth = height;
                iconHeight = height;

                BitmapCoverWithNameView bitmapCoverWithNameView = new BitmapCoverWithNameView(context, 1.0f, 0.0f);
                icon = bitmapCoverWithNameView;
                // The cover content comes from the notebook, and the label is drawn on top after
                // the view is destroyed.
                bitmapCoverWithNameView.setNotebook(notebook);
                bitmapCoverWithNameView.doNotDrawBackground();
            }
            else {

                iconWidth = width;
                iconHeight = height;

                NotebookCoverView notebookCoverView = new NotebookCoverView(context);
                icon = notebookCoverView;
                notebookCoverView.setNotebook(notebook);
                notebookCoverView.doNotDrawBackground();
                notebookCoverView.doNotDrawNumberOfPages();
                notebookCoverView.setTextSize(1.0f);
            }

            icon.setLayoutParams(new ViewGroup.LayoutParams(iconWidth, iconHeight));
            icon.layout(0, 0, iconWidth, iconHeight);

            iconBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
            iconCanvas = new Canvas(iconBitmap);

            icon.draw(iconCanvas);

            if (useElaborateIcons) {

                ((BitmapCoverWithNameView) icon).destroy();
            }
            else {

                ((NotebookCoverView) icon).destroy();
            }

            informationColor.setColor(LectureNotes.getColor(context, R.color.white));
            informationColor.setStyle(Paint.Style.FILL);
            informationBackgroundColor.setColor(LectureNotes.getColor(context, R.color.black));
            informationBackgroundColor.setStyle(Paint.Style.FILL);

            // Same 4%-of-height text size as the placeholder, so labels match between the
            // placeholder and notebook covers.
            informationColor.setTextSize(0.04f * (float) iconHeight);
            informationColor.getTextBounds(information, 0, information.length(), informationRect);

            final float informationWidth = (informationRect.right - informationRect.left);
            final float informationHeight = (informationRect.bottom - informationRect.top);

            // rounded box behind the information text near the bottom of the icon
            informationRectF.set((0.5f * (float) iconWidth - 0.5f * informationWidth) - (0.5f * informationHeight),
                                  (useElaborateIcons ? 0.90f : 0.95f) * (float) iconHeight - (informationHeight * 2.0f),
                                 (0.5f * (float) iconWidth + 0.5f * informationWidth) + (0.5f * informationHeight),
                                  (useElaborateIcons ? 0.90f : 0.95f) * (float) iconHeight);
            iconCanvas.drawRoundRect(informationRectF, 4.0f, 4.0f, informationBackgroundColor);
            informationColor.setStyle(Paint.Style.FILL);

            iconCanvas.drawText(information,
                    (0.5f * (float) iconWidth - 0.5f * informationWidth),
                    (!useElaborateIcons ? 0.95f : 0.90f) * (float) iconHeight - informationHeight * 0.6f,
                    informationColor);

            // On success the stamped cover replaces the image; on any failure the catches below
            // put the launcher icon in its place.
            remoteViews.setImageViewBitmap(R.id.notebookwidget_image, iconBitmap);
        }
        catch (Exception e) {
            remoteViews.setImageViewResource(R.id.notebookwidget_image, R.mipmap.ic_launcher0);
        }
        catch (Error e) {
            remoteViews.setImageViewResource(R.id.notebookwidget_image, R.mipmap.ic_launcher0);
        }
    }

    /**
     * Runs a custom paper script through the shared customPaper canvas and blocks the calling
     * thread until the script has started and finished drawing into canvas, or until it is
     * aborted. Each wait polls every 20 ms with its own budget of about two seconds, so one call
     * can block for roughly four seconds. It returns without drawing when the script is empty, the
     * canvas is missing or destroyed, or a draw is already in progress.
     */
    private void drawCustomPaperPattern(Canvas canvas, String javaScript, Notebook notebook, int page, int paperWidth, int paperHeight, float paperScale, Paint paint) {

        // With no script the paper keeps only the colour fill already painted by the caller.
        if (javaScript == null || javaScript.isEmpty()) {

            return;
        }

        // Read once into a local so the checks and calls below all use one instance even if the
        // field changes.
        final JavaScriptCanvas javaScriptCanvas = customPaper;

        if (javaScriptCanvas == null || javaScriptCanvas.isDestroyed(javaScriptCanvasKey)) {

            return;
        }

        // The script is installed before the abort and draw-event checks, so those checks reflect
        // the canvas state after the script has been handed over.
        javaScriptCanvas.setJavaScript(javaScriptCanvasKey, javaScript);

        // A draw already in progress or an aborted run makes this call return rather than start a
        // second draw on the same canvas.
        if (javaScriptCanvas.isAborted(javaScriptCanvasKey) || javaScriptCanvas.isDrawEvent(javaScriptCanvasKey)) {

            return;
        }

        int count = 0;

        // wait for the script to start, aborting after about two seconds
        while (!javaScriptCanvas.hasScriptStarted(javaScriptCanvasKey)) {

            if (javaScriptCanvas.isAborted(javaScriptCanvasKey)) {

                break;
            }

            try {
                // Interruptions are swallowed, so an interrupt neither ends the wait nor skips the
                // timeout count.
                Thread.sleep(20);
            }
            catch (InterruptedException ignored) { }

            count++;

            // After 101 polls, about 2.02 s, abortDrawing is requested. It is requested again on
            // each later poll until isAborted reports true, which breaks the loop through the
            // check above.
            if (count > 100) {

                javaScriptCanvas.abortDrawing(javaScriptCanvasKey);
            }
        }

        // Both exits of the wait loop end up here; only a started, non-aborted script goes on to
        // draw.
        if (!javaScriptCanvas.hasScriptStarted(javaScriptCanvasKey) || javaScriptCanvas.isAborted(javaScriptCanvasKey)) {

            return;
        }

        // Checked again after the wait because a draw may have begun while this call was polling.
        if (javaScriptCanvas.isDrawEvent(javaScriptCanvasKey)) {

            return;
        }

        // Marks a draw as in progress; the second wait loop below runs while isDrawEvent stays
        // true.
        javaScriptCanvas.drawEvent(javaScriptCanvasKey);

        // Hands over the target canvas, the page count, this page's index, creation date and UUID,
        // a drawing rectangle from 0,0 to the paper size, the paper scale, the notebook's path,
        // base name, creation date and UUID, the page keywords, and the pattern paint.
        javaScriptCanvas.setUpAsPaperPattern(javaScriptCanvasKey, canvas, notebook.getNumberOfPages(), page, notebook.getCreationDate(page), notebook.getUUID(page),
                0, 0, paperWidth, paperHeight, paperScale,
                notebook.getPath(), notebook.getBaseName(), notebook.getCreationDate(), notebook.getUUID(), notebook.readKeywordsFromFileNoSnack(page),
                3, paint);

        try {
            // A single 20 ms pause before the first isDrawEvent poll below.
            Thread.sleep(20);
        }
        catch (InterruptedException ignored) { }

        // The drawing wait gets a fresh budget of 100 polls, independent of the time spent waiting
        // for the start.
        count = 0;

        // wait for the drawing to finish, aborting after about two seconds
        while (!javaScriptCanvas.isAborted(javaScriptCanvasKey) && javaScriptCanvas.isDrawEvent(javaScriptCanvasKey)) {

            try {
                Thread.sleep(20);
            }
            catch (InterruptedException ignored) { }

            count++;

            // Same timeout rule as the start wait: after 101 polls the draw is aborted, and the
            // loop condition then ends on isAborted.
            if (count > 100) {

                javaScriptCanvas.abortDrawing(javaScriptCanvasKey);
            }
        }
    }

    /**
     * Renders one page at widget size into the widget image. The page is built on a full-size
     * buffer bitmap, then shrunk onto a widget-sized output through one or two even-sized
     * intermediate bitmaps when the paper is large. Paper pattern, bitmap layers, the page text
     * and its text boxes are composited in layer order, and the result may be colour-inverted. The
     * method has no try/catch; the updateRemoteViews callers catch any failure, including
     * OutOfMemoryError from the large bitmaps, and show the invalid widget placeholder.
     */
    private void updateRemoteViewsNotebook(Context context, RemoteViews remoteViews, Notebook notebook, int page) {

        // A missing notebook or a page outside 1..pageCount leaves the image in remoteViews
        // unchanged.
        if (notebook == null || page < 1 || page > notebook.getNumberOfPages()) {

            return;
        }

        final float widgetSize = LectureNotesPrefs.getWidgetSize(context);
        // The same pixel size as the cover icons' height, used here as the length of the rendered
        // page's longer side.
        final int widgetSize2 = (int) (((widgetSize + 5.0f) * 70.0f - 30.0f) * context.getResources().getDisplayMetrics().density);

        final int paperWidth = notebook.getPaperWidth();
        final int paperHeight = notebook.getPaperHeight();
        // even-sized intermediate bitmaps for stepwise downscaling
        final int paperHalfWidth1 = (paperWidth / 2) & 0xfffffffe;
        final int paperHalfHeight1 = (paperHeight / 2) & 0xfffffffe;
        // Each level halves with integer division and then clears the lowest bit: a paperWidth of
        // 1003 gives 501 masked to 500 and then 250, and 1600 by 2400 gives 800 by 1200 and then
        // 400 by 600.
        final int paperHalfWidth2 = (paperHalfWidth1 / 2) & 0xfffffffe;
        final int paperHalfHeight2 = (paperHalfHeight1 / 2) & 0xfffffffe;
        // The longer paper side maps to widgetSize2. Example: 780 / 2400 = 0.325 turns 1600 by
        // 2400 paper into a 520 by 780 output, and 2400 by 1600 paper into 780 by 520.
        final float widgetRatio = (float) widgetSize2 / Math.max(paperWidth, paperHeight);
        final int numberOfLayers = notebook.getNumberOfLayers();
        final int textLayer = notebook.getTextLayer();
        final int widgetWidth = (int) (widgetRatio * paperWidth);
        final int widgetHeight = (int) (widgetRatio * paperHeight);
        final float paperScale = notebook.getPaperScale();
        // bitmap[0] is the widget-sized output, [1] the full-size paper and layer buffer, [2] the
        // half-size intermediate and [3] the quarter-size intermediate; [2] and [3] stay null when
        // they are not needed.
        final Bitmap bitmap[] = new Bitmap[] { null, null, null, null };

        bitmap[0] = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_8888);
        bitmap[1] = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
        // Intermediates are created only when the output is smaller than the level above them.
        // With 1600 by 2400 paper and a 520 by 780 output, 520 < 800 creates [2], but 520 >= 400
        // and 780 >= 600, so [3] stays null. With 3200 by 4800 paper both [2] and [3] are created.
        if (widgetWidth < paperHalfWidth1 || widgetHeight < paperHalfHeight1) {

            bitmap[2] = Bitmap.createBitmap(paperHalfWidth1, paperHalfHeight1, Bitmap.Config.ARGB_8888);
            if (widgetWidth < paperHalfWidth2 || widgetHeight < paperHalfHeight2) {

                bitmap[3] = Bitmap.createBitmap(paperHalfWidth2, paperHalfHeight2, Bitmap.Config.ARGB_8888);
            }
        }

        // Null canvases match the null bitmaps. Later code reaches canvas[2] and canvas[3] only
        // under the same size tests that created their bitmaps.
        final Canvas canvas[] = new Canvas[] { new Canvas(bitmap[0]), new Canvas(bitmap[1]),
                (bitmap[2] != null) ? new Canvas(bitmap[2]) : null, (bitmap[3] != null) ? new Canvas(bitmap[3]) : null };

        clearColor.setColor(0x00000000);
        clearColor.setStyle(Paint.Style.FILL);
        // Set on every call because the paint is a shared field; drawPaint with this paint empties
        // an intermediate to transparent before text is drawn into it.
        clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        paperColor.setColor(notebook.getPaperColor());
        paperColor.setStyle(Paint.Style.FILL);
        // Plain paper, or any pattern while the include-pattern preference is off, skips the
        // full-size paper pass: the output is filled with the paper colour directly in the else
        // branch at the end, and bitmap[1] starts empty for the layers.
        if (notebook.getPaperPattern() != Notebook.PaperPattern.Plain && LectureNotesPrefs.getIncludePaperPatternIntoWidget(context)) {

            canvas[1].drawPaint(paperColor);

            if (notebook.getPaperPattern() == Notebook.PaperPattern.Ruled || notebook.getPaperPattern() == Notebook.PaperPattern.Checkered) {

                patternColor.setColor(notebook.getPatternColor());
                patternColor.setStyle(Paint.Style.STROKE);
                patternColor.setStrokeWidth(1.0f);
                patternColor.setStrokeCap(Paint.Cap.ROUND);
                patternColor.setStrokeJoin(Paint.Join.ROUND);
                patternColor.setTextAlign(Paint.Align.LEFT);

                final boolean showPageInPattern = LectureNotesPrefs.getShowPageInPattern(context);

                // Line spacing grows with the paper scale: paperWidth 1600 and paperScale 1.0 give
                // 1600 / 150 + 1600 / 25 = 10.67 + 64 = 74.67 px, so lines fall at y = 37.3, 112,
                // 186.7 and so on.
                final float patternSpacing = (float) paperWidth / 150.0f + (float) paperWidth / 25.0f * paperScale;
                final String pageNumber = context.getString(R.string.general_page_number, page);

                // The page number text is 2% of the paper width, for example 32 px on 1600-wide
                // paper.
                patternColor.setTextSize((float) paperWidth / 50.0f);
                final Paint.FontMetrics fontMetrics = patternColor.getFontMetrics();
                final float pageNumberWidth = patternColor.measureText(pageNumber);
                final float pageNumberLeft;
                // The label inset is 2% of the shorter paper side, so 1600 by 2400 and 2400 by
                // 1600 paper both get 32 px.
                if (((float) paperWidth / (float) paperHeight) < 1.0f) {
                    pageNumberLeft = 0.02f * (float) paperWidth;
                }
                else {
                    pageNumberLeft = 0.02f * (float) paperHeight;
                }
                // The label gap spans from the inset to 1.1 label widths past it. The top band
                // runs from the inset to the descent below the first baseline, and the bottom band
                // spans the ascent-to-descent range around a baseline one inset above the bottom
                // edge.
                final float pageNumberRight = 1.1f * pageNumberWidth + pageNumberLeft;
                final float pageNumberTopBottom = fontMetrics.descent + pageNumberLeft - fontMetrics.ascent;
                final float pageNumberBottom = (float) paperHeight - pageNumberLeft;
                final float pageNumberBottomTop = fontMetrics.ascent + pageNumberBottom;
                final float pageNumberBottomBottom = fontMetrics.descent + pageNumberBottom;

                // lines leave gaps where the page number is printed at the top and bottom
                for (float y = 0.5f * patternSpacing; y < (float) paperHeight; y += patternSpacing) {

                    // A line that falls inside either label band is drawn in two parts, skipping
                    // the stretch from the inset to pageNumberRight, so the page number is not
                    // crossed. Every other line spans from x = 1 to width - 1.
                    if (showPageInPattern && ((y >= pageNumberLeft && y <= pageNumberTopBottom) || (y >= pageNumberBottomTop && y <= pageNumberBottomBottom))) {

                        canvas[1].drawLine(1.0f, y, pageNumberLeft, y, patternColor);
                        canvas[1].drawLine(pageNumberRight, y, (float) (paperWidth - 1), y, patternColor);
                    }
                    else {

                        canvas[1].drawLine(1.0f, y, (float) (paperWidth - 1), y, patternColor);
                    }
                }

                if (notebook.getPaperPattern() == Notebook.PaperPattern.Checkered) {

                    for (float x = 0.5f * patternSpacing; x < (float) paperWidth; x += patternSpacing) {

                        // For checkered paper, vertical lines inside the label column are drawn in
                        // three segments that skip the top and bottom bands.
                        if (showPageInPattern && x >= pageNumberLeft && x <= pageNumberRight) {

                            canvas[1].drawLine(x, 1.0f, x, pageNumberLeft, patternColor);
                            canvas[1].drawLine(x, pageNumberTopBottom, x, pageNumberBottomTop, patternColor);
                            canvas[1].drawLine(x, pageNumberBottomBottom, x, (float) (paperHeight - 1), patternColor);
                        }
                        else {

                            canvas[1].drawLine(x, 1.0f, x, (float) (paperHeight - 1), patternColor);
                        }
                    }
                }

                if (showPageInPattern) {

                    patternColor.setStyle(Paint.Style.FILL);
                    // The x offset of 0.05 label widths centres the text in its gap, which is 1.1
                    // widths wide. Both baselines are raised by a tenth of the font height above
                    // the band floor.
                    canvas[1].drawText(pageNumber, pageNumberLeft + pageNumberWidth * 0.05f, pageNumberLeft - fontMetrics.ascent - (fontMetrics.descent - fontMetrics.ascent) * 0.1f, patternColor);
                    canvas[1].drawText(pageNumber, pageNumberLeft + pageNumberWidth * 0.05f, pageNumberBottom - (fontMetrics.descent - fontMetrics.ascent) * 0.1f, patternColor);
                    // Restored to STROKE, the style the line-drawing code above expects.
                    patternColor.setStyle(Paint.Style.STROKE);
                }
            }
            else if (notebook.getPaperPattern() == Notebook.PaperPattern.Image) {

                Bitmap paperPattern = null;

                try {

                    // The image is drawn into its own full-size bitmap first, so an image of any
                    // size ends up exactly covering the paper.
                    paperPattern = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
                }
                catch (OutOfMemoryError ignored) {

                    try {
                        // Showing the out-of-memory message can itself fail, and any such failure
                        // is swallowed, so rendering continues with just the paper colour.
                        Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                    }
                    catch (Exception e) { }
                    catch (Error e) { }
                }

                if (paperPattern != null) {

                    final Canvas patternCanvas = new Canvas(paperPattern);

                    final Bitmap paperImage = notebook.readImageBitmapFromFile();
                    if (paperImage != null) {

                        // Filtering is used only when the image has to be resized; a same-size
                        // image is copied pixel for pixel with no paint.
                        if (paperPattern.getWidth() != paperImage.getWidth() || paperPattern.getHeight() != paperImage.getHeight()) {

                            patternCanvas.drawBitmap(paperImage, null, new Rect(0, 0, paperWidth, paperHeight), bitmapFilterDither);
                        }
                        else {

                            patternCanvas.drawBitmap(paperImage, null, new Rect(0, 0, paperWidth, paperHeight), null);
                        }

                        // Both the loaded image and the temporary pattern bitmap are recycled as
                        // soon as their pixels have been copied onward.
                        paperImage.recycle();
                        canvas[1].drawBitmap(paperPattern, null, new Rect(0, 0, paperWidth, paperHeight), null);
                    }

                    paperPattern.recycle();
                }
            }
            else if (notebook.getPaperPattern() == Notebook.PaperPattern.Custom) {

                final String javaScript = notebook.readCustomPaperJavaScriptFromFile();
                if (javaScript != null) {

                    // Below API 19 the script is run live through customPaper, which exists only
                    // while onUpdate or onReceive set it for the pass. From API 19 a bitmap of the
                    // pattern stored for this page is drawn instead.
                    if (Build.VERSION.SDK_INT < 19) {

                        if (customPaper != null) {

                            // Keeps script drawing off the outermost pixel frame. canvas[1] is not
                            // drawn on after the pattern step, so this clip without save and
                            // restore reaches only the pattern.
                            canvas[1].clipRect(1, 1, paperWidth - 1, paperHeight - 1);

                            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setColor(notebook.getPatternColor());
                            paint.setStrokeWidth(1.0f);
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            paint.setStrokeJoin(Paint.Join.ROUND);
                            paint.setTextAlign(Paint.Align.LEFT);

                            drawCustomPaperPattern(canvas[1], javaScript, notebook, page, paperWidth, paperHeight, paperScale, paint);
                        }
                    }
                    else {

                        // Any failure while drawing the stored pattern is ignored, so the page
                        // keeps its colour fill; the bitmap is recycled either way.
                        final Bitmap paperPattern = notebook.readCustomPaperBitmapFromFile(page);
                        if (paperPattern != null) {

                            try {
                                canvas[1].drawBitmap(paperPattern, null, new Rect(0, 0, paperWidth, paperHeight), bitmapFilterDither);
                            }
                            catch (Error ignored) { }
                            catch (Exception ignored) { }

                            paperPattern.recycle();
                        }
                    }
                }
            }

            // scale the paper down to the widget, via one or two intermediate bitmaps if it is large
            if (widgetWidth < paperHalfWidth1 || widgetHeight < paperHalfHeight1) {

                // When the output fits within the half-size level, two steps suffice: paper to
                // half, then half to output. Otherwise paper goes to half, then to quarter, then
                // to output. With 1600 by 2400 paper and a 520 by 780 output the two-step path
                // runs.
                if (widgetWidth >= paperHalfWidth2 && widgetHeight >= paperHalfHeight2) {

                    canvas[2].drawBitmap(bitmap[1], null, new Rect(0, 0, paperHalfWidth1, paperHalfHeight1), bitmapFilterDither);
                    canvas[0].drawBitmap(bitmap[2], null, new Rect(0, 0, widgetWidth, widgetHeight), bitmapFilterDither);
                }
                else {

                    canvas[2].drawBitmap(bitmap[1], null, new Rect(0, 0, paperHalfWidth1, paperHalfHeight1), bitmapFilterDither);
                    canvas[3].drawBitmap(bitmap[2], null, new Rect(0, 0, paperHalfWidth2, paperHalfHeight2), bitmapFilterDither);
                    canvas[0].drawBitmap(bitmap[3], null, new Rect(0, 0, widgetWidth, widgetHeight), bitmapFilterDither);
                }
            }
            else {

                // Large outputs, at least half the paper size on one side, take a single scaled
                // draw.
                canvas[0].drawBitmap(bitmap[1], null, new Rect(0, 0, widgetWidth, widgetHeight), bitmapFilterDither);
            }
        }
        else {

            // The plain-paper path fills the output directly, since a solid colour needs no
            // scaling.
            canvas[0].drawPaint(paperColor);
        }

        // textEdit draws the page text with the page margins, and textBox draws each text box with
        // that box's own padding. Both are laid out at full paper size, so text wraps in paper
        // pixels and the canvas scale shrinks it afterwards.
        final TextView textEdit = new TextView(context);
        final TextView textBox = new TextView(context);

        textEdit.setLayoutParams(new ViewGroup.LayoutParams(paperWidth, paperHeight));
        textEdit.layout(0, 0, paperWidth, paperHeight);
        textBox.setLayoutParams(new ViewGroup.LayoutParams(paperWidth, paperHeight));
        textBox.layout(0, 0, paperWidth, paperHeight);

        // Turning off horizontal scrolling makes long lines wrap at the view width instead of
        // running off to the right.
        textEdit.setHorizontallyScrolling(false);
        textBox.setHorizontallyScrolling(false);

        // When the notebook carries its own text layer settings, every text property below comes
        // from the notebook; otherwise each comes from the app preferences.
        final boolean usePerPageTextLayerSettings = notebook.getTextLayerSettings();

        final float textLayerFontSize = usePerPageTextLayerSettings ? notebook.getTextLayerFontSize() : LectureNotesPrefs.getTextLayerFontSize(context);
        // Font size is proportional to the paper height: paperHeight 2400 and font size 40 give
        // 2400 / 3528 * 40 = 27.2 px.
        textEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float) paperHeight / 3528.0f) * textLayerFontSize);
        textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float) paperHeight / 3528.0f) * textLayerFontSize);

        // Margins are fractions of the paper size, converted to pixels here: a left margin of 0.05
        // on 1600-wide paper is 80 px, and a top margin of 0.05 on 2400-high paper is 120 px.
        final int textLayerLeftMargin = (int) ((usePerPageTextLayerSettings ? notebook.getTextLayerLeftMargin() : LectureNotesPrefs.getTextLayerLeftMargin(context)) * paperWidth);
        final int textLayerTopMargin = (int) ((usePerPageTextLayerSettings ? notebook.getTextLayerTopMargin() : LectureNotesPrefs.getTextLayerTopMargin(context)) * paperHeight);
        final int textLayerRightMargin = (int) ((usePerPageTextLayerSettings ? notebook.getTextLayerRightMargin() : LectureNotesPrefs.getTextLayerRightMargin(context)) * paperWidth);
        final int textLayerBottomMargin = (int) ((usePerPageTextLayerSettings ? notebook.getTextLayerBottomMargin() : LectureNotesPrefs.getTextLayerBottomMargin(context)) * paperHeight);
        textEdit.setPadding(textLayerLeftMargin, textLayerTopMargin, textLayerRightMargin, textLayerBottomMargin);
        textEdit.setTextColor(usePerPageTextLayerSettings ? notebook.getTextLayerFontColor() : LectureNotesPrefs.getTextLayerFontColor(context));
        textBox.setTextColor(usePerPageTextLayerSettings ? notebook.getTextLayerFontColor() : LectureNotesPrefs.getTextLayerFontColor(context));

        final Typeface fontFamily;
        // Any family other than Serif and Monospace falls back to sans serif.
        switch (usePerPageTextLayerSettings ? notebook.getTextLayerFontFamily() : LectureNotesPrefs.getTextLayerFontFamily(context)) {

            case Serif: {

                fontFamily = Typeface.SERIF;
                break;
            }
            case Monospace: {

                fontFamily = Typeface.MONOSPACE;
                break;
            }
            default: {

                fontFamily = Typeface.SANS_SERIF;
                break;
            }
        }

        final int fontStyle;
        // sans serif and monospace italics are drawn as fake italics by the character styles
        boolean useFakeItalic = false;
        switch (usePerPageTextLayerSettings ? notebook.getTextLayerFontStyle() : LectureNotesPrefs.getTextLayerFontStyle(context)) {

            case Italic: {

                // fontFamily is always one of the three Typeface constants assigned above, so
                // equals identifies the family exactly.
                if (fontFamily.equals(Typeface.SANS_SERIF) || fontFamily.equals(Typeface.MONOSPACE)) {

                    fontStyle = Typeface.NORMAL;
                    useFakeItalic = true;
                }
                else {

                    fontStyle = Typeface.ITALIC;
                }
                break;
            }
            case Bold: {

                fontStyle = Typeface.BOLD;
                break;
            }
            case BoldItalic: {

                if (fontFamily.equals(Typeface.SANS_SERIF) || fontFamily.equals(Typeface.MONOSPACE)) {

                    // BoldItalic on sans serif or monospace keeps real bold and relies on the fake
                    // italic for the slant.
                    fontStyle = Typeface.BOLD;
                    useFakeItalic = true;
                }
                else {

                    fontStyle = Typeface.BOLD_ITALIC;
                }
                break;
            }
            default: {

                fontStyle = Typeface.NORMAL;
                break;
            }
        }

        // One typeface serves both views, so the page text and the text boxes always share the
        // same family and style.
        final Typeface typeface = Typeface.create(fontFamily, fontStyle);

        textEdit.setTypeface(typeface);
        textBox.setTypeface(typeface);

        // Layers are composited from 1 upward. When textLayer equals n, the page text and boxes
        // are drawn before bitmap layer n, so layer n and every layer above it cover the text. A
        // textLayer outside 1..numberOfLayers + 1 draws no text at all.
        for (int n = 1; n <= numberOfLayers; n++) {

            if (textLayer == n) {

                final String text = notebook.readTextFromFileNoSnack(page);
                if (text != null && !text.isEmpty()) {

                    final List<CompactCharacterStyle> compactCharacterStyles = notebook.readStyleFromFileNoSnack(page);

                    // Stored character styles are applied to a fresh builder, and links are added
                    // only when the result is non-null and non-empty.
                    Editable editable = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(text), useFakeItalic, compactCharacterStyles, true);
                    if (editable != null && editable.length() > 0) {

                        Linkify.addLinks(editable, TextEditor.linkifyLinkPattern, "",
                                TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
                    }

                    // Text follows the same size-dependent path as the bitmaps: it is drawn at
                    // half resolution into the intermediate and then downscaled, or drawn straight
                    // onto the output with a scale.
                    if (widgetWidth < paperHalfWidth1 || widgetHeight < paperHalfHeight1) {

                        if (widgetWidth >= paperHalfWidth2 && widgetHeight >= paperHalfHeight2) {

                            canvas[2].save();
                            // The intermediate still holds earlier content, so it is cleared
                            // first; otherwise the paper or previous layers would be composited
                            // onto the output a second time.
                            canvas[2].drawPaint(clearColor);
                            // Both axes use the width ratio, for example 800 / 1600 = 0.5, so text
                            // keeps its proportions.
                            canvas[2].scale((float) paperHalfWidth1 / (float) paperWidth, (float) paperHalfWidth1 / (float) paperWidth);
                            try {

                                textEdit.setText(editable, TextView.BufferType.SPANNABLE);
                                // A failing text draw is ignored, and restore still runs
                                // afterwards, so the canvas save and restore calls stay balanced.
                                textEdit.draw(canvas[2]);
                            }
                            catch (Error ignored) { }
                            catch (Exception ignored) { }
                            canvas[2].restore();
                            canvas[0].drawBitmap(bitmap[2], null, new Rect(0, 0, widgetWidth, widgetHeight), bitmapFilterDither);
                        }
                        else {

                            canvas[2].save();
                            canvas[2].drawPaint(clearColor);
                            canvas[2].scale((float) paperHalfWidth1 / (float) paperWidth, (float) paperHalfWidth1 / (float) paperWidth);
                            try {

                                textEdit.setText(editable, TextView.BufferType.SPANNABLE);
                                textEdit.draw(canvas[2]);
                            }
                            catch (Error ignored) { }
                            catch (Exception ignored) { }
                            canvas[2].restore();
                            // Three-step variant: the cleared half-size text bitmap is halved
                            // again into the quarter bitmap before reaching the output.
                            canvas[3].drawBitmap(bitmap[2], null, new Rect(0, 0, paperHalfWidth2, paperHalfHeight2), bitmapFilterDither);
                            canvas[0].drawBitmap(bitmap[3], null, new Rect(0, 0, widgetWidth, widgetHeight), bitmapFilterDither);
                        }
                    }
                    else {

                        canvas[0].save();
                        // Direct path: the width ratio, for example 520 / 1600 = 0.325, scales the
                        // full-size text layout onto the output.
                        canvas[0].scale((float) widgetWidth / (float) paperWidth, (float) widgetWidth / (float) paperWidth);
                        try {

                            textEdit.setText(editable, TextView.BufferType.SPANNABLE);
                            textEdit.draw(canvas[0]);
                        }
                        catch (Error ignored) { }
                        catch (Exception ignored) { }
                        canvas[0].restore();
                    }
                }

                // text boxes are numbered from 1 until no further one is found
                for (int pane = 1; pane > 0; pane++) {

                    // A null result ends the box loop, and an empty box is skipped while the loop
                    // goes on to the next number. pane > 0 could only turn false if the int
                    // wrapped past its maximum, so the null check is what ends the loop.
                    final String textInPane = notebook.readTextFromFileNoSnack(page, pane);
                    if (textInPane == null) {

                        break;
                    }

                    if (!textInPane.isEmpty()) {

                        final List<CompactCharacterStyle> compactCharacterStylesInPane = notebook.readStyleFromFileNoSnack(page, pane);

                        Editable editableInPane = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(textInPane), useFakeItalic, compactCharacterStylesInPane, true);
                        if (editableInPane != null && editableInPane.length() > 0) {

                            Linkify.addLinks(editableInPane, TextEditor.linkifyLinkPattern, "",
                                    TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
                        }

                        // Four fractions for left, top, right and bottom, scaled by the paper
                        // width or height. A box with no stored margins uses the page text margins
                        // instead.
                        final float[] boxMarginSizes = notebook.readBoxFromFileNoSnack(page, pane);
                        if (boxMarginSizes != null) {

                            textBox.setPadding((int) (boxMarginSizes[0] * paperWidth), (int) (boxMarginSizes[1] * paperHeight),
                                    (int) (boxMarginSizes[2] * paperWidth), (int) (boxMarginSizes[3] * paperHeight));
                        }
                        else {

                            textBox.setPadding(textLayerLeftMargin, textLayerTopMargin, textLayerRightMargin, textLayerBottomMargin);
                        }

                        if (widgetWidth < paperHalfWidth1 || widgetHeight < paperHalfHeight1) {

                            if (widgetWidth >= paperHalfWidth2 && widgetHeight >= paperHalfHeight2) {

                                canvas[2].save();
                                canvas[2].drawPaint(clearColor);
                                canvas[2].scale((float) paperHalfWidth1 / (float) paperWidth, (float) paperHalfWidth1 / (float) paperWidth);
                                try {

                                    textBox.setText(editableInPane, TextView.BufferType.SPANNABLE);
                                    textBox.draw(canvas[2]);
                                }
                                catch (Error ignored) { }
                                catch (Exception ignored) { }
                                canvas[2].restore();
                                canvas[0].drawBitmap(bitmap[2], null, new Rect(0, 0, widgetWidth, widgetHeight), bitmapFilterDither);
                            }
                            else {

                                canvas[2].save();
                                canvas[2].drawPaint(clearColor);
                                canvas[2].scale((float) paperHalfWidth1 / (float) paperWidth, (float) paperHalfWidth1 / (float) paperWidth);
                                try {

                                    textBox.setText(editableInPane, TextView.BufferType.SPANNABLE);
                                    textBox.draw(canvas[2]);
                                }
                                catch (Error ignored) { }
                                catch (Exception ignored) { }
                                canvas[2].restore();
                                canvas[3].drawBitmap(bitmap[2], null, new Rect(0, 0, paperHalfWidth2, paperHalfHeight2), bitmapFilterDither);
                                canvas[0].drawBitmap(bitmap[3], null, new Rect(0, 0, widgetWidth, widgetHeight), bitmapFilterDither);
                            }
                        }
                        else {

                            canvas[0].save();
                            canvas[0].scale((float) widgetWidth / (float) paperWidth, (float) widgetWidth / (float) paperWidth);
                            try {

                                textBox.setText(editableInPane, TextView.BufferType.SPANNABLE);
                                textBox.draw(canvas[0]);
                            }
                            catch (Error ignored) { }
                            catch (Exception ignored) { }
                            canvas[0].restore();
                        }
                    }
                }
            }

            // bitmap[1] is reused as the buffer for each layer, so the paper pattern drawn there
            // earlier has already been transferred to the output.
            notebook.readBitmapFromFile(bitmap[1], page, n, false);
            // Each layer takes the same size-dependent downscale path as the paper pattern.
            if (widgetWidth < paperHalfWidth1 || widgetHeight < paperHalfHeight1) {

                if (widgetWidth >= paperHalfWidth2 && widgetHeight >= paperHalfHeight2) {

                    canvas[2].drawBitmap(bitmap[1], null, new Rect(0, 0, paperHalfWidth1, paperHalfHeight1), bitmapFilterDither);
                    canvas[0].drawBitmap(bitmap[2], null, new Rect(0, 0, widgetWidth, widgetHeight), bitmapFilterDither);
                }
                else {

                    canvas[2].drawBitmap(bitmap[1], null, new Rect(0, 0, paperHalfWidth1, paperHalfHeight1), bitmapFilterDither);
                    canvas[3].drawBitmap(bitmap[2], null, new Rect(0, 0, paperHalfWidth2, paperHalfHeight2), bitmapFilterDither);
                    canvas[0].drawBitmap(bitmap[3], null, new Rect(0, 0, widgetWidth, widgetHeight), bitmapFilterDither);
                }
            }
            else {

                canvas[0].drawBitmap(bitmap[1], null, new Rect(0, 0, widgetWidth, widgetHeight), bitmapFilterDither);
            }
        }

        // A text layer one past the last bitmap layer puts the page text and boxes on top of every
        // layer, using the same drawing steps as inside the loop.
        if (textLayer == numberOfLayers + 1) {

            final String text = notebook.readTextFromFileNoSnack(page);
            if (text != null && !text.isEmpty()) {

                final List<CompactCharacterStyle> compactCharacterStyles = notebook.readStyleFromFileNoSnack(page);

                Editable editable = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(text), useFakeItalic, compactCharacterStyles, true);
                if (editable != null && editable.length() > 0) {

                    Linkify.addLinks(editable, TextEditor.linkifyLinkPattern, "",
                            TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
                }

                if (widgetWidth < paperHalfWidth1 || widgetHeight < paperHalfHeight1) {

                    if (widgetWidth >= paperHalfWidth2 && widgetHeight >= paperHalfHeight2) {

                        canvas[2].save();
                        canvas[2].drawPaint(clearColor);
                        canvas[2].scale((float) paperHalfWidth1 / (float) paperWidth, (float) paperHalfWidth1 / (float) paperWidth);
                        try {

                            textEdit.setText(editable, TextView.BufferType.SPANNABLE);
                            textEdit.draw(canvas[2]);
                        }
                        catch (Error ignored) { }
                        catch (Exception ignored) { }
                        canvas[2].restore();
                        canvas[0].drawBitmap(bitmap[2], null, new Rect(0, 0, widgetWidth, widgetHeight), bitmapFilterDither);
                    }
                    else {

                        canvas[2].save();
                        canvas[2].drawPaint(clearColor);
                        canvas[2].scale((float) paperHalfWidth1 / (float) paperWidth, (float) paperHalfWidth1 / (float) paperWidth);
                        try {

                            textEdit.setText(editable, TextView.BufferType.SPANNABLE);
                            textEdit.draw(canvas[2]);
                        }
                        catch (Error ignored) { }
                        catch (Exception ignored) { }
                        canvas[2].restore();
                        canvas[3].drawBitmap(bitmap[2], null, new Rect(0, 0, paperHalfWidth2, paperHalfHeight2), bitmapFilterDither);
                        canvas[0].drawBitmap(bitmap[3], null, new Rect(0, 0, widgetWidth, widgetHeight), bitmapFilterDither);
                    }
                }
                else {

                    canvas[0].save();
                    canvas[0].scale((float) widgetWidth / (float) paperWidth, (float) widgetWidth / (float) paperWidth);
                    try {

                        textEdit.setText(editable, TextView.BufferType.SPANNABLE);
                        textEdit.draw(canvas[0]);
                    }
                    catch (Error ignored) { }
                    catch (Exception ignored) { }
                    canvas[0].restore();
                }
            }

            // text boxes are numbered from 1 until no further one is found
            for (int pane = 1; pane > 0; pane++) {

                // Same box numbering rule as inside the layer loop: the first null text ends the
                // loop.
                final String textInPane = notebook.readTextFromFileNoSnack(page, pane);
                if (textInPane == null) {

                    break;
                }

                if (!textInPane.isEmpty()) {

                    final List<CompactCharacterStyle> compactCharacterStylesInPane = notebook.readStyleFromFileNoSnack(page, pane);

                    Editable editableInPane = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(textInPane), useFakeItalic, compactCharacterStylesInPane, true);
                    if (editableInPane != null && editableInPane.length() > 0) {

                        Linkify.addLinks(editableInPane, TextEditor.linkifyLinkPattern, "",
                                TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
                    }

                    final float[] boxMarginSizes = notebook.readBoxFromFileNoSnack(page, pane);
                    if (boxMarginSizes != null) {

                        textBox.setPadding((int) (boxMarginSizes[0] * paperWidth), (int) (boxMarginSizes[1] * paperHeight),
                                (int) (boxMarginSizes[2] * paperWidth), (int) (boxMarginSizes[3] * paperHeight));
                    }
                    else {

                        textBox.setPadding(textLayerLeftMargin, textLayerTopMargin, textLayerRightMargin, textLayerBottomMargin);
                    }

                    if (widgetWidth < paperHalfWidth1 || widgetHeight < paperHalfHeight1) {

                        if (widgetWidth >= paperHalfWidth2 && widgetHeight >= paperHalfHeight2) {

                            canvas[2].save();
                            canvas[2].drawPaint(clearColor);
                            canvas[2].scale((float) paperHalfWidth1 / (float) paperWidth, (float) paperHalfWidth1 / (float) paperWidth);
                            try {

                                textBox.setText(editableInPane, TextView.BufferType.SPANNABLE);
                                textBox.draw(canvas[2]);
                            }
                            catch (Error ignored) { }
                            catch (Exception ignored) { }
                            canvas[2].restore();
                            canvas[0].drawBitmap(bitmap[2], null, new Rect(0, 0, widgetWidth, widgetHeight), bitmapFilterDither);
                        }
                        else {

                            canvas[2].save();
                            canvas[2].drawPaint(clearColor);
                            canvas[2].scale((float) paperHalfWidth1 / (float) paperWidth, (float) paperHalfWidth1 / (float) paperWidth);
                            try {

                                textBox.setText(editableInPane, TextView.BufferType.SPANNABLE);
                                textBox.draw(canvas[2]);
                            }
                            catch (Error ignored) { }
                            catch (Exception ignored) { }
                            canvas[2].restore();
                            canvas[3].drawBitmap(bitmap[2], null, new Rect(0, 0, paperHalfWidth2, paperHalfHeight2), bitmapFilterDither);
                            canvas[0].drawBitmap(bitmap[3], null, new Rect(0, 0, widgetWidth, widgetHeight), bitmapFilterDither);
                        }
                    }
                    else {

                        canvas[0].save();
                        canvas[0].scale((float) widgetWidth / (float) paperWidth, (float) widgetWidth / (float) paperWidth);
                        try {

                            textBox.setText(editableInPane, TextView.BufferType.SPANNABLE);
                            textBox.draw(canvas[0]);
                        }
                        catch (Error ignored) { }
                        catch (Exception ignored) { }
                        canvas[0].restore();
                    }
                }
            }
        }

        // Inversion runs on the finished output only, after all text and layers are composited.
        if (LectureNotesPrefs.getInvertColorsInWidget(context)) {

            BitmapTools.invertBitmapFullAlpha(bitmap[0]);
        }

        // bitmap[0] now belongs to the RemoteViews, so it is the only bitmap left unrecycled.
        remoteViews.setImageViewBitmap(R.id.notebookwidget_image, bitmap[0]);

        // The full-size buffer and the intermediates are recycled right away, since each can be
        // large.
        if (bitmap[1] != null && !bitmap[1].isRecycled()) {

            bitmap[1].recycle();
        }

        if (bitmap[2] != null && !bitmap[2].isRecycled()) {

            bitmap[2].recycle();
        }

        if (bitmap[3] != null && !bitmap[3].isRecycled()) {

            bitmap[3].recycle();
        }

        // Cleared so the array holds no references to recycled bitmaps.
        bitmap[1] = null;
        bitmap[2] = null;
        bitmap[3] = null;
    }

    /**
     * Renders the page whose UUID matches uuid, searching pages from the first. A missing path or
     * uuid, or a path that is not a notebook, shows the invalid widget placeholder. A notebook
     * with no pages, or no matching page, shows its cover labelled as an invalid page, and any
     * exception or error shows the invalid widget placeholder.
     */
    private void updateRemoteViews(Context context, RemoteViews remoteViews, String notebookPath, UUID uuid) {

        if (notebookPath == null || uuid == null || !Notebook.isNotebook(context, notebookPath)) {

            updateRemoteViewsDefault(context, remoteViews, context.getString(R.string.lecturenotes_widget_invalid_widget));
            return;
        }

        try {

            final Notebook notebook = new Notebook(context, notebookPath);
            final int n = notebook.getNumberOfPages();

            if (n < 1) {

                updateRemoteViewsNotebook(context, remoteViews, notebook, context.getString(R.string.lecturenotes_widget_invalid_page));
                return;
            }

            // find the page with the given UUID
            int page = 1;
            UUID uuid2 = notebook.getUUID(page);

            // Linear search, reading each page's UUID only once. Example with 3 pages and a match
            // on page 2: page 1 differs, page becomes 2 and its UUID matches, so the loop breaks
            // with page 2. With no match page becomes 4, uuid2 is set to null and the loop ends.
            while (page <= n) {

                if (uuid2 != null && uuid2.equals(uuid)) {

                    break;
                }
                if (++page <= n) {

                    uuid2 = notebook.getUUID(page);
                }
                else {

                    uuid2 = null;
                }
            }

            // page > n means no page carried the UUID.
            if (page <= n) {

                updateRemoteViewsNotebook(context, remoteViews, notebook, page);
            }
            else {

                updateRemoteViewsNotebook(context, remoteViews, notebook, context.getString(R.string.lecturenotes_widget_invalid_page));
            }
        }
        catch (Exception e) {
            updateRemoteViewsDefault(context, remoteViews, context.getString(R.string.lecturenotes_widget_invalid_widget));
        }
        catch (Error e) {
            updateRemoteViewsDefault(context, remoteViews, context.getString(R.string.lecturenotes_widget_invalid_widget));
        }
    }

    /**
     * Renders the notebook's page in focus. If that page is outside 1..pageCount, it shows the
     * cover labelled as an invalid page. Otherwise the display-page preference decides between the
     * plain cover, the cover labelled "page x of n" or the rendered page itself.
     */
    private void updateRemoteViews(Context context, RemoteViews remoteViews, String notebookPath) {

        if (notebookPath == null || !Notebook.isNotebook(context, notebookPath)) {

            updateRemoteViewsDefault(context, remoteViews, context.getString(R.string.lecturenotes_widget_invalid_widget));
            return;
        }

        try {

            final Notebook notebook = new Notebook(context, notebookPath);
            final int n = notebook.getNumberOfPages();
            // Read from the notebook at every update, so the widget follows whichever page
            // currently has focus.
            final int page = notebook.getPageInFocus();

            if (page >= 1 && page <= n) {

                if (LectureNotesPrefs.getDisplayPageInFocusInWidget(context)) {

                    // With this preference on, the page is shown only as a number label on the
                    // cover; with it off, the page itself is rendered.
                    if (LectureNotesPrefs.getDisplayPageInFocusValueInWidget(context)) {

                        updateRemoteViewsNotebook(context, remoteViews, notebook, context.getString(R.string.general_page_of, page, n));
                    }
                    else {

                        updateRemoteViewsNotebook(context, remoteViews, notebook, page);
                    }
                }
                else {

                    updateRemoteViewsNotebook(context, remoteViews, notebook);
                }
            }
            else {

                updateRemoteViewsNotebook(context, remoteViews, notebook, context.getString(R.string.lecturenotes_widget_invalid_page));
            }
        }
        catch (Exception e) {
            updateRemoteViewsDefault(context, remoteViews, context.getString(R.string.lecturenotes_widget_invalid_widget));
        }
        catch (Error e) {
            updateRemoteViewsDefault(context, remoteViews, context.getString(R.string.lecturenotes_widget_invalid_widget));
        }
    }

    /**
     * Rebuilds every widget in appWidgetIds from the persisted set and pushes it through
     * appWidgetManager. Widgets absent from the set are registered as empty with an "id//0" entry,
     * and the set is written back afterwards. Any exception or error ends the pass silently, which
     * skips the remaining widgets and the write-back.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        try {

            // KITKAT is API 19, the same level the page renderer tests, so a fresh script canvas
            // exists exactly when the live script path can run. Any canvas left from before is
            // destroyed before a new one is made.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                if (customPaper != null) {

                    customPaper.destroy(javaScriptCanvasKey);
                    customPaper = null;
                }
                customPaper = new JavaScriptCanvas(context, javaScriptCanvasKey);
            }

            // Every launch intent targets the LectureNotes class in this app's package, and its
            // extra is keyed by that same class name.
            final String className = context.getPackageName() + ".LectureNotes";

            // entries have the form "widgetId/notebook/pageId"
            final Set<String> widgetSet = LectureNotes.getWidgetSet(context);
            final HashMap<Integer, String> widgetIdToNotebook = new HashMap<>();
            final HashMap<Integer, String> widgetIdToPageId = new HashMap<>();

            for (String s: widgetSet) {

                // The first separator ends the widget id and the last one starts the page id, so
                // the notebook path in between may contain separators. Example:
                // "12/notes/Math/PAGE-IN-FOCUS" gives id 12, notebook "notes/Math" and page id
                // "PAGE-IN-FOCUS".
                final int separator1Position = s.indexOf(File.separator);
                final int separator2Position = s.lastIndexOf(File.separator);

                final int widgetId = Integer.parseInt(s.substring(0, separator1Position));
                // Math.max keeps the end index from falling below the start. With a single
                // separator, as in "12/0", both indexes equal 2, so the notebook is substring(3,
                // 3), which is empty, and the page id is "0". "12//0" also yields an empty
                // notebook.
                final String notebook = s.substring(separator1Position + 1, Math.max(separator1Position + 1, separator2Position));
                final String pageId = s.substring(separator2Position + 1);

                widgetIdToNotebook.put(widgetId, notebook);
                widgetIdToPageId.put(widgetId, pageId);
            }

            for (int i = 0; i < appWidgetIds.length; i++) {

                final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notebookwidget_layout);

                // Three cases follow: a bound widget with a notebook, a registered widget with an
                // empty notebook, and a widget missing from the set.
                if (widgetIdToNotebook.containsKey(appWidgetIds[i])) {

                    String notebook = widgetIdToNotebook.get(appWidgetIds[i]);
                    String pageId = widgetIdToPageId.get(appWidgetIds[i]);

                    if (!notebook.isEmpty()) {

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName(context, className);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // The widget id in the data URI makes each widget's intent distinct.
                        // PendingIntents compare intents including their data, so with request
                        // code 0 for all of them, widgets would otherwise share one PendingIntent.
                        intent.setData(Uri.withAppendedPath(Uri.parse(URI_LECTURENOTES_WIDGET), String.valueOf(appWidgetIds[i])));
                        // The extra repeats the binding as "notebook/pageId/", so the activity can
                        // open that notebook and page.
                        intent.putExtra(className, notebook + File.separator + pageId + File.separator);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // FLAG_IMMUTABLE is passed only from API 23, where it exists. Older
                        // versions get only FLAG_UPDATE_CURRENT.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.FLAG_UPDATE_CURRENT);

                        // The click intent is attached before rendering, so a widget whose render
                        // falls back to a placeholder still opens the app.
                        remoteViews.setOnClickPendingIntent(R.id.notebookwidget_image, pendingIntent);

                        // The marker id follows the page in focus; any other id is parsed as a
                        // page UUID. A value that is neither makes fromString throw, and the outer
                        // catch then ends the whole pass.
                        if (pageId.equals(UUID_PAGE_IN_FOCUS)) {

                            updateRemoteViews(context, remoteViews, notebook);
                        }
                        else {

                            updateRemoteViews(context, remoteViews, notebook, UUID.fromString(pageId));
                        }
                    }
                    else {

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName(context, className);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setData(Uri.withAppendedPath(Uri.parse(URI_LECTURENOTES_EMPTY_WIDGET), String.valueOf(appWidgetIds[i])));
                        // Empty widgets carry "//" as their extra, an empty notebook and page
                        // binding, with a data URI under the empty-widget prefix.
                        intent.putExtra(className, File.separator + File.separator);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0);

                        remoteViews.setOnClickPendingIntent(R.id.notebookwidget_image, pendingIntent);

                        updateRemoteViewsDefault(context, remoteViews, context.getString(R.string.lecturenotes_widget_empty_widget));
                    }
                }
                else {

                    // Registers the widget as empty, in the same "id//0" form that the parser
                    // reads back as an empty notebook.
                    widgetSet.add(String.valueOf(appWidgetIds[i]) + File.separator + File.separator + "0");

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(context, className);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setData(Uri.withAppendedPath(Uri.parse(URI_LECTURENOTES_EMPTY_WIDGET), String.valueOf(appWidgetIds[i])));
                    intent.putExtra(className, File.separator + File.separator);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0);

                    remoteViews.setOnClickPendingIntent(R.id.notebookwidget_image, pendingIntent);

                    updateRemoteViewsDefault(context, remoteViews, context.getString(R.string.lecturenotes_widget_empty_widget));
                }

                // Each widget is pushed as soon as its RemoteViews is built, so widgets handled
                // before a failure keep their new images.
                appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
            }

            // Persists the set, including any newly registered empty widgets.
            LectureNotes.putWidgetSet(context, widgetSet);

            // The script canvas lives only for this pass and is destroyed once all widgets are
            // rendered.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                if (customPaper != null) {

                    customPaper.destroy(javaScriptCanvasKey);
                    customPaper = null;
                }
            }
        }
        catch (Exception e) { }
        catch (Error e) { }
    }

    /**
     * Handles the forced-update broadcast, refreshing every widget of this provider or only those
     * bound to the notebook named in the extra. Standard widget broadcasts are dispatched by the
     * superclass, which calls onUpdate, onDeleted or onDisabled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Runs first, so standard widget broadcasts are still handled when the action here does
        // not match.
        super.onReceive(context, intent);

        if (intent == null) {

            return;
        }

        try {

            final String action = intent.getAction();
            if (action != null && action.equals(ACTION_FORCE_WIDGET_UPDATE)) {

                // A null or empty extra refreshes every widget; otherwise only widgets bound to
                // exactly this notebook path are redrawn.
                final String notebook = intent.getStringExtra(EXTRA_FORCE_WIDGET_UPDATE);

                final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                if (appWidgetManager != null) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                        if (customPaper != null) {

                            customPaper.destroy(javaScriptCanvasKey);
                            customPaper = null;
                        }
                        // Same per-pass script canvas lifecycle as in onUpdate.
                        customPaper = new JavaScriptCanvas(context, javaScriptCanvasKey);
                    }

                    final String className = context.getPackageName() + ".LectureNotes";

                    // entries have the form "widgetId/notebook/pageId"
                    final Set<String> widgetSet = LectureNotes.getWidgetSet(context);
                    final HashMap<Integer, String> widgetIdToNotebook = new HashMap<>();
                    final HashMap<Integer, String> widgetIdToPageId = new HashMap<>();

                    for (String s : widgetSet) {

                        final int separator1Position = s.indexOf(File.separator);
                        final int separator2Position = s.lastIndexOf(File.separator);

                        final int widgetId = Integer.parseInt(s.substring(0, separator1Position));
                        final String notebookPath = s.substring(separator1Position + 1, Math.max(separator1Position + 1, separator2Position));
                        final String pageId = s.substring(separator2Position + 1);

                        widgetIdToNotebook.put(widgetId, notebookPath);
                        widgetIdToPageId.put(widgetId, pageId);
                    }

                    // Unlike onUpdate, the widget ids come from the manager for this provider's
                    // component rather than from the broadcast.
                    final ComponentName componentNameNotebookWidgetProvider = new ComponentName(context, getClass());
                    final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentNameNotebookWidgetProvider);

                    for (int i = 0; i < appWidgetIds.length; i++) {

                        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notebookwidget_layout);

                        // Cleared only for bound widgets of another notebook; empty and newly
                        // registered widgets are always pushed.
                        boolean doUpdateAppWidget = true;

                        if (widgetIdToNotebook.containsKey(appWidgetIds[i])) {

                            String notebookPath = widgetIdToNotebook.get(appWidgetIds[i]);
                            String pageId = widgetIdToPageId.get(appWidgetIds[i]);

                            if (!notebookPath.isEmpty()) {

                                Intent intentWidgetLaunch = new Intent(Intent.ACTION_MAIN);
                                intentWidgetLaunch.setClassName(context, className);
                                intentWidgetLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
                                intentWidgetLaunch.setData(Uri.withAppendedPath(Uri.parse(URI_LECTURENOTES_WIDGET), String.valueOf(appWidgetIds[i])));
                                intentWidgetLaunch.putExtra(className, notebookPath + File.separator + pageId + File.separator);
                                intentWidgetLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                PendingIntent pendingWidgetIntent = PendingIntent.getActivity(context, 0, intentWidgetLaunch,
                                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.FLAG_UPDATE_CURRENT);

                                remoteViews.setOnClickPendingIntent(R.id.notebookwidget_image, pendingWidgetIntent);

                                // only widgets of the requested notebook are refreshed
                                if (notebook != null && !notebook.isEmpty() && !notebookPath.equals(notebook)) {

                                    // The click intent built above is simply dropped for these
                                    // widgets, and nothing is sent to the manager for them, so
                                    // they keep their current views.
                                    doUpdateAppWidget = false;
                                }
                                else {

                                    if (pageId.equals(UUID_PAGE_IN_FOCUS)) {

                                        updateRemoteViews(context, remoteViews, notebookPath);
                                    }
                                    else {

                                        // The same page-id rule as in onUpdate: an id that fails
                                        // to parse as a UUID throws, and the outer catch ends the
                                        // pass.
                                        updateRemoteViews(context, remoteViews, notebookPath, UUID.fromString(pageId));
                                    }
                                }
                            }
                            else {

                                Intent intentWidgetLaunch = new Intent(Intent.ACTION_MAIN);
                                intentWidgetLaunch.setClassName(context, className);
                                intentWidgetLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
                                intentWidgetLaunch.setData(Uri.withAppendedPath(Uri.parse(URI_LECTURENOTES_EMPTY_WIDGET), String.valueOf(appWidgetIds[i])));
                                intentWidgetLaunch.putExtra(className, File.separator + File.separator);
                                intentWidgetLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                PendingIntent pendingWidgetIntent = PendingIntent.getActivity(context, 0, intentWidgetLaunch,
                                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0);

                                remoteViews.setOnClickPendingIntent(R.id.notebookwidget_image, pendingWidgetIntent);

                                updateRemoteViewsDefault(context, remoteViews, context.getString(R.string.lecturenotes_widget_empty_widget));
                            }
                        }
                        else {

                            // Widgets missing from the set are registered as empty here too, in
                            // the same "id//0" form.
                            widgetSet.add(String.valueOf(appWidgetIds[i]) + File.separator + File.separator + "0");

                            Intent intentWidgetLaunch = new Intent(Intent.ACTION_MAIN);
                            intentWidgetLaunch.setClassName(context, className);
                            intentWidgetLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
                            intentWidgetLaunch.setData(Uri.withAppendedPath(Uri.parse(URI_LECTURENOTES_EMPTY_WIDGET), String.valueOf(appWidgetIds[i])));
                            intentWidgetLaunch.putExtra(className, File.separator + File.separator);
                            intentWidgetLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            PendingIntent pendingWidgetIntent = PendingIntent.getActivity(context, 0, intentWidgetLaunch,
                                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0);

                            remoteViews.setOnClickPendingIntent(R.id.notebookwidget_image, pendingWidgetIntent);

                            updateRemoteViewsDefault(context, remoteViews, context.getString(R.string.lecturenotes_widget_empty_widget));
                        }

                        if (doUpdateAppWidget) {

                            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
                        }
                    }

                    // Written back even when only one notebook's widgets were redrawn, so new
                    // registrations are kept.
                    LectureNotes.putWidgetSet(context, widgetSet);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                        if (customPaper != null) {

                            customPaper.destroy(javaScriptCanvasKey);
                            customPaper = null;
                        }
                    }
                }
            }
        }
        catch (Exception e) { }
        catch (Error e) { }
    }

    /**
     * Removes the entries of the deleted widgets from the persisted set. Each entry is parsed the
     * same way as in onUpdate, and the exact string is rebuilt from its id, notebook and page id
     * for removal. Ids with no entry are ignored.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        super.onDeleted(context, appWidgetIds);

        final Set<String> widgetSet = LectureNotes.getWidgetSet(context);
        final HashMap<Integer, String> widgetIdToNotebook = new HashMap<>();
        final HashMap<Integer, String> widgetIdToPageId = new HashMap<>();

        for (String s: widgetSet) {

            final int separator1Position = s.indexOf(File.separator);
            final int separator2Position = s.lastIndexOf(File.separator);

            final int widgetId = Integer.parseInt(s.substring(0, separator1Position));
            final String notebook = s.substring(separator1Position + 1, Math.max(separator1Position + 1, separator2Position));
            final String pageId = s.substring(separator2Position + 1);

            widgetIdToNotebook.put(widgetId, notebook);
            widgetIdToPageId.put(widgetId, pageId);
        }

        for (int i = 0; i < appWidgetIds.length; i++) {

            if (widgetIdToNotebook.containsKey(appWidgetIds[i])) {

                String notebook = widgetIdToNotebook.get(appWidgetIds[i]);
                String pageId = widgetIdToPageId.get(appWidgetIds[i]);

                // The rebuilt "id/notebook/pageId" string matches entries written in that form,
                // including empty ones such as "12//0".
                widgetSet.remove(String.valueOf(appWidgetIds[i]) + File.separator + notebook + File.separator + pageId);
            }
        }

        LectureNotes.putWidgetSet(context, widgetSet);
    }

    /**
     * The framework calls this after the last widget of this provider is removed; the set is
     * replaced with an empty one, dropping every binding.
     */
    @Override
    public void onDisabled(Context context) {

        super.onDisabled(context);

        LectureNotes.putWidgetSet(context, new HashSet<String>());
    }

    /**
     * Base URIs for the launch intents' data; the widget id is appended as the last path segment,
     * so each widget's intent is distinct.
     */
    private static final String URI_LECTURENOTES_WIDGET = "lecturenotes://widget/id/";
    private static final String URI_LECTURENOTES_EMPTY_WIDGET = "lecturenotes://empty/widget/id/";
    /**
     * Broadcast action that onReceive answers by redrawing widgets. The notebook path to refresh
     * travels in the extra named by EXTRA_FORCE_WIDGET_UPDATE.
     */
    public static final String ACTION_FORCE_WIDGET_UPDATE = "com.cydario.lecturenotestrial.action.FORCE_WIDGET_UPDATE";
    public static final String EXTRA_FORCE_WIDGET_UPDATE = "NOTEBOOK";
    /**
     * The provider's component in the flattened "package/class" form that
     * ComponentName.unflattenFromString reads.
     */
    public static final String COMPONENT_FORCE_WIDGET_UPDATE = "com.cydario.lecturenotestrial/com.cydario.lecturenotestrial.NotebookWidgetProvider";
    private static final String TAG = "LectureNotes";
    /**
     * Page id stored in place of a UUID for widgets that follow the notebook's page in focus; it
     * is compared with equals against the parsed page id.
     */
    public static final String UUID_PAGE_IN_FOCUS = "PAGE-IN-FOCUS";
}
