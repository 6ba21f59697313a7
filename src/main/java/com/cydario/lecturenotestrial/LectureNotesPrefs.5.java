package com.cydario.lecturenotestrial;
import android.preference.PreferenceActivity;

// Preference keys and their default values.
public class LectureNotesPrefs extends PreferenceActivity {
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
}
