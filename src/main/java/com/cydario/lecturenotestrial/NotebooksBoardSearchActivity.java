/*
 * Shows a searchable list of notebooks and folders. The search field that onCreateOptionsMenu puts
 * in the action bar feeds queryString, and each change of that text restarts a CursorLoader whose
 * query URI embeds it. onLoadFinished then swaps the resulting cursor into a SimpleCursorAdapter,
 * whose view binder draws notebook and folder covers. Tapping a row sends its data id to the main
 * notes activity as an ACTION_SEARCH intent. Theme, layout, orientation, title and icon style come
 * from LectureNotesPrefs in onCreate and are read again in onResume, which relaunches the activity
 * when the dialog size changed. acceptSelectedEvents blocks clicks and menu actions until onResume
 * has finished, and onPause saves the query unless setup failed.
 */
package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.File;

//================================================================ Class: NotebooksBoardSearchActivity
public class NotebooksBoardSearchActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>
{
//================================================================

    //<editor-fold desc="Class variables">
    //================================================================ Class variables

    private static final String TAG = "LectureNotes";
    /**
     * appName is replaced by itself plus a trial suffix when the app name is shown. appNameToHide,
     * which includes the trailing dash and spaces, is removed outright when the hide-app-name
     * preference is set, so a title of the form "<app> — Search" becomes just "Search".
     */
    private static final String appName = "LectureNotes";
    private static final String appNameToHide = "LectureNotes \u2014 ";
    private static final boolean log = false;

    /**
     * Holds the unmodified title captured in onCreate, so that onResume reapplies the hide or
     * suffix replacement to the original text. Replacing appName again in an already changed title
     * would append the trial suffix a second time.
     */
    private String initialTitle = null;

    /**
     * Chooses the dark theme in onCreate and picks which preferences activity class the settings
     * menu item opens.
     */
    private boolean useDarkTheme = false;
    /**
     * A value of 1 or 2 selects the small activity and row layouts, and any other value selects
     * the default ones. onResume compares the old and new values to decide whether to relaunch.
     */
    private int dialogSize = 0;

    /**
     * Read in onCreate and again on every onResume. The view binder uses it to show a
     * BitmapCoverWithNameView instead of the plain notebook or folder cover view.
     */
    private boolean useElaborateIcons = false;

    /**
     * Created in setUpListView with no cursor; the loader callbacks replace its cursor with each
     * new result or with null on reset.
     */
    private SimpleCursorAdapter notebooksBoardSearchAdapter = null;
    private ListView notebooksBoardSearchListView = null;
    private ProgressBar notebooksBoardSearchProgressBar = null;
    private EditText searchTextItem = null;
    /**
     * False during onCreate, in onPause and at the start of onResume, and set true near the end of
     * onResume. While it is false, row clicks, options items and popup menu items are ignored, so
     * nothing fires while the activity is being set up or paused.
     */
    private boolean acceptSelectedEvents = false;

    /**
     * The current search text. It starts empty and is only changed by the TextWatcher when the
     * text really differs. onCreateLoader reads it to build the query URI, and onPause stores it
     * under QUERY_STRING.
     */
    private String queryString = "";

    /**
     * The app popup menu currently on screen. It is tracked so that onConfigurationChanged can
     * show it again and so that opening a new popup dismisses the old one. It is set back to null
     * on dismiss, on an item click or when re-showing fails.
     */
    private PopupMenu popupMenuShown = null;

    /**
     * Cleared whenever inflating the layout, menu or search view fails just before finish(), so
     * onPause does not write the still-empty query over a remembered one.
     */
    private boolean writeSettingsOnPause = true;

    //================================================================ Class variable (public)

    public static final String QUERY_STRING = "NotebooksBoardSearch:queryString";
    /**
     * The base URI for a selected result: the clicked row's data id is appended as one more path
     * segment to form the data of the ACTION_SEARCH intent.
     */
    public static final String URI_KEYWORDS
            = "content://com.cydario.lecturenotestrial.search/keywords/";

    //================================================================ Class constants

    private static final String[] fromColumns =
            {
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                "ln_notebook_name",
                "ln_folder_name"
            };
    /**
     * Pairs index by index with fromColumns, so the five cursor columns feed five views. The
     * notebook and folder containers are drawn by the view binder. The two text views and the
     * data-id view fall through to SimpleCursorAdapter's default binding, because setViewValue
     * returns false for them.
     */
    private static final int[] toFields =
            {
                R.id.notebooksboardsearchadapter_text1,
                R.id.notebooksboardsearchadapter_text2,
                R.id.notebooksboardsearchadapter_intent_data_id,
                R.id.notebooksboardsearchadapter_notebook,
                R.id.notebooksboardsearchadapter_folder
            };
    //</editor-fold>

    //<editor-fold desc="OnCreateLoader">
    //================================================================ OnCreateLoader

    private static final int SEARCH_LOADER = 0;

    /**
     * Only the SEARCH_LOADER id is served; any other id gets null. initLoader in setUpListView and
     * restartLoader in the TextWatcher both pass SEARCH_LOADER.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        if (id != SEARCH_LOADER)
            return null;

        // The query text becomes a single encoded path segment after search_suggest_query, and the
        // search type and a 50-row limit are added as query parameters. For example, "math" yields
        // ".../search_suggest_query/math?searchType=local&limit=50". Because appendPath encodes
        // its argument, spaces or slashes in the query stay inside that one segment.
        Uri uri = Uri.parse("content://com.cydario.lecturenotestrial.search").buildUpon().appendPath("search_suggest_query").appendPath(queryString).appendQueryParameter("searchType", "local").appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, String.valueOf(50)).build();

        // Projection, selection, arguments and sort order are all null, so the provider decides
        // which columns come back and in what order. The adapter expects the five fromColumns to
        // be among them.
        return new CursorLoader(this,uri,null,null,null,null);
    }
    //</editor-fold>

    //<editor-fold desc="OnLoadFinished">
    //================================================================ OnLoadFinished

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // update the results
        notebooksBoardSearchAdapter.changeCursor(cursor);
    }
    //</editor-fold>

    //<editor-fold desc="OnLoaderReset">
    //================================================================ OnLoaderReset

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        //clear results
        notebooksBoardSearchAdapter.changeCursor(null);
    }
    //</editor-fold>

    //<editor-fold desc="SetUpListView">
    //================================================================ setUpListView()

    private void setUpListView()
    {
        // Called at the end of onCreate, after setContentView, because it looks up views in the
        // inflated layout. The adapter must exist before initLoader below, since onLoadFinished
        // uses it straight away.
        notebooksBoardSearchListView = (ListView) findViewById(R.id.notebooksboardsearch_listview);

        //assign event handler for when the listview item is selected
        notebooksBoardSearchListView.setOnItemClickListener
                (
                 new AdapterView.OnItemClickListener() {
                                                         // Reads the data id that default binding wrote into
                                                         // the row's intent_data_id TextView, and opens that
                                                         // result in the main notes activity.
                                                         @Override
                                                         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                                             // Drops taps that arrive before onResume has
                                                             // finished or after onPause has begun.
                                                             if (!acceptSelectedEvents)
                                                                 return;

                                                             // Rows come from the adapter row layouts. The id
                                                             // lookup is only tried when the row view is a
                                                             // LinearLayout, and a row without the id view is
                                                             // ignored.
                                                             if (view instanceof LinearLayout) {
                                                                 TextView source_id = (TextView) ((LinearLayout) view).findViewById(
                                                                         R.id.notebooksboardsearchadapter_intent_data_id);
                                                                 if (source_id != null) {

                                                                     //<editor-fold desc="Unselect the search text field">
                                                                     //find the custom action bar view and unselect search text field so soft keyboard, if visible, is closed

                                                                     getActionBar().setDisplayShowCustomEnabled(false);

                                                                     //</editor-fold>

                                                                     //clear listview and show progress activityIndicator
                                                                     notebooksBoardSearchListView.setAdapter(null);
                                                                     // The adapter is detached and the progress bar shown
                                                                     // so that the list looks busy while the other
                                                                     // activity starts; no further results appear in this
                                                                     // list during that time.
                                                                     notebooksBoardSearchProgressBar.setVisibility(View.VISIBLE);

                                                                     //get the selected item data id
                                                                     String string_id = source_id.getText().toString();

                                                                     //prepare the intent
                                                                     Uri data = Uri.parse(
                                                                             URI_KEYWORDS)
                                                                             .buildUpon()
                                                                             .appendPath(string_id)
                                                                             .build();
                                                                     // For data id "42" the data becomes URI_KEYWORDS
                                                                     // followed by "42". The explicit component sends the
                                                                     // intent to the main notes activity in the same
                                                                     // package. FLAG_ACTIVITY_CLEAR_TOP brings an
                                                                     // existing instance of that activity forward and
                                                                     // closes any activities above it.
                                                                     Intent selectedIntent = new Intent(Intent.ACTION_SEARCH);
                                                                     selectedIntent.setComponent(
                                                                         ComponentName.unflattenFromString("com.cydario.lecturenotestrial/com" +
                                                                                                           ".cydario.lecturenotestrial.LectureNotes"));
                                                                     selectedIntent.setData(data);
                                                                     selectedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                                     try
                                                                     {
                                                                         // On success this activity stays open. If starting
                                                                         // fails with any Exception or Error, Snack reports
                                                                         // it and this activity finishes.
                                                                         startActivity(selectedIntent);
                                                                         //do not close Notebooks Board activities
                                                                     }
                                                                     catch (Exception e)
                                                                     {
                                                                         Snack.makeText(NotebooksBoardSearchActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                                                         finish();
                                                                     }
                                                                     catch (Error e)
                                                                     {
                                                                         Snack.makeText(NotebooksBoardSearchActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                                                         finish();
                                                                     }
                                                                 }
                                                             }
                                                         }
                                                     }
                );

        //get the progress activityIndicator item
        notebooksBoardSearchProgressBar = (ProgressBar) findViewById(R.id.notebooksboardsearch_progress);

        //create custom adapter
        int layout;
        // Mirrors the layout choice in onCreate: a dialogSize of 1 or 2 selects a small row
        // layout, and any other value keeps the default.
        layout = R.layout.notebooksboardsearchadapter_layout;
        switch (dialogSize)
        {
            case 1:
                layout = R.layout.notebooksboardsearchadapter_small1layout;
                break;
            case 2:
                layout = R.layout.notebooksboardsearchadapter_small2layout;
                break;
        }
        // The cursor starts as null and is supplied later by onLoadFinished. Flags 0 turns off
        // auto-requery and content-observer registration, so result updates come only through the
        // loader.
        notebooksBoardSearchAdapter = new SimpleCursorAdapter(this, layout, null, fromColumns,
                toFields, 0);

        //set view binder
        notebooksBoardSearchAdapter.setViewBinder
                (new SimpleCursorAdapter.ViewBinder()
                     {
                         // Called for each view and column of a row. It returns true for the
                         // notebook and folder containers, which it draws itself, and false for
                         // every other view so that SimpleCursorAdapter binds it by default.
                         @Override
                         public boolean setViewValue(View view, Cursor cursor, int columnIndex)
                         {
                             switch (view.getId())
                             {
                                 // The notebook container holds two alternative cover views.
                                 // Exactly one is made visible, chosen by useElaborateIcons, or
                                 // both are hidden when the row has no notebook name.
                                 case R.id.notebooksboardsearchadapter_notebook:

                                     //get controls
                                     NotebookCoverView notebookCoverView =
                                             (NotebookCoverView) view.findViewById(
                                                 R.id.notebooksboardsearchadapter_notebook_notebook_cover_view);
                                     BitmapCoverWithNameView bitmapCoverWithNameView =
                                             (BitmapCoverWithNameView) view.findViewById(
                                                 R.id.notebooksboardsearchadapter_notebook_bitmap_cover_view);
                                     // When a child view is missing it still returns true, so the
                                     // default binder does not try to set text on the container.
                                     if ((notebookCoverView == null) ||
                                         (bitmapCoverWithNameView == null))
                                         return true;

                                     //get notebook name
                                     String notebookName = "";
                                     try
                                     {
                                         // Any failure while reading the column leaves
                                         // notebookName empty, which takes the branch that hides
                                         // both covers.
                                         notebookName = cursor.getString(columnIndex);
                                     }
                                     catch (Exception ignored) {}
                                     catch (Error ignored) {}

                                     //make sure initial state is nothing was done
                                     notebookCoverView.reset();
                                     // ListView recycles row views, so both cover views are reset
                                     // before configuring them to clear whatever a previous row
                                     // left behind.
                                     bitmapCoverWithNameView.reset();

                                     //if necessary, construct Notebook and use it to prepare notebook cover view
                                     if (notebookName.isEmpty())
                                     {
                                         notebookCoverView.setVisibility(View.GONE);
                                         bitmapCoverWithNameView.setVisibility(View.GONE);
                                     }
                                     else
                                     {
                                         // A new Notebook is built on every bind, so scrolling
                                         // creates one for each row that comes into view.
                                         Notebook notebook = new Notebook(NotebooksBoardSearchActivity.this,true,notebookName);
                                         // Elaborate icons use the bitmap cover and hide the plain
                                         // cover; the else branch does the opposite. Backgrounds
                                         // are turned off in both branches.
                                         if (useElaborateIcons)
                                         {
                                             bitmapCoverWithNameView.setNotebook(notebook);
                                             bitmapCoverWithNameView.doNotDrawBackground();

                                             //make it visible
                                             bitmapCoverWithNameView.setVisibility(View.VISIBLE);
                                             notebookCoverView.setVisibility(View.GONE);
                                         }
                                         else
                                         {
                                             notebookCoverView.setNotebook(notebook);
                                             notebookCoverView.doNotDrawBackground();
                                             notebookCoverView.doNotDrawNumberOfPages();
                                             // The plain cover also hides the page count and uses
                                             // a text size factor of 1.0f.
                                             notebookCoverView.setTextSize(1.0f);

                                             // Unicolor and image cover styles need no extra
                                             // setup. The two DisplayFirstPage styles force the
                                             // first-page rendering, and the label-less variant
                                             // also hides the label.
                                             switch (notebook.getCoverStyle())
                                             {
                                                 case Unicolor:
                                                 case Image:
                                                 case ImageWithoutLabel:
                                                 case ImageWithSkeuomorphic:
                                                 case ImageWithSkeuomorphicWithoutLabel:
                                                     break;
                                                 case DisplayFirstPage:
                                                     notebookCoverView.displayFirstPage();
                                                     break;
                                                 case DisplayFirstPageWithoutLabel:
                                                     notebookCoverView.displayFirstPage();
                                                     notebookCoverView.displayFirstPageAndDoNotDisplayLabel();
                                                     break;
                                                 default:
                                                     // Any other style follows the board-wide
                                                     // preferences. The label-hiding preference is only
                                                     // consulted when first-page display is enabled.
                                                     if (LectureNotesPrefs.getNotebooksBoardDisplayFirstPage(
                                                             NotebooksBoardSearchActivity.this))
                                                     {
                                                         notebookCoverView.displayFirstPage();
                                                         if (LectureNotesPrefs.getNotebooksBoardDisplayFirstPageAndDoNotDisplayLabel(
                                                             NotebooksBoardSearchActivity.this))
                                                             notebookCoverView.displayFirstPageAndDoNotDisplayLabel();
                                                     }
                                                     break;
                                             }

                                             //make it visible
                                             notebookCoverView.setVisibility(View.VISIBLE);
                                             bitmapCoverWithNameView.setVisibility(View.GONE);
                                         }
                                     }
                                     // Returning true tells the adapter the container is fully
                                     // handled, including the empty-name case.
                                     return true;
                                 // Follows the same steps as the notebook case with a folder path:
                                 // reset both views, hide both when the path is empty, otherwise
                                 // build a Folder and show one cover view.
                                 case R.id.notebooksboardsearchadapter_folder:

                                     //get controls
                                     FolderCoverView folderCoverView =
                                             (FolderCoverView) view.findViewById(
                                                 R.id.notebooksboardsearchadapter_folder_folder_cover_view);
                                     bitmapCoverWithNameView =
                                             (BitmapCoverWithNameView) view.findViewById(
                                                 R.id.notebooksboardsearchadapter_folder_bitmap_cover_view);
                                     // Returns true on missing child views for the same reason as
                                     // the notebook case.
                                     if ((folderCoverView == null) ||
                                         (bitmapCoverWithNameView == null))
                                         return true;

                                     //get folder path
                                     String folderPath = "";
                                     try
                                     {
                                         // A read failure leaves folderPath empty, so both folder
                                         // covers are hidden.
                                         folderPath = cursor.getString(columnIndex);
                                     }
                                     catch (Exception ignored) {}
                                     catch (Error ignored) {}

                                     //make sure initial state is nothing was done
                                     folderCoverView.reset();
                                     bitmapCoverWithNameView.reset();

                                     //if necessary, construct Folder and use it to prepare folder cover view
                                     if (folderPath.isEmpty())
                                     {
                                         folderCoverView.setVisibility(View.GONE);
                                         bitmapCoverWithNameView.setVisibility(View.GONE);
                                     }
                                     else
                                     {
                                         // A Folder is built from the path on every bind, just
                                         // like Notebook above.
                                         Folder folder = new Folder(NotebooksBoardSearchActivity.this,folderPath);
                                         if (useElaborateIcons)
                                         {
                                             bitmapCoverWithNameView.setFolder(folder);
                                             bitmapCoverWithNameView.doNotDrawBackground();

                                             //make it visible
                                             bitmapCoverWithNameView.setVisibility(View.VISIBLE);
                                             folderCoverView.setVisibility(View.GONE);
                                         }
                                         else
                                         {
                                             // Unlike notebook covers, folder covers need no
                                             // cover-style switch and no page-count handling.
                                             folderCoverView.setFolder(folder);
                                             folderCoverView.doNotDrawBackground();
                                             folderCoverView.setTextSize(1.0f);

                                             //make it visible
                                             folderCoverView.setVisibility(View.VISIBLE);
                                             bitmapCoverWithNameView.setVisibility(View.GONE);
                                         }
                                     }
                                     return true;
                             }
                             // false covers the two text views and the data-id view, which
                             // SimpleCursorAdapter fills by default.
                             return false;
                         }
                     }
                );
        // The adapter is attached before the loader starts, so the first result has a visible
        // target.
        notebooksBoardSearchListView.setAdapter(notebooksBoardSearchAdapter);

        //make the progress activityIndicator invisible
        notebooksBoardSearchProgressBar.setVisibility(View.GONE);

        //init loader
        getLoaderManager().initLoader(SEARCH_LOADER, null, this);
    }
    //</editor-fold>

    //<editor-fold desc="OnCreate">
    //================================================================ OnCreate()

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The setup order matters: theme before layout, layout before any view lookup, and
        // setUpListView last.
        super.onCreate(savedInstanceState);

        // Events stay blocked until onResume. Settings writing is on unless one of the inflation
        // steps below fails.
        acceptSelectedEvents = false;
        writeSettingsOnPause = true;

        //<editor-fold desc="Use the proper theme">
        //================================================================ Use the proper theme

        useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
        // setTheme has to run before setContentView, so that the inflated views pick up the dark
        // style.
        if (useDarkTheme)
            setTheme(R.style.Theme_Holo_Dark_Black);

        //</editor-fold>

        //<editor-fold desc="Use the proper layout">
        //================================================================ Use the proper layout

        dialogSize = LectureNotesPrefs.getDialogSize(this);
        // If inflation fails with any Exception or Error, the user gets a message, settings
        // writing is switched off, and the activity finishes and returns, so nothing below touches
        // views that were never created. Snack is wrapped in its own try because showing the
        // message may fail as well.
        try
        {
            switch (dialogSize)
            {
                case 1:
                    setContentView(R.layout.notebooksboardsearch_small1layout);
                    break;
                case 2:
                    setContentView(R.layout.notebooksboardsearch_small2layout);
                    break;
                default:
                    setContentView(R.layout.notebooksboardsearch_layout);
                    break;
            }
        }
        catch (InflateException e)
        {
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception ignored) {}
            catch (Error ignored) {}
            // At this point queryString is still empty, so without this, onPause would overwrite a
            // remembered query with an empty string.
            writeSettingsOnPause = false;
            finish();
            return;
        }
        catch (Exception e)
        {
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception ignored) {}
            catch (Error ignored) {}
            writeSettingsOnPause = false;
            finish();
            return;
        }
        catch (Error e)
        {
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception ignored) {}
            catch (Error ignored) {}
            writeSettingsOnPause = false;
            finish();
            return;
        }

        //</editor-fold>

        //<editor-fold desc="Set orientation">
        //================================================================ Use the proper orientation

        switch (LectureNotesPrefs.getAppDisplayOrientation(this))
        {
            // Maps the orientation preference onto a requested orientation. The default case asks
            // for SCREEN_ORIENTATION_UNSPECIFIED, which leaves the choice to the system.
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

        //</editor-fold>

        //<editor-fold desc="Use elaborate icons?">
        //================================================================ set elaborate icons?

        useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);

        //</editor-fold>

        //<editor-fold desc="Set title">
        //================================================================ Set title

        String title = getTitle().toString();
        // The raw title is kept before any replacement; onResume rebuilds the title from it.
        initialTitle = title;           //will be used later to get the proper title
        // The hide preference removes the app-name prefix including its dash. Otherwise the trial
        // suffix is inserted after every occurrence of appName.
        if (LectureNotesPrefs.getHideAppName(this))
            title = title.replace(appNameToHide, "");
        else
            title = title.replace(appName, appName + " (Trial Version)");
        setTitle(title);

        //</editor-fold>

        //<editor-fold desc="Keep screen on?">
        //================================================================ Keep screen on?

        if (LectureNotesPrefs.getKeepScreenOn(this))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //</editor-fold>

        //<editor-fold desc="Keep screen unlocked?">
        //================================================================ Keep screen unlocked?

        if (LectureNotesPrefs.getKeepScreenUnlocked(this))
        {
            // From API 27, setShowWhenLocked is used. Older versions fall back to window flags
            // that also dismiss the keyguard.
            if (Build.VERSION.SDK_INT >= 27)
                setShowWhenLocked(true);
            else
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                         |
                                     WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        //</editor-fold>

        //<editor-fold desc="Make the action bar button clickable">
        //================================================================ Make the action bar button clickable

        if (Build.VERSION.SDK_INT >= 14)
        {
            // Makes the home icon clickable, so that tapping it reaches onOptionsItemSelected as
            // android.R.id.home and opens the app popup menu.
            getActionBar().setHomeButtonEnabled(true);
        }

        //</editor-fold>

        //<editor-fold desc="Set up the listview">
        //================================================================ Set up the listview

        setUpListView();

        //</editor-fold>
    }
    //</editor-fold>

    //<editor-fold desc="OnPause">
    //================================================================ OnPause()

    @Override
    public void onPause()
    {
        // Events are blocked before anything else, so a tap that arrives while pausing cannot
        // start another activity.
        acceptSelectedEvents = false;

        super.onPause();
        // commit writes synchronously, so the query is stored before the activity goes any
        // further. onResume and onCreateOptionsMenu read it back when the remember-search
        // preference is on.
        if (writeSettingsOnPause)
        {
            // The same shared preferences file holds the folder, help-location and settings-search
            // keys used elsewhere in this class.
            SharedPreferences prefs = getSharedPreferences("LectureNotes",MODE_PRIVATE);
            prefs.edit()
                 .putString(QUERY_STRING,queryString)
                 .commit();
        }
    }
    //</editor-fold>

    //<editor-fold desc="OnConfigurationChanged">
    //================================================================ OnConfigurationChanged()

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The activity handles this configuration change itself, so the views are kept and only an
        // open popup menu needs attention.
        super.onConfigurationChanged(newConfig);

        // A null list view means onCreate ended early, so there is nothing to update.
        if (notebooksBoardSearchListView == null)
            return;

        //if popup menu being shown then close it and open a new one with the same parameters
        if (popupMenuShown != null)
        {
            try
            {
                // dismiss can run the dismiss listener set in onOptionsItemSelected, which clears
                // popupMenuShown. A local reference is kept and written back so that the same menu
                // can be shown again. Any failure drops the reference.
                PopupMenu localPopupMenuShown = popupMenuShown;
                localPopupMenuShown.dismiss();
                popupMenuShown = localPopupMenuShown;
                popupMenuShown.show();
            }
            catch (Exception ignored) { popupMenuShown = null; }
            catch (Error ignored) { popupMenuShown = null; }
        }
    }
    //</editor-fold>

    //<editor-fold desc="OnResume">
    //================================================================ OnResume()

    @Override
    public void onResume()
    {
        acceptSelectedEvents = false;

        // Every preference that can change in the settings screen is read again here, so changes
        // take effect when the user comes back.
        super.onResume();

        //save old value
        int oldDialogSize = dialogSize;

        //<editor-fold desc="Determine dialog size">
        //================================================================ Determine dialog size

        dialogSize = LectureNotesPrefs.getDialogSize(this);

        //</editor-fold>

        //<editor-fold desc="Set orientation">
        //================================================================ Use the proper orientation

        switch (LectureNotesPrefs.getAppDisplayOrientation(this))
        {
            // Same mapping as in onCreate, reapplied in case the orientation preference changed
            // while this activity was in the background.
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

        //</editor-fold>

        //<editor-fold desc="Use elaborate icons?">
        //================================================================ set elaborate icons?

        useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);

        //</editor-fold>

        //<editor-fold desc="Set title">
        //================================================================ Set title

        String title = initialTitle;
        // Built from initialTitle, not the current title, so returning several times never stacks
        // the trial suffix.
        if (LectureNotesPrefs.getHideAppName(this))
            title = title.replace(appNameToHide, "");
        else
            title = title.replace(appName, appName + " (Trial Version)");
        setTitle(title);

        //</editor-fold>

        //<editor-fold desc="Keep screen on?">
        //================================================================ Keep screen on?

        if (LectureNotesPrefs.getKeepScreenOn(this))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //</editor-fold>

        //<editor-fold desc="Keep screen unlocked?">
        //================================================================ Keep screen unlocked?

        if (LectureNotesPrefs.getKeepScreenUnlocked(this))
        {
            // Same lock-screen handling as in onCreate. Note that it only adds flags and never
            // removes them when the preference is turned off.
            if (Build.VERSION.SDK_INT >= 27)
                setShowWhenLocked(true);
            else
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                         |
                                     WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        //</editor-fold>

        //<editor-fold desc="Make the action bar button clickable">
        //================================================================ Make the action bar button clickable

        if (Build.VERSION.SDK_INT >= 14)
        {
            getActionBar().setHomeButtonEnabled(true);
        }

        //</editor-fold>

        acceptSelectedEvents = true;

        //if using last search query then use it
        if (LectureNotesPrefs.getRememberNotebooksBoardSearch(this)
            &&
            (searchTextItem != null))
        {
            // searchTextItem is null until onCreateOptionsMenu has run, and that method restores
            // the query itself. setText triggers afterTextChanged, which restarts the loader only
            // when the restored text differs from queryString.
            SharedPreferences prefs = getSharedPreferences("LectureNotes",MODE_PRIVATE);
            // If nothing was saved, the current queryString is used, so the field effectively
            // stays as it is.
            String queryStringSaved = prefs.getString(QUERY_STRING,queryString);
            searchTextItem.setText(queryStringSaved);
        }

        //if dialog size changed then restart the activity
        if (dialogSize != oldDialogSize)
        {
            //start it
            Intent intent = new Intent(this, NotebooksBoardSearchActivity.class);
            // Example: the dialog size changes from 0 to 2 in settings. On return a new instance
            // is started with CLEAR_TOP, which replaces this standard-mode instance so that the
            // small2 layouts are inflated. overridePendingTransition(0, 0) hides the switch.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try
            {
                startActivity(intent);

                //disable transition animations
                overridePendingTransition(0, 0);
            }
            catch (Exception e)
            {
                // If the relaunch fails, only a message is shown and the current instance keeps
                // its old layout.
                Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
            }
            catch (Error e)
            {
                Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="OnOptionsItemSelected">
    //================================================================ OnOptionsItemSelected()

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returning false while events are blocked, or while the list view is missing after a
        // failed onCreate, leaves the item unhandled.
        if (!acceptSelectedEvents)
            return false;

        if (notebooksBoardSearchListView == null)
            return false;

        switch(item.getItemId())
        {
            case android.R.id.home:
                // With the app popup preference on, the home icon opens a navigation popup;
                // otherwise the user is told that no function is assigned.
                if (LectureNotesPrefs.getUseAppPopupMenu(this))
                {
                    // The popup is anchored on the home view if one can be found.
                    View anchorView = this.findViewById(android.R.id.home);
                    if (anchorView == null)
                    {
                        //no home view: use a default anchor for the popup menu
                        int actionBarHeight = getActionBar().getHeight();

                        // Without a home view, a detached View is laid out from the origin as an
                        // anchor. Its right edge is taken from the stored
                        // NotebookContent:screenOffsetX value, and its bottom edge from
                        // screenOffsetY or the action bar height, where -1 means unset. Example:
                        // both offsets unset and a 56 px bar give bounds 0,0,1,56; offsets 100 and
                        // 80 give 0,0,101,80.
                        SharedPreferences prefs = getSharedPreferences("LectureNotes",MODE_PRIVATE);

                        //point near the top-left corner of screen, just under the action bar
                        int popupX = prefs.getInt("NotebookContent:screenOffsetX",-1);
                        int popupY = prefs.getInt("NotebookContent:screenOffsetY",-1);
                        // The stored X offset is increased by one, or set to 1 when unset, so the
                        // anchor is always at least one pixel wide.
                        if (popupX == -1)
                            popupX = 1;
                        else
                            popupX++;
                        anchorView = new View(this);
                        if (popupY == -1)
                            anchorView.layout(0,0,popupX,actionBarHeight);
                        else
                            anchorView.layout(0,0,popupX,popupY);
                    }

                    try
                    {
                        // Everything from building the popup to showing it sits in one try block,
                        // so any failure just means no popup appears.
                        PopupMenu popupMenu = new PopupMenu(this, anchorView);
                        Menu menu = popupMenu.getMenu();
                        MenuInflater popupMenuInflater = popupMenu.getMenuInflater();
                        popupMenuInflater.inflate(R.menu.general_apppopupmenu, menu);

                        //assign menu item click event
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                // Tracking is cleared first, because choosing an item closes the
                                // menu.
                                popupMenuShown = null;
                                if (!acceptSelectedEvents)
                                    return false;
                                if (notebooksBoardSearchListView == null)
                                    return false;

                                Intent intent;

                                switch (item.getItemId())
                                {
                                    // Both items work out the parent of the stored board folder.
                                    // folder1 stores one level up and folder2 two levels up, and
                                    // then the board is opened. Example: "A/B/C" gives "A/B" for
                                    // folder1 and "A" for folder2. A path without a separator
                                    // becomes "", the top level.
                                    case R.id.general_apppopup_folder2:
                                    case R.id.general_apppopup_folder1:
                                        //prepare the current folder
                                        String currentFolderPathFull = getSharedPreferences("LectureNotes",MODE_PRIVATE)
                                            .getString("NotebooksBoard:folder","");

                                        String currentFolderPathOneLevel;
                                        int oneLevelLastSlashIndex = currentFolderPathFull.lastIndexOf(File.separator);
                                        if (oneLevelLastSlashIndex == -1)
                                            currentFolderPathOneLevel = "";
                                        else
                                            currentFolderPathOneLevel = currentFolderPathFull.substring(0,oneLevelLastSlashIndex);

                                        //if necessary, go up one directory, twice
                                        String newFolderPath;
                                        // The new path is committed synchronously before the board
                                        // activity is started below.
                                        if (item.getItemId() == R.id.general_apppopup_folder1)
                                        {
                                            newFolderPath = currentFolderPathOneLevel;
                                            getSharedPreferences("LectureNotes",MODE_PRIVATE).edit()
                                                .putString("NotebooksBoard:folder",newFolderPath)
                                                .commit();
                                        }
                                        else
                                        {
                                            // Example: a one-level path of "A" has no separator,
                                            // so two levels up becomes "".
                                            int twoLevelLastSlashIndex = currentFolderPathOneLevel.lastIndexOf(File.separator);
                                            if (twoLevelLastSlashIndex == -1)
                                                newFolderPath = "";
                                            else
                                                newFolderPath = currentFolderPathOneLevel.substring(0,twoLevelLastSlashIndex);
                                            getSharedPreferences("LectureNotes",MODE_PRIVATE).edit()
                                                .putString("NotebooksBoard:folder",newFolderPath)
                                                .commit();
                                        }

                                        // CLEAR_TOP returns to an existing board instance and
                                        // closes the activities above it, including this one. If
                                        // starting fails, only a message is shown.
                                        intent = new Intent(NotebooksBoardSearchActivity.this, NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try
                                        {
                                            startActivity(intent);
                                        }
                                        catch (Exception e)
                                        {
                                            Snack.makeText(NotebooksBoardSearchActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        catch (Error e)
                                        {
                                            Snack.makeText(NotebooksBoardSearchActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }

                                        break;

                                    // Opens the board at the stored folder without changing it.
                                    case R.id.general_apppopup_folder:
                                        intent = new Intent(NotebooksBoardSearchActivity.this, NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try
                                        {
                                            startActivity(intent);
                                        }
                                        catch (Exception e)
                                        {
                                            Snack.makeText(NotebooksBoardSearchActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        catch (Error e)
                                        {
                                            Snack.makeText(NotebooksBoardSearchActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        break;

                                    // Empties the stored folder before opening the board, which
                                    // selects the top level.
                                    case R.id.general_apppopup_notebooksboard:
                                        getSharedPreferences("LectureNotes",MODE_PRIVATE).edit()
                                            .putString("NotebooksBoard:folder","")
                                            .commit();
                                        intent = new Intent(NotebooksBoardSearchActivity.this, NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try
                                        {
                                            startActivity(intent);
                                        }
                                        catch (Exception e)
                                        {
                                            Snack.makeText(NotebooksBoardSearchActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        catch (Error e)
                                        {
                                            Snack.makeText(NotebooksBoardSearchActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        break;

                                    // Only closes this activity; no folder key is changed.
                                    case R.id.general_apppopup_back:
                                        finish();
                                        break;

                                    default: break;
                                }

                                // Returns true for every item id, unknown ones included, once the
                                // blocking checks have passed.
                                return true;
                            }
                        });

                        //enable/disable entries for Notebooks Board (Search), folder, folder I, folder II (back ones)
                        String currentFolderPathFull = getSharedPreferences("LectureNotes",MODE_PRIVATE)
                            .getString("NotebooksBoard:folder","");
                        // With an empty stored folder, all three folder entries are hidden.
                        // Otherwise the current-folder entry is labelled with the last path
                        // segment, and the one-up and two-up entries only appear when the path has
                        // enough separators.
                        if (!currentFolderPathFull.isEmpty())
                        {
                            //choose appropriate name and slice it if necessary
                            String description;
                            int lastSlashIndex = currentFolderPathFull.lastIndexOf(File.separator);
                            if (lastSlashIndex == -1)
                                description = currentFolderPathFull;
                            else
                                description = currentFolderPathFull.substring(lastSlashIndex + 1);
                            // Names longer than 34 characters are cut to 32 characters plus an
                            // ellipsis, so a 40-character name ends up 33 characters long. Names
                            // of 33 or 34 characters are kept whole.
                            if (description.length() > 34)
                            {
                                description = description.substring(0,32);
                                description += '\u2026';
                            }
                            menu.findItem(R.id.general_apppopup_folder)
                                .setTitle(getString(R.string.general_apppopup_folder_label, description));

                            // Example: "A/B/C" gives labels C, B and A. "A/B" gives B and A and
                            // hides the two-up entry. "A" hides both the one-up and the two-up
                            // entries.
                            if (lastSlashIndex != -1)
                            {
                                //the first level up
                                String currentFolderPathOneLevel;
                                int oneLevelLastSlashIndex = currentFolderPathFull.lastIndexOf(File.separator);
                                if (oneLevelLastSlashIndex == -1)
                                    currentFolderPathOneLevel = "";
                                else
                                    currentFolderPathOneLevel = currentFolderPathFull.substring(0,oneLevelLastSlashIndex);
                                // lastSlashIndex is reused for the one-level path, where it
                                // decides both the label and whether a second level up exists.
                                lastSlashIndex = currentFolderPathOneLevel.lastIndexOf(File.separator);
                                //choose appropriate name and slice it if necessary
                                if (lastSlashIndex == -1)
                                    description = currentFolderPathOneLevel;
                                else
                                    description = currentFolderPathOneLevel.substring(lastSlashIndex + 1);
                                if (description.length() > 34)
                                {
                                    description = description.substring(0,32);
                                    description += '\u2026';
                                }
                                menu.findItem(R.id.general_apppopup_folder1)
                                    .setTitle(getString(R.string.general_apppopup_folder_label, description));

                                if (lastSlashIndex != -1)
                                {
                                    //the second level up
                                    String currentFolderPathTwoLevels;
                                    // The part before the one-level path's last separator is the
                                    // two-levels-up path; its last segment becomes the label.
                                    currentFolderPathTwoLevels = currentFolderPathOneLevel.substring(0,lastSlashIndex);
                                    lastSlashIndex = currentFolderPathTwoLevels.lastIndexOf(File.separator);
                                    //choose appropriate name and slice it if necessary
                                    if (lastSlashIndex == -1)
                                        description = currentFolderPathTwoLevels;
                                    else
                                        description = currentFolderPathTwoLevels.substring(lastSlashIndex + 1);
                                    if (description.length() > 34)
                                    {
                                        description = description.substring(0,32);
                                        description += '\u2026';
                                    }
                                    menu.findItem(R.id.general_apppopup_folder2)
                                        .setTitle(getString(R.string.general_apppopup_folder_label, description));
                                }
                                else
                                {
                                    //switch off the two-levels-back entry
                                    menu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
                                }
                            }
                            else
                            {
                                //switch off the one-level-back and two-levels-back entries
                                menu.findItem(R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
                                menu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
                            }
                        }
                        else
                        {
                            //switch off the current folder, one-level-back and two-levels-back entries
                            menu.findItem(R.id.general_apppopup_folder).setVisible(false).setEnabled(false);
                            menu.findItem(R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
                            menu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
                        }

                        // On API 14 and later, any popup still on screen is dismissed first, and
                        // the dismiss listener clears the tracking. That way
                        // onConfigurationChanged only re-shows a menu that is actually visible.
                        if (Build.VERSION.SDK_INT >= 14)
                        {
                            if (popupMenuShown != null)
                            {
                                try { popupMenuShown.dismiss(); } catch (Exception ignored) {} catch (Error ignored) {}
                                popupMenuShown = null;
                            }
                            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                @Override
                                public void onDismiss(PopupMenu menu)
                                {
                                    popupMenuShown = null;
                                }
                            });
                            popupMenuShown = popupMenu;
                        }

                        //display it
                        popupMenu.show();
                    }
                    catch (Exception ignored) {}
                    catch (Error ignored) {}
                }
                else
                    Snack.makeText(this,R.string.general_no_function_assigned_toast).show();
                // The home item is reported as handled in every case, including when the popup
                // failed or no function is assigned.
                return true;

            // Failing to start the about screen only shows a message.
            case R.id.general_about:
                try
                {
                    startActivity(new Intent(this, AboutActivity.class));
                }
                catch (Exception e)
                {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
                catch (Error e)
                {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
                return true;

            // The stored settings-search string and its selection positions are set to empty and
            // zero, and committed synchronously before the settings screen opens. useDarkTheme
            // picks which of the two preferences activity classes is started.
            case R.id.general_general_settings:
                SharedPreferences prefs = getSharedPreferences("LectureNotes",MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("LectureNotesPrefs:searchString","");
                editor.putInt("LectureNotesPrefs:searchSelectionStart",0);
                editor.putInt("LectureNotesPrefs:searchSelectionEd",0);
                editor.commit();
                try
                {
                    startActivity(
                        new Intent(this, useDarkTheme ? LectureNotesPrefsDark.class : LectureNotesPrefs.class));
                }
                catch (Exception e)
                {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
                catch (Error e)
                {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
                return true;

            // The help location key is committed synchronously before HelpActivity is started, so
            // the value is already stored when that activity starts.
            case R.id.general_help:
                SharedPreferences prefs2 = getSharedPreferences("LectureNotes",MODE_PRIVATE);
                prefs2.edit()
                    .putString("HelpActivity:location","notebooks_board_search")
                    .commit();
                try
                {
                    startActivity(new Intent(this, HelpActivity.class));
                }
                catch (Exception e)
                {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
                catch (Error e)
                {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
                return true;

            default:
                // Unknown items are left to the system.
                return false;
        }
    }
    //</editor-fold>

    //<editor-fold desc="OnCreateOptionsMenu">
    //================================================================ OnCreateOptionsMenu()

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The options menu is inflated first, and then the search field is placed in the action
        // bar. Each step has its own failure path.
        super.onCreateOptionsMenu(menu);

        // If menu inflation fails with any Exception or Error, the same exit as in onCreate is
        // taken: a message, no settings write, finish, and false so that no menu is shown.
        try
        {
            //<editor-fold desc="Inflate the options menu">
            //================================================================ Inflate the options menu

            getMenuInflater().inflate(R.menu.general_menu, menu);

            //</editor-fold>
        }
        catch (InflateException e)
        {
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
            }
            catch (Exception ignored) {}
            catch (Error ignored) {}
            writeSettingsOnPause = false;
            finish();
            return false;
        }
        catch (Exception e)
        {
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
            }
            catch (Exception ignored) {}
            catch (Error ignored) {}
            writeSettingsOnPause = false;
            finish();
            return false;
        }
        catch (Error e)
        {
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
            }
            catch (Exception ignored) {}
            catch (Error ignored) {}
            writeSettingsOnPause = false;
            finish();
            return false;
        }

        // This block sets up the search field that drives the whole search; if any step fails, the
        // activity finishes.
        try
        {
            //<editor-fold desc="Assign search text listener">
            //================================================================ Assign search text listener

            ActionBar actionBar = getActionBar();
            // The custom view stays enabled until a result is clicked; onItemClick then disables
            // it, which removes the field and so closes the soft keyboard.
            actionBar.setCustomView(R.layout.notebooksboardsearchmenu_layout);
            actionBar.setDisplayShowCustomEnabled(true);
            //get text box handler and assign event handler
            searchTextItem = (EditText) actionBar.getCustomView().findViewById(R.id.notebooksboardsearch_text);
            // The TextWatcher is the only place that changes queryString and restarts the loader.
            // Its before and on hooks do nothing.
            searchTextItem.addTextChangedListener
            (new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s)
                {
                    EditableTools.removeSpans(s);

                    //get search text as string
                    String query = s.toString();

                    //perform search only when searching for new text
                    if (!queryString.equals(query))
                    {
                        // queryString has to be set before restartLoader, because onCreateLoader
                        // builds the URI from it. Typing "m", "ma", "mat" restarts three times.
                        // setText with the current value, as in the restore paths, restarts
                        // nothing.
                        queryString = query;

                        //reset the loader
                        getLoaderManager().restartLoader(SEARCH_LOADER, null, NotebooksBoardSearchActivity.this);
                    }

                    //return focus to search text edit box
                    searchTextItem.requestFocus();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

            });
            // When remembering is on, the saved query goes into the field, and the TextWatcher,
            // already attached, starts the search for it.
            if (LectureNotesPrefs.getRememberNotebooksBoardSearch(this))
            {
                SharedPreferences prefs = getSharedPreferences("LectureNotes",MODE_PRIVATE);
                // Falls back to the current queryString, which is still empty the first time, when
                // no query has been saved.
                String queryStringSaved = prefs.getString(QUERY_STRING,queryString);
                searchTextItem.setText(queryStringSaved);
            }
            //return focus to search text edit box
            searchTextItem.requestFocus();

            //</editor-fold>

            return true;
        }
        catch (InflateException e)
        {
            // A failure while setting up the search view takes the same exit: a message, no
            // settings write, finish, and false.
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception ignored) {}
            catch (Error ignored) {}
            writeSettingsOnPause = false;
            finish();
            return false;
        }
        catch (Exception e)
        {
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception ignored) {}
            catch (Error ignored) {}
            writeSettingsOnPause = false;
            finish();
            return false;
        }
        catch (Error e)
        {
            try
            {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception ignored) {}
            catch (Error ignored) {}
            writeSettingsOnPause = false;
            finish();
            return false;
        }
    }

    //</editor-fold>
}
//================================================================
