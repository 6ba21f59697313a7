package com.cydario.lecturenotestrial;
import android.content.Context;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Every accessor rereads the default SharedPreferences on each call and keeps no cached state. A
 * value committed anywhere is therefore visible to the next get in the same process.
 */
public class LectureNotesPrefs extends PreferenceActivity {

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

}
