package com.cydario.lecturenotestrial;

import android.preference.PreferenceActivity;

// Keys and default values of the app's preference options.
public class LectureNotesPrefs extends PreferenceActivity {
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
}
