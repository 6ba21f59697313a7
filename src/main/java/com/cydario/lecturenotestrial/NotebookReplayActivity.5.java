package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class NotebookReplayActivity extends Activity implements NotebookContentView.OnPreDrawListener, NotebookContentView.OnPageOrLayerInFocusOrTextLayerChangedListener,
    RecordingAdapter.OnAcceptEventTalker, RecordingAdapter.OnStatusChangedListener, RecordingAdapter.OnClickListener, RecordingAdapter.OnLongClickListener,
    Recording.OnCompletionListener {
  private String initialTitle = null;
  private boolean useDarkTheme = false;
  private int dialogSize = 0;
  private boolean chromebookDevice = false;
  private String path = "";
  private final ArrayList<Recording> notebookRecordings = new ArrayList<>();
  private String name = "Notebook";
  private Notebook notebook = null;
  private float screenDensityScale = 1;
  private float minZoom;
  private float maxZoom;
  private boolean freeFloatingPages = false;
  private boolean freeFloatingPagesHorizontally = true;
  private boolean freeFloatingPagesVertically = true;
  private boolean freeFloatingPagesPerpendicular = true;
  private float keyboardKeyStepSize = (float)(1.0/50.0);
  private float mouseWheelStepSize = (float)(1.0/50.0);
  private float actionBarHeight = 0;
  private float screenContentOffsetXDownEvent = 0;
  private float screenContentOffsetYDownEvent = 0;
  private boolean screenContentOffsetDownEventValid = false;
  private final boolean [] isDownId = new boolean [32];
  private boolean keepZoomActive = false;
  private float keepZoomActiveOldZoom = 1;
  private boolean showZoomAnimation = true;
  private float scrollOrZoomGestureSignificantlyMoveSqrtMinDistanceScreenDensityScaled = 100;
  private int scrollAndZoomBarMinSizeScreenDensityScaled = 16;
  private boolean permanentlyDisplayScrollBars = false;
  private boolean displayZoomBar = false;
  private long scrollEffectCounter = 0;
  private long zoomEffectCounter = 0;
  private boolean acceptMotionSelectedAndKeyEvents = false;
  private boolean trashMode = false;
  private boolean shareMode = false;
  private boolean searchMode = false;
  private boolean autoScroll = true;
  private boolean combineRecordings = false;
  private MenuItem trashItem = null;
  private MenuItem shareItem = null;
  private Menu mainMenu = null;
  private MenuItem fitWidthItem = null;
  private MenuItem fitHeightItem = null;
  private MenuItem zoomedItem = null;
  private MenuItem autoScrollItem = null;
  private MenuItem combineItem = null;
  private MenuItem searchItem = null;
  private MenuItem searchForPageItem = null;
  private boolean menuItemsSet = false;
  private ListView notebookRecordingsView = null;
  private NotebookContentView notebookContentView = null;
  private long surfaceViewCounter = 0;
  private float layoutFraction = 0.5f;
  private VelocityTracker velocityTracker = null;
  private boolean writeSettingsOnPause = true;
  private Flinger flinger = null;
  private BackSpringer backSpringer = null;

  @Override public void onResume() {
    // Input is ignored from here until every field and view below is set up again; it is only
    // re-enabled at the end of this method, and an early return leaves it off.
    acceptMotionSelectedAndKeyEvents = false;
    super.onResume();
    int dialogSizeOld = dialogSize;
    dialogSize = LectureNotesPrefs.getDialogSize(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      surfaceViewCounter++;
      // In multi-window mode with the surface view used as a buffer, clearing is deferred by 500
      // ms and then redone with the page, scroll bar and zoom indicators shown again; otherwise
      // the surface is cleared at once.
      if (isInMultiWindowMode() && notebookContentView.surfaceViewAsBuffer()) {
        notebookContentView.postDelayed(new Runnable() {
          private final long actionSurfaceViewCounter = surfaceViewCounter;
          int counter = 40; // 0.1s*40 = 4s
          @Override public void run() {
            // A newer onResume increments surfaceViewCounter, so a runnable queued by an earlier
            // resume sees a stale counter and does nothing.
            if (actionSurfaceViewCounter == surfaceViewCounter) {
              // Polls every 100 ms while the page cache is still updating, at most 40 more times
              // (about 4 s), then redraws even if the update is still running.
              if (NotebookPageCache.isUpdating() && --counter >= 0) {
                notebookContentView.postDelayed(this, 100);
              }
              else {
                scrollEffectCounter++;
                notebookContentView.showPageInFocus();
                notebookContentView.setScrollBars(1);
                fadeOutPageInFocusAndScrollBarsDelayed();
                zoomEffectCounter++;
                notebookContentView.showZoomLevel();
                fadeOutZoomLevel();
                notebookContentView.clearSurfaceView();
              }
            }
          }
        },500);
      }
      else {
        notebookContentView.clearSurfaceView();
      }
    }
    notebookContentView.drawView(false);
    notebookContentView.disableRemoteControl();

    switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
      case Portrait:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        break;
      case Landscape:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        break;
      case ReversePortrait:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        break;
      case ReverseLandscape:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        break;
      default:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    path = getSharedPreferences("LectureNotes", 0).getString("NotebookReplay:path", path);
    name = getSharedPreferences("LectureNotes", 0).getString("NotebookReplay:name", name);
    notebook = new Notebook(this,path,name);
    // A zero paper width or height means the notebook could not be read; settings are not written
    // on pause so the stored path and name stay as they were.
    if (notebook.getPaperWidth() == 0 || notebook.getPaperHeight() == 0) {
      Snack.makeText(this,R.string.general_cannot_open_notebook_toast,Snack.Type.Error).show();
      writeSettingsOnPause = false;
      finish();
      return;
    }

    String title = initialTitle;
    if (LectureNotesPrefs.getHideAppName(this))
      title = title.replace("LectureNotes \u2014 ",""); // strips the app name and the em dash after it
    else {
      // trial version
      title = title.replace("LectureNotes","LectureNotes (Trial Version)");
    }
    if (LectureNotesPrefs.getHideFolderPath(this))
      title += getString(R.string.general_leftquote) + name + getString(R.string.general_rightquote);
    else
      title += getString(R.string.general_leftquote) + (path.isEmpty() ? "" : path+File.separator) + name + getString(R.string.general_rightquote);
    setTitle(title);
    setAppIcon();

    if (LectureNotesPrefs.getKeepScreenOn(this)) getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
      // From API 27 the activity-level call is used; older versions use the window flags instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        setShowWhenLocked(true);
      }
      else {
        getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD);
      }
    }
    // The action bar home button is enabled only on API 14 and above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      getActionBar().setHomeButtonEnabled(true);
    }
    chromebookDevice = getSharedPreferences("LectureNotes", 0).getBoolean("LectureNotes:chromebookDevice", false);

    actionBarHeight = 0;
    screenContentOffsetXDownEvent = 0;
    screenContentOffsetYDownEvent = 0;
    screenContentOffsetDownEventValid = false;
    screenDensityScale = getResources().getDisplayMetrics().density;
    // Squared distance threshold: (10 dp)^2 in pixels, e.g. density 2 gives 20*20 = 400.
    scrollOrZoomGestureSignificantlyMoveSqrtMinDistanceScreenDensityScaled = screenDensityScale*10*10*screenDensityScale;
    scrollAndZoomBarMinSizeScreenDensityScaled = (int)(16*screenDensityScale);
    layoutFraction = getSharedPreferences("LectureNotes", 0).getFloat("NotebookReplay:layoutFraction", layoutFraction);
    // Clamped to 0.1..0.9 so neither pane gets too small; the list takes layoutFraction of the
    // width and the content view the rest, e.g. 0.3 gives 30% and 70%.
    layoutFraction = Math.max(0.1f,layoutFraction);
    layoutFraction = Math.min(0.9f,layoutFraction);
    LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,layoutFraction);
    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1-layoutFraction);
    notebookRecordingsView.setLayoutParams(layoutParams0);
    notebookContentView.setLayoutParams(layoutParams1);
    notebookRecordingsView.setBackgroundColor(LectureNotes.getColor(this, (useDarkTheme ? R.color.theme_black_background : R.color.theme_white_background)));

    float offsetX = notebook.getOffsetX();
    float offsetY = notebook.getOffsetY();
    // An offset of exactly (0,0) is not saved, so an earlier stored offset is left as it is.
    if (!(offsetX == 0 && offsetY == 0)) {
      getSharedPreferences("LectureNotes", 0).edit().putFloat("NotebookReplay:offsetX", offsetX).putFloat("NotebookReplay:offsetY", offsetY).commit();
    }
    trashMode = getSharedPreferences("LectureNotes", 0).getBoolean("NotebookReplay:trashMode", false);
    shareMode = getSharedPreferences("LectureNotes", 0).getBoolean("NotebookReplay:shareMode", false);
    searchMode = getSharedPreferences("LectureNotes", 0).getBoolean("NotebookReplay:searchMode", false);
    autoScroll = getSharedPreferences("LectureNotes", 0).getBoolean("NotebookReplay:autoScroll", true);
    combineRecordings = getSharedPreferences("LectureNotes", 0).getBoolean("NotebookReplay:combineRecordings", false);

    int id = getSharedPreferences("LectureNotes", 0).getInt("NotebookReplay:openNumber", -1);
    int position = getSharedPreferences("LectureNotes", 0).getInt("NotebookReplay:openPosition", -1);
    boolean pause = getSharedPreferences("LectureNotes", 0).getBoolean("NotebookReplay:openIsPaused", false);
    // The first resume builds the recording list; later resumes reuse it only if the dialog size
    // is unchanged and the stored number lies in 1..size, otherwise the list is rebuilt with
    // nothing opened.
    if (notebookRecordingsView.getAdapter() == null)
      createNotebookRecordings(id, position, pause);
    else if (!(dialogSize != dialogSizeOld || id <= 0 || id > notebookRecordings.size()))
      updateNotebookRecordings(id, position, pause);
    else {
      cleanUpNotebookRecordings();
      createNotebookRecordings(-1,-1,false);
    }

    // Menu items exist only after the options menu has been created; before that this block is
    // skipped.
    if (menuItemsSet) {
      // With no recordings, trash, share and both search items are disabled and search is hidden;
      // otherwise search is offered only if the notebook has a page.
      if (notebookRecordings.size() > 0) {
        trashItem.setEnabled(true);
        shareItem.setEnabled(true);
        boolean hasAtLeastOnePage = notebook.hasAtLeastOnePage();
        searchItem.setVisible(hasAtLeastOnePage).setEnabled(hasAtLeastOnePage);
        searchForPageItem.setVisible(hasAtLeastOnePage).setEnabled(hasAtLeastOnePage);

        if (trashMode) setMenuIcon(trashItem,R.drawable.ic_menu_trash_active);
        else setMenuIcon(trashItem,(useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash));
        if (shareMode) setMenuIcon(shareItem,R.drawable.ic_menu_share_active);
        else setMenuIcon(shareItem,(useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share));
        if (searchMode) searchItem.setTitle(R.string.notebookreplay_search_recordings_off_label);
        else searchItem.setTitle(R.string.notebookreplay_search_recordings_on_label);
      }
      else {
        setMenuIcon(trashItem,(useDarkTheme ? R.drawable.ic_menu_trash_disabled_dark : R.drawable.ic_menu_trash_disabled)).setEnabled(false);
        setMenuIcon(shareItem,(useDarkTheme ? R.drawable.ic_menu_share_disabled_dark : R.drawable.ic_menu_share_disabled)).setEnabled(false);
        searchItem.setVisible(false).setEnabled(false);
        searchForPageItem.setVisible(false).setEnabled(false);
      }

      autoScrollItem.setChecked(autoScroll);
      combineItem.setChecked(combineRecordings);
    }

    notebookContentView.setNotebook(notebook);
    int n = notebook.getNumberOfLayers();
    for (int layer = 1; layer <= n; layer++) {
      // Layer numbers start at 1; layer k maps to bit k-1, e.g. layer 3 gives 1 << 2 = 4.
      // Subtraction binds tighter than the shift.
      notebookContentView.displayLayers(1 << layer - 1);
    }
    notebookContentView.setTextLayer(notebook.getTextLayer());
    notebookContentView.setDisplayTextLayer(true);
    notebookContentView.refocus(false);
    notebookContentView.reset();
    notebookContentView.rereadPreferences(true);

    notebookContentView.setOnPreDrawListener(this);
    notebookContentView.setOnPostDrawListener(null);
    notebookContentView.setOnPageOrLayerInFocusOrTextLayerChangedListener(this);

    keepZoomActive = LectureNotesPrefs.getKeepZoomActive(this);
    // With keep-zoom on, a plain fit is turned into its zoom form at zoom 1.0 and the previous
    // zoom is kept in keepZoomActiveOldZoom; fits that are already zoom forms are left alone. Any
    // fit other than Height or HeightZoom becomes WidthZoom.
    if (keepZoomActive) {
      switch (notebook.getPaperFit()) {
        case WidthZoom: break;
        case Height: keepZoomActiveOldZoom = notebook.getPaperZoom(); notebook.setPaperFit(Notebook.PaperFit.HeightZoom); notebook.setPaperZoom(1.0f); break;
        case HeightZoom: break;
        default: keepZoomActiveOldZoom = notebook.getPaperZoom(); notebook.setPaperFit(Notebook.PaperFit.WidthZoom); notebook.setPaperZoom(1.0f); break;
      }
    }

    minZoom = LectureNotesPrefs.getMinZoom(this);
    maxZoom = LectureNotesPrefs.getMaxZoom(this);
    // Free-floating or unaligned pages allow fractional steps for keys and the mouse wheel;
    // aligned pages always move one whole page per step.
    if (LectureNotesPrefs.getFreeFloatingPages(this) || !LectureNotesPrefs.getAlignPages(this)) {
      keyboardKeyStepSize = LectureNotesPrefs.getPageWiseKeyboardKey(this) ? 1.f : LectureNotesPrefs.getStepSizeKeyboardKey(this);
      mouseWheelStepSize = LectureNotesPrefs.getPageWiseMouseWheel(this) ? 1.f : LectureNotesPrefs.getStepSizeMouseWheel(this);
    }
    else {
      keyboardKeyStepSize = mouseWheelStepSize = 1.f;
    }
    freeFloatingPages = LectureNotesPrefs.getFreeFloatingPages(this);
    freeFloatingPagesHorizontally = LectureNotesPrefs.getFreeFloatingPagesHorizontally(this);
    freeFloatingPagesVertically = LectureNotesPrefs.getFreeFloatingPagesVertically(this);
    freeFloatingPagesPerpendicular = LectureNotesPrefs.getFreeFloatingPagesPerpendicular(this);
    displayZoomBar = LectureNotesPrefs.getDisplayZoomBar(this);
    permanentlyDisplayScrollBars = LectureNotesPrefs.getPermanentlyDisplayScrollBars(this);
    showZoomAnimation = LectureNotesPrefs.getShowZoomAnimation(this);

    // Incrementing the counter invalidates fade-outs still pending from before, so only the latest
    // one hides the indicators.
    scrollEffectCounter++;
    notebookContentView.showPageInFocus();
    notebookContentView.setScrollBars(1);
    fadeOutPageInFocusAndScrollBarsDelayed();

    zoomEffectCounter++;
    notebookContentView.showZoomLevel();
    fadeOutZoomLevel();

    notebookContentView.drawView(true);
    notebookContentView.refresh();

    // Fit and zoom menu items are always hidden and disabled in this activity.
    if (menuItemsSet) {
      mainMenu.setGroupVisible(R.id.notebookreplay_fit, false);
      mainMenu.setGroupEnabled(R.id.notebookreplay_fit, false);
      fitWidthItem.setVisible(false).setEnabled(false);
      fitHeightItem.setVisible(false).setEnabled(false);
      zoomedItem.setVisible(false).setEnabled(false);
    }

    flinger = new Flinger();
    backSpringer = new BackSpringer();
    velocityTracker = VelocityTracker.obtain();
    // Clears the down flags for all 32 pointer ids, so a pointer held during the pause is not
    // treated as still down.
    for (int i = 0; i < isDownId.length; i++) { isDownId[i] = false; }

    // Remote control was disabled above and is switched back on only if auto-scroll is set.
    if (autoScroll) notebookContentView.enableRemoteControl();
    acceptMotionSelectedAndKeyEvents = true;

    long firstStartTime = getSharedPreferences("LectureNotes", 0).getLong("NotebookReplay:firstStartTime", 0);
    // Stores the time of the first start once; later resumes keep the value already stored.
    if (firstStartTime == 0) {
      getSharedPreferences("LectureNotes", 0).edit().putLong("NotebookReplay:firstStartTime", System.currentTimeMillis()).commit();
    }
    getSharedPreferences("LectureNotes", 0).getString("LectureNotes:installer", "UNKNOWN");
  }

}
