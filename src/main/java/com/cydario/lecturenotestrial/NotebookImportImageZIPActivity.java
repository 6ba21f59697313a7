/*
 * Imports a ZIP archive of images as new pages appended to an existing notebook. The archive is
 * either a chosen image set or the clipboard's selection archive. onCreate reads the notebook's
 * folder and name from the app's shared preferences and sets up the window. onResume opens the
 * notebook, resolves the archive URI, works out the drawing area and target layers, allocates a
 * paper-sized bitmap and a 1 MiB buffer, shows the progress dialog and starts ImportImageZIP. That
 * background task streams the entries, copies per-page text, style, box and keyword files, and
 * draws each decodable image into the page bitmap, saving it as a PNG page layer; shared flag
 * fields carry the outcome to onPostExecute and to the dialog's cancel and dismiss listeners,
 * which set the activity result and finish.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NotebookImportImageZIPActivity extends Activity {
	/**
	 * Keys in the app's private shared preferences named by appName. PATH and NAME locate the
	 * notebook and are read in onCreate; URI, CLIPBOARD and LAYER choose the archive, clipboard
	 * mode and target layer in onResume.
	 */
	public static final String PATH = "NotebookImportImageZIP:path";
	public static final String NAME = "NotebookImportImageZIP:name";
	public static final String URI = "NotebookImportImageZIP:uri";
	public static final String CLIPBOARD = "NotebookImportImageZIP:clipboard";
	public static final String LAYER = "NotebookImportImageZIP:layer";
	
	private static final boolean log = false;
	/**
	 * Gates the single Log.e call in onPostExecute that records the error code.
	 */
	private static final boolean logError = true;
	private static final String TAG = "LectureNotes";
	
	
	private static final String appName = "LectureNotes";
	/**
	 * Stripped from the title when the hide-app-name preference is on; otherwise appName is given
	 * a trial-version suffix instead.
	 */
	private static final String appNameToHide = "LectureNotes — ";
	/**
	 * Title captured in onCreate before any setTitle call, so onResume rebuilds the title from it
	 * and does not add a second quoted notebook name on each resume.
	 */
	private String initialTitle = null;
	private boolean useDarkTheme = false;
	
	private String path = "";
	private String name = "Notebook";
	private Uri uri = null;
	/**
	 * These import settings are filled in onResume, from the page-import preferences in clipboard
	 * mode and from the image-set preferences otherwise.
	 */
	private boolean keepAspectRatio = true;
	private boolean autoRotate = true;
	private boolean autoRotateCounterClockwise = true;
	private LectureNotesPrefs.ImportHorizontalGravity horizontalGravity = LectureNotesPrefs.ImportHorizontalGravity.Center;
	private LectureNotesPrefs.ImportVerticalGravity verticalGravity = LectureNotesPrefs.ImportVerticalGravity.Center;
	/**
	 * Progress dialog for the running import; its cancel and dismiss listeners set the activity
	 * result and finish the activity.
	 */
	private Advancement	advancement = null;
	private ImportImageZIP importImageZIP = null;
	/**
	 * Set true at the start of doInBackground and false on each of its return paths; onPause and
	 * the cancel listener poll it to wait for the task to stop.
	 */
	private boolean importImageZIPRunning = false;
	/**
	 * errorWhileImportImageZIP is the overall failure flag; the more specific flags below it
	 * choose which message onPostExecute shows. doInBackground clears all of them at the start of
	 * a run.
	 */
	private boolean cancelWhileImportImageZIP = false;
	private boolean errorWhileImportImageZIP = false;
	private boolean fileNotFoundExceptionWhileImportImageZIP = false;
	private boolean securityExceptionWhileImportImageZIP = false;
	private boolean outOfMemoryErrorWhileImportImageZIP = false;
	private boolean generalErrorWhileImportImageZIP = false;
	private boolean writeErrorWhileImportImageZIP = false;
	private boolean tooManyLayersImportImageZIP = false;
	/**
	 * Numeric error code shown in the general-error snack and logged; each failure site in
	 * doInBackground assigns its own value, and the initial value is overwritten when the task
	 * starts.
	 */
	private int errorWhileImportImageZIPLineNumber = 82;
	
	private boolean clipboard = false;
	private Notebook notebook = null;
	/**
	 * One-based number of the page being filled, starting at numberOfPages + 1 so imported images
	 * are appended after the last existing page.
	 */
	private int page;
	private int numberOfPages = 0;
	private int numberOfLayers = 0;
	/**
	 * Layer of the current page that the next decoded image is written to; it cycles from
	 * targetLayerMin to targetLayerMax before page advances.
	 */
	private int layer;
	/**
	 * Drawing area inside the paper after the margins are removed, in paper pixels; pageRect is
	 * set from these.
	 */
	private int availableWidth = 0;
	private int availableHeight = 0;
	private int availableX = 0;
	private int availableY = 0;
	/**
	 * Inclusive range of layers that successive images fill on each page; both equal the chosen
	 * layer unless the archive's notebook XML gives a layer count.
	 */
	private int targetLayerMin = 0;
	private int targetLayerMax = 0;
	/**
	 * Layer count read from the archive's notebook XML; it stays 1 when that entry or its layers
	 * tag is absent, and falls back to 1 when parsing fails.
	 */
	private int numberOfLayersInput = 1;
	
	/**
	 * Copy buffer size for zip entries, which also caps how much of the notebook XML entry is
	 * read.
	 */
	private static final int byteArraySize = 1048576;	// 1024 K
	/**
	 * Temporary file in the notebook folder into which each image entry is extracted before
	 * decoding; it is deleted after the entry is handled.
	 */
	private static final String imageOutputFilename = "image";
	
	/**
	 * Reused for every image: cleared, drawn into and compressed per entry. onPause recycles it
	 * only once the task has stopped, because the background thread draws into it.
	 */
	private Bitmap pageBitmap = null;
	private Canvas pageCanvas = null;
	/**
	 * pageRect spans the whole available area; pageRectPrime is the per-image destination after
	 * aspect-ratio fitting.
	 */
	private final Rect pageRect = new Rect();
	private final Rect pageRectPrime = new Rect();
	/**
	 * Configured in onResume with PorterDuff CLEAR, so anything drawn with it erases pixels to
	 * fully transparent whatever its colour.
	 */
	private final Paint clearColor = new Paint();
	private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private byte [] byteArray = null;
	
	/**
	 * The too-many-layers dialog while it is open; onPause dismisses it.
	 */
	private Communication communicationShown = null;
	
	
	/**
	 * On API 14 and later, sets the action bar icon to the notebook's stored icon bitmap. If none
	 * is stored, it renders a cover view offscreen, shrinks it to fit the launcher icon's size,
	 * stores the result with writeIconBitmapToFile and uses it. Any exception or error, including
	 * a missing action bar, falls back to the launcher icon.
	 */
	private void setAppIcon() {
		if (Build.VERSION.SDK_INT >= 14) {
			Drawable icon = LectureNotes.getDrawable(this, R.mipmap.ic_launcher0);
			try {
				Bitmap iconBitmap = null;
				iconBitmap = notebook.readIconBitmapFromFile();
				if (iconBitmap == null) {	// make icon
					View cover;
					int width = 200;
					int height;
					// Elaborate covers are square; plain notebook covers are 10:14, so a width of
					// 200 gives a height of 280.
					boolean elaborate = LectureNotesPrefs.getUseElaborateIcons(this);
					if (elaborate) {
						height = width;
						BitmapCoverWithNameView elaborateCover = new BitmapCoverWithNameView(this, 1.0f, 0.0f);
						cover = elaborateCover;
						elaborateCover.setNotebook(notebook);
						elaborateCover.doNotDrawBackground();
					} else {
						height = width * 14 / 10;
						NotebookCoverView notebookCover = new NotebookCoverView(this);
						cover = notebookCover;
						notebookCover.setNotebook(notebook);
						notebookCover.doNotDrawBackground();
						notebookCover.doNotDrawNumberOfPages();
						notebookCover.setTextSize(1.0f);
					}
					cover.setLayoutParams(new ViewGroup.LayoutParams(width, height));
					// The view is not attached to a window, so layout is called by hand to give it
					// bounds before draw renders it into the offscreen canvas.
					cover.layout(0, 0, width, height);

					Bitmap coverBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas coverCanvas = new Canvas(coverBitmap);
					cover.draw(coverCanvas);
					if (elaborate) {
						((BitmapCoverWithNameView) cover).destroy();
					} else {
						((NotebookCoverView) cover).destroy();
					}

					// The cover is reduced in two halving steps, 200×280 to 100×140 to 50×70, each
					// drawn with the filtering and dithering paint; each intermediate bitmap is
					// recycled as soon as it has been drawn from.
					Bitmap bitmap0 = Bitmap.createBitmap(width / 2, height / 2, Bitmap.Config.ARGB_8888);
					Canvas canvas0 = new Canvas(bitmap0);
					Rect src0 = new Rect(0, 0, width, height);
					Rect dest0 = new Rect(0, 0, width / 2, height / 2);
					canvas0.drawBitmap(coverBitmap, src0, dest0, bitmapFilterDither);
					coverBitmap.recycle();


					Bitmap bitmap1 = Bitmap.createBitmap(width / 4, height / 4, Bitmap.Config.ARGB_8888);
					Canvas canvas1 = new Canvas(bitmap1);
					src0.set(0, 0, width / 2, height / 2);
					dest0.set(0, 0, width / 4, height / 4);
					canvas1.drawBitmap(bitmap0, src0, dest0, bitmapFilterDither);
					bitmap0.recycle();


					// The shrunk cover is fitted to the icon's full height and centred
					// horizontally. For a 96×96 icon and a 200×280 cover, the scaled width is
					// (int)(96/280*200) = 68, so the destination spans x 14 to 82 and y 0 to 96.
					int divX = icon.getIntrinsicWidth();
					int divY = icon.getIntrinsicHeight();
					src0.set(0, 0, width / 4, height / 4);
					dest0.set((divX - (int) ((float) divY / height * width)) / 2, 0, divX - (divX - (int) ((float) divY / height * width)) / 2, divY);
					iconBitmap = Bitmap.createBitmap(divX, divY, Bitmap.Config.ARGB_8888);
					Canvas canvas2 = new Canvas(iconBitmap); 
					canvas2.drawBitmap(bitmap1, src0, dest0, bitmapFilterDither);
					bitmap1.recycle();

					notebook.writeIconBitmapToFile(iconBitmap);
				}
				BitmapDrawable bitmapIcon = new BitmapDrawable(getResources(), iconBitmap);
				getActionBar().setIcon(bitmapIcon);
			} catch (Exception ex) {
				if (getActionBar() != null) getActionBar().setIcon(icon);
			} catch (Error er) {
				if (getActionBar() != null) getActionBar().setIcon(icon);
			}
		}
	}


    /**
     * Applies the dark theme before inflation, because a theme must be set before setContentView
     * to take effect. It then picks one of three layouts by the dialog-size preference. Any
     * inflation failure shows an error snack, returns RESULT_CANCELED and finishes. The notebook
     * itself is opened later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
		if (useDarkTheme) {
			setTheme(R.style.Theme_Holo_Dark_Black);
		}
		try {
			switch (LectureNotesPrefs.getDialogSize(this)) {
				case 1:
					setContentView(R.layout.notebookimportimagezip_small1layout);
					break;
					
				case 2:
					setContentView(R.layout.notebookimportimagezip_small2layout);
					break;

				default:
					setContentView(R.layout.notebookimportimagezip_layout);
			}
		} catch (InflateException ex) {
			// Showing the snack is wrapped on its own, so a failure there still lets the activity
			// cancel and finish.
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception e) {
			} catch (Error e) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		} catch (Exception ex) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception e) {
			} catch (Error e) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		} catch (Error er) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception e) {
			} catch (Error e) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		// Maps the orientation preference to a requested orientation; any other value leaves the
		// orientation unspecified. onResume repeats this.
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
		
		// Only the notebook's location is read here; the archive URI, clipboard mode and layer are
		// read in onResume.
		path = getSharedPreferences(appName, Context.MODE_PRIVATE).getString(PATH, path);
		name = getSharedPreferences(appName, Context.MODE_PRIVATE).getString(NAME, name);

		initialTitle = getTitle().toString();
		String title;
		if (LectureNotesPrefs.getHideAppName(this)) {
			title = initialTitle.replace(appNameToHide, "");
		} else {
			title = initialTitle.replace(appName, appName + " (Trial Version)");
		}
		// The notebook is named in quotes after the title, prefixed with its folder when folder
		// paths are shown and the path is not empty. For example, path "Physics" and name "Week1"
		// give Physics, File.separator, then Week1.
		setTitle(title + getString(R.string.general_leftquote)
				+ (!LectureNotesPrefs.getHideFolderPath(this) && !path.isEmpty() ? (path + File.separator + name) : name)
				+ getString(R.string.general_rightquote));

		// Keeps the screen on during the import. When the keep-unlocked preference is set, it uses
		// setShowWhenLocked on API 27 and later and the equivalent window flags on older versions.
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
			if (Build.VERSION.SDK_INT >= 27) {
				setShowWhenLocked(true);
			} else {
				getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
		}

	}
	
	
    /**
     * Dismisses the dialogs, cancels the task and polls importImageZIPRunning every 10 ms for up
     * to about 2 seconds. The page bitmap, buffer and notebook are released only if the task has
     * stopped by then, because the background thread still uses them while running. onResume
     * recreates them all.
     */
    @Override
    public void onPause() {
		super.onPause();
		if (communicationShown != null) {
			communicationShown.dismiss();
			communicationShown = null;
		}
		if (advancement != null) {
			advancement.cancel();
			advancement = null;
		}

		if (importImageZIP != null && importImageZIPRunning) {
			importImageZIP.cancel(true);
			importImageZIP = null;
			// 200 cycles of 10 ms bound the wait to about 2 seconds, so a task that does not stop
			// cannot hang the UI thread indefinitely.
			int maxWaitingCycles = 200;	// 2 seconds (200 * 10 milliseconds)
			while (importImageZIPRunning) {
				maxWaitingCycles--;
				if (maxWaitingCycles < 0) {
					break;
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException ex) {}
			}
		}

		// If the task is still running after the wait, the shared objects are kept so the
		// background thread does not hit a recycled bitmap or a null buffer.
		if (!importImageZIPRunning) {
			try {
				if (pageBitmap != null && !pageBitmap.isRecycled()) {
					pageBitmap.recycle();
				}
				pageBitmap = null;
			} catch (Exception ex) {
			} catch (Error er) {
			}
			byteArray = null;
			notebook = null;
		}
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    
    /**
     * Does the main setup on each resume, because onPause drops the notebook, bitmap and buffer.
     * It opens the notebook, chooses the archive, reads the import settings, works out the drawing
     * area and target layers, allocates the working memory, shows the progress dialog and starts a
     * new ImportImageZIP task.
     */
    @Override
    public void onResume() {
		super.onResume();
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
		
		notebook = new Notebook(this, path, name);
		// A zero paper width or height means the notebook could not be read, so the import is
		// abandoned with RESULT_CANCELED.
		if (notebook.getPaperWidth() == 0 || notebook.getPaperHeight() == 0) {
			Snack.makeText(this, R.string.general_cannot_open_notebook_toast, Snack.Type.Error).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		} else {
		
			String title;
			if (LectureNotesPrefs.getHideAppName(this)) {
				title = initialTitle.replace(appNameToHide, "");
			} else {
				title = initialTitle.replace(appName, appName + " (Trial Version)");
			}
			setTitle(title + getString(R.string.general_leftquote)
					+ (LectureNotesPrefs.getHideFolderPath(this) || path.isEmpty() ? name : (path + File.separator + name))
					+ getString(R.string.general_rightquote));
			

			setAppIcon();
			getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
				if (Build.VERSION.SDK_INT >= 27) {
					setShowWhenLocked(true);
				} else {
					getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD);
				}
			}


			clipboard = getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(CLIPBOARD, false);
			String uriString = "";
			// In clipboard mode, the local selection.zip is used when it exists and is at least as
			// new as the stored clipboard timestamp; otherwise the stored clipboard URI is used.
			// With no local file, the stored URI is used only if a timestamp was recorded, and a
			// timestamp is read only when a URI is stored. For example, no stored URI means
			// timestamp 0, so an existing local file is chosen.
			if (clipboard) {
				File clipboardFile = ExternalStorage.getFile(this, "selection.zip");
				String clipboardUriString = getSharedPreferences(appName, Context.MODE_PRIVATE).getString("ClipboardSelection:uri", "");
				long clipboardTimeStamp = 0;
				if (!clipboardUriString.isEmpty()) {
					clipboardTimeStamp = getSharedPreferences(appName, Context.MODE_PRIVATE).getLong("ClipboardSelection:timeStamp", 0L);
				}
				if (clipboardFile != null && clipboardFile.exists()) {
					if (clipboardTimeStamp <= clipboardFile.lastModified()) {
						uriString = Uri.fromFile(clipboardFile).toString();
					} else {
						uriString = clipboardUriString;
					}
				} else if (clipboardTimeStamp > 0L) {
					uriString = clipboardUriString;
				}
			} else {
				uriString = getSharedPreferences(appName, Context.MODE_PRIVATE).getString(NotebookImportImageZIPActivity.URI, "");
			}
			// No archive source was found, so nothing is imported.
			if (uriString.isEmpty()) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			uri = Uri.parse(uriString);
			// A set import into a layer that the notebook lacks first adds the layers up to it, shown, as the PDF import does.
			while (!clipboard && notebook.getNumberOfLayers() < getSharedPreferences(appName, Context.MODE_PRIVATE).getInt(LAYER, 1) && notebook.addLayer())
				notebook.setDisplayedLayers(notebook.getDisplayedLayers() | (1 << (notebook.getNumberOfLayers() - 1)));
			// Writes the notebook XML so the added layers and the visibility mask are stored
			// before any page files are written.
			notebook.writeXMLFile();
			keepAspectRatio = clipboard ? LectureNotesPrefs.getKeepAspectRatioOfImportedPages(this) : LectureNotesPrefs.getKeepAspectRatioOfImportedImageSet(this);
			autoRotate = clipboard ? LectureNotesPrefs.getAutoRotateImportedPages(this) : LectureNotesPrefs.getAutoRotateImportedImageSet(this);
			// The clipboard path uses the page-import preference, which is stored as a clockwise
			// flag and so is negated here; image sets use their own counterclockwise preference.
			autoRotateCounterClockwise = clipboard ? !LectureNotesPrefs.getAutoRotateClockwiseImportedPages(this) : LectureNotesPrefs.getAutoRotateCounterClockwiseImportedImageSet(this);
			horizontalGravity = clipboard ? LectureNotesPrefs.ImportHorizontalGravity.Center : LectureNotesPrefs.getImportImageSetHorizontalGravity(this);
			verticalGravity = clipboard ? LectureNotesPrefs.ImportVerticalGravity.Center : LectureNotesPrefs.getImportImageSetVerticalGravity(this);
			advancement = new Advancement(this);
			advancement.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			advancement.setCancelable(true);
			advancement.setCanceledOnTouchOutside(false);
			// Cancelling the progress dialog cancels the task and waits up to about 2 seconds for
			// it to stop. It then marks the run as cancelled so the result is RESULT_CANCELED, and
			// finishes.
			advancement.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (importImageZIP != null && importImageZIPRunning) {
						importImageZIP.cancel(true);
						importImageZIP = null;
						int maxWaitingCycles = 200;	// 2 seconds (200 * 10 milliseconds)
						while (importImageZIPRunning) {
							maxWaitingCycles--;
							if (maxWaitingCycles < 0) {
								break;
							}
							try {
								Thread.sleep(10);
							} catch (InterruptedException ex) {}
						}
					}
					cancelWhileImportImageZIP = true;
					setResult(RESULT_CANCELED);
					finish();				
				}
			});
			// On dismissal the result is RESULT_OK only when the run was neither cancelled nor
			// flagged with an error.
			advancement.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					setResult(cancelWhileImportImageZIP || errorWhileImportImageZIP ? RESULT_CANCELED : RESULT_OK);
					finish();				
				}
			});
			if (clipboard) {
				advancement.setTitle(R.string.notebookimportimagezip_clipboard_progress_title);
				advancement.setMessage(R.string.notebookimportimagezip_clipboard_progress_message);
			} else {
				advancement.setTitle(R.string.general_import_image_set_as_new_pages);
				advancement.setMessage(R.string.notebookimportimagezip_progress_message);
			}
			
			clearColor.setColor(Color.TRANSPARENT);
			clearColor.setStyle(Paint.Style.FILL);
			clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			
			numberOfPages = notebook.getNumberOfPages();
			numberOfLayers = notebook.getNumberOfLayers();
			int paperWidth = notebook.getPaperWidth();
			int paperHeight = notebook.getPaperHeight();
			// Margins are fractions of the paper size, and clipboard imports use none. For paper
			// 1000×1400 with left and right 0.25, top 0 and bottom 0.5, the available area is
			// 500×700 at (250, 0).
			float marginLeft = clipboard ? 0.0f : LectureNotesPrefs.getImportImageSetLeftMargin(this);
			float marginRight = clipboard ? 0.0f : LectureNotesPrefs.getImportImageSetRightMargin(this);
			float marginTop = clipboard ? 0.0f : LectureNotesPrefs.getImportImageSetTopMargin(this);
			float marginBottom = clipboard ? 0.0f : LectureNotesPrefs.getImportImageSetBottomMargin(this);
			availableWidth = (int) ((1.0f - marginLeft - marginRight) * paperWidth);
			availableHeight = (int) ((1.0f - marginTop - marginBottom) * paperHeight);
			availableX = (int) (marginLeft * paperWidth);
			availableY = (int) (marginTop * paperHeight);
			pageRect.set(availableX, availableY, availableX + availableWidth, availableY + availableHeight);
			page = numberOfPages + 1;
			// Clipboard imports always target layer 1. Otherwise the stored layer is clamped to
			// 1..numberOfLayers, so 0 becomes 1 and 5 becomes 3 in a three-layer notebook. An XML
			// entry in the archive can later widen the range.
			if (clipboard) {
				targetLayerMin = 1;
				targetLayerMax = 1;
			} else {
				SharedPreferences sharedPreferences = getSharedPreferences(appName, Context.MODE_PRIVATE);
				targetLayerMax = Math.min(Math.max(sharedPreferences.getInt(LAYER, 1), 1), numberOfLayers);
				targetLayerMin = targetLayerMax;
			}
			layer = targetLayerMin;
			// An allocation failure only shows a snack; the task still starts, finds a null bitmap
			// or buffer, skips all work and returns false, so onPostExecute cancels the progress
			// dialog.
			try {
				pageBitmap = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError er) {
				try {
					Snack.makeText(this, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
				} catch (Exception ex) {
				} catch (Error e) {
				}
			}
			if (pageBitmap != null) {
				pageCanvas = new Canvas(pageBitmap);
			}
			try {
				byteArray = new byte[byteArraySize];
			} catch (OutOfMemoryError er) {
				try {
					Snack.makeText(this, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
				} catch (Exception ex) {
				} catch (Error e) {
				}
			}
			
			advancement.show();
			importImageZIP = new ImportImageZIP();
			importImageZIP.execute();
		}
    }
	

    /**
     * Runs the import on a background thread. doInBackground reports through the activity's flag
     * fields rather than through progress updates. onPostExecute runs on the UI thread, turns
     * those flags into a message and closes or cancels the progress dialog.
     */
    private class ImportImageZIP extends AsyncTask<Integer, Integer, Boolean> {

    	@Override
		public Boolean doInBackground(Integer... params) {
			importImageZIPRunning = true;
			errorWhileImportImageZIP = false;
			fileNotFoundExceptionWhileImportImageZIP = false;
			securityExceptionWhileImportImageZIP = false;
			outOfMemoryErrorWhileImportImageZIP = false;
			generalErrorWhileImportImageZIP = false;
			writeErrorWhileImportImageZIP = false;
			tooManyLayersImportImageZIP = false;
			errorWhileImportImageZIPLineNumber = 138;
			// For multi-layer notebooks, the notebook's empty bitmap file is created first so it
			// can later be copied into every layer of each new page. A notebook already released
			// by onPause counts as a write failure.
			if (numberOfLayers > 1) {
				if (notebook != null ? !notebook.createEmptyBitmapFile() : true) {
					errorWhileImportImageZIP = true;
					writeErrorWhileImportImageZIP = true;
					errorWhileImportImageZIPLineNumber = 148;
				}
			}
			if (!errorWhileImportImageZIP && pageBitmap != null && byteArray != null) {
				ZipInputStream zipInputStream = null;
				try {
					zipInputStream = new ZipInputStream(new BufferedInputStream(getContentResolver().openInputStream(uri)));
					int byteCount = 0;
					// An archive with no first entry is flagged as a write error and produces no
					// pages.
					ZipEntry zipEntry = zipInputStream.getNextEntry();
					if (zipEntry != null) {
						String zipEntryName;
						while (true) {
							// Cancellation and errors are checked before each entry, so a failure
							// in one entry stops the import at the next.
							if (isCancelled() || errorWhileImportImageZIP) {
								break;
							}
							if (zipEntry != null) {
								if (zipEntry.isDirectory()) {
									// directories are skipped
								} else {
									zipEntryName = zipEntry.getName();
									// Any folder prefix is stripped so matching uses the bare file
									// name; for example a/b/x.png becomes x.png.
									int separatorPosition = zipEntryName.lastIndexOf(File.separator);
									if (separatorPosition != -1) {
										zipEntryName = zipEntryName.substring(separatorPosition + File.separator.length());
									}
									if (zipEntryName.equals(Notebook.getXMLFilename())) {
										// The layer count is taken from at most the first
										// byteArraySize bytes of the XML entry.
										byteCount = 0;
										int readCount;
										while (byteCount < byteArraySize && (readCount = zipInputStream.read(byteArray, byteCount, byteArraySize - byteCount)) > 0) {
											byteCount += readCount;
										}
										String xmlString = new String(byteArray, 0, byteCount);
										int numberOfLayersStart = xmlString.indexOf("<layers>");
										int numberOfLayersEnd = xmlString.indexOf("</layers>");
										// When the layers tag is absent, the target range is left
										// as chosen in onResume, so each image becomes a new page
										// on one layer. When the count fits, images fill layers
										// 1..n of each page in turn. For example, with 2 archive
										// layers in a 3-layer notebook, images alternate between
										// layers 1 and 2, and layer 3 only receives the empty
										// bitmap copy.
										if (numberOfLayersStart != -1 && numberOfLayersEnd != -1) {
											try {
												numberOfLayersInput = Integer.parseInt(xmlString.substring(numberOfLayersStart + "<layers>".length(), numberOfLayersEnd));
											} catch (NumberFormatException ex) {
												numberOfLayersInput = 1;
											} catch (Exception ex) {
												numberOfLayersInput = 1;
											} catch (Error er) {
												numberOfLayersInput = 1;
											}
											if (numberOfLayersInput <= numberOfLayers) {
												targetLayerMin = 1;
												targetLayerMax = numberOfLayersInput;
												layer = targetLayerMin;
											} else {
												errorWhileImportImageZIP = true;
												tooManyLayersImportImageZIP = true;
												errorWhileImportImageZIPLineNumber = 202;
											}
										}
									} else {
										if (zipEntryName.equals(Notebook.getImageBitmapFilename())
												|| zipEntryName.equals(Notebook.getCoverImageBitmapFilename())
												|| zipEntryName.equals(Notebook.getCustomPaperJavaScriptFilename())
												|| zipEntryName.equals(Notebook.getEmptyBitmapFilename())) {
											// these files are not imported into image sets
										} else {
											// Text entries are written under the current page's
											// text file name, keeping a positive supplementary
											// number from the entry name. Because page advances
											// only after images are saved, such files attach to
											// whichever page is current at that point in the
											// archive order.
											if (zipEntryName.matches(Notebook.getTextFilenameRegularExpression())) {
												int textFilenameExtra = Notebook.getSupplementaryFromTextStyleAndBoxFilename(zipEntryName);
												File outputFile = ExternalStorage.getFile(NotebookImportImageZIPActivity.this, path, name,
														(textFilenameExtra > 0 ? Notebook.getTextFilename(page, textFilenameExtra) : Notebook.getTextFilename(page)));
												if (outputFile != null) {
													BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
													// Copies the entry in buffer-sized chunks until read
													// reports the end of the current zip entry.
													byteCount = zipInputStream.read(byteArray, 0, byteArraySize);
													while (byteCount > 0) {
														bufferedOutputStream.write(byteArray, 0, byteCount);
														byteCount = zipInputStream.read(byteArray, 0, byteArraySize);
													}
													bufferedOutputStream.flush();
													bufferedOutputStream.close();
												} else {
													errorWhileImportImageZIP = true;
													generalErrorWhileImportImageZIP = true;
													errorWhileImportImageZIPLineNumber = 239;
												}
											} else {
												if (zipEntryName.matches(Notebook.getStyleFilenameRegularExpression())) {
													int styleFilenameExtra = Notebook.getSupplementaryFromTextStyleAndBoxFilename(zipEntryName);
													File outputFile = ExternalStorage.getFile(NotebookImportImageZIPActivity.this, path, name,
															(styleFilenameExtra > 0 ? Notebook.getStyleFilename(page, styleFilenameExtra) : Notebook.getStyleFilename(page)));
													if (outputFile != null) {
														BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
														byteCount = zipInputStream.read(byteArray, 0, byteArraySize);
														while (byteCount > 0) {
															bufferedOutputStream.write(byteArray, 0, byteCount);
															byteCount = zipInputStream.read(byteArray, 0, byteArraySize);
														}
														bufferedOutputStream.flush();
														bufferedOutputStream.close();
													} else {
														errorWhileImportImageZIP = true;
														generalErrorWhileImportImageZIP = true;
														errorWhileImportImageZIPLineNumber = 267;
													}
												} else {
													if (zipEntryName.matches(Notebook.getBoxFilenameRegularExpression())) {
														int boxFilenameExtra = Notebook.getSupplementaryFromTextStyleAndBoxFilename(zipEntryName);
														// Box entries without a positive supplementary
														// number are skipped, since a box file name here is
														// always built with one.
														if (boxFilenameExtra > 0) {
															File outputFile = ExternalStorage.getFile(NotebookImportImageZIPActivity.this, path, name,
																	Notebook.getBoxFilename(page, boxFilenameExtra));
															if (outputFile != null) {
																BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
																byteCount = zipInputStream.read(byteArray, 0, byteArraySize);
																while (byteCount > 0) {
																	bufferedOutputStream.write(byteArray, 0, byteCount);
																	byteCount = zipInputStream.read(byteArray, 0, byteArraySize);
																}
																bufferedOutputStream.flush();
																bufferedOutputStream.close();
															} else {
																errorWhileImportImageZIP = true;
																generalErrorWhileImportImageZIP = true;
																errorWhileImportImageZIPLineNumber = 296;
															}
														}
													} else {
														if (zipEntryName.matches(Notebook.getKeywordsFilenameRegularExpression())) {
															File outputFile = ExternalStorage.getFile(NotebookImportImageZIPActivity.this, path, name,
																	Notebook.getKeywordsFilename(page));
															if (outputFile != null) {
																BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
																byteCount = zipInputStream.read(byteArray, 0, byteArraySize);
																while (byteCount > 0) {
																	bufferedOutputStream.write(byteArray, 0, byteCount);
																	byteCount = zipInputStream.read(byteArray, 0, byteArraySize);
																}
																bufferedOutputStream.flush();
																bufferedOutputStream.close();
															} else {
																errorWhileImportImageZIP = true;
																generalErrorWhileImportImageZIP = true;
																errorWhileImportImageZIPLineNumber = 323;
															}
														} else if (!zipEntryName.matches(Notebook.getUUIDFilenameRegularExpression())
																&& !zipEntryName.matches(Notebook.getRecordingAudioFilenameRegularExpression())
																&& !zipEntryName.matches(Notebook.getRecordingRemoteControlFilenameRegularExpression())
																&& !zipEntryName.matches(Notebook.getRecordingCommentFilenameRegularExpression())
																&& !zipEntryName.matches(Notebook.getVideoVideoFilenameRegularExpression())
																&& !zipEntryName.matches(Notebook.getVideoAudioFilenameRegularExpression())
																&& !zipEntryName.matches(Notebook.getVideoFrameSizeFilenameRegularExpression())
																&& !zipEntryName.matches(Notebook.getVideoCommentFilenameRegularExpression())
																&& !zipEntryName.matches(Notebook.getVideoContainerFilenameRegularExpression())) {
															Bitmap bitmap = null;
															File outputFile = ExternalStorage.getFile(NotebookImportImageZIPActivity.this, path, name, imageOutputFilename);
															if (outputFile != null) {
																BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
																byteCount = zipInputStream.read(byteArray, 0, byteArraySize);
																while (byteCount > 0) {
																	bufferedOutputStream.write(byteArray, 0, byteCount);
																	byteCount = zipInputStream.read(byteArray, 0, byteArraySize);
																}
																bufferedOutputStream.flush();
																bufferedOutputStream.close();
																if (outputFile.exists()) {
																	try {
																		// Raw bitmaps are read by BitmapTools and anything
																		// else by BitmapFactory, which returns null for data
																		// it cannot decode. Each kind of failure sets its
																		// own flag and error code.
																		if (BitmapTools.isRawBitmap(outputFile)) {
																			bitmap = BitmapTools.readRawBitmap(outputFile);
																		} else {
																			bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath());
																		}
																	} catch (SecurityException ex) {
																		errorWhileImportImageZIP = true;
																		securityExceptionWhileImportImageZIP = true;
																		errorWhileImportImageZIPLineNumber = 373;
																	} catch (IOException ex) {
																		errorWhileImportImageZIP = true;
																		generalErrorWhileImportImageZIP = true;
																		errorWhileImportImageZIPLineNumber = 381;
																	} catch (OutOfMemoryError er) {
																		errorWhileImportImageZIP = true;
																		outOfMemoryErrorWhileImportImageZIP = true;
																		errorWhileImportImageZIPLineNumber = 389;
																	} catch (Exception ex) {
																		errorWhileImportImageZIP = true;
																		generalErrorWhileImportImageZIP = true;
																		errorWhileImportImageZIPLineNumber = 397;
																	} catch (Error er) {
																		errorWhileImportImageZIP = true;
																		generalErrorWhileImportImageZIP = true;
																		errorWhileImportImageZIPLineNumber = 405;
																	}
																	// A null or empty bitmap draws nothing and does not
																	// advance page or layer, so undecodable entries are
																	// passed over; the temporary file is still deleted.
																	if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
																		boolean copied = true;
																		// On the first target layer of each new page, the
																		// empty bitmap is copied into every layer so the
																		// page has a file for each layer. Any failed copy
																		// stops the loop and is reported as a write error.
																		if (numberOfLayers > 1 && layer == targetLayerMin) {
																			for (int l = 1; l <= numberOfLayers && copied; l++) {
																				copied = notebook != null ? notebook.copyEmptyBitmapFile(page, l) : false;
																			}
																		}
																		if (copied) {
																			// The reused page bitmap is cleared to transparent
																			// so nothing from the previous image remains.
																			pageCanvas.drawPaint(clearColor);
																			// An image that exactly matches the available area
																			// is drawn unscaled and without filtering.
																			if (bitmap.getWidth() == availableWidth && bitmap.getHeight() == availableHeight) {
																				pageCanvas.drawBitmap(bitmap, null, pageRect, null);
																			} else {
																				if (keepAspectRatio) {
																					// Compares the best fit upright with the best fit
																					// rotated by 90 degrees. For an available area of
																					// 1000×1400 and a 2000×1000 image, the upright scale
																					// is min(0.5, 1.4) = 0.5 and the rotated scale is
																					// min(1.0, 0.7) = 0.7, so the image is rotated when
																					// autoRotate is set.
																					float scaleX = (float) availableWidth / (float) bitmap.getWidth();
																					float scaleY = (float) availableHeight / (float) bitmap.getHeight();
																					float scaleX1 = (float) availableWidth / (float) bitmap.getHeight();
																					float scaleY1 = (float) availableHeight / (float) bitmap.getWidth();
																					float scale;
																					// The upright fit is kept on ties or when
																					// auto-rotation is off; rotation is used only when
																					// it gives a strictly larger scale.
																					if (Math.min(scaleX, scaleY) >= Math.min(scaleX1, scaleY1) || !autoRotate) {
																						scale = Math.min(scaleX, scaleY);
																						// The min clamps keep float rounding from pushing
																						// the scaled size past the available area.
																						int bitmapWidth = Math.min((int) (scale * bitmap.getWidth()), availableWidth);
																						int bitmapHeight = Math.min((int) (scale * bitmap.getHeight()), availableHeight);
																						int x = 0;
																						int y = 0;
																						// Gravity places the scaled image inside the
																						// available area. With a 500-wide area at x 250 and
																						// a 300-wide image, Left gives x 250, Right gives x
																						// 450 and the centred default gives x 350.
																						switch (horizontalGravity) {
																							case Left:
																								x = availableX;
																								break;

																							case Right:
																								x = availableX + availableWidth - bitmapWidth;
																								break;

																							default:
																								x = availableX + (availableWidth - bitmapWidth) / 2;
																						}
																						switch (verticalGravity) {
																							case Top:
																								y = availableY;
																								break;

																							case Bottom:
																								y = availableY + availableHeight - bitmapHeight;
																								break;

																							default:
																								y = availableY + (availableHeight - bitmapHeight) / 2;
																						}
																						pageRectPrime.set(x, y, x + bitmapWidth, y + bitmapHeight);
																						pageCanvas.drawBitmap(bitmap, null, pageRectPrime, bitmapFilterDither);
																					} else {
																						// bitmapWidth and bitmapHeight are the on-page size
																						// of the rotated image. In the earlier example they
																						// are min(700, 1000) = 700 and min(1400, 1400) =
																						// 1400, centred horizontally at availableX + 150.
																						scale = Math.min(scaleX1, scaleY1);
																						int bitmapWidth = Math.min((int) (scale * bitmap.getHeight()), availableWidth);
																						int bitmapHeight = Math.min((int) (scale * bitmap.getWidth()), availableHeight);
																						int x = 0;
																						int y = 0;
																						switch (horizontalGravity) {
																							case Left:
																								x = availableX;
																								break;

																							case Right:
																								x = availableX + availableWidth - bitmapWidth;
																								break;

																							default:
																								x = availableX + (availableWidth - bitmapWidth) / 2;
																						}
																						switch (verticalGravity) {
																							case Top:
																								y = availableY;
																								break;

																							case Bottom:
																								y = availableY + availableHeight - bitmapHeight;
																								break;

																							default:
																								y = availableY + (availableHeight - bitmapHeight) / 2;
																						}
																						pageCanvas.save();
																						pageCanvas.translate(x, y);
																						// After the move to (x, y), rotating by −90 and
																						// shifting by −bitmapHeight maps a rotated-frame
																						// point (u, v) to (v, bitmapHeight − u). The rect
																						// 0..bitmapHeight by 0..bitmapWidth therefore lands
																						// exactly in the bitmapWidth×bitmapHeight box. The
																						// clockwise branch maps (u, v) to (bitmapWidth − v,
																						// u) for the same result.
																						if (autoRotateCounterClockwise) {
																							pageCanvas.rotate(-90.0f);
																							pageCanvas.translate(-bitmapHeight, 0.0f);
																						} else {
																							pageCanvas.rotate(90.0f);
																							pageCanvas.translate(0.0f, -bitmapWidth);
																						}


																						// In the rotated frame, the rect is as wide as the
																						// scaled source width and as tall as the scaled
																						// source height.
																						pageRectPrime.set(0, 0, bitmapHeight, bitmapWidth);
																						if (bitmap.getHeight() == availableWidth && bitmap.getWidth() == availableHeight) {
																							pageCanvas.drawBitmap(bitmap, null, pageRectPrime, null);
																						} else {
																							pageCanvas.drawBitmap(bitmap, null, pageRectPrime, bitmapFilterDither);
																						}
																						pageCanvas.restore();
																					}
																				} else {
																					// Without aspect-ratio keeping, the image is
																					// stretched to fill the whole available area.
																					pageCanvas.drawBitmap(bitmap, null, pageRect, bitmapFilterDither);
																				}
																			}
																			// Erases the single top-left pixel, so every saved
																			// page layer has a transparent pixel there.
																			pageCanvas.drawRect(0.0f, 0.0f, 1.0f, 1.0f, clearColor);
																			File pageFile = ExternalStorage.getFile(NotebookImportImageZIPActivity.this, path, name, Notebook.getPageLayerFilename(page, layer));
																			boolean compressed = false;
																			try {
																				FileOutputStream fileOutputStream = new FileOutputStream(pageFile);
																				// The page is stored losslessly as a PNG page-layer
																				// file, and the result of compress decides whether
																				// the import advances.
																				compressed = pageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
																				fileOutputStream.flush();
																				fileOutputStream.close();
																			} catch (Exception ex) {
																			} catch (Error er) {
																			}
																			// Advances through the target layers, then to the
																			// next page. With layers 1..2, the images go to page
																			// p layer 1, page p layer 2, then page p+1 layer 1.
																			if (compressed) {
																				layer++;
																				if (layer > targetLayerMax) {
																					page++;
																					layer = targetLayerMin;
																				}
																			} else {
																				// A failed write removes the partial page file and
																				// stops the import.
																				errorWhileImportImageZIP = true;
																				writeErrorWhileImportImageZIP = true;
																				errorWhileImportImageZIPLineNumber = 580;
																				if (pageFile != null && pageFile.exists()) {
																					pageFile.delete();
																				}
																			}
																		} else {
																			errorWhileImportImageZIP = true;
																			writeErrorWhileImportImageZIP = true;
																			errorWhileImportImageZIPLineNumber = 590;
																		}
																		bitmap.recycle();
																	}
																	outputFile.delete();
																} else {
																	errorWhileImportImageZIP = true;
																	generalErrorWhileImportImageZIP = true;
																	errorWhileImportImageZIPLineNumber = 601;
																}
															} else {
																errorWhileImportImageZIP = true;
																generalErrorWhileImportImageZIP = true;
																errorWhileImportImageZIPLineNumber = 607;
															}
														}
													}
												}
											}
										}
									}
								}
							} else {
								break;
							}
							zipEntry = zipInputStream.getNextEntry();
						}
					} else {
						errorWhileImportImageZIP = true;
						writeErrorWhileImportImageZIP = true;
						errorWhileImportImageZIPLineNumber = 618;
					}
					zipInputStream.close();
					// On cancellation, the page-layer files of every layer are deleted for all
					// pages from numberOfPages + 1 through the current page, including a page that
					// is only partly written.
					if (isCancelled()) {
						for (int p = numberOfPages + 1; p <= page; p++) {
							for (int l = 1; l <= numberOfLayers; l++) {
								File deleteThisFile = ExternalStorage.getFile(NotebookImportImageZIPActivity.this, path, name, Notebook.getPageLayerFilename(p, l));
								if (deleteThisFile != null && deleteThisFile.exists()) {
									deleteThisFile.delete();
								}
							}
						}
						importImageZIPRunning = false;
						return false;
					} else {
						if (!errorWhileImportImageZIP && advancement != null) {
							advancement.sleep();
						}
						importImageZIPRunning = false;
						// Returning true only means the run was not cancelled; errors inside the
						// loop are still carried by the flags, which onPostExecute checks first.
						return true;
					}
				} catch (FileNotFoundException ex) {
					errorWhileImportImageZIP = true;
					fileNotFoundExceptionWhileImportImageZIP = true;
					errorWhileImportImageZIPLineNumber = 654;
				} catch (SecurityException ex) {
					errorWhileImportImageZIP = true;
					securityExceptionWhileImportImageZIP = true;
					errorWhileImportImageZIPLineNumber = 660;
				} catch (Exception ex) {
					errorWhileImportImageZIP = true;
					generalErrorWhileImportImageZIP = true;
					errorWhileImportImageZIPLineNumber = 666;
				} catch (Error er) {
					errorWhileImportImageZIP = true;
					generalErrorWhileImportImageZIP = true;
					errorWhileImportImageZIPLineNumber = 672;
				}
			}
			importImageZIPRunning = false;
			return false;
		}
		
		/**
		 * At most one snack is shown, chosen in the order file-not-found, security, out-of-memory,
		 * general, write. Too-many-layers sets only the overall flag, so it gets a log entry and a
		 * dialog instead. Otherwise the progress dialog is dismissed on success, giving RESULT_OK
		 * unless an error flag is set, or cancelled on failure.
		 */
		@Override
		public void onPostExecute(Boolean success) {
			if (errorWhileImportImageZIP) {
				if (fileNotFoundExceptionWhileImportImageZIP) {
					Snack.makeText(NotebookImportImageZIPActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
					NotebooksBoardActivity.checkReadExternalStoragePermission(NotebookImportImageZIPActivity.this);
				} else if (securityExceptionWhileImportImageZIP) {
					Snack.makeText(NotebookImportImageZIPActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
				} else if (outOfMemoryErrorWhileImportImageZIP) {
					Snack.makeText(NotebookImportImageZIPActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
				} else if (generalErrorWhileImportImageZIP) {
					Snack.makeText(NotebookImportImageZIPActivity.this, getString(R.string.general_import_general_error_number_toast, errorWhileImportImageZIPLineNumber), Snack.Type.Error).show();
				} else if (writeErrorWhileImportImageZIP) {
					Snack.makeText(NotebookImportImageZIPActivity.this, R.string.general_cannot_write_page_toast, Snack.Type.Error).show();
				}
				// Logs the numeric error code for any failed run, including the too-many-layers
				// case.
				if (logError) Log.e(TAG, "[error] id:2648, extra:" + errorWhileImportImageZIPLineNumber);
			}
			if (tooManyLayersImportImageZIP) {
				// The message is pluralized by the archive's layer count and also states that
				// count.
				String message = getResources().getQuantityString(R.plurals.notebookimportimagezip_too_many_layers_message1, numberOfLayersInput, numberOfLayersInput)
						+ " " + getString(R.string.notebookimportimagezip_too_many_layers_message2, numberOfLayersInput);

				Communication.Builder builder = new Communication.Builder(NotebookImportImageZIPActivity.this);
				builder.setMessage(message)
					.setCancelable(false)
					.setNegativeButton(R.string.general_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								communicationShown = null;
								if (advancement != null) {
									advancement.cancel();
									advancement = null;
								}
							}
						});
				Communication communication = builder.create();
				communication.setTitle(R.string.notebookimportimagezip_too_many_layers_title);
				communication.setIcon(R.drawable.ic_dialog_error_active);
				communicationShown = communication;
				communication.show();
				
			} else {
				if (advancement != null) {
					// A run that was not cancelled but hit an error still dismisses the dialog;
					// the dismiss listener then returns RESULT_CANCELED because the error flag is
					// set.
					if (success) {
						advancement.dismiss();
					} else {
						advancement.cancel();
					}
					advancement = null;
				}
				
			}
		}
    }

}
