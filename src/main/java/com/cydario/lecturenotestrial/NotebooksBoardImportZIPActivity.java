/*
 * Restores a ZIP archive into external storage, either as a whole notebooks board or under one
 * base folder, while a cancelable progress dialog is shown. The archive URI and the base folder
 * come from shared preferences written before this activity starts. onCreate sets theme, layout,
 * orientation and title. Each onResume reads the URI, builds the dialog, allocates a 1 MB copy
 * buffer and starts the ImportZIP background task. The task reports through flags on the activity
 * that onPostExecute and the dialog listeners read to pick a message and the activity result.
 * onPause and the dialog's cancel listener stop the task and wait up to about 2 seconds (200 × 10
 * ms) for it to end.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NotebooksBoardImportZIPActivity extends Activity
{
   /**
    * Preference key for the archive URI string; onResume finishes with RESULT_CANCELED when it is
    * missing or empty.
    */
   public final static String URI = "NotebooksBoardImportZIP:uri";
   /**
    * Preference key for the base folder; an empty value means a whole board restore, otherwise
    * titles, dialog texts and the icon switch to the folder variant and the folder becomes the
    * root passed to ExternalStorage.
    */
   public final static String FOLDER = "NotebooksBoardImportZIP:folder";

   private final static boolean log = false;
   /**
    * Gates the error message and Log.e output in onPostExecute.
    */
   private final static boolean logError = true;
   private final static String TAG = "LectureNotes";

   /**
    * Used both as the SharedPreferences file name and as the text replaced in the window title.
    */
   private final static String appName = "LectureNotes";
   /**
    * Prefix removed from the title when the hide-app-name preference is set.
    */
   private final static String appNameToHide = "LectureNotes — ";

   /**
    * Captured in onCreate before any setTitle call, so onResume can rebuild the title from the
    * unmodified text.
    */
   private String initialTitle = null;
   private boolean useDarkTheme = false;

   private Uri uri = null;

   private String baseFolder = "";

   /**
    * 1024 × 1024 = 1,048,576 bytes; every read from the archive asks for at most this many.
    */
   private final static int byteArraySize = 1024 * 1024;  // 1 MB

   /**
    * Filtering and dithering paint applied at each downscaling step in setAppIcon.
    */
   private final android.graphics.Paint bitmapFilterDither = new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG | android.graphics.Paint.DITHER_FLAG);

   private Advancement advancement = null;
   private ImportZIP importZIP = null;
   /**
    * Set true at the start of doInBackground and false on each of its returns; onPause and the
    * cancel listener poll it to wait for the task to end.
    */
   private boolean importZIPRunning = false;
   /**
    * Set by the dialog's cancel listener so that the dismiss listener also reports
    * RESULT_CANCELED.
    */
   private boolean cancelWhileImportZIP = false;
   /**
    * Cleared at the start of each run; any failure sets it together with one of the three cause
    * flags below, which onPostExecute checks in this order.
    */
   private boolean errorWhileImportZIP = false;
   private boolean fileNotFoundExceptionWhileImportZIP = false;
   private boolean securityExceptionWhileImportZIP = false;
   private boolean generalErrorWhileImportZIP = false;
   /**
    * Code number shown in the general error message and the log; each failure point in
    * doInBackground sets its own value.
    */
   private int errorWhileImportZIPLineNumber = 64;
   /**
    * Shared copy buffer allocated in onResume; while it is null the task reads nothing and returns
    * false, and onPause releases it only once the task is no longer running.
    */
   private byte[] byteArray = null;

   /**
    * On API 14 and later sets the action bar icon: the launcher icon for a board restore, or for a
    * folder restore the folder's cached icon, rendering and caching one from a cover view when
    * none exists.
    */
   private void setAppIcon()
   {
      if (android.os.Build.VERSION.SDK_INT >= 14)
         {
            Drawable icon = LectureNotes.getDrawable(this, R.mipmap.ic_launcher0);
            Bitmap bitmap = null;
            if (!baseFolder.isEmpty())
               {
                  try
                     {
                        android.view.View view = null;
                        Folder folder = new Folder(this, baseFolder);
                        bitmap = folder.readIconBitmapFromFile();
                        // No cached icon yet, so a cover view is drawn at width 200 and scaled
                        // down in two halving steps.
                        if (bitmap == null)
                           {
                              boolean useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);
                              int height = 0;
                              if (useElaborateIcons)
                                 {
                                    BitmapCoverWithNameView iconCoverView = new BitmapCoverWithNameView(this, 1, 0);
                                    view = iconCoverView;
                                    iconCoverView.setFolder(folder);
                                    iconCoverView.doNotDrawBackground();
                                    height = 200;
                                 }
                              else
                                 {
                                    FolderCoverView iconCoverView = new FolderCoverView(this);
                                    view = iconCoverView;
                                    iconCoverView.setFolder(folder);
                                    iconCoverView.doNotDrawBackground();
                                    iconCoverView.setTextSize(1);
                                    height = 280;
                                 }
                              // The view is never attached to a window, so it must be sized and
                              // laid out by hand before draw can render it at 200 × height.
                              view.setLayoutParams(new android.view.ViewGroup.LayoutParams(200, height));
                              view.layout(0, 0, 200, height);
                              Bitmap bitmapTmp1 = Bitmap.createBitmap(200, height, Bitmap.Config.ARGB_8888);
                              view.draw(new Canvas(bitmapTmp1));
                              if (useElaborateIcons)
                                 ((BitmapCoverWithNameView)view).destroy();
                              else
                                 ((FolderCoverView)view).destroy();
                              // Halving twice with the filtering paint keeps detail better than
                              // one large step; for height 280 the sizes go 200×280, 100×140, then
                              // 50×70.
                              Bitmap bitmapTmp2 = Bitmap.createBitmap(100, height / 2, Bitmap.Config.ARGB_8888);
                              android.graphics.Canvas canvas = new android.graphics.Canvas(bitmapTmp2);
                              android.graphics.Rect src = new android.graphics.Rect(0, 0, 200, height);
                              android.graphics.Rect dst = new android.graphics.Rect(0, 0, 100, height / 2);
                              canvas.drawBitmap(bitmapTmp1, src, dst, bitmapFilterDither);
                              bitmapTmp1.recycle();
                              Bitmap bitmapTmp3 = Bitmap.createBitmap(50, height / 4, Bitmap.Config.ARGB_8888);
                              canvas = new android.graphics.Canvas(bitmapTmp3);
                              src.set(0, 0, 100, height / 2);
                              dst.set(0, 0, 50, height / 4);
                              canvas.drawBitmap(bitmapTmp2, src, dst, bitmapFilterDither);
                              bitmapTmp2.recycle();
                              // The final bitmap takes the launcher icon's intrinsic size, and the
                              // 50 × height/4 image is drawn at its top-left with the rest left
                              // transparent, since dst still holds 0,0,50,height/4.
                              int widthAppIcon  = icon.getIntrinsicWidth();
                              int heightAppIcon = icon.getIntrinsicHeight();
                              src.set(0, 0, 50, height / 4);
                              bitmap = Bitmap.createBitmap(widthAppIcon, heightAppIcon, Bitmap.Config.ARGB_8888);
                              canvas = new android.graphics.Canvas(bitmap);
                              canvas.drawBitmap(bitmapTmp3, src, dst, bitmapFilterDither);
                              bitmapTmp3.recycle();
                              // Cached so that later calls take the readIconBitmapFromFile path
                              // instead of rendering again.
                              folder.writeIconBitmapToFile(bitmap);
                           }
                        BitmapDrawable iconCover = new BitmapDrawable(getResources(), bitmap);
                        getActionBar().setIcon(iconCover);
                     }
                  catch (Exception e)
                     {
                        if (getActionBar() != null)
                           getActionBar().setIcon(icon);
                     }
                  catch (Error e)
                     {
                        if (getActionBar() != null)
                           getActionBar().setIcon(icon);
                     }
               }
            else
               getActionBar().setIcon(icon);
         }

   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
      // The theme must be set before setContentView so that the inflated views use it.
      if (useDarkTheme)
         setTheme(R.style.Theme_Holo_Dark_Black);

      try
         {
            // Values 1 and 2 pick the smaller layouts; every other value uses the default one.
            switch (LectureNotesPrefs.getDialogSize(this))
               {
                  case 1:
                     setContentView(R.layout.notebooksboardimportzip_small1layout);
                     break;
                  case 2:
                     setContentView(R.layout.notebooksboardimportzip_small2layout);
                     break;
                  default:
                     setContentView(R.layout.notebooksboardimportzip_layout);
                     break;
               }
         }
      catch (android.view.InflateException e)
         {
            // The message is wrapped in its own try so that a failure to show it still lets
            // setResult and finish run.
            try
               {
                  Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
               }
            catch (Exception ee) {}
            catch (Error ee) {}
            setResult(RESULT_CANCELED);
            finish();
            return;
         }
      catch (Exception e)
         {
            try
               {
                  Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
               }
            catch (Exception ee) {}
            catch (Error ee) {}
            setResult(RESULT_CANCELED);
            finish();
            return;
         }
      catch (Error e)
         {
            try
               {
                  Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
               }
            catch (Exception ee) {}
            catch (Error ee) {}
            setResult(RESULT_CANCELED);
            finish();
            return;
         }

      // Orientation comes from the app preference; onResume repeats this so a change made while
      // paused takes effect.
      switch (LectureNotesPrefs.getAppDisplayOrientation(this))
         {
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

      SharedPreferences settings = getSharedPreferences(appName, MODE_PRIVATE);
      baseFolder = settings.getString(FOLDER, "");

      initialTitle = getTitle().toString();

      String title = ((baseFolder.isEmpty()) ? initialTitle : getString(R.string.notebooksboardimportzip_folder_title));
      // With hide-app-name set the app name prefix is stripped; otherwise the app name is replaced
      // by the trial label.
      setTitle(LectureNotesPrefs.getHideAppName(this) ? title.replace(appNameToHide, "") : title.replace(appName, "LectureNotes (Trial Version)"));

      setAppIcon();

      // Keeps the screen on so the device does not sleep during a long import.
      getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      if (LectureNotesPrefs.getKeepScreenUnlocked(this))
         {
            // API 27 added setShowWhenLocked; older versions use the window flags instead.
            if (android.os.Build.VERSION.SDK_INT >= 27)
               setShowWhenLocked(true);
            else
               getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
         }
   }

   @Override
   public void onPause()
   {
      super.onPause();

      if (advancement != null)
         {
            advancement.cancel();
            advancement = null;
         }
      if (importZIP != null)
         {
            if (importZIPRunning)
               {
                  // cancel(true) may interrupt the worker thread; the loop then polls at most 200
                  // times at 10 ms, about 2 seconds, and ends early once doInBackground clears
                  // importZIPRunning.
                  importZIP.cancel(true);
                  importZIP = null;
                  int counter = 200;
                  while (importZIPRunning && (--counter >= 0))
                     {
                        try
                           {
                              Thread.sleep(10);
                           }
                        catch (InterruptedException e)
                           {
                           }
                     }
               }
         }
      // The buffer is released only when the task has ended, because a still-running task keeps
      // reading into it.
      if (!importZIPRunning)
         byteArray = null;
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
   }

   @Override
   public void onResume()
   {
      super.onResume();

      switch (LectureNotesPrefs.getAppDisplayOrientation(this))
         {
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

      String title = ((baseFolder.isEmpty()) ? initialTitle : getString(R.string.notebooksboardimportzip_folder_title));
      setTitle(LectureNotesPrefs.getHideAppName(this) ? title.replace(appNameToHide, "") : title.replace(appName, "LectureNotes (Trial Version)"));

      setAppIcon();

      getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      if (LectureNotesPrefs.getKeepScreenUnlocked(this))
         {
            if (android.os.Build.VERSION.SDK_INT >= 27)
               setShowWhenLocked(true);
            else
               getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
         }

      SharedPreferences settings = getSharedPreferences(appName, MODE_PRIVATE);
      // An empty or missing URI means there is nothing to import.
      String uriStr = settings.getString(URI, "");
      if (uriStr.isEmpty())
         {
            setResult(RESULT_CANCELED);
            finish();
            return;
         }
      else
         uri = Uri.parse(uriStr);

      advancement = new Advancement(this);
      advancement.setProgressStyle(0);
      // The dialog can be cancelled with Back but not by touching outside it.
      advancement.setCancelable(true);
      advancement.setCanceledOnTouchOutside(false);
      advancement.setOnCancelListener(new DialogInterface.OnCancelListener()
      { @Override public void onCancel(DialogInterface dialog)
      {
      // Cancelling the dialog stops the task the same way onPause does, waiting up to about 2
      // seconds for it to end.
      if (importZIP != null)
      {
      if (importZIPRunning)
      {
      importZIP.cancel(true);
      importZIP = null;
      int counter = 200;
      while (importZIPRunning && (--counter >= 0))
      {
      try { Thread.sleep(10); } catch (InterruptedException e) { }
      }
      }
      }
      // Recorded so that a later dismiss does not report RESULT_OK.
      cancelWhileImportZIP = true;
      setResult(RESULT_CANCELED);
      finish();
      }
      });
      advancement.setOnDismissListener(new DialogInterface.OnDismissListener()
      { @Override public void onDismiss(DialogInterface dialog)
      {
      // RESULT_OK is reported only when the import was neither cancelled nor failed.
      setResult(((cancelWhileImportZIP || errorWhileImportZIP) ? RESULT_CANCELED : RESULT_OK));
      finish();
      }
      });
      if (!baseFolder.isEmpty())
         {
            advancement.setTitle(R.string.general_restore_folder);
            advancement.setMessage(R.string.notebooksboardimportzip_folder_progress_message);
         }
      else
         {
            advancement.setTitle(R.string.general_restore_notebooks_board);
            advancement.setMessage(R.string.notebooksboardimportzip_progress_message);
         }

      // On OutOfMemoryError the buffer stays null; the task then returns false at once and
      // onPostExecute cancels the dialog without an error message, because errorWhileImportZIP
      // stays false.
      try
         {
            byteArray = new byte[byteArraySize];
         }
      catch (OutOfMemoryError e)
         {
            try
               {
                  Snack.makeText(this, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
               }
            catch (Exception ee) {}
            catch (Error ee) {}
         }

      // The dialog is shown before the task starts, so its listeners are in place when
      // onPostExecute dismisses or cancels it.
      advancement.show();

      importZIP = new ImportZIP();
      importZIP.execute();
   }

   private class ImportZIP extends AsyncTask<Integer, Integer, Boolean>
   {
      /**
       * Deletes children depth first and then the directory itself, which is deleted only when
       * every child was removed; returns false if any deletion failed.
       */
      private boolean removeDirectoryRecursively(File directory)
      {
         boolean removed = true;
         String[] children = directory.list();
         // list() returns null when the path is not a readable directory; then only the directory
         // itself is deleted.
         if (children != null)
            if (children.length > 0)
               for (int i = 0; i < children.length; i++)
                  {
                     File child = new File(directory, children[i]);
                     // The non-short-circuit & still attempts each remaining child after one
                     // fails.
                     removed = removed & ((child.isDirectory()) ? removeDirectoryRecursively(child) : child.delete());
                  }
         return (removed ? directory.delete() : removed);
      }

      /**
       * Splits the path on the platform separator, quoted so it is matched literally in the regex,
       * and reports any segment that is exactly ".."; for example "a/../b" gives true while
       * "a/..b" gives false.
       */
      private boolean containsParentReference(String path)
      {
         for (String part : path.split(java.util.regex.Pattern.quote(File.separator)))
            if (part.equals(".."))
               return true;
         return false;
      }

      @Override
      public Boolean doInBackground(Integer ... params)
      {
         // Flags shared with the UI thread are reset so that results from an earlier run do not
         // carry over.
         importZIPRunning = true;
         errorWhileImportZIP = false;
         fileNotFoundExceptionWhileImportZIP = false;
         securityExceptionWhileImportZIP = false;
         generalErrorWhileImportZIP = false;
         errorWhileImportZIPLineNumber = 108;

         if (byteArray != null)
            {
               try
                  {
                     ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(getContentResolver().openInputStream(uri)));
                     // A null first entry means the stream is not a readable ZIP archive, which is
                     // reported as a general error.
                     ZipEntry zipEntry = zipInputStream.getNextEntry();
                     String baseDirectory = null;
                     if (zipEntry != null)
                        {
                           // zip file is good

                           while (!isCancelled() && (!errorWhileImportZIP) && (zipEntry != null))
                              {
                                 // Directory entries have no data and get no action of their own.
                                 if (!zipEntry.isDirectory())
                                    {
                                       String path = zipEntry.getName();
                                       // The path is split at its last separator;
                                       // "Board/Notebook/page1.png" gives baseDirectory
                                       // "Board/Notebook" and fileName "page1.png", while entries
                                       // at the archive root (index -1) or containing ".." take
                                       // the skip branch.
                                       int index = path.lastIndexOf(File.separator);
                                       if ((index != -1) && !containsParentReference(path))
                                          {
                                             // Overwritten for every extracted entry, so the
                                             // cancellation cleanup below removes only the
                                             // directory of the last extracted entry.
                                             baseDirectory = path.substring(0, index);
                                             String fileName = path.substring(index + 1);
                                             File file = ExternalStorage.getFile(NotebooksBoardImportZIPActivity.this, baseFolder, baseDirectory, fileName);
                                             // A null file from ExternalStorage stops the loop as
                                             // a general error.
                                             if (file != null)
                                                {
                                                   BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new java.io.FileOutputStream(file));
                                                   // The stream returns only data of the current entry
                                                   // and -1 at its end, so this loop copies exactly one
                                                   // entry.
                                                   int sz = zipInputStream.read(byteArray, 0, byteArraySize);
                                                   while (sz > 0)
                                                      {
                                                         bufferedOutputStream.write(byteArray, 0, sz);
                                                         sz = zipInputStream.read(byteArray, 0, byteArraySize);
                                                      }
                                                   bufferedOutputStream.flush();
                                                   bufferedOutputStream.close();
                                                }
                                             else
                                                {
                                                   errorWhileImportZIP = true;
                                                   generalErrorWhileImportZIP = true;
                                                   errorWhileImportZIPLineNumber = 155;
                                                }
                                          }
                                       else
                                          {
                                             // skip file in root directory or with a parent directory reference
                                             int sz = zipInputStream.read(byteArray, 0, byteArraySize);
                                             // Reads and discards the data of an entry that is not
                                             // extracted.
                                             while (sz > 0)
                                                sz = zipInputStream.read(byteArray, 0, byteArraySize);
                                          }
                                    }
                                 zipEntry = zipInputStream.getNextEntry();
                              }
                        }
                     else
                        {
                           // not a zip file

                           errorWhileImportZIP = true;
                           generalErrorWhileImportZIP = true;
                           errorWhileImportZIPLineNumber = 172;
                        }

                     zipInputStream.close();

                     // On cancellation the directory of the last extracted entry is removed from
                     // under the base folder and false is returned.
                     if (isCancelled())
                        {
                           // remove all files and folders

                           if (baseDirectory != null)
                              {
                                 File base = ExternalStorage.getDirectory(NotebooksBoardImportZIPActivity.this, baseFolder, baseDirectory);
                                 if (base != null)
                                    if (base.exists())
                                       removeDirectoryRecursively(base);
                              }
                           importZIPRunning = false;
                           return false;
                        }

                     // The sleep step is called only on success.
                     if (!errorWhileImportZIP)
                        if (advancement != null)
                           advancement.sleep();
                     importZIPRunning = false;
                     return true;
                  }
               catch (FileNotFoundException e)
                  {
                     // FileNotFoundException from opening the URI or creating an output file gets
                     // its own flag so onPostExecute can ask for the storage read permission.
                     errorWhileImportZIP = true;
                     fileNotFoundExceptionWhileImportZIP = true;
                     errorWhileImportZIPLineNumber = 205;
                  }
               catch (SecurityException e)
                  {
                     errorWhileImportZIP = true;
                     securityExceptionWhileImportZIP = true;
                     errorWhileImportZIPLineNumber = 211;
                  }
               catch (Exception e)
                  {
                     errorWhileImportZIP = true;
                     generalErrorWhileImportZIP = true;
                     errorWhileImportZIPLineNumber = 217;
                  }
               catch (Error e)
                  {
                     errorWhileImportZIP = true;
                     generalErrorWhileImportZIP = true;
                     errorWhileImportZIPLineNumber = 223;
                  }
            }
         // Reached after any caught failure or when the buffer is null.
         importZIPRunning = false;
         return false;
      }

      @Override
      public void onPostExecute(Boolean success)
      {
         if (errorWhileImportZIP)
            {
               if (logError)
                  {
                     // File-not-found also triggers the external storage read permission check,
                     // since a missing permission can make opening the archive fail.
                     if (fileNotFoundExceptionWhileImportZIP)
                        {
                           Snack.makeText(NotebooksBoardImportZIPActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                           NotebooksBoardActivity.checkReadExternalStoragePermission(NotebooksBoardImportZIPActivity.this);
                        }
                     else if (securityExceptionWhileImportZIP)
                        {
                           Snack.makeText(NotebooksBoardImportZIPActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                        }
                     else if (generalErrorWhileImportZIP)
                        {
                           // The general error message includes the code number of the failing
                           // step.
                           Snack.makeText(NotebooksBoardImportZIPActivity.this, getString(R.string.general_import_general_error_number_toast, errorWhileImportZIPLineNumber), Snack.Type.Error).show();
                        }
                     Log.e(TAG, "[error] id:678, extra:" + errorWhileImportZIPLineNumber);
                  }
            }

         // Dismiss lets the dismiss listener report RESULT_OK unless an error was flagged; cancel
         // routes through the cancel listener, which reports RESULT_CANCELED.
         if (advancement != null)
            {
               if (success)
                  advancement.dismiss();
               else
                  advancement.cancel();
               advancement = null;
            }
      }
   }
}
