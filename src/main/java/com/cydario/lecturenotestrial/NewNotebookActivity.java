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

}
