package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Static accessors and setters for the stored preferences that control PDF import,
 * PDF export, general export and Evernote export.
 */
public class LectureNotesPrefs extends PreferenceActivity
{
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

    /**
     * Stored as explicit codes in setImportPDF rather than by ordinal, so the code mapping, not
     * the declaration order, must stay stable.
     */
    public enum ImportHorizontalGravity { Center, Left, Right; }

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

    public enum ImportVerticalGravity { Center, Top, Bottom; }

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
}
