/*
 * Renders a notebook's selected pages into PNG and optional JPEG files in the notebook's folder,
 * then hands them to one configured app through an ACTION_SEND_MULTIPLE intent. The intent also
 * carries other notebook files that already exist, such as text sources, keywords, index, PDF,
 * recordings and videos. onCreate reads which notebook to use from private preferences and sets up
 * the window. onResume opens the notebook, loads the export options, allocates two paper-sized
 * bitmaps and two off-screen text views, shows a progress dialog and starts the background
 * ExportGeneral task. That setup runs only while the advancement field is null. The task draws
 * each page on bitmap[0], with bitmap[1] as a scratch buffer for layer images, and writes the
 * files. onPostExecute collects the URIs and launches the target app. The dialog's cancel and
 * dismiss listeners set the activity result and finish, and onPause frees the bitmaps and the
 * JavaScript canvas once the task has stopped.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

/**
 * All state lives in plain instance fields that both the UI thread and the ExportGeneral
 * background thread read and write. The running and error flags below are how the two sides
 * coordinate.
 */
public class NotebookExportGeneralActivity extends Activity {

	/**
	 * Used as the name of the private SharedPreferences file that holds the PATH, NAME and
	 * PAGE_SET keys, not only as a log tag.
	 */
	private static final String TAG = "LectureNotes";
	/**
	 * Replaced in the window title by itself plus a trial suffix when the app name is not hidden.
	 */
	private static final String appName = "LectureNotes";
	/**
	 * The app name followed by a space, an em dash and a space. When the hide-app-name preference
	 * is on, this whole prefix is removed from the title.
	 */
	private static final String appNameToHide = appName + " \u2014 ";

	// Preference keys
	public static final String PATH = "NotebookExportGeneral:path";
	/**
	 * Preference key for the notebook's base name. The name is combined with PATH to locate the
	 * notebook and every exported file.
	 */
	public static final String NAME = "NotebookExportGeneral:name";
	/**
	 * Preference key for a string set of 1-based page numbers written as decimal strings, for
	 * example {"1","4"}. If the stored set is empty, onResume falls back to all pages.
	 */
	public static final String PAGE_SET = "NotebookExportGeneral:pageSet";

	// Whether to share files via file provider or plain file URIs
	private static final boolean exportViaFileProvider = Build.VERSION.SDK_INT>=24;

	// Filenames and extensions of exported files
	private static final String generalFilenameBeginning = "general";
	/**
	 * Created empty in onPostExecute after a successful export; its name is also exposed through
	 * getLogFilename.
	 */
	private static final String generalLogFilename = "general.log";
	/**
	 * Separator before the layer number. For example, page 3 layer 2 is written as
	 * "general3_2.png".
	 */
	private static final String generalFilenameLayer = "_";
	/**
	 * Suffix for the text-layer image of a page, for example "general3_text.png" (or ".jpg" for
	 * the JPEG copy).
	 */
	private static final String generalFilenameTextLayer = "_text";
	/**
	 * Layer 1 and composite pages share the name without a layer suffix, for example
	 * "general3.png". In individual-layer mode, the layer 1 image therefore takes the composite
	 * page's filename.
	 */
	private static final String generalFilenameEnd = ".png";
	private static final String generalJPEGFilenameEnd = ".jpg";
	/**
	 * Used as the index file name unless useNotebookNameIndex is set. In that case the index is
	 * the notebook name plus generalIndexFilenameEnd.
	 */
	private static final String generalIndexFilename = "general.html";
	private static final String generalIndexFilenameEnd = ".html";

	/**
	 * Passed unchanged to every JavaScriptCanvas call that creates, drives or destroys the custom
	 * paper script.
	 */
	private static final long javaScriptCanvasKey=2158568775196072367L;

	// Enable/Disable logging
	private static final boolean log = false;

	/**
	 * Holds the title before any changes, so that onResume can rebuild the title from it instead
	 * of adding the quoted notebook name a second time.
	 */
	private String initialTitle=null;
	private boolean useDarkTheme=false;

	/**
	 * Folder of the notebook, relative to where ExternalStorage resolves it. An empty string means
	 * no folder prefix in the title or in the stored "justClosed" value.
	 */
	private String path="";

	/**
	 * Used when the NAME preference is missing.
	 */
	private String name="Notebook";

	// Advancement dialog displayed while exporting
	private Advancement advancement=null;

	// For export in background
	private ExportGeneral exportGeneral=null;
	/**
	 * Set true when doInBackground starts and false on each of its return paths. onPause and the
	 * cancel listener poll it for up to two seconds after cancelling the task.
	 */
	private boolean exportGeneralRunning=false;
	/**
	 * Set only by the dialog's cancel listener. The dismiss listener reads it to choose between
	 * RESULT_CANCELED and RESULT_OK.
	 */
	private boolean cancelWhileExportGeneral=false;
	/**
	 * Set when a file cannot be opened or compressed, when either bitmap is missing, or when any
	 * exception reaches doInBackground. It stops the page loop, blocks sharing and leads to a
	 * cancelled result.
	 */
	private boolean errorWhileExportGeneral=false;
	/**
	 * Set only when a custom paper script fails to finish drawing in time. It produces its own
	 * message, but unlike the write error it does not stop the export or the sharing.
	 */
	private boolean javaScriptErrorWhileExportGeneral=false;

	// The name of the application to export to
	private String exportToGeneralName="";

	// To access notebook
	private Notebook notebook=null;

	// The total number of pages present in the notebook
	private int numberOfPages=0;

	// The number of layers present in the notebook
	private int numberOfLayers=0;

	// The text layer position
	private int textLayer=0;

	// The number of recordings present in the notebook
	private int numberOfRecordings=0;

	// The number of videos present in the notebook
	private int numberOfVideos=0;

	// The set of selected pages to export
	private Set<String> pageSet=null;

	// The number of selected pages to export
	private int pageSetSize=0;

	// Whether to include the individual PNG images of the different pages and layers
	private boolean includeIndividualPages=true;

	// If exporting individual pages, export different layers separately
	private boolean individualLayers=false;

	// Whether to export individual JPEG images of the different pages and layers
	private boolean includeJPEG=false;

	// Whether to export the keywords files
	private boolean includeKeywords=false;

	// Whether to include an index file
	private boolean includeIndex=false;

	// Whether to name the index using the notebook name instead of "general"
	private boolean useNotebookNameIndex=false;

	// Whether to include a PDF file
	private boolean includePDF=false;

	// Whether to name the PDF using the notebook name instead of "general"
	private boolean useNotebookNamePDF=false;

	// Whether to include audio recordings
	private boolean includeRecordings=false;

	// Whether to include videos
	private boolean includeVideos=false;

	// Paper format
	private int paperWidth=0;
	/**
	 * paperWidth and paperHeight come from the notebook in onResume; a zero value there makes
	 * onResume finish the activity.
	 */
	private int paperHeight=0;
	/**
	 * Destination rectangle for every full-page bitmap draw, spanning (0,0) to
	 * (paperWidth,paperHeight).
	 */
	private final Rect paperRect=new Rect();

	// Whether to export with the paper background
	private boolean includePaperBackground=false;
	/**
	 * Given the PorterDuff CLEAR mode in onResume, so drawPaint with it wipes bitmap[0] to
	 * transparent before each page when no paper background is wanted.
	 */
	private final Paint clearColor=new Paint();
	private final Paint paperColor=new Paint(Paint.ANTI_ALIAS_FLAG);

	// Whether to export with the paper pattern
	private boolean includePaperPattern=false;
	/**
	 * Only read when includePaperPattern is on; it selects the drawing branch in setUpPage.
	 */
	private Notebook.PaperPattern paperPattern=Notebook.PaperPattern.Plain;
	private float paperScale=1;
	private final Paint patternColor=new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Format string from resources, filled with the page number for ruled and checkered patterns.
	 */
	private String pageFormat=null;
	private boolean showPageInPattern=true;

	// The list of layers to export
	private final boolean[] includeLayer=new boolean[]{true, true, true, true};

	// Notebook properties for Javascript
	private String notebookPath=null;
	/**
	 * These notebook-level values are handed to the custom paper script for every page.
	 */
	private String notebookName=null;
	private long notebookCreationDate=0L;
	private UUID notebookUUID=null;

	// Used to draw paper pattern image and text layer
	private Bitmap imageBitmap=null;
	/**
	 * textView draws the page's main text with the margins held in textViewPadding*. textView2
	 * draws each numbered text box, with padding taken from its box or from the same margins.
	 */
	private TextView textView=null;
	private TextView textView2=null;
	private int textViewPaddingLeft=0;
	private int textViewPaddingTop=0;
	private int textViewPaddingRight=0;
	private int textViewPaddingBottom=0;
	/**
	 * True when an italic style is asked for on sans-serif or monospace. Italic is then passed to
	 * the character style step instead of being set as the typeface style.
	 */
	private boolean textViewInitialItalic=false;

	// To run custom paper canvas JavaScript and draw on
	private JavaScriptCanvas customPaper=null;

	// To hold the page and layer images
	private final Bitmap bitmap[]=new Bitmap[]{null, null};

	// To filter bitmap when drawing
	private final Paint bitmapFilterDither=new Paint(Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG);

	/**
	 * Check whether sending multiple files is available
	 */

	public static boolean isAvailable(final Context context){
		// Any type is allowed, because the export mixes images, text, HTML, PDF, audio and video.
		final Intent sendIntent=new Intent(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.setType("*/*");
		// resolveActivity returns null when no installed activity accepts the intent. The check
		// here does not look at the app chosen in preferences.
		return context.getPackageManager().resolveActivity(sendIntent, 0)!=null;
	}

	/**
	 * Create empty file
	 */

	private void createEmptyFile(File file){
		// Creating a FileWriter creates the file or truncates it to zero length; closing it
		// straight away leaves an empty file.
		try{
			final FileWriter writer= new FileWriter(file);
			writer.close();
		}catch(IOException e){
			// A write failure only shows a message here; the caller goes on to share the other
			// files.
			Snack.makeText(this, getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
		}catch(Exception | Error e){
			Snack.makeText(this, getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
		}
	}

	/**
	 * Set app icon based on notebook
	 */

	private void setAppIcon(){
		// The action bar icon is set only from API 14 on; below that the method does nothing.
		if(Build.VERSION.SDK_INT>=14){
			// Launcher icon, used both as the size reference and as the fallback when building the
			// icon fails.
			final Drawable ic_launcher0=LectureNotes.getDrawable(this, R.mipmap.ic_launcher0);
			Bitmap bitmapToDraw=null;
			try{
				// A cached icon from the notebook is used first. The cover is rendered and cached
				// only when none is stored.
				bitmapToDraw=notebook.readIconBitmapFromFile();
				if(bitmapToDraw==null){
					final boolean prefsUseElaborateIcons=LectureNotesPrefs.getUseElaborateIcons(this);
					View view;
					// The elaborate cover is rendered square at 200 by 200. The plain cover is 200
					// by 280 (200*14/10), in portrait proportions.
					final int hBitmapBase=200,
					 hBitmap=prefsUseElaborateIcons?hBitmapBase:hBitmapBase*14/10;
					if(prefsUseElaborateIcons){
						view= new BitmapCoverWithNameView(this, 1F, 0F);
						((BitmapCoverWithNameView)view).setNotebook(notebook);
						((BitmapCoverWithNameView)view).doNotDrawBackground();
					}else{
						view= new NotebookCoverView(this);
						((NotebookCoverView)view).setNotebook(notebook);
						((NotebookCoverView)view).doNotDrawBackground();
						((NotebookCoverView)view).doNotDrawNumberOfPages();
						((NotebookCoverView)view).setTextSize(1F);
					}
					// The view is never attached to a window, so it is given layout params and
					// laid out by hand before draw can produce anything.
					view.setLayoutParams(new ViewGroup.LayoutParams(hBitmapBase, hBitmap));
					view.layout(0, 0, hBitmapBase, hBitmap);
					final Bitmap bitmap2=Bitmap.createBitmap(hBitmapBase, hBitmap, Bitmap.Config.ARGB_8888);
					final Canvas canvas2=new Canvas(bitmap2);
					view.draw(canvas2);
					// Each cover type is cast back to its own class for destroy, matching how it
					// was created above.
					if(prefsUseElaborateIcons) ((BitmapCoverWithNameView)view).destroy();
					else ((NotebookCoverView)view).destroy();
					// Scale down in two halving steps
					final Bitmap bitmap1=Bitmap.createBitmap(hBitmapBase/2, hBitmap/2, Bitmap.Config.ARGB_8888);
					final Canvas canvas1= new Canvas(bitmap1);
					final Rect srcRect=new Rect();
					final Rect dstRect=new Rect();
					srcRect.set(0,0,hBitmapBase,hBitmap);
					dstRect.set(0,0,hBitmapBase/2,hBitmap/2);
					canvas1.drawBitmap(bitmap2, srcRect, dstRect, bitmapFilterDither);
					bitmap2.recycle();
					final Bitmap bitmap3=Bitmap.createBitmap(hBitmapBase/4, hBitmap/4, Bitmap.Config.ARGB_8888);
					final Canvas canvas3= new Canvas(bitmap3);
					srcRect.set(0,0,hBitmapBase/2,hBitmap/2);
					dstRect.set(0,0,hBitmapBase/4,hBitmap/4);
					canvas3.drawBitmap(bitmap1, srcRect, dstRect, bitmapFilterDither);
					bitmap1.recycle();
					final int wIcon=ic_launcher0.getIntrinsicWidth(), hIcon=ic_launcher0.getIntrinsicHeight();
					// xMargin is the horizontal space left when the cover is scaled to the icon
					// height with its proportions kept. For a 48x48 icon and a 280-high cover:
					// 48/280*200 is about 34, so xMargin is 14 and the cover is drawn from x=7 to
					// x=41.
					final int xMargin=wIcon-(int)( (float)hIcon/hBitmap*hBitmapBase );
					srcRect.set(0,0,hBitmapBase/4,hBitmap/4);
					dstRect.set( xMargin/2,0,wIcon-xMargin/2,hIcon );
					bitmapToDraw=Bitmap.createBitmap(wIcon, hIcon, Bitmap.Config.ARGB_8888);
					final Canvas canvas0=new Canvas(bitmapToDraw);
					canvas0.drawBitmap(bitmap3, srcRect, dstRect, bitmapFilterDither);
					bitmap3.recycle();
					// Caches the rendered icon with the notebook, so later resumes take the
					// readIconBitmapFromFile path.
					notebook.writeIconBitmapToFile(bitmapToDraw);
				}
				final BitmapDrawable drawable=new BitmapDrawable(getResources(), bitmapToDraw);
				getActionBar().setIcon(drawable);
			}catch(Exception | Error e){
				getActionBar().setIcon(ic_launcher0);
				return;
			}
		}
	}

	/**
	 * Called when the activity is first created.
	 */

	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The theme has to be set before setContentView, or the inflated layout would use the
		// default theme.
		useDarkTheme=LectureNotesPrefs.getUseDarkTheme(this);
		if(useDarkTheme) setTheme(R.style.Theme_Holo_Dark_Black);
		try{
			// Dialog size 1 and 2 pick the smaller layouts; every other value uses the standard
			// layout.
			switch(LectureNotesPrefs.getDialogSize(this)){
			case 1:
				setContentView(R.layout.notebookexportgeneral_small1layout);
				break;
			case 2:
				setContentView(R.layout.notebookexportgeneral_small2layout);
				break;
			default:
				setContentView(R.layout.notebookexportgeneral_layout);
				break;
			}
		}catch(InflateException e){
			try{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}catch(Exception | Error f){}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}catch(Exception e){
			try{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}catch(Exception | Error f){}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}catch(Error e){
			try{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}catch(Exception | Error f){}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The same orientation mapping is applied again in onResume, so a preference changed
		// meanwhile is honoured.
		switch(LectureNotesPrefs.getAppDisplayOrientation(this)){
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
		// The notebook to export is taken only from these preferences, not from the intent; the
		// name and path defaults apply when the keys are absent.
		path=getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(PATH, path);
		name=getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(NAME, name);
		initialTitle=getTitle().toString();
		String title=initialTitle;
		// Hiding removes the app name together with its trailing dash. Otherwise the trial suffix
		// is added after the app name wherever it appears.
		if(LectureNotesPrefs.getHideAppName(this)){
			title=title.replace(appNameToHide,"");
		}else{
			title=title.replace(appName,appName+" (Trial Version)");
		}
		// The folder part is left out when the hide-folder preference is on or the path is empty,
		// so the title ends with the quoted "name" or "path/name".
		setTitle(title+getString(R.string.general_leftquote)+
				(LectureNotesPrefs.getHideFolderPath(this)||path.isEmpty()?"":path+File.separator)+name+getString(R.string.general_rightquote));
		// Keeps the display on while the export runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(LectureNotesPrefs.getKeepScreenUnlocked(this)){
			// setShowWhenLocked exists from API 27; older versions get the equivalent window flags
			// instead.
			if(Build.VERSION.SDK_INT>=27) setShowWhenLocked(true); //API 27
			else getWindow().addFlags(
					  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );
		}
	}

	/**
	 * Called when the activity is paused
	 */

	@Override
	public void onPause(){
		super.onPause();
		// Cleanup happens only when the activity is finishing, not on every pause, because the
		// export keeps running in the background otherwise.
		if(isFinishing()){
			if(advancement!=null){
				advancement.cancel();
				advancement=null;
			}
			// Cancels the task and waits up to 200 times 10 ms (two seconds) for doInBackground to
			// clear exportGeneralRunning.
			if(exportGeneral!=null && exportGeneralRunning){
				exportGeneral.cancel(true);
				exportGeneral=null;
				int i=200;
				while(exportGeneralRunning && --i>=0){
					try{
						Thread.sleep(10);
					}catch(InterruptedException e){
						// We don't care if we are interrupted
					}
				}
			}
			// The bitmaps and the JavaScript canvas are released only after the task has stopped,
			// because the task draws into them. If it is still running after the wait, they are
			// kept.
			if(!exportGeneralRunning){
				try{
					if(imageBitmap!=null){
						if(!imageBitmap.isRecycled()) imageBitmap.recycle();
						imageBitmap=null;
					}
				}catch(Exception | Error e){}
				try{
					if(bitmap[0]!=null && !bitmap[0].isRecycled()) bitmap[0].recycle();
					if(bitmap[1]!=null && !bitmap[1].isRecycled()) bitmap[1].recycle();
					bitmap[0]=null;
					bitmap[1]=null;
				}catch(Exception | Error e){}
				try{
					if(customPaper!=null){
						customPaper.destroy(javaScriptCanvasKey);
						customPaper=null;
					}
				}catch(Exception | Error e){}
				// Clearing the notebook also ends the page loop in doInBackground, since its
				// condition checks notebook for null.
				notebook=null;
			}
		}
	}

	/**
	 * Called when configuration changes
	 */

	@Override
	public void onConfigurationChanged(final Configuration config){
		super.onConfigurationChanged(config);
	}

	/**
	 * Called when resumed
	 */

	@Override
	public void onResume(){
		super.onResume();
		switch(LectureNotesPrefs.getAppDisplayOrientation(this)){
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
		// The notebook is reopened on every resume, but the export setup below runs only while
		// advancement is null.
		notebook= new Notebook(this, path, name);
		// A zero paper size is taken to mean the notebook could not be opened, and the activity
		// ends with RESULT_CANCELED.
		if( notebook.getPaperWidth()==0 || notebook.getPaperHeight()==0 ){
			// Problem opening notebook
			Snack.makeText(this, R.string.general_cannot_open_notebook_toast, Snack.Type.Error).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String title=initialTitle;
		if(LectureNotesPrefs.getHideAppName(this)){
			title=title.replace(appNameToHide,"");
		}else{
			title=title.replace(appName,appName+" (Trial Version)");
		}
		setTitle(title+getString(R.string.general_leftquote)+
				(LectureNotesPrefs.getHideFolderPath(this)||path.isEmpty()?"":path+File.separator)+name+getString(R.string.general_rightquote));
		// Called after the notebook is opened, because the icon is read from or rendered for that
		// notebook.
		setAppIcon();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(LectureNotesPrefs.getKeepScreenUnlocked(this)){
			if(Build.VERSION.SDK_INT>=27) setShowWhenLocked(true); //API 27
			else getWindow().addFlags(
					  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );
		}
		exportToGeneralName=LectureNotesPrefs.getAppNameForGeneralExport(this);
		includeIndividualPages=LectureNotesPrefs.getIncludeIndividualPagesIntoGeneralExport(this);
		// Guards the whole setup and the start of the task. After onPostExecute sets advancement
		// back to null, a later resume would set up again.
		if(advancement==null){
			advancement= new Advancement(this);
			// A horizontal bar only when individual pages are written, since only then does the
			// task publish progress; otherwise a spinner is shown.
			advancement.setProgressStyle(
					includeIndividualPages ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER
			);
			advancement.setCancelable(true);
			advancement.setCanceledOnTouchOutside(false);
			// On cancel: stops the task, waits up to two seconds as onPause does, destroys the
			// script canvas and marks the run as cancelled, so that a following dismiss also
			// reports RESULT_CANCELED.
			advancement.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog){
					if(exportGeneral!=null && exportGeneralRunning){
						exportGeneral.cancel(true);
						exportGeneral=null;
						int i=200;
						while(exportGeneralRunning && --i>=0){
							try{
								Thread.sleep(10);
							}catch(InterruptedException e){
								// We don't care if we are interrupted
							}
						}
					}
					try{
						if(customPaper!=null){
							customPaper.destroy(javaScriptCanvasKey);
							customPaper=null;
						}
					}catch(Exception | Error e){}
					cancelWhileExportGeneral=true;
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			// Dismissal after a successful run stores the notebook's path and name under
			// "NotebooksBoard:justClosed" and returns RESULT_OK; after an error or a cancel it
			// returns RESULT_CANCELED.
			advancement.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog){
					try{
						if(customPaper!=null){
							customPaper.destroy(javaScriptCanvasKey);
							customPaper=null;
						}
					}catch(Exception | Error e){}
					if(cancelWhileExportGeneral || errorWhileExportGeneral){ // Error or cancel
						setResult(RESULT_CANCELED);
					}else{ // Succeeded
						// commit writes synchronously, so the value is stored before finish runs.
						getSharedPreferences(TAG,Context.MODE_PRIVATE).edit()
							.putString("NotebooksBoard:justClosed", path.isEmpty() ? name : path + File.separator + name)
							.commit();
						setResult(RESULT_OK);
					}
					finish();
				}
			});
			advancement.setTitle(getString(R.string.general_export_to_general, exportToGeneralName));
			advancement.setMessage(
				includeIndividualPages ?
					R.string.general_writing_png_progress_message
					:
					R.string.general_reading_progress_message
				);
			// With CLEAR mode, drawPaint sets every pixel to transparent, whatever is already
			// there.
			clearColor.setColor(0x00000000);
			clearColor.setStyle(Paint.Style.FILL);
			clearColor.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.CLEAR) );
			numberOfPages=notebook.getNumberOfPages();
			final Set<String> defaultPageSet=new HashSet<String>();
			// The default set holds every page as a decimal string, for example {"1","2","3"} for
			// three pages.
			for(int page=1;page<=numberOfPages;page++) defaultPageSet.add( Integer.toString(page) );
			pageSet=getSharedPreferences(TAG, Context.MODE_PRIVATE).getStringSet(PAGE_SET, defaultPageSet);
			// An empty stored selection would export nothing, so it is replaced by all pages.
			if( (pageSetSize=pageSet.size())==0 ){
				pageSet=defaultPageSet;
				pageSetSize=pageSet.size();
			}
			individualLayers=LectureNotesPrefs.getIndividualLayersIntoGeneralExport(this);
			includeJPEG=LectureNotesPrefs.getIncludeJPEGIntoGeneralExport(this);
			includeKeywords=LectureNotesPrefs.getIncludeKeywordsIntoGeneralExport(this);
			includeIndex=LectureNotesPrefs.getIncludeIndexIntoGeneralExport(this);
			useNotebookNameIndex=LectureNotesPrefs.getUseNotebookNameIndexGeneralExport(this);
			includePDF=LectureNotesPrefs.getIncludePDFIntoGeneralExport(this);
			useNotebookNamePDF=LectureNotesPrefs.getUseNotebookNamePDFGeneralExport(this);
			includeRecordings=LectureNotesPrefs.getIncludeRecordingsIntoGeneralExport(this);
			includeVideos=LectureNotesPrefs.getIncludeVideosIntoGeneralExport(this);
			if(includeIndividualPages){
				// The maximum is the number of selected pages, and the task advances by one per
				// exported page, so the bar fills when every selected entry is an existing page.
				advancement.setMax(pageSetSize);
				advancement.setProgress(0);
			}
			numberOfLayers=notebook.getNumberOfLayers();
			textLayer=notebook.getTextLayer();
			numberOfRecordings=notebook.getNumberOfRecordings();
			numberOfVideos=notebook.getNumberOfVideos();
			paperWidth=notebook.getPaperWidth();
			paperHeight=notebook.getPaperHeight();
			paperRect.set(0, 0, paperWidth, paperHeight);
			includePaperBackground=LectureNotesPrefs.getIncludePaperBackgroundIntoGeneralExport(this);
			if(includePaperBackground){
				paperColor.setColor( notebook.getPaperColor() );
				paperColor.setStyle( Paint.Style.FILL );
			}
			includePaperPattern=LectureNotesPrefs.getIncludePaperPatternIntoGeneralExport(this);
			if(includePaperPattern){
				paperPattern=notebook.getPaperPattern();
				paperScale=notebook.getPaperScale();
				patternColor.setColor( notebook.getPatternColor() );
				patternColor.setStyle(Paint.Style.STROKE);
				patternColor.setStrokeWidth(1);
				patternColor.setStrokeCap(Paint.Cap.ROUND);
				patternColor.setStrokeJoin(Paint.Join.ROUND);
				patternColor.setTextAlign(Paint.Align.LEFT);
				pageFormat=getString(R.string.general_page_number);
				showPageInPattern=LectureNotesPrefs.getShowPageInPattern(this);
			}
			// The notebook's displayed-layer bits map bit 0 to layer 1, bit 1 to layer 2 and bit 2
			// to layer 3. For example, 5 with three layers includes layers 1 and 3 only. The
			// numberOfLayers checks drop bits for layers the notebook lacks.
			if(LectureNotesPrefs.getIncludeVisibleLayersIntoGeneralExport(this)){
				final int visibleLayers=notebook.getDisplayedLayers();
				includeLayer[1]=( visibleLayers & 1 ) != 0;
				includeLayer[2]=numberOfLayers>=2 && ( visibleLayers & 2 ) != 0;
				includeLayer[3]=numberOfLayers==3 && ( visibleLayers & 4 ) != 0;
				includeLayer[0]=notebook.getDisplayTextLayer();
			}else{
				includeLayer[1]=LectureNotesPrefs.getIncludeLayer1IntoGeneralExport(this);
				includeLayer[2]=LectureNotesPrefs.getIncludeLayer2IntoGeneralExport(this);
				includeLayer[3]=LectureNotesPrefs.getIncludeLayer3IntoGeneralExport(this);
				includeLayer[0]=LectureNotesPrefs.getIncludeTextLayerIntoGeneralExport(this);
			}
			notebookPath=notebook.getPath();
			notebookName=notebook.getBaseName();
			notebookCreationDate=notebook.getCreationDate();
			notebookUUID=notebook.getUUID();
			// An out-of-memory failure leaves the bitmap null. doInBackground then skips all
			// rendering and reports an error.
			try{
				bitmap[0]=Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
			}catch(OutOfMemoryError e){
				try{
					Snack.makeText(this, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
				}catch(Exception | Error f){}
			}
			try{
				bitmap[1]=Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
			}catch(OutOfMemoryError e){
				try{
					Snack.makeText(this, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
				}catch(Exception | Error f){}
			}
			if(includePaperPattern){
				// An image pattern is scaled to paper size once here, so each page only copies it.
				// Equal sizes are drawn without filtering.
				if( notebook.getPaperPattern() == Notebook.PaperPattern.Image ){
					try{
						imageBitmap=Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
					}catch(OutOfMemoryError e){
						try{
							Snack.makeText(this, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
						}catch(Exception | Error f){}
					}
					if(imageBitmap!=null){
						final Canvas canvas = new Canvas(imageBitmap);
						final Bitmap paperImageBitmap = notebook.readImageBitmapFromFile();
						if(paperImageBitmap!=null){
							if(imageBitmap.getWidth()==paperImageBitmap.getWidth() && imageBitmap.getHeight()==paperImageBitmap.getHeight()){
								// Source and destination rect are both paperRect, draw without filter
								canvas.drawBitmap(paperImageBitmap, null, paperRect, null);
							}else{
								canvas.drawBitmap(paperImageBitmap, null, paperRect, bitmapFilterDither);
							}
							paperImageBitmap.recycle();
						}else{ // We never used imageBitmap => recycle to save space
							imageBitmap.recycle();
							imageBitmap=null;
						}
					}
				}else if( notebook.getPaperPattern() == Notebook.PaperPattern.Custom ){
					// Without a stored script, customPaper stays null and setUpPage skips the
					// custom pattern.
					final String paperJavaScript=notebook.readCustomPaperJavaScriptFromFile();
					if(paperJavaScript!=null){
						customPaper= new JavaScriptCanvas(this, javaScriptCanvasKey, paperJavaScript);
					}
				}
			}
			// The text views are never attached to a window, so they are given paper-sized layout
			// params and laid out by hand before drawing on the page canvas.
			textView= new TextView(this);
			textView2= new TextView(this);
			final ViewGroup.LayoutParams layoutParams= new ViewGroup.LayoutParams(paperWidth, paperHeight);
			textView.setLayoutParams(layoutParams);
			textView.layout(0, 0, paperWidth, paperHeight);
			final ViewGroup.LayoutParams layoutParams2= new ViewGroup.LayoutParams(paperWidth, paperHeight);
			textView2.setLayoutParams(layoutParams2);
			textView2.layout(0, 0, paperWidth, paperHeight);
			textView.setHorizontallyScrolling(false);
			textView2.setHorizontallyScrolling(false);
			// When true, all text layer settings below come from the notebook; otherwise they come
			// from the app preferences.
			final boolean doesNotebookOverride=notebook.getTextLayerSettings();
			// Font sizes are scaled by the paper height relative to 3528 pixels. With a height of
			// 1764 the ratio is 0.5, so a size of 40 becomes 20 pixels.
			final float heightRatio = (float)paperHeight/3528;
			textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, heightRatio*(doesNotebookOverride?notebook.getTextLayerFontSize():LectureNotesPrefs.getTextLayerFontSize(this)) );
			textView2.setTextSize( TypedValue.COMPLEX_UNIT_PX, heightRatio*(doesNotebookOverride?notebook.getTextLayerFontSize():LectureNotesPrefs.getTextLayerFontSize(this)) );
			// The margins are fractions of the paper size. A left margin of 0.05 on paper 2480
			// pixels wide gives padding of 124 pixels.
			textViewPaddingLeft=(int)(paperWidth*(doesNotebookOverride?notebook.getTextLayerLeftMargin():LectureNotesPrefs.getTextLayerLeftMargin(this)));
			textViewPaddingTop=(int)(paperHeight*(doesNotebookOverride?notebook.getTextLayerTopMargin():LectureNotesPrefs.getTextLayerTopMargin(this)));
			textViewPaddingRight=(int)(paperWidth*(doesNotebookOverride?notebook.getTextLayerRightMargin():LectureNotesPrefs.getTextLayerRightMargin(this)));
			textViewPaddingBottom=(int)(paperHeight*(doesNotebookOverride?notebook.getTextLayerBottomMargin():LectureNotesPrefs.getTextLayerBottomMargin(this)));
			// Only textView gets fixed padding; textView2 is padded again for each text box in
			// doInBackground.
			textView.setPadding(textViewPaddingLeft, textViewPaddingTop, textViewPaddingRight, textViewPaddingBottom);
			textView.setTextColor(doesNotebookOverride?notebook.getTextLayerFontColor():LectureNotesPrefs.getTextLayerFontColor(this));
			textView2.setTextColor(doesNotebookOverride?notebook.getTextLayerFontColor():LectureNotesPrefs.getTextLayerFontColor(this));
			final Typeface typeface;
			// Serif and Monospace map to their typefaces; any other family becomes sans-serif.
			switch(doesNotebookOverride?notebook.getTextLayerFontFamily():LectureNotesPrefs.getTextLayerFontFamily(this)){
			case Serif:
				typeface=Typeface.SERIF;
				break;
			case Monospace:
				typeface=Typeface.MONOSPACE;
				break;
			default:
				typeface=Typeface.SANS_SERIF;
				break;
			}
			int initialStyle=Typeface.NORMAL;
			textViewInitialItalic=false;
			switch(doesNotebookOverride?notebook.getTextLayerFontStyle():LectureNotesPrefs.getTextLayerFontStyle(this)){
			case Bold:
				initialStyle=Typeface.BOLD;
				break;
			case Italic:
				// For sans-serif and monospace, italic is not requested from the typeface. It is
				// recorded in textViewInitialItalic and applied through the character styles when
				// text is drawn.
				if(typeface.equals(Typeface.SANS_SERIF) || typeface.equals(Typeface.MONOSPACE)){
					textViewInitialItalic=true;
				}else{
					initialStyle=Typeface.ITALIC;
				}
				break;
			case BoldItalic:
				// Bold-italic keeps bold in the typeface style and moves only italic into the
				// flag, for the same two families.
				if(typeface.equals(Typeface.SANS_SERIF) || typeface.equals(Typeface.MONOSPACE)){
					textViewInitialItalic=true;
					initialStyle=Typeface.BOLD;
				}else{
					initialStyle=Typeface.BOLD_ITALIC;
				}
				break;
			default:
				break;
			}
			textView.setTypeface(Typeface.create(typeface, initialStyle));
			textView2.setTypeface(Typeface.create(typeface, initialStyle));
			// The dialog is shown before the task starts, so that progress and the cancel listener
			// are in place from the first page.
			advancement.show();
			exportGeneral=new ExportGeneral();
			exportGeneral.execute();
		}
	}

	/**
	 * Get filename of general log file
	 */

	public static String getLogFilename(){
		// Gives other code the name of the empty log file that a successful export creates in the
		// notebook folder.
		return generalLogFilename;
	}

	/**
	 * Exporting in background
	 */

	private class ExportGeneral extends AsyncTask<Integer,Integer,Boolean>{

		/**
		 * Set up page background and pattern on given canvas
		 */

		private void setUpPage(Canvas canvas, int page, final float aspectRatio){
			// Draw paper background
			if(includePaperBackground) canvas.drawPaint(paperColor);
			else canvas.drawPaint(clearColor);
			// Draw paper pattern
			if(includePaperPattern){
				// Ruled and checkered share the horizontal lines and the page number; only
				// checkered adds vertical lines.
				if( paperPattern == Notebook.PaperPattern.Ruled || paperPattern == Notebook.PaperPattern.Checkered ){
					// The line spacing has a fixed part and a part scaled by paperScale. For width
					// 2480 and scale 1: 2480/150 + 2480/25 = 16.5 + 99.2, about 115.7 pixels.
					float wStep=paperWidth/150F+(float)(paperWidth)/25F*paperScale;
					final String text=String.format(Locale.ENGLISH,pageFormat,page);
					// The page number text size is 1/50 of the width, for example 49.6 pixels on
					// 2480-pixel-wide paper.
					patternColor.setTextSize((float)(paperWidth)/50F);
					final Paint.FontMetrics fontMetrics= patternColor.getFontMetrics();
					final float textWidth=patternColor.measureText(text);
					// The margin is 2% of the shorter side: the width when the paper is taller
					// than wide, otherwise the height. For a 2480-wide portrait page it is 49.6
					// pixels.
					final float margin=(aspectRatio<1F ? paperWidth : paperHeight)*0.02F;
					// The number area runs from the margin to 10% past the text width, so lines
					// stop a little after the number.
					final float xLeftPageNumberEnd=margin+1.1F*textWidth;
					// Ascent is negative, descent is positive
					final float yTopPageNumberEnd=margin+fontMetrics.descent-fontMetrics.ascent;
					// The bottom number band ends at paperHeight minus margin plus descent and
					// starts one ascent above that.
					final float yBottomPageNumberStart=paperHeight-margin+fontMetrics.ascent;
					final float yBottomPageNumberEnd=paperHeight-margin+fontMetrics.descent;
					float yOffsetToPreserve00;
					float xOffsetToPreserve00;
					// Draw horizontal lines
					for(yOffsetToPreserve00=wStep/2F; yOffsetToPreserve00<paperHeight; yOffsetToPreserve00+=wStep){
						// Horizontal lines that cross a number band are split into a short piece
						// before the margin and the rest after the number, leaving its area empty.
						if( showPageInPattern && ( (yOffsetToPreserve00>=margin && yOffsetToPreserve00<=yTopPageNumberEnd) || (yOffsetToPreserve00>=yBottomPageNumberStart && yOffsetToPreserve00<=yBottomPageNumberEnd) ) ){
							canvas.drawLine(1F, yOffsetToPreserve00, margin, yOffsetToPreserve00, patternColor);
							canvas.drawLine(xLeftPageNumberEnd, yOffsetToPreserve00, paperWidth-1, yOffsetToPreserve00, patternColor);
						}else{
							canvas.drawLine(1F, yOffsetToPreserve00, paperWidth-1, yOffsetToPreserve00, patternColor);
						}
					}
					// Draw vertical lines
					if(paperPattern == Notebook.PaperPattern.Checkered) for(xOffsetToPreserve00=wStep/2F; xOffsetToPreserve00<paperWidth; xOffsetToPreserve00+=wStep){
						if( showPageInPattern && xOffsetToPreserve00>=margin && xOffsetToPreserve00<=xLeftPageNumberEnd ){
							canvas.drawLine(xOffsetToPreserve00, 1F, xOffsetToPreserve00, margin, patternColor);
							canvas.drawLine(xOffsetToPreserve00, yTopPageNumberEnd, xOffsetToPreserve00, yBottomPageNumberStart, patternColor);
							canvas.drawLine(xOffsetToPreserve00, yBottomPageNumberEnd, xOffsetToPreserve00, paperHeight-1, patternColor);
						}else{
							canvas.drawLine(xOffsetToPreserve00, 1F, xOffsetToPreserve00, paperHeight-1, patternColor);
						}
					}
					// Draw page number
					if(showPageInPattern){
						// The paint is switched to fill only while the text is drawn, then set
						// back to stroke for later lines.
						patternColor.setStyle(Paint.Style.FILL);
						// Draw page number over empty space
						canvas.drawText(text, margin+(0.05F)*(textWidth), margin - fontMetrics.ascent - (fontMetrics.descent - fontMetrics.ascent) * 0.1F , patternColor);
						canvas.drawText(text, margin+(0.05F)*(textWidth), paperHeight - margin - (fontMetrics.descent - fontMetrics.ascent) * 0.1F , patternColor);
						patternColor.setStyle(Paint.Style.STROKE);
					}
				}else if( paperPattern == Notebook.PaperPattern.Image ){
					if(imageBitmap!=null){
						// The stored image already has paper size, so it is copied unfiltered over
						// the whole page.
						canvas.drawBitmap(imageBitmap, null, paperRect, null);
					}
				}else if( paperPattern == Notebook.PaperPattern.Custom ){
					// Call canvas JavaScript
					if( customPaper!=null && !customPaper.isAborted(javaScriptCanvasKey) && !customPaper.isDrawEvent(javaScriptCanvasKey) ){
						int t=0;
						// Waits in 20 ms steps for the script to start. After more than 100 steps
						// (about two seconds) drawing is aborted, which ends the loop and skips
						// this page's pattern.
						while( !customPaper.hasScriptStarted(javaScriptCanvasKey) && !customPaper.isAborted(javaScriptCanvasKey) ){
							try{
								Thread.sleep(20);
							}catch(InterruptedException e){}
							if(++t>100){
								customPaper.abortDrawing(javaScriptCanvasKey);
							}
						}
						if( customPaper.hasScriptStarted(javaScriptCanvasKey) && !customPaper.isAborted(javaScriptCanvasKey) && !customPaper.isDrawEvent(javaScriptCanvasKey) ){
							// drawEvent marks a draw as pending, and the canvas is clipped one
							// pixel inside the edges before the script is given it.
							customPaper.drawEvent(javaScriptCanvasKey);
							canvas.clipRect(1, 1, paperWidth-1, paperHeight-1);
							// The script receives the page count, the page number, the page's
							// creation date, UUID and keywords, the paper rectangle and scale, and
							// the notebook-level values.
							customPaper.setUpAsPaperPattern(javaScriptCanvasKey, canvas, numberOfPages, page, notebook.getCreationDate(page), notebook.getUUID(page), 0, 0, paperWidth, paperHeight, paperScale, notebookPath, notebookName, notebookCreationDate, notebookUUID, notebook.readKeywordsFromFileNoSnack(page), 2, patternColor);
							// It takes some time to launch script
							try{
								Thread.sleep(20);
							}catch(InterruptedException e){}
							t=0;
							// Waits in 20 ms steps while the draw is pending. After more than 100
							// steps (about two seconds) it aborts and raises the JavaScript error
							// flag, which gets its own message later but does not stop the export.
							while( !customPaper.isAborted(javaScriptCanvasKey) && customPaper.isDrawEvent(javaScriptCanvasKey) ){
								try{
									Thread.sleep(20);
								}catch(InterruptedException e){}
								if(++t>100){
									customPaper.abortDrawing(javaScriptCanvasKey);
									javaScriptErrorWhileExportGeneral=true;
								}
							}
						}
					}
				}
			}
		}

		@Override
		public Boolean doInBackground(Integer... params){
			// Marks the task as running before any work, so that onPause and the cancel listener
			// know to wait for it.
			exportGeneralRunning=true;
			errorWhileExportGeneral=false;
			// Both bitmaps must have been created in onResume; if either is missing, nothing is
			// written and an error is reported.
			if(bitmap[0]!=null && bitmap[1]!=null){
				try{
					if(includeIndividualPages){
						int progress=1;
						// Passed to setUpPage, where it chooses which side sets the margin.
						final float aspectRatio=(float)paperWidth/paperHeight;
						// Export individual pages and layers
						for(int page=1;page<=numberOfPages && !isCancelled() && !errorWhileExportGeneral && notebook!=null;++page){
							// Pages outside the selection are skipped without touching the
							// progress counter.
							if( !pageSet.contains( Integer.toString( page ))) continue;
							// Individual-layer mode writes one image for each included drawing
							// layer and one for the text layer. Each image has its own background
							// and pattern under it.
							if(individualLayers){
								// Export individual layers for this page
								Canvas canvas;
								File file=null;
								FileOutputStream fos=null;
								for(int i=1;i<=numberOfLayers;++i){
									if(!includeLayer[i]) continue;
									// A fresh canvas and setUpPage clear bitmap[0] for each layer,
									// so layers do not pile up on each other.
									canvas=new Canvas(bitmap[0]);
									setUpPage(canvas, page, aspectRatio);
									// Add layer to this page
									notebook.readBitmapFromFile(bitmap[1], page, i, true);
									// Source and destination rect are both paperRect, draw without filter
									canvas.drawBitmap(bitmap[1], null, paperRect, null);
									// Layer 1 gets the plain page filename; other layers get "_"
									// plus their number, for example "general3_2.png".
									if(i==1) file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalFilenameEnd);
									else{
										final String layerString=Integer.toString(i);
										file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalFilenameLayer+layerString+generalFilenameEnd);
									}
									if(file!=null){
										fos=new FileOutputStream(file);
										// Save with maximum quality
										errorWhileExportGeneral |= ! bitmap[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
										fos.flush();
										fos.close();
									}else errorWhileExportGeneral=true;
									if(includeJPEG){
										if(i==1) file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalJPEGFilenameEnd);
										else{
											final String layerString=Integer.toString(i);
											file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalFilenameLayer+layerString+generalJPEGFilenameEnd);
										}
										if(file!=null){
											fos=new FileOutputStream(file);
											// Save with maximum quality
											errorWhileExportGeneral |= ! bitmap[0].compress(Bitmap.CompressFormat.JPEG, 100, fos);
											fos.flush();
											fos.close();
										}else errorWhileExportGeneral=true;
									}
								}
								// Export text from text layer
								if(includeLayer[0]){
									canvas=new Canvas(bitmap[0]);
									setUpPage(canvas, page, aspectRatio);
									String textString=notebook.readTextFromFileNoSnack( page );
									// A missing or empty main text is skipped, but the numbered
									// boxes are still read.
									if(textString!=null && !textString.isEmpty()){
										final List<CompactCharacterStyle> ccsList=notebook.readStyleFromFileNoSnack( page );
										final Editable editable=CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(textString), textViewInitialItalic, ccsList, true);
										// Links are marked only in non-empty text, using the link
										// pattern and filters from TextEditor.
										if(editable.length()>0) Linkify.addLinks(editable, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
										canvas.save();
										try{
											// Text that fails to lay out or draw is dropped and
											// the page is still written; save and restore keep the
											// canvas state unchanged for the next draw.
											textView.setText(editable, TextView.BufferType.SPANNABLE);
											textView.draw(canvas);
										}catch(Exception | Error e){ // Ignore text that cannot be drawn
										}
										canvas.restore();
									}
									// Reads numbered text boxes 1, 2, 3 and so on until the first
									// null; empty boxes are skipped without ending the loop.
									for(int i=1;i>0;++i){
										textString=notebook.readTextFromFileNoSnack( page, i );
										if(textString==null) break;
										if(textString.isEmpty()) continue;
										final List<CompactCharacterStyle> ccsList=notebook.readStyleFromFileNoSnack( page, i );
										final Editable editable=CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(textString), textViewInitialItalic, ccsList, true);
										if(editable.length()>0) Linkify.addLinks(editable, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
										// A box holds left, top, right and bottom padding as
										// fractions of the paper. Box {0.1,0.2,0.5,0.6} on
										// 2000x3000 paper gives padding 200, 600, 1000 and 1800.
										final float[] box=notebook.readBoxFromFileNoSnack( page, i );
										if(box!=null){
											textView2.setPadding( (int)(paperWidth*box[0]), (int)(paperHeight*box[1]), (int)(paperWidth*box[2]), (int)(paperHeight*box[3]) );
										}else{
											// Boxes without stored bounds use the text layer's
											// standard margins.
											textView2.setPadding( textViewPaddingLeft, textViewPaddingTop, textViewPaddingRight, textViewPaddingBottom );
										}
										canvas.save();
										try{
											textView2.setText(editable, TextView.BufferType.SPANNABLE);
											textView2.draw(canvas);
										}catch(Exception | Error e){ // Ignore text that cannot be drawn
										}
										canvas.restore();
									}
									// The text layer file takes the "_text" suffix, for example
									// "general3_text.png".
									file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalFilenameTextLayer+generalFilenameEnd);
									if(file!=null){
										fos=new FileOutputStream(file);
										// Save with maximum quality
										errorWhileExportGeneral |= ! bitmap[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
										fos.flush();
										fos.close();
									}else errorWhileExportGeneral=true;
									if(includeJPEG){
										file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalFilenameTextLayer+generalJPEGFilenameEnd);
										if(file!=null){
											fos=new FileOutputStream(file);
											// Save with maximum quality
											errorWhileExportGeneral |= ! bitmap[0].compress(Bitmap.CompressFormat.JPEG, 100, fos);
											fos.flush();
											fos.close();
										}else errorWhileExportGeneral=true;
									}
								}
							}else{
								// Composite mode draws the background once and then stacks every
								// included layer, plus the text, into one page image.
								final Canvas canvas=new Canvas(bitmap[0]);
								setUpPage(canvas, page, aspectRatio);
								// Add layers to this page, the text layer below the layer at its position or above all layers
								for(int i=1;i<=numberOfLayers+1;++i){
									// The text and its numbered boxes are drawn just before the
									// drawing layer at the text layer's position, using the same
									// steps as in individual-layer mode.
									if(includeLayer[0] && textLayer==i){
										final String textString=notebook.readTextFromFileNoSnack( page );
										if(textString!=null && !textString.isEmpty()){
											final List<CompactCharacterStyle> ccsList=notebook.readStyleFromFileNoSnack( page );
											final Editable editable=CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(textString), textViewInitialItalic, ccsList, true);
											if(editable.length()>0) Linkify.addLinks(editable, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
											canvas.save();
											try{
												textView.setText(editable, TextView.BufferType.SPANNABLE);
												textView.draw(canvas);
											}catch(Exception | Error e){ // Ignore text that cannot be drawn
											}
											canvas.restore();
										}
										for(int j=1;j>0;++j){
											final String textString2=notebook.readTextFromFileNoSnack( page, j );
											if(textString2==null) break;
											if(textString2.isEmpty()) continue;
											final List<CompactCharacterStyle> ccsList2=notebook.readStyleFromFileNoSnack( page, j );
											final Editable editable2=CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(textString2), textViewInitialItalic, ccsList2, true);
											if(editable2.length()>0) Linkify.addLinks(editable2, TextEditor.linkifyLinkPattern, "", TextEditor.linkifyMatchFilter, TextEditor.linkifyTransformFilter);
											final float[] box=notebook.readBoxFromFileNoSnack( page, j );
											if(box!=null){
												textView2.setPadding( (int)(paperWidth*box[0]), (int)(paperHeight*box[1]), (int)(paperWidth*box[2]), (int)(paperHeight*box[3]) );
											}else{
												textView2.setPadding( textViewPaddingLeft, textViewPaddingTop, textViewPaddingRight, textViewPaddingBottom );
											}
											canvas.save();
											try{
												textView2.setText(editable2, TextView.BufferType.SPANNABLE);
												textView2.draw(canvas);
											}catch(Exception | Error e){ // Ignore text that cannot be drawn
											}
											canvas.restore();
										}
									}
									// The extra pass has no drawing layer, so layers are read only
									// up to numberOfLayers.
									if(i<=numberOfLayers && includeLayer[i]){
										// Each layer is read into the scratch bitmap and then
										// drawn over the page, which keeps layer transparency.
										notebook.readBitmapFromFile(bitmap[1], page, i, true);
										// Source and destination rect are both paperRect, draw without filter
										canvas.drawBitmap(bitmap[1], null, paperRect, null);
									}
								}
								// Export page
								final File file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalFilenameEnd);
								if(file!=null){
									final FileOutputStream fos=new FileOutputStream(file);
									// Save with maximum quality
									errorWhileExportGeneral |= ! bitmap[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
									fos.flush();
									fos.close();
								}else errorWhileExportGeneral=true;
								if(includeJPEG){
									final File file2=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalJPEGFilenameEnd);
									if(file2!=null){
										final FileOutputStream fos2=new FileOutputStream(file2);
										// Save with maximum quality
										errorWhileExportGeneral |= ! bitmap[0].compress(Bitmap.CompressFormat.JPEG, 100, fos2);
										fos2.flush();
										fos2.close();
									}else errorWhileExportGeneral=true;
								}
							}
							// Progress counts exported pages from 1 upward, matching the dialog
							// maximum of selected pages.
							publishProgress(progress++);
						}
					}
					// The index is written whether or not individual pages are exported; it holds
					// the HTML built by NotebookIndex.
					if(!isCancelled() && includeIndex){
						final NotebookIndex notebookIndex= new NotebookIndex(NotebookExportGeneralActivity.this, path, name, false);
						final File indexFile=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, useNotebookNameIndex ? name+generalIndexFilenameEnd : generalIndexFilename);
						if(indexFile!=null){
							final FileWriter indexWriter= new FileWriter(indexFile);
							indexWriter.write(notebookIndex.getFullHTMLString());
							indexWriter.close();
						}else errorWhileExportGeneral=true;
					}
					// A cancel returns false without raising the error flag.
					if(isCancelled()){
						exportGeneralRunning=false;
						return false;
					}
					// advancement.sleep is only called for an error-free run while the dialog
					// still exists.
					if(!errorWhileExportGeneral && advancement!=null) advancement.sleep();
					exportGeneralRunning=false;
					return true;
				}catch(IOException e){
					errorWhileExportGeneral=true;
				}catch(Exception | Error e){
					errorWhileExportGeneral=true;
				}
			}else errorWhileExportGeneral=true;
			// Reached when a bitmap was missing or an exception was caught; the running flag is
			// still cleared, so waiters stop polling.
			exportGeneralRunning=false;
			return false;
		}

		@Override
		public void onProgressUpdate(Integer... values){
			// Runs on the UI thread and moves the bar to the number of pages exported so far.
			if(advancement!=null) advancement.setProgress(values[0]);
		}

		@Override
		public void onPostExecute(Boolean result){
			// A write error takes precedence over the script timeout message; only one message is
			// shown.
			if(errorWhileExportGeneral || javaScriptErrorWhileExportGeneral){
				if(errorWhileExportGeneral){
					Snack.makeText(NotebookExportGeneralActivity.this, R.string.general_cannot_write_toast, Snack.Type.Error).show();
				}else if(javaScriptErrorWhileExportGeneral){
					Snack.makeText(NotebookExportGeneralActivity.this, R.string.general_custom_paper_too_long_toast, Snack.Type.Error).show();
				}
			}
			if(advancement!=null){
				// On success, dismiss triggers the dismiss listener and RESULT_OK. Otherwise
				// cancel triggers the cancel listener, which also sets the cancelled flag, so the
				// dismiss that follows returns RESULT_CANCELED.
				if(result){
					advancement.dismiss();
				}else{
					advancement.cancel();
				}
				advancement=null;
			}
			// Sharing happens only without a write error; a script timeout alone still lets the
			// files be sent.
			if(!errorWhileExportGeneral){
				final File logFile = ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalLogFilename); // Create the log file
				if(logFile!=null) createEmptyFile(logFile);
				final Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE); // Prepare intent to send multiple files (all types allowed)
				sendIntent.setType("*/*");
				// The preference holds a flattened component name. Sharing goes ahead only if one
				// of the apps that accept the intent matches it exactly.
				final String forGeneralExport = LectureNotesPrefs.getAppForGeneralExport(NotebookExportGeneralActivity.this);
				boolean hasGeneralExportApp=false;
				for( ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(sendIntent,0) ){
					final ActivityInfo activityInfo = resolveInfo.activityInfo;
					final ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
					if( componentName.flattenToString().equals(forGeneralExport) ){
						// Setting the component sends the intent straight to that app, with no
						// chooser.
						sendIntent.setComponent(componentName);
						hasGeneralExportApp=true;
						break;
					}
				}
				if(hasGeneralExportApp){
					// The notebook name is passed as the title of the shared bundle.
					sendIntent.putExtra(Intent.EXTRA_TITLE, name);
					final ArrayList<Uri> imageUris = new ArrayList<Uri>();
					// Page files are listed with the same naming rules used when writing them.
					// Each is added only if it exists, so files that failed to be written are left
					// out.
					if(includeIndividualPages){
						for(int page=1; page<=numberOfPages; ++page){
							if( !pageSet.contains( Integer.toString( page ))) continue;
							int i;
							File file;
							if(individualLayers){
								for(i=1;i<=numberOfLayers;++i){
									if(!includeLayer[i]) continue;
									if(i==1) file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalFilenameEnd);
									else{
										final String layerString=Integer.toString(i);
										file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalFilenameLayer+layerString+generalFilenameEnd);
									}
									if(file!=null && file.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, file) : Uri.fromFile(file) );
									if(includeJPEG){
										if(i==1) file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalJPEGFilenameEnd);
										else{
											final String layerString=Integer.toString(i);
											file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalFilenameLayer+layerString+generalJPEGFilenameEnd);
										}
										if(file!=null && file.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, file) : Uri.fromFile(file) );
									}
								}
								if(includeLayer[0]){
									file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalFilenameTextLayer+generalFilenameEnd);
									if(file!=null && file.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, file) : Uri.fromFile(file) );
									if(includeJPEG){
										file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalFilenameTextLayer+generalJPEGFilenameEnd);
										if(file!=null && file.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, file) : Uri.fromFile(file) );
									}
								}
							}else{
								file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalFilenameEnd);
								if(file!=null && file.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, file) : Uri.fromFile(file) );
								if(includeJPEG){
									file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, generalFilenameBeginning+page+generalJPEGFilenameEnd);
									if(file!=null && file.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, file) : Uri.fromFile(file) );
								}
							}
							// The page's text source file and its numbered text box files are
							// added in either mode, as long as the text layer is included.
							if(includeLayer[0]){
								file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, Notebook.getTextFilename(page));
								if(file!=null && file.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, file) : Uri.fromFile(file) );
								// Numbered text files are added until the first missing one;
								// setting i to -1 makes the next ++i give 0, which ends the loop.
								for(i=1;i>0;++i){
									file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, Notebook.getTextFilename(page, i));
									if(file!=null && file.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, file) : Uri.fromFile(file) );
									else i=-1;
								}
							}
							// The keyword files are not written here; each page's existing file is
							// only attached when keywords are included.
							if(includeKeywords){
								file=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, Notebook.getKeywordsFilename(page));
								if(file!=null && file.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, file) : Uri.fromFile(file) );
							}
						}
					}
					if(includeIndex){
						final File indexFile=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, useNotebookNameIndex ? name+generalIndexFilenameEnd : generalIndexFilename);
						if(indexFile!=null && indexFile.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, indexFile) : Uri.fromFile(indexFile) );
					}
					// No PDF is created here; it is added only if one with the expected name, the
					// notebook name or "general.pdf", already exists.
					if(includePDF){
						final File pdfFile=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, useNotebookNamePDF ? name+".pdf" : "general.pdf");
						if(pdfFile!=null && pdfFile.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, pdfFile) : Uri.fromFile(pdfFile) );
					}
					if(includeRecordings){
						// Recordings are numbered from 1 to the count read in onResume; a missing
						// file is skipped.
						for(int i=1;i<=numberOfRecordings;++i){
							final File recordingFile=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, Notebook.getRecordingAudioFilename(i));
							if(recordingFile!=null && recordingFile.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, recordingFile) : Uri.fromFile(recordingFile) );
						}
					}
					if(includeVideos){
						// Each video can contribute three files: video, audio and container, each
						// added only if it exists.
						for(int i=1;i<=numberOfVideos;++i){
							final File videoVideoFile=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, Notebook.getVideoVideoFilename(i));
							if(videoVideoFile!=null && videoVideoFile.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, videoVideoFile) : Uri.fromFile(videoVideoFile) );
							final File videoAudioFile=ExternalStorage.getFile(NotebookExportGeneralActivity.this, path, name, Notebook.getVideoAudioFilename(i));
							if(videoAudioFile!=null && videoAudioFile.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, videoAudioFile) : Uri.fromFile(videoAudioFile) );
							final File videoContainerFile= ExternalStorage.getFile( NotebookExportGeneralActivity.this, path, name, Notebook.getVideoContainerFilename(i) );
							if(videoContainerFile!=null && videoContainerFile.exists()) imageUris.add( exportViaFileProvider ? FileProvider.getUriForFile(NotebookExportGeneralActivity.this, videoContainerFile) : Uri.fromFile(videoContainerFile) );
						}
					}
					// All collected URIs go in the EXTRA_STREAM list, which may be empty if no
					// files exist.
					sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
					try{
						// If the target app cannot be started, for any exception or error, the
						// same not-found message names the configured app.
						startActivity(sendIntent); // Send notebook
					}catch(ActivityNotFoundException e){
						Snack.makeText(NotebookExportGeneralActivity.this, getString(R.string.notebookexportgeneral_general_not_found_toast, exportToGeneralName), Snack.Type.Error).show();
					}catch(Exception f){
						Snack.makeText(NotebookExportGeneralActivity.this, getString(R.string.notebookexportgeneral_general_not_found_toast, exportToGeneralName), Snack.Type.Error).show();
					}catch(Error f){
						Snack.makeText(NotebookExportGeneralActivity.this, getString(R.string.notebookexportgeneral_general_not_found_toast, exportToGeneralName), Snack.Type.Error).show();
					}
				}else{
					// Shown when no app that accepts the intent matches the component stored in
					// preferences.
					Snack.makeText(NotebookExportGeneralActivity.this, getString(R.string.notebookexportgeneral_general_not_found_toast, exportToGeneralName), Snack.Type.Error).show();
				}
			}
		}
	}
}
