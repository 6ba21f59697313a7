/*
 * Shows previews of JavaScript paper patterns (custom patterns taken from notebooks, when enabled,
 * followed by the built-in examples) and, when one is tapped, writes its code into shared
 * preferences for the pattern editor and finishes. onCreate picks a layout by dialog size and
 * wires the list click handler. onResume reloads the paper size, scale, colors and include flags,
 * then calls createJavaScriptPaperPatternOverview, which rebuilds the adapter only when needed.
 * The acceptSelectedEvents flag is cleared at the start of onCreate, onPause and onResume and set
 * only near the end of onResume, so taps and menu picks are ignored outside the resumed state. The
 * options menu toggles the two include flags, which onPause persists, and the home button can open
 * an app popup menu that navigates to the notebooks board or its parent folders.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Single-screen activity; every piece of per-screen state lives in the instance fields below and
 * is refreshed from shared preferences in onResume.
 */
public class JavaScriptPaperPatternOverviewActivity extends Activity
{
    private static final boolean log = false;

    private static final String TAG
            = "LectureNotes";

    /**
     * Used both as the shared preferences file name for every read and write here and as the text
     * replaced in the window title.
     */
    private static final String appName
            = "LectureNotes";

    /**
     * Title prefix, app name plus an em dash and a space, that is removed when the user hides the
     * app name, so a title "LectureNotes — X" becomes "X".
     */
    private static final String appNameToHide
            = "LectureNotes \u2014 ";

    /**
     * Captured once in onCreate so that onResume can redo the title replacement from the
     * unmodified title instead of an already shortened one.
     */
    private String initialTitle
            = null;

    private boolean useDarkTheme
            = false;

    /**
     * Read from preferences in onCreate and onResume; 1 and 2 select the small layouts and index
     * LectureNotes.dialogSizeFraction, any other value uses the default layout.
     */
    private int dialogSize
            = 0;

    /**
     * Backing list handed to the adapter and read by the click handler; custom notebook patterns
     * come first, then the built-in examples.
     */
    private final ArrayList<JavaScriptPaperPattern> javaScriptPaperPatterns
            = new ArrayList<JavaScriptPaperPattern>();

    /**
     * Key built from dialog size and zoom, for example "1/0.8"; when it differs from the previous
     * key the adapter is rebuilt.
     */
    private String javaScriptPaperPatternOverviewOptions
            = "";

    /**
     * Preference keys read in onResume; the values shape the previews through the aspect ratio and
     * scale passed to the adapter.
     */
    public static final String PAPER_WIDTH
            = "JavaScriptPaperPatternOverview:paperWidth";

    public static final String PAPER_HEIGHT
            = "JavaScriptPaperPatternOverview:paperHeight";

    public static final String PAPER_SCALE
            = "JavaScriptPaperPatternOverview:paperScale";

    /**
     * Zero means unknown; if either width or height is zero the previews use an aspect ratio of 1.
     */
    private int paperWidth
            = 0;
    private int paperHeight
            = 0;
    private float paperScale
            = 0;

    public static final String PAPER_COLOR
            = "JavaScriptPaperPatternOverview:paperColor";

    public static final String PATTERN_COLOR
            = "JavaScriptPaperPatternOverview:patternColor";

    public static final String INCLUDE_NOTEBOOKS
            = "JavaScriptPaperPatternOverview:includeNotebooks";

    public static final String INCLUDE_TRANSLATIONS
            = "JavaScriptPaperPatternOverview:includeTranslations";

    /**
     * Colors passed unchanged to the adapter for drawing the paper background and the pattern
     * lines.
     */
    private int paperColor
            = 0;
    private int patternColor
            = 0;
    /**
     * Both flags default to true and are read back in onResume with true as the default, then
     * written in onPause.
     */
    private boolean includeNotebooks
            = true;
    private boolean includeTranslations
            = true;

    /**
     * Cached in onCreateOptionsMenu so onResume can sync their check marks with flags reloaded
     * from preferences.
     */
    private MenuItem includeNotebooksItem
            = null;
    private MenuItem includeTranslationsItem
            = null;

    /**
     * Guards onResume from touching the menu items before onCreateOptionsMenu has run, which can
     * happen after the first onResume.
     */
    private boolean menuItemsSet
            = false;

    /**
     * Gate for list taps, options items and popup items; only true between the end of onResume and
     * the next onPause or onCreate.
     */
    private boolean acceptSelectedEvents
            = false;

    /**
     * Null before the first build and after clearJavaScriptPaperPatternOverview; a null adapter
     * forces the next createJavaScriptPaperPatternOverview to rebuild.
     */
    private JavaScriptPaperPatternAdapter javaScriptPaperPatternAdapter
            = null;

    private ListView javaScriptPaperPatternListView
            = null;

    /**
     * Dismissed and dropped in onPause so no dialog outlives the paused screen.
     */
    private AlertDialog alertDialogShown
            = null;

    /**
     * Tracks the popup menu from the home button so it can be re-shown on configuration changes
     * and dismissed before a new one opens.
     */
    private PopupMenu popupMenuShown
            = null;

    /**
     * Must run after setContentView, since the list view is looked up from the inflated layout;
     * the listener reads javaScriptPaperPatterns at tap time, so it sees whatever list the last
     * build produced.
     */
    private void setUpListView()
    {
        javaScriptPaperPatternListView
                = (ListView)findViewById(R.id.javascriptpaperpatternoverview_listview);
        javaScriptPaperPatternListView
                .setOnItemClickListener(
                        new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view,
                                                    int position,
                                                    long id)
                            {
                                // Ignores taps that arrive before onResume finished or after
                                // onPause started.
                                if (!acceptSelectedEvents)
                                    return;

                                // Clamps the reported position into the list's index range, so
                                // with 5 patterns a position of 7 becomes 4 and a negative
                                // position becomes 0.
                                position = Math.max(position,0);
                                position = Math.min(position,javaScriptPaperPatterns.size()-1);

                                JavaScriptPaperPattern selectedJavaScriptPaperPattern
                                        = javaScriptPaperPatterns.get(position);
                                String selectedJavaScriptPaperPatternCode
                                        = selectedJavaScriptPaperPattern.getCode();
                                // hand the selected code over to the editor, cursor at its end
                                getSharedPreferences(appName,MODE_PRIVATE)
                                        .edit()
                                        .putString(
                                            "JavaScriptPaperPatternEditor:customPaperJavaScript",
                                            selectedJavaScriptPaperPatternCode)
                                        .putInt(
                                                "JavaScriptPaperPatternEditor:editTextSelectionStart",
                                                selectedJavaScriptPaperPatternCode.length())
                                        .putInt(
                                                "JavaScriptPaperPatternEditor:editTextSelectionEnd",
                                                selectedJavaScriptPaperPatternCode.length())
                                        .commit();
                                // commit writes synchronously, so the editor returning to the
                                // front already finds the code and a cursor at its end; finishing
                                // closes the overview.
                                JavaScriptPaperPatternOverviewActivity.this.finish();
                            }
                        });
    }

    /**
     * Frees the adapter's resources through destroy and empties the pattern list; afterwards the
     * adapter is null, so the next createJavaScriptPaperPatternOverview builds a fresh one.
     */
    private void clearJavaScriptPaperPatternOverview()
    {
        if (javaScriptPaperPatternAdapter != null)
        {
            javaScriptPaperPatternAdapter.destroy();
            javaScriptPaperPatternAdapter = null;
        }
        javaScriptPaperPatterns.clear();
    }

    /**
     * Rebuilds the adapter only when none exists or the dialog size and zoom key changed since the
     * last call; otherwise the existing previews are kept, so a changed paper size or color alone
     * takes effect after the adapter has been cleared.
     */
    private void createJavaScriptPaperPatternOverview()
    {
        // The previous key is kept so the comparison below can tell whether dialog size or zoom
        // changed.
        String oldOptions
                = javaScriptPaperPatternOverviewOptions;
        // The key uses the dialog size from preferences, while the layout and zoom below use the
        // dialogSize field, which onResume sets from the same preference right before this call.
        javaScriptPaperPatternOverviewOptions
                = LectureNotesPrefs.getDialogSize(this)
                +File.separator
                +LectureNotesPrefs.getJavaScriptPaperPatternOverviewZoom(this);

        if (javaScriptPaperPatternAdapter == null
                || !oldOptions.equals(javaScriptPaperPatternOverviewOptions))
        {
            // Effective zoom is the stored zoom times the fraction for the dialog size, never
            // below 0.25; for example a zoom of 0.3 with a fraction of 0.5 gives 0.15, which is
            // raised to 0.25.
            final float zoom
                    = Math.max(
                            LectureNotesPrefs.getJavaScriptPaperPatternOverviewZoom(this)
                                    * LectureNotes.dialogSizeFraction[dialogSize],
                            0.25f);

            // Old adapter and list contents are released before the list is refilled, so no
            // previews from the previous build remain.
            clearJavaScriptPaperPatternOverview();

            // The examples are built first because the notebook lookup is handed the same list;
            // notebook patterns are then added ahead of the examples.
            List<JavaScriptPaperPattern> builtExamples
                    = JavaScriptPaperPatternExamples.getJavaScriptPaperPatternExamples
                                    (this, includeTranslations);

            if (includeNotebooks)
                javaScriptPaperPatterns.addAll(
                        Notebook.getAllCustomPaperPatterns(this, builtExamples));
            javaScriptPaperPatterns.addAll(builtExamples);

            // Layout choice mirrors the activity layout chosen in onCreate: 1 and 2 use the small
            // item layouts, everything else the default one.
            final int layout;
            switch (dialogSize)
            {
                case 1:
                    layout
                            = R.layout.javascriptpaperpatternadapter_small1layout;
                    break;
                case 2:
                    layout
                            = R.layout.javascriptpaperpatternadapter_small2layout;
                    break;
                default:
                    layout
                            = R.layout.javascriptpaperpatternadapter_layout;
            }

            // Preview edge in pixels is 280 density-independent units scaled by zoom, with a floor
            // of 8; at density 2 and zoom 0.5 that is 2 × 0.5 × 280 = 280 pixels.
            final int previewSize
                    = Math.max((int)(getResources().getDisplayMetrics().density * zoom * 280), 8);

            // Zoom values of 0.6 and below switch the adapter to independent bitmaps; at 0.25 to
            // 0.6 this is on, above 0.6 off.
            final boolean independentBitmaps
                    = zoom <= 0.6f;

            // Aspect ratio is width over height when both are known, for example 210 and 297 give
            // about 0.707; if either is zero it falls back to a square 1.
            final float previewAspectRatio
                    = (paperWidth != 0 && paperHeight != 0)
                            ? (float)paperWidth/(float)paperHeight
                            : 1;
            // Copies the current field values into finals so the adapter gets a fixed snapshot
            // taken at build time.
            final float previewScale
                    = paperScale;
            final int previewPaperColor
                    = paperColor;
            final int previewPatternColor
                    = patternColor;

            // The adapter receives the shared javaScriptPaperPatterns list, so the list filled
            // above is what the previews show.
            javaScriptPaperPatternAdapter
                    = new JavaScriptPaperPatternAdapter(this,
                                                        layout,
                                                        javaScriptPaperPatterns,
                                                        previewSize,
                                                        independentBitmaps,
                                                        previewAspectRatio,
                                                        previewScale,
                                                        previewPaperColor,
                                                        previewPatternColor);
            javaScriptPaperPatternListView
                    .setAdapter(javaScriptPaperPatternAdapter);
        }
    }

    /**
     * Refreshes the entries after an include flag toggles, keeping the existing adapter and
     * preview settings; requires an adapter built by createJavaScriptPaperPatternOverview.
     */
    private void updateJavaScriptPaperPatternOverview()
    {
        // Collects into a new list first, in the same order as
        // createJavaScriptPaperPatternOverview: notebook patterns, when enabled, ahead of the
        // examples.
        ArrayList<JavaScriptPaperPattern> alljavaScriptPaperPatterns
                = new ArrayList<JavaScriptPaperPattern>();

        List<JavaScriptPaperPattern> builtExamples
                = JavaScriptPaperPatternExamples.getJavaScriptPaperPatternExamples
                        (this,
                         includeTranslations);

        if (includeNotebooks)
            alljavaScriptPaperPatterns.addAll(
                    Notebook.getAllCustomPaperPatterns(this,builtExamples));
        alljavaScriptPaperPatterns.addAll(builtExamples);

        // Contents are replaced through the adapter, then it is notified and the list view
        // invalidated so the rows are redrawn with the new entries.
        javaScriptPaperPatternAdapter.clear();
        javaScriptPaperPatternAdapter.addAll(alljavaScriptPaperPatterns);
        javaScriptPaperPatternAdapter.notifyDataSetChanged();
        javaScriptPaperPatternListView.invalidate();
    }

    /**
     * Sets up theme, layout, orientation, title, window flags and the list click handler; the
     * pattern list itself is built later in onResume.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Events stay blocked until onResume has loaded the preferences and built the adapter.
        acceptSelectedEvents
                = false;

        // The theme has to be set before setContentView below, otherwise the inflated views would
        // use the default theme.
        useDarkTheme
                = LectureNotesPrefs.getUseDarkTheme(this);
        if (useDarkTheme)
            setTheme(R.style.Theme_Holo_Dark_Black);

        // Dialog size 1 or 2 picks one of the small layouts; any other value uses the regular
        // layout.
        dialogSize
                = LectureNotesPrefs.getDialogSize(this);
        // Any inflation failure, whether InflateException, another Exception or an Error, shows an
        // error message and finishes the activity without running the rest of onCreate.
        try
        {
            switch (dialogSize)
            {
                case 1:
                    setContentView(R.layout.javascriptpaperpatternoverview_small1layout);
                    break;
                case 2:
                    setContentView(R.layout.javascriptpaperpatternoverview_small2layout);
                    break;
                default:
                    setContentView(R.layout.javascriptpaperpatternoverview_layout);
                    break;
            }
        }
        catch (InflateException e)
        {
            // The message is itself guarded, so a failure while showing it cannot stop the finish
            // below.
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
                        .show();
            }
            catch (Exception | Error f)
            {
            }
            finish();
            return;
        }
        catch (Exception e)
        {
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
                        .show();
            }
            catch (Exception | Error f)
            {
            }
            finish();
            return;
        }
        catch (Error e)
        {
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
                        .show();
            }
            catch (Exception | Error f)
            {
            }
            finish();
            return;
        }

        // Maps the stored app orientation onto the requested screen orientation; any other value
        // leaves it unspecified.
        switch (LectureNotesPrefs.getAppDisplayOrientation(this))
        {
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

        // The title is taken once here; onResume reapplies the same replacement to this stored
        // value.
        initialTitle
                = getTitle().toString();
        // Either strips the app name prefix or replaces the app name with the trial label, for
        // example "LectureNotes — X" becomes "X" or "LectureNotes (Trial Version) — X".
        setTitle((LectureNotesPrefs.getHideAppName(this))
                    ? initialTitle.replace(appNameToHide,"")
                    : initialTitle.replace(appName,"LectureNotes (Trial Version)"));

        if (LectureNotesPrefs.getKeepScreenOn(this))
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // From API 27 the activity method is used; older versions get the equivalent window flags
        // for showing over and dismissing the keyguard.
        if (LectureNotesPrefs.getKeepScreenUnlocked(this))
            if (Build.VERSION.SDK_INT >= 27)
                setShowWhenLocked(true);
            else
                getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                  | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Enables tapping the action bar icon, which arrives in onOptionsItemSelected as
        // android.R.id.home.
        if (android.os.Build.VERSION.SDK_INT >= 14)
            getActionBar().setHomeButtonEnabled(true);

        // The click listener is attached here but ignores taps until acceptSelectedEvents turns
        // true in onResume.
        setUpListView();
    }

    /**
     * Blocks events first, dismisses any open dialog, persists the include flags and, when the
     * activity is finishing, frees the adapter.
     */
    @Override
    public void onPause()
    {
        acceptSelectedEvents
                = false;

        // The flags are written with commit so they are on disk before onResume reads them back
        // with true as the default.
        super.onPause();

        if (alertDialogShown != null)
        {
            try
            {
                alertDialogShown.dismiss();
            }
            catch (Exception | Error e)
            {
            }
            alertDialogShown
                    = null;
        }

        getSharedPreferences(appName,MODE_PRIVATE)
                .edit()
                .putBoolean(INCLUDE_NOTEBOOKS, includeNotebooks)
                .putBoolean(INCLUDE_TRANSLATIONS, includeTranslations)
                .commit();

        // Only a finishing activity releases the previews; a merely paused one keeps them so
        // onResume can reuse the adapter.
        if (isFinishing())
            clearJavaScriptPaperPatternOverview();
    }

    /**
     * Only the popup menu needs handling here; without a list view or an open popup there is
     * nothing to redo.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (javaScriptPaperPatternListView == null)
            return;

        if (popupMenuShown == null)
            return;

        // re-show the popup menu so that it is laid out for the new configuration
        try
        {
            // The local copy is needed because dismissing fires the dismiss listener, which clears
            // popupMenuShown; the field is then restored before showing again.
            final PopupMenu popupMenu
                    = popupMenuShown;
            popupMenu.dismiss();
            popupMenuShown
                    = popupMenu;
            popupMenuShown.show();
        }
        catch (Exception | Error e)
        {
            // If re-showing fails the popup is forgotten, so later code does not try to dismiss or
            // re-show it.
            popupMenuShown
                    = null;
        }
    }

    /**
     * Reapplies every preference that may have changed while paused, for example in the settings
     * screen, reloads the preview parameters and then builds or keeps the adapter.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onResume()
    {
        acceptSelectedEvents
                = false;

        super.onResume();

        // dialogSize has to be current before createJavaScriptPaperPatternOverview, which uses it
        // for the zoom fraction and the item layout.
        dialogSize
                = LectureNotesPrefs.getDialogSize(this);

        switch (LectureNotesPrefs.getAppDisplayOrientation(this))
        {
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

        // initialTitle was set in onCreate, so the replacement always starts from the title as
        // first read.
        setTitle((LectureNotesPrefs.getHideAppName(this))
                ? initialTitle.replace(appNameToHide,"")
                : initialTitle.replace(appName,"LectureNotes (Trial Version)"));

        if (LectureNotesPrefs.getKeepScreenOn(this))
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (LectureNotesPrefs.getKeepScreenUnlocked(this))
            if (Build.VERSION.SDK_INT >= 27)
                setShowWhenLocked(true);
            else
                getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                  | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        if (android.os.Build.VERSION.SDK_INT >= 14)
            getActionBar().setHomeButtonEnabled(true);

        // Missing keys fall back to the current field values, so a value is kept from the previous
        // load, or is 0 on the first one.
        paperWidth
                = getSharedPreferences(appName,MODE_PRIVATE)
                        .getInt(PAPER_WIDTH,paperWidth);
        paperHeight
                = getSharedPreferences(appName,MODE_PRIVATE)
                        .getInt(PAPER_HEIGHT,paperHeight);
        paperScale
                = getSharedPreferences(appName,MODE_PRIVATE)
                        .getFloat(PAPER_SCALE,paperScale);
        paperColor
                = getSharedPreferences(appName,MODE_PRIVATE)
                        .getInt(PAPER_COLOR,paperColor);
        patternColor
                = getSharedPreferences(appName,MODE_PRIVATE)
                        .getInt(PATTERN_COLOR,patternColor);

        // Unlike the paper values, the include flags fall back to true when nothing was stored.
        includeNotebooks
                = getSharedPreferences(appName,MODE_PRIVATE)
                        .getBoolean(INCLUDE_NOTEBOOKS,true);
        includeTranslations
                = getSharedPreferences(appName,MODE_PRIVATE)
                        .getBoolean(INCLUDE_TRANSLATIONS,true);

        // Taps and menu picks become active only after all values above are loaded.
        acceptSelectedEvents
                = true;

        // The check marks are synced only if the menu already exists; otherwise
        // onCreateOptionsMenu applies them when it runs.
        if (menuItemsSet)
        {
            includeNotebooksItem.setChecked(includeNotebooks);
            includeTranslationsItem.setChecked(includeTranslations);
        }

        // Builds the adapter on the first resume or after it was cleared, and keeps it when dialog
        // size and zoom are unchanged.
        createJavaScriptPaperPatternOverview();
    }

    /**
     * Returns true for handled items and false for unknown ones, or when events are blocked or the
     * list view was never set up.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (!acceptSelectedEvents)
            return false;

        if (javaScriptPaperPatternListView == null)
            return false;

        final Intent intent;

        switch (item.getItemId())
        {
            // Before leaving for the settings the previews are freed and the stored search state
            // is reset, so the settings open without a prior search.
            case R.id.javascriptpaperpatternoverview_general_settings:
                clearJavaScriptPaperPatternOverview();
                getSharedPreferences(appName,MODE_PRIVATE)
                        .edit()
                        .putString("LectureNotesPrefs:searchString",
                                   "")
                        .putInt("LectureNotesPrefs:searchSelectionStart",
                                0)
                        .putInt("LectureNotesPrefs:searchSelectionEd",
                                0)
                        .commit();
                // The settings activity class follows the theme choice read in onCreate.
                intent
                        = new Intent(this,
                                     useDarkTheme
                                             ? LectureNotesPrefsDark.class
                                             : LectureNotesPrefs.class);
                try
                {
                    startActivity(intent);
                }
                catch (Exception | Error e)
                {
                    // A failing start only shows a message; the activity stays open, with its
                    // adapter already cleared.
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast,Snack.Type.Error)
                            .show();
                }
                return true;

            // Each toggle flips the check mark and refreshes the list at once; the new value is
            // persisted in onPause.
            case R.id.javascriptpaperpatternoverview_include_notebooks:
                includeNotebooks
                        = !item.isChecked();
                item.setChecked(includeNotebooks);
                updateJavaScriptPaperPatternOverview();
                return true;

            case R.id.javascriptpaperpatternoverview_include_translations:
                includeTranslations
                        = !item.isChecked();
                item.setChecked(includeTranslations);
                updateJavaScriptPaperPatternOverview();
                return true;

            case R.id.javascriptpaperpatternoverview_help:
                clearJavaScriptPaperPatternOverview();
                // Stores which help page to open before starting the help activity.
                getSharedPreferences(appName, MODE_PRIVATE)
                        .edit()
                        .putString("HelpActivity:location","custom_paper_pattern_overview")
                        .commit();
                intent
                        = new Intent(this, HelpActivity.class);
                try
                {
                    startActivity(intent);
                }
                catch (Exception | Error e)
                {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast,Snack.Type.Error)
                            .show();
                }
                return true;

            // As with settings and help, the previews are freed before another activity is opened.
            case R.id.javascriptpaperpatternoverview_about:
                clearJavaScriptPaperPatternOverview();
                intent
                        = new Intent(this, AboutActivity.class);
                try
                {
                    startActivity(intent);
                }
                catch (Exception | Error e)
                {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast,Snack.Type.Error)
                            .show();
                }
                return true;

            // The home button opens the app popup menu when that preference is on, otherwise it
            // only shows a message that no function is assigned.
            case android.R.id.home:
                if (LectureNotesPrefs.getUseAppPopupMenu(this))
                {
                    View view
                            = findViewById(android.R.id.home);

                    // no home view available, so anchor the popup at a substitute view
                    if (view == null)
                    {
                        // Without a home view a 1-pixel-wide substitute anchor is built at the
                        // origin; with both offsets at -1 and a 96-pixel action bar it spans 1 ×
                        // 96 pixels.
                        final int actionBarHeight
                                = getActionBar().getHeight();

                        final int screenOffsetX
                                = getSharedPreferences(appName,MODE_PRIVATE)
                                    .getInt("NotebookContent:screenOffsetX",
                                            -1);

                        final int screenOffsetY
                                = getSharedPreferences(appName,MODE_PRIVATE)
                                    .getInt("NotebookContent:screenOffsetY",
                                            -1);

                        view
                                = new View(this);
                        // The width is the stored X offset plus one, or 1, and the height is the
                        // stored Y offset, or the action bar height when that offset is -1.
                        view.layout(0,
                                    0,
                                    ((screenOffsetX == -1)
                                            ? 1
                                            : screenOffsetX+1),
                                    ((screenOffsetY != -1)
                                            ? screenOffsetY
                                            : actionBarHeight));
                    }

                    // Any failure while building or showing the popup is swallowed, so the home
                    // button then does nothing.
                    try
                    {
                        final PopupMenu popupMenu
                                = new PopupMenu(this, view);

                        final Menu menu
                                = popupMenu.getMenu();

                        popupMenu.getMenuInflater().inflate(R.menu.general_apppopupmenu,
                                                            menu);

                        popupMenu
                                .setOnMenuItemClickListener(
                                        new PopupMenu.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                // The field is cleared first, since a picked item ends the popup
                                // whatever happens below.
                                popupMenuShown = null;

                                if (!acceptSelectedEvents)
                                    return false;

                                if (javaScriptPaperPatternListView == null)
                                    return false;

                                final Intent intent;

                                switch (item.getItemId())
                                {
                                    case R.id.general_apppopup_folder:
                                        // Clearing the top brings an existing notebooks board to
                                        // the front instead of stacking a new one on this
                                        // activity.
                                        intent
                                                = new Intent(
                                                    JavaScriptPaperPatternOverviewActivity.this,
                                                    NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try
                                        {
                                            startActivity(intent);
                                        }
                                        catch (Exception | Error e)
                                        {
                                            Snack.makeText(JavaScriptPaperPatternOverviewActivity.this,
                                                           R.string.general_cannot_start_activity_toast,
                                                           Snack.Type.Error)
                                                    .show();
                                        }
                                        break;

                                    case R.id.general_apppopup_folder1:
                                    case R.id.general_apppopup_folder2:
                                        // Derives the parent folder by cutting at the last
                                        // separator; "a/b/c" gives "a/b", and a folder without a
                                        // separator gives "".
                                        final String folder
                                                = getSharedPreferences(appName,MODE_PRIVATE)
                                                .getString("NotebooksBoard:folder",
                                                        "");
                                        int iofs1
                                                = folder.lastIndexOf(File.separator);
                                        final String folder1
                                                = (iofs1 == -1) ? "" : folder.substring(0,iofs1);

                                        // The first parent item stores the parent, the second
                                        // stores the grandparent: "a/b/c" gives "a", and "a/b"
                                        // gives "".
                                        if (item.getItemId() == R.id.general_apppopup_folder1)
                                        {
                                            getSharedPreferences(appName,MODE_PRIVATE)
                                                    .edit()
                                                    .putString(
                                                            "NotebooksBoard:folder",
                                                            folder1)
                                                    .commit();
                                        }
                                        else
                                        {
                                            final int iofs2
                                                    = folder1.lastIndexOf(File.separator);
                                            final String folder2
                                                    = (iofs2 == -1) ? "" : folder1.substring(0,iofs2);
                                            getSharedPreferences(appName,MODE_PRIVATE)
                                                    .edit()
                                                    .putString(
                                                            "NotebooksBoard:folder",
                                                            folder2)
                                                    .commit();
                                        }

                                        intent
                                                = new Intent(
                                                    JavaScriptPaperPatternOverviewActivity.this,
                                                    NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try
                                        {
                                            startActivity(intent);
                                        }
                                        catch (Exception | Error e)
                                        {
                                            Snack.makeText(JavaScriptPaperPatternOverviewActivity.this,
                                                           R.string.general_cannot_start_activity_toast,
                                                           Snack.Type.Error)
                                                    .show();
                                        }
                                        break;

                                    // An empty folder string sends the notebooks board back to its
                                    // top level.
                                    case R.id.general_apppopup_notebooksboard:
                                        getSharedPreferences(appName,MODE_PRIVATE)
                                                .edit()
                                                .putString("NotebooksBoard:folder",
                                                           "")
                                                .commit();
                                        intent
                                                = new Intent(
                                                    JavaScriptPaperPatternOverviewActivity.this,
                                                    NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try
                                        {
                                            startActivity(intent);
                                        }
                                        catch (Exception | Error e)
                                        {
                                            Snack.makeText(JavaScriptPaperPatternOverviewActivity.this,
                                                           R.string.general_cannot_start_activity_toast,
                                                           Snack.Type.Error)
                                                    .show();
                                        }
                                        break;

                                    // Back only closes this overview; unknown items do nothing but
                                    // are still reported as handled.
                                    case R.id.general_apppopup_back:
                                        finish();
                                        break;

                                    default:
                                }

                                return true;
                            }
                        });

                        // Titles longer than 34 characters are cut to 32 and given an ellipsis, so
                        // a 40-character name shows 33 characters.
                        final int maxStringLength
                                = 34;
                        {
                            final String folder
                                    = getSharedPreferences(appName,MODE_PRIVATE)
                                    .getString("NotebooksBoard:folder",
                                               "");
                            // Labels the three folder items with the current folder, its parent
                            // and its grandparent, hiding levels that do not exist.
                            if (!folder.isEmpty())
                            {
                                int iofs
                                        = folder.lastIndexOf(File.separator);
                                // The last path segment is the label, for example "a/b/c" gives
                                // "c", "a/b" then "b" and "a".
                                final String folderNameString
                                        = (iofs == -1)
                                                ? folder
                                                : folder.substring(iofs+1);
                                final String folderNameShortenedString
                                        = (folderNameString.length() > maxStringLength)
                                                ? folderNameString.substring(0, maxStringLength-2)+"\u2026"
                                                : folderNameString;
                                menu.findItem(R.id.general_apppopup_folder)
                                        .setTitle(
                                                getString(R.string.general_apppopup_folder_label,
                                                        folderNameShortenedString));

                                // With a separator present the parent exists; with "a/b" the
                                // parent item is labelled "a" and the grandparent item is hidden.
                                if (iofs != -1)
                                {
                                    final String folder1 = folder.substring(0,iofs);
                                    iofs = folder1.lastIndexOf(File.separator);
                                    final String folder1NameString
                                            = (iofs == -1)
                                                ? folder1
                                                : folder1.substring(iofs+1);
                                    final String folder1NameShortenedString
                                            = (folder1NameString.length() > maxStringLength)
                                                    ? folder1NameString.substring(0, maxStringLength-2)+"\u2026"
                                                    : folder1NameString;
                                    menu.findItem(R.id.general_apppopup_folder1)
                                            .setTitle(
                                                    getString(R.string.general_apppopup_folder_label,
                                                            folder1NameShortenedString));

                                    // A further separator means a grandparent exists, so "a/b/c"
                                    // labels all three items "c", "b" and "a".
                                    if (iofs != -1)
                                    {
                                        final String folder2 = folder1.substring(0,iofs);
                                        iofs = folder2.lastIndexOf(File.separator);
                                        final String folder2NameString
                                                = (iofs == -1)
                                                    ? folder2
                                                    : folder2.substring(iofs+1);
                                        final String folder2NameShortenedString
                                                = (folder2NameString.length() > maxStringLength)
                                                    ? folder2NameString.substring(0, maxStringLength-2)+"\u2026"
                                                    : folder2NameString;
                                        menu.findItem(R.id.general_apppopup_folder2)
                                                .setTitle(
                                                        getString(R.string.general_apppopup_folder_label,
                                                                folder2NameShortenedString));
                                    }
                                    else
                                        menu.findItem(R.id.general_apppopup_folder2)
                                                .setVisible(false)
                                                .setEnabled(false);
                                }
                                else
                                {
                                    // A folder without a separator, such as "a", has no parent in
                                    // this scheme, so both parent items are hidden and disabled.
                                    menu.findItem(R.id.general_apppopup_folder1)
                                            .setVisible(false)
                                            .setEnabled(false);
                                    menu.findItem(R.id.general_apppopup_folder2)
                                            .setVisible(false)
                                            .setEnabled(false);
                                }
                            }
                            else
                            {
                                // With no folder stored all three folder items are hidden and
                                // disabled, leaving only the other popup entries.
                                menu.findItem(R.id.general_apppopup_folder)
                                        .setVisible(false)
                                        .setEnabled(false);
                                menu.findItem(R.id.general_apppopup_folder1)
                                        .setVisible(false)
                                        .setEnabled(false);
                                menu.findItem(R.id.general_apppopup_folder2)
                                        .setVisible(false)
                                        .setEnabled(false);
                            }
                        }

                        // The popup is only tracked from API 14 on; any earlier popup is dismissed
                        // first so at most one is referenced at a time.
                        if (android.os.Build.VERSION.SDK_INT >= 14)
                        {
                            if (popupMenuShown != null)
                            {
                                try
                                {
                                    popupMenuShown.dismiss();
                                }
                                catch (Exception | Error e)
                                {
                                }
                                popupMenuShown
                                        = null;
                            }
                            // The dismiss listener keeps popupMenuShown in step with the visible
                            // popup, which onConfigurationChanged relies on.
                            popupMenu.setOnDismissListener(
                                    new PopupMenu.OnDismissListener()
                                    {
                                        @Override
                                        public void onDismiss(PopupMenu popupMenu)
                                        {
                                            popupMenuShown = null;
                                        }
                                    });
                            popupMenuShown
                                    = popupMenu;
                        }

                        popupMenu.show();
                    }
                    catch (Exception | Error e)
                    {
                    }
                }
                else
                    Snack.makeText(this, R.string.general_no_function_assigned_toast).show();
                return true;

            default:
                return false;
        }
    }

    /**
     * On an inflation failure shows a message, finishes and returns false; otherwise caches the
     * include items and applies the current flags.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        try
        {
            getMenuInflater().inflate(R.menu.javascriptpaperpatternoverview_menu, menu);
        }
        catch (InflateException e)
        {
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error)
                        .show();
            }
            catch (Exception | Error f)
            {
            }
            finish();
            return false;
        }
        catch (Exception e)
        {
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error)
                        .show();
            }
            catch (Exception | Error f)
            {
            }
            finish();
            return false;
        }
        catch (Error e)
        {
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error)
                        .show();
            }
            catch (Exception | Error f)
            {
            }
            finish();
            return false;
        }

        // Items are looked up only after a successful inflate; menuItemsSet lets onResume update
        // them from then on.
        includeNotebooksItem
                = menu.findItem(R.id.javascriptpaperpatternoverview_include_notebooks);
        includeTranslationsItem
                = menu.findItem(R.id.javascriptpaperpatternoverview_include_translations);
        menuItemsSet
                = true;
        includeNotebooksItem.setChecked(includeNotebooks);
        includeTranslationsItem.setChecked(includeTranslations);

        return true;
    }
}
