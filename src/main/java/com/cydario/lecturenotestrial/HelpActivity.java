package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The activity for displaying the help.
 */
public class HelpActivity extends Activity
{
    // Tag for log messages
    final static private String TAG = "LectureNotes";

    // The app name
    final static private String appName = "LectureNotes";
    /**
     * The prefix, with its em dash, removed from the title when the app name is hidden.
     */
    final static private String appNameToHide = appName + " \u2014 ";

    // Initial value for the title of the window
    private String initialTitle = null;

    // True if dark theme is used
    private boolean useDarkTheme = false;

    // Active icon color
    private int activeIconColor = 0;

    // Dialog size
    private int dialogSize = 0;
    // Chromebook device?
    private boolean chromebookDevice = false;

    // Scale factor for the different screen densities
    private float screenDensityScale = 1.0f;

    // The web view component
    private WebView webView = null;
    // The progress bar
    private ProgressBar progressBar = null;

    // String for the location in the help file
    public static final String LOCATION = "HelpActivity:location";
    /**
     * Anchor name inserted in place of "#top" in the help file; empty means the page starts at the
     * top.
     */
    private String location = "";

    // String for the first time starting flag
    // (indicating whether the activity is started for the first time)
    public static final String FIRST_TIME = "HelpActivity:firstTime";

    // The help string in HTML to be shown in the web view
    private String helpString = null;
    // The help file in HTML
    final static private String helpHTMLFilename = "help.html";
    // The HTML file for the settings button
    private String settingsHTMLFilename = "settings.html";
    // The path of the base URL for the help String (which is in the res/drawable/ directory)
    static final private String baseURL = "file:///android_res/drawable/";
    /**
     * Base URL for the placeholder page only; it is not meant to resolve any resources.
     */
    static final private String dummyBaseURL = "file:///dummy/";
    /**
     * Minimal placeholder page. Its black color marker is what the dark theme rewrites to white.
     */
    static final private String dummyString = "<div style=\"color:#000000\"></div>";

    // The help file in PDF format
    private String helpPDFFilename = "help.pdf";
    // The blocked file names
    public static final String[] blockedFilenames = {
        "^help\\.pdf$",
        "^help-[a-z][a-z]\\.pdf$",
    };

    // Logging switch
    static final private boolean log = false;

    // Enumeration for the search menu width
    private enum SearchMenuWidth {
        /**
         * Unknown means the width is to be measured from the current web view.
         */
        Unknown,
        Small,
        Wide,
    }

    // The text items in the search menu bar
    private TextView searchDoneItem = null;
    private EditText searchTextItem = null;
    private TextView searchResultItem = null;
    private ImageView searchForwardItem = null;
    private ImageView searchBackwardItem = null;
    private boolean searchCustomMenuItemsSet = false;

    // The dialog shown during activity
    private Communication communicationShown = null;

    // The popup menu shown during activity
    private PopupMenu popupMenuShown = null;

    /**
     * Called at the start of the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set theme
        useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
        // The theme must be set before setContentView to take effect.
        if (useDarkTheme)
            setTheme(R.style.Theme_Holo_Dark_Black);
        // Get active icon color
        activeIconColor = LectureNotes.getActiveIconColor(this, useDarkTheme);

        // Dialog size
        dialogSize = LectureNotesPrefs.getDialogSize(this);

        // Any failure while inflating the layout closes the activity. Showing the error snack is
        // also guarded, because it may fail too.
        try {
            // Set the layout depending on the selected dialog size
            switch (dialogSize) {
                case 1:
                    setContentView(R.layout.help_small1layout);
                    break;
                case 2:
                    setContentView(R.layout.help_small2layout);
                    break;
                default:
                    setContentView(R.layout.help_layout);
                    break;
            }
        }
        catch(InflateException e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception | Error ex) {
            }
            finish();
            return;
        }
        catch(Exception | Error e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception | Error ex) {
            }
            finish();
            return;
        }

        // Set the orientation
        LectureNotesPrefs.AppDisplayOrientation displayOrientation = LectureNotesPrefs.getAppDisplayOrientation(this);
        switch(displayOrientation) {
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
                break;
        }

        // Hide app name?
        initialTitle = getTitle().toString();
        boolean hideAppName = LectureNotesPrefs.getHideAppName(this);
        // With the app name hidden, the name plus dash prefix is removed; otherwise the app name
        // in the title gets the trial suffix added. initialTitle keeps the unmodified title so
        // onResume can apply this again.
        setTitle(hideAppName? initialTitle.replace(appNameToHide, "") : initialTitle.replace(appName, appName + " (Trial Version)"));

        // Keep screen on?
        boolean keepScreenOn = LectureNotesPrefs.getKeepScreenOn(this);
        if (keepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keep screen unlocked?
        boolean keepScreenUnlocked = LectureNotesPrefs.getKeepScreenUnlocked(this);
        // API 27+ uses setShowWhenLocked; older versions use the deprecated window flags.
        if (keepScreenUnlocked)
            if (Build.VERSION.SDK_INT >= 27)
                setShowWhenLocked(true);
            else
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Enable action bar home button
        if (Build.VERSION.SDK_INT >= 14)
            getActionBar().setHomeButtonEnabled(true);

        // Get the screen density scale
        screenDensityScale = getResources().getDisplayMetrics().density;

        // Non-English locales get a note that the help is only in English; onPause cancels it.
        if(!getString(R.string.lecturenotes_language).equals("en_US"))
            // Show snack
            Snack.makeText(this, R.string.help_english_only_toast, Snack.Type.Custom).show();

        // Load first time start flag
        boolean firstTime = getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean(FIRST_TIME, true);
        // Toggle first time start flag
        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putBoolean(FIRST_TIME, false).commit();

        // Load location string in the shared preferences only if the activity is not started for the first time
        location = firstTime? "" : getSharedPreferences("LectureNotes", MODE_PRIVATE).getString(LOCATION, "");

        // Initialize web view to show the help text
        webView = (WebView) findViewById(R.id.help_webview);

        // Set web view background color
        if (useDarkTheme)
            webView.setBackgroundColor(LectureNotes.getColor(this, R.color.black));

        // Enable built-in zooming
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);

        // Use JavaScript
        webSettings.setJavaScriptEnabled(true);

        // Set find listener
        if (Build.VERSION.SDK_INT >= 16) {
            // Match ordinal is 0-based and becomes 1-based for display; min keeps it at 0 when
            // there are no matches, so 0 of 0 is shown.
            webView.setFindListener(new WebView.FindListener()
            {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting)
                {
                    if (searchResultItem != null)
                        searchResultItem.setText(getString(R.string.general_search_result_label, Math.min(activeMatchOrdinal + 1, numberOfMatches), numberOfMatches));
                }
            });
        }

        // Initialize the progress bar
        progressBar = (ProgressBar) findViewById(R.id.help_progress);

        // Get the settings and help PDF file name from resources
        settingsHTMLFilename = getString(R.string.lecturenotes_settings_html);
        helpPDFFilename = getString(R.string.lecturenotes_help_pdf);

        // Initial scale is a percentage. Size 0 passes 0, which lets WebView use its default.
        // Otherwise it is the dialog fraction times 100 times the density; for example, 0.8 at
        // density 2.0 gives 160.
        webView.setInitialScale(dialogSize == 0? 0 : (int)((LectureNotes.dialogSizeFraction[dialogSize] * 100) * screenDensityScale));
        // Read and parse the help file from the resources asynchronously
        new ReadHTML().execute();
    }

    /**
     * Called when activity is paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // Cancel the English only snack
        Snack.cancel(R.string.help_english_only_toast);

        // Cancel the dialog shown during pause
        if (communicationShown != null) {
            // The dialog is dismissed on pause so it cannot outlive the window.
            communicationShown.dismiss();
            communicationShown = null;
        }
    }

    /**
     * Called when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Safety check
        if (webView == null)
            return;

        // Adjust the search action bar?
        if (Build.VERSION.SDK_INT >= 13 && searchCustomMenuItemsSet) {
            // Compute width before and after change
            SearchMenuWidth searchOldMenuWidth = getSearchMenuWidth(-1);
            // The old category is measured from the current web view width and the new one from
            // the new configuration's width in dp.
            SearchMenuWidth searchMenuWidth = getSearchMenuWidth(newConfig.screenWidthDp);
            // Did the width category change? => reset layout and text
            if(searchMenuWidth != searchOldMenuWidth) {
                // Clear search string
                webView.clearMatches();

                // Read the state and the text
                String string = searchTextItem.getText().toString();
                // Selection is stored as ordered start and end, since the selection can be
                // reversed; rebuilding the search bar resets the text.
                int start = Math.min(searchTextItem.getSelectionStart(), searchTextItem.getSelectionEnd());
                int end = Math.max(searchTextItem.getSelectionStart(), searchTextItem.getSelectionEnd());

                // Show search dialog
                showSearchDialog(searchMenuWidth);

                // Reset state and the text
                searchTextItem.setText(string);
                // Setting the text fires the watcher, which starts a new search for the restored
                // string.
                searchTextItem.setSelection(start, end);
            }
        }

        // Adjust the app popup menu?
        PopupMenu popupMenu = popupMenuShown;
        // The popup is shown again for the new configuration. dismiss fires the listener that
        // clears popupMenuShown, so the reference is put back before show.
        if (popupMenu != null)
            // Catch all potential runtime errors
            try {
                // Dismiss the pop-up
                popupMenu.dismiss();

                // Keep the reference (the dismiss listener clears it)
                popupMenuShown = popupMenu;

                // Show popup menu again for new configuration
                popupMenu.show();
            }
            catch(Exception | Error e) {
                // Nullify variable
                popupMenuShown = null;
            }
    }

    /**
     * Called at the resume of the activity.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Read preferences
        int prevDialogSize = dialogSize;
        dialogSize = LectureNotesPrefs.getDialogSize(this);

        // Set the orientation
        LectureNotesPrefs.AppDisplayOrientation displayOrientation = LectureNotesPrefs.getAppDisplayOrientation(this);
        switch(displayOrientation) {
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
                break;
        }

        // Hide app name?
        boolean hideAppName = LectureNotesPrefs.getHideAppName(this);
        setTitle(hideAppName? initialTitle.replace(appNameToHide, "") : initialTitle.replace(appName, appName + " (Trial Version)"));

        // Keep screen on?
        boolean keepScreenOn = LectureNotesPrefs.getKeepScreenOn(this);
        if (keepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keep screen unlocked?
        boolean keepScreenUnlocked = LectureNotesPrefs.getKeepScreenUnlocked(this);
        if (keepScreenUnlocked)
            if (Build.VERSION.SDK_INT >= 27)
                setShowWhenLocked(true);
            else
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Enable action bar home button
        if (Build.VERSION.SDK_INT >= 14)
            getActionBar().setHomeButtonEnabled(true);

        // Get Chromebook device flag from shared preferences
        chromebookDevice = getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("LectureNotes:chromebookDevice", false);

        //  Need to refresh view?
        if (dialogSize != prevDialogSize) {
            // Scale and content are refreshed only when the dialog size pref changed while the
            // activity was in the background.
            webView.setInitialScale(dialogSize == 0? 0 : (int)((LectureNotes.dialogSizeFraction[dialogSize] * 100) * screenDensityScale));
            // Read and parse the help file from the resources asynchronously
            new ReadHTML().execute();
        }
    }

    // Width category of the search menu for the given screen width in dp (or the web view width if not positive)
    private SearchMenuWidth getSearchMenuWidth(int screenWidthDp)
    {
        // Wide needs at least 540 dp: 440 dp plus a margin of 100. A non-positive argument falls
        // back to the current web view width in pixels converted to dp.
        if (screenWidthDp > 0)
            return (screenWidthDp - 440.0f) >= 100? SearchMenuWidth.Wide : SearchMenuWidth.Small;
        else
            return (webView.getWidth() / screenDensityScale - 440.0f) >= 100? SearchMenuWidth.Wide : SearchMenuWidth.Small;
    }

    /**
     * Sets up the custom search bar in the action bar. The bar is rebuilt on each call, and
     * afterwards the search fields refer to the new views.
     */
    @SuppressWarnings("deprecation")
    private void showSearchDialog(SearchMenuWidth width)
    {
        // Text watcher to detect a change in the search string
        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            // Every edit starts a fresh asynchronous find over the whole page. An empty string is
            // passed to findAllAsync as it is.
            @Override
            public void afterTextChanged(Editable s)
            {
                // Remove any previous spans
                EditableTools.removeSpans(s);

                // Read string
                String find = s.toString();
                if (webView != null)
                    // Find all occurrences of new string
                    webView.findAllAsync(find);

                // Put focus again on search string input
                searchTextItem.requestFocus();
            }
        };

        // View click listener to define actions for each menu item
        View.OnClickListener viewClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Take action based on which item has been clicked
                switch (view.getId())
                {
                    case R.id.webviewsearch_done:
                        // Hide search dialog
                        hideSearchDialog();
                        break;

                    case R.id.webviewsearch_forward:
                        // Find next forward
                        if (webView != null)
                            webView.findNext(true);

                        // Put focus again on search string input
                        searchTextItem.requestFocus();
                        break;

                    case R.id.webviewsearch_backward:
                        // Find next backward
                        if (webView != null)
                            webView.findNext(false);

                        // Put focus again on search string input
                        searchTextItem.requestFocus();
                        break;

                    default:
                        break;
                }
            }
        };

        // View long click listener to show menu item description
        View.OnLongClickListener viewLongClickListener = null;
        // Before API 26 there are no tooltips, so a long click shows the description as a snack.
        if (Build.VERSION.SDK_INT < 26) {
            viewLongClickListener = new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    int gravity = 0;
                    int xOffset = 0;
                    int yOffset = 0;
                    // Get relative position of the view on the screen
                    int[] screenLocation = {0, 0};
                    view.getLocationOnScreen(screenLocation);
                    //  Show snack with description aligned at top and to the left or right side of the view
                    if (Build.VERSION.SDK_INT >= 24) {
                        if(chromebookDevice) {
                            gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                            // Snack center under the view center
                            xOffset = ((view.getWidth() - displayMetrics.widthPixels) / 2) + screenLocation[0];
                            yOffset = ((screenLocation[1] + view.getHeight()) - LectureNotes.getSnackVerticalOffset(HelpActivity.this));
                        }
                        else {
                            gravity = Gravity.RIGHT | Gravity.TOP;
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                            // Snack right aligned at the right side of the view
                            xOffset = (displayMetrics.widthPixels - view.getWidth() / 2) - screenLocation[0];
                            yOffset = ((screenLocation[1] + view.getHeight()) - LectureNotes.getSnackVerticalOffset(HelpActivity.this));
                        }
                    }
                    else {
                        gravity = Gravity.RIGHT | Gravity.TOP;
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        // Snack right aligned at the right side of the view
                        xOffset = (displayMetrics.widthPixels - view.getWidth() / 2) - screenLocation[0];
                        yOffset = ((screenLocation[1] + view.getHeight()) - LectureNotes.getSnackVerticalOffset(HelpActivity.this));
                    }
                    Snack snack = Snack.makeText(HelpActivity.this, view.getContentDescription(), Snack.Type.Custom);
                    snack.setGravity(gravity, xOffset, yOffset);
                    snack.show();
                    LectureNotes.updateSnackVerticalOffset(HelpActivity.this, snack, yOffset);

                    return true;
                }
            };
        }

        // Add listener for mouse hover event if Chromebook device (and API level < 26)
        View.OnHoverListener viewHoverListener = null;
        // Hover tooltips are added only on Chromebooks before API 26, where long click is a poor
        // match for mouse input.
        if (Build.VERSION.SDK_INT < 26 && chromebookDevice) {
            viewHoverListener = new View.OnHoverListener() {
                private long snackCounter = 0;
                @Override
                public boolean onHover(View view, MotionEvent event) {
                    // Cancel current snack pop-up
                    if((event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER || event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) && event.getSource() == 8194) {
                        ++snackCounter;
                        Snack.cancel(Snack.Type.Custom);
                    }

                    // Show snack description delayed for the time comparable to a tooltip default value.
                    if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER && event.getSource() == 8194) {
                        int gravity = 0;
                        int xOffset = 0;
                        int yOffset = 0;
                        // Get relative position of the view on the screen
                        int[] screenLocation = {0, 0};
                        view.getLocationOnScreen(screenLocation);
                        //  Show tooltip with description aligned at top and to the left or right side of the view
                        if (Build.VERSION.SDK_INT >= 24) {
                            if(chromebookDevice) {
                                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                                // Snack center under the view center
                                xOffset = ((view.getWidth() - displayMetrics.widthPixels) / 2) + screenLocation[0];
                                yOffset = ((screenLocation[1] + view.getHeight()) - LectureNotes.getSnackVerticalOffset(HelpActivity.this));
                            }
                            else {
                                gravity = Gravity.RIGHT | Gravity.TOP;
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                                // Snack right aligned at the right side of the view
                                xOffset = (displayMetrics.widthPixels - view.getWidth() / 2) - screenLocation[0];
                                yOffset = ((screenLocation[1] + view.getHeight()) - LectureNotes.getSnackVerticalOffset(HelpActivity.this));
                            }
                        }
                        else {
                            gravity = Gravity.RIGHT | Gravity.TOP;
                            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                            // Snack right aligned at the right side of the view
                            xOffset = (displayMetrics.widthPixels - view.getWidth() / 2) - screenLocation[0];
                            yOffset = ((screenLocation[1] + view.getHeight()) - LectureNotes.getSnackVerticalOffset(HelpActivity.this));
                        }
                        // Refresh snack object
                        final int fyOffset = yOffset;
                        ++snackCounter;
                        final Snack snack = Snack.makeText(HelpActivity.this, view.getContentDescription(), Snack.Type.Custom);
                        snack.setGravity(gravity, xOffset, yOffset);
                        // Show snack description after a short delay
                        view.postDelayed(new Runnable()
                        {
                            private final Snack actionSnack = snack;
                            // The counter value at scheduling time is kept; any later hover event
                            // changes snackCounter, and the stale snack is then skipped.
                            private final long actionSnackCounter = snackCounter;

                            @Override
                            public void run() {
                                // Hover changed in the meantime? => Ignore
                                if (actionSnackCounter != snackCounter || actionSnack == null)
                                    return;
                                actionSnack.show();
                                LectureNotes.updateSnackVerticalOffset(HelpActivity.this, actionSnack, fyOffset);
                            }
                        }, 500);
                    }

                    return true;
                }
            };
        }

        // Get the action bar
        try {
            ActionBar actionBar = getActionBar();

            // Define the width for the action bar view based on the view width
            if (width == SearchMenuWidth.Unknown)
                width = getSearchMenuWidth(-1);

            // Inflate the custom layout
            if (width == SearchMenuWidth.Wide)
                if (Build.VERSION.SDK_INT >= 19)
                    actionBar.setCustomView(R.layout.webviewsearchmenu_layout);
                else if (Build.VERSION.SDK_INT >= 14)
                    actionBar.setCustomView(R.layout.webviewsearchmenu_icsjblayout);
                else
                    actionBar.setCustomView(R.layout.webviewsearchmenu_hclayout);
            else
            if (Build.VERSION.SDK_INT >= 19)
                actionBar.setCustomView(R.layout.webviewsearchmenu_scrolllayout);
            else
            if (Build.VERSION.SDK_INT >= 14)
                actionBar.setCustomView(R.layout.webviewsearchmenu_icsjbscrolllayout);
            else
                actionBar.setCustomView(R.layout.webviewsearchmenu_hcscrolllayout);

            // Show custom view
            actionBar.setDisplayShowCustomEnabled(true);

            // Define action bar elements
            View view = actionBar.getCustomView();
            searchDoneItem = (TextView) view.findViewById(R.id.webviewsearch_done);
            searchDoneItem.setOnClickListener(viewClickListener);
            if(Build.VERSION.SDK_INT >= 26)
                searchDoneItem.setTooltipText(searchDoneItem.getContentDescription());
            else {
                if (Build.VERSION.SDK_INT >= 14)
                    searchDoneItem.setOnLongClickListener(viewLongClickListener);
                if (chromebookDevice)
                    searchDoneItem.setOnHoverListener(viewHoverListener);
            }
            searchTextItem = (EditText) view.findViewById(R.id.webviewsearch_text);
            searchTextItem.addTextChangedListener(textWatcher);
            searchResultItem = (TextView) view.findViewById(R.id.webviewsearch_result);
            searchResultItem.setText(getString(R.string.general_search_result_label, 0, 0));
            searchBackwardItem = (ImageView) view.findViewById(R.id.webviewsearch_backward);
            searchBackwardItem.setOnClickListener(viewClickListener);
            if(Build.VERSION.SDK_INT >= 26)
                searchBackwardItem.setTooltipText(searchBackwardItem.getContentDescription());
            else {
                if (Build.VERSION.SDK_INT >= 14)
                    searchBackwardItem.setOnLongClickListener(viewLongClickListener);
                if (chromebookDevice)
                    searchBackwardItem.setOnHoverListener(viewHoverListener);
            }
            searchForwardItem = (ImageView) view.findViewById(R.id.webviewsearch_forward);
            searchForwardItem.setOnClickListener(viewClickListener);
            if(Build.VERSION.SDK_INT >= 26)
                searchForwardItem.setTooltipText(searchForwardItem.getContentDescription());
            else {
                if (Build.VERSION.SDK_INT >= 14)
                    searchForwardItem.setOnLongClickListener(viewLongClickListener);
                if (chromebookDevice)
                    searchForwardItem.setOnHoverListener(viewHoverListener);
            }
        }
        catch(InflateException e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception | Error ex) {
            }
            finish();
            return;
        }
        catch(Exception | Error e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception | Error ex) {
            }
            finish();
            return;
        }

        // Set icon color
        if (useDarkTheme)
            if (Build.VERSION.SDK_INT >= 14) {
                searchDoneItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, R.drawable.ic_menu_tagger_dark), null, null, null);
                searchBackwardItem.setImageResource(R.drawable.ic_menu_backward_dark);
                searchForwardItem.setImageResource(R.drawable.ic_menu_forward_dark);
            }
            else {
                searchDoneItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, R.drawable.ic_menu_search_tagger_dark), null, null, null);
                searchBackwardItem.setImageResource(R.drawable.ic_menu_search_backward_dark);
                searchForwardItem.setImageResource(R.drawable.ic_menu_search_forward_dark);
            }

        // Set custom menu items flag
        searchCustomMenuItemsSet = true;
    }

    /**
     * Turns off search: the flag is cleared first so configuration changes stop rebuilding the
     * bar, then highlights are cleared and the keyboard is hidden.
     */
    private void hideSearchDialog()
    {
        // Clear custom menu items flag
        searchCustomMenuItemsSet = false;

        // Hide custom view
        getActionBar().setDisplayShowCustomEnabled(false);

        // Clear search string
        if (webView != null)
            webView.clearMatches();

        // Hide keyboard
        Communication.hideSoftKeyboard(this);
    }

    /**
     * Called to create the options menu item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // Inflate options menu
        try {
            getMenuInflater().inflate(R.menu.help_menu, menu);
        }
        catch(InflateException e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
            }
            catch (Exception | Error ex) {
            }
            finish();
            return false;
        }
        catch(Exception | Error e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
            }
            catch (Exception | Error ex) {
            }
            finish();
            return false;
        }

        return true;
    }

    /**
     * Called when an item in the option menus (left or right menu) is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Safety check
        if (webView == null)
            return false;

        switch (item.getItemId())
        {
            // Show app popup menu if home icon is touched
            case android.R.id.home :
                // Activate app popup menu?
                final boolean useAppPopupMenu = LectureNotesPrefs.getUseAppPopupMenu(this);
                if (useAppPopupMenu) {
                    // Get the parent view
                    View view = findViewById(android.R.id.home);
                    if (view == null) {
                        int actionBarHeight = getActionBar().getHeight();
                        // Get last pressed screen coordinates saved in preferences
                        int xOffset = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NotebookContent:screenOffsetX", -1);
                        int yOffset = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NotebookContent:screenOffsetY", -1);
                        // Update view using last pressed screen coordinates
                        view = new View(this);
                        // The right edge is xOffset + 1, so the anchor is never zero-width.
                        view.layout(0, 0, xOffset == -1 ? 1 : xOffset + 1, yOffset != -1 ? yOffset : actionBarHeight);
                    }
                    // Catch all potential runtime errors
                    try {
                        // Create popup menu on the parent view
                        PopupMenu popupMenu = new PopupMenu(this, view);
                        // Get the popup menu
                        Menu menu = popupMenu.getMenu();
                        // Inflate popup menu with menu resource id
                        popupMenu.getMenuInflater().inflate(R.menu.general_apppopupmenu, menu);
                        // Add menu click listeners
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                // Clear reference to this pop-up now that is shown no longer
                                popupMenuShown = null;
                                // Return if no web view
                                if (webView == null)
                                    return false;

                                // React on menu item
                                switch (item.getItemId()) {
                                    case R.id.general_apppopup_notebooksboard: {
                                        // Clear folder
                                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", "").commit();
                                        // Update notebooks board
                                        Intent i = new Intent(HelpActivity.this, NotebooksBoardActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {
                                            startActivity(i);
                                        } catch (Exception | Error e) {
                                            Snack.makeText(HelpActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        break;
                                    }
                                    case R.id.general_apppopup_folder: {
                                        // Show notebooks board at current folder
                                        Intent i = new Intent(HelpActivity.this, NotebooksBoardActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {
                                            startActivity(i);
                                        } catch (Exception | Error e) {
                                            Snack.makeText(HelpActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        break;
                                    }
                                    case R.id.general_apppopup_folder1:
                                    case R.id.general_apppopup_folder2: {
                                        // Get current notebooks board folder
                                        String filename = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NotebooksBoard:folder", "");
                                        int index = filename.lastIndexOf(File.separator);
                                        // Strips the last path component; a path without a
                                        // separator goes to the root (empty string).
                                        String folder2 = index == -1 ? "" : filename.substring(0, index);
                                        if (item.getItemId() == R.id.general_apppopup_folder1)
                                            // Update notebooks board to parent folder
                                            getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", folder2).commit();
                                        else {
                                            // Get parent parent folder
                                            index = folder2.lastIndexOf(File.separator);
                                            String folder1 = index == -1 ? "" : folder2.substring(0, index);
                                            // Update notebooks board to parent parent folder
                                            getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", folder1).commit();
                                        }
                                        // Update notebooks board
                                        Intent i = new Intent(HelpActivity.this, NotebooksBoardActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {
                                            startActivity(i);
                                        } catch (Exception | Error e) {
                                            Snack.makeText(HelpActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        break;
                                    }
                                    case R.id.general_apppopup_back:
                                        // Close activity
                                        finish();
                                        break;
                                    default:
                                        break;
                                }
                                return true;
                            }
                        });
                        // Set folder labels
                        String filename = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NotebooksBoard:folder", "");
                        if (!filename.isEmpty()) {
                            // Determine position in the filename
                            int index = filename.lastIndexOf(File.separator);
                            // Get current folder
                            String folder = index == -1 ? filename : filename.substring(index + 1);
                            // Limit folder name?
                            if (folder.length() > 34)
                                folder = folder.substring(0, 32) + '\u2026';
                            // Change labels
                            menu.findItem(R.id.general_apppopup_folder).setTitle(getString(R.string.general_apppopup_folder_label, folder));
                            // Not at top-most folder?
                            if (index != -1) {
                                // Get parent folder
                                String folder2 = filename.substring(0, index);
                                // Determine position in the filename
                                index = folder2.lastIndexOf(File.separator);
                                // Get parent folder
                                folder = index == -1 ? folder2 : folder2.substring(index + 1);
                                // Limit folder name?
                                if (folder.length() > 34)
                                    folder = folder.substring(0, 32) + '\u2026';
                                // Change labels
                                menu.findItem(R.id.general_apppopup_folder1).setTitle(getString(R.string.general_apppopup_folder_label, folder));
                                // Not at top-most folder?
                                if (index != -1) {
                                    // Get parent parent folder
                                    String folder1 = folder2.substring(0, index);
                                    // Determine position in the filename
                                    index = folder1.lastIndexOf(File.separator);
                                    // Get parent folder
                                    folder = index == -1 ? folder1 : folder1.substring(index + 1);
                                    // Limit folder name?
                                    if (folder.length() > 34)
                                        folder = folder.substring(0, 32) + '\u2026';
                                    // Change labels
                                    menu.findItem(R.id.general_apppopup_folder2).setTitle(getString(R.string.general_apppopup_folder_label, folder));
                                } else {
                                    // Set labels invisible
                                    menu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
                                }
                            } else {
                                // Set labels invisible
                                menu.findItem(R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
                                menu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
                            }
                        } else {
                            // Set labels invisible
                            menu.findItem(R.id.general_apppopup_folder).setVisible(false).setEnabled(false);
                            menu.findItem(R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
                            menu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
                        }
                        // Set dismiss listener (if supported)
                        if (Build.VERSION.SDK_INT >= 14) {
                            // Any earlier popup is dismissed and dropped first, so at most one
                            // popup is tracked.
                            if (popupMenuShown != null) {
                                // Dismiss any old pop-up before assigning the current one
                                try {
                                    popupMenuShown.dismiss();
                                } catch (Exception | Error ex) {
                                    // Nothing
                                }
                                // Nullify variable
                                popupMenuShown = null;
                            }
                            // Set reference to pop-up menu
                            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                @Override
                                public void onDismiss(PopupMenu popupMenu) {
                                    popupMenuShown = null;
                                }
                            });
                            // Tracking is only done from API 14 on, where a dismiss listener can
                            // clear the reference.
                            popupMenuShown = popupMenu;
                        }
                        // Show popup menu
                        popupMenu.show();
                    } catch (Exception | Error e) {
                        // Nothing
                    }
                } else {
                    Snack.makeText(this, R.string.general_no_function_assigned_toast).show();
                }
                return true;

            // Start About activity if about item is selected
            case R.id.help_about:
                Intent i = new Intent(this, AboutActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(i);
                }
                catch (Exception | Error e) {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
                return true;

            // Start general settings preferences if settings item is selected
            case R.id.help_general_settings:
                // Reset search string
                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", "").putInt("LectureNotesPrefs:searchSelectionStart", 0).putInt("LectureNotesPrefs:searchSelectionEd", 0).commit();

                Intent intent = new Intent(this, useDarkTheme? LectureNotesPrefsDark.class : LectureNotesPrefs.class);
                try {
                    startActivity(intent);
                }
                catch (Exception | Error e) {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
                return true;

            // Start find on page if find item is selected
            case R.id.help_find_on_page:
                // The custom search bar needs the API 16 find listener; older versions use the
                // built-in find dialog.
                if (Build.VERSION.SDK_INT >= 16)
                    // Show search dialog
                    showSearchDialog(SearchMenuWidth.Unknown);
                else
                    // Show old find dialog
                    webView.showFindDialog(null, true);
                return true;

            // Start viewing the PDF file if the view PDF item is selected
            case R.id.help_view_pdf:
                // Get asset manager
                AssetManager assetManager = getAssets();

                // Get PDF file name
                File file = ExternalStorage.getFile(this, helpPDFFilename);

                // Check if file is available
                if (file != null)
                    // Catch all potential runtime errors
                    try {
                        // Input/output streams
                        InputStream ins = null;
                        BufferedOutputStream bos = null;

                        // Copy the PDF asset to file
                        if (true) {
                            byte[] buffer = new byte[1024];
                            int size = 0;
                            ins = assetManager.open(helpPDFFilename);
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            // Read from input stream until read operation completed
                            size = ins.read(buffer);
                            while (size != -1) {
                                // Write into output stream
                                bos.write(buffer, 0, size);
                                // Read from input stream
                                size = ins.read(buffer);
                            }
                            // Flush output stream
                            bos.flush();
                        }

                        // Close streams
                        bos.close();
                        ins.close();

                        // View PDF file
                        Intent intentPDF = new Intent(Intent.ACTION_VIEW);
                        intentPDF.setDataAndType(FileProvider.getUriForFile(HelpActivity.this, file), "application/pdf");
                        // The viewer app gets read access to the content URI only through this
                        // grant.
                        intentPDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Is there any PDF viewer?
                        if (getPackageManager().resolveActivity(intentPDF, PackageManager.MATCH_DEFAULT_ONLY) != null)
                            // Catch all potential runtime errors
                            try {
                                startActivity(Intent.createChooser(intentPDF, getString(R.string.help_view_pdf_title)));
                            }
                            catch (ActivityNotFoundException e) {
                                Snack.makeText(HelpActivity.this, R.string.general_view_pdf_abort_toast, Snack.Type.Error).show();
                            }
                            catch(Exception | Error e) {
                                Snack.makeText(HelpActivity.this, R.string.general_view_pdf_abort_toast, Snack.Type.Error).show();
                            }
                        else {
                            // Create communication dialog builder
                            Communication.Builder builder = new Communication.Builder(HelpActivity.this);
                            // Set message
                            builder.setMessage(R.string.general_view_pdf_noapp_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Reset communication shown
                                    communicationShown = null;
                                }
                            });
                            // Create communication dialog
                            Communication dialog = builder.create();
                            // Set title
                            dialog.setTitle(R.string.general_view_pdf_noapp_title);
                            dialog.setIcon(R.drawable.ic_dialog_error_active);
                            // Change reference to show communication
                            communicationShown = dialog;
                            // Show communication dialog
                            dialog.show();
                        }
                    }
                    catch (Exception | Error e) {
                        // Copy or viewer setup errors are reported with the target file's name.
                        Snack.makeText(this, getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                    }
                else
                    Snack.makeText(this, R.string.general_cannot_write_toast, Snack.Type.Error).show();
                return true;

            default:
                return false;
        }
    }

    /**
     * The private class to read the help file as HTML from the assets and
     * fill in the options specified in preferences.
     */
    private class ReadHTML extends AsyncTask<Integer, Void, Boolean>
    {
        /**
         * Preparation before inserting new help file to the web view.
         */
        @Override
        protected void onPreExecute()
        {
            // Show the progress bar while parsing the new help string
            progressBar.setVisibility(View.VISIBLE);

            // Load dummy help string (instead of null hence ensuring reload)
            helpString = dummyString;
            // Replace foreground color
            if (useDarkTheme)
                helpString = helpString.replaceAll("color:#000000", "color:#FFFFFF");

            // Load new help string
            webView.loadDataWithBaseURL(dummyBaseURL, helpString, "text/html", "UTF-8", null);
        }

        /**
         * Helper method to get Base64 encoded image block for the given drawable id.
         */
        @SuppressWarnings("deprecation")
        private String getDrawableActiveBase64(int drawableID)
        {
            try {
                // Get the drawable and bitmap
                Drawable drawable = LectureNotes.getDrawable(HelpActivity.this, drawableID);
                int bitmapWidth = drawable.getIntrinsicWidth();
                int bitmapHeight = drawable.getIntrinsicHeight();
                // A drawable without intrinsic size reports -1, which makes createBitmap throw;
                // that is not caught here but in doInBackground, and it fails the whole load.
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

                // Prepare canvas for drawing
                Canvas drawCanvas = new Canvas(bitmap);
                // The bitmap is cleared to fully transparent first, so only the drawable's own
                // pixels carry alpha for the later SRC_ATOP tint.
                drawCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                drawable.draw(drawCanvas);

                // Mask out the active color
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                // SRC_ATOP paints the active color only where the icon already has alpha,
                // recoloring the icon and leaving its transparent background alone.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                paint.setColor(activeIconColor);
                drawCanvas.drawRect(0, 0, bitmapWidth, bitmapHeight, paint);

                // Get Base64 string of the bitmap
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                return "data:image/png;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            }
            catch(OutOfMemoryError e) {
                return null;
            }
        }

        /**
         * Helper method to get Base64 encoded image block for the given drawable id, with the lower half in active color.
         */
        @SuppressWarnings("deprecation")
        private String getDrawableHalfActiveBase64(int drawableID)
        {
            try {
                // Get the drawable and bitmap
                Drawable drawable = LectureNotes.getDrawable(HelpActivity.this, drawableID);
                int bitmapWidth = drawable.getIntrinsicWidth();
                int bitmapHeight = drawable.getIntrinsicHeight();
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

                // Prepare canvas for drawing
                Canvas drawCanvas = new Canvas(bitmap);
                drawCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                drawable.draw(drawCanvas);

                // Mask out the second half with active color
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                paint.setColor(activeIconColor);
                // Only the lower half is tinted. For example, a 48 px tall icon is painted from y
                // = 24 to 48.
                drawCanvas.drawRect(0, bitmapHeight / 2.0F, bitmapWidth, bitmapHeight, paint);

                // Get Base64 string of the bitmap
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                return "data:image/png;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            }
            catch(OutOfMemoryError e) {
                return null;
            }
        }

        /**
         * Background parsing of the help file.
         */
        @Override
        protected Boolean doInBackground(Integer... params)
        {
            // Get asset manager
            AssetManager assetManager = getAssets();

            // Catch all potential runtime errors
            try {
                // Input/output streams
                InputStream ins = null;
                ByteArrayOutputStream baos = null;

                // Get the help file from the assets
                if (true) {
                    byte[] buffer = new byte[1024];
                    int size = 0;
                    // The asset is read in 1024-byte chunks until read returns -1; an empty asset
                    // gives an empty string.
                    ins = assetManager.open(helpHTMLFilename);
                    baos = new ByteArrayOutputStream();
                    // Read from input stream until read operation completed
                    size = ins.read(buffer);
                    while (size != -1) {
                        // Write into output stream
                        baos.write(buffer, 0, size);
                        // Read from input stream
                        size = ins.read(buffer);
                    }
                    // Close output stream
                    baos.close();
                }
                // Close streams
                ins.close();
                // Get the help string
                helpString = baos.toString();

                // Fill in the location in the help file (if any)
                if (!location.isEmpty())
                    helpString = helpString.replace("\"#top\"", "\"#" + location + "\"");

                // === Fill in the data directory ===

                // Get the data directory
                File appDirectory = ExternalStorage.getAppDirectory(HelpActivity.this);
                if (appDirectory != null) {
                    // Get absolute path of the file
                    String appPathname = appDirectory.getAbsolutePath();
                    // Using fallback method?
                    boolean fallbackMethod = getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("ExternalStorage:fallbackMethod", true);
                    // Custom method?
                    int method = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("ExternalStorage:customMethod", 0);
                    // App directory identical to secondary external files directory?
                    boolean appDirectoryIsSecondaryExternalFilesDirs = false;
                    // Only the custom method 1 on API 19+ without fallback is checked against the
                    // second external files directory; a match still counts as the default
                    // location.
                    if (Build.VERSION.SDK_INT >= 19 && !fallbackMethod && method == 1) {
                        // Get all external data directories
                        File[] externalFilesDirs = null;
                        // Catch all potential errors
                        try {
                            externalFilesDirs = getExternalFilesDirs(null);
                        }
                        catch (Exception e) {
                            // If the storage directories cannot be read, the whole load fails,
                            // helpString stays null and onPostExecute keeps the dummy page.
                            helpString = null;
                            return false;
                        }
                        if (externalFilesDirs != null && externalFilesDirs.length > 1 && externalFilesDirs[1] != null)
                            // Set flag
                            appDirectoryIsSecondaryExternalFilesDirs = appPathname.equals(externalFilesDirs[1].getAbsolutePath());
                    }
                    // Fill in app directory information
                    helpString = helpString.replace("[APPMETHOD]", fallbackMethod || method == 1 && appDirectoryIsSecondaryExternalFilesDirs ? getString(R.string.help_files_default) : getString(R.string.help_files_custom)).replace("[APPDIRECTORY]", appPathname.replaceAll(File.separator, File.separator + "\u200b"));
                }
                else {
                    // Fill in app directory information
                    helpString = helpString.replace("[APPMETHOD]", getString(R.string.help_files_default)).replace("[APPDIRECTORY]", "NOT SET");
                }

                // === Fill in the ZIP file directory information ===

                // Get the ZIP file directory from preferences
                String ZIPFullDirname = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("ExternalStorage:ZIPFullDirname", "");
                // Get use path flag
                boolean useZIPPath = getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("ExternalStorage:ZIPUsePath", false);
                boolean flatPath = getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("ExternalStorage:ZIPFlatPath", false);

                // Remove notebook or folder name (in ZIP file directory pattern)?
                boolean removeNotebookOrFolderName = LectureNotesPrefs.getZIPDirectoryRemoveNotebookOrFolderName(HelpActivity.this);
                // Fill in the ZIP file directory information
                helpString = helpString.replace("[ZIPMETHOD]", ZIPFullDirname.isEmpty() ? getString(R.string.help_files_default) : getString(R.string.help_files_custom));
                // Each placeholder is replaced twice. The first replace puts in a text or pattern
                // string that may itself contain the same placeholder, and the second replace
                // fills that in with the configured directory. Swapping the order would leave the
                // placeholder unfilled.
                helpString = helpString.replace("[ZIPDIRECTORY]", ZIPFullDirname.isEmpty() ? getString(R.string.help_files_zipdirectory_text) : getString(R.string.help_files_zipdirectory_pattern)).replace("[ZIPDIRECTORY]", ZIPFullDirname.replaceAll(File.separator, File.separator + "\u200b"));
                helpString = helpString.replace("[ZIPUSEPATH]", !useZIPPath || flatPath ? "" : (removeNotebookOrFolderName ? getString(R.string.help_files_zipdirectory_use_path2) : getString(R.string.help_files_zipdirectory_use_path1)));
                helpString = helpString.replace("[ZIPFILENAME]", flatPath ? getString(R.string.help_files_zipfilename_flat) : getString(R.string.help_files_zipfilename));
                // Fill in second ZIP file directory information
                helpString = helpString.replace("[ZIP2METHOD]", ZIPFullDirname.isEmpty() ? getString(R.string.help_files_zip2directory_fallback) : getString(R.string.help_files_zip2directory_custom));
                helpString = helpString.replace("[ZIP2DIRECTORY]", ZIPFullDirname.isEmpty() ? getString(R.string.help_files_zip2directory_text) : getString(R.string.help_files_zip2directory_pattern)).replace("[ZIP2DIRECTORY]", ZIPFullDirname.replaceAll(File.separator, File.separator + "\u200b"));

                // === Fill in the PDF directory information ===

                // Get the PDF file directory from preferences
                String PDFFullDirname = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("ExternalStorage:PDFFullDirname", "");
                // Get use path flag
                boolean usePDFPath = getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("ExternalStorage:PDFUsePath", false);
                flatPath = getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("ExternalStorage:PDFFlatPath", false);

                // Remove notebook name (in PDF file directory pattern)?
                removeNotebookOrFolderName = LectureNotesPrefs.getPDFDirectoryRemoveNotebookName(HelpActivity.this);
                // Fill in the PDF file directory information
                helpString = helpString.replace("[PDFMETHOD]", PDFFullDirname.isEmpty() ? getString(R.string.help_files_default) : getString(R.string.help_files_custom));
                helpString = helpString.replace("[PDFDIRECTORY]", PDFFullDirname.isEmpty() ? getString(R.string.help_files_pdfdirectory_text) : getString(R.string.help_files_pdfdirectory_pattern)).replace("[PDFDIRECTORY]", PDFFullDirname.replaceAll(File.separator, File.separator + "\u200b"));
                helpString = helpString.replace("[PDFUSEPATH]", !usePDFPath || flatPath ? "" : (removeNotebookOrFolderName ? getString(R.string.help_files_pdfdirectory_use_path2) : getString(R.string.help_files_pdfdirectory_use_path1)));
                helpString = helpString.replace("[PDFFILENAME]", flatPath ? getString(R.string.help_files_pdffilename_flat) : getString(R.string.help_files_pdffilename));

                // === Read HTML file text for settings button ===

                // Initialize streams
                ins = assetManager.open(settingsHTMLFilename);
                // Initialize ByteArrayOutputStream
                baos = new ByteArrayOutputStream();
                // Get the settings HTML snippet from the assets
                if (true) {
                    byte[] buffer = new byte[1024];
                    int size = 0;

                    // Read from input stream until read operation completed
                    size = ins.read(buffer);
                    while (size != -1) {
                        // Write into output stream
                        baos.write(buffer, 0, size);
                        // Read from input stream
                        size = ins.read(buffer);
                    }
                }
                // Close stream
                baos.close();

                // Close streams
                ins.close();

                // Get the HTML snippet for the settings
                String settingsHTMLString = baos.toString("UTF-8");

                // Append the settings HTML snippet to the help file
                helpString = helpString.replace("</body>", settingsHTMLString + "</body>");

                // === Re-format text to accommodate HTML ===

                if (Build.VERSION.SDK_INT >= 21) {
                    // Create Base64 strings from drawables
                    String pencilActiveBase64 = getDrawableActiveBase64(R.drawable.ic_menu_pencil_active);
                    String eraserActiveBase64 = getDrawableActiveBase64(R.drawable.ic_menu_eraser_active);
                    String keyboardActiveBase64 = getDrawableActiveBase64(R.drawable.ic_menu_keyboard_active);
                    String cutterActiveBase64 = getDrawableActiveBase64(R.drawable.ic_menu_cutter_active);
                    String handActiveBase64 = getDrawableActiveBase64(R.drawable.ic_menu_hand_active);
                    String pointerActiveBase64 = getDrawableActiveBase64(R.drawable.ic_menu_pointer_active);
                    String drawingActiveBase64 = getDrawableActiveBase64(R.drawable.ic_menu_drawing_active);
                    // The input zone icon is the only one tinted on its lower half, and the dark
                    // theme picks a different source drawable for it so that the later dark-style
                    // rewrite finds no unconverted input zone file name.
                    String inputZoneActiveBase64 = getDrawableHalfActiveBase64(useDarkTheme ? R.drawable.ic_menu_inputzone_portrait_active_dark : R.drawable.ic_menu_inputzone_portrait_active);
                    String microphoneActiveBase64 = getDrawableActiveBase64(R.drawable.ic_menu_microphone_active);
                    String speakerActiveBase64 = getDrawableActiveBase64(R.drawable.ic_menu_speaker_active);
                    String videocameraActiveBase64 = getDrawableActiveBase64(R.drawable.ic_menu_videocamera_active);
                    String presentationActiveBase64 = getDrawableActiveBase64(R.drawable.ic_menu_presentation_active);
                    String taggerActiveBase64 = getDrawableActiveBase64(R.drawable.ic_menu_tagger_active);
                    String trashActiveBase64 = getDrawableActiveBase64(R.drawable.ic_menu_trash_active);
                    String shareActiveBase64 = getDrawableActiveBase64(R.drawable.ic_menu_share_active);

                    // Replace the active icons with Base64 encoded ones in the active icon color
                    if (pencilActiveBase64 != null && eraserActiveBase64 != null && keyboardActiveBase64 != null && cutterActiveBase64 != null && handActiveBase64 != null && pointerActiveBase64 != null && drawingActiveBase64 != null && inputZoneActiveBase64 != null && microphoneActiveBase64 != null && speakerActiveBase64 != null && videocameraActiveBase64 != null && presentationActiveBase64 != null && taggerActiveBase64 != null && trashActiveBase64 != null && shareActiveBase64 != null)
                        helpString =helpString
                            .replace("src=ic_menu_pencil_active.png", "src='" + pencilActiveBase64 + "'")
                            .replace("src=ic_menu_eraser_active.png", "src='" + eraserActiveBase64 + "'")
                            .replace("src=ic_menu_keyboard_active.png", "src='" + keyboardActiveBase64 + "'")
                            .replace("src=ic_menu_cutter_active.png", "src='" + cutterActiveBase64 + "'")
                            .replace("src=ic_menu_hand_active.png", "src='" + handActiveBase64 + "'")
                            .replace("src=ic_menu_pointer_active.png", "src='" + pointerActiveBase64 + "'")
                            .replace("src=ic_menu_drawing_active.png", "src='" + drawingActiveBase64 + "'")
                            .replace("src=ic_menu_inputzone_portrait_active.png", "src='" + inputZoneActiveBase64 + "'")
                            .replace("src=ic_menu_microphone_active.png", "src='" + microphoneActiveBase64 + "'")
                            .replace("src = \"ic_menu_microphone_active.png\"", "src = '" + microphoneActiveBase64.replaceAll("\n", "") + "'")
                            .replace("src=ic_menu_speaker_active.png", "src='" + speakerActiveBase64 + "'")
                            .replace("src = \"ic_menu_speaker_active.png\"", "src = '" + speakerActiveBase64.replaceAll("\n", "") + "'")
                            .replace("src=ic_menu_videocamera_active.png", "src='" + videocameraActiveBase64 + "'")
                            .replace("src = \"ic_menu_videocamera_active.png\"", "src = '" + videocameraActiveBase64.replaceAll("\n", "") + "'")
                            .replace("src=ic_menu_presentation_active.png", "src='" + presentationActiveBase64 + "'")
                            .replace("src = \"ic_menu_presentation_active.png\"", "src = '" + presentationActiveBase64.replaceAll("\n", "") + "'")
                            .replace("src=ic_menu_tagger_active.png", "src='" + taggerActiveBase64 + "'")
                            .replace("src=ic_menu_trash_active.png", "src='" + trashActiveBase64 + "'")
                            .replace("src=ic_menu_share_active.png", "src='" + shareActiveBase64 + "'");
                }

                // Switching to a dark style
                if (useDarkTheme) {
                    // Order matters: every icon first gets the _dark suffix, then icons that
                    // became _active_dark are turned back to _active, then input zone active icons
                    // get _active_dark again. Reordering these replacements changes which image
                    // files are requested.
                    helpString = helpString
                        // Change foreground text color
                        .replaceAll("color:#000000", "color:#FFFFFF")
                        // Use darker icons
                        .replaceAll("src=ic_menu_([a-z_]+)\\.png", "src=ic_menu_$1_dark.png")
                        // Convert back darker icons
                        .replaceAll("src=ic_menu_([a-z_]+)_active_dark\\.png", "src=ic_menu_$1_active.png")
                        // Add dark input zone icon
                        .replaceAll("src=ic_menu_inputzone_([a-z_]+)_active\\.png", "src=ic_menu_inputzone_$1_active_dark.png")
                        // Use darker icons in spans
                        .replaceAll("src = \"ic_menu_([a-z_]+)\\.png\"", "src = \"ic_menu_$1_dark.png\"")
                        // Convert back darker icons in spans
                        .replaceAll("src = \"ic_menu_([a-z_]+)_active_dark\\.png\"", "src = \"ic_menu_$1_active.png\"")
                        // Use darker background for dialog icons
                        .replaceAll("style=\"background-color:#DEE4FD; opacity:([0-9.]+); padding:([0-9]+[a-z]+)\" src=ic_dialog_([a-z_]+)\\.png", "style=\"background-color:#5B689F; opacity:$1; padding:$2\" src=ic_dialog_$3.png");
                }

                // Check if small screen (diagonal in inches)
                DisplayMetrics metrics = HelpActivity.this.getResources().getDisplayMetrics();
                // Despite the name, this is the screen diagonal in inches: pixel diagonal divided
                // by density times 160 dpi. For example, 1200x1920 pixels at density 2.0 gives
                // about 2264 / 320, roughly 7.1 inches, so no small-screen lines are shown.
                float dpi = FloatMath.hypot(metrics.widthPixels, metrics.heightPixels) / (metrics.density * 160f);
                // Below 7 inches the markers around the small-screen sections are removed, which
                // turns those HTML comments into visible content.
                if (dpi < 7.0f)
                    // Show lines for small screens by uncommenting text
                    helpString = helpString.replaceAll("<!--smallscreen", "").replaceAll("smallscreen-->", "");
            }
            // Catch all exceptions
            catch(Exception e) {
                // Set null string
                helpString = null;
            }
            // Catch out of memory and other runtime errors
            catch(Error e) {
                // Set null string
                helpString = null;
            }

            // Safety check
            return helpString != null;
        }

        /**
         * Called after parsing of the help file to present the parsed help file.
         */
        @Override
        protected void onPostExecute(Boolean success)
        {
            // On failure, the progress bar stays visible and the dummy page remains.
            if (success) {
                // Load new help string
                webView.loadDataWithBaseURL(baseURL, helpString, "text/html", "UTF-8", null);

                // Invalidate web view to update
                webView.invalidate();

                // Hide the progress bar after parsing the new help string
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
