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

  private String
    initialTitle = null;

  private boolean
    useDarkTheme = false;

  private int
    dialogSize = 0;

  private boolean
    useElaborateIcons = false;

  private Locale
    locale = Locale.ENGLISH;

  private boolean
    chromebookDevice = false;

  // show color values in RGB notation
  private boolean
    selectColorsRGB = false;

  /**
   * Request codes that tell apart the results of the paper image picker and the cover image
   * picker.
   */
  private static final int
    selectImageActivity = 0,
    selectCoverImageActivity = 1;

//  notebook data
// ...............

  private String
   oldPath = "",
   path = "";

  private String oldName = "Notebook", name = "Notebook";
  private long changeTimeStamp = 0;

  /**
   * Number of seek bar steps spanning zoomMin..zoomMax, giving 0.05 per step.
   */
  private final static int
    zoomSteps = 195;

  private final static float
    zoomMin = 0.25f,
    zoomMax = 10;

  private float
   oldZoom = 1;

  private Notebook.PaperPattern
   oldPattern = Notebook.defaultPattern;

  /**
   * Number of seek bar steps spanning 0..scaleMax, giving 0.015 per step.
   */
  private final static int
    scaleSteps = 100;

  private final static float
    scaleMax = 1.5f;

  private float
   oldScale = 0.5f;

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

  private int
   oldPaperColor = 0,
   oldPatternColor = 0,
   oldCoverColor = 0;

  /**
   * Set once any setting differs from its old value. It is never cleared by the listeners shown.
   */
  private boolean
   changes = false;

  private boolean
    changesPrime = false;

//  widget elements
// .................

  private Advancement
   advancement = null;

  private float
    screenDensityScale = 1;

  private final Paint
    bitmapFilterDither = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

  private int
    width = 1280, height = 1811;

  private boolean
    zoomOn = false;

  private float
    zoom = 1;

  private Notebook.PaperPattern
    pattern = Notebook.defaultPattern;

  private float
    scale = 0.5f;

  private boolean
    textLayerSettings = false;

  private Notebook.FontFamily
    textLayerFontFamily = Notebook.FontFamily.SansSerif;

  private Notebook.FontStyle
    textLayerFontStyle = Notebook.FontStyle.Normal;

  private float
    textLayerFontSize = 100,
    textLayerLeftMargin = 0.005f,
    textLayerTopMargin = 0.005f,
    textLayerRightMargin = 0.005f,
    textLayerBottomMargin = 0.005f;

  private int
    textLayerFontColor = 0;

  private String
    imageBitmapUriString = "";

  private Bitmap
    imageBitmap = null;

  private String
    customPaperJavaScript = "";

  private int
    paperColor = 0,
    patternColor = 0,
    coverColor = 0;

  private Notebook.CoverStyle
    coverStyle = Notebook.CoverStyle.Default;

  private String
    coverImageBitmapUriString = "";

  private Bitmap
    coverImageBitmap = null;

  private NotebookCoverView
   coverView = null;

  private BitmapCoverWithNameView
   bitmapView = null;

  private PaperView
   paperView = null;

  private TextView
   pathChangeView = null,
   pathView = null;

  private EditText
    nameView = null;

  private TextView
   nameHelpView = null,
   nameTimeStampView = null,
   widthView = null,
   heightView = null;

  private CheckBox
    paperZoomOn = null;

  private SeekBar
    paperZoom = null;

  private TextView
    paperZoomValue = null,
    paperTypeHelpView = null;

  private SeekBar
    paperPatternSize = null;

  private TextView
    paperPatternSizeText = null;

  private RadioButton
    textLayerStandardSettingsButton = null,
    textLayerCustomSettingsButton = null;

  private ColorPickerView
    paperColorPicker = null;

  private TextView
   paperColorPickerText = null;

  private ColorPickerView
    patternColorPicker = null;

  private TextView
   patternColorPickerText = null,
   patternColorPickerTextRed = null,
   patternColorPickerTextGreen = null,
   patternColorPickerTextBlue = null;

  private ColorPickerView
    coverColorPicker = null;

  private TextView
   coverColorPickerText = null;

  private RadioGroup
    paperGroupPlainRuled = null,
    paperGroupCheckeredImage = null,
    paperGroupCustom = null;

  private RadioButton
    paperPlainButton = null,
    paperRuledButton = null,
    paperCheckeredButton = null,
    paperImageButton = null,
    paperCustomButton = null;

  private TextView
    cancelItem = null,
    changeItem = null;

  private boolean
   customMenuItemsSet = false;

  private Communication
   communicationShown = null;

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

      @Override
      public void afterTextChanged(Editable e)
      {

        // Spans from pasted or styled input are dropped before the text is read, so they do not
        // reach the name.
        EditableTools.removeSpans(e);

        // The name is stored with control characters removed and with ASCII and Unicode spaces
        // stripped from both ends. This is what the validity check, the preview and the change
        // comparison all see, not the raw text in the field.
        name = e.toString().
          replaceAll("[\0-\u001F\u007F]", ""). // remove control characters, e.g. \0, \a \b, \n
          replaceAll("^[ \u00A0\u2000-\u200A\u202F\u205F]*", ""). // remove spaces at the beginning
          replaceAll("[ \u00A0\u2000-\u200A\u202F\u205F]*$", ""); // remove spaces at the end

        // With elaborate icons the cover preview is bitmapView, which is not given the name here.
        if (!useElaborateIcons)
          coverView.setDefaultName(name); // update the preview

        // The name is rejected when it is empty, equals "." or "..", or contains the file
        // separator, since it must be usable as a single path component. It is also rejected when
        // it is unavailable, unless both path and name are unchanged from the notebook's current
        // ones. The width and height must each stay within 100 up to their Notebook maxima.
        boolean nameOrDimensionInvalid =
          ( name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) ||
            ( (path.equals(oldPath) && name.equals(oldName)) == false &&
               Notebook.isNameAvailableForNotebook(ChangeNotebookActivity.this, path, name) == false) ||
            width < 100 || width > Notebook.widthMax ||
            height < 100 || height > Notebook.heightMax );

        // The change item is touched only once the custom menu items exist. Before that,
        // changeItem may still be null.
        if (customMenuItemsSet)
        {

          changeItem.setEnabled(!nameOrDimensionInvalid);

          // The icon resource chosen depends on the platform level, the theme and validity, so the
          // disabled look follows the enabled state.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, (nameOrDimensionInvalid ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
          else
            changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, (nameOrDimensionInvalid ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);

        }

        // An invalid name or dimension sets changeTimeStamp to one second from now, on the uptime
        // clock. A valid one resets it to 0.
        changeTimeStamp = ( nameOrDimensionInvalid ? (SystemClock.uptimeMillis() + 1000L) : 0);

        // The flag is only ever OR-ed, so typing the old name back does not clear an earlier
        // change.
        changes |= name.equals(oldName) == false;

      }

    };

  private final SeekBar.OnSeekBarChangeListener
    paperZoomSeekBarListener = new SeekBar.OnSeekBarChangeListener()
    {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        // Maps seek bar progress 0..zoomSteps linearly onto zoomMin..zoomMax, so each step is (10
        // - 0.25) / 195 = 0.05. For example, progress 15 gives 0.25 + 15 * 0.05 = 1.0, shown as
        // "100%".
        zoom = zoomMin + (float) progress * (zoomMax - zoomMin) / (float) zoomSteps;
        paperZoomValue.setText(String.format(locale, "%.0f%%", zoom * 100));
        // A zoom only counts as a change when it differs from the stored value by more than about
        // 0.045, just under one seek bar step of 0.05. This way float rounding of the same step
        // does not mark the notebook as changed.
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
        // Maps progress 0..scaleSteps onto 0..scaleMax, so each step is 1.5 / 100 = 0.015. For
        // example, progress 33 gives a scale of 0.495, and progress 0 gives a scale of exactly 0.
        scale = scaleMax * (float) progress / (float) scaleSteps;
        paperView.setScale(scale);
        // The threshold of about 0.0135 sits just below one scale step of 0.015. Only a real step
        // away from the stored scale sets the changes flag.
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
        paperColor = colorUpdate;
        paperView.setPaperColor(paperColor);
        // The text value is refreshed only in RGB notation mode. Otherwise the label is left as it
        // is.
        if (selectColorsRGB)
          paperColorPickerText.setText(getString(R.string.general_paper_color_value, ColorTools.getRGBString(paperColor)));
        // Colors are compared exactly against the value stored when the notebook was loaded. As
        // with the other listeners, the changes flag is never reset here.
        changes |= colorUpdate != oldPaperColor;
      }

    };

  private final ColorPickerView.OnInstantlyColorChangedListener
    patternColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener()
    {

      @Override
      public void colorChanged(int colorUpdate)
      {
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
        coverColor = colorUpdate;
        // The cover color goes to whichever preview view matches the icon style in use.
        if (useElaborateIcons)
          bitmapView.setDefaultCoverColor(coverColor);
        else
          coverView.setDefaultCoverColor(coverColor);
        if (selectColorsRGB)
          coverColorPickerText.setText(getString(R.string.general_cover_color_value, ColorTools.getRGBString(coverColor)));
        changes |= colorUpdate != oldCoverColor;
      }

    };

}
