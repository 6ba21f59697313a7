package com.cydario.lecturenotestrial;

import android.preference.PreferenceActivity;

// Preference key names and their default values used for export, search and input zone options.
public class LectureNotesPrefs extends PreferenceActivity {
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
}
