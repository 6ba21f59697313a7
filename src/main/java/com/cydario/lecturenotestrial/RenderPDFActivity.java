/*
 * Renders one page of a PDF into a PNG file through a separate bound rendering service, exchanging
 * pixel data over an anonymous shared-memory region (AShMem), then finishes with RESULT_OK or
 * RESULT_CANCELED. onStart binds the service. onResume opens the notebook, sets the title and
 * icon, reads the PDF URI and page number from shared preferences, shows a spinner dialog and
 * starts the RenderPDF task. doInBackground sends setup, bind, open and render messages and polls
 * the shared memory until the page is complete, an error occurs or a timeout expires, then closes
 * and unbinds. onPostExecute reports errors and dismisses or cancels the dialog, whose listeners
 * set the result and finish.
 */
package com.cydario.lecturenotestrial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.InflateException;

public class RenderPDFActivity extends Activity {

	// other

	@SuppressWarnings("unused")
	private static final boolean log = false;
	@SuppressWarnings("unused")
	private static final boolean logError = true;

	@SuppressWarnings("unused")
	private static final String TAG = "LectureNotes";

	@SuppressWarnings("unused")
	private String initialTitle = null;

	@SuppressWarnings("unused")
	private boolean useDarkTheme = false;

	@SuppressWarnings("unused")
	private String path = "";
	@SuppressWarnings("unused")
	private String name = "Notebook";
	private Notebook notebook = null;

	static private final String appName = "LectureNotes";
	/**
	 * Title prefix that is stripped when the hide-app-name preference is on: the app name, a
	 * space, an em dash (U+2014) and a space.
	 */
	static private final String appNameToHide = appName + " " + (char)0x2014 + " ";

	/**
	 * Shared-preference keys that onResume reads for the PDF to render and the page to render. A
	 * missing URI becomes an empty string, and a missing page becomes 1.
	 */
	public static final String URI = "RenderPDF:uri";
	public static final String PAGE = "RenderPDF:page";

	private String selectedPDFUriString = null;
	/**
	 * Page number sent with the render message. It stays -1 until onResume loads it from
	 * preferences.
	 */
	private int page = -1;

	/**
	 * Dithering plus bitmap filtering, so the repeated halving in setAppIcon gives a smoothed
	 * result rather than dropped pixels.
	 */
	private final Paint bitmapFilterDither = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

	/**
	 * Regular expression matching exactly the name of the rendered page file below, anchored at
	 * both ends.
	 */
	public static final String[] blockedFilenames = new String[] {
		"^pdfpage\\.png$"
	};
	/**
	 * File name under ExternalStorage that receives the rendered PNG. doInBackground deletes it
	 * again on any failure.
	 */
	public static final String PDFPageFilename = "pdfpage.png";

	// advancement and asynctask

	private Advancement advancement = null;

	/**
	 * renderPDFRunning is set at the start of doInBackground and cleared before each return.
	 * onPause and the cancel listener poll it to wait for the background work to stop.
	 */
	private RenderPDF renderPDF = null;
	private boolean renderPDFRunning = false;

	/**
	 * Set only by the dialog's cancel listener. The dismiss listener reads it to choose
	 * RESULT_CANCELED.
	 */
	private boolean cancelWhileRenderPDF = false;
	/**
	 * errorWhileRenderPDF is the summary flag. The four specific flags choose which message
	 * onPostExecute shows; all five are cleared at the start of each run.
	 */
	private boolean errorWhileRenderPDF = false;
	private boolean outOfMemoryErrorWhileRenderPDF = false;
	private boolean generalErrorWhileRenderPDF = false;
	private boolean writeErrorWhileRenderPDF = false;
	private boolean serviceErrorWhileRenderPDF = false;
	/**
	 * Numeric code identifying which failure branch was hit. doInBackground resets it and each
	 * branch sets its own value. The general-error message shows it, and the log line prints it
	 * together with the supplement string of sizes and offsets.
	 */
	private int errorWhileRenderPDFLineNumber = 81;
	private String errorWhileRenderPDFLineNumberSupplement = "";

	// messages

	private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_SETUP = 1;
	/**
	 * Message codes understood by the service. doInBackground sends SETUP, BIND_ASHMEM, OPEN_PDF
	 * and RENDER_PAGE in that order, then CLOSE_PDF and UNBIND_ASHMEM after polling ends.
	 */
	private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_BIND_ASHMEM = 2;
	private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_UNBIND_ASHMEM = 3;
	private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_OPEN_PDF = 4;
	private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_CLOSE_PDF = 5;
	private static final int MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_RENDER_PAGE = 6;

	// intents

	private static final String COMPONENT_PDFVIEW_RENDER_PAGES_ASHMEM = "com.cydario.pdfview/com.cydario.pdfview.PDFViewService";

	/**
	 * The intent combines this action with the explicit component above, so the bind in onStart
	 * targets exactly one service.
	 */
	private static final String ACTION_PDFVIEW_RENDER_PAGES_ASHMEM = "com.cydario.pdfview.action.RENDER_PAGES_ASHMEM";

	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_URI = "URI";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_CONTENT_PROVIDER_CHANGE = "CONTENT_PROVIDER_CHANGE";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_RESOLUTION = "RESOLUTION";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE_WIDTH = "PAGE_WIDTH";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE_HEIGHT = "PAGE_HEIGHT";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_AUTO_ROTATE = "AUTO_ROTATE";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_TRANSLUCENT = "TRANSLUCENT";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE = "PAGE";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_SHARED_MEMORY = "SHARED_MEMORY";
	private static final String EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_FILE_DESCRIPTOR = "FILE_DESCRIPTOR";

	/**
	 * Polling state machine: 0 waiting for data, 1 data available, 2 chunk read, 3 chunk done, -1
	 * finished, -2 error. Any negative value ends the loop.
	 */
	private int status = 0;
	private int bitmapWidth = -1;
	private int bitmapHeight = -1;
	private Bitmap bitmap = null;
	/**
	 * bitmapOffset counts pixel bytes already copied into the bitmap. bitmapSize is the total
	 * expected and stays 0 until the size header has been read.
	 */
	private int bitmapOffset = 0;
	private int bitmapSize = 0;
	/**
	 * Refreshed after every read from shared memory. The timeout check measures time since this
	 * stamp.
	 */
	private long dataReceivedTimeStamp = 0;

	/**
	 * Timeouts in milliseconds: 15 s for the first data (while bitmapSize is 0), then 5 s between
	 * later chunks.
	 */
	private static final int dataReceivedFirstWaitingTime = 15000;
	private static final int dataReceivedWaitingTime = 5000;

	/**
	 * Shared-memory sizes of 40 MiB by default, 10 MiB with the smaller page cache and 90 MiB with
	 * the larger page cache (for example 4 × 10 × 1024 × 1024 = 41,943,040 bytes).
	 */
	private static final int PDFAShMemBufferSize = 4 * 10 * 1024 * 1024;
	private static final int PDFAShMemBufferSizeSmallerPageCache = 1 * 10 * 1024 * 1024;
	private static final int PDFAShMemBufferSizeLargerPageCache = 9 * 10 * 1024 * 1024;
	private boolean PDFAShMemCreated = false;

	private Messenger messenger = null;
	private boolean messengerBound = false;
	/**
	 * Keeps the messenger fields in step with the binding. doInBackground waits on messengerBound,
	 * and onStop clears both fields itself after unbinding.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			messenger = new Messenger(service);
			messengerBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			messenger = null;
			messengerBound = false;
		}
	};

	/**
	 * Builds the action-bar icon from the notebook cover, but only on API 14 and later. A cached
	 * icon file is used when present. Otherwise the cover view is drawn, downscaled, stored back
	 * to the notebook and then shown.
	 */
	private void setAppIcon() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			android.graphics.drawable.Drawable iconDrawable = LectureNotes.getDrawable(this, R.mipmap.ic_launcher0);
			try {
				Bitmap bitmap = notebook.readIconBitmapFromFile();
				if (bitmap == null) {
					// Cover is drawn at 200×280, or 200×200 when elaborate icons are on. The
					// elaborate view also draws the name.
					int coverWidth = 200;
					android.view.View coverView = null;
					int coverHeight = 280;
					boolean useElaborateAppIcons = LectureNotesPrefs.getUseElaborateIcons(this);
					if (useElaborateAppIcons) {
						BitmapCoverWithNameView bitmapCoverWithNameView = new BitmapCoverWithNameView(this, 1f, 0f);
						coverView = bitmapCoverWithNameView;
						bitmapCoverWithNameView.setNotebook(notebook);
						bitmapCoverWithNameView.doNotDrawBackground();
						coverHeight = 200;
					}
					else {
						NotebookCoverView notebooCoverView = new NotebookCoverView(this);
						coverView = notebooCoverView;
						notebooCoverView.setNotebook(notebook);
						notebooCoverView.doNotDrawBackground();
						notebooCoverView.doNotDrawNumberOfPages();
						notebooCoverView.setTextSize(1f);
					}
					coverView.setLayoutParams(new android.view.ViewGroup.LayoutParams(coverWidth, coverHeight));
					coverView.layout(0, 0, coverWidth, coverHeight);
					Bitmap coverViewBitmap = Bitmap.createBitmap(coverWidth, coverHeight, Bitmap.Config.ARGB_8888);
					android.graphics.Canvas coverViewCanvas = new android.graphics.Canvas(coverViewBitmap);
					coverView.draw(coverViewCanvas);
					if (useElaborateAppIcons) {
						((BitmapCoverWithNameView)coverView).destroy();
					}
					else {
						((NotebookCoverView)coverView).destroy();
					}
					// Scales down in two halving passes (200×280 → 100×140 → 50×70) with the
					// filtering paint, which keeps the result smooth. Each source bitmap is
					// recycled as soon as it has been drawn.
					Bitmap coverViewBitmapHalf = Bitmap.createBitmap(coverWidth / 2, coverHeight / 2, Bitmap.Config.ARGB_8888);
					android.graphics.Canvas coverViewCanvasHalf = new android.graphics.Canvas(coverViewBitmapHalf);
					android.graphics.Rect coverViewRectSrc = new android.graphics.Rect(0, 0, coverWidth, coverHeight);
					android.graphics.Rect coverViewRectDst = new android.graphics.Rect(0, 0, coverWidth / 2, coverHeight / 2);
					coverViewCanvasHalf.drawBitmap(coverViewBitmap, coverViewRectSrc, coverViewRectDst, bitmapFilterDither);
					coverViewBitmap.recycle();
					Bitmap coverViewBitmapQuarter = Bitmap.createBitmap(coverWidth / 4, coverHeight / 4, Bitmap.Config.ARGB_8888);
					android.graphics.Canvas coverViewCanvasQuarter = new android.graphics.Canvas(coverViewBitmapQuarter);
					coverViewRectSrc.set(0, 0, coverWidth / 2, coverHeight / 2);
					coverViewRectDst.set(0, 0, coverWidth / 4, coverHeight / 4);
					coverViewCanvasQuarter.drawBitmap(coverViewBitmapHalf, coverViewRectSrc, coverViewRectDst, bitmapFilterDither);
					coverViewBitmapHalf.recycle();
					int bitmapWidth = iconDrawable.getIntrinsicWidth();
					int bitmapHeight = iconDrawable.getIntrinsicHeight();
					coverViewRectSrc.set(0, 0, coverWidth / 4, coverHeight / 4);
					// Centers the cover horizontally at the icon's height. For a 48×48 icon and a
					// 200×280 cover: 48 / 280 × 200 = 34.28, truncated to 34, giving an offset of
					// (48 − 34) / 2 = 7 and a destination of x 7..41. A square cover gives an
					// offset of 0.
					int coverViewRectOffset = (bitmapWidth - (int)((float)bitmapHeight / (float)coverHeight * (float)coverWidth)) / 2;
					coverViewRectDst.set(coverViewRectOffset, 0, bitmapWidth - coverViewRectOffset, bitmapHeight);
					Bitmap iconBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
					android.graphics.Canvas bitmapCanvas = new android.graphics.Canvas(iconBitmap);
					bitmapCanvas.drawBitmap(coverViewBitmapQuarter, coverViewRectSrc, coverViewRectDst, bitmapFilterDither);
					coverViewBitmapQuarter.recycle();
					bitmap = iconBitmap;
					// Caches the generated icon, so later calls take the readIconBitmapFromFile
					// path instead.
					notebook.writeIconBitmapToFile(bitmap);
				}
				android.graphics.drawable.BitmapDrawable bitmapDrawable = new android.graphics.drawable.BitmapDrawable(getResources(), bitmap);
				getActionBar().setIcon(bitmapDrawable);
			}
			catch (Exception | Error exception) {
				// Any exception or error while reading, drawing or writing falls back to the
				// launcher icon.
				getActionBar().setIcon(iconDrawable);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The theme is set before setContentView so the inflated views pick it up.
		useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
		if (useDarkTheme) {
			setTheme(R.style.Theme_Holo_Dark_Black);
		}

		try {
			// Dialog-size preference selects the layout: 1 and 2 choose the smaller layouts, and 0
			// or any other value uses the default. Every inflation failure shows a message and
			// finishes with RESULT_CANCELED.
			int appDialogSize = LectureNotesPrefs.getDialogSize(this);
			switch (appDialogSize) {
			case 0:
			default:
				setContentView(R.layout.renderpdf_layout);
				break;
			case 1:
				setContentView(R.layout.renderpdf_small1layout);
				break;
			case 2:
				setContentView(R.layout.renderpdf_small2layout);
				break;
			}
		}
		catch (InflateException exception) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception | Error e) { }
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		catch (Exception exception) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception | Error e) { }
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		catch (Error error) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception | Error e) { }
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}

		// Orientation preference is applied here and again in onResume, in case it changed while
		// the activity was in the background.
		switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
		default:
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		case Portrait:
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Landscape:
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case ReversePortrait:
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		case ReverseLandscape:
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		}

		// Notebook folder and name come from shared preferences. The field defaults of empty path
		// and "Notebook" apply when the keys are absent.
		path = getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebookContent:path", path);
		name = getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebookContent:name", name);

		String string = getTitle().toString();
		// The untouched activity title is kept so that onResume can rebuild the title from it
		// without adding the suffix twice.
		initialTitle = string;
		boolean hideAppName = LectureNotesPrefs.getHideAppName(this);
		if (hideAppName) {
			string = string.replace(appNameToHide, "");
		}
		else {
			string = string.replace(appName, "LectureNotes (Trial Version)");
		}
		boolean hideFolderPath = LectureNotesPrefs.getHideFolderPath(this);
		// With folder paths shown, path "Math" and name "Week1" give "Math/Week1" between the
		// quote strings. An empty path or the hide preference shows only the name.
		setTitle(string + getString(R.string.general_leftquote) + (hideFolderPath || path.isEmpty() ? name : path + java.io.File.separator + name) + getString(R.string.general_rightquote));

		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Keeps the window on screen over the lock screen when the preference is on. API 27 and
		// later use setShowWhenLocked; older versions use window flags.
		boolean keepScreenUnlocked = LectureNotesPrefs.getKeepScreenUnlocked(this);
		if (keepScreenUnlocked) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
				setShowWhenLocked(true);
			}
			else {
				getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
		}

	}

	@Override
	public void onStop() {

		super.onStop();

		try {
			// unbindService throws if nothing is bound, for example when the service was not
			// installed, so the call is guarded.
			unbindService(serviceConnection);
		}
		catch (Exception | Error e) { }
		messenger = null;
		messengerBound = false;

	}

	@Override
	public void onStart() {

		super.onStart();

		Intent intent = new Intent(ACTION_PDFVIEW_RENDER_PAGES_ASHMEM);
		// The explicit component string is split into package and class by unflattenFromString.
		intent.setComponent(android.content.ComponentName.unflattenFromString(COMPONENT_PDFVIEW_RENDER_PAGES_ASHMEM));
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Binds only when the service resolves. Otherwise messengerBound stays false, and
			// doInBackground later reports a service error after its wait.
			if (getPackageManager().resolveService(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY) != null) {
				try {
					bindService(intent, serviceConnection, android.content.Context.BIND_AUTO_CREATE);
				}
				catch (Exception | Error e) {
					Snack.makeText(this, R.string.general_cannot_start_service_toast, Snack.Type.Error).show();
				}
			}
		}

	}

	@Override
	public void onPause() {

		super.onPause();

		// Cancelling the dialog runs its cancel listener, which finishes the activity with
		// RESULT_CANCELED.
		if (advancement != null) {
			advancement.cancel();
			advancement = null;
		}

		if (renderPDF != null && renderPDFRunning) {
			renderPDF.cancel(true);
			renderPDF = null;
			// Waits up to 200 × 10 ms = 2 s for doInBackground to clear renderPDFRunning after the
			// cancel request.
			for (int i = 200; renderPDFRunning && --i >= 0;) {
				try { Thread.sleep(10); }
				catch (InterruptedException e) { }
			}
		}

	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onResume() {

		super.onResume();

		switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
		default:
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		case Portrait:
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Landscape:
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case ReversePortrait:
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		case ReverseLandscape:
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		}

		// A notebook with zero paper width or height is treated as unopenable, and the activity
		// ends cancelled before any rendering starts.
		notebook = new Notebook(this, path, name);
		if (notebook.getPaperWidth() == 0 || notebook.getPaperHeight() == 0) {
			Snack.makeText(this, R.string.general_cannot_open_notebook_toast, Snack.Type.Error).show();
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}

		// Rebuilt from initialTitle rather than the current title, so repeated resumes do not
		// stack the suffix.
		String string = initialTitle;
		boolean hideAppName = LectureNotesPrefs.getHideAppName(this);
		if (hideAppName) {
			string = string.replace(appNameToHide, "");
		}
		else{
			string = string.replace(appName, appName + " (Trial Version)");
		}
		boolean hideFolderPath = LectureNotesPrefs.getHideFolderPath(this);
		setTitle(string + getString(R.string.general_leftquote) + (hideFolderPath || path.isEmpty() ? name : path + java.io.File.separator + name) + getString(R.string.general_rightquote));

		setAppIcon();

		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		boolean keepScreenUnlocked = LectureNotesPrefs.getKeepScreenUnlocked(this);
		if (keepScreenUnlocked) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
				setShowWhenLocked(true);
			}
			else {
				getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
		}

		// Below API 13 no rendering is attempted and the activity returns RESULT_CANCELED.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			advancement = new Advancement(this);
			advancement.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
			advancement.setCancelable(true);
			advancement.setCanceledOnTouchOutside(false);
			// Stops the task, waiting up to 2 s, and marks the run as cancelled before finishing.
			// Because Dialog.cancel also dismisses, the dismiss listener then sees
			// cancelWhileRenderPDF and also chooses RESULT_CANCELED.
			advancement.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(android.content.DialogInterface dialog) {
					if (renderPDF != null && renderPDFRunning) {
						renderPDF.cancel(true);
						renderPDF = null;
						for (int i = 200; renderPDFRunning && --i >= 0;) {
							try { Thread.sleep(10); }
							catch (InterruptedException e) { }
						}
					}
					cancelWhileRenderPDF = true;
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
			// Reached after onPostExecute dismisses the dialog on success. The result is RESULT_OK
			// only if neither the cancel flag nor the error flag is set.
			advancement.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(android.content.DialogInterface dialog) {
					setResult(cancelWhileRenderPDF || errorWhileRenderPDF ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
					finish();
				}
			});
			advancement.setTitle(R.string.general_import_pdf);
			advancement.setMessage(R.string.renderpdf_progress_message);
			// URI and page are read just before the task starts, because doInBackground sends
			// these field values to the service.
			selectedPDFUriString = getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString(URI, "");
			page = getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getInt(PAGE, 1);
			advancement.show();
			renderPDF = new RenderPDF();
			renderPDF.execute();
		}
		else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}

	}

	@SuppressLint("NewApi")
	private class RenderPDF extends android.os.AsyncTask<Integer, Integer, Boolean> {

		private int getAShMemBufferSize() {
			// The smaller-cache preference wins when both cache preferences are set.
			return LectureNotesPrefs.getSmallerPageCache(RenderPDFActivity.this) ? PDFAShMemBufferSizeSmallerPageCache : LectureNotesPrefs.getLargerPageCache(RenderPDFActivity.this) ? PDFAShMemBufferSizeLargerPageCache : PDFAShMemBufferSize;
		}

		@Override
		public Boolean doInBackground(Integer... nothing) {

			// Cleared again on every return path below.
			renderPDFRunning = true;

			errorWhileRenderPDF = false;
			outOfMemoryErrorWhileRenderPDF = false;
			generalErrorWhileRenderPDF = false;
			writeErrorWhileRenderPDF = false;
			serviceErrorWhileRenderPDF = false;

			errorWhileRenderPDFLineNumber = 167;
			errorWhileRenderPDFLineNumberSupplement = "";

			// wait up to five seconds for the service connection
			if (!messengerBound) {
				// Waits up to 500 × 10 ms = 5 s for onServiceConnected, since binding in onStart
				// completes asynchronously.
				for (int i = 500; !messengerBound && --i >= 0;) {
					try { Thread.sleep(10); }
					catch (InterruptedException e) { }
				}
			}

			if (messengerBound) {

				PDFAShMemCreated = false;
				try {
					// Any exception or error from creation leaves PDFAShMemCreated false, which is
					// reported as a service error.
					PDFAShMemCreated = AShMem.create(getAShMemBufferSize());
				}
				catch (Exception | Error e) { }
				if (PDFAShMemCreated) {

					// Each message send has its own try, so a failing send does not skip the later
					// messages. A page that never arrives then ends through the timeout. Width and
					// height of -1 and auto-rotate off are passed with the resolution and
					// translucency preferences.
					try {
						Bundle bundle = new Bundle();
						bundle.putString(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_URI, selectedPDFUriString);
						bundle.putBoolean(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_CONTENT_PROVIDER_CHANGE, false);
						bundle.putFloat(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_RESOLUTION, LectureNotesPrefs.getImportSinglePagePDFResolution(RenderPDFActivity.this));
						bundle.putInt(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE_WIDTH, -1);
						bundle.putInt(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE_HEIGHT, -1);
						bundle.putBoolean(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_AUTO_ROTATE, false);
						boolean importSinglePagePDFTranslucent = LectureNotesPrefs.getImportSinglePagePDFTranslucent(RenderPDFActivity.this);
						bundle.putBoolean(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_TRANSLUCENT, importSinglePagePDFTranslucent);
						Message message = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_SETUP);
						message.setData(bundle);
						messenger.send(message);
					}
					catch (Exception | Error e) { }

					try {
						Bundle bundle = new Bundle();
						// A SharedMemory object can only be passed from API 29 on. The file
						// descriptor is sent in every case.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
							bundle.putParcelable(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_SHARED_MEMORY, AShMem.getSharedMemory());
						}
						bundle.putParcelable(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_FILE_DESCRIPTOR, AShMem.getFileDescriptor());
						Message message = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_BIND_ASHMEM);
						message.setData(bundle);
						messenger.send(message);
					}
					catch (Exception | Error e) { }

					try {
						Message message = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_OPEN_PDF);
						messenger.send(message);
					}
					catch (Exception | Error e) { }

					// Shared-memory state is reset before the render request, so the poll below
					// only sees data for this page.
					AShMem.reset();
					try {
						Bundle bundle = new Bundle();
						bundle.putInt(EXTRA_PDFVIEW_RENDER_PAGES_ASHMEM_PAGE, page);
						Message message = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_RENDER_PAGE);
						message.setData(bundle);
						messenger.send(message);
					}
					catch (Exception | Error e) { }

					// Resets the per-page state. The timestamp starts the 15 s first-data timeout.
					status = 0;
					bitmapWidth = -1;
					bitmapHeight = -1;
					bitmap = null;
					bitmapOffset = 0;
					bitmapSize = 0;
					dataReceivedTimeStamp = android.view.animation.AnimationUtils.currentAnimationTimeMillis();

					// status: 0 waiting, 1 data available, 2 reading, 3 chunk done, -1 finished, -2 error
					while (!isCancelled() && status >= 0) {

						// Polls every 10 ms until the page is finished, an error occurs or the
						// task is cancelled.
						try { Thread.sleep(10); }
						catch (InterruptedException e) { }

						// State 0 moves to 1 once AShMem reports written data. State 2 moves to 3
						// once that write flag drops, meaning the chunk was consumed.
						if (status == 0 && AShMem.getWriteOK()) {
							status = 1;
						}
						else if (status == 2 && !AShMem.getWriteOK()) {
							status = 3;
						}

						if (status == 1) {

							if (bitmap == null) {
								int[] size = new int[] { -1, -1 };
								// The first data block is a two-int header of width and height. A
								// non-positive read count or size is a general error.
								int read = AShMem.read(size, 2);
								dataReceivedTimeStamp = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
								if (read > 0) {
									bitmapWidth = size[0];
									bitmapHeight = size[1];
									if (bitmapWidth <= 0 || bitmapHeight <= 0) {

										status = -2;
										errorWhileRenderPDF = true;
										generalErrorWhileRenderPDF = true;
										errorWhileRenderPDFLineNumber = 338;
										errorWhileRenderPDFLineNumberSupplement = "," +  read + "," + bitmapWidth + "," +  bitmapHeight;
									}
									else {
										try {
											// A page too large to allocate becomes an
											// out-of-memory error instead of crashing the task.
											bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
										}
										catch (OutOfMemoryError exception) {
											bitmap = null;
										}
										if (bitmap != null) {
											// ARGB_8888 uses four bytes per pixel; for example
											// 1000×1400 gives 5,600,000 bytes to receive.
											bitmapSize = bitmapWidth * bitmapHeight * 4;
											status = 2;
										}
										else {

											status = -2;
											errorWhileRenderPDF = true;
											outOfMemoryErrorWhileRenderPDF = true;
											errorWhileRenderPDFLineNumber = 329;
											errorWhileRenderPDFLineNumberSupplement = "," +  read + "," + bitmapWidth + "," +  bitmapHeight;
										}
									}
								}
								else {

									status = -2;
									errorWhileRenderPDF = true;
									generalErrorWhileRenderPDF = true;
									errorWhileRenderPDFLineNumber = 347;
									errorWhileRenderPDFLineNumberSupplement = "," +  read;
								}
							}
							else {
								// Copies the next chunk into the bitmap at the current byte
								// offset. A non-positive count is a general error.
								int read = AShMem.copyAShMem2Bitmap(bitmap, bitmapOffset, bitmapSize);
								dataReceivedTimeStamp = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
								if (read > 0) {
									bitmapOffset += read;
									// More bytes are expected, so the loop waits for the next
									// chunk. For example, with 5,600,000 expected and 4,000,000
									// received, it returns to state 2.
									if (bitmapOffset < bitmapSize) {
										status = 2;
									}
									else {
										boolean compressed = false;
										// When the bitmap is complete it is written as a lossless
										// PNG. A missing file or a failed compress counts as a
										// write error.
										java.io.File file = ExternalStorage.getFile(RenderPDFActivity.this, PDFPageFilename);
										if (file != null) {
											try {
												java.io.FileOutputStream stream = new java.io.FileOutputStream(file);
												compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
												stream.flush();
												stream.close();
											}
											catch (Exception | Error e) { }
										}
										if (compressed) {
											status = -1;
										}
										else {
											status = -2;
											errorWhileRenderPDF = true;
											writeErrorWhileRenderPDF = true;
											errorWhileRenderPDFLineNumber = 393;
										}
										// The bitmap is recycled whether or not the write
										// succeeded, since only the file is kept.
										bitmap.recycle();
										bitmap = null;
									}
								}
								else {

									status = -2;
									errorWhileRenderPDF = true;
									generalErrorWhileRenderPDF = true;
									errorWhileRenderPDFLineNumber = 406;
									errorWhileRenderPDFLineNumberSupplement = "," +  read + "," +  bitmapOffset + "," +  bitmapSize;
								}
							}
						}
						else if (status == 3) {
							// Clearing the read flag hands the buffer back for the next chunk and
							// returns to waiting.
							AShMem.setReadOK(false);
							status = 0;
						}

						// Fails if no data arrives within the timeout: 15 s before the size is
						// known, then 5 s after each read. The cast to int is safe for these
						// spans.
						if (status >= 0 && (int)(android.view.animation.AnimationUtils.currentAnimationTimeMillis() - dataReceivedTimeStamp) >= (bitmapSize == 0 ? dataReceivedFirstWaitingTime : dataReceivedWaitingTime)) {
							status = -2;
							errorWhileRenderPDF = true;
							generalErrorWhileRenderPDF = true;
							errorWhileRenderPDFLineNumber = 424;
							errorWhileRenderPDFLineNumberSupplement = "," +  bitmapOffset + "," +  bitmapSize;
						}
					}

					// Close, unbind and release always run after the loop, whatever state it ended
					// in.
					try {
						Message message = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_CLOSE_PDF);
						messenger.send(message);
					}
					catch (Exception | Error e) { }

					try {
						Message message = Message.obtain(null, MESSAGE_PDFVIEW_RENDER_PAGES_ASHMEM_UNBIND_ASHMEM);
						messenger.send(message);
					}
					catch (Exception | Error e) { }

					try {
						AShMem.close();
					}
					catch (Exception | Error e) { }

					PDFAShMemCreated = false;
				}
				else {
					// Shared memory could not be created, so nothing was sent to the service.
					errorWhileRenderPDF = true;
					serviceErrorWhileRenderPDF = true;
					errorWhileRenderPDFLineNumber = 467;
				}

				// Success requires a finished state without cancellation. Any other outcome
				// deletes a partially written page file.
				if (!isCancelled() && status == -1) {
					if (advancement != null)
						advancement.sleep();
					renderPDFRunning = false;
					return true;
				}
				else {

					java.io.File file = ExternalStorage.getFile(RenderPDFActivity.this, PDFPageFilename);
					if (file != null && file.exists())
						file.delete();

					renderPDFRunning = false;
					return false;
				}
			}

			// Reached only when the service never bound within the wait.
			errorWhileRenderPDF = true;
			serviceErrorWhileRenderPDF = true;
			errorWhileRenderPDFLineNumber = 493;

			renderPDFRunning = false;
			return false;

		}

		@Override
		public void onPostExecute(Boolean result) {
			// Only the first matching flag is shown, checked in this order: out of memory, general
			// (with its code), write, then service.
			if (errorWhileRenderPDF) {
				if (outOfMemoryErrorWhileRenderPDF) {
					Snack.makeText(RenderPDFActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
				}
				else if (generalErrorWhileRenderPDF) {
					Snack.makeText(RenderPDFActivity.this, getString(R.string.general_import_general_error_number_toast, errorWhileRenderPDFLineNumber), Snack.Type.Error).show();
				}
				else if (writeErrorWhileRenderPDF) {
					Snack.makeText(RenderPDFActivity.this, R.string.general_cannot_write_page_toast, Snack.Type.Error).show();
				}
				else if (serviceErrorWhileRenderPDF) {
					Snack.makeText(RenderPDFActivity.this, R.string.general_cannot_start_service_toast, Snack.Type.Error).show();
				}
				Log.e(TAG, "[error] id:1818, extra:" + errorWhileRenderPDFLineNumber + errorWhileRenderPDFLineNumberSupplement);
			}
			if (advancement != null) {
				// Dismissing leads to the dismiss listener and RESULT_OK. Cancelling runs the
				// cancel listener, which finishes with RESULT_CANCELED.
				if (result)
					advancement.dismiss();
				else
					advancement.cancel();
				advancement = null;
			}
		}

	}

}
