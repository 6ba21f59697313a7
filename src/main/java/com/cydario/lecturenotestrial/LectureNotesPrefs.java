package com.cydario.lecturenotestrial;
import android.preference.PreferenceActivity;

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

}
