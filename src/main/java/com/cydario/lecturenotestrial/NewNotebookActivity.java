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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import android.text.Spanned;
import android.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View.OnHoverListener;
import android.view.View.OnLongClickListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InflateException;
import android.view.WindowManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import java.util.ArrayList;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.widget.ScrollView;

@SuppressWarnings({"deprecation"})
public class NewNotebookActivity extends Activity {

    private static final String TAG = "LectureNotes";
    private static final String appName = "LectureNotes";
    private static final String appNameToHide = appName + " \u2014 ";
    private static final boolean log = false;
    private String initialTitle = null;
    private boolean useDarkTheme = false;
    private int dialogSize = 0;
    private boolean useElaborateIcons = false;
    private Locale locale = Locale.ENGLISH;
    private boolean chromebookDevice = false;
    private boolean selectColorsRGB = false;
    private String path = "";
    private String name = "Notebook";
    private float screenDensityScale = 1.0f;
    private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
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
    private int textLayerFontColor = 0;
    private float textLayerLeftMargin = 0.005f;
    private float textLayerTopMargin = 0.005f;
    private float textLayerRightMargin = 0.005f;
    private float textLayerBottomMargin = 0.005f;
    private String imageBitmapUriString = "";
    private Bitmap imageBitmap = null;
    private String customPaperJavaScript = "";
    private long changeTimeStamp = 0;
    private int paperColor = 0;
    private int patternColor = 0;
    private int coverColor = 0;
    private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;
    private String coverImageBitmapUriString = "";
    private Bitmap coverImageBitmap = null;
    private static final int selectImageActivity = 0;
    private static final int selectCoverImageActivity = 1;
    private NotebookCoverView coverView = null;
    private BitmapCoverWithNameView bitmapView = null;
    private PaperView paperView = null;
    private TextView pathChangeView = null;
    private TextView pathView = null;
    private EditText nameView = null;
    private TextView nameHelpView = null;
    private TextView nameTimeStampView = null;
    private TextView templateView = null;
    private TextView paperSizeHelpView = null;
    private EditText widthView = null;
    private EditText heightView = null;
    private TextView paperSizeExchangeView = null;
    private CheckBox paperZoomOn = null;
    private SeekBar paperZoom = null;
    private TextView paperZoomValue = null;
    private TextView paperTypeHelpView = null;
    private SeekBar paperPatternSize = null;
    private TextView paperPatternSizeText = null;
    private RadioButton textLayerStandardSettingsButton = null;
    private RadioButton textLayerCustomSettingsButton = null;
    private ColorPickerView paperColorPicker = null;
    private TextView paperColorPickerText = null;
    private ColorPickerView patternColorPicker = null;
    private TextView patternColorPickerText = null;
    private TextView patternColorPickerTextRed = null;
    private TextView patternColorPickerTextGreen = null;
    private TextView patternColorPickerTextBlue = null;
    private ColorPickerView coverColorPicker = null;
    private TextView coverColorPickerText = null;
    private RadioGroup paperGroupPlainRuled = null;
    private RadioGroup paperGroupCheckeredImage = null;
    private RadioGroup paperGroupCustom = null;
    private RadioButton paperPlainButton = null;
    private RadioButton paperRuledButton = null;
    private RadioButton paperCheckeredButton = null;
    private RadioButton paperImageButton = null;
    private RadioButton paperCustomButton = null;
    private TextView cancelItem = null;
    private TextView createItem = null;
    private TextView createAndOpenItem = null;
    private boolean customMenuItemsSet = false;
    private Communication communicationShown = null;
    private boolean paperSizeHelpCommunicationShown = false;
    private PopupMenu popupMenuShown = null;

    public static final String PATH = "NewNotebook:path";
    public static final String NAME = "NewNotebook:name";
    public static final String PAPER_COLOR = "NewNotebook:paperColor";
    public static final String PATTERN_COLOR = "NewNotebook:patternColor";
    public static final String PAPER_WIDTH = "NewNotebook:paperWidth";
    public static final String PAPER_HEIGHT = "NewNotebook:paperHeight";
    public static final String TEXT_LAYER_SETTINGS = "NewNotebook:textLayerSettings";
    public static final String TEXT_LAYER_FONT_FAMILY = "NewNotebook:textLayerFontFamily";
    public static final String TEXT_LAYER_FONT_STYLE = "NewNotebook:textLayerFontStyle";
    public static final String TEXT_LAYER_FONT_SIZE = "NewNotebook:textLayerFontSize";
    public static final String TEXT_LAYER_FONT_COLOR = "NewNotebook:textLayerFontColor";
    public static final String TEXT_LAYER_LEFT_MARGIN = "NewNotebook:textLayerLeftMargin";
    public static final String TEXT_LAYER_TOP_MARGIN = "NewNotebook:textLayerTopMargin";
    public static final String TEXT_LAYER_RIGHT_MARGIN = "NewNotebook:textLayerRightMargin";
    public static final String TEXT_LAYER_BOTTOM_MARGIN = "NewNotebook:textLayerBottomMargin";
    public static final String PAPER_PATTERN = "NewNotebook:paperPattern";
    public static final String PAPER_SCALE = "NewNotebook:paperScale";
    public static final String PAPER_ZOOM = "NewNotebook:paperZoom";
    public static final String PAPER_ZOOM_ON = "NewNotebook:paperZoomOn";
    public static final String COVER_STYLE = "NewNotebook:coverStyle";
    public static final String COVER_COLOR = "NewNotebook:coverColor";
    public static final String COVER_IMAGE = "NewNotebook:coverImage";
    public static final String PAPER_PATTERN_IMAGE = "NewNotebook:paperPatternImage";
    public static final String TEMPLATE_VARIANT = "NewNotebook:templateVariant";
    public static final String CUSTOM_PAPER_JAVASCRIPT = "NewNotebook:customPaperJavaScript";
    public static final String BASED_ON_PDF = "NewNotebook:basedOnPDF";
    public static final String PDF_URI = "NewNotebook:PDFUri";

    private static final float zoomMin;
    private static final float zoomMax;
    private static final int zoomSteps;

    private static final float scaleMax;
    private static final int scaleSteps;

    static {
        zoomMax = 10f;
        zoomMin = 0.25f;
        zoomSteps = 195;

        scaleMax = 1.5f;
        scaleSteps = 100;
    }

    private final TextWatcher nameViewTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            EditableTools.removeSpans(s);
            name = s.toString()

                    .replaceAll("[\\u0000-\\u001F\\u007F]", "") // exclude ASCII control
                    .replaceAll("^[ \\u00A0\\u2000-\\u200A\\u202F\\u205F]*", "") // exclude all Unicode spaces, exclude all leading spaces
                    .replaceAll("[ \\u00A0\\u2000-\\u200A\\u202F\\u205F]*$", "") // exclude all Unicode spaces, exclude all trailing spaces
                    ;
            if(!useElaborateIcons)
                coverView.setDefaultName(name);
            boolean disabled =
                    name.isEmpty() ||
                    name.equals(".") ||
                    name.equals("..") ||
                    name.contains(File.separator) ||
                    !Notebook.isNameAvailableForNotebook(NewNotebookActivity.this, path, name) ||
                    (width < 100 || width > Notebook.widthMax) ||
                    (height < 100 || height > Notebook.heightMax)
                    ;
            if(customMenuItemsSet) {
                createItem.setEnabled(!disabled);
                createAndOpenItem.setEnabled(!disabled);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    createItem.setCompoundDrawablesWithIntrinsicBounds(
                            LectureNotes.getDrawable(NewNotebookActivity.this,
                                    (disabled) ? ((useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                                            : ((useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),
                            null, null, null);
                    createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(
                            LectureNotes.getDrawable(NewNotebookActivity.this,
                                    (disabled) ? ((useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                                            : ((useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),
                            null, null, null);
                }
                else {
                    createItem.setCompoundDrawablesWithIntrinsicBounds(
                            LectureNotes.getDrawable(NewNotebookActivity.this,
                                    (disabled) ? ((useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                                            : ((useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),
                            null, null, null);
                    createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(
                            LectureNotes.getDrawable(NewNotebookActivity.this,
                                    (disabled) ? ((useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                                            : ((useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),
                            null, null, null);
                }
            }
            changeTimeStamp = (!disabled) ? 0 : SystemClock.uptimeMillis() + 1000;
        }
    };

    private final TextWatcher widthViewTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            EditableTools.removeSpans(s);
            try {
                String widthEntered = s.toString();
                width = (widthEntered.isEmpty()) ? 0 : Integer.parseInt(widthEntered);
            }
            catch(NumberFormatException x) {
                width = 0;
            }
            catch(Exception x) {
                width = 0;
            }
            catch(Error x) {
                width = 0;
            }
            boolean disabled =
                    name.isEmpty() ||
                    name.equals(".") ||
                    name.equals("..") ||
                    name.contains(File.separator) ||
                    !Notebook.isNameAvailableForNotebook(NewNotebookActivity.this, path, name) ||
                    (width < 100 || width > Notebook.widthMax) ||
                    (height < 100 || height > Notebook.heightMax)
                    ;
            if(customMenuItemsSet) {
                createItem.setEnabled(!disabled);
                createAndOpenItem.setEnabled(!disabled);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    createItem.setCompoundDrawablesWithIntrinsicBounds(
                            LectureNotes.getDrawable(NewNotebookActivity.this,
                                    (disabled) ? ((useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                                            : ((useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),
                            null, null, null);
                    createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(
                            LectureNotes.getDrawable(NewNotebookActivity.this,
                                    (disabled) ? ((useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                                            : ((useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),
                            null, null, null);
                }
                else {
                    createItem.setCompoundDrawablesWithIntrinsicBounds(
                            LectureNotes.getDrawable(NewNotebookActivity.this,
                                    (disabled) ? ((useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                                            : ((useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),
                            null, null, null);
                    createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(
                            LectureNotes.getDrawable(NewNotebookActivity.this,
                                    (disabled) ? ((useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                                            : ((useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),
                            null, null, null);
                }
            }
            changeTimeStamp = (!disabled) ? 0 : SystemClock.uptimeMillis() + 1000;
        }
    };

    private final TextWatcher heightViewTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            EditableTools.removeSpans(s);
            try {
                String heightEntered = s.toString();
                height = (heightEntered.isEmpty()) ? 0 : Integer.parseInt(heightEntered);
            }
            catch(NumberFormatException x) {
                height = 0;
            }
            catch(Exception x) {
                height = 0;
            }
            catch(Error x) {
                height = 0;
            }
            boolean disabled =
                    name.isEmpty() ||
                    name.equals(".") ||
                    name.equals("..") ||
                    name.contains(File.separator) ||
                    !Notebook.isNameAvailableForNotebook(NewNotebookActivity.this, path, name) ||
                    (width < 100 || width > Notebook.widthMax) ||
                    (height < 100 || height > Notebook.heightMax)
                    ;
            if(customMenuItemsSet) {
                createItem.setEnabled(!disabled);
                createAndOpenItem.setEnabled(!disabled);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    createItem.setCompoundDrawablesWithIntrinsicBounds(
                            LectureNotes.getDrawable(NewNotebookActivity.this,
                                    (disabled) ? ((useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                                            : ((useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),
                            null, null, null);
                    createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(
                            LectureNotes.getDrawable(NewNotebookActivity.this,
                                    (disabled) ? ((useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                                            : ((useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),
                            null, null, null);
                }
                else {
                    createItem.setCompoundDrawablesWithIntrinsicBounds(
                            LectureNotes.getDrawable(NewNotebookActivity.this,
                                    (disabled) ? ((useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                                            : ((useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),
                            null, null, null);
                    createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(
                            LectureNotes.getDrawable(NewNotebookActivity.this,
                                    (disabled) ? ((useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                                            : ((useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),
                            null, null, null);
                }
            }
            changeTimeStamp = (!disabled) ? 0 : SystemClock.uptimeMillis() + 1000;
        }
    };
	
	/**
	 * Only zoom and its label change here; the paper preview is not redrawn at the new zoom.
	 */
	private final SeekBar.OnSeekBarChangeListener paperZoomSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
			// Maps seek bar progress linearly onto zoom: 0 gives 0.25 and 195 gives 10.0, for
			// example 95 gives 0.25 + 95 * 0.05 = 5.0.
			zoom = progress * (float) 9.75 / 195 + (float) .25;
			// Uses the stored locale so the percentage has the same digit format everywhere; a
			// zoom of 1.0 shows as "100%".
			paperZoomValue.setText(String.format(locale, "%.0f%%", zoom * 100));
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	private final SeekBar.OnSeekBarChangeListener patternSizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
			// Progress 0 to 100 maps to a scale of 0 to 1.5, so 33 gives about 0.5; progress 0
			// passes a zero scale to the paper view.
			scale = progress * 1.5f / 100;
			paperView.setScale(scale);
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	private final ColorPickerView.OnInstantlyColorChangedListener paperColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener() {
		public void colorChanged(int color) {
			paperColor = color;
			paperView.setPaperColor(paperColor);
			// The RGB value label is refreshed only in RGB selection mode.
			if(selectColorsRGB)
				paperColorPickerText.setText(getString(R.string.general_paper_color_value, ColorTools.getRGBString(paperColor)));
		}
	};
	private final ColorPickerView.OnInstantlyColorChangedListener patternColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener() {
		public void colorChanged(int color) {
			patternColor = color;
			paperView.setPatternColor(patternColor);
			if(selectColorsRGB)
				patternColorPickerText.setText(getString(R.string.general_pattern_color_value, ColorTools.getRGBString(patternColor)));
		}
	};
	private final ColorPickerView.OnInstantlyColorChangedListener coverColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener() {
		public void colorChanged(int color) {
			coverColor = color;
			// Only the preview matching the icon style is updated, so the other view may be null.
			if(useElaborateIcons)
				bitmapView.setDefaultCoverColor(coverColor);
			else
				coverView.setDefaultCoverColor(coverColor);
			if(selectColorsRGB)
				coverColorPickerText.setText(getString(R.string.general_cover_color_value, ColorTools.getRGBString(coverColor)));
		}
	};

 private final View.OnClickListener onClickListener = new View.OnClickListener()
 {
  @Override
  public void onClick(View view)
  {
   switch (view.getId())
   {
    case R.id.newnotebook_notebook_cover_view:
    case R.id.newnotebook_bitmap_cover_view:
     {
      int[] coverColors = new int[]{
                                    LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_cover_cover_red),
                                    LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_cover_cover_green),
                                    LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_cover_cover_blue),
                                    LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_cover_cover_orange),
                                    LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_cover_cover_violet),
                                    LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_cover_cover_cyan),
      };
      int coverColorIndex = -1;
      // The loop stops at the first match, so the index is that of the first preset equal to the
      // current color.
      for (int i=0;coverColorIndex==-1 && i<6;i++)
      {
       if (NewNotebookActivity.this.coverColor == coverColors[i]) coverColorIndex = i;
      }
      // A cover color that is not one of the six presets restarts the cycle at red, and cyan wraps
      // back to red through the modulo.
      coverColorIndex = (coverColorIndex != -1) ? ((coverColorIndex + 1) % 6) : 0; 
      NewNotebookActivity.this.coverColor = coverColors[coverColorIndex];
      // Only one of the two cover views is in use, chosen by useElaborateIcons, so only that view
      // is updated.
      if (NewNotebookActivity.this.useElaborateIcons == true)
      {
       NewNotebookActivity.this.bitmapView.setDefaultCoverColor(NewNotebookActivity.this.coverColor);
      }
      else
      {
       NewNotebookActivity.this.coverView.setDefaultCoverColor(NewNotebookActivity.this.coverColor);
      }
      NewNotebookActivity.this.coverColorPicker.setColor(NewNotebookActivity.this.coverColor);
     }
     break;
    case R.id.newnotebook_paper_size_exchange:
     {
      // Width and height text are swapped through temporary strings. The cursor is moved to the
      // end and stale errors are cleared, because the swapped values have not been validated by
      // this code.
      String newHeight = NewNotebookActivity.this.widthView.getText().toString();
      String newWidth = NewNotebookActivity.this.heightView.getText().toString();
      NewNotebookActivity.this.widthView.setText(newWidth);
      NewNotebookActivity.this.widthView.setSelection(newWidth.length());
      NewNotebookActivity.this.widthView.setError(null);
      NewNotebookActivity.this.heightView.setText(newHeight);
      NewNotebookActivity.this.heightView.setSelection(newHeight.length());
      NewNotebookActivity.this.heightView.setError(null);
     }
     break;
    case R.id.newnotebook_path_change:
     {
      final List<String> folders = Folder.getAllFolders(NewNotebookActivity.this);
      if (folders.size() >= 0)
      {
       // Slot 0 is the notebooks board itself, so the list has one entry more than there are
       // folders.
       int folderCount = folders.size() + 1;
       final String[] foldersList = new String[folderCount];
       foldersList[0] = getString(R.string.general_notebooksboard);
       int index = 1;
       for (int i=0;i<folders.size();i++)
       {
        foldersList[index++] = folders.get(i);
       }
       // Sorting starts at index 1, so the notebooks board entry always stays first. Sorting by
       // date still orders folders alphabetically here.
       if (LectureNotesPrefs.getNotebooksBoardSortByDate(NewNotebookActivity.this) == true)
       {
        SortTools.quickSortAlphabetical(foldersList,1,folderCount - 1);
       }
       else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(NewNotebookActivity.this) == true)
       {
        if (LectureNotesPrefs.getNotebooksBoardInverseSorting(NewNotebookActivity.this) == true)
        {
         SortTools.quickSortInverseAlphabeticalNumerical(foldersList,1,folderCount - 1);
        }
        else
        {
         SortTools.quickSortAlphabeticalNumerical(foldersList,1,folderCount - 1);
        }
       }
       else
       {
        if (LectureNotesPrefs.getNotebooksBoardInverseSorting(NewNotebookActivity.this) == true)
        {
         SortTools.quickSortInverseAlphabetical(foldersList,1,folderCount - 1);
        }
        else
        {
         SortTools.quickSortAlphabetical(foldersList,1,folderCount - 1);
        }
       }
       // Padding and icon sizes scale with screen density and the chosen dialog size. The drawable
       // gap is 5/18 of the text size.
       int padding = (int)(NewNotebookActivity.this.screenDensityScale * 2.0F * LectureNotes.dialogSizeFraction[NewNotebookActivity.this.dialogSize]);
       TextView[] textViews = new TextView[folderCount];
       int iconSize = (int)(NewNotebookActivity.this.screenDensityScale * LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
       int drawablePadding = (int)(NewNotebookActivity.this.screenDensityScale * 5.0F / 18.0F * LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
       Rect bitmapRect = new Rect(0,0,iconSize,iconSize);
       int bitmapCounter = 0;
       for (int i=0;i<folderCount;i++)
       {
        textViews[i] = new TextView(NewNotebookActivity.this);
        // The board entry is shown in italics to set it apart from folder names.
        if (i == 0)
        {
         Spannable spannable = new SpannableStringBuilder(foldersList[0]);
         spannable.setSpan(new StyleSpanSet(Typeface.ITALIC),0,foldersList[0].length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         textViews[0].setText(spannable);
        }
        else
        {
         textViews[i].setText(foldersList[i]);
        }
        textViews[i].setTextSize(LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
        textViews[i].setCompoundDrawablePadding(drawablePadding);
        // A fully transparent drawable of icon size keeps the board entry's text aligned with the
        // entries that do have icons.
        if (i == 0)
        {
         ShapeDrawable drawable = new ShapeDrawable();
         drawable.setIntrinsicWidth(iconSize);
         drawable.setIntrinsicHeight(iconSize);
         drawable.setAlpha(0);
         textViews[i].setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }
        else
        {
         Bitmap folderIconBitmap = Folder.readIconBitmapFromFile(NewNotebookActivity.this,foldersList[i]);
         if (folderIconBitmap == null)
         {
          // At most ten missing folder icons are generated per dialog opening, which limits the
          // work done on the UI thread. The rest get the transparent placeholder.
          if (bitmapCounter++ < 10)
          {
           folderIconBitmap = NotebookFolderIcon.getFolderIcon(NewNotebookActivity.this,new Folder(NewNotebookActivity.this,foldersList[i]),NewNotebookActivity.this.useElaborateIcons);
          }
         }
         if (folderIconBitmap != null)
         {
          Bitmap bmp = BitmapTools.rescaleBitmap(folderIconBitmap,iconSize);
          Bitmap bitmap = null;
          try
          {
           // If the target bitmap cannot be allocated, the entry falls back to the placeholder
           // instead of failing.
           bitmap = Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
          }
          catch (OutOfMemoryError e)
          {
          }
          if (bitmap != null)
          {
           Canvas bitmapCanvas = new Canvas(bitmap);
           bitmapCanvas.drawBitmap(bmp,null,bitmapRect,NewNotebookActivity.this.bitmapFilterDither);
           BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);
           textViews[i].setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable,null,null,null);
          }
          else
          {
           ShapeDrawable drawable = new ShapeDrawable();
           drawable.setIntrinsicWidth(iconSize);
           drawable.setIntrinsicHeight(iconSize);
           drawable.setAlpha(0);
           textViews[i].setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
          }
          // The rescaled copy is only needed for drawing, so it is released straight away. Any
          // failure doing so is ignored.
          try
          {
           bmp.recycle();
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
          ShapeDrawable drawable = new ShapeDrawable();
          drawable.setIntrinsicWidth(iconSize);
          drawable.setIntrinsicHeight(iconSize);
          drawable.setAlpha(0);
          textViews[i].setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
         }
        }
        textViews[i].setPadding(padding * 2,padding,padding * 2,padding); 
       }
       TextView titleView = new TextView(NewNotebookActivity.this);
       titleView.setText(R.string.notebooksboard_new_notebook_title);
       titleView.setTextSize(LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
       titleView.setTag("TAG_TEXTVIEW_LONG_TEXT");
       ListView list = new ListView(NewNotebookActivity.this);
       list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0.1F));
       list.setPadding(0,padding,0,0);
       list.setOverScrollMode(ListView.OVER_SCROLL_IF_CONTENT_SCROLLS);
       list.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
       final ViewAdapter listAdapter = new ViewAdapter(NewNotebookActivity.this,textViews);
       list.setAdapter(listAdapter);
       ViewGroup.LayoutParams fillLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
       LinearLayout layout = new LinearLayout(NewNotebookActivity.this);
       layout.setLayoutParams(fillLayoutParams);
       layout.setOrientation(LinearLayout.VERTICAL);
       layout.addView(titleView);
       layout.addView(list);
       Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
       builder.setCancelable(true).setNegativeButton(R.string.general_cancel,
                                                     new DialogInterface.OnClickListener()
                                                     {
                                                      public void onClick(DialogInterface dialog,int which)
                                                      {
                                                       NewNotebookActivity.this.communicationShown = null;
                                                      }
                                                     }
                                                    )
                                         .setOnCancelListener
                                         (
                                          new DialogInterface.OnCancelListener()
                                          {
                                           public void onCancel(DialogInterface dialog)
                                           {
                                            NewNotebookActivity.this.communicationShown = null;
                                           }
                                          }
                                         );
       final Communication communicationCode = builder.create();
       communicationCode.setTitle(R.string.general_choose_folder);
       communicationCode.setView(layout);
       list.setOnItemClickListener
       (
        new AdapterView.OnItemClickListener()
        {
         public void onItemClick(AdapterView<?> parent,View v,int position,long id)
         {
          communicationCode.dismiss();
          NewNotebookActivity.this.communicationShown = null;
          // Position 0, or any position out of range, selects the notebooks board, which is stored
          // as the empty path.
          NewNotebookActivity.this.path = (position > 0 && position < foldersList.length) ? foldersList[position] : "";
          if (NewNotebookActivity.this.path.isEmpty() == true)
          {
           String pathString = getString(R.string.general_notebooksboard);
           Spannable spannable = new SpannableStringBuilder(pathString);
           spannable.setSpan(new StyleSpanSet(Typeface.ITALIC),0,pathString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           NewNotebookActivity.this.pathView.setText(spannable);
          }
          else
          {
           NewNotebookActivity.this.pathView.setText(NewNotebookActivity.this.path);
          }
          // The folder changes where the name must be free, so validity and the create items are
          // recomputed for the new path.
          boolean disable = false;
          NewNotebookActivity.this.nameView.setError(null);
          if 
          (
           NewNotebookActivity.this.name.isEmpty()
           ||
           NewNotebookActivity.this.name.equals(".")
           ||
           NewNotebookActivity.this.name.equals("..")
           ||
           NewNotebookActivity.this.name.contains(File.separator)
           ||
           Notebook.isNameAvailableForNotebook(NewNotebookActivity.this,NewNotebookActivity.this.path,NewNotebookActivity.this.name) == false
           ||
           NewNotebookActivity.this.width < 100
           ||
           NewNotebookActivity.this.width > Notebook.widthMax
           ||
           NewNotebookActivity.this.height < 100
           ||
           NewNotebookActivity.this.height > Notebook.heightMax
          )
          {
           disable = true;
          }
          // The create items only exist once the custom menu items are set. Before that, only the
          // time stamp below is updated.
          if (NewNotebookActivity.this.customMenuItemsSet == true)
          {
           NewNotebookActivity.this.createItem.setEnabled(!disable);
           NewNotebookActivity.this.createAndOpenItem.setEnabled(!disable);
           if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
           {
            NewNotebookActivity.this.createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
            NewNotebookActivity.this.createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
           }
           else
           {
            NewNotebookActivity.this.createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
            NewNotebookActivity.this.createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
           }
          }
          // A failed check stores a time one second ahead in uptime milliseconds, and a passed
          // check stores 0.
          NewNotebookActivity.this.changeTimeStamp = (disable == true) ? (SystemClock.uptimeMillis() + 1000L) : 0L;
         }
        }
       );
       NewNotebookActivity.this.communicationShown = communicationCode;
       communicationCode.show();
      }
     }
     break;
    case R.id.newnotebook_template:
     {
      List<String> notebooksTemp = Notebook.getAllNotebooks(NewNotebookActivity.this);
      // Without any existing notebooks there is nothing to copy from, and the user only gets a
      // notice.
      if (notebooksTemp.size() > 0)
      {
       int notebooksSize = notebooksTemp.size();
       String[] notebooks = new String[notebooksSize];
       for (int i=0;i<notebooksSize;i++)
       {
        notebooks[i] = notebooksTemp.get(i);
       }
       if (LectureNotesPrefs.getNotebooksBoardSortByDate(NewNotebookActivity.this) == true)
       {
        SortTools.quickSortAlphabetical(notebooks,notebooksSize);
       }
       else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(NewNotebookActivity.this) == true)
       {
        if (LectureNotesPrefs.getNotebooksBoardInverseSorting(NewNotebookActivity.this) == true)
        {
         SortTools.quickSortInverseAlphabeticalNumerical(notebooks,notebooksSize);
        }
        else
        {
         SortTools.quickSortAlphabeticalNumerical(notebooks,notebooksSize);
        }
       }
       else
       {
        if (LectureNotesPrefs.getNotebooksBoardInverseSorting(NewNotebookActivity.this) == true)
        {
         SortTools.quickSortInverseAlphabetical(notebooks,notebooksSize);
        }
        else
        {
         SortTools.quickSortAlphabetical(notebooks,notebooksSize);
        }
       }
       int padding = (int)(NewNotebookActivity.this.screenDensityScale * 2.0F * LectureNotes.dialogSizeFraction[NewNotebookActivity.this.dialogSize]);
       TextView[] textViews = new TextView[notebooksSize];
       int iconSize = (int)(NewNotebookActivity.this.screenDensityScale * LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
       int drawablePadding = (int)(NewNotebookActivity.this.screenDensityScale * 5.0F / 18.0F * LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
       Rect bitmapRect = new Rect(0,0,iconSize,iconSize);
       // As for folders, at most ten missing notebook icons are generated per opening.
       int bitmapCounter = 0;
       for (int i = 0; i < notebooksSize; i++)
       {
        textViews[i] = new TextView(NewNotebookActivity.this);
        textViews[i].setText(notebooks[i]);
        textViews[i].setTextSize(LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
        textViews[i].setCompoundDrawablePadding(drawablePadding);
        Bitmap notebookIconBitmap = Notebook.readIconBitmapFromFile(NewNotebookActivity.this,notebooks[i]);
        if (notebookIconBitmap == null)
        {
         if (bitmapCounter++ < 10)
         {
          notebookIconBitmap = NotebookFolderIcon.getNotebookIcon(NewNotebookActivity.this,new Notebook(NewNotebookActivity.this,true,notebooks[i]),NewNotebookActivity.this.useElaborateIcons);
         }
        }
        if (notebookIconBitmap != null)
        {
         Bitmap bmp = BitmapTools.rescaleBitmap(notebookIconBitmap,iconSize);
         Bitmap bitmap = null;
         try
         {
          bitmap = Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
         }
         catch (OutOfMemoryError e)
         {
         }
         if (bitmap != null)
         {
          Canvas bitmapCanvas = new Canvas(bitmap);
          bitmapCanvas.drawBitmap(bmp,null,bitmapRect,NewNotebookActivity.this.bitmapFilterDither);
          BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);
          textViews[i].setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable,null,null,null);
         }
         else
         {
          ShapeDrawable drawable = new ShapeDrawable();
          drawable.setIntrinsicWidth(iconSize);
          drawable.setIntrinsicHeight(iconSize);
          drawable.setAlpha(0);
          textViews[i].setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
         }
         try
         {
          bmp.recycle();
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
         ShapeDrawable drawable = new ShapeDrawable();
         drawable.setIntrinsicWidth(iconSize);
         drawable.setIntrinsicHeight(iconSize);
         drawable.setAlpha(0);
         textViews[i].setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }
        textViews[i].setPadding(padding * 2,padding,padding * 2,padding); 
       }
       TextView titleView = new TextView(NewNotebookActivity.this);
       titleView.setText(R.string.general_notebook_template_title);
       titleView.setTextSize(LectureNotes.textSize[NewNotebookActivity.this.dialogSize]);
       titleView.setTag("TAG_TEXTVIEW_LONG_TEXT");
       ListView list = new ListView(NewNotebookActivity.this);
       list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0.1F));
       list.setPadding(0,padding,0,0);
       list.setOverScrollMode(ListView.OVER_SCROLL_IF_CONTENT_SCROLLS);
       list.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
       final ViewAdapter listAdapter = new ViewAdapter(NewNotebookActivity.this,textViews);
       list.setAdapter(listAdapter);
       ViewGroup.LayoutParams fillLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
       LinearLayout layout = new LinearLayout(NewNotebookActivity.this);
       layout.setLayoutParams(fillLayoutParams);
       layout.setOrientation(LinearLayout.VERTICAL);
       layout.addView(titleView);
       layout.addView(list);
       Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
       builder.setCancelable(true).setNegativeButton(R.string.general_cancel,
                                                     new DialogInterface.OnClickListener()
                                                     {
                                                      public void onClick(DialogInterface dialog,int which)
                                                      {
                                                       NewNotebookActivity.this.communicationShown = null;
                                                      }
                                                     }
                                                    )
                                         .setOnCancelListener
                                         (
                                          new DialogInterface.OnCancelListener()
                                          {
                                           public void onCancel(DialogInterface dialog)
                                           {
                                            NewNotebookActivity.this.communicationShown = null;
                                           }
                                          }
                                         );
       final Communication communicationCode = builder.create();
       communicationCode.setTitle(R.string.general_use_template);
       communicationCode.setView(layout);
       list.setOnItemClickListener
       (
        new AdapterView.OnItemClickListener()
        {
         public void onItemClick(AdapterView<?> parent,View v,int position,long id)
         {
          communicationCode.dismiss();
          NewNotebookActivity.this.communicationShown = null;
          // The position is clamped into the array, so an out-of-range click picks the nearest
          // notebook instead of throwing.
          String name = notebooks[Math.min(Math.max(position,0),notebooks.length - 1)];
          Notebook notebook = new Notebook(NewNotebookActivity.this,name);
          SharedPreferences settings = getSharedPreferences("LectureNotes",MODE_PRIVATE);
          int notebookNameVariant = settings.getInt("NewNotebook:templateVariant",0);
          // Only variant 0 takes over the template's name. Other variants keep the name already
          // typed.
          if (notebookNameVariant == 0)
          {
           NewNotebookActivity.this.name = notebook.getBaseName();
          }
          NewNotebookActivity.this.width = notebook.getPaperWidth();
          NewNotebookActivity.this.height = notebook.getPaperHeight();
          // Only whether the template zooms is kept here. The fit direction is set again when the
          // notebook is created.
          switch (notebook.getPaperFit())
          {
           case WidthZoom:
           case HeightZoom:
            {
             NewNotebookActivity.this.zoomOn = true;
            }
            break;
           case Width:
           case Height:
           default:
            {
             NewNotebookActivity.this.zoomOn = false;
            }
            break;
          }
          // The template's zoom is clamped into the user's minimum and maximum zoom settings.
          NewNotebookActivity.this.zoom = Math.min(Math.max(notebook.getPaperZoom(),LectureNotesPrefs.getMinZoom(NewNotebookActivity.this)),LectureNotesPrefs.getMaxZoom(NewNotebookActivity.this));
          NewNotebookActivity.this.pattern = notebook.getPaperPattern();
          NewNotebookActivity.this.scale = notebook.getPaperScale();
          NewNotebookActivity.this.textLayerSettings = notebook.getTextLayerSettings();
          NewNotebookActivity.this.textLayerFontFamily = notebook.getTextLayerFontFamily();
          NewNotebookActivity.this.textLayerFontStyle = notebook.getTextLayerFontStyle();
          NewNotebookActivity.this.textLayerFontSize = notebook.getTextLayerFontSize();
          NewNotebookActivity.this.textLayerFontColor = notebook.getTextLayerFontColor();
          NewNotebookActivity.this.textLayerLeftMargin = notebook.getTextLayerLeftMargin();
          NewNotebookActivity.this.textLayerTopMargin = notebook.getTextLayerTopMargin();
          NewNotebookActivity.this.textLayerRightMargin = notebook.getTextLayerRightMargin();
          NewNotebookActivity.this.textLayerBottomMargin = notebook.getTextLayerBottomMargin();
          NewNotebookActivity.this.coverStyle = notebook.getCoverStyle();
          // Images from an earlier template are dropped before the new one is read, so a failed
          // load cannot leave an old image in place.
          NewNotebookActivity.this.imageBitmap = null;
          NewNotebookActivity.this.imageBitmapUriString = "";
          // The template's pattern image is loaded fully, with no subsampling, as a mutable
          // ARGB_8888 bitmap.
          if (NewNotebookActivity.this.pattern == Notebook.PaperPattern.Image)
          {
           File file = ExternalStorage.getFile(NewNotebookActivity.this,name,Notebook.getImageBitmapFilename());
           NewNotebookActivity.this.imageBitmapUriString = (file != null && file.exists() == true) ? Uri.fromFile(file).toString() : "";
           if (NewNotebookActivity.this.imageBitmapUriString.isEmpty() == false)
           {
            Uri imageUri = Uri.parse(NewNotebookActivity.this.imageBitmapUriString);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inMutable = true;
            bitmapOptions.inSampleSize = 1;
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try
            {
             InputStream input = NewNotebookActivity.this.getContentResolver().openInputStream(imageUri);
             NewNotebookActivity.this.imageBitmap = BitmapFactory.decodeStream(input,null,bitmapOptions);
             input.close();
            }
            catch (FileNotFoundException e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_security_problem_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.imageBitmap = null;
             NotebooksBoardActivity.checkReadExternalStoragePermission(NewNotebookActivity.this);
            }
            catch (java.lang.SecurityException e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_security_problem_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.imageBitmap = null;
            }
            catch (OutOfMemoryError e)
            {
             try
             {
              Snack.makeText(NewNotebookActivity.this,R.string.general_import_image_too_large_problem_toast,Snack.Type.Error).show();
             }
             catch (Exception ex)
             {
             }
             catch (Error ex)
             {
             }
             NewNotebookActivity.this.imageBitmap = null;
            }
            catch (Exception e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_general_error_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.imageBitmap = null;
            }
            catch (Error e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_general_error_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.imageBitmap = null;
            }
           }
           // If the image could not be loaded, the pattern falls back to Plain. That way the
           // notebook is never created with the Image pattern and no image.
           if (NewNotebookActivity.this.imageBitmap == null)
           {
            NewNotebookActivity.this.pattern = Notebook.PaperPattern.Plain;
            NewNotebookActivity.this.imageBitmapUriString = "";
           }
          }
          // The stored URI is written after the fallback, so it is empty whenever no image was
          // loaded.
          NewNotebookActivity.this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putString("NewNotebook:paperPatternImage",NewNotebookActivity.this.imageBitmapUriString).commit();
          NewNotebookActivity.this.coverImageBitmap = null;
          NewNotebookActivity.this.coverImageBitmapUriString = "";
          // The same load and fallback apply to the cover image. A failed load resets the cover
          // style to Default.
          if
          (
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic
           ||
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel
           || 
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.Image
           ||
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithoutLabel
          )
          {
           File file = ExternalStorage.getFile(NewNotebookActivity.this,name,Notebook.getCoverImageBitmapFilename());
           NewNotebookActivity.this.coverImageBitmapUriString = (file != null && file.exists() == true) ? Uri.fromFile(file).toString() : "";
           if (NewNotebookActivity.this.coverImageBitmapUriString.isEmpty() == false)
           {
            Uri imageUri = Uri.parse(NewNotebookActivity.this.coverImageBitmapUriString);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inMutable = true;
            bitmapOptions.inSampleSize = 1;
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try
            {
             InputStream input = NewNotebookActivity.this.getContentResolver().openInputStream(imageUri);
             NewNotebookActivity.this.coverImageBitmap = BitmapFactory.decodeStream(input,null,bitmapOptions);
             input.close();
            }
            catch (FileNotFoundException e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_security_problem_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.coverImageBitmap = null;
             NotebooksBoardActivity.checkReadExternalStoragePermission(NewNotebookActivity.this);
            }
            catch (java.lang.SecurityException e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_security_problem_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.coverImageBitmap = null;
            }
            catch (OutOfMemoryError e)
            {
             try
             {
              Snack.makeText(NewNotebookActivity.this,R.string.general_import_image_too_large_problem_toast,Snack.Type.Error).show();
             }
             catch (Exception ex)
             {
             }
             catch (Error ex)
             {
             }
             NewNotebookActivity.this.coverImageBitmap = null;
            }
            catch (Exception e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_general_error_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.coverImageBitmap = null;
            }
            catch (Error e)
            {
             Snack.makeText(NewNotebookActivity.this,R.string.general_import_general_error_toast,Snack.Type.Error).show();
             NewNotebookActivity.this.coverImageBitmap = null;
            }
           }
           if (NewNotebookActivity.this.coverImageBitmap == null)
           {
            NewNotebookActivity.this.coverStyle = Notebook.CoverStyle.Default;
            NewNotebookActivity.this.coverImageBitmapUriString = "";
           }
          }
          NewNotebookActivity.this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putString("NewNotebook:coverImage",NewNotebookActivity.this.coverImageBitmapUriString).commit();
          NewNotebookActivity.this.customPaperJavaScript = notebook.readCustomPaperJavaScriptFromFile();
          // A template without custom JavaScript is kept as the empty string, and null is passed
          // on only to the paper view and the file writer.
          if (NewNotebookActivity.this.customPaperJavaScript == null) NewNotebookActivity.this.customPaperJavaScript = "";
          NewNotebookActivity.this.paperColor = notebook.getPaperColor();
          NewNotebookActivity.this.patternColor = notebook.getPatternColor();
          NewNotebookActivity.this.coverColor = notebook.getCoverColor();
          if (NewNotebookActivity.this.useElaborateIcons == true)
          {
           NewNotebookActivity.this.bitmapView.setDefaultCoverColor(NewNotebookActivity.this.coverColor);
          }
          else
          {
           NewNotebookActivity.this.coverView.setDefaultName(NewNotebookActivity.this.name);
           NewNotebookActivity.this.coverView.setDefaultCoverColor(NewNotebookActivity.this.coverColor);
           NewNotebookActivity.this.coverView.setDefaultCoverImageBitmap(NewNotebookActivity.this.coverImageBitmap);
           NewNotebookActivity.this.coverView.displayImageAndDoNotDisplayLabel
           (
            (NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel || NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithoutLabel) ? true : false
           );
           NewNotebookActivity.this.coverView.displayImageAndDisplaySkeuomorphic
           (
            (NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic || NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) ? true : false
           );
          }
          NewNotebookActivity.this.paperView.setPattern(NewNotebookActivity.this.pattern);
          NewNotebookActivity.this.paperView.setImageBitmap(NewNotebookActivity.this.imageBitmap);
          NewNotebookActivity.this.paperView.setCustomPaperJavaScript((NewNotebookActivity.this.customPaperJavaScript.isEmpty() == false) ? NewNotebookActivity.this.customPaperJavaScript : null);
          NewNotebookActivity.this.nameView.setText(NewNotebookActivity.this.name);
          NewNotebookActivity.this.nameView.setSelection(NewNotebookActivity.this.name.length());
          NewNotebookActivity.this.nameView.setError(null);
          NewNotebookActivity.this.widthView.setText(Integer.toString(NewNotebookActivity.this.width));
          NewNotebookActivity.this.widthView.setError(null);
          NewNotebookActivity.this.heightView.setText(Integer.toString(NewNotebookActivity.this.height));
          NewNotebookActivity.this.heightView.setError(null);
          NewNotebookActivity.this.paperZoomOn.setChecked(NewNotebookActivity.this.zoomOn);
          // The seek bar runs from 0 to 195 for zoom 0.25 to 10.0, rounded. For example, zoom 1.0
          // gives 0.75 / 9.75 * 195 + 0.5 = 15.5, which is stored as 15.
          NewNotebookActivity.this.paperZoom.setProgress((int)((NewNotebookActivity.this.zoom - 0.25F) / 9.75F * 195.0F + 0.5F));
          if (NewNotebookActivity.this.textLayerSettings == true)
          {
           NewNotebookActivity.this.textLayerCustomSettingsButton.setChecked(true);
          }
          else
          {
           NewNotebookActivity.this.textLayerStandardSettingsButton.setChecked(true);
          }
          // Plain and Image have no pattern, so the size and pattern color controls are disabled.
          // The buttons sit in three radio groups, so the two groups not holding the chosen button
          // are cleared by hand.
          if (NewNotebookActivity.this.pattern == Notebook.PaperPattern.Plain || NewNotebookActivity.this.pattern == Notebook.PaperPattern.Image)
          {
           NewNotebookActivity.this.paperPatternSize.setEnabled(false);
           NewNotebookActivity.this.paperPatternSizeText.setEnabled(false);
           NewNotebookActivity.this.patternColorPicker.setEnabled(false);
           NewNotebookActivity.this.patternColorPickerText.setEnabled(false);
           NewNotebookActivity.this.patternColorPickerTextRed.setEnabled(false);
           NewNotebookActivity.this.patternColorPickerTextGreen.setEnabled(false);
           NewNotebookActivity.this.patternColorPickerTextBlue.setEnabled(false);
           if (NewNotebookActivity.this.pattern == Notebook.PaperPattern.Plain)
           {
            NewNotebookActivity.this.paperPlainButton.setChecked(true);
            NewNotebookActivity.this.paperGroupCheckeredImage.clearCheck();
            NewNotebookActivity.this.paperGroupCustom.clearCheck();
           }
           else
           {
            NewNotebookActivity.this.paperImageButton.setChecked(true);
            NewNotebookActivity.this.paperGroupPlainRuled.clearCheck();
            NewNotebookActivity.this.paperGroupCustom.clearCheck();
           }
          }
          else
          {
           NewNotebookActivity.this.paperPatternSize.setEnabled(true);
           NewNotebookActivity.this.paperPatternSizeText.setEnabled(true);
           NewNotebookActivity.this.patternColorPicker.setEnabled(true);
           NewNotebookActivity.this.patternColorPickerText.setEnabled(true);
           NewNotebookActivity.this.patternColorPickerTextRed.setEnabled(true);
           NewNotebookActivity.this.patternColorPickerTextGreen.setEnabled(true);
           NewNotebookActivity.this.patternColorPickerTextBlue.setEnabled(true);
           if (NewNotebookActivity.this.pattern == Notebook.PaperPattern.Ruled)
           {
            NewNotebookActivity.this.paperRuledButton.setChecked(true);
            NewNotebookActivity.this.paperGroupCheckeredImage.clearCheck();
            NewNotebookActivity.this.paperGroupCustom.clearCheck();
           }
           else if (NewNotebookActivity.this.pattern == Notebook.PaperPattern.Checkered)
           {
            NewNotebookActivity.this.paperCheckeredButton.setChecked(true);
            NewNotebookActivity.this.paperGroupPlainRuled.clearCheck();
            NewNotebookActivity.this.paperGroupCustom.clearCheck();
           }
           else
           {
            NewNotebookActivity.this.paperCustomButton.setChecked(true);
            NewNotebookActivity.this.paperGroupPlainRuled.clearCheck();
            NewNotebookActivity.this.paperGroupCheckeredImage.clearCheck();
           }
          }
          // The pattern size bar is scale / 1.5 as a percentage, rounded. For example, the default
          // scale 0.5 gives 33.83, which is stored as 33.
          NewNotebookActivity.this.paperPatternSize.setProgress((int)(NewNotebookActivity.this.scale / 1.5F * 100.0F + 0.5F));
          NewNotebookActivity.this.paperColorPicker.setColor(NewNotebookActivity.this.paperColor);
          NewNotebookActivity.this.patternColorPicker.setColor(NewNotebookActivity.this.patternColor);
          NewNotebookActivity.this.coverColorPicker.setColor(NewNotebookActivity.this.coverColor);
          boolean disable = false;
          if 
          (
           NewNotebookActivity.this.name.isEmpty()
           ||
           NewNotebookActivity.this.name.equals(".")
           ||
           NewNotebookActivity.this.name.equals("..")
           ||
           NewNotebookActivity.this.name.contains(File.separator)
           ||
           Notebook.isNameAvailableForNotebook(NewNotebookActivity.this,NewNotebookActivity.this.path,NewNotebookActivity.this.name) == false
           ||
           NewNotebookActivity.this.width < 100
           ||
           NewNotebookActivity.this.width > Notebook.widthMax
           ||
           NewNotebookActivity.this.height < 100
           ||
           NewNotebookActivity.this.height > Notebook.heightMax
          )
          {
           disable = true;
          }
          if (NewNotebookActivity.this.customMenuItemsSet == true)
          {
           NewNotebookActivity.this.createItem.setEnabled(!disable);
           NewNotebookActivity.this.createAndOpenItem.setEnabled(!disable);
           if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
           {
            NewNotebookActivity.this.createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
            NewNotebookActivity.this.createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
           }
           else
           {
            NewNotebookActivity.this.createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
            NewNotebookActivity.this.createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
           }
          }
          NewNotebookActivity.this.changeTimeStamp = (disable == true) ? (SystemClock.uptimeMillis() + 1000L) : 0L;
         }
        }
       );
       NewNotebookActivity.this.communicationShown = communicationCode;
       communicationCode.show();
      }
      else
      {
       Snack.makeText(NewNotebookActivity.this,R.string.general_notebook_no_template_toast).show();
      }
     }
     break;
    case R.id.newnotebook_name_time_stamp:
     {
      SharedPreferences settings = getSharedPreferences("LectureNotes",MODE_PRIVATE);
      // A time stamp variant of -1, meaning none is stored, uses the first format.
      int timeStampVariant = settings.getInt("NotebooksBoard:timeStampVariant",-1);
      boolean timeStampOverride = settings.getBoolean("NotebooksBoard:timeStampOverride",true);
      String fileTimeStamp = StringTools.getFileTimeStamps()[(timeStampVariant != -1) ? timeStampVariant : 0];
      int selectionStart = 0;
      // Override replaces the whole name with the time stamp. Otherwise the stamp replaces the
      // current selection, with both ends clamped into the text, and the cursor goes after the
      // inserted stamp.
      if (timeStampOverride == true)
      {
       name = fileTimeStamp;
       selectionStart = fileTimeStamp.length();
      }
      else
      {
       String nameString = nameView.getText().toString();
       // The selection ends may come in either order or be -1, so they are sorted and clamped
       // first.
       selectionStart = Math.min(Math.max(Math.min(nameView.getSelectionStart(),nameView.getSelectionEnd()),0),nameString.length());
       int selectionEnd = Math.min(Math.max(Math.max(nameView.getSelectionStart(),nameView.getSelectionEnd()),0),nameString.length());
       name = nameString.substring(0,selectionStart) + fileTimeStamp + nameString.substring(selectionEnd);
       selectionStart = selectionStart + fileTimeStamp.length();
      }
      if (useElaborateIcons == false)
      {
       coverView.setDefaultName(name);
      }
      nameView.setText(name);
      nameView.setSelection(selectionStart);
      nameView.setError(null);
      boolean disable = false;
      if 
      (
       NewNotebookActivity.this.name.isEmpty()
       ||
       NewNotebookActivity.this.name.equals(".")
       ||
       NewNotebookActivity.this.name.equals("..")
       ||
       NewNotebookActivity.this.name.contains(File.separator)
       ||
       Notebook.isNameAvailableForNotebook(NewNotebookActivity.this,NewNotebookActivity.this.path,NewNotebookActivity.this.name) == false
       ||
       NewNotebookActivity.this.width < 100
       ||
       NewNotebookActivity.this.width > Notebook.widthMax
       ||
       NewNotebookActivity.this.height < 100
       ||
       NewNotebookActivity.this.height > Notebook.heightMax
      )
      {
       disable = true;
      }
      if (NewNotebookActivity.this.customMenuItemsSet == true)
      {
       NewNotebookActivity.this.createItem.setEnabled(!disable);
       NewNotebookActivity.this.createAndOpenItem.setEnabled(!disable);
       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
       {
        NewNotebookActivity.this.createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
        NewNotebookActivity.this.createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
       }
       else
       {
        NewNotebookActivity.this.createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
        NewNotebookActivity.this.createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this,disable ? ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : ((NewNotebookActivity.this.useDarkTheme) ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)),null,null,null);
       }
      }
      NewNotebookActivity.this.changeTimeStamp = (disable == true) ? (SystemClock.uptimeMillis() + 1000L) : 0L;
     }
     break;
    case R.id.newnotebook_name_help:
     {
      Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
      builder.setMessage(EditableTools.formatParagraphs(getString(R.string.notebooknamehelp_message))).setCancelable(true).setPositiveButton(R.string.general_OK,
                                                                                                                                                 new DialogInterface.OnClickListener()
                                                                                                                                                 {
                                                                                                                                                  @Override
                                                                                                                                                  public void onClick(DialogInterface dialog,int which)
                                                                                                                                                  {
                                                                                                                                                   NewNotebookActivity.this.communicationShown = null;
                                                                                                                                                  }
                                                                                                                                                 }
                                                                                                                                                )
      .setOnCancelListener
      (
       new DialogInterface.OnCancelListener()
       {
        @Override
        public void onCancel(DialogInterface dialog)
        {
         NewNotebookActivity.this.communicationShown = null;
        }
       }
      );
      Communication communication = builder.create();
      communication.setTitle(R.string.notebooknamehelp_title);
      NewNotebookActivity.this.communicationShown = communication;
      communication.show();
     }
     break;
    case R.id.newnotebook_notebook_paper_view:
     {
      // Tapping the paper resets the paper color. When the pattern has lines, it also steps the
      // pattern color through five presets; black or any other color goes back to red.
      NewNotebookActivity.this.paperColor = LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_paper_paper);
      NewNotebookActivity.this.paperView.setPaperColor(NewNotebookActivity.this.paperColor);
      NewNotebookActivity.this.paperColorPicker.setColor(NewNotebookActivity.this.paperColor);
      if
      (
       NewNotebookActivity.this.pattern == Notebook.PaperPattern.Ruled
       || 
       NewNotebookActivity.this.pattern == Notebook.PaperPattern.Checkered
       || 
       NewNotebookActivity.this.pattern == Notebook.PaperPattern.Custom
      )
      {
       int[] patternColors = new int[]{
                                       LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_paper_pattern_red),
                                       LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_paper_pattern_green),
                                       LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_paper_pattern_blue),
                                       LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_paper_pattern_gray),
                                       LectureNotes.getColor(NewNotebookActivity.this,R.color.notebook_paper_pattern_black),
       };
       if (NewNotebookActivity.this.patternColor == patternColors[0]) 
       {
        NewNotebookActivity.this.patternColor = patternColors[1];
       }
       else if (NewNotebookActivity.this.patternColor == patternColors[1]) 
       {
        NewNotebookActivity.this.patternColor = patternColors[2];
       }
       else if (NewNotebookActivity.this.patternColor == patternColors[2]) 
       {
        NewNotebookActivity.this.patternColor = patternColors[3];
       }
       else if (NewNotebookActivity.this.patternColor == patternColors[3]) 
       {
        NewNotebookActivity.this.patternColor = patternColors[4];
       }
       else
       {
        NewNotebookActivity.this.patternColor = patternColors[0];
       }
       NewNotebookActivity.this.paperView.setPatternColor(NewNotebookActivity.this.patternColor);
       NewNotebookActivity.this.patternColorPicker.setColor(NewNotebookActivity.this.patternColor);
      }
     }
     break;
    case R.id.newnotebook_paper_plain:
     {
      NewNotebookActivity.this.pattern = Notebook.PaperPattern.Plain;
      NewNotebookActivity.this.paperView.setPattern(NewNotebookActivity.this.pattern);
      NewNotebookActivity.this.paperPatternSize.setEnabled(false);
      NewNotebookActivity.this.paperPatternSizeText.setEnabled(false);
      NewNotebookActivity.this.patternColorPicker.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerText.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerTextRed.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerTextGreen.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerTextBlue.setEnabled(false);
      NewNotebookActivity.this.paperGroupCheckeredImage.clearCheck();
      NewNotebookActivity.this.paperGroupCustom.clearCheck();
      break;
     }
    case R.id.newnotebook_paper_ruled:
     {
      NewNotebookActivity.this.pattern = Notebook.PaperPattern.Ruled;
      NewNotebookActivity.this.paperView.setPattern(NewNotebookActivity.this.pattern);
      NewNotebookActivity.this.paperPatternSize.setEnabled(true);
      NewNotebookActivity.this.paperPatternSizeText.setEnabled(true);
      NewNotebookActivity.this.patternColorPicker.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerText.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextRed.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextGreen.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextBlue.setEnabled(true);
      NewNotebookActivity.this.paperGroupCheckeredImage.clearCheck();
      NewNotebookActivity.this.paperGroupCustom.clearCheck();
      break;
     }
    case R.id.newnotebook_paper_checkered:
     {
      NewNotebookActivity.this.pattern = Notebook.PaperPattern.Checkered;
      NewNotebookActivity.this.paperView.setPattern(NewNotebookActivity.this.pattern);
      NewNotebookActivity.this.paperPatternSize.setEnabled(true);
      NewNotebookActivity.this.paperPatternSizeText.setEnabled(true);
      NewNotebookActivity.this.patternColorPicker.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerText.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextRed.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextGreen.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextBlue.setEnabled(true);
      NewNotebookActivity.this.paperGroupPlainRuled.clearCheck();
      NewNotebookActivity.this.paperGroupCustom.clearCheck();
      break;
     }
    case R.id.newnotebook_paper_image:
     {
      NewNotebookActivity.this.pattern = Notebook.PaperPattern.Image;
      // The old image is cleared before the chooser opens, and the new image arrives in the
      // activity result for request code 0.
      NewNotebookActivity.this.paperView.setImageBitmap(null);
      NewNotebookActivity.this.paperView.setPattern(NewNotebookActivity.this.pattern);
      NewNotebookActivity.this.paperPatternSize.setEnabled(false);
      NewNotebookActivity.this.paperPatternSizeText.setEnabled(false);
      NewNotebookActivity.this.patternColorPicker.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerText.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerTextRed.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerTextGreen.setEnabled(false);
      NewNotebookActivity.this.patternColorPickerTextBlue.setEnabled(false);
      NewNotebookActivity.this.paperGroupPlainRuled.clearCheck();
      NewNotebookActivity.this.paperGroupCustom.clearCheck();
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("image/*");
      // The chooser is only started when some app can answer the request. Otherwise a dialog
      // explains why no image can be picked.
      if (getPackageManager().resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY) != null)
      {
       try
       {
        NewNotebookActivity.this.startActivityForResult(Intent.createChooser(intent,getString(R.string.general_import_image_select)),0);
       }
       catch (ActivityNotFoundException e)
       {
        Snack.makeText(NewNotebookActivity.this,R.string.general_import_image_abort_toast,Snack.Type.Error).show();
       }
       catch (Exception e)
       {
        Snack.makeText(NewNotebookActivity.this,R.string.general_import_image_abort_toast,Snack.Type.Error).show();
       }
       catch (Error e)
       {
        Snack.makeText(NewNotebookActivity.this,R.string.general_import_image_abort_toast,Snack.Type.Error).show();
       }
      }
      else
      {
       Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
       builder.setMessage(R.string.general_image_selection_noapp_message).setCancelable(false).setPositiveButton(R.string.general_OK,
                                                                                                                  new DialogInterface.OnClickListener()
                                                                                                                  {
                                                                                                                   @Override
                                                                                                                   public void onClick(DialogInterface dialog,int which)
                                                                                                                   {
                                                                                                                    NewNotebookActivity.this.communicationShown = null;
                                                                                                                   }
                                                                                                                  }
                                                                                                                 );
       Communication communication = builder.create();
       communication.setTitle(R.string.general_image_selection_noapp_title);
       communication.setIcon(R.drawable.ic_dialog_error_active);
       NewNotebookActivity.this.communicationShown = communication;
       communication.show();
      }
     }
     break;
    case R.id.newnotebook_paper_custom:
     {
      NewNotebookActivity.this.pattern = Notebook.PaperPattern.Custom;
      NewNotebookActivity.this.paperView.setPattern(NewNotebookActivity.this.pattern);
      NewNotebookActivity.this.paperPatternSize.setEnabled(true);
      NewNotebookActivity.this.paperPatternSizeText.setEnabled(true);
      NewNotebookActivity.this.patternColorPicker.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerText.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextRed.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextGreen.setEnabled(true);
      NewNotebookActivity.this.patternColorPickerTextBlue.setEnabled(true);
      NewNotebookActivity.this.paperGroupPlainRuled.clearCheck();
      NewNotebookActivity.this.paperGroupCheckeredImage.clearCheck();
      // The editor gets the current JavaScript, with the cursor at its end, and the paper settings
      // through preferences. Caller 0 identifies this screen, and the commit happens before the
      // editor starts so it reads the new values.
      NewNotebookActivity.this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("JavaScriptPaperPatternEditor:caller",0).putString("JavaScriptPaperPatternEditor:customPaperJavaScript",customPaperJavaScript).putInt("JavaScriptPaperPatternEditor:editTextSelectionStart",customPaperJavaScript.length()).putInt("JavaScriptPaperPatternEditor:editTextSelectionEnd",customPaperJavaScript.length()).putInt("JavaScriptPaperPatternEditor:paperWidth",NewNotebookActivity.this.width).putInt("JavaScriptPaperPatternEditor:paperHeight",NewNotebookActivity.this.height).putFloat("JavaScriptPaperPatternEditor:paperScale",NewNotebookActivity.this.scale).putInt("JavaScriptPaperPatternEditor:paperColor",paperColor).putInt("JavaScriptPaperPatternEditor:patternColor",patternColor).commit();
      try
      {
       Intent intent = new Intent(NewNotebookActivity.this,JavaScriptPaperPatternEditorActivity.class);
       NewNotebookActivity.this.startActivity(intent);
      }
      catch (Exception e)
      {
       Snack.makeText(NewNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
      }
      catch (Error e)
      {
       Snack.makeText(NewNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
      }
     }
     break;
    case R.id.newnotebook_paper_pattern_help:
     new PaperPatternHelpDialog();
     break;
    case R.id.newnotebook_paper_size_help:
     new PaperSizeHelpDialog();
     break;
    case R.id.newnotebook_paper_zoom_on:
     NewNotebookActivity.this.zoomOn = NewNotebookActivity.this.paperZoomOn.isChecked();
     break;
    case R.id.newnotebook_text_layer_standard_settings:
     NewNotebookActivity.this.textLayerSettings = false;
     break;
    // Choosing custom settings opens the text layer dialog at once. Standard settings just clear
    // the flag.
    case R.id.newnotebook_text_layer_custom_settings:
     NewNotebookActivity.this.textLayerSettings = true;
     new TextLayerDialog();
     break;
    case R.id.newnotebook_cancel:
     NewNotebookActivity.this.setResult(RESULT_CANCELED);
     NewNotebookActivity.this.finish();
     break;
    case R.id.newnotebook_create:
    case R.id.newnotebook_create_and_open:
     // The same validity rules as the menu item state: the name is not empty, ".", ".." and has no
     // path separator; it is free in the chosen folder; width and height each lie between 100 and
     // the Notebook maximum. If the rules fail, the click does nothing.
     if 
     (
      NewNotebookActivity.this.name.isEmpty()
      ||
      NewNotebookActivity.this.name.equals(".")
      ||
      NewNotebookActivity.this.name.equals("..")
      ||
      NewNotebookActivity.this.name.contains(File.separator)
      ||
      Notebook.isNameAvailableForNotebook(NewNotebookActivity.this,NewNotebookActivity.this.path,NewNotebookActivity.this.name) == false
      ||
      NewNotebookActivity.this.width < 100
      ||
      NewNotebookActivity.this.width > Notebook.widthMax
      ||
      NewNotebookActivity.this.height < 100
      ||
      NewNotebookActivity.this.height > Notebook.heightMax
     )
     {
      break;
     }
     else
     {
      // probe whether the page cache for a page of this size would fit into memory
      boolean goingToThrowOutOfMemoryError = false;
      try
      {
       // Each branch allocates as many page-sized ARGB_8888 bitmaps as the chosen page cache and
       // buffer settings would hold, plus one at 30 % of each side. If all of them fit, the page
       // size is accepted. For the default 1280 x 1811 page, each full bitmap takes 1280 * 1811 *
       // 4 = 9,272,320 bytes, and the small one is 384 x 543.
       if (LectureNotesPrefs.getLargerPageCache(NewNotebookActivity.this) == true)
       {
        if (LectureNotesPrefs.getPageBuffer(NewNotebookActivity.this) == true)
        {
         // The larger cache with a page buffer uses ten full bitmaps plus one small one.
         Bitmap bitmap1v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap2v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap3v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap4v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap5v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap6v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap7v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap8v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap9v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap10v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap11v1 = Bitmap.createBitmap((int)(NewNotebookActivity.this.width * 0.3F),(int)(NewNotebookActivity.this.height * 0.3F),Bitmap.Config.ARGB_8888);
         if 
         (
          bitmap1v1 == null
          ||
          bitmap2v1 == null
          ||
          bitmap3v1 == null
          ||
          bitmap4v1 == null
          ||
          bitmap5v1 == null
          ||
          bitmap6v1 == null
          ||
          bitmap7v1 == null
          ||
          bitmap8v1 == null
          ||
          bitmap9v1 == null
          ||
          bitmap10v1 == null
          ||
          bitmap11v1 == null
         )
         {
          goingToThrowOutOfMemoryError = true;
         }
         else
         {
          // The probe bitmaps are released at once so that the memory they took is free again
          // before the notebook is built.
          try
          {
           bitmap1v1.recycle();
           bitmap2v1.recycle();
           bitmap3v1.recycle();
           bitmap4v1.recycle();
           bitmap5v1.recycle();
           bitmap6v1.recycle();
           bitmap7v1.recycle();
           bitmap8v1.recycle();
           bitmap9v1.recycle();
           bitmap10v1.recycle();
           bitmap11v1.recycle();
          }
          catch (OutOfMemoryError e)
          {
          }
         }
        }
        else
        {
         // The larger cache without a page buffer uses nine full bitmaps plus one small one.
         Bitmap bitmap1v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap2v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap3v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap4v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap5v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap6v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap7v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap8v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap9v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
         Bitmap bitmap10v1 = Bitmap.createBitmap((int)(NewNotebookActivity.this.width * 0.3F),(int)(NewNotebookActivity.this.height * 0.3F),Bitmap.Config.ARGB_8888);
         if 
         (
          bitmap1v1 == null
          ||
          bitmap2v1 == null
          ||
          bitmap3v1 == null
          ||
          bitmap4v1 == null
          ||
          bitmap5v1 == null
          ||
          bitmap6v1 == null
          ||
          bitmap7v1 == null
          ||
          bitmap8v1 == null
          ||
          bitmap9v1 == null
          ||
          bitmap10v1 == null
         )
         {
          goingToThrowOutOfMemoryError = true;
         }
         else
         {
          try
          {
           bitmap1v1.recycle();
           bitmap2v1.recycle();
           bitmap3v1.recycle();
           bitmap4v1.recycle();
           bitmap5v1.recycle();
           bitmap6v1.recycle();
           bitmap7v1.recycle();
           bitmap8v1.recycle();
           bitmap9v1.recycle();
           bitmap10v1.recycle();
          }
          catch (OutOfMemoryError e)
          {
          }
         }
        }
       }
       else if (LectureNotesPrefs.getSmallerPageCache(NewNotebookActivity.this) == false && LectureNotesPrefs.getPageBuffer(NewNotebookActivity.this) == true)
       {
        // The normal cache with a page buffer uses five full bitmaps plus one small one.
        Bitmap bitmap1v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap2v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap3v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap4v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap5v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap6v1 = Bitmap.createBitmap((int)(NewNotebookActivity.this.width * 0.3F),(int)(NewNotebookActivity.this.height * 0.3F),Bitmap.Config.ARGB_8888);
        if 
        (
         bitmap1v1 == null
         ||
         bitmap2v1 == null
         ||
         bitmap3v1 == null
         ||
         bitmap4v1 == null
         ||
         bitmap5v1 == null
         ||
         bitmap6v1 == null
        )
        {
         goingToThrowOutOfMemoryError = true;
        }
        else
        {
         try
         {
          bitmap1v1.recycle();
          bitmap2v1.recycle();
          bitmap3v1.recycle();
          bitmap4v1.recycle();
          bitmap5v1.recycle();
          bitmap6v1.recycle();
         }
         catch (OutOfMemoryError e)
         {
         }
        }
       }
       else
       {
        // All other settings use four full bitmaps plus one small one.
        Bitmap bitmap1v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap2v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap3v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap4v1 = Bitmap.createBitmap(NewNotebookActivity.this.width,NewNotebookActivity.this.height,Bitmap.Config.ARGB_8888);
        Bitmap bitmap5v1 = Bitmap.createBitmap((int)(NewNotebookActivity.this.width * 0.3F),(int)(NewNotebookActivity.this.height * 0.3F),Bitmap.Config.ARGB_8888);
        if 
        (
         bitmap1v1 == null
         ||
         bitmap2v1 == null
         ||
         bitmap3v1 == null
         ||
         bitmap4v1 == null
         ||
         bitmap5v1 == null
        )
        {
         goingToThrowOutOfMemoryError = true;
        }
        else
        {
         try
         {
          bitmap1v1.recycle();
          bitmap2v1.recycle();
          bitmap3v1.recycle();
          bitmap4v1.recycle();
          bitmap5v1.recycle();
         }
         catch (OutOfMemoryError e)
         {
         }
        }
       }
      }
      catch (OutOfMemoryError e)
      {
       goingToThrowOutOfMemoryError = true;
      }
      if (goingToThrowOutOfMemoryError == false)
      {
       Notebook notebook = new Notebook(NewNotebookActivity.this,NewNotebookActivity.this.path,NewNotebookActivity.this.name);
       notebook.setPaperProperties(NewNotebookActivity.this.width,NewNotebookActivity.this.height,NewNotebookActivity.this.pattern,NewNotebookActivity.this.scale,NewNotebookActivity.this.paperColor,NewNotebookActivity.this.patternColor);
       notebook.setTextLayerSettings
       (
        NewNotebookActivity.this.textLayerSettings,
        NewNotebookActivity.this.textLayerFontFamily,
        NewNotebookActivity.this.textLayerFontStyle,
        NewNotebookActivity.this.textLayerFontSize,
        NewNotebookActivity.this.textLayerFontColor,
        NewNotebookActivity.this.textLayerLeftMargin,
        NewNotebookActivity.this.textLayerTopMargin,
        NewNotebookActivity.this.textLayerRightMargin,
        NewNotebookActivity.this.textLayerBottomMargin
       );
       notebook.setCoverColor(NewNotebookActivity.this.coverColor);
       notebook.setCoverStyle(NewNotebookActivity.this.coverStyle);
       // The zoom checkbox only switches between the zooming and plain variant of the notebook's
       // current fit direction. Height maps to HeightZoom and back, and any other fit falls to the
       // width variants.
       if (NewNotebookActivity.this.zoomOn == true)
       {
        switch (notebook.getPaperFit())
        {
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
       }
       else
       {
        switch (notebook.getPaperFit())
        {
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
       notebook.setPaperZoom(NewNotebookActivity.this.zoom);
       notebook.writeXMLFile();
       // When no usable pattern image exists, null is written so that no stale pattern image is
       // left for this notebook. The cover check below does the same.
       if 
       (
        NewNotebookActivity.this.pattern != Notebook.PaperPattern.Image
        ||
        NewNotebookActivity.this.imageBitmap == null
        ||
        NewNotebookActivity.this.imageBitmap.isRecycled() == true
       )
       {
        notebook.writeImageBitmapToFile(null);
       }
       if 
       (
        (
         (
          NewNotebookActivity.this.coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphic 
          && 
          NewNotebookActivity.this.coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel
          &&
          NewNotebookActivity.this.coverStyle != Notebook.CoverStyle.Image
          &&
          NewNotebookActivity.this.coverStyle != Notebook.CoverStyle.ImageWithoutLabel
         )
         ||
         NewNotebookActivity.this.coverImageBitmap == null 
         ||
         NewNotebookActivity.this.coverImageBitmap.isRecycled() == true
        )
       )
       {
        notebook.writeCoverImageBitmapToFile(null);
       }
       boolean finish = true;
       if 
       (
        (
         NewNotebookActivity.this.pattern == Notebook.PaperPattern.Image
         &&
         NewNotebookActivity.this.imageBitmap != null
         &&
         NewNotebookActivity.this.imageBitmap.isRecycled() == false
        )
        ||
        (
         (
          NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic
          ||
          NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel
          ||
          NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.Image
          ||
          NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithoutLabel
         )
         &&
         NewNotebookActivity.this.coverImageBitmap != null
         &&
         NewNotebookActivity.this.coverImageBitmap.isRecycled() == false
        )
       )
       {
        // The activity must not finish yet, because the images are written in the background. The
        // task's onPostExecute sets RESULT_OK and finishes the activity instead of the block at
        // the end of this branch.
        finish = false;
        class WriteImageBitmaps extends AsyncTask<Integer,Void,Boolean>
        {
         @Override
         public Boolean doInBackground(Integer... number)
         {
          if 
          (
           NewNotebookActivity.this.pattern == Notebook.PaperPattern.Image
           &&
           NewNotebookActivity.this.imageBitmap != null
           &&
           NewNotebookActivity.this.imageBitmap.isRecycled() == false
          )
          {
           notebook.writeImageBitmapToFileNoSnack(NewNotebookActivity.this.imageBitmap);
          }
          if 
          (
           (
            NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic
            ||
            NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel
            ||
            NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.Image
            ||
            NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithoutLabel
           )
           &&
           NewNotebookActivity.this.coverImageBitmap != null
           &&
           NewNotebookActivity.this.coverImageBitmap.isRecycled() == false
          )
          {
           notebook.writeCoverImageBitmapToFileNoSnack(NewNotebookActivity.this.coverImageBitmap);
          }
          // Shortcut info is only refreshed on N_MR1 and later, both here and on the direct finish
          // path below. This way the new notebook's icon exists before the shortcuts are rebuilt.
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1)
          {
           NotebookFolderIcon.getNotebookIcon(NewNotebookActivity.this,notebook,NewNotebookActivity.this.useElaborateIcons);
           NotebooksBoardActivity.updateShortcutInfo(NewNotebookActivity.this);
          }
          // Lets the progress dialog stay visible for a moment before it is dismissed in
          // onPostExecute, even when the write is quick.
          if (advancement != null) advancement.sleep();
          return Boolean.valueOf(true);
         }

         @Override
         public void onPostExecute(Boolean result)
         {
          if (advancement != null) advancement.dismiss();
          advancement = null;
          NewNotebookActivity.this.setResult(RESULT_OK);
          NewNotebookActivity.this.finish();
         }
        }
        try
        {
         // Index 0 is the pattern image alone, 1 the cover image alone and 2 both; the index is
         // worked out below from which images are pending.
         int[] windowTitle = new int[]{R.string.general_save_pattern_image,
                                       R.string.general_save_cover_image,
                                       R.string.general_save_pattern_cover_images,
         };
         // Worked example: a pattern image alone gives 1, then 1 - 1 = 0; a cover image alone
         // gives 0 + 2 - 1 = 1; both give 1 + 2 - 1 = 2. The decrement further down turns this sum
         // into an array index, so it is only valid because this block runs only when at least one
         // image is pending.
         int windowTitleIndex = (NewNotebookActivity.this.pattern == Notebook.PaperPattern.Image && NewNotebookActivity.this.imageBitmap != null && NewNotebookActivity.this.imageBitmap.isRecycled() == false) ? 1 : 0;
         if 
         (
          (
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic
           ||
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel
           ||
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.Image
           ||
           NewNotebookActivity.this.coverStyle == Notebook.CoverStyle.ImageWithoutLabel
          )
          &&
          NewNotebookActivity.this.coverImageBitmap != null
          &&
          NewNotebookActivity.this.coverImageBitmap.isRecycled() == false
         )
         {
          windowTitleIndex += 2;
         }
         // Turns the sum of 1 (pattern) and 2 (cover) into an index from 0 to 2. If neither image
         // were pending, this would give -1.
         windowTitleIndex--;
         advancement = new Advancement(NewNotebookActivity.this);
         advancement.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         advancement.setCancelable(false);
         advancement.setTitle(windowTitle[windowTitleIndex]);
         advancement.setMessage(R.string.general_writing_image_progress_message);
         advancement.show();
         new WriteImageBitmaps().execute(new Integer[0]);
        }
        catch (Exception e)
        {
        }
        catch (Error e)
        {
        }
       }
       // This runs on the UI thread while the image task may still be working. It writes the
       // custom JavaScript, or null to mark that there is none, before the activity finishes on
       // either path.
       notebook.writeCustomPaperJavaScriptToFile((NewNotebookActivity.this.customPaperJavaScript.isEmpty() == false) ? NewNotebookActivity.this.customPaperJavaScript : null);
       // Create and open hands the new notebook's path and name to the notebook content screen
       // through preferences. Plain create records it as just closed so the board can point to it.
       if (view.getId() == R.id.newnotebook_create_and_open)
       {
        getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putString("NotebookContent:path",notebook.getPath()).putString("NotebookContent:name",notebook.getBaseName()).commit();
        // A notebook based on a PDF gets the delayed variant of the tunnel flag, and the others
        // get the immediate one.
        if (getSharedPreferences("LectureNotes",MODE_PRIVATE).getBoolean("NewNotebook:basedOnPDF",false) == true)
        {
         getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putBoolean("NotebookContent:delayedTunnel",true).commit();
        }
        else
        {
         getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putBoolean("NotebookContent:tunnel",true).putBoolean("NotebookContent:tunnelPresentation",false).commit();
        }
       }
       else
       {
        getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed",notebook.getName()).commit();
       }
       if (finish == true)
       {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1)
        {
         NotebookFolderIcon.getNotebookIcon(NewNotebookActivity.this,notebook,NewNotebookActivity.this.useElaborateIcons);
         NotebooksBoardActivity.updateShortcutInfo(NewNotebookActivity.this);
        }
        NewNotebookActivity.this.setResult(RESULT_OK);
        NewNotebookActivity.this.finish();
       }
      }
      else
      {
       Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
       // The message depends on whether the larger page cache is on, because that setting raises
       // the memory needed per page.
       builder.setMessage(LectureNotesPrefs.getLargerPageCache(NewNotebookActivity.this) ? R.string.general_notebook_page_too_large_larger_page_cache_message : R.string.general_notebook_page_too_large_message).setCancelable(false).setPositiveButton(R.string.general_OK,
                                                                                                                                                                                                                                                              new DialogInterface.OnClickListener()
                                                                                                                                                                                                                                                              {
                                                                                                                                                                                                                                                               @Override
                                                                                                                                                                                                                                                               public void onClick(DialogInterface dialog,int which)
                                                                                                                                                                                                                                                               {
                                                                                                                                                                                                                                                                NewNotebookActivity.this.communicationShown = null;
                                                                                                                                                                                                                                                               }
                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                             );
       Communication communication = builder.create();
       communication.setTitle(R.string.general_notebook_page_too_large_title);
       communication.setIcon(R.drawable.ic_dialog_error_active);
       NewNotebookActivity.this.communicationShown = communication;
       communication.show();
      }
     }
     break;
    default:
   }
  }
 };

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            switch(view.getId()) {
                case R.id.newnotebook_notebook_cover_view:
                    // Flashing the cover confirms the long press before the cover dialog opens.
                    coverView.flashHighlight();
                    new NotebookCoverDialog();
                    break;

                case R.id.newnotebook_name_time_stamp:
                    final String timeStampFormat = getString(R.string.general_time_stamp_format);
                    int padding;
                    String[] timeStamps;

                    timeStamps = StringTools.getFileTimeStamps(timeStampFormat);

                    // Padding is 2dp scaled by the dialog size setting. With a density of 2.0 and
                    // a fraction of 1.0, that gives 4px.
                    padding = (int)(2.0f * screenDensityScale*LectureNotes.dialogSizeFraction[dialogSize]);
                    TextView[] timeStampViews = new TextView[timeStamps.length];
                    for (int i = 0; i < timeStamps.length; i++) {
                        timeStampViews[i] = new TextView(NewNotebookActivity.this);
                        timeStampViews[i].setText(timeStamps[i]);
                        timeStampViews[i].setTextSize(LectureNotes.textSize[dialogSize]);
                        timeStampViews[i].setPadding(2*padding, padding, 2*padding, padding);
                    }
                    TextView timeStampTitle = new TextView(NewNotebookActivity.this);
                    timeStampTitle.setText(R.string.general_choose_time_stamp);
                    timeStampTitle.setTextSize(LectureNotes.textSize[dialogSize]);
                    timeStampTitle.setTag("TAG_TEXTVIEW_LONG_TEXT");
                    ListView timeStampView = new ListView(NewNotebookActivity.this);
                    timeStampView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f));
                    timeStampView.setPadding(0, padding, 0, padding);
                    timeStampView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                    timeStampView.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
                    timeStampView.setAdapter(new ViewAdapter(NewNotebookActivity.this, timeStampViews));
                    final CheckBox allowOverrideTimeStamp = new CheckBox(NewNotebookActivity.this);
                    allowOverrideTimeStamp.setText(R.string.general_override_existing_name);
                    allowOverrideTimeStamp.setTextSize(LectureNotes.textSize[dialogSize]);
                    // Defaults to true, so before any choice is saved a chosen stamp replaces the
                    // whole name.
                    allowOverrideTimeStamp.setChecked(getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("NotebooksBoard:timeStampOverride", true));
                    LinearLayout timeStampLinearLayout = new LinearLayout(NewNotebookActivity.this);
                    timeStampLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    timeStampLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    timeStampLinearLayout.addView(timeStampTitle);
                    timeStampLinearLayout.addView(timeStampView);
                    timeStampLinearLayout.addView(allowOverrideTimeStamp);

                    final Communication.Builder timeStampDialogBuilder = new Communication.Builder(NewNotebookActivity.this);
                    timeStampDialogBuilder.setCancelable(true).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // communicationShown tracks the dialog that is currently open. Every
                            // way of closing it must clear it, or a stale dialog stays referenced.
                            communicationShown = null;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            communicationShown = null;
                        }
                    });
                    final Communication timeStampDialog = timeStampDialogBuilder.create();
                    timeStampDialog.setTitle(R.string.general_time_stamp);
                    timeStampDialog.setView(timeStampLinearLayout);

                    timeStampView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                            timeStampDialog.dismiss();
                            communicationShown = null;

                            String chosenTimeStamp;
                            String str;

                            // The list is rebuilt with the default format here, while the rows
                            // shown were built with the general_time_stamp_format string; the
                            // clamp only assumes both calls return arrays of the same length, so
                            // an index past the end picks the last entry instead of throwing.
                            String[] timeStamps = StringTools.getFileTimeStamps();
                            // Clamps the tapped row into 0..length-1. With three stamps, an index
                            // of 5 becomes 2 and -1 becomes 0.
                            index = Math.min(Math.max(index, 0), timeStamps.length-1);
                            chosenTimeStamp = timeStamps[index];

                            SharedPreferences preferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                            // The chosen variant and the override choice are saved together, so
                            // the next dialog opens with the same checkbox state.
                            preferences.edit().putInt("NotebooksBoard:timeStampVariant", index).putBoolean("NotebooksBoard:timeStampOverride", allowOverrideTimeStamp.isChecked()).commit();

                            int selection;
                            if (allowOverrideTimeStamp.isChecked()) {
                                // With override on, the whole name is replaced by the stamp and
                                // the caret goes to its end.
                                name = chosenTimeStamp;
                                selection = chosenTimeStamp.length();
                            }
                            else {
                                str = nameView.getText().toString();
                                // The selection ends can be -1 or reversed, for example when the
                                // user dragged leftwards. The smaller end is clamped into
                                // 0..length so that substring cannot throw.
                                int start = Math.min(Math.max(Math.min(nameView.getSelectionStart(), nameView.getSelectionEnd()), 0), str.length());
                                int end = Math.min(Math.max(Math.max(nameView.getSelectionStart(), nameView.getSelectionEnd()), 0), str.length());
                                // Replaces the selected text with the stamp, or inserts it at the
                                // caret when nothing is selected. For "Lecture" with the caret at
                                // 7 and stamp "X", the name becomes "LectureX" and the caret goes
                                // to 8.
                                name = str.substring(0, start) + chosenTimeStamp + str.substring(end);
                                selection = start + chosenTimeStamp.length();
                            }

                            // With elaborate icons the cover keeps its own look, so only the plain
                            // cover shows the name.
                            if (!useElaborateIcons) {
                                coverView.setDefaultName(name);
                            }
                            nameView.setText(name);
                            nameView.setSelection(selection);
                            nameView.setError(null);

                            // Applies the same validity rule as typed input. An empty name, "." or
                            // "..", one containing the path separator, one already taken in path,
                            // or a size outside 100..max all disable creation.
                            boolean inputInvalid = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) ||
                                    !Notebook.isNameAvailableForNotebook(NewNotebookActivity.this, path, name) || width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax;

                            // The menu item views exist only once the custom menu has been built.
                            // Before that they are null and must not be touched.
                            if (customMenuItemsSet) {
                                createItem.setEnabled(!inputInvalid);
                                createAndOpenItem.setEnabled(!inputInvalid);
                                if (Build.VERSION.SDK_INT >= 14) {
                                    createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this, inputInvalid ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
                                    createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this, inputInvalid ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
                                }
                                else {
                                    createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this, inputInvalid ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark: R.drawable.ic_menu_search_tagger)), null, null, null);
                                    createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this, inputInvalid ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
                                }
                            }

                            // For invalid input this stores a time one second ahead, and zero
                            // otherwise. Presumably the error is shown after that delay rather
                            // than at once.
                            changeTimeStamp = (inputInvalid) ? (SystemClock.uptimeMillis() + 1000) : 0;
                        }
                    });

                    // The dialog is recorded before it is shown, so it is tracked for as long as
                    // it is visible.
                    communicationShown = timeStampDialog;
                    timeStampDialog.show();
                    break;

                case R.id.newnotebook_template:
                    // The order of this array fixes the stored meaning of
                    // NewNotebook:templateVariant. Reordering it changes what saved values mean.
                    final int[] templateTypes = new int[] { R.string.newnotebook_template_type_with_name, R.string.newnotebook_template_type_without_name };

                    padding = (int)(2.0f * screenDensityScale*LectureNotes.dialogSizeFraction[dialogSize]);
                    TextView[] templateViews = new TextView[2];
                    for (int i = 0; i < 2; i++) {
                        templateViews[i] = new TextView(NewNotebookActivity.this);
                        templateViews[i].setText(templateTypes[i]);
                        templateViews[i].setTextSize(LectureNotes.textSize[dialogSize]);
                        templateViews[i].setPadding(2*padding, padding, 2*padding, padding);
                    }
                    TextView templatesTitle = new TextView(NewNotebookActivity.this);
                    templatesTitle.setText(R.string.newnotebook_template_type_title);
                    templatesTitle.setTextSize(LectureNotes.textSize[dialogSize]);
                    templatesTitle.setTag("TAG_TEXTVIEW_LONG_TEXT");
                    ListView templatesView = new ListView(NewNotebookActivity.this);
                    templatesView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f));
                    templatesView.setPadding(0, padding, 0, 0);
                    templatesView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                    // Only two rows are shown, so the list is tagged to expand fully. The
                    // time-stamp list, which can be longer, only expands partially.
                    templatesView.setTag("TAG_LISTVIEW_FULLY_EXPAND");
                    templatesView.setAdapter(new ViewAdapter(NewNotebookActivity.this, templateViews));

                    LinearLayout templatesLinearLayout = new LinearLayout(NewNotebookActivity.this);
                    templatesLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    templatesLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    templatesLinearLayout.addView(templatesTitle);
                    templatesLinearLayout.addView(templatesView);

                    final Communication.Builder templateDialogBuilder = new Communication.Builder(NewNotebookActivity.this);
                    templateDialogBuilder.setCancelable(true).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            communicationShown = null;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            communicationShown = null;
                        }
                    });
                    final Communication templateDialog = templateDialogBuilder.create();
                    templateDialog.setTitle(R.string.general_use_template);
                    templateDialog.setView(templatesLinearLayout);

                    templatesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                            templateDialog.dismiss();
                            communicationShown = null;

                            int templateType;

                            // Clamps the row into the two template types. The row position itself
                            // is what gets stored as the variant, so 0 means with name and 1 means
                            // without name.
                            index = Math.min(Math.max(index, 0), templateTypes.length-1);
                            templateType = index;

                            SharedPreferences preferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                            preferences.edit().putInt("NewNotebook:templateVariant", templateType).commit();
                        }
                    });

                    communicationShown = templateDialog;
                    templateDialog.show();
                    break;

                default:
                    break;
            }
            // Every long click counts as consumed, even on views this listener does not handle, so
            // no ordinary click follows it.
            return true;
        }
    };

    /**
     * Builds the new-notebook dialog: wires up the cover, paper, name, size, zoom, pattern and
     * colour views, applies the theme backgrounds, and starts a periodic check that reports
     * invalid name or size entries.
     */
    private void setUpDialog() {
        coverView = (NotebookCoverView) findViewById(R.id.newnotebook_notebook_cover_view);
        coverView.doNotHighlightWhenPressed();
        // The default name is drawn on the plain cover only; with elaborate icons the bitmap cover
        // view is used instead.
        if (!useElaborateIcons) {
            coverView.setDefaultName(name);
        }
        coverView.setOnClickListener(onClickListener);
        coverView.setOnLongClickListener(onLongClickListener);

        bitmapView = (BitmapCoverWithNameView) findViewById(R.id.newnotebook_bitmap_cover_view);
        bitmapView.setType(BitmapCoverWithNameView.Type.Notebook);
        bitmapView.doNotHighlightWhenPressed();
        bitmapView.setOnClickListener(onClickListener);
        bitmapView.setOnLongClickListener(onLongClickListener);

        paperView = (PaperView) findViewById(R.id.newnotebook_notebook_paper_view);
        paperView.setPaperColor(paperColor);
        paperView.setPatternColor(patternColor);
        paperView.setPattern(pattern);
        // Clears any image and custom-paper script so the preview starts from the plain pattern
        // alone.
        paperView.setImageBitmap(null);
        paperView.setCustomPaperJavaScript(null);
        paperView.setScale(scale);
        // The upper bound 1.5 is also the divisor used for the pattern-size seek bar.
        paperView.setMaxScale(1.5f);
        paperView.setOnClickListener(onClickListener);

        pathView = (TextView) findViewById(R.id.newnotebook_path);
        // An empty path stands for the top-level board, which is shown by its italic localized
        // name instead of a path.
        if (path.isEmpty()) {
            // When the default typeface only fakes italics, a narrow space is added after the
            // italic board name.
            String pathString = getString(R.string.general_notebooksboard) + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
            Spannable pathSpannable = new SpannableStringBuilder(pathString);
            pathSpannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, pathString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pathView.setText(pathSpannable);
        } else {
            pathView.setText(path);
        }
        pathChangeView = (TextView) findViewById(R.id.newnotebook_path_change);
        pathChangeView.setOnClickListener(onClickListener);

        nameView = (EditText) findViewById(R.id.newnotebook_name);
        nameView.setText(name);
        // Places the cursor at the end of the prefilled name.
        nameView.setSelection(name.length());
        // Clears any error left from before, so errors appear only through the delayed check.
        nameView.setError(null);
        // The text watcher is added after setText so that filling in the initial name does not
        // trigger it.
        nameView.addTextChangedListener(nameViewTextWatcher);

        widthView = (EditText) findViewById(R.id.newnotebook_paper_width);
        widthView.setText(Integer.toString(width));
        widthView.setError(null);
        widthView.addTextChangedListener(widthViewTextWatcher);

        heightView = (EditText) findViewById(R.id.newnotebook_paper_height);
        heightView.setText(Integer.toString(height));
        heightView.setError(null);
        heightView.addTextChangedListener(heightViewTextWatcher);

        nameHelpView = (TextView) findViewById(R.id.newnotebook_name_help);
        nameHelpView.setOnClickListener(onClickListener);

        paperSizeHelpView = (TextView) findViewById(R.id.newnotebook_paper_size_help);
        paperSizeHelpView.setOnClickListener(onClickListener);

        paperSizeExchangeView = (TextView) findViewById(R.id.newnotebook_paper_size_exchange);
        paperSizeExchangeView.setOnClickListener(onClickListener);

        paperTypeHelpView = (TextView) findViewById(R.id.newnotebook_paper_pattern_help);
        paperTypeHelpView.setOnClickListener(onClickListener);

        nameTimeStampView = (TextView) findViewById(R.id.newnotebook_name_time_stamp);
        nameTimeStampView.setOnClickListener(onClickListener);
        nameTimeStampView.setOnLongClickListener(onLongClickListener);

        templateView = (TextView) findViewById(R.id.newnotebook_template);
        templateView.setOnClickListener(onClickListener);
        templateView.setOnLongClickListener(onLongClickListener);

        if (useDarkTheme) {
            try {
                // dialogSize 1 and 2 choose the smaller rounded backgrounds; any other value,
                // including the default 0, uses the standard ones.
                switch (dialogSize) {
                    case 1:
                        LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeHelpView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeExchangeView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
                        break;
                    case 2:
                        LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeHelpView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeExchangeView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
                        break;
                    default:
                        LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeHelpView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeExchangeView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
                        break;
                }
            } catch (Exception error) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ignored) {}
                setResult(Activity.RESULT_CANCELED);
                finish();
                // Returning here skips the rest of the setup, so no later view is wired and the
                // periodic check is never started.
                return;
            } catch (Error error) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ignored) {}
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
            // In the dark theme these clickable labels are given black text to go with the
            // dark-theme backgrounds set above.
            pathChangeView.setTextColor(LectureNotes.getColor(this, R.color.black));
            nameHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
            nameTimeStampView.setTextColor(LectureNotes.getColor(this, R.color.black));
            paperSizeHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
            paperSizeExchangeView.setTextColor(LectureNotes.getColor(this, R.color.black));
            paperTypeHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
            templateView.setTextColor(LectureNotes.getColor(this, R.color.black));
        } else {
            try {
                switch (dialogSize) {
                    case 1:
                        LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeHelpView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeExchangeView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
                        break;
                    case 2:
                        LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeHelpView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeExchangeView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
                        break;
                    default:
                        LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeHelpView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeExchangeView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
                        break;
                }
            } catch (Exception error) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ignored) {}
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            } catch (Error error) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ignored) {}
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
        }

        paperZoomOn = (CheckBox) findViewById(R.id.newnotebook_paper_zoom_on);
        paperZoomOn.setOnClickListener(onClickListener);

        paperZoom = (SeekBar) findViewById(R.id.newnotebook_paper_zoom);
        // 195 steps cover the zoom range 0.25 to 10.0 in steps of 0.05.
        paperZoom.setMax(195);
        // Maps zoom from the range 0.25 to 10.0 onto the seek bar's 0 to 195 steps, so each step
        // is 0.05 of zoom. Adding 0.5 before the cast rounds to the nearest step; for example,
        // zoom 1.0 gives (0.75 / 9.75) * 195 + 0.5 = 15.5, which becomes 15. The max of 195 set
        // above and this formula must change together.
        paperZoom.setProgress((int)((zoom - 0.25f) / (10.0f - 0.25f) * 195.0f + 0.5f));
        paperZoom.setOnSeekBarChangeListener(paperZoomSeekBarListener);

        paperZoomValue = (TextView) findViewById(R.id.newnotebook_paper_zoom_value);
        // Shows the zoom as a whole percentage in the dialog's locale, for example 1.0 as "100%".
        paperZoomValue.setText(String.format(locale, "%.0f%%", zoom * 100.0f));

        paperGroupPlainRuled = (RadioGroup) findViewById(R.id.newnotebook_paper_group_plain_ruled);
        paperGroupCheckeredImage = (RadioGroup) findViewById(R.id.newnotebook_paper_group_checkered_image);
        paperGroupCustom = (RadioGroup) findViewById(R.id.newnotebook_paper_group_custom);

        paperPlainButton = (RadioButton) findViewById(R.id.newnotebook_paper_plain);
        paperPlainButton.setOnClickListener(onClickListener);

        paperRuledButton = (RadioButton) findViewById(R.id.newnotebook_paper_ruled);
        paperRuledButton.setOnClickListener(onClickListener);

        paperCheckeredButton = (RadioButton) findViewById(R.id.newnotebook_paper_checkered);
        paperCheckeredButton.setOnClickListener(onClickListener);

        paperImageButton = (RadioButton) findViewById(R.id.newnotebook_paper_image);
        paperImageButton.setOnClickListener(onClickListener);

        paperCustomButton = (RadioButton) findViewById(R.id.newnotebook_paper_custom);
        paperCustomButton.setOnClickListener(onClickListener);

        paperPatternSize = (SeekBar) findViewById(R.id.newnotebook_paper_pattern_size);
        paperPatternSize.setMax(100);
        // Progress is the pattern scale as a percentage of the 1.5 maximum given to paperView
        // above, rounded to the nearest step; for example, scale 0.5 gives 0.5 / 1.5 * 100 + 0.5 =
        // 33.8, which becomes 33. If the max scale changes, this divisor must change with it.
        paperPatternSize.setProgress((int)(scale / 1.5f * 100.0f + 0.5f));
        // The pattern-size controls and the pattern colour controls start disabled.
        paperPatternSize.setEnabled(false);
        paperPatternSize.setOnSeekBarChangeListener(patternSizeSeekBarListener);

        paperPatternSizeText = (TextView) findViewById(R.id.newnotebook_paper_pattern_size_text);
        paperPatternSizeText.setEnabled(false);

        textLayerStandardSettingsButton = (RadioButton) findViewById(R.id.newnotebook_text_layer_standard_settings);
        textLayerStandardSettingsButton.setOnClickListener(onClickListener);

        textLayerCustomSettingsButton = (RadioButton) findViewById(R.id.newnotebook_text_layer_custom_settings);
        textLayerCustomSettingsButton.setOnClickListener(onClickListener);

        paperColorPicker = (ColorPickerView) findViewById(R.id.newnotebook_paper_color_picker);
        paperColorPicker.setComponentPickers((ColorComponentPickerView) findViewById(R.id.newnotebook_paper_color_picker_red), (ColorComponentPickerView) findViewById(R.id.newnotebook_paper_color_picker_green), (ColorComponentPickerView) findViewById(R.id.newnotebook_paper_color_picker_blue));
        paperColorPicker.setColor(paperColor);
        paperColorPicker.setOnInstantlyColorChangedListener(paperColorChangedListener);

        paperColorPickerText = (TextView) findViewById(R.id.newnotebook_paper_color_picker_text);

        patternColorPicker = (ColorPickerView) findViewById(R.id.newnotebook_pattern_color_picker);
        patternColorPicker.setComponentPickers((ColorComponentPickerView) findViewById(R.id.newnotebook_pattern_color_picker_red), (ColorComponentPickerView) findViewById(R.id.newnotebook_pattern_color_picker_green), (ColorComponentPickerView) findViewById(R.id.newnotebook_pattern_color_picker_blue));
        patternColorPicker.setColor(patternColor);
        patternColorPicker.setEnabled(false);
        patternColorPicker.setOnInstantlyColorChangedListener(patternColorChangedListener);

        patternColorPickerText = (TextView) findViewById(R.id.newnotebook_pattern_color_picker_text);
        patternColorPickerText.setEnabled(false);
        patternColorPickerTextRed = (TextView) findViewById(R.id.newnotebook_pattern_color_picker_text_red);
        patternColorPickerTextRed.setEnabled(false);
        patternColorPickerTextGreen = (TextView) findViewById(R.id.newnotebook_pattern_color_picker_text_green);
        patternColorPickerTextGreen.setEnabled(false);
        patternColorPickerTextBlue = (TextView) findViewById(R.id.newnotebook_pattern_color_picker_text_blue);
        patternColorPickerTextBlue.setEnabled(false);

        coverColorPicker = (ColorPickerView) findViewById(R.id.newnotebook_cover_color_picker);
        coverColorPicker.setComponentPickers((ColorComponentPickerView) findViewById(R.id.newnotebook_cover_color_picker_red), (ColorComponentPickerView) findViewById(R.id.newnotebook_cover_color_picker_green), (ColorComponentPickerView) findViewById(R.id.newnotebook_cover_color_picker_blue));
        coverColorPicker.setColor(coverColor);
        coverColorPicker.setOnInstantlyColorChangedListener(coverColorChangedListener);

        coverColorPickerText = (TextView) findViewById(R.id.newnotebook_cover_color_picker_text);

        // A notebook is valid only with a non-empty name that is not "." or "..", contains no path
        // separator and is free at the chosen path, and with width and height each between 100 and
        // their Notebook maximum. The delayed check below repeats these same rules, so both places
        // must change together.
        boolean valid = name.length() > 0 && !name.equals(".") && !name.equals("..") && !name.contains(File.separator) && Notebook.isNameAvailableForNotebook(this, path, name) && width >= 100 && width <= Notebook.widthMax && height >= 100 && height <= Notebook.heightMax;
        // A changeTimeStamp of 0 means no error report is pending. If the starting values are
        // already invalid, the first report is held back for one second so errors do not appear
        // the moment the dialog opens.
        changeTimeStamp = !valid ? SystemClock.uptimeMillis() + 1000 : 0;
        nameView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reports only when no communication is on screen, a report is pending, and its
                // due time has passed. Comparing the difference with 0 keeps the test correct even
                // when the timestamp is far in the future.
                if (communicationShown == null && changeTimeStamp > 0 && SystemClock.uptimeMillis() - changeTimeStamp > 0) {
                    // Only the first failing name rule sets an error, so the user sees one name
                    // message at a time. The order matches the validity test above.
                    if (name.length() == 0) {
                        nameView.setError(getString(R.string.general_notebook_enter_name_error));
                    } else if (name.equals(".")) {
                        nameView.setError(getString(R.string.general_notebook_name_invalid_dot_error));
                    } else if (name.equals("..")) {
                        nameView.setError(getString(R.string.general_notebook_name_invalid_double_dot_error));
                    } else if (name.contains(File.separator)) {
                        nameView.setError(getString(R.string.general_notebook_name_invalid_slash_error));
                    } else if (!Notebook.isNameAvailableForNotebook(NewNotebookActivity.this, path, name)) {
                        nameView.setError(getString(R.string.general_name_exists_error));
                    }
                    if (width < 100 || width > Notebook.widthMax) {
                        widthView.setError(getString(R.string.general_notebook_width_invalid_error));
                    }
                    if (height < 100 || height > Notebook.heightMax) {
                        heightView.setError(getString(R.string.general_notebook_height_invalid_error));
                    }
                    // After errors are shown, the next report is pushed five seconds ahead so the
                    // messages are not set again every second.
                    changeTimeStamp = SystemClock.uptimeMillis() + 5000;
                }
                // The check reposts itself every second for as long as the activity lives. Once
                // the activity is finishing, the loop ends and no further callbacks are posted.
                if (!isFinishing()) {
                    nameView.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }
    
    
    /* Updates the content of the dialog so that the UI is in sync with the fields */
    private void fillDialog() {
        // Update cover display
        if (useElaborateIcons) {
            coverView.setVisibility(View.GONE);
            bitmapView.setVisibility(View.VISIBLE);
            bitmapView.setDefaultCoverColor(coverColor);
            // Drawing is re-enabled only after all the cover properties are set, so the view is
            // redrawn once with the final state.
            bitmapView.doNotDraw(false); // Updates the view after previous changes
        }
        else {
            coverView.setVisibility(View.VISIBLE);
            bitmapView.setVisibility(View.GONE);
            coverView.setDefaultName(name);
            coverView.setDefaultCoverColor(coverColor);
            coverView.setDefaultCoverImageBitmap(coverImageBitmap);
            // Only the two styles without a label hide the label; skeuomorphic drawing is turned
            // on by the two styles whose names contain Skeuomorphic.
            coverView.displayImageAndDoNotDisplayLabel(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel || 
                                                       coverStyle == Notebook.CoverStyle.ImageWithoutLabel);
            coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic || 
                                                         coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
            coverView.doNotDraw(false); // Updates the view after previous changes
        }
        // Update paper view
        paperView.setPattern(pattern); 
        paperView.setImageBitmap(imageBitmap);
        // An empty script string is passed on as null.
        paperView.setCustomPaperJavaScript(customPaperJavaScript.isEmpty() ? null : customPaperJavaScript);
        paperView.doNotDraw(false); // Updates the view after previous changes
        // Update path view
        if (path.isEmpty()) {
            // When the default typeface fakes italic, a six-per-em space is appended to the italic
            // placeholder text.
            String text = getString(R.string.general_notebooksboard)+(EditableTools.isDefaultTypefaceFakeItalic()?"\u2006":"");
            Spannable spanText = new SpannableStringBuilder(text);
            spanText.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                    
            pathView.setText(spanText);
        } else {
            pathView.setText(path);
        }
        // Limit the path view width once the path line has been laid out
        pathView.postDelayed(new Runnable()
                                 {
                                 @Override public void run()
                                   {
                                     final LinearLayout mainLayoutLineParent = (LinearLayout)findViewById(R.id.newnotebook_path_line);
                                     final TextView     mainLayoutLineText   = (TextView)(findViewById(R.id.newnotebook_path_text));
                                     // Widths are 0 until layout has happened, so the max width
                                     // cannot be computed yet.
                                     if (mainLayoutLineParent.getWidth() <= 0 || mainLayoutLineText.getWidth() <= 0 || pathChangeView.getWidth() <= 0) {
                                       if (!isFinishing()) {
                                         // Retries every 100 ms but stops once the activity is
                                         // finishing, so the runnable does not keep reposting
                                         // after the dialog closes.
                                         pathView.postDelayed(this, 100); // Not laid out yet but Activity is still running, let's try again later
                                       }
                                       return;
                                     }
                                     // Compute and set max width
                                     switch (dialogSize) {
                                       case 2:
                                         pathView.setMaxWidth(mainLayoutLineParent.getWidth()-mainLayoutLineText.getWidth()-(int)(screenDensityScale*5.0f)-pathChangeView.getWidth());
                                         break;
                                       case 1:
                                         pathView.setMaxWidth(mainLayoutLineParent.getWidth()-mainLayoutLineText.getWidth()-(int)(screenDensityScale*7.5f)-pathChangeView.getWidth());
                                         break;
                                       default:
                                         pathView.setMaxWidth(mainLayoutLineParent.getWidth()-mainLayoutLineText.getWidth()-(int)(screenDensityScale*10.0f)-pathChangeView.getWidth());
                                         break;
                                     }
                                   }
                                 },                                   
                            100);

        // Puts the cursor at the end of the name and clears any earlier error marks on the text
        // fields.
        nameView.setText(name);     nameView.setSelection(name.length()); nameView.setError(null);
        widthView.setText(Integer.toString(width)); widthView.setError(null);
        heightView.setText(Integer.toString(height)); heightView.setError(null);
        paperZoomOn.setChecked(zoomOn);
        // Maps zoom 0.25..10.0 onto seek bar progress 0..195, so one step is 0.05 zoom; for
        // example zoom 1.0 gives (0.75/9.75)*195 = 15, plus 0.5 for rounding, so progress 15.
        paperZoom.setProgress((int)((zoom-0.25f)/9.75f*195.0f+.5f));
        if (textLayerSettings) {
          textLayerCustomSettingsButton.setChecked(true);
        }
        else {
          textLayerStandardSettingsButton.setChecked(true);
        }
        // Plain and Image papers have no pattern, so the pattern size and pattern color widgets
        // are disabled.
        if (pattern == Notebook.PaperPattern.Plain || pattern == Notebook.PaperPattern.Image) {
          paperPatternSize.setEnabled(false);
          paperPatternSizeText.setEnabled(false);
          patternColorPicker.setEnabled(false);          
          patternColorPickerText.setEnabled(false);          
          patternColorPickerTextRed.setEnabled(false);          
          patternColorPickerTextGreen.setEnabled(false);          
          patternColorPickerTextBlue.setEnabled(false);          
          // The paper choices are spread over three radio groups, so the groups that do not hold
          // the selected button must be cleared by hand to keep a single selection.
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
          paperPatternSize.setEnabled(true);
          paperPatternSizeText.setEnabled(true);
          patternColorPicker.setEnabled(true);
          patternColorPickerText.setEnabled(true);
          patternColorPickerTextRed.setEnabled(true);
          patternColorPickerTextGreen.setEnabled(true);
          patternColorPickerTextBlue.setEnabled(true);
          if (pattern == Notebook.PaperPattern.Ruled) {
            paperRuledButton.setChecked(true);
            paperGroupCheckeredImage.clearCheck();
            paperGroupCustom.clearCheck();
          } else if (pattern == Notebook.PaperPattern.Checkered) {
            paperCheckeredButton.setChecked(true);
            paperGroupPlainRuled.clearCheck();
            paperGroupCustom.clearCheck();
          }
          else {
            paperCustomButton.setChecked(true);
            paperGroupPlainRuled.clearCheck();
            paperGroupCheckeredImage.clearCheck();
          }
        }
        // Maps the pattern scale onto progress with 1.5 at 100; for example scale 0.5 gives 33.3,
        // plus 0.5 for rounding, so progress 33.
        paperPatternSize.setProgress((int)(scale/1.5f*100.0f+.5f));

        // Showing either the standard color pickers or the RGB entry widgets depending on the preferences
        LinearLayout paperColorBoxRGB = (LinearLayout) findViewById(R.id.newnotebook_paper_color_picker_rgb);
        LinearLayout patternColorBoxRGB = (LinearLayout) findViewById(R.id.newnotebook_pattern_color_picker_rgb);
        LinearLayout coverColorBoxRGB = (LinearLayout) findViewById(R.id.newnotebook_cover_color_picker_rgb);
        // The preference is read again on every fill, so a change made elsewhere takes effect the
        // next time the dialog is filled.
        selectColorsRGB = LectureNotesPrefs.getSelectColorsRGB(this);
        if (selectColorsRGB) {
          paperColorPicker.setVisibility(View.GONE);
          patternColorPicker.setVisibility(View.GONE);
          coverColorPicker.setVisibility(View.GONE);
          paperColorBoxRGB.setVisibility(View.VISIBLE);
          patternColorBoxRGB.setVisibility(View.VISIBLE);
          coverColorBoxRGB.setVisibility(View.VISIBLE);
          // In RGB mode the label texts are truncated at the start; in picker mode they are reset
          // to their names and truncated at the end.
          paperColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
          patternColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
          coverColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
        }
        else {
          paperColorPicker.setVisibility(View.VISIBLE);
          patternColorPicker.setVisibility(View.VISIBLE);
          coverColorPicker.setVisibility(View.VISIBLE);
          paperColorBoxRGB.setVisibility(View.GONE);
          patternColorBoxRGB.setVisibility(View.GONE);
          coverColorBoxRGB.setVisibility(View.GONE);
          paperColorPickerText.setText(R.string.general_paper_color);
          patternColorPickerText.setText(R.string.general_pattern_color);
          coverColorPickerText.setText(R.string.general_cover_color);
          paperColorPickerText.setEllipsize(TextUtils.TruncateAt.END);
          patternColorPickerText.setEllipsize(TextUtils.TruncateAt.END);
          coverColorPickerText.setEllipsize(TextUtils.TruncateAt.END);
        }
        paperColorPicker.setColor(paperColor);
        patternColorPicker.setColor(patternColor);
        coverColorPicker.setColor(coverColor);
        
        // Determine if the Create buttons are to be enabled or disabled
        boolean isDisabled = 
          name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) ||
          !Notebook.isNameAvailableForNotebook(this, path, name) || 
          width < 100 || width > Notebook.widthMax ||
          height < 100 || height > Notebook.heightMax;
        // The timestamp is 0 while the parameters are valid; otherwise it is set to one second
        // past the current uptime.
        changeTimeStamp = !isDisabled ? 0 : SystemClock.uptimeMillis()+1000;
    }
    
    
    /* Set up action item onClick actions and the onLongClick and onHover feedback */
    private void setUpMenu() {
      // Long click feedback before Android 8
      final OnLongClickListener onLongClickListener;
      // Long click feedback is needed only before Android O; from O on, the content description is
      // set as a tooltip instead.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        onLongClickListener = new OnLongClickListener() { 
            public boolean onLongClick(View view) {
              int x; int y;
              final int gravity = Gravity.RIGHT;
              // Place the snack below the view clicked
              int[] locationOnScreen = new int[2] ; locationOnScreen[0] = 0 ; locationOnScreen[1] = 0 ;
              view.getLocationOnScreen(locationOnScreen);
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // From Android N on, the real display metrics are used, so that the width includes
                // the screen decorations the snack offset is measured against.
                getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                if (chromebookDevice) {
                  // Place the snack horizontally centered on the view
                  x = (view.getWidth()-displayMetrics.widthPixels)/2+locationOnScreen[0];
                  y = locationOnScreen[1]+view.getHeight()-LectureNotes.getSnackVerticalOffset(NewNotebookActivity.this);
                  Snack toast = Snack.makeText(NewNotebookActivity.this, view.getContentDescription(), Snack.Type.Custom);
                  toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, x, y);
                  toast.show();
                  // Records the vertical offset of the snack just shown; the next long click reads
                  // it back through getSnackVerticalOffset.
                  LectureNotes.updateSnackVerticalOffset(NewNotebookActivity.this, toast, y);
                  return true;
                }
                // With right gravity the offset is measured from the right screen edge; for
                // example, on a 1000 px screen a 100 px view at x=800 gives 1000-50-800 = 150, so
                // the snack's right edge lines up with the view's center.
                x = displayMetrics.widthPixels-view.getWidth()/2-locationOnScreen[0];
              } else {
                x = getResources().getDisplayMetrics().widthPixels-view.getWidth()/2-locationOnScreen[0];
              }
              y = locationOnScreen[1]+view.getHeight()-LectureNotes.getSnackVerticalOffset(NewNotebookActivity.this);
              Snack toast = Snack.makeText(NewNotebookActivity.this, view.getContentDescription(), Snack.Type.Custom);
              toast.setGravity(gravity|Gravity.TOP, x, y);
              toast.show();
              LectureNotes.updateSnackVerticalOffset(NewNotebookActivity.this, toast, y);
              return true; 
            } 
        }; 
      }
      else {
        onLongClickListener = null;
      }
      // On Chromebook, hovering with the mouse shows the snack after a short delay
      final OnHoverListener onHoverListener;
      // Hover snacks are needed only before Android O, because O and later use tooltips instead,
      // and only on Chromebook, where mouse hover is expected.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && chromebookDevice) { onHoverListener = new OnHoverListener() {
          private long snackCounter = 0;
          @Override public boolean onHover(final View view, final MotionEvent event) {
            if ((event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER || event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) &&
                event.getSource() == InputDevice.SOURCE_MOUSE) { // cancel pending snack if any of the following happens...
              // Every hover enter or exit bumps the counter, which invalidates any snack still
              // waiting to be shown.
              ++snackCounter;
              Snack.cancel(Snack.Type.Custom);
            }
            if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER && event.getSource() == InputDevice.SOURCE_MOUSE) {
              int x; int y;
              final int gravity = Gravity.RIGHT;
              // Place the snack below the view hovered...
              int[] locationOnScreen = new int[2] ; locationOnScreen[0] = 0 ; locationOnScreen[1] = 0 ;
              view.getLocationOnScreen(locationOnScreen);
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                if (chromebookDevice) {
                  // Place the snack horizontally centered on the view
                  x = (view.getWidth()-displayMetrics.widthPixels)/2+locationOnScreen[0];
                  y = locationOnScreen[1]+view.getHeight()-LectureNotes.getSnackVerticalOffset(NewNotebookActivity.this);
                  // The delayed runnable shows the snack only if the counter still holds this
                  // value after 500 ms, that is, if the mouse has not entered or left a view in
                  // the meantime.
                  final long actionSnackCounter = ++snackCounter;
                  final Snack actionSnack = Snack.makeText(NewNotebookActivity.this, view.getContentDescription(), Snack.Type.Custom);
                  actionSnack.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, x, y);
                  view.postDelayed(new Runnable() {
                      @Override public void run() {
                        if (actionSnackCounter == snackCounter && actionSnack != null) { // No hover change in the meantime -> show snack
                          actionSnack.show();
                          LectureNotes.updateSnackVerticalOffset(NewNotebookActivity.this, actionSnack, y);
                        }
                      }
                    }, 
                    500);
                  return true;
                }
                x = displayMetrics.widthPixels-view.getWidth()/2-locationOnScreen[0];
              } else {
                x = getResources().getDisplayMetrics().widthPixels-view.getWidth()/2-locationOnScreen[0];
              }
              y = locationOnScreen[1]+view.getHeight()-LectureNotes.getSnackVerticalOffset(NewNotebookActivity.this);
              final long actionSnackCounter = ++snackCounter;
              final Snack actionSnack = Snack.makeText(NewNotebookActivity.this, view.getContentDescription(), Snack.Type.Custom);
              actionSnack.setGravity(gravity|Gravity.TOP, x, y);
              view.postDelayed(new Runnable() {
                  @Override public void run() {
                    if (actionSnackCounter == snackCounter && actionSnack != null) { // No hover change in the meantime -> show snack
                      actionSnack.show();
                      LectureNotes.updateSnackVerticalOffset(NewNotebookActivity.this, actionSnack, y);
                    }
                  }
                }, 
                500);
              return true;
            }
            // Consumes every hover event, including those from sources other than the mouse.
            return true;
          }
        }; 
      } else {
        onHoverListener = null;
      }
      
      // Click listeners
      ActionBar actionBar = getActionBar();
      // The action bar must already have its custom view installed, since the three items are
      // looked up inside it.
      View customView = actionBar.getCustomView();
      // Enabling "Cancel"/"Create"/"Create and Open" action item behaviors
      cancelItem = ((TextView)(customView.findViewById(R.id.newnotebook_cancel)));
      cancelItem.setOnClickListener(onClickListener);
      // Each action item gets a tooltip on O and later; on older versions it gets the long click
      // listener from Ice Cream Sandwich on, and the hover listener on Chromebook.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        cancelItem.setTooltipText(cancelItem.getContentDescription());
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          cancelItem.setOnLongClickListener(onLongClickListener);
        }
        if (chromebookDevice) {
          cancelItem.setOnHoverListener(onHoverListener);
        }
      }
      createItem = ((TextView)(customView.findViewById(R.id.newnotebook_create)));
      createItem.setOnClickListener(onClickListener);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createItem.setTooltipText(createItem.getContentDescription());
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          createItem.setOnLongClickListener(onLongClickListener);
        }
        if (chromebookDevice) {
          createItem.setOnHoverListener(onHoverListener);
        }
      }
      createAndOpenItem = ((TextView)(customView.findViewById(R.id.newnotebook_create_and_open)));
      createAndOpenItem.setOnClickListener(onClickListener);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createAndOpenItem.setTooltipText(createAndOpenItem.getContentDescription());
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          createAndOpenItem.setOnLongClickListener(onLongClickListener);
        }
        if (chromebookDevice) {
          createAndOpenItem.setOnHoverListener(onHoverListener);
        }
      }
      // Shows the "Create" items as disabled if the notebook parameters are invalid
      boolean isDisabled = 
        name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) ||
        !Notebook.isNameAvailableForNotebook(this, path, name) || 
        width < 100 || width > Notebook.widthMax ||
        height < 100 || height > Notebook.heightMax;
      // Disabled items also get the disabled icon, chosen by theme and Android version.
      createItem.setEnabled(!isDisabled);
      createAndOpenItem.setEnabled(!isDisabled);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this,isDisabled?useDarkTheme?R.drawable.ic_menu_tagger_disabled_dark:R.drawable.ic_menu_search_tagger_disabled:useDarkTheme?R.drawable.ic_menu_tagger_dark:R.drawable.ic_menu_search_tagger),null,null,null);
        createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this,isDisabled?useDarkTheme?R.drawable.ic_menu_tagger_disabled_dark:R.drawable.ic_menu_search_tagger_disabled:useDarkTheme?R.drawable.ic_menu_tagger_dark:R.drawable.ic_menu_search_tagger),null,null,null);
      } else { // Old Android 2 support
        createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this,isDisabled?useDarkTheme?R.drawable.ic_menu_search_tagger_disabled_dark:R.drawable.ic_menu_search_tagger_disabled:useDarkTheme?R.drawable.ic_menu_search_tagger_dark:R.drawable.ic_menu_search_tagger),null,null,null);
        createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this,isDisabled?useDarkTheme?R.drawable.ic_menu_search_tagger_disabled_dark:R.drawable.ic_menu_search_tagger_disabled:useDarkTheme?R.drawable.ic_menu_search_tagger_dark:R.drawable.ic_menu_search_tagger),null,null,null);
      }
      // The "Create and Open" item is hidden on narrow screens
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        // Below 500 dp of screen width, only Create is offered; the width configuration is read
        // only from Honeycomb MR2 on.
        createAndOpenItem.setVisibility(getResources().getConfiguration().screenWidthDp<500?View.GONE:View.VISIBLE);
      }
      // Only the dark theme replaces the Cancel icon; the light theme keeps the icon set in the
      // layout.
      if (useDarkTheme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this,R.drawable.ic_menu_cancel_dark),null,null,null);
        } else {
          cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this,R.drawable.ic_menu_search_cancel_dark),null,null,null);
        }
      }
      // Marks that the custom action items have been set up and have listeners attached.
      customMenuItemsSet = true;
    }
	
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
		this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit()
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
			case Plain:   this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:paperPattern", 0 ).commit(); break;
			case Ruled:   this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:paperPattern", 1 ).commit(); break;
			case Checkered:this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:paperPattern", 2 ).commit(); break;
			case Image:   this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:paperPattern", 98).commit(); break;
			case Custom:  this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:paperPattern", 99).commit(); break;
		}
		this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit()
			.putFloat  ("NewNotebook:paperScale"          , scale          )
			.putBoolean("NewNotebook:textLayerSettings"   , textLayerSettings  )
			.commit();
		switch (textLayerFontFamily)
		{
			case SansSerif: this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:textLayerFontFamily", 0 ).commit(); break;
			case Serif    : this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:textLayerFontFamily", 1 ).commit(); break;
			case Monospace: this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:textLayerFontFamily", 2 ).commit(); break;
		}
		switch (textLayerFontStyle)
		{
			case Normal:     this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:textLayerFontStyle", 0).commit(); break;
			case Italic:     this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:textLayerFontStyle", 1).commit(); break;
			case Bold:       this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:textLayerFontStyle", 2).commit(); break;
			case BoldItalic: this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:textLayerFontStyle", 3).commit(); break;
		}
		this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit()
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
			case Default:                      this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:coverStyle",0 ).commit(); break;
			case Unicolor:                     this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:coverStyle",1 ).commit(); break;
			case DisplayFirstPage:             this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:coverStyle",2 ).commit(); break;
			case DisplayFirstPageWithoutLabel: this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:coverStyle",3 ).commit(); break;
			case ImageWithSkeuomorphic:        this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:coverStyle",96).commit(); break;
			case ImageWithSkeuomorphicWithoutLabel:
											   this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:coverStyle",97).commit(); break;
			case Image:       				   this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:coverStyle",98).commit(); break;
			case ImageWithoutLabel:            this.getSharedPreferences("LectureNotes",MODE_PRIVATE).edit().putInt("NewNotebook:coverStyle",99).commit(); break;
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

        chromebookDevice = getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("LectureNotes:chromebookDevice", false);

        // -- Get preferences and initiate values -----------------------------
        path = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NewNotebook:path", path);
        name = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NewNotebook:name", name);
        width = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NewNotebook:paperWidth", width);
        height = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NewNotebook:paperHeight", height);
        zoomOn = getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("NewNotebook:paperZoomOn", zoomOn);
        zoom = getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat("NewNotebook:paperZoom", zoom);

        // The stored integer codes map to patterns: 99 is custom, 98 is image, 2 is checkered and
        // 1 is ruled. Any other value, including the default 0, means plain. These codes must
        // match what the settings pages write. The reset paths below store 0 to select plain.
        switch (getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NewNotebook:paperPattern", 0x00)) {
            case 99: pattern = Notebook.PaperPattern.Custom; break;
            case 98: pattern = Notebook.PaperPattern.Image; break;
            case 2: pattern = Notebook.PaperPattern.Checkered; break;
            case 1: pattern = Notebook.PaperPattern.Ruled; break;
            default: pattern = Notebook.PaperPattern.Plain;
        }
        scale = getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat("NewNotebook:paperScale", scale);

        textLayerSettings = getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("NewNotebook:textLayerSettings", textLayerSettings);
        // Font family codes are 2 for monospace and 1 for serif. Any other value falls back to
        // sans serif.
        switch (getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NewNotebook:textLayerFontFamily", 0x00)) {
            case 2: textLayerFontFamily = Notebook.FontFamily.Monospace; break;
            case 1: textLayerFontFamily = Notebook.FontFamily.Serif; break;
            default: textLayerFontFamily = Notebook.FontFamily.SansSerif;
        }
        // Font style codes are 3 for bold italic, 2 for bold and 1 for italic. Any other value
        // means normal.
        switch (getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NewNotebook:textLayerFontStyle", 0x00)) {
            case 3: textLayerFontStyle = Notebook.FontStyle.BoldItalic; break;
            case 2: textLayerFontStyle = Notebook.FontStyle.Bold; break;
            case 1: textLayerFontStyle = Notebook.FontStyle.Italic; break;
            default: textLayerFontStyle = Notebook.FontStyle.Normal;
        }
        textLayerFontSize = getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat("NewNotebook:textLayerFontSize", textLayerFontSize);
        textLayerFontColor = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NewNotebook:textLayerFontColor", textLayerFontColor);
        textLayerLeftMargin = getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat("NewNotebook:textLayerLeftMargin", textLayerLeftMargin);
        textLayerTopMargin = getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat("NewNotebook:textLayerTopMargin", textLayerTopMargin);
        textLayerRightMargin = getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat("NewNotebook:textLayerRightMargin", textLayerRightMargin);
        textLayerBottomMargin = getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat("NewNotebook:textLayerBottomMargin", textLayerBottomMargin);

        // Both values are reset before the pattern check, so a bitmap from an earlier resume never
        // outlives a switch to a pattern that is not an image.
        imageBitmap = null; imageBitmapUriString = "";
        if (pattern == Notebook.PaperPattern.Image) {
            imageBitmapUriString = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NewNotebook:paperPatternImage", imageBitmapUriString);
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

        customPaperJavaScript = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NewNotebook:customPaperJavaScript", customPaperJavaScript);

        paperColor = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NewNotebook:paperColor", paperColor);
        patternColor = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NewNotebook:patternColor", patternColor);

        coverColor = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NewNotebook:coverColor", coverColor);
        // Cover codes 96 to 99 are the four image styles, 1 to 3 are unicolor and first-page
        // styles, and anything else means Default. Code 0 is what the failure paths write back.
        switch (getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NewNotebook:coverStyle", 0x00)) {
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
            coverImageBitmapUriString = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NewNotebook:coverImage", coverImageBitmapUriString);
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
                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().
                                putInt("NewNotebook:paperPattern", 0x00).commit();
                    }
                } else {
                    pattern = Notebook.PaperPattern.Plain;
                    imageBitmapUriString = "";
                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().
                            putInt("NewNotebook:paperPattern", 0x00).commit();
                }
                // The URI is saved on every RESULT_OK path. An empty string is stored on failure,
                // which clears any earlier image.
                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().
                        putString("NewNotebook:paperPatternImage", imageBitmapUriString).commit();
            } else if (resultCode == RESULT_CANCELED) {
                Snack.makeText(this, R.string.general_import_image_cancel_toast).show();
                pattern = Notebook.PaperPattern.Plain;
                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().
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
                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().
                                putInt("NewNotebook:coverStyle", 0x00).commit();
                    }
                } else {
                    coverStyle = Notebook.CoverStyle.Default;
                    coverView.setDefaultCoverImageBitmap(null);
                    coverImageBitmapUriString = "";
                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().
                            putInt("NewNotebook:coverStyle", 0x00).commit();
                }
                // The cover URI is saved on every RESULT_OK path, and it is empty when no image
                // could be loaded.
                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().
                        putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
            } else if (resultCode == RESULT_CANCELED) {
                Snack.makeText(this, R.string.general_import_image_cancel_toast).show();
                coverStyle = Notebook.CoverStyle.Default;
                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().
                        putInt("NewNotebook:coverStyle", 0x00).commit();
            }
        }
    }

  private class NotebookCoverDialog {

    private RadioButton unicolorOrDisplayFirstPage = null;
    private RadioButton unicolor = null;
    private RadioButton displayFirstPage = null;
    private CheckBox displayFirstPageHideLabel = null;
    private RadioButton image = null;
    private CheckBox imageHideLabel = null;
    private CheckBox imageShowSkeuomorphic = null;
    private CheckBox replaceImage = null;
    private TextView selectImage = null;
    private RadioButton useTemplateImage = null;
    private RadioButton pasteImage = null;
    private RadioButton importImage = null;

    public NotebookCoverDialog() {
      final Context context = NewNotebookActivity.this;
      Communication.Builder builder = new Communication.Builder(context);

      // Configure the dialog
      builder.setCancelable(true)
             .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  // Clearing this first marks that no dialog is open any more before any follow-up
                  // dialog replaces it.
                  communicationShown = null;

                  // The non-image styles all clear the cover image and store an empty URI, so a
                  // later new notebook does not reuse an old image.
                  if(unicolorOrDisplayFirstPage.isChecked()) {
                    coverStyle = Notebook.CoverStyle.Default;
                    coverImageBitmapUriString = "";
                    coverView.setDefaultCoverImageBitmap(null);
                    coverView.displayImageAndDoNotDisplayLabel(false);
                    coverView.displayImageAndDisplaySkeuomorphic(false);
                    SharedPreferences sharedPreferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
                  }
                  else if(unicolor.isChecked()) {
                    coverStyle = Notebook.CoverStyle.Unicolor;
                    coverImageBitmapUriString = "";
                    coverView.setDefaultCoverImageBitmap(null);
                    coverView.displayImageAndDoNotDisplayLabel(false);
                    coverView.displayImageAndDisplaySkeuomorphic(false);
                    SharedPreferences sharedPreferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
                  }
                  else if(displayFirstPage.isChecked()) {
                    // The hide-label checkbox only matters for the first-page style. It is
                    // unchecked and disabled whenever that style is deselected.
                    if(displayFirstPageHideLabel.isChecked()) {
                      coverStyle = Notebook.CoverStyle.DisplayFirstPageWithoutLabel;
                    }
                    else {
                      coverStyle = Notebook.CoverStyle.DisplayFirstPage;
                    }
                    coverImageBitmapUriString = "";
                    coverView.setDefaultCoverImageBitmap(null);
                    coverView.displayImageAndDoNotDisplayLabel(false);
                    coverView.displayImageAndDisplaySkeuomorphic(false);
                    SharedPreferences sharedPreferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
                  }
                  else if(image.isChecked()) {
                    // The two checkboxes map onto the four image styles.
                    if(imageHideLabel.isChecked()) {
                      if(imageShowSkeuomorphic.isChecked()) {
                        coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
                      }
                      else {
                        coverStyle = Notebook.CoverStyle.ImageWithoutLabel;
                      }
                    }
                    else {
                      if(imageShowSkeuomorphic.isChecked()) {
                        coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphic;
                      }
                      else {
                        coverStyle = Notebook.CoverStyle.Image;
                      }
                    }
                    // An image is fetched only when none is set yet or the user ticked replace.
                    // Otherwise the else branch keeps the current bitmap and only updates how it
                    // is drawn.
                    if(coverImageBitmapUriString.isEmpty() || replaceImage.isChecked()) {
                      coverView.setDefaultCoverImageBitmap(null);
                      if(useTemplateImage.isChecked()) {
                        List<String> notebookNamesList = Notebook.getAllNotebooks(NewNotebookActivity.this);
                        // Assemble and sort the notebooks that have an image
                        ArrayList<String> notebooksWithImageList = new ArrayList<String>();
                        if(notebookNamesList.size() > 0) {
                          for(String notebookName : notebookNamesList) {
                            File notebookCoverImageFile = ExternalStorage.getFile(NewNotebookActivity.this,
                                                                                  notebookName,
                                                                                  Notebook.getCoverImageBitmapFilename());
                            // If the notebook has a cover image, store the notebook name
                            if((notebookCoverImageFile != null) && notebookCoverImageFile.exists()) {
                              notebooksWithImageList.add(notebookName);
                            }
                          }
                        }
                        if(notebooksWithImageList.size() > 0) {
                          // Convert the list into an array that can be quick-sorted
                          String[] notebookNames = new String[notebooksWithImageList.size()];
                          for(int nameIndex = 0;
                              nameIndex < notebookNames.length;
                              nameIndex ++) {
                            notebookNames[nameIndex] = notebooksWithImageList.get(nameIndex);
                          }
                          // Depending on what is requested, sort notebook names
                          if(LectureNotesPrefs.getNotebooksBoardSortByDate(NewNotebookActivity.this)) {
                            SortTools.quickSortAlphabetical(notebookNames, notebookNames.length);
                          }
                          else if(LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(NewNotebookActivity.this)) {
                            if(LectureNotesPrefs.getNotebooksBoardInverseSorting(NewNotebookActivity.this)) {
                              SortTools.quickSortInverseAlphabeticalNumerical(notebookNames, notebookNames.length);
                            }
                            else {
                              SortTools.quickSortAlphabeticalNumerical(notebookNames, notebookNames.length);
                            }
                          }
                          else {
                            if(LectureNotesPrefs.getNotebooksBoardInverseSorting(NewNotebookActivity.this)) {
                              SortTools.quickSortInverseAlphabetical(notebookNames, notebookNames.length);
                            }
                            else {
                              SortTools.quickSortAlphabetical(notebookNames, notebookNames.length);
                            }
                          }
                          // Generate an adapter to show a list of (notebook names, icon)
                          final int padding = (int)(2.0f* screenDensityScale * LectureNotes.dialogSizeFraction[dialogSize]);
                          TextView[] textView = new TextView[notebookNames.length];
                          // The icon is a square one text size high in pixels. For example, text
                          // size 18 at density 2 gives 36 px, and the padding 5/18 of that gives
                          // 10 px.
                          int iconSize = (int)(screenDensityScale * LectureNotes.textSize[dialogSize]);
                          int iconPadding = (int)(screenDensityScale * 5.0f/18.0f * LectureNotes.textSize[dialogSize]);
                          final Rect destinationRectangle = new Rect(0,
                                                                     0,
                                                                     iconSize,
                                                                     iconSize);
                          // At most 10 missing icons are built per dialog, since each one
                          // constructs a Notebook and renders its icon. Notebooks after that show
                          // a blank icon slot.
                          int remainingIconsToGenerate = 10;
                          for(int nameIndex = 0;
                              nameIndex < notebookNames.length;
                              nameIndex ++) {
                            // Create the text view for the final list of titles
                            textView[nameIndex] = new TextView(NewNotebookActivity.this);
                            textView[nameIndex].setText(notebookNames[nameIndex]);
                            textView[nameIndex].setTextSize(LectureNotes.textSize[dialogSize]);
                            textView[nameIndex].setCompoundDrawablePadding(iconPadding);

                            // Read the icon and add it to the text view
                            Bitmap iconBitmap = Notebook.readIconBitmapFromFile(NewNotebookActivity.this,
                                                                                notebookNames[nameIndex]);
                            if(iconBitmap == null) {
                              // Attempt at generating the icon
                              if(remainingIconsToGenerate > 0) {
                                iconBitmap = NotebookFolderIcon.getNotebookIcon(NewNotebookActivity.this,
                                                                                new Notebook(NewNotebookActivity.this,
                                                                                             true,
                                                                                             notebookNames[nameIndex]),
                                                                                useElaborateIcons);
                                remainingIconsToGenerate --;
                              }
                            }
                            if(iconBitmap != null) {
                              // Rescale the icon to the size of the text/compound drawable
                              Bitmap rescaledIconBitmap = BitmapTools.rescaleBitmap(iconBitmap,
                                                                                    iconSize);
                              // Apply the bitmap to the text view
                              Bitmap compoundDrawableBitmap = null;
                              try {
                                compoundDrawableBitmap = Bitmap.createBitmap(iconSize,
                                                                             iconSize,
                                                                             Bitmap.Config.ARGB_8888);
                              }
                              catch(OutOfMemoryError e) {
                                compoundDrawableBitmap = null;
                              }
                              if(compoundDrawableBitmap != null) {
                                Canvas compoundDrawableCanvas = new Canvas(compoundDrawableBitmap);
                                compoundDrawableCanvas.drawBitmap(rescaledIconBitmap,
                                                                  null,
                                                                  destinationRectangle,
                                                                  bitmapFilterDither);
                                BitmapDrawable compoundDrawableWithCover = new BitmapDrawable(getResources(),
                                                                                              compoundDrawableBitmap);
                                textView[nameIndex].setCompoundDrawablesWithIntrinsicBounds(compoundDrawableWithCover,
                                                                                            null,
                                                                                            null,
                                                                                            null);
                              }
                              else {
                                // A transparent drawable of the same size keeps names aligned with
                                // rows that do have icons when the bitmap could not be allocated.
                                ShapeDrawable transparentDrawable = new ShapeDrawable();
                                transparentDrawable.setIntrinsicWidth(iconSize);
                                transparentDrawable.setIntrinsicHeight(iconSize);
                                transparentDrawable.setAlpha(0);
                                textView[nameIndex].setCompoundDrawablesWithIntrinsicBounds(transparentDrawable,
                                                                                            null,
                                                                                            null,
                                                                                            null);
                              }
                              // Only the rescaled copy is recycled, because its pixels were
                              // already drawn into compoundDrawableBitmap. Errors during recycling
                              // are ignored.
                              try {
                                rescaledIconBitmap.recycle();
                              }
                              catch(Exception e) {}
                              catch(Error e) {}
                            }
                            else {
                              // Notebooks without an icon, including those past the generation
                              // limit, get an invisible placeholder of icon size.
                              ShapeDrawable transparentDrawable = new ShapeDrawable();
                              transparentDrawable.setIntrinsicWidth(iconSize);
                              transparentDrawable.setIntrinsicHeight(iconSize);
                              transparentDrawable.setAlpha(0);
                              textView[nameIndex].setCompoundDrawablesWithIntrinsicBounds(transparentDrawable,
                                                                                          null,
                                                                                          null,
                                                                                          null);
                            }
                            textView[nameIndex].setPadding(2*padding, padding, 2*padding, padding);
                          }
                          // Create a title that says to pick a notebook
                          TextView titleTextView = new TextView(NewNotebookActivity.this);
                          titleTextView.setText(R.string.general_notebook_image_template_title);
                          titleTextView.setTextSize(LectureNotes.textSize[dialogSize]);
                          titleTextView.setTag("TAG_TEXTVIEW_LONG_TEXT");
                          // Create a ListView for the titles and icons
                          ListView listView = new ListView(NewNotebookActivity.this);
                          LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                                   ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                                   0.1f);
                          listView.setLayoutParams(listViewParams);
                          listView.setPadding(0, padding, 0, 0);
                          listView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                          listView.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
                          // Create listview adapter
                          ViewAdapter viewAdapter = new ViewAdapter(NewNotebookActivity.this,
                                                                    textView);
                          listView.setAdapter(viewAdapter);
                          // Create layout to put the list and the title in
                          ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                                 ViewGroup.LayoutParams.WRAP_CONTENT);
                          LinearLayout layout = new LinearLayout(NewNotebookActivity.this);
                          layout.setLayoutParams(linearLayoutParams);
                          layout.setOrientation(LinearLayout.VERTICAL);
                          layout.addView(titleTextView);
                          layout.addView(listView);
                          // Create the dialog to browse notebooks
                          Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
                          builder.setCancelable(true)
                                 .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                        communicationShown = null;
                                        // Cancelling the template picker drops any image choice
                                        // and falls back to the default cover, and it also stores
                                        // the empty URI.
                                        coverStyle = Notebook.CoverStyle.Default;
                                        coverView.setDefaultCoverImageBitmap(null);
                                        coverView.displayImageAndDoNotDisplayLabel(false);
                                        coverView.displayImageAndDisplaySkeuomorphic(false);
                                        coverImageBitmap = null;
                                        coverImageBitmapUriString = "";
                                        SharedPreferences sharedPreferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
                                      }
                                 })
                                 .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                   @Override
                                   public void onCancel(DialogInterface dialog) {
                                     // Back or outside-touch cancel behaves exactly like the
                                     // cancel button.
                                     communicationShown = null;
                                     coverStyle = Notebook.CoverStyle.Default;
                                     coverView.setDefaultCoverImageBitmap(null);
                                     coverView.displayImageAndDoNotDisplayLabel(false);
                                     coverView.displayImageAndDisplaySkeuomorphic(false);
                                     coverImageBitmap = null;
                                     coverImageBitmapUriString = "";
                                     SharedPreferences sharedPreferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                                     SharedPreferences.Editor editor = sharedPreferences.edit();
                                     editor.putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
                                   }
                                 });
                          // Create the dialog object
                          final Communication communication = builder.create();
                          // Configure the dialog
                          communication.setTitle(R.string.general_use_template_image);
                          communication.setView(layout);
                          // Configure the listener for item clicks
                          listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent,
                                                    View view,
                                                    int position,
                                                    long id) {
                              // The picker closes before decoding, so communicationShown no longer
                              // points at it.
                              communication.dismiss();
                              communicationShown = null;

                              // Get the selected notebook's cover image
                              String selectedNotebookName = notebookNames[Math.min(Math.max(position,
                                                                                            0),
                                                                                   notebookNames.length - 1)];
                              coverImageBitmap = null;
                              coverImageBitmapUriString = "";
                              File notebookCoverFile = ExternalStorage.getFile(NewNotebookActivity.this,
                                                                               selectedNotebookName,
                                                                               Notebook.getCoverImageBitmapFilename());
                              if((notebookCoverFile != null) && notebookCoverFile.exists()) {
                                coverImageBitmapUriString = Uri.fromFile(notebookCoverFile).toString();
                              }
                              else {
                                coverImageBitmapUriString = "";
                              }
                              if(!coverImageBitmapUriString.isEmpty()) {
                                Uri fileUri = Uri.parse(coverImageBitmapUriString);
                                // Options for loading the bitmap
                                BitmapFactory.Options importOptions = new BitmapFactory.Options();
                                // A full-size, mutable ARGB_8888 decode with no downsampling.
                                // Large images can therefore raise OutOfMemoryError, which is
                                // caught below.
                                importOptions.inMutable = true;
                                importOptions.inSampleSize = 1;
                                importOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                // Attempt at reading the bitmap
                                try {
                                  InputStream inputStream = getContentResolver().openInputStream(fileUri);
                                  coverImageBitmap = BitmapFactory.decodeStream(inputStream, null, importOptions);
                                  inputStream.close();
                                }
                                catch(FileNotFoundException e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                                 R.string.general_import_security_problem_toast,
                                                 Snack.Type.Error)
                                       .show();
                                  coverImageBitmap = null;
                                  // A missing file may mean read permission is lacking, so the
                                  // permission check is triggered after the message.
                                  NotebooksBoardActivity.checkReadExternalStoragePermission(NewNotebookActivity.this);
                                }
                                catch(SecurityException e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                                 R.string.general_import_security_problem_toast,
                                                 Snack.Type.Error)
                                       .show();
                                  coverImageBitmap = null;
                                }
                                catch(OutOfMemoryError e) {
                                  // The snack is wrapped because creating it can itself fail while
                                  // memory is exhausted.
                                  try {
                                    Snack.makeText(NewNotebookActivity.this,
                                                   R.string.general_import_image_too_large_problem_toast,
                                                   Snack.Type.Error)
                                         .show();
                                  }
                                  catch(Exception e1) {}
                                  catch(Error e1) {}
                                  coverImageBitmap = null;
                                }
                                catch(Exception e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                                      R.string.general_import_general_error_toast,
                                                      Snack.Type.Error)
                                            .show();
                                  coverImageBitmap = null;
                                }
                                catch(Error e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                                      R.string.general_import_general_error_toast,
                                                      Snack.Type.Error)
                                            .show();
                                  coverImageBitmap = null;
                                }
                              }
                              if(coverImageBitmap != null) {
                                coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                                coverView.displayImageAndDoNotDisplayLabel((coverStyle == Notebook.CoverStyle.ImageWithoutLabel) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                                coverView.displayImageAndDisplaySkeuomorphic((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                              }
                              else {
                                // Any failure to obtain a bitmap reverts the cover to the default
                                // style, so an image style is never kept without an image.
                                coverStyle = Notebook.CoverStyle.Default;
                                coverView.setDefaultCoverImageBitmap(null);
                                coverView.displayImageAndDoNotDisplayLabel(false);
                                coverView.displayImageAndDisplaySkeuomorphic(false);
                                coverImageBitmapUriString = "";
                              }
                              // The URI string, or an empty string on failure, is persisted so the
                              // next new notebook can reuse the choice.
                              SharedPreferences sharedPreferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                              SharedPreferences.Editor editor = sharedPreferences.edit();
                              editor.putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
                            }
                          });
                          // Show the final dialog
                          communicationShown = communication;
                          communication.show();
                        }
                        else {
                          Snack.makeText(NewNotebookActivity.this,
                                         R.string.general_notebook_no_image_template_toast)
                               .show();
                        }
                      }
                      else if(pasteImage.isChecked()) {
                        coverImageBitmap = null;
                        // Attempt of fetching the image from the clipboard
                        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                        ClipData primaryClipData = clipboard.getPrimaryClip();
                        if(primaryClipData != null) {
                          // Only the first clip item is considered.
                          ClipData.Item firstPrimaryClipDataItem = primaryClipData.getItemAt(0);         
                          if(firstPrimaryClipDataItem != null) {
                            Uri firstPrimaryClipDataItemUri = firstPrimaryClipDataItem.getUri();
                            if(firstPrimaryClipDataItemUri != null) {
                              String clipboardDataItemMimeType = getContentResolver().getType(firstPrimaryClipDataItemUri);
                              // Only content whose resolver-reported MIME type is an image is
                              // decoded. Other clipboard content falls through to selection.png.
                              if((clipboardDataItemMimeType != null) && ContentTools.isMimeTypeImage(clipboardDataItemMimeType)) {
                                // Options for loading the bitmap
                                BitmapFactory.Options importOptions = new BitmapFactory.Options();
                                importOptions.inMutable = true;
                                importOptions.inSampleSize = 1;
                                importOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                // Attempt at reading the bitmap
                                try {
                                  InputStream inputStream = getContentResolver().openInputStream(firstPrimaryClipDataItemUri);
                                  coverImageBitmap = BitmapFactory.decodeStream(inputStream, null, importOptions);
                                  inputStream.close();
                                  if(coverImageBitmap != null) {
                                    // The URI is stored only after a successful decode, so a
                                    // failed decode leaves the previous string in place until the
                                    // reset below.
                                    coverImageBitmapUriString = firstPrimaryClipDataItemUri.toString();
                                  }
                                }
                                catch(FileNotFoundException e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                                 R.string.general_import_security_problem_toast,
                                                 Snack.Type.Error)
                                       .show();
                                  coverImageBitmap = null;
                                  NotebooksBoardActivity.checkReadExternalStoragePermission(NewNotebookActivity.this);
                                }
                                catch(SecurityException e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                                 R.string.general_import_security_problem_toast,
                                                 Snack.Type.Error)
                                       .show();
                                  coverImageBitmap = null;
                                }
                                catch(OutOfMemoryError e) {
                                  try {
                                    Snack.makeText(NewNotebookActivity.this,
                                                   R.string.general_import_image_too_large_problem_toast,
                                                   Snack.Type.Error)
                                         .show();
                                  }
                                  catch(Exception e1) {}
                                  catch(Error e1) {}
                                  coverImageBitmap = null;
                                }
                                catch(Exception e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                                 R.string.general_import_general_error_toast,
                                                 Snack.Type.Error)
                                       .show();
                                  coverImageBitmap = null;
                                }
                                catch(Error e) {
                                  Snack.makeText(NewNotebookActivity.this,
                                             R.string.general_import_general_error_toast,
                                             Snack.Type.Error)
                                        .show();
                                  coverImageBitmap = null;
                                }
                              }
                            }
                          }
                        }
                        // If the clipboard gave no image (no clip, no URI, not an image MIME type,
                        // or a decode failure), the app's own selection.png is tried next.
                        if(coverImageBitmap == null) {
                          // Attempt to fetch the image from the on-device selection image
                          File imageFile = ExternalStorage.getFile(NewNotebookActivity.this, "selection.png");
                          if(imageFile != null) {
                            if(imageFile.exists()) {
                              // Options for loading the selection image
                              BitmapFactory.Options importOptions = new BitmapFactory.Options();
                              importOptions.inMutable = true;
                              importOptions.inSampleSize = 1;
                              importOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                              // Attempt at reading the bitmap
                              try {
                                coverImageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(),
                                                                            importOptions);
                                if(coverImageBitmap != null) {
                                  coverImageBitmapUriString = Uri.fromFile(imageFile).toString();
                                }
                              }
                              catch(SecurityException e) {
                                Snack.makeText(NewNotebookActivity.this,
                                               R.string.general_import_security_problem_toast,
                                               Snack.Type.Error)
                                     .show();
                              }
                              catch(OutOfMemoryError e) {
                                try {
                                  Snack.makeText(NewNotebookActivity.this,
                                                 R.string.general_import_image_too_large_problem_toast,
                                                 Snack.Type.Error)
                                       .show();
                                }
                                catch(Exception e1) {}
                                catch(Error e1) {}
                              }
                              catch(Exception e) {
                                Snack.makeText(NewNotebookActivity.this,
                                               R.string.general_import_general_error_toast,
                                               Snack.Type.Error)
                                     .show();
                              }
                              catch(Error e) {
                                Snack.makeText(NewNotebookActivity.this,
                                               R.string.general_import_general_error_toast,
                                               Snack.Type.Error)
                                     .show();
                              }
                            }
                            else {
                              Snack.makeText(NewNotebookActivity.this,
                                             R.string.general_nothing_to_paste_toast)
                                   .show();
                            }
                          }
                          else {
                            Snack.makeText(NewNotebookActivity.this,
                                           getString(R.string.general_cannot_read_file_toast,
                                                     "selection.png"),
                                           Snack.Type.Error)
                                 .show();
                          }
                        }
                        // Label and skeuomorphic display are derived from coverStyle, which was
                        // set above from the checkboxes.
                        if(coverImageBitmap != null) {
                          coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                          coverView.displayImageAndDoNotDisplayLabel((coverStyle == Notebook.CoverStyle.ImageWithoutLabel) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                          coverView.displayImageAndDisplaySkeuomorphic((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                        }
                        else {
                          coverStyle = Notebook.CoverStyle.Default;
                          coverView.setDefaultCoverImageBitmap(null);
                          coverView.displayImageAndDoNotDisplayLabel(false);
                          coverView.displayImageAndDisplaySkeuomorphic(false);
                          coverImageBitmapUriString = "";
                        }
                        // The key is written on every paste attempt, including failed ones, where
                        // it becomes empty.
                        SharedPreferences sharedPreferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("NewNotebook:coverImage", coverImageBitmapUriString).commit();
                      }
                      else if(importImage.isChecked()) {
                        // Create the intent
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // Filter to only show results that can be "opened", such as
                        // a file (as opposed to a list of contacts or timezones)
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // Filter to show only images, using the image MIME data type.
                        intent.setType("image/*");
                        // The chooser is launched only if some activity resolves the image
                        // request. Otherwise an explanatory dialog is shown instead.
                        if(getPackageManager().resolveActivity(intent,
                                                               PackageManager.MATCH_DEFAULT_ONLY) != null) {
                          // Launch the activity
                          try {
                            // The chosen image comes back through onActivityResult with request
                            // code 1. That value must match the code the result handler checks.
                            startActivityForResult(Intent.createChooser(intent,
                                                                        getString(R.string.general_import_image_select)),
                                                   1);
                          }
                          catch(ActivityNotFoundException e) {
                            Snack.makeText(NewNotebookActivity.this,
                                           R.string.general_import_image_abort_toast,
                                           Snack.Type.Error)
                                 .show();
                          }
                          catch(Exception e) {
                            Snack.makeText(NewNotebookActivity.this,
                                           R.string.general_import_image_abort_toast,
                                           Snack.Type.Error)
                                 .show();
                          }
                          catch(Error e) {
                            Snack.makeText(NewNotebookActivity.this,
                                           R.string.general_import_image_abort_toast,
                                           Snack.Type.Error)
                                 .show();
                          }
                        }
                        else {
                          // Create a dialog builder with OK
                          Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
                          builder.setMessage(R.string.general_image_selection_noapp_message)
                                 .setCancelable(false)
                                 .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                      communicationShown = null;
                                    }
                                 });
                          // Create the dialog object and show it
                          Communication communication = builder.create();
                          communication.setTitle(R.string.general_image_selection_noapp_title);
                          communication.setIcon(R.drawable.ic_dialog_error_active);
                          communicationShown = communication;
                          communication.show();
                        }
                      }
                    }
                    else {
                      // Keep the current image, only update how it is displayed
                      coverView.displayImageAndDoNotDisplayLabel((coverStyle == Notebook.CoverStyle.ImageWithoutLabel) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                      coverView.displayImageAndDisplaySkeuomorphic((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
                    }
                  }
                }
             })
             .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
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
      // Create dialog object
      Communication communication = builder.create();
      // Configure the dialog
      communication.setTitle(R.string.general_notebook_cover);
      // Show the dialog
      try {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View imageSelectionView;
        // dialogSize 1 and 2 pick the smaller layouts, and every other value uses the regular one.
        switch(dialogSize) {
          case 1:
            imageSelectionView = inflater.inflate(R.layout.notebookcover_small1layout, null);
            break;
          case 2:
            imageSelectionView = inflater.inflate(R.layout.notebookcover_small2layout, null);
            break;
          default:
            imageSelectionView = inflater.inflate(R.layout.notebookcover_layout, null);
            break;
        }
        // Set the view to the dialog
        communication.setView(imageSelectionView);
        // Handle the radio buttons
        final CompoundButton.OnCheckedChangeListener radioButtonSelectionChangeListener = new CompoundButton.OnCheckedChangeListener() {
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Disabled buttons are ignored, so a state change made while a control is disabled
            // does not re-enable the controls that depend on it.
            if(!buttonView.isEnabled()) {
              return;
            }
            switch(buttonView.getId()) {
              case R.id.notebookcover_unicolor_display_first_page:
                break;
              case R.id.notebookcover_unicolor:
                break;
              case R.id.notebookcover_display_first_page:
                if(buttonView.isChecked()) {
                  displayFirstPageHideLabel.setEnabled(true);
                }
                else {
                  displayFirstPageHideLabel.setEnabled(false);
                  displayFirstPageHideLabel.setChecked(false);
                }
                break;
              case R.id.notebookcover_image:
                if(buttonView.isChecked()) {
                  imageHideLabel.setEnabled(true);
                  imageShowSkeuomorphic.setEnabled(true);
                  replaceImage.setEnabled(true);
                  useTemplateImage.setEnabled(true);
                  pasteImage.setEnabled(true);
                  importImage.setEnabled(true);
                }
                else {
                  imageHideLabel.setEnabled(false);
                  imageShowSkeuomorphic.setEnabled(false);
                  replaceImage.setEnabled(false);
                  useTemplateImage.setEnabled(false);
                  pasteImage.setEnabled(false);
                  importImage.setEnabled(false);
                  imageHideLabel.setChecked(false);
                  imageShowSkeuomorphic.setChecked(false);
                  replaceImage.setChecked(false);
                  // Leaving the image option resets the source choice to the template image, so
                  // re-selecting image starts from the same default.
                  useTemplateImage.setChecked(true);
                }
                break;
              case R.id.notebookcover_replace_image:
                if(buttonView.isChecked()) {
                  useTemplateImage.setEnabled(true);
                  pasteImage.setEnabled(true);
                  importImage.setEnabled(true);
                }
                else {
                  useTemplateImage.setEnabled(false);
                  pasteImage.setEnabled(false);
                  importImage.setEnabled(false);
                }
                break;
            }
          }
        };
        // Set up the cover image selection
        unicolorOrDisplayFirstPage = (RadioButton)imageSelectionView.findViewById(R.id.notebookcover_unicolor_display_first_page);
        unicolor = (RadioButton)imageSelectionView.findViewById(R.id.notebookcover_unicolor);
        displayFirstPage = (RadioButton)imageSelectionView.findViewById(R.id.notebookcover_display_first_page);
        displayFirstPageHideLabel = (CheckBox)imageSelectionView.findViewById(R.id.notebookcover_display_first_page_hide_label);
        image = (RadioButton)imageSelectionView.findViewById(R.id.notebookcover_image);
        imageHideLabel = (CheckBox)imageSelectionView.findViewById(R.id.notebookcover_image_hide_label);
        imageShowSkeuomorphic = (CheckBox)imageSelectionView.findViewById(R.id.notebookcover_image_show_skeuomorphic);
        replaceImage = (CheckBox)imageSelectionView.findViewById(R.id.notebookcover_replace_image);
        selectImage = (TextView)imageSelectionView.findViewById(R.id.notebookcover_select_image);
        useTemplateImage = (RadioButton)imageSelectionView.findViewById(R.id.notebookcover_use_template_image);
        pasteImage = (RadioButton)imageSelectionView.findViewById(R.id.notebookcover_paste_image);
        importImage = (RadioButton)imageSelectionView.findViewById(R.id.notebookcover_import_image);
        // Presets the radio buttons and checkboxes from the current coverStyle. For image styles
        // the image source prompt is hidden, and for the others the replace checkbox is hidden.
        switch(coverStyle) {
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
        // The source choices start disabled even when image is preselected. They become active
        // only when replace image is ticked.
        useTemplateImage.setEnabled(false);
        pasteImage.setEnabled(false);
        importImage.setEnabled(false);
        // Show the notebook cover selection dialog to the user
        displayFirstPage.setOnCheckedChangeListener(radioButtonSelectionChangeListener);
        image.setOnCheckedChangeListener(radioButtonSelectionChangeListener);
        replaceImage.setOnCheckedChangeListener(radioButtonSelectionChangeListener);
        // Kept so the activity can track the open dialog. Every button and cancel path resets it
        // to null.
        communicationShown = communication;
        communication.show();
      }
      catch(InflateException e) {
        try {
          Snack.makeText(NewNotebookActivity.this,
                         R.string.general_cannot_inflate_view_toast,
                         Snack.Type.Error)
               .show();
        }
        catch(Exception e1) {}
        catch(Error e1) {}
      }
      catch(Exception e) {
        try {
          Snack.makeText(NewNotebookActivity.this,
                  R.string.general_cannot_inflate_view_toast,
                  Snack.Type.Error)
              .show();
        }
        catch(Exception e1) {}
        catch(Error e1) {}
      }
      catch(Error e) {
        try {
          Snack.makeText(NewNotebookActivity.this,
                  R.string.general_cannot_inflate_view_toast,
                  Snack.Type.Error)
              .show();
        }
        catch(Exception e1) {}
        catch(Error e1) {}
      }
    }
  }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
        // nameView is null until the views are set up. Until then no menu item is handled, and
        // false lets the event pass on.
        if (nameView == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.general_about:
                try { startActivity(new Intent(this,AboutActivity.class)); } catch (Exception|Error ex) {
                    Snack.makeText(this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                }
                break;
            case R.id.general_help:
                // commit writes the location synchronously, so the help screen can read it when it
                // starts.
                getSharedPreferences("LectureNotes", MODE_PRIVATE)
                    .edit().putString("HelpActivity:location", "notebooks_board")
                    .commit();
                try { startActivity(new Intent(this,HelpActivity.class)); } catch (Exception|Error ex) {
                    Snack.makeText(this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                }
                break;
            case R.id.general_general_settings:
                // The saved search state is reset so the settings screen opens without an old
                // search. Note the key ending "searchSelectionEd"; readers must use the same
                // spelling.
                getSharedPreferences("LectureNotes", MODE_PRIVATE)
                        .edit().putString("LectureNotesPrefs:searchString", "")
                        .putInt("LectureNotesPrefs:searchSelectionStart", 0)
                        .putInt("LectureNotesPrefs:searchSelectionEd", 0)
                        .commit();
                try {
                    // The settings activity is picked to match this screen's theme.
                    startActivity(useDarkTheme ? new Intent(this,LectureNotesPrefsDark.class) :
                            new Intent(this,LectureNotesPrefs.class)
                    );
                } catch (Exception|Error ex) {
                    Snack.makeText(this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                }
                break;
            case android.R.id.home:
                 // With the app popup menu turned off, the home button only shows a notice.
                 if (LectureNotesPrefs.getUseAppPopupMenu(this)) {
                     // When the home view can be found, the popup is anchored to it. Otherwise a
                     // view is sized from the stored screen offset.
                     final View anchor = findViewById(android.R.id.home);
                     MenuItem item1, item2, item3;
                     if (anchor == null) {
                         int originX, originY;
                         // The action bar height is read here because it is the bottom edge used
                         // when no vertical offset is stored.
                         final int actionBarHeight = getActionBar().getHeight();
                         originX = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                .getInt("NotebookContent:screenOffsetX", -1);
                         originY = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                 .getInt("NotebookContent:screenOffsetY", -1);
                         // no home view found: anchor the popup to a stand-in view
                         // laid out over the stored screen offset
                         final View anchorView = new View( this );
                         // A stored offset of -1 means no offset is saved: the width then falls
                         // back to 1 pixel and the height to the action bar height. Otherwise the
                         // view ends one pixel right of originX and at originY, e.g. originX 200
                         // and originY 90 give the box (0,0)-(201,90).
                         anchorView.layout(0,0,originX==-1 ? 1 : originX+1,
                                        originY==-1 ? actionBarHeight :
                                                      originY);
                         try {
                             PopupMenu popup = new PopupMenu(NewNotebookActivity.this, anchorView);
                             Menu menu = popup.getMenu();
                             MenuInflater inflater = popup.getMenuInflater();
                             inflater.inflate(R.menu.general_apppopupmenu, menu);
                             popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                   @Override
                                   public boolean onMenuItemClick(MenuItem item) {
                                       // The popup is closed once an item is chosen, so it is no
                                       // longer tracked.
                                       popupMenuShown = null;
                                       // Clicks that arrive before the views are set up are
                                       // ignored, the same as in the enclosing method.
                                       if (nameView==null) {
                                           return false;
                                       }
                                       switch (item.getItemId()) {
                                           case R.id.general_apppopup_folder: {
                                               final Intent intent = new Intent(NewNotebookActivity.this, NotebooksBoardActivity.class);
                                               // CLEAR_TOP returns to an existing board instance
                                               // instead of stacking a new one over this screen.
                                               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                               try {
                                                   startActivity(intent);
                                               } catch (Exception | Error ex) {
                                                   Snack.makeText(NewNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                               }
                                           }
                                           break;
                                           case R.id.general_apppopup_folder1:
                                           case R.id.general_apppopup_folder2: {
                                               String path = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                                       .getString("NotebooksBoard:folder", "");
                                               // Going up one level: "a/b/c" becomes "a/b", and a
                                               // path with no separator becomes "", which is the
                                               // top board.
                                               int index = path.lastIndexOf(File.separator);
                                               if (index == -1) {
                                                   path = "";
                                               } else {
                                                   path = path.substring(0, index);
                                               }
                                               // The new folder is committed before the board
                                               // starts, so the board reads the updated value.
                                               if (item.getItemId() == R.id.general_apppopup_folder1) {
                                                   getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                                           .edit().putString("NotebooksBoard:folder", path).commit();
                                               } else {
                                                   // folder2 goes up a second level, so "a/b/c" becomes
                                                   // "a" and "a" or "a/b" becomes "".
                                                   index = path.lastIndexOf(File.separator);
                                                   if (index != -1) {
                                                       path = path.substring(0, index);
                                                   } else {
                                                       path = "";
                                                   }
                                                   getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                                           .edit().putString("NotebooksBoard:folder", path).commit();
                                               }
                                               final Intent intent = new Intent(NewNotebookActivity.this, NotebooksBoardActivity.class);
                                               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                               try {
                                                   startActivity(intent);
                                               } catch (Exception | Error ex) {
                                                   Snack.makeText(NewNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                               }
                                           }
                                           break;
                                           case R.id.general_apppopup_notebooksboard:
                                               // Clearing the folder makes the board open at its
                                               // top level.
                                               getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                                       .edit().putString("NotebooksBoard:folder", "").commit();
                                               final Intent intent2 = new Intent(NewNotebookActivity.this, NotebooksBoardActivity.class);
                                               intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                               try { startActivity(intent2); } catch (Exception|Error ex) {
                                                   Snack.makeText(NewNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                               }
                                               break;
                                           case R.id.general_apppopup_back:
                                               // Going back through the popup means no notebook was
                                               // created, so the caller gets RESULT_CANCELED.
                                               NewNotebookActivity.this.setResult(Activity.RESULT_CANCELED);
                                               NewNotebookActivity.this.finish();
                                               break;
                                       }
                                       return true;
                                   }
                               } );
                               String path = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                       .getString("NotebooksBoard:folder", "");
                               // An empty stored folder means the top board is shown, so all three
                               // folder entries are hidden and only the board and back entries
                               // remain.
                               if (!path.isEmpty()) {
                                   int index = path.lastIndexOf(File.separator);

                                   // Each entry shows only the last name of its path, e.g. "a/b/c"
                                   // shows "c", then "b" for folder1 and "a" for folder2.
                                   String fname = (index==-1) ? path : path.substring(index+1);
                                   // Names longer than 34 characters are cut to 32 and an ellipsis
                                   // is added, giving 33 characters; names of 33 or 34 characters
                                   // stay as they are.
                                   if (fname.length() > 34) {
                                       fname = fname.substring(0,32) + '\u2026';
                                   }
                                   item1 = menu.findItem(R.id.general_apppopup_folder);
                                   item1.setTitle(getString(R.string.general_apppopup_folder_label, fname));

                                   // Without a separator there is no parent level, so folder1 and
                                   // folder2 are both hidden; with only one separator, folder2 is
                                   // hidden in the branch below.
                                   if (index != -1) {
                                       path = path.substring(0, index);

                                       fname = path;
                                       index = fname.lastIndexOf(File.separator);
                                       if (index != -1) {
                                           fname = fname.substring(index + 1);
                                       }
                                       if (fname.length() > 34) {
                                           fname = fname.substring(0, 32) + '\u2026';
                                       }
                                       item2 = menu.findItem(R.id.general_apppopup_folder1);
                                       item2.setTitle(getString(R.string.general_apppopup_folder_label, fname));

                                       // index still holds the result of searching the parent
                                       // path, so this tests whether a grandparent level exists.
                                       if (index != -1) {
                                           path = path.substring(0, index);

                                           fname = path;
                                           index = fname.lastIndexOf(File.separator);
                                           if (index != -1) {
                                               fname = fname.substring(index + 1);
                                           }
                                           if (fname.length() > 34) {
                                               fname = fname.substring(0, 32) + '\u2026';
                                           }
                                           item3 = menu.findItem(R.id.general_apppopup_folder2);
                                           item3.setTitle(getString(R.string.general_apppopup_folder_label, fname));
                                       } else {
                                           item3 = menu.findItem(R.id.general_apppopup_folder2);
                                           item3.setVisible(false);
                                           item3.setEnabled(false);
                                       }

                                   } else {
                                       item2 = menu.findItem(R.id.general_apppopup_folder1);
                                       item2.setVisible(false);
                                       item2.setEnabled(false);
                                       item3 = menu.findItem(R.id.general_apppopup_folder2);
                                       item3.setVisible(false);
                                       item3.setEnabled(false);
                                   }
                               } else {
                                   item1 = menu.findItem(R.id.general_apppopup_folder);
                                   item1.setVisible(false);
                                   item1.setEnabled(false);
                                   item2 = menu.findItem(R.id.general_apppopup_folder1);
                                   item2.setVisible(false);
                                   item2.setEnabled(false);
                                   item3 = menu.findItem(R.id.general_apppopup_folder2);
                                   item3.setVisible(false);
                                   item3.setEnabled(false);
                               }
                               // The dismiss listener needs API 14. Below that the popup is not
                               // tracked, and an earlier popup is not closed first.
                               if (Build.VERSION.SDK_INT >= 14) {
                                   // Only one popup is kept open: a popup still showing is
                                   // dismissed before the new one becomes popupMenuShown.
                                   if (popupMenuShown!=null) {
                                       try {
                                           popupMenuShown.dismiss();
                                       } catch (Exception|Error ex) { }
                                       popupMenuShown = null;
                                   }
                                   popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                       @Override
                                       public void onDismiss(PopupMenu popupMenu) {
                                           // Clearing the field on dismiss keeps a closed popup
                                           // from being dismissed again later.
                                           popupMenuShown = null;
                                       } });
                                   popupMenuShown = popup;
                               }
                               popup.show();
                         } catch (Exception|Error ex) { }
                     } else {
                         try {
                             // This branch repeats the popup logic above, but anchored to the real
                             // home view; changes to either branch should be mirrored in the
                             // other.
                             PopupMenu popup = new PopupMenu(NewNotebookActivity.this,anchor);
                             Menu menu = popup.getMenu();
                             MenuInflater inflater = popup.getMenuInflater();
                             inflater.inflate(R.menu.general_apppopupmenu, menu);
                             popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                 @Override
                                 public boolean onMenuItemClick(MenuItem item) {
                                     popupMenuShown = null;
                                     if (nameView==null) {
                                         return false;
                                     }
                                     switch (item.getItemId()) {
                                         case R.id.general_apppopup_folder: {
                                                 final Intent intent = new Intent(NewNotebookActivity.this, NotebooksBoardActivity.class);
                                                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                 try {
                                                     startActivity(intent);
                                                 } catch (Exception|Error ex) {
                                                     Snack.makeText(NewNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                                                 }
                                             }
                                             break;
                                         case R.id.general_apppopup_folder1:
                                         case R.id.general_apppopup_folder2: {
                                                 String path = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                                         .getString("NotebooksBoard:folder", "");
                                                 // Same parent-path rules as above: folder1 goes up
                                                 // one level, folder2 goes up two levels, and a
                                                 // missing level gives "".
                                                 int index = path.lastIndexOf(File.separator);
                                                 if (index==-1) { path = ""; } else {
                                                     path = path.substring(0,index);
                                                 }
                                                 if (item.getItemId() == R.id.general_apppopup_folder1) {
                                                     getSharedPreferences("LectureNotes",MODE_PRIVATE)
                                                             .edit().putString("NotebooksBoard:folder", path).commit();
                                                 } else {
                                                     index = path.lastIndexOf(File.separator);
                                                     if (index!=-1) { path = path.substring(0,index); } else {
                                                         path = "";
                                                     }
                                                     getSharedPreferences("LectureNotes",MODE_PRIVATE)
                                                             .edit().putString("NotebooksBoard:folder", path).commit();
                                                 }
                                                 final Intent intent = new Intent(NewNotebookActivity.this, NotebooksBoardActivity.class);
                                                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                 try {
                                                     startActivity(intent);
                                                 } catch (Exception|Error ex) {
                                                     Snack.makeText(NewNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                                                 }
                                             }
                                             break;
                                         case R.id.general_apppopup_notebooksboard:
                                             getSharedPreferences("LectureNotes",MODE_PRIVATE).edit()
                                                     .putString("NotebooksBoard:folder", "").commit();
                                             final Intent intent2 = new Intent(NewNotebookActivity.this, NotebooksBoardActivity.class);
                                             intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                             try {
                                                 startActivity(intent2);
                                             } catch (Exception|Error ex) {
                                                 Snack.makeText(NewNotebookActivity.this,R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
                                             }
                                             break;
                                         case R.id.general_apppopup_back:
                                             NewNotebookActivity.this.setResult(Activity.RESULT_CANCELED);
                                             NewNotebookActivity.this.finish();
                                             break;
                                     }
                                     return true;
                                 }
                             } );
                             String path = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                                     .getString("NotebooksBoard:folder","");
                             // Same title and visibility rules as above: last name only, cut to 33
                             // characters, and hidden entries where no level exists.
                             if (!path.isEmpty()) {
                                 int index = path.lastIndexOf(File.separator);

                                 String fname = (index==-1) ? path : path.substring(index+1);
                                 if (fname.length() > 34) {
                                     fname = fname.substring(0,32) + '\u2026';
                                 }
                                 item1 = menu.findItem(R.id.general_apppopup_folder);
                                 item1.setTitle(getString(R.string.general_apppopup_folder_label,fname));

                                 if (index != -1) {
                                     path = path.substring(0, index);

                                     fname = path;
                                     index = fname.lastIndexOf(File.separator);
                                     if (index != -1) {
                                         fname = fname.substring(index + 1);
                                     }
                                     if (fname.length() > 34) {
                                         fname = fname.substring(0, 32) + '\u2026';
                                     }
                                     item2 = menu.findItem(R.id.general_apppopup_folder1);
                                     item2.setTitle(getString(R.string.general_apppopup_folder_label, fname));

                                     if (index != -1) {
                                         path = path.substring(0, index);

                                         fname = path;
                                         index = fname.lastIndexOf(File.separator);
                                         if (index != -1) {
                                             fname = fname.substring(index + 1);
                                         }
                                         if (fname.length() > 34) {
                                             fname = fname.substring(0, 32) + '\u2026';
                                         }
                                         item3 = menu.findItem(R.id.general_apppopup_folder2);
                                         item3.setTitle(getString(R.string.general_apppopup_folder_label, fname));
                                     } else {
                                         item3 = menu.findItem(R.id.general_apppopup_folder2);
                                         item3.setVisible(false);
                                         item3.setEnabled(false);
                                     }

                                 } else {
                                     item2 = menu.findItem(R.id.general_apppopup_folder1);
                                     item2.setVisible(false);
                                     item2.setEnabled(false);
                                     item3 = menu.findItem(R.id.general_apppopup_folder2);
                                     item3.setVisible(false);
                                     item3.setEnabled(false);
                                 }
                             } else {
                                 item1 = menu.findItem(R.id.general_apppopup_folder);
                                 item1.setVisible(false);
                                 item1.setEnabled(false);
                                 item2 = menu.findItem(R.id.general_apppopup_folder1);
                                 item2.setVisible(false);
                                 item2.setEnabled(false);
                                 item3 = menu.findItem(R.id.general_apppopup_folder2);
                                 item3.setVisible(false);
                                 item3.setEnabled(false);
                             }
                             // As above, only one popup is tracked and kept open, and only on API
                             // 14 and up.
                             if (Build.VERSION.SDK_INT >= 14) {
                                 if (popupMenuShown != null) {
                                     try { popupMenuShown.dismiss(); } catch (Exception|Error ex) {  }
                                     popupMenuShown = null;
                                 }
                                 popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                     @Override
                                     public void onDismiss(PopupMenu popupMenu) {
                                         popupMenuShown = null;
                                     }} );
                                 popupMenuShown = popup;
                             }
                             popup.show();
                         } catch (Exception|Error ex) { }
                     }
                 } else {
                    Snack.makeText(this,R.string.general_no_function_assigned_toast).show();
                 }
                 break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is inflated first. Any failure closes the activity, because the screen
        // cannot work without its menu.
        super.onCreateOptionsMenu(menu);
        try {
            final MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate( R.menu.general_menu, menu );
        } catch (InflateException ex) {
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_menu_toast,Snack.Type.Error).show();
            } catch (Exception|Error exc) { }
            // The activity closes with RESULT_CANCELED so the caller does not treat it as a
            // created notebook.
            setResult(RESULT_CANCELED);
            finish();
            return false;
        } catch (Exception ex) {
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_menu_toast,Snack.Type.Error).show();
            } catch (Exception|Error exc) { }
            setResult(RESULT_CANCELED);
            finish();
            return false;
        } catch (Error ex) {
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_menu_toast,Snack.Type.Error).show();
            } catch (Exception|Error exc) { }
            setResult(RESULT_CANCELED);
            finish();
            return false;
        }

        try {
            ActionBar ab = getActionBar();
            // The custom action bar layout is chosen by platform level: 19 and up, 14 to 18, and
            // below 14.
            if (Build.VERSION.SDK_INT>=19) {
                ab.setCustomView(R.layout.newnotebookmenu_layout);
            } else if (Build.VERSION.SDK_INT>=14) {
                ab.setCustomView(R.layout.newnotebookmenu_icsjblayout);
            } else {
                ab.setCustomView(R.layout.newnotebookmenu_hclayout);
            }
            ab.setDisplayShowCustomEnabled(true);
        } catch (InflateException ex) {
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show();
            } catch (Exception|Error exc) { }
            // A failed custom view also ends the activity, but no result is set here.
            finish();
            return false;
        } catch (Exception ex) {
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show();
            } catch (Exception|Error exc) { }
            finish();
            return false;
        } catch (Error ex) {
            try {
                Snack.makeText(this,R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show();
            } catch (Exception|Error exc) { }
            finish();
            return false;
        }

        // setUpMenu runs only after the custom view is installed, because it works on that view.
        setUpMenu();

        return true;
    }

	@SuppressLint("InflateParams")
    private class TextLayerDialog {
		private Notebook.FontFamily fontFamily = Notebook.FontFamily.SansSerif;
		private Notebook.FontStyle fontStyle = Notebook.FontStyle.Normal;
		private float fontSize = 100;
		private int fontColor = Color.TRANSPARENT;
		private float leftMarginFraction = 0.005f;
		private float topMarginFraction = 0.005f;
		private float rightMarginFraction = 0.005f;
		private float bottomMarginFraction = 0.005f;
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
		
		public TextLayerDialog() {
			this.fontFamily = NewNotebookActivity.this.textLayerFontFamily;
			this.fontStyle = NewNotebookActivity.this.textLayerFontStyle;
			this.fontSize = NewNotebookActivity.this.textLayerFontSize;
			this.fontColor = NewNotebookActivity.this.textLayerFontColor;
			this.leftMarginFraction = NewNotebookActivity.this.textLayerLeftMargin;
			this.rightMarginFraction = NewNotebookActivity.this.textLayerRightMargin;
			// Stored margins whose sum exceeds 0.995 would leave no room for text, so both sides
			// of that pair are reset to the 0.005 minimum rather than trimming one of them.
			if ((this.leftMarginFraction + this.rightMarginFraction) > 0.995f) {
				this.leftMarginFraction = 0.005f;
				this.rightMarginFraction = 0.005f;
			}
			this.topMarginFraction = NewNotebookActivity.this.textLayerTopMargin;
			this.bottomMarginFraction = NewNotebookActivity.this.textLayerBottomMargin;
			// Same guard for the vertical pair, which is checked independently of the horizontal
			// one.
			if ((this.topMarginFraction + this.bottomMarginFraction) > 0.995f) {
				this.topMarginFraction = 0.005f;
				this.bottomMarginFraction = 0.005f;
			}
			
			Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
			builder.setCancelable(true).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Every way of closing the dialog clears communicationShown, which otherwise
					// holds the dialog set just before show().
					NewNotebookActivity.this.communicationShown = null;
					NewNotebookActivity.this.textLayerFontFamily = TextLayerDialog.this.fontFamily;
					NewNotebookActivity.this.textLayerFontStyle = TextLayerDialog.this.fontStyle;
					NewNotebookActivity.this.textLayerFontSize = TextLayerDialog.this.fontSize;
					NewNotebookActivity.this.textLayerFontColor = TextLayerDialog.this.fontColor;
					NewNotebookActivity.this.textLayerLeftMargin = TextLayerDialog.this.leftMarginFraction;
					NewNotebookActivity.this.textLayerTopMargin = TextLayerDialog.this.topMarginFraction;
					NewNotebookActivity.this.textLayerRightMargin = TextLayerDialog.this.rightMarginFraction;
					NewNotebookActivity.this.textLayerBottomMargin = TextLayerDialog.this.bottomMarginFraction;
				}
			})
			.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					NewNotebookActivity.this.communicationShown = null;
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					NewNotebookActivity.this.communicationShown = null;
				}
			});
			Communication dialog = builder.create();
			dialog.setTitle(R.string.general_text_layer_setup);
			try {
				LayoutInflater inflater = (LayoutInflater)NewNotebookActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout;
				// The layout variant is chosen by dialogSize. Any value other than SMALL or
				// NORMAL, including the initial 0, falls through to the full layout.
				switch (NewNotebookActivity.this.dialogSize) {
					case Configuration.SCREENLAYOUT_SIZE_SMALL:
						layout = inflater.inflate(R.layout.textlayerprime_small1layout, null);
						break;
					case Configuration.SCREENLAYOUT_SIZE_NORMAL:
						layout = inflater.inflate(R.layout.textlayerprime_small2layout, null);
						break;
					case Configuration.SCREENLAYOUT_SIZE_LARGE:
					case Configuration.SCREENLAYOUT_SIZE_XLARGE:
					default:
						layout = inflater.inflate(R.layout.textlayerprime_layout, null);
						break;
				}
                dialog.setView(layout);
				
				CompoundButton.OnCheckedChangeListener radioButtonsActions = new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Ignores events from disabled buttons. Only the checked (true) transition
						// of a group updates state, so the unchecking of the previously selected
						// button is a no-op.
						if (!buttonView.isEnabled())
							return;
						switch (buttonView.getId()) {
							case R.id.textlayerprime_sans_serif:
								if (isChecked) {
									TextLayerDialog.this.fontFamily = Notebook.FontFamily.SansSerif;
									TextLayerDialog.this.textPreview.setFontFamily(TextLayerDialog.this.fontFamily);
								}
								break;
							case R.id.textlayerprime_serif:
								if (isChecked) {
									TextLayerDialog.this.fontFamily = Notebook.FontFamily.Serif;
									TextLayerDialog.this.textPreview.setFontFamily(TextLayerDialog.this.fontFamily);
								}
								break;
							case R.id.textlayerprime_monospace:
								if (isChecked) {
									TextLayerDialog.this.fontFamily = Notebook.FontFamily.Monospace;
									TextLayerDialog.this.textPreview.setFontFamily(TextLayerDialog.this.fontFamily);
								}
								break;
							case R.id.textlayerprime_normal:
								if (isChecked) {
									TextLayerDialog.this.fontStyle = Notebook.FontStyle.Normal;
									TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
								}
								break;
							case R.id.textlayerprime_italic:
								if (isChecked) {
									TextLayerDialog.this.fontStyle = Notebook.FontStyle.Italic;
									TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
								}
								break;
							case R.id.textlayerprime_bold:
								if (isChecked) {
									TextLayerDialog.this.fontStyle = Notebook.FontStyle.Bold;
									TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
								}
								break;
							case R.id.textlayerprime_bold_italic:
								if (isChecked) {
									TextLayerDialog.this.fontStyle = Notebook.FontStyle.BoldItalic;
									TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
								}
								break;
						}
					}
				};
					
				ColorPickerView.OnInstantlyColorChangedListener onInstantlyFontColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener() {
						@Override
						public void colorChanged(int newColor) {
							// Only the RGB part comes from the picker; the alpha chosen on the
							// opacity bar is preserved through ColorTools.setRGB.
							TextLayerDialog.this.fontColor = ColorTools.setRGB(TextLayerDialog.this.fontColor, newColor);
							if (NewNotebookActivity.this.selectColorsRGB)
								TextLayerDialog.this.colorText.setText(
										NewNotebookActivity.this.getString(
												R.string.general_default_color_value,
												ColorTools.getRGBString(TextLayerDialog.this.fontColor)));
							TextLayerDialog.this.textPreview.setFontColor(TextLayerDialog.this.fontColor);
						}
					};
					
					
				SeekBar.OnSeekBarChangeListener onFontAlphaChangedListener = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int newAlpha, boolean fromUser) {
							// Progress 0..255 is written straight into the alpha channel of the
							// colour, leaving RGB untouched.
							TextLayerDialog.this.fontColor = ColorTools.setAlpha(TextLayerDialog.this.fontColor, newAlpha);
							if (NewNotebookActivity.this.selectColorsRGB)
								TextLayerDialog.this.alphaText.setText(
										NewNotebookActivity.this.getString(
												R.string.general_default_opacity_value,
												(float)(ColorTools.getAlpha(TextLayerDialog.this.fontColor) * 100) / (float)255));
							TextLayerDialog.this.textPreview.setFontColor(TextLayerDialog.this.fontColor);
						}
		
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
		
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
		
						}
					};
					
				SeekBar.OnSeekBarChangeListener onTextLayerFontSizeChangedListener = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int newSize, boolean fromUser) {
							// Progress runs 0..275 (setMax below), so the size spans 25%..300%;
							// for example progress 75 gives 100%.
							TextLayerDialog.this.fontSize = newSize + 25.0f;
							TextLayerDialog.this.sizeValue.setText(String.format(NewNotebookActivity.this.locale,
									"%.0f%%", TextLayerDialog.this.fontSize));
						}
		
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
		
						}
		
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
		
						}
					};
					
				SeekBar.OnSeekBarChangeListener onLeftMarginChangedListener = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int newMarginFraction, boolean fromUser) {
							// Progress p maps to a margin fraction of p * 0.005, so the maximum of
							// 199 gives 0.995, for example 40 gives 0.2 (20%). If left plus right
							// would exceed 0.995, the right margin is shrunk so the pair sums to
							// exactly 0.995, keeping at least 0.5% of the width for text.
							TextLayerDialog.this.leftMarginFraction = newMarginFraction * 0.005f;
							if ((TextLayerDialog.this.leftMarginFraction + TextLayerDialog.this.rightMarginFraction) > 0.995f) {
								TextLayerDialog.this.rightMarginFraction = 0.995f - TextLayerDialog.this.leftMarginFraction;
								// Moving the opposite bar fires its own listener; since the pair
								// now sums to exactly 0.995, that listener's clamp test does not
								// trigger again, so the two handlers do not loop. The int cast
								// truncates, so the bar may sit one step below the stored
								// fraction.
								TextLayerDialog.this.rightMargin.setProgress((int)(TextLayerDialog.this.rightMarginFraction / 0.005f));
							}
							TextLayerDialog.this.leftMarginValue.setText(String.format(NewNotebookActivity.this.locale,
									"%.1f%%", TextLayerDialog.this.leftMarginFraction * 100));
						}
		
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
		
						}
		
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
		
						}
					};
					
				SeekBar.OnSeekBarChangeListener onRightMarginChangedListener = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int newMarginFraction, boolean fromUser) {
							TextLayerDialog.this.rightMarginFraction = newMarginFraction * 0.005f;
							if ((TextLayerDialog.this.leftMarginFraction + TextLayerDialog.this.rightMarginFraction) > 0.995f) {
								// Mirror of the left-margin clamp: the side not being dragged
								// gives way, so the bar under the user's finger always keeps its
								// chosen value.
								TextLayerDialog.this.leftMarginFraction = 0.995f - TextLayerDialog.this.rightMarginFraction;
								TextLayerDialog.this.leftMargin.setProgress((int)(TextLayerDialog.this.leftMarginFraction / 0.005f));
							}
							TextLayerDialog.this.rightMarginValue.setText(String.format(NewNotebookActivity.this.locale,
									"%.1f%%", TextLayerDialog.this.rightMarginFraction * 100));
						}
		
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
		
						}
		
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
		
						}
					};
					
				SeekBar.OnSeekBarChangeListener onTopMarginChangedListener = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int newMarginFraction, boolean fromUser) {
							TextLayerDialog.this.topMarginFraction = newMarginFraction * 0.005f;
							if ((TextLayerDialog.this.topMarginFraction + TextLayerDialog.this.bottomMarginFraction) > 0.995f) {
								// Same clamp as for left and right, applied vertically: top plus
								// bottom never exceeds 0.995 of the height.
								TextLayerDialog.this.bottomMarginFraction = 0.995f - TextLayerDialog.this.topMarginFraction;
								TextLayerDialog.this.bottomMargin.setProgress((int)(TextLayerDialog.this.bottomMarginFraction / 0.005f));
							}
							TextLayerDialog.this.topMarginValue.setText(String.format(NewNotebookActivity.this.locale,
									"%.1f%%", TextLayerDialog.this.topMarginFraction * 100));
						}
		
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
		
						}
		
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
		
						}
					};
					
				SeekBar.OnSeekBarChangeListener onBottomMarginChangedListener = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int newMarginFraction, boolean fromUser) {
							TextLayerDialog.this.bottomMarginFraction = newMarginFraction * 0.005f;
							if ((TextLayerDialog.this.topMarginFraction + TextLayerDialog.this.bottomMarginFraction) > 0.995f) {
								// Mirror of the top-margin clamp; the top margin yields so the
								// dragged bottom value is kept.
								TextLayerDialog.this.topMarginFraction = 0.995f - TextLayerDialog.this.bottomMarginFraction;
								TextLayerDialog.this.topMargin.setProgress((int)(TextLayerDialog.this.topMarginFraction / 0.005f));
							}
							TextLayerDialog.this.bottomMarginValue.setText(String.format(NewNotebookActivity.this.locale,
									"%.1f%%", TextLayerDialog.this.bottomMarginFraction * 100));
						}
		
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
		
						}
		
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
		
						}
					};
					
				this.sansSerif = (RadioButton)layout.findViewById(R.id.textlayerprime_sans_serif);
				this.sansSerif.setOnCheckedChangeListener(radioButtonsActions);
				this.serif = (RadioButton)layout.findViewById(R.id.textlayerprime_serif);
				this.serif.setOnCheckedChangeListener(radioButtonsActions);
				this.monospace = (RadioButton)layout.findViewById(R.id.textlayerprime_monospace);
				this.monospace.setOnCheckedChangeListener(radioButtonsActions);
				this.normal = (RadioButton)layout.findViewById(R.id.textlayerprime_normal);
				this.normal.setOnCheckedChangeListener(radioButtonsActions);
				this.italic = (RadioButton)layout.findViewById(R.id.textlayerprime_italic);
				this.italic.setOnCheckedChangeListener(radioButtonsActions);
				this.bold = (RadioButton)layout.findViewById(R.id.textlayerprime_bold);
				this.bold.setOnCheckedChangeListener(radioButtonsActions);
				this.boldItalic = (RadioButton)layout.findViewById(R.id.textlayerprime_bold_italic);
				this.boldItalic.setOnCheckedChangeListener(radioButtonsActions);
				this.colorText = (TextView)layout.findViewById(R.id.textlayerprime_color_text);
				if (NewNotebookActivity.this.selectColorsRGB) {
					this.colorText.setText(NewNotebookActivity.this.getString(R.string.general_default_color_value,
							ColorTools.getRGBString(this.fontColor)));
					// With long RGB strings, truncating at the start keeps the end of the value
					// visible.
					this.colorText.setEllipsize(TextUtils.TruncateAt.START);
				}
				this.colorPicker = (ColorPickerView)layout.findViewById(R.id.textlayerprime_color_picker);
				this.colorPicker.setComponentPickers((ColorComponentPickerView)layout.findViewById(R.id.textlayerprime_color_picker_red), (ColorComponentPickerView)layout.findViewById(R.id.textlayerprime_color_picker_green), (ColorComponentPickerView)layout.findViewById(R.id.textlayerprime_color_picker_blue));
				this.colorPicker.setColor(this.fontColor);
				this.colorPicker.setOnInstantlyColorChangedListener(onInstantlyFontColorChangedListener);
				LinearLayout pickerRGBLayout = (LinearLayout)layout.findViewById(R.id.textlayerprime_color_picker_rgb);
				// Only one colour input is visible at a time: either the hue picker or the RGB
				// fields.
				if (NewNotebookActivity.this.selectColorsRGB) {
					this.colorPicker.setVisibility(View.GONE);
					pickerRGBLayout.setVisibility(View.VISIBLE);
				} else {
					this.colorPicker.setVisibility(View.VISIBLE);
					pickerRGBLayout.setVisibility(View.GONE);
				}
				this.textPreview = (TextPreview)layout.findViewById(R.id.textlayerprime_preview);
				this.textPreview.setFontFamily(this.fontFamily);
				this.textPreview.setFontStyle(this.fontStyle);
				this.textPreview.setFontColor(this.fontColor);
				this.alphaText = (TextView)layout.findViewById(R.id.textlayerprime_alpha_text);
				if (NewNotebookActivity.this.selectColorsRGB) {
					this.alphaText.setText(NewNotebookActivity.this.getString(R.string.general_default_opacity_value,
							(float)(ColorTools.getAlpha(this.fontColor) * 100) / (float)255));
					this.alphaText.setEllipsize(TextUtils.TruncateAt.START);
				}
				this.alpha = (SeekBar)layout.findViewById(R.id.textlayerprime_alpha);
				this.alpha.setMax(255);
				this.alpha.setProgress(ColorTools.getAlpha(this.fontColor));
				this.alpha.setOnSeekBarChangeListener(onFontAlphaChangedListener);
				this.sizeValue = (TextView)layout.findViewById(R.id.textlayerprime_size_value);
				this.sizeValue.setText(String.format(NewNotebookActivity.this.locale, "%.0f%%", this.fontSize));
				this.leftMarginValue = (TextView)layout.findViewById(R.id.textlayerprime_left_value);
				this.leftMarginValue.setText(String.format(NewNotebookActivity.this.locale, "%.1f%%", this.leftMarginFraction * 100));
				this.rightMarginValue = (TextView)layout.findViewById(R.id.textlayerprime_right_value);
				this.rightMarginValue.setText(String.format(NewNotebookActivity.this.locale, "%.1f%%", this.rightMarginFraction * 100));
				this.topMarginValue = (TextView)layout.findViewById(R.id.textlayerprime_top_value);
				this.topMarginValue.setText(String.format(NewNotebookActivity.this.locale, "%.1f%%", this.topMarginFraction * 100));
				this.bottomMarginValue = (TextView)layout.findViewById(R.id.textlayerprime_bottom_value);
				this.bottomMarginValue.setText(String.format(NewNotebookActivity.this.locale, "%.1f%%", this.bottomMarginFraction * 100));
				this.size = (SeekBar)layout.findViewById(R.id.textlayerprime_size);
				this.size.setMax(275);
				// Inverse of the listener's mapping: a size of 100 becomes progress 75. The
				// listener is attached after setProgress, so this initial value does not trigger
				// it.
				this.size.setProgress((int)(this.fontSize - 25.0f));
				this.size.setOnSeekBarChangeListener(onTextLayerFontSizeChangedListener);
				this.leftMargin = (SeekBar)layout.findViewById(R.id.textlayerprime_left);
				// 199 steps of 0.005 cap a single margin at 0.995, matching the pair limit.
				this.leftMargin.setMax(199);
				// Fraction to progress: 0.005 / 0.005 gives 1. The listeners are attached only
				// after the progress is set, so restoring the values cannot run the clamp logic
				// against a half-initialised pair.
				this.leftMargin.setProgress((int)(this.leftMarginFraction / 0.005f));
				this.leftMargin.setOnSeekBarChangeListener(onLeftMarginChangedListener);
				this.rightMargin = (SeekBar)layout.findViewById(R.id.textlayerprime_right);
				this.rightMargin.setMax(199);
				this.rightMargin.setProgress((int)(this.rightMarginFraction / 0.005f));
				this.rightMargin.setOnSeekBarChangeListener(onRightMarginChangedListener);
				this.topMargin = (SeekBar)layout.findViewById(R.id.textlayerprime_top);
				this.topMargin.setMax(199);
				this.topMargin.setProgress((int)(this.topMarginFraction / 0.005f));
				this.topMargin.setOnSeekBarChangeListener(onTopMarginChangedListener);
				this.bottomMargin = (SeekBar)layout.findViewById(R.id.textlayerprime_bottom);
				this.bottomMargin.setMax(199);
				this.bottomMargin.setProgress((int)(this.bottomMarginFraction / 0.005f));
				this.bottomMargin.setOnSeekBarChangeListener(onBottomMarginChangedListener);
				// The radio buttons are checked only after textPreview is assigned, because the
				// checked-change listener writes to the preview and would fail on a null
				// reference.
				switch (this.fontFamily) {
					case SansSerif:
						this.sansSerif.setChecked(true);
						break;
					case Serif:
						this.serif.setChecked(true);
						break;
					case Monospace:
						this.monospace.setChecked(true);
						break;
				}
				switch (this.fontStyle) {
					case Normal:
						this.normal.setChecked(true);
						break;
					case Italic:
						this.italic.setChecked(true);
						break;
					case Bold:
						this.bold.setChecked(true);
						break;
					case BoldItalic:
						this.boldItalic.setChecked(true);
						break;
				}
				// Recorded before show() so the activity knows which dialog is open.
				NewNotebookActivity.this.communicationShown = dialog;
				dialog.show();
			} catch (android.view.InflateException ex) {
				try {
					Snack.makeText(NewNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error ex1) {
				}
			} catch (Exception | Error ex2) {
				try {
					Snack.makeText(NewNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error ex3) {
				}
			}
		}
	}
	
	
	
	/**
	 * Builds and shows a dialog that suggests pattern sizes for common paper rulings, based on the
	 * PDF export format the notebook would print on. Choosing an entry sets the pattern, its size
	 * and the related controls.
	 */
	private class PaperPatternHelpDialog {
		private final float[] distance={5.0f, 10.0f, 6.35f, 7.1f, 8.7f};
		private final float[] paperScale={0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
		private final int paperWidth;
		private final int paperHeight;
		private final float scalingX;
		private final float scalingY;
		
		
		public PaperPatternHelpDialog() {			
			// Out-of-range notebook dimensions fall back to 1280x1811, so that paperRatio and
			// paperScale are never built from a zero or extreme size.
			if(width<100 || width>Notebook.widthMax || height<100 || height>Notebook.heightMax) {
				paperWidth=1280;
				paperHeight=1811;
			}
			else {
				paperWidth=width;
				paperHeight=height;
			}
			
			int[] paperFormats;
			
			// Candidate page formats come from the PDF export preference; any value not listed
			// here uses the automatic set.
			switch(LectureNotesPrefs.getExportPDFPaperFormat(NewNotebookActivity.this)) {
				case USLetter:					
					paperFormats=NotebookExportPDFActivity.paperFormatsPDFUSLetter;
					break;
					
				case A4:					
					paperFormats=NotebookExportPDFActivity.paperFormatsPDFA4;
					break;
					
				case A3:					
					paperFormats=NotebookExportPDFActivity.paperFormatsPDFA3;
					break;
					
				case USLedger:					
					paperFormats=NotebookExportPDFActivity.paperFormatsPDFUSLedger;
					break;
				
				default:
					paperFormats=NotebookExportPDFActivity.paperFormatsPDFAutomatic;					
					break;				
			}
			
			final float marginX=LectureNotesPrefs.getExportPDFLeftMargin(NewNotebookActivity.this)+LectureNotesPrefs.getExportPDFRightMargin(NewNotebookActivity.this);
			final float marginY=LectureNotesPrefs.getExportPDFTopMargin(NewNotebookActivity.this)+LectureNotesPrefs.getExportPDFBottomMargin(NewNotebookActivity.this);
			
			final float paperRatio=(float)paperWidth/(float)paperHeight;
			
			// pick the PDF paper format whose aspect ratio is closest to the notebook's
			int indexMinimum=paperFormats[0];
			// Squared difference of aspect ratios, so the comparison ignores sign. The first entry
			// seeds the minimum; on a tie the earlier format is kept, because the loop only
			// replaces it on a strictly smaller value.
			float error=paperRatio-(NotebookExportPDFActivity.paperWidthPDF[indexMinimum]-marginX)/(NotebookExportPDFActivity.paperHeightPDF[indexMinimum]-marginY);
			float minimum=error*error;
										
			for(int i=1 ; i<paperFormats.length ; i++) {				
				int index=paperFormats[i];
				error=paperRatio-(NotebookExportPDFActivity.paperWidthPDF[index]-marginX)/(NotebookExportPDFActivity.paperHeightPDF[index]-marginY);
				float delta=error*error;
						
				if(delta<minimum) {
					indexMinimum=index;
					minimum=delta;
				}											
			}
			
			// Fits the notebook page into the printable area while keeping its aspect ratio: use
			// the full printable width, or the printable height times paperRatio if that is
			// smaller. scalingY then follows from the same ratio.
			scalingX=Math.min(NotebookExportPDFActivity.paperWidthPDF[indexMinimum]-marginX, (NotebookExportPDFActivity.paperHeightPDF[indexMinimum]-marginY)*paperRatio);
			scalingY=scalingX/paperRatio;			
			
			// Maps each ruling distance in mm to a pattern-size factor. scalingY is the printed
			// page height in points; dividing by 72 and multiplying by 25.4 gives mm, and dividing
			// by distance[i] gives the number of lines that fit on the page. The subtraction and
			// division by paperWidth/150 and paperWidth/25 undo the pattern's pixel spacing, so
			// that spacing equals paperHeight divided by that line count.
			for(int i=0 ; i<distance.length ; i++) paperScale[i]=((float)paperHeight/(scalingY/72.0f*25.4f/distance[i])-(float)paperWidth/150.0f)/((float)paperWidth/25.0f);
						
			
			// Order must match distance[]: 5 mm checkered, 10 mm, then narrow, medium and wide
			// ruled.
			int[] paperPatterns={
					R.string.paperpatternhelp_message_5mm,
					R.string.paperpatternhelp_message_10mm,
					R.string.paperpatternhelp_message_narrow_ruled,
					R.string.paperpatternhelp_message_medium_ruled,
					R.string.paperpatternhelp_message_wide_ruled,										
			};		
			
			// Padding scales with screen density and the selected dialog size.
			int padding=(int)(2.0f*screenDensityScale*LectureNotes.dialogSizeFraction[dialogSize]);
			
			TextView[] textViews=new TextView[paperPatterns.length];
			
			for(int i=0 ; i<textViews.length ; i++) {
				textViews[i]=new TextView(NewNotebookActivity.this);
				SpannableString string=new SpannableString(getString(paperPatterns[i]));
				// Hanging indent: the first line starts at 0 and wrapped lines are indented by
				// four paddings.
				LeadingMarginSpan span=new LeadingMarginSpan.Standard(0, padding*4);
				string.setSpan(span, 0, string.length(), 0);
				textViews[i].setText(string);				
				textViews[i].setTextSize(LectureNotes.textSize[dialogSize]);
				textViews[i].setPadding(padding*2, padding, padding*2, padding);
			}

			TextView textHelp1=new TextView(NewNotebookActivity.this);
			textHelp1.setText(EditableTools.formatParagraphs(getString(R.string.paperpatternhelp_message1, getString(NotebookExportPDFActivity.paperNamePDF[indexMinimum]))));
			textHelp1.setTextSize(LectureNotes.textSize[dialogSize]);		
			textHelp1.setTag("TAG_TEXTVIEW_LONG_TEXT");
			
			TextView textHelp2=new TextView(NewNotebookActivity.this);
			textHelp2.setText(EditableTools.formatParagraphs(getString(R.string.paperpatternhelp_message2)));
			textHelp2.setTextSize(LectureNotes.textSize[dialogSize]);		
			textHelp2.setTag("TAG_TEXTVIEW_LONG_TEXT");
						
			ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			ListView list=new ExpandedListView(NewNotebookActivity.this);
			list.setLayoutParams(params);
			list.setPadding(0, padding, 0, padding);
			list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
			ViewAdapter adapter=new ViewAdapter(NewNotebookActivity.this, textViews);
			list.setAdapter(adapter);
			
			LinearLayout linearLayout=new LinearLayout(NewNotebookActivity.this);
			linearLayout.setLayoutParams(params);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.addView(textHelp1);
			linearLayout.addView(list);
			linearLayout.addView(textHelp2);
			
			ScrollView scrollView=new ScrollView(NewNotebookActivity.this);
			scrollView.setLayoutParams(params);
			scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
			scrollView.addView(linearLayout);			
			
			Communication.Builder builder=new Communication.Builder(NewNotebookActivity.this);
			builder.setCancelable(true).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					communicationShown=null;					
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {					
					communicationShown=null;					
				}
			});
			
			final Communication communicationCode=builder.create();
			communicationCode.setTitle(R.string.paperpatternhelp_title);
			communicationCode.setView(scrollView);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					communicationCode.dismiss();
					// Cleared both here and in the cancel and negative-button handlers, so
					// communicationShown refers only to the dialog while it is on screen.
					communicationShown=null;
					// Clamps position to 0..4, so indexing paperScale can't go out of bounds even
					// for an unexpected position.
					position=Math.min(Math.max(position, 0), paperPatterns.length-1);																										
					
					// Entry 0 (5 mm) is the only checkered choice; every other entry selects ruled
					// paper. Clearing the other radio groups keeps only one pattern button checked
					// across the three groups.
					if(position==0) {
						// Converts the size factor to the seek bar scale: progress 100 corresponds
						// to a factor of 1.5, and +0.5 rounds to the nearest step. For example, a
						// factor of 0.9 gives 60.
						paperPatternSize.setProgress((int)(paperScale[0]/1.5f*100.0f+0.5f));
						pattern=Notebook.PaperPattern.Checkered;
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
					}
					else {
						paperPatternSize.setProgress((int)(paperScale[position]/1.5f*100.0f+0.5f));
						pattern=Notebook.PaperPattern.Ruled;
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
					}
				}
			});			
			
			// Set before show(), so the field already holds this dialog when it appears.
			communicationShown=communicationCode;
			communicationCode.show();
		}
	}

  /**
   * Works out notebook sizes for each paper format from the export margins and the
   * device screen, then shows a dialog listing them; picking one fills the width and
   * height fields.
   */
  private class PaperSizeHelpDialog
  {
    private final int    widthNative;
    private final int    heightNativePrime;
    private final int    heightNative;

    private int widthA4Portrait;
    private int heightA4Portrait;
    private int widthA4Landscape;
    private int heightA4Landscape;
    private int widthUSLetterPortrait;
    private int heightUSLetterPortrait;
    private int widthUSLetterLandscape;
    private int heightUSLetterLandscape;
    private int widthA3Portrait;
    private int heightA3Portrait;
    private int widthA3Landscape;
    private int heightA3Landscape;
    private int widthUSLedgerPortrait;
    private int heightUSLedgerPortrait;
    private int widthUSLedgerLandscape;
    private int heightUSLedgerLandscape;

    public PaperSizeHelpDialog()
    {
      int orientation = getResources().getConfiguration().orientation;
      // From API 24 the real display metrics are used. Earlier versions use the current size of
      // the decor view instead.
      if ( Build.VERSION.SDK_INT >= 24 ) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        widthNative       = displayMetrics.widthPixels;
        heightNativePrime = displayMetrics.heightPixels;
      } else {
        widthNative       = getWindow().getDecorView().getWidth();
        heightNativePrime = getWindow().getDecorView().getHeight();
      }
      // The native height leaves room for the action bar. The prime height is the full height that
      // was measured.
      heightNative = heightNativePrime - getActionBar().getHeight();
      float horizontalMargins = LectureNotesPrefs.getExportPDFLeftMargin(NewNotebookActivity.this) + LectureNotesPrefs.getExportPDFRightMargin(NewNotebookActivity.this);
      float verticalMargins   = LectureNotesPrefs.getExportPDFTopMargin(NewNotebookActivity.this) + LectureNotesPrefs.getExportPDFBottomMargin(NewNotebookActivity.this);
      widthA4Portrait = widthNative;
      // Halve the screen width until it fits Notebook.widthMax, rounding each odd result down so
      // the width stays even. For example, 2700 becomes 1350, which rounds down to 1348, then 674.
      // The result is never larger than the native width.
      while ( widthA4Portrait > Notebook.widthMax ) {
        widthA4Portrait /= 2;
        if ( ( widthA4Portrait & 1 ) != 0 ) {
          --widthA4Portrait;
        }
      }  
      // Every paper format starts from the same screen-derived width. Each one is then shrunk on
      // its own below, so the formats can end up with different widths.
      widthA4Landscape = widthUSLetterPortrait = widthUSLetterLandscape = widthA3Portrait = widthA3Landscape = widthUSLedgerPortrait = widthUSLedgerLandscape = widthA4Portrait;
      // The height keeps the printable aspect ratio of the page, which is the paper size minus the
      // export margins, rounded to the nearest pixel. For example, a width of 800 and a printable
      // ratio of 1.4 give (int)(1120.0 + 0.5) = 1120.
      heightA4Portrait = (int)( widthA4Portrait * ( NotebookExportPDFActivity.paperHeightPDF[ 0 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 0 ] - horizontalMargins ) + 0.5f );
      // If the derived height is too tall, halve the width again (keeping it even) and recompute
      // the height. The width only ever shrinks here, so it stays within widthMax.
      while ( heightA4Portrait > Notebook.heightMax ) {
        widthA4Portrait /= 2;
        if ( ( widthA4Portrait & 1 ) != 0 ) {
          --widthA4Portrait;
        }
        heightA4Portrait = (int)( widthA4Portrait * ( NotebookExportPDFActivity.paperHeightPDF[ 0 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 0 ] - horizontalMargins ) + 0.5f );
      }
      // Indices 0 to 7 of paperWidthPDF and paperHeightPDF must follow the same format order as
      // the paperSizes list and the click switch below.
      heightA4Landscape = (int)( widthA4Landscape * ( NotebookExportPDFActivity.paperHeightPDF[ 1 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 1 ] - horizontalMargins ) + 0.5f );
      while ( heightA4Landscape > Notebook.heightMax ) {
        widthA4Landscape /= 2;
        if ( ( widthA4Landscape & 1 ) != 0 ) {
          --widthA4Landscape;
        }
        heightA4Landscape = (int)( widthA4Landscape * ( NotebookExportPDFActivity.paperHeightPDF[ 1 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 1 ] - horizontalMargins ) + 0.5f );
      }
      heightUSLetterPortrait = (int)( widthUSLetterPortrait * ( NotebookExportPDFActivity.paperHeightPDF[ 2 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 2 ] - horizontalMargins ) + 0.5f );
      while ( heightUSLetterPortrait > Notebook.heightMax ) {
        widthUSLetterPortrait /= 2;
        if ( ( widthUSLetterPortrait & 1 ) != 0 ) {
          --widthUSLetterPortrait;
        }
        heightUSLetterPortrait = (int)( widthUSLetterPortrait * ( NotebookExportPDFActivity.paperHeightPDF[ 2 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 2 ] - horizontalMargins ) + 0.5f );
      }
      heightUSLetterLandscape = (int)( widthUSLetterLandscape * ( NotebookExportPDFActivity.paperHeightPDF[ 3 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 3 ] - horizontalMargins ) + 0.5f );
      while ( heightUSLetterLandscape > Notebook.heightMax ) {
        widthUSLetterLandscape /= 2;
        if ( ( widthUSLetterLandscape & 1 ) != 0 ) {
          --widthUSLetterLandscape;
        }
        heightUSLetterLandscape = (int)( widthUSLetterLandscape * ( NotebookExportPDFActivity.paperHeightPDF[ 3 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 3 ] - horizontalMargins ) + 0.5f );
      }
      heightA3Portrait = (int)( widthA3Portrait * ( NotebookExportPDFActivity.paperHeightPDF[ 4 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 4 ] - horizontalMargins ) + 0.5f );
      while ( heightA3Portrait > Notebook.heightMax ) {
        widthA3Portrait /= 2;
        if ( ( widthA3Portrait & 1 ) != 0 ) {
          --widthA3Portrait;
        }
        heightA3Portrait = (int)( widthA3Portrait * ( NotebookExportPDFActivity.paperHeightPDF[ 4 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 4 ] - horizontalMargins ) + 0.5f );
      }
      heightA3Landscape = (int)( widthA3Landscape * ( NotebookExportPDFActivity.paperHeightPDF[ 5 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 5 ] - horizontalMargins ) + 0.5f );
      while ( heightA3Landscape > Notebook.heightMax ) {
        widthA3Landscape /= 2;
        if ( ( widthA3Landscape & 1 ) != 0 ) {
          --widthA3Landscape;
        }
        heightA3Landscape = (int)( widthA3Landscape * ( NotebookExportPDFActivity.paperHeightPDF[ 5 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 5 ] - horizontalMargins ) + 0.5f );
      }
      heightUSLedgerPortrait = (int)( widthUSLedgerPortrait * ( NotebookExportPDFActivity.paperHeightPDF[ 6 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 6 ] - horizontalMargins ) + 0.5f );
      while ( heightUSLedgerPortrait > Notebook.heightMax ) {
        widthUSLedgerPortrait /= 2;
        if ( ( widthUSLedgerPortrait & 1 ) != 0 ) {
          --widthUSLedgerPortrait;
        }
        heightUSLedgerPortrait = (int)( widthUSLedgerPortrait * ( NotebookExportPDFActivity.paperHeightPDF[ 6 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 6 ] - horizontalMargins ) + 0.5f );
      }
      heightUSLedgerLandscape = (int)( widthUSLedgerLandscape * ( NotebookExportPDFActivity.paperHeightPDF[ 7 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 7 ] - horizontalMargins ) + 0.5f );
      while ( heightUSLedgerLandscape > Notebook.heightMax ) {
        widthUSLedgerLandscape /= 2;
        if ( ( widthUSLedgerLandscape & 1 ) != 0 ) {
          --widthUSLedgerLandscape;
        }
        heightUSLedgerLandscape = (int)( widthUSLedgerLandscape * ( NotebookExportPDFActivity.paperHeightPDF[ 7 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 7 ] - horizontalMargins ) + 0.5f );
      }

      // The order here sets the list positions that the item click switch maps back to sizes. The
      // two native entries must stay last, because ignorePaperSizes trims entries from the end.
      final int[] paperSizes = {
        R.string.papersizehelp_message_a4_portrait,
        R.string.papersizehelp_message_a4_landscape,
        R.string.papersizehelp_message_usletter_portrait,
        R.string.papersizehelp_message_usletter_landscape,
        R.string.papersizehelp_message_a3_portrait,
        R.string.papersizehelp_message_a3_landscape,
        R.string.papersizehelp_message_usledger_portrait,
        R.string.papersizehelp_message_usledger_landscape,
        R.string.papersizehelp_message_native,
        R.string.papersizehelp_message_nativeprime
      };

      // number of native screen sizes left off the end of the list
      final int ignorePaperSizes =
        ( ( widthNative       <= Notebook.widthMax  ) && ( heightNative      <= Notebook.heightMax ) ) ? ( ( ( heightNativePrime <= Notebook.heightMax ) && ( heightNativePrime != heightNative ) && ( !Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("amazon") || !Build.MODEL.toLowerCase(Locale.ENGLISH).startsWith("kf") ) ) ? 0 : 1 ) : 2;
      // The spacing scales with screen density and dialog size. For example, a density of 2.0 and
      // a size fraction of 1.0 give (int)(2 × 2.0 × 1.0) = 4 px.
      final int dialogInteritemSpacing = (int)( 2.0f * screenDensityScale * LectureNotes.dialogSizeFraction[ dialogSize ] );

      // Only the entries that are not trimmed get a row. Row i shows the message for
      // paperSizes[i].
      TextView[] paperSizeMessages = new TextView[ paperSizes.length - ignorePaperSizes ];
      for ( int paperSizeType = 0; paperSizeType < paperSizeMessages.length; ++paperSizeType ) {
        paperSizeMessages[ paperSizeType ] = new TextView(NewNotebookActivity.this);
        String paperSizeMessage = getString(paperSizes[paperSizeType]);
        // Each message may contain any of these placeholders. Replacing all of them lets any
        // message quote any format's size.
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHA4PORTRAIT]"          , Integer.toString(widthA4Portrait) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTA4PORTRAIT]"         , Integer.toString(heightA4Portrait) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHA4LANDSCAPE]"         , Integer.toString(widthA4Landscape) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTA4LANDSCAPE]"        , Integer.toString(heightA4Landscape) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHUSLETTERPORTRAIT]"    , Integer.toString(widthUSLetterPortrait) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTUSLETTERPORTRAIT]"   , Integer.toString(heightUSLetterPortrait) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHUSLETTERLANDSCAPE]"   , Integer.toString(widthUSLetterLandscape) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTUSLETTERLANDSCAPE]"  , Integer.toString(heightUSLetterLandscape) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHA3PORTRAIT]"          , Integer.toString(widthA3Portrait) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTA3PORTRAIT]"         , Integer.toString(heightA3Portrait) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHA3LANDSCAPE]"         , Integer.toString(widthA3Landscape) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTA3LANDSCAPE]"        , Integer.toString(heightA3Landscape) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHUSLEDGERPORTRAIT]"    , Integer.toString(widthUSLedgerPortrait) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTUSLEDGERPORTRAIT]"   , Integer.toString(heightUSLedgerPortrait) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHUSLEDGERLANDSCAPE]"   , Integer.toString(widthUSLedgerLandscape) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTUSLEDGERLANDSCAPE]"  , Integer.toString(heightUSLedgerLandscape) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHNATIVE]"              , Integer.toString(widthNative) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTNATIVE]"             , Integer.toString(heightNative) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTNATIVEPRIME]"        , Integer.toString(heightNativePrime) );
        SpannableString paperSizeMessageSpan = new SpannableString(paperSizeMessage);
        // Creates a hanging indent: the first line starts at 0, and wrapped lines are indented by
        // four spacing units.
        paperSizeMessageSpan.setSpan(new LeadingMarginSpan.Standard(0, 4*dialogInteritemSpacing ), 0, paperSizeMessageSpan.length(), 0);
        paperSizeMessages[paperSizeType].setText( paperSizeMessageSpan );
        paperSizeMessages[paperSizeType].setTextSize(LectureNotes.textSize[dialogSize]);
        paperSizeMessages[paperSizeType].setPadding( 2*dialogInteritemSpacing, dialogInteritemSpacing, 2*dialogInteritemSpacing, dialogInteritemSpacing );
      }

      TextView paperSizeHelpMessage1 = new TextView(NewNotebookActivity.this);
      // The intro text shows the full measured size, width by prime height, with wording chosen by
      // the current orientation. An undefined orientation falls back to the square text.
      paperSizeHelpMessage1.setText( EditableTools.formatParagraphs(
        ( getString( R.string.papersizehelp_message1 ) + "\n" +
        ( ( orientation == Configuration.ORIENTATION_PORTRAIT  ) ? getString( R.string.papersizehelp_message1_portrait  ) :
          ( orientation == Configuration.ORIENTATION_LANDSCAPE ) ? getString( R.string.papersizehelp_message1_landscape ) : getString( R.string.papersizehelp_message1_square ) ) )
        .replace( "[WIDTH]" , Integer.toString(widthNative) )
        .replace( "[HEIGHT]", Integer.toString(heightNativePrime) ) ) );
      paperSizeHelpMessage1.setTextSize(LectureNotes.textSize[dialogSize]);
      paperSizeHelpMessage1.setTag("TAG_TEXTVIEW_LONG_TEXT");

      TextView paperSizeHelpMessage2 = new TextView(NewNotebookActivity.this);
      paperSizeHelpMessage2.setText( EditableTools.formatParagraphs(
        getString( R.string.papersizehelp_message2 ) ) );
      paperSizeHelpMessage2.setTextSize(LectureNotes.textSize[dialogSize]);
      paperSizeHelpMessage2.setTag("TAG_TEXTVIEW_LONG_TEXT");

      ViewGroup.LayoutParams viewLayout = new ViewGroup.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );

      // The list sits inside a ScrollView together with the help texts, so the whole dialog
      // scrolls as one.
      ListView paperSizeList = new ExpandedListView(NewNotebookActivity.this);
      paperSizeList.setLayoutParams(viewLayout);
      paperSizeList.setPadding( 0, dialogInteritemSpacing, 0, dialogInteritemSpacing );
      paperSizeList.setOverScrollMode(ListView.OVER_SCROLL_IF_CONTENT_SCROLLS);
      paperSizeList.setAdapter(new ViewAdapter(NewNotebookActivity.this, paperSizeMessages));

      LinearLayout paperSizeHelpLayout = new LinearLayout(NewNotebookActivity.this);
      paperSizeHelpLayout.setLayoutParams(viewLayout);
      paperSizeHelpLayout.setOrientation(LinearLayout.VERTICAL);
      paperSizeHelpLayout.addView(paperSizeHelpMessage1);
      paperSizeHelpLayout.addView(paperSizeList);
      paperSizeHelpLayout.addView(paperSizeHelpMessage2);

      ScrollView paperSizeHelpScreen = new ScrollView(NewNotebookActivity.this);
      paperSizeHelpScreen.setLayoutParams(viewLayout);      
      paperSizeHelpScreen.setOverScrollMode(ScrollView.OVER_SCROLL_IF_CONTENT_SCROLLS);
      paperSizeHelpScreen.addView(paperSizeHelpLayout);

      Communication.Builder dialog = new Communication.Builder(NewNotebookActivity.this);
      dialog.setCancelable(true)
        .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
        {
          @Override public void onClick( DialogInterface dialogInterface, int id )
          {
            // Cancel and back both clear the shown-dialog state, the same way a list pick does.
            communicationShown = null;
            paperSizeHelpCommunicationShown = false;
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override public void onCancel( DialogInterface dialogInterface )
          {
            communicationShown = null;
            paperSizeHelpCommunicationShown = false;
          }
        });
      final Communication communicationCode = dialog.create();
      communicationCode.setTitle(R.string.papersizehelp_title);
      communicationCode.setView(paperSizeHelpScreen);

      paperSizeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
        {
          // Dismiss the dialog and clear its tracking state before the fields are filled.
          communicationCode.dismiss();
          communicationShown = null;
          paperSizeHelpCommunicationShown = false;

          String width = "", height = "";
          // Clamp the position into the range of rows that are shown. This way a trimmed native
          // entry can never be picked, and negative positions go to case 0.
          switch ( Math.min( Math.max( position, 0 ), paperSizes.length - ignorePaperSizes - 1 ) ) {
          case 0:
            width  = Integer.toString(widthA4Portrait);
            height = Integer.toString(heightA4Portrait);
            break;
          case 1:
            width  = Integer.toString(widthA4Landscape);
            height = Integer.toString(heightA4Landscape);
            break;
          case 2:
            width  = Integer.toString(widthUSLetterPortrait);
            height = Integer.toString(heightUSLetterPortrait);
            break;
          case 3:
            width  = Integer.toString(widthUSLetterLandscape);
            height = Integer.toString(heightUSLetterLandscape);
            break;
          case 4:
            width  = Integer.toString(widthA3Portrait);
            height = Integer.toString(heightA3Portrait);
            break;
          case 5:
            width  = Integer.toString(widthA3Landscape);
            height = Integer.toString(heightA3Landscape);
            break;
          case 6:
            width  = Integer.toString(widthUSLedgerPortrait);
            height = Integer.toString(heightUSLedgerPortrait);
            break;
          case 7:
            width  = Integer.toString(widthUSLedgerLandscape);
            height = Integer.toString(heightUSLedgerLandscape);
            break;
          case 8:
            width  = Integer.toString(widthNative);
            height = Integer.toString(heightNative);
            break;
          case 9:
            width  = Integer.toString(widthNative);
            height = Integer.toString(heightNativePrime);
            break;
          }

          // Move the cursor to the end and clear any earlier validation error on both fields.
          widthView.setText( width );
          widthView.setSelection( width.length() );
          widthView.setError(null);
          heightView.setText( height );
          heightView.setSelection( height.length() );
          heightView.setError(null);
        }
      });

      // The tracking fields are set just before showing, so they always point to the dialog that
      // is currently open.
      paperSizeHelpCommunicationShown = true;
      communicationShown = communicationCode;
      communicationCode.show();
    }
  };
}
