/*
 * Renders the selected pages of one notebook into PNG files in the notebook's folder and then
 * hands them, plus optional text, index, PDF, keyword, recording and video files, to the
 * com.evernote app through one send intent. onCreate picks the layout and title and reads the
 * notebook path and name from shared preferences. onResume opens the notebook, loads every export
 * option into fields, allocates two page-sized bitmaps and two off-screen text views, shows the
 * progress dialog and starts the ExportEvernote task. That task's background step fills the shared
 * bitmaps, the collected text and the error flags, and its UI-thread finish step builds and
 * launches the intent. Each run ends when the dialog is dismissed or cancelled, whose listeners
 * set the result and finish the activity; onPause and the cancel listener wait for the task to
 * clear exportEvernoteRunning before touching the shared bitmaps.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/*
 * Exports the notebook pages as PNG images to Evernote
 */
public class NotebookExportEvernoteActivity extends Activity {

	/**
	 * Keys read from the shared preferences file named TAG; PAGE_SET holds the chosen page numbers
	 * as decimal strings such as "1", "2".
	 */
	public final static String PATH="NotebookExportEvernote:path";
	public final static String NAME="NotebookExportEvernote:name";
	public final static String PAGE_SET="NotebookExportEvernote:pageSet";

	/**
	 * Intent action tried first, in both isAvailable and onPostExecute, before falling back to a
	 * plain ACTION_SEND_MULTIPLE handler from the com.evernote package.
	 */
	private static final String ACTION_EVERNOTE_CREATE_NEW_NOTE = "com.evernote.action.CREATE_NEW_NOTE";
	private static final String PACKAGE_EVERNOTE = "com.evernote";

	/**
	 * Extra keys put on the outgoing intent in onPostExecute; the tag list is passed as an
	 * ArrayList of strings.
	 */
	private static final String EXTRA_EVERNOTE_QUICK_SEND = "QUICK_SEND";
	private static final String EXTRA_EVERNOTE_TAGS = "TAG_NAME_LIST";
	private static final String EXTRA_EVERNOTE_SOURCE_APP = "SOURCE_APP";
	private static final String EXTRA_EVERNOTE_NOTE_GUID = "NOTE_GUID";

	/**
	 * Parts of the PNG file names, e.g. page 3 gives "evernote3.png", its layer 2 gives
	 * "evernote3_2.png" and its text layer gives "evernote3_text.png"; layer 1 and the combined
	 * page share the first form.
	 */
	private static final String evernoteFilenameBeginning="evernote";
	private static final String evernoteFilenameLayer="_";
	private static final String evernoteFilenameTextLayer="_text";
	private static final String evernoteFilenameEnd=".png";

	/**
	 * Written only when includeIndex is set, from NotebookIndex.getFullHTMLString.
	 */
	private static final String evernoteIndexFilename="evernote.html";

	/**
	 * Created empty by onPostExecute after an export without write errors; its name is also
	 * exposed through getLogFilename.
	 */
	private static final String evernoteLogFilename="evernote.log";

	private static final boolean log = false;

	/**
	 * Title as set by the layout, captured once in onCreate so onResume can rebuild the shown
	 * title from it without stacking replacements.
	 */
	private String initialTitle = null;
	private boolean useDarkTheme = false;
	private String path = "";
	private String name = "Notebook";
	private Advancement advancement = null;
	private ExportEvernote exportEvernote = null;
	/**
	 * Set true at the start of doInBackground and false on every return path; onPause and the
	 * cancel listener poll it on the UI thread to know when the shared bitmaps are free.
	 */
	private boolean exportEvernoteRunning = false;
	/**
	 * Set by the cancel listener so the dismiss listener, which follows a cancel, reports
	 * RESULT_CANCELED.
	 */
	private boolean cancelWhileExportEvernote = false;
	/**
	 * Set by the background task on any failed or unwritable file; it also stops the page loops
	 * early, suppresses launching the intent and makes the dialog report RESULT_CANCELED.
	 */
	private boolean errorWhileExportEvernote = false;
	/**
	 * Set only when a custom paper script stays in its draw event too long; it shows its own
	 * message but still lets the export be sent.
	 */
	private boolean javaScriptErrorWhileExportEvernote = false;
	private Notebook notebook = null;

	/**
	 * Counts copied from the notebook in onResume so the background task reads plain fields.
	 */
	private int numberOfPages = 0;
	private int numberOfLayers = 0;
	private int textLayer = 0;
	private int numberOfRecordings = 0;
	private int numberOfVideos = 0;

	/**
	 * Pages are exported only if their decimal number is in this set; entries above numberOfPages
	 * are never reached by the page loops.
	 */
	private Set<String> pageSet = null;
	private int pageSetSize = 0;

	/**
	 * Text of all exported pages' text layers, each page's text followed by a newline; cleared at
	 * the start of doInBackground and sent as EXTRA_TEXT when non-empty.
	 */
	private final StringBuilder textLayerText = new StringBuilder(1000);

	/**
	 * Export options, all read from LectureNotesPrefs in onResume before the task starts.
	 */
	private boolean includeIndividualPages = true;
	private boolean individualLayers = false;
	private boolean includeKeywords = false;
	private boolean includeIndex = false;
	private boolean includePDF = false;
	private boolean includeRecordings = false;
	private boolean includeVideos = false;

	private int paperWidth = 0;
	private int paperHeight = 0;
	/**
	 * Destination rectangle for every full-page bitmap draw, set to 0,0,paperWidth,paperHeight in
	 * onResume.
	 */
	private final Rect paperRect = new Rect();
	private boolean includePaperBackground = false;
	/**
	 * Configured in onResume with CLEAR mode so drawPaint wipes the page to full transparency when
	 * no paper background is wanted.
	 */
	private final Paint clearColor = new Paint();
	private final Paint paperColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean includePaperPattern = false;
	/**
	 * Stays Plain unless the paper pattern is included, in which case setUpPage draws nothing for
	 * the pattern.
	 */
	private Notebook.PaperPattern paperPattern = Notebook.PaperPattern.Plain;
	private float paperScale = 1.0f;
	/**
	 * Shared by line and page-number drawing in setUpPage, which switches it to FILL for text and
	 * back to STROKE.
	 */
	private final Paint patternColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String pageFormat = null;
	private boolean showPageInPattern = true;

	/**
	 * Index 0 is the text layer and indexes 1 to 3 are drawing layers, so layer numbers are used
	 * directly as indexes.
	 */
	private final boolean[] includeLayer = new boolean[]{true,true,true,true};

	private String notebookPath = null;
	private String notebookName = null;
	private long notebookCreationDate = 0L;
	private UUID notebookUUID = null;
	/**
	 * Passed to every JavaScriptCanvas call made here.
	 */
	private static final long javaScriptCanvasKey = 2158568775196072367L;

	/**
	 * Paper image already scaled to the page size, drawn as the pattern for the Image paper type;
	 * null if it could not be read or allocated.
	 */
	private Bitmap imageBitmap = null;

	/**
	 * textView draws a page's main text with the default margins; textView2 draws each numbered
	 * text box with that box's own padding.
	 */
	private TextView textView = null;
	private TextView textView2 = null;
	private int textViewPaddingLeft = 0;
	private int textViewPaddingTop = 0;
	private int textViewPaddingRight = 0;
	private int textViewPaddingBottom = 0;
	private boolean textViewInitialItalic = false;

	/**
	 * Script-driven paper pattern, created only for the Custom paper type and destroyed by onPause
	 * or either dialog listener.
	 */
	private JavaScriptCanvas customPaper = null;

	/**
	 * bitmap[0] is the page being composed and written as PNG; bitmap[1] is the buffer each
	 * drawing layer is read into before being drawn onto bitmap[0].
	 */
	private final Bitmap[] bitmap = new Bitmap[]{null,null};
	private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	private static final String TAG = "LectureNotes";
	private static final String appName = "LectureNotes";
	/**
	 * Prefix removed from the title when the hide-app-name preference is on.
	 */
	private static final String appNameToHide = "LectureNotes \u2014 ";

	public static boolean isAvailable(Context context) {
		// check if Evernote is available
		Intent intent = new Intent(ACTION_EVERNOTE_CREATE_NEW_NOTE);
		// MATCH_DEFAULT_ONLY restricts the check to activities that accept implicit intents, as
		// startActivity will need.
		if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
			return true;
		}

		// check if package "com.evernote" is available
		intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		intent.setType("*/*");
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)){
			if (info.activityInfo.packageName.equals(PACKAGE_EVERNOTE)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Creates the file or truncates it to zero length; any failure only shows an error snack
	 * naming the file and is not passed on.
	 */
	private void createEmptyFile(File file) {
		try {
			FileWriter w = new FileWriter(file);
			w.close();
		} catch (IOException e) {
			Snack.makeText(this,getString(R.string.general_cannot_write_file_toast,file.getName()), Snack.Type.Error).show();
		} catch (Exception e) {
			Snack.makeText(this,getString(R.string.general_cannot_write_file_toast,file.getName()), Snack.Type.Error).show();
		} catch (Error e) {
			Snack.makeText(this,getString(R.string.general_cannot_write_file_toast,file.getName()), Snack.Type.Error).show();
		}
	}

	/**
	 * Sets the action bar icon to the notebook's cover on API 14 and later. A cached icon from the
	 * notebook is used if present; otherwise a cover view is drawn at 200 pixels wide, halved
	 * twice to 50 wide, fitted into the launcher icon's size and cached with
	 * writeIconBitmapToFile. Any exception or error falls back to the plain launcher icon.
	 */
	private void setAppIcon() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Drawable d = LectureNotes.getDrawable(this,R.mipmap.ic_launcher0);
			try {
				Bitmap bitmap = notebook.readIconBitmapFromFile();
				if (bitmap == null) {
					boolean useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);
					View view;
					int height;
					if (useElaborateIcons) {
						BitmapCoverWithNameView bitmapCoverWithNameView = new BitmapCoverWithNameView(this, 1.0f, 0.0f);
						view = bitmapCoverWithNameView;
						bitmapCoverWithNameView.setNotebook(notebook);
						bitmapCoverWithNameView.doNotDrawBackground();
						// Heights follow each cover view's shape, 200 for the square elaborate
						// cover and 280 for the taller notebook cover.
						height = 200;
					} else {
						NotebookCoverView notebookCoverView = new NotebookCoverView(this);
						view = notebookCoverView;
						notebookCoverView.setNotebook(notebook);
						notebookCoverView.doNotDrawBackground();
						notebookCoverView.doNotDrawNumberOfPages();
						notebookCoverView.setTextSize(1.0f);
						height = 280;
					}
					// The view is never attached to a window, so layout must be called by hand or
					// draw would render a zero-size view.
					view.setLayoutParams(new ViewGroup.LayoutParams(200, height));
					view.layout(0, 0, 200, height);

					bitmap = Bitmap.createBitmap(200, height, Bitmap.Config.ARGB_8888);
					Canvas canvasBitmap = new Canvas(bitmap);
					view.draw(canvasBitmap);
					// destroy is called on the concrete type because the two cover views share no
					// such method through View.
					if (useElaborateIcons) {
						((BitmapCoverWithNameView) view).destroy();
					} else {
						((NotebookCoverView) view).destroy();
					}

					// scale down in two halving steps
					Bitmap halfBitmap = Bitmap.createBitmap(100, height/2, Bitmap.Config.ARGB_8888);
					canvasBitmap = new Canvas(halfBitmap);
					Rect src = new Rect(0, 0, 200, height);
					Rect dst = new Rect(0, 0, 100, height/2);
					canvasBitmap.drawBitmap(bitmap, src, dst, bitmapFilterDither);
					// Each larger bitmap is recycled as soon as its halved copy exists, keeping at
					// most two of them alive at once.
					bitmap.recycle();

					Bitmap quarterBitmap = Bitmap.createBitmap(50, height/4, Bitmap.Config.ARGB_8888);
					canvasBitmap = new Canvas(quarterBitmap);
					src.set(0, 0, 100, height/2);
					dst.set(0, 0, 50, height/4);
					canvasBitmap.drawBitmap(halfBitmap, src, dst, bitmapFilterDither);
					halfBitmap.recycle();

					int w = d.getIntrinsicWidth();
					int h = d.getIntrinsicHeight();

					// Side margin keeps the cover's proportions inside the icon, e.g. a 96 by 96
					// icon and height 280 give 96/280*200 = 68 pixels of cover width, margin 28,
					// and a destination of 14..82 across; height 200 gives margin 0.
					int margin = w - (int)((float)h/(float)height*200);
					src.set(0, 0, 50, height/4);
					dst.set(margin/2, 0, w-margin/2, h);
					bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					canvasBitmap = new Canvas(bitmap);
					canvasBitmap.drawBitmap(quarterBitmap, src, dst, bitmapFilterDither);
					quarterBitmap.recycle();

					// Cached so later resumes skip the drawing steps above.
					notebook.writeIconBitmapToFile(bitmap);
				}
				BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
				getActionBar().setIcon(drawable);
			} catch (Exception e) {
				getActionBar().setIcon(d);
			} catch (Error e) {
				getActionBar().setIcon(d);
			}
		}
	}

	/**
	 * Sets theme and layout, fixes orientation, reads path and name and shows the title; the
	 * export itself is started later in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // always the first step in onCreate

		// The theme must be set before setContentView for it to affect the inflated views.
		useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
		if (useDarkTheme) {
			setTheme(R.style.Theme_Holo_Dark_Black);
		}
		try {
			// Dialog size preference 1 and 2 pick the two small layouts; every other value uses
			// the full layout.
			switch (LectureNotesPrefs.getDialogSize(this)) {
			case 1:
				setContentView(R.layout.notebookexportevernote_small1layout);
				break;
			case 2:
				setContentView(R.layout.notebookexportevernote_small2layout);
				break;
			default:
				setContentView(R.layout.notebookexportevernote_layout);
				break;
			}
		} catch (InflateException e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception e2) {
				// ignore
			} catch (Error e2) {
				// ignore
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		} catch (Exception e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception e2) {
				// ignore
			} catch (Error e2) {
				// ignore
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		} catch (Error e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception e2) {
				// ignore
			} catch (Error e2) {
				// ignore
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// The same orientation switch is repeated in onResume so a preference change takes effect
		// when the activity comes back.
		switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
		case Portrait:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Landscape:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case ReversePortrait:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break; // API level >= 9
		case ReverseLandscape:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break; // API level >= 9
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		}

		// Notebook location comes from shared preferences, not from the intent; the defaults are
		// an empty path and "Notebook".
		path = getSharedPreferences(TAG, MODE_PRIVATE).getString(PATH,path);
		name = getSharedPreferences(TAG, MODE_PRIVATE).getString(NAME,name);

		initialTitle = getTitle().toString();
		String initialTitleReplaced;
		if (LectureNotesPrefs.getHideAppName(this)) {
			initialTitleReplaced = initialTitle.replace(appNameToHide,"");
		} else {
			initialTitleReplaced = initialTitle.replace(appName,appName + " (Trial Version)");
		}
		// Quoted name shown in the title, e.g. path "Math" and name "Week1" give "Math/Week1"
		// unless the folder path is hidden or the path is empty, then only "Week1".
		setTitle(initialTitleReplaced + getString(R.string.general_leftquote) + (!LectureNotesPrefs.getHideFolderPath(this) && !path.isEmpty()?path+File.separator+name:name) + getString(R.string.general_rightquote));

		// Keeps the screen on so the export is not interrupted by the device sleeping.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
			// API 27 has setShowWhenLocked; older versions use the window flags that dismiss the
			// keyguard and show over the lock screen.
			if (Build.VERSION.SDK_INT >= 27) {
				setShowWhenLocked(true /* show over lock screen */);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		}
	}

	/**
	 * Cleans up only when the activity is finishing: stops the dialog and the task, then frees
	 * bitmaps and the custom paper once the task is known to have stopped.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (isFinishing()) {
			if (advancement != null) {
				advancement.cancel();
				advancement = null;
			}
			// cancel(true) interrupts the background thread; the loop then waits at most 200 polls
			// of 10 ms, about 2 seconds, for doInBackground to clear exportEvernoteRunning.
			if (exportEvernote != null && exportEvernoteRunning) {
				exportEvernote.cancel(true);
				exportEvernote = null;
				int i = 200;
				while (exportEvernoteRunning && --i >= 0) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						// nothing
					}
				}
			}
			// If the task is still running after the wait, the bitmaps are left alone because the
			// background thread may still be drawing into them.
			if (!exportEvernoteRunning) {
				// release bitmap(s)
				try {
					if (imageBitmap != null) {
						if (!imageBitmap.isRecycled()) {
							imageBitmap.recycle();
						}
						imageBitmap = null;
					}
				} catch (Exception e) {
					// just in case, ignore
				} catch (Error e) {
					// just in case, ignore
				}
				try {
					if (bitmap[0] != null && !bitmap[0].isRecycled()) {
						bitmap[0].recycle();
					}
					if (bitmap[1] != null && !bitmap[1].isRecycled()) {
						bitmap[1].recycle();
					}
					bitmap[0] = null;
					bitmap[1] = null;
				} catch (Exception e) {
					// just in case, ignore
				} catch (Error e) {
					// just in case, ignore
				}
				try {
					if (customPaper != null) {
						customPaper.destroy(javaScriptCanvasKey);
						customPaper = null;
					}
				} catch (Exception e) {
					// just in case, ignore
				} catch (Error e) {
					// just in case, ignore
				}
				// Clearing the notebook also stops the page loop in doInBackground, which tests
				// notebook != null.
				notebook = null;
			}
		}
	}

	/**
	 * Only forwards to the superclass; nothing is rebuilt on a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reopens the notebook and, when no progress dialog exists yet, loads every option, prepares
	 * bitmaps and text views and starts the export task; while a dialog exists only the notebook,
	 * title, icon and window flags are refreshed.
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
			break; // API level >= 9
		case ReverseLandscape:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break; // API level >= 9
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		}

		// A zero paper width or height is taken as a notebook that could not be read, and the
		// activity ends with RESULT_CANCELED.
		notebook = new Notebook(this,path,name);
		if (notebook.getPaperWidth() == 0 || notebook.getPaperHeight() == 0) {
			Snack.makeText(this,R.string.general_cannot_open_notebook_toast,Snack.Type.Error).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		String initialTitleReplaced;
		if (LectureNotesPrefs.getHideAppName(this)) {
			initialTitleReplaced = initialTitle.replace(appNameToHide,"");
		} else {
			initialTitleReplaced = initialTitle.replace(appName,appName + " (Trial Version)");
		}
		setTitle(initialTitleReplaced + getString(R.string.general_leftquote) + (!LectureNotesPrefs.getHideFolderPath(this) && !path.isEmpty()?path+File.separator+name:name) + getString(R.string.general_rightquote));
		// Must follow the notebook being opened, since the icon is built from it.
		setAppIcon();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
			if (Build.VERSION.SDK_INT >= 27) {
				setShowWhenLocked(true /* show over lock screen */);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		}

		// Text-only export shows a spinner because it writes no pages to count; otherwise a bar
		// from 0 to the number of selected pages.
		includeIndividualPages = LectureNotesPrefs.getIncludeIndividualPagesIntoEvernoteExport(this);

		// The dialog exists only while an export is set up or running, so this guard keeps a
		// second resume from starting a second task.
		if (advancement == null) {
			advancement = new Advancement(this);
			advancement.setProgressStyle(includeIndividualPages?ProgressDialog.STYLE_HORIZONTAL:ProgressDialog.STYLE_SPINNER);
			advancement.setCancelable(true);
			advancement.setCanceledOnTouchOutside(false);
			// Cancelling stops the task with the same bounded wait as onPause, frees the custom
			// paper and ends the activity with RESULT_CANCELED.
			advancement.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (exportEvernote != null && exportEvernoteRunning) {
						exportEvernote.cancel(true);
						exportEvernote = null;
						int i = 200;
						while (exportEvernoteRunning && --i >= 0) {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								// nothing
							}
						}
					}
					try {
						if (customPaper != null) {
							customPaper.destroy(javaScriptCanvasKey);
							customPaper = null;
						}
					} catch (Exception e) {
						// just in case, ignore
					} catch (Error e) {
						// just in case, ignore
					}
					// Read by the dismiss listener, which runs as well because a cancelled dialog
					// is also dismissed.
					cancelWhileExportEvernote = true;
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			// After a normal finish the notebook's full name is stored under
			// "NotebooksBoard:justClosed" and the result is RESULT_OK; a cancel or write error
			// gives RESULT_CANCELED.
			advancement.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try {
						if (customPaper != null) {
							customPaper.destroy(javaScriptCanvasKey);
							customPaper = null;
						}
					} catch (Exception e) {
						// just in case, ignore
					} catch (Error e) {
						// just in case, ignore
					}
					if (cancelWhileExportEvernote || errorWhileExportEvernote) {
						setResult(RESULT_CANCELED);
					} else {
						getSharedPreferences(TAG,MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed", path.isEmpty()?name:path+File.separator+name).commit();
						setResult(RESULT_OK);
					}
					finish();
				}
			});
			advancement.setTitle(R.string.general_export_to_evernote);
			// The message matches the mode: writing PNG files, or only reading text.
			advancement.setMessage(includeIndividualPages?R.string.general_writing_png_progress_message:R.string.general_reading_progress_message);


			// Transparent colour with CLEAR mode erases all pixels, including alpha, when painted.
			clearColor.setColor(Color.TRANSPARENT);
			clearColor.setStyle(Paint.Style.FILL);
			clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

			// Default set holds every page, e.g. 3 pages give {"1","2","3"}; a stored set that is
			// missing or empty falls back to it.
			numberOfPages = notebook.getNumberOfPages();
			Set<String> defaultPageSet = new HashSet<String>();
			for (int i = 1; i <= numberOfPages; ++i) {
				defaultPageSet.add(Integer.toString(i));
			}
			pageSet = getSharedPreferences(TAG,MODE_PRIVATE).getStringSet(PAGE_SET,defaultPageSet);
			pageSetSize = pageSet.size();
			if (pageSetSize == 0) {
				pageSet = defaultPageSet;
				pageSetSize = defaultPageSet.size();
			}

			individualLayers = LectureNotesPrefs.getIndividualLayersIntoEvernoteExport(this);
			includeKeywords = LectureNotesPrefs.getIncludeKeywordsIntoEvernoteExport(this);
			includeIndex = LectureNotesPrefs.getIncludeIndexIntoEvernoteExport(this);
			includePDF = LectureNotesPrefs.getIncludePDFIntoEvernoteExport(this);
			includeRecordings = LectureNotesPrefs.getIncludeRecordingsIntoEvernoteExport(this);
			includeVideos = LectureNotesPrefs.getIncludeVideosIntoEvernoteExport(this);

			// Progress values 1, 2, ... are published once per exported page, so the maximum is
			// the size of the page set.
			if (includeIndividualPages) {
				advancement.setMax(pageSetSize);
				advancement.setProgress(0);
			}

			numberOfLayers = notebook.getNumberOfLayers();
			textLayer = notebook.getTextLayer();
			numberOfRecordings = notebook.getNumberOfRecordings();
			numberOfVideos = notebook.getNumberOfVideos();
			paperWidth = notebook.getPaperWidth();
			paperHeight = notebook.getPaperHeight();
			paperRect.set(0,0,paperWidth,paperHeight);

			// Paper colour is only loaded when the background is included; otherwise setUpPage
			// clears to transparent.
			includePaperBackground = LectureNotesPrefs.getIncludePaperBackgroundIntoEvernoteExport(this);
			if (includePaperBackground) {
				paperColor.setColor(notebook.getPaperColor());
				paperColor.setStyle(Paint.Style.FILL);
			}

			// Pattern settings, including the page-number format and the flag for showing it, are
			// loaded only when the pattern is part of the export.
			includePaperPattern = LectureNotesPrefs.getIncludePaperPatternIntoEvernoteExport(this);
			if (includePaperPattern) {
				paperPattern = notebook.getPaperPattern();
				paperScale = notebook.getPaperScale();
				patternColor.setColor(notebook.getPatternColor());
				patternColor.setStyle(Paint.Style.STROKE);
				patternColor.setStrokeWidth(1.0f);
				patternColor.setStrokeCap(Paint.Cap.ROUND);
				patternColor.setStrokeJoin(Paint.Join.ROUND);
				patternColor.setTextAlign(Paint.Align.LEFT);
				pageFormat = getString(R.string.general_page_number);
				showPageInPattern = LectureNotesPrefs.getShowPageInPattern(this);
			}

			// Visible layers
			if (LectureNotesPrefs.getIncludeVisibleLayersIntoEvernoteExport(this)) {
				// Displayed layers are a bit mask, bit 0 for layer 1, bit 1 for layer 2 and bit 2
				// for layer 3, e.g. 5 with three layers includes layers 1 and 3; layers above
				// numberOfLayers stay excluded.
				int t = notebook.getDisplayedLayers();
				includeLayer[1] = (t & 1) != 0;
				includeLayer[2] = numberOfLayers >= 2 && (t & 2) != 0;
				includeLayer[3] = numberOfLayers == 3 && (t & 4) != 0;
				includeLayer[0] = notebook.getDisplayTextLayer();
			} else {
				includeLayer[1] = LectureNotesPrefs.getIncludeLayer1IntoEvernoteExport(this);
				includeLayer[2] = LectureNotesPrefs.getIncludeLayer2IntoEvernoteExport(this);
				includeLayer[3] = LectureNotesPrefs.getIncludeLayer3IntoEvernoteExport(this);
				includeLayer[0] = LectureNotesPrefs.getIncludeTextLayerIntoEvernoteExport(this);
			}

			notebookPath = notebook.getPath();
			notebookName = notebook.getBaseName();
			notebookCreationDate = notebook.getCreationDate();
			notebookUUID = notebook.getUUID();

			// An out-of-memory failure only shows a snack here; doInBackground then sees a null
			// bitmap and returns false at once.
			try {
				bitmap[0] = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				try {
					Snack.makeText(this, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
				} catch (Exception e2) {
					// ignore
				} catch (Error e2) {
					// ignore
				}
			}
			try {
				bitmap[1] = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				try {
					Snack.makeText(this, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
				} catch (Exception e2) {
					// ignore
				} catch (Error e2) {
					// ignore
				}
			}

			// The paper image is read and scaled to page size once here, so every page can reuse
			// it; filtering is applied only when the stored image has a different size.
			if (includePaperPattern) {
				if (notebook.getPaperPattern() == Notebook.PaperPattern.Image) {
					try {
						imageBitmap = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
					} catch (OutOfMemoryError e) {
						try {
							Snack.makeText(this, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
						} catch (Exception e2) {
							// ignore
						} catch (Error e2) {
							// ignore
						}
					}
					if (imageBitmap != null) {
						Canvas bitmapCanvas = new Canvas(imageBitmap);
						Bitmap imageBitmapTemp = notebook.readImageBitmapFromFile();
						if (imageBitmapTemp != null) {
							if (imageBitmap.getWidth() == imageBitmapTemp.getWidth() && imageBitmap.getHeight() == imageBitmapTemp.getHeight()) {
								bitmapCanvas.drawBitmap(imageBitmapTemp, null, paperRect, null);
							} else {
								bitmapCanvas.drawBitmap(imageBitmapTemp, null, paperRect, bitmapFilterDither);
							}
							imageBitmapTemp.recycle();
						} else {
							// An unreadable image leaves imageBitmap null, and setUpPage then
							// draws no pattern image.
							imageBitmap.recycle();
							imageBitmap = null;
						}
					}
				} else if (notebook.getPaperPattern() == Notebook.PaperPattern.Custom){
					String s = notebook.readCustomPaperJavaScriptFromFile();
					if (s != null) {
						customPaper = new JavaScriptCanvas(this, javaScriptCanvasKey, s);
					}
				}
			}

			// Text views are never attached to a window, so they get layout params and an explicit
			// layout at full page size to be drawable onto the page canvas.
			textView = new TextView(this);
			textView2 = new TextView(this);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(paperWidth, paperHeight);
			textView.setLayoutParams(layoutParams);
			textView.layout(0, 0, paperWidth, paperHeight);
			layoutParams = new ViewGroup.LayoutParams(paperWidth, paperHeight);
			textView2.setLayoutParams(layoutParams);
			textView2.layout(0, 0, paperWidth, paperHeight);
			textView.setHorizontallyScrolling(false);
			textView2.setHorizontallyScrolling(false);
			boolean textLayerSettings = notebook.getTextLayerSettings();
			// Font size scales with the paper, e.g. a paper height of 1764 gives a factor of
			// 1764/3528 = 0.5, so a font size of 40 becomes 20 pixels; notebook settings win over
			// app preferences when the notebook has its own.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)paperHeight / 3528.0f * (textLayerSettings?notebook.getTextLayerFontSize():LectureNotesPrefs.getTextLayerFontSize(this)));
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)paperHeight / 3528.0f * (textLayerSettings?notebook.getTextLayerFontSize():LectureNotesPrefs.getTextLayerFontSize(this)));
			// Margins are fractions of the paper size, e.g. a left margin of 0.05 on a
			// 1000-pixel-wide page gives 50 pixels of padding.
			textViewPaddingLeft = (int) ((float)paperWidth * (textLayerSettings?notebook.getTextLayerLeftMargin():LectureNotesPrefs.getTextLayerLeftMargin(this)));
			textViewPaddingTop = (int) ((float)paperHeight * (textLayerSettings?notebook.getTextLayerTopMargin():LectureNotesPrefs.getTextLayerTopMargin(this)));
			textViewPaddingRight = (int) ((float)paperWidth * (textLayerSettings?notebook.getTextLayerRightMargin():LectureNotesPrefs.getTextLayerRightMargin(this)));
			textViewPaddingBottom = (int) ((float)paperHeight * (textLayerSettings?notebook.getTextLayerBottomMargin():LectureNotesPrefs.getTextLayerBottomMargin(this)));
			textView.setPadding(textViewPaddingLeft, textViewPaddingTop, textViewPaddingRight, textViewPaddingBottom);
			textView.setTextColor(textLayerSettings?notebook.getTextLayerFontColor():LectureNotesPrefs.getTextLayerFontColor(this));
			textView2.setTextColor(textLayerSettings?notebook.getTextLayerFontColor():LectureNotesPrefs.getTextLayerFontColor(this));
			Typeface typeface;
			switch (textLayerSettings?notebook.getTextLayerFontFamily():LectureNotesPrefs.getTextLayerFontFamily(this)) {
			case Serif:
				typeface = Typeface.SERIF;
				break;
			case Monospace:
				typeface = Typeface.MONOSPACE;
				break;
			default:
				typeface = Typeface.SANS_SERIF;
				break;
			}
			// Style values follow Typeface NORMAL 0, BOLD 1, ITALIC 2 and BOLD_ITALIC 3;
			// textViewInitialItalic is later passed to applyCompactCharacterStyles.
			int style = 0;
			textViewInitialItalic = false;
			// sans serif and monospace get their italics from the styled text instead of the typeface
			switch (textLayerSettings?notebook.getTextLayerFontStyle():LectureNotesPrefs.getTextLayerFontStyle(this)) {
			case Bold:
				style = 1;
				break;
			case Italic:
				if (typeface.equals(Typeface.SANS_SERIF) || typeface.equals(Typeface.MONOSPACE)) {
					textViewInitialItalic = true;
				} else {
					style = 2;
				}
				break;
			case BoldItalic:
				if (typeface.equals(Typeface.SANS_SERIF) || typeface.equals(Typeface.MONOSPACE)) {
					style = 1;
					textViewInitialItalic = true;
				} else {
					style = 3;
				}
				break;
			default:
				break;
			}
			textView.setTypeface(Typeface.create(typeface, style));
			textView2.setTypeface(Typeface.create(typeface, style));

			// The dialog is shown before the task starts so progress updates and the cancel
			// listener have a live dialog.
			advancement.show();

			exportEvernote = new ExportEvernote();
			exportEvernote.execute();
		}
		// else nothing
	}

	/**
	 * Exposes the name of the empty file that a successful export leaves in the notebook folder.
	 */
	public static String getLogFilename() {
		return evernoteLogFilename;
	}

	/**
	 * Runs the export off the UI thread: doInBackground renders and writes files while publishing
	 * progress, and onPostExecute reports errors, closes the dialog and sends the files; it shares
	 * all state through the activity's fields.
	 */
	private class ExportEvernote extends AsyncTask<Integer,Integer,Boolean> {
        /**
         * Returns true when all pages and the index were handled without cancellation, false on
         * cancel, missing bitmaps or any exception; write failures that do not throw are reported
         * through errorWhileExportEvernote instead.
         */
        @Override
        public Boolean doInBackground(Integer... integers) {
			// Marked running first, so the UI thread's wait loops know the bitmaps are in use from
			// here on.
			exportEvernoteRunning = true;
			errorWhileExportEvernote = false;

			if (bitmap[0] == null || bitmap[1] == null) {
				exportEvernoteRunning = false;
				return false;
			}

        	// Counts exported pages from 1; each selected page publishes its count once it is
        	// done.
        	int progress = 1;
			try {
				textLayerText.setLength(0);

				// Text-only mode writes no images and only gathers each selected page's text into
				// textLayerText.
				if (!includeIndividualPages) {
					for (int page = 1; !isCancelled() && !errorWhileExportEvernote && page <= numberOfPages; ++page) {
						if (pageSet.contains(Integer.toString(page))) {
							// Page text is the main text file followed by numbered text boxes 1,
							// 2, ... until a read returns null. A newline is inserted only when
							// the previous piece lacked one, e.g. "a", then "b\n", then "c" give
							// "a\nb\nc".
							String textTemp = notebook.readTextFromFileNoSnack(page);
							StringBuilder textBuilder = new StringBuilder(1000);
							boolean newLine = false;
							if (textTemp != null && !textTemp.isEmpty()) {
								textBuilder.append(textTemp);
								if (!textTemp.endsWith("\n")) {
									newLine = true;
								}
							}
							int currentLine = 1;
							// An empty box is skipped but does not end the scan; only a null read
							// does.
							while (currentLine > 0) {
								textTemp = notebook.readTextFromFileNoSnack(page,currentLine);
								if (textTemp != null) {
									if (!textTemp.isEmpty()) {
										if (newLine) {
											textBuilder.append("\n");
										}
										textBuilder.append(textTemp);
										if (!textTemp.endsWith("\n")) {
											newLine = true;
										} else {
											newLine = false;
										}
									}
									++currentLine;
								} else {
									currentLine = -1;
								}
							}
							if (textBuilder.length() > 0) {
								textLayerText.append(textBuilder).append("\n");
							}
							publishProgress(progress);
							++progress;
						}
					}
				} else {
					// Width over height, below 1 for portrait pages; setUpPage uses it to size the
					// page-number margin from the shorter side.
					float leftRightRatio = (float) paperWidth / (float) paperHeight;

					// Stops early on cancellation, on the first write error, or when onPause has
					// cleared the notebook.
					for (int page = 1; !isCancelled() && !errorWhileExportEvernote && notebook != null && page <= numberOfPages; ++page) {
						if (pageSet.contains(Integer.toString(page))) {
							Canvas pageCanvas;
							// Individual mode writes each included drawing layer as its own PNG
							// over the page background, and the text layer as a separate PNG.
							if (individualLayers) {
								for (int layer = 1; layer <= numberOfLayers; ++layer) {
									if (includeLayer[layer]) {
										// setUpPage repaints the whole bitmap, which erases the
										// previous layer before this one is drawn.
										pageCanvas = new Canvas(bitmap[0]);
										setUpPage(pageCanvas, page, leftRightRatio);
										notebook.readBitmapFromFile(bitmap[1], page, layer, true);
										pageCanvas.drawBitmap(bitmap[1], null, paperRect, null);
										File evernoteFile = null;
										if (layer == 1) {
											evernoteFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, evernoteFilenameBeginning+page+evernoteFilenameEnd);
										} else {
											evernoteFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, evernoteFilenameBeginning+page+evernoteFilenameLayer+layer+evernoteFilenameEnd);
										}
										if (evernoteFile != null) {
											FileOutputStream outStream = new FileOutputStream(evernoteFile);
											// compress returns false on failure; OR-ing keeps the
											// flag set once any file fails, which also ends the
											// page loop.
											errorWhileExportEvernote |= !bitmap[0].compress(Bitmap.CompressFormat.PNG, 100, outStream);
											outStream.flush();
											outStream.close();
										} else {
											errorWhileExportEvernote = true;
										}
									}
								}
								// Text-layer PNG: background, then the main text through textView,
								// then each text box through textView2 with that box's padding.
								if (includeLayer[0]) {
									pageCanvas = new Canvas(bitmap[0]);
									setUpPage(pageCanvas, page, leftRightRatio);
									String textTemp = notebook.readTextFromFileNoSnack(page);
									StringBuilder textBuilder = new StringBuilder(1000);
									boolean newLine = false;
									if (textTemp != null && !textTemp.isEmpty()) {
										textBuilder.append(textTemp);
										if (!textTemp.endsWith("\n")) {
											newLine = true;
										}
										List<CompactCharacterStyle> compactCharacterStyleList;
										compactCharacterStyleList = notebook.readStyleFromFileNoSnack(page);
										final Editable styledText = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(textTemp), textViewInitialItalic, compactCharacterStyleList, true);
										if (styledText.length() > 0) {
											Linkify.addLinks(styledText, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
										}
										// save and restore bracket the text view draw so any
										// canvas state changed during it is undone before the next
										// draw.
										pageCanvas.save();
										// A failed text draw is skipped and the page is still
										// written with whatever was drawn.
										try {
											textView.setText(styledText, TextView.BufferType.SPANNABLE);
											textView.draw(pageCanvas);
										} catch (Exception e1) {
											// ignore
										} catch (Error e1) {
											// ignore
										}
										pageCanvas.restore();
									}
									int currentLine = 1;
									while (currentLine > 0) {
										textTemp = notebook.readTextFromFileNoSnack(page,currentLine);
										if (textTemp != null) {
											if (!textTemp.isEmpty()) {
												if (newLine) {
													textBuilder.append("\n");
												}
												textBuilder.append(textTemp);
												if (!textTemp.endsWith("\n")) {
													newLine = true;
												} else {
													newLine = false;
												}
												List<CompactCharacterStyle> compactCharacterStyleList;
												compactCharacterStyleList = notebook.readStyleFromFileNoSnack(page,currentLine);
												final Editable styledText = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(textTemp), textViewInitialItalic, compactCharacterStyleList, true);
												if (styledText.length() > 0) {
													Linkify.addLinks(styledText, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
												}
												// Box bounds are fractions of the page, e.g. 0.1,
												// 0.2, 0.1, 0.5 on a 1000 by 2000 page give padding
												// 100, 400, 100, 1000; without a box file the
												// default margins apply.
												float[] float4 = notebook.readBoxFromFileNoSnack(page,currentLine);
												if (float4 != null) {
													textView2.setPadding((int) ((float)paperWidth * float4[0]), (int) ((float)paperHeight * float4[1]), (int) ((float)paperWidth * float4[2]), (int) ((float)paperHeight * float4[3]));
												} else {
													textView2.setPadding(textViewPaddingLeft, textViewPaddingTop, textViewPaddingRight, textViewPaddingBottom);
												}
												pageCanvas.save();
												try {
													textView2.setText(styledText, TextView.BufferType.SPANNABLE);
													textView2.draw(pageCanvas);
												} catch (Exception e1) {
													// ignore
												} catch (Error e1) {
													// ignore
												}
												pageCanvas.restore();
											}
											++currentLine;
										} else {
											currentLine = -1;
										}
									}
									// The gathered text goes into textLayerText here as well, so
									// it is sent as EXTRA_TEXT in image mode too.
									if (textBuilder.length() > 0) {
										textLayerText.append(textBuilder).append("\n");
									}
									File evernoteFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, evernoteFilenameBeginning+page+evernoteFilenameTextLayer+evernoteFilenameEnd);
									if (evernoteFile != null) {
										FileOutputStream outStream = new FileOutputStream(evernoteFile);
										errorWhileExportEvernote |= !bitmap[0].compress(Bitmap.CompressFormat.PNG, 100, outStream);
										outStream.flush();
										outStream.close();
									} else {
										errorWhileExportEvernote = true;
									}
								}
							} else {
								pageCanvas = new Canvas(bitmap[0]);
								setUpPage(pageCanvas, page, leftRightRatio);
								for (int layer = 1; layer <= numberOfLayers; ++layer) {
									// The text block is drawn only at the matching layer position;
									// a textLayer outside 1..numberOfLayers is handled after the
									// loop or not at all.
									if (includeLayer[0] && layer == textLayer) {
										String textTemp = notebook.readTextFromFileNoSnack(page);
										StringBuilder textBuilder = new StringBuilder(1000);
										boolean newLine = false;
										if (textTemp != null && !textTemp.isEmpty()) {
											textBuilder.append(textTemp);
											if (!textTemp.endsWith("\n")) {
												newLine = true;
											}
											List<CompactCharacterStyle> compactCharacterStyleList;
											compactCharacterStyleList = notebook.readStyleFromFileNoSnack(page);
											final Editable styledText = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(textTemp), textViewInitialItalic, compactCharacterStyleList, true);
											if (styledText.length() > 0) {
												Linkify.addLinks(styledText, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
											}
											pageCanvas.save();
											try {
												textView.setText(styledText, TextView.BufferType.SPANNABLE);
												textView.draw(pageCanvas);
											} catch (Exception e1) {
												// ignore
											} catch (Error e1) {
												// ignore
											}
											pageCanvas.restore();
										}
										int currentLine = 1;
										while (currentLine > 0) {
											textTemp = notebook.readTextFromFileNoSnack(page,currentLine);
											if (textTemp != null) {
												if (!textTemp.isEmpty()) {
													if (newLine) {
														textBuilder.append("\n");
													}
													textBuilder.append(textTemp);
													if (!textTemp.endsWith("\n")) {
														newLine = true;
													} else {
														newLine = false;
													}
													List<CompactCharacterStyle> compactCharacterStyleList;
													compactCharacterStyleList = notebook.readStyleFromFileNoSnack(page,currentLine);
													final Editable styledText = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(textTemp), textViewInitialItalic, compactCharacterStyleList, true);
													if (styledText.length() > 0) {
														Linkify.addLinks(styledText, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
													}
													float[] float4 = notebook.readBoxFromFileNoSnack(page,currentLine);
													if (float4 != null) {
														textView2.setPadding((int) ((float)paperWidth * float4[0]), (int) ((float)paperHeight * float4[1]), (int) ((float)paperWidth * float4[2]), (int) ((float)paperHeight * float4[3]));
													} else {
														textView2.setPadding(textViewPaddingLeft, textViewPaddingTop, textViewPaddingRight, textViewPaddingBottom);
													}
													pageCanvas.save();
													try {
														textView2.setText(styledText, TextView.BufferType.SPANNABLE);
														textView2.draw(pageCanvas);
													} catch (Exception e1) {
														// ignore
													} catch (Error e1) {
														// ignore
													}
													pageCanvas.restore();
												}
												++currentLine;
											} else {
												currentLine = -1;
											}
										}
										if (textBuilder.length() > 0) {
											textLayerText.append(textBuilder).append("\n");
										}
									}
									// Each included layer is read into the scratch bitmap and
									// drawn over what is already on the page.
									if (includeLayer[layer]) {
										notebook.readBitmapFromFile(bitmap[1], page, layer, true);
										pageCanvas.drawBitmap(bitmap[1], null, paperRect, null);
									}
								}
								// textLayer one past the last drawing layer puts the text on top
								// of all layers.
								if (includeLayer[0] && textLayer == numberOfLayers+1) {
									String textTemp = notebook.readTextFromFileNoSnack(page);
									StringBuilder textBuilder = new StringBuilder(1000);
									boolean newLine = false;
									if (textTemp != null && !textTemp.isEmpty()) {
										textBuilder.append(textTemp);
										if (!textTemp.endsWith("\n")) {
											newLine = true;
										}
										List<CompactCharacterStyle> compactCharacterStyleList;
										compactCharacterStyleList = notebook.readStyleFromFileNoSnack(page);
										final Editable styledText = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(textTemp), textViewInitialItalic, compactCharacterStyleList, true);
										if (styledText.length() > 0) {
											Linkify.addLinks(styledText, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
										}
										pageCanvas.save();
										try {
											textView.setText(styledText, TextView.BufferType.SPANNABLE);
											textView.draw(pageCanvas);
										} catch (Exception e1) {
											// ignore
										} catch (Error e1) {
											// ignore
										}
										pageCanvas.restore();
									}
									int currentLine = 1;
									while (currentLine > 0) {
										textTemp = notebook.readTextFromFileNoSnack(page,currentLine);
										if (textTemp != null) {
											if (!textTemp.isEmpty()) {
												if (newLine) {
													textBuilder.append("\n");
												}
												textBuilder.append(textTemp);
												if (!textTemp.endsWith("\n")) {
													newLine = true;
												} else {
													newLine = false;
												}
												List<CompactCharacterStyle> compactCharacterStyleList;
												compactCharacterStyleList = notebook.readStyleFromFileNoSnack(page,currentLine);
												final Editable styledText = CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(textTemp), textViewInitialItalic, compactCharacterStyleList, true);
												if (styledText.length() > 0) {
													Linkify.addLinks(styledText, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
												}
												float[] float4 = notebook.readBoxFromFileNoSnack(page,currentLine);
												if (float4 != null) {
													textView2.setPadding((int) ((float)paperWidth * float4[0]), (int) ((float)paperHeight * float4[1]), (int) ((float)paperWidth * float4[2]), (int) ((float)paperHeight * float4[3]));
												} else {
													textView2.setPadding(textViewPaddingLeft, textViewPaddingTop, textViewPaddingRight, textViewPaddingBottom);
												}
												pageCanvas.save();
												try {
													textView2.setText(styledText, TextView.BufferType.SPANNABLE);
													textView2.draw(pageCanvas);
												} catch (Exception e1) {
													// ignore
												} catch (Error e1) {
													// ignore
												}
												pageCanvas.restore();
											}
											++currentLine;
										} else {
											currentLine = -1;
										}
									}
									if (textBuilder.length() > 0) {
										textLayerText.append(textBuilder).append("\n");
									}
								}
								// One file per page, named like the layer 1 file of individual
								// mode.
								File evernoteFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, evernoteFilenameBeginning+page+evernoteFilenameEnd);
								if (evernoteFile != null) {
									FileOutputStream outStream = new FileOutputStream(evernoteFile);
									errorWhileExportEvernote |= !bitmap[0].compress(Bitmap.CompressFormat.PNG, 100, outStream);
									outStream.flush();
									outStream.close();
								} else {
									errorWhileExportEvernote = true;
								}
							}
							// Reported once per selected page, after its files are written or
							// failed.
							publishProgress(progress);
							++progress;
						}
					}
				}

				// The index HTML is written whenever the export was not cancelled, even after an
				// earlier write error.
				if (!isCancelled() && includeIndex) {
					NotebookIndex index = new NotebookIndex(NotebookExportEvernoteActivity.this,path,name,false);
					final File evernoteFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, evernoteIndexFilename);
					if (evernoteFile != null) {
						FileWriter fileW = new FileWriter(evernoteFile);
						fileW.write(index.getFullHTMLString());
						fileW.close();
					} else {
						errorWhileExportEvernote = true;
					}
				}

				// Checked after the index so a cancellation at any point yields false and
				// onPostExecute cancels the dialog.
				if (isCancelled()) {
					exportEvernoteRunning = false;
					return false;
				}
				if (!errorWhileExportEvernote && advancement != null) {
					advancement.sleep();
				}

				// Cleared just before returning so the UI thread's wait loops end.
				exportEvernoteRunning = false;
				return true;
			} catch (IOException e) {
		    	errorWhileExportEvernote = true;
				exportEvernoteRunning = false;
				return false;
			} catch (Exception e) {
		    	errorWhileExportEvernote = true;
				exportEvernoteRunning = false;
				return false;
			} catch (Error e) {
		    	errorWhileExportEvernote = true;
				exportEvernoteRunning = false;
				return false;
			}
        }

		/**
		 * Paints the page base into pageCanvas: paper colour or full transparency, then the
		 * pattern chosen in onResume. Ruled and checkered lines are drawn directly, the image
		 * pattern is copied, and a custom pattern is drawn by the script with bounded polling.
		 */
		private void setUpPage(Canvas pageCanvas, int page, float leftRightRatio) {
			if (includePaperBackground) {
				pageCanvas.drawPaint(paperColor);
			} else {
				pageCanvas.drawPaint(clearColor);
			}

			if (includePaperPattern) {
				if (paperPattern == Notebook.PaperPattern.Ruled || paperPattern == Notebook.PaperPattern.Checkered) {
					// Line spacing grows with the paper scale, e.g. width 1500 and scale 1 give
					// 1500/150 + 1500/25 = 10 + 60 = 70 pixels, with the first line at half that,
					// 35.
					float lineSpace = (float)paperWidth/150.0f+(float)paperWidth/25.0f*paperScale;
					// English locale keeps the page number in ASCII digits whatever the device
					// locale.
					String pageString = String.format(Locale.ENGLISH, pageFormat, page);
					patternColor.setTextSize((float)paperWidth/50.0f);
					Paint.FontMetrics fontMetrics = patternColor.getFontMetrics();
					final float textWidth = patternColor.measureText(pageString);
					// Margin is 2 percent of the shorter side, e.g. 30 pixels on a 1500-wide
					// portrait page.
					float textMargin = (leftRightRatio < 1.0f?paperWidth:paperHeight)*0.02f; // vertical text margin
					// The page-number column runs from textMargin to leftMargin, 1.1 times the
					// text width, leaving a small gap after the number.
					float leftMargin = textMargin+1.1f*textWidth;
					float topMarginBottom = textMargin+fontMetrics.descent-fontMetrics.ascent;
					float bottomMarginTop = paperHeight-textMargin+fontMetrics.ascent;
					float bottomMarginBottom = paperHeight-textMargin+fontMetrics.descent;
					float offset = lineSpace/2.0f;
					for (float y = offset; y < paperHeight; y += lineSpace) {
						// Horizontal lines that cross the top or bottom page-number band are split
						// around the number instead of running through it.
						if (showPageInPattern && ((y >= textMargin && y <= topMarginBottom) || (y >= bottomMarginTop && y <= bottomMarginBottom))) {
							pageCanvas.drawLine(1.0f, y, textMargin, y, patternColor);
							pageCanvas.drawLine(leftMargin, y, paperWidth-1, y, patternColor);
						} else {
							pageCanvas.drawLine(1.0f, y, paperWidth-1, y, patternColor);
						}
					}
					if (paperPattern == Notebook.PaperPattern.Checkered) {
						for (float x = offset; x < paperWidth; x += lineSpace) {
							// Vertical lines inside the number column skip both number bands and
							// are drawn in three pieces.
							if (showPageInPattern && x >= textMargin && x <= leftMargin) {
								pageCanvas.drawLine(x, 1.0f, x, textMargin, patternColor);
								pageCanvas.drawLine(x, topMarginBottom, x, bottomMarginTop, patternColor);
								pageCanvas.drawLine(x, bottomMarginBottom, x, paperHeight-1, patternColor);
							} else {
								pageCanvas.drawLine(x, 1.0f, x, paperHeight-1, patternColor);
							}
						}
					}
					// Page numbers go at the top and bottom left; the paint switches to FILL for
					// text and back to STROKE for the lines of later pages.
					if (showPageInPattern) {
						patternColor.setStyle(Paint.Style.FILL);
						// Baseline is textMargin minus the ascent, lifted by 10 percent of the
						// line height so the number sits inside its band.
						pageCanvas.drawText(pageString, textMargin+0.05f*textWidth, textMargin-fontMetrics.ascent-(fontMetrics.descent-fontMetrics.ascent)*0.1f,patternColor);
						pageCanvas.drawText(pageString, textMargin+0.05f*textWidth, paperHeight-textMargin-(fontMetrics.descent-fontMetrics.ascent)*0.1f, patternColor);
						patternColor.setStyle(Paint.Style.STROKE);
					}
				} else if (paperPattern == Notebook.PaperPattern.Image) {
					if (imageBitmap != null) {
						pageCanvas.drawBitmap(imageBitmap, null, paperRect, null);
					}
				} else if (paperPattern == Notebook.PaperPattern.Custom) {
					// A custom pattern is drawn only if the script is neither aborted nor still
					// busy with an earlier draw.
					if (customPaper != null && !customPaper.isAborted(javaScriptCanvasKey) && !customPaper.isDrawEvent(javaScriptCanvasKey)) {
						int n = 0;
						// Waits for the script to start in 20 ms steps; after about 100 polls,
						// around 2 seconds, abortDrawing is called and the loop ends once the
						// canvas reports aborted.
						while (!customPaper.hasScriptStarted(javaScriptCanvasKey) && !customPaper.isAborted(javaScriptCanvasKey)) {
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								// ignore
							}
							++n;
							if (n > 100) {
								customPaper.abortDrawing(javaScriptCanvasKey);
							}
						}
						if (customPaper.hasScriptStarted(javaScriptCanvasKey) && !customPaper.isAborted(javaScriptCanvasKey) && !customPaper.isDrawEvent(javaScriptCanvasKey)) {
							// Marks a draw as in progress, clips one pixel inside the page edge
							// and passes page number, dates, UUIDs, size, scale and keywords to
							// the script.
							customPaper.drawEvent(javaScriptCanvasKey);
							pageCanvas.clipRect(1, 1, paperWidth-1, paperHeight-1);
							customPaper.setUpAsPaperPattern(javaScriptCanvasKey, pageCanvas, numberOfPages, page, notebook.getCreationDate(page), notebook.getUUID(page), 0, 0, paperWidth, paperHeight, paperScale, notebookPath, notebookName, notebookCreationDate, notebookUUID, notebook.readKeywordsFromFileNoSnack(page),2, patternColor);
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								// ignore
							}
							n = 0;
							// Polls until the script finishes its draw; after about 100 polls it
							// aborts and sets javaScriptErrorWhileExportEvernote, and the page is
							// written with whatever was drawn.
							while (!customPaper.isAborted(javaScriptCanvasKey) && customPaper.isDrawEvent(javaScriptCanvasKey)) {
								try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									// ignore
								}
								++n;
								if (n > 100) {
									customPaper.abortDrawing(javaScriptCanvasKey);
									javaScriptErrorWhileExportEvernote = true;
								}
							}
						}
					}
				}
			}
		}

        /**
         * Runs on the UI thread; the dialog may already be gone after a cancel, hence the null
         * check.
         */
        @Override
        public void onProgressUpdate(Integer... integers) {
			if (advancement != null) {
	            advancement.setProgress(integers[0]);
			}
        }

        /**
         * Shows one error message, the write error taking precedence over the script timeout.
         * Dismissing the dialog on success or cancelling it on failure hands the activity result
         * and finish to the dialog listeners. Without a write error the log file is created, the
         * send intent is built and launched.
         */
        @Override
        public void onPostExecute(Boolean success) {
			if (errorWhileExportEvernote || javaScriptErrorWhileExportEvernote) {
				if (errorWhileExportEvernote) {
					Snack.makeText(NotebookExportEvernoteActivity.this, R.string.general_cannot_write_toast, Snack.Type.Error).show();
				} else if (javaScriptErrorWhileExportEvernote) {
					Snack.makeText(NotebookExportEvernoteActivity.this, R.string.general_custom_paper_too_long_toast, Snack.Type.Error).show();
				}
			}
			if (advancement != null) {
				if (success) {
					advancement.dismiss();
				} else {
					advancement.cancel();
				}
				advancement = null;
			}

			// A script timeout alone still lets the export be sent.
			if (!errorWhileExportEvernote) {
				// Empty marker file left in the notebook folder after an export without write
				// errors.
				File evernoteFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, evernoteLogFilename);
				if (evernoteFile != null) {
					createEmptyFile(evernoteFile);
				}

				// check if Evernote is available
				boolean evernoteAvailable = false;
				// The create-note action is preferred; evernoteActionAvailable records whether it
				// matched, which later decides whether ClipData and the grant flag are added.
				Intent intent = new Intent(ACTION_EVERNOTE_CREATE_NEW_NOTE);
				if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
					evernoteAvailable = true;
				}
				final boolean evernoteActionAvailable = evernoteAvailable;

				// check if package "com.evernote" is available
				if (!evernoteAvailable) {
					// Fallback route: the first ACTION_SEND_MULTIPLE handler from com.evernote is
					// targeted explicitly by its component.
					intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
					intent.setType("*/*");
					for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, 0)){
						if (info.activityInfo.packageName.equals(PACKAGE_EVERNOTE)) {
							evernoteAvailable = true;
							intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
							break;
						}
					}
				}

				if (evernoteAvailable) {
					// The note title is the notebook name without its folder path.
					intent.putExtra(Intent.EXTRA_TITLE, name);
					if (textLayerText.length() > 0) {
						intent.putExtra(Intent.EXTRA_TEXT, textLayerText.toString());
					}
					// Tags come from several preferences; the folder and full-name tags are only
					// possible when the notebook has a path.
					if (LectureNotesPrefs.getIncludeTagsIntoEvernoteExport(NotebookExportEvernoteActivity.this)) {
						ArrayList<String> evernoteTags = new ArrayList<String>();
						if (LectureNotesPrefs.getIncludeAppTagIntoEvernoteExport(NotebookExportEvernoteActivity.this)) {
							evernoteTags.add(appName);
						}
						if (LectureNotesPrefs.getIncludeNameTagIntoEvernoteExport(NotebookExportEvernoteActivity.this)) {
							evernoteTags.add(name);
						}
						if (!path.isEmpty()) {
							if (LectureNotesPrefs.getIncludePathTagIntoEvernoteExport(NotebookExportEvernoteActivity.this)) {
								evernoteTags.add(path);
							}
							if (LectureNotesPrefs.getIncludeFullNameTagIntoEvernoteExport(NotebookExportEvernoteActivity.this)) {
								evernoteTags.add(path+ File.separator+name);
							}
						}
						if (LectureNotesPrefs.getIncludeCustomTagIntoEvernoteExport(NotebookExportEvernoteActivity.this)) {
							// comma-separated list of custom tags
							String tags = LectureNotesPrefs.getCustomTagEvernoteExport(NotebookExportEvernoteActivity.this);
							// Splits the custom tags at commas and drops empty pieces without
							// trimming spaces, e.g. "a,,b," gives "a" and "b", while "a, b" gives
							// "a" and " b".
							while (!tags.isEmpty()) {
								int comma = tags.indexOf(",");
								if (comma != -1) {
									if (comma > 0) {
										evernoteTags.add(tags.substring(0,comma));
									}
									tags = tags.substring(comma+1);
								} else {
									evernoteTags.add(tags);
									tags = "";
								}
							}
						}
						// No tag extra is sent when every tag option produced nothing.
						if (evernoteTags.size() != 0) {
							intent.putExtra(EXTRA_EVERNOTE_TAGS, evernoteTags);
						}
					}

					// With the preference on, the notebook's UUID is sent as the note GUID, so
					// repeated exports carry the same value; otherwise a fresh random UUID is sent
					// each time.
					intent.putExtra(EXTRA_EVERNOTE_NOTE_GUID, (LectureNotesPrefs.getNotebookUUIDEvernoteExport(NotebookExportEvernoteActivity.this) && notebook != null?notebook.getUUID():UUID.randomUUID()).toString());

					intent.putExtra(EXTRA_EVERNOTE_SOURCE_APP, appName);

					intent.putExtra(EXTRA_EVERNOTE_QUICK_SEND, true);

					// Only files that exist are attached, in this order: per page the PNGs, text
					// files and keywords, then index, PDF, recordings and videos.
					ArrayList<Uri> uris = new ArrayList<Uri>();
			    	if (includeIndividualPages) {
						for (int page = 1; page <= numberOfPages; ++page) {
							if (pageSet.contains(Integer.toString(page))) {
								if (individualLayers) {
									for (int layer = 1; layer <= numberOfLayers; ++layer) {
										if (includeLayer[layer]) {
											File layerFile = null;
											if (layer == 1) {
												layerFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, evernoteFilenameBeginning+page+evernoteFilenameEnd);
											} else {
												layerFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, evernoteFilenameBeginning+page+evernoteFilenameLayer+layer+evernoteFilenameEnd);
											}
											if (layerFile != null && layerFile.exists()) {
												Uri uri = null;
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
													uri = FileProvider.getUriForFile(NotebookExportEvernoteActivity.this, layerFile);
												} else {
													uri = Uri.fromFile(layerFile);
												}
												uris.add(uri);
											}
										}
									}
									if (includeLayer[0]) {
										File textPngFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, evernoteFilenameBeginning+page+evernoteFilenameTextLayer+evernoteFilenameEnd);
										if (textPngFile != null && textPngFile.exists()) {
											Uri uri = null;
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
												uri = FileProvider.getUriForFile(NotebookExportEvernoteActivity.this, textPngFile);
											} else {
												uri = Uri.fromFile(textPngFile);
											}
											uris.add(uri);
										}
									}
								} else {
									File pageFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, evernoteFilenameBeginning+page+evernoteFilenameEnd);
									if (pageFile != null && pageFile.exists()) {
										Uri uri = null;
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
											uri = FileProvider.getUriForFile(NotebookExportEvernoteActivity.this, pageFile);
										} else {
											uri = Uri.fromFile(pageFile);
										}
										uris.add(uri);
									}
								}
								// Besides the rendered PNGs, the page's raw text file and its
								// numbered text-box files are attached, stopping at the first
								// missing box file.
								if (includeLayer[0]) {
									File textLayerFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, Notebook.getTextFilename(page));
									if (textLayerFile != null && textLayerFile.exists()) {
										Uri uri = null;
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
											uri = FileProvider.getUriForFile(NotebookExportEvernoteActivity.this, textLayerFile);
										} else {
											uri = Uri.fromFile(textLayerFile);
										}
										uris.add(uri);
									}
									// The loop ends by setting line to -1 at the first box number
									// with no file.
									for (int line = 1; line > 0; ++line) {
										File textLayerFile2 = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, Notebook.getTextFilename(page,line));
										if (textLayerFile2 != null && textLayerFile2.exists()) {
											Uri uri = null;
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
												uri = FileProvider.getUriForFile(NotebookExportEvernoteActivity.this, textLayerFile2);
											} else {
												uri = Uri.fromFile(textLayerFile2);
											}
											uris.add(uri);
										} else {
											line = -1;
										}
									}
								}
								// Keyword files are attached only in image mode, as part of the
								// per-page loop.
								if (includeKeywords) {
									File keywordsFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, Notebook.getKeywordsFilename(page));
									if (keywordsFile != null && keywordsFile.exists()) {
										Uri uri = null;
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
											uri = FileProvider.getUriForFile(NotebookExportEvernoteActivity.this, keywordsFile);
										} else {
											uri = Uri.fromFile(keywordsFile);
										}
										uris.add(uri);
									}
								}
							}
						}
					}
					if (includeIndex) {
						File indexFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, evernoteIndexFilename);
						if (indexFile != null && indexFile.exists()) {
							Uri uri = null;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								uri = FileProvider.getUriForFile(NotebookExportEvernoteActivity.this, indexFile);
							} else {
								uri = Uri.fromFile(indexFile);
							}
							uris.add(uri);
						}
					}
					if (includePDF) {
						// A PDF is attached only if one already exists under this name in the
						// notebook folder; this class does not create it.
						File evernotePdfFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, "evernote.pdf");
						if (evernotePdfFile != null && evernotePdfFile.exists()) {
							Uri uri = null;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								uri = FileProvider.getUriForFile(NotebookExportEvernoteActivity.this, evernotePdfFile);
							} else {
								uri = Uri.fromFile(evernotePdfFile);
							}
							uris.add(uri);
						}
					}
					if (includeRecordings) {
						// Recordings are numbered 1 to numberOfRecordings; only the audio file of
						// each is sent.
						for (int page = 1; page <= numberOfRecordings; ++page) {
							File evernoteAudioFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, Notebook.getRecordingAudioFilename(page));
							if (evernoteAudioFile != null && evernoteAudioFile.exists()) {
								Uri uri = null;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									uri = FileProvider.getUriForFile(NotebookExportEvernoteActivity.this, evernoteAudioFile);
								} else {
									uri = Uri.fromFile(evernoteAudioFile);
								}
								uris.add(uri);
							}
						}
					}
					if (includeVideos) {
						// Each video contributes up to three files: video, audio and container.
						for (int page = 1; page <= numberOfVideos; ++page) {
							File evernoteVideoFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, Notebook.getVideoVideoFilename(page));
							if (evernoteVideoFile != null && evernoteVideoFile.exists()) {
								Uri uri = null;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									uri = FileProvider.getUriForFile(NotebookExportEvernoteActivity.this, evernoteVideoFile);
								} else {
									uri = Uri.fromFile(evernoteVideoFile);
								}
								uris.add(uri);
							}
							File evernoteAudioFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, Notebook.getVideoAudioFilename(page));
							if (evernoteAudioFile != null && evernoteAudioFile.exists()) {
								Uri uri = null;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									uri = FileProvider.getUriForFile(NotebookExportEvernoteActivity.this, evernoteAudioFile);
								} else {
									uri = Uri.fromFile(evernoteAudioFile);
								}
								uris.add(uri);
							}
							File evernoteContainerFile = ExternalStorage.getFile(NotebookExportEvernoteActivity.this, path, name, Notebook.getVideoContainerFilename(page));
							if (evernoteContainerFile != null && evernoteContainerFile.exists()) {
								Uri uri = null;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									uri = FileProvider.getUriForFile(NotebookExportEvernoteActivity.this, evernoteContainerFile);
								} else {
									uri = Uri.fromFile(evernoteContainerFile);
								}
								uris.add(uri);
							}
						}
					}
					// EXTRA_STREAM is always set, even when no file was attached.
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

					// For the create-note action on API 24 and later, the URIs are also put into
					// ClipData with a read grant, so the receiving app may open the content URIs;
					// the first URI builds the ClipData and the rest are appended.
					if (evernoteActionAvailable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && uris.size() > 0) {
						intent.setType("*/*");

						ClipData clipData = new ClipData(null, new String[]{ "*/*" }, new ClipData.Item(uris.get(0)));
						for (int i = 1; i < uris.size(); ++i) {
                            clipData.addItem(new ClipData.Item(uris.get(i)));
                        }
						intent.setClipData(clipData);

						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // added to ensure access to the clip item URIs
					}

					// Any failure to start the receiving activity shows the not-found message
					// instead of ending the activity with an exception.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Snack.makeText(NotebookExportEvernoteActivity.this, R.string.notebookexportevernote_evernote_not_found_toast, Snack.Type.Error).show();
					} catch (Exception e) {
						Snack.makeText(NotebookExportEvernoteActivity.this, R.string.notebookexportevernote_evernote_not_found_toast, Snack.Type.Error).show();
					} catch (Error e) {
						Snack.makeText(NotebookExportEvernoteActivity.this, R.string.notebookexportevernote_evernote_not_found_toast, Snack.Type.Error).show();
					}
				} else { // not evernoteAvailable
					// Neither the create-note action nor a com.evernote send handler was found.
					Snack.makeText(NotebookExportEvernoteActivity.this, R.string.notebookexportevernote_evernote_not_found_toast, Snack.Type.Error).show();
				}
			}
        }
	}
}
