package com.cydario.lecturenotestrial;
import android.app.Activity;
import android.content.SharedPreferences;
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

public class ChangeQuickNotebookActivity extends Activity {
	private String initialTitle = null;
	private boolean useDarkTheme = false;
	private int dialogSize = 0;
	private boolean useElaborateIcons = false;
	private Locale locale = Locale.ENGLISH;
	
	private String oldPath = "";
	private String path = "";
	private int oldNameVariant = -1;
	private int nameVariant = -1;
	private float screenDensityScale = 1.0f;
	private int width = 1280;
	private int height = 1811;
	private boolean zoomOn = false;
	private float zoom = 1.0f;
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
	private String customPaperJavaScript = "";
	private long changeTimeStamp = 0;
	private boolean changes = false;
	private int paperColor = 0;
	private int patternColor = 0;
	private int coverColor = 0;
	private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;
	
	private NotebookCoverView coverView = null;
	private BitmapCoverWithNameView bitmapView = null;
	private PaperView paperView = null;
	private TextView paperSizeHelpView = null;
	private EditText widthView = null;
	private EditText heightView = null;
	
	private boolean customMenuItemsSet = false;
	private Communication communicationShown = null;
	private boolean paperSizeHelpCommunicationShown = false;
	private PopupMenu popupMenuShown = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
		if (useDarkTheme) setTheme(R.style.Theme_Holo_Dark_Black);
		dialogSize = LectureNotesPrefs.getDialogSize(this);
		
		// Any failure to inflate the layout, including Errors such as running out of memory,
		// cancels the activity. Showing the message is itself guarded so that a second failure
		// cannot stop the finish.
		try {
			// The dialog size preference picks the layout: 1 and 2 are the smaller variants, and
			// any other value falls back to the full layout.
			switch (dialogSize) {
				case 0:
					setContentView(R.layout.changequicknotebook_layout);
					break;
				case 1:
					setContentView(R.layout.changequicknotebook_small1layout);
					break;
				case 2:
					setContentView(R.layout.changequicknotebook_small2layout);
					break;
				default:
					setContentView(R.layout.changequicknotebook_layout);
					break;
			}
		
		} catch (InflateException ex) {
			try {
				Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception exx) {
			} catch (Error rr) {
			}
			setResult(Activity.RESULT_CANCELED);
			ChangeQuickNotebookActivity.this.finish();
			return;
		} catch (Exception ex) {
			try {
				Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception exx) {
			} catch (Error rr) {
			}
			setResult(Activity.RESULT_CANCELED);
			ChangeQuickNotebookActivity.this.finish();
			return;
		} catch (Error rr) {
			try {
				Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception exx) {
			} catch (Error rr2) {
			}
			setResult(Activity.RESULT_CANCELED);
			ChangeQuickNotebookActivity.this.finish();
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
		// The title is stored before it is edited so the replacement is always applied to the
		// unmodified text.
		initialTitle = getTitle().toString();
		setTitle((LectureNotesPrefs.getHideAppName(this)) ? initialTitle.replace("LectureNotes — ", "") : initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)"));
		
		locale = LectureNotesPrefs.getLocale(this);
		
		if (LectureNotesPrefs.getKeepScreenOn(this)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
			// From API 27 the window flags are replaced by setShowWhenLocked; older versions
			// dismiss the keyguard through window flags.
			if (android.os.Build.VERSION.SDK_INT >= 27) {
				setShowWhenLocked(true);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		}
		
		// getActionBar is only used from API 14 on, where enabling the home button is supported.
		if (Build.VERSION.SDK_INT >= 14) getActionBar().setHomeButtonEnabled(true);
		
		SharedPreferences preferences = getSharedPreferences("LectureNotes", 0);
		
		// Only the previous path and name variant are restored from preferences; all other fields
		// start again from defaults, so each opening begins with a fresh notebook setup. For
		// example, the paper starts at 1280 by 1811 with a scale of 0.5.
		this.oldPath = preferences.getString("ChangeQuickNotebook:oldPath", oldPath);
		this.oldNameVariant = preferences.getInt("ChangeQuickNotebook:oldNameVariant", oldNameVariant);
		
		this.path = "";
		this.nameVariant = -1;
		this.width = 1280;
		this.height = 1811;
		this.zoomOn = false;
		this.zoom = 1.0f;
		this.pattern = Notebook.defaultPattern;
		this.scale = 0.5f;
		this.textLayerSettings = false;
		this.textLayerFontFamily = Notebook.FontFamily.SansSerif;
		this.textLayerFontStyle = Notebook.FontStyle.Normal;
		this.textLayerFontSize = 100;
		this.textLayerFontColor = LectureNotes.getColor(this, R.color.black);
		this.textLayerLeftMargin = 0.005f;
		this.textLayerTopMargin = 0.005f;
		this.textLayerRightMargin = 0.005f;
		this.textLayerBottomMargin = 0.005f;
		this.paperColor = LectureNotes.getColor(this, R.color.notebook_paper_paper);
		this.patternColor = LectureNotes.getColor(this, R.color.notebook_paper_pattern_blue);
		this.coverColor = LectureNotes.getColor(this, R.color.notebook_cover_cover_red);
		
		this.useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);
		
		// The density is captured before setUpDialog, which may need it to size views.
		this.screenDensityScale = getResources().getDisplayMetrics().density;
		
		setUpDialog();
		
		// The keyboard is kept hidden when the dialog opens, even though it contains text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// An open communication dialog is dismissed so it doesn't outlive the paused window.
		if (communicationShown != null) {
			communicationShown.dismiss();
			communicationShown = null;
		}
		
		// The views stop drawing and drop their bitmaps on every pause to free memory. They are
		// destroyed only when the activity is finishing, since a resumed activity reuses them.
		paperView.doNotDraw(true);
		paperView.setImageBitmap(null);
		paperView.setCustomPaperJavaScript(null);
		
		// Only the cover view that matches the icon style was set up, so only that one is touched
		// here.
		if (useElaborateIcons) {
			bitmapView.doNotDraw(true);
			if (isFinishing()) bitmapView.destroy();
		} else {
			coverView.doNotDraw(true);
			coverView.setDefaultCoverImageBitmap(null);
			if (isFinishing()) coverView.destroy();
		}
		
		// Every setting is committed on pause so that onCreate can restore it later. Only oldPath
		// and oldNameVariant are read back there; the rest are reset to defaults in onCreate.
		getSharedPreferences("LectureNotes", 0).edit()
				.putString("ChangeQuickNotebook:path", path)
				.putInt("ChangeQuickNotebook:nameVariant", nameVariant)
				.putInt("ChangeQuickNotebook:paperWidth", width)
				.putInt("ChangeQuickNotebook:paperHeight", height)
				.putBoolean("ChangeQuickNotebook:paperZoomOn", zoomOn)
				.putFloat("ChangeQuickNotebook:paperZoom", zoom)
				.commit();
		
		// The enum switches store fixed integer codes, for example Image as 98 and Custom as 99
		// for patterns, and 96 to 99 for the image cover styles. Whatever reads these keys back
		// must use the same codes, so they must not be renumbered. Enum values not listed leave
		// the previous stored code in place.
		switch (pattern) {
			case Plain:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:paperPattern", 0)
						.commit();
				break;
			case Ruled:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:paperPattern", 1)
						.commit();
				break;
			case Checkered:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:paperPattern", 2)
						.commit();
				break;
			case Image:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:paperPattern", 98)
						.commit();
				break;
			case Custom:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:paperPattern", 99)
						.commit();
				break;
		}
		
		getSharedPreferences("LectureNotes", 0).edit()
				.putFloat("ChangeQuickNotebook:paperScale", scale)
				.putBoolean("ChangeQuickNotebook:textLayerSettings", textLayerSettings)
				.commit();
		
		switch (textLayerFontFamily) {
			case SansSerif:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:textLayerFontFamily", 0)
						.commit();
				break;
			case Serif:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:textLayerFontFamily", 1)
						.commit();
				break;
			case Monospace:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:textLayerFontFamily", 2)
						.commit();
				break;
		}
		
		switch (textLayerFontStyle) {
			case Normal:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:textLayerFontStyle", 0)
						.commit();
				break;
			case Italic:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:textLayerFontStyle", 1)
						.commit();
				break;
			case Bold:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:textLayerFontStyle", 2)
						.commit();
				break;
			case BoldItalic:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:textLayerFontStyle", 3)
						.commit();
				break;
		}
		
		getSharedPreferences("LectureNotes", 0).edit()
				.putFloat("ChangeQuickNotebook:textLayerFontSize", textLayerFontSize)
				.putInt("ChangeQuickNotebook:textLayerFontColor", textLayerFontColor)
				.putFloat("ChangeQuickNotebook:textLayerLeftMargin", textLayerLeftMargin)
				.putFloat("ChangeQuickNotebook:textLayerTopMargin", textLayerTopMargin)
				.putFloat("ChangeQuickNotebook:textLayerRightMargin", textLayerRightMargin)
				.putFloat("ChangeQuickNotebook:textLayerBottomMargin", textLayerBottomMargin)
				.putString("ChangeQuickNotebook:customPaperJavaScript", customPaperJavaScript)
				.putString("ChangeQuickNotebook:oldCustomPaperJavaScript", customPaperJavaScript)
				.putInt("ChangeQuickNotebook:paperColor", paperColor)
				.putInt("ChangeQuickNotebook:patternColor", patternColor)
				.putInt("ChangeQuickNotebook:coverColor", coverColor)
				.putBoolean("ChangeQuickNotebook:changes", changes)
				.commit();
		
		switch (coverStyle) {
			case Default:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 0)
						.commit();
				break;
			case Unicolor:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 1)
						.commit();
				break;
			case DisplayFirstPage:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 2)
						.commit();
				break;
			case DisplayFirstPageWithoutLabel:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 3)
						.commit();
				break;
			case ImageWithSkeuomorphic:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 96)
						.commit();
				break;
			case ImageWithSkeuomorphicWithoutLabel:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 97)
						.commit();
				break;
			case Image:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 98)
						.commit();
				break;
			case ImageWithoutLabel:
				getSharedPreferences("LectureNotes", 0).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 99)
						.commit();
				break;
		}
		
		// The change timestamp is reset on every pause.
		changeTimeStamp = 0;
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The paper view from the old layout is stopped from drawing and its custom paper script
		// is released before setContentView replaces it. The null check covers a change arriving
		// before the first layout was set up.
		if (paperView != null) {
			paperView.doNotDraw(true);
			paperView.setCustomPaperJavaScript(null);
		}
		
		// remember which size field had the focus so it can get it back after re-inflating
		final int fieldToGiveFocus = (widthView != null && widthView.hasFocus()) ? 1 : ((heightView != null && heightView.hasFocus()) ? 2 : -1);
		
		try {
			switch (dialogSize) {
				case 0:
					setContentView(R.layout.changequicknotebook_layout);
					break;
				case 1:
					setContentView(R.layout.changequicknotebook_small1layout);
					break;
				case 2:
					setContentView(R.layout.changequicknotebook_small2layout);
					break;
				default:
					setContentView(R.layout.changequicknotebook_layout);
					break;
			}
		
		} catch (InflateException ex) {
			try {
				Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception exx) {
			} catch (Error rr) {
			}
			setResult(Activity.RESULT_CANCELED);
			ChangeQuickNotebookActivity.this.finish();
			return;
		} catch (Exception ex) {
			try {
				Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception exx) {
			} catch (Error rr) {
			}
			setResult(Activity.RESULT_CANCELED);
			ChangeQuickNotebookActivity.this.finish();
			return;
		} catch (Error rr) {
			try {
				Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception exx) {
			} catch (Error rr2) {
			}
			setResult(Activity.RESULT_CANCELED);
			ChangeQuickNotebookActivity.this.finish();
			return;
		}
		
		// The old views are gone after re-inflating, so the references are rebuilt first and then
		// filled from the current field values; the user's pending edits survive because they live
		// in the fields, not the views.
		setUpDialog();
		fillDialog();
		
		// Focus goes back to the height field only if it had focus before; in every other case,
		// including when neither field had focus, the width field gets it.
		if (fieldToGiveFocus != 2) widthView.requestFocus();
		else heightView.requestFocus();
		
		// Custom menu items are added again only if they were set before; the re-inflated layout
		// would otherwise drop them.
		if (customMenuItemsSet) {
			setUpMenu();
		}
		
		// The paper size help dialog belongs to the old layout, so it is dismissed and rebuilt
		// against the new one. The delay lets the re-inflated views settle, and the null check
		// keeps it from opening if another communication appeared in the meantime.
		if (communicationShown != null && paperSizeHelpCommunicationShown) {
			communicationShown.dismiss();
			communicationShown = null;
			paperSizeHelpCommunicationShown = false;
			paperSizeHelpView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (communicationShown == null) new PaperSizeHelpDialog();
				}
			}, 500);
		}
		
		if (popupMenuShown != null) {
			try {
				popupMenuShown.dismiss();
				// The dismissed menu is kept and shown again, so it stays open across the
				// configuration change; if re-showing throws, the reference is cleared so the next
				// change doesn't retry it.
				popupMenuShown = popupMenuShown;
				popupMenuShown.show();
			} catch (Exception ex) {
				popupMenuShown = null;
			} catch (Error rr) {
				popupMenuShown = null;
			}
		}
	}
	
}
