package com.cydario.lecturenotestrial;
import android.content.Context;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Utility class to load/save the application preferences.
 * <p>
 * Besides the getters it offers setters, so that the application code can change the preferences too.
 * </p>
 */
@SuppressWarnings("unused")
public class LectureNotesPrefs extends PreferenceActivity{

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
     * Defaults are kept as strings because the shortcut values are stored as strings. A missing
     * key then goes through the same Integer.parseInt path as a value the user has set.
     */
    private static final String OPT_TEXT_TOOL_SHORT_CUT_DEFAULT_STYLE_DEF = Integer.toString(32);
    private static final String OPT_TEXT_TOOL_SHORT_CUT_NORMAL_DEF = Integer.toString(42);
    private static final String OPT_TEXT_TOOL_SHORT_CUT_ITALIC_DEF = Integer.toString(37);
    private static final String OPT_TEXT_TOOL_SHORT_CUT_BOLD_DEF = Integer.toString(30);
    private static final String OPT_TEXT_TOOL_SHORT_CUT_SMALLER_DEF = Integer.toString(69);
    private static final String OPT_TEXT_TOOL_SHORT_CUT_LARGER_DEF = Integer.toString(81);
    private static final String OPT_TEXT_TOOL_SHORT_CUT_SUBSCRIPT_DEF = Integer.toString(45);
    private static final String OPT_TEXT_TOOL_SHORT_CUT_SUPERSCRIPT_DEF = Integer.toString(44);
    private static final String OPT_TEXT_TOOL_SHORT_CUT_UNDERLINE_DEF = Integer.toString(49);
    private static final String OPT_TEXT_TOOL_SHORT_CUT_TIME_STAMP_DEF = Integer.toString(48);
    private static final String OPT_TEXT_TOOL_SHORT_CUT_UNDO_DEF = Integer.toString(54);
    private static final String OPT_TEXT_TOOL_SHORT_CUT_REDO_DEF = Integer.toString(53);    
    private static final String OPT_TEXT_TOOL_SHORT_CUT_LRM_DEF = Integer.toString(40);
    private static final String OPT_TEXT_TOOL_SHORT_CUT_RLM_DEF = Integer.toString(46);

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
}
