/*
 * Creates a new notebook straight from settings stored in shared preferences, without asking the
 * user for anything. onCreate inflates a layout and applies the theme, orientation, title and
 * window flags, then resets every setting field to its default. onResume reads the stored
 * NewQuickNotebook keys over those defaults, decodes any pattern or cover image, and picks a
 * notebook name that is not yet taken. It then test-allocates page bitmaps to see whether the page
 * fits in memory. If it fits, it builds the Notebook, writes its files, stores the NotebookContent
 * keys and finishes with RESULT_OK; if not, it shows an error dialog. The image files are written
 * by an AsyncTask that reads the same fields while a spinner dialog is shown, and onPause
 * dismisses whichever dialog is open.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.WindowManager;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Its fields hold one set of notebook settings: onCreate resets them to defaults, onResume
 * overwrites them from preferences, and the inner AsyncTask reads them on a background thread.
 */
public class NewQuickNotebookActivity extends Activity {
	private static final String TAG = "LectureNotes";
	
	static private final boolean log = false;
	/**
	 * Used both as the name of the private preferences file holding all keys below and as the text
	 * replaced in the window title.
	 */
	static private final String appName = "LectureNotes";
	/**
	 * Includes the separator, so hiding the app name turns a title such as "LectureNotes — New"
	 * into "New" rather than leaving a stray dash.
	 */
	static private final String appNameToHide = "LectureNotes — ";
	
	/**
	 * Keys into the preferences file named by appName; onResume reads each one and falls back to
	 * the field's current default when a key is absent.
	 */
	public static final String PATH = "NewQuickNotebook:path";
	public static final String NAME_VARIANT = "NewQuickNotebook:nameVariant";
	public static final String PAPER_WIDTH = "NewQuickNotebook:paperWidth";
	public static final String PAPER_HEIGHT = "NewQuickNotebook:paperHeight";
	public static final String PAPER_ZOOM_ON = "NewQuickNotebook:paperZoomOn";
	public static final String PAPER_ZOOM = "NewQuickNotebook:paperZoom";
	/**
	 * Stored as an int code, not an enum name; onResume maps the code to a Notebook.PaperPattern.
	 */
	public static final String PAPER_PATTERN = "NewQuickNotebook:paperPattern";
	public static final String PAPER_SCALE = "NewQuickNotebook:paperScale";
	public static final String TEXT_LAYER_SETTINGS = "NewQuickNotebook:textLayerSettings";
	public static final String TEXT_LAYER_FONT_FAMILY = "NewQuickNotebook:textLayerFontFamily";
	public static final String TEXT_LAYER_FONT_STYLE = "NewQuickNotebook:textLayerFontStyle";
	public static final String TEXT_LAYER_FONT_SIZE = "NewQuickNotebook:textLayerFontSize";
	public static final String TEXT_LAYER_FONT_COLOR = "NewQuickNotebook:textLayerFontColor";
	public static final String TEXT_LAYER_LEFT_MARGIN = "NewQuickNotebook:textLayerLeftMargin";
	public static final String TEXT_LAYER_TOP_MARGIN = "NewQuickNotebook:textLayerTopMargin";
	public static final String TEXT_LAYER_RIGHT_MARGIN = "NewQuickNotebook:textLayerRightMargin";
	public static final String TEXT_LAYER_BOTTOM_MARGIN = "NewQuickNotebook:textLayerBottomMargin";
	/**
	 * Holds a URI string, and onResume only reads it when the stored pattern code selects the
	 * image pattern.
	 */
	public static final String PAPER_PATTERN_IMAGE = "NewQuickNotebook:paperPatternImage";
	public static final String CUSTOM_PAPER_JAVASCRIPT = "NewQuickNotebook:customPaperJavaScript";
	public static final String PAPER_COLOR = "NewQuickNotebook:paperColor";
	public static final String PATTERN_COLOR = "NewQuickNotebook:patternColor";
	public static final String COVER_COLOR = "NewQuickNotebook:coverColor";
	/**
	 * Stored as an int code mapped in onResume; only the four image cover styles make COVER_IMAGE
	 * be read.
	 */
	public static final String COVER_STYLE = "NewQuickNotebook:coverStyle";
	public static final String COVER_IMAGE = "NewQuickNotebook:coverImage";
	
	public static final String TUNNEL = "NewQuickNotebook:tunnel";
	
	
	/**
	 * Title as it was before any replacement, so onResume can apply the replacement again without
	 * stacking it, for example adding " (Trial Version)" twice.
	 */
	private String initialTitle = null;
	private boolean useDarkTheme = false;
	/**
	 * Empty selects the default location; onResume also falls back to empty when the stored folder
	 * no longer exists.
	 */
	private String path = "";
	/**
	 * Used as an index into StringTools.getFileTimeStamps(), with -1 mapped to index 0.
	 */
	private int nameVariant = -1;
	/**
	 * Spinner dialog shown while image files are written; set to null by onPause and by
	 * onPostExecute so later checks skip it.
	 */
	private Advancement advancement = null;
	private int width = 1280;
	private int height = 1811;
	private boolean zoomOn = false;
	private float zoom = 1.0f;
	private Notebook.PaperPattern pattern = Notebook.defaultPattern;
	private float scale = 0.5f;
	private boolean textLayerSettings = false;
	private Notebook.FontFamily textLayerFontFamily = Notebook.FontFamily.SansSerif;
	private Notebook.FontStyle textLayerFontStyle = Notebook.FontStyle.Normal;
	private float textLayerFontSize = 100.0f;
	/**
	 * This and the three other colors start at 0 only until onCreate resolves them from color
	 * resources, which needs a Context.
	 */
	private int textLayerFontColor = 0;
	private float textLayerLeftMargin = 0.005f;
	private float textLayerTopMargin = 0.005f;
	private float textLayerRightMargin = 0.005f;
	private float textLayerBottomMargin = 0.005f;
	/**
	 * Kept in step with imageBitmap: when decoding yields no bitmap, the string is cleared and the
	 * pattern falls back to plain.
	 */
	private String imageBitmapUriString = "";
	private Bitmap imageBitmap = null;
	private String customPaperJavaScript = "";
	private int paperColor = 0;
	private int patternColor = 0;
	private int coverColor = 0;
	private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;
	/**
	 * Kept in step with coverImageBitmap the same way, with the cover style falling back to
	 * Default.
	 */
	private String coverImageBitmapUriString = "";
	private Bitmap coverImageBitmap = null;
	/**
	 * Out-of-memory dialog; cleared by its OK button and by onPause.
	 */
	private Communication communicationShown = null;
	
	/**
	 * Any failure to inflate the layout ends the activity with RESULT_CANCELED before the
	 * orientation, title and default values are set, so onResume is the only place notebook
	 * creation happens.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
		
		// The theme is set before setContentView because a theme only affects views inflated after
		// it is applied.
		if (useDarkTheme) {
			this.setTheme(R.style.Theme_Holo_Dark_Black);
		}
		
		try {
			// A dialog size of 1 or 2 selects one of the small layouts; any other value, including
			// unknown ones, uses the standard layout.
			switch (LectureNotesPrefs.getDialogSize(this)) {
				case 1:
					setContentView(R.layout.newquicknotebook_small1layout);
					break;
				case 2:
					setContentView(R.layout.newquicknotebook_small2layout);
					break;
				default:
					setContentView(R.layout.newquicknotebook_layout);
					break;
			}
		} catch (InflateException e) {
			try {
				// The snack is shown inside its own try so that a failure to show it cannot stop
				// the setResult and finish calls below.
				Snack snack = Snack.makeText(this,
						R.string.general_cannot_inflate_view_toast,
						Snack.Type.Error);
				snack.show();
			} catch (Exception e2) {
			} catch (Error er2) {
			}
			// The return skips the remaining setup, so orientation, title and defaults are never
			// applied to an activity that is already finishing.
			setResult(RESULT_CANCELED);
			finish();
			return;
		} catch (Exception e) {
			try {
				Snack snack = Snack.makeText(this,
						R.string.general_cannot_inflate_view_toast,
						Snack.Type.Error);
				snack.show();
			} catch (Exception e2) {
			} catch (Error er2) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		} catch (Error e) {
			try {
				Snack snack = Snack.makeText(this,
						R.string.general_cannot_inflate_view_toast,
						Snack.Type.Error);
				snack.show();
			} catch (Exception e2) {
			} catch (Error er2) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		
		// Set app orientation
		switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
			// Any orientation value without its own case, for example an automatic setting, lets
			// the system choose.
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
		// Title
		String title = getTitle().toString();
		// Saved before replacement; onResume builds its title from this copy instead of the
		// already edited title.
		initialTitle = title;
		// With the app name hidden, "LectureNotes — Quick" becomes "Quick"; otherwise
		// "LectureNotes" becomes "LectureNotes (Trial Version)".
		if (LectureNotesPrefs.getHideAppName(this))
			title = title.replace(appNameToHide, "");
		else
			title = title.replace(appName, appName + " (Trial Version)");
		setTitle(title);
		
		// Keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Keep screen unlocked
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
			// Show activity over lockscreen
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
				// setShowWhenLocked exists from API 27; older versions get the same effect from
				// the window flags below.
				setShowWhenLocked(true);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
		}
		
		
		// Clear dialog values
		path = ""; // home by default
		// These defaults also serve as the fallback values in onResume, so a key never written to
		// preferences yields exactly the value set here.
		nameVariant = -1;
		width = 1280; // A4 portrait default
		height = 1811; // A4 portrait default
		zoomOn = false;
		zoom = 1.0f;
		pattern = Notebook.defaultPattern;
		scale = 0.5f; // default pattern line spacing
		textLayerSettings = false;
		textLayerFontFamily = Notebook.FontFamily.SansSerif; // default font family
		textLayerFontStyle = Notebook.FontStyle.Normal; // default font style
		textLayerFontSize = 100.0f; // default font size
		// Colors come from resources through LectureNotes.getColor, since the field initializers
		// cannot reach a Context.
		textLayerFontColor = LectureNotes.getColor(this, R.color.black); // default font color
		textLayerLeftMargin = 0.005f; // default left margin
		textLayerTopMargin = 0.005f; // default top margin
		textLayerRightMargin = 0.005f; // default right margin
		textLayerBottomMargin = 0.005f; // default bottom margin
		paperColor = LectureNotes.getColor(this, R.color.notebook_paper_paper); // default paper color
		patternColor = LectureNotes.getColor(this, R.color.notebook_paper_pattern_blue); // default pattern color
		coverColor = LectureNotes.getColor(this, R.color.notebook_cover_cover_red); // default cover color
	}
	@Override
	public void onPause() {
		// Both dialogs are dismissed so none stays attached to a paused activity; nulling the
		// fields makes the background task and onPostExecute skip them.
		super.onPause();
		// Dismiss communication shown
		if (communicationShown != null) {
			communicationShown.dismiss();
			communicationShown = null;
		}
		// Dismiss advancement
		if (advancement != null) {
			advancement.dismiss();
			advancement = null;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		
	}
	
	/**
	 * All notebook creation happens here: settings load, image decoding, name choice, memory
	 * probe, then either creation and finish or the error dialog.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Set app orientation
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
		// Title
		String title = initialTitle;
		if (LectureNotesPrefs.getHideAppName(this))
			title = title.replace(appNameToHide, "");
		else
			title = title.replace(appName, appName + " (Trial Version)");
		setTitle(title);
		
		// Keep screen on
		if (LectureNotesPrefs.getKeepScreenOn(this)) {
			// Unlike onCreate, which adds this flag without a check, the flag is only added here
			// when the keep-screen-on preference is set.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// Keep screen unlocked
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
			// Show activity over lockscreen
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
				setShowWhenLocked(true);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
		}
		
		// Each preference read passes the current field as its default, so a missing key keeps the
		// value set in onCreate.
		path = getSharedPreferences(appName, MODE_PRIVATE)
				.getString(PATH, // folder path of the new notebook
						path);
		if (!path.isEmpty()) {
			// A stored folder that no longer exists is dropped, so the notebook is created at the
			// default location instead of in a missing folder.
			if (!Folder.isFolder(this, path))
				path = "";
		}
		// -1 stays valid here and is mapped to index 0 when the name is built.
		nameVariant = getSharedPreferences(appName, MODE_PRIVATE)
				.getInt(NAME_VARIANT, // -1 is treated like 0
						nameVariant);
		width = getSharedPreferences(appName, MODE_PRIVATE)
				.getInt(PAPER_WIDTH,
						width);
		height = getSharedPreferences(appName, MODE_PRIVATE)
				.getInt(PAPER_HEIGHT,
						height);
		zoomOn = getSharedPreferences(appName, MODE_PRIVATE)
				.getBoolean(PAPER_ZOOM_ON, // false if off; true if on
						zoomOn);
		zoom = getSharedPreferences(appName, MODE_PRIVATE)
				.getFloat(PAPER_ZOOM, // 1.0f by default
						zoom);
		// Codes are mapped explicitly; any code not listed, for example 3, falls to Plain, and the
		// default of 0 is Plain as well.
		switch (getSharedPreferences(appName, MODE_PRIVATE)
				.getInt(PAPER_PATTERN, // 0: plain; 1: ruled; 2: checkered; 98: image; 99: custom
						0)) {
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
		scale = getSharedPreferences(appName, MODE_PRIVATE)
				.getFloat(PAPER_SCALE, // 0.5f by default; determines the pattern line-spacing
						scale);
		textLayerSettings = getSharedPreferences(appName, MODE_PRIVATE)
				.getBoolean(TEXT_LAYER_SETTINGS,
						textLayerSettings);
		// Unknown codes fall back to SansSerif, matching code 0.
		switch (getSharedPreferences(appName, MODE_PRIVATE)
				.getInt(TEXT_LAYER_FONT_FAMILY, // 0: sansSerif; 1: serif; 2: monospace
						0)) {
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
		// Unknown codes fall back to Normal, matching code 0.
		switch (getSharedPreferences(appName, MODE_PRIVATE)
				.getInt(TEXT_LAYER_FONT_STYLE, // 0: normal; 1: italic; 2: bold; 3: bold italic
						0)) {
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
		textLayerFontSize = getSharedPreferences(appName, MODE_PRIVATE)
				.getFloat(TEXT_LAYER_FONT_SIZE, // 100.0f if default
						textLayerFontSize);
		textLayerFontColor = getSharedPreferences(appName, MODE_PRIVATE)
				.getInt(TEXT_LAYER_FONT_COLOR, // color of the font
						textLayerFontColor);
		textLayerLeftMargin = getSharedPreferences(appName, MODE_PRIVATE)
				.getFloat(TEXT_LAYER_LEFT_MARGIN, // 0.005f if default
						textLayerLeftMargin);
		textLayerTopMargin = getSharedPreferences(appName, MODE_PRIVATE)
				.getFloat(TEXT_LAYER_TOP_MARGIN, // 0.005f if default
						textLayerTopMargin);
		textLayerRightMargin = getSharedPreferences(appName, MODE_PRIVATE)
				.getFloat(TEXT_LAYER_RIGHT_MARGIN, // 0.005f if default
						textLayerRightMargin);
		textLayerBottomMargin = getSharedPreferences(appName, MODE_PRIVATE)
				.getFloat(TEXT_LAYER_BOTTOM_MARGIN, // 0.005f if default
						textLayerBottomMargin);
		// Get the bitmap of the image
		imageBitmap = null;
		// Both are reset on every resume so a bitmap decoded on an earlier resume cannot leak into
		// this notebook.
		imageBitmapUriString = "";
		if (pattern == Notebook.PaperPattern.Image) {
			imageBitmapUriString = getSharedPreferences(appName, MODE_PRIVATE)
					.getString(PAPER_PATTERN_IMAGE, // uri of the pattern image
							imageBitmapUriString);
			if (!imageBitmapUriString.isEmpty()) {
				Uri imageUri = Uri.parse(imageBitmapUriString);
				// The image is decoded at full size as mutable ARGB_8888, which costs four bytes
				// per pixel: a 2000 by 3000 image takes 24,000,000 bytes.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inMutable = true;
				options.inSampleSize = 1; // 1 for no downsample
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				try {
					// The stream comes from the content resolver, so both content and file URIs
					// can be opened; if decodeStream returns null for unreadable data, the
					// fallback below handles it.
					InputStream inputStream = getContentResolver().openInputStream(imageUri);
					imageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
					inputStream.close();
				} catch (FileNotFoundException e) {
					// File not found
					Snack snack = Snack.makeText(this,
							R.string.general_import_security_problem_toast,
							Snack.Type.Error);
					snack.show();
					imageBitmap = null;
					// Only a missing file also leads to a storage permission check; a
					// SecurityException just shows the snack.
					NotebooksBoardActivity.checkReadExternalStoragePermission(this);
				} catch (SecurityException e) {
					// Not allowed to open the file
					Snack snack = Snack.makeText(this,
							R.string.general_import_security_problem_toast,
							Snack.Type.Error);
					snack.show();
					imageBitmap = null;
				} catch (OutOfMemoryError e) {
					// Image too large
					try {
						// The snack is wrapped because, after an OutOfMemoryError, creating the
						// snack may itself fail.
						Snack snack = Snack.makeText(this,
								R.string.general_import_image_too_large_problem_toast,
								Snack.Type.Error);
						snack.show();
					} catch (Exception e2) {
					} catch (Error er2) {
					}
					imageBitmap = null;
				} catch (Exception e) {
					// General error
					Snack snack = Snack.makeText(this,
							R.string.general_import_general_error_toast,
							Snack.Type.Error);
					snack.show();
					imageBitmap = null;
				} catch (Error er) {
					// General error
					Snack snack = Snack.makeText(this,
							R.string.general_import_general_error_toast,
							Snack.Type.Error);
					snack.show();
					imageBitmap = null;
				}
			}
			// Any failure, or an empty stored URI, turns the pattern to Plain, so the image
			// pattern never reaches notebook creation without a bitmap.
			if (imageBitmap == null) {
				pattern = Notebook.PaperPattern.Plain;
				imageBitmapUriString = "";
			}
		}
		// Read whatever the pattern is; it is written to the notebook later, or passed as null
		// when empty.
		customPaperJavaScript = getSharedPreferences(appName, MODE_PRIVATE)
				.getString(CUSTOM_PAPER_JAVASCRIPT, // javascript for custom paper pattern
						customPaperJavaScript);
		paperColor = getSharedPreferences(appName, MODE_PRIVATE)
				.getInt(PAPER_COLOR, // color for the paper
						paperColor);
		patternColor = getSharedPreferences(appName, MODE_PRIVATE)
				.getInt(PATTERN_COLOR, // color for the pattern
						patternColor);
		coverColor = getSharedPreferences(appName, MODE_PRIVATE)
				.getInt(COVER_COLOR, // color for the cover
						coverColor);
		// Unknown codes, including the default 0, give the Default cover style.
		switch (getSharedPreferences(appName, MODE_PRIVATE)
				.getInt(COVER_STYLE, // 0: default; 1: unicolor; 2: first page; 3: first page without label; 96: skeuomorphic image; 97: skeuomorphic image without label; 98: image; 99: image without label
						0)) {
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
		// Get the bitmap of the image
		coverImageBitmap = null;
		coverImageBitmapUriString = "";
		// Only the four image cover styles need a bitmap; the other styles keep coverImageBitmap
		// null.
		if (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic
				|| coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel
				|| coverStyle == Notebook.CoverStyle.Image
				|| coverStyle == Notebook.CoverStyle.ImageWithoutLabel) {
			coverImageBitmapUriString = getSharedPreferences(appName, MODE_PRIVATE)
					.getString(COVER_IMAGE, // uri of the cover image
							coverImageBitmapUriString);
			if (!coverImageBitmapUriString.isEmpty()) {
				Uri imageUri = Uri.parse(coverImageBitmapUriString);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inMutable = true;
				options.inSampleSize = 1; // 1 for no downsample
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				try {
					InputStream inputStream = getContentResolver().openInputStream(imageUri);
					coverImageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
					inputStream.close();
				} catch (FileNotFoundException e) {
					// File not found
					Snack snack = Snack.makeText(this,
							R.string.general_import_security_problem_toast,
							Snack.Type.Error);
					snack.show();
					coverImageBitmap = null;
					NotebooksBoardActivity.checkReadExternalStoragePermission(this);
				} catch (SecurityException e) {
					// Not allowed to open the file
					Snack snack = Snack.makeText(this,
							R.string.general_import_security_problem_toast,
							Snack.Type.Error);
					snack.show();
					coverImageBitmap = null;
				} catch (OutOfMemoryError e) {
					// Image too large
					try {
						Snack snack = Snack.makeText(this,
								R.string.general_import_image_too_large_problem_toast,
								Snack.Type.Error);
						snack.show();
					} catch (Exception e2) {
					} catch (Error er2) {
					}
					coverImageBitmap = null;
				} catch (Exception e) {
					// General error
					Snack snack = Snack.makeText(this,
							R.string.general_import_general_error_toast,
							Snack.Type.Error);
					snack.show();
					coverImageBitmap = null;
				} catch (Error er) {
					// General error
					Snack snack = Snack.makeText(this,
							R.string.general_import_general_error_toast,
							Snack.Type.Error);
					snack.show();
					coverImageBitmap = null;
				}
			}
			// A failed or empty cover image turns the style back to Default and clears the URI, so
			// the later image checks all see a consistent state.
			if (coverImageBitmap == null) {
				coverStyle = Notebook.CoverStyle.Default;
				coverImageBitmapUriString = "";
			}
		}
		
		// Notebook name retrieval; a number is appended if the name is taken
		String notebookNamePrefix = StringTools.getFileTimeStamps()[nameVariant == -1 ? 0 : nameVariant];
		String correctNotebookName = notebookNamePrefix;
		if (!Notebook.isNameAvailableForNotebook(this, path, correctNotebookName)) {
			int i = 2;
			while (true) {
				if (Notebook.isNameAvailableForNotebook(this, path, correctNotebookName + " " + i)) {
					correctNotebookName += " " + i;
					break;
				}
				i++;
			}
		}
		// A page outside 100 to widthMax by 100 to heightMax makes onResume return at once, with
		// no notebook, dialog, result or finish.
		if (width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax) {
			return;
		}
		
		// Check whether the page bitmaps fit into memory
		boolean memoryIsAvailable = false;

// Labelled block: a null bitmap jumps out with break n, leaving memoryIsAvailable false.
n:		{
			// Each branch allocates a number of full-page ARGB_8888 bitmaps set by the page cache
			// and page buffer preferences, plus a thumbnail at 30 percent per side, and then
			// recycles them. The counts are 10, 9, 4 or 5 full pages. For 1280 by 1811, each full
			// page is 9,272,320 bytes and the 384 by 543 thumbnail is 834,048 bytes, so the
			// largest case needs 93,557,248 bytes. An OutOfMemoryError from any allocation skips
			// to the catch below, leaving the flag false.
			try {
				// The larger page cache is checked first. Otherwise, a smaller cache or a missing
				// page buffer selects the four-page case, and only the normal cache with a page
				// buffer reaches the five-page case.
				if (LectureNotesPrefs.getLargerPageCache(this)) {
					// Page buffer
					if (LectureNotesPrefs.getPageBuffer(this)) {
		/*0*/			Bitmap pageImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*1*/			Bitmap XImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*2*/			Bitmap YImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*3*/			Bitmap XYImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*4*/			Bitmap undoXImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*5*/			Bitmap undoYImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*6*/			Bitmap redoXImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*7*/			Bitmap redoYImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*8*/			Bitmap presentationImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*9*/			Bitmap bufferImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*10*/			Bitmap thumbnailImageBitmap = Bitmap.createBitmap(
								(int)(0.3f * (float)width), (int)(0.3f * (float)height),
												Bitmap.Config.ARGB_8888);
						// createBitmap results are checked for null as well, so a failure reported
						// by null instead of an exception also counts as too little memory.
						if (pageImageBitmap != null &&
								XImageBitmap != null &&
								YImageBitmap != null &&
								XYImageBitmap != null &&
								undoXImageBitmap != null &&
								undoYImageBitmap != null &&
								redoXImageBitmap != null &&
								redoYImageBitmap != null &&
								presentationImageBitmap != null &&
								bufferImageBitmap != null &&
								thumbnailImageBitmap != null) {
							// All bitmaps could be allocated
							memoryIsAvailable = true;
							// The bitmaps only probe memory, so their pixels are freed at once
							// rather than kept for later use.
							pageImageBitmap.recycle();
							XImageBitmap.recycle();
							YImageBitmap.recycle();
							XYImageBitmap.recycle();
							undoXImageBitmap.recycle();
							undoYImageBitmap.recycle();
							redoXImageBitmap.recycle();
							redoYImageBitmap.recycle();
							presentationImageBitmap.recycle();
							bufferImageBitmap.recycle();
							thumbnailImageBitmap.recycle();
						} else {
							break n;
						}
					} else {
						// No page buffer
		/*0*/			Bitmap pageImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*1*/			Bitmap XImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*2*/			Bitmap YImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*3*/			Bitmap XYImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*4*/			Bitmap undoXImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*5*/			Bitmap undoYImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*6*/			Bitmap redoXImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*7*/			Bitmap redoYImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*8*/			Bitmap presentationImageBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
		/*9*/			Bitmap thumbnailImageBitmap = Bitmap.createBitmap(
								(int)(0.3f * (float)width), (int)(0.3f * (float)height),
												Bitmap.Config.ARGB_8888);
						if (pageImageBitmap != null &&
								XImageBitmap != null &&
								YImageBitmap != null &&
								XYImageBitmap != null &&
								undoXImageBitmap != null &&
								undoYImageBitmap != null &&
								redoXImageBitmap != null &&
								redoYImageBitmap != null &&
								presentationImageBitmap != null &&
								thumbnailImageBitmap != null) {
							// All bitmaps could be allocated
							memoryIsAvailable = true;
							pageImageBitmap.recycle();
							XImageBitmap.recycle();
							YImageBitmap.recycle();
							XYImageBitmap.recycle();
							undoXImageBitmap.recycle();
							undoYImageBitmap.recycle();
							redoXImageBitmap.recycle();
							redoYImageBitmap.recycle();
							presentationImageBitmap.recycle();
							thumbnailImageBitmap.recycle();
						} else {
							break n;
						}
					}
				} else if (LectureNotesPrefs.getSmallerPageCache(this) ||
						!LectureNotesPrefs.getPageBuffer(this)) {
					// Smaller page cache or no page buffer
		/*0*/		Bitmap XImageBitmap = Bitmap.createBitmap(
							width, height, Bitmap.Config.ARGB_8888);
		/*1*/		Bitmap YImageBitmap = Bitmap.createBitmap(
							width, height, Bitmap.Config.ARGB_8888);
		/*2*/		Bitmap XYImageBitmap = Bitmap.createBitmap(
							width, height, Bitmap.Config.ARGB_8888);
		/*3*/		Bitmap presentationImageBitmap = Bitmap.createBitmap(
							width, height, Bitmap.Config.ARGB_8888);
		/*4*/		Bitmap thumbnailImageBitmap = Bitmap.createBitmap(
							(int)(0.3f * (float)width), (int)(0.3f * (float)height),
											Bitmap.Config.ARGB_8888);
					// This branch is also taken when neither cache preference is set but the page
					// buffer is off.
					if (XImageBitmap != null &&
							YImageBitmap != null &&
							XYImageBitmap != null &&
							presentationImageBitmap != null &&
							thumbnailImageBitmap != null) {
						// All bitmaps could be allocated
						memoryIsAvailable = true;
						XImageBitmap.recycle();
						YImageBitmap.recycle();
						XYImageBitmap.recycle();
						presentationImageBitmap.recycle();
						thumbnailImageBitmap.recycle();
					} else {
						break n;
					}
				} else {
					// Page buffer
		/*0*/		Bitmap pageImageBitmap = Bitmap.createBitmap(
							width, height, Bitmap.Config.ARGB_8888);
		/*1*/		Bitmap XImageBitmap = Bitmap.createBitmap(
							width, height, Bitmap.Config.ARGB_8888);
		/*2*/		Bitmap YImageBitmap = Bitmap.createBitmap(
							width, height, Bitmap.Config.ARGB_8888);
		/*3*/		Bitmap XYImageBitmap = Bitmap.createBitmap(
							width, height, Bitmap.Config.ARGB_8888);
		/*4*/		Bitmap presentationImageBitmap = Bitmap.createBitmap(
							width, height, Bitmap.Config.ARGB_8888);
		/*5*/		Bitmap thumbnailImageBitmap = Bitmap.createBitmap(
							(int)(0.3f * (float)width), (int)(0.3f * (float)height),
											Bitmap.Config.ARGB_8888);
					if (pageImageBitmap != null &&
							XImageBitmap != null &&
							YImageBitmap != null &&
							XYImageBitmap != null &&
							presentationImageBitmap != null &&
							thumbnailImageBitmap != null) {
						// All bitmaps could be allocated
						memoryIsAvailable = true;
						pageImageBitmap.recycle();
						XImageBitmap.recycle();
						YImageBitmap.recycle();
						XYImageBitmap.recycle();
						presentationImageBitmap.recycle();
						thumbnailImageBitmap.recycle();
					} else {
						break n;
					}
				}
			} catch (OutOfMemoryError e) {
				// Not enough memory
			}
		}
		
		// Creation only runs when the probe succeeded; otherwise the error dialog below is shown
		// and the activity stays open.
		if (memoryIsAvailable) {
			// Create and initiate the notebook
			Notebook notebook = new Notebook(
					this,
					path,
					correctNotebookName);
			// Pattern and colors here already reflect the image fallback, so a failed image load
			// is stored as Plain.
			notebook.setPaperProperties(
					width,
					height,
					pattern,
					scale,
					paperColor,
					patternColor);
			notebook.setTextLayerSettings(
					textLayerSettings,
					textLayerFontFamily,
					textLayerFontStyle,
					textLayerFontSize,
					textLayerFontColor,
					textLayerLeftMargin,
					textLayerTopMargin,
					textLayerRightMargin,
					textLayerBottomMargin);
			notebook.setCoverColor(coverColor);
			notebook.setCoverStyle(coverStyle);
			// With zoom on, a Height fit becomes HeightZoom, the zoom fits stay as they are, and
			// any other fit becomes WidthZoom; with zoom off, the zoom fits go back to Width or
			// Height. For example, Width with zoom on gives WidthZoom.
			if (zoomOn) {
				switch (notebook.getPaperFit()) {
					case Height:
						notebook.setPaperFit(Notebook.PaperFit.HeightZoom);
						break;
					case WidthZoom:
					case HeightZoom:
						break;
					default:
						notebook.setPaperFit(Notebook.PaperFit.WidthZoom);
						break;
				}
			} else {
				switch (notebook.getPaperFit()) {
					case WidthZoom:
						notebook.setPaperFit(Notebook.PaperFit.Width);
						break;
					case HeightZoom:
						notebook.setPaperFit(Notebook.PaperFit.Height);
						break;
					default:
						break;
				}
			}
			// The zoom value is stored whether or not zoom is on.
			notebook.setPaperZoom(zoom);
			// The XML is written on the main thread before any image file, including those written
			// later by the background task.
			notebook.writeXMLFile(); // first write xml file
			// Now, write the paper pattern image if needed
			if (pattern != Notebook.PaperPattern.Image ||
					imageBitmap == null ||
					imageBitmap.isRecycled()) {
				// Null is passed whenever no pattern image will be written, so the notebook holds
				// no pattern image file.
				notebook.writeImageBitmapToFile(null); // remove paper pattern image
			}
			// Now, write the cover image if needed
			if ((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic ||
					coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
					coverStyle == Notebook.CoverStyle.Image ||
					coverStyle == Notebook.CoverStyle.ImageWithoutLabel) &&
					coverImageBitmap != null &&
					!coverImageBitmap.isRecycled()) {
				// Do not write cover image now, but asynchronously
			} else {
				// Null is passed whenever no cover image will be written later by the background
				// task.
				notebook.writeCoverImageBitmapToFile(null); // remove cover image
			}
			
			// The advancement asks the user to wait
			boolean closeFinish = true;
			// When at least one image must be written, closeFinish becomes false and the
			// AsyncTask's onPostExecute finishes the activity instead of the code at the end.
			if ((pattern == Notebook.PaperPattern.Image && imageBitmap != null && !imageBitmap.isRecycled()) ||
					((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic ||
					coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
					coverStyle == Notebook.CoverStyle.Image ||
					coverStyle == Notebook.CoverStyle.ImageWithoutLabel) &&
					coverImageBitmap != null &&
					!coverImageBitmap.isRecycled())) {
				// Image files are written asynchronously
				closeFinish = false;
				try {
					int[] titleStringIDs = new int[] {
						R.string.general_save_pattern_image,
						R.string.general_save_cover_image,
						R.string.general_save_pattern_cover_images};
					// One bit per image: a pattern image adds 1 and a cover image adds 2. After
					// subtracting 1, a pattern only gives 0 (pattern title), a cover only gives 1
					// (cover title) and both give 2 (combined title).
					int index = 0;
					if (pattern == Notebook.PaperPattern.Image && imageBitmap != null && !imageBitmap.isRecycled()) {
						index += 0b01; // add 1
					}
					if ((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic ||
							coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
							coverStyle == Notebook.CoverStyle.Image ||
							coverStyle == Notebook.CoverStyle.ImageWithoutLabel) &&
							coverImageBitmap != null &&
							!coverImageBitmap.isRecycled()) {
						index += 0b10; // add 2
					}
					// index is 1 to 3 here, whereas titleStringIDs has indexes from 0 to 2
					index -= 1;
					// Not cancelable, so the user waits until the files are written.
					advancement = new Advancement(
							this);
					advancement.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					advancement.setCancelable(false);
					advancement.setTitle(titleStringIDs[index]);
					advancement.setMessage(R.string.general_writing_image_progress_message);
					advancement.show();
					// Local class reading the activity fields and the local notebook on a
					// background thread; the fields are not reassigned until the activity resumes
					// again.
					class WriteImageBitmaps extends AsyncTask<Integer, Void, Boolean> {
						@Override
						public Boolean doInBackground(Integer... args) {
							// Now, write the paper pattern image if needed
							if (pattern == Notebook.PaperPattern.Image &&
									imageBitmap != null &&
									!imageBitmap.isRecycled()) {
								notebook.writeImageBitmapToFileNoSnack(imageBitmap); // write paper pattern image
							}
							if ((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic ||
									coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
									coverStyle == Notebook.CoverStyle.Image ||
									coverStyle == Notebook.CoverStyle.ImageWithoutLabel) &&
									coverImageBitmap != null &&
									!coverImageBitmap.isRecycled()) {
								notebook.writeCoverImageBitmapToFileNoSnack(coverImageBitmap); // write cover image
							}
							// On API 25 and later, the notebook icon and shortcut info are
							// refreshed after the images exist, here in the background and at the
							// end on the synchronous path.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
								NotebookFolderIcon.getNotebookIcon(NewQuickNotebookActivity.this, notebook, LectureNotesPrefs.getUseElaborateIcons(NewQuickNotebookActivity.this));
								NotebooksBoardActivity.updateShortcutInfo(NewQuickNotebookActivity.this);
							}
							if (advancement != null)
								advancement.sleep();
							return true;
						}
						/**
						 * Runs on the main thread after doInBackground, so the result and finish
						 * happen only once both image files are written.
						 */
						@Override
						public void onPostExecute(Boolean result) {
							// advancement may already be null if onPause ran while the task was
							// working.
							if (advancement != null) {
								advancement.dismiss();
							}
							advancement = null;
							setResult(RESULT_OK);
							finish();
						}
					}
					// No arguments are passed; doInBackground ignores its Integer parameters and
					// reads the fields directly.
					new WriteImageBitmaps().execute();
				} catch (Exception e) {
				} catch (Error e) {
				}
			}
			
			// Now, write the custom paper JavaScript to file, if needed
			notebook.writeCustomPaperJavaScriptToFile(
					!customPaperJavaScript.isEmpty() ? customPaperJavaScript : null);
			
			// Remember the new notebook for the notebook content activity
			getSharedPreferences(appName, MODE_PRIVATE)
				.edit()
				.putString("NotebookContent:path", // path of the notebook
						notebook.getPath())
				.putString("NotebookContent:name", // name of the notebook
						notebook.getBaseName())
				.putBoolean("NotebookContent:tunnel",
						true)
				.putBoolean("NotebookContent:tunnelPresentation",
						false)
				.commit();
			// By this point the custom paper JavaScript has been written synchronously, or null
			// passed for an empty string. The NotebookContent keys have been committed with
			// commit(), so they are stored before either finish path runs.
			if (closeFinish) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
					NotebookFolderIcon.getNotebookIcon(NewQuickNotebookActivity.this, notebook, LectureNotesPrefs.getUseElaborateIcons(NewQuickNotebookActivity.this));
					NotebooksBoardActivity.updateShortcutInfo(NewQuickNotebookActivity.this);
				}
				setResult(RESULT_OK);
				finish();
			}
		} else {
			// Not enough memory to create the notebook
			Communication.Builder builder = new Communication.Builder(this);
			// The message differs only by whether the larger page cache is on, which is the case
			// that needs the most bitmaps.
			builder.setMessage(LectureNotesPrefs.getLargerPageCache(this) ?
					R.string.general_notebook_page_too_large_larger_page_cache_message :
					R.string.general_notebook_page_too_large_message)
				.setCancelable(false)
				.setPositiveButton(R.string.general_OK,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Clearing the field keeps onPause from dismissing a dialog that is
						// already closed.
						communicationShown = null;
					}
				});
			Communication communication = builder.create();
			communication.setTitle(R.string.general_notebook_page_too_large_title);
			communication.setIcon(R.drawable.ic_dialog_error_active);
			// Stored so onPause can dismiss it if the activity pauses while the dialog is open.
			communicationShown = communication;
			communication.show();
		}
	}
}
