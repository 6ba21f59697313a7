package com.cydario.lecturenotestrial;

import static com.cydario.lecturenotestrial.Notebook.defaultPattern;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;
import com.cydario.lecturenotestrial.Notebook.CoverStyle;
import com.cydario.lecturenotestrial.Notebook.FontFamily;
import com.cydario.lecturenotestrial.Notebook.FontStyle;
import com.cydario.lecturenotestrial.Notebook.PaperPattern;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Screen for editing a notebook's paper, text layer and cover settings. The editing state is kept
 * in the shared "LectureNotes" preferences under ChangeNotebook keys, so it survives trips to the
 * image picker and self-restarts. The fields prefixed "old" hold the values as loaded, which later
 * edits are measured against.
 */
public class ChangeNotebookActivity extends Activity {
    /**
     * Request codes that distinguish the paper image picker from the cover image picker in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_BROWSE_IMAGE = 0;
    private static final int REQUEST_CODE_BROWSE_COVER_IMAGE = 1;
    private String initialTitle = null;
    private int dialogSize = 0;
    private boolean useElaborateIcons = false;
    private boolean chromebookDevice = false;
    private String path = "";
    private String name = "Notebook";
    private float oldZoom = 1.0f;
    private PaperPattern oldPattern = defaultPattern;
    private float oldScale = 0.5f;
    private boolean oldTextLayerSettings = false;
    private FontFamily oldTextLayerFontFamily = FontFamily.SansSerif;
    private FontStyle oldTextLayerFontStyle = FontStyle.Normal;
    private float oldTextLayerFontSize = 100.0f;
    private int oldTextLayerFontColor = 0x000000;
    private float oldTextLayerLeftMargin = 0.005f;
    private float oldTextLayerTopMargin = 0.005f;
    private float oldTextLayerRightMargin = 0.005f;
    private float oldTextLayerBottomMargin = 0.005f;
    private int oldPaperColor = 0;
    private int oldPatternColor = 0;
    private int oldCoverColor = 0;
    private boolean changes = false;
    /**
     * Records changes that the "old" snapshot cannot express, such as an image being picked or
     * dropped, or the custom script being edited. Once set, it stays true for the life of this
     * instance.
     */
    private boolean changesPrime = false;
    private int width = 1280;
    private int height = 1811;
    private boolean zoomOn = false;
    private float zoom = 1.0f;
    private PaperPattern pattern = defaultPattern;
    private float scale = 0.5f;
    private boolean textLayerSettings = false;
    private FontFamily textLayerFontFamily = FontFamily.SansSerif;
    private FontStyle textLayerFontStyle = FontStyle.Normal;
    private float textLayerFontSize = 100.0f;
    private int textLayerFontColor = 0x000000;
    private float textLayerLeftMargin = 0.005f;
    private float textLayerTopMargin = 0.005f;
    private float textLayerRightMargin = 0.005f;
    private float textLayerBottomMargin = 0.005f;
    /**
     * Empty unless the pattern is Image and its image was decoded.
     */
    private String imageBitmapUriString = "";
    private Bitmap imageBitmap = null;
    private String customPaperJavaScript = "";
    private int paperColor = 0;
    private int patternColor = 0;
    private int coverColor = 0x000000;
    private CoverStyle coverStyle = CoverStyle.Default;
    /**
     * Empty unless the cover style is one of the image styles and its image was decoded.
     */
    private String coverImageBitmapUriString = "";
    private Bitmap coverImageBitmap = null;
    private NotebookCoverView coverView = null;
    private PaperView paperView = null;
    private boolean customMenuItemsSet = false;

    @Override
    public void onResume() {
        super.onResume();
        int oldDialogSize = dialogSize;
        dialogSize = LectureNotesPrefs.getDialogSize(this);
        switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
            case Portrait:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
            case ReversePortrait:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;
            case Landscape:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
            case ReverseLandscape:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
        final String newTitle;
        // The title either drops the app name prefix or marks the trial version, depending on the
        // preference.
        newTitle = (LectureNotesPrefs.getHideAppName(this) ? initialTitle.replace("LectureNotes \u2014 ", "")
                : initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)"));
        setTitle(newTitle);
        if (LectureNotesPrefs.getKeepScreenOn(this))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
            // From API 27 the activity method replaces the window flags, which are used only on
            // older releases.
            if (Build.VERSION.SDK_INT >= 27)
                setShowWhenLocked(true);
            else
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        // The action bar home button is enabled only from API 14 onward.
        if (Build.VERSION.SDK_INT >= 14)
            getActionBar().setHomeButtonEnabled(true);
        // Every working value is reloaded from the ChangeNotebook keys on each resume. The fields'
        // current values serve as defaults, so a missing key keeps whatever the field already
        // holds.
        chromebookDevice = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getBoolean("LectureNotes:chromebookDevice", false);
        path = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getString("ChangeNotebook:path", path);
        name = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getString("ChangeNotebook:name", name);
        width = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getInt("ChangeNotebook:paperWidth", width);
        height = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getInt("ChangeNotebook:paperHeight", height);
        zoomOn = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getBoolean("ChangeNotebook:paperZoomOn", zoomOn);
        zoom = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getFloat("ChangeNotebook:paperZoom", zoom);
        // Unknown identifiers fall through to Plain, so a corrupt or newer stored value still
        // yields a usable pattern.
        switch (getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getInt("ChangeNotebook:paperPattern", 0)) {
                // Stored identifiers: 0 Plain, 1 Ruled, 2 Checkered, 98 Image, 99 Custom.
            case 98:
                pattern = PaperPattern.Image; break;
            case 99:
                pattern = PaperPattern.Custom; break;
            case 2:
                pattern = PaperPattern.Checkered; break;
            case 1:
                pattern = PaperPattern.Ruled; break;
            default:
                pattern = PaperPattern.Plain;
                break;
        }
        scale = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getFloat("ChangeNotebook:paperScale", scale);
        textLayerSettings = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getBoolean("ChangeNotebook:textLayerSettings", textLayerSettings);
        switch (getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getInt("ChangeNotebook:textLayerFontFamily", 0)) {
                // Stored identifiers: 0 SansSerif, 1 Serif, 2 Monospace.
            case 2:
                textLayerFontFamily = FontFamily.Monospace; break;
            case 1:
                textLayerFontFamily = FontFamily.Serif; break;
            default:
                textLayerFontFamily = FontFamily.SansSerif;
                break;
        }
        switch (getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getInt("ChangeNotebook:textLayerFontStyle", 0)) {
                // Stored identifiers: 0 Normal, 1 Italic, 2 Bold, 3 BoldItalic.
            case 3:
                textLayerFontStyle = FontStyle.BoldItalic; break;
            case 2:
                textLayerFontStyle = FontStyle.Bold; break;
            case 1:
                textLayerFontStyle = FontStyle.Italic; break;
            default:
                textLayerFontStyle = FontStyle.Normal;
                break;
        }
        textLayerFontSize = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getFloat("ChangeNotebook:textLayerFontSize", textLayerFontSize);
        textLayerFontColor = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getInt("ChangeNotebook:textLayerFontColor", textLayerFontColor);
        textLayerLeftMargin = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getFloat("ChangeNotebook:textLayerLeftMargin", textLayerLeftMargin);
        textLayerTopMargin = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getFloat("ChangeNotebook:textLayerTopMargin", textLayerTopMargin);
        textLayerRightMargin = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getFloat("ChangeNotebook:textLayerRightMargin", textLayerRightMargin);
        textLayerBottomMargin = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getFloat("ChangeNotebook:textLayerBottomMargin", textLayerBottomMargin);
        imageBitmap = null;
        imageBitmapUriString = "";
        // The image is only looked up when the pattern is Image. A stale image URI stored
        // alongside another pattern is therefore ignored.
        if (pattern == PaperPattern.Image) {
            imageBitmapUriString = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                    .getString("ChangeNotebook:paperPatternImage", imageBitmapUriString);
            if (!imageBitmapUriString.isEmpty()) {
                Uri uri = Uri.parse(imageBitmapUriString);
                // The image is decoded at full size (sample size 1) in ARGB_8888, which takes 4
                // bytes per pixel. For example, a 4000 by 3000 image needs about 48 MB, which is
                // why OutOfMemoryError has its own handler.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                // The same decode settings are used for every image loaded on this screen.
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    imageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                }
                catch (FileNotFoundException e) {
                    Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                    imageBitmap = null;
                    // A missing file may mean read permission was lost, so permission is requested
                    // again besides showing the message.
                    NotebooksBoardActivity.checkReadExternalStoragePermission(this);
                }
                catch (java.lang.SecurityException e) {
                    Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                    imageBitmap = null;
                }
                catch (OutOfMemoryError e) {
                    // Showing the message can itself fail while memory is exhausted, so that
                    // failure is swallowed to let the fallback below still run.
                    try {
                        Snack.makeText(this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                    }
                    catch (Exception | Error e2) {}
                    imageBitmap = null;
                }
                catch (Exception | Error e) {
                    Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                    imageBitmap = null;
                }
            }
            // An image pattern without a decodable image falls back to Plain and clears the URI.
            // Because the shown pattern now differs from what was stored, this counts as a change.
            if (imageBitmap == null) {
                pattern = PaperPattern.Plain;
                imageBitmapUriString = "";
                changesPrime = true;
            }
        }
        customPaperJavaScript = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getString("ChangeNotebook:customPaperJavaScript", customPaperJavaScript);
        // The custom paper script counts as changed when it differs from the copy stored under the
        // old key. When that key is absent, the current script is its own default, so no change is
        // reported.
        changesPrime = (changesPrime
                | !customPaperJavaScript.equals(getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getString("ChangeNotebook:oldCustomPaperJavaScript", customPaperJavaScript)));
            // Check whether custom paper JavaScript has actually changed.
        paperColor = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getInt("ChangeNotebook:paperColor", paperColor);
        patternColor = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getInt("ChangeNotebook:patternColor", patternColor);
        coverColor = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getInt("ChangeNotebook:coverColor", coverColor);
        // Unknown identifiers fall through to Default.
        switch (getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getInt("ChangeNotebook:coverStyle", 0)) {
                // Stored identifiers: 0 Default, 1 Unicolor, 2 DisplayFirstPage,
                // 3 DisplayFirstPageWithoutLabel, 96 ImageWithSkeuomorphic,
                // 97 ImageWithSkeuomorphicWithoutLabel, 98 Image, 99 ImageWithoutLabel.
            case 99:
                coverStyle = CoverStyle.ImageWithoutLabel; break;
            case 98:
                coverStyle = CoverStyle.Image; break;
            case 97:
                coverStyle = CoverStyle.ImageWithSkeuomorphicWithoutLabel; break;
            case 96:
                coverStyle = CoverStyle.ImageWithSkeuomorphic; break;
            case 3:
                coverStyle = CoverStyle.DisplayFirstPageWithoutLabel; break;
            case 2:
                coverStyle = CoverStyle.DisplayFirstPage; break;
            case 1:
                coverStyle = CoverStyle.Unicolor; break;
            default:
                coverStyle = CoverStyle.Default;
                break;
        }
        coverImageBitmap = null;
        coverImageBitmapUriString = "";
        // Only the four image cover styles carry an image. Every other style leaves the bitmap
        // null and the URI empty.
        if (coverStyle == CoverStyle.ImageWithSkeuomorphic || coverStyle == CoverStyle.ImageWithSkeuomorphicWithoutLabel
              || coverStyle == CoverStyle.Image || coverStyle == CoverStyle.ImageWithoutLabel) {
            coverImageBitmapUriString = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                    .getString("ChangeNotebook:coverImage", coverImageBitmapUriString);
            if (!coverImageBitmapUriString.isEmpty()) {
                Uri uri = Uri.parse(coverImageBitmapUriString);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    coverImageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                }
                catch (FileNotFoundException e) {
                    Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                    coverImageBitmap = null;
                    NotebooksBoardActivity.checkReadExternalStoragePermission(this);
                }
                catch (java.lang.SecurityException e) {
                    Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                    coverImageBitmap = null;
                }
                catch (OutOfMemoryError e) {
                    try {
                        Snack.makeText(this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                    }
                    catch (Exception | Error e2) {}
                    coverImageBitmap = null;
                }
                catch (Exception | Error e) {
                    Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                    coverImageBitmap = null;
                }
            }
            // A cover image that cannot be loaded reverts the style to Default. Unlike the paper
            // image, this does not mark a change.
            if (coverImageBitmap == null) {
                coverStyle = CoverStyle.Default;
                coverImageBitmapUriString = "";
            }
        }
        // The baseline is taken only after all stored values are restored and any failed image has
        // fallen back to Plain or Default. Later comparisons against these fields therefore
        // measure edits made since this resume, not since the notebook was opened.
        oldZoom = zoom;
        oldPattern = pattern;
        oldScale = scale;
        oldTextLayerSettings = textLayerSettings;
        oldTextLayerFontFamily = textLayerFontFamily;
        oldTextLayerFontStyle = textLayerFontStyle;
        oldTextLayerFontSize = textLayerFontSize;
        oldTextLayerFontColor = textLayerFontColor;
        oldTextLayerLeftMargin = textLayerLeftMargin;
        oldTextLayerTopMargin = textLayerTopMargin;
        oldTextLayerRightMargin = textLayerRightMargin;
        oldTextLayerBottomMargin = textLayerBottomMargin;
        oldPaperColor = paperColor;
        oldPatternColor = patternColor;
        oldCoverColor = coverColor;
        // The pending-changes flag is the stored flag or any change noted in this instance, so a
        // change noted before leaving for the picker is not lost when the screen comes back.
        changes = (getSharedPreferences("LectureNotes", MODE_PRIVATE)
                    .getBoolean("ChangeNotebook:changes", false) || changesPrime);
        useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);
        fillDialog();
        // The menu is rebuilt only once its custom items exist, since the icon preference may have
        // changed while the screen was away.
        if (customMenuItemsSet)
            setUpMenu();
        // Keeps the keyboard closed when the screen returns, even if a text field has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A changed dialog size cannot be applied to the existing layout, so the activity restarts
        // itself. FLAG_ACTIVITY_CLEAR_TOP and the zero transition make the restart replace this
        // screen without a visible animation. The working state survives because it lives in the
        // ChangeNotebook keys read above.
        if (this.dialogSize != oldDialogSize) {
            Intent intent = new Intent(this, ChangeNotebookActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            catch (Exception | Error e) {
                Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
            }
        }
    }

    /**
     * A picker result arrives before the following onResume, and onResume reloads everything from
     * preferences. For that reason each outcome here is also written back with commit(): the
     * stored pattern or cover style and the image URI are what the next resume will use. Result
     * codes other than OK and CANCELED change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case (REQUEST_CODE_BROWSE_IMAGE): {
                if (resultCode == RESULT_OK) {
                    Uri uri = null;
                    // A missing intent or missing data leaves uri null and takes the fallback
                    // branch.
                    if (intent != null)
                        uri = ContentTools.replaceProblematicUri(intent.getData());
                    if (uri != null) {
                        // Cleared first so that a failed decode cannot leave the previous image in
                        // place.
                        imageBitmap = null;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        options.inSampleSize = 1;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try {
                            InputStream inputStream = getContentResolver().openInputStream(uri);
                            imageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                            inputStream.close();
                        }
                        catch (FileNotFoundException e) {
                            Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                            imageBitmap = null;
                            NotebooksBoardActivity.checkReadExternalStoragePermission(this);
                        }
                        catch (java.lang.SecurityException e) {
                            Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                            imageBitmap = null;
                        }
                        catch (OutOfMemoryError e) {
                            try {
                                Snack.makeText(this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                            }
                            catch (Exception | Error e2) {}
                            imageBitmap = null;
                        }
                        catch (Exception | Error e) {
                            Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                            imageBitmap = null;
                        }
                        // On success only the URI is persisted. onResume decodes the image again
                        // from this URI rather than reusing this bitmap.
                        if (imageBitmap != null) {
                            paperView.setImageBitmap(imageBitmap);
                            imageBitmapUriString = uri.toString();
                        }
                        else {
                            // A failed decode stores Plain (0) so that the next resume does not
                            // try this image again.
                            pattern = PaperPattern.Plain;
                            imageBitmapUriString = "";
                            getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                    .putInt("ChangeNotebook:paperPattern", 0)
                                    .commit();
                        }
                    }
                    else {
                        pattern = PaperPattern.Plain;
                        imageBitmapUriString = "";
                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                .putInt("ChangeNotebook:paperPattern", 0)
                                .commit();
                    }
                    // Written in every OK case. It is empty whenever no image could be used.
                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                            .putString("ChangeNotebook:paperPatternImage", imageBitmapUriString)
                                .commit();
                    changesPrime = true;
                }
                else if (resultCode == RESULT_CANCELED) {
                    Snack.makeText(this, R.string.general_import_image_cancel_toast).show();
                    pattern = PaperPattern.Plain;
                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                            .putInt("ChangeNotebook:paperPattern", 0)
                            .commit();
                    changesPrime = true;
                }
                break;
            }
            // This mirrors the paper image branch: the cover style falls back to Default (0), and
            // the cover view is updated directly.
            case (REQUEST_CODE_BROWSE_COVER_IMAGE): {
                if (resultCode == RESULT_OK) {
                    Uri uri = null;
                    if (intent != null)
                        uri = ContentTools.replaceProblematicUri(intent.getData());
                    if (uri != null) {
                        coverImageBitmap = null;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        options.inSampleSize = 1;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try {
                            InputStream inputStream = getContentResolver().openInputStream(uri);
                            coverImageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                            inputStream.close();
                        }
                        catch (FileNotFoundException e) {
                            Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                            coverImageBitmap = null;
                            NotebooksBoardActivity.checkReadExternalStoragePermission(this);
                        }
                        catch (java.lang.SecurityException e) {
                            Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                            coverImageBitmap = null;
                        }
                        catch (OutOfMemoryError e) {
                            try {
                                Snack.makeText(this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                            }
                            catch (Exception | Error e2) {}
                            coverImageBitmap = null;
                        }
                        catch (Exception | Error e) {
                            Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                            coverImageBitmap = null;
                        }
                        if (coverImageBitmap != null) {
                            coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                            // The label is hidden exactly for the two WithoutLabel image styles.
                            coverView.displayImageAndDoNotDisplayLabel((coverStyle == CoverStyle.ImageWithSkeuomorphicWithoutLabel
                                || coverStyle == CoverStyle.ImageWithoutLabel) ? true : false);
                            // The skeuomorphic frame is drawn exactly for the two
                            // ImageWithSkeuomorphic styles.
                            coverView.displayImageAndDisplaySkeuomorphic((coverStyle == CoverStyle.ImageWithSkeuomorphic
                                || coverStyle == CoverStyle.ImageWithSkeuomorphicWithoutLabel) ? true : false);
                            coverImageBitmapUriString = uri.toString();
                        }
                        else {
                            coverStyle = CoverStyle.Default;
                            // Clearing the view's image keeps it from showing a cover that is no
                            // longer stored.
                            coverView.setDefaultCoverImageBitmap(null);
                            coverImageBitmapUriString = "";
                            getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                    .putInt("ChangeNotebook:coverStyle", 0)
                                    .commit();
                        }
                    }
                    else {
                        coverStyle = CoverStyle.Default;
                        coverView.setDefaultCoverImageBitmap(null);
                        coverImageBitmapUriString = "";
                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                .putInt("ChangeNotebook:coverStyle", 0)
                                .commit();
                    }
                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                            .putString("ChangeNotebook:coverImage", coverImageBitmapUriString)
                                .commit();
                    changesPrime = true;
                }
                else if (resultCode == RESULT_CANCELED) {
                    Snack.makeText(this, R.string.general_import_image_cancel_toast).show();
                    coverStyle = CoverStyle.Default;
                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                            .putInt("ChangeNotebook:coverStyle", 0)
                            .commit();
                    changesPrime = true;
                }
                break;
            }
        }
    }

}
