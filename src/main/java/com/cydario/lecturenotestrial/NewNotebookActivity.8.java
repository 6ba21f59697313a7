package com.cydario.lecturenotestrial;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The new notebook activity displays a page where the new notebook can be configured.
 */

public class NewNotebookActivity extends Activity {

    private String initialTitle = null;

    private int dialogSize = 0;
    private boolean useElaborateIcons = false;
    private boolean chromebookDevice = false;

    private String path = "";
    private String name = "Notebook";

    private int width = 1280;
    private int height = 1811;

    private boolean zoomOn = false;
    private float zoom = 1f;

    private Notebook.PaperPattern pattern = Notebook.defaultPattern;
    private float scale = 0.5f;

    private boolean textLayerSettings = false;
    private Notebook.FontFamily textLayerFontFamily = Notebook.FontFamily.SansSerif;
    private Notebook.FontStyle textLayerFontStyle = Notebook.FontStyle.Normal;
    private float textLayerFontSize = 100f;
    private int textLayerFontColor = 0x00000000;
    private float textLayerLeftMargin = 0.005f;
    private float textLayerTopMargin = 0.005f;
    private float textLayerRightMargin = 0.005f;
    private float textLayerBottomMargin = 0.005f;

    private String imageBitmapUriString = "";
    private Bitmap imageBitmap = null;

    private String customPaperJavaScript = "";

    private int paperColor = 0x00000000;
    private int patternColor = 0x00000000;

    private int coverColor = 0x00000000;
    private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;
    private String coverImageBitmapUriString = "";
    private Bitmap coverImageBitmap = null;

    private NotebookCoverView coverView = null;
    private PaperView paperView = null;

    private boolean customMenuItemsSet = false;

    @Override
    public void onResume() {
        super.onResume();

        // -- Display size of the dialogs -------------------------------------
        int currentDialogSize = dialogSize;
        // The previous size is kept above so the end of this method can tell whether the activity
        // has to be rebuilt.
        dialogSize = LectureNotesPrefs.getDialogSize(this);
        // --------------------------------------------------------------------

        // -- Screen orientation ----------------------------------------------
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
        }
        // --------------------------------------------------------------------

        // -- Activity title --------------------------------------------------
        String title = initialTitle;
        // Only the first "LectureNotes" in the title is rewritten into the trial label, and the
        // hide branch strips the prefix with its em dash. Neither branch checks for null, so
        // initialTitle must be set before onResume runs or this call throws.
        title = LectureNotesPrefs.getHideAppName(this) ? title.replace("LectureNotes \u2014 ", "")
                                                       : title.replace("LectureNotes",
                                                                       "LectureNotes (Trial Version)");
        setTitle(title);
        // --------------------------------------------------------------------

        // -- Keep screen on --------------------------------------------------
        if (LectureNotesPrefs.getKeepScreenOn(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // --------------------------------------------------------------------

        // -- Keep screen unlocked --------------------------------------------
        if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
            // From API 27 onward the activity method replaces the window flags, which are
            // deprecated there. Older releases use the dismiss-keyguard and show-when-locked
            // flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                setShowWhenLocked(true);
            else
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        // --------------------------------------------------------------------

        // -- Action bar ------------------------------------------------------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            getActionBar().setHomeButtonEnabled(true);
        // --------------------------------------------------------------------

        chromebookDevice = getSharedPreferences("LectureNotes", 0).getBoolean("LectureNotes:chromebookDevice", false);

        // -- Get preferences and initiate values -----------------------------
        path = getSharedPreferences("LectureNotes", 0).getString("NewNotebook:path", path);
        name = getSharedPreferences("LectureNotes", 0).getString("NewNotebook:name", name);
        width = getSharedPreferences("LectureNotes", 0).getInt("NewNotebook:paperWidth", width);
        height = getSharedPreferences("LectureNotes", 0).getInt("NewNotebook:paperHeight", height);
        zoomOn = getSharedPreferences("LectureNotes", 0).getBoolean("NewNotebook:paperZoomOn", zoomOn);
        zoom = getSharedPreferences("LectureNotes", 0).getFloat("NewNotebook:paperZoom", zoom);

        // The stored integer codes map to patterns: 99 is custom, 98 is image, 2 is checkered and
        // 1 is ruled. Any other value, including the default 0, means plain. These codes must
        // match what the settings pages write. The reset paths below store 0 to select plain.
        switch (getSharedPreferences("LectureNotes", 0).getInt("NewNotebook:paperPattern", 0x00)) {
            case 99: pattern = Notebook.PaperPattern.Custom; break;
            case 98: pattern = Notebook.PaperPattern.Image; break;
            case 2: pattern = Notebook.PaperPattern.Checkered; break;
            case 1: pattern = Notebook.PaperPattern.Ruled; break;
            default: pattern = Notebook.PaperPattern.Plain;
        }
        scale = getSharedPreferences("LectureNotes", 0).getFloat("NewNotebook:paperScale", scale);

        textLayerSettings = getSharedPreferences("LectureNotes", 0).getBoolean("NewNotebook:textLayerSettings", textLayerSettings);
        // Font family codes are 2 for monospace and 1 for serif. Any other value falls back to
        // sans serif.
        switch (getSharedPreferences("LectureNotes", 0).getInt("NewNotebook:textLayerFontFamily", 0x00)) {
            case 2: textLayerFontFamily = Notebook.FontFamily.Monospace; break;
            case 1: textLayerFontFamily = Notebook.FontFamily.Serif; break;
            default: textLayerFontFamily = Notebook.FontFamily.SansSerif;
        }
        // Font style codes are 3 for bold italic, 2 for bold and 1 for italic. Any other value
        // means normal.
        switch (getSharedPreferences("LectureNotes", 0).getInt("NewNotebook:textLayerFontStyle", 0x00)) {
            case 3: textLayerFontStyle = Notebook.FontStyle.BoldItalic; break;
            case 2: textLayerFontStyle = Notebook.FontStyle.Bold; break;
            case 1: textLayerFontStyle = Notebook.FontStyle.Italic; break;
            default: textLayerFontStyle = Notebook.FontStyle.Normal;
        }
        textLayerFontSize = getSharedPreferences("LectureNotes", 0).getFloat("NewNotebook:textLayerFontSize", textLayerFontSize);
        textLayerFontColor = getSharedPreferences("LectureNotes", 0).getInt("NewNotebook:textLayerFontColor", textLayerFontColor);
        textLayerLeftMargin = getSharedPreferences("LectureNotes", 0).getFloat("NewNotebook:textLayerLeftMargin", textLayerLeftMargin);
        textLayerTopMargin = getSharedPreferences("LectureNotes", 0).getFloat("NewNotebook:textLayerTopMargin", textLayerTopMargin);
        textLayerRightMargin = getSharedPreferences("LectureNotes", 0).getFloat("NewNotebook:textLayerRightMargin", textLayerRightMargin);
        textLayerBottomMargin = getSharedPreferences("LectureNotes", 0).getFloat("NewNotebook:textLayerBottomMargin", textLayerBottomMargin);

        // Both values are reset before the pattern check, so a bitmap from an earlier resume never
        // outlives a switch to a pattern that is not an image.
        imageBitmap = null; imageBitmapUriString = "";
        if (pattern == Notebook.PaperPattern.Image) {
            imageBitmapUriString = getSharedPreferences("LectureNotes", 0).getString("NewNotebook:paperPatternImage", imageBitmapUriString);
            if (!imageBitmapUriString.isEmpty()) {
                Uri imageUri = Uri.parse(imageBitmapUriString);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The options are a mutable ARGB_8888 bitmap at full resolution, with sample size
                // 1. A large image can therefore run out of memory, which the OutOfMemoryError
                // branch handles.
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                InputStream inputStream;
                try {
                    inputStream = getContentResolver().openInputStream(imageUri);
                    imageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    // The stream is closed only on success. If decoding throws, the stream is left
                    // to the catch branches as it is.
                    inputStream.close();
                } catch (FileNotFoundException error) {
                    Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                    imageBitmap = null;
                    // A missing file can come from a revoked storage permission, so the permission
                    // check is offered again.
                    NotebooksBoardActivity.checkReadExternalStoragePermission(this);
                } catch (SecurityException error) {
                    Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                    imageBitmap = null;
                } catch (OutOfMemoryError error) {
                    // After an out-of-memory error, even showing the message can fail. It is
                    // wrapped so the bitmap is still cleared.
                    try {
                        Snack.makeText(this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                    } catch (Exception ignored) {
                    } catch (Error ignored) {}
                    imageBitmap = null;
                } catch (Exception error) {
                    Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                    imageBitmap = null;
                } catch (Error error) {
                    Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                    imageBitmap = null;
                }
            }
            // A failed or empty image load falls back to the plain pattern. The URI is cleared
            // too, so a pattern of Image never sits next to a missing bitmap. The stored
            // preference is left unchanged here, so the same load is tried again on the next
            // resume.
            if (imageBitmap == null) {
                pattern = Notebook.PaperPattern.Plain;
                imageBitmapUriString = "";
            }
        }

        customPaperJavaScript = getSharedPreferences("LectureNotes", 0).getString("NewNotebook:customPaperJavaScript", customPaperJavaScript);

        paperColor = getSharedPreferences("LectureNotes", 0).getInt("NewNotebook:paperColor", paperColor);
        patternColor = getSharedPreferences("LectureNotes", 0).getInt("NewNotebook:patternColor", patternColor);

        coverColor = getSharedPreferences("LectureNotes", 0).getInt("NewNotebook:coverColor", coverColor);
        // Cover codes 96 to 99 are the four image styles, 1 to 3 are unicolor and first-page
        // styles, and anything else means Default. Code 0 is what the failure paths write back.
        switch (getSharedPreferences("LectureNotes", 0).getInt("NewNotebook:coverStyle", 0x00)) {
            case 99: coverStyle = Notebook.CoverStyle.ImageWithoutLabel; break;
            case 98: coverStyle = Notebook.CoverStyle.Image; break;
            case 97: coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel; break;
            case 96: coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphic; break;
            case 3: coverStyle = Notebook.CoverStyle.DisplayFirstPageWithoutLabel; break;
            case 2: coverStyle = Notebook.CoverStyle.DisplayFirstPage; break;
            case 1: coverStyle = Notebook.CoverStyle.Unicolor; break;
            default: coverStyle = Notebook.CoverStyle.Default;
        }
        // The cover bitmap and URI are reset first, so a cover style without an image never keeps
        // an old bitmap.
        coverImageBitmap = null; coverImageBitmapUriString = "";
        if (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic ||
                coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
                coverStyle == Notebook.CoverStyle.Image ||
                coverStyle == Notebook.CoverStyle.ImageWithoutLabel) {
            coverImageBitmapUriString = getSharedPreferences("LectureNotes", 0).getString("NewNotebook:coverImage", coverImageBitmapUriString);
            if (!coverImageBitmapUriString.isEmpty()) {
                Uri imageUri = Uri.parse(coverImageBitmapUriString);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                InputStream inputStream;
                try {
                    inputStream = getContentResolver().openInputStream(imageUri);
                    coverImageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                } catch (FileNotFoundException error) {
                    Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                    coverImageBitmap = null;
                    NotebooksBoardActivity.checkReadExternalStoragePermission(this);
                } catch (SecurityException error) {
                    Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                    coverImageBitmap = null;
                } catch (OutOfMemoryError error) {
                    try {
                        Snack.makeText(this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                    } catch (Exception ignored) {
                    } catch (Error ignored) {}
                    coverImageBitmap = null;
                } catch (Exception error) {
                    Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                    coverImageBitmap = null;
                } catch (Error error) {
                    Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                    coverImageBitmap = null;
                }
            }
            // This is the same fallback for the cover: if no image could be decoded, the style
            // returns to Default and the URI is cleared. The stored style and URI stay as they
            // were.
            if (coverImageBitmap == null) {
                coverStyle = Notebook.CoverStyle.Default;
                coverImageBitmapUriString = "";
            }
        }
        // --------------------------------------------------------------------

        useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);

        // -- Populate available dialog layouts -------------------------------
        fillDialog();
        // --------------------------------------------------------------------

        // -- Populate menu ---------------------------------------------------
        if (customMenuItemsSet) {
            setUpMenu();
        }
        // --------------------------------------------------------------------

        // -- Restart the activity if the dialog size has changed -------------
        if (dialogSize != currentDialogSize) {
            Intent intent = new Intent(this, NewNotebookActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
                // Passing zero for both animations makes the relaunch swap in place, with no
                // visible transition.
                overridePendingTransition(0, 0);
            } catch (Exception | Error error) {
                Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
            }
        }
        // --------------------------------------------------------------------
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code 0: paper pattern image, request code 1: cover image
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The image import intent finished sucessfuly.
                Uri imageUri = null;
                if (data != null)
                    imageUri = ContentTools.replaceProblematicUri(data.getData());
                if (imageUri != null) {
                    // The old bitmap is dropped before decoding, so a failure can never leave the
                    // previous image in place.
                    imageBitmap = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;
                    options.inSampleSize = 1;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    InputStream inputStream;
                    try {
                        inputStream = getContentResolver().openInputStream(imageUri);
                        imageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();
                    } catch (FileNotFoundException error) {
                        Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                        imageBitmap = null;
                        NotebooksBoardActivity.checkReadExternalStoragePermission(this);
                    } catch (SecurityException error) {
                        Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                        imageBitmap = null;
                    } catch (OutOfMemoryError error) {
                        try {
                            Snack.makeText(this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                        } catch (Exception ignored) {
                        } catch (Error ignored) {}
                        imageBitmap = null;
                    } catch (Exception error) {
                        Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                        imageBitmap = null;
                    } catch (Error error) {
                        Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                        imageBitmap = null;
                    }
                    if (imageBitmap != null) {
                        // paperView must already exist here. Only a successful decode updates the
                        // view and remembers the URI.
                        paperView.setImageBitmap(imageBitmap);
                        imageBitmapUriString = imageUri.toString();
                    } else {
                        pattern = Notebook.PaperPattern.Plain;
                        imageBitmapUriString = "";
                        // When the decode fails, the pattern is reset to plain both in memory and
                        // in the stored preference, so the next onResume does not try to load the
                        // image again.
                        getSharedPreferences("LectureNotes", 0).edit().
                                putInt("NewNotebook:paperPattern", 0x00).commit();
                    }
                } else {
                    pattern = Notebook.PaperPattern.Plain;
                    imageBitmapUriString = "";
                    getSharedPreferences("LectureNotes", 0).edit().
                            putInt("NewNotebook:paperPattern", 0x00).commit();
                }
                // The URI is saved on every RESULT_OK path. An empty string is stored on failure,
                // which clears any earlier image.
                getSharedPreferences("LectureNotes", 0).edit().
                        putString("NewNotebook:paperPatternImage", imageBitmapUriString).commit();
            } else if (resultCode == RESULT_CANCELED) {
                Snack.makeText(this, R.string.general_import_image_cancel_toast).show();
                pattern = Notebook.PaperPattern.Plain;
                getSharedPreferences("LectureNotes", 0).edit().
                        putInt("NewNotebook:paperPattern", 0x00).commit();
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The image import intent finished sucessfuly.
                Uri imageUri = null;
                if (data != null)
                    imageUri = ContentTools.replaceProblematicUri(data.getData());
                if (imageUri != null) {
                    coverImageBitmap = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;
                    options.inSampleSize = 1;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    InputStream inputStream;
                    try {
                        inputStream = getContentResolver().openInputStream(imageUri);
                        coverImageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();
                    } catch (FileNotFoundException error) {
                        Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                        coverImageBitmap = null;
                        NotebooksBoardActivity.checkReadExternalStoragePermission(this);
                    } catch (SecurityException error) {
                        Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                        coverImageBitmap = null;
                    } catch (OutOfMemoryError error) {
                        try {
                            Snack.makeText(this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                        } catch (Exception ignored) {
                        } catch (Error ignored) {}
                        coverImageBitmap = null;
                    } catch (Exception error) {
                        Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                        coverImageBitmap = null;
                    } catch (Error error) {
                        Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                        coverImageBitmap = null;
                    }
                    if (coverImageBitmap != null) {
                        coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                        // The two flags are derived from the current style. For example,
                        // ImageWithSkeuomorphicWithoutLabel sets both no label and skeuomorphic,
                        // while Image sets neither.
                        coverView.displayImageAndDoNotDisplayLabel(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
                                coverStyle == Notebook.CoverStyle.ImageWithoutLabel);
                        coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic ||
                                coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
                        coverImageBitmapUriString = imageUri.toString();
                    } else {
                        coverStyle = Notebook.CoverStyle.Default;
                        // The cover view's image is cleared so that it matches the Default style
                        // written back below.
                        coverView.setDefaultCoverImageBitmap(null);
                        coverImageBitmapUriString = "";
                        getSharedPreferences("LectureNotes", 0).edit().
                                putInt("NewNotebook:coverStyle", 0x00).commit();
                    }
                } else {
                    coverStyle = Notebook.CoverStyle.Default;
                    coverView.setDefaultCoverImageBitmap(null);
                    coverImageBitmapUriString = "";
                    getSharedPreferences("LectureNotes", 0).edit().
                            putInt("NewNotebook:coverStyle", 0x00).commit();
                }
                // The cover URI is saved on every RESULT_OK path, and it is empty when no image
                // could be loaded.
                getSharedPreferences("LectureNotes", 0).edit().
                        putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
            } else if (resultCode == RESULT_CANCELED) {
                Snack.makeText(this, R.string.general_import_image_cancel_toast).show();
                coverStyle = Notebook.CoverStyle.Default;
                getSharedPreferences("LectureNotes", 0).edit().
                        putInt("NewNotebook:coverStyle", 0x00).commit();
            }
        }
    }

}
