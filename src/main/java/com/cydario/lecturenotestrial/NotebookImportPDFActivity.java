package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Activity driven by lifecycle callbacks: onResume builds all state and launches the import, and
 * onPause cancels it and releases the large bitmaps.
 */
public class NotebookImportPDFActivity extends Activity {

	private static final boolean log = false;
	private static final boolean logError = true;
	
	/**
	 * Regular expression matching the names of the temporary page images written by
	 * PDFPageFilename, for example "pdfpage3.png".
	 */
	public static final String[] blockedFilenames = new String[] {
		"^pdfpage.*\\.png$"
	};
	
	public static final String NAME = "NotebookImportPDF:name";

	private static final String TAG = "LectureNotes";
	private String initialTitle = null;
	private boolean useDarkTheme = false;

	public static final String PATH = "NotebookImportPDF:path";
	public static final String URI = "NotebookImportPDF:uri";
	public static final String NUMBER_OF_PAGES = "NotebookImportPDF:numberOfPages";
    public static final String MIN_LAYERS = "NotebookImportPDF:minLayers";
	public static final String TARGET_LAYER = "NotebookImportPDF:targetLayer";
	public static final String WORK_LAYER = "NotebookImportPDF:workLayer";
	public static final String NUMBER_OF_PDF_PAGES = "NotebookImportPDF:numberOfPDFPages";
	public static final String PAGE_SET = "NotebookImportPDF:pageSet";
	public static final String INVERT_COLORS = "NotebookImportPDF:invertColors";

	/**
	 * Format for the temporary page image names in external storage; page i gives "pdfpage" + i +
	 * ".png" under Locale.ENGLISH so the digits stay ASCII.
	 */
	public static final String PDFPageFilename = "pdfpage%d.png";

	// Extras of the PDFView render service:
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_AUTO_ROTATE = "AUTO_ROTATE";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_CONTENT_PROVIDER_CHANGE = "CONTENT_PROVIDER_CHANGE";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_FILE_DESCRIPTOR = "FILE_DESCRIPTOR";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE = "PAGE";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE_HEIGHT = "PAGE_HEIGHT";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE_WIDTH = "PAGE_WIDTH";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_RESOLUTION = "RESOLUTION";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_SHARED_MEMORY = "SHARED_MEMORY";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_TRANSLUCENT = "TRANSLUCENT";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_URI = "URI";

	// Messages to the PDFView render service:
	private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_SETUP = 1;
	/**
	 * The task sends these in a fixed order: SETUP, BIND_ASHMEM and OPEN_PDF once, RENDER_PAGE
	 * once per selected page, then CLOSE_PDF and UNBIND_ASHMEM after the page loop; UNBIND_ASHMEM
	 * is defined but only the ones listed here are sent.
	 */
	private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_BIND_ASHMEM = 2;
	private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_UNBIND_ASHMEM = 3;
	private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_OPEN_PDF = 4;
	private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_CLOSE_PDF = 5;
	private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_RENDER_PAGE = 6;

	/**
	 * Shared memory buffer sizes in bytes; getAShMemBufferSize picks one of the three from the
	 * page cache preferences.
	 */
	private static final int PDFAShMemBufferSize = 41943040;
	private static final int PDFAShMemBufferSizeLargerPageCache = 94371840;
	private static final int PDFAShMemBufferSizeSmallerPageCache = 10485760;
	/**
	 * Timeouts in milliseconds for the shared memory read loop: the longer one applies until a
	 * page's size header has arrived, the shorter one between later chunks.
	 */
	private static final int dataReceivedFirstWaitingTime = 15000;
	private static final int dataReceivedWaitingTime = 5000;

	private static final String appName = "LectureNotes";
	/**
	 * Prefix removed from the activity title when the hide-app-name preference is on; otherwise
	 * only appName is replaced.
	 */
	private static final String appNameToHide = "LectureNotes \u2014 ";

	private String path = ""; // Pfad des Notebooks
	private String name = "Notebook"; // Name des Notebooks
	private boolean keepAspectRatio = true;
	private boolean autoRotate = true;
	private boolean autoRotateCounterClockwise = true;
	private LectureNotesPrefs.ImportHorizontalGravity horizontalGravity = LectureNotesPrefs.ImportHorizontalGravity.Center;
	private LectureNotesPrefs.ImportVerticalGravity verticalGravity = LectureNotesPrefs.ImportVerticalGravity.Center;
	private Advancement advancement = null;	// Wartebalken

    /**
     * True when the shared memory render service path is used; decided in onCreate and read by
     * onStart, onStop, onResume and the task.
     */
    private boolean importAShMem = true;
	private ImportPDF importPDF = null;
	/**
	 * Set by the background task while doInBackground runs; onPause and the cancel listener poll
	 * it to wait for the task to stop.
	 */
	private boolean importPDFRunning = false;
	private boolean cancelWhileImportPDF = false;
	private boolean errorWhileImportPDF = false;
	private boolean outOfMemoryErrorWhileImportPDF = false;
	private boolean generalErrorWhileImportPDF = false;
	private boolean writeErrorWhileImportPDF = false;
	private boolean serviceErrorWhileImportPDF = false;
    /**
     * Numeric code naming the failure point, overwritten by each failure branch; it is shown in
     * the general error toast and logged together with the supplement string.
     */
    private int errorWhileImportPDFLineNumber = 97;
	private String errorWhileImportPDFLineNumberSupplement = "";
    /**
     * Time of the last data received from shared memory, in AnimationUtils milliseconds; the read
     * loop measures its timeout from this value.
     */
    private long dataReceivedTimeStamp = 0;
    private boolean PDFAShMemCreated = false;

	private Notebook notebook = null; // Notebook wird in der onResume()-Methode geladen
    private String uriString = null;
	/**
	 * Number of the next notebook page to write; starts one past the notebook's existing pages and
	 * is incremented only after both the page and thumbnail PNGs are written.
	 */
	private int page = 1;
	private int numberOfPages = 0, numberOfLayers = 0;
	private int minimalLayers = 0;
	/**
	 * Paper area left after removing the margin fractions, in pixels; width and height are forced
	 * even and X, Y give its top-left corner.
	 */
	private int availableWidth = 0, availableHeight = 0, availableX = 0, availableY = 0;
    private int targetLayer = 0, workLayer = 0, numberOfPDFPages = 0;
	/**
	 * Page numbers, as decimal strings, that the shared memory path renders; PDF pages whose
	 * number is not in the set are skipped.
	 */
	private Set<String> pagePDFSet = null;
	private boolean invertColors = false;
    private Bitmap pageBitmap = null, pageScaledBitmap = null;
	private Canvas pageCanvas = null, pageScaledCanvas = null;
    /**
     * pageRect is the full available area, pageScaledRect the thumbnail bounds, and pageRectPrime
     * a scratch rectangle reused for each scaled or rotated placement.
     */
    private final Rect pageRect = new Rect(), pageScaledRect = new Rect(), pageRectPrime = new Rect();
    /**
     * Paint with CLEAR transfer mode, used to wipe bitmaps to fully transparent rather than
     * painting a colour over them.
     */
    private final Paint clearColor = new Paint();
	private final Paint bitmapFilterDither = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * The two invert paints receive the colour-inverting filter in onResume; the plain paints draw
	 * unfiltered when no scaling happens, the dither paints when the bitmap is resized.
	 */
	private final Paint bitmapFilterDitherInvertColors = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint bitmapFilterPlain = new Paint();
	private final Paint bitmapFilterPlainInvertColors = new Paint();

    private Messenger messenger = null;
    private boolean messengerBound = false;
    /**
     * Tracks the render service binding; messenger is only usable while messengerBound is true,
     * which the task waits for before sending messages.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            messenger = new Messenger(service);
            messengerBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            messenger = null;
            messengerBound = false;
        }
    };

	/**
	 * Sets the action bar icon from the notebook cover, reading a cached icon bitmap or rendering
	 * the cover once and caching it; any Exception or Error falls back to the stock launcher icon,
	 * and APIs below 14 are left unchanged.
	 */
	private void setAppIcon() {
		if (Build.VERSION.SDK_INT < 14) { return; }
		
		// Stock icon, used both as the fallback and for the target icon dimensions.
		Drawable icon = LectureNotes.getDrawable(this, R.mipmap.ic_launcher0);
		try {
			// L1: Bitmap-Icon laden oder neu erstellen
			Bitmap iconBitmap = notebook.readIconBitmapFromFile();
			// No cached icon, so the cover view is drawn into a 200 pixel wide bitmap and reduced.
			if (iconBitmap == null) {
				boolean customizeFont = LectureNotesPrefs.getUseElaborateIcons(this);
				View v = customizeFont ? (View) new BitmapCoverWithNameView(this, 1.0f, 0.0f) : (View) new NotebookCoverView(this);
				int coverHeight;
				if (customizeFont) {
					((BitmapCoverWithNameView) v).setNotebook(notebook);
					((BitmapCoverWithNameView) v).doNotDrawBackground();
					// The two cover views are laid out at different heights: 200 for the elaborate
					// cover, 280 for the plain cover.
					coverHeight = 200;
				} else {
					((NotebookCoverView) v).setNotebook(notebook);
					((NotebookCoverView) v).doNotDrawBackground();
					((NotebookCoverView) v).doNotDrawNumberOfPages();
					((NotebookCoverView) v).setTextSize(1.0f);
					coverHeight = 280;
				}
				v.setLayoutParams(new ViewGroup.LayoutParams(200, coverHeight));
				v.layout(0, 0, 200, coverHeight);
				Bitmap coverBitmap = Bitmap.createBitmap(200, coverHeight, Bitmap.Config.ARGB_8888);
				v.draw(new Canvas(coverBitmap));
				if (customizeFont) { ((BitmapCoverWithNameView) v).destroy(); } else {((NotebookCoverView) v).destroy(); }
				
				// Downscaling is done in two halving steps, 200 to 100 to 50 pixels wide, with
				// filtering at each step; each intermediate bitmap is recycled once copied.
				Bitmap coverBitmapHalf = Bitmap.createBitmap(100, coverHeight / 2, Bitmap.Config.ARGB_8888);
				Canvas tempBitmapCanvas = new Canvas(coverBitmapHalf);
				Rect sourceRect = new Rect(0, 0, 200, coverHeight);
				Rect destRect = new Rect(0, 0, 100, coverHeight / 2);
				tempBitmapCanvas.drawBitmap(coverBitmap, sourceRect, destRect, bitmapFilterDither);
				coverBitmap.recycle();
				
				Bitmap coverBitmapQuarter = Bitmap.createBitmap(50, coverHeight / 4, Bitmap.Config.ARGB_8888);
				tempBitmapCanvas = new Canvas(coverBitmapQuarter);
				sourceRect.set(0, 0, 100, coverHeight / 2);
				destRect.set(0, 0, 50, coverHeight / 4);
				tempBitmapCanvas.drawBitmap(coverBitmapHalf, sourceRect, destRect, bitmapFilterDither);
				coverBitmapHalf.recycle();
				
                int iconWidth = icon.getIntrinsicWidth();
                int iconHeight = icon.getIntrinsicHeight();
				sourceRect.set(0, 0, 50, coverHeight / 4);
				// Width the cover takes when scaled to the icon height, centred horizontally; for
				// example, iconHeight 96 and coverHeight 280 give 68, so with iconWidth 96 the
				// destination runs from 14 to 82.
				int screenWidth = (int) (200 * ((float) iconHeight / coverHeight));
				destRect.set((iconWidth - screenWidth) / 2, 0, iconWidth - (iconWidth - screenWidth) / 2, iconHeight);

				iconBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
				tempBitmapCanvas = new Canvas(iconBitmap);
				tempBitmapCanvas.drawBitmap(coverBitmapQuarter, sourceRect, destRect, bitmapFilterDither);
				coverBitmapQuarter.recycle();
				
				// Cached so later calls skip the rendering above.
				notebook.writeIconBitmapToFile(iconBitmap);
			}

			// L2: Drawable erstellen
            BitmapDrawable drawable = new BitmapDrawable(getResources(), iconBitmap);
			// getActionBar() may be null under some themes; that exception leads to the catch
			// blocks below, which set the stock icon when an action bar exists.
			getActionBar().setIcon(drawable);
		} catch (Exception e) {
			// Falls back to the launcher icon only if an action bar exists; the same handling is
			// used for both Exception and Error.
			if (getActionBar() != null) { getActionBar().setIcon(icon); }	// In case of error load original icon
		} catch (Error e) {
			if (getActionBar() != null) { getActionBar().setIcon(icon); }	// In case of error load original icon
		}
	}
	
    // Activity
	public void onCreate(Bundle savedInstanceState) {
    	// Applies the dark theme before any content view is set, since setTheme has to precede
    	// inflation.
    	super.onCreate(savedInstanceState);

		// Dark Theme:
		if (useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this)) { setTheme(R.style.Theme_Holo_Dark_Black); }
		
		// Dialog Size:
		try {
			// Dialog size preference picks one of three layouts; values other than 1 and 2 use the
			// standard layout.
			switch (LectureNotesPrefs.getDialogSize(this)) {
			case 1:
				setContentView(R.layout.notebookimportpdf_small1layout);
				break;
			case 2:
				setContentView(R.layout.notebookimportpdf_small2layout);
				break;
			default:
				setContentView(R.layout.notebookimportpdf_layout);
				break;
			}
		} catch (InflateException e) {
			try {
				(Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error)).show();
			} catch (Exception e2) {
			} catch (Error e2) {
			}
			// Any inflation failure ends the activity cancelled after a best-effort error snack;
			// the three catch blocks behave the same.
			setResult(RESULT_CANCELED);
			finish();
			return;
		} catch (Exception e) {
			try {
				(Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error)).show();
			} catch (Exception e2) {
			} catch (Error e2) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		} catch (Error e) {
			try {
				(Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error)).show();
			} catch (Exception e2) {
			} catch (Error e2) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// Display orientation:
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
			default: // Automatic
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
		}
		
		// Notebook location comes from the app's shared preferences, with the field defaults used
		// when the keys are absent.
		path = getSharedPreferences(LectureNotes.class.getSimpleName(), Context.MODE_PRIVATE).getString(PATH, path);
		name = getSharedPreferences(LectureNotes.class.getSimpleName(), Context.MODE_PRIVATE).getString(NAME, name);

		// Set title bar:
		String activityTitle = initialTitle = getTitle().toString();
		// Title text:
		activityTitle = LectureNotesPrefs.getHideAppName(this) ?
				activityTitle.replace(appNameToHide, "") : activityTitle.replace(appName, "LectureNotes (Trial Version)");
		// File name:
		activityTitle += getString(R.string.general_leftquote) + ((LectureNotesPrefs.getHideFolderPath(this) || path.isEmpty()) ? name : (path + File.separator + name)) + getString(R.string.general_rightquote);
		// Title is the initial title with the app name hidden or replaced, followed by the quoted
		// notebook name, or path/name when folder paths are shown and the path is not empty.
		setTitle(activityTitle);

		// Keep screen unlocked:
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Lock-screen display uses setShowWhenLocked on API 27 and later and the older window
		// flags below that.
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
			if (Build.VERSION.SDK_INT >= 27) {
				setShowWhenLocked(true);
			} else {
				getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		}

        // Service:
        Intent intent = new Intent("com.cydario.pdfview.action.RENDER_PAGES_ASHMEM");
        intent.setComponent(ComponentName.unflattenFromString("com.cydario.pdfview/com.cydario.pdfview.PDFViewService"));
        // The shared memory path is used only on API 13 or later, when the render service
        // resolves, and either on API 24 or later or when the import-PDF-shared-memory preference
        // is on.
        importAShMem = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && this.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY) != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || LectureNotesPrefs.getImportPDFAShMem(this)));
	}

    /**
     * Unbinds from the render service when the activity stops; unbinding errors are ignored, and
     * the binding fields are cleared either way.
     */
    public void onStop() {
        super.onStop();

        if (importAShMem) {
            try {
                // Failures such as not being bound are swallowed so that stopping never throws.
                unbindService(serviceConnection);
            } catch (Exception e) {
            } catch (Error e) {
            }
            messenger = null;
            messengerBound = false;
        }
    }

    /**
     * Binds the render service while the activity is visible; onServiceConnected then sets
     * messenger and messengerBound, which the task waits for.
     */
    public void onStart() {
        super.onStart();

        if (importAShMem) {
            Intent intent = new Intent("com.cydario.pdfview.action.RENDER_PAGES_ASHMEM");
            intent.setComponent(ComponentName.unflattenFromString("com.cydario.pdfview/com.cydario.pdfview.PDFViewService"));
            // Resolution is checked again here, and a failed bind only shows a snack; the task
            // then reports a service error once its bind wait times out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && this.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                try {
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    (Snack.makeText(this, R.string.general_cannot_start_service_toast, Snack.Type.Error)).show();
                } catch (Error e) {
                    (Snack.makeText(this, R.string.general_cannot_start_service_toast, Snack.Type.Error)).show();
                }
            }
        }
    }

    // Activity
    public void onPause() {
    	// Closes the dialog first and then stops a running import.
    	super.onPause();

		// advancement.cancel() runs the dialog's cancel listener as well.
		if (advancement != null) {
			advancement.cancel();
			advancement = null;
		}
    	// Cancels the task with interruption and waits for doInBackground to clear
    	// importPDFRunning.
    	if (importPDF != null && importPDFRunning) {
    		importPDF.cancel(true);
			importPDF = null;
				// Wait for the thread to stop:
				int timeOutLimit = 200;
				// Waits at most 200 steps of 10 ms, about two seconds; interrupts are ignored.
				while (importPDFRunning && --timeOutLimit >= 0) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
    	}
		// The bitmaps are released only once the task has stopped, because doInBackground draws
		// into them; if the wait timed out they are kept.
		if (!importPDFRunning) {
			try {
				if (pageBitmap != null && !pageBitmap.isRecycled()) { pageBitmap.recycle(); }
				pageBitmap = null;
			} catch (Exception e) {
			} catch (Error e) {
			}
			try {
				if (pageScaledBitmap != null && !pageScaledBitmap.isRecycled()) { pageScaledBitmap.recycle(); }
				pageScaledBitmap = null;
			} catch (Exception e) {
			} catch (Error e) {
			}
			// A fresh Notebook is built in each onResume.
			notebook = null;
		}
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
    // Activity
	public void onResume() {
		// Builds everything the import needs from preferences and the notebook, then shows the
		// progress dialog and starts the task; each resume restarts this sequence.
		super.onResume();

		// Display orientation:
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
			default: // Automatic
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
		}

		// Zero paper width or height is treated as a notebook that cannot be opened, and the
		// activity ends cancelled.
		notebook = new Notebook(this, path, name);
		if (notebook.getPaperWidth() == 0 || notebook.getPaperHeight() == 0) {
			(Snack.makeText(this, R.string.general_cannot_open_notebook_toast, Snack.Type.Error)).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
        
		// Set title bar:
		String activityTitle = initialTitle;
		activityTitle = LectureNotesPrefs.getHideAppName(this) ?
				activityTitle.replace(appNameToHide, "") : activityTitle.replace(appName, "LectureNotes (Trial Version)");
		activityTitle += getString(R.string.general_leftquote) + ((LectureNotesPrefs.getHideFolderPath(this) || path.isEmpty()) ? name : (path + File.separator + name)) + getString(R.string.general_rightquote);
		setTitle(activityTitle);
		// Called after notebook is set, since setAppIcon reads the notebook cover.
		setAppIcon();
		
		// Keep screen unlocked:
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
			if (Build.VERSION.SDK_INT >= 27) {
				setShowWhenLocked(true);
			} else {
				getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		}

        if (importAShMem) {
            // The shared memory path needs the PDF's URI string; an empty or missing value ends
            // the activity cancelled.
            uriString = getSharedPreferences(LectureNotes.class.getSimpleName(), Context.MODE_PRIVATE).getString(URI, "");
            if (uriString.isEmpty()) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }

		// Placement settings read by the task: aspect ratio keeping, automatic rotation and its
		// direction, and horizontal and vertical gravity.
		keepAspectRatio = LectureNotesPrefs.getKeepAspectRatioOfImportedMultiplePagesPDF(this);
		autoRotate = LectureNotesPrefs.getAutoRotateImportedMultiplePagesPDF(this);
		autoRotateCounterClockwise = LectureNotesPrefs.getAutoRotateCounterClockwiseImportedMultiplePagesPDF(this);
		horizontalGravity = LectureNotesPrefs.getImportMultiplePagesPDFHorizontalGravity(this);
		verticalGravity = LectureNotesPrefs.getImportMultiplePagesPDFVerticalGravity(this);

		// Progress dialog; cancelling it stops the import, and dismissing it sets the result and
		// finishes.
		advancement = new Advancement(this);
		advancement.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		advancement.setCancelable(true);
		advancement.setCanceledOnTouchOutside(false);
		advancement.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			// Same stop-and-wait as in onPause, up to about two seconds.
    			if (importPDF != null && importPDFRunning) {
					importPDF.cancel(true);
	    			importPDF = null;
					// Wait for the thread to stop:
					int timeOutLimit = 200;
					while (importPDFRunning && --timeOutLimit >= 0) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
    			}
    			// Marks the cancel so that the dismiss listener also reports RESULT_CANCELED.
    			cancelWhileImportPDF = true;
				setResult(RESULT_CANCELED);
				finish();
    		}
    	});
		advancement.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Dismissal follows a successful task, but an error flag still yields
				// RESULT_CANCELED, because doInBackground returns true even after a page error.
				setResult(cancelWhileImportPDF || errorWhileImportPDF ? RESULT_CANCELED : RESULT_OK);
				finish();
			}
		});
		advancement.setTitle(R.string.general_import_pdf_as_new_pages);
		advancement.setMessage(R.string.notebookimportpdf_progress_message);

		// Clearing paint: CLEAR mode sets pixels to transparent regardless of colour.
		clearColor.setColor(Color.TRANSPARENT);
		clearColor.setStyle(Paint.Style.FILL);
		clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// Colour matrix mapping each of R, G and B to 255 minus its value and leaving alpha
		// unchanged, so white becomes black and black becomes white.
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(new float[]{-1f, 0f, 0f, 0f, 255f,
																						  0f, -1f, 0f, 0f, 255f,
																						  0f, 0f, -1f, 0f, 255f,
																						  0f, 0f, 0f, 1f, 0f});
		bitmapFilterDitherInvertColors.setColorFilter(colorMatrixFilter);
		bitmapFilterPlainInvertColors.setColorFilter(colorMatrixFilter);
		
		numberOfPages = notebook.getNumberOfPages();
		numberOfLayers = notebook.getNumberOfLayers();

		int paperWidth = notebook.getPaperWidth();
		int paperHeight = notebook.getPaperHeight();
		float marginLeft = LectureNotesPrefs.getImportMultiplePagesPDFLeftMargin(this);
		float marginRight = LectureNotesPrefs.getImportMultiplePagesPDFRightMargin(this);
		float marginTop = LectureNotesPrefs.getImportMultiplePagesPDFTopMargin(this);
		float marginBottom = LectureNotesPrefs.getImportMultiplePagesPDFBottomMargin(this);
		// Margins are fractions of the paper size; for example, width 1001 with no margins gives
		// 1001, which is odd and drops to 1000.
		availableWidth = (int) (paperWidth * (1.0f - marginLeft - marginRight));
		if ((availableWidth & 0x1) != 0) { availableWidth--; }
		availableHeight = (int) (paperHeight * (1.0f - marginTop - marginBottom));
		if ((availableHeight & 0x1) != 0) { availableHeight--; }
		// Left and top offsets; for example, width 1000 with a left margin of 0.25 gives
		// availableX 250.
		availableX = (int) (paperWidth * marginLeft);
		availableY = (int) (paperHeight * marginTop);
		pageRect.set(availableX, availableY, availableX + availableWidth, availableY + availableHeight);

		// New pages go after the existing ones, so a notebook with 12 pages gets the first
		// imported page as page 13.
		page = numberOfPages + 1;
		// minimalLayers is at least 1; target and work layers are clamped into 1 to
		// max(numberOfLayers, minimalLayers), so with 2 layers, a minimum of 3 and a stored target
		// of 5 the target becomes 3.
		minimalLayers = getSharedPreferences(LectureNotes.class.getSimpleName(), Context.MODE_PRIVATE).getInt(MIN_LAYERS, 1);
		minimalLayers = Math.max(minimalLayers, 1);
		targetLayer = getSharedPreferences(LectureNotes.class.getSimpleName(), Context.MODE_PRIVATE).getInt(TARGET_LAYER, 1);
		targetLayer = Math.max(targetLayer, 1);
		targetLayer = Math.min(targetLayer, Math.max(numberOfLayers, minimalLayers));
		workLayer = getSharedPreferences(LectureNotes.class.getSimpleName(), Context.MODE_PRIVATE).getInt(WORK_LAYER, 1);
		workLayer = Math.max(workLayer, 1);
		workLayer = Math.min(workLayer, Math.max(numberOfLayers, minimalLayers));
		// Number of PDF pages the loop walks; pages that are skipped are still counted here.
		numberOfPDFPages = getSharedPreferences(LectureNotes.class.getSimpleName(), Context.MODE_PRIVATE).getInt(NUMBER_OF_PDF_PAGES, 1);
		invertColors = getSharedPreferences(LectureNotes.class.getSimpleName(), Context.MODE_PRIVATE).getBoolean(INVERT_COLORS, false);

        if (importAShMem) {
            // Page selection is read only for the shared memory path; the file path instead skips
            // pages whose image file is missing.
            pagePDFSet = getSharedPreferences(LectureNotes.class.getSimpleName(), Context.MODE_PRIVATE).getStringSet(PAGE_SET, new HashSet<String>());
        }

		int totalPages = getSharedPreferences(LectureNotes.class.getSimpleName(), Context.MODE_PRIVATE).getInt(NUMBER_OF_PAGES, 1);
		// A positive total gives a determinate bar; zero or less switches to a spinner.
		if (totalPages > 0) {
			advancement.setMax(totalPages);
			advancement.setProgress(0);
		} else {
			advancement.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		
		// Full paper size canvas for composing each page; if allocation fails pageBitmap stays
		// null and doInBackground returns false at once.
		try {
			pageBitmap = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			try {
				(Snack.makeText(this, R.string.general_out_of_memory_toast, Snack.Type.Error)).show();
			} catch (Exception e2) {
			} catch (Error e2) {
			}
		}
		if (pageBitmap != null) { pageCanvas = new Canvas(pageBitmap); }

		float zoom = 0.25f;
		// Thumbnail zoom is the overview zoom times the dialog size fraction, but never below
		// 0.25.
		zoom = Math.max(LectureNotesPrefs.getNotebookOverviewZoom(this) * LectureNotes.dialogSizeFraction[LectureNotesPrefs.getDialogSize(this)], zoom);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float aspectRatio = (float) paperWidth / paperHeight;
		int imageWidth = 0;
		int imageHeight = 0;
		// The longer side becomes density × zoom × 280 pixels, at least 8 and even; for example,
		// density 2, zoom 0.5 and aspect 0.75 give 280 × 210.
		if (aspectRatio <= 1.0f) {
			imageHeight = Math.max((int) (dm.density * zoom * 280), 8);
			if ((imageHeight & 0x1) != 0) { imageHeight--; }
			imageWidth = Math.max((int) (imageHeight * aspectRatio), 8);
			if ((imageWidth & 0x1) != 0) { imageWidth--; }
		} else {
			imageWidth = Math.max((int) (dm.density * zoom * 280), 8);
			if ((imageWidth & 0x1) != 0) { imageWidth--; }
			imageHeight = Math.max((int) (imageWidth / aspectRatio), 8);	// Aufgrund von imageWidth festlegen, nicht imageHeight
			if ((imageHeight & 0x1) != 0) { imageHeight--; }
		}
		pageScaledRect.set(0, 0, imageWidth, imageHeight);

		try {
			pageScaledBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			try {
				(Snack.makeText(this, R.string.general_out_of_memory_toast, Snack.Type.Error)).show();
			} catch (Exception e2) {
			} catch (Error e2) {
			}
		}
		if (pageScaledBitmap != null) { pageScaledCanvas = new Canvas(pageScaledBitmap); }

		// Task starts after all fields above are set, since doInBackground reads them without
		// synchronisation.
		advancement.show();
		importPDF = new ImportPDF();
		importPDF.execute();
	}
	
	/**
	 * Background import: prepares layers and the render service, converts each PDF page into a
	 * notebook page with thumbnail, then closes the service session and cleans up on cancel.
	 */
	private class ImportPDF extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * The smaller-page-cache preference wins over the larger one; with neither set the middle
         * size is used.
         */
        private int getAShMemBufferSize() {
            return LectureNotesPrefs.getSmallerPageCache(NotebookImportPDFActivity.this) ? PDFAShMemBufferSizeSmallerPageCache : (LectureNotesPrefs.getLargerPageCache(NotebookImportPDFActivity.this) ? PDFAShMemBufferSizeLargerPageCache : PDFAShMemBufferSize);
        }

		/**
		 * Returns false if no page bitmap exists or the task was cancelled, otherwise true; page
		 * errors are reported through the error flags, not through the return value.
		 */
		protected Boolean doInBackground(Integer... n) {
			importPDFRunning = true;
			errorWhileImportPDF = false;
			outOfMemoryErrorWhileImportPDF = false;
			generalErrorWhileImportPDF = false;
			writeErrorWhileImportPDF = false;
			serviceErrorWhileImportPDF = false;
			// Initial error code, replaced by whichever failure branch runs.
			errorWhileImportPDFLineNumber = 218;
			errorWhileImportPDFLineNumberSupplement = "";

			// Without the composing bitmap nothing can be drawn, so the task ends at once.
			if (pageBitmap == null) {
				importPDFRunning = false;
				return false;
			}

			// Extra Layers ggf. erzeugen:
			if (notebook != null && minimalLayers > numberOfLayers) {
				// Adds layers until the notebook has minimalLayers, marking each added layer as
				// displayed.
				int displayedLayers = notebook.getDisplayedLayers();
				boolean success = true;
				for (int i = numberOfLayers + 1; !isCancelled() && success && i <= minimalLayers; i++) {
					success = notebook != null ? notebook.addLayer() : false;
					// Layer i maps to bit i - 1 of the displayed mask; adding layers 3 and 4 ORs
					// in 4 and 8.
					displayedLayers |= (1 << (i - 1));
				}
				if (notebook != null && success) {
					notebook.setDisplayedLayers(displayedLayers);
					numberOfLayers = notebook.getNumberOfLayers();
				}
				// A failed addLayer stops the loop and marks a write error, which prevents any
				// page from being imported.
				if (!success) {
					errorWhileImportPDF = true;
					writeErrorWhileImportPDF = true;
					errorWhileImportPDFLineNumber = 247;
				}
			}
			// Clamped again to the real layer count, since minimalLayers may exceed it when adding
			// layers failed.
			workLayer = Math.min(workLayer, numberOfLayers);
			if (notebook != null && minimalLayers <= numberOfLayers) {
				notebook.setLayerInFocus(workLayer);
				notebook.writeXMLFileNoSnack();
			}
			
			// The target layer receives the PDF image; the other layers get empty bitmap files.
			targetLayer = Math.min(targetLayer, numberOfLayers);

			// A template empty bitmap file is needed only when there is more than one layer,
			// because copyEmptyBitmapFile is then used for each non-target layer.
			if (numberOfLayers > 1 && !(notebook != null ? notebook.createEmptyBitmapFile() : false)) {
				errorWhileImportPDF = true;
				writeErrorWhileImportPDF = true;
				errorWhileImportPDFLineNumber = 270;
			}

            if (importAShMem) {
                if (!messengerBound) {
                    // Binding is asynchronous, so the task waits up to 500 steps of 10 ms, about
                    // five seconds, for onServiceConnected.
                    int timeOutLimit = 500;
                    while (!messengerBound && --timeOutLimit >= 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (messengerBound) {
                    PDFAShMemCreated = false;
                    try {
                        // Allocation failure, whether returned or thrown, leads to a service error
                        // below.
                        PDFAShMemCreated = AShMem.create(getAShMemBufferSize());
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                    if (PDFAShMemCreated) {
                        try {
                            // Setup carries the URI, the resolution and the translucency flag;
                            // send failures here are ignored.
                            Bundle bundle = new Bundle();
                            bundle.putString(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_URI, uriString);
                            bundle.putBoolean(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_CONTENT_PROVIDER_CHANGE, false);
                            bundle.putFloat(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_RESOLUTION, LectureNotesPrefs.getImportMultiplePagesPDFResolution(NotebookImportPDFActivity.this));
                            // With auto-adjust the service receives the available area and the
                            // rotation setting, otherwise -1 sizes and no rotation.
                            if (LectureNotesPrefs.getImportMultiplePagesPDFResolutionAutoAdjust(NotebookImportPDFActivity.this)) {
                                bundle.putInt(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE_WIDTH, availableWidth);
                                bundle.putInt(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE_HEIGHT, availableHeight);
                                bundle.putBoolean(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_AUTO_ROTATE, autoRotate);
                            } else {
                                bundle.putInt(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE_WIDTH, -1);
                                bundle.putInt(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE_HEIGHT, -1);
                                bundle.putBoolean(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_AUTO_ROTATE, false);
                            }
                            bundle.putBoolean(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_TRANSLUCENT, LectureNotesPrefs.getImportMultiplePagesPDFTranslucent(NotebookImportPDFActivity.this));
                            Message message = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_SETUP);
                            message.setData(bundle);
                            messenger.send(message);
                        } catch (Exception e) {
                        } catch (Error e) {
                        }
                        try {
                            Bundle bundle = new Bundle();
                            // The SharedMemory object is passed only on API 29 and later; the file
                            // descriptor is passed in every case.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                bundle.putParcelable(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_SHARED_MEMORY, AShMem.getSharedMemory());
                            }
                            bundle.putParcelable(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_FILE_DESCRIPTOR, AShMem.getFileDescriptor());
                            Message message = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_BIND_ASHMEM);
                            message.setData(bundle);
                            messenger.send(message);
                        } catch (Exception e) {
                        } catch (Error e) {
                        }
                        // After the buffer is handed over, the PDF is opened so RENDER_PAGE
                        // messages can follow.
                        try {
                            Message message = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_OPEN_PDF);
                            messenger.send(message);
                        } catch (Exception e) {
                        } catch (Error e) {
                        }
                    } else {
                        // Shared memory allocation failed; the page loop will not start.
                        errorWhileImportPDF = true;
                        serviceErrorWhileImportPDF = true;
                        errorWhileImportPDFLineNumber = 369;
                    }
                } else {
                    // The service did not connect within the wait.
                    errorWhileImportPDF = true;
                    serviceErrorWhileImportPDF = true;
                    errorWhileImportPDFLineNumber = 376;
                }
            }

			// Number of imported pages, used as progress value:
			int progress = 1;
			// Stops at the first error or on cancel; later pages are not tried.
			for (int i = 1; !isCancelled() && !errorWhileImportPDF && i <= numberOfPDFPages; i++) {
                Bitmap pdfBitmap = null;
				// File path is used whenever the service path is unavailable, including when the
				// service was bound but its buffer could not be created.
				if (!importAShMem || !messengerBound || !PDFAShMemCreated) {
                    // Process with old technique, read pdfpage%d.png from external storage:
                    String filename = String.format(Locale.ENGLISH, PDFPageFilename, i);
                    File file = ExternalStorage.getFile(NotebookImportPDFActivity.this, filename);
                    if (file != null && file.exists()) {
                        try {
                            pdfBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        } catch (OutOfMemoryError e) {
                            errorWhileImportPDF = true;
                            outOfMemoryErrorWhileImportPDF = true;
                            errorWhileImportPDFLineNumber = 547;
                        } catch (Exception e) {
                            errorWhileImportPDF = true;
                            generalErrorWhileImportPDF = true;
                            errorWhileImportPDFLineNumber = 555;
                        } catch (Error e) {
                            errorWhileImportPDF = true;
                            generalErrorWhileImportPDF = true;
                            errorWhileImportPDFLineNumber = 563;
                        }
                        // Temporary page file is deleted after decoding, even if decoding failed.
                        file.delete();
                    }
                } else { // if (!importAShMem || !messengerBound || !PDFAShMemCreated)
					// Pages outside the selected set leave pdfBitmap null and are skipped without
					// advancing progress.
					if (pagePDFSet.contains(Integer.toString(i))) {
						// Process with AShMem, let the service render the page into shared memory:
						AShMem.reset();
						try {
							Bundle bundle = new Bundle();
							bundle.putInt(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE, i);
							Message message = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_RENDER_PAGE);
							message.setData(bundle);
							messenger.send(message);
						} catch (Exception e) {
						} catch (Error e) {
						}
						// Starts the timeout clock from the moment the render request was sent.
						dataReceivedTimeStamp = AnimationUtils.currentAnimationTimeMillis();

						int totalLen = 0;
						int copiedLen = 0;
						{ // logic without wait&notify:
							// Polling handshake: state 0 waits for AShMem.getWriteOK(); state 1
							// reads the size header or a data chunk; state 2 waits for write-OK to
							// drop; state 3 calls setReadOK(false) and returns to 0; -1 ends the
							// page and -2 ends it with an error.
							final int copy_to_state = 0;
							final int bitmap_created_state = 2;
							final int error_state = -2;
							final int stop_state = -1;
							int state = copy_to_state;
							// Loop runs while the state is 0 or higher, polling every 10 ms.
							while (!isCancelled() && state >= 0) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                }
                                // Transitions are checked before the work step, so one pass can
                                // both detect write-OK and read data.
                                if (state == copy_to_state && AShMem.getWriteOK()) {
									state = 1;
								} else if (state == bitmap_created_state && !AShMem.getWriteOK()) {
									state = 3;
								}
                                if (state == 1) {
									if (pdfBitmap == null) {
										int[] wh = new int[] { -1, -1 };
										final int numberOfWidthHeightValues = 2;
										// First block holds two ints, width then height; a
										// non-positive length or size is a general error.
										int len = AShMem.read(wh, numberOfWidthHeightValues);
                                        dataReceivedTimeStamp = AnimationUtils.currentAnimationTimeMillis();
                                        if (len > 0) {
                                            int w = wh[0];
                                            int h = wh[1];
                                            if (w > 0 && h > 0) {
                                                try {
                                                    pdfBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                                } catch (OutOfMemoryError e) {
                                                    pdfBitmap = null;
                                                }
                                                if (pdfBitmap != null) {
                                                    state = bitmap_created_state;
                                                    // Expected byte count at four bytes per ARGB pixel;
                                                    // for example, 1000 × 1400 gives 5,600,000 bytes.
                                                    totalLen = w * h * 4;
                                                } else {
                                                    errorWhileImportPDF = true;
                                                    outOfMemoryErrorWhileImportPDF = true;
                                                    errorWhileImportPDFLineNumber = 466;
                                                    errorWhileImportPDFLineNumberSupplement = "," + i + "," + progress + "," + len + "," + w + "," + h;
                                                    state = error_state;
                                                }
                                            } else {
                                                errorWhileImportPDF = true;
                                                generalErrorWhileImportPDF = true;
                                                errorWhileImportPDFLineNumber = 475;
                                                errorWhileImportPDFLineNumberSupplement = "," + i + "," + progress + "," + len + "," + w + "," + h;
                                                state = error_state;
                                            }
                                        } else {
                                            errorWhileImportPDF = true;
                                            generalErrorWhileImportPDF = true;
                                            errorWhileImportPDFLineNumber = 484;
                                            errorWhileImportPDFLineNumberSupplement = "," + i + "," + progress + "," + len;
                                            state = error_state;
                                        }
                                    } else {
                                        // Copies the next chunk into the bitmap at offset
                                        // copiedLen; a non-positive length is treated as an error.
                                        int len = AShMem.copyAShMem2Bitmap(pdfBitmap, copiedLen, totalLen);
                                        dataReceivedTimeStamp = AnimationUtils.currentAnimationTimeMillis();
                                        if (len > 0) {
                                            copiedLen += len;
                                            // More bytes remain, so it waits for the next write
                                            // cycle; once copiedLen reaches totalLen the page is
                                            // complete.
                                            if (copiedLen < totalLen) {
                                                state = bitmap_created_state;
                                            } else {
                                                state = stop_state;
                                            }
                                        } else {
                                            errorWhileImportPDF = true;
                                            generalErrorWhileImportPDF = true;
                                            errorWhileImportPDFLineNumber = 509;
                                            errorWhileImportPDFLineNumberSupplement = "," + i + "," + progress + "," + len + "," + copiedLen + "," + totalLen;
                                            state = error_state;
                                        }
                                    }
                                } else if (state == 3) {
                                    // Clears the read flag before returning to state 0 to wait for
                                    // the next write.
                                    AShMem.setReadOK(false);
                                    state = copy_to_state;
                                }
                                // Times out 15 seconds after the last data while no header has
                                // been read, and 5 seconds after the last data afterwards.
                                if (state >= 0 && (int) (AnimationUtils.currentAnimationTimeMillis() - dataReceivedTimeStamp) >= (totalLen == 0 ? dataReceivedFirstWaitingTime : dataReceivedWaitingTime)) {
									errorWhileImportPDF = true;
									generalErrorWhileImportPDF = true;
									errorWhileImportPDFLineNumber = 527;
									errorWhileImportPDFLineNumberSupplement = "," + i + "," + progress + "," + copiedLen + "," + totalLen;
									state = error_state;
								}
							} // while (!isCancelled() && state >= 0)
						} // copy logic
					} // if (pagePDFSet.contains(Integer.toString(i)))
				} // if (!importAShMem || !messengerBound || !PDFAShMemCreated)

				// A page whose read failed is discarded, and the loop then ends because the error
				// flag is set.
				if (errorWhileImportPDF && pdfBitmap != null) {
					pdfBitmap.recycle();
					pdfBitmap = null;
				}
				// Only a non-empty bitmap is written; a skipped or missing page adds no notebook
				// page.
				if (pdfBitmap != null && pdfBitmap.getWidth() > 0 && pdfBitmap.getHeight() > 0) {
					// the page's white (or translucent) margin cut off where the settings crop PDF pages
					if (LectureNotesPrefs.getImportPDFCrop(NotebookImportPDFActivity.this))
						pdfBitmap = BitmapTools.cropBitmap(pdfBitmap);
					// Start with writing:
                    boolean success = true;
					// Each non-target layer of the new page gets a copy of the empty template; the
					// first failed copy stops this and marks a write error.
					if (numberOfLayers > 1) {
						for (int j = 1; j <= numberOfLayers && success; j++) {
							if (j != targetLayer) {
								success = notebook != null ? notebook.copyEmptyBitmapFile(page, j) : false;
								if (!success) {
									errorWhileImportPDF = true;
									writeErrorWhileImportPDF = true;
									errorWhileImportPDFLineNumber = 588;
								}
							}
						}
					}

					if (success) {
						// Wipes the composing bitmap, since it is reused for every page.
						pageCanvas.drawPaint(clearColor);
						// An exact-size bitmap is drawn 1:1 into the available area with the
						// non-dithering paint.
						if (pdfBitmap.getWidth() == availableWidth && pdfBitmap.getHeight() == availableHeight) {
							pageCanvas.drawBitmap(pdfBitmap, null, pageRect, invertColors ? bitmapFilterPlainInvertColors : bitmapFilterPlain);
						} else if (keepAspectRatio) {
							// zoom fits the page unrotated and zoomPrime fits it turned 90
							// degrees; for an 800 × 1200 area and a 1600 × 1000 page, zoom is 0.5
							// and zoomPrime 0.75, so the page is rotated.
							float zoom = Math.min((float) availableWidth / pdfBitmap.getWidth(), (float) availableHeight / pdfBitmap.getHeight());
							float zoomPrime = Math.min((float) availableWidth / pdfBitmap.getHeight(), (float) availableHeight / pdfBitmap.getWidth());
							if (autoRotate && zoomPrime > zoom) {
								int left = 0;
								int top = 0;
								// Rotated size within the area: in the example above w = min(750,
								// 800) = 750 and h = min(1200, 1200) = 1200, so centre gravity
								// offsets left by 25.
								int w = Math.min((int) (pdfBitmap.getHeight() * zoomPrime), availableWidth);
								int h = Math.min((int) (pdfBitmap.getWidth() * zoomPrime), availableHeight);
								switch (horizontalGravity) {
									case Left:
										left = availableX;
										break;
									case Right:
										left = availableX + (availableWidth - w);
										break;
									default:	// same as case Center
										left = availableX + (availableWidth - w) / 2;
										break;
								}
								switch (verticalGravity) {
									case Top:
										top = availableY;
										break;
									case Bottom:
										top = availableY + (availableHeight - h);
										break;
									default:	// same as case Center
										top = availableY + (availableHeight - h) / 2;
										break;
								}
								// Saved and later restored so the rotation applies only to this
								// drawing.
								pageCanvas.save();
								pageCanvas.translate(left, top);
								// After translating to the slot's corner, rotating by -90 and
								// shifting by -h maps the h × w rectangle drawn below onto the w ×
								// h slot; the clockwise branch shifts by -w instead.
								if (autoRotateCounterClockwise) {
									pageCanvas.rotate(-90);
									pageCanvas.translate(-h, 0);
								} else {
									pageCanvas.rotate(90);
									pageCanvas.translate(0, -w);
								}
								// Width and height are swapped here because the rectangle is drawn
								// in the rotated frame.
								pageRectPrime.set(0, 0, h, w);
								// A rotated page that exactly matches the area needs no dithering.
								if (pdfBitmap.getHeight() == availableWidth && pdfBitmap.getWidth() == availableHeight) {
									pageCanvas.drawBitmap(pdfBitmap, null, pageRectPrime, invertColors ? bitmapFilterPlainInvertColors : bitmapFilterPlain);
								} else {
									pageCanvas.drawBitmap(pdfBitmap, null, pageRectPrime, invertColors ? bitmapFilterDitherInvertColors : bitmapFilterDither);
								}
								pageCanvas.restore();
							} else {
								int left = 0;
								int top = 0;
								int w = Math.min((int) (pdfBitmap.getWidth() * zoom), availableWidth);
								int h = Math.min((int) (pdfBitmap.getHeight() * zoom), availableHeight);
								switch (horizontalGravity) {
									case Left:
										left = availableX;
										break;
									case Right:
										left = availableX + (availableWidth - w);
										break;
									default:	// same as case Center
										left = availableX + (availableWidth - w) / 2;
										break;
								}
								switch (verticalGravity) {
									case Top:
										top = availableY;
										break;
									case Bottom:
										top = availableY + (availableHeight - h);
										break;
									default:	// same as case Center
										top = availableY + (availableHeight - h) / 2;
										break;
								}
								// Unrotated placement: the scaled page is positioned inside the
								// available area according to the gravity settings.
								pageRectPrime.set(left, top, left + w, top + h);
								pageCanvas.drawBitmap(pdfBitmap, null, pageRectPrime, invertColors ? bitmapFilterDitherInvertColors : bitmapFilterDither);
							}
						} else {
								// Without aspect ratio keeping, the page is stretched to the whole
								// available area.
								pageCanvas.drawBitmap(pdfBitmap, null, pageRect, invertColors ? bitmapFilterDitherInvertColors : bitmapFilterDither);
						}
						
						// Clears the single pixel at (0, 0) to transparent before the bitmap is
						// written.
						pageCanvas.drawRect(0, 0, 1, 1, clearColor);
						// Written as the target layer's file for the current page number.
						File f = ExternalStorage.getFile(NotebookImportPDFActivity.this, path, name, Notebook.getPageLayerFilename(page, targetLayer));
						boolean writeImageOK = false;
						if (f != null) {
							try {
								FileOutputStream fileOutputStream = new FileOutputStream(f);
								// Success depends on compress returning true; any exception while
								// opening or writing leaves writeImageOK false.
								writeImageOK = pageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
								fileOutputStream.flush();
								fileOutputStream.close();
							} catch (Exception e) {
							} catch (Error e) {
							}
						}
						// The thumbnail is produced only after the page file was written, by
						// reducing the composed page.
						if (writeImageOK) {
							pageScaledCanvas.drawPaint(clearColor);
							pageScaledCanvas.drawBitmap(pageBitmap, null, pageScaledRect, bitmapFilterDither);
							pageScaledCanvas.drawRect(0, 0, 1, 1, clearColor);
							f = ExternalStorage.getFile(NotebookImportPDFActivity.this, path, name, Notebook.getThumbnailFilename(page));
							writeImageOK = false;
							if (f != null) {
								try {
									FileOutputStream fileOutputStream = new FileOutputStream(f);
									writeImageOK = pageScaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
									fileOutputStream.flush();
									fileOutputStream.close();
								} catch (Exception e) {
								} catch (Error e) {
								}
							}
							// page advances only after both files were written; on failure the
							// partial file is deleted and the loop stops.
							if (writeImageOK) {
								page++;
							} else {
								errorWhileImportPDF = true;
								writeErrorWhileImportPDF = true;
								errorWhileImportPDFLineNumber = 769;
								if (f != null && f.exists()) { f.delete(); }
							}
						} else {
							errorWhileImportPDF = true;
							writeErrorWhileImportPDF = true;
							errorWhileImportPDFLineNumber = 779;
							if (f != null && f.exists()) { f.delete(); }
						}
					}

					// Recycled on every path, since a new bitmap is created for each page.
					if (pdfBitmap != null) { pdfBitmap.recycle(); }
					pdfBitmap = null;

					// Reports the count of written pages, starting at 1, to the dialog.
					publishProgress(progress);
					progress++;
				}
			} // for (int i = 1; i <= numberOfPDFPages && !isCancelled() && !errorWhileImportPDF; i++)
			
			// Closes the PDF, releases the buffer in the service and frees the local shared
			// memory; send failures are ignored.
			if (importAShMem && messengerBound && PDFAShMemCreated) {
                try {
                    Message message = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_CLOSE_PDF);
                    messenger.send(message);
                } catch (Exception e) {
                } catch (Error e) {
                }
                try {
                    Message message = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_UNBIND_ASHMEM);
                    messenger.send(message);
                } catch (Exception e) {
                } catch (Error e) {
                }
                try {
                    AShMem.close();
                } catch (Exception e) {
				} catch (Error e) {
				}
                PDFAShMemCreated = false;
			}

			// Delete files if import was cancelled:
			if (isCancelled()) {
				// On cancel, layer files of pages from the first new page up to the current page
				// number are deleted, for every layer.
				for (int i = numberOfPages + 1; i <= page; i++) {
					for (int j = 1; j <= numberOfLayers; j++) {
						File f = ExternalStorage.getFile(NotebookImportPDFActivity.this, path, name, Notebook.getPageLayerFilename(i, j));
						if (f != null && f.exists()) { f.delete(); }						
					}
				}
				importPDFRunning = false;
				return false;
			}

			// Runs advancement.sleep() only when no error occurred.
			if (!errorWhileImportPDF) {
				if (advancement != null) {
					advancement.sleep();
				}
			}

			importPDFRunning = false;
			// Returns true even after a page error; onPostExecute and the dismiss listener read
			// the error flags.
			return true;
		}

		/**
		 * Runs on the UI thread; skipped once the dialog has been released.
		 */
		protected void onProgressUpdate(Integer... n) {
			if (advancement != null) {
				advancement.setProgress(n[0]);
			}
		}
		
		/**
		 * Shows one snack for the first matching error kind, in the order out of memory, general,
		 * write, service, and logs the code with its supplement.
		 */
		protected void onPostExecute(Boolean success) {
			if (errorWhileImportPDF) {
				if (outOfMemoryErrorWhileImportPDF) {
					(Snack.makeText(NotebookImportPDFActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error)).show();
				} else if (generalErrorWhileImportPDF) {
					// Only the general error toast includes the numeric code.
					String errorString = getString(R.string.general_import_general_error_number_toast, errorWhileImportPDFLineNumber);
					(Snack.makeText(NotebookImportPDFActivity.this, errorString, Snack.Type.Error)).show();
				} else if (writeErrorWhileImportPDF) {
					(Snack.makeText(NotebookImportPDFActivity.this, R.string.general_cannot_write_page_toast, Snack.Type.Error)).show();
				} else if (serviceErrorWhileImportPDF) {
					(Snack.makeText(NotebookImportPDFActivity.this, R.string.general_cannot_start_service_toast, Snack.Type.Error)).show();
				}
				Log.e(TAG, "[error] id:2505, extra:" + errorWhileImportPDFLineNumber + errorWhileImportPDFLineNumberSupplement);
			}
			if (advancement != null) {
				// Dismiss leads to the dismiss listener, and cancel to the cancel listener and
				// RESULT_CANCELED; both finish the activity.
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
