package com.cydario.lecturenotestrial;
import android.content.Context;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import java.util.HashSet;
import java.util.Set;

/**
 * Static accessors over the default shared preferences. Each getter supplies its own default when
 * a key is missing, and each setter writes a related group of keys in one synchronous commit.
 */
public class LectureNotesPrefs extends PreferenceActivity 
{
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
	/**
	 * This empty set is shared across calls and may be handed back by getStringSet, so nothing may
	 * ever add to it.
	 */
	private static final HashSet<String> OPT_AUTO_SCROLL_PAGE_DIRECTIONS_DEF = new HashSet<String>();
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
}
