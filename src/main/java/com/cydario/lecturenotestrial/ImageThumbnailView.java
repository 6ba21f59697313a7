/*
 * Shows a square thumbnail of an image, given either as a URI string or as a ready bitmap, fitted
 * and centred over a background color, with a gray placeholder until the image is ready. setImage
 * reads the source dimensions and orientation on the calling thread, then decodes a down-sampled
 * copy in an AsyncTask and paints it, rotated, into one reused size-by-size backing bitmap.
 * setImageBitmap paints synchronously into the same buffer. A generation counter shared by these
 * paths and onDraw makes the view ignore results of superseded requests. setSize must be called
 * before the first image is set, and destroy releases the buffer.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

public class ImageThumbnailView extends View {

    /* options */
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    private final Context context;

    /* size */
    private int size;

    /* listeners */
    private OnImageThumbnailChangedListener onImageThumbnailChangedListener = null;
    /**
     * Receives each decoded source bitmap from the background decode, with its orientation in
     * quarter turns; it is called on the worker thread, and the bitmap is recycled right after it
     * returns.
     */
    public interface OnImageThumbnailChangedListener {
        void onImageThumbnailChanged(String imageUri, Bitmap imageBitmap, int orientation);
    }

    private OnStatusChangedListener onStatusChangedListener = null;
    /**
     * Receives false when setImage starts loading a URI, and true when setImage gets a null URI,
     * when setImageBitmap paints, or when a background decode leaves the buffer current.
     */
    public interface OnStatusChangedListener {
        void onStatusChanged(boolean filled);
    }

    /* */
    private long imageUriCounter = 0;
    /**
     * Pixel size of the current source image as displayed, with width and height swapped for
     * quarter-turn orientations; 0 means unknown, and the placeholder then fills the whole view.
     */
    private int imageBitmapWidth = 0;
    private int imageBitmapHeight = 0;
    /**
     * Square buffer of size by size pixels, created on first use and reused for every later image,
     * so a later setSize does not resize it; null before first use, after destroy or after a
     * failed allocation.
     */
    private Bitmap imageBitmap = null;
    /**
     * Generation of the image currently painted into imageBitmap; onDraw shows the buffer only
     * while this equals imageUriCounter, which setImage, setImageBitmap and destroy each
     * increment.
     */
    private long imageCounter = 0;
    /**
     * Set once a pass whose clip covered most of the view has drawn the buffer; cleared whenever a
     * new image is painted in, so onDraw again decides between placeholder and full draw.
     */
    private boolean imageFullDrawn = false;
    private final Rect imageClipRect = new Rect();

    /* */
    private final Rect rect = new Rect();
    private final Paint clearColor = new Paint();
    /**
     * Fills the fitted image rectangle beneath the thumbnail, so transparent source pixels show
     * this color; set through setBackgroundColor.
     */
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundGrayed = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filters when the decoded bitmap is scaled into the buffer and dithers the result.
     */
    private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public ImageThumbnailView(Context context) {
        super(context);
        this.context = context;

        ImageThumbnailViewSetup();
    }

    public ImageThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageThumbnailView);

        ImageThumbnailViewSetup();

        a.recycle();
    }

    public ImageThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageThumbnailView, defStyle, 0);

        ImageThumbnailViewSetup();

        a.recycle();
    }

    private void ImageThumbnailViewSetup() {
        clearColor.setColor(Color.TRANSPARENT);
        clearColor.setStyle(Paint.Style.FILL);
        // CLEAR transfer mode makes drawPaint erase every pixel of the buffer to transparent
        // rather than blending a color over it.
        clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        background.setStyle(Paint.Style.FILL);

        backgroundGrayed.setColor(LectureNotes.getColor(context, R.color.gray));
        backgroundGrayed.setStyle(Paint.Style.FILL);

        highlight.setColor(LectureNotes.getColor_ICSJB_HC(context, R.color.imagethumbnail_highlight, R.color.imagethumbnail_highlight_icsjb, R.color.imagethumbnail_highlight_hc));
        highlight.setStyle(Paint.Style.FILL);
    }

    /**
     * Edge length in pixels of the square buffer and of the decode target; it has to be set before
     * setImage or setImageBitmap first creates the buffer.
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Only changes the paint drawn under the image inside the thumbnail; super is not called, so
     * the view's own background stays as it is.
     */
    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setOnImageThumbnailChangedListener(OnImageThumbnailChangedListener onImageThumbnailChangedListener) {
        this.onImageThumbnailChangedListener = onImageThumbnailChangedListener;
    }

    public void setOnStatusChangedListener(OnStatusChangedListener onStatusChangedListener) {
        this.onStatusChangedListener = onStatusChangedListener;
    }

    /**
     * For a URI, reads dimensions and orientation now and decodes and paints the pixels in a
     * background task; for null, only starts a new generation so onDraw shows the placeholder. A
     * failure at any step leaves the placeholder in place.
     */
    public void setImage(String imageUriString) {
        // Reset so the placeholder covers the whole view until the new dimensions are known.
        imageBitmapWidth = 0;
        imageBitmapHeight = 0;

        // New generation: a task started by an earlier call sees the mismatch and drops its
        // result, and onDraw stops showing the old buffer contents.
        imageUriCounter++;

        // An allocation failure leaves the buffer null, which keeps onDraw on the placeholder
        // path.
        if (imageBitmap == null) {
            try {
                imageBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                imageBitmap = null;
            }
        }

        if (onStatusChangedListener != null) {
            onStatusChangedListener.onStatusChanged(imageUriString == null);
        }

        invalidate();

        if (imageUriString != null) {

            Uri imageUri = Uri.parse(imageUriString);

            // Quarter turns from ImageTools (0, 1, 2 or -1), later passed to Canvas.rotate.
            final int orientation = ImageTools.getOrientation(context, imageUri);

            /* get image bitmap dimensions only (without loading) */
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Only the header is parsed, filling outWidth and outHeight without allocating pixels.
            bmOptions.inJustDecodeBounds = true;
            int savePixels = -1;
            try {
                InputStream is = context.getContentResolver().openInputStream(imageUri);
                BitmapFactory.decodeStream(is, null, bmOptions);
                is.close();
                // A quarter turn swaps the axes, so a 3000x2000 file with orientation 1 is
                // recorded as 2000 wide and 3000 tall, matching how it is displayed.
                if (orientation == 1 || orientation == -1) {
                    imageBitmapWidth = bmOptions.outHeight;
                    imageBitmapHeight = bmOptions.outWidth;
                } else {
                    imageBitmapWidth = bmOptions.outWidth;
                    imageBitmapHeight = bmOptions.outHeight;
                }
                // Longest edge; it stays -1 when opening or parsing fails, which skips the decode
                // entirely.
                savePixels = Math.max(imageBitmapWidth, imageBitmapHeight);
            } catch (Exception | Error e) {
            }

            if (savePixels > 0) {

                // Redraw so the placeholder takes the new aspect ratio.
                invalidate();

                /* determine sample size to open only needed bitmap size */
                int sampleSize = 1;
                // Halving the ratio until it is at most 2 picks the largest power-of-two sample
                // that keeps the decoded longest edge at least about size. Example: 4000 pixels
                // for size 256 gives 15.6, 7.8, 3.9, 1.95 and sampleSize 8, so the decode is about
                // 500 pixels long. A size of 0 gives sample 1.
                float saveSampleSize = size > 0 ? (float) savePixels / (float) size : 1.0f;
                while (saveSampleSize > 2.0f) {
                    saveSampleSize /= 2.0f;
                    sampleSize *= 2;
                }
                final int sampleSizeKeep = sampleSize;

                // Decodes and paints off the UI thread; doInBackground touches the shared buffer
                // only while holding the view's monitor, the same lock setImageBitmap and destroy
                // take, and onPostExecute reports and redraws on the UI thread.
                class ReadImageBitmap extends AsyncTask<Long, Void, Boolean> {

                    @Override
                    public Boolean doInBackground(Long... params) {

                        final long imageUriCounterKeep = params[0];

                        // Quick exit when a newer request already replaced this one; true here
                        // only means nothing went wrong.
                        if (imageUriCounterKeep != imageUriCounter) {
                            return true; // success, because new image is already available
                        }

                        /* Read Bitmap with a sample size */
                        Bitmap bitmap = null;

                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        // A mutable ARGB_8888 decode at the chosen sample size keeps the copy near
                        // the thumbnail size.
                        bmOptions.inMutable = true;
                        bmOptions.inSampleSize = sampleSizeKeep;
                        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try {
                            InputStream is = context.getContentResolver().openInputStream(imageUri);
                            bitmap = BitmapFactory.decodeStream(is, null, bmOptions);
                            is.close();
                            // An empty decode is treated as a failure, like a null result.
                            if (bitmap != null && (bitmap.getWidth() == 0 || bitmap.getHeight() == 0)) {
                                if (!bitmap.isRecycled()) bitmap.recycle();
                                bitmap = null;
                            }
                        } catch (Exception | Error e) {
                            bitmap = null;
                        }

                        if (bitmap == null) {
                            // onPostExecute still runs after false, and redraws only if the buffer
                            // matches the current generation.
                            return false; // error
                        }

                        if (onImageThumbnailChangedListener != null) {
                            // Called before the generation check, so the listener also sees
                            // decodes that the view itself then discards.
                            onImageThumbnailChangedListener.onImageThumbnailChanged(imageUri.toString(), bitmap, orientation);
                        }

                        /* If image counter is still valid and imageBitmap is not recycled,
                        * draw the resized bitmap to imageBitmap. */
                        synchronized (ImageThumbnailView.this) {
                        // Checked under the lock that setImageBitmap and destroy hold while they
                        // bump the counter or recycle the buffer, so this painting cannot overlap
                        // either of them.
                        if (imageUriCounterKeep == imageUriCounter && imageBitmap != null && !imageBitmap.isRecycled()) {

                            try {

                                Canvas canvas = new Canvas(imageBitmap);

                                /* Clear to transparent */
                                canvas.drawPaint(clearColor);

                                // Fitted rectangle in the unrotated buffer; the rotation below is
                                // applied before it is drawn.
                                Rect rect = new Rect();

                                // Fits the decoded bitmap inside the square: the longer side spans
                                // size and the shorter one is scaled and centred. Example: 400x300
                                // into size 200 gives h=150, t=25 and rect (0,25,200,175).
                                if (orientation != 1 && orientation != -1) {
                                    /* solid color under padding */
                                    if (bitmap.getWidth() < bitmap.getHeight()) {
                                        int w = (int) ((float) bitmap.getWidth() * (float) size / (float) bitmap.getHeight());
                                        int l = (size - w) / 2;
                                        rect.set(l, 0, l + w, size);
                                    } else {
                                        int h = (int) ((float) bitmap.getHeight() * (float) size / (float) bitmap.getWidth());
                                        int t = (size - h) / 2;
                                        rect.set(0, t, size, t + h);
                                    }
                                    // Rotating about the buffer centre by the quarter turns turns
                                    // the fitted rectangle in place; with orientation 1 the
                                    // 400x300 example above appears 150 wide and 200 tall.
                                    canvas.translate((float) size / 2.0f, (float) size / 2.0f);
                                    canvas.rotate(90.0f * orientation);
                                    canvas.translate(-(float) size / 2.0f, -(float) size / 2.0f);
                                    canvas.drawRect(rect, background);
                                    canvas.drawBitmap(bitmap, null, rect, bitmapFilterDither);
                                } else {
                                    // Same fit for quarter-turn orientations; the rotation that
                                    // follows changes how the result lies in the square.
                                    if (bitmap.getHeight() < bitmap.getWidth()) {
                                        int h = (int) ((float) bitmap.getHeight() * (float) size / (float) bitmap.getWidth());
                                        int t = (size - h) / 2;
                                        rect.set(0, t, size, t + h);
                                    } else {
                                        int w = (int) ((float) bitmap.getWidth() * (float) size / (float) bitmap.getHeight());
                                        int l = (size - w) / 2;
                                        rect.set(l, 0, l + w, size);
                                    }
                                    canvas.translate((float) size / 2.0f, (float) size / 2.0f);
                                    canvas.rotate(90.0f * orientation);
                                    canvas.translate(-(float) size / 2.0f, -(float) size / 2.0f);
                                    canvas.drawRect(rect, background);
                                    canvas.drawBitmap(bitmap, null, rect, bitmapFilterDither);
                                }

                                // Record which generation the buffer now holds and make onDraw
                                // reconsider whether a full draw is needed.
                                imageFullDrawn = false;
                                imageCounter = imageUriCounterKeep;

                            } catch (Exception | Error e) {
                            }
                        }
                        }

                        // The decoded copy is only needed until it has been painted into the
                        // buffer.
                        bitmap.recycle();

                        return true; // success
                    }

                    @Override
                    public void onPostExecute(final Boolean success) {
                        // Reports and redraws only if the buffer holds the current generation, so
                        // results of superseded requests stay silent.
                        if (imageBitmap != null && !imageBitmap.isRecycled() && imageCounter == imageUriCounter) {
                            if (onStatusChangedListener != null) {
                                onStatusChangedListener.onStatusChanged(true);
                            }
                            invalidate();
                        }
                    }
                }

                /* execute */
                ReadImageBitmap readImageBitmap = new ReadImageBitmap();
                // Passes the generation of this call so the task can tell when it has been
                // superseded.
                readImageBitmap.execute(imageUriCounter);
            }
        }
    }

    /**
     * Paints the given bitmap, fitted and centred but not rotated, into the buffer on the calling
     * thread, or a gray fill for a null or recycled bitmap. It then reports true to a status
     * listener and redraws; the source bitmap is only read, not kept.
     */
    public void setImageBitmap(Bitmap bitmap) {
        // Unknown dimensions make any placeholder cover the whole view.
        imageBitmapWidth = 0;
        imageBitmapHeight = 0;

        // Holding the view's monitor keeps a background task from setImage from painting into the
        // buffer at the same time.
        synchronized (this) {
        imageUriCounter++;

        if (imageBitmap == null) {
            try {
                imageBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                imageBitmap = null;
            }
        }

        if (imageBitmap != null) {
            try {
                Canvas canvas = new Canvas(imageBitmap);

                /* Clear to transparent */
                canvas.drawPaint(clearColor);

                if (bitmap != null && !bitmap.isRecycled()) {

                    Rect rect = new Rect();
                    // Example: a 100x400 bitmap into size 200 gives w=50, l=75 and rect
                    // (75,0,125,200).
                    if (bitmap.getWidth() < bitmap.getHeight()) {
                        int w = (int) ((float) bitmap.getWidth() * (float) size / (float) bitmap.getHeight());
                        int l = (size - w) / 2;
                        rect.set(l, 0, l + w, size);
                    } else {
                        int h = (int) ((float) bitmap.getHeight() * (float) size / (float) bitmap.getWidth());
                        int t = (size - h) / 2;
                        rect.set(0, t, size, t + h);
                    }
                    canvas.drawRect(rect, background);

                    if (!bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, null, rect, bitmapFilterDither);
                    } else {
                        canvas.drawPaint(backgroundGrayed);
                    }

                } else {
                    canvas.drawPaint(backgroundGrayed);
                }

                imageFullDrawn = false;
                // Marks the buffer as current, so onDraw shows it on the next pass.
                imageCounter = imageUriCounter;

            } catch (Exception | Error e) {
            }
        }
        }

        if (onStatusChangedListener != null) {
            onStatusChangedListener.onStatusChanged(true);
        }

        invalidate();
    }

    /**
     * Releases the buffer; bumping the counter under the view's lock makes running decode tasks
     * skip painting, and a later setImage or setImageBitmap creates a new buffer.
     */
    public void destroy() {
        imageBitmapWidth = 0;
        imageBitmapHeight = 0;

        synchronized (this) {
        imageUriCounter++;

        try {
            if (imageBitmap != null && !imageBitmap.isRecycled()) {
                imageBitmap.recycle();
            }
        } catch (Exception | Error e) {
        }
        imageBitmap = null;
        }
    }

    /**
     * Draws the buffer scaled to the whole view while it holds the current generation, otherwise a
     * gray rectangle with the image's aspect ratio. Before the first full draw of a new image, a
     * pass whose clip covers only part of the view draws the placeholder and requests another
     * pass, while a pass with no clip bounds or a wide enough clip draws the buffer and sets
     * imageFullDrawn.
     */
    @Override
    public void onDraw(Canvas canvas) {

        /* get view bounds */
        final int w = getWidth() & 0xfffffff;
        // Both sizes keep only their low 28 bits, so they are never negative.
        final int h = getHeight() & 0xfffffff;

        if (imageCounter == imageUriCounter && imageBitmap != null && !imageBitmap.isRecycled()) {

            /* update full draw required */
            boolean fullDrawRequired = false;
            // A full draw is needed when no clip is reported or the clip reaches past the middle
            // 80% on either axis. Example: for a 100-pixel-wide view a clip from 5 to 95
            // qualifies, one from 20 to 95 does not.
            if (!imageFullDrawn) {
                if (!canvas.getClipBounds(imageClipRect) || ((imageClipRect.left < w / 10 && imageClipRect.right > 9 * w / 10) || (imageClipRect.top < h / 10 && imageClipRect.bottom > 9 * h / 10))) {
                    fullDrawRequired = true;
                }
            }

            /* placeholder drawing (when full draw is not forced) */
            if (!imageFullDrawn && !fullDrawRequired) {

                // Fits the image's aspect ratio into the view; example: a 2000x3000 image in a
                // 100x120 view gives width 80 and left 10.
                if (imageBitmapWidth > 0 && imageBitmapHeight > 0) {
                    if (imageBitmapWidth < imageBitmapHeight) {
                        int viewImageW = (int) ((float) imageBitmapWidth * (float) h / (float) imageBitmapHeight);
                        int viewImageL = (w - viewImageW) / 2;
                        rect.set(viewImageL, 0, viewImageL + viewImageW, h);
                    } else {
                        int viewImageH = (int) ((float) imageBitmapHeight * (float) w / (float) imageBitmapWidth);
                        int viewImageT = (h - viewImageH) / 2;
                        rect.set(0, viewImageT, w, viewImageT + viewImageH);
                    }
                } else {
                    rect.set(0, 0, w, h);
                }

                /* solid color under padding */
                canvas.drawRect(rect, backgroundGrayed);

                // Requests another pass so the buffer can be drawn when the next clip covers
                // enough of the view.
                invalidate();


            /* full imageCanvas draw */
            } else {
                try {
                    // rect stays the whole view here, which is also the area the pressed highlight
                    // then covers.
                    rect.set(0, 0, w, h);
                    canvas.drawBitmap(imageBitmap, null, rect, null);

                    if (fullDrawRequired) {
                        imageFullDrawn = true;
                    }

                } catch (Exception e) {

                    /* solid color under padding */
                    if (imageBitmapWidth > 0 && imageBitmapHeight > 0) {
                        // Drawing the buffer failed, so fall back to the same fitted gray
                        // rectangle as the placeholder.
                        if (imageBitmapWidth < imageBitmapHeight) {
                            int viewImageW = (int) ((float) imageBitmapWidth * (float) h / (float) imageBitmapHeight);
                            int viewImageL = (w - viewImageW) / 2;
                            rect.set(viewImageL, 0, viewImageL + viewImageW, h);
                        } else {
                            int viewImageH = (int) ((float) imageBitmapHeight * (float) w / (float) imageBitmapWidth);
                            int viewImageT = (h - viewImageH) / 2;
                            rect.set(0, viewImageT, w, viewImageT + viewImageH);
                        }
                    } else {
                        rect.set(0, 0, w, h);
                    }
                    canvas.drawRect(rect, backgroundGrayed);

                } catch (Error e) {

                    /* solid color under padding */
                    if (imageBitmapWidth > 0 && imageBitmapHeight > 0) {
                        if (imageBitmapWidth < imageBitmapHeight) {
                            int viewImageW = (int) ((float) imageBitmapWidth * (float) h / (float) imageBitmapHeight);
                            int viewImageL = (w - viewImageW) / 2;
                            rect.set(viewImageL, 0, viewImageL + viewImageW, h);
                        } else {
                            int viewImageH = (int) ((float) imageBitmapHeight * (float) w / (float) imageBitmapWidth);
                            int viewImageT = (h - viewImageH) / 2;
                            rect.set(0, viewImageT, w, viewImageT + viewImageH);
                        }
                    } else {
                        rect.set(0, 0, w, h);
                    }
                    canvas.drawRect(rect, backgroundGrayed);
                }
            }

        /* solid gray overlay color under padding */
        } else {
            // No current buffer: the gray rectangle takes the image's shape once its dimensions
            // are known and fills the view until then.
            if (imageBitmapWidth > 0 && imageBitmapHeight > 0) {
                if (imageBitmapWidth < imageBitmapHeight) {
                    int viewImageW = (int) ((float) imageBitmapWidth * (float) h / (float) imageBitmapHeight);
                    int viewImageL = (w - viewImageW) / 2;
                    rect.set(viewImageL, 0, viewImageL + viewImageW, h);
                } else {
                    int viewImageH = (int) ((float) imageBitmapHeight * (float) w / (float) imageBitmapWidth);
                    int viewImageT = (h - viewImageH) / 2;
                    rect.set(0, viewImageT, w, viewImageT + viewImageH);
                }
            } else {
                rect.set(0, 0, w, h);
            }
            canvas.drawRect(rect, backgroundGrayed);
        }

        /* highlight overlay color */
        if (isPressed()) {
            // The pressed tint covers whichever rectangle was drawn last, the fitted placeholder
            // or the full view.
            canvas.drawRect(rect, highlight);
        }
    }
}
