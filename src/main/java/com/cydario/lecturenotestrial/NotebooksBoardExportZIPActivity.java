/*
 * Exports either the whole notebooks board or one folder tree as a ZIP file, using parameters that
 * the caller leaves in the app's private shared preferences: the folder, a time stamp, and the
 * duplicate, copy and share flags. onCreate reads them, derives the ZIP path, writes that path
 * back under ZIP_FILE, and sets the title and icon. The first onResume shows a progress dialog and
 * starts the ExportZIP background task. The task walks the directory tree and writes folder and
 * notebook files into the archive through one shared buffer, then ends the dialog, whose cancel
 * and dismiss listeners set the activity result and finish. The flags exportZIPRunning,
 * errorWhileExportZIP and cancelWhileExportZIP are shared between the UI thread and the task.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NotebooksBoardExportZIPActivity
  extends Activity
{
  private static final String TAG = "LectureNotes";
  private static final String appName = "LectureNotes";
  /**
   * Prefix stripped from the title when the preference to hide the app name is on, so a title that
   * starts with the app name and a dash loses both.
   */
  private static final String appNameToHide = "LectureNotes \u2014 ";
  private static final String notebooksBoardBaseName = "LectureNotesNotebooksBoard";
  /**
   * Size in bytes (1 MiB) of the single copy buffer that every file copy in ExportZIP reuses; only
   * one task runs per activity, so sharing it is consistent.
   */
  private static final int byteArraySize = 1048576;
  /**
   * Shared preference keys the caller fills before starting this activity; ZIP_FILE is written
   * back by onCreate with the absolute path of the archive.
   */
  public static final String FOLDER = "NotebooksBoardExportZIP:folder";
  public static final String TIME_STAMP = "NotebooksBoardExportZIP:timeStamp";
  public static final String COPY = "NotebooksBoardExportZIP:copy";
  public static final String DUPLICATE = "NotebooksBoardExportZIP:duplicate";
  public static final String SHARE = "NotebooksBoardExportZIP:share";
  public static final String ZIP_FILE = "NotebooksBoardExportZIP:ZIPfile";
  public static final String EXTENSION = ".zip";
  private static final boolean log = false;
  private String initialTitle = null;
  private boolean useDarkTheme = false;
  private String baseFolder = "";
  private String baseFolderPath = "";
  private String baseFolderBaseName = "";
  private String timeStamp = "";
  /**
   * Target archive, fixed in onCreate before the task starts; onPostExecute uses its name in the
   * error message.
   */
  private File ZIPFile = null;
  private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
  private Advancement advancement = null;
  private ExportZIP exportZIP = null;
  /**
   * Set true at the start of doInBackground and false on every return path; the UI thread polls it
   * after cancelling so that it waits for the worker to stop.
   */
  private boolean exportZIPRunning = false;
  private boolean cancelWhileExportZIP = false;
  /**
   * Set by the task on any exception or missing directory; every copy loop checks it and stops,
   * and the dismiss listener turns it into RESULT_CANCELED.
   */
  private boolean errorWhileExportZIP = false;
  private boolean duplicate = false;
  private boolean copy = false;
  private boolean share = false;
  /**
   * Allocated in onResume; if it stays null because memory ran out, doInBackground skips all work
   * and returns false.
   */
  private byte[] byteArray = null;
  
  /**
   * Sets the action bar icon from the folder's cached icon bitmap, rendering and caching one first
   * if none exists; the whole board, or any failure, falls back to the launcher icon.
   */
  private void setAppIcon() {
    if (Build.VERSION.SDK_INT >= 14) {
      Drawable d = LectureNotes.getDrawable(this, R.mipmap.ic_launcher0);
      if (!baseFolder.isEmpty()) {
        try {
          BitmapCoverWithNameView bV1 = null;
          FolderCoverView bV2 = null;
          Folder folder = new Folder(this, baseFolder);
          Bitmap b = folder.readIconBitmapFromFile();
          // No cached icon yet: draw the folder cover off screen, shrink it and save it, so later
          // calls take the fast path through readIconBitmapFromFile.
          if (b == null) {
            boolean doElaborateIcon = LectureNotesPrefs.getUseElaborateIcons(this);
            if (doElaborateIcon) {
              bV1 = new BitmapCoverWithNameView(this, 1.0f, 0.0f);
              bV1.setFolder(folder);
              bV1.doNotDrawBackground();
            }
            else {
              bV2 = new FolderCoverView(this);
              bV2.setFolder(folder);
              bV2.doNotDrawBackground();
              bV2.setTextSize(1.0f);
            }
            int w = 200;
            // Elaborate covers are square (200 by 200), plain folder covers are portrait (200 by
            // 280); the aspect ratio carries through every later scaling step.
            int h = (doElaborateIcon ? 200 : 280);
            if (doElaborateIcon) {
              bV1.setLayoutParams(new ViewGroup.LayoutParams(w, h));
              bV1.layout(0, 0, w, h);
            }
            else {
              bV2.setLayoutParams(new ViewGroup.LayoutParams(w, h));
              bV2.layout(0, 0, w, h);
            }
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            if (doElaborateIcon) bV1.draw(canvas);
            else bV2.draw(canvas);
            if (doElaborateIcon) bV1.destroy();
            else bV2.destroy();
            // The image is halved twice with filtering instead of scaled once to the final size,
            // which keeps the dithered result smoother. Example: 200x280 becomes 100x140, then
            // 50x70.
            int w2 = w/2;
            int h2 = h/2;
            Bitmap b2 = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(b2);
            Rect rectSource = new Rect(0, 0, w, h);
            Rect rectDestination = new Rect(0, 0, w2, h2);
            canvas2.drawBitmap(b, rectSource, rectDestination, bitmapFilterDither);
            b.recycle();
            int w3 = w2/2;
            int h3 = h2/2;
            Bitmap b3 = Bitmap.createBitmap(w3, h3, Bitmap.Config.ARGB_8888);
            Canvas canvas3 = new Canvas(b3);
            rectSource.set(0, 0, w2, h2);
            rectDestination.set(0, 0, w3, h3);
            canvas3.drawBitmap(b2, rectSource, rectDestination, bitmapFilterDither);
            b2.recycle();
            int w4 = d.getIntrinsicWidth();
            int h4 = d.getIntrinsicHeight();
            rectSource.set(0, 0, w3, h3);
            // Width the cover takes inside the launcher-sized bitmap when scaled to its full
            // height, centred horizontally. Example: for a 144x144 drawable and a 200x280 cover,
            // w4w3 = 144*200/280 = 102, left = 21, right = 123.
            int w4w3 = (int)((float)h4*((float)w/(float)h));
            int left = (w4 - w4w3)/2;
            int right = w4 - left;
            rectDestination.set(left, 0, right, h4);
            b = Bitmap.createBitmap(w4, h4, Bitmap.Config.ARGB_8888);
            Canvas canvas4 = new Canvas(b);
            canvas4.drawBitmap(b3, rectSource, rectDestination, bitmapFilterDither);
            b3.recycle();
            folder.writeIconBitmapToFile(b);
          }
          BitmapDrawable bD = new BitmapDrawable(getResources(), b);
          getActionBar().setIcon(bD);
        }
        catch(Exception e) { getActionBar().setIcon(d); }
        catch(Error e) { getActionBar().setIcon(d); }
      }
      else getActionBar().setIcon(d);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
    if (useDarkTheme) setTheme(R.style.Theme_Holo_Dark_Black);
    try {
      // Values other than 1 and 2 fall through to the default full-size layout.
      int dialogSize = LectureNotesPrefs.getDialogSize(this);
      switch (dialogSize) {
        case 0:
        default:
          setContentView(R.layout.notebooksboardexportzip_layout);
          break;
        case 1:
          setContentView(R.layout.notebooksboardexportzip_small1layout);
          break;
        case 2:
          setContentView(R.layout.notebooksboardexportzip_small2layout);
          break;
      }
    }
    catch (InflateException e) {
      try {
        Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
      }
      catch (Exception x) {}
      catch (Error x) {}
      setResult(RESULT_CANCELED);
      finish();
      return;
    }
    catch (Exception e) {
      try { 
        Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); 
      }
      catch (Exception x) {}
      catch (Error x) {}
      setResult(RESULT_CANCELED);
      finish();
      return;
    }
    catch (Error e) { 
      try { 
        Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); 
      }
      catch (Exception x) {}
      catch (Error x) {}
      setResult(RESULT_CANCELED);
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
    baseFolder = getSharedPreferences(appName, MODE_PRIVATE).getString(FOLDER, "");
    timeStamp = getSharedPreferences(appName, MODE_PRIVATE).getString(TIME_STAMP, "");
    // Splits the folder into parent path and last component. Example: "a/b" gives path "a" and
    // name "b"; "b" gives path "" and name "b".
    int lastIndex = baseFolder.lastIndexOf(File.separator);
    baseFolderPath = (lastIndex == -1 ? "" : baseFolder.substring(0, lastIndex));
    baseFolderBaseName = (lastIndex == -1 ? baseFolder : baseFolder.substring(lastIndex + 1));
    // The whole board goes to a fixed base name plus time stamp; a single folder uses its own last
    // name, placed either under its parent path or under the folder path itself, depending on a
    // preference.
    if (baseFolder.isEmpty()) ZIPFile = ExternalStorage.getFile(this, ExternalStorage.FileType.ZIPFile, notebooksBoardBaseName+timeStamp+EXTENSION);
    else {
      if (LectureNotesPrefs.getZIPDirectoryRemoveNotebookOrFolderName(this)) 
        ZIPFile = ExternalStorage.getFile(this, ExternalStorage.FileType.ZIPFile, baseFolderPath, baseFolderBaseName+timeStamp+EXTENSION);
      else ZIPFile = ExternalStorage.getFile(this, ExternalStorage.FileType.ZIPFile, baseFolder, baseFolderBaseName+timeStamp+EXTENSION);
    }
    // Without a writable target there is nothing to export, so the activity ends before any dialog
    // or task exists.
    if (ZIPFile == null) {
      Snack.makeText(this, R.string.general_cannot_write_toast, Snack.Type.Error).show();
      setResult(RESULT_CANCELED);
      finish();
      return;
    }
    else getSharedPreferences(appName, MODE_PRIVATE).edit().putString(ZIP_FILE, ZIPFile.getAbsolutePath()).commit();
    duplicate = getSharedPreferences(appName, MODE_PRIVATE).getBoolean(DUPLICATE, false);
    copy = getSharedPreferences(appName, MODE_PRIVATE).getBoolean(COPY, false);
    share = getSharedPreferences(appName, MODE_PRIVATE).getBoolean(SHARE, false);
    String title = null;
    // Title priority is duplicate, then copy, then share, then folder backup; the activity's
    // default title is used only for a whole-board backup.
    if (duplicate) initialTitle = getString(R.string.notebooksboardexportzip_duplicate_title);
    else {
      if (copy) initialTitle = getString(R.string.notebooksboardexportzip_copy_title);
      else {
        if (share) initialTitle = getString(R.string.notebooksboardexportzip_share_folder_title);
        else {
          if (!baseFolder.isEmpty()) initialTitle = getString(R.string.notebooksboardexportzip_backup_folder_title);
          else initialTitle = getTitle().toString();
        }
      }
    }
    title = initialTitle;
    if (LectureNotesPrefs.getHideAppName(this)) title = title.replace(appNameToHide, "");
    else title = title.replace(appName, "LectureNotes (Trial Version)");
    setTitle(title);
    setAppIcon();
    // Keeps the screen on for the length of a possibly long export.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
      if (Build.VERSION.SDK_INT >= 27) setShowWhenLocked(true);
      else getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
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
      // After cancel(true) the worker still has to notice isCancelled in its loops; this waits at
      // most 200 * 10 ms = 2 s for exportZIPRunning to drop.
      if (exportZIP != null && exportZIPRunning) {
        exportZIP.cancel(true);
        exportZIP = null;
        int times = 200;
        while(exportZIPRunning && --times >= 0) {
          try { Thread.sleep(10); }
          catch (InterruptedException e) {}
        }
      }
      // The buffer is released only if the worker has stopped, so a worker still copying never
      // loses its buffer.
      if (!exportZIPRunning) byteArray = null;
    }
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }
  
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
        break;
    }
    String title = null;
    title = initialTitle;
    if (LectureNotesPrefs.getHideAppName(this)) title = title.replace(appNameToHide, "");
    else title = title.replace(appName, "LectureNotes (Trial Version)");
    setTitle(title);
    setAppIcon();
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
      if (Build.VERSION.SDK_INT >= 27) setShowWhenLocked(true);
      else getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
    // The null check makes sure that only one dialog and one task are created; advancement is
    // cleared again only by onPostExecute or by onPause when finishing.
    if (advancement == null) {
      advancement = new Advancement(this);
      advancement.setProgressStyle(0);
      advancement.setCancelable(true);
      advancement.setCanceledOnTouchOutside(false);
      advancement.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          if (exportZIP != null && exportZIPRunning) {
            exportZIP.cancel(true); 
            exportZIP = null;
            int times = 200;
            while(exportZIPRunning && --times >= 0) {
              try { Thread.sleep(10); }
              catch (InterruptedException e) {}
            }
          }
          cancelWhileExportZIP = true;
          setResult(RESULT_CANCELED);
          finish();
        }
      });
      advancement.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          if (cancelWhileExportZIP || errorWhileExportZIP) setResult(RESULT_CANCELED);
          else {
            getSharedPreferences(appName, MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed", baseFolder).commit();
            setResult(RESULT_OK);
          }
          finish();
        }
      } );
      // The dialog title follows the same priority as the window title, and the message variant
      // depends on whether a time stamp is present.
      if (duplicate) {
        advancement.setTitle(R.string.general_duplicate_folder);
        advancement.setMessage(R.string.general_writing_folder_progress_message1);
      }
      else {
        if (copy) {
          advancement.setTitle(R.string.general_copy_folder);
          advancement.setMessage(R.string.general_writing_folder_progress_message1);
        }
        else {
          if (share) {
            advancement.setTitle(R.string.general_share_folder);
            advancement.setMessage(timeStamp.isEmpty() ? R.string.general_writing_folder_progress_message1 : R.string.general_writing_folder_progress_message2);
          }
          else {
            if (!baseFolder.isEmpty()) {
              advancement.setTitle(R.string.general_backup_folder);
              advancement.setMessage(timeStamp.isEmpty() ? R.string.general_writing_folder_progress_message1 : R.string.general_writing_folder_progress_message2);
            }
            else {
              advancement.setTitle(R.string.general_backup_notebooks_board);
              advancement.setMessage(timeStamp.isEmpty() ? R.string.notebooksboardexportzip_progress_message1 : R.string.notebooksboardexportzip_progress_message2);
            }
          }
        }
      }
      // On out-of-memory the task still starts; with a null buffer it returns false at once, and
      // onPostExecute cancels the dialog, which ends the activity as cancelled.
      try {
        byteArray = new byte[byteArraySize];
      }
      catch (OutOfMemoryError e) {
        try { 
          Snack.makeText(this, R.string.general_out_of_memory_toast, Snack.Type.Error).show(); 
        }
        catch (Exception x) {}
        catch (Error x) {}
      }
      advancement.show();
      exportZIP = new ExportZIP();
      exportZIP.execute();
    }
  }
  
  /**
   * Background task that writes the archive; the activity's dialog and listeners turn its Boolean
   * result into the activity result.
   */
  private class ExportZIP 
    extends AsyncTask<Integer, Integer, Boolean>
  {
    /**
     * Adds every notebook and folder found directly in folder to the ZIP, naming entries after
     * folderPath, and descends into subfolders. Entries that are neither a notebook nor a folder,
     * and plain files, are skipped.
     */
    private void followRecursively(ZipOutputStream out, File folder, String folderPath) 
      throws IOException 
    {
      String[] subDirs = folder.list();
      if (subDirs != null && subDirs.length > 0) {
        int i = 0;
        while(!isCancelled() && !errorWhileExportZIP && i < subDirs.length) {
          // Path relative to baseFolder, used both to resolve the directory on storage and as the
          // entry name inside the archive; the top level uses the bare child name.
          String dirPath = (folderPath.isEmpty() ? subDirs[i] : folderPath + File.separator + subDirs[i]);
          File dir = ExternalStorage.getDirectory(NotebooksBoardExportZIPActivity.this, baseFolder, dirPath);
          if (dir != null && dir.exists() && dir.isDirectory()) {
            if (Notebook.isNotebook(NotebooksBoardExportZIPActivity.this, baseFolder, dirPath)) {
              Notebook notebook = new Notebook(NotebooksBoardExportZIPActivity.this, baseFolder, dirPath);
              int pages = notebook.getNumberOfPages();
              int layers = notebook.getNumberOfLayers();
              int pageI = 1;
              int[] supplementaries = null;
              // With zero pages no array is needed, because both page loops are skipped.
              if (pages > 0) supplementaries = new int[pages];
              int allSupplementaries = 0;
              while(pageI <= pages) {
                int supplementariesPageI = notebook.getNumberOfSupplementaries(pageI);
                supplementaries[pageI-1] = supplementariesPageI;
                allSupplementaries += supplementariesPageI;
                pageI++;
              }
              int recordings = notebook.getNumberOfRecordings();
              int videos = notebook.getNumberOfVideos();
              // Exact count of names written below: 5 notebook-wide files, 4 plus one per layer
              // for each page, 3 per supplementary, 3 per recording and 5 per video. Example: 2
              // pages, 3 layers, 1 supplementary, 1 video gives 7*2 + 5 + 3 + 5 = 27.
              int maxFiles = (layers+4)*pages + 5 + allSupplementaries*3 + recordings*3 + videos*5; 
              String[] files = new String[maxFiles];
              int s = 0;
              files[s++] = Notebook.getXMLFilename();
              files[s++] = Notebook.getImageBitmapFilename();
              files[s++] = Notebook.getCoverImageBitmapFilename();
              files[s++] = Notebook.getCustomPaperJavaScriptFilename();
              files[s++] = Notebook.getEmptyBitmapFilename();
              pageI = 1;
              while(pageI <= pages) {
                files[s++] = Notebook.getTextFilename(pageI);
                files[s++] = Notebook.getStyleFilename(pageI);
                int pageII = 1;
                while(pageII <= supplementaries[pageI-1]) {
                  files[s++] = Notebook.getTextFilename(pageI, pageII);
                  files[s++] = Notebook.getStyleFilename(pageI, pageII);
                  files[s++] = Notebook.getBoxFilename(pageI, pageII);
                  pageII++;
                }
                files[s++] = Notebook.getKeywordsFilename(pageI);
                files[s++] = Notebook.getUUIDFilename(pageI);
                int layerI = 1;
                while(layerI <= layers) {
                  files[s++] = Notebook.getPageLayerFilename(pageI, layerI);
                  layerI++;
                }
                pageI++;
              }
              int recordingI = 1;
              while(recordingI <= recordings) {
                files[s++] = Notebook.getRecordingAudioFilename(recordingI);
                files[s++] = Notebook.getRecordingRemoteControlFilename(recordingI);
                files[s++] = Notebook.getRecordingCommentFilename(recordingI);
                recordingI++;
              }
              int videoI = 1;
              while(videoI <= videos) {
                files[s++] = Notebook.getVideoVideoFilename(videoI);
                files[s++] = Notebook.getVideoAudioFilename(videoI);
                files[s++] = Notebook.getVideoFrameSizeFilename(videoI);
                files[s++] = Notebook.getVideoCommentFilename(videoI);
                files[s++] = Notebook.getVideoContainerFilename(videoI);
                videoI++;
              }
              // A directory entry (trailing separator) precedes the notebook's files so that empty
              // notebooks still appear in the archive.
              ZipEntry zipEntryFolder = new ZipEntry(dirPath + File.separator);
              out.putNextEntry(zipEntryFolder);
              int si = 0;
              while(!isCancelled() && !errorWhileExportZIP && si < files.length) {
                File file = ExternalStorage.getFile(NotebooksBoardExportZIPActivity.this, baseFolder, dirPath, files[si]);
                // The list holds every possible name; files the notebook does not actually have
                // are skipped without an entry.
                if (file == null || !file.exists() || file.isDirectory()) { si++; continue; }
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                ZipEntry zipEntry = new ZipEntry(dirPath + File.separator + files[si]);
                out.putNextEntry(zipEntry);
                // Copies in chunks of up to the buffer size; read returns -1 at end of file, which
                // ends the loop.
                int bytesRead = in.read(byteArray, 0, byteArraySize);
                while (bytesRead > 0) {
                  out.write(byteArray, 0, bytesRead);
                  bytesRead = in.read(byteArray, 0, byteArraySize);
                }
                out.closeEntry();
                in.close();
                si++;
              }
            }
            else {
              if (Folder.isFolder(NotebooksBoardExportZIPActivity.this, baseFolder, dirPath)) {
                ZipEntry zipEntryFolder = new ZipEntry(dirPath + File.separator);
                out.putNextEntry(zipEntryFolder);
                String[] files = { Folder.getXMLFilename(), Folder.getCoverImageBitmapFilename() };
                int si = 0;
                while(!isCancelled() && !errorWhileExportZIP && si < files.length) {
                  File file = ExternalStorage.getFile(NotebooksBoardExportZIPActivity.this, baseFolder, dirPath, files[si]);
                  if (file == null || !file.exists() || file.isDirectory()) { si++; continue; }
                  BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                  ZipEntry zipEntry = new ZipEntry(dirPath + File.separator + files[si]);
                  out.putNextEntry(zipEntry);
                  int bytesRead = in.read(byteArray, 0, byteArraySize);
                  while (bytesRead > 0) {
                    out.write(byteArray, 0, bytesRead);
                    bytesRead = in.read(byteArray, 0, byteArraySize);
                  }
                  out.closeEntry();
                  in.close();
                  si++;
                }
                // Folder metadata is written before its contents, then the folder's own children
                // are handled with dirPath as their prefix.
                followRecursively(out, dir, dirPath);
              }
            }
          }
          i++;
        }
      }
    }
    
    /**
     * Writes a folder's directory entry and metadata and then its children; used for sharing one
     * folder so the archive root is the folder itself and not just its contents.
     */
    private void followRecursivelyFolder(ZipOutputStream out, File dir, String dirPath) 
      throws IOException 
    {
      ZipEntry zipEntryFolder = new ZipEntry(dirPath + File.separator);
      out.putNextEntry(zipEntryFolder);
      String[] files = { Folder.getXMLFilename(), Folder.getCoverImageBitmapFilename() };
      int si = 0;
      while(!isCancelled() && !errorWhileExportZIP && si < files.length) {
        File file = ExternalStorage.getFile(NotebooksBoardExportZIPActivity.this, baseFolder, dirPath, files[si]);
        if (file == null || !file.exists() || file.isDirectory()) { si++; continue; }
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        ZipEntry zipEntry = new ZipEntry(dirPath + File.separator + files[si]);
        out.putNextEntry(zipEntry);
        int bytesRead = in.read(byteArray, 0, byteArraySize);
        while (bytesRead > 0) {
          out.write(byteArray, 0, bytesRead);
          bytesRead = in.read(byteArray, 0, byteArraySize);
        }
        out.closeEntry();
        in.close();
        si++;
      }
      followRecursively(out, dir, dirPath);
    }
    
    private class CustomDrawingToolFilter 
      implements FilenameFilter
    {
      @Override
      public boolean accept(File dir, String name) {
        return (name.equals("customdrawing.xml") ||
                (name.length() > 16 && name.startsWith("customdrawing") && name.endsWith(".js")) || 
                (name.length() > 25 && name.startsWith("customdrawing_comment") && name.endsWith(".txt")) || 
                (name.length() > 24 && name.startsWith("customdrawing_author") && name.endsWith(".txt")) || 
                (name.length() > 17 && name.startsWith("customdrawing") && name.endsWith(".png")));
      }
    }
    
    /**
     * For whole-board exports only: copies the matching custom drawing tool files from the app
     * directory to the archive root under their bare names.
     */
    private void customDrawingTools(ZipOutputStream out) 
      throws IOException 
    {
      File appDir = ExternalStorage.getAppDirectory(NotebooksBoardExportZIPActivity.this);
      if (appDir == null) return;
      CustomDrawingToolFilter filter = new CustomDrawingToolFilter();
      String[] files = appDir.list(filter);
      // Null means the directory could not be listed; both null and empty lists add nothing.
      if (files == null || files.length <= 0) return;
      int fi = 0;
      while(!isCancelled() && !errorWhileExportZIP && fi < files.length) {
        File file = ExternalStorage.getFile(NotebooksBoardExportZIPActivity.this, files[fi]);
        if (file == null || !file.exists() || file.isDirectory()) { fi++; continue; }
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        ZipEntry zipEntry = new ZipEntry(files[fi]);
        out.putNextEntry(zipEntry);
        int bytesRead = in.read(byteArray, 0, byteArraySize);
        while (bytesRead > 0) {
          out.write(byteArray, 0, bytesRead);
          bytesRead = in.read(byteArray, 0, byteArraySize);
        }
        out.closeEntry();
        in.close();
        fi++;
      }
    }
    
    private class EmptyBitmapFilter
      implements FilenameFilter
    {
      @Override
      public boolean accept(File dir, String name) {
        // "empty" plus ".png" is 9 characters, so the length test requires at least two characters
        // between them.
        return (name.length() > 10 && name.startsWith("empty") && name.endsWith(".png"));
      }
    }
    
    /**
     * For whole-board exports only: copies the matching empty-page bitmaps from the app directory
     * to the archive root.
     */
    private void emptyBitmaps(ZipOutputStream out) 
      throws IOException 
    {
      File appDir = ExternalStorage.getAppDirectory(NotebooksBoardExportZIPActivity.this);
      if (appDir == null) return;
      EmptyBitmapFilter filter = new EmptyBitmapFilter();
      String[] files = appDir.list(filter);
      if (files == null || files.length <= 0) return;
      int fi = 0;
      while(!isCancelled() && !errorWhileExportZIP && fi < files.length) {
        File file = ExternalStorage.getFile(NotebooksBoardExportZIPActivity.this, files[fi]);
        if (file == null || !file.exists() || file.isDirectory()) { fi++; continue; }
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        ZipEntry zipEntry = new ZipEntry(files[fi]);
        out.putNextEntry(zipEntry);
        int bytesRead = in.read(byteArray, 0, byteArraySize);
        while (bytesRead > 0) {
          out.write(byteArray, 0, bytesRead);
          bytesRead = in.read(byteArray, 0, byteArraySize);
        }
        out.closeEntry();
        in.close();
        fi++;
      }
    }
    
    @Override
    public Boolean doInBackground(Integer... dum) {
      exportZIPRunning = true;
      errorWhileExportZIP = false;
      if (byteArray != null) {
        try {
          File dir = null;
          // The whole board is read from the app directory, a single folder from its own
          // directory.
          if (baseFolder.isEmpty()) dir = ExternalStorage.getAppDirectory(NotebooksBoardExportZIPActivity.this);
          else dir = ExternalStorage.getDirectory(NotebooksBoardExportZIPActivity.this, baseFolder);
          if (dir != null) {
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(ZIPFile)));
            // Starting recursively
            if (share && !baseFolder.isEmpty()) {
              // Share mode temporarily moves baseFolder up one level so that entries start with
              // the folder's own name, then restores it. Example: "a/b" becomes "a", entries
              // become "b/...", then "a/b" again.
              int lastIndex = baseFolder.lastIndexOf(File.separator);
              String folderBaseName = (lastIndex == -1 ? baseFolder : baseFolder.substring(lastIndex + 1));
              baseFolder = (lastIndex == -1 ? "" : baseFolder.substring(0, lastIndex));
              followRecursivelyFolder(out, dir, folderBaseName);
              baseFolder = (!baseFolder.isEmpty() ? baseFolder + File.separator + folderBaseName : folderBaseName);
            }
            else {
              // Backup, copy and duplicate put entries relative to the exported root, so the
              // archive contains its contents without the root's own name.
              followRecursively(out, dir, "");
              // Custom tools
              if (baseFolder.isEmpty()) {
                customDrawingTools(out);
                emptyBitmaps(out);
              }
            }
            // End of recursion
            out.flush();
            out.close();
            // A cancelled run deletes the partial archive after closing it, so no truncated ZIP is
            // left behind.
            if (isCancelled()) {
              if (ZIPFile.exists()) ZIPFile.delete();
              exportZIPRunning = false;
              return false;
            }
            if (!errorWhileExportZIP && advancement != null) advancement.sleep();
            exportZIPRunning = false;
            return true;
          }
          else errorWhileExportZIP = true;
        }
        catch (IOException ex) { errorWhileExportZIP = true; }
        catch (Exception ex) { errorWhileExportZIP = true; }
        catch (Error ex) { errorWhileExportZIP = true; }
      }
      exportZIPRunning = false;
      return false;
    }
    
    @Override
    public void onProgressUpdate(Integer... progress) {
    }
    
    @Override
    public void onPostExecute(Boolean done) {
      if (errorWhileExportZIP) 
        Snack.makeText(NotebooksBoardExportZIPActivity.this, 
                       getString(R.string.general_cannot_write_file_toast, ZIPFile.getName()), 
                       Snack.Type.Error).show();
      if (advancement != null) {
        if (done) advancement.dismiss();
        else advancement.cancel();
        advancement = null;
      }
    }
  }
  
}
