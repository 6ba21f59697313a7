/*
 * Re-records a page's custom paper pattern in the background when the cached Picture's size no
 * longer matches the view's paper size. While holding the view's paper and drawing-tool lock, it
 * waits for the JavaScript pattern script to start, then sends a draw event that renders into a
 * new Picture's recording canvas, then waits for that draw to end. On success it stores the
 * picture and writes it to a bitmap file if that page is queued, and the UI thread then redraws
 * the view. A script that times out is aborted and may be reported with a toast.
 */
package com.cydario.lecturenotestrial;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.AsyncTask;

import java.util.UUID;

class RenderPicture extends AsyncTask<Long, Void, Boolean> {
    final NotebookContentView contentView;
    private final int numberOfPages;
    private final int page;
    private final JavaScriptCanvas javaScriptCanvas;
    private final long pageCreationDate;
    private final UUID pageUUID;
    private final String pageKeywords;
    /**
     * Set only when this task aborts a timed-out script, so onPostExecute shows the toast for
     * those aborts and not for aborts started elsewhere.
     */
    boolean wasAborted = false;

    RenderPicture(NotebookContentView contentView, int page, JavaScriptCanvas javaScriptCanvas, int numberOfPages,
                  long pageCreationDate, UUID pageUUID, String pageKeywords) {
        super();
        this.contentView = contentView;
        this.page = page;
        this.javaScriptCanvas = javaScriptCanvas;
        this.numberOfPages = numberOfPages;
        this.pageCreationDate = pageCreationDate;
        this.pageUUID = pageUUID;
        this.pageKeywords = pageKeywords;
    }

    @Override
    public Boolean doInBackground(Long... parameter) {
        final Boolean result;
        final Picture oldPicture = contentView.getCustomPaperPicture(page);
        // Rendering happens only when a picture already exists and its size differs from the
        // paper. With no picture, or a matching size, the result is true and nothing is drawn.
        if (oldPicture!=null && (oldPicture.getWidth()!=contentView.paperWidth || oldPicture.getHeight()!=contentView.paperHeight)) {
            // A null or destroyed canvas yields false, so the view is not invalidated.
            if (javaScriptCanvas!=null && !javaScriptCanvas.isDestroyed(7751960215856872367L)) {
                boolean goAhead = true;
                final Picture customPaperPicture = new Picture();
                // Recording starts outside the lock, and endRecording below runs on every path
                // inside this branch, so the Picture is always closed, even when it is discarded.
                Canvas canvas = customPaperPicture.beginRecording(contentView.paperWidth, contentView.paperHeight);
                synchronized (contentView.customPaperAndDrawingToolLock) {
                    // Gives up if the mode has switched away from paper pattern, the script was
                    // aborted, or another draw event is still pending.
                    if (contentView.customPaperOrDrawingTool != NotebookContentView.JavaScriptCanvasMode.PaperPattern || javaScriptCanvas.isAborted(7751960215856872367L) || javaScriptCanvas.isDrawEvent(7751960215856872367L)) {
                        goAhead = false;
                    } else {
                        // wait for the pattern script to start, aborting it after about 100 rounds
                        int waitingLoop = 0;
                        while (!javaScriptCanvas.hasScriptStarted(7751960215856872367L) && !javaScriptCanvas.isAborted(7751960215856872367L)) {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException ignored) {
                            }
                            waitingLoop++;
                            // Each round sleeps 20 ms, so the abort comes after about 101 × 20 ms
                            // ≈ 2 s. The abort also ends the loop through its isAborted check.
                            if (waitingLoop > 100) {
                                javaScriptCanvas.abortDrawing(7751960215856872367L);
                                wasAborted = true;
                            }
                        }
                        // Checked again because the wait loop may have ended through an abort
                        // rather than a started script.
                        if (!javaScriptCanvas.hasScriptStarted(7751960215856872367L) || javaScriptCanvas.isAborted(7751960215856872367L) || javaScriptCanvas.isDrawEvent(7751960215856872367L)) {
                            goAhead = false;
                        } else {
                            javaScriptCanvas.drawEvent(7751960215856872367L);
                            // Draws at offset 0,0 over the whole paper, with the float paper size
                            // truncated to int.
                            contentView.customPaperAndDrawingTool.setUpAsPaperPattern(7751960215856872367L, canvas, numberOfPages, page, pageCreationDate, pageUUID, 0, 0, (int) contentView.paperWidth, (int) contentView.paperHeight, contentView.paperScale, contentView.notebookPath, contentView.notebookName, contentView.notebookCreationDate, contentView.notebookUUID, pageKeywords, 0, contentView.patternColor);
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException ignored) {
                            }
                            // wait for the pattern script to finish drawing, aborting it after about 100 rounds
                            waitingLoop = 0;
                            // The draw-event flag stays set until the script finishes drawing, and
                            // the same 2 s limit applies here.
                            while (!javaScriptCanvas.isAborted(7751960215856872367L) && javaScriptCanvas.isDrawEvent(7751960215856872367L)) {
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException ignored) {
                                }
                                waitingLoop++;
                                if (waitingLoop > 100) {
                                    javaScriptCanvas.abortDrawing(7751960215856872367L);
                                    wasAborted = true;
                                }
                            }
                            // An aborted draw leaves a partial recording, so the picture is not
                            // stored.
                            if (javaScriptCanvas.isAborted(7751960215856872367L)) {
                                goAhead = false;
                            }
                        }
                    }
                }
                customPaperPicture.endRecording();
                if (goAhead) {
                    contentView.setCustomPaperPicture(page, customPaperPicture);
                    synchronized (contentView.customPaperPictureNeedsToBeWrittenLock) {
                        try {
                            // Writes only pages in the pending set and then removes the page, so
                            // each page is written once. If the write throws, the removal is
                            // skipped and the page stays queued.
                            if (contentView.customPaperPictureNeedsToBeWritten.contains(page)) {
                                contentView.notebook.writeCustomPaperPictureToBitmapFile(customPaperPicture, page);
                                contentView.customPaperPictureNeedsToBeWritten.remove(page);
                            }
                        } catch (Exception ignored) {
                        } catch (Error ignored) {
                        }
                    }
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // All four conditions must hold, so the toast appears only when the paper pattern is still
        // active and this task's own timeout caused the abort.
        if (contentView.customPaperAndDrawingTool != null
                && (contentView.customPaperOrDrawingTool == NotebookContentView.JavaScriptCanvasMode.PaperPattern)
                && contentView.customPaperAndDrawingTool.isAborted(7751960215856872367L)
                && wasAborted) {
            Snack.makeText(contentView.context, R.string.general_custom_paper_too_long_toast, Snack.Type.Error).show();
        }
        // Redraws on success and also when no re-render was needed.
        if (result) {
            contentView.invalidate();
        }
    }
}
