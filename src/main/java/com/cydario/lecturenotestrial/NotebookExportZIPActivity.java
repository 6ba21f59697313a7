/*
 * Exports one notebook's files into a ZIP archive on a background task while a spinner dialog is
 * shown. The caller's settings (folder path, notebook name, clipboard, duplicate and copy flags,
 * time stamp, page set, recordings and videos switches) are read from the app's shared
 * preferences. onCreate picks the target ZIP file and stores its absolute path back under
 * ZIP_FILE. On first resume, onResume opens the notebook, builds the dialog, allocates the copy
 * buffer and starts ExportZIP. Dismissing the dialog after success returns RESULT_OK; canceling
 * it, an error, or finishing early returns RESULT_CANCELED.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NotebookExportZIPActivity extends Activity {
	static final private String TAG = "LectureNotes";
	static final private String appName = "LectureNotes";
	/**
	 * Suffix appended to the notebook name and time stamp to form the archive filename.
	 */
	static final public String EXTENSION = ".zip";
	/**
	 * Keys from here to EXPORT_VIDEOS are read from the shared preferences file named appName;
	 * ZIP_FILE is the one key this activity writes.
	 */
	static final public String PATH = "NotebookExportZIP:path";
	static final public String NAME = "NotebookExportZIP:name";
	static final public String TIME_STAMP = "NotebookExportZIP:timeStamp";
	static final public String ZIP_FILE = "NotebookExportZIP:ZIPfile";
	static final public String CLIPBOARD = "NotebookExportZIP:clipboard";
	static final public String DUPLICATE = "NotebookExportZIP:duplicate";
	static final public String COPY = "NotebookExportZIP:copy";
	static final public String PAGE_SET = "NotebookExportZIP:pageSet";
	static final public String EXPORT_RECORDINGS = "NotebookExportZIP:exportRecordings";
	static final public String EXPORT_VIDEOS = "NotebookExportZIP:exportVideos";
	/**
	 * Clipboard exports always go to this fixed file and put their entries under
	 * clipboardDirectory instead of the notebook name.
	 */
	static final public String clipboardZIPFilename = "selection.zip";
	static final public String clipboardDirectory = "selection";
	static final public String[] blockedFilenames = { "^selection\\.zip$", };
	/**
	 * Prefix stripped from the window title when the hide-app-name preference is on.
	 */
	static final private String appNameToHide = appName + " \u2014 ";
	/**
	 * Size of the copy buffer: 1024 * 1024 = 1048576 bytes per read.
	 */
	static final private int byteArraySize = 1024 * 1024;
	static final private boolean log = false;

	/**
	 * Title as set before any changes, kept so onResume can rebuild the decorated title from
	 * scratch instead of adding a second pair of quotes.
	 */
	private String initialTitle = null;
	private boolean useDarkTheme = false;
	private String path = "";
	private String name = "Notebook";
	private String timeStamp = "";
	private File ZIPFile = null;

	private Advancement advancement = null;
	private ExportZIP exportZIP = null;
	/**
	 * Set and cleared by the background task; polled by the UI thread in onPause and the cancel
	 * listener to wait for the task to stop.
	 */
	private boolean exportZIPRunning = false;
	/**
	 * This flag and the next one are read by the dismiss listener to choose between RESULT_OK and
	 * RESULT_CANCELED.
	 */
	private boolean cancelWhileExportZIP = false;
	private boolean errorWhileExportZIP = false;

	/**
	 * These three flags pick the dialog title and message; clipboard also changes the target file
	 * and the folder name inside the archive.
	 */
	private boolean clipboard = false;
	private boolean duplicate = false;
	private boolean copy = false;

	private Notebook notebook = null;
	private int numberOfPages = 0;
	private int numberOfLayers = 0;

	/**
	 * Page numbers kept as decimal strings such as "3", matching how they are stored in
	 * preferences.
	 */
	private Set<String> pageSet = null;
	private boolean exportRecordings = false;
	private boolean exportVideos = false;

	/**
	 * Filtering and dithering smooth the bitmap downscaling in setAppIcon.
	 */
	final private Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	/**
	 * Allocated in onResume; if that allocation fails it stays null, and the task then writes
	 * nothing and returns false.
	 */
	private byte[] byteArray = null;

	/**
	 * Sets the action bar icon from the notebook's cached icon, or renders one from the cover
	 * view, shrinks it and caches it with writeIconBitmapToFile. Needs notebook already opened, so
	 * it runs from onResume after the Notebook is built. Any Exception or Error, such as an
	 * OutOfMemoryError from a bitmap allocation, falls back to the default launcher icon.
	 */
	private void setAppIcon() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Drawable defaultDrawable = LectureNotes.getDrawable(NotebookExportZIPActivity.this, R.mipmap.ic_launcher0);
			Bitmap iconBitmap;
			try {
				iconBitmap = notebook.readIconBitmapFromFile();

				if (iconBitmap == null) {
					View view = null;
					// Placeholder; each branch below sets its own height.
					int viewHeight = 200;
					boolean useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(NotebookExportZIPActivity.this);

					if (useElaborateIcons) {
						view = new BitmapCoverWithNameView(NotebookExportZIPActivity.this, 1f, 0.0f);
						((BitmapCoverWithNameView) view).setNotebook(notebook);
						((BitmapCoverWithNameView) view).doNotDrawBackground();
						// The elaborate cover is rendered at 200 x 200.
						viewHeight = 200;
					} else {
						view = new NotebookCoverView(NotebookExportZIPActivity.this);
						((NotebookCoverView) view).setNotebook(notebook);
						((NotebookCoverView) view).doNotDrawBackground();
						((NotebookCoverView) view).doNotDrawNumberOfPages();
						((NotebookCoverView) view).setTextSize(1f);
						// The plain cover is rendered at 200 x 280.
						viewHeight = 280;
					}

					int viewWidth = 200;
					int bitmapWidth = viewWidth;
					int bitmapHeight = viewHeight;

					view.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewHeight));
					// The view is never attached to a window, so it must be laid out by hand or it
					// would have no size to draw into.
					view.layout(0, 0, viewWidth, viewHeight);
					Bitmap bitmapCover = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(bitmapCover);
					view.draw(c);

					// The view is released right after drawing, because only the bitmap is needed
					// from here on.
					if (useElaborateIcons)
						((BitmapCoverWithNameView) view).destroy();
					else
						((NotebookCoverView) view).destroy();

					// The cover is shrunk in two filtered halving steps, e.g. 200 x 280 becomes
					// 100 x 140 and then 50 x 70.
					int targetWidth = viewWidth / 2;
					int targetHeight = viewHeight / 2;
					Bitmap bitmapResized16 = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
					Canvas c16 = new Canvas(bitmapResized16);
					Rect sourceRect = new Rect(0, 0, viewWidth, viewHeight);
					Rect destinyRect = new Rect(0, 0, targetWidth, targetHeight);
					c16.drawBitmap(bitmapCover, sourceRect, destinyRect, bitmapFilterDither);

					// Each intermediate bitmap is recycled as soon as the next one is drawn, so
					// its pixel memory is freed early.
					bitmapCover.recycle();

					targetWidth = viewWidth / 4;
					targetHeight = viewHeight / 4;
					Bitmap bitmapResized4 = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
					Canvas c4 = new Canvas(bitmapResized4);
					sourceRect = new Rect(0, 0, viewWidth / 2, viewHeight / 2);
					destinyRect = new Rect(0, 0, targetWidth, targetHeight);
					c4.drawBitmap(bitmapResized16, sourceRect, destinyRect, bitmapFilterDither);

					bitmapResized16.recycle();

					// the quarter-size cover is drawn unscaled into the top left of the icon
					sourceRect = new Rect(0, 0, targetWidth, targetHeight);
					// The icon takes the default drawable's intrinsic size; if that is smaller
					// than the quarter-size cover, the cover is clipped at the right and bottom
					// edges.
					viewWidth = defaultDrawable.getIntrinsicWidth();
					viewHeight = defaultDrawable.getIntrinsicHeight();
					targetWidth = viewWidth;
					targetHeight = viewHeight;
					iconBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
					Canvas cIcon = new Canvas(iconBitmap);
					cIcon.drawBitmap(bitmapResized4, sourceRect, destinyRect, bitmapFilterDither);

					bitmapResized4.recycle();

					// Cached so later calls read the icon from file and skip the rendering.
					notebook.writeIconBitmapToFile(iconBitmap);
				}
				BitmapDrawable drawable = new BitmapDrawable(getResources(), iconBitmap);
				getActionBar().setIcon(drawable);
			}
			catch (Exception e) {
				getActionBar().setIcon(defaultDrawable);
			}
			catch (Error e) {
				getActionBar().setIcon(defaultDrawable);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be set before setContentView, or the inflated views would not use it.
		useDarkTheme = LectureNotesPrefs.getUseDarkTheme(NotebookExportZIPActivity.this);
		if (useDarkTheme)
			setTheme(R.style.Theme_Holo_Dark_Black);
		try {
			// Dialog sizes 1 and 2 choose the smaller layouts; any other value uses the default
			// layout.
			switch (LectureNotesPrefs.getDialogSize(NotebookExportZIPActivity.this)) {
			case 1:
				setContentView(R.layout.notebookexportzip_small1layout);
				break;
			case 2:
				setContentView(R.layout.notebookexportzip_small2layout);
				break;
			default:
				setContentView(R.layout.notebookexportzip_layout);
				break;
			}
		}
		catch (InflateException e) {
			try {
				Snack.makeText(NotebookExportZIPActivity.this, R.string.general_cannot_inflate_view_toast,
						Snack.Type.Error).show();
			}
			catch (Exception ee) {
			}
			catch (Error ee) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		catch (Exception e) {
			try {
				Snack.makeText(NotebookExportZIPActivity.this, R.string.general_cannot_inflate_view_toast,
						Snack.Type.Error).show();
			}
			catch (Exception ee) {
			}
			catch (Error ee) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		catch (Error e) {
			try {
				Snack.makeText(NotebookExportZIPActivity.this, R.string.general_cannot_inflate_view_toast,
						Snack.Type.Error).show();
			}
			catch (Exception ee) {
			}
			catch (Error ee) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		switch (LectureNotesPrefs.getAppDisplayOrientation(NotebookExportZIPActivity.this)) {
		case Portrait: {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
		case Landscape: {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		case ReversePortrait: {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		}
		case ReverseLandscape: {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		}
		default: {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		}

		// Missing values fall back to an empty path and the name "Notebook".
		path = getSharedPreferences(appName, MODE_PRIVATE).getString(PATH, path);
		name = getSharedPreferences(appName, MODE_PRIVATE).getString(NAME, name);
		clipboard = getSharedPreferences(appName, MODE_PRIVATE).getBoolean(CLIPBOARD, false);
		timeStamp = getSharedPreferences(appName, MODE_PRIVATE).getString(TIME_STAMP, "");

		// A non-clipboard name is built as name + time stamp + ".zip", e.g. "Math" with an empty
		// time stamp gives "Math.zip". The preference decides whether that file sits directly in
		// the path folder or in a subfolder named after the notebook.
		if (clipboard)
			ZIPFile = ExternalStorage.getFile(NotebookExportZIPActivity.this, clipboardZIPFilename);
		else {
			if (LectureNotesPrefs.getZIPDirectoryRemoveNotebookOrFolderName(NotebookExportZIPActivity.this))
				ZIPFile = ExternalStorage.getFile(NotebookExportZIPActivity.this,
						ExternalStorage.FileType.ZIPFile, path, name + timeStamp + EXTENSION);
			else
				ZIPFile = ExternalStorage.getFile(NotebookExportZIPActivity.this,
						ExternalStorage.FileType.ZIPFile, path, name, name + timeStamp + EXTENSION);
		}
		// A null file means no writable location was found.
		if (ZIPFile == null) {
			Snack.makeText(NotebookExportZIPActivity.this, R.string.general_cannot_write_toast, Snack.Type.Error)
					.show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// commit writes synchronously, so the stored path is on disk before onCreate goes on.
		getSharedPreferences(appName, MODE_PRIVATE).edit().putString(ZIP_FILE, ZIPFile.getAbsolutePath()).commit();

		duplicate = getSharedPreferences(appName, MODE_PRIVATE).getBoolean(DUPLICATE, false);
		copy = getSharedPreferences(appName, MODE_PRIVATE).getBoolean(COPY, false);

		initialTitle = getTitle().toString();
		String title = initialTitle;
		// The app name is either removed together with its dash, or marked as trial. The notebook
		// follows in quotes, with its folder path unless that is hidden or empty, e.g. path "Uni"
		// and name "Math" give "Uni/Math".
		title = LectureNotesPrefs.getHideAppName(NotebookExportZIPActivity.this) ? title.replace(appNameToHide, "")
				: title.replace(appName, appName + " (Trial Version)");
		title += getString(R.string.general_leftquote);
		if (LectureNotesPrefs.getHideFolderPath(NotebookExportZIPActivity.this) || path.isEmpty())
			title += name;
		else
			title += path + File.separator + name;
		title += getString(R.string.general_rightquote);
		setTitle(title);

		// The screen stays on during the export. Showing over the lock screen uses
		// setShowWhenLocked on API 27 and later and the window flags on older versions.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (LectureNotesPrefs.getKeepScreenUnlocked(NotebookExportZIPActivity.this)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
				setShowWhenLocked(true);
			else
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
								| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFinishing()) {
			if (advancement != null) {
				advancement.cancel();
				advancement = null;
			}
			if (exportZIP != null && exportZIPRunning) {
				// cancel(true) interrupts the worker, and the task also checks isCancelled before
				// each file, so it stops at the latest at the next file boundary.
				exportZIP.cancel(true);
				exportZIP = null;
				int trial = 200;
				while (exportZIPRunning && --trial >= 0) {
					try {
						Thread.sleep(10);
					}
					catch (InterruptedException e) {
					}
				}
			}
			// If the task is still running after the wait, the buffer and notebook are left in
			// place, because the task still reads them.
			if (exportZIPRunning == false) {
				byteArray = null;
				notebook = null;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		switch (LectureNotesPrefs.getAppDisplayOrientation(NotebookExportZIPActivity.this)) {
		case Portrait: {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
		case Landscape: {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		case ReversePortrait: {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		}
		case ReverseLandscape: {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		}
		default: {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		}

		notebook = new Notebook(NotebookExportZIPActivity.this, path, name);
		// A zero paper width or height is treated as a notebook that could not be opened.
		if (notebook.getPaperWidth() == 0 || notebook.getPaperHeight() == 0) {
			Snack.makeText(NotebookExportZIPActivity.this, R.string.general_cannot_open_notebook_toast, Snack.Type.Error)
					.show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		String title = initialTitle;
		title = LectureNotesPrefs.getHideAppName(NotebookExportZIPActivity.this) ? title.replace(appNameToHide, "")
				: title.replace(appName, appName + " (Trial Version)");
		title += getString(R.string.general_leftquote);
		if (LectureNotesPrefs.getHideFolderPath(NotebookExportZIPActivity.this) || path.isEmpty())
			title += name;
		else
			title += path + File.separator + name;
		title += getString(R.string.general_rightquote);
		setTitle(title);

		setAppIcon();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (LectureNotesPrefs.getKeepScreenUnlocked(NotebookExportZIPActivity.this)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
				setShowWhenLocked(true);
			else
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
								| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		if (advancement == null) {
			advancement = new Advancement(NotebookExportZIPActivity.this);
			advancement.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			advancement.setCancelable(true);
			advancement.setCanceledOnTouchOutside(false);
			// On cancel, the running task is stopped with the same 2 s wait as in onPause. The
			// flag is set so that a later dismiss also reports RESULT_CANCELED.
			advancement.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					if (exportZIP != null && exportZIPRunning) {
						exportZIP.cancel(true);
						exportZIP = null;
						int trial = 200;
						while (exportZIPRunning && --trial >= 0) {
							try {
								Thread.sleep(10);
							}
							catch (InterruptedException e) {
							}
						}
					}
					cancelWhileExportZIP = true;
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			advancement.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface arg0) {
					// On success the notebook's path-qualified name, e.g. "Uni/Math", is stored
					// under "NotebooksBoard:justClosed" before returning RESULT_OK.
					if (!cancelWhileExportZIP && !errorWhileExportZIP) {
						getSharedPreferences(appName, Context.MODE_PRIVATE).edit()
								.putString("NotebooksBoard:justClosed", path.isEmpty() ? name : path + File.separator + name)
								.commit();
						setResult(RESULT_OK);
					}
					else
						setResult(RESULT_CANCELED);
					finish();
				}
			});
			// Duplicate takes precedence over copy, and copy over clipboard. A plain share shows
			// the second message only when a time stamp is set.
			if (duplicate) {
				advancement.setTitle(R.string.general_duplicate_notebook);
				advancement.setMessage(R.string.general_writing_notebook_progress_message1);
			}
			else if (copy) {
				advancement.setTitle(R.string.general_copy_notebook);
				advancement.setMessage(R.string.general_writing_notebook_progress_message1);
			}
			else if (clipboard) {
				advancement.setTitle(R.string.notebookexportzip_clipboard_progress_title);
				advancement.setMessage(R.string.general_writing_pages_progress_message);
			}
			else {
				advancement.setTitle(R.string.general_share_notebook);
				if (!timeStamp.isEmpty())
					advancement.setMessage(R.string.general_writing_notebook_progress_message2);
				else
					advancement.setMessage(R.string.general_writing_notebook_progress_message1);
			}
			numberOfPages = notebook.getNumberOfPages();
			// The default page set is every page, "1" to numberOfPages; a stored empty set also
			// means every page.
			Set<String> allPages = new HashSet<String>();
			for (int pageNumber = 1; pageNumber <= numberOfPages; ++pageNumber)
				allPages.add(Integer.toString(pageNumber));
			pageSet = getSharedPreferences(appName, Context.MODE_PRIVATE).getStringSet(PAGE_SET, allPages);
			if (pageSet.size() == 0)
				pageSet = allPages;
			numberOfLayers = notebook.getNumberOfLayers();
			exportRecordings = getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(EXPORT_RECORDINGS, false);
			exportVideos = getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(EXPORT_VIDEOS, false);
			// If the 1 MiB buffer cannot be allocated, only a snack is shown. The task still
			// starts and returns false, so onPostExecute cancels the dialog.
			try {
				byteArray = new byte[byteArraySize];
			}
			catch (OutOfMemoryError e) {
				try {
					Snack.makeText(NotebookExportZIPActivity.this, R.string.general_out_of_memory_toast, Snack.Type.Error)
							.show();
				}
				catch (Exception ee) {
				}
				catch (Error ee) {
				}
			}
			// The dialog is shown before the task starts, so it is up for the whole export.
			advancement.show();
			exportZIP = new ExportZIP();
			exportZIP.execute();
		}
	}

	private class ExportZIP extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		public Boolean doInBackground(Integer... buff) {
			// Set at the start and cleared on every return path, so the UI thread's wait loops end
			// as soon as the task stops.
			exportZIPRunning = true;
			errorWhileExportZIP = false;
			boolean ok = false;
			if (byteArray != null) {
				try {
					int length = byteArraySize;

					int[] countSuppPerPage = null;
					// Supplementary counts are looked up only for selected pages; unselected pages
					// keep 0.
					if (numberOfPages > 0)
						countSuppPerPage = new int[numberOfPages];
					int countSupp = 0;
					for (int pageNumber = 1; pageNumber <= numberOfPages; ++pageNumber) {
						if (pageSet.contains(Integer.toString(pageNumber))) {
							int countSuppPage = 0;
							if (notebook != null)
								countSuppPage = notebook.getNumberOfSupplementaries(pageNumber);
							countSuppPerPage[pageNumber - 1] = countSuppPage;
							countSupp += countSuppPage;
						}
					}
					int countRecordings = 0;
					if (exportRecordings && notebook != null)
						countRecordings = notebook.getNumberOfRecordings();
					int countVideos = 0;
					if (exportVideos && notebook != null)
						countVideos = notebook.getNumberOfVideos();
					int n = pageSet.size();
					// Slots: 5 notebook-level files; per selected page its text, style, keywords
					// and UUID files plus one per layer; 3 per supplementary; 3 per recording; 5
					// per video. E.g. 2 selected pages, 3 layers, 1 supplementary and no media
					// give 5 + 2 * (4 + 3) + 3 = 22.
					int total = 5 + n * (4 + numberOfLayers) + 3 * countSupp + 3 * countRecordings + 5 * countVideos;
					String[] filenamesToAdd = new String[total];
					String[] filenamesToSave = new String[total];

					int fileNumber = 0;
					filenamesToAdd[fileNumber] = Notebook.getXMLFilename();
					filenamesToSave[fileNumber] = Notebook.getXMLFilename();
					++fileNumber;
					filenamesToAdd[fileNumber] = Notebook.getImageBitmapFilename();
					filenamesToSave[fileNumber] = Notebook.getImageBitmapFilename();
					++fileNumber;
					filenamesToAdd[fileNumber] = Notebook.getCoverImageBitmapFilename();
					filenamesToSave[fileNumber] = Notebook.getCoverImageBitmapFilename();
					++fileNumber;
					filenamesToAdd[fileNumber] = Notebook.getCustomPaperJavaScriptFilename();
					filenamesToSave[fileNumber] = Notebook.getCustomPaperJavaScriptFilename();
					++fileNumber;
					filenamesToAdd[fileNumber] = Notebook.getEmptyBitmapFilename();
					filenamesToSave[fileNumber] = Notebook.getEmptyBitmapFilename();
					++fileNumber;
					// Selected pages are renumbered from 1 in the archive: choosing pages 2 and 5
					// reads page 5's files but stores them under page 2's names. Supplementary and
					// layer numbers stay the same.
					int fileNumberSaved = 1;
					for (int pageNumber = 1; pageNumber <= numberOfPages; ++pageNumber) {
						if (pageSet.contains(Integer.toString(pageNumber))) {
							filenamesToAdd[fileNumber] = Notebook.getTextFilename(pageNumber);
							filenamesToSave[fileNumber] = Notebook.getTextFilename(fileNumberSaved);
							++fileNumber;
							filenamesToAdd[fileNumber] = Notebook.getStyleFilename(pageNumber);
							filenamesToSave[fileNumber] = Notebook.getStyleFilename(fileNumberSaved);
							++fileNumber;
							for (int suppNumber = 1; suppNumber <= countSuppPerPage[pageNumber - 1]; ++suppNumber) {
								filenamesToAdd[fileNumber] = Notebook.getTextFilename(pageNumber, suppNumber);
								filenamesToSave[fileNumber] = Notebook.getTextFilename(fileNumberSaved, suppNumber);
								++fileNumber;
								filenamesToAdd[fileNumber] = Notebook.getStyleFilename(pageNumber, suppNumber);
								filenamesToSave[fileNumber] = Notebook.getStyleFilename(fileNumberSaved, suppNumber);
								++fileNumber;
								filenamesToAdd[fileNumber] = Notebook.getBoxFilename(pageNumber, suppNumber);
								filenamesToSave[fileNumber] = Notebook.getBoxFilename(fileNumberSaved, suppNumber);
								++fileNumber;
							}
							filenamesToAdd[fileNumber] = Notebook.getKeywordsFilename(pageNumber);
							filenamesToSave[fileNumber] = Notebook.getKeywordsFilename(fileNumberSaved);
							++fileNumber;
							filenamesToAdd[fileNumber] = Notebook.getUUIDFilename(pageNumber);
							filenamesToSave[fileNumber] = Notebook.getUUIDFilename(fileNumberSaved);
							++fileNumber;
							for (int layerNumber = 1; layerNumber <= numberOfLayers; ++layerNumber) {
								filenamesToAdd[fileNumber] = Notebook.getPageLayerFilename(pageNumber, layerNumber);
								filenamesToSave[fileNumber] = Notebook.getPageLayerFilename(fileNumberSaved, layerNumber);
								++fileNumber;
							}

							++fileNumberSaved;
						}
					}

					// Recordings and videos keep their own numbers on both sides.
					for (int recordingNumber = 1; recordingNumber <= countRecordings; ++recordingNumber) {
						filenamesToAdd[fileNumber] = Notebook.getRecordingAudioFilename(recordingNumber);
						filenamesToSave[fileNumber] = Notebook.getRecordingAudioFilename(recordingNumber);
						++fileNumber;
						filenamesToAdd[fileNumber] = Notebook.getRecordingRemoteControlFilename(recordingNumber);
						filenamesToSave[fileNumber] = Notebook.getRecordingRemoteControlFilename(recordingNumber);
						++fileNumber;
						filenamesToAdd[fileNumber] = Notebook.getRecordingCommentFilename(recordingNumber);
						filenamesToSave[fileNumber] = Notebook.getRecordingCommentFilename(recordingNumber);
						++fileNumber;
					}

					for (int videoNumber = 1; videoNumber <= countVideos; ++videoNumber) {
						filenamesToAdd[fileNumber] = Notebook.getVideoVideoFilename(videoNumber);
						filenamesToSave[fileNumber] = Notebook.getVideoVideoFilename(videoNumber);
						++fileNumber;
						filenamesToAdd[fileNumber] = Notebook.getVideoAudioFilename(videoNumber);
						filenamesToSave[fileNumber] = Notebook.getVideoAudioFilename(videoNumber);
						++fileNumber;
						filenamesToAdd[fileNumber] = Notebook.getVideoFrameSizeFilename(videoNumber);
						filenamesToSave[fileNumber] = Notebook.getVideoFrameSizeFilename(videoNumber);
						++fileNumber;
						filenamesToAdd[fileNumber] = Notebook.getVideoCommentFilename(videoNumber);
						filenamesToSave[fileNumber] = Notebook.getVideoCommentFilename(videoNumber);
						++fileNumber;
						filenamesToAdd[fileNumber] = Notebook.getVideoContainerFilename(videoNumber);
						filenamesToSave[fileNumber] = Notebook.getVideoContainerFilename(videoNumber);
						++fileNumber;
					}

					// FileOutputStream replaces any existing file at this path.
					ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(ZIPFile)));
					// The first entry is a folder entry, and every file below is stored inside
					// that folder.
					out.putNextEntry(new ZipEntry((clipboard ? clipboardDirectory : name) + File.separator));
					// Files that do not exist, or are directories, are skipped without error, so
					// optional notebook files that are absent simply have no entry.
					for (int i = 0; !isCancelled() && !errorWhileExportZIP && i < filenamesToAdd.length; ++i) {
						File file = ExternalStorage.getFile(NotebookExportZIPActivity.this, path, name,
								filenamesToAdd[i]);
						if (file != null && file.exists() && !file.isDirectory()) {
							BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
							out.putNextEntry(new ZipEntry((clipboard ? clipboardDirectory : name) + File.separator
									+ filenamesToSave[i]));
							int count;
							// Index 0 is always the notebook XML, since it was placed first. The
							// XML is decoded with the platform default charset and re-encoded as
							// UTF-8, e.g. "<pageinfocus>7</pageinfocus>" becomes
							// "<pageinfocus>1</pageinfocus>".
							if (clipboard && i == 0) {
								// for the clipboard, reset page in focus and scroll offsets in the notebook XML
								count = in.read(byteArray, 0, length);
								String xml = new String(byteArray, 0, count);
								xml = xml.replaceAll("<pageinfocus>[0-9]+</pageinfocus>", "<pageinfocus>1</pageinfocus>");
								xml = xml.replaceAll("<offsetx>[0-9.]+</offsetx>", "<offsetx>0.0</offsetx>");
								xml = xml.replaceAll("<offsety>[0-9.]+</offsety>", "<offsety>0.0</offsety>");
								byte[] bytes = xml.getBytes("UTF-8");
								out.write(bytes, 0, bytes.length);
							}
							else {
								count = in.read(byteArray, 0, length);
								// Copies in buffer-sized chunks until read returns -1 at end of
								// file.
								while (count > 0) {
									out.write(byteArray, 0, count);
									count = in.read(byteArray, 0, length);
								}
							}
							out.closeEntry();
							in.close();
						}
					}
					out.flush();
					out.close();
					// A canceled export deletes the partial archive and returns false.
					if (isCancelled()) {
						if (ZIPFile.exists())
							ZIPFile.delete();
						exportZIPRunning = false;
						return ok;
					}

					if (!errorWhileExportZIP && advancement != null)
						advancement.sleep();
					exportZIPRunning = false;
					return true;
				}
				catch (IOException e) {
					errorWhileExportZIP = true;
				}
				catch (Exception e) {
					errorWhileExportZIP = true;
				}
				catch (Error e) {
					errorWhileExportZIP = true;
				}
			}
			exportZIPRunning = false;
			return ok;
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (errorWhileExportZIP)
				Snack.makeText(NotebookExportZIPActivity.this,
						getString(R.string.general_cannot_write_file_toast, ZIPFile.getName()), Snack.Type.Error).show();
			if (advancement != null) {
				if (result)
					advancement.dismiss();
				else
					advancement.cancel();
				advancement = null;
			}
		}
	}
}
