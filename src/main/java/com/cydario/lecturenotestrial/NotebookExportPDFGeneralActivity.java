/*
 * Runs a two-step export chain. It first starts NotebookExportPDFActivity to write the notebook to
 * a PDF file; if that succeeds, it starts NotebookExportGeneralActivity and passes that activity's
 * outcome back to its own caller. The notebook path, name and page set are read from shared
 * preferences under the NotebookExportGeneral prefix. They are copied, with the target file name
 * and fixed Deflate compression, into the NotebookExportPDF keys before the PDF step starts.
 * onCreate does the setup and launches the first step, onActivityResult uses the request code to
 * tell which step finished, and onResume reapplies orientation, title and lock-screen settings.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.WindowManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class NotebookExportPDFGeneralActivity extends Activity {

    private static final String TAG="LectureNotes";
    private static final boolean log=false;

    private final static String appName="LectureNotes";
    /**
     * Prefix removed from the activity label when the hide-app-name preference is on.
     */
    private final static String appNameToHide="LectureNotes — ";
    /**
     * Label as it was before any rewriting. onResume rebuilds the title from this value rather
     * than from the already changed title, which would otherwise repeat the quoted notebook name.
     */
    private String initialTitle=null;
    private boolean useDarkTheme=false;

    // Activity codes
    private static final int exportPDF=0;
    /**
     * Must differ from exportPDF, because onActivityResult switches on the request code to find
     * out which step returned.
     */
    private static final int exportGeneral=1;

    /**
     * Defaults used when the preferences hold no value; an empty path leaves the folder part out
     * of the title.
     */
    private String path="";
    private String name="Notebook";

    /**
     * Fixed PDF file name, used unless the notebook-name preference is on.
     */
    public static final String generalPDFFilename="general.pdf";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
        if(useDarkTheme) setTheme(R.style.Theme_Holo_Dark_Black);

        try {
            // Dialog sizes 1 and 2 select the smaller layouts; any other value uses the standard
            // layout.
            switch (LectureNotesPrefs.getDialogSize(this)) {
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
        } catch(InflateException ie) {
            // Any inflation failure, whether an exception or an error, shows a message inside its
            // own guarded call, cancels and returns, so none of the later setup runs on a
            // finishing activity.
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }catch(Exception |Error ignored) {
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        } catch(Exception e) {
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }catch(Exception |Error ignored) {
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        } catch(Error er) {
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }catch(Exception |Error ignored) {
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Maps the orientation preference to a requested orientation; any other value leaves it
        // unspecified.
        switch(LectureNotesPrefs.getAppDisplayOrientation(this)) {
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

        path = getSharedPreferences(appName, MODE_PRIVATE).getString("NotebookExportGeneral:path", path);
        name = getSharedPreferences(appName, MODE_PRIVATE).getString("NotebookExportGeneral:name", name);

        String mTitle;
        // With the hide-folder preference off, path Lectures and name Math put Lectures/Math
        // between the quote strings. An empty path, or the preference on, gives just Math.
        initialTitle=getTitle().toString();
        if(LectureNotesPrefs.getHideAppName(this)) mTitle=initialTitle.replace(appNameToHide,"");
        else mTitle=initialTitle.replace(appName,"LectureNotes (Trial Version)");
        setTitle(mTitle + getString(R.string.general_leftquote) + ((LectureNotesPrefs.getHideFolderPath(this) || path.isEmpty()) ? name : (path + File.separator + name)) + getString(R.string.general_rightquote));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(LectureNotesPrefs.getKeepScreenUnlocked(this)) {
            // API 27 and later use setShowWhenLocked; older versions use the two window flags
            // instead.
            if(android.os.Build.VERSION.SDK_INT>=27) setShowWhenLocked(true);
            else getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        String filename;
        // With the notebook-name preference on, a notebook called Math is written as Math.pdf;
        // otherwise generalPDFFilename is used. A null result from either call cancels the export.
        if(LectureNotesPrefs.getUseNotebookNamePDFGeneralExport(this)) filename=ExternalStorage.getFilename(this,path,name, name + ".pdf");
        else filename=ExternalStorage.getFilename(this, path, name, generalPDFFilename);

        if (filename != null) {

            Set<String> pageSet = getSharedPreferences(appName, MODE_PRIVATE).getStringSet("NotebookExportGeneral:pageSet", new HashSet<String>());

            // commit writes synchronously, so the NotebookExportPDF values are stored before the
            // PDF activity starts below. The page set is passed through unchanged and defaults to
            // an empty set; the compression level is fixed at 100.
            getSharedPreferences(appName, MODE_PRIVATE).edit()
                    .putString("NotebookExportPDF:path", path)
                    .putString("NotebookExportPDF:name", name)
                    .putStringSet("NotebookExportPDF:pageSet", pageSet)
                    .putString("NotebookExportPDF:targetPDFfile", filename)
                    .putInt("NotebookExportPDF:compression", NotebookExportPDFActivity.compressionPDFToInt(NotebookExportPDFActivity.CompressionPDF.Deflate))
                    .putInt("NotebookExportPDF:compressionLevel", 100)
                    .commit();

            Intent intent = new Intent(this, NotebookExportPDFActivity.class);

            try {
                // If the start fails, only a message is shown and the activity stays open without
                // setting a result.
                startActivityForResult(intent, exportPDF);
            } catch (Exception | Error e) {
                Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
            }
        }
        else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats the orientation, title and lock-screen steps from onCreate, so preference
        // changes made while a child activity was in front take effect on return.
        switch(LectureNotesPrefs.getAppDisplayOrientation(this)) {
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

        String mTitle;
        if(LectureNotesPrefs.getHideAppName(this)) mTitle=initialTitle.replace(appNameToHide,"");
        else mTitle=initialTitle.replace(appName,"LectureNotes (Trial Version)");
        setTitle(mTitle + getString(R.string.general_leftquote) + ((LectureNotesPrefs.getHideFolderPath(this) || path.isEmpty()) ? name : (path + File.separator + name)) + getString(R.string.general_rightquote));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(LectureNotesPrefs.getKeepScreenUnlocked(this)) {
            if(android.os.Build.VERSION.SDK_INT>=27) setShowWhenLocked(true);
            else getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK from the PDF step moves on to the general export step. RESULT_CANCELED
        // cancels this activity as well, and any other code leaves it open. The second step's OK
        // or CANCELED is passed straight on to the caller.
        switch(requestCode) {
            case exportPDF:
                if (resultCode == RESULT_OK) {
                    try {
                        startActivityForResult(new Intent(this, NotebookExportGeneralActivity.class), exportGeneral);
                    } catch (Exception | Error e) {
                        Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            case exportGeneral:
                if(resultCode==RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                else if(resultCode==RESULT_CANCELED) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
