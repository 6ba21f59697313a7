package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.WindowManager;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ChangeQuickNotebookActivity extends Activity {

	private String initialTitle = null;
	private int dialogSize = 0;
	private boolean useElaborateIcons = false;
	private boolean chromebookDevice = false;

	private String path = "";
	private int nameVariant = -1;
	private int width = 1280, height = 1811;
	private boolean zoomOn = false;
	private float zoom = 1;
	private Notebook.PaperPattern pattern = Notebook.defaultPattern;
	private float scale = 0.5f;
	private boolean textLayerSettings = false;
	private Notebook.FontFamily textLayerFontFamily = Notebook.FontFamily.SansSerif;
	private Notebook.FontStyle textLayerFontStyle = Notebook.FontStyle.Normal;
	private float textLayerFontSize = 100;
	private int textLayerFontColor = 0;
	private float textLayerLeftMargin = 0.005f;
	private float textLayerTopMargin = 0.005f;
	private float textLayerRightMargin = 0.005f;
	private float textLayerBottomMargin = 0.005f;
	private String imageBitmapUriString = "";
	private Bitmap imageBitmap = null;
	private String customPaperJavaScript = "";
	private boolean changesPrime = false;

	private int oldWidth = 1280, oldHeight = 1811;
	private float oldZoom = 1;
	private Notebook.PaperPattern oldPattern = Notebook.defaultPattern;
	private float oldScale = 0.5f;
	private boolean oldTextLayerSettings = false;
	private Notebook.FontFamily oldTextLayerFontFamily = Notebook.FontFamily.SansSerif;
	private Notebook.FontStyle oldTextLayerFontStyle = Notebook.FontStyle.Normal;
	private float oldTextLayerFontSize = 100;
	private int oldTextLayerFontColor = 0;
	private float oldTextLayerLeftMargin = 0.005f;
	private float oldTextLayerTopMargin = 0.005f;
	private float oldTextLayerRightMargin = 0.005f;
	private float oldTextLayerBottomMargin = 0.005f;

	private int paperColor = 0;
	private int patternColor = 0, oldPaperColor = 0, oldPatternColor = 0;
	private int coverColor = 0, oldCoverColor = 0;
	private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;
	private String coverImageBitmapUriString = "";
	private Bitmap coverImageBitmap = null;

	private boolean changes = false;
	private boolean customMenuItemsSet = false;

	@Override
	public void onResume() {
		super.onResume();
		int oldDialogSize = dialogSize;
		dialogSize = LectureNotesPrefs.getDialogSize(ChangeQuickNotebookActivity.this);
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
		String s = initialTitle;
		// With the app name hidden, the prefix before the em dash is removed from the title;
		// otherwise the name is marked as the trial version.
		if (LectureNotesPrefs.getHideAppName(this)) s = s.replace("LectureNotes \u2014 ", "");
		else s = s.replace("LectureNotes", "LectureNotes (Trial Version)");
		setTitle(s);
		if (LectureNotesPrefs.getKeepScreenOn(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
			// From Android 8.1 on, showing over the lock screen uses setShowWhenLocked; older
			// versions need the window flags.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
				setShowWhenLocked(true);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		}
		// The action bar home button is only enabled from Android 4.0 on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) getActionBar().setHomeButtonEnabled(true);
		chromebookDevice = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("LectureNotes:chromebookDevice", false);
		path = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("ChangeQuickNotebook:path", path);
		// A stored folder path that no longer names a folder is reset to empty, meaning no folder.
		if (!path.isEmpty() && !Folder.isFolder(this, path)) path = "";
		nameVariant = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("ChangeQuickNotebook:nameVariant", nameVariant);
		width = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("ChangeQuickNotebook:paperWidth", width);
		height = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("ChangeQuickNotebook:paperHeight", height);
		zoomOn = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("ChangeQuickNotebook:paperZoomOn", zoomOn);
		zoom = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat("ChangeQuickNotebook:paperZoom", zoom);
		// Stored pattern codes are 1 ruled, 2 checkered, 98 image and 99 custom; any other value,
		// including a missing key, maps to plain.
		switch (this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("ChangeQuickNotebook:paperPattern", 0)) {
		case 1:
			pattern = Notebook.PaperPattern.Ruled;
			break;
		case 2:
			pattern = Notebook.PaperPattern.Checkered;
			break;
		case 98:
			pattern = Notebook.PaperPattern.Image;
			break;
		case 99:
			pattern = Notebook.PaperPattern.Custom;
			break;
		default:
			pattern = Notebook.PaperPattern.Plain;
			break;
		}
		scale = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat("ChangeQuickNotebook:paperScale", scale);
		textLayerSettings = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("ChangeQuickNotebook:textLayerSettings", textLayerSettings);
		// Font family codes are 1 serif and 2 monospace; anything else is sans serif.
		switch (this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("ChangeQuickNotebook:textLayerFontFamily", 0)) {
		case 1:
			textLayerFontFamily = Notebook.FontFamily.Serif;
			break;
		case 2:
			textLayerFontFamily = Notebook.FontFamily.Monospace;
			break;
		default:
			textLayerFontFamily = Notebook.FontFamily.SansSerif;
			break;
		}
		// Font style codes are 1 italic, 2 bold and 3 bold italic; anything else is normal.
		switch (this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("ChangeQuickNotebook:textLayerFontStyle", 0)) {
		case 1:
			textLayerFontStyle = Notebook.FontStyle.Italic;
			break;
		case 2:
			textLayerFontStyle = Notebook.FontStyle.Bold;
			break;
		case 3:
			textLayerFontStyle = Notebook.FontStyle.BoldItalic;
			break;
		default:
			textLayerFontStyle = Notebook.FontStyle.Normal;
			break;
		}
		textLayerFontSize = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat("ChangeQuickNotebook:textLayerFontSize", textLayerFontSize);
		textLayerFontColor = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("ChangeQuickNotebook:textLayerFontColor", textLayerFontColor);
		textLayerLeftMargin = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat("ChangeQuickNotebook:textLayerLeftMargin", textLayerLeftMargin);
		textLayerTopMargin = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat("ChangeQuickNotebook:textLayerTopMargin", textLayerTopMargin);
		textLayerRightMargin = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat("ChangeQuickNotebook:textLayerRightMargin", textLayerRightMargin);
		textLayerBottomMargin = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat("ChangeQuickNotebook:textLayerBottomMargin", textLayerBottomMargin);
		// Clear the bitmap and URI before loading so a previous resume's image never survives when
		// the pattern is no longer Image.
		imageBitmap = null;
		imageBitmapUriString = "";
		if (pattern == Notebook.PaperPattern.Image) {
			imageBitmapUriString
			= this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("ChangeQuickNotebook:paperPatternImage", imageBitmapUriString);
			if (!imageBitmapUriString.isEmpty()) { 
				Uri imageBitmapUri = Uri.parse(imageBitmapUriString);
				// Decoding at full resolution as mutable ARGB_8888 can exhaust memory on large
				// images, which the OutOfMemoryError branch reports.
				BitmapFactory.Options optionsJPG = new BitmapFactory.Options();
				optionsJPG.inMutable = true;
				optionsJPG.inSampleSize = 1;
				optionsJPG.inPreferredConfig = Bitmap.Config.ARGB_8888; 
				try {
					InputStream imageInputStream = getContentResolver().openInputStream(imageBitmapUri);
					imageBitmap = BitmapFactory.decodeStream(imageInputStream, null, optionsJPG);
					imageInputStream.close();
				} catch (FileNotFoundException e) {
					Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
					imageBitmap = null;
					// to verify permissions
					NotebooksBoardActivity.checkReadExternalStoragePermission(this);
				} catch (SecurityException e) {
					Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
					imageBitmap = null;
				} catch (OutOfMemoryError e) {
					// Showing the message may itself fail while memory is low, so that failure is
					// swallowed and the bitmap is still cleared.
					try {
						Snack.makeText(this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
					} catch (Exception | Error ee) {}
					imageBitmap = null;
				} catch (Exception | Error e) {
					Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
					imageBitmap = null;
				}
			}
			// A missing URI or any failed decode falls back to the plain pattern and marks the
			// settings as changed, so the stored image pattern is replaced on the next save
			// instead of failing again on every resume.
			if (imageBitmap == null) {
				pattern = Notebook.PaperPattern.Plain;
				imageBitmapUriString = "";
				changesPrime = true;
			}
		}
		customPaperJavaScript = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("ChangeQuickNotebook:customPaperJavaScript", customPaperJavaScript);
		// The custom paper script counts as a change when it differs from the stored old script;
		// if no old script is stored, the current one is used as default, so the comparison yields
		// no change.
		changesPrime = changesPrime | !customPaperJavaScript.equals(this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("ChangeQuickNotebook:oldCustomPaperJavaScript", customPaperJavaScript));
		paperColor = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("ChangeQuickNotebook:paperColor", paperColor);
		patternColor = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("ChangeQuickNotebook:patternColor", patternColor);
		coverColor = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("ChangeQuickNotebook:coverColor", coverColor);
		// Cover style codes 1 to 3 select unicolor and first page variants, 96 to 99 the image
		// variants; anything else is the default cover.
		switch (this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("ChangeQuickNotebook:coverStyle", 0)) {
		case 1:
			coverStyle = Notebook.CoverStyle.Unicolor;
			break;
		case 2:
			coverStyle = Notebook.CoverStyle.DisplayFirstPage;
			break;
		case 3:
			coverStyle = Notebook.CoverStyle.DisplayFirstPageWithoutLabel;
			break;
		case 96:
			coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphic;
			break;
		case 97:
			coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
			break;
		case 98:
			coverStyle = Notebook.CoverStyle.Image;
			break;
		case 99:
			coverStyle = Notebook.CoverStyle.ImageWithoutLabel;
			break;
		default:
			coverStyle = Notebook.CoverStyle.Default;
			break;
		}
		coverImageBitmap = null;
		coverImageBitmapUriString = "";
		// Only the four image cover styles read and decode a cover image; all other styles keep
		// the bitmap null and the URI empty.
		if (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic ||
				coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
				coverStyle == Notebook.CoverStyle.Image ||
				coverStyle == Notebook.CoverStyle.ImageWithoutLabel) {
			coverImageBitmapUriString
			= this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString);
			if (!coverImageBitmapUriString.isEmpty()) {
				Uri coverImageBitmapUri = Uri.parse(coverImageBitmapUriString);
				BitmapFactory.Options optionsJPG = new BitmapFactory.Options();
				optionsJPG.inMutable = true;
				optionsJPG.inSampleSize = 1;
				optionsJPG.inPreferredConfig = Bitmap.Config.ARGB_8888; 
				try {
					InputStream imageInputStream = getContentResolver().openInputStream(coverImageBitmapUri);
					coverImageBitmap = BitmapFactory.decodeStream(imageInputStream, null, optionsJPG);
					imageInputStream.close();
				} catch (FileNotFoundException e) {
					Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
					coverImageBitmap = null;
					// to verify permissions
					NotebooksBoardActivity.checkReadExternalStoragePermission(this);
				} catch (SecurityException e) {
					Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
					coverImageBitmap = null;
				} catch (OutOfMemoryError e) {
					try {
						Snack.makeText(this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
					} catch (Exception | Error ee) {}
					coverImageBitmap = null;
				} catch (Exception | Error e) {
					Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
					coverImageBitmap = null;
				}
			}
			// Unlike the paper image, a failed cover image falls back to the default style without
			// setting changesPrime.
			if (coverImageBitmap == null) {
				coverStyle = Notebook.CoverStyle.Default;
				coverImageBitmapUriString = "";
			}
		}
		// Snapshot the loaded values as the baseline; later edits are compared against these old
		// fields. The baseline is taken after the image fallbacks, so a reverted pattern already
		// reads as Plain here.
		oldWidth = width;
		oldHeight = height;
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
		// The stored change flag is combined with changesPrime, so a fallback or script difference
		// found during this resume still marks the dialog as changed.
		changes = this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("ChangeQuickNotebook:changes", false) | changesPrime;
		useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(ChangeQuickNotebookActivity.this);
		fillDialog();
		// Menu items are rebuilt only after they have been created once.
		if (customMenuItemsSet) setUpMenu();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Restart only when the dialog size preference differs from the value seen on the previous
		// resume; CLEAR_TOP plus a zero transition relaunches this activity in place so the layout
		// is rebuilt at the new size. On the very first resume oldDialogSize is 0, so any nonzero
		// stored size also triggers one relaunch.
		if (dialogSize != oldDialogSize) {
			Intent intent = new Intent(ChangeQuickNotebookActivity.this, ChangeQuickNotebookActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(intent);
				overridePendingTransition(0, 0);
			} catch (Exception | Error e) {
				Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
			}
		}
	} // onResume()

}
