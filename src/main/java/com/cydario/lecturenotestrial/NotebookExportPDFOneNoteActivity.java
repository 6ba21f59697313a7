/*
 * Chains a PDF export and a OneNote export for one notebook. The notebook's path and name come
 * from the NotebookExportOneNote keys in the LectureNotes shared preferences. They are copied,
 * with the page set and a target PDF file, into the NotebookExportPDF keys, and then
 * NotebookExportPDFActivity is started. When that export succeeds, NotebookExportOneNoteActivity
 * is started, and its OK or cancel becomes this activity's own result. While the chain runs, this
 * activity shows a small layout and a title naming the notebook.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.WindowManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class NotebookExportPDFOneNoteActivity extends Activity {
    
    @SuppressWarnings("unused")
    private static final String TAG = "LectureNotes";
    
    /**
     * Name of the shared preferences file used for every setting read and written here, and also
     * the text that is swapped out in the window title.
     */
    private static final String appName = "LectureNotes";
    /**
     * Prefix removed from the title when the app name is hidden; it includes the dash and the
     * spaces around it, so no separator is left behind.
     */
    private static final String appNameToHide = "LectureNotes \u2014 ";
    
    @SuppressWarnings("unused")
    private static final boolean log = false;
    
    /**
     * Request codes for the two chained activities. exportPDF is also passed to setResult on early
     * exits, and its value 0 equals Activity.RESULT_CANCELED.
     */
    private static final int exportPDF  = 0;
    private static final int exportOneNote = 1;

    /**
     * File name handed to ExternalStorage.getFilename for the PDF that the first step writes.
     */
    public static final String oneNotePDFFilename = "onenote.pdf";
    
    /**
     * Title before any change, kept so onResume can rebuild the title from unmodified text.
     */
    private String initialTitle = null;

    private boolean useDarkTheme = false;

    
    /**
     * Defaults used when nothing is stored under the NotebookExportOneNote keys; an empty path
     * makes the title show the name alone.
     */
    private String path = "";
    private String name = "Notebook";
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The theme has to be set before setContentView so the inflated views use it.
        useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
        if (useDarkTheme) setTheme(R.style.Theme_Holo_Dark_Black);

        try {
            // Dialog size 1 and 2 pick smaller layouts; 0 and any other value fall back to the
            // full-size layout.
            switch (LectureNotesPrefs.getDialogSize(this)) {
                case 0:
                default:
                    setContentView(R.layout.notebookexportonenote_layout);
                    break;
                case 1:
                    setContentView(R.layout.notebookexportonenote_small1layout);
                    break;
                case 2:
                    setContentView(R.layout.notebookexportonenote_small2layout);
                    break;
            }
        } catch (InflateException ex) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            } catch (Exception | Error ex2) { }
            setResult(exportPDF);
            finish();
            return;
        } catch (Exception ex) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            } catch (Exception | Error ex2) { }
            setResult(exportPDF);
            finish();
            return;
        } catch (Error er) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            } catch (Exception | Error ex2) { }
            setResult(exportPDF);
            finish();
            return;
        }
        
        // Orientation follows the app-wide preference; any value other than the four fixed ones
        // leaves it to the system.
        switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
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
            default:
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }

        // Path and name are read here and copied below into the NotebookExportPDF keys, so both
        // steps work on the same notebook.
        path = getSharedPreferences(appName, MODE_PRIVATE).getString("NotebookExportOneNote:path", path);
        name = getSharedPreferences(appName, MODE_PRIVATE).getString("NotebookExportOneNote:name", name);

        // Example: with the app name shown, path Lectures and name Math, LectureNotes in the label
        // becomes the trial wording, followed by Lectures, the file separator and Math between the
        // two quote strings.
        initialTitle = this.getTitle().toString();
        String title = this.getTitle().toString();
        if (LectureNotesPrefs.getHideAppName(this)) title = title.replace(appNameToHide, ""); else title = title.replace(appName, "LectureNotes (Trial Version)");
        this.setTitle(title + getString(R.string.general_leftquote) +
                                 ((LectureNotesPrefs.getHideFolderPath(this) || path.isEmpty()) ? name :
                                                                         (path + File.separator + name)) +
                      getString(R.string.general_rightquote));

        // The screen stays on while the export runs. With the keep-unlocked preference, API 27 and
        // later use setShowWhenLocked and older versions use the window flags.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (LectureNotesPrefs.getKeepScreenUnlocked(this))
            if (Build.VERSION.SDK_INT >= 27)
                setShowWhenLocked(true); // Android 8.1 and later.
            else
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Null means no target file could be determined, and the activity then ends at once with
        // result 0.
        String targetPDFfile = ExternalStorage.getFilename(this, path, name, NotebookExportPDFOneNoteActivity.oneNotePDFFilename);

        if (targetPDFfile != null) {
            // Pages chosen for the OneNote export are passed on unchanged; a missing set becomes
            // an empty one.
            Set<String> pageSet = getSharedPreferences(appName, MODE_PRIVATE).getStringSet("NotebookExportOneNote:pageSet", new HashSet<String>());
            SharedPreferences.Editor edit = getSharedPreferences(appName, MODE_PRIVATE).edit();
            // Settings for the PDF step: target file, Deflate compression and level 100. commit
            // writes synchronously, so the values are stored before NotebookExportPDFActivity is
            // started.
            edit.putString("NotebookExportPDF:path", path)
                .putString("NotebookExportPDF:name", name)
                .putStringSet("NotebookExportPDF:pageSet", pageSet)
                .putString("NotebookExportPDF:targetPDFfile", targetPDFfile)
                .putInt("NotebookExportPDF:compression", NotebookExportPDFActivity.compressionPDFToInt(NotebookExportPDFActivity.CompressionPDF.Deflate))
                .putInt("NotebookExportPDF:compressionLevel", 100)
                .commit();
            try {
                Intent intent = new Intent(this, NotebookExportPDFActivity.class);
                // If the start fails, only a snack is shown and this activity stays open with no
                // result set.
                startActivityForResult(intent, exportPDF);
            } catch (Exception ex) {
                Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
            } catch (Error er) {
                Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
            }
        } else {
            setResult(exportPDF);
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

        // Orientation, title and screen flags are applied again on every resume, so preference
        // changes made while another activity was in front take effect.
        switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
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
            default:
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }

        // Starting from initialTitle rather than getTitle keeps the replacement from being applied
        // twice, which would repeat the trial wording on each resume.
        String title = initialTitle;
        if (LectureNotesPrefs.getHideAppName(this)) title = title.replace(appNameToHide, ""); else title = title.replace(appName, "LectureNotes (Trial Version)");
        this.setTitle(title + getString(R.string.general_leftquote) +
                                 ((LectureNotesPrefs.getHideFolderPath(this) || path.isEmpty()) ? name :
                                                                         (path + File.separator + name)) +
                      getString(R.string.general_rightquote));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (LectureNotesPrefs.getKeepScreenUnlocked(this))
            if (Build.VERSION.SDK_INT >= 27)
                setShowWhenLocked(true); // Android 8.1 and later.
            else
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
    
    
    /**
     * A successful PDF export starts the OneNote step, and that step's OK or cancel is passed back
     * as this activity's result. Result codes other than OK and cancelled leave this activity
     * open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == exportPDF) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Intent intent = new Intent(this, NotebookExportOneNoteActivity.class);
                    startActivityForResult(intent, exportOneNote);
                } catch (Exception ex) {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                } catch (Error er) {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled PDF export ends the chain without starting the OneNote step.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else if (requestCode == exportOneNote) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
     }
    
}
