package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;

public class NotebookReplayActivity extends Activity implements NotebookContentView.OnPreDrawListener, NotebookContentView.OnPageOrLayerInFocusOrTextLayerChangedListener, RecordingAdapter.OnAcceptEventTalker, RecordingAdapter.OnStatusChangedListener, RecordingAdapter.OnClickListener, RecordingAdapter.OnLongClickListener, Recording.OnCompletionListener {

    private boolean useDarkTheme = false;
    private boolean chromebookDevice = false;

    private final ArrayList<Recording> notebookRecordings = new ArrayList<>();
    private Notebook notebook = null;

    private float screenDensityScale = 1.0f;

    private float actionBarHeight = 0;

    private float screenRecordingsOffsetX = 0;
    private float screenRecordingsOffsetY = 0;
    private float screenRecordingsWidth = 0;
    private float screenRecordingsHeight = 0;

    private final RectF screenRecordingsRectF = new RectF();

    private float screenSplitOffsetX = 0;
    private float screenSplitOffsetY = 0;
    private float screenSplitWidth = 0;
    private float screenSplitHeight = 0;

    private final RectF screenSplitRectF = new RectF();

    private float screenContentOffsetX = 0;
    private float screenContentOffsetY = 0;
    private float screenContentOffsetXDownEvent = 0;
    private float screenContentOffsetYDownEvent = 0;
    private boolean screenContentOffsetDownEventValid = false;
    private float screenContentWidth = 0;
    private float screenContentHeight = 0;
    private float screenContentMidX = 0;
    private float screenContentMidY = 0;

    private final RectF screenContentRectF = new RectF();

    private boolean permanentlyDisplayScrollBars = false;

    private long scrollEffectCounter = 0;
    private long overScrollEffectCounter = 0;
    private long zoomEffectCounter = 0;

    private boolean trashMode = false;
    private boolean shareMode = false;

    private boolean searchMode = false;

    private boolean autoScroll = true;

    private boolean combineRecordings = false;

    private MenuItem replayItem = null;
    private MenuItem pauseItem = null;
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
    private View notebookSplitView = null;
    private NotebookContentView notebookContentView = null;

    private boolean writeSettingsOnPause = true;

    private BackSpringer backSpringer = null;

    private int menuIconShift = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // If the menu cannot be inflated, the activity is closed rather than run without its
        // items. Settings writing is turned off first so the pause that follows finish() does not
        // store state.
        try {
            getMenuInflater().inflate(R.menu.notebookreplay_menu, menu);
        } catch (InflateException ignored) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
            } catch (Exception | Error ignored1) {
            }
            writeSettingsOnPause = false;
            finish();
            return false;
        } catch (Exception ignored) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
            } catch (Exception | Error ignored1) {
            }
            writeSettingsOnPause = false;
            finish();
            return false;
        } catch (Error ignored) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
            } catch (Exception | Error ignored1) {
            }
            writeSettingsOnPause = false;
            finish();
            return false;
        }
        replayItem = menu.findItem(R.id.notebookreplay_replay);
        pauseItem = menu.findItem(R.id.notebookreplay_pause);
        trashItem = menu.findItem(R.id.notebookreplay_trash);
        shareItem = menu.findItem(R.id.notebookreplay_share);
        mainMenu = menu;
        fitWidthItem = menu.findItem(R.id.notebookreplay_fit_width);
        fitHeightItem = menu.findItem(R.id.notebookreplay_fit_height);
        zoomedItem = menu.findItem(R.id.notebookreplay_zoomed);
        autoScrollItem = menu.findItem(R.id.notebookreplay_auto_scroll);
        combineItem = menu.findItem(R.id.notebookreplay_combine_recordings);
        searchItem = menu.findItem(R.id.notebookreplay_search_recordings);
        searchForPageItem = menu.findItem(R.id.notebookreplay_search_recordings_for_page);
        // This is set only after every findItem has run, so other code can rely on all item fields
        // being assigned once this flag is true.
        menuItemsSet = true;
        if (useDarkTheme) {
            replayItem.setIcon(R.drawable.ic_menu_replay_dark);
            pauseItem.setIcon(R.drawable.ic_menu_pause_dark);
        }
        final MenuItem[] menuItems = {trashItem, shareItem, replayItem, pauseItem};
        // icon padding fix
        menuIconShift = LectureNotes.getMenuIconShift(this);
        if (menuIconShift > 0) updateMenuIcons(menuItems);
        // Posted to the main looper so this runs after the action bar has laid out and measured
        // the menu item views. Before that, findViewById or getMeasuredWidth could not yet give
        // usable values.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first item (trash) serves as the sample button for measuring; the same
                    // shift is applied to all four icons.
                    int menuItemId = menuItems[0].getItemId();
                    View menuItemView = findViewById(menuItemId);
                    if (menuItemView instanceof TextView && menuItemView.getVisibility() == View.VISIBLE) {
                        TextView menuItemTextView = (TextView) menuItemView;
                        Drawable menuItemDrawable = menuItemTextView.getCompoundDrawables()[0];
                        if (menuItemDrawable != null) {
                            // Centres the icon: half of the button's measured width left after the
                            // icon. For example, a 96 px wide button with a 48 px icon gives a
                            // suggestion of 24 px.
                            int paddingSuggestion = (menuItemTextView.getMeasuredWidth() - menuItemDrawable.getBounds().width()) / 2;
                            if (paddingSuggestion > menuItemTextView.getPaddingLeft()) {
                                int menuIconShiftBefore = menuIconShift;
                                // The shift is capped at 12 dp (for example, 24 px at density
                                // scale 2.0). It is only raised when the centring padding exceeds
                                // the current left padding.
                                menuIconShift = Math.min(paddingSuggestion - menuItemTextView.getPaddingLeft(), (int) (screenDensityScale * 12.0f));
                                // Icons are redrawn and the shift is stored only on a change, so
                                // later menus start from the learned value.
                                if (menuIconShift != menuIconShiftBefore) {
                                    updateMenuIcons(menuItems);
                                    LectureNotes.updateMenuIconShift(NotebookReplayActivity.this, menuIconShift);
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                } catch (Error ignored) {
                }
            }
        });
        // Without a notebook, fit width unzoomed is checked as the fallback state.
        if (notebook != null) {
            switch (notebook.getPaperFit()) {
                case WidthZoom:
                    fitWidthItem.setChecked(true);
                    zoomedItem.setChecked(true);
                    break;
                case Height:
                    fitHeightItem.setChecked(true);
                    zoomedItem.setChecked(false);
                    break;
                case HeightZoom:
                    fitHeightItem.setChecked(true);
                    zoomedItem.setChecked(true);
                    break;
                default:
                    fitWidthItem.setChecked(true);
                    zoomedItem.setChecked(false);
                    break;
            }
        } else {
            fitWidthItem.setChecked(true);
            zoomedItem.setChecked(false);
        }
        autoScrollItem.setChecked(autoScroll);
        combineItem.setChecked(combineRecordings);
        if (notebook != null) {
            replayItem.setVisible(false);
            pauseItem.setVisible(false);
            if (notebookRecordings.size() > 0) {
                // The stored number is 1-based, and -1 means none. Only values from 1 to the list
                // size select a recording; anything else leaves both replay and pause hidden.
                int selectedRecording = getSharedPreferences("LectureNotes", 0).getInt("NotebookReplay:openNumber", -1);
                if (selectedRecording > 0 && selectedRecording <= notebookRecordings.size()) {
                    Recording recording = notebookRecordings.get(selectedRecording - 1);
                    int recordingPositionToScrollTo = getSharedPreferences("LectureNotes", 0).getInt("NotebookReplay:openPosition", -1);
                    // The pause item is shown while replaying and the replay item while paused, so
                    // exactly one of them becomes visible.
                    if (recording.getDuration() > 0 && recordingPositionToScrollTo != -1) {
                        // non-zero-length recording with a stored position
                        if (getSharedPreferences("LectureNotes", 0).getBoolean("NotebookReplay:openIsPaused", false)) {
                            // previously paused
                            replayItem.setVisible(true);
                        } else {
                            // previously replaying
                            pauseItem.setVisible(true);
                        }
                    } else if (recording.getDuration() >= 0) {
                        replayItem.setVisible(true);
                    }
                }
                trashItem.setEnabled(true);
                shareItem.setEnabled(true);
                // Searching recordings for pages needs at least one page, so both search items are
                // hidden and disabled otherwise.
                boolean notebookHasAtLeastOnePage = notebook.hasAtLeastOnePage();
                searchItem.setVisible(notebookHasAtLeastOnePage).setEnabled(notebookHasAtLeastOnePage);
                searchForPageItem.setVisible(notebookHasAtLeastOnePage).setEnabled(notebookHasAtLeastOnePage);
                if (trashMode) {
                    setMenuIcon(trashItem, R.drawable.ic_menu_trash_active);
                } else {
                    setMenuIcon(trashItem,
                            useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
                }
                if (shareMode) {
                    setMenuIcon(shareItem, R.drawable.ic_menu_share_active);
                } else {
                    setMenuIcon(shareItem,
                            useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
                }
                if (searchMode) {
                    searchItem.setTitle(R.string.notebookreplay_search_recordings_off_label);
                } else {
                    searchItem.setTitle(R.string.notebookreplay_search_recordings_on_label);
                }
            } else {
                setMenuIcon(trashItem,
                        useDarkTheme ? R.drawable.ic_menu_trash_disabled_dark : R.drawable.ic_menu_trash_disabled).setEnabled(false);
                setMenuIcon(shareItem,
                        useDarkTheme ? R.drawable.ic_menu_share_disabled_dark : R.drawable.ic_menu_share_disabled).setEnabled(false);
                searchItem.setVisible(false).setEnabled(false);
                searchForPageItem.setVisible(false).setEnabled(false);
            }
        }
        return true;
    }

    /**
     * Ends any scroll or zoom gesture. Each effect counter is incremented before its preview is
     * hidden, presumably so already-scheduled delayed hides or effects that captured the old
     * counter value can tell they are stale and do nothing.
     */
    private void cleanUpOneOrTwoFingersScrollingAndZooming() {
        // hide page in focus preview
        scrollEffectCounter++;
        notebookContentView.hidePageInFocus();
        if (!permanentlyDisplayScrollBars) notebookContentView.setScrollBars(0);
        // hide zoom value preview
        zoomEffectCounter++;
        notebookContentView.hideZoomLevel();
        // stop over scroll spring-back
        if (backSpringer != null && !backSpringer.isFinished()) backSpringer.forceFinished();
        overScrollEffectCounter++;
        notebookContentView.setOverScrollStrength(0);
        notebookContentView.setOverScrollStrengthPrime(0);
        notebookContentView.refresh();
    }

    /**
     * Ends a drag of the split bar. The recordings are handed back their handler state, and remote
     * control of the content view is re-enabled only when auto scroll is on.
     */
    private void cleanUpSplitDragging() {
        for (Recording recording : notebookRecordings) recording.noHandler(false);
        if (autoScroll) notebookContentView.enableRemoteControl();
    }

    // whether the vertical line at x between y1 and y2 meets the unit circle
    private boolean lineIntersectsUnitCircle(float x, float y1, float y2) {
        float radicand = 1 - x * x;
        if (radicand < 0) return false;
        float root = FloatMath.sqrt(radicand);
        float negativeRoot = -root;
        if (y1 < y2) return (y1 <= root && root <= y2) || (y1 <= negativeRoot && negativeRoot <= y2);
        else return (y2 <= root && root <= y1) || (y2 <= negativeRoot && negativeRoot <= y1);
    }

    private void updateScreenMeasures() {
        // The action bar height is read once and cached. A value of 0 means it has not been
        // measured yet, so it is read again until non-zero.
        if (actionBarHeight == 0) actionBarHeight = getActionBar().getHeight();
        screenRecordingsWidth = notebookRecordingsView.getWidth();
        screenRecordingsHeight = notebookRecordingsView.getHeight();
        screenSplitWidth = notebookSplitView.getWidth();
        screenSplitHeight = notebookSplitView.getHeight();
        screenContentWidth = notebookContentView.getWidth();
        screenContentHeight = notebookContentView.getHeight();
        screenContentMidX = screenContentWidth / 2.0f;
        screenContentMidY = screenContentHeight / 2.0f;
        // On this layout the three panes sit side by side starting at the left edge below the
        // action bar: the recordings list, then the split bar, then the content.
        if (chromebookDevice) {
            screenRecordingsOffsetX = 0;
            screenRecordingsOffsetY = actionBarHeight;
            screenSplitOffsetX = screenRecordingsOffsetX + screenRecordingsWidth;
            screenSplitOffsetY = actionBarHeight;
            screenContentOffsetX = screenSplitOffsetX + screenSplitWidth;
            screenContentOffsetY = actionBarHeight;
        } else {
            // During a touch gesture the offsets recorded at the down event are reused, so the
            // content's coordinate frame stays fixed while the view moves.
            if (screenContentOffsetDownEventValid) {
                screenContentOffsetX = screenContentOffsetXDownEvent;
                screenContentOffsetY = screenContentOffsetYDownEvent;
                // The split bar lies directly left of the content, and the recordings list lies
                // directly left of the split bar.
                screenSplitOffsetX = screenContentOffsetX - screenSplitWidth;
            } else {
                int[] screenContentLocation = new int[2];
                screenContentLocation[0] = 0;
                screenContentLocation[1] = 0;
                notebookContentView.getLocationInWindow(screenContentLocation);
                screenContentOffsetX = screenContentLocation[0];
                screenContentOffsetY = screenContentLocation[1];
                screenSplitOffsetX = screenContentOffsetX - screenSplitWidth;
            }
            screenSplitOffsetY = screenContentOffsetY;
            screenRecordingsOffsetX = screenSplitOffsetX - screenRecordingsWidth;
            screenRecordingsOffsetY = screenSplitOffsetY;
        }
        screenRecordingsRectF.set(screenRecordingsOffsetX, screenRecordingsOffsetY, screenRecordingsOffsetX + screenRecordingsWidth, screenRecordingsOffsetY + screenRecordingsHeight);
        // The split hit area is three times the bar's width, extending to the right into the
        // content, to make the thin bar easier to grab.
        screenSplitRectF.set(screenSplitOffsetX, screenSplitOffsetY, screenSplitOffsetX + 3.0f * screenSplitWidth, screenSplitOffsetY + screenSplitHeight);
        screenContentRectF.set(screenContentOffsetX, screenContentOffsetY, screenContentOffsetX + screenContentWidth, screenContentOffsetY + screenContentHeight);
    }

}
