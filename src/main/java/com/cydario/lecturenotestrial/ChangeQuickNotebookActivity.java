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
import java.util.Locale;

/**
 * Implements the view to change the properties of a quick notebook,
 * such as paper size, paper colour and pattern size.
 */
public class ChangeQuickNotebookActivity extends Activity {

    /** Whether to write log messages to log output device */
    private static final boolean log = false;

    /** Tag for log message */
    private static final String TAG = "LectureNotes";

    /** Name of the App not to hide in app header */
    private static final String appName = "LectureNotes";
    /** Name of the App to hide in app header */
    private static final String appNameToHide = "LectureNotes \u2014 ";

    /** Name of bitmap file */
    private static final String imageBitmapFilename = "image.png";
    /** Name of cover image bitmap file */
    private static final String coverImageBitmapFilename = "cover.png";


    /** List of blocked filenames that must not be used for images, etc. */
    public static final String[] blockedFilenames =
        { "^" + imageBitmapFilename.replace(".", "\\.") + "$",
          "^" + coverImageBitmapFilename.replace(".", "\\.") + "$" };

    /** Minimal zoom factor for zooming into the paper,
        which enlarges everything within the paper */
    private static final float zoomMin = 0.25f;

    /** Maximal zoom factor for zooming into the paper,
        which enlarges everything within the paper */
    private static final float zoomMax = 10f;

    /** Number of possible different values to zoom in the paper */
    private static final int zoomSteps = 195;

    /** Maximal scale factor for the paper pattern */
    private static final float scaleMax = 1.5f;

    /** Number of possible different values to scale the paper pattern */
    private static final int scaleSteps = 100;

    /** Item identifier for selection of paper background image */
    private static final int selectImageActivity = 0;

    /** Item identifier for selection of cover image */
    private static final int selectCoverImageActivity = 1;

    /** Key for instance data: path of notebook to change */
    public static final String PATH = "ChangeQuickNotebook:path";

    /** Key for instance data: original path of notebook to be changed */
    public static final String OLD_PATH = "ChangeQuickNotebook:oldPath";

    /** Key for instance data: variant of notebook name parts */
    public static final String NAME_VARIANT =
        "ChangeQuickNotebook:nameVariant";

    /** Key for instance data:
        original variant of notebook name parts */
    public static final String OLD_NAME_VARIANT =
        "ChangeQuickNotebook:oldNameVariant";

    /** Key for instance data: width of notebook paper */
    public static final String PAPER_WIDTH =
        "ChangeQuickNotebook:paperWidth";

    /** Key for instance data: height of notebook paper */
    public static final String PAPER_HEIGHT =
        "ChangeQuickNotebook:paperHeight";

    /** Key for instance data: zoom factor for zooming into the paper,
        which enlarges everything within the paper */
    public static final String PAPER_ZOOM =
        "ChangeQuickNotebook:paperZoom";

    /** Key for instance data: whether zooming into the paper is on */
    public static final String PAPER_ZOOM_ON =
        "ChangeQuickNotebook:paperZoomOn";

    /** Key for instance data: type of notebook pattern */
    public static final String PAPER_PATTERN =
        "ChangeQuickNotebook:paperPattern";

    /** Key for instance data:
        scale of notebook pattern */
    public static final String PAPER_SCALE =
        "ChangeQuickNotebook:paperScale";

    /** Key for instance data:
        if notebook has custom text layer settings */
    public static final String TEXT_LAYER_SETTINGS =
        "ChangeQuickNotebook:textLayerSettings";

    /** Key for instance data:
        font family of notebook text layer */
    public static final String TEXT_LAYER_FONT_FAMILY =
        "ChangeQuickNotebook:textLayerFontFamily";

    /** Key for instance data:
        font style of notebook text layer */
    public static final String TEXT_LAYER_FONT_STYLE =
        "ChangeQuickNotebook:textLayerFontStyle";

    /** Key for instance data:
        font size of notebook text layer */
    public static final String TEXT_LAYER_FONT_SIZE =
        "ChangeQuickNotebook:textLayerFontSize";

    /** Key for instance data:
        font colour of notebook text layer */
    public static final String TEXT_LAYER_FONT_COLOR =
        "ChangeQuickNotebook:textLayerFontColor";

    /** Key for instance data:
        left margin of notebook text layer */
    public static final String TEXT_LAYER_LEFT_MARGIN =
        "ChangeQuickNotebook:textLayerLeftMargin";

    /** Key for instance data:
        top margin of notebook text layer */
    public static final String TEXT_LAYER_TOP_MARGIN =
        "ChangeQuickNotebook:textLayerTopMargin";

    /** Key for instance data:
        right margin of notebook text layer */
    public static final String TEXT_LAYER_RIGHT_MARGIN =
        "ChangeQuickNotebook:textLayerRightMargin";

    /** Key for instance data:
        bottom margin of notebook text layer */
    public static final String TEXT_LAYER_BOTTOM_MARGIN =
        "ChangeQuickNotebook:textLayerBottomMargin";

    /** Key for instance data: paper colour of notebook */
    public static final String PAPER_COLOR =
        "ChangeQuickNotebook:paperColor";

    /** Key for instance data: pattern colour of notebook */
    public static final String PATTERN_COLOR =
        "ChangeQuickNotebook:patternColor";

    /** Key for instance data: image of notebook */
    public static final String PAPER_PATTERN_IMAGE =
        "ChangeQuickNotebook:paperPatternImage";

    /** Key for instance data: cover colour of notebook */
    public static final String COVER_COLOR =
        "ChangeQuickNotebook:coverColor";

    /** Key for instance data: cover image style of notebook */
    public static final String COVER_STYLE =
        "ChangeQuickNotebook:coverStyle";

    /** Key for instance data: cover image of notebook */
    public static final String COVER_IMAGE =
        "ChangeQuickNotebook:coverImage";

    /** Key for instance data: flag for unsaved changes */
    public static final String CHANGES = "ChangeQuickNotebook:changes";

    /** Key for instance data:
        custom paper pattern script of notebook */
    public static final String CUSTOM_PAPER_JAVASCRIPT =
        "ChangeQuickNotebook:customPaperJavaScript";

    /** Key for instance data:
        original custom paper pattern script of notebook to be changed */
    public static final String OLD_CUSTOM_PAPER_JAVASCRIPT =
        "ChangeQuickNotebook:oldCustomPaperJavaScript";


    /** Title of change notebook view to obtain the current title later again */
    private String initialTitle = null;

    /** Flag for dark theme of selected style */
    private boolean useDarkTheme = false;

    /** Size for dialogs */
    private int dialogSize = 0;

    /** Flag for whether to use elaborate icons */
    private boolean useElaborateIcons = false;

    /** Locale to use, or default */
    private Locale locale = Locale.ENGLISH;


    /** Flag for whether the device is a Chromebook device */
    private boolean chromebookDevice = false;

    /** Flag for whether to select colours in RGB */
    private boolean selectColorsRGB = false;


    /** Old path (unchanged) of notebook to change */
    private String oldPath = "";

    /** Path of notebook to change */
    private String path = "";


    /** Old index in name variants (unchanged)
        to choose corresponding name parts */
    private int oldNameVariant = -1;

    /** Current index in name variants
        to choose corresponding name parts */
    private int nameVariant = -1;


    /** Scale factor (density of screen) for drawing on the paper view */
    private float screenDensityScale = 1;

    /** Paint object for bitmap filter and dither for drawing bitmaps */
    private final Paint bitmapFilterDither =
        new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);


    /** Width of paper of notebook */
    private int width = 1280;

    /** Height of paper of notebook */
    private int height = 1811;

    /** Flag for zooming in or out of the paper, which enlarges everything
        within the paper */
    private boolean zoomOn = false;

    /** Zoom factor for zooming in or out of the paper,
        which enlarges everything within the paper */
    private float zoom = 1f;

    /** Paper background pattern of notebook */
    private Notebook.PaperPattern pattern = Notebook.defaultPattern;

    /** Scale factor of paper background pattern of notebook */
    private float scale = 0.5f;

    /** Flag for whether notebook has custom text layer settings */
    private boolean textLayerSettings = false;

    /** Font family of notebook text layer,
        only for notebook with custom text layer settings */
    private Notebook.FontFamily textLayerFontFamily =
        Notebook.FontFamily.SansSerif;

    /** Font style of notebook text layer,
        only for notebook with custom text layer settings */
    private Notebook.FontStyle textLayerFontStyle =
        Notebook.FontStyle.Normal;

    /** Font size of notebook text layer,
        only for notebook with custom text layer settings */
    private float textLayerFontSize = 100f;

    /** Font colour of notebook text layer,
        only for notebook with custom text layer settings */
    private int textLayerFontColor = 0;

    /** Left margin of notebook text layer,
        only for notebook with custom text layer settings */
    private float textLayerLeftMargin = 0.005f;

    /** Top margin of notebook text layer,
        only for notebook with custom text layer settings */
    private float textLayerTopMargin = 0.005f;

    /** Right margin of notebook text layer,
        only for notebook with custom text layer settings */
    private float textLayerRightMargin = 0.005f;

    /** Bottom margin of notebook text layer,
        only for notebook with custom text layer settings */
    private float textLayerBottomMargin = 0.005f;

    /** Uri string of notebook background image */
    private String imageBitmapUriString = "";

    /** Notebook background image */
    private Bitmap imageBitmap = null;

    /** Custom notebook paper pattern script */
    private String customPaperJavaScript = "";


    /** Time stamp to verify that changes have been last done
        for a short moment and not directly before saving */
    private long changeTimeStamp = 0;


    /** Old width (unchanged) of paper of notebook */
    private int oldWidth = 1280;

    /** Old height (unchanged) of paper of notebook */
    private int oldHeight = 1811;

    /** Old zoom factor for zooming into the paper (unchanged),
        which enlarges everything within the paper */
    private float oldZoom = 1f;

    /** Old paper background pattern of notebook (unchanged) */
    private Notebook.PaperPattern oldPattern = Notebook.defaultPattern;

    /** Old scale factor of paper background pattern of notebook (unchanged) */
    private float oldScale = 0.5f;

    /** Old flag for custom text layer settings (unchanged) of notebook */
    private boolean oldTextLayerSettings = false;

    /** Old font family of notebook text layer (unchanged),
        only for notebook with custom text layer settings */
    private Notebook.FontFamily oldTextLayerFontFamily =
        Notebook.FontFamily.SansSerif;

    /** Old font style of notebook text layer (unchanged),
        only for notebook with custom text layer settings */
    private Notebook.FontStyle oldTextLayerFontStyle =
        Notebook.FontStyle.Normal;

    /** Old font size of notebook text layer (unchanged),
        only for notebook with custom text layer settings */
    private float oldTextLayerFontSize = 100f;

    /** Old font colour of notebook text layer (unchanged),
        only for notebook with custom text layer settings */
    private int oldTextLayerFontColor = 0;

    /** Old left margin of notebook text layer (unchanged),
        only for notebook with custom text layer settings */
    private float oldTextLayerLeftMargin = 0.005f;

    /** Old top margin of notebook text layer (unchanged),
        only for notebook with custom text layer settings */
    private float oldTextLayerTopMargin = 0.005f;

    /** Old right margin of notebook text layer (unchanged),
        only for notebook with custom text layer settings */
    private float oldTextLayerRightMargin = 0.005f;

    /** Old bottom margin of notebook text layer (unchanged),
        only for notebook with custom text layer settings */
    private float oldTextLayerBottomMargin = 0.005f;


    /** Old colour of paper of notebook (unchanged) */
    private int oldPaperColor = 0;

    /** Old colour of pattern of notebook (unchanged) */
    private int oldPatternColor = 0;

    /** Old colour of cover of notebook (unchanged) */
    private int oldCoverColor = 0;


    /** Flag for unsaved changes */
    private boolean changes = false;

    /** Secondary flag for unsaved changes */
    private boolean changesPrime = false;


    /** Colour of paper of notebook to change */
    private int paperColor = 0;

    /** Colour of pattern of notebook to change */
    private int patternColor = 0;

    /** Colour of cover of notebook to change */
    private int coverColor = 0;

    /** Cover image style of notebook to change */
    private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;

    /** Uri string of notebook cover image */
    private String coverImageBitmapUriString = "";

    /** Cover bitmap of notebook */
    private Bitmap coverImageBitmap = null;


    /** View displaying notebook cover */
    private NotebookCoverView coverView = null;

    /** View displaying notebook cover with name, for elaborate icons */
    private BitmapCoverWithNameView bitmapView = null;


    /** Paper view for the notebook background */
    private PaperView paperView = null;


    /** TextView displaying original notebook path */
    private TextView pathChangeView = null;

    /** TextView displaying current notebook path */
    private TextView pathView = null;


    /** TextView displaying notebook name */
    private TextView nameView = null;


    /** TextView help related to notebook name */
    private TextView nameHelpView = null;


    /** TextView displaying time stamp of notebook name */
    private TextView nameTimeStampView = null;


    /** TextView for choosing notebook paper template */
    private TextView templateView = null;


    /** TextView help for notebook paper size */
    private TextView paperSizeHelpView = null;

    /** EditText for notebook paper width */
    private EditText widthView = null;

    /** EditText for notebook paper height */
    private EditText heightView = null;

    /** TextView to exchange notebook paper width and height */
    private TextView paperSizeExchangeView = null;


    /** Box to switch zooming into the paper on or off */
    private CheckBox paperZoomOn = null;

    /** SeekBar containing value for zooming in or out of the paper,
        which enlarges everything within the paper */
    private SeekBar paperZoom = null;

    /** TextView for value for zooming in or out of the paper,
        which enlarges everything within the paper */
    private TextView paperZoomValue = null;


    /** TextView help for paper pattern type property of notebook */
    private TextView paperTypeHelpView = null;

    /** SeekBar for paper pattern scale property of notebook */
    private SeekBar paperPatternSize = null;

    /** TextView for scale value of paper pattern property of notebook */
    private TextView paperPatternSizeText = null;


    /** RadioButton for standard text layer settings of notebook */
    private RadioButton textLayerStandardSettingsButton = null;

    /** RadioButton for custom text layer settings of notebook */
    private RadioButton textLayerCustomSettingsButton = null;


    /** ColorPickerView for paper colour of notebook to change */
    private ColorPickerView paperColorPicker = null;

    /** TextView description for paper colour picker view */
    private TextView paperColorPickerText = null;


    /** ColorPickerView for pattern colour of notebook to change */
    private ColorPickerView patternColorPicker = null;

    /** TextView description for pattern colour picker view */
    private TextView patternColorPickerText = null;

    /** TextView with description for red part of pattern colour */
    private TextView patternColorPickerTextRed = null;

    /** TextView with description for green part of pattern colour */
    private TextView patternColorPickerTextGreen = null;

    /** TextView with description for blue part of pattern colour */
    private TextView patternColorPickerTextBlue = null;


    /** ColorPickerView for cover colour of notebook to change */
    private ColorPickerView coverColorPicker = null;

    /** TextView description for cover colour picker view */
    private TextView coverColorPickerText = null;


    /** RadioGroup for plain or ruled pattern settings */
    private RadioGroup paperGroupPlainRuled = null;

    /** RadioGroup for checkered or image pattern settings */
    private RadioGroup paperGroupCheckeredImage = null;

    /** RadioGroup for custom pattern settings */
    private RadioGroup paperGroupCustom = null;

    /** RadioButton for no pattern setting */
    private RadioButton paperPlainButton = null;

    /** RadioButton for ruled pattern setting */
    private RadioButton paperRuledButton = null;

    /** RadioButton for checkered pattern setting */
    private RadioButton paperCheckeredButton = null;

    /** RadioButton for image pattern setting */
    private RadioButton paperImageButton = null;

    /** RadioButton for custom pattern setting */
    private RadioButton paperCustomButton = null;


    /** TextView for menu item to cancel changes */
    private TextView cancelItem = null;

    /** TextView for menu item to change notebook */
    private TextView changeItem = null;

    /** Flag for whether menu items have been set as custom views */
    private boolean customMenuItemsSet = false;


    /** Currently shown communication dialogue */
    private Communication communicationShown = null;

    /** Flag for whether paper size help communication
        is currently shown dialogue */
    private boolean paperSizeHelpCommunicationShown = false;

    /** Shown popup menu */
    private PopupMenu popupMenuShown = null;


    /** Text watcher for the paper width */
    private final TextWatcher widthViewTextWatcher = new TextWatcher() {
        // Runs after every edit of the width field. It parses the new width, checks both
        // dimensions together and updates the change menu item and the change flags.
        @Override
        public void afterTextChanged(Editable editable) {
            final ChangeQuickNotebookActivity activity =
                ChangeQuickNotebookActivity.this;
            // Spans are removed first so that pasted or styled text leaves only plain digits in
            // the field.
            EditableTools.removeSpans(editable);
            // Any failure to parse sets the width to 0. That covers an empty field, non-digits and
            // values beyond int range such as "99999999999". A width of 0 is below the minimum of
            // 100, so it always counts as an invalid size rather than keeping a stale value.
            try {
                String text = editable.toString();
                activity.width = text.isEmpty() ? 0 : Integer.parseInt(text);
            } catch (NumberFormatException e) {
                activity.width = 0;
            } catch (Exception e) {
                activity.width = 0;
            } catch (Error e) {
                activity.width = 0;
            }
            // Both width and height must lie in 100..Notebook.widthMax and
            // 100..Notebook.heightMax. The height is checked here too, so the result reflects the
            // pair and not just the field that was edited.
            boolean invalidSize =
                !(activity.width >= 100 && activity.width <= Notebook.widthMax
                  && activity.height >= 100
                  && activity.height <= Notebook.heightMax);
            // The menu item views exist only once customMenuItemsSet is true. Before that, only
            // the fields and flags are updated.
            if (activity.customMenuItemsSet) {
                // The change item is disabled whenever the size is invalid, so an out-of-range
                // paper size cannot be confirmed.
                activity.changeItem.setEnabled(!invalidSize);
                int iconId;
                // From SDK 14 on, a different icon set is used for the dark theme. Below 14, the
                // search tagger icons serve both themes.
                if (Build.VERSION.SDK_INT >= 14) {
                    if (invalidSize) {
                        iconId = activity.useDarkTheme ?
                            R.drawable.ic_menu_tagger_disabled_dark :
                            R.drawable.ic_menu_search_tagger_disabled;
                    } else {
                        iconId = activity.useDarkTheme ?
                            R.drawable.ic_menu_tagger_dark :
                            R.drawable.ic_menu_search_tagger;
                    }
                } else {
                    if (invalidSize) {
                        iconId = activity.useDarkTheme ?
                            R.drawable.ic_menu_search_tagger_disabled_dark :
                            R.drawable.ic_menu_search_tagger_disabled;
                    } else {
                        iconId = activity.useDarkTheme ?
                            R.drawable.ic_menu_search_tagger_dark :
                            R.drawable.ic_menu_search_tagger;
                    }
                }
                activity.changeItem.setCompoundDrawablesWithIntrinsicBounds(
                    LectureNotes.getDrawable(activity, iconId),
                    null, null, null);
            }
            // an invalid size marks the change as just done
            activity.changeTimeStamp =
                invalidSize ? SystemClock.uptimeMillis() + 1000L : 0L;
            // The flag passed is 1 only when the parsed width differs from the width the notebook
            // had when opened.
            ChangeQuickNotebookActivity.access$4076(activity,
                activity.width != activity.oldWidth ? 1 : 0);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence,
            int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence,
            int start, int before, int count) {}
    };

    /** Text watcher for the paper height */
    private final TextWatcher heightViewTextWatcher = new TextWatcher() {
        // Mirrors the width watcher for the height field. It parses, validates the pair and
        // updates the change item and the flags the same way.
        @Override
        public void afterTextChanged(Editable editable) {
            final ChangeQuickNotebookActivity activity =
                ChangeQuickNotebookActivity.this;
            EditableTools.removeSpans(editable);
            // Any parse failure, including an empty field or overflow, sets the height to 0. That
            // makes the pair invalid because the minimum is 100.
            try {
                String text = editable.toString();
                activity.height = text.isEmpty() ? 0 : Integer.parseInt(text);
            } catch (NumberFormatException e) {
                activity.height = 0;
            } catch (Exception e) {
                activity.height = 0;
            } catch (Error e) {
                activity.height = 0;
            }
            // The width is rechecked here as well, so an invalid width keeps the change item
            // disabled even after a valid height is typed.
            boolean invalidSize =
                !(activity.width >= 100 && activity.width <= Notebook.widthMax
                  && activity.height >= 100
                  && activity.height <= Notebook.heightMax);
            // The menu item views are only touched once customMenuItemsSet is true.
            if (activity.customMenuItemsSet) {
                activity.changeItem.setEnabled(!invalidSize);
                int iconId;
                // The icon choice depends on SDK level and theme, matching the width watcher, so
                // both fields always show the same icon for the same validity.
                if (Build.VERSION.SDK_INT >= 14) {
                    if (invalidSize) {
                        iconId = activity.useDarkTheme ?
                            R.drawable.ic_menu_tagger_disabled_dark :
                            R.drawable.ic_menu_search_tagger_disabled;
                    } else {
                        iconId = activity.useDarkTheme ?
                            R.drawable.ic_menu_tagger_dark :
                            R.drawable.ic_menu_search_tagger;
                    }
                } else {
                    if (invalidSize) {
                        iconId = activity.useDarkTheme ?
                            R.drawable.ic_menu_search_tagger_disabled_dark :
                            R.drawable.ic_menu_search_tagger_disabled;
                    } else {
                        iconId = activity.useDarkTheme ?
                            R.drawable.ic_menu_search_tagger_dark :
                            R.drawable.ic_menu_search_tagger;
                    }
                }
                activity.changeItem.setCompoundDrawablesWithIntrinsicBounds(
                    LectureNotes.getDrawable(activity, iconId),
                    null, null, null);
            }
            // an invalid size marks the change as just done
            activity.changeTimeStamp =
                invalidSize ? SystemClock.uptimeMillis() + 1000L : 0L;
            // The flag passed is 1 only when the parsed height differs from the original height.
            ChangeQuickNotebookActivity.access$4076(activity,
                activity.height != activity.oldHeight ? 1 : 0);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence,
            int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence,
            int start, int before, int count) {}
    };

    /** Listener for the paper zoom seek bar */
    private final SeekBar.OnSeekBarChangeListener paperZoomSeekBarListener =
        new SeekBar.OnSeekBarChangeListener() {
        // Maps seek bar progress linearly onto the zoom range zoomMin..zoomMax and shows the
        // result as a percentage.
        @Override
        public void onProgressChanged(SeekBar bar, int progress,
            boolean fromUser) {
            final ChangeQuickNotebookActivity activity =
                ChangeQuickNotebookActivity.this;
            // Each step is (10 - 0.25) / 195 = 0.05. For example, progress 0 gives 0.25 (25%),
            // progress 15 gives 1.0 (100%) and progress 195 gives 10.0 (1000%). The bar's maximum
            // must be zoomSteps for the top value to reach zoomMax.
            activity.zoom = progress * (zoomMax - zoomMin) / zoomSteps + zoomMin;
            // The percentage is rounded to whole numbers. Locale formatting keeps it consistent
            // with the rest of the view.
            activity.paperZoomValue.setText(String.format(activity.locale,
                "%.0f%%", Float.valueOf(activity.zoom * 100.0F)));
            // The threshold 0.045 is 90% of one 0.05 step. Float rounding in the mapping is
            // therefore not taken as a change, while any real move of one step or more is.
            ChangeQuickNotebookActivity.access$4076(activity,
                Math.abs(activity.zoom - activity.oldZoom) > 0.044999998F ?
                    1 : 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}

        @Override
        public void onStopTrackingTouch(SeekBar bar) {}
    };

    /** Listener for the paper pattern size seek bar */
    private final SeekBar.OnSeekBarChangeListener patternSizeSeekBarListener =
        new SeekBar.OnSeekBarChangeListener() {
        // Maps seek bar progress onto the pattern scale 0..scaleMax and previews it on the paper
        // view at once.
        @Override
        public void onProgressChanged(SeekBar bar, int progress,
            boolean fromUser) {
            final ChangeQuickNotebookActivity activity =
                ChangeQuickNotebookActivity.this;
            // Each step is 1.5 / 100 = 0.015. For example, progress 33 gives 0.495 and progress
            // 100 gives 1.5. Progress 0 gives a scale of 0.
            activity.scale = progress * scaleMax / scaleSteps;
            activity.paperView.setScale(activity.scale);
            // The threshold 0.0135 is 90% of one 0.015 step. The default 0.5 is not an exact step:
            // progress 33 gives 0.495, which differs by only 0.005. So returning the bar to the
            // step nearest the original value does not count as a change.
            ChangeQuickNotebookActivity.access$4076(activity,
                Math.abs(activity.scale - activity.oldScale) > 0.013499999F ?
                    1 : 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}

        @Override
        public void onStopTrackingTouch(SeekBar bar) {}
    };

    /** Listener for changes of the paper colour */
    private final ColorPickerView.OnInstantlyColorChangedListener
        paperColorChangedListener =
        new ColorPickerView.OnInstantlyColorChangedListener() {
        // Applies the picked paper colour to the preview immediately and compares it with the
        // original colour.
        @Override
        public void colorChanged(int color) {
            final ChangeQuickNotebookActivity activity =
                ChangeQuickNotebookActivity.this;
            activity.paperColor = color;
            activity.paperView.setPaperColor(activity.paperColor);
            // The textual RGB value is shown only when colours are selected in RGB. Otherwise the
            // label is left as it is.
            if (activity.selectColorsRGB) {
                activity.paperColorPickerText.setText(activity.getString(
                    R.string.general_paper_color_value,
                    ColorTools.getRGBString(activity.paperColor)));
            }
            // The flag passed is 1 only when the colour differs exactly from the paper colour at
            // opening.
            ChangeQuickNotebookActivity.access$4076(activity,
                color != activity.oldPaperColor ? 1 : 0);
        }
    };

    /** Listener for changes of the pattern colour */
    private final ColorPickerView.OnInstantlyColorChangedListener
        patternColorChangedListener =
        new ColorPickerView.OnInstantlyColorChangedListener() {
        // Applies the picked pattern colour to the preview immediately and compares it with the
        // original colour.
        @Override
        public void colorChanged(int color) {
            final ChangeQuickNotebookActivity activity =
                ChangeQuickNotebookActivity.this;
            activity.patternColor = color;
            activity.paperView.setPatternColor(activity.patternColor);
            // The RGB text is updated only in RGB selection mode.
            if (activity.selectColorsRGB) {
                activity.patternColorPickerText.setText(activity.getString(
                    R.string.general_pattern_color_value,
                    ColorTools.getRGBString(activity.patternColor)));
            }
            // The flag passed is 1 only when the pattern colour differs from the original.
            ChangeQuickNotebookActivity.access$4076(activity,
                color != activity.oldPatternColor ? 1 : 0);
        }
    };

    /** Listener for changes of the cover colour */
    private final ColorPickerView.OnInstantlyColorChangedListener
        coverColorChangedListener =
        new ColorPickerView.OnInstantlyColorChangedListener() {
        // Applies the picked cover colour to whichever cover preview is in use.
        @Override
        public void colorChanged(int color) {
            final ChangeQuickNotebookActivity activity =
                ChangeQuickNotebookActivity.this;
            activity.coverColor = color;
            // Only one of the two cover views is updated, chosen by useElaborateIcons. The view
            // matching the icon style must be the one that was set up.
            if (activity.useElaborateIcons) {
                activity.bitmapView.setDefaultCoverColor(activity.coverColor);
            } else {
                activity.coverView.setDefaultCoverColor(activity.coverColor);
            }
            // The RGB text is updated only in RGB selection mode.
            if (activity.selectColorsRGB) {
                activity.coverColorPickerText.setText(activity.getString(
                    R.string.general_cover_color_value,
                    ColorTools.getRGBString(activity.coverColor)));
            }
            // The flag passed is 1 only when the cover colour differs from the original.
            ChangeQuickNotebookActivity.access$4076(activity,
                color != activity.oldCoverColor ? 1 : 0);
        }
    };
}
