package com.cydario.lecturenotestrial;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * All accessors read and write the default shared preferences of the given context. Each getter
 * returns its Default only when the key is absent; a value of the wrong stored type makes the
 * getter throw ClassCastException.
 */
public class LectureNotesPrefs extends PreferenceActivity {
	
	
	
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
	
	public static enum AppDisplayOrientation{Unspecified, Portrait, Landscape, ReversePortrait, ReverseLandscape};
	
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
	
	
}
