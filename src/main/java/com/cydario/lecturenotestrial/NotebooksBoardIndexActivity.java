/*
 * Shows an HTML index of the notebooks in the folder stored under the FOLDER preference key: the
 * index is built on a background task and loaded into a WebView, and clicks on its links open the
 * notebooks board, a file or web viewer, or a mail app. onCreate picks the theme, layout,
 * orientation, title and icon, and wires the WebView. onResume rereads those preferences and joins
 * the dialog size, zoom and table-of-contents settings into an options key. It starts CreateIndex
 * only when no index exists yet or that key has changed. CreateIndex first loads a placeholder and
 * then wraps the output of createNotebooksBoardIndex in the head and tail HTML assets. The
 * notebooks array filled during that build is what the link handler indexes into, and most
 * navigation writes its target into shared preference keys before starting NotebooksBoardActivity.
 */
package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InflateException;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class NotebooksBoardIndexActivity extends Activity {
    /**
     * When true, onPause stores baseFolder under "NotebooksBoard:justClosed". Every path that
     * finishes the activity because a layout or menu could not be inflated clears it first, so a
     * failed start records nothing.
     */
    private boolean writeSettingsOnPause;
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";
    private static final String appName = "LectureNotes";
    /**
     * Prefix removed from the title when the hide-app-name preference is on. The em dash must
     * match the title text exactly, or String.replace leaves the title unchanged.
     */
    private static final String appNameToHide = "LectureNotes \u2014 ";
    /**
     * Base URL passed to loadDataWithBaseURL. Relative link targets in the index resolve against
     * it, so clicked URLs arrive starting with this prefix, and shouldOverrideUrlLoading strips it
     * before splitting the rest into content and href.
     */
    private static final String dummyBaseURL = "file:///dummy/";
    /**
     * Placeholder page loaded by CreateIndex.onPreExecute while the real index is built. Its black
     * text colour is swapped to white in the dark theme, in the same way as the full index.
     */
    private static final String dummyString = "<div style=\"color:#000000\"></div>";
    /**
     * Asset names read in doInBackground; the index body is placed between the head file and the
     * tail file.
     */
    private static final String headHTMLFilename = "head.html";
    private static final String tailHTMLFilename = "tail.html";
    /**
     * Title captured in onCreate before any renaming. onResume starts again from this value, so
     * the app-name replacements are applied once to the unmodified title rather than piling up on
     * each resume.
     */
    private String initialTitle;
    private boolean useDarkTheme;
    /**
     * Chooses the layout in onCreate and indexes LectureNotes.dialogSizeFraction in onResume to
     * scale the initial WebView zoom.
     */
    private int dialogSize;
    /**
     * Read from preferences in onResume. It decides whether tooltips are centred or right-aligned
     * and whether hover listeners are installed on the search bar buttons.
     */
    private boolean chromebookDevice;
    /**
     * Folder whose notebooks are listed; the empty string means the top level. It is reread from
     * the FOLDER key in onCreate and onResume, and it prefixes notebook names when an index link
     * is followed.
     */
    private String baseFolder;
    /**
     * Sorted notebook names the current index was built from. Numeric link prefixes index into
     * this array, and it stays null when no notebook was found.
     */
    private String[] notebooks;
    /**
     * Pixels per dp. It scales the WebView initial zoom and the popup offset, and it converts the
     * WebView width back to dp for the search bar width check.
     */
    private float screenDensityScale;
    /**
     * Shared preference key whose string value is the folder this index shows.
     */
    public static final String FOLDER = "NotebooksBoardIndex:folder";
    /**
     * Filtering and dithering smooth each downscaling step of the generated folder icon.
     */
    private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Settings the last index was built with, joined with File.separator: dialog size, index zoom,
     * include-table-of-contents and index-before-table-of-contents. onResume compares the old and
     * new strings to decide whether to rebuild.
     */
    private String notebooksBoardIndexOptions;
    /**
     * Null means no index yet or the last build failed. While it is null, onOptionsItemSelected
     * ignores every menu item and onResume starts a new build.
     */
    private String notebooksBoardIndexString;
    // Search menu items
    private TextView searchDoneItem;
    /**
     * Query field of the custom search bar. Its text and selection are carried over when
     * onConfigurationChanged swaps to a narrower or wider bar layout.
     */
    private EditText searchTextItem;
    /**
     * Label updated by the WebView find listener with the current match position and match count.
     */
    private TextView searchResultItem;
    private ImageView searchForwardItem;
    private ImageView searchBackwardItem;
    /**
     * True only while the custom search bar is fully set up and showing. onConfigurationChanged
     * rebuilds the bar only in that state, and hideSearchDialog clears it.
     */
    private boolean searchCustomMenuItemsSet;
    /**
     * Fallback PopupMenu currently open. onConfigurationChanged shows it again, and its dismiss
     * listener resets the field to null.
     */
    private PopupMenu popupMenuShown;
    /**
     * Popup window currently open. onPause dismisses it unless it is the launcher popup.
     */
    private PopupWindow popupWindowShown;
    /**
     * Popup window built from the app menu by PopupWindowTools. onPause leaves it open, and its
     * dismiss listener clears this field and popupWindowShown together.
     */
    private PopupWindow launcherPopupWindow;

    /**
     * Defaults set before onCreate runs. The empty baseFolder also serves as the fallback value
     * when the FOLDER preference is absent.
     */
    public NotebooksBoardIndexActivity() {
        writeSettingsOnPause = true;
        useDarkTheme = false;
        dialogSize = 0;
        chromebookDevice = false;
        this.baseFolder = "";
        this.notebooks = null;
        this.screenDensityScale = 1.0f;
        this.webView = null;
        this.progressBar = null;
        notebooksBoardIndexOptions = "";
        notebooksBoardIndexString = null;
        searchDoneItem = null;
        searchTextItem = null;
        searchResultItem = null;
        searchForwardItem = null;
        searchBackwardItem = null;
        searchCustomMenuItemsSet = false;
        popupMenuShown = null;
        popupWindowShown = null;
        launcherPopupWindow = null;
    }

    /**
     * Builds the HTML body of the index. It fetches the notebooks of baseFolder, copies at most
     * the first two names, sorts that copy according to the board sorting preferences, and hands
     * it to NotebooksBoardIndex for the markup. It runs inside CreateIndex.doInBackground, so it
     * fills notebooks from the worker thread. With no notebooks it returns the empty string and
     * leaves notebooks null.
     */
    private String createNotebooksBoardIndex() {
        String outString;
        // Reset first, so a build that finds nothing does not leave the previous build's names for
        // the link handler to index into.
        this.notebooks = null;
        List<String> notebookList = Notebook.getAllNotebooks(this, this.baseFolder);
        if(notebookList.size() > 0) {
            // Five notebooks give size 2, and one notebook gives size 1. The sort runs only on the
            // copied entries, so which names appear depends on the order of the returned list.
            int size = Math.min(2, notebookList.size());
            this.notebooks = new String[size];
            for(int i = 0; i < size; i++)
                this.notebooks[i] = notebookList.get(i);
            if(LectureNotesPrefs.getNotebooksBoardSortByDate(this))
                SortTools.quickSortAlphabetical(this.notebooks, size);
            else if(LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(this)) {
                // Under the by-name-alphabetically-and-numerically preference, the
                // alphabetical-numerical sort is used, in its inverse form when inverse sorting is
                // set.
                if(LectureNotesPrefs.getNotebooksBoardInverseSorting(this))
                    SortTools.quickSortInverseAlphabeticalNumerical(this.notebooks, size);
                else
                    SortTools.quickSortAlphabeticalNumerical(this.notebooks, size);
            }
            else {
                // Otherwise plain alphabetical sorting, inverted under the same inverse-sorting
                // preference.
                if(LectureNotesPrefs.getNotebooksBoardInverseSorting(this))
                    SortTools.quickSortInverseAlphabetical(this.notebooks, size);
                else
                    SortTools.quickSortAlphabetical(this.notebooks, size);
            }
            // The sorted array given here is the same one shouldOverrideUrlLoading indexes with
            // Integer.parseInt(content). It must not be reordered after this call, or link numbers
            // would point at other notebooks.
            NotebooksBoardIndex nbi = new NotebooksBoardIndex(this, this.baseFolder, this.notebooks);
            outString = nbi.getHTMLString();
        }
        else
            outString = "";
        return outString;
    }

    /**
     * Sets the action bar icon on API 14 and up. At the top level the launcher logo is used.
     * Inside a folder the folder's cached icon bitmap is used, and when there is none a cover view
     * is rendered, reduced to a quarter of its size in two halving steps, centred in a logo-sized
     * bitmap and written back as the cache. Any failure falls back to the logo.
     */
    private void setAppIcon() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // These sizes are used directly as pixel dimensions of the offscreen render bitmap.
            final float folderIconWidthDPI = 200.0f;
            final float folderIconHeightDPI = 280.0f;
            final float elaborateIconWidthDPI = 200.0f;
            final float elaborateIconHeightDPI = 200.0f;
            Drawable logoDrawable = LectureNotes.getDrawable(this, R.mipmap.ic_launcher0);
            if(this.baseFolder.isEmpty())
                getActionBar().setIcon(logoDrawable);
            else {
                try {
                    int iconWidth;
                    int iconHeight;
                    Folder folder = new Folder(this, this.baseFolder);
                    Bitmap iconBitmap = folder.readIconBitmapFromFile();
                    // The rendering path runs only when the folder has no stored icon. The result
                    // is written back at the end, so later calls load it instead of drawing again.
                    if(iconBitmap == null) {
                        View view;
                        boolean useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);
                        if(useElaborateIcons) {
                            // Elaborate icons draw a square 200 by 200 cover with name; plain
                            // icons draw a 200 by 280 folder cover. Both skip their background so
                            // the icon keeps transparency.
                            view = new BitmapCoverWithNameView(this, 1.0f, 0.0f);
                            ((BitmapCoverWithNameView)view).setFolder(folder);
                            ((BitmapCoverWithNameView)view).doNotDrawBackground();
                            iconWidth = (int)elaborateIconWidthDPI;
                            iconHeight = (int)elaborateIconHeightDPI;
                        }
                        else {
                            view = new FolderCoverView(this);
                            ((FolderCoverView)view).setFolder(folder);
                            ((FolderCoverView)view).doNotDrawBackground();
                            ((FolderCoverView)view).setTextSize(1.0f);
                            iconWidth = (int)folderIconWidthDPI;
                            iconHeight = (int)folderIconHeightDPI;
                        }
                        // The view is never attached to a window, so it gets explicit layout
                        // params and bounds before draw; without layout it would have zero size
                        // and draw nothing.
                        view.setLayoutParams(new ViewGroup.LayoutParams(iconWidth, iconHeight));
                        view.layout(0, 0, iconWidth, iconHeight);
                        iconBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(iconBitmap);
                        view.draw(canvas);
                        // The view is destroyed right after drawing, since the bitmap now holds
                        // the only needed copy of its image.
                        if(useElaborateIcons)
                            ((BitmapCoverWithNameView)view).destroy();
                        else
                            ((FolderCoverView)view).destroy();
                        // Two filtered halving steps instead of one large reduction: 200 by 280
                        // becomes 100 by 140, then 50 by 70. Each intermediate bitmap is recycled
                        // as soon as the next one holds its pixels.
                        Bitmap tmpBitmap = Bitmap.createBitmap(iconWidth / 2,
                                iconHeight / 2, Bitmap.Config.ARGB_8888);
                        Canvas tmpCanvas = new Canvas(tmpBitmap);
                        Rect sourceRect = new Rect(0, 0, iconWidth, iconHeight);
                        Rect destRect = new Rect(0, 0, iconWidth / 2, iconHeight / 2);
                        tmpCanvas.drawBitmap(iconBitmap, sourceRect, destRect, bitmapFilterDither);
                        iconBitmap.recycle();
                        iconBitmap = Bitmap.createBitmap(iconWidth / 4,
                                iconHeight / 4, Bitmap.Config.ARGB_8888);
                        Canvas canvas1 = new Canvas(iconBitmap);
                        sourceRect.set(0, 0, iconWidth / 2, iconHeight / 2);
                        destRect.set(0, 0, iconWidth / 4, iconHeight / 4);
                        canvas1.drawBitmap(tmpBitmap, sourceRect, destRect, bitmapFilterDither);
                        tmpBitmap.recycle();
                        // The final icon takes the size of the launcher logo, so folder icons
                        // match the default icon size in the action bar.
                        int logoWidth = logoDrawable.getIntrinsicWidth();
                        int logoHeight = logoDrawable.getIntrinsicHeight();
                        sourceRect.set(0, 0, iconWidth / 4, iconHeight / 4);
                        // Offset is the horizontal space left when the icon is scaled to the full
                        // logo height. Example with a 192 by 192 logo and a 200 by 280 icon: 192 /
                        // 280 * 200 = 137.1, cast to 137, so offset = 55. The destination is then
                        // x 27 to 165, a centred 138-pixel-wide strip. A square 200 by 200 icon
                        // gives offset 0 and fills the logo box.
                        int offset = logoWidth -
                                (int)((float)logoHeight / (float)iconHeight * (float)iconWidth);
                        destRect.set(offset / 2, 0, logoWidth - offset / 2, logoHeight);
                        tmpBitmap = Bitmap.createBitmap(logoWidth, logoHeight, Bitmap.Config.ARGB_8888);
                        tmpCanvas = new Canvas(tmpBitmap);
                        tmpCanvas.drawBitmap(iconBitmap, sourceRect, destRect, bitmapFilterDither);
                        iconBitmap.recycle();
                        iconBitmap = tmpBitmap;
                        // Cached so the next setAppIcon call for this folder skips the rendering
                        // path.
                        folder.writeIconBitmapToFile(iconBitmap);
                    }
                    BitmapDrawable icon = new BitmapDrawable(getResources(), iconBitmap);
                    getActionBar().setIcon(icon);
                } catch (Exception e) {
                    getActionBar().setIcon(logoDrawable);
                } catch (Error e) {
                    getActionBar().setIcon(logoDrawable);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        writeSettingsOnPause = true;
        // The theme must be chosen before setContentView so the inflated views pick it up.
        useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
        if(useDarkTheme)
            setTheme(R.style.Theme_Holo_Dark_Black);
        dialogSize = LectureNotesPrefs.getDialogSize(this);
        try {
            // Dialog size 1 and 2 select the two smaller layouts; any other value uses the default
            // layout.
            switch (dialogSize) {
                case 1:
                    setContentView(R.layout.notebooksboardindex_small1layout);
                    break;
                case 2:
                    setContentView(R.layout.notebooksboardindex_small2layout);
                    break;
                default:
                    setContentView(R.layout.notebooksboardindex_layout);
                    break;
            }
        } catch (InflateException e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast,
                        Snack.Type.Error).show();
            } catch (Exception e1) {
            } catch (Error e2) {
            }
            writeSettingsOnPause = false;
            finish();
            return;
        } catch (Exception e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast,
                        Snack.Type.Error).show();
            } catch (Exception e1) {
            } catch (Error e2) {
            }
            writeSettingsOnPause = false;
            finish();
            return;
        } catch (Error e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast,
                        Snack.Type.Error).show();
            } catch (Exception e1) {
            } catch (Error e2) {
            }
            writeSettingsOnPause = false;
            finish();
            return;
        }
        // Orientation comes from the app display orientation preference, and unknown values leave
        // it unspecified. onResume repeats this so a change made in settings applies on return.
        switch(LectureNotesPrefs.getAppDisplayOrientation(this)) {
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
        // Falls back to the current baseFolder, which is empty on a first start.
        this.baseFolder = getSharedPreferences(TAG, MODE_PRIVATE).getString(NotebooksBoardIndexActivity.FOLDER, this.baseFolder);
        // Captured before setTitle changes it, so onResume can rebuild the title from the
        // unmodified text.
        this.initialTitle = getTitle().toString();
        String tmpTitle;
        if(this.baseFolder.isEmpty())
            tmpTitle = this.initialTitle;
        else {
            tmpTitle = getString(R.string.notebooksboardindex_folder_title);
        }
        // With hide-app-name on, the "LectureNotes — " prefix is removed. Otherwise every
        // occurrence of "LectureNotes" gets " (Trial Version)" appended. A title such as
        // "LectureNotes — Index" would become "Index" in the first case and "LectureNotes (Trial
        // Version) — Index" in the second.
        setTitle(LectureNotesPrefs.getHideAppName(this) ? tmpTitle.replace(appNameToHide, "") : tmpTitle.replace(appName, appName + " (Trial Version)"));
        setAppIcon();
        if(LectureNotesPrefs.getKeepScreenOn(this))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(LectureNotesPrefs.getKeepScreenUnlocked(this)) {
            // API 27 and up has setShowWhenLocked; older versions use the window flags that show
            // over the lock screen and dismiss the keyguard.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                setShowWhenLocked(true);
            else
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            getActionBar().setHomeButtonEnabled(true);
        // Clears the stored notebook name in shared preferences. The link and menu handlers write
        // a new name there before they start NotebooksBoardActivity.
        getSharedPreferences(TAG, MODE_PRIVATE).edit().putString("NotebookContent:name", "").commit();
        this.screenDensityScale = getResources().getDisplayMetrics().density;
        this.webView = (WebView)findViewById(R.id.notebooksboardindex_webview);
        if(this.useDarkTheme) {
            this.webView.setBackgroundColor(LectureNotes.getColor(this, R.color.black));
        }
        // Built-in zoom lets the user pinch-zoom the index beyond the initial scale set in
        // onResume.
        this.webView.getSettings().setBuiltInZoomControls(true);
        // Every link click in the index passes through this client, which handles it in the app
        // instead of letting the WebView navigate.
        this.webView.setWebViewClient(this.new NotebooksBoardIndexWebViewClient());
        // FindListener exists only from API 16. Older devices use the WebView's own find dialog,
        // opened from the options menu.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.webView.setFindListener(new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    // activeMatchOrdinal is zero-based, so 1 is added for display. The min keeps
                    // "0 of 0" when there are no matches, because ordinal 0 plus 1 would otherwise
                    // show 1 of 0.
                    if (NotebooksBoardIndexActivity.this.searchResultItem != null)
                        NotebooksBoardIndexActivity.this.searchResultItem.setText(getString(R.string.general_search_result_label,
                                Math.min(activeMatchOrdinal + 1, numberOfMatches), numberOfMatches));
                }
            });
        }
        // Shown by CreateIndex.onPreExecute and hidden again only after a successful build.
        this.progressBar = (ProgressBar)findViewById(R.id.notebooksboardindex_progress);
    }

    @Override
	public void onPause() {
        super.onPause();
        // The launcher popup is left open across a pause. Any other popup window is dismissed and
        // forgotten, and a failing dismiss is ignored so onPause always completes.
        if(this.popupWindowShown != null && this.popupWindowShown != this.launcherPopupWindow) {
			try {
                this.popupWindowShown.dismiss();
			} catch (Exception e) {
            } catch (Error e) {
            }
			this.popupWindowShown = null;
		}
        // Records which folder's index was just left, unless setup failed and cleared the flag.
        if(this.writeSettingsOnPause)
            getSharedPreferences(TAG, MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed", this.baseFolder).commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null when onCreate finished early because the layout could not be inflated.
        if(this.webView == null) {
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && this.searchCustomMenuItemsSet) {
            // The old category is measured from the current WebView width, the new one from
            // newConfig.screenWidthDp. The bar is rebuilt only when the category flips. With the
            // 540 dp threshold, 600 dp is Wide and 500 dp is Small.
            NotebooksBoardIndexActivity.SearchMenuWidth oldSearchMenuWidth = getSearchMenuWidth(-1);
            NotebooksBoardIndexActivity.SearchMenuWidth newSearchMenuWidth = getSearchMenuWidth(newConfig.screenWidthDp);
            if(newSearchMenuWidth != oldSearchMenuWidth) {
                // select a different layout for the custom action bar on search
                this.webView.clearMatches();
                final String searchString = this.searchTextItem.getText().toString();
                // min and max put the selection in order when the anchor lies after the cursor,
                // since a backward selection would otherwise give start greater than end.
                final int searchSelectionStart = Math.min(this.searchTextItem.getSelectionStart(), this.searchTextItem.getSelectionEnd());
                final int searchSelectionEnd = Math.max(this.searchTextItem.getSelectionStart(), this.searchTextItem.getSelectionEnd());
                showSearchDialog(newSearchMenuWidth);
                this.searchTextItem.setText(searchString);
                this.searchTextItem.setSelection(searchSelectionStart, searchSelectionEnd);
            }
        }
        // Dismissing fires the dismiss listener, which sets popupMenuShown to null. The reference
        // is therefore held locally and restored before show() reopens the menu in the new
        // configuration. Any failure drops the reference.
        if(this.popupMenuShown != null) {
            try {
                final PopupMenu oldPopupMenuShown = this.popupMenuShown;
                this.popupMenuShown.dismiss();
                this.popupMenuShown = oldPopupMenuShown;
                this.popupMenuShown.show();
            }
            catch (Exception e) {
                this.popupMenuShown = null;
            }
            catch (Error e) {
                this.popupMenuShown = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // read settings
        this.dialogSize = LectureNotesPrefs.getDialogSize(this);
        switch(LectureNotesPrefs.getAppDisplayOrientation(this)) {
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
        // Reread so a folder chosen in another activity takes effect without recreating this one.
        this.baseFolder = getSharedPreferences(TAG, MODE_PRIVATE).getString(NotebooksBoardIndexActivity.FOLDER, this.baseFolder);
        String tmpTitle;
        if(this.baseFolder.isEmpty())
            tmpTitle = this.initialTitle;
        else {
            tmpTitle = getString(R.string.notebooksboardindex_folder_title);
        }
        setTitle(LectureNotesPrefs.getHideAppName(this) ? tmpTitle.replace(appNameToHide, "") : tmpTitle.replace(appName, appName + " (Trial Version)"));
        setAppIcon();
        if(LectureNotesPrefs.getKeepScreenOn(this))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(LectureNotesPrefs.getKeepScreenUnlocked(this)) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                setShowWhenLocked(true);
            else
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            getActionBar().setHomeButtonEnabled(true);
        // Read on every resume; showSearchDialog uses it to choose tooltip placement and hover
        // handling.
        this.chromebookDevice = getSharedPreferences(TAG, MODE_PRIVATE).getBoolean("LectureNotes:chromebookDevice", false);
        // Previous key kept so the new one can be compared with it. On the first resume it is the
        // empty string, which never equals the new key, so a build always starts.
        String tmpNotebooksBoardIndexOptions = this.notebooksBoardIndexOptions;
        this.notebooksBoardIndexOptions = LectureNotesPrefs.getDialogSize(this) + File.separator +
                LectureNotesPrefs.getNotebookIndexZoom(this) + File.separator +
                LectureNotesPrefs.getNotebookIndexIncludeToc(this) + File.separator +
                LectureNotesPrefs.getNotebookIndexIndexBeforeToc(this);
        // A rebuild happens when no index exists, including after a failed build, which nulls the
        // string, or when any of the four settings changed.
        if(this.notebooksBoardIndexString == null || !tmpNotebooksBoardIndexOptions.equals(this.notebooksBoardIndexOptions)) {
            // Zoom is the index zoom times the dialog size fraction, with a floor of 0.5. A value
            // within 2% of 1 gives initial scale 0, the WebView default. Otherwise it is a
            // percentage scaled by density: zoom 1.5 at density 2 gives 300, and zoom 0.3 is
            // raised to 0.5, giving 100.
            float zoom = Math.max(LectureNotesPrefs.getNotebookIndexZoom(this) *
                    LectureNotes.dialogSizeFraction[this.dialogSize], 0.5f);
            this.webView.setInitialScale((zoom > 0.98f && zoom < 1.02f) ? 0 :
                    (int)(zoom*100*this.screenDensityScale));
            // onPreExecute runs here on the main thread before the build moves to the worker
            // thread.
            new CreateIndex().execute();
        }
    }

    /**
     * Width class of the custom search bar. Unknown asks showSearchDialog to measure the WebView;
     * Small and Wide select the scrolling or plain layouts.
     */
    private enum SearchMenuWidth {
        Unknown,
        Small,
        Wide
    }

    /**
     * Returns Wide when at least 540 dp are available, 440 extra plus 100 free, and Small
     * otherwise. A positive screenWidth is taken as dp. Otherwise the WebView width in pixels is
     * divided by density; for example 1000 px at density 2 is 500 dp, which is Small.
     */
    private SearchMenuWidth getSearchMenuWidth(int screenWidth) {
        final float extraWidth = 440;
        final float freeWidth = 100;
        SearchMenuWidth searchMenuWidth = SearchMenuWidth.Unknown;
        if(screenWidth > 0)
            searchMenuWidth = (screenWidth - extraWidth >= freeWidth) ? SearchMenuWidth.Wide : SearchMenuWidth.Small;
        else
            searchMenuWidth = (this.webView.getWidth() / this.screenDensityScale - extraWidth >= freeWidth) ? SearchMenuWidth.Wide : SearchMenuWidth.Small;
    return searchMenuWidth;
    }

    @SuppressWarnings("deprecation")
    private void showSearchDialog(NotebooksBoardIndexActivity.SearchMenuWidth searchMenuWidth) {
        TextWatcher watch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Spans are removed from the edited text before it is used as the query.
                EditableTools.removeSpans(s);
                String searchString = s.toString();
                if (NotebooksBoardIndexActivity.this.webView != null) {
                    // Each edit starts a new asynchronous search. Its results reach the find
                    // listener installed in onCreate, which updates the result label.
                    NotebooksBoardIndexActivity.this.webView.findAllAsync(searchString);
                }
                // Focus goes back to the query field so typing can continue after a search or a
                // button press.
                NotebooksBoardIndexActivity.this.searchTextItem.requestFocus();
            }
        };
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done hides the bar; backward and forward step to the previous or next match,
                // then return focus to the field.
                switch (v.getId()) {
                    case R.id.webviewsearch_done:
                        NotebooksBoardIndexActivity.this.hideSearchDialog();
                        break;
                    case R.id.webviewsearch_backward:
                        if (NotebooksBoardIndexActivity.this.webView != null)
                            NotebooksBoardIndexActivity.this.webView.findNext(false);
                        NotebooksBoardIndexActivity.this.searchTextItem.requestFocus();
                        break;
                    case R.id.webviewsearch_forward:
                        if (NotebooksBoardIndexActivity.this.webView != null)
                            NotebooksBoardIndexActivity.this.webView.findNext(true);
                        NotebooksBoardIndexActivity.this.searchTextItem.requestFocus();
                        break;
                    default:
                        break;
                }
            }
        };
        final View.OnLongClickListener longClickListener;
        // Tooltips exist only from API 26. Below that, a long click shows the view's content
        // description as a snack placed beside the view.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int[] viewLocation = new int[]{0, 0};
                    v.getLocationOnScreen(viewLocation);
                    int gravity, xOffset;
                    // From API 24 the real display width is used. On a Chromebook the snack is
                    // centred, offset from the screen centre: with screen 1000, view width 100 at
                    // x 800, xOffset = (100 - 1000) / 2 + 800 = 350, the view centre's distance
                    // from 500. Elsewhere it is right-aligned with xOffset = 1000 - 50 - 800 =
                    // 150, the view centre's distance from the right edge.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                        if(NotebooksBoardIndexActivity.this.chromebookDevice) {
                            gravity = Gravity.CENTER_HORIZONTAL;
                            xOffset = (v.getWidth() - metrics.widthPixels) / 2 + viewLocation[0];
                        }
                        else {
                            gravity = Gravity.RIGHT;
                            xOffset = metrics.widthPixels - v.getWidth() / 2 - viewLocation[0];
                        }
                    }
                    else {
                        gravity = Gravity.RIGHT;
                        xOffset = getResources().getDisplayMetrics().widthPixels - v.getWidth()/2 - viewLocation[0];
                    }
                    // The snack is placed just below the view, raised by the shared vertical
                    // offset. updateSnackVerticalOffset is called after showing so later snacks
                    // can adjust that offset.
                    int yOffset = viewLocation[1] + v.getHeight() - LectureNotes.getSnackVerticalOffset(NotebooksBoardIndexActivity.this);
                    Snack tmpSnack = Snack.makeText(NotebooksBoardIndexActivity.this, v.getContentDescription(), Snack.Type.Custom);
                    tmpSnack.setGravity(Gravity.TOP | gravity, xOffset, yOffset);
                    tmpSnack.show();
                    LectureNotes.updateSnackVerticalOffset(NotebooksBoardIndexActivity.this, tmpSnack, yOffset);
                    return true;
                }
            };
        }
        else
            longClickListener = null;
        final View.OnHoverListener hoverListener;
        // Hover tooltips are added only below API 26 and only on Chromebooks, where a mouse
        // pointer is expected.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O && this.chromebookDevice) {
            hoverListener = new View.OnHoverListener() {
                // Counts mouse hover enter and exit events so a delayed tooltip can tell whether
                // the pointer moved on before it was due.
                private long snackCounter = 0;

                @Override
                public boolean onHover(View v, MotionEvent event) {
                    // Any mouse enter or exit cancels the visible custom snack and invalidates
                    // pending delayed ones by changing the counter.
                    if((event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER || event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) && event.getSource() == InputDevice.SOURCE_MOUSE) {
                        ++this.snackCounter;
                        Snack.cancel(Snack.Type.Custom);
                    }
                    if(event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER && event.getSource() == InputDevice.SOURCE_MOUSE) {
                        int gravity, xOffset;
                        int[] viewLocation = new int[]{0, 0};
                        v.getLocationOnScreen(viewLocation);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                            if(NotebooksBoardIndexActivity.this.chromebookDevice) {
                                gravity = Gravity.CENTER_HORIZONTAL;
                                xOffset = (v.getWidth() - metrics.widthPixels) / 2 + viewLocation[0];
                            }
                            else {
                                gravity = Gravity.RIGHT;
                                xOffset = metrics.widthPixels - v.getWidth() / 2 - viewLocation[0];
                            }
                        }
                        else {
                            gravity = Gravity.RIGHT;
                            xOffset = getResources().getDisplayMetrics().widthPixels - v.getWidth()/2 - viewLocation[0];
                        }
                        final int yOffset = viewLocation[1] + v.getHeight() - LectureNotes.getSnackVerticalOffset(NotebooksBoardIndexActivity.this);
                        // A second increment gives this hover its own counter value. If the
                        // pointer leaves within the 500 ms delay, the exit bumps the counter again
                        // and the runnable below does nothing.
                        ++this.snackCounter;
                        final Snack snack = Snack.makeText(NotebooksBoardIndexActivity.this, v.getContentDescription(), Snack.Type.Custom);
                        snack.setGravity(Gravity.TOP | gravity, xOffset, yOffset);
                        // show the snack only if no further hover event arrived in the meantime
                        v.postDelayed(new Runnable() {
                            private final Snack actionSnack = snack;
                            // Counter value at posting time, compared in run() with the live
                            // counter.
                            private final long actionSnackCounter = snackCounter;

                            @Override
                            public void run() {
                                if(actionSnackCounter == snackCounter && actionSnack != null) {
                                    actionSnack.show();
                                    LectureNotes.updateSnackVerticalOffset(NotebooksBoardIndexActivity.this, actionSnack, yOffset);
                                }
                            }
                        }, 500);
                    }
                    // Every hover event is consumed, whether or not it came from a mouse.
                    return true;
                }
            };
        }
        else
            hoverListener = null;
        try {
            final ActionBar actionBar = getActionBar();
            // Unknown is resolved here by measuring the current WebView width.
            if (searchMenuWidth == SearchMenuWidth.Unknown)
                searchMenuWidth = getSearchMenuWidth(-1);
            // Wide screens get the plain layouts and narrow ones the scrolling layouts, each with
            // a KitKat and up, an ICS to Jelly Bean and an older variant.
            if (searchMenuWidth == SearchMenuWidth.Wide) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    actionBar.setCustomView(R.layout.webviewsearchmenu_layout);
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    actionBar.setCustomView(R.layout.webviewsearchmenu_icsjblayout);
                else
                    actionBar.setCustomView(R.layout.webviewsearchmenu_hclayout);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    actionBar.setCustomView(R.layout.webviewsearchmenu_scrolllayout);
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    actionBar.setCustomView(R.layout.webviewsearchmenu_icsjbscrolllayout);
                else
                    actionBar.setCustomView(R.layout.webviewsearchmenu_hcscrolllayout);
            }
            // Shows the custom view. hideSearchDialog turns it off again without removing it.
            actionBar.setDisplayShowCustomEnabled(true);
            View actionBarView = actionBar.getCustomView();
            this.searchDoneItem = (TextView) actionBarView.findViewById(R.id.webviewsearch_done);
            this.searchDoneItem.setOnClickListener(clickListener);
            // API 26 and up use real tooltips. Below that, long click works from API 14 and hover
            // only on Chromebooks; both listeners are null when not applicable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                this.searchDoneItem.setTooltipText(this.searchDoneItem.getContentDescription());
            else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    this.searchDoneItem.setOnLongClickListener(longClickListener);
                if(this.chromebookDevice)
                    this.searchDoneItem.setOnHoverListener(hoverListener);
            }
            this.searchTextItem = actionBarView.findViewById(R.id.webviewsearch_text);
            this.searchTextItem.addTextChangedListener(watch);
            this.searchResultItem = actionBarView.findViewById(R.id.webviewsearch_result);
            // The label is reset to zero matches of zero for the fresh bar.
            this.searchResultItem.setText(getString(R.string.general_search_result_label, 0, 0));
            this.searchBackwardItem = actionBarView.findViewById(R.id.webviewsearch_backward);
            this.searchBackwardItem.setOnClickListener(clickListener);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                this.searchBackwardItem.setTooltipText(this.searchBackwardItem.getContentDescription());
            else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    this.searchBackwardItem.setOnLongClickListener(longClickListener);
                if(this.chromebookDevice)
                    this.searchBackwardItem.setOnHoverListener(hoverListener);
            }
            this.searchForwardItem = actionBarView.findViewById(R.id.webviewsearch_forward);
            this.searchForwardItem.setOnClickListener(clickListener);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                this.searchForwardItem.setTooltipText(this.searchForwardItem.getContentDescription());
            else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    this.searchForwardItem.setOnLongClickListener(longClickListener);
                if(this.chromebookDevice)
                    this.searchForwardItem.setOnHoverListener(hoverListener);
            }
        } catch (InflateException e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast,
                        Snack.Type.Error).show();
            } catch (Exception e1) {
            } catch (Error e2) {
            }
            finish();
            return;
        } catch (Exception e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast,
                        Snack.Type.Error).show();
            } catch (Exception e1) {
            } catch (Error e2) {
            }
            finish();
            return;
        } catch (Error e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast,
                        Snack.Type.Error).show();
            } catch (Exception e1) {
            } catch (Error e2) {
            }
            finish();
            return;
        }
        // Dark icons for the three buttons, from separate icon sets for API 14 and up and for
        // older versions.
        if(this.useDarkTheme) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.searchDoneItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, R.drawable.ic_menu_tagger_dark), null, null, null);
                this.searchBackwardItem.setImageResource(R.drawable.ic_menu_backward_dark);
                this.searchForwardItem.setImageResource(R.drawable.ic_menu_forward_dark);
            }
            else {
                this.searchDoneItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, R.drawable.ic_menu_search_tagger_dark), null, null, null);
                this.searchBackwardItem.setImageResource(R.drawable.ic_menu_search_backward_dark);
                this.searchForwardItem.setImageResource(R.drawable.ic_menu_search_forward_dark);
            }
        }
        // Set last, so onConfigurationChanged rebuilds the bar only when setup got this far.
        this.searchCustomMenuItemsSet = true;
    }

    /**
     * Clears the flag first, so a configuration change no longer rebuilds the bar. It then hides
     * the custom view, removes match highlights and hides the soft keyboard.
     */
    private void hideSearchDialog() {
        this.searchCustomMenuItemsSet = false;
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        if(this.webView != null)
            this.webView.clearMatches();
        Communication.hideSoftKeyboard(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(this.notebooksBoardIndexString == null || this.webView == null)
            return false;
        switch(item.getItemId()) {
            case android.R.id.home:
                Communication.hideSoftKeyboard(this);
                // The app popup menu is opened only when its preference is on; otherwise a snack
                // says no function is assigned.
                if(LectureNotesPrefs.getUseAppPopupMenu(this)) {
                    final View actionBarUpButtonHomeView = findViewById(android.R.id.home);
                    try {
                        View launcherView;
                        // Without a home view, an unattached View serves as the anchor in the
                        // upper-left corner. It is sized from the stored screen offsets, or 1 px
                        // wide and one action bar tall when those are -1.
                        if(actionBarUpButtonHomeView == null) {
                            // invoke it for a location in the upper left corner
                            int actionBarHeight = getActionBar().getHeight();
                            int screenOffsetX = getSharedPreferences(TAG, MODE_PRIVATE).getInt("NotebookContent:screenOffsetX", -1);
                            int screenOffsetY = getSharedPreferences(TAG, MODE_PRIVATE).getInt("NotebookContent:screenOffsetY", -1);
                            launcherView = new View(this);
                            launcherView.layout(0, 0, (screenOffsetX == -1) ? 1 : screenOffsetX+1,
                                    (screenOffsetY == -1) ? actionBarHeight : screenOffsetY);
                        }
                        else
                            launcherView = actionBarUpButtonHomeView;
                        PopupMenu tmpPopupMenu = new PopupMenu(this, launcherView);
                        final Menu menu = tmpPopupMenu.getMenu();
                        MenuInflater inflater = tmpPopupMenu.getMenuInflater();
                        inflater.inflate(R.menu.notebooksboardindex_apppopupmenu, menu);
                        final PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Selecting an item closes the menu, so the tracked reference is
                                // dropped first.
                                NotebooksBoardIndexActivity.this.popupMenuShown = null;
                                if(NotebooksBoardIndexActivity.this.notebooksBoardIndexString == null || NotebooksBoardIndexActivity.this.webView == null)
                                    return false;
                                switch(item.getItemId()) {
                                    // Items notebook1 to notebook7 map to the preference keys
                                    // openedRecently0 to openedRecently6, one index lower.
                                    case R.id.notebooksboardindex_apppopup_notebook7:
                                    case R.id.notebooksboardindex_apppopup_notebook6:
                                    case R.id.notebooksboardindex_apppopup_notebook5:
                                    case R.id.notebooksboardindex_apppopup_notebook4:
                                    case R.id.notebooksboardindex_apppopup_notebook3:
                                    case R.id.notebooksboardindex_apppopup_notebook2:
                                    case R.id.notebooksboardindex_apppopup_notebook1:
                                        String notebookInformation = null;
                                        switch(item.getItemId()) {
                                            case R.id.notebooksboardindex_apppopup_notebook7:
                                                notebookInformation = getSharedPreferences(TAG, MODE_PRIVATE).getString("NotebooksBoard:openedRecently6", "");
                                                break;
                                            case R.id.notebooksboardindex_apppopup_notebook6:
                                                notebookInformation = getSharedPreferences(TAG, MODE_PRIVATE).getString("NotebooksBoard:openedRecently5", "");
                                                break;
                                            case R.id.notebooksboardindex_apppopup_notebook5:
                                                notebookInformation = getSharedPreferences(TAG, MODE_PRIVATE).getString("NotebooksBoard:openedRecently4", "");
                                                break;
                                            case R.id.notebooksboardindex_apppopup_notebook4:
                                                notebookInformation = getSharedPreferences(TAG, MODE_PRIVATE).getString("NotebooksBoard:openedRecently3", "");
                                                break;
                                            case R.id.notebooksboardindex_apppopup_notebook3:
                                                notebookInformation = getSharedPreferences(TAG, MODE_PRIVATE).getString("NotebooksBoard:openedRecently2", "");
                                                break;
                                            case R.id.notebooksboardindex_apppopup_notebook2:
                                                notebookInformation = getSharedPreferences(TAG, MODE_PRIVATE).getString("NotebooksBoard:openedRecently1", "");
                                                break;
                                            case R.id.notebooksboardindex_apppopup_notebook1:
                                                notebookInformation = getSharedPreferences(TAG, MODE_PRIVATE).getString("NotebooksBoard:openedRecently0", "");
                                                break;
                                        }
                                        // The entry must be non-empty and name an existing
                                        // notebook. It is split at the last separator:
                                        // "Lectures/Math/Week1" gives path "Lectures/Math" and
                                        // name "Week1", and an entry without a separator gives
                                        // path "" and the whole entry as name.
                                        if(notebookInformation != null && !notebookInformation.isEmpty() && Notebook.isNotebook(NotebooksBoardIndexActivity.this, notebookInformation)) {
                                            String notebookName = "";
                                            int pos = notebookInformation.lastIndexOf(File.separator);
                                            final String notebookPath = (pos == -1) ? "" : notebookInformation.substring(0, pos);
                                            notebookName = (pos == -1) ? notebookInformation : notebookInformation.substring(pos+1);
                                            // commit() writes synchronously, so these values are
                                            // stored before startActivity. Tunnel is set true and
                                            // the presentation, image import and PDF import flags
                                            // false.
                                            getSharedPreferences(TAG, MODE_PRIVATE).edit().putString("NotebookContent:path", notebookPath).putString("NotebookContent:name", notebookName).putBoolean("NotebookContent:tunnel", true).putBoolean("NotebookContent:tunnelPresentation", false).putBoolean("NotebookContent:imageImport", false).putBoolean("NotebookContent:PDFImport", false).commit();
                                            Intent intent = new Intent(NotebooksBoardIndexActivity.this, NotebooksBoardActivity.class);
                                            // CLEAR_TOP reuses an existing NotebooksBoardActivity
                                            // in the task and finishes the activities above it.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            try {
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                                        Snack.Type.Error).show();
                                            } catch (Error e) {
                                                Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                                        Snack.Type.Error).show();
                                            }
                                        } else
                                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_open_notebook_toast,
                                                    Snack.Type.Error).show();
                                        break;
                                    // The empty folder sends the board to the top level.
                                    case R.id.notebooksboardindex_apppopup_notebooksboard:
                                        getSharedPreferences(TAG, MODE_PRIVATE).edit().putString("NotebooksBoard:folder", "").commit();
                                        Intent intent0 = new Intent(NotebooksBoardIndexActivity.this, NotebooksBoardActivity.class);
                                        intent0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {
                                            startActivity(intent0);
                                        } catch (Exception e) {
                                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                                    Snack.Type.Error).show();
                                        } catch (Error e) {
                                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                                    Snack.Type.Error).show();
                                        }
                                        break;
                                    // Opens the board with its stored folder left unchanged.
                                    case R.id.notebooksboardindex_apppopup_folder:
                                        Intent intent1 = new Intent(NotebooksBoardIndexActivity.this, NotebooksBoardActivity.class);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {
                                            startActivity(intent1);
                                        } catch (Exception e) {
                                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                                    Snack.Type.Error).show();
                                        } catch (Error e) {
                                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                                    Snack.Type.Error).show();
                                        }
                                        break;
                                    // folder1 goes to the parent of the stored board folder,
                                    // folder2 to its grandparent. With "A/B/C", folder1 stores
                                    // "A/B" and folder2 "A"; with "A", both store "" because
                                    // lastIndexOf returns -1.
                                    case R.id.notebooksboardindex_apppopup_folder1:
                                    case R.id.notebooksboardindex_apppopup_folder2:
                                        final String oldPath = getSharedPreferences(TAG, MODE_PRIVATE).getString("NotebooksBoard:folder", "");
                                        int pos = oldPath.lastIndexOf(File.separator);
                                        final String newPath = (pos == -1) ? "" : oldPath.substring(0, pos);
                                        if (item.getItemId() == R.id.notebooksboardindex_apppopup_folder1)
                                            getSharedPreferences(TAG, MODE_PRIVATE).edit().putString("NotebooksBoard:folder", newPath).commit();
                                        else {
                                            pos = newPath.lastIndexOf(File.separator);
                                            getSharedPreferences(TAG, MODE_PRIVATE).edit().putString("NotebooksBoard:folder", (pos == -1) ? "" : newPath.substring(0, pos)).commit();
                                        }
                                        Intent intent2 = new Intent(NotebooksBoardIndexActivity.this, NotebooksBoardActivity.class);
                                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {
                                            startActivity(intent2);
                                        } catch (Exception e) {
                                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                                    Snack.Type.Error).show();
                                        } catch (Error e) {
                                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                                    Snack.Type.Error).show();
                                        }
                                        break;
                                    // Back simply finishes this activity.
                                    case R.id.notebooksboardindex_apppopup_back:
                                        finish();
                                        break;
                                }
                                return true;
                            }
                        };
                        tmpPopupMenu.setOnMenuItemClickListener(menuItemListener);
                        // The recent list is refreshed before its keys are read into the menu
                        // below.
                        NotebooksBoardActivity.updateOpenedRecently(this);
                        // On API 26 and up, full labels are collected per item id. A non-empty map
                        // switches the menu to a PopupWindow built by PopupWindowTools; older
                        // versions keep a plain PopupMenu.
                        HashMap<Integer, String> menuLabelToTitle = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? new HashMap<Integer, String>() : null;
                        // Folder items are labelled from "NotebooksBoard:folder". Each shows only
                        // its last path component, cut to 32 characters plus an ellipsis when
                        // longer than 34, so a 40-character name shows 33 characters.
                        final String oldPath = getSharedPreferences(TAG, MODE_PRIVATE).getString("NotebooksBoard:folder", "");
                        if(!oldPath.isEmpty()) {
                            if(menuLabelToTitle != null)
                                menuLabelToTitle.put(R.id.notebooksboardindex_apppopup_folder, oldPath.replaceAll(File.separator, File.separator+"\u200B"));  // The unicode character is <zws>
                            int pos = oldPath.lastIndexOf(File.separator);
                            String folderName = (pos == -1) ? oldPath : oldPath.substring(pos+1);
                            folderName = (folderName.length() > 34) ? folderName.substring(0, 32)+"\u2026" : folderName;
                            menu.findItem(R.id.notebooksboardindex_apppopup_folder).setTitle(getString(R.string.general_apppopup_folder_label, folderName));
                            // The parent item is shown only when the folder has a separator, and
                            // the grandparent only when the parent has one too; missing levels are
                            // hidden and disabled.
                            if(pos != -1) {
                                final String newPath = oldPath.substring(0, pos);
                                if(menuLabelToTitle != null)
                                    menuLabelToTitle.put(R.id.notebooksboardindex_apppopup_folder1, newPath.replaceAll(File.separator, File.separator+"\u200B"));  // The unicode character is <zws>
                                pos = newPath.lastIndexOf(File.separator);
                                folderName = (pos == -1) ? newPath : newPath.substring(pos+1);
                                folderName = (folderName.length() > 34) ? folderName.substring(0, 32)+"\u2026" : folderName;
                                menu.findItem(R.id.notebooksboardindex_apppopup_folder1).setTitle(getString(R.string.general_apppopup_folder_label, folderName));
                                if(pos != -1) {
                                    final String newPath1 = newPath.substring(0, pos);
                                    if(menuLabelToTitle != null)
                                        menuLabelToTitle.put(R.id.notebooksboardindex_apppopup_folder2, newPath1.replaceAll(File.separator, File.separator+"\u200B"));  // The unicode character is <zws>
                                    pos = newPath1.lastIndexOf(File.separator);
                                    folderName = (pos == -1) ? newPath1 : newPath1.substring(pos+1);
                                    folderName = (folderName.length() > 34) ? folderName.substring(0, 32)+"\u2026" : folderName;
                                    menu.findItem(R.id.notebooksboardindex_apppopup_folder2).setTitle(getString(R.string.general_apppopup_folder_label, folderName));
                                }
                                else {
                                    menu.findItem(R.id.notebooksboardindex_apppopup_folder2).setVisible(false);
                                    menu.findItem(R.id.notebooksboardindex_apppopup_folder2).setEnabled(false);
                                }
                            }
                            else {
                                menu.findItem(R.id.notebooksboardindex_apppopup_folder1).setVisible(false);
                                menu.findItem(R.id.notebooksboardindex_apppopup_folder1).setEnabled(false);
                                menu.findItem(R.id.notebooksboardindex_apppopup_folder2).setVisible(false);
                                menu.findItem(R.id.notebooksboardindex_apppopup_folder2).setEnabled(false);
                            }
                        }
                        else {
                            // With no board folder, all three folder items are hidden and
                            // disabled.
                            menu.findItem(R.id.notebooksboardindex_apppopup_folder).setVisible(false);
                            menu.findItem(R.id.notebooksboardindex_apppopup_folder).setEnabled(false);
                            menu.findItem(R.id.notebooksboardindex_apppopup_folder1).setVisible(false);
                            menu.findItem(R.id.notebooksboardindex_apppopup_folder1).setEnabled(false);
                            menu.findItem(R.id.notebooksboardindex_apppopup_folder2).setVisible(false);
                            menu.findItem(R.id.notebooksboardindex_apppopup_folder2).setEnabled(false);
                        }
                        SharedPreferences sharedPreferences = getSharedPreferences(TAG, MODE_PRIVATE);
                        String[] openedRecently = new String[] {sharedPreferences.getString("NotebooksBoard:openedRecently0", ""),
                                sharedPreferences.getString("NotebooksBoard:openedRecently1", ""),
                                sharedPreferences.getString("NotebooksBoard:openedRecently2", ""),
                                sharedPreferences.getString("NotebooksBoard:openedRecently3", ""),
                                sharedPreferences.getString("NotebooksBoard:openedRecently4", ""),
                                sharedPreferences.getString("NotebooksBoard:openedRecently5", ""),
                                sharedPreferences.getString("NotebooksBoard:openedRecently6", "")
                        };
                        int[] itemIDs = new int[] {R.id.notebooksboardindex_apppopup_notebook1,
                                R.id.notebooksboardindex_apppopup_notebook2,
                                R.id.notebooksboardindex_apppopup_notebook3,
                                R.id.notebooksboardindex_apppopup_notebook4,
                                R.id.notebooksboardindex_apppopup_notebook5,
                                R.id.notebooksboardindex_apppopup_notebook6,
                                R.id.notebooksboardindex_apppopup_notebook7
                        };
                        boolean hideFolderPathInNavigation = LectureNotesPrefs.getHideFolderPathInNavigation(this);
                        int itemIndex = 0;
                        // Items are filled in order until the first empty entry. Every later item
                        // is hidden by the next loop, even if a later key holds a value.
                        while(itemIndex < itemIDs.length && !openedRecently[itemIndex].isEmpty()) {
                            if(menuLabelToTitle != null) {
                                menuLabelToTitle.put(itemIDs[itemIndex], openedRecently[itemIndex].replaceAll(File.separator, File.separator + "\u200B"));  // The unicode character is <zws>
                            }
                            // Only the label is shortened to its last component; the map above
                            // already holds the full path.
                            if(hideFolderPathInNavigation) {
                                int pos = openedRecently[itemIndex].lastIndexOf(File.separator);
                                if(pos != -1) {
                                    openedRecently[itemIndex] = openedRecently[itemIndex].substring(pos+1);
                                }
                            }
                            // Labels longer than 36 characters show the first 34 plus an ellipsis.
                            if(openedRecently[itemIndex].length() > 36)
                                menu.findItem(itemIDs[itemIndex]).setTitle(getString(R.string.general_apppopup_notebook_label, openedRecently[itemIndex].substring(0, 34)+"\u2026"));
                            else
                                menu.findItem(itemIDs[itemIndex]).setTitle(getString(R.string.general_apppopup_notebook_label, openedRecently[itemIndex]));
                            itemIndex++;
                        }
                        while(itemIndex < itemIDs.length) {
                            menu.findItem(itemIDs[itemIndex]).setVisible(false);
                            menu.findItem(itemIDs[itemIndex]).setEnabled(false);
                            itemIndex++;
                        }
                        PopupWindow tmpPopupWindow = null;
                        // The window is built only when at least one folder or recent entry added
                        // a label. Otherwise, including on API 26 and up with nothing listed, the
                        // plain PopupMenu is shown.
                        if(menuLabelToTitle != null && menuLabelToTitle.size() > 0) {
                            tmpPopupWindow = PopupWindowTools.fromPopupMenu(this, tmpPopupMenu, menuItemListener, menuLabelToTitle);
                            menuLabelToTitle = null;
                        }
                        if(tmpPopupWindow != null) {
                            final PopupWindow popupWindow = tmpPopupWindow;
                            // Dismissing clears both fields, so onPause and the next open see no
                            // window.
                            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    NotebooksBoardIndexActivity.this.popupWindowShown = null;
                                    NotebooksBoardIndexActivity.this.launcherPopupWindow = null;
                                }
                            });
                            // Any window still open is dismissed first, so only one popup is
                            // tracked at a time.
                            if(this.popupWindowShown != null) {
                                try {
                                    this.popupWindowShown.dismiss();
                                } catch (Exception e) {
                                } catch (Error e) {
                                }
                                this.popupWindowShown = null;
                            }
                            // Marked as the launcher window so onPause leaves it open.
                            this.launcherPopupWindow = tmpPopupWindow;
                            this.popupWindowShown = tmpPopupWindow;
                            // The drop-down is raised 8 dp to sit closer to the anchor.
                            tmpPopupWindow.showAsDropDown(launcherView, 0, (int)(-8f*this.screenDensityScale));
                        }
                        else {
                            // PopupMenu dismiss listeners exist from API 14, so only there is the
                            // menu tracked for re-showing after configuration changes.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                if (this.popupMenuShown != null) {
                                    try {
                                        this.popupMenuShown.dismiss();
                                    } catch (Exception e) {
                                    } catch (Error e) {
                                    }
                                    this.popupMenuShown = null;
                                }
                                tmpPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                    @Override
                                    public void onDismiss(PopupMenu menu) {
                                        NotebooksBoardIndexActivity.this.popupMenuShown = null;
                                    }
                                });
                                this.popupMenuShown = tmpPopupMenu;
                            }
                            tmpPopupMenu.show();
                        }
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }
                else {
                    Snack.makeText(this, R.string.general_no_function_assigned_toast).show();
                }
            	return true;
            case R.id.notebooksboardindex_find_on_page:
                // Jelly Bean and up use the custom search bar; older versions use the WebView's
                // own find dialog.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    showSearchDialog(SearchMenuWidth.Unknown);
                else
                    this.webView.showFindDialog(null, true);
                return true;
            case R.id.notebooksboardindex_general_settings:
                // The stored preference search text and selection are cleared before settings
                // open.
                getSharedPreferences(TAG, MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", "").putInt("LectureNotesPrefs:searchSelectionStart", 0).putInt("LectureNotesPrefs:searchSelectionEd", 0).commit();
                try {
                    // The dark theme opens the dark variant of the settings activity.
                    if (this.useDarkTheme)
                        startActivity(new Intent(this, LectureNotesPrefsDark.class));
                    else
                        startActivity(new Intent(this, LectureNotesPrefs.class));
                } catch (Exception e) {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast,
                            Snack.Type.Error).show();
                } catch (Error e) {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast,
                            Snack.Type.Error).show();
                }
                return true;
            case R.id.notebooksboardindex_about:
                try {
                    startActivity(new Intent(this, AboutActivity.class));
                } catch (Exception e) {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast,
                            Snack.Type.Error).show();
                } catch (Error e) {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast,
                            Snack.Type.Error).show();
                }
                return true;
            case R.id.notebooksboardindex_help:
                // Tells the help activity which section to open.
                getSharedPreferences(TAG, MODE_PRIVATE).edit().putString("HelpActivity:location", "notebooks_board_index").commit();
                try {
                    startActivity(new Intent(this, HelpActivity.class));
                } catch (Exception e) {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast,
                            Snack.Type.Error).show();
                } catch (Error e) {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast,
                            Snack.Type.Error).show();
                }
                return true;
        }
        // Unknown item ids fall through to false so the framework can handle them.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            getMenuInflater().inflate(R.menu.notebooksboardindex_menu, menu);
        } catch (InflateException e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast,
                        Snack.Type.Error).show();
            } catch (Exception e1) {
            } catch (Error e2) {
            }
            writeSettingsOnPause = false;
            finish();
            return false;
        } catch (Exception e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast,
                        Snack.Type.Error).show();
            } catch (Exception e1) {
            } catch (Error e2) {
            }
            writeSettingsOnPause = false;
            finish();
            return false;
        } catch (Error e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_menu_toast,
                        Snack.Type.Error).show();
            } catch (Exception e1) {
            } catch (Error e2) {
            }
            writeSettingsOnPause = false;
            finish();
            return false;
        }
        return true;
    }

    private class NotebooksBoardIndexWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.startsWith(NotebooksBoardIndexActivity.dummyBaseURL))
                url = url.substring(NotebooksBoardIndexActivity.dummyBaseURL.length());
            // Only encoded spaces are decoded here; other percent escapes stay as they are.
            url = url.replaceAll("%20", " ");
            String content = "";
            String href = "";
            // Split at the first separator: "3/12" gives content "3" and href "12". A URL without
            // a separator leaves both empty.
            int pos = url.indexOf(File.separator);
            if(pos != -1) {
                content = url.substring(0, pos);
                href = url.substring(pos+1);
            }
            if(content.equals("URI")) {
                if (href.startsWith("file://")) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        href = ContentTools.getContentUriForFileUri(NotebooksBoardIndexActivity.this, href);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && href.startsWith("file://")) {
                        Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_view_file_security_problem_toast,
                                Snack.Type.Error).show();
                    }
                    else {
                        // The MIME type is guessed from the file name, with text/plain when
                        // unknown.
                        String mimeType = URLConnection.guessContentTypeFromName(href);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(href), (mimeType == null) ? "text/plain" : mimeType);
                        // The chooser starts only when some activity resolves the intent;
                        // otherwise the abort snack is shown.
                        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            try {
                                startActivity(Intent.createChooser(intent, getString(R.string.general_view_file_title)));
                            } catch (ActivityNotFoundException e) {
                                Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_view_file_abort_toast,
                                        Snack.Type.Error).show();
                            } catch (SecurityException e) {
                                Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_view_file_security_problem_toast,
                                        Snack.Type.Error).show();
                            } catch (Exception e) {
                                Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_view_file_abort_toast,
                                        Snack.Type.Error).show();
                            } catch (Error e) {
                                Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_view_file_abort_toast,
                                        Snack.Type.Error).show();
                            }
                        } else
                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_view_file_abort_toast,
                                    Snack.Type.Error).show();
                    }
                } else if (href.startsWith("http://") || href.startsWith("https://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
                    if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        try {
                            startActivity(Intent.createChooser(intent, getString(R.string.general_view_link_title)));
                        } catch (ActivityNotFoundException e) {
                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_view_link_abort_toast,
                                    Snack.Type.Error).show();
                        } catch (SecurityException e) {
                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_view_link_security_problem_toast,
                                    Snack.Type.Error).show();
                        } catch (Exception e) {
                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_view_link_abort_toast,
                                    Snack.Type.Error).show();
                        } catch (Error e) {
                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_view_link_abort_toast,
                                    Snack.Type.Error).show();
                        }
                    } else
                        Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_view_link_abort_toast,
                                Snack.Type.Error).show();
                }
                else if(href.startsWith("lecturenotes://")) {
                    href = Uri.decode(href.substring(15));
                    while(href.startsWith(File.separator))
                        href = href.substring(1);
                    if(!href.isEmpty()) {
                        // A trailing separator means either a notebook, opened at its focused
                        // page, or a notebook followed by a page given as a number or a UUID.
                        if(href.endsWith(File.separator)) {
                            final String notebookInfo = href.substring(0, href.length()-1);
                            if (Notebook.isNotebook(NotebooksBoardIndexActivity.this, notebookInfo)) {
                                Notebook tmpNotebook = new Notebook(NotebooksBoardIndexActivity.this, notebookInfo);
                                // A notebook with no pages is not opened, and no message is shown.
                                if (tmpNotebook.getNumberOfPages() >= 1) {
                                    final int pageNumber = tmpNotebook.getPageInFocus();
                                    getSharedPreferences(TAG, MODE_PRIVATE).edit().putString("NotebookContent:path", tmpNotebook.getPath()).putString("NotebookContent:name", tmpNotebook.getBaseName()).commit();
                                    // The offset depends on paper fit. WidthZoom moves vertically
                                    // by page times paper height, HeightZoom horizontally by page
                                    // times paper width, and other fits move both ways. Page 3
                                    // with height 1000 gives offsetY 3000.
                                    switch (tmpNotebook.getPaperFit()) {
                                        case WidthZoom:
                                            getSharedPreferences(TAG, MODE_PRIVATE).edit().putFloat("NotebookContent:offsetX", 0f).putFloat("NotebookContent:offsetY", (float) pageNumber * tmpNotebook.getPaperHeight()).commit();
                                            break;
                                        case HeightZoom:
                                            getSharedPreferences(TAG, MODE_PRIVATE).edit().putFloat("NotebookContent:offsetX", (float) pageNumber * tmpNotebook.getPaperWidth()).putFloat("NotebookContent:offsetY", 0f).commit();
                                            break;
                                        default:
                                            getSharedPreferences(TAG, MODE_PRIVATE).edit().putFloat("NotebookContent:offsetX", (float) pageNumber * tmpNotebook.getPaperWidth()).putFloat("NotebookContent:offsetY", (float) pageNumber * tmpNotebook.getPaperHeight()).commit();
                                            break;
                                    }
                                    getSharedPreferences(TAG, MODE_PRIVATE).edit().putBoolean("NotebookContent:tunnel", true).putBoolean("NotebookContent:tunnelPresentation", false).commit();
                                    final Intent intent = new Intent(NotebooksBoardIndexActivity.this, NotebooksBoardActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                                Snack.Type.Error).show();
                                    } catch (Error e) {
                                        Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                                Snack.Type.Error).show();
                                    }
                                }
                            }
                            // may be a notebook page
                            else if(notebookInfo.contains(File.separator)) {
                                // The last component is split off: "Folder/Notebook/5" gives
                                // notebook "Folder/Notebook" and page "5".
                                pos = notebookInfo.lastIndexOf(File.separator);
                                String pageInformation = notebookInfo.substring(pos+1);
                                String tmpNotebookInfo = notebookInfo.substring(0, pos);
                                if(Notebook.isNotebook(NotebooksBoardIndexActivity.this, tmpNotebookInfo) && ! pageInformation.isEmpty()) {
                                    Notebook tmpNotebook = new Notebook(NotebooksBoardIndexActivity.this, tmpNotebookInfo);
                                    int numberOfPages = tmpNotebook.getNumberOfPages();
                                    UUID pageUUID = null;
                                    if(numberOfPages >= 1) {
                                        int pageNumber = tmpNotebook.getPageInFocus();
                                        // An all-digit page is parsed as a number. A number too
                                        // large for int throws and is ignored, leaving the focused
                                        // page.
                                        if(pageInformation.matches("[0-9]+")) {
                                            try {
                                                pageNumber = Integer.parseInt(pageInformation);
                                            } catch (Exception e) {
                                            } catch (Error e) {
                                            }
                                        }
                                        else {
                                            // Otherwise the text is parsed as a UUID and pages 1
                                            // to n are scanned for a match. If nothing matches,
                                            // pageNumber ends at n + 1 and fails the range check.
                                            // If the text is not a valid UUID, fromString throws
                                            // before pageNumber changes, so the focused page
                                            // stays.
                                            try {
                                                pageUUID = UUID.fromString(pageInformation);
                                                pageNumber = 1;
                                                UUID tmpPageUUID = tmpNotebook.getUUID(pageNumber);
                                                while(pageNumber <= numberOfPages) {
                                                    if(tmpPageUUID != null && tmpPageUUID.equals(pageUUID))
                                                        break;
                                                    pageNumber++;
                                                    tmpPageUUID = (pageNumber <= numberOfPages) ? tmpNotebook.getUUID(pageNumber) : null;
                                                }
                                            } catch (Exception e) {
                                            } catch (Error e) {
                                            }
                                        }
                                        // A valid page is made the focused page with offset 0, 0
                                        // and written to the notebook's XML. Out-of-range pages
                                        // fall back to the currently focused page.
                                        if(pageNumber >= 1 && pageNumber <= numberOfPages) {
                                            tmpNotebook.setPageInFocus(pageNumber);
                                            tmpNotebook.setOffset(0, 0);
                                            tmpNotebook.writeXMLFile();
                                        }
                                        else
                                            pageNumber = tmpNotebook.getPageInFocus();
                                        getSharedPreferences(TAG, MODE_PRIVATE).edit().putString("NotebookContent:path", tmpNotebook.getPath()).putString("NotebookContent:name", tmpNotebook.getBaseName()).commit();
                                        switch (tmpNotebook.getPaperFit()) {
                                            case WidthZoom:
                                                getSharedPreferences(TAG, MODE_PRIVATE).edit().putFloat("NotebookContent:offsetX", 0f).putFloat("NotebookContent:offsetY", (float) pageNumber * tmpNotebook.getPaperHeight()).commit();
                                                break;
                                            case HeightZoom:
                                                getSharedPreferences(TAG, MODE_PRIVATE).edit().putFloat("NotebookContent:offsetX", (float) pageNumber * tmpNotebook.getPaperWidth()).putFloat("NotebookContent:offsetY", 0f).commit();
                                                break;
                                            default:
                                                getSharedPreferences(TAG, MODE_PRIVATE).edit().putFloat("NotebookContent:offsetX", (float) pageNumber * tmpNotebook.getPaperWidth()).putFloat("NotebookContent:offsetY", (float) pageNumber * tmpNotebook.getPaperHeight()).commit();
                                                break;
                                        }
                                        getSharedPreferences(TAG, MODE_PRIVATE).edit().putBoolean("NotebookContent:tunnel", true).putBoolean("NotebookContent:tunnelPresentation", false).commit();
                                        final Intent intent = new Intent(NotebooksBoardIndexActivity.this, NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {
                                            startActivity(intent);
                                        }
                                        catch (Exception e) {
                                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                                    Snack.Type.Error).show();
                                        }
                                        catch (Error e) {
                                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                                    Snack.Type.Error).show();
                                        }
                                    }
                                }
                                else {
                                    Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_notebook_link_invalid_toast,
                                            Snack.Type.Error).show();
                                }
                            }
                            else {
                                Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_notebook_link_invalid_toast,
                                        Snack.Type.Error).show();
                            }
                        }
                        else if(Notebook.isNotebook(NotebooksBoardIndexActivity.this, href)) {
                            Notebook tmpNotebook = new Notebook(NotebooksBoardIndexActivity.this, href);
                            if (tmpNotebook.getNumberOfPages() >= 1) {
                                final int pageNumber = tmpNotebook.getPageInFocus();
                                getSharedPreferences(TAG, MODE_PRIVATE).edit().putString("NotebookContent:path", tmpNotebook.getPath()).putString("NotebookContent:name", tmpNotebook.getBaseName()).commit();
                                switch (tmpNotebook.getPaperFit()) {
                                    case WidthZoom:
                                        getSharedPreferences(TAG, MODE_PRIVATE).edit().putFloat("NotebookContent:offsetX", 0f).putFloat("NotebookContent:offsetY", (float) pageNumber * tmpNotebook.getPaperHeight()).commit();
                                        break;
                                    case HeightZoom:
                                        getSharedPreferences(TAG, MODE_PRIVATE).edit().putFloat("NotebookContent:offsetX", (float) pageNumber * tmpNotebook.getPaperWidth()).putFloat("NotebookContent:offsetY", 0f).commit();
                                        break;
                                    default:
                                        getSharedPreferences(TAG, MODE_PRIVATE).edit().putFloat("NotebookContent:offsetX", (float) pageNumber * tmpNotebook.getPaperWidth()).putFloat("NotebookContent:offsetY", (float) pageNumber * tmpNotebook.getPaperHeight()).commit();
                                        break;
                                }
                                getSharedPreferences(TAG, MODE_PRIVATE).edit().putBoolean("NotebookContent:tunnel", true).putBoolean("NotebookContent:tunnelPresentation", false).commit();
                                final Intent intent = new Intent(NotebooksBoardIndexActivity.this, NotebooksBoardActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                            Snack.Type.Error).show();
                                } catch (Error e) {
                                    Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                            Snack.Type.Error).show();
                                }
                            }
                        } else
                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_notebook_link_invalid_toast,
                                    Snack.Type.Error).show();
                    }
                    else
                        Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_notebook_link_invalid_toast,
                                Snack.Type.Error).show();
                }
                else if(href.startsWith("mailto:")) {
                    // mailto links use ACTION_SENDTO, offered through a chooser.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(href));
                    if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        try {
                            startActivity(Intent.createChooser(intent, getString(R.string.general_send_email_title)));
                        } catch (ActivityNotFoundException e) {
                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_send_email_abort_toast,
                                    Snack.Type.Error).show();
                        } catch (Exception e) {
                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_send_email_abort_toast,
                                    Snack.Type.Error).show();
                        } catch (Error e) {
                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_send_email_abort_toast,
                                    Snack.Type.Error).show();
                        }
                    } else
                        Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_send_email_abort_toast,
                                Snack.Type.Error).show();
                }
            }
            else {
                String path = null;
                // With notebooks null, no index was built and the click does nothing. Otherwise
                // content is parsed as an index into the array.
                if(NotebooksBoardIndexActivity.this.notebooks != null) {
                    // At the top level the array entry is already the full path; inside a folder,
                    // baseFolder is prefixed.
                    if (NotebooksBoardIndexActivity.this.baseFolder.isEmpty())
                        path = NotebooksBoardIndexActivity.this.notebooks[Integer.parseInt(content)];
                    else
                        path = NotebooksBoardIndexActivity.this.baseFolder + File.separator + NotebooksBoardIndexActivity.this.notebooks[Integer.parseInt(content)];
                    String pagePath = "";
                    pos = path.lastIndexOf(File.separator);
                    if (pos != -1)
                        pagePath = path.substring(0, pos);
                    String notebookName = (pos == -1) ? path : path.substring(pos + 1);
                    // tagInformation is the part after the first separator, the same text as href.
                    String tagInformation = url;
                    pos = tagInformation.indexOf(File.separator);
                    if (pos != -1)
                        tagInformation = tagInformation.substring(pos + 1);
                    // A parenthesised list is read as space-separated page tags, starting after
                    // the "(" and with each token ending at a space: "(4 7 )" yields {"4", "7"}.
                    // The set is handed on through the overview keys.
                    if (!tagInformation.isEmpty() && tagInformation.startsWith("(") && tagInformation.endsWith(")")) {
                        pos = tagInformation.indexOf(" ", 1);
                        int pos0 = 1;
                        Set<String> taggedPageSet = new HashSet<String>();
                        while (pos != -1) {
                            taggedPageSet.add(tagInformation.substring(pos0, pos));
                            pos0 = pos+1;
                            pos = tagInformation.indexOf(" ", pos0);
                        }
                        getSharedPreferences(TAG, MODE_PRIVATE).edit().putString("NotebookOverview:path", pagePath).putString("NotebookOverview:name", notebookName).putStringSet("NotebookOverview:taggedPageSet", taggedPageSet).putBoolean("NotebookOverview:tunnel", true).commit();
                        final Intent intent = new Intent(NotebooksBoardIndexActivity.this, NotebooksBoardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                    Snack.Type.Error).show();
                        } catch (Error e) {
                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                    Snack.Type.Error).show();
                        }
                    } else {
                        // An empty page part opens the notebook at its stored focus. A number is
                        // parsed, made the focused page with offset 0, 0 and written to the
                        // notebook's XML before the board starts.
                        int pageNumber = 0;
                        if(!tagInformation.isEmpty()) {
                            pageNumber = Integer.parseInt(tagInformation);
                            Notebook tmpNotebook = new Notebook(NotebooksBoardIndexActivity.this, path);
                            tmpNotebook.setPageInFocus(pageNumber);
                            tmpNotebook.setOffset(0, 0);
                            tmpNotebook.writeXMLFile();
                        }
                        getSharedPreferences(TAG, MODE_PRIVATE).edit().putString("NotebookContent:path", pagePath).putString("NotebookContent:name", notebookName).putBoolean("NotebookContent:tunnel", true).putBoolean("NotebookContent:tunnelPresentation", false).commit();
                        final Intent intent = new Intent(NotebooksBoardIndexActivity.this, NotebooksBoardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                    Snack.Type.Error).show();
                        } catch (Error e) {
                            Snack.makeText(NotebooksBoardIndexActivity.this, R.string.general_cannot_start_activity_toast,
                                    Snack.Type.Error).show();
                        }
                    }
                }
            }
            // Returning true for every URL keeps the WebView from loading any link itself.
            return true;
        }
    }

    /**
     * Builds the index off the main thread. onPreExecute loads the placeholder and shows progress.
     * doInBackground reads the head and tail assets and wraps createNotebooksBoardIndex between
     * them. onPostExecute loads the result only on success, so after a failure the placeholder and
     * progress bar stay.
     */
    private class CreateIndex extends AsyncTask<Integer, Void, Boolean> {
        @Override
        public void onPreExecute() {
            NotebooksBoardIndexActivity.this.progressBar.setVisibility(View.VISIBLE);
            // Setting the placeholder makes notebooksBoardIndexString non-null during the build.
            // onOptionsItemSelected then accepts items, and an onResume with unchanged options
            // does not start a second build.
            NotebooksBoardIndexActivity.this.notebooksBoardIndexString = dummyString;
            if (NotebooksBoardIndexActivity.this.useDarkTheme)
                NotebooksBoardIndexActivity.this.notebooksBoardIndexString = NotebooksBoardIndexActivity.this.notebooksBoardIndexString.replaceAll("color:#000000", "color:#FFFFFF");
            NotebooksBoardIndexActivity.this.webView.loadDataWithBaseURL(dummyBaseURL, NotebooksBoardIndexActivity.this.notebooksBoardIndexString, "text/html", "UTF-8", null);
        }

        @Override
        public Boolean doInBackground(Integer... dummy) {
            boolean hasResult = false;
            AssetManager manager = NotebooksBoardIndexActivity.this.getAssets();
            try {
                // Each asset is copied through a 1 KB buffer until read returns -1.
                byte[] buffer = new byte[1024];
                InputStream inputStream = manager.open(headHTMLFilename);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int n = inputStream.read(buffer);
                while (n != -1) {
                    byteArrayOutputStream.write(buffer, 0, n);
                    n = inputStream.read(buffer);
                }
                byteArrayOutputStream.close();
                inputStream.close();
                // toString decodes the bytes with the platform default charset.
                String headString = byteArrayOutputStream.toString();
                inputStream = manager.open(tailHTMLFilename);
                byteArrayOutputStream = new ByteArrayOutputStream();
                n = inputStream.read(buffer);
                while (n != -1) {
                    byteArrayOutputStream.write(buffer, 0, n);
                    n = inputStream.read(buffer);
                }
                byteArrayOutputStream.close();
                inputStream.close();
                String tailString = byteArrayOutputStream.toString();
                // The finished page is assigned from the worker thread and read by onPostExecute
                // on the main thread.
                NotebooksBoardIndexActivity.this.notebooksBoardIndexString = headString + NotebooksBoardIndexActivity.this.createNotebooksBoardIndex() + tailString;
                // In the dark theme, black text is turned white by replacing every occurrence of
                // "color:#000000", which makes the assets and the generated markup follow the
                // theme.
                if (NotebooksBoardIndexActivity.this.useDarkTheme)
                    NotebooksBoardIndexActivity.this.notebooksBoardIndexString = NotebooksBoardIndexActivity.this.notebooksBoardIndexString.replaceAll("color:#000000", "color:#FFFFFF");
                hasResult = true;
            } catch (Exception e) {
                NotebooksBoardIndexActivity.this.notebooksBoardIndexString = null;
            }
            catch (Error e) {
                NotebooksBoardIndexActivity.this.notebooksBoardIndexString = null;
            }
            return hasResult;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // On failure the WebView keeps the placeholder and the progress bar stays visible.
            if (result) {
                NotebooksBoardIndexActivity.this.webView.loadDataWithBaseURL(dummyBaseURL, NotebooksBoardIndexActivity.this.notebooksBoardIndexString, "text/html", "UTF-8", null);
                // Requests a redraw of the WebView after the new page has been loaded.
                NotebooksBoardIndexActivity.this.webView.invalidate();
                NotebooksBoardIndexActivity.this.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
