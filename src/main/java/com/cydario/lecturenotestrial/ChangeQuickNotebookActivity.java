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
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.cydario.lecturenotestrial.Notebook.CoverStyle;
import com.cydario.lecturenotestrial.Notebook.FontFamily;
import com.cydario.lecturenotestrial.Notebook.FontStyle;
import com.cydario.lecturenotestrial.Notebook.PaperPattern;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import android.os.FileUtils;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InflateException;
import android.view.WindowManager;
import android.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import java.util.ArrayList;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.widget.ScrollView;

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
            activity.changes |=
                activity.width != activity.oldWidth;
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
            activity.changes |=
                activity.height != activity.oldHeight;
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
            activity.changes |=
                Math.abs(activity.zoom - activity.oldZoom) > 0.044999998F;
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
            activity.changes |=
                Math.abs(activity.scale - activity.oldScale) > 0.013499999F;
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
            activity.changes |=
                color != activity.oldPaperColor;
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
            activity.changes |=
                color != activity.oldPatternColor;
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
            activity.changes |=
                color != activity.oldCoverColor;
        }
    };
    /**
     * A single click handler for all buttons on the screen, dispatched by view id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

// COVER AND PAPER COLOR CYCLING CLICKS
            switch (view.getId()) {
                case R.id.changequicknotebook_notebook_cover_view:
                case R.id.changequicknotebook_bitmap_cover_view:
                    final int [] coverColorsCan = new int[]{
                            LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_cover_cover_red),
                            LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_cover_cover_green),
                            LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_cover_cover_blue),
                            LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_cover_cover_orange),
                            LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_cover_cover_violet),
                            LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_cover_cover_cyan),
                    };
                    int coverColors = ChangeQuickNotebookActivity.this.coverColor;
                    int coverColorNumber = -1;
                    // Finds which of the six preset cover colors is current. The loop stops at the
                    // first match.
                    for (int i = 0; coverColorNumber == -1 && i < 6; i++) {
                        if (coverColors == coverColorsCan[i])
                            coverColorNumber = i;
                    }
                    // Advances to the next preset, wrapping from the last back to the first. For
                    // example, index 5 becomes (5 + 1) % 6 = 0. A color that matches no preset,
                    // such as a custom picker color, restarts the cycle at index 0.
                    if (coverColorNumber != -1)
                        coverColorNumber = (coverColorNumber + 1) % 6;
                    else
                        coverColorNumber = 0;
                    ChangeQuickNotebookActivity.this.coverColor = coverColorsCan[coverColorNumber];
                    // Only one of the two cover previews is in use, chosen by useElaborateIcons.
                    // The other field is not touched here.
                    if (ChangeQuickNotebookActivity.this.useElaborateIcons)
                        ChangeQuickNotebookActivity.this.bitmapView.setDefaultCoverColor(ChangeQuickNotebookActivity.this.coverColor);
                    else
                        ChangeQuickNotebookActivity.this.coverView.setDefaultCoverColor(ChangeQuickNotebookActivity.this.coverColor);
                    // Keeps the color picker in step with the color chosen by tapping, so a later
                    // picker edit starts from the same value.
                    ChangeQuickNotebookActivity.this.coverColorPicker.setColor(ChangeQuickNotebookActivity.this.coverColor);
                    break;
                case R.id.changequicknotebook_notebook_paper_view:
                    // Every tap on the paper preview resets the paper color to the default paper
                    // color. Only the pattern color cycles.
                    ChangeQuickNotebookActivity.this.paperColor =
                            LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_paper_paper);
                    ChangeQuickNotebookActivity.this.paperView.setPaperColor(ChangeQuickNotebookActivity.this.paperColor);
                    ChangeQuickNotebookActivity.this.paperColorPicker.setColor(ChangeQuickNotebookActivity.this.paperColor);
                    // Only patterns that draw lines use a pattern color. Plain and Image keep
                    // their pattern color unchanged.
                    if (ChangeQuickNotebookActivity.this.pattern == PaperPattern.Ruled || ChangeQuickNotebookActivity.this.pattern == PaperPattern.Checkered || ChangeQuickNotebookActivity.this.pattern == PaperPattern.Custom) {
                        final int [] patternColorsCan = new int[]{
                                LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_paper_pattern_red),
                                LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_paper_pattern_green),
                                LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_paper_pattern_blue),
                                LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_paper_pattern_gray),
                                LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_paper_pattern_black),
                        };
                        int patternColor = ChangeQuickNotebookActivity.this.patternColor;
                        // Steps through the five preset pattern colors in order. Both the last
                        // preset and any non-preset color go back to the first preset.
                        if (patternColor == patternColorsCan [0])
                            ChangeQuickNotebookActivity.this.patternColor = patternColorsCan [1];
                        else if (patternColor == patternColorsCan [1])
                            ChangeQuickNotebookActivity.this.patternColor = patternColorsCan [2];
                        else if (patternColor == patternColorsCan [2])
                            ChangeQuickNotebookActivity.this.patternColor = patternColorsCan [3];
                        else if (patternColor == patternColorsCan [3])
                            ChangeQuickNotebookActivity.this.patternColor = patternColorsCan [4];
                        else
                            ChangeQuickNotebookActivity.this.patternColor = patternColorsCan [0];
                        ChangeQuickNotebookActivity.this.paperView.setPatternColor(ChangeQuickNotebookActivity.this.patternColor);
                        ChangeQuickNotebookActivity.this.patternColorPicker.setColor(ChangeQuickNotebookActivity.this.patternColor);
                    }
                    break;

// CHANGE TRIGGER CLICK
                case R.id.changequicknotebook_change:
                    // A paper size outside 100..max is not saved. The click then does nothing and
                    // the activity stays open.
                    if (width >= 100 && width <= Notebook.widthMax && height >= 100 && height <= Notebook.heightMax) {
                        // commit() writes synchronously. All values are therefore stored before
                        // RESULT_OK is delivered, and the caller can read them as soon as it is
                        // notified.
                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NewQuickNotebook:path", path)
                                .putInt("NewQuickNotebook:nameVariant", nameVariant).putInt("NewQuickNotebook:paperWidth", width)
                                .putInt("NewQuickNotebook:paperHeight", height).putBoolean("NewQuickNotebook:paperZoomOn", zoomOn)
                                .putFloat("NewQuickNotebook:paperZoom", zoom).commit();
                        // Patterns are stored as fixed integer codes: Plain 0, Ruled 1, Checkered
                        // 2, Image 98, Custom 99. The reader of these keys must use the same
                        // codes. Changing a number makes existing stored settings decode to a
                        // different pattern.
                        switch (pattern) {
                            case Plain:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:paperPattern", 0).commit();
                                break;
                            case Ruled:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:paperPattern", 1).commit();
                                break;
                            case Checkered:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:paperPattern", 2).commit();
                                break;
                            case Image:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:paperPattern", 98).commit();
                                break;
                            case Custom:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:paperPattern", 99).commit();
                                break;
                        }
                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putFloat("NewQuickNotebook:paperScale", scale)
                                .putBoolean("NewQuickNotebook:textLayerSettings", textLayerSettings).commit();
                        // Font families are stored as 0, 1, 2 for SansSerif, Serif and Monospace.
                        switch (textLayerFontFamily) {
                            case SansSerif:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:textLayerFontFamily", 0).commit();
                                break;
                            case Serif:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:textLayerFontFamily", 1).commit();
                                break;
                            case Monospace:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:textLayerFontFamily", 2).commit();
                                break;
                        }
                        // Font styles are stored as 0..3 in the order Normal, Italic, Bold,
                        // BoldItalic.
                        switch (textLayerFontStyle) {
                            case Normal:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:textLayerFontStyle", 0).commit();
                                break;
                            case Italic:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:textLayerFontStyle", 1).commit();
                                break;
                            case Bold:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:textLayerFontStyle", 2).commit();
                                break;
                            case BoldItalic:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:textLayerFontStyle", 3).commit();
                                break;
                        }
                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putFloat("NewQuickNotebook:textLayerFontSize", textLayerFontSize)
                                .putInt("NewQuickNotebook:textLayerFontColor", textLayerFontColor)
                                .putFloat("NewQuickNotebook:textLayerLeftMargin", textLayerLeftMargin)
                                .putFloat("NewQuickNotebook:textLayerTopMargin", textLayerTopMargin)
                                .putFloat("NewQuickNotebook:textLayerRightMargin", textLayerRightMargin)
                                .putFloat("NewQuickNotebook:textLayerBottomMargin", textLayerBottomMargin)
                                .putString("NewQuickNotebook:customPaperJavaScript", customPaperJavaScript)
                                .putString("NewQuickNotebook:paperPatternImage", imageBitmapUriString)
                                .putInt("NewQuickNotebook:paperColor", paperColor)
                                .putInt("NewQuickNotebook:patternColor", patternColor)
                                .putInt("NewQuickNotebook:coverColor", coverColor).commit();
                        // Cover styles are stored as 0..3 for the plain styles and 96..99 for the
                        // image styles. These codes must match whatever reads them back.
                        switch (coverStyle) {
                            case Default:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 0).commit();
                                break;
                            case Unicolor:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 1).commit();
                                break;
                            case DisplayFirstPage:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 2).commit();
                                break;
                            case DisplayFirstPageWithoutLabel:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 3).commit();
                                break;
                            case ImageWithSkeuomorphic:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 96).commit();
                                break;
                            case ImageWithSkeuomorphicWithoutLabel:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 97).commit();
                                break;
                            case Image:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 98).commit();
                                break;
                            case ImageWithoutLabel:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 99).commit();
                                break;
                        }
                        // The cover image URI is stored even when it is empty, so a previous image
                        // is cleared when the cover style no longer uses one.
                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NewQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                        // The result is set only after every preference has been committed.
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;

// CANCEL TRIGGER CLICK
                case R.id.changequicknotebook_cancel:
                    // Cancelling leaves every stored setting untouched, except for values that the
                    // dialogs in this activity have already written directly.
                    setResult(RESULT_CANCELED);
                    finish();
                    break;

// NAME HELP CLICK
                case R.id.changequicknotebook_name_help: {
                    final Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
                    builder.setMessage(EditableTools.formatParagraphs(getString(R.string.notebooknamehelp_message))).setCancelable(true)
                            .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    communicationShown = null;
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    communicationShown = null;
                                }
                            });
                    final Communication comm = builder.create();
                    comm.setTitle(R.string.notebooknamehelp_title);
                    // Keeps a reference to the open dialog. Each button and cancel path clears it
                    // again, so the field is non-null only while a dialog is showing.
                    communicationShown = comm;
                    comm.show();
                    break;
                }

// TIME STAMPS CLICK
                case R.id.changequicknotebook_name_time_stamp:
                    // With no time stamp formats available, no dialog is shown and the name
                    // variant stays unchanged.
                    final String [] timeStamps = StringTools.getFileTimeStamps(getString(R.string.general_time_stamp_format));
                    if (timeStamps.length > 0) {

                        // The padding unit scales with the screen density and the user's dialog
                        // size choice. List items get twice this value horizontally and once
                        // vertically.
                        final int dimension0 = (int) (screenDensityScale * LectureNotes.dialogSizeFraction[dialogSize] * 2.0f);
                        final TextView[] views0 = new TextView[timeStamps.length];
                        for (int i = 0; i < timeStamps.length; i++) {
                            views0[i] = new TextView(ChangeQuickNotebookActivity.this);
                            views0[i].setText(timeStamps [i]);
                            views0[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, LectureNotes.textSize[dialogSize]);
                            views0[i].setPadding(2 * dimension0, dimension0, 2 * dimension0, dimension0);
                        }
                        final TextView titleView0 = new TextView(ChangeQuickNotebookActivity.this);
                        titleView0.setText(R.string.general_choose_time_stamp);
                        titleView0.setTextSize(TypedValue.COMPLEX_UNIT_SP, LectureNotes.textSize[dialogSize]);
                        titleView0.setTag("TAG_TEXTVIEW_LONG_TEXT");
                        final ListView listView0 = new ListView(ChangeQuickNotebookActivity.this);
                        listView0.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f));
                        listView0.setPadding(0,dimension0,0,dimension0);
                        listView0.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                        listView0.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
                        listView0.setAdapter(new ViewAdapter(ChangeQuickNotebookActivity.this, views0));
                        final ViewGroup.LayoutParams layoutParamsVwg = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        final LinearLayout parentVwg = new LinearLayout(ChangeQuickNotebookActivity.this);
                        parentVwg.setLayoutParams(layoutParamsVwg);
                        parentVwg.setOrientation(LinearLayout.VERTICAL);
                        parentVwg.addView(titleView0);
                        parentVwg.addView(listView0);

                        final Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
                        builder.setCancelable(true).setNegativeButton(R.string.general_cancel, new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        communicationShown = null;
                                    }
                                }
                        ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                communicationShown = null;
                            }
                        });
                        final Communication comm = builder.create();
                        comm.setTitle(R.string.general_time_stamp);

                        comm.setView(parentVwg);
                        listView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                comm.dismiss();
                                communicationShown = null;
                                // Clamps the list position to 0..length-1 before it is persisted
                                // and used as the name variant. The dialog is only built when
                                // there is at least one time stamp, so the upper bound is never
                                // negative.
                                position = Math.min(Math.max(position, 0), timeStamps.length - 1);
                                // The selected variant is persisted at once under the
                                // ChangeQuickNotebook key, separately from the NewQuickNotebook
                                // keys written on confirm.
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("ChangeQuickNotebook:nameVariant", position).commit();
                                nameVariant = position;
                                // With elaborate icons the bitmap cover view is used, and it gets
                                // no default name here. Only the plain cover view shows the name.
                                if (!ChangeQuickNotebookActivity.this.useElaborateIcons)
                                    coverView.setDefaultName(timeStampString(nameVariant));
                                nameView.setText(timeStampString(nameVariant));
                                // Re-evaluates whether confirming is allowed, because the change
                                // menu item must mirror the current size validity after any dialog
                                // choice.
                                boolean allow = (width >= 100 && width <= Notebook.widthMax && height >= 100 && height <= Notebook.heightMax);
                                if (customMenuItemsSet) {
                                    changeItem.setEnabled(allow);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                                        changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeQuickNotebookActivity.this, allow ? (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger) : (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)), null, null, null);
                                    else
                                        changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeQuickNotebookActivity.this, allow ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)), null, null, null);
                                }
                                // Zero means the current size is acceptable. Otherwise this stores
                                // an uptime deadline one second ahead. SystemClock.uptimeMillis
                                // does not advance in deep sleep, so the deadline is measured in
                                // awake time.
                                changeTimeStamp = allow ? 0l : SystemClock.uptimeMillis() + 1000l;
                                // The flag only ever turns on here. Picking the original variant
                                // again after a different one does not clear it.
                                changes |= (nameVariant != oldNameVariant);
                            }
                        });
                        communicationShown = comm;
                        comm.show();
                    }
                    break;

// FOLDER FOR CHANGED NOTEBOOK CHOICE/SELECTION CLICK
                case R.id.changequicknotebook_path_change:
                    final List<String> folders = Folder.getAllFolders(ChangeQuickNotebookActivity.this);
                    // Folder dialog. It is built even when no folders exist, because the notebooks
                    // board entry is always offered.
                    if (folders.size() >= 0) {
                        final int size1 = folders.size();
                        // One extra slot holds the notebooks board entry at index 0. The folder
                        // names occupy 1..size, so the array is never empty even when there are no
                        // folders.
                        String[] files1 = new String[size1 + 1];
                        files1[0] = getString(R.string.general_notebooksboard);
                        for (int i = 0; i < size1; i++)
                            files1[i + 1] = folders.get(i);
                        if (LectureNotesPrefs.getNotebooksBoardSortByDate(ChangeQuickNotebookActivity.this))
                            SortTools.quickSortAlphabetical(files1, 1, files1.length - 1);
                        else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(ChangeQuickNotebookActivity.this)) {
                            if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeQuickNotebookActivity.this))
                                SortTools.quickSortInverseAlphabeticalNumerical(files1, 1, files1.length - 1);
                            else
                                SortTools.quickSortAlphabeticalNumerical(files1, 1, files1.length - 1);
                        } else {
                            if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeQuickNotebookActivity.this))
                                SortTools.quickSortInverseAlphabetical(files1, 1, files1.length - 1);
                            else
                                SortTools.quickSortAlphabetical(files1, 1, files1.length - 1);
                        }

                        final int dimension1 = (int) (screenDensityScale * LectureNotes.dialogSizeFraction[dialogSize] * 2.0f);
                        final TextView[] views1 = new TextView[files1.length];
                        final int compoundDrawablesDimension = (int) (screenDensityScale * LectureNotes.textSize[dialogSize]);
                        // Icon spacing is 5/18 of the text size in pixels. For example, text size
                        // 18 at density 2.0 gives 2.0 * 5 = 10 px.
                        final int compoundDrawablesPadding = (int) (screenDensityScale * 5.0f / 18.0f * LectureNotes.textSize[dialogSize]);
                        // Every icon is drawn into a square of the text size, so rows line up
                        // regardless of the source bitmap's proportions.
                        final Rect rect = new Rect(0, 0, compoundDrawablesDimension, compoundDrawablesDimension);
                        int iconsFetched = 0;
                        for (int i = 0; i < files1.length; i++) {
                            views1[i] = new TextView(ChangeQuickNotebookActivity.this);
                            if (i == 0) {
                                final Spannable spannable0 = new SpannableStringBuilder(files1[0]);
                                spannable0.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, files1[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                views1[0].setText(spannable0);
                            } else
                                views1[i].setText(files1[i]);
                            views1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, LectureNotes.textSize[dialogSize]);
                            views1[i].setCompoundDrawablePadding(compoundDrawablesPadding);
                            if (i == 0) {
                                // A fully transparent drawable of icon size gives the notebooks
                                // board row the same text indent as rows with icons.
                                final ShapeDrawable shapeDrawable = new ShapeDrawable();
                                shapeDrawable.setIntrinsicWidth(compoundDrawablesDimension);
                                shapeDrawable.setIntrinsicHeight(compoundDrawablesDimension);
                                shapeDrawable.setAlpha(0);
                                views1[i].setCompoundDrawablesWithIntrinsicBounds(shapeDrawable, null, null, null);
                            } else {
                                Bitmap bitmap = Folder.readIconBitmapFromFile(ChangeQuickNotebookActivity.this, files1[i]);
                                // The cached icon file is tried first. Only when that read returns
                                // null does the post-increment run, so the counter counts
                                // generated icons only. At most ten folder icons are rendered per
                                // dialog, and any further folder without a cached icon gets the
                                // blank placeholder. This keeps opening a long list bounded.
                                if (bitmap == null && iconsFetched++ < 10)
                                    bitmap = NotebookFolderIcon.getFolderIcon(ChangeQuickNotebookActivity.this, new Folder(ChangeQuickNotebookActivity.this, files1[i]), useElaborateIcons);
                                if (bitmap != null) {
                                    Bitmap rescaledBitmap = BitmapTools.rescaleBitmap(bitmap, compoundDrawablesDimension);
                                    Bitmap icon = null;
                                    try {
                                        // If the square icon cannot be allocated, the row falls
                                        // back to the transparent placeholder instead of failing
                                        // the whole dialog.
                                        icon = Bitmap.createBitmap(compoundDrawablesDimension, compoundDrawablesDimension, Bitmap.Config.ARGB_8888);
                                    } catch(OutOfMemoryError ignore) {}
                                    if (icon != null) {
                                        new Canvas(icon).drawBitmap(rescaledBitmap, null, rect, bitmapFilterDither);
                                        views1[i].setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), icon), null, null, null);
                                    } else {
                                        final ShapeDrawable shapeDrawable = new ShapeDrawable();
                                        shapeDrawable.setIntrinsicWidth(compoundDrawablesDimension);
                                        shapeDrawable.setIntrinsicHeight(compoundDrawablesDimension);
                                        shapeDrawable.setAlpha(0);
                                        views1[i].setCompoundDrawablesWithIntrinsicBounds(shapeDrawable, null, null, null);
                                    }
                                    try {
                                        // Only the drawn copy in the icon is kept. The rescaled
                                        // intermediate bitmap is released right after drawing, and
                                        // any failure while doing so is ignored.
                                        rescaledBitmap.recycle();
                                    } catch (Exception | Error ignore) {}
                                } else {
                                    final ShapeDrawable shapeDrawable = new ShapeDrawable();
                                    shapeDrawable.setIntrinsicWidth(compoundDrawablesDimension);
                                    shapeDrawable.setIntrinsicHeight(compoundDrawablesDimension);
                                    shapeDrawable.setAlpha(0);
                                    views1[i].setCompoundDrawablesWithIntrinsicBounds(shapeDrawable, null, null, null);
                                }
                            }
                            views1[i].setPadding(2 * dimension1, dimension1, 2 * dimension1, dimension1);
                        }
                        final TextView titleView1 = new TextView(ChangeQuickNotebookActivity.this);
                        titleView1.setText(R.string.notebooksboard_new_notebook_title);
                        titleView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, LectureNotes.textSize[dialogSize]);
                        titleView1.setTag("TAG_TEXTVIEW_LONG_TEXT");
                        final ListView listView1 = new ListView(ChangeQuickNotebookActivity.this);
                        listView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f));
                        // Only top padding is set here, unlike the time stamp list, which also
                        // pads the bottom.
                        listView1.setPadding(0,dimension1,0,0);
                        listView1.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                        listView1.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
                        listView1.setAdapter(new ViewAdapter(ChangeQuickNotebookActivity.this, views1));
                        final ViewGroup.LayoutParams layoutParamsVwg = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        final LinearLayout parentVwg = new LinearLayout(ChangeQuickNotebookActivity.this);
                        parentVwg.setLayoutParams(layoutParamsVwg);
                        parentVwg.setOrientation(LinearLayout.VERTICAL);
                        parentVwg.addView(titleView1);
                        parentVwg.addView(listView1);

                        final Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
                        builder.setCancelable(true).setNegativeButton(R.string.general_cancel, new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        communicationShown = null;
                                    }
                                }
                        ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                communicationShown = null;
                            }
                        });
                        final Communication comm = builder.create();
                        comm.setTitle(R.string.general_choose_folder);

                        comm.setView(parentVwg);
                        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                comm.dismiss();
                                communicationShown = null;
                                // Position 0 is the notebooks board entry, which maps to the empty
                                // path. Any position outside 1..length-1 is treated the same way,
                                // so a stray index can never select a wrong folder.
                                path = (position > 0 && position < files1.length) ? files1[position] : "";
                                if (path.isEmpty()) {
                                    final String tempString4 = getString(R.string.general_notebooksboard);
                                    final Spannable spannable4 = new SpannableStringBuilder(tempString4);
                                    spannable4.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, tempString4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    pathView.setText(spannable4);
                                } else
                                    pathView.setText(path);
                                boolean allow = (width >= 100 && width <= Notebook.widthMax && height >= 100 && height <= Notebook.heightMax);
                                if (customMenuItemsSet) {
                                    changeItem.setEnabled(allow);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                                        changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeQuickNotebookActivity.this, allow ? (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger) : (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)), null, null, null);
                                    else
                                        changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeQuickNotebookActivity.this, allow ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)), null, null, null);
                                }
                                changeTimeStamp = allow ? 0l : SystemClock.uptimeMillis() + 1000l;
                                // The flag turns on when the folder differs from the starting one,
                                // and stays on afterwards.
                                changes |= !path.equals(oldPath);
                            }
                        });
                        communicationShown = comm;
                        comm.show();
                    }
                    break;

// TEMPLATE CLICK
                case R.id.changequicknotebook_template:
                    final List<String> notebooks = Notebook.getAllNotebooks(ChangeQuickNotebookActivity.this);
                    // With no notebooks to copy from, a message is shown instead of the dialog.
                    if (notebooks.size() > 0) {
                        final int size = notebooks.size();
                        final String [] files = new String[size];
                        for (int i = 0; i < size; i++)
                            files[i] = notebooks.get(i);
                        if (LectureNotesPrefs.getNotebooksBoardSortByDate(ChangeQuickNotebookActivity.this))
                            SortTools.quickSortAlphabetical(files, size);
                        else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(ChangeQuickNotebookActivity.this)) {
                            if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeQuickNotebookActivity.this))
                                SortTools.quickSortInverseAlphabeticalNumerical(files, size);
                            else
                                SortTools.quickSortAlphabeticalNumerical(files, size);
                        } else {
                            if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeQuickNotebookActivity.this))
                                SortTools.quickSortInverseAlphabetical(files, size);
                            else
                                SortTools.quickSortAlphabetical(files, size);
                        }

                        final int dimension2 = (int) (screenDensityScale * LectureNotes.dialogSizeFraction[dialogSize] * 2.0f);
                        final TextView[] views2 = new TextView[size];
                        final int compoundDrawablesDimension = (int) (screenDensityScale * LectureNotes.textSize[dialogSize]);
                        final int compoundDrawablesPadding = (int) (screenDensityScale * 5.0f / 18.0f * LectureNotes.textSize[dialogSize]);
                        final Rect rect = new Rect(0, 0, compoundDrawablesDimension, compoundDrawablesDimension);
                        int iconsFetched = 0;
                        for (int i = 0; i < size; i++) {
                            views2[i] = new TextView(ChangeQuickNotebookActivity.this);
                            views2[i].setText(files[i]);
                            views2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, LectureNotes.textSize[dialogSize]);
                            views2[i].setCompoundDrawablePadding(compoundDrawablesPadding);
                            Bitmap bitmap = Notebook.readIconBitmapFromFile(ChangeQuickNotebookActivity.this, files[i]);
                            // Same limit as the folder chooser. The counter only advances when no
                            // cached notebook icon exists, and at most ten icons are generated per
                            // dialog.
                            if (bitmap == null && iconsFetched++ < 10)
                                bitmap = NotebookFolderIcon.getNotebookIcon(ChangeQuickNotebookActivity.this, new Notebook(ChangeQuickNotebookActivity.this, true, files[i]), useElaborateIcons);
                            if (bitmap != null) {
                                Bitmap rescaledBitmap = BitmapTools.rescaleBitmap(bitmap, compoundDrawablesDimension);
                                Bitmap icon = null;
                                try {
                                    icon = Bitmap.createBitmap(compoundDrawablesDimension, compoundDrawablesDimension, Bitmap.Config.ARGB_8888);
                                } catch(OutOfMemoryError ignore) {}
                                if (icon != null) {
                                    new Canvas(icon).drawBitmap(rescaledBitmap, null, rect, bitmapFilterDither);
                                    views2[i].setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), icon), null, null, null);
                                } else {
                                    final ShapeDrawable shapeDrawable = new ShapeDrawable();
                                    shapeDrawable.setIntrinsicWidth(compoundDrawablesDimension);
                                    shapeDrawable.setIntrinsicHeight(compoundDrawablesDimension);
                                    shapeDrawable.setAlpha(0);
                                    views2[i].setCompoundDrawablesWithIntrinsicBounds(shapeDrawable, null, null, null);
                                }
                                try {
                                    rescaledBitmap.recycle();
                                } catch (Exception | Error ignore) {}
                            } else {
                                final ShapeDrawable shapeDrawable = new ShapeDrawable();
                                shapeDrawable.setIntrinsicWidth(compoundDrawablesDimension);
                                shapeDrawable.setIntrinsicHeight(compoundDrawablesDimension);
                                shapeDrawable.setAlpha(0);
                                views2[i].setCompoundDrawablesWithIntrinsicBounds(shapeDrawable, null, null, null);
                            }
                            views2[i].setPadding(2 * dimension2, dimension2, 2 * dimension2, dimension2);
                        }
                        final TextView titleView2 = new TextView(ChangeQuickNotebookActivity.this);
                        titleView2.setText(R.string.general_notebook_template_title);
                        titleView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, LectureNotes.textSize[dialogSize]);
                        titleView2.setTag("TAG_TEXTVIEW_LONG_TEXT");
                        final ListView listView2 = new ListView(ChangeQuickNotebookActivity.this);
                        listView2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f));
                        listView2.setPadding(0,dimension2,0,0);
                        listView2.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                        listView2.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
                        listView2.setAdapter(new ViewAdapter(ChangeQuickNotebookActivity.this, views2));
                        final ViewGroup.LayoutParams layoutParamsVwg = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        final LinearLayout parentVwg = new LinearLayout(ChangeQuickNotebookActivity.this);
                        parentVwg.setLayoutParams(layoutParamsVwg);
                        parentVwg.setOrientation(LinearLayout.VERTICAL);
                        parentVwg.addView(titleView2);
                        parentVwg.addView(listView2);

                        final Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
                        builder.setCancelable(true).setNegativeButton(R.string.general_cancel, new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        communicationShown = null;
                                    }
                                }
                        ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                communicationShown = null;
                            }
                        });
                        final Communication comm = builder.create();
                        comm.setTitle(R.string.general_use_template);

                        comm.setView(parentVwg);
                        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                comm.dismiss();
                                communicationShown = null;
                                // Clamps the position into the array bounds before the template
                                // name is read. The dialog is only shown when there is at least
                                // one notebook.
                                final String notebookFrom = files [Math.min(Math.max(position, 0), files.length - 1)];
                                Notebook nb = new Notebook(ChangeQuickNotebookActivity.this, notebookFrom);
                                // Copies every paper, text layer and cover setting from the
                                // template. Name variant and folder are left as they were.
                                width = nb.getPaperWidth();
                                height = nb.getPaperHeight();
                                // Zoom is switched on only for the two zoom-based fit modes. Every
                                // other fit turns it off.
                                switch (nb.getPaperFit()) {
                                    case WidthZoom:
                                    case HeightZoom:
                                        zoomOn = true;
                                        break;
                                    default:
                                        zoomOn = false;
                                        break;
                                }
                                // The template zoom is clamped to the zoom range currently allowed
                                // in the preferences. This also keeps the seek bar mapping below
                                // within range.
                                zoom = Math.min(Math.max(nb.getPaperZoom(), LectureNotesPrefs.getMinZoom(ChangeQuickNotebookActivity.this)), LectureNotesPrefs.getMaxZoom(ChangeQuickNotebookActivity.this));
                                pattern = nb.getPaperPattern();
                                scale = nb.getPaperScale();
                                textLayerSettings = nb.getTextLayerSettings();
                                textLayerFontFamily = nb.getTextLayerFontFamily();
                                textLayerFontStyle = nb.getTextLayerFontStyle();
                                textLayerFontSize = nb.getTextLayerFontSize();
                                textLayerFontColor = nb.getTextLayerFontColor();
                                textLayerLeftMargin = nb.getTextLayerLeftMargin();
                                textLayerTopMargin = nb.getTextLayerTopMargin();
                                textLayerRightMargin = nb.getTextLayerRightMargin();
                                textLayerBottomMargin = nb.getTextLayerBottomMargin();
                                coverStyle = nb.getCoverStyle();
                                // The previous image is cleared first, so a template without an
                                // image never inherits the earlier one.
                                imageBitmap = null;
                                imageBitmapUriString = "";
                                if (pattern == PaperPattern.Image) {
                                    final File file = ExternalStorage.getFile(ChangeQuickNotebookActivity.this, notebookFrom, Notebook.getImageBitmapFilename());
                                    // A missing or absent image file yields an empty URI, which
                                    // skips the decode below.
                                    imageBitmapUriString = (file != null && file.exists()) ? Uri.fromFile(file).toString() : "";
                                    if (!imageBitmapUriString.isEmpty()) {
                                        final Uri uri = Uri.parse(imageBitmapUriString);
                                        final BitmapFactory.Options options = new BitmapFactory.Options();
                                        // The image is decoded at full resolution as a mutable
                                        // ARGB_8888 bitmap. Large images can therefore run out of
                                        // memory, which the OutOfMemoryError branch handles.
                                        options.inMutable = true;
                                        options.inSampleSize = 1;
                                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                        try {
                                            InputStream inputStream = getContentResolver().openInputStream(uri);
                                            imageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                                            inputStream.close();
                                        } catch(FileNotFoundException e) {
                                            // A missing file here is reported as an access
                                            // problem, and a read storage permission check is
                                            // started.
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                            imageBitmap = null;
                                            NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeQuickNotebookActivity.this);
                                        } catch(SecurityException e) {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                            imageBitmap = null;
                                        } catch(OutOfMemoryError e) {
                                            // Showing the message may itself fail under memory
                                            // pressure, so that failure is swallowed and the
                                            // bitmap is still reset.
                                            try {
                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                            } catch(Exception | Error ignore) {}
                                            imageBitmap = null;
                                        } catch (Exception e) {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                            imageBitmap = null;
                                        } catch (Error e) {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                            imageBitmap = null;
                                        }
                                    }
                                    // If the template's image could not be loaded, the paper falls
                                    // back to Plain. This keeps the pattern and the image
                                    // consistent.
                                    if (imageBitmap == null) {
                                        pattern = PaperPattern.Plain;
                                        imageBitmapUriString = "";
                                    }
                                }
                                // The paper image URI is stored under the ChangeQuickNotebook key
                                // at once, even when it is empty.
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:paperPatternImage", imageBitmapUriString).commit();
                                coverImageBitmap = null;
                                coverImageBitmapUriString = "";
                                // Only the four image cover styles load a cover image. The other
                                // styles keep the cleared bitmap and an empty URI.
                                if (coverStyle == CoverStyle.ImageWithSkeuomorphic || coverStyle == CoverStyle.ImageWithSkeuomorphicWithoutLabel || coverStyle == CoverStyle.Image || coverStyle == CoverStyle.ImageWithoutLabel) {
                                    final File file = ExternalStorage.getFile(ChangeQuickNotebookActivity.this, notebookFrom, Notebook.getCoverImageBitmapFilename());
                                    coverImageBitmapUriString = (file != null && file.exists()) ? Uri.fromFile(file).toString() : "";
                                    if (!coverImageBitmapUriString.isEmpty()) {
                                        final Uri uri = Uri.parse(coverImageBitmapUriString);
                                        final BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inMutable = true;
                                        options.inSampleSize = 1;
                                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                        try {
                                            InputStream inputStream = getContentResolver().openInputStream(uri);
                                            coverImageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                                            inputStream.close();
                                        } catch(FileNotFoundException e) {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                            coverImageBitmap = null;
                                            NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeQuickNotebookActivity.this);
                                        } catch(SecurityException e) {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                            coverImageBitmap = null;
                                        } catch(OutOfMemoryError e) {
                                            try {
                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                            } catch(Exception | Error ignore) {}
                                            coverImageBitmap = null;
                                        } catch (Exception e) {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                            coverImageBitmap = null;
                                        } catch (Error e) {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                            coverImageBitmap = null;
                                        }
                                    }
                                    // If the template's cover image could not be loaded, the cover
                                    // falls back to the default style.
                                    if (coverImageBitmap == null) {
                                        coverStyle = CoverStyle.Default;
                                        coverImageBitmapUriString = "";
                                    }
                                }
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                                // A template without custom paper script yields null, which is
                                // normalised to the empty string. Later code can then call
                                // length() and isEmpty() without a null check.
                                customPaperJavaScript = nb.readCustomPaperJavaScriptFromFile();
                                if (customPaperJavaScript == null)
                                    customPaperJavaScript = "";
                                paperColor = nb.getPaperColor();
                                patternColor = nb.getPatternColor();
                                coverColor = nb.getCoverColor();
                                // The bitmap cover view only receives the color. Name, image and
                                // label options are applied to the plain cover view alone.
                                if (useElaborateIcons)
                                    bitmapView.setDefaultCoverColor(coverColor);
                                else {
                                    coverView.setDefaultName(timeStampString(nameVariant));
                                    coverView.setDefaultCoverColor(coverColor);
                                    coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                                    coverView.displayImageAndDoNotDisplayLabel(coverStyle == CoverStyle.ImageWithSkeuomorphicWithoutLabel || coverStyle == CoverStyle.ImageWithoutLabel);
                                    coverView.displayImageAndDisplaySkeuomorphic(coverStyle == CoverStyle.ImageWithSkeuomorphic || coverStyle == CoverStyle.ImageWithSkeuomorphicWithoutLabel);
                                }
                                paperView.setPattern(pattern);
                                paperView.setImageBitmap(imageBitmap);
                                // The paper view gets null rather than an empty script when there
                                // is no custom code.
                                paperView.setCustomPaperJavaScript(customPaperJavaScript.isEmpty() ? null : customPaperJavaScript);
                                nameView.setText(timeStampString(nameVariant));
                                widthView.setText(Integer.toString(width));
                                // Errors are cleared because the size fields now hold the
                                // template's values rather than user input.
                                widthView.setError(null);
                                heightView.setText(Integer.toString(height));
                                heightView.setError(null);
                                paperZoomOn.setChecked(zoomOn);
                                // Maps the zoom factor onto the seek bar linearly, with 0.25 at
                                // progress 0 and 10.0 at progress 195. Adding 0.5 before the int
                                // cast rounds to the nearest step. For example, zoom 1.0 gives
                                // (0.75 / 9.75) * 195 = 15, so progress is 15.
                                paperZoom.setProgress((int) (0.5f + ((zoom - 0.25f) / 9.75f * 195.0f)));
                                if (textLayerSettings)
                                    textLayerCustomSettingsButton.setChecked(true);
                                else
                                    textLayerStandardSettingsButton.setChecked(true);
                                // Pattern size and pattern color only apply to patterns that draw
                                // lines. They are disabled for Plain and Image.
                                if (pattern != PaperPattern.Plain && pattern != PaperPattern.Image) {
                                    paperPatternSize.setEnabled(true);
                                    paperPatternSizeText.setEnabled(true);
                                    patternColorPicker.setEnabled(true);
                                    patternColorPickerText.setEnabled(true);
                                    patternColorPickerTextRed.setEnabled(true);
                                    patternColorPickerTextGreen.setEnabled(true);
                                    patternColorPickerTextBlue.setEnabled(true);
                                    // The five paper buttons are split across three radio groups.
                                    // Checking one button therefore requires clearing the other
                                    // two groups by hand, or two buttons would appear selected.
                                    if (pattern == PaperPattern.Ruled) {
                                        paperRuledButton.setChecked(true);
                                        paperGroupCheckeredImage.clearCheck();
                                        paperGroupCustom.clearCheck();
                                    } else if (pattern == PaperPattern.Checkered) {
                                        paperCheckeredButton.setChecked(true);
                                        paperGroupPlainRuled.clearCheck();
                                        paperGroupCustom.clearCheck();
                                    } else {
                                        paperCustomButton.setChecked(true);
                                        paperGroupPlainRuled.clearCheck();
                                        paperGroupCheckeredImage.clearCheck();
                                    }
                                } else {
                                    paperPatternSize.setEnabled(false);
                                    paperPatternSizeText.setEnabled(false);
                                    patternColorPicker.setEnabled(false);
                                    patternColorPickerText.setEnabled(false);
                                    patternColorPickerTextRed.setEnabled(false);
                                    patternColorPickerTextGreen.setEnabled(false);
                                    patternColorPickerTextBlue.setEnabled(false);
                                    if (pattern == PaperPattern.Plain) {
                                        paperPlainButton.setChecked(true);
                                        paperGroupCheckeredImage.clearCheck();
                                        paperGroupCustom.clearCheck();
                                    } else {
                                        paperImageButton.setChecked(true);
                                        paperGroupPlainRuled.clearCheck();
                                        paperGroupCustom.clearCheck();
                                    }
                                }
                                // Maps the pattern scale onto a 0..100 seek bar, where 1.5 is the
                                // top of the range. Adding 0.5 rounds to the nearest step. For
                                // example, scale 0.5 gives 33.3 + 0.5, cast to 33.
                                paperPatternSize.setProgress((int) (0.5f + (scale / 1.5f * 100.0f)));
                                paperColorPicker.setColor(paperColor);
                                patternColorPicker.setColor(patternColor);
                                coverColorPicker.setColor(coverColor);
                                // The template may carry a size outside the accepted range, so
                                // confirming is re-evaluated here.
                                boolean allow = (width >= 100 && width <= Notebook.widthMax && height >= 100 && height <= Notebook.heightMax);
                                if (customMenuItemsSet) {
                                    changeItem.setEnabled(allow);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                                        changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeQuickNotebookActivity.this, allow ? (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger) : (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)), null, null, null);
                                    else
                                        changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeQuickNotebookActivity.this, allow ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)), null, null, null);
                                }
                                changeTimeStamp = allow ? 0l : SystemClock.uptimeMillis() + 1000l;
                                // Applying a template always counts as a change, even if the
                                // values happen to match the starting ones.
                                changes = true;
                            }
                        });
                        communicationShown = comm;
                        comm.show();
                    } else
                        Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_notebook_no_template_toast).show();
                    break;

// PAPER PATTERN, ZOOM AND TEXT LAYER CHOICES/SELECTIONS CLICKS
                case R.id.changequicknotebook_paper_plain:
                    pattern = PaperPattern.Plain;
                    paperView.setPattern(pattern);
                    paperPatternSize.setEnabled(false);
                    paperPatternSizeText.setEnabled(false);
                    patternColorPicker.setEnabled(false);
                    patternColorPickerText.setEnabled(false);
                    patternColorPickerTextRed.setEnabled(false);
                    patternColorPickerTextGreen.setEnabled(false);
                    patternColorPickerTextBlue.setEnabled(false);
                    // Plain shares a group with Ruled, so only the other two groups need clearing.
                    paperGroupCheckeredImage.clearCheck();
                    paperGroupCustom.clearCheck();
                    changes |= (pattern != oldPattern);
                    break;
                case R.id.changequicknotebook_paper_ruled:
                    pattern = PaperPattern.Ruled;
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
                case R.id.changequicknotebook_paper_checkered:
                    pattern = PaperPattern.Checkered;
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
                case R.id.changequicknotebook_paper_image:
                    pattern = PaperPattern.Image;
                    // The old image is dropped from the preview before the picker opens. It is
                    // replaced once a result comes back with request code 0.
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
                    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    // The picker is launched only if some activity can handle the request.
                    // Otherwise a non-cancelable notice is shown, whose OK button clears the
                    // tracked dialog.
                    if (getPackageManager().resolveActivity(intent, 65536) != null) {
                        try {
                            // The chooser is wrapped in a try block, so a failure to launch only
                            // shows a message. The Image pattern stays selected either way.
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.general_import_image_select)), 0);
                        } catch(ActivityNotFoundException e) {
                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
                        } catch (Exception e) {
                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
                        } catch (Error e) {
                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
                        }
                    } else {
                        final Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
                        builder.setMessage(R.string.general_image_selection_noapp_message).setCancelable(false)
                                .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        communicationShown = null;
                                    }
                                });
                        final Communication comm = builder.create();
                        comm.setTitle(R.string.general_image_selection_noapp_title);
                        comm.setIcon(R.drawable.ic_dialog_error_active);
                        communicationShown = comm;
                        comm.show();
                    }
                    break;
                case R.id.changequicknotebook_paper_custom:
                    pattern = PaperPattern.Custom;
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
                    // The editor receives its inputs through shared preferences rather than intent
                    // extras. Caller code 2 identifies this screen. The selection is placed at the
                    // end of the current script.
                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("JavaScriptPaperPatternEditor:caller", 2)
                            .putString("JavaScriptPaperPatternEditor:customPaperJavaScript", customPaperJavaScript)
                            .putInt("JavaScriptPaperPatternEditor:editTextSelectionStart", customPaperJavaScript.length())
                            .putInt("JavaScriptPaperPatternEditor:editTextSelectionEnd", customPaperJavaScript.length())
                            .putInt("JavaScriptPaperPatternEditor:paperWidth", width)
                            .putInt("JavaScriptPaperPatternEditor:paperHeight", height)
                            .putFloat("JavaScriptPaperPatternEditor:paperScale", scale)
                            .putInt("JavaScriptPaperPatternEditor:paperColor", paperColor)
                            .putInt("JavaScriptPaperPatternEditor:patternColor", patternColor).commit();
                    // A failure to start the editor leaves Custom selected with the current
                    // script.
                    try {
                        startActivity(new Intent(ChangeQuickNotebookActivity.this, JavaScriptPaperPatternEditorActivity.class));
                    } catch (Exception e) {
                        Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                    } catch (Error e) {
                        Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                    }
                    break;
                case R.id.changequicknotebook_paper_pattern_help:
                    new PaperPatternHelpDialog();
                    break;
                case R.id.changequicknotebook_paper_zoom_on:
                    // The field is read back from the checkbox, because a click has already
                    // toggled it.
                    ChangeQuickNotebookActivity.this.zoomOn = ChangeQuickNotebookActivity.this.paperZoomOn.isChecked();
                    changes = true;
                    break;
                case R.id.changequicknotebook_text_layer_standard_settings:
                    ChangeQuickNotebookActivity.this.textLayerSettings = false;
                    // This can only turn the flag on. Switching back to the original setting does
                    // not clear an earlier change.
                    changes |= (textLayerSettings != oldTextLayerSettings);
                    break;
                case R.id.changequicknotebook_text_layer_custom_settings:
                    ChangeQuickNotebookActivity.this.textLayerSettings = true;
                    // Choosing custom settings opens the text layer dialog straight away.
                    new TextLayerDialog();
                    changes |= (textLayerSettings != oldTextLayerSettings);
                    break;

// PAPER SIZE HELP CLICK
                case R.id.changequicknotebook_paper_size_help:
                    new PaperSizeHelpDialog();
                    break;

// PAPER SIZE EXCHANGE TRIGGER CLICK
                case R.id.changequicknotebook_paper_size_exchange:
                    // Only the field texts are exchanged. The cursor is moved to the end of each
                    // field, and stale errors are cleared.
                    final String tempString2 = widthView.getText().toString();
                    final String tempString3 = heightView.getText().toString();
                    widthView.setText(tempString3);
                    widthView.setSelection(tempString3.length());
                    widthView.setError(null);
                    heightView.setText(tempString2);
                    heightView.setSelection(tempString2.length());
                    heightView.setError(null);
                    break;
            }
        }
    };
    private String timeStampString(int timeStampChoice) {
        String[] times = StringTools.getFileTimeStamps(getString(R.string.general_time_stamp_format));
        // A choice of -1 selects the first time stamp. Any other value is used directly as an
        // index into the array.
        return times[timeStampChoice == -1 ? 0 : timeStampChoice];
    }
    /**
     * Copies the picture behind sourceUri into the external-storage file named
     * destinationFileName. Returns null if that file can't be obtained or if any exception or
     * error occurs while copying. A partly written file may then remain.
     */
    public File copyBitmapUriToBitmapFile(Uri sourceUri, String destinationFileName) {
        File destinationFile = ExternalStorage.getFile(ChangeQuickNotebookActivity.this, destinationFileName);
        if (destinationFile != null) {
            try {
                // FileUtils.copy is only available from API level 29 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    InputStream inputStream = getContentResolver().openInputStream(sourceUri);
                    OutputStream outputStream = new FileOutputStream(destinationFile);
                    FileUtils.copy(inputStream, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                } else {
                    // Pre-Q fallback: copies in chunks of up to 1 MiB (1048576 bytes) until read
                    // returns -1 at end of stream.
                    byte[] buf = new byte[1048576];
                    BufferedInputStream inputStream =
                            new BufferedInputStream(getContentResolver().openInputStream(sourceUri));
                    OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
                    int len = inputStream.read(buf, 0, buf.length);
                    while (len > 0) {
                        outputStream.write(buf, 0, len);
                        len = inputStream.read(buf, 0, buf.length);
                    }
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception | Error exc) {
                return null;
            }
            return destinationFile;
        } else {
            return null;
        }
    }
    private void discardChangesDialog() {
        Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
        builder.setMessage(R.string.general_modified_dialog_content)
                .setCancelable(true)
                .setPositiveButton(R.string.general_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                communicationShown = null;
                                // Confirming discards the changes. The caller gets RESULT_CANCELED
                                // rather than an updated notebook.
                                ChangeQuickNotebookActivity.this.setResult(RESULT_CANCELED);
                                ChangeQuickNotebookActivity.this.finish();
                            }
                        })
                .setNegativeButton(R.string.general_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                communicationShown = null;
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        communicationShown = null;
                    }
                });
        final Communication alert = builder.create();
        alert.setTitle(R.string.general_discard_changes);
        alert.setIcon(useDarkTheme ?
                R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question);
        // Keeping the dialog in communicationShown lets the activity know one is open. Each button
        // and cancelling clear it again.
        communicationShown = alert;
        alert.show();
    }

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.changequicknotebook_notebook_cover_view) {
                coverView.flashHighlight();
                new NotebookCoverDialog();
            }
            // Returning true consumes every long click on both cover views, so no ordinary click
            // follows. Only the notebook cover view reacts, with a highlight and the cover dialog.
            return true;
        }
    };

    /*
     * Wires up the cover, paper, path, name and size views, applies the theme
     * backgrounds and starts the periodic check of the entered paper size.
     */
    @SuppressWarnings("deprecation")
    private void setUpDialog() {
        // Both cover views get the same click and long-click listeners. The listeners tell them
        // apart by view id.
        coverView = findViewById(R.id.changequicknotebook_notebook_cover_view);
        coverView.doNotHighlightWhenPressed();
        // The cover gets the time-stamp name as its default only when elaborate icons are off.
        // Otherwise the bitmap cover view is used with its own type.
        if (!useElaborateIcons) {
            coverView.setDefaultName(timeStampString(nameVariant));
        }
        coverView.setOnClickListener(onClickListener);
        coverView.setOnLongClickListener(onLongClickListener);
        bitmapView = findViewById(R.id.changequicknotebook_bitmap_cover_view);
        bitmapView.setType(BitmapCoverWithNameView.Type.Notebook);
        bitmapView.doNotHighlightWhenPressed();
        bitmapView.setOnClickListener(onClickListener);
        bitmapView.setOnLongClickListener(onLongClickListener);
        paperView = findViewById(R.id.changequicknotebook_notebook_paper_view);
        paperView.setPaperColor(paperColor);
        paperView.setPatternColor(patternColor);
        paperView.setPattern(pattern);
        // The preview starts with no background image and no custom paper script, so only the
        // color, pattern and scale set here are drawn.
        paperView.setImageBitmap(null);
        paperView.setCustomPaperJavaScript(null);
        paperView.setScale(scale);
        // The preview scale is capped at 1.5, which matches the top of the pattern size bar.
        paperView.setMaxScale(1.5f);
        paperView.setOnClickListener(onClickListener);

        pathView = findViewById(R.id.changequicknotebook_path);
        // An empty path shows the notebooks board name in italics as a placeholder instead of an
        // empty label.
        if (path.isEmpty()) {
            // When the default typeface only fakes italic, a narrow space (U+2006) is added after
            // the placeholder text before the italic span is applied.
            String dummyPath = getString(R.string.general_notebooksboard) + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
            SpannableStringBuilder dummyPathBuilder = new SpannableStringBuilder(dummyPath);
            StyleSpanSet styleSpanSet = new StyleSpanSet(Typeface.ITALIC);
            // The span covers the whole placeholder, including the added space. With
            // SPAN_EXCLUSIVE_EXCLUSIVE the style does not extend to text inserted at either end.
            dummyPathBuilder.setSpan(styleSpanSet, 0, dummyPath.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pathView.setText(dummyPathBuilder);
        }
        else {
            pathView.setText(path);
        }
        pathChangeView = findViewById(R.id.changequicknotebook_path_change);
        pathChangeView.setOnClickListener(onClickListener);

        nameView = findViewById(R.id.changequicknotebook_name);
        // The name field shows the same time-stamp string that may be given to the cover view
        // above, both built from nameVariant.
        nameView.setText(timeStampString(nameVariant));

        widthView = findViewById(R.id.changequicknotebook_paper_width);
        // The text is set and any error cleared before the watcher is added, so filling in the
        // initial value does not reach widthViewTextWatcher.
        widthView.setText(Integer.toString(width));
        widthView.setError(null);
        widthView.addTextChangedListener(widthViewTextWatcher);
        heightView = findViewById(R.id.changequicknotebook_paper_height);
        // Same order as for the width: the initial text goes in before heightViewTextWatcher is
        // attached.
        heightView.setText(Integer.toString(height));
        heightView.setError(null);
        heightView.addTextChangedListener(heightViewTextWatcher);

        nameHelpView = findViewById(R.id.changequicknotebook_name_help);
        nameHelpView.setOnClickListener(onClickListener);

        paperSizeHelpView = findViewById(R.id.changequicknotebook_paper_size_help);
        paperSizeHelpView.setOnClickListener(onClickListener);
        paperSizeExchangeView = findViewById(R.id.changequicknotebook_paper_size_exchange);
        paperSizeExchangeView.setOnClickListener(onClickListener);

        paperTypeHelpView = findViewById(R.id.changequicknotebook_paper_pattern_help);
        paperTypeHelpView.setOnClickListener(onClickListener);

        nameTimeStampView = findViewById(R.id.changequicknotebook_name_time_stamp);
        nameTimeStampView.setOnClickListener(onClickListener);
        templateView = findViewById(R.id.changequicknotebook_template);
        templateView.setOnClickListener(onClickListener);

        if (useDarkTheme) {
            try {
                // A dialogSize of 1 or 2 picks the smaller rounded drawables. Any other value
                // falls through to the standard size.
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
                }
            }
            catch (Exception e) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error exc) {}
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            catch (Error e) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error exc) {}
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // In the dark theme these views get black text, set only after all their dark
            // backgrounds were applied.
            pathChangeView.setTextColor(LectureNotes.getColor(this, R.color.black));
            nameHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
            nameTimeStampView.setTextColor(LectureNotes.getColor(this, R.color.black));
            paperSizeHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
            paperSizeExchangeView.setTextColor(LectureNotes.getColor(this, R.color.black));
            paperTypeHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
            templateView.setTextColor(LectureNotes.getColor(this, R.color.black));

        }
        else {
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
                }
            }
            catch (Exception e) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error exc) {}
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            catch (Error e) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error exc) {}
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }

        paperZoomOn = findViewById(R.id.changequicknotebook_paper_zoom_on);
        paperZoomOn.setOnClickListener(onClickListener);
        paperZoom = findViewById(R.id.changequicknotebook_paper_zoom);
        paperZoom.setMax(195);
        // The seek bar maps a zoom of 0.25 to 10.0 onto 0 to 195, so each step is 0.05 and the
        // added 0.5 rounds to the nearest step. A zoom of 1.0 gives (0.75 / 9.75) * 195 + 0.5 =
        // 15.5, so the progress is 15. A zoom outside 0.25 to 10.0 gives a progress outside 0 to
        // 195.
        paperZoom.setProgress((int)((zoom - 0.25f) / 9.75f * 195.0f + 0.5f));
        paperZoom.setOnSeekBarChangeListener(paperZoomSeekBarListener);
        paperZoomValue = findViewById(R.id.changequicknotebook_paper_zoom_value);
        paperZoomValue.setText(String.format(locale, "%.0f%%", 100.0f * zoom));

        paperGroupPlainRuled = findViewById(R.id.changequicknotebook_paper_group_plain_ruled);
        paperGroupCheckeredImage = findViewById(R.id.changequicknotebook_paper_group_checkered_image);
        paperGroupCustom = findViewById(R.id.changequicknotebook_paper_group_custom);
        paperPlainButton = findViewById(R.id.changequicknotebook_paper_plain);
        paperPlainButton.setOnClickListener(onClickListener);
        paperRuledButton = findViewById(R.id.changequicknotebook_paper_ruled);
        paperRuledButton.setOnClickListener(onClickListener);
        paperCheckeredButton = findViewById(R.id.changequicknotebook_paper_checkered);
        paperCheckeredButton.setOnClickListener(onClickListener);
        paperImageButton = findViewById(R.id.changequicknotebook_paper_image);
        paperImageButton.setOnClickListener(onClickListener);
        paperCustomButton = findViewById(R.id.changequicknotebook_paper_custom);
        paperCustomButton.setOnClickListener(onClickListener);
        paperPatternSize = findViewById(R.id.changequicknotebook_paper_pattern_size);
        paperPatternSize.setMax(100);
        // The pattern size bar covers a scale of 0 to 1.5, the same limit passed to setMaxScale
        // above. A scale of 0.5 gives 0.5 / 1.5 * 100 + 0.5 = 33.8, so the progress is 33.
        paperPatternSize.setProgress((int)(scale / 1.5f * 100.0f + 0.5f));
        // The pattern size bar and its label start disabled. The pattern color picker and its red,
        // green and blue labels are disabled the same way below.
        paperPatternSize.setEnabled(false);
        paperPatternSize.setOnSeekBarChangeListener(patternSizeSeekBarListener);
        paperPatternSizeText = findViewById(R.id.changequicknotebook_paper_pattern_size_text);
        paperPatternSizeText.setEnabled(false);

        textLayerStandardSettingsButton = findViewById(R.id.changequicknotebook_text_layer_standard_settings);
        textLayerStandardSettingsButton.setOnClickListener(onClickListener);
        textLayerCustomSettingsButton = findViewById(R.id.changequicknotebook_text_layer_custom_settings);
        textLayerCustomSettingsButton.setOnClickListener(onClickListener);

        paperColorPicker = findViewById(R.id.changequicknotebook_paper_color_picker);
        paperColorPicker.setComponentPickers(findViewById(R.id.changequicknotebook_paper_color_picker_red), findViewById(R.id.changequicknotebook_paper_color_picker_green), findViewById(R.id.changequicknotebook_paper_color_picker_blue));
        paperColorPicker.setColor(paperColor);
        paperColorPicker.setOnInstantlyColorChangedListener(paperColorChangedListener);
        paperColorPickerText = findViewById(R.id.changequicknotebook_paper_color_picker_text);
        patternColorPicker = findViewById(R.id.changequicknotebook_pattern_color_picker);
        patternColorPicker.setComponentPickers(findViewById(R.id.changequicknotebook_pattern_color_picker_red), findViewById(R.id.changequicknotebook_pattern_color_picker_green), findViewById(R.id.changequicknotebook_pattern_color_picker_blue));
        patternColorPicker.setColor(patternColor);
        patternColorPicker.setEnabled(false);
        patternColorPicker.setOnInstantlyColorChangedListener(patternColorChangedListener);
        patternColorPickerText = findViewById(R.id.changequicknotebook_pattern_color_picker_text);
        patternColorPickerText.setEnabled(false);
        patternColorPickerTextRed = findViewById(R.id.changequicknotebook_pattern_color_picker_text_red);
        patternColorPickerTextRed.setEnabled(false);
        patternColorPickerTextGreen = findViewById(R.id.changequicknotebook_pattern_color_picker_text_green);
        patternColorPickerTextGreen.setEnabled(false);
        patternColorPickerTextBlue = findViewById(R.id.changequicknotebook_pattern_color_picker_text_blue);
        patternColorPickerTextBlue.setEnabled(false);
        coverColorPicker = findViewById(R.id.changequicknotebook_cover_color_picker);
        coverColorPicker.setComponentPickers(findViewById(R.id.changequicknotebook_cover_color_picker_red), findViewById(R.id.changequicknotebook_cover_color_picker_green), findViewById(R.id.changequicknotebook_cover_color_picker_blue));
        coverColorPicker.setColor(coverColor);
        coverColorPicker.setOnInstantlyColorChangedListener(coverColorChangedListener);
        coverColorPickerText = findViewById(R.id.changequicknotebook_cover_color_picker_text);

        boolean timeStampNeeded = false;
        // The valid range is 100 to Notebook.widthMax for the width and 100 to Notebook.heightMax
        // for the height. The periodic check below uses the same bounds, so both places must
        // change together.
        if (width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax) {
            timeStampNeeded = true;
        }
        // A changeTimeStamp of 0 means no check is pending. When the initial size is out of range,
        // the first error marking is due one second after setup and not right away.
        changeTimeStamp = (timeStampNeeded ? SystemClock.uptimeMillis() + 1000 : 0);

        // checks the paper size once a second and marks invalid values
        nameView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs only when no communication is shown, a check is armed
                // (changeTimeStamp is not 0), and its due time has passed. Comparing by
                // subtraction against uptimeMillis keeps the test on the same clock used to arm
                // it.
                if (communicationShown == null && changeTimeStamp > 0 && SystemClock.uptimeMillis() - changeTimeStamp > 0) {
                    if (width < 100 || width > Notebook.widthMax) {
                        widthView.setError(getString(R.string.general_notebook_width_invalid_error));
                    }
                    if (height < 100 || height > Notebook.heightMax) {
                        heightView.setError(getString(R.string.general_notebook_height_invalid_error));
                    }
                    // After errors are marked, the next check is pushed 5 seconds ahead, not 1
                    // second, so the errors are set again about every 5 seconds and not every
                    // tick.
                    changeTimeStamp = SystemClock.uptimeMillis() + 5000;
                }
                // The runnable posts itself again only while the activity is not finishing. This
                // ends the once-a-second loop after finish().
                if (!isFinishing()) {
                    nameView.postDelayed(this, 1000);
                }
            }
        }, 1000);

    }

    private void fillDialog () {
        // Only one of the two cover views is shown and drawn, depending on the icon preference.
        if (useElaborateIcons) {
            coverView.setVisibility(View.GONE);
            bitmapView.setVisibility(View.VISIBLE);
            bitmapView.setDefaultCoverColor(coverColor);
            bitmapView.doNotDraw(false);
        }
        else {
            coverView.setVisibility(View.VISIBLE);
            bitmapView.setVisibility(View.GONE);
            coverView.setDefaultName(timeStampString(nameVariant));
            coverView.setDefaultCoverColor(coverColor);
            coverView.setDefaultCoverImageBitmap(coverImageBitmap);
            // Label is hidden only for the two "without label" image styles; skeuomorphic look
            // only for the two skeuomorphic image styles.
            coverView.displayImageAndDoNotDisplayLabel
                    (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel
                            || coverStyle == Notebook.CoverStyle.ImageWithoutLabel);
            coverView.displayImageAndDisplaySkeuomorphic
                    (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic
                            || coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
            coverView.doNotDraw(false);
        }

        paperView.setPattern(pattern);
        paperView.setImageBitmap(imageBitmap);
        // An empty script is passed as null so the paper view gets no custom script at all.
        paperView.setCustomPaperJavaScript(customPaperJavaScript.isEmpty() ? null : customPaperJavaScript);
        paperView.doNotDraw(false);

        if (path.isEmpty()) {
            // With no path the notebooks board is shown in italics; a six-per-em space is appended
            // when the default typeface only fakes italics, so the slanted last glyph is not
            // clipped.
            String displayText = getString(R.string.general_notebooksboard) + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
            Spannable spannableString = new SpannableStringBuilder(displayText);
            spannableString.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, displayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pathView.setText(spannableString);
        }
        else {
            pathView.setText(path);
        }
        // limit the path width once the layout has been measured
        pathView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout lineLayout = (LinearLayout) findViewById(R.id.changequicknotebook_path_line);
                TextView pathDescriptionView = (TextView) findViewById(R.id.changequicknotebook_path_text);
                // Widths are 0 until layout has run, so the max width is only computed once all
                // three views have been measured; otherwise it retries every 100 ms until the
                // activity finishes.
                if (lineLayout.getWidth() > 0 && pathDescriptionView.getWidth() > 0 && pathChangeView.getWidth() > 0) {
                    switch (dialogSize) {
                        case 0:
                        default:
                            // Leaves the remaining line width minus a density-scaled margin that
                            // shrinks with larger dialog sizes; e.g. at density 2.0 the margin is
                            // 20, 15 or 10 pixels for sizes 0, 1 and 2.
                            pathView.setMaxWidth(lineLayout.getWidth() - pathDescriptionView.getWidth()
                                    - (int) (10.0f * screenDensityScale) - pathChangeView.getWidth());
                            break;
                        case 1:
                            pathView.setMaxWidth(lineLayout.getWidth() - pathDescriptionView.getWidth()
                                    - (int) (7.5f * screenDensityScale) - pathChangeView.getWidth());
                            break;
                        case 2:
                            pathView.setMaxWidth(lineLayout.getWidth() - pathDescriptionView.getWidth()
                                    - (int) (5.0f * screenDensityScale) - pathChangeView.getWidth());
                            break;
                    }
                }
                else {
                    if (! isFinishing()) {
                        pathView.postDelayed(this, 100);
                    }
                }
            }
        }, 100);

        nameView.setText(timeStampString(nameVariant));
        widthView.setText(Integer.toString(width));
        widthView.setError(null);
        heightView.setText(Integer.toString(height));
        heightView.setError(null);
        paperZoomOn.setChecked(zoomOn);
        // Maps zoom 0.25..10.00 linearly onto seek bar progress 0..195, rounded to nearest; e.g.
        // zoom 1.0 gives (0.75/9.75)*195+0.5 = 15.5, so progress 15.
        paperZoom.setProgress((int)((zoom - 0.25f)/(10.00f - 0.25f) * 195.0f + 0.5f));
        if (textLayerSettings) {
            textLayerCustomSettingsButton.setChecked(true);
        }
        else {
            textLayerStandardSettingsButton.setChecked(true);
        }
        // Plain and image paper have no pattern, so pattern size and pattern color controls are
        // disabled for them.
        if (pattern == Notebook.PaperPattern.Plain || pattern == Notebook.PaperPattern.Image) {
            paperPatternSize.setEnabled(false);
            paperPatternSizeText.setEnabled(false);
            patternColorPicker.setEnabled(false);
            patternColorPickerText.setEnabled(false);
            patternColorPickerTextRed.setEnabled(false);
            patternColorPickerTextGreen.setEnabled(false);
            patternColorPickerTextBlue.setEnabled(false);
            // The paper choices sit in three radio groups, so checking one button does not uncheck
            // the others; the two groups not holding the choice are cleared explicitly.
            if (pattern == Notebook.PaperPattern.Plain) {
                paperPlainButton.setChecked(true);
                paperGroupCheckeredImage.clearCheck();
                paperGroupCustom.clearCheck();
            }
            else {
                paperImageButton.setChecked(true);
                paperGroupPlainRuled.clearCheck();
                paperGroupCustom.clearCheck();
            }
        }
        else {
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
            }
            else if (pattern == Notebook.PaperPattern.Checkered) {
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
        // Progress is scale divided by the span 1.5 times 100, rounded; e.g. the default scale 0.5
        // gives 33.8, so progress 33. The lower bound 0.5 is not subtracted here.
        paperPatternSize.setProgress((int)(scale/(2.00f - 0.50f) * 100.0f + 0.5f));

        LinearLayout paperColorPickerRGBLayout = (LinearLayout) findViewById(R.id.changequicknotebook_paper_color_picker_rgb);
        LinearLayout patternColorPickerRGBLayout = (LinearLayout) findViewById(R.id.changequicknotebook_pattern_color_picker_rgb);
        LinearLayout coverColorPickerRGBLayout = (LinearLayout) findViewById(R.id.changequicknotebook_cover_color_picker_rgb);
        // The RGB preference is reread each time the dialog is filled, so a change made elsewhere
        // takes effect.
        selectColorsRGB = LectureNotesPrefs.getSelectColorsRGB(this);
        if (selectColorsRGB) {
            paperColorPicker.setVisibility(View.GONE);
            patternColorPicker.setVisibility(View.GONE);
            coverColorPicker.setVisibility(View.GONE);
            paperColorPickerRGBLayout.setVisibility(View.VISIBLE);
            patternColorPickerRGBLayout.setVisibility(View.VISIBLE);
            coverColorPickerRGBLayout.setVisibility(View.VISIBLE);
            // In RGB mode the label start is ellipsized so its end stays visible; otherwise the
            // end is ellipsized.
            paperColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
            patternColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
            coverColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
        }
        else {
            paperColorPicker.setVisibility(View.VISIBLE);
            patternColorPicker.setVisibility(View.VISIBLE);
            coverColorPicker.setVisibility(View.VISIBLE);
            paperColorPickerRGBLayout.setVisibility(View.GONE);
            patternColorPickerRGBLayout.setVisibility(View.GONE);
            coverColorPickerRGBLayout.setVisibility(View.GONE);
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

        // Out-of-range width or height (below 100 or above the notebook maximum) arms a timestamp
        // one second ahead; in range it resets to 0.
        changeTimeStamp = width < 100 || width > Notebook.widthMax
                || height < 100 || height > Notebook.heightMax
                ? SystemClock.uptimeMillis() + 1000
                : 0;
    }

    private void setUpMenu () {
        // Before Android O there are no native tooltips, so a long click shows the content
        // description in a snack; from O on no listener is created.
        View.OnLongClickListener onLongClickListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? new View.OnLongClickListener() {
            @Override
            public boolean onLongClick (View view) {
                int[] position = new int[] { 0, 0 };
                view.getLocationOnScreen(position);
                int gravity = Gravity.RIGHT;
                int xOffset;
                int screenWidth;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                    if (chromebookDevice) {
                        gravity = Gravity.CENTER_HORIZONTAL;
                        // On a Chromebook the snack is centered horizontally below the view;
                        // elsewhere it is right-aligned with the offset measured from the screen's
                        // right edge to the view's middle.
                        xOffset = (view.getWidth() - displayMetrics.widthPixels) / 2
                                + position[0];
                    }
                    else {
                        screenWidth = displayMetrics.widthPixels
                                - view.getWidth() / 2;
                        xOffset = screenWidth
                                - position[0];
                    }
                }
                else {
                    screenWidth = getResources().getDisplayMetrics().widthPixels
                            - view.getWidth() / 2;
                    xOffset = screenWidth
                            - position[0];
                }
                // Places the snack just below the view, shifted by the shared vertical offset,
                // which is updated after showing so snacks do not overlap.
                int yOffset = position[1]
                        + view.getHeight()
                        - LectureNotes.getSnackVerticalOffset(ChangeQuickNotebookActivity.this);
                Snack snack = Snack.makeText
                        (ChangeQuickNotebookActivity.this,
                                view.getContentDescription(), Snack.Type.Custom);
                snack.setGravity(gravity | Gravity.TOP, xOffset, yOffset);
                snack.show();
                LectureNotes.updateSnackVerticalOffset
                        (ChangeQuickNotebookActivity.this, snack, yOffset);
                return true;
            }
        } : null;

        // mouse hover shows the description after a short delay, unless another hover event came in between
        View.OnHoverListener onHoverListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.O && chromebookDevice ? new View.OnHoverListener() {
            private long snackCounter = 0L;
            @Override
            public boolean onHover(final View view, MotionEvent motionEvent) {
                // Every mouse enter or exit bumps the counter and cancels any visible snack, which
                // invalidates pending delayed shows.
                if ((motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER
                        || motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT)
                        && motionEvent.getSource() == InputDevice.SOURCE_MOUSE) {
                    ++snackCounter;
                    Snack.cancel(Snack.Type.Custom);
                }
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER
                        && motionEvent.getSource() == InputDevice.SOURCE_MOUSE) {
                    int[] position = new int[] { 0, 0 };
                    view.getLocationOnScreen(position);
                    int gravity = Gravity.RIGHT;
                    int xOffset;
                    int screenWidth;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                        if (chromebookDevice) {
                            gravity = Gravity.CENTER_HORIZONTAL;
                            xOffset = (view.getWidth() - displayMetrics.widthPixels) / 2
                                    + position[0];
                        }
                        else {
                            screenWidth = displayMetrics.widthPixels
                                    - view.getWidth() / 2;
                            xOffset = screenWidth
                                    - position[0];
                        }
                    }
                    else {
                        screenWidth = getResources().getDisplayMetrics().widthPixels
                                - view.getWidth() / 2;
                        xOffset = screenWidth
                                - position[0];
                    }
                    final int yOffset = position[1]
                            + view.getHeight()
                            - LectureNotes.getSnackVerticalOffset(ChangeQuickNotebookActivity.this);
                    // The counter is bumped again and its value captured; the delayed show runs
                    // only if no other mouse enter or exit changed the counter during the 500 ms.
                    ++snackCounter;
                    final Snack snack = Snack.makeText
                            (ChangeQuickNotebookActivity.this,
                                    view.getContentDescription(), Snack.Type.Custom);
                    snack.setGravity(gravity | Gravity.TOP, xOffset, yOffset);
                    final long snackCounter2 = snackCounter;
                    view.postDelayed(new Runnable() {
                        private final Snack actionSnack = snack;
                        private final long actionSnackCounter = snackCounter2;
                        @Override
                        public void run() {
                            if (actionSnackCounter == snackCounter
                                    && actionSnack != null) {
                                actionSnack.show();
                                LectureNotes.updateSnackVerticalOffset
                                        (ChangeQuickNotebookActivity.this, actionSnack, yOffset);
                            }
                        }
                    }, 500);
                }
                // Hover events are always consumed, including non-mouse ones.
                return true;
            }
        } : null;

        View customView = getActionBar().getCustomView();
        cancelItem = (TextView) customView.findViewById(R.id.changequicknotebook_cancel);
        cancelItem.setOnClickListener(onClickListener);
        // From Android O the content description becomes a native tooltip; older versions fall
        // back to the long click and, on a Chromebook, hover listeners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cancelItem.setTooltipText(cancelItem.getContentDescription());
        }
        else {
            // Long-click snacks are attached only from Ice Cream Sandwich on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cancelItem.setOnLongClickListener(onLongClickListener);
            }
            if (chromebookDevice) {
                cancelItem.setOnHoverListener(onHoverListener);
            }
        }
        changeItem = (TextView) customView.findViewById(R.id.changequicknotebook_change);
        changeItem.setOnClickListener(onClickListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            changeItem.setTooltipText(changeItem.getContentDescription());
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                changeItem.setOnLongClickListener(onLongClickListener);
            }
            if (chromebookDevice) {
                changeItem.setOnHoverListener(onHoverListener);
            }
        }
        // Uses the same size bounds as the timestamp in fillDialog: the change item is disabled
        // while width or height is out of range.
        boolean changeItemDisabled = width < 100 || width > Notebook.widthMax
                || height < 100 || height > Notebook.heightMax;
        changeItem.setEnabled(! changeItemDisabled);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The drawable set differs by platform level; dark theme and disabled state each
            // choose a variant.
            changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, changeItemDisabled
                    ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                    : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)),
                    null, null, null);
        }
        else {
            changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, changeItemDisabled
                    ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
                    : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark :  R.drawable.ic_menu_search_tagger)),
                    null, null, null);
        }

        // The cancel icon is replaced only for the dark theme; the light theme keeps the layout's
        // icon.
        if (useDarkTheme) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, R.drawable.ic_menu_cancel_dark),
                        null, null, null);
            }
            else {
                cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, R.drawable.ic_menu_search_cancel_dark),
                        null, null, null);
            }
        }

        // Marks that the action bar items exist, so code using cancelItem or changeItem can check
        // this first.
        customMenuItemsSet = true;
    }
	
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
		
		SharedPreferences preferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
		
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
		getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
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
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:paperPattern", 0)
						.commit();
				break;
			case Ruled:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:paperPattern", 1)
						.commit();
				break;
			case Checkered:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:paperPattern", 2)
						.commit();
				break;
			case Image:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:paperPattern", 98)
						.commit();
				break;
			case Custom:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:paperPattern", 99)
						.commit();
				break;
		}
		
		getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
				.putFloat("ChangeQuickNotebook:paperScale", scale)
				.putBoolean("ChangeQuickNotebook:textLayerSettings", textLayerSettings)
				.commit();
		
		switch (textLayerFontFamily) {
			case SansSerif:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:textLayerFontFamily", 0)
						.commit();
				break;
			case Serif:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:textLayerFontFamily", 1)
						.commit();
				break;
			case Monospace:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:textLayerFontFamily", 2)
						.commit();
				break;
		}
		
		switch (textLayerFontStyle) {
			case Normal:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:textLayerFontStyle", 0)
						.commit();
				break;
			case Italic:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:textLayerFontStyle", 1)
						.commit();
				break;
			case Bold:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:textLayerFontStyle", 2)
						.commit();
				break;
			case BoldItalic:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:textLayerFontStyle", 3)
						.commit();
				break;
		}
		
		getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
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
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 0)
						.commit();
				break;
			case Unicolor:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 1)
						.commit();
				break;
			case DisplayFirstPage:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 2)
						.commit();
				break;
			case DisplayFirstPageWithoutLabel:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 3)
						.commit();
				break;
			case ImageWithSkeuomorphic:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 96)
						.commit();
				break;
			case ImageWithSkeuomorphicWithoutLabel:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 97)
						.commit();
				break;
			case Image:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("ChangeQuickNotebook:coverStyle", 98)
						.commit();
				break;
			case ImageWithoutLabel:
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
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
	}

    /**
     * Dialog for choosing the quick notebook's cover style and, for image styles, the image
     * source: a template from another notebook, the clipboard or selection.png, or a picked file.
     * Each field is bound to a view of the inflated layout in the constructor.
     */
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


        /**
         * Builds and shows the cover dialog at once; the OK handler applies the style and, where
         * needed, opens the follow-up dialog or picker.
         */
        public NotebookCoverDialog() {
            Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
            builder.setCancelable(true)
                    .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // communicationShown tracks the dialog currently on screen; each
                            // closing path clears it before possibly opening a follow-up dialog
                            // that sets it again.
                            communicationShown = null;
                            if (unicolorOrDisplayFirstPage.isChecked()) {
                                // Each branch ORs into changes instead of assigning, so a style
                                // that matches the current one never clears an earlier change made
                                // in this activity.
                                changes |= coverStyle != Notebook.CoverStyle.Default;
                                coverStyle = Notebook.CoverStyle.Default;
                                coverImageBitmapUriString = "";
                                coverView.setDefaultCoverImageBitmap(null);
                                coverView.displayImageAndDoNotDisplayLabel(false);
                                coverView.displayImageAndDisplaySkeuomorphic(false);
                                // The non-image styles clear the stored cover image URI so a later
                                // image style does not silently reuse a previous image.
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                             } else if (unicolor.isChecked()) {
                                changes |= coverStyle != Notebook.CoverStyle.Unicolor;
                                coverStyle = Notebook.CoverStyle.Unicolor;
                                coverImageBitmapUriString = "";
                                coverView.setDefaultCoverImageBitmap(null);
                                coverView.displayImageAndDoNotDisplayLabel(false);
                                coverView.displayImageAndDisplaySkeuomorphic(false);
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                            } else if (displayFirstPage.isChecked()) {
                                if (displayFirstPageHideLabel.isChecked()) {
                                    changes |= coverStyle != Notebook.CoverStyle.DisplayFirstPageWithoutLabel;
                                    coverStyle = Notebook.CoverStyle.DisplayFirstPageWithoutLabel;
                                } else {
                                    changes |= coverStyle != Notebook.CoverStyle.DisplayFirstPage;
                                    coverStyle = Notebook.CoverStyle.DisplayFirstPage;
                                }
                                coverImageBitmapUriString = "";
                                coverView.setDefaultCoverImageBitmap(null);
                                coverView.displayImageAndDoNotDisplayLabel(false);
                                coverView.displayImageAndDisplaySkeuomorphic(false);
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                            } else if (image.isChecked()) {
                                if (imageHideLabel.isChecked()) {
                                    if (imageShowSkeuomorphic.isChecked()) {
                                        changes |= coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
                                        coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
                                    } else {
                                        changes |= coverStyle != Notebook.CoverStyle.ImageWithoutLabel;
                                        coverStyle = Notebook.CoverStyle.ImageWithoutLabel;
                                    }
                                } else {
                                    if (imageShowSkeuomorphic.isChecked()) {
                                        changes |= coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphic;
                                        coverStyle = Notebook.CoverStyle.ImageWithSkeuomorphic;
                                    } else {
                                        changes |= coverStyle != Notebook.CoverStyle.Image;
                                        coverStyle = Notebook.CoverStyle.Image;
                                    }
                                }
                                // A new image source is only consulted when no image is stored yet
                                // or the user asked to replace it; otherwise the existing image
                                // stays and only the label and skeuomorphic flags are refreshed
                                // from the new style.
                                if (coverImageBitmapUriString.isEmpty()
                                        || replaceImage.isChecked()) {
                                    coverView.setDefaultCoverImageBitmap(null);
                                    if (useTemplateImage.isChecked()) {
                                        List<String> notebookList = Notebook.getAllNotebooks(ChangeQuickNotebookActivity.this);
                                        ArrayList<String> notebookList2 = new ArrayList<>();
                                        if (notebookList.size() > 0) {
                                            for (String notebookName : notebookList) {
                                                // Only notebooks that already have a cover image
                                                // file on storage are offered as templates.
                                                File coverImageFile = ExternalStorage.getFile(ChangeQuickNotebookActivity.this, notebookName, Notebook.getCoverImageBitmapFilename());
                                                if (coverImageFile != null && coverImageFile.exists()) {
                                                    notebookList2.add(notebookName);
                                                }
                                            }
                                        }
                                        // With no notebook owning a cover image the list is not
                                        // shown; a message explains that no template exists and
                                        // the cover stays as it was.
                                        if (notebookList2.size() > 0) {
                                            int notebookNum = notebookList2.size();
                                            String[] notebooks = new String[notebookNum];
                                            for (int i=0; i<notebookNum; i++) {
                                                notebooks[i] = notebookList2.get(i);
                                            }
                                            if (LectureNotesPrefs.getNotebooksBoardSortByDate(ChangeQuickNotebookActivity.this)) {
                                                SortTools.quickSortAlphabetical(notebooks, notebookNum);
                                            } else {
                                                if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(ChangeQuickNotebookActivity.this)) {
                                                    if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeQuickNotebookActivity.this)) {
                                                        SortTools.quickSortInverseAlphabeticalNumerical(notebooks, notebookNum);
                                                    } else {
                                                        SortTools.quickSortAlphabeticalNumerical(notebooks, notebookNum);
                                                    }
                                                } else {
                                                    if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeQuickNotebookActivity.this)) {
                                                        SortTools.quickSortInverseAlphabetical(notebooks, notebookNum);
                                                    } else {
                                                        SortTools.quickSortAlphabetical(notebooks, notebookNum);
                                                    }
                                                }
                                            }
                                            // Padding unit derived from the density and the dialog
                                            // size; for example a scale of 2 and a fraction of 3
                                            // gives (int)(2*2*3) = 12 px, so rows get 24 px
                                            // horizontal and 12 px vertical padding.
                                            int integer = (int) (2.0f * screenDensityScale * LectureNotes.dialogSizeFraction[dialogSize]);
                                            TextView notebooksViews[] = new TextView[notebookNum];
                                            // Icons are drawn as a square the height of the text
                                            // in pixels, e.g. text size 18 at scale 2 gives a 36
                                            // px square.
                                            int size = (int) (screenDensityScale * LectureNotes.textSize[dialogSize]);
                                            // Gap between icon and text is 5/18 of the text size
                                            // in pixels; with text size 18 and density scale 2
                                            // this gives (int)(2*5/18*18) = 10 px.
                                            int iconPadding = (int) (screenDensityScale * 5.0f / 18.0f * LectureNotes.textSize[dialogSize]);
                                            Rect notebookIconPaddingRect = new Rect(0, 0, size, size);
                                            Bitmap icon;
                                            Bitmap scaledBitmap;
                                            int iconReadCounter=0;
                                            for (int i=0; i<notebookNum; i++) {
                                                notebooksViews[i] = new TextView(ChangeQuickNotebookActivity.this);
                                                notebooksViews[i].setText(notebooks[i]);
                                                notebooksViews[i].setTextSize(LectureNotes.textSize[dialogSize]);
                                                notebooksViews[i].setCompoundDrawablePadding(iconPadding);
                                                icon = Notebook.readIconBitmapFromFile(ChangeQuickNotebookActivity.this, notebooks[i]);
                                                if (icon == null) {
                                                    // at most ten icons are generated
                                                    if (iconReadCounter++ < 10) {
                                                        icon = NotebookFolderIcon.getNotebookIcon(ChangeQuickNotebookActivity.this, new Notebook(ChangeQuickNotebookActivity.this, true, notebooks[i]), useElaborateIcons);
                                                    }
                                                }
                                                if (icon != null) {
                                                    //Icons scaling
                                                    scaledBitmap = BitmapTools.rescaleBitmap(icon, size);
                                                    // The reference to the unscaled icon is dropped so
                                                    // it can be collected before the next row loads its
                                                    // own icon.
                                                    icon = null;
                                                    Bitmap canvasBitmap = null;
                                                    try {
                                                        canvasBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                                    } catch (OutOfMemoryError e) {
                                                        canvasBitmap = null;
                                                    }
                                                    if (canvasBitmap != null) {
                                                        Canvas iconCanvas = new Canvas(canvasBitmap);
                                                        iconCanvas.drawBitmap(scaledBitmap, null, notebookIconPaddingRect, bitmapFilterDither);
                                                        BitmapDrawable bd = new BitmapDrawable(getResources(), canvasBitmap);
                                                        notebooksViews[i].setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
                                                    } else {
                                                        ShapeDrawable sd = new ShapeDrawable();
                                                        sd.setIntrinsicWidth(size);
                                                        sd.setIntrinsicHeight(size);
                                                        sd.setAlpha(0);
                                                        notebooksViews[i].setCompoundDrawablesWithIntrinsicBounds(sd, null, null, null);
                                                    }
                                                    // The scaled copy is only needed until it is drawn
                                                    // into the canvas bitmap, so it is recycled right
                                                    // away; any failure while recycling is ignored
                                                    // because the row is already set up.
                                                    try {
                                                        if (scaledBitmap != null) {
                                                            scaledBitmap.recycle();
                                                        }
                                                    } catch (Exception | Error e) {
                                                        //Do nothing
                                                    }
                                                } else {
                                                    ShapeDrawable sd = new ShapeDrawable();
                                                    sd.setIntrinsicWidth(size);
                                                    sd.setIntrinsicHeight(size);
                                                    sd.setAlpha(0);
                                                    notebooksViews[i].setCompoundDrawablesWithIntrinsicBounds(sd, null, null, null);
                                                }
                                                notebooksViews[i].setPadding(2 * integer, integer, 2 * integer, integer);
                                            }
                                            TextView longText = new TextView(ChangeQuickNotebookActivity.this);
                                            longText.setText(R.string.general_notebook_image_template_title);
                                            longText.setTextSize(LectureNotes.textSize[dialogSize]);
                                            longText.setTag("TAG_TEXTVIEW_LONG_TEXT");
                                            ListView listView = new ListView(ChangeQuickNotebookActivity.this);
                                            // The weight lets the list take the remaining height
                                            // under the title text so long lists scroll inside the
                                            // dialog.
                                            LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);
                                            listView.setLayoutParams(listViewParams);
                                            listView.setPadding(0, integer, 0, 0);
                                            listView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                                            listView.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
                                            listView.setAdapter(new ViewAdapter(ChangeQuickNotebookActivity.this, notebooksViews));
                                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            LinearLayout layout = new LinearLayout(ChangeQuickNotebookActivity.this);
                                            layout.setLayoutParams(layoutParams);
                                            layout.setOrientation(LinearLayout.VERTICAL);
                                            layout.addView(longText);
                                            layout.addView(listView);
                                            Communication.Builder templateBuilder = new Communication.Builder(ChangeQuickNotebookActivity.this);
                                            templateBuilder.setCancelable(true)
                                                    .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            communicationShown = null;
                                                            // Closing the template list without choosing leaves
                                                            // no image for an image style, so the style falls
                                                            // back to Default and the stored cover image entry
                                                            // is cleared; changes is set because the style set
                                                            // just before may already differ.
                                                            coverStyle = Notebook.CoverStyle.Default;
                                                            coverView.setDefaultCoverImageBitmap(null);
                                                            coverView.displayImageAndDoNotDisplayLabel(false);
                                                            coverView.displayImageAndDisplaySkeuomorphic(false);
                                                            coverImageBitmap = null;
                                                            coverImageBitmapUriString = "";
                                                            changes = true;
                                                            getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                                                        }
                                                    })
                                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            communicationShown = null;
                                                            // Same fallback as the cancel button: backing out of
                                                            // the template list must not leave an image style
                                                            // without an image.
                                                            coverStyle = Notebook.CoverStyle.Default;
                                                            coverView.setDefaultCoverImageBitmap(null);
                                                            coverView.displayImageAndDoNotDisplayLabel(false);
                                                            coverView.displayImageAndDisplaySkeuomorphic(false);
                                                            coverImageBitmap = null;
                                                            coverImageBitmapUriString = "";
                                                            changes = true;
                                                            getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                                                        }

                                                    });
                                            Communication templateDialog = templateBuilder.create();
                                            templateDialog.setTitle(R.string.general_use_template_image);
                                            templateDialog.setView(layout);
                                            // A final copy is needed so the item click listener
                                            // can dismiss the dialog that owns the list.
                                            final Communication finalTemplateDialog = templateDialog;
                                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view,
                                                                        int position, long id) {
                                                    // The dialog is dismissed before loading the file,
                                                    // and communicationShown is cleared so the activity
                                                    // no longer treats it as open.
                                                    finalTemplateDialog.dismiss();
                                                    communicationShown = null;
                                                    // The position is clamped into 0..notebooks.length-1
                                                    // before indexing, so a click position outside the
                                                    // adapter range picks the first or last notebook
                                                    // instead of throwing.
                                                    position = Math.min(Math.max(position, 0), notebooks.length - 1);
                                                    String notebookName = notebooks[position];
                                                    //Use the cover image of the selected notebook
                                                    coverImageBitmap = null;
                                                    coverImageBitmapUriString = "";
                                                    File coverImageFile = ExternalStorage.getFile(ChangeQuickNotebookActivity.this, notebookName, Notebook.getCoverImageBitmapFilename());
                                                    // An empty string stands for "no cover image"
                                                    // throughout this activity and in the stored
                                                    // preference.
                                                    coverImageBitmapUriString = (coverImageFile != null && coverImageFile.exists()) ? Uri.fromFile(coverImageFile).toString() : "";
                                                    if (!coverImageBitmapUriString.isEmpty()) {
                                                        Uri importUri = Uri.parse(coverImageBitmapUriString);
                                                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                                        // Mutable ARGB_8888 at full size is requested so the
                                                        // cover view receives an editable bitmap at the
                                                        // original resolution.
                                                        bitmapOptions.inMutable = true;
                                                        bitmapOptions.inSampleSize = 1;
                                                        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                        try {
                                                            InputStream imageInputStream = getContentResolver().openInputStream(importUri);
                                                            coverImageBitmap = BitmapFactory.decodeStream(imageInputStream, null, bitmapOptions);
                                                            imageInputStream.close();
                                                        } catch (FileNotFoundException e) {
                                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                            // A FileNotFoundException here can come from missing
                                                            // read permission on external storage, so the
                                                            // permission check is triggered in addition to the
                                                            // message.
                                                            NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeQuickNotebookActivity.this);
                                                        } catch (SecurityException e) {
                                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                        } catch (OutOfMemoryError e) {
                                                            // The message itself may fail while memory is
                                                            // exhausted, so it is guarded and the bitmap
                                                            // reference is dropped regardless.
                                                            try {
                                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                                            } catch (Exception | Error ee) {
                                                                //Do nothing
                                                            }
                                                            coverImageBitmap = null;
                                                        } catch (Exception e) {
                                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                        } catch (Error e) {
                                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                            coverImageBitmap = null;
                                                        }
                                                    }
                                                    if (coverImageBitmap != null) {
                                                        coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                                                        coverView.displayImageAndDoNotDisplayLabel(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
                                                                                                   coverStyle == Notebook.CoverStyle.ImageWithoutLabel);
                                                        coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic ||
                                                                                                     coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
                                                    } else {
                                                        // If the chosen notebook's cover file vanished or
                                                        // could not be decoded, the style drops back to
                                                        // Default so no image style is kept without a
                                                        // bitmap.
                                                        coverStyle = Notebook.CoverStyle.Default;
                                                        coverView.setDefaultCoverImageBitmap(null);
                                                        coverView.displayImageAndDoNotDisplayLabel(false);
                                                        coverView.displayImageAndDisplaySkeuomorphic(false);
                                                        coverImageBitmapUriString = "";
                                                    }
                                                    changes = true;
                                                    // The chosen URI, or the empty string on failure, is
                                                    // written at once with commit so the selection is
                                                    // persisted even if the activity is closed without
                                                    // further steps.
                                                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                                                }
                                            });
                                            communicationShown = templateDialog;
                                            templateDialog.show();
                                        } else {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_notebook_no_image_template_toast).show();
                                        }
                                    } else if (pasteImage.isChecked()) {
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        coverImageBitmap = null;
                                        ClipData clip = clipboard.getPrimaryClip();
                                        if (clip != null) {
                                            // Only the first clip item is examined; text-only
                                            // clips without a URI, or content whose MIME type is
                                            // not an image, fall through to the selection.png
                                            // source.
                                            ClipData.Item item = clip.getItemAt(0);
                                            if (item != null) {
                                                Uri pasteUri = item.getUri();
                                                if (pasteUri != null) {
                                                    // A null type means the content resolver cannot
                                                    // describe the URI, so it is not attempted as an
                                                    // image.
                                                    String clipboardImageType = ChangeQuickNotebookActivity.this.getContentResolver().getType(pasteUri);
                                                    if (clipboardImageType != null) {
                                                        if (ContentTools.isMimeTypeImage(clipboardImageType)) {
                                                            String pasteString = pasteUri.toString();
                                                            // The pasted content is copied to a local cover.png
                                                            // when possible so the stored URI still resolves
                                                            // after the clipboard provider revokes access; if
                                                            // copying fails, the clipboard URI itself is used.
                                                            File outputFile = copyBitmapUriToBitmapFile(pasteUri, "cover.png");
                                                            if (outputFile != null) {
                                                                pasteString = Uri.fromFile(outputFile).toString();
                                                            }
                                                            Uri importUri = Uri.parse(pasteString);
                                                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                                            bitmapOptions.inMutable = true;
                                                            bitmapOptions.inSampleSize = 1;
                                                            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                            try {
                                                                InputStream imageInputStream = getContentResolver().openInputStream(importUri);
                                                                coverImageBitmap = BitmapFactory.decodeStream(imageInputStream, null, bitmapOptions);
                                                                imageInputStream.close();
                                                                // The URI string is only taken over once decoding
                                                                // succeeded, so a failed paste never stores a source
                                                                // that cannot be read.
                                                                if (coverImageBitmap != null) {
                                                                    coverImageBitmapUriString = pasteString;
                                                                }
                                                            } catch (FileNotFoundException e) {
                                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                                NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeQuickNotebookActivity.this);
                                                            } catch (SecurityException e) {
                                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                            } catch (OutOfMemoryError e) {
                                                                try {
                                                                    Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                                                } catch (Exception | Error ee) {
                                                                    //Do nothing
                                                                }
                                                                coverImageBitmap = null;
                                                            } catch (Exception e) {
                                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                            } catch (Error e) {
                                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                                coverImageBitmap = null;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The clipboard is tried first; only when it gave no
                                        // decodable image is the shared selection.png file used as
                                        // a second source for pasting.
                                        if (coverImageBitmap == null) {
                                            File importFile = ExternalStorage.getFile(ChangeQuickNotebookActivity.this, "selection.png");
                                            if (importFile != null) {
                                                if (importFile.exists()) {
                                                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                                    bitmapOptions.inMutable = true;
                                                    bitmapOptions.inSampleSize = 1;
                                                    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                    try {
                                                        coverImageBitmap = BitmapFactory.decodeFile(importFile.getAbsolutePath(), bitmapOptions);
                                                        if (coverImageBitmap != null) {
                                                            coverImageBitmapUriString = Uri.fromFile(importFile).toString();
                                                        }
                                                    } catch (SecurityException e) {
                                                        Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                                    } catch (OutOfMemoryError e) {
                                                        try {
                                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                                        } catch (Exception | Error ee) {
                                                            //Do nothing
                                                        }
                                                    } catch (Exception | Error e) {
                                                        Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                                    }
                                                } else {
                                                    Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_nothing_to_paste_toast).show();
                                                }
                                            } else {
                                                Snack.makeText(ChangeQuickNotebookActivity.this, ChangeQuickNotebookActivity.this.getString(R.string.general_cannot_read_file_toast, "selection.png"), Snack.Type.Error).show();
                                            }
                                        }
                                        if (coverImageBitmap != null) {
                                            coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                                            coverView.displayImageAndDoNotDisplayLabel(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
                                                                                       coverStyle == Notebook.CoverStyle.ImageWithoutLabel);
                                            coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic ||
                                                                                         coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
                                        } else {
                                            // With no pasted image from either source, the style
                                            // falls back to Default and the stored URI is cleared,
                                            // matching the template path.
                                            coverStyle = Notebook.CoverStyle.Default;
                                            coverView.setDefaultCoverImageBitmap(null);
                                            coverView.displayImageAndDoNotDisplayLabel(false);
                                            coverView.displayImageAndDisplaySkeuomorphic(false);
                                            coverImageBitmapUriString = "";
                                        }
                                        changes = true;
                                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                                    } else if (importImage.isChecked()) {
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        intent.setType("image/*");
                                        // resolveActivity is checked first so a device with no
                                        // content picker gets an explanatory dialog instead of a
                                        // failed launch.
                                        if (ChangeQuickNotebookActivity.this.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                            try {
                                                // Request code 1 identifies the image pick in the
                                                // result handler; unlike the paste and template
                                                // paths, the cover is applied only when that result
                                                // arrives, not here.
                                                startActivityForResult(Intent.createChooser(intent, ChangeQuickNotebookActivity.this.getResources().getString(R.string.general_import_image_select)), 1);
                                            } catch (ActivityNotFoundException e) {
                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
                                            } catch (Exception | Error e) {
                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
                                            }
                                        } else {
                                            Communication.Builder noAppBuilder = new Communication.Builder(ChangeQuickNotebookActivity.this);
                                            noAppBuilder.setMessage(R.string.general_image_selection_noapp_message)
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            communicationShown = null;
                                                        }
                                                    });
                                            Communication noAppDialog = noAppBuilder.create();
                                            noAppDialog.setTitle(R.string.general_image_selection_noapp_title);
                                            noAppDialog.setIcon(R.drawable.ic_dialog_error_active);
                                            communicationShown = noAppDialog;
                                            noAppDialog.show();
                                        }
                                    }
                                } else {
                                    // Keeping the existing image, only the label and skeuomorphic
                                    // display flags are updated to match the newly chosen image
                                    // style.
                                    coverView.displayImageAndDoNotDisplayLabel(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel ||
                                                                               coverStyle == Notebook.CoverStyle.ImageWithoutLabel);
                                    coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic ||
                                                                                 coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
                                }
                            }
                        }
                    })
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
            Communication communication = builder.create();
            communication.setTitle(R.string.general_notebook_cover);
            View view;
            try {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // Dialog size 1 and 2 choose smaller layouts; 0 and any other value fall back to
                // the full size layout.
                switch (dialogSize) {
                    case 2:
                        view = layoutInflater.inflate(R.layout.notebookcover_small2layout, null);
                        break;
                    case 1:
                        view = layoutInflater.inflate(R.layout.notebookcover_small1layout, null);
                        break;
                    case 0:
                    default:
                        view = layoutInflater.inflate(R.layout.notebookcover_layout, null);
                }
                communication.setView(view);
                final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
                    // This will be called twice when one radio button is unchecked and the other is checked
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Setting enabled state and checked state below fires this listener again
                        // for the affected buttons, so a disabled button is ignored here;
                        // otherwise unchecking an option while disabling its dependents would feed
                        // back into the same switch.
                        if (!buttonView.isEnabled()) return;
                        switch (buttonView.getId()) {
                            case R.id.notebookcover_display_first_page:
                                if (buttonView.isChecked()) {
                                    displayFirstPageHideLabel.setEnabled(true);
                                } else {
                                    displayFirstPageHideLabel.setEnabled(false);
                                    displayFirstPageHideLabel.setChecked(false);
                                }
                                break;
                            case R.id.notebookcover_image:
                                if (buttonView.isChecked()) {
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
                                    // When the image option is turned off, the source choice is
                                    // reset to the template radio button, so the image branch
                                    // starts from the template source the next time it is enabled.
                                    useTemplateImage.setChecked(true);
                                }
                                break;
                            case R.id.notebookcover_replace_image:
                                if (buttonView.isChecked()) {
                                    useTemplateImage.setEnabled(true);
                                    pasteImage.setEnabled(true);
                                    importImage.setEnabled(true);
                                } else {
                                    useTemplateImage.setEnabled(false);
                                    pasteImage.setEnabled(false);
                                    importImage.setEnabled(false);
                                }
                                break;
                            case R.id.notebookcover_unicolor_display_first_page:
                            case R.id.notebookcover_unicolor:
                            default:
                                break;
                        }
                    }
                };
                unicolorOrDisplayFirstPage = (RadioButton) view.findViewById(R.id.notebookcover_unicolor_display_first_page);
                unicolor = (RadioButton) view.findViewById(R.id.notebookcover_unicolor);
                displayFirstPage = (RadioButton) view.findViewById(R.id.notebookcover_display_first_page);
                displayFirstPageHideLabel = (CheckBox) view.findViewById(R.id.notebookcover_display_first_page_hide_label);
                image = (RadioButton) view.findViewById(R.id.notebookcover_image);
                imageHideLabel = (CheckBox) view.findViewById(R.id.notebookcover_image_hide_label);
                imageShowSkeuomorphic = (CheckBox) view.findViewById(R.id.notebookcover_image_show_skeuomorphic);
                replaceImage = (CheckBox) view.findViewById(R.id.notebookcover_replace_image);
                selectImage = (TextView) view.findViewById(R.id.notebookcover_select_image);
                useTemplateImage = (RadioButton) view.findViewById(R.id.notebookcover_use_template_image);
                pasteImage = (RadioButton) view.findViewById(R.id.notebookcover_paste_image);
                importImage = (RadioButton) view.findViewById(R.id.notebookcover_import_image);
                // The dialog opens with the controls matching the current cover style; for
                // non-image styles there is no image to replace, so the replace checkbox is
                // hidden, and for image styles the select image hint is hidden instead.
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
                // Source choices start disabled and are only enabled by the listener when the
                // image option and the replace checkbox are checked.
                useTemplateImage.setEnabled(false);
                pasteImage.setEnabled(false);
                importImage.setEnabled(false);
                // Listeners are attached after the initial checked states are set, so the setup
                // above does not trigger the dependent enabling logic.
                displayFirstPage.setOnCheckedChangeListener(checkedListener);
                image.setOnCheckedChangeListener(checkedListener);
                replaceImage.setOnCheckedChangeListener(checkedListener);
                // Set before show so the activity can see the dialog while it is displayed.
                communicationShown = communication;
                communication.show();
            } catch (InflateException e) {
                try {
                    Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ee) {
                    //Do nothing
                }
            } catch (Exception | Error e) {
                try {
                    Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ee) {
                    //Do nothing
                }
            }
        }

    }
    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: // Get notebook cover image.
			if (resultCode == RESULT_OK) {
				Uri imageBitmapUri = null;
				if (data != null)
					imageBitmapUri = ContentTools.replaceProblematicUri(data.getData()); // Get URI of the requested image.
				
				if (imageBitmapUri != null) {
					String coverImageBitmapUriStringNew = imageBitmapUri.toString(); // Original URI is used if the file is not copied.
					// Copying into the app's own file means a later load does not depend on the
					// picker still granting access to the original URI; if the copy fails, the
					// original URI is kept.
					File dstFile = copyBitmapUriToBitmapFile(imageBitmapUri, "cover.png"); // Copy the image if possible and use the URI of the copy instead.
					if (dstFile != null)
						coverImageBitmapUriStringNew = Uri.fromFile(dstFile).toString();
					// The field is cleared first so a failed decode below leaves null rather than
					// the previous image.
					coverImageBitmap = null; // Clear old image if any.
					Uri coverImageBitmapUriNew = Uri.parse(coverImageBitmapUriStringNew);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A mutable ARGB_8888 bitmap at full size uses four bytes per pixel, so a
					// 2000x3000 image needs about 24 MB; this is why OutOfMemoryError is caught
					// separately.
					options.inMutable = true;
					options.inSampleSize = 1; // Full size image.
					options.inPreferredConfig = Bitmap.Config.ARGB_8888; // Load image as 32-bit with alpha channel.
					try {
					    InputStream imageStream = getContentResolver().openInputStream(coverImageBitmapUriNew);
					    coverImageBitmap = BitmapFactory.decodeStream(imageStream, null, options);
					    imageStream.close();
					} catch (FileNotFoundException e) {
						Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
						coverImageBitmap = null;
						NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeQuickNotebookActivity.this); // Ask for the read permission again.
					} catch (SecurityException e) {
						Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
						coverImageBitmap = null;
					} catch (OutOfMemoryError e) {
						// The too-large message is itself wrapped because showing it can fail
						// while memory is still short.
						try {
							Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
						} catch (Exception | Error e1) {}
						coverImageBitmap = null;
					} catch (Exception | Error e) {
						Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
						coverImageBitmap = null;
					}
					// Only a decoded bitmap is accepted; null from decodeStream counts as failure
					// and falls through to the reset branch.
					if (coverImageBitmap != null) {
						// Set new notebook cover image.
						coverView.setDefaultCoverImageBitmap(coverImageBitmap);
						// Label hiding and skeuomorphic drawing follow the cover style already
						// chosen; each flag is true for two of the image styles.
						coverView.displayImageAndDoNotDisplayLabel(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel || coverStyle == Notebook.CoverStyle.ImageWithoutLabel);
						coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic || coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);

						// Change cover image.
						coverImageBitmapUriString = coverImageBitmapUriStringNew;
					} else {
						// Reset notebook cover image.
						coverStyle = Notebook.CoverStyle.Default;
						coverView.setDefaultCoverImageBitmap(null);
						
						// Change cover image.
						coverImageBitmapUriString = "";
						
						// Reset stored cover style (erase import failure).
						getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("ChangeQuickNotebook:coverStyle", 0).commit();
					}
				} else {
					// Reset notebook cover image.
					coverStyle = Notebook.CoverStyle.Default;
					coverView.setDefaultCoverImageBitmap(null);
					
					// Change cover image.
					coverImageBitmapUriString = "";
					
					// Reset stored cover style (erase import failure).
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("ChangeQuickNotebook:coverStyle", 0).commit();
				}
				
				// Save new cover image.
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
				// changesPrime is set for every outcome, including failure, because the style or
				// image has changed in each case.
				changesPrime = true;
			} else if (resultCode == RESULT_CANCELED) {
				// Provide feedback to the user.
				Snack.makeText(this, R.string.general_import_image_cancel_toast).show();

				// Reset cover style.
				coverStyle = Notebook.CoverStyle.Default;
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("ChangeQuickNotebook:coverStyle", 0).commit();
				changesPrime = true;
			}
			return;
		// The paper image follows the same steps as the cover image, but on failure it falls back
		// to the plain pattern instead of the default cover.
		case 0: // Get paper image.
			if (resultCode == RESULT_OK) {
				Uri imageBitmapUri = null;
				if (data != null)
					imageBitmapUri = ContentTools.replaceProblematicUri(data.getData()); // Get URI of the requested image.
				
				if (imageBitmapUri != null) {
					String imageBitmapUriStringNew = imageBitmapUri.toString(); // Original URI is used if the file is not copied.
					// The paper image is copied to a separate file name so it does not overwrite
					// the cover copy.
					File dstFile = copyBitmapUriToBitmapFile(imageBitmapUri, "image.png"); // Copy the image if possible and use the URI of the copy instead.
					if (dstFile != null)
						imageBitmapUriStringNew = Uri.fromFile(dstFile).toString();
					imageBitmap = null; // Clear old image if any.
					Uri imageBitmapUriNew = Uri.parse(imageBitmapUriStringNew);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inMutable = true;
					options.inSampleSize = 1; // Full size image.
					options.inPreferredConfig = Bitmap.Config.ARGB_8888; // Load image as 32-bit with alpha channel.
					try {
						InputStream imageStream = getContentResolver().openInputStream(imageBitmapUriNew);
						imageBitmap = BitmapFactory.decodeStream(imageStream, null, options);
						imageStream.close();
					} catch (java.io.FileNotFoundException e) {
						Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
						imageBitmap = null;
						NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeQuickNotebookActivity.this); // Ask for the read permission again.
					} catch (SecurityException e) {
						Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
						imageBitmap = null;
					} catch (OutOfMemoryError e) {
						try {
							Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
						} catch (Exception | Error e1) {}
						imageBitmap = null;
					} catch (Exception | Error e) {
						Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
						imageBitmap = null;
					}
					if (imageBitmap != null) {
						// Set new page pattern image.
						paperView.setImageBitmap(imageBitmap);

						// Change image.
						imageBitmapUriString = imageBitmapUriStringNew;
					} else {
						// Reset page pattern image.
						pattern = Notebook.PaperPattern.Plain;
						
						// Erase image.
						imageBitmapUriString = "";
						
						// Change page pattern to plain (erase import failure).
						getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("ChangeQuickNotebook:paperPattern", 0).commit();
					}
				} else {
					// Reset page pattern image.
					pattern = Notebook.PaperPattern.Plain;
					
					// Erase image.
					imageBitmapUriString = "";
					
					// Change page pattern to plain (erase import failure).
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("ChangeQuickNotebook:paperPattern", 0).commit();
				}
				
				// Save new image.
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:paperPatternImage", imageBitmapUriString).commit();
				changesPrime = true;
			} else if (resultCode == RESULT_CANCELED) {
				// Provide feedback to the user.
				Snack.makeText(this, R.string.general_import_image_cancel_toast).show();

				// Reset page pattern to plain.
				pattern = Notebook.PaperPattern.Plain;
				// Cancelling resets to plain for the same reason as failure: an image pattern
				// needs an image.
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("ChangeQuickNotebook:paperPattern", 0).commit();
				changesPrime = true;
			}
			return;
		}
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// A null name view means setup did not finish, so menu actions are ignored.
    	if (nameView == null)
    		return false;
    	
    	switch (item.getItemId()) {
    	case android.R.id.home:
			if (LectureNotesPrefs.getUseAppPopupMenu(this)) {
				final View anchor = findViewById(android.R.id.home);
				try {
					View anchor1 = anchor;
					if (anchor1 == null) {
						// Find top-left corner of the page.
						int menuHeight = this.getActionBar().getHeight();
						int paperOffsetX = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NotebookContent:screenOffsetX", -1);
						int paperOffsetY = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NotebookContent:screenOffsetY", -1);
						
						anchor1 = new View(this);
						// The width is at least 1 so the anchor never has zero size.
						anchor1.layout(0, 0, (paperOffsetX == -1) ? 1 : paperOffsetX + 1, (paperOffsetY == -1) ? menuHeight : paperOffsetY);
					}
					PopupMenu popup = new PopupMenu(this, anchor1);
					Menu popupMenu = popup.getMenu();
					MenuInflater popupMenuInflater = popup.getMenuInflater();
					popupMenuInflater.inflate(R.menu.general_apppopupmenu, popupMenu);
					popup.setOnMenuItemClickListener(
						new PopupMenu.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								popupMenuShown = null;
								if (nameView == null)
									return false;
								
								switch (item.getItemId()) {
								case R.id.general_apppopup_back:
									// Unsaved changes go through the discard dialog; otherwise the
									// activity closes with RESULT_CANCELED.
									if (ChangeQuickNotebookActivity.this.changes)
										discardChangesDialog();
									else {
										ChangeQuickNotebookActivity.this.setResult(RESULT_CANCELED);
										ChangeQuickNotebookActivity.this.finish();
									}
									break;
								case R.id.general_apppopup_folder:
									Intent intent = new Intent(ChangeQuickNotebookActivity.this, NotebooksBoardActivity.class);
									// CLEAR_TOP brings back an existing notebooks board instead of
									// stacking a new one above this screen.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										ChangeQuickNotebookActivity.this.startActivity(intent);
									} catch (Exception | Error e) {
										Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}
									break;
								case R.id.general_apppopup_folder1:
								case R.id.general_apppopup_folder2:
									String currentFolder = ChangeQuickNotebookActivity.this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NotebooksBoard:folder", "");
									// The parent path is everything before the last separator; a
									// top-level folder maps to the root, stored as the empty
									// string.
									int i = currentFolder.lastIndexOf(File.separator);
									String path1 = "";
									if (i == -1)
										path1 = ""; // Already at root level.
									else
										path1 = currentFolder.substring(0, i);
									
									if (item.getItemId() == R.id.general_apppopup_folder1)
										ChangeQuickNotebookActivity.this.getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", path1).commit();
									else {
										// For the grandparent the search is repeated on the parent
										// path found above.
										i = path1.lastIndexOf(File.separator);
										path1 = "";
										if (i == -1)
											path1 = ""; // Already at root level.
										else
											path1 = currentFolder.substring(0, i);

										ChangeQuickNotebookActivity.this.getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", path1).commit();
									}
									intent = new Intent(ChangeQuickNotebookActivity.this, NotebooksBoardActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										ChangeQuickNotebookActivity.this.startActivity(intent);
									} catch (Exception | Error e) {
										Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}
									break;
								case R.id.general_apppopup_notebooksboard:
									// The empty folder string selects the root of the notebooks
									// board.
									ChangeQuickNotebookActivity.this.getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", "").commit();
									intent = new Intent(ChangeQuickNotebookActivity.this, NotebooksBoardActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										ChangeQuickNotebookActivity.this.startActivity(intent);
									} catch (Exception | Error e) {
										Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}
									break;
								}
								return true;
							}
						});

					// Update folder information.
					String currentFolder = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NotebooksBoard:folder", "");
					if (!currentFolder.isEmpty()) {
						int i = currentFolder.lastIndexOf(File.separator);
						if (i == -1)
							i = 0;
						else
							i = i + 1;
						// The last path segment becomes the current folder label; with no
						// separator (i set to 0) the whole folder string is used.
						String path1 = currentFolder.substring(i);
						// Names longer than 34 characters are cut to 32 plus an ellipsis, so a
						// shortened label is 33 characters long.
						if (path1.length() > 34)
							path1 = path1.substring(0, 32) + "\u2026";
						MenuItem item1 = popupMenu.findItem(R.id.general_apppopup_folder);
						item1.setTitle(getString(R.string.general_apppopup_folder_label, path1));
						// The parent entry is shown only when the folder has a separator, meaning
						// i is greater than zero; a top-level folder hides both parent entries.
						if (i > 0) {
							// Here i is one past the last separator, so i - 1 drops the separator
							// itself; for "a/b/c" this gives path0 "a/b" and the parent label "b".
							String path0 = currentFolder.substring(0, i - 1);
							int j = path0.lastIndexOf(File.separator);
							if (j == -1)
								j = 0;
							else
								j = j + 1;
							path1 = path0.substring(j);
							if (path1.length() > 34)
								path1 = path1.substring(0, 32) + "\u2026";
							item1 = popupMenu.findItem(R.id.general_apppopup_folder1);
							item1.setTitle(getString(R.string.general_apppopup_folder_label, path1));
							// The grandparent entry needs a second separator; otherwise only the
							// parent entry stays visible.
							if (j > 0) {
								// Same step one level higher: j - 1 cuts the separator before the
								// parent name, so "a/b" becomes "a" and the grandparent label is
								// "a".
								path0 = path0.substring(0, j - 1);
								j = path0.lastIndexOf(File.separator);
								if (j == -1)
									j = 0;
								else
									j = j + 1;
								path1 = path0.substring(j);
								if (path1.length() > 34)
									path1 = path1.substring(0, 32) + "\u2026";
								item1 = popupMenu.findItem(R.id.general_apppopup_folder2);
								item1.setTitle(getString(R.string.general_apppopup_folder_label, path1));
							} else {
								item1 = popupMenu.findItem(R.id.general_apppopup_folder2);
								item1.setVisible(false);
								item1.setEnabled(false);
							}
						} else {
							item1 = popupMenu.findItem(R.id.general_apppopup_folder1);
							item1.setVisible(false);
							item1.setEnabled(false);
							item1 = popupMenu.findItem(R.id.general_apppopup_folder2);
							item1.setVisible(false);
							item1.setEnabled(false);
						}
					} else {
						MenuItem item1 = popupMenu.findItem(R.id.general_apppopup_folder);
						item1.setVisible(false);
						item1.setEnabled(false);
						item1 = popupMenu.findItem(R.id.general_apppopup_folder1);
						item1.setVisible(false);
						item1.setEnabled(false);
						item1 = popupMenu.findItem(R.id.general_apppopup_folder2);
						item1.setVisible(false);
						item1.setEnabled(false);
					}

					// Dismiss tracking only exists from API level 14, where PopupMenu supports a
					// dismiss listener; below that the popup is shown untracked.
					if (Build.VERSION.SDK_INT >= 14) {
						// Dismiss previously shown popup menu, if any.
						if (popupMenuShown != null) {
							try {
								popupMenuShown.dismiss();
							} catch (Exception | Error e3) {} // Ignore errors from dismissing popup menu.
							popupMenuShown = null;
						}

						popup.setOnDismissListener(
								new PopupMenu.OnDismissListener() {
									@Override
									public void onDismiss(PopupMenu menu) {
										// Clearing the reference on dismiss stops a later call
										// from dismissing a popup that is already closed.
										popupMenuShown = null;
									}
								});
						// At most one app popup is kept open at a time, because any earlier one is
						// dismissed before this is recorded.
						popupMenuShown = popup; // Remember the shown popup menu so it can be dismissed when called again.
					}
					popup.show();
				} catch (Exception | Error e2) {} // Just do no action if popup could not be shown.
			} else
	    		Snack.makeText(this, R.string.general_no_function_assigned_toast).show();
    		return true;
		case R.id.general_general_settings:
    		// Make sure search state is clear.
    		getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", "").putInt("LectureNotesPrefs:searchSelectionStart", 0).putInt("LectureNotesPrefs:searchSelectionEd", 0).commit();

			Intent i = new Intent(this, useDarkTheme ? LectureNotesPrefsDark.class: LectureNotesPrefs.class);
			try {
				this.startActivity(i);
			} catch (Exception | Error e) {
				Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
			}
    		return true;
    	case R.id.general_help:
			// Display help.
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("HelpActivity:location", "notebooks_board").commit();
			i = new Intent(this, HelpActivity.class);
			try {
				this.startActivity(i);
			} catch (Exception | Error e) {
				Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
			}
			return true;
		case R.id.general_about:
			i = new Intent(this, AboutActivity.class);
			try {
				this.startActivity(i);
			} catch (Exception | Error e) {
				Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
			}
			return true;
    	}
    	return false;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
		// Create menu from resources.
		try {
	    	MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.general_menu, menu);
		} catch (android.view.InflateException e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception | Error e1) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return false;
		} catch (Exception e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception | Error e1) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return false;
		} catch (Error e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception | Error e1) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return false;
		}

		// Actionbar view.
		try {
			ActionBar bar = this.getActionBar();
			// Each API range gets its own action bar layout: 19 and up, 14 to 18, and older.
			if (Build.VERSION.SDK_INT >= 19)
		 		bar.setCustomView(R.layout.changequicknotebookmenu_layout);
			else if (Build.VERSION.SDK_INT >= 14)
				bar.setCustomView(R.layout.changequicknotebookmenu_icsjblayout);
			else
				bar.setCustomView(R.layout.changequicknotebookmenu_hclayout);
			bar.setDisplayShowCustomEnabled(true);
		} catch (android.view.InflateException e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error e1) {
			}
			this.finish();
			return false;
		} catch (Exception e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error e1) {
			}
			this.finish();
			return false;
		} catch (Error e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error e1) {
			}
			this.finish();
			return false;
		}
		// The custom action bar view must be in place before setUpMenu runs.
		this.setUpMenu();
		return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
    	if (nameView == null)
    		return false;
    	
    	// Back is consumed on key down and acted on only on key up, so one press triggers the
    	// action exactly once.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    		return true; // Consume event by only listening for keyUp.
    	return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent evt) {
    	if (nameView == null)
    		return false;
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Confirm changes discarding if there are some.
			if (this.changes)
				this.discardChangesDialog();
			else {
				setResult(RESULT_CANCELED);
				finish();
			}
			return true;
	    }
		return false;
    }

    /**
     * Works on a copy of the activity's text layer settings. The copy is written back only when OK
     * is pressed, so Cancel or Back leaves the activity's values untouched.
     */
    private class TextLayerDialog
    {
        private Notebook.FontFamily fontFamily = Notebook.FontFamily.SansSerif;
        private Notebook.FontStyle fontStyle = Notebook.FontStyle.Normal;
        private float fontSize = 100.0F;                  // percentage of calculated size
        private int fontColor = 0;
        private float leftMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
        private float topMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
        private float rightMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
        private float bottomMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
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
         * Builds and shows the dialog right away. If the view cannot be built, it shows an error
         * snack instead and does not set communicationShown.
         */
        public TextLayerDialog()
        {
            super();

            this.fontFamily = ChangeQuickNotebookActivity.this.textLayerFontFamily;
            this.fontStyle = ChangeQuickNotebookActivity.this.textLayerFontStyle;
            this.fontSize = ChangeQuickNotebookActivity.this.textLayerFontSize;
            this.fontColor = ChangeQuickNotebookActivity.this.textLayerFontColor;
            this.leftMarginFraction = ChangeQuickNotebookActivity.this.textLayerLeftMargin;
            this.rightMarginFraction = ChangeQuickNotebookActivity.this.textLayerRightMargin;
            // Stored values whose sum exceeds the range cannot be shown by two bars that keep the
            // sum at or below the range, so both margins are reset to the minimum.
            if (this.leftMarginFraction + this.rightMarginFraction > TEXT_LAYER_MARGIN_RANGE)
            {  // invalid settings
                this.leftMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
                this.rightMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
            }
            this.topMarginFraction = ChangeQuickNotebookActivity.this.textLayerTopMargin;
            this.bottomMarginFraction = ChangeQuickNotebookActivity.this.textLayerBottomMargin;
            // Same rule for the vertical pair.
            if (this.topMarginFraction + this.bottomMarginFraction > TEXT_LAYER_MARGIN_RANGE)
            {  // invalid settings
                this.topMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
                this.bottomMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
            }

            Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
            builder.setCancelable(true)
                   .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener()
                          {
                              public void onClick(DialogInterface dialog, int which)
                              {
                                  // All three ways of closing the dialog clear communicationShown,
                                  // so the field only refers to a dialog that is still open.
                                  communicationShown = null;

                                  ChangeQuickNotebookActivity.this.textLayerFontFamily = TextLayerDialog.this.fontFamily;
                                  ChangeQuickNotebookActivity.this.textLayerFontStyle = TextLayerDialog.this.fontStyle;
                                  ChangeQuickNotebookActivity.this.textLayerFontSize = TextLayerDialog.this.fontSize;
                                  ChangeQuickNotebookActivity.this.textLayerFontColor = TextLayerDialog.this.fontColor;
                                  ChangeQuickNotebookActivity.this.textLayerLeftMargin = TextLayerDialog.this.leftMarginFraction;
                                  ChangeQuickNotebookActivity.this.textLayerTopMargin = TextLayerDialog.this.topMarginFraction;
                                  ChangeQuickNotebookActivity.this.textLayerRightMargin = TextLayerDialog.this.rightMarginFraction;
                                  ChangeQuickNotebookActivity.this.textLayerBottomMargin = TextLayerDialog.this.bottomMarginFraction;
                                  // Sets changes if any setting differs from its old
                                  // value. The font size tolerance of 0.9 is below
                                  // its step of 1%, and the margin tolerance of 0.0045 is below
                                  // one margin step, so only a real change of at least one step
                                  // counts, not float noise.
                                  changes |=
                                                      ((ChangeQuickNotebookActivity.this.textLayerFontFamily != ChangeQuickNotebookActivity.this.oldTextLayerFontFamily) ||
                                                      (ChangeQuickNotebookActivity.this.textLayerFontStyle != ChangeQuickNotebookActivity.this.oldTextLayerFontStyle) ||
                                                      (Math.abs(ChangeQuickNotebookActivity.this.textLayerFontSize - ChangeQuickNotebookActivity.this.oldTextLayerFontSize) > 0.9F) ||
                                                      (ChangeQuickNotebookActivity.this.textLayerFontColor != ChangeQuickNotebookActivity.this.oldTextLayerFontColor) ||
                                                      (Math.abs(ChangeQuickNotebookActivity.this.textLayerLeftMargin - ChangeQuickNotebookActivity.this.oldTextLayerLeftMargin) > TEXT_LAYER_MARGIN_RESOLUTION*0.9F) ||
                                                      (Math.abs(ChangeQuickNotebookActivity.this.textLayerTopMargin - ChangeQuickNotebookActivity.this.oldTextLayerTopMargin) > TEXT_LAYER_MARGIN_RESOLUTION*0.9F) ||
                                                      (Math.abs(ChangeQuickNotebookActivity.this.textLayerRightMargin - ChangeQuickNotebookActivity.this.oldTextLayerRightMargin) > TEXT_LAYER_MARGIN_RESOLUTION*0.9F) ||
                                                      (Math.abs(ChangeQuickNotebookActivity.this.textLayerBottomMargin - ChangeQuickNotebookActivity.this.oldTextLayerBottomMargin) > TEXT_LAYER_MARGIN_RESOLUTION*0.9F));
                              }
                          })
                   .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
                          {
                              public void onClick(DialogInterface dialog, int which)
                              {
                                  communicationShown = null;
                              }
                          })
                   .setOnCancelListener(new DialogInterface.OnCancelListener()
                          {
                              public void onCancel(DialogInterface dialog)
                              {
                                  communicationShown = null;
                              }
                          });
            Communication dialog = builder.create();
            dialog.setTitle(R.string.general_text_layer_setup);

            try
            {
                View view = null;
                LayoutInflater inflater =
                    (LayoutInflater)ChangeQuickNotebookActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A dialogSize of 1 or 2 chooses a smaller layout; any other value uses the full
                // layout.
                switch (dialogSize)
                {
                    case 1:
                        view = inflater.inflate(R.layout.textlayerprime_small1layout, null);
                        break;

                    case 2:
                        view = inflater.inflate(R.layout.textlayerprime_small2layout, null);
                        break;

                    default:
                        view = inflater.inflate(R.layout.textlayerprime_layout, null);
                        break;
                }
                dialog.setView(view);

                CompoundButton.OnCheckedChangeListener checkedChangeListener =
                        new CompoundButton.OnCheckedChangeListener()
                            {
                                @Override
                                public void onCheckedChanged(CompoundButton button, boolean checked)
                                {
                                    // Events from disabled buttons change nothing.
                                    if (!button.isEnabled())
                                        return;

                                    switch (button.getId())
                                    {
                                        case R.id.textlayerprime_monospace:
                                            // Within a radio group the newly checked button also
                                            // reports checked=true, so the unchecked event can be
                                            // ignored.
                                            if (checked)
                                            {
                                                TextLayerDialog.this.fontFamily = Notebook.FontFamily.Monospace;
                                                TextLayerDialog.this.textPreview.setFontFamily(TextLayerDialog.this.fontFamily);
                                            }
                                            break;

                                        case R.id.textlayerprime_serif:
                                            if (checked)
                                            {
                                                TextLayerDialog.this.fontFamily = Notebook.FontFamily.Serif;
                                                TextLayerDialog.this.textPreview.setFontFamily(TextLayerDialog.this.fontFamily);
                                            }
                                            break;

                                        case R.id.textlayerprime_sans_serif:
                                            if (checked)
                                            {
                                                TextLayerDialog.this.fontFamily = Notebook.FontFamily.SansSerif;
                                                TextLayerDialog.this.textPreview.setFontFamily(TextLayerDialog.this.fontFamily);
                                            }
                                            break;

                                        case R.id.textlayerprime_normal:
                                            if (checked)
                                            {
                                                TextLayerDialog.this.fontStyle = Notebook.FontStyle.Normal;
                                                TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
                                            }
                                            break;

                                        case R.id.textlayerprime_bold:
                                            if (checked)
                                            {
                                                TextLayerDialog.this.fontStyle = Notebook.FontStyle.Bold;
                                                TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
                                            }
                                            break;

                                        case R.id.textlayerprime_italic:
                                            if (checked)
                                            {
                                                TextLayerDialog.this.fontStyle = Notebook.FontStyle.Italic;
                                                TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
                                            }
                                            break;

                                        case R.id.textlayerprime_bold_italic:
                                            if (checked)
                                            {
                                                TextLayerDialog.this.fontStyle = Notebook.FontStyle.BoldItalic;
                                                TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
                                            }
                                            break;
                                    }
                                }
                            };

                ColorPickerView.OnInstantlyColorChangedListener instantlyColorChangedListener =
                        new ColorPickerView.OnInstantlyColorChangedListener()
                            {
                                @Override
                                public void colorChanged(int color)
                                {
                                    // Only the RGB part is replaced, so the opacity set with the
                                    // alpha bar is kept.
                                    TextLayerDialog.this.fontColor = ColorTools.setRGB(TextLayerDialog.this.fontColor, color);
                                    if (ChangeQuickNotebookActivity.this.selectColorsRGB)
                                    {
                                        TextLayerDialog.this.colorText.setText(getString(R.string.general_default_color_value,
                                                                                         ColorTools.getRGBString(TextLayerDialog.this.fontColor)));
                                    }
                                    TextLayerDialog.this.textPreview.setFontColor(TextLayerDialog.this.fontColor);
                                }
                            };

                SeekBar.OnSeekBarChangeListener alphaBarChangeListener =
                        new SeekBar.OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                {
                                    // The bar runs from 0 to 255 and sets the alpha byte directly.
                                    // The text shows this as a percentage; for example, 255 shows
                                    // as 100 and 128 shows as about 50.2.
                                    TextLayerDialog.this.fontColor = ColorTools.setAlpha(TextLayerDialog.this.fontColor, progress);
                                    if (ChangeQuickNotebookActivity.this.selectColorsRGB)
                                    {
                                        TextLayerDialog.this.alphaText.setText(getString(R.string.general_default_opacity_value,
                                                                                         ColorTools.getAlpha(TextLayerDialog.this.fontColor)*100.0F/255.0F));
                                    }
                                    TextLayerDialog.this.textPreview.setFontColor(TextLayerDialog.this.fontColor);
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar)
                                {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar)
                                {
                                }
                            };

                SeekBar.OnSeekBarChangeListener sizeChangeListener =
                        new SeekBar.OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                {
                                    // Progress 0..275 gives 25..300%; for example, progress 75
                                    // gives 100%.
                                    TextLayerDialog.this.fontSize = progress + ChangeQuickNotebookActivity.TEXT_LAYER_FONT_SIZE_MIN_VALUE;
                                    TextLayerDialog.this.sizeValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.0f%%",
                                                                                 TextLayerDialog.this.fontSize));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar)
                                {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar)
                                {
                                }
                            };

                SeekBar.OnSeekBarChangeListener leftBarChangeListener =
                        new SeekBar.OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                {
                                    // When this bar pushes the pair past the range, the opposite
                                    // margin shrinks to fit. For example, with left 0.6 and right
                                    // 0.5 the right margin becomes 0.395, and its bar is set to
                                    // the truncated step 79. Moving that bar calls its own
                                    // listener with the new progress. That listener finds the sum
                                    // within the range and stops, so the two bars do not keep
                                    // updating each other.
                                    TextLayerDialog.this.leftMarginFraction =
                                            progress*ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION;
                                    if (TextLayerDialog.this.leftMarginFraction + TextLayerDialog.this.rightMarginFraction >
                                        ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE)
                                    {
                                        TextLayerDialog.this.rightMarginFraction =
                                            ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE - TextLayerDialog.this.leftMarginFraction;
                                        TextLayerDialog.this.rightMargin.setProgress((int)(TextLayerDialog.this.rightMarginFraction/
                                                                  ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                                    }
                                    TextLayerDialog.this.leftMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                                                         TextLayerDialog.this.leftMarginFraction*100.0F));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar)
                                {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar)
                                {
                                }
                            };

                SeekBar.OnSeekBarChangeListener rightBarChangeListener =
                        new SeekBar.OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                {
                                    // Mirror of the left bar: a right margin that is too large
                                    // shrinks the left margin.
                                    TextLayerDialog.this.rightMarginFraction =
                                            progress*ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION;
                                    if (TextLayerDialog.this.leftMarginFraction + TextLayerDialog.this.rightMarginFraction >
                                        ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE)
                                    {
                                        TextLayerDialog.this.leftMarginFraction =
                                            ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE - TextLayerDialog.this.rightMarginFraction;
                                        TextLayerDialog.this.leftMargin.setProgress((int)(TextLayerDialog.this.leftMarginFraction/
                                                                  ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                                   }
                                    TextLayerDialog.this.rightMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                                                         TextLayerDialog.this.rightMarginFraction*100.0F));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar)
                                {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar)
                                {
                                }
                            };

                SeekBar.OnSeekBarChangeListener topBarChangeListener =
                        new SeekBar.OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                {
                                    // Same clamping for the vertical pair, with top taking
                                    // priority over bottom.
                                    TextLayerDialog.this.topMarginFraction =
                                            progress*ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION;
                                    if (TextLayerDialog.this.topMarginFraction + TextLayerDialog.this.bottomMarginFraction >
                                        ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE)
                                    {
                                        TextLayerDialog.this.bottomMarginFraction =
                                            ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE - TextLayerDialog.this.topMarginFraction;
                                        TextLayerDialog.this.bottomMargin.setProgress((int)(TextLayerDialog.this.bottomMarginFraction/
                                                                  ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                                    }
                                    TextLayerDialog.this.topMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                                                   TextLayerDialog.this.topMarginFraction*100.0F));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar)
                                {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar)
                                {
                                }
                            };

                SeekBar.OnSeekBarChangeListener bottomBarChangeListener =
                        new SeekBar.OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                {
                                    // Mirror of the top bar: a bottom margin that is too large
                                    // shrinks the top margin.
                                    TextLayerDialog.this.bottomMarginFraction =
                                            progress*ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION;
                                    if (TextLayerDialog.this.topMarginFraction + TextLayerDialog.this.bottomMarginFraction >
                                        ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE)
                                    {
                                        TextLayerDialog.this.topMarginFraction =
                                            ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE - TextLayerDialog.this.bottomMarginFraction;
                                        TextLayerDialog.this.topMargin.setProgress((int)(TextLayerDialog.this.topMarginFraction/
                                                                  ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                                    }
                                    TextLayerDialog.this.bottomMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                                                            TextLayerDialog.this.bottomMarginFraction*100.0F));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar)
                                {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar)
                                {
                                }
                            };

                this.sansSerif = (RadioButton)view.findViewById(R.id.textlayerprime_sans_serif);
                this.sansSerif.setOnCheckedChangeListener(checkedChangeListener);
                this.serif = (RadioButton)view.findViewById(R.id.textlayerprime_serif);
                this.serif.setOnCheckedChangeListener(checkedChangeListener);
                this.monospace = (RadioButton)view.findViewById(R.id.textlayerprime_monospace);
                this.monospace.setOnCheckedChangeListener(checkedChangeListener);
                this.normal = (RadioButton)view.findViewById(R.id.textlayerprime_normal);
                this.normal.setOnCheckedChangeListener(checkedChangeListener);
                this.italic = (RadioButton)view.findViewById(R.id.textlayerprime_italic);
                this.italic.setOnCheckedChangeListener(checkedChangeListener);
                this.bold = (RadioButton)view.findViewById(R.id.textlayerprime_bold);
                this.bold.setOnCheckedChangeListener(checkedChangeListener);
                this.boldItalic = (RadioButton)view.findViewById(R.id.textlayerprime_bold_italic);
                this.boldItalic.setOnCheckedChangeListener(checkedChangeListener);

                this.colorText = (TextView)view.findViewById(R.id.textlayerprime_color_text);
                if (ChangeQuickNotebookActivity.this.selectColorsRGB)
                {
                    this.colorText.setText(getString(R.string.general_default_color_value,
                                                            ColorTools.getRGBString(this.fontColor)));
                    this.colorText.setEllipsize(android.text.TextUtils.TruncateAt.START);
                }

                this.colorPicker = (ColorPickerView)view.findViewById(R.id.textlayerprime_color_picker);
                this.colorPicker.setComponentPickers((ColorComponentPickerView)view.findViewById(R.id.textlayerprime_color_picker_red), (ColorComponentPickerView)view.findViewById(R.id.textlayerprime_color_picker_green), (ColorComponentPickerView)view.findViewById(R.id.textlayerprime_color_picker_blue));
                // The picker starts from the full color, but it reports changes only through the
                // RGB-only listener below.
                this.colorPicker.setColor(fontColor);
                this.colorPicker.setOnInstantlyColorChangedListener(instantlyColorChangedListener);

                LinearLayout rgbcolorLayout =
                                 (LinearLayout)view.findViewById(R.id.textlayerprime_color_picker_rgb);
                // In RGB mode the picker is hidden and the RGB layout is shown; otherwise the
                // reverse.
                if (ChangeQuickNotebookActivity.this.selectColorsRGB)
                {
                    this.colorPicker.setVisibility(View.GONE);
                    rgbcolorLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.colorPicker.setVisibility(View.VISIBLE);
                    rgbcolorLayout.setVisibility(View.GONE);
                }

                // textPreview must be assigned before any radio button is checked below, because
                // checking a button calls the listener, which uses the preview.
                this.textPreview = (TextPreview)view.findViewById(R.id.textlayerprime_preview);
                this.textPreview.setFontFamily(this.fontFamily);
                this.textPreview.setFontStyle(this.fontStyle);
                this.textPreview.setFontColor(this.fontColor);

                this.alphaText = (TextView)view.findViewById(R.id.textlayerprime_alpha_text);
                if (ChangeQuickNotebookActivity.this.selectColorsRGB)
                {
                    this.alphaText.setText(getString(R.string.general_default_opacity_value,
                                                           ColorTools.getAlpha(this.fontColor)*100.0F/255.0F));
                    this.alphaText.setEllipsize(android.text.TextUtils.TruncateAt.START);
                }
                this.alpha = (SeekBar)view.findViewById(R.id.textlayerprime_alpha);
                // The alpha progress is set before the listener is attached, so this initial
                // setting does not call the listener.
                this.alpha.setMax(255);
                this.alpha.setProgress(ColorTools.getAlpha(fontColor));
                this.alpha.setOnSeekBarChangeListener(alphaBarChangeListener);

                this.sizeValue = (TextView)view.findViewById(R.id.textlayerprime_size_value);
                this.sizeValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.0f%%",
                                                     this.fontSize));
                this.size = (SeekBar)view.findViewById(R.id.textlayerprime_size);
                this.size.setMax(275);
                // The fraction is truncated. A size below 25% would give a negative progress,
                // which the bar treats as 0.
                this.size.setProgress((int)(this.fontSize - ChangeQuickNotebookActivity.TEXT_LAYER_FONT_SIZE_MIN_VALUE));
                this.size.setOnSeekBarChangeListener(sizeChangeListener);

                this.leftMarginValue = (TextView)view.findViewById(R.id.textlayerprime_left_value);
                this.leftMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                           this.leftMarginFraction*100.0F));
                this.rightMarginValue = (TextView)view.findViewById(R.id.textlayerprime_right_value);
                this.rightMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                            this.rightMarginFraction*100.0F));
                this.topMarginValue = (TextView)view.findViewById(R.id.textlayerprime_top_value);
                this.topMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                          this.topMarginFraction*100.0F));
                this.bottomMarginValue = (TextView)view.findViewById(R.id.textlayerprime_bottom_value);
                this.bottomMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                             this.bottomMarginFraction*100.0F));

                // Each progress is set before its listener is attached, so loading the initial
                // values does not run the clamping. The left listener uses rightMargin, which is
                // only looked up further down. This is fine because no listener runs until all
                // bars exist.
                this.leftMargin = (SeekBar)view.findViewById(R.id.textlayerprime_left);
                // 199 steps of 0.005 give a maximum margin of 0.995.
                this.leftMargin.setMax(199);
                this.leftMargin.setProgress((int)(this.leftMarginFraction/
                                                  ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                this.leftMargin.setOnSeekBarChangeListener(leftBarChangeListener);
                this.rightMargin = (SeekBar)view.findViewById(R.id.textlayerprime_right);
                this.rightMargin.setMax(199);
                this.rightMargin.setProgress((int)(this.rightMarginFraction/
                                                   ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                this.rightMargin.setOnSeekBarChangeListener(rightBarChangeListener);
                this.topMargin = (SeekBar)view.findViewById(R.id.textlayerprime_top);
                this.topMargin.setMax(199);
                this.topMargin.setProgress((int)(this.topMarginFraction/
                                                 ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                this.topMargin.setOnSeekBarChangeListener(topBarChangeListener);
                this.bottomMargin = (SeekBar)view.findViewById(R.id.textlayerprime_bottom);
                this.bottomMargin.setMax(199);
                this.bottomMargin.setProgress((int)(this.bottomMarginFraction/
                                                    ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                this.bottomMargin.setOnSeekBarChangeListener(bottomBarChangeListener);

                // Checking the stored choice after the listeners are attached also applies it to
                // the preview through the listener.
                switch (this.fontFamily)
                {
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
                switch (this.fontStyle)
                {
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

                // Set before show(), so the field refers to the dialog while it is open. The
                // button and cancel handlers clear it again.
                ChangeQuickNotebookActivity.this.communicationShown = dialog;
                dialog.show();
            }
            catch (InflateException exc)
            {
                try
                {
                    Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception e1)
                {
                }
                catch (Error err)
                {
                }
            }
            catch (Exception exc)
            {
                try
                {
                    Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception e1)
                {
                }
                catch (Error err)
                {
                }
            }
            catch (Error err)
            {
                try
                {
                    Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception e1)
                {
                }
                catch (Error err1)
                {
                }
            }
        }
    }
    /**
     * Margins are stored as fractions in steps of this size, so a margin bar's progress p maps to
     * p*0.005; for example, progress 199 gives 0.995.
     */
    private final static float TEXT_LAYER_MARGIN_RESOLUTION = 0.005F;  // only values n*0.005 allowed, 0<=n<=199 (0-99.5%)
    /**
     * Upper bound for the sum of two opposite margins, so at least 0.5% of the page is always left
     * for text.
     */
    private final static float TEXT_LAYER_MARGIN_RANGE = 0.995F;
    /**
     * Default margin is one step (progress 1), not zero.
     */
    private final static float TEXT_LAYER_MARGIN_MINIMUM = TEXT_LAYER_MARGIN_RESOLUTION;

    /**
     * The size bar's progress 0 maps to this percentage, and its max of 275 gives 300%.
     */
    private static final float TEXT_LAYER_FONT_SIZE_MIN_VALUE = 25.0F;
												// dialog shown

	/*
	 *  PRIVATE CLASS PaperPatternHelpDialog - paper pattern help dialog
	 */

	private class PaperPatternHelpDialog {
		private final float distance[] = {
				5.0f, 10.0f, 6.35f, 7.1f, 8.7f	};													// white space distance [mm]
		private final float paperScale[] = {
				0.0f, 0.0f, 0.0f, 0.0f, 0.0f	};													// paper scaling optimal
		private final int paperWidth, paperHeight;													// paper width/height [px]
		private final float scalingX, scalingY;														// scaling width/height [pt]

		public PaperPatternHelpDialog() {
			// variables
			int paperFormatsPDF[];

			// initialize
			if ((width >= 100 && width <= Notebook.widthMax) && (height >= 100 && height <= Notebook.heightMax)) {
				paperWidth = width;
				paperHeight = height;
			} else {
				paperWidth = 1280;
				paperHeight = 1811;
			}

			// get formats
			switch (LectureNotesPrefs.getExportPDFPaperFormat(ChangeQuickNotebookActivity.this)) {
				case A4:			paperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFA4; break;
				case USLetter:		paperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFUSLetter; break;
				case A3:			paperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFA3; break;
				case USLedger:		paperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFUSLedger; break;
				default:			paperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFAutomatic; break;
			}

			// calculate corresponding paper
			final float horizontal = LectureNotesPrefs.getExportPDFLeftMargin(ChangeQuickNotebookActivity.this) + LectureNotesPrefs
					.getExportPDFRightMargin(ChangeQuickNotebookActivity.this);
			final float vertical = LectureNotesPrefs.getExportPDFTopMargin(ChangeQuickNotebookActivity.this) + LectureNotesPrefs
					.getExportPDFBottomMargin(ChangeQuickNotebookActivity.this);
			// Squared difference between the notebook aspect ratio and the printable aspect ratio
			// (paper minus margins) of each candidate format. The format with the smallest error
			// is kept in j.
			final float error1 = (float) paperWidth / (float)paperHeight - (NotebookExportPDFActivity.paperWidthPDF[paperFormatsPDF[0]] - horizontal) /
					(NotebookExportPDFActivity.paperHeightPDF[paperFormatsPDF[0]] - vertical);
			int j = paperFormatsPDF[0];
			float error = error1 * error1;

			for (int i = 1; i < paperFormatsPDF.length; i++) {
				final float error2 = (float) paperWidth / (float)paperHeight - (NotebookExportPDFActivity.paperWidthPDF[paperFormatsPDF[i]] - horizontal) /
						(NotebookExportPDFActivity.paperHeightPDF[paperFormatsPDF[i]] - vertical);
				final float errorTemp = error2 * error2;
				// Strict less-than, so on a tie the earlier format in the list wins, and the first
				// entry is kept when nothing beats it.
				if (errorTemp < error) {
					error = errorTemp;
					j = paperFormatsPDF[i];
				}
			}

			// effective sizes
			scalingX = Math.min(NotebookExportPDFActivity.paperWidthPDF[j] - horizontal, (NotebookExportPDFActivity.paperHeightPDF[j] - vertical) *
					((float)paperWidth / (float)paperHeight));
			// Height follows from the width at the same aspect ratio.
			scalingY = scalingX / ((float)paperWidth / (float)paperHeight);

			// calculate paper scaling optimal
			for (int i = 0; i < distance.length; i++) {
				// Line spacing in paper pixels: the page height in mm (points / 72 * 25.4) divided
				// by the spacing gives the line count, and the pixel height is divided by that.
				// For example, scalingY = 720 pt is 254 mm; at 5 mm that is 50.8 lines, so 1811 px
				// gives about 35.6 px.
				final float distanceInch = paperHeight / (scalingY / 72.0f * 25.4f / distance[i]);
				// Converts the pixel spacing into the pattern size scale by taking off width/150
				// and dividing by width/25. With 1280 px wide: (35.6 - 8.53) / 51.2 is about 0.53.
				paperScale[i] = (distanceInch - paperWidth / 150.0f) / (((float)paperWidth) / 25.0f);
			}

			// prepare items
			final int paperPatternHelpIDs[] = {
					R.string.paperpatternhelp_message_5mm, R.string.paperpatternhelp_message_10mm,
					R.string.paperpatternhelp_message_narrow_ruled, R.string.paperpatternhelp_message_medium_ruled,
					R.string.paperpatternhelp_message_wide_ruled
			};
			// Base padding scales with screen density and dialog size. List items indent wrapped
			// lines by four times this value, and their sides by twice.
			final int padding = (int) (screenDensityScale * 2.0f * LectureNotes.dialogSizeFraction[dialogSize]);
			final TextView paperTextHelpItem[] = new TextView[paperPatternHelpIDs.length];
			for (int i = 0; i < paperTextHelpItem.length; i++) {
				paperTextHelpItem[i] = new TextView(ChangeQuickNotebookActivity.this);
				SpannableString s = new SpannableString(getString(paperPatternHelpIDs[i]));
				s.setSpan(new LeadingMarginSpan.Standard(0, padding * 4), 0, s.length(), 0);
				paperTextHelpItem[i].setText(s);
				paperTextHelpItem[i].setTextSize(LectureNotes.textSize[dialogSize]);
				paperTextHelpItem[i].setPadding(padding * 2, padding, padding * 2, padding);
			}
			final TextView paperTextHelp1 = new TextView(ChangeQuickNotebookActivity.this);
			paperTextHelp1.setText(EditableTools.formatParagraphs(getString(R.string.paperpatternhelp_message1, getString(NotebookExportPDFActivity.paperNamePDF[j]))));
			paperTextHelp1.setTextSize(LectureNotes.textSize[dialogSize]);
			paperTextHelp1.setTag("TAG_TEXTVIEW_LONG_TEXT");
			final TextView paperTextHelp2 = new TextView(ChangeQuickNotebookActivity.this);
			paperTextHelp2.setText(EditableTools.formatParagraphs(getString(R.string.paperpatternhelp_message2)));
			paperTextHelp2.setTextSize(LectureNotes.textSize[dialogSize]);
			paperTextHelp2.setTag("TAG_TEXTVIEW_LONG_TEXT");

			// create objects
			final ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			final ListView paperPatternListView = new ExpandedListView(ChangeQuickNotebookActivity.this);
			paperPatternListView.setLayoutParams(layout);
			paperPatternListView.setPadding(0, padding, 0, padding);
			paperPatternListView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            final ViewAdapter adapter = new ViewAdapter(ChangeQuickNotebookActivity.this, paperTextHelpItem);
			paperPatternListView.setAdapter(adapter);
			final LinearLayout vertical1 = new LinearLayout(ChangeQuickNotebookActivity.this);
			vertical1.setLayoutParams(layout);
			vertical1.setOrientation(LinearLayout.VERTICAL);
			vertical1.addView(paperTextHelp1);
			vertical1.addView(paperPatternListView);
			vertical1.addView(paperTextHelp2);
			final ScrollView vertical2 = new ScrollView(ChangeQuickNotebookActivity.this);
			vertical2.setLayoutParams(layout);
			vertical2.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
			vertical2.addView(vertical1);

			// show dialog
			final Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
			builder.setCancelable(true)
					.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							communicationShown = null;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							communicationShown = null;
						}
					});
			final Communication helpDialog = builder.create();
			helpDialog.setTitle(R.string.paperpatternhelp_title);
			helpDialog.setView(vertical2);
			// The item listener is attached after the dialog is created, because it dismisses that
			// dialog.
			paperPatternListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					helpDialog.dismiss();
					// Cleared on every way the dialog can close (cancel button, cancel, item
					// choice), so the activity does not hold a closed dialog as shown.
					communicationShown = null;
					// Clamps the position so it always indexes paperScale and the help texts.
					position = Math.min(Math.max(position, 0), paperPatternHelpIDs.length - 1);
					// Only the first entry (5 mm) selects the checkered pattern. All other entries
					// select ruled.
					if (position == 0) {
						// Maps the scale onto seek bar progress as scale / 1.5 * 100, rounded. A
						// scale of 0.53 gives 35, and 1.5 would give 100.
						paperPatternSize.setProgress((int)(paperScale[0] / 1.5f * 100.0f + 0.5f));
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
						// The radio buttons are spread over three groups, so the other groups are
						// cleared by hand to keep only one option checked.
						paperGroupPlainRuled.clearCheck();
						paperGroupCustom.clearCheck();
						// Passes 1 when the chosen pattern differs from the pattern at start, else
						// 0.
						changes |= pattern != oldPattern;
					} else {
						paperPatternSize.setProgress((int)(paperScale[position] / 1.5f * 100.0f + 0.5f));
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
			// Recorded before show so the activity can refer to the open dialog.
			communicationShown = helpDialog;
			helpDialog.show();
		}
	}

    /*
    * The dialog for paper size help
    * */
    private class PaperSizeHelpDialog
    {
        /**
         * The native width and heights are final because they come from the display once. The
         * paper size fields may be halved during construction and are then read by the item click
         * handler.
         */
        private final int widthNative;		private final int heightNative;
        private final int heightNativePrime;
        private int widthA4Portrait;        private int heightA4Portrait;
        private int widthA4Landscape;       private int heightA4Landscape;
        private int widthUSLetterPortrait;  private int heightUSLetterPortrait;
        private int widthUSLetterLandscape; private int heightUSLetterLandscape;
        private int widthA3Portrait;        private int heightA3Portrait;
        private int widthA3Landscape;       private int heightA3Landscape;
        private int widthUSLedgerPortrait;  private int heightUSLedgerPortrait;
        private int widthUSLedgerLandscape; private int heightUSLedgerLandscape;

        /**
         * Building this object computes all sizes, builds the views and shows the dialog right
         * away. Creating one is enough to display it.
         */
        public PaperSizeHelpDialog()
        {

            int deviceOrientation = getResources().getConfiguration().orientation;
            //SCREEN METRICS
            // get real screen metrics
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                widthNative = metrics.widthPixels;
                heightNativePrime = metrics.heightPixels;
            } else {
                View decorView = getWindow().getDecorView();
                widthNative = decorView.getWidth();
                heightNativePrime = decorView.getHeight();
            }
            // heightNative is the usable height below the action bar. heightNativePrime keeps the
            // full height and is offered as a separate choice.
            heightNative = heightNativePrime - getActionBar().getHeight();

            //Determine the sizes of each of the paper sizes.
            //Constrain the sizes so that their width is not greater than
            //Notebook.widthMax and their height is not greater than Notebook.heightMax.
            final float exportPDFMarginH = LectureNotesPrefs.getExportPDFLeftMargin(ChangeQuickNotebookActivity.this) + LectureNotesPrefs.getExportPDFRightMargin(ChangeQuickNotebookActivity.this);
            final float exportPDFMarginV = LectureNotesPrefs.getExportPDFTopMargin(ChangeQuickNotebookActivity.this) + LectureNotesPrefs.getExportPDFBottomMargin(ChangeQuickNotebookActivity.this);
            // The padding scales with screen density and with the dialog size fraction, so the
            // spacing grows with the chosen dialog size. dialogSize indexes both
            // dialogSizeFraction and textSize.
            int dialogPadding = (int)(2.0f *screenDensityScale*LectureNotes.dialogSizeFraction[dialogSize]);

            //halve the native width until it fits, keeping it even
            widthA4Portrait = widthNative;
            // Halving repeats until the width fits Notebook.widthMax, and an odd result is lowered
            // by one. For example, 1502 becomes 751 and then 750. Every paper size starts from
            // this same width.
            while (widthA4Portrait > Notebook.widthMax) {
                widthA4Portrait /= 2;
                if ((widthA4Portrait & 1) != 0) --widthA4Portrait; //if widthA4Portrait is odd we change it to even
            }
            //all paper sizes start with the same width
            widthA4Landscape = widthA4Portrait;
            widthUSLetterPortrait = widthA4Portrait;
            widthUSLetterLandscape = widthA4Portrait;
            widthA3Portrait = widthA4Portrait;
            widthA3Landscape = widthA4Portrait;
            widthUSLedgerPortrait = widthA4Portrait;
            widthUSLedgerLandscape = widthA4Portrait;
            //get the corresponding heights according to paper dimensions
            heightA4Portrait = (int)( ((float)widthA4Portrait)* (NotebookExportPDFActivity.paperHeightPDF[0]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[0]-exportPDFMarginH) +0.5f);
            // If the derived height still exceeds Notebook.heightMax, the width is halved again
            // (kept even) and the height is recomputed from it. Each paper size runs its own loop,
            // so the final widths can differ between sizes even though they all start equal.
            while(heightA4Portrait > Notebook.heightMax)
            {
                widthA4Portrait /= 2;
                if ((widthA4Portrait & 1) != 0) --widthA4Portrait; //if widthA4Portrait is odd we change it to even
                heightA4Portrait = (int)( ((float)widthA4Portrait)* (NotebookExportPDFActivity.paperHeightPDF[0]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[0]-exportPDFMarginH) +0.5f);
            }
            // Index 1 of the paperHeightPDF/paperWidthPDF tables is used for A4 landscape. The
            // indices 0 to 7 here must match the order of the templates in paperDimensions and the
            // cases in the click handler.
            heightA4Landscape = (int)( ((float)widthA4Landscape)* (NotebookExportPDFActivity.paperHeightPDF[1]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[1]-exportPDFMarginH) +0.5f);
            while(heightA4Landscape > Notebook.heightMax)
            {
                widthA4Landscape /= 2;
                if ((widthA4Landscape & 1) != 0) --widthA4Landscape; //if widthA4Landscape is odd we change it to even
                heightA4Landscape = (int)( ((float)widthA4Landscape)* (NotebookExportPDFActivity.paperHeightPDF[1]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[1]-exportPDFMarginH) +0.5f);
            }
            heightUSLetterPortrait = (int)( ((float)widthUSLetterPortrait)* (NotebookExportPDFActivity.paperHeightPDF[2]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[2]-exportPDFMarginH) +0.5f);
            while(heightUSLetterPortrait > Notebook.heightMax)
            {
                widthUSLetterPortrait /= 2;
                if ((widthUSLetterPortrait & 1) != 0) --widthUSLetterPortrait; //if widthUSLetterPortrait is odd we change it to even
                heightUSLetterPortrait = (int)( ((float)widthUSLetterPortrait)* (NotebookExportPDFActivity.paperHeightPDF[2]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[2]-exportPDFMarginH) +0.5f);
            }
            heightUSLetterLandscape = (int)( ((float)widthUSLetterLandscape)* (NotebookExportPDFActivity.paperHeightPDF[3]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[3]-exportPDFMarginH) +0.5f);
            while(heightUSLetterLandscape > Notebook.heightMax)
            {
                widthUSLetterLandscape /= 2;
                if ((widthUSLetterLandscape & 1) != 0) --widthUSLetterLandscape; //if widthUSLetterLandscape is odd we change it to even
                heightUSLetterLandscape = (int)( ((float)widthUSLetterLandscape)* (NotebookExportPDFActivity.paperHeightPDF[3]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[3]-exportPDFMarginH) +0.5f);
            }
            heightA3Portrait = (int)( ((float)widthA3Portrait)* (NotebookExportPDFActivity.paperHeightPDF[4]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[4]-exportPDFMarginH) +0.5f);
            while(heightA3Portrait > Notebook.heightMax)
            {
                widthA3Portrait /= 2;
                if ((widthA3Portrait & 1) != 0) --widthA3Portrait; //if widthA3Portrait is odd we change it to even
                heightA3Portrait = (int)( ((float)widthA3Portrait)* (NotebookExportPDFActivity.paperHeightPDF[4]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[4]-exportPDFMarginH) +0.5f);
            }
            heightA3Landscape = (int)( ((float)widthA3Landscape)* (NotebookExportPDFActivity.paperHeightPDF[5]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[5]-exportPDFMarginH) +0.5f);
            while(heightA3Landscape > Notebook.heightMax)
            {
                widthA3Landscape /= 2;
                if ((widthA3Landscape & 1) != 0) --widthA3Landscape; //if widthA3Landscape is odd we change it to even
                heightA3Landscape = (int)( ((float)widthA3Landscape)* (NotebookExportPDFActivity.paperHeightPDF[5]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[5]-exportPDFMarginH) +0.5f);
            }
            heightUSLedgerPortrait = (int)( ((float)widthUSLedgerPortrait)* (NotebookExportPDFActivity.paperHeightPDF[6]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[6]-exportPDFMarginH) +0.5f);
            while(heightUSLedgerPortrait > Notebook.heightMax)
            {
                widthUSLedgerPortrait /= 2;
                if ((widthUSLedgerPortrait & 1) != 0) --widthUSLedgerPortrait; //if widthUSLedgerPortrait is odd we change it to even
                heightUSLedgerPortrait = (int)( ((float)widthUSLedgerPortrait)* (NotebookExportPDFActivity.paperHeightPDF[6]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[6]-exportPDFMarginH) +0.5f);
            }
            heightUSLedgerLandscape = (int)( ((float)widthUSLedgerLandscape)* (NotebookExportPDFActivity.paperHeightPDF[7]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[7]-exportPDFMarginH) +0.5f);
            while(heightUSLedgerLandscape > Notebook.heightMax)
            {
                widthUSLedgerLandscape /= 2;
                if ((widthUSLedgerLandscape & 1) != 0) --widthUSLedgerLandscape; //if widthUSLedgerLandscape is odd we change it to even
                heightUSLedgerLandscape = (int)( ((float)widthUSLedgerLandscape)* (NotebookExportPDFActivity.paperHeightPDF[7]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[7]-exportPDFMarginH) +0.5f);
            }

            //message templates for the list entries
            int[] paperDimensions = new int[] {
                    R.string.papersizehelp_message_a4_portrait,
                    R.string.papersizehelp_message_a4_landscape,
                    R.string.papersizehelp_message_usletter_portrait,
                    R.string.papersizehelp_message_usletter_landscape,
                    R.string.papersizehelp_message_a3_portrait,
                    R.string.papersizehelp_message_a3_landscape,
                    R.string.papersizehelp_message_usledger_portrait,
                    R.string.papersizehelp_message_usledger_landscape,
                    R.string.papersizehelp_message_native,
                    R.string.papersizehelp_message_nativeprime };

            //check if native metrics are usable as paper dialog dimensions
            int ignoreNative = 0;
            // ignoreNative counts how many entries are dropped from the end of paperDimensions. 2
            // hides both native rows and 1 hides only the native prime row. This works only while
            // the two native templates stay last in the array, in that order.
            if(widthNative > Notebook.widthMax || heightNative > Notebook.heightMax)
                ignoreNative = 2;
            else
                // native prime height is only offered if it fits and differs
                // from native height, and not on Amazon "kf" devices
                if(heightNativePrime > Notebook.heightMax || heightNativePrime == heightNative
                        || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("amazon")
                        && Build.MODEL.toLowerCase(Locale.ENGLISH).startsWith("kf")))
                    ignoreNative = 1;

            //one indented text view per shown paper size
            TextView[] paperSizeViews = new TextView[paperDimensions.length-ignoreNative];
            // Only the first paperDimensions.length - ignoreNative templates get a view, so the
            // hidden native rows are simply cut off the tail of the list.
            for (int i = 0; i < paperSizeViews.length; ++i)
            {
                paperSizeViews[i] = new TextView(ChangeQuickNotebookActivity.this);
                // Every template is passed through the full set of replacements, so any template
                // may use any placeholder. A placeholder a template does not contain is simply
                // left alone.
                String[] paperSizes = { Integer.toString(widthA4Portrait),
                        Integer.toString(heightA4Portrait),
                        Integer.toString(widthA4Landscape),
                        Integer.toString(heightA4Landscape),
                        Integer.toString(widthUSLetterPortrait),
                        Integer.toString(heightUSLetterPortrait),
                        Integer.toString(widthUSLetterLandscape),
                        Integer.toString(heightUSLetterLandscape),
                        Integer.toString(widthA3Portrait),
                        Integer.toString(heightA3Portrait),
                        Integer.toString(widthA3Landscape),
                        Integer.toString(heightA3Landscape),
                        Integer.toString(widthUSLedgerPortrait),
                        Integer.toString(heightUSLedgerPortrait),
                        Integer.toString(widthUSLedgerLandscape),
                        Integer.toString(heightUSLedgerLandscape),
                        Integer.toString(widthNative),
                        Integer.toString(heightNative),
                        Integer.toString(heightNativePrime)
                };
                CharSequence paperSizesMessage = ChangeQuickNotebookActivity.this.getString(paperDimensions[i])
                        .replace("[WIDTHA4PORTRAIT]", paperSizes[0])
                        .replace("[HEIGHTA4PORTRAIT]", paperSizes[1])
                        .replace("[WIDTHA4LANDSCAPE]", paperSizes[2])
                        .replace("[HEIGHTA4LANDSCAPE]", paperSizes[3])
                        .replace("[WIDTHUSLETTERPORTRAIT]", paperSizes[4])
                        .replace("[HEIGHTUSLETTERPORTRAIT]", paperSizes[5])
                        .replace("[WIDTHUSLETTERLANDSCAPE]", paperSizes[6])
                        .replace("[HEIGHTUSLETTERLANDSCAPE]", paperSizes[7])
                        .replace("[WIDTHA3PORTRAIT]", paperSizes[8])
                        .replace("[HEIGHTA3PORTRAIT]", paperSizes[9])
                        .replace("[WIDTHA3LANDSCAPE]", paperSizes[10])
                        .replace("[HEIGHTA3LANDSCAPE]", paperSizes[11])
                        .replace("[WIDTHUSLEDGERPORTRAIT]", paperSizes[12])
                        .replace("[HEIGHTUSLEDGERPORTRAIT]", paperSizes[13])
                        .replace("[WIDTHUSLEDGERLANDSCAPE]", paperSizes[14])
                        .replace("[HEIGHTUSLEDGERLANDSCAPE]", paperSizes[15])
                        .replace("[WIDTHNATIVE]", paperSizes[16])
                        .replace("[HEIGHTNATIVE]", paperSizes[17])
                        .replace("[HEIGHTNATIVEPRIME]", paperSizes[18]);
                // Indent the wrapped lines of each item
                SpannableString spannedIndentedParagraph = new SpannableString(
                        paperSizesMessage);
                // Leading margin span
                LeadingMarginSpan.Standard leadingMarginSpan = new LeadingMarginSpan.Standard(0, 4*dialogPadding);
                // The first line gets no indent and the wrapped lines get 4*dialogPadding, which
                // gives each entry a hanging indent.
                spannedIndentedParagraph.setSpan(leadingMarginSpan, 0, spannedIndentedParagraph.length(), 0);
                paperSizeViews[i].setText(spannedIndentedParagraph);
                paperSizeViews[i].setTextSize(LectureNotes.textSize[dialogSize]);

                // The horizontal padding is twice the vertical padding, so the entries line up
                // with the help paragraphs around them.
                paperSizeViews[i].setPadding(2*dialogPadding, dialogPadding, 2*dialogPadding, dialogPadding);
            }

            //Get the paper size help message
            TextView paperSizeHelpView = null;
            String paperSizeHelpMessage = ChangeQuickNotebookActivity.this.getString(R.string.papersizehelp_message1)+'\n';
            // The opening paragraph is chosen by the current orientation. Any value other than
            // portrait or landscape gets the square text.
            switch (deviceOrientation)
            {
                case Configuration.ORIENTATION_PORTRAIT:
                    paperSizeHelpMessage += ChangeQuickNotebookActivity.this.getString(R.string.papersizehelp_message1_portrait);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    paperSizeHelpMessage += ChangeQuickNotebookActivity.this.getString(R.string.papersizehelp_message1_landscape);
                    break;
                default:
                    paperSizeHelpMessage += ChangeQuickNotebookActivity.this.getString(R.string.papersizehelp_message1_square);
            }
            // Fill in the native width and native prime height
            paperSizeHelpMessage = paperSizeHelpMessage
                    .replace("[WIDTH]", Integer.toString(widthNative))
                    .replace("[HEIGHT]", Integer.toString(heightNativePrime));

            paperSizeHelpView = new TextView(ChangeQuickNotebookActivity.this);
            paperSizeHelpView.setText(EditableTools.formatParagraphs(paperSizeHelpMessage));
            paperSizeHelpView.setTextSize(LectureNotes.textSize[dialogSize]);
            // Both help paragraphs carry the same tag, so they can be found later as long text
            // views.
            paperSizeHelpView.setTag("TAG_TEXTVIEW_LONG_TEXT");

            TextView paperSizeHelpParagraph2View = new TextView(ChangeQuickNotebookActivity.this);
            String paperSizeHelpParagraph2Message = ChangeQuickNotebookActivity.this.getString(R.string.papersizehelp_message2);
            paperSizeHelpParagraph2View.setText(EditableTools.formatParagraphs(paperSizeHelpParagraph2Message));
            paperSizeHelpParagraph2View.setTextSize(LectureNotes.textSize[dialogSize]);
            paperSizeHelpParagraph2View.setTag("TAG_TEXTVIEW_LONG_TEXT");

            // Create a layout to hold the paper size listView and the help texts
            // Layout parameters to be used by the listView and the layouts
            final ViewGroup.LayoutParams paperSizeListViewLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The list sits inside a vertical LinearLayout within a ScrollView, so the help texts
            // and the list scroll together as one block.
            ListView paperSizeListView = new ExpandedListView(ChangeQuickNotebookActivity.this);
            paperSizeListView.setLayoutParams(paperSizeListViewLayoutParams);
            paperSizeListView.setPadding(0, dialogPadding, 0, dialogPadding);
            paperSizeListView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

            // The adapter receives the prebuilt views, so the list shows exactly the entries
            // created above and never more.
            paperSizeListView.setAdapter(new ViewAdapter(ChangeQuickNotebookActivity.this, paperSizeViews));

            LinearLayout paperSizeLayoutView = new LinearLayout(ChangeQuickNotebookActivity.this);
            paperSizeLayoutView.setLayoutParams(paperSizeListViewLayoutParams);
            paperSizeLayoutView.setOrientation(LinearLayout.VERTICAL);
            paperSizeLayoutView.addView(paperSizeHelpView);
            paperSizeLayoutView.addView(paperSizeListView);
            paperSizeLayoutView.addView(paperSizeHelpParagraph2View);

            //scroll view for paperSizeLayoutView
            ScrollView paperSizeDialogView = new ScrollView( ChangeQuickNotebookActivity.this);
            paperSizeDialogView.setLayoutParams(paperSizeListViewLayoutParams);
            paperSizeDialogView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            paperSizeDialogView.addView(paperSizeLayoutView);


            Communication.Builder paperSizeHelpDialogBuilder =  new Communication.Builder(ChangeQuickNotebookActivity.this);
            paperSizeHelpDialogBuilder
                    .setCancelable(true)
                    .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
                    {
                        // Cancel clears both tracking fields so the activity no longer treats the
                        // help dialog as open.
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            communicationShown = null;
                            paperSizeHelpCommunicationShown = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Back press or an outside tap goes through this listener, which must
                        // reset the same state as the Cancel button.
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            communicationShown = null;
                            paperSizeHelpCommunicationShown = false;
                        }
                    });

            // The dialog is created before the item listener is attached because the listener has
            // to dismiss this same instance.
            final Communication communicationCode = paperSizeHelpDialogBuilder.create();
            communicationCode.setTitle(R.string.papersizehelp_title);
            communicationCode.setView(paperSizeDialogView);

            //add onItemClick listener to paperSizeListView
            final int ignorePaperSizes = ignoreNative;
            final int[] paperSizes = paperDimensions;
            paperSizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                    // The dialog is dismissed and the tracking fields are cleared before the
                    // fields are filled, so the help dialog is no longer recorded as shown once a
                    // size is chosen.
                    communicationCode.dismiss();
                    communicationShown = null;
                    paperSizeHelpCommunicationShown = false;
                    // Both strings start empty, but the clamp ensures one of the cases always
                    // assigns them.
                    String width = "";
                    String height = "";
                    // The clamp keeps the row index within the entries actually shown, so an
                    // out-of-range index falls back to the first or last visible size. The case
                    // numbers must keep the same order as paperDimensions, because each row index
                    // maps straight to a case.
                    switch(Math.min(Math.max(i, 0), paperSizes.length-ignorePaperSizes-1)) {
                        case 0:
                            width = Integer.toString(widthA4Portrait);
                            height = Integer.toString(heightA4Portrait);
                            break;
                        case 1:
                            width = Integer.toString(widthA4Landscape);
                            height = Integer.toString(heightA4Landscape);
                            break;
                        case 2:
                            width = Integer.toString(widthUSLetterPortrait);
                            height = Integer.toString(heightUSLetterPortrait);
                            break;
                        case 3:
                            width = Integer.toString(widthUSLetterLandscape);
                            height = Integer.toString(heightUSLetterLandscape);
                            break;
                        case 4:
                            width = Integer.toString(widthA3Portrait);
                            height = Integer.toString(heightA3Portrait);
                            break;
                        case 5:
                            width = Integer.toString(widthA3Landscape);
                            height = Integer.toString(heightA3Landscape);
                            break;
                        case 6:
                            width = Integer.toString(widthUSLedgerPortrait);
                            height = Integer.toString(heightUSLedgerPortrait);
                            break;
                        case 7:
                            width = Integer.toString(widthUSLedgerLandscape);
                            height = Integer.toString(heightUSLedgerLandscape);
                            break;
                        // Case 8 uses the height reduced by the action bar. Case 9 uses the full
                        // native prime height with the same native width.
                        case 8:
                            width = Integer.toString(widthNative);
                            height = Integer.toString(heightNative);
                            break;
                        case 9:
                            width = Integer.toString(widthNative);
                            height = Integer.toString(heightNativePrime);
                            break;
                    }
                    // Setting the selection to the text length puts the cursor at the end of the
                    // new value. Clearing the errors removes any earlier validation message, since
                    // the chosen size fits the limits.
                    widthView.setText(width);
                    widthView.setSelection(width.length());
                    widthView.setError(null);
                    heightView.setText(height);
                    heightView.setSelection(height.length());
                    heightView.setError(null);
                }
            });

            // Both fields are set before show, so the activity's state already points at the open
            // help dialog when it appears.
            paperSizeHelpCommunicationShown = true;
            communicationShown = communicationCode;
            communicationCode.show();
        }
    }
}
