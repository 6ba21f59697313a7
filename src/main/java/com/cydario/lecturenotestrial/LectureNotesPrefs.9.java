package com.cydario.lecturenotestrial;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

/**
 * Static accessors over the default SharedPreferences. Numeric settings are stored as strings and
 * parsed on every read, so a stored value that is not a valid number makes the getter throw
 * NumberFormatException rather than fall back to the default. Each getter's literal default
 * applies only when the key is absent.
 */
public class LectureNotesPrefs extends
		PreferenceActivity {

	/**
	 * These icon-hiding flags default to true, so the icons stay hidden until a preference is
	 * stored.
	 */
	public static boolean getHidePhotoCameraIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_photo_camera_icon", true);
	}
	public static boolean getHideShareIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_share_icon", true);
	}
	public static boolean getHideMicrophoneIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_microphone_icon", true);
	}
	public static boolean getHideSpeakerIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_speaker_icon", true);
	}
	public static boolean getHideVideoCameraIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_camera_icon", true);
	}
	public static boolean getHidePresentationIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_presentation_icon", true);
	}
	/**
	 * The narrow flag and its mode are separate keys, and setNarrowIcons writes both of them.
	 */
	public static boolean getNarrowIcons(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("narrow_icons", false);
	}
	/**
	 * The mode is kept as a string, as a list preference would store it, and is parsed here. A
	 * non-numeric value throws instead of yielding 0.
	 */
	public static int getNarrowIconsMode(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("narrow_icons_mode", "0"));
	}
	/**
	 * Both keys go into one editor and one synchronous commit, so a reader never sees a new flag
	 * paired with an old mode.
	 */
	public static void setNarrowIcons(Context context,
			boolean narrowIcons, int mode) {
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.putBoolean("narrow_icons", narrowIcons)
		.putString("narrow_icons_mode", Integer.toString(mode))
		.commit();
	}
	public static boolean getUseIconsMenuItems(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_icons_menu_items", true);
	}
	public static boolean getHideSinglePageItems(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_single_page_entries", true);
	}
	public static boolean getHideCreateShortcutPageItem(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_create_shortcut_page_entry", true);
	}
	public static boolean getBlackboardMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("blackboard_mode", false);
	}
	public static boolean getAutoBlackboardMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_blackboard_mode", false);
	}
	/**
	 * The stored string maps 0 to 5 onto Pencil, Eraser, Cutter, Hand, Keyboard and Pointer. Any
	 * other integer falls back to Pencil. The numbering must stay in step with setInitialMode, or
	 * a saved mode reads back as a different tool.
	 */
	public static NotebookContentActivity.Mode getInitialMode(Context context) {
		switch(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("initial_mode", "0"))) {
		case 0: return NotebookContentActivity.Mode.Pencil;
		case 1: return NotebookContentActivity.Mode.Eraser;
		case 2: return NotebookContentActivity.Mode.Cutter;
		case 3: return NotebookContentActivity.Mode.Hand;
		case 4: return NotebookContentActivity.Mode.Keyboard;
		case 5: return NotebookContentActivity.Mode.Pointer;		
		default: return NotebookContentActivity.Mode.Pencil;
		}		
	}
	/**
	 * Writes the same 0 to 5 numbering that getInitialMode reads. An unlisted mode is stored as 0
	 * and so reads back as Pencil.
	 */
	public static void setInitialMode(Context context,
			NotebookContentActivity.Mode mode) {
		int x;
		switch(mode) {
		case Pencil: x = 0; break;
		case Eraser: x = 1; break;
		case Cutter: x = 2; break;
		case Hand: x = 3; break;
		case Keyboard: x = 4; break;
		case Pointer: x = 5; break;		
		default: x = 0;
		}
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("initial_mode", Integer.toString(x))
				.commit();
	}
	public static boolean getThicker(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("thicker",	false);
	}
	/**
	 * Parsed from a string. "1.0" is the default when the key is missing, which means no
	 * thickening.
	 */
	public static float getThickerFactor(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("thicker_factor", "1.0"));
	}
	/**
	 * The boolean is derived from the factor, not passed in. For example, 1.5 stores thicker as
	 * true and "1.5", while 1.0 or anything below stores thicker as false. The factor is still
	 * saved either way.
	 */
	public static void setThicker(Context context,
			float thickerFactor) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putBoolean("thicker", thickerFactor > 1)
				.putString("thicker_factor", Float.toString(thickerFactor))
				.commit();
	}
	public static boolean getPressureSensitive(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"pressure_sensitive", false);
	}
	public static float getPressureSensitiveMinimumWidth(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("pressure_sensitive_minimum", "0.1"));
	}
	public static float getPressureSensitiveMinimumAlpha(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("pressure_sensitive_minimum_alpha", "1.0"));
	}
	/**
	 * Stores only the two minimums. The pressure_sensitive flag itself is not written here, so
	 * enabling pressure sensitivity is left to whatever sets that key.
	 */
	public static void setPressureSensitive(Context context,
			float pressureSensitiveMinimumWidth, 
			float pressureSensitiveMinimumAlpha) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("pressure_sensitive_minimum",
						Float.toString(pressureSensitiveMinimumWidth))
				.putString("pressure_sensitive_minimum_alpha",
						Float.toString(pressureSensitiveMinimumAlpha))
				.commit();
	}
	public static boolean getVelocitySensitive(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"velocity_sensitive", false);
	}
	public static float getVelocitySensitiveMinimumWidth(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("velocity_sensitive_minimum", "0.1"));
	}
	public static float getVelocitySensitiveMinimumAlpha(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("velocity_sensitive_minimum_alpha", "1.0"));
	}
	public static boolean getInverseWidthVelocityDependency(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"inverse_velocity_dependency", false);
	}
	public static boolean getInverseAlphaVelocityDependency(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"inverse_alpha_velocity_dependency", false);
	}
	/**
	 * Stores the minimums and both inversion flags in a single commit. As with pressure, the
	 * velocity_sensitive flag is not written here.
	 */
	public static void setVelocitySensitive(Context context,
			float velocitySensitiveMinimumWidth,
			float velocitySensitiveMinimumAlpha,
			boolean inverseVelocityDependency,
			boolean inverseAlphaVelocityDependency) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("velocity_sensitive_minimum",
						Float.toString(velocitySensitiveMinimumWidth))
				.putString("velocity_sensitive_minimum_alpha",
						Float.toString(velocitySensitiveMinimumAlpha))
				.putBoolean("inverse_velocity_dependency", 
						inverseVelocityDependency)
				.putBoolean("inverse_alpha_velocity_dependency",
						inverseAlphaVelocityDependency)
				.commit();
	}
	public static float getDirectionDependentMinimumWidth(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("direction_dependent_minimum_width", "0.1"));
	}
	/**
	 * Only the width minimum is stored for direction dependence. There is no alpha counterpart.
	 */
	public static void setDirectionDependentMinimum(Context context,
			float directionDependentMinimumWidth) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("direction_dependent_minimum_width",
						Float.toString(directionDependentMinimumWidth))
				.commit();
	}
	/**
	 * The defaults differ, -1 for the first button and -2 for the second, so the two unset buttons
	 * never hold equal values.
	 */
	public static int getFirstStylusButton(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("stylus_button_first_button", "-1"));
	}
	public static int getSecondStylusButton(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("stylus_button_second_button", "-2"));
	}
	public static boolean getDetectStylusButtonInHoverMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"stylus_button_hover_mode", true);
	}
	/**
	 * All three stylus button settings are committed together. Button ids are stored as decimal
	 * strings, in the same form the getters parse.
	 */
	public static void setStylusButtons(Context context,
			int firstStylusButton, int secondStylusButton,
			boolean detectStylusButtonIsHoverMode) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("stylus_button_first_button",
						Integer.toString(firstStylusButton))
				.putString("stylus_button_second_button",
						Integer.toString(secondStylusButton))
				.putBoolean("stylus_button_hover_mode",
						detectStylusButtonIsHoverMode).commit();
	}
	/**
	 * -1 is returned when no eraser setting has been stored.
	 */
	public static int getStylusEraser(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("stylus_eraser", "-1"));
	}
	public static void setStylusEraser(Context context,
			int stylusEraser) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("stylus_eraser", Integer.toString(stylusEraser))
				.commit();
	}
	/**
	 * 1 maps to Serif and 2 to Monospace. 0 and any other integer give SansSerif, so the fallback
	 * matches the default "0".
	 */
	public static Notebook.FontFamily getTextLayerFontFamily(Context context) {
		final int family = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_font_family", "0"));
		switch(family) {
		case 1: return Notebook.FontFamily.Serif; 
		case 2: return Notebook.FontFamily.Monospace; 
		default: return Notebook.FontFamily.SansSerif;
		}
	}
	/**
	 * 1 maps to Italic, 2 to Bold and 3 to BoldItalic. 0 and any other integer give Normal.
	 */
	public static Notebook.FontStyle getTextLayerFontStyle(Context context) {
		final int style = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_font_style", "0"));
		switch(style) {
		case 1: return Notebook.FontStyle.Italic;  
		case 2: return Notebook.FontStyle.Bold;
		case 3: return Notebook.FontStyle.BoldItalic;  
		default: return Notebook.FontStyle.Normal;
		}
	}
	public static float getTextLayerFontSize(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_font_size", "100.0"));
	}
	/**
	 * The default is computed on every call from the black colour resource, turned into a decimal
	 * string and then parsed back to an int.
	 */
	public static int getTextLayerFontColor(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_font_color", Integer.toString(LectureNotes.getColor(context, R.color.black))));
	}
	/**
	 * These margins default to 0.005. Their units are not fixed by this code.
	 */
	public static float getTextLayerLeftMargin(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_left_margin", "0.005"));
	}
	public static float getTextLayerRightMargin(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_right_margin", "0.005"));
	}
	public static float getTextLayerTopMargin(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_top_margin", "0.005"));
	}
	public static float getTextLayerBottomMargin(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_bottom_margin", "0.005"));
	}
	public static boolean getTextLayerDisplayMargin(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"text_layer_display_margin", true);
	}
	public static int getTextLayerInitialTextLayer(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_initial_text_layer", "1"));
	}
	public static int getTextLayerTimeStampVariant(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_time_stamp_variant", "0"));
	}
	public static int getTextLayerShortCut(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut", "0"));
	}
	// default short cuts are stored as key codes
	final static private String OPT_TEXT_LAYER_SHORT_CUT_DEFAULT_STYLE_DEF
		= Integer.toString(KeyEvent.KEYCODE_D);
	public static int getTextLayerShortCutDefaultStyle(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_default_style", 
						OPT_TEXT_LAYER_SHORT_CUT_DEFAULT_STYLE_DEF));
	}
	final static private String OPT_TEXT_LAYER_SHORT_CUT_NORMAL_DEF 
		= Integer.toString(KeyEvent.KEYCODE_N);
	public static int getTextLayerShortCutNormal(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_normal", 
						OPT_TEXT_LAYER_SHORT_CUT_NORMAL_DEF));
	}
	final static private String OPT_TEXT_LAYER_SHORT_CUT_ITALIC_DEF
		= Integer.toString(KeyEvent.KEYCODE_I);
	public static int getTextLayerShortCutItalic(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_italic", 
						OPT_TEXT_LAYER_SHORT_CUT_ITALIC_DEF));
	}
	final static private String OPT_TEXT_LAYER_SHORT_CUT_BOLD_DEF
		= Integer.toString(KeyEvent.KEYCODE_B);
	public static int getTextLayerShortCutBold(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_bold", 
						OPT_TEXT_LAYER_SHORT_CUT_BOLD_DEF));
	}
	final static private String OPT_TEXT_LAYER_SHORT_CUT_SMALLER_DEF
		= Integer.toString(KeyEvent.KEYCODE_MINUS);
	public static int getTextLayerShortCutSmaller(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_smaller", 
						OPT_TEXT_LAYER_SHORT_CUT_SMALLER_DEF));
	}
	/**
	 * KEYCODE_PLUS is the default for the larger-text shortcut, alongside KEYCODE_MINUS for
	 * smaller.
	 */
	final static private String OPT_TEXT_LAYER_SHORT_CUT_LARGER_DEF
		= Integer.toString(KeyEvent.KEYCODE_PLUS);
	public static int getTextLayerShortCutLarger(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_larger", 
						OPT_TEXT_LAYER_SHORT_CUT_LARGER_DEF));
	}
	final static private String OPT_TEXT_LAYER_SHORT_CUT_SUBSCRIPT_DEF
		= Integer.toString(KeyEvent.KEYCODE_Q);
	public static int getTextLayerShortCutSubscript(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_subscript", 
						OPT_TEXT_LAYER_SHORT_CUT_SUBSCRIPT_DEF));
	}
	final static private String OPT_TEXT_LAYER_SHORT_CUT_SUPERSCRIPT_DEF
		= Integer.toString(KeyEvent.KEYCODE_P);
	public static int getTextLayerShortCutSuperscript(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_superscript", 
						OPT_TEXT_LAYER_SHORT_CUT_SUPERSCRIPT_DEF));
	}
	final static private String OPT_TEXT_LAYER_SHORT_CUT_UNDERLINE_DEF
		= Integer.toString(KeyEvent.KEYCODE_U);
	public static int getTextLayerShortCutUnderline(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_underline", 
						OPT_TEXT_LAYER_SHORT_CUT_UNDERLINE_DEF));
	}
	final static private String OPT_TEXT_LAYER_SHORT_CUT_TIME_STAMP_DEF
		= Integer.toString(KeyEvent.KEYCODE_T);
	public static int getTextLayerShortCutTimeStamp(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_time_stamp", 
						OPT_TEXT_LAYER_SHORT_CUT_TIME_STAMP_DEF));
	}
	
	final static private String OPT_TEXT_LAYER_SHORT_CUT_UNDO_DEF
		= Integer.toString(KeyEvent.KEYCODE_Z);
	public static int getTextLayerShortCutUndo(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_undo", 
						OPT_TEXT_LAYER_SHORT_CUT_UNDO_DEF));
	}
	final static private String OPT_TEXT_LAYER_SHORT_CUT_REDO_DEF
		= Integer.toString(KeyEvent.KEYCODE_Y);
	public static int getTextLayerShortCutRedo(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_redo", 
						OPT_TEXT_LAYER_SHORT_CUT_REDO_DEF));
	}
	public static boolean getTextLayerBidirectional(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"text_layer_bidirectional", false);
	}
	final static private String OPT_TEXT_LAYER_SHORT_CUT_LRM_DEF
		= Integer.toString(KeyEvent.KEYCODE_L);
	public static int getTextLayerShortCutLRM(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_lrm", 
						OPT_TEXT_LAYER_SHORT_CUT_LRM_DEF));
	}
	final static private String OPT_TEXT_LAYER_SHORT_CUT_RLM_DEF
		= Integer.toString(KeyEvent.KEYCODE_R);
	public static int getTextLayerShortCutRLM(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_rlm", 
						OPT_TEXT_LAYER_SHORT_CUT_RLM_DEF));
	}
	final static private String OPT_TEXT_LAYER_SHORT_CUT_FIND_DEF
		= Integer.toString(KeyEvent.KEYCODE_F);
	public static int getTextLayerShortCutFind(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text_layer_short_cut_find", 
						OPT_TEXT_LAYER_SHORT_CUT_FIND_DEF));
	}

	/**
	 * Persists every text layer setting. The font family is committed on its own first, and
	 * everything else is committed in a second editor. A failure between the two commits can
	 * therefore leave a new family next to old values for the other settings.
	 */
	public static void setTextLayer(Context context,
			Notebook.FontFamily fontFamily,
			Notebook.FontStyle fontStyle,
			float fontSize,
			int fontColor,
			float leftMargin,
			float rightMargin,
			float topMargin,
			float bottomMargin, 
			boolean displayMargin, 
			int textLayer, 
			int timeStampVariant,
			int shortCut,
			int shortCutDefaultStyle,
			int shortCutNormal,
			int shortCutItalic,
			int shortCutBold,
			int shortCutSmaller,
			int shortCutLarger,
			int shortCutSubscript,
			int shortCutSuperscript,
			int shortCutUnderline,
			int shortCutTimeStamp,
			int shortCutUndo,
			int shortCutRedo,
			boolean bidirectional,
			int shortCutLRM,
			int shortCutRLM,
			int shortCutFind) {
		// The family is encoded as 0 for SansSerif, 1 for Serif and 2 for Monospace, matching
		// getTextLayerFontFamily. An unlisted value is stored as 0.
		int x;
		switch(fontFamily) {
		case SansSerif: x = 0; break;
		case Serif: x = 1; break;
		case Monospace: x = 2; break;
		default: x = 0;
		}
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putString("text_layer_font_family", Integer.toString(x))
			.commit();
		// x is reused for the style, encoded as 0 for Normal, 1 for Italic, 2 for Bold and 3 for
		// BoldItalic, matching getTextLayerFontStyle.
		switch(fontStyle) {
		case Normal: x = 0; break;
		case Italic: x = 1; break;
		case Bold: x = 2; break;
		case BoldItalic: x = 3; break;
		default: x = 0;
		}
		// The font colour is stored as a signed decimal int, so colours with a high alpha byte are
		// saved as negative numbers and parse back unchanged.
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putString("text_layer_font_style", Integer.toString(x))
			.putString("text_layer_font_size", Float.toString(fontSize))
			.putString("text_layer_font_color", Integer.toString(fontColor))
			.putString("text_layer_left_margin", Float.toString(leftMargin))
			.putString("text_layer_right_margin", Float.toString(rightMargin))
			.putString("text_layer_top_margin", Float.toString(topMargin))
			.putString("text_layer_bottom_margin", Float.toString(bottomMargin))	
			.putBoolean("text_layer_display_margin", displayMargin)
			.putString("text_layer_initial_text_layer", Integer.toString(textLayer))
			.putString("text_layer_time_stamp_variant", Integer.toString(timeStampVariant))
			.putString("text_layer_short_cut", Integer.toString(shortCut))
			.putString("text_layer_short_cut_default_style", Integer.toString(shortCutDefaultStyle))
			.putString("text_layer_short_cut_normal", Integer.toString(shortCutNormal))
			.putString("text_layer_short_cut_italic", Integer.toString(shortCutItalic))
			.putString("text_layer_short_cut_bold", Integer.toString(shortCutBold))
			.putString("text_layer_short_cut_smaller", Integer.toString(shortCutSmaller))
			.putString("text_layer_short_cut_larger", Integer.toString(shortCutLarger))
			.putString("text_layer_short_cut_subscript", Integer.toString(shortCutSubscript))
			.putString("text_layer_short_cut_superscript", Integer.toString(shortCutSuperscript))
			.putString("text_layer_short_cut_underline", Integer.toString(shortCutUnderline))
			.putString("text_layer_short_cut_time_stamp", Integer.toString(shortCutTimeStamp))
			.putString("text_layer_short_cut_undo", Integer.toString(shortCutUndo))
			.putString("text_layer_short_cut_redo", Integer.toString(shortCutRedo))
			.putBoolean("text_layer_bidirectional", bidirectional)
			.putString("text_layer_short_cut_lrm", Integer.toString(shortCutLRM))
			.putString("text_layer_short_cut_rlm", Integer.toString(shortCutRLM))
			.putString("text_layer_short_cut_find", Integer.toString(shortCutFind))
			.commit();
	}
	public static boolean getRememberTextLayerSearch(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"remember_text_layer_search", true);
	}
	public static boolean getLargerIcons(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("larger_icons", false);
	}
	public static boolean getTranslucentIcons(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("translucent_icons", true);
	}
	public static boolean getSelectColorsRGB(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("select_colors_rgb", false);
	}
	public static boolean getLargerPointer(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("larger_pointer", false);
	}
	public static boolean getInvertedPointer(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("inverted_pointer", false);
	}
	/**
	 * -1 is returned when no custom pencil has been stored.
	 */
	public static int getPointerCustomPencil(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pointer_custom_pencil", "-1"));
	}
	/**
	 * Both pointer flags and the custom pencil index are written in one commit. -1 for
	 * customPencil reads back as the getter's default.
	 */
	public static void setPointer(Context context, 
			boolean largerPointer, boolean invertedPointer, int customPencil) {
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putBoolean("larger_pointer", largerPointer)
			.putBoolean("inverted_pointer", invertedPointer)
			.putString("pointer_custom_pencil", Integer.toString(customPencil))
			.commit();
	}
	public static boolean getDisableBackKey(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("disable_back_key", false);
	}
	public static boolean getUseBackKeyForUndo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_back_key_for_undo", false);		
	}
	public static boolean getQuickCutMovePaste(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("quick_cut_move_paste", false);		
	}
	public static boolean getQuickInsertion(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("quick_insertion", false);		
	}
	public static boolean getDividePageBreak(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("divide_page_break", false);		
	}
}
