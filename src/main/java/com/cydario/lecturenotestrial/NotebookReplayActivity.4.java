package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import java.io.File;
import java.util.ArrayList;

public class NotebookReplayActivity extends Activity
        implements NotebookContentView.OnPreDrawListener,
        NotebookContentView.OnPageOrLayerInFocusOrTextLayerChangedListener,
        RecordingAdapter.OnAcceptEventTalker,
        RecordingAdapter.OnStatusChangedListener, RecordingAdapter.OnClickListener,
        RecordingAdapter.OnLongClickListener, Recording.OnCompletionListener {

    // app stuff
    private String path = "";
    private final ArrayList<Recording> notebookRecordings = new ArrayList<>();
    private String name = "Notebook";
    private Notebook notebook = null;
    private float actionBarHeight = 0f;
    private float screenContentOffsetXDownEvent = 0f;
    private float screenContentOffsetYDownEvent = 0f;
    private boolean screenContentOffsetDownEventValid = false;
    private boolean keepZoomActive = false;
    private float keepZoomActiveOldZoom = 1f; // zoom restored on pause while zoom is kept active
    private boolean permanentlyDisplayScrollBars = false;   // scroll bars are not hidden on pause if set
    private long scrollEffectCounter = 0; // invalidates pending scroll effect tasks
    private long overScrollEffectCounter = 0; // invalidates pending over scroll effect tasks
    private long zoomEffectCounter = 0; // invalidates pending zoom effect tasks
    private boolean acceptMotionSelectedAndKeyEvents = false;
    private boolean trashMode = false;
    private boolean shareMode = false;
    private boolean searchMode = false;
    private boolean autoScroll = true;

    // recordings elements
    private boolean combineRecordings = false;

    // surface view stuff
    private NotebookContentView notebookContentView = null;
    private SurfaceView surfaceView = null;
    private boolean drawOnSurfaceView = true; // if true, onPause draws on the surface view in multi-window mode instead of clearing it
    private long surfaceViewCounter = 0;

    // layout fraction
    private float layoutFraction = 0.5f;

    // remote control velocity tracker
    private VelocityTracker velocityTracker = null;

    // shown popups, dismissed when the activity is paused
    private Communication communicationShown = null;
    private PopupMenu popupMenuShown = null;
    private PopupWindow popupWindowShown = null;
    private PopupWindow launcherPopupWindow = null;

    // whether onPause stores the settings
    private boolean writeSettingsOnPause = true;

    // auto over scroll
    private Flinger flinger = null;
    private BackSpringer backSpringer = null;

    // life cycle ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 the surface view may still show stale content when the activity becomes
        // visible again, so it is cleared first.
        if (Build.VERSION.SDK_INT >= 24) {
            // clear surface view
            surfaceViewCounter = surfaceViewCounter + 1;
            notebookContentView.clearSurfaceView();
            // On API 26 and above the surface view stays hidden for 500 ms after start.
            if (Build.VERSION.SDK_INT >= 26) {
                // hide the surface view briefly and make it visible again after 500 ms
                surfaceView.setVisibility(View.INVISIBLE);
                surfaceView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        surfaceView.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onPause() {
        acceptMotionSelectedAndKeyEvents = false;

        notebookContentView.disableRemoteControl();

        // Only clear or redraw the surface view when the activity stays alive (API 24+), where it
        // may still be seen in multi-window mode; when finishing the view is closed below anyway.
        if (Build.VERSION.SDK_INT >= 24 && !isFinishing()) {
            // Bumping the counter invalidates pending surface view tasks so they do not draw over
            // what is set here.
            surfaceViewCounter = surfaceViewCounter + 1;
            if (drawOnSurfaceView && isInMultiWindowMode() && notebookContentView.isReady()) {
                // in multi-window mode draw the notebook on the surface view right away instead of clearing it
                if (flinger != null && !flinger.isFinished()) {
                    flinger.forceFinished();
                }
                scrollEffectCounter = scrollEffectCounter + 1;
                notebookContentView.hidePageInFocus();
                if (!permanentlyDisplayScrollBars) {
                    notebookContentView.setScrollBars(0f);
                }
                zoomEffectCounter = zoomEffectCounter + 1;
                notebookContentView.hideZoomLevel();
                if (backSpringer != null && !backSpringer.isFinished()) {
                    backSpringer.forceFinished();
                }
                overScrollEffectCounter = overScrollEffectCounter + 1;
                notebookContentView.setOverScrollStrength(0f);
                notebookContentView.setOverScrollStrengthPrime(0f);
                notebookContentView.drawOnSurfaceView();
            } else {
                notebookContentView.clearSurfaceView();
            }
        }

        // Reset after each pause, so clearing instead of drawing in multi-window mode lasts for
        // one pause only.
        drawOnSurfaceView = true;

        notebookContentView.drawView(false);

        super.onPause();

        Snack.cancel(Snack.Type.Info);
        if (communicationShown != null) {
            communicationShown.dismiss();
            communicationShown = null;
        }
        // The launcher popup window is left shown on pause; only other popup windows are
        // dismissed, and errors from dismissing an already detached window are ignored.
        if (popupWindowShown != null && popupWindowShown != launcherPopupWindow) {
            try {
                popupWindowShown.dismiss();
            } catch (Exception ignored) {
            } catch (Error ignored) {
            }
            popupWindowShown = null;
        }

        // -1 marks "no open recording" and "no position" in the stored settings; if several
        // recordings are open, the last one in the list wins.
        int currentNumber = -1;
        int currentPosition = -1;
        boolean currentIsPaused = false;
        for (Recording recording : notebookRecordings) {
            if (recording.isOpen()) {
                currentNumber = recording.getNumber();
                // Position and paused state are read before the pause below, so a playing
                // recording is stored as not paused and can resume.
                currentPosition = recording.isActive() ? recording.getCurrentPosition() : -1;
                currentIsPaused = recording.isActive() && recording.isPaused();
            }
            // Every playing recording is paused, not only the open one.
            if (recording.isActive() && !recording.isPaused()) {
                recording.pause();
            }
        }

        SharedPreferences settings = getSharedPreferences("LectureNotes", 0);
        SharedPreferences.Editor editor = settings.edit();
        // The editor is shared by all writes below; each commit writes synchronously before the
        // activity may be killed.
        if (writeSettingsOnPause) {
            editor
                    .putInt("NotebookReplay:openNumber", currentNumber)
                    .putInt("NotebookReplay:openPosition", currentPosition)
                    .putBoolean("NotebookReplay:openIsPaused", currentIsPaused)
                    .putBoolean("NotebookReplay:trashMode", trashMode)
                    .putBoolean("NotebookReplay:shareMode", shareMode)
                    .putBoolean("NotebookReplay:searchMode", searchMode)
                    .putBoolean("NotebookReplay:autoScroll", autoScroll)
                    .putBoolean("NotebookReplay:combineRecordings", combineRecordings)
                    .commit();
        }

        if (flinger != null && !flinger.isFinished()) {
            flinger.forceFinished();
        }
        if (backSpringer != null && !backSpringer.isFinished()) {
            // Unlike the multi-window path above, the back springer is also reset, so the next
            // resume starts without over scroll.
            backSpringer.forceFinishedAndReset();
        }
        // Invalidates every pending effect task, as the content view is closed below.
        scrollEffectCounter = scrollEffectCounter + 1;
        overScrollEffectCounter = overScrollEffectCounter + 1;
        zoomEffectCounter = zoomEffectCounter + 1;

        // With zoom kept active, the plain width or height fit with its old zoom is restored only
        // if the zoom is still 1; a zoom changed in the meantime is kept.
        if (keepZoomActive && notebook != null) {
            // restore the previous paper fit and zoom
            switch (notebook.getPaperFit()) {
                case WidthZoom:
                    if (notebook.getPaperZoom() == 1f) {
                        notebook.setPaperFit(Notebook.PaperFit.Width);
                        notebook.setPaperZoom(keepZoomActiveOldZoom);
                    }
                    break;
                case HeightZoom:
                    if (notebook.getPaperZoom() == 1f) {
                        notebook.setPaperFit(Notebook.PaperFit.Height);
                        notebook.setPaperZoom(keepZoomActiveOldZoom);
                    }
                    break;
            }
        }

        if (writeSettingsOnPause) {
            float offsetX = notebookContentView.getOffsetX();
            float offsetY = notebookContentView.getOffsetY();
            // A zero offset is not written, so the last stored nonzero offset stays in the
            // settings.
            if (offsetX != 0f || offsetY != 0f) {
                editor.putFloat("NotebookReplay:offsetX", offsetX).putFloat("NotebookReplay:offsetY", offsetY).commit();
            }
            if (notebook != null) {
                // The offset is set on the notebook even when it is zero.
                notebook.setOffset(offsetX, offsetY);
                notebook.setDisplayedLayers(notebookContentView.getDisplayedLayers());
                notebook.setDisplayTextLayer(notebookContentView.getDisplayTextLayer());
                notebook.writeXMLFileIfNecessary();
            }
            editor
                    .putFloat("NotebookReplay:layoutFraction", layoutFraction)
                    .putString("NotebooksBoard:justClosed", path.isEmpty() ? name : path + File.separator + name)
                    .commit();
        }

        // Listeners are removed before close, so they get no callbacks while or after the view
        // shuts down.
        notebookContentView.setOnPreDrawListener(null);
        notebookContentView.setOnPostDrawListener(null);
        notebookContentView.setOnPageOrLayerInFocusOrTextLayerChangedListener(null);
        notebookContentView.close(isFinishing());

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }

        // Marks the notebook as unloaded; code that runs later, such as the delayed task in
        // onConfigurationChanged, checks for null.
        notebook = null;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can arrive before the content view is set up; then there is
        // nothing to redraw.
        if (notebookContentView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            surfaceViewCounter = surfaceViewCounter + 1;
            notebookContentView.clearSurfaceView();
        }
        notebookContentView.drawView(false);
        // Remote control might be enabled and would not be disabled otherwise; it is turned on
        // again below only with auto scroll.
        notebookContentView.disableRemoteControl(); // might be enabled and would not be disabled
        actionBarHeight = 0f; // after orientation change
        screenContentOffsetYDownEvent = 0f; // after orientation change
        screenContentOffsetXDownEvent = 0f; // after orientation change
        screenContentOffsetDownEventValid = false; // after orientation change
        float offsetX = notebookContentView.getOffsetX();
        float offsetY = notebookContentView.getOffsetY();
        // Stored like in onPause so the offset survives the reset below.
        if (offsetX != 0f || offsetY != 0f) {
            getSharedPreferences("LectureNotes", 0).edit()
                    .putFloat("NotebookReplay:offsetX", offsetX)
                    .putFloat("NotebookReplay:offsetY", offsetY)
                    .commit();
        }
        // The reset is followed by re-attaching the pre-draw listener and a full redraw.
        notebookContentView.reset(); // after orientation change
        notebookContentView.setOnPreDrawListener(NotebookReplayActivity.this);
        notebookContentView.drawView(true);
        notebookContentView.refresh();
        // Runs 500 ms later, after the new layout has settled; the counter increments supersede
        // older fade tasks.
        notebookContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // after orientation change make the scroll bars (short) visible
                if (notebook != null) {
                    // notebook is loaded: display scroll bars, page in focus and zoom level, then fade them out
                    scrollEffectCounter++;
                    notebookContentView.showPageInFocus();
                    notebookContentView.setScrollBars(1f);
                    fadeOutPageInFocusAndScrollBarsDelayed();
                    zoomEffectCounter++;
                    notebookContentView.showZoomLevel();
                    fadeOutZoomLevel();
                } else {
                    scrollEffectCounter++;
                    notebookContentView.hidePageInFocus();
                    notebookContentView.setScrollBars(0f);
                    zoomEffectCounter++;
                    notebookContentView.hideZoomLevel();
                }
                notebookContentView.refresh();
            }
        }, 500);
        if (autoScroll) {
            notebookContentView.enableRemoteControl();
        }
        // A local copy is taken because the field is reassigned while the menu is shown again.
        PopupMenu popupMenuShown = this.popupMenuShown;
        if (popupMenuShown != null) {
            try {
                popupMenuShown.dismiss();
                // keep the menu registered as shown while it is shown again
                this.popupMenuShown = popupMenuShown;
                popupMenuShown.show();
            } catch (Exception ignored) {
                // If showing again fails, the menu no longer counts as shown, so onPause does not
                // handle it.
                this.popupMenuShown = null;
            } catch (Error ignored) {
                this.popupMenuShown = null;
            }
        }
    }
}
