/*
 * Lets the user change an existing notebook's folder, name, paper, text layer and cover, with live
 * previews, and on confirmation writes everything through a Notebook object and finishes with
 * RESULT_OK. The edited state lives in fields: onPause saves it under ChangeNotebook keys in the
 * LectureNotes shared preferences, onResume reads it back, takes a snapshot into the old* fields
 * and pushes it into the views through fillDialog, so pickers, the script editor and other screens
 * can run in between without losing edits. Widget listeners update the fields, compare them with
 * that snapshot and raise the sticky changes flag, which decides whether leaving asks for
 * confirmation. Name, folder and paper size are validated the same way in several handlers, and a
 * task repeating on the name field shows the errors after a short delay. Inner dialog classes
 * handle cover style, text-layer settings and paper-pattern presets, and each one shows itself
 * from its constructor.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.util.List;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InflateException;
import static com.cydario.lecturenotestrial.Notebook.defaultPattern;
import android.graphics.BitmapFactory;
import com.cydario.lecturenotestrial.Notebook.CoverStyle;
import com.cydario.lecturenotestrial.Notebook.FontFamily;
import com.cydario.lecturenotestrial.Notebook.FontStyle;
import com.cydario.lecturenotestrial.Notebook.PaperPattern;
import java.io.FileNotFoundException;
import java.io.InputStream;
import android.app.ActionBar;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import java.util.ArrayList;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.widget.ScrollView;

public class ChangeNotebookActivity extends Activity
{

//  intent keys
// .............

  public static final String
   CHANGES = "ChangeNotebook:changes",
   COVER_COLOR = "ChangeNotebook:coverColor",
   COVER_IMAGE = "ChangeNotebook:coverImage",
   COVER_STYLE = "ChangeNotebook:coverStyle",
   CUSTOM_PAPER_JAVASCRIPT = "ChangeNotebook:customPaperJavaScript",
   NAME = "ChangeNotebook:name",
   OLD_CUSTOM_PAPER_JAVASCRIPT = "ChangeNotebook:oldCustomPaperJavaScript",
   OLD_NAME = "ChangeNotebook:oldName",
   OLD_PATH = "ChangeNotebook:oldPath",
   PAPER_COLOR = "ChangeNotebook:paperColor",
   PAPER_HEIGHT = "ChangeNotebook:paperHeight",
   PAPER_PATTERN = "ChangeNotebook:paperPattern",
   PAPER_PATTERN_IMAGE = "ChangeNotebook:paperPatternImage",
   PAPER_SCALE = "ChangeNotebook:paperScale",
   PAPER_WIDTH = "ChangeNotebook:paperWidth",
   PAPER_ZOOM = "ChangeNotebook:paperZoom",
   PAPER_ZOOM_ON = "ChangeNotebook:paperZoomOn",
   PATH = "ChangeNotebook:path",
   PATTERN_COLOR = "ChangeNotebook:patternColor",
   TEXT_LAYER_BOTTOM_MARGIN = "ChangeNotebook:textLayerBottomMargin",
   TEXT_LAYER_FONT_COLOR = "ChangeNotebook:textLayerFontColor",
   TEXT_LAYER_FONT_FAMILY = "ChangeNotebook:textLayerFontFamily",
   TEXT_LAYER_FONT_SIZE = "ChangeNotebook:textLayerFontSize",
   TEXT_LAYER_FONT_STYLE = "ChangeNotebook:textLayerFontStyle",
   TEXT_LAYER_LEFT_MARGIN = "ChangeNotebook:textLayerLeftMargin",
   TEXT_LAYER_RIGHT_MARGIN = "ChangeNotebook:textLayerRightMargin",
   TEXT_LAYER_SETTINGS = "ChangeNotebook:textLayerSettings",
   TEXT_LAYER_TOP_MARGIN = "ChangeNotebook:textLayerTopMargin";

//  fields
// ........

  private static final String
   FOOTNOTE_SYMBOL = "\u00b9";

  private static final String
   TAG = "LectureNotes",
   appName = "LectureNotes",
   appNameToHide = appName + " \u2014 ";

  private static final boolean
    log = false;

  /**
   * Title as loaded before any rewriting. onResume applies its replacements to this copy rather
   * than to the current title, so the trial suffix is not added a second time on each resume.
   */
  private String
    initialTitle = null;

  /**
   * Read once in onCreate. It selects the dark theme there and, everywhere else, the dark variants
   * of drawables, backgrounds and dialog icons.
   */
  private boolean
    useDarkTheme = false;

  /**
   * Chooses the layout variant and indexes the LectureNotes size tables: 1 and 2 select the two
   * smaller layouts, any other value the default one. onResume reads it again, and a changed value
   * restarts the activity so the matching layout is inflated.
   */
  private int
    dialogSize = 0;

  /**
   * When true, the bitmap cover view is shown and the drawn cover view is hidden; when false it is
   * the other way round. It is read in onCreate and again in onResume before fillDialog uses it.
   */
  private boolean
    useElaborateIcons = false;

  /**
   * Locale for the percent labels of the zoom slider and the text layer sliders.
   */
  private Locale
    locale = Locale.ENGLISH;

  /**
   * Read from preferences in onResume. Before API 26 it places tooltip snacks centered on the view
   * instead of right-aligned and adds the mouse-hover tooltips.
   */
  private boolean
    chromebookDevice = false;

  // show color values in RGB notation
  private boolean
    selectColorsRGB = false;

  /**
   * These values equal the request codes that onActivityResult tells apart: 0 for the paper
   * pattern image, 1 for the cover image.
   */
  private static final int
    selectImageActivity = 0,
    selectCoverImageActivity = 1;

//  notebook data
// ...............

  private String
   oldPath = "",
   path = "";

  /**
   * oldName is the notebook's current name, read in onCreate and used on saving to open the
   * notebook. name is the edited name, which the text watcher keeps free of control characters and
   * outer spaces.
   */
  private String oldName = "Notebook", name = "Notebook";
  /**
   * Uptime in milliseconds after which the repeating check from setUpDialog may show validation
   * errors. The value 0 means the input is valid and nothing is due.
   */
  private long changeTimeStamp = 0;

  /**
   * Zoom slider range: 195 steps of 0.05 between zoomMin and zoomMax, so progress 15 stands for
   * 1.0, shown as 100%.
   */
  private final static int
    zoomSteps = 195;

  private final static float
    zoomMin = 0.25f,
    zoomMax = 10;

  /**
   * Snapshot of the zoom when the state was loaded, taken in onResume. Like every old* field
   * below, it is the value that the listeners compare against before raising changes.
   */
  private float
   oldZoom = 1;

  /**
   * Pattern loaded in onResume; choosing any other pattern raises changes.
   */
  private Notebook.PaperPattern
   oldPattern = Notebook.defaultPattern;

  /**
   * Pattern size slider range: 100 steps of 0.015 up to scaleMax, i.e. 0 to 1.5.
   */
  private final static int
    scaleSteps = 100;

  private final static float
    scaleMax = 1.5f;

  /**
   * Pattern scale as loaded, compared with a tolerance just under one slider step.
   */
  private float
   oldScale = 0.5f;

  /**
   * The text-layer snapshot fields are read only when the text layer dialog is accepted or a
   * text-layer button is clicked.
   */
  private boolean
    oldTextLayerSettings = false;

  private Notebook.FontFamily
    oldTextLayerFontFamily = Notebook.FontFamily.SansSerif;

  private Notebook.FontStyle
    oldTextLayerFontStyle = Notebook.FontStyle.Normal;

  private float
   oldTextLayerFontSize = 100,
   oldTextLayerLeftMargin = 0.005f,
   oldTextLayerTopMargin = 0.005f,
   oldTextLayerRightMargin = 0.005f,
   oldTextLayerBottomMargin = 0.005f;

  private int
    oldTextLayerFontColor = 0;

  /**
   * Color snapshots; each color listener compares its new color with the matching one.
   */
  private int
   oldPaperColor = 0,
   oldPatternColor = 0,
   oldCoverColor = 0;

  /**
   * Sticky unsaved-edits flag. Listeners only OR into it or set it to true; it is stored in
   * onPause and restored in onResume, and back or the popup's back item ask before discarding when
   * it is set.
   */
  private boolean
   changes = false;

  /**
   * Raised when onResume or onActivityResult alter the state themselves: a paper image that cannot
   * be loaded, a picked or cancelled image, or a script that differs from the stored copy. It is
   * never reset, and onResume ORs it into changes.
   */
  private boolean
    changesPrime = false;

//  widget elements
// .................

  private Advancement
   advancement = null;

  /**
   * Display density factor from onCreate; it multiplies the dialog margins, the icon sizes in the
   * lists and the gap used for the path label width.
   */
  private float
    screenDensityScale = 1;

  /**
   * Paint with dithering and bitmap filtering, shared by the folder and notebook lists when a
   * rescaled icon is drawn into its square bitmap.
   */
  private final Paint
    bitmapFilterDither = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

  /**
   * Paper size in pixels. In this class it is set only from these defaults, from onCreate and from
   * the stored preferences, shown in the width and height views, and every validation requires
   * both to lie between 100 and Notebook.widthMax or Notebook.heightMax.
   */
  private int
    width = 1280, height = 1811;

  /**
   * Whether the notebook's paper fit should use a zoom variant; on saving it maps Width and Height
   * onto WidthZoom and HeightZoom or back.
   */
  private boolean
    zoomOn = false;

  /**
   * Paper zoom factor, 0.25 to 10 in steps of 0.05 when set through the slider; saved with
   * setPaperZoom.
   */
  private float
    zoom = 1;

  /**
   * Current paper pattern; Plain and Image disable the size and pattern color controls, Ruled,
   * Checkered and Custom enable them.
   */
  private Notebook.PaperPattern
    pattern = Notebook.defaultPattern;

  /**
   * Pattern scale 0 to 1.5, passed to the paper preview and saved with setPaperProperties.
   */
  private float
    scale = 0.5f;

  /**
   * False selects the standard text layer settings and true the custom values below; the values
   * themselves are saved either way.
   */
  private boolean
    textLayerSettings = false;

  private Notebook.FontFamily
    textLayerFontFamily = Notebook.FontFamily.SansSerif;

  private Notebook.FontStyle
    textLayerFontStyle = Notebook.FontStyle.Normal;

  /**
   * Font size in percent, 25 to 300 when set through the dialog, and margins as fractions of the
   * page, 0 to 0.995 in steps of 0.005, with opposite margins adding up to at most 0.995 after the
   * dialog.
   */
  private float
    textLayerFontSize = 100,
    textLayerLeftMargin = 0.005f,
    textLayerTopMargin = 0.005f,
    textLayerRightMargin = 0.005f,
    textLayerBottomMargin = 0.005f;

  /**
   * ARGB font color; the text layer dialog edits its alpha and its RGB part with separate
   * controls. onCreate sets black as the default.
   */
  private int
    textLayerFontColor = 0;

  /**
   * URI of the chosen paper image. On saving it is compared with the URI of the image file already
   * inside the notebook, and the bitmap is written only when the two differ.
   */
  private String
    imageBitmapUriString = "";

  /**
   * Paper image decoded at full size, mutable and as ARGB_8888, or null; it is loaded from the URI
   * in onResume and onActivityResult.
   */
  private Bitmap
    imageBitmap = null;

  /**
   * Script for the Custom pattern; an empty string means no script and is handed on as null.
   */
  private String
    customPaperJavaScript = "";

  /**
   * ARGB colors of the paper, the pattern lines and the cover; onCreate takes the defaults from
   * color resources.
   */
  private int
    paperColor = 0,
    patternColor = 0,
    coverColor = 0;

  /**
   * Cover style; the four image-based styles need coverImageBitmap and fall back to Default when
   * it cannot be loaded.
   */
  private Notebook.CoverStyle
    coverStyle = Notebook.CoverStyle.Default;

  /**
   * URI of the chosen cover image; empty when the style does not use an image or no image could be
   * loaded.
   */
  private String
    coverImageBitmapUriString = "";

  /**
   * Decoded cover image or null, loaded the same way as the paper image.
   */
  private Bitmap
    coverImageBitmap = null;

  /**
   * Drawn cover preview, used while elaborate icons are off; fillDialog makes it or bitmapView
   * visible, never both.
   */
  private NotebookCoverView
   coverView = null;

  /**
   * Bitmap cover preview used while elaborate icons are on; it receives only the cover color in
   * this class.
   */
  private BitmapCoverWithNameView
   bitmapView = null;

  /**
   * Live preview of the paper with pattern, colors, size, scale, image and script.
   */
  private PaperView
   paperView = null;

  /**
   * pathView shows the target folder, or the italic board label when the path is empty;
   * pathChangeView opens the folder list.
   */
  private TextView
   pathChangeView = null,
   pathView = null;

  /**
   * Edited name field; its text watcher keeps name in step with it.
   */
  private EditText
    nameView = null;

  /**
   * Help and time stamp links plus the read-only paper size labels, which also carry the size
   * errors.
   */
  private TextView
   nameHelpView = null,
   nameTimeStampView = null,
   widthView = null,
   heightView = null;

  /**
   * Paper zoom toggle, slider and percent label.
   */
  private CheckBox
    paperZoomOn = null;

  private SeekBar
    paperZoom = null;

  private TextView
    paperZoomValue = null,
    paperTypeHelpView = null;

  /**
   * Pattern size slider and its caption, enabled only for line patterns.
   */
  private SeekBar
    paperPatternSize = null;

  private TextView
    paperPatternSizeText = null;

  /**
   * Radio buttons that select standard or custom text layer settings.
   */
  private RadioButton
    textLayerStandardSettingsButton = null,
    textLayerCustomSettingsButton = null;

  /**
   * Each color picker has red, green and blue component pickers attached in setUpDialog; when
   * selectColorsRGB is set, the RGB rows are shown instead.
   */
  private ColorPickerView
    paperColorPicker = null;

  private TextView
   paperColorPickerText = null;

  private ColorPickerView
    patternColorPicker = null;

  /**
   * Caption and RGB row labels of the pattern color picker; they are enabled and disabled together
   * with the picker.
   */
  private TextView
   patternColorPickerText = null,
   patternColorPickerTextRed = null,
   patternColorPickerTextGreen = null,
   patternColorPickerTextBlue = null;

  /**
   * Cover color picker and caption.
   */
  private ColorPickerView
    coverColorPicker = null;

  private TextView
   coverColorPickerText = null;

  /**
   * The five pattern buttons are spread over three radio groups, so every handler clears the other
   * groups by hand to keep one choice across all of them.
   */
  private RadioGroup
    paperGroupPlainRuled = null,
    paperGroupCheckeredImage = null,
    paperGroupCustom = null;

  /**
   * The pattern buttons share onClickListener; fillDialog checks the one matching pattern.
   */
  private RadioButton
    paperPlainButton = null,
    paperRuledButton = null,
    paperCheckeredButton = null,
    paperImageButton = null,
    paperCustomButton = null;

  /**
   * Items inside the action bar's custom view; they exist only after setUpMenu has run from
   * onCreateOptionsMenu.
   */
  private TextView
    cancelItem = null,
    changeItem = null;

  /**
   * Set at the end of setUpMenu. It guards every update of changeItem, because validation can run
   * before the options menu has been created.
   */
  private boolean
   customMenuItemsSet = false;

  /**
   * The dialog on screen, or null. Every dialog clears it on close, onPause dismisses it, and the
   * repeating validation check waits while it is set.
   */
  private Communication
   communicationShown = null;

  /**
   * The app popup menu on screen, tracked on API 14 and newer; onConfigurationChanged dismisses it
   * and shows it again in the new layout.
   */
  private PopupMenu
   popupMenuShown = null;

//  change events
// ...............

  private final TextWatcher
    nameViewTextWatcher = new TextWatcher()
    {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
        // nothing to do here
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // nothing to do here
      }

      // Runs after every edit, including the setText calls of the time stamp handlers and
      // fillDialog, so name follows the cleaned field content and the change item follows its
      // validity.
      @Override
      public void afterTextChanged(Editable e)
      {

        EditableTools.removeSpans(e);

        // Only name receives the cleaned text; the field keeps what was typed. Example: two
        // spaces, then Math, a line feed and a space give Math: the line feed is dropped first,
        // then the leading and trailing spaces.
        name = e.toString().
          replaceAll("[\0-\u001F\u007F]", ""). // remove control characters, e.g. \0, \a \b, \n
          replaceAll("^[ \u00A0\u2000-\u200A\u202F\u205F]*", ""). // remove spaces at the beginning
          replaceAll("[ \u00A0\u2000-\u200A\u202F\u205F]*$", ""); // remove spaces at the end

        // The drawn cover shows the name and is updated at once; the bitmap cover view gets no
        // name here.
        if (!useElaborateIcons)
          coverView.setDefaultName(name); // update the preview

        // Invalid when the name is empty, '.' or '..', contains a path separator, is taken at the
        // target folder, or the paper size is out of range. Availability is asked only when folder
        // or name differ from the old ones, so the notebook's own name does not count as taken.
        boolean nameOrDimensionInvalid =
          ( name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) ||
            ( (path.equals(oldPath) && name.equals(oldName)) == false &&
               Notebook.isNameAvailableForNotebook(ChangeNotebookActivity.this, path, name) == false) ||
            width < 100 || width > Notebook.widthMax ||
            height < 100 || height > Notebook.heightMax );

        // changeItem is null until setUpMenu has run.
        if (customMenuItemsSet)
        {

          changeItem.setEnabled(!nameOrDimensionInvalid);

          // From ICE_CREAM_SANDWICH on, the dark theme uses the tagger drawables and the light
          // theme the search-tagger ones; below it both themes use search-tagger drawables.
          // Disabled and enabled states each have their own drawable.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, (nameOrDimensionInvalid ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
          else
            changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, (nameOrDimensionInvalid ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);

        }

        // Invalid input arms the error display one second from now; valid input sets 0, so the
        // repeating check shows nothing.
        changeTimeStamp = ( nameOrDimensionInvalid ? (SystemClock.uptimeMillis() + 1000L) : 0);

        // The comparison is with oldName only, and the flag is sticky: renaming and then typing
        // the old name back leaves changes raised.
        changes |= name.equals(oldName) == false;

      }

    };

  private final SeekBar.OnSeekBarChangeListener
    paperZoomSeekBarListener = new SeekBar.OnSeekBarChangeListener()
    {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        // Linear map from progress to 0.25 to 10: each step adds 9.75 / 195 = 0.05, so progress 15
        // gives 1.0 and the label 100%.
        zoom = zoomMin + (float) progress * (zoomMax - zoomMin) / (float) zoomSteps;
        paperZoomValue.setText(String.format(locale, "%.0f%%", zoom * 100));
        // The tolerance 0.045 lies just under one 0.05 step, so a single step away from the loaded
        // zoom counts as a change while a value that maps back to it does not.
        changes |= Math.abs(zoom - oldZoom) > 0.044999998f;
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar)
      {
        // nothing to do here
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar)
      {
        // nothing to do here
      }

    };

  private final SeekBar.OnSeekBarChangeListener
    patternSizeSeekBarListener = new SeekBar.OnSeekBarChangeListener()
    {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        // Progress 0 to 100 becomes scale 0 to 1.5 in steps of 0.015; progress 33, for example,
        // gives 0.495. The preview follows at once.
        scale = scaleMax * (float) progress / (float) scaleSteps;
        paperView.setScale(scale);
        // The tolerance 0.0135 lies just under one 0.015 step, so any step away from the loaded
        // scale raises changes.
        changes |= Math.abs(scale - oldScale) > 0.013499999f;
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar)
      {
        // nothing to do here
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar)
      {
        // nothing to do here
      }

    };

  private final ColorPickerView.OnInstantlyColorChangedListener
    paperColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener()
    {

      @Override
      public void colorChanged(int colorUpdate)
      {
        // The new color goes straight into the preview; in RGB mode the caption also shows the
        // value.
        paperColor = colorUpdate;
        paperView.setPaperColor(paperColor);
        if (selectColorsRGB)
          paperColorPickerText.setText(getString(R.string.general_paper_color_value, ColorTools.getRGBString(paperColor)));
        // Compared with the color loaded in onResume, not with the previous pick, but the flag
        // stays raised once set.
        changes |= colorUpdate != oldPaperColor;
      }

    };

  private final ColorPickerView.OnInstantlyColorChangedListener
    patternColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener()
    {

      @Override
      public void colorChanged(int colorUpdate)
      {
        // Same pattern as the paper color: preview, optional RGB caption, change check against the
        // snapshot.
        patternColor = colorUpdate;
        paperView.setPatternColor(patternColor);
        if (selectColorsRGB)
          patternColorPickerText.setText(getString(R.string.general_pattern_color_value, ColorTools.getRGBString(patternColor)));
        changes |= colorUpdate != oldPatternColor;
      }

    };

  private final ColorPickerView.OnInstantlyColorChangedListener
    coverColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener()
    {

      @Override
      public void colorChanged(int colorUpdate)
      {
        // Only the visible cover preview is updated, chosen by useElaborateIcons.
        coverColor = colorUpdate;
        if (useElaborateIcons)
          bitmapView.setDefaultCoverColor(coverColor);
        else
          coverView.setDefaultCoverColor(coverColor);
        if (selectColorsRGB)
          coverColorPickerText.setText(getString(R.string.general_cover_color_value, ColorTools.getRGBString(coverColor)));
        changes |= colorUpdate != oldCoverColor;
      }

    };

	private final View.OnClickListener onClickListener = new View.OnClickListener()
	{
		// One listener for the action bar items, the help, path and time stamp links, both
		// previews, the zoom toggle and the pattern and text layer buttons; it dispatches on the
		// view id.
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.changenotebook_cancel:
					// Records the notebook under its old full name, folder plus separator plus
					// name or the bare name at board level, as just closed. Unlike back, cancel
					// leaves at once even when changes is set.
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putString("NotebooksBoard:justClosed", oldPath.isEmpty() ? oldName : oldPath + File.separator + oldName).commit();
					setResult(RESULT_CANCELED);
					finish();
					break;
				case R.id.changenotebook_name_help:
					// Name help dialog; both ways of closing it clear communicationShown so the
					// validation check resumes.
					Communication.Builder builderHelp = new Communication.Builder(ChangeNotebookActivity.this);
					builderHelp.setMessage(EditableTools.formatParagraphs(getString(R.string.notebooknamehelp_message))).setCancelable(true).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							communicationShown = null;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						public void onCancel(DialogInterface dialog)
						{
							communicationShown = null;
						}
					});
					Communication alertHelp = builderHelp.create();
					alertHelp.setTitle(R.string.notebooknamehelp_title);
					communicationShown = alertHelp;
					alertHelp.show();
					break;
				case R.id.changenotebook_name_time_stamp:
					// Variant index and override mode come from the last long press choice; with
					// none stored, variant 0 is used and the name is replaced.
					int timeStampVariant = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NotebooksBoard:timeStampVariant", -1);
					boolean timeStampOverride = getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("NotebooksBoard:timeStampOverride", true);
					String timeStampLabel = StringTools.getFileTimeStamps()[(timeStampVariant != -1) ? timeStampVariant : 0];
					int nameLength;
					// Override mode replaces the whole name and puts the cursor after the label.
					if (timeStampOverride)
					{
						name = timeStampLabel;
						nameLength = timeStampLabel.length();
					}
					else
					{
						// Replace the current selection by the time stamp
						String currentName = nameView.getText().toString();
						// The selection bounds are ordered and clamped into the text, because
						// start may lie after end or be -1 without a selection. Example: Lecture
						// with the cursor at 7 and a label X gives LectureX with the cursor at 8.
						int nameStart = Math.min(Math.max(Math.min(nameView.getSelectionStart(), nameView.getSelectionEnd()), 0), currentName.length());
						int nameEnd = Math.min(Math.max(Math.max(nameView.getSelectionStart(), nameView.getSelectionEnd()), 0), currentName.length());
						name = currentName.substring(0, nameStart) + timeStampLabel + currentName.substring(nameEnd);
						nameLength = nameStart + timeStampLabel.length();
					}
					// setText runs the text watcher, which cleans the text again into name and
					// updates the change item; the lines below then repeat the check on that
					// result.
					nameView.setText(name);
					// nameLength lies within the new text in both branches.
					nameView.setSelection(nameLength);
					nameView.setError(null);
					// The same test as in the text watcher, evaluated on the inserted name so the
					// change item and the error delay match it.
					boolean somethingWrong = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || ((!path.equals(oldPath) || !name.equals(oldName)) && !Notebook.isNameAvailableForNotebook(ChangeNotebookActivity.this, path, name)) || width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax;
					if (customMenuItemsSet)
					{
						changeItem.setEnabled(!somethingWrong);
						if (Build.VERSION.SDK_INT >= 14)
						{changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, somethingWrong ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);}
						else
						{changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, somethingWrong ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);}
					}
					changeTimeStamp = somethingWrong ? SystemClock.uptimeMillis() + 1000 : 0;
					break;
				case R.id.changenotebook_path_change:
					// The folder list is rebuilt on each click; the array gets one extra entry at
					// index 0 for the notebooks board.
					final List<String> pathList = Folder.getAllFolders(ChangeNotebookActivity.this);
					if (pathList.size() >= 0)
					{
						// First entry stands for the notebooks board itself
						final String[] paths = new String[pathList.size() + 1];
						paths[0] = getString(R.string.general_notebooksboard);
						for (int i = 0, j = 1; i < pathList.size(); i++, j++)
						{paths[j] = pathList.get(i);}

						// With date sorting, folders are still sorted alphabetically; the other
						// modes follow the board's numeric and inverse settings. The sort bounds
						// start at index 1, so entry 0, the board, stays first.
						if (LectureNotesPrefs.getNotebooksBoardSortByDate(ChangeNotebookActivity.this))
						{
							SortTools.quickSortAlphabetical(paths, 1, paths.length - 1);
						}
						else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(ChangeNotebookActivity.this))
						{
							if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeNotebookActivity.this))
							{SortTools.quickSortInverseAlphabeticalNumerical(paths, 1, paths.length - 1);}
							else
							{SortTools.quickSortAlphabeticalNumerical(paths, 1, paths.length - 1);}
						}
						else
						{
							if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeNotebookActivity.this))
							{SortTools.quickSortInverseAlphabetical(paths, 1, paths.length - 1);}
							else
							{SortTools.quickSortAlphabetical(paths, 1, paths.length - 1);}
						}

						// Sizes follow density and the dialog size tables: the row margin is twice
						// the size fraction, icons are as tall as the text size and sit 5/18 of it
						// away from the text.
						int margin = (int) (screenDensityScale * 2f * LectureNotes.dialogSizeFraction[dialogSize]);
						final TextView[] pathTextViews = new TextView[paths.length];
						int iconSize = (int) (screenDensityScale * LectureNotes.textSize[dialogSize]);
						int iconPadding = (int) (screenDensityScale * 5f / 18f * LectureNotes.textSize[dialogSize]);
						final Rect iconDestinationRect = new Rect(0, 0, iconSize, iconSize);
						// Counts icons generated for folders without a stored icon; at most ten
						// are generated each time the list opens.
						int folderIconCounter = 0;
						for (int i = 0; i < paths.length; i++)
						{
							pathTextViews[i] = new TextView(ChangeNotebookActivity.this);
							// Row 0 is the board label in italics. When the notebook is at board
							// level, the current-location marker is appended after the italic
							// span, with an extra spacing character when the default typeface only
							// fakes italics. Other rows show the folder path, with the same marker
							// on the notebook's current folder, and the bottom text explains the
							// marker.
							if (i == 0)
							{
								if (oldPath.isEmpty())
								{
									String extendedContent = getString(R.string.general_notebooksboard) + ((EditableTools.isDefaultTypefaceFakeItalic()) ? "\u2006" : "");
									Editable extendedText = new SpannableStringBuilder(extendedContent);
									extendedText.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, extendedContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									extendedText.append("\u00b9");
									pathTextViews[0].setText(extendedText);
								}
								else
								{
									String styledContent = getString(R.string.general_notebooksboard);
									Spannable styledText = new SpannableStringBuilder(styledContent);
									styledText.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, styledContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									pathTextViews[0].setText(styledText);
								}
							}
							else
							{pathTextViews[i].setText((oldPath.equals(paths[i])) ? (paths[i] + "\u00b9") : paths[i]);}
							pathTextViews[i].setTextSize(LectureNotes.textSize[dialogSize]);
							pathTextViews[i].setCompoundDrawablePadding(iconPadding);
							// Row 0 gets an invisible drawable of icon size, so its text lines up
							// with the rows that show folder icons.
							if (i == 0)
							{
								ShapeDrawable nothingDrawable = new ShapeDrawable();
								nothingDrawable.setIntrinsicWidth(iconSize);
								nothingDrawable.setIntrinsicHeight(iconSize);
								nothingDrawable.setAlpha(0);
								pathTextViews[i].setCompoundDrawablesWithIntrinsicBounds(nothingDrawable, null, null, null);
							}
							else
							{
								// A stored icon is used first; only when it is missing is one
								// generated, and only while fewer than ten have been generated in
								// this list.
								Bitmap iconBitmap = Folder.readIconBitmapFromFile(ChangeNotebookActivity.this, paths[i]);
								// Create at most ten missing folder icons
								if ((iconBitmap == null) && (folderIconCounter++ < 10))
								{iconBitmap = NotebookFolderIcon.getFolderIcon(ChangeNotebookActivity.this, new Folder(ChangeNotebookActivity.this, paths[i]), useElaborateIcons);}
								if (iconBitmap != null)
								{
									// The rescaled icon is drawn into a new square bitmap of
									// exactly iconSize and then recycled. When that bitmap cannot
									// be allocated, the row gets the same invisible placeholder as
									// rows without an icon.
									Bitmap smallIconBitmap = BitmapTools.rescaleBitmap(iconBitmap, iconSize);
									Bitmap roundIconBitmap = null;
									try
									{
										roundIconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
									}
									catch (OutOfMemoryError oome)
									{
										// No icon shown if not enough memory
									}
									if (roundIconBitmap != null)
									{
										new Canvas(roundIconBitmap).drawBitmap(smallIconBitmap, null, iconDestinationRect, bitmapFilterDither);
										BitmapDrawable roundIconDrawable = new BitmapDrawable(getResources(), roundIconBitmap);
										pathTextViews[i].setCompoundDrawablesWithIntrinsicBounds(roundIconDrawable, null, null, null);
									}
									else
									{
										ShapeDrawable nothingDrawable = new ShapeDrawable();
										nothingDrawable.setIntrinsicWidth(iconSize);
										nothingDrawable.setIntrinsicHeight(iconSize);
										nothingDrawable.setAlpha(0);
										pathTextViews[i].setCompoundDrawablesWithIntrinsicBounds(nothingDrawable, null, null, null);
									}
									try
									{
										smallIconBitmap.recycle();
									}
									catch (Exception e)
									{
									}
									catch (Error e)
									{
									}
								}
								else
								{
									ShapeDrawable nothingDrawable = new ShapeDrawable();
									nothingDrawable.setIntrinsicWidth(iconSize);
									nothingDrawable.setIntrinsicHeight(iconSize);
									nothingDrawable.setAlpha(0);
									pathTextViews[i].setCompoundDrawablesWithIntrinsicBounds(nothingDrawable, null, null, null);
								}
							}
							// Rows are padded twice as much horizontally as vertically.
							pathTextViews[i].setPadding(margin * 2, margin, margin * 2, margin);
						}

						// The dialog stacks a title text, the weighted folder list and the
						// footnote text in one vertical layout.
						TextView topText = new TextView(ChangeNotebookActivity.this);
						topText.setText(R.string.notebooksboard_move_notebook_title);
						topText.setTextSize(LectureNotes.textSize[dialogSize]);
						topText.setTag("TAG_TEXTVIEW_LONG_TEXT");

						TextView bottomText = new TextView(ChangeNotebookActivity.this);
						bottomText.setText("\u00b9" + getString(R.string.general_current_folder));
						bottomText.setTextSize(LectureNotes.textSize[dialogSize]);
						bottomText.setTag("TAG_TEXTVIEW_LONG_TEXT");

						ListView list = new ListView(ChangeNotebookActivity.this);
						list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f));
						list.setPadding(0, margin, 0, margin);
						list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
						list.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
						list.setAdapter(new ViewAdapter(ChangeNotebookActivity.this, pathTextViews));

						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						LinearLayout layout = new LinearLayout(ChangeNotebookActivity.this);
						layout.setLayoutParams(layoutParams);
						layout.setOrientation(LinearLayout.VERTICAL);
						layout.addView(topText);
						layout.addView(list);
						layout.addView(bottomText);
						// Cancelable dialog; Cancel and outside cancel both only clear
						// communicationShown.
						Communication.Builder builderCode = new Communication.Builder(ChangeNotebookActivity.this);
						builderCode.setCancelable(true).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								communicationShown = null;
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							public void onCancel(DialogInterface dialog)
							{
								communicationShown = null;
							}
						});
						final Communication communicationCode = builderCode.create();
						communicationCode.setTitle(R.string.general_move_notebook);
						communicationCode.setView(layout);
						// A tap closes the dialog and applies the folder at once; nothing is moved
						// on disk until the change item is used.
						list.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
								communicationCode.dismiss();
								communicationShown = null;
								// Position 0, or any position outside the array, selects the
								// board, stored as the empty path.
								path = (position > 0) && (position < paths.length) ? paths[position] : "";
								// The board label in italics, as in setUpDialog, here without the
								// extra spacing character.
								if (path.isEmpty())
								{
									String styledContent = getString(R.string.general_notebooksboard);
									Spannable styledText = new SpannableStringBuilder(styledContent);
									styledText.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, styledContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									pathView.setText(styledText);
								}
								else
								{pathView.setText(path);}
								nameView.setError(null);
								// A move can make the name clash with a notebook in the target
								// folder, so validity is checked again with the new path.
								boolean somethingWrong = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || ((!path.equals(oldPath) || !name.equals(oldName)) && !Notebook.isNameAvailableForNotebook(ChangeNotebookActivity.this, path, name)) || width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax;
								if (customMenuItemsSet)
								{
									changeItem.setEnabled(!somethingWrong);
									if (Build.VERSION.SDK_INT >= 14)
									{changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, somethingWrong ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);}
									else
									{changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, somethingWrong ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);}
								}
								changeTimeStamp = somethingWrong ? SystemClock.uptimeMillis() + 1000 : 0;
								// Compared with oldPath only; moving away and back still leaves
								// the sticky flag raised.
								changes |= !path.equals(oldPath);
							}
						});
						communicationShown = communicationCode;
						communicationCode.show();
					}
					break;
				case R.id.changenotebook_notebook_paper_view:
					// Tapping the paper preview resets the paper to the default paper color. For
					// Ruled, Checkered and Custom it also steps the pattern color through red,
					// green, blue, gray and black and back to red; any other color starts at red.
					// Example: a green pattern turns blue.
					paperColor = LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_paper_paper);
					paperView.setPaperColor(paperColor);
					paperColorPicker.setColor(paperColor);
					if ((pattern == Notebook.PaperPattern.Ruled) || (pattern == Notebook.PaperPattern.Checkered) || (pattern == Notebook.PaperPattern.Custom))
					{
						// Cycle through the pattern colors
						int[] colorSequence = {LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_paper_pattern_red), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_paper_pattern_green), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_paper_pattern_blue), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_paper_pattern_gray), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_paper_pattern_black)};
						if (patternColor == colorSequence[0])
						{patternColor = colorSequence[1];}
						else if (patternColor == colorSequence[1])
						{patternColor = colorSequence[2];}
						else if (patternColor == colorSequence[2])
						{patternColor = colorSequence[3];}
						else if (patternColor == colorSequence[3])
						{patternColor = colorSequence[4];}
						else
						{patternColor = colorSequence[0];}
						paperView.setPatternColor(patternColor);
						patternColorPicker.setColor(patternColor);
					}
					break;
				case R.id.changenotebook_paper_zoom_on:
					// The toggle always raises changes, even when it is switched back.
					zoomOn = paperZoomOn.isChecked();
					changes = true;
					break;
				case R.id.changenotebook_paper_plain:
					// Plain draws no lines, so the size slider and pattern color controls are
					// disabled, and the other two groups are cleared because the buttons span
					// three radio groups.
					pattern = Notebook.PaperPattern.Plain;
					paperView.setPattern(pattern);
					paperPatternSize.setEnabled(false);
					paperPatternSizeText.setEnabled(false);
					patternColorPicker.setEnabled(false);
					patternColorPickerText.setEnabled(false);
					patternColorPickerTextRed.setEnabled(false);
					patternColorPickerTextGreen.setEnabled(false);
					patternColorPickerTextBlue.setEnabled(false);
					paperGroupCheckeredImage.clearCheck();
					paperGroupCustom.clearCheck();
					changes |= (pattern != oldPattern);
					break;
				case R.id.changenotebook_paper_ruled:
					// Ruled, Checkered and Custom draw lines, so they enable the size slider and
					// every pattern color control.
					pattern = Notebook.PaperPattern.Ruled;
					paperView.setPattern(pattern);
					paperPatternSize.setEnabled(true);
					paperPatternSizeText.setEnabled(true);
					patternColorPicker.setEnabled(true);
					patternColorPickerText.setEnabled(true);
					patternColorPickerTextRed.setEnabled(true);
					patternColorPickerTextGreen.setEnabled(true);
					patternColorPickerTextBlue.setEnabled(true);
					paperGroupCheckeredImage.clearCheck();
					paperGroupCustom.clearCheck();
					changes |= (pattern != oldPattern);
					break;
				case R.id.changenotebook_paper_checkered:
					// Checkered shares its group with Image, so only the other two groups are
					// cleared.
					pattern = Notebook.PaperPattern.Checkered;
					paperView.setPattern(pattern);
					paperPatternSize.setEnabled(true);
					paperPatternSizeText.setEnabled(true);
					patternColorPicker.setEnabled(true);
					patternColorPickerText.setEnabled(true);
					patternColorPickerTextRed.setEnabled(true);
					patternColorPickerTextGreen.setEnabled(true);
					patternColorPickerTextBlue.setEnabled(true);
					paperGroupPlainRuled.clearCheck();
					paperGroupCustom.clearCheck();
					changes |= (pattern != oldPattern);
					break;
				case R.id.changenotebook_paper_custom:
					// Custom also opens the script editor, handing over the current script with
					// the cursor at its end, plus paper size, scale and colors, with caller set to
					// 1.
					pattern = Notebook.PaperPattern.Custom;
					paperView.setPattern(pattern);
					paperPatternSize.setEnabled(true);
					paperPatternSizeText.setEnabled(true);
					patternColorPicker.setEnabled(true);
					patternColorPickerText.setEnabled(true);
					patternColorPickerTextRed.setEnabled(true);
					patternColorPickerTextGreen.setEnabled(true);
					patternColorPickerTextBlue.setEnabled(true);
					paperGroupPlainRuled.clearCheck();
					paperGroupCheckeredImage.clearCheck();
					changes |= (pattern != oldPattern);
					// Hand the current paper settings over to the JavaScript editor
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("JavaScriptPaperPatternEditor:caller", 1)
						.putString("JavaScriptPaperPatternEditor:customPaperJavaScript", customPaperJavaScript)
						.putInt("JavaScriptPaperPatternEditor:editTextSelectionStart", customPaperJavaScript.length())
						.putInt("JavaScriptPaperPatternEditor:editTextSelectionEnd", customPaperJavaScript.length())
						.putInt("JavaScriptPaperPatternEditor:paperWidth", width)
						.putInt("JavaScriptPaperPatternEditor:paperHeight", height)
						.putFloat("JavaScriptPaperPatternEditor:paperScale", scale)
						.putInt("JavaScriptPaperPatternEditor:paperColor", paperColor)
						.putInt("JavaScriptPaperPatternEditor:patternColor", patternColor).commit();
					// Opening the editor pauses this activity; onPause then stores the script
					// under both script keys, and onResume treats any later difference between
					// them as a change.
					try
					{
						startActivity(new Intent(ChangeNotebookActivity.this, JavaScriptPaperPatternEditorActivity.class));
					}
					catch (Exception e)
					{
						Snack.makeText(ChangeNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
					}
					catch (Error e)
					{
						Snack.makeText(ChangeNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
					}
					break;
				case R.id.changenotebook_text_layer_standard_settings:
					// Standard settings only flip the flag; the stored font and margin values are
					// kept and still saved.
					textLayerSettings = false;
					changes |= textLayerSettings != oldTextLayerSettings;
					break;
				case R.id.changenotebook_text_layer_custom_settings:
					// The TextLayerDialog constructor builds and shows the dialog. The flag is
					// switched before the dialog is answered, so it stays on even if the dialog is
					// cancelled.
					textLayerSettings = true;
					new TextLayerDialog();
					changes |= textLayerSettings != oldTextLayerSettings;
					break;
				case R.id.changenotebook_paper_pattern_help:
					// The help dialog can switch to Checkered or Ruled with a size matched to real
					// ruling distances.
					new PaperPatternHelpDialog();
					break;
				case R.id.changenotebook_paper_image:
					// The preview image is cleared before the picker starts with request code 0.
					// The result reaches onActivityResult before onResume, and that handler falls
					// back to Plain when no usable image comes back.
					pattern = Notebook.PaperPattern.Image;
					paperView.setImageBitmap(null);
					paperView.setPattern(pattern);
					paperPatternSize.setEnabled(false);
					paperPatternSizeText.setEnabled(false);
					patternColorPicker.setEnabled(false);
					patternColorPickerText.setEnabled(false);
					patternColorPickerTextRed.setEnabled(false);
					patternColorPickerTextGreen.setEnabled(false);
					patternColorPickerTextBlue.setEnabled(false);
					paperGroupPlainRuled.clearCheck();
					paperGroupCustom.clearCheck();
					changes |= (pattern != oldPattern);
					// The picker asks for any openable image content.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					// A handler is looked up first, so a device without an image picker gets a
					// message instead of a failed start.
					if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null)
					{
						try
						{
							startActivityForResult(Intent.createChooser(intent, getString(R.string.general_import_image_select)), 0);
						}
						catch (ActivityNotFoundException anfe)
						{
							Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
						}
						catch (Exception anfe)
						{
							Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
						}
						catch (Error anfe)
						{
							Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
						}
					}
					else
					{
						// Not cancelable: the dialog closes only through OK, which clears
						// communicationShown.
						Communication.Builder builderGallery = new Communication.Builder(ChangeNotebookActivity.this);
						builderGallery.setMessage(R.string.general_image_selection_noapp_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								communicationShown = null;
							}
						});
						final Communication alertGallery = builderGallery.create();
						alertGallery.setTitle(R.string.general_image_selection_noapp_title);
						alertGallery.setIcon(R.drawable.ic_dialog_error_active);
						communicationShown = alertGallery;
						alertGallery.show();
					}
					break;
				// Tapping either cover preview steps the cover color through six colors and wraps
				// after cyan; a color not in the list starts again at red. Example: index 1,
				// green, becomes index 2, blue.
				case R.id.changenotebook_bitmap_cover_view:
				case R.id.changenotebook_notebook_cover_view:
					// Cycle through the cover colors
					int[] coverColorSequence = {LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_cover_cover_red), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_cover_cover_green), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_cover_cover_blue), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_cover_cover_orange), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_cover_cover_violet), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_cover_cover_cyan)};
					int coverColorIndex = -1;
					for (int i = 0; (coverColorIndex == -1) && (i < 6); i++)
					{
						if (coverColor == coverColorSequence[i])
						{coverColorIndex = i;}
					}
					// The modulo wraps the last color, index 5, back to index 0.
					coverColor = (coverColorSequence[(coverColorIndex != -1) ? ((coverColorIndex + 1) % 6) : 0]);
					if (useElaborateIcons)
					{bitmapView.setDefaultCoverColor(coverColor);}
					else
					{coverView.setDefaultCoverColor(coverColor);}
					coverColorPicker.setColor(coverColor);
					break;
				// Validation is repeated here; any failure ignores the click and leaves the
				// activity open.
				case R.id.changenotebook_change:
					if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || ((!path.equals(oldPath) || !name.equals(oldName)) && !Notebook.isNameAvailableForNotebook(ChangeNotebookActivity.this, path, name)))
					{
						break;
					}
					if ((width < 100) || (width > Notebook.widthMax) || (height < 100) || (height > Notebook.heightMax))
					{
						break;
					}
					// The notebook is opened under its old folder and name. The URIs of its
					// current image files are taken before any rename, so they can be compared
					// with the URIs of the picked images.
					final Notebook parentNotebook = new Notebook(ChangeNotebookActivity.this, oldPath, oldName);
					File imageBitmapFile = ExternalStorage.getFile(ChangeNotebookActivity.this, oldPath, oldName, Notebook.getImageBitmapFilename());
					final String oldImageBitmapUriString = (imageBitmapFile != null) ? Uri.fromFile(imageBitmapFile).toString() : null;
					File coverImageBitmapFile = ExternalStorage.getFile(ChangeNotebookActivity.this, oldPath, oldName, Notebook.getCoverImageBitmapFilename());
					final String oldCoverImageBitmapUriString = (coverImageBitmapFile != null) ? Uri.fromFile(coverImageBitmapFile).toString() : null;
					// On a move or rename, the files oldName.pdf and oldName.zip at the old
					// notebook location are deleted before setName, and the recently opened list
					// is rewritten from the old full name to the new one.
					if (!oldPath.equals(path) || !oldName.equals(name))
					{
						File aPdfFile = ExternalStorage.getFile(ChangeNotebookActivity.this, oldPath, oldName, oldName + ".pdf");
						if ((aPdfFile != null) && aPdfFile.exists())
						{aPdfFile.delete();}
						File aZipFile = ExternalStorage.getFile(ChangeNotebookActivity.this, oldPath, oldName, oldName + ".zip");
						if ((aZipFile != null) && aZipFile.exists())
						{aZipFile.delete();}
						// setName gets the folder-qualified name; path Physics and name Week 1
						// give Physics/Week 1, the separator being the platform's file separator.
						parentNotebook.setName(path.isEmpty() ? name : (path + File.separator + name));
						NotebooksBoardActivity.updateOpenedRecently(ChangeNotebookActivity.this, oldPath.isEmpty() ? oldName : (oldPath + File.separator + oldName), path.isEmpty() ? name : (path + File.separator + name));
					}
					// Paper, text layer and cover settings are applied to the notebook object
					// before its files are written.
					parentNotebook.setPaperProperties(pattern, scale, paperColor, patternColor);
					parentNotebook.setTextLayerSettings(textLayerSettings, textLayerFontFamily, textLayerFontStyle, textLayerFontSize, textLayerFontColor, textLayerLeftMargin, textLayerTopMargin, textLayerRightMargin, textLayerBottomMargin);
					parentNotebook.setCoverColor(coverColor);
					parentNotebook.setCoverStyle(coverStyle);
					// Zoom on turns Height into HeightZoom and any fit other than WidthZoom,
					// HeightZoom and Height into WidthZoom. Zoom off turns WidthZoom into Width
					// and HeightZoom into Height and leaves every other fit alone.
					if (zoomOn)
					{
						switch (parentNotebook.getPaperFit())
						{
							case WidthZoom:
								// No change
								break;
							case HeightZoom:
								// No change
								break;
							case Height:
								parentNotebook.setPaperFit(Notebook.PaperFit.HeightZoom);
								break;
							default:
								parentNotebook.setPaperFit(Notebook.PaperFit.WidthZoom);
								break;
						}
					}
					else
					{
						switch (parentNotebook.getPaperFit())
						{
							case WidthZoom:
								parentNotebook.setPaperFit(Notebook.PaperFit.Width);
								break;
							case HeightZoom:
								parentNotebook.setPaperFit(Notebook.PaperFit.Height);
								break;
							default:
								// No change
								break;
						}
					}
					// The zoom factor is stored whether or not zoom is on.
					parentNotebook.setPaperZoom(zoom);
					// The XML file is written only after every setting has been applied above.
					parentNotebook.writeXMLFile();
					// The thumbnail writer is passed null.
					parentNotebook.writeThumbnailBitmapToFile(null);
					// The paper image writer is passed null unless the pattern is Image with a
					// loaded bitmap that is not recycled; the cover image writer likewise unless
					// the style is image-based with such a cover bitmap.
					if ((pattern != Notebook.PaperPattern.Image) || (imageBitmap == null) || imageBitmap.isRecycled())
					{parentNotebook.writeImageBitmapToFile(null);}
					if (((coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphic) && (coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) && (coverStyle != Notebook.CoverStyle.Image) && (coverStyle != Notebook.CoverStyle.ImageWithoutLabel)) || (coverImageBitmap == null) || coverImageBitmap.isRecycled())
					{parentNotebook.writeCoverImageBitmapToFile(null);}
					// Both icon writers are passed null as well.
					parentNotebook.writeIconBitmapToFile(null);
					parentNotebook.writeElaborateIconBitmapToFile(null);
					// While forceQuit stays true, no image needs writing and the activity finishes
					// at the end of this case; otherwise the background task finishes it.
					boolean forceQuit = true;
					// Changed images are written in the background, which then finishes the activity
					if (((pattern == Notebook.PaperPattern.Image) && (imageBitmap != null) && !imageBitmap.isRecycled() && ((oldImageBitmapUriString == null) || !oldImageBitmapUriString.equals(imageBitmapUriString))) || (((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Notebook.CoverStyle.Image) || (coverStyle == Notebook.CoverStyle.ImageWithoutLabel)) && (coverImageBitmap != null) && !coverImageBitmap.isRecycled() && ((oldCoverImageBitmapUriString == null) || !oldCoverImageBitmapUriString.equals(coverImageBitmapUriString))))
					{
						try
						{
							// Cleared first, so the synchronous finish below is skipped once the
							// background path is taken.
							forceQuit = false;
							final int[] progressDialogTitles = new int[]{R.string.general_save_pattern_image, R.string.general_save_cover_image, R.string.general_save_pattern_cover_images};
							// An image is saved only when its feature is active, its bitmap is
							// loaded and not recycled, and its URI differs from the notebook's own
							// file, so an unchanged image is not rewritten.
							final boolean savePatternImage = (pattern == Notebook.PaperPattern.Image) && (imageBitmap != null) && !imageBitmap.isRecycled() && ((oldImageBitmapUriString == null) || !oldImageBitmapUriString.equals(imageBitmapUriString));
							final boolean saveCoverImage = ((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Notebook.CoverStyle.Image) || (coverStyle == Notebook.CoverStyle.ImageWithoutLabel)) && (coverImageBitmap != null) && !coverImageBitmap.isRecycled() && ((oldCoverImageBitmapUriString == null) || !oldCoverImageBitmapUriString.equals(coverImageBitmapUriString));
							// A spinner that cannot be cancelled stays up while the images are
							// written.
							advancement = new Advancement(ChangeNotebookActivity.this);
							advancement.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							advancement.setCancelable(false);
							// Title index = (pattern ? 1 : 0) + (cover ? 2 : 0) - 1: pattern only
							// gives 0, cover only 1, both 2. Inside this branch at least one flag
							// holds, so the index is never below 0.
							advancement.setTitle(progressDialogTitles[((savePatternImage) ? 1 : 0) + ((saveCoverImage) ? 2 : 0) - 1]);
							advancement.setMessage(R.string.general_writing_image_progress_message);
							advancement.show();
							// Writes the images off the main thread and reads the activity fields
							// again when it runs, so the two conditions are repeated inside it.
							class WriteImageBitmaps extends AsyncTask<Integer, Void, Boolean>
							{
								@Override
								public Boolean doInBackground(Integer... params)
								{
									// Uses the variants of the writers that show no snack, since
									// this runs off the main thread.
									if ((pattern == Notebook.PaperPattern.Image) && (imageBitmap != null) && !imageBitmap.isRecycled() && ((oldImageBitmapUriString == null) || !oldImageBitmapUriString.equals(imageBitmapUriString)))
									{parentNotebook.writeImageBitmapToFileNoSnack(imageBitmap);}
									if ((((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Notebook.CoverStyle.Image) || (coverStyle == Notebook.CoverStyle.ImageWithoutLabel)) && (coverImageBitmap != null) && !coverImageBitmap.isRecycled() && ((oldCoverImageBitmapUriString == null) || !oldCoverImageBitmapUriString.equals(coverImageBitmapUriString))))
									{parentNotebook.writeCoverImageBitmapToFileNoSnack(coverImageBitmap);}
									// On API 25 and newer the notebook icon is regenerated and the
									// launcher shortcut information updated after the images are
									// on disk.
									if (Build.VERSION.SDK_INT >= 25)
									{
										NotebookFolderIcon.getNotebookIcon(ChangeNotebookActivity.this, parentNotebook, useElaborateIcons);
										NotebooksBoardActivity.updateShortcutInfo(ChangeNotebookActivity.this);
									}
									if (advancement != null)
									{advancement.sleep();}
									return true;
								}

								/**
								 * On the main thread again: closes the progress dialog unless
								 * onPause already did, then finishes with RESULT_OK.
								 */
								@Override
								public void onPostExecute(Boolean result)
								{
									if (advancement != null)
									{advancement.dismiss();}
									advancement = null;
									setResult(RESULT_OK);
									finish();
								}
							}
							new WriteImageBitmaps().execute();
						}
						catch (Exception e)
						{
							// Ignore any Exception
						}
						catch (Error e)
						{
							// Ignore any Error
						}
					}
					// These steps run at once, even while images are still being written: the
					// script, with an empty script passed as null, then the just-closed entry
					// under the new full name and the widget refresh.
					parentNotebook.writeCustomPaperJavaScriptToFile((customPaperJavaScript.isEmpty()) ? null : customPaperJavaScript);
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed", parentNotebook.getName()).commit();
					// Unless launcher shortcuts and widgets are turned off, an explicit broadcast
					// to the widget provider asks it to refresh, naming the notebook by its old
					// name.
					if (!getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("LectureNotes:noLauncherShortcutsOrWidgets", false))
					{
						try
						{
							Intent updateIntent = new Intent("com.cydario.lecturenotestrial.action.FORCE_WIDGET_UPDATE");
							updateIntent.setComponent(ComponentName.unflattenFromString("com.cydario.lecturenotestrial/com.cydario.lecturenotestrial.NotebookWidgetProvider"));
							updateIntent.putExtra("NOTEBOOK", oldName);
							sendBroadcast(updateIntent);
						}
						catch (Exception e)
						{
							// Ignore any Exception
						}
						catch (Error e)
						{
							// Ignore any Error
						}
					}
					// Synchronous finish when no background write was started.
					if (forceQuit)
					{
						// On API 25 and newer the notebook icon and launcher shortcuts are
						// refreshed here, as the background task does on its path.
						if (Build.VERSION.SDK_INT >= 25)
						{
							NotebookFolderIcon.getNotebookIcon(ChangeNotebookActivity.this, parentNotebook, useElaborateIcons);
							NotebooksBoardActivity.updateShortcutInfo(ChangeNotebookActivity.this);
						}
						setResult(RESULT_OK);
						finish();
					}
					break;
				default:
					break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		// Every long press is consumed, including ids that do nothing, so no click follows it.
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
				case R.id.changenotebook_name_time_stamp:
					// The list shows time stamps in the display format of the resource, while the
					// chosen index is later applied to StringTools.getFileTimeStamps(), so both
					// arrays must list the variants in the same order.
					final String[] timeStamps = StringTools.getFileTimeStamps(getString(R.string.general_time_stamp_format));
					// Same row padding rule as the folder list: twice the size fraction, doubled
					// horizontally.
					final int padding = (int)(screenDensityScale * 2.0f * LectureNotes.dialogSizeFraction[dialogSize]);
					TextView[] views = new TextView[timeStamps.length];
					for (int i = 0; i < timeStamps.length; i++) {
						views[i] = new TextView(ChangeNotebookActivity.this);
						views[i].setText(timeStamps[i]);
						views[i].setTextSize(LectureNotes.textSize[dialogSize]);
						views[i].setPadding(padding * 2, padding, padding * 2, padding);
					}
					TextView longText = new TextView(ChangeNotebookActivity.this);
					longText.setText(R.string.general_choose_time_stamp);
					longText.setTextSize(LectureNotes.textSize[dialogSize]);
					longText.setTag("TAG_TEXTVIEW_LONG_TEXT");
					ListView timeStampList = new ListView(ChangeNotebookActivity.this);
					timeStampList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f));
					timeStampList.setPadding(0, padding, 0, padding);
					timeStampList.setOverScrollMode(ListView.OVER_SCROLL_IF_CONTENT_SCROLLS);
					timeStampList.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
					timeStampList.setAdapter(new ViewAdapter(ChangeNotebookActivity.this, views));
					// Override choice shown under the list; its state is saved together with the
					// chosen variant.
					final CheckBox override = new CheckBox(ChangeNotebookActivity.this);
					override.setText(R.string.general_override_existing_name);
					override.setTextSize(LectureNotes.textSize[dialogSize]);
					// The checkbox starts from the stored override preference, true when none is
					// stored.
					override.setChecked(getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("NotebooksBoard:timeStampOverride", true));
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout timeStampLayout = new LinearLayout(ChangeNotebookActivity.this);
					timeStampLayout.setLayoutParams(layoutParams);
					timeStampLayout.setOrientation(LinearLayout.VERTICAL);
					timeStampLayout.addView(longText);
					timeStampLayout.addView(timeStampList);
					timeStampLayout.addView(override);
					Communication.Builder timeStampBuilder = new Communication.Builder(ChangeNotebookActivity.this);
					timeStampBuilder.setCancelable(true)
						.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								communicationShown = null;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								communicationShown = null;
							}
						});
					final Communication communicationCode = timeStampBuilder.create();
					communicationCode.setTitle(R.string.general_time_stamp);
					communicationCode.setView(timeStampLayout);
					timeStampList.setOnItemClickListener(new ListView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The dialog closes before the name is edited.
							communicationCode.dismiss();
							communicationShown = null;
							String[] timeStamps = StringTools.getFileTimeStamps();
							// The position is clamped into the array, and the choice becomes the
							// default for short taps on the time stamp link.
							position = Math.min(Math.max(position, 0), timeStamps.length - 1);
							String chosen = timeStamps[position];
							getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NotebooksBoard:timeStampVariant", position).putBoolean("NotebooksBoard:timeStampOverride", override.isChecked()).commit();
							int selectionStart;
							// Override replaces the name; otherwise the label replaces the
							// ordered, clamped selection, as in the short tap handler.
							if (override.isChecked()) {
								name = chosen;
								selectionStart = chosen.length();
							}
							else {
								String nameOld = nameView.getText().toString();
								selectionStart = Math.min(nameView.getSelectionStart(), nameView.getSelectionEnd());
								selectionStart = Math.min(Math.max(selectionStart, 0), nameOld.length());
								int selectionEnd = Math.max(nameView.getSelectionStart(), nameView.getSelectionEnd());
								selectionEnd = Math.min(Math.max(selectionEnd, 0), nameOld.length());
								name = nameOld.substring(0, selectionStart) + chosen + nameOld.substring(selectionEnd);
								// The cursor goes after the inserted label. Example: Exam plus a
								// space with the cursor at 5 and a ten-character label puts the
								// cursor at 15.
								selectionStart += chosen.length();
							}
							// Set on the cover before setText; the text watcher then sets it again
							// from the cleaned text.
							if (!useElaborateIcons)
								coverView.setDefaultName(name);
							nameView.setText(name);
							nameView.setSelection(selectionStart);
							nameView.setError(null);
							// Despite its name, this flag combines every name, folder and size
							// check, the same as the other handlers.
							boolean widthHeightProblem = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || ((!path.equals(oldPath) || !name.equals(oldName)) && !Notebook.isNameAvailableForNotebook(ChangeNotebookActivity.this, path, name)) || width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax;
							if (customMenuItemsSet) {
								changeItem.setEnabled(!widthHeightProblem);
								if (Build.VERSION.SDK_INT >= 14)
									changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, widthHeightProblem ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
								else
									changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, widthHeightProblem ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
							}
							changeTimeStamp = widthHeightProblem ? SystemClock.uptimeMillis() + 1000L : 0L;
						}
					});
					communicationShown = communicationCode;
					communicationCode.show();
					break;
				case R.id.changenotebook_notebook_cover_view:
					// Only the drawn cover view opens the cover dialog; the bitmap cover view
					// shares this listener, but its id falls to the default branch.
					coverView.flashHighlight();
					new NotebookCoverDialog();
					break;
				default:
					break;
			}
			return true;
		}
	};
	
	/**
	 * Asks before leaving with unsaved changes. Yes leaves the same way as cancel, recording the
	 * old full name as just closed; No and cancel only close the dialog.
	 */
	private void discardChangesDialog() {
		Communication.Builder builder = new Communication.Builder(this);
		builder.setMessage(R.string.general_modified_dialog_content)
			.setCancelable(true)
			.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					communicationShown = null;
					// The old full name is recorded, since nothing was renamed.
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed", oldPath.isEmpty() ? oldName : oldPath + File.separator + oldName).commit();
					setResult(RESULT_CANCELED);
					finish();
				}
			})
			.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					communicationShown = null;
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					communicationShown = null;
				}
			});
		Communication communicationCode = builder.create();
		communicationCode.setTitle(R.string.general_discard_changes);
		communicationCode.setIcon(useDarkTheme ? R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question);
		communicationShown = communicationCode;
		communicationCode.show();
	}

	/**
	 * Looks up every view of the freshly inflated layout, attaches listeners and sets initial
	 * values, then starts the repeating validation check. It runs after each setContentView, in
	 * onCreate and onConfigurationChanged, so the view fields point at the current layout;
	 * fillDialog loads the rest of the state.
	 */
	private void setUpDialog() {
		coverView = (NotebookCoverView) findViewById(R.id.changenotebook_notebook_cover_view);
		// Pressed-state highlighting is switched off for both cover previews, which react to taps
		// and long presses instead.
		coverView.doNotHighlightWhenPressed();
		if(!useElaborateIcons) coverView.setDefaultName(name);
		coverView.setOnClickListener(onClickListener);
		coverView.setOnLongClickListener(onLongClickListener);
		bitmapView = (BitmapCoverWithNameView) findViewById(R.id.changenotebook_bitmap_cover_view);
		// The bitmap cover view is told that it shows a notebook.
		bitmapView.setType(BitmapCoverWithNameView.Type.Notebook);
		bitmapView.doNotHighlightWhenPressed();
		bitmapView.setOnClickListener(onClickListener);
		bitmapView.setOnLongClickListener(onLongClickListener);
		paperView = (PaperView) findViewById(R.id.changenotebook_notebook_paper_view);
		paperView.setPaperColor(paperColor);
		paperView.setPatternColor(patternColor);
		paperView.setPattern(pattern);
		paperView.setWidthAndHeight(width, height);
		// The preview starts without image or script; fillDialog supplies both once onResume has
		// read the state.
		paperView.setImageBitmap(null);
		paperView.setCustomPaperJavaScript(null);
		paperView.setScale(scale);
		// Matches scaleMax, the top of the pattern size slider.
		paperView.setMaxScale(1.5f);
		paperView.setOnClickListener(onClickListener);
		pathView = (TextView) findViewById(R.id.changenotebook_path);
		if(path.isEmpty()) {
			// At board level the italic board label is shown, with an extra spacing character when
			// the default typeface only fakes italics.
			String s = getString(R.string.general_notebooksboard) + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
			Spannable spannable = new SpannableStringBuilder(s);
			spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			pathView.setText(spannable);
		} else {
			pathView.setText(path);
		}
		pathChangeView = (TextView) findViewById(R.id.changenotebook_path_change);
		pathChangeView.setOnClickListener(onClickListener);
		nameView = (EditText) findViewById(R.id.changenotebook_name);
		// The text is set before the watcher is attached below, so this first setText does not run
		// it.
		nameView.setText(name);
		nameView.setSelection(name.length());
		nameView.setError(null);
		nameView.addTextChangedListener(nameViewTextWatcher);
		widthView = (TextView) findViewById(R.id.changenotebook_paper_width);
		// Width and height are shown as plain integers; error marks on them come from the
		// repeating check.
		widthView.setText(Integer.toString(width));
		widthView.setError(null);
		heightView = (TextView) findViewById(R.id.changenotebook_paper_height);
		heightView.setText(Integer.toString(height));
		heightView.setError(null);
		nameHelpView = (TextView) findViewById(R.id.changenotebook_name_help);
		nameHelpView.setOnClickListener(onClickListener);
		paperTypeHelpView = (TextView) findViewById(R.id.changenotebook_paper_pattern_help);
		paperTypeHelpView.setOnClickListener(onClickListener);
		nameTimeStampView = (TextView) findViewById(R.id.changenotebook_name_time_stamp);
		nameTimeStampView.setOnClickListener(onClickListener);
		nameTimeStampView.setOnLongClickListener(onLongClickListener);
		// Rounded backgrounds for the four link views are chosen by theme and dialog size;
		// setBackgroundResource_HCICSJB receives an ordinary and an hcicsjb drawable for each
		// view. A failure ends the activity with RESULT_CANCELED.
		if(useDarkTheme) {
			try {
				switch(dialogSize) {
					case 1:
						LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
						break;
					case 2:
						LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
						break;
					default:
						LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
				}
			} catch(Exception ignored) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception | Error ignored2) {
				}
				// setUpDialog returns at once after finishing, so the views after this point are
				// left unset.
				setResult(RESULT_CANCELED);
				finish();
				return;
			} catch(Error ignored) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception | Error ignored2) {
				}
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			// With the dark theme the link texts are set to black.
			pathChangeView.setTextColor(LectureNotes.getColor(this, R.color.black));
			nameHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
			nameTimeStampView.setTextColor(LectureNotes.getColor(this, R.color.black));
			paperTypeHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
		} else {
			try {
				switch(dialogSize) {
					case 1:
						LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
						break;
					case 2:
						LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
						break;
					default:
						LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
				}
			} catch(Exception ignored) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception | Error ignored2) {
				}
				setResult(RESULT_CANCELED);
				finish();
				return;
			} catch(Error ignored) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception | Error ignored2) {
				}
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}
		// Zoom toggle and slider; their values are filled in by fillDialog.
		paperZoomOn = (CheckBox) findViewById(R.id.changenotebook_paper_zoom_on);
		paperZoomOn.setOnClickListener(onClickListener);
		paperZoom = (SeekBar) findViewById(R.id.changenotebook_paper_zoom);
		paperZoom.setMax(195); // zoom from 0.25 to 10 in steps of 0.05
		// Rounded inverse of the slider mapping: zoom 1 gives 0.75 / 9.75 * 195 + 0.5 = 15.5,
		// truncated to 15.
		paperZoom.setProgress((int) ((zoom - 0.25f) / 9.75f * 195f + 0.5f));
		paperZoom.setOnSeekBarChangeListener(paperZoomSeekBarListener);
		paperZoomValue = (TextView) findViewById(R.id.changenotebook_paper_zoom_value);
		paperZoomValue.setText(String.format(locale, "%.0f%%", zoom * 100f));
		paperGroupPlainRuled = (RadioGroup) findViewById(R.id.changenotebook_paper_group_plain_ruled);
		paperGroupCheckeredImage = (RadioGroup) findViewById(R.id.changenotebook_paper_group_checkered_image);
		paperGroupCustom = (RadioGroup) findViewById(R.id.changenotebook_paper_group_custom);
		paperPlainButton = (RadioButton) findViewById(R.id.changenotebook_paper_plain);
		paperPlainButton.setOnClickListener(onClickListener);
		paperRuledButton = (RadioButton) findViewById(R.id.changenotebook_paper_ruled);
		paperRuledButton.setOnClickListener(onClickListener);
		paperCheckeredButton = (RadioButton) findViewById(R.id.changenotebook_paper_checkered);
		paperCheckeredButton.setOnClickListener(onClickListener);
		paperImageButton = (RadioButton) findViewById(R.id.changenotebook_paper_image);
		paperImageButton.setOnClickListener(onClickListener);
		paperCustomButton = (RadioButton) findViewById(R.id.changenotebook_paper_custom);
		paperCustomButton.setOnClickListener(onClickListener);
		paperPatternSize = (SeekBar) findViewById(R.id.changenotebook_paper_pattern_size);
		paperPatternSize.setMax(100); // pattern scale up to 1.5
		// Rounded inverse of the scale mapping: scale 0.5 gives 33.33 + 0.5, truncated to 33,
		// which the listener reads back as 0.495.
		paperPatternSize.setProgress((int) (scale / 1.5f * 100f + 0.5f));
		// Size and pattern color controls start disabled; fillDialog enables them for line
		// patterns.
		paperPatternSize.setEnabled(false);
		paperPatternSize.setOnSeekBarChangeListener(patternSizeSeekBarListener);
		paperPatternSizeText = (TextView) findViewById(R.id.changenotebook_paper_pattern_size_text);
		paperPatternSizeText.setEnabled(false);
		textLayerStandardSettingsButton = (RadioButton) findViewById(R.id.changenotebook_text_layer_standard_settings);
		textLayerStandardSettingsButton.setOnClickListener(onClickListener);
		textLayerCustomSettingsButton = (RadioButton) findViewById(R.id.changenotebook_text_layer_custom_settings);
		textLayerCustomSettingsButton.setOnClickListener(onClickListener);
		paperColorPicker = (ColorPickerView) findViewById(R.id.changenotebook_paper_color_picker);
		// Each picker is linked to its three component pickers, used when the RGB rows are shown.
		paperColorPicker.setComponentPickers((ColorComponentPickerView) findViewById(R.id.changenotebook_paper_color_picker_red), (ColorComponentPickerView) findViewById(R.id.changenotebook_paper_color_picker_green), (ColorComponentPickerView) findViewById(R.id.changenotebook_paper_color_picker_blue));
		paperColorPicker.setColor(paperColor);
		paperColorPicker.setOnInstantlyColorChangedListener(paperColorChangedListener);
		paperColorPickerText = (TextView) findViewById(R.id.changenotebook_paper_color_picker_text);
		patternColorPicker = (ColorPickerView) findViewById(R.id.changenotebook_pattern_color_picker);
		patternColorPicker.setComponentPickers((ColorComponentPickerView) findViewById(R.id.changenotebook_pattern_color_picker_red), (ColorComponentPickerView) findViewById(R.id.changenotebook_pattern_color_picker_green), (ColorComponentPickerView) findViewById(R.id.changenotebook_pattern_color_picker_blue));
		patternColorPicker.setColor(patternColor);
		// The pattern color picker and its labels start disabled like the size slider.
		patternColorPicker.setEnabled(false);
		patternColorPicker.setOnInstantlyColorChangedListener(patternColorChangedListener);
		patternColorPickerText = (TextView) findViewById(R.id.changenotebook_pattern_color_picker_text);
		patternColorPickerText.setEnabled(false);
		patternColorPickerTextRed = (TextView) findViewById(R.id.changenotebook_pattern_color_picker_text_red);
		patternColorPickerTextRed.setEnabled(false);
		patternColorPickerTextGreen = (TextView) findViewById(R.id.changenotebook_pattern_color_picker_text_green);
		patternColorPickerTextGreen.setEnabled(false);
		patternColorPickerTextBlue = (TextView) findViewById(R.id.changenotebook_pattern_color_picker_text_blue);
		patternColorPickerTextBlue.setEnabled(false);
		coverColorPicker = (ColorPickerView) findViewById(R.id.changenotebook_cover_color_picker);
		coverColorPicker.setComponentPickers((ColorComponentPickerView) findViewById(R.id.changenotebook_cover_color_picker_red), (ColorComponentPickerView) findViewById(R.id.changenotebook_cover_color_picker_green), (ColorComponentPickerView) findViewById(R.id.changenotebook_cover_color_picker_blue));
		coverColorPicker.setColor(coverColor);
		coverColorPicker.setOnInstantlyColorChangedListener(coverColorChangedListener);
		coverColorPickerText = (TextView) findViewById(R.id.changenotebook_cover_color_picker_text);
		// Initial validity of the state in the fields, which onResume has not yet loaded during
		// onCreate.
		boolean isError = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) ||
			((!path.equals(oldPath) || !name.equals(oldName)) && !Notebook.isNameAvailableForNotebook(this, path, name)) ||
			(width < 100 || width > Notebook.widthMax) || (height < 100 || height > Notebook.heightMax);
		// Arms the error display one second ahead when the state is invalid.
		changeTimeStamp = (isError) ? SystemClock.uptimeMillis() + 1000L : 0L;
		// periodically show validation errors for name, width and height
		nameView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A value of 0 means valid input, and the timestamp must already lie in the past.
				if(communicationShown == null && changeTimeStamp > 0L && SystemClock.uptimeMillis() - changeTimeStamp > 0L) {
					// Only the first failing name rule is reported; width and height get their own
					// errors below.
					if(name.isEmpty()) nameView.setError(getString(R.string.general_notebook_enter_name_error));
					else if(name.equals(".")) nameView.setError(getString(R.string.general_notebook_name_invalid_dot_error));
					else if(name.equals("..")) nameView.setError(getString(R.string.general_notebook_name_invalid_double_dot_error));
					else if(name.contains(File.separator)) nameView.setError(getString(R.string.general_notebook_name_invalid_slash_error));
					else if(!path.equals(oldPath) || !name.equals(oldName)) {
						if(!Notebook.isNameAvailableForNotebook(ChangeNotebookActivity.this, path, name)) {
							nameView.setError(getString(R.string.general_name_exists_error));
						}
					}
					// Width and height are checked separately, so both can carry an error at once.
					if(width < 100 || width > Notebook.widthMax) widthView.setError(getString(R.string.general_notebook_width_invalid_error));
					if(height < 100 || height > Notebook.heightMax) heightView.setError(getString(R.string.general_notebook_height_invalid_error));
					// Repeats the errors at most every five seconds while the input stays invalid.
					changeTimeStamp = SystemClock.uptimeMillis() + 5000L;
				}
				// Re-posting stops once the activity is finishing, which ends the loop.
				if(!isFinishing()) nameView.postDelayed(this, 1000L);
			}
		}, 1000L);
	}

    ///////////////////////////////////////////////////////////////////

    private void fillDialog() {
        // Pushes the whole current state into the views: called from onResume after the
        // preferences are read and from onConfigurationChanged after setUpDialog. Exactly one
        // cover view is made visible, chosen by useElaborateIcons.
        if (useElaborateIcons) {
            coverView.setVisibility(View.GONE);
            bitmapView.setVisibility(View.VISIBLE);
            bitmapView.setDefaultCoverColor(coverColor);
            bitmapView.doNotDraw(false);
        } else {
            coverView.setVisibility(View.VISIBLE);
            bitmapView.setVisibility(View.GONE);
            coverView.setDefaultName(name);
            coverView.setDefaultCoverColor(coverColor);
            // The cover image goes only to the drawn cover view.
            coverView.setDefaultCoverImageBitmap(coverImageBitmap);
            // Label and skeuomorphic flags follow the style: both WithoutLabel styles hide the
            // label, both WithSkeuomorphic styles show the skeuomorphic look.
            coverView.displayImageAndDoNotDisplayLabel(coverStyle==Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel || coverStyle==Notebook.CoverStyle.ImageWithoutLabel);
            coverView.displayImageAndDisplaySkeuomorphic(coverStyle==Notebook.CoverStyle.ImageWithSkeuomorphic || coverStyle==Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
            coverView.doNotDraw(false);
        }

        // Drawing was stopped in onPause and resumes once the preview has its pattern, size, image
        // and script.
        paperView.setPattern(pattern);
        paperView.setWidthAndHeight(width, height);
        // The paper image and script are handed to the preview only here; onPause takes both away
        // again.
        paperView.setImageBitmap(imageBitmap);
        paperView.setCustomPaperJavaScript(customPaperJavaScript.isEmpty() ? null : customPaperJavaScript);
        paperView.doNotDraw(false);

        // The path label shows the board label in italics at board level, otherwise the folder
        // path.
        if (path.isEmpty()) {
            String bs = getString(R.string.general_notebooksboard);
            String s = bs + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
            Spannable spannable = new SpannableStringBuilder(s);
            spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pathView.setText(spannable);
        } else {
            pathView.setText(path);
        }
        // The label's maximum width is known only after layout, so this retries every 100 ms until
        // all three widths are positive or the activity finishes. Max width = row width - title
        // width - gap - change link width, with a gap of 7.5, 5 or 10 density-scaled units for
        // dialog sizes 1, 2 and others. Example at density 2: 600 - 150 - 20 - 100 = 330 pixels.
        pathView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout changeNotebookPathLine = (LinearLayout)findViewById(R.id.changenotebook_path_line);
                TextView pathTextView = (TextView)findViewById(R.id.changenotebook_path_text);
                if (changeNotebookPathLine.getWidth() > 0 && pathTextView.getWidth() > 0 && pathChangeView.getWidth() > 0) {
                    switch (dialogSize) {
                        case 1:
                            pathView.setMaxWidth(changeNotebookPathLine.getWidth() - pathTextView.getWidth() - (int)(15.0f / 2.0f * screenDensityScale) - pathChangeView.getWidth());
                            break;
                        case 2:
                            pathView.setMaxWidth(changeNotebookPathLine.getWidth() - pathTextView.getWidth() - (int)(5.0f * screenDensityScale) - pathChangeView.getWidth());
                            break;
                        default:
                            pathView.setMaxWidth(changeNotebookPathLine.getWidth() - pathTextView.getWidth() - (int)(10.0f * screenDensityScale) - pathChangeView.getWidth());
                            break;
                    }
                } else {
                    // retry later
                    if (!isFinishing())
                        pathView.postDelayed(this, 100L);
                }
            }
        }, 100L);

        // setText runs the text watcher, which cleans the text into name and refreshes the change
        // item.
        nameView.setText(name);
        nameView.setSelection(name.length());
        nameView.setError(null);

        // Earlier errors on the size labels are cleared; the repeating check sets them again if
        // needed.
        widthView.setText(Integer.toString(width));
        widthView.setError(null);
        heightView.setText(Integer.toString(height));
        heightView.setError(null);

        // setChecked does not run the click listener, so restoring the toggle does not raise
        // changes.
        paperZoomOn.setChecked(zoomOn);
        // Same rounded inverse as in setUpDialog; the zoom listener then updates the percent label
        // when the progress differs.
        paperZoom.setProgress((int)((zoom - 0.25f) / 9.75f * 195.0f + 0.5f));

        // Checking a text layer button here bypasses the click listener, so the dialog does not
        // open and no change is flagged.
        if (textLayerSettings)
            textLayerCustomSettingsButton.setChecked(true);
        else
            textLayerStandardSettingsButton.setChecked(true);

        // Plain and Image draw no lines, so the size slider and pattern color controls are
        // disabled; the matching button is checked and the other groups are cleared, as in the
        // click handlers.
        if (pattern == Notebook.PaperPattern.Plain || pattern == Notebook.PaperPattern.Image) {
            paperPatternSize.setEnabled(false);
            paperPatternSizeText.setEnabled(false);
            patternColorPicker.setEnabled(false);
            patternColorPickerText.setEnabled(false);
            patternColorPickerTextRed.setEnabled(false);
            patternColorPickerTextGreen.setEnabled(false);
            patternColorPickerTextBlue.setEnabled(false);

            if (pattern == Notebook.PaperPattern.Plain) {
                paperPlainButton.setChecked(true);
                paperGroupCheckeredImage.clearCheck();
                paperGroupCustom.clearCheck();
            } else {
                paperImageButton.setChecked(true);
                paperGroupPlainRuled.clearCheck();
                paperGroupCustom.clearCheck();
            }
        } else {
            // Line patterns enable every pattern control.
            paperPatternSize.setEnabled(true);
            paperPatternSizeText.setEnabled(true);
            patternColorPicker.setEnabled(true);
            patternColorPickerText.setEnabled(true);
            patternColorPickerTextRed.setEnabled(true);
            patternColorPickerTextGreen.setEnabled(true);
            patternColorPickerTextBlue.setEnabled(true);

            // Each line pattern checks its own button and clears the two groups it does not belong
            // to.
            if (pattern == Notebook.PaperPattern.Ruled) {
                paperRuledButton.setChecked(true);
                paperGroupCheckeredImage.clearCheck();
                paperGroupCustom.clearCheck();
            } else if (pattern == Notebook.PaperPattern.Checkered) {
                paperCheckeredButton.setChecked(true);
                paperGroupPlainRuled.clearCheck();
                paperGroupCustom.clearCheck();
            } else {
                // The remaining case checks the custom button.
                paperCustomButton.setChecked(true);
                paperGroupPlainRuled.clearCheck();
                paperGroupCheckeredImage.clearCheck();
            }
        }
        // Setting the progress runs the size listener when the value differs, which updates scale
        // and the preview.
        paperPatternSize.setProgress((int)(scale / 1.5f * 100 + 0.5f));

        // The RGB rows of the three pickers are swapped in or out as one.
        LinearLayout paperColorPickerRGB = (LinearLayout)findViewById(R.id.changenotebook_paper_color_picker_rgb);
        LinearLayout patternColorPickerRGB = (LinearLayout)findViewById(R.id.changenotebook_pattern_color_picker_rgb);
        LinearLayout coverColorPickerRGB = (LinearLayout)findViewById(R.id.changenotebook_cover_color_picker_rgb);

        // The RGB preference is read on every refresh. It replaces the pickers by RGB rows and
        // ellipsizes the captions at the start, so the color value at their end stays visible.
        if ((selectColorsRGB = LectureNotesPrefs.getSelectColorsRGB(this))) {
            paperColorPicker.setVisibility(View.GONE);
            patternColorPicker.setVisibility(View.GONE);
            coverColorPicker.setVisibility(View.GONE);
            paperColorPickerRGB.setVisibility(View.VISIBLE);
            patternColorPickerRGB.setVisibility(View.VISIBLE);
            coverColorPickerRGB.setVisibility(View.VISIBLE);
            paperColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
            patternColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
            coverColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
        } else {
            paperColorPicker.setVisibility(View.VISIBLE);
            patternColorPicker.setVisibility(View.VISIBLE);
            coverColorPicker.setVisibility(View.VISIBLE);
            paperColorPickerRGB.setVisibility(View.GONE);
            patternColorPickerRGB.setVisibility(View.GONE);
            coverColorPickerRGB.setVisibility(View.GONE);
            // Without RGB mode the captions are plain labels ellipsized at the end.
            paperColorPickerText.setText(R.string.general_paper_color);
            patternColorPickerText.setText(R.string.general_pattern_color);
            coverColorPickerText.setText(R.string.general_cover_color);
            paperColorPickerText.setEllipsize(TextUtils.TruncateAt.END);
            patternColorPickerText.setEllipsize(TextUtils.TruncateAt.END);
            coverColorPickerText.setEllipsize(TextUtils.TruncateAt.END);
        }

        // The pickers receive the loaded colors last, after their visibility is settled.
        paperColorPicker.setColor(paperColor);
        patternColorPicker.setColor(patternColor);
        coverColorPicker.setColor(coverColor);

        // Validity of the loaded state arms or clears the error display.
        boolean nameOrDimensionInvalid = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) ||
                !(path.equals(oldPath) && name.equals(oldName)) && !Notebook.isNameAvailableForNotebook(this, path, name) ||
                width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax;
        changeTimeStamp = nameOrDimensionInvalid ? SystemClock.uptimeMillis() + 1000L : 0L;
    }

    ///////////////////////////////////////////////////////////////////

    private void setUpMenu() {
        // Wires the cancel and change items after the custom action bar view exists. From API 26
        // the platform tooltip shows each content description; before that a long press shows it
        // as a snack, and mouse hover does too when chromebookDevice is set.
        View.OnLongClickListener longClickListener = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // tooltips below
        } else {
            longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The snack goes below the pressed view. Centered gravity takes an offset from
                    // the screen center: screen 1000, view at x 800 and 100 wide gives 800 + (100
                    // - 1000) / 2 = 350, centering the snack on x 850. Right gravity takes a
                    // distance from the right edge: 1000 - 50 - 800 = 150, so the snack's right
                    // edge lies at x 850, the view's center.
                    int[] screenLocation = new int[]{0, 0};
                    v.getLocationOnScreen(screenLocation);
                    // position snack relative to the clicked view
                    DisplayMetrics metrics;
                    int snackX, snackY, gravity;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        metrics = new DisplayMetrics();
                        WindowManager windowManager = getWindowManager();
                        Display display = windowManager.getDefaultDisplay();
                        display.getRealMetrics(metrics);
                        if (chromebookDevice) {
                            snackX = screenLocation[0] + (v.getWidth() - metrics.widthPixels) / 2;
                            gravity = Gravity.CENTER_HORIZONTAL;
                        } else {
                            // Without chromebookDevice the snack is right-aligned to the view's
                            // center.
                            snackX = metrics.widthPixels - v.getWidth() / 2 - screenLocation[0];
                            gravity = Gravity.RIGHT;
                        }
                    } else {
                        metrics = getResources().getDisplayMetrics();
                        snackX = metrics.widthPixels - v.getWidth() / 2 - screenLocation[0];
                        gravity = Gravity.RIGHT;
                    }
                    // Vertically the snack starts at the view's bottom, raised by the offset kept
                    // in LectureNotes, and that offset is updated after showing.
                    snackY = screenLocation[1] + v.getHeight() -
                            LectureNotes.getSnackVerticalOffset(ChangeNotebookActivity.this);
                    Snack snack = Snack.makeText(ChangeNotebookActivity.this, v.getContentDescription(), Snack.Type.Custom);
                    snack.setGravity(Gravity.TOP | gravity, snackX, snackY);
                    snack.show();
                    LectureNotes.updateSnackVerticalOffset(ChangeNotebookActivity.this, snack, snackY);
                    return true;
                }
            };
        }

        // The hover listener exists only before API 26 and only when chromebookDevice is set;
        // otherwise it stays null and is never attached.
        View.OnHoverListener hoverListener = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // tooltips below
        } else if (chromebookDevice) {
            hoverListener = new View.OnHoverListener() {
                // Bumped on each mouse enter or exit and again when a snack is scheduled; a
                // scheduled snack shows only if the counter is unchanged 500 ms later, so passing
                // quickly over the view shows nothing.
                private long snackCounter = 0L;
                @Override
                public boolean onHover(final View v, MotionEvent event) {
                    if ((event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER || event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) &&
                            event.getSource() == InputDevice.SOURCE_MOUSE) {
                        ++snackCounter;
                        // Any custom snack showing or pending is cancelled as the pointer enters
                        // or leaves.
                        Snack.cancel(Snack.Type.Custom);
                    }
                    // Only a mouse enter schedules a new snack, placed the same way as for long
                    // presses.
                    if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER &&
                            event.getSource() == InputDevice.SOURCE_MOUSE) {
                        int[] screenLocation = new int[]{0, 0};
                        v.getLocationOnScreen(screenLocation);
                        // position snack relative to the hovered view
                        DisplayMetrics metrics;
                        int snackX, snackY, gravity;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            metrics = new DisplayMetrics();
                            WindowManager windowManager = getWindowManager();
                            Display display = windowManager.getDefaultDisplay();
                            display.getRealMetrics(metrics);
                            if (chromebookDevice) {
                                snackX = screenLocation[0] + (v.getWidth() - metrics.widthPixels) / 2;
                                gravity = Gravity.CENTER_HORIZONTAL;
                            } else {
                                snackX = metrics.widthPixels - v.getWidth() / 2 - screenLocation[0];
                                gravity = Gravity.RIGHT;
                            }
                        } else {
                            metrics = getResources().getDisplayMetrics();
                            snackX = metrics.widthPixels - v.getWidth() / 2 - screenLocation[0];
                            gravity = Gravity.RIGHT;
                        }
                        snackY = screenLocation[1] + v.getHeight() -
                                LectureNotes.getSnackVerticalOffset(ChangeNotebookActivity.this);
                        ++snackCounter;
                        final Snack snack = Snack.makeText(ChangeNotebookActivity.this, v.getContentDescription(), Snack.Type.Custom);
                        snack.setGravity(Gravity.TOP | gravity, snackX, snackY);
                        // show snack delayed unless hovering changed in between
                        v.postDelayed(new Runnable() {
                            private final Snack actionSnack = snack;
                            // Copies taken at scheduling time; the run compares them with the live
                            // counter.
                            private final long actionSnackCounter = snackCounter;
                            @Override
                            public void run() {
                                if (actionSnackCounter == snackCounter && actionSnack != null) {
                                    actionSnack.show();
                                    LectureNotes.updateSnackVerticalOffset(ChangeNotebookActivity.this, actionSnack, snackY);
                                }
                            }
                        }, 500L);
                    }
                    return true;
                }
            };
        }

        // The items live in the custom view set in onCreateOptionsMenu, so this must run after it.
        View customNav = getActionBar().getCustomView();

        cancelItem = customNav.findViewById(R.id.changenotebook_cancel);
        cancelItem.setOnClickListener(onClickListener);
        // Tooltips on API 26 and newer; long-press snacks from ICE_CREAM_SANDWICH up to that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            cancelItem.setTooltipText(cancelItem.getContentDescription());
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            cancelItem.setOnLongClickListener(longClickListener);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && chromebookDevice)
            cancelItem.setOnHoverListener(hoverListener);

        changeItem = customNav.findViewById(R.id.changenotebook_change);
        changeItem.setOnClickListener(onClickListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            changeItem.setTooltipText(changeItem.getContentDescription());
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            changeItem.setOnLongClickListener(longClickListener);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && chromebookDevice)
            changeItem.setOnHoverListener(hoverListener);

        // The same validity test as the other handlers decides whether the change item starts
        // enabled.
        boolean disableMenuItem = (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) ||
                !(path.equals(oldPath) && name.equals(oldName)) &&
                        !Notebook.isNameAvailableForNotebook(this, path, name)) ||
                width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax;
        changeItem.setEnabled(!disableMenuItem);
        // Icon choice by API level and theme, the same mapping as in the text watcher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            if (disableMenuItem)
                changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled), null, null, null);
            else
                changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger), null, null, null);
        else
            if (disableMenuItem)
                changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled), null, null, null);
            else
                changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger), null, null, null);

        // Only the dark theme replaces the cancel icon.
        if (useDarkTheme) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, R.drawable.ic_menu_cancel_dark), null, null, null);
            else
                cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, R.drawable.ic_menu_search_cancel_dark), null, null, null);
        }

        // From here on the other handlers may update changeItem.
        customMenuItemsSet = true;
    }

	/**
	 * Sets theme, layout, orientation, title and window flags, reads the folder and name of the
	 * notebook to change, resets the edited state to defaults and wires the views. onResume then
	 * reads each stored value with these defaults as fallback, and onCreateOptionsMenu wires the
	 * action bar items later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme has to be set before setContentView to take effect.
		useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
		if (useDarkTheme)
			setTheme(R.style.Theme_Holo_Dark_Black);

		dialogSize = LectureNotesPrefs.getDialogSize(this);
		// Layout variant by dialog size. A failed inflate shows a snack, ignoring any failure of
		// the snack itself, and ends the activity with RESULT_CANCELED.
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

		// Orientation follows the app preference; anything else leaves it unspecified.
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

		// With the hide preference the app-name prefix is removed from the title; without it the
		// app name gets the trial suffix.
		initialTitle = getTitle().toString();
		if (LectureNotesPrefs.getHideAppName(this))
			setTitle(initialTitle.replace("LectureNotes — ", ""));
		else
			setTitle(initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)"));

		// Locale for the percent labels.
		locale = LectureNotesPrefs.getLocale(this);

		if (LectureNotesPrefs.getKeepScreenOn(this))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// On API 27 and newer setShowWhenLocked is used; older levels use window flags that also
		// dismiss the keyguard.
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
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

		// The notebook to change is identified only by these two preferences, which must be stored
		// before this activity starts; without them the defaults, an empty folder and Notebook,
		// are used.
		oldPath = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("ChangeNotebook:oldPath", oldPath);
		oldName = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("ChangeNotebook:oldName", oldName);

		// Defaults for the edited state; onResume replaces each one from preferences where a value
		// is stored.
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
		// The text layer defaults to a black font.
		textLayerFontColor = LectureNotes.getColor(this, R.color.black);
		textLayerLeftMargin = 0.005f;
		textLayerTopMargin = 0.005f;
		textLayerRightMargin = 0.005f;
		textLayerBottomMargin = 0.005f;
		// Default paper, pattern and cover colors come from color resources.
		paperColor = LectureNotes.getColor(this, R.color.notebook_paper_paper);
		patternColor = LectureNotes.getColor(this, R.color.notebook_paper_pattern_blue);
		coverColor = LectureNotes.getColor(this, R.color.notebook_cover_cover_red);

		useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);

		// Needed before setUpDialog, which builds density-scaled sizes.
		screenDensityScale = getResources().getDisplayMetrics().density;

		setUpDialog();

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Closes any dialog, releases the preview's image and script, destroys the cover view when
	 * finishing, and saves the edited state so onResume can restore it after another screen or a
	 * picker returns. Enums are stored as integer ids: patterns 0, 1, 2, 98, 99; font families 0
	 * to 2; font styles 0 to 3; cover styles 0 to 3 and 96 to 99, the same ids onResume decodes.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// A dialog cannot outlive the pause, so it is dismissed and forgotten.
		if (communicationShown != null) {
			communicationShown.dismiss();
			communicationShown = null;
		}
		// A running save loses its progress dialog; the background task checks for null before
		// touching it.
		if (advancement != null) {
			advancement.dismiss();
			advancement = null;
		}

		// Drawing stops and the preview drops its image and script; fillDialog restores them.
		paperView.doNotDraw(true);
		paperView.setImageBitmap(null);
		paperView.setCustomPaperJavaScript(null);
		// Only the cover view in use is paused, and destroyed when the activity is finishing.
		if (useElaborateIcons) {
			bitmapView.doNotDraw(true);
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

		// Image URIs are not part of this save; they are stored when an image is chosen, in
		// onActivityResult and in the cover dialog.
		getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
				.putString("ChangeNotebook:path", path)
				.putString("ChangeNotebook:name", name)

				.putInt("ChangeNotebook:paperWidth", width)
				.putInt("ChangeNotebook:paperHeight", height)
				.putBoolean("ChangeNotebook:paperZoomOn", zoomOn)
				.putFloat("ChangeNotebook:paperZoom", zoom)

				.commit();

		// A pattern not listed writes nothing, keeping the id stored before.
		switch (pattern) {
		case Plain:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:paperPattern", 0)
					.commit();
			break;
		case Ruled:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:paperPattern", 1)
					.commit();
			break;
		case Checkered:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:paperPattern", 2)
					.commit();
			break;
		case Image:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:paperPattern", 98)
					.commit();
			break;
		case Custom:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:paperPattern", 99)
					.commit();
			break;
		}

		// Scale and the text layer switch are saved whether or not the pattern uses them.
		getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
				.putFloat("ChangeNotebook:paperScale", scale)
				.putBoolean("ChangeNotebook:textLayerSettings", textLayerSettings)
				.commit();

		// Font family ids 0 to 2, decoded the same way in onResume.
		switch (textLayerFontFamily) {
		case SansSerif:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:textLayerFontFamily", 0)
					.commit();
			break;
		case Serif:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:textLayerFontFamily", 1)
					.commit();
			break;
		case Monospace:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:textLayerFontFamily", 2)
					.commit();
			break;
		}

		// Font style ids 0 to 3.
		switch (textLayerFontStyle) {
		case Normal:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:textLayerFontStyle", 0)
					.commit();
			break;
		case Italic:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:textLayerFontStyle", 1)
					.commit();
			break;
		case Bold:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:textLayerFontStyle", 2)
					.commit();
			break;
		case BoldItalic:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:textLayerFontStyle", 3)
					.commit();
			break;
		}

		// The script is stored under both keys with the same value; onResume treats any later
		// difference as a change made while this activity was paused.
		getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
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

		// Cover style ids: 0 to 3 for the plain styles, 96 to 99 for the image styles.
		switch (coverStyle) {
		case Default:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:coverStyle", 0)
					.commit();
			break;
		case Unicolor:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:coverStyle", 1)
					.commit();
			break;
		case DisplayFirstPage:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:coverStyle", 2)
					.commit();
			break;
		case DisplayFirstPageWithoutLabel:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:coverStyle", 3)
					.commit();
			break;
		case ImageWithSkeuomorphic:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:coverStyle", 96)
					.commit();
			break;
		case ImageWithSkeuomorphicWithoutLabel:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:coverStyle", 97)
					.commit();
			break;
		case Image:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:coverStyle", 98)
					.commit();
			break;
		case ImageWithoutLabel:
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt("ChangeNotebook:coverStyle", 99)
					.commit();
			break;
		}
	}

	/**
	 * Handles a configuration change without a new activity: re-inflates the layout, runs
	 * setUpDialog and fillDialog again from the fields, restores focus among name, width and
	 * height, and rebuilds the action bar items and popup menu.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The preview stops drawing and drops its script before its layout is replaced.
		if (paperView != null) {
			paperView.doNotDraw(true);
			paperView.setCustomPaperJavaScript(null);
		}

		// Which of the three fields had focus: 0, 1, 2, or -1 for none.
		int focusedField;
		if (nameView != null && nameView.hasFocus())
			focusedField = 0;
		else if (widthView != null && widthView.hasFocus())
			focusedField = 1;
		else if (heightView != null && heightView.hasFocus())
			focusedField = 2;
		else
			focusedField = -1;

		// Same layout choice and failure handling as in onCreate.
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

		// Fresh view references first, then the current state pushed into them.
		setUpDialog();
		fillDialog();

		// -1, no focused field, falls through the default to the name field.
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

		// Menu items are wired again only if the options menu already exists.
		if (customMenuItemsSet)
			setUpMenu();

		// An open popup is dismissed and shown again, anchored in the new layout; if that fails it
		// is forgotten.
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
    /**
     * Request codes for the two pickers: the paper image is requested with 0 and the cover image
     * with 1.
     */
    private static final int REQUEST_CODE_BROWSE_IMAGE = 0;
    private static final int REQUEST_CODE_BROWSE_COVER_IMAGE = 1;

    /**
     * Reads preferences that may have changed while paused, restores the edited state saved by
     * onPause, reloads the chosen images, takes the snapshot for change detection and refreshes
     * the views through fillDialog. onActivityResult runs before this, so its preference writes
     * are what is read here. A changed dialog size restarts the activity to get the matching
     * layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        int oldDialogSize = dialogSize;
        // The dialog size may have been changed in settings while paused; the old value is kept to
        // detect that.
        dialogSize = LectureNotesPrefs.getDialogSize(this);
        // Orientation, title, screen flags and home button are applied again because settings may
        // have changed them.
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
        // Replacements start from initialTitle, so repeated resumes do not add the trial suffix
        // twice.
        final String newTitle;
        newTitle = (LectureNotesPrefs.getHideAppName(this) ? initialTitle.replace("LectureNotes \u2014 ", "")
                : initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)"));
        setTitle(newTitle);
        if (LectureNotesPrefs.getKeepScreenOn(this))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
            if (Build.VERSION.SDK_INT >= 27)
                setShowWhenLocked(true);
            else
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        if (Build.VERSION.SDK_INT >= 14)
            getActionBar().setHomeButtonEnabled(true);
        // Device flag kept by the app in preferences.
        chromebookDevice = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getBoolean("LectureNotes:chromebookDevice", false);
        // Each value falls back to the current field, which holds onCreate's default on the first
        // resume.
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
        // Scale and the text layer switch are read back as stored.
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
        // Font size, color and the four margins are read back as plain values.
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
        // The paper image is reset and decoded again from its stored URI only for the Image
        // pattern.
        imageBitmap = null;
        imageBitmapUriString = "";
        if (pattern == PaperPattern.Image) {
            imageBitmapUriString = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                    .getString("ChangeNotebook:paperPatternImage", imageBitmapUriString);
            if (!imageBitmapUriString.isEmpty()) {
                Uri uri = Uri.parse(imageBitmapUriString);
                // Full-size decode: mutable, no downsampling, ARGB_8888.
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
                    // Each failure shows a snack and leaves the bitmap null.
                    Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                    imageBitmap = null;
                    // A missing file also triggers the storage permission check.
                    NotebooksBoardActivity.checkReadExternalStoragePermission(this);
                }
                catch (java.lang.SecurityException e) {
                    Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                    imageBitmap = null;
                }
                catch (OutOfMemoryError e) {
                    // Too large for memory: the snack itself may fail and is then ignored.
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
            // Without a usable image the pattern falls back to Plain, which counts as a change.
            if (imageBitmap == null) {
                pattern = PaperPattern.Plain;
                imageBitmapUriString = "";
                changesPrime = true;
            }
        }
        // The script stored by onPause or replaced while paused.
        customPaperJavaScript = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getString("ChangeNotebook:customPaperJavaScript", customPaperJavaScript);
        // Raised when the script differs from the copy that onPause stored under the old key; the
        // OR keeps an earlier changesPrime.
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
        // The cover image is loaded the same way for the four image styles only.
        coverImageBitmap = null;
        coverImageBitmapUriString = "";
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
            // Without a usable cover image the style falls back to Default, here without raising
            // changesPrime.
            if (coverImageBitmap == null) {
                coverStyle = CoverStyle.Default;
                coverImageBitmapUriString = "";
            }
        }
        // Snapshot of the loaded state; the listeners compare against these values for the rest of
        // this visit.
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
        // The stored flag keeps changes made before the pause.
        changes = (getSharedPreferences("LectureNotes", MODE_PRIVATE)
                    .getBoolean("ChangeNotebook:changes", false) || changesPrime);
        // useElaborateIcons must be read before fillDialog, which picks the cover view from it.
        useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);
        // All views now show the loaded state.
        fillDialog();
        // Rebuilds the action bar items only once the options menu exists.
        if (customMenuItemsSet)
            setUpMenu();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A different dialog size needs the other layout; the activity starts itself with
        // CLEAR_TOP and no transition, and the state saved in preferences carries over to the new
        // instance.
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
     * Receives the picked paper image, request 0, or cover image, request 1. It runs before
     * onResume, so it records its outcome in preferences, pattern or cover style plus URI, for
     * onResume to read; a successful pick keeps the image setting that onPause stored when the
     * picker opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case (REQUEST_CODE_BROWSE_IMAGE): {
                if (resultCode == RESULT_OK) {
                    // ContentTools.replaceProblematicUri is applied to the returned data; a
                    // missing intent or URI counts as a failure.
                    Uri uri = null;
                    if (intent != null)
                        uri = ContentTools.replaceProblematicUri(intent.getData());
                    if (uri != null) {
                        // Any earlier paper image is dropped before decoding the new one.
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
                        // On success the preview shows the image at once, and its URI is kept for
                        // storing below.
                        if (imageBitmap != null) {
                            paperView.setImageBitmap(imageBitmap);
                            imageBitmapUriString = uri.toString();
                        }
                        else {
                            // A failed decode falls back to Plain, and the stored pattern is
                            // overwritten too, since onResume reads it next.
                            pattern = PaperPattern.Plain;
                            imageBitmapUriString = "";
                            getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                    .putInt("ChangeNotebook:paperPattern", 0)
                                    .commit();
                        }
                    }
                    else {
                        // No URI at all is treated the same way.
                        pattern = PaperPattern.Plain;
                        imageBitmapUriString = "";
                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                .putInt("ChangeNotebook:paperPattern", 0)
                                .commit();
                    }
                    // The URI, empty on failure, is stored so onResume can decode the image again.
                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                            .putString("ChangeNotebook:paperPatternImage", imageBitmapUriString)
                                .commit();
                    // Any result, success or failure, counts as a change.
                    changesPrime = true;
                }
                else if (resultCode == RESULT_CANCELED) {
                    // A cancelled picker also falls back to Plain and counts as a change; the
                    // stored URI is left as it was.
                    Snack.makeText(this, R.string.general_import_image_cancel_toast).show();
                    pattern = PaperPattern.Plain;
                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                            .putInt("ChangeNotebook:paperPattern", 0)
                            .commit();
                    changesPrime = true;
                }
                break;
            }
            case (REQUEST_CODE_BROWSE_COVER_IMAGE): {
                // Cover image result, handled like the paper image but falling back to the Default
                // style.
                if (resultCode == RESULT_OK) {
                    Uri uri = null;
                    if (intent != null)
                        uri = ContentTools.replaceProblematicUri(intent.getData());
                    // Any earlier cover bitmap is dropped before decoding the new one.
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
                        // Only the drawn cover view is updated; its flags follow the image style
                        // chosen in the cover dialog.
                        if (coverImageBitmap != null) {
                            coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                            coverView.displayImageAndDoNotDisplayLabel((coverStyle == CoverStyle.ImageWithSkeuomorphicWithoutLabel
                                || coverStyle == CoverStyle.ImageWithoutLabel) ? true : false);
                            coverView.displayImageAndDisplaySkeuomorphic((coverStyle == CoverStyle.ImageWithSkeuomorphic
                                || coverStyle == CoverStyle.ImageWithSkeuomorphicWithoutLabel) ? true : false);
                            coverImageBitmapUriString = uri.toString();
                        }
                        else {
                            // Failure falls back to Default, in the view, the field and the stored
                            // style.
                            coverStyle = CoverStyle.Default;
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
                    // The URI, empty on failure, is stored for onResume.
                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                            .putString("ChangeNotebook:coverImage", coverImageBitmapUriString)
                                .commit();
                    changesPrime = true;
                }
                else if (resultCode == RESULT_CANCELED) {
                    // Cancelling falls back to Default and counts as a change.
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

    /**
     * Cover style dialog, built and shown by its constructor. OK maps the choices to one of eight
     * cover styles and, for an image style without an image or with replace checked, gets an image
     * from another notebook's cover, the clipboard, a selection file or a picker.
     */
    private class NotebookCoverDialog {

        /**
         * Views of the inflated layout, looked up before the dialog is shown; the OK handler reads
         * their states.
         */
        private RadioButton unicolorOrDisplayFirstPage = null;

        private RadioButton unicolor = null;

        private RadioButton displayFirstPage = null;
        private CheckBox displayFirstPageHideLabel = null;

        private RadioButton image = null;
        private CheckBox imageHideLabel = null;
        private CheckBox imageShowSkeuomorphic = null;

        /**
         * Replace option and image source choices, usable only while an image style is chosen.
         */
        private CheckBox replaceImage = null;
        private TextView selectImage = null;
        private RadioButton useTemplateImage = null;
        private RadioButton pasteImage = null;
        private RadioButton importImage = null;

        /**
         * Builds the dialog, inflates the layout by dialog size and shows it; an inflate or setup
         * failure only shows a snack and no dialog appears.
         */
        public NotebookCoverDialog() {

            Communication.Builder builder = new Communication.Builder(ChangeNotebookActivity.this);
            builder.setCancelable(true)
                    .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            communicationShown = null;
                            // Default, Unicolor and both first-page styles drop any cover image
                            // and store an empty cover image URI.
                            if (unicolorOrDisplayFirstPage.isChecked()) {
                                changes |= (coverStyle != Notebook.CoverStyle.Default);
                                coverStyle = Notebook.CoverStyle.Default;
                                coverImageBitmapUriString = "";
                                coverView.setDefaultCoverImageBitmap(null);
                                coverView.displayImageAndDoNotDisplayLabel(false);
                                coverView.displayImageAndDisplaySkeuomorphic(false);
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                        .putString("ChangeNotebook:coverImage",
                                                coverImageBitmapUriString).commit();
                            } else if (unicolor.isChecked()) {
                                // Unicolor raises changes only when the style really changes.
                                changes |= (coverStyle != Notebook.CoverStyle.Unicolor);
                                coverStyle = Notebook.CoverStyle.Unicolor;
                                coverImageBitmapUriString = "";
                                coverView.setDefaultCoverImageBitmap(null);
                                coverView.displayImageAndDoNotDisplayLabel(false);
                                coverView.displayImageAndDisplaySkeuomorphic(false);
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                        .putString("ChangeNotebook:coverImage",
                                                coverImageBitmapUriString).commit();
                            } else if (displayFirstPage.isChecked()) {
                                // The first-page style without label needs the hide-label box.
                                if (displayFirstPageHideLabel.isChecked()) {
                                    changes |= (coverStyle != Notebook.CoverStyle.DisplayFirstPageWithoutLabel);
                                    coverStyle = Notebook.CoverStyle.DisplayFirstPageWithoutLabel;
                                } else {
                                    changes |= (coverStyle != Notebook.CoverStyle.DisplayFirstPage);
                                    coverStyle = Notebook.CoverStyle.DisplayFirstPage;
                                }
                                coverImageBitmapUriString = "";
                                coverView.setDefaultCoverImageBitmap(null);
                                coverView.displayImageAndDoNotDisplayLabel(false);
                                coverView.displayImageAndDisplaySkeuomorphic(false);
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                        .putString("ChangeNotebook:coverImage",
                                                coverImageBitmapUriString).commit();
                            } else if (image.isChecked()) {
                                // Image styles: hide label and skeuomorphic give four
                                // combinations; both checked, for example, yields
                                // ImageWithSkeuomorphicWithoutLabel.
                                if (imageHideLabel.isChecked()) {
                                    if (imageShowSkeuomorphic.isChecked()) {
                                        changes |= (coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
                                        coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
                                    } else {
                                        changes |= (coverStyle != Notebook.CoverStyle.ImageWithoutLabel);
                                        coverStyle = Notebook.CoverStyle.ImageWithoutLabel;
                                    }
                                } else {
                                    if (imageShowSkeuomorphic.isChecked()) {
                                        changes |= (coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphic);
                                        coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphic;
                                    } else {
                                        changes |= (coverStyle != Notebook.CoverStyle.Image);
                                        coverStyle = Notebook.CoverStyle.Image;
                                    }
                                }
                                // A new image is fetched only when none is chosen yet or replace
                                // is checked; otherwise only the display flags change.
                                if ((coverImageBitmapUriString.isEmpty()) ||
                                        (replaceImage.isChecked())) {

                                    // Template: offers the cover images of other notebooks.
                                    if (useTemplateImage.isChecked()) {
                                        List<String> notebooks =
                                                Notebook.getAllNotebooks(ChangeNotebookActivity.this);
                                        List<String> notebooksWithCover = new ArrayList<String>();
                                        // Candidates are notebooks not named oldName whose cover
                                        // image file exists.
                                        if (notebooks.size() > 0) {
                                            for (String notebook : notebooks) {
                                                if (!notebook.equals(oldName)) {
                                                    File file = ExternalStorage.getFile(ChangeNotebookActivity.this,
                                                            notebook, Notebook.getCoverImageBitmapFilename());
                                                    if ((file != null) && file.exists())
                                                        notebooksWithCover.add(notebook);
                                                }
                                            }
                                        }
                                        // Without candidates only a snack appears, and the style
                                        // stays image-based without an image.
                                        if (notebooksWithCover.size() > 0) {
                                            int size = notebooksWithCover.size();
                                            final String[] notebookNames = new String[size];
                                            for (int i = 0; i < size; i++) {
                                                notebookNames[i] = notebooksWithCover.get(i);
                                            }
                                            // Candidates are ordered like the notebooks board, by
                                            // the same preferences as the folder list.
                                            if (LectureNotesPrefs.getNotebooksBoardSortByDate(ChangeNotebookActivity.this))
                                                SortTools.quickSortAlphabetical(notebookNames, size);
                                            else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(ChangeNotebookActivity.this)) {
                                                if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeNotebookActivity.this))
                                                    SortTools.quickSortInverseAlphabeticalNumerical(notebookNames, size);
                                                else
                                                    SortTools.quickSortAlphabeticalNumerical(notebookNames, size);
                                            } else {
                                                if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeNotebookActivity.this))
                                                    SortTools.quickSortInverseAlphabetical(notebookNames, size);
                                                else
                                                    SortTools.quickSortAlphabetical(notebookNames, size);
                                            }
                                            // Rows are built like the folder list: density-scaled
                                            // margins and icons, with at most ten icons generated.
                                            int margins = (int) (screenDensityScale * 2.0f *
                                                    LectureNotes.dialogSizeFraction[dialogSize]);
                                            TextView[] notebookNamesViews = new TextView[size];
                                            int iconSize = (int) (screenDensityScale *
                                                    LectureNotes.textSize[dialogSize]);
                                            int iconLeftMargin = (int) (screenDensityScale * 5.0f / 18.0f *
                                                    LectureNotes.textSize[dialogSize]);
                                            Rect iconRect = new Rect(0, 0, iconSize, iconSize);
                                            int attemptsIconLoad = 0;
                                            for (int i = 0; i < size; i++) {
                                                notebookNamesViews[i] = new TextView(ChangeNotebookActivity.this);
                                                notebookNamesViews[i].setText(notebookNames[i]);
                                                notebookNamesViews[i].setTextSize(LectureNotes.textSize[dialogSize]);
                                                notebookNamesViews[i].setCompoundDrawablePadding(iconLeftMargin);
                                                Bitmap iconBitmap =
                                                        Notebook.readIconBitmapFromFile(ChangeNotebookActivity.this, notebookNames[i]);
                                                // The counter stops icon generation after ten
                                                // attempts.
                                                if (iconBitmap == null) {
                                                    if (attemptsIconLoad++ < 10)
                                                        iconBitmap = NotebookFolderIcon.getNotebookIcon(ChangeNotebookActivity.this,
                                                                new Notebook(ChangeNotebookActivity.this, true, notebookNames[i]), useElaborateIcons);
                                                }
                                                // The rescaled icon is drawn into a square bitmap of
                                                // exactly iconSize and then recycled; an allocation
                                                // failure leaves an invisible placeholder.
                                                if (iconBitmap != null) {
                                                    Bitmap rescaledIconBitmap =
                                                            BitmapTools.rescaleBitmap(iconBitmap, iconSize);
                                                    Bitmap scaledIconBitmap = null;
                                                    try {
                                                        scaledIconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                                                    } catch (OutOfMemoryError ignored) {
                                                    }
                                                    if (scaledIconBitmap != null) {
                                                        Canvas canvas = new Canvas(scaledIconBitmap);
                                                        canvas.drawBitmap(rescaledIconBitmap, null, iconRect,
                                                                bitmapFilterDither);
                                                        BitmapDrawable drawableIcon =
                                                                new BitmapDrawable(ChangeNotebookActivity.this.getResources(),
                                                                        scaledIconBitmap);
                                                        notebookNamesViews[i].setCompoundDrawablesWithIntrinsicBounds(drawableIcon, null, null, null);
                                                    } else {
                                                        ShapeDrawable invisibleDrawable = new ShapeDrawable();
                                                        invisibleDrawable.setIntrinsicWidth(iconSize);
                                                        invisibleDrawable.setIntrinsicHeight(iconSize);
                                                        invisibleDrawable.setAlpha(0);
                                                        notebookNamesViews[i].setCompoundDrawablesWithIntrinsicBounds(invisibleDrawable, null, null, null);
                                                    }
                                                    try {
                                                        rescaledIconBitmap.recycle();
                                                    } catch (Exception | Error ignored) {
                                                    }
                                                } else {
                                                    ShapeDrawable invisibleDrawable = new ShapeDrawable();
                                                    invisibleDrawable.setIntrinsicWidth(iconSize);
                                                    invisibleDrawable.setIntrinsicHeight(iconSize);
                                                    invisibleDrawable.setAlpha(0);
                                                    notebookNamesViews[i].setCompoundDrawablesWithIntrinsicBounds(invisibleDrawable, null, null, null);
                                                }
                                                notebookNamesViews[i].setPadding
                                                        (2 * margins, margins, 2 * margins, margins);
                                            }
                                            // Title text over a weighted list, as in the other
                                            // list dialogs.
                                            TextView longMessageTextView = new TextView(ChangeNotebookActivity.this);
                                            longMessageTextView.setText(R.string.general_notebook_image_template_title);
                                            longMessageTextView.setTextSize(LectureNotes.textSize[dialogSize]);
                                            longMessageTextView.setTag("TAG_TEXTVIEW_LONG_TEXT");
                                            ListView listView = new ListView(ChangeNotebookActivity.this);
                                            ViewGroup.LayoutParams lvParams = new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f);
                                            listView.setLayoutParams(lvParams);
                                            listView.setPadding(0, margins, 0, 0);
                                            listView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                                            listView.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
                                            ViewAdapter listAdapter = new ViewAdapter(ChangeNotebookActivity.this, notebookNamesViews);
                                            listView.setAdapter(listAdapter);

                                            ViewGroup.LayoutParams ltvParams = new ViewGroup.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            LinearLayout ml = new LinearLayout(ChangeNotebookActivity.this);
                                            ml.setLayoutParams(ltvParams);
                                            ml.setOrientation(LinearLayout.VERTICAL);
                                            ml.addView(longMessageTextView);
                                            ml.addView(listView);
                                            Communication.Builder notebookNameSelectBuilder = new Communication.Builder(ChangeNotebookActivity.this);

                                            // Cancelling the template list, by button or outside
                                            // tap, reverts to Default, clears the cover image and
                                            // counts as a change.
                                            notebookNameSelectBuilder.
                                                    setCancelable(true).
                                                    setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            communicationShown = null;
                                                            coverStyle = Notebook.CoverStyle.Default;
                                                            coverView.setDefaultCoverImageBitmap(null);
                                                            coverView.displayImageAndDoNotDisplayLabel(false);
                                                            coverView.displayImageAndDisplaySkeuomorphic(false);

                                                            coverImageBitmap = null;
                                                            coverImageBitmapUriString = "";
                                                            changes = true;
                                                            getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                                                    .putString("ChangeNotebook:coverImage",
                                                                            coverImageBitmapUriString).commit();
                                                        }
                                                    }).
                                                    setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            communicationShown = null;
                                                            coverStyle = Notebook.CoverStyle.Default;
                                                            coverView.setDefaultCoverImageBitmap(null);
                                                            coverView.displayImageAndDoNotDisplayLabel(false);
                                                            coverView.displayImageAndDisplaySkeuomorphic(false);

                                                            coverImageBitmap = null;
                                                            coverImageBitmapUriString = "";
                                                            changes = true;
                                                            getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                                                    .putString("ChangeNotebook:coverImage",
                                                                            coverImageBitmapUriString).commit();
                                                        }
                                                    });
                                            // The list dialog replaces the cover dialog as the
                                            // tracked dialog.
                                            final Communication communication = notebookNameSelectBuilder.create();
                                            communication.setTitle(R.string.general_use_template_image);
                                            communication.setView(ml);

                                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    communication.dismiss();
                                                    communicationShown = null;
                                                    // The position is clamped, then that notebook's
                                                    // cover image file is decoded; any failure reverts
                                                    // to Default.
                                                    int index = Math.min(Math.max(position, 0), notebookNames.length - 1);
                                                    String nameSelected = notebookNames[index];
                                                    coverImageBitmap = null;
                                                    coverImageBitmapUriString = "";
                                                    File file = ExternalStorage.getFile(ChangeNotebookActivity.this,
                                                            nameSelected, Notebook.getCoverImageBitmapFilename());
                                                    coverImageBitmapUriString = ((file != null) && file.exists()) ?
                                                            Uri.fromFile(file).toString() : "";
                                                    // Same full-size decode and error handling as for
                                                    // picked images.
                                                    if (!coverImageBitmapUriString.isEmpty()) {
                                                        Uri imageUri = Uri.parse(coverImageBitmapUriString);
                                                        BitmapFactory.Options opts = new BitmapFactory.Options();
                                                        opts.inMutable = true;
                                                        opts.inSampleSize = 1;
                                                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                        try {
                                                            final InputStream imageStream =
                                                                    ChangeNotebookActivity.this.getContentResolver().openInputStream(imageUri);
                                                            coverImageBitmap = BitmapFactory.decodeStream(imageStream, null, opts);
                                                            imageStream.close();
                                                        } catch (FileNotFoundException fnfe) {
                                                            Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                            NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeNotebookActivity.this);
                                                        } catch (SecurityException se) {
                                                            Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                        } catch (OutOfMemoryError oome) {
                                                            try {
                                                                Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                                            } catch (Exception | Error ignored) {
                                                            }
                                                            coverImageBitmap = null;
                                                        } catch (Exception e) {
                                                            Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                        } catch (Error e) {
                                                            Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                        }
                                                    }
                                                    // On success the drawn cover shows the image with
                                                    // the flags of the chosen style.
                                                    if (coverImageBitmap != null) {
                                                        coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                                                        coverView.displayImageAndDoNotDisplayLabel(
                                                                (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) ||
                                                                        (coverStyle == Notebook.CoverStyle.ImageWithoutLabel));
                                                        coverView.displayImageAndDisplaySkeuomorphic(
                                                                (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) ||
                                                                        (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                                                    } else {
                                                        coverStyle = Notebook.CoverStyle.Default;
                                                        coverView.setDefaultCoverImageBitmap(null);
                                                        coverView.displayImageAndDoNotDisplayLabel(false);
                                                        coverView.displayImageAndDisplaySkeuomorphic(false);
                                                        coverImageBitmapUriString = "";
                                                    }
                                                    // Choosing a template always counts as a change, and
                                                    // the resulting URI, empty on failure, is stored.
                                                    changes = true;
                                                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                                            .putString("ChangeNotebook:coverImage",
                                                                    coverImageBitmapUriString).commit();
                                                }
                                            });
                                            communicationShown = communication;
                                            communication.show();
                                        } else {
                                            Snack.makeText(ChangeNotebookActivity.this,
                                                    R.string.general_notebook_no_image_template_toast).show();
                                        }
                                    } else if (pasteImage.isChecked()) {
                                        // Paste looks at the first clipboard item and uses it only
                                        // if it has a URI of an image MIME type.
                                        coverImageBitmap = null;
                                        ClipboardManager clipboard =
                                                (ClipboardManager) ChangeNotebookActivity.this.
                                                        getSystemService(CLIPBOARD_SERVICE);
                                        ClipData clip = clipboard.getPrimaryClip();
                                        if (clip != null) {
                                            ClipData.Item item = clip.getItemAt(0);
                                            if (item != null) {
                                                Uri imageUri = item.getUri();
                                                if (imageUri != null) {
                                                    String imageUriType = ChangeNotebookActivity.this.getContentResolver().getType(imageUri);
                                                    if (imageUriType != null) {
                                                        if (ContentTools.isMimeTypeImage(imageUriType)) {
                                                            BitmapFactory.Options opts = new BitmapFactory.Options();
                                                            opts.inMutable = true;
                                                            opts.inSampleSize = 1;
                                                            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                            try {
                                                                final InputStream imageStream =
                                                                        ChangeNotebookActivity.this.getContentResolver().openInputStream(imageUri);
                                                                coverImageBitmap = BitmapFactory.decodeStream(imageStream, null, opts);
                                                                imageStream.close();
                                                                // The URI is kept only when decoding produced a
                                                                // bitmap.
                                                                if (coverImageBitmap != null)
                                                                    coverImageBitmapUriString =
                                                                            imageUri.toString();
                                                            } catch (FileNotFoundException fnfe) {
                                                                Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                                NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeNotebookActivity.this);
                                                            } catch (SecurityException se) {
                                                                Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                            } catch (OutOfMemoryError oome) {
                                                                try {
                                                                    Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                                                } catch (Exception | Error ignored) {
                                                                }
                                                                coverImageBitmap = null;
                                                            } catch (Exception e) {
                                                                Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                            } catch (Error e) {
                                                                Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Fallback when the clipboard gives no image:
                                        // selection.png from external storage, decoded directly
                                        // from its path.
                                        if (coverImageBitmap == null) {
                                            File selectionFile = ExternalStorage.getFile(ChangeNotebookActivity.this,
                                                    "selection.png");
                                            if (selectionFile != null) {
                                                if (selectionFile.exists()) {

                                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                                    opts.inMutable = true;
                                                    opts.inSampleSize = 1;
                                                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                    try {
                                                        final String selectionImagePath =
                                                                selectionFile.getAbsolutePath();
                                                        coverImageBitmap =
                                                                BitmapFactory.decodeFile(selectionImagePath, opts);
                                                        // The file's URI becomes the cover image URI.
                                                        if (coverImageBitmap != null)
                                                            coverImageBitmapUriString =
                                                                    Uri.fromFile(selectionFile).toString();
                                                    } catch (SecurityException se) {
                                                        Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                    } catch (OutOfMemoryError oome) {
                                                        try {
                                                            Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                                        } catch (Exception | Error ignored) {
                                                        }
                                                    } catch (Exception | Error e) {
                                                        Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                    }
                                                } else
                                                    Snack.makeText(ChangeNotebookActivity.this, R.string.general_nothing_to_paste_toast).show();
                                            } else
                                                Snack.makeText(ChangeNotebookActivity.this, getString(R.string.general_cannot_read_file_toast, "selection.png"), Snack.Type.Error).show();
                                        }
                                        // A pasted image is shown with the flags of the chosen
                                        // style; otherwise the cover falls back to Default.
                                        if (coverImageBitmap != null) {
                                            coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                                            coverView.displayImageAndDoNotDisplayLabel(
                                                    (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) ||
                                                            (coverStyle == Notebook.CoverStyle.ImageWithoutLabel));
                                            coverView.displayImageAndDisplaySkeuomorphic(
                                                    (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) ||
                                                            (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                                        } else {
                                            coverStyle = Notebook.CoverStyle.Default;
                                            coverView.setDefaultCoverImageBitmap(null);
                                            coverView.displayImageAndDoNotDisplayLabel(false);
                                            coverView.displayImageAndDisplaySkeuomorphic(false);
                                            coverImageBitmapUriString = "";
                                        }
                                        // Pasting counts as a change whether or not an image was
                                        // found.
                                        changes = true;
                                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                                                .putString("ChangeNotebook:coverImage",
                                                        coverImageBitmapUriString).commit();
                                    } else if (importImage.isChecked()) {
                                        // Import starts a picker with request code 1; the style
                                        // stays image-based until onActivityResult reports the
                                        // outcome.
                                        Intent intentPick = new Intent(Intent.ACTION_GET_CONTENT);
                                        intentPick.addCategory(Intent.CATEGORY_OPENABLE);
                                        intentPick.setType("image/*");
                                        PackageManager packageManager = ChangeNotebookActivity.this.getPackageManager();
                                        ResolveInfo res = packageManager.resolveActivity(intentPick, PackageManager.MATCH_DEFAULT_ONLY);
                                        // Without an image picker a message dialog appears that
                                        // closes only through OK.
                                        if (res != null) {
                                            try {
                                                startActivityForResult(Intent.createChooser(intentPick, getString(R.string.general_import_image_select)), 1);
                                            } catch (ActivityNotFoundException anfe) {
                                                Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
                                            } catch (Exception | Error e) {
                                                Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
                                            }
                                        } else {
                                            Communication.Builder builder = new Communication.Builder(ChangeNotebookActivity.this);
                                            builder.setMessage(R.string.general_image_selection_noapp_message)
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            communicationShown = null;
                                                        }
                                                    });
                                            Communication alertDialog = builder.create();
                                            alertDialog.setTitle(R.string.general_image_selection_noapp_title);
                                            alertDialog.setIcon(R.drawable.ic_dialog_error_active);
                                            communicationShown = alertDialog;
                                            alertDialog.show();
                                        }
                                    }
                                } else {
                                    // keep the current image and only update how it is displayed
                                    coverView.displayImageAndDoNotDisplayLabel(
                                            (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) ||
                                                    (coverStyle == Notebook.CoverStyle.ImageWithoutLabel));
                                    coverView.displayImageAndDisplaySkeuomorphic(
                                            (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) ||
                                                    (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {

                        // Cancel keeps the current cover settings.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            communicationShown = null;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            communicationShown = null;
                        }
                    });
            Communication communication = builder.create();
            communication.setTitle(R.string.general_notebook_cover);
            try {
                // Layout variant by dialog size.
                LayoutInflater li = (LayoutInflater) getSystemService(
                        Activity.LAYOUT_INFLATER_SERVICE);
                View view;
                switch (dialogSize) {
                    case 1:
                        view = li.inflate(R.layout.notebookcover_small1layout, null);
                        break;
                    case 2:
                        view = li.inflate(R.layout.notebookcover_small2layout, null);
                        break;
                    default:
                        view = li.inflate(R.layout.notebookcover_layout, null);
                        break;
                }
                communication.setView(view);

                // Keeps the controls consistent: the hide-label box follows the first-page button,
                // the image options follow the image button, and the three sources follow replace.
                // Unchecking image resets its boxes and selects the template source. Events from
                // disabled buttons are ignored.
                CompoundButton.OnCheckedChangeListener checkChangeListener =
                        new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton v, boolean checked) {
                                // Disabled buttons are ignored, so programmatic changes to them do
                                // not cascade.
                                if (!v.isEnabled())
                                    return;
                                switch (v.getId()) {
                                    case R.id.notebookcover_display_first_page:
                                        if (v.isChecked())
                                            displayFirstPageHideLabel.setEnabled(true);
                                        else {
                                            displayFirstPageHideLabel.setEnabled(false);
                                            displayFirstPageHideLabel.setChecked(false);
                                        }
                                        break;
                                    case R.id.notebookcover_image:
                                        if (v.isChecked()) {
                                            imageHideLabel.setEnabled(true);
                                            imageShowSkeuomorphic.setEnabled(true);
                                            replaceImage.setEnabled(true);
                                            useTemplateImage.setEnabled(true);
                                            pasteImage.setEnabled(true);
                                            importImage.setEnabled(true);
                                        } else {
                                            imageHideLabel.setEnabled(false);
                                            imageShowSkeuomorphic.setEnabled(false);
                                            replaceImage.setEnabled(false);
                                            useTemplateImage.setEnabled(false);
                                            pasteImage.setEnabled(false);
                                            importImage.setEnabled(false);
                                            imageHideLabel.setChecked(false);
                                            imageShowSkeuomorphic.setChecked(false);
                                            replaceImage.setChecked(false);
                                            useTemplateImage.setChecked(true);
                                        }
                                        break;
                                    case R.id.notebookcover_replace_image:
                                        if (v.isChecked()) {
                                            useTemplateImage.setEnabled(true);
                                            pasteImage.setEnabled(true);
                                            importImage.setEnabled(true);
                                        } else {
                                            useTemplateImage.setEnabled(false);
                                            pasteImage.setEnabled(false);
                                            importImage.setEnabled(false);
                                        }
                                        break;
                                }
                            }
                        };
                // Views are looked up in the inflated layout, not in the activity.
                unicolorOrDisplayFirstPage =
                        (RadioButton) view.findViewById(R.id.notebookcover_unicolor_display_first_page);
                unicolor =
                        (RadioButton) view.findViewById(R.id.notebookcover_unicolor);
                displayFirstPage =
                        (RadioButton) view.findViewById(R.id.notebookcover_display_first_page);
                displayFirstPageHideLabel =
                        (CheckBox) view.findViewById(R.id.notebookcover_display_first_page_hide_label);
                image =
                        (RadioButton) view.findViewById(R.id.notebookcover_image);
                imageHideLabel =
                        (CheckBox) view.findViewById(R.id.notebookcover_image_hide_label);
                imageShowSkeuomorphic =
                        (CheckBox) view.findViewById(R.id.notebookcover_image_show_skeuomorphic);
                replaceImage =
                        (CheckBox) view.findViewById(R.id.notebookcover_replace_image);
                selectImage =
                        (TextView) view.findViewById(R.id.notebookcover_select_image);
                useTemplateImage =
                        (RadioButton) view.findViewById(R.id.notebookcover_use_template_image);
                pasteImage =
                        (RadioButton) view.findViewById(R.id.notebookcover_paste_image);
                importImage =
                        (RadioButton) view.findViewById(R.id.notebookcover_import_image);
                // Initial state from the current style, set before the listeners are attached so
                // these checks do not run them. Image styles hide the select-image label, the
                // other styles hide the replace checkbox.
                switch (coverStyle) {
                    case Default:
                        unicolorOrDisplayFirstPage.setChecked(true);
                        imageHideLabel.setEnabled(false);
                        imageShowSkeuomorphic.setEnabled(false);
                        displayFirstPageHideLabel.setEnabled(false);
                        replaceImage.setVisibility(View.GONE);
                        break;
                    case Unicolor:
                        unicolor.setChecked(true);
                        imageHideLabel.setEnabled(false);
                        imageShowSkeuomorphic.setEnabled(false);
                        displayFirstPageHideLabel.setEnabled(false);
                        replaceImage.setVisibility(View.GONE);
                        break;
                    case DisplayFirstPage:
                        displayFirstPage.setChecked(true);
                        imageHideLabel.setEnabled(false);
                        imageShowSkeuomorphic.setEnabled(false);
                        replaceImage.setVisibility(View.GONE);
                        break;
                    case DisplayFirstPageWithoutLabel:
                        displayFirstPage.setChecked(true);
                        displayFirstPageHideLabel.setChecked(true);
                        imageHideLabel.setEnabled(false);
                        imageShowSkeuomorphic.setEnabled(false);
                        replaceImage.setVisibility(View.GONE);
                        break;
                    case ImageWithSkeuomorphic:
                        image.setChecked(true);
                        imageShowSkeuomorphic.setChecked(true);
                        displayFirstPageHideLabel.setEnabled(false);
                        selectImage.setVisibility(View.GONE);
                        break;
                    case ImageWithSkeuomorphicWithoutLabel:
                        image.setChecked(true);
                        imageHideLabel.setChecked(true);
                        imageShowSkeuomorphic.setChecked(true);
                        displayFirstPageHideLabel.setEnabled(false);
                        selectImage.setVisibility(View.GONE);
                        break;
                    case Image:
                        image.setChecked(true);
                        displayFirstPageHideLabel.setEnabled(false);
                        selectImage.setVisibility(View.GONE);
                        break;
                    case ImageWithoutLabel:
                        image.setChecked(true);
                        imageHideLabel.setChecked(true);
                        displayFirstPageHideLabel.setEnabled(false);
                        selectImage.setVisibility(View.GONE);
                        break;
                }
                // The sources start disabled; checking image or replace enables them through the
                // listener.
                useTemplateImage.setEnabled(false);
                pasteImage.setEnabled(false);
                importImage.setEnabled(false);
                // Listeners are attached only now, after the initial state.
                displayFirstPage.setOnCheckedChangeListener(checkChangeListener);
                image.setOnCheckedChangeListener(checkChangeListener);
                replaceImage.setOnCheckedChangeListener(checkChangeListener);
                communicationShown = communication;
                communication.show();
            } catch (InflateException ie) {
                try {
                    Snack.makeText(ChangeNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ignored) {
                }
            } catch (Exception | Error e) {
                try {
                    Snack.makeText(ChangeNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ignored) {
                }
            }
        }
    }

  /**
   * Handles the home button and the general menu items. nameView is null when setup failed, and
   * then nothing is handled.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if(nameView==null)
      return false;
    switch(item.getItemId())
    {
      case android.R.id.home:
        // Home opens the app popup menu only when that preference is on; otherwise it only shows a
        // snack.
        if(LectureNotesPrefs.getUseAppPopupMenu(this))
        {
          View v=findViewById(android.R.id.home);
          try
          {
            if(v==null)
            {
              // no home view, so anchor the popup menu at the stored screen offset
              int height=getActionBar().getHeight();
              int screenOffsetX=getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).getInt("NotebookContent:screenOffsetX",-1);
              int screenOffsetY=getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).getInt("NotebookContent:screenOffsetY",-1);
              v=new View(this);
              // The anchor view is laid out from 0,0 to the stored x offset plus one, or 1 pixel
              // wide when none is stored, and down to the stored y offset or the action bar
              // height.
              v.layout(0,0,screenOffsetX==-1?1:(screenOffsetX+1),screenOffsetY!=-1?screenOffsetY:height);
            }
            final PopupMenu menu=new PopupMenu(this,v);
            Menu m=menu.getMenu();
            // The popup uses the app menu; its folder items are labelled and hidden below.
            menu.getMenuInflater().inflate(R.menu.general_apppopupmenu,m);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
              @Override
              public boolean onMenuItemClick(MenuItem item)
              {
                // Any item choice closes the popup, so it is no longer tracked.
                popupMenuShown=null;

                if(nameView==null)
                  return false;

                Intent intent;

                switch(item.getItemId())
                {
                  // Back asks first when changes is set, otherwise leaves as cancel does.
                  case R.id.general_apppopup_back:
                    if(changes)
                      discardChangesDialog();
                    else
                    {
                      getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed",oldPath.isEmpty()?oldName:(oldPath+File.separator+oldName)).commit();
                      setResult(RESULT_CANCELED);
                      finish();
                    }
                    break;

                  // The stored folder is cleared so the board opens at top level; CLEAR_TOP
                  // returns to a board activity already in the task.
                  case R.id.general_apppopup_notebooksboard:
                    getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit().putString("NotebooksBoard:folder","").commit();
                    intent=new Intent(ChangeNotebookActivity.this,NotebooksBoardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try
                    {
                      startActivity(intent);
                    }
                    catch(Exception e)
                    {
                      Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                    }
                    catch(Error e)
                    {
                      Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                    }
                    break;

                  // Moves the stored folder up one level for folder1 or two levels for folder2
                  // before opening the board. Example: A/B/C becomes A/B or A; a folder without a
                  // separator becomes the empty top level.
                  case R.id.general_apppopup_folder1:
                  case R.id.general_apppopup_folder2:
                    String path=getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).getString("NotebooksBoard:folder","");
                    int i=path.lastIndexOf(File.separator);
                    String parentFolder=i==-1?"":path.substring(0,i);
                    if(item.getItemId()==R.id.general_apppopup_folder1)
                      getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit().putString("NotebooksBoard:folder",parentFolder).commit();
                    else
                    {
                      i=parentFolder.lastIndexOf(File.separator);
                      parentFolder=i==-1?"":parentFolder.substring(0,i);
                      getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit().putString("NotebooksBoard:folder",parentFolder).commit();
                    }
                    intent=new Intent(ChangeNotebookActivity.this,NotebooksBoardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try
                    {
                      startActivity(intent);
                    }
                    catch(Exception e)
                    {
                      Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                    }
                    catch(Error e)
                    {
                      Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                    }
                    break;

                  // Opens the board at the stored folder as it is.
                  case R.id.general_apppopup_folder:
                    intent=new Intent(ChangeNotebookActivity.this,NotebooksBoardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try
                    {
                      startActivity(intent);
                    }
                    catch(Exception e)
                    {
                      Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                    }
                    catch(Error e)
                    {
                      Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                    }
                    break;
                }
                return true;
              }

            });

            // Labels show the last path component per level: for A/B/C the items read C, B and A.
            // Names longer than 34 characters are cut to 32 plus an ellipsis. Levels that do not
            // exist are hidden and disabled.
            String path=getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).getString("NotebooksBoard:folder","");
            if(!path.isEmpty())
            {
              int i=path.lastIndexOf(File.separator);
              String folder0=i==-1?path:path.substring(i+1);
              String toUseLabel=folder0.length()>34?(folder0.substring(0,32)+"\u2026"):folder0;
              m.findItem(R.id.general_apppopup_folder).setTitle(getString(R.string.general_apppopup_folder_label,toUseLabel));
              if(i!=-1)
              {
                String folder1=path.substring(0,i);
                i=folder1.lastIndexOf(File.separator);
                String folder1Name=i==-1?folder1:folder1.substring(i+1);
                toUseLabel=folder1Name.length()>34?(folder1Name.substring(0,32)+"\u2026"):folder1Name;
                m.findItem(R.id.general_apppopup_folder1).setTitle(getString(R.string.general_apppopup_folder_label,toUseLabel));
                if(i!=-1)
                {
                  String folder2=folder1.substring(0,i);
                  i=folder2.lastIndexOf(File.separator);
                  folder2=i==-1?folder2:folder2.substring(i+1);
                  toUseLabel=folder2.length()>34?(folder2.substring(0,32)+"\u2026"):folder2;
                  m.findItem(R.id.general_apppopup_folder2).setTitle(getString(R.string.general_apppopup_folder_label,toUseLabel));
                }
                else
                  m.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
              }
              else
              {
                m.findItem(R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
                m.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
              }
            }
            else
            {
              m.findItem(R.id.general_apppopup_folder).setVisible(false).setEnabled(false);
              m.findItem(R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
              m.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
            }

            // Tracked only on API 14 and newer, where the dismiss listener clears it; a popup
            // still open is dismissed first.
            if(Build.VERSION.SDK_INT>=14)
            {
              if(popupMenuShown!=null)
              {
                try { popupMenuShown.dismiss(); } catch(Exception e) {} catch(Error e) {}
                popupMenuShown=null;
              }
              menu.setOnDismissListener(new PopupMenu.OnDismissListener()
              {
                @Override
                public void onDismiss(PopupMenu popupMenu)
                {
                  popupMenuShown=null;
                }
              });
              popupMenuShown=menu;
            }
            
            // Any failure while building or showing the popup is ignored.
            menu.show();
          }
          catch(Exception e) {}
          catch(Error e) {}
        }
        else
          Snack.makeText(this,R.string.general_no_function_assigned_toast).show();
        break;

      case R.id.general_help:
        // Help opens at the notebooks board topic.
        getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit().putString("HelpActivity:location","notebooks_board").commit();
        try
        {
          startActivity(new Intent(this,HelpActivity.class));
        }
        catch(Exception e)
        {
          Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
        }
        catch(Error e)
        {
          Snack.makeText(ChangeNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
        }
        break;

      case R.id.general_about:
        try
        {
          startActivity(new Intent(this,AboutActivity.class));
        }
        catch(Exception e)
        {
          Snack.makeText(this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
        }
        catch(Error e)
        {
          Snack.makeText(this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
        }
        break;

      case R.id.general_general_settings:
        // The settings search state is reset before opening the settings screen in the variant for
        // the current theme.
        getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString","").putInt("LectureNotesPrefs:searchSelectionStart",0).putInt("LectureNotesPrefs:searchSelectionEd",0).commit();
        try
        {
          startActivity(new Intent(this,useDarkTheme?LectureNotesPrefsDark.class:LectureNotesPrefs.class));
        }
        catch(Exception e)
        {
          Snack.makeText(this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
        }
        catch(Error e)
        {
          Snack.makeText(this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
        }
        break;

      default:
        return false;
    }
    return true;
  }

  /**
   * Menu creation.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflates the general menu, then replaces the action bar content with the custom layout
    // holding cancel and change, chosen by API level, and finally wires those items. Any failure
    // finishes the activity.
    super.onCreateOptionsMenu(menu);

    try
    {
      getMenuInflater().inflate(R.menu.general_menu,menu);
    }
    catch(InflateException e)
    {
      try { Snack.makeText(this,R.string.general_cannot_inflate_menu_toast,Snack.Type.Error).show(); } catch(Exception f) {} catch(Error f) {}
      setResult(RESULT_CANCELED);
      finish();
      return false;
    }
    catch(Exception e)
    {
      try { Snack.makeText(this,R.string.general_cannot_inflate_menu_toast,Snack.Type.Error).show(); } catch(Exception f) {} catch(Error f) {}
      setResult(RESULT_CANCELED);
      finish();
      return false;
    }
    catch(Error e)
    {
      try { Snack.makeText(this,R.string.general_cannot_inflate_menu_toast,Snack.Type.Error).show(); } catch(Exception f) {} catch(Error f) {}
      setResult(RESULT_CANCELED);
      finish();
      return false;
    }

    try
    {
      // API 19 and newer, 14 to 18, and older levels each get their own action bar layout.
      ActionBar actionBar=getActionBar();

      if(Build.VERSION.SDK_INT>=19)
        actionBar.setCustomView(R.layout.changenotebookmenu_layout);
      else
        if(Build.VERSION.SDK_INT>=14)
          actionBar.setCustomView(R.layout.changenotebookmenu_icsjblayout);
        else
          actionBar.setCustomView(R.layout.changenotebookmenu_hclayout);
      
      actionBar.setDisplayShowCustomEnabled(true);
    }
    catch(InflateException e)
    {
      try { Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show(); } catch(Exception f) {} catch(Error f) {}
      finish();
      return false;
    }
    catch(java.lang.Exception e)
    {
      try { Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show(); } catch(Exception f) {} catch(Error f) {}
      finish();
      return false;
    }
    catch(Error e)
    {
      try { Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show(); } catch(Exception f) {} catch(Error f) {}
      finish();
      return false;
    }

    // Wiring the items marks the menu as set, enabling the change item updates elsewhere.
    setUpMenu();
    return true;
  }

  /**
   * Back is consumed on key down and acted on in onKeyUp, so the action happens on release.
   */
  @Override
  public boolean onKeyDown(int keycode,KeyEvent event)
  {
    if(nameView==null)
      return false;
    if(keycode==KeyEvent.KEYCODE_BACK)
      return true;
    return false;
  }

  /**
   * Back with changes asks before discarding; otherwise the old full name is recorded as just
   * closed and the activity leaves with RESULT_CANCELED.
   */
  @Override
  public boolean onKeyUp(int keycode,KeyEvent event)
  {
    if(nameView==null)
      return false;
    if(keycode==KeyEvent.KEYCODE_BACK)
    {
      if(changes)
        discardChangesDialog();
      else
      {
        getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed",oldPath.isEmpty()?oldName:(oldPath+File.separator+oldName)).commit();
        setResult(RESULT_CANCELED);
        finish();
      }
      return true;
    }

    return false;
  }

    /**
     * Show text layer setup dialog.
     *
     */
    private class TextLayerDialog {
        /**
         * Working copy of the text layer settings; OK copies it into the activity fields, Cancel
         * drops it.
         */
        private Notebook.FontFamily fontFamily = Notebook.FontFamily.SansSerif;
        private Notebook.FontStyle fontStyle = Notebook.FontStyle.Normal;
        private float fontSize = 100f;
        private int fontColor = 0;
        private float leftMarginFraction = 0.005f;
        private float topMarginFraction = 0.005f;
        private float rightMarginFraction = 0.005f;
        private float bottomMarginFraction = 0.005f;
        /**
         * Dialog views looked up after inflating; the listeners update the working copy and the
         * preview through them.
         */
        private RadioButton sansSerif = null;
        private RadioButton serif = null;
        private RadioButton monospace = null;
        private RadioButton normal = null;
        private RadioButton italic = null;
        private RadioButton bold = null;
        private RadioButton boldItalic = null;
        private TextView colorText = null;
        private ColorPickerView colorPicker = null;
        private TextView alphaText = null;
        private SeekBar alpha = null;
        private TextPreview textPreview = null;
        private SeekBar size = null;
        private TextView sizeValue = null;
        private SeekBar leftMargin = null;
        private TextView leftMarginValue = null;
        private SeekBar rightMargin = null;
        private TextView rightMarginValue = null;
        private SeekBar topMargin = null;
        private TextView topMarginValue = null;
        private SeekBar bottomMargin = null;
        private TextView bottomMarginValue = null;

        /**
         * Copies the activity's text layer state, builds the dialog with its listeners and shows
         * it. An inflate or setup failure only shows a snack.
         */
        public TextLayerDialog() {
            Throwable failure = null;

            // Start from the activity's current text layer setup
            fontFamily = textLayerFontFamily;
            fontStyle = textLayerFontStyle;
            fontSize = textLayerFontSize;
            fontColor = textLayerFontColor;
            leftMarginFraction = textLayerLeftMargin;
            rightMarginFraction = textLayerRightMargin;
            // A margin pair that leaves less than half a percent of the page is reset to 0.005
            // each. Example: left 0.6 and right 0.4 add up to 1.0 and become 0.005 and 0.005.
            if (leftMarginFraction + rightMarginFraction > 0.995f) {
                leftMarginFraction = 0.005f;
                rightMarginFraction = 0.005f;
            }
            topMarginFraction = textLayerTopMargin;
            bottomMarginFraction = textLayerBottomMargin;
            // The same reset for top and bottom.
            if (topMarginFraction + bottomMarginFraction > 0.995f) {
                topMarginFraction = 0.005f;
                bottomMarginFraction = 0.005f;
            }

            Communication.Builder dialogBuilder = new Communication.Builder(ChangeNotebookActivity.this);
            dialogBuilder.setCancelable(true).
                    setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                        // OK to change view
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            communicationShown = null;

                            // OK copies all eight values; the tolerances below lie just under one
                            // slider step, 1 for size and 0.005 for margins, so any step away from
                            // the snapshot raises changes.
                            textLayerFontFamily = fontFamily;
                            textLayerFontStyle = fontStyle;
                            textLayerFontSize = fontSize;
                            textLayerFontColor = fontColor;
                            textLayerLeftMargin = leftMarginFraction;
                            textLayerTopMargin = topMarginFraction;
                            textLayerRightMargin = rightMarginFraction;
                            textLayerBottomMargin = bottomMarginFraction;

                            // Flag a change if anything differs from the old setup
                            changes |=
                                    textLayerFontFamily != oldTextLayerFontFamily ||
                                            textLayerFontStyle != oldTextLayerFontStyle ||
                                            Math.abs(textLayerFontSize - oldTextLayerFontSize) > 0.9f ||
                                            textLayerFontColor != oldTextLayerFontColor ||
                                            Math.abs(textLayerLeftMargin - oldTextLayerLeftMargin) > 0.0045f ||
                                            Math.abs(textLayerTopMargin - oldTextLayerTopMargin) > 0.0045f ||
                                            Math.abs(textLayerRightMargin - oldTextLayerRightMargin) > 0.0045f ||
                                            Math.abs(textLayerBottomMargin - oldTextLayerBottomMargin) > 0.0045f;
                        }
                    }).
                    setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                        // Just cancel to not change anything
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel keeps the activity's settings as they were.
                            communicationShown = null;
                        }
                    }).
                    setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Just cancel to not change anything
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            communicationShown = null;
                        }
                    });
            Communication dialog = dialogBuilder.create();
            dialog.setTitle(R.string.general_text_layer_setup);

            try {
                LayoutInflater dialogInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogView;
                // Layout variant by dialog size.
                switch (dialogSize) {
                    case 1:
                        dialogView = dialogInflater.inflate(R.layout.textlayerprime_small1layout, null);
                        break;
                    case 2:
                        dialogView = dialogInflater.inflate(R.layout.textlayerprime_small2layout, null);
                        break;
                    default:
                        dialogView = dialogInflater.inflate(R.layout.textlayerprime_layout, null);
                }
                dialog.setView(dialogView);

                // Font family and style buttons; only checking a button applies its value, the
                // unchecking event of the other button does nothing.
                CompoundButton.OnCheckedChangeListener onDecorationChange = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

                        if (!button.isEnabled())
                            return;

                        switch (button.getId()) {
                            case R.id.textlayerprime_sans_serif:
                                if (isChecked) {
                                    fontFamily = Notebook.FontFamily.SansSerif;
                                    textPreview.setFontFamily(fontFamily);
                                }
                                break;
                            case R.id.textlayerprime_serif:
                                if (isChecked) {
                                    fontFamily = Notebook.FontFamily.Serif;
                                    textPreview.setFontFamily(fontFamily);
                                }
                                break;
                            case R.id.textlayerprime_monospace:
                                if (isChecked) {
                                    fontFamily = Notebook.FontFamily.Monospace;
                                    textPreview.setFontFamily(fontFamily);
                                }
                                break;
                            case R.id.textlayerprime_normal:
                                if (isChecked) {
                                    fontStyle = Notebook.FontStyle.Normal;
                                    textPreview.setFontStyle(fontStyle);
                                }
                                break;
                            case R.id.textlayerprime_italic:
                                if (isChecked) {
                                    fontStyle = Notebook.FontStyle.Italic;
                                    textPreview.setFontStyle(fontStyle);
                                }
                                break;
                            case R.id.textlayerprime_bold:
                                if (isChecked) {
                                    fontStyle = Notebook.FontStyle.Bold;
                                    textPreview.setFontStyle(fontStyle);
                                }
                                break;
                            case R.id.textlayerprime_bold_italic:
                                if (isChecked) {
                                    fontStyle = Notebook.FontStyle.BoldItalic;
                                    textPreview.setFontStyle(fontStyle);
                                }
                                break;
                        }
                    }
                };
                // RGB picks keep the current alpha of the font color.
                ColorPickerView.OnInstantlyColorChangedListener onColorChange = new ColorPickerView.OnInstantlyColorChangedListener() {
                    @Override
                    public void colorChanged(int RGB) {
                        // Retain last alpha setup but add RGB information
                        fontColor = ColorTools.setRGB(fontColor, RGB);
                        if (selectColorsRGB)
                            colorText.setText(getString(R.string.general_default_color_value, ColorTools.getRGBString(fontColor)));
                        // The preview shows the new color at once.
                        textPreview.setFontColor(fontColor);
                    }
                };
                // Alpha picks keep the RGB part; the caption shows the opacity in percent, alpha /
                // 255 * 100.
                SeekBar.OnSeekBarChangeListener onAlphaChange = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Retain last RGB setup but add alpha information
                        fontColor = ColorTools.setAlpha(fontColor, progress);
                        if (selectColorsRGB)
                            alphaText.setText(getString(R.string.general_default_opacity_value, 100f * (float) ColorTools.getAlpha(fontColor) / 255f));
                        textPreview.setFontColor(fontColor);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };
                SeekBar.OnSeekBarChangeListener onSizeChange = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar sizeSlider, int progress, boolean fromUser) {
                        // Size slider 0 to 275 maps to 25 to 300 percent; progress 75 gives 100%.
                        fontSize = progress + 25f;
                        sizeValue.setText(String.format(locale, "%.0f%%", fontSize));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };
                SeekBar.OnSeekBarChangeListener onLeftMarginChange = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar margin, int progress, boolean fromUser) {
                        // Margins run from 0 to 0.995 in 0.005 steps, progress 0 to 199. When left
                        // and right together would exceed 0.995, the right margin is reduced to
                        // fit and its slider set to the truncated step count, whose listener then
                        // recomputes the right margin from that step. Example: right 0.3 with left
                        // moved to 0.75 becomes 0.245.
                        leftMarginFraction = progress * 0.005f;
                        // Make sure size is positive if all margins are considered
                        if (leftMarginFraction + rightMarginFraction > 0.995f) {
                            rightMarginFraction = 0.995f - leftMarginFraction;
                            rightMargin.setProgress((int) (rightMarginFraction / 0.005f));
                        }
                        leftMarginValue.setText(String.format(locale, "%.1f%%", 100 * leftMarginFraction));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };
                SeekBar.OnSeekBarChangeListener onRightMarginChange = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar margin, int progress, boolean fromUser) {
                        // Mirror of the left margin handler: the left margin gives way.
                        rightMarginFraction = progress * 0.005f;
                        // Make sure size is positive if all margins are considered
                        if (leftMarginFraction + rightMarginFraction > 0.995f) {
                            leftMarginFraction = 0.995f - rightMarginFraction;
                            leftMargin.setProgress((int) (leftMarginFraction / 0.005f));
                        }
                        rightMarginValue.setText(String.format(locale, "%.1f%%", 100 * rightMarginFraction));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };
                SeekBar.OnSeekBarChangeListener onTopMarginChange = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar margin, int progress, boolean fromUser) {
                        // Same rule for the vertical pair: the bottom margin gives way.
                        topMarginFraction = progress * 0.005f;
                        // Make sure size is positive if all margins are considered
                        if (topMarginFraction + bottomMarginFraction > 0.995f) {
                            bottomMarginFraction = 0.995f - topMarginFraction;
                            bottomMargin.setProgress((int) (bottomMarginFraction / 0.005f));
                        }
                        topMarginValue.setText(String.format(locale, "%.1f%%", 100 * topMarginFraction));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };
                SeekBar.OnSeekBarChangeListener onBottomMarginChange = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar margin, int progress, boolean fromUser) {
                        // Mirror for the bottom slider: the top margin gives way.
                        bottomMarginFraction = progress * 0.005f;
                        // Make sure size is positive if all margins are considered
                        if (topMarginFraction + bottomMarginFraction > 0.995f) {
                            topMarginFraction = 0.995f - bottomMarginFraction;
                            topMargin.setProgress((int) (topMarginFraction / 0.005f));
                        }
                        bottomMarginValue.setText(String.format(locale, "%.1f%%", 100 * bottomMarginFraction));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };

                sansSerif = dialogView.findViewById(R.id.textlayerprime_sans_serif);
                sansSerif.setOnCheckedChangeListener(onDecorationChange);
                serif = dialogView.findViewById(R.id.textlayerprime_serif);
                serif.setOnCheckedChangeListener(onDecorationChange);
                monospace = dialogView.findViewById(R.id.textlayerprime_monospace);
                monospace.setOnCheckedChangeListener(onDecorationChange);
                normal = dialogView.findViewById(R.id.textlayerprime_normal);
                normal.setOnCheckedChangeListener(onDecorationChange);
                italic = dialogView.findViewById(R.id.textlayerprime_italic);
                italic.setOnCheckedChangeListener(onDecorationChange);
                bold = dialogView.findViewById(R.id.textlayerprime_bold);
                bold.setOnCheckedChangeListener(onDecorationChange);
                boldItalic = dialogView.findViewById(R.id.textlayerprime_bold_italic);
                boldItalic.setOnCheckedChangeListener(onDecorationChange);

                colorText = dialogView.findViewById(R.id.textlayerprime_color_text);
                // In RGB mode the caption shows the color value, ellipsized at the start.
                if (selectColorsRGB) {
                    colorText.setText(getString(R.string.general_default_color_value, ColorTools.getRGBString(fontColor)));
                    colorText.setEllipsize(TextUtils.TruncateAt.START);
                }
                colorPicker = dialogView.findViewById(R.id.textlayerprime_color_picker);
                // The picker is linked to its three component pickers and starts from the working
                // color.
                colorPicker.setComponentPickers(dialogView.findViewById(R.id.textlayerprime_color_picker_red), dialogView.findViewById(R.id.textlayerprime_color_picker_green), dialogView.findViewById(R.id.textlayerprime_color_picker_blue));
                colorPicker.setColor(fontColor);
                colorPicker.setOnInstantlyColorChangedListener(onColorChange);
                LinearLayout rgb = dialogView.findViewById(R.id.textlayerprime_color_picker_rgb);
                // RGB mode shows the component rows instead of the picker.
                if (selectColorsRGB) {
                    colorPicker.setVisibility(View.GONE);
                    rgb.setVisibility(View.VISIBLE);
                } else {
                    colorPicker.setVisibility(View.VISIBLE);
                    rgb.setVisibility(View.GONE);
                }

                // The preview starts with the working font.
                textPreview = dialogView.findViewById(R.id.textlayerprime_preview);
                textPreview.setFontFamily(fontFamily);
                textPreview.setFontStyle(fontStyle);
                textPreview.setFontColor(fontColor);

                alphaText = dialogView.findViewById(R.id.textlayerprime_alpha_text);
                if (selectColorsRGB) {
                    alphaText.setText(getString(R.string.general_default_opacity_value, 100f * (float) ColorTools.getAlpha(fontColor) / 255f));
                    alphaText.setEllipsize(TextUtils.TruncateAt.START);
                }
                alpha = dialogView.findViewById(R.id.textlayerprime_alpha);
                // The alpha slider covers the full 0 to 255 range of the color's alpha.
                alpha.setMax(255);
                alpha.setProgress(ColorTools.getAlpha(fontColor));
                alpha.setOnSeekBarChangeListener(onAlphaChange);

                sizeValue = dialogView.findViewById(R.id.textlayerprime_size_value);
                sizeValue.setText(String.format(locale, "%.0f%%", fontSize));
                leftMarginValue = dialogView.findViewById(R.id.textlayerprime_left_value);
                leftMarginValue.setText(String.format(locale, "%.1f%%", 100 * leftMarginFraction));
                rightMarginValue = dialogView.findViewById(R.id.textlayerprime_right_value);
                rightMarginValue.setText(String.format(locale, "%.1f%%", 100 * rightMarginFraction));
                topMarginValue = dialogView.findViewById(R.id.textlayerprime_top_value);
                topMarginValue.setText(String.format(locale, "%.1f%%", 100 * topMarginFraction));
                bottomMarginValue = dialogView.findViewById(R.id.textlayerprime_bottom_value);
                bottomMarginValue.setText(String.format(locale, "%.1f%%", 100 * bottomMarginFraction));

                size = dialogView.findViewById(R.id.textlayerprime_size);
                size.setMax(275);
                // Casting truncates, so a stored size of 99.6 starts the slider at 74, which reads
                // back as 99.
                size.setProgress((int) (fontSize - 25f));
                size.setOnSeekBarChangeListener(onSizeChange);
                leftMargin = dialogView.findViewById(R.id.textlayerprime_left);
                leftMargin.setMax(199);
                // Stored margins are turned back into slider steps by truncation.
                leftMargin.setProgress((int) (leftMarginFraction / 0.005f));
                leftMargin.setOnSeekBarChangeListener(onLeftMarginChange);
                rightMargin = dialogView.findViewById(R.id.textlayerprime_right);
                rightMargin.setMax(199);
                rightMargin.setProgress((int) (rightMarginFraction / 0.005f));
                rightMargin.setOnSeekBarChangeListener(onRightMarginChange);
                topMargin = dialogView.findViewById(R.id.textlayerprime_top);
                topMargin.setMax(199);
                topMargin.setProgress((int) (topMarginFraction / 0.005f));
                topMargin.setOnSeekBarChangeListener(onTopMarginChange);
                bottomMargin = dialogView.findViewById(R.id.textlayerprime_bottom);
                bottomMargin.setMax(199);
                bottomMargin.setProgress((int) (bottomMarginFraction / 0.005f));
                bottomMargin.setOnSeekBarChangeListener(onBottomMarginChange);

                // Checking the stored buttons after the listeners are attached runs them when the
                // button was not already checked, and they update the preview.
                switch (fontFamily) {
                    case SansSerif:
                        sansSerif.setChecked(true);
                        break;
                    case Serif:
                        serif.setChecked(true);
                        break;
                    case Monospace:
                        monospace.setChecked(true);
                        break;
                    default:
                        break;
                }
                switch (fontStyle) {
                    case Normal:
                        normal.setChecked(true);
                        break;
                    case Italic:
                        italic.setChecked(true);
                        break;
                    case Bold:
                        bold.setChecked(true);
                        break;
                    case BoldItalic:
                        boldItalic.setChecked(true);
                        break;
                    default:
                        break;
                }

                // The dialog becomes the tracked dialog only after it was built without failure.
                communicationShown = dialog;
                dialog.show();
            } catch (InflateException exception) {
                try {
                    Snack.makeText(ChangeNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error e) {
                    failure = e;
                }
            } catch (Exception | Error error) {
                try {
                    Snack.makeText(ChangeNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error e) {
                    failure = e;
                }
            }
        }
    }

    /**
     * Help dialog with five ruling presets. For each it computes the pattern scale at which the
     * lines would be the stated distance apart when the notebook is exported to the best fitting
     * PDF page, then applies the chosen preset.
     */
    private class PaperPatternHelpDialog {
        private final float[] distance = { 5f, 10f, 6.35f, 7.1f, 8.7f };
        /**
         * Scale per entry of distance, filled in by the constructor.
         */
        private final float[] paperScale = { 0f, 0f, 0f, 0f, 0f };
        /**
         * Paper size as it was when the dialog opened.
         */
        private final int paperWidth = width;
        private final int paperHeight = height;
        /**
         * Printed width and height of the notebook in PostScript points.
         */
        private final float scalingX;
        private final float scalingY;

        public PaperPatternHelpDialog() {
            // distance[] is more or less the distance of the horizontal lines in this order:
            //   Checkered 5 mm,
            //   Checkered 10 mm,
            //   Lined     6.35 mm,
            //   Lined     7.1 mm,
            //   Lined     8.7 mm.
            // This allows to calculate the paper scale (function of the seekbar) needed to paint the
            // patterns with a metrical distance of the horizontal lines that match the real table sheet.

            // Beginning of using the distances above
            int usepaperFormatsPDF[];
            // The candidate PDF formats follow the export paper format preference; any value not
            // listed uses the automatic list.
            switch (LectureNotesPrefs.getExportPDFPaperFormat(ChangeNotebookActivity.this)) {
            default:
                usepaperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFAutomatic;
                break;
            case A3:
                usepaperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFA3;
                break;
            case A4:
                usepaperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFA4;
                break;
            case USLetter:
                usepaperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFUSLetter;
                break;
            case USLedger:
                usepaperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFUSLedger;
                break;
            }

            // Get margins
            float marginHorizontalPDF = LectureNotesPrefs.getExportPDFLeftMargin(ChangeNotebookActivity.this)
                    + LectureNotesPrefs.getExportPDFRightMargin(ChangeNotebookActivity.this);
            // Sums of the opposite export margins, subtracted from the page size.
            float marginVerticalPDF = LectureNotesPrefs.getExportPDFTopMargin(ChangeNotebookActivity.this)
                    + LectureNotesPrefs.getExportPDFBottomMargin(ChangeNotebookActivity.this);

            // Set best fitting paper format taking into account the margins
            float notebookRatio = (float) paperWidth / (float) paperHeight;
            // Picks the format whose printable aspect ratio, page minus margins, is closest to the
            // notebook's by squared difference; on a tie the earlier format wins.
            int index = 0;
            int usePaper = usepaperFormatsPDF[index];
            float error = notebookRatio -
                    (NotebookExportPDFActivity.paperWidthPDF[usePaper] - marginHorizontalPDF)
                            / (NotebookExportPDFActivity.paperHeightPDF[usePaper] - marginVerticalPDF);
            float errorMin = error * error;
            for (index = 1; index < usepaperFormatsPDF.length; index++) {
                int candidatePaper = usepaperFormatsPDF[index];
                error = notebookRatio -
                        (NotebookExportPDFActivity.paperWidthPDF[candidatePaper] - marginHorizontalPDF)
                                / (NotebookExportPDFActivity.paperHeightPDF[candidatePaper] - marginVerticalPDF);
                error *= error;
                if (error < errorMin) {
                    usePaper = candidatePaper;
                    errorMin = error;
                }
            }

            // Get and set scaling in PDF in PostScript points units (1 pt = 1/72 inches) and allow space for margins
            scalingX = Math.min(NotebookExportPDFActivity.paperWidthPDF[usePaper] - marginHorizontalPDF,
                    (NotebookExportPDFActivity.paperHeightPDF[usePaper] - marginVerticalPDF) * notebookRatio);
            // scalingX is the printed width in points, limited by the printable width or by the
            // printable height times the ratio, and scalingY the matching height. Below,
            // scaleHeight = paperHeight * distance / printed height in mm is the line spacing in
            // pixels, and the scale solves spacing = width / 150 + scale * width / 25. Example:
            // height 1811 printed 270 mm tall with 5 mm lines gives 33.5 pixels; with width 1280
            // the scale is (33.5 - 8.5) / 51.2, about 0.49.
            scalingY = scalingX / notebookRatio; // Scaling to keep aspect ratio

            // Calculate scale from the distance between horizontal ruler lines in metrical distance
            for (index = 0; index < distance.length; index++) {
                // Convert distance from points (1 pt=1/72 inch) to mm for scaling
                float scaleHeight = paperHeight / (scalingY / 72.0f * 25.4f / (distance[index]));
                // For painting calculate as if the width of the paper would be fixed and the height of the paper would be determined
                paperScale[index] = (scaleHeight - (float) paperWidth / 150.0f)
                        / (paperWidth / 25.0f);
            }
            // End of using the distances above

            final int[] paperPatterns = { R.string.paperpatternhelp_message_5mm, R.string.paperpatternhelp_message_10mm,
                    R.string.paperpatternhelp_message_narrow_ruled, R.string.paperpatternhelp_message_medium_ruled,
                    R.string.paperpatternhelp_message_wide_ruled };

            // Each preset row gets a hanging indent of four paddings for wrapped lines and the
            // usual row padding.
            final int padding = (int) (screenDensityScale * 2.0f *
                    LectureNotes.dialogSizeFraction[dialogSize]);
            TextView[] viewItems = new TextView[paperPatterns.length];
            for (int i = 0; i < viewItems.length; i++) {
                viewItems[i] = new TextView(ChangeNotebookActivity.this);
                final SpannableString text = new SpannableString(getString(paperPatterns[i]));
                text.setSpan(new LeadingMarginSpan.Standard(0, padding * 4), 0, text.length(), 0);
                viewItems[i].setText(text);
                viewItems[i].setTextSize(LectureNotes.textSize[dialogSize]);
                viewItems[i].setPadding(2 * padding, padding, 2 * padding, padding);
            }

            // The intro names the PDF paper format that the scales were computed for.
            final TextView longTextView = new TextView(ChangeNotebookActivity.this);
            longTextView.setText(EditableTools.formatParagraphs(
                    getString(R.string.paperpatternhelp_message1,
                            getString(NotebookExportPDFActivity.paperNamePDF[usePaper]))));
            longTextView.setTextSize(LectureNotes.textSize[dialogSize]);
            longTextView.setTag("TAG_TEXTVIEW_LONG_TEXT");
            final ViewGroup.LayoutParams layoutParamsFillFill = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Intro and presets sit in one ScrollView, so they scroll together.
            final ListView viewList = new ExpandedListView(ChangeNotebookActivity.this);
            viewList.setLayoutParams(layoutParamsFillFill);
            viewList.setPadding(0, padding, 0, 0);
            viewList.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            viewList.setAdapter(new ViewAdapter(ChangeNotebookActivity.this, viewItems));

            final LinearLayout linearLayout = new LinearLayout(ChangeNotebookActivity.this);
            linearLayout.setLayoutParams(layoutParamsFillFill);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(longTextView);
            linearLayout.addView(viewList);
            final ScrollView scrollView = new ScrollView(ChangeNotebookActivity.this);
            scrollView.setLayoutParams(layoutParamsFillFill);
            scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            scrollView.addView(linearLayout);

            // Only a Cancel button; choosing a row is the way to apply a preset.
            Communication.Builder builder = new Communication.Builder(ChangeNotebookActivity.this);
            builder.setCancelable(true)
                    .setNegativeButton(R.string.general_cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    communicationShown = null;
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            communicationShown = null;
                        }
                    });
            final Communication communicationCode = builder.create();
            communicationCode.setTitle(R.string.paperpatternhelp_title);
            communicationCode.setView(scrollView);

            // A row tap closes the dialog and applies its preset at once.
            viewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    communicationCode.dismiss();
                    communicationShown = null;
                    // Entry 0 selects Checkered and every other entry Ruled, each with its
                    // computed scale. The slider is set first; its listener stores the scale and
                    // updates the preview. Example: scale 0.49 gives progress (int)(0.49 / 1.5 *
                    // 100 + 0.5) = 33.
                    int indexCorrected = Math.min(Math.max(index, 0), paperPatterns.length - 1);
                    if (0 == indexCorrected) {
                        paperPatternSize.setProgress((int) (paperScale[0] / 1.5f * 100 + 0.5f));
                        pattern = Notebook.PaperPattern.Checkered;
                        paperCheckeredButton.setChecked(true);
                        paperView.setPattern(pattern);
                        paperPatternSize.setEnabled(true);
                        paperPatternSizeText.setEnabled(true);
                        patternColorPicker.setEnabled(true);
                        patternColorPickerText.setEnabled(true);
                        patternColorPickerTextRed.setEnabled(true);
                        patternColorPickerTextGreen.setEnabled(true);
                        patternColorPickerTextBlue.setEnabled(true);
                        paperGroupPlainRuled.clearCheck();
                        paperGroupCustom.clearCheck();
                        // As with the pattern buttons, only a pattern different from the loaded
                        // one raises changes; the scale listener may have raised it already.
                        changes |= pattern != oldPattern;
                    } else {
                        // The ruled presets use the scale at their own index.
                        paperPatternSize.setProgress((int) (paperScale[indexCorrected] / 1.5f * 100 + 0.5f));
                        pattern = Notebook.PaperPattern.Ruled;
                        paperRuledButton.setChecked(true);
                        paperView.setPattern(pattern);
                        paperPatternSize.setEnabled(true);
                        paperPatternSizeText.setEnabled(true);
                        patternColorPicker.setEnabled(true);
                        patternColorPickerText.setEnabled(true);
                        patternColorPickerTextRed.setEnabled(true);
                        patternColorPickerTextGreen.setEnabled(true);
                        patternColorPickerTextBlue.setEnabled(true);
                        paperGroupCheckeredImage.clearCheck();
                        paperGroupCustom.clearCheck();
                        changes |= pattern != oldPattern;
                    }
                }
            });
            // Tracked so onPause can dismiss it and the validation check waits.
            communicationShown = communicationCode;
            communicationCode.show();
        }
    }
}
