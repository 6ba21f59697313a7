/*
 * Exports one notebook's selected pages as PNG images and shares them, with optional index, text,
 * keyword, PDF, recording and video files, in one ACTION_SEND_MULTIPLE intent aimed at the app
 * whose package is PACKAGE_ONENOTE. onCreate inflates the layout, reads path and name from shared
 * preferences and sets the title. onResume opens the Notebook, reads the export options, allocates
 * two paper-sized bitmaps and two offscreen text views, shows the Advancement dialog and starts an
 * ExportOneNote task. That task renders pages on a background thread and writes the files, then
 * onPostExecute gathers the files that exist as URIs and starts the share intent. The running,
 * cancel and error flags are shared between that thread and the UI callbacks, and onPause and the
 * cancel listener wait for the running flag to clear before freeing bitmaps.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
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

public class NotebookExportOneNoteActivity extends Activity{
	/**
	 * Shared-preference keys read in onCreate and onResume to find the notebook and the chosen
	 * pages; the three keys share one preferences file, the one named by appName.
	 */
	public static final String PATH="NotebookExportOneNote:path";
	public static final String NAME="NotebookExportOneNote:name";
	public static final String PAGE_SET="NotebookExportOneNote:pageSet";
	private static final String TAG="LectureNotes";
	private static final String appName="LectureNotes";
	/**
	 * Text removed from the activity title when the hide-app-name preference is on.
	 */
	private static final String appNameToHide="LectureNotes — ";
	/**
	 * Passed unchanged to every JavaScriptCanvas call made here.
	 */
	private static final long javaScriptCanvasKey=2158568775196072367L;
	private static final boolean log=BuildConfig.DEBUG&false;
	/**
	 * Title as inflated, kept so onResume rebuilds the title from it instead of appending the
	 * quoted notebook name a second time.
	 */
	private String initialTitle=null;
	private boolean useDarkTheme=false;
	private String  path="";
	private String  name="Notebook";
	/**
	 * Non-null while the progress dialog exists; onResume returns early when it is set, so one
	 * dialog starts one export.
	 */
	private Advancement advancement=null;
	private ExportOneNote exportOneNote=null;
	/**
	 * Set by the background thread on entry and cleared on each exit path; onPause and the cancel
	 * listener poll it before freeing the shared bitmaps.
	 */
	private boolean exportOneNoteRunning=false;
	/**
	 * Set by the cancel listener; the dismiss listener reads it to choose between RESULT_OK and
	 * RESULT_CANCELED.
	 */
	private boolean cancelWhileExportOneNote=false;
	private boolean errorWhileExportOneNote=false;
	/**
	 * Set when a custom paper script keeps drawing past its timeout; shown only when no write
	 * error occurred.
	 */
	private boolean javaScriptErrorWhileExportOneNote=false;
	private Notebook notebook=null;
	private int numberOfPages=0;
	private int numberOfLayers=0;
	private int textLayer=0;
	private int numberOfRecordings=0;
	private int numberOfVideos=0;
	/**
	 * Page numbers as decimal strings starting at "1"; pages not in the set are skipped and not
	 * counted for progress.
	 */
	private Set<String> pageSet=null;
	private int pageSetSize=0;
	private boolean includeIndividualPages=true;
	private boolean individualLayers=false;
	private boolean includeKeywords=false;
	private boolean includeIndex=false;
	private boolean includePDF=false;
	private boolean includeRecordings=false;
	private boolean includeVideos=false;
	private int paperWidth=0;
	private int paperHeight=0;
	/**
	 * Full-paper rectangle used as the destination for every layer and image drawn into the page
	 * bitmap.
	 */
	private final Rect paperRect=new Rect();
	private boolean includePaperBackground=false;
	/**
	 * Configured in onResume with the CLEAR transfer mode, so drawing it wipes the reused page
	 * bitmap to transparent when no paper background is wanted.
	 */
	private final Paint clearColor=new Paint();
	private final Paint paperColor=new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean includePaperPattern=false;
	private Notebook.PaperPattern paperPattern=Notebook.PaperPattern.Plain;
	private float paperScale=1.0F;
	private final Paint patternColor=new Paint(Paint.ANTI_ALIAS_FLAG);
	private String pageFormat=null;
	private boolean showPageInPattern=true;
	/**
	 * Output names are built from these parts: page 3 becomes onenote3.png, its layer 2
	 * onenote3_2.png and its text layer onenote3_text.png.
	 */
	private static final String oneNoteFilenameBeginning="onenote";
	private static final String oneNoteFilenameEnd=".png";
	private static final String oneNoteFilenameLayer="_";
	private static final String oneNoteFilenameTextLayer="_text";
	private static final String oneNoteIndexFilename=oneNoteFilenameBeginning+".html";
	private static final String oneNoteLogFilename=oneNoteFilenameBeginning+".log";
	/**
	 * From Android N on, attachments are content URIs from FileProvider; before that plain file
	 * URIs are used.
	 */
	private static final boolean exportViaFileProvider=(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N);
	private static final String PACKAGE_ONENOTE="com.microsoft.office.onenote";
	/**
	 * Index 0 is the text layer and indexes 1 to 3 are drawing layers; filled from preferences or
	 * visible layers in onResume.
	 */
	private final boolean[] includeLayer=new boolean[]{true,true,true,true};
	private String notebookPath=null;
	private String notebookName=null;
	private long notebookCreationDate=0L;
	private UUID notebookUUID=null;
	/**
	 * Image paper pattern scaled to paper size once in onResume, so setUpPage can copy it unscaled
	 * for each page.
	 */
	private Bitmap imageBitmap=null;
	/**
	 * textView draws a page's main text with the global margins; textView2 draws each additional
	 * text box with its own padding.
	 */
	private TextView textView=null;
	private TextView textView2=null;
	private int textViewPaddingLeft=0;
	private int textViewPaddingTop=0;
	private int textViewPaddingRight=0;
	private int textViewPaddingBottom=0;
	/**
	 * True when italics must come from the styled text because sans serif or monospace is used
	 * with an italic style.
	 */
	private boolean textViewInitialItalic=false;
	private JavaScriptCanvas customPaper=null;
	/**
	 * Index 0 holds the page being composed and written; index 1 is scratch space that each
	 * drawing layer is read into before being drawn onto index 0.
	 */
	private final Bitmap[] bitmap=new Bitmap[]{null,null};
	/**
	 * Filtering and dithering smooth bitmaps drawn at a different size from their source.
	 */
	private final Paint bitmapFilterDither=new Paint(Paint.DITHER_FLAG|Paint.FILTER_BITMAP_FLAG);

	/**
	 * Lists the activities that accept ACTION_SEND_MULTIPLE for any MIME type and returns true
	 * when one belongs to PACKAGE_ONENOTE, the same test onPostExecute uses to pick its target.
	 */
	public static boolean isAvailable(Context context){
		final Intent shareIntent=new Intent(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.setType("*/*");
		final List<ResolveInfo> resolveInfo=context.getPackageManager().queryIntentActivities(shareIntent,0);
		for(ResolveInfo ri:resolveInfo)
			if(ri.activityInfo.packageName.equals(PACKAGE_ONENOTE))
				return true;
		return false;}

	/**
	 * Opening a FileWriter and closing it at once leaves a zero-length file, creating or
	 * truncating it; any failure shows an error snack and does not propagate.
	 */
	private void createEmptyFile(File file){
		try{
			FileWriter writer=new FileWriter(file);
			writer.close();}
		catch(IOException ioe){
			Snack.makeText(this,getString(R.string.general_cannot_write_file_toast,file.getName()),Snack.Type.Error).show();}
		catch(Exception|Error e){
			Snack.makeText(this,getString(R.string.general_cannot_write_file_toast,file.getName()),Snack.Type.Error).show();}}

	/**
	 * Sets the action bar icon to the notebook's cover, only from Ice Cream Sandwich on. A cached
	 * icon from the notebook is used when present; otherwise the cover is rendered, shrunk, cached
	 * with writeIconBitmapToFile and shown. Any exception or error falls back to the default
	 * launcher drawable.
	 */
	private void setAppIcon(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{final Drawable appIcon0=LectureNotes.getDrawable(this,R.mipmap.ic_launcher0);
			Bitmap appIconBitmap=null;
			try{
				appIconBitmap=notebook.readIconBitmapFromFile();
				if(appIconBitmap==null){
					final boolean useElaborateIcons=LectureNotesPrefs.getUseElaborateIcons(this);
					View view;
					final int width=200;
					int height;
					// Elaborate icons render a 200 by 200 cover; plain covers are 200 by 280, a
					// taller portrait shape.
					if(useElaborateIcons){
						final BitmapCoverWithNameView bitmapCoverWithNameView=new BitmapCoverWithNameView(this,1.0F,0.0F);
						height=200;
						view=bitmapCoverWithNameView;
						bitmapCoverWithNameView.setNotebook(notebook);
						bitmapCoverWithNameView.doNotDrawBackground();}
					else{
						final NotebookCoverView notebookCoverView=new NotebookCoverView(this);
						height=280;
						view=notebookCoverView;
						notebookCoverView.setNotebook(notebook);
						notebookCoverView.doNotDrawBackground();
						notebookCoverView.doNotDrawNumberOfPages();
						notebookCoverView.setTextSize(1.0F);}
					// The view is never attached to a window, so it is given layout params and
					// laid out by hand; without the layout call it would have zero size when
					// drawn.
					view.setLayoutParams(new ViewGroup.LayoutParams(width,height));
					view.layout(0,0,width,height);
					Bitmap bitmap,resampledBitmap;
					Canvas canvas;
					Rect rect0,rect1;
					bitmap=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
					canvas=new Canvas(bitmap);
					view.draw(canvas);
					if(useElaborateIcons){
						final BitmapCoverWithNameView bitmapCoverWithNameView=(BitmapCoverWithNameView)view;
						bitmapCoverWithNameView.destroy();}
					else{
						final NotebookCoverView notebookCoverView=(NotebookCoverView)view;
						notebookCoverView.destroy();}
					// Shrinking by half twice with a filtering paint, for example 200 by 280 to
					// 100 by 140 to 50 by 70, smooths the cover better than one large step down.
					resampledBitmap=Bitmap.createBitmap(width/2,height/2,Bitmap.Config.ARGB_8888);
					canvas=new Canvas(resampledBitmap);
					rect0=new Rect(0,0,width,height);
					rect1=new Rect(0,0,width/2,height/2);
					canvas.drawBitmap(bitmap,rect0,rect1,bitmapFilterDither);
					bitmap.recycle();
					bitmap=resampledBitmap;
					resampledBitmap=Bitmap.createBitmap(width/4,height/4,Bitmap.Config.ARGB_8888);
					canvas=new Canvas(resampledBitmap);
					rect0.set(0,0,width/2,height/2);
					rect1.set(0,0,width/4,height/4);
					canvas.drawBitmap(bitmap,rect0,rect1,bitmapFilterDither);
					bitmap.recycle();
					// The last step fits the quarter-size cover into the launcher icon's intrinsic
					// size, keeping the cover's aspect ratio and centring it horizontally.
					final int newWidth=appIcon0.getIntrinsicWidth();
					final int newHeight=appIcon0.getIntrinsicHeight();
					// Example with a 96 by 96 icon and a 200 by 280 cover: the ratio is 96/280,
					// about 0.343, so the cover becomes 68 pixels wide and wrapSize is 28.
					final float aspectRatio=(float)newHeight/(float)height;
					rect0.set(0,0,width/4,height/4);
					final int wrapSize=newWidth-(int)(aspectRatio*(float)width);
					// With that example the destination is 14 to 82 horizontally and the full
					// height, leaving 14 transparent pixels on each side.
					rect1.set(wrapSize/2,0,newWidth-wrapSize/2,newHeight);
					appIconBitmap=Bitmap.createBitmap(newWidth,newHeight,Bitmap.Config.ARGB_8888);
					canvas=new Canvas(appIconBitmap);
					canvas.drawBitmap(resampledBitmap,rect0,rect1,bitmapFilterDither);
					resampledBitmap.recycle();
					notebook.writeIconBitmapToFile(appIconBitmap);}
				// Reached both for a cached icon and for a freshly rendered one.
				final BitmapDrawable appIcon=new BitmapDrawable(getResources(),appIconBitmap);
				getActionBar().setIcon(appIcon);}
			catch(Exception|Error e){
				getActionBar().setIcon(appIcon0);}}}

	@Override
	public void onCreate(Bundle state){
		super.onCreate(state);
		if((useDarkTheme=LectureNotesPrefs.getUseDarkTheme(this)))
			setTheme(R.style.Theme_Holo_Dark_Black);
		try{
			final int dialogSize=LectureNotesPrefs.getDialogSize(this);
			switch(dialogSize){
				default:
					setContentView(R.layout.notebookexportonenote_layout);
					break;
				case 1:
					setContentView(R.layout.notebookexportonenote_small1layout);
					break;
				case 2:
					setContentView(R.layout.notebookexportonenote_small2layout);
					break;}}
		catch(InflateException ie){
			try{
				Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show();}
			catch(Exception|Error e){}
			// The snack is wrapped in its own try, so a failing snack cannot stop the cancel and
			// finish.
			setResult(RESULT_CANCELED);
			finish();
			return;}
		catch(Exception e){
			try{
				Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show();}
			catch(Exception|Error ee){}
			setResult(RESULT_CANCELED);
			finish();
			return;}
		catch(Error e){
			try{
				Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show();}
			catch(Exception|Error ee){}
			setResult(RESULT_CANCELED);
			finish();
			return;}
		// Locks orientation to the app preference; unknown values fall to the default, unspecified
		// orientation.
		switch(LectureNotesPrefs.getAppDisplayOrientation(this)){
			default:
			case Automatic:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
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
				break;}
		// Missing keys keep the field defaults, an empty path and "Notebook".
		path=getSharedPreferences(appName,MODE_PRIVATE).getString(PATH,path);
		name=getSharedPreferences(appName,MODE_PRIVATE).getString(NAME,name);
		initialTitle=getTitle().toString();
		// Either drops appNameToHide from the title or replaces the app name with a longer label.
		String newTitle=(LectureNotesPrefs.getHideAppName(this))?initialTitle.replace(appNameToHide,""):initialTitle.replace(appName,"LectureNotes (Trial Version)");
		// The notebook is quoted by name alone when folder paths are hidden or the path is empty,
		// otherwise as path, separator and name.
		setTitle(newTitle+getString(R.string.general_leftquote)+(((LectureNotesPrefs.getHideFolderPath(this))||(path.isEmpty()))?name:path+File.separator+name)+getString(R.string.general_rightquote));
		// Keeps the screen on so a long export is not interrupted by the display sleeping.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// On API 27 and later setShowWhenLocked is used; older versions use the dismiss-keyguard
		// and show-when-locked window flags.
		if(LectureNotesPrefs.getKeepScreenUnlocked(this))
			if(Build.VERSION.SDK_INT>=27)
				setShowWhenLocked(true);
			else
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		// Only passes the change to the superclass, so the activity keeps running and the export
		// goes on.
		super.onConfigurationChanged(newConfig);}

	@Override
	public void onPause(){
		super.onPause();
		if(isFinishing()){
			if(advancement!=null){
				advancement.cancel();
				advancement=null;}
			// The task is cancelled with interruption, then polled up to 200 times at 10 ms, about
			// two seconds, for its running flag to clear.
			if((exportOneNote!=null)&&(exportOneNoteRunning)){
				exportOneNote.cancel(true);
				exportOneNote=null;
				int maxNumberOfSleepsBeforeInterrupt=200;
				while((exportOneNoteRunning)&&(--maxNumberOfSleepsBeforeInterrupt>=0))
					try{
						Thread.sleep(10);}
					catch(InterruptedException ie){}}
			// If the task still runs after the wait, the bitmaps and custom paper are left alone,
			// so the background thread never draws into a recycled bitmap.
			if(!exportOneNoteRunning){
				try{
					if(imageBitmap!=null){
						if(!imageBitmap.isRecycled())
							imageBitmap.recycle();
						imageBitmap=null;}}
				catch(Exception|Error e){}
				try{
					if((bitmap[0]!=null)&&(!bitmap[0].isRecycled()))
						bitmap[0].recycle();
					if((bitmap[1]!=null)&&(!bitmap[1].isRecycled()))
						bitmap[1].recycle();
					bitmap[0]=null;
					bitmap[1]=null;}
				catch(Exception|Error e){}
				try{
					if(customPaper!=null){
						customPaper.destroy(javaScriptCanvasKey);
						customPaper=null;}}
				catch(Exception|Error e){}
				// Clearing the notebook also makes a still-running export loop stop at its next
				// page check.
				notebook=null;}}}

	@Override
	public void onResume(){
		super.onResume();
		switch(LectureNotesPrefs.getAppDisplayOrientation(this)){
			default:
			case Automatic:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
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
				break;}
		// A new Notebook is opened on each resume; a paper width or height of zero means it could
		// not be read, so the activity cancels and finishes.
		notebook=new Notebook(this,path,name);
		if((notebook.getPaperWidth()==0)||(notebook.getPaperHeight()==0)){
			Snack.makeText(this,R.string.general_cannot_open_notebook_toast,Snack.Type.Error).show();
			setResult(RESULT_CANCELED);
			finish();
			return;}
		final String newTitle=(LectureNotesPrefs.getHideAppName(this))?initialTitle.replace(appNameToHide,""):initialTitle.replace(appName,"LectureNotes (Trial Version)");
		setTitle(newTitle+getString(R.string.general_leftquote)+(((LectureNotesPrefs.getHideFolderPath(this))||(path.isEmpty()))?name:path+File.separator+name)+getString(R.string.general_rightquote));
		setAppIcon();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(LectureNotesPrefs.getKeepScreenUnlocked(this))
			if(Build.VERSION.SDK_INT>=27)
				setShowWhenLocked(true);
			else
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		includeIndividualPages=LectureNotesPrefs.getIncludeIndividualPagesIntoOneNoteExport(this);
		// A resume while the dialog exists, for example after returning from another activity,
		// must not start a second export.
		if(advancement!=null)
			return;
		advancement=new Advancement(this);
		// horizontal progress bar when writing pages, spinner otherwise
		advancement.setProgressStyle(includeIndividualPages?1:0);
		advancement.setCancelable(true);
		advancement.setCanceledOnTouchOutside(false);
		// Cancelling the dialog stops the task, waits up to about two seconds for it, frees the
		// custom paper script and finishes with RESULT_CANCELED.
		advancement.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog){
				if((exportOneNote!=null)&&(exportOneNoteRunning)){
					exportOneNote.cancel(true);
					exportOneNote=null;
					int maxNumberOfSleepsBeforeInterrupt=200;
					while((exportOneNoteRunning)&&(--maxNumberOfSleepsBeforeInterrupt>=0))
						try{
							Thread.sleep(10);}
						catch(InterruptedException ie){}}
				try{
					if(customPaper!=null){
						customPaper.destroy(javaScriptCanvasKey);
						customPaper=null;}}
				catch(Exception|Error e){}
				cancelWhileExportOneNote=true;
				setResult(RESULT_CANCELED);
				finish();}});
		// Dismissal counts as success only when neither cancel nor error flags are set; success
		// records the notebook under the NotebooksBoard:justClosed key and returns RESULT_OK.
		advancement.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog){
				try{
					if(customPaper!=null){
						customPaper.destroy(javaScriptCanvasKey);
						customPaper=null;}}
				catch(Exception|Error e){}
				if((!cancelWhileExportOneNote)&&(!errorWhileExportOneNote)){
					getSharedPreferences(appName,MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed",(path.isEmpty())?name:path+File.separator+name).commit();
					setResult(RESULT_OK);}
				else
					setResult(RESULT_CANCELED);
				finish();}});
		advancement.setTitle(R.string.general_export_to_onenote);
		advancement.setMessage((includeIndividualPages)?R.string.general_writing_png_progress_message:R.string.general_reading_progress_message);
		// Prepares the transparent clear paint that setUpPage draws when the paper background is
		// excluded.
		clearColor.setColor(0);
		clearColor.setStyle(Paint.Style.FILL);
		clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		numberOfPages=notebook.getNumberOfPages();
		// Default page set holds every page, "1" to numberOfPages, used when no set was saved.
		final Set<String> allPages=new HashSet<>();
		for(int p=1;p<=numberOfPages;p++)
			allPages.add(Integer.toString(p));
		pageSet=getSharedPreferences(appName,MODE_PRIVATE).getStringSet(PAGE_SET,allPages);
		pageSetSize=pageSet.size();
		// An empty saved set would export nothing, so it falls back to all pages.
		if(pageSetSize==0){
			pageSet=allPages;
			pageSetSize=allPages.size();}
		individualLayers=LectureNotesPrefs.getIndividualLayersIntoOneNoteExport(this);
		includeKeywords=LectureNotesPrefs.getIncludeKeywordsIntoOneNoteExport(this);
		includeIndex=LectureNotesPrefs.getIncludeIndexIntoOneNoteExport(this);
		includePDF=LectureNotesPrefs.getIncludePDFIntoOneNoteExport(this);
		includeRecordings=LectureNotesPrefs.getIncludeRecordingsIntoOneNoteExport(this);
		includeVideos=LectureNotesPrefs.getIncludeVideosIntoOneNoteExport(this);
		// Progress counts pages written, so its maximum is the page set size, not numberOfPages.
		if(includeIndividualPages){
			advancement.setMax(pageSetSize);
			advancement.setProgress(0);}
		numberOfLayers=notebook.getNumberOfLayers();
		textLayer=notebook.getTextLayer();
		numberOfRecordings=notebook.getNumberOfRecordings();
		numberOfVideos=notebook.getNumberOfVideos();
		paperWidth=notebook.getPaperWidth();
		paperHeight=notebook.getPaperHeight();
		paperRect.set(0,0,paperWidth,paperHeight);
		// The assignments inside the conditions store the preference flags that setUpPage reads
		// later.
		if((includePaperBackground=LectureNotesPrefs.getIncludePaperBackgroundIntoOneNoteExport(this))){
			paperColor.setColor(notebook.getPaperColor());
			paperColor.setStyle(Paint.Style.FILL);}
		if((includePaperPattern=LectureNotesPrefs.getIncludePaperPatternIntoOneNoteExport(this))){
			paperPattern=notebook.getPaperPattern();
			paperScale=notebook.getPaperScale();
			patternColor.setColor(notebook.getPatternColor());
			patternColor.setStyle(Paint.Style.STROKE);
			patternColor.setStrokeWidth(1.0F);
			patternColor.setStrokeCap(Paint.Cap.ROUND);
			patternColor.setStrokeJoin(Paint.Join.ROUND);
			patternColor.setTextAlign(Paint.Align.LEFT);
			pageFormat=getString(R.string.general_page_number);
			showPageInPattern=LectureNotesPrefs.getShowPageInPattern(this);}
		// Visible-layer mode reads a bit mask, bit 0 for layer 1, bit 1 for layer 2 and bit 2 for
		// layer 3; for example a mask of 5 in a three-layer notebook includes layers 1 and 3.
		if(LectureNotesPrefs.getIncludeVisibleLayersIntoOneNoteExport(this)){
			final int displayedLayers=notebook.getDisplayedLayers();
			includeLayer[1]=((displayedLayers&1)!=0);
			includeLayer[2]=(numberOfLayers>=2)&&((displayedLayers&2)!=0);
			includeLayer[3]=(numberOfLayers==3)&&((displayedLayers&4)!=0);
			includeLayer[0]=notebook.getDisplayTextLayer();}
		else{
			includeLayer[1]=LectureNotesPrefs.getIncludeLayer1IntoOneNoteExport(this);
			includeLayer[2]=LectureNotesPrefs.getIncludeLayer2IntoOneNoteExport(this);
			includeLayer[3]=LectureNotesPrefs.getIncludeLayer3IntoOneNoteExport(this);
			includeLayer[0]=LectureNotesPrefs.getIncludeTextLayerIntoOneNoteExport(this);}
		notebookPath=notebook.getPath();
		notebookName=notebook.getBaseName();
		notebookCreationDate=notebook.getCreationDate();
		notebookUUID=notebook.getUUID();
		// Failed allocations leave the slots null after a snack; the task then marks an error
		// without rendering anything.
		try{
			bitmap[0]=Bitmap.createBitmap(paperWidth,paperHeight,Bitmap.Config.ARGB_8888);}
		catch(OutOfMemoryError e){
			try{
				Snack.makeText(this,R.string.general_out_of_memory_toast,Snack.Type.Error).show();}
			catch(Exception|Error ee){}}
		try{
			bitmap[1]=Bitmap.createBitmap(paperWidth,paperHeight,Bitmap.Config.ARGB_8888);}
		catch(OutOfMemoryError e){
			try{
				Snack.makeText(this,R.string.general_out_of_memory_toast,Snack.Type.Error).show();}
			catch(Exception|Error ee){}}
		if(includePaperPattern){
			// The image pattern is drawn once into imageBitmap; filtering is used only when the
			// image size differs from the paper size.
			if(notebook.getPaperPattern()==Notebook.PaperPattern.Image){
				try{
					imageBitmap=Bitmap.createBitmap(paperWidth,paperHeight,Bitmap.Config.ARGB_8888);}
				catch(OutOfMemoryError e){
					try{
						Snack.makeText(this,R.string.general_out_of_memory_toast,Snack.Type.Error).show();}
					catch(Exception|Error ee){}}
				if(imageBitmap!=null){
					final Canvas canvas=new Canvas(imageBitmap);
					final Bitmap image=notebook.readImageBitmapFromFile();
					if(image!=null){
						if((imageBitmap.getWidth()==image.getWidth())&&(imageBitmap.getHeight()==image.getHeight()))
							canvas.drawBitmap(image,null,paperRect,null);
						else
							canvas.drawBitmap(image,null,paperRect,bitmapFilterDither);
						image.recycle();}
					else{
						// With no image file the scaled copy is freed and set to null, so
						// setUpPage draws no image.
						imageBitmap.recycle();
						imageBitmap=null;}}}
			else if(notebook.getPaperPattern()==Notebook.PaperPattern.Custom){
				// A JavaScriptCanvas is created only when the notebook has a custom paper script.
				final String javaScript=notebook.readCustomPaperJavaScriptFromFile();
				if(javaScript!=null)
					customPaper=new JavaScriptCanvas(this,javaScriptCanvasKey,javaScript);}}
		// The text views are never attached to a window, so each is given the paper size and laid
		// out by hand before drawing.
		textView=new TextView(this);
		textView2=new TextView(this);
		textView.setLayoutParams(new ViewGroup.LayoutParams(paperWidth,paperHeight));
		textView.layout(0,0,paperWidth,paperHeight);
		textView2.setLayoutParams(new ViewGroup.LayoutParams(paperWidth,paperHeight));
		textView2.layout(0,0,paperWidth,paperHeight);
		textView.setHorizontallyScrolling(false);
		textView2.setHorizontallyScrolling(false);
		final boolean textLayerSettings=notebook.getTextLayerSettings();
		// Font size scales with paper height; for example a height of 1764 with font size 40 gives
		// 1764/3528 × 40 = 20 pixels.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,paperHeight/3528.0F*((textLayerSettings)?notebook.getTextLayerFontSize():LectureNotesPrefs.getTextLayerFontSize(this)));
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,paperHeight/3528.0F*((textLayerSettings)?notebook.getTextLayerFontSize():LectureNotesPrefs.getTextLayerFontSize(this)));
		// Margins are fractions of paper size turned into pixels; a left margin of 0.05 on
		// 1000-pixel-wide paper gives 50 pixels.
		textViewPaddingLeft=(int)(paperWidth*((textLayerSettings)?notebook.getTextLayerLeftMargin():LectureNotesPrefs.getTextLayerLeftMargin(this)));
		textViewPaddingTop=(int)(paperHeight*((textLayerSettings)?notebook.getTextLayerTopMargin():LectureNotesPrefs.getTextLayerTopMargin(this)));
		textViewPaddingRight=(int)(paperWidth*((textLayerSettings)?notebook.getTextLayerRightMargin():LectureNotesPrefs.getTextLayerRightMargin(this)));
		textViewPaddingBottom=(int)(paperHeight*((textLayerSettings)?notebook.getTextLayerBottomMargin():LectureNotesPrefs.getTextLayerBottomMargin(this)));
		textView.setPadding(textViewPaddingLeft,textViewPaddingTop,textViewPaddingRight,textViewPaddingBottom);
		textView.setTextColor((textLayerSettings)?notebook.getTextLayerFontColor():LectureNotesPrefs.getTextLayerFontColor(this));
		textView2.setTextColor((textLayerSettings)?notebook.getTextLayerFontColor():LectureNotesPrefs.getTextLayerFontColor(this));
		final Typeface typeface;
		switch((textLayerSettings)?notebook.getTextLayerFontFamily():LectureNotesPrefs.getTextLayerFontFamily(this)){
			case Serif:
				typeface=Typeface.SERIF;
				break;
			case Monospace:
				typeface=Typeface.MONOSPACE;
				break;
			default:
				typeface=Typeface.SANS_SERIF;
				break;}
		// Reset before the style switch so a previous run cannot leave it set.
		textViewInitialItalic=false;
		// sans serif and monospace get their italics from the styled text instead of the typeface
		int style;
		switch((textLayerSettings)?notebook.getTextLayerFontStyle():LectureNotesPrefs.getTextLayerFontStyle(this)){
			default:
				style=Typeface.NORMAL;
				break;
			case Bold:
				style=Typeface.BOLD;
				break;
			case Italic:
				// For sans serif and monospace, italic becomes the flag plus NORMAL, and bold
				// italic becomes the flag plus BOLD.
				if((typeface.equals(Typeface.SANS_SERIF))||(typeface.equals(Typeface.MONOSPACE))){
					textViewInitialItalic=true;
					style=Typeface.NORMAL;}
				else
					style=Typeface.ITALIC;
				break;
			case BoldItalic:
				if((typeface.equals(Typeface.SANS_SERIF))||(typeface.equals(Typeface.MONOSPACE))){
					textViewInitialItalic=true;
					style=Typeface.BOLD;}
				else
					style=Typeface.BOLD_ITALIC;
				break;}
		textView.setTypeface(Typeface.create(typeface,style));
		textView2.setTypeface(Typeface.create(typeface,style));
		// Showing the dialog before starting the task lets the first progress updates reach a
		// visible dialog.
		advancement.show();
		exportOneNote=new ExportOneNote();
		exportOneNote.execute();}

	/**
	 * Name of the empty marker file that onPostExecute creates in the notebook folder after a run
	 * without errors.
	 */
	public static String getLogFilename(){
		return(oneNoteLogFilename);}

	/**
	 * Renders and writes the page files off the UI thread, reports the count of pages done as
	 * progress, and on the UI thread shares the results; the task's arguments are not used.
	 */
	private class ExportOneNote extends AsyncTask<Integer,Integer,Boolean>{

		@Override
		public Boolean doInBackground(Integer... arguments){
			// Marked running first, so onPause and the cancel listener wait for this thread before
			// freeing what it uses.
			exportOneNoteRunning=true;
			errorWhileExportOneNote=false;
			boolean result=false;
			// Both the page bitmap and the scratch bitmap are needed; if either failed to
			// allocate, the else branch marks an error.
			if((bitmap[0]!=null)&&(bitmap[1]!=null))
				try{
					int i,l,p,s,q;
					if(includeIndividualPages){
						// The aspect ratio lets setUpPage base its margins on the shorter paper
						// side.
						float aspectRatio=(float)paperWidth/(float)paperHeight;
						// i walks every page number while s counts only pages in the set, so
						// progress reaches pageSetSize at the end.
						i=1;
						s=1;
						// Each page first checks for cancellation, an earlier error or a notebook
						// cleared by onPause.
						while(i<=numberOfPages){
							if(isCancelled())
								break;
							if(errorWhileExportOneNote)
								break;
							if(notebook==null)
								break;
							if(pageSet.contains(Integer.toString(i))){
								Canvas canvas;
								// Each included drawing layer gets its own PNG on a freshly set-up
								// background; layer 1 has no suffix, so its name matches the
								// single-image name.
								if(individualLayers){
									for(l=1;l<=numberOfLayers;l++)
										if(includeLayer[l]){
											// A new canvas per layer is created because setUpPage
											// may clip the canvas for custom paper.
											canvas=new Canvas(bitmap[0]);
											setUpPage(canvas,i,aspectRatio);
											notebook.readBitmapFromFile(bitmap[1],i,l,true);
											canvas.drawBitmap(bitmap[1],null,paperRect,null);
											final File file;
											if(l==1)
												file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,oneNoteFilenameBeginning+i+oneNoteFilenameEnd);
											else
												file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,oneNoteFilenameBeginning+i+oneNoteFilenameLayer+l+oneNoteFilenameEnd);
											// A null file from ExternalStorage, or a compress call
											// that returns false, sets the error flag, which ends
											// the loop at the next page.
											if(file!=null){
												final FileOutputStream fos=new FileOutputStream(file);
												errorWhileExportOneNote|=!bitmap[0].compress(Bitmap.CompressFormat.PNG,100,fos);
												fos.flush();
												fos.close();}
											else
												errorWhileExportOneNote=true;}
									// The text layer is written as its own image: main text first,
									// then each additional text box numbered from 1.
									if(includeLayer[0]){
										canvas=new Canvas(bitmap[0]);
										setUpPage(canvas,i,aspectRatio);
										final String text=notebook.readTextFromFileNoSnack(i);
										if((text!=null)&&(!text.isEmpty())){
											final List<CompactCharacterStyle> stylesList=notebook.readStyleFromFileNoSnack(i);
											// Styles and links are applied before drawing so
											// styled and linked text looks as it does in the
											// editor.
											final Editable styledTextEditable=CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(text),textViewInitialItalic,stylesList,true);
											if(styledTextEditable.length()>0)
												Linkify.addLinks(styledTextEditable,TextEditor.linkifyLinkPattern,"",TextEditor.linkifyMatchFilter,TextEditor.linkifyTransformFilter);
											// Any drawing failure is swallowed, so the page image
											// is still written with whatever was drawn.
											canvas.save();
											try{
												textView.setText(styledTextEditable,TextView.BufferType.SPANNABLE);
												textView.draw(canvas);}
											catch(Exception|Error e){}
											canvas.restore();}
										// q counts additional text boxes from 1; it is set to -1
										// when no box q exists, and the next pass writes the
										// finished image and leaves the loop.
										q=1;
										while(true){
											if(q<=0){
												// Written only after every text box has been drawn
												// onto the page.
												final File file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,oneNoteFilenameBeginning+i+oneNoteFilenameTextLayer+oneNoteFilenameEnd);
												if(file!=null){
													final FileOutputStream fos=new FileOutputStream(file);
													errorWhileExportOneNote|=!bitmap[0].compress(Bitmap.CompressFormat.PNG,100,fos);
													fos.flush();
													fos.close();}
												else
													errorWhileExportOneNote=true;
												break;}
											// A null result means box q does not exist; an empty
											// string means it exists but has no text and is
											// skipped.
											final String additionalText=notebook.readTextFromFileNoSnack(i,q);
											if(additionalText==null)
												q=-1;
											else{
												if(!additionalText.isEmpty()){
													final List<CompactCharacterStyle> stylesList=notebook.readStyleFromFileNoSnack(i,q);
													final Editable styledTextEditable=CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(additionalText),textViewInitialItalic,stylesList,true);
													if(styledTextEditable.length()>0)
														Linkify.addLinks(styledTextEditable,TextEditor.linkifyLinkPattern,"",TextEditor.linkifyMatchFilter,TextEditor.linkifyTransformFilter);
													// Box values are fractions used as left, top, right
													// and bottom padding; box[0] of 0.1 on
													// 1000-pixel-wide paper gives 100 pixels of left
													// padding.
													final float[] box=notebook.readBoxFromFileNoSnack(i,q);
													if(box!=null)
														textView2.setPadding((int)(paperWidth*box[0]),(int)(paperHeight*box[1]),(int)(paperWidth*box[2]),(int)(paperHeight*box[3]));
													else
														textView2.setPadding(textViewPaddingLeft,textViewPaddingTop,textViewPaddingRight,textViewPaddingBottom);
													canvas.save();
													try{
														textView2.setText(styledTextEditable,TextView.BufferType.SPANNABLE);
														textView2.draw(canvas);}
													catch(Exception|Error e){}
													canvas.restore();}
												q++;}}}}
								else{
									final File file;
									// Combined mode sets up the page once and draws every included
									// layer onto it in order.
									canvas=new Canvas(bitmap[0]);
									setUpPage(canvas,i,aspectRatio);
									// the text layer lies below the drawing layer with its number, or on top if it is numberOfLayers+1
									for(p=1;p<=numberOfLayers+1;p++){
										// Text goes in just before drawing layer p when textLayer
										// equals p; with three layers and textLayer 2 the order is
										// layer 1, text, layer 2, layer 3.
										if((includeLayer[0])&&(textLayer==p)){
											final String text=notebook.readTextFromFileNoSnack(i);
											if((text!=null)&&(!text.isEmpty())){
												final List<CompactCharacterStyle> stylesList=notebook.readStyleFromFileNoSnack(i);
												final Editable styledTextEditable=CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(text),textViewInitialItalic,stylesList,true);
												if(styledTextEditable.length()>0)
													Linkify.addLinks(styledTextEditable,TextEditor.linkifyLinkPattern,"",TextEditor.linkifyMatchFilter,TextEditor.linkifyTransformFilter);
												canvas.save();
												try{
													textView.setText(styledTextEditable,TextView.BufferType.SPANNABLE);
													textView.draw(canvas);}
												catch(Exception|Error e){}
												canvas.restore();}
											// Additional text boxes are drawn one after another
											// until the next box number returns null.
											q=1;
											while(q>0){
												final String additionalText=notebook.readTextFromFileNoSnack(i,q);
												if(additionalText==null)
													q=-1;
												else{
													if(!additionalText.isEmpty()){
														final List<CompactCharacterStyle> stylesList=notebook.readStyleFromFileNoSnack(i,q);
														final Editable styledTextEditable=CompactCharacterStyle.applyCompactCharacterStyles(new SpannableStringBuilder(additionalText),textViewInitialItalic,stylesList,true);
														if(styledTextEditable.length()>0)
															Linkify.addLinks(styledTextEditable,TextEditor.linkifyLinkPattern,"",TextEditor.linkifyMatchFilter,TextEditor.linkifyTransformFilter);
														final float[] box=notebook.readBoxFromFileNoSnack(i,q);
														if(box!=null)
															textView2.setPadding((int)(paperWidth*box[0]),(int)(paperHeight*box[1]),(int)(paperWidth*box[2]),(int)(paperHeight*box[3]));
														else
															textView2.setPadding(textViewPaddingLeft,textViewPaddingTop,textViewPaddingRight,textViewPaddingBottom);
														canvas.save();
														try{
															textView2.setText(styledTextEditable,TextView.BufferType.SPANNABLE);
															textView2.draw(canvas);}
														catch(Exception|Error e){}
														canvas.restore();}
													q++;}}}
										// The loop runs to numberOfLayers+1 only to place text on
										// top; there is no drawing layer at that index.
										if((p<=numberOfLayers)&&(includeLayer[p])){
											notebook.readBitmapFromFile(bitmap[1],i,p,true);
											canvas.drawBitmap(bitmap[1],null,paperRect,null);}}
									file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,oneNoteFilenameBeginning+i+oneNoteFilenameEnd);
									if(file!=null){
										final FileOutputStream fos=new FileOutputStream(file);
										errorWhileExportOneNote|=!bitmap[0].compress(Bitmap.CompressFormat.PNG,100,fos);
										fos.flush();
										fos.close();}
									else
										errorWhileExportOneNote=true;}
								// Progress and the page counter move only for pages in the set.
								publishProgress(s);
								s++;}
							i++;}}
					// The index is written unless the activity is changing configuration.
					if(includeIndex){
						if(!isChangingConfigurations()){
							final NotebookIndex notebookIndex=new NotebookIndex(NotebookExportOneNoteActivity.this,path,name,false);
							final File file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,oneNoteIndexFilename);
							if(file!=null){
								final FileWriter fwr=new FileWriter(file);
								fwr.write(notebookIndex.getFullHTMLString());
								fwr.close();}
							else
								errorWhileExportOneNote=true;}}
					// A cancelled run returns false so onPostExecute cancels the dialog instead of
					// dismissing it.
					if(isCancelled()){
						exportOneNoteRunning=false;
						return(result);}
					// advancement.sleep is called only after a run with no write error.
					if((!errorWhileExportOneNote)&&(advancement!=null))
						advancement.sleep();
					exportOneNoteRunning=false;
					return(true);}
				catch(IOException ioe){
					errorWhileExportOneNote=true;
					exportOneNoteRunning=false;
					return(result);}
				catch(Exception e){
					errorWhileExportOneNote=true;
					exportOneNoteRunning=false;
					return(result);}
				catch(Error e){
					errorWhileExportOneNote=true;
					exportOneNoteRunning=false;
					return(result);}
			else
				errorWhileExportOneNote=true;
			// Reached when a bitmap was missing.
			exportOneNoteRunning=false;
			return(result);}

		/**
		 * Prepares a page before layers go on: fills it with the paper colour or wipes it
		 * transparent, then draws the paper pattern if included. Image pages copy imageBitmap,
		 * custom pages run the script, ruled and checkered pages draw lines, and other patterns
		 * draw nothing more.
		 */
		private void setUpPage(Canvas canvas,int pageNumber,float aspectRatio){
			if(includePaperBackground)
				canvas.drawPaint(paperColor);
			else
				canvas.drawPaint(clearColor);
			if(!includePaperPattern)
				return;
			if((paperPattern!=Notebook.PaperPattern.Ruled)&&(paperPattern!=Notebook.PaperPattern.Checkered)){
				if(paperPattern==Notebook.PaperPattern.Image){
					if(imageBitmap!=null)
						canvas.drawBitmap(imageBitmap,null,paperRect,null);}
				else if(paperPattern==Notebook.PaperPattern.Custom)
					if((customPaper!=null)&&(!customPaper.isAborted(javaScriptCanvasKey))&&(!customPaper.isDrawEvent(javaScriptCanvasKey))){
						// Waits up to about 100 polls of 20 ms, two seconds, for the script to
						// start, then aborts it.
						int attempts=0;
						while((!customPaper.hasScriptStarted(javaScriptCanvasKey))&&(!customPaper.isAborted(javaScriptCanvasKey))){
							try{
								Thread.sleep(20);}
							catch(InterruptedException ie){}
							if(++attempts>100)
								customPaper.abortDrawing(javaScriptCanvasKey);}
						// Marks the draw event, clips one pixel in from each edge and passes the
						// page's data to the script for drawing.
						if((customPaper.hasScriptStarted(javaScriptCanvasKey))&&(!customPaper.isAborted(javaScriptCanvasKey))&&(!customPaper.isDrawEvent(javaScriptCanvasKey))){
							customPaper.drawEvent(javaScriptCanvasKey);
							canvas.clipRect(1,1,paperWidth-1,paperHeight-1);
							customPaper.setUpAsPaperPattern(javaScriptCanvasKey,canvas,numberOfPages,pageNumber,notebook.getCreationDate(pageNumber),notebook.getUUID(pageNumber),0,0,paperWidth,paperHeight,paperScale,notebookPath,notebookName,notebookCreationDate,notebookUUID,notebook.readKeywordsFromFileNoSnack(pageNumber),2,patternColor);
							try{
								Thread.sleep(20);}
							catch(InterruptedException ie){}
							attempts=0;
							// The script draws asynchronously, so this polls for up to about two
							// more seconds; on timeout the drawing is aborted and the JavaScript
							// error flag is set.
							while((!customPaper.isAborted(javaScriptCanvasKey))&&(customPaper.isDrawEvent(javaScriptCanvasKey))){
								try{
									Thread.sleep(20);}
								catch(InterruptedException ie){}
								attempts++;
								if(attempts>100){
									customPaper.abortDrawing(javaScriptCanvasKey);
									javaScriptErrorWhileExportOneNote=true;}}}}}
			else{
				// Line spacing grows with paper width and scale; for 1000-pixel-wide paper at
				// scale 1 it is 1000/150 + 1000/25 = 46.67 pixels.
				final float lineDistance=(float)paperWidth/150.0F+(float)paperWidth/25.0F*paperScale;
				final String pageNumberString=String.format(Locale.ENGLISH,pageFormat,pageNumber);
				patternColor.setTextSize(paperWidth/50.0F);
				final Paint.FontMetrics fontMetrics=patternColor.getFontMetrics();
				final float textSpace=patternColor.measureText(pageNumberString);
				final float horizontalMargin,verticalMargin;
				// Margins are 2% of the shorter paper side, 20 pixels on 1000-pixel-wide portrait
				// paper; label text size is width/50, also 20 pixels there.
				horizontalMargin=((aspectRatio<1.0F)?paperWidth:paperHeight)*0.02F;
				verticalMargin=((aspectRatio<1.0F)?paperWidth:paperHeight)*0.02F;
				// The page label occupies a band at the top from the margin down one text height,
				// and a matching band above the bottom margin.
				final float topY0=verticalMargin,topY1=verticalMargin+fontMetrics.descent-fontMetrics.ascent;
				final float bottomY0=paperHeight-verticalMargin+fontMetrics.ascent,bottomY1=paperHeight-verticalMargin+fontMetrics.descent;
				final float leftX1=horizontalMargin;
				final float rigthX0=horizontalMargin+1.1F*textSpace;
				float x,y;
				boolean inRegionX,inRegionY;
				Paint pc;
				float xZero,yZero,xLen,yLen;
				y=lineDistance/2;
				// Horizontal lines start half a spacing from the top; lines crossing a label band
				// skip the gap from horizontalMargin to rigthX0 so the label stays readable.
				while(y<paperHeight){
					inRegionY=(showPageInPattern)&&(((y>=topY0)&&(y<=topY1))||((y>=bottomY0)&&(y<=bottomY1)));
					if(!inRegionY){
						pc=patternColor;
						xZero=1.0F;
						yZero=y;
						xLen=paperWidth-1;
						yLen=y;
						canvas.drawLine(xZero,yZero,xLen,yLen,pc);}
					else{
						pc=patternColor;
						xZero=1.0F;
						yZero=y;
						xLen=horizontalMargin;
						yLen=y;
						canvas.drawLine(xZero,yZero,xLen,yLen,pc);
						pc=patternColor;
						xZero=rigthX0;
						yZero=y;
						xLen=paperWidth-1;
						yLen=y;
						canvas.drawLine(xZero,yZero,xLen,yLen,pc);}
					y+=lineDistance;}
				// Checkered paper adds vertical lines, also from half a spacing; lines inside the
				// label's columns skip both label bands and are drawn in three pieces.
				if(paperPattern==Notebook.PaperPattern.Checkered){
					x=lineDistance/2;
					while(x<paperWidth){
						inRegionX=(showPageInPattern)&&(x>=leftX1)&&(x<=rigthX0);
						if(!inRegionX){
							pc=patternColor;
							xZero=x;
							yZero=1.0F;
							xLen=x;
							yLen=paperHeight-1;
							canvas.drawLine(xZero,yZero,xLen,yLen,pc);}
						else{
							pc=patternColor;
							xZero=x;
							yZero=1.0F;
							xLen=x;
							yLen=verticalMargin;
							canvas.drawLine(xZero,yZero,xLen,yLen,pc);
							pc=patternColor;
							xZero=x;
							yZero=topY1;
							xLen=x;
							yLen=bottomY0;
							canvas.drawLine(xZero,yZero,xLen,yLen,pc);
							pc=patternColor;
							xZero=x;
							yZero=bottomY1;
							xLen=x;
							yLen=paperHeight-1;
							canvas.drawLine(xZero,yZero,xLen,yLen,pc);}
						x+=lineDistance;}}
				// The shared pattern paint is switched to fill for the label text and back to
				// stroke, so the next page's lines are drawn as strokes.
				if(showPageInPattern){
					patternColor.setStyle(Paint.Style.FILL);
					canvas.drawText(pageNumberString,horizontalMargin+0.05F*textSpace,verticalMargin-fontMetrics.ascent-0.1F*(fontMetrics.descent-fontMetrics.ascent),patternColor);
					canvas.drawText(pageNumberString,horizontalMargin+0.05F*textSpace,paperHeight-verticalMargin-0.1F*(fontMetrics.descent-fontMetrics.ascent),patternColor);
					patternColor.setStyle(Paint.Style.STROKE);}}}

		@Override
		public void onProgressUpdate(Integer... values){
			if(advancement!=null)
				advancement.setProgress(values[0]);}

		@Override
		public void onPostExecute(Boolean result){
			// Write errors are reported first; a custom paper timeout is reported only when no
			// write error occurred.
			if(errorWhileExportOneNote)
				Snack.makeText(NotebookExportOneNoteActivity.this,R.string.general_cannot_write_toast,Snack.Type.Error).show();
			else if(javaScriptErrorWhileExportOneNote)
				Snack.makeText(NotebookExportOneNoteActivity.this,R.string.general_custom_paper_too_long_toast,Snack.Type.Error).show();
			// Dismissing triggers the success branch of the dismiss listener; cancelling runs the
			// cancel listener, which finishes with RESULT_CANCELED.
			if(advancement!=null){
				if(result)
					advancement.dismiss();
				else
					advancement.cancel();
				advancement=null;}
			// Files are shared only when no write error occurred; the share target is looked up
			// again here and named as the intent's explicit component.
			if(!errorWhileExportOneNote){
				final File logFile=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,getLogFilename());
				if(logFile!=null)
					createEmptyFile(logFile);
				final Intent intent=new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.setType("*/*");
				final List<ResolveInfo> resolveInfo=getPackageManager().queryIntentActivities(intent,0);
				boolean onenoteFlag=false;
				for(final ResolveInfo ri:resolveInfo){
					final ActivityInfo activityInfo=ri.activityInfo;
					if(activityInfo.packageName.equals(PACKAGE_ONENOTE)){
						intent.setComponent(new ComponentName(activityInfo.packageName,activityInfo.name));
						onenoteFlag=true;
						break;}}
				if(onenoteFlag){
					intent.putExtra(Intent.EXTRA_TITLE,name);
					final ArrayList<Uri> attachments=new ArrayList<>();
					// Only files that exist are attached; the names mirror those written by
					// doInBackground, so pages outside the set or skipped layers add nothing.
					final boolean generateImages=includeIndividualPages;
					int p,q,r,s;
					File file;
					if(generateImages)
						for(p=1;p<=numberOfPages;p++)
							if(pageSet.contains(Integer.toString(p))){
								if(individualLayers){
									for(q=1;q<=numberOfLayers;q++)
										if(includeLayer[q]){
											if(q==1)
												file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,oneNoteFilenameBeginning+p+oneNoteFilenameEnd);
											else
												file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,oneNoteFilenameBeginning+p+oneNoteFilenameLayer+q+oneNoteFilenameEnd);
											if((file!=null)&&(file.exists()))
												attachments.add((exportViaFileProvider)?FileProvider.getUriForFile(NotebookExportOneNoteActivity.this,file):Uri.fromFile(file));}
									if(includeLayer[0]){
										file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,oneNoteFilenameBeginning+p+oneNoteFilenameTextLayer+oneNoteFilenameEnd);
										if((file!=null)&&(file.exists()))
											attachments.add((exportViaFileProvider)?FileProvider.getUriForFile(NotebookExportOneNoteActivity.this,file):Uri.fromFile(file));}}
								else{
									file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,oneNoteFilenameBeginning+p+oneNoteFilenameEnd);
									if((file!=null)&&(file.exists()))
										attachments.add((exportViaFileProvider)?FileProvider.getUriForFile(NotebookExportOneNoteActivity.this,file):Uri.fromFile(file));}
								// Along with the page images, the page's raw text file and its
								// numbered additional text files are attached, stopping at the
								// first number with no file.
								if(includeLayer[0]){
									file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,Notebook.getTextFilename(p));
									if((file!=null)&&(file.exists()))
										attachments.add((exportViaFileProvider)?FileProvider.getUriForFile(NotebookExportOneNoteActivity.this,file):Uri.fromFile(file));
									// r counts additional text files from 1; setting it to s,
									// which is -1, ends the loop.
									r=1;
									s=-1;
									while(r>0){
										file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,Notebook.getTextFilename(p,r));
										if((file!=null)&&(file.exists())){
											attachments.add((exportViaFileProvider)?FileProvider.getUriForFile(NotebookExportOneNoteActivity.this,file):Uri.fromFile(file));
											r++;}
										else
											r=s;}}
								if(includeKeywords){
									file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,Notebook.getKeywordsFilename(p));
									if((file!=null)&&(file.exists()))
										attachments.add((exportViaFileProvider)?FileProvider.getUriForFile(NotebookExportOneNoteActivity.this,file):Uri.fromFile(file));}}
					// The index HTML is attached if it exists, whether written in this run or an
					// earlier one.
					if(includeIndex){
						file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,oneNoteIndexFilename);
						if((file!=null)&&(file.exists()))
							attachments.add((exportViaFileProvider)?FileProvider.getUriForFile(NotebookExportOneNoteActivity.this,file):Uri.fromFile(file));}
					// onenote.pdf is attached only if it already exists; nothing in this task
					// writes it.
					if(includePDF){
						file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,"onenote.pdf");
						if((file!=null)&&(file.exists()))
							attachments.add((exportViaFileProvider)?FileProvider.getUriForFile(NotebookExportOneNoteActivity.this,file):Uri.fromFile(file));}
					if(includeRecordings)
						for(q=1;q<=numberOfRecordings;q++){
							file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,Notebook.getRecordingAudioFilename(q));
							if((file!=null)&&(file.exists()))
								attachments.add((exportViaFileProvider)?FileProvider.getUriForFile(NotebookExportOneNoteActivity.this,file):Uri.fromFile(file));}
					if(includeVideos)
						for(q=1;q<=numberOfVideos;q++){
							file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,Notebook.getVideoVideoFilename(q));
							if((file!=null)&&(file.exists()))
								attachments.add((exportViaFileProvider)?FileProvider.getUriForFile(NotebookExportOneNoteActivity.this,file):Uri.fromFile(file));
							file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,Notebook.getVideoAudioFilename(q));
							if((file!=null)&&(file.exists()))
								attachments.add((exportViaFileProvider)?FileProvider.getUriForFile(NotebookExportOneNoteActivity.this,file):Uri.fromFile(file));
							file=ExternalStorage.getFile(NotebookExportOneNoteActivity.this,path,name,Notebook.getVideoContainerFilename(q));
							if((file!=null)&&(file.exists()))
								attachments.add((exportViaFileProvider)?FileProvider.getUriForFile(NotebookExportOneNoteActivity.this,file):Uri.fromFile(file));}
					// All collected URIs go in one EXTRA_STREAM list; the list may be empty.
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,attachments);
					// Any failure to start the target activity shows the same not-found snack as
					// when no matching activity was listed.
					try{
						startActivity(intent);}
					catch(ActivityNotFoundException anfe){
						Snack.makeText(NotebookExportOneNoteActivity.this,R.string.notebookexportonenote_onenote_not_found_toast,Snack.Type.Error).show();}
					catch(Exception e){
						Snack.makeText(NotebookExportOneNoteActivity.this,R.string.notebookexportonenote_onenote_not_found_toast,Snack.Type.Error).show();}
					catch(Error err){
						Snack.makeText(NotebookExportOneNoteActivity.this,R.string.notebookexportonenote_onenote_not_found_toast,Snack.Type.Error).show();}}
				else
					Snack.makeText(NotebookExportOneNoteActivity.this,R.string.notebookexportonenote_onenote_not_found_toast,Snack.Type.Error).show();}}}}
