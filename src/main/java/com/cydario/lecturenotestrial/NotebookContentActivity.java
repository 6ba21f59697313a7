package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The notebook screen: shows the pages of the notebook named by NotebookContent:path/name and lets
 * the user write on them with the pencil, erase, select, point, scroll and zoom, and type in the
 * text layer. What is written goes into the page's layer files through Notebook.
 */
public class NotebookContentActivity extends Activity implements NotebookContentView.OnPreDrawListener,
        NotebookContentView.OnPostDrawListener, NotebookContentView.OnPageOrLayerInFocusOrTextLayerChangedListener {

    /**
     * Input modes, numbered 0 to 5 in this order by LectureNotesPrefs.get/setInitialMode.
     */
    public enum Mode { Pencil, Eraser, Cutter, Hand, Keyboard, Pointer }

    /**
     * FocusExact keeps the offset as it was set; FocusOnPage moves back to the page in focus.
     */
    public enum FocusMode { FocusExact, FocusOnPage }

    private static final String TAG = "LectureNotes";

    // files this screen writes into the app directory
    private static final String sharePageFilename = "page.png";
    private static final String sharePageJPEGFilename = "page.jpg";
    private static final String shareLayerFilename = "layer.png";
    private static final String shareSelectionFilename = "selection.png";
    private static final String photoFilename = "photo.jpg";
    public static final String[] blockedFilenames = new String[] {
            "^page\\.png$", "^page\\.jpg$", "^layer\\.png$", "^selection\\.png$", "^photo\\.jpg$"
    };

    private static final int REQUEST_PICK_PDF = 5;
    private static final int REQUEST_RENDER_PDF_EXTERNAL = 6;
    private static final int REQUEST_RENDER_PDF = 7;
    private static final int REQUEST_PHOTO = 8;
    private static final int REQUEST_EXPORT_PDF = 9;
    private static final int REQUEST_COUNT_PDF_PAGES = 10;

    String path = "";
    String name = "Notebook";
    Notebook notebook = null;
    NotebookContentView notebookContentView = null;
    private TextEditor textEditor = null;
    private SurfaceView surfaceView = null;

    int dialogSize = 0;
    float screenDensityScale = 1.0f;
    final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    Communication communicationShown = null;
    Advancement advancement = null;
    volatile boolean addDeleteMoveOrAddRemoveExchangeMergeRunning = false;

    Mode mode = Mode.Pencil;
    FocusMode focusMode = FocusMode.FocusExact;
    long scrollEffectCounter = 0;
    private long zoomEffectCounter = 0;

    boolean notebookVideoActive = false;
    boolean notebookPresentationActive = false;
    boolean renderPagesAShMem = false;
    boolean renderPagesAShMemAvailable = false;
    boolean countRenderPagesViaFileProvider = false;
    boolean drawOnSurfaceView = true;

    // a layer to take and layers to display for a while, 0 if none
    int customLayerInFocus = 0;
    int customDisplayedLayers = 0;

    boolean customMenuItemsSet = false;
    MenuItem layerWorkOnLayer1Item = null, layerWorkOnLayer2Item = null, layerWorkOnLayer3Item = null;
    MenuItem layerDisplayLayer1Item = null, layerDisplayLayer2Item = null, layerDisplayLayer3Item = null;
    private Menu menu = null;
    private MenuItem layerItem = null, undoItem = null, redoItem = null, zoomedItem = null;

    private boolean useDarkTheme = false;
    private String initialTitle = "";
    private boolean writeSettingsOnPause = true;
    private boolean acceptEvents = false;
    private boolean permanentlyDisplayScrollBars = false;
    private boolean disableScrollAndZoom = false;
    private float minZoom = 0.25f, maxZoom = 10.0f;

    private int pencilColor = Color.BLACK;
    private float pencilWidthFactor = 2.0f;

    // the notebook's page in focus when it was opened
    private int pageInFocusOnOpening = 1;

    // the page whose text layer the text editor shows, 0 if none
    private int textEditorPage = 0;

    // the recording that LectureRecordings makes while the user writes, null if none
    private Recording recording = null;

    // the companions' services, bound while video recording or the presentation is on, else null
    private CompanionConnection videoConnection = null, presentationConnection = null;

    // a picture that came back from the camera or the PDF renderer, drawn in at the next resume
    private Uri pendingImageUri = null;
    private int pendingImageLayer = 0;

    // the pages that PDFView counted in the PDF to import, for the page dialog at the next resume; -1 if none
    private int pendingPDFPages = -1;

    private enum Gesture { None, Stroke, Selection, Pointer, ScrollOrZoom }
    private Gesture gesture = Gesture.None;
    private float gestureContentX, gestureContentY, gestureDistance, gestureZoom;
    private int gesturePointers = 0;
    private final int[] contentLocation = new int[2];

    // life cycle ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
        if (useDarkTheme)
            setTheme(R.style.Theme_Holo_Dark_Black);
        dialogSize = LectureNotesPrefs.getDialogSize(this);
        try {
            switch (dialogSize) {
                case 1: setContentView(R.layout.notebookcontent_small1layout); break;
                case 2: setContentView(R.layout.notebookcontent_small2layout); break;
                default: setContentView(R.layout.notebookcontent_layout); break;
            }
        } catch (InflateException e) {
            cannotInflate();
            return;
        } catch (Exception | Error e) {
            cannotInflate();
            return;
        }
        initialTitle = getTitle().toString();
        notebookContentView = (NotebookContentView) findViewById(R.id.notebookcontent_notebook_content_view);
        textEditor = (TextEditor) findViewById(R.id.notebookcontent_text_editor);
        surfaceView = (SurfaceView) findViewById(R.id.notebookcontent_surface_view);
        notebookContentView.setSurfaceViewForReplay(surfaceView);
        textEditor.setNotebookContentView(notebookContentView);
        mode = LectureNotesPrefs.getInitialMode(this);
        SharedPreferences preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        pencilColor = preferences.getInt("NotebookContent:pencilColor", pencilColor);
        pencilWidthFactor = preferences.getFloat("NotebookContent:pencilWidth", pencilWidthFactor);
        if (Build.VERSION.SDK_INT >= 14)
            getActionBar().setHomeButtonEnabled(true);
    }

    private void cannotInflate() {
        try {
            Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        } catch (Exception | Error e) {
            // nothing more to do
        }
        writeSettingsOnPause = false;
        finish();
    }

    @Override
    public void onResume() {
        acceptEvents = false;
        super.onResume();
        if (notebookContentView == null)
            return;
        setOrientation();
        SharedPreferences preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        path = preferences.getString("NotebookContent:path", path);
        name = preferences.getString("NotebookContent:name", name);
        notebook = new Notebook(this, path, name);
        if (notebook.getPaperWidth() == 0 || notebook.getPaperHeight() == 0) {
            Snack.makeText(this, R.string.general_cannot_open_notebook_toast, Snack.Type.Error).show();
            notebook = null;
            writeSettingsOnPause = false;
            finish();
            return;
        }
        writeSettingsOnPause = true;
        String title = LectureNotesPrefs.getHideAppName(this) ? initialTitle.replace("LectureNotes \u2014 ", "") : initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)");
        setTitle(title + getString(R.string.general_leftquote) + (LectureNotesPrefs.getHideFolderPath(this) || path.isEmpty() ? name : path + File.separator + name) + getString(R.string.general_rightquote));
        if (LectureNotesPrefs.getKeepScreenOn(this))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        screenDensityScale = getResources().getDisplayMetrics().density;
        minZoom = LectureNotesPrefs.getMinZoom(this);
        maxZoom = LectureNotesPrefs.getMaxZoom(this);
        permanentlyDisplayScrollBars = LectureNotesPrefs.getPermanentlyDisplayScrollBars(this);
        renderPagesAShMemAvailable = Extensions.PDFView.isAShMemAvailable(this);
        renderPagesAShMem = renderPagesAShMemAvailable && LectureNotesPrefs.getImportPDFAShMem(this);
        countRenderPagesViaFileProvider = Extensions.PDFView.canHandleContentUri(this);
        notebookVideoActive = preferences.getBoolean("NotebookContent:videoActive", false) && VideoStatusReceiver.isRunning(this, true)
                && (videoConnection = bindCompanion(true)) != null;
        notebookPresentationActive = preferences.getBoolean("NotebookContent:presentationActive", false) && PresentationStatusReceiver.isRunning(this, true)
                && (presentationConnection = bindCompanion(false)) != null;

        pageInFocusOnOpening = notebook.getPageInFocus();
        notebookContentView.setNotebook(notebook);
        notebookContentView.setTextLayer(notebook.getTextLayer());
        notebookContentView.reset();
        notebookContentView.rereadPreferences(true);
        notebookContentView.setOnPreDrawListener(this);
        notebookContentView.setOnPostDrawListener(this);
        notebookContentView.setOnPageOrLayerInFocusOrTextLayerChangedListener(this);
        setPencil();

        textEditor.setScreenDensityScale(screenDensityScale);
        textEditor.setPermanentlyDisplayScrollBars(permanentlyDisplayScrollBars);
        textEditor.setDisplayZoomBar(LectureNotesPrefs.getDisplayZoomBar(this));
        textEditor.resume();

        showPageInFocusAndScrollBars();
        fadeOutPageInFocusAndScrollBars();
        notebookContentView.drawView(true);
        notebookContentView.refresh();
        updateMenuItems();
        acceptEvents = true;

        if (preferences.getBoolean("NotebookContent:PDFImport", false)) {
            preferences.edit().putBoolean("NotebookContent:PDFImport", false).commit();
            String uri = preferences.getString("NotebookContent:PDFUri", "");
            if (!uri.isEmpty())
                choosePDFPage(Uri.parse(uri));
        } else if (pendingPDFPages >= 0) {
            choosePDFPage(Uri.parse(preferences.getString("NotebookContent:PDFUri", "")), pendingPDFPages);
            pendingPDFPages = -1;
        } else if (preferences.getBoolean("NotebookContent:imageImport", false)) {
            preferences.edit().putBoolean("NotebookContent:imageImport", false).commit();
            String uri = preferences.getString("NotebookContent:imageUri", "");
            if (!uri.isEmpty())
                importImage(Uri.parse(uri), LectureNotesPrefs.getImportImageTargetLayer(this));
        } else if (pendingImageUri != null) {
            importImage(pendingImageUri, pendingImageLayer);
            if ("file".equals(pendingImageUri.getScheme()) && pendingImageUri.getPath().endsWith(RenderPDFActivity.PDFPageFilename))
                new File(pendingImageUri.getPath()).delete();
            pendingImageUri = null;
        }
        if (mode == Mode.Keyboard)
            openTextEditor(notebook.getPageInFocus());
    }

    private void setOrientation() {
        switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
            case Portrait: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
            case Landscape: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
            case ReversePortrait: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;
            case ReverseLandscape: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
            default: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); break;
        }
    }

    @Override
    public void onPause() {
        acceptEvents = false;
        if (notebookContentView == null) {
            super.onPause();
            return;
        }
        if (notebook != null)
            closeTextEditor();
        endGesture();
        if (Build.VERSION.SDK_INT >= 24 && !isFinishing()) {
            if (drawOnSurfaceView && isInMultiWindowMode() && notebookContentView.isReady())
                notebookContentView.drawOnSurfaceView();
            else
                notebookContentView.clearSurfaceView();
        }
        drawOnSurfaceView = true;
        notebookContentView.drawView(false);
        super.onPause();
        if (communicationShown != null) {
            communicationShown.dismiss();
            communicationShown = null;
        }
        scrollEffectCounter++;
        zoomEffectCounter++;
        textEditor.pause();
        if (recording != null)
            recording.writeRemoteControlFile();
        videoConnection = unbindCompanion(videoConnection);
        presentationConnection = unbindCompanion(presentationConnection);
        if (notebook != null && writeSettingsOnPause) {
            float offsetX = notebookContentView.getOffsetX();
            float offsetY = notebookContentView.getOffsetY();
            getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
                    .putLong("NotebookContent:paused", System.currentTimeMillis())
                    .putInt("NotebookContent:pencilColor", pencilColor)
                    .putFloat("NotebookContent:pencilWidth", pencilWidthFactor)
                    .putBoolean("NotebookContent:videoActive", notebookVideoActive)
                    .putBoolean("NotebookContent:presentationActive", notebookPresentationActive)
                    .putString("NotebooksBoard:justClosed", path.isEmpty() ? name : path + File.separator + name)
                    .commit();
            notebook.setOffset(offsetX, offsetY);
            notebook.setDisplayedLayers(notebookContentView.getDisplayedLayers());
            notebook.setDisplayTextLayer(notebookContentView.getDisplayTextLayer());
        }
        notebookContentView.setOnPreDrawListener(null);
        notebookContentView.setOnPostDrawListener(null);
        notebookContentView.setOnPageOrLayerInFocusOrTextLayerChangedListener(null);
        notebookContentView.close(isFinishing());
        if (notebook != null && writeSettingsOnPause)
            notebook.writeXMLFileIfNecessary();
        notebook = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (notebookContentView == null || notebook == null)
            return;
        notebookContentView.reset();
        if (focusMode == FocusMode.FocusOnPage)
            notebookContentView.refocus(false);
        notebookContentView.refresh();
    }

    /**
     * Once the view knows its size: an offset that another screen stored for this screen (a page
     * of the index, say) is taken once; else the notebook's own offset, unless its page in focus
     * lies elsewhere.
     */
    @Override
    public void onPreDraw() {
        SharedPreferences preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        notebookContentView.setOnPreDrawListener(null);
        if (preferences.contains("NotebookContent:offsetX") || preferences.contains("NotebookContent:offsetY")) {
            notebookContentView.setOffset(preferences.getFloat("NotebookContent:offsetX", 0), preferences.getFloat("NotebookContent:offsetY", 0));
            preferences.edit().remove("NotebookContent:offsetX").remove("NotebookContent:offsetY").commit();
            return;
        }
        notebookContentView.setOffset(notebookContentView.getOffsetX(), notebookContentView.getOffsetY());
        if (notebook.getPageInFocus() != pageInFocusOnOpening) {
            notebook.setPageInFocus(pageInFocusOnOpening);
            notebookContentView.refocus(false);
        }
    }

    @Override
    public void onPostDraw() {
        if (textEditorPage > 0)
            notebookContentView.post(this::placeTextEditor);
    }

    @Override
    public boolean onPageOrLayerInFocusOrTextLayerChanged(int pageNumberInFocus, int layerNumberInFocus, int textLayerNumberInFocus) {
        if (!customMenuItemsSet || notebook == null)
            return false;
        updateMenuItems();
        return true;
    }

    // effects ///////////////////////////////////////////////////////////////////////////////////

    /**
     * Hides the page in focus after a second and then fades the scroll bars out, unless a newer
     * scroll effect has begun in the meantime.
     */
    void fadeOutPageInFocusAndScrollBars() {
        if (notebookContentView == null)
            return;
        final long counter = scrollEffectCounter;
        notebookContentView.postDelayed(() -> {
            if (notebook != null && counter == scrollEffectCounter) {
                notebookContentView.hidePageInFocus();
                notebookContentView.refreshPageInFocus();
            }
        }, 1000);
        if (!permanentlyDisplayScrollBars)
            notebookContentView.postDelayed(new ScrollBarsFader(counter), 1000);
    }

    private class ScrollBarsFader implements Runnable {
        private final long counter;
        private int effectStep = 10;
        private long currentTime = 0;

        ScrollBarsFader(long counter) {
            this.counter = counter;
        }

        @Override
        public void run() {
            if (notebook == null || counter != scrollEffectCounter)
                return;
            if (--effectStep > 0) {
                float factor = currentTime != 0 ? FloatMath.pow(0.7f, Math.max((AnimationUtils.currentAnimationTimeMillis() - currentTime) / 20.f, 1.f)) : 0.7f;
                notebookContentView.reduceScrollBars(factor);
                currentTime = AnimationUtils.currentAnimationTimeMillis();
                notebookContentView.postDelayed(this, 20);
            } else
                notebookContentView.setScrollBars(0);
            notebookContentView.refreshScrollBars();
        }
    }

    private void fadeOutZoomLevel() {
        final long counter = zoomEffectCounter;
        notebookContentView.postDelayed(() -> {
            if (notebook != null && counter == zoomEffectCounter) {
                notebookContentView.hideZoomLevel();
                notebookContentView.refreshZoomLevel();
            }
        }, 1000);
    }

    private void showPageInFocusAndScrollBars() {
        scrollEffectCounter++;
        notebookContentView.showPageInFocus();
        notebookContentView.setScrollBars(1.0f);
    }

    // touch ////////////////////////////////////////////////////////////////////////////////////

    /**
     * One pointer writes, erases, selects or points by the mode, or scrolls in Hand mode; a second
     * pointer takes a stroke back and scrolls and zooms instead. In Keyboard mode a tap opens the
     * text layer of the page under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!acceptEvents || notebook == null || notebookContentView.isNotReady())
            return false;
        notebookContentView.getLocationInWindow(contentLocation);
        int action = event.getActionMasked();
        float x = event.getX(0) - contentLocation[0];
        float y = event.getY(0) - contentLocation[1];
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                gesture = Gesture.None;
                switch (mode) {
                    case Pencil:
                    case Eraser:
                        if (notebookContentView.penDown(x, y, mode == Mode.Eraser))
                            gesture = Gesture.Stroke;
                        break;
                    case Cutter:
                        if (notebookContentView.startSelection(x, y))
                            gesture = Gesture.Selection;
                        break;
                    case Pointer:
                        notebookContentView.setPointer(x, y);
                        gesture = Gesture.Pointer;
                        break;
                    case Keyboard:
                        int page = notebookContentView.getPage(x, y);
                        if (page > 0 && page != textEditorPage) {
                            closeTextEditor();
                            openTextEditor(page);
                        }
                        break;
                    default:
                        break;
                }
                if (gesture == Gesture.None && (mode == Mode.Hand || mode == Mode.Keyboard))
                    startScrollOrZoom(event);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (gesture == Gesture.Stroke)
                    notebookContentView.penCancel();
                else if (gesture == Gesture.Selection)
                    notebookContentView.clearSelection();
                else if (gesture == Gesture.Pointer)
                    notebookContentView.hidePointer();
                gesture = Gesture.None;
                if (mode == Mode.Hand || mode == Mode.Keyboard || !disableScrollAndZoom)
                    startScrollOrZoom(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                switch (gesture) {
                    case Stroke:
                        for (int h = 0; h < event.getHistorySize(); h++)
                            notebookContentView.penMove(event.getHistoricalX(0, h) - contentLocation[0], event.getHistoricalY(0, h) - contentLocation[1]);
                        notebookContentView.penMove(x, y);
                        break;
                    case Selection:
                        notebookContentView.moveSelection(x, y);
                        break;
                    case Pointer:
                        notebookContentView.setPointer(x, y);
                        break;
                    case ScrollOrZoom:
                        scrollOrZoom(event);
                        break;
                    default:
                        break;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (gesture == Gesture.ScrollOrZoom)
                    startScrollOrZoom(event);
                return true;
            case MotionEvent.ACTION_UP:
                if (gesture == Gesture.Stroke) {
                    notebookContentView.penUp();
                    addRemoteControl(x, y);
                    updateMenuItems();
                    gesture = Gesture.None;
                } else
                    endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (gesture == Gesture.Stroke)
                    notebookContentView.penCancel();
                endGesture();
                return true;
            default:
                return true;
        }
    }

    /**
     * The paper point under the pointers' middle is kept; with two pointers their distance sets the
     * zoom.
     */
    private void startScrollOrZoom(MotionEvent event) {
        int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float midX = 0, midY = 0;
        int count = 0;
        float[] xs = new float[2], ys = new float[2];
        for (int i = 0; i < event.getPointerCount() && count < 2; i++)
            if (i != up) {
                xs[count] = event.getX(i) - contentLocation[0];
                ys[count] = event.getY(i) - contentLocation[1];
                midX += xs[count];
                midY += ys[count];
                count++;
            }
        if (count == 0)
            return;
        midX /= count;
        midY /= count;
        gesture = Gesture.ScrollOrZoom;
        gesturePointers = count;
        if (count == 2 && LectureNotesPrefs.getAllowTwoFingersZooming(this)) {
            Notebook.PaperFit paperFit = notebook.getPaperFit();
            if (paperFit == Notebook.PaperFit.Width || paperFit == Notebook.PaperFit.Height) {
                float offsetX = notebookContentView.getOffsetX(), offsetY = notebookContentView.getOffsetY();
                notebook.setPaperFit(paperFit == Notebook.PaperFit.Width ? Notebook.PaperFit.WidthZoom : Notebook.PaperFit.HeightZoom);
                notebook.setPaperZoom(1.0f);
                notebookContentView.setOffset(offsetX, offsetY);
            }
            gestureDistance = (float) Math.hypot(xs[0] - xs[1], ys[0] - ys[1]);
            gestureZoom = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
            zoomEffectCounter++;
            notebookContentView.showZoomLevel();
        } else
            gestureDistance = 0;
        float scale = notebookContentView.getPageWidth() / notebook.getPaperWidth();
        gestureContentX = notebookContentView.getOffsetX() + midX / scale;
        gestureContentY = notebookContentView.getOffsetY() + midY / scale;
        showPageInFocusAndScrollBars();
        notebookContentView.refresh();
    }

    private void scrollOrZoom(MotionEvent event) {
        int count = Math.min(event.getPointerCount(), gesturePointers);
        if (count < 1)
            return;
        float midX = 0, midY = 0;
        for (int i = 0; i < count; i++) {
            midX += event.getX(i) - contentLocation[0];
            midY += event.getY(i) - contentLocation[1];
        }
        midX /= count;
        midY /= count;
        if (count == 2 && gestureDistance > 0) {
            float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            notebook.setPaperZoom(Math.min(Math.max(gestureZoom * distance / gestureDistance, minZoom), maxZoom));
        }
        float scale = notebookContentView.getPageWidth() / notebook.getPaperWidth();
        if (scale > 0)
            notebookContentView.setOffset(gestureContentX - midX / scale, gestureContentY - midY / scale);
        showPageInFocusAndScrollBars();
        notebookContentView.refresh();
    }

    private void endGesture() {
        if (gesture == Gesture.Selection)
            notebookContentView.endSelection();
        else if (gesture == Gesture.Pointer)
            notebookContentView.hidePointer();
        else if (gesture == Gesture.ScrollOrZoom) {
            fadeOutPageInFocusAndScrollBars();
            fadeOutZoomLevel();
        }
        gesture = Gesture.None;
    }

    // text layer ///////////////////////////////////////////////////////////////////////////////

    /**
     * Shows the text of a page's text layer in the text editor, laid over the page.
     */
    private void openTextEditor(int page) {
        if (notebook == null || page < 1 || page > notebook.getNumberOfPages())
            return;
        textEditorPage = page;
        String text = notebook.readTextFromFileNoSnack(page);
        List<CompactCharacterStyle> styles = notebook.readStyleFromFileNoSnack(page);
        Editable editable = new SpannableStringBuilder(text != null ? text : "");
        if (styles != null)
            editable = CompactCharacterStyle.applyCompactCharacterStyles(editable, false, styles, true);
        textEditor.setText(editable);
        notebookContentView.setDisplayTextLayer(false);
        textEditor.setVisibility(View.VISIBLE);
        placeTextEditor();
        textEditor.requestFocus();
    }

    private void placeTextEditor() {
        if (textEditorPage < 1 || notebook == null)
            return;
        float scale = notebookContentView.getPageWidth() / notebook.getPaperWidth();
        int paperWidth = notebook.getPaperWidth(), paperHeight = notebook.getPaperHeight();
        boolean stacked = notebook.getPaperFit() != Notebook.PaperFit.Height && notebook.getPaperFit() != Notebook.PaperFit.HeightZoom;
        int left = (int) (((stacked ? 0 : textEditorPage * (float) paperWidth) - notebookContentView.getOffsetX()) * scale);
        int top = (int) (((stacked ? textEditorPage * (float) paperHeight : 0) - notebookContentView.getOffsetY()) * scale);
        int width = (int) (paperWidth * scale), height = (int) (paperHeight * scale);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textEditor.getLayoutParams();
        if (params.leftMargin == left && params.topMargin == top && params.width == width && params.height == height)
            return;
        params.leftMargin = left;
        params.topMargin = top;
        params.width = width;
        params.height = height;
        boolean custom = notebook.getTextLayerSettings();
        textEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * (paperHeight / 3528f) * (custom ? notebook.getTextLayerFontSize() : LectureNotesPrefs.getTextLayerFontSize(this)));
        textEditor.setTextColor(custom ? notebook.getTextLayerFontColor() : LectureNotesPrefs.getTextLayerFontColor(this));
        textEditor.setPadding((int) (width * (custom ? notebook.getTextLayerLeftMargin() : LectureNotesPrefs.getTextLayerLeftMargin(this))),
                (int) (height * (custom ? notebook.getTextLayerTopMargin() : LectureNotesPrefs.getTextLayerTopMargin(this))),
                (int) (width * (custom ? notebook.getTextLayerRightMargin() : LectureNotesPrefs.getTextLayerRightMargin(this))),
                (int) (height * (custom ? notebook.getTextLayerBottomMargin() : LectureNotesPrefs.getTextLayerBottomMargin(this))));
        textEditor.setLayoutParams(params);
    }

    /**
     * Saves the text and its styles into the page's text files and hides the editor.
     */
    private void closeTextEditor() {
        if (textEditorPage > 0 && notebook != null) {
            Editable editable = textEditor.getText();
            notebook.writeTextToFile(editable.toString(), textEditorPage);
            notebook.writeStyleToFile(CompactCharacterStyle.getCompactCharacterStyles(editable, true), textEditorPage);
        }
        textEditorPage = 0;
        textEditor.setVisibility(View.GONE);
        notebookContentView.setDisplayTextLayer(true);
    }

    /**
     * The text layer's formatting, on the text selected in the text editor: each style is a span
     * that CompactCharacterStyle stores with the text; the marks and the time stamp are typed in.
     */
    private boolean textItem(int id) {
        if (textEditorPage < 1)
            return false;
        Editable editable = textEditor.getText();
        int start = Math.min(textEditor.getSelectionStart(), textEditor.getSelectionEnd());
        int end = Math.max(textEditor.getSelectionStart(), textEditor.getSelectionEnd());
        Object span;
        if (id == R.id.notebookcontent_text_popup_bold)
            span = new StyleSpanXor(Typeface.BOLD);
        else if (id == R.id.notebookcontent_text_popup_italic)
            span = new StyleSpanXor(Typeface.ITALIC);
        else if (id == R.id.notebookcontent_text_popup_underline)
            span = new UnderlineSpanXor();
        else if (id == R.id.notebookcontent_text_popup_normal)
            span = new StyleSpanSet(Typeface.NORMAL);
        else if (id == R.id.notebookcontent_text_popup_default_style)
            span = new StyleSpanSet(toTypefaceStyle(notebookContentView.getTextEditorInitialFontStyle()));
        else if (id == R.id.notebookcontent_text_popup_subscript)
            span = new SubscriptSpan();
        else if (id == R.id.notebookcontent_text_popup_superscript)
            span = new SuperscriptSpan();
        else if (id == R.id.notebookcontent_text_popup_larger)
            span = new RelativeSizeSpan(1.25f);
        else if (id == R.id.notebookcontent_text_popup_smaller)
            span = new RelativeSizeSpan(0.8f);
        else if (id == R.id.notebookcontent_text_popup_serif)
            span = new TypefaceSpanSet("serif");
        else if (id == R.id.notebookcontent_text_popup_sans_serif)
            span = new TypefaceSpanSet("sans-serif");
        else if (id == R.id.notebookcontent_text_popup_monospace)
            span = new TypefaceSpanSet("monospace");
        else if (id == R.id.notebookcontent_text_popup_default_family)
            span = new TypefaceSpanSet(toTypefaceFamily(notebookContentView.getTextEditorInitialFontFamily()));
        else if (id == R.id.notebookcontent_text_color_black_or_white)
            span = new ForegroundColorSpan(getBlackOrWhite());
        else if (id == R.id.notebookcontent_text_color_red)
            span = new ForegroundColorSpan(LectureNotes.getColor(this, R.color.notebookcontent_red));
        else if (id == R.id.notebookcontent_text_color_green)
            span = new ForegroundColorSpan(LectureNotes.getColor(this, R.color.notebookcontent_green));
        else if (id == R.id.notebookcontent_text_color_blue)
            span = new ForegroundColorSpan(LectureNotes.getColor(this, R.color.notebookcontent_blue));
        else if (id == R.id.notebookcontent_text_popup_color) {
            ColorPickerView picker = new ColorPickerView(this, (int) (200 * screenDensityScale));
            picker.setColor(getBlackOrWhite());
            showPicker(picker, R.string.notebookcontent_text_color, (dialog, which) -> {
                if (start < end)
                    editable.setSpan(new ForegroundColorSpan(picker.getColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            });
            return true;
        } else {
            String typed;
            if (id == R.id.notebookcontent_text_popup_lrm)
                typed = "\u200e";
            else if (id == R.id.notebookcontent_text_popup_rlm)
                typed = "\u200f";
            else if (id == R.id.notebookcontent_text_popup_time_stamp) {
                String[] stamps = StringTools.getTextTimeStamps(getString(R.string.general_time_stamp_format));
                typed = stamps[Math.min(Math.max(LectureNotesPrefs.getTextLayerTimeStampVariant(this), 0), stamps.length - 1)];
            } else if (id == R.id.notebookcontent_text_popup_addaskeywords) {
                String keywords = notebook.readKeywordsFromFileNoSnack(textEditorPage);
                String selected = editable.subSequence(start, end).toString().trim();
                if (!selected.isEmpty())
                    notebook.writeKeywordsToFile(keywords == null || keywords.isEmpty() ? selected : keywords + "\n" + selected, textEditorPage);
                return true;
            } else
                return false;
            editable.replace(start, end, typed);
            return true;
        }
        if (start < end)
            editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return true;
    }

    private static int toTypefaceStyle(Notebook.FontStyle style) {
        switch (style) {
            case Bold: return Typeface.BOLD;
            case Italic: return Typeface.ITALIC;
            case BoldItalic: return Typeface.BOLD_ITALIC;
            default: return Typeface.NORMAL;
        }
    }

    private static String toTypefaceFamily(Notebook.FontFamily family) {
        switch (family) {
            case Serif: return "serif";
            case Monospace: return "monospace";
            default: return "sans-serif";
        }
    }

    // modes and pencil /////////////////////////////////////////////////////////////////////////

    private void setMode(Mode newMode) {
        if (mode == Mode.Keyboard && newMode != Mode.Keyboard)
            closeTextEditor();
        mode = newMode;
        if (mode == Mode.Keyboard && textEditorPage == 0)
            openTextEditor(notebook.getPageInFocus());
        if (mode != Mode.Cutter)
            notebookContentView.clearSelection();
        updateMenuItems();
    }

    private void setPencil() {
        float paperWidth = Math.max(notebook.getPaperWidth(), 1);
        notebookContentView.setPencil(pencilColor, pencilWidthFactor * paperWidth / 640.0f);
        notebookContentView.setEraserWidth(paperWidth / 32.0f);
    }

    private void setPencil(int color, float widthFactor) {
        if (color != 0)
            pencilColor = color;
        if (widthFactor != 0)
            pencilWidthFactor = widthFactor;
        setPencil();
        setMode(Mode.Pencil);
    }

    /**
     * Shows a picker of a colour or a line width; OK takes what it shows.
     */
    private void showPicker(View picker, int title, DialogInterface.OnClickListener onOK) {
        Communication.Builder builder = new Communication.Builder(this);
        builder.setCancelable(true).setView(picker).setPositiveButton(R.string.general_OK, onOK).setNegativeButton(R.string.general_cancel, null);
        communicationShown = builder.create();
        communicationShown.setTitle(title);
        communicationShown.show();
    }

    private int getBlackOrWhite() {
        return ColorTools.isColorDark(notebook.getPaperColor()) ? Color.WHITE : Color.BLACK;
    }

    // menu /////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notebookcontent_menu, menu);
        LectureNotes.showTitlesOfActionItems(this, menu);
        this.menu = menu;
        layerItem = menu.findItem(R.id.notebookcontent_layer_work_in_layer);
        layerWorkOnLayer1Item = menu.findItem(R.id.notebookcontent_layer_work_in_layer_1);
        layerWorkOnLayer2Item = menu.findItem(R.id.notebookcontent_layer_work_in_layer_2);
        layerWorkOnLayer3Item = menu.findItem(R.id.notebookcontent_layer_work_in_layer_3);
        layerDisplayLayer1Item = menu.findItem(R.id.notebookcontent_layer_display_layer_1);
        layerDisplayLayer2Item = menu.findItem(R.id.notebookcontent_layer_display_layer_2);
        layerDisplayLayer3Item = menu.findItem(R.id.notebookcontent_layer_display_layer_3);
        undoItem = menu.findItem(R.id.notebookcontent_undo);
        redoItem = menu.findItem(R.id.notebookcontent_redo);
        zoomedItem = menu.findItem(R.id.notebookcontent_zoom_zoomed);
        menu.findItem(R.id.notebookcontent_speaker).setVisible(!LectureNotesPrefs.getHideSpeakerIcon(this));
        menu.findItem(R.id.notebookcontent_video_camera).setVisible(!LectureNotesPrefs.getHideVideoCameraIcon(this));
        menu.findItem(R.id.notebookcontent_presentation).setVisible(!LectureNotesPrefs.getHidePresentationIcon(this));
        menu.findItem(R.id.notebookcontent_import_pdf).setVisible(Extensions.PDFView.isAvailable(this));
        float[] values = fixedZooms();
        for (int i = 0; i < zoomItems.length; i++)
            menu.findItem(zoomItems[i]).setTitle(getString(R.string.notebookcontent_zoom_value, Math.round(100 * values[i])));
        customMenuItemsSet = true;
        updateMenuItems();
        return true;
    }

    private void updateMenuItems() {
        if (!customMenuItemsSet || notebook == null)
            return;
        setIcon(R.id.notebookcontent_pencil, mode == Mode.Pencil, R.drawable.ic_menu_pencil_active, R.drawable.ic_menu_pencil_dark, R.drawable.ic_menu_pencil);
        setIcon(R.id.notebookcontent_eraser, mode == Mode.Eraser, R.drawable.ic_menu_eraser_active, R.drawable.ic_menu_eraser_dark, R.drawable.ic_menu_eraser);
        setIcon(R.id.notebookcontent_cutter, mode == Mode.Cutter, R.drawable.ic_menu_cutter_active, R.drawable.ic_menu_cutter_dark, R.drawable.ic_menu_cutter);
        setIcon(R.id.notebookcontent_hand, mode == Mode.Hand, R.drawable.ic_menu_hand_active, R.drawable.ic_menu_hand_dark, R.drawable.ic_menu_hand);
        setIcon(R.id.notebookcontent_keyboard, mode == Mode.Keyboard, R.drawable.ic_menu_keyboard_active, R.drawable.ic_menu_keyboard_dark, R.drawable.ic_menu_keyboard);
        setIcon(R.id.notebookcontent_pointer, mode == Mode.Pointer, R.drawable.ic_menu_pointer_active, R.drawable.ic_menu_pointer_dark, R.drawable.ic_menu_pointer);
        setIcon(R.id.notebookcontent_video_camera, notebookVideoActive, R.drawable.ic_menu_videocamera_active, R.drawable.ic_menu_videocamera_dark, R.drawable.ic_menu_videocamera);
        setIcon(R.id.notebookcontent_presentation, notebookPresentationActive, R.drawable.ic_menu_presentation_active, R.drawable.ic_menu_presentation_dark, R.drawable.ic_menu_presentation);
        menu.findItem(R.id.notebookcontent_widget_page).setVisible(!getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(LectureNotes.NO_LAUNCHER_SHORTCUTS_OR_WIDGETS, false)
                && LectureNotes.hasEmptyWidgets(this));
        boolean canUndo = notebookContentView.canUndo(), canRedo = notebookContentView.canRedo();
        undoItem.setEnabled(canUndo).setIcon(canUndo ? (useDarkTheme ? R.drawable.ic_menu_undo_dark : R.drawable.ic_menu_undo) : (useDarkTheme ? R.drawable.ic_menu_undo_disabled_dark : R.drawable.ic_menu_undo_disabled));
        redoItem.setEnabled(canRedo).setIcon(canRedo ? (useDarkTheme ? R.drawable.ic_menu_redo_dark : R.drawable.ic_menu_redo) : (useDarkTheme ? R.drawable.ic_menu_redo_disabled_dark : R.drawable.ic_menu_redo_disabled));
        Notebook.PaperFit paperFit = notebook.getPaperFit();
        zoomedItem.setChecked(paperFit == Notebook.PaperFit.WidthZoom || paperFit == Notebook.PaperFit.HeightZoom);
        menu.findItem(R.id.notebookcontent_text_popup).setVisible(mode == Mode.Keyboard);

        int numberOfLayers = notebook.getNumberOfLayers();
        int layer = notebook.getLayerInFocus();
        int displayed = notebookContentView.getDisplayedLayers();
        MenuItem[] work = { layerWorkOnLayer1Item, layerWorkOnLayer2Item, layerWorkOnLayer3Item };
        MenuItem[] display = { layerDisplayLayer1Item, layerDisplayLayer2Item, layerDisplayLayer3Item };
        for (int i = 1; i <= 3; i++) {
            work[i - 1].setVisible(i <= numberOfLayers).setChecked(i == layer);
            display[i - 1].setVisible(i <= numberOfLayers).setChecked((displayed & (1 << (i - 1))) != 0);
        }
        int textLayer = notebook.getTextLayer();
        menu.findItem(R.id.notebookcontent_layer_text_layer_below_layer_1).setChecked(textLayer <= 1);
        menu.findItem(R.id.notebookcontent_layer_text_layer_above_layer_1).setChecked(textLayer == 2).setVisible(numberOfLayers >= 1);
        menu.findItem(R.id.notebookcontent_layer_text_layer_above_layer_2).setChecked(textLayer == 3).setVisible(numberOfLayers >= 2);
        menu.findItem(R.id.notebookcontent_layer_text_layer_above_layer_3).setChecked(textLayer == 4).setVisible(numberOfLayers >= 3);
        int[] merges = { R.id.notebookcontent_mergelayers_1_2_1_2, R.id.notebookcontent_mergelayers_1_2_2_1, R.id.notebookcontent_mergelayers_1_3_1_3,
                R.id.notebookcontent_mergelayers_1_3_3_1, R.id.notebookcontent_mergelayers_2_3_2_3, R.id.notebookcontent_mergelayers_2_3_3_2,
                R.id.notebookcontent_mergelayerspage_1_2_1_2, R.id.notebookcontent_mergelayerspage_1_2_2_1, R.id.notebookcontent_mergelayerspage_1_3_1_3,
                R.id.notebookcontent_mergelayerspage_1_3_3_1, R.id.notebookcontent_mergelayerspage_2_3_2_3, R.id.notebookcontent_mergelayerspage_2_3_3_2 };
        for (int i = 0; i < merges.length; i++)
            menu.findItem(merges[i]).setVisible(numberOfLayers >= ((i % 6) < 2 ? 2 : 3));
        if (mode == Mode.Keyboard)
            setLayerMenuIconT();
        else if (numberOfLayers > 1)
            setLayerMenuIcon(layer);
        else
            setLayerMenuIcon();
    }

    private void setIcon(int id, boolean active, int activeIcon, int darkIcon, int icon) {
        menu.findItem(id).setIcon(active ? activeIcon : (useDarkTheme ? darkIcon : icon));
    }

    void setLayerMenuIcon(int layer) {
        if (layerItem == null)
            return;
        switch (layer) {
            case 1: layerItem.setIcon(useDarkTheme ? R.drawable.ic_menu_layer_1_dark : R.drawable.ic_menu_layer_1); break;
            case 2: layerItem.setIcon(useDarkTheme ? R.drawable.ic_menu_layer_2_dark : R.drawable.ic_menu_layer_2); break;
            default: layerItem.setIcon(useDarkTheme ? R.drawable.ic_menu_layer_3_dark : R.drawable.ic_menu_layer_3); break;
        }
    }

    void setLayerMenuIcon() {
        if (layerItem != null)
            layerItem.setIcon(useDarkTheme ? R.drawable.ic_menu_layer_dark : R.drawable.ic_menu_layer);
    }

    void setLayerMenuIconT() {
        if (layerItem != null)
            layerItem.setIcon(useDarkTheme ? R.drawable.ic_menu_layer_t_dark : R.drawable.ic_menu_layer_t);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (notebook == null || !acceptEvents)
            return super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == android.R.id.home || id == R.id.notebookcontent_notebooks_board) {
            tunnel();
            return true;
        }
        if (id == R.id.notebookcontent_pencil) {
            setMode(Mode.Pencil);
        } else if (id == R.id.notebookcontent_eraser) {
            setMode(Mode.Eraser);
        } else if (id == R.id.notebookcontent_cutter) {
            setMode(Mode.Cutter);
        } else if (id == R.id.notebookcontent_hand) {
            setMode(Mode.Hand);
        } else if (id == R.id.notebookcontent_keyboard) {
            setMode(Mode.Keyboard);
        } else if (id == R.id.notebookcontent_pointer) {
            setMode(Mode.Pointer);
        } else if (pencilItem(id)) {
            return true;
        } else if (id == R.id.notebookcontent_pencil_color) {
            ColorPickerView picker = new ColorPickerView(this, (int) (200 * screenDensityScale));
            picker.setColor(pencilColor);
            showPicker(picker, R.string.notebookcontent_pencil_color, (dialog, which) -> setPencil(picker.getColor(), 0));
        } else if (id == R.id.notebookcontent_pencil_linewidth) {
            LineWidthPickerView picker = new LineWidthPickerView(this, (int) (200 * screenDensityScale), (int) (200 * screenDensityScale / 3), false);
            picker.setColor(pencilColor);
            picker.setLineWidth(pencilWidthFactor);
            showPicker(picker, R.string.notebookcontent_pencil_linewidth, (dialog, which) -> setPencil(0, picker.getLineWidth()));
        } else if (id == R.id.notebookcontent_pencil_disable_scroll_and_zoom) {
            disableScrollAndZoom = !disableScrollAndZoom;
            item.setChecked(disableScrollAndZoom);
        } else if (id == R.id.notebookcontent_undo) {
            notebookContentView.undo();
            updateMenuItems();
        } else if (id == R.id.notebookcontent_redo) {
            notebookContentView.redo();
            updateMenuItems();
        } else if (id == R.id.notebookcontent_plus) {
            new NotebookContentActivity$1MultiplePagesDialog(this);
        } else if (id == R.id.notebookcontent_go_to_page) {
            if (notebook.getNumberOfPages() > 0)
                new NotebookContentActivity$1GoToPageDialog(this, false, null, notebook.getNumberOfPages());
        } else if (id == R.id.notebookcontent_page_backward || id == R.id.notebookcontent_page_forward) {
            showPageInFocusAndScrollBars();
            float step = id == R.id.notebookcontent_page_forward ? 1 : -1;
            if (notebook.getPaperFit() == Notebook.PaperFit.Height || notebook.getPaperFit() == Notebook.PaperFit.HeightZoom)
                notebookContentView.setOffset(notebookContentView.getOffsetX() + step * notebook.getPaperWidth(), notebookContentView.getOffsetY());
            else
                notebookContentView.setOffset(notebookContentView.getOffsetX(), notebookContentView.getOffsetY() + step * notebook.getPaperHeight());
            focusMode = FocusMode.FocusExact;
            notebookContentView.refresh();
            fadeOutPageInFocusAndScrollBars();
        } else if (layerItem(id, item)) {
            return true;
        } else if (zoomItem(id)) {
            return true;
        } else if (shareItem(id)) {
            return true;
        } else if (textItem(id)) {
            return true;
        } else if (id == R.id.notebookcontent_import_pdf) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startForResult(intent, REQUEST_PICK_PDF);
        } else if (id == R.id.notebookcontent_photo_camera) {
            takePhoto();
        } else if (id == R.id.notebookcontent_microphone) {
            if (recording == null)
                startRecording();
            else
                stopRecording();
        } else if (id == R.id.notebookcontent_notebook_overview) {
            getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("NotebookOverview:path", path).putString("NotebookOverview:name", name)
                    .putStringSet("NotebookOverview:taggedPageSet", new HashSet<String>()).putBoolean("NotebookOverview:PDFImport", false)
                    .putBoolean("NotebookOverview:tunnel", true).commit();
            tunnel();
        } else if (id == R.id.notebookcontent_notebook_index) {
            getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("NotebookIndexActivity:path", path).putString("NotebookIndexActivity:name", name)
                    .putBoolean("NotebookIndexActivity:tunnel", true).commit();
            tunnel();
        } else if (id == R.id.notebookcontent_speaker) {
            chooseRecording();
        } else if (id == R.id.notebookcontent_video_camera) {
            switchVideo();
        } else if (id == R.id.notebookcontent_presentation) {
            switchPresentation();
        } else if (id == R.id.notebookcontent_widget_page) {
            setWidget();
        } else if (id == R.id.notebookcontent_notebook_replay) {
            replay(-1, -1);
        } else if (id == R.id.notebookcontent_notebook_video_replay) {
            getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("NotebookVideoReplay:path", path).putString("NotebookVideoReplay:name", name)
                    .putInt("NotebookVideoReplay:openNumber", -1).putInt("NotebookVideoReplay:openPosition", -1).putBoolean("NotebookVideoReplay:openIsPaused", false)
                    .putBoolean("NotebookVideoReplay:tunnel", true).commit();
            tunnel();
        } else if (id == R.id.notebookcontent_settings) {
            start(new Intent(this, useDarkTheme ? LectureNotesPrefsDark.class : LectureNotesPrefs.class));
        } else
            return super.onOptionsItemSelected(item);
        return true;
    }

    private static final int[] pencilItems = {
            R.id.notebookcontent_pencil_black_or_white, R.id.notebookcontent_pencil_red, R.id.notebookcontent_pencil_green, R.id.notebookcontent_pencil_blue,
            R.id.notebookcontent_pencil_fine, R.id.notebookcontent_pencil_medium, R.id.notebookcontent_pencil_thick,
            R.id.notebookcontent_pencil_black_or_white_fine, R.id.notebookcontent_pencil_black_or_white_medium, R.id.notebookcontent_pencil_black_or_white_thick,
            R.id.notebookcontent_pencil_red_fine, R.id.notebookcontent_pencil_red_medium, R.id.notebookcontent_pencil_red_thick,
            R.id.notebookcontent_pencil_green_fine, R.id.notebookcontent_pencil_green_medium, R.id.notebookcontent_pencil_green_thick,
            R.id.notebookcontent_pencil_blue_fine, R.id.notebookcontent_pencil_blue_medium, R.id.notebookcontent_pencil_blue_thick };

    /**
     * The standard pencils: black (white on dark paper), red, green and blue, fine, medium and
     * thick, or both at once.
     */
    private boolean pencilItem(int id) {
        int index = -1;
        for (int i = 0; i < pencilItems.length; i++)
            if (pencilItems[i] == id)
                index = i;
        if (index < 0)
            return false;
        int[] colors = { getBlackOrWhite(), LectureNotes.getColor(this, R.color.notebookcontent_red),
                LectureNotes.getColor(this, R.color.notebookcontent_green), LectureNotes.getColor(this, R.color.notebookcontent_blue) };
        float[] widths = { 1.0f, 2.0f, 4.0f };
        if (index < 4)
            setPencil(colors[index], 0);
        else if (index < 7)
            setPencil(0, widths[index - 4]);
        else
            setPencil(colors[(index - 7) / 3], widths[(index - 7) % 3]);
        return true;
    }

    private boolean layerItem(int id, MenuItem item) {
        int[] work = { R.id.notebookcontent_layer_work_in_layer_1, R.id.notebookcontent_layer_work_in_layer_2, R.id.notebookcontent_layer_work_in_layer_3 };
        int[] display = { R.id.notebookcontent_layer_display_layer_1, R.id.notebookcontent_layer_display_layer_2, R.id.notebookcontent_layer_display_layer_3 };
        int[] text = { R.id.notebookcontent_layer_text_layer_below_layer_1, R.id.notebookcontent_layer_text_layer_above_layer_1,
                R.id.notebookcontent_layer_text_layer_above_layer_2, R.id.notebookcontent_layer_text_layer_above_layer_3 };
        for (int i = 0; i < 3; i++) {
            if (id == work[i]) {
                notebook.setLayerInFocus(i + 1);
                notebookContentView.displayLayers(1 << i);
                updateMenuItems();
                return true;
            }
            if (id == display[i]) {
                if ((notebookContentView.getDisplayedLayers() & (1 << i)) != 0)
                    notebookContentView.hideLayers(1 << i);
                else
                    notebookContentView.displayLayers(1 << i);
                updateMenuItems();
                return true;
            }
        }
        for (int i = 0; i < 4; i++)
            if (id == text[i]) {
                notebook.setTextLayer(i + 1);
                notebookContentView.setTextLayer(i + 1);
                updateMenuItems();
                return true;
            }
        // merge layers a and b into the first named and empty the second, in all pages or this one
        int[][] merges = { { R.id.notebookcontent_mergelayers_1_2_1_2, 1, 2, 1, 2 }, { R.id.notebookcontent_mergelayers_1_2_2_1, 1, 2, 2, 1 },
                { R.id.notebookcontent_mergelayers_1_3_1_3, 1, 3, 1, 3 }, { R.id.notebookcontent_mergelayers_1_3_3_1, 1, 3, 3, 1 },
                { R.id.notebookcontent_mergelayers_2_3_2_3, 2, 3, 2, 3 }, { R.id.notebookcontent_mergelayers_2_3_3_2, 2, 3, 3, 2 } };
        int[] mergesPage = { R.id.notebookcontent_mergelayerspage_1_2_1_2, R.id.notebookcontent_mergelayerspage_1_2_2_1, R.id.notebookcontent_mergelayerspage_1_3_1_3,
                R.id.notebookcontent_mergelayerspage_1_3_3_1, R.id.notebookcontent_mergelayerspage_2_3_2_3, R.id.notebookcontent_mergelayerspage_2_3_3_2 };
        for (int i = 0; i < merges.length; i++)
            if (id == merges[i][0] || id == mergesPage[i]) {
                notebookContentView.close(false);
                boolean merged = id == merges[i][0] ? notebook.mergeLayers(merges[i][1], merges[i][2], merges[i][3], merges[i][4])
                        : notebook.mergeLayers(notebook.getPageInFocus(), merges[i][1], merges[i][2], merges[i][3], merges[i][4]);
                if (!merged)
                    Snack.makeText(this, R.string.general_cannot_merge_layers_toast, Snack.Type.Error).show();
                notebookContentView.setNotebook(notebook);
                notebookContentView.refresh();
                updateMenuItems();
                return true;
            }
        return false;
    }

    private static final int[] zoomItems = { R.id.notebookcontent_zoom_first, R.id.notebookcontent_zoom_second, R.id.notebookcontent_zoom_third,
            R.id.notebookcontent_zoom_fourth, R.id.notebookcontent_zoom_fifth, R.id.notebookcontent_zoom_sixth };

    /**
     * The fixed zooms of the settings, one for each of zoomItems.
     */
    private float[] fixedZooms() {
        return new float[] { LectureNotesPrefs.getFirstFixedZoom(this), LectureNotesPrefs.getSecondFixedZoom(this), LectureNotesPrefs.getThirdFixedZoom(this),
                LectureNotesPrefs.getFourthFixedZoom(this), LectureNotesPrefs.getFifthFixedZoom(this), LectureNotesPrefs.getSixthFixedZoom(this) };
    }

    private boolean zoomItem(int id) {
        boolean stacked = notebook.getPaperFit() != Notebook.PaperFit.Height && notebook.getPaperFit() != Notebook.PaperFit.HeightZoom;
        float offsetX = notebookContentView.getOffsetX(), offsetY = notebookContentView.getOffsetY();
        if (id == R.id.notebookcontent_zoom_zoomed) {
            Notebook.PaperFit paperFit = notebook.getPaperFit();
            if (paperFit == Notebook.PaperFit.WidthZoom || paperFit == Notebook.PaperFit.HeightZoom)
                notebook.setPaperFit(stacked ? Notebook.PaperFit.Width : Notebook.PaperFit.Height);
            else
                notebook.setPaperFit(stacked ? Notebook.PaperFit.WidthZoom : Notebook.PaperFit.HeightZoom);
        } else {
            int index = -1;
            for (int i = 0; i < zoomItems.length; i++)
                if (zoomItems[i] == id)
                    index = i;
            if (index < 0)
                return false;
            notebook.setPaperFit(stacked ? Notebook.PaperFit.WidthZoom : Notebook.PaperFit.HeightZoom);
            notebook.setPaperZoom(Math.min(Math.max(fixedZooms()[index], minZoom), maxZoom));
        }
        notebookContentView.setOffset(offsetX, offsetY);
        showPageInFocusAndScrollBars();
        fadeOutPageInFocusAndScrollBars();
        zoomEffectCounter++;
        notebookContentView.showZoomLevel();
        fadeOutZoomLevel();
        notebookContentView.refresh();
        updateMenuItems();
        return true;
    }

    /**
     * Starts the board, which opens the screen whose tunnel was set, or just shows itself.
     */
    private void tunnel() {
        Intent intent = new Intent(this, NotebooksBoardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(intent);
    }

    private void start(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception | Error e) {
            Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
        }
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception | Error e) {
            Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
        }
    }

    // share ////////////////////////////////////////////////////////////////////////////////////

    private boolean shareItem(int id) {
        int page = notebook.getPageInFocus();
        if (id == R.id.notebookcontent_share_page || id == R.id.notebookcontent_share_page_jpeg) {
            boolean jpeg = id == R.id.notebookcontent_share_page_jpeg;
            Bitmap bitmap = notebookContentView.getPageBitmap(page, LectureNotesPrefs.getIncludePaperBackgroundIntoSharedPage(this) || jpeg, LectureNotesPrefs.getIncludePaperPatternIntoSharedPage(this));
            shareBitmap(bitmap, jpeg ? sharePageJPEGFilename : sharePageFilename, jpeg);
        } else if (id == R.id.notebookcontent_share_layer) {
            notebookContentView.flush();
            Bitmap bitmap = Bitmap.createBitmap(notebook.getPaperWidth(), notebook.getPaperHeight(), Bitmap.Config.ARGB_8888);
            notebook.readBitmapFromFile(bitmap, page, notebook.getLayerInFocus(), true);
            shareBitmap(bitmap, shareLayerFilename, false);
        } else if (id == R.id.notebookcontent_share_selection) {
            Bitmap bitmap = notebookContentView.getSelectionBitmap();
            if (bitmap == null)
                Snack.makeText(this, R.string.notebookcontent_no_selection_toast, Snack.Type.Error).show();
            else
                shareBitmap(bitmap, shareSelectionFilename, false);
        } else if (id == R.id.notebookcontent_share_text_layer) {
            closeTextEditor();
            String text = notebook.readTextFromFileNoSnack(page);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text != null ? text : "");
            start(Intent.createChooser(intent, getString(R.string.notebookcontent_share_text_layer)));
        } else if (id == R.id.notebookcontent_share_page_pdf || id == R.id.notebookcontent_share_notebook_pdf) {
            notebookContentView.flush();
            HashSet<String> pageSet = new HashSet<>();
            if (id == R.id.notebookcontent_share_page_pdf)
                pageSet.add(Integer.toString(page));
            getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("NotebookExportPDF:path", path).putString("NotebookExportPDF:name", name)
                    .putStringSet("NotebookExportPDF:pageSet", pageSet).putString("NotebookExportPDF:targetPDFfile", "").commit();
            startForResult(new Intent(this, NotebookExportPDFActivity.class), REQUEST_EXPORT_PDF);
        } else if (id == R.id.notebookcontent_share_notebook) {
            notebookContentView.flush();
            getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("NotebookExportGeneral:path", path).putString("NotebookExportGeneral:name", name)
                    .putStringSet("NotebookExportGeneral:pageSet", new HashSet<String>()).commit();
            start(new Intent(this, NotebookExportGeneralActivity.class));
        } else
            return false;
        return true;
    }

    /**
     * Gives the page in focus to the first widget that shows none, as the board gives one a
     * notebook.
     */
    private void setWidget() {
        notebookContentView.flush();
        if (NotebooksBoardActivity.setWidget(this, notebook.getName(), notebook.getUUID(notebook.getPageInFocus()).toString(), R.string.notebookcontent_widget_set_toast))
            updateMenuItems();
    }

    private void shareBitmap(Bitmap bitmap, String filename, boolean jpeg) {
        File file = ExternalStorage.getFile(this, filename);
        if (bitmap == null || file == null) {
            Snack.makeText(this, R.string.general_cannot_write_toast, Snack.Type.Error).show();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
        } catch (Exception | Error e) {
            Snack.makeText(this, getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
            return;
        } finally {
            bitmap.recycle();
        }
        shareFile(file, jpeg ? "image/jpeg" : "image/png");
    }

    private void shareFile(File file, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(Intent.createChooser(intent, getString(R.string.notebookcontent_share)));
    }

    // recording ////////////////////////////////////////////////////////////////////////////////

    /**
     * LectureRecordings records into the notebook's next audio file; each stroke meanwhile notes
     * the time, page and tile (of 9 by 9 per page) that the replay scrolls to.
     */
    private void startRecording() {
        if (!Extensions.LectureRecordings.isAvailable(this) || !notebook.addRecording()) {
            Snack.makeText(this, R.string.general_cannot_start_service_toast, Snack.Type.Error).show();
            return;
        }
        int number = notebook.getNumberOfRecordings();
        if (!Extensions.LectureRecordings.startRecording(this, FileProvider.getUriForFile(this, notebook.getRecordingAudioFile(number)), true, false)) {
            notebook.deleteRecording(number);
            Snack.makeText(this, R.string.general_cannot_start_service_toast, Snack.Type.Error).show();
            return;
        }
        recording = new Recording(this, path, name, number, false);
        menu.findItem(R.id.notebookcontent_microphone).setIcon(R.drawable.ic_menu_microphone_active);
    }

    private void stopRecording() {
        Extensions.LectureRecordings.stopRecording(this);
        recording.writeRemoteControlFile();
        recording = null;
        menu.findItem(R.id.notebookcontent_microphone).setIcon(useDarkTheme ? R.drawable.ic_menu_microphone_dark : R.drawable.ic_menu_microphone);
    }

    private void addRemoteControl(float x, float y) {
        int page = notebookContentView.getPage(x, y);
        if (recording == null || page < 1)
            return;
        int tileX = Math.min(Math.max((int) (notebookContentView.getXOnPage(page, x, y) * 9 / notebook.getPaperWidth()), 0), 8);
        int tileY = Math.min(Math.max((int) (notebookContentView.getYOnPage(page, x, y) * 9 / notebook.getPaperHeight()), 0), 8);
        recording.addRemoteControl(new RemoteControl((int) (System.currentTimeMillis() - recording.getRemoteControlStartTime()), notebook.getUUID(page), page, tileX, tileY));
    }

    /**
     * Lists the notebook's recordings; the one tapped plays from its start on the replay screen.
     */
    private void chooseRecording() {
        int numberOfRecordings = notebook.getNumberOfRecordings();
        if (numberOfRecordings < 1) {
            Snack.makeText(this, R.string.notebookcontent_no_recordings_toast).show();
            return;
        }
        List<Recording> recordings = new ArrayList<>();
        for (int i = 1; i <= numberOfRecordings; i++)
            recordings.add(new Recording(this, path, name, i, true));
        View view = getLayoutInflater().inflate(R.layout.notebookcontent_replayrecording_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.notebookcontent_replayrecording_listview);
        int layout = dialogSize == 1 ? R.layout.recordingadapter_small1layout : dialogSize == 2 ? R.layout.recordingadapter_small2layout : R.layout.recordingadapter_layout;
        listView.setAdapter(new RecordingAdapter(this, layout, recordings, null, null, null, null, null, null));
        listView.setOnItemClickListener(this::replayRecording);
        Communication.Builder builder = new Communication.Builder(this);
        builder.setCancelable(true).setView(view).setNegativeButton(R.string.general_cancel, null);
        communicationShown = builder.create();
        communicationShown.setTitle(R.string.notebookcontent_speaker);
        communicationShown.show();
    }

    private void replayRecording(AdapterView<?> parent, View view, int position, long id) {
        communicationShown.dismiss();
        communicationShown = null;
        replay(position + 1, 0);
    }

    /**
     * The replay screen opens the recording of this number at this position (-1 for none).
     */
    private void replay(int number, int position) {
        getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("NotebookReplay:path", path).putString("NotebookReplay:name", name)
                .putInt("NotebookReplay:openNumber", number).putInt("NotebookReplay:openPosition", position).putBoolean("NotebookReplay:openIsPaused", false)
                .putBoolean("NotebookReplay:tunnel", true).commit();
        tunnel();
    }

    // video and presentation ///////////////////////////////////////////////////////////////////

    /**
     * LectureVideos records a video of the notebook and LecturePresentations shows it on a second
     * screen: each companion's service is bound while it is switched on (again after a pause), and
     * asked to stand by when it is switched off.
     */
    private void switchVideo() {
        if (videoConnection != null) {
            videoConnection = unbindCompanion(videoConnection);
            if (Extensions.LectureVideos.canStandby(this))
                Extensions.LectureVideos.standby(this);
        } else if (!Extensions.LectureVideos.hasRecordAudioPermission(this))
            Extensions.LectureVideos.detailsSettings(this);
        else
            videoConnection = bindCompanion(true);
        notebookVideoActive = videoConnection != null;
        getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putBoolean("NotebookContent:videoActive", notebookVideoActive).commit();
        updateMenuItems();
    }

    private void switchPresentation() {
        if (presentationConnection != null) {
            presentationConnection = unbindCompanion(presentationConnection);
            if (Extensions.LecturePresentations.canStandby(this))
                Extensions.LecturePresentations.standby(this);
        } else
            presentationConnection = bindCompanion(false);
        notebookPresentationActive = presentationConnection != null;
        getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putBoolean("NotebookContent:presentationActive", notebookPresentationActive).commit();
        updateMenuItems();
    }

    private CompanionConnection bindCompanion(boolean video) {
        CompanionConnection connection = new CompanionConnection();
        Extensions.BindService result = video ? Extensions.LectureVideos.bindService(this, connection) : Extensions.LecturePresentations.bindService(this, connection);
        if (result == Extensions.BindService.Successful)
            return connection;
        if (result == Extensions.BindService.Unclear)
            unbindService(connection);
        Snack.makeText(this, R.string.general_cannot_start_service_toast, Snack.Type.Error).show();
        return null;
    }

    private CompanionConnection unbindCompanion(CompanionConnection connection) {
        if (connection != null)
            unbindService(connection);
        return null;
    }

    private static class CompanionConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    // import ///////////////////////////////////////////////////////////////////////////////////

    /**
     * PDFView counts the PDF's pages, as for the board; choosePDFPage(Uri, int) lets the user
     * choose the one to import.
     */
    private void choosePDFPage(Uri uri) {
        NotebooksBoardActivity.countPDFPages(this, uri, REQUEST_COUNT_PDF_PAGES);
    }

    private void choosePDFPage(Uri uri, int numberOfPages) {
        if (numberOfPages < 1) {
            Snack.makeText(this, R.string.general_pdfview_problem_toast, Snack.Type.Error).show();
            return;
        }
        int targetLayer = Math.min(Math.max(LectureNotesPrefs.getImportSinglePagePDFTargetLayer(this), 1), notebook.getNumberOfLayers());
        int workLayer = LectureNotesPrefs.getImportSinglePagePDFWorkLayer(this);
        customLayerInFocus = targetLayer;
        getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
                .putInt("NotebookContent:layerInFocusAfterImageOrPDFImport", workLayer >= 1 && workLayer <= notebook.getNumberOfLayers() ? workLayer : 0).commit();
        new ChoosePageDialog(this, false, null, numberOfPages, uri);
    }

    /**
     * Draws a picture onto the page in focus, fitted into it, on the given layer; the layer to
     * work on afterwards is taken from NotebookContent:layerInFocusAfterImageOrPDFImport.
     */
    private void importImage(Uri uri, int layer) {
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception | Error e) {
            bitmap = null;
        }
        importImage(bitmap, layer);
    }

    private void importImage(Bitmap bitmap, int layer) {
        int page = notebook.getPageInFocus();
        layer = Math.min(Math.max(layer, 1), notebook.getNumberOfLayers());
        if (bitmap == null || !notebookContentView.drawOnPage(page, layer, bitmap, true)) {
            Snack.makeText(this, R.string.notebookcontent_cannot_import_image_toast, Snack.Type.Error).show();
            return;
        }
        bitmap.recycle();
        notebookContentView.displayLayers(1 << (layer - 1));
        int after = getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt("NotebookContent:layerInFocusAfterImageOrPDFImport", 0);
        if (after >= 1 && after <= notebook.getNumberOfLayers()) {
            notebook.setLayerInFocus(after);
            notebookContentView.displayLayers(1 << (after - 1));
        }
        customLayerInFocus = 0;
        customDisplayedLayers = 0;
        getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt("NotebookContent:layerInFocusAfterImageOrPDFImport", 0).commit();
        notebookContentView.refresh();
        updateMenuItems();
    }

    private void takePhoto() {
        File file = ExternalStorage.getFile(this, photoFilename);
        if (file == null) {
            Snack.makeText(this, R.string.general_cannot_write_toast, Snack.Type.Error).show();
            return;
        }
        if (file.exists())
            file.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String cameraApp = LectureNotesPrefs.getImportImageCameraApp(this);
        if (LectureNotesPrefs.getImportImageCameraSource(this) == LectureNotesPrefs.ImportImageCameraSource.App && !cameraApp.isEmpty())
            intent.setPackage(cameraApp);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(intent, REQUEST_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        switch (requestCode) {
            case REQUEST_PICK_PDF:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    preferences.edit().putBoolean("NotebookContent:PDFImport", true).putString("NotebookContent:PDFUri", data.getData().toString()).commit();
                }
                break;
            case REQUEST_COUNT_PDF_PAGES:
                pendingPDFPages = resultCode == RESULT_OK ? NotebooksBoardActivity.numberOfPDFPages(data) : 0;
                break;
            case REQUEST_RENDER_PDF:
            case REQUEST_RENDER_PDF_EXTERNAL:
                if (resultCode == RESULT_OK) {
                    File file = ExternalStorage.getFile(this, RenderPDFActivity.PDFPageFilename);
                    if (file != null && file.exists()) {
                        pendingImageUri = Uri.fromFile(file);
                        pendingImageLayer = customLayerInFocus != 0 ? customLayerInFocus : LectureNotesPrefs.getImportSinglePagePDFTargetLayer(this);
                    }
                } else
                    preferences.edit().putInt("NotebookContent:layerInFocusAfterImageOrPDFImport", 0).commit();
                break;
            case REQUEST_PHOTO:
                if (resultCode == RESULT_OK) {
                    File file = ExternalStorage.getFile(this, photoFilename);
                    if (file != null && file.exists()) {
                        pendingImageUri = Uri.fromFile(file);
                        pendingImageLayer = LectureNotesPrefs.getImportImageTargetLayer(this);
                    }
                }
                break;
            case REQUEST_EXPORT_PDF:
                if (resultCode == RESULT_OK) {
                    String pdf = preferences.getString("NotebookExportPDF:PDFfile", "");
                    if (!pdf.isEmpty())
                        shareFile(new File(pdf), "application/pdf");
                }
                break;
            default:
                break;
        }
    }
}
