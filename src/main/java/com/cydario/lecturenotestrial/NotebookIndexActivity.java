/*
 * Shows an HTML index of one notebook in a WebView and turns taps on its links into navigation.
 * The page is built off the UI thread by wrapping the NotebookIndex HTML between two asset files.
 * It is rebuilt in onResume whenever no page exists yet or the index settings snapshot changes.
 * Link taps are parsed by a WebViewClient, which either opens other apps or writes hand-off keys
 * into the shared preferences and starts NotebooksBoardActivity with CLEAR_TOP. The notebook comes
 * from path and name read from the same preferences, and notebookIndexString doubles as a ready
 * flag: options items do nothing while it is null.
 */
package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import java.util.UUID;

/**
 * Runs on the main thread except CreateIndex.doInBackground, which builds the page and also writes
 * notebookIndexString; every other field is read and written from UI callbacks.
 */
public class NotebookIndexActivity
 extends Activity {

	private static final boolean log = false;
	private static final String appName = "LectureNotes";
	/**
	 * Prefix removed from the title when the hide-app-name preference is on; the trailing dash and
	 * spaces go with it so the remaining title does not start with a separator.
	 */
	private static final String appNameToHide = appName + " \u2014 ";
	private static final String TAG = appName;

	/**
	 * Used as preference keys, not intent extras: PATH and NAME are read in onCreate and onResume,
	 * and the recently-opened menu items write all three before starting NotebooksBoardActivity.
	 */
	public static final String PATH = "NotebookIndexActivity:path";
	public static final String NAME = "NotebookIndexActivity:name";
	public static final String TUNNEL = "NotebookIndexActivity:tunnel";

	private static final String headHTMLFilename = "head.html";
	private static final String tailHTMLFilename = "tail.html";
	/**
	 * Near-empty page shown while the real index is built, so the WebView drops the previous
	 * content; its black text colour is swapped for white in dark theme, exactly as on the real
	 * page.
	 */
	private static final String dummyString = "<div style=\"color:#000000\"></div>";
	private static final String dummyBaseURL = "file:///dummy/";

	/**
	 * Title as declared for the activity, captured once in onCreate; onResume rebuilds the shown
	 * title from it so the quoted notebook name is not appended a second time.
	 */
	private String initialTitle = null;
	private boolean useDarkTheme = false;
	/**
	 * Picks the layout in onCreate (1 and 2 choose the small layouts, anything else the full one)
	 * and indexes LectureNotes.dialogSizeFraction when the zoom is computed.
	 */
	private int dialogSize = 0;
	/**
	 * Read in onResume; chooses how tooltip snacks are placed and whether mouse hover tooltips are
	 * installed below API 26.
	 */
	private boolean chromebookDevice = false;

	private String path = "";
	private String name = "Notebook";

	/**
	 * Set in onResume from extension availability; when false the matching replay entry of the app
	 * popup menu is hidden and disabled.
	 */
	private boolean displayNotebookReplayItem = false;
	private boolean displayNotebookVideoReplayItem = false;

	/**
	 * Pixels per dp, e.g. 2.0 means one dp is two pixels; used for the initial zoom, the search
	 * bar width category and the popup offset.
	 */
	private float screenDensityScale = 1.0f;
	/**
	 * Filtering and dithering paint used for every downscaling step in setAppIcon.
	 */
	private final Paint bitmapFilterDither = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

	private WebView webView = null;
	private ProgressBar progressBar = null;

	/**
	 * Four index-related settings joined by File.separator; onResume compares it with the previous
	 * snapshot to decide whether the page must be rebuilt.
	 */
	private String notebookIndexOptions = "";
	/**
	 * HTML currently shown or the placeholder during a build; null before the first build and
	 * after a failed one, and while null onResume rebuilds and onOptionsItemSelected ignores every
	 * item.
	 */
	private String notebookIndexString = null;

	private TextView searchDoneItem = null;
	private EditText searchTextItem = null;
	private TextView searchResultItem = null;
	private ImageView searchForwardItem = null;
	private ImageView searchBackwardItem = null;
	/**
	 * True only while the custom search bar is in the action bar; onConfigurationChanged rebuilds
	 * the bar only then.
	 */
	private boolean searchCustomMenuItemsSet = false;

	/**
	 * Popups now on screen, kept so they can be dismissed or reshown; launcherPopupWindow marks
	 * the window opened from the home item, which onPause leaves open while dismissing any other
	 * window.
	 */
	private PopupMenu popupMenuShown = null;
	private PopupWindow popupWindowShown = null;
	private PopupWindow launcherPopupWindow = null;

	/**
	 * Cleared when onCreate or onCreateOptionsMenu end the activity early, so onPause then does
	 * not record this notebook as just closed.
	 */
	private boolean writeSettingsOnPause = true;

	/**
	 * Builds the body HTML for the current path and name; it is called from doInBackground, so it
	 * runs on the worker thread.
	 */
	private String createNotebookIndex() {
		NotebookIndex notebookIndex = new NotebookIndex(this, path, name);
		return notebookIndex.getHTMLString();
	}

	/**
	 * Three steps that rebuild the page: onPreExecute shows the progress bar and a blank page,
	 * doInBackground assembles head, index and tail into notebookIndexString, and onPostExecute
	 * loads the result and hides the bar. If building fails the field is left null, so the next
	 * onResume starts another build.
	 */
	private class CreateIndex
	 extends AsyncTask<Integer, Void, Boolean> {

		@Override
		public void onPreExecute() {

			progressBar.setVisibility(View.VISIBLE);

			// Set to the placeholder rather than null, so during the build the field is already
			// non-null and onOptionsItemSelected accepts items.
			notebookIndexString = dummyString;

			// Same colour swap as the real page, so the placeholder matches the black WebView
			// background set in onCreate.
			if (useDarkTheme)
				notebookIndexString = notebookIndexString.replaceAll("color:#000000", "color:#FFFFFF");

			webView.loadDataWithBaseURL(dummyBaseURL, notebookIndexString,
			 "text/html", "UTF-8", null);
		}

		@Override
		public Boolean doInBackground(Integer... arguments) {

			AssetManager assets = getAssets();

			boolean result = true;

			try {

				// One buffer serves both copy loops; read returns -1 at end of stream and
				// otherwise the number of bytes to copy.
				byte[] buffer = new byte[1024];

				InputStream headInputStream = assets.open(headHTMLFilename);
				ByteArrayOutputStream headByteStream = new ByteArrayOutputStream();
				int headCount = headInputStream.read(buffer);
				while (headCount != -1) {
					headByteStream.write(buffer, 0, headCount);
					headCount = headInputStream.read(buffer);
				}
				headByteStream.close();
				headInputStream.close();

				InputStream tailInputStream = assets.open(tailHTMLFilename);
				ByteArrayOutputStream tailByteStream = new ByteArrayOutputStream();
				int tailCount = tailInputStream.read(buffer);
				while (tailCount != -1) {
					tailByteStream.write(buffer, 0, tailCount);
					tailCount = tailInputStream.read(buffer);
				}
				tailByteStream.close();
				tailInputStream.close();

				// toString decodes with the platform default charset, which on Android is UTF-8,
				// matching the encoding passed to loadDataWithBaseURL.
				String head = headByteStream.toString();
				String tail = tailByteStream.toString();

				// The generated body sits between the two asset parts, forming one complete
				// document.
				notebookIndexString = head + createNotebookIndex() + tail;

				// replaceAll takes a regular expression, but this pattern holds no special
				// characters, so every literal black colour declaration is replaced, including any
				// inside the generated index.
				if (useDarkTheme)
					notebookIndexString = notebookIndexString.replaceAll("color:#000000", "color:#FFFFFF");

			} catch (Exception e) {
				// Any throwable, including Errors such as OutOfMemoryError, yields false and a
				// null string, which onPostExecute treats as nothing to show.
				result = false;
				notebookIndexString = null;
			} catch (Error e) {
				result = false;
				notebookIndexString = null;
			}

			return result;
		}

		@Override
		public void onPostExecute(Boolean stringLoaded) {

			// Only on success: after a failure the placeholder stays loaded and the progress bar
			// stays visible.
			if (stringLoaded) {

				webView.loadDataWithBaseURL(dummyBaseURL, notebookIndexString,
				 "text/html", "UTF-8", null);

				// Asks for a redraw right after the new content has been handed to the WebView.
				webView.invalidate();

				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the action bar icon to a thumbnail of the notebook cover. A cached bitmap is read from
	 * the notebook first; only if none exists is a cover view drawn 200 pixels wide, halved twice
	 * with filtering, centred in a bitmap the size of the default launcher icon and written back
	 * as the cache. Any failure falls back to the default launcher icon, and nothing happens below
	 * API 14.
	 */
	private void setAppIcon() {

		if (Build.VERSION.SDK_INT >= 14) {

			// Fetched before the try block so both catch branches can fall back to it.
			Drawable backdropDefaultBitmapDrawable = LectureNotes.getDrawable(this, R.mipmap.ic_launcher0);

			try {

					// Load the following resources only once.

				Notebook backdropNotebook = new Notebook(this, path, name);
				Bitmap iconBackdropBitmap = backdropNotebook.readIconBitmapFromFile();

				if (iconBackdropBitmap == null) {

					boolean useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);

					View iconBackdropView; int iconBackdropViewHeight;

					// The elaborate cover is drawn square at 200 by 200, the plain cover upright
					// at 200 by 280, without background and, for the plain one, without a page
					// count.
					if (useElaborateIcons) {

						iconBackdropView = new BitmapCoverWithNameView(this, 1.0f, 0.0f);
						BitmapCoverWithNameView iconBackdropView2 = (BitmapCoverWithNameView)iconBackdropView;
						iconBackdropView2.setNotebook(backdropNotebook);
						iconBackdropView2.doNotDrawBackground();
						iconBackdropViewHeight = 200;

					} else { // (!useElaborateIcons)

						iconBackdropView = new NotebookCoverView(this);
						NotebookCoverView iconBackdropView2 = (NotebookCoverView)iconBackdropView;
						iconBackdropView2.setNotebook(backdropNotebook);
						iconBackdropView2.doNotDrawBackground();
						iconBackdropView2.doNotDrawNumberOfPages();
						iconBackdropView2.setTextSize(1.0f);
						iconBackdropViewHeight = 280;
					}
					// The view is never attached to a window, so layout has to be called by hand
					// to give it its size before draw.
					iconBackdropView.setLayoutParams(new ViewGroup.LayoutParams(200, iconBackdropViewHeight));

					iconBackdropView.layout(0, 0, 200, iconBackdropViewHeight);

					Bitmap iconBackdropViewBitmap = Bitmap.createBitmap(200, iconBackdropViewHeight,
					 Bitmap.Config.ARGB_8888);

					Canvas iconBackdropViewCanvas = new Canvas(iconBackdropViewBitmap);

					iconBackdropView.draw(iconBackdropViewCanvas);

					// destroy is called on the concrete type, so the cast has to match the branch
					// taken when the view was created.
					if (useElaborateIcons) {
						BitmapCoverWithNameView iconBackdropView2 = (BitmapCoverWithNameView)iconBackdropView;
						iconBackdropView2.destroy();
					} else {
						NotebookCoverView iconBackdropView2 = (NotebookCoverView)iconBackdropView;
						iconBackdropView2.destroy();
					}

					// Scaling runs in two halving steps, each filtered and dithered through
					// bitmapFilterDither; for the 280 high cover the heights go 280, 140 and then
					// 70, for the square one 200, 100 and 50.
					Bitmap iconBackdropViewBitmapEven = Bitmap.createBitmap(100, iconBackdropViewHeight/2,
					 Bitmap.Config.ARGB_8888);

					Canvas iconBackdropViewCanvasEven = new Canvas(iconBackdropViewBitmapEven);

					Rect iconBackdropSrcRect = new Rect(0, 0, 200, iconBackdropViewHeight);

					Rect iconBackdropDstRect = new Rect(0, 0, 100, iconBackdropViewHeight/2);

					iconBackdropViewCanvasEven.drawBitmap(iconBackdropViewBitmap,
					 iconBackdropSrcRect, iconBackdropDstRect, bitmapFilterDither);

					// Each intermediate bitmap is recycled as soon as the next one is drawn,
					// freeing its pixels before the next allocation.
					iconBackdropViewBitmap.recycle();
					iconBackdropViewBitmap = null;

					Bitmap iconBackdropViewBitmapEvenEven = Bitmap.createBitmap(50, iconBackdropViewHeight/4,
					 Bitmap.Config.ARGB_8888);

					Canvas iconBackdropViewCanvasEvenEven = new Canvas(iconBackdropViewBitmapEvenEven);

					iconBackdropSrcRect.set(0, 0, 100, iconBackdropViewHeight/2);

					iconBackdropDstRect.set(0, 0, 50, iconBackdropViewHeight/4);

					iconBackdropViewCanvasEvenEven.drawBitmap(iconBackdropViewBitmapEven,
					 iconBackdropSrcRect, iconBackdropDstRect, bitmapFilterDither);

					iconBackdropViewBitmapEven.recycle();
					iconBackdropViewBitmapEven = null;

					int originalWidth = backdropDefaultBitmapDrawable.getIntrinsicWidth();
					int originalHeight = backdropDefaultBitmapDrawable.getIntrinsicHeight();

					iconBackdropSrcRect.set(0, 0, 50, iconBackdropViewHeight/4);

					// Width the cover takes when scaled to the full icon height while keeping its
					// aspect ratio; for a 192 pixel icon and the 280 high cover, 192/280*200 gives
					// 137, and for the square cover 192.
					int iconBackdropNewWidth = (int)(((float)originalHeight)/iconBackdropViewHeight*200);

					// The leftover width is split between both sides to centre the cover; with the
					// numbers above the shift is 55 and the destination spans 27 to 165, while the
					// square cover gets shift 0 and fills the icon.
					int iconBackdropShift = originalWidth - iconBackdropNewWidth;

					iconBackdropDstRect.set(iconBackdropShift/2, 0, originalWidth - iconBackdropShift/2, originalHeight);

					iconBackdropBitmap = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);

					Canvas iconBackdropBitmapCanvas = new Canvas(iconBackdropBitmap);

					iconBackdropBitmapCanvas.drawBitmap(iconBackdropViewBitmapEvenEven,
					 iconBackdropSrcRect, iconBackdropDstRect, bitmapFilterDither);

					iconBackdropViewBitmapEvenEven.recycle();
					iconBackdropViewBitmapEvenEven = null;

					// Stored in the notebook so later onResume calls load it instead of drawing
					// the cover again.
					backdropNotebook.writeIconBitmapToFile(iconBackdropBitmap);
				}

				BitmapDrawable backdropBitmapDrawable = new BitmapDrawable(getResources(), iconBackdropBitmap);

				getActionBar().setIcon(backdropBitmapDrawable);

			} catch (Exception e) {
				getActionBar().setIcon(backdropDefaultBitmapDrawable);
			} catch (Error e) {
				getActionBar().setIcon(backdropDefaultBitmapDrawable);
			}
		}
	}

	/**
	 * Applies theme, layout size, orientation and title, and wires up the WebView and progress
	 * bar; the index itself is built in onResume, not here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		writeSettingsOnPause = true;

		// setTheme has to come before setContentView so the layout inflates with the dark theme.
		useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
		if (useDarkTheme)
			setTheme(R.style.Theme_Holo_Dark_Black);

		dialogSize = LectureNotesPrefs.getDialogSize(this);

		try {

			// The default label comes first but still matches only values other than 1 and 2,
			// which select the two smaller layouts.
			switch (dialogSize) {
				default:

					setContentView(R.layout.notebookindex_layout);

					break;
				case 1:

					setContentView(R.layout.notebookindex_small1layout);

					break;
				case 2:

					setContentView(R.layout.notebookindex_small2layout);

					break;
			}

		} catch (InflateException e) {
			// A layout failure ends the activity; writeSettingsOnPause is cleared so onPause does
			// not record the notebook, and the snack is guarded because it may fail for the same
			// reason.
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception ee) { // This may also fail.
			} catch (Error ee) {
			}
			writeSettingsOnPause = false;
			finish();
			return;
		} catch (Exception e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception ee) { // This may also fail.
			} catch (Error ee) {
			}
			writeSettingsOnPause = false;
			finish();
			return;
		} catch (Error e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception ee) { // This may also fail.
			} catch (Error ee) {
			}
			writeSettingsOnPause = false;
			finish();
			return;
		}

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

				break;
		}

		// Notebook folder and name come from the shared preferences, falling back to the current
		// field values, an empty folder and Notebook, when the keys are absent.
		path = getSharedPreferences(appName, MODE_PRIVATE).getString(PATH, path);
		name = getSharedPreferences(appName, MODE_PRIVATE).getString(NAME, name);

		String title = getTitle().toString();
		initialTitle = title;

		// Either removes the app name prefix or marks the app name as the trial version; e.g. with
		// hiding off, LectureNotes in the title becomes LectureNotes (Trial Version).
		if (LectureNotesPrefs.getHideAppName(this))
			title = title.replace(appNameToHide, "");
		else
			title = title.replace(appName, appName + " (Trial Version)");

		// The notebook appears as folder/name between the quote strings unless folder paths are
		// hidden or the folder is empty; e.g. folder Physics and name Week1 give Physics/Week1, an
		// empty folder just Week1.
		setTitle(title + getString(R.string.general_leftquote) +
		 ((LectureNotesPrefs.getHideFolderPath(this) || path.isEmpty()) ? name : path + File.separator + name) +
		 getString(R.string.general_rightquote));

		if (LectureNotesPrefs.getKeepScreenOn(this))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// From API 27 setShowWhenLocked is used; older versions use the window flags, which also
		// dismiss the keyguard.
		if (LectureNotesPrefs.getKeepScreenUnlocked(this))
			if (Build.VERSION.SDK_INT >= 27)
				setShowWhenLocked(true);
			else
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				 WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		if (Build.VERSION.SDK_INT >= 14)
			getActionBar().setHomeButtonEnabled(true);

		// Taken once here and reused by the zoom, search width and popup offset calculations.
		screenDensityScale = getResources().getDisplayMetrics().density;

		webView = (WebView)findViewById(R.id.notebookindex_webview);

		if (useDarkTheme)
			webView.setBackgroundColor(LectureNotes.getColor(this, R.color.black));

		webView.getSettings().setBuiltInZoomControls(true);

		// Every link tap goes through NotebookIndexWebViewClient instead of the WebView navigating
		// on its own.
		webView.setWebViewClient(new NotebookIndexWebViewClient());

		if (Build.VERSION.SDK_INT >= 16)
			webView.setFindListener(new WebView.FindListener() {
				@Override
				public void onFindResultReceived(int activeMatchOrdinal,
				 int numberOfMatches, boolean isDoneCounting) {
					// activeMatchOrdinal is zero-based, so one is added, and min keeps the label
					// at 0 of 0 when nothing matches, since ordinal 0 plus 1 is capped by 0
					// matches.
					if (searchResultItem != null)
						searchResultItem.setText(getString(R.string.general_search_result_label,
						 Math.min(activeMatchOrdinal + 1, numberOfMatches), numberOfMatches));
				}
			});

		progressBar = (ProgressBar)findViewById(R.id.notebookindex_progress);
	}

	/**
	 * Interprets each tapped link of the generated index and always reports it as handled, so the
	 * WebView itself never navigates away. After removing the base URL and decoding %20, the text
	 * before the first slash selects the kind: URI links carry an external or notebook address,
	 * while anything else is a page number or a parenthesised list of tagged pages in this
	 * notebook.
	 */
	private class NotebookIndexWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlString) {

			if (urlString.startsWith(dummyBaseURL))
				urlString = urlString.substring(dummyBaseURL.length());
			// Only %20 is decoded at this point, so page lists keep their spaces; a lecturenotes
			// address is fully decoded further below.
			urlString = urlString.replaceAll("%20", " ");

			// File.separator is a slash on Android, so this finds the first path slash; without
			// one the kind is empty and the whole string is the target, e.g. URI/mailto:x gives
			// kind URI.
			int firstSlashIndex = urlString.indexOf(File.separator);
			String linkExtensionString = (firstSlashIndex == -1) ? ""
			 : urlString.substring(0, firstSlashIndex);

			if (linkExtensionString.equals("URI")) {

				// Everything after URI/ is the target and may contain further slashes, such as the
				// double slash after a scheme. Targets with a scheme other than the four below are
				// ignored.
				String linkURIString = urlString.substring(firstSlashIndex+1);

				if (linkURIString.startsWith("file://")) {

					if (Build.VERSION.SDK_INT >= 24)
						linkURIString = ContentTools.getContentUriForFileUri(NotebookIndexActivity.this, linkURIString);

					if ((Build.VERSION.SDK_INT >= 24) && linkURIString.startsWith("file://")) {
						Snack.makeText(NotebookIndexActivity.this,
						 R.string.general_view_file_security_problem_toast, Snack.Type.Error).show();
					} else {

						// MIME type is guessed from the file name extension, with text/plain when
						// nothing is known.
						String linkMimeType = URLConnection.guessContentTypeFromName(linkURIString);

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(linkURIString),
						 (linkMimeType == null) ? "text/plain" : linkMimeType);

						// resolveActivity checks that some app can view the target before the
						// chooser is shown; each failure kind gets a message, with
						// SecurityException reported separately.
						if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {

							try {
								startActivity(Intent.createChooser(intent,
								 getString(R.string.general_view_file_title)));

							} catch (ActivityNotFoundException e) {

								Snack.makeText(NotebookIndexActivity.this,
								 R.string.general_view_file_abort_toast, Snack.Type.Error).show();

							} catch (SecurityException e) {

								Snack.makeText(NotebookIndexActivity.this,
								 R.string.general_view_file_security_problem_toast, Snack.Type.Error).show();

							} catch (Exception e) {

								Snack.makeText(NotebookIndexActivity.this,
								 R.string.general_view_file_abort_toast, Snack.Type.Error).show();

							} catch (Error e) {

								Snack.makeText(NotebookIndexActivity.this,
								 R.string.general_view_file_abort_toast, Snack.Type.Error).show();
							} 

						} else // No suitable app exists.
							Snack.makeText(NotebookIndexActivity.this,
							 R.string.general_view_file_abort_toast, Snack.Type.Error).show();
					}

				} else if (linkURIString.startsWith("http://") ||
				 linkURIString.startsWith("https://")) {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkURIString));

					if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {

						try {

							startActivity(Intent.createChooser(intent,
							 getString(R.string.general_view_link_title)));

						} catch (ActivityNotFoundException e) {

							Snack.makeText(NotebookIndexActivity.this,
							 R.string.general_view_link_abort_toast, Snack.Type.Error).show();

						} catch (SecurityException e) {

							Snack.makeText(NotebookIndexActivity.this,
							 R.string.general_view_link_security_problem_toast, Snack.Type.Error).show();

						} catch (Exception e) {

							Snack.makeText(NotebookIndexActivity.this,
							 R.string.general_view_link_abort_toast, Snack.Type.Error).show();

						} catch (Error e) {

							Snack.makeText(NotebookIndexActivity.this,
							 R.string.general_view_link_abort_toast, Snack.Type.Error).show();
						}

					} else // No suitable app exists.
						Snack.makeText(NotebookIndexActivity.this,
						 R.string.general_view_link_abort_toast, Snack.Type.Error).show();

				} else if (linkURIString.startsWith("lecturenotes://")) {

					// Notebook link: the part after the scheme is URL-decoded and leading slashes
					// are dropped. Three forms follow: a path ending in a slash, a notebook path
					// followed by a page, and a bare notebook path.
					linkURIString = Uri.decode(linkURIString.substring("lecturenotes://".length()));

					while (linkURIString.startsWith(File.separator)) {
						linkURIString = linkURIString.substring(1);
					}

					if (linkURIString.isEmpty()) {

						Snack.makeText(NotebookIndexActivity.this,
						 R.string.general_notebook_link_invalid_toast, Snack.Type.Error).show();

					} else if (linkURIString.endsWith(File.separator)) {

						// A trailing slash names a notebook alone; it is removed before the check
						// and the notebook opens at its page in focus. If the shorter path is not
						// a notebook, it is tried as notebook/page instead.
						linkURIString = linkURIString.substring(0, linkURIString.length() - 1);

						if (Notebook.isNotebook(NotebookIndexActivity.this, linkURIString)) {

							Notebook notebook = new Notebook(NotebookIndexActivity.this, linkURIString);

							// A notebook without pages is ignored without any message.
							if (notebook.getNumberOfPages() < 1) {
							} else { // Start LectureNotes by opening the particular notebook at the page being in focus.

								int openPageNumber = notebook.getPageInFocus();

								// The hand-off to NotebooksBoardActivity goes through preferences:
								// path and base name of the target, the scroll offsets and the
								// tunnel flag.
								getSharedPreferences(appName, MODE_PRIVATE).edit().
								 putString("NotebookContent:path", notebook.getPath()).
								 putString("NotebookContent:name", notebook.getBaseName()).commit();

								// Offsets depend on the paper fit: by default both are the page
								// number times paper width and height, width fit sets X to 0 and
								// height fit sets Y to 0; e.g. page 3 with paper 800 by 1000 in
								// width fit gives X 0 and Y 3000.
								switch (notebook.getPaperFit()) {
									default:
										getSharedPreferences(appName, MODE_PRIVATE).edit().
										 putFloat("NotebookContent:offsetX", openPageNumber*notebook.getPaperWidth()).
										 putFloat("NotebookContent:offsetY", openPageNumber*notebook.getPaperHeight()).commit();
										break;
									case WidthZoom:
										getSharedPreferences(appName, MODE_PRIVATE).edit().
										 putFloat("NotebookContent:offsetX", 0.0f).
										 putFloat("NotebookContent:offsetY", openPageNumber*notebook.getPaperHeight()).commit();
										break;
									case HeightZoom:
										getSharedPreferences(appName, MODE_PRIVATE).edit().
										 putFloat("NotebookContent:offsetX", openPageNumber*notebook.getPaperWidth()).
										 putFloat("NotebookContent:offsetY", 0.0f).commit();
										break;
								}

								getSharedPreferences(appName, MODE_PRIVATE).edit().
								 putBoolean("NotebookContent:tunnel", true).
								 putBoolean("NotebookContent:tunnelPresentation", false).commit();

									// Start LectureNotes by opening a particular notebook at the page being in focus.

								Intent openNotebookIntent = new Intent(NotebookIndexActivity.this, NotebooksBoardActivity.class);
								// CLEAR_TOP brings an existing NotebooksBoardActivity in this task
								// to the top and closes the activities above it, this one
								// included.
								openNotebookIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								try {

									startActivity(openNotebookIntent);

								} catch (Exception e) {

									Snack.makeText(NotebookIndexActivity.this,
									 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

								} catch (Error e) {

									Snack.makeText(NotebookIndexActivity.this,
									 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
								}
							}

						} else if (linkURIString.contains(File.separator)) {

							// Split at the last slash: the head must be a notebook and the tail
							// names the page, e.g. Physics/Week1/12 gives notebook Physics/Week1
							// and page 12.
							int lastSlashIndex = linkURIString.lastIndexOf(File.separator);
							String pageNumberName = linkURIString.substring(lastSlashIndex+1);
							String otherLinkURIString = linkURIString.substring(0, lastSlashIndex);

							if ((!Notebook.isNotebook(NotebookIndexActivity.this, otherLinkURIString)) ||
							 (pageNumberName.isEmpty())) {

								Snack.makeText(NotebookIndexActivity.this,
								 R.string.general_notebook_link_invalid_toast, Snack.Type.Error).show();

							} else {

								Notebook notebook = new Notebook(NotebookIndexActivity.this, otherLinkURIString);

								int numberOfPages = notebook.getNumberOfPages();

								if (numberOfPages < 1) {
								} else {

									int openPageNumber = notebook.getPageInFocus();

									// Digits are read as a one-based page number; a parse failure
									// such as overflow keeps the page in focus.
									if (pageNumberName.matches("[0-9]+")) {

										try {
											openPageNumber = Integer.parseInt(pageNumberName);
										} catch (Exception e) {
										} catch (Error e) {
										}

									} else { // This pageNumberName should be the notebook-unique page identifier.

										// Otherwise the tail must be a page UUID, and pages 1 to
										// numberOfPages are scanned for it. Without a match the
										// loop ends at numberOfPages + 1, and a malformed UUID
										// throws before the scan starts, keeping the page in
										// focus.
										try {

											UUID pageUUID = UUID.fromString(pageNumberName);
											openPageNumber = 1;
											UUID referencePageUUID = notebook.getUUID(openPageNumber);
											while ((openPageNumber <= numberOfPages) &&
											 ((referencePageUUID == null) || ( ! referencePageUUID.equals(pageUUID)))) {
												openPageNumber++;
												if (openPageNumber <= numberOfPages)
													referencePageUUID = notebook.getUUID(openPageNumber);
												else
													referencePageUUID = null;
											}

										} catch (Exception e) {
										} catch (Error e) {
										}
									}

									// Out of range values such as 0, a page past the end or an
									// unmatched UUID fall back to the page in focus; a valid page
									// is saved into the notebook as its focus with zero offset
									// before the hand-off.
									if ((openPageNumber < 1) || (openPageNumber > numberOfPages))
										openPageNumber = notebook.getPageInFocus();
									else {
										notebook.setPageInFocus(openPageNumber);
										notebook.setOffset(0.0f, 0.0f);
										notebook.writeXMLFile();
									}

									getSharedPreferences(appName, MODE_PRIVATE).edit().
									 putString("NotebookContent:path", notebook.getPath()).
									 putString("NotebookContent:name", notebook.getBaseName()).commit();

									switch (notebook.getPaperFit()) {
										default:
											getSharedPreferences(appName, MODE_PRIVATE).edit().
											 putFloat("NotebookContent:offsetX", openPageNumber*notebook.getPaperWidth()).
											 putFloat("NotebookContent:offsetY", openPageNumber*notebook.getPaperHeight()).commit();
											break;
										case WidthZoom:
											getSharedPreferences(appName, MODE_PRIVATE).edit().
											 putFloat("NotebookContent:offsetX", 0.0f).
											 putFloat("NotebookContent:offsetY", openPageNumber*notebook.getPaperHeight()).commit();
											break;
										case HeightZoom:
											getSharedPreferences(appName, MODE_PRIVATE).edit().
											 putFloat("NotebookContent:offsetX", openPageNumber*notebook.getPaperWidth()).
											 putFloat("NotebookContent:offsetY", 0.0f).commit();
											break;
									}

									getSharedPreferences(appName, MODE_PRIVATE).edit().
									 putBoolean("NotebookContent:tunnel", true).
									 putBoolean("NotebookContent:tunnelPresentation", false).commit();

										// Start LectureNotes at a particular page in a particular notebook.

									Intent openNotebookIntent = new Intent(NotebookIndexActivity.this, NotebooksBoardActivity.class);
									openNotebookIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									try {

										startActivity(openNotebookIntent);

									} catch (Exception e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

									} catch (Error e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}
								}
							}

						} else { // (!linkURIString.contains(File.separator))

							Snack.makeText(NotebookIndexActivity.this,
							 R.string.general_notebook_link_invalid_toast, Snack.Type.Error).show();
						}

					} else { // (!linkURIString.endsWith(File.separator))

						// Without a trailing slash the whole text must be a notebook; the page
						// form is not tried here.
						if (Notebook.isNotebook(NotebookIndexActivity.this, linkURIString)) {

							Notebook notebook = new Notebook(NotebookIndexActivity.this, linkURIString);

							if (notebook.getNumberOfPages() < 1) {
							} else { // Start LectureNotes by opening the particular notebook at the page being in focus.

								int openPageNumber = notebook.getPageInFocus();

								getSharedPreferences(appName, MODE_PRIVATE).edit().
								 putString("NotebookContent:path", notebook.getPath()).
								 putString("NotebookContent:name", notebook.getBaseName()).commit();

								switch (notebook.getPaperFit()) {
									default:
										getSharedPreferences(appName, MODE_PRIVATE).edit().
										 putFloat("NotebookContent:offsetX", openPageNumber*notebook.getPaperWidth()).
										 putFloat("NotebookContent:offsetY", openPageNumber*notebook.getPaperHeight()).commit();
										break;
									case WidthZoom:
										getSharedPreferences(appName, MODE_PRIVATE).edit().
										 putFloat("NotebookContent:offsetX", 0.0f).
										 putFloat("NotebookContent:offsetY", openPageNumber*notebook.getPaperHeight()).commit();
										break;
									case HeightZoom:
										getSharedPreferences(appName, MODE_PRIVATE).edit().
										 putFloat("NotebookContent:offsetX", openPageNumber*notebook.getPaperWidth()).
										 putFloat("NotebookContent:offsetY", 0.0f).commit();
										break;
								}

								getSharedPreferences(appName, MODE_PRIVATE).edit().
								 putBoolean("NotebookContent:tunnel", true).
								 putBoolean("NotebookContent:tunnelPresentation", false).commit();

									// Start LectureNotes by opening a particular notebook at the page being in focus.

								Intent openNotebookIntent = new Intent(NotebookIndexActivity.this, NotebooksBoardActivity.class);
								openNotebookIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								try {

									startActivity(openNotebookIntent);

								} catch (Exception e) {

									Snack.makeText(NotebookIndexActivity.this,
									 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

								} catch (Error e) {

									Snack.makeText(NotebookIndexActivity.this,
									 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
								}
							}

						} else { // Not a notebook.

							Snack.makeText(NotebookIndexActivity.this,
							 R.string.general_notebook_link_invalid_toast, Snack.Type.Error).show();
						}
					}

				} else if (linkURIString.startsWith("mailto:")) {

					// ACTION_SENDTO with the mailto URI lets a mail app open a message addressed
					// as given.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(linkURIString));

					if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {

						try {
							startActivity(Intent.createChooser(intent,
							 getString(R.string.general_send_email_title)));

						} catch (ActivityNotFoundException e) {

							Snack.makeText(NotebookIndexActivity.this,
							 R.string.general_send_email_abort_toast, Snack.Type.Error).show();

						} catch (Exception e) {

							Snack.makeText(NotebookIndexActivity.this,
							 R.string.general_send_email_abort_toast, Snack.Type.Error).show();

						} catch (Error e) {

							Snack.makeText(NotebookIndexActivity.this,
							 R.string.general_send_email_abort_toast, Snack.Type.Error).show();
						}

					} else // No suitable app exists.
						Snack.makeText(NotebookIndexActivity.this,
						 R.string.general_send_email_abort_toast, Snack.Type.Error).show();
				}

			} else {

				// Non-URI links: the kind prefix, if any, is dropped and the rest is either a page
				// number or a parenthesised list.
				if (firstSlashIndex != -1)
					urlString = urlString.substring(firstSlashIndex+1);

				// Anything not wrapped in parentheses, including an empty string, is a page link
				// to this notebook; e.g. 12 opens page 12, while an empty target reopens the
				// notebook at its stored focus.
				if ((urlString.isEmpty()) || (!urlString.startsWith("(")) || (!urlString.endsWith(")"))) {

						// Link to a page of this notebook.

					if ( ! urlString.isEmpty()) {
						// The page is passed by saving it as the notebook's focus with zero
						// offset; unlike the lecturenotes links, no offset keys are written to the
						// preferences here.
						int pageNumber = Integer.parseInt(urlString);
						Notebook notebook = new Notebook(NotebookIndexActivity.this, path, name);
						notebook.setPageInFocus(pageNumber);
						notebook.setOffset(0.0f, 0.0f);
						notebook.writeXMLFile();
					}

					getSharedPreferences(appName, MODE_PRIVATE).edit().
					 putString("NotebookContent:path", path).
					 putString("NotebookContent:name", name).
					 putBoolean("NotebookContent:tunnel", true).
					 putBoolean("NotebookContent:tunnelPresentation", false).commit();

					Intent openNotebookIntent = new Intent(NotebookIndexActivity.this, NotebooksBoardActivity.class);
					// Adding SINGLE_TOP to CLEAR_TOP lets an existing instance receive the intent
					// in onNewIntent instead of being recreated.
					openNotebookIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					 Intent.FLAG_ACTIVITY_SINGLE_TOP);

					try {

						startActivity(openNotebookIntent);

					} catch (Exception e) {

						Snack.makeText(NotebookIndexActivity.this,
						 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

					} catch (Error e) {

						Snack.makeText(NotebookIndexActivity.this,
						 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
					}

				} else {

						// Collect the space-terminated page numbers following the opening parenthesis.

					HashSet<String> taggedPageNumbersStringSet = new HashSet<String>();
					// Scans from index 1, just past the opening parenthesis, taking each run of
					// text up to a space; text after the last space is not taken. E.g. (3 7 12 )
					// gives the set 3, 7 and 12, and a repeated number is kept once.
					int startIndex = 1;
					int spaceIndex = urlString.indexOf(" ", startIndex);
					while (spaceIndex != -1) {
						taggedPageNumbersStringSet.add(urlString.substring(startIndex, spaceIndex));
						startIndex = spaceIndex + 1;
						spaceIndex = urlString.indexOf(" ", startIndex);
					}

					// The overview screen receives the tagged pages through preferences together
					// with this notebook's folder and name.
					getSharedPreferences(appName, MODE_PRIVATE).edit().
					 putString("NotebookOverview:path", path).
					 putString("NotebookOverview:name", name).
					 putStringSet("NotebookOverview:taggedPageSet", taggedPageNumbersStringSet).
					 putBoolean("NotebookOverview:tunnel", true).commit();

					Intent notebookIntent = new Intent(NotebookIndexActivity.this, NotebooksBoardActivity.class);
					notebookIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

					try {

						startActivity(notebookIntent);

					} catch (Exception e) {

						Snack.makeText(NotebookIndexActivity.this,
						 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

					} catch (Error e) {

						Snack.makeText(NotebookIndexActivity.this,
						 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
					}
				}
			}

			// True for every link, including targets that are not handled, so the WebView never
			// loads a URL itself.
			return true;
		}
	}

	/**
	 * Dismisses popups other than the launcher window and records this notebook's full path under
	 * NotebooksBoard:justClosed unless the activity ended early.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// The launcher window is left open; its own dismiss listener clears both fields when it
		// closes.
		if ((popupWindowShown != null) && (popupWindowShown != launcherPopupWindow)) {
			try {
				popupWindowShown.dismiss();
			} catch (Exception e) {
			} catch (Error e) {
			}
			popupWindowShown = null;
		}

		if (writeSettingsOnPause) {
			// Same folder/name form as the title, or just the name for an empty folder, but
			// regardless of the hide-folder-path setting.
			getSharedPreferences(appName, MODE_PRIVATE).edit().
			 putString("NotebooksBoard:justClosed", (path.isEmpty()) ? name : path + File.separator + name).
			 commit();
		}
	}

	/**
	 * Called for configuration changes the activity handles itself; it rebuilds the search bar
	 * when its width category changes and reopens a shown popup menu.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (webView == null) // onCreate() may have finished early.
			return;

		if ((Build.VERSION.SDK_INT >= 13) && searchCustomMenuItemsSet) {

				// Rebuild the search dialog if the search box width category changes with the new configuration.

			SearchMenuWidth currentSearchMenuWidth = getSearchMenuWidth(-1);
			SearchMenuWidth newSearchMenuWidth = getSearchMenuWidth(newConfig.screenWidthDp);

			if (newSearchMenuWidth != currentSearchMenuWidth) {

				// Rebuilding replaces searchTextItem, so text and selection are saved first and
				// put back afterwards; setting the text fires the watcher, which runs the search
				// again on the new bar.
				webView.clearMatches();

				String searchString = searchTextItem.getText().toString();
				// min and max order the bounds, since the selection start may lie after its end
				// when selecting backwards.
				int searchSelectionStart = Math.min(searchTextItem.getSelectionStart(), searchTextItem.getSelectionEnd());
				int searchSelectionEnd = Math.max(searchTextItem.getSelectionStart(), searchTextItem.getSelectionEnd());

				showSearchDialog(newSearchMenuWidth);

				searchTextItem.setText(searchString);
				searchTextItem.setSelection(searchSelectionStart, searchSelectionEnd);
			}
		}

		// A shown popup menu is dismissed and opened again to place it for the new layout; dismiss
		// fires its listener, which nulls popupMenuShown, so the field is set again before show.
		PopupMenu popupMenu = popupMenuShown;
		if (popupMenu != null) {
			try {
				popupMenu.dismiss();
				popupMenuShown = popupMenu;
				popupMenu.show();
			} catch (Exception ee) {
				popupMenuShown = null;
			} catch (Error ee) {
				popupMenuShown = null;
			}
		}
	}

	/**
	 * Reapplies preferences that may have changed elsewhere, rereads path and name, refreshes
	 * title and icon, and starts a rebuild of the index only when needed.
	 */
	@Override
	public void onResume() {
		super.onResume();

		dialogSize = LectureNotesPrefs.getDialogSize(this);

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

				break;
		}

		// Reread on each resume, so a notebook stored under PATH and NAME since the last resume is
		// picked up.
		path = getSharedPreferences(appName, MODE_PRIVATE).getString(PATH, path);
		name = getSharedPreferences(appName, MODE_PRIVATE).getString(NAME, name);

		// Starts from initialTitle rather than getTitle, because the current title already carries
		// the quoted notebook name.
		String title = initialTitle;

		if (LectureNotesPrefs.getHideAppName(this))
			title = title.replace(appNameToHide, "");
		else
			title = title.replace(appName, appName + " (Trial Version)");

		setTitle(title + getString(R.string.general_leftquote) +
		 ((LectureNotesPrefs.getHideFolderPath(this) || path.isEmpty()) ? name : path + File.separator + name) +
		 getString(R.string.general_rightquote));

		// Called after path and name are reread, since the icon shows that notebook's cover.
		setAppIcon();

		if (LectureNotesPrefs.getKeepScreenOn(this))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (LectureNotesPrefs.getKeepScreenUnlocked(this))
			if (Build.VERSION.SDK_INT >= 27)
				setShowWhenLocked(true);
			else
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				 WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		if (Build.VERSION.SDK_INT >= 14)
			getActionBar().setHomeButtonEnabled(true);

		chromebookDevice = getSharedPreferences(appName, MODE_PRIVATE).
		 getBoolean("LectureNotes:chromebookDevice", false);

		// From API 24 a replay extension must also handle content URIs before its menu entry is
		// offered.
		displayNotebookReplayItem = (Build.VERSION.SDK_INT >= 24) ?
		 (Extensions.LectureRecordings.isAvailable(this) &&
		 Extensions.LectureRecordings.canHandleContentUri(this)) :
		 (Extensions.LectureRecordings.isAvailable(this));

		displayNotebookVideoReplayItem = (Build.VERSION.SDK_INT >= 24) ?
		 (Extensions.LectureVideos.isAvailable(this) &&
		 Extensions.LectureVideos.canHandleContentUri(this)) :
		 (Extensions.LectureVideos.isAvailable(this));

		// Rebuilds when no page exists or any of the four settings changed; on the first resume
		// the old snapshot is empty and the field is null, so a build always starts.
		String notebookIndexOptionsOLD = notebookIndexOptions;

		notebookIndexOptions = LectureNotesPrefs.getDialogSize(this) + File.separator +
		 LectureNotesPrefs.getNotebookIndexZoom(this) + File.separator +
		 LectureNotesPrefs.getNotebookIndexIncludeToc(this) + File.separator +
		 LectureNotesPrefs.getNotebookIndexIndexBeforeToc(this);

		if (notebookIndexString == null || ! notebookIndexOptionsOLD.equals(notebookIndexOptions)) {

			// Effective zoom is the preference times the dialog size fraction, at least 0.5;
			// values within 2% of 1 pass 0, which leaves default scaling, and others become a
			// percentage times density, e.g. zoom 1.5 at density 2 gives 300.
			float notebookIndexZoom = LectureNotesPrefs.getNotebookIndexZoom(this);
			notebookIndexZoom *= LectureNotes.dialogSizeFraction[dialogSize];
			notebookIndexZoom = Math.max(notebookIndexZoom, 0.5f);

			webView.setInitialScale((notebookIndexZoom > 0.98f) && (notebookIndexZoom < 1.02f) ? 0 :
			 (int)(100*notebookIndexZoom*screenDensityScale));

			(new CreateIndex()).execute();
		}
	}

	/**
	 * Unknown asks showSearchDialog to measure; Wide selects the full search bar layouts, Small
	 * the scrolling ones.
	 */
	private enum SearchMenuWidth {Unknown, Small, Wide};

	/**
	 * Returns Wide when the width minus 440 dp is at least 100 dp, so from 540 dp. A positive
	 * argument is taken as the width in dp; otherwise the WebView's pixel width is divided by the
	 * density, e.g. 1200 pixels at density 2 is 600 dp and gives Wide.
	 */
	private SearchMenuWidth getSearchMenuWidth(int screenWidthDp) {

		SearchMenuWidth size;

		if (screenWidthDp > 0) {
			size = ((screenWidthDp - 440.0f) >= 100.0f) ?
			 SearchMenuWidth.Wide : SearchMenuWidth.Small;
		} else {
			size = ((webView.getWidth()/screenDensityScale - 440.0f) >= 100.0f) ?
			 SearchMenuWidth.Wide : SearchMenuWidth.Small;
		}

		return size;
	}

	/**
	 * Puts a search bar into the action bar as a custom view and connects its text field and three
	 * buttons to the WebView's find functions. It may run again to rebuild at a new width; each
	 * call inflates a fresh view and replaces the item fields. Button tooltips come from content
	 * descriptions: native tooltips on API 26 and up, long-press snacks below that, and delayed
	 * hover snacks for mouse users on Chromebooks.
	 */
	private void showSearchDialog(SearchMenuWidth searchMenuWidth) {

		final TextWatcher searchCursorWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				// Spans are stripped from the edited text before it is used; every edit searches
				// for the whole current pattern, and the listener set in onCreate updates the
				// count label.
				EditableTools.removeSpans(s);

				String pattern = s.toString();

				if (webView != null)
					webView.findAllAsync(pattern);

				// Focus goes back to the text field after each search so typing can continue.
				searchTextItem.requestFocus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};

		final View.OnClickListener searchOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				int viewID = view.getId();

				switch (viewID) {
					case R.id.webviewsearch_backward:

						if (webView != null)
							webView.findNext(false);

						searchTextItem.requestFocus();

						break;
					case R.id.webviewsearch_done:

						hideSearchDialog();

						break;
					case R.id.webviewsearch_forward:

						if (webView != null)
							webView.findNext(true);

						searchTextItem.requestFocus();

						break;
				}
			}
		};

		// Null from API 26, where native tooltips replace the long-press snack.
		final View.OnLongClickListener searchOnLongClickListener = (Build.VERSION.SDK_INT >= 26) ? null :
		 new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {

				int[] screenOffset = { 0, 0 };
				view.getLocationOnScreen(screenOffset);

				// The snack goes just below the view. On API 24 and up the real display width is
				// used: on Chromebooks X is relative to the screen centre, otherwise it is counted
				// from the right edge to the view's centre, e.g. display 1080, view 100 wide at x
				// 900 gives 1080 - 50 - 900 = 130.
				int gravity = Gravity.RIGHT;
				int snackOffsetX;
				if (Build.VERSION.SDK_INT >= 24) {
					DisplayMetrics displayMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
					if (chromebookDevice) {
						snackOffsetX = screenOffset[0] + (view.getWidth() - displayMetrics.widthPixels)/2;
						gravity = Gravity.CENTER_HORIZONTAL;
					} else {
						snackOffsetX = displayMetrics.widthPixels - view.getWidth()/2 - screenOffset[0];
						gravity = Gravity.RIGHT;
					}
				} else
					snackOffsetX = getResources().getDisplayMetrics().widthPixels - view.getWidth()/2 - screenOffset[0];

				// Y is the view's bottom minus LectureNotes.getSnackVerticalOffset, and the shown
				// snack is passed to updateSnackVerticalOffset with that same Y.
				int snackOffsetY = screenOffset[1] + view.getHeight() -
				 LectureNotes.getSnackVerticalOffset(NotebookIndexActivity.this);

				Snack searchViewContentDescriptionSnack;
				searchViewContentDescriptionSnack =
				 Snack.makeText(NotebookIndexActivity.this, view.getContentDescription(), Snack.Type.Custom);
				searchViewContentDescriptionSnack.setGravity(Gravity.TOP | gravity, snackOffsetX, snackOffsetY);
				searchViewContentDescriptionSnack.show();
				LectureNotes.updateSnackVerticalOffset(NotebookIndexActivity.this,
				 searchViewContentDescriptionSnack, snackOffsetY);

   				return true;
			}
		};

		// Installed only below API 26 and only on Chromebooks, where mouse hover should show the
		// tooltip.
		final View.OnHoverListener searchOnHoverListener = ((Build.VERSION.SDK_INT >= 26) || !chromebookDevice) ? null :
		 new View.OnHoverListener() {

			// Counts mouse enter and exit events so a delayed show runs only if nothing happened
			// during its 500 ms wait; entering raises it twice, say to 2, and records 2, and
			// leaving before the wait ends makes it 3, so the pending show is dropped.
			long snackCounter = 0;

			@Override
			public boolean onHover(View view, MotionEvent motionEvent) {

				if (((motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) ||
				 (motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT)) &&
				 (motionEvent.getSource() == InputDevice.SOURCE_MOUSE)) {
					snackCounter++;
					// Any custom snack already shown is cancelled on both entering and leaving.
					Snack.cancel(Snack.Type.Custom);
				}

				if ((motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) &&
				 (motionEvent.getSource() == InputDevice.SOURCE_MOUSE)) {

					int[] screenOffset = { 0, 0 };
					view.getLocationOnScreen(screenOffset);

					int gravity = Gravity.RIGHT;
					int snackOffsetX;
					if (Build.VERSION.SDK_INT >= 24) {
						DisplayMetrics displayMetrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
						if (chromebookDevice) {
							snackOffsetX = screenOffset[0] + (view.getWidth() - displayMetrics.widthPixels)/2;
							gravity = Gravity.CENTER_HORIZONTAL;
						} else {
							snackOffsetX = displayMetrics.widthPixels - view.getWidth()/2 - screenOffset[0];
							gravity = Gravity.RIGHT;
						}
					} else
						snackOffsetX = getResources().getDisplayMetrics().widthPixels - view.getWidth()/2 - screenOffset[0];

					int snackOffsetY = screenOffset[1] + view.getHeight() -
					 LectureNotes.getSnackVerticalOffset(NotebookIndexActivity.this);

					snackCounter++;

					final Snack searchViewContentDescriptionSnack;
					searchViewContentDescriptionSnack =
					 Snack.makeText(NotebookIndexActivity.this, view.getContentDescription(), Snack.Type.Custom);
					searchViewContentDescriptionSnack.setGravity(Gravity.TOP | gravity, snackOffsetX, snackOffsetY);

					final long actionSnackCounter = snackCounter;
					final int actionSnackOffsetY = snackOffsetY;

					view.postDelayed(new Runnable() {
						final Snack actionSnack = searchViewContentDescriptionSnack;
						final long actionSnackCounterFinal = actionSnackCounter;
						@Override
						public void run() {
							if ((actionSnackCounterFinal == snackCounter) && (actionSnack != null)) {
								actionSnack.show();
								LectureNotes.updateSnackVerticalOffset(NotebookIndexActivity.this, actionSnack, actionSnackOffsetY);
							}
						}
					}, 500);
				}

   				return true;
			}
		};

		// If setup fails the activity finishes and returns, so the dark-theme block below and the
		// flag are reached only with the search views set.
		try { // These calls might produce errors.

			ActionBar actionBar = getActionBar();

			// Unknown is resolved by measuring the WebView now.
			if (searchMenuWidth == SearchMenuWidth.Unknown)
				searchMenuWidth = getSearchMenuWidth(-1);

			if (searchMenuWidth == SearchMenuWidth.Wide) {

				// Each width category has a layout for API 19 and up, for 14 to 18, and for lower
				// versions.
				if (Build.VERSION.SDK_INT >= 19)

					actionBar.setCustomView(R.layout.webviewsearchmenu_layout);

				else if (Build.VERSION.SDK_INT >= 14)

					actionBar.setCustomView(R.layout.webviewsearchmenu_icsjblayout);

				else // (Build.VERSION.SDK_INT < 14)

					actionBar.setCustomView(R.layout.webviewsearchmenu_hclayout);

			} else { // (searchMenuWidth == SearchMenuWidth.Small)

				if (Build.VERSION.SDK_INT >= 19)

					actionBar.setCustomView(R.layout.webviewsearchmenu_scrolllayout);

				else if (Build.VERSION.SDK_INT >= 14)

					actionBar.setCustomView(R.layout.webviewsearchmenu_icsjbscrolllayout);

				else // (Build.VERSION.SDK_INT < 14)

					actionBar.setCustomView(R.layout.webviewsearchmenu_hcscrolllayout);
			}

			actionBar.setDisplayShowCustomEnabled(true);

			// Views are looked up in the custom view just set, so the item fields always point at
			// the bar now visible.
			View searchBar = actionBar.getCustomView();

			searchDoneItem = (TextView)searchBar.findViewById(R.id.webviewsearch_done);
			searchDoneItem.setOnClickListener(searchOnClickListener);
			if (Build.VERSION.SDK_INT >= 14) {
				if (Build.VERSION.SDK_INT >= 26)
					searchDoneItem.setTooltipText(searchDoneItem.getContentDescription());
				else if (searchOnLongClickListener != null)
					searchDoneItem.setOnLongClickListener(searchOnLongClickListener);
			}
			if (searchOnHoverListener != null)
					searchDoneItem.setOnHoverListener(searchOnHoverListener);

			searchTextItem = (EditText)searchBar.findViewById(R.id.webviewsearch_text);
			searchTextItem.addTextChangedListener(searchCursorWatcher);

			searchResultItem = (TextView)searchBar.findViewById(R.id.webviewsearch_result);
			// Starts at 0 of 0 until the first find result arrives.
			searchResultItem.setText(getString(R.string.general_search_result_label, 0, 0));

			searchBackwardItem = (ImageView)searchBar.findViewById(R.id.webviewsearch_backward);
			searchBackwardItem.setOnClickListener(searchOnClickListener);
			if (Build.VERSION.SDK_INT >= 14) {
				if (Build.VERSION.SDK_INT >= 26)
					searchBackwardItem.setTooltipText(searchBackwardItem.getContentDescription());
				else if (searchOnLongClickListener != null)
					searchBackwardItem.setOnLongClickListener(searchOnLongClickListener);
			}
			if (searchOnHoverListener != null)
					searchBackwardItem.setOnHoverListener(searchOnHoverListener);

			searchForwardItem = (ImageView)searchBar.findViewById(R.id.webviewsearch_forward);
			searchForwardItem.setOnClickListener(searchOnClickListener);
			if (Build.VERSION.SDK_INT >= 14) {
				if (Build.VERSION.SDK_INT >= 26)
					searchForwardItem.setTooltipText(searchForwardItem.getContentDescription());
				else if (searchOnLongClickListener != null)
					searchForwardItem.setOnLongClickListener(searchOnLongClickListener);
			}
			if (searchOnHoverListener != null)
					searchForwardItem.setOnHoverListener(searchOnHoverListener);

		} catch (InflateException e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception ee) { // This may also fail.
			} catch (Error ee) {
			}
			finish();
			return;
		} catch (Exception e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception ee) { // This may also fail.
			} catch (Error ee) {
			}
			finish();
			return;
		} catch (Error e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception ee) { // This may also fail.
			} catch (Error ee) {
			}
			finish();
			return;
		}

		// Dark-theme icons for the three controls; below API 14 the search-specific drawables are
		// used.
		if (useDarkTheme) {

			if (Build.VERSION.SDK_INT >= 14) {

				searchDoneItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this,
				 R.drawable.ic_menu_tagger_dark), null, null, null);

				searchBackwardItem.setImageResource(R.drawable.ic_menu_backward_dark);

				searchForwardItem.setImageResource(R.drawable.ic_menu_forward_dark);

			} else { // (Build.VERSION.SDK_INT < 14)

				searchDoneItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this,
				 R.drawable.ic_menu_search_tagger_dark), null, null, null);

				searchBackwardItem.setImageResource(R.drawable.ic_menu_search_backward_dark);

				searchForwardItem.setImageResource(R.drawable.ic_menu_search_forward_dark);
			}
		}

		// Set last, after the views are in place; the failure paths above return before reaching
		// it.
		searchCustomMenuItemsSet = true;
	}

	/**
	 * Undoes showSearchDialog: hides the custom bar, clears highlighted matches and hides the soft
	 * keyboard; with the flag off, onConfigurationChanged no longer rebuilds the bar.
	 */
	private void hideSearchDialog() {

		searchCustomMenuItemsSet = false;

		getActionBar().setDisplayShowCustomEnabled(false);

		if (webView != null)
			webView.clearMatches();

		Communication.hideSoftKeyboard(NotebookIndexActivity.this);
	}

	/**
	 * Handles action bar items only once a page or the placeholder has been loaded; while
	 * notebookIndexString is null, e.g. after a failed build, it returns false and does nothing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if ((notebookIndexString == null) || (webView == null))
			return false;

		switch (item.getItemId()) {
			case android.R.id.home:

				Communication.hideSoftKeyboard(this);

				// With the app popup menu enabled, the home item opens a navigation menu;
				// otherwise it only shows a snack saying no function is assigned.
				if (LectureNotesPrefs.getUseAppPopupMenu(this)) {

					// If the home view is not found, a detached view stands in as anchor: its
					// width is the stored offsetX plus 1 and its height the stored offsetY, or 1
					// by the action bar height when no offsets are stored.
					View anchor = findViewById(android.R.id.home);

					if (anchor == null) {

						int anchorHeight = getActionBar().getHeight();

						int screenOffsetX = getSharedPreferences(appName, MODE_PRIVATE).getInt("NotebookContent:screenOffsetX", -1);
						int screenOffsetY = getSharedPreferences(appName, MODE_PRIVATE).getInt("NotebookContent:screenOffsetY", -1);

						anchor = new View(this);
						anchor.layout(0, 0, (screenOffsetX == -1) ? 1 : screenOffsetX + 1,
						 (screenOffsetY == -1) ? anchorHeight : screenOffsetY);
					}

					// Menu building and showing share one try block, so any failure leaves the
					// screen without a menu rather than ending the activity.
					try {

					PopupMenu popupMenu = new PopupMenu(this, anchor);
					Menu localMenu = popupMenu.getMenu();

					popupMenu.getMenuInflater().inflate(R.menu.notebookindex_apppopupmenu, localMenu);

					// Replay entries are hidden and disabled when onResume found no usable
					// extension.
					MenuItem replayItem = localMenu.findItem(R.id.notebookindex_apppopup_notebookreplay);
					if ( ! displayNotebookReplayItem)
						replayItem.setVisible(false).setEnabled(false);

					MenuItem videoReplayItem = localMenu.findItem(R.id.notebookindex_apppopup_notebookvideoreplay);
					if ( ! displayNotebookVideoReplayItem)
						videoReplayItem.setVisible(false).setEnabled(false);

					PopupMenu.OnMenuItemClickListener popupMenuItemClickListener =
					 new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {

							// Cleared first, since choosing an item closes the menu.
							popupMenuShown = null;

							if ((notebookIndexString == null) || (webView == null))
								return false;

							// This local shadows the field, so the notebook's own folder is
							// reached as NotebookIndexActivity.this.path; the local holds a
							// recently opened notebook path.
							String path;

							switch (item.getItemId()) {
								case R.id.notebookindex_apppopup_back:

									finish();

									break;
								// Opens this notebook's pages, with the image and PDF import flags
								// cleared.
								case R.id.notebookindex_apppopup_notebookcontent:

									getSharedPreferences(appName, MODE_PRIVATE).edit().
									 putString("NotebookContent:path", NotebookIndexActivity.this.path).
									 putString("NotebookContent:name", NotebookIndexActivity.this.name).
									 putBoolean("NotebookContent:tunnel", true).
									 putBoolean("NotebookContent:tunnelPresentation", false).
									 putBoolean("NotebookContent:imageImport", false).
									 putBoolean("NotebookContent:PDFImport", false).commit();

									Intent intent = new Intent(NotebookIndexActivity.this, NotebooksBoardActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
									 Intent.FLAG_ACTIVITY_SINGLE_TOP);

									try {

										startActivity(intent);

									} catch (Exception e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

									} catch (Error e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}

									break;
								// Opens this notebook's overview with an empty tagged page set and
								// PDF import off.
								case R.id.notebookindex_apppopup_notebookoverview:

									getSharedPreferences(appName, MODE_PRIVATE).edit().
									 putString("NotebookOverview:path", NotebookIndexActivity.this.path).
									 putString("NotebookOverview:name", NotebookIndexActivity.this.name).
									 putStringSet("NotebookOverview:taggedPageSet", new HashSet<String>()).
									 putBoolean("NotebookOverview:tunnel", true).
									 putBoolean("NotebookOverview:PDFImport", false).commit();

									Intent intent2 = new Intent(NotebookIndexActivity.this, NotebooksBoardActivity.class);
									intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
									 Intent.FLAG_ACTIVITY_SINGLE_TOP);

									try {

										startActivity(intent2);

									} catch (Exception e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

									} catch (Error e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}

									break;
								// Replay of this notebook, with openNumber and openPosition of -1
								// and not paused, passed on as they stand.
								case R.id.notebookindex_apppopup_notebookreplay:

									getSharedPreferences(appName, MODE_PRIVATE).edit().
									 putString("NotebookReplay:path", NotebookIndexActivity.this.path).
									 putString("NotebookReplay:name", NotebookIndexActivity.this.name).
									 putInt("NotebookReplay:openNumber", -1).
									 putInt("NotebookReplay:openPosition", -1).
									 putBoolean("NotebookReplay:openIsPaused", false).
									 putBoolean("NotebookReplay:tunnel", true).commit();

									Intent intent3 = new Intent(NotebookIndexActivity.this, NotebooksBoardActivity.class);
									intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
									 Intent.FLAG_ACTIVITY_SINGLE_TOP);

									try {

										startActivity(intent3);

									} catch (Exception e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

									} catch (Error e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}

									break;
								// An empty board folder is stored before the notebooks board is
								// opened.
								case R.id.notebookindex_apppopup_notebooksboard:

									getSharedPreferences(appName, MODE_PRIVATE).edit().
									 putString("NotebooksBoard:folder", "").commit();

									Intent intent4 = new Intent(NotebookIndexActivity.this, NotebooksBoardActivity.class);
									intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									try {

										startActivity(intent4);

									} catch (Exception e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

									} catch (Error e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}

									break;
								case R.id.notebookindex_apppopup_notebookvideoreplay:

									getSharedPreferences(appName, MODE_PRIVATE).edit().
									 putString("NotebookVideoReplay:path", NotebookIndexActivity.this.path).
									 putString("NotebookVideoReplay:name", NotebookIndexActivity.this.name).
									 putInt("NotebookVideoReplay:openNumber", -1).
									 putInt("NotebookVideoReplay:openPosition", -1).
									 putBoolean("NotebookVideoReplay:openIsPaused", false).
									 putBoolean("NotebookVideoReplay:tunnel", true).commit();

									Intent intent6 = new Intent(NotebookIndexActivity.this, NotebooksBoardActivity.class);
									intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
									 Intent.FLAG_ACTIVITY_SINGLE_TOP);

									try {

										startActivity(intent6);

									} catch (Exception e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

									} catch (Error e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}

									break;
								// Opens the notebooks board with its stored folder left unchanged.
								case R.id.notebookindex_apppopup_folder:

									Intent intent5 = new Intent(NotebookIndexActivity.this, NotebooksBoardActivity.class);
									intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									try {

										startActivity(intent5);

									} catch (Exception e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

									} catch (Error e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}

									break;
								// Moves the board folder up one or two levels; e.g. a/b/c becomes
								// a/b for folder1 and a for folder2, and a level without a slash
								// yields the empty folder.
								case R.id.notebookindex_apppopup_folder1:
								case R.id.notebookindex_apppopup_folder2:
									String currentFolder = getSharedPreferences(appName, MODE_PRIVATE).
									 getString("NotebooksBoard:folder", "");
									int lastSlashIndex = currentFolder.lastIndexOf(File.separator);
									String currentFolder1 = (lastSlashIndex == -1) ? "" :
									 currentFolder.substring(0, lastSlashIndex);
									if (item.getItemId() == R.id.notebookindex_apppopup_folder1) {
										getSharedPreferences(appName, MODE_PRIVATE).edit().
										 putString("NotebooksBoard:folder", currentFolder1).commit();
									} else {
										lastSlashIndex = currentFolder1.lastIndexOf(File.separator);
										String currentFolder2 = (lastSlashIndex == -1) ? "" :
										 currentFolder1.substring(0, lastSlashIndex);
										getSharedPreferences(appName, MODE_PRIVATE).edit().
										 putString("NotebooksBoard:folder", currentFolder2).commit();
									}

									Intent intent7 = new Intent(NotebookIndexActivity.this, NotebooksBoardActivity.class);
									intent7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									try {

										startActivity(intent7);

									} catch (Exception e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

									} catch (Error e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}

									break;
								case R.id.notebookindex_apppopup_path:

									getSharedPreferences(appName, MODE_PRIVATE).edit().
									 putString("NotebooksBoard:folder", NotebookIndexActivity.this.path).commit();

									Intent intent8 = new Intent(NotebookIndexActivity.this, NotebooksBoardActivity.class);
									intent8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									try {

										startActivity(intent8);

									} catch (Exception e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

									} catch (Error e) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}

									break;
								case R.id.notebookindex_apppopup_notebook1:
								case R.id.notebookindex_apppopup_notebook2:
								case R.id.notebookindex_apppopup_notebook3:
								case R.id.notebookindex_apppopup_notebook4:
								case R.id.notebookindex_apppopup_notebook5:
								case R.id.notebookindex_apppopup_notebook6:
									// Each recent entry is a full notebook path, split at its last
									// slash into folder and name; e.g. Physics/Week1 stores PATH
									// Physics and NAME Week1, and a path without a slash gets an
									// empty folder.
									path = null;
									switch (item.getItemId()) {
										case R.id.notebookindex_apppopup_notebook1:
											path = getSharedPreferences(appName, MODE_PRIVATE).
											 getString("NotebooksBoard:openedRecently1", "");
											break;
										case R.id.notebookindex_apppopup_notebook2:
											path = getSharedPreferences(appName, MODE_PRIVATE).
											 getString("NotebooksBoard:openedRecently2", "");
											break;
										case R.id.notebookindex_apppopup_notebook3:
											path = getSharedPreferences(appName, MODE_PRIVATE).
											 getString("NotebooksBoard:openedRecently3", "");
											break;
										case R.id.notebookindex_apppopup_notebook4:
											path = getSharedPreferences(appName, MODE_PRIVATE).
											 getString("NotebooksBoard:openedRecently4", "");
											break;
										case R.id.notebookindex_apppopup_notebook5:
											path = getSharedPreferences(appName, MODE_PRIVATE).
											 getString("NotebooksBoard:openedRecently5", "");
											break;
										case R.id.notebookindex_apppopup_notebook6:
											path = getSharedPreferences(appName, MODE_PRIVATE).
											 getString("NotebooksBoard:openedRecently6", "");
											break;
									}

									// An empty slot or a path that is no longer a notebook shows
									// an error instead of opening anything.
									if ((path == null) || path.isEmpty() ||
									 ( ! Notebook.isNotebook(NotebookIndexActivity.this, path))) {

										Snack.makeText(NotebookIndexActivity.this,
										 R.string.general_cannot_open_notebook_toast, Snack.Type.Error).show();

									} else {

										lastSlashIndex = path.lastIndexOf(File.separator);
										String path0 = (lastSlashIndex == -1) ? "" :
										 path.substring(0, lastSlashIndex);
										String name0 = (lastSlashIndex == -1) ? path : path.substring(lastSlashIndex+1);

										getSharedPreferences(appName, MODE_PRIVATE).edit().
										 putString(PATH, path0).
										 putString(NAME, name0).
										 putBoolean(TUNNEL, true).commit();

										Intent intent11 = new Intent(NotebookIndexActivity.this, NotebooksBoardActivity.class);
										intent11.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

										try {

											startActivity(intent11);

										} catch (Exception e) {

											Snack.makeText(NotebookIndexActivity.this,
											 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

										} catch (Error e) {

											Snack.makeText(NotebookIndexActivity.this,
											 R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
										}
									}

									break;
							}

							return true;
						}
					};
					popupMenu.setOnMenuItemClickListener(popupMenuItemClickListener);

					// Called before the openedRecently keys are read below.
					NotebooksBoardActivity.updateOpenedRecently(this);

					// From API 26 each item's full path is collected with a zero-width space after
					// every slash, giving break points for wrapping, and passed to
					// PopupWindowTools; on older versions the map stays null and the plain
					// PopupMenu is shown.
					HashMap<Integer, String> itemStringHashMap = (Build.VERSION.SDK_INT >= 26) ?
					 (new HashMap<Integer, String>()) : null;

					String folderA = getSharedPreferences(appName, MODE_PRIVATE).getString("NotebooksBoard:folder", "");
					int lastSlashIndex;
					// Folder entries show the last part of the board folder and of its two
					// parents; levels that do not exist are hidden, and all three are hidden for
					// an empty folder. Names over 34 characters are cut to 32 plus an ellipsis.
					if ( ! folderA.isEmpty()) {
						if (itemStringHashMap != null)
							itemStringHashMap.put(R.id.notebookindex_apppopup_folder,
							 folderA.replaceAll(File.separator, File.separator+"\u200B"));
						lastSlashIndex = folderA.lastIndexOf(File.separator);
						String folderName = (lastSlashIndex == -1) ? folderA : folderA.substring(lastSlashIndex+1);
						if (folderName.length() > 34)
							folderName = folderName.substring(0, 32) + '\u2026';
						localMenu.findItem(R.id.notebookindex_apppopup_folder).
						 setTitle(getString(R.string.general_apppopup_folder_label, folderName));
						if (lastSlashIndex != -1) {
							String folderB = folderA.substring(0, lastSlashIndex);
							if (itemStringHashMap != null)
								itemStringHashMap.put(R.id.notebookindex_apppopup_folder1,
								 folderB.replaceAll(File.separator, File.separator+"\u200B"));
							int lastSlashIndexB = folderB.lastIndexOf(File.separator);
							String folderBName = (lastSlashIndexB == -1) ? folderB : folderB.substring(lastSlashIndexB+1);
							if (folderBName.length() > 34)
								folderBName = folderBName.substring(0, 32) + '\u2026';
							localMenu.findItem(R.id.notebookindex_apppopup_folder1).
							 setTitle(getString(R.string.general_apppopup_folder_label, folderBName));
							if (lastSlashIndexB != -1) {
								String folderC = folderB.substring(0, lastSlashIndexB);
								if (itemStringHashMap != null)
									itemStringHashMap.put(R.id.notebookindex_apppopup_folder2,
									 folderC.replaceAll(File.separator, File.separator+"\u200B"));
								lastSlashIndex = folderC.lastIndexOf(File.separator);
								folderC = (lastSlashIndex == -1) ? folderC : folderC.substring(lastSlashIndex+1);
								if (folderC.length() > 34)
									folderC = folderC.substring(0, 32) + '\u2026';
								localMenu.findItem(R.id.notebookindex_apppopup_folder2).
								 setTitle(getString(R.string.general_apppopup_folder_label, folderC));
							} else {
								localMenu.findItem(R.id.notebookindex_apppopup_folder2).
								 setVisible(false).setEnabled(false);
							}
						} else {
							localMenu.findItem(R.id.notebookindex_apppopup_folder1).
							 setVisible(false).setEnabled(false);
							localMenu.findItem(R.id.notebookindex_apppopup_folder2).
							 setVisible(false).setEnabled(false);
						}
					} else {
						localMenu.findItem(R.id.notebookindex_apppopup_folder).
						 setVisible(false).setEnabled(false);
						localMenu.findItem(R.id.notebookindex_apppopup_folder1).
						 setVisible(false).setEnabled(false);
						localMenu.findItem(R.id.notebookindex_apppopup_folder2).
						 setVisible(false).setEnabled(false);
					}

					// The notebook's own folder is offered only when it is not empty and differs
					// from the board folder.
					if (path.isEmpty() || path.equals(folderA))
						localMenu.findItem(R.id.notebookindex_apppopup_path).
						 setVisible(false).setEnabled(false);
					else {
						folderA = path;
						if (itemStringHashMap != null)
							itemStringHashMap.put(R.id.notebookindex_apppopup_path,
							 folderA.replaceAll(File.separator, File.separator+"\u200B"));
						lastSlashIndex = folderA.lastIndexOf(File.separator);
						folderA = (lastSlashIndex == -1) ? folderA : folderA.substring(lastSlashIndex+1);
						if (folderA.length() > 34)
							folderA = folderA.substring(0, 32) + '\u2026';
						localMenu.findItem(R.id.notebookindex_apppopup_path).
						 setTitle(getString(R.string.general_apppopup_path_label, folderA));
					}

					String recentlyOpenedNotebooks[] = { getSharedPreferences(appName, MODE_PRIVATE).getString("NotebooksBoard:openedRecently1", ""),
					 getSharedPreferences(appName, MODE_PRIVATE).getString("NotebooksBoard:openedRecently2", ""),
					 getSharedPreferences(appName, MODE_PRIVATE).getString("NotebooksBoard:openedRecently3", ""),
					 getSharedPreferences(appName, MODE_PRIVATE).getString("NotebooksBoard:openedRecently4", ""),
					 getSharedPreferences(appName, MODE_PRIVATE).getString("NotebooksBoard:openedRecently5", ""),
					 getSharedPreferences(appName, MODE_PRIVATE).getString("NotebooksBoard:openedRecently6", "") };

					int recentlyOpenedNotebookItemID[] = { R.id.notebookindex_apppopup_notebook1,
					 R.id.notebookindex_apppopup_notebook2, R.id.notebookindex_apppopup_notebook3,
					 R.id.notebookindex_apppopup_notebook4, R.id.notebookindex_apppopup_notebook5,
					 R.id.notebookindex_apppopup_notebook6 };

					boolean hideFolderPathInNavigation = LectureNotesPrefs.getHideFolderPathInNavigation(this);

					// Two loops: the first titles items until the first empty entry, the second
					// hides that item and all later ones; e.g. three recent notebooks fill items 1
					// to 3 and hide 4 to 6. Titles over 36 characters are cut to 34 plus an
					// ellipsis, after optionally dropping the folder part.
					int i = 0; while (i < 6) { 
						if (recentlyOpenedNotebooks[i].isEmpty())
							break;
						if (itemStringHashMap != null)
							itemStringHashMap.put(recentlyOpenedNotebookItemID[i], recentlyOpenedNotebooks[i].replaceAll(File.separator, File.separator+"\u200B"));
						if (hideFolderPathInNavigation) {
							lastSlashIndex = recentlyOpenedNotebooks[i].lastIndexOf(File.separator);
							recentlyOpenedNotebooks[i] = (lastSlashIndex == -1) ? recentlyOpenedNotebooks[i] : recentlyOpenedNotebooks[i].substring(lastSlashIndex+1);
						}
						if (recentlyOpenedNotebooks[i].length() > 36)
							localMenu.findItem(recentlyOpenedNotebookItemID[i]).setTitle(getString(R.string.general_apppopup_notebook_label,
							 recentlyOpenedNotebooks[i].substring(0, 34) + '\u2026'));
						else
							localMenu.findItem(recentlyOpenedNotebookItemID[i]).setTitle(getString(R.string.general_apppopup_notebook_label,
							 recentlyOpenedNotebooks[i])); i++;
					} while (i < 6) {
						localMenu.findItem(recentlyOpenedNotebookItemID[i]).setVisible(false).setEnabled(false); i++;
					}

					PopupWindow popupWindow = null;
					// The custom window is used only when the map has entries; a previous window
					// is dismissed first, and the new one becomes both the shown and the launcher
					// window, placed 8 dp up over the anchor.
					if ((itemStringHashMap != null) && (itemStringHashMap.size() > 0))
						popupWindow = PopupWindowTools.fromPopupMenu(this, popupMenu, popupMenuItemClickListener, itemStringHashMap);
					if (popupWindow != null) {
						popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								popupWindowShown = null;
								launcherPopupWindow = null;
							}});
						if (popupWindowShown != null) {
							try {
								popupWindowShown.dismiss();
							} catch (Exception ee) {
							} catch (Error ee) {
							}
							popupWindowShown = null;
						}

						launcherPopupWindow = popupWindow;
						popupWindowShown = popupWindow;
						popupWindow.showAsDropDown(anchor, 0, (int)(-8*screenDensityScale));
					} else {

						// PopupMenu dismiss listeners exist only from API 14, so only there is the
						// shown menu tracked for reopening.
						if (Build.VERSION.SDK_INT >= 14) {
							if (popupMenuShown != null) {
								try {
									popupMenuShown.dismiss();
								} catch (Exception ee) {
								} catch (Error ee) {
								}
								popupMenuShown = null;
							}
							popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
								@Override
								public void onDismiss(PopupMenu menu) {
									popupMenuShown = null;
								}});
							popupMenuShown = popupMenu;
						}
						popupMenu.show();
					}

					} catch (Exception e) {
					} catch (Error e) {
					}

				} else {

					Snack.makeText(this, R.string.general_no_function_assigned_toast).show();
				}

				return true;

			case R.id.notebookindex_find_on_page:

				// From API 16 the custom search bar is used, as setFindListener and findAllAsync
				// need API 16; older versions fall back to the WebView's own find dialog.
				if (Build.VERSION.SDK_INT >= 16)
					showSearchDialog(SearchMenuWidth.Unknown);
				else
					webView.showFindDialog((String)null, true);

				return true;

			case R.id.notebookindex_general_settings:

				// The settings screen's stored search text and selection are cleared before it is
				// opened.
				getSharedPreferences(appName, MODE_PRIVATE).edit().
				 putString("LectureNotesPrefs:searchString", "").
				 putInt("LectureNotesPrefs:searchSelectionStart", 0).
				 putInt("LectureNotesPrefs:searchSelectionEd", 0).commit();

				try {
					// The dark preferences activity is chosen to match the current theme.
					Intent preferencesIntent = new Intent(this,
					 useDarkTheme ? LectureNotesPrefsDark.class : LectureNotesPrefs.class);
					startActivity(preferencesIntent);
				} catch (Exception e) {
					Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				} catch (Error e) {
					Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}

				return true;

			case R.id.notebookindex_help:

				// Tells the help screen which topic to open.
				getSharedPreferences(appName, MODE_PRIVATE).edit().
				 putString("HelpActivity:location", "notebook_index").commit();

				try {
					Intent helpIntent = new Intent(this, HelpActivity.class);
					startActivity(helpIntent);
				} catch (Exception e) {
					Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				} catch (Error e) {
					Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}

				return true;

			case R.id.notebookindex_about:

				try {
					Intent helpIntent = new Intent(this, AboutActivity.class);
					startActivity(helpIntent);
				} catch (Exception e) {
					Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				} catch (Error e) {
					Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}

				return true;
		}

		return false;
	}

	/**
	 * An inflation failure ends the activity as a layout failure does in onCreate, clearing
	 * writeSettingsOnPause and returning false so no menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		try {
			getMenuInflater().inflate(R.menu.notebookindex_menu, menu);
		} catch (InflateException e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception ee) { // This may also fail.
			} catch (Error ee) {
			}
			writeSettingsOnPause = false;
			finish();
			return false;
		} catch (Exception e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception ee) { // This may also fail.
			} catch (Error ee) {
			}
			writeSettingsOnPause = false;
			finish();
			return false;
		} catch (Error e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception ee) { // This may also fail.
			} catch (Error ee) {
			}
			writeSettingsOnPause = false;
			finish();
			return false;
		}

		return true;
	}
}
