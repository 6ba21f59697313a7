package com.cydario.lecturenotestrial;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Mirrors a view onto a transparent surface drawn above the window, so content can be redrawn
 * without redrawing the window.
 */
public class SurfaceViewBuffer {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    // The surface view this buffer draws to
    private final SurfaceView surfaceView;

    // The holder for the surface view that allows us to write in the associated surface
    private SurfaceHolder surfaceHolder = null;
    // A mutex for the surfaceHolder object
    private final Object surfaceHolderLock = new Object();

    // Set if we are drawing the surface view or not
    private boolean active = false;

    // Paint objects for clearing and for the background
    private final Paint clearColor = new Paint();
    private final Paint background = new Paint();

    public SurfaceViewBuffer(SurfaceView sv) {
        clearColor.setColor(Color.TRANSPARENT);
        clearColor.setStyle(Paint.Style.FILL);
        clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        background.setStyle(Paint.Style.FILL);

        // Configure the surface
        surfaceView = sv;
        // On top and transparent, so cleared pixels show the window below instead of black.
        surfaceView.setZOrderOnTop(true);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);

        // Event listener
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Drawing after the surface is gone would fail, so draw calls test this field
                // under the same lock.
                synchronized (surfaceHolderLock) {
                    // Set the surfaceHolder object as null
                    surfaceHolder = null;
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Create a holder so this object can write in the surface
                synchronized (surfaceHolderLock) {
                    surfaceHolder = holder;
                }

                // Clear the canvas
                synchronized (surfaceHolderLock) {
                    if (surfaceHolder != null) {
                        Canvas canvas = null;
                        try {
                            canvas = surfaceHolder.lockCanvas();
                            // Clears leftover pixels so a new surface starts fully transparent.
                            canvas.drawPaint(clearColor);
                        } catch (Exception | Error e) {
                            // Something went wrong
                        } finally {
                            if (canvas != null) {
                                try {
                                    surfaceHolder.unlockCanvasAndPost(canvas);
                                } catch (Exception | Error e) {
                                    // Something went wrong
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                // Nothing to do
            }
        });
    }

    /**
     * Set by any draw call even when no surface exists yet, and cleared only by clear().
     */
    public boolean isActive() {
        return active;
    }

    public void draw(View view) {
        int[] viewOrigin = {0, 0};
        // Both positions are window coordinates; their difference places the view at the same spot
        // on the surface. E.g. view at (100, 300) and surface at (0, 200) gives a shift of (100,
        // 100).
        view.getLocationInWindow(viewOrigin);

        int[] surfaceViewOrigin = {0, 0};
        surfaceView.getLocationInWindow(surfaceViewOrigin);

        active = true;
        // Holding the lock across lock and unlock keeps surfaceDestroyed from nulling the holder
        // mid-frame.
        synchronized (surfaceHolderLock) {
            if (surfaceHolder != null) {
                Canvas canvas = null;
                try {
                    // Create the canvas on the surface
                    canvas = surfaceHolder.lockCanvas();
                    // Clear the canvas; basically, this paints with transparency
                    canvas.drawPaint(clearColor);

                    // Translate from window to view coordinates
                    canvas.translate(viewOrigin[0] - surfaceViewOrigin[0], viewOrigin[1] - surfaceViewOrigin[1]);

                    // Paint the view onto the canvas
                    view.draw(canvas);
                } catch (Exception | Error e) {
                    // Something went wrong
                } finally {
                    // Unlock the canvas and post the changes
                    if (canvas != null) {
                        try {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        } catch (Exception | Error e) {
                            // Something went wrong
                        }
                    }
                }
            }
        }
    }

    public void draw(View view, int backgroundColor) {
        int[] viewOrigin = {0, 0};
        view.getLocationInWindow(viewOrigin);

        int[] surfaceViewOrigin = {0, 0};
        surfaceView.getLocationInWindow(surfaceViewOrigin);

        // The mask keeps only the low 28 bits, so the size is never negative.
        int width = view.getWidth() & 0x0FFFFFFF;
        int height = view.getHeight() & 0x0FFFFFFF;

        background.setColor(backgroundColor);

        active = true;
        synchronized (surfaceHolderLock) {
            if (surfaceHolder != null) {
                Canvas canvas = null;
                try {
                    // Create the canvas on the surface
                    canvas = surfaceHolder.lockCanvas();
                    // Clear the canvas; basically, this paints with transparency
                    canvas.drawPaint(clearColor);

                    // Translate from window to view coordinates
                    canvas.translate(viewOrigin[0] - surfaceViewOrigin[0], viewOrigin[1] - surfaceViewOrigin[1]);

                    // The fill sits under the view so transparent parts of the view show the
                    // background color, not the window.
                    canvas.drawRect(0, 0, width, height, background);

                    // Paint the view onto the canvas
                    view.draw(canvas);
                } catch (Exception | Error e) {
                    // Something went wrong
                } finally {
                    // Unlock the canvas and post the changes
                    if (canvas != null) {
                        try {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        } catch (Exception | Error e) {
                            // Something went wrong
                        }
                    }
                }
            }
        }
    }

    public void clear() {
        synchronized (surfaceHolderLock) {
            if (surfaceHolder != null) {
                Canvas canvas = null;
                try {
                    // Create the canvas on the surface
                    canvas = surfaceHolder.lockCanvas();
                    // Clear the canvas; basically, this paints with transparency
                    canvas.drawPaint(clearColor);
                } catch (Exception | Error e) {
                    // Something went wrong
                } finally {
                    // Unlock the canvas and post the changes
                    if (canvas != null) {
                        try {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        } catch (Exception | Error e) {
                            // Something went wrong
                        }
                    }
                }
            }
        }
        // Set even when there was no surface to clear.
        active = false;
    }

}
