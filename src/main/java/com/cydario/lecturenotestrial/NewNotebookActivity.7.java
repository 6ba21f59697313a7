package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.util.Locale;

public class NewNotebookActivity extends Activity
{
	private String initialTitle = null;
	private boolean useDarkTheme = false;
	private int dialogSize = 0;
	private boolean useElaborateIcons = false;
	private Locale locale = Locale.ENGLISH;
	private float screenDensityScale = 1;
	private Advancement advancement = null;
	
	private String path = "";
	private String name = "Notebook";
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
	private int textLayerFontColor = 0;
	private float textLayerLeftMargin = (float)0.005;
	private float textLayerTopMargin = (float)0.005;
	private float textLayerRightMargin = (float)0.005;
	private float textLayerBottomMargin = (float)0.005;
	private String customPaperJavaScript = "";
	private long changeTimeStamp = 0;
	private int paperColor = 0;
	private int patternColor = 0;
	private int coverColor = 0;
	
	private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;
	
	private NotebookCoverView        coverView        = null;
	private BitmapCoverWithNameView bitmapView       = null;
	private PaperView                paperView       = null;
	private EditText                nameView        = null;
	private TextView                 paperSizeHelpView  = null;
	private EditText widthView = null;
	private EditText heightView = null;
	private boolean customMenuItemsSet = false;
	private Communication communicationShown = null;
	private boolean paperSizeHelpCommunicationShown = false;
	private PopupMenu popupMenuShown = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
		if (useDarkTheme) setTheme(R.style.Theme_Holo_Dark_Black);
		dialogSize = LectureNotesPrefs.getDialogSize(this);
		// Picks the layout from the dialog size preference: 1 and 2 are the small variants, and
		// any other value uses the full layout. If inflation fails in any way, the activity
		// finishes with result 0 after an error snack. The snack itself is wrapped in try/catch,
		// so a failure to show it cannot stop finish() from running.
		try
		{
			switch (dialogSize)
			{
				case 1:  setContentView(R.layout.newnotebook_small1layout); break;
				case 2:  setContentView(R.layout.newnotebook_small2layout); break;
				default: setContentView(R.layout.newnotebook_layout);       break;
			}
		}
		catch (InflateException e)
		{
			// The snack may fail before any content exists, and that failure is ignored.
			try { Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); } catch (Exception | Error e1) {}
			setResult(0);
			finish();
			return;
		}
		catch (Exception e)
		{
			try { Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); } catch (Exception | Error e1) {}
			setResult(0);
			finish();
			return;
		}
		catch (Error e)
		{
			try { Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); } catch (Exception | Error e1) {}
			setResult(0);
			finish();
			return;
		}
		// Applies the orientation chosen in the app preferences. Any other value leaves the
		// orientation to the system.
		switch (LectureNotesPrefs.getAppDisplayOrientation(this))
		{
			case Portrait:        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);          break;
			case Landscape:       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);         break;
			case ReversePortrait: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);  break;
			case ReverseLandscape:setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
			default:              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);       break;
		}
		initialTitle=getTitle().toString();
		// When the app name is hidden, "LectureNotes — " is stripped from the title. Otherwise the
		// trial marker is added after the name.
		setTitle(LectureNotesPrefs.getHideAppName(this)?initialTitle.replace("LectureNotes — ",""):initialTitle.replace("LectureNotes","LectureNotes (Trial Version)"));
		locale = LectureNotesPrefs.getLocale(this);
		if (LectureNotesPrefs.getKeepScreenOn(this)) getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (LectureNotesPrefs.getKeepScreenUnlocked(this))
		{
			// setShowWhenLocked exists from API 27. Older versions use the equivalent window flags
			// instead.
			if (Build.VERSION.SDK_INT >= 27) setShowWhenLocked(true);
			else getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		// getActionBar is only called on API 14 and later.
		if (Build.VERSION.SDK_INT >= 14) getActionBar().setHomeButtonEnabled(true);

		// Resets every field to its starting value. Colours are resolved here rather than in the
		// field declarations, because resources need the activity context. The initialisers leave
		// those three colours and the font colour at 0 until this point.
		this.path = "";
		this.name = "Notebook";
		this.width = 1280;
		this.height = 1811;
		this.zoomOn = false;
		this.zoom = 1.0f;
		this.pattern = Notebook.defaultPattern;
		this.scale = 0.5f;
		this.textLayerSettings = false;
		this.textLayerFontFamily = Notebook.FontFamily.SansSerif;
		this.textLayerFontStyle  = Notebook.FontStyle.Normal;
		this.textLayerFontSize   = 100.0f;
		this.textLayerFontColor  = LectureNotes.getColor(this,R.color.black);
		this.textLayerLeftMargin   = (float)0.005;
		this.textLayerTopMargin    = (float)0.005;
		this.textLayerRightMargin  = (float)0.005;
		this.textLayerBottomMargin = (float)0.005;
		this.paperColor   = LectureNotes.getColor(this,R.color.notebook_paper_paper);
		this.patternColor = LectureNotes.getColor(this,R.color.notebook_paper_pattern_blue);
		this.coverColor   = LectureNotes.getColor(this,R.color.notebook_cover_cover_red);

		useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);
		// Display density, used to scale pixel sizes in the dialog.
		screenDensityScale = getResources().getDisplayMetrics().density;
		setUpDialog();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (communicationShown != null)
		{
			communicationShown.dismiss();
			communicationShown = null;
		}
		if (advancement != null)
		{
			advancement.dismiss();
			advancement = null;
		}
		// Stops drawing and releases the paper bitmap and script while paused. The views are
		// destroyed only when the activity is finishing, since a plain pause is followed by a
		// resume that reuses them.
		paperView.doNotDraw(true);
		paperView.setImageBitmap(null);
		paperView.setCustomPaperJavaScript(null);
		// Only one cover view is in use, chosen by useElaborateIcons, so only that one is paused
		// and released.
		if (useElaborateIcons)
		{
			bitmapView.doNotDraw(true);
			if (this.isFinishing()) bitmapView.destroy();
		}
		else
		{
			coverView.doNotDraw(true);
			coverView.setDefaultCoverImageBitmap(null);
			if (this.isFinishing()) coverView.destroy();
		}
		// Saves the current dialog state under "NewNotebook:" keys on every pause. commit() writes
		// synchronously, so the values are stored before the activity can be killed.
		this.getSharedPreferences("LectureNotes",0).edit()
			.putString ("NewNotebook:path"           , path )
			.putString ("NewNotebook:name"           , name )
			.putInt    ("NewNotebook:paperWidth"     , width )
			.putInt    ("NewNotebook:paperHeight"    , height)
			.putBoolean("NewNotebook:paperZoomOn"    , zoomOn)
			.putFloat  ("NewNotebook:paperZoom"      , zoom  )
			.commit();
		// The pattern is stored as an int code, not by name. The values are 0, 1 and 2 for Plain,
		// Ruled and Checkered, with 98 for Image and 99 for Custom. Any other enum value matches
		// no case and leaves the previous stored code in place.
		switch (pattern)
		{
			case Plain:   this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:paperPattern", 0 ).commit(); break;
			case Ruled:   this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:paperPattern", 1 ).commit(); break;
			case Checkered:this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:paperPattern", 2 ).commit(); break;
			case Image:   this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:paperPattern", 98).commit(); break;
			case Custom:  this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:paperPattern", 99).commit(); break;
		}
		this.getSharedPreferences("LectureNotes",0).edit()
			.putFloat  ("NewNotebook:paperScale"          , scale          )
			.putBoolean("NewNotebook:textLayerSettings"   , textLayerSettings  )
			.commit();
		switch (textLayerFontFamily)
		{
			case SansSerif: this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:textLayerFontFamily", 0 ).commit(); break;
			case Serif    : this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:textLayerFontFamily", 1 ).commit(); break;
			case Monospace: this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:textLayerFontFamily", 2 ).commit(); break;
		}
		switch (textLayerFontStyle)
		{
			case Normal:     this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:textLayerFontStyle", 0).commit(); break;
			case Italic:     this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:textLayerFontStyle", 1).commit(); break;
			case Bold:       this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:textLayerFontStyle", 2).commit(); break;
			case BoldItalic: this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:textLayerFontStyle", 3).commit(); break;
		}
		this.getSharedPreferences("LectureNotes",0).edit()
			.putFloat  ("NewNotebook:textLayerFontSize"       , textLayerFontSize       )
			.putInt    ("NewNotebook:textLayerFontColor"      , textLayerFontColor      )
			.putFloat  ("NewNotebook:textLayerLeftMargin"     , textLayerLeftMargin     )
			.putFloat  ("NewNotebook:textLayerTopMargin"      , textLayerTopMargin      )
			.putFloat  ("NewNotebook:textLayerRightMargin"    , textLayerRightMargin    )
			.putFloat  ("NewNotebook:textLayerBottomMargin"   , textLayerBottomMargin   )
			.putString ("NewNotebook:customPaperJavaScript"   , customPaperJavaScript   )
			.putInt    ("NewNotebook:paperColor"              , paperColor              )
			.putInt    ("NewNotebook:patternColor"            , patternColor            )
			.putInt    ("NewNotebook:coverColor"              , coverColor              )
			.commit();
		// Cover styles are stored as int codes 0 to 3, with 96 to 99 for the image variants. A
		// style not listed here writes nothing, so the last stored value stays.
		switch (coverStyle)
		{
			case Default:                      this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:coverStyle",0 ).commit(); break;
			case Unicolor:                     this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:coverStyle",1 ).commit(); break;
			case DisplayFirstPage:             this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:coverStyle",2 ).commit(); break;
			case DisplayFirstPageWithoutLabel: this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:coverStyle",3 ).commit(); break;
			case ImageWithSkeuomorphic:        this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:coverStyle",96).commit(); break;
			case ImageWithSkeuomorphicWithoutLabel:
											   this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:coverStyle",97).commit(); break;
			case Image:       				   this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:coverStyle",98).commit(); break;
			case ImageWithoutLabel:            this.getSharedPreferences("LectureNotes",0).edit().putInt("NewNotebook:coverStyle",99).commit(); break;
		}
		// Cleared after saving, so the next edit starts a fresh timestamp.
		changeTimeStamp = 0;
	}

	@Override
	public void onConfigurationChanged(Configuration cfg)
	{
		super.onConfigurationChanged(cfg);
		// paperView can still be null if the first inflation failed, so guard before touching it.
		if (paperView != null)
		{
			paperView.doNotDraw(true);
			paperView.setCustomPaperJavaScript(null);
		}
		// Records which of the three text fields had focus, as 0 = name, 1 = width, 2 = height, or
		// -1 for none. It has to be read before setContentView, because rebuilding the layout
		// replaces these views. The switch below restores focus, and -1 falls back to the name
		// field.
		int focussedField = nameView != null && nameView.hasFocus() ? 0 : widthView != null && widthView.hasFocus() ? 1 : heightView != null && heightView.hasFocus() ? 2 : -1;
		// Inflates the layout again for the new configuration, using the same size choice and
		// failure handling as onCreate. All view references are then rebound and refilled by
		// setUpDialog and fillDialog.
		try
		{
			switch (dialogSize)
			{
				case 1:  setContentView(R.layout.newnotebook_small1layout); break;
				case 2:  setContentView(R.layout.newnotebook_small2layout); break;
				default: setContentView(R.layout.newnotebook_layout);       break;
			}
		}
		catch (InflateException e)
		{
			try { Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); } catch (Exception | Error e1) {}
			setResult(0);
			finish();
			return;
		}
		catch (Exception e)
		{
			try { Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); } catch (Exception | Error e1) {}
			setResult(0);
			finish();
			return;
		}
		catch (Error e)
		{
			try { Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); } catch (Exception | Error e1) {}
			setResult(0);
			finish();
			return;
		}
		setUpDialog();
		fillDialog();
		switch (focussedField)
		{
			case 0:  nameView  .requestFocus(); break;
			case 1:  widthView .requestFocus(); break;
			case 2:  heightView.requestFocus(); break;
			default: nameView  .requestFocus(); break;
		}
		// Menu items are rebuilt only if they had been set before the change.
		if (customMenuItemsSet) setUpMenu();
		// Closes the paper size help dialog because it is tied to the old layout. It is reopened
		// 500 ms later, once the new views exist. The null check inside run() stops it from
		// opening a second dialog if another one appeared in the meantime.
		if (communicationShown != null && paperSizeHelpCommunicationShown)
		{
			communicationShown.dismiss();
			communicationShown = null;
			paperSizeHelpCommunicationShown = false;
			paperSizeHelpView.postDelayed
			(
				new Runnable()
				{
					@Override
					public void run()
					{
						if (communicationShown == null) new PaperSizeHelpDialog();
					}
				}
				, 500 // Delay in ms
			);
		}
		// A failure while showing the popup again only drops the reference, so the configuration
		// change still completes.
		if (popupMenuShown != null)
		{
			// re-show the open popup menu after the layout has been rebuilt
			try
			{
				popupMenuShown.dismiss();
				popupMenuShown.show();
			}
			catch (Exception e)
			{
				popupMenuShown = null;
			}
			catch (Error e)
			{
				popupMenuShown = null;
			}
		}
	}

}
