package com.cydario.lecturenotestrial;
import android.preference.PreferenceActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.view.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import java.util.List;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUtils;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import android.view.ViewGroup;

/**
 * Settings screen for the app. Each option is a key string for the stored preferences, paired with
 * a _DEF constant that holds the value used when nothing is stored under that key yet.
 */
public class LectureNotesPrefs extends PreferenceActivity {
    /**
     * The direction values are distinct powers of two, so they can be combined with bitwise OR
     * into one mask and tested with AND. For example, RIGHT | BOTTOM = 1 | 4 = 5. A new direction
     * must use the next unused bit (16), not 3, 5 or any other sum of existing flags.
     */
    public final static int AUTO_SCROLL_PAGE_DIRECTIONS_RIGHT = 1;
    public final static int AUTO_SCROLL_PAGE_DIRECTIONS_LEFT = 2;
    public final static int AUTO_SCROLL_PAGE_DIRECTIONS_BOTTOM = 4;
    public final static int AUTO_SCROLL_PAGE_DIRECTIONS_TOP = 8;
    static private final String OPT_APP_ICON_ON_RIGHT_SIDE = "app_icon_on_right_side";
    static private final boolean OPT_APP_ICON_ON_RIGHT_SIDE_DEF = false;
    /**
     * Keys ending in _SETUP have no _DEF partner in this class, and no default value is defined
     * for them here.
     */
    private final static String OPT_AUTO_APPEND_PAGE_SETUP = "auto_append_page_setup";
    private final static String OPT_AUTO_APPEND_PAGE_MOUSE_WHEEL = "auto_append_page_mouse_wheel";
    private final static boolean OPT_AUTO_APPEND_PAGE_MOUSE_WHEEL_DEF = true;
    private final static String OPT_AUTO_APPEND_PAGE_KEYBOARD_KEY = "auto_append_page_keyboard_key";
    private final static boolean OPT_AUTO_APPEND_PAGE_KEYBOARD_KEY_DEF = true;
    private final static String OPT_AUTO_APPEND_PAGE_VOLUME_KEY = "auto_append_page_volume_key";
    private final static boolean OPT_AUTO_APPEND_PAGE_VOLUME_KEY_DEF = true;
    private final static String OPT_AUTO_APPEND_PAGE_PAGE_FORWARD = "auto_append_page_page_forward";
    private final static boolean OPT_AUTO_APPEND_PAGE_PAGE_FORWARD_DEF = true;
    private final static String OPT_AUTO_APPEND_PAGE_ARROW = "auto_append_page_arrow";
    private final static boolean OPT_AUTO_APPEND_PAGE_ARROW_DEF = true;
    static private final String OPT_AUTO_BLACKBOARD_MODE = "auto_blackboard_mode";
    static private final boolean OPT_AUTO_BLACKBOARD_MODE_DEF = false;
    static private final String OPT_BLACKBOARD_MODE = "blackboard_mode";
    static private final boolean OPT_BLACKBOARD_MODE_DEF = false;
    private final static String OPT_APP_DISPLAY_ORIENTATION = "app_display_orientation";
    /**
     * The orientation default is the string "0", not an int. Any comparison against the stored
     * value has to use the string form, or parse it first.
     */
    private final static String OPT_APP_DISPLAY_ORIENTATION_DEF = "0";
    private final static String OPT_APP_DIRECTORY_SETUP = "app_directory_setup";
    private final static String OPT_APP_DIRECTORY_CUSTOM_METHOD = "app_directory_custom_method";
    /**
     * The custom method is stored as a string code, "0" by default, which keeps it consistent with
     * the other list-style settings here.
     */
    private final static String OPT_APP_DIRECTORY_CUSTOM_METHOD_DEF = "0";
    private final static String OPT_APP_DIRECTORY_FALLBACK_METHOD = "app_directory_fallback_method";
    private final static boolean OPT_APP_DIRECTORY_FALLBACK_METHOD_DEF = true;
    private final static String OPT_APP_DIRECTORY_DIRECTORY_NAME = "app_directory_directory_name";
    /**
     * Empty-string defaults here, for the directory names, the Evernote tag and the general export
     * app, are the values returned until the user enters something. Code reading these keys must
     * handle an empty result.
     */
    private final static String OPT_APP_DIRECTORY_DIRECTORY_NAME_DEF = "";
    private final static String OPT_APP_DIRECTORY_FULL_DIRECTORY_NAME = "app_directory_full_directory_name";
    private final static String OPT_APP_DIRECTORY_FULL_DIRECTORY_NAME_DEF = "";
    private final static String OPT_EXPORT_GENERAL_SETUP = "export_general_setup";
    private final static String OPT_CUSTOM_TAG_EVERNOTE_EXPORT = "custom_tag_evernote_export";
    private final static String OPT_CUSTOM_TAG_EVERNOTE_EXPORT_DEF = "";
    private final static String OPT_APP_NAME_FOR_GENERAL_EXPORT = "app_name_for_general_export";
    private final static String OPT_APP_NAME_FOR_GENERAL_EXPORT_DEF = "";
    private final static String OPT_APP_FOR_GENERAL_EXPORT = "app_for_general_export";
    private final static String OPT_APP_FOR_GENERAL_EXPORT_DEF = "";
    private final static String OPT_ADD_TIME_STAMP_TO_BACKUPS = "add_time_stamp_to_backups";
    private final static boolean OPT_ADD_TIME_STAMP_TO_BACKUPS_DEF = false;
    private final static String OPT_ADD_TIME_STAMP_TO_ZIP_FILES = "add_time_stamp_to_zip_files";
    private final static boolean OPT_ADD_TIME_STAMP_TO_ZIP_FILES_DEF = false;
    private final static String OPT_ADD_TIME_STAMP_TO_CAMERA_FILES = "add_time_stamp_to_camera_files";
    private final static boolean OPT_ADD_TIME_STAMP_TO_CAMERA_FILES_DEF = false;
    private final static String OPT_EXPORT_ONENOTE_SETUP = "export_onenote_setup";
    private final static String OPT_EXPORT_EVERNOTE_SETUP = "export_evernote_setup";
    private final static String OPT_EXPORT_PDF_SETUP = "export_pdf_setup";
    static private final String OPT_ENCODE_BOOKMARKS_AS_UTF16_IN_PDF_EXPORT = "encode_bookmarks_as_utf16_in_pdf_export";
    static final private boolean OPT_ENCODE_BOOKMARKS_AS_UTF16_IN_PDF_EXPORT_DEF = false;
    static private final String OPT_AUTOMATICALLY_INVERT_COLORS_IN_PDF_EXPORT = "automatically_invert_colors_in_pdf_export";
    static final private boolean OPT_AUTOMATICALLY_INVERT_COLORS_IN_PDF_EXPORT_DEF = false;
    private final static String OPT_EXPORT_PDF_PAPER_FORMAT = "export_pdf_paper_format";
    /**
     * The paper format and color space defaults are string codes, "0", like the other list-style
     * settings in this class.
     */
    private final static String OPT_EXPORT_PDF_PAPER_FORMAT_DEF = "0";
    private final static String OPT_EXPORT_PDF_COLOR_SPACE = "export_pdf_color_space";
    private final static String OPT_EXPORT_PDF_COLOR_SPACE_DEF = "0";
    private final static String OPT_EXPORT_PDF_LEFT_MARGIN = "export_pdf_left_margin";
    /**
     * Margin defaults are decimal strings, "0.0", so they parse as floating-point numbers.
     */
    private final static String OPT_EXPORT_PDF_LEFT_MARGIN_DEF = "0.0";
    private final static String OPT_EXPORT_PDF_RIGHT_MARGIN = "export_pdf_right_margin";
    private final static String OPT_EXPORT_PDF_RIGHT_MARGIN_DEF = "0.0";
    private final static String OPT_EXPORT_PDF_TOP_MARGIN = "export_pdf_top_margin";
    private final static String OPT_EXPORT_PDF_TOP_MARGIN_DEF = "0.0";
    private final static String OPT_EXPORT_PDF_BOTTOM_MARGIN = "export_pdf_bottom_margin";
    private final static String OPT_EXPORT_PDF_BOTTOM_MARGIN_DEF = "0.0";
    /**
     * The auto-scroll keys are stored under "auto_forward_page..." strings even though the
     * constants say AUTO_SCROLL. Only the string is written to storage. Changing it to match the
     * constant name would orphan every value users have already saved, and they would fall back to
     * the defaults.
     */
    private final static String OPT_AUTO_SCROLL_PAGE_SETUP = "auto_forward_page_setup";
    private final static String OPT_AUTO_SCROLL_PAGE = "auto_forward_page";
    /**
     * Auto-scroll is off by default. The remaining AUTO_SCROLL_PAGE options have their own
     * defaults, but those defaults apply regardless of whether this switch is on.
     */
    private final static boolean OPT_AUTO_SCROLL_PAGE_DEF = false;
    private final static String OPT_AUTO_SCROLL_PAGE_DELAY = "auto_forward_page_delay";
    /**
     * Numeric settings in this class keep their defaults as strings ("0", "5", "0.1"), so the
     * stored value is a string that has to be parsed when read. A default that does not parse as
     * the expected number type would fail at the point of reading, not here.
     */
    private final static String OPT_AUTO_SCROLL_PAGE_DELAY_DEF = "0";
    /**
     * No default is declared here for the direction mask. Whatever reads this key has to supply
     * its own fallback, which should be a combination of the AUTO_SCROLL_PAGE_DIRECTIONS_* bits.
     */
    private final static String OPT_AUTO_SCROLL_PAGE_DIRECTIONS = "auto_forward_page_directions";
    private final static String OPT_AUTO_SCROLL_PAGE_NEW_PAGE = "auto_forward_page_new_page";
    /**
     * With these defaults, auto-scroll starts a new page (true) but does not start a new line
     * (false).
     */
    private final static boolean OPT_AUTO_SCROLL_PAGE_NEW_PAGE_DEF = true;
    private final static String OPT_AUTO_SCROLL_PAGE_NEW_LINE = "auto_forward_page_new_line";
    private final static boolean OPT_AUTO_SCROLL_PAGE_NEW_LINE_DEF = false;
    private final static String OPT_AUTO_SCROLL_PAGE_NEW_LINE_STEP_SIZE = "auto_forward_page_new_line_step_size";
    /**
     * The step size default is a decimal string, 0.05, so it has to be parsed as a floating-point
     * value, not an integer.
     */
    private final static String OPT_AUTO_SCROLL_PAGE_NEW_LINE_STEP_SIZE_DEF = "0.05";
    private final static String OPT_AUTO_SCROLL_PAGE_LEFT_BOUNDARY = "auto_forward_page_left_boundary";
    /**
     * The four boundary defaults are all 0.1 and are written as decimal strings. They are parsed
     * the same way as the other fractional settings.
     */
    private final static String OPT_AUTO_SCROLL_PAGE_LEFT_BOUNDARY_DEF = "0.1";
    private final static String OPT_AUTO_SCROLL_PAGE_TOP_BOUNDARY = "auto_forward_page_top_boundary";
    private final static String OPT_AUTO_SCROLL_PAGE_TOP_BOUNDARY_DEF = "0.1";
    private final static String OPT_AUTO_SCROLL_PAGE_RIGHT_BOUNDARY = "auto_forward_page_right_boundary";
    private final static String OPT_AUTO_SCROLL_PAGE_RIGHT_BOUNDARY_DEF = "0.1";
    private final static String OPT_AUTO_SCROLL_PAGE_BOTTOM_BOUNDARY = "auto_forward_page_bottom_boundary";
    private final static String OPT_AUTO_SCROLL_PAGE_BOTTOM_BOUNDARY_DEF = "0.1";
    private final static String OPT_AUTO_SCROLL_PAGE_KEEP_HORIZONTAL_FRACTION = "auto_forward_page_keep_horizontal_fraction";
    /**
     * The keep-fraction defaults follow the same decimal-string form as the boundaries.
     */
    private final static String OPT_AUTO_SCROLL_PAGE_KEEP_HORIZONTAL_FRACTION_DEF = "0.1";
    private final static String OPT_AUTO_SCROLL_PAGE_KEEP_VERTICAL_FRACTION = "auto_forward_page_keep_vertical_fraction";
    private final static String OPT_AUTO_SCROLL_PAGE_KEEP_VERTICAL_FRACTION_DEF = "0.1";
    private final static String OPT_ALIGN_PAGES = "align_pages";
    private final static boolean OPT_ALIGN_PAGES_DEF = false;
    private final static String OPT_ALLOW_HOVER_SCROLLING = "allow_hover_scrolling";
    private final static boolean OPT_ALLOW_HOVER_SCROLLING_DEF = false;
    private final static String OPT_ALLOW_ONE_FINGER_SCROLLING = "allow_one_finger_scrolling";
    private final static boolean OPT_ALLOW_ONE_FINGER_SCROLLING_DEF = false;
    private final static String OPT_ALLOW_TWO_FINGERS_ZOOMING = "allow_two_fingers_zooming";
    private final static boolean OPT_ALLOW_TWO_FINGERS_ZOOMING_DEF = false;
    private final static String OPT_ALLOW_ONE_FINGER_ERASING = "allow_one_finger_erasing";
    private final static boolean OPT_ALLOW_ONE_FINGER_ERASING_DEF = false;
    private final static String OPT_ALLOW_DOUBLE_CLICK_ZOOMING = "allow_double_click_zooming";
    private final static boolean OPT_ALLOW_DOUBLE_CLICK_ZOOMING_DEF = false;
    final static private String OPT_ADJUST_LINE_WIDTH_OF_PATTERN = "adjust_line_width_of_pattern";
    static final private boolean OPT_ADJUST_LINE_WIDTH_OF_PATTERN_DEF = false;
    private static final String OPT_ALLOW_TWO_FINGERS_SCROLLING = "allow_two_fingers_scrolling";
    private static final boolean OPT_ALLOW_TWO_FINGERS_SCROLLING_DEF = false;
    private static final String OPT_ALLOW_TWO_FINGERS_SCROLLING_CONTINUE_ONE_FINGER = "allow_two_fingers_scrolling_continue_one_finger";
    private static final boolean OPT_ALLOW_TWO_FINGERS_SCROLLING_CONTINUE_ONE_FINGER_DEF = true;
    private static final String OPT_DIRECTION_DEPENDENT_SETUP = "direction_dependent_setup";
    private static final String OPT_DIRECTION_DEPENDENT_MINIMUM_WIDTH = "direction_dependent_minimum_width";
    /**
     * The minimum width default is stored as the decimal string "0.1".
     */
    private static final String OPT_DIRECTION_DEPENDENT_MINIMUM_WIDTH_DEF = "0.1";
    private final static String OPT_DIALOG_SIZE = "dialog_size";
    /**
     * The dialog size is a string code with default "0".
     */
    private final static String OPT_DIALOG_SIZE_DEF = "0";
    private static final String OPT_FAST_BITMAP_SCALED_RENDERING = "fast_bitmap_scaled_rendering";
    private static final boolean OPT_FAST_BITMAP_SCALED_RENDERING_DEF = false;
    /**
     * This key has no _DEF constant in this class, unlike the neighbouring rendering options.
     */
    private static final String OPT_FAST_TEMPORARY_DRAWING_TOOLS_RENDERING = "fast_temporary_drawing_tools_rendering";
    private static final String OPT_FAST_TEMPORARY_CUSTOM_DRAWING_TOOLS_RENDERING = "fast_temporary_custom_drawing_tools_rendering";
    private static final boolean OPT_FAST_TEMPORARY_CUSTOM_DRAWING_TOOLS_RENDERING_DEF = false;
    private static final String OPT_FAST_TEMPORARY_BITMAP_SCALED_RENDERING = "fast_temporary_bitmap_scaled_rendering";
    private static final boolean OPT_FAST_TEMPORARY_BITMAP_SCALED_RENDERING_DEF = false;
    private static final String OPT_DISCARD_HISTORICAL_EVENTS = "discard_historical_events";
    private static final boolean OPT_DISCARD_HISTORICAL_EVENTS_DEF = false;
    private static final String OPT_DISPLAY_VIDEO_DURATION = "display_video_duration";
    private static final boolean OPT_DISPLAY_VIDEO_DURATION_DEF = false;
    private static final String OPT_DISPLAY_RECORDING_DURATION = "display_recording_duration";
    private static final boolean OPT_DISPLAY_RECORDING_DURATION_DEF = false;
    private static final String OPT_DISPLAY_PRESENTATION_DURATION = "display_presentation_duration";
    private static final boolean OPT_DISPLAY_PRESENTATION_DURATION_DEF = false;
    private final static String OPT_EXCLUDE_LAYERS_VIDEO = "exclude_layers_video";
    /**
     * The layer exclusion settings for video and presentation are string codes, "0" by default.
     * They are separate from the boolean text-layer exclusions that follow each of them.
     */
    private final static String OPT_EXCLUDE_LAYERS_VIDEO_DEF = "0";
    private final static String OPT_EXCLUDE_TEXT_LAYER_VIDEO = "exclude_text_layer_video";
    private final static boolean OPT_EXCLUDE_TEXT_LAYER_VIDEO_DEF = false;
    private final static String OPT_EXCLUDE_LAYERS_PRESENTATION = "exclude_layers_presentation";
    private final static String OPT_EXCLUDE_LAYERS_PRESENTATION_DEF = "0";
    private final static String OPT_EXCLUDE_TEXT_LAYER_PRESENTATION = "exclude_text_layer_presentation";
    private final static boolean OPT_EXCLUDE_TEXT_LAYER_PRESENTATION_DEF = false;
    private static final String OPT_DISPLAY_HOVER_PENCIL = "display_hover_pencil";
    private static final boolean OPT_DISPLAY_HOVER_PENCIL_DEF = true;
    private static final String OPT_DISPLAY_HOVER_HAND = "display_hover_hand";
    private static final boolean OPT_DISPLAY_HOVER_HAND_DEF = true;
    private static final String OPT_DISPLAY_HOVER_ERASER = "display_hover_eraser";
    private static final boolean OPT_DISPLAY_HOVER_ERASER_DEF = true;
    private static final String OPT_DISPLAY_HOVER_CUTTER = "display_hover_cutter";
    private static final boolean OPT_DISPLAY_HOVER_CUTTER_DEF = true;
    private static final String OPT_DISPLAY_HOVER_PENCIL_DRAWING_TOOL = "display_hover_pencil_drawing_tool";
    private static final boolean OPT_DISPLAY_HOVER_PENCIL_DRAWING_TOOL_DEF = true;
    private static final String OPT_DISPLAY_HOVER_KEYBOARD = "display_hover_keyboard";
    private static final boolean OPT_DISPLAY_HOVER_KEYBOARD_DEF = true;
    private static final String OPT_DISPLAY_HOVER = "display_hover";
    /**
     * The general hover display is off by default, while each per-tool hover option defaults to
     * true.
     */
    private static final boolean OPT_DISPLAY_HOVER_DEF = false;
    private static final String OPT_EXCHANGE_SCROLL_AND_ZOOM_BARS = "exchange_scroll_and_zoom_bars";
    private static final boolean OPT_EXCHANGE_SCROLL_AND_ZOOM_BARS_DEF = false;
    private static final String OPT_DISABLE_BACK_KEY = "disable_back_key";
    private static final boolean OPT_DISABLE_BACK_KEY_DEF = false;
    private static final String OPT_DISPLAY_PAGE_IN_FOCUS_IN_WIDGET = "display_page_in_focus_in_widget";
    private static final boolean OPT_DISPLAY_PAGE_IN_FOCUS_IN_WIDGET_DEF = true;
    private static final String OPT_DISPLAY_PAGE_IN_FOCUS_VALUE_IN_WIDGET = "display_page_in_focus_value_in_widget";
    /**
     * The widget shows the page in focus by default, but not its value.
     */
    private static final boolean OPT_DISPLAY_PAGE_IN_FOCUS_VALUE_IN_WIDGET_DEF = false;
    private static final String OPT_AUTO_SAVE = "auto_save";
    private static final boolean OPT_AUTO_SAVE_DEF = true;
    private static final String OPT_AUTO_SAVE_TIME = "auto_save_time";
    /**
     * The auto-save interval is the string "5" and is parsed as a number when read. Auto-save
     * itself is on by default.
     */
    private static final String OPT_AUTO_SAVE_TIME_DEF = "5";
    private static final String OPT_DISPLAY_DRAWING_TOOLS_IN_TOOLBOX = "display_drawing_tools_in_toolbox";
    private static final boolean OPT_DISPLAY_DRAWING_TOOLS_IN_TOOLBOX_DEF = true;
    private static final String OPT_DISPLAY_CUSTOM_DRAWING_TOOLS_IN_TOOLBOX = "display_custom_drawing_tools_in_toolbox";
    private static final boolean OPT_DISPLAY_CUSTOM_DRAWING_TOOLS_IN_TOOLBOX_DEF = false;
    private static final String OPT_ALLOW_DOUBLE_CLICK_ON_CUSTOM_DRAWING_TOOLS = "allow_double_click_on_custom_drawing_tools";
    private static final boolean OPT_ALLOW_DOUBLE_CLICK_ON_CUSTOM_DRAWING_TOOLS_DEF = true;
    private static final String OPT_DISPLAY_STANDARD_PENCILS_IN_TOOLBOX = "display_standard_pencils_in_toolbox";
    private static final boolean OPT_DISPLAY_STANDARD_PENCILS_IN_TOOLBOX_DEF = true;
    private static final String OPT_DISPLAY_CUSTOM_PENCILS_IN_TOOLBOX = "display_custom_pencils_in_toolbox";
    private static final boolean OPT_DISPLAY_CUSTOM_PENCILS_IN_TOOLBOX_DEF = true;
    private static final String OPT_ALLOW_DOUBLE_CLICK_ON_CUSTOM_PENCILS = "allow_double_click_on_custom_pencils";
    private static final boolean OPT_ALLOW_DOUBLE_CLICK_ON_CUSTOM_PENCILS_DEF = true;
    private static final String OPT_DISPLAY_SWITCH_IN_TOOLBOX = "display_switch_in_toolbox";
    private static final boolean OPT_DISPLAY_SWITCH_IN_TOOLBOX_DEF = false;
    private static final String OPT_DISPLAY_ALPHA_PICKER_IN_TOOLBOX = "display_alpha_picker_in_toolbox";
    private static final boolean OPT_DISPLAY_ALPHA_PICKER_IN_TOOLBOX_DEF = false;
    private static final String OPT_DISPLAY_LINE_WIDTH_PICKER_IN_TOOLBOX = "display_line_width_picker_in_toolbox";
    private static final boolean OPT_DISPLAY_LINE_WIDTH_PICKER_IN_TOOLBOX_DEF = false;
    private static final String OPT_DISPLAY_COLOR_PICKER_IN_TOOLBOX = "display_color_picker_in_toolbox";
    private static final boolean OPT_DISPLAY_COLOR_PICKER_IN_TOOLBOX_DEF = false;
    private static final String OPT_DISPLAY_PALETTES_IN_TOOLBOX = "display_palettes_in_toolbox";
    private static final boolean OPT_DISPLAY_PALETTES_IN_TOOLBOX_DEF = false;
    private static final String OPT_DISPLAY_NUMBERS_IN_CUSTOM_PENCIL_SETTINGS = "display_numbers_in_custom_pencil_settings";
    private static final boolean OPT_DISPLAY_NUMBERS_IN_CUSTOM_PENCIL_SETTINGS_DEF = false;
    private static final String OPT_DISPLAY_ZOOM_BAR = "display_zoom_bar";
    private static final boolean OPT_DISPLAY_ZOOM_BAR_DEF = false;
    private static final String OPT_AUTO_ROTATE_IMPORTED_IMAGE_SET = "auto_rotate_imported_image_set";
    private static final boolean OPT_AUTO_ROTATE_IMPORTED_IMAGE_SET_DEF = true;
    private static final String OPT_AUTO_ROTATE_COUNTER_CLOCKWISE_IMPORTED_IMAGE_SET = "auto_rotate_counter_clockwise_imported_image_set";
    /**
     * Each auto-rotate option for imported image sets, PDFs and pages has a separate direction
     * flag. Image sets and PDFs default to counter-clockwise (true), while imported pages default
     * to clockwise being off (false).
     */
    private static final boolean OPT_AUTO_ROTATE_COUNTER_CLOCKWISE_IMPORTED_IMAGE_SET_DEF = true;
    private static final String OPT_AUTO_ROTATE_IMPORTED_PDF = "auto_rotate_imported_pdf";
    private static final boolean OPT_AUTO_ROTATE_IMPORTED_PDF_DEF = true;
    private static final String OPT_AUTO_ROTATE_COUNTER_CLOCKWISE_IMPORTED_PDF = "auto_rotate_counter_clockwise_imported_pdf";
    private static final boolean OPT_AUTO_ROTATE_COUNTER_CLOCKWISE_IMPORTED_PDF_DEF = true;
    private static final String OPT_AUTO_ROTATE_IMPORTED_PAGES = "auto_rotate_imported_pages";
    private static final boolean OPT_AUTO_ROTATE_IMPORTED_PAGES_DEF = true;
    private static final String OPT_AUTO_ROTATE_CLOCKWISE_IMPORTED_PAGES = "auto_rotate_clockwise_imported_pages";
    private static final boolean OPT_AUTO_ROTATE_CLOCKWISE_IMPORTED_PAGES_DEF = false;
    private static final String OPT_DIVIDE_PAGE_BREAK = "divide_page_break";
    private static final boolean OPT_DIVIDE_PAGE_BREAK_DEF = false;
    private static final String OPT_DISPLAY_ONLY_ONE_PAGE = "display_only_one_page";
    /**
     * The single-page display is kept separately for normal, video and presentation use, and each
     * one defaults to false.
     */
    private static final boolean OPT_DISPLAY_ONLY_ONE_PAGE_DEF = false;
    private static final String OPT_DISPLAY_ONLY_ONE_PAGE_VIDEO = "display_only_one_page_video";
    private static final boolean OPT_DISPLAY_ONLY_ONE_PAGE_VIDEO_DEF = false;
    private static final String OPT_DISPLAY_ONLY_ONE_PAGE_PRESENTATION = "display_only_one_page_presentation";
    private static final boolean OPT_DISPLAY_ONLY_ONE_PAGE_PRESENTATION_DEF = false;
    private static final boolean OPT_FAST_TEMPORARY_DRAWING_TOOLS_RENDERING_DEF = true;
    /**
     * Keys ending in "_setup" have no matching default constant, unlike the value keys around
     * them.
     */
    private static final String OPT_FIXED_ZOOM_SETUP = "fixed_zoom_setup";
    private static final String OPT_FIFTH_FIXED_ZOOM = "fifth_fixed_zoom";
    /**
     * Numeric defaults are kept as strings, not numbers, so every such value must remain text that
     * parses as a number. The fixed zooms shown rise from first to fifth: 0.8, then 1.6, then 1.8.
     */
    private static final String OPT_FIFTH_FIXED_ZOOM_DEF = "1.8";
    private static final String OPT_FOURTH_FIXED_ZOOM = "fourth_fixed_zoom";
    private static final String OPT_FOURTH_FIXED_ZOOM_DEF = "1.6";
    private static final String OPT_FIRST_FIXED_ZOOM = "first_fixed_zoom";
    private static final String OPT_FIRST_FIXED_ZOOM_DEF = "0.8";
    private static final String OPT_FREE_FLOATING_PAGES = "free_floating_pages";
    private static final boolean OPT_FREE_FLOATING_PAGES_DEF = false;
    private static final String OPT_FREE_FLOATING_PAGES_SETUP = "free_floating_pages_setup";
    /**
     * The four direction switches for free-floating pages default to true, while the main switch
     * above defaults to false.
     */
    private static final String OPT_FREE_FLOATING_PAGES_PARALLEL = "free_floating_pages_parallel";
    private static final boolean OPT_FREE_FLOATING_PAGES_PARALLEL_DEF = true;
    private static final String OPT_FREE_FLOATING_PAGES_PERPENDICULAR = "free_floating_pages_perpendicular";
    private static final boolean OPT_FREE_FLOATING_PAGES_PERPENDICULAR_DEF = true;
    private static final String OPT_FREE_FLOATING_PAGES_HORIZONTALLY = "free_floating_pages_horizontally";
    private static final boolean OPT_FREE_FLOATING_PAGES_HORIZONTALLY_DEF = true;
    private static final String OPT_FREE_FLOATING_PAGES_VERTICALLY = "free_floating_pages_vertically";
    private static final boolean OPT_FREE_FLOATING_PAGES_VERTICALLY_DEF = true;
    private static final String OPT_HOVER_SETUP = "hover_setup";
    private static final String OPT_HOVER_SIZE = "hover_size";
    /**
     * Decimal defaults such as "1.0" here and "0.0" for the opacity below must keep their decimal
     * form as text.
     */
    private static final String OPT_HOVER_SIZE_DEF = "1.0";
    private static final String OPT_HOVER_OPACITY = "hover_opacity";
    private static final String OPT_HOVER_OPACITY_DEF = "0.0";
    private static final String OPT_HOVER_ORIENTATION = "hover_orientation";
    /**
     * Mode-like settings (orientation, scrolling mode, handedness, gravity, image source) default
     * to "0", stored as text.
     */
    private static final String OPT_HOVER_ORIENTATION_DEF = "0";
    private static final String OPT_HOVER_CIRCLE = "hover_circle";
    private static final boolean OPT_HOVER_CIRCLE_DEF = true;
    private static final String OPT_HOVER_SCROLLING_MODE = "hover_scrolling_mode";
    private static final String OPT_HOVER_SCROLLING_MODE_DEF = "0";
    private static final String OPT_HOVER_SCROLLING_DELAY = "hover_scrolling_delay";
    private static final String OPT_HOVER_SCROLLING_DELAY_DEF = "0";
    private static final String OPT_HOVER_SCROLLING_BOUNDARY = "hover_scrolling_boundary";
    /**
     * The scrolling boundary default is a fraction, "0.05", kept as a string.
     */
    private static final String OPT_HOVER_SCROLLING_BOUNDARY_DEF = "0.05";
    private static final String OPT_HOVER_SCROLLING_LEFT_BOUNDARY = "hover_scrolling_left_boundary";
    /**
     * The four boundary switches all default to true, so with the defaults hover scrolling applies
     * at the left, right, top and bottom edges alike.
     */
    private static final boolean OPT_HOVER_SCROLLING_LEFT_BOUNDARY_DEF = true;
    private static final String OPT_HOVER_SCROLLING_RIGHT_BOUNDARY = "hover_scrolling_right_boundary";
    private static final boolean OPT_HOVER_SCROLLING_RIGHT_BOUNDARY_DEF = true;
    private static final String OPT_HOVER_SCROLLING_TOP_BOUNDARY = "hover_scrolling_top_boundary";
    private static final boolean OPT_HOVER_SCROLLING_TOP_BOUNDARY_DEF = true;
    private static final String OPT_HOVER_SCROLLING_BOTTOM_BOUNDARY = "hover_scrolling_bottom_boundary";
    private static final boolean OPT_HOVER_SCROLLING_BOTTOM_BOUNDARY_DEF = true;
    private static final String OPT_HOVER_SCROLLING_VELOCITY = "hover_scrolling_velocity";
    private static final String OPT_HOVER_SCROLLING_VELOCITY_DEF = "1.0";
    private static final String OPT_HEURISTIC_PALM_REJECTION = "heuristic_palm_rejection";
    private static final boolean OPT_HEURISTIC_PALM_REJECTION_DEF = false;
    private static final String OPT_HEURISTIC_PALM_REJECTION_SETUP = "heuristic_palm_rejection_setup";
    private static final String OPT_HEURISTIC_PALM_REJECTION_HANDEDNESS = "heuristic_palm_rejection_handedness";
    private static final String OPT_HEURISTIC_PALM_REJECTION_HANDEDNESS_DEF = "0";
    private static final String OPT_HEURISTIC_PALM_REJECTION_DELAY = "heuristic_palm_rejection_delay";
    /**
     * The delay default is the string "5000"; it has to stay an integer-valued string.
     */
    private static final String OPT_HEURISTIC_PALM_REJECTION_DELAY_DEF = "5000";
    private static final String OPT_FILTER_PRESSURE = "filter_pressure";
    private static final boolean OPT_FILTER_PRESSURE_DEF = false;
    private static final String OPT_FILTER_PRESSURE_ENFORCE_LIFTING = "filter_pressure_enforce_lifting";
    private static final boolean OPT_FILTER_PRESSURE_ENFORCE_LIFTING_DEF = false;
    private static final String OPT_FILTER_PRESSURE_THRESHOLD = "filter_pressure_threshold";
    /**
     * The pressure threshold default, "0.01", is stored as text like the other numeric values.
     */
    private static final String OPT_FILTER_PRESSURE_THRESHOLD_DEF = "0.01";
    private static final String OPT_FILTER_INPUT_SETUP = "filter_input_setup";
    /**
     * The stored key is "filter_input" without "rdp", so it does not follow the constant's name.
     * Renaming the string would orphan values users have already saved under the old key, and the
     * filter would fall back to its default.
     */
    private static final String OPT_FILTER_RDP_INPUT = "filter_input";
    private static final boolean OPT_FILTER_RDP_INPUT_DEF = false;
    private static final String OPT_FILTER_RDP_INPUT_THRESHOLD = "filter_input_threshold";
    /**
     * The threshold default "0.0002" is very small. It must remain a plain decimal string so it
     * still parses as a number.
     */
    private static final String OPT_FILTER_RDP_INPUT_THRESHOLD_DEF = "0.0002";
    private static final String OPT_FILTER_SG_INPUT = "filter_sg_input";
    private static final boolean OPT_FILTER_SG_INPUT_DEF = false;
    private static final String OPT_FILTER_SG_INPUT_ORDER = "filter_sg_input_order";
    /**
     * The order default, "5", is held as a string.
     */
    private static final String OPT_FILTER_SG_INPUT_ORDER_DEF = "5";
    private static final String OPT_IMPORT_PDF_RESOLUTION = "import_pdf_resolution";
    /**
     * There are two resolution settings, "70.0" here and "150.0" in the second one. Their keys
     * differ only by the trailing "2", so take care not to swap them.
     */
    private static final String OPT_IMPORT_PDF_RESOLUTION_DEF = "70.0";
    private static final String OPT_IMPORT_PDF_TRANSLUCENT = "import_pdf_translucent";
    private static final boolean OPT_IMPORT_PDF_TRANSLUCENT_DEF = false;
    private static final String OPT_IMPORT_PDF_RESOLUTION2 = "import_pdf_resolution2";
    private static final String OPT_IMPORT_PDF_RESOLUTION2_DEF = "150.0";
    private static final String OPT_IMPORT_PDF_RESOLUTION2_AUTO_ADJUST = "import_pdf_resolution2_auto_adjust";
    private static final boolean OPT_IMPORT_PDF_RESOLUTION2_AUTO_ADJUST_DEF = true;
    private static final String OPT_IMPORT_PDF_TRANSLUCENT2 = "import_pdf_translucent2";
    private static final boolean OPT_IMPORT_PDF_TRANSLUCENT2_DEF = false;
    private static final String OPT_IMPORT_PDF_ASHMEM = "import_pdf_ashmem";
    private static final boolean OPT_IMPORT_PDF_ASHMEM_DEF = true;
    private static final String OPT_IMPORT_PDF_DISPLAY_PAGES = "import_pdf_display_pages";
    private static final boolean OPT_IMPORT_PDF_DISPLAY_PAGES_DEF = true;
    private static final String OPT_IMPORT_PDF_DISPLAY_PAGES2 = "import_pdf_display_pages2";
    private static final boolean OPT_IMPORT_PDF_DISPLAY_PAGES2_DEF = true;
    private static final String OPT_IMPORT_PDF_OPEN_NOTEBOOK = "import_pdf_open_notebook";
    private static final boolean OPT_IMPORT_PDF_OPEN_NOTEBOOK_DEF = true;
    private static final String OPT_IMPORT_PDF_SETUP = "import_pdf_setup";
    private static final String OPT_HIDE_UI_ELEMENTS_PRESENTATION = "hide_ui_elements_presentation";
    private static final boolean OPT_HIDE_UI_ELEMENTS_PRESENTATION_DEF = false;
    /**
     * The video variant keeps the bare key "hide_ui_elements", while the presentation variant
     * above adds a suffix. Both keys must stay different so each setting persists on its own.
     */
    private static final String OPT_HIDE_UI_ELEMENTS_VIDEO = "hide_ui_elements";
    private static final boolean OPT_HIDE_UI_ELEMENTS_VIDEO_DEF = false;
    private static final String OPT_IMPORT_PDF_LAYER_SETUP = "import_pdf_layer_setup";
    private static final String OPT_IMPORT_SINGLE_PDF_MIN_LAYERS = "import_single_pdf_min_layers";
    /**
     * The minimum layer count defaults to "1", while the work layer and target layer below default
     * to "0".
     */
    private static final String OPT_IMPORT_SINGLE_PDF_MIN_LAYERS_DEF = "1";
    private static final String OPT_IMPORT_MULTIPLE_PDF_MIN_LAYERS = "import_multiple_pdf_min_layers";
    private static final String OPT_IMPORT_MULTIPLE_PDF_MIN_LAYERS_DEF = "1";
    private static final String OPT_IMPORT_SINGLE_PDF_WORK_LAYER = "import_single_pdf_work_layer";
    private static final String OPT_IMPORT_SINGLE_PDF_WORK_LAYER_DEF = "0";
    private static final String OPT_IMPORT_MULTIPLE_PDF_WORK_LAYER = "import_multiple_pdf_work_layer";
    private static final String OPT_IMPORT_MULTIPLE_PDF_WORK_LAYER_DEF = "0";
    /**
     * This key ends in "_min_layer" (singular) while the minimum-layer-count key above ends in
     * "_min_layers". The two differ only by the trailing "s". Keep both strings exactly as they
     * are, or the target layer and the layer count would read each other's stored values.
     */
    private static final String OPT_IMPORT_SINGLE_PDF_TARGET_LAYER = "import_single_pdf_min_layer";
    private static final String OPT_IMPORT_SINGLE_PDF_TARGET_LAYER_DEF = "0";
    /**
     * Same rule as the single-PDF target layer: "_min_layer" here is the target-layer key and must
     * stay distinct from "import_multiple_pdf_min_layers".
     */
    private static final String OPT_IMPORT_MULTIPLE_PDF_TARGET_LAYER = "import_multiple_pdf_min_layer";
    private static final String OPT_IMPORT_MULTIPLE_PDF_TARGET_LAYER_DEF = "0";
    private static final String OPT_IMPORT_PDF_CROP = "import_pdf_crop";
    private static final boolean OPT_IMPORT_PDF_CROP_DEF = false;
    private static final String OPT_IMPORT_PDF_LEFT_MARGIN = "import_pdf_left_margin";
    /**
     * The four crop margins all default to "0.0", so cropping with untouched margins keeps the
     * full page.
     */
    private static final String OPT_IMPORT_PDF_LEFT_MARGIN_DEF = "0.0";
    private static final String OPT_IMPORT_PDF_RIGHT_MARGIN = "import_pdf_right_margin";
    private static final String OPT_IMPORT_PDF_RIGHT_MARGIN_DEF = "0.0";
    private static final String OPT_IMPORT_PDF_TOP_MARGIN = "import_pdf_top_margin";
    private static final String OPT_IMPORT_PDF_TOP_MARGIN_DEF = "0.0";
    private static final String OPT_IMPORT_PDF_BOTTOM_MARGIN = "import_pdf_bottom_margin";
    private static final String OPT_IMPORT_PDF_BOTTOM_MARGIN_DEF = "0.0";
    private static final String OPT_IMPORT_PDF_HORIZONTAL_GRAVITY = "import_pdf_horizontal_gravity";
    private static final String OPT_IMPORT_PDF_HORIZONTAL_GRAVITY_DEF = "0";
    private static final String OPT_IMPORT_PDF_VERTICAL_GRAVITY = "import_pdf_vertical_gravity";
    private static final String OPT_IMPORT_PDF_VERTICAL_GRAVITY_DEF = "0";
    private static final String OPT_IMPORT_IMAGE_SETUP = "import_image_setup";
    private static final String OPT_IMPORT_IMAGE_SOURCE = "import_image_source";
    private static final String OPT_IMPORT_IMAGE_SOURCE_DEF = "0";
    private static final String OPT_IMPORT_IMAGE_CAMERA_SOURCE = "import_image_camera_source";
    private static final String OPT_IMPORT_IMAGE_CAMERA_SOURCE_DEF = "0";
    private static final String OPT_IMPORT_IMAGE_CAMERA_APP = "import_image_camera_app";
    private static final String OPT_IMPORT_IMAGE_CAMERA_APP_DEF = "";
    private static final String OPT_IMPORT_IMAGE_SOURCE_APP = "import_image_source_app";
    private static final String OPT_IMPORT_IMAGE_SOURCE_APP_DEF = "";
    private static final String OPT_IMPORT_IMAGE_SOURCE_APP_TYPE = "import_image_source_app_type";
    private static final String OPT_IMPORT_IMAGE_SOURCE_APP_TYPE_DEF = "0";
    private static final String OPT_IMPORT_IMAGE_CROP = "import_image_crop";
    private static final boolean OPT_IMPORT_IMAGE_CROP_DEF = false;
    private static final String OPT_IMPORT_IMAGE_LAYER_SETUP = "import_image_layer_setup";
    private static final String OPT_IMPORT_IMAGE_MIN_LAYERS = "import_image_min_layers";
    private static final String OPT_IMPORT_IMAGE_MIN_LAYERS_DEF = "1";
    private static final String OPT_IMPORT_IMAGE_WORK_LAYER = "import_image_work_layer";
    private static final String OPT_IMPORT_IMAGE_WORK_LAYER_DEF = "0";
    /**
     * Same rule for images: "import_image_min_layer" holds the target layer, separate from
     * "import_image_min_layers" for the layer count.
     */
    private static final String OPT_IMPORT_IMAGE_TARGET_LAYER = "import_image_min_layer";
    private static final String OPT_IMPORT_IMAGE_TARGET_LAYER_DEF = "0";
    private static final String OPT_IMPORT_IMAGE_OPEN_NOTEBOOK = "import_image_open_notebook";
    private static final boolean OPT_IMPORT_IMAGE_OPEN_NOTEBOOK_DEF = true;
    private static final String OPT_IMPORT_IMAGE_SET_SETUP = "import_image_set_setup";
    private static final String OPT_IMPORT_IMAGE_SET_LEFT_MARGIN = "import_image_set_left_margin";
    /**
     * The image-set margins mirror the PDF crop margins and likewise default to "0.0".
     */
    private static final String OPT_IMPORT_IMAGE_SET_LEFT_MARGIN_DEF = "0.0";
    private static final String OPT_IMPORT_IMAGE_SET_RIGHT_MARGIN = "import_image_set_right_margin";
    private static final String OPT_IMPORT_IMAGE_SET_RIGHT_MARGIN_DEF = "0.0";
    private static final String OPT_IMPORT_IMAGE_SET_TOP_MARGIN = "import_image_set_top_margin";
    private static final String OPT_IMPORT_IMAGE_SET_TOP_MARGIN_DEF = "0.0";
    private static final String OPT_IMPORT_IMAGE_SET_BOTTOM_MARGIN = "import_image_set_bottom_margin";
    private static final String OPT_IMPORT_IMAGE_SET_BOTTOM_MARGIN_DEF = "0.0";
    private static final String OPT_IMPORT_IMAGE_SET_HORIZONTAL_GRAVITY = "import_image_set_horizontal_gravity";
    private static final String OPT_IMPORT_IMAGE_SET_HORIZONTAL_GRAVITY_DEF = "0";
    private static final String OPT_IMPORT_IMAGE_SET_VERTICAL_GRAVITY = "import_image_set_vertical_gravity";
    private static final String OPT_IMPORT_IMAGE_SET_VERTICAL_GRAVITY_DEF = "0";
    private static final String OPT_IMPORT_IMAGE_INITIAL_SCALE = "import_image_initial_scale";
    /**
     * The initial scale default "1.0" leaves the image size unchanged.
     */
    private static final String OPT_IMPORT_IMAGE_INITIAL_SCALE_DEF = "1.0";
    private static final String OPT_IMPORT_IMAGE_INITIAL_ROTATION = "import_image_initial_rotation";
    /**
     * The counter-clockwise flag defaults to true, but the rotation switch itself defaults to
     * false.
     */
    private static final boolean OPT_IMPORT_IMAGE_INITIAL_ROTATION_DEF = false;
    private static final String OPT_IMPORT_IMAGE_INITIAL_COUNTER_CLOCKWISE_ROTATION = "import_image_initial_counter_clockwise_rotation";
    private static final boolean OPT_IMPORT_IMAGE_INITIAL_COUNTER_CLOCKWISE_ROTATION_DEF = true;
    /**
     * The constant says "items" but the stored key says "entries". The key string, not the
     * constant name, is what stored preferences are matched against.
     */
    private static final String OPT_HIDE_SINGLE_PAGE_ITEMS = "hide_single_page_entries";
    private static final boolean OPT_HIDE_SINGLE_PAGE_ITEMS_DEF = true;
    private static final String OPT_HIDE_KEYBOARD_ICON = "hide_keyboard_icon";
    private static final boolean OPT_HIDE_KEYBOARD_ICON_DEF = false;
    /**
     * Same as above: the stored key uses "entry", not "item".
     */
    private static final String OPT_HIDE_CREATE_SHORTCUT_PAGE_ITEM = "hide_create_shortcut_page_entry";
    private static final boolean OPT_HIDE_CREATE_SHORTCUT_PAGE_ITEM_DEF = true;
    private static final String OPT_HIDE_ACTION_BAR_INITIALLY = "hide_action_bar_initially";
    private static final boolean OPT_HIDE_ACTION_BAR_INITIALLY_DEF = false;
    private static final String OPT_HIDE_APP_NAME = "hide_app_name";
    private static final boolean OPT_HIDE_APP_NAME_DEF = false;
    private static final String OPT_HIDE_ARROW_ICON = "hide_arrow_icon";
    private static final boolean OPT_HIDE_ARROW_ICON_DEF = true;
    private static final String OPT_HIDE_CUTTER_ICON = "hide_cutter_icon";
    private static final boolean OPT_HIDE_CUTTER_ICON_DEF = false;
    private static final String OPT_HIDE_DRAWING_ICON = "hide_drawing_icon";
    private static final boolean OPT_HIDE_DRAWING_ICON_DEF = true;
    private static final String OPT_HIDE_ERASER_ICON = "hide_eraser_icon";
    private static final boolean OPT_HIDE_ERASER_ICON_DEF = false;
    private static final String OPT_HIDE_FOLDER_PATH = "hide_folder_path";
    private static final boolean OPT_HIDE_FOLDER_PATH_DEF = false;
    private static final String OPT_HIDE_FOLDER_PATH_IN_NAVIGATION = "hide_folder_path_in_navigation";
    private static final boolean OPT_HIDE_FOLDER_PATH_IN_NAVIGATION_DEF = false;
    private static final String OPT_HIDE_HAND_ICON = "hide_hand_icon";
    private static final boolean OPT_HIDE_HAND_ICON_DEF = false;
    private static final String OPT_HIDE_INSERT_AFTER_ICON = "hide_insert_after_icon";
    private static final boolean OPT_HIDE_INSERT_AFTER_ICON_DEF = true;
    private static final String OPT_HIDE_LAYER_ICON = "hide_layer_icon";
    private static final boolean OPT_HIDE_LAYER_ICON_DEF = false;
    private static final String OPT_HIDE_MICROPHONE_ICON = "hide_microphone_icon";
    private static final boolean OPT_HIDE_MICROPHONE_ICON_DEF = true;
    /**
     * The constant is named for the navigation bar, but the stored key is "hide_system_bar". Keep
     * the string unchanged so existing saved choices are still found.
     */
    private static final String OPT_HIDE_NAVIGATION_BAR = "hide_system_bar";
    private static final boolean OPT_HIDE_NAVIGATION_BAR_DEF = false;
    private static final String OPT_HIDE_PAGE_BACKWARD_AND_FORWARD_ICONS = "hide_page_backward_and_forward_icons";
    private static final boolean OPT_HIDE_PAGE_BACKWARD_AND_FORWARD_ICONS_DEF = true;
    private static final String OPT_HIDE_PHOTO_CAMERA_ICON = "hide_photo_camera_icon";
    private static final boolean OPT_HIDE_PHOTO_CAMERA_ICON_DEF = true;
    private static final String OPT_HIDE_PLUS_ICON = "hide_plus_icon";
    private static final boolean OPT_HIDE_PLUS_ICON_DEF = false;
    private static final String OPT_HIDE_POINTER_ICON = "hide_pointer_icon";
    private static final boolean OPT_HIDE_POINTER_ICON_DEF = true;
    private static final String OPT_HIDE_PRESENTATION_ICON = "hide_presentation_icon";
    private static final boolean OPT_HIDE_PRESENTATION_ICON_DEF = true;
    private static final String OPT_HIDE_REDO_ICON = "hide_redo_icon";
    private static final boolean OPT_HIDE_REDO_ICON_DEF = true;
    private static final String OPT_HIDE_SHARE_ICON = "hide_share_icon";
    private static final boolean OPT_HIDE_SHARE_ICON_DEF = true;
    private static final String OPT_HIDE_SPEAKER_ICON = "hide_speaker_icon";
    private static final boolean OPT_HIDE_SPEAKER_ICON_DEF = true;
    private static final String OPT_HIDE_STATUS_BAR = "hide_status_bar";
    private static final boolean OPT_HIDE_STATUS_BAR_DEF = false;
    /**
     * The stored key is "hide_camera_icon" without "video". It must stay distinct from
     * "hide_photo_camera_icon" below, and renaming it would drop the saved setting.
     */
    private static final String OPT_HIDE_VIDEO_CAMERA_ICON = "hide_camera_icon";
    private static final boolean OPT_HIDE_VIDEO_CAMERA_ICON_DEF = true;
    private static final String OPT_HIDE_ZOOM_ICON = "hide_zoom_icon";
    private static final boolean OPT_HIDE_ZOOM_ICON_DEF = true;
    private static final String OPT_IGNORE_INPUT_WINDOW_FRAME = "ignore_input_window_frame";
    private static final boolean OPT_IGNORE_INPUT_WINDOW_FRAME_DEF = true;
    private static final String OPT_GLOBAL_SEARCH_INVERSE_SORTING = "global_search_inverse_sorting";
    private static final boolean OPT_GLOBAL_SEARCH_INVERSE_SORTING_DEF = false;
    private static final String OPT_INCLUDE_FOLDER_NAMES_INTO_GLOBAL_SEARCH = "include_folder_names_into_global_search";
    private static final boolean OPT_INCLUDE_FOLDER_NAMES_INTO_GLOBAL_SEARCH_DEF = true;
    private static final String OPT_INCLUDE_FOLDER_NAMES_INTO_SEARCH = "include_folder_names_into_search";
    private static final boolean OPT_INCLUDE_FOLDER_NAMES_INTO_SEARCH_DEF = true;
    /**
     * The three tag switches for Evernote export differ in their defaults: the full-name and app
     * tags default to true, and the custom tag to false.
     */
    private static final String OPT_INCLUDE_FULLNAME_TAG_INTO_EVERNOTE_EXPORT = "include_fullname_tag_into_evernote_export";
    private static final boolean OPT_INCLUDE_FULLNAME_TAG_INTO_EVERNOTE_EXPORT_DEF = true;
    private static final String OPT_INCLUDE_APP_TAG_INTO_EVERNOTE_EXPORT = "include_app_tag_into_evernote_export";
    private static final boolean OPT_INCLUDE_APP_TAG_INTO_EVERNOTE_EXPORT_DEF = true;
    private static final String OPT_INCLUDE_CUSTOM_TAG_INTO_EVERNOTE_EXPORT = "include_custom_tag_into_evernote_export";
    private static final boolean OPT_INCLUDE_CUSTOM_TAG_INTO_EVERNOTE_EXPORT_DEF = false;
    private static final String OPT_INCLUDE_INDEX_INTO_EVERNOTE_EXPORT = "include_index_into_evernote_export";
	// various startup modes of the app
	private final static String	OPT_INITIAL_MODE = "initial_mode";
	
	/**
	 * The key strings below are what stored settings are saved under, so changing a string leaves
	 * any value saved under the old key behind and the default applies again. The Java constant
	 * names can be renamed freely.
	 */
	private static final String OPT_INPUT_ZONE_AUTO_MOVE = "input_zone_auto_move";
	private static final boolean OPT_INPUT_ZONE_AUTO_MOVE_DEF = true;
	/**
	 * The constant name includes DELAY_AUTO_MOVE, but the key is just "input_zone_auto_new_line".
	 * Search by the key string, not the constant name, when matching this against preference XML.
	 */
	private static final String OPT_INPUT_ZONE_DELAY_AUTO_MOVE_AUTO_NEW_LINE = "input_zone_auto_new_line";
	private static final boolean OPT_INPUT_ZONE_DELAY_AUTO_MOVE_AUTO_NEW_LINE_DEF = false;
	private static final String OPT_INPUT_ZONE_DELAY_AUTO_MOVE_AUTO_NEW_LINE_ADJUST = "input_zone_auto_new_line_adjust";
	private static final boolean OPT_INPUT_ZONE_DELAY_AUTO_MOVE_AUTO_NEW_LINE_ADJUST_DEF = false;
	private static final String OPT_INPUT_ZONE_DELAY_AUTO_MOVE_AUTO_NEW_LINE_INDENT = "input_zone_auto_new_line_indent";
	/**
	 * Numeric defaults in this class are strings, not floats or ints. The stored value is text and
	 * has to be parsed where it is read, so a default must stay a parseable number written with a
	 * dot, such as "0.0".
	 */
	private static final String OPT_INPUT_ZONE_DELAY_AUTO_MOVE_AUTO_NEW_LINE_INDENT_DEF = "0.0";
	private static final String OPT_INPUT_ZONE_DELAY_AUTO_MOVE_AUTO_NEW_LINE_STEP_SIZE = "input_zone_auto_new_line_step_size";
	/**
	 * Like the other numeric defaults, this is a decimal string; "0.05" parses to 0.05.
	 */
	private static final String OPT_INPUT_ZONE_DELAY_AUTO_MOVE_AUTO_NEW_LINE_STEP_SIZE_DEF = "0.05";
	private static final String OPT_INPUT_ZONE_AUTO_MOVE_MODE = "input_zone_auto_move_mode";
	/**
	 * The auto-move mode is kept as a string holding an integer, "0" by default, not as an int
	 * preference.
	 */
	private static final String OPT_INPUT_ZONE_AUTO_MOVE_MODE_DEF = "0";
	private static final String OPT_INPUT_ZONE_DELAY_AUTO_MOVE_DELAY = "input_zone_delay";
	/**
	 * The delay default "0" is an integer string, unlike the neighbouring fraction defaults, which
	 * are written as decimals.
	 */
	private static final String OPT_INPUT_ZONE_DELAY_AUTO_MOVE_DELAY_DEF = "0";
	private static final String OPT_INPUT_ZONE_DELAY_AUTO_MOVE_PASSIVE_FRACTION = "input_zone_passive_fraction";
	/**
	 * The passive and keep fractions default to "0.0" and "0.1". Both are decimal strings to be
	 * parsed before use.
	 */
	private static final String OPT_INPUT_ZONE_DELAY_AUTO_MOVE_PASSIVE_FRACTION_DEF = "0.0";
	private static final String OPT_INPUT_ZONE_DELAY_AUTO_MOVE_KEEP_FRACTION = "input_zone_keep_fraction";
	private static final String OPT_INPUT_ZONE_DELAY_AUTO_MOVE_KEEP_FRACTION_DEF = "0.1";
	
	/**
	 * The key strings here are written out separately from the constant names and do not always
	 * follow the same pattern.
	 */
	private static final String OPT_INPUT_ZONE_ICON = "input_zone_icon";
	private static final boolean OPT_INPUT_ZONE_ICON_DEF = false;
	private static final String OPT_INPUT_ZONE_BOTTOM_SAFE_ZONE = "input_zone_bottom_safe_zone";
	private static final boolean OPT_INPUT_ZONE_BOTTOM_SAFE_ZONE_DEF = false;
	/**
	 * The bottom safe zone has separate portrait and landscape fractions. Portrait defaults to
	 * "0.39" and landscape to "0.2", so the two orientations start with different values.
	 */
	private static final String OPT_INPUT_ZONE_BOTTOM_SAFE_ZONE_FRACTION_PORTRAIT = "input_zone_bottom_safe_zone_fraction_portrait";
	private static final String OPT_INPUT_ZONE_BOTTOM_SAFE_ZONE_FRACTION_LANDSCAPE = "input_zone_bottom_safe_zone_fraction_landscape";
	/**
	 * The two fraction defaults are declared in a different order from their keys above. Pair them
	 * by name, not by position.
	 */
	private static final String OPT_INPUT_ZONE_BOTTOM_SAFE_ZONE_FRACTION_PORTRAIT_DEF = "0.39";
	private static final String OPT_INPUT_ZONE_BOTTOM_SAFE_ZONE_FRACTION_LANDSCAPE_DEF = "0.2";
	
	private static final String OPT_INPUT_ZONE_BUTTON_SIZE = "input_zone_button_size";
	/**
	 * Button size defaults to "1.0" and, like the other numeric options, is stored as a decimal
	 * string.
	 */
	private static final String OPT_INPUT_ZONE_BUTTON_SIZE_DEF = "1.0";
	
	private static final String OPT_INPUT_ZONE_FRACTION_PORTRAIT = "input_zone_fraction_portrait";
	/**
	 * The input zone size is kept per orientation. Portrait defaults to "0.31" and landscape to
	 * "0.5".
	 */
	private static final String OPT_INPUT_ZONE_FRACTION_PORTRAIT_DEF = "0.31";
	private static final String OPT_INPUT_ZONE_FRACTION_LANDSCAPE = "input_zone_fraction_landscape";
	private static final String OPT_INPUT_ZONE_FRACTION_LANDSCAPE_DEF = "0.5";
	
	private static final String OPT_INPUT_ZONE_ALL_DISPLAYED_LAYERS = "input_zone_all_displayed_layers";
	private static final boolean OPT_INPUT_ZONE_ALL_DISPLAYED_LAYERS_DEF = false;
	
	/**
	 * A boolean that chooses between two left/right step sizes. It is off by default.
	 */
	private static final String OPT_INPUT_ZONE_LEFT_RIGHT_STEP_SIZE_SECOND_MODE = "input_zone_left_right_step_size_second_mode";
	private static final boolean OPT_INPUT_ZONE_LEFT_RIGHT_STEP_SIZE_SECOND_MODE_DEF = false;
	/**
	 * The default is declared before its key here, the reverse of the surrounding pairs.
	 */
	private static final String OPT_INPUT_ZONE_LEFT_RIGHT_STEP_SIZE_DEF = "0.02";
	private static final String OPT_INPUT_ZONE_LEFT_RIGHT_STEP_SIZE = "input_zone_left_right_step_size";
	/**
	 * The second step size has its own key with a "2" suffix. Its default "0.9" is far larger than
	 * the first step size's "0.02".
	 */
	private static final String OPT_INPUT_ZONE_LEFT_RIGHT_STEP_SIZE2 = "input_zone_left_right_step_size2";
	private static final String OPT_INPUT_ZONE_LEFT_RIGHT_STEP_SIZE2_DEF = "0.9";
	
	
	/**
	 * This key differs from OPT_INITIAL_MODE only by its "_setup" suffix. Keep the two strings
	 * distinct so the settings do not overwrite each other.
	 */
	private static final String OPT_INITIAL_MODE_SETUP = "initial_mode_setup";

	// Evernote related user options
	private static final String OPT_INCLUDE_TAGS_INTO_EVERNOTE_EXPORT = "include_tags_into_evernote_export";
	/**
	 * Evernote export flags come in key/default pairs. Tags and layers 1 to 3 are on by default.
	 */
	private static final boolean OPT_INCLUDE_TAGS_INTO_EVERNOTE_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_LAYER1_INTO_EVERNOTE_EXPORT = "include_layer1_into_evernote_export";
	private static final boolean OPT_INCLUDE_LAYER1_INTO_EVERNOTE_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_LAYER2_INTO_EVERNOTE_EXPORT = "include_layer2_into_evernote_export";
	private static final boolean OPT_INCLUDE_LAYER2_INTO_EVERNOTE_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_LAYER3_INTO_EVERNOTE_EXPORT = "include_layer3_into_evernote_export";
	private static final boolean OPT_INCLUDE_LAYER3_INTO_EVERNOTE_EXPORT_DEF = true;
	private static final String OPT_INDIVIDUAL_LAYERS_INTO_EVERNOTE_EXPORT = "individual_layers_into_evernote_export";
	/**
	 * Exporting layers individually and restricting export to visible layers are both off by
	 * default.
	 */
	private static final boolean OPT_INDIVIDUAL_LAYERS_INTO_EVERNOTE_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_VISIBLE_LAYERS_INTO_EVERNOTE_EXPORT = "include_visible_layers_into_evernote_export";
	private static final boolean OPT_INCLUDE_VISIBLE_LAYERS_INTO_EVERNOTE_EXPORT_DEF = false;
	/**
	 * This key says "page_background" while the constant says PAPER_BACKGROUND. The general and
	 * OneNote variants use "paper_background" in their keys instead, so the wording of the keys is
	 * not uniform across export targets.
	 */
	private static final String OPT_INCLUDE_PAPER_BACKGROUND_INTO_EVERNOTE_EXPORT = "include_page_background_into_evernote_export";
	private static final boolean OPT_INCLUDE_PAPER_BACKGROUND_INTO_EVERNOTE_EXPORT_DEF = false;
	/**
	 * The same page/paper mismatch applies to the pattern key.
	 */
	private static final String OPT_INCLUDE_PAPER_PATTERN_INTO_EVERNOTE_EXPORT = "include_page_pattern_into_evernote_export";
	private static final boolean OPT_INCLUDE_PAPER_PATTERN_INTO_EVERNOTE_EXPORT_DEF = false;
	/**
	 * The text layer is on by default. PDF, videos, recordings and keywords are off.
	 */
	private static final String OPT_INCLUDE_TEXT_LAYER_INTO_EVERNOTE_EXPORT = "include_text_layer_into_evernote_export";
	private static final boolean OPT_INCLUDE_TEXT_LAYER_INTO_EVERNOTE_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_PDF_INTO_EVERNOTE_EXPORT = "include_pdf_into_evernote_export";
	private static final boolean OPT_INCLUDE_PDF_INTO_EVERNOTE_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_VIDEOS_INTO_EVERNOTE_EXPORT = "include_videos_into_evernote_export";
	private static final boolean OPT_INCLUDE_VIDEOS_INTO_EVERNOTE_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_RECORDINGS_INTO_EVERNOTE_EXPORT = "include_recordings_into_evernote_export";
	private static final boolean OPT_INCLUDE_RECORDINGS_INTO_EVERNOTE_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_KEYWORDS_INTO_EVERNOTE_EXPORT = "include_keywords_into_evernote_export";
	private static final boolean OPT_INCLUDE_KEYWORDS_INTO_EVERNOTE_EXPORT_DEF = false;
	
	/**
	 * The general export options mirror the Evernote set, and the defaults match flag for flag.
	 * These keys use "paper_" rather than "page_".
	 */
	private static final String OPT_INCLUDE_PAPER_BACKGROUND_INTO_GENERAL_EXPORT = "include_paper_background_into_general_export";
	private static final boolean OPT_INCLUDE_PAPER_BACKGROUND_INTO_GENERAL_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_PAPER_PATTERN_INTO_GENERAL_EXPORT = "include_paper_pattern_into_general_export";
	private static final boolean OPT_INCLUDE_PAPER_PATTERN_INTO_GENERAL_EXPORT_DEF = false;
	/**
	 * JPEG inclusion exists only among the general export options shown here. It is off by
	 * default.
	 */
	private static final String OPT_INCLUDE_JPEG_INTO_GENERAL_EXPORT = "include_jpeg_into_general_export";
	private static final boolean OPT_INCLUDE_JPEG_INTO_GENERAL_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_TEXT_LAYER_INTO_GENERAL_EXPORT = "include_text_layer_into_general_export";
	private static final boolean OPT_INCLUDE_TEXT_LAYER_INTO_GENERAL_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_LAYER1_INTO_GENERAL_EXPORT = "include_layer1_into_general_export";
	private static final boolean OPT_INCLUDE_LAYER1_INTO_GENERAL_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_LAYER2_INTO_GENERAL_EXPORT = "include_layer2_into_general_export";
	private static final boolean OPT_INCLUDE_LAYER2_INTO_GENERAL_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_LAYER3_INTO_GENERAL_EXPORT = "include_layer3_into_general_export";
	private static final boolean OPT_INCLUDE_LAYER3_INTO_GENERAL_EXPORT_DEF = true;
	private static final String OPT_INDIVIDUAL_LAYERS_INTO_GENERAL_EXPORT = "individual_layers_into_general_export";
	private static final boolean OPT_INDIVIDUAL_LAYERS_INTO_GENERAL_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_PDF_INTO_GENERAL_EXPORT = "include_pdf_into_general_export";
	private static final boolean OPT_INCLUDE_PDF_INTO_GENERAL_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_VIDEOS_INTO_GENERAL_EXPORT = "include_videos_into_general_export";
	private static final boolean OPT_INCLUDE_VIDEOS_INTO_GENERAL_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_RECORDINGS_INTO_GENERAL_EXPORT = "include_recordings_into_general_export";
	private static final boolean OPT_INCLUDE_RECORDINGS_INTO_GENERAL_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_VISIBLE_LAYERS_INTO_GENERAL_EXPORT = "include_visible_layers_into_general_export";
	private static final boolean OPT_INCLUDE_VISIBLE_LAYERS_INTO_GENERAL_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_KEYWORDS_INTO_GENERAL_EXPORT = "include_keywords_into_general_export";
	private static final boolean OPT_INCLUDE_KEYWORDS_INTO_GENERAL_EXPORT_DEF = false;
	
	/**
	 * The global search flags are all on by default. They are separate keys from the search flags
	 * below, so each set is stored on its own.
	 */
	private static final String OPT_INCLUDE_KEYWORDS_INTO_GLOBAL_SEARCH = "include_keywords_into_global_search";
	private static final boolean OPT_INCLUDE_KEYWORDS_INTO_GLOBAL_SEARCH_DEF = true;
	private static final String OPT_INCLUDE_TEXT_INTO_GLOBAL_SEARCH = "include_text_into_global_search";
	private static final boolean OPT_INCLUDE_TEXT_INTO_GLOBAL_SEARCH_DEF = true;
	private static final String OPT_INCLUDE_NOTEBOOK_NAMES_INTO_GLOBAL_SEARCH = "include_notebook_names_into_global_search";
	private static final boolean OPT_INCLUDE_NOTEBOOK_NAMES_INTO_GLOBAL_SEARCH_DEF = true;
	private static final String OPT_INCLUDE_RECORDING_NAMES_INTO_GLOBAL_SEARCH = "include_recording_names_into_global_search";
	private static final boolean OPT_INCLUDE_RECORDING_NAMES_INTO_GLOBAL_SEARCH_DEF = true;
	private static final String OPT_INCLUDE_VIDEO_NAMES_INTO_GLOBAL_SEARCH = "include_video_names_into_global_search";
	private static final boolean OPT_INCLUDE_VIDEO_NAMES_INTO_GLOBAL_SEARCH_DEF = true;
	
	
	
	/**
	 * The search flags are independent of the global search flags above, even though both sets
	 * have identical defaults.
	 */
	private static final String OPT_INCLUDE_KEYWORDS_INTO_SEARCH = "include_keywords_into_search";
	private static final boolean OPT_INCLUDE_KEYWORDS_INTO_SEARCH_DEF = true;
	private static final String OPT_INCLUDE_TEXT_INTO_SEARCH = "include_text_into_search";
	private static final boolean OPT_INCLUDE_TEXT_INTO_SEARCH_DEF = true;
	private static final String OPT_INCLUDE_NOTEBOOK_NAMES_INTO_SEARCH = "include_notebook_names_into_search";
	private static final boolean OPT_INCLUDE_NOTEBOOK_NAMES_INTO_SEARCH_DEF = true;
	private static final String OPT_INCLUDE_RECORDING_NAMES_INTO_SEARCH = "include_recording_names_into_search";
	private static final boolean OPT_INCLUDE_RECORDING_NAMES_INTO_SEARCH_DEF = true;
	private static final String OPT_INCLUDE_VIDEO_NAMES_INTO_SEARCH = "include_video_names_into_search";
	private static final boolean OPT_INCLUDE_VIDEO_NAMES_INTO_SEARCH_DEF = true;
	
	
	/**
	 * For shared pages, pattern and background are off by default, and both keys use "page_"
	 * wording.
	 */
	private static final String OPT_INCLUDE_PAPER_PATTERN_INTO_SHARED_PAGE = "include_page_pattern_into_shared_page";
	private static final boolean OPT_INCLUDE_PAPER_PATTERN_INTO_SHARED_PAGE_DEF = false;
	private static final String OPT_INCLUDE_PAPER_BACKGROUND_INTO_SHARED_PAGE = "include_page_background_into_shared_page";
	private static final boolean OPT_INCLUDE_PAPER_BACKGROUND_INTO_SHARED_PAGE_DEF = false;
	
	/**
	 * This is the only paper-pattern option in the class that defaults to true.
	 */
	private static final String OPT_INCLUDE_PAPER_PATTERN_INTO_WIDGET = "include_paper_pattern_into_widget";
	private static final boolean OPT_INCLUDE_PAPER_PATTERN_INTO_WIDGET_DEF = true;
	
	
	// export to ONENOTE
	private static final String OPT_INDIVIDUAL_LAYERS_INTO_ONENOTE_EXPORT = "individual_layers_into_onenote_export";
	/**
	 * The OneNote export options cover the same ground as the Evernote ones. Individual pages, the
	 * text layer and layers 1 to 3 are on by default. The index, keywords, PDF, media, background
	 * and pattern are off.
	 */
	private static final boolean OPT_INDIVIDUAL_LAYERS_INTO_ONENOTE_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_VISIBLE_LAYERS_INTO_ONENOTE_EXPORT = "include_visible_layers_into_onenote_export";
	private static final boolean OPT_INCLUDE_VISIBLE_LAYERS_INTO_ONENOTE_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_PAPER_BACKGROUND_INTO_ONENOTE_EXPORT = "include_paper_background_into_onenote_export";
	private static final boolean OPT_INCLUDE_PAPER_BACKGROUND_INTO_ONENOTE_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_PAPER_PATTERN_INTO_ONENOTE_EXPORT = "include_paper_pattern_into_onenote_export";
	private static final boolean OPT_INCLUDE_PAPER_PATTERN_INTO_ONENOTE_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_TEXT_LAYER_INTO_ONENOTE_EXPORT = "include_text_layer_into_onenote_export";
	private static final boolean OPT_INCLUDE_TEXT_LAYER_INTO_ONENOTE_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_VIDEOS_INTO_ONENOTE_EXPORT = "include_videos_into_onenote_export";
	private static final boolean OPT_INCLUDE_VIDEOS_INTO_ONENOTE_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_RECORDINGS_INTO_ONENOTE_EXPORT = "include_recordings_into_onenote_export";
	private static final boolean OPT_INCLUDE_RECORDINGS_INTO_ONENOTE_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_PDF_INTO_ONENOTE_EXPORT = "include_pdf_into_onenote_export";
	private static final boolean OPT_INCLUDE_PDF_INTO_ONENOTE_EXPORT_DEF = false;
	/**
	 * Individual pages are on by default for OneNote, Evernote and general export alike.
	 */
	private static final String OPT_INCLUDE_INDIVIDUAL_PAGES_INTO_ONENOTE_EXPORT = "include_individual_pages_into_onenote_export";
	private static final boolean OPT_INCLUDE_INDIVIDUAL_PAGES_INTO_ONENOTE_EXPORT_DEF = true;
	/**
	 * The index is off by default for every export target that has the option.
	 */
	private static final String OPT_INCLUDE_INDEX_INTO_ONENOTE_EXPORT = "include_index_into_onenote_export";
	private static final boolean OPT_INCLUDE_INDEX_INTO_ONENOTE_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_LAYER1_INTO_ONENOTE_EXPORT = "include_layer1_into_onenote_export";
	private static final boolean OPT_INCLUDE_LAYER1_INTO_ONENOTE_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_LAYER2_INTO_ONENOTE_EXPORT = "include_layer2_into_onenote_export";
	private static final boolean OPT_INCLUDE_LAYER2_INTO_ONENOTE_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_LAYER3_INTO_ONENOTE_EXPORT = "include_layer3_into_onenote_export";
	private static final boolean OPT_INCLUDE_LAYER3_INTO_ONENOTE_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_KEYWORDS_INTO_ONENOTE_EXPORT = "include_keywords_into_onenote_export";
	private static final boolean OPT_INCLUDE_KEYWORDS_INTO_ONENOTE_EXPORT_DEF = false;
	
	
	/**
	 * These Evernote options are declared here, apart from the Evernote block above, but they use
	 * the same key naming.
	 */
	private static final String OPT_INCLUDE_INDIVIDUAL_PAGES_INTO_EVERNOTE_EXPORT = "include_individual_pages_into_evernote_export";
	private static final boolean OPT_INCLUDE_INDIVIDUAL_PAGES_INTO_EVERNOTE_EXPORT_DEF = true;
	/**
	 * The name tag defaults to on and the path tag to off.
	 */
	private static final String OPT_INCLUDE_NAME_TAG_INTO_EVERNOTE_EXPORT = "include_name_tag_into_evernote_export";
	private static final boolean OPT_INCLUDE_NAME_TAG_INTO_EVERNOTE_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_PATH_TAG_INTO_EVERNOTE_EXPORT = "include_path_tag_into_evernote_export";
	private static final boolean OPT_INCLUDE_PATH_TAG_INTO_EVERNOTE_EXPORT_DEF = false;
	private static final boolean OPT_INCLUDE_INDEX_INTO_EVERNOTE_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_INDIVIDUAL_PAGES_INTO_GENERAL_EXPORT = "include_individual_pages_into_general_export";
	/**
	 * Individual pages default to on and the index to off for general export, matching the other
	 * targets.
	 */
	private static final boolean OPT_INCLUDE_INDIVIDUAL_PAGES_INTO_GENERAL_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_INDEX_INTO_GENERAL_EXPORT = "include_index_into_general_export";
	private static final boolean OPT_INCLUDE_INDEX_INTO_GENERAL_EXPORT_DEF = false;

	
	// export to PDF
	private static final String OPT_INCLUDE_LAYER1_INTO_PDF_EXPORT = "include_layer1_into_pdf_export";
	/**
	 * PDF export has the same layer, text layer, background, pattern, visible-layer and keyword
	 * flags as the other targets. Layers and text are on by default, and the rest are off.
	 */
	private static final boolean OPT_INCLUDE_LAYER1_INTO_PDF_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_LAYER2_INTO_PDF_EXPORT = "include_layer2_into_pdf_export";
	private static final boolean OPT_INCLUDE_LAYER2_INTO_PDF_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_LAYER3_INTO_PDF_EXPORT = "include_layer3_into_pdf_export";
	private static final boolean OPT_INCLUDE_LAYER3_INTO_PDF_EXPORT_DEF = true;
	private static final String OPT_INCLUDE_TEXT_LAYER_INTO_PDF_EXPORT = "include_text_layer_into_pdf_export";
	private static final boolean OPT_INCLUDE_TEXT_LAYER_INTO_PDF_EXPORT_DEF = true;
	/**
	 * These keys use "page_" wording, as the Evernote and shared-page keys do.
	 */
	private static final String OPT_INCLUDE_PAPER_BACKGROUND_INTO_PDF_EXPORT = "include_page_background_into_pdf_export";
	private static final boolean OPT_INCLUDE_PAPER_BACKGROUND_INTO_PDF_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_PAPER_PATTERN_INTO_PDF_EXPORT = "include_page_pattern_into_pdf_export";
	private static final boolean OPT_INCLUDE_PAPER_PATTERN_INTO_PDF_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_VISIBLE_LAYERS_INTO_PDF_EXPORT = "include_visible_layers_into_pdf_export";
	private static final boolean OPT_INCLUDE_VISIBLE_LAYERS_INTO_PDF_EXPORT_DEF = false;
	private static final String OPT_INCLUDE_KEYWORDS_INTO_PDF_EXPORT = "include_keywords_into_pdf_export";
	private static final boolean OPT_INCLUDE_KEYWORDS_INTO_PDF_EXPORT_DEF = false;

	/**
	 * The default for OPT_INITIAL_MODE, declared at the end of the class, far from its key. It is
	 * the string "0", not an int.
	 */
	private static final String OPT_INITIAL_MODE_DEF = "0";
	/**
	 * Each key string is the name under which the value is stored in the shared preferences.
	 * Renaming a string leaves saved values under the old key, so users silently fall back to the
	 * default. Constant names can be changed freely.
	 */
	private static final String OPT_INVERTED_POINTER = "inverted_pointer";
	private static final boolean OPT_INVERTED_POINTER_DEF = false;

	private static final String OPT_KEEP_ZOOM_ACTIVE = "keep_zoom_active";
	private static final boolean OPT_KEEP_ZOOM_ACTIVE_DEF = false;

	private static final String OPT_PAGE_BUFFER = "page_buffer";
	private static final boolean OPT_PAGE_BUFFER_DEF = true;

	private static final String OPT_LARGER_VIDEO_SIZE = "larger_video_size";
	private static final boolean OPT_LARGER_VIDEO_SIZE_DEF = false;

	private static final String OPT_KEEP_SCREEN_ON = "keep_screen_on";
	private static final boolean OPT_KEEP_SCREEN_ON_DEF = true;

	private static final String OPT_LOWER_VIDEO_FRAME_RATE = "lower_video_frame_rate";
	private static final boolean OPT_LOWER_VIDEO_FRAME_RATE_DEF = true;

	/**
	 * The stored key is "keep_aspect_ratio_of_display" without a "video" suffix. Keep it that way
	 * so it still matches the values already saved, even though the presentation variant below has
	 * its own suffix.
	 */
	private static final String OPT_KEEP_ASPECT_RATIO_OF_DISPLAY_VIDEO = "keep_aspect_ratio_of_display";
	private static final boolean OPT_KEEP_ASPECT_RATIO_OF_DISPLAY_VIDEO_DEF = true;

	/**
	 * This key differs from the video variant above only by its suffix, so the two aspect-ratio
	 * settings are stored and read separately.
	 */
	private static final String OPT_KEEP_ASPECT_RATIO_OF_DISPLAY_PRESENTATION = "keep_aspect_ratio_of_display_presentation";
	private static final boolean OPT_KEEP_ASPECT_RATIO_OF_DISPLAY_PRESENTATION_DEF = true;

	private static final String OPT_KEEP_ASPECT_RATIO_OF_IMPORTED_PDF = "keep_aspect_ratio_of_imported_pdf";
	private static final boolean OPT_KEEP_ASPECT_RATIO_OF_IMPORTED_PDF_DEF = true;

	private static final String OPT_KEEP_ASPECT_RATIO_OF_IMPORTED_PAGES = "keep_aspect_ratio_of_imported_pages";
	private static final boolean OPT_KEEP_ASPECT_RATIO_OF_IMPORTED_PAGES_DEF = true;

	private static final String OPT_KEEP_ASPECT_RATIO_OF_IMPORTED_IMAGE_SET = "keep_aspect_ratio_of_imported_image_set";
	private static final boolean OPT_KEEP_ASPECT_RATIO_OF_IMPORTED_IMAGE_SET_DEF = true;

	private static final String OPT_LARGER_PAGE_CACHE = "larger_page_cache";
	private static final boolean OPT_LARGER_PAGE_CACHE_DEF = false;

	private static final String OPT_MANUAL_SCREEN_BRIGHTNESS = "manual_screen_brightness";
	private static final boolean OPT_MANUAL_SCREEN_BRIGHTNESS_DEF = false;

	private static final String OPT_KEEP_SCREEN_UNLOCKED = "keep_screen_unlocked";
	private static final boolean OPT_KEEP_SCREEN_UNLOCKED_DEF = false;

	private static final String OPT_LARGER_ICONS = "larger_icons";
	private static final boolean OPT_LARGER_ICONS_DEF = false;

	private static final String OPT_LARGER_POINTER = "larger_pointer";
	private static final boolean OPT_LARGER_POINTER_DEF = false;

	private static final String OPT_NARROW_ICONS = "narrow_icons";
	private static final boolean OPT_NARROW_ICONS_DEF = false;

	/**
	 * List-type choices are stored as strings, and this holds for numeric modes as well. Readers
	 * must parse "0" and similar defaults into numbers, and the default must be one of the entry
	 * values offered by the list.
	 */
	private static final String OPT_NARROW_ICONS_MODE = "narrow_icons_mode";
	private static final String OPT_NARROW_ICONS_MODE_DEF = "0";

	private static final String OPT_INVERT_COLORS_IN_WIDGET = "invert_colors_in_widget";
	private static final boolean OPT_INVERT_COLORS_IN_WIDGET_DEF = false;

	private static final String OPT_INVERT_COLORS_IN_PDF_EXPORT = "invert_colors_in_pdf_export";
	private static final boolean OPT_INVERT_COLORS_IN_PDF_EXPORT_DEF = false;

	private static final String OPT_NOTEBOOK_UUID_EVERNOTE_EXPORT = "notebook_uuid_evernote_export";
	private static final boolean OPT_NOTEBOOK_UUID_EVERNOTE_EXPORT_DEF = true;

	private static final String OPT_PAGED_KEYWORDS_IN_PDF_EXPORT = "paged_keywords_in_pdf_export";
	private static final boolean OPT_PAGED_KEYWORDS_IN_PDF_EXPORT_DEF = true;

	private static final String OPT_PERMANENTLY_DISPLAY_SCROLL_BARS = "permanently_display_scroll_bars";
	private static final boolean OPT_PERMANENTLY_DISPLAY_SCROLL_BARS_DEF = false;

	private static final String OPT_NOTEBOOKS_BOARD_DISPLAY_MINI_ICONS = "notebooks_board_display_mini_icons";
	private static final boolean OPT_NOTEBOOKS_BOARD_DISPLAY_MINI_ICONS_DEF = false;

	private static final String OPT_PAGE_SET_STAMP_PDF_EXPORT = "page_set_stamp_pdf_export";
	private static final boolean OPT_PAGE_SET_STAMP_PDF_EXPORT_DEF = false;

	private static final String OPT_NOTEBOOKS_BOARD_DISPLAY_AS_TREE = "notebooks_board_display_as_tree";
	private static final boolean OPT_NOTEBOOKS_BOARD_DISPLAY_AS_TREE_DEF = false;

	private static final String OPT_PLUS_SCROLLS_AFTER_APPEND = "plus_scrolls_after_append";
	private static final boolean OPT_PLUS_SCROLLS_AFTER_APPEND_DEF = true;

	private static final String OPT_NOTEBOOKS_BOARD_INVERSE_SORTING = "notebooks_board_inverse_sorting";
	private static final boolean OPT_NOTEBOOKS_BOARD_INVERSE_SORTING_DEF = false;

	private static final String OPT_NOTEBOOKS_BOARD_SORT_BY_DATE = "notebooks_board_sort_by_date";
	private static final boolean OPT_NOTEBOOKS_BOARD_SORT_BY_DATE_DEF = false;

	private static final String OPT_NOTEBOOKS_BOARD_SORT_BY_NAME_ALPHABETICALLY_AND_NUMERICALLY = "notebooks_board_sort_by_name_alphabetically_and_numerically";
	private static final boolean OPT_NOTEBOOKS_BOARD_SORT_BY_NAME_ALPHABETICALLY_AND_NUMERICALLY_DEF = false;

	/**
	 * The constant name speaks of a label, but the stored key ends in "cover". Code looking the
	 * value up must use the key string as it stands.
	 */
	private static final String OPT_NOTEBOOKS_BOARD_DISPLAY_FIRST_PAGE_AND_DO_NOT_DISPLAY_LABEL = "notebooks_board_display_first_page_and_do_not_display_cover";
	private static final boolean OPT_NOTEBOOKS_BOARD_DISPLAY_FIRST_PAGE_AND_DO_NOT_DISPLAY_LABEL_DEF = false;

	private static final String OPT_NOTEBOOKS_BOARD_SEARCH_INVERSE_SORTING = "notebooks_board_search_inverse_sorting";
	private static final boolean OPT_NOTEBOOKS_BOARD_SEARCH_INVERSE_SORTING_DEF = false;

	private static final String OPT_NOTEBOOKS_BOARD_SORT_BY_CREATION_DATE = "notebooks_board_sort_by_creation_date";
	private static final boolean OPT_NOTEBOOKS_BOARD_SORT_BY_CREATION_DATE_DEF = false;

	private static final String OPT_NOTEBOOKS_BOARD_DISPLAY_FIRST_PAGE = "notebooks_board_display_first_page";
	private static final boolean OPT_NOTEBOOKS_BOARD_DISPLAY_FIRST_PAGE_DEF = false;

	private static final String OPT_NOTEBOOKS_BOARD_FOLDER_NAME_BOLD = "notebooks_board_folder_name_bold";
	private static final boolean OPT_NOTEBOOKS_BOARD_FOLDER_NAME_BOLD_DEF = false;

	private static final String OPT_ONE_TIME_DRAWING_TOOLS = "one_time_drawing_tools";
	private static final boolean OPT_ONE_TIME_DRAWING_TOOLS_DEF = false;

	private static final String OPT_NOTEBOOKS_BOARD_DISPLAY_NAME = "notebooks_board_display_name";
	private static final boolean OPT_NOTEBOOKS_BOARD_DISPLAY_NAME_DEF = false;

	private static final String OPT_ONE_TIME_ERASER = "one_time_eraser";
	private static final boolean OPT_ONE_TIME_ERASER_DEF = false;

	/**
	 * The stored key is "one_time_hand" while the constant is named for a hand menu. The
	 * scroll-or-zoom variant below uses "one_time_hand2", so the two keys must stay distinct.
	 */
	private static final String OPT_ONE_TIME_HAND_MENU = "one_time_hand";
	private static final boolean OPT_ONE_TIME_HAND_MENU_DEF = false;

	private static final String OPT_ONE_TIME_CUTTER = "one_time_cutter";
	private static final boolean OPT_ONE_TIME_CUTTER_DEF = false;

	private static final String OPT_ONE_TIME_POINTER = "one_time_pointer";
	private static final boolean OPT_ONE_TIME_POINTER_DEF = false;

	private static final String OPT_ONE_TIME_HAND_SCROLL_OR_ZOOM = "one_time_hand2";
	private static final boolean OPT_ONE_TIME_HAND_SCROLL_OR_ZOOM_DEF = false;

	/**
	 * This key has no default constant, unlike its neighbours. Whoever reads it has to supply a
	 * fallback at the call site.
	 */
	private static final String OPT_NOTEBOOK_OVERVIEW_APPEARANCE = "notebook_overview_appearance";
	/**
	 * Like the notebook overview appearance key, this one has no default constant here.
	 */
	private static final String OPT_JAVASCRIPT_PAPER_PATTERN_OVERVIEW_APPEARANCE = "javascript_paper_pattern_overview_appearance";

	/**
	 * Zoom factors are kept as decimal strings, and "1.0" means unscaled. A value that is not a
	 * valid number fails to parse, so readers should fall back to this default.
	 */
	private static final String OPT_NOTEBOOK_OVERVIEW_ZOOM = "notebook_overview_zoom";
	private static final String OPT_NOTEBOOK_OVERVIEW_ZOOM_DEF = "1.0";

	private static final String OPT_JAVASCRIPT_PAPER_PATTERN_OVERVIEW_ZOOM = "javascript_paper_pattern_overview_zoom";
	private static final String OPT_JAVASCRIPT_PAPER_PATTERN_OVERVIEW_ZOOM_DEF = "1.0";

	private static final String OPT_NOTEBOOKS_BOARD_APPEARANCE = "notebooks_board_appearance";
	private static final String OPT_NOTEBOOKS_BOARD_APPEARANCE_DEF = "0";

	private static final String OPT_NOTEBOOKS_BOARD_NORMAL_TEXT_SIZE = "notebooks_board_normal_text_size";
	private static final String OPT_NOTEBOOKS_BOARD_NORMAL_TEXT_SIZE_DEF = "1.0";

	private static final String OPT_NOTEBOOKS_BOARD_COMPACT_TEXT_SIZE = "notebooks_board_compact_text_size";
	private static final String OPT_NOTEBOOKS_BOARD_COMPACT_TEXT_SIZE_DEF = "1.0";

	private static final String OPT_NOTEBOOKS_BOARD_ZOOM = "notebooks_board_zoom";
	private static final String OPT_NOTEBOOKS_BOARD_ZOOM_DEF = "1.0";

	/**
	 * This appearance key also comes without a default constant.
	 */
	private static final String OPT_NOTEBOOK_INDEX_APPEARANCE = "notebook_index_appearance";

	private static final String OPT_NOTEBOOK_INDEX_ZOOM = "notebook_index_zoom";
	private static final String OPT_NOTEBOOK_INDEX_ZOOM_DEF = "1.0";

	private static final String OPT_NOTEBOOK_CONTENT_OVERVIEW_ZOOM = "notebook_content_overview_zoom";
	private static final String OPT_NOTEBOOK_CONTENT_OVERVIEW_ZOOM_DEF = "1.0";

	private static final String OPT_NOTEBOOK_CONTENT_INDEX_ZOOM = "notebook_content_index_zoom";
	private static final String OPT_NOTEBOOK_CONTENT_INDEX_ZOOM_DEF = "1.0";

	private static final String OPT_NOTEBOOK_CONTENT_ORIENTATION = "notebook_content_orientation";
	private static final String OPT_NOTEBOOK_CONTENT_ORIENTATION_DEF = "0";

	private static final String OPT_NOTEBOOK_CONTENT_INDEX_INCLUDE_TOC = "notebook_content_index_include_toc";
	private static final boolean OPT_NOTEBOOK_CONTENT_INDEX_INCLUDE_TOC_DEF = false;

	private static final String OPT_NOTEBOOK_CONTENT_INDEX_INDEX_BEFORE_TOC = "notebook_content_index_index_before_toc";
	private static final boolean OPT_NOTEBOOK_CONTENT_INDEX_INDEX_BEFORE_TOC_DEF = false;

	private static final String OPT_NOTEBOOK_INDEX_INCLUDE_TOC = "notebook_index_include_toc";
	private static final boolean OPT_NOTEBOOK_INDEX_INCLUDE_TOC_DEF = true;

	private static final String OPT_NOTEBOOK_INDEX_INDEX_BEFORE_TOC = "notebook_index_index_before_toc";
	private static final boolean OPT_NOTEBOOK_INDEX_INDEX_BEFORE_TOC_DEF = false;

	/**
	 * These counts are stored as strings and must be parsed before use. The defaults are 18 custom
	 * pencils, 6 drawing tools and 6 palettes.
	 */
	private static final String OPT_NUMBER_OF_CUSTOM_PENCILS_IN_TOOLBOX = "number_of_custom_pencils_in_toolbox";
	private static final String OPT_NUMBER_OF_CUSTOM_PENCILS_IN_TOOLBOX_DEF = "18";

	private static final String OPT_NUMBER_OF_CUSTOM_DRAWING_TOOLS_IN_TOOLBOX = "number_of_custom_drawing_tools_in_toolbox";
	private static final String OPT_NUMBER_OF_CUSTOM_DRAWING_TOOLS_IN_TOOLBOX_DEF = "6";

	private static final String OPT_NUMBER_OF_PALETTES_IN_TOOLBOX = "number_of_palettes_in_toolbox";
	private static final String OPT_NUMBER_OF_PALETTES_IN_TOOLBOX_DEF = "6";

	/**
	 * Keys ending in "_setup" have no default value. They name preference entries that open
	 * further settings rather than storing a value of their own.
	 */
	private static final String OPT_PDF_DIRECTORY_SETUP = "pdf_directory_setup";

	private static final String OPT_PDF_DIRECTORY_FULL_DIRECTORY_NAME = "pdf_directory_full_directory_name";
	private static final String OPT_PDF_DIRECTORY_FULL_DIRECTORY_NAME_DEF = "";

	private static final String OPT_PDF_DIRECTORY_USE_PATH = "pdf_directory_use_path";
	private static final boolean OPT_PDF_DIRECTORY_USE_PATH_DEF = false;

	private static final String OPT_PDF_DIRECTORY_FLAT_PATH = "pdf_directory_flat_path";
	private static final boolean OPT_PDF_DIRECTORY_FLAT_PATH_DEF = false;

	private static final String OPT_PDF_DIRECTORY_REMOVE_NOTEBOOK_NAME = "pdf_directory_remove_notebook_name";
	private static final boolean OPT_PDF_DIRECTORY_REMOVE_NOTEBOOK_NAME_DEF = false;

	private static final String OPT_PAGE_WISE_VOLUME_KEY = "page_wise_volume_key";
	private static final boolean OPT_PAGE_WISE_VOLUME_KEY_DEF = false;

	private static final String OPT_PAGE_WISE_MOUSE_WHEEL = "page_wise_mouse_wheel";
	private static final boolean OPT_PAGE_WISE_MOUSE_WHEEL_DEF = false;

	private static final String OPT_PAGE_WISE_KEYBOARD_KEY = "page_wise_keyboard_key";
	private static final boolean OPT_PAGE_WISE_KEYBOARD_KEY_DEF = false;

	/**
	 * This is a setup entry with no stored default, like the other "_setup" keys.
	 */
	private static final String OPT_POINTER_SETUP = "pointer_setup";

	/**
	 * The offset time is stored as a whole-number string, with "0" as the default.
	 */
	private static final String OPT_OFFSET_TIME = "offset_time";
	private static final String OPT_OFFSET_TIME_DEF = "0";

	private static final String OPT_OFFSET_TIME_SETUP = "offset_time_setup";

	/**
	 * The default "-1" is outside the range of valid pencil indices. It has to be handled before
	 * the value is used as an index.
	 */
	private static final String OPT_POINTER_CUSTOM_PENCIL = "pointer_custom_pencil";
	private static final String OPT_POINTER_CUSTOM_PENCIL_DEF = "-1";

	private static final String OPT_MULTIPLEX_OFFSET_TIME = "multiplex_offset_time";
	private static final String OPT_MULTIPLEX_OFFSET_TIME_DEF = "0";

	/**
	 * The zoom limits are decimal strings, defaulting to 10.0 and 0.25. Any setting must keep the
	 * minimum below the maximum, or no zoom level can satisfy both. The defaults span a factor of
	 * 40.
	 */
	private static final String OPT_MAX_ZOOM = "max_zoom";
	private static final String OPT_MAX_ZOOM_DEF = "10.0";

	/**
	 * This is a setup entry for the zoom limits and has no stored default.
	 */
	private static final String OPT_MIN_MAX_ZOOM_SETUP = "min_max_zoom_setup";

	private static final String OPT_MIN_ZOOM = "min_zoom";
	private static final String OPT_MIN_ZOOM_DEF = "0.25";

	/**
	 * The stored key "inverse_velocity_dependency" does not mention width. The alpha counterpart
	 * below does carry "alpha", so the two cannot be confused, but neither key may be shortened
	 * further.
	 */
	private static final String OPT_INVERSE_WIDTH_VELOCITY_DEPENDENCY = "inverse_velocity_dependency";
	private static final boolean OPT_INVERSE_WIDTH_VELOCITY_DEPENDENCY_DEF = false;

	private static final String OPT_INVERSE_ALPHA_VELOCITY_DEPENDENCY = "inverse_alpha_velocity_dependency";
	private static final boolean OPT_INVERSE_ALPHA_VELOCITY_DEPENDENCY_DEF = false;

	/**
	 * This key has no default constant, so a fallback must be given wherever it is read.
	 */
	private static final String OPT_PRESSURE_SENSITIVE_MINIMUM_ALPHA = "pressure_sensitive_minimum_alpha";

	private static final String OPT_PRESSURE_SENSITIVE = "pressure_sensitive";
	private static final boolean OPT_PRESSURE_SENSITIVE_DEF = false;

	/**
	 * The presentation-layer and input-zone entries below are setup entries without stored
	 * defaults.
	 */
	private static final String OPT_PRESENTATION_LAYER_SETUP = "presentation_layer_setup";

	private static final String OPT_INPUT_ZONE_SETUP = "input_zone_setup";

	/**
	 * The stored key is spelled "input_zone_save_zone" and differs from the constant name. Saved
	 * values exist only under this exact spelling.
	 */
	private static final String OPT_INPUT_ZONE_SAFE_ZONE = "input_zone_save_zone";
	private static final boolean OPT_INPUT_ZONE_SAFE_ZONE_DEF = false;

	private static final String OPT_INPUT_ZONE_SHOW_BUTTONS = "input_zone_show_buttons";
	private static final boolean OPT_INPUT_ZONE_SHOW_BUTTONS_DEF = true;

	private static final String OPT_INPUT_ZONE_UNDO_REDO_BUTTONS = "input_zone_undo_redo_buttons";
	private static final boolean OPT_INPUT_ZONE_UNDO_REDO_BUTTONS_DEF = false;

	private static final String OPT_INPUT_ZONE_UNDO_DIRECTION_BUTTONS = "input_zone_undo_direction_buttons";
	private static final boolean OPT_INPUT_ZONE_UNDO_DIRECTION_BUTTONS_DEF = false;

	private static final String OPT_INPUT_ZONE_NEW_PAGE = "input_zone_new_page";
	private static final boolean OPT_INPUT_ZONE_NEW_PAGE_DEF = true;

	/**
	 * The auto-move values are decimal strings holding fractions. With the defaults, activation is
	 * at 0.5, the width is 0.2 and the kept fraction is 0.1.
	 */
	private static final String OPT_INPUT_ZONE_POSITION_AUTO_MOVE_ACTIVATE = "input_zone_position_auto_move_activate";
	private static final String OPT_INPUT_ZONE_POSITION_AUTO_MOVE_ACTIVATE_DEF = "0.5";

	private static final String OPT_INPUT_ZONE_POSITION_AUTO_MOVE_WIDTH = "input_zone_position_auto_move_width";
	private static final String OPT_INPUT_ZONE_POSITION_AUTO_MOVE_WIDTH_DEF = "0.2";

	private static final String OPT_INPUT_ZONE_POSITION_AUTO_MOVE_KEEP_FRACTION = "input_zone_position_auto_move_keep_fraction";
	private static final String OPT_INPUT_ZONE_POSITION_AUTO_MOVE_KEEP_FRACTION_DEF = "0.1";

	/**
	 * The stored key leaves out the "auto" that appears twice in the constant name. The step-size,
	 * indent and adjust keys below follow that same shortened prefix.
	 */
	private static final String OPT_INPUT_ZONE_POSITION_AUTO_MOVE_AUTO_NEW_LINE = "input_zone_position_auto_move_new_line";
	private static final boolean OPT_INPUT_ZONE_POSITION_AUTO_MOVE_AUTO_NEW_LINE_DEF = false;

	/**
	 * The new-line step defaults to 0.05 and the indent to 0.0, both stored as decimal strings.
	 */
	private static final String OPT_INPUT_ZONE_POSITION_AUTO_MOVE_AUTO_NEW_LINE_STEP_SIZE = "input_zone_position_auto_move_new_line_step_size";
	private static final String OPT_INPUT_ZONE_POSITION_AUTO_MOVE_AUTO_NEW_LINE_STEP_SIZE_DEF = "0.05";

	private static final String OPT_INPUT_ZONE_POSITION_AUTO_MOVE_AUTO_NEW_LINE_INDENT = "input_zone_position_auto_move_new_line_indent";
	private static final String OPT_INPUT_ZONE_POSITION_AUTO_MOVE_AUTO_NEW_LINE_INDENT_DEF = "0.0";

	private static final String OPT_INPUT_ZONE_POSITION_AUTO_MOVE_AUTO_NEW_LINE_ADJUST = "input_zone_position_auto_move_new_line_adjust";
	private static final boolean OPT_INPUT_ZONE_POSITION_AUTO_MOVE_AUTO_NEW_LINE_ADJUST_DEF = false;

	/**
	 * The up/down step defaults to 0.02. It is stored as a string and must be parsed as a decimal.
	 */
	private static final String OPT_INPUT_ZONE_UP_DOWN_STEP_SIZE = "input_zone_up_down_step_size";
	private static final String OPT_INPUT_ZONE_UP_DOWN_STEP_SIZE_DEF = "0.02";

	private static final String OPT_INPUT_ZONE_UP_DOWN_ADJUST = "input_zone_up_down_adjust";
	private static final boolean OPT_INPUT_ZONE_UP_DOWN_ADJUST_DEF = false;

	private static final String OPT_INPUT_ZONE_NEW_LINE_STEP_SIZE = "input_zone_new_line_step_size";
	private static final String OPT_INPUT_ZONE_NEW_LINE_STEP_SIZE_DEF = "0.05";

	private static final String OPT_INPUT_ZONE_NEW_LINE_ADJUST = "input_zone_new_line_adjust";
	private static final boolean OPT_INPUT_ZONE_NEW_LINE_ADJUST_DEF = false;

	private static final String OPT_INPUT_ZONE_NEW_LINE_INDENT = "input_zone_new_line_indent";
	private static final String OPT_INPUT_ZONE_NEW_LINE_INDENT_DEF = "0.0";

	private static final String OPT_INPUT_ZONE_TWO_FINGERS = "input_zone_two_fingers";
	private static final boolean OPT_INPUT_ZONE_TWO_FINGERS_DEF = true;

	/**
	 * The minimum distance is a decimal string and the delay a whole-number string. Both default
	 * to zero.
	 */
	private static final String OPT_INPUT_ZONE_TWO_FINGERS_MIN_DISTANCE = "input_zone_two_fingers_min_distance";
	private static final String OPT_INPUT_ZONE_TWO_FINGERS_MIN_DISTANCE_DEF = "0.0";

	private static final String OPT_INPUT_ZONE_TWO_FINGERS_DELAY = "input_zone_two_fingers_delay";
	private static final String OPT_INPUT_ZONE_TWO_FINGERS_DELAY_DEF = "0";

	private static final String OPT_INPUT_ZONE_USE_STYLUS = "input_zone_use_stylus";
	private static final boolean OPT_INPUT_ZONE_USE_STYLUS_DEF = false;

	private static final String OPT_INPUT_ZONE_OPAQUE = "input_zone_opaque";
	private static final boolean OPT_INPUT_ZONE_OPAQUE_DEF = false;

	/**
	 * The writing direction is a list choice stored as a string, with "0" as the default entry
	 * value.
	 */
	private static final String OPT_INPUT_ZONE_WRITING_DIRECTION = "input_zone_writing_direction";
	private static final String OPT_INPUT_ZONE_WRITING_DIRECTION_DEF = "0";
	/**
	 * Keys ending in _DEF hold the value used when nothing is stored yet under the matching key.
	 */
	private static final String OPT_THICKER = "thicker";
	private static final boolean OPT_THICKER_DEF = false;
	/**
	 * Keys without a _DEF partner, such as this one, have no default in this class.
	 */
	private static final String OPT_THICKER_SETUP = "thicker_setup";
	private static final String OPT_THICKER_FACTOR = "thicker_factor";
	/**
	 * This default is the text "1.0", not a float. It is stored as a string, so every reader of
	 * this key has to parse it and must handle text that is not a number.
	 */
	private static final String OPT_THICKER_FACTOR_DEF = "1.0";
	private static final String OPT_USE_APP_POPUP_MENU = "use_app_popup_menu";
	private static final boolean OPT_USE_APP_POPUP_MENU_DEF = true;
	private static final String OPT_SHARE_MP4_CONTAINER_FILE = "share_mp4_container_file";
	private static final boolean OPT_SHARE_MP4_CONTAINER_FILE_DEF = true;
	private static final String OPT_RECORD_IN_HIGHER_QUALITY = "record_in_higher_quality";
	private static final boolean OPT_RECORD_IN_HIGHER_QUALITY_DEF = false;
	private static final String OPT_SMALLER_VIDEO_SIZE = "smaller_video_size";
	private static final boolean OPT_SMALLER_VIDEO_SIZE_DEF = false;
	private static final String OPT_ROTATE_TOOLBOX_ORIENTATION = "rotate_toolbox_orientation";
	/**
	 * The three toolbox orientation defaults are all the string "0", so a list entry with the
	 * value "0" has to exist for each of them.
	 */
	private static final String OPT_ROTATE_TOOLBOX_ORIENTATION_DEF = "0";
	private static final String OPT_THINNER_TOOLBOX_ORIENTATION = "thinner_toolbox_orientation";
	private static final String OPT_THINNER_TOOLBOX_ORIENTATION_DEF = "0";
	private static final String OPT_THICKER_TOOLBOX_ORIENTATION = "thicker_toolbox_orientation";
	private static final String OPT_THICKER_TOOLBOX_ORIENTATION_DEF = "0";
	private static final String OPT_ROTATE_TOOLBOX = "rotate_toolbox";
	private static final boolean OPT_ROTATE_TOOLBOX_DEF = false;
	private static final String OPT_THINNER_TOOLBOX = "thinner_toolbox";
	private static final boolean OPT_THINNER_TOOLBOX_DEF = false;
	private static final String OPT_THICKER_TOOLBOX = "thicker_toolbox";
	private static final boolean OPT_THICKER_TOOLBOX_DEF = false;
	private static final String OPT_TOOLBOX_APPEARANCE = "toolbox_appearance";
	/**
	 * This default is the string "1", not an int. It has to match one of the stored list values
	 * for the appearance setting.
	 */
	private static final String OPT_TOOLBOX_APPEARANCE_DEF = "1";
	private static final String OPT_TOOLBOX_SETUP = "toolbox_setup";
	private static final String OPT_USE_CIRCLE_INSTEAD_OF_OVAL = "use_circle_instead_of_oval";
	private static final boolean OPT_USE_CIRCLE_INSTEAD_OF_OVAL_DEF = false;
	private static final String OPT_TRANSLUCENT_ICONS = "translucent_icons";
	private static final boolean OPT_TRANSLUCENT_ICONS_DEF = true;
	private static final String OPT_STEP_SIZE_VOLUME_KEY = "step_size_volume_key";
	/**
	 * The step size for volume keys, keyboard keys, arrows and the mouse wheel all default to the
	 * same text "0.02". Changing one does not change the others.
	 */
	private static final String OPT_STEP_SIZE_VOLUME_KEY_DEF = "0.02";
	private static final String OPT_THICKER_SCROLL_AND_ZOOM_BARS = "thicker_scroll_and_zoom_bars";
	private static final boolean OPT_THICKER_SCROLL_AND_ZOOM_BARS_DEF = false;
	private static final String OPT_THICKER_SCROLL_AND_ZOOM_BARS_FACTOR = "thicker_scroll_and_zoom_bars_factor";
	private static final String OPT_THICKER_SCROLL_AND_ZOOM_BARS_FACTOR_DEF = "1.0";
	private static final String OPT_SHOW_ZOOM_ANIMATION = "show_zoom_animation";
	private static final boolean OPT_SHOW_ZOOM_ANIMATION_DEF = true;
	private static final String OPT_SHOW_ZOOM_LEVEL_WHEN_ZOOMING = "show_zoom_level_when_zooming";
	private static final boolean OPT_SHOW_ZOOM_LEVEL_WHEN_ZOOMING_DEF = true;
	private static final String OPT_REMEMBER_NOTEBOOKS_BOARD_SEARCH = "remember_notebooks_board_search";
	private static final boolean OPT_REMEMBER_NOTEBOOKS_BOARD_SEARCH_DEF = false;
	private static final String OPT_START_SHARE_INTENT_AFTER_PDF_EXPORT = "start_share_intent_after_pdf_export";
	private static final boolean OPT_START_SHARE_INTENT_AFTER_PDF_EXPORT_DEF = false;
	private static final String OPT_START_VIEW_INTENT_AFTER_PDF_EXPORT = "start_view_intent_after_pdf_export";
	private static final boolean OPT_START_VIEW_INTENT_AFTER_PDF_EXPORT_DEF = true;
	private static final String OPT_SORTED_KEYWORDS_IN_PDF_EXPORT = "sorted_keywords_in_pdf_export";
	private static final boolean OPT_SORTED_KEYWORDS_IN_PDF_EXPORT_DEF = true;
	private static final String OPT_TIME_STAMP_PDF_EXPORT = "time_stamp_pdf_export";
	private static final boolean OPT_TIME_STAMP_PDF_EXPORT_DEF = false;
	private static final String OPT_TRANSLUCENT_BACKGROUND_IN_PDF_EXPORT = "translucent_background_in_pdf_export";
	private static final boolean OPT_TRANSLUCENT_BACKGROUND_IN_PDF_EXPORT_DEF = false;
	/**
	 * The constant name ends in ZOOMIN, but the stored key ends in "zooming". The key string is
	 * what counts for lookups.
	 */
	private static final String OPT_SHOW_PAGE_WHEN_SCROLLING_OR_ZOOMIN = "show_page_when_scrolling_or_zooming";
	private static final boolean OPT_SHOW_PAGE_WHEN_SCROLLING_OR_ZOOMIN_DEF = true;
	private static final String OPT_SHOW_PAGE_IN_PATTERN = "show_page_in_pattern";
	private static final boolean OPT_SHOW_PAGE_IN_PATTERN_DEF = true;
	private static final String OPT_SHOW_SCALE_AND_ANGLE = "show_scale_and_angle";
	private static final boolean OPT_SHOW_SCALE_AND_ANGLE_DEF = false;
	private static final String OPT_TWO_FINGERS_GESTURE_SETUP = "two_fingers_gesture_setup";
	private static final String OPT_STYLUS_BUTTON_SETUP = "stylus_button_setup";
	private static final String OPT_STYLUS_ERASER_SETUP = "stylus_eraser_setup";
	private static final String OPT_PRESSURE_SENSITIVE_SETUP = "pressure_sensitive_setup";
	private static final String OPT_USE_BACK_KEY_FOR_UNDO = "use_back_key_for_undo";
	private static final boolean OPT_USE_BACK_KEY_FOR_UNDO_DEF = false;
	private static final String OPT_SWAP_VOLUME_KEYS = "swap_volume_keys";
	private static final boolean OPT_SWAP_VOLUME_KEYS_DEF = false;
	private static final String OPT_STEP_SIZE_KEYBOARD_KEY = "step_size_keyboard_key";
	private static final String OPT_STEP_SIZE_KEYBOARD_KEY_DEF = "0.02";
	private static final String OPT_STEP_SIZE_ARROW = "step_size_arrow";
	private static final String OPT_STEP_SIZE_ARROW_DEF = "0.02";
	private static final String OPT_SMALLER_PAGE_CACHE = "smaller_page_cache";
	private static final boolean OPT_SMALLER_PAGE_CACHE_DEF = false;
	private static final String OPT_SAVE_CAMERA_FILES_TO_DCIM = "save_camera_files_to_dcim";
	private static final boolean OPT_SAVE_CAMERA_FILES_TO_DCIM_DEF = false;
	private static final String OPT_RESTART_RECORDINGS = "restart_recordings";
	private static final boolean OPT_RESTART_RECORDINGS_DEF = false;
	/**
	 * The constant ends in _WIDTH, but the stored key is "pressure_sensitive_minimum". Renaming
	 * the key string would lose earlier stored values.
	 */
	private static final String OPT_PRESSURE_SENSITIVE_MINIMUM_WIDTH = "pressure_sensitive_minimum";
	private static final String OPT_PRESSURE_SENSITIVE_MINIMUM_WIDTH_DEF = "0.1";
	/**
	 * This default has no matching key constant in this class. It only gives the fallback value
	 * "1.0".
	 */
	private static final String OPT_PRESSURE_SENSITIVE_MINIMUM_ALPHA_DEF = "1.0";
	/**
	 * The constant says SAFE, but the stored key says "save". The key text must stay as written,
	 * or earlier stored values can no longer be read.
	 */
	private static final String OPT_PROVIDE_SAFE_ZONE = "provide_save_zone";
	private static final boolean OPT_PROVIDE_SAFE_ZONE_DEF = false;
	private static final String OPT_PROVIDE_INPUT_ZONE = "provide_input_zone";
	private static final boolean OPT_PROVIDE_INPUT_ZONE_DEF = false;
	private static final String OPT_SHIFT_INPUT_ALTERNATIVE = "shift_input_alternative";
	private static final boolean OPT_SHIFT_INPUT_ALTERNATIVE_DEF = false;
	private static final String OPT_SAFE_ZONE_ONE_FINGER_GESTURE = "safe_zone_one_finger_gesture";
	private static final boolean OPT_SAFE_ZONE_ONE_FINGER_GESTURE_DEF = false;
	private static final String OPT_SAFE_ZONE_SNAP_TO_BOUNDARY = "safe_zone_snap_to_boundary";
	private static final boolean OPT_SAFE_ZONE_SNAP_TO_BOUNDARY_DEF = false;
	private static final String OPT_STYLUS_BUTTON_HOVER_MODE = "stylus_button_hover_mode";
	private static final boolean OPT_STYLUS_BUTTON_HOVER_MODE_DEF = true;
	private static final String OPT_REMEMBER_TEXT_LAYER_SEARCH = "remember_text_layer_search";
	private static final boolean OPT_REMEMBER_TEXT_LAYER_SEARCH_DEF = true;
	private static final String OPT_TEXT_LAYER_SETUP = "text_layer_setup";
	/**
	 * The text layer shortcut keys below all share the single default
	 * OPT_TEXT_LAYER_SHORT_CUT_DEF, which is "0".
	 */
	private static final String OPT_TEXT_LAYER_SHORT_CUT = "text_layer_short_cut";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_BOLD = "text_layer_short_cut_bold";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_DEFAULT_STYLE = "text_layer_short_cut_default_style";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_FIND = "text_layer_short_cut_find";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_ITALIC = "text_layer_short_cut_italic";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_LARGER = "text_layer_short_cut_larger";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_LRM = "text_layer_short_cut_lrm";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_NORMAL = "text_layer_short_cut_normal";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_RLM = "text_layer_short_cut_rlm";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_SMALLER = "text_layer_short_cut_smaller";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_SUBSCRIPT = "text_layer_short_cut_subscript";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_SUPERSCRIPT = "text_layer_short_cut_superscript";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_TIME_STAMP = "text_layer_short_cut_time_stamp";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_UNDERLINE = "text_layer_short_cut_underline";
	private static final String OPT_TEXT_LAYER_TIME_STAMP_VARIANT = "text_layer_time_stamp_variant";
	private static final String OPT_TEXT_LAYER_TIME_STAMP_VARIANT_DEF = "0";
	/**
	 * The text tool shortcut keys below all share the single default OPT_TEXT_TOOL_SHORT_CUT_DEF,
	 * which is "0".
	 */
	private static final String OPT_TEXT_TOOL_SHORT_CUT = "text_tool_short_cut";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_BOLD = "text_tool_short_cut_bold";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_DEFAULT_STYLE = "text_tool_short_cut_default_style";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_ITALIC = "text_tool_short_cut_italic";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_LARGER = "text_tool_short_cut_larger";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_LRM = "text_tool_short_cut_lrm";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_NORMAL = "text_tool_short_cut_normal";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_REDO = "text_tool_short_cut_redo";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_RLM = "text_tool_short_cut_rlm";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_SMALLER = "text_tool_short_cut_smaller";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_SUBSCRIPT = "text_tool_short_cut_subscript";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_SUPERSCRIPT = "text_tool_short_cut_superscript";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_TIME_STAMP = "text_tool_short_cut_time_stamp";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_UNDERLINE = "text_tool_short_cut_underline";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_UNDO = "text_tool_short_cut_undo";
	private static final String OPT_TEXT_TOOL_TIME_STAMP_VARIANT = "text_tool_time_stamp_variant";
	private static final String OPT_TEXT_TOOL_TIME_STAMP_VARIANT_DEF = "0";
	private static final String OPT_TEXT_TOOL_SHORT_CUT_DEF = "0";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_DEF = "0";
	private static final String OPT_TEXT_LAYER_FONT_STYLE = "text_layer_font_style";
	private static final String OPT_TEXT_TOOL_FONT_STYLE = "text_tool_font_style";
	private static final String OPT_TEXT_TOOL_FONT_STYLE_DEF = "0";
	private static final String OPT_TEXT_LAYER_FONT_STYLE_DEF = "0";
	private static final String OPT_TEXT_LAYER_FONT_FAMILY = "text_layer_font_family";
	private static final String OPT_TEXT_TOOL_FONT_FAMILY = "text_tool_font_family";
	private static final String OPT_TEXT_TOOL_FONT_FAMILY_DEF = "0";
	private static final String OPT_TEXT_LAYER_FONT_FAMILY_DEF = "0";
	private static final String OPT_TEXT_LAYER_FONT_SIZE = "text_layer_font_size";
	/**
	 * The font size default is the string "100.0" for both the text layer and the text tool.
	 * Readers have to parse it as a number.
	 */
	private static final String OPT_TEXT_LAYER_FONT_SIZE_DEF = "100.0";
	private static final String OPT_TEXT_TOOL_FONT_SIZE = "text_tool_font_size";
	private static final String OPT_TEXT_TOOL_FONT_SIZE_DEF = "100.0";
	private static final String OPT_TEXT_LAYER_FONT_COLOR = "text_layer_font_color";
	/**
	 * R.color.black is a resource id, not an ARGB color value. It has to be resolved through the
	 * resources before it can be used as a color.
	 */
	private static final int OPT_TEXT_LAYER_FONT_COLOR_DEF = R.color.black;
	private static final String OPT_TEXT_LAYER_INITIAL_TEXT_LAYER = "text_layer_initial_text_layer";
	private static final String OPT_TEXT_TOOL_EXCHANGE_CLICKS = "text_tool_exchange_clicks";
	private static final boolean OPT_TEXT_TOOL_EXCHANGE_CLICKS_DEF = false;
	/**
	 * The default for the initial text layer is the string "1", unlike most text defaults here,
	 * which are "0".
	 */
	private static final String OPT_TEXT_LAYER_INITIAL_TEXT_LAYER_DEF = "1";
	private static final String OPT_STYLUS_ERASER = "stylus_eraser";
	private static final String OPT_STEP_SIZE_SETUP = "step_size_setup";
	private static final String OPT_SELECT_COLORS_RGB = "select_colors_rgb";
	private static final boolean OPT_SELECT_COLORS_RGB_DEF = false;
	private static final String OPT_TEXT_LAYER_SHORT_CUT_UNDO = "text_layer_short_cut_undo";
	private static final String OPT_TEXT_LAYER_SHORT_CUT_REDO = "text_layer_short_cut_redo";
	private static final String OPT_TEXT_LAYER_BOTTOM_MARGIN = "text_layer_bottom_margin";
	/**
	 * All four text layer margins default to the same text "0.005". Each is read under its own
	 * key, so they can differ once set.
	 */
	private static final String OPT_TEXT_LAYER_BOTTOM_MARGIN_DEF = "0.005";
	private static final String OPT_TEXT_LAYER_RIGHT_MARGIN = "text_layer_right_margin";
	private static final String OPT_TEXT_LAYER_RIGHT_MARGIN_DEF = "0.005";
	private static final String OPT_TEXT_LAYER_LEFT_MARGIN = "text_layer_left_margin";
	private static final String OPT_TEXT_LAYER_LEFT_MARGIN_DEF = "0.005";
	private static final String OPT_TEXT_LAYER_TOP_MARGIN = "text_layer_top_margin";
	private static final String OPT_TEXT_LAYER_TOP_MARGIN_DEF = "0.005";
	private static final String OPT_TEXT_LAYER_DISPLAY_MARGIN = "text_layer_display_margin";
	private static final boolean OPT_TEXT_LAYER_DISPLAY_MARGIN_DEF = true;
	private static final String OPT_TEXT_TOOL_BIDIRECTIONAL = "text_tool_bidirectional";
	private static final boolean OPT_TEXT_TOOL_BIDIRECTIONAL_DEF = false;
	private static final String OPT_TEXT_LAYER_BIDIRECTIONAL = "text_layer_bidirectional";
	private static final boolean OPT_TEXT_LAYER_BIDIRECTIONAL_DEF = false;
	private static final String OPT_SHIFT_INPUT_SETUP = "shift_input_setup";
	private static final String OPT_SHIFT_INPUT_TOGETHER = "shift_input_together";
	private static final boolean OPT_SHIFT_INPUT_TOGETHER_DEF = true;
	private static final String OPT_SHIFT_INPUT_HORIZONTAL = "shift_input_horizontal";
	/**
	 * Every horizontal and vertical shift default is "0.0", including the numbered variants 2 to
	 * 4, so input starts unshifted.
	 */
	private static final String OPT_SHIFT_INPUT_HORIZONTAL_DEF = "0.0";
	private static final String OPT_SHIFT_INPUT_VERTICAL = "shift_input_vertical";
	private static final String OPT_SHIFT_INPUT_VERTICAL_DEF = "0.0";
	/**
	 * The safe zone setup, arrest and gesture minimum distance keys use "save_zone" in their
	 * stored text, while the gesture delay key uses "safe_zone". Each has to keep its text exactly
	 * as written, because lookups match the string.
	 */
	private static final String OPT_SAFE_ZONE_SETUP = "save_zone_setup";
	private static final String OPT_SAFE_ZONE_ARREST = "save_zone_arrest";
	private static final String OPT_SAFE_ZONE_ARREST_DEF = "0";
	private static final String OPT_TREAT_MOUSE_AS_STYLUS = "treat_mouse_as_stylus";
	private static final boolean OPT_TREAT_MOUSE_AS_STYLUS_DEF = false;
	private static final String OPT_TWO_FINGERS_GESTURE_DELAY = "two_fingers_gesture_delay";
	/**
	 * The delay defaults are the integer-looking text "0", while the distance defaults are "0.0".
	 * Whoever parses them has to accept each form.
	 */
	private static final String OPT_TWO_FINGERS_GESTURE_DELAY_DEF = "0";
	private static final String OPT_TWO_FINGERS_GESTURE_MIN_DISTANCE = "two_fingers_gesture_min_distance";
	private static final String OPT_TWO_FINGERS_GESTURE_MIN_DISTANCE_DEF = "0.0";
	private static final String OPT_STYLUS_BUTTON_SECOND_BUTTON = "stylus_button_second_button";
	/**
	 * The first and second stylus buttons default to different values, "-1" and "-2".
	 */
	private static final String OPT_STYLUS_BUTTON_SECOND_BUTTON_DEF = "-2";
	private static final String OPT_STYLUS_BUTTON_FIRST_BUTTON = "stylus_button_first_button";
	private static final String OPT_STYLUS_BUTTON_FIRST_BUTTON_DEF = "-1";
	private static final String OPT_SAFE_ZONE_GESTURE_MIN_DISTANCE = "save_zone_gesture_min_distance";
	private static final String OPT_SAFE_ZONE_GESTURE_MIN_DISTANCE_DEF = "0.0";
	private static final String OPT_SAFE_ZONE_GESTURE_DELAY = "safe_zone_gesture_delay";
	private static final String OPT_SAFE_ZONE_GESTURE_DELAY_DEF = "0";
	/**
	 * The stylus eraser default "-1" is the same text as the first stylus button default.
	 */
	private static final String OPT_STYLUS_ERASER_DEF = "-1";
	private static final String OPT_TEXT_TOOL_SETUP = "text_tool_setup";
	private static final String OPT_QUICK_INSERTION = "quick_insertion";
	private static final boolean OPT_QUICK_INSERTION_DEF = false;
	private static final String OPT_QUICK_CUT_MOVE_PASTE = "quick_cut_move_paste";
	private static final boolean OPT_QUICK_CUT_MOVE_PASTE_DEF = false;
	private static final String OPT_QUICK_CUSTOM_PENCIL_SETTINGS = "quick_custom_pencil_settings";
	private static final boolean OPT_QUICK_CUSTOM_PENCIL_SETTINGS_DEF = true;
	private static final String OPT_RESTORE_SETTINGS = "restore_settings";
	private static final String OPT_RESTORE_SETTINGS_SELECT = "restore_settings_select";
	private static final String OPT_TOOLBOX_SIZE = "toolbox_size";
	private static final String OPT_TOOLBOX_SIZE_DEF = "0";
	private static final String OPT_SWAP_UV = "swap_uv";
	private static final boolean OPT_SWAP_UV_DEF = true;
	private static final String OPT_STEP_SIZE_MOUSE_WHEEL = "step_size_mouse_wheel";
	private static final String OPT_STEP_SIZE_MOUSE_WHEEL_DEF = "0.02";
	private static final String OPT_SHIFT_INPUT_HORIZONTAL2 = "shift_input_horizontal2";
	private static final String OPT_SHIFT_INPUT_HORIZONTAL2_DEF = "0.0";
	private static final String OPT_SHIFT_INPUT_HORIZONTAL3 = "shift_input_horizontal3";
	private static final String OPT_SHIFT_INPUT_HORIZONTAL3_DEF = "0.0";
	private static final String OPT_SHIFT_INPUT_HORIZONTAL4 = "shift_input_horizontal4";
	private static final String OPT_SHIFT_INPUT_HORIZONTAL4_DEF = "0.0";
	private static final String OPT_SHIFT_INPUT_VERTICAL2 = "shift_input_vertical2";
	private static final String OPT_SHIFT_INPUT_VERTICAL2_DEF = "0.0";
	private static final String OPT_SHIFT_INPUT_VERTICAL3 = "shift_input_vertical3";
	private static final String OPT_SHIFT_INPUT_VERTICAL3_DEF = "0.0";
	private static final String OPT_SHIFT_INPUT_VERTICAL4 = "shift_input_vertical4";
	private static final String OPT_SHIFT_INPUT_VERTICAL4_DEF = "0.0";
	private static final String OPT_THIRD_FIXED_ZOOM = "third_fixed_zoom";
	/**
	 * The fixed zoom defaults grow from second to third to sixth: 1.2, then 1.4, then 2.0.
	 */
	private static final String OPT_THIRD_FIXED_ZOOM_DEF = "1.4";
	private static final String OPT_SECOND_FIXED_ZOOM = "second_fixed_zoom";
	private static final String OPT_SECOND_FIXED_ZOOM_DEF = "1.2";
	private static final String OPT_SIXTH_FIXED_ZOOM = "sixth_fixed_zoom";
	private static final String OPT_SIXTH_FIXED_ZOOM_DEF = "2.0";
	public enum HeuristicPalmRejectionHandedness { Right, Left }

	public static final int StylusButtonCustomPencil = 0;
	public static final int StylusButtonEraser = -1;
	public static final int StylusButtonCutter = -2;
	public static final int StylusButtonHand = -3;
	public static final int StylusButtonPointer = -4;
	public static final int StylusButtonUndo = -100;
	public static final int StylusButtonRedo = -101;
	public static final int StylusEraserCustomPencil = StylusButtonCustomPencil;
	public static final int StylusEraserEraser = StylusButtonEraser;
	public static final int StylusEraserCutter = StylusButtonCutter;
	public static final int StylusEraserHand = StylusButtonHand;
	public static final int StylusEraserPointer = StylusButtonPointer;

	public static final int TextLayerShortCutCtrl = 0;
	public static final int TextLayerShortCutAlt = 1;
	public static final int TextLayerShortCutMeta = 2;
	public static final int TextToolShortCutCtrl = 0;
	public static final int TextToolShortCutAlt = 1;
	public static final int TextToolShortCutMeta = 2;

	public static final String SEARCH_STRING = "LectureNotesPrefs:searchString";
	public static final String SEARCH_SELECTION_START = "LectureNotesPrefs:searchSelectionStart";
	public static final String SEARCH_SELECTION_END = "LectureNotesPrefs:searchSelectionEd";

	private static final String TAG = "LectureNotes";
	private static final boolean log = false;
	public static final String appDirname = "LectureNotes";
	private static final String appName = "LectureNotes";
	private static final String appNameToHide = "LectureNotes \u2014 ";
	private static final String settingsFilename = "settings.xml";
	public static final String[] blockedFilenames = {"^settings\\.xml$"};

	private static final String OPT_USE_STYLUS_SOFTWARE_EMULATION = "use_stylus_software_emulation";
	private static final boolean OPT_USE_STYLUS_SOFTWARE_EMULATION_DEF = false;
	private static final String OPT_USE_STYLUS_SOFTWARE_EMULATION_SIZE = "use_stylus_software_emulation_size";
	private static final String OPT_USE_STYLUS_SOFTWARE_EMULATION_SIZE_DEF = "0.0";
	private static final String OPT_USE_STYLUS = "use_stylus";
	private static final boolean OPT_USE_STYLUS_DEF = false;
	private static final String OPT_USE_STYLUS_BUTTON = "use_stylus_button";
	private static final boolean OPT_USE_STYLUS_BUTTON_DEF = false;
	private static final String OPT_USE_VOLUME_KEYS = "use_volume_keys";
	private static final boolean OPT_USE_VOLUME_KEYS_DEF = true;
	private static final String OPT_USE_DARK_THEME = "use_dark_theme";
	private static final boolean OPT_USE_DARK_THEME_DEF = false;
	private static final String OPT_USE_ICONS_MENU_ITEMS = "use_icons_menu_items";
	private static final boolean OPT_USE_ICONS_MENU_ITEMS_DEF = true;
	private static final String OPT_USE_ELABORATE_ICONS = "use_elaborate_icons";
	private static final boolean OPT_USE_ELABORATE_ICONS_DEF = false;
	private static final String OPT_USE_PREDICTION = "use_prediction";
	private static final boolean OPT_USE_PREDICTION_DEF = true;
	private static final String OPT_USE_NOTEBOOK_NAME_INDEX_GENERAL_EXPORT = "use_notebook_name_index_general_export";
	private static final boolean OPT_USE_NOTEBOOK_NAME_INDEX_GENERAL_EXPORT_DEF = false;
	private static final String OPT_USE_NOTEBOOK_NAME_PDF_GENERAL_EXPORT = "use_notebook_name_pdf_general_export";
	private static final boolean OPT_USE_NOTEBOOK_NAME_PDF_GENERAL_EXPORT_DEF = false;
	private static final String OPT_TEXT_LAYER_SHORT_CUT_DEFAULT_STYLE_DEF = Integer.toString(KeyEvent.KEYCODE_D);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_NORMAL_DEF = Integer.toString(KeyEvent.KEYCODE_N);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_ITALIC_DEF = Integer.toString(KeyEvent.KEYCODE_I);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_BOLD_DEF = Integer.toString(KeyEvent.KEYCODE_B);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_SMALLER_DEF = Integer.toString(KeyEvent.KEYCODE_MINUS);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_LARGER_DEF = Integer.toString(KeyEvent.KEYCODE_PLUS);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_SUBSCRIPT_DEF = Integer.toString(KeyEvent.KEYCODE_Q);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_SUPERSCRIPT_DEF = Integer.toString(KeyEvent.KEYCODE_P);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_UNDERLINE_DEF = Integer.toString(KeyEvent.KEYCODE_U);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_TIME_STAMP_DEF = Integer.toString(KeyEvent.KEYCODE_T);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_UNDO_DEF = Integer.toString(KeyEvent.KEYCODE_Z);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_REDO_DEF = Integer.toString(KeyEvent.KEYCODE_Y);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_LRM_DEF = Integer.toString(KeyEvent.KEYCODE_L);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_RLM_DEF = Integer.toString(KeyEvent.KEYCODE_R);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_FIND_DEF = Integer.toString(KeyEvent.KEYCODE_F);
	private static final HashSet<String> OPT_AUTO_SCROLL_PAGE_DIRECTIONS_DEF = new HashSet<String>();
	private static final String OPT_TEXT_TOOL_SHORT_CUT_DEFAULT_STYLE_DEF = Integer.toString(KeyEvent.KEYCODE_D);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_NORMAL_DEF = Integer.toString(KeyEvent.KEYCODE_N);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_ITALIC_DEF = Integer.toString(KeyEvent.KEYCODE_I);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_BOLD_DEF = Integer.toString(KeyEvent.KEYCODE_B);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_SMALLER_DEF = Integer.toString(KeyEvent.KEYCODE_MINUS);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_LARGER_DEF = Integer.toString(KeyEvent.KEYCODE_PLUS);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_SUBSCRIPT_DEF = Integer.toString(KeyEvent.KEYCODE_Q);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_SUPERSCRIPT_DEF = Integer.toString(KeyEvent.KEYCODE_P);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_UNDERLINE_DEF = Integer.toString(KeyEvent.KEYCODE_U);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_TIME_STAMP_DEF = Integer.toString(KeyEvent.KEYCODE_T);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_UNDO_DEF = Integer.toString(KeyEvent.KEYCODE_Z);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_REDO_DEF = Integer.toString(KeyEvent.KEYCODE_Y);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_LRM_DEF = Integer.toString(KeyEvent.KEYCODE_L);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_RLM_DEF = Integer.toString(KeyEvent.KEYCODE_R);

	private static final String OPT_USE_LOGARITHMIC_LINE_WIDTH_PICKER_IN_TOOLBOX = "use_logarithmic_line_width_picker_in_toolbox";
	private static final boolean OPT_USE_LOGARITHMIC_LINE_WIDTH_PICKER_IN_TOOLBOX_DEF = false;

	private static final String OPT_VELOCITY_SENSITIVE = "velocity_sensitive";
	private static final boolean OPT_VELOCITY_SENSITIVE_DEF = false;
	private static final String OPT_VELOCITY_SENSITIVE_MINIMUM_ALPHA = "velocity_sensitive_minimum_alpha";
	private static final String OPT_VELOCITY_SENSITIVE_MINIMUM_ALPHA_DEF = "1.0";
	private static final String OPT_VELOCITY_SENSITIVE_MINIMUM_WIDTH = "velocity_sensitive_minimum";
	private static final String OPT_VELOCITY_SENSITIVE_MINIMUM_WIDTH_DEF = "0.1";
	private static final String OPT_VELOCITY_SENSITIVE_SETUP = "velocity_sensitive_setup";

	private static final String OPT_VIDEO_LAYER_SETUP = "video_layer_setup";

	private static final String OPT_WIDGET_SETUP = "widget_setup";
	private static final String OPT_WIDGET_SIZE = "widget_size";
	private static final String OPT_WIDGET_SIZE_DEF = "0";

	private static final String OPT_ZIP_DIRECTORY_FULL_DIRECTORY_NAME = "zip_directory_full_directory_name";
	private static final String OPT_ZIP_DIRECTORY_FULL_DIRECTORY_NAME_DEF = "";
	private static final String OPT_ZIP_DIRECTORY_USE_PATH = "zip_directory_use_path";
	private static final boolean OPT_ZIP_DIRECTORY_USE_PATH_DEF = false;
	private static final String OPT_ZIP_DIRECTORY_FLAT_PATH = "zip_directory_flat_path";
	private static final boolean OPT_ZIP_DIRECTORY_FLAT_PATH_DEF = false;
	private static final String OPT_ZIP_DIRECTORY_REMOVE_NOTEBOOK_OR_FOLDER_NAME = "zip_directory_remove_notebook_or_folder_name";
	private static final boolean OPT_ZIP_DIRECTORY_REMOVE_NOTEBOOK_OR_FOLDER_NAME_DEF = false;

	private static final String OPT_ZIP_DIRECTORY_SETUP = "zip_directory_setup";

	/* keys matching any of these are left out when writing the settings file */
	private static final String[] ignoreKeyStartsWith = {"ExternalStorage:", "LectureNotes:installer",
		"LectureNotes:kindleDevice", "LectureNotes:chromebookDevice", "LectureNotes:noLauncherShortcutsOrWidgets",
		"LectureNotes:toastOffsetY", "LectureNotes:menuIconShift", "LectureNotes:stylusOnlyHardwareSupported",
		"LectureNotes:stylusButtonSupported", "LectureNotes:stylusTwoButtonsSupported", "LectureNotes:widgetSet",
		"ClipboardSelection:", "RecordingStatus:", "VideoStatus:", "PresentationStatus:", "PresentationResolution:"};
	private static final String[] ignoreKeyEndsWith = {":customPaperJavaScript", ":oldCustomPaperJavaScript",
		":customToolJavaScript", ":customToolComment", ":customToolAuthor"};
	private static final String[] ignoreKeyContains = {" "};

	private String initialTitle = null;

	private static String stringToXMLString(String s)
	{
		/* replace newline characters with spaces */
		s = s.replaceAll("\n", " ");
		// Html.toHtml escapes the text and wraps it in a paragraph; the steps below strip that
		// wrapper so only the escaped text stays in the element.
		SpannableString spannable = new SpannableString(s);
		String xml = Html.toHtml(spannable);
		/* the opening <p> tags need to be removed */
		xml = xml.replaceAll("<[pP][^>]*>", "");
		/* the closing </p> tags need to be removed */
		xml = xml.replaceAll("</[pP]>", "");
		/* remove trailing newlines */
		xml = xml.replaceAll("\n+$", "");
		/* replace the HTML-only entity by its numeric form */
		xml = xml.replaceAll("&nbsp;", "&#160;");
		// Newlines were turned into spaces first, so a multi-line string does not survive a write
		// and read; "a\nb" comes back as "a b".
		return xml;
	}

	private static void writePreferencesInternal(FileWriter stream, Map<String, ?> all)
		throws IOException
	{
		/* sort all keys */
		TreeSet<String> allKeys = new TreeSet<String>(all.keySet());
		/* iterate over all keys */
		Iterator<String> iKeys = allKeys.iterator();
		while (iKeys.hasNext())
		{
			String key = iKeys.next();
			boolean accepted = true;
			// A key is written only if it matches none of the ignore lists; the non-short-circuit
			// & in the loop conditions still stops each loop once accepted turns false, since the
			// condition is rechecked before every pass.
			for (int keyNumber = 0; (accepted&(keyNumber<ignoreKeyStartsWith.length)); keyNumber++) accepted &= !key.startsWith(ignoreKeyStartsWith[keyNumber]);
			for (int keyNumber = 0; (accepted&(keyNumber<ignoreKeyEndsWith.length)); keyNumber++) accepted &= !key.endsWith(ignoreKeyEndsWith[keyNumber]);
			// The only entry is a space, so any key containing a space is never exported.
			for (int keyNumber = 0; (accepted&(keyNumber<ignoreKeyContains.length)); keyNumber++) accepted &= !key.contains(ignoreKeyContains[keyNumber]);
			if (accepted)
			{
				Object data = all.get(key);
				if (data != null)
				{
					String type = null;
					// The type is matched on the exact runtime class, not with instanceof, so a
					// set whose class is not exactly HashSet, or any other value type such as
					// Long, gets no type and is silently left out of the file.
					Class<? extends Object> clazz = data.getClass();
					if (clazz.equals(Boolean.class)) type = "boolean";
					else if (clazz.equals(Integer.class)) type ="integer";
					else if (clazz.equals(Float.class)) type = "float";
					else if (clazz.equals(String.class)) type = "string";
					else if (clazz.equals(HashSet.class)) type = "stringset";
					if (type != null)
					{
						stream.write("<element>\n");
						stream.write("<key>\n");
						stream.write(key+"\n");
						stream.write("</key>\n");
						stream.write("<type>\n");
						stream.write(type+"\n");
						stream.write("</type>\n");
						// Each member of a string set becomes its own subvalue, escaped the same
						// way as a plain string value, and the members appear in HashSet iteration
						// order, which is not fixed.
						if (type.equals("stringset"))
						{
							@SuppressWarnings("unchecked")
							HashSet<Object> value = (HashSet<Object>)data;
							stream.write("<values>\n");
							Iterator<Object> it = value.iterator();
							while (it.hasNext())
							{
								stream.write("<subvalue>\n");
								stream.write(stringToXMLString(it.next().toString())+"\n");
								stream.write("</subvalue>\n");
							}
							stream.write("</values>\n");
						}
						else
						{
							stream.write("<value>\n");
							if (type.equals("string")) stream.write(stringToXMLString(data.toString())+"\n");
							else stream.write(data.toString()+"\n");
							stream.write("</value>\n");
						}
						stream.write("</element>\n");
						// Flushing after each element means a failure partway leaves every
						// finished element on disk.
						stream.flush();
					}
				}
			}
		}
	}

	/**
	 * Writes both preference stores into one XML file: the store named appName goes under
	 * preferences, the default store under settings. Returns false and shows an error snack on any
	 * failure, including a partly written file.
	 */
	public static boolean writePreferences(Context context, File file)
	{
		try
		{
			FileWriter stream = new FileWriter(file);
			stream.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			stream.write("<!-- do not alter this file! -->\n");
			stream.write("<lecturenotes>\n");
			stream.write("<preferences>\n");
			// This order must match what the reader expects, since the two sections are restored
			// into different stores.
			writePreferencesInternal(stream, context.getSharedPreferences(appName,Context.MODE_PRIVATE).getAll());
			stream.write("</preferences>\n");
			stream.write("<settings>\n");
			writePreferencesInternal(stream, PreferenceManager.getDefaultSharedPreferences(context).getAll());
			stream.write("</settings>\n");
			stream.write("</lecturenotes>\n");
			stream.flush();
			// On an exception the writer is never closed, so the file may hold a truncated
			// document.
			stream.close();
			return true;
		}
		catch (IOException e) { Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast, file.getName()),Snack.Type.Error).show(); }
		catch (Exception | Error e2) { Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast, file.getName()),Snack.Type.Error).show(); }
		return false;
	}

	/**
	 * Replaces both preference stores with the contents of the file, then forces settings the
	 * current device cannot honour. Nothing is stored unless the whole parse succeeds, because the
	 * commits come last.
	 */
	public static boolean readPreferences(Context context, File file)
	{
		try
		{
			// These flags are read before clear() is queued, as they describe this device and are
			// never exported, so the device's own values must be kept.
			boolean hadStylusOnlyHardwareSupported = context.getSharedPreferences(appName,Context.MODE_PRIVATE).getBoolean("LectureNotes:stylusOnlyHardwareSupported",false);
			boolean hadStylusButtonSupported = context.getSharedPreferences(appName,Context.MODE_PRIVATE).getBoolean("LectureNotes:stylusButtonSupported",false);
			// clear() only marks the editor; the stores stay unchanged until commit, so a parse
			// error leaves the old values in place.
			SharedPreferences.Editor overallPreferences = context.getSharedPreferences(appName,Context.MODE_PRIVATE).edit().clear();
			SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit().clear();

			FileReader stream = new FileReader(file);
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(stream);
		
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true); // the handler matches localName, as Android's parser gives it by default
			SAXParser sp = spf.newSAXParser();
			XMLReader xmlReader = sp.getXMLReader();
			/* do not resolve external entities; keep the parser's defaults where this is not supported */
			try
			{
				// Turning off external entities keeps the parser from loading outside files named
				// in the settings file; a parser that rejects these features keeps its defaults
				// instead of failing the import.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e) { }
			PreferencesHandler handler = new PreferencesHandler();
			handler.setSharedPreferenceEditors(overallPreferences,preferences);
			xmlReader.setContentHandler(handler);
			xmlReader.parse(inputSource);

			stream.close();

			// A stylus setting exported on a device with stylus support must not turn on stylus
			// mode on a device without it.
			if (hadStylusOnlyHardwareSupported == false) preferences.putBoolean(OPT_USE_STYLUS, false);
			if (hadStylusButtonSupported == false) preferences.putBoolean(OPT_USE_STYLUS_BUTTON, false);
		
			PackageManager packageManager = context.getPackageManager();
			Intent testIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// Without an app that can take pictures, every camera-based option is switched off
			// regardless of the file.
			if (packageManager.resolveActivity(testIntent, PackageManager.MATCH_DEFAULT_ONLY) == null)
				preferences.putBoolean("hide_photo_camera_icon", true).putString("import_image_source", "0").putBoolean("add_time_stamp_to_camera_files", false).putBoolean("save_camera_files_to_dcim", false);
			// From Android N on, the extension must also handle content URIs; below N being
			// installed is enough.
			if (((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && (Extensions.LectureRecordings.isAvailable(context) == false)) ||
				((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && ((Extensions.LectureRecordings.isAvailable(context) == false) || (Extensions.LectureRecordings.canHandleContentUri(context) == false))))
				preferences.putBoolean("hide_microphone_icon", true).
					putBoolean("hide_speaker_icon", true).
					putBoolean("include_recording_names_into_search", true).
					putBoolean("include_recording_names_into_global_search", true);
			if (((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && (Extensions.LectureVideos.isAvailable(context) == false)) ||
				((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && ((Extensions.LectureVideos.isAvailable(context) == false) || (Extensions.LectureVideos.canHandleContentUri(context) == false))))
				preferences.putBoolean("hide_camera_icon", true).putBoolean("include_video_names_into_search", true).putBoolean("include_video_names_into_global_search", true);
			if (Extensions.LecturePresentations.isAvailable(context) == false) preferences.putBoolean("hide_presentation_icon", true);
			if (context.getSharedPreferences(appName,Context.MODE_PRIVATE).getBoolean("LectureNotes:noLauncherShortcutsOrWidgets",false)) preferences.putBoolean("hide_create_shortcut_page_entry",true);
			// App directory settings are device paths, so they are always reset to the fallback
			// method instead of taken from the file.
			preferences.putBoolean("app_directory_fallback_method", true).putString("app_directory_custom_method","0").putString("app_directory_directory_name","").putString("app_directory_full_directory_name","");

			// Commits happen only here, after parsing and all device adjustments, so the stores
			// get the final values in one step each.
			overallPreferences.commit();
			preferences.commit();

			return true;
		}
		catch (ParserConfigurationException | SAXException | NumberFormatException | IOException e) { Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast, file.getName()),Snack.Type.Error).show(); }
		catch (Exception | Error e2) { Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast, file.getName()),Snack.Type.Error).show(); }
		return false;
	}

	/**
	 * Removes every key from both stores, including the device flags the export skips.
	 */
	public static void clearPreferences(Context context)
	{
		context.getSharedPreferences(appName,Context.MODE_PRIVATE).edit().clear().commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
	}

	/**
	 * Maps the language of the app's resources to a Locale; any value not listed, including an
	 * empty one, gives English.
	 */
	public static Locale getLocale(Context context)
	{
		String value = context.getString(R.string.lecturenotes_language);
		if (value.equals(("ja_JP"))) return Locale.JAPANESE;
		else if (value.equals(("ru_RU"))) return new Locale("ru");
		else if (value.equals(("fr_FR"))) return Locale.FRENCH;
		else if (value.equals(("it_IT"))) return new Locale("it");
		else if (value.equals(("es_ES"))) return new Locale("es");
		else if (value.equals(("pt_PT"))) return new Locale("pt");
		else if (value.equals(("ko_KR"))) return Locale.KOREAN;
		else if (value.equals(("de_DE"))) return Locale.GERMAN;
		else return Locale.ENGLISH;
	}

	public static boolean getUseStylus(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_USE_STYLUS, OPT_USE_STYLUS_DEF);
	}

	public static boolean getTreatMouseAsStylus(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("treat_mouse_as_stylus", false);
	}

	public static boolean getUseStylusSoftwareEmulation(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_USE_STYLUS_SOFTWARE_EMULATION, OPT_USE_STYLUS_SOFTWARE_EMULATION_DEF);
	}

	public static float getUseStylusSoftwareEmulationSize(Context context)
	{
		// Numeric options are stored as strings, so a value that is not a number throws
		// NumberFormatException here rather than falling back to the default.
		String string = PreferenceManager.getDefaultSharedPreferences(context).getString(OPT_USE_STYLUS_SOFTWARE_EMULATION_SIZE, OPT_USE_STYLUS_SOFTWARE_EMULATION_SIZE_DEF);
		return Float.parseFloat(string);
	}

	public static void setUseStylusSoftwareEmulationSize(Context context, float size)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(OPT_USE_STYLUS_SOFTWARE_EMULATION_SIZE, Float.toString(size)).commit();
	}

	public static boolean getHeuristicPalmRejection(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("heuristic_palm_rejection", false);
	}

	public static HeuristicPalmRejectionHandedness getHeuristicPalmRejectionHandedness(Context context)
	{
		String string = PreferenceManager.getDefaultSharedPreferences(context).getString("heuristic_palm_rejection_handedness", "0");
		// Any stored value other than 1 counts as right-handed, so "0", "2" or "-1" all give
		// Right; only a non-integer string throws.
		return (Integer.parseInt(string)!=1) ? HeuristicPalmRejectionHandedness.Right : HeuristicPalmRejectionHandedness.Left;
	}

	public static long getHeuristicPalmRejectionDelay(Context context)
	{
		// The default delay is 5000 and is parsed as a long, so the same string rule applies as
		// for the float options.
		String string = PreferenceManager.getDefaultSharedPreferences(context).getString("heuristic_palm_rejection_delay", "5000");
		return Long.parseLong(string);
	}

	public static void setHeuristicPalmRejection(Context context, HeuristicPalmRejectionHandedness handedness, long delay)
	{
		// Handedness is stored as "0" for Right and "1" for Left, the inverse of the mapping read
		// above.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("heuristic_palm_rejection_handedness", (handedness==HeuristicPalmRejectionHandedness.Right) ? "0" : "1").putString("heuristic_palm_rejection_delay", Long.toString(delay)).commit();
	}

	public static boolean getProvideInputZone(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("provide_input_zone", false);
	}

	public static float getInputZoneFractionLandscape(Context context)
	{
		String string = PreferenceManager.getDefaultSharedPreferences(context).getString("input_zone_fraction_landscape", "0.5");
		return Float.parseFloat(string);
	}

	public static float getInputZoneFractionPortrait(Context context)
	{
		// Portrait defaults to a smaller share than landscape, 0.31 against 0.5.
		String string = PreferenceManager.getDefaultSharedPreferences(context).getString("input_zone_fraction_portrait", "0.31");
		return Float.parseFloat(string);
	}

	public static boolean getInputZoneShowButtons(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("input_zone_show_buttons", true);
	}

	public static float getInputZoneButtonSize(Context context)
	{
		String string = PreferenceManager.getDefaultSharedPreferences(context).getString("input_zone_button_size", "1.0");
		return Float.parseFloat(string);
	}

	public enum InputZoneButtons { Zoom, UndoRedo, UndoDirection };
	public enum InputZoneWritingDirection { LeftToRight, RightToLeft };
	public enum InputZoneAutoMoveMode { Delay, Position };
	public enum SafeZoneArrest { Full, SizeAndVertically, SizeAndHorizontally, Size };

	/** Input zone */

	// show the buttons ?
	public static InputZoneButtons getInputZoneButtons(Context context) {
		// UndoDirection is tested before UndoRedo, so if both stored flags are true, UndoDirection
		// wins. Zoom is the fallback when neither flag is set. setInputZone writes at most one of
		// the two flags as true, which keeps the order from mattering for values it stores.
		if (PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_undo_direction_buttons", false)) return InputZoneButtons.UndoDirection;
		else if (PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_undo_redo_buttons", false))
			return InputZoneButtons.UndoRedo;
		else
			return InputZoneButtons.Zoom;
	}

	// draw the input zone opaque ?
	public static boolean getInputZoneOpaque(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_opaque", false);
	}

	// show all displayed layers in the input zone ?
	public static boolean getInputZoneAllDisplayedLayers(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_all_displayed_layers", false);
	}

	// show icon on input zone ?
	public static boolean getInputZoneIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_icon", false);
	}

	// show safe zones on input zone ?
	public static boolean getInputZoneSafeZone(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_save_zone", false);
	}

	// writing direction ?
	public static InputZoneWritingDirection getInputZoneWritingDirection(Context context) {
		// The direction is stored as a string code. Only "1" gives RightToLeft; "0" and any other
		// integer give LeftToRight. A missing key uses the default "0".
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_writing_direction", "0")) == 1
			? InputZoneWritingDirection.RightToLeft
		: InputZoneWritingDirection.LeftToRight;
	}

	/**
	 * Writes "0" only for LeftToRight, so a null value is stored as "1" and read back as
	 * RightToLeft. The commit() call writes synchronously, and its boolean result is ignored.
	 */
	public static void setInputZoneWritingDirection(Context context,
            InputZoneWritingDirection value) {
		PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("input_zone_writing_direction", 
						   value == InputZoneWritingDirection.LeftToRight ? "0" : "1")
            .commit();
	}

	// use stylus in input zone ?
	public static boolean getInputZoneUseStylus(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_use_stylus", false);
	}

	// open new page ?
	public static boolean getInputZoneNewPage(Context context) {
		// Defaults to true when the key was never written, unlike most flags here.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_new_page", true);
	}

	// bottom input safe zone ?
	public static boolean getInputZoneBottomSafeZone(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_bottom_safe_zone", false);
	}

	// bottom safe zone fraction landscape ?
	public static float getInputZoneBottomSafeZoneFractionLandscape(Context context) {
		// Fractions are parsed from strings each time. With no stored value the default "0.2"
		// yields 0.2f; an empty or non-numeric stored string throws instead of falling back to the
		// default.
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_bottom_safe_zone_fraction_landscape", "0.2"));
	}

	// bottom safe zone fraction portrait ?
	public static float getInputZoneBottomSafeZoneFractionPortrait(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_bottom_safe_zone_fraction_portrait", "0.39"));
	}

	// left and right buttons translation motion
	public static float getInputZoneLeftRightStepSize(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_left_right_step_size", "0.02"));
	}

	// left and right buttons translation motion, 2nd mode
	public static float getInputZoneLeftRightStepSize2(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_left_right_step_size2", "0.9"));
	}

	// left and right buttons have 2 modes
	public static boolean getInputZoneLeftRightStepSizeSecondMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_left_right_step_size_second_mode", false);
	}

	// up and down buttons translation motion
	public static float getInputZoneUpDownStepSize(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_up_down_step_size", "0.02"));
	}

	// should we adjust the line after an up and down ?
	public static boolean getInputZoneUpDownAdjust(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_up_down_adjust", false);
	}

	// new line button translation motion
	public static float getInputZoneNewLineStepSize(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_new_line_step_size", "0.05"));
	}

	// should we adjust the line after a new line ?
	public static boolean getInputZoneNewLineAdjust(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_new_line_adjust", false);
	}

	// new line space indent
	public static float getInputZoneNewLineIndent(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_new_line_indent", "0.0"));
	}

	// enable two fingers gesture ?
	public static boolean getInputZoneTwoFingers(Context context) {
		// Defaults to true when the key was never written.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_two_fingers", true);
	}

	// two fingers, minimum distance of detection
	public static float getInputZoneTwoFingersMinDistance(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_two_fingers_min_distance", "0.0"));
	}

	// two fingers, delay of detection
	public static long getInputZoneTwoFingersDelay(Context context) {
		// The delay is parsed as a long from a string. The default "0" gives 0, and a decimal
		// string such as "1.5" throws NumberFormatException.
		return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_two_fingers_delay", "0"));
	}

	// activate auto move ?
	public static boolean getInputZoneAutoMove(Context context) {
		// Defaults to true, so auto move is active until the user turns it off.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_auto_move", true);
	}

	// auto move mode ?
	public static InputZoneAutoMoveMode getInputZoneAutoMoveMode(Context context) {
		// Same string-code scheme as the writing direction: only "1" selects Position, and every
		// other integer selects Delay.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_auto_move_mode", "0")) == 1
			? InputZoneAutoMoveMode.Position
		: InputZoneAutoMoveMode.Delay;
	}

	// fraction of the width while the page is passively moving
	public static float getInputZoneDelayAutoMovePassiveFraction(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_passive_fraction", "0.0"));
	}

	// fraction of the width the writing hand will try to keep (delay auto move)
	public static float getInputZoneDelayAutoMoveKeepFraction(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_keep_fraction", "0.1"));
	}

	// activate the delayed auto new line ?
	public static boolean getInputZoneDelayAutoMoveAutoNewLine(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_auto_new_line", false);
	}

	// delayed auto new line step size in vertical fraction
	public static float getInputZoneDelayAutoMoveAutoNewLineStepSize(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_auto_new_line_step_size", "0.05"));
	}

	// delayed auto new line auto adjust ?
	public static boolean getInputZoneDelayAutoMoveAutoNewLineAdjust(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_auto_new_line_adjust", false);
	}

	// delayed auto new line horizontal indent in horizontal fraction
	public static float getInputZoneDelayAutoMoveAutoNewLineIndent(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_auto_new_line_indent", "0.0"));
	}

	// delay for delayed auto move ?
	public static long getInputZoneDelayAutoMoveDelay(Context context) {
		return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_delay", "0"));
	}

	// fraction of the width the writing hand will try to keep (position auto move)
	public static float getInputZonePositionAutoMoveKeepFraction(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_position_auto_move_keep_fraction", "0.1"));
	}
	// width fraction for position auto move
	public static float getInputZonePositionAutoMoveWidth(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_position_auto_move_width", "0.2"));
	}
	// activation fraction for position auto move
	public static float getInputZonePositionAutoMoveActivate(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_position_auto_move_activate", "0.5"));
	}

	// activate the position auto new line ? (position auto move)
	public static boolean getInputZonePositionAutoMoveAutoNewLine(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_position_auto_move_new_line", false);
	}

	// (position auto move) new line step size in vertical fraction
	public static float getInputZonePositionAutoMoveAutoNewLineStepSize(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_position_auto_move_new_line_step_size", "0.05"));
	}

	// (position auto move) new line auto adjust ?
	public static boolean getInputZonePositionAutoMoveAutoNewLineAdjust(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_position_auto_move_new_line_adjust", false);
	}

	// (position auto move) new line horizontal indent in horizontal fraction
	public static float getInputZonePositionAutoMoveAutoNewLineIndent(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_position_auto_move_new_line_indent", "0.0"));
	}

  // store all input zone settings
	public static void setInputZone(Context context,
                                  float fractionL,
                                  float fractionP,
                                  boolean inputZoneButtons,
                                  float inputZoneButtonSize,
                                  InputZoneButtons inputZoneButtonMode,
                                  boolean inputZoneOpaque,
                                  boolean inputZoneAllDisplayedLayers,
                                  boolean inputZoneIcon,
                                  boolean inputZoneSafeZone,
                                  InputZoneWritingDirection inputZoneWritingDirection,
                                  boolean inputZoneUseStylus,
                                  boolean inputZoneNewPage,
                                  boolean inputZoneBottomSafeZone,
                                  float inputZoneBottomSafeZoneFractionLandscape,
                                  float inputZoneBottomSafeZoneFractionPortrait,
                                  float inputZoneLeftRightStepSize,
                                  float inputZoneLeftRightStepSize2,
                                  boolean inputZoneLeftRightAlternative,
                                  float inputZoneUpDownStepSize,
                                  boolean inputZoneUpDownAdjust,
                                  float inputZoneNewLineStepSize,
                                  boolean inputZoneNewLineAdjust,
                                  float inputZoneNewLineIndent,
                                  boolean inputZoneTwoFingers,
                                  float inputZoneTwoFingersMinDistance,
                                  long inputZoneTwoFingersDelay,
                                  boolean inputZoneAutoMove,
                                  InputZoneAutoMoveMode inputZoneAutoMoveMode,
                                  float inputZoneDelayAutoMovePassiveFraction,
                                  float inputZoneDelayAutoMoveKeepFraction,
                                  boolean inputZoneDelayAutoMoveAutoNewLine,
                                  float inputZoneDelayAutoMoveAutoNewLineStepSize,
                                  boolean inputZoneDelayAutoMoveAutoNewLineAdjust,
                                  float inputZoneDelayAutoMoveAutoNewLineIndent,
                                  long inputZoneDelayAutoMoveDelay,
                                  float inputZonePositionAutoMoveKeepFraction,
                                  float inputZonePositionAutoMoveWidth,
                                  float inputZonePositionAutoMoveActivate,
                                  boolean inputZonePositionAutoMoveAutoNewLine,
                                  float inputZonePositionAutoMoveAutoNewLineStepSize,
                                  boolean inputZonePositionAutoMoveAutoNewLineAdjust,
                                  float inputZonePositionAutoMoveAutoNewLineIndent) {
		// All input zone values go into one editor and one commit(), so readers never see a
		// half-updated set. Floats are written with Float.toString, which round-trips through
		// Float.parseFloat in the getters; for example, 0.39f is stored as "0.39" and read back as
		// 0.39f. The key names here must match the getters exactly, including
		// "input_zone_save_zone" and "input_zone_left_right_step_size_second_mode".
		PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("input_zone_fraction_landscape", Float.toString(fractionL))
            .putString("input_zone_fraction_portrait", Float.toString(fractionP))
            .putBoolean("input_zone_show_buttons", inputZoneButtons)
            .putString("input_zone_button_size", Float.toString(inputZoneButtonSize))
            .putBoolean("input_zone_undo_redo_buttons",
                        inputZoneButtonMode == InputZoneButtons.UndoRedo)
            .putBoolean("input_zone_undo_direction_buttons",
                        inputZoneButtonMode == InputZoneButtons.UndoDirection)
            .putBoolean("input_zone_opaque", inputZoneOpaque)
            .putBoolean("input_zone_all_displayed_layers", inputZoneAllDisplayedLayers)
            .putBoolean("input_zone_icon", inputZoneIcon)
            .putBoolean("input_zone_save_zone", inputZoneSafeZone)
            .putString("input_zone_writing_direction", 
                       inputZoneWritingDirection == InputZoneWritingDirection.LeftToRight 
                       ? "0" : "1")
            .putBoolean("input_zone_use_stylus", inputZoneUseStylus)
            .putBoolean("input_zone_new_page", inputZoneNewPage)
            .putBoolean("input_zone_bottom_safe_zone", inputZoneBottomSafeZone)
            .putString("input_zone_bottom_safe_zone_fraction_landscape", Float.toString(inputZoneBottomSafeZoneFractionLandscape))
            .putString("input_zone_bottom_safe_zone_fraction_portrait", Float.toString(inputZoneBottomSafeZoneFractionPortrait))
            .putString("input_zone_left_right_step_size", Float.toString(inputZoneLeftRightStepSize))
            .putString("input_zone_left_right_step_size2", Float.toString(inputZoneLeftRightStepSize2))
            .putBoolean("input_zone_left_right_step_size_second_mode", inputZoneLeftRightAlternative)
            .putString("input_zone_up_down_step_size", Float.toString(inputZoneUpDownStepSize))
            .putBoolean("input_zone_up_down_adjust", inputZoneUpDownAdjust)
            .putString("input_zone_new_line_step_size", Float.toString(inputZoneNewLineStepSize))
            .putBoolean("input_zone_new_line_adjust", inputZoneNewLineAdjust)
            .putString("input_zone_new_line_indent", Float.toString(inputZoneNewLineIndent))
            .putBoolean("input_zone_two_fingers", inputZoneTwoFingers)
            .putString("input_zone_two_fingers_min_distance", Float.toString(inputZoneTwoFingersMinDistance))
            .putString("input_zone_two_fingers_delay", Long.toString(inputZoneTwoFingersDelay))
            .putBoolean("input_zone_auto_move", inputZoneAutoMove)
            .putString("input_zone_auto_move_mode", inputZoneAutoMoveMode 
            	       == InputZoneAutoMoveMode.Delay ? "0" : "1")
            .putString("input_zone_passive_fraction", Float.toString(inputZoneDelayAutoMovePassiveFraction))
            .putString("input_zone_keep_fraction", Float.toString(inputZoneDelayAutoMoveKeepFraction))
            .putBoolean("input_zone_auto_new_line", inputZoneDelayAutoMoveAutoNewLine)
            .putString("input_zone_auto_new_line_step_size", Float.toString(inputZoneDelayAutoMoveAutoNewLineStepSize))
            .putBoolean("input_zone_auto_new_line_adjust", inputZoneDelayAutoMoveAutoNewLineAdjust)
            .putString("input_zone_auto_new_line_indent", Float.toString(inputZoneDelayAutoMoveAutoNewLineIndent))
            .putString("input_zone_delay", Long.toString(inputZoneDelayAutoMoveDelay))
            .putString("input_zone_position_auto_move_keep_fraction", Float.toString(inputZonePositionAutoMoveKeepFraction))
            .putString("input_zone_position_auto_move_width", Float.toString(inputZonePositionAutoMoveWidth))
            .putString("input_zone_position_auto_move_activate", Float.toString(inputZonePositionAutoMoveActivate))
            .putBoolean("input_zone_position_auto_move_new_line", inputZonePositionAutoMoveAutoNewLine)
            .putString("input_zone_position_auto_move_new_line_step_size", Float.toString(inputZonePositionAutoMoveAutoNewLineStepSize))
            .putBoolean("input_zone_position_auto_move_new_line_adjust", inputZonePositionAutoMoveAutoNewLineAdjust)
            .putString("input_zone_position_auto_move_new_line_indent", Float.toString(inputZonePositionAutoMoveAutoNewLineIndent))
            .commit();
	}

    // Safe zone

    // provide save zone ?
    public static boolean getProvideSafeZone(Context context) {
		// The key is spelled "provide_save_zone" and must stay that way for values already stored
		// under it to be found.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("provide_save_zone", false);
    }
    
    // safe zone one finger gesture ?
    public static boolean getSafeZoneOneFingerGesture(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("safe_zone_one_finger_gesture", false);
    }

    // safe zone arrest ?
    public static SafeZoneArrest getSafeZoneArrest(Context context) {
		// Maps the stored integer code back to the enum. Codes 1 to 3 select the narrower arrest
		// modes; 0 and any unknown integer fall back to Full. The key "save_zone_arrest" must stay
		// identical to the one setSafeZone writes.
		switch (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("save_zone_arrest", "0"))) {
		case 1: return SafeZoneArrest.SizeAndVertically;
		case 2: return SafeZoneArrest.SizeAndHorizontally;
		case 3: return SafeZoneArrest.Size;
		case 0: default: return SafeZoneArrest.Full;
		}
    }

    // safe zone gesture min distance ?
    public static float getSafeZoneGestureMinDistance(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("save_zone_gesture_min_distance", "0.0"));
    }

    // safe zone gesture delay ?
    public static long getSafeZoneGestureDelay(Context context) {
		return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("safe_zone_gesture_delay", "0"));
    }

    // safe zone snap to boundary ?
    public static boolean getSafeZoneSnapToBoundary(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("safe_zone_snap_to_boundary", false);
    }
      
    /**
     * Stores the safe zone gesture settings in one commit. The arrest code mapping here must stay
     * the exact inverse of getSafeZoneArrest, or a stored mode would read back as a different one.
     */
    public static void setSafeZone(Context context,
                                   boolean safeZoneOneFingerGesture,
                                   SafeZoneArrest safeZoneArrest,
                                   float safeZoneGestureMinDistance,
                                   long safeZoneGestureDelay,
                                   boolean safeZoneSnapToBoundary) {
        int safeZoneArrestInt;
        // Switching on a null enum throws NullPointerException before anything is written. The
        // default label only covers constants this switch does not list.
        switch(safeZoneArrest) {
        case Full: default: safeZoneArrestInt = 0; break;
        case SizeAndVertically: safeZoneArrestInt = 1; break;
        case SizeAndHorizontally: safeZoneArrestInt = 2; break;
        case Size: safeZoneArrestInt = 3; break;
        }

        // The arrest mode goes in as its integer code in string form, for example
        // SizeAndHorizontally becomes "2". This is the form getSafeZoneArrest parses.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean("safe_zone_one_finger_gesture", safeZoneOneFingerGesture)
            .putString("save_zone_arrest", Integer.toString(safeZoneArrestInt))
            .putString("save_zone_gesture_min_distance", Float.toString(safeZoneGestureMinDistance))
            .putString("safe_zone_gesture_delay", Long.toString(safeZoneGestureDelay))
            .putBoolean("safe_zone_snap_to_boundary", safeZoneSnapToBoundary)
            .commit();
    }

	// use prediction ?
	public static boolean getUsePrediction(Context context) {
		// Defaults to true when no value is stored.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("use_prediction", true);
	}

	// use button stylus ?
	public static boolean getUseStylusButton(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("use_stylus_button", false);
	}

	// allow one finger scrolling
	public static boolean getAllowOneFingerScrolling(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("allow_one_finger_scrolling", false);
	}

	// allow two fingers scrolling
	public static boolean getAllowTwoFingersScrolling(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("allow_two_fingers_scrolling", false);
	}

	// allow two fingers scrolling to be continued with one finger
	public static boolean getAllowTwoFingersScrollingToBeContinuedWithOneFinger(Context context) {
		// Defaults to true, while the plain two finger scrolling flag defaults to false.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("allow_two_fingers_scrolling_continue_one_finger", true);
	}

	// allow two fingers zooming
	public static boolean getAllowTwoFingersZooming(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("allow_two_fingers_zooming", false);
	}

	// allow double click zooming
	public static boolean getAllowDoubleClickZooming(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("allow_double_click_zooming", false);
	}

	// two fingers;  minimum finger distance ?
	public static float getTwoFingersGestureMinDistance(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("two_fingers_gesture_min_distance", "0.0"));
	}

	// two fingers;  delay ?
	public static long getTwoFingersGestureDelay(Context context) {
		return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("two_fingers_gesture_delay", "0"));
	}

	/**
	 * Writes the two finger gesture threshold and delay together in one commit. The delay is
	 * stored as a long string, matching getTwoFingersGestureDelay.
	 */
	public static void setTwoFingersGesture(Context context,
                                          float twoFingersGestureMinDistance,
                                          long twoFingersGestureDelay) {
		PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("two_fingers_gesture_min_distance",Float.toString(twoFingersGestureMinDistance))
            .putString("two_fingers_gesture_delay", Long.toString(twoFingersGestureDelay))
            .commit();
	}

	// allow one finger erasing
	public static boolean getAllowOneFingerErasing(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("allow_one_finger_erasing", false);
	}

	// fraction of horizontal input shift
	public static float getShiftInputHorizontal(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_horizontal", "0.0"));
	}

	// fraction of vertical input shift
	public static float getShiftInputVertical(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_vertical", "0.0"));
	}

	// shift input together ?
	public static boolean getShiftInputTogether(Context context) {
		// Defaults to true when no value is stored.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("shift_input_together", true);
	}

	// other fraction of horizontal input shift ?
	public static float getShiftInputHorizontal2(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_horizontal2", "0.0"));
	}

	// other fraction of vertical input shift ?
	public static float getShiftInputVertical2(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_vertical2", "0.0"));
	}

	// alternative input shift ?
	public static boolean getShiftInputAlternative(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("shift_input_alternative", false);
	}

	// other fraction of horizontal input shift ?
	public static float getShiftInputHorizontal3(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_horizontal3", "0.0"));
	}

	// other fraction of vertical input shift ?
	public static float getShiftInputVertical3(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_vertical3", "0.0"));
	}

	// other fraction of horizontal input shift ?
	public static float getShiftInputHorizontal4(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_horizontal4", "0.0"));
	}

	// other fraction of vertical input shift ?
	public static float getShiftInputVertical4(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_vertical4", "0.0"));
	}

	/**
	 * Writes all four pairs of shift fractions and both flags in one commit, so a reader never
	 * mixes old and new shift values.
	 */
	public static void setShiftInput(Context context,
                                   float shiftInputHorizontal,
                                   float shiftInputVertical,
                                   boolean shiftInputTogether,
                                   float shiftInputHorizontal2,
                                   float shiftInputVertical2,
                                   boolean shiftInputAlternative,
                                   float shiftInputHorizontal3,
                                   float shiftInputVertical3,
                                   float shiftInputHorizontal4,
                                   float shiftInputVertical4) {
		PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("shift_input_horizontal", Float.toString(shiftInputHorizontal))
            .putString("shift_input_vertical",Float.toString(shiftInputVertical))
            .putBoolean("shift_input_together", shiftInputTogether)
            .putString("shift_input_horizontal2", Float.toString(shiftInputHorizontal2))
            .putString("shift_input_vertical2", Float.toString(shiftInputVertical2))
            .putBoolean("shift_input_alternative", shiftInputAlternative)
            .putString("shift_input_horizontal3", Float.toString(shiftInputHorizontal3))
            .putString("shift_input_vertical3", Float.toString(shiftInputVertical3))
            .putString("shift_input_horizontal4", Float.toString(shiftInputHorizontal4))
            .putString("shift_input_vertical4", Float.toString(shiftInputVertical4))
            .commit();
	}

	// filter pressure ?
	public static boolean getFilterPressure(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("filter_pressure", false);
	}

	// filter pressure threshold
	public static float getFilterPressureThreshold(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("filter_pressure_threshold", "0.01"));
	}

	// enforce lifting after pressure filtering ?
	public static boolean getFilterPressureEnforceLifting(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("filter_pressure_enforce_lifting", false);
	}

	// discard historical events ?
	public static boolean getDiscardHistoricalEvents(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("discard_historical_events", false);
	}

	// filter input savitzky-golay ?
	public static boolean getFilterSGInput(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("filter_sg_input", false);
	}

	// filter input order
	public static int getFilterSGInputOrder(Context context) {
		// The order is parsed as an int. The default "5" gives 5, and a stored "5.0" would throw
		// NumberFormatException.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("filter_sg_input_order", "5"));
	}

	// filter input rdp ?
	public static boolean getFilterRDPInput(Context context) {
		// The RDP filter flag and threshold use the plain keys "filter_input" and
		// "filter_input_threshold", shared with setFilterInput.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("filter_input", false);
	}

	// filter input rdp threshold
	public static float getFilterRDPInputThreshold(Context context) {
		// With no stored value the threshold defaults to 0.0002f. Float.toString writes small
		// values in scientific notation, for example 1.0E-4f becomes "1.0E-4", which
		// Float.parseFloat still reads.
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("filter_input_threshold", "0.0002"));
	}

	/**
	 * Stores all input filter settings in one commit. The order is stored with Integer.toString,
	 * so it reads back as the same int.
	 */
	public static void setFilterInput(Context context,
                                    boolean filterPressure,
                                    float filterPressureThreshold,
                                    boolean filterPressureEnforceLifting,
                                    boolean filterDiscardHistoricalEvents,
                                    boolean filterSGInput,
                                    int filterSGInputOrder,
                                    boolean filterInput,
                                    float filterInputThreshold) {
		PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean("filter_pressure", filterPressure)
  			.putString("filter_pressure_threshold", Float.toString(filterPressureThreshold))
            .putBoolean("filter_pressure_enforce_lifting", filterPressureEnforceLifting)
            .putBoolean("discard_historical_events", filterDiscardHistoricalEvents)
            .putBoolean("filter_sg_input", filterSGInput)
            .putString("filter_sg_input_order", Integer.toString(filterSGInputOrder))
            .putBoolean("filter_input", filterInput)
            .putString("filter_input_threshold", Float.toString(filterInputThreshold))
            .commit();
	}

	// display hover event ?
	public static boolean getDisplayHover(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("display_hover", false);
	}

	// display hover event with pencil ?
	public static boolean getDisplayHoverPencil(Context context) {
		// Defaults to true, while display_hover itself defaults to false.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("display_hover_pencil", true);
	}
	
	
	
	/*   |   |   |   |   | General |   |   |   |   |   |   */
	
	
	
	public static boolean getDisplayHoverPencilDrawingTool(Context context) {
		// Default applies only when the key has never been stored.
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("display_hover_pencil_drawing_tool", Default);
	}
	
	public static boolean getDisplayHoverEraser(Context context)
	{
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("display_hover_eraser", Default);
	}
	
	public static boolean getDisplayHoverKeyboard(Context context)
	{
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("display_hover_keyboard", Default);
	}

	public static boolean getDisplayHoverCutter(Context context) {
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("display_hover_cutter", Default);
	}
	
	public static boolean getDisplayHoverHand(Context context) {
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("display_hover_hand", Default);
	}

	public static boolean getHoverCircle(Context context) {
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hover_circle", Default);
	}

	/**
	 * The orientation is kept as a decimal string, for example "0", and parsed on every call. An
	 * empty or non-numeric stored string throws NumberFormatException rather than returning the
	 * default, which is only used when the key is absent.
	 */
	public static int getHoverOrientation(Context context) {
		final int Default = 0;
		String defaultAsString = Integer.toString(Default);
		String orientation = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("hover_orientation", defaultAsString);
		return Integer.parseInt(orientation);
	}

	/**
	 * The default string is Float.toString(1.0f), which is "1.0" and parses back to 1.0f. Any
	 * value written with Float.toString round-trips the same way.
	 */
	public static float getHoverSize(Context context) {
		final float Default = 1.0f;
		String defaultAsString = Float.toString(Default);
		String size = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("hover_size", defaultAsString);
		return Float.parseFloat(size);
	}

	/**
	 * The default opacity is 0f, stored as "0.0" when written by setHover.
	 */
	public static float getHoverOpacity(Context context) {
		final float Default = 0f;
		String defaultAsString = Float.toString(Default);
		String opacity = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("hover_opacity", defaultAsString);
		return Float.parseFloat(opacity);
	}

	public static enum HoverScrollingMode{Manual, Automatic};
	
	public static boolean getAllowHoverScrolling(Context context)
	{
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("allow_hover_scrolling", Default);
	}
	
	public static boolean getHoverScrollingLeftBoundary(Context context)
	{
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hover_scrolling_left_boundary", Default);
	}
	
	public static boolean getHoverScrollingRightBoundary(Context context)
	{
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hover_scrolling_right_boundary", Default);
	}
	
	public static boolean getHoverScrollingTopBoundary(Context context)
	{
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hover_scrolling_top_boundary", Default);
	}
	
	public static boolean getHoverScrollingBottomBoundary(Context context)
	{
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hover_scrolling_bottom_boundary", Default);
	}
	
	/**
	 * The default of 0.05f is stored and parsed as the string "0.05". The range of this value is
	 * not checked here; callers get whatever was saved.
	 */
	public static float getHoverScrollingBoundary(Context context)
	{
		final float Default = 0.05f;
		String defaultAsString = Float.toString(Default);
		String value = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("hover_scrolling_boundary", defaultAsString);
		return Float.parseFloat(value);
	}
	
	
	/**
	 * The delay is a long stored as a decimal string, so a stored value like "1.5" throws
	 * NumberFormatException on Long.parseLong.
	 */
	public static long getHoverScrollingDelay(Context context)
	{
		final long Default = 0;
		String defaultAsString = Long.toString(Default);
		String value = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("hover_scrolling_delay", defaultAsString);
		return Long.parseLong(value);
	}
	
	/**
	 * The default velocity 1.0f is the string "1.0"; values written by setHover use the same
	 * Float.toString form.
	 */
	public static float getHoverScrollingVelocity(Context context)
	{
		final float Default = 1.0f;
		String defaultAsString = Float.toString(Default);
		String value = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("hover_scrolling_velocity", defaultAsString);
		return Float.parseFloat(value);
	}
	
	/**
	 * Stored codes other than 0 and 1 fall back to Manual through the initial value of result. A
	 * non-numeric stored string throws NumberFormatException instead of falling back.
	 */
	public static HoverScrollingMode getHoverScrollingMode(Context context)
	{
		final int Default = 0;
		String defaultAsString = Integer.toString(Default);
		String value = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("hover_scrolling_mode", defaultAsString);
		int id = Integer.parseInt(value);
		HoverScrollingMode result = HoverScrollingMode.Manual;
		switch(id)
		{
		case 0:
			result = HoverScrollingMode.Manual;
			break;
		case 1:
			result = HoverScrollingMode.Automatic;
			break;
		}
		return result;
	}
	
	/**
	 * Writes every hover and hover scrolling setting in one editor and a single synchronous
	 * commit, so the stored set is replaced together. Numbers are stored as strings because the
	 * getters read them with getString and parse them; storing them with putFloat or putInt would
	 * make those getString calls throw ClassCastException. The display_hover and
	 * display_hover_pencil keys are written here but no getter in this class reads them.
	 */
	public static void setHover(Context context, boolean displayHover,
			boolean displayHoverPencil,
			boolean displayHoverPencilDrawingTool,
			boolean displayHoverEraser,
			boolean displayHoverKeyboard,
			boolean displayHoverCutter,
			boolean displayHoverHand,
			boolean hoverCircle, int hoverOrientation, float hoverSize, float hoverOpacity,
			boolean allowHoverScrolling,
			HoverScrollingMode hoverScrollingMode,
			boolean hoverScrollingLeftBoundary,
			boolean hoverScrollingRightBoundary,
			boolean hoverScrollingTopBoundary,
			boolean hoverScrollingBottomBoundary,
			float hoverScrollingBoundary,
			long hoverScrollingDelay,
			float hoverScrollingVelocity) {
		// The mode is stored as its code rather than its enum name: Manual is 0 and Automatic is
		// 1, the same mapping getHoverScrollingMode reads back. Do not switch this to ordinal(),
		// because reordering the enum would then change what is already saved.
		int hsm = 0;
		switch(hoverScrollingMode)
		{
		case Automatic:
			hsm = 1;
			break;
		case Manual:
			hsm = 0;
			break;
		}
		String hsmAsString = Integer.toString(hsm);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("display_hover", displayHover)
				.putBoolean("display_hover_pencil", displayHoverPencil)
				.putBoolean("display_hover_pencil_drawing_tool", displayHoverPencilDrawingTool)
				.putBoolean("display_hover_eraser", displayHoverEraser)
				.putBoolean("display_hover_keyboard", displayHoverKeyboard)
				.putBoolean("display_hover_cutter", displayHoverCutter)
				.putBoolean("display_hover_hand", displayHoverHand)
				.putBoolean("hover_circle", hoverCircle)
				.putString("hover_orientation", Integer.toString(hoverOrientation))
				.putString("hover_size", Float.toString(hoverSize))
				.putString("hover_opacity", Float.toString(hoverOpacity))
				.putBoolean("allow_hover_scrolling", allowHoverScrolling)
				.putString("hover_scrolling_mode", hsmAsString)
				.putBoolean("hover_scrolling_left_boundary", hoverScrollingLeftBoundary)
				.putBoolean("hover_scrolling_right_boundary", hoverScrollingRightBoundary)
				.putBoolean("hover_scrolling_top_boundary", hoverScrollingTopBoundary)
				.putBoolean("hover_scrolling_bottom_boundary", hoverScrollingBottomBoundary)
				.putString("hover_scrolling_boundary", Float.toString(hoverScrollingBoundary))
				.putString("hover_scrolling_delay", Long.toString(hoverScrollingDelay))
				.putString("hover_scrolling_velocity", Float.toString(hoverScrollingVelocity))
				.commit();
	}	

	/**
	 * The key is "ignore_input_window_frame", without "at"; keep it unchanged so saved values are
	 * still found.
	 */
	public static boolean getIgnoreInputAtWindowFrame(Context context) {
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("ignore_input_window_frame", Default);
	}

	
	
	/*   |   |   |   |   | Appearance |   |   |   |   |   |   */
	
	

	
	public static boolean getUseDarkTheme(Context context)
	{
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("use_dark_theme", Default);
	}

	/**
	 * Stored as a string code with default "0". The setter below writes Integer.toString, so any
	 * int passed to it round-trips, but a non-numeric stored string throws.
	 */
	public static int getDialogSize(Context context) {
		final int Default = 0;
		String defaultAsString = Integer.toString(Default);
		String type = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("dialog_size", defaultAsString);
		return Integer.parseInt(type);
	}
	
	/**
	 * Commits synchronously, so the new size is on disk when this returns.
	 */
	public static void setDialogSize(Context context, int dialogSize) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("dialog_size", Integer.toString(dialogSize))
				.commit();
	}
	
	 public static boolean getKeepScreenOn(Context context)
	 {
		 final boolean Default = true;
		 return PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean("keep_screen_on", Default);
	 }

	 public static boolean getKeepScreenUnlocked(Context context)
	 {
		 final boolean Default = false;
		 return PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean("keep_screen_unlocked", Default);
	 }
	 
	 public static boolean getManualScreenBrightness(Context context)
	 {
		 final boolean Default = false;
		 return PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean("manual_screen_brightness", Default);
	 }

	public static boolean getHideStatusBar(Context context)
	{
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_status_bar", Default);
	}
	
	/**
	 * Reads the key "hide_system_bar", not one named after the navigation bar; renaming the key
	 * would drop values already saved under it.
	 */
	public static boolean getHideNavigationBar(Context context)
	{
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_system_bar", Default);
	}
	
	public static enum AppDisplayOrientation{Unspecified, Portrait, Landscape, ReversePortrait, ReverseLandscape, Automatic};
	
	/**
	 * Codes map 0 Unspecified, 1 Portrait, 2 Landscape, 3 ReversePortrait, 4 ReverseLandscape. Any
	 * other integer falls to Unspecified, but a non-numeric string throws.
	 */
	public static AppDisplayOrientation getAppDisplayOrientation(Context context) {
		final String Default = "0";
		int number = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("app_display_orientation", Default));
		switch(number)
		{
		case 0:
			return AppDisplayOrientation.Unspecified;
		case 1:
			return AppDisplayOrientation.Portrait;
		case 2:
			return AppDisplayOrientation.Landscape;
		case 3:
			return AppDisplayOrientation.ReversePortrait;
		case 4:
			return AppDisplayOrientation.ReverseLandscape;
		default:
			return AppDisplayOrientation.Unspecified;
		}
	}
	
	/**
	 * Returns the raw stored code without mapping, so values outside 0 to 4 are passed through
	 * unchanged here while getAppDisplayOrientation would report them as Unspecified.
	 */
	public static int getAppDisplayOrientationNumerical(Context context)
	{
		final String Default = "0";
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("app_display_orientation", Default));
	}
	
	/**
	 * The codes written here must stay the inverse of getAppDisplayOrientation. number starts at
	 * 0, so every enum constant is covered by the switch and the stored string is always "0"
	 * through "4".
	 */
	public static void setAppDisplayOrientation(Context context,
			AppDisplayOrientation appDisplayOrientation)
	{
		int number = 0;
		switch(appDisplayOrientation)
		{
		case Unspecified:
			number = 0;
			break;
		case Portrait:
			number = 1;
			break;
		case Landscape:
			number = 2;
			break;
		case ReversePortrait:
			number = 3;
			break;
		case ReverseLandscape:
			number = 4;
			break;
		}
		String result = Integer.toString(number);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("app_display_orientation", result)
				.commit();
	}
	
	public static boolean getUseElaborateIcons(Context context)
	{
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("use_elaborate_icons", Default);
	}

	public static enum NotebooksBoardAppearance {Normal, Compact, UltraCompact}
	
	/**
	 * Codes map 0 Normal, 1 Compact, 2 UltraCompact. Unknown integers fall through the switch to
	 * Normal, and a non-numeric string throws NumberFormatException.
	 */
	public static NotebooksBoardAppearance getNotebooksBoardAppearance(Context context) {
		final int Default = 0;
		String defaultAsString = Integer.toString(Default);
		String type = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("notebooks_board_appearance", defaultAsString);
		int number = Integer.parseInt(type);
		switch(number)
		{
		case 0:
			return NotebooksBoardAppearance.Normal;
		case 1:
			return NotebooksBoardAppearance.Compact;
		case 2:
			return NotebooksBoardAppearance.UltraCompact;
		}
		return NotebooksBoardAppearance.Normal;
	}

	public static boolean getNotebooksBoardDisplayName(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("notebooks_board_display_name", Default);
	}

	public static boolean getNotebooksBoardDisplayFirstPage(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("notebooks_board_display_first_page", Default);
	}

	/**
	 * The stored key names the cover, not the label, so this getter and the setter's
	 * displayFirstPageAndDoNotDisplayCover refer to the same key.
	 */
	public static boolean getNotebooksBoardDisplayFirstPageAndDoNotDisplayLabel(
			Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("notebooks_board_display_first_page_and_do_not_display_cover", Default);
	}

	/**
	 * The normal and compact sizes are separate keys, each defaulting to 1.0f when absent.
	 */
	public static float getNotebooksBoardNormalTextSize(Context context) {
		final float Default = 1.0f;
		String defaultAsString = Float.toString(Default);
		String size = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("notebooks_board_normal_text_size", defaultAsString);
		return Float.parseFloat(size);
	}

	public static float getNotebooksBoardCompactTextSize(Context context) {
		final float Default = 1.0f;
		String defaultAsString = Float.toString(Default);
		String size = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("notebooks_board_compact_text_size", defaultAsString);
		return Float.parseFloat(size);
	}

	public static boolean getNotebooksBoardDisplayMiniIcons(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("notebooks_board_display_mini_icons", Default);
	}

	public static boolean getNotebooksBoardDisplayAsTree(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("notebooks_board_display_as_tree", Default);
	}

	public static boolean getNotebooksBoardFolderNameBold(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("notebooks_board_folder_name_bold", Default);
	}

	/**
	 * The zoom defaults to 1.0f and, like other float settings here, is stored as a string.
	 */
	public static float getNotebooksBoardZoom(Context context) {
		final float Default = 1.0f;
		String defaultAsString = Float.toString(Default);
		String size = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("notebooks_board_zoom", defaultAsString);
		return Float.parseFloat(size);
	}

	public static boolean getNotebooksBoardSortByDate(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("notebooks_board_sort_by_date", Default);
	}
	
	public static boolean getNotebooksBoardSortByNameAlphabeticallyAndNumerically(
			Context context)
	{
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("notebooks_board_sort_by_name_alphabetically_and_numerically",
						Default);
	}

	public static boolean getNotebooksBoardSortByCreationDate(Context context)
	{
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("notebooks_board_sort_by_creation_date",
						Default);
	}

	public static boolean getNotebooksBoardInverseSorting(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("notebooks_board_inverse_sorting", Default);
	}
	
	/**
	 * Saves all notebooks board settings in one commit. The appearance is written as the code 0, 1
	 * or 2 matching getNotebooksBoardAppearance, and the text sizes and zoom are written as
	 * strings so their getString readers keep working.
	 */
	public static void setNotebooksBoardAppearance(Context context,
			NotebooksBoardAppearance appearance, boolean displayName,
			boolean displayFirstPage,
			boolean displayFirstPageAndDoNotDisplayCover,
			float normalTextSize, float compactTextSize,
			boolean displayMiniIcons,
			boolean displayAsTree, boolean folderNameBold, float zoom,
			boolean sortByDate,
			boolean sortByNameAlphabeticallyAndNumerically,
			boolean sortByCreationDate,
			boolean inverseSorting) {
		int number = 0;
		switch(appearance)
		{
		case Normal:
			number = 0;
			break;
		case Compact:
			number = 1;
			break;
		case UltraCompact:
			number = 2;
			break;
		}
		String apppearanceAsString = Integer.toString(number);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("notebooks_board_appearance", apppearanceAsString)
				.putBoolean("notebooks_board_display_name", displayName)
				.putBoolean("notebooks_board_display_first_page", displayFirstPage)
				.putBoolean("notebooks_board_display_first_page_and_do_not_display_cover",
						displayFirstPageAndDoNotDisplayCover)
				.putString("notebooks_board_normal_text_size", Float.toString(normalTextSize))
				.putString("notebooks_board_compact_text_size", Float.toString(compactTextSize))
				.putBoolean("notebooks_board_display_mini_icons", displayMiniIcons)
				.putBoolean("notebooks_board_display_as_tree", displayAsTree)
				.putBoolean("notebooks_board_folder_name_bold", folderNameBold)
				.putString("notebooks_board_zoom", Float.toString(zoom))
				.putBoolean("notebooks_board_sort_by_date", sortByDate)
				.putBoolean("notebooks_board_sort_by_name_alphabetically_and_numerically",
						sortByNameAlphabeticallyAndNumerically)
				.putBoolean("notebooks_board_sort_by_creation_date",
						sortByCreationDate)
				.putBoolean("notebooks_board_inverse_sorting", inverseSorting)
				.commit();
		
				
	}


	public static enum NotebookContentOrientation {Normal, TurnRight, Flip, TurnLeft}
	
	/**
	 * Below KitKat the stored value is read and mapped 0 Normal, 1 TurnRight, 2 Flip, 3 TurnLeft.
	 * From KitKat on the stored value is never read and Normal is returned. A value outside 0 to 3
	 * also falls back to Normal, but a non-numeric string makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static NotebookContentOrientation getNotebookContentOrientation(Context context) {
		// content orientation is only honoured before KitKat
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			return NotebookContentOrientation.Normal;
		}
		else
		{
			final String Default = "0";
			String type = PreferenceManager.getDefaultSharedPreferences(context)
					.getString("notebook_content_orientation", Default);
			int number = Integer.parseInt(type);
			switch(number)
			{
			case 0:
				return NotebookContentOrientation.Normal;
			case 1:
				return NotebookContentOrientation.TurnRight;
			case 2:
				return NotebookContentOrientation.Flip;
			case 3:
				return NotebookContentOrientation.TurnLeft;
			}
			return NotebookContentOrientation.Normal;
		}
	}
	
	/**
	 * Writes the same codes the getter reads, so TurnRight is 1 and TurnLeft is 3 even though the
	 * enum declares TurnLeft last. From KitKat on this always stores "0" whatever is passed, which
	 * matches the getter returning Normal there.
	 */
	public static void setNotebookContentOrientation(
			Context context, NotebookContentOrientation notebookContentOrientation) {
		int number = 0;
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			switch(notebookContentOrientation)
			{
			case Normal:
				number = 0;
				break;
			case Flip:
				number = 2;
				break;
			case TurnLeft:
				number = 3;
				break;
			case TurnRight:
				number = 1;
				break;
			}
		}
		else
		{
			number = 0;
		}
		String Default = Integer.toString(number);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("notebook_content_orientation", Default)
				.commit();
	}
	
	
	public static boolean getDisplayOnlyOnePage(Context context)
	{
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("display_only_one_page", Default);
	}
	
	public static boolean getShowPageWhenScrollingOrZooming(Context context)
	{
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("show_page_when_scrolling_or_zooming", Default);
	}
	
	public static boolean getShowZoomLevelWhenZooming(Context context)
	{
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("show_zoom_level_when_zooming", Default);
	}
	
	public static boolean getShowZoomAnimation(Context context)
	{
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("show_zoom_animation", Default);
	}

	

	public static boolean getShowScaleAndAngle(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("show_scale_and_angle", Default);
	}
	
	public static boolean getShowPageInPattern(Context context)
	{
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("show_page_in_pattern", Default);
	}
	
	public static boolean getAdjustLineWidthOfPattern(Context context)
	{
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("adjust_line_width_of_pattern", Default);
	}
	
	public static boolean getFastTemporaryBitmapScaledRendering(Context context)
	{
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("fast_temporary_bitmap_scaled_rendering", Default);
	}
	
	public static boolean getFastBitmapScaledRendering(Context context)
	{
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("fast_bitmap_scaled_rendering", Default);
	}
	
	/**
	 * The index zoom defaults to 1.0f; the content index zoom has its own key.
	 */
	public static float getNotebookIndexZoom(Context context) {
		final float Default = 1.0f;
		String defaultAsString = Float.toString(Default);
		String size = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("notebook_index_zoom", defaultAsString);
		return Float.parseFloat(size);
	}

	/**
	 * This default is true while the content index counterpart defaults to false, so the two
	 * differ until set.
	 */
	public static boolean getNotebookIndexIncludeToc(Context context) {
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("notebook_index_include_toc", Default);
	}

	public static boolean getNotebookIndexIndexBeforeToc(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("notebook_index_index_before_toc", Default);
	}
	
	
	public static float getNotebookContentIndexZoom(Context context) {
		final float Default = 1.0f;
		String defaultAsString = Float.toString(Default);
		String size = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("notebook_content_index_zoom", defaultAsString);
		return Float.parseFloat(size);
	}

	public static boolean getNotebookContentIndexIncludeToc(
			Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("notebook_content_index_include_toc", Default);
	}

	public static boolean getNotebookContentIndexIndexBeforeToc(
			Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("notebook_content_index_index_before_toc", Default);
	}

	
	/**
	 * Writes both index screens' settings in one commit. The zooms are stored as strings to match
	 * the Float.parseFloat readers.
	 */
	public static void setNotebookIndexAppearance(Context context,
			float notebookIndexZoom, boolean notebookIndexIncludeToc,
			boolean notebookIndexIndexBeforeToc,
			float notebookContentIndexZoom, boolean notebookContentIndexIncludeToc,
			boolean notebookContentIndexIndexBeforeToc) {
		
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("notebook_index_zoom", Float.toString(notebookIndexZoom))
				.putBoolean("notebook_index_include_toc", notebookIndexIncludeToc)
				.putBoolean("notebook_index_index_before_toc", notebookIndexIndexBeforeToc)
				.putString("notebook_content_index_zoom", Float.toString(notebookContentIndexZoom))
				.putBoolean("notebook_content_index_include_toc", notebookContentIndexIncludeToc)
				.putBoolean("notebook_content_index_index_before_toc", notebookContentIndexIndexBeforeToc)
				
				.commit();
		
	}
	
	
	public static float getNotebookOverviewZoom(Context context) {
		final float Default = 1.0f;
		String defaultAsString = Float.toString(Default);
		String size = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("notebook_overview_zoom", defaultAsString);
		return Float.parseFloat(size);
	}


	public static float getNotebookContentOverviewZoom(Context context) {
		final float Default = 1.0f;
		String defaultAsString = Float.toString(Default);
		String size = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("notebook_content_overview_zoom", defaultAsString);
		return Float.parseFloat(size);
	}
	
	/**
	 * Both zooms are stored as strings in one commit to match their getters.
	 */
	public static void setNotebookOverviewAppearance(Context context,
			float notebookOverviewZoom, float notebookContentOverviewZoom) {
		
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("notebook_overview_zoom", Float.toString(notebookOverviewZoom))
				.putString("notebook_content_overview_zoom", Float.toString(notebookContentOverviewZoom))
				.commit();
		
	}
	
	public static float getJavaScriptPaperPatternOverviewZoom(Context context) {
		final float Default = 1.0f;
		String defaultAsString = Float.toString(Default);
		String size = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("javascript_paper_pattern_overview_zoom", defaultAsString);
		return Float.parseFloat(size);
	}


	/**
	 * Stored as a string so getJavaScriptPaperPatternOverviewZoom can parse it back with
	 * Float.parseFloat.
	 */
	public static void setJavaScriptPaperPatternOverviewAppearance(Context context,
			float javaScriptPaperPatternOverviewZoom) {
		
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("javascript_paper_pattern_overview_zoom", Float.toString(javaScriptPaperPatternOverviewZoom))
				.commit();
		
	}

	public static boolean getDisplayNumbersInCustomPencilSettings(Context context)
	{
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("display_numbers_in_custom_pencil_settings", Default);
	}
	
	public static boolean getUseAppPopupMenu(Context context)
	{
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("use_app_popup_menu", Default);
	}
	
	public static boolean getHideFolderPathInNavigation(Context context)
	{
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_folder_path_in_navigation", Default);
	}

	public static boolean getAppIconOnRightSide(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("app_icon_on_right_side", Default);
	}

	public static boolean getHideActionBarInitially(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_action_bar_initially", Default);
	}

	

	public static boolean getHideAppName(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_app_name", Default);
	}

	public static boolean getDisableAppIcon(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("disable_app_icon", Default);
	}

	public static boolean getHideFolderPath(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_folder_path", Default);
	}

	public static boolean getHideEraserIcon(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_eraser_icon", Default);
	}

	public static boolean getHideKeyboardIcon(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_keyboard_icon", Default);
	}

	public static boolean getHideCutterIcon(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_cutter_icon", Default);
	}

	public static boolean getHideHandIcon(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_hand_icon", Default);
	}

	/**
	 * The pointer, drawing, zoom, redo, page arrows, insert after and arrow icons default to
	 * hidden, while the other icons default to shown.
	 */
	public static boolean getHidePointerIcon(Context context) {
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_pointer_icon", Default);
	}

	public static boolean getHideDrawingIcon(Context context) {
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_drawing_icon", Default);
	}
	
	public static boolean getHideZoomIcon(Context context) {
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_zoom_icon", Default);
	}

	
	public static boolean getHideLayerIcon(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_layer_icon", Default);
	}

	public static boolean getHideRedoIcon(Context context) {
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_redo_icon", Default);
	}

	public static boolean getHidePageBackwardForwardIcons(Context context) {
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_page_backward_and_forward_icons", Default);
	}

	public static boolean getHideInsertAfterIcon(Context context) {
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_insert_after_icon", Default);
	}

	public static boolean getHidePlusIcon(Context context) {
		final boolean Default = false;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_plus_icon", Default);
	}

	public static boolean getHideArrowIcon(Context context) {
		final boolean Default = true;
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("hide_arrow_icon", Default);
	}

	/**
	 * These icon-hiding flags default to true, so the icons stay hidden until a preference is
	 * stored.
	 */
	public static boolean getHidePhotoCameraIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_photo_camera_icon", true);
	}
	public static boolean getHideShareIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_share_icon", true);
	}
	public static boolean getHideMicrophoneIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_microphone_icon", true);
	}
	public static boolean getHideSpeakerIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_speaker_icon", true);
	}
	public static boolean getHideVideoCameraIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_camera_icon", true);
	}
	public static boolean getHidePresentationIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_presentation_icon", true);
	}
	/**
	 * The narrow flag and its mode are separate keys, and setNarrowIcons writes both of them.
	 */
	public static boolean getNarrowIcons(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("narrow_icons", false);
	}
	/**
	 * The mode is kept as a string, as a list preference would store it, and is parsed here. A
	 * non-numeric value throws instead of yielding 0.
	 */
	public static int getNarrowIconsMode(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("narrow_icons_mode", "0"));
	}
	/**
	 * Both keys go into one editor and one synchronous commit, so a reader never sees a new flag
	 * paired with an old mode.
	 */
	public static void setNarrowIcons(Context context,
			boolean narrowIcons, int mode) {
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.putBoolean("narrow_icons", narrowIcons)
		.putString("narrow_icons_mode", Integer.toString(mode))
		.commit();
	}
	public static boolean getUseIconsMenuItems(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_icons_menu_items", true);
	}
	public static boolean getHideSinglePageItems(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_single_page_entries", true);
	}
	public static boolean getHideCreateShortcutPageItem(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_create_shortcut_page_entry", true);
	}
	public static boolean getBlackboardMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("blackboard_mode", false);
	}
	public static boolean getAutoBlackboardMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_blackboard_mode", false);
	}
	/**
	 * The stored string maps 0 to 5 onto Pencil, Eraser, Cutter, Hand, Keyboard and Pointer. Any
	 * other integer falls back to Pencil. The numbering must stay in step with setInitialMode, or
	 * a saved mode reads back as a different tool.
	 */
	public static NotebookContentActivity.Mode getInitialMode(Context context) {
		switch(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("initial_mode", "0"))) {
		case 0: return NotebookContentActivity.Mode.Pencil;
		case 1: return NotebookContentActivity.Mode.Eraser;
		case 2: return NotebookContentActivity.Mode.Cutter;
		case 3: return NotebookContentActivity.Mode.Hand;
		case 4: return NotebookContentActivity.Mode.Keyboard;
		case 5: return NotebookContentActivity.Mode.Pointer;		
		default: return NotebookContentActivity.Mode.Pencil;
		}		
	}
	/**
	 * Writes the same 0 to 5 numbering that getInitialMode reads. An unlisted mode is stored as 0
	 * and so reads back as Pencil.
	 */
	public static void setInitialMode(Context context,
			NotebookContentActivity.Mode mode) {
		int x;
		switch(mode) {
		case Pencil: x = 0; break;
		case Eraser: x = 1; break;
		case Cutter: x = 2; break;
		case Hand: x = 3; break;
		case Keyboard: x = 4; break;
		case Pointer: x = 5; break;		
		default: x = 0;
		}
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("initial_mode", Integer.toString(x))
				.commit();
	}
	public static boolean getThicker(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("thicker",	false);
	}
	/**
	 * Parsed from a string. "1.0" is the default when the key is missing, which means no
	 * thickening.
	 */
	public static float getThickerFactor(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("thicker_factor", "1.0"));
	}
	/**
	 * The boolean is derived from the factor, not passed in. For example, 1.5 stores thicker as
	 * true and "1.5", while 1.0 or anything below stores thicker as false. The factor is still
	 * saved either way.
	 */
	public static void setThicker(Context context,
			float thickerFactor) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putBoolean("thicker", thickerFactor > 1)
				.putString("thicker_factor", Float.toString(thickerFactor))
				.commit();
	}
	public static boolean getPressureSensitive(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"pressure_sensitive", false);
	}
	public static float getPressureSensitiveMinimumWidth(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("pressure_sensitive_minimum", "0.1"));
	}
	public static float getPressureSensitiveMinimumAlpha(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("pressure_sensitive_minimum_alpha", "1.0"));
	}
	/**
	 * Stores only the two minimums. The pressure_sensitive flag itself is not written here, so
	 * enabling pressure sensitivity is left to whatever sets that key.
	 */
	public static void setPressureSensitive(Context context,
			float pressureSensitiveMinimumWidth, 
			float pressureSensitiveMinimumAlpha) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("pressure_sensitive_minimum",
						Float.toString(pressureSensitiveMinimumWidth))
				.putString("pressure_sensitive_minimum_alpha",
						Float.toString(pressureSensitiveMinimumAlpha))
				.commit();
	}
	public static boolean getVelocitySensitive(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"velocity_sensitive", false);
	}
	public static float getVelocitySensitiveMinimumWidth(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("velocity_sensitive_minimum", "0.1"));
	}
	public static float getVelocitySensitiveMinimumAlpha(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("velocity_sensitive_minimum_alpha", "1.0"));
	}
	public static boolean getInverseWidthVelocityDependency(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"inverse_velocity_dependency", false);
	}
	public static boolean getInverseAlphaVelocityDependency(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"inverse_alpha_velocity_dependency", false);
	}
	/**
	 * Stores the minimums and both inversion flags in a single commit. As with pressure, the
	 * velocity_sensitive flag is not written here.
	 */
	public static void setVelocitySensitive(Context context,
			float velocitySensitiveMinimumWidth,
			float velocitySensitiveMinimumAlpha,
			boolean inverseVelocityDependency,
			boolean inverseAlphaVelocityDependency) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("velocity_sensitive_minimum",
						Float.toString(velocitySensitiveMinimumWidth))
				.putString("velocity_sensitive_minimum_alpha",
						Float.toString(velocitySensitiveMinimumAlpha))
				.putBoolean("inverse_velocity_dependency", 
						inverseVelocityDependency)
				.putBoolean("inverse_alpha_velocity_dependency",
						inverseAlphaVelocityDependency)
				.commit();
	}
	public static float getDirectionDependentMinimumWidth(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("direction_dependent_minimum_width", "0.1"));
	}
	/**
	 * Only the width minimum is stored for direction dependence. There is no alpha counterpart.
	 */
	public static void setDirectionDependentMinimum(Context context,
			float directionDependentMinimumWidth) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("direction_dependent_minimum_width",
						Float.toString(directionDependentMinimumWidth))
				.commit();
	}
	/**
	 * The defaults differ, -1 for the first button and -2 for the second, so the two unset buttons
	 * never hold equal values.
	 */
	public static int getFirstStylusButton(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("stylus_button_first_button", "-1"));
	}
	public static int getSecondStylusButton(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("stylus_button_second_button", "-2"));
	}
	public static boolean getDetectStylusButtonInHoverMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"stylus_button_hover_mode", true);
	}
	/**
	 * All three stylus button settings are committed together. Button ids are stored as decimal
	 * strings, in the same form the getters parse.
	 */
	public static void setStylusButtons(Context context,
			int firstStylusButton, int secondStylusButton,
			boolean detectStylusButtonIsHoverMode) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("stylus_button_first_button",
						Integer.toString(firstStylusButton))
				.putString("stylus_button_second_button",
						Integer.toString(secondStylusButton))
				.putBoolean("stylus_button_hover_mode",
						detectStylusButtonIsHoverMode).commit();
	}
	/**
	 * -1 is returned when no eraser setting has been stored.
	 */
	public static int getStylusEraser(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("stylus_eraser", "-1"));
	}
	public static void setStylusEraser(Context context,
			int stylusEraser) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("stylus_eraser", Integer.toString(stylusEraser))
				.commit();
	}
	/**
	 * 1 maps to Serif and 2 to Monospace. 0 and any other integer give SansSerif, so the fallback
	 * matches the default "0".
	 */
	public static Notebook.FontFamily getTextLayerFontFamily(Context context) {
		final int family = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_font_family", "0"));
		switch(family) {
		case 1: return Notebook.FontFamily.Serif; 
		case 2: return Notebook.FontFamily.Monospace; 
		default: return Notebook.FontFamily.SansSerif;
		}
	}
	/**
	 * 1 maps to Italic, 2 to Bold and 3 to BoldItalic. 0 and any other integer give Normal.
	 */
	public static Notebook.FontStyle getTextLayerFontStyle(Context context) {
		final int style = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_font_style", "0"));
		switch(style) {
		case 1: return Notebook.FontStyle.Italic;  
		case 2: return Notebook.FontStyle.Bold;
		case 3: return Notebook.FontStyle.BoldItalic;  
		default: return Notebook.FontStyle.Normal;
		}
	}
	public static float getTextLayerFontSize(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_font_size", "100.0"));
	}
	/**
	 * The default is computed on every call from the black colour resource, turned into a decimal
	 * string and then parsed back to an int.
	 */
	public static int getTextLayerFontColor(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_font_color", Integer.toString(LectureNotes.getColor(context, R.color.black))));
	}
	/**
	 * These margins default to 0.005. Their units are not fixed by this code.
	 */
	public static float getTextLayerLeftMargin(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_left_margin", "0.005"));
	}
	public static float getTextLayerRightMargin(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_right_margin", "0.005"));
	}
	public static float getTextLayerTopMargin(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_top_margin", "0.005"));
	}
	public static float getTextLayerBottomMargin(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_bottom_margin", "0.005"));
	}
	public static boolean getTextLayerDisplayMargin(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"text_layer_display_margin", true);
	}
	public static int getTextLayerInitialTextLayer(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_initial_text_layer", "1"));
	}
	public static int getTextLayerTimeStampVariant(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_time_stamp_variant", "0"));
	}
	public static int getTextLayerShortCut(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut", "0"));
	}
	public static int getTextLayerShortCutDefaultStyle(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_default_style", 
						OPT_TEXT_LAYER_SHORT_CUT_DEFAULT_STYLE_DEF));
	}
	public static int getTextLayerShortCutNormal(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_normal", 
						OPT_TEXT_LAYER_SHORT_CUT_NORMAL_DEF));
	}
	public static int getTextLayerShortCutItalic(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_italic", 
						OPT_TEXT_LAYER_SHORT_CUT_ITALIC_DEF));
	}
	public static int getTextLayerShortCutBold(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_bold", 
						OPT_TEXT_LAYER_SHORT_CUT_BOLD_DEF));
	}
	public static int getTextLayerShortCutSmaller(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_smaller", 
						OPT_TEXT_LAYER_SHORT_CUT_SMALLER_DEF));
	}
	public static int getTextLayerShortCutLarger(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_larger", 
						OPT_TEXT_LAYER_SHORT_CUT_LARGER_DEF));
	}
	public static int getTextLayerShortCutSubscript(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_subscript", 
						OPT_TEXT_LAYER_SHORT_CUT_SUBSCRIPT_DEF));
	}
	public static int getTextLayerShortCutSuperscript(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_superscript", 
						OPT_TEXT_LAYER_SHORT_CUT_SUPERSCRIPT_DEF));
	}
	public static int getTextLayerShortCutUnderline(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_underline", 
						OPT_TEXT_LAYER_SHORT_CUT_UNDERLINE_DEF));
	}
	public static int getTextLayerShortCutTimeStamp(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_time_stamp", 
						OPT_TEXT_LAYER_SHORT_CUT_TIME_STAMP_DEF));
	}
	public static int getTextLayerShortCutUndo(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_undo", 
						OPT_TEXT_LAYER_SHORT_CUT_UNDO_DEF));
	}
	public static int getTextLayerShortCutRedo(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_redo", 
						OPT_TEXT_LAYER_SHORT_CUT_REDO_DEF));
	}
	public static boolean getTextLayerBidirectional(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"text_layer_bidirectional", false);
	}
	public static int getTextLayerShortCutLRM(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_lrm", 
						OPT_TEXT_LAYER_SHORT_CUT_LRM_DEF));
	}
	public static int getTextLayerShortCutRLM(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_rlm", 
						OPT_TEXT_LAYER_SHORT_CUT_RLM_DEF));
	}
	public static int getTextLayerShortCutFind(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_find", 
						OPT_TEXT_LAYER_SHORT_CUT_FIND_DEF));
	}

	/**
	 * Persists every text layer setting. The font family is committed on its own first, and
	 * everything else is committed in a second editor. A failure between the two commits can
	 * therefore leave a new family next to old values for the other settings.
	 */
	public static void setTextLayer(Context context,
			Notebook.FontFamily fontFamily,
			Notebook.FontStyle fontStyle,
			float fontSize,
			int fontColor,
			float leftMargin,
			float rightMargin,
			float topMargin,
			float bottomMargin, 
			boolean displayMargin, 
			int textLayer, 
			int timeStampVariant,
			int shortCut,
			int shortCutDefaultStyle,
			int shortCutNormal,
			int shortCutItalic,
			int shortCutBold,
			int shortCutSmaller,
			int shortCutLarger,
			int shortCutSubscript,
			int shortCutSuperscript,
			int shortCutUnderline,
			int shortCutTimeStamp,
			int shortCutUndo,
			int shortCutRedo,
			boolean bidirectional,
			int shortCutLRM,
			int shortCutRLM,
			int shortCutFind) {
		// The family is encoded as 0 for SansSerif, 1 for Serif and 2 for Monospace, matching
		// getTextLayerFontFamily. An unlisted value is stored as 0.
		int x;
		switch(fontFamily) {
		case SansSerif: x = 0; break;
		case Serif: x = 1; break;
		case Monospace: x = 2; break;
		default: x = 0;
		}
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putString("text_layer_font_family", Integer.toString(x))
			.commit();
		// x is reused for the style, encoded as 0 for Normal, 1 for Italic, 2 for Bold and 3 for
		// BoldItalic, matching getTextLayerFontStyle.
		switch(fontStyle) {
		case Normal: x = 0; break;
		case Italic: x = 1; break;
		case Bold: x = 2; break;
		case BoldItalic: x = 3; break;
		default: x = 0;
		}
		// The font colour is stored as a signed decimal int, so colours with a high alpha byte are
		// saved as negative numbers and parse back unchanged.
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putString("text_layer_font_style", Integer.toString(x))
			.putString("text_layer_font_size", Float.toString(fontSize))
			.putString("text_layer_font_color", Integer.toString(fontColor))
			.putString("text_layer_left_margin", Float.toString(leftMargin))
			.putString("text_layer_right_margin", Float.toString(rightMargin))
			.putString("text_layer_top_margin", Float.toString(topMargin))
			.putString("text_layer_bottom_margin", Float.toString(bottomMargin))	
			.putBoolean("text_layer_display_margin", displayMargin)
			.putString("text_layer_initial_text_layer", Integer.toString(textLayer))
			.putString("text_layer_time_stamp_variant", Integer.toString(timeStampVariant))
			.putString("text_layer_short_cut", Integer.toString(shortCut))
			.putString("text_layer_short_cut_default_style", Integer.toString(shortCutDefaultStyle))
			.putString("text_layer_short_cut_normal", Integer.toString(shortCutNormal))
			.putString("text_layer_short_cut_italic", Integer.toString(shortCutItalic))
			.putString("text_layer_short_cut_bold", Integer.toString(shortCutBold))
			.putString("text_layer_short_cut_smaller", Integer.toString(shortCutSmaller))
			.putString("text_layer_short_cut_larger", Integer.toString(shortCutLarger))
			.putString("text_layer_short_cut_subscript", Integer.toString(shortCutSubscript))
			.putString("text_layer_short_cut_superscript", Integer.toString(shortCutSuperscript))
			.putString("text_layer_short_cut_underline", Integer.toString(shortCutUnderline))
			.putString("text_layer_short_cut_time_stamp", Integer.toString(shortCutTimeStamp))
			.putString("text_layer_short_cut_undo", Integer.toString(shortCutUndo))
			.putString("text_layer_short_cut_redo", Integer.toString(shortCutRedo))
			.putBoolean("text_layer_bidirectional", bidirectional)
			.putString("text_layer_short_cut_lrm", Integer.toString(shortCutLRM))
			.putString("text_layer_short_cut_rlm", Integer.toString(shortCutRLM))
			.putString("text_layer_short_cut_find", Integer.toString(shortCutFind))
			.commit();
	}
	public static boolean getRememberTextLayerSearch(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"remember_text_layer_search", true);
	}
	public static boolean getLargerIcons(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("larger_icons", false);
	}
	public static boolean getTranslucentIcons(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("translucent_icons", true);
	}
	public static boolean getSelectColorsRGB(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("select_colors_rgb", false);
	}
	public static boolean getLargerPointer(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("larger_pointer", false);
	}
	public static boolean getInvertedPointer(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("inverted_pointer", false);
	}
	/**
	 * -1 is returned when no custom pencil has been stored.
	 */
	public static int getPointerCustomPencil(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pointer_custom_pencil", "-1"));
	}
	/**
	 * Both pointer flags and the custom pencil index are written in one commit. -1 for
	 * customPencil reads back as the getter's default.
	 */
	public static void setPointer(Context context, 
			boolean largerPointer, boolean invertedPointer, int customPencil) {
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putBoolean("larger_pointer", largerPointer)
			.putBoolean("inverted_pointer", invertedPointer)
			.putString("pointer_custom_pencil", Integer.toString(customPencil))
			.commit();
	}
	public static boolean getDisableBackKey(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("disable_back_key", false);
	}
	public static boolean getUseBackKeyForUndo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_back_key_for_undo", false);		
	}
	public static boolean getQuickCutMovePaste(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("quick_cut_move_paste", false);		
	}
	public static boolean getQuickInsertion(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("quick_insertion", false);		
	}
	public static boolean getDividePageBreak(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("divide_page_break", false);		
	}
	/**
	 * The one-time flags default to false when never saved.
	 */
	public static boolean	getOneTimeEraser(Context context)				{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("one_time_eraser", false);}
	public static boolean	getOneTimeCutter(Context context)				{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("one_time_cutter", false);}
	/**
	 * The key is "one_time_hand", which differs from the method name and is the value already
	 * saved.
	 */
	public static boolean	getOneTimeHandMenu(Context context)				{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("one_time_hand", false);}
	/**
	 * The key is "one_time_hand2". The method name does not appear in the key, so the key string
	 * must be kept as it is.
	 */
	public static boolean	getOneTimeHandScrollOrZoom(Context context)		{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("one_time_hand2", false);}
	public static boolean	getOneTimePointer(Context context)				{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("one_time_pointer", false);}
	public static boolean	getOneTimeDrawingTools(Context context)			{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("one_time_drawing_tools", false);}

	/**
	 * Numeric settings are kept as strings, as list and text preferences store them, and are
	 * parsed on every read. A stored value that is not a number makes Float.parseFloat throw
	 * NumberFormatException instead of falling back to the default.
	 */
	public static float		getMinZoom(Context context)						{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("min_zoom", "0.25"));}
	public static float		getMaxZoom(Context context)						{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("max_zoom", "10.0"));}
	
	/**
	 * Both bounds go into one edit and one commit, so a reader never sees a new minimum with an
	 * old maximum. The code does not check that min_zoom is at most max_zoom.
	 */
	public static void setMinMaxZoom(Context context,float min_zoom,float max_zoom)
	{
		// commit() writes synchronously and returns a success flag, which is ignored here.
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putString("min_zoom",Float.toString(min_zoom))
			.putString("max_zoom",Float.toString(max_zoom))
			.commit();
	}
	
	/**
	 * The defaults 0.8, 1.2, 1.4, 1.6, 1.8 and 2.0 rise in order; a saved set need not.
	 */
	public static float		getFirstFixedZoom(Context context)		{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("first_fixed_zoom", "0.8"));}
	public static float		getSecondFixedZoom(Context context)		{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("second_fixed_zoom", "1.2"));}
	public static float		getThirdFixedZoom(Context context)		{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("third_fixed_zoom", "1.4"));}
	public static float		getFourthFixedZoom(Context context)		{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("fourth_fixed_zoom", "1.6"));}
	public static float		getFifthFixedZoom(Context context)		{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("fifth_fixed_zoom", "1.8"));}
	public static float		getSixthFixedZoom(Context context)		{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("sixth_fixed_zoom", "2.0"));}

	/**
	 * All six fixed zoom levels are written in one commit. Their order is not checked, so
	 * ascending values are not enforced.
	 */
	public static void setFixedZoom(Context context,float first,float second,float third,float fourth,float fifth,float sixth)
	{
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putString("first_fixed_zoom",Float.toString(first))
			.putString("second_fixed_zoom",Float.toString(second))
			.putString("third_fixed_zoom",Float.toString(third))
			.putString("fourth_fixed_zoom",Float.toString(fourth))
			.putString("fifth_fixed_zoom",Float.toString(fifth))
			.putString("sixth_fixed_zoom",Float.toString(sixth))
			.commit();
	}
	
	public static boolean	getKeepZoomActive(Context context)				{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keep_zoom_active", false);}
	
	public static boolean	getFreeFloatingPages(Context context)			{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("free_floating_pages", false);}
	/**
	 * Defaults to true, so the directions are enabled until the user saves otherwise.
	 */
	public static boolean	getFreeFloatingPagesHorizontally(Context context)	{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("free_floating_pages_horizontally", true);}
	public static boolean	getFreeFloatingPagesVertically(Context context)	{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("free_floating_pages_vertically", true);}
	public static boolean	getFreeFloatingPagesParallel(Context context)	{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("free_floating_pages_parallel", true);}
	public static boolean	getFreeFloatingPagesPerpendicular(Context context)
		{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("free_floating_pages_perpendicular", true);}

	/**
	 * Only the four direction flags are written. The "free_floating_pages" switch itself is left
	 * unchanged and is read separately by getFreeFloatingPages.
	 */
	public static void setFreeFloatingPages(Context context,boolean horizontally,boolean vertically,boolean parallel,boolean perpendicular)
	{
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putBoolean("free_floating_pages_horizontally",horizontally)
			.putBoolean("free_floating_pages_vertically",vertically)
			.putBoolean("free_floating_pages_parallel",parallel)
			.putBoolean("free_floating_pages_perpendicular",perpendicular)
			.commit();
	}
	
	public static boolean	getAlignPages(Context context)					{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("align_pages", false);}

	public static boolean	getUseVolumeKeys(Context context)				{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_volume_keys", true);}
	public static boolean	getSwapVolumeKeys(Context context)				{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("swap_volume_keys", false);}

	/**
	 * The default step is 0.02 for every input source. The values are not validated, so a zero or
	 * negative step is returned as stored.
	 */
	public static float		getStepSizeArrow(Context context)				{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("step_size_arrow", "0.02"));}
	public static float		getStepSizeVolumeKey(Context context)			{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("step_size_volume_key", "0.02"));}
	public static boolean	getPageWiseVolumeKey(Context context)			{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("page_wise_volume_key", false);}
	public static float		getStepSizeKeyboardKey(Context context)			{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("step_size_keyboard_key", "0.02"));}
	public static boolean	getPageWiseKeyboardKey(Context context)			{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("page_wise_keyboard_key", false);}
	public static float		getStepSizeMouseWheel(Context context)			{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("step_size_mouse_wheel", "0.02"));}
	public static boolean	getPageWiseMouseWheel(Context context)			{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("page_wise_mouse_wheel", false);}

	/**
	 * Each step size is stored as a string next to its page-wise flag, all in one commit. The
	 * arrow step has no page-wise flag.
	 */
	public static void setStepSize
		(	Context context,
			float arrow,
			float volume_key,boolean page_wise_volume_key,
			float keyboard_key,boolean page_wise_keyboard_key,
			float mouse_wheel,boolean page_wise_mouse_wheel
		)
	{
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putString("step_size_arrow",Float.toString(arrow))
			.putString("step_size_volume_key",Float.toString(volume_key))
			.putBoolean("page_wise_volume_key",page_wise_volume_key)
			.putString("step_size_keyboard_key",Float.toString(keyboard_key))
			.putBoolean("page_wise_keyboard_key",page_wise_keyboard_key)
			.putString("step_size_mouse_wheel",Float.toString(mouse_wheel))
			.putBoolean("page_wise_mouse_wheel",page_wise_mouse_wheel)
			.commit();
	}
	
	public static boolean	getAutoAppendPagePageForward(Context context)	{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_append_page_page_forward", true);}
	public static boolean	getAutoAppendPageArrow(Context context)			{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_append_page_arrow", true);}
	public static boolean	getAutoAppendPageVolumeKey(Context context)		{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_append_page_volume_key", true);}
	public static boolean	getAutoAppendPageKeyboardKey(Context context)	{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_append_page_keyboard_key", true);}
	public static boolean	getAutoAppendPageMouseWheel(Context context)	{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_append_page_mouse_wheel", true);}

	/**
	 * All five auto-append flags are replaced together in one commit.
	 */
	public static void setAutoAppendPage
		(	Context context,
			boolean page_forward,
			boolean arrow,
			boolean volume_key,
			boolean keyboard_key,
			boolean mouse_wheel
		)
	{
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putBoolean("auto_append_page_page_forward",page_forward)
			.putBoolean("auto_append_page_arrow",arrow)
			.putBoolean("auto_append_page_volume_key",volume_key)
			.putBoolean("auto_append_page_keyboard_key",keyboard_key)
			.putBoolean("auto_append_page_mouse_wheel",mouse_wheel)
			.commit();
	}
	
	public static boolean	getPlusScrollsAfterAppend(Context context)			{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("plus_scrolls_after_append", true);}

	
	public static boolean	getDisplayZoomBar(Context context)					{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_zoom_bar", false);}
	public static boolean getPermanentlyDisplayScrollBars(Context context)		{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("permanently_display_scroll_bars", false);}
	public static boolean getExchangeScrollAndZoomBars(Context context)			{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("exchange_scroll_and_zoom_bars", false);}
	public static boolean getThickerScrollAndZoomBars(Context context)			{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("thicker_scroll_and_zoom_bars", false);}
	/**
	 * Read independently of the boolean flag. The default "1.0" matches the flag's default of
	 * false under the rule in the setter.
	 */
	public static float getThickerScrollAndZoomBarsFactor(Context context)		{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("thicker_scroll_and_zoom_bars_factor", "1.0"));}
	/**
	 * Unlike the other setters, this one has no separate boolean parameter, because the flag
	 * follows from the factor.
	 */
	public static void setThickerScrollAndZoomBars(Context context,float factor)
	{
		// The on/off flag is derived from the factor, so the two values cannot disagree. A factor
		// of 1.0 or less stores false; for example, 1.5 stores true with "1.5".
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putBoolean("thicker_scroll_and_zoom_bars",factor > 1.0f)
			.putString("thicker_scroll_and_zoom_bars_factor",Float.toString(factor))
			.commit();
	}

	/**
	 * The key is "auto_forward_page", not "auto_scroll_page". Renaming it would drop the value
	 * users already saved.
	 */
	public static boolean		getAutoScrollPage(Context context)								{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_forward_page", false);}
	//bit mask: 1 = right, 2 = left, 4 = bottom, 8 = top
	public static int							getAutoScrollPageDirections(Context context)
	{
		// The stored set is only read, never modified. If the key is absent, the shared empty
		// default comes back and the result is 0, meaning no direction is enabled.
		Set<String> ascs = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("auto_forward_page_directions", OPT_AUTO_SCROLL_PAGE_DIRECTIONS_DEF);
		// Both the long labels ("Right boundary") and the short tokens ("right") count as set, so
		// either stored form of a direction enables it. The setter below writes only the short
		// tokens. For example, {"Left boundary", "top"} gives 2 | 8 = 10.
		return
			((ascs.contains("Right boundary") || ascs.contains("right"))?1:0) |
			((ascs.contains("Left boundary") || ascs.contains("left"))?2:0) |
			((ascs.contains("Bottom boundary") || ascs.contains("bottom"))?4:0) |
			((ascs.contains("Top boundary") || ascs.contains("top"))?8:0);
	}
	/**
	 * Each boundary is parsed separately with default 0.1, and a malformed value throws instead of
	 * falling back.
	 */
	public static float			getAutoScrollPageRightBoundary(Context context)					{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("auto_forward_page_right_boundary", "0.1"));}
	public static float			getAutoScrollPageLeftBoundary(Context context)					{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("auto_forward_page_left_boundary", "0.1"));}
	public static float			getAutoScrollPageBottomBoundary(Context context)				{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("auto_forward_page_bottom_boundary", "0.1"));}
	public static float			getAutoScrollPageTopBoundary(Context context)					{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("auto_forward_page_top_boundary", "0.1"));}
	/**
	 * The keep fractions default to 0.1 like the boundaries, and no range such as 0 to 1 is
	 * enforced here.
	 */
	public static float			getAutoScrollPageKeepHorizontalFraction(Context context)		{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("auto_forward_page_keep_horizontal_fraction", "0.1"));}
	public static float			getAutoScrollPageKeepVerticalFraction(Context context)			{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("auto_forward_page_keep_vertical_fraction", "0.1"));}
	/**
	 * The delay is parsed as a long from its string. The default "0" means no delay value has been
	 * saved; non-numeric text throws NumberFormatException.
	 */
	public static long			getAutoScrollPageDelay(Context context)							{return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("auto_forward_page_delay", "0"));}
	public static boolean		getAutoScrollPageNewLine(Context context)						{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_forward_page_new_line", false);}
	/**
	 * Parsed as a float, with default 0.05. Non-numeric text throws NumberFormatException.
	 */
	public static float			getAutoScrollPageNewLineStepSize(Context context)				{return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("auto_forward_page_new_line_step_size", "0.05"));}
	public static boolean		getAutoScrollPageNewPage(Context context)						{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_forward_page_new_page", true);}
	/**
	 * Writes every auto-scroll setting in one edit. The master "auto_forward_page" switch is not
	 * touched. The stored keys keep the "auto_forward_page" prefix even though the methods say
	 * AutoScrollPage, so saved values still match.
	 */
	public static void setAutoScrollPage
		(	Context context,
			//bit mask: 1 = right, 2 = left, 4 = bottom, 8 = top
			int scroll_directions,
			float right_boundary,
			float left_boundary,
			float bottom_boundary,
			float top_boundary,
			float keep_horizontal_fraction,
			float keep_vertical_fraction,
			long delay,
			boolean new_line,
			float new_line_step_size,
			boolean new_page
		)
	{
		// A fresh set is built on each call rather than reusing one, so no caller ever holds a set
		// that preferences later write. Bits above 8 in scroll_directions are ignored.
		HashSet<String> ascs = new HashSet<String>();
		if((scroll_directions&1) != 0)
			ascs.add("right");
		if((scroll_directions&2) != 0)
			ascs.add("left");
		if((scroll_directions&4) != 0)
			ascs.add("bottom");
		if((scroll_directions&8) != 0)
			ascs.add("top");
		
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putStringSet("auto_forward_page_directions",ascs)
			.putString("auto_forward_page_right_boundary",Float.toString(right_boundary))
			.putString("auto_forward_page_left_boundary",Float.toString(left_boundary))
			.putString("auto_forward_page_bottom_boundary",Float.toString(bottom_boundary))
			.putString("auto_forward_page_top_boundary",Float.toString(top_boundary))
			.putString("auto_forward_page_keep_horizontal_fraction",Float.toString(keep_horizontal_fraction))
			.putString("auto_forward_page_keep_vertical_fraction",Float.toString(keep_vertical_fraction))
			.putString("auto_forward_page_delay",Long.toString(delay))
			.putBoolean("auto_forward_page_new_line",new_line)
			.putString("auto_forward_page_new_line_step_size",Float.toString(new_line_step_size))
			.putBoolean("auto_forward_page_new_page",new_page)
			.commit();
	}

	/**
	 * The stored form is the explicit 0/1/2 mapping in setToolbox and the readers, not ordinal().
	 * Reordering these constants therefore leaves saved values intact, but adding one needs
	 * matching cases in every switch.
	 */
	public enum ToolboxDisplayOrientation
	{
		PortraitAndLandscape,
		Portrait,
		Landscape;
	}

	public static boolean	getDisplaySwitchInToolbox(Context context)						{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_switch_in_toolbox", false);}
	public static boolean getDisplayStandardPencilsInToolbox(Context context)				{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_standard_pencils_in_toolbox", true);}
	public static boolean getDisplayCustomPencilsInToolbox(Context context)					{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_custom_pencils_in_toolbox", true);}
	/**
	 * The count is stored as a string and parsed with Integer.parseInt; non-integer text throws.
	 * No range is enforced here, so zero or negative values pass through.
	 */
	public static int getNumberOfCustomPencilsInToolbox(Context context)					{return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("number_of_custom_pencils_in_toolbox", "18"));}
	public static boolean getDisplayColorPickerInToolbox(Context context)					{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_color_picker_in_toolbox", false);}
	public static boolean getDisplayAlphaPickerInToolbox(Context context)					{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_alpha_picker_in_toolbox", false);}
	public static boolean getDisplayLineWidthPickerInToolbox(Context context)				{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_line_width_picker_in_toolbox", false);}
	public static boolean getUseLogarithmicLineWidthPickerInToolbox(Context context)		{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_logarithmic_line_width_picker_in_toolbox", false);}
	public static boolean getDisplayPalettesInToolbox(Context context)						{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_palettes_in_toolbox", false);}
	public static int getNumberOfPalettesInToolbox(Context context)							{return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("number_of_palettes_in_toolbox", "6"));}
	public static boolean getDisplayDrawingToolsInToolbox(Context context)					{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_drawing_tools_in_toolbox", true);}
	public static boolean getDisplayCustomDrawingToolsInToolbox(Context context)			{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_custom_drawing_tools_in_toolbox", false);}
	public static int getNumberOfCustomDrawingToolsInToolbox(Context context)				{return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("number_of_custom_drawing_tools_in_toolbox", "6"));}
	public static boolean getThickerToolbox(Context context)								{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("thicker_toolbox", false);}
	public static ToolboxDisplayOrientation getThickerToolboxDisplayOrientation(Context context)
	{
		// Any stored number other than 1 or 2 falls back to PortraitAndLandscape. A stored string
		// that is not an integer makes Integer.parseInt throw NumberFormatException.
		switch(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("thicker_toolbox_orientation", "0")))
		{
			case 1:		return ToolboxDisplayOrientation.Portrait;
			case 2:		return ToolboxDisplayOrientation.Landscape;
			default:	return ToolboxDisplayOrientation.PortraitAndLandscape;
		}
	}
	public static boolean getThinnerToolbox(Context context)								{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("thinner_toolbox", false);}
	public static ToolboxDisplayOrientation getThinnerToolboxDisplayOrientation(Context context)
	{
		// Uses the same 0/1/2 encoding as the thicker toolbox orientation, and any other number
		// also falls back to PortraitAndLandscape.
		switch(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("thinner_toolbox_orientation", "0")))
		{
			case 1:		return ToolboxDisplayOrientation.Portrait;
			case 2:		return ToolboxDisplayOrientation.Landscape;
			default:	return ToolboxDisplayOrientation.PortraitAndLandscape;
		}
	}
	public static boolean getRotateToolbox(Context context)									{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("rotate_toolbox", false);}
	public static ToolboxDisplayOrientation getRotateToolboxDisplayOrientation(Context context)
	{
		// Uses the same 0/1/2 encoding as the other two orientation readers, so all three must
		// change together.
		switch(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("rotate_toolbox_orientation", "0")))
		{
			case 1:		return ToolboxDisplayOrientation.Portrait;
			case 2:		return ToolboxDisplayOrientation.Landscape;
			default:	return ToolboxDisplayOrientation.PortraitAndLandscape;
		}
	}
	/**
	 * Stored as a string and parsed as an integer, with default 1. Non-integer text throws
	 * NumberFormatException.
	 */
	public static int		getToolboxAppearance(Context context)							{return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("toolbox_appearance", "1"));}
	/**
	 * Stored as a string and parsed as an integer, with default 0.
	 */
	public static int		getToolboxSize(Context context)									{return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("toolbox_size", "0"));}

	/**
	 * Writes every toolbox setting in a single commit, so readers see either all old or all new
	 * values. Counts and enums are stored as strings to match how the readers parse them.
	 */
	public static void setToolbox
		(	Context context,
			boolean display_switch,
			boolean standard_pencils,
			boolean custom_pencils,
			int number_of_custom_pencils,
			boolean color_picker,
			boolean alpha_picker,
			boolean line_width_picker,
			boolean use_logarithmic_line_width_picker,
			boolean palettes,
			int number_of_palettes,
			boolean drawing_tools,
			boolean custom_drawing_tools,
			int number_of_custom_drawing_tools,
			boolean thicker_toolbox,ToolboxDisplayOrientation thicker_toolbox_orientation,
			boolean thinner_toolbox,ToolboxDisplayOrientation thinner_toolbox_orientation,
			boolean rotate_toolbox,ToolboxDisplayOrientation rotate_toolbox_orientation,
			int toolbox_appearance,int toolbox_size
		)
	{
		//stored as 0 = portrait and landscape, 1 = portrait, 2 = landscape
		int thicker_orientation;
		// A null orientation makes this switch throw NullPointerException before anything is
		// written. Any constant not listed falls into the default and is stored as 0.
		switch(thicker_toolbox_orientation)
		{
			case Portrait:	thicker_orientation = 1;	break;
			case Landscape:	thicker_orientation = 2;	break;
			default:		thicker_orientation = 0;	break;
		}
		int thinner_orientation;
		switch(thinner_toolbox_orientation)
		{
			case Portrait:	thinner_orientation = 1;	break;
			case Landscape:	thinner_orientation = 2;	break;
			default:		thinner_orientation = 0;	break;
		}
		int rotate_orientation;
		switch(rotate_toolbox_orientation)
		{
			case Portrait:	rotate_orientation = 1;	break;
			case Landscape:	rotate_orientation = 2;	break;
			default:		rotate_orientation = 0;	break;
		}
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putBoolean("display_switch_in_toolbox",display_switch)
			.putBoolean("display_standard_pencils_in_toolbox",standard_pencils)
			.putBoolean("display_custom_pencils_in_toolbox",custom_pencils)
			.putString("number_of_custom_pencils_in_toolbox",Integer.toString(number_of_custom_pencils))
			.putBoolean("display_color_picker_in_toolbox",color_picker)
			.putBoolean("display_alpha_picker_in_toolbox",alpha_picker)
			.putBoolean("display_line_width_picker_in_toolbox",line_width_picker)
			.putBoolean("use_logarithmic_line_width_picker_in_toolbox",use_logarithmic_line_width_picker)
			.putBoolean("display_palettes_in_toolbox",palettes)
			.putString("number_of_palettes_in_toolbox",Integer.toString(number_of_palettes))
			.putBoolean("display_drawing_tools_in_toolbox",drawing_tools)
			.putBoolean("display_custom_drawing_tools_in_toolbox",custom_drawing_tools)
			.putString("number_of_custom_drawing_tools_in_toolbox",Integer.toString(number_of_custom_drawing_tools))
			.putBoolean("thicker_toolbox",thicker_toolbox)
			.putString("thicker_toolbox_orientation",Integer.toString(thicker_orientation))
			.putBoolean("thinner_toolbox",thinner_toolbox)
			.putString("thinner_toolbox_orientation",Integer.toString(thinner_orientation))
			.putBoolean("rotate_toolbox",rotate_toolbox)
			.putString("rotate_toolbox_orientation",Integer.toString(rotate_orientation))
			.putString("toolbox_appearance",Integer.toString(toolbox_appearance))
			.putString("toolbox_size",Integer.toString(toolbox_size))
			.commit();
	}

	public static boolean getFastTemporaryDrawingToolsRendering(Context context)			{return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fast_temporary_drawing_tools_rendering", true);}

    /**
     * Returns false when the key has never been written.
     */
    public static boolean getFastTemporaryCustomDrawingToolsRendering(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fast_temporary_custom_drawing_tools_rendering", false);
    }

    public static boolean getUseCircleInsteadOfOval(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_circle_instead_of_oval", false);
    }

    /**
     * Stored as a string, so a non-numeric value throws NumberFormatException. Codes other than 1
     * and 2, including the default "0", give SansSerif. The codes must stay in step with the
     * switch in setTextTool.
     */
    public static Notebook.FontFamily getTextToolFontFamily(Context context){
        switch (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_font_family", "0"))){
            case 1:
                return Notebook.FontFamily.Serif;
            case 2:
                return Notebook.FontFamily.Monospace;
            default:
                return Notebook.FontFamily.SansSerif;
        }
    }

    /**
     * Same string-coded scheme as the font family: 1 is Italic, 2 Bold, 3 BoldItalic, and anything
     * else Normal. setTextTool writes these same codes back.
     */
    public static Notebook.FontStyle getTextToolFontStyle(Context context){
        switch (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_font_style", "0"))){
            case 1:
                return Notebook.FontStyle.Italic;
            case 2:
                return Notebook.FontStyle.Bold;
            case 3:
                return Notebook.FontStyle.BoldItalic;
            default:
                return Notebook.FontStyle.Normal;
        }
    }

    /**
     * Parsed with Float.parseFloat, so the stored text must be a float literal. A value written by
     * setTextTool through Float.toString, such as "100.0", reads back unchanged.
     */
    public static float getTextToolFontSize(Context context){
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_font_size", "100.0"));
    }

    /**
     * The raw stored integer is returned without any range check. Callers must handle values they
     * do not recognise.
     */
    public static int getTextToolTimeStampVariant(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_time_stamp_variant", "0"));
    }
    
    /**
     * Returned unmapped, like the time stamp variant. A non-numeric string throws.
     */
    public static int getTextToolShortCut(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut", "0"));
    }

    /**
     * Each shortcut getter falls back to its matching *_DEF constant only when the key is absent.
     * A stored value that is not numeric still throws.
     */
    public static int getTextToolShortCutDefaultStyle(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut_default_style", OPT_TEXT_TOOL_SHORT_CUT_DEFAULT_STYLE_DEF));
    }

    public static int getTextToolShortCutNormal(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut_normal", OPT_TEXT_TOOL_SHORT_CUT_NORMAL_DEF));
    }

    public static int getTextToolShortCutItalic(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut_italic", OPT_TEXT_TOOL_SHORT_CUT_ITALIC_DEF));
    }

    public static int getTextToolShortCutBold(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut_bold", OPT_TEXT_TOOL_SHORT_CUT_BOLD_DEF));
    }

    public static int getTextToolShortCutSmaller(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut_smaller", OPT_TEXT_TOOL_SHORT_CUT_SMALLER_DEF));
    }

    public static int getTextToolShortCutLarger(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut_larger", OPT_TEXT_TOOL_SHORT_CUT_LARGER_DEF));
    }

    public static int getTextToolShortCutSubscript(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut_subscript", OPT_TEXT_TOOL_SHORT_CUT_SUBSCRIPT_DEF));
    }

    public static int getTextToolShortCutSuperscript(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut_superscript", OPT_TEXT_TOOL_SHORT_CUT_SUPERSCRIPT_DEF));
    }

    public static int getTextToolShortCutUnderline(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut_underline", OPT_TEXT_TOOL_SHORT_CUT_UNDERLINE_DEF));
    }

    public static int getTextToolShortCutTimeStamp(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut_time_stamp", OPT_TEXT_TOOL_SHORT_CUT_TIME_STAMP_DEF));
    }

    public static int getTextToolShortCutUndo(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut_undo", OPT_TEXT_TOOL_SHORT_CUT_UNDO_DEF));
    }

    public static int getTextToolShortCutRedo(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut_redo", OPT_TEXT_TOOL_SHORT_CUT_REDO_DEF));
    }

    /**
     * A plain boolean preference, unlike the string-coded neighbours, so it is read with
     * getBoolean.
     */
    public static boolean getTextToolBidirectional(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("text_tool_bidirectional", false);
    }

    /**
     * Paired with getTextToolShortCutRLM. Both are written together with the bidirectional flag in
     * setTextTool.
     */
    public static int getTextToolShortCutLRM(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut_lrm", OPT_TEXT_TOOL_SHORT_CUT_LRM_DEF));
    }

    public static int getTextToolShortCutRLM(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("text_tool_short_cut_rlm", OPT_TEXT_TOOL_SHORT_CUT_RLM_DEF));
    }

    public static boolean getTextToolExchangeClicks(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("text_tool_exchange_clicks", false);
    }

    /**
     * Persists every text tool setting. The enums are translated to the same string codes the
     * getters parse. A null fontFamily or fontStyle throws NullPointerException in the switch.
     */
    public static void setTextTool(Context context, Notebook.FontFamily fontFamily, Notebook.FontStyle fontStyle, float fontSize, int timeStampVariant,
                                   int shortCut, int shortCutDefaultStyle, int shortCutNormal, int shortCutItalic, int shortCutBold, int shortCutSmaller,
                                   int shortCutLarger, int shortCutSubscript, int shortCutSuperscript, int shortCutUnderline, int shortCutTimeStamp,
                                   int shortCutUndo, int shortCutRedo, boolean bidirectionalEditing, int shortCutLRM, int shortCutRLM, boolean exchangeClicks){
        // Starts at 0 so the stored code is still one the getter accepts if no case matches.
        int fontFamilyValue = 0;
        int fontStyleValue = 0;

        switch(fontFamily){
            case SansSerif:
                fontFamilyValue = 0;
                break;
            case Serif:
                fontFamilyValue = 1;
                break;
            case Monospace:
                fontFamilyValue = 2;
                break;
        }

        // The font family is committed in its own edit before the rest. If the second commit
        // fails, the family is already saved and the other values are not.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("text_tool_font_family", Integer.toString(fontFamilyValue)).commit();

        // These codes mirror getTextToolFontStyle. Renumbering one side without the other changes
        // the style read back.
        switch(fontStyle){
            case Normal:
                fontStyleValue = 0;
                break;
            case Italic:
                fontStyleValue = 1;
                break;
            case Bold:
                fontStyleValue = 2;
                break;
            case BoldItalic:
                fontStyleValue = 3;
                break;
        }

        // One edit with a single commit, so the remaining values are written together. commit()
        // runs synchronously on the calling thread.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("text_tool_font_style", Integer.toString(fontStyleValue))
                .putString("text_tool_font_size", Float.toString(fontSize))
                .putString("text_tool_time_stamp_variant", Integer.toString(timeStampVariant))
                .putString("text_tool_short_cut", Integer.toString(shortCut))
                .putString("text_tool_short_cut_default_style", Integer.toString(shortCutDefaultStyle))
                .putString("text_tool_short_cut_normal", Integer.toString(shortCutNormal))
                .putString("text_tool_short_cut_italic", Integer.toString(shortCutItalic))
                .putString("text_tool_short_cut_bold", Integer.toString(shortCutBold))
                .putString("text_tool_short_cut_smaller", Integer.toString(shortCutSmaller))
                .putString("text_tool_short_cut_larger", Integer.toString(shortCutLarger))
                .putString("text_tool_short_cut_subscript", Integer.toString(shortCutSubscript))
                .putString("text_tool_short_cut_superscript", Integer.toString(shortCutSuperscript))
                .putString("text_tool_short_cut_underline", Integer.toString(shortCutUnderline))
                .putString("text_tool_short_cut_time_stamp", Integer.toString(shortCutTimeStamp))
                .putString("text_tool_short_cut_undo", Integer.toString(shortCutUndo))
                .putString("text_tool_short_cut_redo", Integer.toString(shortCutRedo))
                .putBoolean("text_tool_bidirectional", bidirectionalEditing)
                .putString("text_tool_short_cut_lrm", Integer.toString(shortCutLRM))
                .putString("text_tool_short_cut_rlm", Integer.toString(shortCutRLM))
                .putBoolean("text_tool_exchange_clicks", exchangeClicks)
                .commit();
    }

    /**
     * Defaults to true when unset, unlike most flags here.
     */
    public static boolean getAllowDoubleClickOnCustomPencils(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allow_double_click_on_custom_pencils", true);
    }
    
    public static boolean getQuickCustomPencilSettings(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("quick_custom_pencil_settings", true);
    }    

    public static boolean getAllowDoubleClickOnCustomDrawingTools(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allow_double_click_on_custom_drawing_tools", true);
    }

    public static boolean getKeepAspectRatioOfImportedPages(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keep_aspect_ratio_of_imported_pages", true);
    }

    public static boolean getAutoRotateImportedPages(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_rotate_imported_pages", true);
    }

    public static boolean getAutoRotateClockwiseImportedPages(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_rotate_clockwise_imported_pages", false);
    }

    /**
     * The enum order matches the stored codes 0 to 3 in getImportImageSource and setImportImage.
     * Those codes are mapped explicitly, not taken from ordinal().
     */
    public enum ImportImageSource{ Gallery, Ask, Camera, App }

    /**
     * Unknown codes, and the unset default "0", fall back to Gallery.
     */
    public static ImportImageSource getImportImageSource(Context context){
        switch (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_source", "0"))){
            case 1:
                return ImportImageSource.Ask;
            case 2:
                return ImportImageSource.Camera;
            case 3:
                return ImportImageSource.App;
            default:
                return ImportImageSource.Gallery;
        }
    }

    /**
     * An empty string is returned when no app has been stored.
     */
    public static String getImportImageSourceApp(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_source_app", "");
    }

    public enum ImportImageSourceAppType{ None, Gallery, Camera }

    /**
     * Codes 1 and 2 map to Gallery and Camera. Anything else gives None.
     */
    public static ImportImageSourceAppType getImportImageSourceAppType(Context context){
        switch (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_source_app_type", "0"))){
            case 1:
                return ImportImageSourceAppType.Gallery;
            case 2:
                return ImportImageSourceAppType.Camera;
            default:
                return ImportImageSourceAppType.None;
        }
    }

    public enum ImportImageCameraSource{ Ask, App }

    /**
     * Only code 1 selects App. Every other value means Ask.
     */
    public static ImportImageCameraSource getImportImageCameraSource(Context context){
        switch (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_camera_source", "0"))){
            case 1:
                return ImportImageCameraSource.App;
            default:
                return ImportImageCameraSource.Ask;
        }
    }

    public static String getImportImageCameraApp(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_camera_app", "");
    }

    public static boolean getAddTimeStampToCameraFiles(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("add_time_stamp_to_camera_files", false);
    }
    
    public static boolean getSaveCameraFilesToDCIM(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("save_camera_files_to_dcim", false);
    }    

    /**
     * The default scale is 1.0. The stored string must parse as a float.
     */
    public static float getImportImageInitialScale(Context context){
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_initial_scale", "1.0"));
    }

    public static boolean getImportImageInitialRotation(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("import_image_initial_rotation", false);
    }

    /**
     * Defaults to true, while the rotation flag it qualifies defaults to false.
     */
    public static boolean getImportImageInitialCounterClockwiseRotation(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("import_image_initial_counter_clockwise_rotation", true);
    }

    /**
     * All enum arguments must be non-null, because switching on null throws. The string arguments
     * are passed straight to putString.
     */
    public static void setImportImage(Context context, ImportImageSource source, String sourceApp, ImportImageSourceAppType sourceAppType,
                                      ImportImageCameraSource cameraSource, String camera, boolean addTimeStampToCameraFiles, boolean saveCameraFilesToDCIM, float initialScale, boolean initialRotation, boolean initialCounterClockwiseRotation){
        int importImageSourceValue = 0;
        int importImageSourceAppTypeValue = 0;
        int importImageCameraSourceValue = 0;

        // These codes must match the cases in getImportImageSource.
        switch(source){
            case Gallery:
                importImageSourceValue = 0;
                break;
            case Ask:
                importImageSourceValue = 1;
                break;
            case Camera:
                importImageSourceValue = 2;
                break;
            case App:
                importImageSourceValue = 3;
                break;
        }

        // These codes must match getImportImageSourceAppType.
        switch(sourceAppType){
            case None:
                importImageSourceAppTypeValue = 0;
                break;
            case Gallery:
                importImageSourceAppTypeValue = 1;
                break;
            case Camera:
                importImageSourceAppTypeValue = 2;
                break;
        }

        // App is 1 and Ask is 0, mirroring getImportImageCameraSource.
        switch(cameraSource){
            case Ask:
                importImageCameraSourceValue = 0;
                break;
            case App:
                importImageCameraSourceValue = 1;
                break;
        }

        // All import image settings are written in one edit and committed together.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("import_image_source", Integer.toString(importImageSourceValue))
                .putString("import_image_source_app", sourceApp)
                .putString("import_image_source_app_type", Integer.toString(importImageSourceAppTypeValue))
                .putString("import_image_camera_source", Integer.toString(importImageCameraSourceValue))
                .putString("import_image_camera_app", camera)
                .putBoolean("add_time_stamp_to_camera_files", addTimeStampToCameraFiles)
                .putBoolean("save_camera_files_to_dcim", saveCameraFilesToDCIM)
                .putString("import_image_initial_scale", Float.toString(initialScale))
                .putBoolean("import_image_initial_rotation", initialRotation)
                .putBoolean("import_image_initial_counter_clockwise_rotation", initialCounterClockwiseRotation)
                .commit();
    }

    public static boolean getKeepAspectRatioOfImportedImageSet(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keep_aspect_ratio_of_imported_image_set", true);
    }

    public static boolean getAutoRotateImportedImageSet(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_rotate_imported_image_set", true);
    }

    public static boolean getAutoRotateCounterClockwiseImportedImageSet(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_rotate_counter_clockwise_imported_image_set", true);
    }

    /**
     * The margins default to "0.0" and are parsed as floats. The four margins are read
     * independently.
     */
    public static float getImportImageSetLeftMargin(Context context){
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_set_left_margin", "0.0"));
    }

    public static float getImportImageSetRightMargin(Context context){
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_set_right_margin", "0.0"));
    }

    public static float getImportImageSetTopMargin(Context context){
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_set_top_margin", "0.0"));
    }

    public static float getImportImageSetBottomMargin(Context context){
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_set_bottom_margin", "0.0"));
    }

    public enum ImportHorizontalGravity{ Center, Left, Right }

    /**
     * Code 1 is Left and 2 is Right. Unknown or unset values give Center.
     */
    public static ImportHorizontalGravity getImportImageSetHorizontalGravity(Context context){
        switch (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_set_horizontal_gravity", "0"))){
            case 1:
                return ImportHorizontalGravity.Left;
            case 2:
                return ImportHorizontalGravity.Right;
            default:
                return ImportHorizontalGravity.Center;
        }
    }

    public enum ImportVerticalGravity{ Center, Top, Bottom }

    /**
     * Code 1 is Top and 2 is Bottom. Unknown or unset values give Center.
     */
    public static ImportVerticalGravity getImportImageSetVerticalGravity(Context context){
        switch (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_set_vertical_gravity", "0"))){
            case 1:
                return ImportVerticalGravity.Top;
            case 2:
                return ImportVerticalGravity.Bottom;
            default:
                return ImportVerticalGravity.Center;
        }
    }

    /**
     * The gravity enums must be non-null. Their codes mirror the two gravity getters.
     */
    public static void setImportImageSet(Context context, boolean keepAspectRatio, boolean autoRotate, boolean autoRotateCounterClockwise,
                                         float leftMargin, float rightMargin, float topMargin, float bottomMargin,
                                         ImportHorizontalGravity horizontalGravity, ImportVerticalGravity verticalGravity){
        int importImageSetHorizontalGravityValue = 0;
        int importImageSetVerticalGravityValue = 0;

        switch(horizontalGravity){
            case Center:
                importImageSetHorizontalGravityValue = 0;
                break;
            case Left:
                importImageSetHorizontalGravityValue = 1;
                break;
            case Right:
                importImageSetHorizontalGravityValue = 2;
                break;
        }

        switch(verticalGravity){
            case Center:
                importImageSetVerticalGravityValue = 0;
                break;
            case Top:
                importImageSetVerticalGravityValue = 1;
                break;
            case Bottom:
                importImageSetVerticalGravityValue = 2;
                break;
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("keep_aspect_ratio_of_imported_image_set", keepAspectRatio)
                .putBoolean("auto_rotate_imported_image_set", autoRotate)
                .putBoolean("auto_rotate_counter_clockwise_imported_image_set", autoRotateCounterClockwise)
                .putString("import_image_set_left_margin", Float.toString(leftMargin))
                .putString("import_image_set_right_margin", Float.toString(rightMargin))
                .putString("import_image_set_top_margin", Float.toString(topMargin))
                .putString("import_image_set_bottom_margin", Float.toString(bottomMargin))
                .putString("import_image_set_horizontal_gravity", Integer.toString(importImageSetHorizontalGravityValue))
                .putString("import_image_set_vertical_gravity", Integer.toString(importImageSetVerticalGravityValue))
                .commit();
    }

    /**
     * Defaults to 1 layer. The value is returned without any bounds check.
     */
    public static int getImportImageMinLayers(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_min_layers", "1"));
    }

    /**
     * This getter reads the key "import_image_min_layer". setImportImageLayer writes targetLayer
     * under the same key, so the two must stay identical.
     */
    public static int getImportImageTargetLayer(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_min_layer", "0"));
    }

    public static int getImportImageWorkLayer(Context context){
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("import_image_work_layer", "0"));
    }

    /**
     * The layer values are stored as strings without validation. A separate write can follow the
     * first commit.
     */
    public static void setImportImageLayer(Context context, int minLayers, int targetLayer, int workLayer){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("import_image_min_layers", Integer.toString(minLayers))
                .putString("import_image_min_layer", Integer.toString(targetLayer))
                .putString("import_image_work_layer", Integer.toString(workLayer))
                .commit();

        // more than one layer requires the layer icon to be visible
        if(minLayers > 1){
            // This runs only when minLayers > 1. At 1 or below, an existing hide_layer_icon value
            // is left as it is.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("hide_layer_icon", false)
                    .commit();
        }
    }

    public static boolean getImportImageCrop(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("import_image_crop", false);
    }

    public static boolean getImportImageIntoOpenNotebook(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("import_image_open_notebook", true);
    }

    public static boolean getImportSinglePagePDFDisplayPages(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("import_pdf_display_pages", true);
    }

    /**
     * The single-page resolution defaults to 70.0 and is parsed from a string.
     */
    public static float getImportSinglePagePDFResolution(Context context){
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("import_pdf_resolution", "70.0"));
    }

    public static boolean getImportSinglePagePDFTranslucent(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("import_pdf_translucent", false);
    }

    public static boolean getImportMultiplePagesPDFDisplayPages(Context context){
        // The "2"-suffixed keys hold the multiple-pages PDF settings, kept apart from the
        // single-page ones.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("import_pdf_display_pages2", true);
    }

    public static float getImportMultiplePagesPDFResolution(Context context){
        // The multiple-pages resolution defaults to 150.0, separate from the single-page default
        // of 70.0.
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("import_pdf_resolution2", "150.0"));
    }

    public static boolean getImportMultiplePagesPDFResolutionAutoAdjust(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("import_pdf_resolution2_auto_adjust", true);
    }

    public static boolean getImportMultiplePagesPDFTranslucent(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("import_pdf_translucent2", false);
    }

    public static boolean getKeepAspectRatioOfImportedMultiplePagesPDF(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keep_aspect_ratio_of_imported_pdf", true);
    }

    public static boolean getAutoRotateImportedMultiplePagesPDF(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_rotate_imported_pdf", true);
    }
    /**
     * Reads the counter-clockwise rotation choice for multi-page PDF import.
     */
    public static boolean getAutoRotateCounterClockwiseImportedMultiplePagesPDF(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This key is also written by setImportPDF under the same name, and it defaults to true
        // when it has never been set.
        return prefs.getBoolean("auto_rotate_counter_clockwise_imported_pdf", true);
    }

    public static float getImportMultiplePagesPDFLeftMargin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Margins are stored as strings written by Float.toString, which Float.parseFloat reads
        // back exactly. For example, 12.5f is stored as "12.5". A stored value that does not parse
        // throws NumberFormatException. No range check is made, so negative margins come back as
        // stored.
        return Float.parseFloat(prefs.getString("import_pdf_left_margin", "0.0"));
    }

    public static float getImportMultiplePagesPDFRightMargin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Float.parseFloat(prefs.getString("import_pdf_right_margin", "0.0"));
    }

    public static float getImportMultiplePagesPDFTopMargin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Float.parseFloat(prefs.getString("import_pdf_top_margin", "0.0"));
    }

    public static float getImportMultiplePagesPDFBottomMargin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Float.parseFloat(prefs.getString("import_pdf_bottom_margin", "0.0"));
    }

    public static ImportHorizontalGravity getImportMultiplePagesPDFHorizontalGravity(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Gravity is stored as a numeric string. Any number other than 1 or 2, including
        // negatives, falls back to Center. A non-numeric string throws NumberFormatException.
        int gravity = Integer.parseInt(prefs.getString("import_pdf_horizontal_gravity", "0"));
        ImportHorizontalGravity result = ImportHorizontalGravity.Center;
        switch (gravity) {
            // Case 2 has no break, but it is the last case, so nothing falls through.
            case 1: result = ImportHorizontalGravity.Left;
            break;
            case 2: result = ImportHorizontalGravity.Right;
        }
        return result;
    }

    public static ImportVerticalGravity getImportMultiplePagesPDFVerticalGravity(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Same encoding as the horizontal gravity: 1 is Top, 2 is Bottom, and every other number
        // is Center.
        int gravity = Integer.parseInt(prefs.getString("import_pdf_vertical_gravity", "0"));
        ImportVerticalGravity result = ImportVerticalGravity.Center;
        switch (gravity) {
            case 1: result = ImportVerticalGravity.Top;
                break;
            case 2: result = ImportVerticalGravity.Bottom;
        }
        return result;
    }

    /**
     * Stores every PDF import option in one call. Both gravities are first turned into the numeric
     * codes the getters expect.
     */
    public static void setImportPDF(Context context, boolean display_pages, float resolution, boolean translucent,
                                    boolean display_pages2, float resolution2, boolean resolution2_auto_adjust, boolean translucent2,
                                    boolean keep_aspect_ratio, boolean auto_rotate, boolean auto_rotate_counter_clockwise,
                                    float left_margin, float right_margin, float top_margin, float bottom_margin,
                                    ImportHorizontalGravity horizontalGravity, ImportVerticalGravity verticalGravity) {
        // The numbers written here must match the cases read back in the two gravity getters: 0 is
        // Center, 1 is Left or Top, and 2 is Right or Bottom. Reordering either side breaks round
        // trips.
        int hgravity = 0;
        switch (horizontalGravity) {
            case Center: hgravity = 0;
                break;
            case Left: hgravity = 1;
                break;
            case Right: hgravity = 2;
        }
        int vgravity = 0;
        switch (verticalGravity) {
            case Center: vgravity = 0;
                break;
            case Top: vgravity = 1;
                break;
            case Bottom: vgravity = 2;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // All import settings go into one editor and are applied in a single commit. commit writes
        // synchronously and its boolean result is ignored here. Resolutions are stored as strings
        // via Float.toString, matching the string format the margin getters parse.
        prefs.edit().putBoolean("import_pdf_display_pages", display_pages).putString("import_pdf_resolution", Float.toString(resolution)).putBoolean("import_pdf_translucent", translucent)
                .putBoolean("import_pdf_display_pages2", display_pages2).putString("import_pdf_resolution2", Float.toString(resolution2)).putBoolean("import_pdf_resolution2_auto_adjust", resolution2_auto_adjust).putBoolean("import_pdf_translucent2", translucent2)
                .putBoolean("keep_aspect_ratio_of_imported_pdf", keep_aspect_ratio).putBoolean("auto_rotate_imported_pdf", auto_rotate).putBoolean("auto_rotate_counter_clockwise_imported_pdf", auto_rotate_counter_clockwise)
                .putString("import_pdf_left_margin", Float.toString(left_margin)).putString("import_pdf_right_margin", Float.toString(right_margin)).putString("import_pdf_top_margin", Float.toString(top_margin)).putString("import_pdf_bottom_margin", Float.toString(bottom_margin))
                .putString("import_pdf_horizontal_gravity", Integer.toString(hgravity)).putString("import_pdf_vertical_gravity", Integer.toString(vgravity)).commit();
    }

    /**
     * The single-page and multi-page import layer settings are independent pairs of count, target
     * and work layer. The default count is 1 and the default layer indexes are 0.
     */
    public static int getImportSinglePagePDFMinLayers(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Layer counts are stored as strings and parsed here. A stored value that is not a decimal
        // integer makes Integer.parseInt throw NumberFormatException to the caller. The default
        // "1" means one layer.
        return Integer.parseInt(prefs.getString("import_single_pdf_min_layers", "1"));
    }
    public static int getImportSinglePagePDFTargetLayer(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is "import_single_pdf_min_layer", singular. It is the same key setImportPDFLayer
        // writes the target layer to, so both sides must change together.
        return Integer.parseInt(prefs.getString("import_single_pdf_min_layer", "0"));
    }
    public static int getImportSinglePagePDFWorkLayer(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString("import_single_pdf_work_layer", "0"));
    }
    public static int getImportMultiplePagesPDFMinLayers(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString("import_multiple_pdf_min_layers", "1"));
    }
    public static int getImportMultiplePagesPDFTargetLayer(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Same pairing as the single-page case: "import_multiple_pdf_min_layer" holds the target
        // layer, and "import_multiple_pdf_min_layers" holds the count.
        return Integer.parseInt(prefs.getString("import_multiple_pdf_min_layer", "0"));
    }
    public static int getImportMultiplePagesPDFWorkLayer(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString("import_multiple_pdf_work_layer", "0"));
    }
    /**
     * Stores the layer settings for both import modes together and may also reveal the layer icon.
     */
    public static void setImportPDFLayer(Context context, int single_pdf_min_layers, int single_pdf_target_layer, int single_pdf_work_layer,
                                         int multiple_pdf_min_layers, int multiple_pdf_target_layer, int multiple_pdf_work_layer) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The target layer for each mode is kept under the "..._min_layer" key and the layer count
        // under "..._min_layers". Only the trailing "s" separates them, so a typo here silently
        // swaps the two values. The getters read the same two keys.
        prefs.edit().putString("import_single_pdf_min_layers", Integer.toString(single_pdf_min_layers)).putString("import_single_pdf_min_layer", Integer.toString(single_pdf_target_layer)).putString("import_single_pdf_work_layer", Integer.toString(single_pdf_work_layer))
                .putString("import_multiple_pdf_min_layers", Integer.toString(multiple_pdf_min_layers)).putString("import_multiple_pdf_min_layer", Integer.toString(multiple_pdf_target_layer)).putString("import_multiple_pdf_work_layer", Integer.toString(multiple_pdf_work_layer)).commit();
        // A second edit turns off the "hide_layer_icon" flag whenever either import mode asks for
        // more than one layer, so imported content on extra layers gets a visible layer control.
        // It only ever clears the flag and never sets it back to true, so the flag stays false
        // after the layer counts later drop to 1. This write is a separate commit, made after the
        // layer values are already stored.
        if (single_pdf_min_layers > 1 || multiple_pdf_min_layers > 1) {
            prefs.edit().putBoolean("hide_layer_icon", false).commit();
        }
    }

    public static boolean getImportPDFCrop(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("import_pdf_crop", false);
    }
    public static boolean getImportPDFIntoOpenNotebook(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("import_pdf_open_notebook", true);
    }
    public static boolean getImportPDFAShMem(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("import_pdf_ashmem", true);
    }


    /**
     * These shared-page keys are not written by any setter in this class.
     */
    public static boolean getIncludePaperBackgroundIntoSharedPage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_page_background_into_shared_page", false);
    }
    public static boolean getIncludePaperPatternIntoSharedPage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_page_pattern_into_shared_page", false);
    }
    /**
     * The PDF export getters read the keys that setPDFExport writes, and the defaults here apply
     * until it first runs.
     */
    public static boolean getIncludePaperBackgroundIntoPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_page_background_into_pdf_export", false);
    }
    public static boolean getTranslucentBackgroundInPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("translucent_background_in_pdf_export", false);
    }
    public static boolean getIncludePaperPatternIntoPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_page_pattern_into_pdf_export", false);
    }
    public static boolean getIncludeVisibleLayersIntoPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_visible_layers_into_pdf_export", false);
    }
    public static boolean getIncludeLayer1IntoPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_layer1_into_pdf_export", true);
    }
    public static boolean getIncludeLayer2IntoPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_layer2_into_pdf_export", true);
    }
    public static boolean getIncludeLayer3IntoPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_layer3_into_pdf_export", true);
    }
    public static boolean getIncludeTextLayerIntoPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_text_layer_into_pdf_export", true);
    }

    /**
     * The ordinal order is not used for storage. Explicit codes are assigned in setPDFExport and
     * in the getter.
     */
    public enum PDFColorSpace { RGB, Gray; }

    public static PDFColorSpace getExportPDFColorSpace(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The local is named gravity but holds the color space code. Only 1 selects Gray, and
        // every other number yields RGB.
        int gravity = Integer.parseInt(prefs.getString("export_pdf_color_space", "0"));
        PDFColorSpace result = PDFColorSpace.RGB;
        switch (gravity) {
            case 1: result = PDFColorSpace.Gray;
                break;
        }
        return result;
    }

    public static boolean getInvertColorsInPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("invert_colors_in_pdf_export", false);
    }
    public static boolean getAutomaticallyInvertColorsInPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("automatically_invert_colors_in_pdf_export", false);
    }


    /**
     * Codes are assigned explicitly in setPDFExport, so inserting a constant here does not shift
     * stored values, but both switches must be extended together.
     */
    public enum PDFPaperFormat { Automatic, A4, USLetter, A3, USLedger; }

    public static PDFPaperFormat getExportPDFPaperFormat(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Paper format codes 1 through 4 map to A4, USLetter, A3 and USLedger. Any other number,
        // including 0 and out-of-range values, yields Automatic.
        int gravity = Integer.parseInt(prefs.getString("export_pdf_paper_format", "0"));
        PDFPaperFormat result = PDFPaperFormat.Automatic;
        switch (gravity) {
            case 1: result = PDFPaperFormat.A4;
                break;
            case 2: result = PDFPaperFormat.USLetter;
                break;
            case 3: result = PDFPaperFormat.A3;
                break;
            case 4: result = PDFPaperFormat.USLedger;
                break;
        }
        return result;
    }

    public static float getExportPDFLeftMargin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Float.parseFloat(prefs.getString("export_pdf_left_margin", "0.0"));
    }

    public static float getExportPDFRightMargin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Float.parseFloat(prefs.getString("export_pdf_right_margin", "0.0"));
    }

    public static float getExportPDFTopMargin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Float.parseFloat(prefs.getString("export_pdf_top_margin", "0.0"));
    }

    public static float getExportPDFBottomMargin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Float.parseFloat(prefs.getString("export_pdf_bottom_margin", "0.0"));
    }

    public static boolean getIncludeKeywordsIntoPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_keywords_into_pdf_export", false);
    }

    public static boolean getPagedKeywordsInPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("paged_keywords_in_pdf_export", true);
    }

    public static boolean getSortedKeywordsInPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("sorted_keywords_in_pdf_export", true);
    }

    public static boolean getEncodeBookmarksAsUTF16InPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("encode_bookmarks_as_utf16_in_pdf_export", false);
    }

    public static void setPDFExport(Context context, boolean include_page_background, boolean translucent_background, boolean include_page_pattern,
                                    boolean include_visible_layers, boolean include_layer_1, boolean include_layer_2, boolean include_layer_3, boolean include_text_layer,
                                    PDFColorSpace color_space, boolean invert_colors, boolean automatically_invert_colors, PDFPaperFormat paper_format,
                                    float left_margin, float right_margin, float top_margin, float bottom_margin,
                                    boolean include_keywords, boolean paged_keywords, boolean sorted_keywords, boolean encode_bookmarks_as_UTF16) {
        // The codes written here must match getExportPDFColorSpace and getExportPDFPaperFormat.
        // Color space uses 0 for RGB and 1 for Gray. Paper format uses 0 through 4 in the order
        // Automatic, A4, USLetter, A3, USLedger.
        int pdfcolor = 0;
        switch (color_space) {
            case RGB: pdfcolor = 0;
                break;
            case Gray: pdfcolor = 1;
        }
        int pdfpaperformat = 0;
        switch (paper_format) {
            case Automatic: pdfpaperformat = 0;
                break;
            case A4: pdfpaperformat = 1;
                break;
            case USLetter: pdfpaperformat = 2;
                break;
            case A3: pdfpaperformat = 3;
                break;
            case USLedger: pdfpaperformat = 4;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One commit stores every PDF export setting at once. The enums go in as numeric strings
        // and the margins as Float.toString strings, so they match the parsing in the getters.
        prefs.edit().putBoolean("include_page_background_into_pdf_export", include_page_background).putBoolean("translucent_background_in_pdf_export", translucent_background).putBoolean("include_page_pattern_into_pdf_export", include_page_pattern)
                .putBoolean("include_visible_layers_into_pdf_export", include_visible_layers).putBoolean("include_layer1_into_pdf_export", include_layer_1).putBoolean("include_layer2_into_pdf_export", include_layer_2).putBoolean("include_layer3_into_pdf_export", include_layer_3).putBoolean("include_text_layer_into_pdf_export", include_text_layer)
                .putString("export_pdf_color_space", Integer.toString(pdfcolor)).putBoolean("invert_colors_in_pdf_export", invert_colors).putBoolean("automatically_invert_colors_in_pdf_export", automatically_invert_colors).putString("export_pdf_paper_format", Integer.toString(pdfpaperformat))
                .putString("export_pdf_left_margin", Float.toString(left_margin)).putString("export_pdf_right_margin", Float.toString(right_margin)).putString("export_pdf_top_margin", Float.toString(top_margin)).putString("export_pdf_bottom_margin", Float.toString(bottom_margin))
                .putBoolean("include_keywords_into_pdf_export", include_keywords).putBoolean("paged_keywords_in_pdf_export", paged_keywords).putBoolean("sorted_keywords_in_pdf_export", sorted_keywords)
                .putBoolean("encode_bookmarks_as_utf16_in_pdf_export", encode_bookmarks_as_UTF16).commit();
    }


    /**
     * The stamp and intent flags after PDF export are read only here. setPDFExport does not write
     * them.
     */
    public static boolean getTimeStampPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("time_stamp_pdf_export", false);
    }


    public static boolean getPageSetStampPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("page_set_stamp_pdf_export", false);
    }


    public static boolean getStartViewIntentAfterPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("start_view_intent_after_pdf_export", true);
    }


    public static boolean getStartShareIntentAfterPDFExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("start_share_intent_after_pdf_export", false);
    }

    public static String getAppForGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no app has been chosen yet, so callers see "" rather than
        // null.
        return prefs.getString("app_for_general_export", "");
    }

    public static String getAppNameForGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The display name saved alongside the app in setGeneralExport. It is "" when never set.
        return prefs.getString("app_name_for_general_export", "");
    }

    public static boolean getIncludeIndividualPagesIntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_individual_pages_into_general_export", true);
    }
    public static boolean getIncludePaperBackgroundIntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_paper_background_into_general_export", false);
    }

    public static boolean getIncludePaperPatternIntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_paper_pattern_into_general_export", false);
    }

    public static boolean getIncludeVisibleLayersIntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_visible_layers_into_general_export", false);
    }

    public static boolean getIncludeLayer1IntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_layer1_into_general_export", true);
    }

    public static boolean getIncludeLayer2IntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_layer2_into_general_export", true);
    }

    public static boolean getIncludeLayer3IntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_layer3_into_general_export", true);
    }

    public static boolean getIncludeTextLayerIntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_text_layer_into_general_export", true);
    }

    public static boolean getIndividualLayersIntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("individual_layers_into_general_export", false);
    }

    public static boolean getIncludeJPEGIntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_jpeg_into_general_export", false);
    }

    public static boolean getIncludeKeywordsIntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_keywords_into_general_export", false);
    }

    public static boolean getIncludeIndexIntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_index_into_general_export", false);
    }

    public static boolean getUseNotebookNameIndexGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("use_notebook_name_index_general_export", false);
    }
    public static boolean getIncludePDFIntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_pdf_into_general_export", false);
    }

    public static boolean getUseNotebookNamePDFGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("use_notebook_name_pdf_general_export", false);
    }

    public static boolean getIncludeRecordingsIntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_recordings_into_general_export", false);
    }

    public static boolean getIncludeVideosIntoGeneralExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_videos_into_general_export", false);
    }


    /**
     * Stores every general export option, including the chosen app, in a single commit.
     */
    public static void setGeneralExport(Context context, String app_name, String app_display_name, boolean include_individual_pages,
                                        boolean include_paper_background, boolean include_paper_pattern,
                                        boolean include_visible_layers, boolean include_layer1, boolean include_layer2, boolean include_layer3, boolean include_text_layer,
                                        boolean individual_layers, boolean include_jpeg,
                                        boolean include_keywords, boolean include_index, boolean use_notebook_name_index, boolean include_pdf, boolean use_notebook_name_pdf, boolean include_recordings, boolean include_videos) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The export target is saved as two strings: app_name under "app_for_general_export" and
        // app_display_name under "app_name_for_general_export". The key names are crossed relative
        // to the parameter names, and the getters follow the keys.
        prefs.edit().putString("app_for_general_export", app_name).putString("app_name_for_general_export", app_display_name)
                .putBoolean("include_individual_pages_into_general_export", include_individual_pages).putBoolean("include_paper_background_into_general_export", include_paper_background).putBoolean("include_paper_pattern_into_general_export", include_paper_pattern)
                .putBoolean("include_visible_layers_into_general_export", include_visible_layers).putBoolean("include_layer1_into_general_export", include_layer1).putBoolean("include_layer2_into_general_export", include_layer2).putBoolean("include_layer3_into_general_export", include_layer3).putBoolean("include_text_layer_into_general_export", include_text_layer)
                .putBoolean("individual_layers_into_general_export", individual_layers).putBoolean("include_jpeg_into_general_export", include_jpeg)
                .putBoolean("include_keywords_into_general_export", include_keywords).putBoolean("include_index_into_general_export", include_index).putBoolean("use_notebook_name_index_general_export", use_notebook_name_index).putBoolean("include_pdf_into_general_export", include_pdf).putBoolean("use_notebook_name_pdf_general_export", use_notebook_name_pdf).putBoolean("include_recordings_into_general_export", include_recordings).putBoolean("include_videos_into_general_export", include_videos).commit();
    }

    /**
     * The Evernote export keys have getters only in this class. Their values come from elsewhere
     * or from the defaults given here.
     */
    public static boolean getNotebookUUIDEvernoteExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("notebook_uuid_evernote_export", true);
    }

    public static boolean getIncludeIndividualPagesIntoEvernoteExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_individual_pages_into_evernote_export", true);
    }
    public static boolean getIncludePaperBackgroundIntoEvernoteExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The Evernote background and pattern keys use "page_" in their names, like the PDF ones,
        // while the general export keys use "paper_".
        return prefs.getBoolean("include_page_background_into_evernote_export", false);
    }

    public static boolean getIncludePaperPatternIntoEvernoteExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_page_pattern_into_evernote_export", false);
    }

    public static boolean getIncludeVisibleLayersIntoEvernoteExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_visible_layers_into_evernote_export", false);
    }

    public static boolean getIncludeLayer1IntoEvernoteExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_layer1_into_evernote_export", true);
    }

    public static boolean getIncludeLayer2IntoEvernoteExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_layer2_into_evernote_export", true);
    }

    public static boolean getIncludeLayer3IntoEvernoteExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_layer3_into_evernote_export", true);
    }

    public static boolean getIncludeTextLayerIntoEvernoteExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_text_layer_into_evernote_export", true);
    }

    public static boolean getIndividualLayersIntoEvernoteExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("individual_layers_into_evernote_export", false);
    }

    public static boolean getIncludeKeywordsIntoEvernoteExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_keywords_into_evernote_export", false);
    }

    public static boolean getIncludeTagsIntoEvernoteExport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("include_tags_into_evernote_export", true);
    }

    public enum VideoSize {
        /**
         * The leading underscore is needed because a Java identifier cannot start with a digit.
         */
        _360p, _720p, _1080p
    }

    public enum FrameRate {
        _12fps, _24fps
    }

    public static boolean getIncludeAppTagIntoEvernoteExport(Context context) {
        // The defaults passed to getBoolean are what the user sees before ever saving the export
        // dialog. Here the app tag, the name tag and the full-name tag start enabled, while the
        // path tag and the custom tag start disabled.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_app_tag_into_evernote_export", true);
    }

    public static boolean getIncludeNameTagIntoEvernoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_name_tag_into_evernote_export", true);
    }

    public static boolean getIncludePathTagIntoEvernoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_path_tag_into_evernote_export", false);
    }

    public static boolean getIncludeFullNameTagIntoEvernoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_fullname_tag_into_evernote_export", true);
    }

    public static boolean getIncludeCustomTagIntoEvernoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_custom_tag_into_evernote_export", false);
    }

    public static String getCustomTagEvernoteExport(Context context) {
        // An absent key yields the empty string rather than null, so callers get a non-null String
        // whenever no custom tag has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("custom_tag_evernote_export", "");
    }

    public static boolean getIncludeIndexIntoEvernoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_index_into_evernote_export", false);
    }

    public static boolean getIncludePDFIntoEvernoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_pdf_into_evernote_export", false);
    }

    public static boolean getIncludeRecordingsIntoEvernoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_recordings_into_evernote_export", false);
    }

    public static boolean getIncludeVideosIntoEvernoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_videos_into_evernote_export", false);
    }



    /**
     * Every parameter after context except customTag is a boolean, and they are matched to keys
     * purely by position. Swapping two arguments at a call site compiles without warning and
     * silently stores values under the wrong keys. The keys written here must stay spelled exactly
     * as in the getters above, or a getter will keep returning its default.
     */
    public static void setEvernoteExport(Context context, boolean notebookUuid, boolean includeIndividualPages, boolean includePageBackground, boolean includePagePattern, boolean includeVisibleLayers, boolean includeLayer1, boolean includeLayer2, boolean includeLayer3, boolean includeTextLayer, boolean individualLayers, boolean includeKeywords, boolean includeTags, boolean includeAppTag, boolean includeNameTag, boolean includePathTag, boolean includeFullNameTag, boolean includeCustomTag, String customTag, boolean includeIndex, boolean includePdf,  boolean includeRecordings, boolean includeVideos) {
        // All 22 values are staged on a single editor and written by one commit, so the Evernote
        // settings change together. commit() writes synchronously and returns a success flag that
        // this method does not inspect.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("notebook_uuid_evernote_export", notebookUuid)
                .putBoolean("include_individual_pages_into_evernote_export", includeIndividualPages)
                .putBoolean("include_page_background_into_evernote_export", includePageBackground)
                .putBoolean("include_page_pattern_into_evernote_export", includePagePattern)
                .putBoolean("include_visible_layers_into_evernote_export", includeVisibleLayers)
                .putBoolean("include_layer1_into_evernote_export", includeLayer1)
                .putBoolean("include_layer2_into_evernote_export", includeLayer2)
                .putBoolean("include_layer3_into_evernote_export", includeLayer3)
                .putBoolean("include_text_layer_into_evernote_export", includeTextLayer)
                .putBoolean("individual_layers_into_evernote_export", individualLayers)
                .putBoolean("include_keywords_into_evernote_export", includeKeywords)
                .putBoolean("include_tags_into_evernote_export", includeTags)
                .putBoolean("include_app_tag_into_evernote_export", includeAppTag)
                .putBoolean("include_name_tag_into_evernote_export", includeNameTag)
                .putBoolean("include_path_tag_into_evernote_export", includePathTag)
                .putBoolean("include_fullname_tag_into_evernote_export", includeFullNameTag)
                .putBoolean("include_custom_tag_into_evernote_export", includeCustomTag)
                .putString("custom_tag_evernote_export", customTag)
                .putBoolean("include_index_into_evernote_export", includeIndex)
                .putBoolean("include_pdf_into_evernote_export", includePdf)
                .putBoolean("include_recordings_into_evernote_export", includeRecordings)
                .putBoolean("include_videos_into_evernote_export", includeVideos)
                .commit();
    }



    public static boolean getIncludeIndividualPagesIntoOneNoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_individual_pages_into_onenote_export", true);
    }

    public static boolean getIncludePaperBackgroundIntoOneNoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_paper_background_into_onenote_export", false);
    }

    public static boolean getIncludePaperPatternIntoOneNoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_paper_pattern_into_onenote_export", false);
    }

    public static boolean getIncludeVisibleLayersIntoOneNoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_visible_layers_into_onenote_export", false);
    }

    public static boolean getIncludeLayer1IntoOneNoteExport(Context context) {
        // Layers 1 to 3 and the text layer default to included, while visible-layers-only and
        // individual layers default to off. A new user therefore exports every layer merged.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_layer1_into_onenote_export", true);
    }

    public static boolean getIncludeLayer2IntoOneNoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_layer2_into_onenote_export", true);
    }

    public static boolean getIncludeLayer3IntoOneNoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_layer3_into_onenote_export", true);
    }

    public static boolean getIncludeTextLayerIntoOneNoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_text_layer_into_onenote_export", true);
    }

    public static boolean getIndividualLayersIntoOneNoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("individual_layers_into_onenote_export", false);
    }

    public static boolean getIncludeKeywordsIntoOneNoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_keywords_into_onenote_export", false);
    }

    public static boolean getIncludeIndexIntoOneNoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_index_into_onenote_export", false);
    }

    public static boolean getIncludePDFIntoOneNoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_pdf_into_onenote_export", false);
    }

    public static boolean getIncludeRecordingsIntoOneNoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_recordings_into_onenote_export", false);
    }

    public static boolean getIncludeVideosIntoOneNoteExport(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_videos_into_onenote_export", false);
    }



    /**
     * This follows the same positional all-boolean pattern as setEvernoteExport, and the same care
     * with argument order applies. The key strings must match the OneNote getters exactly.
     */
    public static void setOneNoteExport(Context context, boolean includeIndividualPages, boolean includePaperBackground, boolean includePaperPattern, boolean includeVisibleLayers, boolean includeLayer1, boolean includeLayer2, boolean includeLayer3, boolean includeTextLayer, boolean individualLayers, boolean includeKeywords, boolean includeIndex, boolean includePdf,  boolean includeRecordings, boolean includeVideos) {
        // The 14 values are written in one synchronous commit, whose boolean result is not
        // checked.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("include_individual_pages_into_onenote_export", includeIndividualPages)
                .putBoolean("include_paper_background_into_onenote_export", includePaperBackground)
                .putBoolean("include_paper_pattern_into_onenote_export", includePaperPattern)
                .putBoolean("include_visible_layers_into_onenote_export", includeVisibleLayers)
                .putBoolean("include_layer1_into_onenote_export", includeLayer1)
                .putBoolean("include_layer2_into_onenote_export", includeLayer2)
                .putBoolean("include_layer3_into_onenote_export", includeLayer3)
                .putBoolean("include_text_layer_into_onenote_export", includeTextLayer)
                .putBoolean("individual_layers_into_onenote_export", individualLayers)
                .putBoolean("include_keywords_into_onenote_export", includeKeywords)
                .putBoolean("include_index_into_onenote_export", includeIndex)
                .putBoolean("include_pdf_into_onenote_export", includePdf)
                .putBoolean("include_recordings_into_onenote_export", includeRecordings)
                .putBoolean("include_videos_into_onenote_export", includeVideos)
                .commit();
    }



    /**
     * Both cache-size keys default to false, so by default neither the smaller nor the larger
     * cache is selected. This getter does not resolve the case where both are true.
     */
    public static boolean getSmallerPageCache(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("smaller_page_cache", false);
    }

    public static boolean getLargerPageCache(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("larger_page_cache", false);
    }

    public static boolean getPageBuffer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("page_buffer", true);
    }

    public static boolean getAutoSave(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_save", true);
    }

    public static int getAutoSaveTime(Context context) {
        // This value is stored as a string, not an int, and parsed on every read; the setter below
        // writes it back with Integer.toString to keep that format. A stored value that is not a
        // decimal integer makes Integer.parseInt throw NumberFormatException here. With no stored
        // value the default "5" yields 5.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("auto_save_time", "5"));
    }

    /**
     * Writing with putInt instead would leave an Integer under the key, and the getString call in
     * getAutoSaveTime would then fail on the type. Keep both sides string-typed.
     */
    public static void setAutoSaveTime(Context context, int autoSaveTime) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("auto_save_time", Integer.toString(autoSaveTime)).commit();
    }

    public static boolean getFallbackMethod(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("app_directory_fallback_method", true);
    }

    public static int getCustomMethod(Context context) {
        // Same string-encoded integer scheme as auto_save_time. Absent means "0", which parses to
        // 0; a non-numeric stored string throws NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("app_directory_custom_method", "0"));
    }

    public static String getAppDirectoryName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_directory_directory_name", "");
    }

    public static String getAppFullDirectoryName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_directory_full_directory_name", "");
    }

    /**
     * The values written here match the defaults of the four getters above: true, "0", "", "".
     * After a reset, each getter returns what it would on a store that never held these keys.
     * Change a getter default and this method together, or the two states drift apart.
     */
    public static void resetFallbackAndCustomMethodAndAppDirectoryName(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("app_directory_fallback_method", true).putString("app_directory_custom_method", "0").putString("app_directory_directory_name", "").putString("app_directory_full_directory_name", "").commit();
    }

    /**
     * All four keys go into one editor and one commit, so readers never see a directory name from
     * one call paired with a method from another. customMethod is stored as its decimal string so
     * getCustomMethod can parse it back.
     */
    public static void setFallbackAndCustomMethodAndAppDirectoryName(Context context, boolean fallbackMethod, int customMethod, String directoryName, String fullDirectoryName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("app_directory_fallback_method", fallbackMethod).putString("app_directory_custom_method", Integer.toString(customMethod)).putString("app_directory_directory_name", directoryName).putString("app_directory_full_directory_name", fullDirectoryName).commit();
    }

    public static String getZIPDirectoryFullDirectoryName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("zip_directory_full_directory_name", "");
    }

    public static boolean getZIPDirectoryUsePath(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("zip_directory_use_path", false);
    }

    public static boolean getZIPDirectoryFlatPath(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("zip_directory_flat_path", false);
    }

    public static boolean getZIPDirectoryRemoveNotebookOrFolderName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("zip_directory_remove_notebook_or_folder_name", false);
    }

    /**
     * Directory name and path options are committed together so the three flags always describe
     * the stored directory.
     */
    public static void setZIPDirectoryFullDirectoryNameUsePathFlatPathAndRemoveNotebookOrFolderName(Context context, String fullDirectoryName, boolean usePath, boolean flatPath, boolean removeNotebookOrFolderName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("zip_directory_full_directory_name", fullDirectoryName).putBoolean("zip_directory_use_path", usePath).putBoolean("zip_directory_flat_path", flatPath).putBoolean("zip_directory_remove_notebook_or_folder_name", removeNotebookOrFolderName).commit();
    }

    public static String getPDFDirectoryFullDirectoryName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pdf_directory_full_directory_name", "");
    }

    public static boolean getPDFDirectoryUsePath(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pdf_directory_use_path", false);
    }

    public static boolean getPDFDirectoryFlatPath(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pdf_directory_flat_path", false);
    }

    public static boolean getPDFDirectoryRemoveNotebookName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pdf_directory_remove_notebook_name", false);
    }

    /**
     * This method mirrors the ZIP directory setter but uses its own pdf_ keys. The two sets of
     * settings do not share storage.
     */
    public static void setPDFDirectoryFullDirectoryNameUsePathFlatPathAndRemoveNotebookName(Context context, String fullDirectoryName, boolean usePath, boolean flatPath, boolean removeNotebookName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pdf_directory_full_directory_name", fullDirectoryName).putBoolean("pdf_directory_use_path", usePath).putBoolean("pdf_directory_flat_path", flatPath).putBoolean("pdf_directory_remove_notebook_name", removeNotebookName).commit();
    }

    public static boolean getAddTimeStampToZIPFiles(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("add_time_stamp_to_zip_files", false);
    }

    public static boolean getAddTimeStampToBackups(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("add_time_stamp_to_backups", false);
    }

    public static boolean getIncludeTextInToSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_text_into_search", true);
    }

    public static boolean getIncludeKeywordsInToSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_keywords_into_search", true);
    }

    public static boolean getIncludeNotebookNamesInToSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_notebook_names_into_search", true);
    }

    public static boolean getIncludeRecordingNamesInToSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_recording_names_into_search", true);
    }

    public static boolean getIncludeVideoNamesInToSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_video_names_into_search", true);
    }

    public static boolean getIncludeFolderNamesInToSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_folder_names_into_search", true);
    }

    public static boolean getNotebooksBoardSearchInverseSorting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notebooks_board_search_inverse_sorting", false);
    }

    public static boolean getRememberNotebooksBoardSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("remember_notebooks_board_search", false);
    }

    public static boolean getIncludeTextInToGlobalSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_text_into_global_search", true);
    }

    public static boolean getIncludeKeywordsInToGlobalSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_keywords_into_global_search", true);
    }

    public static boolean getIncludeNotebookNamesInToGlobalSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_notebook_names_into_global_search", true);
    }

    public static boolean getIncludeRecordingNamesInToGlobalSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_recording_names_into_global_search", true);
    }

    public static boolean getIncludeVideoNamesInToGlobalSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_video_names_into_global_search", true);
    }

    public static boolean getIncludeFolderNamesInToGlobalSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_folder_names_into_global_search", true);
    }

    public static boolean getGlobalSearchInverseSorting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("global_search_inverse_sorting", false);
    }

    public static boolean getIncludePaperPatternIntoWidget(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("include_paper_pattern_into_widget", true);
    }

    public static boolean getInvertColorsInWidget(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("invert_colors_in_widget", false);
    }

    public static boolean getDisplayPageInFocusInWidget(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_page_in_focus_in_widget", true);
    }

    public static boolean getDisplayPageInFocusValueInWidget(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_page_in_focus_value_in_widget", false);
    }

    public static int getWidgetSize(Context context) {
        // This is another string-encoded integer; absent means 0. setWidget stores it with
        // Integer.toString so this parse succeeds.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("widget_size", "0"));
    }

    /**
     * All five widget values are committed in one write. widgetSize is converted to a string to
     * match the getString read in getWidgetSize.
     */
    public static void setWidget(Context context, boolean includePaperPattern, boolean invertColors, boolean displayPageInFocus, boolean displayPageInFocusValue, int widgetSize) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("include_paper_pattern_into_widget", includePaperPattern).putBoolean("invert_colors_in_widget", invertColors).putBoolean("display_page_in_focus_in_widget", displayPageInFocus).putBoolean("display_page_in_focus_value_in_widget", displayPageInFocusValue).putString("widget_size", Integer.toString(widgetSize)).commit();
    }

    public static boolean getRestartRecordings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("restart_recordings", false);
    }

    public static boolean getRecordInHigherQuality(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("record_in_higher_quality", false);
    }

    public static boolean getDisplayRecordingDuration(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_recording_duration", false);
    }

    /**
     * Two independent boolean keys encode three sizes. "smaller_video_size" is tested first, so if
     * both it and "larger_video_size" are true the result is 360p, not 1080p. When neither key is
     * set, both default to false and the size falls back to 720p.
     */
    public static VideoSize getVideoSize(Context context) {
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("smaller_video_size", false)) {
            return VideoSize._360p;
        } else if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("larger_video_size", false)) {
            return VideoSize._1080p;
        } else {
            return VideoSize._720p;
        }
    }

    public static FrameRate getVideoFrameRate(Context context) {
        // The key defaults to true, so a fresh install with no stored value records at 12 fps.
        // Only an explicit false selects 24 fps.
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lower_video_frame_rate", true)) {
            return FrameRate._12fps;
        } else {
            return FrameRate._24fps;
        }
    }

    public static boolean getDisplayOnlyOnePageInVideo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_only_one_page_video", false);
    }

    public static void setDisplayOnlyOnePageInVideo(Context context, boolean displayOnlyOnePage) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("display_only_one_page_video", displayOnlyOnePage).commit();
    }

    public static boolean getKeepAspectRatioOfDisplayForVideo(Context context) {
        // The presentation counterpart of this setting uses a different key,
        // keep_aspect_ratio_of_display_presentation, and both default to true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keep_aspect_ratio_of_display", true);
    }

    public static boolean getHideUIElementsInVideo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_ui_elements", false);
    }

    public static int getExcludeLayersInVideo(Context context) {
        // The layer exclusion setting is held as a decimal string, absent meaning "0". It is
        // paired with exclude_text_layer_video, which setVideoLayers writes in the same commit.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("exclude_layers_video", "0"));
    }

    public static boolean getExcludeTextLayerInVideo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("exclude_text_layer_video", false);
    }

    /**
     * excludeLayers goes through Integer.toString so getExcludeLayersInVideo can parse it. Both
     * values land in a single commit.
     */
    public static void setVideoLayers(Context context, int excludeLayers, boolean excludeTextLayer) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("exclude_layers_video", Integer.toString(excludeLayers)).putBoolean("exclude_text_layer_video", excludeTextLayer).commit();
    }

    public static boolean getDisplayVideoDuration(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_video_duration", false);
    }

    public static int getOffsetTime(Context context) {
        // Both offset keys are string-encoded integers that default to 0. A negative value
        // round-trips too, since Integer.toString writes a leading minus sign and parseInt accepts
        // it.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("offset_time", "0"));
    }

    public static int getMultiplexOffsetTime(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("multiplex_offset_time", "0"));
    }

    /**
     * The two offsets are committed together so they change as a pair.
     */
    public static void setOffsetTime(Context context, int offsetTime, int multiplexOffsetTime) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("offset_time", Integer.toString(offsetTime)).putString("multiplex_offset_time", Integer.toString(multiplexOffsetTime)).commit();
    }

    public static boolean getShareMP4ContainerFile(Context context) {
        // This defaults to true, meaning the MP4 container file is shared unless disabled.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("share_mp4_container_file", true);
    }

    public static boolean getSwapUV(Context context) {
        // This defaults to true, so the U and V planes are swapped unless the user turns the
        // setting off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("swap_uv", true);
    }

    public static boolean getDisplayOnlyOnePageInPresentation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_only_one_page_presentation", false);
    }

    public static void setDisplayOnlyOnePageInPresentation(Context context, boolean displayOnlyOnePage) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("display_only_one_page_presentation", displayOnlyOnePage).commit();
    }

    public static boolean getKeepAspectRatioOfDisplayForPresentation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keep_aspect_ratio_of_display_presentation", true);
    }

    public static boolean getHideUIElementsInPresentation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_ui_elements_presentation", false);
    }

    public static int getExcludeLayersInPresentation(Context context) {
        // The presentation key is separate from exclude_layers_video, so video and presentation
        // can exclude different layers. It is string-encoded with a default of "0".
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("exclude_layers_presentation", "0"));
    }
	public static boolean getShrinkNonMatches() {
		return false;
	}

	public static String getSettingsFilename() {
		return "settings.xml";
	}

	public static int getMenuSize(Context context) {
		return 0;
	}

	public static boolean getExcludeTextLayerInPresentation(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("exclude_text_layer_presentation", false);
	}

	public static void setPresentationLayers(Context context, int excludeLayers, boolean excludeTextLayer) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("exclude_layers_presentation", Integer.toString(excludeLayers))
				.putBoolean("exclude_text_layer_presentation", excludeTextLayer)
				.commit()
		;
	}

	public static boolean getDisplayPresentationDuration(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_presentation_duration", false);
	}

	public static String getSearchString(Context context, String _default) {
		return context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("LectureNotesPrefs:searchString", _default);
	}

	@Override
	public void setTitle(int titleId) {
		// On API 26 and above, when the single-pane view sets the stored initial title, the title
		// is replaced with the rewritten branded form instead. Any failure, including a null
		// initialTitle or action bar, falls through to the plain setTitle.
		if(Build.VERSION.SDK_INT >= 26) {
			try {
				if(!isMultiPane()) {
					if(getString(titleId).equals(initialTitle)) {
						getActionBar().setDisplayShowCustomEnabled(false);
						super.setTitle(
								getHideAppName(this)
										? initialTitle.replace("LectureNotes \u2014 ", "")
										: initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)")
						);
						return;
					}
				}
			}
			catch(Exception | Error e) {
			}
		}

		super.setTitle(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		if(Build.VERSION.SDK_INT >= 26) {
			try {
				if(!isMultiPane()) {
					if(title.toString().equals(initialTitle)) {
						getActionBar().setDisplayShowCustomEnabled(false);
						super.setTitle(
								getHideAppName(this)
										? initialTitle.replace("LectureNotes \u2014 ", "")
										: initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)")
						);
						return;
					}
				}
			}
			catch(Exception | Error e) {
			}
		}

		super.setTitle(title);
	}

	@Override
	public boolean isValidFragment(String fragmentName) {
		if(fragmentName == null) {
			return false;
		}

		// Only fragments whose class name starts with this activity's package prefix are accepted,
		// for example "com.cydario.lecturenotestrial.".
		final String className = LectureNotesPrefs.class.getName();
		final String packagePrefix = className.substring(0, className.lastIndexOf('.') + 1);

		return fragmentName.startsWith(packagePrefix);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		// If the headers cannot be inflated, a message is shown (failures while showing it are
		// ignored) and the activity finishes. All three catch branches behave the same way.
		try {
			loadHeadersFromResource(R.xml.settings_headers, target);
		}
		catch(Resources.NotFoundException e) {
			try {
				Snack
						.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
						.show()
				;
			}
			catch(Exception | Error f) {
			}

			finish();
		}
		catch(Exception e) {
			try {
				Snack
						.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
						.show()
				;
			}
			catch(Exception | Error f) {
			}

			finish();
		}
		catch(Error e) {
			try {
				Snack
						.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
						.show()
				;
			}
			catch(Exception | Error f) {
			}

			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fixups below force dependent settings off (or on) before the preference screens read
		// them, so the UI never shows an option whose prerequisite is missing. The order matters:
		// each later block depends on values written by the blocks above it.
		super.onCreate(savedInstanceState);

		if(!getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("LectureNotes:stylusOnlyHardwareSupported", false)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("use_stylus", false)
					.commit()
			;
		}

		// The input modes cascade from the highest to the lowest priority: stylus, then software
		// emulation, then palm rejection, then input zone, then save zone. Enabling one turns off
		// every mode below it.
		if(getUseStylus(this)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("use_stylus_software_emulation", false)
					.putBoolean("heuristic_palm_rejection", false)
					.putBoolean("provide_input_zone", false)
					.putBoolean("provide_save_zone", false)
					.commit()
			;
		}

		if(getUseStylusSoftwareEmulation(this)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("heuristic_palm_rejection", false)
					.putBoolean("provide_input_zone", false)
					.putBoolean("provide_save_zone", false)
					.commit()
			;
		}

		if(getHeuristicPalmRejection(this)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("provide_input_zone", false)
					.putBoolean("provide_save_zone", false)
					.commit()
			;
		}

		if(getProvideInputZone(this)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("provide_save_zone", false)
					.commit()
			;
		}

		if(!getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("LectureNotes:stylusButtonSupported", false)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("use_stylus_button", false)
					.commit()
			;
		}

		// On API 24 and above, "ignore_input_window_frame" is always forced off.
		if(Build.VERSION.SDK_INT >= 24) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("ignore_input_window_frame", false)
					.commit()
			;
		}

		{
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Without a camera app that can handle image capture, every camera-related option is
			// reset and the import image source is set to "0".
			if(getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
				PreferenceManager.getDefaultSharedPreferences(this)
						.edit()
						.putBoolean("hide_photo_camera_icon", true)
						.putString("import_image_source", "0")
						.putBoolean("add_time_stamp_to_camera_files", false)
						.putBoolean("save_camera_files_to_dcim", false)
						.commit()
				;
			}
		}

		// "import_pdf_ashmem" is forced on from API 24 and forced off below API 13. Between those,
		// the user's choice is kept.
		if(Build.VERSION.SDK_INT >= 24) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("import_pdf_ashmem", true)
					.commit()
			;
		}
		else if(Build.VERSION.SDK_INT < 13) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("import_pdf_ashmem", false)
					.commit()
			;
		}

		// From API 24, the extension must also be able to handle content URIs; otherwise it is
		// treated as unavailable.
		if(Build.VERSION.SDK_INT >= 24) {
			if(
					!Extensions.LectureRecordings.isAvailable(this)
							|| !Extensions.LectureRecordings.canHandleContentUri(this)
					) {
				PreferenceManager.getDefaultSharedPreferences(this)
						.edit()
						.putBoolean("hide_microphone_icon", true)
						.putBoolean("hide_speaker_icon", true)
						.putBoolean("include_recording_names_into_search", true)
						.putBoolean("include_recording_names_into_global_search", true)
						.commit()
				;
			}
		}
		else {
			if(!Extensions.LectureRecordings.isAvailable(this)) {
				PreferenceManager.getDefaultSharedPreferences(this)
						.edit()
						.putBoolean("hide_microphone_icon", true)
						.putBoolean("hide_speaker_icon", true)
						.putBoolean("include_recording_names_into_search", true)
						.putBoolean("include_recording_names_into_global_search", true)
						.commit()
				;
			}
		}

		if(Build.VERSION.SDK_INT >= 24) {
			if(
					!Extensions.LectureVideos.isAvailable(this)
							|| !Extensions.LectureVideos.canHandleContentUri(this)
					) {
				PreferenceManager.getDefaultSharedPreferences(this)
						.edit()
						.putBoolean("hide_camera_icon", true)
						.putBoolean("include_video_names_into_search", true)
						.putBoolean("include_video_names_into_global_search", true)
						.commit()
				;
			}
		}
		else {
			if(!Extensions.LectureVideos.isAvailable(this)) {
				PreferenceManager.getDefaultSharedPreferences(this)
						.edit()
						.putBoolean("hide_camera_icon", true)
						.putBoolean("include_video_names_into_search", true)
						.putBoolean("include_video_names_into_global_search", true)
						.commit()
				;
			}
		}

		if(!VideoEncoder.problematicEncoder(VideoEncoder.getSkipEncoders(this))) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("swap_uv", false)
					.commit()
			;
		}

		if(!Extensions.LecturePresentations.isAvailable(this)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("hide_presentation_icon", true)
					.commit()
			;
		}

		if(getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("LectureNotes:noLauncherShortcutsOrWidgets", false)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("hide_create_shortcut_page_entry", true)
					.commit()
			;
		}

		// This throws NumberFormatException if the stored string is not an integer. Unknown
		// numbers fall back to unspecified.
		switch(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("app_display_orientation", "0"))) {
			case 0:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			case 1:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case 3:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			case 4:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
		}

		// The title is captured once, before any rewriting, so the setTitle overrides can
		// recognize it later and restore the branded version.
		initialTitle = getTitle().toString();

		setTitle(
				getHideAppName(this)
						? initialTitle.replace("LectureNotes \u2014 ", "")
						: initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)")
		);

		if(Build.VERSION.SDK_INT >= 14) {
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		switch(getAppDisplayOrientation(this)) {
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
			case Unspecified:
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
		}

		setTitle(
				getHideAppName(this)
						? initialTitle.replace("LectureNotes \u2014 ", "")
						: initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)")
		);

		if(Build.VERSION.SDK_INT >= 14) {
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home: {
				if(getUseAppPopupMenu(this)) {
					View view = findViewById(android.R.id.home);
					// Without a home view, a placeholder anchor is laid out from the stored screen
					// offsets. With no stored offset (-1), it falls back to a width of 1 and the
					// height of the action bar.
					if(view == null) {
						int notebookContentTopPadding = getActionBar().getHeight();

						int screenOffsetX = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NotebookContent:screenOffsetX", -1);
						int screenOffsetY = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NotebookContent:screenOffsetY", -1);

						view = new View(this);

						view.layout(0, 0, screenOffsetX == -1 ? 1 : screenOffsetX + 1, screenOffsetY == -1 ? notebookContentTopPadding : screenOffsetY);
					}
					try {
						PopupMenu popupMenu = new PopupMenu(this, view);

						final Menu menu = popupMenu.getMenu();
						popupMenu.getMenuInflater().inflate(R.menu.general_apppopupmenu, menu);

						popupMenu.setOnMenuItemClickListener(
								new PopupMenu.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										switch(item.getItemId()) {
											case R.id.general_apppopup_back: {
												finish();
												break;
											}
											case R.id.general_apppopup_folder: {
												Intent intent = new Intent(LectureNotesPrefs.this, NotebooksBoardActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

												try {
													startActivity(intent);
												}
												catch(Exception | Error e) {
													Snack
															.makeText(LectureNotesPrefs.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error)
															.show()
													;
												}
												break;
											}
											case R.id.general_apppopup_folder1: {
												String folder = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NotebooksBoard:folder", "");
												{
													// "Up one level" drops the last path segment. A path
													// with no separator goes to the root (""), for
													// example "a/b/c" becomes "a/b" and "a" becomes "".
													int slashIndex = folder.lastIndexOf(File.separator);
													if(slashIndex == -1) {
														folder = "";
													}
													else {
														folder = folder.substring(0, slashIndex);
													}
												}

												getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", folder).commit();

												Intent intent = new Intent(LectureNotesPrefs.this, NotebooksBoardActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

												try {
													startActivity(intent);
												}
												catch(Exception | Error e) {
													Snack
															.makeText(LectureNotesPrefs.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error)
															.show()
													;
												}
												break;
											}
											case R.id.general_apppopup_folder2: {
												String folder = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NotebooksBoard:folder", "");
												{
													int slashIndex = folder.lastIndexOf(File.separator);
													if(slashIndex == -1) {
														folder = "";
													}
													else {
														folder = folder.substring(0, slashIndex);

														slashIndex = folder.lastIndexOf(File.separator);
														if(slashIndex == -1) {
															folder = "";
														}
														else {
															folder = folder.substring(0, slashIndex);
														}
													}
												}

												getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", folder).commit();

												Intent intent = new Intent(LectureNotesPrefs.this, NotebooksBoardActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

												try {
													startActivity(intent);
												}
												catch(Exception | Error e) {
													Snack
															.makeText(LectureNotesPrefs.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error)
															.show()
													;
												}
												break;
											}
											case R.id.general_apppopup_notebooksboard: {
												getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", "").commit();

												Intent intent = new Intent(LectureNotesPrefs.this, NotebooksBoardActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

												try {
													startActivity(intent);
												}
												catch(Exception | Error e) {
													Snack
															.makeText(LectureNotesPrefs.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error)
															.show()
													;
												}
												break;
											}
										}
										return true;
									}
								}
						);

						// The three folder entries show the current folder and up to two of its
						// ancestors. Entries deeper than the path are hidden; at the root all
						// three are hidden.
						String folder = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NotebooksBoard:folder", "");
						if(!folder.isEmpty()) {
							String name = folder;

							int slashIndex = name.lastIndexOf(File.separator);
							if(slashIndex != -1) {
								name = name.substring(slashIndex + 1);
							}

							// Names longer than 34 characters are cut to 32 characters plus an
							// ellipsis, giving 33 characters.
							if(name.length() > 34) {
								name = name.substring(0, 32) + "\u2026";
							}

							menu
									.findItem(R.id.general_apppopup_folder)
									.setTitle(getString(R.string.general_apppopup_folder_label, name))
							;

							if(slashIndex != -1) {
								// When slashIndex is -1 the ancestor entries are hidden below, so
								// the substring call is reached only with a valid index.
								folder = folder.substring(0, slashIndex);

								{
									name = folder;

									slashIndex = name.lastIndexOf(File.separator);
									if(slashIndex != -1) {
										name = name.substring(slashIndex + 1);
									}

									if(name.length() > 34) {
										name = name.substring(0, 32) + "\u2026";
									}
								}

								menu
										.findItem(R.id.general_apppopup_folder1)
										.setTitle(getString(R.string.general_apppopup_folder_label, name))
								;

								if(slashIndex != -1) {
									folder = folder.substring(0, slashIndex);

									{
										name = folder;

										slashIndex = name.lastIndexOf(File.separator);
										if(slashIndex != -1) {
											name = name.substring(slashIndex + 1);
										}

										if(name.length() > 34) {
											name = name.substring(0, 32) + "\u2026";
										}
									}

									menu
											.findItem(R.id.general_apppopup_folder2)
											.setTitle(getString(R.string.general_apppopup_folder_label, name))
									;
								}
								else {
									menu
											.findItem(R.id.general_apppopup_folder2)
											.setVisible(false)
											.setEnabled(false)
									;
								}
							}
							else {
								menu
										.findItem(R.id.general_apppopup_folder1)
										.setVisible(false)
										.setEnabled(false)
								;

								menu
										.findItem(R.id.general_apppopup_folder2)
										.setVisible(false)
										.setEnabled(false)
								;
							}
						}
						else {
							menu
									.findItem(R.id.general_apppopup_folder)
									.setVisible(false)
									.setEnabled(false)
							;

							menu
									.findItem(R.id.general_apppopup_folder1)
									.setVisible(false)
									.setEnabled(false)
							;

							menu
									.findItem(R.id.general_apppopup_folder2)
									.setVisible(false)
									.setEnabled(false)
							;
						}

						popupMenu.show();
					}
					catch(Exception | Error e) {
					}
				}
				else {
					Snack
							.makeText(this, R.string.general_no_function_assigned_toast)
							.show()
					;
				}
				return true;
			}
			default: {
				return false;
			}
		}
	}

	/**
	 * This is a SAX handler that copies key, type and value elements from an XML export into two
	 * SharedPreferences editors. setSharedPreferenceEditors must be called before parsing, because
	 * both editors are otherwise null. The handler never commits; the caller does that.
	 */
	private static class PreferencesHandler extends DefaultHandler {
		public void endDocument() throws SAXException {
		}

		public void startDocument() throws SAXException {
		}

		/**
		 * Elements are matched by localName, which depends on the parser being namespace-aware.
		 * Unknown tags are ignored, and nested tags of the same name are not counted, so the first
		 * closing tag clears the flag.
		 */
		public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
			if(localName.equals("preferences")) {
				_inPreferences = true;
			}
			else if(localName.equals("settings")) {
				_inSettings = true;
			}
			else if(localName.equals("element")) {
				_inElement = true;
			}
			else if(localName.equals("key")) {
				_inKey = true;
			}
			else if(localName.equals("type")) {
				_inType = true;
			}
			else if(localName.equals("value")) {
				_inValue = true;
			}
			else if(localName.equals("values")) {
				_inValues = true;
			}
			else if(localName.equals("subvalue")) {
				_inSubvalue = true;
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			if(localName.equals("preferences")) {
				_inPreferences = false;
			}
			else if(localName.equals("settings")) {
				_inSettings = false;
			}
			else if(localName.equals("element")) {
				_inElement = false;
			}
			else if(localName.equals("key")) {
				_inKey = false;
			}
			else if(localName.equals("type")) {
				_inType = false;
			}
			else if(localName.equals("value")) {
				_inValue = false;
			}
			else if(localName.equals("values")) {
				_inValues = false;
			}
			else if(localName.equals("subvalue")) {
				_inSubvalue = false;
			}
		}

		public void characters(char[] ch, int start, int length) throws NumberFormatException {
			// SAX may deliver one text node in several chunks, so the text is appended rather than
			// assigned. Because each chunk is trimmed, whitespace inside a value is dropped
			// wherever a chunk boundary falls, for example "a b" delivered as "a " and "b" becomes
			// "ab".
			String s = new String(ch, start, length).trim();

			// The "preferences" block is written through the editor for the private store, and the
			// "settings" block through the editor for the default store. If both flags were set at
			// once, "preferences" would take precedence.
			if(_inPreferences) {
				if(_inElement) {
					if(_inKey) {
						key = key + s;
					}
					else if(_inType) {
						type = type + s;
					}
					else if(_inValue) {
						value = value + s;
					}
					else if(_inValues) {
						if(_inSubvalue) {
							subvalue = subvalue + s;
						}
						else {
							// Each subvalue is added only when the next text outside a subvalue
							// arrives, such as whitespace before the following subvalue or the
							// closing values tag. If no such text comes, the final subvalue is
							// still pending when the element is stored.
							if(!subvalue.isEmpty()) {
								values.add(subvalue);
								subvalue = "";
							}
						}
					}
				}
				else {
					// Values are stored only when characters arrive outside an element but still
					// inside the block, which in practice is the whitespace between one element's
					// closing tag and the next. An element that is followed by no such text, for
					// example one written as the last child with no trailing whitespace, is never
					// stored.
					if(!key.isEmpty() && !type.isEmpty()) {
						if(type.equals("boolean")) {
							sharedPreferencesEditor.putBoolean(key, Boolean.parseBoolean(value));
						}
						else if(type.equals("integer")) {
							// Integer.parseInt throws on an empty or non-numeric value, and that
							// ends the parse.
							sharedPreferencesEditor.putInt(key, Integer.parseInt(value));
						}
						else if(type.equals("float")) {
							float d = Float.parseFloat(value);

							// NaN and infinite floats are replaced by 1.0 before storing. A
							// malformed number does not reach this check: parseFloat throws
							// NumberFormatException, which this method declares, and the rest of
							// the parse is abandoned.
							if(Float.isNaN(d) || Float.isInfinite(d)) {
								d = 1.0f;
							}

							sharedPreferencesEditor.putFloat(key, d);
						}
						else if(type.equals("string")) {
							sharedPreferencesEditor.putString(key, value);
						}
						else if(type.equals("stringset")) {
							// The live set is passed to the editor and is cleared a few lines
							// below, before commit. Whether the stored set survives the clear
							// depends on whether the editor keeps its own copy.
							sharedPreferencesEditor.putStringSet(key, values);
						}

						key = "";
						type = "";
						value = "";

						// Every accumulated field is reset here so the next element starts empty.
						// The text fields are appended to across several characters() calls, so
						// skipping the reset would join two elements' keys together.
						values.clear();
					}
				}
			}
			else if(_inSettings) {
				if(_inElement) {
					if(_inKey) {
						key = key + s;
					}
					else if(_inType) {
						type = type + s;
					}
					else if(_inValue) {
						value = value + s;
					}
					else if(_inValues) {
						if(_inSubvalue) {
							subvalue = subvalue + s;
						}
						else {
							if(!subvalue.isEmpty()) {
								values.add(subvalue);
								subvalue = "";
							}
						}
					}
				}
				else {
					if(!key.isEmpty() && !type.isEmpty()) {
						if(type.equals("boolean")) {
							defaultSharedPreferencesEditor.putBoolean(key, Boolean.parseBoolean(value));
						}
						else if(type.equals("integer")) {
							defaultSharedPreferencesEditor.putInt(key, Integer.parseInt(value));
						}
						else if(type.equals("float")) {
							float d = Float.parseFloat(value);

							if(Float.isNaN(d) || Float.isInfinite(d)) {
								d = 1.0f;
							}

							defaultSharedPreferencesEditor.putFloat(key, d);
						}
						else if(type.equals("string")) {
							defaultSharedPreferencesEditor.putString(key, value);
						}
						else if(type.equals("stringset")) {
							defaultSharedPreferencesEditor.putStringSet(key, values);
						}

						key = "";
						type = "";
						value = "";

						values.clear();
					}
				}
			}
		}

		private boolean _inPreferences = false;
		private boolean _inSettings = false;

		private boolean _inElement = false;
		private boolean _inKey = false;
		private boolean _inType = false;
		private boolean _inValue = false;
		private boolean _inValues = false;
		private boolean _inSubvalue = false;

		public void setSharedPreferenceEditors(SharedPreferences.Editor editor, SharedPreferences.Editor defaultEditor) {
			sharedPreferencesEditor = editor;
			defaultSharedPreferencesEditor = defaultEditor;
		}

		private SharedPreferences.Editor sharedPreferencesEditor;
		private SharedPreferences.Editor defaultSharedPreferencesEditor;

		private String key = "";
		private String type = "";
		private String value = "";
		private String subvalue = "";
		private final HashSet<String> values = new HashSet<>();
	}

	public static class BackupRestorePreference extends PreferenceFragment implements Preference.OnPreferenceClickListener {

		private static final int selectSettingsActivity = 0;
		private Communication communicationShown = null;
		private SettingsAvailabilityAndFile settingsAvailabilityAndFile;
		private Preference restoreSettingsSelectPreference;

		// stores the search string and refreshes the preference list
		final TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {

				// Spans are dropped so only plain text is stored as the search string.
				EditableTools.removeSpans(editable);
				String searchString = editable.toString();
				try {
					getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit()
						.putString("LectureNotesPrefs:searchString", searchString).apply();
				} catch (Exception | Error e) {
				}
				// Refreshing the root adapter makes the list re-filter with the new search string.
				try {
					((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
				} catch (Exception | Error e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			}
		};

		// a settings file is recognised by the root element on its third line
		private static boolean isReadableSettingsFile(File file) {

			boolean readable = false;
			try {
				BufferedReader inputStream = new BufferedReader(new FileReader(file));
				inputStream.readLine();
				inputStream.readLine();
				String line = inputStream.readLine();
				inputStream.close();
				if ((line != null) && line.equals("<lecturenotes>"))
					readable = true;
			} catch (Exception | Error e) {
			}

			return readable;
		}

		public static SettingsAvailabilityAndFile getSettingsAvailabilityAndFile(Context context) {

			File applicationDirectoryFile = ExternalStorage.getFile(context, getSettingsFilename());

			File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File downloadFile = (downloadDirectory != null) ? new File(downloadDirectory, getSettingsFilename()) : null;
			// The Downloads copy wins only if it is newer than the app-directory copy (or that
			// copy is absent) and passes the third-line check; the app-directory copy is never
			// checked for readability here.
			boolean settingsDownload = (downloadFile != null) && downloadFile.exists() && ((applicationDirectoryFile == null)
				|| (!applicationDirectoryFile.exists()) || (downloadFile.lastModified() > applicationDirectoryFile.lastModified())) &&
				isReadableSettingsFile(downloadFile);

			// NoSettings carries a null file, so callers must not read settingsFile without
			// checking the availability first.
			if (((applicationDirectoryFile != null) && applicationDirectoryFile.exists()) || settingsDownload) {
				if (settingsDownload)
					return new SettingsAvailabilityAndFile(SettingsAvailability.SettingsDownloads, downloadFile);
				else
					return new SettingsAvailabilityAndFile(SettingsAvailability.SettingsAppDirectory, applicationDirectoryFile);
			} else
				return new SettingsAvailabilityAndFile(SettingsAvailability.NoSettings, null);
		}

		private void restoreSettingsDialog(Activity activity, File selectedFile) {

			final File file = selectedFile;
			final boolean fromSelect = file != null;

			Communication.Builder builder = new Communication.Builder(activity);
			builder.setCancelable(true)
				.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface Dialog, int which) {

							communicationShown = null;

							// A selected file takes precedence over the detected one;
							// settingsAvailabilityAndFile can still be NoSettings with a null
							// file, which the null check below turns into a silent no-op.
							File readFile = (fromSelect) ? file : settingsAvailabilityAndFile.settingsFile;
							if (readFile != null) {
								if (readFile.exists()) {
									if (readPreferences(activity, readFile))
										Snack.makeText(activity, (fromSelect) ? R.string.lecturenotesprefs_restore_settings_select_toast :
											R.string.lecturenotesprefs_restore_settings_toast)
											.show();
									// The selected file is a temporary copy made in
									// onActivityResult, so it is removed whether or not reading
									// succeeded.
									if (fromSelect)
										file.delete();

									// CLEAR_TOP returns to the existing main activity so it is
									// rebuilt with the restored preferences.
									Intent intent = new Intent(activity, LectureNotes.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									try {
										activity.startActivity(intent);
									} catch (Exception | Error e) {
										Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}
								} else
									Snack.makeText(activity, R.string.lecturenotesprefs_restore_settings_cannot_read_toast, Snack
										.Type.Error).show();
							}
						}
					}).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface Dialog, int which) {

							communicationShown = null;
							// Cancel and dismiss both remove the temporary copy; the exists()
							// check avoids a second delete once OK has already removed it.
							if (fromSelect && file.exists())
								file.delete();
						}
					}).setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface Dialog) {

							communicationShown = null;
							if (fromSelect && file.exists())
								file.delete();
						}
					});

			Communication communication = builder.create();
			communication.setTitle(R.string.lecturenotesprefs_restore_settings_title);

			try {
				LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layoutView;
				switch (getDialogSize(activity)) {

					case 1:
						layoutView = layoutInflater.inflate(R.layout.restoresettings_small1layout, null);
						break;
					case 2:
						layoutView = layoutInflater.inflate(R.layout.restoresettings_small2layout, null);
						break;
					default:
						layoutView = layoutInflater.inflate(R.layout.restoresettings_layout, null);
						break;
				}

				if (fromSelect)
					((TextView)layoutView.findViewById(R.id.lecturenotesprefs_restoresettings_text1)).setText
						(R.string.lecturenotesprefs_restoresettings_text1_select);
				else
					switch (settingsAvailabilityAndFile.settingsAvailability) {

						case SettingsDownloads:
							((TextView)layoutView.findViewById(R.id.lecturenotesprefs_restoresettings_text1)).setText
								(R.string.lecturenotesprefs_restoresettings_text1_download);
							break;

						case NoSettings:
						default: {

							TextView text1 = (TextView)layoutView.findViewById(R.id.lecturenotesprefs_restoresettings_text1);
							TextView text2 = (TextView)layoutView.findViewById(R.id.lecturenotesprefs_restoresettings_text2);
							text1.setText(R.string.lecturenotesprefs_restoresettings_text1_no_file);
							text2.setText(R.string.lecturenotesprefs_restoresettings_text2_no_file);
						}
						break;

						case SettingsAppDirectory:
							break;

					}

				communication.setView(layoutView);
				// Kept so onPause can dismiss the dialog; every button and dismiss path resets it
				// to null.
				communicationShown = communication;
				communication.show();
			} catch (InflateException e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error e2) {
				}
			} catch (Exception | Error e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error e2) {
				}
			}
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {

			Activity activity = getActivity();

			if (preference == restoreSettingsSelectPreference) {
				settingsAvailabilityAndFile = getSettingsAvailabilityAndFile(activity);

				Intent openFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
				openFileIntent.setType("text/xml");

				// The file picker is offered only when no settings file was found and some app can
				// handle the request; otherwise the restore dialog reports what was found.
				if ((settingsAvailabilityAndFile.settingsAvailability == SettingsAvailability.NoSettings) &&
					(activity.getPackageManager().resolveActivity(openFileIntent, PackageManager.MATCH_DEFAULT_ONLY) != null)) {
					try {
						startActivityForResult
							(Intent.createChooser(openFileIntent, getString(R.string.general_import_file_select)),
								selectSettingsActivity);
					} catch (ActivityNotFoundException e) {
						Snack.makeText(activity, R.string.general_import_file_abort_toast, Snack.Type.Error).show();
					} catch (Exception | Error e) {
						Snack.makeText(activity, R.string.general_import_file_abort_toast, Snack.Type.Error).show();
					}
				} else
					restoreSettingsDialog(activity, null);
			}

			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			Activity activity = getActivity();
			settingsAvailabilityAndFile = getSettingsAvailabilityAndFile(activity);

			boolean allowSelectFileSetting = false;
			try {
				Intent openFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
				openFileIntent.setType("text/xml");
				// Must use the same condition as onPreferenceClick, since it decides whether the
				// layout containing "restore_settings_select" is loaded; any failure leaves the
				// picker option hidden.
				allowSelectFileSetting = (settingsAvailabilityAndFile.settingsAvailability == SettingsAvailability.NoSettings) &&
					(activity.getPackageManager().resolveActivity(openFileIntent, PackageManager.MATCH_DEFAULT_ONLY) != null);
			} catch (Exception | Error e) {
			}

			try {
				switch (getDialogSize(activity)) {

					case 1:
						addPreferencesFromResource((allowSelectFileSetting) ? R.xml.settings_small1_backup_restore2 :
							R.xml.settings_small1_backup_restore);
						break;
					case 2:
						addPreferencesFromResource((allowSelectFileSetting) ? R.xml.settings_small2_backup_restore2 :
							R.xml.settings_small2_backup_restore);
						break;
					default:
						addPreferencesFromResource((allowSelectFileSetting) ? R.xml.settings_backup_restore2 :
							R.xml.settings_backup_restore);
				}

				ActionBar actionBar = activity.getActionBar();
				actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
				actionBar.setDisplayShowCustomEnabled(true);
				EditText searchText = (EditText)actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
				String searchString = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
					.getString("LectureNotesPrefs:searchString", "");
				searchText.setText(searchString);
				// Stored selection bounds are clamped to 0..length of the stored string, e.g. a
				// saved end of 12 with a 5-character string becomes 5, so setSelection cannot
				// throw. The key "searchSelectionEd" must match the one written in onPause.
				searchText.setSelection(
					Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
					.getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchString.length()),
					Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
					.getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchString.length())
				);
				// Focus is requested only for a non-empty search so an empty field does not pull
				// up the keyboard.
				if (!searchString.isEmpty())
					searchText.requestFocus();
				searchText.addTextChangedListener(textWatcher);
			} catch (Resources.NotFoundException e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error e2) {
				}
				activity.finish();
			} catch (Exception e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error e2) {
				}
				activity.finish();
			} catch (Error e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error e2) {
				}
				activity.finish();
			}

			// Runs even after a failed inflate above; findPreference is used only when the picker
			// layout was chosen.
			if (allowSelectFileSetting) {
				restoreSettingsSelectPreference = findPreference("restore_settings_select");
				restoreSettingsSelectPreference.setOnPreferenceClickListener(this);
			}
		}

		@Override
		public void onPause() {

			super.onPause();
			Activity activity = getActivity();

			try {
				EditText searchText = (EditText)activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
				// commit() rather than apply() so the selection is written before the activity may
				// be stopped.
				activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit()
					.putInt("LectureNotesPrefs:searchSelectionStart", searchText.getSelectionStart())
					.putInt("LectureNotesPrefs:searchSelectionEd", searchText.getSelectionEnd())
					.commit();
			} catch (Exception | Error e) {
			}
			// Dismissing here triggers the dismiss listener, which deletes any temporary selected
			// file.
			if (communicationShown != null) {
				communicationShown.dismiss();
				communicationShown = null;
			}
		}

		@Override
		public void onResume() {

			super.onResume();
			Activity activity = getActivity();

			// On Android O and later the title is set again while the custom search view is shown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					if ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0)
						activity.setTitle(R.string.lecturenotesprefs_backup_restore_title);
				} catch (Exception | Error e) {
				}
			}

			try {
				EditText editText = (EditText)activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				// The search field is at most 400 dp wide and never more than half the screen,
				// e.g. 1080 px at density 3 gives min(1200, 540) = 540 px.
				editText.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int)(400 * displayMetrics.density),
					displayMetrics.widthPixels / 2), LinearLayout.LayoutParams.MATCH_PARENT));
			} catch (Exception | Error e) {
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			if (requestCode == selectSettingsActivity) {
				Activity activity = getActivity();
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = (data != null) ? ContentTools.replaceProblematicUri(data.getData()) : null;
					if (uri != null) {
						// The chosen document is copied into the app directory as "settings.xml"
						// so it can be read as a plain File; this overwrites any existing file of
						// that name there.
						File file = ExternalStorage.getFile(activity, "settings.xml");
						boolean readable = false;
						if (file != null) {
							try {
								// API 29 is where android.os.FileUtils.copy is available; older
								// versions copy manually in 1 MiB chunks.
								if (Build.VERSION.SDK_INT >= 29) {
									InputStream inputStream = activity.getContentResolver().openInputStream(uri);
									OutputStream outputStream = new FileOutputStream(file);

									FileUtils.copy(inputStream, outputStream);

									outputStream.flush();
									outputStream.close();
									inputStream.close();
								} else {

									byte[] buffer = new byte[1048576];
									BufferedInputStream inputStream = new BufferedInputStream(activity.getContentResolver()
										.openInputStream(uri));
									BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));

									// read returns -1 at end of stream; a 0 return also ends the
									// loop.
									for (int i = inputStream.read(buffer, 0, buffer.length); i > 0; i = inputStream.read(buffer,
										0, buffer.length))
										outputStream.write(buffer, 0, i);

									outputStream.flush();
									outputStream.close();
									inputStream.close();
								}
								if (file.exists())
									readable = isReadableSettingsFile(file);

							} catch (FileNotFoundException | SecurityException e) {
								Snack.makeText(activity, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
							} catch (OutOfMemoryError e) {
								try {
									Snack.makeText(activity, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
								} catch (Exception | Error e2) {
								}
							} catch (Exception | Error e) {
								Snack.makeText(activity, R.string.general_import_general_error_toast, Snack.Type.Error).show();
							}
						}

						// Any failed copy or a file without the expected root element is deleted
						// and treated as a cancel.
						if (readable)
							restoreSettingsDialog(activity, file);
						else {
							if ((file != null) && file.exists())
								file.delete();
							Snack.makeText(activity, R.string.lecturenotesprefs_restore_settings_cancel_toast).show();
						}
					} else
						Snack.makeText(activity, R.string.lecturenotesprefs_restore_settings_cancel_toast).show();
				} else if (resultCode == Activity.RESULT_CANCELED)
					Snack.makeText(activity, R.string.lecturenotesprefs_restore_settings_cancel_toast).show();
			}
		}

		public enum SettingsAvailability {

			NoSettings, SettingsDownloads, SettingsAppDirectory

		}

		public static class SettingsAvailabilityAndFile {

			public final SettingsAvailability settingsAvailability;
			public final File settingsFile;

			public SettingsAvailabilityAndFile(SettingsAvailability settingsAvailability, File settingsFile) {

				this.settingsAvailability = settingsAvailability;
				this.settingsFile = settingsFile;
			}

		}
	}

    public static class WidgetExtensionsPreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

        private Preference widgetSetupPreference;
        private Preference restartRecordingsPreference;
        private Preference recordInHigherQualityPreference;
        private Preference displayRecordingDuration;
        private Preference smallerVideoSizePreference;
        private Preference largerVideoSizePreference;
        private Preference lowerVideoFrameRatePreference;
        private Preference displayOnlyOnePageVideoPreference;
        private Preference keepAspectRatioOfDisplayVideoPreference;
        private Preference hideUIElementsVideoPreference;
        private Preference videoLayerSetupPreference;
        private Preference displayVideoDurationPreference;
        private Preference offsetTimeSetupPreference;
        private Preference shareMP4ContainerFilePreference;
        private Preference swapUVPreference;
        private Preference displayOnlyOnePagePresentationPreference;
        private Preference keepAspectRatioOfDisplayPresentationPreference;
        private Preference hideUIElementsPresentationPreference;
        private Preference presentationLayerSetupPreference;
        private Preference displayPresentationDurationPreference;

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Only checkbox-style preferences get this listener (smaller/larger video size and the
            // two display-only-one-page switches), so newValue is always a Boolean here. Attaching
            // it to a non-boolean preference would throw ClassCastException.
            boolean isChecked = (Boolean) newValue;
            // Smaller and larger video size exclude each other: checking one disables the other,
            // and unchecking re-enables it. The same rule is applied at startup from the stored
            // video size.
            if (preference == smallerVideoSizePreference) {
                largerVideoSizePreference.setEnabled(!isChecked);
                largerVideoSizePreference.setSelectable(!isChecked);
            } else if (preference == largerVideoSizePreference) {
                smallerVideoSizePreference.setEnabled(!isChecked);
                smallerVideoSizePreference.setSelectable(!isChecked);
            } else if (preference == displayOnlyOnePageVideoPreference) {
                keepAspectRatioOfDisplayVideoPreference.setEnabled(!isChecked);
                keepAspectRatioOfDisplayVideoPreference.setSelectable(!isChecked);
                hideUIElementsVideoPreference.setEnabled(!isChecked);
                hideUIElementsVideoPreference.setSelectable(!isChecked);
            } else if (preference == displayOnlyOnePagePresentationPreference) {
                keepAspectRatioOfDisplayPresentationPreference.setEnabled(!isChecked);
                keepAspectRatioOfDisplayPresentationPreference.setSelectable(!isChecked);
                hideUIElementsPresentationPreference.setEnabled(!isChecked);
                hideUIElementsPresentationPreference.setSelectable(!isChecked);
            }
            // Returning true lets the framework persist the new value. The enable/disable changes
            // above are only side effects on the UI.
            return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Activity parent = getActivity();
            try {
                // Choose the layout variant by dialog size: 1 and 2 select the small variants, and
                // any other value uses the full layout. All variants must define the same
                // preference keys, because findPreference below dereferences them without null
                // checks.
                switch (LectureNotesPrefs.getDialogSize(parent)) {
                case 1:
                    addPreferencesFromResource(R.xml.settings_small1_widget_extensions);
                    break;
                case 2:
                    addPreferencesFromResource(R.xml.settings_small2_widget_extensions);
                    break;
                default:
                    addPreferencesFromResource(R.xml.settings_widget_extensions);
                    break;
                }
                ActionBar actionBar = parent.getActionBar();
                actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
                actionBar.setDisplayShowCustomEnabled(true);
                EditText editTextView = (EditText) actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
                // The search text is shared through one key by all preference screens, so typing
                // on one screen carries over to the next.
                String searchString = parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("LectureNotesPrefs:searchString", "");
                editTextView.setText(searchString);
                // Clamp each stored offset to 0..searchString.length() before use, because
                // setSelection throws on an index outside the text. A stale offset can exceed the
                // current length, e.g. stored 12 for a 5-character string becomes 5. The end key
                // is spelled "searchSelectionEd" here and in onPause, so both places must change
                // together.
                editTextView.setSelection(
                    Math.min(Math.max(parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchString.length()),
                    Math.min(Math.max(parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchString.length())
                );
                // Focus the field only when a search is active, so an empty field does not grab
                // focus and the soft keyboard.
                if (!searchString.isEmpty()) {
                    editTextView.requestFocus();
                }
                // Add the watcher after setText, so restoring the saved text does not write it
                // back or trigger a needless refresh.
                editTextView.addTextChangedListener(textWatcher);
            } catch (Resources.NotFoundException ex) {
                try { Snack.makeText(parent, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); } catch (Exception|Error ex2) {}
                parent.finish();
            } catch (Exception|Error ex) {
                try { Snack.makeText(parent, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); } catch (Exception|Error ex2) {}
                parent.finish();
            }
            // These lookups run even after the catch above has called finish(). If inflation
            // failed, findPreference returns null, and the listener calls below would throw.
            widgetSetupPreference = findPreference("widget_setup");
            restartRecordingsPreference = findPreference("restart_recordings");
            recordInHigherQualityPreference = findPreference("record_in_higher_quality");
            displayRecordingDuration = findPreference("display_recording_duration");
            smallerVideoSizePreference = findPreference("smaller_video_size");
            smallerVideoSizePreference.setOnPreferenceChangeListener(this);
            largerVideoSizePreference = findPreference("larger_video_size");
            largerVideoSizePreference.setOnPreferenceChangeListener(this);
            lowerVideoFrameRatePreference = findPreference("lower_video_frame_rate");
            displayOnlyOnePageVideoPreference = findPreference("display_only_one_page_video");
            displayOnlyOnePageVideoPreference.setOnPreferenceChangeListener(this);
            keepAspectRatioOfDisplayVideoPreference = findPreference("keep_aspect_ratio_of_display");
            hideUIElementsVideoPreference = findPreference("hide_ui_elements");
            videoLayerSetupPreference = findPreference("video_layer_setup");
            displayVideoDurationPreference = findPreference("display_video_duration");
            offsetTimeSetupPreference = findPreference("offset_time_setup");
            shareMP4ContainerFilePreference = findPreference("share_mp4_container_file");
            swapUVPreference = findPreference("swap_uv");
            keepAspectRatioOfDisplayPresentationPreference = findPreference("keep_aspect_ratio_of_display_presentation");
            displayOnlyOnePagePresentationPreference = findPreference("display_only_one_page_presentation");
            displayOnlyOnePagePresentationPreference.setOnPreferenceChangeListener(this);
            hideUIElementsPresentationPreference = findPreference("hide_ui_elements_presentation");
            presentationLayerSetupPreference = findPreference("presentation_layer_setup");
            displayPresentationDurationPreference = findPreference("display_presentation_duration");
            // When shortcuts and widgets are turned off, widget setup is locked.
            if (parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("LectureNotes:noLauncherShortcutsOrWidgets", false)) {
                widgetSetupPreference.setEnabled(false);
                widgetSetupPreference.setSelectable(false);
            }
            // From Android N on, the recordings extension must also accept content URIs; before N,
            // being installed is enough. If either check fails, every recording option is locked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? !Extensions.LectureRecordings.isAvailable(parent) || !Extensions.LectureRecordings.canHandleContentUri(parent)
                    : !Extensions.LectureRecordings.isAvailable(parent)) {
                restartRecordingsPreference.setEnabled(false);
                restartRecordingsPreference.setSelectable(false);
                recordInHigherQualityPreference.setEnabled(false);
                recordInHigherQualityPreference.setSelectable(false);
                displayRecordingDuration.setEnabled(false);
                displayRecordingDuration.setSelectable(false);
            }
            // Same availability rule for the videos extension. If it is not usable, every video
            // option is locked, and the stored-state rules in the else branch are skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? !Extensions.LectureVideos.isAvailable(parent) || !Extensions.LectureVideos.canHandleContentUri(parent)
                    : !Extensions.LectureVideos.isAvailable(parent)) {
                smallerVideoSizePreference.setEnabled(false);
                smallerVideoSizePreference.setSelectable(false);
                largerVideoSizePreference.setEnabled(false);
                largerVideoSizePreference.setSelectable(false);
                lowerVideoFrameRatePreference.setEnabled(false);
                lowerVideoFrameRatePreference.setSelectable(false);
                displayOnlyOnePageVideoPreference.setEnabled(false);
                displayOnlyOnePageVideoPreference.setSelectable(false);
                keepAspectRatioOfDisplayVideoPreference.setEnabled(false);
                keepAspectRatioOfDisplayVideoPreference.setSelectable(false);
                hideUIElementsVideoPreference.setEnabled(false);
                hideUIElementsVideoPreference.setSelectable(false);
                videoLayerSetupPreference.setEnabled(false);
                videoLayerSetupPreference.setSelectable(false);
                displayVideoDurationPreference.setEnabled(false);
                displayVideoDurationPreference.setSelectable(false);
                offsetTimeSetupPreference.setEnabled(false);
                offsetTimeSetupPreference.setSelectable(false);
                swapUVPreference.setEnabled(false);
                swapUVPreference.setSelectable(false);
            } else {
                // Lock the direction that cannot go further: at 360p "larger" is disabled, and at
                // 1080p "smaller" is disabled. At 720p both stay active.
                VideoSize videoQuality = LectureNotesPrefs.getVideoSize(parent);
                if (videoQuality == VideoSize._360p) {
                    largerVideoSizePreference.setEnabled(false);
                    largerVideoSizePreference.setSelectable(false);
                } else if (videoQuality == VideoSize._1080p) {
                    smallerVideoSizePreference.setEnabled(false);
                    smallerVideoSizePreference.setSelectable(false);
                }
                if (LectureNotesPrefs.getDisplayOnlyOnePageInVideo(parent)) {
                    keepAspectRatioOfDisplayVideoPreference.setEnabled(false);
                    keepAspectRatioOfDisplayVideoPreference.setSelectable(false);
                    hideUIElementsVideoPreference.setEnabled(false);
                    hideUIElementsVideoPreference.setSelectable(false);
                }
                // Swapping U and V is only offered when the chosen encoder (after skipped ones are
                // taken out) is one flagged as problematic.
                if (!VideoEncoder.problematicEncoder(VideoEncoder.getSkipEncoders(parent))) {
                    swapUVPreference.setEnabled(false);
                    swapUVPreference.setSelectable(false);
                }
            }
            // Below JELLY_BEAN_MR2 the option is locked and gets a summary explaining why. From
            // that level on, it depends on multiplexing support in the videos extension and, from
            // N, on content-URI handling.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                shareMP4ContainerFilePreference.setSummary(R.string.lecturenotesprefs_share_mp4_container_file_hcicsjb1_summary);
                shareMP4ContainerFilePreference.setEnabled(false);
                shareMP4ContainerFilePreference.setSelectable(false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? !Extensions.LectureVideos.isMultiplexAvailable(parent) || !Extensions.LectureVideos.canHandleContentUri(parent)
                    : !Extensions.LectureVideos.isMultiplexAvailable(parent)) {
                shareMP4ContainerFilePreference.setEnabled(false);
                shareMP4ContainerFilePreference.setSelectable(false);
            }
            // When presentations are unavailable, every presentation option is locked. Otherwise
            // the one-page rule from onPreferenceChange is applied to the stored value.
            if (!Extensions.LecturePresentations.isAvailable(parent)) {
                displayOnlyOnePagePresentationPreference.setEnabled(false);
                displayOnlyOnePagePresentationPreference.setSelectable(false);
                keepAspectRatioOfDisplayPresentationPreference.setEnabled(false);
                keepAspectRatioOfDisplayPresentationPreference.setSelectable(false);
                hideUIElementsPresentationPreference.setEnabled(false);
                hideUIElementsPresentationPreference.setSelectable(false);
                presentationLayerSetupPreference.setEnabled(false);
                presentationLayerSetupPreference.setSelectable(false);
                displayPresentationDurationPreference.setEnabled(false);
                displayPresentationDurationPreference.setSelectable(false);
            } else {
                if (LectureNotesPrefs.getDisplayOnlyOnePageInPresentation(parent)) {
                    keepAspectRatioOfDisplayPresentationPreference.setEnabled(false);
                    keepAspectRatioOfDisplayPresentationPreference.setSelectable(false);
                    hideUIElementsPresentationPreference.setEnabled(false);
                    hideUIElementsPresentationPreference.setSelectable(false);
                }
            }
        }

        /**
         * Saves each edit as the shared search string and tells the root adapter to refresh, so
         * the list re-filters on every keystroke.
         */
        final TextWatcher textWatcher = new TextWatcher() {

            public void afterTextChanged(Editable text) {
                // Remove spans, e.g. from pasted text or the IME, so only plain text is stored and
                // compared.
                EditableTools.removeSpans(text);
                String newSearchString = text.toString();
                // apply() writes in the background on each keystroke. The guard covers a detached
                // fragment, where getActivity() returns null.
                try { WidgetExtensionsPreference.this.getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", newSearchString).apply(); } catch (Exception|Error ex) {}
                try { ((BaseAdapter) WidgetExtensionsPreference.this.getPreferenceScreen().getRootAdapter()).notifyDataSetChanged(); } catch (Exception|Error ex) {}
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        };

        @Override
        public void onPause() {
            super.onPause();
            Activity parent = getActivity();
            try {
                EditText editTextView = (EditText) parent.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
                // commit() writes synchronously, so the selection is saved before the next
                // screen's onCreate reads it back.
                parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit()
                    .putInt("LectureNotesPrefs:searchSelectionStart", editTextView.getSelectionStart())
                    .putInt("LectureNotesPrefs:searchSelectionEd", editTextView.getSelectionEnd())
                .commit();
            } catch (Exception|Error ex) {}
        }

        @Override
        public void onResume() {
            super.onResume();
            Activity parent = getActivity();
            // From Android O on, set the title again while the custom search view is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // set the title again while the custom search view is shown
                try { if ((parent.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) parent.setTitle(R.string.lecturenotesprefs_widget_extensions_title); } catch (Exception|Error ex) {}
            }
            try {
                EditText editTextView = (EditText) parent.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // The search field is 400dp wide but never more than half the screen width. For
                // example, at density 2.0 on a 720px screen, min(800, 360) gives 360px.
                editTextView.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int) (400 * metrics.density), metrics.widthPixels / 2), LinearLayout.LayoutParams.MATCH_PARENT));
            } catch (Exception|Error ex) {}
        }

    }

    /**
     * Same search-bar handling as WidgetExtensionsPreference; only the layout resources and the
     * extension-dependent options differ.
     */
    public static class SearchPreference extends PreferenceFragment {

        private Preference includeRecordingNamesIntoSearchPreference;
        private Preference includeVideoNamesIntoSearchPreference;
        private Preference includeRecordingNamesIntoGlobalSearchPreference;
        private Preference includeVideoNamesIntoGlobalSearchPreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Activity parent = getActivity();
            try {
                // Pick the layout variant by dialog size as in WidgetExtensionsPreference. All
                // variants must contain the four keys looked up below.
                switch (LectureNotesPrefs.getDialogSize(parent)) {
                case 1:
                    addPreferencesFromResource(R.xml.settings_small1_search);
                    break;
                case 2:
                    addPreferencesFromResource(R.xml.settings_small2_search);
                    break;
                default:
                    addPreferencesFromResource(R.xml.settings_search);
                    break;
                }
                ActionBar actionBar = parent.getActionBar();
                actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
                actionBar.setDisplayShowCustomEnabled(true);
                EditText editTextView = (EditText) actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
                String searchString = parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("LectureNotesPrefs:searchString", "");
                editTextView.setText(searchString);
                // Clamp the saved selection to the current text length, because setSelection
                // throws when given an out-of-range index.
                editTextView.setSelection(
                    Math.min(Math.max(parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchString.length()),
                    Math.min(Math.max(parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchString.length())
                );
                if (!searchString.isEmpty()) {
                    editTextView.requestFocus();
                }
                editTextView.addTextChangedListener(textWatcher);
            } catch (Resources.NotFoundException ex) {
                try { Snack.makeText(parent, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); } catch (Exception|Error ex2) {}
                parent.finish();
            } catch (Exception|Error ex) {
                try { Snack.makeText(parent, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); } catch (Exception|Error ex2) {}
                parent.finish();
            }
            // These lookups run even after finish() in the catch above. They are null if inflation
            // failed.
            includeRecordingNamesIntoSearchPreference = findPreference("include_recording_names_into_search");
            includeVideoNamesIntoSearchPreference = findPreference("include_video_names_into_search");
            includeRecordingNamesIntoGlobalSearchPreference = findPreference("include_recording_names_into_global_search");
            includeVideoNamesIntoGlobalSearchPreference = findPreference("include_video_names_into_global_search");
            // Recording names can only be searched when the recordings extension is usable. From N
            // on, this also requires content-URI handling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? !Extensions.LectureRecordings.isAvailable(parent) || !Extensions.LectureRecordings.canHandleContentUri(parent)
                    : !Extensions.LectureRecordings.isAvailable(parent)) {
                includeRecordingNamesIntoSearchPreference.setEnabled(false);
                includeRecordingNamesIntoSearchPreference.setSelectable(false);
                includeRecordingNamesIntoGlobalSearchPreference.setEnabled(false);
                includeRecordingNamesIntoGlobalSearchPreference.setSelectable(false);
            }
            // Video names follow the same rule, based on the videos extension.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? !Extensions.LectureVideos.isAvailable(parent) || !Extensions.LectureVideos.canHandleContentUri(parent)
                    : !Extensions.LectureVideos.isAvailable(parent)) {
                includeVideoNamesIntoSearchPreference.setEnabled(false);
                includeVideoNamesIntoSearchPreference.setSelectable(false);
                includeVideoNamesIntoGlobalSearchPreference.setEnabled(false);
                includeVideoNamesIntoGlobalSearchPreference.setSelectable(false);
            }
        }

        final TextWatcher textWatcher = new TextWatcher() {

            public void afterTextChanged(Editable text) {
                EditableTools.removeSpans(text);
                String newSearchString = text.toString();
                // Shared search key, written in the background on each edit. The guard covers a
                // detached fragment.
                try { SearchPreference.this.getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", newSearchString).apply(); } catch (Exception|Error ex) {}
                try { ((BaseAdapter) SearchPreference.this.getPreferenceScreen().getRootAdapter()).notifyDataSetChanged(); } catch (Exception|Error ex) {}
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        };

        @Override
        public void onPause() {
            super.onPause();
            Activity parent = getActivity();
            try {
                EditText editTextView = (EditText) parent.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
                // A synchronous commit, so the next screen's onCreate sees the saved selection.
                parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit()
                    .putInt("LectureNotesPrefs:searchSelectionStart", editTextView.getSelectionStart())
                    .putInt("LectureNotesPrefs:searchSelectionEd", editTextView.getSelectionEnd())
                .commit();
            } catch (Exception|Error ex) {}
        }

        @Override
        public void onResume() {
            super.onResume();
            Activity parent = getActivity();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // set the title again while the custom search view is shown
                try { if ((parent.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) parent.setTitle(R.string.lecturenotesprefs_search_title); } catch (Exception|Error ex) {}
            }
            try {
                EditText editTextView = (EditText) parent.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Width is min(400dp, half the screen width), the same sizing as in
                // WidgetExtensionsPreference.
                editTextView.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int) (400 * metrics.density), metrics.widthPixels / 2), LinearLayout.LayoutParams.MATCH_PARENT));
            } catch (Exception|Error ex) {}
        }

    }
	
	// Shows the storage preferences
	
	public static class StoragePreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
		
		private Communication communicationShown = null;
		private boolean restartOnPause = false;
		
		private Preference smallerPageCachePreference;
		private Preference largerPageCachePreference;
		private Preference pageBufferPreference;
		private Preference autoSavePreference;
		private Preference autoSaveTimePreference;
		
		@Override
		public boolean onPreferenceChange (Preference preference, Object newValue) {
			final Activity activity = getActivity();
			
			// Every preference wired to this listener is a checkbox, so the new value is always a
			// Boolean.
			final boolean enabled = (Boolean) newValue;
			
			// Smaller and larger page cache exclude each other, and the page buffer cannot be
			// combined with the smaller cache.
			if (preference == smallerPageCachePreference) {
				largerPageCachePreference.setEnabled(!enabled);
				largerPageCachePreference.setSelectable(!enabled);
				pageBufferPreference.setEnabled(!enabled);
				pageBufferPreference.setSelectable(!enabled);
				
				// Each explaining dialog opens only when an option is switched on, never when it
				// is switched off.
				if (enabled) {
					final boolean dialogViewIsDark = getUseDarkTheme(activity);
					
					final Communication.Builder builder = new Communication.Builder(activity);
					builder.setMessage(R.string.lecturenotesprefs_smaller_page_cache_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Clearing the field lets onPause and onSharedPreferenceChanged see
							// that no dialog is open.
							communicationShown = null;
						}
						
					});
					
					final Communication communication = builder.create();
					communication.setTitle(R.string.lecturenotesprefs_smaller_page_cache_title);
					communication.setIcon(!dialogViewIsDark ? R.drawable.ic_dialog_info : R.drawable.ic_dialog_info_dark);
					
					communicationShown = communication;
					communication.show();
				}
			} else if (preference == largerPageCachePreference) {
				smallerPageCachePreference.setEnabled(!enabled);
				smallerPageCachePreference.setSelectable(!enabled);
				
				if (enabled) {
					final boolean dialogViewIsDark = getUseDarkTheme(activity);
					
					final Communication.Builder builder = new Communication.Builder(activity);
					builder.setMessage(R.string.lecturenotesprefs_larger_page_cache_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {
							communicationShown = null;
						}
						
					});
					
					final Communication communication = builder.create();
					communication.setTitle(R.string.lecturenotesprefs_larger_page_cache_title);
					communication.setIcon(!dialogViewIsDark ? R.drawable.ic_dialog_info : R.drawable.ic_dialog_info_dark);
					
					communicationShown = communication;
					communication.show();
				}
			} else if (preference == pageBufferPreference) {
				if (enabled) {
					final boolean dialogViewIsDark = getUseDarkTheme(activity);
					
					final Communication.Builder builder = new Communication.Builder(activity);
					builder.setMessage(R.string.lecturenotesprefs_page_buffer_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {
							communicationShown = null;
						}
						
					});
					
					final Communication communication = builder.create();
					communication.setTitle(R.string.lecturenotesprefs_page_buffer_title);
					communication.setIcon(!dialogViewIsDark ? R.drawable.ic_dialog_info : R.drawable.ic_dialog_info_dark);
					
					communicationShown = communication;
					communication.show();
				}
			} else if (preference == autoSavePreference) {
				// The auto save time matters only while auto save is on.
				autoSaveTimePreference.setEnabled(enabled);
				autoSaveTimePreference.setSelectable(enabled);
			}
			
			return true;
		}
		
		@Override
		public void onCreate (Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			final Activity activity = getActivity();
			
			try {
				// the preference layout depends on the dialog size setting
				final int dialogSize = getDialogSize(activity);
				// Values 1 and 2 pick the compact layouts; any other value falls back to the
				// standard one.
				if (dialogSize == 1) {
					addPreferencesFromResource(R.xml.settings_small1_storage);
				} else if (dialogSize == 2) {
					addPreferencesFromResource(R.xml.settings_small2_storage);
				} else {
					addPreferencesFromResource(R.xml.settings_storage);
				}
				
				final ActionBar actionBar = activity.getActionBar();
				
				actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
				actionBar.setDisplayShowCustomEnabled(true);
				
				final EditText searchEditText = (EditText) actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
				
				final String searchCharSequence = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("LectureNotesPrefs:searchString", "");
				// The stored selection may be stale or out of range, so it is clamped to
				// 0..length; with an empty string both ends become 0.
				final int searchSelectionStart = Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchCharSequence.length());
				// The key spelled "searchSelectionEd" must match the one written in onPause, or
				// the selection end is lost.
				final int searchSelectionEnd = Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchCharSequence.length());
				
				searchEditText.setText(searchCharSequence);
				searchEditText.setSelection(searchSelectionStart, searchSelectionEnd);
				
				// Focus goes to the search field only if a search is being restored, so the
				// keyboard does not pop up otherwise.
				if (!searchCharSequence.isEmpty()) {
					searchEditText.requestFocus();
				}
				
				// The watcher is attached after the stored text is set, so restoring the text is
				// not written back as a new search.
				searchEditText.addTextChangedListener(textWatcher);
			} catch (Resources.NotFoundException e) {
				// The notice itself may fail during this error path; that failure is swallowed so
				// finish() is still reached.
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (final Exception f) {
				} catch (final Error f) {
				}
				
				// Without a layout the screen is of no use, so the activity is closed; the
				// preference lookups below then run against whatever was added.
				activity.finish();
			} catch (final Exception e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (final Exception f) {
				} catch (final Error f) {
				}
				
				activity.finish();
			} catch (final Error e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (final Exception f) {
				} catch (final Error f) {
				}
				
				activity.finish();
			}
			
			// These keys must exist in all three layout resources, or the calls on the found
			// preferences fail.
			smallerPageCachePreference = findPreference("smaller_page_cache");
			smallerPageCachePreference.setOnPreferenceChangeListener(this);
			
			largerPageCachePreference = findPreference("larger_page_cache");
			largerPageCachePreference.setOnPreferenceChangeListener(this);
			
			pageBufferPreference = findPreference("page_buffer");
			pageBufferPreference.setOnPreferenceChangeListener(this);
			
			autoSavePreference = findPreference("auto_save");
			autoSavePreference.setOnPreferenceChangeListener(this);
			
			autoSaveTimePreference = findPreference("auto_save_time");
			
			// Restores on creation the same exclusions that onPreferenceChange applies while
			// settings are being toggled.
			if (getSmallerPageCache(activity)) {
				largerPageCachePreference.setEnabled(false);
				largerPageCachePreference.setSelectable(false);
				pageBufferPreference.setEnabled(false);
				pageBufferPreference.setSelectable(false);
			} else if (getLargerPageCache(activity)) {
				smallerPageCachePreference.setEnabled(false);
				smallerPageCachePreference.setSelectable(false);
			}
			
			if (!getAutoSave(activity)) {
				autoSaveTimePreference.setEnabled(false);
				autoSaveTimePreference.setSelectable(false);
			}
		}
		
		@Override
		public void onPause() {
			super.onPause();
			
			final Activity activity = getActivity();
			
			try {
				final EditText searchEditText = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
				
				// Saving the selection uses commit() so it is on disk before another preference
				// fragment's onCreate reads it.
				activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putInt("LectureNotesPrefs:searchSelectionStart", searchEditText.getSelectionStart()).
				putInt("LectureNotesPrefs:searchSelectionEd", searchEditText.getSelectionEnd()).commit();
			} catch (final Exception e) {
			} catch (final Error e) {
			}
			
			// The dialog is bound to this activity and would leak past the pause, so it is
			// dismissed and forgotten here.
			if (communicationShown != null) {
				communicationShown.dismiss();
				communicationShown = null;
			}
			
			// Paired with the registration in onResume; changes made while paused never reach this
			// fragment.
			PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
			
			// A relevant directory change was made but not confirmed in the dialog; restart now so
			// the new storage location takes effect.
			if (restartOnPause) {
				final Intent intent = new Intent(activity, LectureNotes.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					startActivity(intent);
				} catch (final Exception e) {
					Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				} catch (final Error e) {
					Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			
			final Activity activity = getActivity();
			
			// From API 26 on, the title is set only while the custom search view is showing.
			if (Build.VERSION.SDK_INT >= 26) {
				try {
					final ActionBar actionBar = activity.getActionBar();
					if ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
						activity.setTitle(R.string.lecturenotesprefs_storage_title);
					}
				} catch (final Exception e) {
				} catch (final Error e) {
				}
			}
			
			try {
				final EditText searchEditText = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
				
				final DisplayMetrics metrics = getResources().getDisplayMetrics();
				// The search field is 400 dp wide but no wider than half the screen; for example,
				// at density 2.0 on a 1080 px screen it becomes min(800, 540) = 540 px.
				final float width = 400 * metrics.density;
				
				searchEditText.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int) width, metrics.widthPixels / 2), ActionBar.LayoutParams.MATCH_PARENT));
			} catch (final Exception e) {
			} catch (final Error e) {
			}
			
			PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);
		}
		
		@Override
		public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key) {
			if (key == null) {
				return;
			}
			
			final Activity activity = getActivity();
			
			// Only these storage keys can trigger the restart prompt; any other key, and a null
			// key from a cleared store, leaves the screen alone.
			if (    key.equals("app_directory_fallback_method")
				||  key.equals("app_directory_custom_method")
				||  key.equals("app_directory_directory_name")
				||  key.equals("app_directory_full_directory_name")
				||  key.equals("zip_directory_full_directory_name")
				|| (key.equals("zip_directory_use_path") ||
					key.equals("zip_directory_flat_path") ||
					key.equals("zip_directory_remove_notebook_or_folder_name"))   ||   key.equals("pdf_directory_full_directory_name")
				|| (key.equals("pdf_directory_use_path") ||
					key.equals("pdf_directory_flat_path") ||
					key.equals("pdf_directory_remove_notebook_name"))
				   ) {
				
				final boolean fallbackMethod = getFallbackMethod(activity);
				final int customMethod = getCustomMethod(activity);
				final boolean zipDirectoryInUse = !getZIPDirectoryFullDirectoryName(activity).isEmpty();
				final boolean pdfDirectoryInUse = !getPDFDirectoryFullDirectoryName(activity).isEmpty();
				
				// A key counts only when its setting is actually in effect: the custom method only
				// without the fallback method, the directory name only with custom method 0, the
				// full directory name only with custom method 1, and the ZIP or PDF path options
				// only while that export directory is non-empty.
				if (	(key.equals("app_directory_fallback_method")
					 ||  (!fallbackMethod && key.equals("app_directory_custom_method"))
					 ||  (!fallbackMethod && (customMethod == 0) && key.equals("app_directory_directory_name"))
					 ||  (!fallbackMethod && (customMethod == 1) && key.equals("app_directory_full_directory_name"))
					 ||  key.equals("zip_directory_full_directory_name")
					 || (zipDirectoryInUse && (key.equals("zip_directory_use_path") ||
											   key.equals("zip_directory_flat_path") ||
											   key.equals("zip_directory_remove_notebook_or_folder_name")))
					 ||  key.equals("pdf_directory_full_directory_name")
					 || (pdfDirectoryInUse && (key.equals("pdf_directory_use_path") ||
											   key.equals("pdf_directory_flat_path") ||
											   key.equals("pdf_directory_remove_notebook_name")))
					)) {
					
					// At most one dialog at a time; a second relevant change while it is open only
					// sets the restart flag again.
					if (communicationShown == null) {
						final boolean dialogViewIsDark = getUseDarkTheme(activity);
						
						final Communication.Builder builder = new Communication.Builder(activity);
						builder.setMessage(R.string.lecturenotesprefs_directory_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Pressing OK restarts at once, so the flag is cleared to keep
								// onPause from starting the activity a second time.
								communicationShown = null;
								restartOnPause = false;
								final Intent intent = new Intent(activity, LectureNotes.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									startActivity(intent);
								} catch (final Exception e) {
									Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
								} catch (final Error e) {
									Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
								}
							}
							
						});
						
						final Communication communication = builder.create();
						communication.setTitle(R.string.lecturenotesprefs_directory_title);
						communication.setIcon(!dialogViewIsDark ? R.drawable.ic_dialog_info : R.drawable.ic_dialog_info_dark);
						
						communicationShown = communication;
						communication.show();
					}
					
					// Set even when no new dialog opens, so leaving the screen without pressing OK
					// still restarts LectureNotes.
					restartOnPause = true;
				}
			}
		}
		
		final TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				// Spans are stripped so that only plain text is stored as the search string.
				EditableTools.removeSpans(s);
				
				final String searchCharSequence = s.toString();
				
				try {
					// The search string is shared by all preference fragments under one key, so
					// the search carries over between screens.
					getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", searchCharSequence).apply();
				} catch (final Exception e) {
				} catch (final Error e) {
				}
				
				try {
					((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
				} catch (final Exception e) {
				} catch (final Error e) {
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
		};
		
	}
	
	// Shows the export preferences
	
	public static class ExportPreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
		
		private Preference startViewIntentAfterPDFExportPreference;
		private Preference startShareIntentAfterPDFExportPreference;
		
		private Preference exportGeneralSetupPreference;
		private Preference exportEvernoteSetupPreference;
		private Preference exportOneNoteSetupPreference;
		
		@Override
		public boolean onPreferenceChange (Preference preference, Object newValue) {
			final boolean enabled = (Boolean) newValue;
			
			// Switching one on disables the other, so at most one action runs after a PDF export.
			if (preference == startViewIntentAfterPDFExportPreference) {
				startShareIntentAfterPDFExportPreference.setEnabled(!enabled);
				startShareIntentAfterPDFExportPreference.setSelectable(!enabled);
			} else if (preference == startShareIntentAfterPDFExportPreference) {
				startViewIntentAfterPDFExportPreference.setEnabled(!enabled);
				startViewIntentAfterPDFExportPreference.setSelectable(!enabled);
			}
			
			return true;
		}
		
		@Override
		public void onCreate (Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			final Activity activity = getActivity();
			
			try {
				// the preference layout depends on the dialog size setting
				final int dialogSize = getDialogSize(activity);
				if (dialogSize == 1) {
					addPreferencesFromResource(R.xml.settings_small1_export);
				} else if (dialogSize == 2) {
					addPreferencesFromResource(R.xml.settings_small2_export);
				} else {
					addPreferencesFromResource(R.xml.settings_export);
				}
				
				final ActionBar actionBar = activity.getActionBar();
				
				actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
				actionBar.setDisplayShowCustomEnabled(true);
				
				final EditText searchEditText = (EditText) actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
				
				final String searchCharSequence = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("LectureNotesPrefs:searchString", "");
				final int searchSelectionStart = Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchCharSequence.length());
				final int searchSelectionEnd = Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchCharSequence.length());
				
				searchEditText.setText(searchCharSequence);
				searchEditText.setSelection(searchSelectionStart, searchSelectionEnd);
				
				if (!searchCharSequence.isEmpty()) {
					searchEditText.requestFocus();
				}
				
				searchEditText.addTextChangedListener(textWatcher);
			} catch (Resources.NotFoundException e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (final Exception f) {
				} catch (final Error f) {
				}
				
				activity.finish();
			} catch (final Exception e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (final Exception f) {
				} catch (final Error f) {
				}
				
				activity.finish();
			} catch (final Error e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (final Exception f) {
				} catch (final Error f) {
				}
				
				activity.finish();
			}
			
			startViewIntentAfterPDFExportPreference = findPreference("start_view_intent_after_pdf_export");
			startViewIntentAfterPDFExportPreference.setOnPreferenceChangeListener(this);
			
			startShareIntentAfterPDFExportPreference = findPreference("start_share_intent_after_pdf_export");
			startShareIntentAfterPDFExportPreference.setOnPreferenceChangeListener(this);
			
			exportGeneralSetupPreference = findPreference("export_general_setup");
			exportEvernoteSetupPreference = findPreference("export_evernote_setup");
			exportOneNoteSetupPreference = findPreference("export_onenote_setup");
			
			// If both are stored as on, the view action wins and the share option is disabled.
			if (getStartViewIntentAfterPDFExport(activity)) {
				startShareIntentAfterPDFExportPreference.setEnabled(false);
				startShareIntentAfterPDFExportPreference.setSelectable(false);
			} else if (getStartShareIntentAfterPDFExport(activity)) {
				startViewIntentAfterPDFExportPreference.setEnabled(false);
				startViewIntentAfterPDFExportPreference.setSelectable(false);
			}
			
			// Setup entries whose export target is not available are shown but cannot be selected.
			if (!NotebookExportGeneralActivity.isAvailable(activity)) {
				exportGeneralSetupPreference.setEnabled(false);
				exportGeneralSetupPreference.setSelectable(false);
			}
			
			if (!NotebookExportEvernoteActivity.isAvailable(activity)) {
				exportEvernoteSetupPreference.setEnabled(false);
				exportEvernoteSetupPreference.setSelectable(false);
			}
			
			if (!NotebookExportOneNoteActivity.isAvailable(activity)) {
				exportOneNoteSetupPreference.setEnabled(false);
				exportOneNoteSetupPreference.setSelectable(false);
			}
		}
		
		@Override
		public void onPause() {
			super.onPause();
			
			final Activity activity = getActivity();
			
			try {
				final EditText searchEditText = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
				
				// Uses the same keys as the storage screen, so the search selection is shared
				// across the screens.
				activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putInt("LectureNotesPrefs:searchSelectionStart", searchEditText.getSelectionStart()).
				putInt("LectureNotesPrefs:searchSelectionEd", searchEditText.getSelectionEnd()).commit();
			} catch (final Exception e) {
			} catch (final Error e) {
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			
			final Activity activity = getActivity();
			
			if (Build.VERSION.SDK_INT >= 26) {
				try {
					final ActionBar actionBar = activity.getActionBar();
					if ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
						activity.setTitle(R.string.lecturenotesprefs_export_title);
					}
				} catch (final Exception e) {
				} catch (final Error e) {
				}
			}
			
			try {
				final EditText searchEditText = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
				
				final DisplayMetrics metrics = getResources().getDisplayMetrics();
				final float width = 400 * metrics.density;
				
				searchEditText.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int) width, metrics.widthPixels / 2), ActionBar.LayoutParams.MATCH_PARENT));
			} catch (final Exception e) {
			} catch (final Error e) {
			}
		}
		
		final TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				EditableTools.removeSpans(s);
				
				final String searchCharSequence = s.toString();
				
				try {
					getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", searchCharSequence).apply();
				} catch (final Exception e) {
				} catch (final Error e) {
				}
				
				try {
					((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
				} catch (final Exception e) {
				} catch (final Error e) {
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
		};
		
	}
	
	 /**
	 *  The import preference page.
	 *
	 */
	
	public static class ImportPreference extends PreferenceFragment
			implements Preference.OnPreferenceChangeListener {
		
		private Preference importKeepAspectRatioOfImportedPagesPreference;
		private Preference importAutoRotateImportedPagePreference;
		private Preference importAutoRotateClockwiseImportedPagePreference;
		private Preference importPDFSetupPreference;
		private Preference importPDFLayerSetupPreference;
		private Preference importPDFCropPreference;
		private Preference importPDFOpenNotebookPreference;
		private Preference importUseAShMemPreference;
		
		
		
		@Override
		public boolean onPreferenceChange(
				final Preference pref,
				final Object newValue) {
			// Both listened preferences are switches, so the new value is always a Boolean;
			// registering this listener on a non-boolean preference would make this cast throw.
			final boolean isChecked = (Boolean) newValue;
			if (pref == importKeepAspectRatioOfImportedPagesPreference) {
				this.importAutoRotateImportedPagePreference.setEnabled(isChecked);
				this.importAutoRotateImportedPagePreference.setSelectable(isChecked);
				// The clockwise option depends on both switches, so its state is recomputed from
				// the stored auto-rotate value rather than taken from this change alone.
				final boolean autoRotateIsChecked =
					LectureNotesPrefs.getAutoRotateImportedPages(this.getActivity());
				this.importAutoRotateClockwiseImportedPagePreference.setEnabled(
					isChecked && autoRotateIsChecked);
				this.importAutoRotateClockwiseImportedPagePreference.setSelectable(
					isChecked && autoRotateIsChecked);
			} else if (pref == importAutoRotateImportedPagePreference) {
				this.importAutoRotateClockwiseImportedPagePreference.setEnabled(isChecked);
				this.importAutoRotateClockwiseImportedPagePreference.setSelectable(isChecked);
			}
			// Returning true lets the new value be stored; the listener only adjusts dependent
			// preferences.
			return true;
		}
		
		
		
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			try {
				switch (LectureNotesPrefs.getDialogSize(this.getActivity())) {
					case 1:
						this.addPreferencesFromResource(R.xml.settings_small1_import);
						break;
					case 2:
						this.addPreferencesFromResource(R.xml.settings_small2_import);
						break;
					case 0:
					default:
						this.addPreferencesFromResource(R.xml.settings_import);
						break;
				}
				final ActionBar actionBar = this.getActivity().getActionBar();
				actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
				actionBar.setDisplayShowCustomEnabled(true);
				final EditText searchText =
					(EditText) (actionBar.getCustomView().findViewById(R.id.preferencesearch_text));
				final String searchString =
					this.getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.getString("LectureNotesPrefs:searchString", "");
				searchText.setText(searchString);
				// Clamps each stored selection end to [0, searchString.length()], so a negative
				// value or one saved for a longer string cannot make setSelection throw; e.g. a
				// stored start of 7 with a 4-character string becomes 4.
				searchText.setSelection(Math.min(Math.max(this.getActivity()
						.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchString
						.length()), Math.min(Math.max(this.getActivity()
						.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchString
						.length()));
				// A non-empty restored search gets focus so the user can keep editing it.
				if (!searchString.isEmpty()) searchText.requestFocus();
				// The listener is added after setText so restoring the saved search does not write
				// it back or refresh the list again.
				searchText.addTextChangedListener(this.textWatcher);
			} catch (Resources.NotFoundException ex) { // if the layout cannot be inflated
				try {
					Snack.makeText(this.getActivity(),
						R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
					.show();
				} catch (Exception | Error ex1) {}
				this.getActivity().finish();
			} catch (Exception ex) { // if the layout cannot be inflated
				try {
					Snack.makeText(this.getActivity(),
						R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
					.show();
				} catch (Exception | Error ex1) {}
				this.getActivity().finish();
			} catch (Error ex) { // if the layout cannot be inflated
				try {
					Snack.makeText(this.getActivity(),
						R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
					.show();
				} catch (Exception | Error ex1) {}
				this.getActivity().finish();
			}
			
			
			// This runs even after a failed inflation above, when finish() has been called;
			// findPreference then returns null and these calls throw.
			this.importKeepAspectRatioOfImportedPagesPreference =
				findPreference("keep_aspect_ratio_of_imported_pages");
			this.importKeepAspectRatioOfImportedPagesPreference
				.setOnPreferenceChangeListener(this);
			
			this.importAutoRotateImportedPagePreference =
				findPreference("auto_rotate_imported_pages");
			this.importAutoRotateImportedPagePreference
				.setOnPreferenceChangeListener(this);
			
			this.importAutoRotateClockwiseImportedPagePreference =
				findPreference("auto_rotate_clockwise_imported_pages");
			
			this.importPDFSetupPreference = findPreference("import_pdf_setup");
			this.importPDFLayerSetupPreference = findPreference("import_pdf_layer_setup");
			this.importPDFCropPreference = findPreference("import_pdf_crop");
			this.importPDFOpenNotebookPreference = findPreference("import_pdf_open_notebook");
			
			this.importUseAShMemPreference = findPreference("import_pdf_ashmem");
			
			
			// The dependent states are set from the stored values here and afterwards only updated
			// by onPreferenceChange, so both places must keep the same rules.
			if (!LectureNotesPrefs.getKeepAspectRatioOfImportedPages(this.getActivity())) {
				this.importAutoRotateImportedPagePreference.setEnabled(false);
				this.importAutoRotateImportedPagePreference.setSelectable(false);
				this.importAutoRotateClockwiseImportedPagePreference.setEnabled(false);
				this.importAutoRotateClockwiseImportedPagePreference.setSelectable(false);
			}
			
			if (!LectureNotesPrefs.getAutoRotateImportedPages(this.getActivity())) {
				this.importAutoRotateClockwiseImportedPagePreference.setEnabled(false);
				this.importAutoRotateClockwiseImportedPagePreference.setSelectable(false);
			}
			
			
			// Below API 13 shared memory import is not offered at all, and the summary is replaced
			// to say so.
			if (Build.VERSION.SDK_INT < 13) {
				this.importUseAShMemPreference.setSummary(
					R.string.lecturenotesprefs_import_pdf_ashmem_hc1_summary);
				this.importUseAShMemPreference.setEnabled(false);
				this.importUseAShMemPreference.setSelectable(false);
			} else if (((Build.VERSION.SDK_INT < 24) &&
					!Extensions.PDFView.isAvailable(this.getActivity()))
					|| ((Build.VERSION.SDK_INT >= 24) &&
					!(Extensions.PDFView.isAShMemAvailable(this.getActivity())
					&& Extensions.PDFView.canHandleContentUri(this.getActivity())))) {
				this.importPDFSetupPreference.setEnabled(false);
				this.importPDFSetupPreference.setSelectable(false);
				this.importPDFLayerSetupPreference.setEnabled(false);
				this.importPDFLayerSetupPreference.setSelectable(false);
				this.importPDFCropPreference.setEnabled(false);
				this.importPDFCropPreference.setSelectable(false);
				this.importPDFOpenNotebookPreference.setEnabled(false);
				this.importPDFOpenNotebookPreference.setSelectable(false);
				this.importUseAShMemPreference.setEnabled(false);
				this.importUseAShMemPreference.setSelectable(false);
			} else if (!Extensions.PDFView.isAShMemAvailable(this.getActivity())
					|| (Build.VERSION.SDK_INT >= 24)) {
				this.importUseAShMemPreference.setEnabled(false);
				this.importUseAShMemPreference.setSelectable(false);
			}
		}
		
		
		
		final TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(final Editable e) {
				// Spans from pasted or suggested text are stripped so only plain characters are
				// stored and searched.
				EditableTools.removeSpans(e);
				final String searchString = e.toString();
				try {
					// The search string is shared by all preference pages through the same key, so
					// it survives switching pages; apply() writes it without blocking typing.
					ImportPreference.this.getActivity()
						.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.edit()
						.putString("LectureNotesPrefs:searchString", searchString)
						.apply();
				} catch (Exception | Error ex) {}
				try {
					// Refreshing the root adapter makes the list rebuild with the new search
					// string.
					final BaseAdapter adapter = ((BaseAdapter)
						ImportPreference.this.getPreferenceScreen().getRootAdapter());
					adapter.notifyDataSetChanged();
				} catch (Exception | Error ex) {}
			}
			
			@Override
			public void beforeTextChanged(
					final CharSequence s,
					final int start,
					final int count,
					final int after) {
				return;
			}
			
			@Override
			public void onTextChanged(
					final CharSequence s,
					final int start,
					final int before,
					final int count) {
				return;
			}
		};
		
		
		
		@Override
		public void onPause() {
			super.onPause();
			try {
				final EditText searchText =
					(EditText) (this.getActivity().getActionBar().getCustomView().findViewById(
						R.id.preferencesearch_text));
				// commit() writes synchronously so the selection is stored before the next page
				// reads it in onCreate; the key name "searchSelectionEd" must match the one read
				// there.
				this.getActivity()
					.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
					.edit()
					.putInt("LectureNotesPrefs:searchSelectionStart",
						searchText.getSelectionStart())
					.putInt("LectureNotesPrefs:searchSelectionEd",
						searchText.getSelectionEnd())
					.commit();
			} catch (Exception | Error ex) {} // nothing critical
		}
		
		
		
		@Override
		public void onResume() {
			super.onResume();
			// From API 26 on the title is set again while the custom search view is shown.
			if (Build.VERSION.SDK_INT >= 26) {
				try {
					if ((this.getActivity().getActionBar().getDisplayOptions()
							& ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
						this.getActivity().setTitle(R.string.lecturenotesprefs_import_title);
					}
				} catch (Exception | Error ex) {} // nothing critical
			}
			try {
				final EditText searchText =
					(EditText) (this.getActivity().getActionBar().getCustomView().findViewById(
						R.id.preferencesearch_text));
				final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
				// The search field is at most 400 dp wide and never wider than half the screen;
				// e.g. at density 2.0 on a 1080 px screen, min(800, 540) gives 540 px.
				searchText.setLayoutParams(new LinearLayout.LayoutParams(
					Math.min((int) (400.0f * metrics.density), metrics.widthPixels / 2),
					ViewGroup.LayoutParams.MATCH_PARENT));
			} catch (Exception | Error ex) {} // nothing critical
		}
	}
	  
	  
	  
	
	
	 /**
	 *  The tools preference page.
	 *
	 */
	
	public static class ToolsPreference extends PreferenceFragment
			implements Preference.OnPreferenceChangeListener {
		
		private Preference autoScrollPagePreference;
		private Preference autoScrollPageSetupPreference;
		private Preference allowDoubleClickOnCustomPencils;
		private Preference quickCustomPencilSettings;
		
		private Communication communicationShown = null;
		
		
		
		@Override
		public boolean onPreferenceChange(
				final Preference pref,
				final Object newValue) {
			// Both listened preferences are switches, so the new value is always a Boolean.
			final boolean isChecked = (Boolean) newValue;
			if (pref == autoScrollPagePreference) {
				this.autoScrollPageSetupPreference.setEnabled(isChecked);
				this.autoScrollPageSetupPreference.setSelectable(isChecked);
				final Activity activity = this.getActivity();
				// Turning on auto scroll while pages are aligned and not free floating shows a
				// hint; the dialog is kept so onPause can dismiss it.
				if (isChecked && !LectureNotesPrefs.getFreeFloatingPages(activity)
						&& LectureNotesPrefs.getAlignPages(activity)) {
					final boolean darkTheme = LectureNotesPrefs.getUseDarkTheme(activity);
					final Communication.Builder builder =
						new Communication.Builder(activity);
					builder.setMessage(R.string.lecturenotesprefs_align_pages_and_auto_scroll_page_message)
						.setCancelable(false)
						.setPositiveButton(R.string.general_OK,
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								// Cleared on OK so onPause does not dismiss a dialog that is
								// already closed.
								ToolsPreference.this.communicationShown = null;
							}
						});
					final Communication alert = builder.create();
					alert.setTitle(R.string.general_hint);
					alert.setIcon(darkTheme ?
						R.drawable.ic_dialog_info_dark : R.drawable.ic_dialog_info);
					this.communicationShown = alert;
					alert.show();
				}
			} else if (pref == this.allowDoubleClickOnCustomPencils) {
				this.quickCustomPencilSettings.setEnabled(isChecked);
				this.quickCustomPencilSettings.setSelectable(isChecked);
			}
			return true;
		}
		
		
		
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			final Activity activity = this.getActivity();
			
			try {
				switch (LectureNotesPrefs.getDialogSize(activity)) {
					case 1:
						this.addPreferencesFromResource(R.xml.settings_small1_tools);
						break;
					case 2:
						this.addPreferencesFromResource(R.xml.settings_small2_tools);
						break;
					case 0:
					default:
						this.addPreferencesFromResource(R.xml.settings_tools);
						break;
				}
				final ActionBar actionBar = activity.getActionBar();
				actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
				actionBar.setDisplayShowCustomEnabled(true);
				final EditText searchText =
					(EditText) (actionBar.getCustomView().findViewById(R.id.preferencesearch_text));
				final String searchString =
					activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.getString("LectureNotesPrefs:searchString", "");
				searchText.setText(searchString);
				// Clamps each stored selection end to [0, searchString.length()], so a negative
				// value or one saved for a longer string cannot make setSelection throw; e.g. a
				// stored start of 7 with a 4-character string becomes 4.
				searchText.setSelection(Math.min(Math.max(activity
						.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchString
						.length()), Math.min(Math.max(activity
						.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchString
						.length()));
				if (!searchString.isEmpty()) searchText.requestFocus();
				searchText.addTextChangedListener(this.textWatcher);
			} catch (Resources.NotFoundException ex) { // if the layout cannot be inflated
				try {
					Snack.makeText(activity,
						R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
					.show();
				} catch (Exception | Error ex1) {}
				activity.finish();
			} catch (Exception ex) { // if the layout cannot be inflated
				try {
					Snack.makeText(activity,
						R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
					.show();
				} catch (Exception | Error ex1) {}
				activity.finish();
			} catch (Error ex) { // if the layout cannot be inflated
				try {
					Snack.makeText(activity,
						R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
					.show();
				} catch (Exception | Error ex1) {}
				activity.finish();
			}
			
			// These stored input settings decide whether only the input zone is used, which
			// disables auto scrolling below.
			final boolean useStylus = LectureNotesPrefs.getUseStylus(activity);
			final boolean useStylusEmulation = LectureNotesPrefs.getUseStylusSoftwareEmulation(activity);
			final boolean heuristicPalmRejection = LectureNotesPrefs.getHeuristicPalmRejection(activity);
			final boolean provideSafeZone = LectureNotesPrefs.getProvideSafeZone(activity);
			final boolean provideInputZone = LectureNotesPrefs.getProvideInputZone(activity);
			
			// only the input zone is used, with no stylus and no palm rejection
			final boolean onlyInputZone =
				!useStylus
				&& !useStylusEmulation
				&& !heuristicPalmRejection
				&& !provideSafeZone
				&& provideInputZone;
			
			
			this.autoScrollPagePreference = findPreference("auto_forward_page");
			this.autoScrollPagePreference.setOnPreferenceChangeListener(this);
			
			this.autoScrollPageSetupPreference = findPreference("auto_forward_page_setup");
			
			this.allowDoubleClickOnCustomPencils =
				findPreference("allow_double_click_on_custom_pencils");
			this.allowDoubleClickOnCustomPencils.setOnPreferenceChangeListener(this);
			
			this.quickCustomPencilSettings =
				findPreference("quick_custom_pencil_settings");
			
			
			// With only the input zone, auto scroll cannot be changed, and its setup is disabled
			// whatever its stored value.
			if (onlyInputZone) {
				this.autoScrollPagePreference.setEnabled(false);
				this.autoScrollPagePreference.setSelectable(false);
			}
			
			if (onlyInputZone
					|| !LectureNotesPrefs.getAutoScrollPage(activity)) {
				this.autoScrollPageSetupPreference.setEnabled(false);
				this.autoScrollPageSetupPreference.setSelectable(false);
			}
			
			// The quick settings depend on double click being allowed, matching
			// onPreferenceChange.
			if (!LectureNotesPrefs.getAllowDoubleClickOnCustomPencils(activity)) {
				this.quickCustomPencilSettings.setEnabled(false);
				this.quickCustomPencilSettings.setSelectable(false);
			}
		}
		
		
		
		final TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(final Editable e) {
				EditableTools.removeSpans(e);
				final String searchString = e.toString();
				try {
					ToolsPreference.this.getActivity()
						.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.edit()
						.putString("LectureNotesPrefs:searchString", searchString)
						.apply();
				} catch (Exception | Error ex) {}
				try {
					final BaseAdapter adapter = ((BaseAdapter)
						ToolsPreference.this.getPreferenceScreen().getRootAdapter());
					adapter.notifyDataSetChanged();
				} catch (Exception | Error ex) {}
			}
			
			@Override
			public void beforeTextChanged(
					final CharSequence s,
					final int start,
					final int count,
					final int after) {
				return;
			}
			
			@Override
			public void onTextChanged(
					final CharSequence s,
					final int start,
					final int before,
					final int count) {
				return;
			}
		};
		
		
		
		@Override
		public void onPause() {
			super.onPause();
			final Activity activity = this.getActivity();
			try {
				final EditText searchText =
					(EditText) (activity.getActionBar().getCustomView().findViewById(
						R.id.preferencesearch_text));
				// commit() stores the selection at once so the next page can restore it in
				// onCreate.
				activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
					.edit()
					.putInt("LectureNotesPrefs:searchSelectionStart",
						searchText.getSelectionStart())
					.putInt("LectureNotesPrefs:searchSelectionEd",
						searchText.getSelectionEnd())
					.commit();
			} catch (Exception | Error ex) {} // nothing critical
			// An open hint dialog is dismissed when the page pauses so it is not left attached to
			// a window that goes away.
			if (this.communicationShown != null) {
				this.communicationShown.dismiss();
				this.communicationShown = null;
			}
		}
		
		
		
		@Override
		public void onResume() {
			super.onResume();
			final Activity activity = this.getActivity();
			if (Build.VERSION.SDK_INT >= 26) {
				try {
					if ((activity.getActionBar().getDisplayOptions()
							& ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
						activity.setTitle(R.string.lecturenotesprefs_tools_title);
					}
				} catch (Exception | Error ex) {} // nothing critical
			}
			try {
				final EditText searchText =
					(EditText) (activity.getActionBar().getCustomView().findViewById(
						R.id.preferencesearch_text));
				final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
				// The search field is at most 400 dp wide and never wider than half the screen
				// width.
				searchText.setLayoutParams(new LinearLayout.LayoutParams(
					Math.min((int) (400.0f * metrics.density), metrics.widthPixels / 2),
					ViewGroup.LayoutParams.MATCH_PARENT));
			} catch (Exception | Error ex) {} // nothing critical
		}
	}

  public static class HandlingPreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    private Preference blackboardModePreference;
    private Preference autoBlackboardModePreference;
    private Preference pressureSensitivePreference;
    private Preference velocitySensitivePreference;
    private Preference stylusButtonSetupPreference;
    private Preference stylusEraserSetupPreference;
    private Preference disabledBackKeyPreference;
    private Preference freeFloatingPagesPreference;
    private Preference freeFloatingPagesSetupPreference;
    private Preference alignPagesPreference;
    private Preference useVolumeKeysPreference;
    private Preference swapVolumeKeysPreference;
    private Preference useBackKeyForUndoPreference;
    private Communication communicationShown = null;

    @Override
    public void onPause() {
      super.onPause();

      Activity activity = getActivity();

      try {
        EditText preference_search_text = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);

        // Selection is saved with commit() so it is written before the fragment goes away; the key
        // "searchSelectionEd" must match the one read back in onCreate.
        activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                .edit()
                .putInt("LectureNotesPrefs:searchSelectionStart", preference_search_text.getSelectionStart())
                .putInt("LectureNotesPrefs:searchSelectionEd", preference_search_text.getSelectionEnd())
                .commit();
      } catch (Exception ex) {
        // Don't care...
      } catch (Error ex) {}

      // An open hint dialog is dismissed on pause so it does not outlive the fragment's window;
      // the field is cleared so a later show starts fresh.
      if (communicationShown != null) {
        communicationShown.dismiss();
        communicationShown = null;
      }
    }

    @Override
    public void onResume() {
      super.onResume();

      Activity activity = getActivity();

      // On API 26 and above the title is set again only while the custom search view is shown in
      // the action bar.
      if (Build.VERSION.SDK_INT >= 26) {
        try {
          if ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0)
            activity.setTitle(R.string.lecturenotesprefs_handling_title);
        } catch (Exception ex) {
          // Don't care...
        } catch (Error ex) {}
      }

      try {
        EditText preference_search_text = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Search field width is the smaller of 400 dp and half the screen width; e.g. density 2.0
        // on a 720 px wide screen gives min(800, 360) = 360 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Math.min(400 * displayMetrics.density, displayMetrics.widthPixels / 2), LinearLayout.LayoutParams.MATCH_PARENT);
        preference_search_text.setLayoutParams(layoutParams);
      } catch (Exception ex) {
        // Don't care...
      } catch (Error ex) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Activity activity = getActivity();

      try {
        // Any dialog size other than 1 or 2 falls through to the default full-size layout.
        switch (LectureNotesPrefs.getDialogSize(activity)) {
          default:
          case 0: {
            addPreferencesFromResource(R.xml.settings_handling);
            break;
          }
          case 1: {
            addPreferencesFromResource(R.xml.settings_small1_handling);
            break;
          }
          case 2: {
            addPreferencesFromResource(R.xml.settings_small2_handling);
            break;
          }
        }

        // The search box replaces the action bar's custom view each time this fragment is created;
        // the fragments share one stored search string, so the filter carries over between them.
        ActionBar action_bar = activity.getActionBar();
        action_bar.setCustomView(R.layout.preferencesearchmenu_layout);
        action_bar.setDisplayShowCustomEnabled(true);

        EditText preference_search_text = (EditText) action_bar.getCustomView().findViewById(R.id.preferencesearch_text);

        String preference_search_string = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                                                  .getString("LectureNotesPrefs:searchString", "");

        preference_search_text.setText(preference_search_string);
        // Stored selection bounds are clamped to 0..length of the restored text, so a saved
        // position beyond a shorter string cannot throw in setSelection; e.g. saved start 12 with
        // a 5-char string becomes 5.
        preference_search_text.setSelection(Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                                                                      .getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), preference_search_string.length()),
                                            Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                                                                      .getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), preference_search_string.length()));

        // Focus goes to the search field only when a non-empty search is restored.
        if (!preference_search_string.isEmpty())
          preference_search_text.requestFocus();

        preference_search_text.addTextChangedListener(textWatcher);
      } catch (Resources.NotFoundException ex) {
        try {
          Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        } catch (Exception ex2) {
          // Don't care...
        } catch (Error ex2) {}

        activity.finish();
      } catch (Exception ex) {
        try {
          Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        } catch (Exception ex2) {
          // Don't care...
        } catch (Error ex2) {}

        activity.finish();
      } catch (Error ex) {
        try {
          Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        } catch (Exception ex2) {
          // Don't care...
        } catch (Error ex2) {}

        activity.finish();
      }

      // Get the preferences...

      blackboardModePreference = findPreference("blackboard_mode");
      // The preferences below are looked up by key after the catch blocks, so these keys must
      // exist in all three handling layouts.
      blackboardModePreference.setOnPreferenceChangeListener(this);
      autoBlackboardModePreference = findPreference("auto_blackboard_mode");
      autoBlackboardModePreference.setOnPreferenceChangeListener(this);

      pressureSensitivePreference = findPreference("pressure_sensitive");
      pressureSensitivePreference.setOnPreferenceChangeListener(this);
      velocitySensitivePreference = findPreference("velocity_sensitive");
      velocitySensitivePreference.setOnPreferenceChangeListener(this);

      stylusButtonSetupPreference = findPreference("stylus_button_setup");
      stylusEraserSetupPreference = findPreference("stylus_eraser_setup");

      disabledBackKeyPreference = findPreference("disable_back_key");
      disabledBackKeyPreference.setOnPreferenceChangeListener(this);
      useBackKeyForUndoPreference = findPreference("use_back_key_for_undo");

      freeFloatingPagesPreference = findPreference("free_floating_pages");
      freeFloatingPagesSetupPreference = findPreference("free_floating_pages_setup");
      freeFloatingPagesPreference.setOnPreferenceChangeListener(this);
      alignPagesPreference = findPreference("align_pages");
      alignPagesPreference.setOnPreferenceChangeListener(this);

      useVolumeKeysPreference = findPreference("use_volume_keys");
      useVolumeKeysPreference.setOnPreferenceChangeListener(this);
      swapVolumeKeysPreference = findPreference("swap_volume_keys");

      // Update the preferences...

      if (LectureNotesPrefs.getBlackboardMode(activity)) {
        autoBlackboardModePreference.setEnabled(false);
        autoBlackboardModePreference.setSelectable(false);
      } else if (LectureNotesPrefs.getAutoBlackboardMode(activity)) {
        blackboardModePreference.setEnabled(false);
        blackboardModePreference.setSelectable(false);
      }

      // Pressure and velocity sensitivity exclude each other in the same way, with pressure taking
      // priority.
      if (LectureNotesPrefs.getPressureSensitive(activity)) {
        velocitySensitivePreference.setEnabled(false);
        velocitySensitivePreference.setSelectable(false);
      } else if (LectureNotesPrefs.getVelocitySensitive(activity)) {
        pressureSensitivePreference.setEnabled(false);
        pressureSensitivePreference.setSelectable(false);
      }

      if (!LectureNotesPrefs.getUseStylusButton(activity)) {
        stylusButtonSetupPreference.setEnabled(false);
        stylusButtonSetupPreference.setSelectable(false);
      }

      // The eraser setup is only offered when the stylus is used, or when no software emulation or
      // palm rejection is active and an input zone with stylus is provided.
      if (!LectureNotesPrefs.getUseStylus(activity) &&
          (LectureNotesPrefs.getUseStylusSoftwareEmulation(activity) ||
           LectureNotesPrefs.getHeuristicPalmRejection(activity) ||
           !LectureNotesPrefs.getProvideInputZone(activity) ||
           !LectureNotesPrefs.getInputZoneUseStylus(activity))) {
        stylusEraserSetupPreference.setEnabled(false);
        stylusEraserSetupPreference.setSelectable(false);
      }

      if (LectureNotesPrefs.getDisableBackKey(activity)) {
        useBackKeyForUndoPreference.setEnabled(false);
        useBackKeyForUndoPreference.setSelectable(false);
      }

      // Free-floating pages and page alignment exclude each other; the free-floating setup entry
      // is only active while free-floating pages are on.
      if (LectureNotesPrefs.getFreeFloatingPages(activity)) {
        alignPagesPreference.setEnabled(false);
        alignPagesPreference.setSelectable(false);
      } else {
        freeFloatingPagesSetupPreference.setEnabled(false);
        freeFloatingPagesSetupPreference.setSelectable(false);

        if (LectureNotesPrefs.getAlignPages(activity)) {
          freeFloatingPagesPreference.setEnabled(false);
          freeFloatingPagesPreference.setSelectable(false);
        }
      }

      if (!LectureNotesPrefs.getUseVolumeKeys(activity)) {
        swapVolumeKeysPreference.setEnabled(false);
        swapVolumeKeysPreference.setSelectable(false);
      }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      Activity activity = getActivity();

      // Every preference with this listener is a check box, so the new value is always a Boolean.
      boolean newCheckBoxValue = (Boolean)newValue;

      // Each branch mirrors the enable rules set up in onCreate, using the value about to be
      // stored instead of the saved one.
      if (preference == blackboardModePreference) {
        autoBlackboardModePreference.setEnabled(!newCheckBoxValue);
        autoBlackboardModePreference.setSelectable(!newCheckBoxValue);
      } else if (preference == autoBlackboardModePreference) {
        blackboardModePreference.setEnabled(!newCheckBoxValue);
        blackboardModePreference.setSelectable(!newCheckBoxValue);
      } else if (preference == pressureSensitivePreference) {
        velocitySensitivePreference.setEnabled(!newCheckBoxValue);
        velocitySensitivePreference.setSelectable(!newCheckBoxValue);
      } else if (preference == velocitySensitivePreference) {
        pressureSensitivePreference.setEnabled(!newCheckBoxValue);
        pressureSensitivePreference.setSelectable(!newCheckBoxValue);
      } else if (preference == disabledBackKeyPreference) {
        useBackKeyForUndoPreference.setEnabled(!newCheckBoxValue);
        useBackKeyForUndoPreference.setSelectable(!newCheckBoxValue);

        // Turning the back key off shows an explanation; the dialog is kept in communicationShown
        // so onPause can dismiss it.
        if (newCheckBoxValue) {
          boolean is_dark_theme = LectureNotesPrefs.getUseDarkTheme(activity);

          Communication.Builder communicationBuilder = new Communication.Builder(activity);

          communicationBuilder.setMessage(R.string.lecturenotesprefs_disable_back_key_message)
                              .setCancelable(false)
                              .setPositiveButton(R.string.general_OK,
                                                 new DialogInterface.OnClickListener() {
                                                   // The OK button only forgets the reference; the
                                                   // dialog closes itself.
                                                   public void onClick(DialogInterface communication, int id) {
                                                     communicationShown = null;
                                                   }
                                                 });

          communicationShown = communicationBuilder.create();

          communicationShown.setTitle(R.string.lecturenotesprefs_disable_back_key_title);
          communicationShown.setIcon(is_dark_theme ? R.drawable.ic_dialog_info_dark : R.drawable.ic_dialog_info);
          communicationShown.show();
        }
      } else if (preference == freeFloatingPagesPreference) {
        freeFloatingPagesSetupPreference.setEnabled(newCheckBoxValue);
        freeFloatingPagesSetupPreference.setSelectable(newCheckBoxValue);
        alignPagesPreference.setEnabled(!newCheckBoxValue);
        alignPagesPreference.setSelectable(!newCheckBoxValue);
      } else if (preference == alignPagesPreference) {
        freeFloatingPagesPreference.setEnabled(!newCheckBoxValue);
        freeFloatingPagesPreference.setSelectable(!newCheckBoxValue);

        // Aligning pages while auto page scrolling is on shows a hint about how the two interact.
        if (newCheckBoxValue && LectureNotesPrefs.getAutoScrollPage(activity)) {
          boolean is_dark_theme = LectureNotesPrefs.getUseDarkTheme(activity);

          Communication.Builder communicationBuilder = new Communication.Builder(activity);

          communicationBuilder.setMessage(R.string.lecturenotesprefs_align_pages_and_auto_scroll_page_message)
                              .setCancelable(false)
                              .setPositiveButton(R.string.general_OK,
                                                 new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface communication, int id) {
                                                     communicationShown = null;
                                                   }
                                                 });

          communicationShown = communicationBuilder.create();

          communicationShown.setTitle(R.string.general_hint);
          communicationShown.setIcon(is_dark_theme ? R.drawable.ic_dialog_info_dark : R.drawable.ic_dialog_info);
          communicationShown.show();
        }
      } else if (preference == useVolumeKeysPreference) {
        swapVolumeKeysPreference.setEnabled(newCheckBoxValue);
        swapVolumeKeysPreference.setSelectable(newCheckBoxValue);
      }

      // Returning true always lets the new value be stored.
      return true;
    }

    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
          // Spans are stripped so the stored search string holds only plain text.
          EditableTools.removeSpans(s);

          String search_string = s.toString();

          try {
            // apply() writes asynchronously, which is enough here since the string is saved on
            // every keystroke.
            getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                              .edit()
                              .putString("LectureNotesPrefs:searchString", search_string)
                              .apply();

          } catch (Exception ex) {
            // Don't care...
          } catch (Error ex) {}
          // Refreshing the root adapter redraws the list so it reflects the new search text.
          try {
            ((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
          } catch (Exception ex) {
            // Don't care...
          } catch (Error ex) {}
        }
      };
  }

  public static class MenuPreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    private Preference useAppPopupMenuPreference;
    private Preference hideFolderPathInNavigationPreference;
    private Preference appIconOnRightSidePreference;
    private Preference hideActionBarInitiallyPreference;
    private Preference hideAppNamePreference;
    private Preference hideMicrophoneIconPreference;
    private Preference hideSpeakerIconPreference;
    private Preference hideVideoCameraIconPreference;
    private Preference hidePresentationIconPreference;
    private Preference hideCreateShortcutItemPreference;

    @Override
    public void onPause() {
      super.onPause();

      Activity activity = getActivity();

      // Same selection save as in the handling screen; keys must match those read in onCreate.
      try {
        EditText preference_search_text = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);

        activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                .edit()
                .putInt("LectureNotesPrefs:searchSelectionStart", preference_search_text.getSelectionStart())
                .putInt("LectureNotesPrefs:searchSelectionEd", preference_search_text.getSelectionEnd())
                .commit();
      } catch (Exception ex) {
        // Don't care...
      } catch (Error ex) {}
    }

    @Override
    public void onResume() {
      super.onResume();

      Activity activity = getActivity();

      if (Build.VERSION.SDK_INT >= 26) {
        try {
          if ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0)
            activity.setTitle(R.string.lecturenotesprefs_menu_title);
        } catch (Exception ex) {
          // Don't care...
        } catch (Error ex) {}
      }

      try {
        EditText preference_search_text = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Same width rule as the handling screen: at most 400 dp and never more than half the
        // screen width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Math.min(400 * displayMetrics.density, displayMetrics.widthPixels / 2), LinearLayout.LayoutParams.MATCH_PARENT);
        preference_search_text.setLayoutParams(layoutParams);
      } catch (Exception ex) {
        // Don't care...
      } catch (Error ex) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Activity activity = getActivity();

      try {
        // Dialog sizes other than 1 or 2 use the default menu layout.
        switch (LectureNotesPrefs.getDialogSize(activity)) {
          default:
          case 0: {
            addPreferencesFromResource(R.xml.settings_menu);
            break;
          }
          case 1: {
            addPreferencesFromResource(R.xml.settings_small1_menu);
            break;
          }
          case 2: {
            addPreferencesFromResource(R.xml.settings_small2_menu);
            break;
          }
        }

        ActionBar action_bar = activity.getActionBar();
        action_bar.setCustomView(R.layout.preferencesearchmenu_layout);
        action_bar.setDisplayShowCustomEnabled(true);

        EditText preference_search_text = (EditText) action_bar.getCustomView().findViewById(R.id.preferencesearch_text);

        String preference_search_string = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                                                  .getString("LectureNotesPrefs:searchString", "");

        preference_search_text.setText(preference_search_string);
        // Restored selection bounds are clamped to the restored text length, as in the handling
        // screen.
        preference_search_text.setSelection(Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                                                                      .getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), preference_search_string.length()),
                                            Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                                                                      .getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), preference_search_string.length()));

        if (!preference_search_string.isEmpty())
          preference_search_text.requestFocus();

        preference_search_text.addTextChangedListener(textWatcher);
      } catch (Resources.NotFoundException ex) {
        try {
          Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        } catch (Exception ex2) {
          // Don't care...
        } catch (Error ex2) {}

        activity.finish();
      } catch (Exception ex) {
        try {
          Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        } catch (Exception ex2) {
          // Don't care...
        } catch (Error ex2) {}

        activity.finish();
      } catch (Error ex) {
        try {
          Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        } catch (Exception ex2) {
          // Don't care...
        } catch (Error ex2) {}

        activity.finish();
      }

      // Get the preferences...

      useAppPopupMenuPreference = findPreference("use_app_popup_menu");
      // These keys must exist in all three menu layouts, since findPreference results are used
      // without a null check.
      useAppPopupMenuPreference.setOnPreferenceChangeListener(this);
      hideFolderPathInNavigationPreference = findPreference("hide_folder_path_in_navigation");
      appIconOnRightSidePreference = findPreference("app_icon_on_right_side");
      hideActionBarInitiallyPreference = findPreference("hide_action_bar_initially");

      hideAppNamePreference = findPreference("hide_app_name");
      hideAppNamePreference.setOnPreferenceChangeListener(this);
      hideMicrophoneIconPreference = findPreference("hide_microphone_icon");
      hideSpeakerIconPreference = findPreference("hide_speaker_icon");
      hideVideoCameraIconPreference = findPreference("hide_camera_icon");
      hidePresentationIconPreference = findPreference("hide_presentation_icon");
      hideCreateShortcutItemPreference = findPreference("hide_create_shortcut_page_entry");

      // Update the preferences...

      if (!LectureNotesPrefs.getUseAppPopupMenu(activity)) {
        hideFolderPathInNavigationPreference.setEnabled(false);
        hideFolderPathInNavigationPreference.setSelectable(false);
        appIconOnRightSidePreference.setEnabled(false);
        appIconOnRightSidePreference.setSelectable(false);
        hideActionBarInitiallyPreference.setEnabled(false);
        hideActionBarInitiallyPreference.setSelectable(false);
      }

      // From Android N on, recording icons are only offered if the extension is installed and can
      // also handle content URIs; on older versions being installed is enough.
      if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? Extensions.LectureRecordings.isAvailable(activity) && Extensions.LectureRecordings.canHandleContentUri(activity)
            : Extensions.LectureRecordings.isAvailable(activity))) {
        hideMicrophoneIconPreference.setEnabled(false);
        hideMicrophoneIconPreference.setSelectable(false);
        hideSpeakerIconPreference.setEnabled(false);
        hideSpeakerIconPreference.setSelectable(false);
      }

      // Video camera icon uses the same availability rule as the recording icons.
      if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? Extensions.LectureVideos.isAvailable(activity) && Extensions.LectureVideos.canHandleContentUri(activity)
            : Extensions.LectureVideos.isAvailable(activity))) {
        hideVideoCameraIconPreference.setEnabled(false);
        hideVideoCameraIconPreference.setSelectable(false);
      }

      if (!Extensions.LecturePresentations.isAvailable(activity)) {
        hidePresentationIconPreference.setEnabled(false);
        hidePresentationIconPreference.setSelectable(false);
      }

      // When launcher shortcuts are marked as unavailable, the shortcut entry cannot be hidden,
      // since there is nothing to hide.
      if (activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("LectureNotes:noLauncherShortcutsOrWidgets", false)) {
        hideCreateShortcutItemPreference.setEnabled(false);
        hideCreateShortcutItemPreference.setSelectable(false);
      }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      Activity activity = getActivity();

      boolean newCheckBoxValue = (Boolean) newValue;

      if (preference == useAppPopupMenuPreference) {
        hideFolderPathInNavigationPreference.setEnabled(newCheckBoxValue);
        hideFolderPathInNavigationPreference.setSelectable(newCheckBoxValue);
        appIconOnRightSidePreference.setEnabled(newCheckBoxValue);
        appIconOnRightSidePreference.setSelectable(newCheckBoxValue);
        hideActionBarInitiallyPreference.setEnabled(newCheckBoxValue);
        hideActionBarInitiallyPreference.setSelectable(newCheckBoxValue);
      } else if (preference == hideAppNamePreference) {
        // The title is only changed while it still contains the short app name, so a title set by
        // another screen is left alone. Checked shows the short name; unchecked shows the full
        // name with the trial suffix added.
        String app_name = activity.getString(R.string.lecturenotesprefs_title);
        String app_name_truncated = app_name.replace("LectureNotes \u2014 ", "");
        if (activity.getTitle().toString().contains(app_name_truncated))
          activity.setTitle(newCheckBoxValue ? app_name_truncated : app_name.replace("LectureNotes", "LectureNotes (Trial Version)"));
      }

      return true;
    }

    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
          EditableTools.removeSpans(s);

          String search_string = s.toString();

          try {
            getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                              .edit()
                              .putString("LectureNotesPrefs:searchString", search_string)
                              .apply();

          } catch (Exception ex) {
            // Don't care...
          } catch (Error ex) {}
          try {
            ((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
          } catch (Exception ex) {
            // Don't care...
          } catch (Error ex) {}
        }
      };
  }
    public static class DisplayPreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
                                                                               SharedPreferences.OnSharedPreferenceChangeListener
    {
        private static final String FRAGMENT_DISPLAY_PREFERENCE = "com.cydario.lecturenotestrial.LectureNotesPrefs$DisplayPreference";
        
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            
            final Activity activity = getActivity();
            
            try
            {
                int dialogSize = getDialogSize(activity);
                
                // Sizes 1 and 2 load smaller layouts. Every other value, including 0, loads the
                // full layout.
                switch (dialogSize)
                {
                case 1:
                    addPreferencesFromResource(R.xml.settings_small1_display);
                    break;
                case 2:
                    addPreferencesFromResource(R.xml.settings_small2_display);
                    break;
                default:
                    addPreferencesFromResource(R.xml.settings_display);
                    break;
                }
                
                ActionBar actionBar = activity.getActionBar();
                actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
                actionBar.setDisplayShowCustomEnabled(true);
                
                EditText searchText = (EditText)actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
                final SharedPreferences sharedPreferencesFinally = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);
                String searchString = sharedPreferencesFinally.getString("LectureNotesPrefs:searchString", "");
                searchText.setText(searchString);
                // The saved selection is clamped to 0..length of the restored text, because a
                // stored position may exceed a shorter string. For example, a saved start of 12
                // with "page" gives 4.
                int selectionStart = Math.min(Math.max(sharedPreferencesFinally.getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchString.length());
                // The key is spelled "searchSelectionEd" here and in onPause, so both places must
                // be changed together.
                int selectionEnd = Math.min(Math.max(sharedPreferencesFinally.getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchString.length());
                searchText.setSelection(selectionStart, selectionEnd);
                if (!searchString.isEmpty())
                {
                    searchText.requestFocus();
                }
                searchText.addTextChangedListener(textWatcher);
            }
            catch (Resources.NotFoundException e)
            {
                try
                {
                    Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception e2)
                {
                }
                catch (Error e2)
                {
                }
                activity.finish();
            }
            catch (Exception e)
            {
                try
                {
                    Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception e2)
                {
                }
                catch (Error e2)
                {
                }
                activity.finish();
            }
            catch (Error e)
            {
                try
                {
                    Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception e2)
                {
                }
                catch (Error e2)
                {
                }
                activity.finish();
            }
            
            // This runs after the catch blocks as well, so a failed inflate that calls finish()
            // can still reach here. findPreference may then return null.
            useDarkThemePreference = findPreference("use_dark_theme");
            useDarkThemePreference.setOnPreferenceChangeListener(this);
            hideNavigationBarPreference = findPreference("hide_system_bar");
            hideNavigationBarPreference.setOnPreferenceChangeListener(this);
            useElaborateIconsPreference = findPreference("use_elaborate_icons");
            useElaborateIconsPreference.setOnPreferenceChangeListener(this);
            
            // Below API level 19 the summary is swapped for a version that describes the limited
            // behaviour on those systems.
            if (Build.VERSION.SDK_INT < 19)
            {
                hideNavigationBarPreference.setSummary(R.string.lecturenotesprefs_hide_navigation_bar_hcicsjb_summary);
            }
        }
        
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {
            final Activity activity = getActivity();
            // All three listened preferences are boolean, so the cast holds only while no other
            // kind of preference registers this listener.
            final boolean newBooleanValue = (Boolean)newValue;
            if (preference == useDarkThemePreference)
            {
                // The switch is made unselectable so it cannot be toggled again before the app
                // restarts.
                useDarkThemePreference.setSelectable(false);
                final boolean useDarkTheme = getUseDarkTheme(activity);
                if (Build.VERSION.SDK_INT >= 31)
                {
                    try
                    {
                        // The splash theme is picked from the theme read before the change. With a
                        // light theme read, the dark logo theme is set, and with a dark theme
                        // read, 0 clears it. This follows the new value, as long as the stored
                        // setting still holds the old one.
                        activity.getSplashScreen().setSplashScreenTheme(useDarkTheme ? 0 : R.style.Theme_Dark_Logo);
                    }
                    catch (Exception e)
                    {
                    }
                    catch (Error e)
                    {
                    }
                }
                Communication.Builder alertDialogBuilderWithTitleAndIcon;
                alertDialogBuilderWithTitleAndIcon = new Communication.Builder(activity);
                alertDialogBuilderWithTitleAndIcon.setMessage(R.string.lecturenotesprefs_use_dark_theme_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Clearing restartOnPause before starting the activity stops onPause from
                        // launching LectureNotes a second time.
                        communicationShown = null;
                        restartOnPause = false;
                        Intent intent = new Intent(activity, LectureNotes.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try
                        {
                            startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                        }
                        catch (Error e)
                        {
                            Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                        }
                    }
                });
                Communication alertDialog = alertDialogBuilderWithTitleAndIcon.create();
                
                alertDialog.setTitle(R.string.lecturenotesprefs_use_dark_theme_title2);
                alertDialog.setIcon(!useDarkTheme ? R.drawable.ic_dialog_info : R.drawable.ic_dialog_info_dark);
                communicationShown = alertDialog;
                alertDialog.show();
                // This is set after show(), so leaving the screen without pressing OK still
                // restarts the app in onPause and applies the theme.
                restartOnPause = true;
            }
            else if (preference == useElaborateIconsPreference)
            {
                // Icon files are cleared only on the first toggle per fragment instance. Later
                // toggles in the same session do no work.
                if (useElaborateIconsFirstTime)
                {
                    for (String notebookName : Notebook.getAllNotebooks(activity))
                    {
                        // Passing null for each notebook and folder clears the stored icon, so it
                        // is drawn again in the new style.
                        Notebook.writeIconBitmapToFile(activity, notebookName, null);
                    }
                    for (String folderName : Folder.getAllFolders(activity))
                    {
                        Folder.writeIconBitmapToFile(activity, folderName, null);
                    }
                    // App shortcuts exist from API level 25, so only then are the icons of the
                    // seven recent notebooks rebuilt and the shortcuts refreshed.
                    if (Build.VERSION.SDK_INT >= 25)
                    {
                        final SharedPreferences preferences = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);
                        String openedRecently0 = preferences.getString("NotebooksBoard:openedRecently0", "");
                        String openedRecently1 = preferences.getString("NotebooksBoard:openedRecently1", "");
                        String openedRecently2 = preferences.getString("NotebooksBoard:openedRecently2", "");
                        String openedRecently3 = preferences.getString("NotebooksBoard:openedRecently3", "");
                        String openedRecently4 = preferences.getString("NotebooksBoard:openedRecently4", "");
                        String openedRecently5 = preferences.getString("NotebooksBoard:openedRecently5", "");
                        String openedRecently6 = preferences.getString("NotebooksBoard:openedRecently6", "");
                        String[] openedRecently = new String[] { openedRecently0, openedRecently1, openedRecently2, openedRecently3, openedRecently4, openedRecently5, openedRecently6 };
                        for (int i = 0; i < openedRecently.length; ++i)
                        {
                            // Empty slots and names that no longer refer to a notebook are
                            // skipped.
                            if ((!openedRecently[i].isEmpty()) && Notebook.isNotebook(activity, openedRecently[i]))
                            {
                                NotebookFolderIcon.getNotebookIcon(activity, new Notebook(activity, true, openedRecently[i]), newBooleanValue);
                            }
                        }
                        NotebooksBoardActivity.updateShortcutInfo(activity);
                    }
                    useElaborateIconsFirstTime = false;
                }
            }
            else if (preference == hideNavigationBarPreference)
            {
                if (newBooleanValue)
                {
                    // Hiding the navigation bar gets a warning only below API level 19. Switching
                    // it off never shows a dialog.
                    if (Build.VERSION.SDK_INT < 19)
                    {
                        final boolean useDarkTheme = getUseDarkTheme(activity);
                        Communication.Builder alertDialogBuilderWithTitleAndIcon;
                        alertDialogBuilderWithTitleAndIcon = new Communication.Builder(activity);
                        alertDialogBuilderWithTitleAndIcon.setMessage(R.string.lecturenotesprefs_hide_navigation_bar_hcicsjb_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                communicationShown = null;
                            }
                        });
                        Communication alertDialog = alertDialogBuilderWithTitleAndIcon.create();
                        alertDialog.setTitle(R.string.lecturenotesprefs_hide_navigation_bar_title);
                        alertDialog.setIcon(!useDarkTheme ? R.drawable.ic_dialog_info : R.drawable.ic_dialog_info_dark);
                        communicationShown = alertDialog;
                        alertDialog.show();
                    }
                }
            }
            return true;
        }
        
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // A null key is possible when preferences are cleared, so it is ignored.
            if (key == null) return;
            final Activity activity = getActivity();
            if (key.equals("dialog_size"))
            {
                // A change of dialog size reopens the display page with CLEAR_TOP and no
                // animation. This reloads the size-specific XML while keeping the pane mode and
                // the dark or light activity.
                if (activity instanceof PreferenceActivity)
                {
                    final PreferenceActivity preferenceActivity = (PreferenceActivity)activity;
                    boolean useDarkTheme = getUseDarkTheme(activity);
                    boolean singlePane = preferenceActivity.onIsHidingHeaders() || !preferenceActivity.onIsMultiPane();
                    final Intent intent = new Intent(activity, useDarkTheme ? LectureNotesPrefsDark.class : LectureNotesPrefs.class);
                    intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, DisplayPreference.FRAGMENT_DISPLAY_PREFERENCE);
                    intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, singlePane);
                    if (Build.VERSION.SDK_INT >= 14)
                    {
                        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, R.string.lecturenotesprefs_display_title);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try
                    {
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                    catch (Exception e)
                    {
                        Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                    }
                    catch (Error e)
                    {
                        Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                    }
                }
            }
            else if (key.equals("app_display_orientation"))
            {
                // The orientation is stored as a string. Values 1 to 4 map to fixed orientations
                // and all others release the lock. A value that is not a number throws
                // NumberFormatException.
                int appDisplayOrientation = Integer.parseInt(sharedPreferences.getString("app_display_orientation", "0"));
                switch (appDisplayOrientation)
                {
                case 1:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 2:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 3:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case 4:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                default:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        }
        
        @Override
        public void onResume()
        {
            super.onResume();
            final Activity activity = getActivity();
            if (Build.VERSION.SDK_INT >= 26)
            {
                try
                {
                    // From API level 26 the title is set again, but only while the custom search
                    // view is shown.
                    if ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0)
                    {
                        activity.setTitle(R.string.lecturenotesprefs_display_title);
                    }
                }
                catch (Exception e)
                {
                }
                catch (Error e)
                {
                }
            }
            try
            {
                EditText searchText = (EditText)activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // The search field is capped at 400 dp or half the screen width, whichever is
                // smaller. For example, at density 2.0 on a 1080 px wide screen this gives
                // min(800, 540) = 540 px.
                searchText.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int)(400.0f * metrics.density), metrics.widthPixels / 2), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            catch (Exception e)
            {
            }
            catch (Error e)
            {
            }
            // The listener is registered here and removed in onPause, so it receives changes only
            // while the fragment is in the foreground.
            PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);
        }
        
        @Override
        public void onPause()
        {
            super.onPause();
            final Activity activity = getActivity();
            try
            {
                EditText searchText = (EditText)activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
                // commit() writes synchronously, so the selection is stored before the fragment
                // may be destroyed.
                activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putInt("LectureNotesPrefs:searchSelectionStart", searchText.getSelectionStart()).putInt("LectureNotesPrefs:searchSelectionEd", searchText.getSelectionEnd()).commit();
            }
            catch (Exception e)
            {
            }
            catch (Error e)
            {
            }
            // An open dialog is dismissed so it does not outlive the activity window.
            if (communicationShown != null)
            {
                communicationShown.dismiss();
                communicationShown = null;
            }
            PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
            // If the theme dialog was left without OK, the app still restarts here so the new
            // theme takes effect.
            if (restartOnPause)
            {
                Intent intent = new Intent(activity, LectureNotes.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try
                {
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
                catch (Error e)
                {
                    Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
            }
        }
        
        private Preference useDarkThemePreference, hideNavigationBarPreference, useElaborateIconsPreference;
        private boolean useElaborateIconsFirstTime = true;
        private boolean restartOnPause = false;
        private Communication communicationShown = null;
        // stores the search string and refreshes the preference list on every edit
        final TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // Spans are removed from the text before it is stored as a plain string.
                EditableTools.removeSpans(s);
                String searchString = s.toString();
                try
                {
                    // The string key is shared by every settings page, so the search text carries
                    // over between them.
                    DisplayPreference.this.getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", searchString).apply();
                }
                catch (Exception e)
                {
                }
                catch (Error e)
                {
                }
                try
                {
                    ((BaseAdapter)DisplayPreference.this.getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
                }
                catch (Exception e)
                {
                }
                catch (Error e)
                {
                }
            }
        };
    }
    
    public static class InputPreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
                                                                              SharedPreferences.OnSharedPreferenceChangeListener
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {
            final Activity activity = getActivity();
            final boolean newBooleanValue = (Boolean)newValue;
            // Each flag takes the incoming value for the preference being changed and the stored
            // value for all others, because the new value has not been saved yet when this
            // listener runs.
            boolean enableStylus = stylusOnlyHardwareSupported && (preference == useStylusPreference ? newBooleanValue : getUseStylus(activity));
            boolean enableSoftwareEmulation = preference == useStylusSoftwareEmulationPreference ? newBooleanValue : getUseStylusSoftwareEmulation(activity);
            boolean enablePalmRejection = preference == heuristicPalmRejectionPreference ? newBooleanValue : getHeuristicPalmRejection(activity);
            boolean enableInputZone = preference == provideInputZonePreference ? newBooleanValue : getProvideInputZone(activity);
            boolean enableSafeZone = preference == provideSafeZonePreference ? newBooleanValue : getProvideSafeZone(activity);
            boolean enableOneFingerScrolling = preference == allowOneFingerScrollingPreference ? newBooleanValue : getAllowOneFingerScrolling(activity);
            boolean enableTwoFingersScrolling = preference == allowTwoFingersScrollingPreference ? newBooleanValue : getAllowTwoFingersScrolling(activity);
            boolean enableTwoFingersZooming = preference == allowTwoFingersZoomingPreference ? newBooleanValue : getAllowTwoFingersZooming(activity);
            
            // The stylus switch is usable only while software emulation, palm rejection, input
            // zone and safe zone are all off, so these input modes exclude each other.
            boolean isUseStylusPreferenceEnabled = !(enableSoftwareEmulation || enablePalmRejection || enableInputZone || enableSafeZone);
            boolean isTreatMouseAsStylusEnabled = isUseStylusPreferenceEnabled && enableStylus; 
            
            // Software emulation, palm rejection, input zone and safe zone each stay usable only
            // while every other input mode is off. Turning one on greys out the rest until it is
            // turned off again.
            boolean isUseStylusSoftwareEmulationPreferenceEnabled = !enableStylus && !(enablePalmRejection || enableInputZone || enableSafeZone);
            boolean isUseStylusSoftwareEmulationSizePreferenceEnabled = isUseStylusSoftwareEmulationPreferenceEnabled && enableSoftwareEmulation;
            
            boolean isPalmRejectionPreferenceEnabled = !enableStylus && !enableSoftwareEmulation && !(enableInputZone || enableSafeZone);
            boolean isPalmRejectionSetupPreferenceEnabled = isPalmRejectionPreferenceEnabled && enablePalmRejection;
            
            boolean isInputZonePreferenceEnabled = !enableStylus && !enableSoftwareEmulation && !enablePalmRejection && !enableSafeZone;
            boolean isInputZoneSetupPreferenceEnabled = isInputZonePreferenceEnabled && enableInputZone;
            
            boolean isSafeZonePreferenceEnabled = !enableStylus && !enableSoftwareEmulation && !enablePalmRejection && !enableInputZone;
            // The safe zone setup also opens while the input zone setup is usable and the stored
            // input zone safe zone flag is set, even if the safe zone itself is off.
            boolean isSafeZoneSetupPreferenceEnabled = isSafeZonePreferenceEnabled && enableSafeZone ||
                    isInputZoneSetupPreferenceEnabled && getInputZoneSafeZone(activity);
            
            // one finger scrolling is only selectable with stylus input or its software emulation
            boolean isAllowOneFingerScrollingEnabled = enableStylus || enableSoftwareEmulation;
            // two fingers scrolling is selectable when one finger scrolling is off, or without stylus input when palm rejection is off
            boolean isAllowTwoFingersScrollingEnabled = isAllowOneFingerScrollingEnabled ? !enableOneFingerScrolling : !enablePalmRejection;
            boolean isAllowTwoFingersScrollingContinueOneFingerEnabled = isAllowTwoFingersScrollingEnabled && enableTwoFingersScrolling;
            
            // Two finger zooming is blocked only while palm rejection is both selectable and on.
            boolean isAllowTwoFingersZoomingEnabled = !(isPalmRejectionPreferenceEnabled && enablePalmRejection);
            // Double click zooming becomes usable as soon as any gesture that moves the page is
            // both usable and on.
            boolean isAllowDoubleClickZoomingEnabled = isInputZonePreferenceEnabled && enableInputZone || isAllowOneFingerScrollingEnabled && enableOneFingerScrolling || isAllowTwoFingersScrollingEnabled && enableTwoFingersScrolling || isAllowTwoFingersZoomingEnabled && enableTwoFingersZooming;
            boolean isTwoFingersGestureSetupEnabled = isAllowTwoFingersScrollingEnabled && enableTwoFingersScrolling || isAllowTwoFingersZoomingEnabled && enableTwoFingersZooming;
            // One finger erasing needs stylus input or its emulation, and is blocked while one
            // finger scrolling is on, since both would claim the same touch.
            boolean isAllowOneFingerErasingEnabled = (enableStylus || enableSoftwareEmulation) && !enableOneFingerScrolling;
            
            useStylusPreference.setEnabled(isUseStylusPreferenceEnabled);
            useStylusPreference.setSelectable(isUseStylusPreferenceEnabled);
            treatMouseAsStylusPreference.setEnabled(isTreatMouseAsStylusEnabled);
            treatMouseAsStylusPreference.setSelectable(isTreatMouseAsStylusEnabled);
            useStylusSoftwareEmulationPreference.setEnabled(isUseStylusSoftwareEmulationPreferenceEnabled);
            useStylusSoftwareEmulationPreference.setSelectable(isUseStylusSoftwareEmulationPreferenceEnabled);
            useStylusSoftwareEmulationSizePreference.setEnabled(isUseStylusSoftwareEmulationSizePreferenceEnabled);
            useStylusSoftwareEmulationSizePreference.setSelectable(isUseStylusSoftwareEmulationSizePreferenceEnabled);
            heuristicPalmRejectionPreference.setEnabled(isPalmRejectionPreferenceEnabled);
            heuristicPalmRejectionPreference.setSelectable(isPalmRejectionPreferenceEnabled);
            heuristicPalmRejectionSetupPreference.setEnabled(isPalmRejectionSetupPreferenceEnabled);
            heuristicPalmRejectionSetupPreference.setSelectable(isPalmRejectionSetupPreferenceEnabled);
            provideInputZonePreference.setEnabled(isInputZonePreferenceEnabled);
            provideInputZonePreference.setSelectable(isInputZonePreferenceEnabled);
            inputZoneSetupPreference.setEnabled(isInputZoneSetupPreferenceEnabled);
            inputZoneSetupPreference.setSelectable(isInputZoneSetupPreferenceEnabled);
            provideSafeZonePreference.setEnabled(isSafeZonePreferenceEnabled);
            provideSafeZonePreference.setSelectable(isSafeZonePreferenceEnabled);
            safeZoneSetupPreference.setEnabled(isSafeZoneSetupPreferenceEnabled);
            safeZoneSetupPreference.setSelectable(isSafeZoneSetupPreferenceEnabled);
            useStylusButtonPreference.setEnabled(stylusButtonSupported);
            useStylusButtonPreference.setSelectable(stylusButtonSupported);
            allowOneFingerScrollingPreference.setEnabled(isAllowOneFingerScrollingEnabled);
            allowOneFingerScrollingPreference.setSelectable(isAllowOneFingerScrollingEnabled);
            allowTwoFingersScrollingPreference.setEnabled(isAllowTwoFingersScrollingEnabled);
            allowTwoFingersScrollingPreference.setSelectable(isAllowTwoFingersScrollingEnabled);
            allowTwoFingersScrollingContinueOneFingerPreference.setEnabled(isAllowTwoFingersScrollingContinueOneFingerEnabled);
            allowTwoFingersScrollingContinueOneFingerPreference.setSelectable(isAllowTwoFingersScrollingContinueOneFingerEnabled);
            allowTwoFingersZoomingPreference.setEnabled(isAllowTwoFingersZoomingEnabled);
            allowTwoFingersZoomingPreference.setSelectable(isAllowTwoFingersZoomingEnabled);
            allowDoubleClickZoomingPreference.setEnabled(isAllowDoubleClickZoomingEnabled);
            allowDoubleClickZoomingPreference.setSelectable(isAllowDoubleClickZoomingEnabled);
            twoFingersGestureSetupPreference.setEnabled(isTwoFingersGestureSetupEnabled);
            twoFingersGestureSetupPreference.setSelectable(isTwoFingersGestureSetupEnabled);
            allowOneFingerErasingPreference.setEnabled(isAllowOneFingerErasingEnabled);
            allowOneFingerErasingPreference.setSelectable(isAllowOneFingerErasingEnabled);
            
            // The explanation dialog appears only when a mode is switched on, never when it is
            // switched off. For the stylus it also needs API level 14 or higher.
            if (preference == useStylusPreference && enableStylus && Build.VERSION.SDK_INT >= 14 ||
                    preference == useStylusSoftwareEmulationPreference && enableSoftwareEmulation ||
                    preference == heuristicPalmRejectionPreference && enablePalmRejection ||
                    preference == provideInputZonePreference && enableInputZone ||
                    preference == provideSafeZonePreference && enableSafeZone)
            {
                final boolean useDarkTheme = getUseDarkTheme(activity);
                // The trailing 0 cannot be reached, because the if above admits only these five
                // preferences.
                int messageId = preference == useStylusPreference
                        ? R.string.lecturenotesprefs_use_stylus_android4_message
                        : preference == useStylusSoftwareEmulationPreference
                            ? R.string.lecturenotesprefs_use_stylus_software_emulation_message
                            : preference == heuristicPalmRejectionPreference
                                ? R.string.lecturenotesprefs_heuristic_palm_rejection_message
                                : preference == provideInputZonePreference
                                    ? R.string.lecturenotesprefs_provide_input_zone_message
                                    : preference == provideSafeZonePreference
                                        ? R.string.lecturenotesprefs_provide_safe_zone_message
                                        : 0;
                Communication.Builder alertDialogBuilderWithTitleAndIcon;
                alertDialogBuilderWithTitleAndIcon = new Communication.Builder(activity);
                alertDialogBuilderWithTitleAndIcon.setMessage(messageId).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        communicationShown = null;
                    }
                });
                Communication alertDialog = alertDialogBuilderWithTitleAndIcon.create();
                alertDialog.setTitle(R.string.lecturenotesprefs_input_general_settings_title);
                alertDialog.setIcon(!useDarkTheme ? R.drawable.ic_dialog_info : R.drawable.ic_dialog_info_dark);
                communicationShown = alertDialog;
                alertDialog.show();
            }
            // Returning true always lets the change be saved. The enabling logic above only greys
            // out the other entries.
            return true;
        }
        
        private boolean stylusOnlyHardwareSupported = false;
        private Preference useStylusPreference, useStylusSoftwareEmulationPreference,
                useStylusSoftwareEmulationSizePreference, heuristicPalmRejectionPreference,
                heuristicPalmRejectionSetupPreference, provideInputZonePreference,
                inputZoneSetupPreference, provideSafeZonePreference, safeZoneSetupPreference,
                allowOneFingerScrollingPreference, allowTwoFingersScrollingPreference,
                allowTwoFingersScrollingContinueOneFingerPreference, allowTwoFingersZoomingPreference,
                allowDoubleClickZoomingPreference, twoFingersGestureSetupPreference,
                allowOneFingerErasingPreference;
        private boolean stylusButtonSupported = false;
        private Preference treatMouseAsStylusPreference;
        private Preference hoverSetupPreference;
        private Preference ignoreInputWindowFrame;
        private Preference useStylusButtonPreference;
        private Communication communicationShown = null;
        // stores the search string and refreshes the preference list on every edit
        final TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                EditableTools.removeSpans(s);
                String searchString = s.toString();
                try
                {
                    InputPreference.this.getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", searchString).apply();
                }
                catch (Exception e)
                {
                }
                catch (Error e)
                {
                }
                try
                {
                    ((BaseAdapter)InputPreference.this.getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
                }
                catch (Exception e)
                {
                }
                catch (Error e)
                {
                }
            }
        };
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			// The platform passes a null key when the preferences are cleared, so there is nothing
			// to match.
			if (key == null) return;
			// This changes only the safe zone setup entry. It does not recompute the full enable
			// matrix built in onCreate, so it may disagree with the provide_save_zone path until
			// the fragment is recreated.
			if (key.equals("input_zone_save_zone")) {
				boolean newZoneSafeZone = preferences.getBoolean("input_zone_save_zone", false);
				this.safeZoneSetupPreference.setEnabled(newZoneSafeZone);
				this.safeZoneSetupPreference.setSelectable(newZoneSafeZone);
			}
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			Activity activity=this.getActivity();
			
			try {
				// Values other than 1 and 2 fall through to the default layout through the shared
				// default/case 0 label.
				final int dialogSize=getDialogSize(activity);
				switch (dialogSize) {
				default:
				case 0:
					this.addPreferencesFromResource(R.xml.settings_input);
					break;
				case 1:
					this.addPreferencesFromResource(R.xml.settings_small1_input);
					break;
				case 2:
					this.addPreferencesFromResource(R.xml.settings_small2_input);
					break;
				}

				final ActionBar actionBar=activity.getActionBar();
				actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
				actionBar.setDisplayShowCustomEnabled(true);
				final View preferenceSearchMenuLayout=actionBar.getCustomView();
				final EditText preferenceSearchText=(EditText)preferenceSearchMenuLayout.findViewById(R.id.preferencesearch_text);
				final String searchString=activity.getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).getString("LectureNotesPrefs:searchString","");
				preferenceSearchText.setText(searchString);
				// Stored selection offsets are clamped to [0, searchString.length()], so a stale
				// or negative value cannot make setSelection throw. For example, a stored start of
				// 12 against a 5-character string becomes 5.
				preferenceSearchText.setSelection(
						Math.min(Math.max(activity.getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionStart",0),0),searchString.length()),
						Math.min(Math.max(activity.getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionEd",0),0),searchString.length())
					);
				// Focus is requested only when there is a saved search, so an empty field does not
				// open the keyboard.
				if (!searchString.isEmpty()) preferenceSearchText.requestFocus();
				// The listener is attached after setText, so restoring the saved text does not
				// count as a user edit.
				preferenceSearchText.addTextChangedListener(textWatcher);
			}
			catch (@SuppressWarnings("unused") Resources.NotFoundException e) {
				try {
					// The error display is guarded on its own so that a failure there cannot
					// prevent finish().
					Snack.makeText(this.getActivity(), R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (@SuppressWarnings("unused") Exception | Error e2) {
				}
				// Any failure to inflate or set up the search bar closes the whole screen. The
				// preference lookups below still run after finish(), on whatever was added.
				activity.finish();
			}
			catch (@SuppressWarnings("unused") Exception e) {
				try {
					Snack.makeText(this.getActivity(), R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (@SuppressWarnings("unused") Exception | Error e2) {
				}
				activity.finish();
			}
			catch (@SuppressWarnings("unused") Error e) {
				try {
					Snack.makeText(this.getActivity(), R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (@SuppressWarnings("unused") Exception | Error e2) {
				}
				activity.finish();
			}

			// These capability flags are read from the app's private "LectureNotes" file, not from
			// the default preferences that hold the user's settings.
			stylusOnlyHardwareSupported = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("LectureNotes:stylusOnlyHardwareSupported", false);
			stylusButtonSupported = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("LectureNotes:stylusButtonSupported", false);

			this.useStylusPreference =											this.findPreference("use_stylus");
			this.useStylusPreference.setOnPreferenceChangeListener(this);
			this.treatMouseAsStylusPreference =									this.findPreference("treat_mouse_as_stylus");
			this.useStylusSoftwareEmulationPreference =							this.findPreference("use_stylus_software_emulation");
			this.useStylusSoftwareEmulationPreference.setOnPreferenceChangeListener(this);
			this.useStylusSoftwareEmulationSizePreference =						this.findPreference("use_stylus_software_emulation_size");
			this.heuristicPalmRejectionPreference =		            			this.findPreference("heuristic_palm_rejection");
			this.heuristicPalmRejectionPreference.setOnPreferenceChangeListener(this);
			this.heuristicPalmRejectionSetupPreference =            			this.findPreference("heuristic_palm_rejection_setup");
			this.provideInputZonePreference =	            					this.findPreference("provide_input_zone");
			this.provideInputZonePreference.setOnPreferenceChangeListener(this);
			this.inputZoneSetupPreference =            							this.findPreference("input_zone_setup");
			this.provideSafeZonePreference =            						this.findPreference("provide_save_zone");
			this.provideSafeZonePreference.setOnPreferenceChangeListener(this);
			this.safeZoneSetupPreference =            							this.findPreference("save_zone_setup");
			this.useStylusButtonPreference =									this.findPreference("use_stylus_button");
			this.allowOneFingerScrollingPreference =                            this.findPreference("allow_one_finger_scrolling");
			this.allowOneFingerScrollingPreference.setOnPreferenceChangeListener(this);
			this.allowTwoFingersScrollingPreference =		                    this.findPreference("allow_two_fingers_scrolling");
			this.allowTwoFingersScrollingPreference.setOnPreferenceChangeListener(this);
			this.allowTwoFingersScrollingContinueOneFingerPreference =		  	this.findPreference("allow_two_fingers_scrolling_continue_one_finger");
			this.allowTwoFingersScrollingContinueOneFingerPreference.setOnPreferenceChangeListener(this);
			this.allowTwoFingersZoomingPreference =		                        this.findPreference("allow_two_fingers_zooming");
			this.allowTwoFingersZoomingPreference.setOnPreferenceChangeListener(this);
			this.allowDoubleClickZoomingPreference =		                    this.findPreference("allow_double_click_zooming");
			this.twoFingersGestureSetupPreference =                             this.findPreference("two_fingers_gesture_setup");
			this.allowOneFingerErasingPreference =								this.findPreference("allow_one_finger_erasing");
			this.hoverSetupPreference =					            			this.findPreference("hover_setup");
			this.ignoreInputWindowFrame =	            						this.findPreference("ignore_input_window_frame");
			
			// Stylus-only mode counts only when the hardware was detected as supporting it. A
			// stored "use stylus" value on other hardware is ignored here.
			boolean stylusOnlyHardwareMode=this.stylusOnlyHardwareSupported&&getUseStylus(activity);
			boolean useStylusSoftwareEmulation=getUseStylusSoftwareEmulation(activity);
			boolean heuristicPalmRejection=getHeuristicPalmRejection(activity);
			boolean provideInputZone=getProvideInputZone(activity);
			boolean provideSafeZone=getProvideSafeZone(activity);
			boolean allowOneFingerScrolling=getAllowOneFingerScrolling(activity);
			boolean allowTwoFingersScrolling=getAllowTwoFingersScrolling(activity);
			boolean allowTwoFingersZooming=getAllowTwoFingersZooming(activity);

			// the stylus modes, palm rejection, input zone and safe zone exclude each other
			final boolean useStylus=!useStylusSoftwareEmulation && !heuristicPalmRejection && !provideInputZone && !provideSafeZone;
			final boolean treatMouseAsStylus=useStylus&&stylusOnlyHardwareMode;
			final boolean useStylusSoftwareEmulationEnabled=!stylusOnlyHardwareMode && !heuristicPalmRejection && !provideInputZone && !provideSafeZone;
			final boolean useStylusSoftwareEmulationSize=useStylusSoftwareEmulationEnabled&&useStylusSoftwareEmulation;
			final boolean enableHeuristicPalmRejection=!stylusOnlyHardwareMode && !useStylusSoftwareEmulation && !provideInputZone && !provideSafeZone;
			final boolean enableHeuristicPalmRejectionSetup=enableHeuristicPalmRejection&&heuristicPalmRejection;
			final boolean enableInputZone=!stylusOnlyHardwareMode && !useStylusSoftwareEmulation && !heuristicPalmRejection && !provideSafeZone;
			final boolean enableInputZoneSetup=enableInputZone&&provideInputZone;
			final boolean enableProvideSafeZone=!stylusOnlyHardwareMode && !useStylusSoftwareEmulation && !heuristicPalmRejection && !provideInputZone;
			// The safe zone setup can also be reached from inside the input zone, when the input
			// zone setup is enabled and its own safe-zone flag is set. onSharedPreferenceChanged
			// updates this second path live.
			final boolean enableSafeZoneSetup=(enableProvideSafeZone&&provideSafeZone)||(enableInputZoneSetup&&getInputZoneSafeZone(activity));
			final boolean enableOneFingerScrolling=stylusOnlyHardwareMode||useStylusSoftwareEmulation;
			// With a stylus mode active, two-finger scrolling is offered only while one-finger
			// scrolling is off. Without a stylus mode, it is offered unless heuristic palm
			// rejection is on.
			final boolean enableTwoFingersScrolling=enableOneFingerScrolling?!allowOneFingerScrolling:!heuristicPalmRejection;
			final boolean enableTwoFingersScrollingContinueOneFinger=enableTwoFingersScrolling&&allowTwoFingersScrolling;
			// Two-finger zooming is disabled only when palm rejection is both selectable and on.
			// Unlike enableTwoFingersScrolling, it ignores the stylus modes.
			final boolean enableTwoFingersZooming=!enableHeuristicPalmRejection||!heuristicPalmRejection;
			// Double-click zooming needs at least one other navigation path that is both enabled
			// and switched on: the input zone, one-finger scrolling, two-finger scrolling or
			// two-finger zooming.
			final boolean enableDoubleClickZooming=(enableInputZone&&provideInputZone)||(enableOneFingerScrolling&&allowOneFingerScrolling)||(enableTwoFingersScrolling&&allowTwoFingersScrolling)||(enableTwoFingersZooming&&allowTwoFingersZooming);
			final boolean enableTwoFingersGestureSetupAutodetect=(enableTwoFingersScrolling&&allowTwoFingersScrolling)||(enableTwoFingersZooming&(allowTwoFingersZooming));
			final boolean enableOneFingerErasing=(stylusOnlyHardwareMode||useStylusSoftwareEmulation)&&(!allowOneFingerScrolling);

			// Every preference is both disabled and made unselectable, so greyed-out entries do
			// not respond to taps.
			this.useStylusPreference.setEnabled(useStylus);
			this.useStylusPreference.setSelectable(useStylus);
			this.treatMouseAsStylusPreference.setEnabled(treatMouseAsStylus);
			this.treatMouseAsStylusPreference.setSelectable(treatMouseAsStylus);
			this.useStylusSoftwareEmulationPreference.setEnabled(useStylusSoftwareEmulationEnabled);
			this.useStylusSoftwareEmulationPreference.setSelectable(useStylusSoftwareEmulationEnabled);
			this.useStylusSoftwareEmulationSizePreference.setEnabled(useStylusSoftwareEmulationSize);
			this.useStylusSoftwareEmulationSizePreference.setSelectable(useStylusSoftwareEmulationSize);
			this.heuristicPalmRejectionPreference.setEnabled(enableHeuristicPalmRejection);
			this.heuristicPalmRejectionPreference.setSelectable(enableHeuristicPalmRejection);
			this.heuristicPalmRejectionSetupPreference.setEnabled(enableHeuristicPalmRejectionSetup);
			this.heuristicPalmRejectionSetupPreference.setSelectable(enableHeuristicPalmRejectionSetup);
			this.provideInputZonePreference.setEnabled(enableInputZone);
			this.provideInputZonePreference.setSelectable(enableInputZone);
			this.inputZoneSetupPreference.setEnabled(enableInputZoneSetup);
			this.inputZoneSetupPreference.setSelectable(enableInputZoneSetup);
			this.provideSafeZonePreference.setEnabled(enableProvideSafeZone);
			this.provideSafeZonePreference.setSelectable(enableProvideSafeZone);
			this.safeZoneSetupPreference.setEnabled(enableSafeZoneSetup);
			this.safeZoneSetupPreference.setSelectable(enableSafeZoneSetup);
			this.useStylusButtonPreference.setEnabled(stylusButtonSupported);
			this.useStylusButtonPreference.setSelectable(stylusButtonSupported);
			this.allowOneFingerScrollingPreference.setEnabled(enableOneFingerScrolling);
			this.allowOneFingerScrollingPreference.setSelectable(enableOneFingerScrolling);
			this.allowTwoFingersScrollingPreference.setEnabled(enableTwoFingersScrolling);
			this.allowTwoFingersScrollingPreference.setSelectable(enableTwoFingersScrolling);
			this.allowTwoFingersScrollingContinueOneFingerPreference.setEnabled(enableTwoFingersScrollingContinueOneFinger);
			this.allowTwoFingersScrollingContinueOneFingerPreference.setSelectable(enableTwoFingersScrollingContinueOneFinger);
			this.allowTwoFingersZoomingPreference.setEnabled(enableTwoFingersZooming);
			this.allowTwoFingersZoomingPreference.setSelectable(enableTwoFingersZooming);
			this.allowDoubleClickZoomingPreference.setEnabled(enableDoubleClickZooming);
			this.allowDoubleClickZoomingPreference.setSelectable(enableDoubleClickZooming);
			this.twoFingersGestureSetupPreference.setEnabled(enableTwoFingersGestureSetupAutodetect);
			this.twoFingersGestureSetupPreference.setSelectable(enableTwoFingersGestureSetupAutodetect);
			this.allowOneFingerErasingPreference.setEnabled(enableOneFingerErasing);
			this.allowOneFingerErasingPreference.setSelectable(enableOneFingerErasing);
			// Hover setup needs API 14. Older releases show an explanatory summary instead.
			if (android.os.Build.VERSION.SDK_INT<14) {
				this.hoverSetupPreference.setSummary(R.string.lecturenotesprefs_hover_setup_hc_summary);
				this.hoverSetupPreference.setEnabled(false);
				this.hoverSetupPreference.setSelectable(false);
			}
			// On API 24 and later this option is always locked.
			if (Build.VERSION.SDK_INT>=24) {
				this.ignoreInputWindowFrame.setEnabled(false);
				this.ignoreInputWindowFrame.setSelectable(false);
			}
		}
		@Override
		public void onPause() {
			super.onPause();
			final Activity activity=this.getActivity();
			try {
				final ActionBar actionBar=activity.getActionBar();
				final View preferenceSearchMenuLayout=actionBar.getCustomView();
				final EditText preferenceSearchText=(EditText)preferenceSearchMenuLayout.findViewById(R.id.preferencesearch_text);
				// The selection is stored on every pause so onCreate can restore it. The search
				// text itself is read from the same file but is not written here. commit() writes
				// synchronously before the fragment goes away.
				activity.getSharedPreferences("LectureNotes",Context.MODE_PRIVATE).edit()
					.putInt("LectureNotesPrefs:searchSelectionStart",preferenceSearchText.getSelectionStart())
					.putInt("LectureNotesPrefs:searchSelectionEd",preferenceSearchText.getSelectionEnd())
					.commit();
			} catch (@SuppressWarnings("unused") Exception | Error e) {

			}
			// An open communication dialog is dismissed on pause, so it does not outlive the
			// visible fragment.
			if (communicationShown!=null) {
				communicationShown.dismiss();
				communicationShown=null;
			}
			// Unregistering here pairs with the registration in onResume, so no change callbacks
			// reach a paused fragment.
			PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
		}
		@Override
		public void onResume() {
			super.onResume();
			final Activity activity=this.getActivity();
			// From API 26 the title is set whenever the custom search view is showing.
			if (Build.VERSION.SDK_INT>=26) {
				try {
					if ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM)!=0) activity.setTitle(R.string.lecturenotesprefs_input_title);
				}
				catch (@SuppressWarnings("unused") Exception | Error e) {
				}
			}
			try {
				final ActionBar actionBar=activity.getActionBar();
				final View preferenceSearchMenuLayout=actionBar.getCustomView();
				final EditText preferenceSearchText=(EditText)preferenceSearchMenuLayout.findViewById(R.id.preferencesearch_text);
				// search field takes at most half the screen width, capped at 400dp
				final DisplayMetrics displayMetrics=this.getResources().getDisplayMetrics();
				// For example, at density 2.0 the cap is 800 px. On a 1200 px-wide screen the
				// field gets min(800, 600) = 600 px.
				preferenceSearchText.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int)(400f*displayMetrics.density),displayMetrics.widthPixels/2), LinearLayout.LayoutParams.MATCH_PARENT));
			} catch (@SuppressWarnings("unused") Exception | Error e) {
			}
			// The listener is registered on the default shared preferences, which is where
			// input_zone_save_zone is read from.
			PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);
		}
    }
}
