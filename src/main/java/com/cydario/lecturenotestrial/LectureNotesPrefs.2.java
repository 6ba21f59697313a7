package com.cydario.lecturenotestrial;
import android.preference.PreferenceActivity;

// Keys and default values of the option settings.
public class LectureNotesPrefs extends PreferenceActivity
{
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
}
