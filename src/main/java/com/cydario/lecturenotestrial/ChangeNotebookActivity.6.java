package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.util.Locale;

public class ChangeNotebookActivity extends Activity {

	/** The activity title as given by the manifest. */
	private String initialTitle = null;

	/** Whether the dark theme of the holo theme is used. */
	private boolean useDarkTheme = false;
	
	/** The dialog size setting. */
	private int dialogSize = 0;

	/** Whether elaborate icons are used. */
	private boolean useElaborateIcons = false;

	/** The locale used by the app. */
	private Locale locale = Locale.ENGLISH;

	/** The previous path of an notebook. */
	private String oldPath = "";

	/** The path of the notebook. */
	private String path = "";

	/** The previous name of a notebook. */
	private String oldName = "Notebook";

	/** The name of a notebook. */
	private String name = "Notebook";

	/** Whether something has been changed. */
	private boolean changes = false;

	/** The used advancement dialog. */
	private Advancement advancement = null;

	/** A float value defining the current screen density. */
	private float screenDensityScale = 1;

	/** The paperView's page width. */
	private int width = 1280;

	/** The paperView's page height. */
	private int height = 1811;

	/** Whether the paperView is shown zoomed. */
	private boolean zoomOn = false;

	/** The paper zoom. */
	private float zoom = 1;

	/** The paperView's paperPattern. */
	private Notebook.PaperPattern pattern = Notebook.defaultPattern;

	/** The paper scale. */
	private float scale = 0.5f;

	/** Whether the text layer is used. */
	private boolean textLayerSettings = false;

	/** The used font family of the textLayer. */
	private Notebook.FontFamily textLayerFontFamily = Notebook.FontFamily.SansSerif;

	/** The used font style of the textLayer. */
	private Notebook.FontStyle textLayerFontStyle = Notebook.FontStyle.Normal;

	/** The used font size of the textLayer. */
	private float textLayerFontSize = 100;

	/** The used font color of the textLayer. */
	private int textLayerFontColor = 0;

	/** The used left margin of the textLayer. */
	private float textLayerLeftMargin = 0.005f;

	/** The used top margin of the textLayer. */
	private float textLayerTopMargin = 0.005f;

	/** The used right margin of the textLayer. */
	private float textLayerRightMargin = 0.005f;

	/** The used bottom margin of the textLayer. */
	private float textLayerBottomMargin = 0.005f;

	/** The custom paper JavaScript. */
	private String customPaperJavaScript = "";

	/** The paper color of the paperView. */
	private int paperColor = 0;

	/** The color of the paperPattern of the paperView. */
	private int patternColor = 0;

	/** The color of the coverView. */
	private int coverColor = 0;

	/** The cover style of the used coverView. */
	private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;

	/** The used notebookCoverView, or null. */
	private NotebookCoverView coverView = null;

	/** The used bitmapCoverWithNameView, or null. */
	private BitmapCoverWithNameView bitmapView = null;

	/** The used paperView. */
	private PaperView paperView = null;

	/** The used nameView, or null. */
	private EditText nameView = null;

	/** The used widthView, or null. */
	private TextView widthView = null;

	/** The used heightView, or null. */
	private TextView heightView = null;

	/** Whether custom menu items have been set. */
	private boolean customMenuItemsSet = false;

	/** The shown communication dialog, or null. */
	private Communication communicationShown = null;
	

	/** The actually shown popup menu. */
	private PopupMenu popupMenuShown = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme has to be set before any layout is inflated, or the views would be created
		// with the default theme.
		useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
		if (useDarkTheme)
			setTheme(R.style.Theme_Holo_Dark_Black);

		dialogSize = LectureNotesPrefs.getDialogSize(this);
		try {
			// Dialog size 1 and 2 pick the smaller layouts; any other value, including the initial
			// 0, falls back to the full layout.
			switch (dialogSize) {
			case 1:
				setContentView(R.layout.changenotebook_small1layout);
				break;
			case 2:
				setContentView(R.layout.changenotebook_small2layout);
				break;
			default:
				setContentView(R.layout.changenotebook_layout);
				break;
			}
		}
		catch (InflateException e) {
			// May occur if the layout cannot be inflated
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception | Error ee) {
				// Never should happen
			}
			// Without a layout none of the views exist, so the activity gives up and reports
			// cancellation to its caller.
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		catch (Exception e) {
			// Never should happen
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception | Error ee) {
				// Never should happen
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		catch (Error e) {
			// Never should happen
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception | Error ee) {
				// Never should happen
			}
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

		// The manifest title is kept so that the prefix can be removed or marked without stacking
		// changes on an already changed title.
		initialTitle = getTitle().toString();
		if (LectureNotesPrefs.getHideAppName(this))
			setTitle(initialTitle.replace("LectureNotes — ", ""));
		else
			setTitle(initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)"));

		locale = LectureNotesPrefs.getLocale(this);

		if (LectureNotesPrefs.getKeepScreenOn(this))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
			// From API 27 on, setShowWhenLocked replaces the window flags used on older versions.
			if (Build.VERSION.SDK_INT >= 27) {
				// Android 8.1 or newer: Show the activity when the screen is locked
				setShowWhenLocked(true);
			}
			else {
				// Older versions: Show when locked and dismiss the keyguard
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		}

		if (Build.VERSION.SDK_INT >= 14)
			getActionBar().setHomeButtonEnabled(true);

		// Only the previous path and name are restored from the preferences here; every other
		// setting is reset to its default below.
		oldPath = getSharedPreferences("LectureNotes", 0).getString("ChangeNotebook:oldPath", oldPath);
		oldName = getSharedPreferences("LectureNotes", 0).getString("ChangeNotebook:oldName", oldName);

		path = "";
		name = "Notebook";

		width = 1280;
		height = 1811;
		zoomOn = false;
		zoom = 1;
		pattern = Notebook.defaultPattern;
		scale = 0.5f;
		textLayerSettings = false;
		textLayerFontFamily = Notebook.FontFamily.SansSerif;
		textLayerFontStyle = Notebook.FontStyle.Normal;
		textLayerFontSize = 100;
		// Colors are looked up from resources at this point because they need a context.
		textLayerFontColor = LectureNotes.getColor(this, R.color.black);
		textLayerLeftMargin = 0.005f;
		textLayerTopMargin = 0.005f;
		textLayerRightMargin = 0.005f;
		textLayerBottomMargin = 0.005f;
		paperColor = LectureNotes.getColor(this, R.color.notebook_paper_paper);
		patternColor = LectureNotes.getColor(this, R.color.notebook_paper_pattern_blue);
		coverColor = LectureNotes.getColor(this, R.color.notebook_cover_cover_red);

		useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);

		screenDensityScale = getResources().getDisplayMetrics().density;

		setUpDialog();

		// The keyboard stays hidden when the dialog opens, even though the name field may take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (communicationShown != null) {
			communicationShown.dismiss();
			communicationShown = null;
		}
		if (advancement != null) {
			advancement.dismiss();
			advancement = null;
		}

		// Drawing is stopped before the bitmap and script are released, so that no draw pass uses
		// the released resources.
		paperView.doNotDraw(true);
		paperView.setImageBitmap(null);
		paperView.setCustomPaperJavaScript(null);
		// Only one cover view exists, depending on useElaborateIcons: bitmapView when it is true,
		// coverView otherwise.
		if (useElaborateIcons) {
			bitmapView.doNotDraw(true);
			// Views are destroyed only when the activity is finishing; on a plain pause they are
			// kept for reuse when it resumes.
			if (isFinishing()) {
				bitmapView.destroy();
			}
		}
		else {
			coverView.doNotDraw(true);
			coverView.setDefaultCoverImageBitmap(null);
			if (isFinishing()) {
				coverView.destroy();
			}
		}

		// Every field is written to the shared "LectureNotes" preferences under a
		// "ChangeNotebook:" key. commit() writes synchronously, so the values are stored before
		// onPause returns.
		getSharedPreferences("LectureNotes", 0).edit()
				.putString("ChangeNotebook:path", path)
				.putString("ChangeNotebook:name", name)

				.putInt("ChangeNotebook:paperWidth", width)
				.putInt("ChangeNotebook:paperHeight", height)
				.putBoolean("ChangeNotebook:paperZoomOn", zoomOn)
				.putFloat("ChangeNotebook:paperZoom", zoom)

				.commit();

		// Enum values are stored as fixed integers: 0 to 2 for the drawn patterns, 98 for Image
		// and 99 for Custom. Changing a number changes how values that are already stored are
		// interpreted. A pattern not listed here writes nothing, and the previously stored value
		// remains.
		switch (pattern) {
		case Plain:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:paperPattern", 0)
					.commit();
			break;
		case Ruled:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:paperPattern", 1)
					.commit();
			break;
		case Checkered:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:paperPattern", 2)
					.commit();
			break;
		case Image:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:paperPattern", 98)
					.commit();
			break;
		case Custom:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:paperPattern", 99)
					.commit();
			break;
		}

		getSharedPreferences("LectureNotes", 0).edit()
				.putFloat("ChangeNotebook:paperScale", scale)
				.putBoolean("ChangeNotebook:textLayerSettings", textLayerSettings)
				.commit();

		// Font families are stored as 0 for SansSerif, 1 for Serif and 2 for Monospace.
		switch (textLayerFontFamily) {
		case SansSerif:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:textLayerFontFamily", 0)
					.commit();
			break;
		case Serif:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:textLayerFontFamily", 1)
					.commit();
			break;
		case Monospace:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:textLayerFontFamily", 2)
					.commit();
			break;
		}

		// Font styles are stored as 0 to 3, in the order Normal, Italic, Bold, BoldItalic.
		switch (textLayerFontStyle) {
		case Normal:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:textLayerFontStyle", 0)
					.commit();
			break;
		case Italic:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:textLayerFontStyle", 1)
					.commit();
			break;
		case Bold:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:textLayerFontStyle", 2)
					.commit();
			break;
		case BoldItalic:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:textLayerFontStyle", 3)
					.commit();
			break;
		}

		getSharedPreferences("LectureNotes", 0).edit()
				.putFloat("ChangeNotebook:textLayerFontSize", textLayerFontSize)
				.putInt("ChangeNotebook:textLayerFontColor", textLayerFontColor)
				.putFloat("ChangeNotebook:textLayerLeftMargin", textLayerLeftMargin)
				.putFloat("ChangeNotebook:textLayerTopMargin", textLayerTopMargin)
				.putFloat("ChangeNotebook:textLayerRightMargin", textLayerRightMargin)
				.putFloat("ChangeNotebook:textLayerBottomMargin", textLayerBottomMargin)
				.putString("ChangeNotebook:customPaperJavaScript", customPaperJavaScript)
				.putString("ChangeNotebook:oldCustomPaperJavaScript", customPaperJavaScript)

				.putInt("ChangeNotebook:paperColor", paperColor)
				.putInt("ChangeNotebook:patternColor", patternColor)
				.putInt("ChangeNotebook:coverColor", coverColor)
				.putBoolean("ChangeNotebook:changes", changes)
				.commit();

		// Cover styles are stored as 0 to 3 for the plain styles and 96 to 99 for the image
		// styles. The codes must stay stable for stored values to keep their meaning.
		switch (coverStyle) {
		case Default:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:coverStyle", 0)
					.commit();
			break;
		case Unicolor:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:coverStyle", 1)
					.commit();
			break;
		case DisplayFirstPage:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:coverStyle", 2)
					.commit();
			break;
		case DisplayFirstPageWithoutLabel:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:coverStyle", 3)
					.commit();
			break;
		case ImageWithSkeuomorphic:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:coverStyle", 96)
					.commit();
			break;
		case ImageWithSkeuomorphicWithoutLabel:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:coverStyle", 97)
					.commit();
			break;
		case Image:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:coverStyle", 98)
					.commit();
			break;
		case ImageWithoutLabel:
			getSharedPreferences("LectureNotes", 0).edit()
					.putInt("ChangeNotebook:coverStyle", 99)
					.commit();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The old paper view stops drawing and drops its script before the layout is replaced.
		if (paperView != null) {
			paperView.doNotDraw(true);
			paperView.setCustomPaperJavaScript(null);
		}

		// The focused field must be found before setContentView replaces the views. Afterwards the
		// fields refer to the new views, which have no focus yet. The value -1 means no field had
		// focus.
		int focusedField;
		if (nameView != null && nameView.hasFocus())
			focusedField = 0;
		else if (widthView != null && widthView.hasFocus())
			focusedField = 1;
		else if (heightView != null && heightView.hasFocus())
			focusedField = 2;
		else
			focusedField = -1;

		// The layout is inflated again so that it fits the new configuration. If this fails, the
		// activity finishes in the same way as in onCreate.
		try {
			switch (dialogSize) {
			case 1:
				setContentView(R.layout.changenotebook_small1layout);
				break;
			case 2:
				setContentView(R.layout.changenotebook_small2layout);
				break;
			default:
				setContentView(R.layout.changenotebook_layout);
				break;
			}
		}
		catch (InflateException e) {
			// May occur if the layout cannot be inflated
			try {

				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception | Error ee) {
				// Never should happen
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		catch (Exception e) {
			// Never should happen
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception | Error ee) {
				// Never should happen
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		catch (Error e) {
			// Never should happen
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception | Error ee) {
				// Never should happen
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// setUpDialog attaches the new views, and fillDialog then puts the current values into
		// them. The order matters because there is nothing to fill until the views are set up.
		setUpDialog();
		fillDialog();

		// The default case falls through to case 0, so the name field gets focus when no field had
		// it before the change.
		switch (focusedField) {
		default:
		case 0:
			nameView.requestFocus();
			break;
		case 1:
			widthView.requestFocus();
			break;
		case 2:
			heightView.requestFocus();
			break;
		}

		// Custom menu items are set up again only if they had been set before the configuration
		// change.
		if (customMenuItemsSet)
			setUpMenu();

		// An open popup menu is dismissed and shown again so that it appears in the new layout. If
		// that fails, the reference is dropped so that later code does not use a broken menu.
		if (popupMenuShown != null) {
			try {
				popupMenuShown.dismiss();
				// Show the popup menu again in the new layout
				popupMenuShown.show();
			}
			catch (Exception | Error ex) {
				popupMenuShown = null;
			}
		}
	}

}
